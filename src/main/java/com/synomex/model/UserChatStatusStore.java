/*
 * Tracks the online and typing flags of each chat target in one process-wide map, reached through
 * the static methods via getInstance. The setters create an entry the first time a target id is
 * seen. Every flag change sends a broadcast whose targetId extra tells listeners which target to
 * refresh. A typing flag clears itself after six seconds unless it is set again. Readers treat an
 * unknown target as offline and not typing.
 */
package com.synomex.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.synomex.App;
import com.synomex.R;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class UserChatStatusStore {

	public static final int IS_USER_ONLINE = 1;

	public static final int IS_USER_TYPING = 2;

	static UserChatStatusStore userChatStatus;

	HashMap<String, UserChatStatusStore.UserConnectionStatus> statusStore;

	/**
	 * Lazy singleton. The constructor is public, but every static method here works only on this
	 * shared instance.
	 */
	public static synchronized UserChatStatusStore getInstance() {
		if (userChatStatus == null) {
			userChatStatus = new UserChatStatusStore();
		}
		return userChatStatus;
	}

	public UserChatStatusStore() {
		statusStore = new HashMap<String, UserConnectionStatus>();
	}

	/**
	 * Creates and registers an entry on first use. setOnline broadcasts even when the value is
	 * unchanged.
	 */
	public static void setUserOnlineStatus(String targetId, boolean isOnline) {
		UserConnectionStatus connectionStatus = getInstance().statusStore
				.get(targetId);
		if (connectionStatus == null) {
			connectionStatus = new UserConnectionStatus();
			connectionStatus.setTargetID(targetId);
			getInstance().statusStore.put(targetId, connectionStatus);
		}
		connectionStatus.setOnline(isOnline);
	}

	public static void setUserTypingStatus(String targetId, String groupUserId,
			boolean isTyping) {
		UserConnectionStatus connectionStatus = getInstance().statusStore
				.get(targetId);
		if (connectionStatus == null) {
			connectionStatus = new UserConnectionStatus();
			connectionStatus.setTargetID(targetId);
			getInstance().statusStore.put(targetId, connectionStatus);
		}
		// The group user id is stored before setTyping so the entry is complete when setTyping
		// sends its broadcast.
		connectionStatus.setGroupUserID(groupUserId);
		connectionStatus.setTyping(isTyping);
	}

	/**
	 * Drops every entry without cancelling typing timers, so a pending timer still fires
	 * setTyping(false) on a dropped entry and broadcasts.
	 */
	public void resetStatusStore() {
		statusStore.clear();
	}

	/**
	 * Returns false for a target with no entry, as does isUserTyping.
	 */
	public static boolean isUserOnline(String targetId) {
		return (getInstance().statusStore.containsKey(targetId) && getInstance().statusStore
				.get(targetId).isOnline());
	}

	public static boolean isUserTyping(String targetId) {
		return (getInstance().statusStore.containsKey(targetId) && getInstance().statusStore
				.get(targetId).isTyping());
	}

	/**
	 * If the entry names a group user who resolves to a UserInfo, the result is "<name> is <typing
	 * text>". For example, Ann with a resource of "typing" gives "Ann is typing". Otherwise it
	 * returns just the typing resource string.
	 */
	public static String getUserTypingText(String targetId) {
		final Context context = App.getInstance().getApplicationContext();
		if (getInstance().statusStore.containsKey(targetId)) {
			UserConnectionStatus connectionStatus = getInstance().statusStore
					.get(targetId);
			if (!TextUtils.isEmpty(connectionStatus.getGroupUserID())) {
				UserInfo userInfo = UserInfo.getUserInfoByTarget(connectionStatus.getGroupUserID());
				if (userInfo != null) {
					return String.format("%s is "
                            + context.getString(R.string.typing), userInfo.getName());
				}
			}
		}
		return context.getString(R.string.typing);
	}

	public static class UserConnectionStatus {

		private boolean isOnline;

		private boolean isTyping;

		private String targetID;

		private String groupUserID;

		private Timer timer;

		public String getTargetID() {
			return targetID;
		}

		public void setTargetID(String targetID) {
			this.targetID = targetID;
		}

		public String getGroupUserID() {
			return groupUserID;
		}

		public void setGroupUserID(String groupUserID) {
			this.groupUserID = groupUserID;
		}

		public boolean isTyping() {
			return isTyping;
		}

		/**
		 * Setting true restarts the six-second clear, and setting false cancels it. Synchronized
		 * so this cannot interleave with the timer task's check. A broadcast goes out on every
		 * call.
		 */
		public synchronized void setTyping(boolean isTyping) {
			if (isTyping) {
				startTimer();
			} else {
				cancelTimer();
			}
			this.isTyping = isTyping;
			final Context context = App.getInstance().getApplicationContext();
			context.sendBroadcast(buildBroadcastIntent("${applicationId}.ACTION_SHOW_TYPING_STATUS"));

		}

		public boolean isOnline() {
			return isOnline;
		}

		public void setOnline(boolean isOnline) {
			this.isOnline = isOnline;
			final Context context = App.getInstance().getApplicationContext();
			context.sendBroadcast(buildBroadcastIntent("${applicationId}.ACTION_SHOW_ONLINE_STATUS"));
		}

		/**
		 * cancelTimer always leaves timer null, so each typing update gets a new Timer and a full
		 * six-second window. For example, updates at 0 s and 4 s clear the flag at 10 s.
		 */
		private void startTimer() {
			cancelTimer();
			if (timer == null) {
				timer = new Timer();
			}
			scheduleTimer();
		}

		private void cancelTimer() {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}

		// clears the typing state after 6 seconds without a new update
		private void scheduleTimer() {
			// The task remembers which Timer scheduled it. Under the lock, it clears typing only
			// if that Timer is still current, so a task from a replaced Timer does nothing.
			final Timer current = timer;
			current.schedule(new TimerTask() {
				@Override
				public void run() {
					synchronized (UserConnectionStatus.this) {
						if (timer == current) {
							setTyping(false);
						}
					}
					this.cancel();
				}
			}, 6000);
		}

		private Intent buildBroadcastIntent(String action) {
			return new Intent(action).putExtra("targetId", targetID);
		}
	}
}
