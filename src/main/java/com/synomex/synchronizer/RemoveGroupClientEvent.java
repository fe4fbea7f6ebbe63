/*
 * Deletes a group over the socket as "removeGroupV2". The payload addresses every locally stored
 * member of the group, with a "groupDeleted" server event in the data part. parseResponse then
 * removes the group from the local database.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.App;
import com.synomex.model.Group;
import com.synomex.model.Member;
import com.synomex.pref.SynomexPref;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Socket request for the Removing Group.
 */
public class RemoveGroupClientEvent extends SocketClientEventRequest {

    private String groupId;

    public RemoveGroupClientEvent(Context context, String groupId) {
        super(context);
        this.groupId = groupId;
    }

    /**
     * Build body for socket post request
     *
     * @return body json
     */
    @Override
    protected JSONObject buildPayload() {

        JSONObject rootJSONObject = null;
        try {
            //constructs emit user list for groups
            JSONArray emit = constructEmitUser(Member.getGroupMemberIDList(context, groupId), null);

            JSONObject dataChild = new JSONObject();
            dataChild.put("groupID", groupId);
            dataChild.put("serverEvent", "groupDeleted");

            rootJSONObject = constructEmitJSONObject(context, emit, dataChild);
            // The token and group ID are also put at the top level, next to the copy of the group
            // ID inside the data part.
            rootJSONObject.put("token",new SynomexPref(context).getToken());
            rootJSONObject.put("groupID", groupId);

        } catch (Exception e) {
            e.printStackTrace();
            rootJSONObject = super.buildPayload();
        }
        return rootJSONObject;
    }

    @Override
    protected void parseResponse(JSONObject resultData) {
        super.parseResponse(resultData);
        // Any reply that reaches parseResponse removes the group locally; the reply's content is
        // not checked here.
        Group.removeGroupFromDB(App.getInstance().getApplicationContext(), groupId);
    }

    @Override
    protected String getEventName() {
        return "removeGroupV2";
    }
}
