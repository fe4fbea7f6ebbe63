/*
 * Models one group-chat event (creation, rename, photo change, member add or removal, admin
 * change) and turns incoming activity messages into local state and display text. The parsers read
 * the event from a JSON object, using named keys or, in the SN variants, the numeric keys "0" and
 * "2". The parseAndSave paths first apply the change to the stored group, using
 * removeMemberFromGroup, addMemberToGroup or updateGroupProfilePhoto. The message-handling methods
 * then record a GroupActivity row through save and overwrite the message text via
 * Message.buildGroupActivityNotificationMessage. Member changes also send broadcasts so that open
 * screens can refresh.
 */
package com.synomex.model;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.synomex.App;
import com.synomex.AppTrackerActivity;
import com.synomex.R;
import com.synomex.constant.AppConstant;
import com.synomex.database.Tables;
import com.synomex.delegate.ICacheable;
import com.synomex.fragment.GroupInfoFragment;
import com.synomex.service.ChatManager;
import com.synomex.service.GroupManager;
import com.synomex.utils.FileUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ICacheable so callers can persist an instance through save(Context).
 */
public class GroupActivity implements ICacheable {
	private String messageId;
	private String senderName;
	private String senderID;
	private String senderPhone;
	private String affectedUserId;
	/**
	 * Holds one of the AppConstant.ActivityType codes; the parsers store 0 when no value was
	 * found.
	 */
	private int activityType;

	public String getMessageId() {
		return messageId;
	}

	public String getSenderName() {
		return senderName;
	}

	public String getSenderID() {
		return senderID;
	}

	public String getSenderPhone() {
		return senderPhone;
	}

	public String getAffectedUserId() {
		return affectedUserId;
	}

