package com.synomex.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.synomex.App;
import com.synomex.R;
import com.synomex.backgroundtask.AsyncImagePresenter;
import com.synomex.backgroundtask.NotifyingAsyncQueryHandler;
import com.synomex.database.Tables;
import com.synomex.delegate.IDrawerCallBack;
import com.synomex.delegate.IMessageResendDelegate;
import com.synomex.delegate.IRotationChangeCallback;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Group;
import com.synomex.model.Message;
import com.synomex.model.MessageFile;
import com.synomex.model.RecentChatMessage;
import com.synomex.model.UserInfo;
import com.synomex.pref.SynomexPref;
import com.synomex.service.AudioRecordingManager;
import com.synomex.service.ChatManager;
import com.synomex.service.IntegrationManager;
import com.synomex.socketio.SocketIOFactory;
import com.synomex.synchronizer.WebSocketClientEvent;
import com.synomex.utils.CameraManager;
import com.synomex.utils.MessageFileUtility;
import com.synomex.utils.MessageThumbUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.ThemeUtils;
import com.synomex.utils.TypefaceUtils;
import com.synomex.utils.Utility;
import java.io.File;
import java.util.Hashtable;
import java.util.List;

public class ChatMessageFragment extends BaseFragment implements View.OnClickListener, SocketIOFactory.SocketIOListener,
		IDrawerCallBack, SearchView.OnQueryTextListener, AdapterView.OnItemClickListener, IWebSocketClientEvent,
		IRotationChangeCallback, ChatManager.OnChatListener, NotifyingAsyncQueryHandler.AsyncQueryListener,
		SwipeRefreshLayout.OnRefreshListener, IMessageResendDelegate {

	// Variables
	private String userId;
	private ChatManager chatManager;
	private Cursor cursor;
	private ImageButton microphoneBlinkIv;
	private Chronometer mChronometer;
	private LinearLayout slidingCancelLayout;
	private ImageView buttonMicroPhone;
	private TextView errHoldToRelease;
	private Group group;
	private String groupId;
	private long searchMsgSortDate;
	boolean hasMessageFound;
	File recordingFilePath = null;

	private loadGroupDataAsyncTask loadGroupDataAsyncTask = null;

	private MarkAllReadMessagesAsyncTask markAllReadMessagesAsyncTask = null;
	private String messageIdJump = null;
	/**
	 * Fires once, 3000 ms after start. Ticks every 1000 ms are ignored, so this only hides the
	 * hold-to-record error after three seconds.
	 */
	private CountDownTimer countDownTimer = new CountDownTimer(3000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			// nothing to do
		}

		@Override
		public void onFinish() {
			hideHoldToRecordError();
		}
	};
	private LoadMessageToList loadMessageToList = null;
	private Message replyMessage = null;
	private boolean shouldCallUnreadApi;
	private UserInfo contact;
	private View messageReplyLayout;
	private EditText messageEditText;

	private Hashtable<String, Message> addedMessages;
	private int selFileBucketType;
	private Message recentMsgObj;

	private File getRecordingFileName() {
		long time = System.currentTimeMillis();
		String currentTimeStamp = SynomexHelper.covertMilliSecForFileName(time);
		return CameraManager.getRecordingAudioFile("AUD-" + currentTimeStamp + ".m4a");
	}

	private void startRecording() {
		slideToLeft(slidingCancelLayout);
		zoomInOrOut(buttonMicroPhone, true);
		enableOrDisabledViewpagerSwipe(false);
		// The file name comes from the current time, so each recording gets a new .m4a file. Only
		// the name is passed to the recording manager.
		recordingFilePath = getRecordingFileName();
		AudioRecordingManager.getInstance().startRecording(recordingFilePath.getName());
		// Resetting the base to the current elapsed time makes the chronometer count from zero for
		// each recording.
		mChronometer.setBase(SystemClock.elapsedRealtime());
		mChronometer.start();
	}

	public void sendRecordedAudioFile(File path) {
		if (path != null) {
			MessageFileUtility fileUtility = new MessageFileUtility(getAppContext(),
					Uri.fromFile(path));
			Message messageObj = Message.createMessageForFile(getActivity(), fileUtility, path.getName(),
					isGroup() ? groupId : userId, isGroup(), selFileBucketType, null, null);
			fileUtility.setMessage(messageObj);
			fileUtility.processMediaFile();
			addMessageToList(messageObj);
		}
	}


	private void zoomInOrOut(View view, boolean isZoomIn) {
		view.clearAnimation();
		Animation zoomAnim = AnimationUtils.loadAnimation(App.getInstance().getApplicationContext(),
				(isZoomIn ? R.anim.anim_zoom_in : R.anim.anim_zoom_out));
		view.startAnimation(zoomAnim);
	}

	public void slideToLeft(View view) {
		slidingCancelLayout.setVisibility(View.VISIBLE);
		Animation blinkAnim = AnimationUtils.loadAnimation(App.getInstance().getApplicationContext(), R.anim.anim_blinking);
		microphoneBlinkIv.startAnimation(blinkAnim);
	}

	public void slideToRight(View view) {
		mChronometer.stop();
		slidingCancelLayout.setVisibility(View.GONE);
		microphoneBlinkIv.clearAnimation();
		zoomInOrOut(buttonMicroPhone, false);
	}

	/**
	 * slide view horizontally by its height; true if you want to hide it, otherwise
	 * false
	 */
	public void slideToLeftRightAnimation(final View view, boolean isHide) {
		view.clearAnimation();
		// Moves along the X axis by the view's height, not its width. Hiding runs from 0 to the
		// height, showing runs from the height to 0.
		TranslateAnimation animate = new TranslateAnimation(isHide ? 0 : view.getHeight(),
				isHide ? view.getHeight() : 0, 0, 0);
		animate.setDuration(200);
		animate.setFillAfter(false);
		view.setVisibility(isHide ? View.GONE : View.VISIBLE);
		view.startAnimation(animate);
	}

	/**
	 * slide view with animation from bottom to top
	 */
	public void slideToTop(View view) {
		TranslateAnimation animate = new TranslateAnimation(0, 0, 0, -view.getHeight());
		animate.setDuration(500);
		// Fill-after keeps the view at its final offset once the animation ends, because nothing
		// resets it.
		animate.setFillAfter(true);
		view.startAnimation(animate);
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * slide view with animation from top to bottom
	 */
	public void slideToBottom(View view) {
		TranslateAnimation animate = new TranslateAnimation(0, 0, -view.getHeight(), 0);
		animate.setDuration(500);
		animate.setFillAfter(true);
		view.startAnimation(animate);
		view.setVisibility(View.GONE);
	}

	/**
	 * Hide the recording error ui
	 */
	private void hideHoldToRecordError() {
		if (errHoldToRelease != null) errHoldToRelease.setVisibility(View.GONE);
	}

	/**
	 * Show the recording error ui
	 */
	private void showHoldToRecordError() {
		// Cancelling before start restarts the full three-second window, so repeated errors keep
		// the message on screen.
		if (countDownTimer != null && errHoldToRelease != null) {
			countDownTimer.cancel();
			errHoldToRelease.setVisibility(View.VISIBLE);
			countDownTimer.start();
		}
	}

	/**
	 * Below method are exposed to load group data
	 */
	private void loadGroupDataAsync() {
		try {
			if (groupId != null) {
				loadGroupDataAsyncTask = new loadGroupDataAsyncTask();
				// From Honeycomb on, plain execute() runs tasks one after another on a shared
				// serial executor. The thread pool lets this task run alongside the other loaders.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					loadGroupDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				} else {
					loadGroupDataAsyncTask.execute();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void cancelLoadGroupAsync() {
		try {
			// This only drops the reference. A task already started still runs to onPostExecute,
			// which checks isVisible itself.
			loadGroupDataAsyncTask = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Below method are exposed to Mark All Messages Read
	 */
	private void MarkAllReadMessagesDataAsync() {
		try {
			markAllReadMessagesAsyncTask = new MarkAllReadMessagesAsyncTask();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				markAllReadMessagesAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				markAllReadMessagesAsyncTask.execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void cancelMarkAllReadMessagesAsync() {
		try {
			markAllReadMessagesAsyncTask = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Below method are exposed to load more data from db in the background
	 *
	 * @param messageLimit maximum number of messages to load
	 * @param token        load mode of the task
	 * @param lastSortDate sort date of the oldest loaded message
	 */
	private void loadMoreFromDB(int messageLimit, int token, long lastSortDate) {
		try {
			loadMessageToList = new LoadMessageToList(token, lastSortDate, messageLimit);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				loadMessageToList.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				loadMessageToList.execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void cancelLoadMoreFromDB() {
		try {
			loadMessageToList = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void slideUpAnimation() {
		messageReplyLayout.setVisibility(View.VISIBLE);
		messageReplyLayout.animate().translationY(-messageReplyLayout.getHeight()).setDuration(1000).
				setListener(null);
	}

	private void slideDownAnimation() {
		// ViewPropertyAnimator keeps its listener between runs. slideUpAnimation therefore sets
		// the listener to null, so that this hide-on-end callback does not fire after a later
		// slide up.
		messageReplyLayout.animate().translationY(messageReplyLayout
				.getHeight()).setDuration(1000).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				messageReplyLayout.setVisibility(View.GONE);
			}
		});
	}

	private void handleMessageReply(Message message) {
		try {
			updateSendButton(true);
			this.replyMessage = message;
			messageReplyLayout.setVisibility(View.VISIBLE);
			TextView txtName = (TextView) messageReplyLayout.findViewById(R.id.textview_name);
			TextView txtMessageContent = (TextView) messageReplyLayout.findViewById(R.id.textview_message_reply_content);
			ImageView imgContent = (ImageView) messageReplyLayout.findViewById(R.id.image_message_content);
			ImageButton btnClose = (ImageButton) messageReplyLayout.findViewById(R.id.btn_action_close);
			ImageButton imgFileType = (ImageButton) messageReplyLayout.findViewById(R.id.fileTypeIcon);
			View leftLineView = (View) messageReplyLayout.findViewById(R.id.left_line);
			txtName.setTextColor(ThemeUtils.getPrimaryColor(AuthenticatedUser.currentUser()));
			leftLineView.setBackgroundColor(ThemeUtils.getPrimaryColor(AuthenticatedUser.currentUser()));
			// An integration header color, when set, overrides the theme color. Color.parseColor
			// throws on a malformed value, and the catch below absorbs that.
			if (!TextUtils.isEmpty(IntegrationManager.appHeaderColor)) {
				txtName.setTextColor(Color.parseColor(IntegrationManager.appHeaderColor));
				leftLineView.setBackgroundColor(Color.parseColor(IntegrationManager.appHeaderColor));
			}
			txtName.setTypeface(TypefaceUtils.getRobotoMediumTypeface(getActivity()));
			txtMessageContent.setTypeface(TypefaceUtils.getRobotoRegularTypeface(getActivity()));
			btnClose.setVisibility(View.VISIBLE);
			imgContent.setVisibility(View.GONE);
			imgFileType.setVisibility(View.GONE);
			// Shows "You" when the sender matches the stored user ID. Otherwise it shows the
			// display name, then the username, then an empty string.
			txtName.setText((message != null && message.getSender().equals(new SynomexPref(App.getInstance().getApplicationContext()).getUserId())) ? Utility.getResString(R.string.label_you) :
					TextUtils.isEmpty(message.displayName) ? (TextUtils.isEmpty(message.senderUsername) ? "" : message.senderUsername) : message.displayName);
			if (message.isTextType() || message.isNoteType() || message.isPostType() || message.isReplyTextType()) {
				txtMessageContent.setText(Utility.getValidString(message.getMessageText().getMsgData()).toString());
			} else if (message.isImageType() || message.isVideoType()) {
				imgContent.setVisibility(View.VISIBLE);
				imgFileType.setVisibility(View.VISIBLE);
				txtMessageContent.setText(message.isImageType() ? "Image" : "Video");
				imgFileType.setImageResource(message.isImageType() ? R.drawable.ic_photo_camera_gray_24dp : R.drawable.ic_videocam_black_24dp);
				AsyncImagePresenter imgPresenter = new AsyncImagePresenter(imgContent, (int) Utility.convertDpToPixel(getActivity().getResources().getDimension(R.dimen.image_size_50), getActivity()));
				imgPresenter.loadChatImages(imgContent, message, (int) Utility.convertDpToPixel(getActivity().getResources().getDimension(R.dimen.image_size_50), getActivity()));
			} else if (message.isFileType() || message.isAudioType()) {
				imgContent.setVisibility(View.VISIBLE);
				imgFileType.setVisibility(View.VISIBLE);
				txtMessageContent.setText(message.isAudioType() ? "Audio" : "File");
				imgFileType.setImageResource(message.isAudioType() ? R.drawable.ic_audio_thumb : R.drawable.default_thumb);
				imgContent.setImageResource(MessageThumbUtility.getThumResIDForFileName(getFileNameFromMessageFile(message.getMessageFile())));
			}

			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing replyMessage means the next message sent is not a reply.
					replyMessage = null;
					updateSendButton(false);
					messageReplyLayout.setVisibility(View.GONE);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private String getFileNameFromMessageFile(MessageFile messageFile) {
		// Prefers the file's path and falls back to its name. Returns null when the message has no
		// file.
		return messageFile != null ? TextUtils.isEmpty(messageFile.getPath()) ? messageFile.getFileName() : messageFile.getPath() : null;
	}

	@Override
	public boolean onQueryTextChange(String text) {
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public void onFinish(com.synomex.model.Error error, Object object, WebSocketClientEvent webSocketClientEvent) {

	}


	@Override
	public void refreshAuthToken() {

	}

	/**
	 * AsyncTask Class to get recent item limited records from database
	 */
	private class LoadMessageToList extends AsyncTask<Void, Void, List<Message>> {
		/**
		 * Used when the two-argument constructor is called.
		 */
		private int messageLimit = 15;
		private int tokenMode = 0;
		private long lastSortDate = 0;

		public LoadMessageToList(int tokenMode, long lastSortDate) {
			this.tokenMode = tokenMode;
			this.lastSortDate = lastSortDate;
		}

		public LoadMessageToList(int tokenMode, long lastSortDate, int messageLimit) {
			this.tokenMode = tokenMode;
			this.lastSortDate = lastSortDate;
			this.messageLimit = messageLimit;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected List<Message> doInBackground(Void... params) {
			Cursor chatCursor = null;
			// The row limit travels inside the sort order because this query call has no separate
			// limit argument; with the default limit of 15 the clause reads "sortDate DESC LIMIT
			// 15".
			String sortOrder = "sortDate DESC LIMIT " + messageLimit;
			String currentUserId = AuthenticatedUser.currentUser().getUserId();
			String currentOrganization = AuthenticatedUser.currentUser().getOrgID();

			String selection = "";
			if (isGroup()) {
				selection = "target =?";
				selection += " AND ChatMessage.orgID =? AND  (isMessageDelete is null OR isMessageDelete = ? )";
			}
			else {
				selection = "((sender =? AND target =?) OR (sender =? AND target =?))";
				selection += " AND ChatMessage.orgID =? AND  (isMessageDelete is null OR isMessageDelete = ? )";
			}

			String[] selectionArgs;
			if (isGroup()) {
				selectionArgs = new String[]{getMessageTarget(), Utility.getValidString(currentOrganization).toString(), Boolean.toString(false)};
			}
			else {
				// The argument order must match the placeholders: the first four cover both
				// directions of the conversation (me to target, target to me), then the org ID,
				// then "false" for the deletion flag. The group form takes three arguments for
				// three placeholders.
				selectionArgs = new String[]{currentUserId, getMessageTarget(), getMessageTarget(), currentUserId, Utility.getValidString(currentOrganization).toString(), Boolean.toString(false)};
			}


			// Searching for a message: load everything from its sort date onwards
			if (searchMsgSortDate > 0) {
				selection += " AND sortDate >= " + searchMsgSortDate;
				searchMsgSortDate = 0;
				hasMessageFound = true;
				sortOrder = "sortDate DESC ";
			}

			// This filter is strictly older than the oldest message already shown, so paging never
			// repeats that message. It can combine with the search filter above.
			if (tokenMode == 1 && lastSortDate > 0) {
				selection += " AND sortDate < " + lastSortDate;
			}


			selection = addExtraSelection(selection);
			chatCursor = getAppContext().getContentResolver().query(Tables.ChatMessageTableModel.CONTENT_URI_JOIN,
					null, selection, selectionArgs, sortOrder);
			return getMessageListFromCursorV2(chatCursor, true);
		}

		@Override
		protected void onPostExecute(List<Message> result) {
			super.onPostExecute(result);
			// Results are dropped once the fragment is hidden or the task is cancelled. These
			// returns, and the empty-page return below, skip the reset of loadMessageToList at the
			// end.
			if (!isVisible()) return;
			if (isCancelled()) return;
			// Mode 0 is the first load, which also refreshes unread counts and the total count.
			// Mode 1 appends older messages. Any other mode binds nothing.
			if (tokenMode == 0) {
				loadDefaultMessagesToListV2(result);
				chatManager.updateUnreadCountV2(getAppContext(), getMessageTarget(), isGroup() ? 2 : 1);
				shouldCallUnreadApi = false;
				if (contact.isJarvisUser()){
					chatManager.sendOrReadJarvisMessage(null, 2);
				}
				loadTotalMessageCount();
			} else if (tokenMode == 1) {
				// An empty page from the local database while loading older messages means local
				// history is used up, so the next page is requested from the server.
				if (result == null || result.isEmpty()) {
					if (tokenMode == 1) {
						getMessagesFromServer();
					}
					return;
				} else {
					bindLoadMoreMessagesToListViewV2(result);
					// Jumps only when a target ID is set. get() gives null if that message is not
					// among the loaded ones.
					jumpToReplyMessage(messageIdJump == null ? null : addedMessages.get(messageIdJump));
				}
			}


			// Cleared only after a result has been bound, so a non-null field means a load is
			// still pending or ended early.
			loadMessageToList = null;
		}
	}

	/**
	 * AsyncTask Class to Mark All Messages Read
	 */
	private class MarkAllReadMessagesAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... voids) {
			// The recent-chat entry is updated only when a recent message is held. Received
			// messages are then marked read before read and delivery statuses are synced.
			if(recentMsgObj != null)
			RecentChatMessage.updateRecentChatMessage(recentMsgObj);
			Message.markReadAllReceivedMessages(getAppContext(), getMessageTarget(), isGroup());
			chatManager.updateMessageReadDeliveryStatus();
			return null;
		}
	}

	/**
	 * AsyncTask Class to get the group's info from database
	 */
	private class loadGroupDataAsyncTask extends AsyncTask<Void, Void, Group> {

		@Override
		protected Group doInBackground(Void... params) {
			return Group.getGroupInfo(groupId);
		}

		@Override
		protected void onPostExecute(Group result) {
			super.onPostExecute(result);
			if (!isVisible()) return;
			if (result != null && !isCancelled()) {
				ChatMessageFragment.this.group = result;
				if (!isVisible()) return;
				showChatHeaderSubTitle();
			}
		}
	}


	public class NewChatMessageEventReceiver extends BroadcastReceiver {
		public Handler handler;

		public NewChatMessageEventReceiver(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void onReceive(Context pContext, Intent pIntent) {
			if (pIntent == null) return;
			String strAction = pIntent.getAction();
			// Each action sends its own handler code. Removing any pending copy first merges a
			// burst of broadcasts into one handler message per code.
			if (strAction.equals("${applicationId}.ACTION_NEW_CHAT_MESSAGE")) {
				handler.removeMessages(7);
				handler.sendEmptyMessage(7);

			} else if (strAction.equals("${applicationId}.ACTION_UPDATE_PROFILE")) {
				handler.removeMessages(20);
				handler.sendEmptyMessage(20);
			} else if (strAction.equals("${applicationId}.ACTION_UPDATE_MESSAGE_STATUS")) {
				handler.removeMessages(30);
				handler.sendEmptyMessage(30);
			}

		}
	}

	private void setMessageContentIfAvailable(){
		try {
			if(contact != null && !TextUtils.isEmpty(contact.getMsgContent())){
				messageEditText.setText(contact.getMsgContent());
				// Puts the cursor after the restored draft text.
				Selection.setSelection(messageEditText.getText(), messageEditText.length());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
