/*
 * Walks the user through a sequence of onboarding pages, or shows a single chat hint page when the
 * launching intent asks for it. The Next button and the background layout each carry the code of
 * the page to show next as a view tag, and one shared click listener reads that tag, fills in the
 * logo, title and text, and moves both tags one step on. Most pages also send a broadcast, and the
 * last step saves a preference flag before the activity closes itself. The window mode and the
 * first page both depend on the extras read in onCreate, so that read must come before the window
 * is set up.
 */
package com.synomex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synomex.pref.SynomexPref;
import com.synomex.service.AppConfigManager;
import com.synomex.utils.TypefaceUtils;
import com.synomex.utils.Utility;

/**
 * Note States of OnboardingScreenActivity
 * 1 - Receiver Recent & Next to Contacts
 * 2 - Receiver Contact & Next to Files or Done
 * 3 - Receiver Files & Next to Done
 * 5 - Receiver Done  for Main
 * 6 - got it for Chat screen
 * 7 - Apps & Next to Real time updates
 * 8 - Real time updates & Next to Recent
 */

public class OnboardingScreenActivity extends Activity {
    /**
     * The numeric values are the view tags that onClick switches on; STATE_CHAT has a case but no
     * page, and no transition in this class sets it.
     */
    private static final int STATE_RECENT = 1;
    private static final int STATE_CONTACT = 2;
    private static final int STATE_FILES = 3;
    private static final int STATE_CHAT = 4;
    private static final int STATE_DONE = 5;
    private static final int STATE_GOT_IT = 6;
    private static final int STATE_APPS = 7;
    private static final int STATE_REAL_TIME_UPDATES = 8;

    /**
     * Set only from the launching intent, before the window is set up; when true the status bar
     * stays visible and the first page is replaced by the chat hint.
     */
    boolean isChatScreenOnboarding = false;

    private Button btnNext;
    private TextView tvTitle, tvInfo, tvEveryone, tvhint, tvhintFiles, tvAllFiles;
    private ImageView imgLogo, topInnerImg;
    private RelativeLayout topLayoutContact, chatLayout, topLayoutFiles, parent, topLayoutAppsRealTime;

