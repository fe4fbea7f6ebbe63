/*
 * Fetches one group's details by ID and stores them locally. parseResponse first lets the base
 * class handle the response and then parses the group object. The stored group is updated when its
 * groupId already exists and saved as new otherwise, and a people-and-group update is then
 * broadcast.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.App;
import com.synomex.model.Group;
import com.synomex.service.ChatManager;
import com.synomex.service.GroupManager;
import com.synomex.utils.KinsisLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GetGroupDetailsClientEvent extends RESTClientRequest {

	private String groupId;

	public GetGroupDetailsClientEvent(Context context, String groupId) {
		super(context);
		this.groupId = groupId;
	}

	@Override
	protected JSONObject buildPayload() {
		try {
			JSONObject object = new JSONObject();
			object.put("groupID", groupId);
			return object;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.buildPayload();
	}

	@Override
	protected void parseResponse(JSONObject object) {
		super.parseResponse(object);
		try {
			if (object.has("group")) {
				JSONObject groupObject = object.getJSONObject("group");
				Group group = GroupManager.parseGroupInfoResponse(groupObject);

				// Check here group is deleted or not
				if (group.isDeleted) {
					return;
				}

				boolean isExists = Group.isGroupExist(group.groupId);
				if (isExists) {
					group.update(App.getInstance()
							.getApplicationContext());
				} else {
					group.save(App.getInstance()
							.getApplicationContext());
				}
			}

			// This line is also reached when the response has no group key, so the broadcast still
			// goes out.
			ChatManager.sendBroadcastPeopleGroupUpdate(context);
		} catch (JSONException e) {
			KinsisLog.sendExceptionLog("GetGroupDetailsClientEvent :: parseResponse : JSONException = " + e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	protected String getEventName() {
		return "getGroupDetailsV2";
	}

}
