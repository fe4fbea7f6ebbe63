/*
 * Sends the user's notification settings as the "updateNotifications" socket event.
 * buildJSONEmitData lays out the full settings tree from the NotificationSetting model, and
 * buildPayload wraps it with a fallback. fire builds the payload on the caller's thread, then
 * posts only the send onto ChatManager.syncQueue. A listener must be set, or fire sends nothing.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.model.Error;
import com.synomex.model.NotificationSetting;
import com.synomex.service.ChatManager;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.LogUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateNotificationSettingsClientEvent extends SocketClientEventRequest {

    private NotificationSetting notificationSetting;
    /**
     * A copy of the constructor's context, kept here and passed to constructEmitJSONObject.
     */
    Context context;

    public UpdateNotificationSettingsClientEvent(Context context, NotificationSetting notificationSetting) {
        super(context);
        this.notificationSetting = notificationSetting;
        this.context = context;
    }

    /**
     * Produces the common emit object with "action" set to "updateNotifications" and a nested
     * "notificationSettings" object. Desktop, push and email share one shape: an on/off flag, plus
     * a desktopSettings, pushSettings or emailSettings object holding a "single" array for users
     * and a "groups" array. The email digest and reply options follow as a flag plus a value each.
     * A JSONException from any put propagates to buildPayload.
     */
    protected JSONObject buildJSONEmitData() throws JSONException {

        JSONObject jsonObject = constructEmitJSONObject(context);
        jsonObject.put("action", "updateNotifications");

        JSONObject notificationSettings = new JSONObject();

        notificationSettings.put("notifications", notificationSetting.isNotification());
        notificationSettings.put("snooze", notificationSetting.getSnooze());

        //Desktop settings
        notificationSettings.put("desktop", notificationSetting.isDesktop());
        JSONObject desktopSettings = new JSONObject();

        JSONArray usersJSONArr = notificationSetting.getDesktopSettingsUsersJSONArr();
        JSONArray groupsJSONArr = notificationSetting.getDesktopSettingsGroupsJSONArr();

        desktopSettings.put("single", usersJSONArr);
        desktopSettings.put("groups", groupsJSONArr);
        notificationSettings.put("desktopSettings", desktopSettings);

        //Push Settings
        notificationSettings.put("push", notificationSetting.isPush());
        JSONObject pushSettings = new JSONObject();

        JSONArray pushUsersJSON = notificationSetting.getPushSettingsUsersJSONArr();
        JSONArray pushGroupsJSON = notificationSetting.getPushSettingsGroupsJSONArr();
        pushSettings.put("single", pushUsersJSON);
        pushSettings.put("groups", pushGroupsJSON);
        notificationSettings.put("pushSettings", pushSettings);

        //Email settings
        notificationSettings.put("email", notificationSetting.isEmail());
        JSONObject emailSettings = new JSONObject();

        JSONArray emailUsersJSON = notificationSetting.getEmailSettingsUsersJSONArr();
        JSONArray emailGroupsJSON = notificationSetting.getEmailSettingsGroupsJSONArr();
        emailSettings.put("single", emailUsersJSON);
        emailSettings.put("groups", emailGroupsJSON);
        notificationSettings.put("emailSettings", emailSettings);

        notificationSettings.put("emailDigest", notificationSetting.isEmailDigest());
        notificationSettings.put("digestInterval", notificationSetting.getDigestInterval());


        notificationSettings.put("emailReply", notificationSetting.isEmailReply());
        notificationSettings.put("replyTime", notificationSetting.getReplyTime());

        jsonObject.put("notificationSettings", notificationSettings);

        return jsonObject;
    }

    @Override
    protected JSONObject buildPayload() {
        // Both JSON and other exceptions, such as a null notificationSetting, fall back to the
        // superclass payload, so fire still has something to send.
        try {
            return buildJSONEmitData();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.buildPayload();
    }

    @Override
    protected String getEventName() {
        return "updateNotifications";
    }

    @Override
    public void fire() {
        // Without a listener the event is only logged; onError is not called and nothing is sent.
        if (getListener() == null) {
            // Log - WebSocket should not be null
            Error error = new Error(-1, "Web socket should not be null");
            LogUtility.printErrorMessage(getClass().getSimpleName() + " = " + error.toString());
            return;
        }

        try {
            // Because the payload is built before posting, build errors are caught here and
            // reported through onError with the exception's message.
            final JSONObject jsonObject = buildPayload();
            ChatManager.syncQueue.postRunnable(new Runnable() {
                @Override
                public void run() {
                    fireEvent(getEventName(), jsonObject, UpdateNotificationSettingsClientEvent.this);
                }
            });
        } catch (Exception ex) {
            LogUtility.printErrorMessage(UpdateNotificationSettingsClientEvent.class.getSimpleName(), ex);
            onError(new Error(-1, ex.getMessage()).createJSONObject());
            KinsisLog.sendExceptionLog("UpdateNotificationSettingsClientEvent :: fire : Exception = " + ex.getMessage());
        }
    }
}
