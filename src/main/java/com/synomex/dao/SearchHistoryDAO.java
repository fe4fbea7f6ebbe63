/*
 * Stores and reads search history rows, each a search text with a score, through the content
 * provider at the search history table URI. The instance methods act on the SearchHistory in the
 * field: save and update write its column values, and update and remove match rows by its _id. The
 * static readers map each cursor row back into a SearchHistory and close the cursor.
 * updateItemAllSearchHistory replaces the whole table with the entries under "data" in a JSON
 * object.
 */
package com.synomex.dao;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.CursorLoader;

import com.synomex.database.Tables;
import com.synomex.model.SearchHistory;
import com.synomex.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchHistoryDAO extends BaseDAO {

	/**
	 * The row that save, update and remove act on; null after the context-only constructor, in
	 * which case update and remove return without touching the provider.
	 */
	SearchHistory searchHistory;

	public SearchHistoryDAO(Context ctx) {
		super(ctx);
	}

	public SearchHistoryDAO(Context ctx, SearchHistory searchHistory) {
		super(ctx);
		this.searchHistory = searchHistory;
	}

	@Override
	public int save() throws Exception {
		// parseId takes the numeric last segment of the URI that insert returns as the new row id.
		int rowId = (int) ContentUris.parseId(getContext().getContentResolver().insert(
				Tables.SearchHistoryTable.CONTENT_URI, getContentValues()));
		return rowId;
	}
	@Override
	public void update() throws Exception {
		if (searchHistory == null) {
			return;
		}
		getContext().getContentResolver().update(
				Tables.SearchHistoryTable.CONTENT_URI, getContentValues(),
				"_id =?",
				new String[] { String.valueOf(searchHistory.get_id()) });
	}

	@Override
	public boolean remove() throws Exception {
		if (searchHistory == null) {
			return false;
		}
		final int deletedRows = getContext().getContentResolver().delete(
				Tables.SearchHistoryTable.CONTENT_URI,
				"_id =?",
				new String[] { String.valueOf(searchHistory.get_id()) });
		return deletedRows > 0;
	}

	public SearchHistory getStoredSearchkey(Context ctx, String key) {

		// Only the first matching row is used, and null comes back when no row's searchText equals
		// key.
		Cursor cursor = ctx.getContentResolver().query(
				Tables.SearchHistoryTable.CONTENT_URI, null,
				"searchText =? ",
				new String[] { key }, null);
		return buildSearchHistoryFromCursor(cursor);
	}

	/**
	 * Any exception while reading is printed and null is returned; the cursor is closed in every
	 * case, so callers never close it.
	 */
	private SearchHistory buildSearchHistoryFromCursor(Cursor cursor) {
		SearchHistory searchHistory = null;
		try {
			if (cursor != null) {

				if (cursor.moveToFirst()) {
					searchHistory = getSearchHistoryFromCursor(cursor);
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

		return searchHistory;
	}
	/**
	 * _id is not written: insert leaves it to the provider, and update and remove use it only in
	 * the where clause.
	 */
	protected ContentValues getContentValues() {
		ContentValues contentValues = new ContentValues();
		contentValues.put("searchText",
				searchHistory.getSearchText());
		contentValues.put("searchKeyScore",
				searchHistory.getSearchKeyScore());
		return contentValues;
	}

	public static ArrayList<Object> getAllSearchHistory(Context ctx) {
		// Each pattern matches anywhere in the text, so entries such as "from:alice" or "report
		// in:drafts" are dropped and the list is ordered by score, highest first.
		String selectionClause = "searchText NOT LIKE ? AND searchText NOT LIKE ? AND searchText NOT LIKE ? AND searchText NOT LIKE ?";
		String[] selectionArg = new String[] { "%from:%", "%to:%", "%in:%",
				"%has:%" };
		String orderBy = "searchKeyScore DESC";
		// loadInBackground runs the query on the calling thread and returns the cursor directly.
		Cursor cursor = new CursorLoader(ctx,
				Tables.SearchHistoryTable.CONTENT_URI, null, selectionClause,
				selectionArg, orderBy).loadInBackground();
		return buildSearchHistoryList(cursor);
	}

	/**
	 * If mapping a row throws, the exception is printed and the rows already added are returned.
	 */
	private static ArrayList<Object> buildSearchHistoryList(Cursor cursor) {
		ArrayList<Object> searchHistoryList = new ArrayList<Object>();
		try {
			if (cursor != null) {

				if (cursor.moveToFirst()) {
					do {
						searchHistoryList.add(getSearchHistoryFromCursor(cursor));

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

		return searchHistoryList;
	}

	public static SearchHistory getSearchHistoryFromCursor(Cursor cursor) {
		SearchHistory searchHistory = new SearchHistory();
		searchHistory.set_id(cursor.getLong(cursor
				.getColumnIndex("_id")));
		searchHistory
				.setSearchText(cursor.getString(cursor
						.getColumnIndex("searchText")));
		searchHistory
				.setSearchKeyScore(cursor.getString(cursor
						.getColumnIndex("searchKeyScore")));
		return searchHistory;
	}

	public void updateItemAllSearchHistory(JSONObject jsonObject)
			throws JSONException {
		try {
			// A null "data" value returns early; a value that is not a JSONArray fails the cast
			// and is caught below, so nothing is written.
			Object objData = (JSONArray) Utility.getJsonObjectValue(jsonObject,
					"data");
			if (objData == null)
				return;
			JSONArray jsonArray = (JSONArray) objData;
			ArrayList<ContentProviderOperation> batchOpject = new ArrayList<ContentProviderOperation>();
			// The unfiltered delete is queued first so the table is cleared before the inserts; an
			// empty array just empties the table.
			ContentProviderOperation deleteCPO = ContentProviderOperation
					.newDelete(Tables.SearchHistoryTable.CONTENT_URI).build();
			batchOpject.add(deleteCPO);
			// The loop is inside the single try, so one malformed element skips applyBatch and
			// leaves the table unchanged; each element's "searchKey" is stored as searchText.
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject mJsonObject = jsonArray.getJSONObject(i);
				String searchKey = (String) Utility.getJsonObjectValue(
						mJsonObject, "searchKey");
				String searchKeyScore = (String) Utility.getJsonObjectValue(
						mJsonObject, "searchKeyScore");
				ContentProviderOperation cpo = ContentProviderOperation
						.newInsert(Tables.SearchHistoryTable.CONTENT_URI)
						.withValue("searchText",
								searchKey)
						.withValue("searchKeyScore",
								searchKeyScore).build();
				batchOpject.add(cpo);
			}
			Utility.applyBatch(batchOpject);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
