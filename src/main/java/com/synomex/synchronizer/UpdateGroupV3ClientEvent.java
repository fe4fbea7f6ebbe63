/*
 * Socket request "updateGroupV3" that reports members added to or removed from a group, then
 * applies the server's reply locally through ChatManager.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.model.Group;
import com.synomex.service.ChatManager;
import com.synomex.service.GroupManager;

import org.json.JSONObject;

/**
 * @desc: upstream event for updating group information.
 */
public class UpdateGroupV3ClientEvent extends SocketClientEventRequest {

    private Group group;
    private boolean isMemberAdded;

    /**
     * isMemberAdded selects between the add form and the delete form of the payload built by
     * GroupManager.createAddDeleteMemberJSObject.
     */
    public UpdateGroupV3ClientEvent(Context context, Group group, boolean isMemberAdded) {
        super(context);
        this.group = group;
        this.isMemberAdded = isMemberAdded;
    }

    @Override
    protected JSONObject buildPayload() {
        try {
            return GroupManager.getInstance().createAddDeleteMemberJSObject(group, isMemberAdded);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.buildPayload();
    }

    @Override
    protected String getEventName() {
        return "updateGroupV3";
    }

    @Override
    protected void parseResponse(JSONObject data) {
        // The superclass handling runs first; if ChatManager then fails to parse the reply, the
        // exception is printed and the superclass step stands.
        super.parseResponse(data);
        try {
            ChatManager.getInstance(context).parseUpdateGroupV3Response(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(JSONObject data) {
        super.onError(data);
    }

    @Override
    public void onSuccess(JSONObject data) {
        super.onSuccess(data);
    }
}
