/*
 * Stores one user's notification preferences for an organisation through the content provider at
 * NotificationSettingsTable.CONTENT_URI. Instance methods work on the held NotificationSetting:
 * save inserts a row and writes the new row id back onto the model, while update and remove match
 * rows by that row id. A successful save or update also hands the model to the NotificationManager
 * singleton, so the in-memory setting follows the database. getContentValues and
 * getNotificationSettingsFromCursor are mirror mappings: booleans go in as "true"/"false" text and
 * are read back with Boolean.parseBoolean. parseNotificationSettings merges a JSON response into
 * the stored or a fresh model, publishes it and saves it.
 */
package com.synomex.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.synomex.database.Tables.NotificationSettingsTable;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.NotificationManager;
import com.synomex.model.NotificationSetting;
import com.synomex.utils.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * NotificationSettingsDAO class used to provide functionalities like Insert, update, remove NotificationSetting values of user.
 *
 */

public class NotificationSettingsDAO extends BaseDAO {

    /**
     * The model that save, update, remove and getContentValues all read; the second constructor
     * can leave it null, and then save returns -1, update does nothing and remove returns false.
     */
    NotificationSetting notificationSetting;

    /**
     * Constructor used to initialize context with an empty notification setting object.
     * @param context Context
     */
    public NotificationSettingsDAO(Context context) {
        super(context);
        // Gives the one-argument constructor a non-null model, so the instance methods act on an
        // empty setting rather than returning early.
        this.notificationSetting = new NotificationSetting();
    }

    /**
     * Constructor used to initialize context and notification setting object.
     * @param context Context
     * @param notificationSetting NotificationSetting
     */
    public NotificationSettingsDAO(Context context, NotificationSetting notificationSetting) {
        super(context);
        this.notificationSetting = notificationSetting;
    }

    /**
     * Used to get NotificationSetting model object.
     * @return NotificationSetting
     */
    public NotificationSetting getNotificationSetting() {
        return notificationSetting;
    }

    /* To save notify_setting details into db.
     return returns id value of notify_setting details
    */
    @Override
    public int save() throws Exception {
        if (notificationSetting == null)
            return -1;

        // insert returns null when no row was added; rowID then stays -1 and NotificationManager
        // is not updated.
        Uri uri = getContext().getContentResolver().insert(NotificationSettingsTable.CONTENT_URI, getContentValues());
        int rowID = -1;
        if (uri != null) {
            NotificationManager.getInstance(getContext()).setNotificationSetting(getNotificationSetting());
            // The new row id is the last segment of the returned Uri; storing it on the model lets
            // later update and remove calls match this row.
            rowID = (int) ContentUris.parseId(uri);
            notificationSetting.setRowId(rowID);
        }

        return rowID;
    }

    /**
     * Writes the held model over the row whose _id equals its row id, so the model must already
     * carry the id set by save or read from a cursor.
     */
    @Override
    public void update() throws Exception {

        if(notificationSetting == null)
            return;

        int rowUpdated = getContext().getContentResolver().update(NotificationSettingsTable.CONTENT_URI, getContentValues(),
                "_id =?", new String[]{String.valueOf(notificationSetting.getRowId())});

        // When no row matches, rowUpdated is 0 and NotificationManager keeps its previous setting.
        if(rowUpdated > 0){
            NotificationManager.getInstance(getContext()).setNotificationSetting(getNotificationSetting());
        }
    }

    @Override
    public boolean remove() throws Exception {

        if(notificationSetting == null)
            return false;

        // Deletes by row id only; unlike save and update, NotificationManager is not changed here.
        int rowDeleted = getContext().getContentResolver().delete(NotificationSettingsTable.CONTENT_URI,
                "_id =?", new String[]{String.valueOf(notificationSetting.getRowId())});

        return rowDeleted > 0;
    }

    /**
     * To get content values from notification setting
     * @return ContentValues that associated with notification setting
     */
    public ContentValues getContentValues() {

        // Keys must match the column names read in getNotificationSettingsFromCursor; _id is left
        // out, so the provider assigns it on insert and update leaves it unchanged.
        ContentValues values = new ContentValues();

        values.put("userID", notificationSetting.getUserID());
        values.put("orgID", notificationSetting.getOrgID());
        values.put("snooze", notificationSetting.getSnooze());
        // Booleans are stored as text, for example true becomes "true"; on read, any text other
        // than "true" (ignoring case), including null, becomes false.
        values.put("notifications", String.valueOf(notificationSetting.isNotification()));
        values.put("desktopSetting", String.valueOf(notificationSetting.isDesktop()));
        // The user and group lists are stored as JSON array text, such as the strings built in
        // parseNotificationSettings.
        values.put("desktopSettingsUsers", notificationSetting.getDesktopSettingsUsers());
        values.put("desktopSettingsGroups", notificationSetting.getDesktopSettingsGroups());
        values.put("pushSetting", String.valueOf(notificationSetting.isPush()));
        values.put("pushSettingsUsers", notificationSetting.getPushSettingsUsers());
        values.put("pushSettingsGroups", notificationSetting.getPushSettingsGroups());
        values.put("emailSetting", String.valueOf(notificationSetting.isEmail()));
        values.put("emailSettingsUsers", notificationSetting.getEmailSettingsUsers());
        values.put("emailSettingsGroups", notificationSetting.getEmailSettingsGroups());
        values.put("emailDigest", String.valueOf(notificationSetting.isEmailDigest()));
        values.put("digestInterval", notificationSetting.getDigestInterval());
        values.put("emailReply", String.valueOf(notificationSetting.isEmailReply()));
        values.put("replyTime", notificationSetting.getReplyTime());

        return values;
    }


