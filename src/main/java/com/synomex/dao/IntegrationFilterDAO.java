/*
 * Stores each user's saved filter criteria for an integration in the integration filter table
 * through the content resolver. An instance holds one IntegrationFilter, which save, update and
 * remove write; update and remove target its _id. Lookups match the integration id together with
 * the signed-in user's id and organization id. updateIntegrationFilterItem loads that row or
 * starts a new filter, overwrites its fields and saves it through the model.
 */
package com.synomex.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.synomex.App;
import com.synomex.database.Tables;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.IntegrationFilter;

import java.util.ArrayList;

public class IntegrationFilterDAO extends BaseDAO {
	/**
	 * The record save, update, remove and getContentValues work on; getContentValues reads it
	 * without a null check.
	 */
	private IntegrationFilter integrationFilter;

	public IntegrationFilterDAO(Context context) {
		super(context);
		integrationFilter = new IntegrationFilter();
	}

	public IntegrationFilterDAO(Context context, IntegrationFilter integrationFilter) {
		super(context);
		this.integrationFilter = integrationFilter;
	}

	/**
	 * Returns the id parsed from the new row's URI, or -1 when no filter is held or the insert
	 * gives no URI.
	 */
	@Override
	public int save() throws Exception {
		if (integrationFilter == null) {
			return -1;
		}
		Uri uri = getContext().getContentResolver().insert(
				Tables.IntegrationFilterTable.CONTENT_URI, getContentValues());
		return uri != null ? (int) ContentUris.parseId(uri) : -1;
	}

	@Override
	public void update() throws Exception {
		if (integrationFilter == null) {
			return;
		}
		getContext().getContentResolver().update(
				Tables.IntegrationFilterTable.CONTENT_URI, getContentValues(),
				"_id =?",
				new String[] { String.valueOf(integrationFilter.getRowId()) });
	}

	@Override
	public boolean remove() throws Exception {
		if (integrationFilter == null) {
			return false;
		}
		return getContext().getContentResolver().delete(
				Tables.IntegrationFilterTable.CONTENT_URI,
				"_id =?",
				new String[] { String.valueOf(integrationFilter.getRowId()) }) > 0;
	}

	/**
	 * _id is left out, so insert does not set it and update does not change it.
	 */
	public ContentValues getContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("integrationId",
				integrationFilter.getIntegrationID());
		contentValues.put("filterCriteria",
				integrationFilter.getFilterCriteria());
		contentValues.put("authUserId", integrationFilter.getAuthUserId());
		contentValues
				.put("organizationID", integrationFilter.getOrgId());
		return contentValues;
	}

	/**
	 * Reads columns by name, so the cursor must include all five; getColumnIndex returns -1 for
	 * any column it lacks.
	 */
	public static IntegrationFilter getIntegrationFilterFromCursor(Cursor cursor) {
		IntegrationFilter integrationFilter = new IntegrationFilter();
		integrationFilter.setRowId(cursor.getLong(cursor
				.getColumnIndex("_id")));
		integrationFilter.setIntegrationID(cursor.getString(cursor
					.getColumnIndex("integrationId")));
		integrationFilter.setFilterCriteria(cursor.getString(cursor
						.getColumnIndex("filterCriteria")));
		integrationFilter.setAuthUserId(cursor.getString(cursor
				.getColumnIndex("authUserId")));
		integrationFilter
				.setOrgId(cursor.getString(cursor
						.getColumnIndex("organizationID")));
		return integrationFilter;
	}

	/**
	 * Throws only for a null or empty integration id. The user and organization come from
	 * AuthenticatedUser, so a user must be signed in before calling. Returns the first matching
	 * filter or null.
	 */
	public IntegrationFilter getStoredIntegrationFilter(
			Context context, String integrationId) {
		if (TextUtils.isEmpty(integrationId)) {
			throw new NullPointerException(
					"user id or org id is null or empty");
		}
		Cursor cursor = context.getContentResolver().query(
				Tables.IntegrationFilterTable.CONTENT_URI,
				null,
				"integrationId =? AND authUserId =? AND organizationID =?",
				new String[] { integrationId,
						AuthenticatedUser.currentUser().getUserId(),
						AuthenticatedUser.currentUser().getOrgID() }, null);
		return buildIntegrationFilterFromCursor(cursor);
	}

	/**
	 * Returns the first row or null, and closes the cursor on every path, including a read
	 * failure.
	 */
	private IntegrationFilter buildIntegrationFilterFromCursor(
			Cursor cursor) {
		IntegrationFilter filter = null;
		try {
			if (cursor != null && cursor.moveToFirst()) {
				filter = getIntegrationFilterFromCursor(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return filter;
	}

	/**
	 * Unlike the single-row builder, an empty or null cursor gives an empty list rather than null.
	 */
	private static ArrayList<IntegrationFilter> buildIntegrationFilterList(
			Cursor cursor) {
		ArrayList<IntegrationFilter> list = new ArrayList<IntegrationFilter>();
		try {
			if (cursor != null && cursor.moveToFirst()) {
				do {
					list.add(getIntegrationFilterFromCursor(cursor));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return list;
	}

	/**
	 * Does nothing for an empty id, empty criteria or no signed-in user. Otherwise it loads the
	 * stored filter or starts a new one, then hands it to the model's save. Any failure is only
	 * printed.
	 */
	public static void updateIntegrationFilterItem(String integrationId, String filterItem) {
		Context ctx = App.getInstance().getApplicationContext();
		AuthenticatedUser authUser = AuthenticatedUser.currentUser();
		if (!TextUtils.isEmpty(integrationId) && !TextUtils.isEmpty(filterItem)
				&& authUser != null) {
			try {
				IntegrationFilterDAO dao = new IntegrationFilterDAO(ctx);
				IntegrationFilter userFilter = dao.getStoredIntegrationFilter(
						ctx, integrationId);
				if (userFilter == null) {
					userFilter = new IntegrationFilter();
				}
				// All four fields are written even on a loaded filter, which keeps the row id it
				// was read with.
				userFilter.setIntegrationID(integrationId);
				userFilter.setFilterCriteria(filterItem);
				userFilter.setAuthUserId(authUser.getUserId());
				userFilter.setOrgId(authUser.getOrgID());
				userFilter.save(ctx);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
