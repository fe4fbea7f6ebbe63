package com.synomex.dao;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import com.synomex.App;
import com.synomex.database.Tables;
import com.synomex.model.dto.Reaction;
import com.synomex.model.dto.ReactionDetails;
import com.synomex.utils.Utility;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data access for reactions. There is one row per reaction code and message. count holds how many
 * users currently have it, and ReactionDetails rows record who.
 */
public class ReactionDAO extends BaseDAO {
    Reaction reaction;

    public ReactionDAO(Context context) {
        super(context);
        reaction = new Reaction();
    }

    public ReactionDAO(Context context, Reaction reaction) {
        super(context);
        this.reaction = reaction;
    }

    /**
     * get local reaction object
     *
     * @return get local reaction object
     */
    public Reaction getReaction() {
        return reaction;
    }

    public void updateItem(JSONObject messageReactionJSON, String messageId) throws JSONException {
        updateItem(messageReactionJSON, messageId, false);
    }

    /**
     * parse json represent reaction object
     *
     * @param messageReactionJSON reaction json object
     * @param messageId           message id
     */
    public void updateItem(JSONObject messageReactionJSON, String messageId, boolean isArray) throws JSONException {
        // Positional form: 0 reaction code, 1 user id, 2 server id.
        String reactionString = (String) Utility.getJsonObjectValue(messageReactionJSON, isArray ? "0" : "shortcode");
        String userId = (String) Utility.getJsonObjectValue(messageReactionJSON, isArray ? "1" : "userId");
        // A missing server id gives display order 0. A non-numeric one throws JSONException out of
        // this method, because this read is outside the try below.
        int serverId = 0;
        if (messageReactionJSON.has(isArray ? "2" : "serverId")) {
            serverId = messageReactionJSON.getInt(isArray ? "2" : "serverId");
        }
        ReactionDetails reactionDetails = null;
        ReactionDetailsDAO reactionDetailsDAO = new ReactionDetailsDAO(getContext());
        // From here every exception is printed and swallowed, including NullPointerException for
        // an empty reaction code or message id. The caller cannot tell that nothing was stored.
        try {
            reaction = getStoredReaction(getContext(), reactionString, messageId);

            if (reaction == null) {
                reaction = new Reaction();
                reaction.setMessageId(messageId);
                reaction.setReaction(reactionString);
                // Display order is set only on creation. Later events for the same reaction keep
                // the first server id.
                reaction.setDisplayOrderId(serverId);
                reaction.setCount(1);
            } else {
                // Checks whether this user already holds the reaction. For example, count 1 and
                // the same user again gives count 0 and a deleted detail row, while another user
                // gives 2.
                reactionDetails = reactionDetailsDAO.getStoredReactionDetails(getContext(), userId, (int) reaction.getRowId());
                // an existing reaction by this user is toggled off, otherwise it is added
                int count = reactionDetails != null ? reaction.getCount() - 1 : reaction.getCount() + 1;
                // Count can reach 0. The row is kept, and getTotalCountOfReaction skips it.
                reaction.setCount(count);
                if (reactionDetails != null) {
                    reactionDetails.delete(getContext());
                }
            }
            // Saved before details are created, because they take reaction.getRowId().
            reaction.save(getContext());

            // A non-null reactionDetails here means the user's reaction was just removed, so no
            // new detail row is added.
            if (reactionDetails == null) {
                reactionDetails = new ReactionDetails();
                reactionDetails.setUserId(userId);
                // Row id narrowed from long to int.
                reactionDetails.setReactionId((int) reaction.getRowId());
                reactionDetails.save(getContext());
                reaction.setReactionDetails(reactionDetails);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * save reaction item to storage
     *
     * @return row id of the saved item, -1 if unable to save
     */
    @Override
    public int save() throws Exception {
        if (reaction == null) {
            return -1;
        }

        Uri result = getContext().getContentResolver().insert(Tables.ReactionTable.CONTENT_URI, getContentValue());

        return result != null ? (int) ContentUris.parseId(result) : -1;
    }

    /**
     * update existing reaction item
     */
    @Override
    public void update() throws Exception {
        if (reaction == null) {
            return;
        }

        getContext().getContentResolver().update(Tables.ReactionTable.CONTENT_URI, getContentValue(),
                "_id =?", new String[]{String.valueOf(reaction.getRowId())});
    }

    /**
     * remove existing reaction item
     *
     * @return true if removed, otherwise cannot remove item
     */
    @Override
    public boolean remove() throws Exception {
        if (reaction == null) {
            return false;
        }

        return getContext().getContentResolver().delete(Tables.ReactionTable.CONTENT_URI,
                "_id =?", new String[]{String.valueOf(reaction.getRowId())}) > 0;
    }

    /**
     * remove all reaction items
     *
     * @return true if any item was removed, otherwise false
     */
    public static boolean removeAll(Context context) {
        // Deletes reaction rows for every message. Reaction details rows are not touched here.
        return context.getContentResolver().delete(Tables.ReactionTable.CONTENT_URI, null, null) > 0;
    }

    /**
     * remove all reaction items related to message id
     *
     * @return true if any item was removed, otherwise false
     */
    public static boolean removeAll(Context context, String messageId) {
        // Unlike the getters, messageId is not checked for empty.
        return context.getContentResolver().delete(Tables.ReactionTable.CONTENT_URI, "messageID =?", new String[]{messageId}) > 0;
    }


    /**
     * get content values for reaction object
     *
     * @return contents values for reaction object
     */
    private ContentValues getContentValue() {
        // Only reaction fields are written. _id is left to the provider and details are stored
        // separately.
        ContentValues cV = new ContentValues();
        cV.put("reaction", reaction.getReaction());
        cV.put("messageID", reaction.getMessageId());
        cV.put("count", reaction.getCount());
        cV.put("displayOrder", reaction.getDisplayOrderId());
        return cV;
    }

    /**
     * get a list of existing reaction for a given message id
     *
     * @param context   activity context
     * @param messageId target message id which reactions are required
     * @return a list of reaction for a given message id
     */
    public static ArrayList<Reaction> getStoredReactionList(Context context, String messageId) {
        if (TextUtils.isEmpty(messageId)) {
            throw new NullPointerException("message id is null or empty");
        }

        // No sort order is given, so the order comes from the provider. displayOrder is not
        // applied here.
        Cursor cursor = context.getContentResolver().query(Tables.ReactionTable.CONTENT_URI, null,
                "messageID =?", new String[]{messageId}, null);
        return buildReactionListFromCursor(cursor);
    }


    /**
     * get a reaction
     *
     * @param context   activity context
     * @param reaction  reaction string
     * @param messageId messageId
     * @return a reaction
     */
    public Reaction getStoredReaction(Context context, String reaction, String messageId) {
        // Both values are required and are rejected with NullPointerException.
        if (TextUtils.isEmpty(reaction)) {
            throw new NullPointerException("reaction is null or empty");
        } else if (TextUtils.isEmpty(messageId)) {
            throw new NullPointerException("message Id is null or empty");
        }

        // If several rows match, only the first is used.
        Cursor cursor = context.getContentResolver().query(Tables.ReactionTable.CONTENT_URI, null,
                "reaction =? AND messageID =?", new String[]{reaction, messageId}, null);
        return buildReactionFromCursor(cursor);
    }

    /**
     * create reaction list from the data provided by cursor
     *
     * @param cursor cursor which contains reaction related records
     * @return reaction list from cursor data
     */
    private static ArrayList<Reaction> buildReactionListFromCursor(Cursor cursor) {
        // Returns an empty or partial list, not null, when the cursor is null, has no rows or
        // fails mid-read.
        ArrayList<Reaction> reactionList = null;
        try {
            reactionList = new ArrayList<>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    reactionList.add(getReactionFromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return reactionList;
    }

    /**
     * create reaction  from the data provided by cursor
     *
     * @param cursor cursor which contains reactions related records
     * @return reaction from cursor data
     */
    private Reaction buildReactionFromCursor(Cursor cursor) {
        Reaction reaction = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                reaction = getReactionFromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return reaction;
    }

    /**
     * get reaction data from cursor
     *
     * @param cursor cursor which contains data
     * @return reaction object from cursor data
     */
    public static Reaction getReactionFromCursor(Cursor cursor) {
        Reaction reaction = new Reaction();
        reaction.setRowId(cursor.getLong(cursor.getColumnIndex("_id")));
        reaction.setReaction(cursor.getString(cursor.getColumnIndex("reaction")));
        reaction.setMessageId(cursor.getString(cursor.getColumnIndex("messageID")));
        reaction.setCount(cursor.getInt(cursor.getColumnIndex("count")));
        reaction.setDisplayOrderId(cursor.getInt(cursor.getColumnIndex("displayOrder")));
        return reaction;
    }

    /**
     * Counts reaction rows with count > 0, not users. Rows with counts 3 and 0 give 1.
     */
    public static int getTotalCountOfReaction(String messageID) {
        ContentResolver aContentResolver = App.getInstance().getApplicationContext().getContentResolver();
        Cursor cursor = null;
        int count = 0;
        try {

            if (TextUtils.isEmpty(messageID)) {
                return 0;
            }

            cursor = aContentResolver.query(Tables.ReactionTable.CONTENT_URI,
                    new String[]{"count(messageID) AS COUNT"}, "messageID =? AND count > 0", new String[]{messageID}, null);

            if (cursor != null && cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex("COUNT"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * A null list is ignored. Remote and operation failures are printed and swallowed, so the
     * caller cannot tell whether any operation was applied.
     */
    public static void applyBatch(ArrayList<ContentProviderOperation> operations) {
        if (operations == null) {
            return;
        }
        try {
            App.getInstance().getContentResolver().applyBatch("com.ageless.database", operations);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }
}
