package com.synomex.fragment;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Selection;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.synomex.App;
import com.synomex.R;
import com.synomex.UserCommunicationActivity;
import com.synomex.adapter.MessageAdapterRv;
import com.synomex.backgroundtask.NotifyingAsyncQueryHandler;
import com.synomex.broadcastreceiver.GroupUpdateEventReceiver;
import com.synomex.broadcastreceiver.StatusEventChangedReceiver;
import com.synomex.delegate.IDrawerCallBack;
import com.synomex.delegate.IMessageResendDelegate;
import com.synomex.delegate.IRotationChangeCallback;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Group;
import com.synomex.model.Message;
import com.synomex.model.UserInfo;
import com.synomex.service.AppConfigManager;
import com.synomex.service.ChatManager;
import com.synomex.socketio.SocketIOFactory;
import com.synomex.utils.CameraManager;
import com.synomex.utils.LogUtility;
import com.synomex.utils.MailUtility;
import com.synomex.utils.Utility;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ChatMessageFragment extends BaseFragment implements View.OnClickListener,
		SocketIOFactory.SocketIOListener,
		IDrawerCallBack,
		SearchView.OnQueryTextListener,
		AdapterView.OnItemClickListener,
		IWebSocketClientEvent,
		IRotationChangeCallback,
		ChatManager.OnChatListener,
		NotifyingAsyncQueryHandler.AsyncQueryListener,
		SwipeRefreshLayout.OnRefreshListener, IMessageResendDelegate {

	/**
	 * Arguments are attached before the fragment is used. loadBundleData in onCreate reads them.
	 */
	public static BaseFragment newInstance(final Bundle bundle) {
		final BaseFragment chatMessageFragment = new ChatMessageFragment();
		chatMessageFragment.setArguments(bundle);
		return chatMessageFragment;
	}

	/**
	 * Rounds up to the next whole number, so 2.1 gives 3 and 2.0 stays 2.
	 */
	public static int dp(float value) {
		return (int) Math.ceil(1 * value);
	}

	public static void callScreenLaunch(final Activity activity, final UserInfo userInfo, final boolean isVideoCall) {
		PermissionListener permissionListener = new PermissionListener() {
			@Override
			public void onPermissionGranted() {
			}

			@Override
			public void onPermissionDenied(ArrayList<String> arrayList) {

			}
		};

		new TedPermission(activity).setPermissionListener(permissionListener)
				.setPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).check();

	}

	/**
	 * Inner receiver that only forwards broadcasts to the handler it was given, so the work runs
	 * on that handler's thread and not inside onReceive.
	 */
	public class NewChatMessageEventReceiver extends BroadcastReceiver {
		public Handler handler;

		public NewChatMessageEventReceiver(Handler handler) {
			super();
			this.handler = handler;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (intent == null) {
				return;
			}
			// Each action maps to one handler message. Removing a pending copy before sending it
			// again collapses a burst of the same broadcast into a single run.
			final String action = intent.getAction();
			if (action.equals("${applicationId}.ACTION_NEW_CHAT_MESSAGE")) {
				// Load only the thread messages
				handler.removeMessages(7);
				handler.sendEmptyMessage(7);
			} else if (action.equals("${applicationId}.ACTION_UPDATE_PROFILE")) {
				handler.removeMessages(20);
				handler.sendEmptyMessage(20);
			} else if (action.equals("${applicationId}.ACTION_UPDATE_MESSAGE_STATUS")) {
				handler.removeMessages(30);
				handler.sendEmptyMessage(30);
			}
		}
	}

	/**
	 * Keeps nr and messagesList in step with the checked rows of the current action mode. Both are
	 * reset in onCreateActionMode, so nothing carries over from a previous selection.
	 */
	private MessageAdapterRv.MultiChoiceListener multiChoiceListener = new MessageAdapterRv.MultiChoiceListener() {
		private MessageAdapterRv adapter;
		private int nr = 0;
		private List<Message> messagesList;

		@Override
		public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
			nr = 0;
			actionMode = mode;
			adapter = messageAdapter;
			messagesList = new ArrayList<>();

			final MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.context_menu, menu);
			menu.findItem(R.id.action_forward).setVisible(AppConfigManager.getAppConfig().isActionMenuShow());
			menu.findItem(R.id.action_reaction).setVisible(AppConfigManager.getAppConfig().isActionMenuShow());
			menu.findItem(R.id.menu_item_share).setVisible(AppConfigManager.getAppConfig().isActionMenuShow());
			menu.findItem(R.id.action_reply).setVisible(AppConfigManager.getAppConfig().isMessageReply());

			setMenuItemIcon(menu);
			return true;
		}

		@Override
		public void onDestroyActionMode(final ActionMode mode) {
			isAutoScrollOn = false;
			messageAdapter.setSelectionStarted(false);
			messageAdapter.removeAllSelection();
			messageAdapter.notifyDataSetChanged();
		}

		// Reply is shown only for exactly one selected message. Share and reaction are shown only
		// for one message of type 0 or 12, and only that case returns true.
		@Override
		public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
			setMenuItemIcon(menu);
			showOrHideCopyMenuItem(menu, messagesList);
			handleSendMessageViaEmailMenuItem(menu, messagesList);
			if (nr == 1) {
				menu.findItem(R.id.action_reply).setVisible(AppConfigManager.getAppConfig().isMessageReply());
			} else {
				menu.findItem(R.id.action_reply).setVisible(false);
			}

			if (nr == 1 && hasSelectSingleTextOnly(messagesList)) {
				menu.findItem(R.id.menu_item_share).setVisible(AppConfigManager.getAppConfig().isActionMenuShow());
				menu.findItem(R.id.action_reaction).setVisible(AppConfigManager.getAppConfig().isActionMenuShow());
				return true;
			} else {
				menu.findItem(R.id.action_reaction).setVisible(false);
				menu.findItem(R.id.menu_item_share).setVisible(false);
			}
			return false;
		}

		private void setMenuItemIcon(final Menu menu) {
			setMenuIcon(menu, R.id.action_reply, R.drawable.ic_reply_black_24dp);
			setMenuIcon(menu, R.id.action_delete, R.drawable.ic_delete_white_24dp);
			setMenuIcon(menu, R.id.action_copy, R.drawable.ic_content_copy_white_24dp);
			setMenuIcon(menu, R.id.action_forward, R.drawable.ic_arrow_forward_white_24dp);
			setMenuIcon(menu, R.id.menu_item_share, R.drawable.ic_share_white_24dp);
			setMenuIcon(menu, R.id.menu_item_send_via_email, R.drawable.ic_action_email);
			setMenuIcon(menu, R.id.action_reaction, R.drawable.ic_emoji_reaction);
		}

		// Copy stays visible only while every selected message is type 0. An empty list leaves it
		// visible.
		private void showOrHideCopyMenuItem(final Menu menu, final List<Message> messagesList) {
			if (messagesList == null || messagesList.size() < 0) {
				return;
			}
			boolean isItemVisible = true;
			for (Message message : messagesList) {
				if ((message.getType() != 0)) {
					isItemVisible = false;
					break;
				}
			}
			menu.findItem(R.id.action_copy).setVisible(isItemVisible);
		}

		// Without a contact allowed to transmit, the email item keeps the visibility it was
		// inflated with.
		private void handleSendMessageViaEmailMenuItem(final Menu menu, final List<Message> messagesList) {
			if (contact == null || !contact.checkIsAllowedTransmissionForUser()) {
				return;
			}
			boolean isItemVisible = hasSelectMessagesForSenderOnly(messagesList);
			menu.findItem(R.id.menu_item_send_via_email).setVisible(isItemVisible);
		}

		// True only when the list is non-empty and every message can be mailed. One message that
		// cannot be mailed hides the item.
		private boolean hasSelectMessagesForSenderOnly(final List<Message> messagesList) {
			if (messagesList == null || messagesList.size() < 0) {
				return false;
			}
			boolean isSelfMessage = false;
			for (Message message : messagesList) {
				if (message.canSendViaMail()) {
					isSelfMessage = true;
				} else {
					isSelfMessage = false;
					break;
				}
			}
			return isSelfMessage;
		}

		// Looks only at the first entry. The caller checks nr == 1 before relying on the result.
		private boolean hasSelectSingleTextOnly(final List<Message> messagesList) {
			if (messagesList == null || messagesList.size() < 0) {
				return false;
			}

			Message message = messagesList.get(0);
			return (message.getType() == 0 || message.getType() == 12);
		}

		@Override
		public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
			LogUtility.saveEventClickInfo("ChatMessageFragment, onActionItemClicked(), " + item.getTitle());
			switch (item.getItemId()) {
				case R.id.action_copy:
					copySelectedItem(messagesList);
					mode.finish();
					break;
				case R.id.action_forward:
					forwardMessage(messagesList);
					// Stored before finish() so the field refers to the mode that was just used.
					actionMode = mode;
					mode.finish();
					break;
				case R.id.menu_item_share:
					shareMessage(messagesList);
					mode.finish();
					break;
				case R.id.menu_item_send_via_email:
					sendMessagesViaEmail(messagesList);
					mode.finish();
					break;
				case R.id.action_delete:
					// The dialog path does not finish the mode here. Each dialog button finishes
					// it when pressed.
					if (AppConfigManager.getAppConfig().isDeleteMessageFeature()) {
						showDeleteMessageDialog(mode, messagesList);
					} else {
						deleteSelectedItems(messagesList, getMessageTarget(), isGroup(), false);
						mode.finish();
					}

					break;
				case R.id.action_reply:
					if (messagesList != null && messagesList.size() == 1) {
						handleMessageReply(messagesList.get(0));
					}
					mode.finish();
					break;
				case R.id.action_reaction:
					if (messagesList != null && messagesList.size() == 1) {
						chatManager.showEmojiPopupDialog(getView(), messagesList.get(0));
					}
					mode.finish();
					break;
				default:
					return false;
			}

			// Runs for every handled item. The default case returns false before reaching it, so
			// unknown items leave the selection alone.
			messageAdapter.removeAllSelection();
			messageAdapter.notifyDataSetChanged();
			loadTotalMessageCount();

			return true;
		}

		// Delete for everyone is offered only when the current user sent every selected message.
		// An empty list gives true.
		private boolean isShowEveryone(final List<Message> messagesList) {

			for (Message message : messagesList) {
				if (!message.getSender().equals(AuthenticatedUser.currentUser().getUserId())) {
					return false;
				}
			}
			return true;
		}

		private void showDeleteMessageDialog(final ActionMode mode, final List<Message> messagesList) {
			final Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_msg_delete_confirm);
			final Window window = dialog.getWindow();
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			Button btnEveryone = dialog.findViewById(R.id.btn_everyone);
			Button btnMe = dialog.findViewById(R.id.btn_me);
			Button btnCancel = dialog.findViewById(R.id.btn_cancel);

			TextView tvMessage = dialog.findViewById(R.id.tv_message);
			// The selected message count is filled into the confirmation text.
			tvMessage.setText(String.format(App.getInstance().getResources().getString(R.string.msg_delete_msg), messagesList.size()));

			btnEveryone.setVisibility(isShowEveryone(messagesList) ? (View.VISIBLE) : View.GONE);
			btnEveryone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog and the mode are closed before deleting. The list passed in is
					// still held here after onDestroyActionMode clears the adapter selection.
					dialog.dismiss();
					mode.finish();
					deleteSelectedItems(messagesList, getMessageTarget(), isGroup(), true);
				}
			});
			btnMe.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					mode.finish();
					deleteSelectedItems(messagesList, getMessageTarget(), isGroup(), false);
				}
			});
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mode.finish();
					dialog.dismiss();
				}
			});
			dialog.setCancelable(true);
			dialog.show();
		}

		protected void shareMessage(final List<Message> messagesList) {
			if (messagesList != null && messagesList.size() == 1) {
				Message message = messagesList.get(0);
				if (message.getMessageText() != null) {
					MailUtility.shareTextMessage(getActivity(), message.getMessageText().getMsgData(), false);
				}
			}
		}

		@Override
		public void onItemCheckedStateChanged(final ActionMode mode, final int position, final long id, final boolean checked) {
			// The count and the list move together. remove() drops one entry equal to the item.
			final Message item = (Message) adapter.getItem(position);
			if (checked) {
				nr++;
				messagesList.add(item);
			} else {
				nr--;
				messagesList.remove(item);
			}

			if (nr >= 1) {
				mode.setTitle(String.valueOf(nr));
			}
			if (nr > 1 || nr == 1) {
				mode.invalidate();
			}
			// Unchecking the last row ends the mode instead of leaving an empty selection bar.
			if (nr == 0) {
				mode.finish();
				messageAdapter.setSelectionStarted(false);
				messageAdapter.removeAllSelection();
			}
		}

		@Override
		public void onReplyBubbleClick(Message message, int position) {

			// This guard also keeps a null key away from Hashtable.get, which throws on null.
			if (message == null || !message.isReplyTextType() || TextUtils.isEmpty(message.getMapAppMessageKey())) {
				return;
			}

			// Kept in a field rather than a local, so the target outlives this call.
			messageIdJump = message.getMapAppMessageKey();
			// If the replied-to message is already loaded, jump straight to it. Otherwise older
			// messages are loaded first.
			Message replyOfMessage = addedMessages.get(messageIdJump);
			if (replyOfMessage != null) {
				jumpToReplyMessage(replyOfMessage);
			} else {
				// The replied message is not loaded yet, fetch older messages first
				loadMoreFromDB(1000, 1, messageAdapter.getTopMostSortDate());
			}
		}
	};

	private String targetUserName;
	private String userId;
	private String emailAddress;
	private boolean isAutoScrollOn;
	private Cursor cursor; // This is for load entire message
	int token;
	private String targetPhoneNumber;
	private String groupId; // This is unique id to identity of every group
	// chat.
	private Hashtable<String, Message> addedMessages;
	// The contact object
	private UserInfo contact;
	private Group group;
	private MessageAdapterRv messageAdapter;
	private Window window;
	private String searchQueryStr;
	private long searchMsgSortDate;
	private String searchMsgId;
	private NewChatMessageEventReceiver newChangedReceiver;
	private ChatManager chatManager;
	private CameraManager cameraManager;
	private StatusEventChangedReceiver statusEventChangedReceiver;
	private GroupUpdateEventReceiver groupUpdateEventReceiver;
	private EditText messageEditText;
	private View messageEditTextBar;
	private int unreadMsgCount;
	private List<String> integrationsList;
	private ActionMode actionMode;
	private String messageIdJump = null;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A retained instance keeps cursor, addedMessages and the listener state across a
		// configuration change. onCreate runs once, but onCreateView runs again for each new view.
		setRetainInstance(true);
		setHasOptionsMenu(true);

		if (getActivity() instanceof UserCommunicationActivity) {
			((UserCommunicationActivity) getActivity()).addRotationChangeCallback(this);
		}

		// Created before loading the bundle and messages, so lookups by message key never hit a
		// null table.
		addedMessages = new Hashtable<>();
		initializeChatManager();
		loadBundleData(getArguments());
		loadDefaultMessagesFromDB(0);
		registerBroadcastReceiver();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.chat_message_layout, container, false);
		initUI(view);
		initMessageAdapter();
		updateOptionMenu();
		initActionContextMenu();
		integrationsList = AuthenticatedUser.currentUser().getIntegrationsIds();
		initEmojiIconsPopup(getActivity().getWindow().getDecorView().getRootView().findViewById(R.id.drawer_layout));
		// Replays the cursor from the load started in onCreate into the freshly built view. With a
		// retained instance this is how a rebuilt view gets the data without a new query.
		onQueryComplete(token, null, cursor);
		messageEditTextBar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_gray_primary));
		return view;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		isAutoScrollOn = false;
		cameraManager = new CameraManager(this);

		setActionBarTitle();
		showUserProfileIcon();
		enableBackButton(getActivity());
		loadGroupDataAsync();
		updateRecentChatFragment();
	}

	private void initChatView(Bundle bundle) {
		if (getActivity() instanceof UserCommunicationActivity) {
			((UserCommunicationActivity) getActivity()).setDrawableCallBack(this);
		}

	}

	private void initMessageAdapter() {
		setupRecycleView();
		messageAdapter.setIMessageDelegate(this);
		messageAdapter.setSearchMsgId(searchMsgId);
	}

	/**
	 * Prefills the compose box with the contact's draft and places the cursor at its end.
	 */
	private void setMessageToCompose() {
		if (contact != null && !TextUtils.isEmpty(contact.msgContent)) {
			messageEditText.setText(contact.msgContent);
			Selection.setSelection(messageEditText.getText(), messageEditText.length());
		}
	}

	/**
	 * The bundle must be non-null, and contact may be absent from it. Optional extras keep their
	 * defaults when missing.
	 */
	private void loadBundleData(final Bundle bundle) {
		contact = bundle.getParcelable("extra_user_details");
		if (bundle.containsKey("extra_search_query")) {
			searchQueryStr = bundle.getString("extra_search_query");
		}
		if (bundle.containsKey("extra_sort_date")) {
			searchMsgSortDate = bundle.getLong("extra_sort_date");
		}
		if (bundle.containsKey("extra_messageId")) {
			searchMsgId = bundle.getString("extra_messageId");
		}


		if (contact != null) {
			targetPhoneNumber = contact.getPhoneNumber();
			targetUserName = contact.getDisplayName(-1);
			groupId = contact.getGroupId();
			userId = contact.getUserId();
			emailAddress = contact.getEmailAddress();
		}

		if (bundle.containsKey("extra_unread_msg_count")) {
			unreadMsgCount = bundle.getInt("extra_unread_msg_count");
		}

		// Must run after groupId is read from the contact. Otherwise a group chat would keep the
		// contact's userId.
		assignGroupIdToUserId();
	}

	/**
	 * In a group chat userId holds the group id, so one field names the chat target for both chat
	 * kinds.
	 */
	private void assignGroupIdToUserId() {
		if (isGroup()) {
			userId = groupId;
			return;
		}
	}

	@Override
	public boolean isGroup() {
		return !TextUtils.isEmpty(groupId);
	}

	@Override
	public void onResume() {
		super.onResume();

		chatManager.setChatFragmentVisible(true);

		Utility.cancelNotification(getActivity());
		if (getActivity() instanceof UserCommunicationActivity) {
			((UserCommunicationActivity) getActivity()).setTargetFragment(this);
		}
		setupChatManager();
		showChatHeaderSubTitle();
		onRotationChange(orientation);
		setUserChatStatus();
		setEditTextOnTouchLister();
		registerStatusEventChangeReceiver();
		registerNewChatMessageReceiver();
		registerGroupUpdateEventReceiver();
		MarkAllReadMessagesDataAsync();
	}

	private void setEditTextOnTouchLister() {
		messageEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View view, final MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideEmojiPopup();
					hideHoldToRecordError();
				}

				// Returning false lets the EditText still handle the touch for focus and cursor
				// placement. The listener only closes the emoji popup and the record hint first.
				return false;
			}
		});
	}

	private void registerStatusEventChangeReceiver() {
		statusEventChangedReceiver = new StatusEventChangedReceiver(uiHandler);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("${applicationId}.ACTION_SHOW_TYPING_STATUS");
		intentFilter.addAction("${applicationId}.ACTION_SHOW_ONLINE_STATUS");
		getActivity().registerReceiver(statusEventChangedReceiver, intentFilter);
	}

	private void registerNewChatMessageReceiver() {
		newChangedReceiver = new NewChatMessageEventReceiver(uiHandler);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("${applicationId}.ACTION_NEW_CHAT_MESSAGE");
		intentFilter.addAction("${applicationId}.ACTION_UPDATE_PROFILE");
		intentFilter.addAction("${applicationId}.ACTION_UPDATE_MESSAGE_STATUS");

		getActivity().registerReceiver(newChangedReceiver, intentFilter);
	}

	private void registerGroupUpdateEventReceiver() {
		groupUpdateEventReceiver = new GroupUpdateEventReceiver(uiHandler);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("${applicationId}.ACTION_NAVIGATE_TO_RECENT_CHAT");
		intentFilter.addAction("${applicationId}.ACTION_CLOSED_WINDOW");
		getActivity().registerReceiver(groupUpdateEventReceiver, intentFilter);
	}

	private void showChatHeaderSubTitle() {

		if (isGroup()) {
			// Public groups get the broadcast hint, and other groups get the group info hint. A
			// null group counts as not public.
			String str = String.format(getString((group != null && group.isPublic) ? (R.string.tap_here_for_broadcast_info_msg) : (R.string.tap_here_for_group_info_msg)));
			setActionBarSubTitle(str);

			// Message 4 is queued 1500 ms after the hint subtitle is set.
			uiHandler.sendEmptyMessageDelayed(4, 1500);

		} else {
			// In a one-to-one chat contact is dereferenced here, so it must have been present in
			// the arguments.
			if (!Utility.isEmpty(contact.getStatus())) {
				// The status is shown with a leading "#".
				String status = "#" + Utility.getValidString(contact.getStatus()).toString();
				setActionBarSubTitle(status);
				uiHandler.sendEmptyMessage(3);

			} else {
				hideActionBarSubTitle();
				uiHandler.sendEmptyMessage(3);
			}
		}
	}
}
