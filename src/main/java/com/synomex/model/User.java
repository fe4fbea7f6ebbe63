/*
 * Maps one row of the user table at Tables.UserTableModel.CONTENT_URI to a plain object and holds
 * the ContentResolver reads and writes for that table. Rows become User objects through
 * getUserFromCursor. They go back through save (insert), update (keyed on userId),
 * updateUserByRowId (keyed on _id), or ContentProviderOperation builders keyed on userId plus
 * orgId for batch use. Many static helpers scope their query to
 * AuthenticatedUser.currentUser().getOrgID(), while others match userId in any org, so the same
 * userId can give different answers. Booleans are stored two ways: isBlocked and isOnline as
 * "true"/"false" text, isFavorite as 1/0.
 */
package com.synomex.model;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;

import com.synomex.App;
import com.synomex.R;
import com.synomex.constant.AppConstant;
import com.synomex.database.Tables;
import com.synomex.delegate.ICacheable;
import com.synomex.model.dto.Organization;
import com.synomex.model.dto.RolePermissions;
import com.synomex.pref.SynomexPref;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Setters store values as given with no checks. Instances either come from getUserFromCursor or
 * are filled by the caller before save, update or the operation builders. Several static methods
 * take no Context and reach the resolver through App.getInstance().
 */
public class User implements ICacheable, Comparable<User> {
    /**
     * Stays -1 until getUserFromCursor copies the _id column into it. updateUserByRowId uses it as
     * its only key, so on a User not read from the table it targets the row with _id -1.
     */
    public int rowId = -1;
    private static final String TAG = User.class.getSimpleName();

    public int addressBookRecordId;
    public String addressBookRecordType;
    public String phoneNumber;
    public String userId;
    public String userName;
    /**
     * Written by every writer here, but getUserFromCursor does not read it back, so a loaded User
     * has it null.
     */
    public String contactName;
    /**
     * 0 means not deleted: isUserDeleted matches only deletedDate > 0, and updateUserDeleted
     * stamps the current time in milliseconds. save, update, updateUserByRowId and the batch
     * builders all write this field as it stands, so saving a User that holds 0 clears an earlier
     * mark.
     */
    public long deletedDate;
    public String status;
    public String lastSeen;
    /**
     * isBlocked and isOnline are stored as the text "true" or "false" and read back with
     * Boolean.parseBoolean, so null or any other text reads as false. changeConnectionStatus
     * matches on the text "true" and depends on this encoding.
     */
    public boolean isBlocked;
    public boolean isOnline;
    /**
     * Written by save, updateUserByRowId and the batch builders, but not by update or
     * getContentValuesObj. getUserID looks up a userId from it.
     */
    private String personId;
    public String emailAddress;
    public String allowedTransmissionMediumType;
    /**
     * getUserFromCursor reads none of photoUri, profilePhotoUpdatedDate, profilePhotoDownloadDate
     * or updatedOn. Use getProfilePhotoUriFromLocalDB and the two photo-date lookups to get the
     * stored values. updateUserByRowId leaves photoUri unchanged.
     */
    public String photoUri;
    public String profilePhotoUpdatedDate;
    public String profilePhotoDownloadDate;
    public String updatedOn;
    private String profileKey;
    private String profileThumbURL;
    public String addressbookNumber;
    /**
     * isWhiteListed() treats only 1 as true. getUserFromCursor fills neither this nor the privacy_
     * fields below; updatePrivacySetting writes those columns straight to the table.
     */
    public int isWhiteListed;
    private int privacyId;
    public String privacy_aboutMe;
    public String privacy_lastseen;
    public String privacy_profile;
    /**
     * Stored in the lSPrivacy column. The boolean setter maps to
     * AuthenticatedUser.LAST_SEEN_PRIVACY_ACTIVE or LAST_SEEN_PRIVACY_AWAY, and
     * isLastSeenPrivacyActive compares with the first.
     */
    public int lastSeenPrivacy;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    private String groupId;

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    private int userType;

    /**
     * True only when userType equals AppConstant.UserType.JARVIS. userType is written to and read
     * from the userType column.
     */
    public boolean isJarvisUser() {
        return userType == AppConstant.UserType.JARVIS;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    // stored in the "adressBookContactName" column
    private String designation;

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    /**
     * Kept as a boolean here but stored as integer 1 or 0. The static isFavorite(Context, String)
     * queries the table and does not look at this field.
     */
    private boolean isFavorite;

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getAllowedTransmissionMediumsType() {
        return allowedTransmissionMediumType;
    }

    public void setEmailAddress(String email) {
        this.emailAddress = email;
    }

    public void setAllowedTransmissionMediumsType(String allowedTransmissionMediumType) {
        this.allowedTransmissionMediumType = allowedTransmissionMediumType;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    /**
     * Together with userId, it keys newDelete, newUpdate and isUserExistInOrg, so both must be set
     * before those operations are built.
     */
    private String orgId;

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    /**
     * Compared with RolePermissions constants in isGuestUser and getUserRole, and stored in the
     * roleId column.
     */
    private int roleId;

    public String getProfileKey() {
        return profileKey;
    }

    public void setProfileKey(String profileKey) {
        this.profileKey = profileKey;
    }

    public String getProfileThumbURL() {
        return profileThumbURL;
    }

    public void setProfileThumbURL(String profileThumbURL) {
        this.profileThumbURL = profileThumbURL;
    }

    /**
     * Inserts a new row with the same 22 columns as getContentValues and does not check for an
     * existing userId first. Any exception is logged and swallowed. The return value is -1 in
     * every case, so a caller cannot learn the new row id or whether the insert succeeded.
     */
    @Override
    public int save(Context aContext) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("phoneNumber", this.phoneNumber);
            contentValues.put("userId", this.userId);
            contentValues.put("name", this.userName);
            contentValues.put("deletedDate", this.deletedDate);
            contentValues.put("status", this.status);
            contentValues.put("lastSeen", this.lastSeen);
            contentValues.put("personId", this.personId);
            contentValues.put("contactName", this.contactName);
            contentValues.put("photoUri", this.photoUri);
            contentValues.put("profilePhotoUpdatedDate", this.profilePhotoUpdatedDate);
            contentValues.put("emailAddress", this.emailAddress);
            contentValues.put("allowedTransmissionMediums", this.allowedTransmissionMediumType);
            contentValues.put("profileKey", this.profileKey);
            contentValues.put("profileThumbURL", this.profileThumbURL);
            contentValues.put("updatedOn", this.updatedOn);
            contentValues.put("isBlocked", Boolean.toString(this.isBlocked));
            contentValues.put("orgID", this.orgId);
            contentValues.put("roleId", roleId);
            contentValues.put("adressBookContactName",designation);
            contentValues.put("userType",userType);
            contentValues.put("isFavorite",isFavorite? 1 : 0);
            contentValues.put("lSPrivacy",lastSeenPrivacy);

            aContext.getContentResolver().insert(Tables.UserTableModel.CONTENT_URI, contentValues);

        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
        }
        return -1;
    }

