/*
 * Runs a GET to a caller-supplied URL on ChatManager's task queue and hands the response body to
 * Utility.parseResponse with this event as the target. Being offline, a non-success status and any
 * exception during the request all end in onError with code -1. Unlike the POST events, this one
 * builds no payload.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.App;
import com.synomex.R;
import com.synomex.model.Error;
import com.synomex.service.ChatManager;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.LogUtility;
import com.synomex.utils.Utility;

import java.io.IOException;

import okhttp3.Response;

public class GetAppMessageQueryModeClientEvent extends RESTClientRequest {
    String url;

    public GetAppMessageQueryModeClientEvent(Context context, String appUrl) {
        super(context);
        this.url = appUrl;
    }

    @Override
    public void fire() {
        if (!Utility.isNetworkAvailable(context)) {
            try {
                Error error = new Error(-1, this.getContext().getString(R.string.network_connection_unavailable));
                LogUtility.printErrorMessage(getClass().getSimpleName() + " = " + error.toString());
                this.onError(error.createJSONObject());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The work is posted to the queue, so fire returns at once. Results and errors arrive
            // through callbacks run on the queue's thread.
            ChatManager.taskQueue.postRunnable(new Runnable() {
                @Override
                public void run() {
                    try {
                        Response response = get(url);
                        if (response.isSuccessful()) {
                            //On Success
                            Utility.parseResponse(response.body().string(), GetAppMessageQueryModeClientEvent.this);
                        } else {
                            // A non-success status is reported with the generic error message, not
                            // the server's body. The body is only written to the log afterwards.
                            Error error = new Error(-1, App.getInstance().getApplicationContext().getResources().getString(R.string.err_occurred_msg));
                            GetAppMessageQueryModeClientEvent.this.onError(error.createJSONObject());
                            KinsisLog.putError("GetAppMessageQueryModeClientEvent :: fire : Failed response = " + response.body().string());
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        KinsisLog.sendExceptionLog("GetAppMessageQueryModeClientEvent :: fire : IOException = " + e.getMessage());
                        notifyGenericError();
                    } catch (Exception e) {
                        e.printStackTrace();
                        KinsisLog.sendExceptionLog("GetAppMessageQueryModeClientEvent :: fire : Exception = " + e.getMessage());
                        notifyGenericError();
                    }
                }
            });
        }
    }

    /**
     * Builds the same code -1 generic error. If building or delivering it throws, the exception is
     * only printed and no other error is reported.
     */
    private void notifyGenericError() {
        try {
            Error error = new Error(-1, App.getInstance().getApplicationContext().getResources().getString(R.string.err_occurred_msg));
            this.onError(error.createJSONObject());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
