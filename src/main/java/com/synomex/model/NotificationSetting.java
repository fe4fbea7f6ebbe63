/*
 * Holds one user's notification preferences for an organisation as a row in local storage. It has
 * on/off flags, numeric values, and six user and group lists for the desktop, push and email
 * channels. Each list is stored as JSON array text and can be read three ways: as the raw string,
 * as a list of strings with nulls dropped, or as a parsed JSONArray that falls back to empty. The
 * list setters taking ArrayList<Object> turn Group and UserInfo entries into their ids before
 * storing the text. save chooses between insert and update from rowId.
 */
package com.synomex.model;

import android.content.Context;

import com.synomex.dao.NotificationSettingsDAO;
import com.synomex.utils.LogUtility;

import java.util.ArrayList;

import org.json.JSONArray;

public class NotificationSetting implements Cloneable {

	/**
	 * -1 marks a record not yet inserted; save replaces it with the id that the insert returns.
	 */
	private long rowId = -1;
	public String userID;
	public String orgID;
	public boolean isNotification;
	public int snooze;
	public boolean isDesktop;
	public String desktopSettingsUsers;
	public String desktopSettingsGroups;
	public boolean isPush;
	public String pushSettingsUsers;
	public String pushSettingsGroups;
	public boolean isEmail;
	public String emailSettingsUsers;
	public String emailSettingsGroups;
	public boolean isEmailDigest;
	public int digestInterval;
	public boolean isEmailReply;
	public int replyTime;
	public long lastModifiedDate;
	public long lastUpdatedDate;

	/**
	 * Shallow copy: a copy of a stored record keeps its rowId, so saving the copy updates that
	 * same row. The fields are primitives and Strings, so setters on the copy leave the original
	 * unchanged.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public long getRowId() {
		return rowId;
	}

	public void setRowId(long rowId) {
		this.rowId = rowId;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getOrgID() {
		return orgID;
	}

	public void setOrgID(String orgID) {
		this.orgID = orgID;
	}

	public boolean isNotification() {
		return isNotification;
	}

	public void setIsNotification(boolean isNotification) {
		this.isNotification = isNotification;
	}

	public int getSnooze() {
		return snooze;
	}

	public void setSnooze(int snooze) {
		this.snooze = snooze;
	}

	public boolean isDesktop() {
		return isDesktop;
	}

	public void setIsDesktop(boolean isDesktop) {
		this.isDesktop = isDesktop;
	}

	public String getDesktopSettingsUsers() {
		return desktopSettingsUsers;
	}

	public ArrayList<String> getDesktopSettingsUsersList() {
		return parseJSONArrToStringArray(desktopSettingsUsers);
	}

	/**
	 * Any exception while parsing, such as from malformed text, is printed and an empty array is
	 * returned instead of propagating.
	 */
	public JSONArray getDesktopSettingsUsersJSONArr() {
		try {
			return new JSONArray(desktopSettingsUsers);
		} catch (Exception e) {
			e.printStackTrace();
			return new JSONArray();
		}
	}

	public void setDesktopSettingsUsers(String desktopSettingsUsers) {
		this.desktopSettingsUsers = desktopSettingsUsers;
	}

	/**
	 * Converts a mix of Group and UserInfo objects to an id array and stores its text; see
	 * convertArrayListToJsonArray for which entries are kept.
	 */
	public void setDesktopSettingUsers(ArrayList<Object> desktopUsersList) {
		JSONArray desktopSettingsUsersArry = convertArrayListToJsonArray(desktopUsersList);
		this.desktopSettingsUsers = desktopSettingsUsersArry.toString();
	}

	public String getDesktopSettingsGroups() {
		return desktopSettingsGroups;
	}

	public ArrayList<String> getDesktopSettingsGroupsList() {
		return parseJSONArrToStringArray(desktopSettingsGroups);
	}

	public JSONArray getDesktopSettingsGroupsJSONArr() {
		try {
			return new JSONArray(desktopSettingsGroups);
		} catch (Exception e) {
			e.printStackTrace();
			return new JSONArray();
		}
	}

	public void setDesktopSettingsGroups(String desktopSettingsGroups) {
		this.desktopSettingsGroups = desktopSettingsGroups;
	}

	public void setDesktopSettingGroups(ArrayList<Object> desktopGroupsList) {
		JSONArray desktopSettingsGroupsArry = convertArrayListToJsonArray(desktopGroupsList);
		this.desktopSettingsGroups = desktopSettingsGroupsArry.toString();
	}

	public boolean isPush() {
		return isPush;
	}

	public void setIsPush(boolean isPush) {
		this.isPush = isPush;
	}

	public String getPushSettingsUsers() {
		return pushSettingsUsers;
	}

	public ArrayList<String> getPushSettingsUsersList() {
		return parseJSONArrToStringArray(pushSettingsUsers);
	}

	public JSONArray getPushSettingsUsersJSONArr() {
		try {
			return new JSONArray(pushSettingsUsers);
		} catch (Exception e) {
			e.printStackTrace();
			return new JSONArray();
		}
	}

	public void setPushSettingsUsers(String pushSettingsUsers) {
		this.pushSettingsUsers = pushSettingsUsers;
	}

	/**
	 * Overload of the String setter: passing an ArrayList<Object> reaches this one, which stores
	 * the converted ids, not the list itself.
	 */
	public void setPushSettingsUsers(ArrayList<Object> pushUsersList) {
		JSONArray pushSettingsUsersArry = convertArrayListToJsonArray(pushUsersList);
		this.pushSettingsUsers = pushSettingsUsersArry.toString();
	}