    DisplayMetrics displaymetrics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires requestFeature before setContentView, and loadBundleData must come
        // before setFlags because whether the window goes fullscreen depends on the chat extra.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        loadBundleData();
        if (!isChatScreenOnboarding) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.onboarding_screen_activity);
        initView();

    }

    private void loadBundleData() {
        Bundle extras = getIntent().getExtras();
        // With no extras or no such key the flag stays false, so startActivity(Context) always
        // opens the main walkthrough in fullscreen.
        if (extras != null && extras.containsKey("isChatScreenOnBoarding")) {
            this.isChatScreenOnboarding = extras.getBoolean("isChatScreenOnBoarding");
        }
    }

    private void initView() {
        displaymetrics = new DisplayMetrics();


        btnNext = (Button) findViewById(R.id.btnNext);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvInfo = (TextView) findViewById(R.id.tvInfo);
        tvEveryone = (TextView) findViewById(R.id.tvEveryone);
        tvhintFiles = (TextView) findViewById(R.id.tvhintFiles);
        tvAllFiles = (TextView) findViewById(R.id.tvAllFiles);
        tvhint = (TextView) findViewById(R.id.tvhint);
        imgLogo = (ImageView) findViewById(R.id.logo);
        topLayoutContact = (RelativeLayout) findViewById(R.id.topLayoutContact);
        topLayoutFiles = (RelativeLayout) findViewById(R.id.topLayoutFiles);
        chatLayout =(RelativeLayout) findViewById(R.id.chat_screen_layout);
        topLayoutAppsRealTime = (RelativeLayout) findViewById(R.id.topLayoutAppsRealTime);
        parent = (RelativeLayout) findViewById(R.id.parent);
        topInnerImg = (ImageView) findViewById(R.id.topInnerImg);
        tvTitle.setTypeface(TypefaceUtils.getRobotoMediumTypeface(this));
        tvInfo.setTypeface(TypefaceUtils.getRobotoMediumTypeface(this));
        btnNext.setTypeface(TypefaceUtils.getRobotoMediumTypeface(this));
        tvEveryone.setTypeface(TypefaceUtils.getRobotoMediumTypeface(this));
        tvhintFiles.setTypeface(TypefaceUtils.getRobotoMediumTypeface(this));
        tvAllFiles.setTypeface(TypefaceUtils.getRobotoMediumTypeface(this));
        tvhint.setTypeface(TypefaceUtils.getRobotoMediumTypeface(this));

        // Both views get the same tag so that a tap on the button or on the background advances
        // identically; the direct onClick call draws the first page and moves the tags one step,
        // e.g. when isOPMConnect() is false the tag 7 shows the apps page and leaves both tags at
        // 8.
        btnNext.setTag(Utility.isOPMConnect() ? STATE_RECENT : STATE_APPS);
        parent.setTag(Utility.isOPMConnect() ? STATE_RECENT : STATE_APPS);
        btnNext.setOnClickListener(onClickListener);
        parent.setOnClickListener(onClickListener);
        onClickListener.onClick(btnNext);

        // Runs after the first page has been drawn, so in chat mode it overwrites that page's
        // texts and tags; any broadcast the first page sent has already gone out.
        setupChatScreenOnboarding();

    }

    private void setupChatScreenOnboarding() {
        if (isChatScreenOnboarding) {
            btnNext.setText(R.string.label_got_it);
            tvTitle.setText(R.string.label_chat_post_note);
            tvInfo.setText(R.string.text_onboarding_chat);
            imgLogo.setImageResource(R.drawable.chat_swipe_logo);
            chatLayout.setVisibility(View.VISIBLE);
            btnNext.setTag(STATE_GOT_IT);
            parent.setTag(STATE_GOT_IT);
            btnNext.setBackgroundResource(R.drawable.btn_got_it_onboarding_selector);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        // A third of the screen width minus the pixel value returned for 24; e.g. a 1080 px wide
        // screen with a result of 72 gives 360 - 72 = 288 px.
        int width = displaymetrics.widthPixels / 3 - (int) Utility.convertDpToPixel(24, this);
        tvEveryone.setWidth(width);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Android calls this only for configuration changes the activity is declared to handle
        // itself, so the width is redone here after a rotation instead of in a fresh onResume.
        super.onConfigurationChanged(newConfig);
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        int width = displaymetrics.widthPixels / 3 - (int) Utility.convertDpToPixel(24, this);
        tvEveryone.setWidth(width);
    }

    private String getDefaultSelectedTabReceiver() {

        // Config values 1 to 4 pick a receiver directly; any other value falls back according to
        // the app variant checks below.
        switch (AppConfigManager.getAppConfig().getDefaultTab()) {
            case 1:
                return "${applicationId}.APPS_ONBOARD_RECEIVER";

            case 2:
                return "${applicationId}.RECENT_ONBOARD_RECEIVER";

            case 3:
                return "${applicationId}.CONTACT_ONBOARD_RECEIVER";

            case 4:
                return "${applicationId}.FILES_ONBOARD_RECEIVER";

            default:
                if (Utility.isOPMConnect() || Utility.isSynomexApp()) {
                    return "${applicationId}.RECENT_ONBOARD_RECEIVER";

                } else {
                    return "${applicationId}.APPS_ONBOARD_RECEIVER";
                }
        }
    }

    /**
     * check click and set data on layout according to click
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // The tag names the page to show now; the panel visibility is set before the
                // switch, so the finishing states hide all three panels, and a missing tag fails
                // on unboxing and is caught below.
                int state = (Integer) v.getTag();
                topLayoutContact.setVisibility(state == STATE_CONTACT ? View.VISIBLE : View.GONE);
                topLayoutFiles.setVisibility(state == STATE_FILES ? View.VISIBLE : View.GONE);
                topLayoutAppsRealTime.setVisibility(state== STATE_REAL_TIME_UPDATES ?View.VISIBLE :View.GONE);
                switch ((Integer) v.getTag()) {
                    case STATE_RECENT:
                        imgLogo.setImageResource(R.drawable.recent_message);
                        tvTitle.setText(R.string.label_recent_messages);
                        tvInfo.setText(getString(R.string.text_onboarding_recent));
                        // Each page sets both tags to its successor, so for the apps variant the
                        // order is 7, 8, 1, 2, then 3 or 5, and 5 closes the screen.
                        btnNext.setTag(STATE_CONTACT);
                        parent.setTag(STATE_CONTACT);
                        getApplicationContext().sendBroadcast(
                                new Intent("${applicationId}.RECENT_ONBOARD_RECEIVER"));
                        break;

                    case STATE_CONTACT:
                        imgLogo.setImageResource(R.drawable.onboarding_contact);
                        tvTitle.setText(R.string.contacts);
                        tvInfo.setText(getString(R.string.text_onboarding_contact));
                        // Without file sharing the contacts page leads straight to DONE, and the
                        // button keeps its earlier label, since only the files page changes it to
                        // done.
                        btnNext.setTag(AppConfigManager.getAppConfig().isFileShareFromChat() ? STATE_FILES : STATE_DONE);
                        parent.setTag(AppConfigManager.getAppConfig().isFileShareFromChat() ? STATE_FILES : STATE_DONE);
                        getApplicationContext().sendBroadcast(
                                new Intent("${applicationId}.CONTACT_ONBOARD_RECEIVER"));
                        break;

                    case STATE_FILES:
                        imgLogo.setImageResource(R.drawable.onboarding_files);
                        tvTitle.setText(R.string.navdrawer_item_file);
                        tvInfo.setText(getString(R.string.text_onboarding_files));
                        btnNext.setText(R.string.done);
                        btnNext.setTag(STATE_DONE);
                        parent.setTag(STATE_DONE);
                        getApplicationContext().sendBroadcast(
                                new Intent("${applicationId}.FILES_ONBOARD_RECEIVER"));
                        break;

                    case STATE_CHAT:
                        break;

                    case STATE_DONE:
                        // The flag is stored before the broadcast and finish(), and the broadcast
                        // chooses the receiver of the configured default tab.
                        new SynomexPref(OnboardingScreenActivity.this).setBooleanValue("isOnBoardingMain", true);
                        getApplicationContext().sendBroadcast(
                                new Intent(getDefaultSelectedTabReceiver()));
                        finish();
                        break;

                    case STATE_GOT_IT:
                        // The chat hint stores only its own flag and sends no broadcast.
                        new SynomexPref(OnboardingScreenActivity.this).setBooleanValue("isOnBoardingChat", true);
                        finish();
                        break;

                    case STATE_APPS:
                        imgLogo.setImageResource(R.drawable.onboarding_apps);
                        tvTitle.setText(R.string.label_custom_apps);
                        tvInfo.setText(getString(R.string.text_onboarding_apps));
                        btnNext.setTag(STATE_REAL_TIME_UPDATES);
                        parent.setTag(STATE_REAL_TIME_UPDATES);
                        break;
                    case STATE_REAL_TIME_UPDATES:

                        imgLogo.setImageResource(R.drawable.recent_message);
                        tvTitle.setText(R.string.label_real_time_updates);
                        tvInfo.setText(getString(R.string.text_onboarding_apps_real_time_updates));
                        // The real-time page reuses the recent-messages image and then chains into
                        // the recent page, joining the path shared with the other app variant.
                        btnNext.setTag(STATE_RECENT);
                        parent.setTag(STATE_RECENT);
                        break;
                }
            } catch (Exception e) {
                // On an exception the screen stays on the page it was showing, with the tags
                // unchanged if the failure came before they were set.
                e.printStackTrace();
            }

        }
    };


    public static void startActivity(Context context, Bundle bundle) {
        Intent intent = new Intent(context, OnboardingScreenActivity.class);
        // A null bundle adds no extras, which leaves the chat flag false in the new activity.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    public static void startActivity(Context context) {
        startActivity(context, null);
    }

    /**
     * Leaving out super means the back key does nothing; the screen closes only through the DONE
     * or GOT_IT steps.
     */
    @Override
    public void onBackPressed() {
    }

}
