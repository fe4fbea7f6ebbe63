/*
 * Moves app configuration between an AppConfigs object, ContentValues and the AppConfigs table
 * behind a content provider. The instance methods save, update and remove act on the single
 * AppConfigs held by the DAO, and update and remove match its row id. getContentValues and
 * getAppConfigsFromCursor use the same column names and encode flags as 1 or 0, so a row
 * round-trips through them. The static readers query the table and build an object from the first
 * row only. addOrUpdateAppConfigItem parses orgSettings into the stored or a new config, saves it,
 * hands it to AppConfigManager and updates the current user's theme.
 */
package com.synomex.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.synomex.App;
import com.synomex.BuildConfig;
import com.synomex.database.Tables;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.configs.AppConfigs;
import com.synomex.service.AppConfigManager;
import com.synomex.service.IntegrationManager;
import com.synomex.utils.LogUtility;
import com.synomex.utils.ThemeUtils;
import com.synomex.utils.Utility;

import org.json.JSONObject;

/**
 * Instance methods act only on the config held in appConfigs. Static methods need no instance and
 * work from a Context or a JSON response.
 */
@SuppressWarnings({"TryFinallyCanBeTryWithResources", "unused", "SameParameterValue"})
public class AppConfigsDAO extends BaseDAO {

	public static final String TAG = AppConfigsDAO.class.getSimpleName();

	// May be null when passed to the second constructor. In that case save returns -1, update does
	// nothing and remove returns false.
	private AppConfigs appConfigs;

	// Starts from a new, empty AppConfigs rather than null, so the instance methods run on its
	// default field values.
	public AppConfigsDAO(Context context) {
		super(context);
		this.appConfigs = new AppConfigs();
	}

	public AppConfigsDAO(Context context, AppConfigs appConfigs) {
		super(context);
		this.appConfigs = appConfigs;
	}

	/** Method to insert appConfigs into database. */
	@Override
	public int save() throws Exception {
		// -1 is returned when there is no config or when the provider returns no row URI.
		int id = -1;
		if (this.appConfigs != null) {
			Uri uri = getContext().getContentResolver().insert(Tables.AppConfigsTable.CONTENT_URI, getContentValues());
			if (uri != null) {
				// parseId reads the numeric last path segment of the inserted row's URI, and the
				// long result is narrowed to int.
				return (int) ContentUris.parseId(uri);
			}
		}
		return id;
	}

	/** Method to update appConfigs information onto existing database entry. */
	@Override
	public void update() throws Exception {
		if (this.appConfigs == null) {
			return;
		}
		// The row is matched on the _id from getRowId. The count of updated rows is discarded, so
		// callers cannot tell when no row matched.
		getContext().getContentResolver().update(Tables.AppConfigsTable.CONTENT_URI, getContentValues(), "_id =?",
				new String[] { String.valueOf(appConfigs.getRowId()) });

	}

	/** Method to remove appConfigs from the database. */
	@Override
	public boolean remove() throws Exception {
		boolean isDeleted = false;
		if (this.appConfigs != null) {
			int deletedRowCount = getContext().getContentResolver().delete(Tables.AppConfigsTable.CONTENT_URI, "_id =?",
					new String[] { String.valueOf(this.appConfigs.getRowId()) });
			// True only when at least one row matched the row id.
			isDeleted = (deletedRowCount > 0);
		}
		return isDeleted;
	}

