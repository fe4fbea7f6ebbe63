/*
 * Fetches the organization record from the server, saves it locally and hands it to the listener.
 * fire sends a "syncOrganizationV2" request whose payload is the shared emit object with
 * "sinceDate" set to -1. On success, storeOrgs parses and saves the reply, and the resulting set
 * goes to the listener. An error with code 1101 starts a token refresh and re-runs fire once the
 * refresh returns data; any other error is passed straight to the listener. The context given to
 * the constructor is the one storeOrgs uses to build the DAO.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.App;
import com.synomex.dao.OrganizationDAO;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.model.dto.Organization;
import com.synomex.service.ChatManager;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.LogUtility;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class OrgSyncClientEvent extends WebSocketClientEvent {
    private final String CLASSTAG = OrgSyncClientEvent.class.getSimpleName();
    private Context context;

    /**
     * A null context is rejected with IllegalArgumentException before initialize runs or the field
     * is set.
     */
    public OrgSyncClientEvent(Context context) throws Exception {
        if (context == null) {
            throw new IllegalArgumentException("Invalid context");
        }
        super.initialize();
        this.context = context;
    }

    @Override
    public void fire() {
        getOrgFromServer(new ChatManager.DataListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                LogUtility.printInfoMessage(CLASSTAG + ":fire - onSuccess ==" + result);
                listener.onFinish(null, storeOrgs(result), OrgSyncClientEvent.this);
            }

            @Override
            public void onError(JSONObject error) {
                if (error != null) {
                    KinsisLog.putError(CLASSTAG + " :: onError : " + error.toString());
                }
                com.synomex.model.Error e = com.synomex.model.Error.createError(error);
                // Code 1101 is handled by refreshing the token and calling fire again, which
                // rebuilds and resends the request; the retry runs only when the refresh finishes
                // with non-null data.
                if (e.getCode() == 1101) {
                    refreshTokenV2(App.getInstance().getApplicationContext(), new IWebSocketClientEvent() {

                        @Override
                        public void onFinish(com.synomex.model.Error error, Object data, WebSocketClientEvent sender) {
                            if (data != null) {
                                fire();
                            }
                        }
                    });
                } else {
                    listener.onFinish(e, null, OrgSyncClientEvent.this);
                }
            }
        });

    }


    /**
     * Returns a set that holds at most the one organization saved from the reply. A non-zero
     * "statusCode" returns the empty set without touching storage, and so does any exception, such
     * as a missing "statusCode" key or a failed save. For example, statusCode 0 with a valid
     * "organizations" object gives a set of one saved organization.
     */
    private Set<Organization> storeOrgs(JSONObject result) {
        Set<Organization> orgs = null;
        try {
            orgs = new HashSet<>();
            if (result.getInt("statusCode") != 0)
                return orgs;

            OrganizationDAO organizationDAO = new OrganizationDAO(context, result.getJSONObject("organizations"));

            // The save uses the context the DAO was built with, which is the context passed to
            // this event.
            organizationDAO.getOrg().save(organizationDAO.getContext());
            orgs.add(organizationDAO.getOrg());
        } catch (Exception ex) {
            KinsisLog.sendExceptionLog("OrgSyncClientEvent :: storeOrgs : Exception = " +ex.getMessage());
            LogUtility.printErrorMessage(CLASSTAG, ex);
        }
        return orgs;
    }

    /**
     * If fireAsyncTask throws synchronously, the exception is turned into an error object and sent
     * to the same onError callback, so callers see one error path.
     */
    private void getOrgFromServer(ChatManager.DataListener<JSONObject> listener) {
        try {
            fireAsyncTask("syncOrganizationV2",
                    createGetAllOrgJSONObject(), listener);
        } catch (Exception e) {
            KinsisLog.sendExceptionLog("OrgSyncClientEvent :: getOrgFromServer : Exception = " + e.getMessage());
            LogUtility.printErrorMessage(CLASSTAG, e);
            if (listener != null) {
                listener.onError(new com.synomex.model.Error(e.getMessage()).createJSONObject());
            }
        }
    }

    /**
     * If constructEmitJSONObject throws, the empty object created first is returned; the exception
     * is only logged.
     */
    private JSONObject createGetAllOrgJSONObject() {
        JSONObject rootJSONObject = new JSONObject();
        try {
            rootJSONObject = constructEmitJSONObject(App.getInstance().getApplicationContext());
            rootJSONObject.put("sinceDate", -1);
        } catch (Exception e) {
            LogUtility.printErrorMessage(CLASSTAG, e);
        }
        return rootJSONObject;
    }

}
