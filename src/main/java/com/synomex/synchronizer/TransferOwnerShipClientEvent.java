/*
 * Sends the "transferOwnerShipV2" socket event, which makes the given member the group's new admin
 * on behalf of the current user.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.constant.AppConstant;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Group;
import com.synomex.model.Member;
import com.synomex.service.ChatManager;
import com.synomex.service.GroupManager;

import org.json.JSONObject;

/*
 * @usage: Transfer ownership of group to another member
 */
public class TransferOwnerShipClientEvent extends SocketClientEventRequest implements ChatManager.DataListener<JSONObject> {

    private Context context;
    private Group group;
    private Member member;

    public TransferOwnerShipClientEvent(Context context, Group group, Member member) {
        super(context);
        this.context = context;
        this.group = group;
        this.member = member;
    }

    @Override
    protected JSONObject buildPayload() {
        // Starts from GroupManager's common group request for the admin-changed activity, then
        // adds the new admin's ID and the current user's ID. If any step throws, the exception is
        // printed and whatever object exists at that point is sent: the empty object if the common
        // request failed, or a partly filled one otherwise.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject = GroupManager.getInstance().makeCommonJSONRequestForGroup(AppConstant.ActivityType.ACTIVITY_TYPE_ADMIN_CHANDED, group, member);
            jsonObject.put("newAdminUserID", member.userId);
            jsonObject.put("userID", AuthenticatedUser.currentUser().getUserId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    @Override
    protected String getEventName() {
        return "transferOwnerShipV2";
    }

    @Override
    protected Context getContext() {
        return context;
    }
}
