/*
 * Builds a reset-password screen on top of the login layout and sends a reset request for an email
 * and domain. initView hides the login-only widgets, relabels the login button as the reset
 * button, and prefills the current user's email. A button click or the keyboard Done action on the
 * domain field hides the keyboard, validates both fields and fires a ResetPasswordClientEvent with
 * this fragment as its listener. onFinish receives the result and either shows an error or shows a
 * success dialog that navigates back. pushFragment creates the fragment and pushes it through
 * SynomexHelper.
 */
package com.synomex.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.synomex.AuthenticationActivity;
import com.synomex.R;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.model.AuthenticatedUser;
import com.synomex.synchronizer.ResetPasswordClientEvent;
import com.synomex.synchronizer.WebSocketClientEvent;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;

public class ResetPasswordFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener,
        IWebSocketClientEvent {

    public static final String TAG = ResetPasswordFragment.class.getSimpleName();
    private EditText emailEditText;
    private EditText domainEditText;
    private Button resetPasswordButton;
    private Handler handler;

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps this fragment and its fields when the activity is recreated;
        // an options menu is requested as well.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        handler = new Handler();
    }

    /** {@inheritDoc} */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The login layout is reused; initView hides the parts that a password reset does not
        // need.
        return inflater.inflate(R.layout.login_layout, container, false);
    }

    /** {@inheritDoc} */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /** {@inheritDoc} */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AuthenticationActivity) getActivity()).setToolbarTitle(getString(R.string.title_reset_your_password));
        ((AuthenticationActivity) getActivity()).delegate.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Set after the activity is created; setScreenBackground does nothing when no view exists.
        setScreenBackground();
    }

    private void initView(View view) {

        emailEditText = (EditText) view.findViewById(R.id.emailEditText);
        domainEditText = (EditText) view.findViewById(R.id.domainEditText);
        // Only the domain field gets the editor listener, so the Done action there submits the
        // form.
        domainEditText.setOnEditorActionListener(this);
        resetPasswordButton = (Button) view.findViewById(R.id.buttonLogin);
        resetPasswordButton.setOnClickListener(this);
        // The login button becomes the reset button; onClick still identifies it by its
        // buttonLogin id.
        resetPasswordButton.setText(R.string.label_reset_password);

        TextView forgotPwdText = (TextView) view.findViewById(R.id.forgotPwdText);
        forgotPwdText.setVisibility(View.GONE);
        TextView signUpText = (TextView) view.findViewById(R.id.signUpText);
        signUpText.setVisibility(View.GONE);
        Button signUpButton = (Button) view.findViewById(R.id.buttonSignUp);
        signUpButton.setVisibility(View.GONE);
        EditText passwordEditText = (EditText) view.findViewById(R.id.passwordEditText);
        passwordEditText.setVisibility(View.GONE);

        // The email is prefilled only when the current user has a non-empty one.
        AuthenticatedUser authsession = AuthenticatedUser.currentUser();
        if (!Utility.isEmpty(authsession.getEmail())) {
            emailEditText.setText(authsession.getEmail());
        }

        // With Next on the email field and Done on the domain field, the keyboard moves from email
        // to domain and then reaches onEditorAction.
        emailEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        domainEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
    }

    private void setScreenBackground() {
        if (getView() == null) {
            return;
        }
        ImageView img = (ImageView) getView().findViewById(R.id.screenBgImageView);
        AuthenticationActivity authenticationActivity = (AuthenticationActivity) getActivity();
        authenticationActivity.setScreenBackgroundImage(img);
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(View v) {
        // The keyboard is hidden on any click, before the button's id is checked.
        Utility.hideSoftKeyboard(v.getContext(), v.getWindowToken());
        if (v.getId() == R.id.buttonLogin) {
            actionPerformOnResetPwdButton();
        }
    }

    private void actionPerformOnResetPwdButton() {
        final String email = emailEditText.getText().toString();
        final String domain = domainEditText.getText().toString();
        // Validation uses the inherited checks; if either check fails, the method returns without
        // sending anything.
        if (!isVaildMailId(email)) {
            return;
        }
        if (!validateDomain(domain)) {
            return;
        }

        try {
            // Both fields are read again here; they hold the same text that was just validated.
            ResetPasswordClientEvent event = new ResetPasswordClientEvent(getAppContext(), emailEditText.getText()
                    .toString(), domainEditText.getText().toString());
            event.setListener(this);
            // The event receives the main looper before fire() is called, together with this
            // fragment as its listener.
            event.setLooper(Looper.getMainLooper());
            event.fire();
        } catch (Exception e) {
            LogUtility.printErrorMessage(AuthenticationActivity.class.getSimpleName(), e);
            Utility.showMessage(getAppContext(), e.getMessage());
        }
    }

    /** {@inheritDoc} */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // Done is routed through onClick, so it hides the keyboard and validates exactly like
            // a button tap.
            onClick(resetPasswordButton);
            return true;
        }

        // Returning false for other actions leaves them to the default editor handling.
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public void onFinish(final com.synomex.model.Error error, final Object response, final WebSocketClientEvent anEvent) {

        // The response can arrive after the fragment is no longer live; in that case only a debug
        // line is logged and the UI is left alone.
        if (!Utility.isFragmentLive(this)) {
            LogUtility.printDebugMessage(TAG + " : onFinish UI is not live");
            return;
        }

        // An error takes precedence over any response; when both the error and the response are
        // null, nothing happens.
        if (error != null) {
            Utility.showMessage(getAppContext(), R.string.err_msg_failed_to_reset_password);
            return;
        }

        if (response != null) {
            handleResetPasswordResponse();
        }
    }

    private void handleResetPasswordResponse() {
        Utility.showAlertMessageDialogAppCompact(getActivity(), R.string.success_msg_for_reset_password,
                new DialogInterface.OnClickListener() {
                    /** {@inheritDoc} */
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Confirming the success dialog closes it and goes back, leaving the reset
                        // screen.
                        getActivity().onBackPressed();
                    }
                });
    }

    /**
     * Call this method to show Reset Password screen.
     * 
     * @param aContext Instance of {@link Context}.
     * @param pushLevel PushLevel.
     */
    public static ResetPasswordFragment pushFragment(final Context aContext, final int pushLevel) {
        // A new instance is handed to the helper with TAG and pushLevel, and the same instance is
        // returned to the caller.
        ResetPasswordFragment fragment = new ResetPasswordFragment();
        SynomexHelper.fragmentTransaction(TAG, pushLevel, fragment, aContext, true);
        return fragment;
    }
}
