/*
 * Models a command that belongs to an integration, together with its input parameters, and turns
 * it into command text and database changes. getFormattedCommand fills the placeholders of the
 * full command from the values held by the EditText and Spinner views attached to each Parameters
 * entry. Both save and remove come in two forms: with a Context they write through a DAO at once,
 * and without one they return a ContentProviderOperation for a caller to apply. A rowId of -1
 * marks an unsaved record, and that value decides between insert and update in both save forms.
 * Parameters follows the same pattern with its own table, linked to its parent row by
 * commandRowId.
 */
package com.synomex.model;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Spinner;

import com.synomex.App;
import com.synomex.R;
import com.synomex.dao.IntegrationCommandDAO;
import com.synomex.dao.IntegrationCommandParamDAO;
import com.synomex.database.Tables;
import com.synomex.utils.LogUtility;
import com.synomex.utils.Utility;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class IntegrationCommand {


	/**
	 * This will be set for while fetching data from db.
	 */
	private int rowId = -1;
	private String command;
	private String redirectURL;

	/**
	 * Template read by getFormattedCommand, where each <paramKey> is replaced by that parameter's
	 * value.
	 */
	private String fullCommand;
	private String integrationId;
	private boolean isFavourite;
	private IntegrationItem integrationItem;
	private String name;
	private String searchField;
	private String defaultField;
	private int position;
	private boolean isDBCall;
	private String textColor;
	/* Custom App Badge count if any*/
	private int badgeCount;
	private int order;
	private boolean deleted;

	private String fileName;
	private String queryMode;

	/**
	 * Parameters whose keys match the placeholders in fullCommand, walked in list order by
	 * getFormattedCommand.
	 */
	private List<Parameters> params;
	
	public IntegrationCommand(){}
	
	public IntegrationCommand(String name) {
		this.name = name;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getCommand() {
		return command;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setParams(List<Parameters> params) {
		this.params = params;
	}

	public List<Parameters> getParams() {
		return params;
	}

	public void setIntegrationItem(IntegrationItem integrationItem) {
		this.integrationItem = integrationItem;
	}

	public String getFullCommand() {
		return fullCommand;
	}

	public void setFullCommand(String fullCommand) {
		this.fullCommand = fullCommand;
	}

	public String getIntegrationId() {
		return integrationId;
	}

	public void setIntegrationId(String integrationId) {
		this.integrationId = integrationId;
	}

	public boolean isFavourite() {
		return isFavourite;
	}

	public void setFavourite(boolean isFavourite) {
		this.isFavourite = isFavourite;
	}

	public int getRowId() {
		return rowId;
	}

	public void setRowId(int rowId) {
		this.rowId = rowId;
	}

	public IntegrationItem getIntegrationItem() {
		return integrationItem;
	}

	/**
	 * Writes this command through IntegrationCommandDAO. The empty-id check sits outside the try,
	 * so its IllegalStateException reaches the caller, while any DAO failure is only logged; after
	 * a failed insert rowId stays -1.
	 */
	public void save(Context context) {
		if(TextUtils.isEmpty(integrationId))
			throw new IllegalStateException("Integration id is null");
		
		try{
			IntegrationCommandDAO integrationCommandDAO = new IntegrationCommandDAO(context, this);
			
			// Insert when not yet stored, otherwise update
			if(rowId == -1){
				// The new row id is kept so that a later call updates this row instead of
				// inserting again.
				rowId = integrationCommandDAO.save();
			}else{
				integrationCommandDAO.update();
			}
		}catch (Exception e) {
			LogUtility.printErrorMessage(IntegrationCommand.class.getSimpleName() + ":: save(context)", e);
		}
	}
	
	/**
	 * Deletes this command from its table
	 * @param context
	 */
	public void remove(Context context) {
		// This guard lets its exception escape, whereas errors from the DAO are logged and
		// swallowed.
		if(TextUtils.isEmpty(integrationId))
			throw new IllegalStateException("Integration id is null");
		
		try{
			IntegrationCommandDAO integrationCommandDAO = new IntegrationCommandDAO(context, this);
			integrationCommandDAO.remove();
		}catch (Exception e) {
			LogUtility.printErrorMessage(IntegrationCommand.class.getSimpleName() + ": remove(context) :", e);
		}
	}

	/**
	 * Builds, but does not run, a delete keyed on rowId, so it targets a stored row only once
	 * rowId has been set from the database or by save(Context).
	 */
	public ContentProviderOperation remove(){
		return ContentProviderOperation
				.newDelete(Tables.IntegrationCommandTableModel.CONTENT_URI)
				.withSelection("_id =?",new String[]{String.valueOf(rowId)})
				.build();
	}

	/**
	 * Batch form of save(Context): it returns an insert when rowId is -1 and otherwise an update
	 * of that _id, using the DAO only to build the column values. It has no integrationId check,
	 * leaves rowId unchanged, and returns null if building the values throws, so a caller
	 * collecting operations must handle null.
	 */
	public ContentProviderOperation save() {

		try {
			// No Context is passed in, so the application context comes from the App singleton.
			Context context = App.getInstance().getApplicationContext();
			IntegrationCommandDAO integrationCommandDAO = new IntegrationCommandDAO(context, this);

			// Insert when not yet stored, otherwise update
			if (rowId == -1) {
				return ContentProviderOperation
						.newInsert(Tables.IntegrationCommandTableModel.CONTENT_URI)
						.withValues(integrationCommandDAO.getContentValue())
						.build();
			} else {
				return ContentProviderOperation
						.newUpdate(Tables.IntegrationCommandTableModel.CONTENT_URI)
						.withValues(integrationCommandDAO.getContentValue())
						.withSelection(
								"_id =? ",
								new String[]{String.valueOf(rowId)})
						.build();
			}
		} catch (Exception e) {
			LogUtility.printErrorMessage(IntegrationCommand.class.getSimpleName(), e);
			return null;
		}
	}

	/**
	 * Fetches formated command like [ /leaves (~~1~~) ]
	 */
	public String getFormattedCommand(){

		StringBuilder builder = new StringBuilder();
		try {
			
			// Any command text containing "help" is returned as is, and its parameters are
			// ignored.
			if (getCommand().contains("help")) {
				builder.append(getCommand());
			} else {
				
				String command = getFullCommand();
				if(command != null){
					
					// A command without parameters is returned unchanged.
					if(getParams() != null && getParams().size() > 0){
						
						String[] paramValues = new String[getParams().size()];
						Spinner selectSpinnerField = null;
						String value = null;
						Parameters param = null;
						for (int i = 0; i < getParams().size(); i++) {
							
							param = getParams().get(i);
							// Each parameter yields one value: a select wraps the key of the
							// chosen JSONObject in ~~, an empty optional field becomes NULL, and a
							// filled field is trimmed and wrapped in ~~. A select whose item is
							// not a JSONObject throws, and the outer catch then gives an empty
							// result.
							if(param.isSelect()){
								selectSpinnerField = param.getSpinnerValue();
								value = "~~"+((JSONObject)selectSpinnerField.getSelectedItem()).getString("key")+"~~";
								
							}else if(!param.isRequired() && Utility.isEmpty(param.getValue().getText().toString())){
								value = "NULL";
							}else{
								// An empty required field gets an error icon at its right edge and
								// the method returns null at once, so callers must tell null
								// (invalid input) apart from the empty string of the catch path.
								if(param.isRequired() && Utility.isEmpty(param.getValue().getText().toString())){
									param.getValue().setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.indicator_input_error, 0);
									return null;
								}
							
								value = "~~" + param.getValue().getText().toString().trim() + "~~";
							}
							
							// String.replace swaps every occurrence of <paramKey>. For example,
							// the full command "/leave <days> <note>", with days holding " 3 " and
							// the optional note empty, becomes "/leave ~~3~~ NULL".
							command = command.replace("<"+param.getParamKey()+">", value);
						}
						
						builder.append(command);
					}else{
						builder.append(command);
					}
				}
			}
		} catch (Exception e) {
			// The builder is appended to only after all replacements, so on any exception it is
			// still empty and an empty string is returned; a null getCommand() also ends up here.
			e.printStackTrace();
		}
		return builder.toString();
	}

	public String getSearchField() {
		return searchField;
	}

	public void setSearchField(String searchField) {
		this.searchField = searchField;
	}

	public String getDefaultField() {
		return defaultField;
	}

	public void setDefaultField(String defaultField) {
		this.defaultField = defaultField;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isDBCall() {
		return isDBCall;
	}

	public void setDBCall(boolean isDBCall) {
		this.isDBCall = isDBCall;
	}

	public int getBadgeCount() {
		return badgeCount;
	}

	public void setBadgeCount(int badgeCount) {
		this.badgeCount = badgeCount;
	}

	public String getRedirectURL() {
		return redirectURL;
	}

	public void setRedirectURL(String redirectURL) {
		this.redirectURL = redirectURL;
	}

	public String getTextColor() {
		return textColor;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	
	public String getQueryMode() {
		return queryMode;
	}

	public void setQueryMode(String queryMode) {
		this.queryMode = queryMode;
	}

	/**
	 * One input of a command: its placeholder key, the flags that decide how getFormattedCommand
	 * reads it, and the on-screen view it is read from. It is stored in its own table and tied to
	 * the parent row by commandRowId.
	 */
	public static class Parameters {
		
		/**
		 * This will be set for while fetching data from db.
		 */
		private int rowId = -1;
		private String paramKey;
		private String title;
		/**
		 * A value of 1 means required; isRequired treats any other value as optional.
		 */
		private int required;
		private String placeholder;
		/**
		 * Views set by the screen that shows the command; getFormattedCommand reads the text
		 * field, or the spinner when isSelect is true.
		 */
		private EditText valueTextField;
		private Spinner spinnerField;
		private int type;
		private boolean favorite;
		private IntegrationCommand integrationCommand;
		/**
		 * Row id of the parent command; save(Context) refuses to run while it is -1.
		 */
		private int commandRowId = -1;
		/**
		 * A value of 1 marks a select parameter read from spinnerField; any other value means the
		 * text field is used.
		 */
		private int select;
		private HashMap<String, String> optionsMap;
		private String options;
		
		public Parameters(){}
		
		public void setTitle(String title) {
			this.title = title;
		}

		public String getTitle() {
			return title;
		}

		public void setFavorite(boolean favorite) {
			this.favorite = favorite;
		}

		public boolean isFavorite() {
			return favorite;
		}

		public void setRequired(int required) {
			this.required = required;
		}

		public int getRequired() {
			return required;
		}

		public boolean isRequired() {
			return required == 1;
		}

		public void setPlaceholder(String placeholder) {
			this.placeholder = placeholder;
		}

		public String getPlaceholder() {
			return placeholder;
		}

		public void setType(int type) {
			this.type = type;
		}

		public int getType() {
			return type;
		}

		public void setIntegrationCommand(IntegrationCommand integrationCommand) {
			this.integrationCommand = integrationCommand;
		}

		public IntegrationCommand getIntegrationCommand() {
			return integrationCommand;
		}

		public void setValue(EditText valueTextField) {
			this.valueTextField = valueTextField;
		}
		
		
		public void setSpinnerValue(Spinner spinnerField) {
			this.spinnerField = spinnerField;
		}

		public Spinner getSpinnerValue() {
			return spinnerField;
		}
		
		public EditText getValue() {
			return valueTextField;
		}

		public String getParamKey() {
			return paramKey;
		}

		public void setParamKey(String paramKey) {
			this.paramKey = paramKey;
		}

		public int getRowId() {
			return rowId;
		}

		public void setRowId(int rowId) {
			this.rowId = rowId;
		}
		
		public int getCommandRowId() {
			return commandRowId;
		}

		public void setCommandRowId(int commandRowId) {
			this.commandRowId = commandRowId;
		}
		
		public int getSelect() {
			return select;
		}

		public void setSelect(int select) {
			this.select = select;
		}
		
		public boolean isSelect(){
			return select == 1;
		}

		public HashMap<String, String> getOptionsMap() {
			return optionsMap;
		}

		public void setOptionsMap(HashMap<String, String> optionsMap) {
			this.optionsMap = optionsMap;
		}
		
		public String getOptions() {
			return options;
		}

		public void setOptions(String options) {
			this.options = options;
		}

		/**
		 * Inserts or updates through IntegrationCommandParamDAO and keeps the new row id after an
		 * insert. The IllegalStateException for a missing commandRowId escapes, while DAO errors
		 * are only logged.
		 */
		public void save(Context context){
			

			if(-1 == commandRowId)
				throw new IllegalStateException("Invalid command row Id  : " + -1);
				
			try{
					IntegrationCommandParamDAO dao = new IntegrationCommandParamDAO(context, this);
					if(rowId == -1){

						rowId = dao.save();
					}else{

						dao.update();
					}
				
			}catch (Exception e) {
				LogUtility.printErrorMessage(Parameters.class.getSimpleName(), e);
			}
		}

		/**
		 * Builds an insert, or an update of the _id in rowId, for a batch, as
		 * IntegrationCommand.save() does; it does not check commandRowId, leaves rowId unchanged
		 * and returns null on failure.
		 */
		public ContentProviderOperation save(){

			try{

				Context context = App.getInstance().getApplicationContext();
				IntegrationCommandParamDAO dao = new IntegrationCommandParamDAO(context, this);
				if(rowId == -1){

					return ContentProviderOperation
							.newInsert(Tables.IntegrationCommandParamTableModel.CONTENT_URI)
							.withValues(dao.getContentValue())
							.build();
				}else{

					return ContentProviderOperation
							.newUpdate(Tables.IntegrationCommandParamTableModel.CONTENT_URI)
							.withValues(dao.getContentValue())
							.withSelection(
									"_id =? ",
									new String[]{String.valueOf(rowId)})
							.build();
				}

			}catch (Exception e) {
				LogUtility.printErrorMessage(Parameters.class.getSimpleName(), e);
			}

			return null;
		}

		/**
		 * Deletes from table
		 */
		public ContentProviderOperation remove(){

			// Selects the row by rowId, so it targets a stored row only once rowId holds a stored
			// id.
			return ContentProviderOperation
					.newDelete(Tables.IntegrationCommandParamTableModel.CONTENT_URI)
					.withSelection("_id =?",new String[]{String.valueOf(rowId)})
					.build();

		}
	}
	
	
}
