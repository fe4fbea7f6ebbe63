/*
 * Sends a socket request announcing that a group's profile photo has changed. The constructor
 * requires a non-empty photo id and thumbnail. buildPayload then loads the group, copies the new
 * values onto it, and builds the emit object. That object holds recipients taken from the group's
 * member ids, the member list, one photo-changed activity with a fresh random id, the new image
 * and thumbnail, and the server event name. onSuccess passes the server reply to the listener.
 */
package com.synomex.synchronizer;

import android.content.Context;

import com.synomex.App;
import com.synomex.R;
import com.synomex.constant.AppConstant;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Error;
import com.synomex.model.Group;
import com.synomex.model.Member;
import com.synomex.service.ChatManager;
import com.synomex.service.GroupManager;
import com.synomex.utils.KinsisLog;
import com.synomex.utils.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupProfileUpdateClientEvent extends SocketClientEventRequest implements ChatManager.DataListener<JSONObject>{

	private String photoId;
	private String profileThumb;
	private String groupId;
	
	/**
	 * groupId is not validated here. If loading its group in buildPayload throws or yields null,
	 * the exception is caught there and the base payload is returned instead.
	 */
	public GroupProfileUpdateClientEvent(Context context, String photoId, String profileThumb, String groupId) throws Exception {
		super(context);
		if(context == null)
			throw new IllegalArgumentException("Invalid context");
		
		if(Utility.isEmpty(photoId))
			throw new NullPointerException("Photo Id is null");
		
		if(Utility.isEmpty(profileThumb))
			throw new NullPointerException("file path is null");
		
		this.photoId = photoId;
		this.profileThumb = profileThumb;
		this.groupId = groupId;
	}
	
	public String getPhotoId() {
		return photoId;
	}
	
	public String getProfileThumb() {
		return profileThumb;
	}

	public String getGroupId() {
		return groupId;
	}
	
	@Override
	protected JSONObject buildPayload() {
		try {
			GroupManager groupManager = GroupManager.getInstance();
			Context context = App.getInstance().getApplicationContext();
			Group groupDAO = Group.getGroupInfo(groupId);
			// These assignments change only the in-memory group object, which makeEmitActivityData
			// and constructArrAddUsers below receive with the new values. Nothing here saves it.
			groupDAO.groupProfileKey = photoId;
			groupDAO.updateGroupProfileThumb = profileThumb;

			JSONArray arrUsers = constructEmitUser(Member.getGroupMemberIDList(context, groupDAO.groupId), null);
			// activity type 2: group profile picture updated
			JSONObject emitActivity = groupManager.makeEmitActivityData(
					AppConstant.ActivityType.ACTIVITY_TYPE_GROUP_PHOTO_CHANGED, AuthenticatedUser.currentUser(), groupDAO, Utility.getRandomUUID(), null);

			JSONArray emitActivityArray = new JSONArray();
			emitActivityArray.put(emitActivity);
			JSONObject emitObject = constructEmitJSONObject(context, arrUsers,  (JSONObject) null);
			emitObject.put("groupID", groupDAO.groupId);
			emitObject.put("groupMembers", groupManager.constructArrAddUsers(groupDAO));

			emitObject.put("emitActivity", emitActivityArray);
			emitObject.put("groupProfileImage", photoId);
			emitObject.put("groupProfileThumb", profileThumb);
			emitObject.put("serverEvent", "groupUpdated");
			return emitObject;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when a step above throws, for example a JSONException from put or a null
		// group. Any partly built emit object is discarded.
		return super.buildPayload();
	}
	
	@Override
	public void onSuccess(JSONObject root) {
		try {
			// If the listener itself throws, the failure becomes a generic failed-update error
			// reported through onError, and the exception message goes to the exception log.
			listener.onFinish(null, root, this);
		} catch (Exception e) {
			onError(new Error(-1, context.getResources().getString(R.string.failed_update_group)).createJSONObject());
			KinsisLog.sendExceptionLog("GroupProfileUpdateClientEvent :: onSuccess : Exception ="
					+ e.getMessage());
		}
	}

	@Override
	protected String getEventName() {
		return "updateGroupV2";
	}
}
