package com.synomex.model;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;

import com.synomex.App;
import com.synomex.R;
import com.synomex.database.Tables.GroupMemberTableModel;
import com.synomex.database.Tables.GroupTableModel;
import com.synomex.delegate.ICacheable;
import com.synomex.delegate.IFavouriteItem;
import com.synomex.fragment.ChatMessageFragment;
import com.synomex.fragment.SelectPeopleFragment;
import com.synomex.model.dto.Organization;
import com.synomex.service.ChatManager;
import com.synomex.service.GroupManager;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Group is information to provide properties and functionalities of a Group.
 */
public class Group implements Parcelable,ICacheable {
    /**
     * {@value TAG} Contains string value as Group Class Name.
     */
    private static final String TAG = Group.class.getSimpleName();
    /**
     * {@value id} value of Id.
     */
    public int id = -1;
    /**
     * {@value groupId} Contains string value as a Group Id.
     */
    public String groupId;
    /**
     * {@value createdAt} Contains string value of Group created date.
     */
    public String createdAt;
    /**
     * {@value orgId} Contains GroupMember Organization Id.
     */
    public String orgId;
    /**
     * {@value adminUserId} Contains string value as a Group Admin User Id.
     */
    public String adminUserId;
    /**
     * Parcelled but not stored in the group table by getContentValues.
     */
    public String phoneNumber;

    /**
     * {@value name} Contains string value as a Group Name.
     */
    public String name;
    /**
     * {@value isFavorite} Contains flag for favorite.
     */
    public boolean isFavorite;
    /**
     * {@value isPublic} Contains whether group is Broadcast or not.
     */
    public boolean isPublic;
    /**
     * {@value allowTransmissionType} Contains the corresponding values of allowed Transmission Medium
     * Types.
     */
    public String allowTransmissionType;
    /**
     * {@value groupMembers} Contains list of {@link Member} of the particular Group Object.
     */
    public ArrayList<Member> groupMembers;
    /**
     * {@value muteForTimeType} Contains the time period for which the group has been muted.
     */
    public int muteForTimeType;
    /**
     * {@value startMuteTime} Contains the mute start time.
     */
    public long startMuteTime;

    /**
     * A plain flag copied into UserInfo. It is distinct from isGroupAdmin(), which compares
     * adminUserId with the current user.
     */
    public boolean isGroupAdmin;
    /**
     * {@value profilePicPath} Profile Picture path of Group.
     */
    public String profilePicPath;
    /**
     * {@value isMuteNotification} Contains whether the group is muted or not.
     */
    public boolean isMuteNotification;
    /**
     * {@value isAcknowledge} Contains flag for acknowledge.
     */
    public boolean isAcknowledge;
    /**
     * Set from server data. When true, processGroupData deletes the group locally.
     */
    public boolean isDeleted;
    /**
     * {@value groupProfileKey} Contains the group Profile Key.
     */
    public String groupProfileKey;
    /**
     * {@value updateGroupProfileKey} Contains update Group Profile Key.
     */
    public String updateGroupProfileKey;
    /**
     * {@value updateGroupProfileThumb} Contains updated Group Profile Thumbnail.
     */
    public String updateGroupProfileThumb;
    /**
     * Stored as a long; a missing column reads back as 0.
     */
    public long lastUpdateGroupProfileDate;
    /**
     * {@value groupProfileThumbURL} Contains the URL of the thumbnail of Group Profile.
     */

    public String groupProfileThumbURL;
    /**
     * {@value imageUpdateDate}Contains the Date at which the Group Image has been updated.
     */
    public String imageUpdateDate;

