/*
 * Models a user or contact row of the local User table and maps it both ways. Static readers turn
 * a ContentValues or Cursor row into an instance. Static queries against the app's content
 * provider build single users, lists and letter-indexed maps, mostly scoped to the signed-in
 * user's organization. Most list queries pass each row through getUserInfoFromCursor, so every
 * cursor they use must carry its columns. Instances travel as a Parcelable, where writeToParcel
 * and CREATOR must keep one field order; identity is by userId, sort order by name.
 */
package com.synomex.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;

import com.synomex.App;
import com.synomex.R;
import com.synomex.constant.AppConstant;
import com.synomex.database.Tables;
import com.synomex.delegate.IFavouriteItem;
import com.synomex.fragment.SelectPeopleFragment;
import com.synomex.model.configs.ConfigSetting;
import com.synomex.model.dto.Organization;
import com.synomex.model.dto.RolePermissions;
import com.synomex.pref.SynomexPref;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;

/**
 * Each instance holds one user's profile, contact and privacy fields; database rows fill most of
 * them, while a parcel round trip also carries group, mute, event and message fields.
 */
public class UserInfo implements Parcelable, Comparable<UserInfo> {

    public static final String TAG = UserInfo.class.getSimpleName();
    /**
     * Among these flags, the row readers fill only isBlocked, isOnline and isFavorite, and
     * writeToParcel writes none of the booleans, so all of them come back false after a parcel
     * round trip.
     */
    public boolean isOnline, isBlocked, isFavorite, isPublic, hasJoined, isGroup, isGroupAdmin;
    public String phoneNumber;
    public String name, type, status, lastseen, userId, personId, contactName, displayName;
    public String emailAddress, profileKey, profileThumbURL, addressBookName, designation;
    /**
     * addressBookPhoneId is -1 when getContact finds no AddressbookRecordId, and isExist matches
     * User rows on this value; roleId is compared against single RolePermissions constants by
     * isGuestUser and isRestrictedUser.
     */
    public int addressBookPhoneId, roleId;
    public String allowedTransmissionMediumType, photoUri;
    /**
     * A non-empty groupId makes isGroup() true and makes getTargetId copy it into userId.
     */
    public String groupId;
    public long startMuteTime;

    public int muteForTimeType;
    /**
     * The boolean setter stores AuthenticatedUser.LAST_SEEN_PRIVACY_ACTIVE or
     * LAST_SEEN_PRIVACY_AWAY here, while the int setter and the cursor reader store the raw
     * lSPrivacy value as it is.
     */
    public int lastSeenPrivacy;
    public String privacy_lastseen;
    public String privacy_profile, privacy_aboutMe;
    /**
     * Kept as an int so it matches the isWhiteListed column and parcels as one value; 1 reads as
     * whitelisted, and any other value reads as false in isWhiteListed().
     */
    public int isWhiteListed;
    /**
     * Private and without a setter, so only the first constructor, the two static row readers and
     * CREATOR assign it.
     */
    private int rowId;
    /**
     * Compared with AppConstant.UserType values by isJarvisUser, isSupportUser and isNormalUser;
     * getAllUserDetails also filters types 2 and 3 out in SQL.
     */
    private int userType;
    /**
     * Zero means the user is live, which matches the deletedDate = 0 terms in the queries below;
     * isDeleted treats any positive value as deleted.
     */
    public long deletedDate;

    public String eventID;
    public String customProfileThumbUrl;
    public String msgContent;

    public String getCustomProfileThumbUrl() {
        return customProfileThumbUrl;
    }

    public void setCustomProfileThumbUrl(String customProfileThumbUrl) {
        this.customProfileThumbUrl = customProfileThumbUrl;
    }

    public String getEventID() {
        return eventID;
    }

