/*
 * Shows the signed-in user's recent conversations in a RecyclerView fed by a CursorLoader over the
 * recent-messages content URI. A tap either opens the conversation or, when the host is
 * ForwardActionActivity, hands the picked contact or group to a share, forward, search-forward or
 * filter flow. Arguments read once in onCreate decide both the query's chat-type filter and which
 * of those flows a tap takes. Broadcast receivers registered in onResume and removed in onPause
 * post codes to uiHandler, which restarts the loader while the fragment is visible. Each finished
 * load swaps in a new adapter and reapplies any search text, and a long press opens a menu of
 * info, delete, e-mail and leave or delete group actions built from the row's group state.
 */
package com.synomex.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.synomex.CommonActivity;
import com.synomex.ForwardActionActivity;
import com.synomex.R;
import com.synomex.UserCommunicationActivity;
import com.synomex.ViewContactActivity;
import com.synomex.adapter.RecentChatCursorAdapterRecyclerView;
import com.synomex.broadcastreceiver.StatusEventChangedReceiver;
import com.synomex.database.Tables;
import com.synomex.delegate.RecyclerItemClickListener;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Group;
import com.synomex.model.RecentChatMessage;
import com.synomex.model.User;
import com.synomex.model.UserInfo;
import com.synomex.model.configs.ConfigSetting;
import com.synomex.service.AppConfigManager;
import com.synomex.service.ChatManager;
import com.synomex.service.GroupManager;
import com.synomex.utils.LogUtility;
import com.synomex.utils.MailUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The fragment is its own loader callback, search listener, text watcher, click listener and
 * group-operation callback; taps on RecyclerView rows arrive through onItemClickListenerAdapter,
 * which every new adapter receives in setupRecyclerView and onLoadFinished.
 */
public class RecentChatFragment extends SupportBaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, SearchView.OnQueryTextListener, GroupManager.IGroupOprCallback, TextWatcher, View.OnClickListener {
    public static final String TAG = RecentChatFragment.class.getSimpleName();
    /**
     * Ids returned by getMenuItemId from a menu label and switched on in
     * handleContextMenuClickEvent; -1 there means the label matched none of them and nothing
     * happens.
     */
    private static final int MENU_CONTACT_OR_GROUP_INFO = 1;
    private static final int MENU_DELETE_AND_EXIT_GROUP = 2;
    private static final int MENU_DELETE_CHAT = 3;
    private static final int MENU_EMAIL_CHAT = 4;
    /**
     * Loader id shared by setupRecyclerView, refreshAdapter and deleteChat, so all three start or
     * restart the same recent-chat query.
     */
    private static final int RECENT_CHAT_LOADER = 6;
    /**
     * Matched by NewChatMessageEventReceiver.onReceive; these three actions are the ones added to
     * the IntentFilter in registerNewChatMessageReceiver.
     */
    public static final String ACTION_NEW_CHAT_MESSAGE = "${applicationId}.ACTION_NEW_CHAT_MESSAGE";

    public static final String ACTION_UPDATE_PROFILE = "${applicationId}.ACTION_UPDATE_PROFILE";
    public static final String ACTION_UPDATE_MESSAGE_STATUS = "${applicationId}.ACTION_UPDATE_MESSAGE_STATUS";
    /**
     * Static, so it is shared by every instance and holds whichever view the latest initView
     * looked up; onLoadFinished only checks it for null.
     */
    public static TextView txtEmptyView;

    /**
     * Handler codes, one per receiver action; uiHandler treats all three, plus code 1, the same
     * way by calling refreshAdapter.
     */
    public static final int MSG_NEW_MESSAGE_EVENT = 10;
    public static final int MSG_UPDATE_PROFILE_EVENT = 20;
    public static final int MSG_MESSAGE_STATUS_EVENT = 30;
    /**
     * Share action passed in the arguments.
     */
    private int action = -1;
    /**
     * Recycler view showing the recent chats.
     */
    private RecyclerView recentChatList;
    /**
     * Instance of list adapter that will show recent chat messages.
     */
    private RecentChatCursorAdapterRecyclerView adapter;
    /**
     * Message id list to use for message forwarding.
     */
    private ArrayList<Integer> msgRowIdList;
    /**
     * Holds the most recent long-press menu dialog built in openCustomContextMenuDialog.
     */
    private AlertDialog alertDialog;
    /**
     * Set from "extra_fwd_msg"; when non-null a tap in the forwarding host calls
     * forwardSearchMessage with contentType.
     */
    private String fwdSearchMsg;
    /**
     * Set from "extra_fwd_command_msg"; checked last among the tap flows, after fwdSearchMsg and
     * isFilterWith.
     */
    private String fwdCommandMsg;
    /**
     * Content type passed alongside fwdSearchMsg; defaults to 0 when the argument is absent.
     */
    private int contentType;
    boolean showValidUser;
    /**
     * Two search inputs exist; onLoadFinished reapplies the EditText text first and falls back to
     * the SearchView query only when the EditText is empty.
     */
    private EditText editTextSearch;
    private SearchView searchView;
    /**
     * Both receivers are created anew in each onResume and unregistered in onPause, so these
     * fields always hold the currently registered instances.
     */
    private StatusEventChangedReceiver statusEventChangedReceiver;
    private NewChatMessageEventReceiver newChangedReceiver;
    /**
     * isShareWith selects the share flow on tap; isShareWithMultiple then picks fileUriList over
     * fileUri.
     */
    private boolean isShareWith, isShareWithMultiple;
    /**
     * fileUri and fileUriList are both read from "extra_share_file_path"; which one is used
     * depends on isShareWithMultiple.
     */
    private Uri fileUri;
    private ArrayList<Uri> fileUriList;
    /**
     * Share file type passed to performShareAction; -1 when the argument is absent.
     */
    private int type;
    private String shareText;
    /**
     * isOnlyGroup limits the query to group rows and wins over isGroupWith; with neither set only
     * user rows are loaded; isFilterWith makes a tap return the pick as the activity result.
     */
    private boolean isFilterWith, isGroupWith, isOnlyGroup;
    /**
     * Group id and name from the arguments, empty strings when absent.
     */
    private String groupId;
    private String groupName;
    private boolean isUserIds, isHideUserIds;
    private String userIds;
    /**
     * Read from "extra_recent_tab_chat" and "extra_group_tab_chat"; false unless the key is
     * present and true.
     */
    private boolean isFirstRecentChat;
    private boolean isFirstGroupChat;
    /**
     * Creation rows wired to onClick in initView; setVisibilityLayout sets their visibility right
     * after.
     */
    private RelativeLayout groupLayout;
    private RelativeLayout broadcastLayout;
    private RelativeLayout postLayout;
    private RelativeLayout noteLayout;
    /**
     * Empty-state layout, shown by onLoadFinished when the adapter reports no rows.
     */
    private View txtEmptyLyt;

