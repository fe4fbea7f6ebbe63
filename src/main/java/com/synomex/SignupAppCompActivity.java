/*
 * Runs a step-by-step signup, login or invite wizard. The launching Intent's "mode" extra picks a
 * SignupWizard mode. The wizard holds the ordered step fragments and the SignupParams profile
 * being filled in. This activity swaps those fragments into the container and keeps the toolbar,
 * header, screen title, Next button and progress bar in line with the current step. Fragments call
 * back through goNext, makeNextTransistion, updateTransitionButtonsState and the header and
 * indicator methods, and back navigation steps the wizard down before the fragment back stack
 * pops. Finishing opens MainActivity in a fresh task and starts the socket reconnect and a heavy
 * sync; static helpers repeat that hand-off for other callers.
 */
package com.synomex;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.fragment.BaseSignupFragment;
import com.synomex.fragment.DomainListFragment;
import com.synomex.fragment.InvitePeopleListFragment;
import com.synomex.fragment.LoginFragment;
import com.synomex.fragment.ProfileSummaryFragment;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.NotificationManager;
import com.synomex.model.Signup.SignupWizard;
import com.synomex.pref.SynomexPref;
import com.synomex.restrequest.SignUp.SignupParams;
import com.synomex.service.AppConfigManager;
import com.synomex.socketio.SocketIOFactory;
import com.synomex.synchronizer.GetAllTagsClientEvent;
import com.synomex.synchronizer.GetUserSynoMexIntegrationsV2Rest;
import com.synomex.synchronizer.MainSynchronizer;
import com.synomex.synchronizer.SynchronizerBase;
import com.synomex.synchronizer.UserIntegrationClientEvent;
import com.synomex.synchronizer.WebSocketClientEvent;
import com.synomex.synchronizer.onborading.OnboardManager;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.ThemeUtils;
import com.synomex.utils.TypefaceUtils;
import com.synomex.utils.Utility;

/**
 * Implements the invite callback so an InvitePeopleListFragment step can report sent, failed or
 * skipped; sent and skipped both end the wizard through handleLoginResponse.
 */
public class SignupAppCompActivity extends BaseCompatActivity  implements  InvitePeopleListFragment.IinviteCallback {
	
	/**
	 * Created in initialize from the Intent mode; nearly every method reads its current fragment,
	 * so initialize must run before any other UI setup in onCreate.
	 */
	private SignupWizard signupWizard;
	/**
	 * Public so fragments can drive it; its label text also decides whether the sign-up layout is
	 * shown, see showOrHideSigupLayout.
	 */
	public Button nextButton;
	private ProgressBar progressBar ;
	private TextView screenTitle ;
	private Toolbar mToolbar;
	private TextView tvCreateNewTeam ;
	private TextView tvSignup ;

    private View bottomBar;

    private LinearLayout toolBarContainer ;
    public LinearLayout headerLayout;

    /**
     * Last orientation seen, set in onCreate and updated in onConfigurationChanged; it decides
     * whether the header or the screen title is shown.
     */
    private int currentOrientation;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
         try {
             // The theme must be set before setContentView so the inflated layout uses it; only
             // login mode overrides it, and any exception here is printed and the default theme
             // kept.
             if(getSignUpMode() == SignupWizard.SIGNUP_MODE.SIGNIN)
             {
                 if(Utility.isHokuApps()) {
                     setTheme(ThemeUtils.getTheme(AuthenticatedUser.THEME_DEFAULT, true));
                 } else {
                     setTheme(ThemeUtils.getTheme(AuthenticatedUser.THEME_CYNA, true));
                 }
             }
         }catch (Exception e)
         {
             e.printStackTrace();
         }
        setContentView(R.layout.signup_layout);
        // initialize creates signupWizard and looks up the views that setupToolbar, hideHeaderView
        // and the later calls dereference, so it has to come first.
        initialize();
        setupToolbar();
        setToolbarColorAndIndicator();
        statusBarColor();
        hideHeaderView();
        handleHeaderLayout();
        // Stored before handleUIOnConfigChanged, which reads it to choose header or title.
        currentOrientation = getResources().getConfiguration().orientation;
        handleUIOnConfigChanged();
        handleHeaderBarView();

