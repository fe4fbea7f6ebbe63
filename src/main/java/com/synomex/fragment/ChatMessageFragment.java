/*
 * Shows and drives one chat conversation, either personal or group. It uses a RecyclerView of
 * messages and a compose bar that sends text, slash commands, mentions, replies, voice notes and
 * media. Messages are read from the local ChatMessage content provider in pages: a synchronous
 * first query in onCreate, then LoadMessageToList tasks bounded by sortDate.
 * LoadEarlierMessageAsyncTask asks the server once the database runs out. addedMessages is the
 * shared index of every message bound to messageAdapter and keeps each messageId from being bound
 * twice. Events from ChatManager callbacks, broadcasts and timers go through uiHandler, so list
 * and header changes run on the main thread.
 */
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
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import androidx.core.app.ActivityCompat;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.synomex.App;
import com.synomex.MainActivity;
import com.synomex.R;
import com.synomex.service.AudioRecordingManager;
import com.synomex.utils.FileUtility;
import java.util.ArrayList;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Selection;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import androidx.core.content.ContextCompat;
import com.synomex.UserCommunicationActivity;
import com.synomex.model.AuthenticatedUser;
import com.synomex.service.AppConfigManager;
import com.synomex.utils.MailUtility;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.SubMenu;
import android.view.inputmethod.EditorInfo;
import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.synomex.FilesActivity;
import com.synomex.GlobalSearchActivity;
import com.synomex.WebAppActivity;
import com.synomex.delegate.EndlessRecyclerOnScrollListener;
import com.synomex.model.User;
import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.text.method.TextKeyListener;
import android.view.inputmethod.InputMethodManager;
import com.synomex.TermsAndConditionAppCompactActivity;
import com.synomex.pref.SynomexPref;
import com.synomex.service.ContactManager;
import com.synomex.service.SocketManager;
import com.synomex.widgets.CustomLinearLayoutManager;
import com.synomex.widgets.DividerItemDecoration;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.res.Configuration;
import android.util.Base64;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import com.synomex.emoji.EmojiconGridView;
import com.synomex.emoji.model.Emojicon;
import com.synomex.model.MessageFile;
import com.synomex.utils.MessageFileUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.TypefaceUtils;
import com.synomex.utils.UriUtility;
import com.synomex.widgets.ProgressDialogManager;
import io.socket.client.Ack;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.pm.ActivityInfo;
import android.widget.Toast;
import com.synomex.backgroundtask.AsyncImagePresenter;
import com.synomex.model.MessageText;
import com.synomex.model.UserChatStatusStore;
import com.synomex.synchronizer.GetUserLastSeenV2Task;
import android.app.AlertDialog;
import android.os.Build;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.synomex.database.Tables;
import com.synomex.delegate.EndlessTopRecyclerOnScrollListener;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.graphics.BitmapFactory;
import android.text.InputFilter;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import com.github.clans.fab.FloatingActionButton;
import com.koushikdutta.ion.Ion;
import com.synomex.UploadFileActivity;
import com.synomex.WebActivity;
import com.synomex.constant.AppConstant;
import com.synomex.dao.ChatBGDAO;
import com.synomex.service.ChatBGManager;
import com.synomex.model.dto.ChatBG;
import com.synomex.model.dto.Integration;
import com.synomex.widgets.NonSwipableViewPager;
import java.io.ByteArrayInputStream;
import android.os.SystemClock;
import android.view.animation.TranslateAnimation;
import com.synomex.synchronizer.WebSocketClientEvent;
import com.synomex.utils.MessageThumbUtility;
import com.synomex.utils.ThemeUtils;
import android.content.pm.PackageManager;

