/*
 * Base class for request and reply events. Subclasses supply the event name, payload and
 * parseResponse. fire checks the network and the listener, builds the payload on the caller's
 * thread, then queues fireAsyncTask on ChatManager.taskQueue with this object as the callback.
 * onSuccess parses the reply and then notifies the listener. onError refreshes the token and
 * retries on code 1101, and otherwise reports the error. Both callbacks use the looper when one is
 * set.
 */
package com.synomex.synchronizer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.synomex.R;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.service.ChatManager;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.LogUtility;
import com.synomex.utils.Utility;

import org.json.JSONObject;

public class RESTClientRequest extends WebSocketClientEvent implements ChatManager.DataListener<JSONObject> {
    protected Context context;

    public RESTClientRequest(Context context) {
        super.initialize();
        this.context = context;
    }

    /**
     * Default payload is an empty object; subclasses fall back to it when their own building
     * fails.
     */
    protected JSONObject buildPayload() {
        return new JSONObject();
    }

    /**
     * Get web socket event
     *
     * @return web socket event name
     */
    protected String getEventName() {
        return "";
    }

    public void fire() {

        // When offline, a message is shown and the method returns without notifying the listener.
        if (!Utility.isNetworkAvailable(context)) {
            try {
                Utility.showMessage(context, R.string.network_connection_unavailable);
            } catch (Exception e) {
                e.printStackTrace();
                KinsisLog.sendExceptionLog(e.getMessage());
            }
            return;
        }
        // Without a listener nothing is sent, and the error object is only logged.
        if (getListener() == null) {
            com.synomex.model.Error error = new com.synomex.model.Error(-1, "Web socket should not be null");
            LogUtility.printErrorMessage(getClass().getSimpleName() + " = " + error.toString());
            return;
        }
        try {
            // The payload is built before queuing so that exceptions from buildPayload are caught
            // here and sent to onError with code -1; the runnable only captures the finished
            // object.
            final JSONObject jsonObject = buildPayload();
            ChatManager.taskQueue.postRunnable(new Runnable() {
                public void run() {
                    fireAsyncTask(getEventName(), jsonObject, RESTClientRequest.this);
                }
            });

        } catch (Exception e) {
            LogUtility.printErrorMessage(RESTClientRequest.class.getSimpleName(), e);
            onError(new com.synomex.model.Error(-1, e.getMessage()).createJSONObject());
            KinsisLog.sendExceptionLog("RESTClientRequest :: fire : Exception = " + e.getMessage() + ", Event :" + getEventName());
        }
    }

    protected Context getContext() {

        return context;
    }

    @Override
    public void onSuccess(JSONObject rootJSON) {
        try {

            // Parsing runs before the listener is told, so stored data is in place when onFinish
            // arrives. An exception here becomes a code -1 error passed to onError.
            parseResponse(rootJSON);

            // When the inherited looper is set, onFinish is posted to that looper's thread;
            // otherwise it runs on the thread that delivered the reply.
            if (looper != null) {
                new Handler(looper).post(new Runnable() {
                    @Override
                    public void run() {
                        getListener().onFinish(null, rootJSON, RESTClientRequest.this);
                    }
                });
            } else {
                getListener().onFinish(null, rootJSON, this);
            }

        } catch (Exception e) {
            onError(new com.synomex.model.Error(-1, e.getMessage()).createJSONObject());
            KinsisLog.putInfo("RESTClientRequest :: onSuccess : Exception = " + e.getMessage() + ", Event :" + getEventName());
        }
    }

    public void onError(JSONObject error) {
        if (error != null) {
            KinsisLog.putError("RESTClientRequest :: onError :" + error.toString() + ", Event :" + getEventName());
        }
        final com.synomex.model.Error e = com.synomex.model.Error.createError(error);
        // Code 1101 triggers refreshTokenV2 and, once it returns data, a full re-run of fire,
        // repeating the network check and payload build. For example, a first reply of 1101
        // followed by a successful refresh sends the request a second time, and the listener hears
        // only the later outcome.
        if (e.getCode() == 1101) {
            LogUtility.printErrorMessage("RESTClientRequest.onError() :: Invalid Token : code : " + e.getCode());
            refreshTokenV2(context, new IWebSocketClientEvent() {

                @Override
                public void onFinish(com.synomex.model.Error error, Object data, WebSocketClientEvent sender) {
                    if (data != null) {
                        fire();
                    }
                }
            });
        } else if (getListener() != null) {

            if (looper != null) {
                new Handler(looper).post(new Runnable() {
                    @Override
                    public void run() {
                        getListener().onFinish(e, null, RESTClientRequest.this);
                    }
                });
            } else {
                getListener().onFinish(e, null, this);
            }

        }
    }

    /**
     * Parse processing and data extract from the response.
     *
     * @param resultData response Object
     */
    protected void parseResponse(JSONObject resultData) {
    }


}
