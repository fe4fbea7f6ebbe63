/*
 * Collects a team name for one sign-up step, derives a lower-case alphanumeric domain and a team
 * URL from it, and asks the server about the name before moving on. A TextWatcher on the name
 * field recomputes the URL through teamURL(), which also stores the domain in the shared profile,
 * and then updates the URL field and the profile on each change. process() validates, copies the
 * name and URL into the profile and sends a ValidateTeamNameRequest for the domain. The activity
 * indicator shown before the request is hidden in onSuccess, in onFailure or in the exception
 * path, and only onSuccess can advance the flow.
 */
package com.synomex.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.synomex.R;
import com.synomex.delegate.IManagerCallBack;
import com.synomex.model.Signup.Profile;
import com.synomex.restrequest.ServiceResponse;
import com.synomex.restrequest.SignUp.SignupParams;
import com.synomex.restrequest.SignUp.ValidateTeamNameRequest;
import com.synomex.utils.LogUtility;
import com.synomex.utils.Utility;

import org.json.JSONObject;

public class CreateTeamFragment extends BaseSignupFragment implements IManagerCallBack {

    private EditText etTeamName, textViewTeamUrl;
    private TextView tvErrorText;

    public static CreateTeamFragment newInstance() {
        return new CreateTeamFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = "CreateTeamFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.create_your_team_fragment_layout, null);
        // Views are bound once here, before onResume restores values into them.
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateValues();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    private void updateValues() {
        SignupParams profile = getProfile();
        // Setting the name fires the text watcher, which rebuilds the URL, the domain and the
        // profile fields from it. The stored URL, when non-empty, is then written over the derived
        // one.
        if (!TextUtils.isEmpty(profile.getTeamName())) {
            etTeamName.setText(profile.getTeamName());
        }
        if (!TextUtils.isEmpty(profile.getTeamURL())) {
            textViewTeamUrl.setText(profile.getTeamURL());
        }
    }

    @Override
    public void initView(View view) {
        tvErrorText = view.findViewById(R.id.tvErrorText);
        etTeamName = view.findViewById(R.id.textCreateTeam);
        etTeamName.setImeOptions(EditorInfo.IME_ACTION_DONE);
        etTeamName.addTextChangedListener(teamNameTextWatcher);
        etTeamName.setOnFocusChangeListener(onFocusChangeListener);
        etTeamName.setSingleLine();
        if (etTeamName.hasFocus()) {
            etTeamName.clearFocus();
        }
        textViewTeamUrl = view.findViewById(R.id.textTeamUrl);
        // The URL field starts with the default team URL, the same value teamURL() returns for an
        // empty name.
        textViewTeamUrl.setText("https://yourteamname.teamsite.example");
        // Filters run in order: a single special character is dropped first, then the input is
        // capped at 26 characters.
        etTeamName.setFilters(new InputFilter[]{filterBlockSpecialChar, new InputFilter.LengthFilter(26)});

    }

    /**
     * Returning "" drops the inserted text and returning null keeps it. The regex must match the
     * whole inserted text, so it rejects only a single non-alphanumeric character, such as a typed
     * "-". Pasting "a-b" is kept, and its "-" is removed later by teamURL().
     */
    private InputFilter filterBlockSpecialChar = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            if (source != null && source.toString().matches("[^A-Za-z0-9]")) {
                return "";
            }
            return null;
        }
    };

    private TextWatcher teamNameTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each edit clears the error, recomputes the URL (which also updates the domain), and
            // writes the URL and the trimmed name to the profile.
            tvErrorText.setText("");
            String teamName = etTeamName.getText().toString().trim();
            String teamUrl = teamURL();
            if (textViewTeamUrl != null)
                textViewTeamUrl.setText(teamUrl);


            getProfile().setTeamURL(teamUrl);
            getProfile().setTeamName(teamName);

            getCurrentActivity().updateTransitionButtonsState();
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Leaving the field runs the full validation, which fills the error label on failure.
            if (!hasFocus) {
                validate();
            }

        }
    };

    /**
     * Return the team URL based on the text entered in the text field
     */
    private String teamURL() {
        // Returns an empty string while the name field is not yet bound.
        if (etTeamName == null)
            return "";

        // Example: " My Team!" trims to "My Team!", loses the space and "!" to become "MyTeam", is
        // lowered to "myteam", is stored as the domain, and becomes the URL's subdomain.
        String urlString = etTeamName.getText().toString().trim();
        urlString = urlString.replaceAll("[^A-Za-z0-9]", ""); // removing all special characters
        urlString = urlString.toLowerCase();
        // Side effect: every call updates the profile's domain, including to "" for an empty or
        // all-special name. validate() and the server request both read the domain from the
        // profile.
        getProfile().setDomain(urlString);
        if (TextUtils.isEmpty(urlString)) {
            return "https://yourteamname.teamsite.example";
        } else {
            return String.format("https://%s.teamsite.example", urlString);
        }
    }

    /**
     * validate all the inputs
     */
    @Override
    public boolean validate() {
        if (Utility.isEmpty(etTeamName.getText().toString())) {
            tvErrorText.setText(getResources().getString(R.string.error_msg_please_enter_team_name));
            return false;
        }

        // A name made only of removed characters, such as "!!!", passes the first check but leaves
        // an empty domain, which gives the invalid-name message.
        if (getProfile() != null && Utility.isEmpty(getProfile().getDomain())) {
            tvErrorText.setText(getResources().getString(R.string.error_msg_invalid_team_name));
            return false;
        }

        return true;
    }

    @Override
    public void process() {
        if (!validate()) {
            return;
        }
        updateProfile();
        // Does not transition here; the next step is decided in onSuccess after the server
        // replies.
        initiateRequest();
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_create_team);
    }

    private void updateProfile() {
        Profile profile = getProfile();
        profile.setTeamName(etTeamName.getText().toString());
        profile.setTeamURL(textViewTeamUrl.getText().toString());
    }


    /**
     * Hit on the server to validate the team name
     */
    private void initiateRequest() {
        // Without a connection, a message is shown and the indicator is never displayed.
        if (!Utility.isNetworkAvailable(getActivity())) {
            Utility.showMessage(getActivity(), getString(R.string.err_no_connection_available_with_server));
            return;
        }
        getCurrentActivity().showActivityIndicator();
        ValidateTeamNameRequest request = new ValidateTeamNameRequest(getProfile().getDomain());
        try {
            // The payload is built and the callback registered before prepare() and doRequest().
            // Any exception from these steps hides the indicator so the screen is not left
            // waiting.
            request.buildPayloadData();
            request.setManagerCallback(this);
            request.prepare();
            request.doRequest();
        } catch (Exception ex) {
            LogUtility.printErrorMessage("Exception Occured : CreateTeamFragment : initiateRequest " + ex.getMessage());
            if (getCurrentActivity() == null)
                return;
            getCurrentActivity().hideActivityIndicator();
        }
    }

    @Override
    public void onSuccess(ServiceResponse result) {
        // Returns early when the fragment no longer has an activity, since hiding the indicator
        // and showing messages need it.
        if (getCurrentActivity() == null)
            return;
        getCurrentActivity().hideActivityIndicator();
        try {
            String responseString = result.getResponseString();
            JSONObject jsonObject = new JSONObject(responseString);
            // A false "Success" value advances to the next step, and true shows the
            // name-already-used message. A missing key or an unparsable body throws and is
            // ignored, which leaves the screen as it is.
            boolean success = jsonObject.getBoolean("Success");
            if (!success) {
                getCurrentActivity().makeNextTransistion();
            } else {
                tvErrorText.setText(getResources().getString(R.string.error_msg_team_name_already_being_used));
            }
        } catch (Exception ex) {

        }

    }

    @Override
    public void onFailure(ServiceResponse result) {
        if (getCurrentActivity() == null)
            return;
        getCurrentActivity().hideActivityIndicator();
        // Shows the error message carried by the failed response.
        Utility.showMessage(getActivity(), result.getErrorMsg());
    }
}