	public int getActivityType() {
		return activityType;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public void setSenderID(String senderID) {
		this.senderID = senderID;
	}

	public void setSenderPhone(String senderPhone) {
		this.senderPhone = senderPhone;
	}

	public void setAffectedUserId(String affectedUserId) {
		this.affectedUserId = affectedUserId;
	}

	public void setActivityType(int activityType) {
		this.activityType = activityType;
	}

	/**
	 * Inserts this activity as one row into the group activity table through the application
	 * context's content resolver; any exception is printed and swallowed, so a failed insert does
	 * not stop message handling.
	 */
	@Override
	public int save(Context context) {
		int result = -1;
		try {
			final ContentValues contentValues = this.buildContentValues();
			context.getApplicationContext().getContentResolver().insert(Tables.GroupActivityTableModel.CONTENT_URI, contentValues);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Maps each field to a column key used by the insert in save; activityType goes in as an
	 * integer and null strings go in as nulls.
	 */
	public ContentValues buildContentValues() {
		final ContentValues contentValues = new ContentValues();
		contentValues.put("activityMessageID", this.messageId);
		contentValues.put("senderUserId", this.senderID);
		contentValues.put("senderUserName", this.senderName);
		contentValues.put("senderPhone", this.senderPhone);
		contentValues.put("activityType", this.activityType);
		contentValues.put("affectedUserID", this.affectedUserId);
		return contentValues;
	}

	/**
	 * Returns null when the value under jsonKey is null or an empty object, so callers must handle
	 * a null activity.
	 */
	public static GroupActivity parseActivityJsonObject(String jsonKey, JSONObject jsonObject) throws JSONException {
		JSONObject groupActivityJsonObject = (JSONObject) Utility.getJsonObjectValue(jsonObject, jsonKey);
		if (groupActivityJsonObject == null || groupActivityJsonObject.length() == 0)
			return null;
		return createGroupActivityObject(groupActivityJsonObject);
	}

	/**
	 * Missing string fields stay null, and a missing activityType becomes 0 rather than failing on
	 * unboxing.
	 */
	public static GroupActivity createGroupActivityObject(JSONObject groupActivityJsonObject) throws JSONException {
		String messageId = (String) Utility.getJsonObjectValue(groupActivityJsonObject, "messageID");
		String senderId = (String) Utility.getJsonObjectValue(groupActivityJsonObject, "senderUserID");
		String senderName = (String) Utility.getJsonObjectValue(groupActivityJsonObject, "senderName");
		String senderPhone = (String) Utility.getJsonObjectValue(groupActivityJsonObject, "senderPhone");
		String affectedUserId = (String) Utility.getJsonObjectValue(groupActivityJsonObject, "affectedUserID");
		Integer activityType = (Integer) Utility.getJsonObjectValue(groupActivityJsonObject, "activityType");

		GroupActivity groupActivity = new GroupActivity();
		groupActivity.setMessageId(messageId);
		groupActivity.setSenderID(senderId);
		groupActivity.setSenderName(senderName);
		groupActivity.setSenderPhone(senderPhone);
		groupActivity.setAffectedUserId(affectedUserId);
		groupActivity.setActivityType(activityType != null ? activityType : 0);

		return groupActivity;
	}

	/**
	 * Applies the event to the stored group first, then records and formats it. For example, a
	 * name change carrying groupName "Team" renames the stored group to "Team", broadcasts the new
	 * name, saves the activity with the sender as target, and writes a sentence built from the
	 * sender's display name (or the label_you string) and "Team".
	 */
	public static Message parseAndSaveActivityFromGetChatMessageResponse(Message chatMessageFromServer, JSONObject chatMessageJsonObject)
			throws JSONException {
		String affectedUserId = (String) Utility.getJsonObjectValue(chatMessageJsonObject, "affectedUserID");
		Integer activityType = (Integer) Utility.getJsonObjectValue(chatMessageJsonObject, "activityType");
		String groupName = (String) Utility.getJsonObjectValue(chatMessageJsonObject, "groupName");
		// isPublic may arrive as an integer flag or as a boolean: the integer 1 means public, any
		// other integer means private, and a missing key leaves it false.
		Object isPublicValue = Utility.getJsonObjectValue(chatMessageJsonObject, "isPublic");
		boolean isGroupPublic = false;
		if (isPublicValue != null) {
			if (isPublicValue instanceof Integer) {
				int isPublic = chatMessageJsonObject.getInt("isPublic");
				isGroupPublic = (isPublic == 1);
			} else {
				isGroupPublic = Utility.getJsonObjectBooleanValue(chatMessageJsonObject, "isPublic");
			}
		}

		// chat type 2: group chat
		if (chatMessageFromServer.getChatType() == Message.CHAT_TYPE_GROUP) {
			AuthenticatedUser authUser = AuthenticatedUser.currentUser();
			String groupKey = chatMessageFromServer.getTarget();
			// The group is looked up locally by the message target, which for group chats holds
			// the group key.
			Group group = Group.getGroupInfo(groupKey);
			// With no local group, the group info is fetched only when the current user is the one
			// added or created with the group, or when a public group was just created; other
			// events for unknown groups are only recorded.
			if (group == null) {
				// 4: member added, 1: group created
				if ((activityType == AppConstant.ActivityType.ACTIVITY_TYPE_GROUP_MEMBER_ADDED && authUser.isAuthenticatedUser(affectedUserId))
						|| (activityType == AppConstant.ActivityType.ACTIVITY_TYPE_GROUP_CREATED && authUser.isAuthenticatedUser(affectedUserId))
						|| (activityType == AppConstant.ActivityType.ACTIVITY_TYPE_GROUP_CREATED && isGroupPublic)) {
					// the result is not used here
					GroupManager.getInstance().getGroupInfo(chatMessageFromServer.getTarget());
				}
			} else {
				// 3: name updated, 2: photo updated, 5: member removed, 4: member added, 6: admin updated
				if (activityType == AppConstant.ActivityType.ACTIVITY_TYPE_GROUP_NAME_CHANGED) {
					Group.updateGroupName(group.groupId, groupName);
					Utility.updateProfileBroadcastReceiver(group.groupId, groupName);
				} else if (activityType == AppConstant.ActivityType.ACTIVITY_TYPE_GROUP_PHOTO_CHANGED) {
					updateGroupProfilePhoto(group, chatMessageJsonObject);
				} else if (activityType == AppConstant.ActivityType.ACTIVITY_TYPE_GROUP_MEMBER_REMOVED) {

					
					// In GWCC mode, member add and remove messages are flagged for deletion, while
					// the member table is still updated below.
					if(Utility.isGWCC() && chatMessageFromServer!=null){
						chatMessageFromServer.setMessageDelete(true);
					}
					removeMemberFromGroup(group, affectedUserId);
					// if the current user is removed from the group then this group object will be null
					Group groupInfo = Group.getGroupInfo(chatMessageFromServer.getTarget());
					// A public group the current user has not joined drops the message; returning
					// null here also skips saving the GroupActivity row and building its text.
					if(groupInfo!=null && groupInfo.isPublic && !groupInfo.hasJoined()){
						return null;
					}
					
				} else if (activityType == AppConstant.ActivityType.ACTIVITY_TYPE_GROUP_MEMBER_ADDED) {
					if(Utility.isGWCC() && chatMessageFromServer!=null){
						chatMessageFromServer.setMessageDelete(true);
					}
					addMemberToGroup(group, affectedUserId);
				} else if (activityType == AppConstant.ActivityType.ACTIVITY_TYPE_ADMIN_CHANDED) {
					// The new admin id is persisted with the group, and groupName is reused to
					// carry the sender's username into the notification text.
					group.adminUserId = affectedUserId;
					groupName = chatMessageFromServer.getSenderUsername();
					group.update(App.getInstance().getApplicationContext());
				}
			}
		}

		// Recorded for every type that reaches this point, including events for groups not stored
		// locally; sender name and phone are not set on this path.
		final GroupActivity groupActivity = new GroupActivity();
		groupActivity.setMessageId(chatMessageFromServer.getMessageId());
		groupActivity.setSenderID(chatMessageFromServer.getSender());
		groupActivity.setAffectedUserId(affectedUserId);
		groupActivity.setActivityType(activityType != null ? activityType : 0);
		groupActivity.save(App.getInstance().getApplicationContext());

		String targetID = "";
		if (activityType == AppConstant.ActivityType.ACTIVITY_TYPE_GROUP_NAME_CHANGED || activityType == AppConstant.ActivityType.ACTIVITY_TYPE_GROUP_PHOTO_CHANGED
				|| activityType == AppConstant.ActivityType.ACTIVITY_TYPE_GROUP_CREATED)
			targetID = chatMessageFromServer.getSender();
		else
			targetID = affectedUserId;
		// the sender is the target for name updates, photo updates and group creation; otherwise the affected user
		String targetName = getUserNameBySender(targetID);
		// Both names go through getUserNameBySender, so the current user appears as the label_you
		// string.
		String updateByName = getUserNameBySender(chatMessageFromServer.getSender());
		String formattedDisplayMessage = Message.buildGroupActivityNotificationMessage(activityType, chatMessageFromServer.getSender(),
				groupName, targetName, isGroupPublic, updateByName, targetID);
		// Replaces the server text so the chat shows the formatted sentence; the same Message
		// object is returned to the caller.
		chatMessageFromServer.getMessageText().setMsgData(formattedDisplayMessage);
		return chatMessageFromServer;
	}

	/**
	 * Unlike parseAndSaveActivityFromGetChatMessageResponse, this method changes no group or
	 * member data; it only saves the activity and rewrites the message text.
	 */
	public static Message parseActivityMessageOfGroupFromResponse(Message chatMessageFromServer, JSONObject chatMessageJsonObject,
			String adminUserID) throws JSONException {
		String affectedUserId = (String) Utility.getJsonObjectValue(chatMessageJsonObject, "affectedUserID");
		Integer activityType = (Integer) Utility.getJsonObjectValue(chatMessageJsonObject, "activityType");
		String groupName = (String) Utility.getJsonObjectValue(chatMessageJsonObject, "groupName");
		Object isPublicValue = Utility.getJsonObjectValue(chatMessageJsonObject, "isPublic");
		boolean isGroupPublic = false;
		if (isPublicValue != null) {
			if (isPublicValue instanceof Integer) {
				int isPublic = chatMessageJsonObject.getInt("isPublic");
				isGroupPublic = (isPublic == 1);
			} else {
				isGroupPublic = Utility.getJsonObjectBooleanValue(chatMessageJsonObject, "isPublic");
			}
		}

		final GroupActivity groupActivity = new GroupActivity();
		groupActivity.setMessageId(chatMessageFromServer.getMessageId());
		groupActivity.setSenderID(chatMessageFromServer.getSender());
		groupActivity.setAffectedUserId(affectedUserId);
		groupActivity.setActivityType(activityType != null ? activityType : 0);
		groupActivity.save(App.getInstance().getApplicationContext());

		String targetID = "";
		if (activityType == AppConstant.ActivityType.ACTIVITY_TYPE_GROUP_NAME_CHANGED || activityType == AppConstant.ActivityType.ACTIVITY_TYPE_GROUP_PHOTO_CHANGED
				|| activityType == AppConstant.ActivityType.ACTIVITY_TYPE_GROUP_CREATED)
			targetID = chatMessageFromServer.getSender();
		else
			targetID = affectedUserId;

		// the sender is the target for name updates, photo updates and group creation; otherwise the affected user
		String targetName = getUserNameBySender(targetID);
		String updateByName = getUserNameBySender(chatMessageFromServer.getSender());
		String formattedDisplayMessage = Message.buildGroupActivityNotificationMessage(activityType, chatMessageFromServer.getSender(),
				groupName, targetName, isGroupPublic, updateByName, targetID);
		chatMessageFromServer.getMessageText().setMsgData(formattedDisplayMessage);
		return chatMessageFromServer;
	}

	/**
	 * The stored group is read only to pass its admin id, or null when the group is not stored
	 * locally.
	 */
	public static Message parseActivityMessageOfGroupFromResponse(Message chatMessageFromServer, JSONObject chatMessageJsonObject)
			throws JSONException {
		Group groupInfo = Group.getGroupInfo(chatMessageFromServer.getTarget());
		return parseActivityMessageOfGroupFromResponse(chatMessageFromServer, chatMessageJsonObject,
				groupInfo == null ? null : groupInfo.adminUserId);
	}

	/**
	 * Delegates to the four-argument SN variant, taking the admin id from groupMini when one is
	 * given.
	 */
	public static Message parseActivityMessageOfGroupFromResponseSN(Message chatMessageFromServer, JSONObject chatMessageJsonObject,
			Group groupMini) throws JSONException {
		return parseActivityMessageOfGroupFromResponseSN(chatMessageFromServer, chatMessageJsonObject,
				groupMini == null ? null : groupMini.adminUserId, groupMini);
	}

	/**
	 * An empty or null id gives an empty string, the current user gives the localized label_you
	 * string, and anyone else gets the stored name from User.getDisplayName.
	 */
	private static String getUserNameBySender(String targetID) {
		String displayName = "";
		if (TextUtils.isEmpty(targetID)) {
			displayName = "";
		} else if (Utility.isCurrentUser(targetID)) {
			displayName = App.getInstance().getApplicationContext().getResources().getString(R.string.label_you);
		} else {
			displayName = User.getDisplayName(App.getInstance().getApplicationContext(), targetID);
		}

		return displayName;
	}

	/**
	 * Applies a photo change to the group object and persists it with group.update at the end;
	 * imageUpdateDate is the current time converted to UTC in millisecond ISO-8601 form.
	 */
	private static void updateGroupProfilePhoto(Group group, JSONObject jsonObject) throws JSONException {
		String imageKey = (String) Utility.getJsonObjectValue(jsonObject, "groupProfileImage");
		group.groupProfileKey = imageKey;
		group.imageUpdateDate = Utility.convertToUTCTimeZone(SynomexHelper.getCurrentDateTimeInMS(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

		// The thumbnail is handled only when the key exists. A new, different thumb evicts the
		// bitmap cached under the group id and deletes both the old thumb file and the full
		// profile picture file.
		if (jsonObject.has("groupProfileThumb")) {
			String imageThumb = (String) Utility.getJsonObjectValue(jsonObject, "groupProfileThumb");
			if (imageThumb != null && !imageThumb.equals(group.groupProfileThumbURL)) {
				App.getInstance().removeBitmapToMemoryCache(group.groupId);
				Utility.deleteProfileThumbFile(group.groupProfileThumbURL);
				if (FileUtility.isFileExist(group.profilePicPath)) {
					FileUtility.deleteFileFromPath(group.profilePicPath);
				}
			}
			// The thumbnail is stored and broadcast even when it equals the old value or is null,
			// so listeners always receive the current thumb.
			group.groupProfileThumbURL = imageThumb;
			Utility.updateProfileBroadcastReceiver(group.groupId, group.name, imageThumb);
		}
		group.update(App.getInstance().getApplicationContext());

	}

	/**
	 * Covers two cases: the current user was removed, or another member was. The removal broadcast
	 * goes out first, and removedUser is read before any row is deleted.
	 */
	public static void removeMemberFromGroup(Group group, String userId) {
		Member member = Member.createMemberObject(userId, group.groupId);
		GroupInfoFragment.sendBroadcastAddOrRemoveGroupMember(App.getInstance().getApplicationContext(),
				"${applicationId}.GROUP_MEMBER_REMOVED", member);
		User removedUser = User.getUserForId(member.userId);
		// the current user was removed from the group
		if (AuthenticatedUser.currentUser().isAuthenticatedUser(member.userId)) {
			// remove this group from the list of groups
			Group.removeGroupOrLeaveBroadcastFromDB(App.getInstance().getApplicationContext(), group.groupId);
			// A removed guest loses all recent chats and their messages and is logged out; a
			// regular user is sent back to the recent chat list, with the group id as an extra.
			if(AuthenticatedUser.currentUser().isGuestUser()) {
				RecentChatMessage.deleteAllRecentMessages();				
				Message.removeAllMessagesForUser(removedUser);
				AppTrackerActivity.logoutUser();
			} else {
				Intent intent = new Intent("${applicationId}.ACTION_NAVIGATE_TO_RECENT_CHAT");
				intent.putExtra("extra_group_unikey", group.groupId);
				App.getInstance().getApplicationContext().sendBroadcast(intent);
			}
		} else {
			// Another member left, so only their member row is deleted.
			member.delete(App.getInstance().getApplicationContext());
			// If the viewer is a guest, the removed user's messages are cleared and open chat
			// windows are asked to close; if the removed user was a guest, that guest's messages
			// are cleared in the same way.
			if (AuthenticatedUser.currentUser().isGuestUser()) {
				Message.removeAllMessagesForUser(removedUser);
				App.getInstance().getApplicationContext()
						.sendBroadcast(new Intent("${applicationId}.ACTION_CLOSED_WINDOW"));
			} else if (removedUser != null && removedUser.isGuestUser()) {
				Message.removeAllMessagesForGuestUser(removedUser);
				App.getInstance().getApplicationContext()
						.sendBroadcast(new Intent("${applicationId}.ACTION_CLOSED_WINDOW"));
			}
		}
		// Sent in both cases so that people and group lists refresh.
		ChatManager.sendBroadcastPeopleGroupUpdate(App.getInstance().getApplicationContext());

	}

	/**
	 * Upserts the member row, updating it when it already exists, so a repeated add event does not
	 * insert a second row; a null userId does nothing and sends no broadcast.
	 */
	public static void addMemberToGroup(Group group, String userId) {
		if (userId != null) {
			Member member = Member.createMemberObject(userId, group.groupId);
			if (member.isMemberExist()) {
				member.update(App.getInstance().getApplicationContext());
			} else {
				member.save(App.getInstance().getApplicationContext());
			}
			
			GroupInfoFragment.sendBroadcastAddOrRemoveGroupMember(App.getInstance().getApplicationContext(),
					"${applicationId}.GROUP_MEMBER_ADDED", member);
		}
	}

	/**
	 * SN variant: reads the activity type from key "0" and the affected user from key "2", and
	 * takes the group name and visibility from groupMini rather than from the JSON.
	 */
	public static Message parseAndSaveActivityFromGetChatMessageResponseSN(Message chatMessageFromServer, JSONObject chatForMsgsJsonObject,
			Group groupMini) throws JSONException {
		String affectedUserId = (String) Utility.getJsonObjectValue(chatForMsgsJsonObject, "2");
		Integer activityType = (Integer) Utility.getJsonObjectValue(chatForMsgsJsonObject, "0");
		String groupName = "";
		boolean isGroupPublic = false;
		// chat type 2: group chat
		if (chatMessageFromServer.getChatType() == Message.CHAT_TYPE_GROUP) {
			// authUser is consulted only when groupMini is null; isGroupPublic then stays false,
			// so, unlike the non-SN path, the creation of a public group alone triggers no fetch.
			AuthenticatedUser authUser = AuthenticatedUser.currentUser();
			if (groupMini != null) {
				groupName = groupMini.name;
				isGroupPublic = groupMini.isPublic;

				// 3: name updated, 2: photo updated, 5: member removed, 4: member added, 6: admin updated
				if (activityType.intValue() == AppConstant.ActivityType.ACTIVITY_TYPE_GROUP_NAME_CHANGED) {
					// The new name comes from groupMini, not from the JSON.
					Group.updateGroupName(groupMini.groupId, groupMini.name);
					Utility.updateProfileBroadcastReceiver(groupMini.groupId, groupMini.name);
				} else if (activityType.intValue() == AppConstant.ActivityType.ACTIVITY_TYPE_GROUP_PHOTO_CHANGED) {
					updateGroupProfilePhoto(groupMini, chatForMsgsJsonObject);
				} else if (activityType.intValue() == AppConstant.ActivityType.ACTIVITY_TYPE_GROUP_MEMBER_REMOVED) {
					// Unlike the non-SN path, no GWCC delete flag is set here.
					removeMemberFromGroup(groupMini, affectedUserId);

					// if the current user is removed from the group then this group object will be null
					Group groupInfo = Group.getGroupInfo(chatMessageFromServer.getTarget());
					if (groupInfo != null && groupInfo.isPublic && !groupInfo.hasJoined()) {
						return null;
					}

				} else if (activityType.intValue() == AppConstant.ActivityType.ACTIVITY_TYPE_GROUP_MEMBER_ADDED) {
					addMemberToGroup(groupMini, affectedUserId);
				} else if (activityType.intValue() == AppConstant.ActivityType.ACTIVITY_TYPE_ADMIN_CHANDED) {
					groupMini.adminUserId = affectedUserId;
					groupName = chatMessageFromServer.getSenderUsername();
					groupMini.update(App.getInstance().getApplicationContext());
				}
			} else {
				// 4: member added, 1: group created
				if ((activityType.intValue() == AppConstant.ActivityType.ACTIVITY_TYPE_GROUP_MEMBER_ADDED && authUser.isAuthenticatedUser(affectedUserId))
						|| (activityType.intValue() == AppConstant.ActivityType.ACTIVITY_TYPE_GROUP_CREATED && authUser.isAuthenticatedUser(affectedUserId))) {
					// the result is not used here
					GroupManager.getInstance().getGroupInfo(chatMessageFromServer.getTarget());
				}
			}
		}

		// The same recording step as the other paths; an early null return for an unjoined public
		// group skips it.
		final GroupActivity groupActivity = new GroupActivity();
		groupActivity.setMessageId(chatMessageFromServer.getMessageId());
		groupActivity.setSenderID(chatMessageFromServer.getSender());
		groupActivity.setAffectedUserId(affectedUserId);
		groupActivity.setActivityType(activityType != null ? activityType : 0);
		groupActivity.save(App.getInstance().getApplicationContext());

		String targetID = "";
		if (activityType == AppConstant.ActivityType.ACTIVITY_TYPE_GROUP_NAME_CHANGED || activityType == AppConstant.ActivityType.ACTIVITY_TYPE_GROUP_PHOTO_CHANGED
				|| activityType == AppConstant.ActivityType.ACTIVITY_TYPE_GROUP_CREATED)
			targetID = chatMessageFromServer.getSender();
		else
			targetID = affectedUserId;

		// the sender is the target for name updates, photo updates and group creation; otherwise the affected user
		String targetName = getUserNameBySender(targetID);
		String updateByName = getUserNameBySender(chatMessageFromServer.getSender());
		String formattedDisplayMessage = Message.buildGroupActivityNotificationMessage(activityType, chatMessageFromServer.getSender(),
				groupName, targetName, isGroupPublic, updateByName, targetID);
		chatMessageFromServer.getMessageText().setMsgData(formattedDisplayMessage);
		return chatMessageFromServer;
	}

	/**
	 * Records the activity from keys "0" and "2" and changes no group or member data.
	 */
	public static Message parseActivityMessageOfGroupFromResponseSN(Message chatMessageFromServer, JSONObject jsonObject, String adminUserID,
			Group groupMini) throws JSONException {
		String affectedUserId = (String) Utility.getJsonObjectValue(jsonObject, "2");
		Integer activityType = (Integer) Utility.getJsonObjectValue(jsonObject, "0");

		final GroupActivity groupActivity = new GroupActivity();
		groupActivity.setMessageId(chatMessageFromServer.getMessageId());
		groupActivity.setSenderID(chatMessageFromServer.getSender());
		groupActivity.setAffectedUserId(affectedUserId);
		groupActivity.setActivityType(activityType != null ? activityType : 0);
		groupActivity.save(App.getInstance().getApplicationContext());

		String targetID = "";
		if (activityType == AppConstant.ActivityType.ACTIVITY_TYPE_GROUP_NAME_CHANGED || activityType == AppConstant.ActivityType.ACTIVITY_TYPE_GROUP_PHOTO_CHANGED
				|| activityType == AppConstant.ActivityType.ACTIVITY_TYPE_GROUP_CREATED)
			targetID = chatMessageFromServer.getSender();
		else
			targetID = affectedUserId;

		// the sender is the target for name updates, photo updates and group creation; otherwise the affected user
		String targetName = getUserNameBySender(targetID);
		String updateByName = getUserNameBySender(chatMessageFromServer.getSender());
		// The message text is rewritten only when groupMini is given, using its name and
		// visibility; otherwise the server text is left as it is.
		if (groupMini != null) {
			String formattedDisplayMessage = Message.buildGroupActivityNotificationMessage(activityType, chatMessageFromServer.getSender(),
					groupMini.name, targetName, groupMini.isPublic, updateByName, targetID);
			chatMessageFromServer.getMessageText().setMsgData(formattedDisplayMessage);
		}
		return chatMessageFromServer;
	}

	/***
	 * check the current user is an admin or not
	 */

	public boolean isCurrentUserIsAdmin(String groupKey) {
		boolean userIsAdmin = false;
		String adminUserId = Group.getGroupAdminId(groupKey);
		// A missing or empty admin id counts as not admin, without calling Utility.isCurrentUser.
		if (!TextUtils.isEmpty(adminUserId)) {
			userIsAdmin = Utility.isCurrentUser(adminUserId);
		}
		return userIsAdmin;
	}

}
