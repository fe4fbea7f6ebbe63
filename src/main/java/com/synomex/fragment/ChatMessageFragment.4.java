package com.synomex.fragment;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.synomex.App;
import com.synomex.FilesActivity;
import com.synomex.GlobalSearchActivity;
import com.synomex.R;
import com.synomex.UserCommunicationActivity;
import com.synomex.WebAppActivity;
import com.synomex.adapter.MessageAdapterRv;
import com.synomex.backgroundtask.NotifyingAsyncQueryHandler;
import com.synomex.broadcastreceiver.GroupUpdateEventReceiver;
import com.synomex.broadcastreceiver.StatusEventChangedReceiver;
import com.synomex.delegate.EndlessRecyclerOnScrollListener;
import com.synomex.delegate.IDrawerCallBack;
import com.synomex.delegate.IMessageResendDelegate;
import com.synomex.delegate.IRotationChangeCallback;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.model.Message;
import com.synomex.model.RecentChatMessage;
import com.synomex.model.User;
import com.synomex.model.UserInfo;
import com.synomex.service.AppConfigManager;
import com.synomex.service.ChatManager;
import com.synomex.socketio.SocketIOFactory;
import com.synomex.utils.CameraManager;
import com.synomex.utils.LogUtility;
import com.synomex.utils.Utility;
import com.synomex.widgets.CircleProgressBar;
import java.util.List;

/**
 * Chat screen for one contact or group. The fragment registers itself with ChatManager as socket
 * and chat listener, and with the host activity for rotation callbacks; onDestroy undoes both.
 */
