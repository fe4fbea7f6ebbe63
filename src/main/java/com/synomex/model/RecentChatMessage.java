package com.synomex.model;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.synomex.App;
import com.synomex.database.Tables;
import com.synomex.utils.LogUtility;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * One row of the RecentChatMessage table: the conversation (a user id or a group id, both kept in
 * the userId column, with chatType "user" or "group"), the row id of its last ChatMessage and its
 * unread count. The static helpers keep these rows in step with the stored messages.
 */
public class RecentChatMessage {

    private static final String TAG = RecentChatMessage.class.getSimpleName();
    private static final String CHAT_TYPE_GROUP = "group";
    private static final String CHAT_TYPE_USER = "user";

    private final String chatId;
    private final int unreadCount;
    private final String chatType;
    private final String orgId;
    /** Row id (ChatMessage._id) of the conversation's last message. */
    public long messageId;
    /** Server id of the conversation's last message, resolved to messageId before saving. */
    public String recentMessageId;

    /**
     * The sync sends no time for the row (timestamp is 0): the order of the recent list comes
     * from the sortDate of the last message.
     */
    public RecentChatMessage(String chatId, int unreadCount, long timestamp, String chatType, String orgId) {
        this.chatId = chatId;
        this.unreadCount = unreadCount;
        this.chatType = chatType;
        this.orgId = orgId;
    }

    /**
     * Insert that replaces the conversation's existing row (userId is unique).
     */
    public ContentProviderOperation newInsertOrUpdate() {
        ContentValues values = new ContentValues();
        values.put("userId", chatId);
        values.put("chatType", chatType);
        values.put("messageId", Long.toString(messageId));
        values.put("unreadCount", unreadCount);
        values.put("organizationId", orgId);
        return ContentProviderOperation.newInsert(Tables.RecentMessageTableModel.CONTENT_URI)
                .withValues(values).build();
    }

    /**
     * The conversation a message belongs to: the group for a group message (chatType 2),
     * otherwise the party that is not the signed-in user.
     */
    public static String decideUser(String sender, String target, int chatType) {
        if (chatType == Message.CHAT_TYPE_GROUP) {
            return target;
        }
        AuthenticatedUser user = AuthenticatedUser.currentUser();
        if (user != null && TextUtils.equals(user.getUserId(), sender)) {
            return target;
        }
        return sender;
    }

    public static void deleteAllRecentMessages() {
        try {
            getResolver().delete(Tables.RecentMessageTableModel.CONTENT_URI, null, null);
        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
        }
    }

    public static void deleteSelectedRecentChatRecordFromDB(String targetId, boolean isGroup) {
        if (TextUtils.isEmpty(targetId)) {
            return;
        }
        try {
            getResolver().delete(Tables.RecentMessageTableModel.CONTENT_URI, "userId =? AND chatType =?",
                    new String[]{targetId, isGroup ? CHAT_TYPE_GROUP : CHAT_TYPE_USER});
        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
        }
    }

    public static void removeRecentChatRecordForTargetId(String targetId) {
        if (TextUtils.isEmpty(targetId)) {
            return;
        }
        try {
            getResolver().delete(Tables.RecentMessageTableModel.CONTENT_URI, "userId =?", new String[]{targetId});
        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
        }
    }

