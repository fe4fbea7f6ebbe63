package com.synomex.gcm;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.AsyncTask;

import androidx.fragment.app.Fragment;

import com.synomex.utils.LogUtility;
import com.synomex.utils.Utility;

/**
 * Asynchronous GCM register / unregister step whose result is passed to an ICallback.
 */
public class GCMRequestTask extends AsyncTask<Void, Void, String> {
    /**
     * Which request the task performs; it is passed back unchanged to the callback.
     */
    public enum EVENT_ACTION {
        REGISTER, UNREGISTER
    }

    ;

    public final String CLASSTAG = GCMRequestTask.class.getSimpleName();
    private Context appContext;
    private ICallback callback;
    private EVENT_ACTION action;
    private String errMsg;

    /**
     * Class constructor.
     * 
     * @param appContext Application context.
     * @param iCallback Callback receiving the result.
     * @param action Current action either Register / unregister.
     */
    public GCMRequestTask(Context appContext, ICallback iCallback, EVENT_ACTION action) {
        this.appContext = appContext;
        this.callback = iCallback;
        this.action = action;
    }


    @Override
    protected String doInBackground(Void... params) {
        return "";
    }

    /**
     * Call the Appropriate Callback methods.
     * 
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    protected void onPostExecute(String result) {
        // Runs on the main thread. The callback is skipped when the delegate is no longer live. An
        // empty errMsg means success, so failure is reported only when errMsg has been set.
        super.onPostExecute(result);
        if (!isUIDelegateLive(callback)) {
            LogUtility.printErrorMessage(CLASSTAG + ":onPostExecute == UIDelegate is not live");
            return;
        }
        if (Utility.isEmpty(this.errMsg)) {
            this.callback.onGCMRequestSuccess(result, action);
        } else {
            this.callback.onGCMRequestFailed(errMsg, this.action);
        }
    }

    /**
     * This method used to Check the Reference Object Type.
     * 
     * @param uiDelegate
     * @return
     */
    private boolean isUIDelegateLive(ICallback uiDelegate) {
        // Services, receivers and any other type count as live. A Fragment must be visible, and an
        // Activity must not be finishing.
        if (uiDelegate == null) {
            return false;
        } else if ((uiDelegate instanceof Service) || (uiDelegate instanceof BroadcastReceiver)) {
            return true;
        } else if (uiDelegate instanceof Fragment) {
            return ((Fragment) uiDelegate).isVisible();
        } else if (uiDelegate instanceof Activity) {
            Activity activity = (Activity) uiDelegate;
            if (activity == null || activity.isFinishing()) {
                return false;
            }
            return true;
        }
        return true;
    }
}
