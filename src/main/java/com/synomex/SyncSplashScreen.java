/*
 * Splash screen shown while the main synchronizer runs; it hands a result back to whoever started
 * it. onCreate registers as a sync listener (unless the upgrade flag is set), starts a repeating
 * text timer and a three-minute life timer, and registers a broadcast receiver. The screen returns
 * RESULT_OK with the openChatWindow extra when sync finishes, when an exit broadcast arrives, or
 * when a timer finds the user no longer needs the splash. A sync-failed broadcast shows an alert
 * that opens MainActivity instead. An optional pager of three slides adds auto-advance, dots and
 * status bar colours. The timers are static fields, so their state is shared at class level.
 */
package com.synomex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.synomex.model.AuthenticatedUser;
import com.synomex.pref.SynomexPref;
import com.synomex.synchronizer.ISynchronizerStateListner;
import com.synomex.synchronizer.MainSynchronizer;
import com.synomex.synchronizer.SynchronizerBase;
import com.synomex.utils.Utility;
import com.synomex.widgets.ViewPagerCustomDuration;

import java.util.ArrayList;
import java.util.List;

public class SyncSplashScreen extends AppTrackerActivity implements ISynchronizerStateListner {

    private static CountDownTimer countDownTimer;
    private static CountDownTimer autoSlideScreenTimer;
    private static CountDownTimer splashLifeTimer;
    /**
     * Non-null while a two-second wait is pending; synchronizerFinish checks it so it does not
     * start a second wait.
     */
    private static CountDownTimer waitThirdScreenTimer;
    /**
     * Copied from the launching intent, and sent back in every RESULT_OK intent. It stays null
     * without extras and is "" when the extras lack the key.
     */
    private String openChatWindow;

    public SyncSplashScreen() {
    }

    /**
     * Indexed by pager position; entries 0 to 2 match the background colours the adapter gives
     * those pages.
     */
    int[] statusBarColors = new int[]{Color.parseColor("#30afd8"),
            Color.parseColor("#448aff"),
            Color.parseColor("#da682a")};

