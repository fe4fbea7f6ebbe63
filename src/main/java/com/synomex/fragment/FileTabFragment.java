/*
 * Shows media messages from the local chat store as a paginated list that can be narrowed by
 * person, by group, to the current user's own sends, and by file type. Bundle arguments set the
 * filter fields senderId, targetId, isGroup, pagerTabIndex and messageType first; later, picker
 * results, tab clicks and the type dialog change them. fetchMediaMessagesFromDB turns those fields
 * into a content-provider selection and starts a LoadFileTask. The task queries off the main
 * thread and builds a single-section list with no duplicate ids. It hands that list to the adapter
 * unless a newer load has started in the meantime, which loadGeneration tracks. Scrolling to the
 * end re-queries with a larger LIMIT, and typing in the search view filters the adapter's rows in
 * memory.
 */
package com.synomex.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.synomex.App;
import com.synomex.BaseCompatActivity;
import com.synomex.R;
import com.synomex.SelectPeopleOrGroupActivity;
import com.synomex.adapter.FileAdapterRecyclerView;
import com.synomex.adapter.MessageAdapter;
import com.synomex.database.Tables;
import com.synomex.delegate.EndlessRecyclerOnScrollListener;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Group;
import com.synomex.model.Message;
import com.synomex.model.User;
import com.synomex.model.UserInfo;
import com.synomex.service.AppConfigManager;
import com.synomex.service.IntegrationManager;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.ThemeUtils;
import com.synomex.utils.Utility;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * <p/>
 * Use the {@link FileTabFragment#newFragment(int, String, boolean)} factory method to
 * create an instance of this fragment.
 */
public class FileTabFragment extends SupportBaseFragment implements AdapterView.OnItemClickListener,
        SearchView.OnQueryTextListener, View.OnClickListener, Filter.FilterListener {
    /**
     * Used as the transaction tag in pushFragment and as the prefix of click-event log entries.
     */
    public static final String TAG = FileTabFragment.class.getSimpleName();
    /**
     * Argument keys read by loadBundleData; newFragment writes the pager index, target and group
     * flag under these keys.
     */
    public static final String EXTRA_SENDER = "extra_sender";
    public static final String EXTRA_IS_GROUP = "extra_is_group";
    public static final String EXTRA_TARGET = "extra_target";
    public static final String EXTRA_PAGER_TAB_INDEX = "extra_pager_tab_index";
    public static final String EXTRA_MESSAGE_TYPE = "extra_messageType";
    /**
     * Page size. The first load asks for this many rows, and each load-more asks for the rows
     * already shown plus this many. For example, 10 rows on screen leads to a query with LIMIT 20.
     */
    private static final int MAX_LIMIT = 10;
    /**
     * Values for pagerTabIndex. With JUST_YOU, fetchMediaMessagesFromDB ignores senderId and
     * targetId and lists only what the current user sent.
     */
    public static final int PAGER_TAB_INDEX_JUST_YOU = 2;
    public static final int PAGER_TAB_INDEX_EVERYONE = 1;
    /**
     * Sent to the picker activity as the "type" extra and read back in onActivityResult to decide
     * whether the pick sets the sender or the group target.
     */
    public static final int SELECT_PEOPLE = 0;
    public static final int SELECT_GROUP = 1;
    /**
     * Values for lastSelectedTab; changeTabColorByTheme uses them to re-highlight the tab the user
     * last chose.
     */
    public static final int EVERYONE_TAB = 0;
    public static final int BY_YOU_TAB = 1;
    public static final int SHARED_WITH_TAB = 2;
    /**
     * onActivityResult ignores any result whose request code differs from this one.
     */
    public static final int REQUEST_CODE_FOR_FILTER = 101;

    private RecyclerView fileRecyclerView;
    private FileAdapterRecyclerView fileAdapter;
    /**
     * Holds the last list a LoadFileTask applied; reloadDataIfNotLoad treats null or empty as
     * nothing loaded yet.
     */
    private ArrayList<Pair<String, List<Message>>> fileList;

    private SearchView searchView;

    /**
     * senderId, targetId and isGroup together form the person or group filter that
     * fetchMediaMessagesFromDB turns into a WHERE clause.
     */
    private String senderId;
    private boolean isGroup;
    private String targetId;

    private TextView txtEmpty;
    private TextView txtEmptyView;
    private RelativeLayout everyoneLayout, shareWithLayout, forYouLayout;
    private TextView tvEveryone, tvForYou, tvShareWith;
    private EndlessRecyclerOnScrollListener endLessListener;
    private TextView spinnerTv;
    private ProgressWheel progressWheel;

    private List<String> spinnerList = new ArrayList<>();
    private ImageView shareWithClear;
    /**
     * Set once reloadDataIfNotLoad or forceReloadData has started a load; after that,
     * reloadDataIfNotLoad no longer starts one.
     */
    private boolean reload;
    /**
     * -1 means no file-type clause is added to the query; other values are the codes handled in
     * buildExtraWhereClauseByFileType.
     */
    private int messageType = -1;
    public int lastSelectedTab = EVERYONE_TAB;

    private UserInfo userInfo;
    private boolean isFromSharedFiles;
    private int pagerTabIndex;
    /**
     * When true, a tap on the Everyone tab opens the people picker. When false, the tap reloads
     * with the current sender and no target instead. The other tabs and a group passed in from a
     * chat set it false; an Everyone tap sets it back to true.
     */
    private boolean isEveryOneClickAgain = true;
    private LinearLayoutManager layoutManager;
    /**
     * Incremented for every load started. Each LoadFileTask records the value it started with and
     * drops its result if the counter has moved on, so a slow earlier query cannot overwrite a
     * newer one.
     */
    private int loadGeneration;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so the filter fields and
        // loadGeneration keep their values while the views are rebuilt in onCreateView.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // Arguments are read before any view exists, so fromChatScreen in onCreateView can then
        // override the filter fields they set.
        loadBundleData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_tab, container, false);
        initView(view);
        // Must follow initView, because it highlights tab views and writes their labels.
        fromChatScreen(userInfo);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load starts here only under this condition; otherwise the list stays empty
        // until a reload method, a tab, a pick or a type choice starts one. The load begins before
        // setupRecyclerView creates fileAdapter. That order works because onPostExecute, which
        // uses the adapter, runs later on the main thread.
        if (AppConfigManager.getAppConfig().getDefaultTab() == 4 || isFromSharedFiles)
            sortFilesByType(messageType);
        setupRecyclerView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items already in the menu before this fragment's own menu is inflated.
        menu.clear();
        inflater.inflate(R.menu.post_or_note_menu, menu);
        MenuItem menuNext = menu.findItem(R.id.menu_next);
        MenuItem menuSend = menu.findItem(R.id.menu_send);
        // The shared menu resource also has next and send actions, which this screen hides.
        menuNext.setVisible(false);
        menuSend.setVisible(false);

        setMenuIcon(menu, R.id.action_search, R.drawable.ic_search_white_24dp);
        // The search item's action view is the SearchView whose text changes drive
        // onQueryTextChange.
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        Utility.setSearchViewAppCompactCloseBtnByTheme(searchView);
        searchView.setQueryHint(getString(R.string.hint_search));
        setSearchCompatViewHintAndTextColor(searchView);
        searchView.setOnQueryTextListener(this);
        setMenuListenersForSearchView(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        try {
            // Leaves the menu untouched unless the fragment is attached, visible and not being
            // removed or detached.
            if (!(isAdded() && !isDetached() && isVisible() && !isRemoving())) {
                return;
            }
            MenuItem menuNext = menu.findItem(R.id.menu_next);
            MenuItem menuSend = menu.findItem(R.id.menu_send);
            menuNext.setVisible(false);
            menuSend.setVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView, because filtering already
        // happens as the text changes.
        return false;
    }


    private void setMenuListenersForSearchView(Menu menu) {
        // Both callbacks return true so the search item can expand and collapse; besides that they
        // only log the event.
        MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.action_search),
                new MenuItemCompat.OnActionExpandListener() {
                    // Called when the action bar search routine is collapsed.
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        LogUtility.saveEventClickInfo(TAG + ",onMenuItemActionCollapse(), " + item.getTitle());
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        LogUtility.saveEventClickInfo(TAG + ",onMenuItemActionExpand(), " + item.getTitle());
                        return true;
                    }
                });
    }

    @Override
    public boolean onQueryTextChange(String query) {
        if (query == null) {
            return false;
        }
        // Filters the adapter's loaded rows without a database query and reports the match count
        // to onFilterComplete. An empty string is passed on like any other query.
        fileAdapter.getFilter().filter(query);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // spinnerTv is found in the host activity rather than this fragment's view, so its text
        // color and down-arrow are reapplied each time the fragment resumes.
        spinnerTv.setTextColor(getResources().getColor(R.color.primary_text_default_material_light));
        spinnerTv.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, R.drawable.ic_arrow_down_black_24dp, 0
        );
    }

    /**
     * Load all the data from BundleExtra
     */
    private void loadBundleData() {
        if (getArguments() != null) {
            if (getArguments().containsKey(EXTRA_MESSAGE_TYPE)) {
                messageType = getArguments().getInt(EXTRA_MESSAGE_TYPE);
            }
            if (getArguments().containsKey(EXTRA_PAGER_TAB_INDEX)) {
                pagerTabIndex = getArguments().getInt(EXTRA_PAGER_TAB_INDEX);
            }
            // Missing keys leave senderId and targetId null and isGroup false, which means no
            // person or group filter.
            senderId = getArguments().containsKey(EXTRA_SENDER) ? getArguments().getString(EXTRA_SENDER) : null;
            targetId = getArguments().containsKey(EXTRA_TARGET) ? getArguments().getString(EXTRA_TARGET) : null;
            isGroup = getArguments().containsKey(EXTRA_IS_GROUP) ? getArguments().getBoolean(EXTRA_IS_GROUP) : false;
            isFromSharedFiles = getArguments().containsKey("isFromSharedFile") ? getArguments().getBoolean("isFromSharedFile") : false;
            // A one-to-one target with no explicit sender is read as a conversation with the
            // current user. For example, newFragment(1, "p9", false) gives targetId p9 and the
            // current user's id as senderId, and the query then matches both directions between
            // them.
            if (targetId != null && senderId == null && !isGroup) {
                senderId = AuthenticatedUser.currentUser().getUserId();
            }
            // The Just-you tab ignores any person or group that was passed, so the fields are
            // cleared and the query uses the branch where the sender is the current user.
            if (pagerTabIndex == PAGER_TAB_INDEX_JUST_YOU) {
                senderId = targetId = null;
                isGroup = false;
            }
            // Kept in a field so that fromChatScreen can apply it once the views exist.
            userInfo = getArguments().containsKey("extra_user_details") ? (UserInfo) getArguments().getParcelable("extra_user_details") : null;

        }
    }

    /**
     * If userinfo is not null, we select the share with tab for a group
     * or the everyone tab for a single user
     *
     * @param userInfo
     */
    private void fromChatScreen(UserInfo userInfo) {
        try {
            // With no chat details, the Everyone tab is highlighted and the filter fields stay as
            // loadBundleData left them.
            if (userInfo != null) {
                targetId = userInfo.getTargetId();
                isGroup = userInfo.isGroup();
                // senderId must be read from targetId before the next line clears targetId for a
                // person. For example, a person with target id p5 ends with senderId p5, targetId
                // null and isGroup false, so the query lists what p5 sent. A group ends with
                // senderId null and targetId set to the group id.
                senderId = isGroup ? null : targetId;
                targetId = isGroup ? targetId : null;
                setSelectedLayoutTab(isGroup ? shareWithLayout : everyoneLayout,
                        isGroup ? tvShareWith : tvEveryone);
                if (isGroup) {
                    tvShareWith.setText(Utility.getValidString(userInfo.name));
                    shareWithClear.setVisibility(View.VISIBLE);
                    // With a group preselected, the next tap on Everyone reloads with no target
                    // instead of opening the picker.
                    isEveryOneClickAgain = false;
                } else {
                    tvEveryone.setText(Utility.getValidString(userInfo.name));
                }
            } else {
                setSelectedLayoutTab(everyoneLayout, tvEveryone);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getPagerTabIndex() {
        return pagerTabIndex;
    }

    @Override
    public void initView(View view) {

        // Looks up the list, the two empty-state labels and the progress wheel; the adapter is
        // attached later in setupRecyclerView.
        fileRecyclerView = (RecyclerView) view.findViewById(R.id.fileRecycleView);
        txtEmpty = (TextView) view.findViewById(R.id.txtEmpty);
        txtEmptyView = (TextView) view.findViewById(R.id.txtEmptyView);

        progressWheel = (ProgressWheel) view.findViewById(R.id.loading_wheel);

        setupTextview(view);
        // Reads from the host activity, so it relies on onCreateView running only while the
        // fragment is attached.
        setFileFilterSpinner();
    }

    private void setupRecyclerView() {
        fileRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        fileRecyclerView.setLayoutManager(layoutManager);
        // fileAdapter exists only from here on, and both search filtering and task results use it.
        // Its filter listener routes match counts to onFilterComplete.
        fileAdapter = new FileAdapterRecyclerView(getActivity());
        fileAdapter.setFilterListener(this);
        fileRecyclerView.setAdapter(fileAdapter);
        setupOnScrollListener();
    }

    private void setupOnScrollListener() {
        endLessListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemsCount) {
                // While a search query is present, load-more is skipped so that paging does not
                // run over a filtered list.
                if (searchView != null && !TextUtils.isEmpty(searchView.getQuery().toString())) {
                    return;
                }
                // Asks again for the rows already shown plus one page rather than using an offset.
                // For example, 10 items shown leads to a query for 20 rows.
                fetchMediaMessagesFromDB(totalItemsCount + MAX_LIMIT);
                // Moves the list to the index where the newly fetched rows will start.
                fileRecyclerView.scrollToPosition(totalItemsCount);
            }
        };
        fileRecyclerView.addOnScrollListener(endLessListener);
    }

    /**
     * On item list click
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The full media view opens only after both storage permissions are granted; if they are
        // denied, the tap has no effect.
        final Message message = (Message) parent.getAdapter().getItem(position);
        if (message != null) {
            new TedPermission(getActivity()).setPermissionListener(new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    MessageAdapter.launchFullMediaView(getActivity(), message);
                    LogUtility.saveEventClickInfo(TAG + " , onItemClick(), " + message.getMessageId());
                }

                @Override
                public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                }
            }).setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).check();

        }

    }

    /**
     * @return return new instance of FileTabFragment
     */
    public static FileTabFragment pushFragment(Context context, boolean addToBackground) {
        // The fragment is created with no arguments, so every filter starts empty. A helper then
        // places it in the container under TAG, optionally adding the transaction to the back
        // stack.
        FileTabFragment fragment = new FileTabFragment();
        SynomexHelper.fragmentTransaction(FileTabFragment.TAG, R.id.container, fragment, context, addToBackground);
        return fragment;
    }

    /**
     * Builds the arguments that loadBundleData reads; the pager index decides whether the target
     * is used at all.
     */
    public static FileTabFragment newFragment(int pagerTabIndex, String targetId, boolean isGroup) {
        FileTabFragment fragment = new FileTabFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_PAGER_TAB_INDEX, pagerTabIndex);
        // targetId is stored under EXTRA_TARGET, so loadBundleData reads it as targetId and, for a
        // non-group, sets senderId to the current user.
        bundle.putString(EXTRA_TARGET, targetId);
        bundle.putBoolean(EXTRA_IS_GROUP, isGroup);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Uses the caller's bundle as-is, so any key that loadBundleData reads, including the chat
     * user details, can be supplied.
     */
    public static FileTabFragment newInstance(Bundle bundle) {
        FileTabFragment fragment = new FileTabFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds a single-section list of unique media messages from the cursor.
     */
    private ArrayList<Pair<String, List<Message>>> getMediaMessageListV2(Context context, Cursor cursor, boolean closeCursor) {
        // The list is created before any row is read, so this method does not return null. A null
        // or empty cursor gives an empty list. If a row throws, the section pair is never added
        // and the caller also gets an empty list.
        ArrayList<Pair<String, List<Message>>> result = null;
        // Records each message id already added. With the newest-first sort, the first row seen
        // for an id is the one kept.
        HashMap<String, Message> messageMap = new HashMap<>();
        try {
            result = new ArrayList<>();
            List<Message> mediaMessages = new ArrayList<>();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Message message = Message.getMediaMessageFromCursorV3(getActivity(), cursor);
                    // Rows that fail to convert, have type -1, or repeat an id are skipped. In a
                    // do-while, continue still evaluates moveToNext, so the loop moves on to the
                    // next row.
                    if (message == null || message.getType() == -1 || messageMap.keySet().contains(message.getMessageId())) {
                        continue;
                    }
                    // Names are resolved at load time so the adapter can display them without
                    // further lookups.
                    message.setSenderUsername(getSenderName(message));
                    message.setDisplayName(getTargetName(message));
                    mediaMessages.add(message);
                    messageMap.put(message.getMessageId(), message);
                } while (cursor.moveToNext());
                result.add(new Pair<>("", mediaMessages));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The caller decides who closes the cursor; loadMediaMessagesBySelection passes true.
            if (cursor != null && closeCursor) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Uses the same duplicate removal as the cursor variant but reads ContentValues. A null or
     * empty dataList gives an empty list with no section. A non-empty one gives one section even
     * if every entry was skipped.
     */
    private ArrayList<Pair<String, List<Message>>> getMediaMessageList(Context context, ArrayList<ContentValues> dataList) {
        ArrayList<Pair<String, List<Message>>> result = null;
        HashMap<String, Message> messageMap = new HashMap<>();
        try {
            result = new ArrayList<>();
            List<Message> mediaMessages = new ArrayList<>();
            if (dataList == null || dataList.isEmpty()) {
                return result;
            }
            for (ContentValues contentValues : dataList) {
                Message message = Message.getMessageFromContentValues(context, contentValues);
                if (message != null && !messageMap.keySet().contains(message.getMessageId())) {
                    message.setSenderUsername(getSenderName(message));
                    message.setDisplayName(getTargetName(message));
                    mediaMessages.add(message);
                    messageMap.put(message.getMessageId(), message);
                }
            }
            result.add(new Pair<>("", mediaMessages));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String getSenderName(Message message) {
        // The current user's own messages get the localized "you" label instead of a looked-up
        // name.
        if (AuthenticatedUser.currentUser().isAuthenticatedUser(message.getSender())) {
            return getString(R.string.label_you);
        } else {
            return User.getDisplayName(getAppContext(), message.getSender());
        }
    }

    private String getTargetName(Message message) {
        // Group targets are named from the group table, the current user becomes "you", and any
        // other person is named from the user table.
        if (message.getChatType() == Message.CHAT_TYPE_GROUP) {
            return Group.getGroupNameFromDB(getAppContext(), message.getTarget());
        } else if (AuthenticatedUser.currentUser().isAuthenticatedUser(message.getTarget())) {
            return getString(R.string.label_you);
        } else {
            return User.getDisplayName(getAppContext(), message.getTarget());
        }
    }

    /**
     * Load all media message from local DB
     */
    private void loadAllMediaMessages(int maxSize) {
        // Hides the list and the empty label and shows the wheel until onPostExecute of the newest
        // task reverses this.
        fileRecyclerView.setVisibility(View.GONE);
        txtEmpty.setVisibility(View.GONE);
        showProgressBar(true);
        fetchMediaMessagesFromDB(maxSize);
    }

    private void fetchMediaMessagesFromDB(int maxSize) {
        // A date of 0 adds no sortDate condition.
        fetchMediaMessagesFromDB(maxSize, 0);
    }


    private void fetchMediaMessagesFromDB(int maxSize, long selectedDateLong) {
        try {
            AuthenticatedUser currentUser = AuthenticatedUser.currentUser();
            // The LIMIT is carried inside the sort order after the ORDER BY term, for example
            // "creationDate Desc LIMIT 20".
            String sortOrder = "creationDate Desc" + " LIMIT " + maxSize;

            // Default filter: media in the user's org that the user sent, that was sent to the
            // user with chatMessageType 1, or that has chatMessageType 2. The three placeholders
            // take the org id, the user id and the user id, in that order.
            String selection = "ChatMessage.orgID =? AND mediaId IS NOT NULL";
            selection += " AND ";
            selection += "(" + "sender" + " =? OR ("
                    + "target" + " =? AND "
                    + "chatMessageType" + " = " + 1 + ") OR "
                    + "chatMessageType" + " = " + 2 + ")";
            String[] selectionArgs = new String[]{Utility.getValidString(currentUser.getOrgID()).toString(), currentUser.getUserId(), currentUser.getUserId()};
            // Sender-based filters apply only when a sender is set and the Just-you tab is not
            // active.
            if (senderId != null && pagerTabIndex != PAGER_TAB_INDEX_JUST_YOU) {
                if (isGroup) {
                    // For a group with a target, this lists the media the sender posted to that
                    // group; a group with no target keeps the default filter.
                    if (!TextUtils.isEmpty(targetId)) {
                        selection = "ChatMessage.orgID =? AND mediaId IS NOT NULL";
                        selection += " AND " + "sender" + " =? AND " + "target" + " =?";
                        selectionArgs = new String[]{currentUser.getOrgID(), senderId, targetId};
                    }
                } else {
                    if (!TextUtils.isEmpty(targetId)) {
                        // When the target is the current user, only the direction from sender to
                        // target is matched. Otherwise both directions of the conversation are
                        // matched. For example, sender p5 and target p9 give the arguments org,
                        // p5, p9, p9, p5.
                        if (AuthenticatedUser.currentUser().isAuthenticatedUser(targetId)) {
                            selection = "ChatMessage.orgID =? AND mediaId IS NOT NULL";
                            selection += " AND " + "sender" + " =? AND " + "target" + " =?";
                            selection += " AND " + "chatMessageType" + " = " + 1;
                            selectionArgs = new String[]{currentUser.getOrgID(), senderId, targetId};
                        } else {
                            selection = "ChatMessage.orgID =? AND mediaId IS NOT NULL";
                            selection += " AND ((" + "sender" + " =? AND " + "target" + " =?)";
                            selection += " OR (" + "sender" + " =? AND " + "target" + " =?))";
                            selection += " AND " + "chatMessageType" + " = " + 1;
                            selectionArgs = new String[]{currentUser.getOrgID(), senderId, targetId, targetId, senderId};
                        }

                    } else {
                        // A person with no target lists everything that person sent.
                        selection = "ChatMessage.orgID =? AND mediaId IS NOT NULL";
                        selection += " AND " + "sender" + " =?";
                        selectionArgs = new String[]{currentUser.getOrgID(), senderId};
                    }
                }
            } else {
                // senderId is null here or the Just-you tab is active. The Just-you pager tab
                // narrows the list to messages the current user sent.
                if (pagerTabIndex == PAGER_TAB_INDEX_JUST_YOU) {
                    selection = "ChatMessage.orgID =? AND mediaId IS NOT NULL";
                    selection += " AND " + "sender" + " =?";
                    selectionArgs = new String[]{currentUser.getOrgID(), currentUser.getUserId()};
                } else {
                    // With no sender, a group target lists all media posted to that group; every
                    // other case keeps the default filter.
                    if (isGroup && !TextUtils.isEmpty(targetId)) {
                        selection = "ChatMessage.orgID =? AND mediaId IS NOT NULL";
                        selection += " AND " + "target" + " =?";
                        selectionArgs = new String[]{currentUser.getOrgID(), targetId};
                    }
                }
            }

            // The type clause is appended after the person or group clause, so both restrictions
            // apply together.
            if (messageType > -1) {
                selection = this.buildExtraWhereClauseByFileType(selection, messageType);
            }
            selection = this.buildExtraWhereClauseByLoadMore(selection, selectedDateLong);

            LoadFileTask loadFileTask = new LoadFileTask();
            // The generation is recorded before the task starts so that onPostExecute can compare
            // it with the value of any later load.
            loadFileTask.generation = ++loadGeneration;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The thread pool lets a new load run without waiting behind an older one; the
                // generation check then drops results from the older load.
                loadFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, selection, selectionArgs, sortOrder);
            } else {
                loadFileTask.execute(selection, selectionArgs, sortOrder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends "sortDate > value" only for a positive date; zero or a negative value returns the
     * selection unchanged. For example, 1700 appends " AND sortDate > 1700".
     */
    private String buildExtraWhereClauseByLoadMore(String selection, long sortDate) {
        StringBuilder packingCriteria = new StringBuilder(selection);
        if (sortDate > 0) {
            packingCriteria.append(" AND ");
            packingCriteria.append("sortDate");
            packingCriteria.append(" > " + sortDate);
        }
        return packingCriteria.toString();
    }

    private void showProgressBar(boolean show) {
        // The wheel can be null if no view has been created, so the call is guarded.
        if (progressWheel != null) {
            progressWheel.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Runs one query off the main thread and applies the result on it; the generation field ties
     * the task to the load that started it.
     */
    public class LoadFileTask extends AsyncTask<Object, Void, ArrayList<Pair<String, List<Message>>>> {
        private int generation;

        @Override
        protected ArrayList<Pair<String, List<Message>>> doInBackground(Object... params) {
            // The parameters arrive in the order fetchMediaMessagesFromDB passes them: selection,
            // argument array, sort order.
            String selection = (String) params[0];
            String[] selectionArgs = (String[]) params[1];
            String sortOrder = (String) params[2];
            return loadMediaMessagesBySelection(selection, selectionArgs, sortOrder);
        }

        @Override
        protected void onPostExecute(ArrayList<Pair<String, List<Message>>> pairList) {
            super.onPostExecute(pairList);
            // Only the most recently started load is applied.
            if (generation != loadGeneration) {
                return;
            }
            // Results are also dropped while the fragment is not visible. The wheel and list then
            // keep the state loadAllMediaMessages gave them until a later load completes.
            if (!FileTabFragment.this.isVisible()) {
                return;
            }
            showProgressBar(false);
            fileRecyclerView.setVisibility(View.VISIBLE);
            // Recorded so that reloadDataIfNotLoad can tell whether anything has loaded.
            fileList = pairList;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (fileList != null) {
                        // A null list is not passed to the adapter, but the empty label is still
                        // recomputed from the adapter's current contents.
                        fileAdapter.addListItem(fileList);
                    }
                    txtEmpty.setText(getEmptyMessage());
                    // The label shows only when the adapter holds no items; its text depends on
                    // which person or group labels are set.
                    txtEmpty.setVisibility(fileAdapter.isEmpty() ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    /**
     * Queries the media-messages URI with all columns. A null cursor or a failed query gives an
     * empty list. getMediaMessageListV2 is told to close the cursor, and the finally block covers
     * the other paths.
     */
    private ArrayList<Pair<String, List<Message>>> loadMediaMessagesBySelection(String selection, String[] selectionArgs, String sortOrder) {
        ArrayList<Pair<String, List<Message>>> result = null;
        Cursor cursor = null;
        try {
            result = new ArrayList<>();
            Uri uri = Tables.ChatMessageTableModel.CONTENT_URI_MEDIA_MESSAGES;
            cursor = getAppContext().getContentResolver().query(uri, null, selection, selectionArgs, sortOrder);
            System.currentTimeMillis();
            if (cursor != null) {
                result = getMediaMessageListV2(getAppContext(), cursor, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Replaces the whole person and group filter and restarts from the first page; messageType and
     * pagerTabIndex are kept.
     */
    public void filterFilesByUser(String senderId, String targetId, boolean isGroup) {
        this.senderId = senderId;
        this.targetId = targetId;
        this.isGroup = isGroup;
        loadAllMediaMessages(MAX_LIMIT);
    }

    /**
     * Search files by their type
     */
    public void sortFilesByType(int messageType) {
        // Keeps the person and group filter and restarts from the first page with the new type; -1
        // removes the type condition.
        this.messageType = messageType;
        loadAllMediaMessages(MAX_LIMIT);
    }


    /**
     * Codes 1 and 2 match the type column directly, and codes 11 to 16 match file-name endings.
     * Code 17 excludes types 1 and 2 and every ending listed for 11 to 16. Any other code leaves
     * the selection unchanged. For example, 12 appends " AND (fileName Like '%doc' OR fileName
     * Like '%docx' )".
     */
    private String buildExtraWhereClauseByFileType(String selection, int messageType) {
        StringBuilder packingCriteria = new StringBuilder(selection);
        switch (messageType) {
            case 1:
            case 2:
                packingCriteria.append(" AND ");
                packingCriteria.append("type" + " = " + messageType);
                break;
            case 12:
                packingCriteria.append(" AND ");
                packingCriteria.append("(" + "fileName" + " Like " + "'%doc'");
                packingCriteria.append(" OR " + "fileName" + " Like " + "'%docx' )");
                break;
            case 16:
                packingCriteria.append(" AND ");
                packingCriteria.append("(" + "fileName" + " Like " + "'%xls'");
                packingCriteria.append(" OR " + "fileName" + " Like " + "'%xlsx' )");
                break;
            case 14:
                packingCriteria.append(" AND ");
                packingCriteria.append("fileName" + " Like " + "'%pdf'");
                break;
            case 13:
                packingCriteria.append(" AND ");
                packingCriteria.append("fileName" + " Like " + "'%csv'");
                break;
            case 15:
                packingCriteria.append(" AND ");
                packingCriteria.append("(" + "fileName" + " Like " + "'%ppt'");
                packingCriteria.append(" OR " + "fileName" + " Like " + "'%pptx' )");
                break;
            case 11:
                packingCriteria.append(" AND ");
                packingCriteria.append("fileName" + " Like " + "'%txt'");
                break;
            // Matches what none of codes 1, 2 and 11 to 16 would select.
            case 17:
                packingCriteria.append(" AND ");
                packingCriteria.append("type" + " != " + 1);
                packingCriteria.append(" AND ");
                packingCriteria.append("type" + " != " + 2);
                packingCriteria.append(" AND ");
                packingCriteria.append("(");
                packingCriteria.append("fileName" + " NOT Like " + "'%txt'");
                packingCriteria.append(" AND ");
                packingCriteria.append("fileName" + " NOT Like " + "'%doc'");
                packingCriteria.append(" AND ");
                packingCriteria.append("fileName" + " NOT Like " + "'%docx'");
                packingCriteria.append(" AND ");
                packingCriteria.append("fileName" + " NOT Like " + "'%xls'");
                packingCriteria.append(" AND ");
                packingCriteria.append("fileName" + " NOT Like " + "'%xlsx'");
                packingCriteria.append(" AND ");
                packingCriteria.append("fileName" + " NOT Like " + "'%csv'");
                packingCriteria.append(" AND ");
                packingCriteria.append("fileName" + " NOT Like " + "'%pdf'");
                packingCriteria.append(" AND ");
                packingCriteria.append("fileName" + " NOT Like " + "'%ppt'");
                packingCriteria.append(" AND ");
                packingCriteria.append("fileName" + " NOT Like " + "'%pptx')");
                break;
        }
        return packingCriteria.toString();
    }

    private void setupTextview(View rootView) {
        tvEveryone = (TextView) rootView.findViewById(R.id.tvEveryone);
        tvForYou = (TextView) rootView.findViewById(R.id.tvForYou);
        tvShareWith = (TextView) rootView.findViewById(R.id.tvShareWith);
        // Every tab and the clear icon send clicks to onClick, which switches on the view id.
        shareWithClear = (ImageView) rootView.findViewById(R.id.shareWithClear);
        shareWithLayout = (RelativeLayout) rootView.findViewById(R.id.ShareWithLayout);
        everyoneLayout = (RelativeLayout) rootView.findViewById(R.id.everyoneLayout);
        forYouLayout = (RelativeLayout) rootView.findViewById(R.id.forYouLayout);
        shareWithClear.setOnClickListener(this);
        everyoneLayout.setOnClickListener(this);
        shareWithLayout.setOnClickListener(this);
        forYouLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the group picker, and the result arrives in onActivityResult. The Everyone
            // pager index is set so that the sender and target filters are not ignored.
            case R.id.ShareWithLayout:
                LogUtility.saveEventClickInfo("FileTabFragment, onClick(), Share with");
                setSelectedLayoutTab(shareWithLayout, tvShareWith);
                lastSelectedTab = SHARED_WITH_TAB;
                pagerTabIndex = PAGER_TAB_INDEX_EVERYONE;
                startActivityForResult(SELECT_GROUP);
                isEveryOneClickAgain = false;
                break;
            // On the first tap, or after the last tap was already Everyone, this opens the people
            // picker. After another tab, it instead reloads with the current sender and no target
            // or group.
            case R.id.everyoneLayout:
                LogUtility.saveEventClickInfo("FileTabFragment, onClick(), everyone");
                setSelectedLayoutTab(everyoneLayout, tvEveryone);
                lastSelectedTab = EVERYONE_TAB;
                pagerTabIndex = PAGER_TAB_INDEX_EVERYONE;
                if (isEveryOneClickAgain) {
                    startActivityForResult(SELECT_PEOPLE);
                } else {
                    filterFilesByUser(senderId, null, false);
                }
                isEveryOneClickAgain = true;
                break;
            case R.id.forYouLayout:
                LogUtility.saveEventClickInfo("FileTabFragment, onClick(), for you");
                setSelectedLayoutTab(forYouLayout, tvForYou);
                lastSelectedTab = BY_YOU_TAB;
                // The Just-you index makes the query ignore the filter fields, so they are cleared
                // for this load and then restored, which keeps the Everyone and Share-with choices
                // for later. Restoring them right after does not change this query, because the
                // selection string is built before filterFilesByUser returns.
                pagerTabIndex = PAGER_TAB_INDEX_JUST_YOU;
                String myTempSender = senderId;
                String myTempTarget = targetId;
                boolean myTempIsGroup = isGroup;
                filterFilesByUser(null, null, false);
                senderId = myTempSender;
                targetId = myTempTarget;
                isGroup = myTempIsGroup;
                isEveryOneClickAgain = false;
                break;
            // Drops the group target but keeps the sender. clearGroupFilter has already set
            // isGroup to false, so the reload filters by the sender alone, or by the default
            // filter when there is none.
            case R.id.shareWithClear:
                LogUtility.saveEventClickInfo("FileTabFragment, onClick(), Share with clear");
                setSelectedLayoutTab(shareWithLayout, tvShareWith);
                lastSelectedTab = SHARED_WITH_TAB;
                clearGroupFilter();
                filterFilesByUser(senderId, null, isGroup);
                isEveryOneClickAgain = false;
                break;
        }
        // Runs after every click, matched or not, clearing the search text and the filtered empty
        // label so that a new filter does not show stale search results.
        closeAndResetSearchView();
    }

    /**
     * Resets all three tabs to the plain background and black text, then gives the chosen tab a
     * shape tinted with the theme's primary color and text in its secondary color. If something
     * fails, the error is logged and the tabs stay as far as they were updated.
     */
    public void setSelectedLayoutTab(RelativeLayout currentLayout,
                                     TextView currentTV) {
        try {
            int colorId = ContextCompat.getColor(App.getInstance().getApplicationContext(), ThemeUtils.getSecondaryColor(AuthenticatedUser.currentUser()));
            everyoneLayout.setBackgroundDrawable(ContextCompat.getDrawable(App.getInstance(), R.drawable.selectable_background_holo_light));
            forYouLayout.setBackgroundDrawable(ContextCompat.getDrawable(App.getInstance(), R.drawable.selectable_background_holo_light));
            shareWithLayout.setBackgroundDrawable(ContextCompat.getDrawable(App.getInstance(), R.drawable.selectable_background_holo_light));
            tvEveryone.setTextColor(Color.BLACK);
            tvForYou.setTextColor(Color.BLACK);
            tvShareWith.setTextColor(Color.BLACK);
            currentLayout.setBackgroundDrawable(Utility.getColorDrawable(getActivity(), R.drawable.file_tab_selector_shape, ThemeUtils.getPrimaryColor(AuthenticatedUser.currentUser())));
            currentTV.setTextColor(colorId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clearGroupFilter() {
        // Restoring the default label matters because getEmptyMessage compares the label against
        // that default to tell whether a group is picked.
        tvShareWith.setText(R.string.label_share_with);
        shareWithClear.setVisibility(View.GONE);
        targetId = null;
        isGroup = false;
    }

    /**
     * Open People activity or group activity
     *
     * @param type
     */
    public void startActivityForResult(int type) {
        // Overloads the fragment's own startActivityForResult. It sends the picker type and the
        // current senderId, and the result comes back under REQUEST_CODE_FOR_FILTER.
        try {
            Intent intent = new Intent(getActivity(), SelectPeopleOrGroupActivity.class);
            intent.putExtra("type", type);
            intent.putExtra("senderId", senderId);
            startActivityForResult(intent, REQUEST_CODE_FOR_FILTER);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker may return no intent, in which case nothing changes.
        if (data == null) {
            return;
        }
        if ((resultCode == Activity.RESULT_OK) && (requestCode == REQUEST_CODE_FOR_FILTER)) {
            final UserInfo userInfo = data.getParcelableExtra("extra_user_details");
            int type = data.getIntExtra("type", SELECT_PEOPLE);
            // The person's user id is the default target. A non-null group id replaces it and
            // takes the group flag from the pick.
            String targetId = userInfo.getUserId();
            boolean isGroup = false;
            if (userInfo.getGroupId() != null) {
                targetId = userInfo.getGroupId();
                isGroup = userInfo.isGroup();
            }
            // A people pick sets only senderId and the Everyone label. A group pick sets only
            // targetId, the Share-with label and the clear icon.
            switch (type) {
                case SELECT_PEOPLE:
                    tvEveryone.setText(userInfo.name);
                    senderId = userInfo.getUserId();
                    break;
                case SELECT_GROUP:
                    tvShareWith.setText(userInfo.name);
                    shareWithClear.setVisibility(targetId == null ? View.GONE : View.VISIBLE);
                    this.targetId = targetId;
                    break;
            }

            // The field targetId is used here, not the local one, so a people pick keeps any
            // target chosen earlier, while isGroup comes from this pick.
            filterFilesByUser(senderId, this.targetId, isGroup);

        }
    }


    private void setFileFilterSpinner() {
        // The same string array fills the type dialog, so a row position also indexes this list in
        // onSelectItem.
        spinnerList = Arrays.asList(getResources().getStringArray(R.array.file_filter_list));
        // The text view is looked up in the host activity, not in this fragment's layout. It
        // starts on the first filter label and opens the type dialog when tapped.
        spinnerTv = (TextView) getActivity().findViewById(android.R.id.text1);
        spinnerTv.setText(spinnerList.get(0));
        spinnerTv.setClickable(true);
        spinnerTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFileTypeSortDialog();
            }
        });
    }

    // Shows the dialog for choosing the file type filter
    private void showFileTypeSortDialog() {
        DialogFragment pickerFragment = new FileTypeSortDialog();
        // The dialog reports the chosen row back through onSelectItem, not through a return value.
        pickerFragment.show(getFragmentManager(), "dialog");
    }

    /**
     * Maps a dialog row to a type code: row 0 clears the type, rows 1 and 2 pass 1 and 2, and rows
     * 3 to 9 pass 11 to 17. For example, row 6 passes 14, which becomes a "%pdf" name match.
     */
    public void onSelectItem(int position) {
        switch (position) {
            case 0:
                LogUtility.saveEventClickInfo("FileActivity,  onItemSelected(), " + -1);
                sortFilesByType(-1);
                break;
            case 1:
                LogUtility.saveEventClickInfo("FileActivity,  onItemSelected(), " + 1);
                sortFilesByType(1);
                break;
            case 2:
                LogUtility.saveEventClickInfo("FileActivity,  onItemSelected(), " + 2);
                sortFilesByType(2);
                break;
            case 3:
                LogUtility.saveEventClickInfo("FileActivity,  onItemSelected(), " + 11);
                sortFilesByType(11);
                break;
            case 4:
                LogUtility.saveEventClickInfo("FileActivity,  onItemSelected(), " + 12);
                sortFilesByType(12);
                break;
            case 5:
                LogUtility.saveEventClickInfo("FileActivity, onItemSelected(), " + 13);
                sortFilesByType(13);
                break;
            case 6:
                LogUtility.saveEventClickInfo("FileActivity, onItemSelected(), " + 14);
                sortFilesByType(14);
                break;
            case 7:
                LogUtility.saveEventClickInfo("FileActivity, onItemSelected(), " + 15);
                sortFilesByType(15);
                break;
            case 8:
                LogUtility.saveEventClickInfo("FileActivity, onItemSelected(), " + 16);
                sortFilesByType(16);
                break;
            case 9:
                LogUtility.saveEventClickInfo("FileActivity, onItemSelected(), " + 17);
                sortFilesByType(17);
                break;
        }
        // The label comes from the same array as the dialog rows, so the array order must match
        // this switch.
        spinnerTv.setText(spinnerList.get(position));
    }

    /**
     * A frameless dialog that lists the file filter labels. A tap dismisses it and forwards the
     * row position to every FileTabFragment in the activity's fragment manager.
     */
    public static class FileTypeSortDialog extends DialogFragment implements AdapterView.OnItemClickListener {

        private ListView listView;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The dialog theme follows the current user's theme id.
            setStyle(DialogFragment.STYLE_NO_FRAME, ThemeUtils.getTheme(AuthenticatedUser.currentUser().getThemeId(), true));
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_dialog_file_type_sort, container, false);

            try {
                Toolbar mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
                if (mToolbar != null) {
                    mToolbar.setTitle(R.string.navdrawer_item_file);
                    mToolbar.setNavigationIcon(R.drawable.ic_clear_black_24dp);
                    mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                        }
                    });
                    ((BaseCompatActivity) getActivity()).setColorizeToolbar(mToolbar);
                    // On Lollipop and later, a configured status bar color string takes precedence
                    // after conversion by a helper; otherwise the theme's primary color is used.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                        if (!TextUtils.isEmpty(IntegrationManager.appStatusBarColor)) {
                            getDialog().getWindow().setStatusBarColor(
                                    Utility.changeColorToPrimaryHSB(IntegrationManager.appStatusBarColor));
                        } else {
                            getDialog().getWindow().setStatusBarColor(
                                    ThemeUtils.getPrimaryColor(AuthenticatedUser.currentUser()));
                        }
                    }
                    ThemeUtils.changedToolbarBgColorByTheme(getActivity(), mToolbar, AuthenticatedUser.currentUser());
                }
                listView = (ListView) rootView.findViewById(R.id.list);
                listView.setOnItemClickListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The adapter is built here because it needs the attached activity and resources.
            setupAdapter();
        }

        private void setupAdapter() {
            FileTypeSortAdapter fileAdapter = new FileTypeSortAdapter(getActivity());
            fileAdapter.addItems(
                    Arrays.asList(getResources().getStringArray(R.array.file_filter_list)));
            listView.setAdapter(fileAdapter);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            dismiss();
            // Every FileTabFragment in the activity's fragment manager gets the choice, so if
            // there are several instances they all switch type.
            for (Fragment frag : getActivity().getSupportFragmentManager().getFragments()) {
                if (frag instanceof FileTabFragment) {
                    ((FileTabFragment) frag).onSelectItem(position);
                }
            }
        }

        private static class FileTypeSortAdapter extends BaseAdapter {
            private List<String> mItems = new ArrayList<>();
            private Context context;

            public FileTypeSortAdapter(Context context) {
                this.context = context;
            }

            public void clear() {
                mItems.clear();
            }

            public void addItems(List<String> items) {
                mItems.addAll(items);
            }

            @Override
            public int getCount() {
                return mItems.size();
            }

            @Override
            public Object getItem(int position) {
                return mItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled view is reused only when it carries the NON_DROPDOWN tag; any other
                // view is inflated fresh and tagged.
                if (convertView == null || !convertView.getTag().toString().equals("NON_DROPDOWN")) {
                    convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
                    convertView.setTag("NON_DROPDOWN");
                }
                TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
                textView.setText(getTitle(position));
                textView.setTextColor(context.getResources().getColor(R.color.primary_text_default_material_light));
                return convertView;
            }

            private String getTitle(int position) {
                // A position outside the list gives an empty title instead of throwing.
                return position >= 0 && position < mItems.size() ? mItems.get(position) : "";
            }
        }
    }

    /**
     * All the data is not fetch from database. So we need
     * to manually reload the data if not fetch
     */
    public void reloadDataIfNotLoad() {
        // Tab colors are refreshed on every call. A load starts at most once through this method,
        // and only while nothing has been applied yet. Because forceReloadData also sets reload,
        // this method only recolors after it has run.
        try {
            changeTabColorByTheme();
            if (reload) return;
            if (fileList == null || fileList.isEmpty()) {
                reload = true;
                loadAllMediaMessages(MAX_LIMIT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void forceReloadData() {
        // Restarts from the first page with the current filters, whatever is already loaded, and
        // stops reloadDataIfNotLoad from loading again.
        try {
            reload = true;
            loadAllMediaMessages(MAX_LIMIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void changeTabColorByTheme() {
        // Used after a theme change; any value other than BY_YOU_TAB or SHARED_WITH_TAB highlights
        // Everyone.
        switch (lastSelectedTab) {
            case BY_YOU_TAB:
                setSelectedLayoutTab(forYouLayout, tvForYou);
                break;
            case SHARED_WITH_TAB:
                setSelectedLayoutTab(shareWithLayout, tvShareWith);
                break;
            default:
                setSelectedLayoutTab(everyoneLayout, tvEveryone);
                break;
        }
    }

    private String getEmptyMessage() {
        // A label that differs from its default means a person or group was picked; this check is
        // made only under the Everyone pager index. Both picked gives the two-name message, and
        // one picked gives the single-name one. For example, Everyone showing "X" with Share-with
        // at its default gives label_no_file_with_xx filled with "X".
        if (pagerTabIndex == PAGER_TAB_INDEX_EVERYONE) {
            if (!TextUtils.equals(tvEveryone.getText().toString(), getString(R.string.everyone))
                    && !TextUtils.equals(tvShareWith.getText().toString(), getString(R.string.label_share_with))) {
                return String.format(getString(R.string.label_no_file_from_xx_with_xx),
                        tvEveryone.getText().toString(), tvShareWith.getText().toString());
            } else if (!TextUtils.equals(tvEveryone.getText().toString(), getString(R.string.everyone))) {
                return String.format(getString(R.string.label_no_file_with_xx), tvEveryone.getText().toString());
            } else if (!TextUtils.equals(tvShareWith.getText().toString(), getString(R.string.label_share_with))) {
                return String.format(getString(R.string.label_no_file_with_xx), tvShareWith.getText().toString());
            }
        }
        return getString(R.string.label_you_have_no_file);
    }

    @Override
    public void onFilterComplete(int count) {
        // Uses its own empty view, separate from txtEmpty, so a search with no matches can show
        // without changing the loaded-list label.
        txtEmptyView.setText(getEmptyMessage());
        txtEmptyView.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * Reset the searchView and action bar
     */
    private void closeAndResetSearchView() {
        try {
            if (searchView != null) {
                // The false flag clears the text without submitting it. Invalidating the menu
                // makes onCreateOptionsMenu run again and rebuild the search view.
                searchView.setQuery("", false);
                getActivity().invalidateOptionsMenu();
            }
            if (txtEmptyView != null) {
                txtEmptyView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
