package com.synomex.synchronizer.onborading;

import android.content.Context;

import com.synomex.App;
import com.synomex.constant.AppConstant;
import com.synomex.model.Error;
import com.synomex.pref.SynomexPref;
import com.synomex.service.ChatManager;
import com.synomex.service.SocketManager;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.LogUtility;
import com.synomex.utils.Utility;

import org.json.JSONObject;

/**
 * Asks the server (REST "getOnboardingStatus") whether the signed-in user still has to see the
 * onboarding, and keeps the answer in SynomexPref.isOnboarding for the end of the first sync.
 */
public class OnboardManager extends SocketManager {

    private static final String CLASSTAG = OnboardManager.class.getSimpleName();
    private static OnboardManager instance;

    private OnboardManager() {
        initialize();
    }

    public static synchronized OnboardManager getInstance() {
        if (instance == null) {
            instance = new OnboardManager();
        }
        return instance;
    }

    /**
     * Runs on ChatManager.taskQueue, since the HTTP call blocks. A failed call leaves the stored
     * value as it was.
     */
    public void getOnboardinStatus() {
        final Context context = App.getInstance().getApplicationContext();
        ChatManager.taskQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    fireAsyncTask(AppConstant.Onboarding.EVENT_GET_ON_BOARDING_STATUS, constructEmitJSONObject(context),
                            new ChatManager.DataListener<JSONObject>() {
                                @Override
                                public void onSuccess(JSONObject result) {
                                    boolean onboarding = Utility.getJsonObjectBooleanValue(result, "onboarding");
                                    new SynomexPref(context).setOnboarding(onboarding);
                                }

                                @Override
                                public void onError(JSONObject error) {
                                    KinsisLog.putError(CLASSTAG + " :: onError : " + Error.createError(error));
                                }
                            });
                } catch (Exception e) {
                    LogUtility.printErrorMessage(CLASSTAG, e);
                }
            }
        });
    }
}
