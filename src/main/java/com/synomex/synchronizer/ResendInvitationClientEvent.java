/*
 * Resends a pending invitation. fire sends "resendInvitation" with the invitation ID and email
 * through fireEvent, using this object as the callback. onSuccess and onError both go through
 * finish. Unlike RESTClientRequest, there is no network check, no task queue and no token refresh
 * on code 1101.
 */
package com.synomex.synchronizer;

import android.content.Context;
import android.os.Handler;

import com.synomex.service.ChatManager;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.LogUtility;
import com.synomex.utils.Utility;

import org.json.JSONObject;

public class ResendInvitationClientEvent extends WebSocketClientEvent implements ChatManager.DataListener<JSONObject> {

    private Context context;
    private AuthorizationTypeClientEvent.AuthenticationMethod authenticationMethod;

    /**
     * initialize runs before validation. The invitation ID must be non-empty, while the email is
     * not checked.
     */
    public ResendInvitationClientEvent(Context context, AuthorizationTypeClientEvent.AuthenticationMethod authenticationMethod) throws Exception {
        super.initialize();
        if (context == null) {
            throw new IllegalArgumentException("Invalid context");
        }

        if (authenticationMethod == null || Utility.isEmpty(authenticationMethod.getInvitationID())) {
            throw new IllegalArgumentException("Invalid object authenticationMethod");
        }

        this.context = context;
        this.authenticationMethod = authenticationMethod;
    }

    public void fire() {
        // Without a listener the request is not sent, and the error object is only logged.
        if (listener == null) {
            com.synomex.model.Error error = new com.synomex.model.Error(-1, "Web socket should not be null");
            LogUtility.printErrorMessage(ResendInvitationClientEvent.class.getSimpleName() + " = " + error.toString());
            return;
        }

        try {
            JSONObject rootJSONObject = new JSONObject();
            rootJSONObject.put("invitationID", authenticationMethod.getInvitationID());
            rootJSONObject.put("email", authenticationMethod.getEmailId());
            // fireEvent is called on the caller's thread rather than queued on
            // ChatManager.taskQueue.
            fireEvent("resendInvitation", rootJSONObject, this);
        } catch (Exception e) {
            LogUtility.printErrorMessage(ResendInvitationClientEvent.class.getSimpleName(), e);
            onError(new com.synomex.model.Error(-1, e.getMessage()).createJSONObject());
            KinsisLog.sendExceptionLog("ResendInvitationClientEvent :: fire : Exception = " + e.getMessage());
        }
    }

    @Override
    public void onSuccess(JSONObject result) {
        try {
            // If finish throws, the failure becomes a code -1 error that goes through onError and
            // finish again.
            finish(null, result);
        } catch (Exception e) {
            onError(new com.synomex.model.Error(-1, e.getMessage()).createJSONObject());
            KinsisLog.sendExceptionLog("ResendInvitationClientEvent :: onSuccess : Exception = " + e.getMessage());
        }
    }

    public void onError(JSONObject error) {
        if (error != null) {
            KinsisLog.putError("ResendInvitationClientEvent :: onError :" + error.toString());
        }
        com.synomex.model.Error e = com.synomex.model.Error.createError(error);
        finish(e, null);
    }

    /** The answer arrives on the socket's thread: the listener hears of it on the looper its caller set. */
    private void finish(final com.synomex.model.Error error, final JSONObject result) {
        // Without a looper the listener runs on the thread that delivered the reply.
        if (looper == null) {
            listener.onFinish(error, result, this);
            return;
        }
        new Handler(looper).post(new Runnable() {
            @Override
            public void run() {
                listener.onFinish(error, result, ResendInvitationClientEvent.this);
            }
        });
    }
}
