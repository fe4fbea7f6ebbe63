package com.synomex.fragment;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.SearchView;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.synomex.App;
import com.synomex.R;
import com.synomex.adapter.MessageAdapterRv;
import com.synomex.backgroundtask.LoadEarlierMessageAsyncTask;
import com.synomex.backgroundtask.NotifyingAsyncQueryHandler;
import com.synomex.database.Tables;
import com.synomex.delegate.EndlessRecyclerOnScrollListener;
import com.synomex.delegate.EndlessTopRecyclerOnScrollListener;
import com.synomex.delegate.IDrawerCallBack;
import com.synomex.delegate.IMessageResendDelegate;
import com.synomex.delegate.IRotationChangeCallback;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Group;
import com.synomex.model.Message;
import com.synomex.model.RecentChatMessage;
import com.synomex.model.UserInfo;
import com.synomex.service.AppConfigManager;
import com.synomex.service.ChatManager;
import com.synomex.socketio.SocketIOFactory;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;
import com.synomex.widgets.CircleProgressBar;
import com.synomex.widgets.CustomLinearLayoutManager;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ChatMessageFragment extends BaseFragment
        implements View.OnClickListener,
        SocketIOFactory.SocketIOListener,
        IDrawerCallBack,
        SearchView.OnQueryTextListener,
        AdapterView.OnItemClickListener,
        IWebSocketClientEvent, IRotationChangeCallback, ChatManager.OnChatListener, NotifyingAsyncQueryHandler.AsyncQueryListener, SwipeRefreshLayout.OnRefreshListener, IMessageResendDelegate {
    /**
     * Token of the last database load: 0 for the first page, 1 for load-more.
     */
    int token;
    private Cursor cursor;
    private MessageAdapterRv messageAdapter;
    private UserInfo contact;
    private RecyclerView chatMsgList;
    private boolean isAutoScrollOn;
    private FrameLayout frameLayout;
    private boolean shouldCallUnreadApi;
    private TextView floatingHeader;
    private int muteFor = -1;
    private int mTotalMessageCount;
    private CircleProgressBar circleProgressBar;
    private int limit = 0;
    private boolean isIntegrationViewOpen;
    private SwipeRefreshLayout swipeLayout;
    private LoadEarlierMessageAsyncTask loadTask = null;
    private boolean isLoadedFromServer = true;
    private Message recentMsgObj;
    private Message prevRecentMsgObj;
    private String groupId;
    private Group group;
    private long lastSeenMessageTime;
    private ChatManager chatManager;
    private int unreadMsgCount;
    int indexOfUnreadMsg;
    /**
     * Rows added locally, such as the unread marker, keyed by message id.
     */
    private Hashtable<String, Message> addedMessages;
    boolean hasMessageFound;
    private long searchMsgSortDate;
    Handler mHandler = new Handler();
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            floatingHeader.setVisibility(View.GONE);
        }
    };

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
                    // True while at least three rows sit below the visible window, e.g. 50 rows,
                    // first visible 40 and 6 shown gives 46 <= 47.
                    isBottom = firstVisibleItem + visibleItemCount <= totalItemCount - 3;
                }

                showOrHideScrollDownButton(isBottom);

            }

            @Override
            public void onScrollStateChange(RecyclerView view, int scrollState) {
                // Drops any pending hide first, so at most one hide is queued and the header
                // disappears 1 s after the last time scrolling stops.
                mHandler.removeCallbacks(mRunnable);
                if (scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                    // An empty header is kept hidden even while scrolling.
                    if (!TextUtils.isEmpty(floatingHeader.getText().toString())) {
                        floatingHeader.setVisibility(View.VISIBLE);
                    }
                } else {
                    mHandler.postDelayed(mRunnable, 1000);
                }
            }
        });
    }

    private void loadMoreMessagesData() {
        // Pages 100 older rows, starting at the sort date of the topmost row already shown.
        loadMoreFromDB(100, 1, this.messageAdapter.getTopMostSortDate());
    }

    private void loadMoreMessagesData(int firstVisibleItemCount) {
        // Receives the listener's total item count; a count of 1 loads a page of 50, anything else
        // a page of 100.
        loadMoreFromDB(firstVisibleItemCount == 1 ? 50 : 100, 1, this.messageAdapter.getTopMostSortDate());
    }


    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
        if (circleProgressBar != null) {
            circleProgressBar.setVisibility(View.GONE);
        }
        // A null or empty cursor is ignored for the first load (token 0); for load-more (token 1)
        // it falls back to the server.
        if (cursor != null && cursor.moveToFirst()) {
            switch (token) {
                case 0:
                    loadDefaultMessagesToList(cursor);
                    // 2 marks a group conversation and 1 a one-to-one conversation, the same
                    // mapping getMessagesFromServer uses.
                    chatManager.updateUnreadCountV2(getAppContext(), getMessageTarget(), (isGroup() ? 2 : 1));
                    shouldCallUnreadApi = false;
                    if (contact.isJarvisUser()) {
                        chatManager.sendOrReadJarvisMessage(null, 2);
                    }

                    break;

                case 1:

                    bindLoadMoreMessagesToListView(cursor);
                    break;
            }

        } else {
            if (token == 1) {
                getMessagesFromServer();
            }
        }

    }

    private void loadTotalMessageCount() {
        this.mTotalMessageCount = getTotalMessageCountForUser();
    }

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

                    // When no more local rows are offered, the server is asked for older ones.
                    // Otherwise the refresh spinner is stopped here.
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

    private void loadDefaultMessagesToList(Cursor cursor) {
        final List<Message> messages = getMessageListFromCursorV2(cursor, true);
        loadDefaultMessagesToListV2(messages);

    }

    private void loadDefaultMessagesToListV2(final List<Message> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        // A non-zero unread count puts a marker row in front of the batch and records it by
        // message id in addedMessages.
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
        // Index of the last row, or -1 when the adapter is empty.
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
                    // More than 15 unread anchors at row 0; otherwise the unread marker is placed
                    // a third of the screen down, e.g. 640 px on a 1920 px display. The marker
                    // index is single-use and is reset to 0 below.
                    getLinearLayoutManager().scrollToPositionWithOffset((msgIndex > 15 ? 0 : indexOfUnreadMsg), App.getInstance().getApplicationContext().getResources().getDisplayMetrics().heightPixels / 3);
                    indexOfUnreadMsg = 0;
                    final int unreadMsgCntLocal = msgIndex;
                    // Checked 200 ms later so the visible range read below follows the scroll
                    // requested above.
                    chatMsgList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // This uses >= 15 while the jump above uses > 15, so exactly 15 unread
                            // first lands on the marker and then glides to the top.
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

    private void updateRecentChatMessage(final Message message) {

        // Null messages are skipped; the update runs on the database queue, not the UI thread.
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
     * Each call widens the window by 15 rows from the newest message. On the first load (sortDate
     * 0) with more than 10 unread, the window becomes the unread count instead, e.g. 40 unread
     * loads 40 rows. sortDate is only compared with 0 and never enters the query.
     */
    private void loadMoreMessagesFromDB(int token, long sortDate) {
        this.token = token;
        limit = limit + 15;
        if (unreadMsgCount > 10) {
            if (sortDate == 0) {
                limit = unreadMsgCount;
            }

        }
        if (unreadMsgCount > 0) {
            shouldCallUnreadApi = true;
        }
        // Newest first, with LIMIT carried in the sort clause the content provider receives.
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
            // Argument order must match the placeholders: both directions of the one-to-one
            // conversation, then org, then the "false" delete flag.
            args = new String[]{userId, getMessageTarget(),
                    getMessageTarget(), userId, Utility.getValidString(orgId).toString(), Boolean.toString(false)};
        }
        // A search date is used once. It drops the LIMIT so every row back to that date loads, and
        // it sets hasMessageFound so the list jumps to the top afterwards.
        if (searchMsgSortDate > 0) {

            where = where + " AND sortDate >= " + searchMsgSortDate;
            searchMsgSortDate = 0;
            hasMessageFound = true;
            sortByNew = "sortDate DESC ";
        }
        where = addExtraSelection(where);
        // Runs on the calling thread. Only token 1 is passed on to onQueryComplete from here, and
        // that happens on the UI thread.
        cursor = getActivity().getContentResolver()
                .query(Tables.ChatMessageTableModel.CONTENT_URI_JOIN, null,
                        where, args, sortByNew);

        if (token == 1 && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    onQueryComplete(token, null, cursor);
                }
            });
        }


    }

    private String addExtraSelection(String where) {
        // With attachments hidden, only type 0 rows are selected.
        if (!AppConfigManager.getAppConfig().isAttachmentShow()) {
            where = where + " AND (type IN (0))";
        }

        return where;
    }

    @Override
    public void onNewChatMessage(Message message) {
        // The message is handed to uiHandler so the list is changed on its thread; the what code
        // must match a case in that handler.
        android.os.Message msg = new android.os.Message();
        msg.what = 7;
        msg.obj = message;
        uiHandler.sendMessage(msg);
    }

    @Override
    public void onUpdateChatMessage(Message message) {
        android.os.Message msg = new android.os.Message();
        msg.what = 8;
        msg.obj = message;
        uiHandler.sendMessage(msg);
    }

    @Override
    public void onMarkAllRead() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                List<Message> messgaes = messageAdapter.getAllMessages();
                for (Message message : messgaes) {
                    // Only one-to-one messages sent by the current user that are synced but unread
                    // are stamped read with the local time.
                    if (!message.isGroup() && Utility.isCurrentUser(message.sender) && message.readDate == 0 && message.syncDate > 0) {
                        message.readDate = SynomexHelper.getCurrentDateTimeInMS();
                    }
                }
                messageAdapter.notifyDataSetChanged();
            }
        });
    }

    private void getMessagesFromServer() {
        if (!Utility.isNetworkAvailable(this.getAppContext())) {
            stopSwipeRefreshing();
            return;
        }
        // The field starts true, so calls stop at this guard until it is set false; setting it
        // true below blocks repeat calls.
        if (isRunningTask()) {
            return;
        }
        if (isLoadedFromServer) {
            return;
        }
        isLoadedFromServer = true;
        int count = messageAdapter.getItemCount();
        int msgType = isGroup() ? 2 : 1;
        loadTask = new LoadEarlierMessageAsyncTask(getActivity(),
                (count == 0 ? getTotalDeletedMessageCountForUser() : count), msgType, new ChatManager.ILoadMoreMessageListener() {
            public void onDidLoadError(com.synomex.model.Error arg1) {
                // A failure while hidden leaves loadTask set, which keeps isRunningTask() blocking
                // later fetches.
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
                    // Server rows are shown by reading the next 100 from the database.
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
        // The thread pool lets this load run alongside other AsyncTasks instead of behind them on
        // the serial executor.
        if (Build.VERSION.SDK_INT >= 11) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getMessageTarget());
        } else {
            loadTask.execute(getMessageTarget());
        }
    }


    @Override
    public void resend(Message message) {
        // Text starting with "/" goes over REST. Jarvis contacts send and then report with code 3.
        // Everything else joins the send queue.
        if (message.getMessageText() != null && message.getMessageText().getMsgData().startsWith("/")) {
            chatManager.sendMessageViaREST(message);
        } else if (contact.isJarvisUser()) {
            chatManager.sendMessage(message);
            chatManager.sendOrReadJarvisMessage(message, 3);
        } else {
            chatManager.addMessageQueue(message);
        }
    }

    @Override
    public long getLastSeen() {
        // Returns the later of the last message time and the contact's last-seen time, in local
        // milliseconds. With no last-seen text, the message time alone is returned.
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

    public void hideIntegrationView() {
        isIntegrationViewOpen = false;
        if (frameLayout != null) {
            frameLayout.setVisibility(View.GONE);
        }
    }

    public boolean isIntegrationViewOpen() {
        return isIntegrationViewOpen;
    }

    public int getTotalMessageCountForUser() {
        return Message.getTotalMessageCountForUser(getAppContext(), getMessageTarget(), isGroup());
    }

    public int getTotalDeletedMessageCountForUser() {
        return Message.getTotalMessageCountForUser(getAppContext(), getMessageTarget(), isGroup(), true);
    }

    private void showMuteNotificationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), 0);
        builder.setCancelable(true);
        builder.setTitle(getString(isPublicGroup() ? R.string.mute_broadcast_for : R.string.mute_group_for));
        // 0 matches the preselected first item, so OK without a tap still mutes with option 0.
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

    private void muteNotificationForGroup() {
        // -1 means no choice was made, so nothing changes.
        if (muteFor == -1) return;
        long startMuteTime = 0;
        // Option 3 mutes without a start time
        if (muteFor != 3) {
            startMuteTime = System.currentTimeMillis();
        }
        if (group == null) {
            group = Group.getGroupInfo(groupId);
        }
        // The contact mirrors the mute for the menu, but only the group is saved.
        group.muteForTimeType = muteFor;
        group.startMuteTime = startMuteTime;
        contact.muteForTimeType = muteFor;
        contact.startMuteTime = startMuteTime;
        group.update(getAppContext());
    }

    private void unmuteNotificationForGroup() {
        if (group == null) {
            group = Group.getGroupInfo(groupId);
        }
        group.cancelMute(getAppContext());
        // -1 and 0 are the unmuted values, the same as muteFor's initial value.
        contact.muteForTimeType = -1;
        contact.startMuteTime = 0;
        getActivity().invalidateOptionsMenu();
    }

    private boolean isPublicGroup() {
        // A group not yet loaded counts as not public.
        return group != null && group.isPublic;
    }
}
