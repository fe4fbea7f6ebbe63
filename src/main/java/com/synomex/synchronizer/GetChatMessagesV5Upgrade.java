/*
 * Requests the full chat data set used when the app is upgraded, stores what comes back, and then
 * tells the listener. fire builds the payload, logs it and sends it asynchronously with this
 * object as the callback. onSuccess hands the response to parseResponse, which runs
 * parseAllJSONObjData and then calls the listener, on the looper's thread if one is set and inline
 * otherwise. Storage runs in a fixed order: integration URLs, then the per-person and per-group
 * data with a recent-message rebuild, and last the splash-exit broadcast. An exception anywhere in
 * that chain becomes an error with code -1 instead of a finish callback.
 */
package com.synomex.synchronizer;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.synomex.App;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Error;
import com.synomex.model.Group;
import com.synomex.model.Member;
import com.synomex.model.Message;
import com.synomex.model.RecentChatMessage;
import com.synomex.pref.SynomexPref;
import com.synomex.service.ChatManager;
import com.synomex.service.GroupManager;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetChatMessagesV5Upgrade extends SyncMobileV5RESTClient {

    private String sinceDate;
    /**
     * Sent to the server as isBuildUpgrade.
     */
    private boolean isUpgrade;
    private SynomexPref pref;

    public GetChatMessagesV5Upgrade(Context context, String sinceDate, boolean isUpgradeAllChat) {
        super(context);
        this.sinceDate = sinceDate;
        this.isUpgrade = isUpgradeAllChat;
        this.pref = new SynomexPref(context);
    }

    @Override
    protected JSONObject buildPayload() {
        JSONObject obj = new JSONObject();

        try {

            // Both IDs come from the current authenticated user at build time, not at
            // construction.
            obj.put("userID", AuthenticatedUser.currentUser().getUserId());
            obj.put("organizationID", AuthenticatedUser.currentUser().getOrgID());
            obj.put("sinceDate", "2015-11-01T00:00:00.000Z");
            obj.put("isBuildUpgrade", isUpgrade);

            return obj;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    @Override
    public void fire() {
        try {
            // Building and sending share one try block, so a failure in either is reported through
            // onError with code -1 and the exception message, and the request is never sent.
            JSONObject obj = buildPayload();

            LogUtility.printInfoMessage(obj.toString());

            fireAsyncTask(getEventName(), obj, this);
        } catch (Exception e) {
            LogUtility.printErrorMessage(GetChatMessagesV5Upgrade.class.getSimpleName(), e);
            onError(new Error(-1, e.getMessage()).createJSONObject());
        }
    }

    @Override
    protected void parseResponse(final JSONObject jsonObject) {
        try {
            parseAllJSONObjData(jsonObject);
            // With a looper set, onFinish is posted to that looper's thread; without one, it runs
            // on whichever thread delivered the response. Either way onFinish gets a null error
            // and the raw response object.
            if (looper != null) {
                new Handler(looper).post(new Runnable() {

                    @Override
                    public void run() {
                        // The qualified GetChatMessagesV5Upgrade.this is required because a bare
                        // this inside the Runnable would refer to the Runnable.
                        getListener().onFinish(null, jsonObject, GetChatMessagesV5Upgrade.this);
                    }
                });
            } else {
                getListener().onFinish(null, jsonObject, this);
            }
        } catch (Exception e) {
            // A parsing failure goes to onError and onFinish is not called with data. Work
            // finished before the exception stays in place, for example integration URLs already
            // written to preferences.
            onError(new Error(-1, e.getMessage()).createJSONObject());
        }
    }

    @Override
    public void onSuccess(JSONObject object) {
        // All success handling, storage and the listener call alike, happens in parseResponse.
        parseResponse(object);
    }

    @Override
    public void onError(JSONObject object) {
        super.onError(object);
    }

    @Override
    public void parseAllJSONObjData(JSONObject object) throws JSONException {
        // Integration URLs are saved before the chat data is touched, so they persist even if a
        // later step throws.
        saveIntegartionUrls(object);
        parseChatDataForUpgradeApp(object);
        // The splash-exit broadcast is sent only after storage and the recent-message rebuild
        // return without throwing, so receivers never act on half-stored data.
        broadcastIntent();
    }

    private void broadcastIntent() {
        Intent intent = new Intent();
        intent.setAction("${applicationId}.EVENT_EXIT_SPLASH");

        context.sendBroadcast(intent);
    }

    private void parseAllJSONObjDataV1(JSONObject object) throws JSONException {
        String serverDate = (String) Utility.getJsonObjectValue(object, "serverDate");
        long lastSyncedTimeStamp = Utility.convertUTCDateToLocalDate(serverDate);
        ArrayList<ContentProviderOperation> batchOperations = new ArrayList<ContentProviderOperation>();
        JSONArray peopleJSArr = (JSONArray) Utility.getJsonObjectValue(object, "people");
        if (peopleJSArr != null) {
            for (int i = 0; i < peopleJSArr.length(); i++) {
                JSONObject peoplesObj = peopleJSArr.getJSONObject(i);
                String userID = (String) Utility.getJsonObjectValue(peoplesObj,
                        "personID");
                parseChatMessageJSArrObj(peoplesObj);

                if (TextUtils.isEmpty(userID)) {
                    continue;
                }
                Utility.parseUserDataFromJsonObject(peoplesObj, null);
            }
            if (lastSyncedTimeStamp == 0) {
                lastSyncedTimeStamp = SynomexHelper.getCurrentDateTimeInMS();
            }
            AuthenticatedUser.currentUser().saveSyncContactTime(lastSyncedTimeStamp);
        }

        JSONArray groupsJSArr = (JSONArray) Utility.getJsonObjectValue(object, "groups");
        if (groupsJSArr != null) {
            for (int i = 0; i < groupsJSArr.length(); i++) {
                JSONObject groupObj = groupsJSArr.getJSONObject(i);
                String orgID = (String) Utility.getJsonObjectValue(groupObj,
                        "organizationID");
                boolean isGroupExist;
                if (!TextUtils.isEmpty(orgID)) {
                    Group group = GroupManager.parseGroupInfoResponse(groupObj);
                    boolean isDeletedBySelf = Member.hasMeRemovedFromGroup(group.groupMembers);
                    isGroupExist = group.id != -1;
                    boolean isRemoveGroup = (isGroupExist && isDeletedBySelf && !group.isPublic)
                            || group.isDeleted;
                    if (isRemoveGroup) {
                        Group.removeGroupFromDB(App.getInstance().getApplicationContext(),
                                group.groupId);
                        continue;
                    } else {
                        if (isDeletedBySelf && !group.isPublic) {
                            continue;
                        } else {
                            if (isGroupExist) {
                                group.update(getContext());
                            } else {
                                group.save(getContext());
                            }
                        }

                    }
                }
                parseChatMessageJSArrObj(groupObj);
            }

            // save this date
            SynomexPref pref = new SynomexPref(context);
            if (serverDate == null) {
                serverDate = Utility.convertToUTCTimeZone(SynomexHelper.getCurrentDateTimeInMS(),
                        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            }
            pref.setGroupUpdatesSinceDate(serverDate);
        }

        if (lastSyncedTimeStamp == 0) {
            lastSyncedTimeStamp = SynomexHelper.getCurrentDateTimeInMS();
        }

        AuthenticatedUser.currentUser().saveLastSyncMessageDate(lastSyncedTimeStamp);

    }

    private void saveIntegartionUrls(JSONObject object) throws JSONException {
        // A missing array leaves preferences unchanged.
        JSONArray jsArray = (JSONArray) Utility.getJsonObjectValue(object, "integartionUrls");
        if (jsArray != null) {
            SynomexPref pref = new SynomexPref(context);
            for (int i = 0; i < jsArray.length(); i++) {
                JSONObject jsObject = jsArray.getJSONObject(i);
                int contentType = Utility.getJsonObjectIntValue(jsObject, "contentType");
                String url = (String) Utility.getJsonObjectValue(jsObject, "url");
                // Each url is stored under "contentType_" plus its numeric type; an entry with
                // contentType 3 goes to key "contentType_3". A later entry with the same type
                // overwrites an earlier one.
                pref.setValue("contentType_" + contentType, url);
            }
        }
    }

    private void parseChatMessageJSArrObj(JSONObject obj) throws JSONException {
        JSONArray chatMessageArray = (JSONArray) Utility.getJsonObjectValue(obj, "chatMessages");
        ArrayList<Message> messageList = new ArrayList<Message>();

        ChatManager chatManagerSingleton = ChatManager.getInstance(getContext());
        if (chatMessageArray != null) {
            for (int i = 0; i < chatMessageArray.length(); i++) {
                if (!chatMessageArray.isNull(i)) {
                    ChatManager.getInstance(getContext())
                            .processChatMessagesDataV2(chatMessageArray.getJSONObject(i), messageList);
                }
            }
            if (messageList.size() > 0) {
                Message msg = messageList.get(0);
                chatManagerSingleton.showNotificationForUnreadMessage(msg, false);
            }
            App.getInstance()
                    .getApplicationContext()
                    .sendBroadcast(
                            new Intent("${applicationId}.ACTION_UPDATE_MESSAGE_STATUS"));
            ChatManager.getInstance(getContext()).updateMessageReadDeliveryStatus();
        }
    }

    private void parseChatDataForUpgradeApp(JSONObject object) throws JSONException {

        // The upgrade flag is cleared and the upgrade date set to now before any entry is read, so
        // both are recorded even if parsing a later entry fails.
        SynomexPref pref = new SynomexPref(context);
        pref.setUpgradeValue(false);

        ArrayList<ContentProviderOperation> batchOperations = new ArrayList<ContentProviderOperation>();

        SynomexPref synomexPref = new SynomexPref(getContext());
        synomexPref.setUpgradeAppDate(SynomexHelper.getCurrentDateTimeInMS());

        // Person entries are handled before group entries, and each entry object is passed whole
        // to buildMessageSetOperations.
        JSONArray peopleJSArr = (JSONArray) Utility.getJsonObjectValue(object, "people");
        if (peopleJSArr != null) {
            for (int i = 0; i < peopleJSArr.length(); i++) {

                JSONObject peoplesObj = peopleJSArr.getJSONObject(i);
                buildMessageSetOperations(peoplesObj);
            }
        }

        JSONArray groupsJSArr = (JSONArray) Utility.getJsonObjectValue(object, "groups");
        if (groupsJSArr != null) {
            for (int i = 0; i < groupsJSArr.length(); i++) {
                JSONObject groupObj = groupsJSArr.getJSONObject(i);
                buildMessageSetOperations(groupObj);
            }
        }
        // Recent messages are rebuilt once, after every person and group entry has been processed,
        // and not per entry.
        RecentChatMessage.rebuildRecentMessageV3();
    }

    @Override
    public void saveRecentChatMessages(ArrayList<RecentChatMessage> recentMessages) {
        // A null list writes nothing.
        if (recentMessages != null) {
            ArrayList<ContentProviderOperation> batchOperations = new ArrayList<ContentProviderOperation>();

            for (RecentChatMessage message : recentMessages) {
                // Each recent message is linked to the local row ID of its message, found by
                // recentMessageId, before its insert-or-update operation is built. All operations
                // are then applied together in one batch.
                message.messageId =
                        Message.getMessageRowIDForMessageId(message.recentMessageId);
                batchOperations.add(message.newInsertOrUpdate());
            }

            Utility.applyBatch(batchOperations);
        }
    }

    @Override
    protected String getEventName() {
        return "getChatMessagesV5";
    }
}
