/*
 * Stores a user's custom field values per tag and makes sure a matching organisation-level tag row
 * exists. Two JSON shapes are accepted. One is a "fieldTags" array with named keys. The other is
 * an "o" value, either an array or a single object, with positional keys "0" to "4", converted by
 * getContentOperationObj. Both paths queue insert-or-update operations from the rows already
 * stored and submit them in one Utility.applyBatch call. save writes a single instance through
 * UserFieldTagDAO, and all paths print or log errors and swallow them.
 */
package com.synomex.model;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.synomex.constant.AppConstant;
import com.synomex.dao.OrgFieldTagDAO;
import com.synomex.dao.UserFieldTagDAO;
import com.synomex.database.Tables;
import com.synomex.utils.LogUtility;
import com.synomex.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserFieldTag {
	/**
	 * -1 marks an object that save has not inserted yet.
	 */
	private long rowId = -1;
	int isAdded;
	private String tagId;
	private String value;
	private String userId;
	private OrgFieldTag orgFieldTag;

	public OrgFieldTag getOrgFieldTag() {
		return orgFieldTag;
	}

	public void setOrgFieldTag(OrgFieldTag orgFieldTag) {
		this.orgFieldTag = orgFieldTag;
	}

	public long getRowId() {
		return rowId;
	}

	public void setRowId(long rowId) {
		this.rowId = rowId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getIsAdded() {
		return isAdded;
	}

	public void setIsAdded(int isAdded) {
		this.isAdded = isAdded;
	}

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Inserts when rowId is -1 and keeps the new id, otherwise updates. Exceptions are logged and
	 * swallowed.
	 */
	public void save(Context context) {
		try {
			UserFieldTagDAO dao = new UserFieldTagDAO(context, this);
			if (rowId == -1) {
				rowId = dao.save();
			} else {
				dao.update();
			}
		} catch (Exception e) {
			LogUtility.printErrorMessage(UserFieldTag.class.getSimpleName(), e);
		}
	}

	/**
	 * Each existence check reads the stored rows before the batch is applied. If a tagID appears
	 * twice in one array, both checks find nothing and two inserts are queued. A missing isAdded
	 * defaults to 1. A "fieldTags" value that is not a JSONArray makes the cast throw, which the
	 * catch swallows, so nothing is written.
	 */
	public static void updateOrAddUserFieldTagValues(Context context,
			String userID, JSONObject jsonObject) {

		try {
			JSONArray userFieldTagArray = (JSONArray) Utility
					.getJsonObjectValue(jsonObject, "fieldTags");
			if (userFieldTagArray == null || userID == null) {
				return;
			}
			int arraySize = userFieldTagArray.length();
			ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
			UserFieldTagDAO userFieldTagDAO = new UserFieldTagDAO(context);
			OrgFieldTagDAO orgFieldTagDAO = new OrgFieldTagDAO(context);
			for (int i = 0; i < arraySize; i++) {
				JSONObject addtionalFieldDeatails = userFieldTagArray
						.getJSONObject(i);

				String value = Utility.getStringObjectValue(
						addtionalFieldDeatails, "value");
				String tagId = Utility.getStringObjectValue(
						addtionalFieldDeatails, "tagID");
				String createdOn = Utility.getStringObjectValue(
						addtionalFieldDeatails, "createdOn");
				String name = Utility.getStringObjectValue(
						addtionalFieldDeatails, "name");
				int isAdded = 1;
				if (addtionalFieldDeatails.has("isAdded")) {
					isAdded = Utility.getJsonObjectIntValue(
							addtionalFieldDeatails, "isAdded");

				}

				// Entries without a tagID are skipped entirely.
				if (tagId != null) {
					// save or edit UserFieldTagTable
					if (userFieldTagDAO.getStoredUserFieldTag(context, userID,
							tagId) == null) {
						operationList.add(ContentProviderOperation
								.newInsert(
										Tables.UserFieldTagTable.CONTENT_URI)
								.withValue("value", value)
								.withValue("isAdded", isAdded)
								.withValue("userID", userID)
								.withValue("tagId", tagId).build());
					} else {
						operationList.add(ContentProviderOperation
								.newUpdate(
										Tables.UserFieldTagTable.CONTENT_URI)
								.withValue("value", value)
								.withValue("isAdded", isAdded)
								.withSelection("userID =? AND tagId =? ",
										new String[] { userID, tagId }).build());
					}
					// save or edit OrgFieldTagTable
					if (orgFieldTagDAO
							.getStoredOrgFieldTag(context, tagId) == null) {
						// The org tag is inserted with createdAt and name, but no fieldType. The
						// positional path stores fieldType and no createdAt.
						operationList.add(ContentProviderOperation
								.newInsert(Tables.OrgFieldTagTable.CONTENT_URI)
								.withValue("tagId", tagId)
								.withValue("createdAt", createdOn)
								.withValue("name", name).build());
					}
				}

			}

			// Runs only if every entry was processed. An exception anywhere in the loop skips the
			// batch, so none of the operations are applied.
			Utility.applyBatch(operationList);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Positional keys: "0" tagId, "1" value, "2" name, "3" fieldType (defaults to TEXTBOX), "4"
	 * isAdded (defaults to 1). Returns null for a null object and an empty list when tagId is
	 * missing. A non-string at "0", "1" or "2" fails the cast before anything is added. An
	 * exception during the lookups still returns the operations added before it.
	 */
	private static ArrayList<ContentProviderOperation> getContentOperationObj(
			Context mContext, JSONObject additonalFields, String userID) {
		ArrayList<ContentProviderOperation> contentList = new ArrayList<ContentProviderOperation>();

		if (additonalFields == null) {
			return null;
		}

		try {
			String value = (String) Utility.getJsonObjectValue(
					additonalFields, "1");
			String tagId = (String) Utility.getJsonObjectValue(
					additonalFields, "0");
			String name = (String) Utility.getJsonObjectValue(additonalFields,
					"2");
			int fieldType = AppConstant.FieldType.TEXTBOX;
			if (additonalFields.has("3")) {
				fieldType = Utility.getJsonObjectIntValue(additonalFields,
						"3");
			}
			int isAdded = 1;
			if (additonalFields.has("4")) {
				isAdded = Utility.getJsonObjectIntValue(additonalFields, "4");
			}

			if (tagId != null) {
				UserFieldTagDAO userFieldTagDAO = new UserFieldTagDAO(mContext);
				OrgFieldTagDAO orgFieldTagDAO = new OrgFieldTagDAO(mContext);
				// save or edit UserFieldTagTable
				if (userFieldTagDAO.getStoredUserFieldTag(mContext, userID,
						tagId) == null) {
					contentList.add(ContentProviderOperation
							.newInsert(Tables.UserFieldTagTable.CONTENT_URI)
							.withValue("value", value)
							.withValue("isAdded", isAdded)
							.withValue("userID", userID)
							.withValue("tagId", tagId)
							.build());
				} else {
					contentList.add(ContentProviderOperation
							.newUpdate(Tables.UserFieldTagTable.CONTENT_URI)
							.withValue("value", value)
							.withValue("isAdded", isAdded)
							.withSelection("userID =? AND tagId =? ",
									new String[] { userID, tagId }).build());
				}
				// save or edit OrgFieldTagTable
				if (orgFieldTagDAO.getStoredOrgFieldTag(mContext, tagId) == null) {
					contentList.add(ContentProviderOperation
							.newInsert(Tables.OrgFieldTagTable.CONTENT_URI)
							.withValue("tagId", tagId)
							.withValue("name", name)
							.withValue("fieldType", fieldType).build());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return contentList;
	}

	/**
	 * method to store the UserFieldTag values into table.
	 * 
	 * @param userID
	 *            id of the user the values belong to
	 * @param jsonObject
	 *            which contains the additional field value.
	 */
	public static void updateOrAddUserFieldTagValuesSN(Context context,
			String userID, JSONObject jsonObject) {
		try {
			Object additionalField = Utility.getJsonObjectValue(jsonObject,
					"o");
			// Any other type for "o" matches neither branch below, so an empty batch is applied.
			if (additionalField == null || userID == null) {
				return;
			}
			ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

			if (additionalField instanceof JSONArray) {
				JSONArray addtionalFieldArray = (JSONArray) additionalField;
				int arrayLength = addtionalFieldArray.length();
				for (int i = 0; i < arrayLength; i++) {
					JSONObject additonalFieldObj = addtionalFieldArray
							.getJSONObject(i);
					ArrayList<ContentProviderOperation> contentOperationObj = getContentOperationObj(
							context, additonalFieldObj, userID);
					// Drops the null and empty results that getContentOperationObj returns for a
					// null object or a missing tagId.
					if (contentOperationObj != null
							&& !contentOperationObj.isEmpty()) {
						operationList.addAll(contentOperationObj);
					}

				}
			} else if (additionalField instanceof JSONObject) {
				JSONObject additonalFieldObj = (JSONObject) additionalField;
				ArrayList<ContentProviderOperation> contentOperationObj = getContentOperationObj(
						context, additonalFieldObj, userID);
				if (contentOperationObj != null
						&& !contentOperationObj.isEmpty()) {
					operationList.addAll(contentOperationObj);
				}
			}
			Utility.applyBatch(operationList);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
