/*
 * Shows a searchable, sectioned list of contacts, private groups or public groups, switched
 * through a popup or options menu, and routes a tap on an entry either to a chat screen or, inside
 * ForwardActionActivity, to forwarding, sharing, filtering or command forwarding as the bundle
 * arguments select. Data goes from loadUserData into userInfoList, then bindData hands it to the
 * adapter with section headers, optionally grouped by an org field tag kept in SynomexPref. Typing
 * filters the adapter, and onFilterComplete refreshes the empty-state labels. Pull to refresh
 * starts a contact sync, and between onResume and onPause the fragment listens to the synchronizer
 * and to broadcasts that reload the list.
 */
package com.synomex.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.synomex.App;
import com.synomex.BaseCompatActivity;
import com.synomex.CommonAppCompactActivity;
import com.synomex.ForwardActionActivity;
import com.synomex.MainActivity;
import com.synomex.R;
import com.synomex.UserCommunicationActivity;
import com.synomex.UserProfileActivity;
import com.synomex.adapter.SelectPeopleAdapterRecyclerView;
import com.synomex.adapter.ShowListDataAdapter;
import com.synomex.delegate.RecyclerItemClickListener;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Group;
import com.synomex.model.OrgFieldTag;
import com.synomex.model.UserInfo;
import com.synomex.pref.SynomexPref;
import com.synomex.service.ChatManager;
import com.synomex.synchronizer.ContactSynchronizer;
import com.synomex.synchronizer.ISynchronizerStateListner;
import com.synomex.synchronizer.SynchronizerBase;
import com.synomex.utils.LogUtility;
import com.synomex.utils.ThemeUtils;
import com.synomex.utils.TypefaceUtils;
import com.synomex.utils.Utility;
import com.synomex.widgets.IndexableRecyclerView;

import java.util.ArrayList;

/**
 * This Fragment is used to showing contact , group and groupchat (both public
 * and private)
 */

