/*
 * Shows one text field for editing a single value, picked by the edit type passed in through
 * newInstance, and hands the result back to the target fragment. onCreateView wires the views and
 * listeners. onActivityCreated then reads the arguments, sets input filters, fills in the text,
 * places the cursor, sets the toolbar title and, for the status type, shows a list of preset
 * statuses. The OK button, the keyboard Done action and a tap on a preset all end in
 * actionOnButtonOk, which passes the type and value to the target fragment and then calls the
 * activity's onBackPressed.
 */
package com.synomex.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.synomex.R;
import com.synomex.UserProfileActivity;
import com.synomex.ViewContactActivity;
import com.synomex.utils.LogUtility;
import com.synomex.utils.Utility;

public class EditDialogFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener {
    /**
     * Used as the prefix of every click log entry written here.
     */
    public static final String TAG = EditDialogFragment.class.getSimpleName();

    /**
     * Argument keys written by newInstance and read back in onActivityCreated.
     */
    public static final String EXTRA_EDIT_TYPE = "editType";
    public static final String EXTRA_SCREEN_TITLE = "screenTitle";
    public static final String EXTRA_EDIT_VALUE = "editValue";

    /**
     * Caps status input through a LengthFilter, sets the status counter's starting value and
     * bounds the cursor position in setSelection.
     */
    public static final int MAX_STATUS_LENGTH = 139;

    private TextView countCharTextView;

    private EditText editText;
    private ListView statusListView;
    private LinearLayout statusLayout;
    private String title;
    private int type;
    private String profile;

