/*
 * Sends "registerAppToken" with an organization ID and user ID. Token data from the reply is
 * stored through Utility.parseTokenDataObject before the listener is notified. onSuccess follows
 * the base class steps, but it logs failures to the exception log.
 */
package com.synomex.synchronizer;

import android.content.Context;
import android.os.Handler;

import com.synomex.utils.KinsisLog;
import com.synomex.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterAppTokenEvent extends RESTClientRequest {

    private String organizationId;
    private String userId;

    /**
     * The IDs are not checked; with org.json, putting a null value removes the key, so a null ID
     * is simply left out of the payload.
     */
    public RegisterAppTokenEvent(Context context, String organizationId, String userId) {
        super(context);
        this.organizationId= organizationId;
        this.userId = userId;
    }

    @Override
    protected JSONObject buildPayload() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("organizationID", organizationId);
            jsonObject.put("userID",userId);

        } catch (JSONException e) {
            e.printStackTrace();
            // On JSONException the empty base payload is sent instead.
            jsonObject = super.buildPayload();
        }
        return jsonObject;
    }

    @Override
    protected void parseResponse(JSONObject resultData) {
        Utility.parseTokenDataObject(resultData);
    }

    @Override
    public void onSuccess(JSONObject rootJSON) {
        try {

            parseResponse(rootJSON);

            if (looper != null) {
                new Handler(looper).post(new Runnable() {
                    @Override
                    public void run() {
                        getListener().onFinish(null, rootJSON, RegisterAppTokenEvent.this);
                    }
                });
            } else {
                getListener().onFinish(null, rootJSON, this);
            }

        } catch (Exception e) {
            // A failure in parsing or in the listener is turned into a code -1 error and routed
            // through the inherited onError.
            onError(new com.synomex.model.Error(-1, e.getMessage()).createJSONObject());
            KinsisLog.sendExceptionLog("RegisterAppTokenEvent :: onSuccess : Exception = " + e.getMessage());
        }
    }

    @Override
    protected String getEventName() {
        return "registerAppToken";
    }
}
