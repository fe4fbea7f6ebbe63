/*
 * Keeps one process-wide instance that loads the signed-in user's notification preferences from
 * local storage and holds them in a static field for other code to read. A load looks up the
 * record for the current user and organisation. When no record is stored, it builds a default one
 * and saves it, so later loads find it. The held value stays null until a load succeeds or the
 * setter runs, and both write the same static field.
 */
package com.synomex.model;

import android.content.Context;

import com.synomex.dao.NotificationSettingsDAO;
import com.synomex.utils.LogUtility;

import org.json.JSONArray;

public class NotificationManager {

	private static final String TAG = NotificationManager.class.getSimpleName();

	private Context context;
	/**
	 * Static, so every caller sees and replaces one shared value.
	 */
	public static NotificationSetting notificationSetting;
	private static NotificationManager notificationManager;

	private NotificationManager(Context context) {
		this.context = context;
	}

	/**
	 * Creates the instance only on the first call; later calls return that same instance and
	 * ignore their context argument.
	 */
	public static NotificationManager getInstance(Context context) {
		if (notificationManager == null) {
			LogUtility.printInfoMessage(TAG
					+ " : notificationManager object created");
			notificationManager = new NotificationManager(context);
		}

		return notificationManager;
	}

	/**
	 * Leaves the held settings untouched when no user is signed in or when either the user id or
	 * the organisation id is null.
	 */
	public void loadNotificationSettings() {
		AuthenticatedUser authenticatedUser = AuthenticatedUser.currentUser();
		if (authenticatedUser == null) {
			return;
		}

		if (authenticatedUser.getUserId() != null
				&& authenticatedUser.getOrgID() != null) {

			notificationSetting = NotificationSettingsDAO
					.getStoredNotificationSettings(context,
							authenticatedUser.getUserId(),
							authenticatedUser.getOrgID());

			// No stored settings yet: create and persist the defaults
			if (notificationSetting == null) {
				saveDefaultNotificationSettings(
						authenticatedUser.getUserId(),
						authenticatedUser.getOrgID());
			}
		}
	}

	/**
	 * Every list field gets the text of an empty JSON array, and rowId is still -1, so save
	 * inserts a new row.
	 */
	private void saveDefaultNotificationSettings(String userID, String orgID) {
		JSONArray userGroupArr = new JSONArray();
		String jsonUserGroupArr = userGroupArr.toString();

		notificationSetting = new NotificationSetting();

		notificationSetting.setUserID(userID);
		notificationSetting.setOrgID(orgID);
		notificationSetting.setSnooze(1);
		notificationSetting.setIsNotification(true);
		notificationSetting.setIsDesktop(false);
		notificationSetting.setDesktopSettingsUsers(jsonUserGroupArr);
		notificationSetting.setDesktopSettingsGroups(jsonUserGroupArr);
		notificationSetting.setIsPush(false);
		notificationSetting.setPushSettingsUsers(jsonUserGroupArr);
		notificationSetting.setPushSettingsGroups(jsonUserGroupArr);
		notificationSetting.setIsEmail(true);
		notificationSetting.setEmailSettingsUsers(jsonUserGroupArr);
		notificationSetting.setEmailSettingsGroups(jsonUserGroupArr);
		notificationSetting.setIsEmailDigest(true);
		notificationSetting.setDigestInterval(1);
		notificationSetting.setIsEmailReply(true);
		notificationSetting.setReplyTime(5);

		notificationSetting.save(context);
	}

	public void setNotificationSetting(
			NotificationSetting notificationSettingParam) {
		notificationSetting = notificationSettingParam;
	}

	public NotificationSetting getNotificationSetting() {
		return notificationSetting;
	}
}
