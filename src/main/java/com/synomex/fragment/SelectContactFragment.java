/*
 * Shows the organization's users as a searchable list indexed by first letter, or, when a group
 * key is given, only the users not yet in that group, and acts on the tapped user according to the
 * launch arguments. onCreate reads the arguments and queries the user provider into userInfoMap,
 * and onActivityCreated hands that map to the adapter. The adapter filters on each query change,
 * and its completion callback refreshes the empty-view text. Pull-to-refresh starts a contact
 * sync. The fragment listens to the synchronizer only between onResume and onPause, and the finish
 * callback stops the spinner and clears isLoading.
 */
package com.synomex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.loader.content.CursorLoader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.synomex.ForwardActionActivity;
import com.synomex.R;
import com.synomex.UserCommunicationActivity;
import com.synomex.UserProfileActivity;
import com.synomex.adapter.SelectPeopleAdapter;
import com.synomex.database.Tables;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.UserInfo;
import com.synomex.model.dto.Organization;
import com.synomex.model.dto.RolePermissions;
import com.synomex.service.ChatManager;
import com.synomex.synchronizer.ContactSynchronizer;
import com.synomex.synchronizer.ISynchronizerStateListner;
import com.synomex.synchronizer.SynchronizerBase;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;
import com.synomex.widgets.IndexableListView;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Both the platform and the AppCompat OnQueryTextListener declare the same two methods, so one
 * onQueryTextSubmit/onQueryTextChange pair serves whichever SearchView is wired to this fragment.
 */
