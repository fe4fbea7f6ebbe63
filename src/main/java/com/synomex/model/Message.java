/*
 * Models one chat message and persists it through the app's ContentResolver into the ChatMessage
 * table, with its text or file payload kept in a separate MessageText or MessageFile record linked
 * by row id and messageId. Instance methods save, update and soft-delete the row and then cascade
 * to the payload and the recent-chat summary. Static readers rebuild Message objects from a Cursor
 * or ContentValues row, rejecting rows without a sender, soft-deleted rows and rows whose payload
 * cannot be built. Most queries are scoped to the signed-in user and organization read from
 * AuthenticatedUser, so a current user must exist before they run. Group activity text and the
 * mapping of action type ids to labels and screens sit here as well.
 */
package com.synomex.model;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;

import com.synomex.App;
import com.synomex.CommonActivity;
import com.synomex.R;
import com.synomex.SettingCompatActivity;
import com.synomex.UserProfileActivity;
import com.synomex.constant.AppConstant;
import com.synomex.database.Tables;
import com.synomex.delegate.ICacheable;
import com.synomex.model.dto.Organization;
import com.synomex.model.dto.Reaction;
import com.synomex.model.dto.RolePermissions;
import com.synomex.pref.SynomexPref;
import com.synomex.service.ChatManager;
import com.synomex.utils.FileUtility;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.LogUtility;
import com.synomex.utils.MessageFileUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Messages order by sortDate through compareTo and compare equal through equals by messageId.
 * save(Context) is the ICacheable entry point that inserts a new row.
 */
public class Message implements ICacheable, Comparable {
    /**
     * Values of msgStatus. The readers derive msgStatus instead of loading it: a sender other than
     * the current user gives RECEIVED, otherwise a syncDate above zero gives DELIVERED and zero
     * gives PENDING.
     */
    public static final int MESSAGE_PENDING = 0;
    public static final int MESSAGE_DELIVERED = 1;
    public static final int MESSAGE_RECEIVED = 2;
    /**
     * Both are persisted by getContentValues, in the columns "addedAction" and "actionTypeId".
     * actionTypeID picks the label in getJarvisActionTypeMsg and the screen in
     * handleClickByActionTypeID. addedAction 0 on a post makes the readers use the sender as the
     * last editor.
     */
    public int addedAction, actionTypeID;
    /**
     * Stored in the "chatMessageType" column. Queries filter on the literal 1 or 2 to match these
     * values. isGroup() returns true for CHAT_TYPE_GROUP whatever the isGroup flag holds.
     */
    public static final int CHAT_TYPE_PERSONAL = 1;
    public static final int CHAT_TYPE_GROUP = 2;
    /**
     * Prefix for every log line written by this class.
     */
    public static final String TAG = Message.class.getSimpleName();

    /**************  Notification Fields **************/
    private String htmlSyncPageName;

    /**
     * @return the htmlSyncPageName
     */
    public String getHtmlSyncPageName() {
        return htmlSyncPageName;
    }

    /**
     * @param htmlSyncPageName the htmlSyncPageName to set
     */
    public void setHtmlSyncPageName(String htmlSyncPageName) {
        this.htmlSyncPageName = htmlSyncPageName;
    }

    public String getCmdName() {
        return cmdName;
    }

    public void setCmdName(String cmdName) {
        this.cmdName = cmdName;
    }

    public Object getNotifDataObj() {
        return notifDataObj;
    }

    public void setNotifDataObj(Object notifDataObj) {
        this.notifDataObj = notifDataObj;
    }

    /**
     * Neither notifDataObj nor cmdName is written by getContentValues or read back by the readers,
     * so both live only on the in-memory object.
     */
    private Object notifDataObj;
    private String cmdName;

    /**
     * In-memory only, starting at 0, and never stored in the table.
     */
    private int currentPlayingPosition = 0;
    /**
     * Raw mentions text, stored as is in the "mentions" column and restored by every reader.
     */
    private String mentions;

    /**
     * @return the currentPlayingPosition
     */
    public int getCurrentPlayingPosition() {
        return currentPlayingPosition;
    }

    /**
     * @param currentPlayingPosition
     *            the currentPlayingPosition to set
     */
    public void setCurrentPlayingPosition(int currentPlayingPosition) {
        this.currentPlayingPosition = currentPlayingPosition;
    }

    /**
     * Builds the URL from Utility.getAppUrl(type) plus the path from getAppPath, and not from the
     * mapAppUrl field. For example, if Utility.getAppUrl returns base B, the result is B followed
     * by "/apps/task/". A null base gives null.
     */
    public String getMapAppUrl(Context context) {
        pref = new SynomexPref(context);
        return getAppUrl(getAppPath(isTask), getType());
    }

    /**
     * Sets only the field. getMapAppUrl computes its value separately and does not read it.
     */
    public void setMapAppUrl(String mapAppUrl) {
        this.mapAppUrl = mapAppUrl;
    }

    public String getMsgTargetName() {
        return msgTargetName;
    }

