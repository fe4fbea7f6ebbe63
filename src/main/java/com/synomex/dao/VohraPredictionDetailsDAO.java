/*
 * Stores and reads prediction detail records through the ContentResolver table at
 * Tables.VohraPredictionDetailsTable.CONTENT_URI, looking them up by user id, organisation id and
 * wound name. The held VPredictionDetails is written by save and update with the columns from
 * getContentValues, and update and remove match it by row id. The list queries call a
 * CursorLoader's loadInBackground directly, and every query turns rows into objects through
 * getVohraPredictionDetailsFromCursor, closing the cursor afterwards.
 * addOrUpdateVohraPredictionDetails takes a JSON record, reuses a stored entry with the same wound
 * name, user and organisation if one exists, overwrites its fields and saves it with the whole
 * JSON kept as text.
 */
package com.synomex.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;

import com.synomex.App;
import com.synomex.database.Tables;
import com.synomex.model.VPredictionDetails;
import com.synomex.utils.LogUtility;
import com.synomex.utils.Utility;

import java.util.ArrayList;

import org.json.JSONObject;

public class VohraPredictionDetailsDAO extends BaseDAO {

    /**
     * Prefix for the debug messages logged by addOrUpdateVohraPredictionDetails.
     */
    private static final String TAG = VohraPredictionDetailsDAO.class.getSimpleName();
    /**
     * Record for save, update and remove; the one-argument constructor leaves it null, and update
     * and remove then return without touching the table.
     */
    VPredictionDetails vPredictionDetails;


    public VohraPredictionDetailsDAO(Context context, VPredictionDetails vPredictionDetails) {
        super(context);
        this.vPredictionDetails = vPredictionDetails;
    }

    public VohraPredictionDetailsDAO(Context context) {
        super(context);
    }

    @Override
    public int save() throws Exception {

        // Returns the id parsed from the last path segment of the URI the insert gives back; the
        // record's own row id is not updated.
        Uri uri = this.getContext().getContentResolver().insert(Tables.VohraPredictionDetailsTable.CONTENT_URI, getContentValues());

        return (int) ContentUris.parseId(uri);
    }

    @Override
    public void update() throws Exception {
        if (vPredictionDetails == null) {
            return;
        }

        // Matches the single row whose _id equals the record's row id.
        this.getContext().getContentResolver().update(Tables.VohraPredictionDetailsTable.CONTENT_URI, getContentValues(), "_id =?", new String[]{String.valueOf(vPredictionDetails.getRow_id())});
    }

    @Override
    public boolean remove() throws Exception {
        if (vPredictionDetails == null) {
            return false;
        }
        return this.getContext().getContentResolver().delete(Tables.VohraPredictionDetailsTable.CONTENT_URI, "_id =?", new String[]{String.valueOf(vPredictionDetails.getRow_id())}) > 0;
    }

    /**
     * item_id is matched against the woundName column, deleting every such row for all users and
     * organisations; the application context is used so no Context is needed. Null or empty input
     * returns false without querying.
     */
    public static boolean deletePredictionDetailsByWoundName(String item_id) {
        if (TextUtils.isEmpty(item_id)) {
            return false;
        }

        return App.getInstance().getApplicationContext().getContentResolver().delete(Tables.VohraPredictionDetailsTable.CONTENT_URI, "woundName =?", new String[]{String.valueOf(item_id)}) > 0;
    }


    /**
     * Returns the first row or null for a null, empty or failing cursor, and closes the cursor in
     * every case.
     */
    private static VPredictionDetails buildVohraPredictionDetailsFromCursor(Cursor cursor) {
        VPredictionDetails vPredictionDetails = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                vPredictionDetails = getVohraPredictionDetailsFromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return vPredictionDetails;
    }


    /**
     * Column names must match those read in getVohraPredictionDetailsFromCursor; _id is not put,
     * so update never changes a row's id.
     */
    protected ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("userID", vPredictionDetails.getUserID());
        cv.put("organizationID", vPredictionDetails.getOrganizationID());
        cv.put("appID", vPredictionDetails.getAppID());
        cv.put("age", vPredictionDetails.getAge());
        cv.put("gender", vPredictionDetails.getGender());
        cv.put("woundName", vPredictionDetails.getWoundName());
        cv.put("woundLocation", vPredictionDetails.getWoundLocation());
        cv.put("diabetes", vPredictionDetails.getDiabetes());
        cv.put("status", vPredictionDetails.getStatus());
        cv.put("PredictionDetailsJson", vPredictionDetails.getPredictionDetailsJson());

