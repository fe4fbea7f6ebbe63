/*
 * Runs one step of a sign-in wizard in one of three modes, read from the fragment arguments: email
 * entry, password entry, or a password-reset request. In email mode, process() stores the trimmed
 * email on the shared profile and works out an organization: the configured default, the
 * organization list fetched for that email, or a config sync when exactly one listed organization
 * has a subdomain. In password mode a public IP lookup comes before the login request, and a
 * successful login leads to a default-password check that may open a change-password screen.
 * Requests that take this fragment as listener report back through onFinish on the main looper,
 * which then branches on the event type. Views and their listeners are bound again in every
 * onResume, so members that touch views assume initView has already run.
 */
package com.synomex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.synomex.App;
import com.synomex.AuthenticationActivity;
import com.synomex.ChangePasswordActivity;
import com.synomex.R;
import com.synomex.SignupAppCompActivity;
import com.synomex.dao.AppConfigsDAO;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.model.Signup.SignupWizard;
import com.synomex.service.AppConfigManager;
import com.synomex.service.IntegrationManager;
import com.synomex.synchronizer.GetDefaultPasswordStatusClientEvent;
import com.synomex.synchronizer.GetUserOrganizationEvent;
import com.synomex.synchronizer.LoginClientEvent;
import com.synomex.synchronizer.ResetPasswordClientEvent;
import com.synomex.synchronizer.SyncOSClientEvent;
import com.synomex.synchronizer.WebSocketClientEvent;
import com.synomex.utils.LogUtility;
import com.synomex.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements IWebSocketClientEvent so the fragment itself can be the listener of the login, reset,
 * organization, sync and default-password requests it fires.
 */
public class LoginFragment extends BaseSignupFragment implements IWebSocketClientEvent {

    private EditText etEmail;
    private EditText etPassword;
    private EditText etDomain;
    private TextView tvForgotPwd;
    /**
     * The single inline error line. It is cleared on any text change and on resume, and it is set
     * by the focus-loss checks, by validate and by onFinish.
     */
    public TextView tvErrorText;
    private InputMethodManager imm;
    public TextView tvEmailExample;
    /**
     * Set from the arguments in onCreate and overwritten by updateUiByMode. It decides which
     * fields are shown, which checks validate applies and which branch process takes.
     */
    public LOGIN_MODE loginMode;

    /**
     * One watcher is shared by all three fields. Each edit clears the error line and asks the
     * activity to refresh its transition buttons, so an old message does not stay beside changed
     * input.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            tvErrorText.setText("");
            getCurrentActivity().updateTransitionButtonsState();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * The mode travels in the arguments bundle under "loginmode", the same key loadBundle reads.
     * loadBundle does not check for missing arguments, so the fragment must be created through
     * this factory.
     */
    public static LoginFragment newInstance(LoginFragment.LOGIN_MODE login_mode) {
        LoginFragment fragment = new LoginFragment();
        Bundle b = new Bundle();
        b.putSerializable("loginmode", login_mode);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned here because the click logging and onFinish debug messages use it.
        TAG = LoginFragment.class.getSimpleName();
        loadBundle();
        // Fetched once and reused by the forgot-password click and by updateUiByMode to show the
        // keyboard for the password field.
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.login_fragment_layout, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // initView runs on every resume, so fields and listeners are bound again each time.
        // updateUiByMode then applies the current mode. The error line is cleared last, after
        // updateUiByMode may have moved focus and fired a focus-loss check.
        initView(getView());
        updateValues();
        updateUiByMode(loginMode);
        tvErrorText.setText("");
    }

    private void clearEmail() {
        if (loginMode == LOGIN_MODE.EMAIL) {
            etEmail.setText("");
        }
    }

    private void updateValues() {
        // In reset mode the email field is prefilled from the profile, where the email step stored
        // it earlier.
        if (loginMode == LOGIN_MODE.RESET_PASSWORD){
            etEmail.setText(getProfile().getEmail());
        }
    }

    private void loadBundle() {
        Bundle b = getArguments();
        loginMode = (LoginFragment.LOGIN_MODE) b.getSerializable("loginmode");
    }