    /**
     * To retrieve notify_setting data from database and return NotificationSetting object.
     * This functionality is independent from class it self, if we need notify_settings values at anywhere we can
     * use this method and get NotificationSetting model object.
     * @param context Context
     * @param UserId user id
     * @param OrgID organisation id
     * @return NotificationSetting model object, or null if none is stored or the lookup fails.
     */
    public static NotificationSetting getStoredNotificationSettings(Context context, String UserId, String OrgID) {

        Cursor cursor = null;
        try {
            // A null or empty id throws, and the catch below turns that into a null return, so
            // callers never see the exception.
            if (TextUtils.isEmpty(UserId) || TextUtils.isEmpty(OrgID)) {
                throw new NullPointerException("user id is null or empty");
            }

            // The null projection returns every column, which getNotificationSettingsFromCursor
            // needs; if several rows match, only the first is used.
            cursor = context.getContentResolver().query(NotificationSettingsTable.CONTENT_URI, null,
                    "userID =? AND orgID =? ", new String[]{UserId, OrgID}, null);

            // The helper closes the cursor, including when it is null or empty.
            return buildNotificationSettingsFromCursor(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * To build and return NotificationSetting model from the first row of the cursor; the cursor is closed.
     * @param cursor Cursor
     * @return NotificationSetting, or null if the cursor is null or empty
     */
    private static NotificationSetting buildNotificationSettingsFromCursor(Cursor cursor) {

        NotificationSetting notificationSetting = null;
        try {
            // moveToFirst returns false on an empty cursor, so no matching row gives null rather
            // than an error.
            if (cursor != null && cursor.moveToFirst()) {
                notificationSetting = getNotificationSettingsFromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor even when mapping a column throws.
            if (cursor != null)
                cursor.close();
        }
        return notificationSetting;
    }

    /**
     * To set the notification setting values to notification setting model from cursor
     * @param cursor Cursor positioned on a row
     * @return NotificationSetting
     */
    public static NotificationSetting getNotificationSettingsFromCursor(Cursor cursor) {

        NotificationSetting notificationSetting = new NotificationSetting();

        // getColumnIndex returns -1 for a column missing from the cursor, and reading index -1
        // throws, so the cursor must include every column listed here.
        notificationSetting.setRowId(cursor.getLong(cursor.getColumnIndex("_id")));
        notificationSetting.setUserID(cursor.getString(cursor.getColumnIndex("userID")));
        notificationSetting.setOrgID(cursor.getString(cursor.getColumnIndex("orgID")));
        notificationSetting.setSnooze(cursor.getInt(cursor.getColumnIndex("snooze")));
        // Reverses the String.valueOf encoding used in getContentValues.
        notificationSetting.setIsNotification(
                Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("notifications"))));
        notificationSetting.setIsDesktop(
                Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("desktopSetting"))));
        notificationSetting.setDesktopSettingsUsers(cursor.getString(cursor.getColumnIndex("desktopSettingsUsers")));
        notificationSetting.setDesktopSettingsGroups(cursor.getString(cursor.getColumnIndex("desktopSettingsGroups")));
        notificationSetting.setIsPush(
                Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("pushSetting"))));
        notificationSetting.setPushSettingsUsers(cursor.getString(cursor.getColumnIndex("pushSettingsUsers")));
        notificationSetting.setPushSettingsGroups(cursor.getString(cursor.getColumnIndex("pushSettingsGroups")));
        notificationSetting.setIsEmail(
                Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("emailSetting"))));
        notificationSetting.setEmailSettingsUsers(cursor.getString(cursor.getColumnIndex("emailSettingsUsers")));
        notificationSetting.setEmailSettingsGroups(cursor.getString(cursor.getColumnIndex("emailSettingsGroups")));
        notificationSetting.setIsEmailDigest(
                Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("emailDigest"))));
        notificationSetting.setDigestInterval(cursor.getInt(cursor.getColumnIndex("digestInterval")));
        notificationSetting.setIsEmailReply(
                Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("emailReply"))));
        notificationSetting.setReplyTime(cursor.getInt(cursor.getColumnIndex("replyTime")));

        return notificationSetting;
    }

    /**
     * To parse notification settings json data into model and bind to database table.
     * @param context Context
     * @param jsonResponse notification settings json object
     */
    public static void parseNotificationSettings(Context context, JSONObject jsonResponse){

        try {

            // The current user supplies the userID and orgID that key the stored row.
            AuthenticatedUser authenticatedUser = AuthenticatedUser.currentUser();

            // With no response or no complete user identity the method returns without touching
            // NotificationManager or the database.
            if (jsonResponse == null || authenticatedUser == null ||
                    TextUtils.isEmpty(authenticatedUser.getUserId()) || TextUtils.isEmpty(authenticatedUser.getOrgID())) {
                return;
            }

            // Reusing the stored model keeps its row id, so the later save acts on a model tied to
            // the existing row; a fresh model is used when nothing is stored or the lookup fails.
            NotificationSetting notificationSettings = getStoredNotificationSettings(context, authenticatedUser.getUserId(), authenticatedUser.getOrgID());
            notificationSettings = (notificationSettings == null ? new NotificationSetting() : notificationSettings);

            // Top-level flags and numbers are read through Utility helpers; what a missing key
            // yields depends on those helpers.
            boolean notify = Utility.getJsonObjectBooleanValue(jsonResponse, "notifications");

            int snooze = Utility.getJsonObjectIntValue(jsonResponse, "snooze");

            boolean desktop_Setting = Utility.getJsonObjectBooleanValue(jsonResponse, "desktop");
            // Each nested settings object is cast and then searched for its "single" and "groups"
            // arrays; the same pattern repeats for push and email.
            JSONObject desktopSettingsObject = (JSONObject) Utility.getJsonObjectValue(jsonResponse, "desktopSettings");
            JSONArray desktopSettingsUsers = (JSONArray) Utility.getJsonObjectValue(desktopSettingsObject, "single");
            JSONArray desktopSettingsGroups = (JSONArray) Utility.getJsonObjectValue(desktopSettingsObject, "groups");

            boolean push_Setting = Utility.getJsonObjectBooleanValue(jsonResponse, "push");
            JSONObject pushSettingsObject = (JSONObject) Utility.getJsonObjectValue(jsonResponse, "pushSettings");
            JSONArray pushSettingsUsers = (JSONArray) Utility.getJsonObjectValue(pushSettingsObject, "single");
            JSONArray pushSettingsGroups = (JSONArray) Utility.getJsonObjectValue(pushSettingsObject, "groups");

            boolean email_Setting = Utility.getJsonObjectBooleanValue(jsonResponse, "email");
            JSONObject emailSettingsObject = (JSONObject) Utility.getJsonObjectValue(jsonResponse, "emailSettings");
            JSONArray emailSettingsUsers = (JSONArray) Utility.getJsonObjectValue(emailSettingsObject, "single");
            JSONArray emailSettingsGroups = (JSONArray) Utility.getJsonObjectValue(emailSettingsObject, "groups");

            boolean emailDigest = Utility.getJsonObjectBooleanValue(jsonResponse, "emailDigest");
            int digestInterval = Utility.getJsonObjectIntValue(jsonResponse, "digestInterval");

            boolean emailReply = Utility.getJsonObjectBooleanValue(jsonResponse, "emailReply");
            int replyTime = Utility.getJsonObjectIntValue(jsonResponse, "replyTime");

            // Every field is overwritten from the response, so stored values survive only in the
            // row id of a reused model.
            notificationSettings.setUserID(authenticatedUser.getUserId());
            notificationSettings.setOrgID(authenticatedUser.getOrgID());
            notificationSettings.setIsNotification(notify);
            notificationSettings.setSnooze(snooze);
            notificationSettings.setIsDesktop(desktop_Setting);
            // A missing array is stored as "[]", the text of an empty JSONArray, so the column
            // always holds JSON array text instead of null.
            notificationSettings.setDesktopSettingsUsers(desktopSettingsUsers == null ? new JSONArray().toString() : desktopSettingsUsers.toString());
            notificationSettings.setDesktopSettingsGroups(desktopSettingsGroups == null ? new JSONArray().toString() : desktopSettingsGroups.toString());
            notificationSettings.setIsPush(push_Setting);
            notificationSettings.setPushSettingsUsers(pushSettingsUsers == null ? new JSONArray().toString() : pushSettingsUsers.toString());
            notificationSettings.setPushSettingsGroups(pushSettingsGroups == null ? new JSONArray().toString() : pushSettingsGroups.toString());
            notificationSettings.setIsEmail(email_Setting);
            notificationSettings.setEmailSettingsUsers(emailSettingsUsers == null ? new JSONArray().toString() : emailSettingsUsers.toString());
            notificationSettings.setEmailSettingsGroups(emailSettingsGroups == null ? new JSONArray().toString() : emailSettingsGroups.toString());
            notificationSettings.setIsEmailDigest(emailDigest);
            notificationSettings.setDigestInterval(digestInterval);
            notificationSettings.setIsEmailReply(emailReply);
            notificationSettings.setReplyTime(replyTime);

            // The manager is updated before saving, so it holds the new values even if the save
            // below fails.
            NotificationManager.getInstance(context).setNotificationSetting(notificationSettings);

            // This is the model's own save taking a context, not this DAO's save method.
            notificationSettings.save(context);

        } catch (JSONException e) {
            // Both failure paths only print the stack trace; nothing is rethrown, so the caller
            // cannot tell whether parsing or saving failed.
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