    public EditDialogFragment() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fragment instance, and with it the type and original value fields, across
        // configuration changes.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.edit_profile_layout, container, false);
        initView(view);
        return view;
    }

    /**
     * Must run before onActivityCreated, which uses editText, statusLayout and statusListView
     * found here.
     */
    private void initView(View view) {
        countCharTextView = (TextView) view.findViewById(R.id.count_char_text);
        editText = (EditText) view.findViewById(R.id.editText);
        editText.setOnEditorActionListener(this);
        statusLayout = (LinearLayout) view.findViewById(R.id.statusListLayout);
        statusListView = (ListView) view.findViewById(R.id.statusList);
        statusListView.setOnItemClickListener(this);
        Button buttonCancel = (Button) view.findViewById(R.id.button_cancel);
        Button buttonOk = (Button) view.findViewById(R.id.button_ok);

        buttonCancel.setOnClickListener(this);
        buttonOk.setOnClickListener(this);
        addEditTextWatcherListener();
    }

    private void addEditTextWatcherListener() {
        // The watcher reads type each time it fires, so the counter only shows the right limit
        // once onActivityCreated has set type.
        final TextWatcher mTextEditorWatcher = new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Remaining characters out of MAX_STATUS_LENGTH for status, otherwise out of 25
                final int moreCharCount = (type == UserProfileFragment.PROFILE_STATUS_TYPE ? MAX_STATUS_LENGTH : 25) - s.length();
                // Shows the limit for the edit type minus the current length, e.g. 10 characters
                // typed in a non-status field shows 15.
                countCharTextView.setText(String.valueOf(moreCharCount));
            }

            public void afterTextChanged(Editable s) {
            }
        };
        editText.addTextChangedListener(mTextEditorWatcher);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // type has to be set before the setText call below, because that call fires the watcher
        // that computes the counter.
        type = getArguments().getInt(EXTRA_EDIT_TYPE);
        title = getArguments().getString(EXTRA_SCREEN_TITLE);
        profile = getArguments().getString(EXTRA_EDIT_VALUE);

        // type 2 edits the status
        if (type == UserProfileFragment.PROFILE_STATUS_TYPE) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_STATUS_LENGTH)});
        } else {
            Utility.setEditFilters(editText);
        }

        // A null or empty value becomes "". Setting the text fires the watcher, so the counter
        // starts at the correct remaining count, e.g. 139 for an empty status.
        editText.setText(TextUtils.isEmpty(profile)?"":profile);

        setSelection(profile);

        Utility.showSoftKeyboard(getActivity(), editText.getWindowToken());
        setToolbarTitle(title);
        bindStatusList();
    }

    public void setToolbarTitle(String title) {
        // Any host that is not a UserProfileActivity is cast to ViewContactActivity.
        if (getActivity() instanceof UserProfileActivity)
            ((UserProfileActivity) getActivity()).setToolbarTitle(title);
        else
            ((ViewContactActivity) getActivity()).setToolbarTitle(title);
    }

    private void setSelection(String profile) {
        try {
            // Puts the cursor at the end of the prefilled value, capped at 139: a 10-character
            // value gives 10, a 200-character status gives 139, and null or empty gives 0.
            int selection = TextUtils.isEmpty(profile)?0 :(profile.length() <= MAX_STATUS_LENGTH) ? profile.length() :MAX_STATUS_LENGTH;
            editText.setSelection(selection);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Results are delivered through getTargetFragment, so callers set a target fragment on the
     * returned instance for the edit to be applied.
     */
    public static EditDialogFragment newInstance(String title, String profile, int type) {
        EditDialogFragment fragment = new EditDialogFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_SCREEN_TITLE, title);
        args.putInt(EXTRA_EDIT_TYPE, type);
        args.putString(EXTRA_EDIT_VALUE, profile);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden before either button's branch runs.
        Utility.hideSoftKeyboard(getActivity(), editText.getWindowToken());
        switch (v.getId()) {
            case R.id.button_cancel:
                LogUtility.saveEventClickInfo(TAG + ", onClick(), button cancel");
                getActivity().onBackPressed();
                break;
            case R.id.button_ok:
                LogUtility.saveEventClickInfo(TAG + ", onClick(), button OK");
                // validate returns true on error, so the dialog stays open and the message it
                // showed stays visible.
                if (validate()) {
                    return;
                }
                // An unchanged value only navigates back, without notifying the target. A null
                // original value always falls through to the update.
                if (profile != null && profile.equals(editText.getText().toString())) {
                    getActivity().onBackPressed();
                    return;
                }
                actionOnButtonOk(editText.getText().toString());
                break;
        }
    }

    private void actionOnButtonOk(String value) {
        // If the target is neither of the two handled fragments, nothing is updated and only back
        // navigation happens.
        BaseFragment fragment = (BaseFragment) getTargetFragment();
        if (fragment instanceof UserProfileFragment) {
            ((UserProfileFragment) fragment).updateProfile(type, value);
        }else if (fragment instanceof GroupInfoFragment) {
            ((GroupInfoFragment) fragment).updateGroupName(type, value);
        }
        getActivity().onBackPressed();
    }

    /**
     * Returns true when the input is invalid. Empty text is an error for every type, but a message
     * is shown only for nickname, status and email. Non-empty text is checked further only for
     * email.
     */
    private boolean validate() {
        boolean isError = false;
        String profileString = editText.getText().toString();
        if (Utility.isEmpty(profileString)) {
            isError = true;
            // 1: name, 2: status, 3: email
            if (type == UserProfileFragment.PROFILE_NICKNAME_TYPE)
                Utility.showMessage(getAppContext(), R.string.validation_name_empty);
            else if (type == UserProfileFragment.PROFILE_STATUS_TYPE)
                Utility.showMessage(getAppContext(), R.string.validation_status_empty);
            else if (type == UserProfileFragment.PROFILE_EMAIL_TYPE)
                Utility.showMessage(getAppContext(), R.string.validation_email_empty);
        } else if (type == UserProfileFragment.PROFILE_EMAIL_TYPE && !Utility.isValidEmail(profileString)) {
            isError = true;
            Utility.showMessage(getAppContext(), R.string.invalid_email_id);
        }
        return isError;
    }

    private void bindStatusList() {
        // Hidden first so that every non-status type leaves the preset list out of view.
        statusLayout.setVisibility(View.GONE);
        if (type == UserProfileFragment.PROFILE_STATUS_TYPE) {
            statusLayout.setVisibility(View.VISIBLE);
            editText.setHint(R.string.hint_status);
            final String[] status_array_list = getAppContext().getResources().getStringArray(R.array.status_array_list);
            // Each row shows one preset from the string array resource.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, status_array_list);
            statusListView.setAdapter(adapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the same host cast rule as setToolbarTitle.
        if (getActivity() instanceof UserProfileActivity)
            ((UserProfileActivity) getActivity()).invalidate();
        else
            ((ViewContactActivity) getActivity()).invalidate();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tapped preset is submitted directly, without validate or the unchanged-value check.
        String status = (String) parent.getItemAtPosition(position);
        Utility.hideSoftKeyboard(getActivity(), editText.getWindowToken());
        if (status != null) {
            actionOnButtonOk(status);
        }
        LogUtility.saveEventClickInfo(TAG + ", onItemClick(), " + status);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returns true only when a value is submitted. A validation error, an unchanged value or
        // any action other than Done returns false and lets the editor fall back to its default
        // handling.
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            Utility.hideSoftKeyboard(getActivity(), editText.getWindowToken());
            // Same order as the OK button: validate, then the unchanged check, then submit.
            if (validate()) {
                return false;
            }
            if (profile != null && profile.equals(editText.getText().toString())) {
                getActivity().onBackPressed();
                return false;
            }
            actionOnButtonOk(editText.getText().toString());
            handled = true;
        }
        return handled;
    }

}
