package com.synomex.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.synomex.App;
import com.synomex.R;
import com.synomex.UserCommunicationActivity;
import com.synomex.adapter.MessageAdapterRv;
import com.synomex.backgroundtask.AsyncImagePresenter;
import com.synomex.backgroundtask.NotifyingAsyncQueryHandler;
import com.synomex.delegate.IDidDataChangedListener;
import com.synomex.delegate.IDrawerCallBack;
import com.synomex.delegate.IMessageResendDelegate;
import com.synomex.delegate.IRotationChangeCallback;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Group;
import com.synomex.model.Message;
import com.synomex.model.MessageText;
import com.synomex.model.RecentChatMessage;
import com.synomex.model.User;
import com.synomex.model.UserChatStatusStore;
import com.synomex.model.UserInfo;
import com.synomex.service.AppConfigManager;
import com.synomex.service.ChatManager;
import com.synomex.socketio.SocketIOFactory;
import com.synomex.synchronizer.GetUserLastSeenV2Task;
import com.synomex.utils.FileUtility;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ChatMessageFragment extends BaseFragment implements View.OnClickListener,
        SocketIOFactory.SocketIOListener, IDrawerCallBack, SearchView.OnQueryTextListener, AdapterView.OnItemClickListener, IWebSocketClientEvent,
        IRotationChangeCallback, ChatManager.OnChatListener, NotifyingAsyncQueryHandler.AsyncQueryListener,
        SwipeRefreshLayout.OnRefreshListener, IMessageResendDelegate {

    private UserInfo contact;
    private Hashtable<String, Message> addedMessages;
    private EditText messageEditText;
    private View messageEditTextBar;
    private int typingState = 0;
    private String userId;
    private String groupId;
    private long lastSeenMessageTime;
    private String lastSeenMessageTimeString;

    private int mTotalMessageCount = 0;
    private boolean isRemoveUnreadMessage = false;

    private ChatManager chatManager;
    private FrameLayout scrollBottomView;


    private int unreadMsgCount;

    private IDidDataChangedListener didDataChangedListener;

    private MessageAdapterRv messageAdapter;
    private RecyclerView chatMsgList;

    private Message recentMsgObj;
    int indexOfUnreadMsg;

    /**
     * Counts messages received while the scroll-to-bottom view is visible; shown as the bubble on
     * that view.
     */
    private int unReadMsgCountScrollBubble = 0;
    /**
     * Read and cleared by jumpToReplyMessage.
     */
    private String messageIdJump;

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

                    // Every text change re-filters the adapter. The clear button is shown only
                    // while the query is non-empty.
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
                    // -1 means there is no further match in that direction.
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
     * Scrolls to the newest item only while the scroll-to-bottom view is hidden, or when the
     * current user sent the message; otherwise the list stays where the user left it.
     */
    private void scrollToBottomIfNeed(Message msg){
        if(scrollBottomView.getVisibility() == View.GONE  || Utility.isCurrentUser(msg.getSender())) {
            chatMsgList.scrollToPosition(messageAdapter.getItemCount()-1);
        }
    }

    private void scrollToBottomIfNeed(){
        if(scrollBottomView.getVisibility()==View.GONE){
            chatMsgList.scrollToPosition(messageAdapter.getItemCount()-1);
        }
    }

    private void initActionContextMenu() {
        // When the app is configured as chat-only, no multi-choice listener is attached.
        if(AppConfigManager.getAppConfig().getIsOnlyChat()==1) return;
        messageAdapter.setMultiChoiceListener(multiChoiceListener);
    }

    /**
     * Scrolls one row above the target so it is not pinned to the top edge. messageIdJump is
     * cleared in every case, so a jump happens at most once.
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
        chatManager.sendMultipleMessagesByOtherTansmission(checkedMessageArrayList, 1, uiHandler );
    }

    protected void forwardMessage(List<Message> checkedMessageArrayList) {
        ArrayList<Integer> messageIdList = getMessageRowIDList(checkedMessageArrayList);
        // Forwarding does nothing when no message ids were collected.
        if(messageIdList==null||messageIdList.isEmpty()) return;
        ((UserCommunicationActivity)getActivity()).launchForwardActionActivity(messageIdList);
    }

    /**
     * Returns null for a null or empty list. Ids are narrowed to int.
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

    protected void copySelectedItem(List<Message> arrayList) {

        Utility.showMessage(getAppContext(), String.format(getString(R.string.xx_message_copied), String.valueOf(arrayList.size())));
        copyToClipBoard(arrayList);

    }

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
     * With more than one message, each entry uses the formatted text with date and name; a single
     * message copies only its raw text. Messages without text are skipped, and the last newline is
     * trimmed, so two messages give "A\nB".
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

    protected void deleteSelectedItems(List<Message> arrayList, String userId, boolean isGroup, boolean deleteForAll) {
        try {
            String filePath = null;
            for (Message msg : arrayList) {
                if (msg.getMessageFile() != null) {
                    filePath = msg.getMessageFile().getPath();
                }
                // Once set to true, this is not checked again for the rest of the list. It becomes
                // true when a deleted message sits below the unread strip.
                if(!isRemoveUnreadMessage){
                    // "1234567890" is the id of the unread messages strip
                    isRemoveUnreadMessage = messageAdapter.getPositionForMessage(addedMessages.get("1234567890")) < messageAdapter.getPositionForMessage(msg);
                }
                // Queried before the row is deleted. The file on disk is removed only when no
                // other message record uses the same path.
                boolean hasMoreRecordForSameFilePath = Message.hasMoreRecordForSameFilePath(filePath);
                if (Message.deleteMessages(msg.getId())) {

                    if (hasMoreRecordForSameFilePath == false) {
                        FileUtility.deleteFileFromPath(filePath);
                    }

                    // Removing the id from addedMessages lets the same message be added again if
                    // it is received later.
                    addedMessages.remove(msg.getMessageId());

                    messageAdapter.deleteMessage(msg);

                    // For delete-for-all, the message is marked deleted and its status is sent on
                    // through chatManager.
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

            Message message = Message.assignLastMessageToRecentMessage(
                    userId, isGroup);
            if (message != null) {
                recentMsgObj = message;

            }

            // Sets the unread count of this chat to 0 in the recent list after a delete.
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
     * Ignores null messages, ids already shown, and messages flagged as deleted.
     */
    private void addNewChatMessage(Message msg) {

        if (msg != null && !addedMessages.containsKey(msg.messageId)) {

            if (msg.isMessageDelete())
                return;

            // While the scroll-to-bottom view is visible, each new message raises the bubble
            // count. Passing 0 hides the bubble.
            boolean isScrollVisible = scrollBottomView!=null && scrollBottomView.getVisibility()==View.VISIBLE;
            if(isScrollVisible){
                unReadMsgCountScrollBubble++;
            }
            showOrHideBubbleOnScrollButtonView(isScrollVisible ? unReadMsgCountScrollBubble : 0);

            addMessageToList(msg);
            if(isScrollVisible){
                // Thumbnails are fetched here only while the list is scrolled away from the
                // bottom.
                AsyncImagePresenter.downloadThumbImage(msg);
            }

        }

    }



    /**
     * Merges status fields from an incoming copy into the message already shown, keyed by
     * messageId, so the adapter keeps the same object.
     */
    private synchronized void updateMessageStatus(Message msg) {
        if (msg == null || addedMessages == null) {
            return;
        }
        if (addedMessages.containsKey(msg.getMessageId())) {
            Message oldMsg = addedMessages.get(msg.getMessageId());

            // The position is taken before any reorder below. It is taken again whenever the text
            // or the order changes.
            int position = (int) messageAdapter
                    .getPositionForMessage(oldMsg);

            oldMsg = addedMessages.get(msg.messageId);


            oldMsg.readDate = msg.readDate;
            oldMsg.deleteDate = msg.deleteDate;
            oldMsg.deliveryDate = msg.deliveryDate;

            oldMsg.readNotifiedDate = msg.readNotifiedDate;
            oldMsg.deliveryNotifiedDate = msg.deliveryNotifiedDate;
            oldMsg.isMessageDelete = msg.isMessageDelete;

            // Server date, score and sort date are overwritten only by positive values, so an
            // update that carries 0 does not clear known data.
            if (msg.serverReceivedDate > 0) {
                oldMsg.serverReceivedDate = msg.serverReceivedDate;
            }

            if (msg.messageScore > 0) {
                oldMsg.messageScore = msg.messageScore;
            }

            if (msg.sortDate > 0 && msg.serverReceivedDate > 0) {
                oldMsg.sortDate = msg.serverReceivedDate;
            }

            // syncDate is taken only the first time; later values never replace a non-zero sync
            // date.
            if (msg.syncDate > 0) {
                if (oldMsg.syncDate == 0) {
                    oldMsg.syncDate = msg.syncDate;
                }
            }
            // Text that starts with "/" is replaced by the incoming text for any message type.
            if(msg.getMessageText()!=null&&oldMsg.getMessageText()!=null&&oldMsg.getMessageText().getMsgData()!=null&&oldMsg.getMessageText().getMsgData().startsWith("/")){
                oldMsg.getMessageText().setMsgData(msg.getMessageText().getMsgData());
                position = (int) messageAdapter
                        .getPositionForMessage(oldMsg);
            }

            oldMsg.updatedBy = msg.getUpdatedBy();
            oldMsg.updatedByName = Message.getUserNameOfLastEditedNote(getActivity(), oldMsg.getType(), Utility.isEmpty(msg.getUpdatedBy()) ? msg.sender : msg.getUpdatedBy());
            oldMsg.addedAction = msg.addedAction;

            // An edited note takes the new text and moves in the list, so the recent-chat entry is
            // set to the incoming copy.
            if (msg.getMessageText()!=null&&oldMsg.getMessageText()!=null && oldMsg.getMessageText().getMsgData() != null
                    && oldMsg.isNoteType()) {
                oldMsg.getMessageText().setMsgData(msg.getMessageText().getMsgData());
                messageAdapter.reOrderMessageList();
                recentMsgObj = msg;
                position = (int) messageAdapter
                        .getPositionForMessage(oldMsg);
            }else {
                if(msg.getAddedAction()>0&&(msg.isPostType() || msg.getType()==0 || msg.getType() == 12)){
                    messageAdapter.reOrderMessageList();
                    recentMsgObj = msg;
                }
            }

            if(oldMsg.isMessageDelete){
                messageAdapter.removeItem(position);
            }else {
                // A position of -1 falls back to refreshing the last item.
                messageAdapter.notifyItemChanged(position == -1 ? messageAdapter.getItemCount()-1 : position);
            }

            scrollToBottomIfNeed();

        }
    }


    /**
     * addedMessages and the adapter must stay in step, because duplicate checks and status updates
     * look messages up by messageId.
     */
    private void addMessageToList(Message msg) {
        addedMessages.put(msg.messageId, msg);

        messageAdapter.addListItem(msg, messageAdapter.getItemCount());

        //updating last message object of recent
        recentMsgObj = msg;

        mTotalMessageCount++;

        // When the user sends a message, the unread strip and the unread count are cleared.
        if (AuthenticatedUser.currentUser().isAuthenticatedUser(msg.getSender())) {
            removeUnreadMessageStripFromList();
            unreadMsgCount = 0;
        }

        scrollToBottomIfNeed(msg);

    }

    /**
     * Builds the "unread messages" strip item that goes above the first unread message. With 20
     * loaded messages and unreadMsgCount 5, unreadIndex is 15, the first of the last five. If
     * unreadMsgCount is 0 or larger than the list, get() throws, the catch returns null, and no
     * strip is made.
     */
    private Message getUnreadCountMessageObject(List<Message> messages) {
        try{
            int unreadIndex = messages.size()
                    - unreadMsgCount;
            // This is stored before the read check, so it is set even when no strip is returned.
            indexOfUnreadMsg = unreadIndex;
            // If the first counted message already has a read date, no strip is shown.
            if(messages.get(unreadIndex).readDate > 0L){
                return null;
            }
            Message msgObj = new Message();
            msgObj.setType(-1);
            // "1234567890" is the id of the unread messages strip
            msgObj.messageId = "1234567890";
            // The strip takes the sort date of the first unread message, so it sorts next to that
            // message.
            msgObj.setSortDate(messages.get(unreadIndex).sortDate);
            msgObj.setSender(AuthenticatedUser.currentUser()
                    .getUserId());
            msgObj.setHasUnreadCount(true);
            String messageData = String.format(unreadMsgCount > 1 ? getResources().getString(R.string.xx_label_unread_messages)
                    : getResources().getString(R.string.xx_label_unread_message)
                    , unreadMsgCount);
            MessageText msgText = MessageText.createMessageTextObject(6, "1234567890", messageData);

            msgObj.setMessageText(msgText);

            // The count is cleared so that a later call does not build a second strip from the
            // same count.
            unreadMsgCount = 0;

            return msgObj;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }

    }





    private void addOlderMessagesToList(List<Message> messages) {
        messageAdapter.addListItemsToTop(messages);
    }

    private void hideMessageBar() {
        if (messageEditTextBar != null) {
            Utility.hideSoftKeyboard(getActivity(), messageEditText.getWindowToken());
            messageEditTextBar.setVisibility(View.GONE);

        }
    }

    private void showTypingStatus(Bundle data) {

        if (data == null) {
            return;
        }
        String targetIdStr = (String) data
                .getString("targetId");
        if (uiHandler == null) {
            return;
        }

        // Typing status is shown only for a one-to-one chat whose user matches the event target.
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
     * Group chats read the group name; one-to-one chats read the user's display name.
     */
    protected String getUpdatedUserOrGroupNameFromDB() {
        if(isGroup()){
            return Group.getGroupNameFromDB(App.getInstance().getApplicationContext(), groupId);
        }

        return User.getDisplayName(App.getInstance().getApplicationContext(), userId);
    }

    private void showOnlineStatus(Bundle data) {

        if (data == null) {
            return;
        }
        String targetIdStr = (String) data
                .getString("targetId");

        if (uiHandler == null) {
            return;
        }

        // Online and last-seen updates apply only when the event targets this chat's user.
        if (!TextUtils.isEmpty(userId) && userId.equals(targetIdStr)) {

            if (UserChatStatusStore.isUserOnline(userId)) {
                showChatStatusOnHeaderView(R.string.online);

            } else {
                // 3 asks the handler to show the last seen time
                uiHandler.removeMessages(3);
                // Any queued request is removed first, so at most one last-seen request is
                // pending.
                uiHandler.sendEmptyMessage(3);
            }

        }
    }

    /**
     * Order matters. Jarvis and support users always show online. With last-seen privacy active, a
     * user who never logged in shows nothing, a cached value equal to the last fetched one is
     * reused, and offline shows the cached value. Every other case falls through to a server
     * fetch. When privacy is inactive, "away" is shown and a fetch still follows.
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

                            // The reply arrives asynchronously, so it is applied only while this
                            // fragment is visible and still showing the same user.
                            if(isVisible()&&userId.equals(id)){
                                contact.setLastseen(lastSeen);
                                lastSeenMessageTimeString = lastSeen;
                                lastSeenMessageTime = Utility.convertUTCDateToLocalDate(lastSeen);

                                if (contact.isLastSeenPrivacyActive())
                                    setActionBarSubTitle(String.format(getString(R.string.last_seen_time), SynomexHelper.getLastSeenMessageTime(lastSeenMessageTime)));
                                else {
                                    setActionBarSubTitle(Utility.getResString(R.string.label_away));
                                }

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

    private void showChatStatusOnHeaderView(int strId) {
        if(isVisible())
            setActionBarSubTitle(getResources().getString(strId));
    }

    private void showChatStatusOnHeaderView(String status) {
        if(isVisible())
            setActionBarSubTitle(status);
    }

    public void startSearch(){
        initActionSearchContextMenu();
    }


    /**
     * Asks the handler to show typing status only while the contact is typing.
     */
    private void setUserChatStatus() {

        if (UserChatStatusStore.isUserTyping(userId)) {
            // 1 asks the handler to show the typing status
            uiHandler.sendEmptyMessage(1);
        }
    }

    /**
     * Item clicks are only logged. A null item is ignored.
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
     * typingState is reset to 0 only when the input holds text and the contact is not marked as
     * typing.
     */
    private void resetTypingStatus() {

        if (!Utility.isEmpty(messageEditText.getText().toString().trim())
                && !UserChatStatusStore.isUserTyping(userId)) {
            typingState = 0;
        }
    }

    /**
     * Any orientation other than portrait gets the smaller landscape fonts.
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

    /**
     * The scroll listener is attached after the adapter is set.
     */
    private void setListAdapter() {
        chatMsgList.setAdapter(messageAdapter);
        setListScrollListener();
    }

}
