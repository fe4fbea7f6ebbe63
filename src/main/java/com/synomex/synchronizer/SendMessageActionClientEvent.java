package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.constant.AppConstant;
import com.synomex.service.ChatManager;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.Utility;

import org.json.JSONObject;

/**
 * Base of the socket requests that act on an existing message (a reaction, an edited note). They
 * all go out as the "messageUpdateV2" event; the subclass builds the action payload with the
 * ChatManager, and the updated message in the reply is stored.
 */
public class SendMessageActionClientEvent extends SocketClientEventRequest {

    protected ChatManager chatManager;

    public SendMessageActionClientEvent(Context context) {
        super(context);
        chatManager = ChatManager.getInstance(context);
    }

    @Override
    protected JSONObject buildPayload() {
        return super.buildPayload();
    }

    /**
     * The message object in the reply, under "messages", goes through the same parsing as a
     * message action pushed by the server.
     */
    @Override
    protected void parseResponse(JSONObject rootJSON) {
        super.parseResponse(rootJSON);
        try {
            JSONObject messageJsonObject = (JSONObject) Utility.getJsonObjectValue(rootJSON, "messages");
            if (messageJsonObject != null) {
                chatManager.parseNewMessageActionEvent(messageJsonObject, null);
            }
        } catch (Exception e) {
            KinsisLog.sendExceptionLog("SendMessageActionClientEvent :: parseResponse : Exception = " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    protected String getEventName() {
        return AppConstant.ActionType.EVENT_MESSAGE_UPDATE_V2;
    }
}