	public String getPushSettingsGroups() {
		return pushSettingsGroups;
	}

	public ArrayList<String> getPushSettingsGroupsList() {
		return parseJSONArrToStringArray(pushSettingsGroups);
	}

	public JSONArray getPushSettingsGroupsJSONArr() {
		try {
			return new JSONArray(pushSettingsGroups);
		} catch (Exception e) {
			e.printStackTrace();
			return new JSONArray();
		}
	}

	public void setPushSettingsGroups(String pushSettingsGroups) {
		this.pushSettingsGroups = pushSettingsGroups;
	}

	public void setPushSettingsGroups(ArrayList<Object> pushGroupsList) {
		JSONArray pushSettingsGroupsArry = convertArrayListToJsonArray(pushGroupsList);
		this.pushSettingsGroups = pushSettingsGroupsArry.toString();
	}

	public boolean isEmail() {
		return isEmail;
	}

	public void setIsEmail(boolean isEmail) {
		this.isEmail = isEmail;
	}

	public String getEmailSettingsUsers() {
		return emailSettingsUsers;
	}

	public ArrayList<String> getEmailSettingsUsersList() {
		return parseJSONArrToStringArray(emailSettingsUsers);
	}

	public JSONArray getEmailSettingsUsersJSONArr() {
		try {
			return new JSONArray(emailSettingsUsers);
		} catch (Exception e) {
			e.printStackTrace();
			return new JSONArray();
		}
	}

	public void setEmailSettingsUsers(String emailSettingsUsers) {
		this.emailSettingsUsers = emailSettingsUsers;
	}

	public void setEmailSettingsUsers(ArrayList<Object> emailUsersList) {
		JSONArray emailSettingsUsersArry = convertArrayListToJsonArray(emailUsersList);
		this.emailSettingsUsers = emailSettingsUsersArry.toString();
	}

	public String getEmailSettingsGroups() {
		return emailSettingsGroups;
	}

	public ArrayList<String> getEmailSettingsGroupsList() {
		return parseJSONArrToStringArray(emailSettingsGroups);
	}

	public JSONArray getEmailSettingsGroupsJSONArr() {
		try {
			return new JSONArray(emailSettingsGroups);
		} catch (Exception e) {
			e.printStackTrace();
			return new JSONArray();
		}
	}

	public void setEmailSettingsGroups(String emailSettingsGroups) {
		this.emailSettingsGroups = emailSettingsGroups;
	}

	public void setEmailSettingsGroups(ArrayList<Object> emailGroupsList) {
		JSONArray emailSettingsGroupsArry = convertArrayListToJsonArray(emailGroupsList);
		this.emailSettingsGroups = emailSettingsGroupsArry.toString();
	}

	public boolean isEmailDigest() {
		return isEmailDigest;
	}

	public void setIsEmailDigest(boolean isEmailDigest) {
		this.isEmailDigest = isEmailDigest;
	}

	public int getDigestInterval() {
		return digestInterval;
	}

	public void setDigestInterval(int digestInterval) {
		this.digestInterval = digestInterval;
	}

	public boolean isEmailReply() {
		return isEmailReply;
	}

	public void setIsEmailReply(boolean isEmailReply) {
		this.isEmailReply = isEmailReply;
	}

	public int getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(int replyTime) {
		this.replyTime = replyTime;
	}

	/**
	 * Builds the list from JSON array text, for example ["u1", null, "u2"] gives [u1, u2]; if the
	 * text cannot be parsed, the exception is printed and an empty list is returned.
	 */
	private ArrayList<String> parseJSONArrToStringArray(String jsonArrStr) {
		ArrayList<String> userGroupsSettingsList = new ArrayList<String>();

		try {
			JSONArray userGroupsSettingsArr = new JSONArray(jsonArrStr);

			for (int i = 0; i < userGroupsSettingsArr.length(); i++) {
				// Skipping JSON nulls here means the result can be shorter than the array.
				if (!userGroupsSettingsArr.isNull(i)) {
					userGroupsSettingsList.add(userGroupsSettingsArr
							.getString(i));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return userGroupsSettingsList;
	}

	/**
	 * DAO errors are logged and swallowed; if the insert throws, rowId stays -1, so the next save
	 * tries an insert again.
	 */
	public void save(Context context) {
		try {
			NotificationSettingsDAO notificationSettingsDAO = new NotificationSettingsDAO(
					context, this);
			if (rowId == -1) {
				// Keeping the returned id is what turns later calls into updates.
				rowId = notificationSettingsDAO.save();
			} else {
				notificationSettingsDAO.update();
			}
		} catch (Exception e) {
			LogUtility.printErrorMessage(NotificationSetting.class
					.getSimpleName(), e);
		}
	}

	/**
	 * Keeps list order, writes a Group's groupId or a UserInfo's userId, and drops null entries
	 * and any other type. For example [groupA, null, userB, "x"] gives [groupA's id, userB's id].
	 * A null list makes the for-each throw; that is caught, so an empty array comes back.
	 */
	public JSONArray convertArrayListToJsonArray(ArrayList<Object> objectList) {
		JSONArray objectJsonArr = new JSONArray();

		try {
			for (Object object : objectList) {
				if (object != null) {
					if (object instanceof Group) {
						Group group = (Group) object;
						objectJsonArr.put(group.groupId);
					} else if (object instanceof UserInfo) {
						UserInfo userInfo = (UserInfo) object;
						objectJsonArr.put(userInfo.userId);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return objectJsonArr;
	}
}
