/*
 * Socket request "updateGroupV2" that sends a group's new name together with its member list.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.constant.AppConstant;
import com.synomex.model.Group;
import com.synomex.service.GroupManager;

import org.json.JSONObject;

/**
 * @desc: upstream event for updating group name.
 */
public class UpdateGroupNameClientEvent extends SocketClientEventRequest {

    private Group group;

    public UpdateGroupNameClientEvent(Context context, Group group) {
        super(context);
        this.group = group;
    }

    @Override
    protected JSONObject buildPayload() {
        // Builds on GroupManager's common request for the name-changed activity, with no member,
        // then adds the name and the member array from constructArrAddUsers. On any exception,
        // including a null group, the superclass default payload is sent instead.
        JSONObject jsonObject = null;
        try {
            jsonObject = GroupManager.getInstance().makeCommonJSONRequestForGroup(AppConstant.ActivityType.ACTIVITY_TYPE_GROUP_NAME_CHANGED, group, null);
            jsonObject.put("groupName", group.name);
            jsonObject.put("groupMembers", GroupManager.getInstance().constructArrAddUsers(group));
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.buildPayload();
    }

    @Override
    protected String getEventName() {
        return "updateGroupV2";
    }

    @Override
    protected void parseResponse(JSONObject data) {
        super.parseResponse(data);
    }
}
