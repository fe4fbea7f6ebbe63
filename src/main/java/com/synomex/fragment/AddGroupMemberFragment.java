/*
 * Builds a list of the current organization's users, grouped into letter sections, and lets the
 * user check people to add to a group. onCreate reads the group id and queries the user table
 * synchronously into userInfoMap. onActivityCreated then hands that map and the shared
 * SparseBooleanArray to AddGroupMemberAdapter. Search text and filter callbacks drive the list and
 * its empty message. Done, from the button or the menu, passes the adapter's checked items to a
 * GroupInfoFragment target and pops the back stack. Pull-to-refresh starts a light
 * ContactSynchronizer sync, guarded by the static isLoading flag; the sync listener is registered
 * in onResume and removed in onPause.
 */
package com.synomex.fragment;

import android.app.Fragment;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.loader.content.CursorLoader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.synomex.AppTrackerActivity;
import com.synomex.R;
import com.synomex.UserProfileActivity;
import com.synomex.ViewContactActivity;
import com.synomex.adapter.AddGroupMemberAdapter;
import com.synomex.database.Tables;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.UserInfo;
import com.synomex.model.configs.ConfigSetting;
import com.synomex.model.dto.Organization;
import com.synomex.model.dto.RolePermissions;
import com.synomex.synchronizer.ContactSynchronizer;
import com.synomex.synchronizer.ISynchronizerStateListner;
import com.synomex.synchronizer.SynchronizerBase;
import com.synomex.utils.LogUtility;
import com.synomex.utils.Utility;
import com.synomex.widgets.IndexableListView;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Lets the user pick people to add to a group and hands them to {@link GroupInfoFragment}.
 */
