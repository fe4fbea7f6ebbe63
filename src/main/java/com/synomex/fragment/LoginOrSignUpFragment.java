/*
 * Shows the landing screen with a login button and a create-team button. Both open
 * SignupAppCompActivity and differ only in the "mode" extra, which is SignupWizard.LOGIN for one
 * and SignupWizard.SIGNUP for the other. The host must be an AuthenticationActivity, because
 * onActivityCreated casts to it to set the toolbar title.
 */
package com.synomex.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.synomex.AuthenticationActivity;
import com.synomex.R;
import com.synomex.SignupAppCompActivity;
import com.synomex.model.Signup.SignupWizard;
import com.synomex.utils.LogUtility;
import com.synomex.widgets.LandingView;

public class LoginOrSignUpFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = LoginOrSignUpFragment.class.getSimpleName();

    private EditText etEmail, etPassword, etDomain;
    private Button buttonLogin, buttonSignUp;
    private LandingView landingView;
    private TextView tvSignUp, tvForgotPwsd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes such as rotation; the view is
        // still rebuilt through onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_authentication, container, false);
        initView(view);
		return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AuthenticationActivity) getActivity()).setToolbarTitle(getString(R.string.title_login_or_signup));
    }

    private void initView(View v) {
        buttonLogin = (Button) v.findViewById(R.id.buttonLogin);
        buttonSignUp = (Button) v.findViewById(R.id.buttonSignUp);
        // Replaces the sign-up button's layout text with the create-team label.
        buttonSignUp.setText(R.string.label_create_team);
        landingView = (LandingView) v.findViewById(R.id.landing_view);

        landingView.setTextColor(Color.BLACK);
        setOnClickListener();

        // The switcher starts after the listeners are set, and it starts again on every
        // onCreateView, since each call goes through initView.
        landingView.startSwitcher();
    }

    private void setOnClickListener() {
        buttonLogin.setOnClickListener(this);
        buttonSignUp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons registered in setOnClickListener reach this method; each click is
        // logged before its wizard opens.
        switch (v.getId()) {
            case R.id.buttonLogin:
                LogUtility.saveEventClickInfo(TAG + ", onClick(), button login");
                showLoginWizard();
                break;
            case R.id.buttonSignUp:
                LogUtility.saveEventClickInfo(TAG + ", onClick(), button signup");
                // start to create a team
                showSignUpWizard();
                break;
        }
    }

    private void showSignUpWizard() {
        Intent intent = new Intent(getActivity(), SignupAppCompActivity.class);
        // The "mode" extra tells SignupAppCompActivity which wizard to run; showLoginWizard
        // differs only in this value.
        intent.putExtra("mode", SignupWizard.SIGNUP);
        startActivity(intent);
    }

    private void showLoginWizard() {
        Intent intent = new Intent(getActivity(), SignupAppCompActivity.class);
        intent.putExtra("mode", SignupWizard.LOGIN);
        startActivity(intent);
    }
}