	// Builds the column map shared by save and update. _id is left out, so an insert gets a
	// provider-assigned id and an update keeps the row's id. It reads appConfigs without a null
	// check, so callers must test it first, as save and update do. Column names must match those
	// read in getAppConfigsFromCursor, or a field will not survive a round trip.
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("orgID", this.appConfigs.getOrgID());
		values.put("appLogo", this.appConfigs.getAppLogo());
		values.put("appBrandingName", this.appConfigs.getOrgBrandingName());
		values.put("restServerDomain", this.appConfigs.getRestSerURL());
		values.put("socketHost", this.appConfigs.getSocketSerURL());
		values.put("fileHost", this.appConfigs.getFileSerURL());
		values.put("appFileHost", this.appConfigs.getAppFileSerURL());
		values.put("searchDomain", this.appConfigs.getSearchDomain());
		values.put("elasticSearchUrl", this.appConfigs.getElasticSearchUrl());
		values.put("integrationDomain", this.appConfigs.getIntegrationSerURL());
		values.put("privacyPolicyURL", this.appConfigs.getPrivacyPolicyURL());
		values.put("TermsOfServiceURL", this.appConfigs.getTermsOfServiceURL());
		values.put("helpCenterURL", this.appConfigs.getHelpDeskURL());
		values.put("loadControl", this.appConfigs.getLoadControl());
		values.put("loadUrl", this.appConfigs.getLoadUrl());
		values.put("defaultTab", this.appConfigs.getDefaultTab());
		values.put("defaultTheme", this.appConfigs.getDefaultTheme());
		values.put("deviceType", this.appConfigs.getDeviceType());
		// Booleans are stored as 1 or 0, so isByPassLogin true becomes 1. getAppConfigsFromCursor
		// reads them back as ints.
		values.put("byPassLogin", (this.appConfigs.isByPassLogin() == true ? 1 : 0));
		values.put("defaultOrg", this.appConfigs.getDefaultOrg());
		values.put("baseURL", this.appConfigs.getBaseURL());
		values.put("androidBuildVersion", this.appConfigs.getAndroidBuildVersion());
		values.put("showApps", (this.appConfigs.isShowApps() == true ? 1 : 0));
		values.put("showTabs", (this.appConfigs.isShowTabs() == true ? 1 : 0));
		values.put("authKey", this.appConfigs.getAuthKey());
		values.put("defCustApp", (this.appConfigs.isDefaultCustomApp() == true ? 1 : 0));
		values.put("appIntID", this.appConfigs.getAppIntID());
		values.put("defIntCmd", this.appConfigs.getDefaultIntCmd());

		values.put("showAppsTab", (this.appConfigs.isShowAppsTab() == true ? 1 : 0));
		values.put("showRecentTab", (this.appConfigs.isShowRecentTab() == true ? 1 : 0));
		values.put("showContactTab", (this.appConfigs.isShowContactTab() == true ? 1 : 0));
		values.put("showFileTab", (this.appConfigs.isShowFileTab() == true ? 1 : 0));
		values.put("showSettingTab", (this.appConfigs.isShowSettingsTab() == true ? 1 : 0));

		values.put("emailWaterMark", this.appConfigs.getEmailWaterMark());
		values.put("passwordWaterMark", this.appConfigs.getPasswordWaterMark());
		values.put("emailExample", this.appConfigs.getEmailExample());
		values.put("htmlSync", (this.appConfigs.isHtmlFileSync() == true ? 1 : 0));
		values.put("deleteMessageFeature", (this.appConfigs.isDeleteMessageFeature() == true ? 1 : 0));

