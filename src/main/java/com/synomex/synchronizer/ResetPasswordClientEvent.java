package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.constant.AppConstant;
import com.synomex.utils.Utility;

import org.json.JSONObject;

/**
 * REST request "resetPassword": asks the server to send a password reset to the given email of
 * the given team domain. Used before sign-in, so the payload carries no user or token.
 */
public class ResetPasswordClientEvent extends RESTClientRequest {

    private String email;
    private String domain;

    public ResetPasswordClientEvent(Context context, String email, String domain) throws Exception {
        super(context);
        if (context == null) {
            throw new IllegalArgumentException("Invalid context");
        }
        this.email = email;
        this.domain = domain;
    }

    @Override
    protected String getEventName() {
        return AppConstant.AuthorizationParams.EVENT_RESET_PASSWORD;
    }

    @Override
    protected JSONObject buildPayload() {
        try {
            JSONObject jsonObject = new JSONObject();
            // Lowercased like the other sign-in requests, so addresses differing in case match.
            jsonObject.put("email", email == null ? "" : email.trim().toLowerCase());
            jsonObject.put("domain", domain);
            jsonObject.put("deviceType", AppConstant.DEVICE_TYPE);
            jsonObject.put("deviceID", Utility.getDeviceId(context));
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.buildPayload();
    }
}
