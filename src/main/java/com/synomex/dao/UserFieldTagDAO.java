/*
 * Stores and reads per-user field tag values through the Android ContentResolver, using the table
 * at Tables.UserFieldTagTable.CONTENT_URI and, for lookups by tag name,
 * Tables.UserFieldTagJoinTable. The held UserFieldTag is written by save and update with the
 * columns from getContentValues, and update and remove match it by its row id. Query methods hand
 * their cursors to buildUserFieldTagFromCursor or buildUserFieldTagList, which close the cursor
 * and turn each row into a UserFieldTag through getUserFieldTagFromCursor; some results are then
 * linked to OrgFieldTag objects. The JSON methods read server responses and write records through
 * UserFieldTag's own save and updateOrAddUserFieldTagValues.
 */
package com.synomex.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.synomex.database.Tables;
import com.synomex.model.OrgFieldTag;
import com.synomex.model.UserFieldTag;
import com.synomex.utils.Utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFieldTagDAO extends BaseDAO {
    /**
     * Record that save, update, remove and getContentValues act on; the one-argument constructor
     * starts it as an empty UserFieldTag, while the two-argument one takes the caller's instance,
     * which may be null and then makes those write methods return early.
     */
    UserFieldTag userFieldTag;

    public UserFieldTagDAO(Context context) {
        super(context);
        userFieldTag = new UserFieldTag();
    }

    public UserFieldTagDAO(Context context, UserFieldTag userFieldTag) {
        super(context);
        this.userFieldTag = userFieldTag;
    }

    public UserFieldTag getUserFieldTag() {
        return userFieldTag;
    }
/////////////// implements methods of BaseDAO

    @Override
    public int  save() throws Exception {
        // -1 is returned when there is no record or the insert gives back no URI; otherwise the id
        // comes from the last path segment of the returned URI, and it is not written back into
        // the record.
        int rowId = -1;
        if(userFieldTag == null){
           return rowId;
        }
        Uri uri = this.getContext().getContentResolver().insert(Tables.UserFieldTagTable.CONTENT_URI,getContentValues());

        if(uri != null)
        {
            rowId = (int) ContentUris.parseId(uri);
        }

        return rowId;
    }

    @Override
    public void  update() throws Exception
    {
        if(userFieldTag == null) { return ;}

        // The row is matched by the record's row id, so the record must carry an id read from a
        // cursor or set by the caller, since save does not store the new id into it.
        this.getContext().getContentResolver().update(Tables.UserFieldTagTable.CONTENT_URI,getContentValues(), "_id =?",new String[]{String.valueOf(userFieldTag.getRowId())});
    }

    @Override
    public boolean remove() throws Exception
    {
        boolean isRemoved = false;
        if(userFieldTag == null) { return false;}

        // True only if at least one row with that _id was deleted.
        isRemoved = this.getContext().getContentResolver().delete(Tables.UserFieldTagTable.CONTENT_URI,"_id =?",new String[]{String.valueOf(userFieldTag.getRowId())})>0;

        return isRemoved;
    }

    public void updateItem() {

    }

    /**
     * Column names must match those read back in getUserFieldTagFromCursor; _id is not put, so
     * update never changes a row's id.
     */
    public ContentValues getContentValues(){
        ContentValues cv = new ContentValues();
        cv.put("tagId",userFieldTag.getTagId());
        cv.put("userID",userFieldTag.getUserId());
        cv.put("value",userFieldTag.getValue());
        cv.put("isAdded",userFieldTag.getIsAdded());
        return cv;
    }

    /**
     * Reads the row at the cursor's current position, which the caller must already have moved to
     * a valid row; every named column must be in the result, which the queries here get by passing
     * a null projection (all columns).
     */
    public static UserFieldTag getUserFieldTagFromCursor(Cursor cursor) {
        UserFieldTag orgFieldTag = new UserFieldTag();
        orgFieldTag.setRowId(cursor.getLong(cursor.getColumnIndex("_id")));
        orgFieldTag.setTagId(cursor.getString(cursor.getColumnIndex("tagId")));
        orgFieldTag.setUserId(cursor.getString(cursor.getColumnIndex("userID")));
        orgFieldTag.setValue(cursor.getString(cursor.getColumnIndex("value")));
        orgFieldTag.setIsAdded(cursor.getInt(cursor.getColumnIndex("isAdded")));
        return orgFieldTag;
    }

//////////////////////////select//////////
    // For selection
    // stored user field value with corresponding tagId
    public UserFieldTag getStoredUserFieldTag(Context context, String userId, String tagId) {
        // A null or empty user id is rejected with a NullPointerException; tagId is not checked.
        // Only the first matching row is returned, or null when none matches or reading fails.
        if (TextUtils.isEmpty(userId)) throw new NullPointerException("user id is null or empty");
        Cursor cursor = context.getContentResolver().query(Tables.UserFieldTagTable.CONTENT_URI,null,"userID =? AND tagId =? ",
                new String[]{userId, tagId},null);
        return buildUserFieldTagFromCursor(cursor);
    }

    // All stored user field values for a tag, keyed by user id
    public Map<String, UserFieldTag> getAllUserFieldTagByTagIdMap(Context context, OrgFieldTag orgFieldTag) {
        Map<String, UserFieldTag> storedUserFieldTagMap = new LinkedHashMap<>();
        // Rows arrive ordered by value ascending and the LinkedHashMap keeps that order; a
        // repeated user id replaces the earlier entry but keeps its first position, so rows
        // A('a'), B('b'), A('c') give A→'c', B→'b' in that order.
        Cursor cursor = context.getContentResolver().query(Tables.UserFieldTagTable.CONTENT_URI, null,
                "tagId =? ",
                new String[]{orgFieldTag.getTagId()}, "value ASC");
        for (UserFieldTag userFieldTag : buildUserFieldTagList(cursor)) {
            // Every row gets the same OrgFieldTag instance that was passed in.
            userFieldTag.setOrgFieldTag(orgFieldTag);
            storedUserFieldTagMap.put(userFieldTag.getUserId(), userFieldTag);
        }

        return storedUserFieldTagMap;
    }

    /**
     * Closes the cursor in every case; an exception while reading is printed and null is returned,
     * as for a null or empty cursor.
     */
    private UserFieldTag buildUserFieldTagFromCursor(Cursor cursor) {
        UserFieldTag userFieldTag = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                userFieldTag = getUserFieldTagFromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return userFieldTag;
    }
//////////// select all value//////////////////
    // stored all user field value with corresponding by userId

    public static ArrayList<UserFieldTag> getAllUserFieldTagForUser(Context context, String userId,int isAdded) {
        if (TextUtils.isEmpty(userId)) throw new NullPointerException("user id is null or empty ");
        // Only rows with the given isAdded flag are returned.
        Cursor cursor = context.getContentResolver().query(Tables.UserFieldTagTable.CONTENT_URI, null,
                "userID =? AND isAdded =? ",
                new String[]{userId, String.valueOf(isAdded)}, null);
        ArrayList<UserFieldTag> userFieldTagArrayList = buildUserFieldTagList(cursor);
        for(int i=0; i < userFieldTagArrayList.size() ; i++){
            UserFieldTag userFieldTag = userFieldTagArrayList.get(i);
            OrgFieldTagDAO fieldTagDAO = new OrgFieldTagDAO(context);
            // getStoredOrgFieldTag is called once per row that has a tag id; rows without one get
            // no OrgFieldTag set here.
            if(userFieldTag.getTagId() != null) {
                OrgFieldTag orgFieldTag = fieldTagDAO.getStoredOrgFieldTag(context, userFieldTag.getTagId());
                userFieldTag.setOrgFieldTag(orgFieldTag);
            }
        }

        return userFieldTagArrayList;
    }

  // stored field tag of a user, looked up by the tag name

    public static UserFieldTag getUserFieldTagForUserByTagName(Context context, String userId, int isAdded,String name){
        // Never returns null: when nothing matches, the caller gets this empty record with no
        // fields set.
        UserFieldTag userFieldTag = new UserFieldTag();
        if (TextUtils.isEmpty(userId)) throw new NullPointerException("user id is null or empty ");
        // The join table is queried so the tag's name column is available in the same row as the
        // user values.
        Cursor cursor = context.getContentResolver().query(Tables.UserFieldTagJoinTable.CONTENT_URI, null,
                "userID =? AND isAdded =? AND name =?",
                new String[]{userId, String.valueOf(isAdded),name}, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                OrgFieldTag orgFieldTag = new OrgFieldTag();
                userFieldTag.setRowId(cursor.getLong(cursor.getColumnIndex("_id")));
                userFieldTag.setTagId(cursor.getString(cursor.getColumnIndex("tagId")));
                userFieldTag.setUserId(cursor.getString(cursor.getColumnIndex("userID")));
                userFieldTag.setValue(cursor.getString(cursor.getColumnIndex("value")));
                userFieldTag.setIsAdded(cursor.getInt(cursor.getColumnIndex("isAdded")));
                // Only name and tagId are filled on the attached OrgFieldTag; its other fields
                // stay unset.
                orgFieldTag.setName(cursor.getString(cursor.getColumnIndex("name")));
                orgFieldTag.setTagId(cursor.getString(cursor.getColumnIndex("tagId")));
                userFieldTag.setOrgFieldTag(orgFieldTag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return userFieldTag;

    }

    /**
     * Reads every row from the first and closes the cursor in finally; if a row throws, the rows
     * read before it are still returned.
     */
    private static ArrayList<UserFieldTag> buildUserFieldTagList(Cursor cursor) {
        ArrayList<UserFieldTag> orgFieldTagArrayList = new ArrayList<>();
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    orgFieldTagArrayList.add(getUserFieldTagFromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return orgFieldTagArrayList;
    }

    public void updateUserFieldTagItem(JSONObject aResponse) throws JSONException {

        String userId = (String) Utility.getJsonObjectValue(aResponse, "addedUserID");
        String tag = (String) Utility.getJsonObjectValue(aResponse, "tagID");
        int isAdded = Utility.getJsonObjectIntValue(aResponse,"isAdded");

        // A missing tagID ends the call with nothing saved.
        if(tag == null){
            return ;
        }
        // A null or empty addedUserID makes this lookup throw NullPointerException. An existing
        // row for the same user and tag is reused so its row id and value carry into the save;
        // otherwise a new record is made.
        UserFieldTag userFieldTag1 = getStoredUserFieldTag(getContext(),userId,tag);
        if(userFieldTag1 == null){
            userFieldTag1 = new UserFieldTag();
        }
        // The stored value is left as it was; only user, tag and isAdded are set.
        userFieldTag1.setUserId(userId);
        userFieldTag1.setTagId(tag);
        userFieldTag1.setIsAdded(isAdded);
        userFieldTag1.save(getContext());
    }

    public void updateUserFieldTagItemInBulk(JSONArray aArrayJson) throws JSONException {
        // Each element is passed whole with its userId to updateOrAddUserFieldTagValues;
        // getJSONObject throws JSONException for an element that is not an object, which stops the
        // loop and reaches the caller.
        for (int i = 0; i < aArrayJson.length(); i++) {
            JSONObject jsonObject = aArrayJson.getJSONObject(i);
            if (jsonObject == null) { continue; }
            String userId = (String) Utility.getJsonObjectValue(jsonObject, "userId");
            UserFieldTag.updateOrAddUserFieldTagValues(getContext(), userId, jsonObject);
        }
    }
}
