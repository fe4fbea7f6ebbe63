/*
 * Links one user to one reaction by reaction id and persists that link through ReactionDetailsDAO.
 * save inserts when rowId is still -1 and keeps the returned id, otherwise it updates; delete
 * removes the row. Both log and swallow any exception.
 */
package com.synomex.model.dto;

import android.content.Context;

import com.synomex.dao.ReactionDetailsDAO;
import com.synomex.utils.LogUtility;

public class ReactionDetails {
    /**
     * Stays -1 until the first successful save stores the id the DAO insert returns.
     */
    private long rowId=-1;
    private int reactionId;
    private String userId;

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public int getReactionId() {
        return reactionId;
    }

    public void setReactionId(int reactionId) {
        this.reactionId = reactionId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void save(Context context) {
        try {
            ReactionDetailsDAO dao = new ReactionDetailsDAO(context, this);
            if (this.rowId == -1)
                this.rowId = dao.save();
            else
                dao.update();
        } catch (Exception e) {
            LogUtility.printErrorMessage(ReactionDetails.class.getSimpleName(), e);
        }
    }
    public void delete(Context context) {
        try {
            ReactionDetailsDAO dao = new ReactionDetailsDAO(context, this);
            dao.remove();
        } catch (Exception e) {
            LogUtility.printErrorMessage(ReactionDetails.class.getSimpleName(), e);
        }
    }
}
