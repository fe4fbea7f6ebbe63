/*
 * Asks the server for the app URL tied to a message ID, adding the ID to the base emit object.
 * Unlike the callback-driven requests, fireTask sends the payload through the two-argument
 * fireAsyncTask and returns its Response directly to the caller.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.utils.KinsisLog;
import com.synomex.utils.LogUtility;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONObject;

public class GetMessageAppUrlForMBAppsV2 extends RESTClientRequest {

    private String messageId;

    public GetMessageAppUrlForMBAppsV2(Context context, String messageId) {
        super(context);

        this.messageId = messageId;
    }

    @Override
    protected JSONObject buildPayload() {
        try {
            JSONObject object = constructEmitJSONObject(context);
            object.put("messageId", messageId);

            return object;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.buildPayload();
    }

    public Response fireTask() {
        try {
            // An IOException or any other exception is logged and leads to a null return, so
            // callers must treat null as a failed request.
            return fireAsyncTask(getEventName(), buildPayload());
        } catch (IOException e) {
            KinsisLog.sendExceptionLog("GetMessageAppUrlForMBAppsV2 :: fireTask : IOException = " + e.getMessage());
            e.printStackTrace();
            LogUtility.printErrorMessage(TAG, e);
        } catch (Exception e) {
            KinsisLog.sendExceptionLog("GetMessageAppUrlForMBAppsV2 :: fireTask : Exception = " + e.getMessage());
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected String getEventName() {
        return "getAppUrlForMyBeepsAppsV2";
    }

}
