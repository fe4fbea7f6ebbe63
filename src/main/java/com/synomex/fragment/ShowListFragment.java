/*
 * Lists groups from the group content provider with search and an index bar, in a mode set by an
 * int argument: type 2 shows public groups of the user's organisation, and any other value shows
 * its non-public groups that the user belongs to. onActivityCreated reads the type, titles the
 * toolbar and starts the loader, and onLoadFinished maps the cursor into the adapter. Search text
 * drives the adapter filter. A receiver that is registered only while the fragment is resumed
 * restarts the loader on ACTION_REFRESH_LIST.
 */
package com.synomex.fragment;

import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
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
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.synomex.AppTrackerActivity;
import com.synomex.CommonActivity;
import com.synomex.R;
import com.synomex.UserCommunicationActivity;
import com.synomex.adapter.SelectGroupAdapter;
import com.synomex.adapter.ShowListDataAdapter;
import com.synomex.database.Tables;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Group;
import com.synomex.model.UserInfo;
import com.synomex.model.dto.RolePermissions;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.widgets.IndexableListView;

import java.util.ArrayList;
import java.util.TreeMap;

public class ShowListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
		SearchView.OnQueryTextListener, ShowListDataAdapter.OnBroadcastListener, Filter.FilterListener {
	
	private static final String TAG = ShowListFragment.class.getSimpleName();

	public static final String DATA_TYPE_KEY = "typeOfData";
	private IndexableListView listView;
	// 1 lists groups, any other value lists broadcasts
	private int type;

	private SelectGroupAdapter adapter;
	private TextView txtEmpty;
	private TextView txtEmptyElement;
	/**
	 * Null until the first load; setEmptyTextView uses its emptiness to tell "no groups at all"
	 * from "no search match".
	 */
	private TreeMap<String,ArrayList<Group>> groupMap;

	public static final String ACTION_REFRESH_LIST = "${applicationId}.ACTION_REFRESH_LIST";

	private RefreshListReceiver refreshListReceiver;
	/**
	 * True from onPause until onResume; onActivityCreated passes it as initLoader's first
	 * argument, where the refresh receiver always passes true.
	 */
	private boolean canReset;
	public static int CURSOR_ID = 594;
	
	/**
	 * Puts the list type in the arguments and commits the fragment into R.id.container under TAG.
	 */
	public static ShowListFragment pushFragment(Context context, int dataType, boolean addToBackStack) {
		ShowListFragment fragment = new ShowListFragment();
		Bundle fragmentArgs = new Bundle();
		fragmentArgs.putInt(DATA_TYPE_KEY, dataType);
		fragment.setArguments(fragmentArgs);
		SynomexHelper.fragmentTransaction(TAG,R.id.container, fragment,context,addToBackStack);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		refreshListReceiver = new RefreshListReceiver();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle bundle = getArguments();
		// The default -1 marks an absent key; in that case only an error is logged and no loader
		// starts, so the list stays blank.
		if (bundle != null && bundle.getInt(DATA_TYPE_KEY, -1) != -1) {
			type = bundle.getInt(DATA_TYPE_KEY);
			if (type == 1)
				((CommonActivity)getActivity()).setToolbarTitle(getResources().getString(R.string.navdrawer_item_groups));
			else
				((CommonActivity)getActivity()).setToolbarTitle(getResources().getString(R.string.navdrawer_item_broadcast));
			initLoader(canReset,CURSOR_ID,this);
		} else {
			LogUtility.printErrorMessage(TAG + " : No type received to bind data");
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu,
		    MenuInflater inflater) {
		// The host must be an AppTrackerActivity; the menu is inflated through its delegate, not
		// through the inflater passed in.
		AppTrackerActivity activity = (AppTrackerActivity) getActivity();
		activity.delegate.getMenuInflater().inflate(R.menu.show_groups_menu, menu);
		menu.findItem(R.id.menu_create).setIcon(R.drawable.ic_add_white_24dp);
		menu.findItem(R.id.menu_create).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.findItem(R.id.action_search).setVisible(true);
		SearchView searchview = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
		searchview.setOnQueryTextListener(this);
		setMenuListenersForSearchView(menu);
		setSearchCompatViewHintAndTextColor(searchview);
		// Reads the arguments without a null check, so they must be set, as pushFragment does; an
		// absent key reads as 0 and takes the broadcast branch.
		type = getArguments().getInt(DATA_TYPE_KEY);
		if (type == 1) {
			searchview.setQueryHint(getString(R.string.hint_search_groups));
			menu.findItem(R.id.menu_create).setVisible(RolePermissions.canCreateGroup());
		} else {
			searchview.setQueryHint(getString(R.string.hint_search_broadcast));
			menu.findItem(R.id.menu_create).setVisible(RolePermissions.canCreateBroadcast());
		}
	}

	/**
	 * Only when the adapter is empty does it set the type-specific text and icon and make that
	 * view the empty view; with rows, or before the view exists, nothing changes.
	 */
	private void setEmpty() {
		if (txtEmpty == null) {
			return;
		}
		if (adapter != null && adapter.isEmpty()) {
			if (type == 1) {
				txtEmpty.setText(R.string.label_you_have_no_groups);
				txtEmpty.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(R.drawable.ic_groups), null,
						null);
			} else {
				txtEmpty.setText(R.string.label_you_have_no_broadcast);
				txtEmpty.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(R.drawable.ic_broadcast_gray), null,
						null);
			}
			listView.setEmptyView(txtEmpty);
		}
	}
	
	private void setMenuListenersForSearchView(Menu menu) {
		MenuItemCompat.OnActionExpandListener expandListener = new MenuItemCompat.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				LogUtility.saveEventClickInfo(TAG
						+ ",onMenuItemActionExpand(), " + item.getTitle());
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				LogUtility.saveEventClickInfo(TAG
						+ ",onMenuItemActionCollapse(), " + item.getTitle());
				// Filtering with an empty string restores the full list once search closes.
				adapter.getFilter().filter("");
				return true;
			}
		};
		MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.action_search), expandListener);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_create:
			openGroupActivity();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void openGroupActivity() {
		AppTrackerActivity activityInstance = getActivityInstance();
		if (activityInstance == null) {
			return ;
		}
		if (type == 1) {
			activityInstance.launchCreateGroupScreen();
		} else {
			activityInstance.launchCreateBroadcastScreen();
		}
	}

	private AppTrackerActivity getActivityInstance() {
		if (getActivity() instanceof CommonActivity) {
			return (AppTrackerActivity) getActivity();
		}
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_show_list,
				container, false);
		initView(rootView);
		return rootView;
	}

	private void initView(View view) {
		listView = (IndexableListView) view.findViewById(R.id.listView);
		listView.setFastScrollEnabled(true);
		txtEmpty = (TextView) view.findViewById(R.id.txtEmpty);
		txtEmptyElement = (TextView) view.findViewById(R.id.txtEmptyElement);
		adapter = new SelectGroupAdapter(getActivity());
		listView.setAdapter(adapter);

		// Registering as filter listener routes each filter result to onFilterComplete.
		adapter.setFilterListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long itemID) {
				final Group item = (Group) parent
						.getItemAtPosition(position);
				onItemClicked(item);
			}
		});
		
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		// Type 2 binds "isPublic = 'true' AND orgID = <org>"; any other type binds isPublic to
		// "false" and adds a subquery that keeps only groups with a GroupMember row for the
		// current user. Rows sort by lower-cased name, so "beta" falls between "Alpha" and
		// "Gamma".
		String orgId = AuthenticatedUser.currentUser().getOrgID();
		String selection = "isPublic =? AND orgID =?";
		String[] selectionArgs = new String[] { Boolean.toString(true), orgId };
		
		// Anything but the broadcast type is limited to groups the current user is a member of
		if (type != 2) {
			selection = selection
					+ " AND groupId IN (SELECT GroupMember.groupRefId FROM GroupMember"
					+ " WHERE GroupMember.memberId =?)";
			// There are now three placeholders, bound in order: isPublic, orgID, memberId.
			selectionArgs = new String[] { Boolean.toString(false),orgId,
					AuthenticatedUser.currentUser().getUserId() };
		}
		return new CursorLoader(getActivity(),
				Tables.GroupTableModel.CONTENT_URI,
				null, selection, selectionArgs, "LOWER(groupName) Asc");

	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		if (adapter != null) {
			fetchAndBindData(cursor);
		}
		setEmpty();
	}

	/**
	 * A mapping failure is printed and dropped, leaving the adapter's previous rows; the cursor is
	 * closed in the finally block either way.
	 */
	private void fetchAndBindData(Cursor cursor) {
		try {
			groupMap = Group.getAllGroupsIndexedMapListFromCursor(cursor);
			adapter.addListItems(groupMap);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * If the loaded map is empty, the first-use view from setEmpty stays; otherwise, and also
	 * before any load, a search with zero hits shows the "no match" text instead.
	 */
	private void setEmptyTextView() {
		if (groupMap != null && groupMap.isEmpty()) {
			return;
		}
		if (listView != null && txtEmpty != null && txtEmptyElement != null) {
			if (type == 1) {
				txtEmptyElement.setText(R.string.no_group_found);
			} else  {
				txtEmptyElement
						.setText(R.string.no_public_group_found);
			}
			listView.setEmptyView(txtEmptyElement);
		}
		
	}

	private void onItemClicked(Group item) {
        if (item == null) {
            return;
        }
		// Public groups open only for their admins and members
		if (item.isPublic && !item.isGroupAdmin() && !item.hasJoined()) {
			return;
		}
		navigateToChatWindow(item);
	}

	/**
	 * Acts only while visible and attached: passes the group as UserInfo under
	 * "extra_user_details", starts the communication screen and finishes the host activity;
	 * exceptions are printed and swallowed.
	 */
	public void navigateToChatWindow(Group groupInfo) {
		try {
			if (isVisible() && getActivity()!= null) {
				Bundle args = new Bundle();
				args.putParcelable("extra_user_details", getUserInfo(groupInfo));
				UserCommunicationActivity.startActivity(getActivity(), args);
				getActivity().finish();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies only name, group id and allowed transmission type; other UserInfo fields keep their
	 * defaults.
	 */
	protected static UserInfo getUserInfo(Group groupItem) {
		 UserInfo userInfo = new UserInfo();
		 userInfo.name = groupItem.name;
		 userInfo.groupId = groupItem.groupId;
		 userInfo.allowedTransmissionMediumType = groupItem.allowTransmissionType;
		return userInfo;
	}
	
	
	
	/**
	 * Returns false for a null query or before the adapter exists, otherwise true even if
	 * filtering throws. The index bar shows only for an empty query: typing "a" hides it, and
	 * clearing the box restores it.
	 */
	@Override
	public boolean onQueryTextChange(String query) {
		try {
			if (query == null || this.adapter == null) {
				return false;
			}
			listView.showIndexable(TextUtils.isEmpty(query));
			this.adapter.getFilter().filter(query);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
	
	/**
	 * Unregistering here pairs with registration in onResume, so refresh broadcasts are ignored
	 * while paused.
	 */
	@Override
	public void onPause() {
		super.onPause();
		canReset = true;
		getActivity().unregisterReceiver(refreshListReceiver);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		canReset = false;
		getActivity().registerReceiver(refreshListReceiver,new IntentFilter(ACTION_REFRESH_LIST));
	}



	/**
	 * Forces the reset flag to true so the list is re-queried and rebound through onLoadFinished.
	 */
	class RefreshListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
	      initLoader(true,CURSOR_ID,ShowListFragment.this);
        }
    }

	/**
	 * Adapter callback; a non-null group goes straight to the chat screen.
	 */
	@Override
	public void onJoined(Group groupInfo) {
		if (groupInfo != null) {
			navigateToChatWindow(groupInfo);
		}
	}

	@Override
	public void onFilterComplete(int count) {
		setEmptyTextView();
	}


}
