/*
 * Requests integration commands from the server for each of the current user's integration IDs
 * that has no commands stored locally, then stores what comes back. fire checks the listener and
 * the last integration sync date, collects the missing IDs, and sends them as an "integrationIDs"
 * array under "syncUserIntegrationCommands", with this object as the data listener. onSuccess
 * parses and stores the reply and passes the items to the listener. onError either refreshes the
 * token and fires again, or reports the error.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.App;
import com.synomex.dao.IntegrationCommandDAO;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Error;
import com.synomex.model.IntegrationItem;
import com.synomex.pref.SynomexPref;
import com.synomex.service.ChatManager;
import com.synomex.service.IntegrationManager;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.LogUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncUserIntegrationCommandsEvent extends WebSocketClientEvent
        implements ChatManager.DataListener<JSONObject> {

    private Context context;

    public SyncUserIntegrationCommandsEvent(Context context) throws Exception {
        super.initialize();

        // The context is required because fire, getNewIntegrationIDs and storeIntegrationCommands
        // all read through it.
        if (context == null) {
            throw new IllegalArgumentException("Invalid context");
        }
        this.context = context;
    }

    @Override
    public void fire() {
        if (listener == null) {
            // Log - WebSocket should not be null
            Error error = new Error(-1, "Web socket should not be null");
            LogUtility.printErrorMessage(LoginClientEvent.class.getSimpleName() + " = " + error.toString());
            return;
        }

        try {
        	long lastSyncDate = new SynomexPref(context).getLastIntegrationSyncDate();
            // A negative stored sync date ends the call silently: neither the listener nor onError
            // is notified.
            if (lastSyncDate < 0)
            	return;
            
            JSONArray integrationIDs = getNewIntegrationIDs();
            // With no IDs to request, the event finishes at once with a null error and null data
            // instead of sending anything.
            if (integrationIDs == null || integrationIDs.length() == 0) {
                if (listener != null)
                    listener.onFinish(null, null, this);
                return;
            }

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("integrationIDs", integrationIDs);

            fireAsyncTask("syncUserIntegrationCommands", jsonObject, this);
        } catch (Exception exception) {
            LogUtility.printErrorMessage(SyncUserIntegrationCommandsEvent.class.getSimpleName(), exception);
            // Build or send failures go through onError with code -1, which is not the refresh
            // code, so the listener receives the error.
            onError(new Error(-1, "").createJSONObject());
            KinsisLog.sendExceptionLog("SyncUserIntegrationCommandsEvent :: fire : Exception = " + exception.getMessage());
        }
    }

    @Override
    public void onSuccess(JSONObject data) {
        try {
            // storeIntegrationCommands swallows its own failures and returns null, so the listener
            // can get null items here rather than an error.
            ArrayList<IntegrationItem> integrationItems = storeIntegrationCommands(data);
            if (listener != null) listener.onFinish(null, integrationItems, this);

        } catch (Exception exception) {
            onError(new Error(-1, "").createJSONObject());
            KinsisLog.sendExceptionLog("SyncUserIntegrationCommandsEvent :: onSuccess : Exception = " + exception.getMessage());
        }
    }

    @Override
    public void onError(JSONObject data) {

        if (data != null) {
            KinsisLog.putError("SyncUserIntegrationCommandsEvent :: onError : " + data.toString());
        }

        final Error error = Error.createError(data);
        // Code 1101 triggers a token refresh, and fire is retried only if the refresh finishes
        // with non-null data; otherwise this event's listener hears nothing more.
        if (error.getCode() == 1101) {
            refreshTokenV2(App.getInstance().getApplicationContext(), new IWebSocketClientEvent() {
                @Override
                public void onFinish(Error error, Object data, WebSocketClientEvent event) {
                    if (data != null) {
                        fire();
                    }
                }
            });
            return;
        }
        if (listener != null) listener.onFinish(error, null, this);
    }

    /**
     * Returns null when the user has no integration IDs. Otherwise it returns the IDs for which
     * IntegrationCommandDAO reports no stored commands, which may be an empty array. For example,
     * IDs [a, b] with commands stored only for a gives [b].
     */
    private JSONArray getNewIntegrationIDs() {
        ArrayList<String> userIntegrationIDs = (ArrayList<String>) AuthenticatedUser.currentUser().getIntegrationsIds();
        if (userIntegrationIDs != null && !userIntegrationIDs.isEmpty()) {
            JSONArray integrationIDs = new JSONArray();
            for (String integrationID : userIntegrationIDs) {
                if (!IntegrationCommandDAO.hasCommandsForIntegration(context, integrationID)) {
                    integrationIDs.put(integrationID);
                }
            }
            return integrationIDs;
        } else {
            return null;
        }
    }

    private ArrayList<IntegrationItem> storeIntegrationCommands(JSONObject data) {
        JSONArray jsIntegrations;
        ArrayList<IntegrationItem> integrationItems = null;

        try {
            // A missing "integrationCommands" key or a parse failure is printed and yields null.
            jsIntegrations = data.getJSONArray("integrationCommands");
            integrationItems = IntegrationManager.parseIntegrationCommandJSON(context, jsIntegrations.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return integrationItems;
    }
}
