/*
 * Shows every user in a fast-scroll indexed list, with a header of shortcut rows for a new group,
 * public group, post or note, and starts a one-to-one conversation with the tapped user. onCreate
 * reads three flags from the arguments, onCreateView finds the views, and onActivityCreated adds
 * the header and then builds the adapter. Text typed in the search view or the edit text filters
 * the adapter. Only the search view also toggles the header rows and the index. While the fragment
 * is resumed, an ACTION_LOAD_USER broadcast rebuilds the adapter from a fresh user list.
 */
package com.synomex.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.synomex.CommonActivity;
import com.synomex.MainActivity;
import com.synomex.R;
import com.synomex.UserCommunicationActivity;
import com.synomex.UserProfileActivity;
import com.synomex.adapter.SelectPeopleAdapter;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Group;
import com.synomex.model.UserInfo;
import com.synomex.model.dto.RolePermissions;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;
import com.synomex.widgets.IndexableListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Description: Create New broadcast, new group and New message screen
 */
public class NewMessageFragment extends SupportBaseFragment implements
		SearchView.OnQueryTextListener, View.OnClickListener, Filter.FilterListener, TextWatcher {
	public final static String TAG = NewMessageFragment.class.getSimpleName();
	private SearchView searchView;
	private TextView emptyView;
	private LinearLayout headerLayout;

	private SelectPeopleAdapter adapter;
	private IndexableListView peopleList;
	/**
	 * When true, header shortcut rows can be shown while the query is empty.
	 */
	private boolean isGroupWith;
	/**
	 * When true, the public-group row is excluded by the visibility rule in addListHeaderView.
	 */
	private boolean isHidePublicGroup;
	/**
	 * When true, tapping another user records a verification time and restarts MainActivity
	 * instead of opening the conversation.
	 */
	private boolean isInitialSetup;
    private EditText editTextSearch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps these flags across configuration changes; onCreateView and
		// onActivityCreated still rerun for the new views.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		if (getArguments() == null)
			return;

		// A missing key keeps the current value, which is false on a new instance. The other two
		// flags are true only when their key is present and holds true.
		isInitialSetup = getArguments().containsKey("extra_initial_setup") ? getArguments()
				.getBoolean("extra_initial_setup") : isInitialSetup;
		isGroupWith = getArguments().containsKey("extra_is_group_with")
				&& getArguments().getBoolean("extra_is_group_with") ? true : false;
		isHidePublicGroup = getArguments()
				.containsKey("extra_is_public_group")
				&& getArguments().getBoolean("extra_is_public_group") ? true
				: false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.new_message_layout, container,
				false);
		initView(view);
		return view;

    }

    @Override
    public void initView(View view) {
        peopleList = (IndexableListView) view.findViewById(R.id.peopleList);
        searchView = (SearchView) view.findViewById(R.id.searchview);
        editTextSearch = (EditText) view.findViewById(R.id.edtSearch);

        // The touch listener keeps the parent from taking over drags that start on the list.
        peopleList.setOnTouchListener(listViewOnTouchListener);

        peopleList.setOnItemClickListener(onItemClickListener);
        peopleList.setFastScrollEnabled(true);
        emptyView = (TextView) view.findViewById(R.id.emptyElement);

        searchView.setQueryHint(getString(R.string.hint_search_integration));
        searchView.setOnQueryTextListener(this);
        Utility.setSearchViewAppCompactCloseBtnByTheme(searchView);
        // Need to change hint and cursor color.
        setSearchCompatViewHintAndTextColor(searchView);

        // Set Event for text change.
        editTextSearch.addTextChangedListener(this);
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The header is added before bindDataToAdapter attaches the adapter, so the header row is
		// part of the list from the start.
		addListHeaderView();
		bindDataToAdapter();
	}
	
	/**
	 * Listens for broadcasts that reload the user list.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so user reloads happen only while the
		// screen is in the foreground.
		getActivity().registerReceiver(receiver, new IntentFilter(ACTION_LOAD_USER));
	}
	
	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(receiver);
	}
	
	/**
	 * Search text from all user list 
	 */
	@Override
	public boolean onQueryTextChange(String text) {
		if (text != null && adapter != null) {
			// An empty query shows the header rows and the side index; any typed text hides both
			// while the filtered rows are shown.
			handleHeaderViewVisibility(TextUtils.isEmpty(text));
			peopleList.showIndexable(TextUtils.isEmpty(text));
			adapter.getFilter().filter(text);
			return true;
		}
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	/**
	 * Set Empty View
	 */
	@Override
	public void onFilterComplete(int count) {
		setEmptyView();
	}
	
	/**
	 * During search time it sets the empty view.
	 */
	private void setEmptyView() {
		if (emptyView != null) {
			if (peopleList != null) {
				// The list shows emptyView by itself whenever its adapter has no rows, for example
				// after a filter that matches nothing.
				peopleList.setEmptyView(emptyView);
			}
		}
	}
	
	public static final String ACTION_LOAD_USER = "${applicationId}.ACTION_LOAD_USER";
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Builds a new, unfiltered adapter, so text already typed in the search box is not
			// applied to the reloaded list.
			bindDataToAdapter();
		}
	};

	/**
	 * On item click listener
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The list's own adapter counts the header row, so the position lines up; the header
			// row yields no item and the method returns early.
			UserInfo userInfo = (UserInfo) parent.getAdapter().getItem(position);
			LogUtility.saveEventClickInfo(TAG
					+ ", onItemClick(), "
					+ ((userInfo == null) ? "userInfo object is null" : ""));
			if (userInfo == null)
				return;
			Bundle userBundle = new Bundle();
			userBundle.putParcelable("extra_user_details", userInfo);
			AuthenticatedUser user = AuthenticatedUser.currentUser();
			if (user.getUserId().equals(userInfo.getUserId())) {
				UserProfileActivity
						.launchUserProfileActivity(getActivity(), null);
			} else {
			    // During initial setup, the verification time is saved and this activity is
			    // finished. MainActivity is then started with the tapped user's id, and the
			    // conversation screen is skipped.
			    if (isInitialSetup) {
                    user.saveProfileVarificationDate(SynomexHelper.getCurrentDateTimeInMS());
                    getActivity().finish();
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.putExtra("targetId", userInfo.getUserId());
                    getActivity().startActivity(intent);
                    return;
                }
				// Send to UserCommunicationActivity.java class
				UserCommunicationActivity.startActivity(getActivity(), userBundle);
				// After the conversation screen is launched, the host steps back so this picker is
				// left.
				getActivity().onBackPressed();
			}
		}
	};

	
	/**
	 * MenuItemCompat compat listener added
	 * @param menu
	 */
	private void setMenuListenersForSearchView(Menu menu) {
		// Only logs expand and collapse; returning true lets the search item expand and collapse
		// normally.
		MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.action_search),
				new MenuItemCompat.OnActionExpandListener() {
					@Override
					public boolean onMenuItemActionCollapse(MenuItem item) {
						LogUtility.saveEventClickInfo(TAG
								+ ",onMenuItemActionCollapse(), "
								+ item.getTitle());
						return true;
					}

					@Override
					public boolean onMenuItemActionExpand(MenuItem item) {
						LogUtility.saveEventClickInfo(TAG
								+ ",onMenuItemActionExpand(), "
								+ item.getTitle());
						return true;
					}
				});
	}

	public static NewMessageFragment pushFragment(Context context,
			boolean addToBackStack) {
		NewMessageFragment fragment = new NewMessageFragment();
		// Adds the fragment to R.id.container under TAG, with no arguments, so all three flags
		// keep their false defaults.
		SynomexHelper.fragmentTransaction(TAG, R.id.container, fragment,
				context, addToBackStack);
		return fragment;
	}

	public static NewMessageFragment pushFragment(Context context,
			boolean addToBackStack, Bundle bundle) {
		NewMessageFragment fragment = new NewMessageFragment();
		// Arguments are set before the transaction, so onCreate can read the flags from them.
		fragment.setArguments(bundle);
		SynomexHelper.fragmentTransaction(TAG, R.id.container, fragment,
				context, addToBackStack);
		return fragment;
	}
	
	/**
     *      Click on 
     *      create New Group
     *      create New Public Group
     *      create New Post or Note
     */
	@Override
	public void onClick(View v) {
		// logText stays empty when the click id is unmatched or the action throws, and the log
		// line is written anyway.
		String logText = "";
		switch (v.getId()) {
		case R.id.new_group_layout:// Create New Group
			try {
				CommonActivity.startActivity(getActivity(), CommonActivity.FragmentType.CREATE_GROUP);
				logText = "New group";
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.new_broadcast_layout: // Create New Public Group
			try {
				CreateNewGroupFragment.pushFragment(getActivity(), true, true);
				logText = "New public group";
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.new_post_layout:
			try {
				openNewPostOrNoteWindow(NewPostOrNoteMessageFragment.NEW_POST);
				logText = "New post";
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.new_note_layout:
			try {
				openNewPostOrNoteWindow(NewPostOrNoteMessageFragment.NEW_NOTE);
				logText = "New note";
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		// For save user event click
        LogUtility.saveEventClickInfo(TAG + ",onClick(), " + logText);
    }
	
	private void openNewPostOrNoteWindow(int msgType) {
		Utility.launchPostOrNoteWindow(getActivity(), null, msgType);
		// The window is launched first, then the top back-stack entry of the activity's fragment
		// manager is popped.
		getActivity().getFragmentManager().popBackStack();
	}
	
	
	/*******************************************************************************************
	 * 
	 * One to one communication (User List )
	 * 
	 *******************************************************************************************/
	
	//add all user
	private void bindDataToAdapter(){
		ArrayList<UserInfo> userInfos = UserInfo.getAllUserDetails();
		Group.getAllGroupsDetails(getActivity());
		
		// A null user list returns before a new adapter is made, so any earlier adapter stays
		// attached.
		if (userInfos == null)
			return;
		adapter = new SelectPeopleAdapter(getActivity());
		adapter.setFilterListener(this);
		peopleList.setAdapter(adapter);
		adapter.addListItems(getUserDataWithSorted(userInfos));
	}
	
	private RelativeLayout groupLayout;
	private RelativeLayout broadcastLayout;
	private RelativeLayout postLayout, noteLayout;
	
	//HEADER VIEW
    private void addListHeaderView() {
		//Header layout
		headerLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.new_message_header_view, null);
		groupLayout = (RelativeLayout) headerLayout.findViewById(R.id.new_group_layout);
		broadcastLayout = (RelativeLayout) headerLayout.findViewById(R.id.new_broadcast_layout);
		postLayout = (RelativeLayout) headerLayout.findViewById(R.id.new_post_layout);
		noteLayout = (RelativeLayout) headerLayout.findViewById(R.id.new_note_layout);
		
		groupLayout.setOnClickListener(this);
		broadcastLayout.setOnClickListener(this);
		postLayout.setOnClickListener(this);
		noteLayout.setOnClickListener(this);
		
		groupLayout.setVisibility(RolePermissions.canCreateGroup() ? isGroupWith ? View.VISIBLE : View.VISIBLE : View.VISIBLE);
		broadcastLayout.setVisibility(!RolePermissions.canCreateBroadcast() || !isGroupWith || isHidePublicGroup ? View.GONE : View.VISIBLE);
		postLayout.setVisibility(isGroupWith ? View.GONE : View.GONE);
		noteLayout.setVisibility(isGroupWith ? View.GONE : View.GONE);
		// The visibilities chosen above are overridden just below, so all four rows start hidden
		// until handleHeaderViewVisibility runs on a query change.
		peopleList.addHeaderView(headerLayout);
		
		//for don't show any layout
		broadcastLayout.setVisibility(View.GONE);
		postLayout.setVisibility(View.GONE);
		noteLayout.setVisibility(View.GONE);
		groupLayout.setVisibility(View.GONE);
	}
	
	private void handleHeaderViewVisibility(boolean isSearchViewCollapse) {
		// TextView children are always hidden. Other rows show only for an empty query with
		// isGroupWith set, and the group and public-group rows also need canCreateGroup. Example:
		// isGroupWith true, empty query and canCreateGroup false shows only the post and note
		// rows.
		if (headerLayout != null) {
			int visibility = View.GONE;
			for (int i = 0; i < headerLayout.getChildCount(); i++) {
				if (headerLayout.getChildAt(i) instanceof TextView) {
					headerLayout.getChildAt(i).setVisibility(View.GONE);
				} else {
					visibility = isSearchViewCollapse && isGroupWith ? View.VISIBLE : View.GONE;
					headerLayout.getChildAt(i).setVisibility(visibility);
				}
				if (headerLayout.getChildAt(i).getId() == R.id.new_broadcast_layout || headerLayout.getChildAt(i).getId() == R.id.new_group_layout) {
					visibility = RolePermissions.canCreateGroup() && isSearchViewCollapse && isGroupWith ? View.VISIBLE : View.GONE;
					headerLayout.getChildAt(i).setVisibility(visibility);
				}
			}
		}
	}
    
    //LIST VIEW ONTOUCH
    private View.OnTouchListener listViewOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // ACTION_DOWN stops the parent from intercepting, so the list keeps the whole drag;
            // ACTION_UP allows interception again.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    view.getParent().requestDisallowInterceptTouchEvent(false);
            }
            // The event is still passed to the list for scrolling and clicks; returning true marks
            // it handled.
            view.onTouchEvent(event);
            return true;
        }
    };
    
    /**
     * Get user data with sorted alphabetical order.
     * @param userInfos
     */
    private TreeMap<String, ArrayList<UserInfo>> getUserDataWithSorted(ArrayList<UserInfo> userInfos){
        // Groups users by the lower-cased first letter of their name. Empty names and names
        // starting with a non-letter go under "#". Example: "alice", "Bob", "9lives" and "" give
        // "a", "b" and "#" with two users. The TreeMap then orders the sections by
        // SORT_BY_NAME_FIELD, and users keep their input order inside each section.
        Map<String, ArrayList<UserInfo>> map = new LinkedHashMap<String, ArrayList<UserInfo>>();
        for (UserInfo info : userInfos) {
            String title;
            if (!Utility.isEmpty(info.name)) {
                title = String.valueOf(info.name.charAt(0)).toLowerCase();
            } else {
                // Users with an empty name are shown in a separate section.
                title = "";
            }
            if (TextUtils.isEmpty(title) || !Character.isLetter(title.charAt(0))) {
                title = "#";
            }
            if (map.containsKey(title)) {
            	map.get(title).add(info);
            } else {
                ArrayList<UserInfo> users = new ArrayList<UserInfo>();
                users.add(info);
                map.put(title, users);
            }
        }
        TreeMap<String, ArrayList<UserInfo>> sortedMap = new TreeMap<String, ArrayList<UserInfo>>(SelectPeopleFragment.SORT_BY_NAME_FIELD);
        sortedMap.putAll(map);
        return sortedMap;
    }


    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Filters on every edit of the edit text with the same filter as the search view, without
        // toggling the header or the index.
        if (adapter != null)
            adapter.getFilter().filter(s);

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
