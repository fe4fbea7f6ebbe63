/*
 * Represents one reaction on a message, with its count and display order, and saves or removes it
 * through ReactionDAO. getAllReactionForMessageId reads a message's stored reactions and, for each
 * one with a positive count, queries the users linked to it through the reaction-details user
 * view, keeping only reactions that have at least one user. The result is a LinkedHashMap, so
 * iterating it follows the order of the DAO's list.
 */
package com.synomex.model.dto;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.CursorLoader;

import com.synomex.dao.ReactionDAO;
import com.synomex.database.Tables;
import com.synomex.model.UserInfo;
import com.synomex.utils.LogUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class Reaction {
    /**
     * -1 means not yet stored; save inserts in that case and keeps the id the DAO returns.
     */
    private long rowId = -1;
    private String reaction;
    private String messageId;
    private int count;
    private int displayOrderId;
    private ReactionDetails reactionDetails;

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public String getReaction() {
        return reaction;
    }

    public void setReaction(String reaction) {
        this.reaction = reaction;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getDisplayOrderId() {
        return displayOrderId;
    }

    public void setDisplayOrderId(int displayOrderId) {
        this.displayOrderId = displayOrderId;
    }

    public void setReactionDetails(ReactionDetails reactionDetails) {
        this.reactionDetails = reactionDetails;
    }

    public ReactionDetails getReactionDetails() {
        return reactionDetails;
    }

    /**
     * Inserts when rowId is still -1, otherwise updates; any exception is logged and swallowed.
     */
    public void save(Context context) {
        try {
            ReactionDAO dao = new ReactionDAO(context, this);
            if (this.rowId == -1)
                this.rowId = dao.save();
            else
                dao.update();
        } catch (Exception e) {
            LogUtility.printErrorMessage(Reaction.class.getSimpleName(), e);
        }
    }

    public void delete(Context context) {
        try {
            ReactionDAO dao = new ReactionDAO(context, this);
            dao.remove();
        } catch (Exception e) {
            LogUtility.printErrorMessage(Reaction.class.getSimpleName(), e);
        }
    }

    /**
     * Returns null only when the DAO list is null, and an empty map when nothing qualifies. For
     * example, reactions with counts 2 and 0 lead to a single user query for the first; if that
     * query finds no users, the map is empty.
     */
    public static HashMap<Reaction, ArrayList<UserInfo>> getAllReactionForMessageId(Context context, String messageId) {
        ArrayList<Reaction> reactionList = ReactionDAO.getStoredReactionList(context, messageId);
        if (reactionList != null) {
            HashMap<Reaction, ArrayList<UserInfo>> reactionHashMap = new LinkedHashMap<>();
            for (Reaction reaction : reactionList) {
                if (reaction.getCount() > 0) {
                    // The long row id is narrowed to int because it serves as the reactionID
                    // filter in the user query.
                    ArrayList<UserInfo> userInfoArrayList = getUserListForReactionId(context, (int) reaction.getRowId());
                    if (userInfoArrayList != null && !userInfoArrayList.isEmpty()) {
                        reactionHashMap.put(reaction, userInfoArrayList);
                    }
                }
            }
            return reactionHashMap;
        } else {
            return null;
        }
    }

    /**
     * Calls loadInBackground directly, so the query runs synchronously on the calling thread
     * rather than through a LoaderManager. On an error the stack trace is printed and whatever
     * users were read so far are returned; the cursor is closed in finally either way.
     */
    private static ArrayList<UserInfo> getUserListForReactionId(Context context, int reactionId) {
        Cursor cursor = null;
        CursorLoader cursorLoader = new CursorLoader(context, Tables.ReactionDetailsTable.CONTENT_URI_USER_DETAILS,
                new String[]{"User.*"},
                "reactionID =?",
                new String[]{String.valueOf(reactionId)}, null);
        ArrayList<UserInfo> userInfoArrayList = new ArrayList<>();
        try {
            cursor = cursorLoader.loadInBackground();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    userInfoArrayList.add(UserInfo.getUserInfoFromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return userInfoArrayList;
    }
}
