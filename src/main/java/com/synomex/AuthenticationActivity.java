/*
 * Runs a login and sign-up flow. On a fresh start the activity places either the nested
 * AuthenticationFragment, when the launching intent carries the sign-up flag, or a
 * LoginOrSignUpFragment. The fragment reads email, password and domain, then fires one of three
 * client events: authorization-type lookup, invitation resend or login. Each event is fired with
 * the fragment as listener on the main looper, and onFinish routes the reply by the event's class.
 * The lookup reply stores the returned method, which a later resend reuses, and picks the password
 * or resend layout; a login reply opens MainActivity. The fragment casts its host to this activity
 * to set the toolbar title and background.
 */
package com.synomex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.fragment.BaseFragment;
import com.synomex.fragment.LoginOrSignUpFragment;
import com.synomex.fragment.ResetPasswordFragment;
import com.synomex.model.AuthenticatedUser;
import com.synomex.synchronizer.AuthorizationTypeClientEvent;
import com.synomex.synchronizer.LoginClientEvent;
import com.synomex.synchronizer.ResendInvitationClientEvent;
import com.synomex.synchronizer.WebSocketClientEvent;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;

public class AuthenticationActivity extends AppTrackerActivity {

    /**
     * Kept so setToolbarTitle can change the title later; it is assigned in setupToolbar, so
     * onCreate must run before any title call.
     */
    private Toolbar mToolbar;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        delegate.setContentView(R.layout.activity_authentication);

