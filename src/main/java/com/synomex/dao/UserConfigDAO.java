/*
 * Stores and reads per-user settings rows (user id, org id, selected tab, load control and theme)
 * through the content provider at the user config table URI. Instance methods act on the
 * UserConfig in the field, inserting its values or matching its row id on update and delete.
 * getStoredUserConfig finds a row by the user and org id pair and maps it with
 * getUserConfigFromCursor, closing the cursor afterwards.
 */
package com.synomex.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.synomex.database.Tables;
import com.synomex.model.configs.UserConfig;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserConfigDAO extends BaseDAO {

	
	/**
	 * Never null after the context-only constructor, which creates an empty UserConfig; null only
	 * if passed to the second constructor, and then save returns -1, update does nothing and
	 * remove returns false.
	 */
	private UserConfig userConfig;

	public UserConfigDAO(Context ctx) {
		super(ctx);
		userConfig = new UserConfig();
	}

	public UserConfigDAO(Context ctx, UserConfig userConfig) {
		super(ctx);
		this.userConfig = userConfig;
	}

	@Override
	public int save() throws Exception {
		if (userConfig == null) {
			return -1;
		}

		Uri itemUri = getContext().getContentResolver().insert(
				Tables.UserConfigTable.CONTENT_URI, getContentValues());

		// A null URI from insert is reported as -1 instead of being parsed.
		int rowId = itemUri != null ? (int) ContentUris.parseId(itemUri) : -1;

		return rowId;
	}

	@Override
	public void update() throws Exception {
		if (userConfig == null) {
			return;
		}

		// Matches on the local _id; the values omit _id, so the row keeps its key.
		getContext().getContentResolver().update(
				Tables.UserConfigTable.CONTENT_URI,
				getContentValues(),
				"_id =?",
				new String[] { String.valueOf(userConfig.getRowId()) });
	}

	@Override
	public boolean remove() throws Exception {
		if (userConfig == null) {
			return false;
		}
		final int deletedRows = getContext().getContentResolver().delete(
				Tables.UserConfigTable.CONTENT_URI,
				"_id =?",
				new String[] { String.valueOf(userConfig.getRowId()) });
		return deletedRows > 0;

	}

	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		values.put("userID", userConfig.getUserID());
		values.put("orgID", userConfig.getOrgID());
		values.put("selectedTab", userConfig.getSelectedTab());
		values.put("loadControl", userConfig.getLoadControl());
		values.put("selectedTheme", userConfig.getSelectedTheme());
		return values;
	}
	
	/**
	 * The cursor must already be on a row; the tab, load control and theme columns are read as
	 * ints.
	 */
	public static UserConfig getUserConfigFromCursor(Cursor cursor) {
		UserConfig mUserConfig = new UserConfig();
		mUserConfig.setRowId(cursor.getLong(cursor
				.getColumnIndex("_id")));
		mUserConfig.setUserID(cursor.getString(cursor
				.getColumnIndex("userID")));
		mUserConfig.setOrgID(cursor.getString(cursor
				.getColumnIndex("orgID")));
		mUserConfig.setSelectedTab(cursor.getInt(cursor
				.getColumnIndex("selectedTab")));
		mUserConfig.setLoadControl(cursor.getInt(cursor
				.getColumnIndex("loadControl")));
		mUserConfig.setSelectedTheme(cursor.getInt(cursor
				.getColumnIndex("selectedTheme")));
		return mUserConfig;
	}

	/**
	 * Both ids are required, and null or "" throws NullPointerException before any query; only the
	 * first row matching both ids is returned, or null when none match.
	 */
	public UserConfig getStoredUserConfig(Context ctx, String userId, String orgId) {

		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(orgId)) {
			throw new NullPointerException("user id or org id is null or empty");
		}
		Cursor cursor = ctx.getContentResolver().query(
				Tables.UserConfigTable.CONTENT_URI,
				null,
				"userID =? AND orgID =? ",
				new String[] { userId, orgId }, null);
		return buildUserConfigFromCursor(cursor);
	}

	/**
	 * A read error is printed and null is returned; the cursor is closed in every case.
	 */
	private UserConfig buildUserConfigFromCursor(Cursor cursor) {
		UserConfig mUserConfig = null;
		try {
			if (cursor != null) {

				if (cursor.moveToFirst()) {
					mUserConfig = getUserConfigFromCursor(cursor);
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

		return mUserConfig;
	}

	/**
	 * Rows are added in cursor order; if one fails to map, the error is printed and the rows
	 * already read are returned.
	 */
	@SuppressWarnings("unused")
	private static ArrayList<UserConfig> buildUserConfigList(Cursor cursor) {
		ArrayList<UserConfig> configList = new ArrayList<UserConfig>();
		try {
			if (cursor != null) {

				if (cursor.moveToFirst()) {
					do {
						configList.add(getUserConfigFromCursor(cursor));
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

		return configList;
	}

	public void updateUserConfigItem(JSONObject jsonObject) throws JSONException {
	}

}