public class SelectPeopleGroupFragment extends SupportBaseFragment
		implements SearchView.OnQueryTextListener, SwipeRefreshLayout.OnRefreshListener,
		ISynchronizerStateListner, Filter.FilterListener, ShowListDataAdapter.OnBroadcastListener {

	/**
	 * List modes held in currentState; loadUserData, getBitmapFromState and getErrorMessage switch
	 * on these values, and any other value falls to their defaults (no list load, people icon,
	 * message id 0).
	 */
	private static final int STATE_PEOPLE = 1;
	private static final int STATE_GROUPS = 2;
	private static final int STATE_PUBLIC_GROUPS = 3;

	/**
	 * Static, so one flag is shared by every instance of this fragment; onRefresh checks it so a
	 * second pull does not start another sync while one is pending.
	 */
	private static boolean isLoading = false;
	public static final String TAG = SelectPeopleFragment.class.getSimpleName();
	/**
	 * Monitor held by syncContacts while it sets isLoading and starts the sync.
	 */
	private Object lock = new Object();
    /**
     * True while a reload posted by reloadDataIfNotLoad is pending, so repeated calls in that
     * window queue no further reloads.
     */
    private boolean reload =false;
	/**
	 * Starts in people mode; onCreateOptionsMenu also maps a value of 0 back to STATE_PEOPLE.
	 */
	private int currentState = STATE_PEOPLE;
	/**
	 * Stays -1 when the arguments carry no "extra_action" key.
	 */
	private int action = -1;
	private EditText searchEditText;
	private TextView txtEmpty;
	private ImageButton deleteButton;
	private SelectPeopleAdapterRecyclerView adapter;
	private TextView emptyView;
	private int type;
	private int contentType;
	private String groupId;
	private String shareText;
	private boolean isShareWith;
	private boolean isShareWithMultiple;
	private Uri fileUri;
	private ArrayList<Uri> fileUriList;
	private boolean isFilterWith;
	private String fwdCommandMsg;
	private String groupName;
	/**
	 * Icon resource of the group switcher for the options-menu path; 0 until onCreateOptionsMenu
	 * gives it the people icon.
	 */
	private int resId;
	private Menu menu;
	private TextView actionGroupBy;
	/**
	 * Tag the list is currently grouped by; changeActionByTag compares its id with the stored
	 * preference to notice a grouping changed while the fragment was away.
	 */
	private OrgFieldTag curOrgFieldTag;
	private SearchView searchView;
	private SynomexPref pref = new SynomexPref(
			App.getInstance().getApplicationContext());
	private IndexableRecyclerView contactListView;
	private SwipeRefreshLayout swipeLayout;
	boolean showValidUser;
	// -- members used for forwarding messages
	private String fwdSearchMsg;
	/**
	 * A non-empty list makes a tap in a picker host ask for confirmation and then forward these
	 * message rows.
	 */
	private ArrayList<Integer> msgRowIdList;
	/**
	 * Backing list for the current mode; null or empty shows the "you have no ..." text, while
	 * data that the filter hides shows the "not found" text.
	 */
	private ArrayList<UserInfo> userInfoList;
	/**
	 * Mode icons with a drop-down arrow appended, built by createAllBitmap in onCreateOptionsMenu;
	 * they stay null until then.
	 */
	Bitmap peopleBitmap = null;
	Bitmap groupsBitmap = null;
	Bitmap publicGroupsBitmap = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadBundleData();
		// currentState is still STATE_PEOPLE here, so the first load is always all user details;
		// binding waits until onActivityCreated, when the adapter exists.
		loadUserData();

	}

	private void createAllBitmap() {
		// Theme id 2 selects the black icons with a black arrow; any other theme uses white icons
		// with the spinner arrow.
		if (AuthenticatedUser.currentUser().getThemeId() == 2) {
			peopleBitmap = combineTwoImages(R.drawable.ic_account_circle_black_24dp,
					R.drawable.ic_arrow_down_black_24dp);
			groupsBitmap = combineTwoImages(R.drawable.ic_group_black_24dp,
					R.drawable.ic_arrow_down_black_24dp);
			publicGroupsBitmap = combineTwoImages(R.drawable.ic_broadcast_normal,
					R.drawable.ic_arrow_down_black_24dp);
		}
		else {
			peopleBitmap = combineTwoImages(R.drawable.ic_people_white_24dp,
					R.drawable.abc_spinner_mtrl_am_alpha);
			groupsBitmap = combineTwoImages(R.drawable.ic_group_white_24dp,
					R.drawable.abc_spinner_mtrl_am_alpha);
			publicGroupsBitmap = combineTwoImages(R.drawable.ic_broadcast_white_24dp,
					R.drawable.abc_spinner_mtrl_am_alpha);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.select_contact_layout_rv, container, false);
		// initView must run first, because setupRecyclerViewAdapter configures the contactListView
		// that initView looks up.
		initView(view);
		setupRecyclerViewAdapter();
		return view;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// orientation is inherited; the list view is given it again and redrawn so its index fits
		// the new layout.
		orientation = newConfig.orientation;
		contactListView.setOrientation(orientation);
		contactListView.invalidate();
	}

	// Load data from the bundle
	private void loadBundleData() {
		// Without arguments every field keeps its declared default, so groupId, groupName and
		// shareText stay null rather than "" and type stays 0 rather than -1.
		if (getArguments() == null)
			return;

		Bundle b = getArguments();
		// Each key is read only when present; otherwise a fallback is used: null for the message
		// strings and lists, "" for group id, name and share text, false for the flags, 0 for
		// content type and -1 for the file type.
		fwdSearchMsg = b.containsKey("extra_fwd_msg") ? b.getString("extra_fwd_msg") : null;
		contentType = b.containsKey("extra_content_type") ? b.getInt("extra_content_type") : 0;
		showValidUser = b.containsKey("extra_show_valid_user") ? b.getBoolean("extra_show_valid_user") : false;
		msgRowIdList = b.containsKey("extra_forward_msg_id") ? b.getIntegerArrayList("extra_forward_msg_id") : null;
		groupId = b.containsKey("extra_group_unikey") ? b.getString("extra_group_unikey") : "";
		groupName = b.containsKey("extra_group_name") ? b.getString("extra_group_name") : "";
		isShareWith = b.containsKey("extra_is_share_with") ? b.getBoolean("extra_is_share_with") : false;
		isShareWithMultiple = b.containsKey("extra_share_with_multiple") ? b.getBoolean("extra_share_with_multiple") : false;
		// The same key feeds both the list and the single Uri; isShareWithMultiple later decides
		// which of the two is passed on when sharing.
		fileUriList = b.containsKey("extra_share_file_path") ? b.getParcelableArrayList("extra_share_file_path") : null;
		fileUri = b.containsKey("extra_share_file_path") ? b.<Uri> getParcelable("extra_share_file_path") : null;
		type = b.containsKey("extra_share_file_type") ? b.getInt("extra_share_file_type") : -1;
		shareText = b.containsKey("extra_share_text_message") ? b.getString("extra_share_text_message") : "";
		action = b.containsKey("extra_action") ? b.getInt("extra_action") : action;
		isFilterWith = b.containsKey("extra_is_filter_with") ? b.getBoolean("extra_is_filter_with") : false;
		fwdCommandMsg = b.containsKey("extra_fwd_command_msg") ? b.getString("extra_fwd_command_msg") : null;
	}

	private void setupSearchView(View v) {
		searchEditText = (EditText) v.findViewById(R.id.search_edit_text);
		searchEditText.setTypeface(TypefaceUtils.getRobotoRegularTypeface(getAppContext()));
		searchEditText.addTextChangedListener(searchTextWatcher);
		deleteButton = (ImageButton) v.findViewById(R.id.delete_button);
		// Keeps the full-screen extract editor from covering the list when the keyboard opens in
		// landscape.
		searchEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		searchEditText.setHint(R.string.hint_search_contact);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtility.saveEventClickInfo("SelectPeopleGroupFragment , onClick(), delete button");
				// Clearing the text fires searchTextWatcher, which resets the filter to the full
				// list and shows the index again.
				searchEditText.setText("");
				deleteButton.setVisibility(View.GONE);
			}
		});
	}

	private TextWatcher searchTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Each change toggles the delete button, shows the fast-scroll index only while the
			// query is empty, and refilters the adapter; onFilterComplete then updates the empty
			// labels.
			setDeleteButtonVisibility(s.toString());
			contactListView.showIndexable(TextUtils.isEmpty(s.toString()));
			adapter.getFilter().filter(s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private void setDeleteButtonVisibility(String query) {
		// Visibility changes only when it disagrees with the text: a visible button hides on empty
		// text, a hidden one appears on non-empty text.
		if (deleteButton.getVisibility() == View.VISIBLE) {
			if (TextUtils.isEmpty(query))
				deleteButton.setVisibility(View.GONE);
		} else {
			if (!TextUtils.isEmpty(query))
				deleteButton.setVisibility(View.VISIBLE);
		}
	}

	public void setupRecyclerViewAdapter() {
		contactListView.setHasFixedSize(true);
		contactListView.setFastScrollEnabled(true);
		contactListView.setOrientation(orientation);
		final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		contactListView.setLayoutManager(layoutManager);
		// Filter results come back to onFilterComplete and adapter broadcasts to onJoined, both on
		// this fragment.
		adapter = new SelectPeopleAdapterRecyclerView(getActivity());

		if (adapter != null) {
			contactListView.setAdapter(adapter);
			adapter.setFilterListener(this);
			adapter.setListener(this);
			adapter.setSection(true);
			adapter.setItemClickListener(onItemClickListener);
		}
	}

	private RecyclerItemClickListener.OnItemClickListener onItemClickListener = new RecyclerItemClickListener.OnItemClickListener() {
		@Override
		public void onOtherViewClick(View view, int position) {
			// Clicks on inner views of a row act the same as a tap on the row.
			onItemClick(view, position);
		}

		@Override
		public void onItemClick(View view, int position) {
			final UserInfo userInfo = ((UserInfo) adapter.getItem(position));
			LogUtility.saveEventClickInfo(TAG + ",onItemClick(), " + (userInfo == null ? "userInfo object is null" : ""));
			if (userInfo != null) {
				// A public group entry opens only for its admin or a member who has joined; any
				// other tap on it is ignored.
				if (userInfo.isPublic) {
					if (!(userInfo.isGroupAdmin || userInfo.hasJoined)) {
						return;
					}
				}
				Bundle bundle = new Bundle();
				bundle.putParcelable("extra_user_details", userInfo);
				hideKeyboard();
				// Tapping one's own entry opens the profile screen instead of a conversation.
				if (AuthenticatedUser.currentUser().getUserId().equals(userInfo.getUserId())) {
					UserProfileActivity.launchUserProfileActivity(getActivity(), null);
				} else if (!(getActivity() instanceof MainActivity) && !(getActivity() instanceof CommonAppCompactActivity)) {
					if (msgRowIdList != null && !msgRowIdList.isEmpty()) {
						String message = String.format(
								getResources().getString(R.string.forward_dialog_message),
								userInfo.getDisplayName(-1));
						// With message ids set but a host that is not ForwardActionActivity, the
						// tap does nothing.
						if (getActivity() instanceof ForwardActionActivity) {
							Utility.showAlertMessageDialogAppCompact(
									getActivity(),
									message,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											// Forwarding happens only after the user confirms the
											// dialog; the chosen entry is then passed to the
											// activity with setActivityResult.
											ChatManager
													.getInstance(getAppContext())
													.forwardMedia(msgRowIdList,
															userInfo.userId, false);
											((ForwardActionActivity) getActivity())
													.setActivityResult(getActivity(), userInfo);
										}
									});
						}
					} else if (isShareWith && getActivity() instanceof ForwardActionActivity) {
						if (isShareWithMultiple) {
							ForwardActionActivity
									.performShareAction(getActivity(),
											userInfo, shareText,
											fileUriList, type);
						} else {
							ForwardActionActivity
									.performShareAction(getActivity(),
											userInfo, shareText,
											fileUri, type);
						}
					} else if (fwdSearchMsg != null && getActivity() instanceof ForwardActionActivity) {
						((ForwardActionActivity) getActivity()).forwardSearchMessage(fwdSearchMsg, contentType, userInfo);
					} else if (isFilterWith && getActivity() instanceof ForwardActionActivity) {
						// Filter mode returns the tapped entry to the caller under
						// "extra_file_filter_by" with RESULT_OK and closes the host.
						Intent intent = new Intent();
						intent.putExtra("extra_file_filter_by", userInfo);
						getActivity().setResult(Activity.RESULT_OK, intent);
						getActivity().finish();
					} else if (fwdCommandMsg != null && getActivity() instanceof ForwardActionActivity) {
						((ForwardActionActivity) getActivity()).forwardCommandMessage(fwdCommandMsg, userInfo);
					} else {
						// No picker mode matched: a forward host is simply closed and the click is
						// logged.
						if (getActivity() instanceof ForwardActionActivity) {
							getActivity().finish();
						}
						LogUtility.saveEventClickInfo(TAG+" , onItemClick(), "
								+ ((userInfo == null) ? "userInfo object is null" : ""));
					}
				} else {
					// In MainActivity or CommonAppCompactActivity the tap opens the communication
					// screen with the entry under "extra_user_details".
					UserCommunicationActivity.startActivity(getActivity(),
							bundle);
				}
			}
		}

		@Override
		public void onItemLongPress(View view, int position) {

		}
	};

	private View.OnClickListener actionGroupByClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any active search query is cleared before the group-by dialog opens.
			if (searchView != null)
				clearSearchViewQuery(searchView);

			GroupBySingleChoiceDialog.showSingleChoiceDialog(getActivity(),
					getFragmentManager(),
					new GroupBySingleChoiceDialog.OnDialogItemClickListener() {
						@Override
						public void setOnItemClickListener(OrgFieldTag orgFieldTag) {
							// Stores the chosen tag id, or "" for no grouping; the tag name is
							// also cached under its id so setActionGroupByText can fall back to it
							// when a tag has no name.
							pref.setUserFieldTagId(orgFieldTag == null ? ""
									: orgFieldTag.getTagId());
							if (orgFieldTag != null) {
								pref.setValue(orgFieldTag.getTagId(), orgFieldTag.getName());
							}
							setActionGroupByText(orgFieldTag);
							updateList(orgFieldTag);
							LogUtility.saveEventClickInfo(TAG+", onClick(), "+(orgFieldTag == null ? "orgFieldTag object is null" : orgFieldTag .getName()));
						}
					});
		}
	};

	private void loadUserData() {
		// An unknown state leaves userInfoList as it was.
		switch (currentState) {
			case STATE_GROUPS:
				userInfoList = Group.getAllGroupOrBroadcast(getActivity(), false);
				break;
			case STATE_PUBLIC_GROUPS:
				userInfoList = Group.getAllGroupOrBroadcast(getActivity(), true);
				break;
			case STATE_PEOPLE:
				userInfoList = UserInfo.getAllUserDetails();
				break;
		}
	}

	private void bindData() {
		if (adapter != null) {
			// The tag is read again on every bind, so a grouping saved elsewhere applies to the
			// next bind.
			OrgFieldTag orgFieldTag = OrgFieldTag.getOrgFieldTagByTagId(getActivity());
			curOrgFieldTag = orgFieldTag;
			// The fast-scroll index shows for groups and public groups, and for people only when
			// no grouping tag is set; people grouped by any tag hide it.
			setFastScrollerVisibility(currentState != STATE_PEOPLE ? true : (orgFieldTag == null ? true : false));
			if (userInfoList != null) {
				// The grouping tag applies only in people mode; group lists are sectioned with no
				// tag.
				adapter.addListItems(SelectPeopleFragment.getAllUserInfoWithSection(userInfoList, currentState == STATE_PEOPLE ? orgFieldTag : null));
			}
			// Runs after the items are added so adapter.isEmpty reflects the new data.
			setEmptyView();
			setActionGroupByText(orgFieldTag);
		}
	}

	private void setEmptyView() {
		// Both labels are hidden first; txtEmpty shows when the backing list is null or empty,
		// emptyView when the list has data but the adapter holds none, and neither when rows are
		// shown.
		emptyView.setVisibility(View.GONE);
		txtEmpty.setVisibility(View.GONE);
		if (contactListView != null && adapter != null) {
			if (userInfoList == null || userInfoList.isEmpty()) {
				emptyView.setVisibility(View.GONE);
				txtEmpty.setText(getErrorMessage(currentState, true));
				txtEmpty.setVisibility(View.VISIBLE);
			} else if (adapter.isEmpty()) {
				txtEmpty.setVisibility(View.GONE);
				emptyView.setText(getErrorMessage(currentState, false));
				emptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onFilterComplete(int i) {
		// Runs after every filter pass, so the "not found" label follows the query.
		setEmptyView();
	}

	private void setFastScrollerVisibility(boolean isVisible) {
		contactListView.showIndexable(isVisible);
	}

	private void refreshAdapter() {
		// Reloads the list for the current state from its source before rebinding.
		loadUserData();
		bindData();
	}

	@Override
	public void initView(View v) {
		emptyView = (TextView) v.findViewById(R.id.emptyElement);
		contactListView = (IndexableRecyclerView) v.findViewById(R.id.lst_view);
		txtEmpty = (TextView) v.findViewById(R.id.txtEmpty);
		swipeLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
		// A pull on the swipe layout calls onRefresh, which starts a contact sync.
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// The group-by bar applies only to the people list.
		v.findViewById(R.id.action_group_by_layout).setVisibility(
				currentState == STATE_PEOPLE ? View.VISIBLE : View.GONE);
		actionGroupBy = (TextView) v.findViewById(R.id.tv_action_group_by);
		actionGroupBy
				.setTypeface(TypefaceUtils
						.getRobotoRegularTypeface(getAppContext()));
		v.findViewById(R.id.action_group_inner_layout).setOnClickListener(
				actionGroupByClickListener);
		// Label and arrow take the secondary color of the current user's theme.
		actionGroupBy.setTextColor(getResources().getColor(ThemeUtils.getSecondaryColor(AuthenticatedUser.currentUser())));
		((ImageView) v.findViewById(R.id.iv_action_group_by)).setImageDrawable(Utility.getColorDrawable(getActivity(), R.drawable.ic_arrow_down_blue, ThemeUtils.getSecondaryColor(AuthenticatedUser.currentUser())));
		setOnScrollListenerToListView();
		setupSearchView(v);
	}

	private void setOnScrollListenerToListView() {
		contactListView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Pull to refresh is enabled only in people mode and only while the first item is
				// fully visible, so pulling down mid-list scrolls instead of syncing, and group
				// lists never sync.
				LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
				int topRowVerticalPosition = layoutManager.findFirstCompletelyVisibleItemPosition();

				if(currentState != STATE_PEOPLE) {
					swipeLayout.setEnabled(false);
				} else {
					if (topRowVerticalPosition == 0) {
						swipeLayout.setEnabled(true);
					} else {
						swipeLayout.setEnabled(false);
					}
				}
			}

			@Override
			public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {

			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Data loaded in onCreate is bound here, once onCreateView has set up the adapter.
		bindData();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.select_contact_menu, menu);
		this.menu = menu;
		// A value chosen before the menu was recreated is kept; only the initial 0 is replaced.
		resId = (resId == 0 ? R.drawable.ic_people_white_24dp : resId);
		currentState = (currentState == 0 ? STATE_PEOPLE : currentState);
		// The group switcher is hidden inside ForwardActionActivity, so the picker stays on the
		// list it starts with.
		menu.findItem(R.id.action_menu_group).setVisible(getActivity() instanceof ForwardActionActivity ? false : true);
		// Get the SearchView
		MenuItem searchItem = menu.findItem(R.id.action_search);
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		Utility.setSearchViewAppCompactCloseBtnByTheme(searchView);
		searchView.setQueryHint(getString(R.string.hint_search));
		setSearchCompatViewHintAndTextColor(searchView);
		searchView.setOnQueryTextListener(this);
		setMenuListenersForSearchView(menu);
		// Bitmaps are built here, before customMenuView needs the one for the current state.
		createAllBitmap();

		// Uses currentState, so a recreated menu shows the icon of the mode already selected.
		customMenuView(menu, getBitmapFromState(currentState));
		super.onCreateOptionsMenu(menu, inflater);
	}

	private Bitmap getBitmapFromState(int currentState) {
		switch (currentState) {
			case STATE_GROUPS:
				return groupsBitmap;
			case STATE_PEOPLE:
				return peopleBitmap;
			case STATE_PUBLIC_GROUPS:
				return  publicGroupsBitmap;
			default:
				return peopleBitmap;
		}
	}

	private void customMenuView(Menu menu, Bitmap bm) {
		// The item's action view is replaced by an image button showing the given bitmap, with a
		// click that opens the mode popup; it is called again on each mode change so the icon
		// follows the state.
		MenuItem actionGroup = menu.findItem(R.id.action_menu_group);
		actionGroup.setActionView(R.layout.custom_menu_view);
		ImageButton imgBtn = (ImageButton) (MenuItemCompat.getActionView(actionGroup));
		imgBtn.setImageBitmap(bm);
		MenuItemCompat.getActionView(actionGroup).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LogUtility.saveEventClickInfo(TAG + ",onOptionsItemSelected(), action group menu");
				showGroupMenuPopup(view);
			}
		});
	}

	public void showGroupMenuPopup(View view) {
		PopupMenu popup = new PopupMenu(getActivity(), view);
		// Lets the user drag from the button straight into the popup.
		view.setOnTouchListener(popup.getDragToOpenListener());
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.action_menu_group, popup.getMenu());
		// Guest users cannot choose the public group list.
		if(AuthenticatedUser.currentUser().isGuestUser()) {
			popup.getMenu().findItem(R.id.action_public_group).setVisible(false);
		}
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				LogUtility.saveEventClickInfo(TAG + ",onOptionsItemSelected(), " + Utility.getOptionMenuTitle(item, false));
				// Each choice loads its list, sets the state, rebinds and swaps the icon bitmap;
				// any other id leaves the state unchanged.
				switch (item.getItemId()) {
					case R.id.action_contacts:
						userInfoList = UserInfo.getAllUserDetails();
						currentState = STATE_PEOPLE;
						bindData();
						resId = R.drawable.ic_people_white_24dp;
						customMenuView(menu, peopleBitmap);
						break;
					case R.id.action_groups:
						userInfoList = Group.getAllGroupOrBroadcast(getActivity(),
								false);
						currentState = STATE_GROUPS;
						bindData();
						resId = R.drawable.ic_group_white_24dp;
						customMenuView(menu, groupsBitmap);
						break;
					case R.id.action_public_group:
						userInfoList = Group.getAllGroupOrBroadcast(getActivity(),
								true);
						currentState = STATE_PUBLIC_GROUPS;
						bindData();
						resId = R.drawable.ic_broadcast_white_24dp;
						customMenuView(menu, publicGroupsBitmap);
						break;
				}

				// The group-by bar is toggled in the activity's view for the new state; returning
				// false does not consume the click.
				getActivity().findViewById(R.id.action_group_by_layout)
						.setVisibility(
								currentState == STATE_PEOPLE ? View.VISIBLE
										: View.GONE);
				return false;
			}

		});
		popup.show();
	}
	private void setMenuListenersForSearchView(Menu menu) {
		((BaseCompatActivity) getActivity()).hideFileFilterView();
		MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.action_search),
				new MenuItemCompat.OnActionExpandListener() {
					@Override
					public boolean onMenuItemActionExpand(MenuItem item) {
						LogUtility.saveEventClickInfo(TAG + ",onMenuItemActionExpand(), " + item.getTitle());
						return true; // Return true to expand action view
					}
					@Override
					public boolean onMenuItemActionCollapse(MenuItem item) {
						LogUtility.saveEventClickInfo(TAG + ",onMenuItemActionCollapse(), " + item.getTitle());
						((BaseCompatActivity) getActivity()).hideFileFilterView();
						return true; // Return true to collapse action view
					}
				});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		LogUtility.saveEventClickInfo(TAG + ",onOptionsItemSelected(), " + Utility.getOptionMenuTitle(menuItem, false));
		// Same mode switch as the popup, but the icon is set from resId with setMenuIcon; group-by
		// and search items are consumed with no action, and unknown items go to super without
		// toggling the group-by bar.
		switch (menuItem.getItemId()) {
			case R.id.action_contacts:
				userInfoList = UserInfo.getAllUserDetails();
				currentState = STATE_PEOPLE;
				bindData();
				resId = R.drawable.ic_people_white_24dp;
				setMenuIcon(menu, R.id.action_menu_group, resId);
				break;
			case R.id.action_groups:
				userInfoList = Group.getAllGroupOrBroadcast(getActivity(), false);
				currentState = STATE_GROUPS;
				bindData();
				resId = R.drawable.ic_group_white_24dp;
				setMenuIcon(menu, R.id.action_menu_group, resId);
				break;
			case R.id.action_public_group:
				userInfoList = Group.getAllGroupOrBroadcast(getActivity(), true);
				currentState = STATE_PUBLIC_GROUPS;
				bindData();
				resId = R.drawable.ic_broadcast_white_24dp;
				setMenuIcon(menu, R.id.action_menu_group, resId);
				break;
			case R.id.action_group_by:
			case R.id.action_search:
				break;
			default:
				return super.onOptionsItemSelected(menuItem);
		}
		getActivity()
				.findViewById(R.id.action_group_by_layout)
				.setVisibility(
						(currentState == STATE_PEOPLE ? View.VISIBLE
								: View.GONE));
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Text changes before the adapter exists are not handled.
		if (newText == null || adapter == null) {
			return false;
		}
		boolean isVisible = false;
		// Same rule as bindData: the index shows only on an empty query and when the list is not
		// people grouped by a tag.
		if (TextUtils.isEmpty(newText)
				&& (currentState != STATE_PEOPLE || curOrgFieldTag == null)) {
			isVisible = true;
		}
		contactListView.showIndexable(isVisible);
		adapter.getFilter().filter(newText);
		return true;
	}

	public void updateList(final OrgFieldTag orgFieldTag) {
		// Posted to the UI thread since it is called from dialog callbacks and onResume; it
		// re-sections the existing userInfoList without reloading it, and here the index follows
		// the tag alone, whatever the mode.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (adapter != null) {
					curOrgFieldTag = orgFieldTag;
					setFastScrollerVisibility(orgFieldTag == null ? true : false);
					adapter.addListItems(SelectPeopleFragment.getAllUserInfoWithSection(userInfoList, currentState == STATE_PEOPLE ? orgFieldTag : null));
				}
			}
		});
	}

	private void syncContacts() {
		// isLoading is set before the sync starts. It is cleared through stopPullToRefresh,
		// which runs when the synchronizer finishes or when there is no network, or in onResume
		// when no sync is running any more.
		synchronized (lock) {
			isLoading = true;
			// Without a network the error message shows and the refresh stops at once with the
			// error flag, so the "contact list updated" toast is not shown.
			if (Utility.isNetworkAvailable(getActivity())) {
				ContactSynchronizer.getInstance().startContactSyncTask(
						SynchronizerBase.ExecutionMode.LIGHT);
			} else {// No Internet connection
				Utility.showMessage(getActivity(), "Server connection error.");
				stopPullToRefresh(true);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration pairs with removal in onPause, so sync callbacks only arrive while the
		// fragment is resumed.
		addContactStateChangeListner();

		// If a sync is still running on return, the spinner is shown again; otherwise a stale
		// isLoading is cleared so pull to refresh works again.
		if(ContactSynchronizer.getInstance().isSyncInProgress())
			swipeLayout.setRefreshing(true);
		else
			isLoading = false;

		registerBroadcastReceiver();
		// Picks up a group-by choice changed while the fragment was paused.
		changeActionByTag();
	}

	private void registerBroadcastReceiver() {
		IntentFilter iFilter = new IntentFilter();
		// All three actions lead to the same handler, which reloads the list for the current mode.
		iFilter.addAction("${applicationId}.GROUP_PEOPLE_UPDATE");
		iFilter.addAction("${applicationId}.ACTION_NAVIGATE_TO_RECENT_CHAT");
		iFilter.addAction("${applicationId}.ACTION_UPDATE_PROFILE");
		getActivity().registerReceiver(this.peopleGroupUpdateReceiver,iFilter);
	}


	@Override
	public void onPause() {
		super.onPause();
		removeContactStateChangeListner();
		// Unregister since the activity is not visible
		try{
			if(peopleGroupUpdateReceiver != null)
				getActivity().unregisterReceiver(this.peopleGroupUpdateReceiver);
		} catch(Exception e){
			e.printStackTrace();
		}
		if(swipeLayout != null){
			// Stops the spinner so it is not left running while paused.
			swipeLayout.setRefreshing(false);
			swipeLayout.destroyDrawingCache();
			swipeLayout.clearAnimation();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Stops pull to refresh from refreshing
	 */
	private void stopPullToRefresh(final boolean isServerConnectionError) {
		try {
			// Posted to the UI thread because synchronizerFinish may run on the sync thread; only
			// while the spinner is showing does it stop it, show the success toast unless there
			// was a connection error, and reload the list.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					if (swipeLayout.isRefreshing()) {
						swipeLayout.setRefreshing(false);
						if (!isServerConnectionError) {
							Utility.showMessage(getAppContext(),
									R.string.msg_your_contact_list_has_been_updated);
						}
						if(adapter != null) {
							refreshAdapter();
						}
					}
					isLoading = false;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared here too, so the flag resets even when posting to the activity fails.
		isLoading = false;
	}

	/**
	 * Add Contact synchronization state observer
	 */
	private void addContactStateChangeListner() {
		ContactSynchronizer.getInstance().addStateListner(this);
	}

	/**
	 * Remove contact synchronization state observer
	 */
	private void removeContactStateChangeListner() {
		ContactSynchronizer.getInstance().removeStateListner(this);
	}

	@Override
	public void synchronizerStart(SynchronizerBase synchronizer) {
	}

	@Override
	public void synchronizerFinish(SynchronizerBase synchronizer) {
		// A finished sync counts as success, so the update toast shows and the list reloads.
		stopPullToRefresh(false);
	}

	@Override
	public void synchronizerStateChange(SynchronizerBase synchronizer) {
	}

	@Override
	public void onRefresh() {
		// Pulls during a pending sync are ignored.
		if (!isLoading) {
			syncContacts();
		}
	}

	public static final SupportBaseFragment newInstance(Context context) {
		// No arguments are set, so loadBundleData returns early and every field keeps its default.
		SupportBaseFragment instance = null;
		instance = new SelectPeopleGroupFragment();
		return instance;
	}

	public static final SupportBaseFragment newInstance(Context context,
			Bundle bundle) {
		SupportBaseFragment instance = null;
		instance = new SelectPeopleGroupFragment();
		// The bundle becomes the arguments read by loadBundleData in onCreate.
		instance.setArguments(bundle);
		return instance;
	}

	public void reloadDataIfNotLoad() {
		try {
			if (reload) {
				return;
			}
			// Reloads only when the list is null or empty; the zero delay posts the reload to the
			// calling thread's looper so it runs after the current message, and new Handler()
			// needs that thread to have a looper.
			if (userInfoList == null || userInfoList.isEmpty()) {
				reload = true;
				Handler handler = new Handler();

				handler.postDelayed(new Runnable() {
					public void run() {
						refreshAdapter();
						reload = false;
					}
				}   , 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void reloadDataForceFully() {
		try {
			// Reloads regardless of the current list; any exception is logged.
			refreshAdapter();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void changeActionByTag() {
		try {
			// Compares the current tag id ("" when none) with the stored one; on a mismatch the
			// tag is read again and the list re-sectioned, and when both match nothing is done.
			if (!getCurrentUserFieldTagId().equalsIgnoreCase(pref.getUserFieldTagId())) {
				OrgFieldTag orgFieldTag = OrgFieldTag
						.getOrgFieldTagByTagId(App.getInstance().getApplicationContext());
				curOrgFieldTag = orgFieldTag;
				setActionGroupByText(orgFieldTag);
				updateList(orgFieldTag);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getCurrentUserFieldTagId() {
		return curOrgFieldTag != null ? curOrgFieldTag.getTagId() : "";
	}

	private void setActionGroupByText(OrgFieldTag orgFieldTag) {
		// Label is the name text when no tag, the tag's name, or the cached name from preferences
		// when the tag's name is empty; the bar shows only in people mode with at least one item
		// in the adapter.
		actionGroupBy.setText(orgFieldTag == null ? getResources().getString(
				R.string.name_text) : (TextUtils.isEmpty(orgFieldTag.getName()) ? pref
				.getValue(orgFieldTag.getTagId()) : orgFieldTag.getName()));
		if (getView() != null) {
			getView().findViewById(R.id.action_group_by_layout).setVisibility(
					adapter.getItemCount() > 0
							&& currentState == STATE_PEOPLE ? View.VISIBLE
							: View.GONE);
		}
	}

	private void updateList() {
		// Unlike updateList(OrgFieldTag), this reloads the list for the current mode from its
		// source before binding.
		switch (currentState) {
			case STATE_GROUPS:
				userInfoList = Group.getAllGroupOrBroadcast(getActivity(), false);
				break;
			case STATE_PUBLIC_GROUPS:
				userInfoList = Group.getAllGroupOrBroadcast(getActivity(), true);
				break;
			case STATE_PEOPLE:
				userInfoList = UserInfo.getAllUserDetails();
				break;
		}
		bindData();
	}

	public BroadcastReceiver peopleGroupUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive while the fragment is not visible are dropped.
			if(!isVisible()){
				return;
			}
			updateList();
		}
	};

	private Bitmap combineTwoImages(int groupIcon, int dropdownIcon) {
		Bitmap icon = null;
		try {
			Bitmap bitmap1 = BitmapFactory.decodeResource(getResources(), groupIcon);
			Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), dropdownIcon);

			// The arrow is drawn to the right of the icon at the top, so width is the sum and
			// height the taller of the two; a 48x48 icon with a 24x48 arrow gives 72x48.
			int width = bitmap1.getWidth() + bitmap2.getWidth();
			int height = bitmap1.getHeight() >= bitmap2.getHeight() ? bitmap1.getHeight() : bitmap2.getHeight();

			Bitmap.Config conf = bitmap1.getConfig();
			// A bitmap with no known config is drawn into ARGB_8888 instead.
			if (conf == null) {
				conf = Bitmap.Config.ARGB_8888;

			}
			icon = Bitmap.createBitmap(width, height, conf);
			Canvas canvas = new Canvas(icon);
			canvas.drawBitmap(bitmap1, 0, 0, null);
			canvas.drawBitmap(bitmap2, bitmap1.getWidth(), 0, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return icon;
	}

	@Override
	public void onJoined(Group group) {
		// Only the public group list is reloaded when a group is joined; in other modes the event
		// is ignored.
		if (currentState == STATE_PUBLIC_GROUPS) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					userInfoList = Group.getAllGroupOrBroadcast(getActivity(),
							true);
					bindData();
				}
			});
		}
	}
	private void hideKeyboard() {
		try {
			if (getActivity() != null) {
				Window window = getActivity().getWindow();
				// Hides the keyboard for the focused view, if any; failures are only logged.
				if (window != null && window.getCurrentFocus() != null) {
					Utility.hideSoftKeyboard(getAppContext(), window.getCurrentFocus().getWindowToken());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getErrorMessage(int currentState, boolean isEmptyList) {
		// isEmptyList picks the "you have no ..." text over the "not found" text; an unknown state
		// returns 0.
		int errorMsg = 0;
		switch (currentState) {
			case STATE_GROUPS:
				errorMsg = (isEmptyList ? R.string.label_you_have_no_groups : R.string.no_group_found);
				break;
			case STATE_PEOPLE:
				errorMsg = (isEmptyList ? R.string.you_have_no_contacts : R.string.no_people_found);
				break;
			case STATE_PUBLIC_GROUPS:
				errorMsg = (isEmptyList ? R.string.label_you_have_no_broadcast : R.string.no_public_group_found);
				break;
		}
		return errorMsg;

	}

}
