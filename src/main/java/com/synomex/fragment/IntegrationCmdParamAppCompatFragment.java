/*
 * Builds a form dialog for one integration command. Each select parameter gets a spinner, and
 * every other parameter gets a text field whose hint is the parameter's placeholder. The created
 * views are handed back to the parameter objects through setSpinnerValue and setValue, and the
 * command is stored as the container's tag. Submit passes that command to the CommandListener,
 * which can then read the entered values from it. setIntegrationCommand must be called before the
 * view is created; otherwise no fields are built and Submit passes null. Spinner options come from
 * the parameter's options JSON or, when that is empty, from a server request whose Data array
 * replaces the spinner's items.
 */
package com.synomex.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.synomex.R;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.IntegrationCommand;
import com.synomex.synchronizer.GetUserIntegrationProjects;
import com.synomex.synchronizer.WebSocketClientEvent;
import com.synomex.utils.LogUtility;
import com.synomex.utils.ThemeUtils;
import com.synomex.utils.TypefaceUtils;
import com.synomex.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegrationCmdParamAppCompatFragment extends DialogFragment {
    public static final String TAG = IntegrationCmdParamAppCompatFragment.class.getSimpleName();

    private LinearLayout paramsContainerView;
    private Button submitButton;
    private Button cancelButton;
    private Toolbar toolbar;
    /**
     * Set by the caller. When it is null, Submit only logs the click.
     */
    private CommandListener commandListener;
    /**
     * Read only in initView, so it must be set before onCreateView runs.
     */
    private IntegrationCommand selectedCommand;

    public IntegrationCmdParamAppCompatFragment() {
    }

    public interface CommandListener {
        void fireCommand(IntegrationCommand command);
    }

    public void setCommandListener(CommandListener commandListener) {
        this.commandListener = commandListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the title feature before any content is set, which requestFeature requires.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The theme comes from the current user's theme id, or from -1 when there is no current
        // user.
        setStyle(DialogFragment.STYLE_NO_TITLE,
                ThemeUtils.getTheme(AuthenticatedUser.currentUser() == null ? -1 : AuthenticatedUser.currentUser().getThemeId(), true));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        Rect displayRectangle = new Rect();
        Window window = activity.getWindow();
        // Fills the rectangle with the part of the host activity's window that is not covered by
        // system decorations.
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
        View view = inflater.inflate(R.layout.integration_command_params_full_screen_app_compactlayout, container, false);
        // The dialog is at least 90% of the visible width; a 1080 px wide frame, for example,
        // gives a 972 px minimum.
        view.setMinimumWidth((int) (displayRectangle.width() * 0.9f));
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        // The window resizes for the keyboard instead of panning, and the keyboard starts hidden.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onViewCreated(view, savedInstanceState);
    }

    public void setIntegrationCommand(IntegrationCommand command) {
        this.selectedCommand = command;
    }

    private void initView(View view) {
        paramsContainerView = (LinearLayout) view.findViewById(R.id.paramsContainer);
        submitButton = (Button) view.findViewById(R.id.submitButton);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (AuthenticatedUser.currentUser() != null) {
            ThemeUtils.setColorizeToolbar(toolbar, AuthenticatedUser.currentUser(), getActivity());
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The command is read back from the container tag set at the end of initView.
                // Submitting does not dismiss the dialog.
                IntegrationCommand integrationCommand = (IntegrationCommand) paramsContainerView.getTag();
                if (commandListener != null) {
                    commandListener.fireCommand(integrationCommand);
                }
                LogUtility.saveEventClickInfo(TAG +", onClick(), "+(integrationCommand ==null? "command object is null" : integrationCommand.getName()));
            }
        });
        cancelButton = (Button) view.findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtility.saveEventClickInfo(TAG +", onClick(), Cancel button");
                dismiss();
            }
        });
        // Both buttons are wired even without a command, but no fields or title are added and the
        // container tag stays null.
        if (selectedCommand == null) {
            return;
        }
        for (IntegrationCommand.Parameters parameters : selectedCommand.getParams()) {
            if (parameters.isSelect()) {
                // Inflated with the container as parent but not attached, so it gets the
                // container's layout params before addView.
                Spinner spinner = (Spinner) getActivity().getLayoutInflater().inflate(R.layout.spinner_underline, paramsContainerView, false);
                SpinnerAdapter adapter = new SpinnerAdapter(getActivity(), R.layout.simple_spinner_item,
                        getSpinnerList(parameters.getOptions()));
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                // Selects the first option. With no static options the spinner stays empty until
                // the server response fills it.
                spinner.setSelection(0);
                parameters.setSpinnerValue(spinner);
                paramsContainerView.addView(spinner);
                // Sends a request only when this parameter has no options of its own.
                getUserIntegrationProjectsFromServer(spinner, selectedCommand, parameters);
            } else {
                View mView = getActivity().getLayoutInflater().inflate(R.layout.edittext_with_input_layout_view, paramsContainerView, false);
                final EditText editText = (EditText) mView.findViewById(R.id.etInput);
                TextInputLayout labelInputLayout = (TextInputLayout) mView.findViewById(R.id.text_input_layout);
                labelInputLayout.setHint(parameters.getPlaceholder());
                // The EditText is kept in the parameter so the entered text can be read after
                // Submit.
                parameters.setValue(editText);
                editText.setTypeface(TypefaceUtils.getRobotoMediumTypeface(getActivity()));
                // The red theme gets the red underline selector, and all other themes get the
                // default one.
                editText.setBackgroundResource(AuthenticatedUser.currentUser() != null && AuthenticatedUser.currentUser().getThemeId() ==
                        AuthenticatedUser.THEME_RED ? R.drawable.edittext_bg_selector_red : R.drawable.edittext_bg_selector);
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        try {
                            // Once the field holds non-empty text, all four compound drawables are
                            // removed. Clearing the text does not restore them.
                            if (!Utility.isEmpty(s.toString())) {
                                editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    @Override
                    public void afterTextChanged(Editable s) {}
                });
                paramsContainerView.addView(mView);
            }
        }
        //set the title in toolbar
        String commandTitle = selectedCommand.getIntegrationItem().getTitle() + " " + selectedCommand.getName();
        // The title is the integration item's title and the command name, joined by a space.
        toolbar.setTitle(commandTitle);
        // Submit reads the command from this tag.
        paramsContainerView.setTag(selectedCommand);
    }

    private void getUserIntegrationProjectsFromServer(final Spinner spinner, IntegrationCommand intCmd,
                                                      IntegrationCommand.Parameters param) {
        // Parameters with static options keep them, and no request is sent.
        if (!TextUtils.isEmpty(param.getOptions())) {
            return;
        }
        try {
            GetUserIntegrationProjects userIntegrationProjects = new GetUserIntegrationProjects(getActivity(),intCmd);
            userIntegrationProjects.setLooper(Looper.getMainLooper());
            userIntegrationProjects.setListener(new IWebSocketClientEvent() {
                @Override
                public void onFinish(com.synomex.model.Error error, Object result, WebSocketClientEvent event) {
                    // An error or an empty result leaves the spinner as it was.
                    if (error != null || result == null || spinner == null) {
                        return;
                    }
                    try {
                        JSONObject object = (JSONObject) result;
                        // getJSONArray throws when "Data" is missing or is not an array, and that
                        // exception is caught below.
                        JSONArray data = object.getJSONArray("Data");
                        if (data == null) {
                            return;
                        }
                        // The array is serialized and parsed again so it passes through the same
                        // null filtering as static options.
                        List<JSONObject> spArray = getSpinnerList(data.toString());
                        SpinnerAdapter mSpinnerAdapter = (SpinnerAdapter) spinner.getAdapter();
                        // Replaces the spinner's current items rather than appending to them.
                        mSpinnerAdapter.addJSONObjectList(spArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            userIntegrationProjects.fire();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses a JSON array string into its object elements and skips JSON null entries. For
     * example, [{"value":"A"},null] gives one object. Empty text gives an empty list, and text
     * that fails to parse is printed and also gives an empty list.
     */
    private List<JSONObject> getSpinnerList(String options) {
        List<JSONObject> list = new ArrayList<>();
        try {
            if (TextUtils.isEmpty(options)) {
                return list;
            }
            JSONArray jsonArray = new JSONArray(options);
            if (options != null) {
                for (int i = 0; i < jsonArray.length(); ++i) {
                    if (!jsonArray.isNull(i) && jsonArray.get(i) != null) {
                        list.add((JSONObject) jsonArray.get(i));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Shows each option's "value" string in black, both in the closed spinner and in its
     * drop-down.
     */
    public class SpinnerAdapter extends ArrayAdapter<JSONObject> {
        int layoutId;
        /**
         * The same list object that was passed to ArrayAdapter, so changing it changes what the
         * adapter shows.
         */
        List<JSONObject> optionsList;
        /**
         * Kept here because getDropDownView inflates this layout itself. initView sets it before
         * the adapter is attached.
         */
        int dropDownResource;

        public SpinnerAdapter(Context context, int layoutId, List<JSONObject> list) {
            super(context, layoutId, list);
            this.layoutId = layoutId;
            this.optionsList = list;
        }

        public void addJSONObjectList(List<JSONObject> list) {
            // Clears and refills the shared list in place, and notifyDataSetChanged then redraws
            // the spinner with the new items.
            optionsList.clear();
            optionsList.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public void setDropDownViewResource(int resource) {
            // Does not call super, so ArrayAdapter's own drop-down resource is never set or used.
            this.dropDownResource = resource;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return createViewFromResource(position, convertView, parent, dropDownResource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return createViewFromResource(position, convertView, parent, layoutId);
        }

        private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
            // A recycled view is reused as is; otherwise a new view is inflated from the given
            // resource.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(resource, parent, false);
            }
            try {
                JSONObject obj = getItem(position);
                // The layout must contain a TextView with the id android.R.id.text1.
                TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
                textView.setTextColor(Color.BLACK);
                // If an option lacks "value", the exception is printed and the row keeps whatever
                // text it already had.
                textView.setText(obj.getString("value"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * This override and the ones after it only delegate to ArrayAdapter.
         */
        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public int getPosition(JSONObject item) {
            return super.getPosition(item);
        }

        @Override
        public JSONObject getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public Context getContext() {
            return super.getContext();
        }
    }
}
