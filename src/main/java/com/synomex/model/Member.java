/*
 * Represents one row of the group member table, keyed by group id plus member id, and moves it
 * between memory, Android parcels and the content provider. Instance methods build a ContentValues
 * map with buildContentValues and either apply it at once through the ContentResolver or wrap it
 * in a ContentProviderOperation for a batch. The update, delete, existence and deleted-flag calls
 * all select on the same groupRefId and memberId pair. Static helpers query the member,
 * member-details and group tables for name lookups, membership checks and list filtering. Most
 * database calls catch and log exceptions and return a default such as -1, false, an empty list or
 * a blank Member; delete and isGroupMember let exceptions reach the caller.
 */
package com.synomex.model;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.synomex.App;
import com.synomex.database.Tables;
import com.synomex.delegate.ICacheable;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Parcelable lets members travel in intents and bundles, and ICacheable supplies the save entry
 * point used to store them.
 */
public class Member implements Parcelable,ICacheable {
    private static final String TAG = Member.class.getSimpleName();
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes five strings in a fixed order; createFromParcel reads them back in exactly that
     * order, so adding or reordering a field here must be mirrored there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.phoneNumber);
        dest.writeString(this.name);
        dest.writeString(this.userId);
        dest.writeString(this.groupId);
        dest.writeString(this.dateJoined);
    }

    public static final Parcelable.Creator<Member> CREATOR = new Parcelable.Creator<Member>() {
        public Member createFromParcel(Parcel source) {
            Member member = new Member();
            member.phoneNumber = source.readString();
            member.name = source.readString();
            member.userId = source.readString();
            member.groupId = source.readString();
            member.dateJoined = source.readString();
            return member;
        }

        public Member[] newArray(int size) {
            return new Member[size];
        }
    };

    public String phoneNumber;
    public String name;
    public String userId;
    public String groupId;
    public String dateJoined;
    /**
     * Stored in the isDelete column as the text "true" or "false" produced by Boolean.toString, so
     * queries on it compare against those strings.
     */
    public boolean isDeleted;


    /**
     * Sets only the key pair, which is enough for the key-based calls such as delete,
     * isMemberExist or updateMemberDeletedStatusInLocalDB; every other field stays null.
     */
    public static Member createMemberObject(String userId, String groupId) {
        Member member= new Member();
        member.userId = userId;
        member.groupId = groupId;

        return member;

    }
    /**
     * Orders case-insensitively by name and requires both names to be non-null, since
     * compareToIgnoreCase is called on one and given the other.
     */
    public static Comparator<Member> SORT_BY_NAME = new Comparator<Member>() {
        public int compare(Member item1, Member item2) {
            return item1.name.compareToIgnoreCase(item2.name);
        }
    };

    /**
     * Returns the new row id parsed from the last path segment of the inserted URI, so a URI
     * ending in /42 gives 42; a null URI, a non-numeric segment or any provider error gives -1.
     */
    @Override
    public int save(Context context) {
        try {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = buildContentValues();
            Uri uri = resolver.insert(Tables.GroupMemberTableModel.CONTENT_URI, values);
            if (uri != null) {
                return Integer.valueOf(uri.getLastPathSegment());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            LogUtility.printErrorMessage(TAG, e);
        }
        return -1;
    }

    /**
     * Batch form of save: nothing is written until the returned operation is applied, for example
     * through ContentResolver.applyBatch.
     */
    public ContentProviderOperation newInsert() {
        return ContentProviderOperation.newInsert(
                Tables.GroupMemberTableModel.CONTENT_URI).withValues(buildContentValues()).build();
    }

    /**
     * Batch form of update: matches every row with this group and member id and overwrites all
     * columns, writing null for any field left unset.
     */
    public ContentProviderOperation newUpdate() {
        ContentValues values = buildContentValues();
        String where = "groupRefId =? AND memberId =?";
        String[] selectionArgs = new String[] { groupId, userId };
        return ContentProviderOperation.newUpdate(
                Tables.GroupMemberTableModel.CONTENT_URI)
                .withSelection(where, selectionArgs).withValues(values).build();
    }

    /**
     * Same selection and values as newUpdate but applied immediately; the count of changed rows is
     * discarded and errors are only logged.
     */
    public void update(Context context) {
        try {
            ContentResolver resolver = context.getContentResolver();

            String where = "groupRefId =? AND memberId =?";
            String[] selectionArgp = new String[] { groupId, userId };
            ContentValues values = buildContentValues();
            resolver.update(Tables.GroupMemberTableModel.CONTENT_URI, values, where, selectionArgp);
        }catch (Exception e){
            e.printStackTrace();
            LogUtility.printErrorMessage(TAG, e);
        }
    }

    /**
     * Every insert and update path uses these column names, so renaming a table column means
     * changing this map and the where clauses together.
     */
    public ContentValues buildContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("groupRefId", groupId);
        contentValues.put("memberId", userId);
        contentValues.put("dateJoined", dateJoined);
        contentValues.put("userName", name);
        contentValues.put("userPhone", phoneNumber);
        contentValues.put("isDelete",Boolean.toString(isDeleted));
        return contentValues;
    }

    /**
     * Returns the number of rows removed; provider errors are not caught here and reach the
     * caller.
     */
    public int delete(Context context) {
        String where = "groupRefId =? AND memberId =?";
        String[] selectionArgs = { groupId, userId };
        return context.getContentResolver().delete(
                Tables.GroupMemberTableModel.CONTENT_URI, where,
                selectionArgs);
    }

    /**
     * Writes only the isDelete column, leaving name, phone and join date as stored, and returns
     * the number of rows changed or -1 on error; it uses the application context, so it takes no
     * Context argument.
     */
    public int updateMemberDeletedStatusInLocalDB(){
        try {
            ContentResolver resolver = App.getInstance().getApplicationContext().getContentResolver();

            String where = "groupRefId =? AND memberId =?";
            String[] selectionArgp = new String[] { groupId, userId };
            ContentValues val = new ContentValues();
            val.put("isDelete",Boolean.toString(isDeleted));
            return resolver.update(Tables.GroupMemberTableModel.CONTENT_URI, val, where, selectionArgp);
        }catch (Exception e){
            e.printStackTrace();
            LogUtility.printErrorMessage(TAG, e);
        }
        return -1;
    }


    /**
     * True when at least one row matches the key pair; a failed query is printed and reported as
     * false.
     */
    public boolean isMemberExist(){
        Cursor cursor = null;
        boolean isExist = false;
        try {
            String where = "groupRefId =? AND memberId =?";
            String[] selectionArgs = new String[] { groupId, userId };
            cursor = App.getInstance().getApplicationContext().getContentResolver().query(Tables.GroupMemberTableModel.CONTENT_URI, null, where,
                    selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                isExist = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return isExist;
    }


    /* Description: Fetching Member's display name from user Table; if it is empty, fall back to the
    phone number, and if that is empty too, fetch the member's phone from the group member table. */
    public String getNameOfMemberFromLocalDB() {
        String memberName = User.getDisplayName(App.getInstance().getApplicationContext(), userId);
        if (TextUtils.isEmpty(memberName)) {
            memberName = phoneNumber;
        }
        // The database is consulted only when both the user-table display name and the in-memory
        // phone are empty; the result can still be null or empty if no row matches.
        if (!TextUtils.isEmpty(memberName)) {
            return memberName;
        }
        String where = "groupRefId =? AND memberId =?";
        String[] selectionArgs = new String[] { groupId, userId };
        Cursor cursor = null;
        try {
            cursor = App.getInstance().getApplicationContext().getContentResolver().query(Tables.GroupMemberTableModel.CONTENT_URI_GET_MEMBER_DETAILS, null,
                    where, selectionArgs, null);
            if (cursor != null) {
                if (cursor.moveToFirst()){
                    // Reads the phone column, not a name, from the first matching member-details
                    // row.
                    memberName = cursor.getString(cursor.getColumnIndex("userPhone"));
                }
            }
        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return memberName;

    }


    /**
     * Returns the member name, or the phone number when the name is empty.
     */
    public String getMemberName() {
        // When name and phoneNumber are both empty, the phone value is returned as it is, whether
        // null or empty.
        String displayName = this.phoneNumber;
        if(TextUtils.isEmpty(name)) {
            displayName = this.phoneNumber;
        }
        else {
            displayName = name;
        }
        return displayName;
    }

    /* Description: If My Member ID not found under a non-empty group member list then return true else false.
     * Return Type: boolean */
    public static boolean hasMeRemovedFromGroup(ArrayList<Member> members) {
        // An empty list gives false because the loop never runs; [other, other] gives true;
        // [other, me] gives false as soon as the current user is seen, so the result is true only
        // for a non-empty list with no entry for the current user.
        boolean isRemoved = false;
        for (Member member : members) {
            if (Utility.isCurrentUser(member.userId)) {
                return false;
            }
            isRemoved = true;
        }
        return isRemoved;
    }

    /**
     * Filters on the in-memory isDeleted flag only, returning a new list in input order and
     * leaving the argument unchanged.
     */
    public static ArrayList<Member> getActiveMembers(ArrayList<Member> members) {
        ArrayList<Member> activeMembers = new ArrayList<Member>();
        for (Member member : members) {
            if (!member.isDeleted) {
                activeMembers.add(member);
            }
        }
        return activeMembers;
    }

    /**
     * Rebuilds members from rows already read into ContentValues; isDeleted is not read, so it
     * keeps its default of false.
     */
    public static ArrayList<Member> getGroupMemberList(ArrayList<ContentValues> arrayListContentValues){
        ArrayList<Member> arrayListMember = new ArrayList<>();
        for (ContentValues contentValues : arrayListContentValues) {
            Member member = new Member();
            member.userId = contentValues.getAsString("memberId");
            member.groupId = contentValues.getAsString("groupRefId");
            member.phoneNumber = contentValues.getAsString("userPhone");
            member.name = contentValues.getAsString("userName");
            member.dateJoined = contentValues.getAsString("dateJoined");
            // Falls back to the column called name when userName is empty or absent.
            if (TextUtils.isEmpty(member.name))
                member.name = contentValues.getAsString("name");
            arrayListMember.add(member);
        }
        return arrayListMember;
    }

    /**
     * Collects the memberId of every member-details row for the group; a query error yields an
     * empty list and the cursor is always closed.
     */
    public static ArrayList<String> getGroupMemberIDList(Context context,String groupId){
        ArrayList<String> userIds = new ArrayList<String>();
        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[]{String.valueOf(groupId)};
            cursor = context.getContentResolver().query(Tables.GroupMemberTableModel.CONTENT_URI_GET_MEMBER_DETAILS,
                    null, "groupRefId =?", selectionArgs, null);

            ArrayList<ContentValues> result = SynomexHelper.getContentValueFromCursor(cursor, false);
            for (ContentValues contentValue : result) {
                String userId = contentValue.getAsString("adminUserId");
                String memberId = contentValue.getAsString("memberId");
                userIds.add(memberId);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return userIds;
    }


    /* Description: Matching message sender id from group member list and fetching member phone number
    * and member name. */
    public static void getMemberNameIfNotInContactList(Message message){
        // Runs only when the message has neither a display name nor a sender username, then looks
        // up the row whose group is the message target and whose member is the sender.
        if (TextUtils.isEmpty(message.displayName) && TextUtils.isEmpty(message.getSenderUsername())) {
            String where = "groupRefId =? AND memberId =?";
            String[] selectionArgs = new String[]{message.target, message.sender};
            Cursor cursor = null;
            try {
                cursor = App.getInstance().getApplicationContext().getContentResolver().query(Tables.GroupMemberTableModel.CONTENT_URI_GET_MEMBER_DETAILS, null,
                        where, selectionArgs, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // The phone column goes into the display name and userName into the sender
                        // username; if no row matches, the message is left unchanged.
                        message.setDisplayName(cursor.getString(cursor.getColumnIndex("userPhone")));
                        String userName = cursor.getString(cursor.getColumnIndex("userName"));
                        message.setSenderUsername(userName);
                    }
                }
            } catch (Exception e) {
                LogUtility.printErrorMessage(TAG, e);
            } finally {
                if(cursor != null){
                    cursor.close();
                }
            }
        }
    }

    /* Description: Check userId is group member or not. Return it's true else false. */
    public static boolean isGroupMember(String groupId, String userId){
        Cursor cursor = null;
        try {
            String where = "groupRefId =? AND memberId =?";
            String[] selectionArgs = new String[] { groupId, userId };
            cursor = App.getInstance().getApplicationContext().getContentResolver().query(Tables.GroupMemberTableModel.CONTENT_URI, null,
                    where, selectionArgs, null);
            // There is no catch here, so query failures reach the caller, while finally still
            // closes the cursor after either return.
            if(Utility.isCursorEmpty(cursor)) {
                return false;
            }
            return true;
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * Always returns a Member object; when no row matches or the query fails every field is null,
     * so callers check a field such as userId rather than the reference.
     */
    public static Member getGroupMember(Context context,String groupId, String userId){
        Member member = new Member();
        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[]{groupId, userId};
            cursor = context.getContentResolver().query(Tables.GroupMemberTableModel.CONTENT_URI, null,
                    "groupRefId =? AND memberId =?",
                    selectionArgs, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {

                    member.userId = cursor.getString(cursor.getColumnIndex("memberId"));
                    member.groupId = cursor.getString(cursor.getColumnIndex("groupRefId"));
                    member.phoneNumber = cursor.getString(cursor.getColumnIndex("userPhone"));
                    member.name = cursor.getString(cursor.getColumnIndex("userName"));
                    member.dateJoined = cursor.getString(cursor.getColumnIndex("dateJoined"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return member;
    }

    /* Description: Group where isPublic is false and orgID = current user's organization id and group member
    * contains userId.
    * Return: true if such a group exists else false. */
    public static boolean isOrgAdminMemberOfGroup(Context context,String userId){
        boolean isOrgAdmin = false;
        Cursor cursor = null;
        try {
            // Matches a group that is not public (isPublic stored as "false"), belongs to the
            // signed-in user's organization, and whose groupId is among the groupRefId values of
            // GroupMember rows for userId; the first such row is enough for true.
            String whereclause = "isPublic =? AND orgID =? AND groupId IN (SELECT GroupMember.groupRefId FROM GroupMember WHERE GroupMember.memberId =?)";
            String org_id = AuthenticatedUser.currentUser().getOrgID();
            String[] selectionArgs = new String[] { Boolean.toString(false), org_id, userId };
            cursor = context.getContentResolver().query(Tables.GroupTableModel.CONTENT_URI, null,
                    whereclause, selectionArgs, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    isOrgAdmin = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return isOrgAdmin;
    }

    /* Description: Get Group member list which is not deleted, optionally excluding the current user.
     * Return Type: ArrayList<UserInfo> */
    public static ArrayList<UserInfo> getGroupMemberUserInfoFromGroupId(String groupId,boolean isExcludeCurrentUser){
        ArrayList<UserInfo> arrayListUserInfo = new ArrayList<>();
        // Keeps rows of the group whose isDelete text is "false" and whose deletedDate is 0; both
        // conditions must hold.
        String whereClause = "groupRefId =? AND isDelete =? AND deletedDate = 0";
        String[] selectionArgs = new String[] { String.valueOf(groupId), Boolean.toString(false)};
        Cursor cursor = null;
        try {
            cursor = App.getInstance().getApplicationContext().getContentResolver().query(Tables.GroupMemberTableModel.CONTENT_URI_GET_MEMBER_DETAILS, null,
                    whereClause, selectionArgs, null);
            if (cursor.moveToFirst()) {
                do {
                    UserInfo userInfo = UserInfo.getUserInfoFromCursor(cursor);
                    if (userInfo != null) {
                        // The current user is left out only when isExcludeCurrentUser is true, and
                        // rows that give no UserInfo are skipped.
                        if (!(isExcludeCurrentUser && Utility.isCurrentUser(userInfo.getUserId()))) {
                            arrayListUserInfo.add(userInfo);
                        }
                    }
                } while (cursor.moveToNext());
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null) {
                cursor.close();
            }
        }
        return  arrayListUserInfo;
    }

    /**
     * Removes every GroupMember row for this user across all groups, not just one group; errors
     * are printed and ignored.
     */
    public static void removeDeleteUserFromGroupMember(String userId){
        try{
            String whereClause = "memberId =?";
            String[] selectionArgs = new String[] { userId };
            App.getInstance().getApplicationContext().getContentResolver().delete(Tables.GroupMemberTableModel.CONTENT_URI,
                    whereClause, selectionArgs);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