public class ChatMessageFragment extends BaseFragment implements View.OnClickListener,
        SocketIOFactory.SocketIOListener, IDrawerCallBack, SearchView.OnQueryTextListener,
        AdapterView.OnItemClickListener, IWebSocketClientEvent, IRotationChangeCallback, ChatManager.OnChatListener,
        NotifyingAsyncQueryHandler.AsyncQueryListener, SwipeRefreshLayout.OnRefreshListener, IMessageResendDelegate {

    private RecyclerView chatMsgList;
    private ImageView buttonMicroPhone;
    private ImageButton buttonEmoji, buttonSend;
    private FrameLayout chatAttachView;
    private boolean isMemberNoLonger = false;

    private View messageEditTextBar;
    private View messageReplyLayout;
    private EditText messageEditText;
    private ChatManager chatManager;
    private String userId;
    private String targetPhoneNumber;
    private UserInfo contact;
    private NewChatMessageEventReceiver newChangedReceiver;
    private GroupUpdateEventReceiver groupUpdateEventReceiver;
    private StatusEventChangedReceiver statusEventChangedReceiver;

    private CircleProgressBar circleProgressBar;
    private ImageButton buttonScrollBottom;
    private FrameLayout scrollBottomView;
    private LinearLayout childLayout;
    private int unReadMsgCountScrollBubble = 0;
    private boolean isActivityResumed = true;
    private FrameLayout frameLayout;
    private SwipeRefreshLayout swipeLayout;
    private CameraManager cameraManager;
    private TextView floatingHeader;
    private TextView msgScrollUnReadCount;
    private MessageAdapterRv messageAdapter;
    private MenuItem clearChatMenuItem, emailChatMenuItem;
    private Cursor cursor;
    private String targetUserName;
    private boolean isIntegrationViewOpen;
    private List<String> integrationsList;
    private Message recentMsgObj;
    private Message prevRecentMsgObj;

    /**
     * Only the ENTER key-down sends the message and returns true, which consumes the event. The
     * key-up and every other key return false, so the edit text still handles them normally.
     */
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN
                    && keyCode == KeyEvent.KEYCODE_ENTER) {
                sendMessage();
                return true;
            }
            return false;
        }
    };
    /**
     * Total number of messages in this chat; shouldShowLoadMoreButton compares it with the adapter
     * count. Clearing the chat resets it to 0.
     */
    private int mTotalMessageCount;

    /**
     * The letter drawable is set first as the icon, so there is always one even when the thumbnail
     * URL is empty or not cached yet.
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
        // In a one-to-one chat, a hidden profile privacy setting blanks the URL, so only the
        // letter drawable shows.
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
                // If circle cropping returns null, the uncropped cached bitmap is used instead.
                if (bitmap != null) {
                    cachedBitmap = bitmap;
                }
                bitmapDrawable = new BitmapDrawable(getResources(), cachedBitmap);
                setActionBarIcon(bitmapDrawable);
            }
        }
    }

    /**
     * True if any one of the three IDs is in the list. integrationsList must be non-null before
     * this is called.
     */
    private boolean isIntegrationInstalled() {
        return integrationsList.contains("55a68a08a83f80f6b6d5c925")
                || integrationsList.contains("5593e83cbf730202e5aaf4fb")
                || integrationsList.contains("5593e50dbf730202e5aaf4eb");
    }

    /**
     * The last call clears every pending message and runnable on uiHandler, including any
     * what-code not listed above.
     */
    private void removeAllCallback() {
        uiHandler.removeMessages(4);
        uiHandler.removeMessages(3);
        uiHandler.removeMessages(1);
        uiHandler.removeMessages(7);
        uiHandler.removeMessages(8);
        uiHandler.removeMessages(102);
        uiHandler.removeMessages(20);
        uiHandler.removeMessages(9);
        uiHandler.removeMessages(101);
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The field is set to null after closing, so a second call does nothing.
     */
    private void closedCursor() {
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
    }

    /**
     * The recent-chat entry is written before anything is torn down. Then the cursor, load tasks
     * and pending handler work are stopped, so nothing queued touches the views after the pause.
     * The receivers are unregistered after super.onPause().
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
     * Writes the recent-chat entry only when the last message ID differs from prevRecentMsgObj's.
     * Nothing is written if there is no message or the user is no longer a member. Any exception
     * is caught so the rest of onPause still runs.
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
     * Clearing the active room ID and the listener stops ChatManager from routing chat events to
     * this fragment. chatMsgQueue and dbQueue are static fields of ChatManager, so cleaning them
     * up affects them for the whole process.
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
        // Only a UserCommunicationActivity host holds this fragment as a rotation callback.
        if (getActivity() instanceof UserCommunicationActivity)
            ((UserCommunicationActivity) getActivity()).removeRotationChangeCallback(this);

        unregisterReceiver();
    }

    /**
     * Undoes registerBroadcastReceiver. One try block covers all four calls, so if one unregister
     * throws, the ones after it are not attempted.
     */
    private void unregisterReceiver() {
        try {
            if (postAddCommentOrLikeReceiver != null) {
                getActivity().unregisterReceiver(postAddCommentOrLikeReceiver);
            }
            if (groupMemberAddOrRemoveReceiver != null) {
                getActivity().unregisterReceiver(groupMemberAddOrRemoveReceiver);
            }
            if (allPostOrNoteDeletedReceiver != null) {
                getActivity().unregisterReceiver(allPostOrNoteDeletedReceiver);
            }
            if (updateUserOrGroupProfile != null) {
                getActivity().unregisterReceiver(updateUserOrGroupProfile);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("${applicationId}.GROUP_MEMBER_ADDED");
        filter.addAction("${applicationId}.GROUP_MEMBER_REMOVED");
        filter.addAction("${applicationId}.USER_STATUS_CHANGED");
        getActivity().registerReceiver(groupMemberAddOrRemoveReceiver, filter);

        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("${applicationId}.POST_COMMENT_LIKE_ADDED");
        filter1.addAction("${applicationId}.NOTE_UPDATED");
        getActivity().registerReceiver(postAddCommentOrLikeReceiver, filter1);

        getActivity().registerReceiver(allPostOrNoteDeletedReceiver, new IntentFilter("${applicationId}.ALL_POST_OR_NOTE_DELETED"));
        getActivity().registerReceiver(updateUserOrGroupProfile, new IntentFilter("${applicationId}.UPDATE_CHAT_PROFILE"));
    }

    /**
     * Runs in onPause. There is no try block here, so unregistering a receiver that is not
     * registered throws out of onPause.
     */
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

    public void setActionBarTitle() {
        setActionBarTitle(getChatUserName());
        setActionBarTitleFont(16);
        setActionBarSubTitleFont(10);
        setOnClickListenerForActionBarTitle(this);
    }

    public void setActionBarTitle(boolean scroll) {
        setActionBarTitle(getChatUserName(), scroll);
        setOnClickListenerForActionBarTitle(this);
    }

    /**
     * Precedence is the contact name, then targetPhoneNumber, then "". For example, an empty name
     * with phone "123" gives "123". The lookup also stores contact.name into targetUserName, even
     * when it is empty.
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
     * initializeChatManager must run first, or chatManager is null here.
     */
    private void setupChatManager() {
        chatManager.setActiveChatRoomId(userId);
        chatManager.setSocketIOListener(this);
        chatManager.setOnChatListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The menu is cleared so that rebuilding it does not add duplicate items.
        menu.clear();

        // In chat-only configuration the menu stays empty.
        if (AppConfigManager.getAppConfig().getIsOnlyChat() == 1) {
            return;
        }
        if (contact != null) {
            // Call buttons appear only for one-to-one chats.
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

        if (AppConfigManager.getAppConfig().isChatSearch()) {
            moreOptions.add(0, R.id.menu_search, 0, R.string.action_search);
        }
        if (AppConfigManager.getAppConfig().isFileShareFromChat() && !Utility.isMilestone()) {
            moreOptions.add(0, R.id.action_files, 0, R.string.label_shared_files);
        }
        moreOptions.add(0, R.id.action_chat, 0, "Messages");
        // Mute, unmute and view-profile are added but hidden here.
        moreOptions.findItem(R.id.menu_mute).setVisible(false);
        moreOptions.findItem(R.id.menu_cancel_mute).setVisible(false);
        moreOptions.add(0, R.id.menu_view_profile, 0, R.string.menu_view_profile);
        moreOptions.findItem(R.id.menu_view_profile).setVisible(false);

        // These references are kept in fields after the menu is built.
        emailChatMenuItem = moreOptions.findItem(R.id.menu_email_chat);
        clearChatMenuItem = moreOptions.findItem(R.id.menu_clear_chat);
        setMuteMenu(menu);
        setChatMessageMenu(menu);
        enableOrDisableMenuItem();

        super.onCreateOptionsMenu(menu, inflater);
    }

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
                // With the total at 0, shouldShowLoadMoreButton returns false.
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
                // The privacy check runs before the null checks below, so contact must be non-null
                // for one-to-one chats.
                if (!isGroup() && !User.canShow(contact.getPrivacy_aboutMe(), contact.isWhiteListed())) {
                    return true;
                }
                bundle = new Bundle();
                bundle.putParcelable("extra_user_details", contact);
                // Blocking contact info applies only to one-to-one contacts. Groups still reach
                // launchViewContactActivity.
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

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        setMuteMenu(menu);
        setChatMessageMenu(menu);
        super.onPrepareOptionsMenu(menu);
    }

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
        // The send button starts in attachment mode, marked with the "attach" tag.
        buttonSend.setImageResource(R.drawable.ic_action_attachment_2);
        buttonSend.setTag("attach");
        buttonEmoji.setOnClickListener(this);
        // initMicrophoneUI, called below, sets buttonMicroPhone and must run before the visibility
        // block at the end.
        initChatView(getArguments());
        setupMentionsPanelView(view);
        floatingHeader = (TextView) view.findViewById(R.id.txtHeaderDate);
        messageReplyLayout = view.findViewById(R.id.message_reply_layout);
        initMicrophoneUI(view);
        setMessageToCompose();
        // A chat flagged isChatDisable hides the whole input bar.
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

    private void setupSwipeRefresh() {
        swipeLayout.setRefreshing(false);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // Posted, so swipe refresh is disabled after the current UI work finishes. It stays
        // disabled until setSwipeToRefresh enables it.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setEnabled(false);
            }
        });
    }

    public void configurePinnedHeader(int position) {
        // Ignores negative positions, an empty adapter, and a position equal to the item count.
        if (position < 0 || messageAdapter == null || messageAdapter.getItemCount() == 0 || messageAdapter.getItemCount() == position) {
            return;
        }

        final Message message = (Message) messageAdapter.getItem(position);
        if (message == null)
            return;

        floatingHeader.setText(messageAdapter.getSectionDateFormat(message));
    }

    /**
     * Both enabling branches require the first visible position to be 0, so swipe refresh is on
     * exactly when the list is scrolled to its top, whatever isIntegrationViewOpen is.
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
     * Hiding the button also resets the unread bubble count to 0. Showing it keeps the current
     * count.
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
     * The count bubble is hidden at 0. The text is still set.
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
     * Example: 120 total with 50 loaded leaves 70, so this returns true. A total of 0 after a
     * clear, or an empty adapter, returns false.
     */
    private boolean shouldShowLoadMoreButton() {
        int remainingMessageCount = mTotalMessageCount - messageAdapter.getItemCount();
        return remainingMessageCount > 0 && messageAdapter.getItemCount() > 0;
    }

    /**
     * Precedence is userId, then targetPhoneNumber, then contact.phoneNumber. contact must be
     * non-null when both of the first two are empty.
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

}
