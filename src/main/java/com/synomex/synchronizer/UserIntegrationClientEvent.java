package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.constant.AppConstant;
import com.synomex.dao.IntegrationDAO;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.dto.Integration;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.Utility;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * REST request "syncUserIntegrations": sends the ids of the integrations stored for the user and
 * stores the integrations the server returns, removing those it reports as deleted.
 */
public class UserIntegrationClientEvent extends RESTClientRequest {

    public UserIntegrationClientEvent(Context context) {
        super(context);
    }

    @Override
    protected String getEventName() {
        return AppConstant.SettingsIO.EVENT_SYNC_USER_INTEGRATIONS;
    }

    @Override
    protected JSONObject buildPayload() {
        try {
            JSONObject jsonObject = constructEmitJSONObject(context);
            JSONArray existingIds = new JSONArray();
            List<Integration> integrations = new IntegrationDAO(context)
                    .getIntegrationsForAuthUser(AuthenticatedUser.currentUser().getUserId());
            if (integrations != null) {
                for (Integration integration : integrations) {
                    existingIds.put(integration.getIntegrationId());
                }
            }
            jsonObject.put(AppConstant.AuthIO.EXISTING_OBJECTS, existingIds);
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.buildPayload();
    }

    @Override
    protected void parseResponse(JSONObject resultData) {
        super.parseResponse(resultData);
        try {
            String userId = AuthenticatedUser.currentUser().getUserId();
            JSONArray userIntegrations = (JSONArray) Utility.getJsonObjectValue(resultData, AppConstant.AuthIO.USER_INTEGRATIONS);
            if (userIntegrations != null) {
                for (int i = 0; i < userIntegrations.length(); i++) {
                    Integration integration = new IntegrationDAO(context, userIntegrations.getJSONObject(i)).getIntegration();
                    if (integration != null) {
                        integration.setAuthUserId(userId);
                        integration.save(context);
                    }
                }
                // the user's list is read by the next step (syncUserIntegrationCommands names those without commands)
                AuthenticatedUser.currentUser().loadIntegrationList();
            }
            JSONArray deletedIds = (JSONArray) Utility.getJsonObjectValue(resultData, AppConstant.AuthIO.DELETED_USER_INTEGRATIONS);
            if (deletedIds != null) {
                for (int i = 0; i < deletedIds.length(); i++) {
                    IntegrationDAO dao = new IntegrationDAO(context);
                    Integration integration = dao.getIntegrationDetails(deletedIds.getString(i));
                    if (integration != null) {
                        new IntegrationDAO(context, integration).remove();
                    }
                }
                AuthenticatedUser.currentUser().loadIntegrationList();
            }
        } catch (Exception e) {
            KinsisLog.sendExceptionLog("UserIntegrationClientEvent :: parseResponse : Exception = " + e.getMessage());
            e.printStackTrace();
        }
    }
}
