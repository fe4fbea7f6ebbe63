/*
 * Stores and reads offline-data records through the content resolver at the AppOfflineDataTable
 * content URI. save, update and remove act on the record given to the constructor, and update and
 * remove find its row by row id. The read methods hand their cursor to one of three builders,
 * which map rows with getAppOfflineDataFromCursor and close the cursor in a finally block. The
 * builders catch exceptions, so a failed read gives back null, a partial list or a partial JSON
 * array instead of throwing.
 */
package com.synomex.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;

import com.synomex.database.Tables;
import com.synomex.model.AppOfflineData;

import java.util.ArrayList;

import org.json.JSONArray;

public class AppOfflineDataDAO extends BaseDAO {

    /**
     * Record used by save, update and remove; the context-only constructor leaves it null, so
     * update then does nothing and remove returns false.
     */
    AppOfflineData appOfflineData;

    public AppOfflineDataDAO(Context context) {
        super(context);
    }

    public AppOfflineDataDAO(Context context, AppOfflineData oData) {
        super(context);
        this.appOfflineData = oData;
    }

    @Override
    public int save() throws Exception {
        // insert returns the new row's URI; parseId reads its trailing numeric segment, which is
        // then narrowed to int.
        Uri uri = getContext().getContentResolver().insert(Tables.AppOfflineDataTable.CONTENT_URI, getContentValues());
        return (int)ContentUris.parseId(uri);
    }

    @Override
    public void update() throws Exception {
        if (appOfflineData == null) {
            return;
        }
        // Matches on _id, so the record must carry the row id it was loaded with, as
        // getAppOfflineDataFromCursor sets it.
        getContext().getContentResolver().update(Tables.AppOfflineDataTable.CONTENT_URI, getContentValues(), "_id =?", new String[]{String.valueOf(appOfflineData.getRow_id())});
    }

    @Override
    public boolean remove() throws Exception {
        if (appOfflineData == null) {
            return false;
        }

        // True only when the provider reports at least one deleted row.
        return getContext().getContentResolver().delete(Tables.AppOfflineDataTable.CONTENT_URI, "_id =?", new String[]{String.valueOf(appOfflineData.getRow_id())}) > 0;
    }

    /**
     * Maps only the first row, so any later matches are ignored; returns null for a null or empty
     * cursor or when mapping throws, and always closes the cursor, so the caller must not use it
     * afterwards.
     */
    private AppOfflineData buildAppOfflineDataFromCursor(Cursor cursor) {
        AppOfflineData oData = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                oData = getAppOfflineDataFromCursor(cursor);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return oData;
    }

    /**
     * Keys must match the column names read in getAppOfflineDataFromCursor; note createDate goes
     * to the createdDate column. _id is left out, so an insert gets a fresh id and an update keeps
     * the existing one.
     */
    protected ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("offlineDataID", appOfflineData.getOfflineDataID());
        values.put("intID", appOfflineData.getIntID());
        values.put("offlineData", appOfflineData.getOfflineData());
        values.put("offlineAction", appOfflineData.getOfflineAction());
        values.put("sendDate", appOfflineData.getSendDate());
        values.put("createdDate", appOfflineData.getCreateDate());
        return values;
    }

    public static boolean deleteAppOfflineDataByOfflineDataId(Context context, String offlineDataId) {
        // Deletes every row with this offlineDataID, not just one, and returns true if any row was
        // removed.
        return context.getContentResolver().delete(Tables.AppOfflineDataTable.CONTENT_URI, "offlineDataID =?", new String[]{offlineDataId}) > 0;
    }

    public static ArrayList<AppOfflineData> getAllAppOfflineData(Context context) {
        // No projection, selection or sort order, so every column of every row comes back in the
        // provider's default order; calling loadInBackground directly runs the query on the
        // calling thread.
        CursorLoader cursorLoader = new CursorLoader(context, Tables.AppOfflineDataTable.CONTENT_URI, null, null, null, null);
        return buildAppOfflineDataList(cursorLoader.loadInBackground());
    }

    /**
     * Walks all rows; if mapping throws partway, the rows mapped so far are still returned, and
     * the cursor is closed either way.
     */
    private static ArrayList<AppOfflineData> buildAppOfflineDataList(Cursor cursor) {
        ArrayList<AppOfflineData> oDataList = new ArrayList<>();
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    oDataList.add(getAppOfflineDataFromCursor(cursor));
                } while (cursor.moveToNext());
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return oDataList;
    }

    public AppOfflineData getStoredAppOfflineDataByOfflineID(Context context, String offlineDataID) {
        Uri contentUri = Tables.AppOfflineDataTable.CONTENT_URI;
        // Several rows can share an offlineDataID; buildAppOfflineDataFromCursor keeps only the
        // first.
        Cursor cursor = context.getContentResolver().query(contentUri, null, "offlineDataID =? ",
                new String[]{offlineDataID}, null);

        return buildAppOfflineDataFromCursor(cursor);
    }

    /**
     * Returns just the stored payload of the first match, or an empty string when no row matches.
     */
    public String getAppOfflineDataByOfflineID(Context context, String offlineDataID) {
        Uri contentUri = Tables.AppOfflineDataTable.CONTENT_URI;
        Cursor cursor = context.getContentResolver().query(contentUri, null, "offlineDataID =? ",
                new String[]{offlineDataID}, null);

        AppOfflineData appOfflineData = buildAppOfflineDataFromCursor(cursor);
        if (appOfflineData != null) {
            return appOfflineData.getOfflineData();
        }

        return "";
    }

    public static JSONArray getAppOfflineDataJsonArr(Context context) {
        // Rows come back ordered by createdDate descending, and the builder keeps that order in
        // the array.
        CursorLoader cursorLoader = new CursorLoader(context, Tables.AppOfflineDataTable.CONTENT_URI, null, null, null, "createdDate DESC ");
        return buildAppOfflineDataJsonArr(cursorLoader.loadInBackground());
    }

    /**
     * Keeps only each row's offlineData string, added as a JSON string element, and skips rows
     * whose payload is null or empty; for example, rows with payloads "a", "" and "b" give
     * ["a","b"].
     */
    private static JSONArray buildAppOfflineDataJsonArr(Cursor cursor) {
        JSONArray oDataJsonArr = new JSONArray();
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    AppOfflineData appOfflineData = getAppOfflineDataFromCursor(cursor);
                    if (appOfflineData != null && !TextUtils.isEmpty(appOfflineData.getOfflineData())) {
                        oDataJsonArr.put(appOfflineData.getOfflineData());
                    }
                } while (cursor.moveToNext());
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return oDataJsonArr;
    }



    /**
     * Reads the row at the cursor's current position without moving it, so the caller must
     * position the cursor first; columns are looked up by name.
     */
    public static AppOfflineData getAppOfflineDataFromCursor(Cursor cursor) {
        AppOfflineData appOfflineData = new AppOfflineData();
        appOfflineData.setRow_id(cursor.getLong(cursor.getColumnIndex("_id")));
        appOfflineData.setOfflineDataID(cursor.getString(cursor.getColumnIndex("offlineDataID")));
        appOfflineData.setIntID(cursor.getString(cursor.getColumnIndex("intID")));
        appOfflineData.setOfflineData(cursor.getString(cursor.getColumnIndex("offlineData")));
        appOfflineData.setOfflineAction(cursor.getString(cursor.getColumnIndex("offlineAction")));
        appOfflineData.setSendDate(cursor.getString(cursor.getColumnIndex("sendDate")));
        appOfflineData.setCreateDate(cursor.getString(cursor.getColumnIndex("createdDate")));

        return appOfflineData;
    }
}