    public void setMsgTargetName(String msgTargetName) {
        this.msgTargetName = msgTargetName;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Not stored in the table, so it resets to false whenever a reader rebuilds the message.
     */
    public boolean isHasUnreadCount() {
        return hasUnreadCount;
    }

    public void setHasUnreadCount(boolean hasUnreadCount) {
        this.hasUnreadCount = hasUnreadCount;
    }


    public int getActionTypeID() {
        return actionTypeID;
    }

    public void setActionTypeID(int actionTypeID) {
        this.actionTypeID = actionTypeID;
    }

    public String getMapAppMessageKey() {
        return mapAppMessageKey;
    }

    public void setMapAppMessageKey(String mapAppMessageKey) {
        this.mapAppMessageKey = mapAppMessageKey;
    }

    /**
     * Stored as an int in the "isTask" column and passed to getAppPath when the map app URL is
     * built.
     */
    public int getIsTask() {
        return isTask;
    }

    public void setIsTask(int isTask) {
        this.isTask = isTask;
    }

    /**
     * Leaves id at -1, which isMessageExist treats as "not yet stored". Every other field keeps
     * its Java default until a factory or a reader fills it.
     */
    public Message() {
    }

    /**
     * Factory for outgoing messages. It stamps the current user's organization, then sets creation
     * time and sortDate both to the current wall-clock milliseconds so the new message sorts by
     * when it was made. AuthenticatedUser.currentUser() must be non-null. The message is built but
     * not saved.
     */
    public static Message createMessageObject(String sender, String target,
                                              int type, MessageText messageText,
                                              MessageFile messageFile) {
        Message obj = new Message();
        obj.setOrgId(AuthenticatedUser.currentUser().getOrgID());
        obj.setSender(sender);
        obj.setTarget(target);
        obj.setType(type);
        obj.setCreationDateTime(System.currentTimeMillis());
        obj.setSortDate(obj.getCreationDateTime());
        obj.setMessageText(messageText);
        obj.setMessageFile(messageFile);
        return obj;
    }

    /**
     * Overload with an explicit creation time, used by the readers. It leaves sortDate at 0, and
     * the readers then set sortDate from the stored column.
     */
    public static Message createMessageObject(String sender, String target,
                                              int type, long creationDateTime,
                                              MessageText messageText,
                                              MessageFile messageFile) {
        Message obj = new Message();
        obj.setOrgId(AuthenticatedUser.currentUser().getOrgID());
        obj.setSender(sender);
        obj.setTarget(target);
        obj.setType(type);
        obj.setCreationDateTime(creationDateTime);
        obj.setMessageText(messageText);
        obj.setMessageFile(messageFile);
        return obj;
    }

    /**
     * Builds an in-memory text message from the current user to a group, with a fresh random UUID
     * as its messageId. The MessageText is created with that same id so the two stay linked. The
     * message is not saved here.
     */
    public static Message createDummyMessageObject(String target, String messageText) {
        Message obj = new Message();
        obj.setOrgId(AuthenticatedUser.currentUser().getOrgID());
        obj.setTarget(target);
        obj.setMessageId(Utility.getRandomUUID());
        obj.setCreationDateTime(SynomexHelper.getCurrentDateTimeInMS());
        obj.setSender(AuthenticatedUser.currentUser().getUserId());
        obj.setType(Type.MESSAGE.ordinal());
        obj.setChatType(Message.CHAT_TYPE_GROUP);
        MessageText messageTextObj = new MessageText(obj.getMessageId(), messageText);
        obj.setMessageText(messageTextObj);
        return obj;
    }

    /**************  Popup fields **************/
    private String profileThumbUrl;
    /** ***********  end Popup fields ************ */
    public int type;
    /**
     * Compared against AppConstant.ChatTransmissionType constants by the
     * isSourceTransmissionMediumType* checks. It is stored as an int.
     */
    public int sourceTransmissionMediumType;
    /**
     * The type checks compare against ordinal(), so the order of these constants is part of the
     * stored format: MESSAGE is 0, IMAGE 1, VIDEO 2, AUDIO 3, CONTACT 4 and LOCATION 5. Reordering
     * or inserting constants changes which stored rows match.
     */
    public enum Type {
        MESSAGE, IMAGE, VIDEO, AUDIO, CONTACT, LOCATION,
    };

    public int getAddedAction() {
        return addedAction;
    }

    public void setAddedAction(int addedAction) {
        this.addedAction = addedAction;
    }

    /**************  Columns **************/
    public long id = -1;
    /**
     * Key used by update, newUpdate, isMessageIdExist, the messageId lookups and equals. Rows are
     * matched on it, not on id, except in updateMessageDeliveryStatus and delete.
     */
    public String messageId;
    public String groupId;
    public String sender;
    public String target;
    public String targetPhone;
    /**
     * All date columns are written as decimal strings through Long.toString and read back with
     * Long.parseLong. A null or non-numeric stored value therefore makes a reader throw.
     */
    public long creationDate;
    public long syncDate;
    public long serverReceivedDate;
    public long deliveryDate;
    public long readDate;
    /**
     * Ordering key for compareTo and for the "sortDate DESC" queries. When update or newUpdate
     * writes a row whose serverReceivedDate is above zero, that value replaces sortDate.
     */
    public long sortDate;
    /**
     * Boolean columns hold the strings "true" and "false" and are parsed back with
     * Boolean.parseBoolean or ContentValues.getAsBoolean.
     */
    public boolean isRead;
    public boolean isDelivered;
    /**
     * Never written to the table. Each reader derives it from sender and syncDate.
     */
    public int msgStatus;
    public String msgData;
    /**
     * Written unconditionally by getContentValues. update and newUpdate put it again only when it
     * is above zero.
     */
    public long messageScore;
    public boolean isGroup;
    public int chatType;
    /**
     * A notified date of 0 means the delivery or read state has not yet been reported.
     * getAllAboutToNotifiyMessages selects rows whose event date is set but whose matching
     * notified date is still 0.
     */
    public long deliveryNotifiedDate;
    public long readNotifiedDate;
    public String senderUsername;
    public String displayName;
    /**
     * Soft-delete flag. The delete helpers set it to "true" instead of removing rows, and every
     * reader returns null for a row that carries it.
     */
    public boolean isMessageDelete;
    public String clientMessageId;
    private boolean isMail;
    public long deleteDate;
    public long deleteNotifiedDate;
    private boolean isItem;
    private boolean isFavorite;
    private int fileBucketType;
    public String updatedBy;
    public String updatedByName;
    /**
     * Stored in the "orgID" column. Most queries match it against the current user's organization,
     * so a wrong value hides the row from those queries.
     */
    private String orgId;
    /**
     * Not part of getContentValues. update writes it to "pathQMode" only when non-empty, and the
     * readers that select that column restore it.
     */
    private String pathQueryMode;
    private String integrationID;
    /**
     * Kept in the "jsonData" and "appointmentDate" columns. integJsonData has a null-ignoring
     * setter, so a reader meeting a null column keeps the current value.
     */
    private String integJsonData, integAppointmentDate;
    /** ***********  end Columns ************ */

    /**************  Performance fields **************/
    public MessageText messageText;
    /**
     * save and the batch builders write at most one payload: the text when messageText is set,
     * otherwise the file. The readers fill only the one that matches the type.
     */
    public MessageFile messageFile;
    public UserInfo userInfo;
    /** ***********  end Performance fields ************ */

    public long updateDate;
    /**
     * Holds whatever setMapAppUrl was given. getMapAppUrl does not read it.
     */
    public String mapAppUrl;
    /**
     * Attached objects kept only in memory. getContentValues does not store them.
     */
    public Reaction reaction;
    public PostComment postComment;
    public int isTask;
    public String mapAppMessageKey;
    private SynomexPref pref;
    public boolean hasUnreadCount;
    public String msgTargetName;
    /**
     * Parsed from clickEvents by setClickEventsToList. It stays null until that runs on a
     * non-empty JSON array.
     */
    public ArrayList<ClickEvents> clickEventList;
    /**
     * Raw JSON array text, stored in the "clickEvents" column.
     */
    public String clickEvents;

    /**
     * @return the id
     */
    public long getId() {
        return id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * @return the targetPhone
     */
    public String getTargetPhone() {
        return targetPhone;
    }

    /**
     * @param targetPhone
     *            the targetPhone to set
     */
    public void setTargetPhone(String targetPhone) {
        this.targetPhone = targetPhone;
    }

    /**
     * @return the creationDateTime
     */
    public long getCreationDateTime() {
        // Returns the field creationDate, the value stored in the "creationDate" column.
        return creationDate;
    }

    /**
     * @param creationDate
     *            the creationDate to set
     */
    public void setCreationDateTime(long creationDate) {
        this.creationDate = creationDate;
    }

    /**
     * @return the syncDate
     */
    public long getSyncDateTime() {
        return syncDate;
    }

    /**
     * @param date
     *            the syncDate to set
     */
    public void setSyncDateTime(long date) {
        this.syncDate = date;
    }

    /**
     * @return the readDate
     */
    public long getReadDate() {
        return readDate;
    }

    /**
     * @param date
     *            the readDate to set
     */
    public void setReadDate(long date) {
        this.readDate = date;
    }

    /**
     * @return the sortDate
     */
    public long getSortDate() {
        return sortDate;
    }

    /**
     * @param sortDate
     *            the sortDate to set
     */
    public void setSortDate(long sortDate) {
        this.sortDate = sortDate;
    }

    public boolean isRead() {
        return isRead;
    }

    /**
     * @param isRead
     *            the isRead to set
     */
    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    /**
     * @return the groupId
     */
    public String getGroupId() {
        return groupId;
    }

    /**
     * @param groupId
     *            the groupId to set
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * @param type
     *            the type to set
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * @return the messageText
     */
    public MessageText getMessageText() {
        return messageText;
    }

    /**
     * @param messageText
     *            the messageText to set
     */
    public void setMessageText(MessageText messageText) {
        this.messageText = messageText;
    }

    /**
     * @return the messageFile
     */
    public MessageFile getMessageFile() {
        return messageFile;
    }

    /**
     * @param messageFile
     *            the messageFile to set
     */
    public void setMessageFile(MessageFile messageFile) {
        this.messageFile = messageFile;
    }

    public String getMessageData() {
        return this.msgData;
    }

    public void setMessageData(String msgData) {
        this.msgData = msgData;
    }

    /**
     * @return the sender
     */
    public String getSender() {
        return sender;
    }

    /**
     * @param sender
     *            the sender to set
     */
    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getTarget() {
        return target;
    }

    /**
     * @param target
     *            the target to set
     */
    public void setTarget(String target) {
        this.target = target;
    }

    /**
     * @return the isMessageDelete
     */
    public boolean isMessageDelete() {
        return isMessageDelete;
    }

    public void setMessageScore(long messageScore) {
        this.messageScore = messageScore;
    }

    public String getProfileThumbUrl() {
        return profileThumbUrl;
    }

    public void setProfileThumbUrl(String profileThumbUrl) {
        this.profileThumbUrl = profileThumbUrl;
    }

    /**
     * @param isMessageDelete
     *            the isMessageDelete to set
     */
    public void setMessageDelete(boolean isMessageDelete) {
        this.isMessageDelete = isMessageDelete;
    }

    /**
     * Produces "<time> <name> : <text>" for text messages and null when there is no MessageText.
     * The time comes from sortDate through getFormattedMessageTime, and the name is looked up for
     * the sender through the application context.
     */
    public String getFomatedMessageData() {
        if (!(getMessageText() == null)) {
            String name = User.getDisplayName(App.getInstance().getApplicationContext(), this.sender);
            return getFormattedMessageTime() + " " + name + " : " + getMessageText().getMsgData();
        }
        return null;
    }

    /**
     * @return the senderUsername
     */
    public String getSenderUsername() {
        return senderUsername;
    }

    /**
     * @param sendersUsername
     *            the senderUsername to set
     */
    public void setSenderUsername(String sendersUsername) {
        this.senderUsername = sendersUsername;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * @param displayName
     *            the displayName to set
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Formats sortDate, not creationDate, so a message whose sortDate was replaced by
     * serverReceivedDate shows the server time.
     */
    public String getFormattedMessageTime() {
        return SynomexHelper.getFormattedMessageTime(sortDate);
    }

    /**
     * Writes syncDate despite the name, so it changes the delivered/pending status the readers
     * derive.
     */
    public void setMessageTime(long time) {
        this.syncDate = time;
    }

    public boolean isDelivered() {
        return isDelivered;
    }

    public void setDelivered(boolean isDelivered) {
        this.isDelivered = isDelivered;
    }

    /**
     * @return the msgStatus
     */
    public int getMsgStatus() {
        return msgStatus;
    }

    /**
     * @param msgStatus
     *            the msgStatus to set
     */
    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public boolean isReceivedMessage() {
        return ((this.msgStatus == Message.MESSAGE_RECEIVED));
    }

    public boolean isPendingMessage() {
        return ((this.msgStatus == Message.MESSAGE_PENDING));
    }

    /**
     * @return the messageId
     */
    public String getMessageId() {
        return messageId;
    }

    /**
     * @param messageId
     *            the messageId to set
     */
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    /**
     * @return the isGroup
     */
    public boolean isGroup() {
        // The group chat type wins over the flag. For example, chatType 2 with isGroup false
        // returns true, while chatType 1 with isGroup true also returns true, from the flag.
        if(chatType ==Message.CHAT_TYPE_GROUP)
            return true;
        else
            return this.isGroup;
    }

    /**
     * @param isGroup
     *            the isGroup to set
     */
    public void setGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    public long getDeliveryDate() {
        return deliveryDate;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(long date) {
        this.updateDate = date;
    }

    public void setDeliveryDate(long deliveryDate) {
        this.deliveryDate = deliveryDate;
    }

    public long getServerReceivedDate() {
        return this.serverReceivedDate;
    }

    public void setServerReceivedDate(long serverReceivedDate) {
        this.serverReceivedDate = serverReceivedDate;
    }

    /**
     * @return the chatType
     */
    public int getChatType() {
        return chatType;
    }

    /**
     * @param chatType
     *            the chatType to set
     */
    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    /**
     * @return the sourceTransmissionMediumType
     */
    public int getSourceTransmissionMediumType() {
        return sourceTransmissionMediumType;
    }

    /**
     * @param sourceTransmissionMediumType
     *            the sourceTransmissionMediumType to set
     */
    public void setSourceTransmissionMediumType(int sourceTransmissionMediumType) {
        this.sourceTransmissionMediumType = sourceTransmissionMediumType;
    }

    public String getClientMessageId() {
        return clientMessageId;
    }

    public void setClientMessageId(String clientMessageId) {
        this.clientMessageId = clientMessageId;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public String getUpdatedByName() {
        return updatedByName;
    }

    public void setUpdatedByName(String updatedByName) {
        this.updatedByName = updatedByName;
    }

    /**
     * Video, image and text checks compare against Type ordinals, while the file, post, note, map
     * app, audio and reply checks compare against AppConstant.MessageType. Both conventions read
     * the same type field.
     */
    public boolean isVideoType() {
        return (type == Type.VIDEO.ordinal());
    }

    public boolean isImageType() {
        return (type == Type.IMAGE.ordinal());
    }

    public boolean isFileType() {
        return (type == AppConstant.MessageType.TYPE_FILE);
    }

    public boolean isPostType() {
        return (type == AppConstant.MessageType.TYPE_POST);
    }

    public boolean isNoteType(){
        return  (type == AppConstant.MessageType.TYPE_NOTE);
    }

    public boolean isMapAppType(){
        return  (type == AppConstant.MessageType.TYPE_MAP_APP);
    }

    public boolean isAudioType() {
        return (type == AppConstant.MessageType.TYPE_AUDIO);
    }

    public boolean isTextType() {
        return (type == Type.MESSAGE.ordinal());
    }

    public boolean isReplyTextType() {
        return (type == AppConstant.MessageType.TYPE_MESSAGE_REPLY);
    }

    public boolean isSourceTransmissionMediumTypeEmail() {
        return (sourceTransmissionMediumType == AppConstant.ChatTransmissionType.TYPE_EMAIL);
    }

    public boolean isSourceTransmissionMediumTypePhone() {
        return (sourceTransmissionMediumType == AppConstant.ChatTransmissionType.TYPE_PHONE);
    }

    public boolean isSourceTransmissionMediumTypeSecureChat() {
        return (sourceTransmissionMediumType == AppConstant.ChatTransmissionType.TYPE_SECURE_CHAT);
    }

    /**
     * Returns false when there is no file or when either id is empty, so two messages with empty
     * media ids never count as the same media.
     */
    public boolean isSameMediaID(String mediaId) {
        if (messageFile == null) {
            return false;
        }

        if (TextUtils.isEmpty(messageFile.getMediaId()) || TextUtils.isEmpty(mediaId)) {
            return false;
        }

        return (TextUtils.equals(messageFile.getMediaId(), mediaId));
    }

    public boolean isMail() {
        return isMail;
    }

    public void setMail(boolean isMail) {
        this.isMail = isMail;
    }

    public boolean isItem() {
        return isItem;
    }

    public void setItem(boolean isItem) {
        this.isItem = isItem;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public int getFileBucketType() {
        return fileBucketType;
    }

    public void setFileBucketType(int fileBucketType) {
        this.fileBucketType = fileBucketType;
    }

    public String getMentions() {
        return mentions;
    }

    public void setMentions(String mentions) {
        this.mentions = mentions;
    }

    public Reaction getReaction() {
        return reaction;
    }

    public void setReaction(Reaction reaction) {
        this.reaction = reaction;
    }

    public PostComment getPostComment() {
        return postComment;
    }

    public void setPostComment(PostComment postComment) {
        this.postComment = postComment;
    }

    /**
     * Joins the type's base URL and the path, returning null if either part is null instead of
     * producing a partial URL.
     */
    private String getAppUrl(String appPath, int messageType) {
        String appUrl = Utility.getAppUrl(messageType);
        if (appPath != null && appUrl != null) {
            return appUrl + appPath;
        }
        return null;
    }

    /**
     * Returns the base URL for this message's type without any path. It assigns pref from the
     * context before doing so.
     */
    public String getAppUrl(Context context) {
        pref = new SynomexPref(context);
        return Utility.getAppUrl(type);
    }

    public String getIntegrationID() {
        return integrationID;
    }

    public void setIntegrationID(String integrationID) {
        this.integrationID = integrationID;
    }

    public String getPathQueryMode() {
        return pathQueryMode;
    }

    public void setPathQueryMode(String pathQueryMode) {
        this.pathQueryMode = pathQueryMode;
    }

    public String getIntegJsonData() {
        return integJsonData;
    }

    // a null value keeps the previously set data
    public void setIntegJsonData(String integJsonData) {
        if (integJsonData != null) {
            this.integJsonData = integJsonData;
        }
    }

    public String getIntegAppointmentDate() {
        return integAppointmentDate;
    }

    public void setIntegAppointmentDate(String integAppointmentDate) {
        this.integAppointmentDate = integAppointmentDate;
    }

    /**************  Save/Update methods **************/

    @Override
    public int save(Context context) {
        // Inserts the row and reads the new _id from the last path segment of the returned Uri.
        // That id is stored in this.id before the payload is saved, so the payload's messageRowId
        // points at this row. Returns the row id, or -1 when the insert returns null or anything
        // throws; an exception raised after the insert leaves the row in place.
        try {
            ContentResolver contentResolver = context.getContentResolver();
            ContentValues contentValues = getContentValues();
            Uri uri = contentResolver.insert(Tables.ChatMessageTableModel.CONTENT_URI, contentValues);

            if (uri != null) {
                // Integer.valueOf throws NumberFormatException if the segment is not numeric. That
                // lands in the catch below and the method returns -1.
                int iRet = Integer.valueOf(uri.getLastPathSegment());

                this.id = iRet;

                // Text takes precedence: when both payloads are set, only the MessageText is
                // saved.
                if (this.messageText != null) {
                    this.messageText.setMessageRowId(this.id);
                    this.messageText.setMessageId(this.messageId);
                    this.messageText.save(context);
                } else if (messageFile != null) {
                    messageFile.setMessageRowId(this.id);
                    messageFile.setMessageId(this.messageId);
                    messageFile.save(context);
                }

                // The recent-chat summary is refreshed only when the conversation is not the one
                // currently open, the message is not soft-deleted, and its type is plain text or a
                // reply. Files, posts and notes do not update it here.
                if(!ChatManager.getInstance(context).isSameChatRoom(this)){
                    if (!isMessageDelete() && (type == Type.MESSAGE.ordinal() || type == AppConstant.MessageType.TYPE_MESSAGE_REPLY)) {
                        RecentChatMessage.updateRecentChatMessage(context, this);
                    }
                }

                return iRet;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtility.printErrorMessage(TAG, e);
        }

        return -1;
    }

    /**
     * Maps every persisted field to its column. It leaves out _id so an insert gets a fresh row
     * id, and it leaves out pathQMode, which only update writes. chatType goes to
     * "chatMessageType" and integrationID to "IntegrationId". Dates and booleans are converted to
     * strings to match how the readers parse them.
     */
    public ContentValues getContentValues() {
        ContentValues contentValues = new ContentValues();

        contentValues.put("orgID", orgId);
        contentValues.put("messageId", messageId);
        contentValues.put("sender", sender);
        contentValues.put("target", target);
        contentValues.put("type", type);
        contentValues.put("chatMessageType", chatType);
        contentValues.put("creationDate", Long.toString(creationDate));
        contentValues.put("syncDate", Long.toString(syncDate));
        contentValues.put("serverReceivedDate", Long.toString(serverReceivedDate));
        contentValues.put("deliveryDate", Long.toString(deliveryDate));
        contentValues.put("deliveryNotifiedDate", Long.toString(deliveryNotifiedDate));
        contentValues.put("updateDate", Long.toString(updateDate));
        contentValues.put("sortDate", Long.toString(sortDate));
        contentValues.put("isRead", Boolean.toString(isRead));
        contentValues.put("readDate", Long.toString(readDate));
        contentValues.put("readNotifiedDate", Long.toString(readNotifiedDate));
        contentValues.put("deleteDate", Long.toString(deleteDate));
        contentValues.put("deleteNotifiedDate", Long.toString(deleteNotifiedDate));
        contentValues.put("isDelivered", Boolean.toString(isDelivered));
        contentValues.put("isMessageDelete", Boolean.toString(isMessageDelete));
        contentValues.put("groupId", groupId);
        contentValues.put("sourceTransmissionMediumType", sourceTransmissionMediumType);
        contentValues.put("clientMessageId", clientMessageId);

        contentValues.put("isMail", Boolean.toString(isMail));
        contentValues.put("isItem", Boolean.toString(isItem));
        contentValues.put("isFavorite", Boolean.toString(isFavorite));
        contentValues.put("messageScore", messageScore);
        contentValues.put("fileBucketType", fileBucketType);
        contentValues.put("mentions", mentions);
        contentValues.put("updatedBy", updatedBy);
        contentValues.put("addedAction", addedAction);

        contentValues.put("actionTypeId", actionTypeID);
        contentValues.put("mapAppMessageKey", mapAppMessageKey);
        contentValues.put("isTask", isTask);
        contentValues.put("clickEvents", clickEvents);
        contentValues.put("IntegrationId", integrationID);
        contentValues.put("jsonData", integJsonData);
        contentValues.put("appointmentDate", integAppointmentDate);

        return contentValues;
    }

    /**
     * Rewrites the row whose messageId matches, using the full getContentValues set. The
     * conditional puts below mostly repeat values already present. The ones that differ are
     * sortDate, which becomes serverReceivedDate when both are above zero (sortDate 1000 with
     * serverReceivedDate 1500 stores 1500, while sortDate 0 stores 0), and pathQMode, which is
     * added when non-empty. Exceptions are logged and swallowed.
     */
    public void update(Context context) {
        try {
            String selection = "messageId =?";
            String[] selectionArgs = { getMessageId() };
            ContentValues contentValues = getContentValues();

            if (deliveryDate > 0) {
                contentValues.put("deliveryDate", Long.toString(deliveryDate));
                contentValues.put("isDelivered", Boolean.toString(isDelivered));
            }

            if (syncDate > 0) {
                contentValues.put("syncDate", Long.toString(syncDate));
            }

            if (readDate > 0) {
                contentValues.put("isRead", Boolean.toString(isRead));
                contentValues.put("readDate", Long.toString(readDate));
            }

            if (serverReceivedDate > 0) {
                contentValues.put("serverReceivedDate", Long.toString(serverReceivedDate));
            }

            if (sortDate > 0) {
                contentValues.put("sortDate",
                        Long.toString((serverReceivedDate > 0) ? serverReceivedDate : sortDate));
            }

            if (messageScore > 0) {
                contentValues.put("messageScore", messageScore);
            }
            if (deliveryNotifiedDate > 0) {
                contentValues.put("deliveryNotifiedDate", Long.toString(deliveryNotifiedDate));
            }
            if (readNotifiedDate > 0) {
                contentValues.put("readNotifiedDate", Long.toString(readNotifiedDate));
            }

            if (!TextUtils.isEmpty(pathQueryMode)) {
                contentValues.put("pathQMode", pathQueryMode);
            }

            int ret = context.getContentResolver().update(Tables.ChatMessageTableModel.CONTENT_URI, contentValues, selection,
                    selectionArgs);

            // The payload and recent-chat work runs only when at least one row matched and the
            // message is not an activity type. Posts and notes also refresh the recent-chat count.
            if ( ret > 0 && type != AppConstant.MessageType.TYPE_ACTIVTY) {
                if (messageText != null) {
                    messageText.update(context);
                }
                if(isPostType() || isNoteType()){
                    RecentChatMessage.updateRecentChatMessageCount(context, this);
                }
            }

        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
        }
    }

    /**
     * Touches only the "IntegrationId" column of rows with this messageId and leaves every other
     * column unchanged. The count of changed rows is only logged.
     */
    public static void updateIntegrationID(Context context, String messageID, String integrationID){
        try {

            String selection = "messageId =?";
            String[] selectionArgs = { messageID };
            ContentValues contentValues = new ContentValues();
            contentValues.put("IntegrationId", integrationID);
            int ret = context.getContentResolver().update(Tables.ChatMessageTableModel.CONTENT_URI, contentValues, selection,
                    selectionArgs);
            LogUtility.printDebugMessage(TAG + ": updateIntegrationID :: id : " + ret);
        }catch(Exception e){
            LogUtility.printErrorMessage(TAG,e);
        }
    }

    /**
     * isDelivered is derived from the date: 0 gives "false" and any positive value gives "true".
     */
    public static ContentValues buildDeliveryMessageContentValues(long deliveredDate) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("deliveryDate", Long.toString(deliveredDate));
        contentValues.put("isDelivered", Boolean.toString(deliveredDate > 0 ? true : false));
        return contentValues;
    }

    /**
     * Sets only readDate. isRead is not included, so a caller that needs it must add it.
     */
    public static ContentValues buildReadMessageContentValues(long readDate) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("readDate", Long.toString(readDate));

        return contentValues;
    }

    /**
     * Matches by row _id rather than messageId, so it can write a new messageId onto an existing
     * row. syncDate falls back to the current time when still 0, and a positive serverReceivedDate
     * also becomes sortDate. The row update and the payload's id update are sent in one applyBatch
     * call. It is synchronized on this instance, and failures are only logged.
     */
    public synchronized void updateMessageDeliveryStatus(Context context) {
        try {

            ContentValues contentValues = new ContentValues();
            String selection = "_id = ?";
            String[] selectionArgs = new String[] { Long.toString(getId()) };

            contentValues.put("messageId", getMessageId());

            contentValues.put("creationDate", Long.toString(getCreationDateTime()));

            if (getServerReceivedDate() > 0) {
                contentValues.put("serverReceivedDate", Long.toString(getServerReceivedDate()));
                contentValues.put("sortDate", Long.toString(getServerReceivedDate()));
            }

            contentValues.put("syncDate", Long.toString(
                    (getSyncDateTime() == 0) ? SynomexHelper.getCurrentDateTimeInMS() : getSyncDateTime()));

            if (messageScore > 0) {
                contentValues.put("messageScore", messageScore);
            }

            ArrayList<ContentProviderOperation> operList = new ArrayList<ContentProviderOperation>();

            operList.add(ContentProviderOperation.newUpdate(Tables.ChatMessageTableModel.CONTENT_URI).withSelection(selection, selectionArgs)
                    .withValues(contentValues).build());

            // Only one payload operation is added, text before file, matching the order save uses.
            if(getMessageText() != null) {
                operList.add(getMessageText().updateMessageId());
            } else if (getMessageFile() != null) {
                operList.add(getMessageFile().updateMessageIdAndMediaId());
            }

            context.getContentResolver().applyBatch("com.ageless.database", operList);

        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
        }
    }

    /**
     * Marks a file message as synced by setting syncDate to now on the rows with this messageId.
     * It returns at once for messages without a MessageFile.
     */
    public void updateMediaMessageDeliveryStatus(Context context) {
        try {
            if(messageFile==null){
                return;
            }
            ContentValues contentValues = new ContentValues();
            String selection = "messageId= ?";
            String[] selectionArgs = { getMessageId() };

            contentValues.put("syncDate", Long.toString(SynomexHelper.getCurrentDateTimeInMS()));
            int ret = context.getContentResolver().update(Tables.ChatMessageTableModel.CONTENT_URI, contentValues, selection,
                    selectionArgs);

            LogUtility.printDebugMessage(
                    TAG + ":: updateMediaMessageDeliveryStatusByMessageId :: ID:" + Integer.toString(ret));

        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
        }
    }

    /**
     * Soft-deletes by row id. A row id of 0 or below leaves the selection null, and the update
     * then sets isMessageDelete on every row of the table. Returns true when at least one row
     * changed; errors are logged and return false.
     */
    public static boolean deleteMessages(long messageDeletedDatabaseRowID) {

        try {
            String selection = null;
            String[] selectionArgs = null;
            ContentValues contentValues = new ContentValues();
            if (messageDeletedDatabaseRowID > 0) {
                selection = "_id =?";
                selectionArgs = new String[] { String.valueOf(messageDeletedDatabaseRowID) };
            }

            contentValues.put("isMessageDelete", Boolean.toString(true));
            Context context = App.getInstance().getApplicationContext();
            int ret = context.getContentResolver().update(Tables.ChatMessageTableModel.CONTENT_URI, contentValues, selection,
                    selectionArgs);

            LogUtility.printDebugMessage(TAG + ":: updateMessageDeleted :: ID:" + Integer.toString(ret));

            if (ret > 0)
                return true;

        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
        }

        return false;

    }

    /**
     * Passes type -1, which the overload treats as "every type".
     */
    public static boolean deleteAllMessages(String userID, boolean isGroup){
        return deleteAllMessages(userID, isGroup, -1);
    }

    /**
     * Soft-deletes a conversation in the current organization. For a group it matches all rows
     * targeted at the group; for a personal chat it matches both directions between the current
     * user and userID. A positive type adds "AND type = N" to the selection, for example type 3
     * gives "... AND type = 3". Returns true when any row changed.
     */
    public static boolean deleteAllMessages(String userID, boolean isGroup, int type) {

        try {
            String selection = null;
            String [] selectionArgs = null ;
            AuthenticatedUser authenticatedUserObj = AuthenticatedUser.currentUser();
            Organization organization = Organization.currentOrganization(App.getInstance().getApplicationContext());
            if (isGroup) {
                selection = "target =? AND ChatMessage.orgID =?";
                selectionArgs = new String[]{userID, Utility.getValidString(organization.getId()).toString()};

            }else{
                selection = "((sender =? AND target =?) OR (sender =? AND target =?)) AND ChatMessage.orgID =?";
                selectionArgs = new String[]{authenticatedUserObj.getUserId(), userID, userID, authenticatedUserObj.getUserId(),
                        Utility.getValidString(organization.getId()).toString()};
            }

            if (type > 0)
                selection = selection + " AND type = " + type;

            ContentValues contentValues = new ContentValues();

            contentValues.put("isMessageDelete", Boolean.toString(true));
            Context context = App.getInstance().getApplicationContext();
            int ret = context.getContentResolver().update(Tables.ChatMessageTableModel.CONTENT_URI, contentValues, selection,
                    selectionArgs);

            LogUtility.printDebugMessage(TAG + ":: deleteAllMessages :: ID:" + Integer.toString(ret));

            if(ret > 0)
                return true;

        } catch (Exception e) {
            LogUtility.printErrorMessage(TAG, e);
        }

        return false;

    }

    /**
     * Collects the current user's unsent messages in the current organization: rows with syncDate
     * 0, excluding type 6, read through the undelivered-message URI. Rows are then kept only if
     * their text does not start with "/", their deliveryDate is 0 and their type is text, post or
     * note. Errors are logged and yield whatever was collected so far.
     */
    public static ArrayList<Message> getPendingMessagesQueue(Context context) {
        Cursor cursor = null;
        ArrayList<Message> messageList = new ArrayList<Message>();

        try {
            Message messageObject = null;
            String selection = "syncDate = 0 AND type != 6 AND ChatMessage.orgID =? AND sender =?";
            String[] selectionArgs = { Utility.getValidString(AuthenticatedUser.currentUser().getOrgID()).toString(),
                    AuthenticatedUser.currentUser().getUserId() };

            cursor = context.getContentResolver().query(Tables.ChatMessageTableModel.CONTENT_URI_UNDELIVERED_MESSAGE, null, selection,
                    selectionArgs, null);
            if (cursor != null) {
                ArrayList<ContentValues> cvList = SynomexHelper.getContentValueFromCursor(cursor, true);

                for (ContentValues contentValue : cvList) {
                    messageObject = getMessageFromContentValues(context, contentValue);

                    // Messages without a MessageText pass this first test, but the type check that
                    // follows keeps only text, post and note messages.
                    if (messageObject != null && (messageObject.getMessageText() == null
                            || !messageObject.getMessageText().getMsgData().startsWith("/"))) {
                        if ((messageObject.getDeliveryDate() == 0) && ((messageObject.isTextType()) || messageObject.isPostType() || messageObject.isNoteType())) {
                            messageList.add(messageObject);
                        }
                    }
                }
            }

        } catch (Exception ex) {
            LogUtility.printErrorMessage(TAG, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return messageList;
    }

    /**
     * Returns received personal messages whose delivery or read state still needs reporting. The
     * reader's result is added without a null check, so the list can contain null for rows it
     * rejects.
     */
    public static ArrayList<Message> getAllAboutToNotifiyMessages(Context context) {
        Cursor cursor = null;
        ArrayList<Message> messageList = new ArrayList<Message>();

        try {
            // delivered or read messages whose state has not been notified yet
            String selection = "(( deliveryDate != 0 AND deliveryNotifiedDate = 0 ) OR ( readDate != 0 AND readNotifiedDate = 0 ))"
                    + " AND sender != ? AND ChatMessage.orgID = ? AND chatMessageType = 1";

            String[] selectionArgs = { AuthenticatedUser.currentUser().getUserId(),
                    AuthenticatedUser.currentUser().getOrgID() };

            cursor = context.getContentResolver().query(Tables.ChatMessageTableModel.CONTENT_URI, null, selection, selectionArgs, null);

            ArrayList<ContentValues> cvList = SynomexHelper.getContentValueFromCursor(cursor, true);

            for (ContentValues contentValue : cvList) {
                messageList.add(getMessageFromContentValues(context, contentValue));
            }

        } catch (Exception ex) {
            LogUtility.printErrorMessage(TAG, ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return messageList;
    }

    /**
     * Hard-deletes the conversation rows, with the same group and personal selections as
     * deleteAllMessages. Returns the number of rows deleted, or -1 after an exception.
     */
    public static int deleteSelectedUsersChatHistoryFromDB(Context context, String selectedUserIdentifier, boolean isGroup) {
        try {
            AuthenticatedUser authenticatedUserObj = AuthenticatedUser.currentUser();
            String selection = null;
            String[] selectionArgs = null;

            if (isGroup) {
                selection = "target =? AND ChatMessage.orgID =?";
                selectionArgs = new String[]{selectedUserIdentifier, Utility.getValidString(authenticatedUserObj.getOrgID()).toString()};

            }else{
                selection = "((sender =? AND target =?) OR (sender =? AND target =?)) AND ChatMessage.orgID =?";
                selectionArgs = new String[]{authenticatedUserObj.getUserId(), selectedUserIdentifier, selectedUserIdentifier, authenticatedUserObj.getUserId(),
                        Utility.getValidString(authenticatedUserObj.getOrgID()).toString()};
            }

            int affectedRowID = context.getContentResolver().delete(Tables.ChatMessageTableModel.CONTENT_URI, selection, selectionArgs);
            LogUtility.printDebugMessage(TAG + ": deleteSelectedUsersChatHistoryFromDB :: Del id ::" + affectedRowID);
            return affectedRowID;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtility.printErrorMessage(TAG, e);
            return -1;
        }
    }

    /**
     * Hard-deletes by row id. Returns true only when a row was removed, so an unsaved message with
     * id -1 returns false.
     */
    public boolean delete(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        String selection = "_id =?";
        String[] selectionArgs = { String.valueOf(this.id) };

        try {
            int iRet = contentResolver.delete(Tables.ChatMessageTableModel.CONTENT_URI, selection, selectionArgs);
            return (iRet > 0);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Rebuilds a message from a row already copied into ContentValues. Columns unboxed to
     * primitives (_id, type, chatMessageType, isRead, isMail, messageScore and the other int
     * columns) must be present and non-null, or unboxing throws. Returns null when the sender is
     * empty, the row is soft-deleted, or the payload cannot be built.
     */
    public static Message getMessageFromContentValues(Context context, ContentValues contentValue) {
        int _ID = contentValue.getAsInteger("_id");
        String orgId = contentValue.getAsString("orgID");
        String message_content = contentValue.getAsString("message_content");
        String sender = contentValue.getAsString("sender");
        String target = contentValue.getAsString("target");
        String messageId = contentValue.getAsString("messageId");
        String groupId = contentValue.getAsString("groupId");
        String mentions = contentValue.getAsString("mentions");
        String pnumber = contentValue.getAsString("phoneNumber");
        String name = contentValue.getAsString("name");
        String profileThumbURL = contentValue.getAsString("profileThumbURL");

        long creationDate = Long.parseLong(contentValue.getAsString("creationDate"));
        int type = contentValue.getAsInteger("type");
        int chatMessageType = contentValue.getAsInteger("chatMessageType");
        int sourceTransmissionMediumType = contentValue.getAsInteger("sourceTransmissionMediumType");
        int fileBucketType = contentValue.getAsInteger("fileBucketType");
        boolean isRead = contentValue.getAsBoolean("isRead");
        boolean isMail = contentValue.getAsBoolean("isMail");
        long readDate = Long.parseLong(contentValue.getAsString("readDate"));
        long syncDate = Long.parseLong(contentValue.getAsString("syncDate"));
        long deliveryDate = Long.parseLong(contentValue.getAsString("deliveryDate"));
        long sortDate = Long.parseLong(contentValue.getAsString("sortDate"));
        long messageScore =  contentValue.getAsLong("messageScore");
        long serverReceivedDate = Long.parseLong(contentValue.getAsString("serverReceivedDate"));
        // A server received date of 0 falls back to sortDate. For example, sortDate 5000 with
        // serverReceivedDate 0 gives 5000, so later comparisons never see 0 for a sorted row.
        serverReceivedDate = (serverReceivedDate == 0) ? sortDate : serverReceivedDate;
        boolean isMessageDeleted = Boolean.parseBoolean(contentValue.getAsString("isMessageDelete"));
        String updatedBy = contentValue.getAsString("updatedBy");
        int addedAction = contentValue.getAsInteger("addedAction");
        int actionTypeID = contentValue.getAsInteger("actionTypeId");
        String mapAppMessageKey = contentValue.getAsString("mapAppMessageKey");
        int isTask = contentValue.getAsInteger("isTask");
        String clickEvent = contentValue.getAsString("clickEvents");
        String integID = contentValue.getAsString("IntegrationId");
        String pathQueryMode = contentValue.getAsString("pathQMode");
        String integrationJSONData = contentValue.getAsString("jsonData");
        String integASDate = contentValue.getAsString("appointmentDate");
        // For a post with addedAction 0 or a note whose updatedBy is empty, the name lookup uses
        // the sender. In this reader the stored updatedBy field itself stays empty, unlike the
        // cursor readers, which overwrite it with the sender.
        String lastEditedNoteUserName = getUserNameOfLastEditedNote(context,type,((TextUtils.isEmpty(updatedBy) && ((type == AppConstant.MessageType.TYPE_POST && addedAction==0) || (type == AppConstant.MessageType.TYPE_NOTE))) ? sender : updatedBy));

        Message messageObject = null;
        boolean isValidMessage = false;

        if (!TextUtils.isEmpty(sender) == true && !isMessageDeleted) {
            isValidMessage = true;
        }

        if (isValidMessage == true) {
            MessageText messageText = null;
            MessageFile messageFile = null;
            // Falls back to the phone number when the joined name is empty.
            String displayName = TextUtils.isEmpty(name) ? pnumber : name;

            // These types carry their content in message_content. Type -1 carries no payload. Any
            // other type is treated as a file, and a null MessageFile rejects the row.
            if (type == AppConstant.MessageType.TYPE_MESSAGE || type == AppConstant.MessageType.TYPE_ACTIVTY || type == AppConstant.MessageType.TYPE_POST || type == AppConstant.MessageType.TYPE_NOTE || type == AppConstant.MessageType.TYPE_MAP_APP || type == AppConstant.MessageType.TYPE_MESSAGE_REPLY) {
                messageText = MessageText.createMessageTextObject(type, messageId, message_content);

                if (messageText == null) {
                    isValidMessage = false;
                } else {
                    messageText.setMessageRowId(_ID);
                }
            } else if (type == -1) {
                // no text or file content for this type
            } else {
                messageFile = MessageFile.buildMessageFileObjectFromContentValues(context, contentValue, type);

                if (messageFile == null) {
                    isValidMessage = false;
                } else {
                    messageFile.setMessageId(messageId);
                    messageFile.setMessageRowId(_ID);
                }
            }

            if (isValidMessage == true) {
                messageObject = Message.createMessageObject(sender, target, type, creationDate, messageText, messageFile);
                messageObject.setMessageId(messageId);
                messageObject.setId(_ID);
                messageObject.setOrgId(orgId);
                messageObject.setRead(isRead);
                messageObject.setReadDate(readDate);
                messageObject.setSyncDateTime(syncDate);
                // Example: a row sent by someone else is RECEIVED whatever its syncDate; a row
                // from the current user with syncDate 0 is PENDING, and with syncDate 1700 it is
                // DELIVERED.
                messageObject.setMsgStatus(!Utility.isCurrentUser(sender) ? MESSAGE_RECEIVED : syncDate > 0 ? MESSAGE_DELIVERED : MESSAGE_PENDING);
                messageObject.setRead(isRead);
                messageObject.setDeliveryDate(deliveryDate);
                messageObject.setSortDate(sortDate);
                messageObject.setServerReceivedDate(serverReceivedDate);
                messageObject.setChatType(chatMessageType);
                messageObject.setSourceTransmissionMediumType(sourceTransmissionMediumType);
                messageObject.setMessageScore(messageScore);
                messageObject.setMessageDelete(isMessageDeleted);
                messageObject.setFileBucketType(fileBucketType);
                messageObject.setMentions(mentions);
                messageObject.setProfileThumbUrl(profileThumbURL);
                messageObject.setDisplayName(displayName);
                messageObject.setMail(isMail);
                messageObject.setUpdatedBy(updatedBy);
                messageObject.setUpdatedByName(lastEditedNoteUserName);
                messageObject.setAddedAction(addedAction);
                messageObject.setActionTypeID(actionTypeID);
                messageObject.setMapAppMessageKey(mapAppMessageKey);
                messageObject.setIsTask(isTask);
                // An empty string becomes null so setClickEventsToList skips JSON parsing, and the
                // event list stays null.
                messageObject.setClickEvents(TextUtils.isEmpty(clickEvent)?null:clickEvent);
                messageObject.setClickEventsToList();
                messageObject.setIntegrationID(integID);
                messageObject.setPathQueryMode(pathQueryMode);
                messageObject.setIntegJsonData(integrationJSONData);
                messageObject.setIntegAppointmentDate(integASDate);
                // Group rows also get their groupId. senderUsername is set to name only when
                // displayName is empty, which here means both name and phone number are empty;
                // otherwise it is set to "".
                if (chatMessageType == CHAT_TYPE_GROUP) {
                    messageObject.setGroup(true);
                    messageObject.setGroupId(groupId);
                    messageObject.setDisplayName(displayName);
                    messageObject.setSenderUsername(TextUtils.isEmpty(displayName)?name:"");
                }
            }
        }

        return messageObject;
    }

    /**
     * Same validity rules and field mapping as getMessageFromContentValues, read straight from the
     * cursor's current row, which must already be positioned. It differs in that it does not read
     * isMail, clickEvents or pathQMode, and it stores the sender as updatedBy for posts with
     * addedAction 0 and for notes that have no editor.
     */
    public static Message getMessageFromCursor(Context context, Cursor cursor) {

        int _ID = cursor.getInt(cursor.getColumnIndex("_id"));
        String orgId = cursor.getString(cursor.getColumnIndex("orgID"));
        String message_content = cursor.getString(cursor.getColumnIndex("message_content"));
        String sender = cursor.getString(cursor.getColumnIndex("sender"));
        String target = cursor.getString(cursor.getColumnIndex("target"));
        String messageId = cursor.getString(cursor.getColumnIndex("messageId"));
        String groupId = cursor.getString(cursor.getColumnIndex("groupId"));
        String mentions = cursor.getString(cursor.getColumnIndex("mentions"));
        String pnumber = cursor.getString(cursor.getColumnIndex("phoneNumber"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String profileThumbURL = cursor.getString(cursor.getColumnIndex("profileThumbURL"));

        long creationDate = Long.parseLong(cursor.getString(cursor.getColumnIndex("creationDate")));
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        int chatMessageType = cursor.getInt(cursor.getColumnIndex("chatMessageType"));
        int sourceTransmissionMediumType = cursor.getInt(cursor.getColumnIndex("sourceTransmissionMediumType"));
        int fileBucketType = cursor.getInt(cursor.getColumnIndex("fileBucketType"));
        boolean isRead = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isRead")));
        long readDate = Long.parseLong(cursor.getString(cursor.getColumnIndex("readDate")));
        long syncDate = Long.parseLong(cursor.getString(cursor.getColumnIndex("syncDate")));
        long deliveryDate = Long.parseLong(cursor.getString(cursor.getColumnIndex("deliveryDate")));
        long sortDate = Long.parseLong(cursor.getString(cursor.getColumnIndex("sortDate")));
        long messageScore =  cursor.getLong(cursor.getColumnIndex("messageScore"));
        long serverReceivedDate = Long.parseLong(cursor.getString(cursor.getColumnIndex("serverReceivedDate")));
        serverReceivedDate = (serverReceivedDate == 0) ? sortDate : serverReceivedDate;
        boolean isMessageDeleted = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isMessageDelete")));
        String updatedBy = cursor.getString(cursor.getColumnIndex("updatedBy"));
        int addedAction = cursor.getInt(cursor.getColumnIndex("addedAction"));
        int actionTypeID = cursor.getInt(cursor.getColumnIndex("actionTypeId"));
        String mapAppMessageKey = cursor.getString(cursor.getColumnIndex("mapAppMessageKey"));
        int isTask = cursor.getInt(cursor.getColumnIndex("isTask"));
        String integID = cursor.getString(cursor.getColumnIndex("IntegrationId"));
        String integrationJSONData = cursor.getString(cursor.getColumnIndex("jsonData"));
        String integASDate = cursor.getString(cursor.getColumnIndex("appointmentDate"));
        if(TextUtils.isEmpty(updatedBy) && ((type == AppConstant.MessageType.TYPE_POST && addedAction==0) || (type == AppConstant.MessageType.TYPE_NOTE))){
            updatedBy = sender;
        }

        String lastEditedNoteUserName = getUserNameOfLastEditedNote(context,type,updatedBy);
        MessageText messageText = null;
        MessageFile messageFile = null;
        boolean isValidMessage = false;

        if (!TextUtils.isEmpty(sender) == true && !isMessageDeleted) {
            isValidMessage = true;
        }

        if (isValidMessage == true) {

            if (type == AppConstant.MessageType.TYPE_MESSAGE || type == AppConstant.MessageType.TYPE_ACTIVTY || type == AppConstant.MessageType.TYPE_POST || type == AppConstant.MessageType.TYPE_NOTE || type == AppConstant.MessageType.TYPE_MAP_APP || type == AppConstant.MessageType.TYPE_MESSAGE_REPLY) {
                messageText = MessageText.createMessageTextObject(type, messageId, message_content);

                if (messageText == null) {
                    isValidMessage = false;
                } else {
                    messageText.setMessageRowId(_ID);
                }
            } else if (type == -1) {
                // no text or file content for this type
            } else {
                // The file payload is read from the same cursor row, so the cursor must also carry
                // the file columns.
                messageFile = MessageFile.buildMessageFileObjectFromCursor(context, cursor, type);

                if (messageFile == null) {
                    isValidMessage = false;
                } else {
                    messageFile.setMessageId(messageId);
                    messageFile.setMessageRowId(_ID);
                }
            }

            if (isValidMessage == true) {
                String displayName = TextUtils.isEmpty(name) ? pnumber : name;
                Message messageObject = Message.createMessageObject(sender, target, type, creationDate, messageText, messageFile);
                messageObject.setMessageId(messageId);
                messageObject.setId(_ID);
                messageObject.setOrgId(orgId);
                messageObject.setRead(isRead);
                messageObject.setReadDate(readDate);
                messageObject.setSyncDateTime(syncDate);
                messageObject.setMsgStatus(!Utility.isCurrentUser(sender) ? MESSAGE_RECEIVED : syncDate > 0 ? MESSAGE_DELIVERED : MESSAGE_PENDING);
                messageObject.setRead(isRead);
                messageObject.setDeliveryDate(deliveryDate);
                messageObject.setSortDate(sortDate);
                messageObject.setServerReceivedDate(serverReceivedDate);
                messageObject.setChatType(chatMessageType);
                messageObject.setSourceTransmissionMediumType(sourceTransmissionMediumType);
                messageObject.setMessageScore(messageScore);
                messageObject.setMessageDelete(isMessageDeleted);
                messageObject.setFileBucketType(fileBucketType);
                messageObject.setMentions(mentions);
                messageObject.setProfileThumbUrl(profileThumbURL);
                messageObject.setDisplayName(displayName);
                messageObject.setUpdatedBy(updatedBy);
                messageObject.setUpdatedByName(lastEditedNoteUserName);
                messageObject.setAddedAction(addedAction);
                messageObject.setActionTypeID(actionTypeID);
                messageObject.setMapAppMessageKey(mapAppMessageKey);
                messageObject.setIsTask(isTask);
                messageObject.setIntegrationID(integID);
                messageObject.setIntegJsonData(integrationJSONData);
                messageObject.setIntegAppointmentDate(integASDate);
                if (chatMessageType == CHAT_TYPE_GROUP) {
                    messageObject.setGroup(true);
                    messageObject.setGroupId(groupId);
                    messageObject.setDisplayName(displayName);
                    messageObject.setSenderUsername(TextUtils.isEmpty(displayName)?name:"");
                }

                return messageObject;
            }
        }

        return null;
    }

    /**
     * Variant for the joined query. It does not read the phone number, so an empty name gives a
     * null display name, and it keeps serverReceivedDate as stored, without the sortDate fallback.
     * Unlike getMessageFromCursor it restores isMail, clickEvents and pathQMode.
     */
    public static Message getMessageFromCursorV2(Context context, Cursor cursor) {

        int _ID = cursor.getInt(cursor.getColumnIndex("_id"));
        String orgId = cursor.getString(cursor.getColumnIndex("orgID"));
        String message_content = cursor.getString(cursor.getColumnIndex("message_content"));
        String sender = cursor.getString(cursor.getColumnIndex("sender"));
        String target = cursor.getString(cursor.getColumnIndex("target"));
        String messageId = cursor.getString(cursor.getColumnIndex("messageId"));
        String groupId = cursor.getString(cursor.getColumnIndex("groupId"));
        String mentions = cursor.getString(cursor.getColumnIndex("mentions"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String profileThumbURL = cursor.getString(cursor.getColumnIndex("profileThumbURL"));

        long creationDate = Long.parseLong(cursor.getString(cursor.getColumnIndex("creationDate")));
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        int chatMessageType = cursor.getInt(cursor.getColumnIndex("chatMessageType"));
        int sourceTransmissionMediumType = cursor.getInt(cursor.getColumnIndex("sourceTransmissionMediumType"));
        int fileBucketType = cursor.getInt(cursor.getColumnIndex("fileBucketType"));
        boolean isRead = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isRead")));
        boolean isMail = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isMail")));
        long readDate = Long.parseLong(cursor.getString(cursor.getColumnIndex("readDate")));
        long syncDate = Long.parseLong(cursor.getString(cursor.getColumnIndex("syncDate")));
        long deliveryDate = Long.parseLong(cursor.getString(cursor.getColumnIndex("deliveryDate")));
        long sortDate = Long.parseLong(cursor.getString(cursor.getColumnIndex("sortDate")));
        long messageScore =  cursor.getLong(cursor.getColumnIndex("messageScore"));
        long serverReceivedDate = Long.parseLong(cursor.getString(cursor.getColumnIndex("serverReceivedDate")));
        boolean isMessageDeleted = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isMessageDelete")));
        String updatedBy = cursor.getString(cursor.getColumnIndex("updatedBy"));
        int addedAction = cursor.getInt(cursor.getColumnIndex("addedAction"));
        int actionTypeID = cursor.getInt(cursor.getColumnIndex("actionTypeId"));
        String mapAppMessageKey = cursor.getString(cursor.getColumnIndex("mapAppMessageKey"));
        int isTask = cursor.getInt(cursor.getColumnIndex("isTask"));
        String clickEvent = cursor.getString(cursor.getColumnIndex("clickEvents"));
        String integID = cursor.getString(cursor.getColumnIndex("IntegrationId"));
        String pathQMode = cursor.getString(cursor.getColumnIndex("pathQMode"));
        String integData = cursor.getString(cursor.getColumnIndex("jsonData"));
        String integASDate = cursor.getString(cursor.getColumnIndex("appointmentDate"));

        if(TextUtils.isEmpty(updatedBy) && ((type == AppConstant.MessageType.TYPE_POST && addedAction==0) || (type == AppConstant.MessageType.TYPE_NOTE))){
            updatedBy = sender;
        }

        String lastEditedNoteUserName = getUserNameOfLastEditedNote(context,type,updatedBy);
        MessageText messageText = null;
        MessageFile messageFile = null;
        boolean isValidMessage = false;

        if (!TextUtils.isEmpty(sender) == true && !isMessageDeleted) {
            isValidMessage = true;
        }

        if (isValidMessage == true) {

            if (type == AppConstant.MessageType.TYPE_MESSAGE || type == AppConstant.MessageType.TYPE_ACTIVTY || type == AppConstant.MessageType.TYPE_POST || type == AppConstant.MessageType.TYPE_NOTE || type == AppConstant.MessageType.TYPE_MAP_APP || type == AppConstant.MessageType.TYPE_MESSAGE_REPLY) {
                messageText = MessageText.createMessageTextObject(type, messageId, message_content);

                if (messageText == null) {
                    isValidMessage = false;
                } else {
                    messageText.setMessageRowId(_ID);
                }
            } else if (type == -1) {
                // no text or file content for this type
            } else {
                messageFile = MessageFile.buildMessageFileObjectFromCursor(context, cursor, type);

                if (messageFile == null) {
                    isValidMessage = false;
                } else {
                    messageFile.setMessageId(messageId);
                    messageFile.setMessageRowId(_ID);
                }
            }

            if (isValidMessage == true) {
                String displayName = TextUtils.isEmpty(name) ? null : name;
                Message messageObject = Message.createMessageObject(sender, target, type, creationDate, messageText, messageFile);
                messageObject.setMessageId(messageId);
                messageObject.setId(_ID);
                messageObject.setOrgId(orgId);
                messageObject.setRead(isRead);
                messageObject.setReadDate(readDate);
                messageObject.setSyncDateTime(syncDate);
                messageObject.setMsgStatus(!Utility.isCurrentUser(sender) ? MESSAGE_RECEIVED : syncDate > 0 ? MESSAGE_DELIVERED : MESSAGE_PENDING);
                messageObject.setRead(isRead);
                messageObject.setDeliveryDate(deliveryDate);
                messageObject.setSortDate(sortDate);
                messageObject.setServerReceivedDate(serverReceivedDate);
                messageObject.setChatType(chatMessageType);
                messageObject.setSourceTransmissionMediumType(sourceTransmissionMediumType);
                messageObject.setMessageScore(messageScore);
                messageObject.setMessageDelete(isMessageDeleted);
                messageObject.setFileBucketType(fileBucketType);
                messageObject.setMentions(mentions);
                messageObject.setProfileThumbUrl(profileThumbURL);
                messageObject.setDisplayName(displayName);
                messageObject.setMail(isMail);
                messageObject.setUpdatedBy(updatedBy);
                messageObject.setUpdatedByName(lastEditedNoteUserName);
                messageObject.setAddedAction(addedAction);
                messageObject.setActionTypeID(actionTypeID);
                messageObject.setMapAppMessageKey(mapAppMessageKey);
                messageObject.setIsTask(isTask);
                messageObject.setClickEvents(TextUtils.isEmpty(clickEvent)?null:clickEvent);
                messageObject.setClickEventsToList();
                messageObject.setIntegrationID(integID);
                messageObject.setPathQueryMode(pathQMode);
                messageObject.setIntegJsonData(integData);
                messageObject.setIntegAppointmentDate(integASDate);
                if (chatMessageType == CHAT_TYPE_GROUP) {
                    messageObject.setGroup(true);
                    messageObject.setGroupId(groupId);
                    messageObject.setDisplayName(displayName);
                    messageObject.setSenderUsername(TextUtils.isEmpty(displayName)?name:"");
                }

                return messageObject;
            }
        }

        return null;
    }

    /**
     * Media-list variant: message_content is fixed to "", so text-type rows get empty text. Reply
     * messages are not in the text type list here, so a reply row goes down the file branch.
     * serverReceivedDate keeps the sortDate fallback.
     */
    public static Message getMediaMessageFromCursorV3(Context context, Cursor cursor) {

        int _ID = cursor.getInt(cursor.getColumnIndex("_id"));
        String orgId = cursor.getString(cursor.getColumnIndex("orgID"));
        String message_content = "";
        String sender = cursor.getString(cursor.getColumnIndex("sender"));
        String target = cursor.getString(cursor.getColumnIndex("target"));
        String messageId = cursor.getString(cursor.getColumnIndex("messageId"));
        String groupId = cursor.getString(cursor.getColumnIndex("groupId"));
        String mentions = cursor.getString(cursor.getColumnIndex("mentions"));
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String profileThumbURL = cursor.getString(cursor.getColumnIndex("profileThumbURL"));

        long creationDate = Long.parseLong(cursor.getString(cursor.getColumnIndex("creationDate")));
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        int chatMessageType = cursor.getInt(cursor.getColumnIndex("chatMessageType"));
        int sourceTransmissionMediumType = cursor.getInt(cursor.getColumnIndex("sourceTransmissionMediumType"));
        int fileBucketType = cursor.getInt(cursor.getColumnIndex("fileBucketType"));
        boolean isRead = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isRead")));
        boolean isMail = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isMail")));
        long readDate = Long.parseLong(cursor.getString(cursor.getColumnIndex("readDate")));
        long syncDate = Long.parseLong(cursor.getString(cursor.getColumnIndex("syncDate")));
        long deliveryDate = Long.parseLong(cursor.getString(cursor.getColumnIndex("deliveryDate")));
        long sortDate = Long.parseLong(cursor.getString(cursor.getColumnIndex("sortDate")));
        long messageScore =  cursor.getLong(cursor.getColumnIndex("messageScore"));
        long serverReceivedDate = Long.parseLong(cursor.getString(cursor.getColumnIndex("serverReceivedDate")));
        serverReceivedDate = (serverReceivedDate == 0) ? sortDate : serverReceivedDate;
        boolean isMessageDeleted = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isMessageDelete")));
        String updatedBy = cursor.getString(cursor.getColumnIndex("updatedBy"));
        int addedAction = cursor.getInt(cursor.getColumnIndex("addedAction"));
        int actionTypeID = cursor.getInt(cursor.getColumnIndex("actionTypeId"));
        String mapAppMessageKey = cursor.getString(cursor.getColumnIndex("mapAppMessageKey"));
        int isTask = cursor.getInt(cursor.getColumnIndex("isTask"));
        String clickEvent = cursor.getString(cursor.getColumnIndex("clickEvents"));
        String integID = cursor.getString(cursor.getColumnIndex("IntegrationId"));
        String pathQMode = cursor.getString(cursor.getColumnIndex("pathQMode"));
        String integData = cursor.getString(cursor.getColumnIndex("jsonData"));
        String integASDate = cursor.getString(cursor.getColumnIndex("appointmentDate"));

        if(TextUtils.isEmpty(updatedBy) && ((type == AppConstant.MessageType.TYPE_POST && addedAction==0) || (type == AppConstant.MessageType.TYPE_NOTE))){
            updatedBy = sender;
        }

        String lastEditedNoteUserName = getUserNameOfLastEditedNote(context,type,updatedBy);

        MessageText messageText = null;
        MessageFile messageFile = null;
        boolean isValidMessage = false;

        if (!TextUtils.isEmpty(sender) == true && !isMessageDeleted) {
            isValidMessage = true;
        }

        if (isValidMessage == true) {

            if (type == AppConstant.MessageType.TYPE_MESSAGE || type == AppConstant.MessageType.TYPE_ACTIVTY || type == AppConstant.MessageType.TYPE_POST || type == AppConstant.MessageType.TYPE_NOTE || type == AppConstant.MessageType.TYPE_MAP_APP) {
                messageText = MessageText.createMessageTextObject(type, messageId, message_content);

                if (messageText == null) {
                    isValidMessage = false;
                } else {
                    messageText.setMessageRowId(_ID);
                }
            } else if (type == -1) {
                // no text or file content for this type
            } else {
                messageFile = MessageFile.buildMessageFileObjectFromCursor(context, cursor, type);

                if (messageFile == null) {
                    isValidMessage = false;
                } else {
                    messageFile.setMessageId(messageId);
                    messageFile.setMessageRowId(_ID);
                }
            }

            if (isValidMessage == true) {
                String displayName = TextUtils.isEmpty(name) ? null : name;
                Message messageObject = Message.createMessageObject(sender, target, type, creationDate, messageText, messageFile);
                messageObject.setMessageId(messageId);
                messageObject.setId(_ID);
                messageObject.setOrgId(orgId);
                messageObject.setRead(isRead);
                messageObject.setReadDate(readDate);
                messageObject.setSyncDateTime(syncDate);
                messageObject.setMsgStatus(!Utility.isCurrentUser(sender) ? MESSAGE_RECEIVED : syncDate > 0 ? MESSAGE_DELIVERED : MESSAGE_PENDING);
                messageObject.setRead(isRead);
                messageObject.setDeliveryDate(deliveryDate);
                messageObject.setSortDate(sortDate);
                messageObject.setServerReceivedDate(serverReceivedDate);
                messageObject.setChatType(chatMessageType);
                messageObject.setSourceTransmissionMediumType(sourceTransmissionMediumType);
                messageObject.setMessageScore(messageScore);
                messageObject.setMessageDelete(isMessageDeleted);
                messageObject.setFileBucketType(fileBucketType);
                messageObject.setMentions(mentions);
                messageObject.setProfileThumbUrl(profileThumbURL);
                messageObject.setDisplayName(displayName);
                messageObject.setMail(isMail);
                messageObject.setUpdatedBy(updatedBy);
                messageObject.setUpdatedByName(lastEditedNoteUserName);
                messageObject.setAddedAction(addedAction);
                messageObject.setActionTypeID(actionTypeID);
                messageObject.setMapAppMessageKey(mapAppMessageKey);
                messageObject.setIsTask(isTask);
                messageObject.setClickEvents(TextUtils.isEmpty(clickEvent)?null:clickEvent);
                messageObject.setClickEventsToList();
                messageObject.setIntegrationID(integID);
                messageObject.setPathQueryMode(pathQMode);
                messageObject.setIntegJsonData(integData);
                messageObject.setIntegAppointmentDate(integASDate);
                if (chatMessageType == CHAT_TYPE_GROUP) {
                    messageObject.setGroup(true);
                    messageObject.setGroupId(groupId);
                    messageObject.setDisplayName(displayName);
                    messageObject.setSenderUsername(TextUtils.isEmpty(displayName)?name:"");
                }

                return messageObject;
            }
        }

        return null;
    }

    /**
     * Get the name of the user who last updated a note or post
     */
    public static String getUserNameOfLastEditedNote(Context context ,int messageType , String updatedBy){
        // Returns "" when updatedBy is null or the type is neither note nor post. Returns the
        // localized "you" label when the editor is the signed-in user, and otherwise the editor's
        // display name looked up through the given context.
        if(updatedBy == null || (messageType != AppConstant.MessageType.TYPE_NOTE && messageType != AppConstant.MessageType.TYPE_POST )) {
            return "";
        }
        if(Utility.isCurrentUser(updatedBy)){
            return App.getInstance().getApplicationContext().getResources().
                    getString(R.string.label_you);
        }else{
            return User.getDisplayName(context, updatedBy) ;
        }

    }

    /**
     * Hard-deletes every row with this messageId. Failures are logged locally and also sent
     * through KinsisLog.
     */
    public static void deleteMessageByMessageIdFromLocalStorage(Context context, String messageId) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            String selection = "messageId= ?";
            String[] selectionArgs = { messageId };
            int iRet = contentResolver.delete(Tables.ChatMessageTableModel.CONTENT_URI, selection, selectionArgs);

            LogUtility.printDebugMessage(TAG + ": deleteMessageByMessageIdFromLocalStorage :: Del id ::" + iRet);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtility.printErrorMessage(TAG, e);
            KinsisLog.sendExceptionLog("Message :: deleteMessageByMessageIdFromLocalStorage : Exception = " + e.getMessage());
        }
    }

    /**
     * Orders ascending by sortDate; equal dates compare as 0. The argument is cast to Message, so
     * sorting a list that mixes in other types throws ClassCastException.
     */
    @Override
    public int compareTo(Object obj) {

        Message message = (Message) obj;

        if (this.sortDate > message.sortDate) {
            return 1;
        }

        if (this.sortDate < message.sortDate) {
            return -1;
        }

        return 0;
    }

    /**
     * True once id holds something other than its -1 default, for example after save or a reader
     * assigned the row id.
     */
    public boolean isMessageExist() {
        return (id == -1) ? false : true;
    }

    /**
     * Queries by this messageId. Returns false both when no row matches and when the query throws.
     */
    public boolean isMessageIdExist(Context context) {
        boolean isMessageIdExist = false;
        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(Tables.ChatMessageTableModel.CONTENT_URI, null,
                    "messageId =?", new String[] { messageId }, null);

            isMessageIdExist = (cursor != null && cursor.getCount() > 0);

        } catch (Exception e) {
            e.printStackTrace();
            LogUtility.printInfoMessage(TAG + "::isMessageIdExist:: Exception: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isMessageIdExist;
    }

    /**
     * Creates and saves an activity-type message from the member to the group, with msgId shared
     * by the message and its text. The organization comes from the stored group and is null when
     * the group is not found. Because the type is activity, save does not refresh the recent-chat
     * summary.
     */
    public static void addGroupActivityNotificationMessage(String memberId, String groupId, String msgId, String msgText) {
        Group group = Group.getGroupInfo(groupId);

        MessageText messageText = MessageText.createMessageTextObject(AppConstant.MessageType.TYPE_ACTIVTY, msgId, msgText);
        Message msg = Message.createMessageObject(memberId, groupId, AppConstant.MessageType.TYPE_ACTIVTY, messageText, null);
        msg.setMessageId(msgId);
        msg.setGroup(true);
        msg.setGroupId(groupId);
        msg.setOrgId((group != null) ? group.orgId : null);
        msg.setChatType(CHAT_TYPE_GROUP);
        msg.save(App.getInstance().getApplicationContext());
    }

    /**
     * Passes null for the admin name and the removed member id. A removal built through this
     * overload therefore takes the "removed" branch, since senderIdentifier.equals(null) is false.
     */
    public static String buildGroupActivityNotificationMessage(int type, String senderIdentifier, String groupName,
                                                               String memberName, boolean isBroadcast) {
        return buildGroupActivityNotificationMessage(type, senderIdentifier, groupName, memberName, isBroadcast, null, null);
    }

    /**
     * Picks a localized template by activity type and fills it in. The current user appears as the
     * "you" label in the created, renamed, photo and admin-transfer cases. Unknown types return
     * null, and senderIdentifier must be non-null in the removal case.
     */
    public static String buildGroupActivityNotificationMessage(int type, String senderIdentifier, String groupName,
            String memberName, boolean isBroadcast, String currentGroupAdminName, String removedGroupMemberUserIdentifier) {
        String msgText = null;

        switch (type) {
        case AppConstant.ActivityType.ACTIVITY_TYPE_GROUP_CREATED:
            msgText = String.format(
                    App.getInstance().getApplicationContext().getResources()
                            .getString(isBroadcast ? R.string.xx_created_new_broadcast : R.string.xx_created_new_group),
                    Utility.isCurrentUser(senderIdentifier)
                            ? App.getInstance().getApplicationContext().getResources().getString(R.string.label_you) : memberName);
            break;
        case AppConstant.ActivityType.ACTIVITY_TYPE_GROUP_MEMBER_ADDED:
            // When the current user is the sender, the "joined" text names only the member;
            // otherwise the admin and member names both appear.
            if (Utility.isCurrentUser(senderIdentifier)) {
                msgText = String.format(
                        App.getInstance().getApplicationContext().getResources().getString(R.string.member_joined),
                        memberName);
            } else {
                msgText = String.format(
                        App.getInstance().getApplicationContext().getResources().getString(R.string.member_added),
                        currentGroupAdminName, memberName);
            }
            break;
        case AppConstant.ActivityType.ACTIVITY_TYPE_GROUP_MEMBER_REMOVED:
            // A sender removing themselves is shown as "left". Any other removal uses the same
            // admin-and-member template whoever the sender is.
            if (senderIdentifier.equals(removedGroupMemberUserIdentifier)) {
                msgText = String.format(
                        App.getInstance().getApplicationContext().getResources().getString(R.string.member_left),
                        memberName);
            } else {
                if (Utility.isCurrentUser(senderIdentifier)) {
                    msgText = String.format(
                            App.getInstance().getApplicationContext().getResources().getString(R.string.member_removed),
                            currentGroupAdminName, memberName);
                } else {
                    msgText = String.format(
                            App.getInstance().getApplicationContext().getResources().getString(R.string.member_removed),
                            currentGroupAdminName, memberName);
                }
            }
            break;
        case AppConstant.ActivityType.ACTIVITY_TYPE_GROUP_NAME_CHANGED:
            msgText = String.format(
                    App.getInstance().getApplicationContext().getResources()
                            .getString(isBroadcast ? R.string.changed_broadcast_name : R.string.changed_group_name),
                    Utility.isCurrentUser(senderIdentifier)
                            ? App.getInstance().getApplicationContext().getResources().getString(R.string.label_you) : memberName,
                    groupName);
            break;
        case AppConstant.ActivityType.ACTIVITY_TYPE_GROUP_PHOTO_CHANGED:
            msgText = String.format(App.getInstance().getApplicationContext().getResources()
                            .getString(isBroadcast ? R.string.changed_broadcast_icon : R.string.changed_group_icon),
                    Utility.isCurrentUser(senderIdentifier) ?
                            App.getInstance().getApplicationContext().getResources().getString(R.string.label_you) : memberName);
            break;
        case AppConstant.ActivityType.ACTIVITY_TYPE_ADMIN_CHANDED:
            msgText = String.format(
                    App.getInstance().getApplicationContext().getResources().getString(R.string.transfer_admin),
                    Utility.isCurrentUser(senderIdentifier)
                            ? App.getInstance().getApplicationContext().getResources().getString(R.string.label_you) : currentGroupAdminName,
                    memberName);
            break;
        default:
            break;
        }

        return msgText;
    }

    /**
     * Saves the GroupActivity record first, then an activity message under the same messageId with
     * empty text.
     */
    public static void addGroupActivityNotificationMessage(String groupId, GroupActivity groupActivityInfo) throws JSONException {
        groupActivityInfo.save(App.getInstance().getApplicationContext());
        addGroupActivityNotificationMessage(groupActivityInfo.getSenderID(), groupId, groupActivityInfo.getMessageId(), "");
    }

    /**
     * Same as the overload above, except the admin name is stored as the activity message's text.
     */
    public static void addGroupActivityNotificationMessage(String groupId, String currentAdminName, GroupActivity groupActivityInfo) throws JSONException {
        groupActivityInfo.save(App.getInstance().getApplicationContext());
        addGroupActivityNotificationMessage(groupActivityInfo.getSenderID(), groupId, groupActivityInfo.getMessageId(), currentAdminName);
    }

    /**
     * Runs one query per row id and skips ids that are missing or rejected by the reader. The
     * result keeps the input order.
     */
    public static ArrayList<Message> getAllMessagesByRowIDList(List<Integer> messageRowIDList) {
        ArrayList<Message> messageList = new ArrayList<Message>();

        for (Integer messageRowID : messageRowIDList) {
            Message messageObject = getMessageByRowID(messageRowID.intValue());

            if (messageObject == null) {
                continue;
            }

            messageList.add(messageObject);
        }

        return messageList;
    }

    /**
     * Reads through CONTENT_URI_GET_MESSAGE and returns null when the row is missing or invalid.
     */
    public static Message getMessageByRowID(int messageRowID) {
        Message messageObject = null;

        try {
            String selection = "_id =?";
            String[] selectionArgs = { Integer.toString(messageRowID) };

            messageObject = getMessageDataBySelection(Tables.ChatMessageTableModel.CONTENT_URI_GET_MESSAGE, selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtility.printInfoMessage(TAG + "::getMessageByRowID:: Exception: " + e.getMessage());
        }

        return messageObject;
    }

    /**
     * Copies only the first matching row into ContentValues and converts it with
     * getMessageFromContentValues. Exceptions are printed and yield null.
     */
    private static Message getMessageDataBySelection(Uri contentURI, String selection, String[] selectionArgs) {
        Message messageObject = null;
        Cursor cursor = null;

        try {
            Context context = App.getInstance().getApplicationContext();

            cursor = context.getContentResolver().query(contentURI, null, selection, selectionArgs, null);

            if ((cursor != null) && cursor.moveToFirst()) {
                ContentValues cv = new ContentValues();

                DatabaseUtils.cursorRowToContentValues(cursor, cv);

                messageObject = getMessageFromContentValues(context, cv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return messageObject;
    }

    /**
     * Walks matches newest creationDate first and collects each valid message's integJsonData
     * string into the array. Messages with no data are skipped, and errors return what was
     * gathered so far.
     */
    private static JSONArray getMessagesJsonArrBySelection(Uri contentURI, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        JSONArray messagesArray = new JSONArray();

        try {
            Context context = App.getInstance().getApplicationContext();

            cursor = context.getContentResolver().query(contentURI, null, selection, selectionArgs, "creationDate DESC");

            if ((cursor != null)) {
                ArrayList<ContentValues> cvList = SynomexHelper.getContentValueFromCursor(cursor, true);

                for (ContentValues contentValue : cvList) {
                    Message messageObject = getMessageFromContentValues(context, contentValue);
                    if(messageObject!=null && !TextUtils.isEmpty(messageObject.getIntegJsonData())) {
                        messagesArray.put(messageObject.getIntegJsonData());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return messagesArray;
    }

    /**
     * Counts messages whose file path equals filePath. Two or more gives true, one gives false,
     * and an empty path returns false without querying.
     */
    public static boolean hasMoreRecordForSameFilePath(String filePath) {

        if (TextUtils.isEmpty(filePath)) {
            return false;
        }

        Cursor cursor = null;
        int recordCount = 0;

        try {
            Context context = App.getInstance().getApplicationContext();

            cursor = context.getContentResolver().query(Tables.ChatMessageTableModel.CONTENT_URI_GET_MESSAGE,
                    new String[] {"count(*) AS count"},
                    "path = ?", new String[] {filePath}, null);

            recordCount = (cursor != null && cursor.moveToFirst()) ? (cursor.getInt(0)) : 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return (recordCount >= 2);
    }

    /**
     * Loads the conversation newest sortDate first and keeps the first row the reader accepts.
     * When nothing is accepted, including an empty conversation, it deletes the recent-chat entry
     * for the target and returns null, so the call has that side effect.
     */
    public static Message getLastMessageForUser(String target, boolean isGroup) {
        Cursor cursor = null;
        Message lastMessage = null;

        try {
            Context context = App.getInstance().getApplicationContext();
            AuthenticatedUser authenticatedUserObj = AuthenticatedUser.currentUser();
            ContentResolver contentResolver = context.getContentResolver();

            String selection = "((sender =? AND target =?) OR (sender =? AND target =?)) AND ChatMessage.orgID =?";
            String[] selectionArgs = {authenticatedUserObj.getUserId(), target, target,
                    authenticatedUserObj.getUserId(), authenticatedUserObj.getOrgID()};
            if (isGroup) {
                selection = "target =? AND ChatMessage.orgID =?";
                selectionArgs = new String[]{target, authenticatedUserObj.getOrgID()};
            }

            cursor = contentResolver.query(Tables.ChatMessageTableModel.CONTENT_URI, null, selection, selectionArgs, "sortDate Desc");

            if (cursor != null) {
                ArrayList<ContentValues> messageList = SynomexHelper.getContentValueFromCursor(cursor, true);

                for (ContentValues cvValues : messageList) {
                    lastMessage = getMessageFromContentValues(App.getInstance().getApplicationContext(), cvValues);
                    if ((lastMessage != null) && !lastMessage.isMessageDelete()) {
                        break;
                    }
                }

                if ((messageList.isEmpty() && (cursor.getCount() == 0)) || (lastMessage == null)) {
                    RecentChatMessage.deleteSelectedRecentChatRecordFromDB(target, isGroup);
                    lastMessage = null;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lastMessage;
    }

    /**
     * Soft-deleted rows are excluded in SQL on the joined URI, and only the first row is
     * converted. If that row is rejected, the recent-chat entry is deleted; an empty result leaves
     * the entry untouched, unlike getLastMessageForUser.
     */
    public static Message getLastMessageForUserV2(String target, boolean isGroup) {
        Cursor cursor = null;
        Message lastMessage = null;
        String[] selArgs = null;

        try {
            String userId = AuthenticatedUser.currentUser().getUserId();
            String orgID = AuthenticatedUser.currentUser().getOrgID();
            String selectedUserId = target;
            String selection = "((sender =? AND target =?) OR (sender =? AND target =?))"
                    + " AND ChatMessage.orgID =? AND  (isMessageDelete is null OR isMessageDelete = ? )";
            if (isGroup) {
                selection = "target =?"
                        + " AND ChatMessage.orgID =? AND  (isMessageDelete is null OR isMessageDelete = ? )";
                selArgs = new String[]{selectedUserId, Utility.getValidString(orgID).toString(), Boolean.toString(false)};
            } else {
                selArgs = new String[]{userId, selectedUserId, selectedUserId, userId, Utility.getValidString(orgID).toString(), Boolean.toString(false)};
            }

            Context context = App.getInstance().getApplicationContext();
            ContentResolver contentResolver = context.getContentResolver();
            cursor = contentResolver.query(Tables.ChatMessageTableModel.CONTENT_URI_JOIN, null, selection, selArgs, "sortDate Desc");

            if (cursor != null && cursor.moveToFirst()) {
                lastMessage = getMessageFromCursorV2(App.getInstance().getApplicationContext(), cursor);

                if((cursor.getCount() == 0) || (lastMessage == null)) {
                    RecentChatMessage.deleteSelectedRecentChatRecordFromDB(target, isGroup);
                    lastMessage = null;
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return lastMessage;
    }

    /**
     * Converts every row with a non-null messageId through getMessageFromCursorV2 and drops
     * results of AppConstant.INVALID_TYPE. With addComment each message is prepended, which
     * reverses cursor order. The cursor is closed only when isCloseNeed is true and is left past
     * its last row.
     */
    public ArrayList<Message> getMessageListFromCursor(Cursor cursor, boolean isCloseNeed, boolean addComment ) {
        ArrayList<Message> messageList = new ArrayList<Message>();
        Message message;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String messageID = cursor.getString(cursor.getColumnIndex("messageId"));
                    if (messageID != null) {
                        message = Message.getMessageFromCursorV2(App.getInstance().getApplicationContext(), cursor);
                        if (message != null && message.getType() != AppConstant.INVALID_TYPE) {
                            if(addComment)
                                messageList.add(0,message);
                            else
                                messageList.add(message);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && isCloseNeed) {
                cursor.close();
            }

        }

        return messageList;
    }

    /**
     * Passes file bucket type 0 and no title or comment.
     */
    public static Message createMessageForFile(Activity activity, MessageFileUtility messageFileUtility, String messageText, String sender, boolean isGroup) {
        return createMessageForFile(activity,messageFileUtility,messageText,sender,isGroup,0,null,null);
    }

    /**
     * Builds and immediately saves an outgoing file message from the current user to `sender`,
     * which names the conversation and for a group is also its groupId. Returns null when the real
     * file path or the current user id is empty, or when anything throws. The message id is set to
     * save's result, so a failed insert leaves -1.
     */
    public static Message createMessageForFile(Activity activity, MessageFileUtility messageFileUtility, String messageText, String sender, boolean isGroup, int fileBucketType, String title, String comment) {
        try{
            String senderID = SynomexHelper.getCurrentUserID();

            if ((TextUtils.isEmpty(messageFileUtility.getRealFilePath())) || (TextUtils.isEmpty(senderID))) {
                return null;
            }

            long fileSize = FileUtility.getFileSize(messageFileUtility.getOrignalFilePath());
            long mediaDuration = SynomexHelper.getVideoOrAudioDurationV2(activity, messageFileUtility.getFileUri(), messageFileUtility.getFileType());
            MessageFile messageFile = MessageFile.createMessageFileObject("", messageFileUtility.getRealFilePath());

            // add all attributes of the file to MessageFile
            messageFile.setContentSize((int) fileSize);
            // The messageText argument becomes the file name. The file is flagged for upload with
            // a first attempt time of now and a new random media id. The size is narrowed to int.
            messageFile.setSourceUrl(messageFileUtility.getSourceRemoteURL());
            messageFile.setFileName(messageText);
            messageFile.setDuration( mediaDuration );
            messageFile.setThumbnail(messageFileUtility.getBase64EncodedBitmap());
            messageFile.setNeedToUpload(true);
            messageFile.setLastUploadAttemptsDate(SynomexHelper.getCurrentDateTimeInMS());
            messageFile.setMediaId(Utility.getRandomUUID());
            messageFile.setTitle(title);
            messageFile.setComment(comment);

            // create a message for this File
            Message message = Message.createMessageObject(senderID, sender, messageFileUtility.getFileType(),
                    null, messageFile);
            message.setGroupId((isGroup ? sender : null));
            message.setGroup(isGroup);
            message.setChatType(isGroup ? CHAT_TYPE_GROUP : CHAT_TYPE_PERSONAL);
            message.setMessageId(Utility.getRandomUUID());
            message.setFileBucketType(fileBucketType);
            message.setId(message.save(App.getInstance().getApplicationContext()));

            return message;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the _id of the first row with this messageId, or 0 when there is none or the query
     * fails.
     */
    public static int getMessageRowIDForMessageId(String messageID) {
        int messageRowID = 0;
        Cursor cursor = null;

        try {
            String selection = "messageId =?";
            String[] selectionArgs = {messageID};

            cursor = App.getInstance().getApplicationContext().getContentResolver().query(Tables.ChatMessageTableModel.CONTENT_URI, null, selection, selectionArgs, null);

            if ((cursor != null) && cursor.moveToFirst()) {
                messageRowID = cursor.getInt(cursor.getColumnIndex("_id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtility.printInfoMessage(TAG + "::getMessageForMessageID:: Exception: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return messageRowID;
    }

    /**
     * Looks the message up on the plain content URI. Exceptions are logged locally and reported
     * through KinsisLog, then return null.
     */
    public static Message getMessageForMessageID(String messageID) {
        Message messageObject = null;

        try {
            String selection = "messageId =?";
            String[] selectionArgs = {messageID};

            messageObject = getMessageDataBySelection(Tables.ChatMessageTableModel.CONTENT_URI, selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtility.printInfoMessage(TAG + "::getMessageForMessageID:: Exception: " + e.getMessage());
            KinsisLog.sendExceptionLog(TAG + " :: getMessageForMessageID : Exception = " + e.getMessage());
        }

        return messageObject;
    }

    /**
     * True when a row with this messageId exists between the two users in either direction, read
     * through the undelivered-message URI.
     */
    public static boolean isMailMsgIdExistInChatMessage(String firstUserId, String secondUserId, String mailMsgId) {
        String selection = "messageId =? AND ((sender =? AND target =?) OR (sender =? AND target =?))";
        String[] selectionArgs = new String[] {mailMsgId, firstUserId, secondUserId, secondUserId, firstUserId};

        Context context = App.getInstance().getApplicationContext();
        Cursor cursor = context.getContentResolver().query(Tables.ChatMessageTableModel.CONTENT_URI_UNDELIVERED_MESSAGE, null, selection, selectionArgs, null);

        if (Utility.isCursorEmpty(cursor)) {
            if (cursor != null) {
                cursor.close();
            }
            return false;
        }

        cursor.close();
        return true;
    }

    /**
     * Compares this message with the newest stored message of its conversation. It is old when
     * that stored message has a later sortDate, and not old when none exists. The lookup can
     * delete the recent-chat entry of an empty conversation.
     */
    public boolean isOldMessage() {
        String user = RecentChatMessage.decideUser(sender, target, chatType);
        Message lastMessage = getLastMessageForUser(user, isGroup());

        if (lastMessage == null) {
            return false;
        }

        return (lastMessage.sortDate > sortDate);
    }

    /**
     * Writes the conversation's newest non-deleted message into the recent-chat summary and
     * returns it, or null when there is none.
     */
    public static Message assignLastMessageToRecentMessage(String targetUser, boolean isGroup) {
        Message  lastMessage = getLastMessageForUserV2(targetUser, isGroup);
        if(lastMessage != null)
            RecentChatMessage.updateRecentChatMessage(App.getInstance().getApplicationContext(), lastMessage);
        return lastMessage;
    }

    /**
     * Messages match when both messageIds are non-null and equal. A null id on either side returns
     * false, and differing ids fall back to Object identity.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;

        Message message = (Message) o;

        if (message != null) {
            if (message.getMessageId() == null || getMessageId() == null)
                return false;
            else if (message.getMessageId().equals(getMessageId()))
                return true;
            else
                return (super.equals(o));
        } else {
            return super.equals(o);
        }
    }

    /**
     * Messages already flagged as mail return false. Otherwise it returns true for the current
     * user's own messages that have an id, and for any group message.
     */
    public boolean canSendViaMail() {
        if (isMail()) {
            return false;
        }

        return ((Utility.isCurrentUser(sender) && !TextUtils.isEmpty(messageId)) || isGroup());
    }

    /**
     * The message insert comes first and the payload insert second, again with text preferred over
     * file.
     */
    public ArrayList<ContentProviderOperation> buildInsertMessageOperationList() {
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

        // insert ChatMessage record
        operationList.add(this.newInsert());

        // insert data record into ChatMessageText or ChatMessageFile
        if (this.messageText != null) {
            operationList.add(this.messageText.newInsert());
        } else if (this.messageFile != null) {
            operationList.add(this.messageFile.newInsert());
        }

        return operationList;
    }

    /**
     * The text update is added only when the text has data, so a message without text or with
     * empty text updates only its row.
     */
    public ArrayList<ContentProviderOperation> buildUpdateMessageOperationList() {
        ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

        operationList.add(this.newUpdate());

        if ((this.messageText != null) && !TextUtils.isEmpty(this.messageText.getMsgData())) {
            operationList.add(this.messageText.newUpdate());
        }

        return operationList;
    }

    /**
     * Yielding is allowed so a long batch of inserts can release the database between operations.
     */
    public ContentProviderOperation newInsert() {
        return ContentProviderOperation.newInsert(Tables.ChatMessageTableModel.CONTENT_URI)
                .withValues(getContentValues())
                .withYieldAllowed(true)
                .build();
    }

    /**
     * Builds the same values as update(), including replacing sortDate with a positive
     * serverReceivedDate, and matches on messageId. Unlike update() it never adds pathQMode.
     */
    public ContentProviderOperation newUpdate() {
        ContentValues contentValues = getContentValues();

        if (deliveryDate > 0) {
            contentValues.put("deliveryDate", Long.toString(deliveryDate));
            contentValues.put("isDelivered", Boolean.toString(isDelivered));
        }

        if (syncDate > 0) {
            contentValues.put("syncDate", Long.toString(syncDate));
        }

        if (readDate > 0) {
            contentValues.put("isRead", Boolean.toString(isRead));
            contentValues.put("readDate", Long.toString(readDate));
        }

        if (serverReceivedDate > 0) {
            contentValues.put("serverReceivedDate", Long.toString(serverReceivedDate));
        }

        if (sortDate > 0) {
            contentValues.put("sortDate", Long.toString((serverReceivedDate > 0)?serverReceivedDate:sortDate));
        }

        if (messageScore > 0) {
            contentValues.put("messageScore", messageScore );
        }

        if (deliveryNotifiedDate > 0) {
            contentValues.put("deliveryNotifiedDate", Long.toString(deliveryNotifiedDate));
        }

        if (readNotifiedDate > 0) {
            contentValues.put("readNotifiedDate", Long.toString(readNotifiedDate));
        }

        return ContentProviderOperation.newUpdate(Tables.ChatMessageTableModel.CONTENT_URI)
                .withSelection("messageId =?", new String[] { this.getMessageId() })
                .withValues(contentValues)
                .withYieldAllowed(true)
                .build();
    }

    /**
     * Applies only to file messages with a path. It re-links the file to this row, stamps the
     * attempt time, raises the attempt count by one (2 becomes 3) and stores those details.
     */
    public void updateLastUploadAttempt() {
        if ((this.getMessageFile() != null) && (this.getMessageFile().getPath() != null)) {
            MessageFile messageFile = this.getMessageFile();

            messageFile.setMessageRowId(this.getId());
            messageFile.setMessageId(this.getMessageId());
            messageFile.setLastUploadAttemptsDate(SynomexHelper.getCurrentDateTimeInMS());
            messageFile.setLastUploadAttempts(messageFile.getLastUploadAttempts() + 1);
            messageFile.updateLastUploadAttemptMessageDetails(App.getInstance().getApplicationContext());
        }
    }

    /**
     * Counts type 6 rows targeted at the id by stepping through the cursor, with no organization
     * filter. Errors return the count reached so far.
     */
    public static int getGroupActivityMessageCount(String targetId) {
        Cursor cursor = null;
        int count = 0;

        try {
            Context context = App.getInstance().getApplicationContext();

            cursor = context.getContentResolver().query(Tables.ChatMessageTableModel.CONTENT_URI, null,
                    "target =? AND type = 6",
                    new String[] { targetId }, "creationDate Desc");

            if (cursor != null && cursor.moveToFirst()) {
                do {
                   ++count;
                } while (cursor.moveToNext());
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
     * Counts unread rows not sent by the current user. For a group message, user is the group id
     * and the sender is this message's sender; for a personal chat, user is the sender and the
     * current user is the target.
     */
    public int getAllUnReadMessageCountForUser(String user) {
        Cursor cursor = null;
        int count = 0;

        try {
            AuthenticatedUser authenticatedUserObj = AuthenticatedUser.currentUser();
            Context context = App.getInstance().getApplicationContext();
            ContentResolver contentResolver = context.getContentResolver();
            String selection = "(sender =? AND target =?) AND ChatMessage.orgID =? AND readDate = 0"
                    + " AND sender != ?";
            String[] selectionArgs = isGroup() ? new String[]{this.getSender(), user, authenticatedUserObj.getOrgID(), authenticatedUserObj.getUserId()}
                    : new String[]{user, authenticatedUserObj.getUserId(), authenticatedUserObj.getOrgID(), authenticatedUserObj.getUserId()};

            cursor = contentResolver.query(Tables.ChatMessageTableModel.CONTENT_URI_MESSAGE_COUNT, new String[]{"count(*) as COUNT"},
                    selection, selectionArgs, null);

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
     * Fetches up to limit unread rows from other senders in the current organization, excluding
     * type 6. The limit is appended to the sort clause as "sortDate DESC LIMIT n". Returns null
     * only if an exception escapes the helper.
     */
    public static ArrayList<Message> getAllUnReadMessagesForUser(int limit) {
        try {
            AuthenticatedUser authenticatedUserObj = AuthenticatedUser.currentUser();
            String limitation = "sortDate DESC LIMIT " + limit;
            String selection = "ChatMessage.orgID = ? AND type != 6"
                    + " AND readDate = 0"
                    + " AND sender != ?";
            String[] selectionArgs = new String[]{authenticatedUserObj.getOrgID(), authenticatedUserObj.getUserId()};

            return getAllMessageDataBySelection(Tables.ChatMessageTableModel.CONTENT_URI, selection, selectionArgs, limitation);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Converts every matching row through ContentValues and skips rows the reader rejects. It
     * returns an empty list when nothing matches.
     */
    private static ArrayList<Message> getAllMessageDataBySelection(Uri contentURI, String selection, String[] selectionArgs, String orderByColumn) {
        Message messageObject = null;
        Context context = App.getInstance().getApplicationContext();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        ArrayList<Message> messageList = null;

        try {
            messageList = new ArrayList<Message>();
            cursor = contentResolver.query(contentURI, null, selection, selectionArgs, orderByColumn);

            if ((cursor != null) && cursor.moveToFirst()) {
                do {
                    ContentValues cv = new ContentValues();

                    DatabaseUtils.cursorRowToContentValues(cursor, cv);

                    messageObject = getMessageFromContentValues(context, cv);

                    if (messageObject != null) {
                        messageList.add(messageObject);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return messageList;
    }

    /**
     * Same loop as getAllMessageDataBySelection, but it reads each row through
     * getMessageFromCursorV2, which needs the joined columns.
     */
    private static ArrayList<Message> getAllMessageDataBySelectionV2(Uri contentURI, String selection, String[] selectionArgs, String orderByColumn) {
        Message messageObject = null;
        Context context = App.getInstance().getApplicationContext();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        ArrayList<Message> messageList = null;

        try {
            messageList = new ArrayList<Message>();
            cursor = contentResolver.query(contentURI, null, selection, selectionArgs, orderByColumn);

            if ((cursor != null) && cursor.moveToFirst()) {
                do {
                    messageObject = getMessageFromCursorV2(App.getInstance().getApplicationContext(), cursor);

                    if (messageObject != null) {
                        messageList.add(messageObject);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return messageList;
    }

    /**
     * Like getAllUnReadMessagesForUser, but it keeps only type 0, Type.MESSAGE's ordinal, and
     * reads the joined URI while converting through the ContentValues reader.
     */
    public static ArrayList<Message> getAllUnReadMessagesForUserV2(int limit) {
        try {
            AuthenticatedUser authenticatedUserObj = AuthenticatedUser.currentUser();
            String limitation = "sortDate DESC LIMIT " + limit;
            String selection = "ChatMessage.orgID = ? AND type == 0"
                    + " AND readDate = 0"
                    + " AND sender != ?";
            String[] selectionArgs = new String[]{authenticatedUserObj.getOrgID(), authenticatedUserObj.getUserId()};

            return getAllMessageDataBySelection(Tables.ChatMessageTableModel.CONTENT_URI_JOIN, selection, selectionArgs, limitation);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Finds the group's guest users in the current organization and, for each, deletes their
     * personal chat history and recent-chat entry. When at least one guest was found and the app
     * is in the foreground, it also sends a broadcast. An empty groupId returns at once.
     */
    public static void removeAllGuestUsersMessagesOfGroup(String groupId) {
        Cursor cursor = null;

        try {
            if (TextUtils.isEmpty(groupId)) {
                return;
            }

            String selection = Tables.UserTableModel.getGuestUsersFromGroupQuerySelection();
            String[] selectionArgs = new String[] { AuthenticatedUser.currentUser().getOrgID(), String.valueOf(RolePermissions.ROLE_ID_GUEST), groupId};

            cursor = App.getInstance().getApplicationContext().getContentResolver().query(Tables.UserTableModel.CONTENT_URI, null, selection, selectionArgs, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    removeAllMessagesForGuestUser(User.getUserFromCursor(cursor));
                } while (cursor.moveToNext());

                if (Utility.isAppOnForeground(App.getInstance().getApplicationContext())) {
                    App.getInstance().getApplicationContext().sendBroadcast(new Intent("${applicationId}.ACTION_CLOSED_WINDOW"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Users that are null or not guests are skipped, so only guest conversations are removed.
     */
    public static void removeAllMessagesForGuestUser(User userObj) {
        if ((userObj == null) || (userObj.isGuestUser() == false)) {
            return;
        }

        removeAllMessagesForUser(userObj);
    }

    public static void removeAllMessagesForUser(User userObj) {
        if (userObj == null) {
            return;
        }

        removeAllMessagesForUserId(userObj.userId);
    }

    /**
     * Deletes the recent-chat entry and then hard-deletes the personal conversation with this
     * user. An empty id does nothing.
     */
    public static void removeAllMessagesForUserId(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }

        RecentChatMessage.deleteSelectedRecentChatRecordFromDB(userId, false);
        Message.deleteSelectedUsersChatHistoryFromDB(App.getInstance().getApplicationContext(), userId, false);
    }

    /**
     * Hard-deletes every personal-chat row in the current organization where the current user is
     * sender or target. Group rows stay.
     */
    public static void removeAllPersonalChatMessagesForAuthUser() {
        try {
            String selection = "(sender =? OR target =?)"
                    + " AND ChatMessage.orgID =? AND chatMessageType"
                    + " = " + CHAT_TYPE_PERSONAL;
            String[] selectionArgs = { AuthenticatedUser.currentUser().getUserId(),
                    AuthenticatedUser.currentUser().getUserId(), AuthenticatedUser.currentUser().getOrgID() };

            App.getInstance().getApplicationContext().getContentResolver().delete(Tables.ChatMessageTableModel.CONTENT_URI, selection, selectionArgs);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes every row from the message, text and file tables with no user or organization
     * filter.
     */
    public static void removeAllChatMessagesForAuthUser() {
        try {
            App.getInstance().getApplicationContext().getContentResolver().delete(Tables.ChatMessageTableModel.CONTENT_URI, null, null);
            App.getInstance().getApplicationContext().getContentResolver().delete(Tables.ChatMessageTableModel.ChatMessageText.CONTENT_URI, null, null);
            App.getInstance().getApplicationContext().getContentResolver().delete(Tables.ChatMessageTableModel.ChatMessageFile.CONTENT_URI, null, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Strictly earlier than the authentication date; a message at exactly that time is not before
     * it.
     */
    public boolean isMessageBeforeAuthDate() {
        return (this.getServerReceivedDate() < AuthenticatedUser.currentUser().getAuthenticationDate()) ? true : false;
    }

    /**
     * Inclusive: a message with the same time as the last sync counts as already covered.
     */
    public boolean isMessageBeforeLastSyncMessageDate() {
        return (this.getServerReceivedDate() <= AuthenticatedUser.currentUser().getLastSyncMessageDate()) ? true : false;
    }

    /**
     * True when a row with this messageId already has a positive syncDate.
     */
    public boolean isAlreadyMessageDelivered() {
        Cursor cursor = null;
        boolean isDeliveredMessage = false;

        try {
            String selection = "ChatMessage.syncDate > 0 AND ChatMessage.messageId = ?";
            String[] selectionArgs = { this.messageId };
            Context context = App.getInstance().getApplicationContext();

            cursor = context.getContentResolver().query(Tables.ChatMessageTableModel.CONTENT_URI, null, selection, selectionArgs, null);
            isDeliveredMessage = (cursor != null && cursor.moveToFirst());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isDeliveredMessage;
    }

    /**
     * Returns false without querying for group messages and for messages the current user sent.
     * Otherwise it marks as read the current user's personal messages to this message's sender
     * that have synced and have no readDate, writing readDate as a number rather than a string.
     * Returns true when any row changed.
     */
    public boolean markMessageToRead(Context context) {
        try {
            if (this.isGroup()) {
                return false;
            }

            if (Utility.isCurrentUser(sender)) {
                return false;
            }

            String selection = "sender = ? AND target =? AND ChatMessage.orgID = ? AND chatMessageType = 1" + " AND syncDate != 0 AND readDate = 0";
            String[] selectionArgs = new String[]{ AuthenticatedUser.currentUser().getUserId(), sender, AuthenticatedUser.currentUser().getOrgID() };

            ContentValues contentValues = new ContentValues();
            contentValues.put("readDate", SynomexHelper.getCurrentDateTimeInMS());
            contentValues.put("isRead", Boolean.toString(true));

            int updatedRowCount = context.getContentResolver().update(Tables.ChatMessageTableModel.CONTENT_URI, contentValues, selection, selectionArgs);

            return updatedRowCount > 0;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    /**
     * In a personal chat it marks the selected user's unread messages to the current user as read.
     * In a group it matches every row from other senders to the group; that selection has no
     * readDate = 0 condition, so rows read earlier get a new readDate too. It runs as a single
     * batch operation.
     */
    public static void markReadAllReceivedMessages(Context context, String selectedUserIdentifier, boolean isGroup) {
        try {
            String selection = "sender = ? AND target =? AND ChatMessage.orgID = ? AND chatMessageType = 1" + " AND readDate = 0";
            String[] selectionArgs =new String[] {selectedUserIdentifier, AuthenticatedUser.currentUser().getUserId(), AuthenticatedUser.currentUser().getOrgID() };
            if (isGroup) {
                selection = "sender !=? AND target =? AND ChatMessage.orgID = ? AND chatMessageType = 2";
                selectionArgs = new String[]{ AuthenticatedUser.currentUser().getUserId(),selectedUserIdentifier, AuthenticatedUser.currentUser().getOrgID() };
            }

            ContentValues contentValues = new ContentValues();
            contentValues.put("readDate", SynomexHelper.getCurrentDateTimeInMS());
            contentValues.put("isRead", Boolean.toString(true));

            ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

            operationList.add(ContentProviderOperation.newUpdate(Tables.ChatMessageTableModel.CONTENT_URI)
                    .withSelection(selection, selectionArgs)
                    .withValues(contentValues)
                    .withYieldAllowed(true)
                    .build());

            Utility.applyBatch(operationList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True for posts and notes, the same two types that update() counts toward the recent-chat
     * summary.
     */
    public boolean canSkipPostOrNoteTypeMessage() {
        return (isPostType() || isNoteType());
    }

    /**
     * Multi-line debug dump. Dates are formatted, and the text and media id fall back to "" when
     * that payload is absent.
     */
    @Override
    public String toString() {
        String msgLog = "MessageID:" + messageId + "\n";
        msgLog += "SenderID:" + sender + "\n";
        msgLog += "TargetID:" + target + "\n";
        msgLog += "SenderName:" + senderUsername + "\n";
        msgLog += "MessageText:" + ((getMessageText() != null)? getMessageText().getMsgData() : "") + "\n";
        msgLog += "ServerReceivedDate:" + SynomexHelper.convertSimpleDayFormat(serverReceivedDate) + "\n";
        msgLog += "SortDate:" + SynomexHelper.convertSimpleDayFormat(sortDate) + "\n";
        msgLog += "MediaID:" + ((getMessageFile() != null)? getMessageFile().getMediaId() : "") + "\n";
        msgLog += "TargetType:" + chatType + "\n";
        msgLog += "contentType:" + type + "\n";
        msgLog += "IsMessageDelete:" + isMessageDelete;
        return msgLog;
    }


    /**
     * Maps action ids 1 to 8 to localized labels; any other id gives "".
     */
    public String getJarvisActionTypeMsg(Context context,int actionTypeID) {
        Resources resource = context.getResources();
        switch (actionTypeID) {

            case 1:
                return resource.getString(R.string.label_create_group);
            case 2:
                return resource.getString(R.string.label_add_account);
            case 3:
                return resource.getString(R.string.label_invite_user);
            case 4:
                return resource.getString(R.string.label_create_public_group);
            case 5:
                return resource.getString(R.string.label_notifications_setting);
            case 6:
                return resource.getString(R.string.label_update_profile);
            case 7:
                return resource.getString(R.string.navdrawer_item_feedback);
            case 8:
                return resource.getString(R.string.label_logout);
        }
        return "";
    }

    /**
     * The context must be an Activity for ids 1, 2, 4, 6 and 7, which cast it. Ids 5 and 8 both
     * open the settings screen, id 3 does nothing, and unlisted ids do nothing.
     */
    public void handleClickByActionTypeID(Context context,int actionTypeID){
        switch (actionTypeID) {

            case 1:
                CommonActivity.startActivity((Activity) context, CommonActivity.FragmentType.CREATE_GROUP);
                break;
            case 2:
                CommonActivity.startActivity((Activity) context, CommonActivity.FragmentType.SHOW_ADD_INTEGRATION);
                break;
            case 3:
                break;
            case 4:
                CommonActivity.startActivity((Activity) context, CommonActivity.FragmentType.CREATE_BROADCAST);
                break;
            case 5:
                Intent settingsIntent = new Intent(context, SettingCompatActivity.class);
                context.startActivity(settingsIntent);
                break;
            case 6:
                UserProfileActivity.launchUserProfileActivity((Activity) context, null);
                break;
            case 7:
                CommonActivity.startActivity((Activity) context, CommonActivity.FragmentType.SHOW_FEEDBACK);
                break;
            case 8:
                Intent intent = new Intent(context, SettingCompatActivity.class);
                context.startActivity(intent);
                break;
        }
    }


    /**
     * Counts only rows whose isMessageDelete is "false".
     */
    public static int getTotalMessageCountForUser(Context context, String target, boolean isGroup) {
        return getTotalMessageCountForUser(context, target,  isGroup, false);
    }

    /**
     * Runs a count query synchronously on the calling thread through
     * CursorLoader.loadInBackground. The flag is compared as the string "true" or "false", so rows
     * with a null isMessageDelete are not counted. Errors return 0.
     */
    public static int getTotalMessageCountForUser(Context context, String target, boolean isGroup, boolean isDeleteMessage) {
        Cursor cursor = null;
        int count = 0;

        try {
            String userId = AuthenticatedUser.currentUser().getUserId();
            String orgID = AuthenticatedUser.currentUser().getOrgID();
            String selection = "((sender =? AND target =?) OR (sender =? AND target =?))"
                    + " AND ChatMessage.orgID = ? AND isMessageDelete =?";
            String userIdentifier =target;
            String[] selectionArgs = new String[]{userId, userIdentifier, userIdentifier, userId,
                    Utility.getValidString(orgID).toString(), Boolean.toString(isDeleteMessage)};
            if (isGroup) {
                selection = "target =?"
                        + " AND ChatMessage.orgID = ? AND isMessageDelete =?";
                selectionArgs = new String[]{userIdentifier,
                        Utility.getValidString(orgID).toString(), Boolean.toString(isDeleteMessage)};
            }

            cursor = new CursorLoader(context, Tables.ChatMessageTableModel.CONTENT_URI_MESSAGE_COUNT, new String[]{"count(*) AS COUNT"},
                    selection, selectionArgs, null).loadInBackground();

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
     * Fetches up to limit map-app messages targeted at the current user, newest first, dropping
     * group messages after conversion. No organization filter is applied.
     */
    public static ArrayList<Message> getAllAssignedGeoLeadsMessagesList(int limit) {
        Context context = App.getInstance().getApplicationContext();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        ArrayList<Message> messageList = null;

        try {
            messageList = new ArrayList<Message>();
            String limitation = "sortDate" + " DESC LIMIT " + limit;
            String selection = "type =? AND target = ?";
            String[] selectionAry = new String[] {
                    Integer.toString(AppConstant.MessageType.TYPE_MAP_APP), AuthenticatedUser.currentUser().getUserId()};
            cursor = contentResolver.query(Tables.ChatMessageTableModel
                    .CONTENT_URI, null, selection, selectionAry, limitation);
            if ((cursor != null) && cursor.moveToFirst()) {
                do {
                    ContentValues cv = new ContentValues();

                    DatabaseUtils.cursorRowToContentValues(cursor, cv);

                    Message messageObject = getMessageFromContentValues(context, cv);

                    if (messageObject != null && !messageObject.isGroup()) {
                        messageList.add(messageObject);
                    }
                } while (cursor.moveToNext());

            }
        }catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messageList;
    }

    /**
     * Fetches up to limit text, post, note, map-app and reply messages, newest first, across every
     * organization and conversation.
     */
    public static ArrayList<Message> getAllMessagesList(int limit) {
        Context context = App.getInstance().getApplicationContext();
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = null;
        ArrayList<Message> messageList = null;

        try {
            messageList = new ArrayList<Message>();
            String limitation = "sortDate" + " DESC LIMIT " + limit;
            String selection = "type =? OR type = ? OR type = ? OR type = ? OR type = ?";
            String[] selectionAry = new String[] {
                    Integer.toString(AppConstant.MessageType.TYPE_MESSAGE), Integer.toString(AppConstant.MessageType.TYPE_POST), Integer.toString(AppConstant.MessageType.TYPE_NOTE),
                    Integer.toString(AppConstant.MessageType.TYPE_MAP_APP), Integer.toString(AppConstant.MessageType.TYPE_MESSAGE_REPLY)};
            cursor = contentResolver.query(Tables.ChatMessageTableModel
                    .CONTENT_URI, null, selection, selectionAry, limitation);
            if ((cursor != null) && cursor.moveToFirst()) {
                do {
                    ContentValues cv = new ContentValues();

                    DatabaseUtils.cursorRowToContentValues(cursor, cv);

                    Message messageObject = getMessageFromContentValues(context, cv);

                    if (messageObject != null) {
                        messageList.add(messageObject);
                    }
                } while (cursor.moveToNext());

            }
        }catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messageList;
    }

    public void setClickEvents(String clickEvents) {
        this.clickEvents = clickEvents;
    }

    public String getClickEvents() {
        return clickEvents;
    }

    public ArrayList<ClickEvents> getClickEventList() {
        return clickEventList;
    }

    /**
     * Parses clickEvents as a JSON array into a fresh list, skipping null entries and entries the
     * parser rejects. An empty array, a null string or a parse error before the list is created
     * leaves clickEventList as it was; a failure midway leaves a partly filled list.
     */
    public void setClickEventsToList() {
        if (clickEvents != null) {
            try {
                JSONArray jsonArray = new JSONArray(clickEvents);
                if (jsonArray.length() > 0) {
                    clickEventList = new ArrayList<ClickEvents>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        if (!jsonArray.isNull(i)) {
                            ClickEvents obj = ClickEvents.getClickEventsFromJSObj(jsonArray.getJSONObject(i));
                            if(obj != null)
                                clickEventList.add(obj);
                        }
                    }
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the stored sortDate of the first matching row in the current organization, or 0 when
     * none matches.
     */
    public static long getSortDateForMessageId(Context context, String messageId) {
        Cursor cursor = null;
        long sortDate = 0;

        try {
            String[] selectionArgs = {messageId, AuthenticatedUser.currentUser().getOrgID()};
            cursor = context.getContentResolver().query(Tables.ChatMessageTableModel.CONTENT_URI, null,
                    "messageId =? AND ChatMessage.orgID =?", selectionArgs, null);
            if ((cursor != null) && cursor.moveToFirst()) {
                sortDate = cursor.getLong(cursor.getColumnIndex("sortDate"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtility.printInfoMessage(TAG + "::getSortDateForMessageId:: Exception: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sortDate;
    }

    /**
     * Static form of the personal unread count: rows the user sent to the current user that are
     * unread.
     */
    public static int getUnreadMessageCountForUser(String user) {
        Cursor cursor = null;
        int count = 0;

        try {
            AuthenticatedUser authenticatedUserObj = AuthenticatedUser.currentUser();
            Context context = App.getInstance().getApplicationContext();
            ContentResolver contentResolver = context.getContentResolver();

            StringBuffer  selection = new StringBuffer();
            selection.append("(").append("sender =? AND ").append("target =?)")
                    .append(" AND ChatMessage.orgID =?")
                    .append(" AND ").append("readDate = 0")
                    .append(" AND ").append("sender != ?");
            String[] selectionArgs = {user, authenticatedUserObj.getUserId(), authenticatedUserObj.getOrgID(), authenticatedUserObj.getUserId()};

            cursor = contentResolver.query(Tables.ChatMessageTableModel.CONTENT_URI_MESSAGE_COUNT, new String[]{"count(*) as COUNT"},
                    selection.toString(), selectionArgs, null);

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
     * Returns the integration JSON strings of type 11 messages for this integration in the current
     * organization, newest first. It returns an empty array when nothing matches.
     */
    public static JSONArray getMessagesForIntegrationID(String integrationID){
        JSONArray messageObject = new JSONArray();
        try {
            String selection = "IntegrationId =? AND type == 11 AND ChatMessage.orgID =? ";

            String[] selectionArgs = {integrationID, AuthenticatedUser.currentUser().getOrgID()};
            messageObject = getMessagesJsonArrBySelection(Tables.ChatMessageTableModel.CONTENT_URI, selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtility.printInfoMessage(TAG + "::getMessagesForIntegrationID:: Exception: " + e.getMessage());
        }
        return messageObject;
    }

    /**
     * Returns the fixed segment "/apps/task/", which getAppUrl(String,int) appends to the base
     * URL.
     */
    private String getAppPath(int app) {
        return "/apps/task/";
    }

    /**
     * Returns an English label for each listed type. Types without a case, such as map app, give
     * "".
     */
    public static String getMessageTypeText(int type){
        String typeText = "";
        switch (type) {
            case AppConstant.MessageType.TYPE_MESSAGE:
                typeText = "Text";
                break;
            case AppConstant.MessageType.TYPE_IMAGE:
                typeText = "Image";
                break;
            case AppConstant.MessageType.TYPE_FILE:
                typeText = "File";
                break;
            case AppConstant.MessageType.TYPE_LOCATION:
                typeText = "Location";
                break;
            case AppConstant.MessageType.TYPE_AUDIO:
                typeText = "Audio";
                break;
            case AppConstant.MessageType.TYPE_VIDEO:
                typeText = "Video";
                break;
            case AppConstant.MessageType.TYPE_CONTACT:
                typeText = "Contact";
                break;
            case AppConstant.MessageType.TYPE_POST:
                typeText = "Post";
                break;
            case AppConstant.MessageType.TYPE_NOTE:
                typeText = "Note";
                break;
            case AppConstant.MessageType.TYPE_MESSAGE_REPLY:
                typeText = "Reply";
                break;
        }
        return typeText;
    }
}
