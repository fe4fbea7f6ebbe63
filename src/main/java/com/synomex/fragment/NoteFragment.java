/*
 * Shows the notes exchanged with one contact or group in a RecyclerView that supports
 * pull-to-refresh. onCreate reads the contact from the arguments, and onActivityCreated attaches
 * the adapter. refreshList and onRefresh run loadData on ChatManager.dbQueue and then rebuild the
 * list on the UI thread. ChatManager note callbacks edit messageArrayList and the id-keyed
 * noteMessagesMap in place, then refresh the adapter. When the local query returns fewer rows than
 * requested, LoadEarlierMessageAsyncTask fetches earlier notes from the server, and the list is
 * then re-read from the database.
 */
package com.synomex.fragment;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.synomex.R;
import com.synomex.UserCommunicationActivity;
import com.synomex.adapter.PostNoteRecyclerViewAdapter;
import com.synomex.backgroundtask.LoadEarlierMessageAsyncTask;
import com.synomex.constant.AppConstant;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Message;
import com.synomex.model.RecentChatMessage;
import com.synomex.model.UserInfo;
import com.synomex.service.ChatManager;
import com.synomex.utils.LogUtility;
import com.synomex.utils.ThemeUtils;
import com.synomex.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class NoteFragment extends BaseFragment implements View.OnClickListener,
        ChatManager.IDidNotePostChangedListener, SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG = "NoteFragment";
    /**
     * Page size. Each loadData call widens the local query by this many rows, so the cap grows 10,
     * 20, 30 and so on.
     */
    private static final int NOTE_MESSAGE_LIMIT = 10;

    private CardView cardViewNoPostOrNote;
    private FloatingActionButton fabCreateNewPostOrNote;

    private String groupId, userId, targetPhoneNumber;
    private UserInfo contact;
    private MenuItem emailChatMenuItem, clearPostMenuItem;

    /**
     * Notes currently shown. loadData replaces the whole list, and the listener callbacks edit it
     * in place. Whether it is empty decides the menu enablement and whether a placeholder row is
     * shown.
     */
    private ArrayList<Message> messageArrayList = new ArrayList<>();

    /**
     * Cumulative row cap passed to the local query. It starts at 0 and only grows, so the first
     * loadData asks for 10 rows.
     */
    private int limit;

    LinearLayoutManager linearLayoutManager;
    /**
     * Known notes indexed by message id. updateOrAddMessage uses it to tell an update of an
     * existing note from a new note.
     */
    private HashMap<String, Message> noteMessagesMap = new HashMap<>();
    /**
     * Server fetch in progress, or null. It is cleared on success, on error and in onPause.
     */
    private LoadEarlierMessageAsyncTask loadTask = null;

    /**
     * Mandatory empty constructor for the fragment manager
     * to instantiate the fragment (e.g. upon screen orientation
     * changes).
     */
    public NoteFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so the list, the map and limit
        // survive a rotation while the views are rebuilt.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // getArguments() must be non-null, because loadBundleData reads from it without a check.
        loadBundleData(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_post_or_note_list, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The RecyclerView reference only exists once onCreateView has run initView, so the
        // adapter is attached here.
        setupRecycleView();
    }

    private PostNoteRecyclerViewAdapter mAdapter;

    private SwipeRefreshLayout swipeLayout;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Registers for note change callbacks each time the menu is built; onDestroy unregisters
        // by passing null.
        ChatManager.getInstance(getAppContext()).setDidNoteChangedListener(this);
        // Removes any items already in the menu, so only the overflow submenu built below remains.
        menu.clear();

        SubMenu subMenu = menu.addSubMenu(Menu.NONE, R.id.menu_overflow, Menu.NONE,
                "More Option");
        subMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        subMenu.getItem().setIcon(R.drawable.ic_more_vert_white_24dp);
        subMenu.clear();

        subMenu.add(Menu.NONE, R.id.menu_clear_chat, Menu.NONE, R.string.menu_clear_note);
        subMenu.add(Menu.NONE, R.id.menu_email_chat, Menu.NONE, R.string.menu_email_note);

        // Kept so that enableOrDisableMenuItem can toggle these items whenever the list changes.
        emailChatMenuItem = subMenu.findItem(R.id.menu_email_chat);
        clearPostMenuItem = subMenu.findItem(R.id.menu_clear_chat);
        enableOrDisableMenuItem();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        enableOrDisableMenuItem();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtility.saveEventClickInfo("NoteFragment" +
                ", onOptionsItemSelected(), " + Utility.getOptionMenuTitle(item, true));

        switch (item.getItemId()) {
            case R.id.menu_clear_chat:
                ((UserCommunicationActivity) getActivity()).setTargetFragment(this);
                ((UserCommunicationActivity) getActivity()).processClearNote(getActivity());
                break;

            case R.id.menu_email_chat:
                ((UserCommunicationActivity) getActivity()).processEmailChat(getActivity(), 9);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ChatManager.getInstance(getAppContext()).setDidNoteChangedListener(null);
    }

    /**
     * Both items are enabled only while the list holds at least one note. Items that are still
     * null, because the menu has not been built yet, are skipped.
     */
    private void enableOrDisableMenuItem() {
        try {
            boolean hasMessage = messageArrayList != null && !messageArrayList.isEmpty();

            if (emailChatMenuItem != null) {
                emailChatMenuItem.setEnabled(hasMessage);
            }

            if (clearPostMenuItem != null) {
                clearPostMenuItem.setEnabled(hasMessage);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The floating button and the underlined text button both route to onClick, which opens the
     * new-note window.
     */
    private void initView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.post_note_recyclerView);
        cardViewNoPostOrNote = (CardView) view.findViewById(R.id.cardViewNoPostOrNote);

        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        setupSwipeRefresh();

        fabCreateNewPostOrNote = (FloatingActionButton) view.findViewById(R.id.fabButtonNew);
        fabCreateNewPostOrNote.setOnClickListener(this);
        ThemeUtils.changedFloatingBgColorByTheme(getActivity(), fabCreateNewPostOrNote, AuthenticatedUser.currentUser());

        ((TextView) view.findViewById(R.id.buttonNew)).setText(
                Utility.getUnderlineSpanString(getResources().getString(R.string.title_new_note)));
        view.findViewById(R.id.buttonNew).setOnClickListener(this);
    }

    private void setupSwipeRefresh() {
        // Starts from a non-refreshing state before the listener is wired.
        stopSwipeRefreshing();
        swipeLayout.setOnRefreshListener(this);

        // Scheme colors for animation
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    /**
     * Ends the refresh spinner. It is called on each exit path of the server fetch so the
     * indicator does not stay on.
     */
    private void stopSwipeRefreshing() {
        if (this.swipeLayout != null) {
            this.swipeLayout.setRefreshing(false);
            this.swipeLayout.destroyDrawingCache();
            this.swipeLayout.clearAnimation();
        }
    }

    private void setListScrollListener() {
        // Pull-to-refresh is enabled only while scrolling upward with the first item fully
        // visible. For example, dy = -5 at position 0 enables it, and any downward scroll disables
        // it again.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Enable Swipe To Refresh if the first displayed item is at adapter position 0
                swipeLayout.setEnabled(
                        linearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0 && dy < 0);
            }
        });
    }

    /**
     * Recycle View
     **/
    private RecyclerView mRecyclerView;

    /**
     * RecyclerView Setup
     **/
    private void setupRecycleView() {
        mRecyclerView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mAdapter = new PostNoteRecyclerViewAdapter(getActivity(), false);
        mRecyclerView.setAdapter(mAdapter);

        // Tapping a row opens that note in the activity's post-or-note window.
        mAdapter.setOnItemClickListener(new PostNoteRecyclerViewAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                Message item = mAdapter.getItem(position);
                UserCommunicationActivity.openPostOrNoteWindow(getActivity(), item);
            }
        });
        setListScrollListener();
    }

    /**
     * With no notes, the adapter is reset to a single placeholder note-type Message carrying the
     * contact, and the empty card stays hidden. Otherwise every id is indexed into the map and the
     * whole list goes to the adapter. In both cases the menu state is synced afterwards.
     */
    private void setRecyclerViewAdapter() {
        if (this.messageArrayList.isEmpty()) {
            this.cardViewNoPostOrNote.setVisibility(View.GONE);

            Message message = new Message();
            message.type = AppConstant.MessageType.TYPE_NOTE;
            message.userInfo = contact;
            this.mAdapter.deleteAllItem();
            this.mAdapter.addItem(message, 0);

        } else {
            this.mRecyclerView.setVisibility(View.VISIBLE);
            this.cardViewNoPostOrNote.setVisibility(View.GONE);
            addMessagesToMap();

            this.mAdapter.addListItem(this.messageArrayList);
        }

        enableOrDisableMenuItem();
    }

    /**
     * Null entries are skipped. An id already in the map keeps its first Message, so a later
     * duplicate in the list does not overwrite it.
     */
    private void addMessagesToMap() {
        for (Message message : messageArrayList) {
            if (message != null) {
                if (!noteMessagesMap.containsKey(message.getMessageId())) {
                    noteMessagesMap.put(message.getMessageId(), message);
                }
            }
        }
    }

    /**
     * If the extra_user_details parcelable is absent, the phone, group and user ids stay null.
     */
    private void loadBundleData(Bundle bundle) {
        this.contact = (UserInfo) bundle.getParcelable("extra_user_details");

        if (contact != null) {
            this.targetPhoneNumber = contact.getPhoneNumber();
            this.groupId = contact.getGroupId();
            this.userId = contact.getUserId();
        }
        assignGroupIdToUserId();
    }

    /**
     * For a group, the group id replaces the user id, so later queries and the unread-count reset
     * use the group id.
     */
    private void assignGroupIdToUserId() {
        if (isGroup()) {
            this.userId = groupId;
        }
    }

    /**
     * A non-empty group id marks a group conversation; a null or empty one means a single contact.
     */
    public boolean isGroup() {
        return !TextUtils.isEmpty(this.groupId);
    }

    /**
     * @return userId for Person Connect or Group Id, if userId is empty then pass contacts phoneNumber for person connect.
     */
    private String getMessageTarget() {
        String sendTo = !TextUtils.isEmpty(this.userId) ? this.userId : this.targetPhoneNumber;
        return TextUtils.isEmpty(sendTo) ? this.contact.phoneNumber : sendTo;
    }

    /**
     * Widens the window and re-queries from the start, replacing the list rather than appending to
     * it. The second call asks for up to 20 notes. It runs on dbQueue in every caller in this
     * class.
     */
    private void loadData() {
        this.limit = this.limit + NOTE_MESSAGE_LIMIT;
        this.messageArrayList = UserCommunicationActivity.loadNoteOrPostFromLocalDB(getActivity(),
                getMessageTarget(), isGroup(), AppConstant.MessageType.TYPE_NOTE, this.limit);
    }

    /**
     * Returns at once if notes are already loaded, so repeated calls do not re-query. Otherwise
     * the query is posted to dbQueue with an 80 offset, and the adapter rebuild is posted back to
     * the UI thread.
     */
    public void refreshList() {
        if (this.messageArrayList != null && !this.messageArrayList.isEmpty()) {
            return;
        }

        final int offset = 80;

        ChatManager.dbQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Checked both before and after the query, because the fragment can detach while
                // the queued work is running.
                if (getActivity() == null) return;
                loadData();

                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setRecyclerViewAdapter();
                    }
                });
            }
        }, offset);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonNew:
            case R.id.fabButtonNew:

                LogUtility.saveEventClickInfo("NoteFragment" + ", onClick(), New note ");

                // Opens the compose window in new-note mode for this contact.
                Utility.launchPostOrNoteWindow(getActivity(), this.contact, NewPostOrNoteMessageFragment.NEW_NOTE);
        }
    }

    @Override
    public void onDidAddNewMessage(final Message message) {
        // New notes go through the same path as updates. The options menu is then rebuilt so that
        // the email and clear items can become enabled.
        onDidUpdateMessage(message);
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getActivity().invalidateOptionsMenu();
                }
            });
        }
    }

    @Override
    public void onDidUpdateMessage(final Message message) {
        // Ignored while the fragment is not visible, so updates that arrive then are not merged
        // into the list.
        if (!isVisible()) {
            return;
        }

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateOrAddMessage(message);
                // Resets this conversation's unread count to 0; for a group, userId holds the
                // group id.
                RecentChatMessage.updateMessageUnreadCountV2(getAppContext(), 0, userId);
            }
        });
    }

    @Override
    public void onDidDeleteMessage(Message message) {
        try {
            // Only note messages are handled. List removal uses Message.equals, and map removal
            // uses the message id.
            if (message == null || !message.isNoteType()) return;

            this.messageArrayList.remove(message);
            this.noteMessagesMap.remove(message.getMessageId());
            refreshAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDidDeleteAllMessages() {
        try {
            this.messageArrayList.clear();
            this.noteMessagesMap.clear();
            refreshAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A known id replaces the list entry at the adapter position minus one, or is appended when
     * the adapter does not hold it. An unknown id gets the sender's name and thumbnail, is
     * inserted at the top and is indexed. The adapter is refreshed either way, even for null or
     * non-note input.
     */
    private void updateOrAddMessage(Message message) {
        try {
            if (message != null && message.isNoteType()) {
                Message existingMessage;

                if (noteMessagesMap.containsKey(message.getMessageId())) {
                    existingMessage = noteMessagesMap.get(message.getMessageId());

                    if (existingMessage != null && existingMessage.isNoteType()) {
                        int position = (int) mAdapter.getPositionForMessage(existingMessage);

                        if (position == -1) {
                            this.messageArrayList.add(message);
                        } else if (this.messageArrayList.size() > 0) {
                            this.messageArrayList.set(position - 1, message);
                        }
                    }
                } else {

                    UserInfo userInfo = UserInfo.getUserInfoByTarget(message.getSender());
                    if (userInfo != null) {
                        message.setDisplayName(userInfo.name);
                        message.setProfileThumbUrl(userInfo.profileThumbURL);
                    }

                    this.messageArrayList.add(0, message);
                    this.noteMessagesMap.put(message.getMessageId(), message);
                }
            }

            refreshAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while not visible. With two or more notes, the list is sorted newest first and
     * handed to the adapter. With zero or one note, setRecyclerViewAdapter builds the placeholder
     * or the single row.
     */
    public void refreshAdapter() {
        if (!isVisible()) return;

        if (this.mAdapter != null && !messageArrayList.isEmpty() && messageArrayList.size() != 1) {
            reOrderNoteMessage();

            this.mAdapter.addListItem(this.messageArrayList);
        } else {
            setRecyclerViewAdapter();
        }

        this.mAdapter.notifyItemInserted(0);
    }

    public void clearAllPostOrNoteMessages() {
        // The local list is cleared only when the database delete reports success. The
        // recent-message entry is then updated from the conversation's remaining messages, and the
        // note deletion is broadcast.
        if (Message.deleteAllMessages(getMessageTarget(), isGroup(), AppConstant.MessageType.TYPE_NOTE)) {
            Message.assignLastMessageToRecentMessage(getMessageTarget(), isGroup());

            this.messageArrayList.clear();
            setRecyclerViewAdapter();
            UserCommunicationActivity.broadcastIntentPostOrNoteDeleted(getActivity(), AppConstant.MessageType.TYPE_NOTE);
        }

    }

    /**
     * Sorts by sortDate in descending order, so 200 comes before 100. Equal dates keep their
     * relative order because Collections.sort is stable.
     */
    private void reOrderNoteMessage() {
        Collections.sort(messageArrayList, new Comparator<Message>() {
            @Override
            public int compare(Message lhs, Message rhs) {
                return lhs.sortDate > rhs.sortDate ? -1 : (lhs.sortDate < rhs.sortDate) ? 1 : 0;
            }
        });
    }

    @Override
    public void onRefresh() {
        // With no notes yet, it goes straight to the server. Otherwise the local window grows
        // first. If fewer rows than limit come back, local data is exhausted and the server is
        // asked for earlier notes; for example, limit 20 with 14 rows triggers the fetch. An exact
        // match only stops the spinner.
        ChatManager.dbQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (messageArrayList == null || messageArrayList.isEmpty()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getMessagesFromServer();
                        }
                    });
                    return;
                }

                loadData();

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setRecyclerViewAdapter();

                        if (messageArrayList.size() != limit) {
                            getMessagesFromServer();
                        } else stopSwipeRefreshing();
                    }
                });
            }
        });
    }

    @Override
    public void onPause() {
        // Cancels any fetch in progress before the fragment leaves the foreground, and drops the
        // reference.
        cancelLoadMoreTask();
        super.onPause();
    }

    private void cancelLoadMoreTask() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /**
     * A cancelled task counts as not running, so a new fetch may start after cancellation.
     */
    private boolean isRunningTask() {
        return loadTask != null && !loadTask.isCancelled();
    }

    /**
     * Without network, a message is shown and the spinner stops. Otherwise, if no fetch is
     * running, a task is built with the total local message count for this target and a type flag.
     * Its listener reloads the list from the database on success.
     */
    private void getMessagesFromServer() {

        if (!Utility.isNetworkAvailable(getAppContext())) {
            Utility.showMessage(getAppContext(), getAppContext().getString(R.string.network_connection_unavailable));
            stopSwipeRefreshing();

            return;
        }

        if (isRunningTask()) return;

        int localMessageCount = Message.getTotalMessageCountForUser(getAppContext(), getMessageTarget(), isGroup());

        // Request type: 2 for a group, 1 for a single contact
        loadTask = new LoadEarlierMessageAsyncTask(getActivity(),
                localMessageCount, isGroup() ? 2 : 1, new ChatManager.ILoadMoreMessageListener() {
            @Override
            public void onDidLoadSuccess(ArrayList<Message> arrayList) {
                // Cleared first, so a later refresh can start a new task even when the fragment is
                // no longer visible.
                loadTask = null;
                if (!isVisible()) return;

                // A non-null result is not shown directly. The local database is re-read with a
                // larger limit, and the list is rebuilt from it. A null result means there is
                // nothing more to load.
                if (arrayList != null) {
                    ChatManager.dbQueue.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            loadData();

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    setRecyclerViewAdapter();
                                    stopSwipeRefreshing();
                                }
                            });
                        }
                    });
                } else {
                    Utility.showMessage(getAppContext(), R.string.no_more_note_to_load);
                    stopSwipeRefreshing();
                }
            }

            @Override
            public void onDidLoadError(com.synomex.model.Error error) {
                loadTask = null;
                if (!isVisible()) return;

                Utility.showMessage(getAppContext(), R.string.err_occurred_msg);
                stopSwipeRefreshing();
            }

        });

        // On API 11 and later, the task runs on the thread-pool executor so it is not serialized
        // behind other AsyncTasks. Older releases use execute().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getMessageTarget());
        } else loadTask.execute(getMessageTarget());
    }
}
