package com.synomex.dao;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

import com.synomex.database.Tables;
import com.synomex.model.AppMediaDetails;

import java.util.ArrayList;

/**
 * Persists the images a web app form queued for upload. Instance methods act on the wrapped
 * record; the static helpers read the table by offline data id.
 */
public class AppMediaDetailsDAO extends BaseDAO {

    private AppMediaDetails appMediaDetails;

    public AppMediaDetailsDAO(Context context) {
        super(context);
    }

    public AppMediaDetailsDAO(Context context, AppMediaDetails appMediaDetails) {
        super(context);
        this.appMediaDetails = appMediaDetails;
    }

    @Override
    public int save() throws Exception {
        Uri uri = getContext().getContentResolver().insert(Tables.AppMediaDetailsTable.CONTENT_URI, getContentValues());
        return (int) ContentUris.parseId(uri);
    }

    @Override
    public void update() throws Exception {
        if (appMediaDetails == null) {
            return;
        }
        getContext().getContentResolver().update(Tables.AppMediaDetailsTable.CONTENT_URI, getContentValues(), "_id =?",
                new String[]{String.valueOf(appMediaDetails.getRowId())});
    }

    @Override
    public boolean remove() throws Exception {
        if (appMediaDetails == null) {
            return false;
        }
        return getContext().getContentResolver().delete(Tables.AppMediaDetailsTable.CONTENT_URI, "_id =?",
                new String[]{String.valueOf(appMediaDetails.getRowId())}) > 0;
    }

    /**
     * _id is never put, so an insert lets the provider assign it and an update leaves it.
     */
    protected ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("offlineDataID", appMediaDetails.getOfflineDataID());
        values.put("fileName", appMediaDetails.getFileName());
        values.put("fileSizeBytes", appMediaDetails.getFileSizeBytes());
        values.put("mediaID", appMediaDetails.getMediaID());
        values.put("s3FilePath", appMediaDetails.getS3FilePath());
        values.put("uploadStatus", appMediaDetails.getUploadStatus());
        values.put("instructionNumber", appMediaDetails.getInstructionNumber());
        values.put("imageType", appMediaDetails.getImageType());
        return values;
    }

    /**
     * The stored image for the form step that follows instructionNumber, i.e. the record a new
     * image taken after that step would get (stored with instructionNumber + 1), so taking a step's
     * image again replaces it. Only rows of the given offline data id are used when it is known.
     * The newest such row is used; null when there is none.
     */
    public AppMediaDetails getStoredAppMediaDetails(Context context, String offlineDataID, int instructionNumber) {
        if (instructionNumber == Integer.MAX_VALUE) {
            return null;
        }
        String selection = "instructionNumber =? ";
        String[] selectionArgs = new String[]{String.valueOf(instructionNumber + 1)};
        if (offlineDataID != null) {
            selection += "AND offlineDataID =? ";
            selectionArgs = new String[]{String.valueOf(instructionNumber + 1), offlineDataID};
        }
        Cursor cursor = context.getContentResolver().query(Tables.AppMediaDetailsTable.CONTENT_URI, null,
                selection, selectionArgs, "_id DESC");
        return buildAppMediaDetailsFromCursor(cursor);
    }

    /**
     * The image with this file name in this offline record, or null.
     */
    public static AppMediaDetails getAppMediaDetailsByFileName(Activity activity, String offlineDataID, String fileName) {
        Cursor cursor = activity.getContentResolver().query(Tables.AppMediaDetailsTable.CONTENT_URI, null,
                "offlineDataID =? AND fileName =? ", new String[]{offlineDataID, fileName}, null);
        return buildAppMediaDetailsFromCursor(cursor);
    }

    /**
     * Every image of the offline record, by instruction number. Empty, never null.
     */
    public static ArrayList<AppMediaDetails> getAppMediaDetailsListByOfflineID(Context context, String offlineDataID) {
        CursorLoader cursorLoader = new CursorLoader(context, Tables.AppMediaDetailsTable.CONTENT_URI, null,
                "offlineDataID =? ", new String[]{offlineDataID}, "instructionNumber ASC");
        // loadInBackground runs the query on the calling thread.
        return buildAppMediaDetailsList(cursorLoader.loadInBackground());
    }

    /**
     * The images of the offline record that are uploaded (isUploaded true) or not yet uploaded
     * (false). Empty, never null.
     */
    public static ArrayList<AppMediaDetails> getAppMediaDetailsListByOfflineIDWithUploadedFile(Context context, String offlineDataID,
                                                                                            boolean isUploaded) {
        CursorLoader cursorLoader = new CursorLoader(context, Tables.AppMediaDetailsTable.CONTENT_URI, null,
                "offlineDataID =? AND " + getUploadedSelection(isUploaded), new String[]{offlineDataID, "1"}, "instructionNumber ASC");
        return buildAppMediaDetailsList(cursorLoader.loadInBackground());
    }

    /**
     * The image with this file name in the offline record when its upload state matches
     * isUploaded, else null.
     */
    public static AppMediaDetails getAppMediaDetailsListByOfflineIDWithUploadedFile(Context context, String offlineDataID,
                                                                                  boolean isUploaded, String fileName) {
        Cursor cursor = context.getContentResolver().query(Tables.AppMediaDetailsTable.CONTENT_URI, null,
                "offlineDataID =? AND fileName =? AND " + getUploadedSelection(isUploaded),
                new String[]{offlineDataID, fileName, "1"}, null);
        return buildAppMediaDetailsFromCursor(cursor);
    }

    /**
     * Upload status 1 means uploaded; its value is bound as the last selection argument.
     */
    private static String getUploadedSelection(boolean isUploaded) {
        return isUploaded ? "uploadStatus =? " : "uploadStatus !=? ";
    }

    /**
     * Reads the first row only and always closes the cursor. Null when there is no row or
     * reading fails.
     */
    private static AppMediaDetails buildAppMediaDetailsFromCursor(Cursor cursor) {
        AppMediaDetails details = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                details = getAppMediaDetailsFromCursor(cursor);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return details;
    }

    /**
     * If a row fails to read, the rows already read are kept. The cursor is always closed.
     */
    private static ArrayList<AppMediaDetails> buildAppMediaDetailsList(Cursor cursor) {
        ArrayList<AppMediaDetails> list = new ArrayList<>();
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    list.add(getAppMediaDetailsFromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    private static AppMediaDetails getAppMediaDetailsFromCursor(Cursor cursor) {
        AppMediaDetails details = new AppMediaDetails();
        details.setRowId(cursor.getLong(cursor.getColumnIndex("_id")));
        details.setOfflineDataID(cursor.getString(cursor.getColumnIndex("offlineDataID")));
        details.setFileName(cursor.getString(cursor.getColumnIndex("fileName")));
        details.setFileSizeBytes(cursor.getString(cursor.getColumnIndex("fileSizeBytes")));
        details.setMediaID(cursor.getString(cursor.getColumnIndex("mediaID")));
        details.setS3FilePath(cursor.getString(cursor.getColumnIndex("s3FilePath")));
        details.setUploadStatus(cursor.getInt(cursor.getColumnIndex("uploadStatus")));
        details.setInstructionNumber(cursor.getInt(cursor.getColumnIndex("instructionNumber")));
        details.setImageType(cursor.getInt(cursor.getColumnIndex("imageType")));
        return details;
    }
}
