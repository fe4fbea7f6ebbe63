/*
 * Builds a dialog that collects values for the parameters of one IntegrationCommand and hands the
 * command back through CommandListener when Submit is pressed. Call setFullScreen and
 * setIntegrationCommand before the dialog is created, because onCreate picks the theme from
 * isFullScreen and initView reads the command while it builds the inputs. initView adds one input
 * per parameter, a Spinner for select parameters and an EditText for the rest, and gives each
 * parameter its view. A select parameter with no inline options gets its spinner filled by a
 * GetUserIntegrationProjects server call, whose JSON "Data" array replaces the adapter's list.
 */
package com.synomex.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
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

import androidx.core.content.ContextCompat;

import com.synomex.R;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.IntegrationCommand;
import com.synomex.synchronizer.GetUserIntegrationProjects;
import com.synomex.synchronizer.WebSocketClientEvent;
import com.synomex.utils.LogUtility;
import com.synomex.utils.ThemeUtils;
import com.synomex.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegrationCmdParamFragment extends DialogFragment {

	/**
	 * Prefix for the click log entries written by the button handlers.
	 */
	public static final String TAG = IntegrationCmdParamFragment.class.getSimpleName();
	private LinearLayout paramsContainerView;
	private Button submitButton, cancelButton;
	private CommandListener commandListener;
	/**
	 * Read in onCreate and onCreateView, so it only takes effect if set before the dialog is
	 * created; it picks both the Holo theme and the layout.
	 */
	private boolean isFullScreen = false;
	/**
	 * When this is still null at view creation, no inputs are built, the title stays unset and
	 * Submit passes null to the listener.
	 */
	private IntegrationCommand selectedCommand;
	private TextView paramTitleTV;

	public boolean isFullScreen() {
		return isFullScreen;
	}

	public void setFullScreen(boolean isFullScreen) {
		this.isFullScreen = isFullScreen;
	}

	/**
	 * Receives the command on Submit; its parameters hold the Spinner or EditText views that
	 * initView created for them.
	 */
	public interface CommandListener {
		public void fireCommand(IntegrationCommand command);
	}

	public void setCommandListener(CommandListener commandListener) {
		this.commandListener = commandListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// STYLE_NO_TITLE removes the dialog's own title bar; paramTitleTV serves as the header
		// instead.
		setStyle(DialogFragment.STYLE_NO_TITLE, isFullScreen ? android.R.style.Theme_Holo_Light : android.R.style
				.Theme_Holo_Light_Dialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Activity activity = getActivity();
		// Get the dimensions of the window
		Rect displayRectangle = new Rect();
		Window window = activity.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

		View v = inflater.inflate(isFullScreen ? R.layout.integration_command_params_full_screen_layout : R.layout
				.integration_cmd_param_layout, container, false);
		// The minimum width is 90% of the visible frame, so a 1080 px frame gives 972 px and the
		// dialog does not shrink to fit its content.
		v.setMinimumWidth((int) (displayRectangle.width() * 0.9f));

		initView(v);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Resize makes the window shrink when the keyboard opens, so the inputs are not covered,
		// and the keyboard starts hidden even though EditTexts are present.
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		super.onViewCreated(view, savedInstanceState);
	}

	public void setIntegrationCommand(IntegrationCommand command) {
		selectedCommand = command;
	}

	/**
	 * Do all view manipulation in this function
	 */
	private void initView(View v) {
		paramsContainerView = (LinearLayout) v.findViewById(R.id.paramsContainer);
		paramTitleTV = (TextView) v.findViewById(R.id.paramTitleTV);
		submitButton = (Button) v.findViewById(R.id.submitButton);
		// The header background follows the user's primary theme color; the text uses the
		// light-theme primary text color for THEME_GRAY and the dark-theme one for every other
		// theme.
		paramTitleTV.setBackgroundColor(ContextCompat.getColor(getActivity(), ThemeUtils.getPrimaryColor
				(AuthenticatedUser.currentUser	())));
		paramTitleTV.setTextColor(ContextCompat.getColor(getActivity(),
				(AuthenticatedUser.currentUser().getThemeId() == AuthenticatedUser.THEME_GRAY)
						? R.color.primary_text_default_material_light : R.color.primary_text_default_material_dark));

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The command comes from the container's tag, which is set only when
				// selectedCommand was non-null, so cmd may be null and the listener still receives
				// it.
				final IntegrationCommand cmd = (IntegrationCommand) paramsContainerView.getTag();
				if (commandListener != null)
					commandListener.fireCommand(cmd);
				LogUtility.saveEventClickInfo(TAG + ", onClick(), "
						+ (cmd == null ? "command object is null" : cmd.getName()));
			}
		});

		cancelButton = (Button) v.findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtility.saveEventClickInfo(TAG + ", onClick(), Cancel button");
				dismiss();
			}
		});

		if (selectedCommand != null) {
			// Show all parameters
			for (final IntegrationCommand.Parameters p : selectedCommand.getParams()) {
				String prompt = p.getPlaceholder();
				// A select parameter gets a spinner whose first list comes from the parameter's
				// options JSON, and the parameter is handed that spinner.
				if (p.isSelect()) {
					final Spinner spinner = new Spinner(getActivity());
					SpinnerAdapter adapter = new SpinnerAdapter(getActivity(), R.layout.simple_spinner_item,
							getSpinnerList(p.getOptions()));
					adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
					spinner.setAdapter(adapter);
					spinner.setSelection(0);
					p.setSpinnerValue(spinner);
					paramsContainerView.addView(spinner);

					// This does work only when the options string is empty; then the spinner
					// starts empty and is filled when the server replies.
					getUserIntegrationProjectsFromServer(spinner, selectedCommand, p);
				} else {
					final EditText editText = new EditText(getActivity());
					// The parameter keeps this EditText, just as select parameters keep their
					// spinner.
					p.setValue(editText);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					editText.setLayoutParams(params);
					editText.setHint(prompt);
					editText.setHintTextColor(Color.GRAY);
					editText.setMaxLines(3);
					editText.setSingleLine();
					editText.setEms(10);
					editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
					editText.setTextColor(Color.BLACK);
					editText.setTypeface(Typeface.SANS_SERIF, Typeface.ITALIC);
					editText.addTextChangedListener(new TextWatcher() {
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							try {
								// Once the field holds any text, every compound drawable on it is
								// removed.
								if (!Utility.isEmpty(s.toString())) {
									editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
						}
					});
					paramsContainerView.addView(editText);
				}
			}
			// Set Header layout
			paramTitleTV.setText(selectedCommand.getIntegrationItem().getTitle() + " " + selectedCommand.getName());
			// Stored as the tag so the Submit handler can get the command back.
			paramsContainerView.setTag(selectedCommand);
		}
	}

	/**
	 * Returns at once when the parameter already has inline options. Otherwise it asks the server
	 * for the list. On success the response's "Data" array is parsed by getSpinnerList and
	 * replaces the adapter's contents. An error, a null result or a JSON failure leaves the
	 * spinner unchanged, and exceptions are only printed.
	 */
	private void getUserIntegrationProjectsFromServer(final Spinner spinner, IntegrationCommand item,
			IntegrationCommand.Parameters p) {
		try {
			if (!TextUtils.isEmpty(p.getOptions()))
				return;
			// Call GetUserIntegrationProjects
			GetUserIntegrationProjects wse = new GetUserIntegrationProjects(getActivity(), item);
			wse.setLooper(Looper.getMainLooper());// deliver the result on the main thread
			wse.setListener(new IWebSocketClientEvent() {

				@Override
				public void onFinish(com.synomex.model.Error e, Object v, WebSocketClientEvent wsEvent) {
					if (e == null && v != null && spinner != null) {
						try {
							JSONObject obj = (JSONObject) v;
							// getJSONArray throws JSONException when "Data" is missing or is not
							// an array, and the catch below absorbs it.
							JSONArray array = obj.getJSONArray("Data");
							if (array == null)
								return;
							List<JSONObject> list = getSpinnerList(array.toString());
							((SpinnerAdapter) spinner.getAdapter()).addJSONObjectList(list);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}
			});
			wse.fire();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Turns a JSON array string into a list of its objects. A null or empty string, or text that
	 * fails to parse, gives an empty list. JSON null entries are skipped, so "[{…},null]" yields
	 * one element.
	 */
	private List<JSONObject> getSpinnerList(String string) {
		List<JSONObject> list = new ArrayList<JSONObject>();
		try {
			if(TextUtils.isEmpty(string)){
				return list;
			}
			JSONArray	array = new JSONArray(string);
			if (string != null) {
				for (int i = 0; i < array.length(); i++) {
					if (array.isNull(i) || array.get(i) == null)
						continue;
					list.add((JSONObject) array.get(i));
				}
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return list;
	}

	/**
	 * ArrayAdapter that shows each option object's "value" string, with one layout for the closed
	 * spinner and another for its drop-down rows.
	 */
	public class SpinnerAdapter extends ArrayAdapter<JSONObject> {
		int layoutId;
		int dropDownResource;
		/**
		 * The same list given to ArrayAdapter's constructor, which ArrayAdapter uses as its
		 * backing list, so changes made here change what the spinner shows.
		 */
		List<JSONObject> optionsList;

		public SpinnerAdapter(Context context, int textViewResourceId, List<JSONObject> optionsList) {
			super(context, textViewResourceId, optionsList);
			this.layoutId = textViewResourceId;
			this.optionsList = optionsList;
		}

		/**
		 * Replaces the options in place; clearing first means a server result overrides any
		 * options parsed from the parameter.
		 */
		public void addJSONObjectList(List<JSONObject> list) {
			optionsList.clear();
			optionsList.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public void setDropDownViewResource(int resource) {
			this.dropDownResource = resource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return createViewFromResource(position, convertView, parent, layoutId);
		}

		/**
		 * Reuses convertView when one is given and inflates the layout otherwise. The row's
		 * android.R.id.text1 shows the entry's "value". If that key is missing or the layout has
		 * no text1, the exception is printed and the row keeps its earlier text.
		 */
		private View createViewFromResource(int position, View convertView, ViewGroup parent, int resource) {
			View view;
			TextView text;
			if (convertView == null) {
				view = LayoutInflater.from(getContext()).inflate(resource, parent, false);
			} else {
				view = convertView;
			}
			try {
				JSONObject entry = getItem(position);
				text = (TextView) view.findViewById(android.R.id.text1);
				text.setTextColor(Color.BLACK);
				text.setText(entry.getString("value"));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return view;
		}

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

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			return createViewFromResource(position, convertView, parent, dropDownResource);
		}
	}

}
