package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.App;
import com.synomex.constant.AppConstant;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Group;
import com.synomex.model.Member;
import com.synomex.service.GroupManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Socket request "resignFromGroupV2": the signed-in user leaves a group. It is sent as a
 * member-removed activity (type 5) with the user as the removed member; once the server agrees
 * the group is removed from the local database.
 */
public class ResignFromGroupClientEvent extends SocketClientEventRequest {

    private Group group;

    public ResignFromGroupClientEvent(Context context, Group group) {
        super(context);
        this.group = group;
    }

    @Override
    protected JSONObject buildPayload() {
        JSONObject rootJSONObject;
        try {
            GroupManager groupManager = GroupManager.getInstance();
            Member currentMember = groupManager.createCurrentUserMemberObj(group);
            rootJSONObject = groupManager.makeCommonJSONRequestForGroup(AppConstant.ActivityType.ACTIVITY_TYPE_GROUP_MEMBER_REMOVED, group, currentMember);
            JSONArray members = new JSONArray();
            members.put(currentMember.userId);
            rootJSONObject.put("groupMembers", members);
            rootJSONObject.put("userID", AuthenticatedUser.currentUser().getUserId());
        } catch (Exception e) {
            e.printStackTrace();
            rootJSONObject = super.buildPayload();
        }
        return rootJSONObject;
    }

    @Override
    protected void parseResponse(JSONObject resultData) {
        super.parseResponse(resultData);
        Group.removeGroupFromDB(App.getInstance().getApplicationContext(), group.groupId);
    }

    @Override
    protected String getEventName() {
        return AppConstant.ChatIO.EVENT_RESIGN_FROM_GROUP;
    }
}