        setupToolbar();
        // Fragments are added only when savedInstanceState is null, because after recreation the
        // fragment manager restores them and adding again would stack a second copy. The extra's
        // presence is checked first, so the false default is never used here.
        if (savedInstanceState == null && getIntent().hasExtra("extra_show_sign_up_screen")) {
            // Back stack is disabled, so this first screen is not an entry that Back could pop to
            // an empty container.
            AuthenticationFragment.pushFragment(this, getIntent().getBooleanExtra("extra_show_sign_up_screen", false), false);
        } else if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                .add(R.id.container, new LoginOrSignUpFragment(), LoginOrSignUpFragment.TAG)
                .commit();
        }

        // Runs on every creation, including recreation after a configuration change.
        updateSocketConnectionState(true);
    }

    private void setupToolbar() {
        /* Get the toolbar from the layout */
        mToolbar = (Toolbar) findViewById(R.id.toolbar);

        /* Set the support action bar */
        delegate.setSupportActionBar(mToolbar);

        // The Up arrow starts hidden; AuthenticationFragment turns it on again in
        // onActivityCreated.
        delegate.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    public void setToolbarTitle(String title) {
        mToolbar.setTitle(title);
    }

    @Override protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        LogUtility.printErrorMessage("onNewIntent");
    }

    /**
     * Acts as its own click, editor-action, text-change and client-event listener, so every
     * control and network reply comes back through the methods below.
     */
    public static class AuthenticationFragment extends BaseFragment implements View.OnClickListener,
        IWebSocketClientEvent, TextView.OnEditorActionListener, TextWatcher {

        public static final String CLASSTAG = AuthenticationFragment.class.getSimpleName();

        /**
         * Null until an authorization-type reply arrives in onFinish; actionResendMail passes it
         * on as is.
         */
        private AuthorizationTypeClientEvent.AuthenticationMethod authenticationMethod;

        //views
        private EditText emailEditText, passwordEditText, domainEditText;
        private Button loginButton;
        private TextView tvForgotPwsd, tvSignUp, tvLabelCongratusMsg, tvLabelVerificationLink;
        private LinearLayout passwordLayout, mailLayout, resendLayout;

        private Button signUpButton;
        private ImageView backgroundImg;
        private Handler handler;
        private Button diffMailButton, resendMailButton;
        private TextView accountOptionTextView;
        /**
         * Chooses sign-up mode (true) or login mode (false) for the first updateUI call; stays
         * false unless the arguments carry the flag.
         */
        private boolean showSignUpView;

        @Override public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(true);
            // The retained instance survives configuration changes, so authenticationMethod and
            // showSignUpView persist, while onCreateView rebuilds the views.
            setRetainInstance(true);

            // Created on the thread running onCreate, the main thread, so focusOnView's posted
            // task runs there.
            handler = new Handler();

            if (getArguments() != null) {
                // Keeps the current value when the arguments lack the key.
                showSignUpView = getArguments().containsKey(
                    "extra_show_sign_up_screen") ? getArguments().getBoolean(
                    "extra_show_sign_up_screen") : showSignUpView;
            }
        }

        @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

            View rootView = inflater.inflate(R.layout.login_layout, container, false);
            initView(rootView);

            return rootView;
        }

        private void initView(View rootView) {
            tvForgotPwsd = (TextView) rootView.findViewById(R.id.forgotPwdText);
            tvSignUp = (TextView) rootView.findViewById(R.id.signUpText);
            tvLabelCongratusMsg = (TextView) rootView.findViewById(R.id.labelCongrats);
            tvLabelVerificationLink =
                (TextView) rootView.findViewById(R.id.labelVerificationLink);
            backgroundImg = (ImageView) rootView.findViewById(R.id.screenBgImageView);

            resendLayout = (LinearLayout) rootView.findViewById(R.id.resendLayout);

            signUpButton = (Button) rootView.findViewById(R.id.buttonSignUp);
            signUpButton.setOnClickListener(this);
            loginButton = (Button) rootView.findViewById(R.id.buttonLogin);
            loginButton.setOnClickListener(this);

            resendMailButton = (Button) rootView.findViewById(R.id.resendMailButton);
            resendMailButton.setOnClickListener(this);
            diffMailButton = (Button) rootView.findViewById(R.id.diffEmailButton);
            diffMailButton.setOnClickListener(this);

            emailEditText = (EditText) rootView.findViewById(R.id.emailEditText);
            emailEditText.setOnEditorActionListener(this);

            passwordEditText = (EditText) rootView.findViewById(R.id.passwordEditText);

            domainEditText = (EditText) rootView.findViewById(R.id.domainEditText);
            domainEditText.setOnEditorActionListener(this);

            // The watcher is attached before the prefill below, so the setText call already runs
            // onTextChanged.
            emailEditText.addTextChangedListener(this);

            tvForgotPwsd.setOnClickListener(this);
            tvSignUp.setOnClickListener(this);



            // Prefills the saved address; because onTextChanged saves each valid address, the last
            // valid one typed reappears on the next visit. The prefill equals the saved email, so
            // onTextChanged only saves it again.
            AuthenticatedUser user = AuthenticatedUser.currentUser();
            if (!Utility.isEmpty(user.getEmail())) {
                emailEditText.setText(user.getEmail());
            }

            // Called last because it touches nearly every view found above.
            updateUI(showSignUpView);
        }

        @Override public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Needs getView, which is available here since onActivityCreated follows onCreateView.
            // The casts below fail if the fragment is hosted by another activity.
            setScreenBackground();
            ((AuthenticationActivity) getActivity()).delegate.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            ((AuthenticationActivity) getActivity()).setToolbarTitle(getString(R.string.title_login_or_signup));
        }



        @Override public boolean onOptionsItemSelected(MenuItem item) {

            // The focus check avoids reading a window token from a null view when nothing has
            // focus.
            if (item.getItemId() == android.R.id.home && getActivity().getCurrentFocus() != null) {
                Utility.hideSoftKeyboard(getAppContext(),
                    getActivity().getCurrentFocus().getWindowToken());
            }

            return super.onOptionsItemSelected(item);
        }

        @Override public void onClick(View view) {
            // The keyboard is hidden before every click action, whichever view was clicked.
            Utility.hideSoftKeyboard(view.getContext(), view.getWindowToken());

            switch (view.getId()) {

            case R.id.buttonLogin:
                LogUtility.saveEventClickInfo("AuthenticationActivity , onclick(), buttonLogin");
                actionLogin();
                break;

            case R.id.buttonSignUp:
                actionGetStarted();
                LogUtility.saveEventClickInfo("AuthenticationActivity , onclick(), buttonSignUp");
                break;

            case R.id.diffEmailButton:
                showMailLayout();
                LogUtility.saveEventClickInfo(
                    "AuthenticationActivity , onclick(), diffEmailButton");
                break;

            case R.id.forgotPwdText:
                ResetPasswordFragment.pushFragment(getActivity(), android.R.id.content);
                LogUtility.saveEventClickInfo("AuthenticationActivity , onclick(), buttonLogin");
                break;

            case R.id.resendMailButton:
                actionResendMail();
                LogUtility.saveEventClickInfo("AuthenticationActivity , onclick(), "
                    + "resendMailButton");
                break;

            case R.id.signUpText:
                actionOnSignUpTextClick();
                LogUtility.saveEventClickInfo("AuthenticationActivity , onclick(), signUpText");
                break;
            }
        }

        /**
         * Only emptiness is checked; on empty input a message is shown and false stops the caller.
         */
        private boolean validatePassword() {
            boolean validated = false;

            String password = passwordEditText.getText().toString();

            if (Utility.isEmpty(password)) {
                String msg = getString(R.string.err_please_enter_password);
                Utility.showMessage(getAppContext(), msg);
            } else {
                validated = true;
            }

            return validated;
        }

        /**
         * Sends the email to an authorization-type lookup. Controls are not disabled here, unlike
         * actionLogin. A failure while building or firing shows the exception message.
         */
        private void actionGetStarted() {

            if (!isVaildMailId(emailEditText.getText().toString())) {
                return;
            }

            try {
                AuthorizationTypeClientEvent clientEvent =
                    new AuthorizationTypeClientEvent(getAppContext(),
                        emailEditText.getText().toString());
                clientEvent.setListener(this);
                clientEvent.setLooper(Looper.getMainLooper());
                clientEvent.fire();
            } catch (Exception e) {
                LogUtility.printErrorMessage(AuthenticationActivity.class.getSimpleName(), e);
                Utility.showMessage(getAppContext(), e.getMessage());
            }
        }

        /**
         * Reuses the method stored by the lookup reply; the resend button is reachable only after
         * showResendLayout, which runs after that reply.
         */
        private void actionResendMail() {

            try {
                ResendInvitationClientEvent clientEvent =
                    new ResendInvitationClientEvent(getAppContext(), authenticationMethod);
                clientEvent.setListener(this);
                clientEvent.setLooper(Looper.getMainLooper());
                clientEvent.fire();
            } catch (Exception e) {
                LogUtility.printErrorMessage(AuthenticationActivity.class.getSimpleName(), e);
                Utility.showMessage(getAppContext(), e.getMessage());
            }
        }

        /**
         * Each field is null-checked because onFinish can call this before initView has assigned
         * the views.
         */
        private void enableUI(boolean enabled) {

            if(loginButton != null){
                loginButton.setEnabled(enabled);
            }

            if(signUpButton != null){
                signUpButton.setEnabled(enabled);
            }

            if(resendMailButton != null){
                resendMailButton.setEnabled(enabled);
            }

            if(emailEditText != null){
                emailEditText.setEnabled(enabled);
            }

            if(domainEditText != null){
                domainEditText.setEnabled(enabled);
            }

            if(passwordEditText != null){
                passwordEditText.setEnabled(enabled);
            }
        }

        /**
         * Checks run in order email, password, domain, network, and the first failure returns, so
         * later checks and the request are skipped.
         */
        private void actionLogin() {

            try {
                String email = emailEditText.getText().toString();
                String domain = domainEditText.getText().toString();

                if (!isVaildMailId(email)) {
                    return;
                }

                if (!validatePassword()) {
                    return;
                }


                if (!validateDomain(domain)) {
                    return;
                }

                if (!Utility.isNetworkAvailable(getAppContext())) {
                    Utility.showMessage(getAppContext(), R.string.network_connection_not_available);
                    return;
                }

                LoginClientEvent clientEvent =
                    new LoginClientEvent(getAppContext(), emailEditText.getText().toString(),
                        passwordEditText.getText().toString());
                // The domain is sent as typed, after validateDomain accepted it.
                clientEvent.setDomain(domainEditText.getText().toString());
                clientEvent.setListener(this);
                clientEvent.setLooper(Looper.getMainLooper());
                clientEvent.fire();
                // Runs only after fire returns without an exception, so a failed fire leaves the
                // controls enabled; onFinish re-enables them after a reply.
                enableUI(false);
            } catch (Exception e) {
                LogUtility.printErrorMessage(AuthenticationActivity.class.getSimpleName(), e);
                Utility.showMessage(getAppContext(), e.getMessage());
            }
        }

        @Override
        public void onFinish(final com.synomex.model.Error error, final Object result,
            WebSocketClientEvent clientEvent) {

            // Controls are re-enabled for every result, error or not, and before the liveness
            // check. enableUI skips any field that was never assigned. The email field stays
            // locked while the resend state is shown.
            enableUI(true);
            if (resendLayout != null && resendLayout.getVisibility() == View.VISIBLE) {
                emailEditText.setEnabled(false);
            }

            // A reply arriving after the fragment is no longer live is logged and dropped, so no
            // handler touches a detached fragment.
            if (!Utility.isFragmentLive(this)) {
                LogUtility.printDebugMessage(CLASSTAG + " : onFinish UI is not live");
                return;
            }

            // An error takes priority over the event type; the result is cast only for the
            // authorization-type event, whose result is its authentication method.
            if (error != null) {
                Utility.showErrorMessage(getAppContext(), error);
            } else if (clientEvent instanceof AuthorizationTypeClientEvent) {
                this.authenticationMethod = (AuthorizationTypeClientEvent.AuthenticationMethod) result;
                handleAuthorizationTypeResponse((AuthorizationTypeClientEvent) clientEvent);
            } else if (clientEvent instanceof ResendInvitationClientEvent) {
                handleResendInvitationResponse();
            } else if (clientEvent instanceof LoginClientEvent) {

                handleLoginResponse();
            }
        }



        /**
         * Puts the sign-up flag in the arguments so onCreate reads it, and targets
         * android.R.id.content; backstackEnable is passed to the helper. Returns the new fragment
         * to the caller.
         */
        public static AuthenticationFragment pushFragment(Context context, boolean showSignUpScreen,
            boolean backstackEnable) {

            AuthenticationFragment authFragment = new AuthenticationFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("extra_show_sign_up_screen", showSignUpScreen);
            authFragment.setArguments(bundle);
            SynomexHelper.fragmentTransaction(CLASSTAG, android.R.id.content, authFragment, context,
                backstackEnable);
            return authFragment;
        }



        /**
         * MainActivity is started before this activity finishes, so Back does not return to the
         * login screen. The first sync (with the socket reconnect) follows the login, as after the other logins.
         */
        private void handleLoginResponse() {
            startActivity(new Intent(getAppContext(), MainActivity.class));
            getActivity().finish();
            SignupAppCompActivity.handleFirstSync(getActivity());
        }

        private void handleAuthorizationTypeResponse(AuthorizationTypeClientEvent clientEvent) {
            //noinspection ConstantConditions
            if (authenticationMethod.getType().equals("password")) {
                showPasswordLayout();
            } else if (authenticationMethod.canResendInvitation()) {
                showResendLayout();
            }
        }

        private void handleResendInvitationResponse() {
            Utility.showMessage(getAppContext(), getString(R.string.msg_invitation_resend_successfully));
        }

        /**
         * Returns to the email-only state. Done on the email field then reaches onEditorAction,
         * which picks sign-up while the login button is hidden.
         */
        private void showMailLayout() {
            emailEditText.setEnabled(true);
            emailEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            signUpButton.setVisibility(View.VISIBLE);

            resendLayout.setVisibility(View.GONE);
            tvLabelCongratusMsg.setVisibility(View.GONE);
            tvLabelVerificationLink.setVisibility(View.GONE);
        }

        /**
         * Clears and focuses the password. With email set to Next and domain set to Done, Done
         * from the domain field submits the login through onEditorAction.
         */
        private void showPasswordLayout() {
            backgroundImg.setAlpha(1f);
            emailEditText.setEnabled(true);
            emailEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            domainEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

            signUpButton.setVisibility(View.GONE);
            loginButton.setVisibility(View.VISIBLE);
            passwordEditText.requestFocus();
            passwordEditText.setText("");

            resendLayout.setVisibility(View.GONE);
            tvLabelCongratusMsg.setVisibility(View.GONE);
            tvLabelVerificationLink.setVisibility(View.GONE);
        }

        /**
         * Locks the email and dims the background to 0.6 alpha; onFinish keeps the email locked
         * while this layout stays visible.
         */
        private void showResendLayout() {

            emailEditText.setEnabled(false);
            backgroundImg.setAlpha(0.6f);

            signUpButton.setVisibility(View.GONE);
            loginButton.setVisibility(View.GONE);

            resendLayout.setVisibility(View.VISIBLE);
            tvLabelCongratusMsg.setVisibility(View.VISIBLE);
            tvLabelVerificationLink.setVisibility(View.VISIBLE);
        }

        /**
         * Formats the logout prompt and shows a toast when the dialog's positive button is
         * pressed; no negative listener is given.
         */
        private void showLogoutDialog() {

            String msg = String.format(getString(R.string.msg_logged_in_logout), "Sam");

            Utility.showAlertMessageDialog(getActivity(), msg,
                new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        Utility.showMessage(getAppContext(),
                            getString(R.string.user_logout_successfully));
                    }
                }, null);
        }

        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {

            boolean actionHandled = false;

            // Done is routed by visibility, with resend first, then login, then sign-up. For
            // example, after a password reply the resend layout is gone and login is visible, so
            // Done logs in. Other actions return false and keep their default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (resendLayout.getVisibility() == View.VISIBLE) {
                    onClick(resendMailButton);
                } else if (loginButton.getVisibility() == View.VISIBLE) {
                    onClick(loginButton);
                } else {
                    onClick(signUpButton);
                }

                actionHandled = true;
            }

            return actionHandled;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            if(charSequence == null){
                return;
            }

            // Runs on every keystroke; only text matching the whole email pattern is acted on.
            boolean validEmail = Patterns.EMAIL_ADDRESS.matcher(charSequence.toString()).matches();

            if (validEmail) {
                AuthenticatedUser user = AuthenticatedUser.currentUser();
                // A new valid address differing from the saved one resets a visible sign-up
                // screen, hiding any resend state shown for the old address.
                if (!charSequence.toString().equals(user.getEmail())) {

                    if (signUpButton.getVisibility() == View.VISIBLE) {
                        showMailLayout();
                    }
                }

                // Saved for every valid match, including the prefill, so the stored email tracks
                // the last valid address typed.
                user.saveEmail(charSequence.toString());
            }
        }

        @Override public void beforeTextChanged(CharSequence charSequence, int start, int count,
            int after) {

        }

        @Override public void afterTextChanged(Editable s) {

        }

        private void actionOnSignUpTextClick() {
            // The label text sets the mode: when the label offers sign-up, the screen is in login
            // mode and switches to sign-up, otherwise back to login.
            if(tvSignUp.getText().toString().equals(getString(R.string.label_sign_up))){
                updateUI(true);
            } else {
                updateUI(false);
            }
        }

        @Override public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);

            // Only a switch to landscape scrolls; portrait keeps the current position.
            if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
                focusOnView();
            }
        }

        private void focusOnView() {
            // Posted to the handler so the scroll runs after the current message finishes, such as
            // the configuration change being handled.
            handler.post(new Runnable() {
                @Override public void run() {

                    if(getView() != null){
                        ScrollView scrollView = (ScrollView) getView().findViewById(R.id
                            .loginScrollView);
                        // Scrolls the view so the login button's bottom edge is at the top of the
                        // scroll view.
                        scrollView.scrollTo(0, loginButton.getBottom());
                    }
                }
            });
        }

        /**
         * True shows sign-up mode: domain, password, forgot-password and login are hidden, the
         * sign-up button is shown and the label offers login. Either mode hides the resend state,
         * unlocks and focuses the email and restores full background alpha.
         */
        private void updateUI(boolean showSignUpView){

            tvSignUp.setText(getString(showSignUpView ? R.string.label_login : R.string.label_sign_up));
            domainEditText.setVisibility(showSignUpView ? View.GONE : View.VISIBLE);
            passwordEditText.setVisibility(showSignUpView ? View.GONE : View.VISIBLE);
            tvForgotPwsd.setVisibility(showSignUpView ? View.GONE : View.VISIBLE);
            loginButton.setVisibility(showSignUpView ? View.GONE : View.VISIBLE);
            signUpButton.setVisibility(showSignUpView ? View.VISIBLE : View.GONE);

            resendLayout.setVisibility(View.GONE);
            tvLabelCongratusMsg.setVisibility(View.GONE);
            tvLabelVerificationLink.setVisibility(View.GONE);

            emailEditText.setEnabled(true);
            emailEditText.requestFocus();
            backgroundImg.setAlpha(1f);
        }

        /**
         * Skipped when the view is not created yet; otherwise the background image view is handed
         * to the host activity.
         */
        private void setScreenBackground() {

            if (getView() == null) {
                return;
            }

            AuthenticationActivity activity = (AuthenticationActivity) getActivity();
            activity.setScreenBackgroundImage(backgroundImg);
        }
    }

    /**
     * Receives the fragment's background image view from setScreenBackground.
     */
    public void setScreenBackgroundImage(ImageView imageView){
    }
}