        showOrHideAppNameDescription();

        // After a recreate the fragment manager restores the shown fragment itself, so the first
        // step is only added on a fresh start; adding it again would put a second copy in the
        // container.
        if(savedInstanceState == null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.container, signupWizard.getCurrentFragment(), signupWizard.getCurrentFragment().TAG).commit();
        }
        AppTrackerActivity.updateSocketConnectionState(true);
	}

    private void showOrHideAppNameDescription() {
        // The app name description shows only when Utility.isGWCC() is true.
        findViewById(R.id.app_name_desc_layout).setVisibility(Utility.isGWCC() ? View.VISIBLE : View.GONE);
    }
    // Show the header only on the first wizard step in portrait; otherwise show the screen title
    public void hideHeaderView()
    {
        // Index 0 is the wizard's first step; on that step in landscape nothing changes here,
        // leaving the visibility that handleHeaderLayout set.
        if(signupWizard.getIndexOfFragment(signupWizard.getCurrentFragment()) == 0)
        {
            if(getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                if(!(signupWizard.getCurrentFragment() instanceof InvitePeopleListFragment))
                {
                    headerLayout.setVisibility(View.VISIBLE);
                    this.findViewById(R.id.poweredbyHokuLayout).setVisibility(View.VISIBLE);
                    screenTitle.setVisibility(View.GONE);
                }
            }
        }
        else{
            headerLayout.setVisibility(View.GONE);
            screenTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps the integer "mode" extra to a SIGNUP_MODE. With no extras, extr is null and getInt
     * throws; the empty catch keeps the SIGNUP default, and an unknown value also falls through to
     * SIGNUP_MOBILE. Example: mode equal to SignupWizard.LOGIN gives SIGNIN.
     */
    private SignupWizard.SIGNUP_MODE getSignUpMode()
    {
        Bundle extr= getIntent().getExtras();
        int mode =SignupWizard.SIGNUP;
        try {
             mode = extr.getInt("mode");
        }catch (Exception e){}

        switch (mode) {
            case SignupWizard.SIGNUP:
              return SignupWizard.SIGNUP_MODE.SIGNUP_MOBILE;
            case SignupWizard.JOIN:
                return SignupWizard.SIGNUP_MODE.SIGNUP_FROM_INVITAION;
            case SignupWizard.LOGIN:
                 return SignupWizard.SIGNUP_MODE.SIGNIN;
            case SignupWizard.INVITE_PEOPLE:
                 return SignupWizard.SIGNUP_MODE.INVITE_PEOPLE;
        }

        return SignupWizard.SIGNUP_MODE.SIGNUP_MOBILE;

    }
	private void initialize()
	{
		nextButton = (Button)findViewById(R.id.btnNext);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
        // Tinted white at start; showActivityIndicator re-tints it with progress_bar_color each
        // time it is shown.
        progressBar.getIndeterminateDrawable().setColorFilter( Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN );
		bottomBar = findViewById(R.id.bottomBar);
		SignupWizard.SIGNUP_MODE signUpMode = getSignUpMode();
		signupWizard = new SignupWizard(signUpMode);
		// An invitation (its link) brings who is invited, to which team, and its id.
		if (signUpMode == SignupWizard.SIGNUP_MODE.SIGNUP_FROM_INVITAION) {
			getProfile().setEmail(getIntent().getStringExtra("email"));
			getProfile().setDomain(getIntent().getStringExtra("domain"));
			getProfile().setTeamName(getIntent().getStringExtra("teamName"));
			getProfile().invitationID = getIntent().getStringExtra("invitationID");
		}
        toolBarContainer = (LinearLayout)findViewById(R.id.toolBarContainer);
        headerLayout = (LinearLayout)findViewById(R.id.headerLayout);
        tvCreateNewTeam = (TextView)findViewById(R.id.tv_createNewTeam);
        tvCreateNewTeam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSignUpWizard();
            }
        });
        // Must follow the nextButton lookup, because showOrHideSigupLayout reads the button's
        // text, here still the layout's initial label.
        showOrHideSigupLayout(true);
        tvSignup = (TextView)findViewById(R.id.btn_sign_up);
        tvSignup.setOnClickListener(singupClickListener);
	}

    public void showOrHideSigupLayout(boolean isShow) {
        // Visible only when isGWCC is true, the caller asks to show it, and the Next label is
        // neither the literal "Log In" nor "Reset Password".
        findViewById(R.id.sign_up_layout).setVisibility(Utility.isGWCC() && isShow && !nextButton.getText().equals("Log In") && !nextButton.getText().equals("Reset Password") ? View.VISIBLE : View.GONE);
   }

	private void handleHeaderBarView() {
		// In invite-people mode the bottom bar and header are hidden and this activity is wired as
		// the invite callback.
		if(canHideHeaderBarIfModeInvitePeople()) {
            bottomBar.setVisibility(View.GONE);
            hideHeader();
            setInvitePeopleCallback();
        }
	}

    /**
     * Registers the callback only when the current step is the invite list; for any other step
     * nothing is wired.
     */
    private void setInvitePeopleCallback() {
        if(signupWizard.getCurrentFragment() != null && signupWizard.getCurrentFragment() instanceof InvitePeopleListFragment) {
            ((InvitePeopleListFragment)signupWizard.getCurrentFragment()).setIinviteCallback(this);
        }
    }

    /**
     * Recomputes the Next button's label and enabled state, posted to the UI thread so fragments
     * can call it from any thread. In login mode the label follows the login mode (EMAIL gives
     * continue, RESET_PASSWORD gives reset password, anything else gives login) and enabled
     * follows isValidate. Other modes enable by canGoNext, and on the last step the label becomes
     * done and the button is enabled regardless.
     */
    public void updateTransitionButtonsState()
	{
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (signupWizard.signupMode == SignupWizard.SIGNUP_MODE.SIGNIN) {
                    if (signupWizard.getCurrentFragment() instanceof LoginFragment) {
                        LoginFragment loginFragment = (LoginFragment) signupWizard.getCurrentFragment();
                        nextButton.setText(loginFragment.getLoginMode() == LoginFragment.LOGIN_MODE.EMAIL ? getResources().getString(R.string.btn_text_continue) : loginFragment.getLoginMode() == LoginFragment.LOGIN_MODE.RESET_PASSWORD ? getString(R.string.label_reset_password) : getString(R.string.label_login));
                        if (loginFragment.isValidate()) {
                            enableNextButton(true);
                        } else {
                            enableNextButton(false);
                        }
                    }
                    return;
                }
                if(signupWizard.canGoNext())
                {
                    enableNextButton(true);
                }
                else
                {
                    enableNextButton(false);
                }
                if(signupWizard.hasNext())
                {
                    nextButton.setText(getResources().getString(R.string.btn_text_continue));
                }
                else
                {
                    nextButton.setText(getResources().getString(R.string.done));
                    enableNextButton(true);
                }
            }
        });
	}
	
	@Override
	public void onBackPressed ()
	{
		// Once the wizard is completed, back is swallowed entirely.
		if(signupWizard.isCompleted)
		{
			return;
		}
		// Enable next button
		enableNextButton(true);
		// The wizard's step index goes down before super.onBackPressed pops the fragment back
		// stack.
		signupWizard.stepDown();
		// If the step reached is the domain list while a default org is configured or one-org-only
		// is set, oneOrgOnly is cleared and the wizard steps down once more, passing over that
		// step.
		if (signupWizard.getCurrentFragment() instanceof DomainListFragment && (!TextUtils.isEmpty(AppConfigManager.getAppConfig().getDefaultOrg()) || AppConfigManager.getAppConfig().isOneOrgOnly()))
		{
			AppConfigManager.getAppConfig().setOneOrgOnly(false);
			signupWizard.stepDown();
		}
		super.onBackPressed();

	}
	
	public SignupWizard getSignupWizard()
	{
		return signupWizard;
	}	

	private void setupToolbar()
	{
		// screenTitle is looked up only inside this toolbar block.
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		 
		if (mToolbar != null) {
			screenTitle = (TextView)findViewById(R.id.screenTitle);
			screenTitle.setTypeface(TypefaceUtils.getRobotoRegularTypeface(this));
			// In invite mode the title is black on the gray theme and white on any other.
			if (signupWizard.isInvitePeopleMode()) {
				boolean isGrayTheme = AuthenticatedUser.currentUser().getThemeId() == AuthenticatedUser.THEME_GRAY;
				screenTitle.setTextColor(isGrayTheme ? Color.BLACK : Color.WHITE);
			}
		    setSupportActionBar(mToolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(false);

            // The navigation icon finishes the activity outright instead of stepping the wizard
            // back.
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            setColorizeToolbar(mToolbar);
            ThemeUtils.changedToolbarBgColorByTheme(this, mToolbar, authUser);

		}
	} 

    /**
     * Outside the invite list the toolbar takes the login background color and the up arrow is
     * hidden. If that color resolves to the same value as transparent, the parent view gets the
     * login_bg drawable and the toolbar turns fully transparent over it.
     */
    public void setToolbarColorAndIndicator() {
        if(!(signupWizard.getCurrentFragment() instanceof InvitePeopleListFragment)) {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.bg_color_login_screen));
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            if (getResources().getColor(android.R.color.transparent) == getResources().getColor(R.color.bg_color_login_screen)) {
                findViewById(R.id.parent).setBackgroundResource(R.drawable.login_bg);
                mToolbar.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }
	
	/**
	 * Handler for the Next button. process() hands the step's work to the current fragment; goNext
	 * never swaps fragments, that is done by makeNextTransistion. On the profile summary step the
	 * button is simply disabled, otherwise its state is recomputed.
	 */
	public void goNext(View currentView)
    {
		BaseSignupFragment prevFragment = signupWizard.getCurrentFragment();
        BaseSignupFragment fragmentCurrent =  signupWizard.getCurrentFragment();
		fragmentCurrent.process();
		hideKeyboard();
		if(prevFragment != null && prevFragment instanceof ProfileSummaryFragment)
		{
			enableNextButton(false);
		}
		else
		{
			updateTransitionButtonsState();
		}
		// Reads the label right away; on the UI thread runOnUiThread runs at once, so the
		// recomputed label is already set. Any label other than done leaves the button disabled
		// while the step works.
		if(!nextButton.getText().toString().equals(getResources().getString(R.string.done)))
		{
			enableNextButton(false);	
		}
	}
	
	/**
	 * Button handler for Back: same path as the system back key, then the Next button is
	 * recomputed for the step now shown.
	 */
	public void goBack(View currentView)
    {
		hideKeyboard();
		onBackPressed();
		updateTransitionButtonsState();
	}
	
	private void hideKeyboard()
	{
		// Hide the keypad
        try {
            // Without a focused view there is no window token to close the keyboard with.
            if (getWindow() != null && getWindow().getCurrentFocus() != null) {
                Utility.hideSoftKeyboard(this, getWindow().getCurrentFocus().getWindowToken());
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
	}
	public SignupParams getProfile()
	{
		return signupWizard.getProfile();
	}
	
	/**
	 * Advances the wizard on the UI thread. On the last step it hands off to MainActivity. Outside
	 * login mode, a step missing mandatory data stays put. Otherwise stepUp yields the next
	 * fragment; a null result leaves the screen unchanged.
	 */
	public void makeNextTransistion()
	{
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!signupWizard.hasNext()) {
                    handleLoginResponse();
                } else if (signupWizard.signupMode != SignupWizard.SIGNUP_MODE.SIGNIN && !signupWizard.hasMandatoryData()) {
                    return;
                } else {
                    BaseSignupFragment fragTo = signupWizard.stepUp();
                    if (fragTo == null) return;
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.container, fragTo, BaseSignupFragment.TAG);
                    // Each step adds one back-stack entry, which super.onBackPressed later pops.
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });
	}
	

	private void hideHeader() {
		hideHeaderImage();
		setDefaultToolbarHeight();
	}

	public void hideHeaderImage() {
        if(headerLayout != null) {
            headerLayout.setVisibility(View.GONE);
            screenTitle.setVisibility(View.VISIBLE);
            this.findViewById(R.id.poweredbyHokuLayout).setVisibility(View.GONE);
        }
	}

	/**
	 * Resets the toolbar height to the theme's action bar size.
	 */
	private void setDefaultToolbarHeight() {
		if(mToolbar != null) {
			int defaultToolbarHight = Utility.getActionBarSize(this);
			ViewGroup.LayoutParams toolbarParams = mToolbar.getLayoutParams();
			toolbarParams.height = defaultToolbarHight;
			mToolbar.setLayoutParams(toolbarParams);
			mToolbar.setLayoutParams(mToolbar.getLayoutParams());
		}
	}
	/**
	 * Ends the wizard: loads notification settings, starts MainActivity with NEW_TASK and
	 * CLEAR_TASK so the signup screens leave the task, and finishes this activity. It then
	 * requests onboarding status and starts the first sync. Used on the last step and after
	 * invites are sent or skipped.
	 */
	public void handleLoginResponse() {
        NotificationManager.getInstance(getApplicationContext()).loadNotificationSettings();
		Intent i = new Intent(this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(i);

		finish();
        OnboardManager.getInstance().getOnboardinStatus();
        handleFirstSync(this);
	}
	
	/**
	 * Looks the bar up again if it is null, and makes the container unfocusable while the bar
	 * shows. Unlike hideActivityIndicator it is not posted to the UI thread, so callers must
	 * already be on it.
	 */
	public void showActivityIndicator() {
        if (progressBar==null)
            progressBar = (ProgressBar)findViewById(R.id.progressBar);
        findViewById(R.id.container).setFocusable(false);
        findViewById(R.id.container).setFocusableInTouchMode(false);
        progressBar.getIndeterminateDrawable().setColorFilter(progressBar.getContext().getResources().getColor(R.color.progress_bar_color), PorterDuff.Mode.SRC_IN );
        progressBar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Posted to the UI thread; restores container focus and hides the bar, and does nothing if the
	 * bar was never found.
	 */
	public void hideActivityIndicator() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (progressBar == null) {
                    return;
                }
                SignupAppCompActivity.this.findViewById(R.id.container).setFocusable(true);
                SignupAppCompActivity.this.findViewById(R.id.container).setFocusableInTouchMode(true);
                progressBar.setVisibility(View.GONE);
            }
        });
	}
	
	/**
	 * Text is white when enabled and button_color when disabled; the parameter is final so the
	 * posted runnable can read it.
	 */
	public void enableNextButton(final boolean enable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (nextButton != null) {
                    nextButton.setEnabled(enable);
                    nextButton.setTextColor(enable == true ? (Color.WHITE) : getResources().getColor(R.color.button_color));
                }
            }
        });
	}

    /**
     * The sign-up layout follows the Next button's visibility, but showOrHideSigupLayout still
     * applies its own conditions on top.
     */
    public void showOrHideNextButton(boolean showOrHide) {
        if (nextButton != null)
            nextButton.setVisibility(showOrHide ? View.VISIBLE : View.GONE);
        showOrHideSigupLayout(showOrHide);
    }


    @Override
    public void invitationSentSuccess() {
        Utility.showMessage(getApplicationContext(), getString(R.string.msg_invite_sent));
        handleLoginResponse();
    }

    @Override
    public void invitationSendFailed() {
        Utility.showMessage(getApplicationContext(), R.string.error_sending_invitation_retry);
    }

    @Override
    public void invitationSkipped() {
        handleLoginResponse();
    }

    /**
     * A completed wizard ignores configuration changes. Otherwise the stored orientation is
     * refreshed, the keyboard is hidden on the first step in portrait, and header visibility is
     * reapplied.
     */
    @Override
    public void onConfigurationChanged(
            Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(signupWizard.isCompleted) {
            return;
        }
        if(currentOrientation != newConfig.orientation) {
            currentOrientation = newConfig.orientation;
        }
        handleKeypad();
        handleUIOnConfigChanged();
    }

    private void handleKeypad() {
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT &&
                signupWizard.getIndexOfFragment(signupWizard.getCurrentFragment()) == 0) {
            hideKeyboard();
        }
    }

    public int getOrientation() {
        return currentOrientation;
    }

    /**
     * Invite mode keeps its header hidden, so nothing changes there. Otherwise the header shows
     * only in portrait on step 0. Example: landscape on step 0 hides the header and shows the
     * title.
     */
    private void handleUIOnConfigChanged() {
        if(headerLayout == null || canHideHeaderBarIfModeInvitePeople()) {
            return ;
        }

        boolean isShowHeader = (currentOrientation == Configuration.ORIENTATION_PORTRAIT &&
                signupWizard.getIndexOfFragment(signupWizard.getCurrentFragment()) == 0);

        headerLayout.setVisibility(isShowHeader ? View.VISIBLE : View.GONE);
        screenTitle.setVisibility(isShowHeader ? View.GONE : View.VISIBLE);
    }

    /**
     * Landscape or the invite list always gets the screen title instead of the header.
     */
    public void handleHeaderLayout() {
        if(getApplicationContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE || signupWizard.getCurrentFragment() instanceof  InvitePeopleListFragment) {
            headerLayout.setVisibility(View.GONE);
            screenTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A null title shows empty text; with no screenTitle view the activity title is set instead.
     * Either way header visibility is re-evaluated for the current step.
     */
    public void setScreenTitle(String msgTitle) {
        if(screenTitle != null) {
            screenTitle.setText(msgTitle != null ? msgTitle : "");
        } else {
            setTitle(msgTitle);
        }
        hideHeaderView();
    }

    public boolean canHideHeaderBarIfModeInvitePeople() {
        return SignupWizard.SIGNUP_MODE.INVITE_PEOPLE == signupWizard.signupMode;
    }

    /**
     * Starts a new instance of this activity in SIGNUP mode on top of this one; this one is not
     * finished, so back returns to it.
     */
    public void showSignUpWizard() {
        Intent i = new Intent(this.getApplicationContext(), SignupAppCompActivity.class);
        i.putExtra("mode", SignupWizard.SIGNUP);
        startActivity(i);
    }

    public void statusBarColor() {
        // check if the Android version is Lollipop(21) or greater...
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !(signupWizard.getCurrentFragment() instanceof InvitePeopleListFragment)) {
            Window window = getWindow();

            // let the window draw the system bar backgrounds:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.status_bar_color));
        }
    }

    /**
     * Brings the header back only on the login step while its login mode is EMAIL.
     */
    public void showHeaderView() {

        if(signupWizard.getCurrentFragment() instanceof LoginFragment &&
                ((LoginFragment)signupWizard.getCurrentFragment()).getLoginMode() == LoginFragment.LOGIN_MODE.EMAIL) {

            headerLayout.setVisibility(View.VISIBLE);
            this.findViewById(R.id.poweredbyHokuLayout).setVisibility(View.VISIBLE);
            screenTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Opens a bundled sign-up web page, passing this class to loadWebPageForURLLocal; the
     * transition animation is suppressed and this activity finishes, so the web page takes its
     * place.
     */
    public View.OnClickListener singupClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            //Open GWCC signup form
            WebAppActivity.loadWebPageForURLLocal(SignupAppCompActivity.this, "signup_58d2af8460b3a7cc4d45a2a9.html",true,true, SignupAppCompActivity.class);
            SignupAppCompActivity.this.overridePendingTransition(0,0);
            SignupAppCompActivity.this.finish();
        }
    };
    /**
     * Static hand-off for callers outside this activity. It clears oneOrgOnly, starts MainActivity
     * in a cleared task and finishes the caller. It then reconnects the socket, fires the tag,
     * integration and toolbar-menu requests without waiting on each other, and runs a heavy sync.
     */
    public static void handleLoginResponseGWCC(Activity activity)
    {
        Intent i = new Intent(activity, MainActivity.class);
        AppConfigManager.getAppConfig().setOneOrgOnly(false);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        activity.startActivity(i);

        activity.finish();
        OnboardManager.getInstance().getOnboardinStatus();
        SocketIOFactory.getInstance().retryConnect();
        getOrgFieldTagFromServer();
        getAuthUserIntegrationFromServer();
        getToolbarMenuFromServer();
        MainSynchronizer.sharedInstance().sync(SynchronizerBase.ExecutionMode.HEAVY);
    }

    /**
     * Runs only the first-sync steps; it starts no activity.
     */
    public static void handleLoginResponseV2(Activity activity)
    {
        SynomexPref synomexPref = new SynomexPref(activity);
        handleFirstSync(activity);
    }

    /**
     * Reconnects the socket, fires the tag request and runs a heavy sync.
     */
    public static void handleFirstSync(Activity activity)
    {
        SocketIOFactory.getInstance().retryConnect();
        getOrgFieldTagFromServer();
        MainSynchronizer.sharedInstance().sync(SynchronizerBase.ExecutionMode.HEAVY);
    }

    /**
     * Clears oneOrgOnly, opens MainActivity in a cleared task, finishes the given activity, then
     * reconnects and syncs.
     */
    public  void handleLoginResponse(Activity activity) {

        AppConfigManager.getAppConfig().setOneOrgOnly(false);
        Intent i = new Intent(activity, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(i);

        activity.finish();
        SocketIOFactory.getInstance().retryConnect();
        getOrgFieldTagFromServer();
        MainSynchronizer.sharedInstance().sync(SynchronizerBase.ExecutionMode.HEAVY);
    }
    /**
     * Uses the application context because the calling activity is already finishing when this
     * runs.
     */
    private static  void getToolbarMenuFromServer()
    {
        GetUserSynoMexIntegrationsV2Rest.getUserAppIntegrationsFromServer(App.getInstance().getApplicationContext(), true);
    }

    /**
     * The listener ignores both result and error. Exceptions while building or firing are printed
     * and sent through KinsisLog, not thrown, so the login hand-off goes on.
     */
    private static void getOrgFieldTagFromServer() {
        try {
            GetAllTagsClientEvent getAllTagsClientEvent = new GetAllTagsClientEvent(App.getInstance().getApplicationContext());
            getAllTagsClientEvent.setListener(new IWebSocketClientEvent() {
                @Override
                public void onFinish(com.synomex.model.Error error, Object tag, WebSocketClientEvent job) {

                }

            });
            getAllTagsClientEvent.fire();
        } catch (Exception e) {
            e.printStackTrace();
            KinsisLog.sendExceptionLog(e.getMessage());
        }
    }

    /**
     * Same pattern as the tag request, but a failure is only printed.
     */
    private static void getAuthUserIntegrationFromServer()
    {
        try {

            UserIntegrationClientEvent integrationClientEvent = new UserIntegrationClientEvent(App.getInstance().getApplicationContext());
            integrationClientEvent.setListener(new IWebSocketClientEvent() {
                @Override
                public void onFinish(com.synomex.model.Error error, Object o, WebSocketClientEvent webSocketClientEvent) {

                }
            });
            integrationClientEvent.fire();
        }catch(Exception e){
                e.printStackTrace();

            }
    }


    public void downloadLogoFromAppconfig() {

    }
}
