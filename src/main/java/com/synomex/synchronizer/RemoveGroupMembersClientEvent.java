/*
 * Removes members from a group over the socket as "removeMembersFromGroupV2". GroupManager builds
 * the payload from the given group. When the reply contains "groupMembers", each member listed in
 * the group object is deleted from the local database.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.model.Group;
import com.synomex.model.Member;
import com.synomex.service.GroupManager;

import org.json.JSONObject;

/**
 * Socket request for the Removing Members .
 */
public class RemoveGroupMembersClientEvent extends SocketClientEventRequest {

    private Group group;

    public RemoveGroupMembersClientEvent(Context context, Group group) {
        super(context);
        this.group = group;
    }

    @Override
    protected JSONObject buildPayload() {
        JSONObject rootJSONObject = null;
        try {
            // If GroupManager throws, the superclass payload is sent instead.
            rootJSONObject = GroupManager.getInstance().createRemoveGroupMembersJsonObject(group);
        } catch (Exception e) {
            e.printStackTrace();
            rootJSONObject = super.buildPayload();
        }
        return rootJSONObject;
    }

    @Override
    protected void parseResponse(JSONObject resultData) {
        super.parseResponse(resultData);

        //check success or not
        if (resultData.has("groupMembers")) {
            //remove members from DB
            for (Member member : group.groupMembers) {
                group.removeMemberFromGroupInLocalDB(context, member.userId);
            }
        }
    }

    @Override
    protected String getEventName() {
        return "removeMembersFromGroupV2";
    }
}
