/*
 * Requests chat messages and sync data from the server under the "gcmV2" event and stores what
 * comes back. fire sends the payload from buildPayload, onSuccess hands the reply to the listener,
 * and parseAllJSONObjData then works through it. The upgrade path runs synchronously. The normal
 * path runs parseAllJSONObjDataV1 on a background thread, so the steps after it may finish first.
 * The "sst" preference links successive requests: V1 writes the server's "B" value into it and the
 * next buildPayload reads it back. messageIdList collects message ids across all parsing on one
 * instance.
 */
package com.synomex.synchronizer;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.synomex.App;
import com.synomex.dao.AppConfigsDAO;
import com.synomex.dao.IntegrationDAO;
import com.synomex.dao.ToolbarMenuDAO;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Group;
import com.synomex.model.Member;
import com.synomex.model.Message;
import com.synomex.model.RecentChatMessage;
import com.synomex.model.dto.Organization;
import com.synomex.pref.SynomexPref;
import com.synomex.service.AppConfigManager;
import com.synomex.service.ChatManager;
import com.synomex.service.GetFileMobileDetailsClientEvent;
import com.synomex.service.GroupManager;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits its transport and message-building helpers (fireAsyncTaskV3, buildMessageSetOperations,
 * looper, getListener) from SyncMobileV5RESTClient and overrides the payload, response and parsing
 * hooks.
 */
public class GetChatMessagesV5 extends SyncMobileV5RESTClient {

    /**
     * Sent as "sinceDate". It stays null when the one-argument constructor is used.
     */
    private String sinceDate;
    /**
     * Chooses between the upgrade parser and the background V1 parser, and is also sent to the
     * server as "isBuildUpgrade".
     */
    private boolean isUpgrade;
    /**
     * Collects the "a" value of every non-null message parsed by this instance. It is never
     * cleared, so a reused instance keeps adding ids, and the list only feeds the sync log written
     * at the end of V1.
     */
    private JSONArray messageIdList = new JSONArray();

    public GetChatMessagesV5(Context context, String sinceDate,
                             boolean isUpgrade) {
        super(context);
        this.sinceDate = sinceDate;
        this.isUpgrade = isUpgrade;
    }

    public GetChatMessagesV5(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildPayload() {
        try {
            JSONObject payload = new JSONObject();
            SynomexPref pref = new SynomexPref(context);
            String sst = pref.getValue("sst");
            payload.put("userID", AuthenticatedUser.currentUser().getUserId());
            payload.put("organizationID", AuthenticatedUser.currentUser()
                    .getOrgID());
            payload.put("sinceDate", sinceDate);
            payload.put("isBuildUpgrade", isUpgrade);
            payload.put("appVer", IntegrationDAO.buildJSONArrIntegrationAppVer(false));
            // With no stored "sst", for example on a first sync, the current time converted to UTC
            // is sent instead.
            payload.put("sst", TextUtils.isEmpty(sst) ? Utility.convertToUTCTimeZone(SynomexHelper.getCurrentDateTimeInMS()) : sst);
            return payload;
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void fire() {
        try {
            JSONObject payload = buildPayload();
            fireAsyncTaskV3(getEventName(), payload, this);
        } catch (Exception e) {
            LogUtility.printErrorMessage(
                    GetChatMessagesV5.class.getSimpleName(), e);
            com.synomex.model.Error error = new com.synomex.model.Error(-1,
                    e.getMessage());
            onError(error.createJSONObject());
            KinsisLog.sendExceptionLog("GetChatMessagesV5 :: fire : Exception = " + e.getMessage());
        }
    }

    @Override
    protected void parseResponse(final JSONObject rootObj) {
        try {
            if (looper != null) {
                Handler handler = new Handler(looper);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Inside the anonymous Runnable, this would refer to the Runnable, so the
                        // outer instance is named explicitly.
                        getListener().onFinish(null, rootObj,
                                GetChatMessagesV5.this);
                    }
                });
            } else {
                getListener().onFinish(null, rootObj, this);
            }

            com.synomex.utils.LogUtility
                    .printDebugMessage("GetChatMessagesV5 :: parseResponse : DATA :-"
                            + rootObj.toString() + "");
        } catch (Exception e) {
            // Also catches a NullPointerException when no listener is set, reporting it as an
            // Error with code -1.
            com.synomex.model.Error error = new com.synomex.model.Error(-1,
                    e.getMessage());
            onError(error.createJSONObject());
            KinsisLog.sendExceptionLog("GetChatMessagesV5 :: parseResponse : Exception = " + e.getMessage());
        }
    }

