/*
 * Socket request for the "terminateAllSessions" event; it sends the default
 * SocketClientEventRequest payload with no fields added.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.service.ChatManager;

import org.json.JSONObject;

public class TerminateAllSessionsClientEvent extends SocketClientEventRequest
        implements ChatManager.DataListener<JSONObject> {

    public TerminateAllSessionsClientEvent(Context context) {
        super(context);
    }

    @Override
    protected JSONObject buildPayload() {
        return super.buildPayload();
    }

    @Override
    protected String getEventName() {
        return "terminateAllSessions";
    }

}
