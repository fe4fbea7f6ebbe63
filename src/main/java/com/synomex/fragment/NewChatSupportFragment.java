/*
 * Shows a sectioned list of the users found for the tag id passed in the arguments, and opens a
 * conversation with the user who is tapped. onCreateView reads the arguments, finds the views,
 * builds the adapter and then loads the users, in that order. Query text from the options menu
 * search view filters the adapter. Each finished filter pass calls setEmptyView, which checks the
 * unfiltered userInfos list to choose which message to show.
 */
package com.synomex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synomex.R;
import com.synomex.UserCommunicationActivity;
import com.synomex.UserProfileActivity;
import com.synomex.adapter.SelectPeopleAdapterRecyclerView;
import com.synomex.delegate.RecyclerItemClickListener;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.UserInfo;
import com.synomex.utils.Utility;
import com.synomex.widgets.IndexableRecyclerView;

import java.util.ArrayList;

public class NewChatSupportFragment extends SupportBaseFragment implements SearchView.OnQueryTextListener,
		RecyclerItemClickListener.OnItemClickListener, Filter.FilterListener {
	public final static String TAG = FieldTagSupportFragment.class
			.getSimpleName();
	private SelectPeopleAdapterRecyclerView peopleAdapter;
	private IndexableRecyclerView peopleRV;

	// Empty view
	private TextView emptyView;
	private SearchView searchView;
	private TextView txtEmpty;
	private String tagId;
	/**
	 * Unfiltered result of the tag lookup; setEmptyView reads it to tell a tag with no users from
	 * a query that matched nothing.
	 */
	private ArrayList<UserInfo> userInfos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.field_tags_layout_rv, container,
				false);
		// loadBundleData must run before bindData because the lookup uses tagId, and
		// setupRecyclerViewAdapter must run before bindData because bindData adds items to
		// peopleAdapter.
		loadBundleData();
		initView(view);
		setupRecyclerViewAdapter();
		bindData();
		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.select_contact_menu, menu);

		searchView = (SearchView) MenuItemCompat.getActionView(menu
				.findItem(R.id.action_search));
		Utility.setSearchViewAppCompactCloseBtnByTheme(searchView);
		searchView.setQueryHint(getString(R.string.hint_search));
		setSearchCompatViewHintAndTextColor(searchView);
		searchView.setOnQueryTextListener(this);
	}

	/**
	 * Initialize the global variables
	 * 
	 * @param view
	 */
	@Override
	public void initView(View view) {
		emptyView = (TextView) view.findViewById(R.id.emptyElement);
		peopleRV = (IndexableRecyclerView) view.findViewById(R.id.lst_view);
		txtEmpty = (TextView) view.findViewById(R.id.txtEmpty);
	}

	/**
	 * Opens the communication screen of the clicked user, or the own profile.
	 */
	@Override
	public void onItemClick(View view, int position) {
		UserInfo userInfo = (UserInfo) peopleAdapter.getItem(position);
		// Returns without navigating when the adapter yields no user at this position.
		if (userInfo == null)
			return;
		Bundle userBundle = new Bundle();
		userBundle.putParcelable("extra_user_details", userInfo);
		AuthenticatedUser user = AuthenticatedUser.currentUser();
		// Tapping your own entry opens your profile and keeps this screen; any other user opens
		// the conversation screen and finishes the host activity, so Back does not return here.
		if (user.getUserId().equals(userInfo.getUserId())) {
			UserProfileActivity.launchUserProfileActivity(getActivity(), null);
		} else {
			UserCommunicationActivity.startActivity(getActivity(), userBundle);
			getActivity().finish();
		}
	}

	@Override
	public void onItemLongPress(View view, int position) {
	}

	@Override
	public void onOtherViewClick(View view, int position) {
	}

	@Override
	public void onFilterComplete(int count) {
		setEmptyView();
	}

	@Override
	public boolean onQueryTextChange(String text) {
		// Returns true only when filtering was started; a null query or a missing adapter leaves
		// the query to the search view's default handling.
		if (text != null && peopleAdapter != null) {
			peopleAdapter.getFilter().filter(text);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	private void loadBundleData() {
		if (getArguments() == null) {
			return;
		}
		Bundle bundle = getArguments();
		// A missing key leaves tagId null, and that null is passed unchanged to the lookup in
		// bindData.
		tagId = bundle.containsKey("extra_tag_id") ? bundle
				.getString("extra_tag_id") : null;

	}

	public void setupRecyclerViewAdapter() {
		peopleRV.setHasFixedSize(true);
		peopleRV.setFastScrollEnabled(false);
		peopleRV.setOrientation(orientation);
		RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(
				getActivity());
		peopleRV.setLayoutManager(layoutManager);
		peopleAdapter = new SelectPeopleAdapterRecyclerView(getActivity());
		if (peopleAdapter != null) {
			peopleRV.setAdapter(peopleAdapter);
			peopleAdapter.setFilterListener(this);
			peopleAdapter.setSection(true);
			peopleAdapter.setItemClickListener(this);
		}
		peopleRV.setAdapter(peopleAdapter);
	}

	private void setEmptyView() {
		// Both views are hidden first, so at most one message shows. Example: a tag with no users
		// shows "no people found"; five users with a query that matches none leaves the adapter
		// empty and shows "no member available" instead.
		emptyView.setVisibility(View.GONE);
		txtEmpty.setVisibility(View.GONE);
		if (peopleRV != null && peopleAdapter != null) {
			if (userInfos == null || userInfos.isEmpty()) {
				emptyView.setVisibility(View.GONE);
				txtEmpty.setVisibility(View.VISIBLE);
				txtEmpty.setText(R.string.no_people_found);
			} else if (peopleAdapter.isEmpty()) {
				txtEmpty.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				emptyView.setText(R.string.no_member_available);
			}
		}
	}
	
	
	private void bindData() {
		userInfos = UserInfo.getAllUserDetailsByTagID(tagId);
		// Hands the adapter the users already grouped into sections by the helper from
		// SelectPeopleFragment.
		peopleAdapter.addListItems(SelectPeopleFragment
				.getAllUserInfoWithSection(userInfos, null));
		setEmptyView();
	}

	public static final SupportBaseFragment newInstance(Context context,
			Bundle bundle) {
		// The bundle becomes the fragment arguments; loadBundleData reads the tag id from them
		// under "extra_tag_id".
		NewChatSupportFragment fragment = new NewChatSupportFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
}
