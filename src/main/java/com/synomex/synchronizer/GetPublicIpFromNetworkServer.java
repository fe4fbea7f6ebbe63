/*
 * Looks up the device's public IP address over HTTPS on the shared ChatManager.syncQueue, stores
 * it in SynomexPref and reports it to the listener. fire only posts the work. getPublicIp makes
 * the blocking request and itself reports either success or an HTTP error. A null return happens
 * only when an exception was thrown, and it makes fire report a generic server error.
 */
package com.synomex.synchronizer;

import com.synomex.App;
import com.synomex.pref.SynomexPref;
import com.synomex.restrequest.RequestTask;
import com.synomex.service.ChatManager;
import com.synomex.utils.LogUtility;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class GetPublicIpFromNetworkServer extends WebSocketClientEvent {
    public static final String TAG = "GetPublicIPFromNetworkServer";

    @Override
    public void fire() {
        ChatManager.syncQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (getPublicIp() == null) {
                    if (listener != null) {
                        com.synomex.model.Error error = new com.synomex.model.Error(RequestTask.ERROR_OCCURED_ON_SERVER);
                        listener.onFinish(error, null, GetPublicIpFromNetworkServer.this);
                    }
                }
            }
        });
    }

    private String getPublicIp() {
        String publicIP = null;
        try {
            Request request = new Request.Builder()
                    .url("https://api.ipify.org/")
                    .get()
                    .build();

            OkHttpClient client = new OkHttpClient();
            Response responses = null;
            responses = client.newCall(request).execute();
            // The body is read before the status check so that the text of a failed response can
            // become the error message.
            publicIP = responses.body().string();

            if (responses.isSuccessful()) {
                publicIP = publicIP.replace('\n', ' ');

                SynomexPref synomexPref = new SynomexPref(App.getInstance().getApplicationContext());
                synomexPref.setIp(publicIP.trim());

                if (listener != null)
                    listener.onFinish(null, publicIP, GetPublicIpFromNetworkServer.this);

            } else {
                if (listener != null) {
                    com.synomex.model.Error error = new com.synomex.model.Error(responses.code(), publicIP);
                    listener.onFinish(error, null, GetPublicIpFromNetworkServer.this);
                }
            }
            return publicIP;
        } catch (IOException e) {
            e.printStackTrace();
            LogUtility.printErrorMessage(TAG, e);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtility.printErrorMessage(TAG, e);
        }
        return null;
    }
}
