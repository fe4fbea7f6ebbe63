package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.constant.AppConstant;
import com.synomex.model.IntegrationCommand;

import org.json.JSONObject;

/**
 * REST request "resetIntegrationCommandBadge": tells the server the user has opened an app
 * command, so its badge count goes back to 0; the stored command is reset when the server agrees.
 */
public class ResetIntegrationCmdBadgeClientEvent extends RESTClientRequest {

    private IntegrationCommand command;

    public ResetIntegrationCmdBadgeClientEvent(Context context, IntegrationCommand command) {
        super(context);
        this.command = command;
    }

    @Override
    protected String getEventName() {
        return AppConstant.SettingsIO.EVENT_RESET_INTEGRATION_CMD_BADGE;
    }

    @Override
    protected JSONObject buildPayload() {
        try {
            JSONObject jsonObject = constructEmitJSONObject(context);
            jsonObject.put("integrationID", command.getIntegrationId());
            jsonObject.put("commandName", command.getCommand());
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.buildPayload();
    }

    @Override
    protected void parseResponse(JSONObject resultData) {
        super.parseResponse(resultData);
        command.setBadgeCount(0);
        command.save(context);
    }
}
