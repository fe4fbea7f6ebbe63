/*
 * Shows the contacts that can be picked, either for a conversation or, when a group id is passed
 * in, for adding to that group. onCreate loads the user list and onCreateView builds the views and
 * the adapter. onActivityCreated then groups the users into sections, by first letter or by a
 * chosen org field tag, and hands the sections to SelectPeopleAdapter. Typing in the search box
 * filters the adapter, and pulling down starts a contact sync. When the sync finishes, the list is
 * reloaded. The grouping is picked in SingleChoiceDialog, which fetches the tags through a web
 * socket event and reports the choice back to this fragment.
 */
package com.synomex.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.synomex.App;
import com.synomex.AppTrackerActivity;
import com.synomex.CommonActivity;
import com.synomex.R;
import com.synomex.UserCommunicationActivity;
import com.synomex.UserProfileActivity;
import com.synomex.ViewContactActivity;
import com.synomex.adapter.SelectPeopleAdapter;
import com.synomex.constant.AppConstant;
import com.synomex.dao.UserFieldTagDAO;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.OrgFieldTag;
import com.synomex.model.UserFieldTag;
import com.synomex.model.UserInfo;
import com.synomex.pref.SynomexPref;
import com.synomex.service.IntegrationManager;
import com.synomex.synchronizer.ContactSynchronizer;
import com.synomex.synchronizer.GetGroupByTagsClientEvent;
import com.synomex.synchronizer.ISynchronizerStateListner;
import com.synomex.synchronizer.SynchronizerBase;
import com.synomex.synchronizer.WebSocketClientEvent;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.ThemeUtils;
import com.synomex.utils.TypefaceUtils;
import com.synomex.utils.Utility;
import com.synomex.widgets.IndexableListView;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for the menu search view, pull to refresh, ContactSynchronizer state
 * and adapter filter completion, so each of those events lands in a method of this class.
 */
