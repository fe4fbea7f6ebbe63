package com.synomex.fragment;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.SearchView;

import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.synomex.App;
import com.synomex.MainActivity;
import com.synomex.R;
import com.synomex.adapter.MessageAdapterRv;
import com.synomex.backgroundtask.NotifyingAsyncQueryHandler;
import com.synomex.delegate.IDrawerCallBack;
import com.synomex.delegate.IMessageResendDelegate;
import com.synomex.delegate.IRotationChangeCallback;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.model.Group;
import com.synomex.model.Message;
import com.synomex.model.RecentChatMessage;
import com.synomex.model.UserInfo;
import com.synomex.service.AudioRecordingManager;
import com.synomex.service.ChatManager;
import com.synomex.socketio.SocketIOFactory;
import com.synomex.utils.FileUtility;
import com.synomex.utils.LogUtility;
import com.synomex.utils.Utility;
import java.io.File;
import java.util.ArrayList;

/**
 * Chat screen for one contact or one group. It handles hold-to-record voice messages, typing
 * status, header updates and message events that are posted to uiHandler.
 */
public class ChatMessageFragment extends BaseFragment implements View.OnClickListener, SocketIOFactory.SocketIOListener,
        IDrawerCallBack, SearchView.OnQueryTextListener, AdapterView.OnItemClickListener, IWebSocketClientEvent,
        IRotationChangeCallback, ChatManager.OnChatListener, NotifyingAsyncQueryHandler.AsyncQueryListener,
        SwipeRefreshLayout.OnRefreshListener, IMessageResendDelegate {
    private ChatManager chatManager;
    private UserInfo contact;
    private Group group;
    private String groupId;
    private Chronometer mChronometer;
    private MessageAdapterRv messageAdapter;
    private LinearLayout slidingCancelLayout;
    private String targetUserName;
    private String userId;
    File recordingFilePath = null;
    /**
     * 0 means no typing status has been sent for the current burst of input. 1 means
     * setTypingStatus(contact, true) was already sent, so it is not repeated on every keystroke.
     */
    private int typingState = 0;
    private boolean isMemberNoLonger = false;
    /**
     * Holds the press timestamp from ACTION_DOWN. On release or cancel it is overwritten with the
     * hold duration in milliseconds. For example, a press at 10000 and a release at 10350 leaves
     * 350.
     */
    private long touchDonwTime = 0L;
    private Runnable typingRunnable = new Runnable() {
        @Override
        public void run() {
            ChatMessageFragment.this.resetTypingStatus();
        }
    };
    // Hold-to-record handling for the microphone button: press starts recording,
    // sliding away cancels it, releasing sends it (or shows a hint if it was too short).
    private View.OnTouchListener onTouchMicroPhoneButtonListener = new View.OnTouchListener() {
        float prevX;
        float prevY;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            try {
                // Permissions are checked on every touch, but only ACTION_DOWN asks for them.
                // Returning true there consumes the press, so no recording starts. The listener
                // callbacks are empty, so recording only begins on a later press once all three
                // are granted.
                int checkSelfPermission = ActivityCompat.checkSelfPermission(ChatMessageFragment.this.getActivity(),
                        "android.permission.RECORD_AUDIO");
                int checkSelfPermission1 = ActivityCompat.checkSelfPermission(ChatMessageFragment.this.getActivity(),
                        "android.permission.WRITE_EXTERNAL_STORAGE");
                int checkSelfPermission2 = ActivityCompat.checkSelfPermission(ChatMessageFragment.this.getActivity(),
                        "android.permission.READ_EXTERNAL_STORAGE");
                // 0 is PERMISSION_GRANTED / ACTION_DOWN
                if ((checkSelfPermission != 0 || checkSelfPermission1 != 0 || checkSelfPermission2 != 0)
                        && event.getAction() == 0) {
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
                int action = event.getAction();
                if (action != 0) {
                    if (action != 1) {
                        // ACTION_MOVE: cancel recording when slid far enough
                        if (action == 2) {
                            // Sliding cancels only while a recording file is set. Setting the file
                            // to null afterwards makes the later ACTION_UP skip both sending and
                            // deleting.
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
                        if (action != 3) {
                            return false;
                        }
                    }
                    // ACTION_UP / ACTION_CANCEL: finish recording
                    ChatMessageFragment.this.setEditTextFocus(true);
                    if (ChatMessageFragment.this.recordingFilePath != null) {
                        ChatMessageFragment.this.touchDonwTime = System.currentTimeMillis()
                                - ChatMessageFragment.this.touchDonwTime;
                        ChatMessageFragment.this.slidingCancelLayout.clearAnimation();
                        ChatMessageFragment.this.slideToRight(ChatMessageFragment.this.slidingCancelLayout);
                        AudioRecordingManager.getInstance().stopRecording();
                        // The file is sent only when the chronometer has moved past 00:00.
                        // Otherwise it is deleted. The hint is shown only if the press lasted 500
                        // ms or less. A hold of, say, 800 ms that still reads 00:00 is discarded
                        // without a hint.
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
                    // This is cleared on every release or cancel so the next press always starts
                    // from a clean state.
                    ChatMessageFragment.this.recordingFilePath = null;
                    ChatMessageFragment.this.enableOrDisabledViewpagerSwipe(true);
                } else {
                    // ACTION_DOWN: start recording
                    ChatMessageFragment.this.touchDonwTime = System.currentTimeMillis();
                    ChatMessageFragment.this.startRecording();
                    ChatMessageFragment.this.hideHoldToRecordError();
                    // The press origin is kept so later ACTION_MOVE events can be compared against
                    // it for slide-to-cancel.
                    prevX = ChatMessageFragment.this.getX(event);
                    prevY = ChatMessageFragment.this.getY(event);
                    // Playback in the message list is reset before a new recording starts.
                    if (ChatMessageFragment.this.messageAdapter != null) {
                        ChatMessageFragment.this.messageAdapter.resetCurrentPlaying();
                    }
                    ChatMessageFragment.this.setEditTextFocus(false);
                }
            } catch (Exception e) {
                // Any exception is only printed. The listener then falls through and returns
                // false.
                e.printStackTrace();
            }
            // Returning false lets the button's own touch handling run as well.
            return false;
        }
    };
    private LoadMessageToList loadMessageToList = null;
    private Message replyMessage = null;
    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that constructs the fragment. what 20 refreshes the header. 1 to 10 and 100 to 102 are
     * dispatched below, and other codes are ignored.
     */
    final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message message) {
            int what = message.what;
            if (what != 20) {
                switch (what) {
                    case 1:
                        ChatMessageFragment.this.showTypingStatus(message.getData());
                        break;
                    case 2:
                        ChatMessageFragment.this.showOnlineStatus(message.getData());
                        break;
                    case 3:
                        ChatMessageFragment.this.updateLastSeen();
                        break;
                    case 4:
                        ChatMessageFragment.this.loadGroupMemberSet();
                        ChatMessageFragment.this.showGroupMembersOnChatHeaderSubTitle();
                        break;
                    case 5:
                        Utility.showMessage(App.getInstance().getApplicationContext(),
                                R.string.success_email_transmission);
                        break;
                    case 6:
                        Utility.showMessage(App.getInstance().getApplicationContext(),
                                R.string.failed_email_transmission);
                        break;
                    case 7:
                        {
                            Message obj = (Message) message.obj;
                            ChatMessageFragment.this.addNewChatMessage(obj);
                            break;
                        }
                    case 8:
                        {
                            Message obj = (Message) message.obj;
                            // Status updates that arrive while the fragment is not visible are
                            // dropped, not queued.
                            if (ChatMessageFragment.this.isVisible()) {
                                ChatMessageFragment.this.updateMessageStatus(obj);
                            }
                            break;
                        }
                    case 9:
                        // Only a String payload is sent. A null payload or any other type does
                        // nothing.
                        if (message.obj == null) {
                            return;
                        }
                        if (message.obj instanceof String) {
                            String obj = (String) message.obj;
                            ChatMessageFragment.this.sendMessage(obj);
                        }
                        break;
                    case 10:
                        if (ChatMessageFragment.this.isVisible()
                                && TextUtils.isEmpty(ChatMessageFragment.this.chatManager.getActiveChatRoomId())) {
                            ChatMessageFragment.this.setupChatManager();
                        }
                        break;
                    default:
                        switch (what) {
                            case 100:
                                {
                                    // Removed from the group or broadcast currently shown
                                    if (TextUtils.isEmpty(ChatMessageFragment.this.groupId)) {
                                        return;
                                    }
                                    if (message.obj == null) {
                                        return;
                                    }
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
                            case 101:
                                // Group chats ignore this code, and only one-to-one chats return
                                // to the main screen.
                                if (ChatMessageFragment.this.isGroup()) {
                                    return;
                                }
                                MainActivity.launchMainActivity(ChatMessageFragment.this.getActivity());
                                break;
                            case 102:
                                // A Message payload updates the recent-chat entry. Anything else
                                // resets the unread count for userId to 0.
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
                // An empty name from the database keeps the current title rather than blanking it.
                ChatMessageFragment.this.targetUserName = TextUtils.isEmpty(updatedUserOrGroupNameFromDB)
                        ? ChatMessageFragment.this.targetUserName : updatedUserOrGroupNameFromDB;
                ChatMessageFragment.this.setActionBarTitle(true);
                ChatMessageFragment.this.showUserProfileIcon();
            }
        }
    };
    private TextWatcher textChangedWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
            // Without a chat manager, text changes produce no typing or send-button updates.
            if (ChatMessageFragment.this.chatManager == null) {
                return;
            }
            ChatMessageFragment.this.hideHoldToRecordError();
            if (ChatMessageFragment.this.isGroup()) {
                ChatMessageFragment.this.canShowMentions(sequence, i, i1, i2);
            }
            // The send button turns on for non-blank text and off only when the text is completely
            // empty. Whitespace-only input, such as "  ", leaves the button as it was.
            if (sequence.toString().trim().length() > 0) {
                ChatMessageFragment.this.updateSendButton(true);
            }
            // The typing status is sent once per burst. typingState is only set back to 0 here
            // when the field is emptied.
            if (sequence.toString().trim().length() > 0 && ChatMessageFragment.this.typingState == 0) {
                ChatMessageFragment.this.typingState = 1;
                ChatMessageFragment.this.chatManager.setTypingStatus(ChatMessageFragment.this.contact, true);
            } else if (TextUtils.isEmpty(sequence)) {
                ChatMessageFragment.this.typingState = 0;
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
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int i, KeyEvent event) {
            // Enter key pressed sends the message
            if (event.getAction() == 0 && i == 66) {
                ChatMessageFragment.this.sendMessage();
                return true;
            }
            return false;
        }
    };
}
