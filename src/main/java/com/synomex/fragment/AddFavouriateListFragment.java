/*
 * Lets the user pick from a combined list of users and groups shown in an indexable, sectioned
 * RecyclerView, with a search box in the toolbar that filters the adapter. onCreate records the
 * orientation and sets the title. onCreateView builds the list through initView and
 * setupRecycleView, and onActivityCreated then fills it through onDidLoadData. Because the
 * instance is retained, contactList lasts across recreation and is loaded only while empty. The
 * adapter reports each filter result to onFilterComplete, which shows or hides the empty-state
 * text, and the done item closes the whole activity.
 */
package com.synomex.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Filter;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synomex.AppTrackerActivity;
import com.synomex.CommonActivity;
import com.synomex.R;
import com.synomex.adapter.AddFavouriateListAdapter;
import com.synomex.delegate.RecyclerItemClickListener;
import com.synomex.model.Group;
import com.synomex.model.UserInfo;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;
import com.synomex.widgets.IndexableRecyclerView;

import java.util.ArrayList;

public class AddFavouriateListFragment extends BaseFragment implements SearchView.OnQueryTextListener, RecyclerItemClickListener.OnItemClickListener, Filter.FilterListener {
    public static final String TAG = AddFavouriateListFragment.class.getSimpleName();

    private AddFavouriateListAdapter mAdapter;
    public IndexableRecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private TextView txtEmptyView;
    public ArrayList<UserInfo> contactList = new ArrayList<>();
    int orientation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the keyboard pan the host window instead of resizing it, so the list keeps its
        // size while the user types in the search box.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Saved before any view exists, because setupRecycleView passes it to the index view.
        orientation = getResources().getConfiguration().orientation;
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // Requires the host activity to be a CommonActivity, or the cast throws.
        setToolbarTitle();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Stores the new orientation and passes it to the index view, then redraws so the index
        // matches the new layout.
        orientation = newConfig.orientation;
        mRecyclerView.setOrientation(orientation);
        mRecyclerView.invalidate();
    }

    public static AddFavouriateListFragment pushFragment(Context context,
                                                     boolean addAfterReplace) {
        // The new fragment is handed to SynomexHelper, which places it in R.id.container under
        // TAG. It is also returned so the caller can keep a reference.
        AddFavouriateListFragment selectPeopleFragment = new AddFavouriateListFragment();
        SynomexHelper.fragmentTransaction(TAG,
                R.id.container, selectPeopleFragment, context, addAfterReplace);
        return selectPeopleFragment;
    }


    public void setToolbarTitle() {
        ((CommonActivity) getActivity()).setToolbarTitle(getString(R.string.select_contact_title));
    }

    private void setupRecycleView(View view) {
        mRecyclerView = (IndexableRecyclerView) view.findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setFastScrollEnabled(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new AddFavouriateListAdapter(getActivity());
        // Each filter pass calls back into onFilterComplete with the number of matches.
        mAdapter.setFilterListener(this);
        // Turns on section headers, which fit the sectioned list built in onDidLoadData.
        mAdapter.setSection(true);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOrientation(orientation);
    }

    protected AddFavouriateListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_favouriate_list_fragment, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onDidLoadData();
    }

    /**
     * This function is used to initialize the menu options
     *
     * @param menu     :menu item
     * @param inflator :MenuInflater to inflate menu item
     */

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflator) {
        ((AppTrackerActivity) getActivity()).delegate
                .getMenuInflater().inflate(R.menu.done_item_menu, menu);
        menu.findItem(R.id.action_search).setVisible(true);
        // The action view may be missing, so the search setup only runs when a SearchView is
        // found.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        if (searchView != null) {
            searchView.setQueryHint(getString(R.string.hint_search));
            setSearchCompatViewHintAndTextColor(searchView);
            searchView.setOnQueryTextListener(this);
            MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.action_search), new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    LogUtility.saveEventClickInfo(TAG + " , onMenuItemActionExpand(), " + item.getTitle());
                    // Returning true lets the search item expand and collapse normally; these
                    // callbacks only log.
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    LogUtility.saveEventClickInfo(TAG + " , onMenuItemActionCollapse(), " + item.getTitle());
                    return true;
                }
            });
        }

        super.onCreateOptionsMenu(menu, inflator);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtility.saveEventClickInfo(TAG + ", onOptionsItemSelected(), "
                + Utility.getOptionMenuTitle(item, true));
        if (item.getItemId() == R.id.menu_done) {
            // Done closes the whole activity rather than just this fragment, and the item is still
            // passed on to super afterward.
            getActivity().finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(View view, int position) {


    }

    @Override
    public void onItemLongPress(View view, int position) {
    }

    @Override
    public void onOtherViewClick(View view, int position) {
    }

    /**
     * Search functionality Fetching related letters
     *
     * @param query
     */

    @Override
    public boolean onQueryTextChange(String query) {
        // A null query or a missing adapter returns false, which tells SearchView the change was
        // not handled.
        if (query != null && mAdapter != null) {
            mAdapter.getFilter().filter(query);
            // The index bar shows only when the query is empty. Typing "a" hides it, and clearing
            // the box brings it back.
            mRecyclerView.showIndexable(TextUtils.isEmpty(query));
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returns false so SearchView handles the submit itself, since the filtering already
        // happens on every keystroke.
        return false;
    }

    public void initView(View view) {
        setupRecycleView(view);
        txtEmptyView = (TextView) view.findViewById(R.id.emptyElement);
    }


    public void onDidLoadData() {
        // Loads only while the list is empty. Users come first and groups are appended after them.
        // A retained instance reuses this cached list when its view is rebuilt.
        if (contactList.isEmpty()) {
            contactList = UserInfo.getAllUserDetails();
            contactList.addAll(Group.getAllGroupsDetails(getActivity()));
        }
        if (getAdapter() != null && contactList != null) {
            // Passes the list through SelectPeopleFragment.getAllUserInfoWithSection, with null as
            // the second argument, so the adapter receives it in sectioned form.
            getAdapter().addListItem(SelectPeopleFragment.getAllUserInfoWithSection(contactList, null));
        }
        // Sets the empty-state view for the first load, using a count of 0 when there is no
        // adapter.
        onFilterComplete(getAdapter() == null ? 0 : getAdapter().getItemCount());
    }

    @Override
    public void onFilterComplete(int count) {
        // A count of 0, such as a filter that matches nothing, shows the empty text, and any
        // positive count hides it.
        txtEmptyView.setVisibility((count <= 0) ? View.VISIBLE
                : View.GONE);
        txtEmptyView.setText(R.string.no_record_found);
    }
}
