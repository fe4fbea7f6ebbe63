/*
 * Stores and looks up a background image per chat in ChatBGTable through the content resolver.
 * Each row pairs a chat id with an organisation id and holds the image as raw bytes. Lookups scope
 * the chat id to the current user's organisation. save, update and remove act on the held ChatBG,
 * and update and remove find its row by row id.
 */
package com.synomex.dao;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.loader.content.CursorLoader;

import com.synomex.database.Tables;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.dto.ChatBG;

public class ChatBGDAO extends BaseDAO {
    /**
     * The context-only constructor fills this with an empty ChatBG, so the null checks below only
     * trip when the two-argument constructor is given null.
     */
    private ChatBG mChatBG;

    /**
     * Used by getChatBGInfo, whose arguments must follow this placeholder order: chat id first,
     * then org ID.
     */
    private String whereClause = "chatId =? AND orgID =?";

    public ChatBGDAO(Context context) {
        super(context);
        mChatBG = new ChatBG();
    }

    public ChatBGDAO(Context context, ChatBG cBG) {
        super(context);
        this.mChatBG= cBG;
    }

    public ChatBG getChatBG() {
        return mChatBG;
    }

    /**
     * Returns null when there is no record; _id is left out, so an update never rewrites the row
     * id.
     */
    public ContentValues getContentValue() {
        if(mChatBG== null) {
            return null;
        }

        ContentValues values = new ContentValues();

        values.put("chatId", mChatBG.getChatId());
        values.put("orgID", mChatBG.getOrgId());
        values.put("chatBGImage", mChatBG.getChatBGImageData());

        return values;
    }

    @Override
    public int save() {
        if (mChatBG== null) {
            return -1;
        }
        Uri uri = getContext().getContentResolver().insert(Tables.ChatBGTable.CONTENT_URI, getContentValue());
        // Gives -1 both when there is no record and when the provider returns no URI.
        return (uri != null) ? (int) ContentUris.parseId(uri) : -1;
    }

    /**
     * Reads the current row only; the caller must already have moved the cursor onto it.
     */
    private ChatBG getChatBGFromCursor(Cursor cursor) {
        ChatBG cBG = new ChatBG();

        cBG.setRowId(cursor.getInt(cursor.getColumnIndex("_id")));
        cBG.setChatId(cursor.getString(cursor.getColumnIndex("chatId")));
        cBG.setOrgId(cursor.getString(cursor.getColumnIndex("orgID")));
        cBG.setChatBGImageData(cursor.getBlob(cursor.getColumnIndex("chatBGImage")));

        return cBG;
    }

    /**
     * A null chatId returns null without a query. The org ID comes from
     * AuthenticatedUser.currentUser(), and any exception while querying is caught and gives null.
     * Only the first matching row is used, and the load runs on the calling thread.
     */
    public ChatBG getChatBGInfo(String chatId) {
        ChatBG cBG = null;
        if(chatId == null) {
            return null;
        }

        Cursor cursor = null;
        try {
            CursorLoader cLoader = new CursorLoader(getContext(), Tables.ChatBGTable.CONTENT_URI, null, whereClause, new String[]{chatId, AuthenticatedUser.currentUser().getOrgID()}, null);
            cursor = cLoader.loadInBackground();
            if(cursor != null && cursor.moveToFirst()) {
                cBG = getChatBGFromCursor(cursor);
            }
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return cBG;
    }

    @Override
    public void update() {
        if(mChatBG== null) {
            return ;
        }

        // Rewrites chatId, orgID and image on the row whose _id equals the held row id, so the
        // ChatBG must carry the id it was loaded with.
        getContext().getContentResolver().update(Tables.ChatBGTable.CONTENT_URI, getContentValue(), "_id =? ", new String[]{String.valueOf(mChatBG.getRowId())});
    }

    @Override
    public boolean remove() {
        if(mChatBG== null) {
            return false;
        }

        // True only if the provider reports a deleted row.
        return getContext().getContentResolver().delete(Tables.ChatBGTable.CONTENT_URI, "_id =? ", new String[] { String.valueOf(mChatBG.getRowId()) }) > 0;
    }
}