    /**
     * Unread count stored for the conversation, 0 when it has no row.
     */
    public static int getMessageUnreadCount(Activity activity, String chatId, String orgId, boolean isGroup) {
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(Tables.RecentMessageTableModel.CONTENT_URI_GET_UNREAD_MESSAGE_COUNT,
                    new String[]{"unreadCount"}, "userId =? AND organizationId =? AND chatType =?",
                    new String[]{chatId, orgId, isGroup ? CHAT_TYPE_GROUP : CHAT_TYPE_USER}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * The people and groups of the recent list of the current organisation, newest first.
     */
    public static ArrayList<UserInfo> getRecentUserListV2(Context context) {
        ArrayList<UserInfo> list = new ArrayList<UserInfo>();
        AuthenticatedUser user = AuthenticatedUser.currentUser();
        if (user == null) {
            return list;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Tables.RecentMessageTableModel.CONTENT_URI, null,
                    "organizationId =? AND ChatMessageViewRecent.userId !=?",
                    new String[]{user.getOrgID(), user.getUserId()}, "sortDate desc");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    UserInfo info = UserInfo.getUserInfoFromCursor(cursor);
                    if (info == null) {
                        continue;
                    }
                    if (CHAT_TYPE_GROUP.equals(cursor.getString(cursor.getColumnIndex("chatType")))) {
                        info.groupId = cursor.getString(cursor.getColumnIndex("groupId"));
                        if (TextUtils.isEmpty(info.groupId)) {
                            continue;
                        }
                        info.name = cursor.getString(cursor.getColumnIndex("groupName"));
                        info.profileThumbURL = cursor.getString(cursor.getColumnIndex("groupProfileThumbURL"));
                        info.profileKey = cursor.getString(cursor.getColumnIndex("groupProfileKey"));
                        info.photoUri = cursor.getString(cursor.getColumnIndex("groupProfilePic"));
                        info.isPublic = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isPublic")));
                    } else if (TextUtils.isEmpty(info.userId)) {
                        continue;
                    }
                    list.add(info);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Clears the recent list and builds it again from the stored messages (after a new login).
     */
    public static void rebuildRecentMessage() {
        deleteAllRecentMessages();
        rebuild(false);
    }

    /**
     * Points every conversation at its last stored message, keeping the unread counts (after a
     * full sync).
     */
    public static void rebuildRecentMessageV2() {
        rebuild(false);
    }

    /**
     * As rebuildRecentMessageV2, and also drops rows whose conversation has no message left
     * (after the upgrade sync).
     */
    public static void rebuildRecentMessageV3() {
        rebuild(true);
    }

    private static void rebuild(boolean dropEmpty) {
        AuthenticatedUser user = AuthenticatedUser.currentUser();
        if (user == null) {
            return;
        }
        LinkedHashSet<String> users = new LinkedHashSet<String>();
        LinkedHashSet<String> groups = new LinkedHashSet<String>();
        Cursor cursor = null;
        try {
            // Only the user's own chats: messages sent by or to the user, and those of the user's groups
            // (another user's messages stay stored after a new login).
            cursor = getResolver().query(Tables.ChatMessageTableModel.CONTENT_URI_GET_LAST_MESSAGE,
                    new String[]{"sender", "target", "chatMessageType"},
                    "orgID =? AND (sender =? OR target =? OR target IN (SELECT groupRefId FROM GroupMember WHERE memberId =?))",
                    new String[]{user.getOrgID(), user.getUserId(), user.getUserId(), user.getUserId()}, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int chatType = cursor.getInt(2);
                    String chatId = decideUser(cursor.getString(0), cursor.getString(1), chatType);
                    if (!TextUtils.isEmpty(chatId)) {
                        (chatType == Message.CHAT_TYPE_GROUP ? groups : users).add(chatId);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        for (String userId : users) {
            if (Message.assignLastMessageToRecentMessage(userId, false) == null && dropEmpty) {
                deleteSelectedRecentChatRecordFromDB(userId, false);
            }
        }
        for (String groupId : groups) {
            if (Message.assignLastMessageToRecentMessage(groupId, true) == null && dropEmpty) {
                deleteSelectedRecentChatRecordFromDB(groupId, true);
            }
        }
    }

    public static void updateMessageUnreadCount(int unreadCount, String chatId) {
        updateMessageUnreadCountV2(App.getInstance().getApplicationContext(), unreadCount, chatId);
    }

    public static void updateMessageUnreadCountV2(Context context, int unreadCount, String chatId) {
        if (TextUtils.isEmpty(chatId)) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("unreadCount", Math.max(unreadCount, 0));
            context.getContentResolver().update(Tables.RecentMessageTableModel.CONTENT_URI, values, "userId =?",
                    new String[]{chatId});
        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
        }
    }

    public static void updateRecentChatMessage(Message message) {
        updateRecentChatMessage(App.getInstance().getApplicationContext(), message);
    }

    /**
     * Makes the message the last one of its conversation; a new conversation row starts with no
     * unread messages. A message without a row id is looked up by its messageId first.
     */
    public static void updateRecentChatMessage(Context context, Message message) {
        if (message == null) {
            return;
        }
        try {
            long rowId = message.getId();
            if (rowId <= 0 && !TextUtils.isEmpty(message.getMessageId())) {
                rowId = Message.getMessageRowIDForMessageId(message.getMessageId());
            }
            if (rowId <= 0) {
                return;
            }
            boolean isGroup = message.isGroup();
            String chatId = decideUser(message.getSender(), message.getTarget(), isGroup ? Message.CHAT_TYPE_GROUP : message.getChatType());
            upsert(context, chatId, isGroup, rowId, false);
        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
        }
    }

    /**
     * Gives a saved group its row in the recent list, pointing at the group's last message. An
     * existing row is kept unless replaceExisting is set.
     */
    public static void updateRecentChatMessage(Context context, Group group, boolean replaceExisting) {
        if (group == null || TextUtils.isEmpty(group.groupId)) {
            return;
        }
        try {
            if (!replaceExisting && getUnreadCount(context, group.groupId) >= 0) {
                return;
            }
            Message last = Message.getLastMessageForUserV2(group.groupId, true);
            upsert(context, group.groupId, true, last == null ? 0 : last.getId(), replaceExisting);
        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
        }
    }

    /**
     * A received, unread message (new, or a post or note that changed) counts as one more unread
     * message of its conversation, unless that chat is open.
     */
    public static void updateRecentChatMessageCount(Context context, Message message) {
        if (message == null || message.isRead() || !message.isReceivedMessage()) {
            return;
        }
        boolean isGroup = message.isGroup();
        String chatId = decideUser(message.getSender(), message.getTarget(), isGroup ? Message.CHAT_TYPE_GROUP : message.getChatType());
        if (TextUtils.equals(com.synomex.service.ChatManager.getInstance(context).getActiveChatRoomId(), chatId)) {
            return;
        }
        int count = getUnreadCount(context, chatId);
        if (count >= 0) {
            updateMessageUnreadCountV2(context, count + 1, chatId);
        }
    }

    /**
     * Updates the conversation's row, or inserts it with no unread messages when there is none.
     */
    private static void upsert(Context context, String chatId, boolean isGroup, long rowId, boolean resetCount) {
        if (TextUtils.isEmpty(chatId)) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("messageId", Long.toString(rowId));
        values.put("chatType", isGroup ? CHAT_TYPE_GROUP : CHAT_TYPE_USER);
        if (resetCount) {
            values.put("unreadCount", 0);
        }
        int updated = resolver.update(Tables.RecentMessageTableModel.CONTENT_URI, values, "userId =?", new String[]{chatId});
        if (updated <= 0) {
            AuthenticatedUser user = AuthenticatedUser.currentUser();
            values.put("userId", chatId);
            values.put("unreadCount", 0);
            values.put("organizationId", user == null ? null : user.getOrgID());
            resolver.insert(Tables.RecentMessageTableModel.CONTENT_URI, values);
        }
    }

    /**
     * The conversation's unread count, or -1 when it has no row.
     */
    private static int getUnreadCount(Context context, String chatId) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Tables.RecentMessageTableModel.CONTENT_URI_GET_UNREAD_MESSAGE_COUNT,
                    new String[]{"unreadCount"}, "userId =?", new String[]{chatId}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    private static ContentResolver getResolver() {
        return App.getInstance().getApplicationContext().getContentResolver();
    }
}
