package com.synomex.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;

import com.synomex.database.Tables;
import com.synomex.model.dto.Reaction;
import com.synomex.model.dto.ReactionDetails;
import com.synomex.utils.Utility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data access class for reaction details
 */
public class ReactionDetailsDAO extends BaseDAO {
    /**
     * reaction details object
     */
    ReactionDetails reactionDetails;

    public ReactionDetailsDAO(Context context) {
        super(context);
        reactionDetails = new ReactionDetails();
    }

    public ReactionDetailsDAO(Context context, ReactionDetails reactionDetails) {
        super(context);
        this.reactionDetails = reactionDetails;

    }

    /**
     * parse json reaction details object
     *
     * @param messageReactionDetailsJSON reaction details json object
     */
    public void updateItem(JSONObject messageReactionDetailsJSON, int reactionId) throws JSONException {
        // Any negative reaction id is ignored without writing. getStoredReactionDetails treats
        // only -1 specially.
        if (reactionId < 0) {
            return;
        }

        // Only the user id comes from JSON. The reaction id is supplied by the caller.
        String userId = (String) Utility.getJsonObjectValue(messageReactionDetailsJSON, "userId");

        // An empty user id throws NullPointerException out of this method, since this call is not
        // wrapped in a try.
        reactionDetails = getStoredReactionDetails(getContext(), userId, reactionId);

        if (reactionDetails == null) {
            reactionDetails = new ReactionDetails();
        }
        reactionDetails.setUserId(userId);
        reactionDetails.setReactionId(reactionId);

        // Reuses the matching row when one exists. Unlike ReactionDAO.updateItem, this never
        // toggles a reaction off.
        reactionDetails.save(getContext());
    }

    /**
     * save reaction details item to storage
     *
     * @return row id of the saved item, -1 if unable to save
     */
    @Override
    public int save() throws Exception {
        if (reactionDetails == null) {
            return -1;
        }

        Uri result = getContext().getContentResolver().insert(Tables.ReactionDetailsTable.CONTENT_URI, getContentValue());

        // parseId returns a long, and the cast narrows it to int.
        return result != null ? (int) ContentUris.parseId(result) : -1;
    }

    /**
     * update existing details item
     */
    @Override
    public void update() throws Exception {
        if (reactionDetails == null) {
            return;
        }

        // Matches by row id alone, so the object must carry a row id read from a stored row.
        getContext().getContentResolver().update(Tables.ReactionDetailsTable.CONTENT_URI, getContentValue(),
                "_id =?", new String[]{String.valueOf(reactionDetails.getRowId())});
    }

    /**
     * remove existing reaction details item
     *
     * @return true if removed, otherwise cannot remove item
     */
    @Override
    public boolean remove() throws Exception {
        if (reactionDetails == null) {
            return false;
        }

        return getContext().getContentResolver().delete(Tables.ReactionDetailsTable.CONTENT_URI,
                "_id =?", new String[]{String.valueOf(reactionDetails.getRowId())}) > 0;
    }

    /**
     * get content values for reaction details object
     *
     * @return contents values for reaction details object
     */
    private ContentValues getContentValue() {
        ContentValues cV = new ContentValues();
        // _id is never written, so the provider assigns it on insert.
        cV.put("reactionID", reactionDetails.getReactionId());
        cV.put("userID", reactionDetails.getUserId());
        return cV;
    }


    /**
     * get a reaction detail for a given reaction id
     *
     * @param context    activity context
     * @param reactionId target reaction id which reaction details are required
     * @param userId     user id
     * @return a reaction details for a given id
     */
    public ReactionDetails getStoredReactionDetails(Context context, String userId, int reactionId) {
        if (TextUtils.isEmpty(userId)) {
            throw new NullPointerException("userId or is null or empty");
        }

        // -1 is the value save() returns on failure. No query is made for it.
        if (reactionId == -1) {
            return null;
        }
        // The reaction id is bound as a string argument.
        Cursor cursor = context.getContentResolver().query(Tables.ReactionDetailsTable.CONTENT_URI, null,
                "userID =? AND reactionID =?", new String[]{userId, String.valueOf(reactionId)}, null);

        return buildReactionDetailsFromCursor(cursor);
    }


    /**
     * build reaction details object from cursor
     *
     * @param cursor cursor which contains reaction details record
     * @return reaction details object created from cursor data
     */
    private ReactionDetails buildReactionDetailsFromCursor(Cursor cursor) {
        // Null means no match, a null cursor or a read error.
        ReactionDetails reactionDetails = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                reactionDetails = getReactionDetailsFromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return reactionDetails;
    }

    /**
     * get a reaction details object from cursor
     *
     * @param cursor cursor which contains data
     * @return a reaction details object from cursor data
     */
    public static ReactionDetails getReactionDetailsFromCursor(Cursor cursor) {
        // Reads the current row without moving the cursor. A missing column makes the read throw.
        ReactionDetails reactionDetails = new ReactionDetails();

        reactionDetails.setRowId(cursor.getLong(cursor.getColumnIndex("_id")));
        reactionDetails.setReactionId(cursor.getInt(cursor.getColumnIndex("reactionID")));
        reactionDetails.setUserId(cursor.getString(cursor.getColumnIndex("userID")));

        return reactionDetails;
    }


    /**
     * create reaction details list from the data provided by cursor
     *
     * @param cursor cursor which contains reaction details related records
     * @return reaction details list from cursor data
     */
    public static ArrayList<ReactionDetails> buildReactionDetailsListFromCursor(Cursor cursor) {
        // Returns an empty or partial list, never null, and always closes the cursor.
        ArrayList<ReactionDetails> reactionDetailsList = new ArrayList<>();
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    reactionDetailsList.add(getReactionDetailsFromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return reactionDetailsList;
    }


    /**
     * get stored reaction details list for a given reaction
     *
     * @param context  activity context
     * @param reaction reaction object
     * @return reaction details list for the reaction
     */
    public static ArrayList<ReactionDetails> getStoredReactionDetailsListForReaction(Context context, Reaction reaction) {
        // A null reaction throws NullPointerException. The query runs synchronously on the calling
        // thread and has no sort order.
        CursorLoader loader = new CursorLoader(context, Tables.ReactionDetailsTable.CONTENT_URI, null,
                "reactionID =?", new String[]{String.valueOf(reaction.getRowId())}, null);

        return buildReactionDetailsListFromCursor(loader.loadInBackground());
    }
}
