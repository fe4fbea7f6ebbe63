/*
 * Posts the current location, and optionally stored past locations, as JSON over HTTP to a
 * caller-supplied URL using OkHttp. callUpdateCurrentLocationAPI builds the event, sets the main
 * looper and the listener, then calls fire. fire reports an error when there is no network and
 * otherwise hands over to RESTClientRequest.fire. The overridden fireAsyncTask sends the body as a
 * blocking POST.
 */
package com.synomex.synchronizer;

import android.content.Context;
import android.os.Looper;

import com.synomex.App;
import com.synomex.R;
import com.synomex.delegate.IWebSocketClientEvent;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateCurrentLocationClientEvent extends RESTClientRequest {

    private String status;
    private String apiFullUrl;
    private double latitude;
    private double longitude;
    private Context mContext;
    private boolean sendPastLocations = false;
    private JSONObject jsonObject = new JSONObject();

    /**
     * The jsonObject argument is the base of the request body, and buildPayload changes it in
     * place; passing null makes buildPayload start from an empty object.
     */
    public UpdateCurrentLocationClientEvent(Context context, double latitude, double longitude, String apiFullUrl, String status, boolean sendPastLocations, JSONObject jsonObject) {
        super(context);
        this.mContext = context;
        this.latitude = latitude;
        this.longitude = longitude;
        this.apiFullUrl = apiFullUrl;
        this.status = status;
        this.sendPastLocations = sendPastLocations;
        this.jsonObject = jsonObject;
    }

    @Override
    protected JSONObject buildPayload() {
        try {
            SynomexPref pref = new SynomexPref(App.getInstance().getApplicationContext());

            // Adds the user ID, auth values from preferences and fixed device flags on top of any
            // caller fields, overwriting caller keys that have the same names.
            if (jsonObject == null) {
                jsonObject = new JSONObject();
            }
            jsonObject.put("userID", AuthenticatedUser.currentUser().getUserId());
            jsonObject.put("tokenKey", pref.getValue("authToken"));
            jsonObject.put("secretKey", pref.getValue("authSecretKey"));
            jsonObject.put("queryMode", "myList");
            jsonObject.put("isMobile", true);
            jsonObject.put("isiPad", false);
            jsonObject.put("deviceType", "Android");
            jsonObject.put("isOnline", 1);

            // Coordinates are written as strings in longitude, latitude order inside a Point. For
            // example, latitude 12.5 and longitude 77.6 become ["77.6", "12.5"].
            JSONObject location = new JSONObject();
            JSONArray coordinates = new JSONArray();
            coordinates.put(String.valueOf(longitude));
            coordinates.put(String.valueOf(latitude));
            location.put("coordinates", coordinates);
            location.put("type", "Point");
            jsonObject.put("geoaddress", location);

            // Past locations from preferences are attached only when sendPastLocations is true.
            if (sendPastLocations) {
                jsonObject.put("locations", new SynomexPref(App.getInstance()).getStoredLocation());
            }

            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.buildPayload();
    }

    @Override
    protected String getEventName() {
        return "";
    }

    @Override
    public void fire() {
        // Without a network no request is attempted; onError receives code -1 with the localized
        // connection-unavailable message.
        if (!Utility.isNetworkAvailable(context)) {
            try {
                Error error = new Error(-1, getContext().getString(R.string.network_connection_unavailable));
                LogUtility.printErrorMessage(getClass().getSimpleName() + " = " + error.toString());
                onError(error.createJSONObject());
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
            return;
        }

        super.fire();
    }

    @Override
    protected Response fireAsyncTask(final String eventName, JSONObject jsonObject) throws IOException {
        LogUtility.printInfoMessage(TAG + " : fireEvent :: " + eventName + " REQUEST ");

        MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        OkHttpClient client = new OkHttpClient();
        String url = apiFullUrl;
        KinsisLog.putInfo("Request URL = " + url);

        RequestBody body = RequestBody.create(JSON, jsonObject.toString());
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();

        return client.newCall(request).execute();
    }


    /**
     * Creates one event per call and configures the looper and the listener before fire, because
     * fire can call onError right away when there is no network.
     */
    public static void callUpdateCurrentLocationAPI(Context context, final double latitude, final double longitude, String url, String status, IWebSocketClientEvent listener, boolean sendPastLocations, JSONObject jsonObject) {
        UpdateCurrentLocationClientEvent updateCurrentLocationClientEvent = new UpdateCurrentLocationClientEvent(context, latitude, longitude, url, status, sendPastLocations, jsonObject);
        updateCurrentLocationClientEvent.setLooper(Looper.getMainLooper());
        updateCurrentLocationClientEvent.setListener(listener);
        updateCurrentLocationClientEvent.fire();
    }

}
