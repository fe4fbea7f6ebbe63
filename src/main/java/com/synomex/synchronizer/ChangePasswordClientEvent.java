/*
 * Sends a new password for the signed-in user to the server as the updatePassword REST request.
 * The payload starts from constructEmitJSONObject and adds the password and the current user's
 * email. If building fails, the error is logged and the parent's default payload is sent instead.
 * The reply goes to the parent unchanged, and isFirstLogin is only stored and read back here.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.model.AuthenticatedUser;
import com.synomex.service.ChatManager;
import com.synomex.utils.KinsisLog;

import org.json.JSONObject;

/**
 * The <code>ChangePasswordClientEvent</code> is a web service event class responsible for changing the password of the beeps user
 *
 */
public class ChangePasswordClientEvent extends RESTClientRequest implements ChatManager.DataListener<JSONObject> {

    private String password;
    private boolean isFirstLogin;

    public boolean isFirstLogin() {
        return isFirstLogin;
    }

    public void setIsFirstLogin(boolean isFirstLogin) {
        this.isFirstLogin = isFirstLogin;
    }

    /**
     * super(context) runs before the null check, so the parent already has the context by the time
     * IllegalArgumentException is thrown.
     */
    public ChangePasswordClientEvent(final Context context, String password) throws Exception {
        super(context);
        if (context == null) {
            throw new IllegalArgumentException("Invalid context");
        }
        this.password = password;
    }

    protected JSONObject buildPayload() {
        JSONObject jsonObject = null;
        try {
            jsonObject = constructEmitJSONObject(context);
            jsonObject.put("password", password);
            // If reading the current user's email fails, the catch returns the parent's payload,
            // so neither the password nor the email is sent.
            jsonObject.put("email", AuthenticatedUser.currentUser().getEmail());
        } catch (Exception e) {
            e.printStackTrace();
            //SEND NON FATAL
            KinsisLog.sendExceptionLog("ChangePasswordClientEvent :: buildPayload : Exception = " + e.getMessage());
            return super.buildPayload();
        }
        return jsonObject;
    }

    @Override
    protected void parseResponse(final JSONObject jsonObject) {
        super.parseResponse(jsonObject);
    }

    protected String getEventName() {
        return "updatePassword";
    }
}
