/*
 * Fetches last-seen data for one target user through the ServiceRequest layer instead of the
 * RESTClientRequest base. executeTask builds a JSON body holding the current user, organization
 * and target ids, wraps it in a token-authenticated POST with this object as callback, and passes
 * it to Utility.executeRequestTask. On statusCode 0, each entry of the response's data array
 * updates that user's stored last-seen date. The listener is told only when exactly one entry came
 * back, and failures are only logged.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.App;
import com.synomex.constant.AppConstant;
import com.synomex.delegate.IManagerCallBack;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.User;
import com.synomex.pref.SynomexPref;
import com.synomex.restrequest.ServiceRequest;
import com.synomex.restrequest.ServiceResponse;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.Utility;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserLastSeenV2Task implements IManagerCallBack {

    private String targetUserId;
    private Context ctx;
    private OnLastSeenListener listener;

    public GetUserLastSeenV2Task(Context ctx, String targetUserId, OnLastSeenListener listener) {

        // Validation runs before any field is set; the listener may be null, in which case dates
        // are still stored but nobody is notified.
        if (ctx == null) {
            throw new IllegalArgumentException("Invalid context");
        }

        if (Utility.isEmpty(targetUserId)) {
            throw new NullPointerException("Target user Id is null or empty");
        }

        this.ctx = ctx;
        this.targetUserId = targetUserId;
        this.listener = listener;
    }

    private ServiceRequest buildRequest(JSONObject data) {
        ServiceRequest serviceRequest = new ServiceRequest();
        serviceRequest.setHTTPMethod("POST");
        // The endpoint is BASE_URL joined to getUsersLastSeenV2 by File.separator, which is "/" on
        // Android.
        serviceRequest.setUrl(AppConstant.REST_URLS.BASE_URL + File.separator + "getUsersLastSeenV2");
        serviceRequest.setAdditionalHTTPBody(data.toString());
        serviceRequest.setContentType("application/json; charset=utf-8");
        serviceRequest.setManagerCallback(this);
        SynomexPref synomexPref = new SynomexPref(App.getInstance().getApplicationContext());
        serviceRequest.addHTTPHeader("token".toLowerCase(), synomexPref.getToken());
        return serviceRequest;
    }

    private JSONObject makeGetLastSeenJSObj() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("userId", AuthenticatedUser.currentUser().getUserId());
        object.put("organizationID", AuthenticatedUser.currentUser().getOrgID());
        object.put("targetUserId", targetUserId);
        return object;
    }

    public void executeTask() {
        try {
            // Any exception while building or submitting is printed and swallowed, so that run
            // gives no callback.
            Utility.executeRequestTask(buildRequest(makeGetLastSeenJSObj()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onSuccess(ServiceResponse response) {
        try {
            JSONObject responseJson = new JSONObject(response.getResponseString());
            // getInt throws if statusCode is missing or not numeric; the catch below then logs it
            // and onFailure is not reached.
            if (responseJson.getInt("statusCode") == 0) {
                parseUserLastSeenObj(responseJson);
            } else {
                onFailure(response);
            }

        } catch (Exception ignore) {
            KinsisLog.sendExceptionLog("GetUserLastSeenV2Task :: onSuccess : Exception =" + ignore.getMessage());
            ignore.printStackTrace();
        }
    }

    @Override
    public void onFailure(ServiceResponse response) {
        // Only logs; OnLastSeenListener has no failure method, so callers get no notice of errors.
        KinsisLog.putError("GetUserLastSeenV2Task :: onFailure : Response =" + response.getResponseString() + ", Error =" + response.getErrorMsg());
    }

    private void parseUserLastSeenObj(JSONObject jsonResultObject) throws JSONException {
        JSONArray usersLastSeenJsonArr = (JSONArray) Utility.getJsonObjectValue(jsonResultObject, "data");
        if (usersLastSeenJsonArr != null) {
            User user = null;
            for (int pos = 0; pos < usersLastSeenJsonArr.length(); pos++) {
                JSONObject userLastSeenJsonObj = usersLastSeenJsonArr.getJSONObject(pos);

                String userId = (String) Utility.getJsonObjectValue(userLastSeenJsonObj, "_id");
                String lastSeen = (String) Utility.getJsonObjectValue(userLastSeenJsonObj, "lastSeen");

                if (userId != null) {
                    user = new User();
                    user.userId = userId;
                    user.lastSeen = lastSeen;
                    user.updateLastSeenDate(ctx);
                }
            }

            // Entries without _id are skipped but still counted: a single entry lacking _id leaves
            // user null and gives no callback, and two valid entries are both stored while the
            // listener is not called.
            if (usersLastSeenJsonArr.length() == 1 && user != null && listener != null) {
                listener.onDidUpdateLastSeen(user.userId, user.lastSeen);
            }
        }
    }

    public interface OnLastSeenListener {
        void onDidUpdateLastSeen(String targetUserId, String lastSeenDate);
    }
}