    /**
     * Maps each of the four creation rows to its action and writes the row's label to the click
     * log; if the launch throws, item stays "" so the log entry ends with an empty label, and any
     * other view id logs the same way.
     */
    @Override
    public void onClick(View view) {
        String item = "";
        switch (view.getId()) {
            case R.id.new_group_layout:
                try {
                    CommonActivity.startActivity(getActivity(), CommonActivity.FragmentType.CREATE_GROUP);
                    item = "New group";
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.new_broadcast_layout:
                try {
                    CreateNewGroupFragment.pushFragment(getActivity(), true, true);
                    item = "New public group";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.new_post_layout:
                try {
                    openNewPostOrNoteWindow(NewPostOrNoteMessageFragment.NEW_POST);
                    item = "New post";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.new_note_layout:
                try {
                    openNewPostOrNoteWindow(NewPostOrNoteMessageFragment.NEW_NOTE);
                    item = "New note";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
        LogUtility.saveEventClickInfo(TAG+",onClick(), "+item);
    }

    /**
     * Opens the post or note window through Utility, then pops the host activity's framework
     * fragment back stack, which is separate from the support fragment manager.
     */
    private void openNewPostOrNoteWindow(int msgType) {
        Utility.launchPostOrNoteWindow(getActivity(), null, msgType);
        getActivity().getFragmentManager().popBackStack();
    }

    /**
     * Handler that reloads the recent chat list on message and profile events.
     */
    final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NEW_MESSAGE_EVENT:
                case MSG_UPDATE_PROFILE_EVENT:
                case MSG_MESSAGE_STATUS_EVENT:
                // Code 1 refreshes like the event codes; removeAllCallback clears it with the
                // others on pause.
                case 1:
                    refreshAdapter();
                    break;
            }
        }
    };
    /**
     * Row callbacks handed to each adapter; onItemClick repeats the logic of the AdapterView
     * onItemClick below, reading the row by position from the RecyclerView adapter instead.
     */
    private RecyclerItemClickListener.OnItemClickListener onItemClickListenerAdapter = new RecyclerItemClickListener.OnItemClickListener() {
        @Override
        public void onItemClick(final View view, int position) {
            // adapter stays null until setupRecyclerView runs in onActivityCreated.
            if (adapter == null) {
                return;
            }
            final Cursor item = adapter.getItem(position);
            Bundle bundle;

            if (item != null) {
                try {
                    final UserInfo userInfo = UserInfo.getUserInfoFromCursor(item);
                    // For group rows this overwrites id, name, photo and mute fields from the
                    // group columns, so the opened or forwarded target is the group and not the
                    // sender.
                    setGroupIdAndNameIfIsGroup(userInfo, item);
                    bundle = new Bundle();
                    bundle.putParcelable("extra_user_details", userInfo);
                    // Inside the forwarding host a tap picks a recipient instead of opening a
                    // chat, and the method returns after handling it.
                    if (getActivity() instanceof ForwardActionActivity) {

                        // With no queued message ids, the flags decide in this order: isShareWith,
                        // then fwdSearchMsg, then isFilterWith, then fwdCommandMsg; if none is set
                        // the tap does nothing.
                        if (msgRowIdList == null || msgRowIdList.isEmpty()) {
                            if (isShareWith) {
                                if (isShareWithMultiple) {
                                    ForwardActionActivity.performShareAction(getActivity(), userInfo, shareText, fileUriList, type);
                                } else {
                                    ForwardActionActivity.performShareAction(getActivity(), userInfo, shareText, fileUri, type);
                                }

                            } else {
                                if (fwdSearchMsg != null) {
                                    ((ForwardActionActivity) getActivity()).forwardSearchMessage(fwdSearchMsg, contentType, userInfo);
                                } else if (isFilterWith) {
                                    if (getActivity() instanceof ForwardActionActivity) {
                                        // Returns the picked contact as the activity result under
                                        // "extra_file_filter_by" and closes the host activity.
                                        Intent intent = new Intent();
                                        intent.putExtra("extra_file_filter_by", userInfo);
                                        getActivity().setResult(Activity.RESULT_OK, intent);
                                        getActivity().finish();
                                    }
                                } else if (fwdCommandMsg != null) {
                                    ((ForwardActionActivity) getActivity()).forwardCommandMessage(fwdCommandMsg, userInfo);
                                }

                            }
                        } else {
                            // With message ids queued, the user confirms in a dialog showing the
                            // recipient's name; forwardMedia runs only on confirmation.
                            String message = String.format(getResources().getString(R.string.forward_dialog_message), userInfo.name);
                            Utility.showAlertMessageDialogAppCompact(getActivity(), message, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Groups are addressed by groupId and users by userId, with
                                    // the isGroup flag telling forwardMedia which one it got.
                                    ChatManager.getInstance(getAppContext()).forwardMedia(msgRowIdList, userInfo.isGroup() ? userInfo.groupId : userInfo.userId, userInfo.isGroup());
                                    ((ForwardActionActivity) getActivity()).setActivityResult(getActivity(), userInfo);
                                }
                            });
                        }
                        return;
                    } else {
                        // Outside the forwarding host the unreadCount column goes into the bundle
                        // so the conversation screen receives the row's unread count.
                        bundle.putInt("extra_unread_msg_count", item.getInt(item.getColumnIndex("unreadCount")));
                        UserCommunicationActivity.startActivity(getActivity(), bundle);
                        // The logged suffix is empty unless userInfo came back null.
                        LogUtility.saveEventClickInfo(TAG+",onItemClick(), "+(userInfo == null ? "userInfo object is null":""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onItemLongPress(View itemView, int position) {
            // In the forwarding host a long press only logs; elsewhere it opens the context menu,
            // with any exception, such as a null adapter, caught and printed.
            LogUtility.saveEventClickInfo(TAG + ",onItemLongClick(), " + position);
            if (!(getActivity() instanceof ForwardActionActivity)) {
                try {
                    final Cursor item = adapter.getItem(position);
                    openCustomContextMenuDialog(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }

        @Override
        public void onOtherViewClick(View view, int position) {
            if (adapter == null) {
                return;
            }
            final Cursor item = adapter.getItem(position);
            try {
                // When either Utility check is true this behaves exactly like a row tap; otherwise
                // it opens the photo view dialog with the row's unread count.
                if (Utility.isMyvirtoff() || Utility.isBlockProfileFromOtherView()) {
                    onItemClick(view, position);
                } else {
                    if (item != null) {
                        final UserInfo userInfo2 = UserInfo.getUserInfoFromCursor(item);
                        setGroupIdAndNameIfIsGroup(userInfo2, item);
                        if (userInfo2 == null) {
                            return;
                        }
                        PhotoViewAppCompatFragment.showPhotoViewDialog(getActivity(), userInfo2, item.getInt(item.getColumnIndex("unreadCount")));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * While a finger is down the parent may not intercept the gesture, so an enclosing scrolling
     * view cannot take it over mid-press; returning true consumes every event after forwarding it
     * to the view itself.
     */
    private View.OnTouchListener listViewOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Keep the parent from intercepting touches while pressed
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    // Let the parent intercept again once the finger is lifted
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
            // Handle the view's own touch events.
            v.onTouchEvent(event);
            return true;
        }
    };

    /**
     * The context is not used; with no arguments set, loadBundleData falls back to every default.
     */
    public static final SupportBaseFragment newInstance(Context context) {
        return new RecentChatFragment();
    }

    /**
     * Arguments must be set before onCreate, where loadBundleData reads them.
     */
    public static final SupportBaseFragment newInstance(Context context, Bundle bundle) {
        RecentChatFragment fragment = new RecentChatFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields across configuration changes and onCreate is not
        // called again, so loadBundleData runs once per instance.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // A stored date of 0 means none has been recorded yet, so the current time is saved the
        // first time the list is created.
        if (AuthenticatedUser.currentUser().getProfileVarificationDate() == 0) {
            AuthenticatedUser.currentUser().saveProfileVarificationDate(SynomexHelper.getCurrentDateTimeInMS());
        }
        // Arguments are parsed here, before onCreateView, so setVisibilityLayout and
        // onCreateLoader already see the flags.
        loadBundleData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.recent_chat_list_layout, container, false);
        initView(view);
        return view;
    }

    /**
     * Copies each argument into its field, using a fixed default when the key is missing, e.g. no
     * "extra_share_file_type" gives type -1 and no "extra_action" leaves action at -1.
     */
    private void loadBundleData() {
        final Bundle bundle;
        boolean hasFwdMsg;
        // Missing arguments fall back to the defaults below.
        bundle = getArguments() != null ? getArguments() : new Bundle();
        hasFwdMsg = bundle.containsKey("extra_fwd_msg");
        fwdSearchMsg = hasFwdMsg ? bundle.getString("extra_fwd_msg") : null;
        this.contentType = bundle.containsKey("extra_content_type") ? bundle.getInt("extra_content_type") : 0;
        this.showValidUser = bundle.containsKey("extra_show_valid_user") ? bundle.getBoolean("extra_show_valid_user") : false;
        this.msgRowIdList = bundle.containsKey("extra_forward_msg_id") ? bundle.getIntegerArrayList("extra_forward_msg_id") : null;
        this.groupId = bundle.containsKey("extra_group_unikey") ? bundle.getString("extra_group_unikey") : "";
        this.groupName = bundle.containsKey("extra_group_name") ? bundle.getString("extra_group_name") : "";
        this.isShareWith = bundle.containsKey("extra_is_share_with") ? bundle.getBoolean("extra_is_share_with") : false;
        this.isShareWithMultiple = bundle.containsKey("extra_share_with_multiple") ? bundle.getBoolean("extra_share_with_multiple") : false;
        // The same key is read once as a list and once as a single Uri; Bundle returns null for
        // the read whose type does not match the stored value, so only one of the two fields ends
        // up non-null.
        this.fileUriList = bundle.containsKey("extra_share_file_path") ? bundle.getParcelableArrayList("extra_share_file_path") : null;
        this.fileUri = bundle.containsKey("extra_share_file_path") ? (Uri) bundle.getParcelable("extra_share_file_path") : null;
        this.type = bundle.containsKey("extra_share_file_type") ? bundle.getInt("extra_share_file_type") : -1;

        this.shareText = bundle.containsKey("extra_share_text_message") ? bundle.getString("extra_share_text_message") : "";
        this.action = bundle.containsKey("extra_action") ? bundle.getInt("extra_action") : this.action;
        this.isFilterWith = bundle.containsKey("extra_is_filter_with") ? bundle.getBoolean("extra_is_filter_with") : false;
        this.isGroupWith = bundle.containsKey("extra_is_group_with") ? bundle.getBoolean("extra_is_group_with") : false;
        this.isOnlyGroup = bundle.containsKey("extra_is_group_only") ? bundle.getBoolean("extra_is_group_only") : false;
        this.isUserIds = bundle.containsKey("extra_is_user_ids") ? bundle.getBoolean("extra_is_user_ids") : false;
        this.isHideUserIds = bundle.containsKey("extra_is_hide_user_ids") ? bundle.getBoolean("extra_is_hide_user_ids") : false;
        this.userIds = bundle.containsKey("extra_user_ids") ? bundle.getString("extra_user_ids") : "";
        this.fwdCommandMsg = bundle.containsKey("extra_fwd_command_msg") ? bundle.getString("extra_fwd_command_msg") : null;
        // The && form yields false both when the key is absent and when it holds false.
        this.isFirstRecentChat = bundle.containsKey("extra_recent_tab_chat") && bundle.getBoolean("extra_recent_tab_chat");
        this.isFirstGroupChat = bundle.containsKey("extra_group_tab_chat") && bundle.getBoolean("extra_group_tab_chat");
    }

    @Override
    public void initView(final View view) {
        recentChatList = (RecyclerView) view.findViewById(R.id.recentChatList);
        txtEmptyLyt = view.findViewById(R.id.txtEmptyLyt);
        txtEmptyView = (TextView) view.findViewById(R.id.emptyElement);
        editTextSearch = (EditText) view.findViewById(R.id.edtSearch);
        searchView = (SearchView) view.findViewById(R.id.searchview);
        searchView = (SearchView) view.findViewById(R.id.searchview);
        editTextSearch = (EditText) view.findViewById(R.id.edtSearch);
        groupLayout = (RelativeLayout) view.findViewById(R.id.new_group_layout);
        broadcastLayout = (RelativeLayout) view.findViewById(R.id.new_broadcast_layout);
        postLayout = (RelativeLayout) view.findViewById(R.id.new_post_layout);
        noteLayout = (RelativeLayout) view.findViewById(R.id.new_note_layout);
        groupLayout.setOnClickListener(this);
        broadcastLayout.setOnClickListener(this);
        postLayout.setOnClickListener(this);
        noteLayout.setOnClickListener(this);

        editTextSearch.addTextChangedListener(this);
        searchView.setQueryHint(getString(R.string.hint_search_contact));
        searchView.setOnQueryTextListener(this);
        // Theme styling for the SearchView's close button, hint and text colour.
        Utility.setSearchViewAppCompactCloseBtnByTheme(searchView);
        setSearchCompatViewHintAndTextColor(searchView);

        // Must run after the four layouts are looked up above, since it sets their visibility.
        setVisibilityLayout();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The recycler is set up here, after onCreateView assigned recentChatList and while
        // getActivity is available for the layout manager and loader.
        super.onActivityCreated(savedInstanceState);
        setupRecyclerView();
    }

    /**
     * Starts with an adapter over a null cursor so the list is empty until the first load;
     * onLoadFinished later replaces this adapter with one over the loaded cursor.
     */
    private void setupRecyclerView() {
        // Tells the RecyclerView that adapter changes do not alter its own size, so it need not
        // re-measure itself on each change.
        recentChatList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        this.recentChatList.setLayoutManager(linearLayoutManager);
        this.recentChatList.setItemAnimator(new DefaultItemAnimator());
        adapter = new RecentChatCursorAdapterRecyclerView(getActivity(), null);
        adapter.setItemClickListener(onItemClickListenerAdapter);
        recentChatList.setAdapter(adapter);
        // The adapter answers its own filter queries, which both search inputs drive.
        adapter.setFilterQueryProvider(adapter);
        // First start of the loader; refreshAdapter and deleteChat later call initLoader with true
        // for the same id.
        initLoader(false, RECENT_CHAT_LOADER, RecentChatFragment.this);
    }

    /**
     * With either value of isOnlyGroup all four creation rows end up GONE.
     */
    private void setVisibilityLayout() {
        if (isOnlyGroup) {
            broadcastLayout.setVisibility(View.GONE);
            postLayout.setVisibility(View.GONE);
            noteLayout.setVisibility(View.GONE);
            groupLayout.setVisibility(View.GONE);
        } else {
            broadcastLayout.setVisibility(View.GONE);
            postLayout.setVisibility(View.GONE);
            noteLayout.setVisibility(View.GONE);
            groupLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Pending refresh messages are dropped first so none runs while the fragment is paused.
        removeAllCallback();
        super.onPause();
        // Each receiver registered in onResume is unregistered here; the calls must stay paired,
        // since unregistering a receiver that is not registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(statusEventChangedReceiver);

        getActivity().unregisterReceiver(newChangedReceiver);
    }

    @Override
    public void onResume() {
        // Fresh receiver instances are registered on each resume, matching the unregister calls in
        // onPause.
        super.onResume();
        registerStatusEventChangedReceiver();

        registerNewChatMessageReceiver();
    }

    /**
     * One receiver covers the new-message, profile-update and message-status actions, each posting
     * its own code to uiHandler.
     */
    private void registerNewChatMessageReceiver() {
        newChangedReceiver = new NewChatMessageEventReceiver(uiHandler);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_NEW_CHAT_MESSAGE);
        intentFilter.addAction(ACTION_UPDATE_PROFILE);
        intentFilter.addAction(ACTION_UPDATE_MESSAGE_STATUS);
        getActivity().registerReceiver(newChangedReceiver, intentFilter);
    }

    /**
     * Listens for the typing-status action and is given uiHandler; what it posts is decided inside
     * StatusEventChangedReceiver.
     */
    private void registerStatusEventChangedReceiver() {
        statusEventChangedReceiver = new StatusEventChangedReceiver(uiHandler);
        IntentFilter intentFilter = new IntentFilter("${applicationId}.ACTION_SHOW_TYPING_STATUS");
        getActivity().registerReceiver(statusEventChangedReceiver, intentFilter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds no items of its own beyond what the superclass provides.
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Collapsing the search action filters with "" to restore the full list; expanding only logs;
     * returning true from both lets the action view expand and collapse.
     */
    private void setMenuListenersForSearchView(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.action_search);

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                LogUtility.saveEventClickInfo(TAG + ",onMenuItemActionExpand(), " + item.getTitle());
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                LogUtility.saveEventClickInfo(TAG + ",onMenuItemActionCollapse(), " + item.getTitle());
                adapter.getFilter().filter("");
                return true;
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        super.onOptionsItemSelected(item);
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        AuthenticatedUser currentUser = AuthenticatedUser.currentUser();
        String selection = null;
        String[] selectionArgs = null;
        // Default mode excludes the current user's own row; contact-id mode instead limits rows to
        // the ids from ConfigSetting.
        if (!ConfigSetting.isFromContactId()) {

            // A row passes if it is a user not of type 2 or 3 with deletedDate 0, or if
            // deletedDate is null and it has a non-empty group name other than 'Global Company
            // Channel'; e.g. a group row with null user columns passes only through the second
            // half.
            selection = "organizationId =? AND ChatMessageViewRecent.userId !=? AND (User.userType!=2 AND User.userType!= 3 AND User.deletedDate =0 OR User.deletedDate is null  AND (Groups.groupName IS NOT NULL AND Groups.groupName!= '') AND Groups.groupName!= 'Global Company Channel') ";

            // isOnlyGroup adds chatType='group'; otherwise, without isGroupWith, chatType='user';
            // with isGroupWith alone no chatType filter is added and both kinds load.
            if (isOnlyGroup) {
                selection += " AND chatType='group'";
            } else if (!isGroupWith) {// without the group-with option only user chats are listed
                selection += " AND chatType='user'";
            }
            // The two values fill the two placeholders in order: organization id, then the current
            // user's id to exclude.
            selectionArgs = new String[]{currentUser.getOrgID(), currentUser.getUserId()};
        } else {
            // The contact id list is spliced into the SQL text, so getContactListIdForRecent must
            // return a comma-separated list valid inside IN (...); only organizationId is bound,
            // hence a one-element argument array.
            selection = "organizationId =? AND ChatMessageViewRecent.userId IN (" + ConfigSetting.getContactListIdForRecent() + ") AND (User.deletedDate =0 OR User.deletedDate is null  AND (Groups.groupName IS NOT NULL AND Groups.groupName!= '') AND Groups.groupName!= 'Global Company Channel') ";

            if (isOnlyGroup) {
                selection += " AND chatType='group'";
            } else if (!isGroupWith) {// without the group-with option only user chats are listed
                selection += " AND chatType='user'";
            }
            selectionArgs = new String[]{currentUser.getOrgID()};
        }
        // A null projection returns every column, which setGroupIdAndNameIfIsGroup and the adapter
        // read by name; rows come newest first by sortDate.
        cursorLoader = new CursorLoader(getActivity(), Tables.RecentMessageTableModel.CONTENT_URI, null, selection, selectionArgs, "sortDate desc");
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        try {
            data.moveToFirst();
            adapter = new RecentChatCursorAdapterRecyclerView(getContext(), data);
            adapter.setItemClickListener(onItemClickListenerAdapter);
            recentChatList.setAdapter(adapter);
            adapter.setFilterQueryProvider(adapter);
            if (adapter != null) {
                adapter.changeCursor(data);
                // Reapplies the active search so a reload does not show unfiltered rows; the
                // EditText text takes precedence over the SearchView query.
                if (editTextSearch != null && !TextUtils.isEmpty(editTextSearch.getText())) {
                    adapter.getFilter().filter(editTextSearch.getText());
                } else if (searchView != null && !TextUtils.isEmpty(searchView.getQuery())) {
                    adapter.getFilter().filter(searchView.getQuery());
                }
                // Whatever this sets, the isEmpty check below runs for every host and sets the
                // final visibility of the empty layout.
                if (getActivity() instanceof ForwardActionActivity) {
                    if (txtEmptyView != null && recentChatList != null) {
                        txtEmptyLyt.setVisibility(View.VISIBLE);
                    } else {
                        txtEmptyLyt.setVisibility(View.GONE);
                    }
                }
                if (adapter.isEmpty() && recentChatList != null) {
                    txtEmptyLyt.setVisibility(View.VISIBLE);
                } else {
                    txtEmptyLyt.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        LogUtility.printInfoMessage(TAG + ":: onLoaderReset");
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtility.saveEventClickInfo(TAG + ",onItemLongClick(), " + position);
        if (!(getActivity() instanceof ForwardActionActivity)) {
            openCustomContextMenuDialog(adapter.getItem(position));
            return true;
        }
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        final Cursor item = (Cursor) parent.getAdapter().getItem(position);
        Bundle bundle;

        if (item != null) {
            try {
                final UserInfo userInfo = UserInfo.getUserInfoFromCursor(item);
                setGroupIdAndNameIfIsGroup(userInfo, item);
                bundle = new Bundle();
                bundle.putParcelable("extra_user_details", userInfo);
                if (getActivity() instanceof ForwardActionActivity) {

                    if (msgRowIdList == null || msgRowIdList.isEmpty()) {
                        if (isShareWith) {
                            if (isShareWithMultiple) {
                                ForwardActionActivity.performShareAction(getActivity(), userInfo, shareText, fileUriList, type);
                            } else {
                                ForwardActionActivity.performShareAction(getActivity(), userInfo, shareText, fileUri, type);
                            }

                        } else {
                            if (fwdSearchMsg != null) {
                                ((ForwardActionActivity) getActivity()).forwardSearchMessage(fwdSearchMsg, contentType, userInfo);
                            } else if (isFilterWith) {
                                if (getActivity() instanceof ForwardActionActivity) {
                                    Intent intent = new Intent();
                                    intent.putExtra("extra_file_filter_by", userInfo);
                                    getActivity().setResult(Activity.RESULT_OK, intent);
                                    getActivity().finish();
                                }
                            } else if (fwdCommandMsg != null) {
                                ((ForwardActionActivity) getActivity()).forwardCommandMessage(fwdCommandMsg, userInfo);
                            }

                        }
                    } else {
                        String message = String.format(getResources().getString(R.string.forward_dialog_message), userInfo.name);
                        Utility.showAlertMessageDialogAppCompact(getActivity(), message, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ChatManager.getInstance(getAppContext()).forwardMedia(msgRowIdList, userInfo.isGroup() ? userInfo.groupId : userInfo.userId, userInfo.isGroup());
                                ((ForwardActionActivity) getActivity()).setActivityResult(getActivity(), userInfo);
                            }
                        });
                    }
                    return;
                } else {
                    bundle.putInt("extra_unread_msg_count", item.getInt(item.getColumnIndex("unreadCount")));
                    UserCommunicationActivity.startActivity(getActivity(), bundle);
                    LogUtility.saveEventClickInfo(TAG+",onItemClick(), "+(userInfo == null ? "userInfo object is null":""));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Group detection here uses the chatType column equal to "group", with a null value counting
     * as not group; user rows get only photoUri copied.
     */
    private void setGroupIdAndNameIfIsGroup(UserInfo userInfo, Cursor item) {
        if (TextUtils.equals(item.getString(item.getColumnIndex("chatType")), "group")) {
            userInfo.groupId = item.getString(item.getColumnIndex("groupId"));
            userInfo.name = item.getString(item.getColumnIndex("groupName"));
            userInfo.allowedTransmissionMediumType = item.getString(item.getColumnIndex("allowedTransmissionMediumTypes"));
            userInfo.profileThumbURL = item.getString(item.getColumnIndex("groupProfileThumbURL"));
            userInfo.profileKey = item.getString(item.getColumnIndex("groupProfileKey"));
            userInfo.photoUri = item.getString(item.getColumnIndex("groupProfilePic"));
            // parseBoolean is true only for the text "true" in any case, so a stored "1" gives
            // false.
            userInfo.isPublic = Boolean.parseBoolean(item.getString(item.getColumnIndex("isPublic")));
            userInfo.startMuteTime = item.getLong(item.getColumnIndex("startMuteTime"));
            userInfo.muteForTimeType = item.getInt(item.getColumnIndex("muteForTimeType"));
        } else {
            userInfo.photoUri = item.getString(item.getColumnIndex("photoUri"));
        }
    }

    /**
     * Builds the menu from the row, then captures the row into userInfo now, so the chosen action
     * acts on this row whatever the cursor points at later.
     */
    public void openCustomContextMenuDialog(final Cursor item) {
        if (item == null) {
            return;
        }
        try {
            final ArrayAdapter<String> menuAdapter = getContextMenuOptionsAdapter(item);

            final String groupId = item.getString(item.getColumnIndex("groupId"));
            // Here a row is a group when its groupId column is non-empty, rather than by chatType.
            final boolean isGroup = !TextUtils.isEmpty(groupId);
            final UserInfo userInfo = UserInfo.getUserInfoFromCursor(item);

            if (isGroup) {
                setGroupIdAndNameIfIsGroup(userInfo, item);
            }
            alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle).setAdapter(menuAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int position) {
                    // The selected label is turned back into a menu id by text through
                    // getMenuItemId.
                    String item = menuAdapter.getItem(position);
                    handleContextMenuClickEvent(userInfo, getMenuItemId(item));
                }
            }).create();
            // Tapping outside dismisses the menu without running any action.
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches localized labels case-insensitively, so the labels must stay distinct across string
     * resources; all four leave or delete group variants map to one id, and null or unknown text
     * gives -1.
     */
    private int getMenuItemId(String item) {
        if (item == null) {
            return -1;
        }
        if (item.equalsIgnoreCase(getString(R.string.delete_and_exit_group)) ||
                item.equalsIgnoreCase(getString(R.string.leave_group)) ||
                item.equalsIgnoreCase(getString(R.string.delete_broadcast_list)) ||
                item.equalsIgnoreCase(getString(R.string.leave_broadcast))) {
            return MENU_DELETE_AND_EXIT_GROUP;
        } else if (item.equalsIgnoreCase(getString(R.string.menu_group_info)) || item.equalsIgnoreCase(getString(R.string.menu_contact_info))) {
            return MENU_CONTACT_OR_GROUP_INFO;
        } else if (item.equalsIgnoreCase(getString(R.string.menu_delete_chat))) {
            return MENU_DELETE_CHAT;
        } else if (item.equalsIgnoreCase(getString(R.string.email_conversation))) {
            return MENU_EMAIL_CHAT;
        }
        return -1;
    }

    /**
     * Runs the chosen menu action for a captured row; -1 or a null userInfo is ignored.
     */
    private void handleContextMenuClickEvent(UserInfo userInfo, int itemId) {
        if (userInfo == null || itemId == -1) {
            return;
        }
        LogUtility.saveEventClickInfo(TAG + ",handleContextMenuClickEvent(), " + itemId);
        switch (itemId) {
            case MENU_CONTACT_OR_GROUP_INFO:
                // Groups always open the info screen; users only with a non-empty id and when
                // User.canShow allows their about-me privacy setting; both use
                // launchGroupInfoScreen.
                if (userInfo.isGroup()) {
                    launchGroupInfoScreen(userInfo);
                } else if (!TextUtils.isEmpty(userInfo.getUserId()) && User.canShow(userInfo.getPrivacy_aboutMe(), userInfo.isWhiteListed())) {
                    launchGroupInfoScreen(userInfo);
                }
                break;
            case MENU_DELETE_CHAT:
                // The menu offers delete chat only for rows without a group id, so the user id is
                // the conversation key here.
                deleteChat(userInfo.getUserId(), userInfo.isGroup());
                break;
            case MENU_EMAIL_CHAT:
                // Asks for storage read and write permissions first; the attachment dialog opens
                // only when they are granted, and a denial does nothing.
                new TedPermission(getActivity())
                        .setPermissionListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted() {
                                showAttachmentAlertDialog(getActivity(), R.string.alert_attach_media, userInfo);
                            }

                            @Override
                            public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                            }
                        })
                        .setPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                        .check();
                break;
            case MENU_DELETE_AND_EXIT_GROUP:
                deleteAndExitGroup(userInfo.getGroupId());
                break;
            default:
                break;
        }
    }

    /**
     * Cursor-based variant of the dispatch: reads userId and groupId straight from the row, has no
     * privacy check for contact info and opens the e-mail dialog without a permission request.
     */
    private void handleContextMenuClickEvent(Cursor item, int itemId) {
        if (item == null || itemId == -1) {
            return;
        }
        String userId = item.getString(item.getColumnIndex("userId"));
        String groupId = item.getString(item.getColumnIndex("groupId"));
        boolean isGroup = !TextUtils.isEmpty(groupId);
        LogUtility.saveEventClickInfo(TAG + ",handleContextMenuClickEvent(), " + itemId);
        switch (itemId) {
            case MENU_CONTACT_OR_GROUP_INFO:
                final UserInfo userInfo = UserInfo.getUserInfoFromCursor(item);
                if (isGroup) {
                    setGroupIdAndNameIfIsGroup(userInfo, item);
                    launchGroupInfoScreen(userInfo);
                } else if (!TextUtils.isEmpty(userId)) {
                    launchGroupInfoScreen(userInfo);
                }
                break;
            case MENU_DELETE_CHAT:
                deleteChat(userId, isGroup);
                break;
            case MENU_EMAIL_CHAT:
                showAttachmentAlertDialog(getActivity(), R.string.alert_attach_media, item);
                break;
            case MENU_DELETE_AND_EXIT_GROUP:
                deleteAndExitGroup(groupId);
                break;
            default:
                break;
        }
    }

    /**
     * Group rows get group info plus a leave or delete label for non-guests; user rows get contact
     * info unless the app config blocks it, then delete chat; every row ends with e-mail
     * conversation.
     */
    private ArrayAdapter<String> getContextMenuOptionsAdapter(Cursor item) {
        final String groupId = item.getString(item.getColumnIndex("groupId"));
        final ArrayList<String> contextMenuItemList = new ArrayList<String>();
        if (!TextUtils.isEmpty(groupId)) {
            contextMenuItemList.add(getString(R.string.menu_group_info));

            // Group.getGroupInfo must return a group for this id; a null result throws and the
            // caller's try catches it, so no menu opens.
            final Group group = Group.getGroupInfo(groupId);
            // Label by state: private non-admin leave_group, private admin delete_and_exit_group,
            // public non-admin leave_broadcast, public admin delete_broadcast_list.
            int deleteAndExitMenuId = R.string.leave_group;
            if (group.isGroupAdmin()) {
                deleteAndExitMenuId = R.string.delete_and_exit_group;
            }
            if (group.isPublic) {
                deleteAndExitMenuId = R.string.leave_broadcast;
                if (group.isGroupAdmin()) {
                    deleteAndExitMenuId = R.string.delete_broadcast_list;
                }
            }
            if (shouldShowLeaveOrExitOption()) {
                contextMenuItemList.add(getString(deleteAndExitMenuId));
            }

        } else {
            if (!AppConfigManager.getAppConfig().isBlockContactInfo()){
                contextMenuItemList.add(getString(R.string.menu_contact_info));
            }
            contextMenuItemList.add(getString(R.string.menu_delete_chat));
        }

        contextMenuItemList.add(getString(R.string.email_conversation));
        return new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, contextMenuItemList);

    }

    /**
     * Guest users are not offered the leave or delete group option.
     */
    private boolean shouldShowLeaveOrExitOption() {
        return !AuthenticatedUser.currentUser().isGuestUser();
    }

    /**
     * Also used for contacts; both kinds open ViewContactActivity with the UserInfo under
     * "extra_user_details".
     */
    private void launchGroupInfoScreen(UserInfo userInfo) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_user_details", userInfo);
        launchViewContactActivity(bundle);
    }

    /**
     * The whole Bundle is one extra under "extra_user_details", so the receiver reads that Bundle
     * first and then the UserInfo nested inside it under the same key.
     */
    public void launchViewContactActivity(Bundle bundle) {
        Intent activityIntent = new Intent(getActivity(), ViewContactActivity.class);
        activityIntent.putExtra("extra_user_details", bundle);
        startActivity(activityIntent);
    }

    /**
     * On confirmation deletes every message with the target, zeroes its unread count, then
     * restarts the loader so the row updates.
     */
    private void deleteChat(final String targetUserID, final boolean isGroup) {

        Utility.showAlertMessageDialogAppCompact(getActivity(), R.string.alert_clear_chat, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtility.saveEventClickInfo(TAG + ",onClick(), OK");
                com.synomex.model.Message.deleteAllMessages(targetUserID, isGroup);

                RecentChatMessage.updateMessageUnreadCountV2(getAppContext(), 0, targetUserID);

                initLoader(true, RECENT_CHAT_LOADER, RecentChatFragment.this);
                dialog.dismiss();
            }
        });


    }

    /**
     * Builds the target from the row, applying group columns for group rows; a null cursor or null
     * UserInfo shows nothing.
     */
    public void showAttachmentAlertDialog(Context context, int titleResId, final Cursor item) {
        if (item == null) {
            return;
        }
        final UserInfo userInfo = UserInfo.getUserInfoFromCursor(item);
        if (userInfo == null) {
            return;
        }
        setGroupIdAndNameIfIsGroup(userInfo, item);


        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        builder.setCancelable(true);
        builder.setMessage(titleResId);

        // The neutral button mails the conversation without media, the positive one with media; an
        // IOException is only printed.
        builder.setNeutralButton(R.string.without_media, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    LogUtility.saveEventClickInfo(TAG + ",showAttachmentAlertDialog() : onClick(), " + getActivity().getResources().getString(R.string.without_media));
                    MailUtility.sendChatMessageWithOrWithoutMedia(getActivity(), userInfo, false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setPositiveButton(R.string.attach_media, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    LogUtility.saveEventClickInfo(TAG + ",showAttachmentAlertDialog() : onClick(), " + getActivity().getResources().getString(R.string.attach_media));
                    MailUtility.sendChatMessageWithOrWithoutMedia(getActivity(), userInfo, true);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.show();

    }

    /**
     * Same dialog as the cursor overload, for a UserInfo already taken from the row.
     */
    public void showAttachmentAlertDialog(Context context, int titleResId, final UserInfo userInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
        builder.setCancelable(true);
        builder.setMessage(titleResId);

        builder.setNeutralButton(R.string.without_media, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                try {
                    LogUtility.saveEventClickInfo(TAG + ",showAttachmentAlertDialog() : onClick(), " + getActivity().getResources().getString(R.string.without_media));
                    MailUtility.sendChatMessageWithOrWithoutMedia(getActivity(), userInfo, false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.setPositiveButton(R.string.attach_media, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    LogUtility.saveEventClickInfo(TAG + ",showAttachmentAlertDialog() : onClick(), " + getActivity().getResources().getString(R.string.attach_media));
                    MailUtility.sendChatMessageWithOrWithoutMedia(getActivity(), userInfo, true);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        builder.show();
    }

    /**
     * isAdmin is read when the dialog opens: on confirmation admins remove the group and others
     * resign from it, with this fragment as the GroupManager callback.
     */
    private void deleteAndExitGroup(final String groupId) {
        Group group = Group.getGroupInfo(groupId);
        boolean isAdmin = group.isGroupAdmin();

        String message = getResources().getString(GroupInfoFragment.getAlertMsgResIdForGroup(group));
        // The message resource is formatted with the group name.
        Utility.showAlertMessageDialogAppCompact(getActivity(), String.format(message, group.name), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                LogUtility.saveEventClickInfo(TAG + ",deleteAndExitGroup() : onClick(), " + (group == null ? "Group object is null" : ""));
                if (isAdmin) {
                    GroupManager.getInstance().removeGroup(groupId, RecentChatFragment.this);
                } else {
                    GroupManager.getInstance().resignFromGroup(groupId, RecentChatFragment.this);
                }
                dialog.dismiss();
            }
        });

    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        if (newText != null && adapter != null) {
            adapter.getFilter().filter(newText);
            return true;
        }
        return false;
    }

    /**
     * A refresh is skipped when there is no adapter or the fragment is not visible; such a request
     * is dropped, not queued.
     */
    public void refreshAdapter() {
        if (adapter == null) {
            return;
        }
        if (isVisible()) {
            initLoader(true, RECENT_CHAT_LOADER, RecentChatFragment.this);
        }
    }

    private void removeAllCallback() {
        uiHandler.removeMessages(1);
        uiHandler.removeMessages(MSG_NEW_MESSAGE_EVENT);
        uiHandler.removeMessages(MSG_UPDATE_PROFILE_EVENT);
        uiHandler.removeMessages(MSG_MESSAGE_STATUS_EVENT);
        // Clears every pending message and runnable, which already covers the four code-specific
        // removals above.
        uiHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRequestResponseSuccess(GroupManager.GroupOperations operation) {

    }

    @Override
    public void onRequestFailed(GroupManager.GroupOperations operation) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        adapter.getFilter().filter(s);

    }

    /**
     * Receiver for chat message, profile and message status broadcasts that
     * asks the handler to refresh the recent chats list.
     */
    public static class NewChatMessageEventReceiver extends BroadcastReceiver {

        /**
         * Target for the refresh codes, supplied by the fragment as uiHandler.
         */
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

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Stores the new orientation in the inherited orientation field.
        orientation = newConfig.orientation;
    }

    /**
     * True when the current user is an admin or a moderator.
     */
    private boolean canShowInviteTeamCardWidget() {
        return AuthenticatedUser.currentUser().isAdminUser()
                || AuthenticatedUser.currentUser().isModeratorUser();
    }

    /**
     * Callback with a single selectTab method taking a Boolean.
     */
    public interface sendTabLayoutClickToAdapter {
        void selectTab(Boolean bool);
    }
}