    public boolean isWhiteListed() {
        return isWhiteListed == 1;
    }

    /**
     * Rewrites the row whose _id equals rowId with 16 fields. photoUri, profileKey,
     * profileThumbURL, adressBookContactName, isFavorite and lSPrivacy keep their stored values.
     * Returns true only when at least one row changed; an exception is logged and gives false.
     */
    public boolean updateUserByRowId(Context aContext) {
        try {
            String whereClause = "_id =?";

            String[] whereArgs = new String[]{Integer.toString(this.rowId)};

            ContentValues contentValues = new ContentValues();
            contentValues.put("phoneNumber", this.phoneNumber);
            contentValues.put("userId", this.userId);
            contentValues.put("name", this.userName);
            contentValues.put("deletedDate", this.deletedDate);
            contentValues.put("contactName", this.contactName);
            contentValues.put("status", this.status);
            contentValues.put("lastSeen", this.lastSeen);
            contentValues.put("personId", this.personId);
            contentValues.put("profilePhotoUpdatedDate", this.profilePhotoUpdatedDate);
            contentValues.put("emailAddress", this.emailAddress);
            contentValues.put("allowedTransmissionMediums", this.allowedTransmissionMediumType);
            contentValues.put("updatedOn", this.updatedOn);
            contentValues.put("isBlocked", Boolean.toString(this.isBlocked));
            contentValues.put("orgID", this.orgId);
            contentValues.put("roleId", roleId);
            contentValues.put("userType", this.userType);

            int affectedRow = aContext.getContentResolver().update(Tables.UserTableModel.CONTENT_URI, contentValues, whereClause, whereArgs);

            LogUtility.printDebugMessage(TAG + ": updateUserByRowId :: row id : " + Integer.toString(affectedRow));
            if (affectedRow > 0) {
                return true;
            }

        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
        }

        return false;
    }

    /**
     * Stores privacyId as text on every row with this userId in any org, and getPrivacyId reads it
     * back as a String. Nothing is caught here, so a resolver failure reaches the caller.
     */
    public static void updateUserPrivacyId(String userId, int privacyId) {

        String whereClause = "userId =?";

        String[] whereArgs = new String[]{userId};

        ContentValues contentValues = new ContentValues();
        contentValues.put("privacyId", Integer.toString(privacyId));
        App.getInstance().getApplicationContext().
                getContentResolver().update(Tables.UserTableModel.CONTENT_URI, contentValues, whereClause, whereArgs);
    }

    /**
     * Scoped to the signed-in user's org. favorite is stored as given, but readers treat only 1 as
     * favorite. Returns the number of rows changed.
     */
    public static int updateFavorite(Context context, String userId, int favorite) {

        String whereClause = "orgID =? AND userId = ?";

        String[] whereArgs = new String[]{AuthenticatedUser.currentUser().getOrgID(),userId};

        ContentValues contentValues = new ContentValues();
        contentValues.put("isFavorite", favorite);
        return context.getContentResolver().update(Tables.UserTableModel.CONTENT_URI, contentValues, whereClause, whereArgs);
    }