		return values;
	}

	// Reads the cursor's current row, so the caller must first move it onto a row, as
	// buildAppConfigsFromCursor does with moveToFirst. getColumnIndex gives -1 for a column the
	// cursor lacks.
	public static AppConfigs getAppConfigsFromCursor(Cursor cursor) {
		AppConfigs appConfigs = new AppConfigs();
		appConfigs.setRowId(cursor.getLong(cursor.getColumnIndex("_id")));
		appConfigs.setOrgID(cursor.getString(cursor.getColumnIndex("orgID")));
		appConfigs.setAppLogo(cursor.getString(cursor.getColumnIndex("appLogo")));
		appConfigs.setOrgBrandingName(cursor.getString(cursor.getColumnIndex("appBrandingName")));
		appConfigs.setRestSerURL(cursor.getString(cursor.getColumnIndex("restServerDomain")));
		appConfigs.setSocketSerURL(cursor.getString(cursor.getColumnIndex("socketHost")));
		appConfigs.setFileSerURL(cursor.getString(cursor.getColumnIndex("fileHost")));
		appConfigs.setAppFileSerURL(cursor.getString(cursor.getColumnIndex("appFileHost")));
		appConfigs.setSearchDomain(cursor.getString(cursor.getColumnIndex("searchDomain")));
		appConfigs.setElasticSearchUrl(cursor.getString(cursor.getColumnIndex("elasticSearchUrl")));
		appConfigs.setIntegrationSerURL(cursor.getString(cursor.getColumnIndex("integrationDomain")));
		appConfigs.setPrivacyPolicyURL(cursor.getString(cursor.getColumnIndex("privacyPolicyURL")));
		appConfigs.setTermsOfServiceURL(cursor.getString(cursor.getColumnIndex("TermsOfServiceURL")));
		appConfigs.setHelpDeskURL(cursor.getString(cursor.getColumnIndex("helpCenterURL")));
		appConfigs.setLoadControl(cursor.getString(cursor.getColumnIndex("loadControl")));
		appConfigs.setLoadUrl(cursor.getString(cursor.getColumnIndex("loadUrl")));
		appConfigs.setDefaultOrg(cursor.getString(cursor.getColumnIndex("defaultOrg")));
		appConfigs.setDeviceType(cursor.getInt(cursor.getColumnIndex("deviceType")));
		appConfigs.setDefaultTab(cursor.getInt(cursor.getColumnIndex("defaultTab")));
		appConfigs.setDefaultTheme(cursor.getInt(cursor.getColumnIndex("defaultTheme")));
		// Flag columns are handed back to the setters as the 1 or 0 ints written by
		// getContentValues.
		appConfigs.setByPassLogin(cursor.getInt(cursor.getColumnIndex("byPassLogin")));
		appConfigs.setBaseURL(cursor.getString(cursor.getColumnIndex("baseURL")));
		appConfigs.setShowApps(cursor.getInt(cursor.getColumnIndex("showApps")));
		appConfigs.setShowTabs(cursor.getInt(cursor.getColumnIndex("showTabs")));
		appConfigs.setAndroidBuildVersion(cursor.getString(cursor.getColumnIndex("androidBuildVersion")));
		appConfigs.setAuthKey(cursor.getString(cursor.getColumnIndex("authKey")));
		appConfigs.setDefaultCustomApp(cursor.getInt(cursor.getColumnIndex("defCustApp")));
		appConfigs.setAppIntID(cursor.getString(cursor.getColumnIndex("appIntID")));
		appConfigs.setDefaultIntCmd(cursor.getString(cursor.getColumnIndex("defIntCmd")));

		appConfigs.setShowAppsTab(cursor.getInt(cursor.getColumnIndex("showAppsTab")));
		appConfigs.setShowRecentTab(cursor.getInt(cursor.getColumnIndex("showRecentTab")));
		appConfigs.setShowContactTab(cursor.getInt(cursor.getColumnIndex("showContactTab")));
		appConfigs.setShowFileTab(cursor.getInt(cursor.getColumnIndex("showFileTab")));
		appConfigs.setShowSettingsTab(cursor.getInt(cursor.getColumnIndex("showSettingTab")));

		appConfigs.setEmailWaterMark(cursor.getString(cursor.getColumnIndex("emailWaterMark")));
		appConfigs.setPasswordWaterMark(cursor.getString(cursor.getColumnIndex("passwordWaterMark")));
		appConfigs.setEmailExample(cursor.getString(cursor.getColumnIndex("emailExample")));
		appConfigs.setHtmlFileSync(cursor.getInt(cursor.getColumnIndex("htmlSync")));
		appConfigs.setDeleteMessageFeature(cursor.getInt(cursor.getColumnIndex("deleteMessageFeature")));
		return appConfigs;
	}

	/**
	 * Helper method to retrieve the stored appConfig from the database based on org id.
	 */
	public static AppConfigs getStoredAppConfigss(Context context, String orgId) {
		// An empty or null orgId returns null without running a query.
		if (TextUtils.isEmpty(orgId)) {
			return null;
		}
		// If several rows share the orgID, only the first matching row is used.
		Cursor cursor = context.getContentResolver().query(Tables.AppConfigsTable.CONTENT_URI, null, "orgID =? ",
				new String[] { orgId }, null);
		return buildAppConfigsFromCursor(cursor);
	}

	// Queries with no selection, so it returns the first row in the provider's default order, or
	// null when the table is empty.
	public static AppConfigs getStoredAppConfigs(Context context){
		Cursor cursor = context.getContentResolver().query(Tables.AppConfigsTable.CONTENT_URI,
				null, null, null, null);
		return buildAppConfigsFromCursor(cursor);
	}

	// Returns null for a null cursor, an empty result or any exception while reading. Such an
	// exception is printed rather than thrown.
	private static AppConfigs buildAppConfigsFromCursor(Cursor cursor){
		AppConfigs appConfigs = null;
		try {
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					appConfigs = getAppConfigsFromCursor(cursor);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed in every case, including after a failed read, so callers must
			// not reuse it.
			if (cursor != null) {
				cursor.close();
			}
		}
		return appConfigs;
	}

	// Convenience form that passes false for isFailed.
	public static void addOrUpdateAppConfigItem(JSONObject manageSessionResult){
		addOrUpdateAppConfigItem(manageSessionResult, false);
	}
	// Copies orgSettings from a session response into the stored config and applies it. Any
	// exception is caught at the end and only logged, so the remaining steps are skipped and the
	// caller is not told. Examples are a ClassCastException from a non-string value under a string
	// key, or a JSONException from a non-numeric DT.
	@SuppressWarnings({"WeakerAccess", "ResultOfMethodCallIgnored"})
	public static void addOrUpdateAppConfigItem(JSONObject manageSessionResult, boolean isFailed) {
		try {
			JSONObject orgSettings = (JSONObject) Utility.getJsonObjectValue(manageSessionResult, "orgSettings");
			// A response without orgSettings leaves the stored config untouched.
			if (orgSettings == null) {
				return;
			}

			// Only the key count is logged, not the values, which include authKey.
			LogUtility.printInfoMessage(TAG + ": API Response received, keys = " + orgSettings.length());
			// Each short key is read into the local named beside it, and these casts assume string
			// values.
			String orgBrandingName = (String) Utility.getJsonObjectValue(orgSettings, "ON");
			String logo = (String) Utility.getJsonObjectValue(orgSettings, "OL");
			String baseUrl = (String) Utility.getJsonObjectValue(orgSettings, "BU");
			String baseDomain = (String) Utility.getJsonObjectValue(orgSettings, "BD");

			String restURL = (String) Utility.getJsonObjectValue(orgSettings, "RU");
			String socketURL = (String) Utility.getJsonObjectValue(orgSettings, "SU");
			String fileURL = (String) Utility.getJsonObjectValue(orgSettings, "FU");
			// When isHelitrack is true, the AFU key is ignored and IntegrationManager.APP_FILE_URL
			// is used, falling back to a fixed host when that is empty. Otherwise AFU is read like
			// the other keys.
			String appFileURL = Utility.isHelitrack() ? ( TextUtils.isEmpty(IntegrationManager.APP_FILE_URL) ? "https://devfiles.example" : IntegrationManager.APP_FILE_URL)
					:  (String) Utility.getJsonObjectValue(orgSettings, "AFU");
			String integrationURL = (String) Utility.getJsonObjectValue(orgSettings, "IU");
			String searchDomain = (String) Utility.getJsonObjectValue(orgSettings, "SD");
			String elasticsearchURL = (String) Utility.getJsonObjectValue(orgSettings, "ESU");
			String privacyPolicyURL = (String) Utility.getJsonObjectValue(orgSettings, "PU");
			String termsOfServiceURL = (String) Utility.getJsonObjectValue(orgSettings, "TU");
			String helpCenterURL = (String) Utility.getJsonObjectValue(orgSettings, "HU");
			String loadControl = (String) Utility.getJsonObjectValue(orgSettings, "LC");
			String loadUrl = (String) Utility.getJsonObjectValue(orgSettings, "LU");
			String defOrg = (String) Utility.getJsonObjectValue(orgSettings, "DO");

			// DT defaults to 1 when absent. When present, getInt must parse it as a number, and
			// the result is stored as the default tab.
			int defOs = orgSettings.has("DT") ? orgSettings.getInt("DT") : 1;

			// The theme comes from the build, not from orgSettings: THEME_GRAY when isGWCC is
			// true, otherwise BuildConfig.APP_DEFAULT_THEME.
			int defTheme;
			if (Utility.isGWCC()) {
				defTheme = AuthenticatedUser.THEME_GRAY;
			} else {
				defTheme = BuildConfig.APP_DEFAULT_THEME;
			}

			int byPassLogin = (Utility.getJsonObjectIntValue(orgSettings, "BPL"));
			int deviceType = Utility.getJsonObjectIntValue(orgSettings, "DTY");
			int showTabs = Utility.getJsonObjectIntValue(orgSettings, "ST");
			int showApps = Utility.getJsonObjectIntValue(orgSettings, "SA");
			int defCustApp = Utility.getJsonObjectIntValue(orgSettings, "DCA");
			String authKey = (String) Utility.getJsonObjectValue(orgSettings, "AK");

			String buildVersion = (String) Utility.getJsonObjectValue(orgSettings, "ABV");
			String appIntID = (String) Utility.getJsonObjectValue(orgSettings, "AID");
			String defIntCmd = (String) Utility.getJsonObjectValue(orgSettings, "DIC");

			// The five tab flags default to 1 only when their key is absent. For example, a
			// response without SFT gives showFileTab 1.
			int showAppsTab = orgSettings.has("SAT") ? Utility.getJsonObjectIntValue(orgSettings, "SAT") : 1;
			int showRecentTab = orgSettings.has("SRT") ? Utility.getJsonObjectIntValue(orgSettings, "SRT") : 1;
			int showContactTab = orgSettings.has("SCT") ? Utility.getJsonObjectIntValue(orgSettings, "SCT") : 1;
			int showFileTab = orgSettings.has("SFT") ? Utility.getJsonObjectIntValue(orgSettings, "SFT") : 1;
			int showSettingsTab = orgSettings.has("SST") ? Utility.getJsonObjectIntValue(orgSettings, "SST") : 1;
			String emailWaterMark = (String) Utility.getJsonObjectValue(orgSettings, "EWM");
			String passwordWaterMark = (String) Utility.getJsonObjectValue(orgSettings, "PWM");
			String emailExample = (String) Utility.getJsonObjectValue(orgSettings, "ETE");

			AppConfigsDAO appConfigsDAO = new AppConfigsDAO(App.getInstance().getApplicationContext());
			// The first stored row is reused when present, so the object keeps that row's id and
			// its orgID, which this method never sets. Otherwise a new AppConfigs is filled.
			AppConfigs appConfigs = getStoredAppConfigs(App.getInstance().getApplicationContext());
			if(appConfigs == null){
				appConfigs = new AppConfigs();
			}

			appConfigs.setOrgBrandingName(orgBrandingName);
			appConfigs.setHost(baseDomain);
			appConfigs.setAppLogo(logo);
			appConfigs.setBaseURL(baseUrl);
			appConfigs.setRestSerURL(restURL);
			appConfigs.setSocketSerURL(socketURL);
			appConfigs.setFileSerURL(fileURL);
			appConfigs.setAppFileSerURL(appFileURL);
			appConfigs.setIntegrationSerURL(integrationURL);
			appConfigs.setSearchDomain(searchDomain);
			appConfigs.setElasticSearchUrl(elasticsearchURL);
			appConfigs.setPrivacyPolicyURL(privacyPolicyURL);
			appConfigs.setTermsOfServiceURL(termsOfServiceURL);
			appConfigs.setHelpDeskURL(helpCenterURL);
			appConfigs.setLoadControl(loadControl);
			appConfigs.setLoadUrl(loadUrl);
			appConfigs.setDefaultTab(defOs);
			appConfigs.setDefaultTheme(defTheme);
			appConfigs.setDefaultOrg(defOrg);
			appConfigs.setByPassLogin(byPassLogin);
			appConfigs.setDeviceType(deviceType);
			appConfigs.setAndroidBuildVersion(buildVersion);
			appConfigs.setShowTabs(showTabs);
			appConfigs.setShowApps(showApps);
			appConfigs.setAuthKey(authKey);
			appConfigs.setDefaultCustomApp(defCustApp);
			appConfigs.setDefaultIntCmd(defIntCmd);
			appConfigs.setAppIntID(appIntID);

			appConfigs.setShowAppsTab(showAppsTab);
			appConfigs.setShowRecentTab(showRecentTab);
			appConfigs.setShowContactTab(showContactTab);
			appConfigs.setShowFileTab(showFileTab);
			appConfigs.setShowSettingsTab(showSettingsTab);

			appConfigs.setEmailWaterMark(emailWaterMark);
			appConfigs.setPasswordWaterMark(passwordWaterMark);
			appConfigs.setEmailExample(emailExample);

			// These two flags are fixed here rather than read from the response: HTML sync is set
			// to 0 and message deletion to 1.
			appConfigs.setHtmlFileSync(0);
			appConfigs.setDeleteMessageFeature(1);

			// Saving comes first, then setAppConfigs, then updateAppConfigURLs, so the manager
			// already holds the new object when the URLs are updated.
			appConfigs.save(App.getInstance().getApplicationContext());
			AppConfigManager.getInstance().setAppConfigs(appConfigs);
			AppConfigManager.updateAppConfigURLs();

			// When there is a current user, its theme is set to the build theme passed through
			// ThemeUtils.getValidThemeId and then persisted. With no user, this step is skipped.
			AuthenticatedUser authenticatedUser = AuthenticatedUser.currentUser();
			if (authenticatedUser != null) {
				authenticatedUser.setThemeId(ThemeUtils.getValidThemeId(defTheme));
				authenticatedUser.update(App.getInstance().getApplicationContext());
			}
		} catch (Exception e) {
			// Only the exception message is logged, at debug level.
			LogUtility.printDebugMessage(TAG + " : " + e.getMessage());
		}

	}
}
