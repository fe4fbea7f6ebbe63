/*
 * Stores and reads toolbar menu rows through the content provider at the toolbar menu table URI.
 * Instance methods act on the ToolbarMenu in the field, writing its column values on insert and
 * matching its row id on update and delete. JSON objects are turned into ToolbarMenu values by
 * getToolbarMenuFromJson, which first looks for a stored row with the same menu id.
 * updateAllToolbarMenus uses it to rebuild the table: one delete-all operation, then an insert for
 * each readable array element, handed to Utility.applyBatch.
 */
package com.synomex.dao;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.synomex.database.Tables;
import com.synomex.model.ToolbarMenu;
import com.synomex.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolbarMenuDAO extends BaseDAO {

	/**
	 * Never null after the context-only constructor, which creates an empty ToolbarMenu; null only
	 * if the second constructor is given null, in which case save returns -1, update does nothing
	 * and remove returns false.
	 */
	ToolbarMenu toolbarMenu;
	Context mContext;

	public ToolbarMenuDAO(Context ctx) {
		super(ctx);
		mContext = ctx;
		toolbarMenu = new ToolbarMenu();
	}

	public ToolbarMenuDAO(Context ctx, ToolbarMenu toolbarMenu) {
		super(ctx);
		mContext = ctx;
		this.toolbarMenu = toolbarMenu;
	}

	@Override
	public int save() throws Exception {
		if (toolbarMenu == null) {
			return -1;
		}

		Uri itemUri = getContext().getContentResolver().insert(
				Tables.ToolbarMenuTable.CONTENT_URI, getContentValues());

		// A null URI from insert is reported as -1 instead of being parsed.
		int rowId = itemUri != null ? (int) ContentUris.parseId(itemUri) : -1;

		return rowId;
	}

	@Override
	public void update() throws Exception {
		if (toolbarMenu == null) {
			return;
		}

		// Matches on the local _id from getRowId, not on the menu id stored in ToolbarMenuId.
		getContext().getContentResolver().update(Tables.ToolbarMenuTable.CONTENT_URI,
				getContentValues(), "_id =?",
				new String[] { String.valueOf(toolbarMenu.getRowId()) });
	}

	@Override
	public boolean remove() throws Exception {
		if (toolbarMenu == null) {
			return false;
		}
		final int deletedRows = getContext().getContentResolver().delete(
				Tables.ToolbarMenuTable.CONTENT_URI,
				"_id =?",
				new String[] { String.valueOf(toolbarMenu.getRowId()) });
		return deletedRows > 0;

	}

	/**
	 * _id is left out, so an insert always gets a new row id from the provider even when the
	 * ToolbarMenu came from a stored row.
	 */
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("ToolbarMenuId",
				toolbarMenu.getToolbarId());
		values.put("createdOn", toolbarMenu.getCreatedOn());
		values.put("icon", toolbarMenu.getIcon());
		values.put("integrationID",
				toolbarMenu.getIntegrationID());
		values.put("label", toolbarMenu.getLabel());
		values.put("name", toolbarMenu.getName());
		values.put("nativAppFunction",
				toolbarMenu.getNativAppFunction());
		values.put("redirectAppFunction",
				toolbarMenu.getRedirectAppFunction());
		values.put("updatedOn", toolbarMenu.getUpdatedOn());
		values.put("sort", toolbarMenu.getSortOrder());
		return values;
	}

	/**
	 * Rows come back ordered by the sort column, lowest first.
	 */
	public static ArrayList<ToolbarMenu> getAllToolbarMenuList(Context ctx) {
		String sortOrder = "sort ASC ";
		Cursor cursor = ctx.getContentResolver().query(
				Tables.ToolbarMenuTable.CONTENT_URI, null, null, null, sortOrder);
		return buildToolbarMenuList(cursor);
	}

	/**
	 * Rows are added in cursor order; if mapping a row throws, the exception is printed and the
	 * rows already read are returned.
	 */
	private static ArrayList<ToolbarMenu> buildToolbarMenuList(Cursor cursor) {
		ArrayList<ToolbarMenu> toolbarMenuList = new ArrayList<ToolbarMenu>();
		try {
			if (cursor != null) {

				if (cursor.moveToFirst()) {
					do {
						toolbarMenuList.add(getToolbarMenuFromCursor(cursor));
					} while (cursor.moveToNext());
				}
			}

		}

		catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return toolbarMenuList;
	}

	/**
	 * The cursor must already be on a row; getColumnIndex gives -1 for a missing column, and the
	 * getter then throws.
	 */
	public static ToolbarMenu getToolbarMenuFromCursor(Cursor cursor) {
		ToolbarMenu toolbarMenu = new ToolbarMenu();

		toolbarMenu.setRowId(cursor.getLong(cursor
				.getColumnIndex("_id")));
		toolbarMenu.setToolbarId(cursor.getString(cursor
				.getColumnIndex("ToolbarMenuId")));
		toolbarMenu.setCreatedOn(cursor.getString(cursor
				.getColumnIndex("createdOn")));
		toolbarMenu.setIcon(cursor.getString(cursor
				.getColumnIndex("icon")));
		toolbarMenu.setIntegrationID(cursor.getString(cursor
				.getColumnIndex("integrationID")));
		toolbarMenu.setLabel(cursor.getString(cursor
				.getColumnIndex("label")));
		toolbarMenu.setName(cursor.getString(cursor
				.getColumnIndex("name")));
		toolbarMenu.setNativAppFunction(cursor.getString(cursor
				.getColumnIndex("nativAppFunction")));
		toolbarMenu.setRedirectAppFunction(cursor.getString(cursor
				.getColumnIndex("redirectAppFunction")));
		toolbarMenu.setUpdatedOn(cursor.getString(cursor
				.getColumnIndex("updatedOn")));
		toolbarMenu.setSortOrder(cursor.getInt(cursor
				.getColumnIndex("sort")));

		return toolbarMenu;
	}

	public void updateToolbarMenuItem(JSONObject jsonObject)
			throws JSONException {
		ToolbarMenu toolbarMenu = getToolbarMenuFromJson(jsonObject);
		toolbarMenu.save(getContext());
	}

	/**
	 * The JSON "_id" becomes the ToolbarMenuId column, and "mobileIcon" feeds the icon column.
	 */
	public ToolbarMenu getToolbarMenuFromJson(JSONObject jsonObject)
			throws JSONException {

		String _id = (String) Utility.getJsonObjectValue(jsonObject, "_id");
		String createdOn = (String) Utility.getJsonObjectValue(jsonObject,
				"createdOn");
		String icon = (String) Utility.getJsonObjectValue(jsonObject,
				"mobileIcon");
		String integrationId = (String) Utility.getJsonObjectValue(jsonObject,
				"integrationID");
		String label = (String) Utility.getJsonObjectValue(jsonObject, "label");
		String name = (String) Utility.getJsonObjectValue(jsonObject, "name");
		String nativAppFunction = (String) Utility.getJsonObjectValue(
				jsonObject, "nativAppFunction");
		String redirectAppFunction = (String) Utility.getJsonObjectValue(
				jsonObject, "redirectAppFunction");
		String updatedOn = (String) Utility.getJsonObjectValue(jsonObject,
				"updatedOn");
		int sort = Utility.getJsonObjectIntValue(jsonObject, "sort");

		// A stored match keeps its row id, so save can write over the same row; with no match a
		// fresh ToolbarMenu is filled. A missing or empty "_id" throws here from
		// getStoredToolbarMenu.
		ToolbarMenu toolbarMenu = getStoredToolbarMenu(getContext(), _id);
		if (toolbarMenu == null) {
			toolbarMenu = new ToolbarMenu();
		}
		toolbarMenu.setToolbarId(_id);
		toolbarMenu.setCreatedOn(createdOn);
		toolbarMenu.setIcon(icon);
		toolbarMenu.setIntegrationID(integrationId);
		toolbarMenu.setLabel(label);
		toolbarMenu.setName(name);
		toolbarMenu.setNativAppFunction(nativAppFunction);
		toolbarMenu.setRedirectAppFunction(redirectAppFunction);
		toolbarMenu.setUpdatedOn(updatedOn);
		toolbarMenu.setSortOrder(sort);
		return toolbarMenu;
	}

	/**
	 * A null array returns before anything is queued, so the stored menus stay as they are.
	 */
	public void updateAllToolbarMenus(JSONArray jsonArray)
			throws JSONException {
		if (jsonArray == null) {
			return;
		}
		ArrayList<ContentProviderOperation> batchOpject = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation deleteCPO = ContentProviderOperation
				.newDelete(Tables.ToolbarMenuTable.CONTENT_URI).build();
		// Queued first so the table is cleared before the inserts, provided the list is applied in
		// order.
		batchOpject.add(deleteCPO);
		for (int i = 0; i < jsonArray.length(); i++) {
			// The try is per element, so a null entry or one that fails to parse, for example with
			// an empty "_id", is skipped and the rest are still inserted.
			try {
				if (jsonArray.isNull(i)) {
					continue;
				}
				JSONObject mJsonObject = jsonArray.getJSONObject(i);
				// The lookup in getToolbarMenuFromJson runs before the delete in the batch, but
				// any stored row id it finds is not part of the insert values.
				ToolbarMenu newToolbarMenu = getToolbarMenuFromJson(mJsonObject);
				ToolbarMenuDAO dao = new ToolbarMenuDAO(getContext(), newToolbarMenu);
				ContentProviderOperation cpo = ContentProviderOperation
						.newInsert(Tables.ToolbarMenuTable.CONTENT_URI)
						.withValues(dao.getContentValues()).build();
				batchOpject.add(cpo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		Utility.applyBatch(batchOpject);
	}

	/**
	 * The menu id must be non-empty: null or "" throws NullPointerException before any query.
	 */
	public ToolbarMenu getStoredToolbarMenu(Context ctx, String toolbarMenuId) {

		if (TextUtils.isEmpty(toolbarMenuId)) {
			throw new NullPointerException("toolbarMenuId id is null or empty");
		}
		Cursor cursor = ctx.getContentResolver().query(
				Tables.ToolbarMenuTable.CONTENT_URI,
				null,
				"ToolbarMenuId =? ",
				new String[] { toolbarMenuId }, null);
		return buildToolbarMenuFromCursor(cursor);
	}

	/**
	 * Only the first row is mapped; a read error is printed and null returned, and the cursor is
	 * always closed.
	 */
	private ToolbarMenu buildToolbarMenuFromCursor(Cursor cursor) {
		ToolbarMenu toolbarMenu = null;
		try {
			if (cursor != null) {

				if (cursor.moveToFirst()) {
					toolbarMenu = getToolbarMenuFromCursor(cursor);
				}

			}
		}

		catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return toolbarMenu;
	}
}