    /**
     * Looks up the row for userId within the signed-in user's org. Returns false when no row
     * matches, when the column holds anything but 1, or when the query throws.
     */
    public static boolean isFavorite(Context context,String userId) {
        Cursor c = null;
        int isFavorite=0;
        try {
            String whereClause = "orgID =? AND userId = ?";

            String[] whereArgs = new String[]{AuthenticatedUser.currentUser().getOrgID(),userId};

            c = context.getContentResolver().query(Tables.UserTableModel.CONTENT_URI, null, whereClause, whereArgs, null);
            if (c != null && c.moveToFirst()) {
                isFavorite = c.getInt(c.getColumnIndex("isFavorite"));
                c.close();
            }
        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return isFavorite == 1;

    }

    /**
     * Matches on userId alone, so it rewrites every row with that userId across orgs; newUpdate
     * also matches orgID. It writes the same 20 columns as getContentValuesObj, and isBlocked and
     * personId keep their stored values. Returns true only when at least one row changed.
     */
    public boolean update(Context aContext) {
        try {
            String whereClause = "userId =?";

            String[] whereArgs = new String[]{userId};

            ContentValues contentValues = new ContentValues();
            contentValues.put("phoneNumber", this.phoneNumber);
            contentValues.put("userId", this.userId);
            contentValues.put("name", this.userName);
            contentValues.put("deletedDate", this.deletedDate);
            contentValues.put("contactName", this.contactName);
            contentValues.put("status", this.status);
            contentValues.put("lastSeen", this.lastSeen);
            contentValues.put("emailAddress", this.emailAddress);
            contentValues.put("allowedTransmissionMediums", this.allowedTransmissionMediumType);
            contentValues.put("profilePhotoUpdatedDate", this.profilePhotoUpdatedDate);
            contentValues.put("profileKey", this.profileKey);
            contentValues.put("photoUri", this.photoUri);
            contentValues.put("updatedOn", this.updatedOn);
            contentValues.put("orgID", this.orgId);
            contentValues.put("roleId", roleId);
            contentValues.put("profileThumbURL", this.profileThumbURL);
            contentValues.put("adressBookContactName", this.designation);
            contentValues.put("userType", this.userType);
            contentValues.put("isFavorite", isFavorite? 1: 0);
            contentValues.put("lSPrivacy",lastSeenPrivacy);

            int affectedRow = aContext.getContentResolver().update(Tables.UserTableModel.CONTENT_URI, contentValues, whereClause, whereArgs);

            LogUtility.printDebugMessage(TAG + ": update :: row id : " + Integer.toString(affectedRow));
            if (affectedRow > 0){
                return true;
            }

        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
        }

        return false;

    }

    /**
     * Same column set as update, so isBlocked and personId are absent. The private
     * getContentValues used by newInsert and newUpdate adds those two.
     */
    public ContentValues getContentValuesObj() {

        ContentValues contentValues = new ContentValues();
        contentValues.put("phoneNumber", this.phoneNumber);
        contentValues.put("userId", this.userId);
        contentValues.put("name", this.userName);
        contentValues.put("deletedDate", this.deletedDate);
        contentValues.put("contactName", this.contactName);
        contentValues.put("status", this.status);
        contentValues.put("lastSeen", this.lastSeen);
        contentValues.put("emailAddress", this.emailAddress);
        contentValues.put("allowedTransmissionMediums", this.allowedTransmissionMediumType);
        contentValues.put("profilePhotoUpdatedDate", this.profilePhotoUpdatedDate);
        contentValues.put("profileKey", this.profileKey);
        contentValues.put("photoUri", this.photoUri);
        contentValues.put("updatedOn", this.updatedOn);
        contentValues.put("orgID", this.orgId);
        contentValues.put("roleId", roleId);
        contentValues.put("profileThumbURL", this.profileThumbURL);
        contentValues.put("adressBookContactName", this.designation);
        contentValues.put("userType", this.userType);
        contentValues.put("isFavorite", isFavorite? 1: 0);
        contentValues.put("lSPrivacy",lastSeenPrivacy);
        return contentValues;
    }

    /**
     * Sends a broadcast whose only extra, adminUserId, carries this object's userId. Only
     * receivers registered for this action get it.
     */
    public void broadcastIntent(Context aContext) {

        Intent intent = new Intent();

        intent.setAction("${applicationId}.SERVER_EVENT");

        intent.putExtra("adminUserId", userId);

        aContext.sendBroadcast(intent);

    }

    /**
     * Checks photoUri on the first row with this userId. False when there are no rows or the
     * query throws.
     */
    public boolean isAvailableProfilePhoto(Context aContext) {
        Cursor cursor = null;
        boolean hasPhoto = false;
        try {
            cursor = aContext.getContentResolver().
                    query(Tables.UserTableModel.CONTENT_URI, null, "userId =?", new String[]{userId}, null);
            if (cursor != null && cursor.moveToFirst()) {

                ContentValues contentValues = new ContentValues();
                // Copies the whole first row into ContentValues and reads photoUri from it.
                // TextUtils.isEmpty counts both null and "" as no photo.
                DatabaseUtils.cursorRowToContentValues(cursor, contentValues);

                if (!TextUtils.isEmpty(contentValues.getAsString("photoUri"))) {
                    hasPhoto = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasPhoto;
    }


    /**
     * Returns early when lastSeen is null or empty, so it never clears a stored value. Otherwise
     * it sets only the last-seen column on this userId's row in the signed-in org and logs errors.
     */
    public void updateLastSeenDate(Context context) {
        try {
            if (TextUtils.isEmpty(lastSeen)) {
                return;
            }
            String whereClause = "orgID =? AND userId =?";
            String[] selectionArgs = {AuthenticatedUser.currentUser().getOrgID(), userId};

            ContentValues contentValues = new ContentValues();
            contentValues.put("lastseen", lastSeen);
            int row = context.getContentResolver().
                    update(Tables.UserTableModel.CONTENT_URI, contentValues, whereClause, selectionArgs);
            LogUtility.printDebugMessage(TAG + ": updateLastSeenDate :: id : " + row);
        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
        }
    }


    /**
     * Get row id of User from local db
     *
     * @return User row id from local db, or -1 if none matches.
     */
    public static int getUserRowId(String phoneNumber) {

        Cursor cursor = null;
        // phoneNumber must not be null, because length() is called on it. There is no catch block,
        // so any exception, including one from the query, reaches the caller; the finally block
        // still closes the cursor.
        try {
            ContentResolver contentResolver = App.getInstance().getApplicationContext().getContentResolver();


            String prefix = "";
            String withoutPrefixNumber = "";

            // For input longer than 10 characters, prefix keeps the last 10 and
            // withoutPrefixNumber drops everything up to and including the first '+'. Example:
            // "+919876543210" gives prefix "9876543210" and withoutPrefixNumber "919876543210".
            // "0919876543210" has no '+', so withoutPrefixNumber is the whole input.
            if (phoneNumber.length() > 10) {
                prefix = phoneNumber.substring(phoneNumber.length() - 10);
                int specialCharPos = phoneNumber.indexOf('+');
                if (specialCharPos != -1) {
                    withoutPrefixNumber = phoneNumber.substring((specialCharPos + 1), phoneNumber.length());
                } else {
                    withoutPrefixNumber = phoneNumber;
                }
            } else {
                prefix = phoneNumber;
                withoutPrefixNumber = phoneNumber;
            }

            // compares the stored number with '-', '(', ')' and spaces stripped out
            String selection = "replace(replace(replace(replace(phoneNumber,'-', ''), '(', ''), ')', ''),' ', '' )" + " =? OR " + "replace(replace(replace(replace(phoneNumber,'-', ''), '(', ''), ')', ''),' ', '' )" + " =? OR (" + "replace(replace(replace(replace(phoneNumber,'-', ''), '(', ''), ')', ''),' ', '' )" + " like ? AND SUBSTR(" + "replace(replace(replace(replace(phoneNumber,'-', ''), '(', ''), ')', ''),' ', '' )" + ",2) = ?)" + " OR replace(replace(replace(replace(phoneNumber,'-', ''), '(', ''), ')', ''),' ', '' ) =?";


            // Bound in order, a row matches when its normalized number equals the full input,
            // equals the last 10 characters, starts with "0" and equals the last 10 from its
            // second character on (SQLite SUBSTR is 1-based), or equals the input without its '+'
            // part. Only the stored side is normalized, so dashes or spaces in the argument defeat
            // these tests. Example: stored "(098) 765-43210" becomes "09876543210", and SUBSTR
            // from 2 gives "9876543210", so it matches "+919876543210" by the third test.
            String[] selectionArgs = new String[]{phoneNumber, prefix, "0%", prefix, withoutPrefixNumber};

            cursor = contentResolver.query(Tables.UserTableModel.CONTENT_URI, null, selection, selectionArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                // When several rows match, the first one the provider returns wins.
                int rowId = cursor.getInt(cursor.getColumnIndex("_id"));
                if (cursor != null) {
                    cursor.close();
                }
                return rowId;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Returns null when no row has this userID, when the column is null, or when the query throws.
     * The finally block closes the cursor after the return value has been read.
     */
    public static String getUserPhotoUpdateDateFromLocalDB(Context context, String userID) {
        Cursor c = null;
        try {
            String[] selectionArgs = new String[]{userID};
            c = context.getContentResolver().query(Tables.UserTableModel.CONTENT_URI, null, "userId =?", selectionArgs, null);
            if (c != null && c.moveToFirst()) {

                return c.getString(c.getColumnIndex("profilePhotoUpdatedDate"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * Same lookup as getUserPhotoUpdateDateFromLocalDB, but for profilePhotoDownloadDate, which
     * updateUserContactPhotoPathAndDownloadDate writes.
     */
    public static String getUserPhotoDownloadDateFromLocalDB(Context context, String userID) {
        Cursor c = null;
        try {
            String[] selectionArgs = new String[]{userID};
            c = context.getContentResolver().query(Tables.UserTableModel.CONTENT_URI, null, "userId =?", selectionArgs, null);
            if (c != null && c.moveToFirst()) {

                return c.getString(c.getColumnIndex("profilePhotoDownloadDate"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /**
     * Writes isOnline as "true" or "false" text on every row with this userID, in any org. Returns
     * true when at least one row changed; errors are logged and give false.
     */
    public static boolean updateUserContactConnectionStatusInLocalDB(Context context, String userID, boolean isOnline) {
        try {
            String whereClause = "userId= ?";

            String[] selectionArgs = new String[]{userID};

            ContentValues contentValues = new ContentValues();
            contentValues.put("isOnline", Boolean.toString(isOnline));

            int affectedRow = context.getContentResolver().update(Tables.UserTableModel.CONTENT_URI, contentValues, whereClause, selectionArgs);
            LogUtility.printDebugMessage(TAG + ": updateUserContactConnectionStatusInLocalDB :: row id : " + Integer.toString(affectedRow));
            if (affectedRow > 0) {
                return true;
            }
        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
        }
        return false;
    }

    /**
     * Same pattern for isBlocked: text "true"/"false", every row with this userId in any org, and
     * true only when a row changed.
     */
    public static boolean updateUserBlockInLocalDB(Context aContext, String userId, boolean isBlocked) {
        try {
            String whereClause = "userId= ?";

            String[] selectionArgs = new String[]{userId};

            ContentValues contentValues = new ContentValues();
            contentValues.put("isBlocked", Boolean.toString(isBlocked));

            int row = aContext.getContentResolver().update(Tables.UserTableModel.CONTENT_URI, contentValues, whereClause, selectionArgs);
            LogUtility.printDebugMessage(TAG + ": updateUserBlockInLocalDB :: row id : " + Integer.toString(row));
            if (row > 0) {
                return true;
            }
        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
        }

        return false;
    }

    /**
     * A null photoPath or downloadDate leaves that column unchanged. Zero changed rows returns
     * false. An exception, including any the provider raises for an empty set when both are null,
     * is logged and also returns false.
     */
    public static boolean updateUserContactPhotoPathAndDownloadDate(Context context, String userId, String photoPath, String downloadDate) {
        try {

            ContentValues mContentValues = new ContentValues();

            String whereclause = "userId= ?";
            String[] selectionArgs = new String[]{userId};


            if (downloadDate != null) {
                mContentValues.put("profilePhotoDownloadDate", downloadDate);
            }

            if (photoPath != null) {
                mContentValues.put("photoUri", photoPath);
            }
            int affectedRows = context.getContentResolver().update(Tables.UserTableModel.CONTENT_URI, mContentValues, whereclause, selectionArgs);
            LogUtility.printDebugMessage(TAG + ": updateUserContactPhotoPathAndDownloadDate :: row id : " + Integer.toString(affectedRows));
            if (affectedRows > 0) {
                return true;
            }

        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
        }
        return false;

    }

    /**
     * Unlike isAvailableProfilePhoto, returns the raw stored value, which may be null or empty. It
     * is also null when no row matches or the query fails.
     */
    public static String getProfilePhotoUriFromLocalDB(Context context, String userID) {
        Cursor c = null;
        try {
            String[] selectionArgs = new String[]{userID};
            c = context.getContentResolver().query(Tables.UserTableModel.CONTENT_URI, null, "userId =?", selectionArgs, null);
            if (c != null && c.moveToFirst()) {

                return c.getString(c.getColumnIndex("photoUri"));
            }
        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }


    /**
     * Marks every row whose isOnline text is "true" as "false", across all orgs. Rows holding null
     * or other text are left as they are.
     */
    public static void changeConnectionStatus() {
        try {
            String whereClause = "isOnline =?";
            String[] selectionArgs = new String[]{Boolean.toString(true)};

            ContentValues cv = new ContentValues();
            cv.put("isOnline", Boolean.toString(false));
            int affectedRow = App.getInstance().getApplicationContext().getContentResolver().
                    update(Tables.UserTableModel.CONTENT_URI, cv, whereClause, selectionArgs);
            LogUtility.printDebugMessage(TAG + ": changeConnectionStatus :: row id : " + Integer.toString(affectedRow));
        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
        }
    }


    /**
     * Reads the privacyId text of the first row with this userId. Returns "" when the cursor is
     * null or empty, and null when the stored value is null. There is no catch, so a query failure
     * reaches the caller.
     */
    private static String getPrivacyId(String userId) {
        String privacyId;
        String whereClause = "userId =?";
        String[] whereArgs = new String[]{userId};
        String[] projection = new String[]{"privacyId"};
        Cursor cursor = App.getInstance().getApplicationContext().
                getContentResolver().query(Tables.UserTableModel.CONTENT_URI, projection, whereClause, whereArgs, null);
        if (cursor != null) {
            if (cursor.moveToNext()) {
                privacyId = cursor.getString(cursor.getColumnIndex("privacyId"));
                cursor.close();
                return privacyId;
            }
            cursor.close();
        }
        return "";
    }

    /**
     * Returns -1 when the argument is null. Empty names sort before non-empty ones and equal each
     * other. Otherwise it uses the case-sensitive String order of userName.
     */
    @Override
    public int compareTo(User user) {
        if (user == null) {
            return -1;
        }
        if (TextUtils.isEmpty(this.userName) || TextUtils.isEmpty(user.userName)) {
            // Example: this name "" and the other "Ann" give Boolean.compare(false, true) = -1, so
            // this sorts first. Two empty names give 0.
            return Boolean.compare(!TextUtils.isEmpty(this.userName), !TextUtils.isEmpty(user.userName));
        }
        // Plain String order puts uppercase before lowercase, so "Zoe" sorts before "adam".
        return this.userName.compareTo(user.userName);
    }

    /**
     * Returns the lastSeen text of the first row with this userId in any org. Returns null when
     * none matches, the value is null, or the query fails.
     */
    public static String getLastSeenTimeFromLocalDB(Context aContext, String userId) {
        Cursor cursor = null;
        String lastSeen = null;
        try {

            String whereClause = "userId= ?";

            String[] selectionArgs = new String[]{userId};

            cursor = aContext.getContentResolver().query(Tables.UserTableModel.CONTENT_URI, null, whereClause, selectionArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                lastSeen = cursor.getString(
                        cursor.getColumnIndex(
                                "lastSeen"));
            }

        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lastSeen;
    }

    /**
     * Matches userId in any org, unlike isUserExistInOrg. Returns false for a null id, for no row,
     * or when the query throws.
     */
    public static boolean isUserExist(String userId) {
        if (userId == null) {
            return false;
        }

        Cursor cursor = null;
        boolean isUserExist = false;
        try {
            String whereClause = "userId =?";
            String[] whereArgs = new String[]{userId};

            cursor = App.getInstance().getApplicationContext().getContentResolver().
                    query(Tables.UserTableModel.CONTENT_URI, null, whereClause, whereArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                isUserExist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isUserExist;
    }

    /**
     * Reverse lookup from personId to userId, using the first matching row in any org. Returns
     * null on null input, no row, or an error.
     */
    public static String getUserID(String personId) {
        String userID = null;
        if (personId == null) {
            return null;
        }

        Cursor cursor = null;
        try {
            String whereClause = "personId= ? ";

            String[] selectionArgs = new String[]{personId};

            cursor = App.getInstance().getApplicationContext().getContentResolver().query(Tables.UserTableModel.CONTENT_URI, null, whereClause, selectionArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                userID = cursor.getString(cursor.getColumnIndex(
                        "userId"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return userID;
    }

    /**
     * Lists userIds of rows that have a userId but no phone number, which includes rows from
     * saveUnknownUser called with a null phoneNumber. The result stays null, not an empty list,
     * when Utility.isCursorEmpty reports no rows. The query sits outside the try, so its
     * exceptions reach the caller.
     */
    public static List<String> getUnknownUsers() {
        List<String> unknownUsers = null;
        String whereClause = "userId is not null and phoneNumber is null";
        Cursor cursor = App.getInstance().getApplicationContext().getContentResolver().
                query(Tables.UserTableModel.CONTENT_URI, null, whereClause, null, null);
        try {
            if (!Utility.isCursorEmpty(cursor)) {
                unknownUsers = getUserList(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return unknownUsers;
    }

    /**
     * Starts from the first row whatever the cursor's position. Rows with a null userId are
     * skipped, and an empty cursor gives an empty list.
     */
    private static List<String> getUserList(Cursor cursor) {
        List<String> userIDList = new ArrayList<>();
        String userID;
        if (cursor.moveToFirst()) {
            do {
               userID = cursor.getString(cursor.getColumnIndex("userId"));
               if (userID != null) {
                   userIDList.add(userID);
               }
            } while (cursor.moveToNext());
        }
        return userIDList;
    }

    /**
     * Inserts a minimal row only when no row in any org has this userId and it differs from the
     * signed-in id kept in SynomexPref. That stored id must be non-null, because equals is called
     * on it. isUserExist returns false for a null userId, so a null argument passes the first
     * test.
     */
    public static void createUserIfNotExist(String userId, String phoneNumber ,String name) {

        SynomexPref synomexPref = new SynomexPref(App.getInstance().getApplicationContext());
        String myUserId = synomexPref.getUserId();

        if (!isUserExist(userId) && !myUserId.equals(userId)) {
            saveUnknownUser(userId, phoneNumber , name);
        }
    }

    /**
     * Writes only userId, phoneNumber and name. orgID is not set here, so org-scoped lookups such
     * as getAllUsers and getUserForId match these rows only if orgID ends up equal to the bound
     * org id.
     */
    private static void saveUnknownUser(String userId, String phoneNumber,String name) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("userId",userId);
        contentValues.put("phoneNumber",phoneNumber);
        contentValues.put("name", name);

        App.getInstance().getApplicationContext().getContentResolver().
                insert(Tables.UserTableModel.CONTENT_URI, contentValues);
    }

    /**
     * Returns "" when no row matches or the query fails, but null when the matching row's name is
     * null. Any org is searched.
     */
    public static String getDisplayName(Context context, String userId) {
        Cursor cursor = null;
        String name = "";
        try {
            String whereClause = "userId= ?";

            String[] selectionArgs = new String[]{userId};

            cursor = context.getContentResolver().query(Tables.UserTableModel.CONTENT_URI, null, whereClause, selectionArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(cursor.getColumnIndex(
                        "name"));
            }
        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return name;
    }


    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    /**
     * isGroup, groupAdminId and groupId are not written to or read from the table by any method
     * here.
     */
    private boolean isGroup;

    public String getGroupAdminId() {
        return groupAdminId;
    }

    public void setGroupAdminId(String groupAdminId) {
        this.groupAdminId = groupAdminId;
    }

    private String groupAdminId;

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    /**
     * Returns the first userId whose emailAddress equals emailId exactly, in any org. Returns null
     * when none matches, on error, or when the matching row has no userId.
     */
    public static String getUserIDByEmailAddress(Context context, String emailId) {
        Cursor cursor = null;
        String userID = null;
        try {
            String whereClause = "emailAddress= ?";

            String[] selectionArgs = new String[]{emailId};

            cursor = context.getContentResolver().query(Tables.UserTableModel.CONTENT_URI, null, whereClause, selectionArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                userID = cursor.getString(cursor.getColumnIndex("userId"));
            }

        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return userID;
    }

    /**
     * Checks only the in-memory bitmap cache under userId, not the table or disk. On a miss it
     * shows the no-profile-photo message before returning false.
     */
    public static boolean hasProfilePic(String userId) {

        if (App.getInstance().getBitmapFromMemCache(userId)==null) {
            Utility.showMessage(App.getInstance().getApplicationContext(),
                    App.getInstance().getApplicationContext().getResources().getString(R.string.err_msg_no_profile_photo));
            return false;
        }
        return true;
    }


    /**
     * Returns an empty list when the signed-in user has no org. Otherwise it adds one entry per
     * row in that org, including null for rows without a userId, since unlike getAllUsers it does
     * not filter those. On an exception, whatever was collected so far is returned.
     */
    public static ArrayList<String> getAllUsersID() {

        String whereClause = null;
        String[] whereArgs;
        Cursor cursor = null;
        ArrayList<String> users = new ArrayList<String>();
        try {
            whereClause = "orgID =?";

            if(AuthenticatedUser.currentUser().getOrgID() == null){
                return users;
            }

            whereArgs = new String[]{AuthenticatedUser.currentUser().getOrgID()};

            cursor = App.getInstance().getApplicationContext().getContentResolver().
                    query(Tables.UserTableModel.CONTENT_URI, new String[]{"userId"}, whereClause, whereArgs, null);

            if (cursor != null && cursor.moveToFirst()) {

                do {
                    String userId= cursor.getString(cursor.getColumnIndex(
                            "userId"));
                    users.add(userId);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor!= null) {
                cursor.close();
            }
        }

        return users;

    }

    /**
     * Builds full User objects through getUserFromCursor for rows in the signed-in org that have a
     * userId. Empty when there is no org, no row, or the query fails before the first row.
     */
    public static ArrayList<User> getAllUsers() {

        String whereClause = null;
        String[] whereArgs;
        Cursor cursor = null;
        ArrayList<User> users = new ArrayList<User>();
        try {
            whereClause = "userId is not null and orgID =?";

            if(AuthenticatedUser.currentUser().getOrgID() == null){
                return users;
            }

            whereArgs = new String[]{AuthenticatedUser.currentUser().getOrgID()};

            cursor = App.getInstance().getApplicationContext().getContentResolver().
                    query(Tables.UserTableModel.CONTENT_URI, null, whereClause, whereArgs, null);

            if (cursor != null && cursor.moveToFirst()) {

                do {
                    User user =  getUserFromCursor(cursor);
                    if(user != null){
                        users.add(user);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor!= null) {
                cursor.close();
            }
        }

        return users;

    }

    /**
     * Counts rows whose orgID equals the id from Organization.currentOrganization rather than
     * AuthenticatedUser. A null or empty id is bound as "", so only rows with an empty orgID are
     * counted. Returns 0 when the query fails.
     */
    public static int getCountOfUserForOrg() {

        String whereClause = null;
        String[] whereArgs;
        Cursor cursor = null;
        int userCount = 0;
        try {
            Organization organization = Organization.currentOrganization
                    (App.getInstance().getApplicationContext());
            String orgId = TextUtils.isEmpty(organization.getId()) ? "" : organization.getId();
            whereClause = "orgID =?";
            whereArgs = new String[]{orgId};
            cursor = App.getInstance().getApplicationContext().getContentResolver().
                    query(Tables.UserTableModel.CONTENT_URI, new String[]{"count(*)"}, whereClause, whereArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                userCount = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return userCount;

    }


    /**
     * Returns one User for userId within the signed-in org, built from the first matching row.
     * Returns null when none matches or on error.
     */
    public static  User getUserForId(String userId) {

        User user = null;
        Cursor cursor = null;
        try {

            ContentResolver contentResolver = App.getInstance().getApplicationContext().getContentResolver();
            String selection = "orgID =? AND userId = ?";
            String[] selectionArgs = new String[]{ AuthenticatedUser.currentUser().getOrgID(),userId};
            cursor = contentResolver.query(Tables.UserTableModel.CONTENT_URI, null, selection, selectionArgs, null);


            if (cursor != null && cursor.moveToFirst()) {
                user = getUserFromCursor(cursor);
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return user;

    }


    /**
     * Reads the row the cursor already points at and does not move the cursor. It never returns
     * null. If any read throws, the exception is printed and the User comes back with only the
     * fields set before that point. contactName, photoUri, the photo dates, updatedOn,
     * isWhiteListed and the privacy_ fields are not read.
     */
    public static  User getUserFromCursor(Cursor cursor){



        User user = new User();
        try {
            user.rowId = cursor.getInt(cursor.getColumnIndex(
                    "_id"));
            user.phoneNumber = (cursor.getString(cursor.getColumnIndex(
                    "phoneNumber")));
            user.userId = (cursor.getString(cursor.getColumnIndex(
                    "userId")));
            user.orgId = (cursor.getString(cursor.getColumnIndex(
                    "orgID")));
            user.personId = (cursor.getString(cursor.getColumnIndex(
                    "personId")));
            user.status = (cursor.getString(cursor.getColumnIndex(
                    "status")));
            user.userName = (cursor.getString(cursor.getColumnIndex(
                    "name")));
            user.lastSeen = (cursor.getString(cursor.getColumnIndex(
                    "lastSeen")));
            user.deletedDate = (cursor.getLong(cursor.getColumnIndex(
                    "deletedDate")));
            user.isBlocked = (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(
                    "isBlocked"))));
            user.isOnline = (Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(
                    "isOnline"))));
            user.emailAddress = (cursor.getString(cursor.getColumnIndex(
                    "emailAddress")));
            user.allowedTransmissionMediumType = (cursor.getString(cursor.getColumnIndex(
                    "allowedTransmissionMediums")));
            user.profileKey = (cursor.getString(cursor.getColumnIndex(
                    "profileKey")));
            user.profileThumbURL=(cursor.getString(cursor.getColumnIndex(
                    "profileThumbURL")));
            user.designation=(cursor.getString(cursor.getColumnIndex(
                    "adressBookContactName")));
            user.roleId = (cursor.getInt(cursor.getColumnIndex(
                    "roleId")));
            // Any stored value other than 1 gives false.
            user.isFavorite = (cursor.getInt(cursor.getColumnIndex(
                    "isFavorite"))==1);
            user.userType = (cursor.getInt(cursor.getColumnIndex(
                    "userType")));
            user.lastSeenPrivacy=  (cursor.getInt(cursor.getColumnIndex(
                    "lSPrivacy")));

        }catch (Exception e){
            e.printStackTrace();
        }
        return user;
    }


    /**
     * The existence check runs when the operation is built, not when the batch is applied. It
     * matches userId within this object's orgId.
     */
    public ContentProviderOperation getInsertOrUpdateOperation() {

        // Both methods match userId and orgId together, so the same userId in another org does not
        // turn this into an update.
        if (isUserExistInOrg(userId, orgId)) {
            return newUpdate();
        }
        else {
            return newInsert();
        }
    }

    /**
     * A query failure returns false, and getInsertOrUpdateOperation then builds an insert.
     */
    private static boolean isUserExistInOrg(String userId, String orgId) {
        Cursor cursor = null;
        try {
            cursor = App.getInstance().getApplicationContext().getContentResolver().
                    query(Tables.UserTableModel.CONTENT_URI, null, "userId =? AND orgID =?", new String[]{userId, orgId}, null);
            return cursor != null && cursor.moveToFirst();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Deletes by userId and orgId together, so rows with the same userId in other orgs are kept.
     */
    public ContentProviderOperation newDelete() {

        return ContentProviderOperation.newDelete(Tables.UserTableModel.CONTENT_URI).
                withSelection("userId =? AND orgID =?",
                        new String[]{userId,orgId}).build();
    }

    public ContentProviderOperation newInsert() {

        return ContentProviderOperation.newInsert(Tables.UserTableModel.CONTENT_URI).
                withValues(getContentValues()).build();
    }

    /**
     * Rewrites all 22 columns of getContentValues, including orgID and deletedDate, on the row
     * matching this userId and orgId.
     */
    public ContentProviderOperation newUpdate() {

        String whereClause = "userId =? AND orgID =?";
        String[] whereArgs = new String[]{userId,orgId};

        return ContentProviderOperation.newUpdate(Tables.UserTableModel.CONTENT_URI).
                withSelection(whereClause,whereArgs).withValues(getContentValues()).build();

    }


    /**
     * Same column set as save. Compared with getContentValuesObj, it also writes isBlocked (as
     * "true"/"false") and personId.
     */
    private ContentValues getContentValues(){

        ContentValues contentValues = new ContentValues();
        contentValues.put("phoneNumber", this.phoneNumber);
        contentValues.put("userId", this.userId);
        contentValues.put("name", this.userName);
        contentValues.put("deletedDate", this.deletedDate);
        contentValues.put("status", this.status);
        contentValues.put("lastSeen", this.lastSeen);
        contentValues.put("personId", this.personId);
        contentValues.put("contactName", this.contactName);
        contentValues.put("photoUri", this.photoUri);
        contentValues.put("profilePhotoUpdatedDate", this.profilePhotoUpdatedDate);
        contentValues.put("emailAddress", this.emailAddress);
        contentValues.put("allowedTransmissionMediums", this.allowedTransmissionMediumType);
        contentValues.put("profileKey", this.profileKey);
        contentValues.put("profileThumbURL", this.profileThumbURL);
        contentValues.put("updatedOn", this.updatedOn);
        contentValues.put("isBlocked", Boolean.toString(this.isBlocked));
        contentValues.put("orgID", this.orgId);
        contentValues.put("roleId", this.roleId);
        contentValues.put("adressBookContactName",this.designation);
        contentValues.put("isFavorite", this.isFavorite ? 1 : 0);
        contentValues.put("userType", this.userType);
        contentValues.put("lSPrivacy", this.lastSeenPrivacy);
        return contentValues;

    }


    public boolean isGuestUser() {
        return (roleId == RolePermissions.ROLE_ID_GUEST);
    }

    /**
     * Any roleId not listed in the cases falls through to "Full User".
     */
    public String getUserRole() {

        switch (roleId) {

            case RolePermissions.ROLE_ID_ADMIN:
                return "Admin User";

            case RolePermissions.ROLE_ID_MODERATOR:
                return "Moderate User";

            case RolePermissions.ROLE_ID_RESTRICTED_USER:
                return "Restricted User";

            case RolePermissions.ROLE_ID_GUEST:
                return "Guest User";

            default:
                return "Full User";
        }
    }

    /**
     * Soft delete: stamps deletedDate with the current time in milliseconds on the signed-in org's
     * row and keeps the row. isUserDeleted then reports it. Errors are printed.
     */
    public static void updateUserDeleted(String userId) {

        try {

            String whereClause = "orgID =? AND userId = ?";

            String[] whereArgs = new String[]{AuthenticatedUser.currentUser().getOrgID(),userId};

            ContentValues contentValues = new ContentValues();
            contentValues.put("deletedDate", SynomexHelper.getCurrentDateTimeInMS());
            App.getInstance().getApplicationContext().getContentResolver().
                    update(Tables.UserTableModel.CONTENT_URI, contentValues, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the signed-in org's row for userId has deletedDate above 0. False for no row,
     * deletedDate 0 or null, or an error; an error is also sent through KinsisLog.
     */
    public static boolean isUserDeleted(String userId) {

        Cursor cursor = null;
        String whereClause = null;
        String[] whereArgs;
        boolean isDeleted =false;

        try {

            whereClause = "orgID =? AND userId = ? AND deletedDate > 0";

            whereArgs = new String[]{AuthenticatedUser.currentUser().getOrgID(),userId};

            cursor = App.getInstance().getApplicationContext().getContentResolver().
                    query(Tables.UserTableModel.CONTENT_URI, null, whereClause, whereArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                isDeleted = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            KinsisLog.sendExceptionLog(TAG+" :: isUserDeleted : Exception = " + e.getMessage());

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isDeleted;
    }

    /**
     * Collects emailAddress from the rows the shared user-list selection returns. The guest
     * selection takes four arguments and the other takes five, bound by position to the
     * placeholders in the Tables.UserTableModel strings, so these arrays must change with those
     * strings.
     */
    public static Set<String> getUserEmailIDs() {

        CursorLoader loader;
        Cursor cursor = null;
        Set<String> userEmailIds = null;

        String whereClause;
        String[] selectionArgs;

        try {

            if (AuthenticatedUser.currentUser().isGuestUser()) {
                whereClause = Tables.UserTableModel.getUserQuerySelectionForGuest();

                selectionArgs = new String[]{AuthenticatedUser.currentUser().getOrgID(),
                        AuthenticatedUser.currentUser().getUserId(),
                        Boolean.toString(false),
                        AuthenticatedUser.currentUser().getUserId()};
            } else {

                whereClause = Tables.UserTableModel.getUserQuerySelection();

                selectionArgs = new String[]{AuthenticatedUser.currentUser().getOrgID(),
                        AuthenticatedUser.currentUser().getUserId(),
                        String.valueOf(RolePermissions.ROLE_ID_GUEST),
                        Boolean.toString(false),
                        AuthenticatedUser.currentUser().getUserId()};
            }
            // The set is created only after the selection is chosen, so an exception before this
            // point returns null rather than an empty set.
            userEmailIds = new HashSet<>();
            String sortOrder = "LOWER(name) ASC";

            loader = new CursorLoader(App.getInstance().getApplicationContext(), Tables.UserTableModel.CONTENT_URI, null, whereClause, selectionArgs, sortOrder);
            // loadInBackground runs the query on the calling thread and returns the cursor
            // directly; no loader callbacks are involved.
            cursor = loader.loadInBackground();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // The HashSet discards the name ordering and merges duplicate addresses. A
                    // null emailAddress is added as null.
                    userEmailIds.add(cursor.getString(cursor.getColumnIndex("emailAddress")));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return userEmailIds;
    }

    public int getLastSeenPrivacy() {
        return lastSeenPrivacy;
    }

    public boolean isLastSeenPrivacyActive() {
        return (lastSeenPrivacy == AuthenticatedUser.LAST_SEEN_PRIVACY_ACTIVE);
    }

    public void setLastSeenPrivacy(int lastSeenPrivacy) {
        this.lastSeenPrivacy = lastSeenPrivacy;
    }

    /**
     * true maps to LAST_SEEN_PRIVACY_ACTIVE and false to LAST_SEEN_PRIVACY_AWAY, so
     * isLastSeenPrivacyActive then returns the value passed.
     */
    public void setLastSeenPrivacy(boolean lastSeenPrivacy) {
        this.lastSeenPrivacy = (lastSeenPrivacy) ? AuthenticatedUser.LAST_SEEN_PRIVACY_ACTIVE : AuthenticatedUser.LAST_SEEN_PRIVACY_AWAY;
    }

    /**
     * Turns each JSON object into one update on the signed-in org's row for its "userID". Each
     * update writes the privacy_lastseen, privacy_profile, privacy_about and isWhiteListed
     * columns, and all of them go through one Utility.applyBatch call. An element that fails to
     * parse is printed and skipped while the rest stay in the batch. A null array does nothing; an
     * empty one passes an empty list.
     */
    public static void updatePrivacySetting(JSONArray userArray) {

        if (userArray == null) {
            return;
        }
        JSONObject jsonObject;
        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<>();
        for (int i =0; i < userArray.length(); i++) {
            try {
                jsonObject = userArray.getJSONObject(i);
                if (jsonObject != null) {

                    String userId = Utility.getStringObjectValue(jsonObject, "userID");

                    String privacyLastSeen = Utility.getStringObjectValue(jsonObject, "privacy_lastseen");
                    String privacyProfile = Utility.getStringObjectValue(jsonObject,"privacy_profile");
                    String privacyAbout= Utility.getStringObjectValue(jsonObject,"privacy_about");
                    boolean whiteListed= Utility.getJsonObjectBooleanValue(jsonObject,"whitelisted");

                    String whereClause = "orgID =? AND userId = ?";
                    String[] whereArgs = new String[]{AuthenticatedUser.currentUser().getOrgID(), userId};

                    contentProviderOperations.add(ContentProviderOperation.newUpdate(Tables.UserTableModel.CONTENT_URI).
                            withSelection(whereClause,whereArgs).
                            withValue("privacy_lastseen",privacyLastSeen).
                            withValue("privacy_profile",privacyProfile).
                            withValue("privacy_about",privacyAbout).
                            withValue("isWhiteListed",whiteListed).
                            build());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Utility.applyBatch(contentProviderOperations);
    }


    /**
     * Compares case-insensitively after trimming. "Anyone" shows, "Nobody" hides, "My Contacts"
     * shows only when isWhiteListed is true, and any other text hides. Example: " my contacts "
     * with isWhiteListed false returns false.
     */
    public static boolean canShow(String privacyType,boolean isWhiteListed){
        if("Anyone".equalsIgnoreCase(Utility.getValidString(privacyType).toString().trim())){
            return true;
        }
        else if("Nobody".equalsIgnoreCase(Utility.getValidString(privacyType).toString().trim())){
            return false;
        }
        else {
            if (isWhiteListed && "My Contacts".equalsIgnoreCase(Utility.getValidString(privacyType).toString().trim())) {
                return true;
            }
            else {
                return false;
            }
        }
    }

}
