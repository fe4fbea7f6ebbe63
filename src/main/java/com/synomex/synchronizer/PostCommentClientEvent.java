/*
 * Posts a chat comment as the "messageUpdateV2" socket event. ChatManager builds the payload from
 * the given message. Any "messages" object in the reply is fed back to ChatManager as a
 * new-message event. Sending and listener delivery are inherited from SocketClientEventRequest.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.model.Message;
import com.synomex.service.ChatManager;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.Utility;

import org.json.JSONObject;

/**
 * Socket request for posting a comment.
 */
public class PostCommentClientEvent extends SocketClientEventRequest implements ChatManager.DataListener<JSONObject> {

    private Message message;

    public PostCommentClientEvent(Context context, Message message) {
        super(context);
        if (context == null) {
            throw new IllegalArgumentException("Invalid context");
        }

        // A null message is rejected with NullPointerException, so buildPayload can rely on it.
        if (message == null) {
            throw new NullPointerException("Message Object is null");
        }

        this.message = message;
    }

    @Override
    protected JSONObject buildPayload() {
        JSONObject jsonObject = null;
        try {
            ChatManager messageMgr = ChatManager.getInstance(context);
            jsonObject = messageMgr.makePostCommentJSON(message);
        } catch (Exception e) {
            e.printStackTrace();
            // If ChatManager fails to build the comment JSON, the superclass payload is sent
            // instead and the stack trace is printed.
            jsonObject = super.buildPayload();
        }
        return jsonObject;
    }

    @Override
    protected void parseResponse(JSONObject resultData) {
        super.parseResponse(resultData);
        try {
            // The "messages" value is read through Utility and cast. When it is absent the reply
            // is only handled by the superclass, and any exception here is logged, not reported to
            // the listener.
            JSONObject messageJsonObject = (JSONObject) Utility.getJsonObjectValue(resultData, "messages");
            if (messageJsonObject != null) {
                ChatManager.getInstance(context).parseNewMessageActionEvent(messageJsonObject, null);
            }
        } catch (Exception e) {
            KinsisLog.sendExceptionLog("PostCommentClientEvent :: parseResponse : Exception = " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void onError(JSONObject error) {
        super.onError(error);
    }

    @Override
    protected String getEventName() {
        return "messageUpdateV2";
    }
}
