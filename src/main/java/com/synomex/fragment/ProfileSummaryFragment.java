/*
 * Final signup step that shows team name, team URL, profile name and email from the profile held
 * by the base class. The host calls validate, which always passes, and then process. process
 * checks the network, shows an indicator and starts a SignUpManager with this fragment as its
 * callbacks. On success the indicator is hidden and the host moves to the next step; on failure
 * the message is shown, the next button is re-enabled and the indicator is hidden.
 */
package com.synomex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.synomex.R;
import com.synomex.model.Signup.Profile;
import com.synomex.restrequest.SignUp.SignUpConsolidatedRequest;
import com.synomex.restrequest.SignUp.SignUpManager;
import com.synomex.utils.LogUtility;
import com.synomex.utils.Utility;

public class ProfileSummaryFragment extends BaseSignupFragment implements SignUpConsolidatedRequest.ISignUpCallbacks {

    private EditText etTeamName;
    private EditText etTeamUrl;
    private EditText etDisplayName;
    private EditText etProfileName;

    public static ProfileSummaryFragment newInstance() {
        return new ProfileSummaryFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Overwrites the inherited TAG so base-class logging names this step.
        TAG = "ProfileSummaryFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null parent means the layout root's own layout parameters are not applied.
        return inflater.inflate(R.layout.profile_summary_fragment_layout, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Views are looked up and refilled on every resume, so the summary reflects profile
        // changes made in earlier steps.
        initView(getView());
        updateValues();
    }

    @Override
    public void initView(View view) {
        etTeamName = (EditText) view.findViewById(R.id.etTeamName);
        etTeamUrl = (EditText) view.findViewById(R.id.etTeamUrl);
        etDisplayName = (EditText) view.findViewById(R.id.etDisplayName);
        etProfileName = (EditText) view.findViewById(R.id.etProfileName);
    }

    private void updateValues() {
        Profile profile = getProfile();
        etTeamName.setText(profile.getTeamName());
        etTeamUrl.setText(profile.getTeamURL());
        // The field ids and profile getters are paired as written: etDisplayName shows the profile
        // name and etProfileName shows the email.
        etDisplayName.setText(profile.getProfileName());
        etProfileName.setText(profile.getEmail());

    }

    private void initiateRequest() {
        // When offline, the method returns before the indicator is shown, so nothing needs
        // undoing.
        if (!Utility.isNetworkAvailable(getActivity())) {
            Utility.showMessage(getActivity(), getString(R.string.err_no_connection_available_with_server));
            return;
        }
        getCurrentActivity().showActivityIndicator();
        SignUpManager signUpManager = new SignUpManager(getProfile());
        try {
            signUpManager.setCallbacks(this);
            signUpManager.start();
        } catch (Exception ex) {
            // If setCallbacks or start throws, only the indicator is hidden; the next button is
            // not re-enabled on this path.
            LogUtility.printErrorMessage("Exception Occured : ProfileSummaryFragment : initiateRequest " + ex.getMessage());
            if (getCurrentActivity() != null) {
                getCurrentActivity().hideActivityIndicator();
            }
        }
    }

    @Override
    public void processStateChanged(SignUpConsolidatedRequest signUpConsolidatedRequest) {

    }

    @Override
    public void process() {
        initiateRequest();
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_profile_summary);
    }

    @Override
    public boolean validate() {
        return true;
    }

    @Override
    public void signupSuccess() {
        if (getCurrentActivity() != null) {
            getCurrentActivity().hideActivityIndicator();
            getCurrentActivity().makeNextTransistion();
        }
    }

    @Override
    public void signupFailed(String message, int errorCode) {
        // The message is shown even when the fragment has lost its activity; the button and
        // indicator are only touched while it is attached.
        Utility.showMessage(getActivity(), message);
        if (getCurrentActivity() != null) {
            enableDoneButton(true);
            getCurrentActivity().hideActivityIndicator();
        }
    }

    private void enableDoneButton(final boolean enable) {
        if (getCurrentActivity() != null) {
            // The button change is posted to the main thread, which this callback does not assume
            // it is running on.
            getCurrentActivity().runOnUiThread(new Runnable() {
                public void run() {
                    getCurrentActivity().enableNextButton(enable);
                }
            });
        }
    }


}
