package com.synomex.model.dto;

import android.app.Activity;
import android.content.Context;

import com.synomex.dao.ChatBGDAO;
import com.synomex.utils.LogUtility;

/**
 * The chat background image chosen for a chat, kept per organization in the ChatBG table. A
 * rowId of -1 marks a background not stored yet.
 */
public class ChatBG {

    private static final String TAG = ChatBG.class.getSimpleName();

    private int rowId = -1;
    private String chatId;
    private String orgId;
    private byte[] chatBGImageData;

    public int getRowId() {
        return rowId;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public byte[] getChatBGImageData() {
        return chatBGImageData;
    }

    public void setChatBGImageData(byte[] chatBGImageData) {
        this.chatBGImageData = chatBGImageData;
    }

    /**
     * Inserts when not yet stored and keeps the new row id, otherwise updates the stored row.
     */
    public void save(Activity activity) {
        try {
            ChatBGDAO chatBGDAO = new ChatBGDAO(activity, this);
            if (rowId == -1) {
                rowId = chatBGDAO.save();
            } else {
                chatBGDAO.update();
            }
        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
        }
    }

    /**
     * Deletes the stored row. Returns true when a row was removed.
     */
    public boolean remove(Context context) {
        try {
            return new ChatBGDAO(context, this).remove();
        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
        }
        return false;
    }
}