    public void setEventID(String eventID) {
        this.eventID = eventID;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public void setMsgContent(String msgContent) {
        this.msgContent = msgContent;
    }

    /**
     * Builds a row-backed instance that carries its database _id, the one value with no setter.
     */
    public UserInfo(int rowId, String userId, int addressBookPhoneId, String phoneNumber, String name, String type,
                    String personID) {
        this.rowId = rowId;
        this.addressBookPhoneId = addressBookPhoneId;
        this.phoneNumber = phoneNumber;
        this.userId = userId;
        this.name = name;
        this.type = type;
    }

    /**
     * Fills the address-book fields without a row id, so getRowId returns 0 for instances built
     * here.
     */
    public UserInfo(int addressBookPhoneId, String id, String phoneNumber, String name, String type,
                    String personID) {

        this.addressBookPhoneId = addressBookPhoneId;
        this.phoneNumber = phoneNumber;
        this.name = name;
        this.type = type;
        this.userId = id;
    }

    public UserInfo() {

    }

    /**
     * Builds an instance from identity data (id, name, email, person id); phone, role and type
     * fields keep their Java defaults, so roleId and userType are 0.
     */
    public UserInfo(String userId, String userName, String userEmail, String personID) {

        this.emailAddress = userEmail;
        this.userId = userId;
        this.personId = personID;
        this.name = userName;
    }

    /**
     * Maps a ContentValues copy of a User row, using the same column names as
     * getUserInfoFromCursor but with fallbacks for absent values: AddressbookRecordId becomes -1,
     * roleId becomes RolePermissions.ROLE_ID_RESTRICTED_USER and userType becomes 0. The _id and
     * isFavorite values are unboxed directly, so if either is absent the NullPointerException
     * reaches the catch and the result is null. Unlike the cursor reader, it does not read
     * deletedDate, photoUri, lSPrivacy or the privacy columns.
     */
    public static UserInfo getContact(ContentValues contact) {
        try {

            int rowId = contact.getAsInteger("_id");
            String phoneNumber = contact.getAsString("phoneNumber");
            String displayName = contact.getAsString("name");
            Integer addressbookRecordID = contact.getAsInteger("AddressbookRecordId");
            String contactName = contact.getAsString("contactName");
            String status = contact.getAsString("status");
            String targetId = contact.getAsString("userId");
            String lastTimeSeen = contact.getAsString("lastSeen");
            String personId = contact.getAsString("personId");
            String profileKey = contact.getAsString("profileKey");
            String profileThumbURL = contact.getAsString("profileThumbURL");
            // The designation field is filled from the adressBookContactName column, the same
            // column getUserInfoFromCursor reads for it.
            String designation = contact.getAsString("adressBookContactName");
            // Boolean.parseBoolean returns true only for the text "true" in any letter case; null,
            // "1" or any other text gives false.
            boolean isBlocked = Boolean.parseBoolean(contact.getAsString("isBlocked"));
            boolean isOnline = Boolean.parseBoolean(contact.getAsString("isOnline"));
            // isFavorite, by contrast, is stored as an integer, and only exactly 1 counts as a
            // favourite.
            boolean isFavorite = contact.getAsInteger("isFavorite") == 1;
            String emailAddress = contact.getAsString("emailAddress");
            String allowedMedium = contact.getAsString("allowedTransmissionMediums");
            Integer roleId = contact.getAsInteger("roleId");
            Integer userType = contact.getAsInteger("userType");

            UserInfo contactToAdd = new UserInfo();
            contactToAdd.rowId = rowId;
            contactToAdd.setAddressBookPhoneId((addressbookRecordID == null) ? -1 : addressbookRecordID);
            contactToAdd.setPhoneNumber(phoneNumber);
            contactToAdd.setStatus(status);
            contactToAdd.setLastseen(lastTimeSeen);
            contactToAdd.setUserId(targetId);
            contactToAdd.setPersonId(personId);
            contactToAdd.isBlocked = isBlocked;
            contactToAdd.isOnline = isOnline;
            contactToAdd.setName(displayName);
            contactToAdd.contactName = contactName;
            contactToAdd.setEmailAddress(emailAddress);
            contactToAdd.setAllowedTransmissionMediumType(allowedMedium);
            contactToAdd.profileKey = profileKey;
            contactToAdd.setProfileThumbURL(profileThumbURL);
            contactToAdd.setDesignation(designation);
            contactToAdd.setRoleId(roleId == null ? RolePermissions.ROLE_ID_RESTRICTED_USER : roleId);
            contactToAdd.setIsFavorite(isFavorite);
            contactToAdd.setUserType(userType == null ? 0 : userType);
            return contactToAdd;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Collects the userId of every User row in the signed-in user's organization into a JSONArray,
     * in provider order. The array is created before the query, so the result is never null: no
     * rows gives an empty array, and an exception part way through returns the ids read so far.
     * The cursor is closed in finally on both paths.
     */
    public static JSONArray getAllContactIdsFromDB(Context context) {
        Cursor userCursor = null;
        JSONArray usersId = null;
        try {
            usersId = new JSONArray();
            // The organization filter is bound from AuthenticatedUser at call time, so the result
            // follows whichever user is signed in when this runs.
            userCursor = context.getContentResolver().query(Tables.UserTableModel.CONTENT_URI, null,
                    "orgID =?",
                    new String[]{AuthenticatedUser.currentUser().getOrgID()}, null);
            if (null != userCursor && userCursor.moveToFirst()) {
                do {
                    String userLogId = userCursor.getString(userCursor.getColumnIndex("userId"));
                    usersId.put(userLogId);

                } while (userCursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            LogUtility.printErrorMessage(TAG, ex);
        } finally {
            if (null != userCursor) {
                userCursor.close();
            }
        }
        return usersId;
    }

    /**
     * Deletes the rows matching both userId and the current organization and returns the
     * provider's count of deleted rows, which is 0 when none match; -1 means the delete threw.
     */
    public static int removeUserForID(Context context, String userId) {
        try {
            String selection = "userId = ? AND orgID =?";
            String[] selArgs = {userId, AuthenticatedUser.currentUser().getOrgID()};
            return context.getContentResolver().delete(Tables.UserTableModel.CONTENT_URI, selection, selArgs);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtility.printErrorMessage(TAG, e);
        }
        return -1;
    }

    /**
     * Reads the row the cursor already points at without moving it, so callers position the cursor
     * first and advance it themselves. Every column read before the privacy block must be in the
     * cursor's projection; a missing one makes getColumnIndex return -1, the read fails, and the
     * catch returns null, which the list builders either skip or pass on. Unlike getContact,
     * integer columns go through Cursor.getInt, so roleId and userType get no fallback values.
     */
    public static UserInfo getUserInfoFromCursor(Cursor cursor) {
        try {

            int rowId = cursor.getInt(cursor.getColumnIndex("_id"));
            String phoneNumber = cursor.getString(cursor.getColumnIndex("phoneNumber"));
            String targetId = cursor.getString(cursor.getColumnIndex("userId"));
            String personId = cursor.getString(cursor.getColumnIndex("personId"));
            String status = cursor.getString(cursor.getColumnIndex("status"));
            String lastTimeSeen = cursor.getString(cursor.getColumnIndex("lastSeen"));
            String displayName = cursor.getString(cursor.getColumnIndex("name"));
            String contactName = cursor.getString(cursor.getColumnIndex("contactName"));
            Integer addressBookRecordId = cursor.getInt(cursor.getColumnIndex("AddressbookRecordId"));
            // Only the text "true" in any letter case parses as true; a null column reads as
            // false.
            boolean isBlocked = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isBlocked")));
            boolean isOnline = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isOnline")));
            boolean isFavorite = cursor.getInt(cursor.getColumnIndex("isFavorite")) == 1;
            String emailAddress = cursor.getString(cursor.getColumnIndex("emailAddress"));
            String allowedTransmissionMediumType = cursor.getString(cursor.getColumnIndex("allowedTransmissionMediums"));
            String profileKey = cursor.getString(cursor.getColumnIndex("profileKey"));
            String profileThumbURL = cursor.getString(cursor.getColumnIndex("profileThumbURL"));
            String designation = cursor.getString(cursor.getColumnIndex("adressBookContactName"));
            int roleId = cursor.getInt(cursor.getColumnIndex("roleId"));
            int userType = cursor.getInt(cursor.getColumnIndex("userType"));
            long deletedDate = cursor.getLong(cursor.getColumnIndex("deletedDate"));
            String photoUri = cursor.getString(cursor.getColumnIndex("photoUri"));
            int lastSeenPrivacy = cursor.getInt(cursor.getColumnIndex("lSPrivacy"));

            UserInfo contactToAdd = new UserInfo();
            contactToAdd.rowId = rowId;
            contactToAdd.setAddressBookPhoneId((addressBookRecordId == null) ? 0 : addressBookRecordId);
            contactToAdd.setPhoneNumber(phoneNumber);
            contactToAdd.setStatus(status);
            contactToAdd.setLastseen(lastTimeSeen);
            contactToAdd.setUserId(targetId);
            contactToAdd.setPersonId(personId);
            contactToAdd.isBlocked = isBlocked;
            contactToAdd.isOnline = isOnline;
            contactToAdd.setName(displayName);
            contactToAdd.contactName = contactName;
            contactToAdd.setEmailAddress(emailAddress);
            contactToAdd.setAllowedTransmissionMediumType(allowedTransmissionMediumType);
            contactToAdd.profileKey = profileKey;
            contactToAdd.setProfileThumbURL(profileThumbURL);
            contactToAdd.setDesignation(designation);
            contactToAdd.setRoleId(roleId);
            contactToAdd.setIsFavorite(isFavorite);
            contactToAdd.setUserType(userType);
            contactToAdd.deletedDate = deletedDate;
            contactToAdd.setPhotoUri(photoUri);
            contactToAdd.setLastSeenPrivacy(lastSeenPrivacy);
            // The privacy details (getUserPrivacyDetails) come with the cursors that hold them.
            if (cursor.getColumnIndex("privacy_about") != -1) {
                contactToAdd.setPrivacy_aboutMe(cursor.getString(cursor.getColumnIndex("privacy_about")));
                contactToAdd.setPrivacy_profile(cursor.getString(cursor.getColumnIndex("privacy_profile")));
                // The three privacy columns are read as a group, so a cursor that has
                // privacy_about must also carry privacy_profile and isWhiteListed, or the whole
                // mapping returns null.
                contactToAdd.isWhiteListed = cursor.getInt(cursor.getColumnIndex("isWhiteListed"));
            }
            return contactToAdd;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Looks up a user by userId with no orgID or deletedDate term, so it can match a user in any
     * organization or a deleted one, and it maps only the first matching row. A null target
     * returns null before any query runs; no match or a failed query also returns null.
     */
    public static UserInfo getUserInfoByTarget(String target) {

        if (target == null) {
            return null;
        }

        ContentResolver contentResolver = App.getInstance().getApplicationContext().getContentResolver();
        Cursor cursor = null;
        UserInfo userInfo = null;
        try {
            String selection = "userId =?";
            String[] selectionArgs = new String[]{target};
            cursor = contentResolver.query(Tables.UserTableModel.CONTENT_URI, null, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                userInfo = getUserInfoFromCursor(cursor);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return userInfo;
    }

    /**
     * Same lookup as getUserInfoByTarget, keyed on personId; when several rows share a personId,
     * the provider's first row is the one returned.
     */
    public static UserInfo getUserInfoForPersonID(String personID) {

        if (personID == null) {
            return null;
        }

        ContentResolver contentResolver = App.getInstance().getApplicationContext().getContentResolver();
        Cursor cursor = null;
        UserInfo userInfo = null;
        try {
            String selection = "personId =?";
            String[] selectionArgs = new String[]{personID};
            cursor = contentResolver.query(Tables.UserTableModel.CONTENT_URI, null, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                userInfo = getUserInfoFromCursor(cursor);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return userInfo;
    }

    //Returns the list of all the users against the organization id
    public static ArrayList<UserInfo> getUserListForOrganization() {
        // The result is null, not an empty list, when the organization has no users or the query
        // fails, so callers must check for null; rows that fail to map are dropped.
        Cursor cursor = null;
        ArrayList<UserInfo> userList = null;
        try {
            Organization orgObj = Organization.currentOrganization(App.getInstance().getApplicationContext());
            // TextUtils.isEmpty also covers null, so a missing organization id becomes "" and the
            // query then matches only rows whose orgID is empty.
            String orgId = TextUtils.isEmpty(orgObj.getId()) ? "" : orgObj.getId();
            // This list is ordered by plain name ASC, while the other list queries sort on
            // LOWER(name), so letter case can affect the order here.
            cursor = App.getInstance().getApplicationContext().getContentResolver().query(Tables.UserTableModel
                            .CONTENT_URI, null, "orgID =?",
                    new String[]{orgId}, "name ASC");
            if (cursor != null && cursor.moveToFirst()) {
                userList = new ArrayList<UserInfo>();
                do {
                    UserInfo userInfo = getUserInfoFromCursor(cursor);
                    if (userInfo != null)
                        userList.add(userInfo);
                } while (cursor.moveToNext());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return userList;
    }

    /**
     * Builds the list of users the signed-in user may see, sorted by name without regard to case.
     * The selection comes from Tables.UserTableModel in a guest form and a non-guest form, with
     * argument arrays of four and five values whose order must match their placeholders; the extra
     * non-guest value is ROLE_ID_GUEST. The list is created before the load, so the result is
     * empty when nothing matches, and null only if an exception occurs before that point.
     */
    public static ArrayList<UserInfo> getAllUserDetails() {
        ArrayList<UserInfo> mListUser = null;
        SynomexPref synomexPref = null;
        Cursor cursor = null;
        try {
            String selection;
            String[] selectionArgs;
            if (AuthenticatedUser.currentUser().isGuestUser()) {
                selection = Tables.UserTableModel.getUserQuerySelectionForGuest();
                selectionArgs = new String[]{AuthenticatedUser.currentUser().getOrgID(), AuthenticatedUser.currentUser().getUserId(), Boolean.toString(false), AuthenticatedUser.currentUser().getUserId()};
            } else {
                selection = Tables.UserTableModel.getUserQuerySelection();
                selectionArgs = new String[]{AuthenticatedUser.currentUser().getOrgID(), AuthenticatedUser.currentUser().getUserId(), String.valueOf(RolePermissions.ROLE_ID_GUEST), Boolean.toString(false), AuthenticatedUser.currentUser().getUserId()};
            }
            // User types 2 and 3 are kept out of this list in both branches.
            selection = selection + " AND User.userType != 2";
            selection = selection + " AND User.userType != 3";
            synomexPref = new SynomexPref(App.getInstance().getApplicationContext());
            // The stored value is also compared with the literal "[]", so a saved empty JSON array
            // counts the same as no contact list.
            String allContactId = synomexPref.getValue("jsonArrUserId");
            // Only contact list users are fetched unless the contact flag is set or the stored list is empty.
            if (!ConfigSetting.isFromContactId() && !TextUtils.isEmpty(allContactId) && !allContactId.equals("[]")) {
                // The ids are joined into the SQL text instead of bound as arguments, so
                // ConfigSetting.getContactListIdForUser has to return a list that is already in
                // valid IN-clause form.
                selection = selection + " AND userId IN (" + ConfigSetting.getContactListIdForUser() + ")";
            }
            mListUser = new ArrayList<>();
            CursorLoader contactCursorLoader = new CursorLoader(App.getInstance().getApplicationContext(),
                    Tables.UserTableModel.CONTENT_URI, null, selection, selectionArgs, "LOWER(name) ASC");
            // loadInBackground runs the query on the calling thread, so this method blocks until
            // the cursor is ready.
            cursor = contactCursorLoader.loadInBackground();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    UserInfo userInfo = getUserInfoFromCursor(cursor);
                    // Rows that fail to map come back as null and are skipped here.
                    if (userInfo != null)
                        mListUser.add(userInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return mListUser;
    }

    /**
     * Applies the same guest and non-guest visibility rules as getAllUserDetails, written inline
     * with UserFieldTag-qualified userId columns and run against the user-by-field-tag URI. Two
     * placeholders are appended at the end: value is bound to the tagId argument and tagId to
     * ConfigSetting.tagId, so the guest array has six entries and the non-guest array has seven,
     * with those two last. Unlike getAllUserDetails, no userType or contact-list filter is added.
     */
    public static ArrayList<UserInfo> getAllUserDetailsByTagID(String tagId) {
        ArrayList<UserInfo> mListUser = null;
        Cursor cursor = null;
        try {
            String selection;
            String[] selectionArgs;
            if (AuthenticatedUser.currentUser().isGuestUser()) {
                // Guests see only the members of the non-public groups they belong to, excluding
                // themselves.
                selection = "deletedDate = 0 AND orgID =? AND UserFieldTag.userId !=? AND UserFieldTag.userId IN (SELECT memberId FROM GroupMember WHERE groupRefId IN (SELECT groupId FROM Groups WHERE isPublic =? AND groupId IN (SELECT groupRefId FROM GroupMember WHERE memberId =? )))";
                selectionArgs = new String[]{AuthenticatedUser.currentUser().getOrgID(), AuthenticatedUser.currentUser().getUserId(), Boolean.toString(false), AuthenticatedUser.currentUser().getUserId(), tagId, ConfigSetting.tagId};
            } else {
                // Non-guests see everyone except themselves and any guest who shares no non-public
                // group with them.
                selection = "deletedDate = 0 AND orgID =? AND UserFieldTag.userId !=? AND UserFieldTag.userId NOT IN (SELECT UserFieldTag.userId FROM User WHERE roleId =? AND userId NOT IN (SELECT memberId FROM GroupMember WHERE groupRefId IN (SELECT groupId FROM Groups WHERE isPublic =? AND groupId IN (SELECT groupRefId FROM GroupMember WHERE memberId =? ))))";
                selectionArgs = new String[]{AuthenticatedUser.currentUser().getOrgID(), AuthenticatedUser.currentUser().getUserId(), String.valueOf(RolePermissions.ROLE_ID_GUEST), Boolean.toString(false), AuthenticatedUser.currentUser().getUserId(), tagId, ConfigSetting.tagId};
            }
            selection = selection + " AND value =? AND tagId = ?";
            mListUser = new ArrayList<>();
            CursorLoader contactCursorLoader = new CursorLoader(App.getInstance().getApplicationContext(),
                    Tables.UserTableModel.CONTENT_URI_USER_BY_FILED_TAG, null, selection, selectionArgs,
                    "LOWER(name) ASC");
            cursor = contactCursorLoader.loadInBackground();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    UserInfo userInfo = getUserInfoFromCursor(cursor);
                    if (userInfo != null)
                        mListUser.add(userInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return mListUser;
    }

    /**
     * Runs the getAllUserDetails visibility selection with an isFavorite = 1 prefix, and wraps
     * each mapped row in a FavouriteItem so it fits the IFavouriteItem list type. The prefix adds
     * no placeholder, so the argument arrays match getAllUserDetails one for one. Neither the
     * userType filter nor the contact-list filter is applied here.
     */
    public static ArrayList<IFavouriteItem> getAllFavouriteUser() {
        ArrayList<IFavouriteItem> mListUser = null;
        Cursor cursor = null;
        try {
            String selection;
            String[] selectionArgs;
            if (AuthenticatedUser.currentUser().isGuestUser()) {
                selection = "isFavorite = 1" + " AND " + Tables.UserTableModel.getUserQuerySelectionForGuest();
                selectionArgs = new String[]{AuthenticatedUser.currentUser().getOrgID(), AuthenticatedUser.currentUser().getUserId(), Boolean.toString(false), AuthenticatedUser.currentUser().getUserId()};
            } else {
                selection = "isFavorite = 1" + " AND " + Tables.UserTableModel.getUserQuerySelection();
                selectionArgs = new String[]{AuthenticatedUser.currentUser().getOrgID(), AuthenticatedUser.currentUser().getUserId(), String.valueOf(RolePermissions.ROLE_ID_GUEST), Boolean.toString(false), AuthenticatedUser.currentUser().getUserId()};
            }
            mListUser = new ArrayList<>();
            CursorLoader contactCursorLoader = new CursorLoader(App.getInstance().getApplicationContext(),
                    Tables.UserTableModel.CONTENT_URI, null, selection, selectionArgs, "LOWER(name) ASC");
            cursor = contactCursorLoader.loadInBackground();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    UserInfo userInfo = getUserInfoFromCursor(cursor);
                    FavouriteItem userFavoriteEntity = new FavouriteItem(userInfo);
                    mListUser.add(userFavoriteEntity);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return mListUser;
    }

    /**
     * Groups the visible users by the lowercased first letter of their name. For example, "apple",
     * "Avocado" and "9 lives" give the keys "a", "a" and "#", because empty names and names
     * starting with a non-letter share the "#" bucket. getAllUserDetails already sorts by
     * LOWER(name), so each bucket keeps that order as users are appended. The LinkedHashMap is
     * then copied into a TreeMap, whose SelectPeopleFragment.SORT_BY_NAME_FIELD comparator orders
     * the section keys.
     */
    public static TreeMap<String, ArrayList<UserInfo>> getAllUserIndexedMapList() {
        Map<String, ArrayList<UserInfo>> userMap = new LinkedHashMap<String, ArrayList<UserInfo>>();
        String key;
        ArrayList<UserInfo> objects = getAllUserDetails();
        if (objects != null) {
            for (UserInfo contact : objects) {
                key = (Utility.isEmpty(contact.getName())) ? "" : (String.valueOf(contact.getName().charAt(0))
                        .toLowerCase());
                // Character.isLetter accepts letters outside ASCII, so a name that starts with an
                // accented letter gets its own section instead of "#".
                if (TextUtils.isEmpty(key) || !Character.isLetter(key.charAt(0)))
                    key = "#";
                if (userMap.containsKey(key)) {
                    ArrayList<UserInfo> array = userMap.get(key);
                    array.add(contact);
                } else {
                    ArrayList<UserInfo> array = new ArrayList<UserInfo>();
                    array.add(contact);
                    userMap.put(key, array);
                }
            }
        }
        // The variable is declared as Map, and the cast on return holds because the object was
        // constructed as a TreeMap.
        Map<String, ArrayList<UserInfo>> treeMap = new TreeMap<String, ArrayList<UserInfo>>
                (SelectPeopleFragment.SORT_BY_NAME_FIELD);

        treeMap.putAll(userMap);
        return (TreeMap<String, ArrayList<UserInfo>>) treeMap;
    }

    /**
     * Buckets users the same way as getAllUserIndexedMapList, using getAllUserDetailsByTagID as
     * the source; if that query returns null, the result is an empty map, not null.
     */
    public static TreeMap<String, ArrayList<UserInfo>> getAllUserIndexedMapListByTagID(String tagID) {
        Map<String, ArrayList<UserInfo>> userMap = new LinkedHashMap<String, ArrayList<UserInfo>>();
        String key;
        ArrayList<UserInfo> objects = getAllUserDetailsByTagID(tagID);
        if (objects != null) {
            for (UserInfo contact : objects) {
                key = (Utility.isEmpty(contact.getName())) ? "" : (String.valueOf(contact.getName().charAt(0))
                        .toLowerCase());
                if (TextUtils.isEmpty(key) || !Character.isLetter(key.charAt(0)))
                    key = "#";
                if (userMap.containsKey(key)) {
                    ArrayList<UserInfo> array = userMap.get(key);
                    array.add(contact);
                } else {
                    ArrayList<UserInfo> array = new ArrayList<UserInfo>();
                    array.add(contact);
                    userMap.put(key, array);
                }
            }
        }
        Map<String, ArrayList<UserInfo>> treeMap = new TreeMap<String, ArrayList<UserInfo>>
                (SelectPeopleFragment.SORT_BY_NAME_FIELD);

        treeMap.putAll(userMap);
        return (TreeMap<String, ArrayList<UserInfo>>) treeMap;
    }

    // getting list of user which is not in the group
    public static ArrayList<UserInfo> getUnGroupMemberListForGroup(Context context, String groupId) {
        // The list starts empty and is returned unchanged for an empty group id or a failed query,
        // so the result is never null.
        ArrayList<UserInfo> usersList = new ArrayList<>();
        Cursor userCursor = null;
        try {
            if (TextUtils.isEmpty(groupId))
                return usersList;
            String selection;
            // Here the contact-list restriction applies when ConfigSetting.isFromContactId() is
            // true, and the id list is joined into the SQL text as in getAllUserDetails.
            if (ConfigSetting.isFromContactId()) {
                selection = "deletedDate = 0 AND orgID =? " + " AND " +
                        "userId IN (" + ConfigSetting.getContactListIdForUser() + ")";
            } else {
                selection = "deletedDate = 0 AND orgID =? ";
            }
            // Role 100, users matched by NO_JARVIS_OR_SUPPORT_USER_CLAUSE and current members of
            // the group are left out; groupId is the second bound argument, after the organization
            // id.
            selection = selection + " AND roleId != 100" +
                    " AND " + Tables.UserTableModel.NO_JARVIS_OR_SUPPORT_USER_CLAUSE +
                    " AND userId NOT IN (SELECT memberId FROM GroupMember WHERE groupRefId =?)";
            String[] selectionArgs = {AuthenticatedUser.currentUser().getOrgID(), groupId};
            // The query goes through the group-member table's ungrouped-members URI and is sorted
            // by name without regard to case.
            CursorLoader cursorLoader = new CursorLoader(context, Tables.GroupMemberTableModel.CONTENT_URI_GET_UNGROUP_MEMBERS,
                    null, selection, selectionArgs, "LOWER(name) ASC");
            userCursor = cursorLoader.loadInBackground();
            if (null != userCursor && userCursor.moveToFirst()) {
                do {
                    UserInfo user = UserInfo.getUserInfoFromCursor(userCursor);
                    usersList.add(user);
                } while (userCursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (null != userCursor) {
                userCursor.close();
            }
        }

        return usersList;
    }

    /**
     * Returns the _id of the source row, or 0 when the instance was built without one.
     */
    public int getRowId() {
        return rowId;
    }

    public int getAddressBookPhoneId() {
        return addressBookPhoneId;
    }

    public void setAddressBookPhoneId(int addressBookPhoneId) {
        this.addressBookPhoneId = addressBookPhoneId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Exposes the type field, which the address-book constructors and the parcel fill and the row
     * readers leave null.
     */
    public String getPhoneType() {
        return type;
    }

    public void setPhoneType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getAllowedTransmissionMediumType() {
        return allowedTransmissionMediumType;
    }

    public void setAllowedTransmissionMediumType(String allowedTransmissionMediumType) {
        this.allowedTransmissionMediumType = allowedTransmissionMediumType;
    }

    public int getRoleId() {
        return roleId;
    }

    public void setRoleId(int roleId) {
        this.roleId = roleId;
    }

    public String getProfileKey() {
        return profileKey;
    }

    public String getProfileThumbURL() {
        return profileThumbURL;
    }

    public void setProfileThumbURL(String profileThumbURL) {
        this.profileThumbURL = profileThumbURL;
    }

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public String getLastseen() {
        return lastseen;
    }

    public void setLastseen(String lastseen) {
        this.lastseen = lastseen;
    }

    /**
     * The by-tag and non-member queries filter on deletedDate = 0, but the single-user lookups do
     * not, so users they return can report true here.
     */
    public boolean isDeleted() {
        return deletedDate > 0;
    }

    /**
     * Orders by name without regard to case, with empty or null names first. When only one side is
     * empty, the subtraction gives -1 or 1; for example, an unnamed user compared with "Bravo"
     * gives 0 - 1 = -1, and two empty names give 0. Two users whose names differ only in letter
     * case compare as 0, even though equals, which uses userId, can call them different.
     */
    @Override
    public int compareTo(UserInfo userInfoObj) {
        if (TextUtils.isEmpty(this.name) || TextUtils.isEmpty(userInfoObj.name))
            return (TextUtils.isEmpty(this.name) ? 0 : 1) - (TextUtils.isEmpty(userInfoObj.name) ? 0 : 1);
        else
            return this.name.toLowerCase().compareTo(userInfoObj.name.toLowerCase());
    }

    /**
     * Being a group is judged only by groupId being non-empty; the public isGroup field is
     * separate and is not read here.
     */
    public boolean isGroup() {
        return !TextUtils.isEmpty(groupId);
    }

    /**
     * Returns the id used to address this entry: groupId for groups, else userId, else
     * phoneNumber. For a group it also copies groupId into userId, so after this call getUserId,
     * equals and hashCode all see the group id.
     */
    public String getTargetId() {
        if (isGroup()) {
            userId = groupId;
        }
        if (!TextUtils.isEmpty(userId)) {
            return userId;
        }
        return phoneNumber;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    /**
     * Reads the 31 values in exactly the order writeToParcel writes them; a field added on one
     * side must go in at the same position on the other, or every later value is read from the
     * wrong slot. Fields that are not written, such as the boolean flags and displayName, come
     * back with their default values.
     */
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            UserInfo pojoUser = new UserInfo();
            pojoUser.rowId = source.readInt();
            pojoUser.setPhoneNumber(source.readString());
            pojoUser.setAddressBookPhoneId(source.readInt());
            pojoUser.setName(source.readString());
            pojoUser.setPhoneType(source.readString());
            pojoUser.setStatus(source.readString());
            pojoUser.setLastseen(source.readString());
            pojoUser.setUserId(source.readString());
            pojoUser.setPersonId(source.readString());
            pojoUser.contactName = source.readString();
            pojoUser.setAddressBookName(source.readString());
            pojoUser.setGroupId(source.readString());
            pojoUser.setEmailAddress(source.readString());
            pojoUser.setAllowedTransmissionMediumType(source.readString());
            pojoUser.profileKey = source.readString();
            pojoUser.setProfileThumbURL(source.readString());
            pojoUser.setDesignation(source.readString());
            pojoUser.setRoleId(source.readInt());
            pojoUser.setUserType(source.readInt());
            pojoUser.deletedDate = source.readLong();
            pojoUser.setPhotoUri(source.readString());
            pojoUser.setStartMuteTime(source.readLong());
            pojoUser.setMuteForTimeType(source.readInt());
            pojoUser.setLastSeenPrivacy(source.readInt());
            pojoUser.setEventID(source.readString());
            pojoUser.setCustomProfileThumbUrl(source.readString());
            pojoUser.setMsgContent(source.readString());
            pojoUser.setPrivacy_lastseen(source.readString());
            pojoUser.setPrivacy_profile(source.readString());
            pojoUser.setPrivacy_aboutMe(source.readString());
            // isWhiteListed is the last value in the parcel, as in writeToParcel.
            pojoUser.isWhiteListed = source.readInt();
            return pojoUser;
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    /**
     * Each role check compares roleId with one RolePermissions constant; since getContact defaults
     * a missing roleId to the restricted role, those users report isRestrictedUser as true.
     */
    public boolean isGuestUser() {
        return roleId == RolePermissions.ROLE_ID_GUEST;
    }

    public boolean isRestrictedUser() {
        return roleId == RolePermissions.ROLE_ID_RESTRICTED_USER;
    }

    public void setAddressBookName(String addressBookName) {
        this.addressBookName = addressBookName;
    }

    public long getStartMuteTime() {
        return startMuteTime;
    }

    public void setStartMuteTime(long startMuteTime) {
        this.startMuteTime = startMuteTime;
    }

    public int getMuteForTimeType() {
        return muteForTimeType;
    }

    public void setMuteForTimeType(int muteForTimeType) {
        this.muteForTimeType = muteForTimeType;
    }

    public int getLastSeenPrivacy() {
        return lastSeenPrivacy;
    }

    // 1 enables the last seen privacy, 2 disables it
    public void setLastSeenPrivacy(boolean isLastSeenPrivacy) {
        // The value stored here is the one isLastSeenPrivacyActive later compares against
        // LAST_SEEN_PRIVACY_ACTIVE.
        lastSeenPrivacy = isLastSeenPrivacy ? AuthenticatedUser.LAST_SEEN_PRIVACY_ACTIVE : AuthenticatedUser.LAST_SEEN_PRIVACY_AWAY;
    }

    public void setLastSeenPrivacy(int lastSeenPrivacy) {
        this.lastSeenPrivacy = lastSeenPrivacy;
    }

    public boolean isLastSeenPrivacyActive() {
        return lastSeenPrivacy == AuthenticatedUser.LAST_SEEN_PRIVACY_ACTIVE;
    }

    /**
     * getLastSeenTime uses the Jarvis and support checks to show these users as online instead of
     * giving a last-seen time.
     */
    public boolean isJarvisUser() {
        return userType == AppConstant.UserType.JARVIS;
    }

    public boolean isSupportUser() {
        return userType == AppConstant.UserType.SUPPORT;
    }

    public boolean isNormalUser() {
        return userType == AppConstant.UserType.NORMAL;
    }

    /**
     * Picks the first non-empty value of addressBookName, contactName, name and phoneNumber, in
     * that order. If all four are empty, it returns addressBookName as it is, which may be null or
     * "". For example, with no address-book name, contactName "" and name "Alpha", it returns
     * "Alpha".
     */
    public String getDisplayName(int mUserType) {
        String userName = addressBookName;
        if (!TextUtils.isEmpty(addressBookName))
            userName = addressBookName;
        else if (!TextUtils.isEmpty(contactName))
            userName = contactName;
        else if (!TextUtils.isEmpty(name))
            userName = name;
        else if (!TextUtils.isEmpty(phoneNumber))
            userName = phoneNumber;
        return userName;
    }

    public String getPrivacy_lastseen() {
        return privacy_lastseen;
    }

    public void setPrivacy_lastseen(String privacy_lastseen) {
        this.privacy_lastseen = privacy_lastseen;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 31 values in a fixed order that CREATOR reads back one for one; the getters used here
     * return their fields unchanged. Null strings are allowed, since Parcel.writeString accepts
     * null and readString returns it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(getRowId());
        dest.writeString(getPhoneNumber());
        dest.writeInt(getAddressBookPhoneId());
        dest.writeString(getName());
        dest.writeString(getPhoneType());
        dest.writeString(getStatus());
        dest.writeString(getLastseen());
        dest.writeString(getUserId());
        dest.writeString(getPersonId());
        dest.writeString(contactName);
        dest.writeString(addressBookName);
        dest.writeString(getGroupId());
        dest.writeString(getEmailAddress());
        dest.writeString(getAllowedTransmissionMediumType());
        dest.writeString(getProfileKey());
        dest.writeString(getProfileThumbURL());
        dest.writeString(getDesignation());
        dest.writeInt(getRoleId());
        dest.writeInt(getUserType());
        dest.writeLong(deletedDate);
        dest.writeString(getPhotoUri());
        dest.writeLong(getStartMuteTime());
        dest.writeInt(getMuteForTimeType());
        dest.writeInt(getLastSeenPrivacy());
        dest.writeString(getEventID());
        dest.writeString(getCustomProfileThumbUrl());
        dest.writeString(getMsgContent());
        dest.writeString(getPrivacy_lastseen());
        dest.writeString(getPrivacy_profile());
        dest.writeString(getPrivacy_aboutMe());
        dest.writeInt(isWhiteListed);

    }

    /**
     * Checks the Contact table, not the User table, for any row whose phoneNumber equals this
     * user's; a query exception is printed and reported as false.
     */
    public boolean isAvailable(Context context) {
        String selection = "phoneNumber= ?";
        boolean isAvailable = false;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(Tables.ContactTableModel.CONTENT_URI, null, selection, new String[]{phoneNumber}, null);
            if (cursor != null) {
                isAvailable = cursor.moveToFirst();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isAvailable;
    }

    /**
     * Looks up the Contact table by phoneNumber and returns the displayName column of the first
     * match, or null when nothing matches. The row is copied into ContentValues so the column can
     * be read by name. This method has no try block, so a query exception reaches the caller.
     */
    public String getContactNameByTargetId(Context context) {
        String selection = "phoneNumber= ?";
        String name = null;
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(Tables.ContactTableModel.CONTENT_URI, null, selection, new String[]{phoneNumber}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ContentValues c = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, c);
                name = c.getAsString("displayName");
            }
            cursor.close();
        }
        return name;
    }

    /**
     * Returns true when any User row has an AddressbookRecordId equal to this instance's
     * addressBookPhoneId, and closes the cursor on both paths. An instance from getContact with no
     * record id carries -1, so it matches only rows stored with -1.
     */
    public boolean isExist(Context context) {
        String selection = "AddressbookRecordId =?";
        String[] selectionArgs = new String[]{String.valueOf(addressBookPhoneId)};
        Cursor cursor = context.getContentResolver().query(Tables.UserTableModel.CONTENT_URI, null, selection, selectionArgs, null);
        if (cursor != null && cursor.moveToFirst()) {
            cursor.close();
            return true;
        }
        if (cursor != null) {
            cursor.close();
        }
        return false;
    }

    // mediums 1 and 2 allow transmission
    public boolean checkIsAllowedTransmissionForUser() {
        // An empty or null medium string allows nothing. The test is a substring search, so "1,3"
        // passes on its "1" while "3" fails.
        if (TextUtils.isEmpty(allowedTransmissionMediumType)) {
            return false;
        } else {
            return (allowedTransmissionMediumType.contains(String.valueOf(1)))
                    || (allowedTransmissionMediumType.contains(String.valueOf(2)));
        }
    }

    /**
     * Two users are equal when their classes match and both userIds are non-null and equal. A null
     * userId on either side makes two distinct instances unequal, even when both are null, so a
     * user without an id equals only itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        if (this.getClass() != obj.getClass()) {
            return false;
        }

        if (this.userId == null && ((UserInfo) obj).userId != null) {
            return false;
        }

        if (((UserInfo) obj).userId == null) {
            return false;
        }

        return this.userId.equals(((UserInfo) obj).userId);
    }

    /**
     * Hashes userId alone, with 0 for null, to stay consistent with equals.
     */
    @Override
    public int hashCode() {
        return userId == null ? 0 : userId.hashCode();
    }

    public boolean isWhiteListed() {
        return isWhiteListed == 1;
    }

    /**
     * Stores true as 1 and false as 0, the encoding the column and the parcel use.
     */
    public void setIsWhiteListed(boolean isWhiteListed) {
        this.isWhiteListed = isWhiteListed ? 1 : 0;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getPrivacy_profile() {
        return privacy_profile;
    }

    public void setPrivacy_profile(String privacy_profile) {
        this.privacy_profile = privacy_profile;
    }

    public String getPrivacy_aboutMe() {
        return privacy_aboutMe;
    }

    public void setPrivacy_aboutMe(String privacy_aboutMe) {
        this.privacy_aboutMe = privacy_aboutMe;
    }

    /**
     * Builds the presence line for this user. If User.canShow, given privacy_lastseen and the
     * whitelist flag, hides it, the result is "". Otherwise a user who never logged in gets the
     * raw status, Jarvis and support users get the online string, and a non-empty lastseen is
     * converted from UTC and formatted into the last_seen_time template. When lastseen is empty or
     * the formatter returns nothing, the status is returned instead.
     */
    public String getLastSeenTime(Context context) {
        String lastSeenTime = "";
        if (User.canShow(privacy_lastseen, isWhiteListed())) {
            if (checkUserNeverLoggedIn())
                return getStatus();
            if (isJarvisUser() || isSupportUser()) {
                return context.getResources().getString(R.string.online);
            }
            if (!TextUtils.isEmpty(getLastseen())) {
                // lastseen is stored as UTC text, so it is converted to a local time value before
                // SynomexHelper formats it.
                long gmttolocal = Utility.convertUTCDateToLocalDate(getLastseen());
                lastSeenTime = SynomexHelper.getLastSeenMessageTime(gmttolocal);
                if (!TextUtils.isEmpty(lastSeenTime)) {
                    lastSeenTime = String.format(context.getResources().getString(R.string.last_seen_time),
                            lastSeenTime);
                    return lastSeenTime;
                }
            }
            return getStatus();
        }
        return lastSeenTime;
    }

    /**
     * Compares status with AppConstant.STATUS_NEVER_LOGGED_IN without regard to case; a null
     * status gives false.
     */
    public boolean checkUserNeverLoggedIn() {
        return AppConstant.STATUS_NEVER_LOGGED_IN.equalsIgnoreCase(status);
    }
}
