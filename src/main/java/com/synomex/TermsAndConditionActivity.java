/*
 * Shows a terms screen whose accept button records acceptance and moves on to sign-up, and whose
 * terms text opens the terms page in a web fragment. Acceptance is written both to the current
 * AuthenticatedUser and to SynomexPref before navigation. The accept button's style is adjusted by
 * ThemeUtils once both listeners are attached.
 */
package com.synomex;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.synomex.constant.AppConstant;
import com.synomex.fragment.WebKitFragment;
import com.synomex.model.AuthenticatedUser;
import com.synomex.pref.SynomexPref;
import com.synomex.utils.LogUtility;
import com.synomex.utils.ThemeUtils;

public class TermsAndConditionActivity extends AppCompatActivity {
    public static final String TAG = TermsAndConditionActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.home_screen_layout);
        initView();
    }

    private void initView() {
        final Button buttonEULAAccept = (Button) findViewById(R.id.button_eula_accept);
        buttonEULAAccept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                LogUtility.saveEventClickInfo(TAG + ", onClick(), " + buttonEULAAccept.getText().toString());
                // Acceptance is stored on the user and in preferences before navigating. The
                // sign-up screen then starts with a mode extra of 102, and this screen finishes so
                // Back does not return to it.
                AuthenticatedUser.currentUser().saveTermAndConditionAcceptedFlag(true);
                new SynomexPref(TermsAndConditionActivity.this).setEULA(true);
                Intent signInIntent = new Intent();
                signInIntent.setClass(getApplicationContext(), SignupAppCompActivity.class);
                signInIntent.putExtra("mode", 102);
                startActivity(signInIntent);
                finish();
            }
        });

        final TextView tvTerms = (TextView) findViewById(R.id.terms);
        tvTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                LogUtility.saveEventClickInfo(TAG + ", onClick(), " + tvTerms.getText().toString());
                // When the configured terms URL constant is empty, the terms_url string resource
                // is used instead.
                String url = TextUtils.isEmpty(AppConstant.TermOrPrivacy_URLS.TERMS_OF_SERVICES_URL) ? getString(R.string.terms_url) : AppConstant.TermOrPrivacy_URLS.TERMS_OF_SERVICES_URL;
                WebKitFragment.pushFragment(TermsAndConditionActivity.this, url, true);
            }
        });
        // change button style according to theme
        ThemeUtils.changedButtonStyle(buttonEULAAccept, 6);
    }
}
