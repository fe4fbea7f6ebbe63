/*
 * Asks the server for an organization's messages of one content type, and ChatManager builds the
 * request body from that type. If building the body throws a JSONException, the base class's
 * default payload is sent instead.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.service.ChatManager;

import org.json.JSONException;
import org.json.JSONObject;

public class GetContentTypeMessages extends RESTClientRequest {

    private int contentType;

    public GetContentTypeMessages(Context context, int contentType) {
        super(context);
        this.contentType = contentType;
    }

    @Override
    protected JSONObject buildPayload() {
        try {
            return ChatManager.getInstance(getContext())
                    .makeContentTypeMessageJSObj(contentType);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return super.buildPayload();
    }

    @Override
    protected String getEventName() {
        return "getOrganizationContentTypeMessagesV2";
    }


}
