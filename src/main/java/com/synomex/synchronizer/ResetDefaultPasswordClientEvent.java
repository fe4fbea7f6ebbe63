/*
 * Sends "resetDefaultPassword" for the current authenticated user with the new password and the
 * firstLogin flag. Its own fire reports offline and missing-listener cases through onError rather
 * than returning silently. It queues on ChatManager.resetPwdQueue instead of taskQueue. Replies
 * use the inherited onSuccess and onError, including refresh-and-retry on code 1101.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.R;
import com.synomex.model.AuthenticatedUser;
import com.synomex.service.ChatManager;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.LogUtility;
import com.synomex.utils.Utility;

import org.json.JSONObject;

public class ResetDefaultPasswordClientEvent extends RESTClientRequest implements ChatManager.DataListener<JSONObject> {

    private String password;
    private boolean isFirstLogin;

    public boolean isFirstLogin() {
        return isFirstLogin;
    }

    /**
     * The flag is read when fire builds the payload, so it must be set before fire is called.
     */
    public void setIsFirstLogin(boolean isFirstLogin) {
        this.isFirstLogin = isFirstLogin;
    }

    public ResetDefaultPasswordClientEvent(Context context,String password) throws Exception {
        super(context);
        if (context == null) {
            throw new IllegalArgumentException("Invalid context");
        }

        this.password = password;
    }

    @Override
    protected String getEventName() {
        return "resetDefaultPassword";
    }

    @Override
    protected JSONObject buildPayload() {
        JSONObject rootJSONObject = null;
        try {
            rootJSONObject = constructEmitJSONObject(context);
            // The current user is looked up twice; if either lookup or put throws, the empty base
            // payload is sent instead.
            rootJSONObject.put("email", AuthenticatedUser.currentUser().getEmail());
            rootJSONObject.put("password",password);
            rootJSONObject.put("targetUserID",AuthenticatedUser.currentUser().getUserId());
            rootJSONObject.put("firstLogin",isFirstLogin);
        } catch (Exception e) {
            e.printStackTrace();
            rootJSONObject = super.buildPayload();
        }
        return rootJSONObject;
    }

    @Override
    public void fire() {
        if (!Utility.isNetworkAvailable(context)) {
            Utility.showMessage(context, R.string.network_connection_unavailable);
            // Offline is reported as code 2001, which onError passes on to the listener if one is
            // set.
            onError(new com.synomex.model.Error(2001,
                    context.getResources().getString(R.string.network_connection_unavailable)).createJSONObject());
            return;
        }
        if (getListener() == null) {
            com.synomex.model.Error error = new com.synomex.model.Error(-1, "Web socket should not be null");
            LogUtility.printErrorMessage(getClass().getSimpleName() + " = " + error.toString());
            // Code -1 reaches the inherited onError, which skips the listener when it is null, so
            // in this case the error is only logged.
            onError(error.createJSONObject());
            return;
        }
        try {
            final JSONObject jsonObject = buildPayload();
            ChatManager.resetPwdQueue.postRunnable(new Runnable() {
                public void run() {
                    fireAsyncTask(getEventName(), jsonObject, ResetDefaultPasswordClientEvent.this);
                }
            });

        } catch (Exception e) {
            LogUtility.printErrorMessage(ResetDefaultPasswordClientEvent.class.getSimpleName(), e);
            // Failures while building or queuing are reported with code 520 instead of the base
            // class's -1.
            onError(new com.synomex.model.Error(520, e.getMessage()).createJSONObject());
            KinsisLog.sendExceptionLog("ResetDefaultPasswordClientEvent :: fire : Exception = " + e.getMessage());
        }
    }
}