public class AddGroupMemberFragment extends BaseFragment implements
        SearchView.OnQueryTextListener, androidx.appcompat.widget.SearchView.OnQueryTextListener,
        SwipeRefreshLayout.OnRefreshListener, ISynchronizerStateListner,
        Filter.FilterListener, AddGroupMemberAdapter.OnSelectPeopleListener {

    /**
     * Used as the prefix of every click-log line this fragment writes through LogUtility.
     */
    public static final String TAG = AddGroupMemberFragment.class.getSimpleName();
    private IndexableListView contactListView;
    private TextView emptyView;
    private AddGroupMemberAdapter adapter;
    /**
     * The same instance is passed to AddGroupMemberAdapter in onActivityCreated, so the fragment
     * and the adapter share one object.
     */
    private SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();
    /**
     * Section key to users, ordered by the SelectPeopleFragment.SORT_BY_NAME_FIELD comparator; it
     * is filled once, in onCreate, before any view exists.
     */
    private TreeMap<String, ArrayList<UserInfo>> userInfoMap = new TreeMap<>(SelectPeopleFragment.SORT_BY_NAME_FIELD);
    private androidx.appcompat.widget.SearchView searchView;
    private SwipeRefreshLayout swipeLayout;
    /**
     * Taken only inside syncContacts.
     */
    private Object lock = new Object();

    /**
     * Static, so one flag is shared by every instance of this fragment; while it is true,
     * onRefresh starts no new sync.
     */
    private static boolean isLoading;

    private Button buttonDone;
    /**
     * An empty string, never null, once loadBundleData has run with arguments; a non-empty value
     * switches the query to non-members and lets Done deliver the selection.
     */
    private String groupId;
    private String groupName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle must be read first, because loadUserData chooses its query from groupId.
        loadBundleData();
        loadUserData();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returns false so SearchView keeps its default submit handling; filtering already happens
        // on every text change.
        return false;
    }

    private void loadBundleData() {
        if (getArguments() == null) {
            return;
        }

        Bundle bundle = getArguments();
        // A missing key gives "", so later TextUtils.isEmpty checks treat an absent id the same as
        // an empty one.
        groupId = bundle.containsKey("extra_group_unikey") ? bundle.getString("extra_group_unikey") : "";
        groupName = bundle.containsKey("extra_group_name") ? bundle.getString("extra_group_name") : "";
    }

    /**
     * Calling loadInBackground directly runs the query on the calling thread, which is the main
     * thread when reached from onCreate. Each row becomes a UserInfo and is appended to its letter
     * bucket in userInfoMap.
     */
    private void loadUserData() {
        Cursor cursor = null;
        try {
            String selectionString;
            String[] selectionArgs;
            Uri uri = Tables.UserTableModel.CONTENT_URI;
            Organization org = Organization.currentOrganization(getAppContext());
            // An organization without an id is queried with "" as the org argument.
            String orgId = TextUtils.isEmpty(org.getId()) ? "" : org.getId();
            if (AuthenticatedUser.currentUser().isGuestUser()) {
                selectionString = Tables.UserTableModel.getUserQuerySelectionForGuest();
                // The guest selection takes four arguments in this order: org, own user id,
                // "false", own user id.
                selectionArgs = new String[] {orgId, AuthenticatedUser.currentUser().getUserId(), String.valueOf(false), AuthenticatedUser.currentUser().getUserId()};
            } else {
                selectionString = Tables.UserTableModel.getUserQuerySelection();
                // The member selection adds the guest role id as a third argument, five in all.
                selectionArgs = new String[] {
                        orgId,
                        AuthenticatedUser.currentUser().getUserId(),
                        String.valueOf(RolePermissions.ROLE_ID_GUEST),
                        String.valueOf(false),
                        AuthenticatedUser.currentUser().getUserId()
                };
                // With a group id, the query switches to the ungrouped-members URI, and a subquery
                // drops anyone already in GroupMember for this group. Its three arguments match
                // the three ? placeholders.
                if (!TextUtils.isEmpty(groupId)) {
                    uri = Tables.GroupMemberTableModel.CONTENT_URI_GET_UNGROUP_MEMBERS;
                    selectionString = "deletedDate = 0 AND orgID =? AND userId !=?  AND roleId != 100 AND " +
                            Tables.UserTableModel.NO_JARVIS_OR_SUPPORT_USER_CLAUSE +
                            " AND userId NOT IN (SELECT memberId FROM GroupMember WHERE groupRefId =?)";
                    selectionArgs = new String[] {
                            orgId,
                            AuthenticatedUser.currentUser().getUserId(),
                            groupId
                    };
                }
            }
            if (ConfigSetting.isFromContactId()) {
                // The contact ids are inlined into the SQL text, so selectionArgs stays the same
                // for whichever selection was chosen above.
                selectionString += " AND userId IN (" + ConfigSetting.getContactListIdForUser() + ")";

            }

            // Sorting by LOWER(name) keeps each bucket's list in case-insensitive name order,
            // because rows are appended in cursor order.
            cursor = new CursorLoader(getActivity(), uri, null, selectionString, selectionArgs, "LOWER(name) ASC").loadInBackground();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    UserInfo userInfo = UserInfo.getUserInfoFromCursor(cursor);
                    if (userInfo != null) {
                        // The key is the lowercased first character of the name, for example
                        // "Alice" gives "a". A null or empty name gives "".
                        String key = Utility.isEmpty(userInfo.name) ? "" : String.valueOf(userInfo.name.charAt(0)).toLowerCase();
                        // An empty key or a non-letter first character falls into "#". For example
                        // "42 Desk" gives "#", as does an empty name.
                        key = TextUtils.isEmpty(key) || !Character.isLetter(key.charAt(0)) ? "#" : key;
                        // The first user with a key creates that key's list; later users with the
                        // same key are appended to it.
                        if (userInfoMap.containsKey(key)) {
                            userInfoMap.get(key).add(userInfo);
                        } else {
                            ArrayList<UserInfo> values = new ArrayList<>();
                            values.add(userInfo);
                            userInfoMap.put(key, values);
                        }
                    }
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            // A failure only prints the stack trace: buckets filled before the error stay in the
            // map, and the cursor is still closed in finally.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_add_member_layout, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {

        buttonDone = view.findViewById(R.id.buttonDone);
        emptyView = (TextView) view.findViewById(R.id.emptyElement);
        contactListView = view.findViewById(R.id.lst_view);
        // Fast scroll pairs with the letter index, which onQueryTextChange hides while a search is
        // active.
        contactListView.setFastScrollEnabled(true);
        // onConfigurationChanged applies this again when the configuration changes.
        contactListView.setOrientation(orientation);

        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        setOnScrollListenerToListView();


        buttonDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performDoneButtonAction();
            }
        });
    }

    /**
     * The selection is delivered only when groupId is set and the target fragment is a
     * GroupInfoFragment. In every case the back stack is popped, so without a group Done just
     * leaves the screen.
     */
    private void performDoneButtonAction() {
        if (!TextUtils.isEmpty(groupId)) {
            Fragment fragment = getTargetFragment();
            if (fragment != null) {
                if (fragment instanceof GroupInfoFragment) {
                    ((ViewContactActivity)getActivity()).setToolbarSubTitle("");
                    ((GroupInfoFragment) fragment).addNewParticipant(adapter.getCheckedItemList());
                }
            }
        }
        // Uses the platform FragmentManager, matching the android.app.Fragment that
        // getTargetFragment returns.
        getActivity().getFragmentManager().popBackStack();
    }

    private void setOnScrollListenerToListView() {
        contactListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Pull-to-refresh is enabled only while the first row is on screen (index 0), so a
                // downward drag in mid-list scrolls instead of refreshing.
                if ((firstVisibleItem) == 0) {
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
        ((ViewContactActivity)getActivity()).setToolbarTitle(getResources().getString(R.string.select_people));
        // Built here, after onCreate has filled userInfoMap, so bindDataToList hands the adapter
        // loaded data.
        adapter = new AddGroupMemberAdapter(getActivity(),sparseBooleanArray);
        adapter.setFilterListener(this);
        adapter.setOnSelectPeopleListener(this);
        contactListView.setOnItemClickListener(onItemClickListener);
        contactListView.setAdapter(adapter);
        bindDataToList();
        // Runs after binding, so adapter.isEmpty reflects the loaded items.
        setEmptyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        ((AppTrackerActivity) getActivity()).delegate.getMenuInflater().inflate(R.menu.select_contact_menu, menu);
        // The menu Done item leads to performDoneButtonAction through onOptionsItemSelected, just
        // like the button.
        menu.findItem(R.id.menu_done).setVisible(true);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (androidx.appcompat.widget.SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setQueryHint(getString(R.string.hint_search_contact));
        searchView.setOnQueryTextListener(this);
        setSearchCompatViewHintAndTextColor(searchView);
        setMenuListenersForSearchView(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        contactListView.setOrientation(orientation);
        contactListView.invalidate();
    }

    private void bindDataToList() {
        adapter.addListItems(userInfoMap);
    }

    private void setEmptyView() {
        // Chooses between two messages. An empty userInfoMap means the query found nobody. A
        // non-empty map with an empty adapter means the current filter matched nothing. If neither
        // holds, the empty view is left as it was.
        if (contactListView != null && emptyView != null) {
            if (userInfoMap.isEmpty()) {
                emptyView.setText(getString(R.string.you_have_no_contacts));
                contactListView.setEmptyView(emptyView);
            } else if (adapter.isEmpty()) {
                emptyView.setText(getString(R.string.no_people_found));
                contactListView.setEmptyView(emptyView);
            }
        }
    }

    private void showDoneButton(boolean isVisible){
        buttonDone.setVisibility(isVisible?View.VISIBLE:View.GONE);
    }

    private void setMenuListenersForSearchView(Menu menu) {
        MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.action_search),
                new MenuItemCompat.OnActionExpandListener() {

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        LogUtility.saveEventClickInfo(TAG + ",onMenuItemActionExpand(), " + item.getTitle());
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        LogUtility.saveEventClickInfo(TAG + ",onMenuItemActionCollapse(), " + item.getTitle());
                        // Filtering with "" when the search collapses brings back the full list.
                        adapter.getFilter().filter("");
                        return true;
                    }
                });

    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // adapter is null until onActivityCreated; a call before then is ignored.
        if (newText == null || adapter == null)
            return false;
        // The letter index is shown only for an empty query, because filtered results no longer
        // follow the section layout.
        contactListView.showIndexable(TextUtils.isEmpty(newText));
        adapter.getFilter().filter(newText);

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String title = Utility.getOptionMenuTitle(item, true);
        LogUtility.saveEventClickInfo(TAG + " , onOptionsItemSelected(), " + title);
        switch (item.getItemId()) {
            case R.id.menu_done:{
                performDoneButtonAction();
                break;
            }
            // The toggle is driven by the item's current title. "Select all" switches to "Deselect
            // all" and checks everything; any other title switches back and clears the checks.
            case R.id.menu_select:{
                CharSequence currentTitle = item.getTitle();
                if (currentTitle.equals(getString(R.string.label_select_all))){
                    item.setTitle(R.string.label_deselect_all);
                    adapter.updateSelectAll(true);

                }else{
                    item.setTitle(R.string.label_select_all);
                    adapter.updateSelectAll(false);

                }
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFilterComplete(int count) {
        // Called after every filter pass, so the empty message follows the filtered result; count
        // is not used.
        setEmptyView();
    }

    private void syncContacts() {
        // isLoading is set before the sync starts. It is cleared by stopPullToRefesh, either from
        // synchronizerFinish or right away when there is no network, or in onResume once no sync
        // is running.
        synchronized (lock) {
            isLoading = true;
            if (Utility.isNetworkAvailable(getActivity())) {
                ContactSynchronizer.getInstance().startContactSyncTask(SynchronizerBase.ExecutionMode.LIGHT);
            } else {
                Utility.showMessage(getActivity(), R.string.error_msg_server_connection_error);
                // Passing true stops the spinner without the "contact list updated" message.
                stopPullToRefesh(true);
            }
        }
    }

    private void addContactStateChangeListner() {
        ContactSynchronizer.getInstance().addStateListner(this);
    }

    private void removeContactStateChangeListner() {
        ContactSynchronizer.getInstance().removeStateListner(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with removeContactStateChangeListner in onPause, so sync callbacks reach the
        // fragment only while it is resumed.
        addContactStateChangeListner();
        // A sync already running, for example one started elsewhere, shows the spinner. Otherwise
        // the static flag is cleared, so a value left by an earlier instance cannot block refresh.
        if (ContactSynchronizer.getInstance().isSyncInProgress()) {
            swipeLayout.setRefreshing(true);
        } else {
            isLoading = false;
        }

        if (getActivity() instanceof ViewContactActivity) {
            ((ViewContactActivity) getActivity()).invalidate();
        }
    }

    @Override
    public void onPause() {
        if (contactListView != null) {
            contactListView.setEmptyView(null);
        }
        super.onPause();
        removeContactStateChangeListner();
        // The listener has just been removed, so synchronizerFinish cannot stop this spinner while
        // paused; it is stopped here instead.
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
            swipeLayout.destroyDrawingCache();
            swipeLayout.clearAnimation();

        }
    }

    @Override
    public void synchronizerStart(SynchronizerBase synchronizerBase) {}

    @Override
    public void synchronizerFinish(SynchronizerBase contactSynchronizer) {
        // false means the "contact list updated" message is shown if the spinner was running.
        stopPullToRefesh(false);
    }

    @Override
    public void onRefresh() {
        // A pull while isLoading is true starts nothing.
        if (!isLoading) {
            syncContacts();
        }
    }

    public static AddGroupMemberFragment newInstance(String groupId, String groupName) {
        // Stores the id and name under the same keys that loadBundleData reads back.
        AddGroupMemberFragment contactsFragment = new AddGroupMemberFragment();
        Bundle bundle = new Bundle();
        bundle.putString("extra_group_unikey", groupId);
        bundle.putString("extra_group_name", groupName);
        contactsFragment.setArguments(bundle);
        return contactsFragment;
    }
    
    /**
     * This method will create a bundle for the select contact screen with the respective arguments.
     * 
     * @param isShowValidUser, to show valid user only.
     * @param forwardMessageIds, list of forward message ids.
     * @param groupId, id of the group.
     * @return bundle, instance of {@link Bundle}
     */
    public static Bundle createSelectContactFragmentBundle(boolean isShowValidUser, ArrayList<Integer> forwardMessageIds, String groupId) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_show_valid_user", isShowValidUser);
        bundle.putIntegerArrayList("extra_forward_msg_id", forwardMessageIds);
        // Uses the same group key as newInstance. This class does not read the other two keys.
        bundle.putString("extra_group_unikey", groupId);
        return bundle;
    }

    @Override
    public void synchronizerStateChange(SynchronizerBase synchronizer) {}

    /**
     * Posts the spinner change through runOnUiThread so it can be called from the synchronizer
     * callback as well as from the UI thread. The update message shows only when the spinner was
     * refreshing and this is not the no-network path.
     */
    private void stopPullToRefesh(final boolean isServerConnectionError) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (swipeLayout.isRefreshing()) {
                        swipeLayout.setRefreshing(false);
                        if (!isServerConnectionError) {
                            Utility.showMessage(getAppContext(), R.string.msg_your_contact_list_has_been_updated);
                        }
                    }
                    isLoading = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also cleared right away on the calling thread, so a new refresh is allowed before the
        // posted Runnable runs.
        isLoading = false;
    }

    @Override
    public void onSelectPeople(int count) {
        try {
            ((ViewContactActivity) getActivity()).setToolbarSubTitle(count>0? String.format(getString(R.string.xx_selected),count):"");
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Tapping one's own row opens the user profile and returns. Tapping any other user row only
     * writes a log line.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            UserInfo userInfo = (UserInfo) (parent.getAdapter()).getItem(position);
            if(userInfo != null){
                Bundle extras = new Bundle();
                extras.putParcelable("extra_user_details", userInfo);
                if (AuthenticatedUser.currentUser().getUserId().equals(userInfo.getUserId())) {
                    // start user profile activity
                    UserProfileActivity.launchUserProfileActivity(getActivity(), null);
                    return;
                }
                LogUtility.saveEventClickInfo(TAG + " , onItemClick(), " + (userInfo == null ? "userInfo object is null" : ""));
            }

        }
    };

}
