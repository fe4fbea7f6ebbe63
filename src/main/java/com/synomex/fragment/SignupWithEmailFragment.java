/*
 * Collects the email for one signup step and keeps it in the shared signup profile from
 * getProfile. Each keystroke clears the error and writes the trimmed text to the profile only if
 * it passes Utility's checks, else an empty string; it then asks the activity to refresh its
 * transition buttons. Leaving the field shows an error. process validates again, stores the
 * lower-cased email and moves the activity to the next step.
 */
package com.synomex.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.synomex.R;
import com.synomex.restrequest.SignUp.SignupParams;
import com.synomex.utils.Utility;

public class SignupWithEmailFragment extends BaseSignupFragment{

    private EditText etEmail;
    private TextView tvEmailError;

    public static SignupWithEmailFragment newInstance(){
        return new SignupWithEmailFragment();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        TAG = "Signup";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with no parent, so the root's layout parameters are not resolved against a
        // container.
        return inflater.inflate(R.layout.signup_with_email_fragment_layout,null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Views are bound on each resume rather than at creation, and before updateValues, which
        // needs etEmail; the restored text then fires the watcher, which re-validates it into the
        // profile.
        initView(getView());
        updateValues();
    }

    @Override
    public void initView(View rootView) {
        etEmail = (EditText) rootView.findViewById(R.id.etEmail);
        tvEmailError = (TextView) rootView.findViewById(R.id.tvEmailError);
        etEmail.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etEmail.addTextChangedListener(emailTextWatcher);
        etEmail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    getCurrentActivity().hideHeaderImage();
                }
                // Returning false lets the field still take focus and place the cursor.
                return false;
            }
        });
        etEmail.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    getCurrentActivity().hideHeaderView();
                }
                // Returning false keeps the default Done handling after the header is hidden.
                return false;
            }
        });
        setEditTextOnFocusChangeListener();
        getCurrentActivity().updateTransitionButtonsState();
    }

    /**
     * Leaves the field alone when the profile holds no email.
     */
    private void updateValues() {
        SignupParams profile = getProfile();
        if(!TextUtils.isEmpty(profile.getEmail())){
            etEmail.setText(profile.getEmail());
        }
    }

    private void setEditTextOnFocusChangeListener() {
        etEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Checks only on focus loss, testing empty first so one message shows; a valid
                // address leaves any earlier error text, which the watcher clears on the next
                // edit.
                if (!b) {

                    if (Utility.isEmpty(getEmailText())) {
                        tvEmailError.setText(getResources().getString(R.string.error_msg_email_address_is_required));
                        return;
                    }

                    if (!Utility.isValidEmail(getEmailText())) {
                        tvEmailError.setText(getResources().getString(R.string.error_msg_enter_correct_email_address));
                        return;
                    }
                }
            }
        });
    }

    private String getEmailText() {
        return etEmail.getText().toString().trim();
    }

    private TextWatcher emailTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            tvEmailError.setText("");
            if(!isValidate()){
                // An invalid entry blanks the profile email, so the profile never keeps an earlier
                // valid address.
                getProfile().setEmail("");
                getCurrentActivity().updateTransitionButtonsState();
                return;
            }
            String email = etEmail.getText().toString().trim();
            // Stored trimmed but with case kept; lower-casing happens only in updateProfile.
            getProfile().setEmail(email);
            getCurrentActivity().updateTransitionButtonsState();
        }
        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Same checks as validate but sets no error text, for use on every keystroke.
     */
    private boolean isValidate() {
        String email = etEmail.getText().toString().trim();
        if (Utility.isEmpty(email)) {
            return false;
        }

        if (!Utility.isValidEmail(email)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean validate() {
        boolean valid = true;
        String email = etEmail.getText().toString().trim();

        // An empty field returns at once, so only the required message shows, never both.
        if (Utility.isEmpty(email)) {
            tvEmailError.setText(getResources().getString(R.string.error_msg_email_address_is_required));
            return false;
        }

        if (!Utility.isValidEmail(email)) {
            valid = false;
            tvEmailError.setText(getResources().getString(R.string.error_msg_enter_correct_email_address));
        }
        return valid;
    }

    @Override
    public void process() {
        if(!validate()){
            return;
        }
        updateProfile();
        getCurrentActivity().makeNextTransistion();
    }

    @Override
    public String getTitle() {
        return getString(R.string.label_create_team);
    }

    private void updateProfile() {
        getProfile().setEmail(etEmail.getText().toString().toLowerCase().trim());
    }
}
