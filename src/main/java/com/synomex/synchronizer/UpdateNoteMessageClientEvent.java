/*
 * Sends an edit to a note message as a message action, using the event name and response handling
 * inherited from SendMessageActionClientEvent.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.model.Message;

import org.json.JSONObject;

public class UpdateNoteMessageClientEvent extends SendMessageActionClientEvent {

    private Message message;

    public UpdateNoteMessageClientEvent(Context context, Message message) {
        super(context);
        this.message = message;
    }

    @Override
    protected JSONObject buildPayload() {
        // The payload comes from chatManager.makeUpdateNoteMessageJSON; if that throws, the
        // superclass payload is used instead.
        try {
            //make the json payload.
            return chatManager.makeUpdateNoteMessageJSON(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.buildPayload();
    }

    @Override
    protected void parseResponse(JSONObject data) {
        super.parseResponse(data);
    }

    @Override
    protected String getEventName() {
        return super.getEventName();
    }
}
