package com.synomex.service;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.synomex.constant.AppConstant;
import com.synomex.dao.ReactionDAO;
import com.synomex.database.Tables;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.fragment.ChatMessageFragment;
import com.synomex.gcm.GCMManager;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Error;
import com.synomex.model.Group;
import com.synomex.model.Member;
import com.synomex.model.Message;
import com.synomex.model.MessageFile;
import com.synomex.model.MessageText;
import com.synomex.model.PostComment;
import com.synomex.model.RecentChatMessage;
import com.synomex.model.User;
import com.synomex.model.UserChatStatusStore;
import com.synomex.model.UserInfo;
import com.synomex.model.dto.Reaction;
import com.synomex.model.dto.ReactionDetails;
import com.synomex.backgroundtask.DispatchQueue;
import com.synomex.pref.SynomexPref;
import com.synomex.socketio.SocketIOFactory;
import com.synomex.synchronizer.GetChatMessagesV5;
import com.synomex.synchronizer.GetChatMessagesV5Upgrade;
import com.synomex.synchronizer.GetUserLastSeenV2Task;
import com.synomex.synchronizer.MessageStatusUpdateClientEvent;
import com.synomex.synchronizer.MessageStatusUpdateRestClientEvent;
import com.synomex.synchronizer.NewPostOrNoteClientEvent;
import com.synomex.synchronizer.SendReactionClientEvent;
import com.synomex.synchronizer.UpdateNoteMessageClientEvent;
import com.synomex.synchronizer.UpdateUnreadCountClientEvent;
import com.synomex.synchronizer.WebSocketClientEvent;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;

import io.socket.client.Ack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton at the heart of the chat: builds, queues and sends messages (socket emit with ack,
 * HTTP POST when the socket is down), parses the messages and events the server sends or pushes
 * and stores them, keeps message statuses and unread counts, and tells the open chat, post and
 * note screens about changes. Also owns the app's background DispatchQueues.
 *
 * Message JSON is read under either its long keys (AppConstant.ChatIO, e.g. "messageID") or its
 * short keys (AppConstant.SNChatIO, e.g. "mID"); sync rows carry the message id under "a".
 */
public class ChatManager extends SocketManager {

    public static final String TAG = ChatManager.class.getSimpleName();

    public static final DispatchQueue taskQueue = new DispatchQueue("taskQueue");
    public static final DispatchQueue dbQueue = new DispatchQueue("dbQueue");
    public static final DispatchQueue chatMsgQueue = new DispatchQueue("chatMsgQueue");
    public static final DispatchQueue syncQueue = new DispatchQueue("syncQueue");
    public static final DispatchQueue syncHtmlQueue = new DispatchQueue("syncHtmlQueue");
    public static final DispatchQueue storageQueue = new DispatchQueue("storageQueue");
    public static final DispatchQueue kinsisLogQueue = new DispatchQueue("kinsisLogQueue");
    public static final DispatchQueue resetPwdQueue = new DispatchQueue("resetPwdQueue");
    public static final DispatchQueue unreadCountQueue = new DispatchQueue("unreadCountQueue");

    private static final String ACTION_NEW_CHAT_MESSAGE = "${applicationId}.ACTION_NEW_CHAT_MESSAGE";
    private static final String ACTION_UPDATE_MESSAGE_STATUS = "${applicationId}.ACTION_UPDATE_MESSAGE_STATUS";
    private static final String ACTION_UPDATE_PROFILE = "${applicationId}.ACTION_UPDATE_PROFILE";
    private static final String ACTION_NAVIGATE_TO_RECENT_CHAT = "${applicationId}.ACTION_NAVIGATE_TO_RECENT_CHAT";

    /** Reactions offered by the emoji popup: the emoji is stored, sent (as "shortcode") and shown, as others' arrive. */
    private static final String[] REACTIONS = {"\uD83D\uDC4D", "\u2764\uFE0F", "\uD83D\uDE02", "\uD83D\uDE2E", "\uD83D\uDE22"};

    private static ChatManager instance;

    private final Context context;
    private final ConcurrentLinkedQueue<Message> messageQueue = new ConcurrentLinkedQueue<Message>();
    private volatile String activeChatRoomId;
    private volatile boolean chatFragmentVisible;
    private OnChatListener onChatListener;
    private OnPostListener onPostListener;
    private IDidNotePostChangedListener didNoteChangedListener;
    private IDidNotePostChangedListener didPostChangedListener;
    /** Set when a post's comment button is tapped, so the post screen opens with the keyboard up. */
    public boolean canOpenKeypad;

    /** Answer of one socket emit or HTTP POST: the JSON reply, or the error as JSON. */
    public interface DataListener<T> {
        void onSuccess(T data);

        void onError(T error);
    }

    /** The open chat screen. */
    public interface OnChatListener {
        void onNewChatMessage(Message message);

        void onUpdateChatMessage(Message message);

        void onMarkAllRead();
    }

    /** The open post screen. */
    public interface OnPostListener {
        void onDidCommentsAdded(Message message, PostComment postComment);

        void onDidLikesAdded(Message message);
    }

    /** The post list and the note list. */
    public interface IDidNotePostChangedListener {
        void onDidAddNewMessage(Message message);

        void onDidUpdateMessage(Message message);

        void onDidDeleteMessage(Message message);

        void onDidDeleteAllMessages();
    }

    /** Result of loading earlier messages from the server. */
    public interface ILoadMoreMessageListener {
        void onDidLoadSuccess(ArrayList<Message> messages);

        void onDidLoadError(Error error);
    }

