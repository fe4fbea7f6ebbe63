/*
 * Runs the full mobile sync over REST and stores its result in the local database. fire checks the
 * network and the listener, then queues the request on ChatManager.chatMsgQueue, whose runnable
 * calls fireAsyncTaskV2 with this object as the callback. On success, parseAllJSONObjData imports
 * a sync file into the database, rebuilds recent messages and records the sync times, and only
 * then does the listener's onFinish run. On error, code 1101 refreshes the token and fires again,
 * and other codes go to the listener. The other public methods turn chat and recent-message JSON
 * into content-provider batches and apply them.
 */
package com.synomex.synchronizer;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.synomex.R;
import com.synomex.database.SynomexContentProvider;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Error;
import com.synomex.model.Message;
import com.synomex.model.RecentChatMessage;
import com.synomex.pref.SynomexPref;
import com.synomex.service.ChatManager;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncMobileV5RESTClient extends RESTClientRequest {
    public SyncMobileV5RESTClient(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildPayload() {
        // The request names the current user and organization and sets isDMF to true and
        // isDeleteActivityMessage to false. Any failure falls back to the superclass payload.
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("userID", AuthenticatedUser.currentUser().getUserId());
            jsonObj.put("isDMF", true);
            jsonObj.put("isDeleteActivityMessage", false);
            jsonObj.put("organizationID", AuthenticatedUser.currentUser().getOrgID());
            return jsonObj;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return super.buildPayload();
    }

    @Override
    public void fire() {
        // With no network the user is shown a message and onError gets code 2001. That error
        // reaches the listener only when one is set.
        if (!Utility.isNetworkAvailable(context)) {
            Utility.showMessage(context, R.string.network_connection_unavailable);
            onError(new Error(2001, context.getResources().getString(R.string.network_connection_unavailable)).createJSONObject());
            return;
        } else if (getListener() == null) {
            Error error = new Error(-1, "Web socket should not be null");
            LogUtility.printErrorMessage(getClass().getSimpleName() + " = "
                    + error.toString());
            onError(error.createJSONObject());
            return;
        }

        try {
            // The payload is built on the calling thread and captured by the runnable; only the
            // request itself runs from the queue.
            final JSONObject payloadJSON = buildPayload();
            ChatManager.chatMsgQueue.postRunnable(new Runnable() {
                @Override
                public void run() {
                    fireAsyncTaskV2(getEventName(), payloadJSON, SyncMobileV5RESTClient.this);
                }
            });
        } catch (Exception ex) {
            LogUtility.printErrorMessage(SyncMobileV5RESTClient.class.getSimpleName(), ex);
            // A failure while building or queuing is reported with code 520, unlike the -1 used
            // when parsing the reply fails.
            onError(new Error(520, ex.getMessage()).createJSONObject());
            KinsisLog.sendExceptionLog("SyncMobileV5RESTClient :: fire : Exception = " + ex.getMessage());
        }
    }

    @Override
    protected String getEventName() {
        return "smV8";
    }

    @Override
    protected void parseResponse(final JSONObject rootJSON) {
        try {
            // The database import and rebuild finish before the listener is told, so onFinish sees
            // the synced data. Any exception becomes an onError with code -1 instead.
            parseAllJSONObjData(rootJSON);

            if (looper != null) {
                Handler listenerHandler = new Handler(looper);
                listenerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        getListener().onFinish(null, rootJSON,
                                SyncMobileV5RESTClient.this);
                    }
                });
            } else {
                getListener().onFinish(null, rootJSON, this);
            }
        } catch (Exception ex) {
            onError(new Error(-1, ex.getMessage()).createJSONObject());
            KinsisLog.sendExceptionLog("SyncMobileV5RESTClient :: parseResponse : Exception = " + ex.getMessage());
        }
    }

    @Override
    public void onSuccess(JSONObject response) {
        // Success goes straight to parseResponse, which also notifies the listener.
        parseResponse(response);
    }

    @Override
    public void onError(final JSONObject error) {
        if (error != null)
            KinsisLog.putError("SyncMobileV5RESTClient :: onError :" + error.toString());

        final Error errObj = Error.createError(error);

        // 1101: invalid token, refresh it and retry
        if (errObj != null && errObj.getCode() == 1101) {
            refreshTokenV2(context, new IWebSocketClientEvent() {
                @Override
                public void onFinish(Error error, Object rawData, WebSocketClientEvent webSocketClientEvent) {
                    if (rawData != null) {
                        SyncMobileV5RESTClient.this.fire();
                    }
                }
            });
        } else if (getListener() != null) {
            if (looper != null) {
                Handler handler = new Handler(looper);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getListener().onFinish(errObj, null, SyncMobileV5RESTClient.this);
                    }
                });
            } else {
                getListener().onFinish(errObj, null, this);
            }
        }
    }

    public void parseAllJSONObjData(JSONObject allData) throws JSONException {
        // The imported rows come from the file at Utility.getSyncMessageFilePath. Importing them
        // first lets the rebuild below see the new data.
        importDataToDBFromFile();

        //
        // once new data is saved, all recent messages are rebuilt
        //
        RecentChatMessage.rebuildRecentMessageV2();

        // Both stored times come from getCurrentDateTimeInMS. The contact sync time is kept in
        // milliseconds. The group-updates-since date is a UTC string with milliseconds and a
        // trailing Z.
        AuthenticatedUser.currentUser().saveSyncContactTime(SynomexHelper.getCurrentDateTimeInMS());

        SynomexPref pref = new SynomexPref(context);
        pref.setGroupUpdatesSinceDate(Utility.convertToUTCTimeZone(
                SynomexHelper
                        .getCurrentDateTimeInMS(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
    }

    /**
     * Turns each non-null chatMessages entry into one operation list through ChatManager, using
     * adminUserID. Lists are saved in batches of 100 as they build up, and the remainder is saved
     * after the loop. Because the set is cleared after each flush, the returned set holds only the
     * last partial batch, which has already been saved. It is empty when the count of lists is a
     * multiple of 100.
     */
    public HashSet<ArrayList<ContentProviderOperation>> buildMessageSetOperations(JSONObject jsonObject) throws JSONException {
        HashSet<ArrayList<ContentProviderOperation>> msgSetOperations = new HashSet<>();
        HashSet<ArrayList<ContentProviderOperation>> copySet = new HashSet<>();
        String adminUserId = (String) Utility.getJsonObjectValue(jsonObject, "adminUserID");
        JSONArray chatMessages = (JSONArray) Utility.getJsonObjectValue(jsonObject, "chatMessages");

        if (chatMessages != null) {
            for (int i = 0; i < chatMessages.length(); i++) {
                if (chatMessages.isNull(i))
                    continue;

                ArrayList<ContentProviderOperation> operations = ChatManager.getInstance(context).getMessageProviderOperations(chatMessages.getJSONObject(i), adminUserId);

                // Entries for which ChatManager returns null are skipped and do not count toward
                // the batch of 100.
                if (operations != null)
                    msgSetOperations.add(operations);

                // For example, 250 lists flush at the 100th and 200th, and the last 50 are saved
                // after the loop; with 200 lists, nothing is left to save or return.
                if (msgSetOperations.size() >= 100) {
                    copySet.clear();
                    copySet.addAll(msgSetOperations);
                    msgSetOperations.clear();

                    saveChatMessages(copySet);
                }
            }

            if (msgSetOperations.size() > 0) saveChatMessages(msgSetOperations);
        }

        return msgSetOperations;
    }

    /**
     * Each list is applied in its own Utility.applyBatch call rather than in one combined batch. A
     * null set does nothing.
     */
    public void saveChatMessages(HashSet<ArrayList<ContentProviderOperation>> messages) {
        if (messages == null)
            return;

        for (ArrayList<ContentProviderOperation> msg : messages) {
            Utility.applyBatch(msg);
        }
    }

    /**
     * Recent messages whose recentMessageId has no stored Message are dropped. The rest get the
     * local message id and an insert-or-update operation, all applied in one batch, which may be
     * empty.
     */
    public void saveRecentChatMessages(ArrayList<RecentChatMessage> recentChatMessages) {
        if (recentChatMessages == null) return;

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (RecentChatMessage recentMsg : recentChatMessages) {
            Message message = Message.getMessageForMessageID(recentMsg.recentMessageId);
            if (message != null) {
                recentMsg.messageId = message.getId();
                operations.add(recentMsg.newInsertOrUpdate());
            }
        }
        Utility.applyBatch(operations);
    }

    /**
     * Returns null when recentMessageID is missing or empty, or on any exception. The timestamp is
     * always 0, the chat type is group or user from isGroup, and the organization comes from the
     * current user.
     */
    public RecentChatMessage getRecentChatMessageObjFromJSON(JSONObject jsonObject, String chatId, boolean isGroup) {
        try {
            String recentMsgId = (String) Utility.getJsonObjectValue(jsonObject, "recentMessageID");

            if (TextUtils.isEmpty(recentMsgId))
                return null;

            int unreadCount = Utility.getJsonObjectIntValue(jsonObject, "unreadCount");
            String chatType = isGroup ? "group" : "user";
            long timetamp = 0;
            RecentChatMessage recentChatMessage = new RecentChatMessage(chatId, unreadCount, timetamp, chatType,
                    AuthenticatedUser.currentUser().getOrgID());
            recentChatMessage.recentMessageId = recentMsgId;
            return recentChatMessage;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Does nothing when there is no content provider instance or no file. Failures are printed and
     * swallowed, so parseAllJSONObjData goes on to the rebuild either way.
     */
    public void importDataToDBFromFile() {
        try {

            File file = Utility.getSyncMessageFilePath();
            SynomexContentProvider contentProvider = SynomexContentProvider.getInstance();
            if (contentProvider != null && file != null)
                contentProvider.writeDataToDatabase(file);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
