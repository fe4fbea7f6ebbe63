/*
 * Socket request "updateUnreadCount" that asks the server to update the unread count for one chat
 * target and to emit that update back to the current user only.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.model.AuthenticatedUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUnreadCountClientEvent extends SocketClientEventRequest {

    private String targetId;
    private int targetType;

    public UpdateUnreadCountClientEvent(Context context, String targetId, int targetType) {
        super(context);
        this.targetId = targetId;
        this.targetType = targetType;
    }

    @Override
    protected JSONObject buildPayload() {
        JSONObject jsonObject = new JSONObject();

        try {
            // emitData repeats targetID and targetType with "serverEvent" set to
            // "updateUnreadCount", and emitUsers holds only the current user's ID. On a
            // JSONException the empty object is returned, or the partly filled emit object if it
            // was already built.
            JSONObject jsData = new JSONObject();
            jsData.put("targetID", targetId);
            jsData.put("targetType", targetType);
            jsData.put("serverEvent", "updateUnreadCount");

            JSONArray jsUsers = new JSONArray();
            jsUsers.put(AuthenticatedUser.currentUser().getUserId());

            jsonObject = constructEmitJSONObject(getContext());
            jsonObject.put("targetID", targetId);
            jsonObject.put("targetType", targetType);
            jsonObject.put("emitData", jsData);
            jsonObject.put("emitUsers", jsUsers);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    protected String getEventName() {
        return "updateUnreadCount";
    }
}
