/*
 * Shows the app's about screen. onCreateView inflates the layout and runs initView, which fills in
 * the version line, makes the privacy and terms texts open their pages through WebKitFragment, and
 * then calls changedStyle to tint four texts with the current user's secondary color. The toolbar
 * title is set later in onActivityCreated, once the host activity exists, and it requires that
 * activity to be a GenericPreferenceDetailsActivity.
 */
package com.synomex.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.synomex.GenericPreferenceDetailsActivity;
import com.synomex.R;
import com.synomex.backgroundtask.AsyncImageLoaderUrl;
import com.synomex.constant.AppConstant;
import com.synomex.model.AuthenticatedUser;
import com.synomex.service.AppConfigManager;
import com.synomex.utils.LogUtility;
import com.synomex.utils.ThemeUtils;
import com.synomex.utils.Utility;

/**
 * This Fragment is used to show About details
 */
public class AboutFragment extends BaseFragment {

    public static final String TAG = AboutFragment.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // With the instance retained, onCreate is not run again when the activity is recreated,
        // but onCreateView still is, so the views and listeners are rebuilt each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_layout, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        final TextView versionText = (TextView) view.findViewById(R.id.text2);
        final TextView privacyText = (TextView) view.findViewById(R.id.text4);
        TextView text3 = (TextView) view.findViewById(R.id.text3);
        final TextView termsOfServiceText = (TextView) view.findViewById(R.id.text5);
        String versionName = Utility.getVersionName(getAppContext());
        // A null version name leaves the line blank. Otherwise the version string resource is
        // joined to " %s" and used as the format pattern, so a version name of 2.3 shows as that
        // resource, a space, then 2.3.
        versionText.setText(versionName == null ? "" : String.format(getString(R.string.version) + " %s", versionName));
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link's visible label is logged before navigation, so the log records which
                // link was tapped.
                LogUtility.saveEventClickInfo(TAG + ", onClick(), " + privacyText.getText().toString());
                // Opens the privacy policy URL in a WebKitFragment pushed onto the current
                // activity.
                WebKitFragment.pushFragment(getActivity(), AppConstant.TermOrPrivacy_URLS.PRIVACY_POLICY_URL, true);
            }
        });

        termsOfServiceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtility.saveEventClickInfo(TAG + ", onClick(), " + termsOfServiceText.getText().toString());
                WebKitFragment.pushFragment(getActivity(), AppConstant.TermOrPrivacy_URLS.TERMS_OF_SERVICES_URL, true);
            }
        });
        // Runs after the listeners are set and finds the same text views again by id, along with
        // textView1.
        changedStyle(view);
    }

    /**
     * This function is used to download app logo from server and set as a logo
     *
     * @param view
     */
    private void downloadLogoFromAppconfig(View view) {
        if (!TextUtils.isEmpty(AppConfigManager.getAppConfig().getAppLogo())) {
            AsyncImageLoaderUrl m_BackgroundTaskUtils = new AsyncImageLoaderUrl(getActivity());
            m_BackgroundTaskUtils.displayImage(AppConfigManager.getAppConfig().getAppLogo(),
                    getString(R.string.app_name), (ImageView) view.findViewById(R.id.logo), R.drawable.ic_launcher);
        }
    }

    private void changedStyle(View view) {
        // The color resource is picked by ThemeUtils for the current authenticated user and then
        // resolved to an actual color value.
        final int orgSecondary = ContextCompat.getColor(getActivity(),
                ThemeUtils.getSecondaryColor(AuthenticatedUser.currentUser()));
        ((TextView) view.findViewById(R.id.text2)).setTextColor(orgSecondary);
        ((TextView) view.findViewById(R.id.text4)).setTextColor(orgSecondary);
        ((TextView) view.findViewById(R.id.text5)).setTextColor(orgSecondary);
        ((TextView) view.findViewById(R.id.textView1)).setTextColor(orgSecondary);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called here and not in onCreate because setToolbarTitle casts getActivity(), which
        // throws a ClassCastException if the host is not a GenericPreferenceDetailsActivity.
        setToolbarTitle();
    }

    public void setToolbarTitle() {
        ((GenericPreferenceDetailsActivity) getActivity()).setToolbarTitle(getResources().getString(R.string.about));
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
