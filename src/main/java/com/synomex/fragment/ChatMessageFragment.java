package com.synomex.fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.synomex.GeoLeadAppCompactActivity;
import com.synomex.adapter.MessageAdapterRv;
import com.synomex.backgroundtask.LoadEarlierMessageAsyncTask;
import com.synomex.backgroundtask.NotifyingAsyncQueryHandler;
import com.synomex.broadcastreceiver.GroupUpdateEventReceiver;
import com.synomex.broadcastreceiver.StatusEventChangedReceiver;
import com.synomex.delegate.IDidDataChangedListener;
import com.synomex.delegate.IDrawerCallBack;
import com.synomex.delegate.IMessageResendDelegate;
import com.synomex.delegate.IRotationChangeCallback;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.emoji.EmojiconsPopup;
import com.synomex.model.Group;
import com.synomex.model.IntegrationCommand;
import com.synomex.model.IntegrationItem;
import com.synomex.model.Member;
import com.synomex.model.Message;
import com.synomex.model.RecentChatMessage;
import com.synomex.model.UserInfo;
import com.synomex.service.ChatManager;
import com.synomex.service.IntegrationManager;
import com.synomex.socketio.SocketIOFactory;
import com.synomex.utils.CameraManager;
import com.synomex.utils.LogUtility;
import com.synomex.utils.Utility;
import com.synomex.widgets.CircleProgressBar;
import com.synomex.widgets.IntegrationCommandsListView;
import com.synomex.widgets.MentionsPanelView;
import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class ChatMessageFragment extends BaseFragment implements View.OnClickListener,
        SocketIOFactory.SocketIOListener, IDrawerCallBack,
        SearchView.OnQueryTextListener, AdapterView.OnItemClickListener,
        IWebSocketClientEvent, IRotationChangeCallback,
        ChatManager.OnChatListener, NotifyingAsyncQueryHandler.AsyncQueryListener, SwipeRefreshLayout.OnRefreshListener, IMessageResendDelegate {

    public static final String TAG = "ChatMessageFragment";

    public static final String ACTION_TAG_SEND = "send";
    public static final String ACTION_TAG_ATTACH = "attach";

    /**
     * Request codes must stay distinct from one another so the result of each request can be told
     * apart.
     */
    public static final int UPLOAD_FROM_IMAGE_CAPTURE = 110;
    public static final int UPLOAD_FROM_GALLERY_CONTENT = 111;
    public static final int UPLOAD_VIDEO_CAPTURE = 112;
    public static final int SELECT_GALLERY_IMAGE_CODE = 1007;

    /**
     * Receivers compare these actions with equals, so a sender must broadcast exactly the same
     * string.
     */
    public static final String ACTION_UPDATE_PROFILE = "${applicationId}.ACTION_UPDATE_PROFILE";
    public static final String ACTION_NEW_CHAT_MESSAGE = "${applicationId}.ACTION_NEW_CHAT_MESSAGE";
    public static final String ACTION_SHOW_TYPING_STATUS = "${applicationId}.ACTION_SHOW_TYPING_STATUS";
    public static final String ACTION_SHOW_ONLINE_STATUS = "${applicationId}.ACTION_SHOW_ONLINE_STATUS";
    public static final String ACTION_CLOSED_WINDOW = "${applicationId}.ACTION_CLOSED_WINDOW";

    public static final String ACTION_UPDATE_MESSAGE_STATUS = "${applicationId}.ACTION_UPDATE_MESSAGE_STATUS";

    /**
     * The what codes must be unique, because handlers remove queued messages by code before
     * resending.
     */
    public static final int MSG_SHOW_TYPING = 1;
    public static final int MSG_SHOW_ONLINE = 2;
    public static final int MSG_SHOW_LAST_SEEN = 3;
    public static final int MSG_SHOW_GROUP_MEMBER_LIST = 4;
    public static final int MSG_SUCCESS_EMAIL_TRANSMISSION = 5;
    public static final int MSG_FAILED_EMAIL_TRANSMISSION = 6;
    public static final int MSG_NEW_MESSAGE_EVENT = 7;
    public static final int MSG_UPDATE_MESSAGE_EVENT = 8;
    public static final int MSG_COMMAND_TO_FIRE = 9;
    public static final int MSG_UPDATE_PROFILE_EVENT = 20;
    public static final int MSG_MESSAGE_STATUS_EVENT = 30;
    public static final int MSG_CLOSED_WINDOW = 101;
    public static final int MSG_UPDATE_RECENT = 102;

    /**
     * The mute options are 0 to 3. muteFor starts at -1, which matches none of them.
     */
    public static final int MUTE_NOTIFICATION_FOR_EIGHT_HOUR = 0;
    public static final int MUTE_NOTIFICATION_FOR_ONE_WEEK = 1;
    public static final int MUTE_NOTIFICATION_FOR_ONE_YEAR = 2;
    public static final int DISABLED_NOTIFICATION = 3;
    public static final String UNREAD_COUNT_MSG_ID = "1234567890";

    private static final int DEFAULT_LOAD_MESSAGE = 0;
    private static final int LOAD_MORE_MESSAGES = 1;

    private static final int MESSAGE_LIMIT_LOAD_MORE = 100;
    private static final int MESSAGE_LIMIT_LOAD_MORE_FIRST_PAGE = 50;
    private static final int MESSAGE_LIMIT = 15;

    private String targetUserName;
    private String userId;

    private String targetPhoneNumber;
    private long lastSeenMessageTime;
    private long searchMsgSortDate;
    private String lastSeenMessageTimeString;
    private String searchQueryStr;
    private String emailAddress;
    private String comment;
    private String title;
    private String searchMsgId;
    private Cursor cursor;
    private EditText messageEditText;
    private UserInfo contact;
    private Group group;
    private String groupId;
    private Message prevRecentMsgObj;
    private Message recentMsgObj;
    private Window window;
    private MessageAdapterRv messageAdapter;
    /**
     * Hashtable is synchronized, so single calls on it are thread-safe. Iterating values() on the
     * UI thread still sees a changing view if it is modified meanwhile.
     */
    private Hashtable<String, Message> addedMessages;

    public BroadcastReceiver postAddCommentOrLikeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The receiver can fire after the screen is gone, so work stops once the activity
                // is no longer live.
                if (!Utility.isActivityLive(getActivity())) {
                    return;
                }

                Bundle bundle = intent.getExtras();
                String messageId = bundle.getString("messageId");

                // Broadcasts without a messageId, or whose id is not found in the local store, are
                // ignored. Only a stored message can refresh its row.
                if (messageId == null) {
                    return;
                }

                Message message = Message.getMessageForMessageID(messageId);
                if (message == null) {
                    return;
                }
                onUpdateChatMessage(message);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };


    private CameraManager cameraManager;

    Handler mHandler = new Handler();

    File recordingFilePath = null;

    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            floatingHeader.setVisibility(View.GONE);
        }
    };
    IntegrationCommandsListView.OnCommandClickListener onCommandClickListener = new IntegrationCommandsListView.OnCommandClickListener() {
        @Override
        public void OnIntegrationItemClick(IntegrationItem integrationItem) {

        }

        @Override
        public void OnCommandClick(IntegrationCommand integrationCommand) {
            LogUtility.saveEventClickInfo("ChatMessageFragment , OnCommandClick(), " + integrationCommand.getName());

            hideIntegrationView();

            // Commands named in cmdClickHandlerList are never sent as chat commands; they only
            // open a separate activity.
            if (IntegrationManager.cmdClickHandlerList.contains(integrationCommand.getName())) {

                startActivity(new Intent(getActivity() , GeoLeadAppCompactActivity.class));

                return;
            }

            // Help commands and commands without parameters are fired at once. Any other command
            // first collects its parameters in a full-screen dialog.
            if (integrationCommand.getCommand().contains("help") || integrationCommand.getParams() == null || integrationCommand.getParams().size() == 0) {
                android.os.Message message = new android.os.Message();
                message.obj = integrationCommand.getCommand();
                message.what = MSG_COMMAND_TO_FIRE;
                uiHandler.sendMessage(message);
                return;
            }

            final IntegrationCmdParamFragment fragment = new IntegrationCmdParamFragment();
            fragment.setFullScreen(true);
            fragment.setIntegrationCommand(integrationCommand);
            fragment.setCommandListener(new IntegrationCmdParamFragment.CommandListener() {
                @Override
                public void fireCommand(IntegrationCommand command) {
                    LogUtility.saveEventClickInfo("ChatMessageFragment ,fireCommand(), " + command.getName());

                    String commandStr = command.getFormattedCommand();
                    // An empty formatted command returns early and leaves the dialog open, so
                    // nothing is fired.
                    if (TextUtils.isEmpty(commandStr)) {
                        return;
                    }
                    Utility.hideSoftKeyboard(getActivity(), getActivity().getCurrentFocus().getWindowToken());
                    fragment.dismiss();

                    android.os.Message message = new android.os.Message();
                    message.obj = commandStr;
                    message.what = MSG_COMMAND_TO_FIRE;
                    uiHandler.sendMessage(message);
                }
            });

            fragment.show(getFragmentManager(), IntegrationCmdParamFragment.TAG);
        }
    };
    private StatusEventChangedReceiver statusEventChangedReceiver;

    private class loadGroupDataAsyncTask extends AsyncTask<Void, Void, Group> {
        @Override
        protected Group doInBackground(Void... params) {
            return Group.getGroupInfo(groupId);
        }

        @Override
        protected void onPostExecute(Group group) {
            super.onPostExecute(group);
            // The result is dropped if the fragment is no longer visible, nothing was found or the
            // task was cancelled, so a late load never replaces the current group.
            if (!isVisible()) {
                return;
            }
            if (group == null || isCancelled()) {
                return;
            }
            ChatMessageFragment.this.group = group;
            if (isVisible()) {
                showChatHeaderSubTitle();
            }
        }
    }

    public BroadcastReceiver updateUserOrGroupProfile = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String thumbUrl = "";
            try {
                Bundle bundle = intent.getExtras();
                if (bundle == null) {
                    return;
                }
                String userName = bundle.getString("extra_user_name");
                String userId = bundle.getString("extra_user_id");

                if (bundle.containsKey("groupThumbUrl")) {
                    thumbUrl = bundle.getString("groupThumbUrl");
                }

                // Both the id and the name are required. The title and subtitle are refreshed even
                // when no thumbnail arrives, but profileThumbURL only changes when a non-empty URL
                // is present.
                if(TextUtils.isEmpty(userId) || TextUtils.isEmpty(userName)){
                    return;
                }

                if (isVisible() && isUpdateActionBarTitle(userId)) {
                    contact.name = userName;
                    setActionBarTitle();
                    showChatHeaderSubTitle();

                    if(mentionsPanelView != null){
                        mentionsPanelView.onBindData(groupId);
                    }

                    if (TextUtils.isEmpty(thumbUrl)) {
                        return;
                    }

                    contact.profileThumbURL = thumbUrl;
                    downloadProfileThumbIfNeeded(context, thumbUrl);

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Holds the user ids of members already appended to group.groupMembers, so a repeated
     * GROUP_MEMBER_ADDED broadcast for the same user does not add that member twice.
     */
    private Set<String> grpMemberSet = new HashSet<>();
    public BroadcastReceiver groupMemberAddOrRemoveReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if(!Utility.isActivityLive(getActivity())){
                    return;
                }

                if (intent.getAction().equals("${applicationId}.USER_STATUS_CHANGED")) {
                    String status = intent.getStringExtra("status");
                    String userId = intent.getStringExtra("userId");

                    // The status is stored only when it concerns the contact this chat is open
                    // with.
                    if(contact != null && userId.equals(contact.getUserId())){
                        contact.setStatus(status);
                    }

                } else if (intent.getAction().equals("${applicationId}.GROUP_MEMBER_ADDED")
                        || intent.getAction().equals("${applicationId}.GROUP_MEMBER_REMOVED")) {

                    Member member = intent.getParcelableExtra("Member");

                    // Membership changes are ignored until the group has been loaded.
                    if (group == null || member == null) {
                        return;
                    }

                    // Mentions are rebound for both additions and removals, before the member list
                    // itself is updated.
                    if(mentionsPanelView != null){
                        mentionsPanelView.onBindData(groupId);
                    }

                    if (intent.getAction().equals("${applicationId}.GROUP_MEMBER_ADDED")) {

                        if (!grpMemberSet.contains(member.userId)) {
                            group.groupMembers.add(member);
                            grpMemberSet.add(member.userId);
                        }
                    } else if (intent.getAction().equals("${applicationId}.GROUP_MEMBER_REMOVED")) {
                        removeGroupMemberFromList(member);
                    }
                    showGroupMembersOnChatHeaderSubTitle();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private ChatManager chatManager;
    /**
     * The initial state is not typing. typingRunnable returns to it through resetTypingStatus.
     */
    private int typingState = STATE_NONE;

    private MentionsPanelView mentionsPanelView;

    public BroadcastReceiver allPostOrNoteDeletedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                final int messageType = intent.getExtras().getInt("messageType");
                // The deletion is posted to the UI thread because it changes the adapter backing
                // the RecyclerView.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (addedMessages == null || messageAdapter == null) {
                            return;
                        }
                        // Every added message of the broadcast type is deleted, not just the first
                        // match.
                        for (Message message : addedMessages.values()) {
                            if (message != null && message.getType() == messageType) {
                                messageAdapter.deleteMessage(message);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private LinearLayout slidingCancelLayout;
    private LinearLayout slideTextLayout;
    private boolean isActivityResumed = true;
    private int muteFor = -1;
    private IDidDataChangedListener didDataChangedListener;

    private NewChatMessageEventReceiver newChangedReceiver;

    public class NewChatMessageEventReceiver extends BroadcastReceiver {

        public Handler handler;

        public NewChatMessageEventReceiver(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();

            if (action.equals(ACTION_NEW_CHAT_MESSAGE)) {
                // Removing any pending event of the same kind before sending coalesces a burst of
                // broadcasts into a single queued event per kind, so the handler does not repeat
                // the same refresh.
                handler.removeMessages(MSG_NEW_MESSAGE_EVENT);
                handler.sendEmptyMessage(MSG_NEW_MESSAGE_EVENT);
            } else if (action.equals(ACTION_UPDATE_PROFILE)) {
                handler.removeMessages(MSG_UPDATE_PROFILE_EVENT);
                handler.sendEmptyMessage(MSG_UPDATE_PROFILE_EVENT);
            } else if (action.equals(ACTION_UPDATE_MESSAGE_STATUS)) {
                handler.removeMessages(MSG_MESSAGE_STATUS_EVENT);
                handler.sendEmptyMessage(MSG_MESSAGE_STATUS_EVENT);
            }
        }
    }

    /**
     * LinkedHashMap keeps mentions in insertion order even though the field is declared as
     * HashMap.
     */
    private HashMap<String, String> mentionsMap = new LinkedHashMap<>();

    private GroupUpdateEventReceiver groupUpdateEventReceiver;

    private String messageIdJump;

    private Runnable typingRunnable = new Runnable() {
        @Override
        public void run() {
            resetTypingStatus();
        }
    };

    private RecyclerView chatMsgList;
    private int limit = 0;
    private boolean isAutoScrollOn;
    private boolean isRemoveUnreadMessage = false;

    private LoadEarlierMessageAsyncTask loadTask = null;
    private boolean isMemberNoLonger = false;

    private int unReadMsgCountScrollBubble = 0;
    private TextView msgScrollUnReadCount;
    private FrameLayout scrollBottomView;
    private ImageButton buttonScrollBottom;

    private View messageReplyLayout;

    private long touchDonwTime = 0L;
    private loadGroupDataAsyncTask loadGroupDataAsyncTask = null;
    private MarkAllReadMessagesAsyncTask markAllReadMessagesAsyncTask = null;
    private boolean isLoadedFromServer = true;
    private FrameLayout chatAttachView;
    private Uri mImageUri;
    private EmojiconsPopup popup;

    private View messageEditTextBar;
    private ImageButton buttonSend;
    private ImageButton buttonMessageSendNow;
    private ImageView buttonMicroPhone;
    private FrameLayout frameLayout;

    private boolean isIntegrationViewOpen;
    private ImageButton buttonEmoji;
    private TextView floatingHeader;

    private int selFileBucketType;

    private LinearLayout childLayout;
    private ImageButton microphoneBlinkIv;
    private Chronometer mChronometer;
    private TextView errHoldToRelease;
    private boolean isMentionsOpen;
    private List<String> integrationsList;

    private MenuItem clearChatMenuItem;
    private MenuItem emailChatMenuItem;
    private CircleProgressBar circleProgressBar;
    private int mTotalMessageCount;
    private ActionMode actionMode;

    private boolean shouldCallUnreadApi;

    boolean hasMessageFound;
    int indexOfUnreadMsg;
    int token;
    private SwipeRefreshLayout swipeLayout;

    private int unreadMsgCount;

    private View.OnLayoutChangeListener onLayoutChangeListener = new View.OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View v, int left, int top, int right,
                                   int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Scroll to the bottom when the layout shrinks.
            if (bottom < oldBottom) {
                // The scroll is posted 10 ms later instead of being done inside the layout
                // callback. An empty list is skipped.
                chatMsgList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (chatMsgList.getAdapter().getItemCount() > 0) {
                            scrollToBottomIfNeed();
                        }
                    }
                }, 10);
            }
        }
    };

    /**
     * The timer runs 3000 ms and ticks every 1000 ms. Ticks are ignored, so the only effect is
     * hiding the hold-to-record error 3 seconds after start.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(3000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // ignore time ticks
        }

        @Override
        public void onFinish() {
            hideHoldToRecordError();
        }
    };


    private class MarkAllReadMessagesAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Order: the recent-chat entry is saved first, then received messages are marked read,
            // then chatManager updates read and delivery status. All of this runs on a background
            // thread.
            if (recentMsgObj != null) {
                RecentChatMessage.updateRecentChatMessage(recentMsgObj);
            }

            Message.markReadAllReceivedMessages(getAppContext(), getMessageTarget(), isGroup());
            chatManager.updateMessageReadDeliveryStatus();
            return null;
        }
    }

    /**
     * STATE_NONE is used earlier to initialise typingState. That forward reference is legal only
     * because this is a compile-time constant.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_TYPING = 1;

}
