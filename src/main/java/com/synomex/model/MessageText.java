/*
 * Holds the text body of a chat message and stores it in the chat message text table, linked to
 * its parent message by row id and by message id. save, update and updateChatMessageId write
 * straight through the ContentResolver, while newInsert, newUpdate and updateMessageId return
 * ContentProviderOperations to be run in a batch. update acts as an upsert: it changes
 * message_content by message id and inserts a new row only when nothing matched and no row with
 * that id exists.
 */
package com.synomex.model;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;

import com.synomex.constant.AppConstant;
import com.synomex.database.Tables;
import com.synomex.delegate.ICacheable;
import com.synomex.utils.LogUtility;

public class MessageText implements ICacheable {
    public final static String TAG = "MessageText";

    /**
     * Row id of the parent chat message, written as chatMessageRowId by save and by
     * updateChatMessageId's selection.
     */
    private long messageRowId;
    private String messageId;
    private String msgData;

    public MessageText() {
    }

    /**
     * Builds a text object only for the six text-bearing message types listed; any other type
     * gives null, so callers check before using the result.
     */
    public static MessageText createMessageTextObject(int type, String messageId, String msgData) {
        switch (type) {
            case AppConstant.MessageType.TYPE_MESSAGE:
            case AppConstant.MessageType.TYPE_ACTIVTY:
            case AppConstant.MessageType.TYPE_POST:
            case AppConstant.MessageType.TYPE_NOTE:
            case AppConstant.MessageType.TYPE_MAP_APP:
            case AppConstant.MessageType.TYPE_MESSAGE_REPLY:
                return new MessageText(messageId, msgData);
            default:
                return null;
        }
    }

    /**
     * @return the messageRowId
     */
    public long getMessageRowId() {
        return messageRowId;
    }

    /**
     * @param messageRowId the messageRowId to set
     */
    public void setMessageRowId(long messageRowId) {
        this.messageRowId = messageRowId;
    }

    /**
     * @return the msgData
     */
    public String getMsgData() {
        return msgData;
    }

    /**
     * @param msgData the msgData to set
     */
    public void setMsgData(String msgData) {
        this.msgData = msgData;
    }

    /**
     * @return the messageId
     */
    public String getMessageId() {
        return messageId;
    }

    /**
     * @param messageId the messageId to set
     */
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public MessageText(String msgData) {

        this.msgData = msgData;
    }

    public MessageText(String messageId, String msgData) {

        this.messageId = messageId;
        this.msgData = msgData;
    }

    /**
     * Inserts the parent row id, message id and text together in one row; provider errors are
     * logged and swallowed.
     */
    @Override
    public int save(Context context) {
        try {
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = getContentValues();
            resolver.insert(Tables.ChatMessageTableModel.ChatMessageText.CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtility.printErrorMessage(TAG, e);
        }
        return -1;
    }

    private ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("chatMessageRowId", messageRowId);
        contentValues.put("chatMessageTextId", messageId);
        contentValues.put("message_content", msgData);
        return contentValues;
    }

    public ContentProviderOperation newInsert() {
        return ContentProviderOperation
                .newInsert(Tables.ChatMessageTableModel.ChatMessageText.CONTENT_URI)
                .withValueBackReference("chatMessageRowId", 0)
                .withValue("chatMessageTextId", messageId)
                .withValue("message_content", msgData)
                .withYieldAllowed(true).build();
    }

    /**
     * Replaces only message_content on rows with this message id; the row id and message id
     * columns stay as they are.
     */
    public ContentProviderOperation newUpdate() {
        return ContentProviderOperation
                .newUpdate(Tables.ChatMessageTableModel.ChatMessageText.CONTENT_URI)
                .withSelection("chatMessageTextId =?",
                        new String[]{messageId})
                .withValue("message_content", msgData)
                .withYieldAllowed(true).build();
    }

    public void update(Context context) {
        try {
            // A null or empty body is never written, so this call cannot blank out existing text.
            if (TextUtils.isEmpty(msgData))
                return;
            ContentResolver resolver = context.getContentResolver();
            String where = "chatMessageTextId =?";
            String[] selectionArgs = new String[]{messageId};
            ContentValues values = new ContentValues();
            values.put("message_content", msgData);
            int id = resolver.update(Tables.ChatMessageTableModel.ChatMessageText.CONTENT_URI,
                    values, where, selectionArgs);
            // Zero updated rows may mean the row is missing, so isExist rechecks by message id
            // before save inserts; updating id m1 with no m1 row yields one new row holding
            // messageRowId, m1 and the text.
            if (id <= 0) {
                if (!isExist(context))
                    save(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtility.printErrorMessage(TAG, e);
        }
    }

    /**
     * Batch form of updateChatMessageId: both set chatMessageTextId on the row found by
     * chatMessageRowId, leaving the text unchanged.
     */
    public ContentProviderOperation updateMessageId() {
        String where = "chatMessageRowId =?";
        String[] selectionArgs = new String[]{Long.toString(messageRowId)};
        ContentValues values = new ContentValues();
        values.put("chatMessageTextId", messageId);
        return ContentProviderOperation
                .newUpdate(Tables.ChatMessageTableModel.ChatMessageText.CONTENT_URI)
                .withSelection(where, selectionArgs)
                .withValues(values)
                .build();
    }

    public void updateChatMessageId(Context context) {
        try {
            ContentResolver resolver = context.getContentResolver();
            String where = "chatMessageRowId =?";
            String[] selectionArgs = new String[]{Long.toString(messageRowId)};
            ContentValues values = new ContentValues();
            values.put("chatMessageTextId", messageId);
            int id = resolver.update(Tables.ChatMessageTableModel.ChatMessageText.CONTENT_URI,
                    values, where, selectionArgs);
            LogUtility.printDebugMessage("MessageText:: updateChatMessageId :: ID:" + Integer.toString(id) + "Message Row ID:" + messageRowId);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtility.printErrorMessage(TAG, e);
        }
    }

    private boolean isExist(Context context) {
        boolean isExist = false;
        Cursor cursor = null;
        try {
            String where = "chatMessageTextId =?";
            String[] selectionArgs = new String[]{messageId};
            // loadInBackground runs the query synchronously on the calling thread, so update
            // blocks until this lookup returns.
            cursor = new CursorLoader(context, Tables.ChatMessageTableModel.ChatMessageText.CONTENT_URI,
                    null, where, selectionArgs, null).loadInBackground();
            if (cursor != null && cursor.moveToFirst()) {
                isExist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExist;
    }
}
