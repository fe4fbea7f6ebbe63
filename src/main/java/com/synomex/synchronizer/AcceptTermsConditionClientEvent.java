package com.synomex.synchronizer;

import android.content.Context;
import android.os.Looper;

import com.synomex.App;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.model.Error;
import com.synomex.utils.Utility;

import org.json.JSONObject;

/**
 * The <code>AcceptTermsConditionClientEvent</code> sends
 * the version number of the app to the server.
 *
 */
public class AcceptTermsConditionClientEvent extends RESTClientRequest {

    public AcceptTermsConditionClientEvent(final Context context) {
        super(context);
    }

    /**
     * Adds the parameters needed to be sent to the web-server.
     *
     * @see RESTClientRequest#buildPayload()
     */
    @Override
    protected JSONObject buildPayload() {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // For a version name of 2.3.1 this sends buildVersion "a-2.3.1".
            jsonObject.put("buildVersion", String.format("a-%s", Utility.getVersionName(App.getInstance().getApplicationContext())));
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building sends the base payload instead.
            return super.buildPayload();
        }
        return jsonObject;
    }

    @Override
    protected void parseResponse(final JSONObject jsonObject) {
        super.parseResponse(jsonObject); // The response is currently not used.
    }

    /**
     * Calls the terms and condition api.
     *
     */
    public static void callAcceptTermsConditionAPI() {
        // Uses the application context so no activity is held by the request.
        AcceptTermsConditionClientEvent event = new AcceptTermsConditionClientEvent(App.getInstance().getApplicationContext());
        // The main looper is set as this request's looper before firing.
        event.setLooper(Looper.getMainLooper());
        // Fire-and-forget call: the listener is a no-op, so errors are silently dropped.
        event.setListener(new IWebSocketClientEvent() {
            @Override
            public void onFinish(Error error, Object data, WebSocketClientEvent clientEvent) {
                // Nothing to do with the result.
            }
        });
        event.fire();
    }

    @Override
    protected String getEventName() {
        return "atcw";
    }
}
