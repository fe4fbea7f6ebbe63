/*
 * Socket request for the "terminateSession" event, which identifies the session to end by its
 * timestamp.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.model.ActiveSession;
import com.synomex.service.ChatManager;

import org.json.JSONObject;

public class TerminateSessionClientEvent extends SocketClientEventRequest
        implements ChatManager.DataListener<JSONObject> {

    private ActiveSession activeSession;

    public TerminateSessionClientEvent(Context context, ActiveSession activeSession) {
        super(context);
        this.activeSession = activeSession;
    }

    @Override
    protected JSONObject buildPayload() {
        // Sends only the session's timestamp. If building it throws, for example because
        // activeSession is null, the exception is printed and the superclass default payload is
        // sent instead.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("timestamp", activeSession.getTimestamp());
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.buildPayload();
    }

    @Override
    protected String getEventName() {
        return "terminateSession";
    }
    
}
