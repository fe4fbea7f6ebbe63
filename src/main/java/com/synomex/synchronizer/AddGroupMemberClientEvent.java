/*
 * Sends the members newly added to a group to the server as the addMembersToGroupV2 event, then
 * stores the members the server returns against that same group. The payload comes from
 * GroupManager for the group given at construction, and the reply handler uses the same object, so
 * one instance serves one group. A failure while building falls back to the parent's payload, and
 * a failure while parsing is printed and logged rather than thrown.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.App;
import com.synomex.model.Group;
import com.synomex.service.GroupManager;
import com.synomex.utils.KinsisLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The <code>AddGroupMemberClientEvent</code> adds new members to a group
 */
public class AddGroupMemberClientEvent extends SocketClientEventRequest {

    /**
     * The group is used both to build the payload and as the target when the reply's members are
     * saved.
     */
    private Group group;

    public AddGroupMemberClientEvent(final Context context, final Group group) {
        super(context);
        this.group = group;
    }

    /**
     * Adds the parameters needed to be sent to the web-server.
     *
     * @see SocketClientEventRequest#buildPayload()
     */
    @Override
    protected JSONObject buildPayload() {
        try {
            return GroupManager.getInstance().createAddedGroupMembersJsonObject(group);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.buildPayload();
    }

    @Override
    protected void parseResponse(JSONObject jsonObject) {
        super.parseResponse(jsonObject);
        try {
            // Members are saved only when the reply has a non-empty groupMembers array; saveMember
            // receives the whole reply object, not just that array.
            if (jsonObject.has("groupMembers")) {
                JSONArray groupMembers = jsonObject.getJSONArray("groupMembers");
                if (groupMembers != null && groupMembers.length() > 0) {
                    group.saveMember(App.getInstance().getApplicationContext(), jsonObject, group);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            //send non fatal
            KinsisLog.sendExceptionLog("AddGroupMemberClientEvent : parseResponse:: Exception = " + e.getMessage());
        }
    }

    @Override
    public void onSuccess(JSONObject data) {
        super.onSuccess(data);
    }

    @Override
    public void onError(JSONObject error) {
        super.onError(error);
    }

    @Override
    protected String getEventName() {
        return "addMembersToGroupV2";
    }
}