public class SelectContactFragment extends SupportBaseFragment implements android.widget.SearchView.OnQueryTextListener, androidx.appcompat.widget.SearchView.OnQueryTextListener, 
        SwipeRefreshLayout.OnRefreshListener , ISynchronizerStateListner, Filter.FilterListener {

    public static final String TAG = SelectContactFragment.class.getSimpleName();
    public static final int ACTION_CREW = 1;
    public static final int ACTION_CHAT = 2;

    /**
     * Static, so the refresh-in-progress flag is shared by every instance of this fragment, not
     * kept per screen.
     */
    private static boolean isLoading = false;
    private IndexableListView contactListView;
    private TextView emptyView;
    boolean showValidUser;
    private SelectPeopleAdapter adapter;
    private String fwdSearchMsg;
    private int contentType;
    private ArrayList<Integer> msgRowIdList;
    private SwipeRefreshLayout swipeLayout;
    private String groupId, groupName ;
    private SearchView Search;
    /**
     * Held only by syncContacts, so setting the flag and starting the sync happen as one step.
     */
    private Object lock = new Object();
    private boolean isShareWith, isFilterWith, isShareWithMultiple;
    private String shareText;
    private Uri fileUri;
    private ArrayList<Uri> fileUriList;
    private int type;
    /**
     * Stays -1 unless the arguments carry "extra_action".
     */
    private int action = -1;
    /**
     * Buckets users by lowercase initial letter, with "#" for other initials. Key order comes from
     * the comparator SelectPeopleFragment.SORT_BY_NAME_FIELD, and the adapter builds its sections
     * from this map.
     */
    private TreeMap<String, ArrayList<UserInfo>> userInfoMap = new TreeMap<String, ArrayList<UserInfo>>(SelectPeopleFragment.SORT_BY_NAME_FIELD);
    private androidx.appcompat.widget.SearchView searchView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be read first, because loadUserData chooses between the plain user query
        // and the not-in-group query from groupId.
        loadBundleData();
        loadUserData();
    }

    private void loadBundleData() {
        // Without arguments every field keeps its Java default. groupId is then null, which
        // TextUtils.isEmpty in loadUserData treats like "".
        if (getArguments() == null) {
            return;
        }

        Bundle arg = getArguments();
        fwdSearchMsg = arg.containsKey("extra_fwd_msg") ? arg.getString("extra_fwd_msg") : null;
        contentType = arg.containsKey("extra_content_type") ? arg.getInt("extra_content_type") : 0;
        showValidUser = arg.containsKey("extra_show_valid_user") ? arg.getBoolean("extra_show_valid_user") : false;
        msgRowIdList = arg.containsKey("extra_forward_msg_id") ? arg.getIntegerArrayList("extra_forward_msg_id") : null;
        groupId = arg.containsKey("extra_group_unikey") ? arg.getString("extra_group_unikey") : "";
        groupName = arg.containsKey("extra_group_name") ? arg.getString("extra_group_name") : "";
        isShareWith = arg.containsKey("extra_is_share_with") ? arg.getBoolean("extra_is_share_with") : false;
        isShareWithMultiple = arg.containsKey("extra_share_with_multiple") ? arg.getBoolean("extra_share_with_multiple") : false;
        fileUriList = arg.containsKey("extra_share_file_path") ? arg.getParcelableArrayList("extra_share_file_path") : null;
        fileUri = arg.containsKey("extra_share_file_path") ? (Uri) arg.getParcelable("extra_share_file_path") : null;
        type = arg.containsKey("extra_share_file_type") ? arg.getInt("extra_share_file_type") : -1;
        shareText = arg.containsKey("extra_share_text_message") ? arg.getString("extra_share_text_message") : "";
        // Passing the current value as the fallback keeps the -1 default when the key is absent.
        action = arg.containsKey("extra_action") ? arg.getInt("extra_action"):action;
        isFilterWith = arg.containsKey("extra_is_filter_with") ? arg.getBoolean("extra_is_filter_with") : false;
    }

    /**
     * Runs the query synchronously: loadInBackground is called directly on the calling thread,
     * which is the one running onCreate. The result is read into userInfoMap before any view
     * exists.
     */
    private void loadUserData() {
        Cursor cursor = null;
        try {
            Uri uri = Tables.UserTableModel.CONTENT_URI;
            Organization org = Organization.currentOrganization(getAppContext());
            // Substitutes "" for an empty id, so every bound selection argument is a non-null
            // string.
            String orgId = TextUtils.isEmpty(org.getId()) ? "" : org.getId();
            String selection = "";
            String[] selectionArgs;
            if (AuthenticatedUser.currentUser().isGuestUser()) {
                selection = Tables.UserTableModel.getUserQuerySelectionForGuest();
                // Four arguments, in the placeholder order of the guest selection. The non-guest
                // selection takes five, including the guest role id.
                selectionArgs = new String[]{orgId, AuthenticatedUser.currentUser().getUserId(), Boolean.toString(false),
                        AuthenticatedUser.currentUser().getUserId()};
            } else {
                selection = Tables.UserTableModel.getUserQuerySelection();
                selectionArgs = new String[]{orgId, AuthenticatedUser.currentUser().getUserId(), String.valueOf(RolePermissions.ROLE_ID_GUEST), Boolean.toString(false),
                        AuthenticatedUser.currentUser().getUserId()};
                // Only non-guest users get the group variant, which switches to the group-member
                // URI and binds three arguments: orgID, userId and groupRefId, matching the three
                // "?" in the clause below.
                if (!TextUtils.isEmpty(groupId)) {
                    uri = Tables.GroupMemberTableModel.CONTENT_URI_GET_UNGROUP_MEMBERS;
                    // users of the organization who are not yet members of the group
                    selection = "deletedDate = 0 AND orgID =? AND userId !=?  AND roleId != 100 AND " +
                            Tables.UserTableModel.NO_JARVIS_OR_SUPPORT_USER_CLAUSE +
                            " AND userId NOT IN (SELECT memberId FROM GroupMember WHERE groupRefId =?)";
                    selectionArgs = new String[]{orgId, AuthenticatedUser.currentUser().getUserId(), groupId};
                }
            }

            cursor = new CursorLoader(getActivity(), uri, null, selection, selectionArgs,
                    "LOWER(name) ASC").loadInBackground();
            // With no rows, the map stays empty, and setEmptyView later shows the "no contacts"
            // text.
            if (cursor == null || !cursor.moveToFirst()) {
                return;

            }
            do {
                UserInfo userInfo = UserInfo.getUserInfoFromCursor(cursor);
                if (userInfo != null) {
                    // Takes the lowercase first character. For example "Alice" gives "a", while
                    // "9Lives" gives "9", which is not a letter and becomes "#". An empty name
                    // also ends up as "#".
                    String userNameInitialChar = Utility.isEmpty(userInfo.name) ? "" : String.valueOf(userInfo.name.charAt(0)).toLowerCase();
                    userNameInitialChar = TextUtils.isEmpty(userNameInitialChar)
                            || !Character.isLetter(userNameInitialChar.charAt(0)) ? "#" : userNameInitialChar;

                    // Appends to the existing bucket, so users keep the cursor's LOWER(name) ASC
                    // order inside each letter.
                    if (userInfoMap.containsKey(userNameInitialChar)) {
                        userInfoMap.get(userNameInitialChar).add(userInfo);
                    } else {
                        ArrayList<UserInfo> actualList = new ArrayList<UserInfo>();
                        actualList.add(userInfo);
                        userInfoMap.put(userNameInitialChar, actualList);
                    }
                }
            } while (cursor.moveToNext());
        } catch (Exception e) {
            // Any failure while reading leaves the map with whatever rows were already added. The
            // finally block still closes the cursor.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_contact_layout, container, false);
        initView(view);
        return view;
    }

    @Override
    public void initView(View view) {
        emptyView = (TextView) view.findViewById(R.id.emptyElement);
        contactListView = (IndexableListView) view.findViewById(R.id.lst_view);
        contactListView.setFastScrollEnabled(true);
        // Uses the orientation held by the base fragment, so the index bar can lay itself out for
        // portrait or landscape.
        contactListView.setOrientation(orientation);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        setOnScrollListnerToListView(); //for swipe refresh layout scrolling
    }

    private void setOnScrollListnerToListView() {
        contactListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Enables the refresh gesture only while the first row is at the top. Otherwise a
                // downward scroll in the middle of the list would trigger a pull-to-refresh.
                if (firstVisibleItem == 0) {
                    swipeLayout.setEnabled(true);
                } else {
                    swipeLayout.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof ForwardActionActivity) {
            ((ForwardActionActivity) getActivity()).setToolbarTitle(getResources().getString(R.string.select_contact_title));
        }
        adapter = new SelectPeopleAdapter(getActivity());
        // Registering the filter listener makes every filter pass end in onFilterComplete, which
        // recomputes the empty-view message.
        adapter.setFilterListener(this);
        contactListView.setOnItemClickListener(onItemClickListener);
        contactListView.setAdapter(adapter);
        // Must follow the adapter setup and relies on loadUserData having filled userInfoMap in
        // onCreate.
        bindDataToList();
        setEmptyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.select_contact_menu, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        searchView = (androidx.appcompat.widget.SearchView) MenuItemCompat.getActionView(searchMenuItem);
        // The hint is chosen by host: ForwardActionActivity gets the generic search hint, and any
        // other host gets the contact-search hint.
        searchView.setQueryHint(getString(getActivity() instanceof ForwardActionActivity ? R.string.hint_search : R.string.hint_search_contact));
        searchView.setOnQueryTextListener(this);
        setSearchCompatViewHintAndTextColor(searchView);
        setMenuListenersForSearchView(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies orientation after rotation and invalidates, so the index bar redraws for the
        // new dimensions.
        contactListView.setOrientation(orientation);
        contactListView.invalidate();
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long row) {
            // The item is read from the adapter, not from userInfoMap, because after filtering a
            // position refers to the filtered rows.
            final UserInfo userInfo = (UserInfo) adapterView.getAdapter().getItem(position);

            if (userInfo != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("extra_user_details", userInfo);         //put Parcelable userInfo object here

                 // The checks run in priority order, and every branch except the final else
                 // returns: own entry, then message forward, share, search-result forward, and
                 // filter result. Tapping yourself always opens your own profile.
                 if (AuthenticatedUser.currentUser().getUserId().equals(userInfo.getUserId())) {
                    UserProfileActivity.launchUserProfileActivity(getActivity(), null);
                    return;
                } else if (msgRowIdList != null && !msgRowIdList.isEmpty()) {
                    String messageForwardTo = String.format(getResources().getString(R.string.forward_dialog_message), userInfo.getDisplayName(-1));
                    if (getActivity() instanceof ForwardActionActivity) {
                        // The forward and the activity result run only from the dialog's click
                        // listener. In any other host this branch shows nothing and just returns.
                        Utility.showAlertMessageDialogAppCompact(getActivity(), messageForwardTo, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ChatManager.getInstance(getAppContext()).forwardMedia(msgRowIdList, userInfo.userId, false);
                                ((ForwardActionActivity) getActivity()).setActivityResult(getActivity(), userInfo);
                            }
                        });
                    }
                    return;
                } else if (isShareWith && getActivity() instanceof ForwardActionActivity) {
                    // Multiple sharing passes fileUriList, and single sharing passes fileUri. Both
                    // were read from the same "extra_share_file_path" key.
                    if (isShareWithMultiple) {
                        ForwardActionActivity.performShareAction(getActivity(), userInfo, shareText, fileUriList, type);
                    } else {
                        ForwardActionActivity.performShareAction(getActivity(), userInfo, shareText, fileUri, type);
                    }
                    return;
                } else if (fwdSearchMsg != null && getActivity() instanceof ForwardActionActivity) {
                    ((ForwardActionActivity) getActivity()).forwardSearchMessage(fwdSearchMsg, contentType, userInfo);
                    return;
                } else if (isFilterWith && getActivity() instanceof ForwardActionActivity) {
                    // Hands the chosen user back to the caller under "extra_file_filter_by" with
                    // RESULT_OK, then closes the activity.
                    Intent intent = new Intent();
                    intent.putExtra("extra_file_filter_by", userInfo);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                    return;
                } else {
                    // Only this default path uses the bundle holding the user under
                    // "extra_user_details". The activity finishes after starting the conversation
                    // screen.
                    UserCommunicationActivity.startActivity(getActivity(), bundle);
                    getActivity().finish();
                }
                // Reached only from the final else, since every other branch returns first, and
                // userInfo is non-null here.
                LogUtility.saveEventClickInfo(TAG + " , onItemClick(), " + (userInfo == null ? "userInfo object is null" : ""));
            }
        }
    };

    private void bindDataToList() {
        adapter.addListItems(userInfoMap);
    }

    private void setEmptyView() {
        // Two messages are kept apart: an empty userInfoMap means the query found nobody, and an
        // empty adapter with a non-empty map means the current search matched nobody.
        if (contactListView != null && emptyView != null) {
            if (userInfoMap.isEmpty()) {
                emptyView.setText(getString(R.string.you_have_no_contacts));
                contactListView.setEmptyView(emptyView);
            } else if(adapter.isEmpty()) {
                emptyView.setText(getString(R.string.no_people_found));
                contactListView.setEmptyView(emptyView);
            }
        }
    }

    private void setMenuListenersForSearchView(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_search);
        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                LogUtility.saveEventClickInfo(TAG + ",onMenuItemActionExpand(), " + menuItem.getTitle());
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                LogUtility.saveEventClickInfo(TAG + ",onMenuItemActionCollapse(), " + menuItem.getTitle());
                // Filtering with "" when search collapses restores the full list.
                adapter.getFilter().filter("");
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtility.saveEventClickInfo(TAG + " , onOptionsItemSelected(), " + Utility.getOptionMenuTitle(item, true));
        return super.onOptionsItemSelected(item);
    }

    /**
     * isLoading blocks further pull refreshes until stopPullToRefresh, or onResume when no sync is
     * running, resets it. When offline, an error is shown and the spinner stops without the
     * "updated" message.
     */
    private void syncContacts() {
        synchronized (lock) {
            // Set before the network check, so a second pull cannot start another sync while this
            // one is being decided.
            isLoading = true;
            if (Utility.isNetworkAvailable(getActivity())) {
                ContactSynchronizer.getInstance().startContactSyncTask(SynchronizerBase.ExecutionMode.LIGHT);
            } else {
                Utility.showMessage(getActivity(), R.string.error_msg_server_connection_error);
                // true suppresses the "contact list updated" message, because there was no sync.
                stopPullToRefresh(true);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Ignores refresh gestures while a sync started from this screen is still pending.
        if (!isLoading) {
            syncContacts();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        addContactStateChangeListner();
        // A sync may still be running from before a pause, so the spinner is turned back on.
        // Otherwise the flag is cleared, because the finish callback could have fired while the
        // listener was removed.
        if (ContactSynchronizer.getInstance().isSyncInProgress()) {
            swipeLayout.setRefreshing(true);
        } else {
            isLoading = false;
        }
    }

    @Override
    public void onPause() {
        if (contactListView != null){
            // Detaches the empty view while paused. Only setEmptyView, which runs from
            // onActivityCreated and after each filter pass, attaches it again.
            contactListView.setEmptyView(null);
        }
        super.onPause();
        // Unregisters so synchronizer callbacks no longer reach this fragment until onResume
        // registers it again.
        removeContactStateChangeListner();
        if (swipeLayout != null){
            swipeLayout.setRefreshing(false);
            swipeLayout.destroyDrawingCache();
            swipeLayout.clearAnimation();
        }
    }

    /**
     * Builds the arguments, then lets SynomexHelper place the new fragment into R.id.container
     * under TAG.
     */
    public static SelectContactFragment pushFragment(Context activity, boolean showValidUser, ArrayList<Integer> msgRowId, String groupUniKey) {
        SelectContactFragment fragmentInstance = new SelectContactFragment();
        fragmentInstance.setArguments(SelectContactFragment.createSelectContactFragmentBundle(showValidUser, msgRowId, groupUniKey));
        SynomexHelper.fragmentTransaction(SelectContactFragment.TAG, R.id.container, fragmentInstance, activity, true);
        return fragmentInstance;
    }


    public static Bundle createSelectContactFragmentBundle(boolean showValidUser, ArrayList<Integer> msgRowId, String groupUniKey) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_show_valid_user", showValidUser);
        // A null list or key is still stored, so containsKey is true and the fragment reads null.
        // Both null cases are handled: msgRowIdList by its null check and groupId by
        // TextUtils.isEmpty.
        bundle.putIntegerArrayList("extra_forward_msg_id", msgRowId);
        bundle.putString("extra_group_unikey", groupUniKey);
        return bundle;
    }

    private void stopPullToRefresh(final boolean isServerErr) {
        try {
            // Synchronizer callbacks are not assumed to come on the main thread, so the view
            // changes are posted to it. If the fragment is detached, getActivity() returns null
            // and the catch absorbs the resulting exception.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The update message appears only if the spinner was actually showing and the
                    // stop was not caused by an offline error.
                    if (swipeLayout.isRefreshing()) {
                        swipeLayout.setRefreshing(false);
                        if (!isServerErr) {
                            Utility.showMessage(getAppContext(), R.string.msg_your_contact_list_has_been_updated);
                        }
                    }
                    isLoading = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also clears the flag at once, without waiting for the posted runnable, so a new pull is
        // accepted even if the UI task never runs.
        isLoading = false;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit handling to the SearchView itself. Filtering already
        // happens on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        if(query != null && adapter != null){
            // Hides the letter index while a query is typed, because the filtered rows no longer
            // follow the full alphabet sections, and shows it again when the query is empty.
            contactListView.showIndexable(TextUtils.isEmpty(query));
            adapter.getFilter().filter(query);
            return true;
        }
        return false;
    }

    @Override
    public void onFilterComplete(int i) {
        setEmptyView();
    }

    private void addContactStateChangeListner(){
        ContactSynchronizer.getInstance().addStateListner(this);
    }

    private void removeContactStateChangeListner(){
        ContactSynchronizer.getInstance().removeStateListner(this);
    }

    @Override
    public void synchronizerStart(SynchronizerBase source) {
        // not to do anything
    }

    @Override
    public void synchronizerFinish(SynchronizerBase source) {
        // false selects the success path, so the "updated" message is shown if the spinner was
        // running.
        stopPullToRefresh(false);
    }

    @Override
    public void synchronizerStateChange(SynchronizerBase source) {
        // not to do anything
    }

    /**
     * The context argument is ignored, and the fragment is created without arguments.
     */
    public static final SupportBaseFragment newInstance(Context pContext) {
        return new SelectContactFragment();
    }

    /**
     * The caller's bundle becomes the arguments as given, so it must use the "extra_*" keys that
     * loadBundleData reads.
     */
    public static final SupportBaseFragment newInstance(Context pContext, Bundle bundle) {
        SupportBaseFragment baseFragment = new SelectContactFragment();
        baseFragment.setArguments(bundle);
        return baseFragment;
    }
}