        return cv;
    }



    public static ArrayList<VPredictionDetails> getVohraPredictionDetailsListByUserID(Context context, String userId,
                                                                                      String organisationId) {
        // loadInBackground is called directly, so the query runs synchronously on the calling
        // thread.
        CursorLoader loader = new CursorLoader(context, Tables.VohraPredictionDetailsTable.CONTENT_URI, null,
                "userID =? AND organizationID =? "
                , new String[]{userId, organisationId}, null);
        return buildVohraPredictionDetailsList(loader.loadInBackground());
    }

    public static ArrayList<VPredictionDetails> getVohraPredictionDetailsListBySearch(Context context, String searchValue, String userId, String organisationId) {
        // searchValue is wrapped in % on both sides, so "leg" matches "left leg ulcer"; % or _
        // typed inside it still act as LIKE wildcards, and a null searchValue becomes the text
        // "%null%".
        CursorLoader loader = new CursorLoader(context, Tables.VohraPredictionDetailsTable.CONTENT_URI, null,
                "userID =? AND organizationID =? AND woundName LIKE ? "
                , new String[]{userId, organisationId, "%" + searchValue + "%"}, null);
        return buildVohraPredictionDetailsList(loader.loadInBackground());
    }

    public VPredictionDetails getStoredVohraPredictionDetailsByWoundName(Context context, String wound_name, String userId, String organisationId) {
        // All three values must match; only the first matching row is returned, or null.
        Cursor cursor = context.getContentResolver().query(Tables.VohraPredictionDetailsTable.CONTENT_URI, null,
                "woundName =? AND userID =? AND organizationID =? "
                , new String[]{wound_name, userId, organisationId}, null);
        return buildVohraPredictionDetailsFromCursor(cursor);
    }

    /**
     * Reads every row from the first and closes the cursor in finally; if a row throws, the rows
     * read before it are still returned.
     */
    private static ArrayList<VPredictionDetails> buildVohraPredictionDetailsList(Cursor cursor) {
        ArrayList<VPredictionDetails> vPredictionDetailsArrayList = new ArrayList<>();
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    vPredictionDetailsArrayList.add(getVohraPredictionDetailsFromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return vPredictionDetailsArrayList;
    }

    /**
     * The cursor must already sit on a valid row and hold every named column, which the null
     * projection in these queries supplies.
     */
    public static VPredictionDetails getVohraPredictionDetailsFromCursor(Cursor cursor) {
        VPredictionDetails vPredictionDetails = new VPredictionDetails();
        vPredictionDetails.setRow_id(cursor.getLong(cursor.getColumnIndex("_id")));
        vPredictionDetails.setUserID(cursor.getString(cursor.getColumnIndex("userID")));
        vPredictionDetails.setOrganizationID(cursor.getString(cursor.getColumnIndex("organizationID")));
        vPredictionDetails.setAppID(cursor.getString(cursor.getColumnIndex("appID")));
        vPredictionDetails.setWoundName(cursor.getString(cursor.getColumnIndex("woundName")));
        vPredictionDetails.setWoundLocation(cursor.getString(cursor.getColumnIndex("woundLocation")));
        vPredictionDetails.setAge(cursor.getString(cursor.getColumnIndex("age")));
        vPredictionDetails.setGender(cursor.getString(cursor.getColumnIndex("gender")));
        vPredictionDetails.setDiabetes(cursor.getString(cursor.getColumnIndex("diabetes")));
        vPredictionDetails.setStatus(cursor.getString(cursor.getColumnIndex("status")));
        vPredictionDetails.setPredictionDetailsJson(cursor.getString(cursor.getColumnIndex("PredictionDetailsJson")));
        return vPredictionDetails;
    }

    public static void addOrUpdateVohraPredictionDetails(JSONObject jsonObject) {
        // A null object is ignored. Any exception, including one from the save, is caught and only
        // its message logged, so callers get no sign of failure.
        if (jsonObject != null) {
            try {
                String user_id = Utility.getStringObjectValue(jsonObject,
                        "userID");
                String organizationId = Utility.getStringObjectValue(jsonObject,
                        "organizationID");
                String app_id = Utility.getStringObjectValue(jsonObject,
                        "appID");
                String wound_name = Utility.getStringObjectValue(jsonObject,
                        "woundName");
                String wound_location = Utility.getStringObjectValue(jsonObject,
                        "woundLocation");
                String age = Utility.getStringObjectValue(jsonObject,
                        "age");
                String gender = Utility.getStringObjectValue(jsonObject,
                        "gender");
                String diabetes = Utility.getStringObjectValue(jsonObject,
                        "diabetes");
                String status = Utility.getStringObjectValue(jsonObject,
                        "status");

                // This DAO holds no record; it exists only to run the instance lookup below.
                VohraPredictionDetailsDAO vohraPredictionDetailsDAO = new VohraPredictionDetailsDAO(App.getInstance().getApplicationContext());
                // A stored entry with the same wound name, user and organisation is reused so its
                // row id carries into the save; otherwise a fresh record is built.
                VPredictionDetails vPredictionDetails = vohraPredictionDetailsDAO.getStoredVohraPredictionDetailsByWoundName(App.getInstance().getApplicationContext(),
                        wound_name, user_id, organizationId);
                if (vPredictionDetails == null) {
                    vPredictionDetails = new VPredictionDetails();
                }

                vPredictionDetails.setUserID(user_id);
                vPredictionDetails.setOrganizationID(organizationId);
                vPredictionDetails.setAppID(app_id);
                vPredictionDetails.setWoundName(wound_name);
                vPredictionDetails.setWoundLocation(wound_location);
                vPredictionDetails.setAge(age);
                vPredictionDetails.setGender(gender);
                vPredictionDetails.setDiabetes(diabetes);
                vPredictionDetails.setStatus(status);
                // The whole incoming object is kept as text, so keys with no column of their own
                // are still stored there.
                vPredictionDetails.setPredictionDetailsJson(jsonObject.toString());
                vPredictionDetails.save(App.getInstance().getApplicationContext());

            } catch (Exception e) {
                LogUtility.printDebugMessage(TAG + " : "+e.getMessage());

            }
        }
    }

}
