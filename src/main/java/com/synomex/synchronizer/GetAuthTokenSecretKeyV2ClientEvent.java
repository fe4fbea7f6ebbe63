/*
 * Requests an auth token and secret key for an integration. It POSTs the user name, org id,
 * integration id, user id and a slash-prefixed command name to a fixed backend path. fire checks
 * the network first and reports an error through onError when offline; otherwise the base fire
 * sends the request through buildPayload and fireAsyncTask. The static helpers store a returned
 * token set in SynomexPref and test an expiry time against the wall clock.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.App;
import com.synomex.R;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Error;
import com.synomex.pref.SynomexPref;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.LogUtility;
import com.synomex.utils.Utility;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class GetAuthTokenSecretKeyV2ClientEvent extends RESTClientRequest {

    String mIntID;
    String mCmdNm;
    Context mContext;

	public GetAuthTokenSecretKeyV2ClientEvent(Context context, String intiD, String cmdNm) {
        super(context);
        mContext = context;
        mIntID = intiD;
        mCmdNm = cmdNm;
    }


    @Override
    protected JSONObject buildPayload(){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uName", AuthenticatedUser.currentUser().getName());
            jsonObject.put("orgID", AuthenticatedUser.currentUser().getOrgID());
            jsonObject.put("intID", mIntID);
            jsonObject.put("uID", AuthenticatedUser.currentUser().getUserId());
            jsonObject.put("cmdN", getCmdName());
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
            // If any field throws, for example reading the current user, the base payload is sent
            // instead.
            return super.buildPayload();
        }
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
            super.fire();
        }
    }

    @Override
    protected Response fireAsyncTask(String event, JSONObject payload) throws IOException {
        LogUtility.printInfoMessage(TAG + " : fireEvent :: " + event
                + " REQUEST ");

        MediaType mediaTypeJson = MediaType.parse("application/json; charset=utf-8");
        OkHttpClient client = new OkHttpClient();
        // The base URL is a fixed string rather than one from Utility.getAppUrl, and a slash is
        // inserted before event, so getEventName's value carries none.
        String url = "https://backend.example/" + event;
        // The full request URL is written to KinsisLog on every call.
        KinsisLog.putInfo("Request URL = "+url);
        RequestBody body = RequestBody.create(mediaTypeJson, payload.toString());
        Request request = new Request.Builder().url(url).post(body).build();
        // execute blocks until the reply arrives, and the response goes back to the caller
        // unchecked.
        Response response = client.newCall(request).execute();
        return response;
    }

    @Override
    protected String getEventName() {
        return "getAuthTokenSecretKeyV2";
    }

    /**
     * Prefixes a missing slash, so "run" becomes "/run"; null and "" pass through unchanged. The
     * result is written back to mCmdNm.
     */
    private String getCmdName(){
        if (mCmdNm != null && !mCmdNm.isEmpty()) {
            if (!mCmdNm.startsWith("/"))
                mCmdNm = "/" + mCmdNm;
        }
        return mCmdNm;
    }

    /**
     * Stores the token, secret key, expiry and role in SynomexPref. Every value is read before any
     * write, so a bad field such as a non-numeric expiredTime stores nothing. A missing
     * expiredTime is saved as 0, which isIntegrationExpiredTime treats as expired.
     */
    public static void saveTokenSecretKey( JSONObject  object){

        try {
            String accessToken = (String) Utility.getJsonObjectValue(object,"authToken");
            String accessRole = (String) Utility.getJsonObjectValue(object,"roleName");
            String secretKey = (String) Utility.getJsonObjectValue(object,"authSecretKey");
            long tokenExpiredTime = 0;
            if (object.has("expiredTime")) {
                tokenExpiredTime = object.getLong("expiredTime");
            }
            // A new SynomexPref is made from the application context on each call, so this static
            // method needs no event instance.
            SynomexPref synomexPref = new SynomexPref(App.getInstance().getApplicationContext());
            synomexPref.setValue("authToken", accessToken);
            synomexPref.setValue("authSecretKey", secretKey);
            synomexPref.setLongValue("expiredTime", tokenExpiredTime);
            synomexPref.setValue("roleName", accessRole);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares against System.currentTimeMillis, so expiredTime is epoch milliseconds. The test is
     * strict: with the clock at 1000, an expiredTime of 999 is expired, but 1000 is not.
     */
    public static boolean isIntegrationExpiredTime(long expiredTime){
         if (expiredTime < System.currentTimeMillis())
             return true;
        return false;
    }



}
