/*
 * Shows the current user's groups in an indexed, searchable list and acts on the group the user
 * taps. Arguments are read into fields in onCreate, and the list and its adapter are set up once
 * the activity exists. The adapter is then filled from a group table query that keeps only groups
 * in the user's organization where the user is a member. Guests see only rows whose isPublic is
 * "false". Search text drives the adapter's filter, and each finished filter pass refreshes the
 * empty-state view. A tap turns the Group into a UserInfo and, inside ForwardActionActivity,
 * forwards, shares, filters or sends a command, depending on which arguments were supplied.
 */
package com.synomex.fragment;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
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
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.synomex.ForwardActionActivity;
import com.synomex.R;
import com.synomex.adapter.SelectGroupAdapter;
import com.synomex.database.Tables;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Group;
import com.synomex.model.UserInfo;
import com.synomex.model.dto.Organization;
import com.synomex.service.ChatManager;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;
import com.synomex.widgets.IndexableListView;

import java.util.ArrayList;
import java.util.TreeMap;

public class SelectGroupFragment extends SupportBaseFragment implements SearchView.OnQueryTextListener, androidx.appcompat.widget.SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor>, Filter.FilterListener {

    public static final String TAG = SelectGroupFragment.class.getSimpleName();
    public static final int LOADER_CONTACT_ID = 1;
    /**
     * Content type passed to forwardSearchMessage together with fwdSearchMsg; defaults to 0 when
     * the argument is absent.
     */
    private int contentType;
    private boolean isShareWith;
    private boolean isShareWithMultiple;
    private ArrayList<Uri> fileUriList;
    private Uri fileUri;
    /**
     * Share file type handed to performShareAction; -1 when no type argument was given.
     */
    private int type;
    private String shareText;
    private String groupId;
    private SwipeRefreshLayout swipeLayout;
    private IndexableListView contactListView;
    private ListView listView;
    private SelectGroupAdapter adapter;
    private TextView emptyView;
    private String fwdSearchMsg;
    private ArrayList<Integer> msgRowIdList;
    private boolean isFilterWith;
    private String fwdCommandMsg;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadBundleData();
    }

    /**
     * Every field falls back to a default (null, 0, -1, false or "") when its key is missing, so
     * the click handler can test fields without checking the bundle again. With no arguments at
     * all, every field keeps its Java default.
     */
    private void loadBundleData() {
        if(getArguments() == null){
            return;
        }
        final Bundle bundle = getArguments();
        fwdSearchMsg = bundle.containsKey("extra_fwd_msg") ? bundle.getString("extra_fwd_msg") : null;
        contentType = bundle.containsKey("extra_content_type") ? bundle.getInt("extra_content_type") : 0;
        msgRowIdList = bundle.containsKey("extra_forward_msg_id") ? bundle.getIntegerArrayList("extra_forward_msg_id") : null;
        groupId = bundle.containsKey("extra_group_unikey") ? bundle.getString("extra_group_unikey") : "";
        isShareWith = bundle.containsKey("extra_is_share_with") ? bundle.getBoolean("extra_is_share_with") : false;
        isShareWithMultiple = bundle.containsKey("extra_share_with_multiple") ? bundle.getBoolean("extra_share_with_multiple") : false;
        // fileUriList and fileUri are both read from the same key; the click handler picks one of
        // them based on isShareWithMultiple.
        fileUriList = bundle.containsKey("extra_share_file_path") ? bundle.getParcelableArrayList("extra_share_file_path") : null;
        fileUri = bundle.containsKey("extra_share_file_path") ? (Uri) bundle.getParcelable("extra_share_file_path") : null;
        type = bundle.containsKey("extra_share_file_type") ? bundle.getInt("extra_share_file_type") : -1;
        shareText = bundle.containsKey("extra_share_text_message") ? bundle.getString("extra_share_text_message") : "";
        isFilterWith = bundle.containsKey("extra_is_filter_with") ? bundle.getBoolean("extra_is_filter_with") : false;
        fwdCommandMsg = bundle.containsKey("extra_fwd_command_msg") ? bundle.getString("extra_fwd_command_msg") : null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.select_contact_layout, container, false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void initView(View view) {
        emptyView = (TextView) view.findViewById(R.id.emptyElement);
        listView = (ListView) view.findViewById(R.id.lst_view);
        // View.findViewById returns the view itself when its own id matches, so contactListView
        // and listView are the same widget, seen here as an IndexableListView for fast-scroll and
        // index control.
        contactListView = (IndexableListView) listView.findViewById(R.id.lst_view);
        contactListView.setFastScrollEnabled(true);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        // Pull-to-refresh is turned off, so the color scheme only sets how the spinner would look.
        swipeLayout.setEnabled(false);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        contactListView.setOnItemClickListener(onItemClickListener);

        View groupByLayout = view.findViewById(R.id.action_group_by_layout);
        // The group-by controls in the shared layout do not apply to this list, so they are
        // hidden.
        groupByLayout.setVisibility(View.GONE);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(getActivity() instanceof ForwardActionActivity){
            ((ForwardActionActivity) getActivity()).setToolbarTitle(getString(R.string.select_contact_title));
        }
        // The adapter must exist before loadAndBindData runs, because that method passes its
        // results straight to adapter.addListItems.
        adapter = new SelectGroupAdapter(getActivity());
        // Registering this fragment means each filter pass ends in onFilterComplete, which updates
        // the empty view.
        adapter.setFilterListener(this);
        adapter.setCanShownJoinButton(false);
        contactListView.setAdapter(adapter);
        loadAndBindData();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_item_menu, menu);
        MenuItem mSearchMenuItem = menu.findItem(R.id.action_search);
        final androidx.appcompat.widget.SearchView searchView = (androidx.appcompat.widget.SearchView) mSearchMenuItem.getActionView();
        // The search hint depends on the host: inside ForwardActionActivity the generic hint is
        // shown, and anywhere else the contact-search hint is used.
        if(getActivity() instanceof ForwardActionActivity){
            searchView.setQueryHint(getString(R.string.hint_search));
        }else {
            searchView.setQueryHint(getString(R.string.hint_search_contact));
        }
        setSearchCompatViewHintAndTextColor(searchView);
        searchView.setOnQueryTextListener(this);
        setMenuListenersForSearchView(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void setMenuListenersForSearchView(Menu menu) {
        MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.action_search), new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                LogUtility.saveEventClickInfo(TAG + ",onMenuItemActionExpand(), " + menuItem.getTitle());
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                LogUtility.saveEventClickInfo(TAG + ",onMenuItemActionCollapse(), " + menuItem.getTitle());
                // Filtering on the empty string brings back the full list when the search view
                // closes.
                adapter.getFilter().filter("");// clear filter
                return true;
            }

        });
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        // Branches are checked in priority order, so a non-empty msgRowIdList wins over share,
        // search-message, filter and command arguments. For example, with ids [5, 7], a confirm
        // dialog names the group, and only a positive click forwards those rows and sets the
        // activity result. The filter and command branches return early, so only the other paths
        // reach the click log below.
        public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
            final Group item = (Group) parent.getAdapter().getItem(position);
            if(item != null){
                final UserInfo userInfo = getGroupInfo(item);
                if (getActivity() instanceof ForwardActionActivity) {
                    if (msgRowIdList != null && !msgRowIdList.isEmpty()) {
                        // The group's name is substituted into the forward_dialog_message format
                        // string.
                        String forwardMsg = String.format(getResources().getString(R.string.forward_dialog_message), userInfo.name);
                        Utility.showAlertMessageDialogAppCompact(getActivity(), forwardMsg, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //perform forward message operation
                                ChatManager.getInstance(getAppContext()).forwardMedia(msgRowIdList, userInfo.groupId, true);
                                ((ForwardActionActivity) getActivity()).setActivityResult(getActivity(), userInfo);
                            }
                        });
                    } else if (isShareWith) {
                        // A multi-share sends the Uri list, and a single share sends the one Uri.
                        if (isShareWithMultiple) {
                            ForwardActionActivity.performShareAction(getActivity(), userInfo, shareText, fileUriList, type);
                        } else {
                            ForwardActionActivity.performShareAction(getActivity(), userInfo, shareText, fileUri, type);
                        }
                    } else if (fwdSearchMsg != null) {
                        ((ForwardActionActivity) getActivity()).forwardSearchMessage(fwdSearchMsg, contentType, userInfo);
                    } else if (isFilterWith && getActivity() instanceof ForwardActionActivity) {
                        // In filter mode the chosen group goes back to the caller as a UserInfo
                        // extra with RESULT_OK, and the activity closes.
                        Intent intent = new Intent();
                        intent.putExtra("extra_file_filter_by", userInfo);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                        return;
                    } else if (fwdCommandMsg != null && getActivity() instanceof ForwardActionActivity) {
                        ((ForwardActionActivity) getActivity()).forwardCommandMessage(fwdCommandMsg, userInfo);
                        return;
                    }
                }
                LogUtility.saveEventClickInfo(TAG + " , " + "onItemClick(), " + ((userInfo == null) ? "userInfo object is null" : ""));
            }
        }
    };

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // An empty organization id becomes "", so the first selection argument is always a string.
        Organization organization = Organization.currentOrganization(getAppContext());
        String orgId = TextUtils.isEmpty(organization.getId()) ? "" : organization.getId();
        String selection = "orgID =? AND groupId IN (SELECT GroupMember.groupRefId FROM GroupMember WHERE GroupMember.memberId =?)";
        String[] selectionArgs = new String[]{orgId, AuthenticatedUser.currentUser().getUserId()};
        // Guests get a third clause and argument, so the query matches only member groups whose
        // isPublic column equals the string "false". For a guest, selectionArgs becomes {orgId,
        // userId, "false"}.
        if(AuthenticatedUser.currentUser().isGuestUser()) {
            selection = "orgID =? AND groupId IN (SELECT GroupMember.groupRefId FROM GroupMember WHERE GroupMember.memberId =?)" + " AND " + "isPublic" + " =?";
            selectionArgs = new String[]{orgId, AuthenticatedUser.currentUser().getUserId(), Boolean.toString(false)};
        }
        // Rows come back sorted by groupName, which gives the indexed map its order within each
        // index key.
        return (new CursorLoader(getActivity(), Tables.GroupTableModel.CONTENT_URI, null,
                selection, selectionArgs, "groupName ASC"));
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (contactListView != null) {
            try {
                // The cursor is regrouped into a TreeMap keyed by index string, so keys stay
                // sorted for the alphabet index. Any exception here is only printed, and the
                // adapter keeps its previous items.
                final TreeMap<String, ArrayList<Group>> contactItemHashMap = Group.getAllGroupsIndexedMapListFromCursor(cursor);
                adapter.addListItems(contactItemHashMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Runs only when both views were found in initView. The list then shows the "no group found"
     * text whenever the adapter has no rows.
     */
    private void setEmptyView() {
        if (emptyView != null && contactListView != null) {
            emptyView.setText(getResources().getString(R.string.no_group_found));
            contactListView.setEmptyView(emptyView);
        }
    }

    /**
     * Builds the argument bundle, commits a transaction that puts the new fragment into
     * R.id.container, and returns the fragment. The bundle carries forward ids and a group key but
     * no share, filter or command flags, so only the forward path can fire on a tap.
     */
    public static SelectGroupFragment pushFragment(Context context, boolean showValidUser, ArrayList<Integer> idList, String groupUnikey) {
        SelectGroupFragment fragment = new SelectGroupFragment();
        fragment.setArguments(createSelectContactFragmentBundle(showValidUser, idList, groupUnikey));
        SynomexHelper.fragmentTransaction(TAG, R.id.container, fragment, context, true);
        return fragment;
    }

    public static Bundle createSelectContactFragmentBundle(boolean showValidUser, ArrayList<Integer> idList, String groupUnikey) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_show_valid_user", showValidUser);
        // Read back in loadBundleData as msgRowIdList. A null or empty list turns off the
        // forward-confirm branch.
        bundle.putIntegerArrayList("extra_forward_msg_id", idList);
        bundle.putString("extra_group_unikey", groupUnikey);
        return bundle;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // A null query or a missing adapter leaves the event unhandled (returns false).
        if (newText != null && adapter != null) {
            // The alphabet index is only shown while no search text is entered
            contactListView.showIndexable(TextUtils.isEmpty(newText));
            adapter.getFilter().filter(newText);
            return true;
        }
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView handle a submit in its default way, because
        // filtering already happens as the text changes.
        return false;
    }

    @Override
    public void onFilterComplete(int count) {
        // setEmptyView is posted with runOnUiThread so that its view changes run on the main
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setEmptyView();
            }
        });
    }

    /**
     * Maps the current cursor row by column name. The cursor must already be positioned on a row.
     */
    protected UserInfo getGroupInfo(Cursor cursor) {
        UserInfo userInfo = new UserInfo();
        userInfo.name = cursor.getString(cursor.getColumnIndex("groupName"));
        userInfo.groupId = cursor.getString(cursor.getColumnIndex("groupId"));
        userInfo.allowedTransmissionMediumType = cursor.getString(cursor.getColumnIndex("allowedTransmissionMediumTypes"));
        return userInfo;
    }

    /**
     * Unlike the cursor version, this one also copies the profile thumbnail URL.
     */
    protected UserInfo getGroupInfo(Group group) {
        UserInfo userInfo = new UserInfo();
        userInfo.name = group.name;
        userInfo.groupId = group.groupId;
        userInfo.profileThumbURL = group.groupProfileThumbURL;
        userInfo.allowedTransmissionMediumType = group.allowTransmissionType;
        return userInfo;
    }

    /**
     * Runs the same membership query as onCreateLoader, but calls loadInBackground directly, so
     * the query runs on the calling thread. Here the organization id comes from the authenticated
     * user and not from Organization.currentOrganization.
     */
    private void loadAndBindData() {
        Cursor cursor = null;
        try {
            String selection = "orgID =? AND groupId IN (SELECT GroupMember.groupRefId FROM GroupMember WHERE GroupMember.memberId =?)";
            String[] selectionArgs = new String[]{AuthenticatedUser.currentUser().getOrgID(), AuthenticatedUser.currentUser().getUserId()};
            if(AuthenticatedUser.currentUser().isGuestUser()) {
                selection = "orgID =? AND groupId IN (SELECT GroupMember.groupRefId FROM GroupMember WHERE GroupMember.memberId =?)" + " AND " + "isPublic" + " =?";
                selectionArgs = new String[]{AuthenticatedUser.currentUser().getOrgID(), AuthenticatedUser.currentUser().getUserId(), Boolean.toString(false)};
            }
            cursor = (new androidx.loader.content.CursorLoader(getActivity(), Tables.GroupTableModel.CONTENT_URI, null,
                    selection, selectionArgs, "groupName ASC")).loadInBackground();
            // The adapter gets a map built from the cursor before the finally block closes it, so
            // the list does not depend on the cursor staying open.
            final TreeMap<String, ArrayList<Group>> contactItemHashMap = Group.getAllGroupsIndexedMapListFromCursor(cursor);
            adapter.addListItems(contactItemHashMap);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the empty view is attached, so the user sees the "no group found" text
            // and not a blank list.
            setEmptyView();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static final SupportBaseFragment newInstance(Context context) {
        return new SelectGroupFragment();
    }

    /**
     * Uses the supplied bundle as is, so loadBundleData reads whatever keys the caller chose.
     */
    public static final SupportBaseFragment newInstance(Context context, Bundle args) {
        SelectGroupFragment fragment = new SelectGroupFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void refreshAdapter(){
        // Only notifies the adapter when it already holds items, and does nothing before
        // onActivityCreated has built it.
        if(adapter != null && adapter.getCount()>0){
            adapter.notifyDataSetChanged();
        }
    }
}