public class ChatMessageFragment extends BaseFragment implements View.OnClickListener,
        SocketIOFactory.SocketIOListener, IDrawerCallBack,
        SearchView.OnQueryTextListener, AdapterView.OnItemClickListener,
        IWebSocketClientEvent, IRotationChangeCallback,
        ChatManager.OnChatListener, NotifyingAsyncQueryHandler.AsyncQueryListener, SwipeRefreshLayout.OnRefreshListener, IMessageResendDelegate {

    public static final String TAG = "ChatMessageFragment";

    /**
     * Values for buttonSend's tag. initUI sets the same "attach" string, and
     * performSendButtonAction only logs whether the tag equals the send value.
     */
    public static final String ACTION_TAG_SEND = "send";
    public static final String ACTION_TAG_ATTACH = "attach";

    /**
     * Request codes for UploadFileActivity. onActivityResult starts the upload screen with one of
     * the UPLOAD_* codes. It then reads that screen's imageUri, title and comment back under the
     * same code and turns them into a message.
     */
    public static final int UPLOAD_FROM_IMAGE_CAPTURE = 110;
    public static final int UPLOAD_FROM_GALLERY_CONTENT = 111;
    public static final int UPLOAD_VIDEO_CAPTURE = 112;
    public static final int SELECT_GALLERY_IMAGE_CODE = 1007;

    /**
     * Broadcast actions. The IntentFilters in registerNewChatMessageReceiver,
     * registerStatusEventChangeReceiver and registerGroupUpdateEventReceiver add the same literal
     * strings, so a sender must use these exact values to reach the fragment.
     */
    public static final String ACTION_UPDATE_PROFILE = "${applicationId}.ACTION_UPDATE_PROFILE";
    public static final String ACTION_NEW_CHAT_MESSAGE = "${applicationId}.ACTION_NEW_CHAT_MESSAGE";
    public static final String ACTION_SHOW_TYPING_STATUS = "${applicationId}.ACTION_SHOW_TYPING_STATUS";
    public static final String ACTION_SHOW_ONLINE_STATUS = "${applicationId}.ACTION_SHOW_ONLINE_STATUS";
    public static final String ACTION_CLOSED_WINDOW = "${applicationId}.ACTION_CLOSED_WINDOW";

    public static final String ACTION_UPDATE_MESSAGE_STATUS = "${applicationId}.ACTION_UPDATE_MESSAGE_STATUS";

    /**
     * "what" codes for uiHandler. MSG_UPDATE_PROFILE_EVENT is tested before the switch.
     * MSG_CLOSED_WINDOW and MSG_UPDATE_RECENT sit in the nested switch together with
     * GroupInfoFragment.MSG_NAVIGATE_TO_RECENT_CHAT. Every other code is handled by the outer
     * switch.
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
     * Mute choices. muteNotificationForGroup compares the index picked in the mute dialog, held in
     * muteFor, against DISABLED_NOTIFICATION to decide whether a mute start time is recorded.
     */
    public static final int MUTE_NOTIFICATION_FOR_EIGHT_HOUR = 0;
    public static final int MUTE_NOTIFICATION_FOR_ONE_WEEK = 1;
    public static final int MUTE_NOTIFICATION_FOR_ONE_YEAR = 2;
    public static final int DISABLED_NOTIFICATION = 3;
    /**
     * Key under which the synthetic unread strip is stored in addedMessages.
     * getUnreadCountMessageObject assigns it, and removeUnreadMessageStripFromList and
     * deleteSelectedItems look it up.
     */
    public static final String UNREAD_COUNT_MSG_ID = "1234567890";

    /**
     * Query tokens. DEFAULT_LOAD_MESSAGE is the first page, which also binds the unread strip and
     * sets the scroll position. LOAD_MORE_MESSAGES prepends older pages. onQueryComplete and
     * LoadMessageToList.onPostExecute branch on these.
     */
    private static final int DEFAULT_LOAD_MESSAGE = 0;
    private static final int LOAD_MORE_MESSAGES = 1;

    /**
     * Page sizes. MESSAGE_LIMIT is added to limit on each loadMoreMessagesFromDB call.
     * loadMoreMessagesData(int) picks between the two load-more sizes: 50 when the scroll listener
     * reports a count of 1, 100 otherwise.
     */
    private static final int MESSAGE_LIMIT_LOAD_MORE = 100;
    private static final int MESSAGE_LIMIT_LOAD_MORE_FIRST_PAGE = 50;
    private static final int MESSAGE_LIMIT = 15;

    private String targetUserName;
    /**
     * Peer user id for a personal chat. assignGroupIdToUserId replaces it with groupId for a group
     * chat, so it serves as chat room id, recent-entry key and query target in both cases.
     */
    private String userId;

    private String targetPhoneNumber;
    /**
     * Local milliseconds converted from the contact's UTC last-seen string. The raw string from
     * the last server fetch is kept below, so updateLastSeen can skip a refetch while the contact
     * still holds that same value.
     */
    private long lastSeenMessageTime;
    /**
     * Comes from extra_sort_date when the chat opens from search. The next query adds "sortDate
     * >=" this value and then zeroes it, so later pages page normally.
     */
    private long searchMsgSortDate;
    private String lastSeenMessageTimeString;
    private String searchQueryStr;
    private String emailAddress;
    private String comment;
    private String title;
    private String searchMsgId;
    /**
     * Holds the synchronous first-page query from onCreate until onCreateView binds it. onPause
     * closes it and sets it to null.
     */
    private Cursor cursor;
    private EditText messageEditText;
    private UserInfo contact;
    private Group group;
    private String groupId;
    /**
     * recentMsgObj is the latest message to store as this chat's recent entry. prevRecentMsgObj is
     * the one present when the first page loaded, so updateRecentChatFragment writes only when the
     * id has changed since then.
     */
    private Message prevRecentMsgObj;
    private Message recentMsgObj;
    private Window window;
    private MessageAdapterRv messageAdapter;
    /**
     * Every Message bound to messageAdapter, keyed by messageId. The cursor readers skip ids
     * already present and addNewChatMessage ignores duplicates. updateMessageStatus and the reply
     * jump find loaded copies here, and the unread strip lives here too. Being a Hashtable, each
     * single get or put is synchronized.
     */
    private Hashtable<String, Message> addedMessages;

    /**
     * Registered on the application context for POST_COMMENT_LIKE_ADDED and NOTE_UPDATED. It
     * reloads the message named by the messageId extra and passes it to onUpdateChatMessage, so
     * the refresh reaches the list through uiHandler. A missing id or unknown message is ignored,
     * and any exception is printed rather than thrown.
     */
    public BroadcastReceiver postAddCommentOrLikeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // This receiver stays registered until onDestroy, so it must stop by itself once
                // the activity is gone.
                if (!Utility.isActivityLive(getActivity())) {
                    return;
                }

                Bundle bundle = intent.getExtras();
                String messageId = bundle.getString("messageId");

                if (messageId == null) {
                    return;
                }

                // Reloaded from the database so the update carries the latest comment, like or
                // note state rather than whatever copy is in the list.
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

    /**
     * Main-thread handler used only to post and cancel mRunnable, which hides the floating date
     * header.
     */
    Handler mHandler = new Handler();

    /**
     * Audio file of the recording in progress, or null when idle. The microphone touch listener
     * treats non-null as "recording active" and clears it after sending or cancelling.
     */
    File recordingFilePath = null;

    /**
     * Hides the floating date header. It is posted 1 s after scrolling becomes idle and removed
     * again as soon as a new scroll starts.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            floatingHeader.setVisibility(View.GONE);
        }
    };
    /**
     * Handles taps in the slash-command list shown in beepsContainer. Three outcomes: commands
     * named in IntegrationManager.cmdClickHandlerList open GeoLeadAppCompactActivity instead of
     * sending; commands containing help, or without parameters, are sent as they are; all others
     * open IntegrationCmdParamFragment so the user fills in parameters first.
     */
    IntegrationCommandsListView.OnCommandClickListener onCommandClickListener = new IntegrationCommandsListView.OnCommandClickListener() {
        @Override
        public void OnIntegrationItemClick(IntegrationItem integrationItem) {

        }

        @Override
        public void OnCommandClick(IntegrationCommand integrationCommand) {
            LogUtility.saveEventClickInfo("ChatMessageFragment , OnCommandClick(), " + integrationCommand.getName());

            // Closes the command list before any of the three outcomes, so the panel never stays
            // open behind the next screen.
            hideIntegrationView();

            if (IntegrationManager.cmdClickHandlerList.contains(integrationCommand.getName())) {

                startActivity(new Intent(getActivity() , GeoLeadAppCompactActivity.class));

                return;
            }

            // Example: a command "help", or one whose params list is null or empty, is posted as
            // MSG_COMMAND_TO_FIRE with its raw command string. uiHandler then passes that string
            // to sendMessage.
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
                    // An empty formatted command leaves the parameter dialog open so the user can
                    // correct the input.
                    if (TextUtils.isEmpty(commandStr)) {
                        return;
                    }
                    // The keyboard is hidden through the currently focused view's window token
                    // before the dialog is dismissed. The command then goes through uiHandler
                    // rather than straight to sendMessage.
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

    /**
     * Reads the Group row for groupId off the main thread. The result is applied only when the
     * fragment is still visible, the row exists and the task was not cancelled. The header
     * subtitle is then redrawn with broadcast or group wording.
     */
    private class loadGroupDataAsyncTask extends AsyncTask<Void, Void, Group> {
        @Override
        protected Group doInBackground(Void... params) {
            return Group.getGroupInfo(groupId);
        }

        @Override
        protected void onPostExecute(Group group) {
            super.onPostExecute(group);
            if (!isVisible()) {
                return;
            }
            if (group == null || isCancelled()) {
                return;
            }
            // Assigns the outer field, which later feeds the member list, mute state,
            // isPublicGroup and the removal alert.
            ChatMessageFragment.this.group = group;
            if (isVisible()) {
                showChatHeaderSubTitle();
            }
        }
    }

    /**
     * Registered on the application context for UPDATE_CHAT_PROFILE. It acts only when both the id
     * and name extras are present and the id matches this chat (groupId for groups, userId
     * otherwise). It then refreshes the contact name, title, subtitle and mentions panel, and
     * stores and downloads an optional groupThumbUrl.
     */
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

                if(TextUtils.isEmpty(userId) || TextUtils.isEmpty(userName)){
                    return;
                }

                // isVisible keeps the change away from a header the user cannot see; a hidden chat
                // picks the name up from the database on MSG_UPDATE_PROFILE_EVENT instead.
                if (isVisible() && isUpdateActionBarTitle(userId)) {
                    contact.name = userName;
                    setActionBarTitle();
                    showChatHeaderSubTitle();

                    if(mentionsPanelView != null){
                        mentionsPanelView.onBindData(groupId);
                    }

                    // Without a thumbnail URL only the name change is applied, and the header icon
                    // stays as it was.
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
     * userIds already in group.groupMembers. loadGroupMemberSet fills it, and the member receiver
     * uses it to ignore a repeated GROUP_MEMBER_ADDED for the same user.
     */
    private Set<String> grpMemberSet = new HashSet<>();
    /**
     * Registered on the application context for member added, member removed and user status
     * changes. A status change updates contact only when its userId matches. An added member is
     * appended only if grpMemberSet lacks its userId; a removed member goes through
     * removeGroupMemberFromList. Both refresh the mentions panel and the member names in the
     * header.
     */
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

                    // Personal chats only: userId extra must match the contact, so statuses of
                    // other users are ignored.
                    if(contact != null && userId.equals(contact.getUserId())){
                        contact.setStatus(status);
                    }

                } else if (intent.getAction().equals("${applicationId}.GROUP_MEMBER_ADDED")
                        || intent.getAction().equals("${applicationId}.GROUP_MEMBER_REMOVED")) {

                    Member member = intent.getParcelableExtra("Member");

                    // Member events that arrive before the group row has loaded are dropped,
                    // because there is no list to edit yet.
                    if (group == null || member == null) {
                        return;
                    }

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
     * Typing state last sent to the peer. It becomes STATE_TYPING at the first non-blank keystroke
     * and returns to STATE_NONE when the field empties or resetTypingStatus runs.
     */
    private int typingState = STATE_NONE;

    private MentionsPanelView mentionsPanelView;

    /**
     * Registered on the application context for ALL_POST_OR_NOTE_DELETED. It removes from the
     * adapter every loaded message whose type equals the messageType extra. The removal is posted
     * with runOnUiThread and checks that the map and adapter exist first.
     */
    public BroadcastReceiver allPostOrNoteDeletedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                final int messageType = intent.getExtras().getInt("messageType");
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (addedMessages == null || messageAdapter == null) {
                            return;
                        }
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
    /**
     * Index chosen in the mute dialog. It is -1 until the dialog first opens, and
     * muteNotificationForGroup does nothing while it is -1.
     */
    private int muteFor = -1;
    private IDidDataChangedListener didDataChangedListener;

    private NewChatMessageEventReceiver newChangedReceiver;

    /**
     * Turns three broadcast actions into empty uiHandler messages. Calling removeMessages before
     * sendEmptyMessage keeps at most one pending message per action, so a burst of broadcasts
     * collapses into a single handler pass.
     */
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
     * Display name to userId for users picked in the mentions panel. A LinkedHashMap, so
     * generateMentionsJSONArrayString emits mentions in the order they were picked; picking the
     * same name again keeps one entry with the newer id.
     */
    private HashMap<String, String> mentionsMap = new LinkedHashMap<>();

    private GroupUpdateEventReceiver groupUpdateEventReceiver;

    /**
     * messageId of the message a reply bubble points to. It is kept while older pages load so
     * LoadMessageToList.onPostExecute can retry the jump; jumpToReplyMessage clears it.
     */
    private String messageIdJump;

    /**
     * Posted 1 s after each keystroke and reposted on the next, so resetTypingStatus runs only
     * after a one-second pause in typing.
     */
    private Runnable typingRunnable = new Runnable() {
        @Override
        public void run() {
            resetTypingStatus();
        }
    };

    private RecyclerView chatMsgList;
    /**
     * Row limit for loadMoreMessagesFromDB. It grows by MESSAGE_LIMIT on every call, and is set to
     * the unread count for the first page when that count is above 10.
     */
    private int limit = 0;
    /**
     * False until the first page has set the scroll position. onConfigurationChanged and leaving
     * multi-select reset it, so the next default load positions the list again.
     */
    private boolean isAutoScrollOn;
    /**
     * Set once a deleted message sat below the unread strip; deleteSelectedItems then removes the
     * strip. It is only ever set to true, so after that later deletions skip the position
     * comparison.
     */
    private boolean isRemoveUnreadMessage = false;

    private LoadEarlierMessageAsyncTask loadTask = null;
    /**
     * Set when this user is removed from the group. It stops updateRecentChatFragment from writing
     * the recent entry afterwards.
     */
    private boolean isMemberNoLonger = false;

    /**
     * Number shown on the scroll-to-bottom button: new messages that arrived while the button was
     * visible. showOrHideScrollDownButton(false) zeroes it.
     */
    private int unReadMsgCountScrollBubble = 0;
    private TextView msgScrollUnReadCount;
    private FrameLayout scrollBottomView;
    private ImageButton buttonScrollBottom;

    private View messageReplyLayout;

    /**
     * Holds the press start time after ACTION_DOWN. It is overwritten with the press duration in
     * ms on ACTION_UP or ACTION_CANCEL.
     */
    private long touchDonwTime = 0L;
    private loadGroupDataAsyncTask loadGroupDataAsyncTask = null;
    private MarkAllReadMessagesAsyncTask markAllReadMessagesAsyncTask = null;
    /**
     * Set when a server fetch of earlier messages starts. No line in the fragment sets it back to
     * false, so getMessagesFromServer runs at most one fetch per fragment instance.
     */
    private boolean isLoadedFromServer = false;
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

    /**
     * Storage target for new file messages: 0 from the plain attach button, or the 1, 2 or 3
     * passed to checkConfigOrUploadFileToServer by the cloud buttons. It is copied into every file
     * message created here.
     */
    private int selFileBucketType;

    private LinearLayout childLayout;
    private ImageButton microphoneBlinkIv;
    private Chronometer mChronometer;
    private TextView errHoldToRelease;
    private boolean isMentionsOpen;
    /**
     * Integration ids of the current user, read in onCreateView. They decide whether the attach
     * button opens the cloud storage panel and which cloud buttons it shows.
     */
    private List<String> integrationsList;

    private MenuItem clearChatMenuItem;
    private MenuItem emailChatMenuItem;
    private CircleProgressBar circleProgressBar;
    /**
     * Total used by shouldShowLoadMoreButton. It is loaded from the database after the first page
     * and after each multi-select action, incremented for every message added, and zeroed when the
     * chat is cleared.
     */
    private int mTotalMessageCount;
    private ActionMode actionMode;

    /**
     * Set when a first-page query starts with unread messages pending, and cleared once
     * updateUnreadCountV2 has been called for that page.
     */
    private boolean shouldCallUnreadApi;

    /**
     * Set when a search sortDate was applied to a query. The found message is then the oldest row
     * loaded, so loadDefaultMessagesToListV2 scrolls to the top instead of the bottom.
     */
    boolean hasMessageFound;
    /**
     * List index of the first unread message. It is computed in getUnreadCountMessageObject and
     * used once as a scroll target.
     */
    int indexOfUnreadMsg;
    /**
     * Token of the last loadMoreMessagesFromDB call. onCreateView passes it to onQueryComplete
     * together with the stored cursor.
     */
    int token;
    private SwipeRefreshLayout swipeLayout;

    /**
     * Unread count passed in extra_unread_msg_count. It sizes the first page and the unread strip,
     * and is zeroed once the strip is built or the user sends a message.
     */
    private int unreadMsgCount;

    private View.OnLayoutChangeListener onLayoutChangeListener = new View.OnLayoutChangeListener() {

        @Override
        public void onLayoutChange(View v, int left, int top, int right,
                                   int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Scroll to the bottom when the layout shrinks.
            if (bottom < oldBottom) {
                // The 10 ms post lets the RecyclerView finish its new layout first.
                // scrollToBottomIfNeed then moves only when the scroll button is hidden, so
                // opening the keyboard keeps the last message in view but does not pull a user
                // away from older messages.
                chatMsgList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The count check keeps an empty list from being scrolled to position -1.
                        if (chatMsgList.getAdapter().getItemCount() > 0) {
                            scrollToBottomIfNeed();
                        }
                    }
                }, 10);
            }
        }
    };

    /**
     * Keeps the hold-to-record hint visible for 3 s; the 1 s ticks are ignored.
     * showHoldToRecordError cancels and restarts it, so another short tap starts the full 3 s
     * again.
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


    /**
     * Started from each onResume. Off the main thread it writes recentMsgObj as the recent entry,
     * marks all received messages of this chat read in the database, and asks chatManager to
     * update read and delivery status.
     */
    private class MarkAllReadMessagesAsyncTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            if (recentMsgObj != null) {
                RecentChatMessage.updateRecentChatMessage(recentMsgObj);
            }

            Message.markReadAllReceivedMessages(getAppContext(), getMessageTarget(), isGroup());
            chatManager.updateMessageReadDeliveryStatus();
            return null;
        }
    }

    /**
     * Values for typingState.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_TYPING = 1;
    // Hold-to-record handling for the microphone button: press starts recording,
    // sliding away cancels it, releasing sends it (or shows a hint if it was too short).
    private View.OnTouchListener onTouchMicroPhoneButtonListener = new View.OnTouchListener() {
        // Touch position at ACTION_DOWN. Only prevX is compared, against the current X, to detect
        // slide-to-cancel.
        float prevX;
        float prevY;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            try {
                // All three permissions must be granted before recording. On ACTION_DOWN without
                // them TedPermission asks, and the event is consumed by returning true. Both
                // listener bodies are empty, so after granting the user has to press again to
                // record.
                int checkSelfPermission = ActivityCompat.checkSelfPermission(ChatMessageFragment.this.getActivity(),
                        "android.permission.RECORD_AUDIO");
                int checkSelfPermission1 = ActivityCompat.checkSelfPermission(ChatMessageFragment.this.getActivity(),
                        "android.permission.WRITE_EXTERNAL_STORAGE");
                int checkSelfPermission2 = ActivityCompat.checkSelfPermission(ChatMessageFragment.this.getActivity(),
                        "android.permission.READ_EXTERNAL_STORAGE");
                // 0 is PERMISSION_GRANTED / ACTION_DOWN
                if ((checkSelfPermission != PackageManager.PERMISSION_GRANTED || checkSelfPermission1 != PackageManager.PERMISSION_GRANTED || checkSelfPermission2 != PackageManager.PERMISSION_GRANTED)
                        && event.getAction() == MotionEvent.ACTION_DOWN) {
                    new TedPermission(ChatMessageFragment.this.getActivity())
                            .setPermissionListener(new PermissionListener() {
                        @Override
                        public void onPermissionDenied(ArrayList<String> list) {}

                        @Override
                        public void onPermissionGranted() {}
                    }).setPermissions("android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE",
                            "android.permission.READ_EXTERNAL_STORAGE").check();
                    return true;
                }
                // Event routing: MOVE may cancel, UP and CANCEL fall through to finish the
                // recording, any other non-DOWN action is ignored, and DOWN starts recording.
                int action = event.getAction();
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action != MotionEvent.ACTION_UP) {
                        // ACTION_MOVE: cancel recording when slid far enough
                        if (action == MotionEvent.ACTION_MOVE) {
                            // Cancels only while a recording is active. The file is deleted and
                            // recordingFilePath cleared, so the UP that follows finds nothing to
                            // send.
                            if (ChatMessageFragment.this.isSlideToCancel(ChatMessageFragment.this.getX(event), prevX)
                                    && ChatMessageFragment.this.recordingFilePath != null) {
                                ChatMessageFragment.this.slidingCancelLayout.clearAnimation();
                                AudioRecordingManager.getInstance().stopRecording();
                                ChatMessageFragment.this.slideToRight(ChatMessageFragment.this.slidingCancelLayout);
                                FileUtility.deleteFileFromPath(ChatMessageFragment.this.recordingFilePath.getPath());
                                ChatMessageFragment.this.recordingFilePath = null;
                            }
                            return false;
                        }
                        if (action != MotionEvent.ACTION_CANCEL) {
                            return false;
                        }
                    }
                    // ACTION_UP / ACTION_CANCEL: finish recording
                    ChatMessageFragment.this.setEditTextFocus(true);
                    if (ChatMessageFragment.this.recordingFilePath != null) {
                        // Turns the stored start time into the press duration. Example: DOWN at
                        // 1000 ms and UP at 1300 ms leave 300.
                        ChatMessageFragment.this.touchDonwTime = System.currentTimeMillis()
                                - ChatMessageFragment.this.touchDonwTime;
                        ChatMessageFragment.this.slidingCancelLayout.clearAnimation();
                        ChatMessageFragment.this.slideToRight(ChatMessageFragment.this.slidingCancelLayout);
                        AudioRecordingManager.getInstance().stopRecording();
                        // The chronometer reads 00:00 until one full second has passed, so a
                        // recording shorter than that is deleted instead of sent. The hint only
                        // appears when the press itself lasted 500 ms or less.
                        if (!ChatMessageFragment.this.mChronometer.getText().toString().equalsIgnoreCase("00:00")) {
                            ChatMessageFragment.this.sendRecordedAudioFile(ChatMessageFragment.this.recordingFilePath);
                        } else {
                            FileUtility.deleteFileFromPath(ChatMessageFragment.this.recordingFilePath == null ? null
                                    : ChatMessageFragment.this.recordingFilePath.getPath());
                            if (ChatMessageFragment.this.touchDonwTime <= 500L) {
                                ChatMessageFragment.this.showHoldToRecordError();
                            }
                        }
                    }
                    // Reset on every UP or CANCEL, whether or not a recording existed, and
                    // ViewPager swiping is allowed again.
                    ChatMessageFragment.this.recordingFilePath = null;
                    ChatMessageFragment.this.enableOrDisabledViewpagerSwipe(true);
                } else {
                    // ACTION_DOWN: start recording
                    ChatMessageFragment.this.touchDonwTime = System.currentTimeMillis();
                    ChatMessageFragment.this.startRecording();
                    ChatMessageFragment.this.hideHoldToRecordError();
                    prevX = ChatMessageFragment.this.getX(event);
                    prevY = ChatMessageFragment.this.getY(event);
                    // Audio playing in the list is stopped so playback and recording do not
                    // overlap. setEditTextFocus(false) then blocks typing until the press ends.
                    if (ChatMessageFragment.this.messageAdapter != null) {
                        ChatMessageFragment.this.messageAdapter.resetCurrentPlaying();
                    }
                    ChatMessageFragment.this.setEditTextFocus(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    };
    private LoadMessageToList loadMessageToList = null;
    /**
     * Message the next send replies to. handleMessageReply sets it; sending or the preview's close
     * button clears it. While it is set, updateSendButton leaves the buttons as they are.
     */
    private Message replyMessage = null;
    /**
     * Main-thread hub for events from receivers, ChatManager callbacks and the command list.
     * MSG_UPDATE_PROFILE_EVENT is handled apart from the switch: when visible, it rereads the user
     * or group name from the database and redraws the title and icon.
     */
    final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message message) {
            int what = message.what;
            if (what != MSG_UPDATE_PROFILE_EVENT) {
                switch (what) {
                    case MSG_SHOW_TYPING:
                        ChatMessageFragment.this.showTypingStatus(message.getData());
                        break;
                    case MSG_SHOW_ONLINE:
                        ChatMessageFragment.this.showOnlineStatus(message.getData());
                        break;
                    case MSG_SHOW_LAST_SEEN:
                        ChatMessageFragment.this.updateLastSeen();
                        break;
                    // Posted 1.5 s after showChatHeaderSubTitle shows the "tap here" text, so that
                    // text appears first and the member names then replace it.
                    case MSG_SHOW_GROUP_MEMBER_LIST:
                        ChatMessageFragment.this.loadGroupMemberSet();
                        ChatMessageFragment.this.showGroupMembersOnChatHeaderSubTitle();
                        break;
                    case MSG_SUCCESS_EMAIL_TRANSMISSION:
                        Utility.showMessage(App.getInstance().getApplicationContext(),
                                R.string.success_email_transmission);
                        break;
                    case MSG_FAILED_EMAIL_TRANSMISSION:
                        Utility.showMessage(App.getInstance().getApplicationContext(),
                                R.string.failed_email_transmission);
                        break;
                    // onNewChatMessage puts the Message in obj. addNewChatMessage ignores null and
                    // ids that are already loaded.
                    case MSG_NEW_MESSAGE_EVENT:
                        {
                            Message obj = (Message) message.obj;
                            ChatMessageFragment.this.addNewChatMessage(obj);
                            break;
                        }
                    // Status updates apply only while visible. updateMessageStatus finds the
                    // loaded copy by messageId and edits it in place.
                    case MSG_UPDATE_MESSAGE_EVENT:
                        {
                            Message obj = (Message) message.obj;
                            if (ChatMessageFragment.this.isVisible()) {
                                ChatMessageFragment.this.updateMessageStatus(obj);
                            }
                            break;
                        }
                    // Slash commands from the command list and the parameter dialog are sent as
                    // ordinary text through sendMessage, which routes text starting with "/" over
                    // REST.
                    case MSG_COMMAND_TO_FIRE:
                        if (message.obj == null) {
                            return;
                        }
                        if (message.obj instanceof String) {
                            String obj = (String) message.obj;
                            ChatMessageFragment.this.sendMessage(obj);
                        }
                        break;
                    // Reinstalls this fragment as active chat room and listener, but only when it
                    // is visible and ChatManager holds no room id.
                    case 10:
                        if (ChatMessageFragment.this.isVisible()
                                && TextUtils.isEmpty(ChatMessageFragment.this.chatManager.getActiveChatRoomId())) {
                            ChatMessageFragment.this.setupChatManager();
                        }
                        break;
                    default:
                        switch (what) {
                            case GroupInfoFragment.MSG_NAVIGATE_TO_RECENT_CHAT:
                                {
                                    // Removed from the group or broadcast currently shown
                                    if (TextUtils.isEmpty(ChatMessageFragment.this.groupId)) {
                                        return;
                                    }
                                    if (message.obj == null) {
                                        return;
                                    }
                                    // A String obj must equal this chat's groupId, so removal from
                                    // another group is ignored; an obj of another type is accepted
                                    // as it is. The chat is then marked no longer a member, the
                                    // compose bar hidden, and OK in the alert returns to
                                    // MainActivity.
                                    if (message.obj instanceof String) {
                                        if (message.obj == null) {
                                            return;
                                        }
                                        if (!message.obj.equals(ChatMessageFragment.this.groupId)) {
                                            return;
                                        }
                                    }
                                    ChatMessageFragment.this.isMemberNoLonger = true;
                                    ChatMessageFragment.this.hideMessageBar();
                                    Utility.showAlertMessage(ChatMessageFragment.this.getActivity(),
                                            ChatMessageFragment.this.group.isPublic
                                            ? R.string.no_longer_member_this_broadcast
                                            : R.string.no_longer_member_this_group, false,
                                            new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            LogUtility.saveEventClickInfo("ChatMessageFragment, dialog onClick(), OK");
                                            MainActivity.launchMainActivity(ChatMessageFragment.this.getActivity());
                                        }
                                    });
                                    break;
                                }
                            // Closing the window returns to MainActivity only for personal chats;
                            // group chats stay open.
                            case MSG_CLOSED_WINDOW:
                                if (ChatMessageFragment.this.isGroup()) {
                                    return;
                                }
                                MainActivity.launchMainActivity(ChatMessageFragment.this.getActivity());
                                break;
                            // A Message obj is written as the recent entry on dbQueue. Without
                            // one, the unread count stored for userId is set to 0.
                            case MSG_UPDATE_RECENT:
                                if (message.obj != null && message.obj instanceof Message) {
                                    ChatMessageFragment.this.updateRecentChatMessage((Message) message.obj);
                                    break;
                                }
                                RecentChatMessage.updateMessageUnreadCountV2(ChatMessageFragment.this.getAppContext(),
                                        0, ChatMessageFragment.this.userId);
                                break;
                            default:
                                break;
                        }
                        break;
                }
            } else if (ChatMessageFragment.this.isVisible() && ChatMessageFragment.this.getActivity() != null) {
                // Refresh the header with the latest user or group name
                String updatedUserOrGroupNameFromDB = ChatMessageFragment.this.getUpdatedUserOrGroupNameFromDB();
                // An empty name from the database keeps the name already shown.
                ChatMessageFragment.this.targetUserName = TextUtils.isEmpty(updatedUserOrGroupNameFromDB)
                        ? ChatMessageFragment.this.targetUserName : updatedUserOrGroupNameFromDB;
                ChatMessageFragment.this.setActionBarTitle(true);
                ChatMessageFragment.this.showUserProfileIcon();
            }
        }
    };
    /**
     * Drives mentions, the slash-command panel, the send and microphone buttons and the typing
     * indicator on every edit. Nothing happens before chatManager exists.
     */
    private TextWatcher textChangedWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
            if (ChatMessageFragment.this.chatManager == null) {
                return;
            }
            ChatMessageFragment.this.hideHoldToRecordError();
            if (ChatMessageFragment.this.isGroup()) {
                ChatMessageFragment.this.canShowMentions(sequence, i, i1, i2);
            }
            // A "/" typed into the empty field opens the integration command list in beepsContainer;
            // text that no longer starts with "/" closes it.
            if (TextUtils.equals(sequence, "/")) {
                // removeAllViews first, so typing "/" again after erasing does not stack a second
                // command list.
                ChatMessageFragment.this.frameLayout.removeAllViews();
                ChatMessageFragment.this.frameLayout.addView(new IntegrationCommandsListView(getActivity(), onCommandClickListener));
                ChatMessageFragment.this.frameLayout.setVisibility(View.VISIBLE);
                ChatMessageFragment.this.isIntegrationViewOpen = true;
            } else if (ChatMessageFragment.this.isIntegrationViewOpen && !sequence.toString().startsWith("/")) {
                ChatMessageFragment.this.hideIntegrationView();
            }
            // Example: typing "a" into an empty field shows send-now and, coming from STATE_NONE,
            // sends typing=true once. Later keystrokes only repost typingRunnable. Clearing the
            // field returns to STATE_NONE and brings back the attach and microphone buttons.
            if (sequence.toString().trim().length() > 0) {
                ChatMessageFragment.this.updateSendButton(true);
            }
            if (sequence.toString().trim().length() > 0 && ChatMessageFragment.this.typingState == STATE_NONE) {
                ChatMessageFragment.this.typingState = STATE_TYPING;
                ChatMessageFragment.this.chatManager.setTypingStatus(ChatMessageFragment.this.contact, true);
            } else if (TextUtils.isEmpty(sequence)) {
                ChatMessageFragment.this.typingState = STATE_NONE;
                ChatMessageFragment.this.updateSendButton(false);
            }
            // Reset the typing status after a second without input
            ChatMessageFragment.this.uiHandler.removeCallbacks(ChatMessageFragment.this.typingRunnable);
            ChatMessageFragment.this.uiHandler.postDelayed(ChatMessageFragment.this.typingRunnable, 1000L);
        }

        @Override
        public void afterTextChanged(Editable editable) {}

        @Override
        public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {}
    };
    /**
     * Enter sends on key down and consumes the event, so no newline is inserted; the key up and
     * all other keys go to the EditText.
     */
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int i, KeyEvent event) {
            // Enter key pressed sends the message
            if (event.getAction() == KeyEvent.ACTION_DOWN && i == KeyEvent.KEYCODE_ENTER) {
                ChatMessageFragment.this.sendMessage();
                return true;
            }
            return false;
        }
    };

	/**
	 * Attaches the caller's bundle as arguments. loadBundleData reads extra_user_details and the
	 * optional search, sort-date, message-id and unread-count extras from it in onCreate.
	 */
	public static BaseFragment newInstance(final Bundle bundle) {
		final BaseFragment chatMessageFragment = new ChatMessageFragment();
		chatMessageFragment.setArguments(bundle);
		return chatMessageFragment;
	}

	/**
	 * Rounds the value up with a factor of 1, so it works in plain pixels. Example: dp(2.3f)
	 * returns 3.
	 */
	public static int dp(float value) {
		return (int) Math.ceil(1 * value);
	}

	/**
	 * Requests microphone, camera and storage permissions through TedPermission. Both listener
	 * callbacks are empty, so the result triggers nothing here.
	 */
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
	 * Contextual action mode for multi-select in the message list. nr and messagesList track the
	 * checked messages as onItemCheckedStateChanged adds and removes them. onPrepareActionMode
	 * decides which actions the current selection allows, and onActionItemClicked runs the chosen
	 * action and clears the selection.
	 */
	private MessageAdapterRv.MultiChoiceListener multiChoiceListener = new MessageAdapterRv.MultiChoiceListener() {
		private MessageAdapterRv adapter;
		// Number of checked items, kept equal to messagesList.size() by onItemCheckedStateChanged.
		private int nr = 0;
		private List<Message> messagesList;

		@Override
		public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
			// Reset on every new action mode so a previous selection does not carry over.
			nr = 0;
			actionMode = mode;
			adapter = messageAdapter;
			messagesList = new ArrayList<>();

			final MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.context_menu, menu);
			// Forward, reaction and share follow isActionMenuShow, and reply follows
			// isMessageReply. onPrepareActionMode later narrows these by what is selected.
			menu.findItem(R.id.action_forward).setVisible(AppConfigManager.getAppConfig().isActionMenuShow());
			menu.findItem(R.id.action_reaction).setVisible(AppConfigManager.getAppConfig().isActionMenuShow());
			menu.findItem(R.id.menu_item_share).setVisible(AppConfigManager.getAppConfig().isActionMenuShow());
			menu.findItem(R.id.action_reply).setVisible(AppConfigManager.getAppConfig().isMessageReply());

			setMenuItemIcon(menu);
			return true;
		}

		@Override
		public void onDestroyActionMode(final ActionMode mode) {
			// Clearing isAutoScrollOn lets the next first-page load set the scroll position again.
			isAutoScrollOn = false;
			messageAdapter.setSelectionStarted(false);
			messageAdapter.removeAllSelection();
			messageAdapter.notifyDataSetChanged();
		}

		// Runs again on every mode.invalidate(), that is each time the selection count changes.
		// Reply needs exactly one message; share and reaction need exactly one text or reply
		// message. The return value tells the framework whether the menu was updated.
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

		// Copy is shown only when every selected message is plain TYPE_MESSAGE; an empty selection
		// leaves it visible.
		private void showOrHideCopyMenuItem(final Menu menu, final List<Message> messagesList) {
			if (messagesList == null || messagesList.size() < 0) {
				return;
			}
			boolean isItemVisible = true;
			for (Message message : messagesList) {
				if ((message.getType() != AppConstant.MessageType.TYPE_MESSAGE)) {
					isItemVisible = false;
					break;
				}
			}
			menu.findItem(R.id.action_copy).setVisible(isItemVisible);
		}

		// If the contact does not allow transmission, the item's visibility is not touched here.
		// Otherwise it shows only when every selected message passes canSendViaMail.
		private void handleSendMessageViaEmailMenuItem(final Menu menu, final List<Message> messagesList) {
			if (contact == null || !contact.checkIsAllowedTransmissionForUser()) {
				return;
			}
			boolean isItemVisible = hasSelectMessagesForSenderOnly(messagesList);
			menu.findItem(R.id.menu_item_send_via_email).setVisible(isItemVisible);
		}

		// True only for a non-empty list where every message passes canSendViaMail. The first
		// failing message ends the loop with false.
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

		// Looks only at the first message. onPrepareActionMode calls it only when nr is 1, so the
		// list then holds exactly one message.
		private boolean hasSelectSingleTextOnly(final List<Message> messagesList) {
			if (messagesList == null || messagesList.size() < 0) {
				return false;
			}

			Message message = messagesList.get(0);
			return (message.getType() == AppConstant.MessageType.TYPE_MESSAGE || message.getType() == AppConstant.MessageType.TYPE_MESSAGE_REPLY);
		}

		// Every handled action ends the mode, then clears the adapter's selection and reloads
		// mTotalMessageCount from the database. Unknown items return false so the framework can
		// handle them. With the delete feature on, the dialog's buttons end the mode instead.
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
				// With the delete feature on, a dialog offers "everyone" and "me". With it off,
				// messages are deleted locally only, with deleteForAll false.
				case R.id.action_delete:
					if (AppConfigManager.getAppConfig().isDeleteMessageFeature()) {
						showDeleteMessageDialog(mode, messagesList);
					} else {
						deleteSelectedItems(messagesList, getMessageTarget(), isGroup(), false);
						mode.finish();
					}

					break;
				case R.id.action_reply:
					// Reply and reaction act only on a single selection; with more selected the
					// mode simply ends.
					if (messagesList != null && messagesList.size() == 1) {
						handleMessageReply(messagesList.get(0));
					}
					mode.finish();
					break;
				case R.id.action_reaction:
					if (messagesList != null && messagesList.size() == 1) {
						// The reaction picker is anchored to the fragment's root view.
						chatManager.showEmojiPopupDialog(getView(), messagesList.get(0));
					}
					mode.finish();
					break;
				default:
					return false;
			}

			messageAdapter.removeAllSelection();
			messageAdapter.notifyDataSetChanged();
			loadTotalMessageCount();

			return true;
		}

		// True when every selected message was sent by the current user; only then is
		// delete-for-everyone offered.
		private boolean isShowEveryone(final List<Message> messagesList) {

			for (Message message : messagesList) {
				if (!message.getSender().equals(AuthenticatedUser.currentUser().getUserId())) {
					return false;
				}
			}
			return true;
		}

		// Confirmation dialog with no title, full width and a transparent background. Its text
		// shows the number of selected messages. Every button ends the action mode. "Everyone"
		// deletes with deleteForAll true, which also flags each message deleted and sends that
		// status through chatManager.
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
			tvMessage.setText(String.format(App.getInstance().getResources().getString(R.string.msg_delete_msg), messagesList.size()));

			// The "everyone" button is removed from the layout when any selected message came from
			// someone else.
			btnEveryone.setVisibility(isShowEveryone(messagesList) ? (View.VISIBLE) : View.GONE);
			btnEveryone.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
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

		// Shares only when exactly one message is selected and it has text; the raw text goes to
		// MailUtility.shareTextMessage.
		protected void shareMessage(final List<Message> messagesList) {
			if (messagesList != null && messagesList.size() == 1) {
				Message message = messagesList.get(0);
				if (message.getMessageText() != null) {
					MailUtility.shareTextMessage(getActivity(), message.getMessageText().getMsgData(), false);
				}
			}
		}

		// The title shows the count from 1 up. Example: checking three messages sets the title to
		// 3 and invalidates, so onPrepareActionMode hides reply. Unchecking back to 0 finishes the
		// mode and clears the adapter's selection.
		@Override
		public void onItemCheckedStateChanged(final ActionMode mode, final int position, final long id, final boolean checked) {
			final Message item = (Message) adapter.getItem(position);
			if (checked) {
				nr++;
				messagesList.add(item);
			} else {
				nr--;
				// remove(Object) drops the first message equal to the unchecked item.
				messagesList.remove(item);
			}

			if (nr >= 1) {
				mode.setTitle(String.valueOf(nr));
			}
			if (nr > 1 || nr == 1) {
				mode.invalidate();
			}
			if (nr == 0) {
				mode.finish();
				messageAdapter.setSelectionStarted(false);
				messageAdapter.removeAllSelection();
			}
		}

		// A reply bubble jumps to the message it quotes, found through getMapAppMessageKey. A
		// target that is already loaded is scrolled to at once. Otherwise up to 1000 messages
		// older than the top-most loaded sortDate are loaded, and LoadMessageToList.onPostExecute
		// retries the jump using messageIdJump.
		@Override
		public void onReplyBubbleClick(Message message, int position) {

			if (message == null || !message.isReplyTextType() || TextUtils.isEmpty(message.getMapAppMessageKey())) {
				return;
			}

			messageIdJump = message.getMapAppMessageKey();
			Message replyOfMessage = addedMessages.get(messageIdJump);
			if (replyOfMessage != null) {
				jumpToReplyMessage(replyOfMessage);
			} else {
				// The replied message is not loaded yet, fetch older messages first
				loadMoreFromDB(1000, LOAD_MORE_MESSAGES, messageAdapter.getTopMostSortDate());
			}
		}
	};

	/**
	 * With setRetainInstance(true), this runs once per instance, not on every rotation. Order
	 * matters: chatManager is needed by later calls, loadBundleData sets the userId and groupId
	 * that getMessageTarget uses, and loadDefaultMessagesFromDB then queries the first page
	 * synchronously into cursor for onCreateView. The application-context receivers registered
	 * last are removed in onDestroy.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRetainInstance(true);
		setHasOptionsMenu(true);

		// The rotation callback added here is removed in onDestroy.
		if (getActivity() instanceof UserCommunicationActivity) {
			((UserCommunicationActivity) getActivity()).addRotationChangeCallback(this);
		}

		addedMessages = new Hashtable<>();
		initializeChatManager();
		loadBundleData(getArguments());
		loadDefaultMessagesFromDB(DEFAULT_LOAD_MESSAGE);
		registerBroadcastReceiver();
	}

	/**
	 * Builds the views and adapter, then binds the cursor from onCreate through onQueryComplete
	 * with the stored token. After onPause the cursor is closed and null, so a recreated view only
	 * hides the progress bar there.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.chat_message_layout, container, false);
		initUI(view);
		initMessageAdapter();
		updateOptionMenu();
		initActionContextMenu();
		// Read before any attach tap, since isIntegrationInstalled and inflateChatAttachView
		// depend on it.
		integrationsList = AuthenticatedUser.currentUser().getIntegrationsIds();
		// The emoji popup is anchored to the activity's drawer_layout; initEmojiIconsPopup does
		// nothing if that view is absent.
		initEmojiIconsPopup(getActivity().getWindow().getDecorView().getRootView().findViewById(R.id.drawer_layout));
		onQueryComplete(token, null, cursor);
		messageEditTextBar.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.color_gray_primary));
		return view;
	}

	/**
	 * Sets the header title, icon and wallpaper. It then loads the group row in the background and
	 * writes the recent entry if it has changed.
	 */
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		isAutoScrollOn = false;
		cameraManager = new CameraManager(this);

		setActionBarTitle();
		showUserProfileIcon();
		setChatBackground();
		enableBackButton(getActivity());
		loadGroupDataAsync();
		updateRecentChatFragment();
	}

	private void initChatView(Bundle bundle) {
		if (getActivity() instanceof UserCommunicationActivity) {
			((UserCommunicationActivity) getActivity()).setDrawableCallBack(this);
		}

	}

	/**
	 * setupRecycleView must run first because it creates messageAdapter. The adapter then gets
	 * this fragment as resend delegate, plus the searched message id to highlight.
	 */
	private void initMessageAdapter() {
		setupRecycleView();
		messageAdapter.setIMessageDelegate(this);
		messageAdapter.setSearchMsgId(searchMsgId);
	}

	/**
	 * Restores a draft held in contact.msgContent and moves the cursor to its end.
	 */
	private void setMessageToCompose() {
		if (contact != null && !TextUtils.isEmpty(contact.msgContent)) {
			messageEditText.setText(contact.msgContent);
			Selection.setSelection(messageEditText.getText(), messageEditText.length());
		}
	}

	/**
	 * Reads the chat target from extra_user_details, plus optional search query, sort date,
	 * message id and unread count. Later methods use contact without null checks, so the bundle
	 * must carry it. For a group, assignGroupIdToUserId then makes userId equal groupId.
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

		assignGroupIdToUserId();
	}

	private void assignGroupIdToUserId() {
		if (isGroup()) {
			userId = groupId;
			return;
		}
	}

	/**
	 * A chat is a group chat exactly when groupId is non-empty.
	 */
	@Override
	public boolean isGroup() {
		return !TextUtils.isEmpty(groupId);
	}

	/**
	 * Each resume makes this the active chat room and clears notifications. It restores header
	 * state and typing status, registers the three activity receivers that onPause removes, and
	 * marks messages read in the background.
	 */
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
		// orientation is updated by onConfigurationChanged, so the header font sizes match the
		// current rotation.
		onRotationChange(orientation);
		setUserChatStatus();
		setEditTextOnTouchLister();
		registerStatusEventChangeReceiver();
		registerNewChatMessageReceiver();
		registerGroupUpdateEventReceiver();
		MarkAllReadMessagesDataAsync();
	}

	/**
	 * Touching the editor closes the emoji popup and the recording hint. Returning false leaves
	 * focus and cursor handling to the EditText.
	 */
	private void setEditTextOnTouchLister() {
		messageEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View view, final MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hideEmojiPopup();
					hideHoldToRecordError();
				}

				return false;
			}
		});
	}

	/**
	 * Registered on the activity in onResume and unregistered in onPause, with uiHandler handed to
	 * the receiver.
	 */
	private void registerStatusEventChangeReceiver() {
		statusEventChangedReceiver = new StatusEventChangedReceiver(uiHandler);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("${applicationId}.ACTION_SHOW_TYPING_STATUS");
		intentFilter.addAction("${applicationId}.ACTION_SHOW_ONLINE_STATUS");
		getActivity().registerReceiver(statusEventChangedReceiver, intentFilter);
	}

	/**
	 * New message, profile and status broadcasts are coalesced into uiHandler messages by
	 * NewChatMessageEventReceiver.
	 */
	private void registerNewChatMessageReceiver() {
		newChangedReceiver = new NewChatMessageEventReceiver(uiHandler);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("${applicationId}.ACTION_NEW_CHAT_MESSAGE");
		intentFilter.addAction("${applicationId}.ACTION_UPDATE_PROFILE");
		intentFilter.addAction("${applicationId}.ACTION_UPDATE_MESSAGE_STATUS");

		getActivity().registerReceiver(newChangedReceiver, intentFilter);
	}

	/**
	 * Group-removal and window-closed broadcasts reach uiHandler through GroupUpdateEventReceiver,
	 * registered here on the activity.
	 */
	private void registerGroupUpdateEventReceiver() {
		groupUpdateEventReceiver = new GroupUpdateEventReceiver(uiHandler);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("${applicationId}.ACTION_NAVIGATE_TO_RECENT_CHAT");
		intentFilter.addAction("${applicationId}.ACTION_CLOSED_WINDOW");
		getActivity().registerReceiver(groupUpdateEventReceiver, intentFilter);
	}

	/**
	 * Group chats show the "tap here for broadcast/group info" text and queue the member list 1.5
	 * s later. Personal chats show "#" plus the status when one exists and otherwise hide the
	 * subtitle; in both personal cases last seen is requested next and may overwrite it.
	 */
	private void showChatHeaderSubTitle() {

		if (isGroup()) {
			// The public flag picks the wording, falling back to group wording while the group row
			// is not loaded yet.
			String str = String.format(getString((group != null && group.isPublic) ? (R.string.tap_here_for_broadcast_info_msg) : (R.string.tap_here_for_group_info_msg)));
			setActionBarSubTitle(str);

			uiHandler.sendEmptyMessageDelayed(MSG_SHOW_GROUP_MEMBER_LIST, 1500);

		} else {
			if (!Utility.isEmpty(contact.getStatus())) {
				String status = "#" + Utility.getValidString(contact.getStatus()).toString();
				setActionBarSubTitle(status);
				uiHandler.sendEmptyMessage(MSG_SHOW_LAST_SEEN);

			} else {
				hideActionBarSubTitle();
				uiHandler.sendEmptyMessage(MSG_SHOW_LAST_SEEN);
			}
		}
	}

    /**
     * A round 128×128 two-letter avatar, coloured from the name, is set first so the header never
     * waits on a photo. A personal contact whose profile privacy does not allow showing gets no
     * photo. A cached photo is cropped to a circle; on a cache miss downloadProfileThumbIfNeeded
     * runs and calls back here once the image is cached.
     */
    private void showUserProfileIcon() {
        BitmapDrawable bitmapDrawable;
        TextDrawable drawable = TextDrawable.builder()
                .beginConfig()
                .width(128).height(128)
                .endConfig()
                .round().build(TextDrawable.getTwoCharFromString(getChatUserName()).toUpperCase(),
                        ColorGenerator.MY_BEEPS_COLOR.getColor(getChatUserName()));
        setActionBarIcon(drawable);
        String profileThumbUrl = contact.getProfileThumbURL();
        // Privacy applies only to personal chats; group and broadcast icons are always shown.
        if (!isGroup() && !isPublicGroup() && !User.canShow(contact.getPrivacy_profile(), contact.isWhiteListed())) {
            profileThumbUrl = "";
        }
        if (!TextUtils.isEmpty(profileThumbUrl)) {
            Bitmap cachedBitmap = App.getInstance().getBitmapFromMemCache(profileThumbUrl);
            if (cachedBitmap == null) {
                setActionBarIcon(drawable);
                downloadProfileThumbIfNeeded(getActivity(), profileThumbUrl);
            } else if (cachedBitmap != null) {
                Bitmap bitmap = Utility.getCircleBitmap(cachedBitmap);
                if (bitmap != null) {
                    cachedBitmap = bitmap;
                }
                bitmapDrawable = new BitmapDrawable(getResources(), cachedBitmap);
                setActionBarIcon(bitmapDrawable);
            }
        }
    }

    /**
     * True when any of the three cloud storage integration ids is among the user's integrations.
     * This decides between the cloud attach panel and the plain attachment dialog.
     */
    private boolean isIntegrationInstalled() {
        return integrationsList.contains(IntegrationManager.INTEGRATION_DROPBOX_ID)
                || integrationsList.contains(IntegrationManager.INTEGRATION_ONE_DRIVE_ID)
                || integrationsList.contains(IntegrationManager.INTEGRATION_GOOGLE_DRIVE_ID);
    }

    /**
     * removeCallbacksAndMessages(null) clears everything still pending on uiHandler, including
     * typingRunnable, so no queued event touches the UI after onPause.
     */
    private void removeAllCallback() {
        uiHandler.removeMessages(MSG_SHOW_GROUP_MEMBER_LIST);
        uiHandler.removeMessages(MSG_SHOW_LAST_SEEN);
        uiHandler.removeMessages(MSG_SHOW_TYPING);
        uiHandler.removeMessages(MSG_NEW_MESSAGE_EVENT);
        uiHandler.removeMessages(MSG_UPDATE_MESSAGE_EVENT);
        uiHandler.removeMessages(MSG_UPDATE_RECENT);
        uiHandler.removeMessages(MSG_UPDATE_PROFILE_EVENT);
        uiHandler.removeMessages(MSG_COMMAND_TO_FIRE);
        uiHandler.removeMessages(MSG_CLOSED_WINDOW);
        uiHandler.removeCallbacksAndMessages(null);
    }

    private void closedCursor() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    /**
     * Teardown in this order: write the recent entry while the data is still present, mark the
     * chat invisible, and drop the cursor, pending loads and handler messages. Then hide the popup
     * and keyboard, reset typing state, and finally unregister the activity receivers that
     * onResume registered.
     */
    @Override
    public void onPause() {
        updateRecentChatFragment();
        isActivityResumed = false;
        chatManager.setChatFragmentVisible(false);
        closedCursor();
        cancelLoadMoreTask();
        removeAllCallback();
        cancelLoadMoreFromDB();
        hideEmojiPopup();
        Utility.hideSoftKeyboard(getActivity(), messageEditText.getWindowToken());
        resetTypingStatus();
        super.onPause();
        unregisterBroadcastReceiver();
    }

    /**
     * Writes recentMsgObj as the recent entry only when its messageId differs from the message
     * present at first load. Nothing is written after the user was removed from the group.
     */
    private void updateRecentChatFragment() {
        try {
            if (recentMsgObj == null) {
                return;
            }
            if (isMemberNoLonger) {
                return;
            }
            if (prevRecentMsgObj == null
                    || !prevRecentMsgObj.getMessageId().equals(recentMsgObj.getMessageId())) {
                RecentChatMessage.updateRecentChatMessage(recentMsgObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Clears this chat as active room and listener, and empties ChatManager's shared message and
     * database queues. It stops audio playback and drops background task references, then removes
     * the application-context receivers registered in onCreate.
     */
    @Override
    public void onDestroy() {
        chatManager.setActiveChatRoomId("");
        chatManager.setOnChatListener(null);
        ChatManager.chatMsgQueue.cleanupQueue();
        ChatManager.dbQueue.cleanupQueue();
        stopSwipeRefreshing();
        if (messageAdapter != null) {
            messageAdapter.stopCurrentPlayingAudioFile();
        }
        cancelLoadGroupAsync();
        cancelMarkAllReadMessagesAsync();
        super.onDestroy();
        if (getActivity() instanceof UserCommunicationActivity)
            ((UserCommunicationActivity) getActivity()).removeRotationChangeCallback(this);

        unregisterReceiver();
    }

    /**
     * All four calls share one try, so an exception from one unregister skips those after it.
     */
    private void unregisterReceiver() {
        try {
            if (postAddCommentOrLikeReceiver != null) {
                getAppContext().unregisterReceiver(postAddCommentOrLikeReceiver);
            }
            if (groupMemberAddOrRemoveReceiver != null) {
                getAppContext().unregisterReceiver(groupMemberAddOrRemoveReceiver);
            }
            if (allPostOrNoteDeletedReceiver != null) {
                getAppContext().unregisterReceiver(allPostOrNoteDeletedReceiver);
            }
            if (updateUserOrGroupProfile != null) {
                getAppContext().unregisterReceiver(updateUserOrGroupProfile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These receivers live on the application context for the fragment's whole life, unlike the
     * activity receivers that follow onResume and onPause.
     */
    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("${applicationId}.GROUP_MEMBER_ADDED");
        filter.addAction("${applicationId}.GROUP_MEMBER_REMOVED");
        filter.addAction("${applicationId}.USER_STATUS_CHANGED");
        getAppContext().registerReceiver(groupMemberAddOrRemoveReceiver, filter);

        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("${applicationId}.POST_COMMENT_LIKE_ADDED");
        filter1.addAction("${applicationId}.NOTE_UPDATED");
        getAppContext().registerReceiver(postAddCommentOrLikeReceiver, filter1);

        getAppContext().registerReceiver(allPostOrNoteDeletedReceiver, new IntentFilter("${applicationId}.ALL_POST_OR_NOTE_DELETED"));
        getAppContext().registerReceiver(updateUserOrGroupProfile, new IntentFilter("${applicationId}.UPDATE_CHAT_PROFILE"));
    }

    private void unregisterBroadcastReceiver() {

        if (statusEventChangedReceiver != null) {
            getActivity().unregisterReceiver(statusEventChangedReceiver);

        }
        if (newChangedReceiver != null) {
            getActivity().unregisterReceiver(newChangedReceiver);
        }
        if (groupUpdateEventReceiver != null) {
            getActivity().unregisterReceiver(groupUpdateEventReceiver);
        }
    }

    /**
     * The title is the contact name or phone number. Taps on the header layout come back to
     * onClick as customActionBarLayoutId.
     */
    public void setActionBarTitle() {
        setActionBarTitle(getChatUserName());
        setActionBarTitleFont(16);
        setActionBarSubTitleFont(10);
        setOnClickListenerForActionBarTitle(this);
    }

    public void setActionBarTitle(boolean isSubTitleVisible) {
        setActionBarTitle(getChatUserName(), isSubTitleVisible);
        setOnClickListenerForActionBarTitle(this);
    }

    /**
     * Fallback order: contact.name, which is also copied into targetUserName, then
     * targetPhoneNumber, else an empty string. A null contact also gives an empty string.
     */
    private String getChatUserName() {
        if (contact == null) {
            return "";
        } else if (!TextUtils.isEmpty(targetUserName = contact.name)) {
            return targetUserName;
        } else if (!TextUtils.isEmpty(targetPhoneNumber)) {
            return targetPhoneNumber;
        }

        return "";
    }

    private void initializeChatManager() {
        chatManager = ChatManager.getInstance(getActivity());
    }

    /**
     * Makes this fragment the receiver of socket and chat events for room userId. It runs in
     * onResume and again from uiHandler's case 10 when the room id was cleared.
     */
    private void setupChatManager() {
        chatManager.setActiveChatRoomId(userId);
        chatManager.setSocketIOListener(this);
        chatManager.setOnChatListener(this);
    }

    /**
     * Rebuilds the whole menu. In chat-only mode the menu stays empty. Personal chats get call
     * buttons when the config allows them. An overflow holds clear, e-mail, mute, wallpaper and
     * optional search, files and messages entries; mute, cancel-mute and view-profile start hidden
     * and are decided later.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        menu.clear();

        if (AppConfigManager.getAppConfig().getIsOnlyChat() == 1) {
            return;
        }
        if (contact != null) {
            if (!contact.isGroup()) {
                if (AppConfigManager.getAppConfig().isVideoCall()) {
                    SubMenu subMenuVideoCall = menu.addSubMenu(1, R.id.menu_call, 0, "Video Call");
                    subMenuVideoCall.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    subMenuVideoCall.getItem().setIcon(R.drawable.ic_video_call_white_24dp);
                }

                if (AppConfigManager.getAppConfig().isAudioCall()) {
                    SubMenu subMenuAudioCall = menu.addSubMenu(2, R.id.menu_call_audio, 0, "Audio Call");
                    subMenuAudioCall.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    subMenuAudioCall.getItem().setIcon(R.drawable.ic_call_dial);
                }
            }
        }

        SubMenu moreOptions = menu.addSubMenu(0, R.id.menu_overflow, 0, "More Option");
        moreOptions.getItem()
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        moreOptions.getItem()
                .setIcon(R.drawable.ic_more_vert_white_24dp);

        moreOptions.clear();
        moreOptions.add(0, R.id.menu_clear_chat, 0, R.string.clear_chat);
        moreOptions.add(0, R.id.menu_email_chat, 0, R.string.email_conversation);
        moreOptions.add(0, R.id.menu_mute, 0, R.string.menu_mute);
        moreOptions.add(0, R.id.menu_cancel_mute, 0, R.string.menu_cancel_mute);
        moreOptions.add(0, R.id.menu_wallpaper, 0, R.string.label_wallpaper);

        if (AppConfigManager.getAppConfig().isChatSearch()) {
            moreOptions.add(0, R.id.menu_search, 0, R.string.action_search);
        }
        // The shared-files entry needs the config flag and Utility.isMilestone() to be false.
        if (AppConfigManager.getAppConfig().isFileShareFromChat() && !Utility.isMilestone()) {
            moreOptions.add(0, R.id.action_files, 0, R.string.label_shared_files);
        }
        moreOptions.add(0, R.id.action_chat, 0, "Messages");
        moreOptions.findItem(R.id.menu_mute).setVisible(false);
        moreOptions.findItem(R.id.menu_cancel_mute).setVisible(false);
        moreOptions.add(0, R.id.menu_view_profile, 0, R.string.menu_view_profile);
        moreOptions.findItem(R.id.menu_view_profile).setVisible(false);

        // These references are kept in fields after the menu is built: those of the menu shown, the
        // chat's bar (chat_action_bar), not those of a menu built for another panel.
        if (menu == ((android.widget.Toolbar) getActivity().findViewById(R.id.chat_action_bar)).getMenu()) {
            emailChatMenuItem = moreOptions.findItem(R.id.menu_email_chat);
            clearChatMenuItem = moreOptions.findItem(R.id.menu_clear_chat);
        }
        setMuteMenu(menu);
        setChatMessageMenu(menu);
        enableOrDisableMenuItem();

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Each handled item returns true. Clearing the chat also zeroes mTotalMessageCount.
     * View-profile is refused for personal contacts whose about-me privacy hides it, or when
     * contact info is blocked. Personal contacts then open loadProfilePage, and everything else
     * falls through to launchViewContactActivity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtility.saveEventClickInfo("ChatMessageFragment, onOptionsItemSelected(), " + Utility.getOptionMenuTitle(item, true));

        switch (item.getItemId()) {
            case R.id.action_chat:
                GlobalSearchActivity.startActivity(getActivity(), GlobalSearchActivity.SEARCH_MODE.MESSAGES, contact);
                break;
            case R.id.action_files:
                Bundle bundle = new Bundle();
                bundle.putParcelable("extra_user_details", contact);
                bundle.putBoolean("isFromSharedFile", true);
                FilesActivity.startActivity(getActivity(), bundle);
                break;
            case R.id.menu_cancel_mute:
                unmuteNotificationForGroup();
                break;
            case R.id.menu_mute:
                showMuteNotificationDialog();
                break;
            case R.id.menu_wallpaper:
                cameraManager.launchWallpaperGalleryIntent();
                break;
            case R.id.menu_email_chat:
                ((UserCommunicationActivity) getActivity()).processEmailChat(getActivity());
                break;
            case R.id.menu_clear_chat:
                ((UserCommunicationActivity) getActivity()).processClearChat(getActivity());
                mTotalMessageCount = 0;
                break;
            case R.id.menu_call:
                callScreenLaunch(getActivity(), contact, true);
                break;

            case R.id.menu_call_audio:
                callScreenLaunch(getActivity(), contact, false);
                break;
            case R.id.menu_search:
                initActionSearchContextMenu();
                break;
            case R.id.menu_view_profile:
                if (!isGroup() && !User.canShow(contact.getPrivacy_aboutMe(), contact.isWhiteListed())) {
                    return true;
                }
                bundle = new Bundle();
                bundle.putParcelable("extra_user_details", contact);
                if (AppConfigManager.getAppConfig().isBlockContactInfo() && contact != null && !contact.isGroup()) {
                    return true;
                }
                if (getActivity() instanceof UserCommunicationActivity) {
                    if (contact != null && !contact.isGroup()) {
                        loadProfilePage();
                        return true;
                    } else if (Utility.isGWCC()) {
                        if (contact != null && !contact.isGroup()) {
                            WebAppActivity.loadWebPageForURLProfileViewGWCC(
                                    getActivity(), Utility.getResString(R.string.profile), contact, false, false);
                            return true;
                        }
                    }
                    ((UserCommunicationActivity) getActivity()).launchViewContactActivity(bundle);
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * The mute and messages entries are refreshed every time the menu is prepared, for example
     * after invalidateOptionsMenu.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        setMuteMenu(menu);
        setChatMessageMenu(menu);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Binds views and listeners. The send button starts as the attach button, with paperclip icon
     * and tag "attach". A chat opened with isChatDisable hides the compose bar. The last block
     * overrides the attach and microphone visibility set in initMicrophoneUI, based on
     * Utility.isAutoconnect(), isInroads() and isMilestone().
     */
    private void initUI(View view) {
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        chatMsgList = (RecyclerView) view.findViewById(R.id.chat_msg_list);
        buttonScrollBottom = (ImageButton) view.findViewById(R.id.buttonScrollBottom);
        msgScrollUnReadCount = (TextView) view.findViewById(R.id.msg_scroll_unread_count_text_view);
        scrollBottomView = (FrameLayout) view.findViewById(R.id.scrollBottomView);
        buttonScrollBottom.setOnClickListener(this);
        setupSwipeRefresh();
        messageEditTextBar = view.findViewById(R.id.messageSendParentId);
        messageEditText = (EditText) view.findViewById(R.id.msg_edit_text);
        messageEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        buttonSend = (ImageButton) view.findViewById(R.id.buttonSendMessage);
        frameLayout = (FrameLayout) view.findViewById(R.id.beepsContainer);
        buttonEmoji = (ImageButton) view.findViewById(R.id.emoji_btn);
        chatAttachView = (FrameLayout) view.findViewById(R.id.uploadFrameView);
        chatAttachView.setBackgroundColor(0xEEF0F0F0);
        childLayout = (LinearLayout) view.findViewById(R.id.childLayout);
        circleProgressBar = (CircleProgressBar) view.findViewById(R.id.progressWithArrow);
        messageEditText.setOnKeyListener(onKeyListener);
        messageEditText.addTextChangedListener(textChangedWatcher);
        buttonSend.setOnClickListener(this);
        buttonSend.setImageResource(R.drawable.ic_action_attachment_2);
        buttonSend.setTag("attach");
        buttonEmoji.setOnClickListener(this);
        initChatView(getArguments());
        setupMentionsPanelView(view);
        floatingHeader = (TextView) view.findViewById(R.id.txtHeaderDate);
        messageReplyLayout = view.findViewById(R.id.message_reply_layout);
        initMicrophoneUI(view);
        setMessageToCompose();
        if (getArguments().getBoolean("isChatDisable")) {
            messageEditTextBar.setVisibility(View.GONE);
        }
        if (!Utility.isAutoconnect() && !Utility.isInroads() && !Utility.isMilestone()) {
            buttonSend.setVisibility(View.GONE);
            buttonMicroPhone.setVisibility(View.GONE);
        } else {
            buttonSend.setVisibility(View.VISIBLE);
            buttonMicroPhone.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refresh starts disabled. Disabling is posted so it runs after the first layout pass.
     */
    private void setupSwipeRefresh() {
        swipeLayout.setRefreshing(false);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setEnabled(false);
            }
        });
    }

    /**
     * Shows the date section of the message at position in floatingHeader. A position outside
     * 0..count-1 or a missing message leaves the text unchanged.
     */
    public void configurePinnedHeader(int position) {
        if (position < 0 || messageAdapter == null || messageAdapter.getItemCount() == 0 || messageAdapter.getItemCount() == position) {
            return;
        }

        final Message message = (Message) messageAdapter.getItem(position);
        if (message == null)
            return;

        floatingHeader.setText(messageAdapter.getSectionDateFormat(message));
    }

    /**
     * Pull to refresh is enabled, with this fragment as listener, only when the first visible item
     * is 0; otherwise it is disabled.
     */
    private void setSwipeToRefresh() {
        int firstVisibleItem = EndlessRecyclerOnScrollListener.getFirstVisiblePosition(chatMsgList);
        int visibleItemCount = chatMsgList.getChildCount();
        if (firstVisibleItem == 0 && visibleItemCount > 0 && !isIntegrationViewOpen) {
            swipeLayout.setEnabled(true);
            swipeLayout.setOnRefreshListener(this);
        } else if (firstVisibleItem == 0) {
            swipeLayout.setEnabled(true);
            swipeLayout.setOnRefreshListener(this);
        } else {
            swipeLayout.setEnabled(false);
        }
    }

    /**
     * Hiding the button also zeroes the bubble count, while showing it keeps the count gathered so
     * far.
     */
    private void showOrHideScrollDownButton(boolean show) {
        try {
            if (scrollBottomView != null) {
                scrollBottomView.setVisibility(show ? View.VISIBLE : View.GONE);
                unReadMsgCountScrollBubble = show ? unReadMsgCountScrollBubble : 0;
                showOrHideBubbleOnScrollButtonView(unReadMsgCountScrollBubble);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The bubble is hidden at zero and shows the number otherwise.
     */
    private void showOrHideBubbleOnScrollButtonView(int unreadCount) {
        try {
            msgScrollUnReadCount.setVisibility(unreadCount != 0 ? View.VISIBLE : View.GONE);
            msgScrollUnReadCount.setText(String.valueOf(unreadCount));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True when the database holds more messages than are loaded. Example: mTotalMessageCount 120
     * with 100 loaded leaves 20, so true. With 100 and 100 it is false, and callers ask the server
     * instead.
     */
    private boolean shouldShowLoadMoreButton() {
        int remainingMessageCount = mTotalMessageCount - messageAdapter.getItemCount();
        return remainingMessageCount > 0 && messageAdapter.getItemCount() > 0;
    }

    /**
     * Query target: userId, which equals groupId for groups, else the bundle's phone number, else
     * contact.phoneNumber.
     */
    private String getMessageTarget() {
        String msgTarget;
        if (!TextUtils.isEmpty(userId)) {
            msgTarget = userId;
        } else {
            msgTarget = targetPhoneNumber;
        }
        msgTarget = TextUtils.isEmpty(msgTarget) ? contact.phoneNumber : msgTarget;
        return msgTarget;
    }


    /**
     * E-mail and clear-chat are enabled only while the adapter holds messages. This runs when the
     * menu is built and on each adapter onChanged.
     */
    private void enableOrDisableMenuItem() {
        try {
            if (emailChatMenuItem != null)
                emailChatMenuItem.setEnabled(messageAdapter != null && messageAdapter.getAllMessages() != null && !messageAdapter.getAllMessages().isEmpty());

            if (clearChatMenuItem != null)
                clearChatMenuItem.setEnabled(messageAdapter != null && messageAdapter.getAllMessages() != null && !messageAdapter.getAllMessages().isEmpty());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The messages entry is hidden for both chat types.
     */
    private void setChatMessageMenu(Menu menu) {
        MenuItem cMenuItem = menu.findItem(R.id.action_chat);
        if (cMenuItem == null)
            return;
        if (isGroup()) {
            cMenuItem.setVisible(false);
        } else {
            cMenuItem.setVisible(false);
        }
    }

    /**
     * For groups, shows either mute or cancel-mute depending on whether the contact's mute
     * interval is still running. View-profile stays hidden for both chat types. An item missing
     * from the menu throws inside the try and is ignored.
     */
    private void setMuteMenu(Menu menu) {
        try {
            if (isGroup()) {
                menu.findItem(R.id.menu_view_profile).setVisible(false);
                if (Group.isMuteForInterval(contact.muteForTimeType, contact.startMuteTime)) {
                    menu.findItem(R.id.menu_mute).setVisible(false);
                    menu.findItem(R.id.menu_cancel_mute).setVisible(true);
                } else {
                    menu.findItem(R.id.menu_mute).setVisible(true);
                    menu.findItem(R.id.menu_cancel_mute).setVisible(false);
                }

            } else {
                menu.findItem(R.id.menu_view_profile).setVisible(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Re-evaluates the e-mail and clear-chat items whenever the adapter reports onChanged, for
     * example after notifyDataSetChanged.
     */
    private void updateOptionMenu() {
        messageAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                enableOrDisableMenuItem();
            }
        });
    }

    /**
     * Private groups only: the subtitle becomes group.getGroupMemberNameList() when that text is
     * non-empty.
     */
    private void showGroupMembersOnChatHeaderSubTitle() {
        try {
            if (getActivity() == null || !isVisible() || group == null || group.isPublic)
                return;
            String grpMemList = group.getGroupMemberNameList();
            if (!TextUtils.isEmpty(grpMemList))
                setActionBarSubTitle(grpMemList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Seeds grpMemberSet from the loaded members so repeated add broadcasts are ignored; public
     * groups are skipped.
     */
    private void loadGroupMemberSet() {
        if (group != null && !group.isPublic && group.groupMembers != null) {
            for (Member member : group.groupMembers) {
                grpMemberSet.add(member.userId);
            }
        }
    }

    /**
     * Top-to-bottom list (neither reversed nor stacked from the end), with no item animator, a
     * fixed divider and an empty adapter. Messages arrive later through addOlderMessagesToList and
     * addListItem. The layout listener keeps the bottom in view when the keyboard opens.
     */
    private void setupRecycleView() {
        chatMsgList.setHasFixedSize(true);
        final CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(getActivity());
        linearLayoutManager.setStackFromEnd(false);
        linearLayoutManager.setReverseLayout(false);
        chatMsgList.setLayoutManager(linearLayoutManager);
        chatMsgList.setItemAnimator(null);
        float divHeight = App.getInstance().getApplicationContext().getResources().getDimension(R.dimen.margin_bottom);
        chatMsgList.addItemDecoration(new DividerItemDecoration((int) divHeight));
        messageAdapter = new MessageAdapterRv(getActivity(), new ArrayList<Message>());
        setListAdapter();
        chatMsgList.addOnLayoutChangeListener(onLayoutChangeListener);
        messageAdapter.setSearchedText(searchQueryStr);
    }

    /**
     * Converts each row to a Message. Rows arrive newest first (sortDate DESC) and each is
     * inserted at index 0, so the result is oldest first. Example: rows C, B, A give [A, B, C].
     * Rows without messageId, already in addedMessages, or of INVALID_TYPE are skipped. New ones
     * are added to addedMessages here, so callers must bind the returned list.
     */
    public ArrayList<Message> getMessageListFromCursor(Cursor cursor, boolean needToCloseCursor) {
        ArrayList<Message> messageList = new ArrayList<>();

        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ContentValues values = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, values);
                    String messageId = values.getAsString("messageId");
                    // continue inside do-while jumps to moveToNext, so a skipped row does not end
                    // the loop.
                    if (messageId == null || addedMessages.containsKey(messageId))
                        continue;
                    Message message = Message.getMessageFromContentValues(getActivity(), values);

                    if (message != null && message.getType() != AppConstant.INVALID_TYPE) {
                        messageList.add(0, message);
                        addedMessages.put(message.messageId, message);
                    }

                } while (cursor.moveToNext());


            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && needToCloseCursor) {
                cursor.close();
            }
        }

        return messageList;
    }

    /**
     * Same as getMessageListFromCursor, with the same order, de-duplication and closing, but
     * builds each Message straight from the cursor row instead of through ContentValues.
     */
    public ArrayList<Message> getMessageListFromCursorV2(Cursor cursor, boolean needToCloseCursor) {
        ArrayList<Message> messageList = new ArrayList<>();

        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String messageId = cursor.getString(cursor.getColumnIndex("messageId"));
                    if (messageId == null || addedMessages.containsKey(messageId))
                        continue;
                    Message message = Message.getMessageFromCursorV2(getActivity(), cursor);

                    if (message != null && message.getType() != AppConstant.INVALID_TYPE) {
                        messageList.add(0, message);
                        addedMessages.put(message.messageId, message);
                    }

                } while (cursor.moveToNext());


            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && needToCloseCursor) {
                cursor.close();
            }
        }

        return messageList;
    }

    /**
     * Same ordering and de-duplication over a ContentValues list. A null or empty list only sets
     * the adapter on the RecyclerView again.
     */
    private List<Message> populateMessageListFromContentValue(ArrayList<ContentValues> valuesList) {
        List<Message> messageList = new ArrayList<>();
        try {

            if (valuesList == null || valuesList.isEmpty()) {
                chatMsgList.setAdapter(messageAdapter);
                return messageList;
            }

            for (ContentValues values : valuesList) {
                String messageId = values.getAsString("messageId");
                if (messageId == null || addedMessages.containsKey(messageId))
                    continue;
                Message message = Message.getMessageFromContentValues(getActivity(), values);

                if (message != null && message.getType() != AppConstant.INVALID_TYPE) {
                    messageList.add(0, message);
                    addedMessages.put(message.messageId, message);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtility.printErrorMessage("ChatMessageFragment", e);
        }

        return messageList;
    }

    /**
     * Sends the editor text unless the personal contact is blocked; then an alert offers to
     * unblock and nothing is sent. The reply preview is hidden afterwards.
     */
    private void sendMessage() {
        User contactUser = User.getUserForId(userId);
        if (contactUser != null && contactUser.isBlocked) {
            showUnblockUserAlertDialog(contactUser);
            return;
        }
        String messageTxt = messageEditText.getText().toString();
        sendMessage(messageTxt);
        messageReplyLayout.setVisibility(View.GONE);
    }

    private void showUnblockUserAlertDialog(User user) {
        String errorMessage = String.format(getResources().getString(R.string.unblock_user_send_message_alert_msg), user.userName);
        Utility.showAlertMessageDialog(getActivity(), errorMessage, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                blockOrUnblockUserContact(false);
            }
        });
    }

    /**
     * Needs network access and a connected socket. Without the socket it shows an error and asks
     * ContactManager to reconnect, leaving the local flag unchanged.
     */
    public void blockOrUnblockUserContact(final boolean isBlocked) {
        if (!Utility.isNetworkAvailable(getAppContext())) {
            Utility.showMessage(getAppContext(), R.string.you_need_to_have_network_access_to_block_unlock_a_user);
            return;
        }
        if (!ContactManager.getInstance().isSocketIOConnected()) {
            Utility.showMessage(getAppContext(), R.string.error_msg_server_connection_error);
            ContactManager.getInstance().retryConnect();
            return;
        }
        // The block flag is written to the local database before the server request. onSuccess
        // does nothing more; onError writes the old flag back.
        User.updateUserBlockInLocalDB(getAppContext(), contact.userId, isBlocked);
        ContactManager.getInstance().blockOrUnblockUserContact(contact.userId, isBlocked, new ChatManager.DataListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {

            }

            @Override
            public void onError(JSONObject error) {
                User.updateUserBlockInLocalDB(getAppContext(), contact.userId, !isBlocked);
                try {
                    int errorCode = error.getInt("statusCode");
                    String message = SocketManager.getErrorMessage(errorCode);
                    Utility.showMessage(getAppContext(), message);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * Removes the unread strip from both addedMessages and the adapter; does nothing when no strip
     * was added.
     */
    private void removeUnreadMessageStripFromList() {
        try {
            if (addedMessages.containsKey(UNREAD_COUNT_MSG_ID)) {
                Message message = addedMessages.get(UNREAD_COUNT_MSG_ID);
                if (message != null) {
                    addedMessages.remove(message.getMessageId());
                    messageAdapter.deleteMessage(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The message is shown and the editor cleared before saving, then saved on this thread so it
     * has a row id before sending. Reply state is then consumed and the buttons reset. Routing:
     * text starting with "/" goes over REST. When contact.isJarvisUser() is true, it gets a direct
     * send plus sendOrReadJarvisMessage(message, 3). Anything else goes through ChatManager's send
     * queue.
     */
    public void sendMessage(String messageText) {
        // 12 marks a reply to another message, 0 a plain message
        Message message = chatManager.makeNewMessageObjForText(messageText, replyMessage == null ? AppConstant.MessageType.TYPE_MESSAGE : AppConstant.MessageType.TYPE_MESSAGE_REPLY, isGroup() ? groupId : userId, isGroup());
        if (message != null) {
            // Mentions are attached only when at least one user was picked from the panel.
            if (mentionsMap.size() > 0)
                message.setMentions(generateMentionsJSONArrayString());
            addMessageToList(message);
            clearMessageEditor();
            // The replied message's id is stored as the key that reply bubbles later resolve in
            // onReplyBubbleClick.
            message.setMapAppMessageKey(replyMessage != null ? replyMessage.messageId : null);
            message.setId(message.save(getAppContext()));
            replyMessage = null;
            updateSendButton(false);

            if (messageText.startsWith("/"))
                chatManager.sendMessageViaREST(message);
            else if (contact.isJarvisUser()) {
                chatManager.sendMessage(message);
                chatManager.sendOrReadJarvisMessage(message, 3);
            } else {
                chatManager.addMessageQueue(message);
            }
        }
    }

    /**
     * Background version of sendMessage's save-then-route step: REST for text starting with "/",
     * Jarvis handling or the queue, decided the same way. Exceptions are printed.
     */
    private void saveSendMessageAsycTaskMethod(final Message message) {
        new AsyncTask<Message, Void, Void>() {
            @Override
            protected Void doInBackground(Message... params) {
                try {
                    params[0].setId(params[0].save(getAppContext()));
                    String message = "";
                    if (params[0].getMessageText() != null && !TextUtils.isEmpty(params[0].getMessageText().getMsgData()))
                        message = params[0].getMessageText().getMsgData();
                    if (!TextUtils.isEmpty(message) && message.startsWith("/"))
                        chatManager.sendMessageViaREST(params[0]);
                    else if (contact.isJarvisUser()) {
                        chatManager.sendMessage(params[0]);
                        chatManager.sendOrReadJarvisMessage(params[0], 3);
                    } else {
                        chatManager.addMessageQueue(params[0]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
            }
        }.execute(message);
    }





    /**
     * TextKeyListener.clear empties the Editable in place. The TextWatcher then sees an empty
     * sequence and resets typing state and buttons.
     */
    private void clearMessageEditor() {
        if (messageEditText.length() > 0)
            TextKeyListener.clear(messageEditText.getText());
    }

    // Generates a JSONArray from the HashMap.
    private String generateMentionsJSONArrayString() {
        // Each entry becomes an object with name and userId keys, in the order the users were
        // picked. A JSONException keeps the entries already put.
        JSONArray jsonArray = new JSONArray();
        try {
            for (Map.Entry<String, String> mentionsEntry : mentionsMap.entrySet()) {
                JSONObject memJsonObject = new JSONObject();
                memJsonObject.put("name", mentionsEntry.getKey());
                memJsonObject.put("userId", mentionsEntry.getValue());
                jsonArray.put(memJsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonArray.toString();

    }

    /**
     * Switches between send-now, when text is present, and attach plus microphone, when the field
     * is empty. It is skipped while replying, when attachments are off, or when already in the
     * requested state. Afterwards attach and microphone are hidden whenever
     * Utility.isAutoconnect(), isInroads() or isMilestone() is true.
     */
    private void updateSendButton(boolean showSendNow) {
        if(replyMessage!=null)return;
        if(AppConfigManager.getAppConfig().isAttachmentShow()==false) return;
        if (buttonMessageSendNow.getVisibility() == (showSendNow ? View.VISIBLE : View.GONE))
            return;

        buttonMicroPhone.setVisibility(showSendNow ? View.GONE : View.VISIBLE);

        buttonMessageSendNow.setVisibility(showSendNow ? View.VISIBLE : View.GONE);

        buttonSend.setVisibility(showSendNow ? View.GONE : View.VISIBLE);
        if (Utility.isAutoconnect()|| Utility.isInroads() || Utility.isMilestone()) {
            buttonSend.setVisibility(View.GONE);
            buttonMicroPhone.setVisibility(View.GONE);
        }
    }



 /**
  * Hides the keyboard, then opens the cloud attach panel when a storage integration is installed,
  * or the attachment dialog otherwise.
  */
 private void performSendButtonAction() {
        if (buttonSend == null)
            return;
        Utility.hideSoftKeyboard(getActivity(), messageEditText.getWindowToken());
        if (isIntegrationInstalled())
            showChatAttachView();
        else
            showAttachmentPopupMenuDialog();

        LogUtility.saveEventClickInfo("ChatMessageFragment, onClick(), " + (buttonSend.getTag().toString().equalsIgnoreCase("send")));
    }
    /**
     * Scrolls to the last item and clears the bubble count display. The button itself is hidden by
     * the scroll listener once the list is near its end.
     */
    private void scrollToBottom() {
        try {
            chatMsgList.scrollToPosition(messageAdapter.getItemCount() - 1);
            showOrHideBubbleOnScrollButtonView(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideEmojiPopup() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }
    /**
     * Opens a local HTML profile page in TermsAndConditionAppCompactActivity. The page is a file
     * URI under the sandbox html directory. Query parameters carry the query mode (mylist by
     * default), the stored authentication values, and the contact's user id as both userID and
     * recordID. Failures are printed.
     */
    private void loadProfilePage() {
        try {
           JSONObject jsonObject=new JSONObject();
            SynomexPref synomexPref = new SynomexPref(getActivity());
            Uri uri = Uri.fromFile(new File(Utility.getHtmlDirFromSandbox() + File.separator + "members_details_view_5af2f559d43b4e6c67f62a06.html"));
            String url=uri.toString();
            url = url + "?queryMode=" + (TextUtils.isEmpty(Utility.getPaypalPageName("queryMode")) ? "mylist" : Utility.getPaypalPageName("queryMode"));
            url = url + "&tokenKey=" + synomexPref.getValue("authToken");
            url = url + "&secretKey=" + synomexPref.getValue("authSecretKey");
            url = url + "&userID=" + contact.getUserId();
            url = url + "&recordID=" + contact.getUserId();
            url = url + "&isFromChat=" + true;
            jsonObject.put("url", url);
            jsonObject.put("isHideText", true);
            jsonObject.put("title", "View profile");
               TermsAndConditionAppCompactActivity.startActivity(getActivity(), true, jsonObject);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Routes the fragment's clicks: send-now, scroll-to-bottom, the emoji toggle, the header tap
     * and the attach button.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {

            case R.id.buttonSendMessageNow:
                LogUtility.saveEventClickInfo("ChatMessageFragment, onClick(), Send button now");
                sendMessage();
                break;
            case R.id.buttonScrollBottom:
                scrollToBottom();
                break;
            case R.id.emoji_btn:
                if (popup == null)
                    return;
                // With the keyboard open, the emoji panel is shown at the bottom at once.
                // Otherwise the editor is focused, showAtBottomPending is called and the soft
                // keyboard requested. In both cases the button switches to the keyboard icon.
                if (!popup.isShowing()) {
                    if (popup.isKeyBoardOpen()) {
                        popup.showAtBottom();
                        EmojiconsPopup.changeEmojiKeyboardIcon(buttonEmoji, R.drawable.ic_keyboard_black_24dp);
                    } else {
                        messageEditText.setFocusableInTouchMode(true);
                        messageEditText.requestFocus();
                        popup.showAtBottomPending();
                        final InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputMethodManager.showSoftInput(messageEditText, InputMethodManager.SHOW_IMPLICIT);
                        EmojiconsPopup.changeEmojiKeyboardIcon(buttonEmoji, R.drawable.ic_keyboard_black_24dp);
                    }
                } else {
                    hideEmojiPopup();
                }

                break;
            // Header tap. It does nothing in chat-only mode, or for personal contacts when contact
            // info is blocked. Otherwise it opens the local profile page, the GWCC web profile or
            // contact/group info, depending on Utility checks and the chat type.
            case R.id.customActionBarLayoutId:
                if (AppConfigManager.getAppConfig().getIsOnlyChat() == 1)
                    return;
                Bundle extras = new Bundle();
                extras.putParcelable("extra_user_details", contact);
                if (AppConfigManager.getAppConfig().isBlockContactInfo()) {
                    if (contact != null && !contact.isGroup()) {
                        return;
                    }
                }
                if (getActivity() instanceof UserCommunicationActivity) {
                    if (Utility.isMyvirtoff() && !contact.isGroup()){
                        loadProfilePage();
                        break;
                    }
                    if (Utility.isGWCC()) {
                        if (contact != null && !contact.isGroup()){
                            WebAppActivity.loadWebPageForURLProfileViewGWCC(getActivity(), Utility.getResString(R.string.profile), contact, false, false);
                        }else {
                            ((UserCommunicationActivity) getActivity()).launchViewContactActivity(extras);
                        }
                    } else {
                        ((UserCommunicationActivity) getActivity()).launchViewContactActivity(extras);
                    }
                }
                LogUtility.saveEventClickInfo("ChatMessageFragment, onClick(), " + ((contact != null && contact.isGroup()) ? "Call GroupInfoFragment" : "Call ContactInfoFragment"));
                break;
            case R.id.buttonSendMessage:
                LogUtility.saveEventClickInfo("ChatMessageFragment, onClick(), Send button");
                performSendButtonAction();
                break;
            default:
                break;
        }
    }

    /**
     * Binds the popup's listeners. Dismissing restores the smiley icon, closing the keyboard
     * closes the popup, a picked emoji replaces the selection, and backspace deletes through a
     * synthetic key event.
     */
    private void initEmojiIconsPopup(View view) {
        if (view == null) {
            return;
        }
        popup = new EmojiconsPopup(view, getActivity(), true);
        popup.setSizeForSoftKeyboard(getActivity());

        //If the emoji popup is dismissed, change emojiButton to smiley icon
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                EmojiconsPopup.changeEmojiKeyboardIcon(buttonEmoji, R.drawable.ic_insert_emoji_icon_gyay_24dp);
            }
        });

        //If the text keyboard closes, also dismiss the popup
        popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {

            @Override
            public void onKeyboardOpen(int keyBoardHeight) {
            }

            @Override
            public void onKeyboardClose() {
                hideEmojiPopup();
            }
        });

        //Set on emoji click listener
        popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {

            @Override
            public void onEmojiconClicked(Emojicon emojicon) {
                if (messageEditText == null || emojicon == null) {
                    return;
                }

                // Example: with text selected backwards (start 2, end 0), min and max replace
                // positions 0..2 with the emoji. Without a cursor (start < 0) it is appended.
                int start = messageEditText.getSelectionStart();
                int end = messageEditText.getSelectionEnd();
                if (start < 0) {
                    messageEditText.append(emojicon.getEmoji());
                } else {
                    messageEditText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji(), 0, emojicon.getEmoji().length());
                }
            }
        });

        //Set on backspace button listener
        popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {

            @Override
            public void onEmojiconBackspaceClicked(View v) {
                // A key-down DEL event flagged as soft-keyboard input, so the EditText deletes one
                // character or the selection just as if typed.
                KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                messageEditText.dispatchKeyEvent(event);
            }
        });
    }


    /**
     * Socket events are passed straight to ChatManager.handleEvent.
     */
    @Override
    public void onHandleEvent(String event, Ack ack, Object... args) {
        chatManager.handleEvent(event, ack, args);
    }

    /**
     * Deletes the chat's rows. Only on success are the in-memory list cleared and the listener
     * told; the adapter is notified either way.
     */
    public void clearChatHistoryFromLocalDB() {
        if (Message.deleteAllMessages(getMessageTarget(), isGroup())) {
            messageAdapter.getAllMessages().clear();
            if (didDataChangedListener != null)
                didDataChangedListener.onDidDeleteAllMessages();
        }
        messageAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the attachment menu dialog (gallery, camera, video, file, audio).
     */
    public void showAttachmentPopupMenuDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.Theme_Holo_Dialog_NoActionBar_MinWidth);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View contentView = inflater.inflate(R.layout.attachment_menu_layout, null);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        ImageButton imageButtonGallery = (ImageButton) contentView.findViewById(R.id.ib_gallery);
        ImageButton imageButtonCamera = (ImageButton) contentView.findViewById(R.id.ib_camera);

        ImageButton galleryVideoButton = (ImageButton) contentView.findViewById(R.id.ib_video);
        ImageButton galleryFileButton = (ImageButton) contentView.findViewById(R.id.ib_file);
        ImageButton galleryAudioButton = (ImageButton) contentView.findViewById(R.id.ib_audio);

        ImageButton imageButtonBack = (ImageButton) contentView.findViewById(R.id.ib_back);

        // When Utility.isMilestone() is true, the video, file and audio buttons and their labels
        // are hidden.
        if (Utility.isMilestone()) {
            galleryVideoButton.setVisibility(View.GONE);
            galleryFileButton.setVisibility(View.GONE);
            galleryAudioButton.setVisibility(View.GONE);

            contentView.findViewById(R.id.tv_video).setVisibility(View.GONE);
            contentView.findViewById(R.id.tv_audio).setVisibility(View.GONE);
            contentView.findViewById(R.id.tv_file).setVisibility(View.GONE);

        }

        ((TextView) contentView.findViewById(R.id.tv_gallery)).setTypeface(TypefaceUtils.getRobotoRegularTypeface(getAppContext()));
        ((TextView) contentView.findViewById(R.id.tv_camera)).setTypeface(TypefaceUtils.getRobotoRegularTypeface(getAppContext()));
        ((TextView) contentView.findViewById(R.id.tv_video)).setTypeface(TypefaceUtils.getRobotoRegularTypeface(getAppContext()));
        ((TextView) contentView.findViewById(R.id.tv_audio)).setTypeface(TypefaceUtils.getRobotoRegularTypeface(getAppContext()));
        ((TextView) contentView.findViewById(R.id.tv_file)).setTypeface(TypefaceUtils.getRobotoRegularTypeface(getAppContext()));
        ((TextView) contentView.findViewById(R.id.tv_back)).setTypeface(TypefaceUtils.getRobotoRegularTypeface(getAppContext()));

        Animation animationRotate = AnimationUtils.loadAnimation(getAppContext(), R.anim.popeup);
        Animation animationRotate1 = AnimationUtils.loadAnimation(getAppContext(), R.anim.popeup);
        Animation animationRotate2 = AnimationUtils.loadAnimation(getAppContext(), R.anim.popeup);
        Animation animationRotate4 = AnimationUtils.loadAnimation(getAppContext(), R.anim.popeup);
        Animation animationRotate5 = AnimationUtils.loadAnimation(getAppContext(), R.anim.popeup);
        Animation animationRotate6 = AnimationUtils.loadAnimation(getAppContext(), R.anim.popeup);

        // Start offsets rise by 30 ms from 50 to 200, so the buttons pop in one after another.
        animationRotate.setStartOffset(50);
        animationRotate1.setStartOffset(80);
        animationRotate2.setStartOffset(110);
        animationRotate4.setStartOffset(140);
        animationRotate5.setStartOffset(170);
        animationRotate6.setStartOffset(200);
        galleryVideoButton.setAnimation(animationRotate);
        imageButtonBack.setAnimation(animationRotate1);
        imageButtonCamera.setAnimation(animationRotate2);
        galleryFileButton.setAnimation(animationRotate4);
        imageButtonGallery.startAnimation(animationRotate5);
        galleryAudioButton.startAnimation(animationRotate6);

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtility.saveEventClickInfo("ChatMessageFragment, onClick(), Back Image button");

                dialog.dismiss();
            }
        });

        galleryAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtility.saveEventClickInfo("ChatMessageFragment, onClick(), Audio Image button");

                dialog.dismiss();
                cameraManager.launchAudioIntent();
            }
        });

        imageButtonGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtility.saveEventClickInfo("ChatMessageFragment, onClick(), Gallery Image button");

                cameraManager.launchGalleryIntent();
                dialog.dismiss();
            }
        });
        // Camera and video need camera and storage permissions, and the file browser needs storage
        // permissions; each launches only after TedPermission grants them. Gallery and audio
        // launch without a check.
        imageButtonCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtility.saveEventClickInfo("ChatMessageFragment, onClick(), Camera Image button");

                dialog.dismiss();
                new TedPermission(getActivity()).setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        cameraManager.launchCameraFromFragment(1, CameraManager.REQUEST_IMAGE_CAPTURE);
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                    }
                }).setPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).check();
            }
        });

        galleryVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtility.saveEventClickInfo("ChatMessageFragment, onClick(), video Image button");

                dialog.dismiss();
                new TedPermission(getActivity()).setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        cameraManager.launchVideoFromFragment(2, CameraManager.REQUEST_VIDEO_CAPTURE);
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                    }
                }).setPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).check();
            }
        });


        galleryFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtility.saveEventClickInfo("ChatMessageFragment, onClick(), File Image button");

                dialog.dismiss();
                new TedPermission(getActivity())
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                cameraManager.launchFileBrowserIntent();
                            }

                            @Override
                            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                            }
                        })
                        .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).check();
            }
        });

        // Window anchored to the bottom at full width without dimming, so the chat stays visible
        // behind the menu. Touching outside cancels it.
        window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.getDecorView().setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.gravity = Gravity.BOTTOM;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);
        dialog.setContentView(contentView);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    /**
     * Reads what UploadFileActivity returns: imageUri into mImageUri, plus title and comment.
     */
    private void loadTitleCommentAndImageUri(Intent intent) {
        Bundle bundle = intent.getExtras();
        mImageUri = bundle.getParcelable("imageUri");
        title = bundle.getString("title");
        comment = bundle.getString("comment");
    }

    /**
     * Only RESULT_OK is handled. Images and videos from pickers and the camera first go to
     * UploadFileActivity. Its result arrives back here under an UPLOAD_* code and becomes a
     * message. Other files are copied and sent directly.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        isActivityResumed = true;

        Bundle bundle = new Bundle();
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CameraManager.REQUEST_GALLERY_CONTENT: {
                    // Images and videos go to the title/comment screen first, other files are sent directly.
                    try {
                        Uri uri = data.getData();
                        String mimeType = FileUtility.getMimeType(uri);

                        bundle.putParcelable("extra_user_details", contact);
                        bundle.putParcelable("imageUri", uri);
                        bundle.putBoolean("isVideo", FileUtility.isVideoFile(mimeType));
                        if (FileUtility.isImageFile(mimeType) || FileUtility.isVideoFile(mimeType)) {

                            launchUploadFileActivity(UPLOAD_FROM_GALLERY_CONTENT, bundle);
                        } else {
                            // Files that are neither image nor video skip the title and comment
                            // step.
                            sendMedia(uri);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                case CameraManager.REQUEST_WALLPAPER_CONTENT:
                    ChatBGManager.getInstance().setWallpaperUri(data.getData());
                    // Kept as Settings keeps its wallpaper: the user's ChatBG row, which setChatBackground() reads.
                    ChatBGManager.getInstance().process(getActivity(), bitmap -> {
                        ChatBGManager.getInstance().saveChatBG(getActivity(), bitmap);
                        setChatBackground(bitmap);
                    });
                    break;
                case UPLOAD_FROM_IMAGE_CAPTURE: {
                    try {
                        loadTitleCommentAndImageUri(data);
                        // Captured images are sent through sendMediaData, which builds the
                        // thumbnail and file record itself.
                        File file = new File(UriUtility.getPath(App.getInstance().getApplicationContext(), mImageUri));
                        String filePath = file.getAbsolutePath();
                        String fileName = file.getName();
                        sendMediaData(filePath, fileName, AppConstant.MessageType.TYPE_IMAGE, title, comment);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case UPLOAD_FROM_GALLERY_CONTENT: {

                    try {
                        loadTitleCommentAndImageUri(data);
                        // The progress dialog stays up until MessageFileUtility reports the
                        // sandbox copy; only then is the message added to the list.
                        ProgressDialogManager.getInstance().showProgressDialog(getActivity(), getResources().getString(R.string.label_loading_media), false);
                        File file = new File(UriUtility.getPath(getAppContext(), mImageUri));
                        MessageFileUtility messageFileUtility = new MessageFileUtility(getAppContext(), mImageUri);
                        final Message message = Message.createMessageForFile(getActivity(), messageFileUtility, file.getName(),
                                isGroup() ? groupId : userId, isGroup(), selFileBucketType, title, comment);
                        messageFileUtility.setMessage(message);
                        messageFileUtility.processMediaFile();
                        messageFileUtility.setiCopySandBoxCallBack(new MessageFileUtility.ICopySandBoxCallBack() {
                            @Override
                            public void onCompletedCopy(boolean isSuccess) {
                                ProgressDialogManager.getInstance().dismissProgressDialog();
                                addMessageToList(message);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case UPLOAD_VIDEO_CAPTURE: {

                    try {
                        loadTitleCommentAndImageUri(data);
                        File file = new File(UriUtility.getPath(getAppContext(), mImageUri));
                        String filePath = file.getAbsolutePath();
                        String fileName = file.getName();
                        sendMediaData(filePath, fileName, AppConstant.MessageType.TYPE_VIDEO, title, comment);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case CameraManager.REQUEST_IMAGE_CAPTURE: {
                    // Captured image from the camera

                    try {
                        // Falls back to the URI held by the activity when cameraManager has none,
                        // and stops if neither exists.
                        Uri uri = cameraManager.getOutputUri();
                        if (uri == null) {
                            uri = ((UserCommunicationActivity) getActivity()).getCapturedImageURI();
                        }
                        if (uri == null) {
                            return;
                        }

                        bundle.putParcelable("extra_user_details", contact);
                        bundle.putParcelable("imageUri", uri);
                        launchUploadFileActivity(UPLOAD_FROM_IMAGE_CAPTURE, bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                }
                case CameraManager.REQUEST_VIDEO_CAPTURE:
                    try {
                        Uri uri = cameraManager.getOutputUri();
                        if (uri == null) {
                            return;
                        }
                        bundle.putParcelable("extra_user_details", contact);
                        bundle.putParcelable("imageUri", uri);
                        // Marking the bundle as video makes UploadFileActivity treat the capture
                        // as video.
                        bundle.putBoolean("isVideo", true);
                        launchUploadFileActivity(UPLOAD_VIDEO_CAPTURE, bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case CameraManager.REQUEST_FILE_BROWSER:
                    try {
                        Uri uri = data.getData();
                        String mimeType = FileUtility.getMimeType(uri);
                        bundle.putParcelable("extra_user_details", contact);
                        bundle.putParcelable("imageUri", uri);
                        bundle.putBoolean("isVideo", FileUtility.isVideoFile(mimeType));
                        // Same split as gallery content: media goes to the title/comment screen,
                        // other files are copied here and then added after the copy callback.
                        if (FileUtility.isImageFile(mimeType) || FileUtility.isVideoFile(mimeType)) {
                            launchUploadFileActivity(UPLOAD_FROM_GALLERY_CONTENT, bundle);
                        } else {
                            ProgressDialogManager.getInstance().showProgressDialog(getActivity(), getResources().getString(R.string.label_loading_media), false);
                            File file = new File(UriUtility.getPath(getAppContext(), uri));
                            MessageFileUtility messageFileUtility = new MessageFileUtility(getAppContext(), uri);
                            final Message message = Message.createMessageForFile(getActivity(), messageFileUtility, file.getName(),
                                    isGroup() ? groupId : userId, isGroup(), selFileBucketType, null, null);
                            messageFileUtility.setMessage(message);
                            messageFileUtility.processMediaFile();
                            messageFileUtility.setiCopySandBoxCallBack(new MessageFileUtility.ICopySandBoxCallBack() {
                                @Override
                                public void onCompletedCopy(boolean isSuccess) {
                                    ProgressDialogManager.getInstance().dismissProgressDialog();
                                    addMessageToList(message);
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Copies a picked non-media file into the app sandbox through MessageFileUtility. The message
     * is added once the copy callback fires, whatever its success flag.
     */
    private void sendMedia(Uri fileUri) {
        ProgressDialogManager.getInstance().showProgressDialog(getActivity(), getResources().getString(R.string.label_loading), false);
        MessageFileUtility messageFileUtility = new MessageFileUtility(getAppContext(), fileUri);
        final Message message = Message.createMessageForFile(getActivity(), messageFileUtility, messageFileUtility.getFile().getName(),
                isGroup() ? groupId : userId, isGroup(), selFileBucketType, null, null);
        messageFileUtility.setMessage(message);
        messageFileUtility.processMediaFile();
        messageFileUtility.setiCopySandBoxCallBack(new MessageFileUtility.ICopySandBoxCallBack() {
            @Override
            public void onCompletedCopy(boolean isSuccess) {
                ProgressDialogManager.getInstance().dismissProgressDialog();
                addMessageToList(message);
            }
        });
    }

    /**
     * Clearing isAutoScrollOn lets the next first-page load position the list. The new orientation
     * is kept for onRotationChange in onResume.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        isAutoScrollOn = false;
        orientation = newConfig.orientation;
    }

    /**
     * Builds a file message for a local path: a 128 px thumbnail as Base64, size, duration, upload
     * flags and fresh UUIDs for media and message. It then saves the message and adds it to the
     * list. A missing path, sender or thumbnail ends silently with no message.
     */
    private void sendMediaData(String filePath, String fileName, int itemType, String title, String comment) {
        try {
            String senderId = SynomexHelper.getCurrentUserID();

            if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(senderId)) {
                return;
            }
            // use thumbnail here
            Bitmap bitMapThumbnail = Utility.getBitmapThumbnailFromFilePath(filePath, itemType, 128);
            if (bitMapThumbnail == null) {
                return;
            }
            byte[] decodeByte = Utility.convertBitmapToByteArray(bitMapThumbnail);
            String base64Thumbnail = Base64.encodeToString(decodeByte, Base64.DEFAULT);
            long fileSizeInBytes = FileUtility.getFileSize(filePath);
            long duration = SynomexHelper.getVideoOrAudioDuration(getActivity(), filePath, itemType);

            MessageFile messageFile = MessageFile.createMessageFileObject("", filePath);
            messageFile.setThumbnail(base64Thumbnail);
            messageFile.setContentSize((int) fileSizeInBytes);
            messageFile.setFileName(fileName);
            messageFile.setDuration(duration);
            messageFile.setNeedToUpload(true);
            messageFile.setLastUploadAttemptsDate(SynomexHelper.getCurrentDateTimeInMS());
            // The current time is recorded as the last upload attempt, and needToUpload marks the
            // file for uploading.
            messageFile.setMediaId(Utility.getRandomUUID());

            messageFile.setTitle(title);
            messageFile.setComment(comment);

            Message message;
            if (isGroup())
                message = Message.createMessageObject(senderId, groupId, itemType, null, messageFile);
            else {
                String opponentId = userId;
                message = Message.createMessageObject(senderId, opponentId, itemType, null, messageFile);
            }

            // Group and chat-type fields follow isGroup, so the same message shape serves both
            // chat types.
            message.setGroupId(isGroup() ? groupId : null);
            message.setGroup(isGroup());
            message.setChatType(isGroup() ? Message.CHAT_TYPE_GROUP : Message.CHAT_TYPE_PERSONAL);
            message.setMessageId(Utility.getRandomUUID());
            message.setFileBucketType(selFileBucketType);
            // Saved before being added, so the list entry carries its row id.
            message.setId(message.save(getAppContext()));

            addMessageToList(message);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the chat contact to the host under the same extra_user_details key the arguments use.
     */
    @Override
    public Bundle getData() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_user_details", contact);
        return bundle;
    }


    /**
     * In-chat search as an action mode. The compose bar hides, the search widget filters the
     * adapter, and ending the mode clears the filter and shows the bar again.
     */
    private void initActionSearchContextMenu() {
        if (messageEditTextBar != null) {
            messageEditTextBar.setVisibility(View.GONE);
        }

        getActivity().startActionMode(new android.view.ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.chat_message_search_context_menu, menu);

                prepareAndInitSearchWidget(menu);

                return true;
            }

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode mode) {
                messageAdapter.getFilter().filter("");
                if (messageEditTextBar != null) {
                    messageEditTextBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Each keystroke filters the adapter and shows the clear button only for non-empty text. Up
     * and down move to the previous or next match. -1 means no match; only up reports that, with a
     * toast.
     */
    private void prepareAndInitSearchWidget(Menu menu) {
        try {

            MenuItem searchItem = menu.findItem(R.id.action_search);
            LinearLayout searchView = (LinearLayout) searchItem
                    .getActionView();
            final EditText searchTextView = (EditText) searchView
                    .findViewById(R.id.searchTextView);
            final ImageButton closeBtn = (ImageButton) searchView
                    .findViewById(R.id.action_empty_btn);
            final ImageButton upBtn = (ImageButton) searchView
                    .findViewById(R.id.upsearch);

            final ImageButton downBtn = (ImageButton) searchView
                    .findViewById(R.id.downsearch);
            searchTextView.setText("");

            searchTextView.requestFocus();

            Utility.showKeyboard(getActivity());

            searchTextView.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {

                    messageAdapter.getFilter().filter(s);

                    if (s!=null && s.length() > 0) {

                        closeBtn.setVisibility(View.VISIBLE);

                    } else {

                        closeBtn.setVisibility(View.GONE);
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            closeBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    messageAdapter.getFilter().filter("");
                    searchTextView.setText("");
                }
            });

            upBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int position = messageAdapter
                            .searchPreviousMessage();
                    if (position != -1) {
                        chatMsgList.scrollToPosition(position);
                    }else{
                        Toast.makeText(getActivity(), Utility.getResString(R.string.err_msg_not_found), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            downBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int position = messageAdapter.searchNextMessage();
                    if (position != -1) {
                        chatMsgList.scrollToPosition(position);
                    }
                }
            });

        } catch (Exception ex) {
            LogUtility.printErrorMessage("ChatMessageFragment : prepareAndInitSearchWidget - Exception occured "+ex.getMessage());
        }

    }

    /**
     * Scrolls to the newest item when the user is already at the bottom (button hidden) or sent
     * the message. Reading older messages is therefore not interrupted by incoming ones.
     */
    private void scrollToBottomIfNeed(Message msg){
        if(scrollBottomView.getVisibility() == View.GONE  || Utility.isCurrentUser(msg.getSender())) {
            chatMsgList.scrollToPosition(messageAdapter.getItemCount()-1);
        }
    }

    /**
     * Same as above without the sender check; used after layout changes and status updates.
     */
    private void scrollToBottomIfNeed(){
        if(scrollBottomView.getVisibility()==View.GONE){
            chatMsgList.scrollToPosition(messageAdapter.getItemCount()-1);
        }
    }

    /**
     * Multi-select is not enabled in chat-only mode.
     */
    private void initActionContextMenu() {
        if(AppConfigManager.getAppConfig().getIsOnlyChat()==1) return;
        messageAdapter.setMultiChoiceListener(multiChoiceListener);
    }

    /**
     * Scrolls to the item just before the target, marks the target with the replied id and redraws
     * it. A target not in the adapter (-1) changes nothing. messageIdJump is cleared either way.
     */
    private void jumpToReplyMessage(Message msg) {
        if (msg == null) return;

        int position = (int) messageAdapter
                .getPositionForMessage(msg);
        if (position != -1) {
            messageAdapter.setRepliedMessageId(messageIdJump);
            chatMsgList.scrollToPosition(position - 1);
            messageAdapter.notifyItemChanged(position);
        }
        messageIdJump = null;
    }

    protected void sendMessagesViaEmail(List<Message> checkedMessageArrayList) {
        // 1 selects e-mail as the transmission
        chatManager.sendMultipleMessagesByOtherTansmission(checkedMessageArrayList, AppConstant.ChatTransmissionType.TYPE_EMAIL, uiHandler );
    }

    /**
     * Forwards by local row ids; an empty selection does nothing.
     */
    protected void forwardMessage(List<Message> checkedMessageArrayList) {
        ArrayList<Integer> messageIdList = getMessageRowIDList(checkedMessageArrayList);
        if(messageIdList==null||messageIdList.isEmpty()) return;
        ((UserCommunicationActivity)getActivity()).launchForwardActionActivity(messageIdList);
    }

    /**
     * Row ids come from getId and are narrowed to int.
     */
    private ArrayList<Integer> getMessageRowIDList(List<Message> messageList){
        if(messageList==null||messageList.isEmpty()) {
            return null;
        }

        ArrayList<Integer> messageIDList = new ArrayList<Integer>();
        for(Message nextMessage: messageList){
            messageIDList.add((int)nextMessage.getId());
        }

        return messageIDList;
    }

    /**
     * The toast counts every selected message, while only those with text end up in the clipboard.
     */
    protected void copySelectedItem(List<Message> arrayList) {

        Utility.showMessage(getAppContext(), String.format(getString(R.string.xx_message_copied), String.valueOf(arrayList.size())));
        copyToClipBoard(arrayList);

    }

    /**
     * Copies as plain text labelled "label"; failures are printed.
     */
    private void copyToClipBoard(List<Message> arrayList) {
        try {
            ClipboardManager clipboard = (ClipboardManager) getActivity()
                    .getSystemService("clipboard");
            ClipData clip = ClipData
                    .newPlainText("label", getSelectedMessageText(arrayList));
            clipboard.setPrimaryClip(clip);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * A single message is copied as raw text; two or more use getFomatedMessageData for each.
     * Lines are joined with newlines and the last one removed. Example: two messages give their
     * formatted forms with one newline between them and none after.
     */
    private String getSelectedMessageText(List<Message> arrayList) {

        StringBuilder selectedObjects = new StringBuilder();

        boolean dateAndNameIsAppendedIn = arrayList!=null && arrayList.size()>1;

        for (Message msg : arrayList) {
            if (msg.getMessageText() != null) {
                selectedObjects.append(dateAndNameIsAppendedIn ? msg.getFomatedMessageData() : msg.getMessageText().getMsgData());
                selectedObjects.append("\n");
            }
        }

        // removing ending \n character
        if (selectedObjects.length() > 0) {
            selectedObjects.setLength(selectedObjects.length() - 1);

        }

        return selectedObjects.toString();
    }

    /**
     * For each selected message: note whether it sat below the unread strip, delete the row, and
     * delete its file only if no other row shares the path. Then drop it from addedMessages and
     * the adapter, and for delete-for-all send a deleted status. Afterwards the strip may be
     * removed, the recent entry recomputed, the unread count zeroed and a toast shown.
     */
    protected void deleteSelectedItems(List<Message> arrayList, String userId, boolean isGroup, boolean deleteForAll) {
        try {
            String filePath = null;
            for (Message msg : arrayList) {
                if (msg.getMessageFile() != null) {
                    filePath = msg.getMessageFile().getPath();
                }
                if(!isRemoveUnreadMessage){
                    // "1234567890" is the id of the unread messages strip
                    isRemoveUnreadMessage = messageAdapter.getPositionForMessage(addedMessages.get(UNREAD_COUNT_MSG_ID)) < messageAdapter.getPositionForMessage(msg);
                }
                // Checked before deleting, so the row being removed still counts; a path shared by
                // another row keeps its file.
                boolean hasMoreRecordForSameFilePath = Message.hasMoreRecordForSameFilePath(filePath);
                if (Message.deleteMessages(msg.getId())) {

                    if (hasMoreRecordForSameFilePath == false) {
                        FileUtility.deleteFileFromPath(filePath);
                    }

                    addedMessages.remove(msg.getMessageId());

                    messageAdapter.deleteMessage(msg);

                    if(deleteForAll){
                        msg.setMessageDelete(true);
                        chatManager.updateMessageStatus(msg);
                    }

                    if(didDataChangedListener!=null){
                        if(msg.isNoteType()||msg.isPostType())
                            didDataChangedListener.onDidDeleteMessage(msg);
                    }

                }

            }

            if(isRemoveUnreadMessage){
                removeUnreadMessageStripFromList();
            }

            // The newest remaining message becomes recentMsgObj; with none left, the previous
            // value stays.
            Message message = Message.assignLastMessageToRecentMessage(
                    userId, isGroup);
            if (message != null) {
                recentMsgObj = message;

            }

            RecentChatMessage
                    .updateMessageUnreadCountV2(getAppContext(), 0, userId);

            Utility.showMessage(
                    App.getInstance().getApplicationContext(),
                    deleteForAll ? Utility.getResString(R.string.message_was_deleted) : String.format(App.getInstance().getResources().getString(R.string.message_deleted),
                            arrayList.size()));

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    /**
     * Adds an incoming message unless it is already loaded or flagged deleted. While the user is
     * scrolled up, the bubble count rises by one and the thumbnail is fetched right away.
     */
    private void addNewChatMessage(Message msg) {

        if (msg != null && !addedMessages.containsKey(msg.messageId)) {

            if (msg.isMessageDelete())
                return;

            boolean isScrollVisible = scrollBottomView!=null && scrollBottomView.getVisibility()==View.VISIBLE;
            if(isScrollVisible){
                unReadMsgCountScrollBubble++;
            }
            // The bubble shows the count only while the scroll button is visible, and zero
            // otherwise.
            showOrHideBubbleOnScrollButtonView(isScrollVisible ? unReadMsgCountScrollBubble : 0);

            addMessageToList(msg);
            if(isScrollVisible){
                AsyncImagePresenter.downloadThumbImage(msg);
            }

        }

    }



    /**
     * Merges server status into the loaded copy instead of replacing it, so the adapter keeps its
     * object. Dates and flags are copied; serverReceivedDate, messageScore and syncDate only when
     * positive, and syncDate only if not set before. Notes, and posts or text messages with an
     * added action, reorder the list and become the recent message. Deleted messages are removed;
     * others are redrawn.
     */
    private synchronized void updateMessageStatus(Message msg) {
        if (msg == null || addedMessages == null) {
            return;
        }
        if (addedMessages.containsKey(msg.getMessageId())) {
            Message oldMsg = addedMessages.get(msg.getMessageId());

            int position = (int) messageAdapter
                    .getPositionForMessage(oldMsg);

            oldMsg = addedMessages.get(msg.messageId);


            oldMsg.readDate = msg.readDate;
            oldMsg.deleteDate = msg.deleteDate;
            oldMsg.deliveryDate = msg.deliveryDate;

            oldMsg.readNotifiedDate = msg.readNotifiedDate;
            oldMsg.deliveryNotifiedDate = msg.deliveryNotifiedDate;
            oldMsg.isMessageDelete = msg.isMessageDelete;

            if (msg.serverReceivedDate > 0) {
                oldMsg.serverReceivedDate = msg.serverReceivedDate;
            }

            if (msg.messageScore > 0) {
                oldMsg.messageScore = msg.messageScore;
            }

            // Example: a sent message with sortDate 100 and server time 250 now sorts at 250.
            if (msg.sortDate > 0 && msg.serverReceivedDate > 0) {
                oldMsg.sortDate = msg.serverReceivedDate;
            }

            if (msg.syncDate > 0) {
                if (oldMsg.syncDate == 0) {
                    oldMsg.syncDate = msg.syncDate;
                }
            }
            // A command message, whose text starts with "/", takes the server's text, and its
            // position is looked up again.
            if(msg.getMessageText()!=null&&oldMsg.getMessageText()!=null&&oldMsg.getMessageText().getMsgData()!=null&&oldMsg.getMessageText().getMsgData().startsWith("/")){
                oldMsg.getMessageText().setMsgData(msg.getMessageText().getMsgData());
                position = (int) messageAdapter
                        .getPositionForMessage(oldMsg);
            }

            oldMsg.updatedBy = msg.getUpdatedBy();
            // The editor name comes from updatedBy, falling back to the sender when updatedBy is
            // empty.
            oldMsg.updatedByName = Message.getUserNameOfLastEditedNote(getActivity(), oldMsg.getType(), Utility.isEmpty(msg.getUpdatedBy()) ? msg.sender : msg.getUpdatedBy());
            oldMsg.addedAction = msg.addedAction;

            if (msg.getMessageText()!=null&&oldMsg.getMessageText()!=null && oldMsg.getMessageText().getMsgData() != null
                    && oldMsg.isNoteType()) {
                oldMsg.getMessageText().setMsgData(msg.getMessageText().getMsgData());
                messageAdapter.reOrderMessageList();
                recentMsgObj = msg;
                position = (int) messageAdapter
                        .getPositionForMessage(oldMsg);
            }else {
                if(msg.getAddedAction()>0&&(msg.isPostType() || msg.getType()==AppConstant.MessageType.TYPE_MESSAGE || msg.getType() == AppConstant.MessageType.TYPE_MESSAGE_REPLY)){
                    messageAdapter.reOrderMessageList();
                    recentMsgObj = msg;
                }
            }

            if(oldMsg.isMessageDelete){
                messageAdapter.removeItem(position);
            }else {
                // A message not found in the adapter redraws the last item instead.
                messageAdapter.notifyItemChanged(position == -1 ? messageAdapter.getItemCount()-1 : position);
            }

            scrollToBottomIfNeed();

        }
    }


    /**
     * The single path for appending a message: index it, append it, make it recent and count it. A
     * message from the current user also removes the unread strip and zeroes unreadMsgCount.
     */
    private void addMessageToList(Message msg) {
        addedMessages.put(msg.messageId, msg);

        messageAdapter.addListItem(msg, messageAdapter.getItemCount());

        //updating last message object of recent
        recentMsgObj = msg;

        mTotalMessageCount++;

        if (AuthenticatedUser.currentUser().isAuthenticatedUser(msg.getSender())) {
            removeUnreadMessageStripFromList();
            unreadMsgCount = 0;
        }

        scrollToBottomIfNeed(msg);

    }

    /**
     * Builds the unread strip for a page ordered oldest first. Example: 20 messages with
     * unreadMsgCount 5 give index 15, the oldest unread. If that message is already read, no strip
     * is made. Otherwise the strip takes its sortDate, the current user as sender and the count in
     * its text, singular for 1, and unreadMsgCount is zeroed. An index outside the list throws and
     * returns null.
     */
    private Message getUnreadCountMessageObject(List<Message> messages) {
        try{
            int unreadIndex = messages.size()
                    - unreadMsgCount;
            indexOfUnreadMsg = unreadIndex;
            if(messages.get(unreadIndex).readDate > 0L){
                return null;
            }
            Message msgObj = new Message();
            msgObj.setType(-1);
            // "1234567890" is the id of the unread messages strip
            msgObj.messageId = UNREAD_COUNT_MSG_ID;
            msgObj.setSortDate(messages.get(unreadIndex).sortDate);
            msgObj.setSender(AuthenticatedUser.currentUser()
                    .getUserId());
            msgObj.setHasUnreadCount(true);
            String messageData = String.format(unreadMsgCount > 1 ? getResources().getString(R.string.xx_label_unread_messages)
                    : getResources().getString(R.string.xx_label_unread_message)
                    , unreadMsgCount);
            MessageText msgText = MessageText.createMessageTextObject(6, UNREAD_COUNT_MSG_ID, messageData);

            msgObj.setMessageText(msgText);

            unreadMsgCount = 0;

            return msgObj;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }

    }





    /**
     * Prepends a batch. The first page also goes through here, into an empty list.
     */
    private void addOlderMessagesToList(List<Message> messages) {
        messageAdapter.addListItemsToTop(messages);
    }

    /**
     * Hides the keyboard before hiding the compose bar.
     */
    private void hideMessageBar() {
        if (messageEditTextBar != null) {
            Utility.hideSoftKeyboard(getActivity(), messageEditText.getWindowToken());
            messageEditTextBar.setVisibility(View.GONE);

        }
    }

    /**
     * For personal chats, when the event's targetId is this chat, shows the peer's typing text
     * from UserChatStatusStore. Once typing has stopped, the normal subtitle returns.
     */
    private void showTypingStatus(Bundle data) {

        if (data == null) {
            return;
        }
        String targetIdStr = data
                .getString("targetId");
        if (uiHandler == null) {
            return;
        }

        if (!TextUtils.isEmpty(userId) && userId.equals(targetIdStr)) {
            if(!isGroup()){
                if (!TextUtils.isEmpty(userId) && UserChatStatusStore.isUserTyping(userId)) {
                    String status = UserChatStatusStore.getUserTypingText(userId);
                    showChatStatusOnHeaderView(status);
                }else{
                    if(isVisible()) showChatHeaderSubTitle();
                }
            }

        }
    }

    /**
     * Current name from the database: the group name for groups, the display name for users.
     */
    protected String getUpdatedUserOrGroupNameFromDB() {
        if(isGroup()){
            return Group.getGroupNameFromDB(App.getInstance().getApplicationContext(), groupId);
        }

        return User.getDisplayName(App.getInstance().getApplicationContext(), userId);
    }

    /**
     * An online peer shows "online". Otherwise one MSG_SHOW_LAST_SEEN replaces any that is
     * pending.
     */
    private void showOnlineStatus(Bundle data) {

        if (data == null) {
            return;
        }
        String targetIdStr = data
                .getString("targetId");

        if (uiHandler == null) {
            return;
        }

        if (!TextUtils.isEmpty(userId) && userId.equals(targetIdStr)) {

            if (UserChatStatusStore.isUserOnline(userId)) {
                showChatStatusOnHeaderView(R.string.online);

            } else {
                // 3 asks the handler to show the last seen time
                uiHandler.removeMessages(MSG_SHOW_LAST_SEEN);
                uiHandler.sendEmptyMessage(MSG_SHOW_LAST_SEEN);
            }

        }
    }

    /**
     * Personal chats only. Contacts for which isJarvisUser() or isSupportUser() is true always
     * show online. With last-seen privacy active: a never-logged-in contact shows nothing, a
     * stored value equal to the last fetched one is shown without refetching, and without network
     * the stored value is shown. With privacy off "away" is shown. All remaining cases fetch the
     * last seen from the server.
     */
    protected void updateLastSeen() {
        try {

            if (TextUtils.isEmpty(userId) || isGroup())
                return;

            if(isVisible()&&(contact.isJarvisUser() || contact.isSupportUser())){
                setActionBarSubTitle(getString(R.string.online));
                return;
            }

            if (contact.isLastSeenPrivacyActive()) {
                if (contact.checkUserNeverLoggedIn())
                    return;
                if (!TextUtils.isEmpty(contact.getLastseen()) && contact.getLastseen().equals(lastSeenMessageTimeString)) {
                    lastSeenMessageTime = Utility.convertUTCDateToLocalDate(contact.getLastseen());
                    setActionBarSubTitle(String.format(getString(R.string.last_seen_time), SynomexHelper.getLastSeenMessageTime(lastSeenMessageTime)));
                    return;
                } else if (!Utility.isNetworkAvailable(getAppContext())) {
                    if (!TextUtils.isEmpty(contact.getLastseen())) {
                        lastSeenMessageTime = Utility.convertUTCDateToLocalDate(contact.getLastseen());
                        setActionBarSubTitle(String.format(getString(R.string.last_seen_time), SynomexHelper.getLastSeenMessageTime(lastSeenMessageTime)));
                    }
                    return;
                }
            }else{
                setActionBarSubTitle(Utility.getResString(R.string.label_away));
            }

            if(isVisible()){

                if (!isGroup()) {

                    chatManager.updateUserLastSeen(userId, new GetUserLastSeenV2Task.OnLastSeenListener() {

                        @Override
                        public void onDidUpdateLastSeen(String id, String lastSeen) {

                            // The callback applies only while visible and for this chat's userId,
                            // so a late answer for another chat is ignored.
                            if(isVisible()&&userId.equals(id)){
                                contact.setLastseen(lastSeen);
                                lastSeenMessageTimeString = lastSeen;
                                lastSeenMessageTime = Utility.convertUTCDateToLocalDate(lastSeen);

                                if (contact.isLastSeenPrivacyActive())
                                    setActionBarSubTitle(String.format(getString(R.string.last_seen_time), SynomexHelper.getLastSeenMessageTime(lastSeenMessageTime)));
                                else {
                                    setActionBarSubTitle(Utility.getResString(R.string.label_away));
                                }

                                // Other screens are told the contact changed, since the new
                                // last-seen value is now stored on contact.
                                ChatManager.sendBroadcastPeopleGroupUpdate(App.getInstance().getApplicationContext());
                            }

                        }

                    });

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both overloads write the subtitle only while the fragment is visible.
     */
    private void showChatStatusOnHeaderView(int strId) {
        if(isVisible())
            setActionBarSubTitle(getResources().getString(strId));
    }

    private void showChatStatusOnHeaderView(String status) {
        if(isVisible())
            setActionBarSubTitle(status);
    }

    /**
     * Public entry to the same search action mode as the menu item.
     */
    public void startSearch(){
        initActionSearchContextMenu();
    }


    /**
     * If the peer was already typing when the chat opened, the indicator is shown at once.
     */
    private void setUserChatStatus() {

        if (UserChatStatusStore.isUserTyping(userId)) {
            // 1 asks the handler to show the typing status
            uiHandler.sendEmptyMessage(MSG_SHOW_TYPING);
        }
    }

    /**
     * Only logs the tapped message's id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int location,
                            long id) {

        Message msg = (Message) parent.getAdapter().getItem(location);

        if (msg == null) {
            return;
        }

        LogUtility.saveEventClickInfo("ChatMessageFragment , "
                + "onItemClick()" + ", "
                + (msg == null ? "message object is null" : msg.getMessageId()));

    }

    /**
     * Runs after a 1 s pause in typing. With text still in the field and the peer not marked
     * typing, typingState drops to STATE_NONE, so the next keystroke sends typing=true again.
     */
    private void resetTypingStatus() {

        if (!Utility.isEmpty(messageEditText.getText().toString().trim())
                && !UserChatStatusStore.isUserTyping(userId)) {
            typingState = STATE_NONE;
        }
    }

    /**
     * Portrait uses title and subtitle font sizes 16 and 10; any other value uses 12 and 8.
     */
    @Override
    public void onRotationChange(int value) {
        try {
            if (value == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setActionBarTitleFont(16);
                setActionBarSubTitleFont(10);
            } else {
                setActionBarTitleFont(12);
                setActionBarSubTitleFont(8);
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    private void setListAdapter() {
        chatMsgList.setAdapter(messageAdapter);
        setListScrollListener();
    }

    /**
     * Ties paging and header behaviour to scrolling. Reaching the top loads older messages, every
     * scroll updates the date header and the scroll-down button, and the header hides 1 s after
     * scrolling stops.
     */
    private void setListScrollListener() {

        chatMsgList.addOnScrollListener(new EndlessTopRecyclerOnScrollListener((LinearLayoutManager) chatMsgList.getLayoutManager()) {
            @Override
            public void onLoadMore(int totalItemsCount, int firstVisibleItem) {
                loadMoreMessagesData(totalItemsCount);
            }

            @Override
            public void onScroll(RecyclerView recyclerView, int dx, int dy) {
                int firstVisibleItem = EndlessRecyclerOnScrollListener.getFirstVisiblePosition(recyclerView);
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = EndlessRecyclerOnScrollListener.getItemCount(recyclerView);
                configurePinnedHeader(firstVisibleItem);
                boolean isBottom = false;
                if (visibleItemCount > 0) {
                    // True when at least three items lie below the last visible one, so the user
                    // is away from the end. Example: 50 items, first visible 30, 10 visible: 40 <=
                    // 47, so the button shows.
                    isBottom = firstVisibleItem + visibleItemCount <= totalItemCount - 3;
                }

                showOrHideScrollDownButton(isBottom);

            }

            @Override
            public void onScrollStateChange(RecyclerView view, int scrollState) {
                // Any scroll-state change cancels a pending hide. The header reappears while
                // moving, if it has text, and is hidden 1 s after the list goes idle.
                mHandler.removeCallbacks(mRunnable);
                if (scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                    if (!TextUtils.isEmpty(floatingHeader.getText().toString())) {
                        floatingHeader.setVisibility(View.VISIBLE);
                    }
                } else {
                    mHandler.postDelayed(mRunnable, 1000);
                }
            }
        });
    }

    /**
     * Loads up to 100 messages older than the top-most loaded sortDate. Used by pull to refresh
     * and after a server fetch.
     */
    private void loadMoreMessagesData() {
        loadMoreFromDB(MESSAGE_LIMIT_LOAD_MORE, LOAD_MORE_MESSAGES, this.messageAdapter.getTopMostSortDate());
    }

    /**
     * Example: a count of 1 loads 50 older messages, any other count 100.
     */
    private void loadMoreMessagesData(int firstVisibleItemCount) {
        loadMoreFromDB(firstVisibleItemCount == 1 ? MESSAGE_LIMIT_LOAD_MORE_FIRST_PAGE : MESSAGE_LIMIT_LOAD_MORE, LOAD_MORE_MESSAGES, this.messageAdapter.getTopMostSortDate());
    }


    /**
     * Binds a finished query by token. A first page binds the list and updates unread counts; when
     * contact.isJarvisUser() is true it also calls sendOrReadJarvisMessage(null, 2). A load-more
     * page is prepended, and an empty load-more result asks the server. The progress bar hides in
     * every case.
     */
    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
        if (circleProgressBar != null) {
            circleProgressBar.setVisibility(View.GONE);
        }
        if (cursor != null && cursor.moveToFirst()) {
            switch (token) {
                case DEFAULT_LOAD_MESSAGE:
                    loadDefaultMessagesToList(cursor);
                    chatManager.updateUnreadCountV2(getAppContext(), getMessageTarget(), (isGroup() ? Message.CHAT_TYPE_GROUP : Message.CHAT_TYPE_PERSONAL));
                    shouldCallUnreadApi = false;
                    if (contact.isJarvisUser()) {
                        chatManager.sendOrReadJarvisMessage(null, 2);
                    }

                    break;

                case LOAD_MORE_MESSAGES:

                    bindLoadMoreMessagesToListView(cursor);
                    break;
            }

        } else {
            if (token == LOAD_MORE_MESSAGES) {
                getMessagesFromServer();
            }
        }

    }

    /**
     * Reloads the total from the database for shouldShowLoadMoreButton.
     */
    private void loadTotalMessageCount() {
        this.mTotalMessageCount = getTotalMessageCountForUser();
    }

    /**
     * Converts and closes the cursor. An empty page means the database has nothing older, so the
     * server is asked. Otherwise the page is prepended. If that reached the database total, the
     * server is asked for more; if not, the refresh spinner stops.
     */
    private void bindLoadMoreMessagesToListView(Cursor cursor) {
        final List<Message> messages = getMessageListFromCursor(cursor, true);
        if (messages == null || messages.isEmpty()) {
            getMessagesFromServer();
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            public void run() {

                try {
                    messageAdapter.addListItemsToTopV2(messages);

                    if (!shouldShowLoadMoreButton()) {
                        getMessagesFromServer();
                    } else {
                        if (swipeLayout != null) {
                            swipeLayout.setRefreshing(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Same as bindLoadMoreMessagesToListView for a list already built by LoadMessageToList;
     * nothing is posted when the activity is gone.
     */
    private void bindLoadMoreMessagesToListViewV2(final List<Message> messages) {
        try {
            if (messages == null || messages.isEmpty()) {
                getMessagesFromServer();
                return;
            }
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        try {

                            messageAdapter.addListItemsToTopV2(messages);
                            if (!shouldShowLoadMoreButton()) {
                                getMessagesFromServer();
                            } else {
                                if (swipeLayout != null) {
                                    swipeLayout.setRefreshing(false);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private CustomLinearLayoutManager getLinearLayoutManager() {
        return (CustomLinearLayoutManager) chatMsgList.getLayoutManager();
    }

    /**
     * Converts the first-page cursor, closing it, and binds the result.
     */
    private void loadDefaultMessagesToList(Cursor cursor) {
        final List<Message> messages = getMessageListFromCursorV2(cursor, true);
        loadDefaultMessagesToListV2(messages);

    }

    /**
     * Binds the first page. It adds the unread strip when unread messages exist, prepends the
     * page, and records the newest message as recent and as baseline for updateRecentChatFragment.
     * The scroll position is set once: a search jump scrolls to the top, no unread goes to the
     * last item, and otherwise the first unread is placed a third of the screen height down (the
     * top when more than 15 are unread).
     */
    private void loadDefaultMessagesToListV2(final List<Message> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        int msgIndex = 0;
        if (unreadMsgCount > 0) {
            msgIndex = unreadMsgCount;
            Message unReadMsg = getUnreadCountMessageObject(messages);
            if (unReadMsg != null) {
                messages.add(0, unReadMsg);
                addedMessages.put(unReadMsg.getMessageId(), unReadMsg);
            }

        }
        addOlderMessagesToList(messages);
        final int msgPageCount = messageAdapter.getAllMessages().size() - 1;
        if (msgPageCount != -1) {
            recentMsgObj = messageAdapter.getAllMessages().get(msgPageCount);
            prevRecentMsgObj = recentMsgObj;
        }

        if (!isAutoScrollOn) {
            isAutoScrollOn = true;
            if (hasMessageFound) {
                chatMsgList.scrollToPosition(0);
                limit = messages.size();
                hasMessageFound = false;
            } else {
                if (msgIndex == 0) {
                    getLinearLayoutManager().scrollToPosition(messageAdapter.getItemCount() - 1);
                } else {
                    // Example: a 1920 px tall screen gives a 640 px offset from the top.
                    getLinearLayoutManager().scrollToPositionWithOffset((msgIndex > 15 ? 0 : indexOfUnreadMsg), App.getInstance().getApplicationContext().getResources().getDisplayMetrics().heightPixels / 3);
                    indexOfUnreadMsg = 0;
                    final int unreadMsgCntLocal = msgIndex;
                    // After 200 ms, 15 or more unread messages smooth-scroll to the very top, and
                    // the scroll-down button is then set from the new position.
                    chatMsgList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (unreadMsgCntLocal >= 15) {
                                chatMsgList.smoothScrollToPosition(0);
                            }

                            int visibleItemCount = chatMsgList.getChildCount();
                            int firstVisibleItem = EndlessRecyclerOnScrollListener.getFirstVisiblePosition(chatMsgList);
                            showOrHideScrollDownButton(visibleItemCount > 0 && firstVisibleItem + visibleItemCount <= chatMsgList.getAdapter().getItemCount() - 3);
                        }
                    }, 200);
                }
            }
        }

    }

    /**
     * Writes the recent entry on ChatManager's database queue after 10 ms, off the main thread.
     */
    private void updateRecentChatMessage(final Message message) {

        ChatManager.dbQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (message != null) {
                    RecentChatMessage.updateRecentChatMessage(message);
                }
            }
        }, 10);

    }

    private void loadDefaultMessagesFromDB(int token) {
        loadMoreMessagesFromDB(token, 0);
    }

    /**
     * Synchronous query for the first page. Example: the first call with 25 unread gives limit 25
     * instead of 15, so every unread row fits; with 8 unread the limit is 15. Groups match on
     * target only, personal chats on both directions, and deleted rows are left out. A pending
     * search date replaces the limit. Only the load-more token posts onQueryComplete here;
     * onCreateView binds the default page.
     */
    private void loadMoreMessagesFromDB(int token, long sortDate) {
        this.token = token;
        limit = limit + MESSAGE_LIMIT;
        if (unreadMsgCount > 10) {
            if (sortDate == 0) {
                limit = unreadMsgCount;
            }

        }
        if (unreadMsgCount > 0) {
            shouldCallUnreadApi = true;
        }
        String sortByNew = "sortDate DESC LIMIT " + limit;
        String userId = AuthenticatedUser.currentUser().getUserId();
        String orgId = AuthenticatedUser.currentUser().getOrgID();
        String where;
        String[] args;
        if (isGroup()) {
            where = "target =?" + " AND ChatMessage.orgID =? AND  (isMessageDelete is null OR isMessageDelete = ? )";
            args = new String[]{getMessageTarget(), Utility.getValidString(orgId).toString(), Boolean.toString(false)};
        } else {
            where = "((sender =? AND target =?) OR (sender =? AND target =?))" + " AND ChatMessage.orgID =? AND  (isMessageDelete is null OR isMessageDelete = ? )";
            args = new String[]{userId, getMessageTarget(),
                    getMessageTarget(), userId, Utility.getValidString(orgId).toString(), Boolean.toString(false)};
        }
        if (searchMsgSortDate > 0) {

            where = where + " AND sortDate >= " + searchMsgSortDate;
            searchMsgSortDate = 0;
            hasMessageFound = true;
            sortByNew = "sortDate DESC ";
        }
        where = addExtraSelection(where);
        cursor = getActivity().getContentResolver()
                .query(Tables.ChatMessageTableModel.CONTENT_URI_JOIN, null,
                        where, args, sortByNew);

        if (token == LOAD_MORE_MESSAGES && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    onQueryComplete(token, null, cursor);
                }
            });
        }


    }

    /**
     * When attachments are disabled, only rows of type 0 are loaded.
     */
    private String addExtraSelection(String where) {
        if (!AppConfigManager.getAppConfig().isAttachmentShow()) {
            where = where + " AND (type IN (0))";
        }

        return where;
    }

    /**
     * Forwards to uiHandler so the list changes on the main thread.
     */
    @Override
    public void onNewChatMessage(Message message) {
        android.os.Message msg = new android.os.Message();
        msg.what = MSG_NEW_MESSAGE_EVENT;
        msg.obj = message;
        uiHandler.sendMessage(msg);
    }

    @Override
    public void onUpdateChatMessage(Message message) {
        android.os.Message msg = new android.os.Message();
        msg.what = MSG_UPDATE_MESSAGE_EVENT;
        msg.obj = message;
        uiHandler.sendMessage(msg);
    }

    /**
     * In memory only, marks as read the current user's personal messages that are synced but
     * unread, then redraws the list.
     */
    @Override
    public void onMarkAllRead() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                List<Message> messgaes = messageAdapter.getAllMessages();
                for (Message message : messgaes) {
                    if (!message.isGroup() && Utility.isCurrentUser(message.sender) && message.readDate == 0 && message.syncDate > 0) {
                        message.readDate = SynomexHelper.getCurrentDateTimeInMS();
                    }
                }
                messageAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Asks the server for earlier messages, at most once per instance and never while a task is
     * referenced. The loaded item count is the offset, or the deleted-message count when nothing
     * is loaded. On success the database is paged again, and on a first load the newest message
     * becomes recent. Callbacks check isVisible first.
     */
    private void getMessagesFromServer() {
        if (!Utility.isNetworkAvailable(this.getAppContext())) {
            stopSwipeRefreshing();
            return;
        }
        // Setting the field true below blocks repeat calls.
        if (isRunningTask()) {
            return;
        }
        if (isLoadedFromServer) {
            return;
        }
        isLoadedFromServer = true;
        int count = messageAdapter.getItemCount();
        int targetType = isGroup() ? Message.CHAT_TYPE_GROUP : Message.CHAT_TYPE_PERSONAL;
        loadTask = new LoadEarlierMessageAsyncTask(getActivity(),
                (count == 0 ? getTotalDeletedMessageCountForUser() : count), targetType, new ChatManager.ILoadMoreMessageListener() {
            public void onDidLoadError(com.synomex.model.Error arg1) {
                if (isVisible()) {
                    stopSwipeRefreshing();
                    loadTask = null;
                }
            }

            public void onDidLoadSuccess(ArrayList<Message> arg1) {
                if (!isVisible()) {
                    return;
                }
                // Show DB loaded messages
                if (arg1 != null) {
                    loadMoreMessagesData();
                    // update the value of first recent message if message are loaded 1st time
                    int msgPageCount = messageAdapter.getAllMessages().size() - 1;
                    if (count == 0 && msgPageCount != -1) {
                        recentMsgObj = messageAdapter.getAllMessages().get(msgPageCount);

                    }
                }
                stopSwipeRefreshing();
                loadTask = null;
            }
        });
        // The thread-pool executor lets this task run beside other AsyncTasks instead of waiting
        // on the serial default; the else branch covers API levels below HONEYCOMB.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getMessageTarget());
        } else {
            loadTask.execute(getMessageTarget());
        }
    }


    /**
     * Resend uses sendMessage's routing without saving the message again.
     */
    @Override
    public void resend(Message message) {
        if (message.getMessageText() != null && message.getMessageText().getMsgData().startsWith("/")) {
            chatManager.sendMessageViaREST(message);
        } else if (contact.isJarvisUser()) {
            chatManager.sendMessage(message);
            chatManager.sendOrReadJarvisMessage(message, 3);
        } else {
            chatManager.addMessageQueue(message);
        }
    }

    /**
     * Returns the later of lastSeenMessageTime and the contact's stored last seen, in local
     * milliseconds. Without a stored value, lastSeenMessageTime alone.
     */
    @Override
    public long getLastSeen() {
        long lastSeen = lastSeenMessageTime;
        if (!TextUtils.isEmpty(contact.getLastseen())) {
            long onlineDate = Utility.convertUTCDateToLocalDate(contact.getLastseen());
            if (lastSeenMessageTime > onlineDate) {
                onlineDate = lastSeenMessageTime;
            }
            //In millisecond
            lastSeen = onlineDate;
        }
        return lastSeen;
    }

    /**
     * Closes the slash-command panel and clears the flag the TextWatcher checks.
     */
    public void hideIntegrationView() {
        isIntegrationViewOpen = false;
        if (frameLayout != null) {
            frameLayout.setVisibility(View.GONE);
        }
    }

    public boolean isIntegrationViewOpen() {
        return isIntegrationViewOpen;
    }

    /**
     * Row totals from the database. The second one, named for deleted messages, is the server
     * offset when nothing is loaded.
     */
    public int getTotalMessageCountForUser() {
        return Message.getTotalMessageCountForUser(getAppContext(), getMessageTarget(), isGroup());
    }

    public int getTotalDeletedMessageCountForUser() {
        return Message.getTotalMessageCountForUser(getAppContext(), getMessageTarget(), isGroup(), true);
    }

    /**
     * Single-choice dialog with item 0 preselected. muteFor starts at 0, so OK without a tap uses
     * the first item. OK saves the mute and rebuilds the menu.
     */
    private void showMuteNotificationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), 0);
        builder.setCancelable(true);
        builder.setTitle(getString(isPublicGroup() ? R.string.mute_broadcast_for : R.string.mute_group_for));
        muteFor = 0;
        builder.setSingleChoiceItems(R.array.mute_notifications_list, 0, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                muteFor = which;

            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.label_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                muteNotificationForGroup();
                getActivity().invalidateOptionsMenu();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Stores the choice on both group and contact, then saves the group. Any choice other than
     * DISABLED_NOTIFICATION records the current time as start; DISABLED_NOTIFICATION stores 0. The
     * group row is read synchronously if the async load has not delivered it yet.
     */
    private void muteNotificationForGroup() {
        if (muteFor == -1) return;
        long startMuteTime = 0;
        // Option 3 mutes without a start time
        if (muteFor != DISABLED_NOTIFICATION) {
            startMuteTime = System.currentTimeMillis();
        }
        if (group == null) {
            group = Group.getGroupInfo(groupId);
        }
        group.muteForTimeType = muteFor;
        group.startMuteTime = startMuteTime;
        contact.muteForTimeType = muteFor;
        contact.startMuteTime = startMuteTime;
        group.update(getAppContext());
    }

    /**
     * Cancels mute on the group row and sets the contact's muteForTimeType to -1 and start to 0,
     * then rebuilds the menu.
     */
    private void unmuteNotificationForGroup() {
        if (group == null) {
            group = Group.getGroupInfo(groupId);
        }
        group.cancelMute(getAppContext());
        contact.muteForTimeType = -1;
        contact.startMuteTime = 0;
        getActivity().invalidateOptionsMenu();
    }

    private boolean isPublicGroup() {
        return group != null && group.isPublic;
    }

	/**
	 * Sets up the cloud attach panel after its opening animation. It hides buttons for
	 * integrations the user lacks and fades the rows in at offsets from 50 to 140 ms. Attach uses
	 * bucket type 0 and the cloud buttons pass 1, 2 or 3. Touching the panel's background closes
	 * it.
	 */
	private void inflateChatAttachView() {
		if (chatAttachView != null) {
			childLayout.setVisibility(LinearLayout.VISIBLE);
			FloatingActionButton attachButton = (FloatingActionButton) chatAttachView.findViewById(R.id.attachButton);
			FloatingActionButton googleDriveButton = (FloatingActionButton) chatAttachView.findViewById(R.id.googleDriveButton);
			FloatingActionButton oneDriveButton = (FloatingActionButton) chatAttachView.findViewById(R.id.oneDriveButton);
			FloatingActionButton dropBoxButton = (FloatingActionButton) chatAttachView.findViewById(R.id.dropBoxButton);

			LinearLayout attachLayout = (LinearLayout) chatAttachView.findViewById(R.id.attachLayout);
			LinearLayout googleDriveLayout = (LinearLayout) chatAttachView.findViewById(R.id.googleDriveLayout);
			LinearLayout oneDriveLayout = (LinearLayout) chatAttachView.findViewById(R.id.oneDriveLayout);
			LinearLayout dropboxLayout = (LinearLayout) chatAttachView.findViewById(R.id.dropboxLayout);


			// Check if integrationsList contains the following
			// 55a68a08a83f80f6b6d5c925 -  dropbox
			// 5593e50dbf730202e5aaf4eb - googleDrive
			// 5593e83cbf730202e5aaf4fb - oneDrive
			// If not then hide the button and its layout

			if (!integrationsList.contains(IntegrationManager.INTEGRATION_DROPBOX_ID)) {
				dropBoxButton.setVisibility(View.GONE);
				dropboxLayout.setVisibility(View.GONE);
			}
			if (!integrationsList.contains(IntegrationManager.INTEGRATION_GOOGLE_DRIVE_ID)) {
				googleDriveButton.setVisibility(View.GONE);
				googleDriveLayout.setVisibility(View.GONE);
			}
			if (!integrationsList.contains(IntegrationManager.INTEGRATION_ONE_DRIVE_ID)) {
				oneDriveButton.setVisibility(View.GONE);
				oneDriveLayout.setVisibility(View.GONE);
			}

			Animation attachMenu = AnimationUtils.loadAnimation(getAppContext(), R.anim.abc_fade_in);
			attachMenu.setStartOffset(50);
			attachLayout.startAnimation(attachMenu);
			Animation googleDriveMenu = AnimationUtils.loadAnimation(getAppContext(), R.anim.abc_fade_in);
			googleDriveMenu.setStartOffset(80);
			googleDriveLayout.startAnimation(googleDriveMenu);
			Animation oneDriveMenu = AnimationUtils.loadAnimation(getAppContext(), R.anim.abc_fade_in);
			oneDriveMenu.setStartOffset(110);
			oneDriveLayout.startAnimation(oneDriveMenu);
			Animation dropboxMenu = AnimationUtils.loadAnimation(getAppContext(), R.anim.abc_fade_in);
			dropboxMenu.setStartOffset(140);
			dropboxLayout.startAnimation(dropboxMenu);

			attachButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtility.saveEventClickInfo("ChatMessageFragment, onclick(), Attach button");
					selFileBucketType = 0;
					hideChatAttachView();
					showAttachmentPopupMenuDialog();
				}
			});

			googleDriveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtility.saveEventClickInfo("ChatMessageFragment, onclick(), Google Drive button");
					final String integrationId = IntegrationManager.INTEGRATION_GOOGLE_DRIVE_ID;
					checkConfigOrUploadFileToServer(integrationId, 1);
				}
			});

			oneDriveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtility.saveEventClickInfo("ChatMessageFragment, onclick(), One Drive button");
					final String integrationId = IntegrationManager.INTEGRATION_ONE_DRIVE_ID;
					checkConfigOrUploadFileToServer(integrationId, 2);
				}
			});

			dropBoxButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtility.saveEventClickInfo("ChatMessageFragment, onclick(), Drop box button");
					final String integrationId = IntegrationManager.INTEGRATION_DROPBOX_ID;
					checkConfigOrUploadFileToServer(integrationId, 3);
				}
			});

			chatAttachView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideChatAttachView();
					LogUtility.saveEventClickInfo("ChatMessageFragment, onTouch(), chat attach view");
					return true;
				}
			});
		}
	}

	/**
	 * With no stored Integration for the id, opens the web page to connect the service chosen by
	 * type 1, 2 or 3. Otherwise it keeps the type as selFileBucketType and opens the attachment
	 * dialog.
	 */
	private void checkConfigOrUploadFileToServer(String integrationId, int type) {
		Integration integration = Integration.getIntegrationObj(getAppContext(), integrationId);
		if (integration == null) {
			String url = "";
			String title = "";
			switch (type) {
				case 1://Google Drive
					url = Integration.constructIntegrationURL(getAppContext(), "googledrive");
					title = "Google Drive";
					break;
				case 2://One Drive
					url = Integration.constructIntegrationURL(getAppContext(), "onedrive");
					title = "One Drive";
					break;
				case 3://Drop Box
					url = Integration.constructIntegrationURL(getAppContext(), "dropbox");
					title = "Dropbox";
					break;
			}
			WebActivity.loadWebPageForURL(url, title, getActivity());
			hideChatAttachView();
		} else {
			hideChatAttachView();
			selFileBucketType = type;
			showAttachmentPopupMenuDialog();
		}
	}

	/**
	 * Grows the panel out of the send button. It starts at button size over panel size and at the
	 * offset between them, then both animate to identity in 300 ms. Example: a 48 px button and a
	 * 1080 px panel start at scale about 0.044. The pre-draw listener removes itself, so it runs
	 * once, after the panel is measured.
	 */
	private void showChatAttachView() {
		if (chatAttachView != null) {
			chatAttachView.setVisibility(FrameLayout.VISIBLE);
			childLayout.setVisibility(LinearLayout.GONE);
			TimeInterpolator sDecelerator = new DecelerateInterpolator();
			final int[] screenLocation = new int[2];
			buttonSend.getLocationOnScreen(screenLocation);

			chatAttachView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					chatAttachView.getViewTreeObserver().removeOnPreDrawListener(this);

					final int[] viewLocation = new int[2];
					chatAttachView.getLocationInWindow(viewLocation);
					final float deltaX = screenLocation[0] - viewLocation[0];
					final float deltaY = screenLocation[1] - viewLocation[1];
					final float deltaScaleX = (float) buttonSend.getWidth() / chatAttachView.getWidth();
					final float deltaScaleY = (float) buttonSend.getHeight() / chatAttachView.getHeight();

					chatAttachView.setPivotX(0);
					chatAttachView.setPivotY(0);
					chatAttachView.setScaleX(deltaScaleX);
					chatAttachView.setScaleY(deltaScaleY);
					chatAttachView.setTranslationX(deltaX);
					chatAttachView.setTranslationY(deltaY);

					PropertyValuesHolder oax = PropertyValuesHolder.ofFloat(
							View.SCALE_X, 1f);
					PropertyValuesHolder oay = PropertyValuesHolder.ofFloat(
							View.SCALE_Y, 1f);
					ObjectAnimator originalView = ObjectAnimator
							.ofPropertyValuesHolder(chatAttachView, oax, oay);
					originalView.setInterpolator(sDecelerator);
					originalView.setDuration(300L);

					PropertyValuesHolder oatx = PropertyValuesHolder.ofFloat(
							View.TRANSLATION_X, 0f);
					PropertyValuesHolder oaty = PropertyValuesHolder.ofFloat(
							View.TRANSLATION_Y, 0f);
					ObjectAnimator originalTranslation = ObjectAnimator
							.ofPropertyValuesHolder(chatAttachView, oatx, oaty);
					originalTranslation.setDuration(300L);

					originalView.start();
					originalTranslation.start();
					originalTranslation.addListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							// Buttons are bound only after the grow animation, so a tap during it
							// reaches the background, which closes the panel.
							inflateChatAttachView();
						}
					});
					return true;
				}
			});
		}
	}

	public void hideChatAttachView() {
		if (chatAttachView != null) {
			chatAttachView.setVisibility(FrameLayout.GONE);
		}
	}

	public boolean isChatAttachViewOpen() {
		return chatAttachView != null && chatAttachView.getVisibility() == FrameLayout.VISIBLE;
	}
	
	
	/**
	 * Set the chat background for user to display
	 */
	private void setChatBackground(Bitmap bitmap){
		
		// The bitmap becomes the activity window's background. OutOfMemoryError is caught on its
		// own because it is not an Exception.
		try{
			if(getActivity() != null){
		       BitmapDrawable d = new BitmapDrawable(getActivity().getResources(), bitmap);
		       getActivity().getWindow().setBackgroundDrawable(d);
			}
		}catch(OutOfMemoryError e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Retrieve the image bitmap from database
	 */
	private void setChatBackground(){
		// Uses the current user's stored wallpaper bytes. Bytes that do not decode fall back to
		// the default drawable. With no stored image, the tile file is tried, then the default.
		ChatBGDAO chatBGDAO = new ChatBGDAO(getAppContext());
		ChatBG chatBG = chatBGDAO.getChatBGInfo(AuthenticatedUser.currentUser().getUserId());
		
		if(chatBG != null && chatBG.getChatBGImageData() != null){
			ByteArrayInputStream bytesBitmap = new ByteArrayInputStream(chatBG.getChatBGImageData());
			Bitmap bitmap = BitmapFactory.decodeStream(bytesBitmap);
			if(bitmap != null){
				setChatBackground(bitmap);
			}else{
				setDefaultChatBackground();
			}
		}else{
			// With no wallpaper kept, the tile chosen in Settings' Chat background (ChatBackgroundSelectionActivity).
			Bitmap tile = BitmapFactory.decodeFile(AuthenticatedUser.currentUser().getChatBgFilePath());
			if (tile != null) setChatBackground(tile); else setDefaultChatBackground();
		}
	}
	
	/**
	 * Set the default background to chat fragment
	 */
	private void setDefaultChatBackground(){
		if(getActivity() != null){
			getActivity().getWindow().setBackgroundDrawableResource(R.drawable.chat_background);
		}
	}

	
	/**
	 * Check if mentions data is ready for display
	 */
	private boolean canShowMentions(final CharSequence text, final int start, final int before, final int count){
		// Opens, filters or closes the mentions panel for group text. Example: "hi @" opens it,
		// "ab@" returns false at once since a letter precedes '@', and "x,@" meets a comma and
		// closes it. While open, later edits filter by the text after the last '@'. Empty text
		// closes it. Returns whether the text ends in '@'.
		if (!isGroup()){
			return false;
		}

		boolean shouldShowMentions = false;
		// Text should not be null
		if (text!=null && text.toString().length() > 0){

			int len = text.toString().length();

			shouldShowMentions = len-1 != -1 && text.charAt(len-1) =='@';

			boolean isMentionInProgress = false;
			if(shouldShowMentions && len-1 != -1){
				// A letter or digit right before '@' means an e-mail-like word, so no panel change
				// is made at all.
				if(len - 1 > 1 && Character.isLetterOrDigit(text.charAt(len - 2))){
					return false;
				}
				boolean space = len-1 > 1 && (text.charAt(len-2) ==' ');
				boolean prevat = len-1 > 0 && (text.charAt(len-2) =='@');
				boolean isnew = len-1 > 1 && text.charAt(len-2) =='\n';
				int count1 = 0;
				int j=0;
				// Scans from the start. An '@' preceded by space or newline stops the scan as a
				// fresh mention, while a second '@' or a comma or semicolon marks the mention as
				// broken.
				while ( j <= len-1){
					if (text.charAt(j) == '@'){
						if (space||isnew){
							// Mentions started after space or new line
							isMentionInProgress = false;
							break;
						}
						count1 ++;

					}
					if((count1> 1 && !space && !prevat) || text.charAt(j) ==',' || text.charAt(j) == ';'){ // checking whether mention is in progress between words when also '@' comes
						isMentionInProgress = true;
						break;
					}
					j++;
				}
			}



			if(shouldShowMentions && isMentionInProgress){
				isMentionsOpen = false;
				showOrHideMentionsPanelView(false);
			}
			else{
				// Opening happens only on the '@' keystroke; once open, each edit filters instead.
				if(!isMentionsOpen){
					isMentionsOpen = shouldShowMentions;
					showOrHideMentionsPanelView(isMentionsOpen);
				}
				else{
					searchUserName(text);
				}
			}
		}
		else{
			isMentionsOpen = false;
			showOrHideMentionsPanelView(false);
		}
		return shouldShowMentions;
	}

	
	/**
	 * Filter the mentions panel by the text after the last '@'
	 */
	private void searchUserName(CharSequence text) {
		// Example: "hello @jo" filters the panel by "jo".
		if(text!=null && text.toString().trim().length() > 0){
			int index = text.toString().lastIndexOf("@");		
			final String filterName = text.toString().substring(index+1);
			mentionsPanelView.filterByName(filterName);
		}
	}
	
	/**
	 * Binds the panel to the group's members and handles a pick. If the character before the
	 * cursor is '@', the name and ": " are appended to the text; otherwise they replace everything
	 * after the last '@'. The name→userId pair is kept for the send, and the panel resets and
	 * closes. An empty filter result also closes it.
	 */
	private void setupMentionsPanelView(View view){
		mentionsPanelView = (MentionsPanelView)view.findViewById(R.id.mentionsPanelView);
		mentionsPanelView.onBindData(groupId);
		mentionsPanelView.setOnTapListner(new MentionsPanelView.OnTapListener() {
			
			@Override
			public void onTap(UserInfo contact) {
				
				final StringBuilder sb = new StringBuilder();
				if(contact != null){
					String oldText = messageEditText.getText().toString();
					sb.append(oldText);
					
					int index = messageEditText.getSelectionEnd()-1 ;
					int mPos = sb.lastIndexOf("@");
					
					String lastChar = messageEditText.getText().toString().charAt(index) + "";
					if(lastChar.equalsIgnoreCase("@")){	
						sb.append(contact.name);
						sb.append(": ");
					}
					else if(mPos != -1){
						sb.delete(mPos+1, oldText.length());
						sb.append(contact.name);
						sb.append(": ");
					}
					
					mentionsMap.put(contact.name, contact.userId);
					getActivity().runOnUiThread(new Runnable() {			
						@Override
						public void run() {
							isMentionsOpen = false;
							messageEditText.setText(sb.toString());
							messageEditText.setSelection(sb.length());
							mentionsPanelView.resetFilter(groupId);
							showOrHideMentionsPanelView(false);
						}
					});
				}
			}
		});
		
		mentionsPanelView.setOnFilterListener(new MentionsPanelView.OnFilterListener() {
			@Override
			public void onFilterResult(ArrayList<UserInfo> displayList) {
				if(displayList == null || displayList.isEmpty()){
					isMentionsOpen = false;
					mentionsPanelView.resetFilter(groupId);
					showOrHideMentionsPanelView(false);
				}
			}
		});
	}
	
	private void showOrHideMentionsPanelView(boolean toShow){
		if(mentionsPanelView != null){
			mentionsPanelView.show(toShow);
		}
	}
	
	
	public boolean isMentionPanelShowing(){
		if(mentionsPanelView != null){
			return mentionsPanelView.getVisibility() == View.VISIBLE;	
		}
		return false;
	}
	
	/**
	 * Removes the first member with the same userId. The loop breaks right after remove, so the
	 * for-each iterator is not used again on the changed list.
	 */
	private void removeGroupMemberFromList(Member groupMember){
		int index = 0;
		for(Member member : group.groupMembers){
			if(TextUtils.equals(member.userId, groupMember.userId)){
				group.groupMembers.remove(index);
				break;
			}
			++index;
		}
	}
	
	
	/**
	 * Download the large recipient thumb and cache it
	 */
	private void downloadProfileThumbIfNeeded(Context context, String profileThumbUrl){
		// Blocks on Ion's get() until the large image arrives. It caches the image under the
		// thumbnail key and redraws the icon, which then finds it in the cache. Failures are
		// printed and the letter avatar stays.
		try {
			String profileURL = AppConstant.IMAGE_RELATIVE_URL+AuthenticatedUser.currentUser().getOrgID()+"/large/"+profileThumbUrl;
			Bitmap bmp = Ion.with(context).load(profileURL).asBitmap().get();
			if(bmp !=null){
				App.getInstance().addBitmapToMemoryCache(profileThumbUrl, bmp);
				showUserProfileIcon();
			}
		}catch(Exception e ){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Compares the event id with groupId for groups and userId otherwise.
	 */
	private boolean isUpdateActionBarTitle(String Id){
		String oId = isGroup()?contact.groupId:contact.userId;
		return TextUtils.equals(oId, Id);
	}
	
	/**
	 * Stops the spinner and clears its drawing cache and animation.
	 */
	private void stopSwipeRefreshing(){
		if(swipeLayout !=null){
			swipeLayout.setRefreshing(false);
			swipeLayout.destroyDrawingCache();
			swipeLayout.clearAnimation();
		}
	}

	/**
	 * Pull to refresh loads up to 100 older messages.
	 */
	@Override
	public void onRefresh() {
		loadMoreMessagesData();
	}
	
	/**
	 * loadTask counts as running while referenced and not cancelled. cancelLoadMoreTask only drops
	 * the reference, so a task in flight still finishes, and its callbacks check isVisible first.
	 */
	private boolean isRunningTask(){
		return loadTask !=null && !loadTask.isCancelled();
	}
	
	private void cancelLoadMoreTask(){
		if(loadTask !=null){
			loadTask =null;
		}
	}
	
	
	public void launchUploadFileActivity(int requestCode, Bundle argsBundle){
		try{
			Intent intent = new Intent(getActivity(),UploadFileActivity.class);
			intent.putExtras(argsBundle);
			// requestCode is passed on unchanged, so the result is matched by the same number.
			startActivityForResult(intent, requestCode);
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Reset the group's unread count through the REST client
	 */
	private void resetGroupUnreadCount() {
		if(isGroup()){
			chatManager.resetGroupUnreadCountRESTClient(getMessageTarget());
		}
	}

	/**
	 * Disabling installs a zero-length filter so no text can be typed; enabling removes every
	 * filter.
	 */
	private void setEditTextFocus(boolean enable){
		if(enable){
			messageEditText.setFilters(new InputFilter[]{});
		} else {
			messageEditText.setFilters(new InputFilter[]{
					new InputFilter.LengthFilter(0)
			});
		}
	}

	/**
	 * Coordinate of the pointer that caused the event, taken from the pointer index bits of the
	 * action.
	 */
	private float getX(MotionEvent event) {
		return event.getX((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	}

	private float getY(MotionEvent event) {
		return event.getY((event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	}

	/**
	 * True when the finger moved left by more than a third of the screen width. Example: on a
	 * screen 1080 px wide that means more than 360 px; moving right gives a negative distance and
	 * never cancels.
	 */
	private boolean isSlideToCancel(float x, float x2) {
		return dp(x2 - x) > dp(getResources().getDisplayMetrics().widthPixels / 3);
	}

	/**
	 * Stops the host ViewPager from swiping while recording, so the slide-to-cancel gesture is not
	 * taken as a page swipe.
	 */
	private void enableOrDisabledViewpagerSwipe(boolean enable){
		if(getActivity() != null && getActivity() instanceof UserCommunicationActivity){
			NonSwipableViewPager viewPager = ((UserCommunicationActivity)getActivity()).getViewPager();
			if(viewPager != null)
				viewPager.setEnabledSwipe(enable);
		}
	}

	/**
	 * Binds the recording views. Visibility follows isAttachmentShow: microphone, attach and emoji
	 * only with attachments on, send-now only with them off. initUI may change attach and
	 * microphone afterwards.
	 */
	private void initMicrophoneUI(View view){
		slidingCancelLayout = (LinearLayout)view.findViewById(R.id.sliding_cancel_layout);
		mChronometer = (Chronometer)view.findViewById(R.id.chronometer);
		buttonMicroPhone = (ImageView)view.findViewById(R.id.buttonMicroPhone);
		buttonMessageSendNow  = (ImageButton)view.findViewById(R.id.buttonSendMessageNow);
		buttonMicroPhone.setOnTouchListener(onTouchMicroPhoneButtonListener);
		slideTextLayout = (LinearLayout)view.findViewById(R.id.slideTextLayout);
		microphoneBlinkIv = (ImageButton)view.findViewById(R.id.microphone_animated);
		errHoldToRelease = (TextView)view.findViewById(R.id.errHoldToRelease);
		buttonMessageSendNow.setOnClickListener(this);
		buttonMicroPhone.setVisibility(AppConfigManager.getAppConfig().isAttachmentShow()?View.VISIBLE:View.GONE);
		buttonSend.setVisibility(AppConfigManager.getAppConfig().isAttachmentShow()?View.VISIBLE:View.GONE);
		buttonMessageSendNow.setVisibility(AppConfigManager.getAppConfig().isAttachmentShow()?View.GONE:View.VISIBLE);
		buttonEmoji.setVisibility(AppConfigManager.getAppConfig().isAttachmentShow()?View.VISIBLE:View.GONE);
	}

	/**
	 * The file is named "AUD-" plus a timestamp from the current time, ending .m4a, in
	 * CameraManager's recording location.
	 */
	private File getRecordingFileName() {
		long time = System.currentTimeMillis();
		String currentTimeStamp = SynomexHelper.covertMilliSecForFileName(time);
		return CameraManager.getRecordingAudioFile("AUD-" + currentTimeStamp + ".m4a");
	}

	/**
	 * Shows the cancel strip, zooms the microphone and blocks page swipes. It then records to a
	 * new file and starts the chronometer from the current time.
	 */
	private void startRecording() {
		slideToLeft(slidingCancelLayout);
		zoomInOrOut(buttonMicroPhone, true);
		enableOrDisabledViewpagerSwipe(false);
		recordingFilePath = getRecordingFileName();
		AudioRecordingManager.getInstance().startRecording(recordingFilePath.getName());
		mChronometer.setBase(SystemClock.elapsedRealtime());
		mChronometer.start();
	}

	/**
	 * Creates and adds the voice message right away; unlike picked files, it does not wait for a
	 * copy callback.
	 */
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

	/**
	 * Shows the cancel strip and starts the blinking microphone.
	 */
	public void slideToLeft(View view) {
		slidingCancelLayout.setVisibility(View.VISIBLE);
		Animation blinkAnim = AnimationUtils.loadAnimation(App.getInstance().getApplicationContext(), R.anim.anim_blinking);
		microphoneBlinkIv.startAnimation(blinkAnim);
	}

	/**
	 * Ends the recording UI: stops the chronometer, hides the strip, stops the blinking and zooms
	 * the microphone back.
	 */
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
		// Visibility changes before the animation starts. Fill-after is off, so the view ends at
		// its real position.
		view.clearAnimation();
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
		// Moves the view up by its own height over 500 ms. Fill-after keeps it at the end
		// position.
		TranslateAnimation animate = new TranslateAnimation(0, 0, 0, -view.getHeight());
		animate.setDuration(500);
		animate.setFillAfter(true);
		view.startAnimation(animate);
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * slide view with animation from top to bottom
	 */
	public void slideToBottom(View view) {
		// Starts one view-height above and slides down over 500 ms, with the view set GONE right
		// after starting.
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
		// Group chats only; the task's onPostExecute applies the result.
		try {
			if (groupId != null) {
				loadGroupDataAsyncTask = new loadGroupDataAsyncTask();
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

	/**
	 * Drops the reference without calling cancel(). onPostExecute's isVisible check keeps a late
	 * result away from a view that is gone.
	 */
	private void cancelLoadGroupAsync() {
		try {
			loadGroupDataAsyncTask = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Below method are exposed to Mark All Messages Read
	 */
	private void MarkAllReadMessagesDataAsync() {
		// Started on every onResume; see MarkAllReadMessagesAsyncTask for the work done.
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
		// Starts a LoadMessageToList on the thread pool. Each call replaces the reference, and
		// onPostExecute clears it.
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

	/**
	 * Shows the reply preview and moves it up by its height over 1 s.
	 */
	private void slideUpAnimation() {
		messageReplyLayout.setVisibility(View.VISIBLE);
		messageReplyLayout.animate().translationY(-messageReplyLayout.getHeight()).setDuration(1000).
				setListener(null);
	}

	/**
	 * Moves the preview down by its height over 1 s and hides it when done.
	 */
	private void slideDownAnimation() {
		messageReplyLayout.animate().translationY(messageReplyLayout
				.getHeight()).setDuration(1000).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				messageReplyLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * updateSendButton(true) runs before replyMessage is set, because it returns early while a
	 * reply is pending. The preview shows "You" for own messages, otherwise the display name,
	 * username or nothing. Below it comes the text, an image or video thumbnail, or a file or
	 * audio icon. Close clears the reply and restores the buttons.
	 */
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
			View leftLineView = messageReplyLayout.findViewById(R.id.left_line);
			txtName.setTextColor(ThemeUtils.getPrimaryColor(AuthenticatedUser.currentUser()));
			leftLineView.setBackgroundColor(ThemeUtils.getPrimaryColor(AuthenticatedUser.currentUser()));
			if (!TextUtils.isEmpty(IntegrationManager.appHeaderColor)) {
				txtName.setTextColor(Color.parseColor(IntegrationManager.appHeaderColor));
				leftLineView.setBackgroundColor(Color.parseColor(IntegrationManager.appHeaderColor));
			}
			txtName.setTypeface(TypefaceUtils.getRobotoMediumTypeface(getActivity()));
			txtMessageContent.setTypeface(TypefaceUtils.getRobotoRegularTypeface(getActivity()));
			btnClose.setVisibility(View.VISIBLE);
			imgContent.setVisibility(View.GONE);
			imgFileType.setVisibility(View.GONE);
			txtName.setText((message != null && message.getSender().equals(new SynomexPref(App.getInstance().getApplicationContext()).getUserId())) ? Utility.getResString(R.string.label_you) :
					TextUtils.isEmpty(message.displayName) ? (TextUtils.isEmpty(message.senderUsername) ? "" : message.senderUsername) : message.displayName);
			if (message.isTextType() || message.isNoteType() || message.isPostType() || message.isReplyTextType()) {
				txtMessageContent.setText(Utility.getValidString(message.getMessageText().getMsgData()).toString());
			} else if (message.isImageType() || message.isVideoType()) {
				imgContent.setVisibility(View.VISIBLE);
				imgFileType.setVisibility(View.VISIBLE);
				txtMessageContent.setText(message.isImageType() ? "Image" : "Video");
				imgFileType.setImageResource(message.isImageType() ? R.drawable.ic_photo_camera_gray_24dp : R.drawable.ic_videocam_black_24dp);
				// Image and video previews load a thumbnail sized from image_size_50 into
				// imgContent.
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
					replyMessage = null;
					updateSendButton(false);
					messageReplyLayout.setVisibility(View.GONE);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Prefers the stored path and falls back to the file name; returns null for no file.
	 */
	private String getFileNameFromMessageFile(MessageFile messageFile) {
		return messageFile != null ? TextUtils.isEmpty(messageFile.getPath()) ? messageFile.getFileName() : messageFile.getPath() : null;
	}

	/**
	 * Both SearchView callbacks return false, leaving default handling; chat search uses its own
	 * widget in the action mode.
	 */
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
		 * Defaults: 15 rows, first-page mode, no sortDate bound.
		 */
		private int messageLimit = MESSAGE_LIMIT;
		private int tokenMode = DEFAULT_LOAD_MESSAGE;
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

		/**
		 * Queries in the background with the same selection as loadMoreMessagesFromDB. A search
		 * date, cleared after use, replaces the limit. Load-more adds a bound so only rows older
		 * than lastSortDate come back. Example: a top item with sortDate 5000 and limit 100 loads
		 * the 100 newest rows below 5000. getMessageListFromCursorV2 closes the cursor.
		 */
		@Override
		protected List<Message> doInBackground(Void... params) {
			Cursor chatCursor = null;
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
				selectionArgs = new String[]{currentUserId, getMessageTarget(), getMessageTarget(), currentUserId, Utility.getValidString(currentOrganization).toString(), Boolean.toString(false)};
			}


			// Searching for a message: load everything from its sort date onwards
			if (searchMsgSortDate > 0) {
				selection += " AND sortDate >= " + searchMsgSortDate;
				searchMsgSortDate = 0;
				hasMessageFound = true;
				sortOrder = "sortDate DESC ";
			}

			if (tokenMode == LOAD_MORE_MESSAGES && lastSortDate > 0) {
				selection += " AND sortDate < " + lastSortDate;
			}


			selection = addExtraSelection(selection);
			chatCursor = getAppContext().getContentResolver().query(Tables.ChatMessageTableModel.CONTENT_URI_JOIN,
					null, selection, selectionArgs, sortOrder);
			return getMessageListFromCursorV2(chatCursor, true);
		}

		/**
		 * Ignored when not visible or cancelled. First page: bind, update unread counts, call
		 * sendOrReadJarvisMessage when contact.isJarvisUser() is true, and reload the total. Load
		 * more: an empty result asks the server and returns before clearing loadMessageToList;
		 * otherwise the page is prepended and a pending reply jump retried.
		 */
		@Override
		protected void onPostExecute(List<Message> result) {
			super.onPostExecute(result);
			if (!isVisible()) return;
			if (isCancelled()) return;
			if (tokenMode == DEFAULT_LOAD_MESSAGE) {
				loadDefaultMessagesToListV2(result);
				chatManager.updateUnreadCountV2(getAppContext(), getMessageTarget(), isGroup() ? Message.CHAT_TYPE_GROUP : Message.CHAT_TYPE_PERSONAL);
				shouldCallUnreadApi = false;
				if (contact.isJarvisUser()){
					chatManager.sendOrReadJarvisMessage(null, 2);
				}
				loadTotalMessageCount();
			} else if (tokenMode == LOAD_MORE_MESSAGES) {
				if (result == null || result.isEmpty()) {
					if (tokenMode == LOAD_MORE_MESSAGES) {
						getMessagesFromServer();
					}
					return;
				} else {
					bindLoadMoreMessagesToListViewV2(result);
					// Reply jumps that needed older messages finish here, once the page holding
					// the target is bound.
					jumpToReplyMessage(messageIdJump == null ? null : addedMessages.get(messageIdJump));
				}
			}


			loadMessageToList = null;
		}
	}

	/**
	 * Restores the draft from contact.getMsgContent() and moves the cursor to its end.
	 */
	private void setMessageContentIfAvailable(){
		try {
			if(contact != null && !TextUtils.isEmpty(contact.getMsgContent())){
				messageEditText.setText(contact.getMsgContent());
				Selection.setSelection(messageEditText.getText(), messageEditText.length());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