    int messageCount = 1;
    /**
     * Tick length of the text timer, 8000 ms.
     */
    private final long TICK_TIME = 8 * 1000;
    private final long WAIT_TIME = messageCount * TICK_TIME * 1000;
    /**
     * Stays -1 until initTextSwitcher resets it to 0.
     */
    int currentIndex = -1;
    boolean isSyncComplete = false;
    private LinearLayout dotsLayout;
    private List<ImageView> dots;
    private RelativeLayout bottomLoadingBar;
    private ViewPagerCustomDuration viewPager;
    private PagerAdapter adapter;
    private ImageView splashScreenIv;
    /**
     * Life timer length in minutes: 3 * 60 * 1000 = 180000 ms.
     */
    private int minute = 3;
    /**
     * Stays -1 until a page showing the loading bar is selected. After that, every later selection
     * also shows the bar, and synchronizerFinish treats the value as the pager having been used.
     */
    private int savePosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sync_splash_screen);

        if (getIntent().getExtras() != null) {
            openChatWindow = getIntent().getExtras().containsKey("openChatWindow") ? getIntent().getExtras().getString("openChatWindow") : "";
        }
        SynomexPref synomexPref = new SynomexPref(getApplicationContext());

        // The listener is added only when the upgrade flag is false, but onDestroy removes it in
        // every case.
        if (!synomexPref.isUpgradeValue())
            MainSynchronizer.sharedInstance().addStateListner(this);

        // initView must run first, because the lines below use the views it looks up.
        initView();
        initTextSwitcher();
        initLifeTimer();
        registerBroadcastReceiver();

        findViewById(R.id.splash_screen_4_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.mainContainerLayout).setBackgroundResource(R.color.white);
        splashScreenIv.setVisibility(View.VISIBLE);
        bottomLoadingBar.setVisibility(View.VISIBLE);

        changeStatusBarBgColor(ContextCompat.getColor(this, R.color.white));
    }

    private void changeStatusBarBgColor(int color) {
        // Window.setStatusBarColor exists only from API 21, so older devices keep their default
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }

    private void initView() {
        bottomLoadingBar = (RelativeLayout) findViewById(R.id.bottomLoadingBar);
        splashScreenIv = (ImageView) findViewById(R.id.splash_screen_4);
    }

    /**
     * Binds the three-page adapter, builds the dots and reacts to each page selection. It needs
     * the pager and footer views from the current layout.
     */
    public void setupViewPager() {
        viewPager = (ViewPagerCustomDuration) findViewById(R.id.pager);
        viewPager.setVisibility(View.VISIBLE);
        dotsLayout = (LinearLayout) findViewById(R.id.pager_footer_bubble);
        adapter = new ViewPagerAdapter(this);

        viewPager.setAdapter(adapter);
        addBubbles();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each selection updates the dot and the status bar colour (this assumes position
                // < 3) and drops any pending auto-slide.
                selectBubble(position);
                changeStatusBarBgColor(statusBarColors[position]);
                cancelAutoSlideTimer();
                // Returning to the first page after sync has finished starts the two-second wait
                // that may close the screen.
                if (position == 0 && isSyncComplete) {
                    syncCompletedWaitTwoSecond();
                }

                // On the first page or once a position was saved, stay and show the loading bar
                boolean showLoadingBar = position == 0 || savePosition != -1;
                // Manual page changes scroll at twice the normal duration; the auto-slide below
                // switches to 5.0.
                viewPager.setScrollDurationFactor(2.0);
                if (!showLoadingBar)
                    autoSlideAfterThreeSeconds();
                else
                    savePosition = position;

                bottomLoadingBar.setVisibility(showLoadingBar ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the synchronizer from calling back into a destroyed activity.
        MainSynchronizer.sharedInstance().removeStateListner(this);
        cancelSplashLifeTimer();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // Pairs with registerBroadcastReceiver in onCreate; unregistering a receiver that was
        // never registered would throw.
        unregisterReceiver(splashExitReceiver);
    }


    @Override
    public void onBackPressed() {

    }

    private void initTextSwitcher() {
        // onFinish restarts the timer until onDestroy cancels it. currentIndex cycles from 0 to
        // messageCount - 1, so with 1 message it stays at 0.
        countDownTimer = new CountDownTimer(WAIT_TIME, TICK_TIME) {

            public void onTick(long millisUntilFinished) {
                currentIndex++;
                if (currentIndex >= messageCount) {
                    currentIndex = 0;
                }
            }

            public void onFinish() {
                // Restarts only while this timer is still the stored one, so a replaced or
                // released timer stops repeating.
                if (countDownTimer == this)
                    start();
            }
        };
        currentIndex = 0;
        countDownTimer.start();
    }

    @Override
    public void synchronizerStart(SynchronizerBase synchronizer) {
        // A new sync run clears the completion flag set by an earlier run.
        isSyncComplete = false;
    }

    @Override
    public void synchronizerStateChange(SynchronizerBase synchronizer) {

    }

    @Override
    public void synchronizerFinish(SynchronizerBase synchronizer) {
        isSyncComplete = true;
        // If the pager was used and no wait is pending, the screen finishes now or starts polling.
        // Otherwise it finishes at once as long as the splash image is visible, which it is from
        // onCreate on.
        if (waitThirdScreenTimer == null && savePosition != -1) {
            if (!AuthenticatedUser.currentUser().shouldShowSplashScreen()) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("openChatWindow", openChatWindow);
                setResult(RESULT_OK, returnIntent);
                finish();
            } else {
                syncCompletedWaitTwoSecond();
            }
        } else if (splashScreenIv.getVisibility() == View.VISIBLE) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("openChatWindow", openChatWindow);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    /**
     * Checks every 2 seconds whether the user still needs the splash. Once they do not, it returns
     * RESULT_OK and finishes; until then it replaces itself with a fresh timer.
     */
    private void syncCompletedWaitTwoSecond() {
        try {
            waitThirdScreenTimer = new CountDownTimer(2000, 1000) {

                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {

                    if (!AuthenticatedUser.currentUser().shouldShowSplashScreen()) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("openChatWindow", openChatWindow);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                    } else {
                        // The old timer is cleared before the recursive call stores its
                        // replacement.
                        cancel();
                        waitThirdScreenTimer = null;
                        syncCompletedWaitTwoSecond();
                    }
                }
            };
            waitThirdScreenTimer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void cancelAutoSlideTimer() {
        if (autoSlideScreenTimer != null) {
            autoSlideScreenTimer.cancel();
            autoSlideScreenTimer = null;
        }
    }

    /**
     * After 3 seconds this moves one page ahead at the slower 5.0 scroll factor, but only while
     * the next index is below NUM_PAGES.
     */
    private void autoSlideAfterThreeSeconds() {
        //bring the sliding panel
        autoSlideScreenTimer = new CountDownTimer(3000, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                viewPager.setScrollDurationFactor(5.0);
                int slide = viewPager.getCurrentItem() + 1;
                if (slide < NUM_PAGES)
                    viewPager.setCurrentItem(slide);
            }
        };
        autoSlideScreenTimer.start();
    }

    /**
     * After 180000 ms the screen finishes if the splash is no longer needed. Otherwise it starts a
     * HEAVY sync and creates a new life timer, so this repeats every three minutes.
     */
    private void initLifeTimer() {
        new SynomexPref(this);
        long lifeTime = minute * 60 * 1000L;
        splashLifeTimer = new CountDownTimer(lifeTime, 60000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {

                if (!AuthenticatedUser.currentUser().shouldShowSplashScreen()) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("openChatWindow", openChatWindow);
                    setResult(RESULT_OK, returnIntent);
                    finish();
                } else {

                    // Does not restart the cycle for an activity that is already closing.
                    if (isFinishing())
                        return;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainSynchronizer.sharedInstance().sync(SynchronizerBase.ExecutionMode.HEAVY);
                            // The expired timer is cancelled and cleared before initLifeTimer
                            // stores a replacement.
                            splashLifeTimer.cancel();
                            splashLifeTimer = null;
                            initLifeTimer();
                        }
                    });

                }

            }
        };
        splashLifeTimer.start();
    }

    private void cancelSplashLifeTimer() {
        if (splashLifeTimer != null) {
            splashLifeTimer.cancel();
            splashLifeTimer = null;
        }
    }

    public static final int REQUEST_CODE_SYNC_FINISH = 103;
    public static final int REQUEST_CODE_SYNC = 104;

    static final int NUM_PAGES = 1;

    /**
     * Supplies three slides, each with a background colour, text and image chosen by position.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        LayoutInflater inflater;
        Context context;

        int[] imagesToShow = {
                R.drawable.splash_screen_1,
                R.drawable.splash_screen_3,
                R.drawable.splash_screen_2
        };

        public ViewPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return imagesToShow.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page is inflated unattached, added to the container by hand and returned as its
            // own key, which isViewFromObject compares by identity.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View mLinearLayout = inflater.inflate(R.layout.view_pager_sliding_view, container, false);

            ImageView imageView = (ImageView) mLinearLayout.findViewById(R.id.iconImgView);
            TextView tvInformation = (TextView) mLinearLayout.findViewById(R.id.tvInformation);

            switch (position) {
                case SCREEN_1:
                    mLinearLayout.setBackgroundColor(Color.parseColor("#30afd8"));
                    tvInformation.setText(R.string.label_its_time_your_team_united);
                    break;
                case SCREEN_2:
                    mLinearLayout.setBackgroundColor(Color.parseColor("#448aff"));
                    tvInformation.setText(R.string.label_store_anywhere_search_anywhere);
                    break;
                case SCREEN_3:
                    mLinearLayout.setBackgroundColor(Color.parseColor("#da682a"));
                    tvInformation.setText(R.string.label_available_on_all_devices_you_like);
                    break;
            }

            // Position 1 shows splash_screen_3 and position 2 shows splash_screen_2, following the
            // array order.
            imageView.setImageResource(imagesToShow[position]);

            container.addView(mLinearLayout);
            return mLinearLayout;
        }

        /**
         * The cast requires the slide layout's root to be a RelativeLayout, or a
         * ClassCastException is thrown.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Remove the page view from the ViewPager
            container.removeView((RelativeLayout) object);
        }
    }

    /**
     * Creates NUM_PAGES gray dots in dotsLayout and highlights the first. dotsLayout must already
     * be set, as setupViewPager does before calling this.
     */
    public void addBubbles() {

        dots = new ArrayList<>();

        for (int i = 0; i < NUM_PAGES; i++) {
            ImageView dot = new ImageView(this);
            dot.setPadding(5, 0, 5, 0);
            dot.setImageDrawable(getResources().getDrawable(R.drawable.non_selected_item_dot_lighter_gray));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dotsLayout.addView(dot, params);
            dots.add(dot);
        }

        selectBubble(0);
    }

    /**
     * Turns the dot at position white and every other dot gray; a position outside the range
     * leaves all of them gray.
     */
    public void selectBubble(int position) {
        Resources res = getResources();
        for (int i = 0; i < NUM_PAGES; i++) {
            Drawable drawable = res.getDrawable(i == position ? R.drawable.selected_item_dot_white : R.drawable.non_selected_item_dot_lighter_gray);
            dots.get(i).setImageDrawable(drawable);
        }
    }

    /**
     * Example: at position -0.5 the scale is 0.5 * 0.15 + 0.85 = 0.925, the alpha is max(0.35,
     * 0.5) = 0.5, and translationX is +width/2. That offset cancels the slide, so the page shrinks
     * and fades where it stands.
     */
    public class CustomPageTransformer implements ViewPager.PageTransformer {
        private static final float MIN_ALPHA_SLIDE = 0.35f;
        private static final float SCALE_FACTOR_SLIDE = 0.85f;

        @Override
        public void transformPage(View view, float position) {
            float alpha = 1.0f;
            float scaleFactor;
            float translationX = 0;
            // Only the page sliding out to the left is faded, scaled and held in place
            if (position < 0 && position > -1) {

                // Scale the page down (between SCALE_FACTOR_SLIDE and 1)
                scaleFactor = (Math.abs(Math.abs(position) - 1) * (1.0f - SCALE_FACTOR_SLIDE) + SCALE_FACTOR_SLIDE);

                // Fade the page relative to its position.
                alpha = Math.max(MIN_ALPHA_SLIDE, 1 - Math.abs(position));

                final float minTranslation = -view.getWidth();
                final float translation = position * minTranslation;
                if (translation > minTranslation) {
                    translationX = translation;
                }
            } else {
                scaleFactor = 1.0f;
            }
            view.setAlpha(alpha);
            view.setTranslationX(translationX);
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        }
    }

    static final int SCREEN_1 = 0;
    static final int SCREEN_2 = 1;
    static final int SCREEN_3 = 2;

    /**
     * The exit action returns RESULT_OK with openChatWindow. The sync-failed action shows an alert
     * with the message from the errMessageId extra, whose button opens MainActivity and finishes
     * this screen.
     */
    public BroadcastReceiver splashExitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase("${applicationId}.EVENT_EXIT_SPLASH")) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("openChatWindow", openChatWindow);
                SyncSplashScreen.this.setResult(RESULT_OK, returnIntent);
                finish();
            } else {
                if (intent.getAction().equalsIgnoreCase("${applicationId}.SYNC_FAILED")) {
                    int errMessageRes = R.string.err_occurred_msg;
                    try {
                        // If the extras are missing or lack errMessageId, the default
                        // err_occurred_msg is used.
                        errMessageRes = intent.getExtras() != null && intent.getExtras().containsKey("errMessageId") ? intent.getExtras().getInt("errMessageId") : errMessageRes;
                        Utility.showAlertMessage(SyncSplashScreen.this, errMessageRes, false, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MainActivity.launchMainActivity(SyncSplashScreen.this);
                                finish();
                            }
                        });

                        // Stops the life timer so it cannot finish the screen or restart sync
                        // while the failure alert is showing.
                        cancelSplashLifeTimer();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Listens for both the exit and sync-failed actions through splashExitReceiver, until
     * onDestroy unregisters it.
     */
    private void registerBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("${applicationId}.EVENT_EXIT_SPLASH");
        intentFilter.addAction("${applicationId}.SYNC_FAILED");
        registerReceiver(splashExitReceiver, intentFilter);
    }
}
