/*
 * Fetches file details by POSTing a JSON body with token, secret key, a fixed asset path and a
 * slash-prefixed command name. The request goes to the getFileDetails path under the map-app base
 * URL. fire checks the network first and, when offline, reports an error through onError without
 * calling super. Otherwise RESTClientRequest.fire drives the request through buildPayload and
 * fireAsyncTask.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.R;
import com.synomex.constant.AppConstant;
import com.synomex.model.Error;
import com.synomex.utils.LogUtility;
import com.synomex.utils.Utility;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class GetAppFileDetailsClientEvent extends RESTClientRequest {

    private String mToken;
    private String mSecretKey;
    private String mCmdNm;

    public GetAppFileDetailsClientEvent(Context context,String token,String secretKey,String cmdNm) {
        super(context);
        mToken = token;
        mSecretKey = secretKey;
        mCmdNm = cmdNm;
    }


    @Override
    protected JSONObject buildPayload(){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("tK", mToken);
            jsonObject.put("sK", mSecretKey);
            jsonObject.put("lPath", getPath());
            jsonObject.put("cNm", getCmdName());
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
            return super.buildPayload();
        }
    }

    @Override
    public void fire() {
        // Offline, no request is made and the error carries code -1 with the localized
        // no-connection message.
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
        // event is appended to the base URL as is, with no separator added, so the value passed
        // must carry its own leading slash.
        String url = Utility.getAppUrl(AppConstant.MessageType.TYPE_MAP_APP)+event;
        RequestBody body = RequestBody.create(mediaTypeJson, payload.toString());
        Request request = new Request.Builder().url(url).post(body).build();
        // execute blocks until the reply arrives, and the response is returned without checking
        // its status.
        return client.newCall(request).execute();
    }

    @Override
    protected String getEventName() {
        return "/api/getFileDetails";
    }

    /**
     * Prefixes a slash when one is missing, so "open" becomes "/open" while "/open" is unchanged;
     * null and "" are returned as they are. The prefixed value is written back to mCmdNm, so later
     * calls see it already prefixed.
     */
    private String getCmdName(){
        if (mCmdNm != null && !mCmdNm.isEmpty()) {
            if (!mCmdNm.startsWith("/"))
                mCmdNm = "/" + mCmdNm;
        }
        return mCmdNm;
    }

    private String getPath(){

        // A fixed asset path, sent the same way on every request.
        return "file:///android_asset/webapp";
    }

}
