/*
 * Stores and reads organization field tags through the app's content provider. An instance wraps
 * one OrgFieldTag: save, update and remove write that tag, and getContentValues supplies the
 * column mapping they share with the batch sync. Static queries turn cursors into lists through
 * the two cursor readers. The JSON methods first merge server data into any stored row with the
 * same tag id, then write it. updateItem also links the tag to a user record, and
 * updateItemAllFieldTag replaces the whole table through one operation list.
 */
package com.synomex.dao;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrgFieldTagDAO extends BaseDAO {

	/**
	 * The tag every instance method reads and writes; the one-argument constructor starts it as an
	 * empty OrgFieldTag, while the two-argument one keeps whatever it is given, and a null tag
	 * makes save return -1, update do nothing and remove return false.
	 */
	OrgFieldTag orgFieldTag;

	public OrgFieldTagDAO(Context context) {
		super(context);
		orgFieldTag = new OrgFieldTag();
	}

	public OrgFieldTagDAO(Context context, OrgFieldTag orgFieldTag) {
		super(context);
		this.orgFieldTag = orgFieldTag;
	}

	public OrgFieldTag getOrgFieldTag() {
		return orgFieldTag;
	}

	/**
	 * Inserts the wrapped tag as a new row and returns the id parsed from the Uri the resolver
	 * returns, or -1 when there is no Uri; the row id is not among the values, so the provider
	 * assigns it.
	 */
	public int save() throws Exception {
		if (this.orgFieldTag == null)
			return -1;
		Uri uri = getContext().getContentResolver().insert(
				Tables.OrgFieldTagTable.CONTENT_URI,
				getContentValues());
		return uri != null ? (int) ContentUris.parseId(uri) : -1;
	}

	/**
	 * Rewrites the row whose _id equals the tag's row id, so only a tag read back by a cursor
	 * reader, with its row id set, matches a row.
	 */
	public void update() throws Exception {
		if (this.orgFieldTag == null)
			return;
		getContext().getContentResolver().update(Tables.OrgFieldTagTable.CONTENT_URI, getContentValues(),
				"_id =?", new String[]{String.valueOf(this.orgFieldTag.getRowId())});
	}

	/**
	 * Reports whether at least one row with that row id was deleted.
	 */
	public boolean remove() throws Exception {
		if (this.orgFieldTag == null)
			return false;
		return getContext().getContentResolver().delete(Tables.OrgFieldTagTable.CONTENT_URI,
				   "_id =?",
				   new String[] { String.valueOf(this.orgFieldTag.getRowId()) }) > 0 ? true
				: false;
	}

	/**
	 * The model's createdOn goes into the createdAt column, and neither the row id nor the value
	 * field is written.
	 */
	public ContentValues getContentValues() {

		ContentValues values = new ContentValues();
		values.put("tagId", orgFieldTag.getTagId());
		values.put("name", orgFieldTag.getName());
		values.put("organizationId", orgFieldTag.getOrganizationId());
		values.put("isPublic", orgFieldTag.getIsPublic());
		values.put("fieldType", orgFieldTag.getFieldType());
		values.put("type", orgFieldTag.getType());
		values.put("createdBy", orgFieldTag.getCreatedBy());
		values.put("createdAt", orgFieldTag.getCreatedOn());
		values.put("isAppliedToAll", orgFieldTag.getIsAppliedToAll());
		return values;
	}

	/**
	 * The flag is passed as the string "1" because selection arguments are strings; an empty or
	 * null orgId throws before any query.
	 */
	public static ArrayList<OrgFieldTag> getAllOrgFieldTagList(final Context context, final String orgId) {
        if (TextUtils.isEmpty(orgId))
            throw new NullPointerException("org id is null or empty ");
        final ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(Tables.OrgFieldTagTable.CONTENT_URI, null, "organizationId =? AND isAppliedToAll =?", new String[]{orgId,String.valueOf(1)}, null);
        return buildOrgFieldTagList(cursor);
    }

    /**
     * Every tag of the organization, whatever its isAppliedToAll flag.
     */
    public static ArrayList<OrgFieldTag> getAllOrgFieldTagsOld(final Context context, final String orgId) {
        if (TextUtils.isEmpty(orgId))
            throw new NullPointerException("org id is null or empty ");
        final ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(Tables.OrgFieldTagTable.CONTENT_URI, null, "organizationId =? ", new String[]{orgId}, null);
        return buildOrgFieldTagList(cursor);
    }

    /**
     * Queries the joined org/user field Uri with tagId qualified by the OrgFieldTag table name;
     * the V2 builder drops rows with an empty value, so a tag that has no value yields an empty
     * list.
     */
    public static ArrayList<OrgFieldTag> getAllOrgFieldTags(final Context context, final String orgId, final String tagId) {
        if (TextUtils.isEmpty(orgId))
            throw new NullPointerException("org id is null or empty ");
        final ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(Tables.OrgFieldTagTable.CONTENT_URI_ORG_USER_FIELD, null, "organizationId =? AND OrgFieldTag.tagId =? ", new String[]{orgId,tagId}, null);
        return buildOrgFieldTagListV2(cursor);
    }

	private static ArrayList<OrgFieldTag> buildOrgFieldTagList(Cursor cursor) {
		ArrayList<OrgFieldTag> orgFieldTags = new ArrayList<OrgFieldTag>();
		// An exception part way through is printed and the rows read so far are returned, so
		// callers get a partial list instead of an error; the cursor is closed in every case.
		try {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					orgFieldTags.add(getOrgFieldTagFromCursor(cursor));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return orgFieldTags;
	}

    /**
     * Builds the tags from a joined cursor, keeping only tags that have a value.
     */
    private static ArrayList<OrgFieldTag> buildOrgFieldTagListV2(Cursor cursor) {
        ArrayList<OrgFieldTag> orgFieldTags = new ArrayList<OrgFieldTag>();
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    OrgFieldTag fieldTag = getOrgFieldTagFromCursorV2(cursor);
                    // The reader always returns a new object, so the filter that matters is the
                    // value: both null and "" are skipped.
                    if(fieldTag != null && !TextUtils.isEmpty(fieldTag.getValue())) {
                        orgFieldTags.add(fieldTag);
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
        return orgFieldTags;
    }

	/**
	 * Maps one row by column name; a column missing from the cursor gives index -1 and the read
	 * fails, which the list and single-row builders catch.
	 */
	public static OrgFieldTag getOrgFieldTagFromCursor(Cursor cursor) {
		OrgFieldTag fieldTag = new OrgFieldTag();
		fieldTag.setRowId(cursor.getLong(cursor.getColumnIndex("_id")));
		fieldTag.setTagId(cursor.getString(cursor.getColumnIndex("tagId")));
		fieldTag.setName(cursor.getString(cursor.getColumnIndex("name")));
		fieldTag.setOrganizationId(cursor.getString(cursor.getColumnIndex("organizationId")));
		fieldTag.setIsPublic(cursor.getInt(cursor.getColumnIndex("isPublic")));
		fieldTag.setFieldType(cursor.getInt(cursor.getColumnIndex("fieldType")));
		fieldTag.setType(cursor.getInt(cursor.getColumnIndex("type")));
		fieldTag.setCreatedBy(cursor.getString(cursor.getColumnIndex("createdBy")));
		fieldTag.setCreatedOn(cursor.getString(cursor.getColumnIndex("createdAt")));
		fieldTag.setIsAppliedToAll(cursor.getInt(cursor.getColumnIndex("isAppliedToAll")));
		return fieldTag;
	}

    /**
     * Same mapping as getOrgFieldTagFromCursor plus the value column, so the cursor must carry a
     * value column.
     */
    public static OrgFieldTag getOrgFieldTagFromCursorV2(Cursor cursor) {
        OrgFieldTag fieldTag = new OrgFieldTag();
        fieldTag.setRowId(cursor.getLong(cursor.getColumnIndex("_id")));
        fieldTag.setTagId(cursor.getString(cursor.getColumnIndex("tagId")));
        fieldTag.setName(cursor.getString(cursor.getColumnIndex("name")));
        fieldTag.setOrganizationId(cursor.getString(cursor.getColumnIndex("organizationId")));
        fieldTag.setIsPublic(cursor.getInt(cursor.getColumnIndex("isPublic")));
        fieldTag.setFieldType(cursor.getInt(cursor.getColumnIndex("fieldType")));
        fieldTag.setType(cursor.getInt(cursor.getColumnIndex("type")));
        fieldTag.setCreatedBy(cursor.getString(cursor.getColumnIndex("createdBy")));
        fieldTag.setCreatedOn(cursor.getString(cursor.getColumnIndex("createdAt")));
        fieldTag.setIsAppliedToAll(cursor.getInt(cursor.getColumnIndex("isAppliedToAll")));
        fieldTag.setValue(cursor.getString(cursor.getColumnIndex("value")));
        return fieldTag;
    }

	/**
	 * Upserts one tag from JSON, then reuses the stored user tag for the JSON's userId and this
	 * tag id, or creates one, and saves it so the user is linked to the tag.
	 */
	public void updateItem(JSONObject jsonObject) throws JSONException {
        String userId = (String) Utility.getJsonObjectValue(jsonObject, "userId");
		OrgFieldTag orgFieldTag = getOrgFieldTagFromJson(jsonObject);
		orgFieldTag.save(getContext());
        UserFieldTagDAO userFieldTagDAO = new UserFieldTagDAO(getContext());
        UserFieldTag userFieldTag = userFieldTagDAO.getStoredUserFieldTag(getContext(), userId, orgFieldTag.getTagId());
        if(userFieldTag == null) userFieldTag = new UserFieldTag();
        userFieldTag.setTagId(orgFieldTag.getTagId());
        userFieldTag.setUserId(userId);
        userFieldTag.save(getContext());
	}

    /**
     * Builds on the stored row with the same "_id" tag id, so fields this method does not set,
     * such as the row id and isAppliedToAll, keep their stored values; an unknown tag starts from
     * a new OrgFieldTag. An empty "_id" makes getStoredOrgFieldTag throw NullPointerException.
     */
    public OrgFieldTag getOrgFieldTagFromJson(JSONObject jsonObject) throws JSONException {
        String tagId = (String) Utility.getJsonObjectValue(jsonObject, "_id");
        String userId = (String) Utility.getJsonObjectValue(jsonObject, "userId");
        String orgId = (String) Utility.getJsonObjectValue(jsonObject, "organizationID");
        String name = (String) Utility.getJsonObjectValue(jsonObject, "name");
        String createdOn = (String) Utility.getJsonObjectValue(jsonObject, "createdOn");
        String createdBy = (String) Utility.getJsonObjectValue(jsonObject, "createdBy");
        int isPublic = Utility.getJsonObjectIntValue(jsonObject, "isPublic");
        int type = Utility.getJsonObjectIntValue(jsonObject, "type");
        int fieldType = Utility.getJsonObjectIntValue(jsonObject, "fieldType");
        OrgFieldTag orgFieldTag = getStoredOrgFieldTag(getContext(), tagId);
        if(orgFieldTag == null) orgFieldTag = new OrgFieldTag();
        orgFieldTag.setTagId(tagId);
        orgFieldTag.setOrganizationId(orgId);
        orgFieldTag.setName(name);
        orgFieldTag.setCreatedOn(createdOn);
        orgFieldTag.setCreatedBy(createdBy);
        orgFieldTag.setIsPublic(isPublic);
        orgFieldTag.setType(type);
        orgFieldTag.setFieldType(fieldType);
        return orgFieldTag;
    }

    public void updateItemAllFieldTag(JSONArray fieldTagsArray) throws JSONException {
        if(fieldTagsArray == null) return;

        ArrayList<ContentProviderOperation> updateOperationList = new ArrayList<ContentProviderOperation>();

        // Replace all stored tags with the ones from the array in one batch
        updateOperationList.add(ContentProviderOperation.newDelete(Tables.OrgFieldTagTable.CONTENT_URI).build());

        // The stored-row lookups run before the batch is applied, so each insert keeps the old
        // row's isAppliedToAll even though the delete removes that row, while the old row ids are
        // not carried over; an empty array leaves only the delete, which clears the table.
        for(int i = 0; i < fieldTagsArray.length(); i++) {
            JSONObject jsonObject = fieldTagsArray.getJSONObject(i);
            if(jsonObject == null) continue;
            OrgFieldTag orgFieldTag = getOrgFieldTagFromJson(jsonObject);
            OrgFieldTagDAO orgFieldTagDAO = new OrgFieldTagDAO(getContext(), orgFieldTag);
             updateOperationList.add(ContentProviderOperation.newInsert(Tables.OrgFieldTagTable.CONTENT_URI).withValues(orgFieldTagDAO.getContentValues()).build());
        }
        Utility.applyBatch(updateOperationList);
    }

    /**
     * Returns the first row with this tag id, or null; an empty tagId throws rather than returning
     * null.
     */
    public OrgFieldTag getStoredOrgFieldTag(final Context context, final String tagId) {
        if (TextUtils.isEmpty(tagId))
            throw new NullPointerException("tagId id is null or empty");
        final ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(Tables.OrgFieldTagTable.CONTENT_URI, null, "tagId =? ", new String[] { tagId }, null);
        return buildOrgFieldTagFromCursor(cursor);
    }

    /**
     * If several rows share a name, only the first row the provider returns is used.
     */
    public OrgFieldTag getStoredOrgFieldTagByName(final Context context, final String name) {
        if (TextUtils.isEmpty(name))
            throw new NullPointerException("tagId id is null or empty");
        final ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(Tables.OrgFieldTagTable.CONTENT_URI, null, "name =? ", new String[] { name }, null);
        return buildOrgFieldTagFromCursor(cursor);
    }

    /**
     * Returns null both for a null or empty cursor and when reading the row fails, so callers
     * cannot tell these apart; the cursor is always closed.
     */
    private OrgFieldTag buildOrgFieldTagFromCursor(Cursor cursor) {
        OrgFieldTag orgFieldTag = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                orgFieldTag = getOrgFieldTagFromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return orgFieldTag;
    }
}
