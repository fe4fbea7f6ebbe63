/*
 * Posts a user's email and a subdomain as JSON to a sync endpoint with OkHttp. The subdomain is
 * the one passed in, lower-cased, or else a default fixed when the object is created. fire checks
 * the network and, when it is available, hands over to the superclass fire. fireAsyncTask is
 * overridden to send the request with a new OkHttpClient and return the response synchronously.
 */
package com.synomex.synchronizer;

import android.content.Context;
import android.text.TextUtils;

import com.synomex.R;
import com.synomex.model.Error;
import com.synomex.service.IntegrationManager;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.LogUtility;
import com.synomex.utils.Utility;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncOSClientEvent extends RESTClientRequest {
    /**
     * Read from IntegrationManager.DEFAULT_TEMPLATE_SUB_DOMAIN when each instance is created. The
     * literal is used when that value is null or empty.
     */
    private final String SUB_DOMAIN = !TextUtils.isEmpty(IntegrationManager.DEFAULT_TEMPLATE_SUB_DOMAIN) ?
            IntegrationManager.DEFAULT_TEMPLATE_SUB_DOMAIN : "oneordererv1org";
    private String email;
    private String subDomain;
    public static final String TAG = SyncOSClientEvent.class.getSimpleName();

    public SyncOSClientEvent(Context context, String email) {
        super(context);
        this.email = email;
    }

    public SyncOSClientEvent(Context context, String email, String subDomain) {
        super(context);
        this.email = email;
        this.subDomain = subDomain;
    }

    @Override
    protected JSONObject buildPayload() {
        try {
            JSONObject jsonObj = new JSONObject();
            // An empty or null subDomain, as with the two-argument constructor, uses SUB_DOMAIN; a
            // given subDomain is lower-cased.
            jsonObj.put("subdomain", TextUtils.isEmpty(subDomain) ? SUB_DOMAIN : subDomain.toLowerCase());
            jsonObj.put("email", email);
            return jsonObj;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.buildPayload();
    }

    @Override
    public void fire() {
        // With no network, onError gets code -1 and a localized message, and no request is made.
        if (!Utility.isNetworkAvailable(context)) {
            try {
                Error error = new Error(-1, getContext().getString(R.string.network_connection_unavailable));

                LogUtility.printErrorMessage(getClass().getSimpleName() + " = "
                        + error.toString());
                onError(error.createJSONObject());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else
            super.fire();
    }

    @Override
    protected Response fireAsyncTask(String event, JSONObject jsonObject) throws IOException {
        LogUtility.printInfoMessage(TAG + " : fireEvent :: " + event + " REQUEST " );
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        OkHttpClient client = new OkHttpClient();
        String reqUrl;
        // A non-empty IntegrationManager.SYNC_OS_URL is used as is, without the event name.
        // Otherwise the event name is appended to the built-in base URL, ending in syncOS.
        if (!TextUtils.isEmpty(IntegrationManager.SYNC_OS_URL)) {
            reqUrl = IntegrationManager.SYNC_OS_URL;
        } else {
            reqUrl = "https://login.service.example/" + event;
        }
        KinsisLog.putInfo("Request URL = " + reqUrl);
        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url(reqUrl)
                .post(body)
                .build();
        // execute blocks until the response arrives, so this must run off the main thread. The
        // caller receives the open Response and is responsible for closing it.
        return client.newCall(request).execute();
    }

    @Override
    protected String getEventName() {
        return "syncOS";
    }
}
