/*
 * Sends "refreshTokenV2" with an empty payload, stores the returned token data through
 * Utility.parseTokenDataObject and reports to the listener. One instance is shared across the
 * process. The isRunning flag stops overlapping refreshes: fire sets it under a lock, and both
 * onSuccess and onError clear it. Error code 1100 forces a logout instead of notifying the
 * listener.
 */
package com.synomex.synchronizer;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.synomex.AppTrackerActivity;
import com.synomex.R;
import com.synomex.service.ChatManager;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.LogUtility;
import com.synomex.utils.Utility;

import org.json.JSONObject;

public class RefreshTokenV2Task extends RESTClientRequest implements ChatManager.DataListener<JSONObject>{

    /**
     * The shared instance keeps the context from the first getInstance call; contexts passed later
     * are ignored.
     */
    private static RefreshTokenV2Task refreshTokenV2Task;

    private volatile boolean isRunning;

    private RefreshTokenV2Task(Context context) {
        super(context);
    }

    public static RefreshTokenV2Task getInstance(Context context) {
        if (refreshTokenV2Task == null) {
            synchronized (RefreshTokenV2Task.class) {
                if (refreshTokenV2Task == null) {
                    refreshTokenV2Task = new RefreshTokenV2Task(context);
                }
            }
        }
        return refreshTokenV2Task;
    }

    @Override
    protected String getEventName() {
        return "refreshTokenV2";
    }

    @Override
    protected JSONObject buildPayload() {
        return  super.buildPayload();
    }

    @Override
    public void fire() {

        // The network check comes before the running guard, so going offline leaves isRunning
        // unchanged.
        if (!Utility.isNetworkAvailable(context)) {
            Utility.showMessage(context, R.string.network_connection_unavailable);
            return;
        }
        // The check and the set sit in one synchronized block so two concurrent callers cannot
        // both start a request. The second caller returns without sending and without any
        // callback.
        synchronized (this) {
            if(isRunning()){
                return;
            }
            isRunning=true;
        }
        super.fire();
    }

    @Override
    public void onSuccess(JSONObject  result) {
        try {
            // The flag is cleared first, so a later fire can run even if parsing the token data
            // throws; such an exception is only logged and the listener is not called.
            isRunning=false;
            Utility.parseTokenDataObject(result);
            if (looper != null) {
                new Handler(looper).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinish(null, result, RefreshTokenV2Task.this);
                    }
                });
            } else {
                listener.onFinish(null, result, RefreshTokenV2Task.this);
            }
        } catch (Exception e) {
            LogUtility.printErrorMessage(RefreshTokenV2Task.class.getSimpleName(), e);
            KinsisLog.sendExceptionLog("RefreshTokenV2Task :: onSuccess : Exception = " + e.getMessage());
        }
    }

    @Override
    public void onError(JSONObject error){
        if (error != null) {
            KinsisLog.putError("RefreshTokenV2Task :: onError :" + error.toString() );
        }
        final com.synomex.model.Error e = com.synomex.model.Error.createError(error);
        // Cleared before branching so that both the logout path and the error-report path leave
        // the task ready to run again.
        isRunning = false;
        // Code 1100 calls AppTrackerActivity.forceLogout and returns, so the listener gets no
        // onFinish for this failure.
        if(e.getCode() ==1100){
            Log.e("Error Code =>", "Error Code =>"+e.getCode()+"Error Object =>"+error.toString());
            AppTrackerActivity.forceLogout();
            return;
        }

        if (looper != null) {
            new Handler(looper).post(new Runnable() {
                @Override
                public void run() {
                    listener.onFinish(e, null, RefreshTokenV2Task.this);
                }
            });
        } else {
            listener.onFinish(e, null, RefreshTokenV2Task.this);
        }


    }

    public boolean isRunning() {
        return isRunning;
    }
}
