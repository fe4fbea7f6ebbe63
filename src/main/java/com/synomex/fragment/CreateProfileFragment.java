/*
 * Collects a profile name, password and confirmation for one sign-up step and copies the typed
 * values into the shared sign-up profile from getProfile() as the user types. initView attaches
 * one TextWatcher and one focus listener to all three fields. On each edit the watcher clears
 * every error label, copies the trimmed values into the profile and asks the hosting activity to
 * refresh its transition buttons. The focus listener shows at most one error when a field loses
 * focus. process() runs validate(), writes the raw field text into the profile and then asks the
 * activity to move to the next step.
 */
package com.synomex.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.synomex.R;
import com.synomex.model.Signup.Profile;
import com.synomex.restrequest.SignUp.SignupParams;
import com.synomex.utils.Utility;

public class CreateProfileFragment extends BaseSignupFragment {


    private EditText etName, etPassword, etCnfPassword;
    private TextView tvErrorName, tvErrorPassword, tvErrorCnfPassword;

    public static CreateProfileFragment newInstance() {
        return new CreateProfileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TAG is inherited from the base class and is set here so it names this fragment.
        TAG = "CreateProfileFragment";
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; the child views are looked up later, in onResume, rather than
        // here.
        return inflater.inflate(R.layout.create_profile_fragment_layout, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Views are bound on every resume and then refilled from the profile. The setText calls in
        // updateValues fire the text watcher, which writes the values straight back to the
        // profile.
        initView(getView());
        updateValues();
    }

    private void updateValues() {
        SignupParams profile = getProfile();
        // Only non-empty stored values are restored, so an empty profile leaves the fields as laid
        // out. The confirmation field is never refilled.
        if(!TextUtils.isEmpty(profile.getProfileName())) {
            etName.setText(profile.getProfileName());
        }
        if(!TextUtils.isEmpty(profile.getPassword())) {
            etPassword.setText((profile.getPassword()));
        }
    }

    @Override
    public void initView(View view) {
        tvErrorName = view.findViewById(R.id.tvErrorName);
        tvErrorPassword = view.findViewById(R.id.tvErrorPassword);
        tvErrorCnfPassword = view.findViewById(R.id.tvErrorCnfPassword);
        etName = view.findViewById(R.id.etName);
        // Single-line input plus the shared edit filters from Utility limit what the name field
        // accepts.
        etName.setSingleLine();
        Utility.setEditFilters(etName);
        etPassword = view.findViewById(R.id.etPassword);
        etCnfPassword = view.findViewById(R.id.etCnfPassword);

        etName.addTextChangedListener(textWatcher);
        etPassword.addTextChangedListener(textWatcher);
        etCnfPassword.addTextChangedListener(textWatcher);

        etName.setOnFocusChangeListener(onFocusChangeListener);
        etPassword.setOnFocusChangeListener(onFocusChangeListener);
        etCnfPassword.setOnFocusChangeListener(onFocusChangeListener);
    }

    /**
     * Runs only when a field loses focus. The else-if chain shows at most one message per blur,
     * and each branch applies only to the field that lost focus.
     */
    private View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                if (v == etName && Utility.isEmpty(etName.getText().toString())) {
                    tvErrorName.setText(getResources().getString(R.string.error_msg_please_enter_name));
                } else if (v == etPassword && Utility.isEmpty(etPassword.getText().toString())) {
                    tvErrorPassword.setText(getResources().getString(R.string.error_msg_please_set_a_password));
                } else if (v == etPassword && etPassword.getText().toString().length()<8){
                    tvErrorPassword.setText(getResources().getString(R.string.error_msg_password_length_should_be_min_five_char));
                }else if (v == etCnfPassword && !validatePassword()) {
                    tvErrorCnfPassword.setText(getResources().getString(R.string.error_msg_passwords_dont_match));
                }
            }
        }
    };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Any edit in any of the three fields clears all error labels, so a message from a
            // focus change lasts only until the next keystroke.
            tvErrorName.setText("");
            tvErrorPassword.setText("");
            tvErrorCnfPassword.setText("");


            String name = etName.getText().toString().trim();
            String password = etPassword.getText().toString().trim();
            String cnfPassword = etCnfPassword.getText().toString().trim();
            getProfile().setProfileName(name);
            // The password reaches the profile only once both password and confirmation are
            // non-empty. The name is always copied, even when it is empty.
            if(!TextUtils.isEmpty(cnfPassword) && !TextUtils.isEmpty(password)) {
                getProfile().setPassword(password);
            }


            // Lets the hosting activity re-evaluate its navigation buttons after every change.
            getCurrentActivity().updateTransitionButtonsState();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * validate all the inputs
     */
    @Override
    public boolean validate() {
        String name = etName.getText().toString();
        String password = etPassword.getText().toString();

        // Checks run in order and stop at the first failure, so each call fills only one error
        // label. The name is tested with Utility.isEmpty and the password with TextUtils.isEmpty.
        if (Utility.isEmpty(name)) {
            tvErrorName.setText(getResources().getString(R.string.error_msg_please_enter_name));
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            tvErrorPassword.setText(getResources().getString(R.string.error_msg_please_set_a_password));
            return false;
        } else if(password.length()<8) {
            tvErrorPassword.setText(getResources().getString(R.string.error_msg_password_length_should_be_min_five_char));
            return false;
        } else if (!validatePassword()) {
            tvErrorCnfPassword.setText(getResources().getString(R.string.error_msg_passwords_dont_match));
            return false;
        }
        return true;
    }

    private boolean validatePassword() {
        return etPassword.getText().toString().trim().equals(etCnfPassword.getText().toString().trim());
    }


    @Override
    public void process() {
        if (!validate()) {
            return;
        }
        // Stores the untrimmed field text, unlike the trimmed copies the text watcher writes.
        updateProfile();
        // Advances only after validation passed and the profile was updated.
        getCurrentActivity().makeNextTransistion();
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_create_profile);
    }

    private void updateProfile() {
        Profile profile = getProfile();
        profile.setProfileName(etName.getText().toString());
        profile.setPassword(etPassword.getText().toString());
    }




}