public class SelectPeopleFragment extends BaseFragment implements
        SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener,
        ISynchronizerStateListner, Filter.FilterListener {

    public static final String TAG = SelectPeopleFragment.class.getSimpleName();

    /**
     * Users loaded by loadUserData, before any grouping or filtering. Its size is shown in the
     * toolbar subtitle, and a null or empty list selects the "no contacts" empty view.
     */
    private ArrayList<UserInfo> userInfoList;
    private EditText searchEditText;
    private ImageButton deleteButton;
    private IndexableListView contactListView;
    private TextView emptyView, centerEmptyView;
    private SwipeRefreshLayout swipeLayout;
    private SearchView searchView ;
    /**
     * Static, so the flag is shared by every instance of this fragment. onRefresh will not start a
     * second sync while it is true. syncContacts sets it, and stopPullToRefresh clears it, as does
     * onResume when no sync is running.
     */
    private static boolean isLoading;
    /**
     * Per-instance monitor that serialises the body of syncContacts.
     */
    private Object lock = new Object();
    /**
     * A non-empty value switches item clicks to the add-to-group flow instead of opening a
     * conversation.
     */
    private String groupId;
    private SelectPeopleAdapter adapter;
    /**
     * The grouping in use. Null means grouping by the first letter of the name, which is the only
     * mode that shows the alphabetic index.
     */
    private OrgFieldTag curOrgFieldTag;
    private SynomexPref pref = new SynomexPref(App.getInstance().getApplicationContext());
    private TextView actionGroupBy;
    private String groupName;

    /**
     * Callback from SingleChoiceDialog. A null tag means the "Name" row was chosen.
     */
    interface OnDialogItemClickListener {
        void setOnItemClickListener(OrgFieldTag orgFieldTag);
    }

    /**
     * Handles a tap on a contact in one of three ways. The signed-in user opens their own profile.
     * In group mode, a confirm dialog adds the user to the group. Otherwise a conversation opens
     * and the host activity finishes.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            UserInfo userInfo = (UserInfo) adapter.getItem(position);
            LogUtility.saveEventClickInfo(TAG + ","
                    + "onItemClick(), "+(userInfo == null ? "userInfo object is null" : ""));
            if (userInfo != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("extra_user_details", userInfo);
                // The signed-in user never gets the group or conversation flows, even in group
                // mode.
                if (AuthenticatedUser.currentUser().getUserId().equals(userInfo.getUserId())) {
                    UserProfileActivity.launchUserProfileActivity(getActivity(), null);
                } else {
                    // In group mode the tap does nothing unless the target fragment is a
                    // GroupInfoFragment, because that fragment performs the actual add.
                    if (!TextUtils.isEmpty(groupId)) {
                        final Fragment fragment = getTargetFragment();
                        if (fragment != null && (fragment instanceof GroupInfoFragment)) {
                            String displayName = userInfo.getDisplayName(-1);
                            Utility.showAlertMessageDialog(getActivity(), String.format("Add %s to %s group?", displayName, groupName), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    LogUtility.saveEventClickInfo(TAG + ",add group : dialog onClick(), OK");
                                    // This fragment is popped off the back stack before the
                                    // participant is added, so the user lands back on the group
                                    // screen.
                                    getActivity().getFragmentManager().popBackStack();

                                    ((GroupInfoFragment) fragment).addNewParticipant(userInfo);
                                }
                            });
                        }
                    } else {
                        // The host activity finishes right after the conversation starts, so Back
                        // does not return to this picker.
                        UserCommunicationActivity.startActivity(getActivity(), bundle);
                        getActivity().finish();
                    }
                }
            }
        }

    };

    /**
     * Drives the in-layout search box. Each text change updates the clear button, updates the
     * index and refilters the adapter.
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            setDeleteButtonVisibility(s.toString());
            if (curOrgFieldTag == null) {
                // The alphabetic index only applies to name grouping, so with a field tag active
                // it is left hidden whatever the query.
                contactListView.showIndexable(TextUtils.isEmpty(s.toString()));
            }

            // Filtering is asynchronous. Its result comes back through onFilterComplete, which
            // updates the empty view.
            adapter.getFilter().filter(s);
        }
    };

    /**
     * Clears any menu search query before opening the group-by dialog, so the new sections are not
     * shown through an old filter.
     */
    private View.OnClickListener actionGroupByClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(searchView !=null){
                clearSearchViewQuery(searchView);
            }
            try {
                showSingleChoiceDialog(new OnDialogItemClickListener() {
                    @Override
                    public void setOnItemClickListener(OrgFieldTag orgFieldTag) {
                        applyGroupBy(orgFieldTag);
                        LogUtility.saveEventClickInfo(TAG + ", onClick(), "+(orgFieldTag == null ? "orgFieldTag object is null" : orgFieldTag.getName()));
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Same as newInstance, but also commits the fragment into R.id.container through SynomexHelper
     * and returns it.
     */
    public static SelectPeopleFragment pushFragment(Context context, String groupId, String groupName) {
        SelectPeopleFragment selectPeopleFragment = new SelectPeopleFragment();
        selectPeopleFragment.setArguments(getBundleDataOfFragment(groupName, groupId));
        SynomexHelper.fragmentTransaction(TAG, R.id.container, selectPeopleFragment, context, true);
        return selectPeopleFragment;
    }

    /**
     * Note that getBundleDataOfFragment takes the group name first and the id second, the reverse
     * of this method's parameters.
     */
    public static SelectPeopleFragment newInstance(String groupId, String groupName) {
        SelectPeopleFragment selectPeopleFragment = new SelectPeopleFragment();
        selectPeopleFragment.setArguments(getBundleDataOfFragment(groupName, groupId));
        return selectPeopleFragment;
    }

    /**
     * Keys read back by loadBundleData. A null groupId is stored as null and read back as null.
     */
    private static Bundle getBundleDataOfFragment(String groupName, String groupId) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_group_name", groupName);
        bundle.putString("extra_group_unikey", groupId);
        return bundle;
    }

    /**
     * The order matters. loadBundleData must set groupId before loadUserData picks which users to
     * load. The views do not exist yet, so binding waits for onActivityCreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadBundleData();
        setToolbarTitle();
        loadUserData();
    }

    /**
     * The title is "People" inside CommonActivity and "Select people" inside ViewContactActivity.
     * Other hosts are left untouched.
     */
    private void setToolbarTitle() {
        if (getActivity() instanceof CommonActivity) {
            ((CommonActivity) getActivity())
                    .setToolbarTitle(getResources().getString(R.string.people));
        } else if ((getActivity() instanceof ViewContactActivity)) {
            ((ViewContactActivity) getActivity())
                    .setToolbarTitle(getResources().getString(R.string.select_people));
        }
    }

    /**
     * Shows the number of loaded users, not the number currently visible after filtering. It shows
     * 0 when the list is null.
     */
    private void setToolbarSubTitle() {
        if (getActivity() instanceof CommonActivity) {
            ((CommonActivity) getActivity()).mToolbar.setSubtitle(String
                    .format(getResources().getString(R.string.xx_contacts),
                            userInfoList == null ? 0 : userInfoList.size()));
        } else if ((getActivity() instanceof ViewContactActivity)) {
            ((ViewContactActivity) getActivity()).toolbar.setSubtitle(String
                    .format(getResources().getString(R.string.xx_contacts),
                            userInfoList == null ? 0 : userInfoList.size()));
        }
    }

    /**
     * Without arguments, groupId stays null. A missing key becomes an empty string, which
     * loadUserData treats as a group id because it only checks for null.
     */
    private void loadBundleData() {
        if (getArguments() == null) {
            return;
        }
        Bundle bundle = getArguments();
        // bundle.getString still returns null when the key was stored with a null value, so
        // newInstance(null, ...) keeps groupId null.
        groupId = bundle.containsKey("extra_group_unikey") ? bundle.getString("extra_group_unikey") : "";
        groupName = bundle.containsKey("extra_group_name") ? bundle.getString("extra_group_name") : "";
    }

    /**
     * initView must run before setListAdapter, because setListAdapter attaches the adapter to
     * contactListView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_contact_layout, container,
                false);
        initView(view);
        setListAdapter();
        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // orientation comes from BaseFragment. The index list is told about it so it can redraw
        // its letter strip for the new layout.
        this.orientation = newConfig.orientation;
        contactListView.setOrientation(orientation);
        contactListView.invalidate();

    }

    /**
     * Wires the in-layout search box to searchTextWatcher and the clear button.
     */
    private void setupSearchView(View view) {
        searchEditText = (EditText) view.findViewById(R.id.search_edit_text);
        searchEditText.setTypeface(TypefaceUtils
                .getRobotoRegularTypeface(getAppContext()));
        searchEditText.addTextChangedListener(searchTextWatcher);
        deleteButton = (ImageButton) view.findViewById(R.id.delete_button);
        searchEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        searchEditText.setHint(R.string.hint_search_contact);

        // Setting the text to "" fires searchTextWatcher, which clears the adapter filter. The
        // index is shown again only in name grouping.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtility.saveEventClickInfo("AddGroupMemberFragment , onClick(), delete button");
                searchEditText.setText("");
                deleteButton.setVisibility(View.GONE);
                setFastScrollerVisibility(curOrgFieldTag == null);
            }
        });
    }

    /**
     * Changes visibility only on a transition. The button shows once text appears and hides once
     * it is cleared, so repeated keystrokes do nothing here.
     */
    private void setDeleteButtonVisibility(String queryString) {
        if (deleteButton.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(queryString))
                deleteButton.setVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(queryString))
                deleteButton.setVisibility(View.VISIBLE);

        }
    }

    /**
     * The label is "Name" for null. For a tag it is the tag's name, or, when that is empty, the
     * name saved in prefs under the tag id by applyGroupBy or the menu handler. The whole group-by
     * row hides while the adapter has no items.
     */
    private void setActionGroupByText(OrgFieldTag orgFieldTag) {
        actionGroupBy.setText(orgFieldTag == null ? getResources().getString(R.string.name_text)
                : TextUtils.isEmpty(orgFieldTag.getName()) ? pref.getValue(orgFieldTag.getTagId()) : orgFieldTag.getName());
        if (getView() != null) {
            getView().findViewById(R.id.action_group_by_layout).setVisibility(adapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The fragment registers itself as filter listener, so every filter pass ends in
     * onFilterComplete and a fresh empty-view check.
     */
    public void setListAdapter() {
        adapter = new SelectPeopleAdapter(getActivity());
        if (adapter != null) {
            contactListView.setAdapter(adapter);
            adapter.setFilterListener(this);
        }
        contactListView.setOnItemClickListener(onItemClickListener);
        contactListView.setFastScrollEnabled(true);
        contactListView.setOrientation(orientation);
    }

    /**
     * A null groupId loads every user. Any other value, including "", loads only users not yet in
     * that group.
     */
    private void loadUserData() {
        if (groupId == null) {
            userInfoList = UserInfo.getAllUserDetails();
        } else {
            userInfoList = UserInfo.getUnGroupMemberListForGroup(getAppContext(), groupId);
        }
    }

    /**
     * Reads the tag stored in preferences, so the last chosen grouping survives leaving and
     * reopening the screen. It then rebuilds the sections and the label. The adapter must already
     * exist.
     */
    private void bindData() {
        OrgFieldTag orgFieldTag = OrgFieldTag.getOrgFieldTagByTagId(getActivity());
        curOrgFieldTag = orgFieldTag;
        setFastScrollerVisibility(curOrgFieldTag == null);
        adapter.addListItems(getAllUserInfoWithSection(orgFieldTag));
        setActionGroupByText(orgFieldTag);
    }


    /**
     * The count is ignored. setEmptyView reads the adapter state directly.
     */
    @Override
    public void onFilterComplete(int count) {
        setEmptyView();
    }


    private void setFastScrollerVisibility(boolean isVisible) {
        contactListView.showIndexable(isVisible);
    }

    /**
     * Used after a sync finishes. It reloads the users from storage and rebuilds the sections with
     * the saved grouping.
     */
    private void refreshAdapter() {
        loadUserData();
        bindData();
    }

    /**
     * The group-by row is made visible here and hidden again by setActionGroupByText when the
     * adapter is empty.
     */
    private void initView(View view) {
        emptyView = (TextView) view.findViewById(R.id.emptyElement);
        centerEmptyView = (TextView) view.findViewById(R.id.txtEmpty);

        contactListView = (IndexableListView) view
                .findViewById(R.id.lst_view);
        swipeLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        view.findViewById(R.id.action_group_by_layout).setVisibility(View.VISIBLE);
        actionGroupBy = (TextView) view.findViewById(R.id.tv_action_group_by);
        actionGroupBy.setTypeface(TypefaceUtils.getRobotoRegularTypeface(getAppContext()));
        view.findViewById(R.id.action_group_inner_layout).setOnClickListener(actionGroupByClickListener);
        // Theme id 4 gets the red secondary colour for the label and arrow, and every other theme
        // gets the secondary primary colour.
        actionGroupBy.setTextColor(AuthenticatedUser.currentUser().getThemeId()==4 ? getResources().getColor(R.color.color_red_secondary) :getResources().getColor(R.color.color_secondary_primary_300));
        ImageView ivActionGroupBy = (ImageView) view.findViewById(R.id.iv_action_group_by);
        ivActionGroupBy.setImageDrawable(Utility.getColorDrawable(getActivity(), R.drawable.ic_arrow_down_blue, AuthenticatedUser.currentUser().getThemeId()==4? R.color.color_red_secondary : R.color.color_secondary_primary_300));

        setOnScrollListnerToListView();
        setupSearchView(view);
    }

    /**
     * Pull to refresh only works while the list is scrolled to the very top.
     */
    private void setOnScrollListnerToListView() {
        contactListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int i) {

            }

            @Override
            public void onScroll(AbsListView view, int i, int i1, int i2) {
                // i is the first visible item. With the refresh layout disabled elsewhere, an
                // upward swipe scrolls the list instead of starting a sync.
                if (i == 0) {
                    swipeLayout.setEnabled(true);
                } else {
                    swipeLayout.setEnabled(false);
                }
            }
        });
    }

    /**
     * First place where both the views and the user list exist, so the sections are built and the
     * empty view is picked here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindData();

        setEmptyView();

    }

    /**
     * Inflates through the activity's delegate. The menu's group-by item is hidden because
     * grouping is reached through the in-layout row.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        ((AppTrackerActivity) getActivity()).delegate.getMenuInflater().inflate(R.menu.select_contact_menu, menu);
        searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setQueryHint(getString(R.string.hint_search_contact));
        searchView.setOnQueryTextListener(this);

        Utility.setSearchViewAppCompactCloseBtnByTheme(searchView);
        setSearchCompatViewHintAndTextColor(searchView);

        setMenuListenersForSearchView(menu);
        menu.findItem(R.id.action_group_by).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * "No contacts" takes priority when nothing was loaded at all. "No people found" is only used
     * when users exist but the current filter matches none.
     */
    private void setEmptyView() {
        if (contactListView == null)
            return;

        // If centerEmptyView is missing, the method falls through to the filtered-empty check.
        if (userInfoList == null || userInfoList.isEmpty()) {
            if (centerEmptyView != null) {
                centerEmptyView.setText(getString(R.string.you_have_no_contacts));
                contactListView.setEmptyView(centerEmptyView);
                return;
            }
        }

        if (adapter != null && adapter.isEmpty()) {
            if (emptyView != null) {
                emptyView.setText(getString(R.string.no_people_found));
                contactListView.setEmptyView(emptyView);
            }
        }
    }

    /**
     * Both callbacks return true so the search item can expand and collapse normally. They only
     * log the event.
     */
    private void setMenuListenersForSearchView(Menu menu) {
        MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.action_search), new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                LogUtility.saveEventClickInfo(TAG + ",onMenuItemActionExpand(), "+item.getTitle());
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                LogUtility.saveEventClickInfo(TAG + ",onMenuItemActionCollapse(), "+item.getTitle());
                return true;
            }
        });
    }

    /**
     * action_search is consumed without work, because SearchView handles it through
     * onQueryTextChange.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        LogUtility.saveEventClickInfo(TAG + ",onOptionsItemSelected(), "+ Utility.getOptionMenuTitle(item, true));
        switch (item.getItemId()) {
            case R.id.action_search: {
                break;
            }
            case R.id.action_group_by: {
                // Persists the choice exactly as applyGroupBy does, but only refreshes the list
                // and leaves the group-by label unchanged.
                showSingleChoiceDialog(new OnDialogItemClickListener() {

                    @Override
                    public void setOnItemClickListener(OrgFieldTag orgFieldTag) {
                        pref.setUserFieldTagId(orgFieldTag == null ? "" : orgFieldTag.getTagId());
                        if (orgFieldTag != null)
                            pref.setValue(orgFieldTag.getTagId(), orgFieldTag.getName());
                        updateList(orgFieldTag);
                        LogUtility.saveEventClickInfo(TAG + ", setOnItemClickListener(), "+(orgFieldTag == null ? "orgFieldTag object is null" : orgFieldTag.getName()));
                    }
                });
                break;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }


    /**
     * Posts the rebuild to the UI thread, so it can be called from any thread. It is skipped if
     * the adapter has not been created yet.
     */
    public void updateList(final OrgFieldTag orgFieldTag) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (adapter != null) {
                    curOrgFieldTag = orgFieldTag;
                    setFastScrollerVisibility(orgFieldTag == null);
                    adapter.addListItems(getAllUserInfoWithSection(orgFieldTag));
                }
            }
        });
    }

    /**
     * The listener is set on the dialog's field directly. If the dialog is recreated, the field is
     * empty and the dialog falls back to its target fragment, which is why setTargetFragment is
     * also called.
     */
    private void showSingleChoiceDialog(final OnDialogItemClickListener onItemListener) {
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                DialogFragment newFragment = new SingleChoiceDialog();
                ((SingleChoiceDialog) newFragment).mListener = onItemListener;
                newFragment.setTargetFragment(SelectPeopleFragment.this, 0);
                newFragment.show(getFragmentManager(), "Dialog");
            }
        });
    }

    /**
     * Sets isLoading before checking the network. Without a connection, stopPullToRefresh(true)
     * runs, which clears the flag and the spinner without showing the "updated" message.
     */
    private void syncContacts() {
        synchronized (lock) {
            isLoading = true;
            if (Utility.isNetworkAvailable(getActivity())) {
                ContactSynchronizer synchronizer = ContactSynchronizer
                        .getInstance();
                // The sync runs on the synchronizer's side. Completion returns through
                // synchronizerFinish because onResume registered this fragment as a state
                // listener.
                synchronizer.startContactSyncTask(SynchronizerBase.ExecutionMode.LIGHT);

            } else {
                Utility.showMessage(getActivity(), "Server connection error.");
                stopPullToRefresh(true);
            }
        }

    }

    /**
     * The listener is registered on every resume and removed on every pause. If a sync started
     * elsewhere is still running, the spinner is shown. Otherwise a stale isLoading left from an
     * earlier instance is cleared.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((AppTrackerActivity) getActivity()).invalidate();
        addContactStateChangeListner();
        if (ContactSynchronizer.getInstance().isSyncInProgress())
            this.swipeLayout.setRefreshing(true);
        else
            isLoading = false;

    }

    /**
     * Stopping the spinner here means stopPullToRefresh finds it not refreshing if a sync ends
     * while paused. In that case the list is only rebuilt the next time a sync finishes while the
     * spinner shows.
     */
    @Override
    public void onPause() {
        super.onPause();
        removeContactStateChangeListner();
        if (swipeLayout != null) {
            swipeLayout.setRefreshing(false);
            swipeLayout.destroyDrawingCache();
            swipeLayout.clearAnimation();
        }
    }

    /**
     * The list is reloaded and the subtitle updated only when the spinner was showing, so a finish
     * with no pull in progress changes nothing visible.
     */
    private void stopPullToRefresh(boolean isServerConnectionError) {
        try {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (swipeLayout.isRefreshing()) {
                        swipeLayout.setRefreshing(false);
                        if (!isServerConnectionError) {
                            Utility.showMessage(getAppContext(),
                                    R.string.msg_your_contact_list_has_been_updated);
                        }

                        if (adapter != null) {
                            refreshAdapter();
                            setToolbarSubTitle();
                        }
                    }
                    isLoading = false;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared right away as well as inside the posted runnable, so a new pull can start even
        // before the UI thread runs that runnable.
        isLoading = false;
    }

    /**
     * Returning false leaves submit handling to SearchView. Filtering already happens on each
     * change.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // A null adapter means the views are not built yet, so the query is reported as unhandled.
        if (s == null || adapter == null)
            return false;
        // Same index rule as searchTextWatcher: the index is shown only for an empty query under
        // name grouping.
        contactListView.showIndexable(TextUtils.isEmpty(s) && curOrgFieldTag == null);
        adapter.getFilter().filter(s);
        return true;
    }

    private void addContactStateChangeListner() {
        ContactSynchronizer synchronizer = ContactSynchronizer.getInstance();
        synchronizer.addStateListner(this);

    }

    private void removeContactStateChangeListner() {
        ContactSynchronizer synchronizer = ContactSynchronizer.getInstance();
        synchronizer.removeStateListner(this);
    }

    @Override
    public void synchronizerStart(SynchronizerBase synchronizerBase) {

    }

    @Override
    public void synchronizerStateChange(SynchronizerBase synchronizerBase) {

    }

    /**
     * Called for every sync this fragment listens to, not only ones it started itself.
     */
    @Override
    public void synchronizerFinish(SynchronizerBase synchronizerBase) {
        stopPullToRefresh(false);
    }

    /**
     * Ignores further pulls while a sync started from here is marked as loading.
     */
    @Override
    public void onRefresh() {
        if (!isLoading)
            syncContacts();
    }

    /**
     * Orders section keys case-insensitively, putting "#" after all other keys and "" after "#".
     * For example, keys "b", "#" and "a" come out as a, b, #, because compare("#", "a") returns a
     * positive value.
     */
    public static final Comparator SORT_BY_NAME_FIELD = new Comparator() {

        @Override
        public int compare(Object lhs, Object rhs) {

            String frstString = (String) lhs;
            if (frstString.isEmpty())
                return Integer.MAX_VALUE;

            String scndString = (String) rhs;
            if (scndString.isEmpty())
                return Integer.MIN_VALUE;

            if (frstString.compareToIgnoreCase("#") == 0) {
                return Integer.MAX_VALUE;
            } else if (scndString.compareToIgnoreCase("#") == 0) {
                return Integer.MIN_VALUE;
            } else {
                return frstString.toLowerCase().compareToIgnoreCase(
                        scndString.toLowerCase());
            }
        }
    };

    /**
     * Orders date section keys written as "MMM dd, yyyy" chronologically, with "" kept last. If
     * either key fails to parse, it falls back to a case-insensitive text comparison.
     */
    public static final Comparator SORT_BY_DATE_FIELD = new Comparator() {

        @Override
        public int compare(Object lhs, Object rhs) {

            String frstString = (String) lhs;
            if (frstString.isEmpty())
                return Integer.MAX_VALUE;

            String scndString = (String) rhs;
            if (scndString.isEmpty())
                return Integer.MIN_VALUE;

            try {
                // Parsing uses the device's default locale, the same one Utility.getFormattedDate
                // presumably used to write the keys.
                SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
                return sdf.parse((String) lhs).compareTo(sdf.parse((String) rhs));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return frstString.compareToIgnoreCase(scndString);

        }
    };

    /**
     * Groups this fragment's loaded users with the given tag.
     */
    public Map<String, ArrayList<UserInfo>> getAllUserInfoWithSection(OrgFieldTag orgFieldTag) {
        return getAllUserInfoWithSection(userInfoList, orgFieldTag);
    }

    /**
     * The tag id is saved as "" for the Name row. The tag name is saved under its tag id so
     * setActionGroupByText can show it even when a later tag object has no name.
     */
    private void applyGroupBy(OrgFieldTag orgFieldTag) {
        pref.setUserFieldTagId(orgFieldTag == null ? "" : orgFieldTag.getTagId());
        if (orgFieldTag != null)
            pref.setValue(orgFieldTag.getTagId(), orgFieldTag.getName());
        updateList(orgFieldTag);
        setActionGroupByText(orgFieldTag);
    }

    /**
     * Builds the sections in two passes. Users are first bucketed into a LinkedHashMap, keeping
     * their original order inside each bucket. The buckets are then copied into a TreeMap ordered
     * by the matching comparator. With a tag, each user's key comes from their stored value for
     * that tag. Without one, it is the lowercased first letter of the name.
     */
    public static Map<String, ArrayList<UserInfo>> getAllUserInfoWithSection(ArrayList<UserInfo> userInfoList, OrgFieldTag orgFieldTag) {
        Map<String, ArrayList<UserInfo>> userInfoMap = new LinkedHashMap<String, ArrayList<UserInfo>>();
        if (orgFieldTag != null) {
            // Maps a user id to that user's value for the tag. A user with no entry gets null, and
            // getSectionByFieldType turns that into the "" section.
            Map<String, UserFieldTag> userWithFieldTag = new UserFieldTagDAO(App.getInstance().getApplicationContext()).getAllUserFieldTagByTagIdMap(App.getInstance().getApplicationContext(), orgFieldTag);
            for (UserInfo userInfo : userInfoList) {
                String sectionKey = getSectionByFieldType(userWithFieldTag.get(userInfo.getUserId()));
                if (userInfoMap.containsKey(sectionKey)) {
                    ArrayList<UserInfo> userInfos = userInfoMap.get(sectionKey);
                    userInfos.add(userInfo);
                    userInfoMap.put(sectionKey, userInfos);
                } else {
                    ArrayList<UserInfo> userInfos = new ArrayList<>();
                    userInfos.add(userInfo);
                    userInfoMap.put(sectionKey,
                            userInfos);
                }
            }
        } else {
            for (UserInfo sub : userInfoList) {
                // Examples: "Alice" gives "a", "bob" gives "b", and "3M" or an empty name gives
                // "#", because only letters get their own section.
                String firstChar = Utility.isEmpty(sub.name) ? "" : String
                        .valueOf(sub.name.charAt(0)).toLowerCase();
                if (TextUtils.isEmpty(firstChar)
                        || !Character.isLetter(firstChar.charAt(0)))
                    firstChar = "#";

                if (userInfoMap.containsKey(firstChar)) {
                    userInfoMap.get(firstChar).add(sub);
                } else {
                    ArrayList<UserInfo> subs = new ArrayList<UserInfo>();
                    subs.add(sub);
                    userInfoMap.put(firstChar, subs);
                }
            }
        }

        Comparator comparator;

        // Field type 2 holds dates, so those sections are ordered chronologically
        if (orgFieldTag != null) {
            comparator = orgFieldTag.getFieldType() == AppConstant.FieldType.DATE_PICKER ? SORT_BY_DATE_FIELD : SORT_BY_NAME_FIELD;
        } else {
            comparator = SORT_BY_NAME_FIELD;
        }
        // The TreeMap also uses the comparator to decide key equality. Keys that compare as 0
        // become one entry, and putAll keeps the list of the later one.
        Map<String, ArrayList<UserInfo>> sortedMap = new TreeMap<>(comparator);
        sortedMap.putAll(userInfoMap);
        return sortedMap;
    }

    /**
     * Turns one user's tag value into a section key. A date is converted to local time and
     * formatted as "MMM dd, yyyy". Text is lowercased and trimmed, so "Sales " and "sales" share a
     * section. A missing tag, an empty value or any other field type gives "".
     */
    public static String getSectionByFieldType(UserFieldTag userFieldTag) {
        if (userFieldTag == null) return "";
        switch (userFieldTag.getOrgFieldTag().getFieldType()) {
            case AppConstant.FieldType.DATE_PICKER:
                return !TextUtils.isEmpty(userFieldTag.getValue()) ? Utility.getFormattedDate("MMM dd, yyyy", Utility.convertUTCDateToLocalDate(userFieldTag.getValue())) : "";
            case AppConstant.FieldType.TEXTBOX:
                return !TextUtils.isEmpty(userFieldTag.getValue()) ? userFieldTag.getValue().toLowerCase().trim() : "";
            default:
                return "";
        }

    }
    /**
     * Single-choice rows for the group-by dialog. Row 0 is the "Name" placeholder that
     * updateDialogUI inserts, which has a name but no tag id.
     */
    public static class GroupByListArrayAdapter extends ArrayAdapter<OrgFieldTag> {
        ArrayList<OrgFieldTag> orgFieldTags;
        Context context;

        public GroupByListArrayAdapter(Context context, ArrayList<OrgFieldTag> orgFieldTags) {
            super(context, android.R.layout.simple_list_item_single_choice, orgFieldTags);
            this.orgFieldTags = orgFieldTags;
            this.context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // super.getView inflates simple_list_item_single_choice, whose root is a
            // CheckedTextView, so the cast holds for the standard layout.
            CheckedTextView textView = (CheckedTextView) super.getView(position, convertView, parent);
            // A white header takes the theme's primary colour (a white mark would not show on the
            // white rows). A header color that Color.parseColor rejects is caught, leaving the
            // default check mark tint.
            try {
                textView.setCheckMarkTintList(ColorStateList.valueOf(TextUtils.isEmpty(IntegrationManager.appHeaderColor) || IntegrationManager.isWhiteColor ? ContextCompat.getColor(context, ThemeUtils.getPrimaryColor(AuthenticatedUser.currentUser())) : Color.parseColor(IntegrationManager.appHeaderColor)));

            } catch (Exception e) {
                e.printStackTrace();
            }
            textView.setText(orgFieldTags.get(position).getName());
            return textView;
        }

        /**
         * orgFieldTags is the same list the ArrayAdapter was given, so adding or removing here is
         * what the view sees once notifyDataSetChanged runs.
         */
        public void addListItems(ArrayList<OrgFieldTag> newOrgFieldTags) {
            orgFieldTags.addAll(newOrgFieldTags);
            notifyDataSetChanged();
        }

        public void removeListItems(ArrayList<OrgFieldTag> removeItems) {
            orgFieldTags.removeAll(removeItems);
            notifyDataSetChanged();
        }

        @Override
        public OrgFieldTag getItem(int i) {
            return orgFieldTags.get(i);
        }

        /**
         * Returns the row to pre-check for the saved grouping. The scan starts at 1 because row 0
         * is the Name placeholder, which has no tag id. A match is made on name or tag id,
         * ignoring case. Null, or no match, selects row 0.
         */
        public int getLastSelectionByName(OrgFieldTag orgFieldTag) {
            if (orgFieldTag == null) return 0;
            for (int i = 1; i < orgFieldTags.size(); i++)
                if (orgFieldTags.get(i).getName().equalsIgnoreCase(orgFieldTag.getName())) {
                    return i;
                } else if (orgFieldTags.get(i).getTagId().equalsIgnoreCase(orgFieldTag.getTagId())) {
                    return i;
                }
            return 0;
        }

        @Override
        public int getPosition(OrgFieldTag item) {
            return super.getPosition(item);
        }

        @Override
        public long getItemId(int i) {
            return super.getItemId(i);
        }

        /**
         * The count comes from the shared list, so it matches what addListItems and
         * removeListItems left there.
         */
        @Override
        public int getCount() {
            return orgFieldTags.size();
        }
    }


    /**
     * Fetches the org's field tags as soon as the dialog is created. It shows a progress wheel
     * until the reply arrives, then fills the list, or shows the empty layout on failure.
     */
    public static class SingleChoiceDialog extends DialogFragment implements IWebSocketClientEvent {
        /**
         * Set by showSingleChoiceDialog. If it is null, for example after the dialog is recreated,
         * clicks go to the target fragment instead.
         */
        private OnDialogItemClickListener mListener;
        private ListView groupByListView;
        private ProgressWheel progressWheel;
        private LinearLayout emptyLayout;
        private View view;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // The event is given the main looper, so its reply should arrive on the UI thread
            // after this method returns, by which time groupByListView and the other views exist.
            callGetGroupByTagApi();
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
            // The only button is a positive one labelled "Cancel", and all it does is dismiss the
            // dialog.
            builder.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    LogUtility.saveEventClickInfo(SelectPeopleFragment.TAG + ", onClick(), Group by dialog");
                    dialog.dismiss();
                }
            });
            // Get the layout inflater
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflate and set the layout for the dialog
            // Pass null as the parent view because its going in the dialog layout
            view = inflater.inflate(R.layout.single_choice_dialog_layout, null, false);
            builder.setView(view);

            try {
                // An empty header colour falls back to the theme's primary colour. A string that
                // Color.parseColor rejects is caught, leaving the layout's default background.
                view.findViewById(R.id.tvTitleDialog).setBackgroundColor(TextUtils.isEmpty(IntegrationManager.appHeaderColor) ? ContextCompat.getColor(getActivity(), ThemeUtils.getPrimaryColor(AuthenticatedUser.currentUser())) :
                        Color.parseColor(IntegrationManager.appHeaderColor));
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((TextView) view.findViewById(R.id.tvTitleDialog)).setTextColor(AuthenticatedUser.currentUser().getThemeId() == 2 ? getResources().getColor(R.color.primary_text_default_material_light) : getResources().getColor(R.color.primary_text_default_material_dark));

            groupByListView = (ListView) view.findViewById(R.id.menu_list);
            progressWheel = (ProgressWheel) view.findViewById(R.id.loading_wheel);
            emptyLayout = (LinearLayout) view.findViewById(R.id.emptyLayout);
            showProgressLoading(true);

            groupByListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    LogUtility.saveEventClickInfo(SelectPeopleFragment.TAG + ", " + " Group by dialog onItemClick(), " + position);
                    // Row 0 is the Name placeholder, so it maps to null, which selects name
                    // grouping.
                    OrgFieldTag chosenTag = position == 0 ? null : (OrgFieldTag) parent.getAdapter().getItem(position);
                    if (mListener != null) {
                        mListener.setOnItemClickListener(chosenTag);
                    } else if (getTargetFragment() instanceof SelectPeopleFragment) {
                        ((SelectPeopleFragment) getTargetFragment()).applyGroupBy(chosenTag);
                    }
                    // The dialog dismisses after any row click, whichever path handled the choice.
                    SingleChoiceDialog.this.dismiss();
                }
            });

            return builder.create();
        }

        /**
         * An error, a missing array, or any cast or JSON failure hides the progress wheel and
         * shows the empty layout.
         */
        @Override
        public void onFinish(com.synomex.model.Error error, Object result, WebSocketClientEvent clientEvent) {
            try {
                if (error != null) {
                    showLoadFailed();
                    return;
                }
                // The reply must be a JSONObject whose "data" field holds a JSONArray. Any other
                // shape throws a ClassCastException, which is caught below.
                JSONArray jsonArray = (JSONArray) Utility.getJsonObjectValue((JSONObject) result, "data");
                if (jsonArray == null) {
                    showLoadFailed();
                    return;
                }
                updateDialogUI(jsonArray);
            } catch (Exception e) {
                e.printStackTrace();
                showLoadFailed();
            }
        }

        /**
         * Returns quietly if the dialog is no longer attached, because there is no activity to
         * post to.
         */
        private void showLoadFailed() {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgressLoading(false);
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            });
        }

        /**
         * Turns each array entry into an OrgFieldTag with name, id and field type. The list is
         * then built on the UI thread: it is sorted, the Name row is put at the top, and the saved
         * grouping is pre-checked.
         */
        private void updateDialogUI(JSONArray dataResponseArray) throws JSONException {

            if (dataResponseArray == null) return;

            final ArrayList<OrgFieldTag> fieldTagList = new ArrayList<>();
            JSONObject jsonObject1;
            for (int i = 0; i < dataResponseArray.length(); i++) {
                jsonObject1 = dataResponseArray.getJSONObject(i);
                // getJSONObject throws rather than returning null for a non-object entry, so such
                // an entry aborts the loop and onFinish shows the empty layout.
                if (jsonObject1 == null) continue;
                OrgFieldTag orgFieldTag = new OrgFieldTag();
                orgFieldTag.setName((String) Utility.getJsonObjectValue(jsonObject1,"name"));
                orgFieldTag.setTagId((String) Utility.getJsonObjectValue(jsonObject1,"_id"));
                orgFieldTag.setFieldType(Utility.getJsonObjectIntValue(jsonObject1, "fieldType"));
                fieldTagList.add(orgFieldTag);
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    showProgressLoading(false);
                    if (fieldTagList.size() > 0)
                        Collections.sort(fieldTagList);
                    OrgFieldTag orgFieldTag = new OrgFieldTag();
                    orgFieldTag.setName(App.getInstance().getString(R.string.name_text));
                    fieldTagList.add(0, orgFieldTag);
                    GroupByListArrayAdapter arrayAdapter = new GroupByListArrayAdapter(getActivity(), fieldTagList);
                    groupByListView.setAdapter(arrayAdapter);
                    groupByListView.setVisibility(View.VISIBLE);
                    groupByListView.clearChoices();
                    // Uses the same preference-backed tag as bindData, so the checked row matches
                    // the grouping currently on screen.
                    groupByListView.setItemChecked(arrayAdapter.getLastSelectionByName(OrgFieldTag.getOrgFieldTagByTagId(getActivity())), true);

                    view.invalidate();

                }
            });

        }

        /**
         * Only the wheel is toggled here. The list and empty layout are shown by updateDialogUI
         * and showLoadFailed.
         */
        public void showProgressLoading(boolean isVisible) {

            progressWheel.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }

        /**
         * With no network, it shows a message and returns before firing the event.
         */
        public void callGetGroupByTagApi() {

            try {

                if (!Utility.isNetworkAvailable(App.getInstance())) {
                    Utility.showMessage(App.getInstance(), R.string.network_connection_not_available);
                    return;

                }
                GetGroupByTagsClientEvent getTagNameEvent = new GetGroupByTagsClientEvent(App.getInstance());

                getTagNameEvent.setListener(this);
                // Makes the event deliver onFinish on the main thread.
                getTagNameEvent.setLooper(Looper.getMainLooper());
                getTagNameEvent.fire();

            } catch (Exception e) {
                // Any exception while building or firing the event is logged and its message is
                // shown as a toast.
                LogUtility.printErrorMessage(SelectPeopleFragment.class.getSimpleName(), e);
                Utility.showMessage(App.getInstance(), e.getMessage());
            }
        }

    }

}
