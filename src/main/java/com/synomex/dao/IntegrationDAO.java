/*
 * Maps integration records between server JSON, an Integration model held in the integration
 * field, and rows of the integration table reached through the content resolver. A JSON object is
 * merged onto any stored row with the same integration id. After that, save inserts the row and
 * its commands, while update and remove target the row by its _id. Query methods build Integration
 * objects column by column from cursor rows and close the cursor themselves. Static helpers apply
 * app versions from a server array, build a version array for the app itself, and set or clear the
 * secret and token columns.
 */
package com.synomex.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import com.synomex.App;
import com.synomex.database.Tables;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.IntegrationCommand;
import com.synomex.model.dto.Integration;
import com.synomex.pref.SynomexPref;
import com.synomex.service.AppConfigManager;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegrationDAO extends BaseDAO {
	/**
	 * The record that save, update, remove and getContentValue act on; getLatestCreatedIntegration
	 * replaces it when it finds a row.
	 */
	private Integration integration;
	/**
	 * Matches one row by integration id and signed-in user id; only
	 * getConfiguredIntegrationDetails uses it.
	 */
	private String whereClause = "integrationId =? AND authUserId =?";

	public IntegrationDAO(Context context) {
		super(context);
		integration = new Integration();
	}

	public IntegrationDAO(Context context, Integration integration) {
		super(context);
		this.integration = integration;
	}

	/**
	 * Builds the model from server JSON; it throws if the object is null, and getString throws if
	 * integrationID is absent.
	 */
	public IntegrationDAO(Context context, JSONObject jsonObject)
			throws Exception {
		super(context);
		updateIntegration(jsonObject);
	}

	public Integration getIntegration() {
		return integration;
	}

	/**
	 * Merges server JSON over the stored row for the same integration id. Fields the JSON leaves
	 * empty or zero keep their stored values, while the name and id are always set from the JSON.
	 */
	private void updateIntegration(JSONObject jsonObject) throws Exception {
		if (jsonObject == null) {
			throw new IllegalArgumentException("Invalid JSON object");
		}
		String integrationId = jsonObject.getString("integrationID");
		String integrationName = (String) Utility.getJsonObjectValue(jsonObject,
				"name");

		// A missing apiURL becomes an empty string, which the check further down treats as absent,
		// so the stored URL is kept.
		String integrationURL = jsonObject.has("apiURL") ? jsonObject
				.getString("apiURL") : "";
		String index = (String) Utility.getJsonObjectValue(jsonObject,
				"index");

		boolean isOAuthIntegration = Utility.getJsonObjectBooleanValue(
				jsonObject, "isOauth");

		String label = (String) Utility.getJsonObjectValue(jsonObject,
				"label");
		String mobileIcon = (String) Utility.getJsonObjectValue(jsonObject,
				"mobileIcon");

		int sort = Utility.getJsonObjectIntValue(jsonObject,
				"sort");

		int appVersion = Utility.getJsonObjectIntValue(jsonObject,
				"ver");
		
		// Unlike the other optional fields, a missing hideMobileHeader becomes 0 and is still
		// written at the end, replacing any stored value.
		int hideMobileHeader = jsonObject.has("hideMobileHeader")? Utility.getJsonObjectIntValue(jsonObject,
				"hideMobileHeader"):0;

		// A lookup failure is logged and then falls through to a fresh Integration below.
		try {
			this.integration = getIntegrationDetails(integrationId);
		} catch (Exception e) {
			e.printStackTrace();
			KinsisLog.sendExceptionLog("IntegrationDAO :: updateIntegration :: " + e.getMessage());
		}
		if (this.integration == null) {
			this.integration = new Integration();
		}
		this.integration.setIntegrationName(integrationName);
		this.integration.setIntegrationId(integrationId);

		// The comparison runs before the version is overwritten. A stored 3 and a JSON ver of 4
		// set the flag and store 4. A ver of 0 against a stored 3 also sets the flag, yet the next
		// check keeps the stored 3.
		this.integration.setAppVerChanged(appVersion != this.integration.getAppVersion());
		if (appVersion > 0) {
			this.integration.setAppVersion(appVersion);
		}
		if (!TextUtils.isEmpty(integrationURL)) {
			this.integration.setConfigURL(integrationURL);
		}

		if (!TextUtils.isEmpty(index)) {
			this.integration.setIndex(index);
		}
		// Checking for the key means an explicit false is written, while a missing key keeps the
		// stored flag.
		if (jsonObject.has("isOauth")) {
			this.integration.setOAuth(isOAuthIntegration);
		}
		if (!TextUtils.isEmpty(label)) {
			this.integration.setLabel(label);
		}
		if (!TextUtils.isEmpty(mobileIcon)) {
			this.integration.setMobileIcon(mobileIcon);
		}
		if (sort > 0) {
			this.integration.setSort(sort);
		}
		this.integration.setHideMobileHeader(hideMobileHeader);
	}

	/**
	 * Flattens the held model into column values for insert and update, or returns null when no
	 * model is held. isOAuth is written as the text true or false and expiredTime as decimal text.
	 * isCustomApp and isAppVerChanged become 1 or 0, which getIntegrationFromCursor reads back as
	 * booleans.
	 */
	public ContentValues getContentValue() {
		if (integration == null) {
			return null;
		}
		ContentValues contentValues = new ContentValues();
		contentValues.put("authUserId",
				integration.getAuthUserId());
		contentValues.put("integrationId",
				integration.getIntegrationId());
		contentValues.put("integrationName",
				integration.getIntegrationName());
		contentValues.put("creationDate",
				integration.getCreationDate());
		contentValues.put("displayOrder",
				integration.getDisplayOrder());

		contentValues.put("configUrl",
				integration.getConfigURL());

		contentValues.put("indexOfIntegration",
				integration.getIndex());

		contentValues.put("isOAuth",
				Boolean.toString(integration.isOauth()));

		contentValues.put("label", integration.getLabel());
		contentValues.put("mobileIcon",
				integration.getMobileIcon());
		contentValues.put("sort", integration.getSort());
		contentValues.put("isCustomApp",
				integration.isCustomApp() ? 1 : 0);
		contentValues.put("isAppVerChanged",
				integration.isAppVerChanged() ? 1 : 0);
		contentValues.put("appVersion",
				integration.getAppVersion());

		contentValues.put("secretKey",
				integration.getSecretKey());
		contentValues.put("tokenKey",
				integration.getTokenKey());

		contentValues.put("expiredTime",
				Long.toString(integration.getExpiredTime()));
		contentValues.put("lFC",
				integration.getLoadFromClient());
		contentValues.put("hideMobileHeader",
				integration.getHideMobileHeader());
		return contentValues;
	}

	/**
	 * Always inserts a new row. Commands are saved only when the insert returned a URI. The result
	 * is the parsed row id, or -1 when no model is held or no URI came back.
	 */
	@Override
	public int save() {
		if (integration == null) {
			return -1;
		}
		int id = -1;
		Uri uri = getContext().getContentResolver().insert(
				Tables.IntegrationTableModel.CONTENT_URI, getContentValue());
		if (uri != null) {
			saveIntegrationCommand();
			id = (int) ContentUris.parseId(uri);
		}
		return id;
	}

	/**
	 * Stamps each command with this integration's id before saving it, so every command row
	 * carries its parent's id; a null command list saves nothing.
	 */
	private void saveIntegrationCommand() {
		if (integration.getIntegrationCommands() == null) {
			return;
		}
		for (IntegrationCommand integrationCommand : integration
				.getIntegrationCommands()) {
			integrationCommand.setIntegrationId(integration.getIntegrationId());
			integrationCommand.save(getContext());
		}
	}

	/**
	 * Reads every row into a list and closes the cursor on every path. A null cursor or one with
	 * no rows gives null, so callers of the list queries below must handle null. If a row fails to
	 * read, the rows read before it are returned.
	 */
	private List<Integration> buildIntegrationObject(Cursor cursor) {
		List<Integration> list = new ArrayList<Integration>();
		try {
			// From the cursor's initial position, moveToNext lands on the first row, so the
			// do-while visits each row exactly once.
			if (cursor != null && cursor.moveToNext()) {
				do {
					list.add(getIntegrationFromCursor(cursor));
				} while (cursor.moveToNext());
				return list;
			}
			// No cursor or no rows yields null rather than an empty list
			return null;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	/**
	 * Copies the current row into ContentValues and maps the columns by name. The flag, version,
	 * expiry, lFC and hideMobileHeader columns are read straight from the cursor instead.
	 */
	private Integration getIntegrationFromCursor(Cursor cursor) {
		ContentValues values = new ContentValues();
		DatabaseUtils.cursorRowToContentValues(cursor, values);
		Integration integration = new Integration();
		integration.setRowId(values.getAsInteger("_id"));
		integration.setAuthUserId(values
				.getAsString("authUserId"));
		integration.setIntegrationId(values
				.getAsString("integrationId"));
		integration.setIntegrationName(values
				.getAsString("integrationName"));
		integration.setCreationDate(values
				.getAsLong("creationDate"));
		integration.setDisplayOrder(values
				.getAsInteger("displayOrder"));
		integration.setConfigURL(values
				.getAsString("configUrl"));
		integration.setIndex(values
				.getAsString("indexOfIntegration"));
		integration
				.setOAuth(values
						.getAsBoolean("isOAuth"));

		integration.setLabel(values.getAsString("label"));
		integration.setMobileIcon(values
				.getAsString("mobileIcon"));
		integration.setSort(values.getAsInteger("sort"));
		// Only a stored 1 reads as true; 0 or any other value reads as false.
		integration.setCustomApp(cursor.getInt(cursor
				.getColumnIndex("isCustomApp")) == 1);
		integration.setAppVerChanged(cursor.getInt(cursor
				.getColumnIndex("isAppVerChanged")) == 1);
		integration.setAppVersion(cursor.getInt(cursor
				.getColumnIndex("appVersion")));

		integration.setSecretKey(values
				.getAsString("secretKey"));
		integration.setTokenKey(values
				.getAsString("tokenKey"));
		integration.setExpiredTime(cursor.getLong(cursor
				.getColumnIndex("expiredTime")));
		integration.setLoadFromClient(cursor.getInt(cursor
				.getColumnIndex("lFC")));
		integration.setHideMobileHeader(cursor.getInt(cursor
				.getColumnIndex("hideMobileHeader")));
		return integration;

	}

	/**
	 * Returns the first row for this integration id owned by the signed-in user. It returns null
	 * for a null id, when no user is signed in, when no row matches, or when the query throws.
	 */
	public Integration getConfiguredIntegrationDetails(String integrationId) {
		if (integrationId == null) {
			return null;
		}
		Integration integration = null;
		Cursor cursor = null;
		try {
			if (AuthenticatedUser.currentUser() == null || AuthenticatedUser.currentUser().getUserId() == null) {
				return null;
			}
			cursor = query(Tables.IntegrationTableModel.CONTENT_URI, null,
					whereClause, new String[] { integrationId,
							AuthenticatedUser.currentUser().getUserId() }, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					integration = getIntegrationFromCursor(cursor);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return integration;
	}

	/**
	 * Matches on integration id alone, so rows of any user qualify, and the first row the provider
	 * returns is used.
	 */
	public Integration getIntegrationDetails(String integrationId) {
		if (integrationId == null) {
			return null;
		}
		Integration integration = null;
		Cursor cursor = null;
		try {
			cursor = query(Tables.IntegrationTableModel.CONTENT_URI, null,
					"integrationId =?",
					new String[] { integrationId }, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					integration = getIntegrationFromCursor(cursor);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return integration;
	}

	/**
	 * Sorts case-insensitively by name; an empty table gives null, not an empty list.
	 */
	public List<Integration> getAllIntegrations() {
		Cursor cursor = query(
				Tables.IntegrationTableModel.CONTENT_URI,
				null,
				null,
				null,
				"LOWER(integrationName) asc");
		return buildIntegrationObject(cursor);
	}

	/**
	 * With isVerChanged true, only custom apps whose version-changed flag is 1 are returned; with
	 * false, all custom apps are returned whatever the flag.
	 */
	public List<Integration> getAllCustomAppIntegrations(boolean isVerChanged) {
		String selection = "isCustomApp =?";
		String[] selectionArgs = new String[] { String.valueOf(1) };

		if (isVerChanged) {
			selection = selection + " AND "
					+ "isAppVerChanged" + " =?";
			selectionArgs = new String[] { String.valueOf(1),
					String.valueOf(1) };
		}

		Cursor cursor = query(
				Tables.IntegrationTableModel.CONTENT_URI,
				null,
				selection,
				selectionArgs,
				"LOWER(integrationName) asc");
		return buildIntegrationObject(cursor);
	}

	public List<Integration> getIntegrationsForAuthUser(String authUser) {
		if (authUser == null) {
			return null;
		}

		Cursor cursor = query(Tables.IntegrationTableModel.CONTENT_URI, null,
				"authUserId =? ",
				new String[] { authUser }, null);
		return buildIntegrationObject(cursor);
	}

	/**
	 * ASC puts isCustomApp 0 before 1, then sort ascending within each group. For rows with
	 * isCustomApp/sort of 1/5, 0/7 and 0/2, true gives 0/2, 0/7, 1/5 and false gives 1/5, 0/2,
	 * 0/7.
	 */
	public List<Integration> getIntegrationsForAuthUser(String authUser,
			boolean isCustomAppFirst) {
		if (authUser == null) {
			return null;
		}

		String defSortByCustomApp = "isCustomApp"
				+ (isCustomAppFirst ? " ASC " : " DESC ");
		String sorting = defSortByCustomApp + ", "
				+ "sort" + " ASC ";

		Cursor cursor = query(Tables.IntegrationTableModel.CONTENT_URI, null,
				"authUserId =? ",
				new String[] { authUser }, sorting);
		return buildIntegrationObject(cursor);
	}

	/**
	 * Every row selected here has isCustomApp 1, so the first sort key ties and the rows come out
	 * ordered by sort alone.
	 */
	public List<Integration> getCustomAppIntegrationsForAuthUser(
			String authUser, boolean isCustomAppFirst) {
		if (authUser == null) {
			return null;
		}

		String defSortByCustomApp = "isCustomApp"
				+ (isCustomAppFirst ? " ASC " : " DESC ");
		String sorting = defSortByCustomApp + ", "
				+ "sort" + " ASC ";

		String selection = "authUserId =?"
				+ " AND "
				+ "isCustomApp" + " =?";

		String[] selectionArgs = new String[] { authUser,
				String.valueOf(1)};

		Cursor cursor = query(Tables.IntegrationTableModel.CONTENT_URI, null,
				selection, selectionArgs, sorting);
		return buildIntegrationObject(cursor);
	}
	
	/**
	 * Targets the row by _id, so the model must carry the row id it was read with. Its commands
	 * are saved again after the row update, however many rows changed.
	 */
	@Override
	public void update() {
		if (integration == null) {
			return;
		}
		getContext().getContentResolver().update(
				Tables.IntegrationTableModel.CONTENT_URI, getContentValue(),
				"_id =? ",
				new String[] { String.valueOf(integration.getRowId()) });
		saveIntegrationCommand();
	}

	/**
	 * Deletes only the integration row by _id and reports whether any row went.
	 */
	@Override
	public boolean remove() {
		if (integration == null) {
			return false;
		}
		return getContext().getContentResolver().delete(
				Tables.IntegrationTableModel.CONTENT_URI,
				"_id =? ",
				new String[] { String.valueOf(integration.getRowId()) }) > 0;
	}
	
	/**
	 * Loads the row with the newest creationDate, from any user, into the held field and returns
	 * it. With no rows or a failed query, the previously held model is returned unchanged.
	 */
	public Integration getLatestCreatedIntegration() {
        Cursor cursor = null;

        try {
            cursor = getContext().getContentResolver().query(Tables.IntegrationTableModel.CONTENT_URI,
                    null, null, null,
                   "creationDate DESC");
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                	integration = getIntegrationFromCursor(cursor);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return integration;
    }

	public static void updateIntegrationAppVersion(
			JSONArray customApplicationsArr) throws JSONException {
		updateIntegrationAppVersion(customApplicationsArr, false);
	}
	
	/**
	 * Applies server versions to the signed-in user's custom-app rows. Each element gives the id
	 * under key 1 and the version under ver, or under 2 in the alternate format. An unknown id
	 * creates a new custom-app row for the user. A known id is skipped when its version is
	 * unchanged; otherwise it is marked changed and saved.
	 */
	public static void updateIntegrationAppVersion(
			JSONArray customApplicationsArr, boolean isUsingAlternateJsonKey) throws JSONException {
		JSONObject object = null;
		new ArrayList<String>();
		for (int i = 0; i < customApplicationsArr.length(); i++) {
			// Returning instead of continuing means no element after a null one is applied.
			if (customApplicationsArr.isNull(i)) {
				return;
			}
			object = customApplicationsArr.getJSONObject(i);
			String applicationId = (String) Utility.getJsonObjectValue(object,
					"1");

			// The version is read from key "2" when the alternate format is used
			int appVer = Utility.getJsonObjectIntValue(object,
					isUsingAlternateJsonKey? "2" : "ver");

			String applicationName = (String) Utility.getJsonObjectValue(object,
					"0");

			if (!TextUtils.isEmpty(applicationId)) {
				IntegrationDAO integrationDAO = new IntegrationDAO(App
						.getInstance().getApplicationContext());

				Integration integration = integrationDAO
						.getConfiguredIntegrationDetails(applicationId);

				String authUserId = AuthenticatedUser.currentUser()
						.getUserId();

				if (integration == null) {
					integration = new Integration();
					integration.setIntegrationId(applicationId);
					integration.setAuthUserId(authUserId);
				} else if (integration.getAppVersion() == appVer) {
					continue;
				}
				integration.setCustomApp(true);
				integration.setAppVersion(appVer);
				integration.setAppVerChanged(true);
				integration
						.save(App.getInstance().getApplicationContext());
			}
		}
	}
	
	/**
	 * Builds a one-element array holding the app's own integration id and the version kept in
	 * preferences. An exception before the final put leaves the array empty.
	 */
	public static JSONArray buildJSONArrIntegrationAppVer(boolean showEntity) {
		JSONArray customApplicationsArr = new JSONArray();
		try {
			JSONObject synomexObject = new JSONObject();

			synomexObject.put("intID", AppConfigManager.getAppConfig().getAppIntID());
			int currentVer =  new SynomexPref(App.getInstance().getApplicationContext()).getIntValue("appVersion");
			
			synomexObject.put("ver",
					currentVer);
			customApplicationsArr.put(synomexObject);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return customApplicationsArr;
	}

	/**
	 * Updates the key columns on every row with this integration id, whatever its user. expDate is
	 * stored as text, the same way getContentValue stores expiredTime.
	 */
	public static void updateIntegrationSecretKeyTime(String integrationId,
			String secretKey, String tokenKey, long expDate) {
		ContentValues values = new ContentValues();
		values.put("secretKey", secretKey);
		values.put("tokenKey", tokenKey);
		values.put("expiredTime",
				Long.toString(expDate));
		App.getInstance().getApplicationContext().getContentResolver()
				.update(Tables.IntegrationTableModel.CONTENT_URI, values,
						"integrationId =? ", new String[]{integrationId});
	}

	/**
	 * Clears both keys and sets expiredTime to 0 on every row of the table.
	 */
	public static void resetAllIntegrationSecretKeyTime() {
		ContentValues values = new ContentValues();
		values.put("secretKey", "");
		values.put("tokenKey", "");
		values.put(
				"expiredTime",
				Long.toString(0L));
		App.getInstance().getApplicationContext().getContentResolver()
				.update(Tables.IntegrationTableModel.CONTENT_URI, values, null, null);
	}
}