    @Override
    public void initView(View root) {
        etEmail = (EditText) root.findViewById(R.id.etEmail);
        etPassword = (EditText) root.findViewById(R.id.etPassword);
        etDomain = (EditText)root.findViewById(R.id.etDomain);
        tvForgotPwd = root.findViewById(R.id.tvForgotPwd);
        tvErrorText = root.findViewById(R.id.tvErrorText);
        tvEmailExample = root.findViewById(R.id.tvEmailExample);
        // A Done key on both keyboards. The email editor-action listener below reacts to Done by
        // hiding the header view.
        etEmail.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etPassword.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etEmail.addTextChangedListener(textWatcher);
        etPassword.addTextChangedListener(textWatcher);
        etDomain.addTextChangedListener(textWatcher);

        // Only the link colour changes under this flag. Otherwise the layout's colour is kept.
        if (Utility.isGWCC()) {
            tvForgotPwd.setTextColor(getResources().getColor(R.color.color_primary));
        }

        setHintTextFromConfig();

        etEmail.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    getCurrentActivity().hideHeaderView();
                }
                // Returning false leaves the Done action to the platform's default handling after
                // the header is hidden.
                return false;
            }
        });
        etEmail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                    getCurrentActivity().hideHeaderImage();
                // Returning false lets the EditText still take the touch and gain focus. Hiding
                // the header image is a side effect only.
                return false;
            }
        });
        etEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Checks run only when the field loses focus. The trimmed text is checked for
                // emptiness first and then for email format, so only one message shows at a time.
                if (!b) {
                    if (Utility.isEmpty(etEmail.getText().toString().trim()))
                        tvErrorText.setText(getResources().getString(R.string.error_msg_email_is_required));
                    else if (!Utility.isValidEmail(etEmail.getText().toString().trim())) {
                        tvErrorText.setText(getResources().getString(R.string.error_msg_please_enter_correct_email));
                    }
                }
            }
        });
        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    // The password is not trimmed, so a value made only of spaces counts as
                    // entered here and in validate.
                    if (Utility.isEmpty(etPassword.getText().toString()))
                        tvErrorText.setText(getResources().getString(R.string.err_please_enter_password));
                }
            }
        });
        etDomain.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    if (Utility.isEmpty(etDomain.getText().toString()))
                        tvErrorText.setText(getResources().getString(R.string.error_msg_team_domain_is_required));
                }
            }
        });

        tvForgotPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard state is toggled before leaving. A fresh RESET_PASSWORD instance is
                // then added to the wizard and the activity moves to it.
                LogUtility.saveEventClickInfo(TAG + ", onClick(), forgot password");
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT | InputMethodManager.SHOW_FORCED,0);
                getCurrentActivity().getSignupWizard().addFragment(LoginFragment.newInstance(LOGIN_MODE.RESET_PASSWORD));
                getCurrentActivity().makeNextTransistion();
            }
        });

        // Refreshed once the views are bound, so the buttons reflect the fields' current contents.
        getCurrentActivity().updateTransitionButtonsState();
    }

    /**
     * Each hint uses the app config value when it is non-empty and otherwise falls back to a
     * bundled string. The example is set as a hint, so it shows only while that text view has no
     * text.
     */
    private void setHintTextFromConfig() {

        etEmail.setHint((Utility.isEmpty(AppConfigManager.getAppConfig().getEmailWaterMark()))
                ? Utility.getResString(R.string.hint_enter_your_work_email)
                : AppConfigManager.getAppConfig().getEmailWaterMark());

        etPassword.setHint((Utility.isEmpty(AppConfigManager.getAppConfig().getPasswordWaterMark()))
                ? Utility.getResString(R.string.hint_enter_your_password)
                : AppConfigManager.getAppConfig().getPasswordWaterMark());

        tvEmailExample.setHint((Utility.isEmpty(AppConfigManager.getAppConfig().getEmailExample()))
                ? Utility.getResString(R.string.hint_demo_example)
                : AppConfigManager.getAppConfig().getEmailExample());
    }

    /**
     * In email and reset modes the trimmed email must be non-empty and pass Utility.isValidEmail.
     * In password mode only a non-empty password is required. Each failure writes its own message
     * and returns false. An exception raised during the checks is printed, and the method then
     * falls through to true.
     */
    @Override
    public boolean validate() {
        try {
            if (loginMode == LOGIN_MODE.EMAIL || loginMode == LOGIN_MODE.RESET_PASSWORD) {
                String email = etEmail.getText().toString().trim();
                if (Utility.isEmpty(email)) {
                    tvErrorText.setText(getResources().getString(R.string.error_msg_email_is_required));
                    return false;
                } else if (!Utility.isValidEmail(email)) {
                    tvErrorText.setText(getResources().getString(R.string.error_msg_please_enter_correct_email));
                    return false;
                }
            } else {
                if (TextUtils.isEmpty(etPassword.getText().toString())) {
                    tvErrorText.setText(getResources().getString(R.string.err_please_enter_password));
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * A quiet check that writes no error text. It looks only at whether the trimmed email is
     * empty, with no format check. In password mode it always returns true.
     */
    public boolean isValidate() {
        if (loginMode == LOGIN_MODE.EMAIL || loginMode == LOGIN_MODE.RESET_PASSWORD) {
            String email = etEmail.getText().toString().trim();
            if (Utility.isEmpty(email))
                return false;
        }
        return true;
    }

    @Override
    public void process() {
        if (!validate())
            return;

        // The email is stored on the profile first, because later steps read it from there. If the
        // app-config API has not yet succeeded, configs are synced for this email and onFinish
        // continues the flow. Otherwise the configured default organization is used at once.
        if (loginMode == LOGIN_MODE.EMAIL) {
            getProfile().setEmail(etEmail.getText().toString().trim());
            if (!AppConfigManager.isAppConfigsApiSuccess()) {
                callSyncOsAPI();
            }
            else {
                handleDefaultOrgOrByPassLoginLogin(AppConfigManager.getAppConfig().getDefaultOrg());
            }

        } else if (loginMode == LOGIN_MODE.RESET_PASSWORD) {
            actionResetPassword();
        } else {
            if (!validate())
                return;

            // Password mode: with no network only a message is shown. Otherwise the indicator
            // starts, the fields are disabled, and the login waits for a public IP lookup.
            if (!Utility.isNetworkAvailable(App.getInstance().getApplicationContext())) {
                Utility.showMessage(App.getInstance().getApplicationContext(),
                        R.string.network_connection_not_available);
            } else {
                getCurrentActivity().showActivityIndicator();
                enableUI(false);
                Utility.getPublicIp(new IWebSocketClientEvent() {
                    @Override
                    public void onFinish(com.synomex.model.Error error, Object result, WebSocketClientEvent event) {
                        // getActivity() is checked because the lookup can finish after the
                        // fragment has been detached. On error the indicator is hidden and input
                        // is enabled again. On a result, actionLogin is posted to the UI thread.
                        if (error != null) {
                            if (getActivity() != null) {
                                getCurrentActivity().hideActivityIndicator();
                                getCurrentActivity().enableNextButton(true);
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        enableUI(true);
                                    }
                                });
                            }
                        } else if (result != null) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        actionLogin();
                                    }
                                });
                            }
                        }
                    }
                });
            }

        }
    }

    /**
     * Maps each mode to its own title string. The switch covers all three enum values.
     */
    @Override
    public String getTitle() {
        String title = null;
        switch (loginMode) {
            case EMAIL:
                title = getString(R.string.label_login);
                break;
            case PASSWORD:
                title = getString(R.string.title_password);
                break;
            case RESET_PASSWORD:
                title = getString(R.string.label_reset_password);
                break;
        }
        return title;
    }

    /**
     * Without a network, a message is shown and the fields and Next, which the caller disabled,
     * are enabled again. Otherwise the email is stored once more and the organization request is
     * fired with this fragment as listener. Its reply reaches handleGetUserOrganizationResponse
     * through onFinish. An exception while building or firing the request is only printed.
     */
    private void initUserOrganizationRequest() {
        if (!Utility.isNetworkAvailable(getActivity())) {
            Utility.showMessage(getActivity(), getString(R.string.err_no_connection_available_with_server));
            enableUI(true);
            getCurrentActivity().enableNextButton(true);
        } else {
            getCurrentActivity().showActivityIndicator();

            getProfile().setEmail(etEmail.getText().toString().trim());
            try {
                GetUserOrganizationEvent client = new GetUserOrganizationEvent(getAppContext(), getProfile().getEmail());
                client.setListener(this);
                client.setLooper(Looper.getMainLooper());
                client.fire();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Syncs app configs for the email alone, with input and Next disabled while it runs. On
     * success onFinish stores the returned config and resumes with the config's default
     * organization.
     */
    private void callSyncOsAPI() {
        if (!Utility.isNetworkAvailable(getActivity())) {
            Utility.showMessage(getActivity(), getString(R.string.err_no_connection_available_with_server));
            enableUI(true);
            getCurrentActivity().enableNextButton(true);
        }
        else {
            enableUI(false);
            getCurrentActivity().enableNextButton(false);
            getCurrentActivity().showActivityIndicator();
            try {
                SyncOSClientEvent client = new SyncOSClientEvent(
                        getActivity(), etEmail.getText().toString().trim());
                client.setListener(this);
                client.setLooper(Looper.getMainLooper());
                client.fire();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses its own listener instead of onFinish, so no visibility check runs before it touches the
     * UI. On success the returned config is stored and marked as single-organization. The flow
     * then continues with orgName, which is non-empty here, so organization resolution either
     * starts a bypass login or moves the wizard on. On error the error is shown.
     */
    private void callSyncOsAPIForOrganization(final String orgName) {
        enableUI(false);
        getCurrentActivity().enableNextButton(false);
        getCurrentActivity().showActivityIndicator();
        try {
            SyncOSClientEvent client = new SyncOSClientEvent(
                    getActivity(), etEmail.getText().toString().trim(), orgName);
            client.setListener(new IWebSocketClientEvent() {
                @Override
                public void onFinish(com.synomex.model.Error error, Object result, WebSocketClientEvent event) {
                    enableUI(true);
                    getCurrentActivity().enableNextButton(true);
                    if (error == null) {
                        AppConfigsDAO.addOrUpdateAppConfigItem((JSONObject)result);
                        AppConfigManager.getAppConfig().setOneOrgOnly(true);
                        handleDefaultOrgOrByPassLoginLogin(orgName);
                        getCurrentActivity().hideActivityIndicator();
                    } else {
                        getCurrentActivity().hideActivityIndicator();
                        Utility.showErrorMessage(App.getInstance().getApplicationContext(), error);
                    }
                }
            });
            client.setLooper(Looper.getMainLooper());
            client.fire();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void actionDefaultPasswordStatus() {
        try {
            getCurrentActivity().showActivityIndicator();

            enableUI(false);
            getCurrentActivity().enableNextButton(false);
            // Sends the password as typed. onFinish reads a "defaultPassword" boolean from the
            // reply.
            GetDefaultPasswordStatusClientEvent getDefaultPasswordStatusClientEvent = new GetDefaultPasswordStatusClientEvent(getAppContext(), etPassword.getText().toString());
            getDefaultPasswordStatusClientEvent.setListener(this);
            getDefaultPasswordStatusClientEvent.setLooper(Looper.getMainLooper());
            getDefaultPasswordStatusClientEvent.fire();
        } catch (Exception e) {
            LogUtility.printErrorMessage(AuthenticationActivity.class.getSimpleName(), e);
            Utility.showMessage(getAppContext(), e.getMessage());
        }
    }

    private void actionResetPassword() {
        try {
            getCurrentActivity().showActivityIndicator();
            // The reset request carries the trimmed email and the domain already stored on the
            // profile.
            ResetPasswordClientEvent resetPasswordEvent = new ResetPasswordClientEvent(getAppContext(), etEmail.getText().toString().trim(), getProfile().getDomain());
            resetPasswordEvent.setListener(this);
            resetPasswordEvent.setLooper(Looper.getMainLooper());
            resetPasswordEvent.fire();
        } catch (Exception e) {
            LogUtility.printErrorMessage(AuthenticationActivity.class.getSimpleName(), e);
            Utility.showMessage(getAppContext(), e.getMessage());
        }
    }

    private void actionLogin() {
        try {
            getCurrentActivity().showActivityIndicator();
            getCurrentActivity().enableNextButton(false);
            LoginClientEvent loginClientEvent;
            // The email comes from the profile, set during the email step, and the password from
            // the field. The domain and access token come from the profile and the app config. The
            // fields are disabled only after the request has been fired.
            loginClientEvent = new LoginClientEvent(App.getInstance().getApplicationContext(), getProfile().getEmail(), etPassword.getText().toString());
            loginClientEvent.setDomain(getProfile().getDomain());
            loginClientEvent.setAccessToken(AppConfigManager.getAppConfig().getAuthKey());
            loginClientEvent.setListener(this);
            loginClientEvent.setLooper(Looper.getMainLooper());
            loginClientEvent.fire();
            enableUI(false);
        } catch (Exception e) {
            LogUtility.printErrorMessage(LoginFragment.class.getSimpleName(), e);
            Utility.showMessage(getActivity(), e.getMessage());
        }
    }

    @Override
    public void onFinish(com.synomex.model.Error error, Object result, WebSocketClientEvent clientEvent) {
        // A reply that arrives while the fragment is not visible is logged and dropped. The
        // activity indicator and the disabled inputs are left as they were.
        if (!isVisible()) {
            LogUtility.printDebugMessage(TAG + " : onFinish UI is not live");
            return;
        }
        // The indicator, fields and Next are reset on every visible reply, before the code
        // branches on success or error.
        getCurrentActivity().hideActivityIndicator();
        enableUI(true);
        getCurrentActivity().enableNextButton(true);
        if (error != null) {// in case of error
            if (clientEvent instanceof LoginClientEvent) {

                // Login errors are written to the error line. A code of 500 gives invalid_login
                // and -1 gives unable_to_login. Any other code, for example 401, also falls back
                // to invalid_login. If the password field was never bound, a toast is shown
                // instead.
                if (etPassword != null) {
                    int errMsg = R.string.invalid_login;
                    if (error.getCode() != 500) {
                        if (error.getCode() == -1)
                            errMsg = R.string.unable_to_login;
                    }
                    tvErrorText.setText(getString(errMsg));
                } else {
                    // show toast message
                    Utility.showErrorMessage(App.getInstance().getApplicationContext(), error);
                }
            } else if (clientEvent instanceof ResetPasswordClientEvent) {
                // Only code 501 gets a message on a reset error. The string is chosen by
                // Utility.isOPMConnect(). Other reset errors and every sync error end after the
                // common reset above.
                if (error.getCode() == 501) {
                    tvErrorText.setText(getString((Utility.isOPMConnect())
                        ? R.string.error_msg_user_is_not_associated_with_team
                        : R.string.error_msg_user_is_not_associated_with_any_team));
                }
            } else if (clientEvent instanceof SyncOSClientEvent) {

            }
        } else {// in case of success
            if (clientEvent instanceof LoginClientEvent) {
                // When bypass login is configured, the activity finishes the login at once.
                // Otherwise the default-password check runs first.
                if (AppConfigManager.getAppConfig().isByPassLogin()){
                    getCurrentActivity().handleLoginResponse(getActivity());
                }
                else {
                    actionDefaultPasswordStatus();
                }
            } else if (clientEvent instanceof GetUserOrganizationEvent) {
                handleGetUserOrganizationResponse(result);
            } else if (clientEvent instanceof ResetPasswordClientEvent) {
                if (getCurrentActivity() == null)
                    return;
                // Posted to the UI thread, and skipped if the activity is already gone.
                getCurrentActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        handleResetPasswordResponse();
                    }
                });
            } else if (clientEvent instanceof GetDefaultPasswordStatusClientEvent) {
                try {
                    // The reply is parsed from its string form. A missing "defaultPassword" key
                    // throws, and the exception is only printed, so nothing further happens. When
                    // it is true the change-password screen opens with firstLogin set, and
                    // onActivityResult completes the login.
                    JSONObject jObject = new JSONObject(result.toString());
                    boolean defaultPassword = jObject.getBoolean("defaultPassword");
                    if (defaultPassword) {
                        Intent intent = new Intent(getAppContext(), ChangePasswordActivity.class);
                        intent.putExtra("firstLogin", true);
                        startActivityForResult(intent, ChangePasswordActivity.CHANGE_PASSWORD_INTENT_REQUEST_CODE);
                    } else {
                        getCurrentActivity().handleLoginResponse(getActivity());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (clientEvent instanceof SyncOSClientEvent) {
                try {
                    // The synced config is stored first, so getDefaultOrg reads the newly saved
                    // value.
                    AppConfigsDAO.addOrUpdateAppConfigItem((JSONObject)result);
                    handleDefaultOrgOrByPassLoginLogin(AppConfigManager.getAppConfig().getDefaultOrg());
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private boolean isHandledByPassLogin() {
        // Uses the configured default organization as the organization name.
        return isHandledByPassLogin(AppConfigManager.getAppConfig().getDefaultOrg());
    }

    /**
     * Returns true only when bypass login is on, the name is non-empty and a network is available.
     * Example: bypass on, name "x", no network gives a message and false, so the caller goes on to
     * the non-empty-name branch and advances the wizard.
     */
    private boolean isHandledByPassLogin(String OrgName) {
        if (AppConfigManager.getAppConfig().isByPassLogin() && !TextUtils.isEmpty(OrgName)) {
            if (!Utility.isNetworkAvailable(App.getInstance().getApplicationContext())) {
                Utility.showMessage(App.getInstance().getApplicationContext(),
                        R.string.network_connection_not_available);
            } else {
                getCurrentActivity().showActivityIndicator();
                Utility.getPublicIp(new IWebSocketClientEvent() {
                    @Override
                    public void onFinish(com.synomex.model.Error error, Object result, WebSocketClientEvent event) {
                        if (error != null) {
                            if (getActivity() != null) {
                                getCurrentActivity().hideActivityIndicator();
                                getCurrentActivity().enableNextButton(true);
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        enableUI(true);
                                    }
                                });
                            }
                        } else if (result != null) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        actionLogin();
                                    }
                                });
                            }
                        }
                    }
                });
                // Returns before the lookup has finished. The login itself starts later from the
                // callback.
                return true;
            }
        }
        return false;
    }

    /**
     * There are three outcomes: a bypass login, a fetch of the user's organizations when the name
     * is empty, or storing email and domain and moving to the next wizard step. In the bypass case
     * the domain is set right after the lookup starts. This runs before the posted actionLogin,
     * which reads that domain.
     */
    private void handleDefaultOrgOrByPassLoginLogin(String OrgName) {
        if (isHandledByPassLogin(OrgName)) {
            getProfile().setDomain(OrgName);
        }
        else {
            if (TextUtils.isEmpty(OrgName)) {
                enableUI(false);
                getCurrentActivity().enableNextButton(false);
                initUserOrganizationRequest();
            }
            else {
                getProfile().setEmail(etEmail.getText().toString().trim());
                getProfile().setDomain(OrgName);
                // The wizard step index is raised only when Utility.isOPMConnect() is false. The
                // transition happens in both cases.
                if (!Utility.isOPMConnect()) {
                    getCurrentActivity().getSignupWizard().stepUp();
                }
                getCurrentActivity().makeNextTransistion();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted. Only RESULT_OK completes the login, and other results
        // leave the user on this screen.
        if (resultCode == Activity.RESULT_OK) {
            getCurrentActivity().handleLoginResponse(getActivity());
        }
    }

    private void showLoginWizard() {
        Intent intent = new Intent(getActivity(), SignupAppCompActivity.class);
        intent.putExtra("mode", SignupWizard.LOGIN);
        startActivity(intent);
    }

    /**
     * After a successful reset, a message is shown, the current activity is finished and a new
     * wizard is started in login mode.
     */
    private void handleResetPasswordResponse() {
        Utility.showMessage(getAppContext(), R.string.success_msg_for_reset_password);
        getCurrentActivity().finish();
        showLoginWizard();

    }

    /**
     * Each view is null-checked because callbacks can call this before initView has bound the
     * fields.
     */
    private void enableUI(boolean enable) {
        if (etEmail != null)
            etEmail.setEnabled(enable);
        if (etPassword != null)
            etPassword.setEnabled(enable);
        if (etDomain != null)
            etDomain.setEnabled(enable);
        if (tvForgotPwd != null)
            tvForgotPwd.setEnabled(enable);
    }

    private void handleGetUserOrganizationResponse(Object result) {
        if (result != null) {
            JSONArray jsonArray;
            try {
                jsonArray = ((JSONObject) result).getJSONArray("organizations");
                // An empty list shows the no-team message inline when the email field is bound,
                // and as a toast otherwise. A missing "organizations" key throws, and the
                // exception is only printed.
                if (jsonArray == null || jsonArray.length() == 0) { // in case of User is not associated with any team
                    int errorText = !Utility.isOPMConnect()
                            ? R.string.error_msg_user_is_not_associated_with_any_team
                            : R.string.error_msg_user_is_not_associated_with_team;
                    if (etEmail != null)
                        tvErrorText.setText(getResources().getString(errorText));
                    else
                        Utility.showMessage(getAppContext(), errorText);
                } else {
                    if (Utility.isOPMConnect()) {
                        getProfile().setEmail(etEmail.getText().toString().trim());

                        // Uses the integration default subdomain when it is set, and the fixed
                        // literal otherwise, then advances without building a list.
                        getProfile().setDomain(
								(!TextUtils.isEmpty(IntegrationManager.DEFAULT_TEMPLATE_SUB_DOMAIN))
										? IntegrationManager.DEFAULT_TEMPLATE_SUB_DOMAIN
										: "oneordererv1org");

                        getCurrentActivity().makeNextTransistion();
                    } else {

                        ArrayList<JSONObject> organizationList = new ArrayList<JSONObject>();
                        // Null entries are skipped. For each remaining organization, any thumbnail
                        // file named by "logoThumbnail" is deleted before the entry is kept.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (!jsonArray.isNull(i)) {
                                String filename = (String) Utility.getJsonObjectValue(jsonArray.getJSONObject(i), "logoThumbnail");
                                if (!TextUtils.isEmpty(filename))
                                    Utility.deleteProfileThumbFile(filename);
                                organizationList.add(jsonArray.getJSONObject(i));
                            }
                        }
                        // a single organization with a subdomain is synced directly
                        if (organizationList.size() == 1) {
                            String domainName = (String) Utility.getJsonObjectValue(organizationList.get(0), "subdomain");
                            if (!TextUtils.isEmpty(domainName)) {
                                callSyncOsAPIForOrganization(domainName);
                                return;
                            }
                        }
                        getProfile().setOrganizationJSONArr(organizationList);
                        getCurrentActivity().makeNextTransistion();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the container with the domain list, sets this fragment as its target with request
     * code 0 and adds the change to the back stack.
     */
    private void showDomainListFragment() {
        FragmentManager fm = getCurrentActivity().getSupportFragmentManager();
        DomainListFragment fragment = DomainListFragment.newInstance();
        fragment.setTargetFragment(this, 0);
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.container, fragment, DomainListFragment.TAG);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Records the mode and always shows Next and hides the domain field. Email and reset modes
     * show the email field and its example. Password mode shows the password field, focuses it,
     * asks for the soft keyboard and shows the forgot-password link.
     */
    public void updateUiByMode(LOGIN_MODE login_mode) {
        loginMode = login_mode;
        getCurrentActivity().showOrHideNextButton(true);
        etDomain.setVisibility(View.GONE);
        if (login_mode == LOGIN_MODE.EMAIL || login_mode == LOGIN_MODE.RESET_PASSWORD) {
            etEmail.setVisibility(View.VISIBLE);
            tvEmailExample.setVisibility(View.VISIBLE);
            etPassword.setVisibility(View.GONE);
            tvForgotPwd.setVisibility(View.GONE);
        } else {
            etEmail.setVisibility(View.GONE);
            etPassword.setVisibility(View.VISIBLE);
            etPassword.requestFocus();
            imm.showSoftInput(etPassword, InputMethodManager.SHOW_IMPLICIT);
            tvForgotPwd.setVisibility(View.VISIBLE);
            tvEmailExample.setVisibility(View.GONE);
        }
    }

    public LOGIN_MODE getLoginMode() {
        return loginMode;
    }

    /**
     * Names the three steps this fragment can show. The value passes through the argument bundle
     * as a Serializable.
     */
    public static enum LOGIN_MODE {EMAIL, PASSWORD, RESET_PASSWORD}
}