    /**
     * equals method is called to compare Group id to a passed argument .
     *
     * @param obj {@link Object} to compare
     * @return {@link Boolean} true or false
     */
    @Override
    public boolean equals(Object obj) {
        // Groups compare by groupId only, so two objects for the same group are equal whatever
        // their other fields hold.
        if (obj != null && obj instanceof Group) {
            return groupId.equals(((Group) obj).groupId);
        } else {
            return super.equals(obj);
        }
    }
    /**
     * hashCode method is overridden.
     *
     * @return hash code of the group id, 0 if the group id is empty
     */
    @Override
    public int hashCode() {
        // Consistent with equals. A null or empty groupId hashes to 0.
        return Utility.isEmpty(groupId) ? 0 : groupId.hashCode();
    }
    /**
     * writeToParcel method is to write the id,orgId,groupId,adminUserId,phoneNumber,name,createdAt,imageUpdateDate,profilePicPath,allowTransmissionType,profile keys and thumbnails,mute settings and members in Parcel which supplied in argument by ordering.
     *
     * @param dest  {@link Parcel} instance
     * @param flags taking value as 0
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in CREATOR field for field. isPublic,
        // isFavorite, isMuteNotification, isAcknowledge, isGroupAdmin and isDeleted are not
        // written, so they come back false after unparcelling.
        dest.writeInt(id);
        dest.writeString(orgId);
        dest.writeString(groupId);
        dest.writeString(adminUserId);
        dest.writeString(phoneNumber);
        dest.writeString(name);
        dest.writeString(createdAt);
        dest.writeString(imageUpdateDate);
        dest.writeString(profilePicPath);
        dest.writeString(allowTransmissionType);
        dest.writeString(groupProfileKey);
        dest.writeString(updateGroupProfileKey);
        dest.writeString(updateGroupProfileThumb);
        dest.writeString(groupProfileThumbURL);
        dest.writeLong(lastUpdateGroupProfileDate);
        dest.writeLong(startMuteTime);
        dest.writeInt(muteForTimeType);
        dest.writeTypedList(groupMembers);

    }
    /**
     * describeContents method to describe the contents of an object.
     *
     * @return {@link Integer} 0
     */
    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * CREATOR method to create the Group instance and setting its id,orgId,groupId,adminUserId,phoneNumber,name,createdAt,imageUpdateDate,profilePicPath,allowTransmissionType,profile keys and thumbnails,mute settings and members.
     * We get the values from {Parcel} which is passed in argument.
     */
    public static final Creator<Group> CREATOR = new Creator<Group>() {
        @Override
        public Group createFromParcel(Parcel in) {
            // Reads must follow writeToParcel exactly. Inserting a field in one place and not the
            // other shifts every later value.
            Group group = new Group();
            group.id = in.readInt();
            group.orgId = in.readString();
            group.groupId = in.readString();
            group.adminUserId = in.readString();
            group.phoneNumber = in.readString();
            group.name = in.readString();
            group.createdAt = in.readString();
            group.imageUpdateDate = in.readString();
            group.profilePicPath = in.readString();
            group.allowTransmissionType = in.readString();
            group.groupProfileKey = in.readString();
            group.updateGroupProfileKey = in.readString();
            group.updateGroupProfileThumb = in.readString();
            group.groupProfileThumbURL = in.readString();
            group.lastUpdateGroupProfileDate = in.readLong();
            group.startMuteTime = in.readLong();
            group.muteForTimeType = in.readInt();
            // readTypedList fills the given list, so a fresh list is created first.
            group.groupMembers = new ArrayList<>();
            in.readTypedList(group.groupMembers, Member.CREATOR);
            return group;
        }
        public Group[] newArray(int size) {
            return new Group[size];
        }
    };
    /**
     * isGroupAdmin method to check whether the current user is Admin or not.
     *
     * @return {@link boolean} true or false
     */
    public boolean isGroupAdmin() {
        // Without an admin id nobody is admin, and the current user is not looked up.
        if (adminUserId == null) {
            return false;
        }
        // This checks the stored adminUserId against the current user. The isGroupAdmin field is
        // separate and is not changed here.
        AuthenticatedUser authenticatedUser = AuthenticatedUser.currentUser();
        return authenticatedUser.getUserId().equals(adminUserId);
    }
    /**
     * save method to store the Group and its members in the database.
     *
     * @param context {@link Context} Application context
     * @return {@link int} Id of the row inserted
     */
    @Override
    public int save(Context context) {
        try {
            // A guest user never stores a public group. -1 is the same value returned on failure.
            if(AuthenticatedUser.currentUser().isGuestUser() && isPublic){
                return -1;
            }
            ContentValues contentValues = getContentValues();
            Uri uri = context.getContentResolver().insert(GroupTableModel.CONTENT_URI, contentValues);
            if (uri != null) {
                // The provider returns the new row id as the last path segment. It becomes this
                // object's id, which stays -1 until saved or read.
                id = Integer.valueOf(uri.getLastPathSegment());
                //Code added for group member insertion in DB.
                bulkGroupMemberInsert(context, groupId, groupMembers);
                // For a broadcast the user neither administers nor has joined, the group and
                // members are stored but no recent-chat entry is created.
                if (isPublic && !isGroupAdmin() && !hasJoined())return id;

                RecentChatMessage.updateRecentChatMessage(context, this, false);
            }
            return id;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtility.printErrorMessage(TAG, e);
        }
        return -1;
    }
    /**
     * buildGroupOperationList method returns the Group operation list to be inserted/updated in ContentProviderOperations.
     *
     * @return {@link ArrayList<ContentProviderOperation>} list of ContentProviderOperations
     */
    public ArrayList<ContentProviderOperation> buildGroupOperationList() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // The existence check queries the database when the list is built. A row inserted before
        // the batch is applied is not seen.
        if (isGroupExist(groupId)) {
            operations.add(newUpdate());
        } else {
            operations.add(newInsert());
        }
        // Member operations come after the group operation so the group row is written first when
        // the batch is applied.
        operations.addAll(buildGroupMemberOperationList());
        return operations;
    }
    /**
     * buildGroupMemberOperationList method is to get the list of ContentProviderOperation for members of the Group.
     *
     * @return {@link ArrayList<ContentProviderOperation>} list of ContentProviderOperations
     */
    private ArrayList<ContentProviderOperation> buildGroupMemberOperationList() {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        if (groupMembers != null) {
            for (Member member : groupMembers) {
                // Each member is stamped with this group's id before its own exists-check, so the
                // check and the operation target this group.
                member.groupId = groupId;
                if (member.isMemberExist()) {
                    operations.add(member.newUpdate());
                } else {
                    operations.add(member.newInsert());
                }
            }
        }
        return operations;
    }
    /**
     * newInsert method returns new {@link ContentProviderOperation} insert operation object.
     *
     * @return {@link ContentProviderOperation} operation
     */
    public ContentProviderOperation newInsert() {
        return ContentProviderOperation.newInsert(GroupTableModel.CONTENT_URI)
                .withValues(getContentValues()).build();
    }

    /**
     * newUpdate method returns new {@link ContentProviderOperation} update operation object.
     *
     * @return {@link ContentProviderOperation} operation
     */
    public ContentProviderOperation newUpdate() {
        return ContentProviderOperation.newUpdate(GroupTableModel.CONTENT_URI)
                .withSelection("groupId =?",
                        new String[]{groupId})
                .withValues(getContentValues()).build();
    }

    /**
     * newDelete method returns new {@link ContentProviderOperation} delete operation object.
     *
     * @return {@link ContentProviderOperation} operation
     */
    public ContentProviderOperation newDelete() {
        return ContentProviderOperation.newDelete(GroupTableModel.CONTENT_URI)
                .withSelection("groupId =?",
                        new String[]{groupId})
                .build();
    }
    /**
     * isFavorite method is to check corresponding to a particular groupId,whether it is marked as favorite or not.
     *
     * @param context {@link Context} Application context.
     * @param groupId to check
     * @return {@link boolean} true or false
     */
    public static boolean isFavorite(Context context, String groupId) {
        boolean isfavorite = false;
        Cursor mCursor = null;
        try {
            String selection = "orgID =? AND groupId =?";
            // Scoped to the current organization. A group missing there reads as not favourite.
            String selectionArgs[] = {AuthenticatedUser.currentUser().getOrgID(), groupId};
            mCursor = context.getContentResolver().query(GroupTableModel.CONTENT_URI, null, selection, selectionArgs, null);
            if (mCursor == null) {
                return isfavorite;
            }
            if (mCursor.moveToFirst()) {
                // Only 1 counts as favourite, matching the 1/0 form written by getContentValues.
                isfavorite = (mCursor.getInt(mCursor.getColumnIndex("isFavorite")) == 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return isfavorite;
    }
    /**
     * updateFavorite method is to update whether particular group is favorite or not.
     *
     * @param context    {@link Context} Application context.
     * @param groupId    to update
     * @param isfavorite value to store, 1 for favorite
     * @return {@link boolean} true or false
     */
    public static boolean updateFavorite(Context context, String groupId,int isfavorite) {
        try {
            String selection = "orgID =? AND groupId =?";
            String selectionArgs[] = {AuthenticatedUser.currentUser().getOrgID(), groupId};

            ContentValues statusContentValues = new ContentValues();
            statusContentValues.put("isFavorite", isfavorite);
            int updatedRow = context.getContentResolver().update(GroupTableModel.CONTENT_URI, statusContentValues, selection, selectionArgs);
            // True only if a row in the current organization was changed. An unknown groupId gives
            // false.
            if (updatedRow > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * getContentValues method is to make ContentValues with all of the Group's data.
     *
     * @return {@link ContentValues} content values
     */
    private ContentValues getContentValues() {
        // profilePicPath and id are not part of these values. The picture path is written only
        // through updateGroupProfilePictureDateAndPath into the groupProfilePic column.
        ContentValues groupContentValues = new ContentValues();
        groupContentValues.put("groupName", name);
        groupContentValues.put("groupId", groupId);
        groupContentValues.put("createdAt", createdAt);
        groupContentValues.put("imageUpdateDate", imageUpdateDate);
        groupContentValues.put("adminUserId", adminUserId);
        groupContentValues.put("allowedTransmissionMediumTypes", allowTransmissionType);
        groupContentValues.put("orgID", orgId);
        // isPublic and isAcknowledge are stored as the strings "true"/"false", not as 1/0 like
        // isMuteNotification and isFavorite. getGroupField reads them back with getAsBoolean, and
        // every query on isPublic passes Boolean.toString(...) to match. Changing the storage form
        // here means changing those queries too.
        groupContentValues.put("isPublic", Boolean.toString(isPublic));
        groupContentValues.put("isAcknowledge", Boolean.toString(isAcknowledge));
        groupContentValues.put("groupProfileThumbURL", groupProfileThumbURL);
        groupContentValues.put("groupProfileKey", groupProfileKey);
        groupContentValues.put("updateGroupProfileKey", updateGroupProfileKey);
        groupContentValues.put("updateGroupProfileThumbnail", updateGroupProfileThumb);
        groupContentValues.put("lastUpdateGroupProfileDate", lastUpdateGroupProfileDate);
         groupContentValues.put("isMuteNotification", isMuteNotification ? 1 : 0);
        groupContentValues.put("muteForTimeType", muteForTimeType);
        groupContentValues.put("startMuteTime", startMuteTime);
        groupContentValues.put("isFavorite", isFavorite ? 1 : 0);

        return groupContentValues;
    }
    /**
     * update method is update the Group's data and its members in one batch.
     * If the current user has been removed from a private group then the group is removed from local DB instead.
     */
    public void update(Context context) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<>();
            // The group row update is always first in the batch. Member operations follow only for
            // private groups.
            contentProviderOperations.add(newUpdate());
            if (!isPublic && groupMembers != null) {
                // If the current user was removed from a private group, the group is deleted
                // locally instead of updated. The batch is dropped and no update broadcast is
                // sent.
                if (Member.hasMeRemovedFromGroup(groupMembers)) {
                    removeGroupFromDB(context, groupId);
                    return;
                }
                contentProviderOperations.addAll(buildGroupMemberOperationList());
            }
            // ContentResolver.applyBatch sends every operation in the list to the provider
            // registered for this authority.
            contentResolver.applyBatch("com.ageless.database", contentProviderOperations);
            ChatManager.sendBroadcastPeopleGroupUpdate(context);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtility.printErrorMessage(TAG, e);
        }
    }
    /**
     * bulkGroupMemberInsert method is bulk insert group members in db via removeDuplicates method.
     *
     * @param context {@link Context} Application context.
     * @param members list of group members
     */
    private void bulkGroupMemberInsert(Context context, String groupId, ArrayList<Member> members) {
        if (members == null) {
            return;
        }
          // Only the deduplicated list is inserted. The groupMembers field keeps whatever it held,
          // but the shared Member objects get groupId stamped.
          members = removeDuplicates(members);
        ContentResolver contentResolver = context.getContentResolver();
        ContentValues[] contentValues = new ContentValues[members.size()];
        Member member;
        for (int i = 0; i < members.size(); i++) {
            member = members.get(i);
            member.groupId = groupId;
            contentValues[i] = member.buildContentValues();
        }
        contentResolver.bulkInsert(GroupMemberTableModel.CONTENT_URI, contentValues);
    }
    /**
     * removeDuplicates method is to remove duplicate Group Members
     *
     * @param inputGroupMemberList list of group members
     */
    public ArrayList<Member> removeDuplicates(List<Member> inputGroupMemberList){
        // Keeps the first member for each userId in input order. A null userId counts as one key,
        // so only the first such member survives. The contains check makes this quadratic in list
        // size.
        ArrayList<Member> outputGroupMemberList = new ArrayList<>();
        ArrayList<String> inputGroupMemberIdList = new ArrayList<>();
        for (Member inputMember: inputGroupMemberList) {
            if(!inputGroupMemberIdList.contains(inputMember.userId)){
                outputGroupMemberList.add(inputMember);
                inputGroupMemberIdList.add(inputMember.userId);
            }
        }
        return outputGroupMemberList;
    }
    /**
     * getGroupInfo method is to get information corresponding to a particular group id .
     *
     * @param groupId of the group
     * @return {@link Group} group object
     */
    public static Group getGroupInfo(String groupId) {
        Group group = null;
        Cursor cursor = null;
        try {
            String[] selectionArgs = {String.valueOf(groupId)};
            String selection = "groupId =?";
            ContentResolver contentResolver = App.getInstance().getApplicationContext().getContentResolver();
            cursor = contentResolver.query(GroupTableModel.CONTENT_URI, null, selection, selectionArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                ContentValues contentValuesArg = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, contentValuesArg);
                group = getGroupField(contentValuesArg);
                // Members are loaded with the application context, whatever context the caller
                // has.
                group.getGroupMembers(App.getInstance().getApplicationContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtility.printErrorMessage(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return group;
    }
    /**
     * getGroup method is to get group from passed cursor argument .
     *
     * @param cursor Cursor
     * @return {@link Group} group object
     */
    public static Group getGroup(Cursor cursor) {

        ContentValues groupContentValues = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(cursor, groupContentValues);
        Group group = getGroupField(groupContentValues);
        // Reads the cursor's current row only and does not move it. The caller drives iteration.
        group.getGroupMembers(App.getInstance().getApplicationContext());
        return group;
    }

    /**
     * This method get the group and it's member details from cursor
     *
     * @param cursor Cursor
     * @param limit  limit for the member's cursor
     * @return {@link Group} group object
     */
    public static Group getGroup(Cursor cursor, int limit) {

        ContentValues groupContentValues = new ContentValues();
        DatabaseUtils.cursorRowToContentValues(cursor, groupContentValues);
        Group group = getGroupField(groupContentValues);
        // Loads at most limit members, ordered by name.
        group.getGroupMembers(App.getInstance().getApplicationContext(), limit);
        return group;
    }

    /**
     * getAllGroups fetches current user's user id then calls getAllGroups method
     *
     * @return {@link Set<Group>} groups of the current user
     */
    public static Set<Group> getAllGroups(Context context) throws Exception {
        if (context == null) {
            throw new IllegalArgumentException("Invalid context");
        }

        AuthenticatedUser authenticatedUser = AuthenticatedUser.currentUser();
        return getAllGroups(context, authenticatedUser.getUserId());
    }

    /**
     * getAllGroups method is to get from DB all groups of the passed user within the current orgID.
     *
     * @param context {@link Context} Application context.
     * @return {@link Set<Group>} groups set
     */
    public static Set<Group> getAllGroups(Context context, String userId) {
        Cursor cursor = null;
        // The LinkedHashSet keeps cursor order and collapses rows sharing a groupId through equals
        // and hashCode.
        Set<Group> groups = new LinkedHashSet<>();
        try {

            // No current org or user means an empty set without querying.
            if (AuthenticatedUser.currentUser().getOrgID() == null || AuthenticatedUser.currentUser().getUserId() == null) {
                return groups;
            }
            cursor = getGroupCursor(context, userId);
            if (cursor == null) {
                return groups;
            }

            if (cursor.moveToFirst()) {
                do {
                    ContentValues contentValuesArg = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, contentValuesArg);
                    Group group = getGroupField(contentValuesArg);
                    group.getGroupMembers(App.getInstance().getApplicationContext());
                    if (group != null) {
                        groups.add(group);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return groups;
    }

    /**
     * getAllGroupsIds method is to get from DB all group Ids of the current orgID.
     *
     * @param context {@link Context} Application context.
     * @return {@link JSONArray} group ids, null if there is none
     * @throws Exception exception.
     */
    public static JSONArray getAllGroupsIds(Context context) throws Exception {
        if (context == null) {
            throw new IllegalArgumentException("Invalid context");
        }
        Cursor cursor = null;
        JSONArray groupIdArray = new JSONArray();
        try {

            String groupId;
            String[] colums = {"groupId"};
            String[] selectionArgs1 = {AuthenticatedUser.currentUser().getOrgID()};
            String selection = "orgID =?";

            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(GroupTableModel.CONTENT_URI, colums, selection, selectionArgs1, null);
            // On a fresh cursor moveToNext lands on the first row, so this works like moveToFirst.
            if (cursor != null && cursor.moveToNext()) {
                do {
                    groupId = cursor.getString(cursor.getColumnIndex("groupId"));
                    groupIdArray.put(groupId);
                } while (cursor.moveToNext());
            } else {
                // Returns null, not an empty array, when there are no groups or no cursor. After
                // an exception the array built so far is returned.
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return groupIdArray;
    }

    /**
     * getGroupField method is to get the group from ContentValues passed as argument.
     *
     * @param groupContentValues ContentValues
     * @return {@link Group} group object
     */
    public static Group getGroupField(ContentValues groupContentValues) {
        Group group = new Group();
        // Only the first row of the cursor or values is read. Members are loaded separately by the
        // callers.
        group.id = groupContentValues.getAsInteger("_id");
        group.orgId = groupContentValues.getAsString("orgID");
        group.name = groupContentValues.getAsString("groupName");
        group.groupId = groupContentValues.getAsString("groupId");
        group.imageUpdateDate = groupContentValues.getAsString("imageUpdateDate");
        group.createdAt = groupContentValues.getAsString("createdAt");
        group.adminUserId = groupContentValues.getAsString("adminUserId");
        group.profilePicPath = groupContentValues.getAsString("groupProfilePic");
        group.allowTransmissionType = groupContentValues.getAsString("allowedTransmissionMediumTypes");
        // getAsBoolean accepts the "true"/"false" strings written by getContentValues.
        group.isPublic = groupContentValues.getAsBoolean("isPublic");
        group.isAcknowledge = groupContentValues.getAsBoolean("isAcknowledge");
        group.groupProfileKey = groupContentValues.getAsString("groupProfileKey");
        group.updateGroupProfileKey = groupContentValues.getAsString("updateGroupProfileKey");
        group.updateGroupProfileThumb = groupContentValues.getAsString("updateGroupProfileThumbnail");
        Long lastUpdatedDate=groupContentValues.getAsLong("lastUpdateGroupProfileDate");
           // A missing date becomes 0.
           group.lastUpdateGroupProfileDate = lastUpdatedDate == null ? 0 : lastUpdatedDate;
        group.groupProfileThumbURL = groupContentValues.getAsString("groupProfileThumbURL");
        group.isMuteNotification = groupContentValues.getAsInteger("isMuteNotification") == 1;
        Integer muteForTimeValue = groupContentValues.getAsInteger("muteForTimeType");
        // A missing mute type becomes -1, the same value cancelMute sets.
        group.muteForTimeType = muteForTimeValue == null ? -1 : muteForTimeValue;
        Long timeObj = groupContentValues.getAsLong("startMuteTime");
        // A missing start time becomes 0.
        group.startMuteTime = timeObj != null ? timeObj : 0L;
        group.isFavorite = groupContentValues.getAsInteger("isFavorite") == 1;
        return group;
    }

    /**
     * removeGroupFromDB method is remove the group, its members, its recent chat record and its chat history from local DB.
     *
     * @param context {@link Context} Application context
     * @param groupId of the group
     */
    public static void removeGroupFromDB(Context context, String groupId) {
        try {
            // Guest users' messages are removed while the group row still exists, before anything
            // else is deleted.
            Message.removeAllGuestUsersMessagesOfGroup(groupId);

            //  Remove Group
            String initWhereArgs[] = {groupId};
            int numberAffeted = context.getContentResolver().delete(GroupTableModel.CONTENT_URI,
                    "groupId =?", initWhereArgs);
            LogUtility.printInfoMessage(TAG + ": Group :: removeGroup :: Deleted row Id :" + numberAffeted);

            //  Remove Group Member
            numberAffeted = context.getContentResolver().delete(GroupMemberTableModel.CONTENT_URI, "groupRefId =?", initWhereArgs);
            RecentChatMessage.removeRecentChatRecordForTargetId(groupId);
            Message.deleteSelectedUsersChatHistoryFromDB(context, groupId, true);
        } catch (Exception e) {
            KinsisLog.sendExceptionLog("Group :: removeGroupFromDB : Exception = " + e.getMessage());
            e.printStackTrace();
            LogUtility.printErrorMessage(TAG, e);
        }

    }

    /**
     * removeGroupOrLeaveBroadcastFromDB method is to delete a group from db or if it is a broadcast
     * then remove current user from the group and remove all broadcast setting.
     *
     * @param context {@link Context} Application context
     * @param groupId of the group
     */
    public static void removeGroupOrLeaveBroadcastFromDB(Context context, String groupId) {
        try {
            if (TextUtils.isEmpty(groupId))return;
            Group group = Group.getGroupInfo(groupId);
            if (group == null) return;
            // Leaving a broadcast keeps the group row and removes only the current user's
            // membership, mute settings, recent chat and history. Leaving a private group removes
            // everything.
            if (group.isPublic) {
                // Leaving the public group
                // removing current user from group member table
                group.removeMemberFromGroupInLocalDB(context, AuthenticatedUser.currentUser().getUserId());
                //Update mute setting to default
                group.cancelMute(context);
                RecentChatMessage.removeRecentChatRecordForTargetId(groupId);
                Message.deleteSelectedUsersChatHistoryFromDB(context, groupId, true);
                // Tells list screens to reload after the broadcast is left.
                App.getInstance().getApplicationContext().sendBroadcast(new Intent("${applicationId}.ACTION_REFRESH_LIST"));
            } else {
                // Leaving the private group
                // if group is group then call remove group method
                Group.removeGroupFromDB(context, groupId);
            }
            // Sent for both branches after local data has changed.
            ChatManager.sendBroadcastPeopleGroupUpdate(context);
        } catch (Exception e) {
            KinsisLog.sendExceptionLog("Group :: removeGroupOrLeaveBroadcastFromDB : Exception = " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * removeMemberFromGroupInLocalDB method is to remove the member from the group.
     *
     * @param context {@link Context} Application context
     * @param userId  app user id
     */
    public int removeMemberFromGroupInLocalDB(Context context, String userId) {
        String[] whereArgs = {this.groupId, userId};
        int numberAffeted = context.getContentResolver().delete(GroupMemberTableModel.CONTENT_URI, "groupRefId=? AND memberId=?", whereArgs);
        LogUtility.printInfoMessage(TAG + ": Group :: removeMemberFromGroupInLocalDB :: Deleted row Id :" + numberAffeted);
        return numberAffeted;
    }

    /**
     * getGroupProfilePhotoUpdateDate method is to get group profile photo update date.
     *
     * @param context {@link Context} Application context
     * @param groupId of the group
     * @return string as Date
     */
    public static String getGroupProfilePhotoUpdateDate(Context context, String groupId) {
        Cursor cursor = null;
        String photoUpdateTime = null;
        try {
            String whereArgs[] = {groupId};
            cursor = context.getContentResolver().query(GroupTableModel.CONTENT_URI, null,
                    "groupId =?", whereArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                photoUpdateTime = cursor.getString(cursor.getColumnIndex("imageUpdateDate"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return photoUpdateTime;
    }

    /**
     * getGroupAdminId method is to get admin user id of the group.
     *
     * @param groupId of the group
     * @return {@link String} userId
     */
    public static String getGroupAdminId(String groupId) {
        String userId = null;
        Cursor cursor = null;
        try {
            String whereArgs[] = {groupId};
            ContentResolver contentResolver = App.getInstance().getApplicationContext().getContentResolver();
            cursor = contentResolver.query(GroupTableModel.CONTENT_URI, null, "groupId =?", whereArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                userId = cursor.getString(cursor.getColumnIndex("adminUserId"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return userId;
    }

    /**
     * getGroupNameFromDB method is to get group name from the group object data base.
     *
     * @param context {@link Context} Application context
     * @param groupId of the group
     * @return {@link String} name
     */
    public static String getGroupNameFromDB(Context context, String groupId) {
        Cursor cursor = null;
        // Returns "" when the group is not found, so callers need not check for null in that case.
        String groupName = "";
        try {
            String whereArgs[] = {groupId};
            cursor = context.getContentResolver().query(GroupTableModel.CONTENT_URI, null, "groupId =?", whereArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                groupName = cursor.getString(cursor.getColumnIndex("groupName"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return groupName;
    }

    /**
     * isGroupExist method is to check whether the group with the corresponding groupId passed as argument exists.
     *
     * @param groupId to check in database
     * @return {@link boolean} true or false
     */
    public static boolean isGroupExist(String groupId) {
        boolean isGroupExist = false;
        Cursor cursor = null;
        try {
            String selection = "groupId= ?";
            String[] selectionArgs = {groupId};
            cursor = App.getInstance().getApplicationContext().getContentResolver().query(GroupTableModel.CONTENT_URI, null,
                    selection, selectionArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                isGroupExist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isGroupExist;
    }

    /**
     * updateGroupProfilePictureDateAndPath method to update profile picture date and path from updateGroupProfilePictureDateAndPath method with necessary arguments.
     *
     * @return {@link boolean} for success or failure
     */
    public boolean updateGroupProfilePictureDateAndPath() {
        return updateGroupProfilePictureDateAndPath(groupId, imageUpdateDate, profilePicPath);
    }

    /**
     * updateGroupProfilePictureDateAndPath method is to update profile picture date and path.
     *
     * @param groupId         id of the group
     * @param date            date of change
     * @param profilePicPath1 profile picture path
     * @return {@link Boolean} true or false
     */
    public static boolean updateGroupProfilePictureDateAndPath(String groupId,
                                                               String date,
                                                               String profilePicPath1) {
        try {
            String whereargs[] = {groupId};
            String selection = "groupId= ?";
            ContentValues contentValues = new ContentValues();
            contentValues.put("imageUpdateDate", date);
            contentValues.put("groupProfilePic", profilePicPath1);
            int numberAffeted = App.getInstance().getApplicationContext().getContentResolver().update(GroupTableModel.CONTENT_URI, contentValues, selection, whereargs);
            // False when no row has this groupId, as well as on error.
            if (numberAffeted > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * updateGroupName method is to update group name of the group with corresponding group id.
     *
     * @param groupId   id of the group
     * @param groupName group name
     * @return {@link Boolean} true or false
     */
    public static boolean updateGroupName(String groupId, String groupName) {
        try {
            String whereargs[] = {groupId};
            String selection = "groupId =?";
            ContentValues contentValues = new ContentValues();
            contentValues.put("groupName", groupName);
            int numberAffeted = App.getInstance().getApplicationContext().getContentResolver().update(GroupTableModel.CONTENT_URI, contentValues, selection, whereargs);
            // False when no row has this groupId, as well as on error.
            if (numberAffeted > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * saveMember method is to save every member with a user id of the passed group
     *
     * @param context {@link Context}
     * @param object  {@link JSONObject}
     * @param group   {@link Group} whose members are saved
     */
    public void saveMember(Context context, JSONObject object, Group group) {
        try {
            for (Member member : group.groupMembers) {
                // Members without a userId are skipped, not saved.
                if (member.userId == null) {
                    continue;
                } else {
                    member.save(context);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateGroupAdminUserId(String groupRefId, String adminId) {
        try {
            String whereargs[] = {groupRefId};
            String selection = "groupId= ?";
            ContentValues contentValues = new ContentValues();
            contentValues.put("adminUserId", adminId);
            App.getInstance().getApplicationContext().getContentResolver().update(GroupTableModel.CONTENT_URI, contentValues, selection, whereargs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int updateGroupNameOrProfileImageDate() {
        try {
            String whereargs[] = {groupId};
            String selection = "groupId= ?";
            ContentValues contentValues = new ContentValues();
            // Only fields that are set are written. allowTransmissionType must also be non-empty,
            // so existing column values are kept otherwise.
            if (name != null) {
                contentValues.put("groupName", name);
            }
            if (imageUpdateDate != null) {
                contentValues.put("imageUpdateDate", imageUpdateDate);
            }
            if (!TextUtils.isEmpty(allowTransmissionType)) {
                contentValues.put("allowedTransmissionMediumTypes", allowTransmissionType);
            }
            // Returns the number of rows updated, or -1 if the update threw.
            return App.getInstance().getApplicationContext().getContentResolver().update(GroupTableModel.CONTENT_URI, contentValues, selection, whereargs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * processGroupData method is to parse group info response and save, update or remove the group in local DB.
     *
     * @param response {@link JSONObject}
     */
    public static void processGroupData(JSONObject response) throws JSONException {
        Group group = GroupManager.parseGroupInfoResponse(response);
        boolean isRemoved = Member.hasMeRemovedFromGroup(group.groupMembers);
        boolean isExit = isGroupExist(group.groupId);

        boolean isTobeRemoved;
        // Precedence makes this (isExit && isRemoved && !isPublic) || isDeleted. A deleted group
        // is removed even when it is not stored locally. Being removed from a public group never
        // removes it.
        if (isExit && isRemoved && !group.isPublic || group.isDeleted)
            isTobeRemoved = true;
        else isTobeRemoved = false;

        if (isTobeRemoved) {
            removeGroupFromDB(App.getInstance().getApplicationContext(), group.groupId);
            //  Return here no further job needed.
            return;
        } else if (isRemoved && !group.isPublic) return;

        if (!isExit) {
            // A new group is stored with active members only. The notification is added only if
            // the insert produced an id.
            group.groupMembers = Member.getActiveMembers(group.groupMembers);
            // Save the new invitation group
            if (group.save(App.getInstance().getApplicationContext()) > 0) {
                addGroupInvitedNotificationMessage(group, response);
            }
        } else {
            // Update the group
            group.update(App.getInstance().getApplicationContext());
            // For an existing group, activity notifications are added whether or not the update
            // succeeded.
            addGroupInvitedNotificationMessage(group, response);
        }
    }

    /**
     * addGroupInvitedNotificationMessage method is to add group invited notification message from passed json object and JSON response.
     *
     * @param group    Group object
     * @param response JSONObject
     * @throws JSONException Json Exception
     */
    public static void addGroupInvitedNotificationMessage(Group group, JSONObject response) throws JSONException {
        if (response.has("activity")) {
            JSONArray notificationArrayList = response.getJSONArray("activity");
            if (notificationArrayList == null) {
                return;
            }

            JSONObject notificationObject;
            GroupActivity notificationDTO;
            // The activity array is walked from last to first, so notifications are added in
            // reverse array order.
            for (int i = notificationArrayList.length() - 1; i > -1; i--) {
                notificationObject = notificationArrayList.getJSONObject(i);
                if (notificationObject == null) {
                    continue;
                }
                notificationDTO = GroupActivity.createGroupActivityObject(notificationObject);
                if (notificationDTO == null) {
                    continue;
                }
                // An activity with no affected user and sent by the current user is treated as
                // affecting the sender.
                if (notificationDTO.getAffectedUserId() == null && Utility.isCurrentUser(notificationDTO.getSenderID())) {
                    notificationDTO.setAffectedUserId(notificationDTO.getSenderID());
                }
                Message.addGroupActivityNotificationMessage(group.groupId, group.name, notificationDTO);
            }
        }
    }

    /**
     * This method returns Group Profile Photo uri from local Database, based on Group Id.
     *
     * @param context application context
     * @param groupId is of group
     * @return returns photo uri of group
     */
    public static String getGroupProfilePhotoUriFromLocalDB(Context context, String groupId) {
        Cursor cursor = null;
        String eDPUri = null;
        try {
            String selection = "groupId =?";
            String whereArgs[] = {groupId};
            cursor = context.getContentResolver().query(GroupTableModel.CONTENT_URI, null, selection, whereArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                eDPUri = cursor.getString(cursor.getColumnIndex("groupProfilePic"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return eDPUri;
    }

    /**
     * Method to get member of the group
     *
     * @param context for database context
     */
    private void getGroupMembers(Context context) {
        // Replaces the member list with current members read from the database.
        this.groupMembers = Member.getGroupMemberList(getGroupMemberListFromDB(context));
    }

    /**
     * Method to get member of the group till limit
     *
     * @param context for database context
     * @param limit   to total number of member required from the group
     */
    private void getGroupMembers(Context context, int limit) {
        this.groupMembers = Member.getGroupMemberList(getGroupMemberListFromDB(context, limit));
    }

    /**
     * Method to get the content values of the group members till limit
     *
     * @param context for database context
     * @param limit   to total number of member required from the group
     */
    private ArrayList<ContentValues> getGroupMemberListFromDB(Context context, int limit) {
        Cursor cursor = null;
        ArrayList<ContentValues> contentValuesList = null;
        try {
            String[] projection = null;
            // Only members whose isDelete is the string "false" and whose deletedDate is 0 count
            // as current.
            String selection = "groupRefId =? AND isDelete =? AND deletedDate = 0";
            String[] selectionArgs = {String.valueOf(groupId), Boolean.toString(false)};
            ContentResolver contentResolver = context.getContentResolver();
            // The limit is appended to the sort clause, so it applies after ordering by name.
            // limit must be a plain number because it is concatenated into SQL.
            cursor = contentResolver.query(GroupMemberTableModel.CONTENT_URI_GET_MEMBER_DETAILS, projection, selection, selectionArgs, "name ASC LIMIT " + limit);
            contentValuesList = SynomexHelper.getContentValueFromCursor(cursor, true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return contentValuesList;
    }

    /**
     * Method to get the content values of the group members
     *
     * @param context for database context
     */
    private ArrayList<ContentValues> getGroupMemberListFromDB(Context context) {
        Cursor cursor = null;
        ArrayList<ContentValues> contentValuesList = null;
        try {
            String[] projection = null;
            String selection = "groupRefId =? AND isDelete =? AND deletedDate = 0";
            String[] selectionArgs = {String.valueOf(groupId), Boolean.toString(false)};
            ContentResolver contentResolver = context.getContentResolver();
            // No sort order is given, so member order is whatever the provider returns.
            cursor = contentResolver.query(GroupMemberTableModel.CONTENT_URI_GET_MEMBER_DETAILS, projection, selection, selectionArgs, null);
            contentValuesList = SynomexHelper.getContentValueFromCursor(cursor, true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contentValuesList;
    }

    /**
     * getGroupMemberNameList method joins the names of the first group members with commas.
     *
     * @return {@link String} name
     */
    public String getGroupMemberNameList() {
        StringBuilder nameList = new StringBuilder();
        int total = 0;
        for (Member member : groupMembers) {
            // The check runs before appending, so up to 11 names (total 0 through 10) are joined,
            // not 10.
            if (total > 10) {
                break;
            }
            String name = member.name;
            if (TextUtils.isEmpty(name)) {
                name = User.getDisplayName(App.getInstance().getApplicationContext(), member.userId);
            }
            if (Utility.isCurrentUser(member.userId)) {
                name = Utility.getResString(R.string.label_you);
            }
            nameList.append(name).append(", ");
            ++total;
        }
        // Cutting at the last comma drops the trailing ", ". With a single empty name the comma
        // sits at index 0, so "" is returned.
        int index = nameList.lastIndexOf(",");
        return index > 0 ? nameList.substring(0, index) : "";
    }

    /**
     * getGroupMemberIdList method is to get all ids of the members of the groups from the List of Members.
     *
     * @return List in a String format iterating over the members
     */
    public List<String> getGroupMemberIdList() {
        List<String> memberIds = new ArrayList<>();

        for (Member member : groupMembers) {
            // The current user is left out, so the list holds only the other members.
            if (AuthenticatedUser.currentUser().isAuthenticatedUser(member.userId)) {
                continue;
            }

            memberIds.add(member.userId);
        }
        return memberIds;
    }

    /**
     * hasJoined method returns whether the current user has joined the group.
     *
     * @return boolean True or false
     */
    public boolean hasJoined() {
        // A private group always reports false here, even for a member. Callers use "!isPublic ||
        // hasJoined()" to mean "visible to me".
        if (!isPublic) {
            return false;
        }
        boolean isJoined = false;

        if (groupMembers == null || groupMembers.isEmpty()) {
            return false;
        }

        AuthenticatedUser authenticatedUser = AuthenticatedUser.currentUser();

        for (Member member : groupMembers) {
            if (member.userId.equals(authenticatedUser.getUserId())) {
                isJoined = true;
                break;
            }
        }
        return isJoined;
    }

    /**
     * This method gives list of all those group which has text passed in argument or
     * you can say all those group whose name matches search text.
     *
     * @param searchText used to retrieve list of group
     * @return list of group
     */
    public static ArrayList<Group> getGroupListForMatchSearchText(String searchText) {
        Cursor cursor = null;
        // Stays null when nothing matches, so callers get null rather than an empty list.
        ArrayList<Group> groupList = null;
        try {
            Group group = null;
            Organization organization = Organization.currentOrganization(App.getInstance().getApplicationContext());
            // An organization without an id is queried with "", which yields groups stored with an
            // empty orgID.
            String orgId = TextUtils.isEmpty(organization.getId()) ? "" : organization.getId();
             String selection = "orgID =? AND groupName Like ?";
            // searchText is wrapped in % for a substring match. Any % or _ inside it acts as a
            // wildcard too.
            String[] selectionArgs = {orgId, "%" + searchText + "%"};
            if (AuthenticatedUser.currentUser().isGuestUser()){
                // Guests see only private groups they belong to. The extra arguments are appended
                // in the same order as the placeholders.
                selection+=" AND groupId IN (SELECT groupId FROM Groups WHERE isPublic =? AND groupId IN (SELECT groupRefId FROM GroupMember WHERE memberId =? ))";
                selectionArgs = new String[]{orgId, "%" + searchText + "%",Boolean.toString(false), AuthenticatedUser.currentUser().getUserId()};
            }
            ContentResolver contentResolver = App.getInstance().getApplicationContext().getContentResolver();
            cursor = contentResolver.query(GroupTableModel.CONTENT_URI, null, selection, selectionArgs, "groupName ASC");
            if (cursor != null && cursor.moveToFirst()) {
                groupList = new ArrayList<>();
                do {
                    group = getGroup(cursor);
                    if (group != null) {
                        // Public groups are kept only if joined, matching the rule used elsewhere
                        // for visibility.
                        if (!group.isPublic || group.hasJoined())
                            groupList.add(group);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return groupList;
    }

    /**
     * This method check whether group is mute or not
     *
     * @param context   application context
     * @param target id string
     * @return true if group is mute
     */
    public static boolean isMuteForGroup(Context context, String target) {
        Cursor cursor = null;
        boolean isMute = false;
        try {
            String[] projection = {"isMuteNotification", "muteForTimeType", "startMuteTime"};
            String selection = "groupId =?";
            String[] selectionArgs = {target};
            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(GroupTableModel.CONTENT_URI, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                // The isMuteNotification flag mutes on its own. The type and time checks below can
                // only add a mute, never clear one.
                if (cursor.getInt(cursor.getColumnIndex("isMuteNotification")) == 1) {
                    isMute = true;
                }
                int muteForTimeType = cursor.getInt(cursor.getColumnIndex("muteForTimeType"));
                long startMuteTimeValue = cursor.getLong(cursor.getColumnIndex("startMuteTime"));
                // type 3 mutes without time limit
                if (muteForTimeType == ChatMessageFragment.DISABLED_NOTIFICATION || isMuteForInterval(muteForTimeType, startMuteTimeValue)) {
                    isMute = true;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isMute;
    }


    /**
     * Checks whether a mute of the given type started at the given time is still running.
     * Type 0 lasts 8 hours, type 1 one week and type 2 52 weeks.
     */
    public static boolean isMuteForInterval(int muteForTimeType, long startMuteTimeValue){
        long timerPeriod = 0;
        switch (muteForTimeType){
            // 8 h × 3,600,000 ms = 28,800,000.
            case ChatMessageFragment.MUTE_NOTIFICATION_FOR_EIGHT_HOUR: timerPeriod = 28800000L;
                break;
            // 7 days × 86,400,000 ms = 604,800,000.
            case ChatMessageFragment.MUTE_NOTIFICATION_FOR_ONE_WEEK: timerPeriod = 604800000L;
                break;
            // 364 days (52 weeks) × 86,400,000 ms = 31,449,600,000. This exceeds int range, hence
            // the long literal.
            case ChatMessageFragment.MUTE_NOTIFICATION_FOR_ONE_YEAR: timerPeriod = 31449600000L;
                break;
        }

        // An unknown type, including -1 after cancelMute, leaves the period at 0, so the mute
        // counts as over unless the start lies in the future. Example for type 0: start at 10:00
        // and now 17:00 gives 25,200,000 ms, which is less than 28,800,000 ms, so the group is
        // still muted.
        boolean isStillMute = System.currentTimeMillis()-startMuteTimeValue<timerPeriod;
        return isStillMute;
    }

    /**
     * This method checks if the passed user is a member of any group.
     *
     * @param userId String
     * @return true, if the user is part of any group
     */
    public static boolean hasGuestUserInGroups(String userId) {
        Cursor cursor = null;
        boolean isGuestUser = false;
        try {
            // True if userId is a member of any group in any organization.
            String selection = "groupId IN (SELECT groupRefId FROM GroupMember WHERE memberId =?)";
            String[] selectionArgs = {userId};
            ContentResolver contentResolver = App.getInstance().getApplicationContext().getContentResolver();
            cursor = contentResolver.query(GroupTableModel.CONTENT_URI, null, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                isGuestUser = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isGuestUser;
    }

    /**
     * Method to remove mute setting
     * @param context to update the group mute setting
     */
    public void cancelMute(Context context) {
        // -1 and 0 are the "no mute" values that getGroupField also uses for missing columns.
        // update() then rewrites the whole group row from this object, and for a private group its
        // members too.
        muteForTimeType=-1;
        startMuteTime=0;
        update(context);
    }

    /**
     * Method to get all groups and broadcast marked as favorite
     * @param context to perform query
     * @return list of all favourite group and broadcast
     */
    public static ArrayList<IFavouriteItem> getAllFavouriteGroupOrBroadcast(Context context){
        Cursor cursor=null;
        ArrayList<IFavouriteItem> groupAndBroadcastList=null;
        try {
            groupAndBroadcastList = new ArrayList<>();
            String selection ="orgID =? AND isFavorite = 1";
            String[] selectionArgs = {AuthenticatedUser.currentUser().getOrgID()};
            CursorLoader cursorLoader = new CursorLoader(context);
            cursorLoader.setSelection(selection);
            cursorLoader.setSelectionArgs(selectionArgs);
            cursorLoader.setSortOrder(null);
            cursorLoader.setUri(GroupTableModel.CONTENT_URI);
            // CursorLoader.loadInBackground runs the query on the calling thread, so this method
            // blocks and should not run on the main thread.
            cursor = cursorLoader.loadInBackground();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    groupAndBroadcastList.add(new FavouriteItem( Group.getGroup(cursor)));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return groupAndBroadcastList;
    }

    /**
     * This Method provides details of all group or broadcast of any orgId and current user
     * @param isPublic true if want to retreive broadcast
     * @return list of userInfo which is actually group or broadcast type
     */
    public static ArrayList<UserInfo> getAllGroupOrBroadcast(Context context,boolean isPublic){
            Cursor cursor=null;
            ArrayList<UserInfo> userList=null;
            try {
                userList = new ArrayList<>();
                String selection,selectionArgs[];
                // Broadcasts are listed for the whole organization regardless of membership.
                // Private groups are listed only where the current user is a member.
                if (isPublic) {
                    selection = "isPublic =? AND orgID =?";
                    selectionArgs = new String[]{Boolean.toString(isPublic), AuthenticatedUser.currentUser().getOrgID()};
                } else {
                    selection = "isPublic =? AND orgID =?" + " AND groupId IN (SELECT GroupMember.groupRefId FROM GroupMember WHERE GroupMember.memberId =?)";
                    selectionArgs = new String[]{Boolean.toString(isPublic), AuthenticatedUser.currentUser().getOrgID(), AuthenticatedUser.currentUser().getUserId()};

                }
                CursorLoader cursorLoader = new CursorLoader(context);
                cursorLoader.setSelection(selection);
                cursorLoader.setSelectionArgs(selectionArgs);
                cursorLoader.setSortOrder("LOWER(groupName) Asc");
                cursorLoader.setUri(GroupTableModel.CONTENT_URI);
                cursor = cursorLoader.loadInBackground();
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        Group group = Group.getGroup(cursor);
                        if (group != null) {
                            UserInfo userInfo = new UserInfo();
                            userInfo.userId = group.groupId;
                            userInfo.isGroup = true;
                            userInfo.groupId = group.groupId;
                            userInfo.name = group.name;
                            userInfo.status = group.getGroupMemberNameList();
                            userInfo.profileThumbURL = group.groupProfileThumbURL;
                            userInfo.isGroupAdmin = group.isGroupAdmin;
                            userInfo.isPublic = group.isPublic;
                            userInfo.photoUri = group.profilePicPath;
                            userInfo.hasJoined = group.hasJoined();
                            userInfo.startMuteTime=group.startMuteTime;
                            userInfo.muteForTimeType=group.muteForTimeType;
                            userList.add(userInfo);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return userList;
    }

    /**
     * Method is to get all group name and group id
     *
     * @param context for performing query
     * @return list of  all group
     */
    public static ArrayList<UserInfo> getAllGroupsDetails(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Invalid context");
        }

        Cursor cursor = null;
        ArrayList<UserInfo> groups = new ArrayList<>();
        try {
            // No current org or user yields an empty list.
            if (AuthenticatedUser.currentUser().getOrgID() == null || AuthenticatedUser.currentUser().getUserId() == null) {
                return groups;
            }
            String selection = "orgID =? AND groupId IN (SELECT GroupMember.groupRefId FROM GroupMember WHERE GroupMember.memberId =?)";
            String[] selectionArgs = {AuthenticatedUser.currentUser().getOrgID(), AuthenticatedUser.currentUser().getUserId()};
            // Guests are limited to private groups.
            if (AuthenticatedUser.currentUser().isGuestUser()){
                selection+=" AND isPublic =?";
                selectionArgs = new String[]{AuthenticatedUser.currentUser().getOrgID(), AuthenticatedUser.currentUser().getUserId(),Boolean.toString(false)};
            }
            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(GroupTableModel.CONTENT_URI, null, selection, selectionArgs, "LOWER(groupName) Asc");

            if (cursor == null) {
                return groups;
            }

            if (cursor.moveToFirst()) {
                do {
                    Group group = Group.getGroup(cursor);
                    if (group != null) {
                        UserInfo userInfo = new UserInfo();
                        userInfo.userId = group.groupId;
                        userInfo.isGroup = true;
                        userInfo.groupId = group.groupId;
                        userInfo.isFavorite = group.isFavorite;
                        userInfo.name = group.name;
                        userInfo.status = group.getGroupMemberNameList();
                        userInfo.profileThumbURL = group.groupProfileThumbURL;
                        groups.add(userInfo);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return groups;

    }


    /**
     * Method is to get all group details
     *
     * @param context for performing query
     * @return list of group
     */
    public static ArrayList<UserInfo> getAllGroupsDetailsV2(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Invalid context");
        }
        Cursor cursor = null;
        ArrayList<UserInfo> groups = new ArrayList<>();
        try {
            if (AuthenticatedUser.currentUser().getOrgID() == null || AuthenticatedUser.currentUser().getUserId() == null) {
                return groups;
            }
            String selection = "orgID =? AND groupId IN (SELECT GroupMember.groupRefId FROM GroupMember WHERE GroupMember.memberId =?)";
            String[] selectionArgs = {AuthenticatedUser.currentUser().getOrgID(), AuthenticatedUser.currentUser().getUserId()};

            // Guests are limited to private groups.
            if (AuthenticatedUser.currentUser().isGuestUser()){
                selection+=" AND isPublic =?";
                selectionArgs = new String[]{AuthenticatedUser.currentUser().getOrgID(), AuthenticatedUser.currentUser().getUserId(),Boolean.toString(false)};
            }
            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(GroupTableModel.CONTENT_URI, null, selection, selectionArgs, "LOWER(groupName) Asc");

            if (cursor == null) {
                return groups;
            }

            if (cursor.moveToFirst()) {
                do {
                    Group group = Group.getGroup(cursor);
                    if (group != null) {
                        UserInfo userInfo = new UserInfo();
                        userInfo.userId = group.groupId;
                        userInfo.isGroup = true;
                        userInfo.groupId = group.groupId;
                        userInfo.isFavorite = group.isFavorite;
                        userInfo.name = group.name;
                        userInfo.status = group.getGroupMemberNameList();
                        userInfo.profileThumbURL = group.groupProfileThumbURL;
                        groups.add(userInfo);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return groups;
    }
    /**
     * getAllGroupsIndexedMapList method is to to get all the groups indexed mapped list from Cursor.
     *
     * @param cursor Cursor
     * @return TreeMap of list of indexed Group
     */
    public static TreeMap<String, ArrayList<Group>> getAllGroupsIndexedMapListFromCursor(Cursor cursor) {
        // The LinkedHashMap keeps cursor order inside each bucket. The TreeMap below only reorders
        // the keys, using SelectPeopleFragment.SORT_BY_NAME_FIELD.
        Map<String, ArrayList<Group>> indexedMap = new LinkedHashMap<>();
        Group group;
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Each group loads at most 10 members, which is enough for the name summary.
                group = Group.getGroup(cursor, 10);
                if (group != null) {
                    // The key is the lowercased first character. Empty names and non-letters share
                    // the "#" bucket.
                    String initial = Utility.isEmpty(group.name) ? "" : String.valueOf(group.name.charAt(0)).toLowerCase();
                    if (TextUtils.isEmpty(initial) || !Character.isLetter(initial.charAt(0))) {
                        initial = "#";
                    }
                    if (indexedMap.containsKey(initial)) {
                        indexedMap.get(initial).add(group);
                    } else {
                        ArrayList<Group> indexedArrayList = new ArrayList<>();
                        indexedArrayList.add(group);
                        indexedMap.put(initial, indexedArrayList);
                    }
                }
            } while (cursor.moveToNext());
        }
        TreeMap<String, ArrayList<Group>> sortedMap = new TreeMap<>(SelectPeopleFragment.SORT_BY_NAME_FIELD);
        sortedMap.putAll(indexedMap);
        return sortedMap;
    }
    /**
     * getGroupCursor method is to get the Cursor of Group informations.
     *
     * @param context {@link Context} to perform query
     * @return {@link Cursor} of the groups of the passed user
     */
    public static Cursor getGroupCursor(Context context, String userId) {
        // The caller owns the returned cursor and must close it. It may be null.
        String selection;
        String[] selectionArgs;

        // Only groups of the current organization in which userId is a member are selected.
        selection = "orgID =? AND groupId IN (SELECT GroupMember.groupRefId FROM GroupMember WHERE GroupMember.memberId =?)";
        selectionArgs = new String[]{AuthenticatedUser.currentUser().getOrgID(), userId};

        return context.getContentResolver().query(GroupTableModel.CONTENT_URI, null, selection, selectionArgs, null);
    }

    /**
     * getGroupMemberDetails method is to get group memeber details.
     *
     * @return {@link ArrayList} list of uSer
     */
    public ArrayList<UserInfo> getGroupMemberDatails() {
        ArrayList<UserInfo> uInfo = new ArrayList<>();
        // Excludes the current user. Members with no stored UserInfo are dropped from the result.
        ArrayList<String> groupMemberIdList = (ArrayList<String>) getGroupMemberIdList();
        UserInfo userInfo;
        if (groupMemberIdList != null) {
            for (String memberId : groupMemberIdList) {
                userInfo = UserInfo.getUserInfoByTarget(memberId);
                if (userInfo != null) {
                    uInfo.add(userInfo);
                }
            }
        }
        return uInfo;
    }

}
