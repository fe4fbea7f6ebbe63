/*
 * Keeps the signed-in account as one cached object in a static field, backed by a row in the
 * authenticated-user table that it reaches through the content resolver. currentUser() loads the
 * row whose isActive text is "true" through getActiveUserFromDB and assignValue on first use, and
 * later calls return the cached object after refreshing role permissions. Most save methods write
 * one column and then copy the value into the matching field. They pick the row by userID once it
 * is known and by _id before that. createNewAndDeactivateAll, deactivateAll and resetAuthData
 * control which row is active and clear the cache, and the JSON parsers fill fields that update()
 * writes back in one call.
 */
package com.synomex.model;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;

import com.synomex.App;
import com.synomex.constant.AppConstant;
import com.synomex.dao.IntegrationCommandDAO;
import com.synomex.dao.IntegrationDAO;
import com.synomex.dao.OrganizationDAO;
import com.synomex.database.Tables;
import com.synomex.delegate.IAuthenticationProcess;
import com.synomex.model.dto.Integration;
import com.synomex.model.dto.Organization;
import com.synomex.model.dto.RolePermissions;
import com.synomex.pref.SynomexPref;
import com.synomex.service.IntegrationManager;
import com.synomex.utils.LogUtility;
import com.synomex.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticatedUser implements IAuthenticationProcess{



    /**
     * Prefix for the debug and error messages sent through LogUtility.
     */
    private static final String TAG = AuthenticatedUser.class.getSimpleName();
    private boolean isTermsAndConditionAccepted;
    /**
     * rowId is the _id of this user's row; update() always keys on it, and the save methods use it
     * while userId is still empty. Date columns stored as text are parsed into these longs, with
     * an empty value read as 0.
     */
    private long rowId, otpRequestDate, otpValidationDate, syncContactsDate, authenticationDate, loadContactsDate;
    /**
     * permission holds the role permission numbers joined by ", ", for example "1, 2", as built by
     * getPermissionsFromJSON and tested by checkPermission; email maps to the email_Id column.
     */
    private String orgID,addressBookID,phone,countryCode,userId,personID,name,status, photoPath, lastSeen,
            email,otpMethod,diactivationDate,otp, profilePhotoUpdateDate, webURL, permission,profileKey, profilePhotoDownloadDate ;
    /**
     * designation is also mirrored into SynomexPref, and getDesignation reads it back from there
     * rather than from this field.
     */
    private String updateProfileKey, updateProfileThumb,profileThumbURL, currentLanguage, designation;
    /**
     * notificationCount and syncDate are set only by their save methods and are not read back in
     * assignValue, so a freshly loaded user has 0 for both until they are saved again.
     */
    private long profileVarificationDate, lastUpdateProfileDate, notificationCount, syncDate,lastSyncMessageDate;
    /**
     * isActive is read from the "true"/"false" text column; isEnabledLog and canSendLog are stored
     * as integer 1 or 0 and are read back as true only for 1.
     */
    private boolean isActive, isEnabledLog, canSendLog;
    /**
     * isFirstLogin is kept as 1 or 0, and lastSeenPrivacy as one of the LAST_SEEN_PRIVACY values;
     * roleId is compared with RolePermissions role constants by the is...User checks.
     */
    private int roleId, userType, isFirstLogin, lastSeenPrivacy;
    /**
     * Stored in the lSPrivacy column; isLastSeenPrivacyActive tests for this value, and
     * setLastSeenPrivacy(false) stores the AWAY value.
     */
    public static final int LAST_SEEN_PRIVACY_ACTIVE = 1;
    public static final int LAST_SEEN_PRIVACY_AWAY = 2;


    /**
     * Process-wide cache of the active user. null means the next currentUser() call queries the
     * database again; deactivateAll resets it to null, and createNewAndDeactivateAll replaces it.
     */
    private static AuthenticatedUser currentUser;
    /**
     * Written to and read from the chatBgFilename column.
     */
    private String chatBgFilePath;


    /**
     * Values for chatLayoutDirection, which is stored in the chatLayoutId column.
     */
    public static final int CHAT_LAYOUT_DEFAULT = 1;
    public static final int CHAT_LAYOUT_LEFT = 2;

    /**
     * isNotificationSoundOn is an int in which any non-zero value means on; themeId is stored as
     * given, typically one of the THEME_ values below.
     */
    private int isNotificationSoundOn, themeId, chatLayoutDirection;
    /**
     * Filled from IntegrationDAO when a row is loaded and when loadIntegrationList runs; it stays
     * null for users built only from JSON.
     */
    private List<Integration> integrationList;



    /**
     * Values for themeId, written to the themeId column by update() and by
     * updateAuthenticatedUser.
     */
    public static final int THEME_DEFAULT = 1;
    public static final int THEME_GRAY = 2;
    public static final int THEME_DARK_BLUE = 3;
    public static final int THEME_RED = 4;
    public static final int THEME_PURPLE = 5;
    public static final int THEME_CYNA = 6;
    public static final int THEME_GREEN = 7;
    public static final int THEME_BLUE = 8;
    public static final int THEME_PINK = 9;
    public static final int THEME_YELLOW = 10;
    public static final int THEME_DARK = 11;

    /**
     * Rebuilt from integrationList on each getIntegrationsIds call, so the returned list reflects
     * the integrations held at that moment.
     */
    private List<String> integrationsIds;

    /**
     * Returns the cached user, loading it on the first call; the result is null when no row has
     * isActive "true" or the load fails.
     */
    public static AuthenticatedUser currentUser() {
        // A cache miss runs a content-resolver query, so the first call after deactivateAll or
        // process start touches the database.
        if(currentUser == null)
            currentUser = getActiveUserFromDB();
        else
            getRolePermissions(currentUser.getRoleId());
        return currentUser;
    }



    /**
     * Drops the cached state by reading the active row again; an unsaved field change on the old
     * cached object is lost, and the cache becomes null if no row is active.
     */
    public void updateAuthenticatedUser() {
        currentUser = getActiveUserFromDB();
    }

    /**
     * Runs only when the given statement is an INSERT OR REPLACE into AuthenticateUser. It then
     * writes the cached user's theme, layout, sound, first-login and log flags, sync dates, chat
     * background and thumbnail into the row with the same userID and orgID. This puts those local
     * values back over whatever the replace wrote.
     */
    public void updateAuthenticatedUser(String query, SQLiteDatabase writableDatabase) {
        try {
            if(query != null && query.startsWith("INSERT OR REPLACE INTO AuthenticateUser")) {
                // The int fields are concatenated straight into the SQL. Everything else,
                // including the two booleans as 1/0, goes through bind arguments.
                String queryUpdate = "UPDATE AuthenticateUser SET " +
                        " themeId = " + currentUser.themeId +
                        ", chatLayoutId = " + currentUser.chatLayoutDirection +
                        ", isNotificationSoundOn = " + currentUser.isNotificationSoundOn +
                        ", isFirstLogin = " + String.valueOf(currentUser.isFirstLogin) +
                        ", isEnabledLogs = ?" +
                        ", canSendLog = ?" +
                        ", syncContactsDate = ?" +
                        ", lastSyncMessageDate = ?" +
                        ", chatBgFilename = ?" +
                        ", profileThumbURL = ?" +
                        " WHERE userID = ? AND orgID = ?";
                // The order must match the placeholders: isEnabledLogs, canSendLog,
                // syncContactsDate, lastSyncMessageDate, chatBgFilename, profileThumbURL, then
                // userID and orgID for the WHERE clause. The two dates are bound as text, the form
                // assignValue parses back, and the thumbnail is taken from a fresh read of the
                // active row rather than from the cached field.
                Object[] bindArgs = new Object[] {
                        currentUser.isEnabledLog ? 1 : 0,
                        currentUser.canSendLog ? 1 : 0,
                        String.valueOf(currentUser.getContactSyncTime()),
                        String.valueOf(currentUser.lastSyncMessageDate),
                        currentUser.chatBgFilePath,
                        getActiveUserFromDB().getProfileThumbURL(),
                        String.valueOf(currentUser.userId),
                        String.valueOf(currentUser.orgID)
                };
                // Runs on the caller's writable database handle directly, not through the content
                // resolver that the other methods use.
                writableDatabase.execSQL(queryUpdate, bindArgs);
            }
        }catch(Exception e) {
            // Every failure is only printed, including a null currentUser or no active row during
            // the thumbnail read, so the caller cannot tell whether the row was rewritten.
            e.printStackTrace();
        }
    }
    /**
     * Starts a new login by making every existing row inactive and inserting an empty active row,
     * then caches a user object that knows only that row's _id.
     */
    public static void createNewAndDeactivateAll() {
        try {
            Context context = App.getInstance().getApplicationContext();
            // Done before the insert so that the new row ends up as the only one with isActive
            // "true"; this call also sets currentUser to null.
            AuthenticatedUser.deactivateAll(context);

            ContentValues values = new ContentValues();
            // Stored as the text "true", which is exactly what getActiveUserFromDB matches on.
            values.put("isActive", java.lang.Boolean.toString(true));

            AuthenticatedUser au = new AuthenticatedUser();
            Uri createdRowId = context.getContentResolver().insert(Tables.AuthenticatedUserTableModel.CONTENT_URI, values);
            // The new row id comes from the last path segment of the returned Uri; because userId
            // is still empty, the save methods key on this rowId until a user id is saved.
            au.rowId = ContentUris.parseId(createdRowId);
            currentUser = au;

        } catch(Exception e) {
            // If the insert or the id parsing throws, currentUser stays null from deactivateAll,
            // so the next currentUser() call queries for an active row again.
            e.printStackTrace();
        }
    }

    /**
     * Marks every row in the table inactive, since the selection is null, and empties the cache;
     * the rows themselves are kept and later found by isFirstTimeLogin and getUserLoggedPrevious.
     */
    public static void deactivateAll(Context context) {
        ContentValues values = new ContentValues();
        values.put("isActive", java.lang.Boolean.toString(false));
        context.getContentResolver().update(Tables.AuthenticatedUserTableModel.CONTENT_URI, values, null, null);
        currentUser = null;
    }

    /**
     * Applies a payload that uses one-letter keys: c userId, a name, d status, b email, l
     * lastSeen, e roleId, q userType, s lastSeenPrivacy, f profileThumbURL. Each field keeps its
     * current value when its key is absent, so partial payloads update only what they carry.
     * Nothing is written to the database here; a later update() or save method does that.
     */
    public void parseAuthenticateUserDataFromJsonObjectSN(JSONObject authUserJson) throws JSONException{

        userId = authUserJson.has("c") ? (String)Utility.getJsonObjectValue(authUserJson, "c") : this.userId;
        name = authUserJson.has("a") ? (String)Utility.getJsonObjectValue(authUserJson, "a") : this.name;
        status = authUserJson.has("d") ? (String)Utility.getJsonObjectValue(authUserJson, "d") : this.status;

        email = authUserJson.has("b") ? (String)Utility.getJsonObjectValue(authUserJson, "b") : this.email;
        lastSeen = authUserJson.has("l") ? (String)Utility.getJsonObjectValue(authUserJson, "l") : this.lastSeen;
        // Forced to true whenever a payload is applied, whatever the payload holds.
        isActive = true;
        // getInt throws JSONException when the value cannot be read as an int; that propagates to
        // the caller and leaves the fields assigned above already changed.
        roleId = authUserJson.has("e") ? authUserJson.getInt("e") : this.roleId;

        userType = authUserJson.has("q") ? authUserJson.getInt("q") : this.userType;
        lastSeenPrivacy = authUserJson.has("s") ? Utility.getJsonObjectIntValue(authUserJson, "s") : this.lastSeenPrivacy;
        // Runs after roleId has been settled, so the permissions looked up match the role from
        // this payload or the existing one.
        getRolePermissions(roleId);

        if (authUserJson.has("f")){
            this.profileThumbURL = (String) Utility.getJsonObjectValue(authUserJson, "f");
        }


    }


    /**
     * Applies a full user payload with long keys. Unlike the compact parser, most string fields
     * are assigned unconditionally from Utility.getJsonObjectValue, so an absent key replaces the
     * field with whatever that helper returns for it. roleId keeps its current value when missing,
     * userType defaults to NORMAL and lastSeenPrivacy to ACTIVE.
     */
    public void parseAuthenticateUserDataFromJsonObject(JSONObject authUserJson) throws JSONException{

        this.userId = (String) Utility.getJsonObjectValue(authUserJson, "userID");
        // Falls back to the "userId" spelling when "userID" gives null; if both are missing,
        // userId stays null and getUserId then returns "".
        if(userId == null)
        {
            this.userId = (String) Utility.getJsonObjectValue(authUserJson, "userId");
        }
        phone = (String) Utility.getJsonObjectValue(authUserJson, "mNumber");
        name = (String)Utility.getJsonObjectValue(authUserJson, "name");
        status = (String)Utility.getJsonObjectValue(authUserJson, "status");
        webURL = (String)Utility.getJsonObjectValue(authUserJson, "userURL");
        email = (String)Utility.getJsonObjectValue(authUserJson, "email");
        lastSeen = (String)Utility.getJsonObjectValue(authUserJson, "lastSeen");
        profilePhotoUpdateDate = (String)Utility.getJsonObjectValue(authUserJson, "profilePhotoUpdateDate");
        isActive = true;

        personID = (String) Utility.getJsonObjectValue(authUserJson, "personID");
        roleId = authUserJson.has("roleType") ? authUserJson.getInt("roleType") : this.roleId;
        userType = authUserJson.has("userType") ? authUserJson.getInt("userType") : AppConstant.UserType.NORMAL;
        // Converted to 1 or 0 so it matches the integer column and isFirstLogin(), which treats
        // only 1 as true.
        isFirstLogin = Utility.getJsonObjectBooleanValue(authUserJson, "isFirstLogin") ? 1 : 0;
        // The permission array is flattened to the comma-separated text that checkPermission later
        // splits.
        permission = getPermissionsFromJSON(authUserJson);
        profileKey = (String) Utility.getJsonObjectValue(authUserJson, "photoID");
        designation = (String) Utility.getJsonObjectValue(authUserJson, "designation");
        lastSeenPrivacy = authUserJson.has("lastSeenPrivacy") ? Utility.getJsonObjectIntValue(authUserJson, "lastSeenPrivacy") : LAST_SEEN_PRIVACY_ACTIVE;
        // Also stores the designation in SynomexPref, which is where getDesignation reads it from.
        setDesignation(designation);
        getRolePermissions(roleId);

        if (authUserJson.has("profileThumb")){
            this.profileThumbURL = (String) Utility.getJsonObjectValue(authUserJson, "profileThumb");
        }

    }

    /**
     * Joins the ints of the "permission" array with ", ". For [1, 2] the loop yields "1" and then
     * "1, 2". A missing array gives null, and so does an empty one, because the loop never runs. A
     * non-integer element makes getInt throw JSONException, which aborts the whole parse.
     */
    private String getPermissionsFromJSON(JSONObject json) throws  JSONException {

        JSONArray permissions = (JSONArray) Utility.getJsonObjectValue(json, "permission");
        String strPermissions = null;
        if(permissions == null) return strPermissions;

        for (int i = 0; i < permissions.length(); i++) {

            // The first element starts the string with no separator, so the result never begins
            // with ", ".
            if(TextUtils.isEmpty(strPermissions)) strPermissions = "" + permissions.getInt(i);
            else strPermissions += ", " + permissions.getInt(i);

        }
        return strPermissions;
    }





    /**
     * Reads profilePhotoUpdateDate from the first row whose userID equals this user's id. It
     * returns null when no row matches or the query fails. The local variable shadows the field,
     * so the object itself is left unchanged.
     */
    public  String getUserPhotoUpdateDateFromLocalDB() {
        Context context = App.getInstance().getApplicationContext();
        Cursor cursor = null;
        String profilePhotoUpdateDate = null;
        try {
            String selectionArgs[] = { userId };
            cursor = context.getContentResolver().query(Tables.AuthenticatedUserTableModel.CONTENT_URI, null, "userID =?", selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                profilePhotoUpdateDate = cursor.getString(cursor.getColumnIndex("profilePhotoUpdateDate"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return  profilePhotoUpdateDate;
    }


    /**
     * Writes the full set of profile and setting fields to the row with _id equal to rowId. Fields
     * handled only by their own save methods, such as otp, otpMethod, countryCode, isActive,
     * isTermsAndConditionAccepted and the OTP and authentication dates, are left out and keep
     * their stored values.
     */
    public void update(Context context) {

        try {
            ContentValues values = new ContentValues();
            // ContentValues keeps null entries, so any null field here clears its column; an
            // object filled only partly from JSON would blank the columns it lacks.
            values.put("orgID", this.orgID);
            values.put("addressBookID", this.addressBookID);
            values.put("phone", this.phone);
            values.put("userID", this.userId);
            values.put("personID", this.personID);
            values.put("name", this.name);
            values.put("status", this.status);
            values.put("email_Id", this.email);
            values.put("webURL", this.webURL);
            values.put("lastSeen", this.lastSeen);
            values.put("profilePhotoPath", this.photoPath);
            values.put("profilePhotoUpdateDate", this.profilePhotoUpdateDate);
            values.put("permission", this.permission);
            values.put("roleId", this.roleId);
            values.put("profileThumbURL",  this.profileThumbURL);
            values.put("profileKey",  this.profileKey);
            values.put("updateProfileKey",  this.updateProfileKey);
            values.put("updateProfileThumb",  this.updateProfileThumb);
            values.put("lastUpdateProfileDate",  this.lastUpdateProfileDate);
            values.put("lastSyncMessageDate", this.lastSyncMessageDate);
            values.put("syncContactsDate", this.syncContactsDate);
            values.put("themeId", this.themeId);
            values.put("chatLayoutId", this. chatLayoutDirection);
            values.put("isNotificationSoundOn", this.isNotificationSoundOn);
            values.put("userType", this.userType);
            values.put("isFirstLogin", this.isFirstLogin);
            values.put("isEnabledLogs", this.isEnabledLog ? 1 : 0);
            values.put("canSendLog", this.canSendLog ? 1 : 0);
            values.put("lSPrivacy", this.lastSeenPrivacy);
            values.put("chatBgFilename", this.chatBgFilePath);

            // Matched by rowId rather than userID, so the instance must come from assignValue or
            // createNewAndDeactivateAll to hit the intended row.
            String whereClause		= "_id=?";
            String[] selectionArgs	= new String[] {Long.toString(this.rowId)};
            context.getContentResolver().update(Tables.AuthenticatedUserTableModel.CONTENT_URI, values, whereClause, selectionArgs);
        } catch (Exception e) {
            // Failures are logged and swallowed; the in-memory fields are not rolled back.
            LogUtility.printErrorMessage(TAG, e);
        }
    }

    public String getWebURL() {
        return webURL;
    }

    public long getProfileVarificationDate() {
        return profileVarificationDate;
    }

    public String getOTP() {
        return otp;
    }

    public String getPhone() {
        return phone;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getOTPMethod() {
        return otpMethod;
    }

    public String getStatus() {
        return status;
    }

    public long getOtpValidationDate() {
        return otpValidationDate;
    }

    public long getAuthenticationDate() {
        return authenticationDate;
    }

    public long getOTPRequestDate() {
        return otpRequestDate;
    }

    /**
     * Returns syncContactsDate, which is 0 until contacts have been synced and saved;
     * shouldShowSplashScreen relies on that 0.
     */
    public long getContactSyncTime(){
        return syncContactsDate;
    }

    public long getLoadContactTime(){
        return loadContactsDate;
    }

    public long getSyncDate(){
        return syncDate;
    }

    public boolean isTermsAndConditionAccepted() {
        return isTermsAndConditionAccepted;
    }

    public String getProfilePhotoUpdateDate() {
        return profilePhotoUpdateDate;
    }

    public void setProfilePhotoUpdateDate(String profilePhotoUpdateDate) {
        this.profilePhotoUpdateDate = profilePhotoUpdateDate;
    }

    public String getName() {
        return name;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public String getEmail() {
        return email;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public String getProfilePhotoDownloadDate() {
        return profilePhotoDownloadDate;
    }

    public void setProfilePhotoDownloadDate(String profilePhotoDownloadDate) {
        this.profilePhotoDownloadDate = profilePhotoDownloadDate;
    }

    public String getOrgID() {
        return orgID;
    }

    public void setOrgID(String orgID) {
        this.orgID = orgID;
    }

    public String getUpdateProfileKey() {
        return updateProfileKey;
    }

    public List<Integration> getIntegrationList() {
        return integrationList;
    }

    public void setUpdateProfileKey(String updateProfileKey) {
        this.updateProfileKey = updateProfileKey;
    }

    public String getProfileKey() {
        return profileKey;
    }

    public void setProfileKey(String profileKey) {
        this.profileKey = profileKey;
    }

    public String getUpdateProfileThumb() {
        return updateProfileThumb;
    }

    public void setUpdateProfileThumb(String updateProfileThumb) {
        this.updateProfileThumb = updateProfileThumb;
    }

    public long getLastUpdateProfileDate() {
        return lastUpdateProfileDate;
    }

    public void setLastUpdateProfileDate(long lastUpdateProfileDate) {
        this.lastUpdateProfileDate = lastUpdateProfileDate;
    }

    public String getProfileThumbURL() {
        return profileThumbURL;
    }

    public void setProfileThumbURL(String profileThumbURL) {
        this.profileThumbURL = profileThumbURL;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Any non-zero stored value counts as on, for example 1 or 2.
     */
    public boolean isNotificationSoundOn() {
        return isNotificationSoundOn != 0;
    }

    public void setNotificationSoundOn(int notificationSoundOn) {
        isNotificationSoundOn = notificationSoundOn;
    }

    public int getChatLayoutDirection() {
        return chatLayoutDirection;
    }

    public void setChatLayoutDirection(int chatLayoutDirection) {
        this.chatLayoutDirection = chatLayoutDirection;
    }

    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * Only the exact value 1 counts; any other int, including 2, reads as false.
     */
    public boolean isFirstLogin() {
        return isFirstLogin == 1;
    }

    public void setFirstLogin(int firstLogin) {
        isFirstLogin = firstLogin;
    }

    public boolean isEnabledLog() {
        return isEnabledLog;
    }

    public void setEnabledLog(boolean enabledLog) {
        isEnabledLog = enabledLog;
    }

    public boolean canSendLog() {
        return canSendLog;
    }

    public void setCanSendLog(boolean canSendLog) {
        this.canSendLog = canSendLog;
    }

    public int getLastSeenPrivacy() {
        return lastSeenPrivacy;
    }

    /**
     * True only for LAST_SEEN_PRIVACY_ACTIVE; 0, which a row without a stored value gives, reads
     * as false.
     */
    public boolean isLastSeenPrivacyActive() { return lastSeenPrivacy == LAST_SEEN_PRIVACY_ACTIVE; }

    public String getChatBgFilePath() {
        return chatBgFilePath;
    }

    public void setChatBgFilePath(String chatBgFilePath) {
        this.chatBgFilePath = chatBgFilePath;
    }

    public long getNotificationCount() {
        return notificationCount;
    }

    public void setNotificationCount(long notificationCount) {
        this.notificationCount = notificationCount;
    }

    public String getCurrentLanguage() {
        return currentLanguage;
    }

    public void setCurrentLanguage(String currentLanguage) {
        this.currentLanguage = currentLanguage;
    }

    public void setLastSeenPrivacy(int lastSeenPrivacy) {
        this.lastSeenPrivacy = lastSeenPrivacy;
    }

    /**
     * Maps the boolean onto the two constants: true stores 1 and false stores 2.
     */
    public void setLastSeenPrivacy(boolean active) {
        this.lastSeenPrivacy = active ? LAST_SEEN_PRIVACY_ACTIVE : LAST_SEEN_PRIVACY_AWAY;
    }

    /**
     * Reads from SynomexPref on every call and overwrites the field, so the stored preference wins
     * over the value set by the JSON parser.
     */
    public String getDesignation() {

        SynomexPref pref = new SynomexPref(App.getInstance().getApplicationContext());
        designation = pref.getAuthUserDesignation();

        return designation;
    }

    /**
     * Keeps the field and the preference in step so that getDesignation returns the same value
     * after this call.
     */
    public void setDesignation(String designation) {
        this.designation = designation;
        SynomexPref pref = new SynomexPref(App.getInstance().getApplicationContext());
        pref.setAuthUserDesignation(designation);
    }

    /**
     * With syncContactsDate 0 it returns true; with a non-zero sync time and the preference at
     * "-1", which resetAuthData stores, it is still true; only a non-zero sync time together with
     * any other preference value gives false.
     */
    public boolean shouldShowSplashScreen() {
        SynomexPref pref = new SynomexPref(App.getInstance().getApplicationContext());
        // Splash is needed until contacts were synced and group updates were fetched once
        return getContactSyncTime() < 1L || pref.getGroupUpdatesSinceDate().equalsIgnoreCase("-1");
    }

    /**
     * Queries for rows whose isActive text is "true" and hands the cursor to assignValue, which
     * closes it; the result is null when no row is active.
     */
    private static AuthenticatedUser getActiveUserFromDB() {
        String query;
        String[] selectionArgs;
        Cursor cursor = null;
        Context context = App.getInstance().getApplicationContext();
        AuthenticatedUser au = null;

        query = "isActive =?";
        selectionArgs = new String[]{Boolean.toString(true)};

        cursor = context.getContentResolver().query(Tables.AuthenticatedUserTableModel.CONTENT_URI, null, query, selectionArgs, null);
        au = assignValue(cursor);

        return au;
    }

    /**
     * Builds a new user for each row the cursor yields and returns the one from the last row read,
     * so with several matching rows the earlier ones are discarded. The cursor is always closed
     * here, so callers must not read it afterwards. Returns null for a null or empty cursor.
     */
    private static AuthenticatedUser assignValue(Cursor cursor) {

        AuthenticatedUser au = null;
        if(cursor != null) {
            try {
                while(cursor.moveToNext()) {
                    au = new AuthenticatedUser();


                    // _id is read as an int and widened into the long rowId field.
                    au.rowId =  cursor.getInt(cursor.getColumnIndex("_id"));
                    au.userId = cursor.getString(cursor.getColumnIndex("userID"));
                    au.personID = cursor.getString(cursor.getColumnIndex("personID"));
                    au.orgID = cursor.getString(cursor.getColumnIndex("orgID"));
                    au.phone = cursor.getString(cursor.getColumnIndex("phone"));
                    au.name = cursor.getString(cursor.getColumnIndex("name"));
                    au.countryCode = cursor.getString(cursor.getColumnIndex("countryCode"));
                    au.status = cursor.getString(cursor.getColumnIndex("status"));

                    au.email = cursor.getString(cursor.getColumnIndex("email_Id"));
                    au.photoPath = cursor.getString(cursor.getColumnIndex("profilePhotoPath"));
                    au.lastSeen = cursor.getString(cursor.getColumnIndex("lastSeen"));
                    au.profilePhotoUpdateDate = cursor.getString(cursor.getColumnIndex("profilePhotoUpdateDate"));
                    au.profilePhotoDownloadDate = cursor.getString(cursor.getColumnIndex("profilePhotoDownloadDate"));

                    // Boolean.parseBoolean returns true only for the text "true" in any letter
                    // case, so a null or other value reads as inactive.
                    au.isActive = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isActive")));
                    au.otp = cursor.getString(cursor.getColumnIndex("otp"));
                    au.otpMethod = cursor.getString(cursor.getColumnIndex("otpMethod"));
                    String verificationDate = cursor.getString(cursor.getColumnIndex("profileVarificationDate"));
                    // An empty or null text becomes 0. Non-numeric text makes parseLong throw, and
                    // the catch below then returns the partly filled user built so far.
                    au.profileVarificationDate = TextUtils.isEmpty(verificationDate) ? 0L : Long.parseLong(verificationDate);

                    au.isTermsAndConditionAccepted =  Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isTermsAndConditionAccepted")));
                    au.webURL = cursor.getString(cursor.getColumnIndex("webURL"));


                    // Date columns are read as text; empty or null becomes "0" before parsing, so
                    // a row that never saved this date loads as 0 instead of failing.
                    String temp =  cursor.getString(cursor.getColumnIndex("lastSyncMessageDate"));
                    if(TextUtils.isEmpty(temp)) temp = "0";

                    au.lastSyncMessageDate =  Long.parseLong(temp);


                    temp =  cursor.getString(cursor.getColumnIndex("loadContactsDate"));
                    if(TextUtils.isEmpty(temp)) temp = "0";

                    au.loadContactsDate =   Long.parseLong(temp);


                    temp =  cursor.getString(cursor.getColumnIndex("syncContactsDate"));
                    if(TextUtils.isEmpty(temp)) temp = "0";

                    au.syncContactsDate =   Long.parseLong(temp);

                    temp =  cursor.getString(cursor.getColumnIndex("authenticationDate"));
                    if(TextUtils.isEmpty(temp)) temp = "0";

                    au.authenticationDate = Long.parseLong(temp);


                    au.permission = cursor.getString(cursor.getColumnIndex("permission"));
                    au.roleId = cursor.getInt(cursor.getColumnIndex("roleId"));
                    au.profileKey = cursor.getString(cursor.getColumnIndex("profileKey"));
                    au.updateProfileKey = cursor.getString(cursor.getColumnIndex("updateProfileKey"));
                    au.updateProfileThumb = cursor.getString(cursor.getColumnIndex("updateProfileThumb"));
                    // Read with getLong directly, unlike the text dates above; a null column gives
                    // 0.
                    au.lastUpdateProfileDate = cursor.getLong(cursor.getColumnIndex("lastUpdateProfileDate"));
                    au.profileThumbURL = cursor.getString(cursor.getColumnIndex("profileThumbURL"));
                    au.themeId = cursor.getInt(cursor.getColumnIndex("themeId"));
                    au.chatLayoutDirection = cursor.getInt(cursor.getColumnIndex("chatLayoutId"));
                    au.isNotificationSoundOn = cursor.getInt(cursor.getColumnIndex("isNotificationSoundOn"));
                    au.userType = cursor.getInt(cursor.getColumnIndex("userType"));
                    au.isFirstLogin = cursor.getInt(cursor.getColumnIndex("isFirstLogin"));
                    // Only the stored value 1 is true; 0, null or any other number is false.
                    au.isEnabledLog = cursor.getInt(cursor.getColumnIndex("isEnabledLogs")) == 1;
                    au.canSendLog = cursor.getInt(cursor.getColumnIndex("canSendLog")) == 1;
                    au.lastSeenPrivacy = cursor.getInt(cursor.getColumnIndex("lSPrivacy"));
                    au.chatBgFilePath = cursor.getString(cursor.getColumnIndex("chatBgFilename"));

                    // Runs one IntegrationDAO lookup for each row, keyed by the userID just read.
                    au.integrationList = new IntegrationDAO(App.getInstance().getApplicationContext()).getIntegrationsForAuthUser(au.userId);

                }
            } catch (Exception e) {
                // A failure in any column read keeps the partly built user, which is still
                // returned below.
                e.printStackTrace();
            } finally {
                if(cursor != null)
                    cursor.close();
            }
        }
        return au;
    }








    /**
     * Writes only the non-null arguments among status, name and email to the rows whose userID
     * matches, and returns true when at least one row changed.
     */
    public boolean updateAuthenticateUserProfileInLocalDB(Context context, String authenticatedUserID, String status, String name, String email) {

        try {
            String whereClause;
            String selectionArgs[];
            ContentValues values = new ContentValues();

            whereClause = "userID= ?";
            selectionArgs = new String[] {authenticatedUserID};

            if(status!=null){
                values.put("status", status);
                // The field is changed before the database write, so it holds the new value even
                // when no row matches or the update throws.
                this.status = status;
            }
            if(name!=null) {
                values.put("name", name);
                this.name = name;
            }
            if(email!=null) {
                values.put("email_Id", email);
                this.email = email;
            }
            int updatedRowCount = context.getContentResolver().update(Tables.AuthenticatedUserTableModel.CONTENT_URI, values, whereClause, selectionArgs);
            LogUtility.printDebugMessage(TAG + ": updateUserProfileStatusInLocalDB :: row id : " + Integer.toString(updatedRowCount));
            // A count of 0 means no row had that userID, and the method returns false.
            if(updatedRowCount > 0) {

                return true;
            }

        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
        }
        return false;
    }


    /**
     * Stores the photo path and download date for the rows with the given userID, skipping null
     * arguments. On success, the cached user receives both arguments as given, including nulls,
     * whereas the database kept its old values for those.
     */
    public static boolean updateAuthenticateUserPhotoAndDownloadDate(Context context, String authenticatedUserID,
                                                                        String photoPath,
                                                                        String profilPhotoDownloadDate) {
        try {
            String selection;
            String selectionArgs[];
            ContentValues values = new ContentValues();

            //Condition
            selection = "userID= ?";
            selectionArgs = new String[]{authenticatedUserID};

            //Set Data
            if(profilPhotoDownloadDate != null)
                values.put("profilePhotoDownloadDate", profilPhotoDownloadDate);
            if(photoPath != null)
                values.put("profilePhotoPath", photoPath);


            int updatedRowCount = context.getContentResolver().update(Tables.AuthenticatedUserTableModel.CONTENT_URI, values, selection, selectionArgs);
            LogUtility.printDebugMessage(TAG + ": updateAuthenticateUserPhotoAndDownloadDate :: row id : " + Integer.toString(updatedRowCount));
            if (updatedRowCount > 0) {
                // Goes through currentUser(), so it updates the cached active user, which need not
                // be the user named by authenticatedUserID.
                AuthenticatedUser authUser = AuthenticatedUser.currentUser();
                authUser.setProfilePhotoDownloadDate(profilPhotoDownloadDate);
                authUser.setPhotoPath(photoPath);
                return true;
            }
        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
        }
        return false;
    }


    @Override
    public void saveProfileVarificationDate(long profileVarificationDate) {
        String selectionArgs[];
        String selection;
        ContentValues values = new ContentValues();


        if(TextUtils.isEmpty(userId)) {

            selection = "_id=?";
            selectionArgs = new String[] {
                    String.valueOf(this.rowId),
            };
        }
        else {
            values.put("userID", this.userId);
            selection = "userID=?";
            selectionArgs = new String[] {
                    this.userId
            };
        }
        values.put("profileVarificationDate", profileVarificationDate);
        Context context = App.getInstance().getApplicationContext();
        context.getContentResolver().update(Tables.AuthenticatedUserTableModel.CONTENT_URI, values, selection, selectionArgs);
        // Set last, so a resolver exception leaves the field unchanged while the column may or may
        // not have been written.
        this.profileVarificationDate = profileVarificationDate;
    }

    @Override
    public void saveOTP(String otp) {
        String selectionArgs[];
        String selection;
        ContentValues values = new ContentValues();

        if(TextUtils.isEmpty(userId)) {
            selection = "_id=?";
            selectionArgs = new String[] {
                    String.valueOf(this.rowId),
            };
        }
        else {
            values.put("userID", this.userId);
            selection = "userID=?";
            selectionArgs = new String[] {
                    this.userId
            };
        }
        values.put("otp", otp);
        Context context = App.getInstance().getApplicationContext();
        context.getContentResolver().update(Tables.AuthenticatedUserTableModel.CONTENT_URI, values, selection, selectionArgs);
        this.otp = otp;
    }

    @Override
    public void savePhone(String phone) {
        String selectionArgs[];
        String selection;
        ContentValues values = new ContentValues();

        if(TextUtils.isEmpty(userId)) {
            selection = "_id=?";
            selectionArgs = new String[] {
                    String.valueOf(this.rowId),
            };
        }
        else {
            values.put("userID", this.userId);
            selection = "userID=?";
            selectionArgs = new String[] {
                    this.userId
            };
        }
        values.put("phone", phone);
        Context context = App.getInstance().getApplicationContext();
        context.getContentResolver().update(Tables.AuthenticatedUserTableModel.CONTENT_URI, values, selection, selectionArgs);
        this.phone = phone;
    }

    @Override
    public void saveEmail(String email) {
        String selectionArgs[];
        String selection;
        ContentValues values = new ContentValues();

        if(TextUtils.isEmpty(userId)) {
            selection = "_id=?";
            selectionArgs = new String[] {
                    String.valueOf(this.rowId),
            };
        }
        else {
            values.put("userID", this.userId);
            selection = "userID=?";
            selectionArgs = new String[] {
                    this.userId
            };
        }
        values.put("email_Id", email);
        Context context = App.getInstance().getApplicationContext();
        context.getContentResolver().update(Tables.AuthenticatedUserTableModel.CONTENT_URI, values, selection, selectionArgs);
        this.email = email;
    }

    @Override
    public void saveOrgID(String orgID) {
        String selectionArgs[];
        String selection;
        ContentValues values = new ContentValues();

        if(TextUtils.isEmpty(userId)) {
            selection = "_id=?";
            selectionArgs = new String[] {
                    String.valueOf(this.rowId),
            };
        }
        else {
            values.put("userID", this.userId);
            selection = "userID=?";
            selectionArgs = new String[] {
                    this.userId
            };
        }
        values.put("orgID", orgID);
        Context context = App.getInstance().getApplicationContext();
        context.getContentResolver().update(Tables.AuthenticatedUserTableModel.CONTENT_URI, values, selection, selectionArgs);
        this.orgID = orgID;
    }

    @Override
    public void saveCountryCode(String countryCode) {
        String selectionArgs[];
        String selection;
        ContentValues values = new ContentValues();

        if(TextUtils.isEmpty(userId)) {
            selection = "_id=?";
            selectionArgs = new String[] {
                    String.valueOf(this.rowId),
            };
        }
        else {
            values.put("userID", this.userId);
            selection = "userID=?";
            selectionArgs = new String[] {
                    this.userId
            };
        }
        values.put("countryCode", countryCode);
        Context context = App.getInstance().getApplicationContext();
        context.getContentResolver().update(Tables.AuthenticatedUserTableModel.CONTENT_URI, values, selection, selectionArgs);
        this.countryCode = countryCode;
    }

    @Override
    public void saveOTPMethod(String otpMethod) {
        String selectionArgs[];
        String selection;
        ContentValues values = new ContentValues();

        if(TextUtils.isEmpty(userId)) {
            selection = "_id=?";
            selectionArgs = new String[] {
                    String.valueOf(this.rowId),
            };
        }
        else {
            values.put("userID", this.userId);
            selection = "userID=?";
            selectionArgs = new String[] {
                    this.userId
            };
        }
        values.put("otpMethod", otpMethod);
        Context context = App.getInstance().getApplicationContext();
        context.getContentResolver().update(Tables.AuthenticatedUserTableModel.CONTENT_URI, values, selection, selectionArgs);
        this.otpMethod = otpMethod;
    }


    @Override
    public void saveStatus(String status) {
        String selectionArgs[];
        String selection;
        ContentValues values = new ContentValues();

        if(TextUtils.isEmpty(userId)) {
            selection = "_id=?";
            selectionArgs = new String[] {
                    String.valueOf(this.rowId),
            };
        }
        else {
            values.put("userID", this.userId);
            selection = "userID=?";
            selectionArgs = new String[] {
                    this.userId
            };
        }
        values.put("status", status);
        Context context = App.getInstance().getApplicationContext();
        context.getContentResolver().update(Tables.AuthenticatedUserTableModel.CONTENT_URI, values, selection, selectionArgs);
        this.status = status;
    }

    @Override
    public void saveOtpValidationDate(long otpValidationDate) {
        String selectionArgs[];
        String selection;
        ContentValues values = new ContentValues();

        if(TextUtils.isEmpty(userId)) {
            selection = "_id=?";
            selectionArgs = new String[] {
                    String.valueOf(this.rowId),
            };
        }
        else {
            values.put("userID", this.userId);
            selection = "userID=?";
            selectionArgs = new String[] {
                    this.userId
            };
        }
        values.put("otpValidationDate", otpValidationDate);
        Context context = App.getInstance().getApplicationContext();
        context.getContentResolver().update(Tables.AuthenticatedUserTableModel.CONTENT_URI, values, selection, selectionArgs);
        this.otpValidationDate = otpValidationDate;
    }

    @Override
    public void saveAuthenticationDate(long authenticationDate) {
        String selectionArgs[];
        String selection;
        ContentValues values = new ContentValues();

        if(TextUtils.isEmpty(userId)) {
            selection = "_id=?";
            selectionArgs = new String[] {
                    String.valueOf(this.rowId),
            };
        }
        else {
            values.put("userID", this.userId);
            selection = "userID=?";
            selectionArgs = new String[]{
                    this.userId
            };
        }
        values.put("authenticationDate", authenticationDate);
        Context context = App.getInstance().getApplicationContext();
        context.getContentResolver().update(Tables.AuthenticatedUserTableModel.CONTENT_URI, values, selection, selectionArgs);
        this.authenticationDate = authenticationDate;
    }

    @Override
    public void saveNotificationCount(long notificationCount) {
        String selectionArgs[];
        String selection;
        ContentValues values = new ContentValues();

        if(TextUtils.isEmpty(userId)) {
            selection = "_id=?";
            selectionArgs = new String[] {
                    String.valueOf(this.rowId),
            };
        }
        else {
            values.put("userID", this.userId);
            selection = "userID=?";
            selectionArgs = new String[] {
                    this.userId
            };
        }
        values.put("notificationCount", notificationCount);
        Context context = App.getInstance().getApplicationContext();
        context.getContentResolver().update(Tables.AuthenticatedUserTableModel.CONTENT_URI, values, selection, selectionArgs);
        this.notificationCount = notificationCount;
    }

    @Override
    public void saveCurrentLanguage(String currentLanguage) {

        String selectionArgs[];
        String selection;
        ContentValues values = new ContentValues();

        if(TextUtils.isEmpty(userId)) {
            selection = "_id=?";
            selectionArgs = new String[] {
                    String.valueOf(this.rowId),
            };
        }
        else {
            values.put("userID", this.userId);
            selection = "userID=?";
            selectionArgs = new String[] {
                    this.userId
            };
        }
        values.put("currentLanguage", currentLanguage);
        Context context = App.getInstance().getApplicationContext();
        context.getContentResolver().update(Tables.AuthenticatedUserTableModel.CONTENT_URI, values, selection, selectionArgs);
        this.currentLanguage = currentLanguage;
    }

    @Override
    public void saveOTPRequestDate(long otpRequestDate) {
        String selectionArgs[];
        String selection;
        ContentValues values = new ContentValues();

        if(TextUtils.isEmpty(userId)) {
            selection = "_id=?";
            selectionArgs = new String[] {
                    String.valueOf(this.rowId),
            };
        }
        else {
            values.put("userID", this.userId);
            selection = "userID=?";
            selectionArgs = new String[] {
                    this.userId
            };
        }
        values.put("otpRequestDate", otpRequestDate);
        Context context = App.getInstance().getApplicationContext();
        context.getContentResolver().update(Tables.AuthenticatedUserTableModel.CONTENT_URI, values, selection, selectionArgs);
        this.otpRequestDate = otpRequestDate;
    }

    @Override
    public void saveSyncContactTime(long synContactTime) {
        String selectionArgs[];
        String selection;
        ContentValues values = new ContentValues();

        if(TextUtils.isEmpty(userId)) {
            selection = "_id=?";
            selectionArgs = new String[] {
                    String.valueOf(this.rowId),
            };
        }
        else {
            values.put("userID", this.userId);
            selection = "userID=?";
            selectionArgs = new String[] {
                    this.userId
            };
        }
        values.put("syncContactsDate", synContactTime);
        Context context = App.getInstance().getApplicationContext();
        context.getContentResolver().update(Tables.AuthenticatedUserTableModel.CONTENT_URI, values, selection, selectionArgs);
        this.syncContactsDate = synContactTime;
    }

    /**
     * Writes the same value to both syncContactsDate and lastSyncMessageDate. Passing 0 therefore
     * also resets the contact sync time, and shouldShowSplashScreen then returns true again.
     */
    public void saveLastSyncMessageDateAndSyncContactTime(long lastSyncMessageDate){
        String selectionArgs[];
        String selection;
        ContentValues values = new ContentValues();

        if(TextUtils.isEmpty(userId)) {
            selection = "_id=?";
            selectionArgs = new String[] {
                    String.valueOf(this.rowId),
            };
        }
        else {
            values.put("userID", this.userId);
            selection = "userID=?";
            selectionArgs = new String[] {
                    this.userId
            };
        }
        values.put("syncContactsDate", lastSyncMessageDate);
        values.put("lastSyncMessageDate", lastSyncMessageDate);
        Context context = App.getInstance().getApplicationContext();
        context.getContentResolver().update(Tables.AuthenticatedUserTableModel.CONTENT_URI, values, selection, selectionArgs);
        this.syncContactsDate = lastSyncMessageDate;
        this.lastSyncMessageDate = lastSyncMessageDate;

    }

    @Override
    public void saveLoadContactTime(long loadContactTime) {
        String selectionArgs[];
        String selection;
        ContentValues values = new ContentValues();

        if(TextUtils.isEmpty(userId)) {
            selection = "_id=?";
            selectionArgs = new String[] {
                    String.valueOf(this.rowId),
            };
        }
        else {
            values.put("userID", this.userId);
            selection = "userID=?";
            selectionArgs = new String[] {
                    this.userId
            };
        }
        values.put("loadContactsDate", loadContactTime);
        Context context = App.getInstance().getApplicationContext();
        context.getContentResolver().update(Tables.AuthenticatedUserTableModel.CONTENT_URI, values, selection, selectionArgs);
        this.loadContactsDate = loadContactTime;
    }


    @Override
    public void saveSyncDate(long syncDate) {
        String selectionArgs[];
        String selection;
        ContentValues values = new ContentValues();

        if(TextUtils.isEmpty(userId)) {
            selection = "_id=?";
            selectionArgs = new String[] {
                    String.valueOf(this.rowId),
            };
        }
        else {
            values.put("userID", this.userId);
            selection = "userID=?";
            selectionArgs = new String[] {
                    this.userId
            };
        }
        values.put("syncDate", syncDate);
        Context context = App.getInstance().getApplicationContext();
        context.getContentResolver().update(Tables.AuthenticatedUserTableModel.CONTENT_URI, values, selection, selectionArgs);
        this.syncDate = syncDate;
    }

    @Override
    public void saveTermAndConditionAcceptedFlag(boolean isTermsAndConditionAccepted) {
        String selectionArgs[];
        String selection;
        ContentValues values = new ContentValues();


        //Condition
        if(TextUtils.isEmpty(userId)) {
            selection = "_id=?";
            selectionArgs = new String[] {
                    String.valueOf(this.rowId),
            };
        }
        else {
            values.put("userID", this.userId);
            selection = "userID=?";
            selectionArgs = new String[] {
                    this.userId
            };
        }

        //Set Data
        values.put("isTermsAndConditionAccepted",  java.lang.Boolean.toString(isTermsAndConditionAccepted));

        Context context = App.getInstance().getApplicationContext();
        context.getContentResolver().update(Tables.AuthenticatedUserTableModel.CONTENT_URI, values, selection, selectionArgs);
        this.isTermsAndConditionAccepted = isTermsAndConditionAccepted;
    }

    /**
     * Checks profilePhotoPath on the first row with this userID.
     */
    public boolean isAvailableProfilePhoto(Context context) {
        // The first matching row is copied into ContentValues so that profilePhotoPath can be read
        // by name as a string; a null or empty path, no matching row or a query failure all give
        // false. Only the stored path is checked, not any file.
        Cursor cursor = null;
        boolean status = false;
        try {
            cursor = context.getContentResolver().query(Tables.AuthenticatedUserTableModel.CONTENT_URI, null, "userID =?", new String[]{userId}, null);
            if (cursor != null && cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                if(!TextUtils.isEmpty(values.getAsString("profilePhotoPath")) ) {
                    status = true;
                }
            }

        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return status;
    }

    @Override
    public void saveProfilePhotoUpdateDate(String profilePhotoUpdateDate) {
        String selectionArgs[];
        String selection;
        ContentValues values = new ContentValues();


        //Condition
        if(TextUtils.isEmpty(userId)) {
            selection = "_id=?";
            selectionArgs = new String[]{
                    String.valueOf(this.rowId),
            };
        }
        else {
            values.put("userID", this.userId);
            selection = "userID=?";
            selectionArgs = new String[] {
                    this.userId
            };
        }

        //Set Data
        values.put("profilePhotoUpdateDate", profilePhotoUpdateDate);

        Context context = App.getInstance().getApplicationContext();
        context.getContentResolver().update(Tables.AuthenticatedUserTableModel.CONTENT_URI, values, selection, selectionArgs);
        this.profilePhotoUpdateDate = profilePhotoUpdateDate;
    }

    /**
     * Updates only lastSyncMessageDate, leaving syncContactsDate as it is, unlike
     * saveLastSyncMessageDateAndSyncContactTime.
     */
    public void saveLastSyncMessageDate(long lastSyncMessageDate){
        String selectionArgs[];
        String selection;
        ContentValues values = new ContentValues();

        if(TextUtils.isEmpty(userId)) {
            selection = "_id=?";
            selectionArgs = new String[] {
                    String.valueOf(this.rowId),
            };
        }
        else {
            values.put("userID", this.userId);
            selection = "userID=?";
            selectionArgs = new String[] {
                    this.userId
            };
        }
        values.put("lastSyncMessageDate", lastSyncMessageDate);
        Context context = App.getInstance().getApplicationContext();
        context.getContentResolver().update(Tables.AuthenticatedUserTableModel.CONTENT_URI, values, selection, selectionArgs);
        this.lastSyncMessageDate = lastSyncMessageDate;

    }

    /**
     * Stores the chat background in the chatBgFilename column; updateAuthenticatedUser also writes
     * this column from the cached field.
     */
    public void saveChatBgFileName(String fileName){
        String selectionArgs[];
        String selection;
        ContentValues values = new ContentValues();

        if(TextUtils.isEmpty(userId)) {
            selection = "_id=?";
            selectionArgs = new String[] {
                    String.valueOf(this.rowId),
            };
        }
        else {
            values.put("userID", this.userId);
            selection = "userID=?";
            selectionArgs = new String[] {
                    this.userId
            };
        }
        values.put("chatBgFilename", fileName);
        Context context = App.getInstance().getApplicationContext();
        context.getContentResolver().update(Tables.AuthenticatedUserTableModel.CONTENT_URI, values, selection, selectionArgs);
        this.chatBgFilePath = fileName;
    }


    /**
     * Never returns null; a null or empty id comes back as "".
     */
    public String getUserId() {
        return TextUtils.isEmpty(userId) ? "" : userId;
    }

    public long getLastSyncMessageDate() {
        return lastSyncMessageDate;
    }

    public void setLastSyncMessageDate(long lastSyncMessageDate) {
        this.lastSyncMessageDate = lastSyncMessageDate;
    }

    public void setSyncContactsDate(long syncContactsDate) {
        this.syncContactsDate = syncContactsDate;
    }

    /**
     * Compares against getUserId, so before an id is known, passing "" returns true and passing
     * null returns false.
     */
    public boolean isAuthenticatedUser(String userId){
        if(getUserId().equals(userId))
            return true;
        return false;
    }

    /**
     * Clears the stored OTP of the cached active user by saving an empty string.
     */
    public static void removeOTPFromDB() {
        currentUser().saveOTP("");
    }

    public String getPersonID() {
        return personID;
    }

    public void setPersonID(String personID) {
        this.personID = personID;
    }


    public String getPermission(){
        return permission;
    }

    /**
     * Looks up the stored organization for this user's orgID through OrganizationDAO; a null orgID
     * is passed through as is.
     */
    public Organization getOrganization() {
        Context context = App.getInstance().getApplicationContext();
        return new OrganizationDAO(context).getStoredOrgnaization(orgID);
    }

    /**
     * Numbers meant to appear in the stored permission list;
     * checkPermission(PERMISSION_TASK.getValue()) looks for the entry "2".
     */
    public enum Permission {
        PERMISSION_EMAIL(1), PERMISSION_TASK(2);
        private int value;
        private Permission(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }

    /**
     * Tests whether the decimal text of the number is one entry of the stored list. With "1, 2" stored,
     * checkPermission(2) is true. A user with no permissions gets false.
     */
    public boolean checkPermission(int permission) {
        if (this.permission == null)
            return false;

        // Splitting on "," and trimming accepts both "1,2" and "1, 2"; whole entries are compared,
        // so "12" does not match 1.
        for (String entry : this.permission.split(",")) {
            if (entry.trim().equals(String.valueOf(permission))) return true;
        }
        return false;
    }

    public int getRoleId() {
        return roleId;
    }

    /**
     * Asks a new RolePermissions for the role's permissions; nothing is kept here, so any effect
     * lies within RolePermissions.
     */
    private static void getRolePermissions(int roleId) {
        new RolePermissions().getPermissionsForRole(roleId);
    }

    /**
     * Logs the user out locally in a fixed order. It resets the stored id, token, key, IP,
     * onboarding flag and notification-sound preference, and sets the group-updates date to "-1",
     * which makes shouldShowSplashScreen true. It then clears the auth token values and
     * integration state, deletes commands of custom app integrations, and finally makes every row
     * inactive and empties the cache.
     */
    public static void resetAuthData() {
        Context context = App.getInstance().getApplicationContext();
        SynomexPref mPref = new SynomexPref(context);
        mPref.setUserId("");
        mPref.setToken("");
        mPref.setSecretKey("");
        mPref.setIp("");
        mPref.setGroupUpdatesSinceDate("-1");
        mPref.setNotificaionSoundPref(true);
        mPref.setUserFieldTagId("");
        mPref.setOnboarding(false);
        clearAuthTokenData();
        IntegrationManager.getInstance(App.getInstance().getApplicationContext()).clear();
        IntegrationDAO.resetAllIntegrationSecretKeyTime();
        // Every integration returned by getAllCustomAppIntegrations(false) has its commands
        // removed before the user rows are made inactive.
        IntegrationCommandDAO.deleteIntCommandsByIntegList(context, new IntegrationDAO(App.getInstance().getApplicationContext()).getAllCustomAppIntegrations(false));
        deactivateAll(context);
    }

    /**
     * Blanks the token, secret key and role name and sets the expiry time to 0 under their raw
     * preference keys.
     */
    private static void clearAuthTokenData(){
        SynomexPref pref = new SynomexPref(App.getInstance().getApplicationContext());
        pref.setValue("authToken", "");
        pref.setValue("authSecretKey", "");
        pref.setLongValue("expiredTime", 0L);
        pref.setValue("roleName", "");
    }

    /**
     * Deletes all recent chat messages through RecentChatMessage; nothing else is removed here.
     */
    public static void deleteAllDataOfOtherUsers(){
        RecentChatMessage.deleteAllRecentMessages();

    }

    /**
     * Returns false only when an inactive row exists for the current user's id, meaning this id
     * was used in an earlier session that was later made inactive. With no such row, or if the
     * query fails, it returns true.
     */
    public static boolean isFirstTimeLogin(){

        Cursor cursor = null;
        String query;
        String[] selectionArgs;
        Context context = App.getInstance().getApplicationContext();
        boolean status = true;

        try {

            query = "isActive =?  AND userID =?";
            // currentUser() is called here, so it may load the active user first; if none exists
            // the call throws, the catch prints it, and the method returns true.
            selectionArgs = new String[]{Boolean.toString(false), currentUser().getUserId()};
            cursor = context.getContentResolver().query(Tables.AuthenticatedUserTableModel.CONTENT_URI, null, query, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                status = false;
            }

        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return status;
    }

    /**
     * Reads the token from SynomexPref; the instance's own fields play no part.
     */
    public String getAuthToken(Context context){
        SynomexPref mPref = new SynomexPref(context);
        return mPref.getToken();
    }


    /**
     * Returns the integration ids in list order with duplicates dropped and ids in
     * IntegrationManager.skipIntegrationList left out. For example, ids A, B, A with B skipped
     * give [A]. A null integrationList gives an empty list.
     */
    public List<String> getIntegrationsIds() {
        integrationsIds = new ArrayList<>();
        if(integrationList != null)
        for (Integration integration:integrationList  ) {
            if(IntegrationManager.skipIntegrationList.contains(integration.getIntegrationId())) continue;
            if(!integrationsIds.contains(integration.getIntegrationId()))
                integrationsIds.add(integration.getIntegrationId());
        }
        return integrationsIds;
    }

    /**
     * Records a new profile photo key and thumbnail with the current time. profileKey is filled
     * from the new key only when it is empty, then every field is written through update(), which
     * matches the row by rowId.
     */
    public void saveAuthUserProfilePhotoDetails(String updateProfileKey,
                                               String updateProfileThumb) {

        setLastUpdateProfileDate(System.currentTimeMillis());
        setUpdateProfileKey(updateProfileKey);
        setUpdateProfileThumb(updateProfileThumb);
        if(TextUtils.isEmpty(getProfileKey()))
            setProfileKey(updateProfileKey);
        update(App.getInstance().getApplicationContext());

    }

    /**
     * Reloads integrationList for the current userId; on failure the exception is printed and the
     * previous list is kept.
     */
    public void loadIntegrationList() {
        try{
            this.integrationList = new IntegrationDAO(App.getInstance().getApplicationContext()).getIntegrationsForAuthUser(userId);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each of these role checks compares roleId with one RolePermissions constant, so they reflect
     * the value last parsed, loaded or set by updateAuthUserRole.
     */
    public boolean isGuestUser(){
        return roleId == RolePermissions.ROLE_ID_GUEST;
    }

    public boolean isRestrictedUser(){
        return roleId == RolePermissions.ROLE_ID_RESTRICTED_USER;
    }

    public boolean isAdminUser(){
        return roleId == RolePermissions.ROLE_ID_ADMIN;
    }

    public boolean isModeratorUser(){
        return roleId == RolePermissions.ROLE_ID_MODERATOR;
    }

    public boolean isFullUser(){
        return roleId == RolePermissions.ROLE_ID_FULL_USER;
    }

    /**
     * True only when a current organization exists and its admin id equals this user's id; with no
     * organization it returns false.
     */
    public  boolean isOrgAdmin(){
        Organization org = Organization.currentOrganization(App.getInstance().getApplicationContext());
        if(org == null) return false;

        if(org.getAdmin().equals(userId))
            return true;
        return false;
    }



    /**
     * Finds the user's inactive rows from earlier sessions. The query runs synchronously on the
     * calling thread through loadInBackground, and the result is null when nothing matches.
     */
    public static AuthenticatedUser getUserLoggedPrevious(String userId){
        AuthenticatedUser authUser = null;

        Cursor cursor = null;
        try {
            Context context = App.getInstance().getApplicationContext();
            // Sorted by _id descending; because assignValue keeps the last row it reads, the
            // returned user comes from the matching row with the smallest _id.
            CursorLoader loader = new CursorLoader(context, Tables.AuthenticatedUserTableModel.CONTENT_URI, null, "userID =? AND isActive =?",
                    new String[]{userId, Boolean.toString(false)}, "_id DESC");
            cursor =  loader.loadInBackground();

            if (cursor != null ) {
                authUser = assignValue(cursor);
            }
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return authUser;
    }

    /**
     * Changes the role only when userID is non-empty and belongs to this user. The field is
     * updated and a broadcast is sent only after at least one row was changed, so listeners see
     * the new role through this object.
     */
    public void updateAuthUserRole(Context context, String userID, int roleID) {
        try{

            if(TextUtils.isEmpty(userID)) return;
            if(!isAuthenticatedUser(userID)) return;
            ContentValues values = new ContentValues();
            values.put("roleId", roleID);

            int updateCount = context.getContentResolver().update(Tables.AuthenticatedUserTableModel.CONTENT_URI, values, "userID =?", new String[]{userID});
            if (updateCount > 0) {
                this.roleId = roleID;
                // The broadcast action is the literal string shown, and receivers must register
                // for exactly that text.
                context.sendBroadcast(new Intent("${applicationId}.USER_ROLE_CHANGE_RECEIVER"));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stores a new display name using the same row selection as the save methods; unlike
     * updateAuthenticateUserProfileInLocalDB, a null name is written too.
     */
    public void updateAuthUsername(String name) {
        String selectionArgs[];
        String selection;
        ContentValues values = new ContentValues();

        if(TextUtils.isEmpty(userId)) {
            selection = "_id=?";
            selectionArgs = new String[] {
                    String.valueOf(this.rowId),
            };
        }
        else {
            values.put("userID", this.userId);
            selection = "userID=?";
            selectionArgs = new String[] {
                    this.userId
            };
        }
        values.put("name", name);
        Context context = App.getInstance().getApplicationContext();
        context.getContentResolver().update(Tables.AuthenticatedUserTableModel.CONTENT_URI, values, selection, selectionArgs);
        this.name = name;
    }

    public static List<AuthenticatedUser> allAuthenticatedUsers(){
        return null;
    }
}
