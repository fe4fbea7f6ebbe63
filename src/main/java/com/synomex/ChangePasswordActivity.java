/*
 * Lets the user set a new password. Two fields feed a live strength meter and inline errors. The
 * update button validates the pair, checks the network, then sends either a reset-default-password
 * or a change-password request, and the reply comes back to onFinish. The firstLogin extra
 * switches the screen into a forced mode: cancel and the up arrow are hidden, back is swallowed,
 * and SynomexPref's default-password flag is set to true on open and to false on a successful
 * reply. The state field is written by setPasswordStrength on every keystroke and read by
 * validate.
 */
package com.synomex;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.model.AuthenticatedUser;
import com.synomex.pref.SynomexPref;
import com.synomex.synchronizer.ChangePasswordClientEvent;
import com.synomex.synchronizer.ResetDefaultPasswordClientEvent;
import com.synomex.synchronizer.WebSocketClientEvent;
import com.synomex.utils.LogUtility;
import com.synomex.utils.ThemeUtils;
import com.synomex.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseCompatActivity implements View.OnClickListener, IWebSocketClientEvent {
    public static  String TAG = ChangePasswordActivity.class.getSimpleName();

    public static final int CHANGE_PASSWORD_INTENT_REQUEST_CODE = 102;

    /**
     * Strength levels kept in state; in this class only STATE_STRENGTH_SHORT is compared against,
     * by validate.
     */
    private static final int STATE_STRENGTH_SHORT = 1;
    private static final int STATE_STRENGTH_GOOD = 2;
    private static final int STATE_STRENGTH_STRONG = 3;

    private EditText passwordEditText;
    private EditText confirmPasswordEditText;
    private Toolbar toolbar;
    private Button updatePasswordButton;
    private Button cancelButton;

    private TextInputLayout passwordTextLayout;
    private TextInputLayout confirmPasswordTextLayout;
    private SeekBar strength;
    private TextView passwordStrength;
    private SynomexPref synomexPref;
    private boolean isFirstLogin;
    /**
     * Starts at short and keeps its last value when the field is emptied, because
     * setPasswordStrength does not touch it for length 0.
     */
    int state = STATE_STRENGTH_SHORT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password_layout);
        // Must run before setupToolbar and changeButtonVisibility, which both read isFirstLogin.
        loadBundleData();
        initView();
        setupToolbar();
        // Runs after initView, because it uses cancelButton and synomexPref, which initView
        // assigns.
        changeButtonVisibility();
    }

    private void loadBundleData() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            // A missing key reads as false, so the ordinary change-password mode is the default.
            isFirstLogin = bundle.getBoolean("firstLogin");
        }
    }

    private void changeButtonVisibility() {
        if (isFirstLogin) {
            cancelButton.setVisibility(View.GONE);    // hide cancel button
            updatePasswordButton.setText(getResources().getString(R.string.title_change_password));    // change text 'update' to 'Change Password'
            updatePasswordButton.setAllCaps(false);
            synomexPref.setDefaultPasswordChanged(true);
        }
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // No up arrow on first login, in line with the hidden cancel button and the blocked back
        // press.
        actionBar.setDisplayHomeAsUpEnabled(!isFirstLogin);
        setColorizeToolbar(toolbar);
        actionBar.setTitle(getResources().getString(R.string.title_change_password));
    }

    private void initView() {
        passwordEditText = findViewById(R.id.etPassword);
        confirmPasswordEditText = findViewById(R.id.etConfirmPassword);
        updatePasswordButton = findViewById(R.id.button_update_password);
        passwordTextLayout = findViewById(R.id.passwordLayout);
        confirmPasswordTextLayout = findViewById(R.id.confirmPasswordLayout);
        cancelButton = findViewById(R.id.button_cancel);
        strength = findViewById(R.id.seekbar_strength);
        passwordStrength = findViewById(R.id.tv_password_strength);
        updatePasswordButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        synomexPref = new SynomexPref(this);

        // Typing in the first field disables the confirm field's error, clears the password error
        // and recomputes the meter.
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                confirmPasswordTextLayout.setErrorEnabled(false);
                passwordTextLayout.setError("");
                setPasswordStrength(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Typing in the confirm field clears only its own error.
        confirmPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                confirmPasswordTextLayout.setErrorEnabled(false);
                confirmPasswordTextLayout.setError("");
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Consuming every touch keeps the seek bar display-only, so the user cannot drag the
        // meter.
        strength.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        // set space validation
        passwordEditText.setFilters(new InputFilter[]{noSpaceAllowFilter});
        confirmPasswordEditText.setFilters(new InputFilter[]{noSpaceAllowFilter});

        TextView txtMandatory =  (TextView)findViewById(R.id.txtMandatory);
        txtMandatory.setTextColor(ContextCompat.getColor(this, ThemeUtils.getTextColorByTheme(AuthenticatedUser.currentUser())));

        cancelButton.setTextColor(ThemeUtils.getSecondaryColor(authUser));
        updatePasswordButton.setTextColor(ThemeUtils.getSecondaryColor(authUser));

    }

    /**
     * Maps the text to a bar position, tint and label. Empty gives 0 with an empty label and a
     * zero colour. Under 8 characters gives 20, red and the short label. A value
     * Utility.isStrongPassword accepts gives 100, green and the strong label. Anything else gives
     * 60, blue and the good label. For example, a 7-character value is short whatever it contains,
     * while an 8-character value that isStrongPassword rejects is good.
     */
    private void setPasswordStrength(CharSequence passwordSequence) {
        String text = "";
        int progress = 0;
        int progressTintColor = 0;
        if (passwordSequence.length() == 0) {
            setSeekProgress(text, progress, progressTintColor);
        } else if (passwordSequence.length() < 8) {
            progress = 20;
            state = STATE_STRENGTH_SHORT;
            progressTintColor = Color.rgb(170, 0, 51);
            text = getResources().getString(R.string.label_too_short);
            setSeekProgress(text, progress, progressTintColor);
        } else if (Utility.isStrongPassword(passwordSequence.toString())) {
            progress = 100;
            state = STATE_STRENGTH_STRONG;
            progressTintColor = Color.rgb(118, 194, 97);
            text = getResources().getString(R.string.label_strong);
            setSeekProgress(text, progress, progressTintColor);
        } else {
            progress = 60;
            state = STATE_STRENGTH_GOOD;
            progressTintColor = Color.rgb(45, 152, 243);
            text = getResources().getString(R.string.label_good);
            setSeekProgress(text, progress, progressTintColor);
        }
    }

    private void setSeekProgress(String text, int progress, int progressTintColor) {
        // SRC_IN recolours the whole progress drawable with the tint, so the zero tint used for
        // empty input is a fully transparent colour.
        strength.getProgressDrawable().setColorFilter(progressTintColor, PorterDuff.Mode.SRC_IN);
        strength.setProgress(progress);
        passwordStrength.setText(text);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_update_password:
                LogUtility.saveEventClickInfo(TAG+", onClick(), Button update password");
                changePasswordAction();
                break;

            case R.id.button_cancel:
                LogUtility.saveEventClickInfo(TAG + " , onClick(), Cancel");
                finish();
                break;
        }
    }

    /**
     * Stops at the first failing check, so only one error shows at a time. The checks run in this
     * order: empty password, under 8 characters or short state, empty confirmation, mismatch. The
     * errors stay until the text watchers clear them on the next edit.
     */
    public boolean validate() {
        Resources resources = getResources();
        String password = passwordEditText.getText().toString();
        String confirmPassword = confirmPasswordEditText.getText().toString();

        if (Utility.isEmpty(password)) {
            passwordTextLayout.setError(resources.getString(R.string.error_please_enter_correct_password));
            return false;
        }

        if (password.length() < 8 || state == STATE_STRENGTH_SHORT) {
            passwordTextLayout.setError(resources.getString(R.string.error_password_length_minimum_character));
            return false;
        }

        if (Utility.isEmpty(confirmPassword)) {
            confirmPasswordTextLayout.setError(resources.getString(R.string.error_please_enter_correct_confirm_password));
            return false;
        }

        if (!password.equals(confirmPassword)) {
            confirmPasswordTextLayout.setError(resources.getString(R.string.error_confirm_password_is_incorrect));
            return false;
        }

        return true;
    }

    /**
     * Validation runs before the network check, so field errors appear even offline. Both requests
     * carry only the text of the first field, and isFirstLogin picks which one is built. Any
     * exception while building or firing them is logged and its message shown.
     */
    public void changePasswordAction() {
        try {
            if (!validate())
                return;
            if (!Utility.isNetworkAvailable(this)) {
                Utility.showMessage(this, R.string.network_connection_not_available);
                return;
            }

            if (isFirstLogin) {
                ResetDefaultPasswordClientEvent passwordClientEvent = new ResetDefaultPasswordClientEvent(this,
                        passwordEditText.getText().toString());
                passwordClientEvent.setIsFirstLogin(true);
                passwordClientEvent.setListener(this);
                // The main looper is handed to the event; onFinish updates views, which Android
                // allows only on the main thread.
                passwordClientEvent.setLooper(Looper.getMainLooper());
                passwordClientEvent.fire();

            } else {
                ChangePasswordClientEvent clientEvent = new ChangePasswordClientEvent(this, passwordEditText.getText().toString());
                clientEvent.setListener(this);
                clientEvent.setLooper(Looper.getMainLooper());
                clientEvent.fire();
            }
        } catch (Exception exception) {
            LogUtility.printErrorMessage(ChangePasswordActivity.class.getSimpleName(), exception);
            Utility.showMessage(this, exception.getMessage());
        }
    }

    /**
     * Reply handler for both request types; the response is cast to JSONObject before the try
     * block.
     */
    @Override
    public void onFinish(com.synomex.model.Error error, Object response, WebSocketClientEvent clientEvent) {
        // A null response keeps the screen open with a failure message.
        if (response != null) {
            JSONObject jsObject = (JSONObject) response;
            try {
                int statusCode = jsObject.getInt("statusCode");

                // 0 means success. Any other code keeps the screen open with a failure message. A
                // missing statusCode throws JSONException, which also shows the failure message.
                if (statusCode == 0) {
                    Utility.showMessage(this, getResources().getString(R.string.success_password_changed_successfully));
                    // RESULT_OK tells a caller that started this screen for a result that the
                    // password changed.
                    this.setResult(RESULT_OK);
                    // Sets to false the flag that changeButtonVisibility set to true on a
                    // first-login open.
                    synomexPref.setDefaultPasswordChanged(false);
                    finish();
                } else {
                    Utility.showMessage(this, R.string.error_msg_failed_to_changed_password);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Utility.showMessage(this, R.string.error_msg_failed_to_changed_password);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Utility.showMessage(this, R.string.error_msg_failed_to_changed_password);
        }
    }

    @Override
    public void onBackPressed() {
        // With cancel and the up arrow also hidden on first login, the screen's own controls close
        // it only through a successful reply in onFinish.
        if(isFirstLogin == true){
            // don't call super to disable back button
            return;
        }

        super.onBackPressed();

    }

    /**
     * Rejects an insertion outright when any of its characters is whitespace. Returning an empty
     * string drops the whole typed or pasted chunk, so pasting "ab cd" inserts nothing, while
     * returning null keeps the input unchanged. As a field initialiser it is already set at
     * construction, before initView installs it.
     */
    private InputFilter noSpaceAllowFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                if (Character.isWhitespace(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        }
    };
}