    @Override
    public void onSuccess(JSONObject syncObject) {
        // Routes every successful reply through parseResponse, so the listener receives the
        // unparsed JSON.
        parseResponse(syncObject);
    }

    @Override
    public void onError(JSONObject error) {
        // Adds nothing to the inherited error handling.
        super.onError(error);
    }

    @Override
    public void parseAllJSONObjData(JSONObject rootJsonObj)
            throws JSONException {

        processReloadAppConfigData(rootJsonObj);
        saveIntegartionUrls(rootJsonObj);
        if (isUpgrade) {
            parseChatDataForUpgradeApp(rootJsonObj);
        } else {
            parseAllJSONDataV2(rootJsonObj);
        }

        parseIntegrationAppVersion(rootJsonObj);
        processToEnableOrSendLog(rootJsonObj);

    }

    private void parseAllJSONDataV2(JSONObject rootJsonObj) {
        try {
            ParseAllJSONObjDataAsyncTask parseAllJSONObjDataAsyncTask = new ParseAllJSONObjDataAsyncTask();
            // executeOnExecutor only exists from API 11. Using the thread pool there lets this
            // task run beside other AsyncTasks instead of queuing behind them on the default
            // serial executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                parseAllJSONObjDataAsyncTask.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR, rootJsonObj);
            } else {
                parseAllJSONObjDataAsyncTask.execute(rootJsonObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
            KinsisLog.sendExceptionLog("GetChatMessagesV5 :: parseAllJSONDataV2 : Exception = " + e.getMessage());
        }
    }

    /**
     * Acts only when the reply's "E" flag is true. It then fires a SyncOSClientEvent for the
     * user's email and the organization's subdomain, with its callback delivered on the main
     * looper. Its result is written into app config storage and a reload broadcast is sent.
     */
    public static void processReloadAppConfigData(JSONObject rootObj) {
        try {
            boolean needToSyncAppConfig = Utility.getJsonObjectBooleanValue(
                    rootObj, "E");
            if (needToSyncAppConfig) {
                Organization org = Organization
                        .currentOrganization(App.getInstance()
                                .getApplicationContext());
                SyncOSClientEvent event = new SyncOSClientEvent(App
                        .getInstance().getApplicationContext(),
                        AuthenticatedUser.currentUser().getEmail(),
                        org.getSubDomain());
                event.setListener(new IWebSocketClientEvent() {

                    @Override
                    public void onFinish(com.synomex.model.Error error,
                                         Object data, WebSocketClientEvent event) {
                        AppConfigsDAO.addOrUpdateAppConfigItem((JSONObject) data);
                        // Broadcast to reload app config
                        App.getInstance().getApplicationContext()
                                .sendBroadcast(new Intent("${applicationId}.RELOAD_APP_CONFIG_RECEIVER"));
                    }
                });
                event.setLooper(Looper.getMainLooper());
                event.fire();
            }
        } catch (Exception e) {
            KinsisLog.sendExceptionLog("GetChatMessagesV5 :: processReloadAppConfigData : Exception = " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Reads "C" and "D", and does nothing without a logged-in user. When "D" is true, the put-log
     * call starts before the flags are saved. Both flags are overwritten on every call with
     * whatever the reply holds, and then the user record is updated.
     */
    public static void processToEnableOrSendLog(JSONObject rootObj) {
        try {
            boolean isEnableLog = Utility.getJsonObjectBooleanValue(rootObj,
                    "C");
            boolean isSendLog = Utility.getJsonObjectBooleanValue(rootObj, "D");
            AuthenticatedUser currentUser = AuthenticatedUser.currentUser();
            if (currentUser != null) {
                if (isSendLog) {
                    KinsisLog.callPutLogApi();
                }

                currentUser.setEnabledLog(isEnableLog);
                currentUser.setCanSendLog(isSendLog);
                currentUser.update(App.getInstance().getApplicationContext());
            }
        } catch (Exception e) {
            KinsisLog.sendExceptionLog("GetChatMessagesV5 :: processToEnableOrSendLog : Exception = " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Only ever stores true. A false or missing "Z" leaves any earlier stored value untouched. The
     * broadcast is skipped when Utility.isMobo() returns true.
     */
    public static void parseATACFlag(JSONObject rootObj) {
        try {
            boolean showATAC = Utility.getJsonObjectBooleanValue(rootObj, "Z");
            if (AuthenticatedUser.currentUser() != null && showATAC) {
                SynomexPref pref = new SynomexPref(App.getInstance().getApplicationContext());
                pref.setShowATAC(showATAC);
                if (!Utility.isMobo()) {
                    Utility.sendBroadcastATAC(App.getInstance().getApplicationContext());
                }
            }
        } catch (Exception e) {
            KinsisLog.sendExceptionLog("GetChatMessagesV5 :: parseATACFlag : Exception = " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Requests file details only when HTML file sync is enabled and the server version is strictly
     * newer than the stored "appVersion". For example, a stored 3 and a version of 4 fires the
     * request, while 3 and 3 does nothing. The listener is empty and "appVersion" is not changed
     * here.
     */
    private static void syncFileByFlag(int version) {

        SynomexPref synomexPref = new SynomexPref(App.getInstance()
                .getApplicationContext());
        int appVersion = synomexPref
                .getIntValue("appVersion");
        if (AppConfigManager.getAppConfig().isHtmlFileSync()
                && (version > appVersion)) {
            JSONArray payload = new JSONArray();
            payload.put(AppConfigManager.getAppConfig().getAppIntID());
            GetFileMobileDetailsClientEvent event = new GetFileMobileDetailsClientEvent(
                    App.getInstance().getApplicationContext(), payload);
            event.setListener(new IWebSocketClientEvent() {
                @Override
                public void onFinish(com.synomex.model.Error error, Object data, WebSocketClientEvent event) {

                }
            });
            event.fire();
        }
    }

    /**
     * Each "J" entry carries an app id under "1" and a version under "2". Only entries whose id
     * matches the configured integration id, ignoring case, reach syncFileByFlag, so several
     * matching entries can each fire a request.
     */
    public static void parseIntegrationAppVersion(JSONObject rootObj) {
        try {

            JSONArray jsArr = (JSONArray) Utility.getJsonObjectValue(rootObj, "J");
            if (jsArr != null && jsArr.length() > 0) {

                int jsArrCount = jsArr.length();
                for (int i = 0; i < jsArrCount; i++) {
                    JSONObject result = jsArr.getJSONObject(i);
                    String appID = (String) Utility.getJsonObjectValue(result, "1");
                    int version = Utility.getJsonObjectIntValue(result, "2");

                    if (appID != null && appID.equalsIgnoreCase(AppConfigManager.getAppConfig().getAppIntID())) {
                        syncFileByFlag(version);
                    }
                }
            }
        } catch (Exception e) {
            KinsisLog.sendExceptionLog("GetChatMessagesV5 :: parseIntegrationAppVersion : Exception = " + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * An empty or missing "cVer" returns before touching the stored value. Otherwise the new
     * version name is saved first, so Utility.isAppForceUpgrade compares against it before the
     * broadcast is decided. A non-string "cVer" throws ClassCastException, which is only printed.
     */
    public static void saveForceUpgradeValue(JSONObject rootObj) {
        try {
            Context context = App.getInstance().getApplicationContext();
            SynomexPref synomexPref = new SynomexPref(context);
            String forceUpgradeVersion = (String) Utility.getJsonObjectValue(
                    rootObj, "cVer");

            if (TextUtils.isEmpty(forceUpgradeVersion)) {
                return;
            }

            synomexPref.setAppForceUpgradeVersionName(forceUpgradeVersion);
            if (Utility.isAppForceUpgrade(context)) {
                Utility.sendBroadcastForceAppUpgrade(context);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on the AsyncTask's worker thread. "A" is used twice: converted to local millis for the
     * user's sync times, and kept as the raw string for the group-updates date. "B" becomes the
     * next "sst".
     */
    public void parseAllJSONObjDataV1(JSONObject rootJsonObj)
            throws JSONException {
        String lastSyncDate = (String) Utility.getJsonObjectValue(rootJsonObj,
                "A");
        long lastSyncDateMillis = Utility.convertUTCDateToLocalDate(lastSyncDate);
        String lastSync = (String) Utility.getJsonObjectValue(rootJsonObj, "B");
        // People
        JSONArray jsArr = (JSONArray) Utility.getJsonObjectValue(rootJsonObj,
                "G");
        // The people section ("G") processes each entry's messages. Unread counts and user data
        // are updated only when "c" is non-empty. The profile broadcast and the contact sync time
        // are set only when "G" is present.
        if (jsArr != null) {
            int jsArrCount = jsArr.length();
            for (int i = 0; i < jsArrCount; i++) {
                JSONObject result = jsArr.getJSONObject(i);
                String sender = (String) Utility.getJsonObjectValue(result, "c");
                int lastMessageRowId = Utility.getJsonObjectIntValue(result,
                        "g");
                parseChatMessageJSArrObj(result);
                if (!TextUtils.isEmpty(sender)) {
                    com.synomex.model.RecentChatMessage
                            .updateMessageUnreadCount(lastMessageRowId, sender);
                    Utility.parseUserDataFromJsonObjectSN(result, null);
                }
            }

            App.getInstance().getApplicationContext()
                    .sendBroadcast(new Intent("${applicationId}.ACTION_UPDATE_PROFILE"));
            // A zero result from converting "A" falls back to the current time.
            AuthenticatedUser.currentUser().saveSyncContactTime(
                    lastSyncDateMillis == 0 ? SynomexHelper
                            .getCurrentDateTimeInMS() : lastSyncDateMillis);
        }

        // Groups
        jsArr = (JSONArray) Utility.getJsonObjectValue(rootJsonObj, "F");
        if (jsArr != null) {
            int jsArrCount = jsArr.length();
            for (int i = 0; i < jsArrCount; i++) {
                JSONObject result = jsArr.getJSONObject(i);

                String sender = (String) Utility.getJsonObjectValue(result, "b");
                int lastMessageRowId = Utility.getJsonObjectIntValue(result,
                        "g");

                Group mGroup;
                // Worked cases: an existing private group (id not -1) that the user was removed
                // from is deleted locally, and so is any group flagged deleted. A new private
                // group the user was removed from is skipped without saving. Public groups are
                // kept even after removal. Otherwise an existing group is updated and a new one
                // saved.
                if (!TextUtils.isEmpty(sender)) {
                    mGroup = GroupManager.parseGroupInfoResponseSN(result);
                    boolean isMeReoveredFromTheGrp = Member.hasMeRemovedFromGroup(mGroup.groupMembers);
                    boolean groupExistForThisUser = (mGroup.id != -1);
                    if ((groupExistForThisUser && isMeReoveredFromTheGrp && !mGroup.isPublic) || mGroup.isDeleted) {
                        Group.removeGroupFromDB(App.getInstance().getApplicationContext(), mGroup.groupId);
                        continue;
                    }

                    if (isMeReoveredFromTheGrp && !mGroup.isPublic) {
                        continue;
                    }

                    if (groupExistForThisUser) {
                        mGroup.update(getContext());
                    } else {
                        mGroup.save(getContext());
                    }

                } else {
                    // Without a "b" sender, the entry's messages are still processed but with no
                    // group attached.
                    mGroup = null;
                }
                parseChatMessageJSArrObj(result, mGroup);
                if (!TextUtils.isEmpty(sender)) {
                    com.synomex.model.RecentChatMessage
                            .updateMessageUnreadCountV2(context,
                                    lastMessageRowId, sender);
                }

            }
            // Stores the raw "A" string, or the current UTC time with milliseconds when "A" is
            // missing. This only happens when the "F" groups section is present.
            SynomexPref synomexPref = new SynomexPref(context);
            synomexPref
                    .setGroupUpdatesSinceDate(lastSyncDate == null ? Utility
                            .convertToUTCTimeZone(SynomexHelper
                                            .getCurrentDateTimeInMS(),
                                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                            : lastSyncDate);
        }

        // Runs after the groups section, so a group saved above and also listed in "N" ends up
        // removed.
        this.parseLeaveForAuthUserGroupArr(rootJsonObj);

        // Written whether or not "G" or "F" were present.
        AuthenticatedUser.currentUser().saveLastSyncMessageDate(
                lastSyncDateMillis == 0 ? SynomexHelper.getCurrentDateTimeInMS()
                        : lastSyncDateMillis);
        SynomexPref pref = new SynomexPref(context);
        // The next buildPayload sends this value. If "B" was missing or empty, the next request
        // falls back to the current time.
        pref.setValue("sst", lastSync);

        // buildPayload runs again after "sst" was updated, so the logged payload carries the new
        // sst value together with every collected message id.
        KinsisLog.putLogMessage(KinsisLog.getLogMessageFromSync(buildPayload().toString(), messageIdList.toString(), lastSyncDate));
    }

    /**
     * "N" holds group unique-id strings. For each non-empty id, the group is removed and two
     * broadcasts are sent: a navigate-to-recent-chat carrying the id, and a people/group update. A
     * non-string element throws ClassCastException, which ends the loop early and is only logged.
     */
    private void parseLeaveForAuthUserGroupArr(JSONObject rootJsonObj) {
        try {
            JSONArray leaveForAuthUserArr = (JSONArray) Utility.getJsonObjectValue(rootJsonObj, "N");
            if (leaveForAuthUserArr != null && leaveForAuthUserArr.length() > 0) {
                for (int i = 0; i < leaveForAuthUserArr.length(); i++) {
                    String mGroupUniqueId = (String) leaveForAuthUserArr.get(i);
                    if (!TextUtils.isEmpty(mGroupUniqueId)) {
                        Group.removeGroupFromDB(App.getInstance().getApplicationContext(), mGroupUniqueId);
                        Intent intent = new Intent("${applicationId}.ACTION_NAVIGATE_TO_RECENT_CHAT");
                        intent.putExtra("extra_group_unikey", mGroupUniqueId);
                        App.getInstance().getApplicationContext().sendBroadcast(intent);
                        ChatManager.sendBroadcastPeopleGroupUpdate(context);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            KinsisLog.sendExceptionLog("GetChatMessageV5 :: parseLeaveForAuthUserGroupArr : Exception = " + e.getMessage());
        }
    }

    /**
     * Passes the "rightMenuSynoMexIntegrations" array, which may be null, to
     * ToolbarMenuDAO.updateAllToolbarMenus. Failures are only printed.
     */
    private void saveRightMenuSynoMexIntegrations(JSONObject rootObj) {
        try {
            JSONArray rightMenuSynoMexIntegrations = (JSONArray) Utility.getJsonObjectValue(rootObj, "rightMenuSynoMexIntegrations");
            ToolbarMenuDAO dao = new ToolbarMenuDAO(context);
            dao.updateAllToolbarMenus(rightMenuSynoMexIntegrations);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "H" may be a single object or an array of them. Each one stores its "1" URL under the key
     * "contentType_" plus its "0" number; for example {"0":3,"1":u} is saved under
     * "contentType_3". A later entry with the same type overwrites an earlier one, and values of
     * any other type are ignored.
     */
    public static void saveIntegartionUrls(JSONObject rootJsonObj)
            throws JSONException {
        Object arrObj = Utility.getJsonObjectValue(rootJsonObj, "H");
        if (arrObj == null) {
            return;
        }
        SynomexPref synomexPref = new SynomexPref(App.getInstance().getApplicationContext());
        if (arrObj instanceof JSONArray) {
            JSONArray jsArr = (JSONArray) arrObj;
            for (int i = 0; i < jsArr.length(); i++) {
                JSONObject result = jsArr.getJSONObject(i);
                int contentType = Utility.getJsonObjectIntValue(result, "0");
                String url = (String) Utility.getJsonObjectValue(result, "1");
                synomexPref.setValue(
                        "contentType_" + contentType,
                        url);
            }
        } else if (arrObj instanceof JSONObject) {
            JSONObject result = (JSONObject) arrObj;
            int contentType = Utility.getJsonObjectIntValue(result, "0");
            String url = (String) Utility.getJsonObjectValue(result, "1");
            synomexPref.setValue(
                    "contentType_" + contentType, url);
        }
    }

    /**
     * Walks the "m" message array of one person or group entry. ChatManager fills unreadMessages
     * while processing each message. The status broadcast and the read/delivery update run
     * whenever "m" exists, even when it is empty.
     */
    private void parseChatMessageJSArrObj(JSONObject result, Group group)
            throws JSONException {
        JSONArray msgArr = (JSONArray) Utility.getJsonObjectValue(result, "m");
        ArrayList<Message> unreadMessages = new ArrayList<Message>();
        ChatManager chatManager = ChatManager.getInstance(getContext());

        if (msgArr != null) {
            int msgArrCount = msgArr.length();
            for (int i = 0; i < msgArrCount; i++) {

                // Some cases wrong data comes. Ignore wrong data at here.
                if (msgArr.isNull(i)) {
                    continue;
                }
                messageIdList.put(Utility.getJsonObjectValue(msgArr.getJSONObject(i), "a"));

                // Chat
                chatManager.processChatMessagesDataV2(msgArr.getJSONObject(i), unreadMessages, group);
            }

            // Notify for unread messages
            if (unreadMessages.size() > 0) {
                // Only the first unread message triggers a notification, however many arrive in
                // the entry.
                chatManager.showNotificationForUnreadMessage(
                        unreadMessages.get(0), false);
            }

            App.getInstance()
                    .getApplicationContext()
                    .sendBroadcast(
                            new Intent("${applicationId}.ACTION_UPDATE_MESSAGE_STATUS")
                    );

            chatManager.updateMessageReadDeliveryStatus();
        }
    }

    private void parseChatMessageJSArrObj(JSONObject result)
            throws JSONException {
        // Used for person entries, which carry no group.
        parseChatMessageJSArrObj(result, null);
    }

    /**
     * Stamps the upgrade time first, then turns every "people" and "groups" entry into message
     * operations through the inherited buildMessageSetOperations. Finally it rebuilds the
     * recent-message list. Unlike V1, this runs on the calling thread and writes neither "sst" nor
     * the sync dates.
     */
    private void parseChatDataForUpgradeApp(JSONObject rootJsonObj)
            throws JSONException {
        SynomexPref synomexPref = new SynomexPref(getContext());
        synomexPref.setUpgradeAppDate(SynomexHelper.getCurrentDateTimeInMS());
        JSONArray jsArr = (JSONArray) Utility.getJsonObjectValue(rootJsonObj,
                "people");
        if (jsArr != null) {
            int jsArrCount = jsArr.length();
            for (int i = 0; i < jsArrCount; i++) {
                JSONObject messageData = jsArr.getJSONObject(i);
                buildMessageSetOperations(messageData);
            }
        }

        JSONArray groupArr = (JSONArray) Utility.getJsonObjectValue(
                rootJsonObj, "groups");

        if (groupArr != null) {
            int jsArrCount = groupArr.length();
            for (int i = 0; i < jsArrCount; i++) {
                JSONObject messageData = groupArr.getJSONObject(i);
                buildMessageSetOperations(messageData);
            }
        }

        com.synomex.model.RecentChatMessage.rebuildRecentMessageV3();
    }

    @Override
    public void saveRecentChatMessages(ArrayList<RecentChatMessage> recentMsgList) {
        if (recentMsgList != null) {
            ArrayList<ContentProviderOperation> tempOperation = new ArrayList<ContentProviderOperation>();
            for (com.synomex.model.RecentChatMessage recentMsg : recentMsgList) {
                recentMsg.messageId = Message
                        .getMessageRowIDForMessageId(recentMsg.recentMessageId);
                tempOperation.add(recentMsg.newInsertOrUpdate());
            }
            Utility.applyBatch(tempOperation);
        }
    }

    @Override
    protected String getEventName() {
        // The event name sent by fire through fireAsyncTaskV3.
        return "gcmV2";
    }

    /**
     * Without onPostExecute, nothing runs on the UI thread after parsing. A thrown exception
     * aborts the rest of parseAllJSONObjDataV1, so "sst" and the sync dates stay unchanged.
     */
    private class ParseAllJSONObjDataAsyncTask extends
            AsyncTask<JSONObject, Void, Void> {

        @Override
        protected Void doInBackground(JSONObject... params) {
            try {
                parseAllJSONObjDataV1(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
                KinsisLog.sendExceptionLog("GetChatMessagesV5 :: doInBackground : Exception = " + e.getMessage());
            }
            return null;
        }
    }

}