    private ChatManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        super.initialize();
    }

    public static synchronized ChatManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChatManager(context);
        }
        return instance;
    }

    public static void sendBroadcastPeopleGroupUpdate(Context context) {
        context.sendBroadcast(new Intent("${applicationId}.GROUP_PEOPLE_UPDATE"));
    }

    // ------------------------------------------------------------------ listeners and state

    public void setSocketIOListener(SocketIOFactory.SocketIOListener listener) {
        socketIOFactory.setSocketIOListener(listener);
    }

    public void setOnChatListener(OnChatListener listener) {
        onChatListener = listener;
    }

    public void setOnPostListener(OnPostListener listener) {
        onPostListener = listener;
    }

    public void setDidNoteChangedListener(IDidNotePostChangedListener listener) {
        didNoteChangedListener = listener;
    }

    public void setDidPostChangedListener(IDidNotePostChangedListener listener) {
        didPostChangedListener = listener;
    }

    public String getActiveChatRoomId() {
        return activeChatRoomId;
    }

    public void setActiveChatRoomId(String chatRoomId) {
        activeChatRoomId = chatRoomId;
    }

    public void setChatFragmentVisible(boolean visible) {
        chatFragmentVisible = visible;
    }

    /**
     * True when the message belongs to the conversation the chat screen has open.
     */
    public boolean isSameChatRoom(Message message) {
        return message != null && !TextUtils.isEmpty(activeChatRoomId)
                && activeChatRoomId.equals(conversationId(message));
    }

    // ------------------------------------------------------------------ building messages

    public Message makeNewMessageObjForText(String text, String targetId, boolean isGroup) {
        return makeNewMessageObjForText(text, Message.Type.MESSAGE.ordinal(), targetId, isGroup);
    }

    /**
     * A new outgoing message from the signed-in user with a fresh id; null for blank text, no
     * target or no user.
     */
    public Message makeNewMessageObjForText(String text, int type, String targetId, boolean isGroup) {
        AuthenticatedUser user = AuthenticatedUser.currentUser();
        if (text == null || text.trim().isEmpty() || TextUtils.isEmpty(targetId) || user == null) {
            return null;
        }
        String messageId = Utility.getRandomUUID();
        Message message = Message.createMessageObject(user.getUserId(), targetId, type,
                new MessageText(messageId, text), null);
        message.setMessageId(messageId);
        message.setClientMessageId(messageId);
        message.setChatType(isGroup ? Message.CHAT_TYPE_GROUP : Message.CHAT_TYPE_PERSONAL);
        message.setGroup(isGroup);
        if (isGroup) {
            message.setGroupId(targetId);
        }
        message.setMsgStatus(Message.MESSAGE_PENDING);
        message.setRead(true);
        return message;
    }

    public Message buildNewPostOrNoteMessageObj(String text, String targetId, int type, boolean isGroup) {
        return makeNewMessageObjForText(text, type, targetId, isGroup);
    }

    public String getDriveTypeByFileBucket(int fileBucketType) {
        switch (fileBucketType) {
            case 1:
                return "googledrive";
            case 2:
                return "onedrive";
            case 3:
                return "dropbox";
            case 4:
                return "nomadesk";
            default:
                return null;
        }
    }

    // ------------------------------------------------------------------ request payloads

    /**
     * Payload of sendNewChatMessageV2: the message (short keys) as emitData for the sender and the
     * recipients.
     */
    public JSONObject makeSendMessageJSON(Message message) throws JSONException {
        JSONObject messageObj = constructChatMessageJSONObj(message);
        messageObj.put(AppConstant.ChatIO.CLIENT_MESSAGE_ID, message.getClientMessageId());
        messageObj.put(AppConstant.SNChatIO.SENDER_USER_ID, message.getSender());
        messageObj.put(AppConstant.SNChatIO.SENDER_NAME, AuthenticatedUser.currentUser().getName());
        if (!TextUtils.isEmpty(message.getMapAppMessageKey())) {
            messageObj.put(AppConstant.SNChatIO.MAP_APP_MESSAGE_KEY, message.getMapAppMessageKey());
        }
        MessageFile file = message.getMessageFile();
        if (file != null) {
            JSONObject meta = new JSONObject();
            meta.put(AppConstant.SNChatIO.FILENAME, file.getFileName());
            meta.put(AppConstant.SNChatIO.SIZE, file.getContentSize());
            meta.put(AppConstant.SNChatIO.MEDIA_TYPE, file.getFileType());
            meta.put(AppConstant.SNChatIO.CAPTION, file.getTitle());
            messageObj.put(AppConstant.SNChatIO.MEDIA_META_DATA, meta);
        }
        messageObj.put(AppConstant.ChatIO.PARAM_SERVER_EVENT, "newChatMessages");
        JSONObject json = constructEmitJSONObject(context, makeEmitUsers(message), messageObj);
        json.put("token", new SynomexPref(context).getToken());
        return json;
    }

    public JSONObject makeContentTypeMessageJSObj(int contentType) throws JSONException {
        JSONObject json = constructEmitJSONObject(context);
        json.put("contentType", contentType);
        return json;
    }

    public JSONObject makeCommonActionsJS(String messageId, String userId, int actionTypeId, int displayOrderId) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("messageID", messageId);
        json.put("userId", userId);
        json.put("actionTypeID", actionTypeId);
        json.put("displayOrderId", displayOrderId);
        json.put("createdDate", Utility.convertToUTCTimeZone(SynomexHelper.getCurrentDateTimeInMS(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
        return json;
    }

    /**
     * Payload of messageUpdateV2: the action (args) tagged with its server event, for everybody
     * in the message's conversation.
     */
    public JSONObject makeMessageActionJSON(String serverEvent, Message message, JSONObject args) throws JSONException {
        args.put("serverEvent", serverEvent);
        args.put("targetID", message.getTarget());
        args.put("targetType", message.getChatType());
        args.put("senderUserID", AuthenticatedUser.currentUser().getUserId());
        JSONObject json = constructEmitJSONObject(context, makeEmitUsers(message), args);
        json.put("action", serverEvent);
        return json;
    }

    public JSONObject makePostCommentJSON(Message message) throws JSONException {
        PostComment comment = message.getPostComment();
        JSONObject args = makeCommonActionsJS(message.getMessageId(), AuthenticatedUser.currentUser().getUserId(), AppConstant.ActionType.ACTION_TYPE_COMMENT, 0);
        args.put("commentID", comment.getCommentId());
        args.put("comment", comment.getComment());
        return makeMessageActionJSON("messagePostCommentsAdded", message, args);
    }

    public JSONObject makeUpdateNoteMessageJSON(Message message) throws JSONException {
        JSONObject args = new JSONObject();
        args.put("messageID", message.getMessageId());
        args.put("messageText", message.getMessageText() == null ? "" : message.getMessageText().getMsgData());
        args.put("updatedBy", AuthenticatedUser.currentUser().getUserId());
        args.put("updatedOn", Utility.convertToUTCTimeZone(SynomexHelper.getCurrentDateTimeInMS(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
        return makeMessageActionJSON("messageNoteUpdate", message, args);
    }

    /** The sender, then every member of the group or the one recipient. */
    private JSONArray makeEmitUsers(Message message) {
        JSONArray users = new JSONArray();
        users.put(message.getSender());
        if (message.isGroup()) {
            Group group = Group.getGroupInfo(message.getTarget());
            if (group != null && group.groupMembers != null) {
                for (Member member : group.groupMembers) {
                    if (!TextUtils.equals(member.userId, message.getSender())) {
                        users.put(member.userId);
                    }
                }
            }
        } else {
            users.put(message.getTarget());
        }
        return users;
    }

    // ------------------------------------------------------------------ sending

    /**
     * Queues a saved message and wakes the service's sender thread; without the service the queue
     * is worked off on chatMsgQueue.
     */
    public void addMessageQueue(Message message) {
        if (message == null) {
            return;
        }
        messageQueue.add(message);
        SynomexService service = SynomexService.getService();
        if (service != null) {
            service.post(SynomexService.MSG_SEND);
        } else {
            chatMsgQueue.postRunnable(new Runnable() {
                @Override
                public void run() {
                    processSendMessages();
                }
            });
        }
    }

    public void clearMessageQueue() {
        messageQueue.clear();
    }

    /**
     * Sends every queued message. A message the server did not take keeps syncDate 0, so the
     * next sync sends it again.
     */
    public void processSendMessages() {
        Message message;
        while ((message = messageQueue.poll()) != null) {
            sendChat(message, tickListener(message));
        }
    }

    public void sendMessage(Message message) {
        sendChat(message, tickListener(message));
    }

    /** Saves a new text message to the target and queues it. */
    public void sendMessage(String text, String targetId, boolean isGroup) {
        Message message = makeNewMessageObjForText(text, targetId, isGroup);
        if (message != null) {
            message.setId(message.save(context));
            addMessageQueue(message);
        }
    }

    /** Forwards a found message's text to the chosen person or group. */
    public void sendMessage(String text, int messageType, UserInfo target) {
        int type = (messageType == AppConstant.MessageType.TYPE_POST || messageType == AppConstant.MessageType.TYPE_NOTE) ? messageType : Message.Type.MESSAGE.ordinal();
        Message message = makeNewMessageObjForText(text, type, target.getTargetId(), target.isGroup());
        if (message != null) {
            message.setId(message.save(context));
            addMessageQueue(message);
        }
    }

    /**
     * Socket emit with acknowledgement while connected, else an HTTP POST of the same payload.
     */
    public void sendChat(final Message message, final DataListener<JSONObject> listener) {
        try {
            final JSONObject payload = makeSendMessageJSON(message);
            if (socketIOFactory != null && isSocketIOConnected()) {
                fireEvent(AppConstant.ChatIO.EVENT_CHAT_MESSAGE_V2, payload, listener);
            } else {
                chatMsgQueue.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        fireAsyncTask(AppConstant.ChatIO.EVENT_CHAT_MESSAGE_V2, payload, listener);
                    }
                });
            }
        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
            if (listener != null) {
                listener.onError(new Error(-1, e.getMessage()).createJSONObject());
            }
        }
    }

    /** HTTP POST of the message (slash commands, forwarded commands). */
    public void sendMessageViaREST(final Message message) {
        if (message == null) {
            return;
        }
        chatMsgQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    fireAsyncTask(AppConstant.ChatIO.EVENT_CHAT_MESSAGE_V2, makeSendMessageJSON(message), tickListener(message));
                } catch (Exception e) {
                    LogUtility.printErrorMessage(TAG, e);
                }
            }
        });
    }

    /** Marks the message sent on success, or when the server already holds it (code 11000). */
    private DataListener<JSONObject> tickListener(final Message message) {
        return new DataListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                try {
                    showTick(message, data);
                } catch (Exception e) {
                    LogUtility.printErrorMessage(TAG, e);
                }
            }

            @Override
            public void onError(JSONObject error) {
                try {
                    JSONObject errorMessage = error == null ? null : error.optJSONObject("errorMessage");
                    if (errorMessage != null && errorMessage.optInt("code") == 11000 && errorMessage.optJSONObject("op") != null) {
                        showTick(message, errorMessage.optJSONObject("op"));
                    } else {
                        KinsisLog.putLogMessage(KinsisLog.getLogMessageDescByState(KinsisLog.LOG_MSG_FRM_SENT, message, String.valueOf(error)));
                    }
                } catch (Exception e) {
                    LogUtility.printErrorMessage(TAG, e);
                }
            }
        };
    }

    /**
     * Stores what the server answered for a sent message (its id, received date, score) and marks
     * it synced, then updates the open chat.
     */
    public void showTick(Message message, JSONObject json) throws JSONException {
        JSONObject node = findMessageNode(json, message.getClientMessageId(), message.getMessageId());
        String serverId = str(node, "messageID", "mID", "_id");
        if (!TextUtils.isEmpty(serverId)) {
            message.setMessageId(serverId);
        }
        long received = date(node, "serverReceivedDate", "srDt");
        if (received > 0) {
            message.setServerReceivedDate(received);
        }
        long score = node.optLong("messageScore", node.optLong("mScore", 0));
        if (score > 0) {
            message.setMessageScore(score);
        }
        message.setSyncDateTime(SynomexHelper.getCurrentDateTimeInMS());
        message.setMsgStatus(Message.MESSAGE_DELIVERED);
        if (message.getId() <= 0) {
            message.setId(Message.getMessageRowIDForMessageId(message.getClientMessageId() != null ? message.getClientMessageId() : message.getMessageId()));
        }
        message.updateMessageDeliveryStatus(context);
        notifyUpdated(message);
    }

    /** The reply node describing the message: an entry of "messages", "message", "data" or the reply itself. */
    private static JSONObject findMessageNode(JSONObject json, String clientId, String messageId) {
        JSONArray array = json.optJSONArray("messages");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null && (TextUtils.equals(str(item, "clientMessageID"), clientId)
                        || TextUtils.equals(str(item, "clientMessageID"), messageId) || array.length() == 1)) {
                    return item;
                }
            }
        }
        if (json.optJSONObject("message") != null) {
            return json.optJSONObject("message");
        }
        if (json.optJSONObject("data") != null) {
            return json.optJSONObject("data");
        }
        return json;
    }

    /**
     * Sends the selected messages again by another medium (1 e-mail, 2 phone); the handler hears
     * 5 on success and 6 on failure.
     */
    public void sendMultipleMessagesByOtherTansmission(List<Message> messages, int transmissionType, final Handler handler) {
        try {
            JSONArray ids = new JSONArray();
            for (Message message : messages) {
                ids.put(message.getMessageId());
            }
            final JSONObject payload = constructEmitJSONObject(context);
            payload.put(AppConstant.ChatTransmission.PARAM_MESSAGE_IDS, ids);
            payload.put(AppConstant.ChatTransmission.PARAM_CHAT_TANSMISSION_MEDIUM_TYPE, transmissionType);
            final DataListener<JSONObject> listener = new DataListener<JSONObject>() {
                @Override
                public void onSuccess(JSONObject data) {
                    if (handler != null) handler.sendEmptyMessage(ChatMessageFragment.MSG_SUCCESS_EMAIL_TRANSMISSION);
                }

                @Override
                public void onError(JSONObject error) {
                    if (handler != null) handler.sendEmptyMessage(ChatMessageFragment.MSG_FAILED_EMAIL_TRANSMISSION);
                }
            };
            taskQueue.postRunnable(new Runnable() {
                @Override
                public void run() {
                    fireAsyncTask(AppConstant.ChatTransmission.EVENT_SEND_MESSAGE_BY_OTHER_TRANSMISSION, payload, listener);
                }
            });
        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
            if (handler != null) handler.sendEmptyMessage(ChatMessageFragment.MSG_FAILED_EMAIL_TRANSMISSION);
        }
    }

    /**
     * Forwards stored messages: a copy of each, with a new id, goes to the target. Media already
     * on the server is sent by its media id, other media is uploaded first.
     */
    public void forwardMedia(final ArrayList<Integer> messageRowIds, final String targetId, final boolean isGroup) {
        dbQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                ArrayList<Message> messages = Message.getAllMessagesByRowIDList(messageRowIds);
                if (messages == null) {
                    return;
                }
                for (Message original : messages) {
                    if (original == null) {
                        continue;
                    }
                    String text = original.getMessageText() != null ? original.getMessageText().getMsgData() : " ";
                    if (original.getMessageFile() != null && (text == null || text.trim().isEmpty())) {
                        // Placeholder only: the copy of a media message carries no text.
                        text = "media";
                    }
                    int type = original.isReplyTextType() ? Message.Type.MESSAGE.ordinal() : original.getType();
                    Message copy = makeNewMessageObjForText(text, type, targetId, isGroup);
                    if (copy == null) {
                        continue;
                    }
                    MessageFile file = original.getMessageFile();
                    if (file != null) {
                        MessageFile fileCopy = MessageFile.createMessageFileObject(file.getFileType(), file.getPath());
                        fileCopy.setMediaId(file.getMediaId());
                        fileCopy.setFileName(file.getFileName());
                        fileCopy.setThumbnail(file.getThumbnail());
                        fileCopy.setContentSize(file.getContentSize());
                        fileCopy.setDuration(file.getDuration());
                        fileCopy.setNeedToUpload(TextUtils.isEmpty(file.getMediaId()));
                        copy.setMessageText(null);
                        copy.setMessageFile(fileCopy);
                    }
                    copy.setFileBucketType(original.getFileBucketType());
                    copy.setId(copy.save(context));
                    if (file != null && TextUtils.isEmpty(file.getMediaId())) {
                        copy.getMessageFile().setMediaId(Utility.getRandomUUID());
                        MessageFile.uploadMedia(copy);
                    } else {
                        addMessageQueue(copy);
                    }
                }
            }
        });
    }

    // ------------------------------------------------------------------ posts, notes, reactions

    /** Saves the new posts or notes, shows them, and sends them in one bulk request. */
    public void sendNewPostOrNoteMessage(Map<String, Message> messages) {
        final HashMap<String, Message> map = new HashMap<String, Message>(messages);
        for (Message message : map.values()) {
            message.setId(message.save(context));
            IDidNotePostChangedListener listener = message.isNoteType() ? didNoteChangedListener : didPostChangedListener;
            if (listener != null) {
                listener.onDidAddNewMessage(message);
            }
            if (isSameChatRoom(message) && onChatListener != null) {
                onChatListener.onNewChatMessage(message);
            }
        }
        NewPostOrNoteClientEvent event = new NewPostOrNoteClientEvent(context, map);
        event.setListener(new IWebSocketClientEvent() {
            @Override
            public void onFinish(Error error, Object data, WebSocketClientEvent clientEvent) {
                if (error != null || !(data instanceof JSONObject)) {
                    return;
                }
                for (Message message : map.values()) {
                    try {
                        showTick(message, (JSONObject) data);
                    } catch (Exception e) {
                        LogUtility.printErrorMessage(TAG, e);
                    }
                }
            }
        });
        event.fire();
    }

    /** Stores the edited note, shows it and sends the change. */
    public void updateNoteMessage(Message message) {
        message.setUpdatedBy(AuthenticatedUser.currentUser().getUserId());
        message.setUpdateDate(SynomexHelper.getCurrentDateTimeInMS());
        // The edit screen holds a partial message (no org id, no dates): the stored note takes the new text.
        Message stored = Message.getMessageForMessageID(message.getMessageId());
        stored.setMessageText(message.getMessageText());
        stored.setUpdatedBy(message.getUpdatedBy());
        stored.setUpdateDate(message.getUpdateDate());
        stored.update(context);
        if (didNoteChangedListener != null) {
            didNoteChangedListener.onDidUpdateMessage(stored);
        }
        context.sendBroadcast(new Intent("${applicationId}.NOTE_UPDATED").putExtra("messageId", message.getMessageId()));
        UpdateNoteMessageClientEvent event = new UpdateNoteMessageClientEvent(context, message);
        event.setListener(LOG_LISTENER);
        event.fire();
    }

    /** A small menu of reactions at the view; the chosen one is stored and sent. */
    public void showEmojiPopupDialog(View anchor, final Message message) {
        if (anchor == null || message == null) {
            return;
        }
        PopupMenu popup = new PopupMenu(anchor.getContext(), anchor);
        for (int i = 0; i < REACTIONS.length; i++) {
            popup.getMenu().add(Menu.NONE, i, i, REACTIONS[i]);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                addReaction(message, item.getItemId());
                return true;
            }
        });
        popup.show();
    }

    /** Stores a new reaction from the popup and sends it. */
    private void addReaction(Message message, int index) {
        Reaction reaction = new Reaction();
        reaction.setMessageId(message.getMessageId());
        reaction.setReaction(REACTIONS[index]);
        reaction.setDisplayOrderId(index);
        ReactionDetails details = new ReactionDetails();
        details.setUserId(AuthenticatedUser.currentUser().getUserId());
        reaction.setReactionDetails(details);
        message.setReaction(reaction);
        // Kept as a like (added action 1), without which ReactionLayout shows no reactions of a chat message.
        message.setAddedAction(1);
        message.setUpdatedBy(AuthenticatedUser.currentUser().getUserId());
        // Only these columns: a post's own view holds a partial message (no org id, no dates).
        ContentValues values = new ContentValues();
        values.put("addedAction", 1);
        values.put("updatedBy", message.getUpdatedBy());
        context.getContentResolver().update(Tables.ChatMessageTableModel.CONTENT_URI, values, "messageId =?", new String[]{message.getMessageId()});
        sendReaction(message);
    }

    /**
     * Counts the user's reaction (message.getReaction() with its details) on the stored row of
     * that emoji, as the sync does (the same person's again takes it back), and sends it to the
     * conversation.
     */
    public void sendReaction(Message message) {
        Reaction reaction = message.getReaction();
        if (reaction == null || reaction.getReactionDetails() == null) {
            return;
        }
        try {
            new ReactionDAO(context).updateItem(new JSONObject().put("shortcode", reaction.getReaction()).put("userId",
                    reaction.getReactionDetails().getUserId()).put("serverId", reaction.getDisplayOrderId()), reaction.getMessageId());
        } catch (JSONException e) {
            LogUtility.printErrorMessage(TAG, e);
        }
        if (onPostListener != null) {
            onPostListener.onDidLikesAdded(message);
        }
        notifyUpdated(message);
        final SendReactionClientEvent event = new SendReactionClientEvent(context, message);
        event.setListener(LOG_LISTENER);
        taskQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                event.fire();
            }
        });
    }

    // ------------------------------------------------------------------ statuses and unread counts

    /** Sends a message's status (a delete for everyone) after storing it. */
    public void updateMessageStatus(Message message) {
        if (message.isMessageDelete()) {
            message.deleteDate = SynomexHelper.getCurrentDateTimeInMS();
            if (message.getId() > 0) {
                Message.deleteMessages(message.getId());
            }
        }
        try {
            MessageStatusUpdateClientEvent event = new MessageStatusUpdateClientEvent(context, message);
            event.setListener(LOG_LISTENER);
            event.fire();
        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
        }
    }

    /**
     * Status batch over the socket (messageStatusUpdate), or over HTTP (messageStatusUpdateV4)
     * while the socket is down.
     */
    public void updateMessageStatus(final JSONObject payload, final MessageStatusUpdateClientEvent listener) {
        if (isSocketIOConnected()) {
            fireEvent(AppConstant.ChatIO.EVENT_MESSAGE_STATUS_UPDATE, payload, listener);
        } else {
            taskQueue.postRunnable(new Runnable() {
                @Override
                public void run() {
                    fireAsyncTask(AppConstant.ChatIO.EVENT_MESSAGE_STATUS_UPDATE_V4, payload, listener);
                }
            });
        }
    }

    /** Tells the server which received messages are now delivered or read. */
    public void updateMessageReadDeliveryStatus() {
        taskQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    if (AuthenticatedUser.currentUser() == null) {
                        return;
                    }
                    if (isSocketIOConnected()) {
                        MessageStatusUpdateClientEvent event = new MessageStatusUpdateClientEvent(context);
                        event.setListener(LOG_LISTENER);
                        event.fire();
                    } else {
                        MessageStatusUpdateRestClientEvent event = new MessageStatusUpdateRestClientEvent(context);
                        event.setListener(LOG_LISTENER);
                        event.fire();
                    }
                } catch (Exception e) {
                    LogUtility.printErrorMessage(TAG, e);
                }
            }
        });
    }

    /** The chat was read: clears its unread count here and on the server (targetType 1 user, 2 group). */
    public void updateUnreadCountV2(final Context ctx, final String targetId, final int targetType) {
        unreadCountQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                RecentChatMessage.updateMessageUnreadCountV2(ctx, 0, targetId);
                UpdateUnreadCountClientEvent event = new UpdateUnreadCountClientEvent(ctx, targetId, targetType);
                event.setListener(LOG_LISTENER);
                event.fire();
            }
        });
    }

    public void resetGroupUnreadCountRESTClient(final String groupId) {
        taskQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject payload = constructEmitJSONObject(context);
                    payload.put("groupID", groupId);
                    fireAsyncTask(AppConstant.ChatIO.EVENT_RESET_GROUP_UNREAD_COUNT, payload, new DataListener<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            RecentChatMessage.updateMessageUnreadCountV2(context, 0, groupId);
                        }

                        @Override
                        public void onError(JSONObject error) {
                            KinsisLog.putError(TAG + " :: resetGroupUnreadCount : " + error);
                        }
                    });
                } catch (Exception e) {
                    LogUtility.printErrorMessage(TAG, e);
                }
            }
        });
    }

    // ------------------------------------------------------------------ typing, last seen, Jarvis

    /** Tells the contact (or the group's members) that the user is typing. */
    public void setTypingStatus(UserInfo contact, boolean isTyping) {
        AuthenticatedUser user = AuthenticatedUser.currentUser();
        if (contact == null || user == null || !isSocketIOConnected()) {
            return;
        }
        try {
            boolean isGroup = contact.isGroup();
            String targetId = isGroup ? contact.groupId : contact.userId;
            JSONArray emitUsers = new JSONArray();
            if (isGroup) {
                Group group = Group.getGroupInfo(targetId);
                if (group != null && group.groupMembers != null) {
                    for (Member member : group.groupMembers) {
                        if (!user.isAuthenticatedUser(member.userId)) emitUsers.put(member.userId);
                    }
                }
            } else {
                emitUsers.put(targetId);
            }
            JSONObject data = new JSONObject();
            data.put("serverEvent", AppConstant.ChatIO.EVENT_VIEW_TYPING);
            data.put("targetID", targetId);
            data.put("targetType", isGroup ? Message.CHAT_TYPE_GROUP : Message.CHAT_TYPE_PERSONAL);
            data.put("senderUserID", user.getUserId());
            data.put("typingStatus", isTyping);
            fireEvent(AppConstant.ChatIO.EVENT_SET_TYPING, constructEmitJSONObject(context, emitUsers, data), (DataListener<JSONObject>) null);
        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
        }
    }

    public void updateUserLastSeen(String userId, GetUserLastSeenV2Task.OnLastSeenListener listener) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        new GetUserLastSeenV2Task(context, userId, listener).executeTask();
    }

    /**
     * The assistant user: 1 asks it for the onboarding greeting (once), 2 marks its messages
     * read, 3 fetches its answer to a message just sent.
     */
    public void sendOrReadJarvisMessage(Message message, int action) {
        final SynomexPref pref = new SynomexPref(context);
        String jarvisId = pref.getJarvisUserId();
        if (TextUtils.isEmpty(jarvisId)) {
            return;
        }
        switch (action) {
            case 1:
                if (message != null) {
                    pref.setOnboarding(false);
                    sendMessageViaREST(message);
                }
                break;
            case 2:
                final String assistantId = jarvisId;
                dbQueue.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        Message.markReadAllReceivedMessages(context, assistantId, false);
                        RecentChatMessage.updateMessageUnreadCountV2(context, 0, assistantId);
                        updateMessageReadDeliveryStatus();
                    }
                });
                break;
            case 3:
                final long since = pref.getLastSyncJarvisApiDate() > 0 ? pref.getLastSyncJarvisApiDate()
                        : (message != null ? message.getCreationDateTime() : SynomexHelper.getCurrentDateTimeInMS());
                syncQueue.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        GetChatMessagesV5 event = new GetChatMessagesV5(context,
                                Utility.convertToUTCTimeZone(since, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"), false);
                        event.setListener(LOG_LISTENER);
                        event.fire();
                        pref.setLastSyncJarvisApiDate(SynomexHelper.getCurrentDateTimeInMS());
                    }
                });
                break;
            default:
                break;
        }
    }

    /** After an app upgrade, fetches the whole chat history again. */
    public void fetchChatMessageAfterUpgradeApp(final Context ctx) {
        syncQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                GetChatMessagesV5Upgrade event = new GetChatMessagesV5Upgrade(ctx, null, true);
                event.setListener(new IWebSocketClientEvent() {
                    @Override
                    public void onFinish(Error error, Object data, WebSocketClientEvent clientEvent) {
                        ctx.sendBroadcast(new Intent(ACTION_UPDATE_MESSAGE_STATUS));
                    }
                });
                event.fire();
            }
        });
    }

    // ------------------------------------------------------------------ parsing and storing

    /** Message from one JSON message object (long or short keys); null without id or target. */
    private Message parseMessage(JSONObject json, Group group) {
        AuthenticatedUser user = AuthenticatedUser.currentUser();
        if (user == null) {
            return null;
        }
        String messageId = str(json, "messageID", "mID", "a");
        String target = str(json, "targetID", "tID", "target");
        if (group != null && TextUtils.isEmpty(target)) {
            target = group.groupId;
        }
        if (TextUtils.isEmpty(messageId) || TextUtils.isEmpty(target)) {
            return null;
        }
        int chatType = json.has("targetType") ? json.optInt("targetType") : json.optInt("tT", group != null ? Message.CHAT_TYPE_GROUP : Message.CHAT_TYPE_PERSONAL);
        int type = json.has("contentType") ? json.optInt("contentType") : json.optInt("cT", 0);
        String sender = str(json, "senderUserID", "sUID", "sender", "userId");
        long created = date(json, "createdDate", "cD", "createdAt");
        long received = date(json, "serverReceivedDate", "srDt");
        String text = str(json, "messageText", "m", "message");

        MessageFile file = null;
        String mediaId = str(json, "mediaID");
        if (!TextUtils.isEmpty(mediaId)) {
            JSONObject meta = json.optJSONObject("mediaMetaData");
            if (meta == null) meta = json.optJSONObject("mMD");
            if (meta == null) meta = json;
            file = MessageFile.createMessageFileObject(str(meta, "mType", "fileType"), null);
            file.setMediaId(mediaId);
            file.setMessageId(messageId);
            file.setFileName(str(meta, "fNm", "filename", "fileName"));
            file.setThumbnail(str(meta, "thumb", "thumbnail"));
            file.setContentSize(meta.optInt("size"));
            file.setTitle(str(meta, "caption"));
            file.setNeedToUpload(false);
        }
        Message message = Message.createMessageObject(sender, target, type, created > 0 ? created : received,
                file == null ? new MessageText(messageId, text == null ? "" : text) : null, file);
        message.setMessageId(messageId);
        message.setClientMessageId(str(json, "clientMessageID"));
        message.setChatType(chatType);
        message.setGroup(chatType == Message.CHAT_TYPE_GROUP);
        if (chatType == Message.CHAT_TYPE_GROUP) {
            message.setGroupId(target);
        }
        message.setServerReceivedDate(received);
        message.setSortDate(received > 0 ? received : message.getCreationDateTime());
        message.setSyncDateTime(SynomexHelper.getCurrentDateTimeInMS());
        message.deliveryDate = date(json, "deliveredDate", "dedDt", "deliveryDate");
        message.setDelivered(message.deliveryDate > 0);
        message.setReadDate(date(json, "readDate", "rDt"));
        message.setUpdateDate(date(json, "updatedOn", "uOn"));
        message.setUpdatedBy(str(json, "updatedBy", "uBy"));
        message.setUpdatedByName(Message.getUserNameOfLastEditedNote(context, type, TextUtils.isEmpty(message.getUpdatedBy()) ? sender : message.getUpdatedBy()));
        message.setSenderUsername(str(json, "senderName", "sNm"));
        message.setDisplayName(message.getSenderUsername());
        message.setMessageScore(json.optLong("messageScore", json.optLong("mScore", 0)));
        message.setSourceTransmissionMediumType(json.optInt("sourceTransmissionMediumType", json.optInt("sTMT", 0)));
        message.setMapAppMessageKey(str(json, "mapAppMessageKey", "mpApK"));
        message.setActionTypeID(json.optInt("actionTypeID", json.optInt("aTID", 0)));
        message.setAddedAction(json.optInt("addedRecentAction", json.optInt("aRAct", 0)));
        message.setIsTask(json.optInt("isTask", 0));
        message.setIntegrationID(str(json, "intID", "iID"));
        Object mentions = json.opt("mentions");
        if (mentions instanceof JSONArray) {
            message.setMentions(mentions.toString());
        }
        Object clickEvents = json.opt("clickEvents");
        if (clickEvents != null && clickEvents != JSONObject.NULL) {
            message.setClickEvents(clickEvents.toString());
        }
        boolean deleted = json.optBoolean("isDeleted", json.optBoolean("isDelete", false));
        message.deleteDate = date(json, "deleteDate");
        message.setMessageDelete(deleted || message.deleteDate > 0);
        boolean mine = user.isAuthenticatedUser(sender);
        message.setMsgStatus(mine ? Message.MESSAGE_DELIVERED : Message.MESSAGE_RECEIVED);
        message.setRead(mine || message.getReadDate() > 0);
        return message;
    }

    /**
     * Inserts the message, or updates the stored copy. A new received message is marked
     * delivered; with countUnread it also raises its conversation's unread count.
     */
    private boolean storeMessage(Message message, boolean countUnread) {
        int rowId = Message.getMessageRowIDForMessageId(message.getMessageId());
        if (rowId <= 0 && !TextUtils.isEmpty(message.getClientMessageId())
                && !message.getClientMessageId().equals(message.getMessageId())) {
            // Own message echoed before its acknowledgement: still stored under the client id.
            rowId = Message.getMessageRowIDForMessageId(message.getClientMessageId());
            if (rowId > 0) {
                message.setId(rowId);
                message.updateMessageDeliveryStatus(context);
                return false;
            }
        }
        if (rowId > 0) {
            // Already stored: only what the server can change is taken over (statuses, edits).
            message.setId(rowId);
            applyServerStatus(message.getMessageId(), message.getDeliveryDate(), message.getReadDate());
            if (message.isMessageDelete()) {
                Message.deleteMessages(rowId);
            } else if (message.getUpdateDate() > 0 && message.getMessageText() != null) {
                message.getMessageText().update(context);
            }
            return false;
        }
        if (message.isReceivedMessage() && message.getDeliveryDate() == 0) {
            message.deliveryDate = SynomexHelper.getCurrentDateTimeInMS();
            message.setDelivered(true);
        }
        message.setId(message.save(context));
        if (countUnread && message.isReceivedMessage() && !message.isRead()) {
            RecentChatMessage.updateRecentChatMessageCount(context, message);
        }
        return true;
    }

    public void processChatMessagesDataV2(JSONObject json, ArrayList<Message> unreadMessages) {
        processChatMessagesDataV2(json, unreadMessages, null);
    }

    /** Stores one synced message; new unread received ones are added to the list. */
    public void processChatMessagesDataV2(JSONObject json, ArrayList<Message> unreadMessages, Group group) {
        Message message = parseMessage(json, group);
        if (message == null) {
            return;
        }
        if (storeMessage(message, false) && message.isReceivedMessage() && !message.isRead() && unreadMessages != null) {
            unreadMessages.add(message);
        }
    }

    /** Stores one group activity message and adds it to the list. */
    public void processChatMessagesDataV3(JSONObject json, ArrayList<Message> messages) {
        Message message = parseMessage(json, null);
        if (message == null) {
            return;
        }
        message.setRead(true);
        storeMessage(message, false);
        if (messages != null) {
            messages.add(message);
        }
        if (isSameChatRoom(message) && onChatListener != null) {
            onChatListener.onNewChatMessage(message);
        }
    }

    /** Stores a lead (map app message) and returns it. */
    public Message processLeadsMessage(JSONObject json) {
        Message message = parseMessage(json, null);
        if (message != null) {
            storeMessage(message, false);
        }
        return message;
    }

    /** Stores the messages of a message sync reply and returns them. */
    public ArrayList<Message> parseGetChatMessageEventResponse(JSONObject json) {
        ArrayList<Message> list = new ArrayList<Message>();
        JSONArray array = json.optJSONArray("messages");
        if (array == null) array = json.optJSONArray("chatMessages");
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            Message message = item == null ? null : parseMessage(item, null);
            if (message != null) {
                storeMessage(message, false);
                list.add(message);
            }
        }
        return list;
    }

    /**
     * Insert (or update) operations for one synced message. adminUserId, the other party of the
     * conversation, stands in for a missing sender.
     */
    public ArrayList<ContentProviderOperation> getMessageProviderOperations(JSONObject json, String adminUserId) {
        Message message = parseMessage(json, null);
        if (message == null) {
            return null;
        }
        if (TextUtils.isEmpty(message.getSender())) {
            message.setSender(adminUserId);
        }
        if (Message.getMessageRowIDForMessageId(message.getMessageId()) > 0) {
            return message.buildUpdateMessageOperationList();
        }
        return message.buildInsertMessageOperationList();
    }

    /**
     * New message(s) pushed by the server (socket, or fetched for a push notification when
     * source is -1): stored, shown in the open chat, counted and notified otherwise.
     */
    public void parseNewChatMessageEventResponse(JSONObject json, Ack ack, int source) {
        ArrayList<JSONObject> items = new ArrayList<JSONObject>();
        JSONArray array = json.optJSONArray("messages");
        if (array == null) array = json.optJSONArray("data");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) items.add(array.optJSONObject(i));
            }
        } else if (json.optJSONObject("message") != null) {
            items.add(json.optJSONObject("message"));
        } else if (json.optJSONObject("data") != null) {
            items.add(json.optJSONObject("data"));
        } else {
            items.add(json);
        }
        JSONArray received = new JSONArray();
        for (JSONObject item : items) {
            Message message = parseMessage(item, null);
            if (message == null) {
                continue;
            }
            received.put(message.getMessageId());
            boolean sameRoom = isSameChatRoom(message);
            if (sameRoom && chatFragmentVisible && message.isReceivedMessage()) {
                message.setRead(true);
                message.setReadDate(SynomexHelper.getCurrentDateTimeInMS());
            }
            if (!storeMessage(message, true)) {
                notifyUpdated(message);
                continue;
            }
            if (sameRoom && onChatListener != null) {
                onChatListener.onNewChatMessage(message);
            }
            IDidNotePostChangedListener listener = message.isNoteType() ? didNoteChangedListener
                    : message.isPostType() ? didPostChangedListener : null;
            if (listener != null) {
                listener.onDidAddNewMessage(message);
            }
            if (message.isReceivedMessage() && (!sameRoom || !chatFragmentVisible || source == -1)) {
                showNotificationForUnreadMessage(message, true);
            }
        }
        context.sendBroadcast(new Intent(ACTION_NEW_CHAT_MESSAGE));
        updateMessageReadDeliveryStatus();
        if (ack != null) {
            try {
                JSONObject reply = new JSONObject();
                reply.put("statusCode", 0);
                reply.put("messageIDs", received);
                ack.call(reply);
            } catch (JSONException e) {
                LogUtility.printErrorMessage(TAG, e);
            }
        }
    }

    /**
     * A comment (actionTypeID 2) or a like (1) on a post, from the server: stored and shown.
     */
    public void parseNewMessageActionEvent(JSONObject json, Ack ack) {
        JSONObject data = json.optJSONObject("emitData") != null ? json.optJSONObject("emitData") : json;
        String messageId = str(data, "messageID", "mID");
        Message message = TextUtils.isEmpty(messageId) ? null : Message.getMessageForMessageID(messageId);
        if (message == null) {
            return;
        }
        int actionType = data.optInt("actionTypeID", data.optInt("aTID", 0));
        String userId = str(data, "userId", "senderUserID", "sUID");
        if (actionType == AppConstant.ActionType.ACTION_TYPE_COMMENT) {
            String commentId = str(data, "commentID");
            if (commentId != null && commentExists(commentId)) {
                return;
            }
            PostComment comment = new PostComment();
            comment.setMessageId(messageId);
            comment.setCommentId(commentId);
            comment.setComment(str(data, "comment", "m"));
            comment.setSenderId(userId);
            long created = date(data, "createdDate", "cD");
            comment.setCreationTime(created > 0 ? created : SynomexHelper.getCurrentDateTimeInMS());
            comment.save(context);
            message.setPostComment(comment);
            message.setAddedAction(2);
            message.setUpdatedBy(userId);
            if (onPostListener != null) {
                onPostListener.onDidCommentsAdded(message, comment);
            }
        } else if (actionType == AppConstant.ActionType.ACTION_TYPE_REACTION) {
            AuthenticatedUser user = AuthenticatedUser.currentUser();
            if (user == null || !user.isAuthenticatedUser(userId)) {
                // Counted as the sync counts them: another person's same emoji adds one, the same
                // person's again takes it back (as the server does).
                ReactionDAO reactionDAO = new ReactionDAO(context);
                try {
                    reactionDAO.updateItem(data, messageId);
                } catch (JSONException e) {
                    LogUtility.printErrorMessage(TAG, e);
                }
                message.setReaction(reactionDAO.getReaction());
                message.setAddedAction(1);
                message.setUpdatedBy(userId);
            }
            if (onPostListener != null) {
                onPostListener.onDidLikesAdded(message);
            }
        }
        message.setUpdateDate(SynomexHelper.getCurrentDateTimeInMS());
        message.update(context);
        notifyUpdated(message);
        context.sendBroadcast(new Intent("${applicationId}.POST_COMMENT_LIKE_ADDED").putExtra("messageId", messageId));
        if (ack != null) {
            try {
                ack.call(new JSONObject().put("statusCode", 0).put("messageID", messageId));
            } catch (JSONException e) {
                LogUtility.printErrorMessage(TAG, e);
            }
        }
    }

    private boolean commentExists(String commentId) {
        android.database.Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Tables.PostCommentTable.CONTENT_URI, new String[]{"PostComment._id"},
                    "commentID =?", new String[]{commentId}, null);
            return cursor != null && cursor.getCount() > 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** A group the user created or was added to: stored with its members. */
    public void parseGroupCreatedResponse(JSONObject json) {
        storeGroup(json);
    }

    /** A changed group (name, picture, members): stored and the open screens refreshed. */
    public void parseUpdateGroupV3Response(JSONObject json) {
        if (storeGroup(json)) {
            context.sendBroadcast(new Intent("${applicationId}.UPDATE_CHAT_PROFILE"));
        }
    }

    /** Saves or updates the group in the answer and tells the people/group lists; false when there is none. */
    private boolean storeGroup(JSONObject json) {
        try {
            Group group = GroupManager.parseGroupInfoResponse(groupNode(json));
            if (TextUtils.isEmpty(group.groupId)) {
                return false;
            }
            if (group.id == -1) {
                group.save(context);
            } else {
                group.update(context);
            }
            sendBroadcastPeopleGroupUpdate(context);
            return true;
        } catch (JSONException e) {
            LogUtility.printErrorMessage(TAG, e);
            return false;
        }
    }


    private static JSONObject groupNode(JSONObject json) {
        if (json.optJSONObject("group") != null) return json.optJSONObject("group");
        if (json.optJSONObject("data") != null) return json.optJSONObject("data");
        if (json.optJSONObject("emitData") != null) return json.optJSONObject("emitData");
        return json;
    }

    /** The signed-in user's updated profile (photo) from the server. */
    public void parseUserUpdateProfileResponse(JSONObject json) {
        if (json == null) {
            return;
        }
        AuthenticatedUser user = AuthenticatedUser.currentUser();
        if (user == null) {
            return;
        }
        JSONObject data = json.optJSONObject("user") != null ? json.optJSONObject("user") : json;
        String photoId = str(data, "photoID", "profileKey");
        if (!TextUtils.isEmpty(photoId)) {
            user.setProfileKey(photoId);
        }
        String thumb = str(data, "profileThumb");
        if (!TextUtils.isEmpty(thumb)) {
            user.setProfileThumbURL(thumb);
        }
        user.setLastUpdateProfileDate(SynomexHelper.getCurrentDateTimeInMS());
        user.update(context);
        context.sendBroadcast(new Intent(ACTION_UPDATE_PROFILE));
    }

    // ------------------------------------------------------------------ server-pushed events

    /**
     * Every event the server pushes over the socket (and the push messages) lands here.
     */
    public void handleEvent(String event, Ack ack, Object... args) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        JSONObject json = toJSON(args);
        try {
            switch (event) {
                case AppConstant.ChatIO.EVENT_GET_NEW_CHAT_MESSAGES:
                    parseNewChatMessageEventResponse(json, ack, 0);
                    break;
                case AppConstant.ChatIO.EVENT_VIEW_TYPING:
                    onTypingStatus(json);
                    break;
                case AppConstant.SettingsIO.EVENT_CONNECTION_STATUS_UPDATE:
                    onConnectionStatus(json);
                    break;
                case AppConstant.ChatIO.EVENT_MESSAGE_STATUS_UPDATE:
                case AppConstant.ChatIO.EVENT_MESSAGE_STATUS_UPDATE_V2:
                case AppConstant.ChatIO.EVENT_MESSAGE_STATUS_UPDATE_V4:
                case AppConstant.ChatIO.EVENT_MESSAGE_DELIVERED:
                case AppConstant.ChatIO.EVENT_MESSAGE_READ:
                    onMessageStatus(event, json);
                    break;
                case AppConstant.ChatIO.EVENT_MESSAGE_NOTE_UPDATE:
                    onNoteUpdated(json);
                    break;
                case AppConstant.ChatIO.EVENT_MESSAGE_POST_COMMENTS_ADDED:
                case AppConstant.ChatIO.EVENT_MESSAGE_POST_LIKES_ADDED:
                    parseNewMessageActionEvent(json, ack);
                    break;
                case AppConstant.Session.EVENT_TERMINATE_SESSION:
                    onSessionTerminated(json);
                    break;
                case AppConstant.Session.EVENT_ADD_SESSION:
                    Object session = json.opt("session");
                    context.sendBroadcast(new Intent("${applicationId}.ADD_SESSION")
                            .putExtra("session", session instanceof JSONObject ? session.toString() : json.toString()));
                    break;
                case AppConstant.ChatIO.EVENT_GROUP_CREATED:
                case AppConstant.ChatIO.EVENT_GROUP_INVITED:
                    parseGroupCreatedResponse(json);
                    break;
                case AppConstant.ChatIO.EVENT_GROUP_UPDATED:
                    parseUpdateGroupV3Response(json);
                    break;
                case AppConstant.ChatIO.EVENT_GROUP_DELETED:
                    removeGroup(str(groupNode(json), "groupID", "groupId"));
                    break;
                case AppConstant.ChatIO.EVENT_GROUP_USER_ADDED:
                case AppConstant.ChatIO.EVENT_GROUP_USER_REMOVED:
                    onGroupMembersChanged(event, groupNode(json));
                    break;
                case AppConstant.ChatIO.EVENT_OWNER_SHIP_TRANSFER:
                    onOwnershipTransfer(groupNode(json));
                    break;
                case AppConstant.ChatIO.EVENT_NEW_ACTIVITY:
                    processChatMessagesDataV3(json.optJSONObject("message") != null ? json.optJSONObject("message") : json, null);
                    context.sendBroadcast(new Intent(ACTION_NEW_CHAT_MESSAGE));
                    break;
                case AppConstant.ChatIO.EVENT_NEW_INTEGRATION_ADDED:
                case AppConstant.ChatIO.EVENT_INTEGRATION_DELETED:
                    IntegrationManager.getInstance(context).reloadCommands();
                    context.sendBroadcast(new Intent("${applicationId}.UPDATE_INTEGRATION_CMD_RECEIVER"));
                    break;
                case AppConstant.ChatIO.EVENT_ORG_TAG_ADDED:
                case AppConstant.ChatIO.EVENT_USER_TAGS_ADDED:
                    context.sendBroadcast(new Intent("${applicationId}.CONTACT_CHANGE"));
                    break;
                case AppConstant.SettingsIO.EVENT_USER_ROLE_CHANGED:
                    if (AuthenticatedUser.currentUser() != null) {
                        AuthenticatedUser.currentUser().updateAuthUserRole(context, str(json, "userId", "userID"),
                                json.optInt("roleType", json.optInt("roleID")));
                    }
                    break;
                case AppConstant.SettingsIO.EVENT_USER_DELETED:
                    String deletedId = str(json, "userId", "userID", "deleteUserID");
                    RecentChatMessage.deleteSelectedRecentChatRecordFromDB(deletedId, false);
                    sendBroadcastPeopleGroupUpdate(context);
                    context.sendBroadcast(new Intent(ACTION_UPDATE_PROFILE));
                    break;
                case AppConstant.Favourite.EVENT_FAVOURITE_ADD:
                    // The favourite change as FavouriteClientEvent sent it: {userTargetID, IsFavoriteAdded, isGroup}
                    String favouriteId = str(json, "userTargetID");
                    int flag = json.optInt("IsFavoriteAdded", json.optBoolean("IsFavoriteAdded") ? 1 : 0) == 1 ? 1 : 0;
                    if (favouriteId != null) {
                        if (json.optInt("isGroup", json.optBoolean("isGroup") ? 1 : 0) == 1) {
                            Group.updateFavorite(context, favouriteId, flag);
                        } else {
                            User.updateFavorite(context, favouriteId, flag);
                        }
                    }
                    context.sendBroadcast(new Intent("${applicationId}.CONTACT_CHANGE"));
                    break;
                case AppConstant.SettingsIO.EVENT_CONTACT_UPDATE:
                    ContactManager.getInstance().parseAndSaveUserContact(json, "contacts");
                    context.sendBroadcast(new Intent("${applicationId}.CONTACT_CHANGE"));
                    context.sendBroadcast(new Intent(ACTION_UPDATE_PROFILE));
                    break;
                case AppConstant.ChatIO.EVENT_SAVE_SEARCH_KEY_ADDED:
                    // the search screen's receiver reads the key and its score from the extras
                    context.sendBroadcast(new Intent("${applicationId}.SEARCH_KEY_ADDED")
                            .putExtra("searchText", str(json, "searchText", "searchKey"))
                            .putExtra("searchKeyScore", str(json, "searchKeyScore")));
                    break;
                case AppConstant.ChatIO.EVENT_UPDATE_UNREAD_COUNT:
                    RecentChatMessage.updateMessageUnreadCountV2(context, 0, str(json, "targetID", "tID"));
                    context.sendBroadcast(new Intent("${applicationId}.UPDATE_UNREAD_COUNT_RECEIVER"));
                    context.sendBroadcast(new Intent(ACTION_UPDATE_MESSAGE_STATUS));
                    break;
                default:
                    LogUtility.printInfoMessage(TAG + " :: handleEvent : unhandled event " + event);
                    break;
            }
        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
            KinsisLog.sendExceptionLog(TAG + " :: handleEvent : " + event + " : Exception = " + e.getMessage());
        }
    }

    /**
     * This device's session ended elsewhere: log out. Another session: the session list drops it
     * (keyed by its timestamp).
     */
    private void onSessionTerminated(JSONObject json) {
        JSONObject session = json.optJSONObject("session") != null ? json.optJSONObject("session") : json;
        if (TextUtils.equals(str(session, "deviceID", "deviceId"), Utility.getDeviceId(context))) {
            new Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    com.synomex.AppTrackerActivity.forceLogout();
                }
            });
            return;
        }
        context.sendBroadcast(new Intent("${applicationId}.TERMINATE_SESSION").putExtra("session", str(session, "timestamp")));
    }

    private void onTypingStatus(JSONObject json) {
        String sender = str(json, "senderUserID", "sUID", "userId");
        String target = str(json, "targetID", "tID");
        boolean typing = json.optBoolean("typingStatus", true);
        if (json.optInt("targetType", json.optInt("tT", 1)) == Message.CHAT_TYPE_GROUP) {
            UserChatStatusStore.setUserTypingStatus(target, sender, typing);
        } else if (!TextUtils.isEmpty(sender)) {
            UserChatStatusStore.setUserTypingStatus(sender, null, typing);
        }
    }

    private void onConnectionStatus(JSONObject json) {
        String userId = str(json, "userId", "userID", "_id");
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        boolean online = json.optBoolean("isOnline", false);
        String lastSeen = str(json, "lastSeen");
        if (!online) {
            User user = new User();
            user.userId = userId;
            user.lastSeen = TextUtils.isEmpty(lastSeen)
                    ? Utility.convertToUTCTimeZone(SynomexHelper.getCurrentDateTimeInMS(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") : lastSeen;
            user.updateLastSeenDate(context);
        }
        UserChatStatusStore.setUserOnlineStatus(userId, online);
    }

    /** Delivered, read and deleted dates of sent or received messages. */
    private void onMessageStatus(String event, JSONObject json) {
        JSONArray array = json.optJSONArray("messages");
        if (array == null) array = json.optJSONArray("emitData");
        ArrayList<JSONObject> items = new ArrayList<JSONObject>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) != null) items.add(array.optJSONObject(i));
            }
        } else {
            items.add(json);
        }
        for (JSONObject item : items) {
            String messageId = str(item, "messageID", "mID");
            if (TextUtils.isEmpty(messageId)) {
                if (AppConstant.ChatIO.EVENT_MESSAGE_READ.equals(event) && onChatListener != null
                        && TextUtils.equals(activeChatRoomId, str(item, "senderUserID", "userId"))) {
                    onChatListener.onMarkAllRead();
                }
                continue;
            }
            Message message = Message.getMessageForMessageID(messageId);
            if (message == null) {
                continue;
            }
            long delivered = date(item, "deliveredDate", "dedDt");
            long read = date(item, "readDate", "rDt");
            long deleted = date(item, "deleteDate");
            if (AppConstant.ChatIO.EVENT_MESSAGE_DELIVERED.equals(event) && delivered == 0) delivered = SynomexHelper.getCurrentDateTimeInMS();
            if (AppConstant.ChatIO.EVENT_MESSAGE_READ.equals(event) && read == 0) read = SynomexHelper.getCurrentDateTimeInMS();
            applyServerStatus(messageId, message.getDeliveryDate() == 0 ? delivered : 0, message.getReadDate() == 0 ? read : 0);
            if (delivered > 0 && message.getDeliveryDate() == 0) {
                message.deliveryDate = delivered;
                message.setDelivered(true);
            }
            if (read > 0 && message.getReadDate() == 0) {
                message.setReadDate(read);
            }
            if (deleted > 0 || item.optBoolean("isDeleted", false)) {
                message.setMessageDelete(true);
                Message.deleteMessages(message.getId());
                IDidNotePostChangedListener listener = message.isNoteType() ? didNoteChangedListener
                        : message.isPostType() ? didPostChangedListener : null;
                if (listener != null) listener.onDidDeleteMessage(message);
                Message.assignLastMessageToRecentMessage(conversationId(message), message.isGroup());
            }
            notifyUpdated(message);
        }
        context.sendBroadcast(new Intent(ACTION_UPDATE_MESSAGE_STATUS));
    }

    /** Stores the delivered and read dates the server reports (0 = unchanged). */
    private void applyServerStatus(String messageId, long delivered, long read) {
        if (delivered > 0) {
            context.getContentResolver().update(Tables.ChatMessageTableModel.CONTENT_URI,
                    Message.buildDeliveryMessageContentValues(delivered), "messageId =?", new String[]{messageId});
        }
        if (read > 0) {
            context.getContentResolver().update(Tables.ChatMessageTableModel.CONTENT_URI,
                    Message.buildReadMessageContentValues(read), "messageId =?", new String[]{messageId});
        }
    }

    private void onNoteUpdated(JSONObject json) {
        JSONObject data = json.optJSONObject("emitData") != null ? json.optJSONObject("emitData") : json;
        Message message = Message.getMessageForMessageID(str(data, "messageID", "mID"));
        if (message == null) {
            return;
        }
        String text = str(data, "messageText", "m");
        if (text != null) {
            message.setMessageText(new MessageText(message.getMessageId(), text));
        }
        message.setUpdatedBy(str(data, "updatedBy", "uBy"));
        long updated = date(data, "updatedOn", "uOn");
        message.setUpdateDate(updated > 0 ? updated : SynomexHelper.getCurrentDateTimeInMS());
        message.update(context);
        if (didNoteChangedListener != null) {
            didNoteChangedListener.onDidUpdateMessage(message);
        }
        notifyUpdated(message);
        context.sendBroadcast(new Intent("${applicationId}.NOTE_UPDATED").putExtra("messageId", message.getMessageId()));
    }

    private void removeGroup(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        Group.removeGroupFromDB(context, groupId);
        context.sendBroadcast(new Intent(ACTION_NAVIGATE_TO_RECENT_CHAT).putExtra("extra_group_unikey", groupId));
        sendBroadcastPeopleGroupUpdate(context);
    }

    private void onGroupMembersChanged(String event, JSONObject json) {
        String groupId = str(json, "groupID", "groupId");
        String affected = str(json, "affectedUserID", "userId");
        AuthenticatedUser user = AuthenticatedUser.currentUser();
        if (AppConstant.ChatIO.EVENT_GROUP_USER_REMOVED.equals(event) && user != null && user.isAuthenticatedUser(affected)) {
            Group group = Group.getGroupInfo(groupId);
            if (group == null || !group.isPublic) {
                removeGroup(groupId);
                return;
            }
        }
        if (!TextUtils.isEmpty(groupId)) {
            GroupManager.getInstance().getGroupInfo(groupId);
        }
        sendBroadcastPeopleGroupUpdate(context);
    }

    private void onOwnershipTransfer(JSONObject json) {
        Group group = Group.getGroupInfo(str(json, "groupID", "groupId"));
        String newAdmin = str(json, "newAdminUserID");
        if (group == null || TextUtils.isEmpty(newAdmin)) {
            return;
        }
        group.adminUserId = newAdmin;
        group.update(context);
        sendBroadcastPeopleGroupUpdate(context);
        context.sendBroadcast(new Intent("${applicationId}.UPDATE_CHAT_PROFILE"));
    }

    // ------------------------------------------------------------------ push messages

    /** A push from the cloud messaging service: its "msg" is handled like the socket event. */
    public void processAPNServiceMessageResponse(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return;
        }
        processPush(intent.getExtras().getString("msg"));
    }

    public void processAPNServiceMessageResponse(Map<String, String> data) {
        if (data == null) {
            return;
        }
        processPush(data.get("msg"));
    }

    private void processPush(String msg) {
        if (TextUtils.isEmpty(msg) || AuthenticatedUser.currentUser() == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(msg);
            String serverEvent = str(json, "serverEvent", "sEv");
            if (AppConstant.ChatIO.EVENT_GET_NEW_CHAT_MESSAGES.equalsIgnoreCase(serverEvent)) {
                parseNewChatMessageEventResponse(json, null, -1);
            } else {
                handleEvent(serverEvent, null, json);
            }
        } catch (JSONException e) {
            LogUtility.printErrorMessage(TAG, e);
        }
    }

    /**
     * Posts a notification for a received message, titled by the sender (and group) and opening
     * its conversation.
     */
    public void showNotificationForUnreadMessage(Message message, boolean vibrate) {
        if (message == null || message.isMessageDelete() || !message.isReceivedMessage()) {
            return;
        }
        String sender = User.getDisplayName(context, message.getSender());
        if (TextUtils.isEmpty(sender)) {
            sender = message.getSenderUsername();
        }
        String text = message.getMessageText() != null ? message.getMessageText().getMsgData()
                : Message.getMessageTypeText(message.getType());
        String ticker = AppConstant.ChatIO.NEW_INCOMING_MESSAGE_TICKER + (sender == null ? "" : sender);
        if (message.isGroup()) {
            String groupName = Group.getGroupNameFromDB(context, message.getTarget());
            if (!TextUtils.isEmpty(groupName)) {
                ticker += " @ " + groupName;
            }
        }
        Intent intent = new Intent();
        intent.putExtra("messageText", ticker + AppConstant.ChatIO.NOTIFICATION_MESSAGE_SAPERATOR + Utility.fromHtml(text == null ? "" : text));
        GCMManager.sendNotification(intent, conversationId(message), vibrate);
    }

    // ------------------------------------------------------------------ helpers

    private void notifyUpdated(Message message) {
        if (onChatListener != null && isSameChatRoom(message)) {
            onChatListener.onUpdateChatMessage(message);
        }
        context.sendBroadcast(new Intent(ACTION_UPDATE_MESSAGE_STATUS));
    }

    private static String conversationId(Message message) {
        return RecentChatMessage.decideUser(message.getSender(), message.getTarget(),
                message.isGroup() ? Message.CHAT_TYPE_GROUP : message.getChatType());
    }

    private static JSONObject toJSON(Object... args) {
        if (args == null || args.length == 0 || args[0] == null) {
            return new JSONObject();
        }
        Object first = args[0];
        try {
            if (first instanceof JSONObject) {
                return (JSONObject) first;
            }
            if (first instanceof JSONArray) {
                return new JSONObject().put("messages", first);
            }
            String text = first.toString().trim();
            if (text.startsWith("[")) {
                return new JSONObject().put("messages", new JSONArray(text));
            }
            return new JSONObject(text);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /** First non-empty string among the keys. */
    private static String str(JSONObject json, String... keys) {
        for (String key : keys) {
            Object value = json.opt(key);
            if (value != null && value != JSONObject.NULL && !(value instanceof JSONObject) && !(value instanceof JSONArray)) {
                String text = value.toString();
                if (!text.isEmpty()) {
                    return text;
                }
            }
        }
        return null;
    }

    /** First date among the keys, as local milliseconds (UTC text or a number). */
    private static long date(JSONObject json, String... keys) {
        for (String key : keys) {
            Object value = json.opt(key);
            if (value instanceof Number) {
                return ((Number) value).longValue();
            }
            if (value instanceof String && !((String) value).isEmpty()) {
                long time = Utility.convertUTCDateToLocalDate((String) value);
                if (time > 0) {
                    return time;
                }
            }
        }
        return 0;
    }

    /** Logs the outcome of fire-and-forget requests. */
    private static final IWebSocketClientEvent LOG_LISTENER = new IWebSocketClientEvent() {
        @Override
        public void onFinish(Error error, Object data, WebSocketClientEvent clientEvent) {
            if (error != null) {
                KinsisLog.putError(TAG + " :: " + (clientEvent == null ? "" : clientEvent.getClass().getSimpleName())
                        + " : " + error.toString());
            }
        }
    };
}
