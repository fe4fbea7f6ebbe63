/*
 * Lets the user pick recipients in three tabs (recent chats, people, groups) and then sends one
 * post-or-note message to each pick. The activity reads the message type and text from its intent
 * extras. It builds a pager of three fragments that each own a BaseRecycleViewAdapter, and it
 * keeps a map of chosen users keyed by user id. Each row checkbox reports through its adapter to
 * onDidItemSelected, which updates that map and shows the send button only while the map is
 * non-empty. Sending builds one message per selected receiver through ChatManager, hands them over
 * as a batch, notifies MainActivity and closes the screen.
 */
package com.synomex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.synomex.adapter.SectionAdapter;
import com.synomex.adapter.SelectPeopleAdapter;
import com.synomex.backgroundtask.AsyncImageLoader;
import com.synomex.delegate.IDidItemSelectedListener;
import com.synomex.delegate.RecyclerItemClickListener;
import com.synomex.fragment.GroupBySingleChoiceDialog;
import com.synomex.fragment.SelectPeopleFragment;
import com.synomex.fragment.SupportBaseFragment;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Group;
import com.synomex.model.Message;
import com.synomex.model.OrgFieldTag;
import com.synomex.model.RecentChatMessage;
import com.synomex.model.UserInfo;
import com.synomex.pref.SynomexPref;
import com.synomex.service.ChatManager;
import com.synomex.service.IntegrationManager;
import com.synomex.utils.LogUtility;
import com.synomex.utils.ThemeUtils;
import com.synomex.utils.TypefaceUtils;
import com.synomex.utils.Utility;
import com.synomex.widgets.IndexableRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Host activity. It must stay an IDidItemSelectedListener, because every fragment casts its
 * activity to that interface in onAttach and throws if the cast fails.
 */
public class SendToCompActivity extends BaseCompatActivity implements IDidItemSelectedListener {
    /**
     * The nested fragments and the adapter also use this as their log prefix, so their click
     * events are logged under the same tag.
     */
    public static final String TAG = "SendToFragment";
    /**
     * Message type read from the "extra_type" extra; it stays 0 when that extra is absent.
     */
    private int contentType;
    /**
     * Text sent to every receiver. It stays null when "extra_type" is missing, and it is an empty
     * string when only the content extra is missing.
     */
    private String messageContent;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Button btnSend;
    private Toolbar toolbar;
    /**
     * Current recipients keyed by userId, so a user appears once however many tabs list them; only
     * onDidItemSelected adds or removes entries.
     */
    private HashMap<String, UserInfo> selectedItemMap = new HashMap<>();

    /**
     * The order of steps matters: extras first, then toolbar, tabs and pager, then listeners and
     * button colours.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_to);
        loadBundle();
        setupToolbar();
        btnSend = (Button) findViewById(R.id.btnSend);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tabs must be added before the pager is built, because setupViewPagerAdapter sizes the
        // adapter with tabLayout.getTabCount(); with no tabs the pager would report zero pages.
        setupTabLayout(tabLayout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        // A limit of 3 covers the at most two neighbours a three-page pager has, so all three
        // fragments and their checkbox states stay alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(3);
        // Sync runs both ways: this listener moves the tab indicator when the user swipes, and
        // onTabSelectedListener moves the pager when a tab is tapped.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(onTabSelectedListener);
        // The theme background is applied first and then replaced by the integration header colour
        // when one is set; Color.parseColor throws IllegalArgumentException if that string is not
        // a valid colour.
        btnSend.setBackgroundResource(ThemeUtils.getPrimaryColor(authUser));
        if (!TextUtils.isEmpty(IntegrationManager.appHeaderColor)) {
            btnSend.setBackgroundColor(Color.parseColor(IntegrationManager.appHeaderColor));
        }
        if (authUser.getThemeId() == AuthenticatedUser.THEME_GRAY) {
            btnSend.setTextColor(Color.BLACK);
        }
    }

    /**
     * Toolbar and tab colours are reapplied on every resume, not only at creation, so they follow
     * authUser's current theme each time the screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ThemeUtils.changedToolbarBgColorByTheme(this, toolbar, authUser);
        ThemeUtils.changedTabLayoutBgColorByTheme(this, tabLayout, authUser);
    }

    /**
     * Send handler taking the clicked View. When offline it shows a message and returns while the
     * activity is still open, so the selection is kept; otherwise it sends.
     */
    public void sendPostOrNoteMessage(View view) {
        LogUtility.saveEventClickInfo(TAG + ", sendPostOrNoteMessage(), SEND");
        if (!Utility.isNetworkAvailable(this)) {
            Utility.showMessage(this, R.string.network_connection_unavailable);
            return;
        }
        // finish runs whatever processToSend does, so the screen closes once this point is
        // reached.
        processToSend();
        this.finish();
    }

    /**
     * Called by an adapter whenever a row checkbox changes. Adding keeps the first UserInfo stored
     * for a userId, and removing drops the entry whichever tab reported it; itemIndex is not read.
     * The send button is shown only while at least one recipient is chosen: checking two people
     * and then unchecking one leaves size 1 and the button visible.
     */
    @Override
    public void onDidItemSelected(UserInfo userObj, boolean isSelected, int itemIndex) {
        if (userObj != null) {
            if (isSelected) {
                if (selectedItemMap.get(userObj.userId) == null)
                    selectedItemMap.put(userObj.userId, userObj);
            } else {
                if (selectedItemMap.get(userObj.userId) != null)
                    selectedItemMap.remove(userObj.userId);
            }
        }
        btnSend.setVisibility(selectedItemMap.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Moves the pager to the tapped tab's page; unselect and reselect need no action.
     */
    private TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            LogUtility.saveEventClickInfo(TAG + ", onTabSelected(), " + tab.getText());
            viewPager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    /**
     * Asks the fragment at a tab position to reload. getItem here returns the stored instance
     * rather than creating one, and all three fragments implement IDidDataChangedListener through
     * ContactFragment, so whichever fragment sits at the position is reloaded.
     */
    private void loadData(int tabPosition) {
        PagerAdapter adapter = (PagerAdapter) viewPager.getAdapter();
        Fragment fragment = adapter.getItem(tabPosition);
        if (fragment != null && fragment instanceof IDidDataChangedListener) {
            ((IDidDataChangedListener) fragment).onDidLoadData();
        }
    }

    /**
     * setSupportActionBar must run before the getSupportActionBar calls so that they configure
     * this toolbar with the clear icon as its up button.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_clear_white_24dp);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_send_to);
        setColorizeToolbar(toolbar);
    }

    private void setupViewPager(ViewPager viewPager) {
        setupViewPagerAdapter(viewPager);
    }

    /**
     * Tab order (recent, people, group) must match the fragment order in setupViewPagerAdapter,
     * because a tab position is used directly as the page index. In the gray theme, unselected
     * tabs use the disabled text colour and the selected tab uses the default one.
     */
    private void setupTabLayout(TabLayout tabLayout) {
        tabLayout.addTab(tabLayout.newTab().setText(R.string.recent_tab));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.people_tab));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.group_tab));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        if (authUser != null && authUser.getThemeId() == AuthenticatedUser.THEME_GRAY)
            tabLayout.setTabTextColors(getResources().getColor(R.color.primary_text_disabled_material_light),
                    getResources().getColor(R.color.primary_text_default_material_light));
    }

    /**
     * The page count comes from the tab count while the pages come from mFragmentList, so the
     * addFragment calls must match the tabs one for one; otherwise getItem throws
     * IndexOutOfBoundsException for a missing page.
     */
    private void setupViewPagerAdapter(ViewPager viewPager) {
        PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager(),
                tabLayout.getTabCount());
        adapter.addFragment(RecentFragment.newInstance());
        adapter.addFragment(ContactFragment.newInstance());
        adapter.addFragment(GroupFragment.newInstance());
        viewPager.setAdapter(adapter);
    }

    public static void startActivity(Activity activity, Bundle data) {
        Intent intent = new Intent(activity, SendToCompActivity.class);
        intent.putExtras(data);
        activity.startActivity(intent);
    }

    /**
     * Returns early and keeps the defaults when there are no extras or no type. For example,
     * extras holding only "extra_type" = 2 give contentType 2 and messageContent "".
     */
    private void loadBundle() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle == null)
            return;
        if (!bundle.containsKey("extra_type")) {
            return;
        }
        contentType = bundle.getInt("extra_type");
        messageContent = bundle.containsKey("extra_messageContent") ?
                bundle.getString("extra_messageContent") : "";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one message per selected receiver. receiver.isGroup lets groups and people share this
     * path. Messages that ChatManager returns as null are skipped, and the rest are keyed by their
     * own message id and sent as one batch.
     */
    private void processToSend() {
        if (!Utility.isNetworkAvailable(this)) {
            Utility.showMessage(this, R.string.network_connection_unavailable);
            return;
        }
        Message messageObj;
        UserInfo receiver;
        HashMap<String, Message> itemMap = new HashMap<>();
        for (Map.Entry<String, UserInfo> entry : this.selectedItemMap.entrySet()) {
            receiver = entry.getValue();
            messageObj = ChatManager.getInstance(this).buildNewPostOrNoteMessageObj(
                    this.messageContent, receiver.userId, contentType, receiver.isGroup);
            if (messageObj != null)
                itemMap.put(messageObj.getMessageId(), messageObj);
        }
        // An empty selection still reaches this call, with an empty map.
        ChatManager.getInstance(this).sendNewPostOrNoteMessage(itemMap);
        // Afterwards MainActivity is notified by broadcast to update its pager position.
        MainActivity.sendBroadcastUpdatePagerPosition(this);
    }

    /**
     * Pager adapter over a fixed list of already-created fragments. FragmentStatePagerAdapter
     * calls getItem when it needs a page, and here that call returns the same stored instance
     * every time.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Reported page count, taken from the tab count at construction rather than from
         * mFragmentList.size().
         */
        int mNumOfTabs;
        private final List<Fragment> mFragmentList = new ArrayList<>();

        public PagerAdapter(FragmentManager fm, int numOfTabs) {
            super(fm);
            this.mNumOfTabs = numOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        /**
         * Delegates to the default, which returns POSITION_UNCHANGED, so notifyDataSetChanged does
         * not rebuild existing pages.
         */
        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        public void addFragment(Fragment fragment) {
            mFragmentList.add(fragment);
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }

    /**
     * Base recipient list, used as-is for the people tab and extended by the recent and group
     * tabs. It builds the IndexableRecyclerView and its BaseRecycleViewAdapter, passes the host
     * activity to the adapter as the selection listener, and feeds the search box into the
     * adapter's filter. It also lets the user regroup the list by an organisation field tag.
     * Loading runs through onDidLoadData, which subclasses override to supply their own rows.
     */
    public static class ContactFragment extends SupportBaseFragment implements SearchView.OnQueryTextListener, IDidDataChangedListener,
            RecyclerItemClickListener.OnItemClickListener, Filter.FilterListener {
        /**
         * Filled from UserInfo.getAllUserDetails only while empty, then reused on later reloads,
         * so regrouping does not fetch again.
         */
        public ArrayList<UserInfo> contactList = new ArrayList<>();
        public IndexableRecyclerView mRecyclerView;
        public SearchView searchView;
        /**
         * Last known screen orientation, handed to the recycler view on setup and again on every
         * configuration change.
         */
        int orientation;
        private TextView txtEmptyView;
        private IDidItemSelectedListener listener;
        private RecyclerView.LayoutManager mLayoutManager;
        private BaseRecycleViewAdapter mAdapter;
        /**
         * Field tag the list is grouped by; null means default grouping, the only case in which
         * onDidLoadData shows the fast-scroll index.
         */
        private OrgFieldTag curOrgFieldTag = null;
        private TextView actionGroupBy;

        /**
         * Created from the application context at construction, so it works before the fragment is
         * attached.
         */
        private SynomexPref pref = new SynomexPref(App.getInstance().getApplicationContext());

        public static ContactFragment newInstance() {
            return new ContactFragment();
        }

        /**
         * setRetainInstance keeps this instance and its loaded lists across activity recreation;
         * the orientation captured here is refreshed in onConfigurationChanged.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            orientation = getResources().getConfiguration().orientation;
            setRetainInstance(true);
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        /**
         * Needs mRecyclerView to exist; invalidate forces a redraw with the new orientation.
         */
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            orientation = newConfig.orientation;
            mRecyclerView.setOrientation(orientation);
            mRecyclerView.invalidate();
        }

        /**
         * The adapter is created with the listener captured in onAttach, which runs before
         * onCreateView, so selection callbacks reach the activity from the first bind. Sections
         * are on here; RecentFragment turns them off afterwards.
         */
        private void setupRecycleView(View v) {
            mRecyclerView = (IndexableRecyclerView) v.findViewById(R.id.recyclerView);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setFastScrollEnabled(true);
            mLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(mLayoutManager);
            mAdapter = new BaseRecycleViewAdapter(getActivity());
            mAdapter.setDidItemSelectedListener(listener);
            mAdapter.setFilterListener(this);
            mAdapter.setSection(true);
            mRecyclerView.setAdapter(mAdapter);
            mRecyclerView.setOrientation(orientation);
        }

        protected BaseRecycleViewAdapter getAdapter() {
            return this.mAdapter;
        }

        protected TextView getTxtEmptyView() {
            return txtEmptyView;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_recycle_view_list, container, false);
            initView(v);
            return v;
        }

        /**
         * onDidLoadData is called virtually, so the recent and group subclasses load their own
         * rows here although their own onActivityCreated only calls super.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            onDidLoadData();
        }

        /**
         * Fails fast with a descriptive ClassCastException if the host does not implement the
         * selection interface.
         */
        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            try {
                listener = (IDidItemSelectedListener) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement IDidItemSelectedListener");
            }
        }

        /**
         * Reuses the post-or-note menu with its next and send items hidden, and wires the search
         * action to this fragment's query listener. The expand and collapse callbacks only log;
         * returning true lets the action view open and close.
         */
        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.post_or_note_menu, menu);
            menu.findItem(R.id.menu_next).setVisible(false);
            menu.findItem(R.id.menu_send).setVisible(false);
            MenuItem searchItem = menu.findItem(R.id.action_search);
            searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            if (searchView != null) {
                searchView.setQueryHint(getString(R.string.hint_search));
                setSearchCompatViewHintAndTextColor(searchView);
                searchView.setOnQueryTextListener(this);
                MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.action_search), new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        LogUtility.saveEventClickInfo(TAG + " , onMenuItemActionExpand(), " + item.getTitle());
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        LogUtility.saveEventClickInfo(TAG + " , onMenuItemActionCollapse(), " + item.getTitle());
                        return true;
                    }
                });
            }
            super.onCreateOptionsMenu(menu, inflater);
        }

        /**
         * Each text change re-runs the adapter's filter. Because this object is always a
         * ContactFragment, the fast-scroll index shows only when the query is empty and no
         * group-by tag is set: typing "a" hides it, and clearing the text brings it back when
         * curOrgFieldTag is null. Returns false for null text or before the adapter exists.
         */
        @Override
        public boolean onQueryTextChange(String newText) {
            if (newText != null && getAdapter() != null) {
                getAdapter().getFilter().filter(newText);
                setFastScrollerVisibility(TextUtils.isEmpty(newText) && (!(this instanceof ContactFragment) || curOrgFieldTag == null));
                return true;
            }
            return false;
        }

        /**
         * Returning false leaves submit to SearchView's default handling; filtering has already
         * run on each change.
         */
        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        /**
         * Clears the query text of the given search view and hides the soft keyboard.
         *
         * @param theView
         */
        @Override
        public void clearSearchViewQuery(View theView) {
            // The setQuery branch applies only to the platform SearchView. The appcompat
            // SearchView passed by the group-by click is not one, so for that view only the text
            // field is emptied.
            SearchView.SearchAutoComplete scs = (SearchView.SearchAutoComplete) theView.findViewById(R.id.search_src_text);
            if (scs != null) {
                scs.setText("");
                Utility.hideSoftKeyboard(getAppContext(), scs.getWindowToken());
                if (theView instanceof android.widget.SearchView) {
                    ((android.widget.SearchView) theView).setQuery("", false);
                }
            }
        }

        @Override
        public void initView(View v) {
            setupRecycleView(v);
            txtEmptyView = (TextView) v.findViewById(R.id.emptyElement);
            // The group-by bar starts visible only when the target fragment is a ContactFragment;
            // setActionGroupByText later shows or hides it from the adapter's row count.
            v.findViewById(R.id.action_group_by_layout).setVisibility(this.getTargetFragment() instanceof ContactFragment ?
                    View.VISIBLE : View.GONE);

            actionGroupBy = (TextView) v.findViewById(R.id.tv_action_group_by);
            actionGroupBy.setTypeface(TypefaceUtils.getRobotoRegularTypeface(getAppContext()));
            // The red theme gets its own secondary colour; every other theme uses the shared
            // secondary colour.
            actionGroupBy.setTextColor(AuthenticatedUser.currentUser().getThemeId() == AuthenticatedUser.THEME_RED ?
                    getResources().getColor(R.color.color_red_secondary) :
                    getResources().getColor(R.color.color_secondary_primary_300));

            v.findViewById(R.id.action_group_inner_layout).setOnClickListener(actionGroupByClickListener);
        }

        /**
         * Opens the group-by chooser. The search is cleared first so the regrouped rows are not
         * hidden by an old query.
         */
        private View.OnClickListener actionGroupByClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // clear the search before regrouping
                if (searchView != null) {
                    clearSearchViewQuery(searchView);
                }
                GroupBySingleChoiceDialog.showSingleChoiceDialog(getActivity(), getFragmentManager(), new GroupBySingleChoiceDialog.OnDialogItemClickListener() {
                    @Override
                    public void setOnItemClickListener(OrgFieldTag orgFieldTag) {
                        // The tag id is saved, as an empty string when grouping is cleared. The
                        // tag's name is cached under its id so a later tag without a name can
                        // still be labelled from preferences. The label and the list are then
                        // rebuilt with the new tag.
                        pref.setUserFieldTagId(orgFieldTag == null ? "" : orgFieldTag.getTagId());
                        if (orgFieldTag != null) {
                            pref.setValue(orgFieldTag.getTagId(), orgFieldTag.getName());
                        }

                        setActionGroupByText(orgFieldTag);
                        onDidLoadData(orgFieldTag);
                        LogUtility.saveEventClickInfo(TAG + ", onClick(), " + (orgFieldTag == null ? "orgFieldTag object is null" : orgFieldTag.getName()));
                    }
                });
            }
        };

        /**
         * The label falls back in this order: the name string resource when there is no tag, the
         * cached preference value when the tag's name is empty, otherwise the tag's name. The bar
         * holding the label is hidden when the adapter has no rows at the time of the call.
         */
        private void setActionGroupByText(OrgFieldTag orgFieldTag) {
            actionGroupBy.setText(orgFieldTag == null ? getResources().getString(R.string.name_text) : TextUtils.isEmpty(orgFieldTag.getName()) ? pref.getValue(orgFieldTag.getTagId()) : orgFieldTag.getName());
            if (getView() != null) {
                getView().findViewById(R.id.action_group_by_layout).setVisibility(getAdapter().getItemCount() > 0 ? View.VISIBLE : View.GONE);
            }
        }

        public void setFastScrollerVisibility(boolean visible) {
            mRecyclerView.showIndexable(visible);
        }

        /**
         * Looks up the current tag through OrgFieldTag.getOrgFieldTagByTagId, stores it in
         * curOrgFieldTag and reloads with it. This runs on first load and from the activity's
         * loadData.
         */
        @Override
        public void onDidLoadData() {
            onDidLoadData(curOrgFieldTag = OrgFieldTag.getOrgFieldTagByTagId(getActivity()));
        }

        /**
         * Users are fetched once, regrouped into sections for the given tag by
         * SelectPeopleFragment.getAllUserInfoWithSection, and handed to the adapter, which drops
         * any filter snapshot. The fast-scroll index is shown only for default grouping. The empty
         * view then follows the new row count: zero users shows no_people_found.
         */
        public void onDidLoadData(OrgFieldTag orgFieldTag) {
            if (contactList.isEmpty()) {
                contactList = UserInfo.getAllUserDetails();
            }
            if (getAdapter() != null && contactList != null) {
                curOrgFieldTag = orgFieldTag;
                getAdapter().addListItem(SelectPeopleFragment.getAllUserInfoWithSection(contactList, orgFieldTag));
            }
            setActionGroupByText(orgFieldTag);
            setFastScrollerVisibility(orgFieldTag == null);
            onFilterComplete(getAdapter() == null ? 0 : getAdapter().getItemCount());
        }

        /**
         * Shows the empty view when the count is zero. A load passes the row count and the filter
         * passes its section count. For a non-empty query a section exists only if one of its rows
         * matched, so both reach zero exactly when nothing is shown. Subclasses replace the text
         * after this call.
         */
        @Override
        public void onFilterComplete(int i) {
            txtEmptyView.setVisibility(i > 0 ? View.GONE : View.VISIBLE);
            txtEmptyView.setText(R.string.no_people_found);
        }

        /**
         * Selection comes from the row's own click listener in BaseRecycleViewHolder, so these
         * callbacks have nothing to do.
         */
        @Override
        public void onItemClick(View v, int position) {

        }

        @Override
        public void onItemLongPress(View v, int position) {

        }

        @Override
        public void onOtherViewClick(View v, int position) {

        }
    }

    /**
     * Recent-chat tab. It has the same list and search as ContactFragment, but its rows come from
     * RecentChatMessage.getRecentUserListV2 as one unlabelled section, with no headers or fast
     * scrolling. Its onDidLoadData never sets curOrgFieldTag, which stays null. The overrides
     * below that only call super keep the base behaviour.
     */
    public static class RecentFragment extends ContactFragment {

        private ArrayList<UserInfo> recentList = new ArrayList<>();

        public static RecentFragment newInstance() {
            return new RecentFragment();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            return super.onOptionsItemSelected(item);
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return super.onQueryTextChange(newText);
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return super.onQueryTextSubmit(query);
        }

        /**
         * Runs after the base setup, so turning off fast scroll and sections overrides the values
         * set in setupRecycleView; with sections off, isSectionHeader returns false for every row.
         */
        @Override
        public void initView(View v) {
            super.initView(v);
            mRecyclerView.setFastScrollEnabled(false);
            getAdapter().setSection(false);
        }

        /**
         * Unlike the base version, this does not touch the group-by label or the fast-scroll
         * index.
         */
        @Override
        public void onDidLoadData() {
            if (recentList.isEmpty()) {
                //If already loaded data, do not reload
                recentList = RecentChatMessage.getRecentUserListV2(getAppContext());
            }
            if (getAdapter() != null && recentList != null) {
                getAdapter().addListItem(getAllUserInfoWithSection(recentList));
            }
            onFilterComplete(getAdapter() == null ? 0 : getAdapter().getItemCount());
        }

        /**
         * Original order is kept under one key. getPositionForSection never finds that key among
         * the index letters, so any index jump lands on 0.
         */
        public Map<String, ArrayList<UserInfo>> getAllUserInfoWithSection(ArrayList<UserInfo> userList) {
            Map<String, ArrayList<UserInfo>> userInfoMap = new LinkedHashMap<>();
            //Single section with an empty key holding all recent users
            userInfoMap.put("", userList);
            return userInfoMap;
        }

        /**
         * The base call sets no_people_found first; this replaces it with no_record_found.
         */
        @Override
        public void onFilterComplete(int i) {
            super.onFilterComplete(i);
            if (getTxtEmptyView() != null) {
                getTxtEmptyView().setText(R.string.no_record_found);
            }
        }
    }

    /**
     * Group tab. Groups come from Group.getAllGroupsDetails, are loaded once, and are sectioned
     * with a null tag by the same helper as the people list, so headers and fast scroll stay on.
     * The empty text is no_group_found.
     */
    public static class GroupFragment extends ContactFragment {
        private ArrayList<UserInfo> groupList = new ArrayList<>();

        public static GroupFragment newInstance() {
            return new GroupFragment();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        /**
         * Logs the chosen item's title before delegating.
         */
        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            LogUtility.saveEventClickInfo(TAG + ", onOptionsItemSelected(), " + Utility.getOptionMenuTitle(item, true));
            return super.onOptionsItemSelected(item);
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return super.onQueryTextChange(newText);
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return super.onQueryTextSubmit(query);
        }

        @Override
        public void onDidLoadData() {
            if (groupList.isEmpty()) {
                groupList = Group.getAllGroupsDetails(getAppContext());
            }
            if (getAdapter() != null && groupList != null) {
                getAdapter().addListItem(SelectPeopleFragment.getAllUserInfoWithSection(groupList, null));
            }
            onFilterComplete(getAdapter() == null ? 0 : getAdapter().getItemCount());
        }

        @Override
        public void onFilterComplete(int i) {
            super.onFilterComplete(i);
            if (getTxtEmptyView() != null) {
                getTxtEmptyView().setText(R.string.no_group_found);
            }
        }
    }

    /**
     * Reload hook through which the activity's loadData reaches a fragment without knowing its
     * concrete type.
     */
    private interface IDidDataChangedListener {
        void onDidLoadData();
    }

    /**
     * Flattens an ordered map of section key to user list into RecyclerView positions, with an
     * optional header on the first row of each section. Each row's checkbox state is kept per
     * userId in checkedItems and forwarded to the selection listener. The filter narrows the map
     * by name and snapshots the unfiltered map in mOriginalMap until addListItem installs new
     * data.
     */
    private static class BaseRecycleViewAdapter extends RecyclerView.Adapter<BaseRecycleViewAdapter.BaseRecycleViewHolder>
            implements CompoundButton.OnCheckedChangeListener, Filterable, SectionAdapter.SectionIndexer {

        /**
         * Fast-scroll index: 26 letters then '#'. getPositionForSection maps a position in this
         * string to a section key.
         */
        public static String sections = "abcdefghijklmnopqrstuvwxyz#";
        /**
         * Guards the copying of mOriginalMap, since performFiltering runs on the Filter's worker
         * thread.
         */
        private final Object lock = new Object();
        /**
         * Sections currently shown, in insertion order; publishResults replaces it with the
         * filter's result map.
         */
        Map<String, ArrayList<UserInfo>> userInfoMap = null;
        private Context context;
        private IDidItemSelectedListener listener;
        private AsyncImageLoader imageLoader;
        /**
         * Unfiltered data saved by the first filter after a load; null means no snapshot has been
         * taken yet.
         */
        private Map<String, ArrayList<UserInfo>> mOriginalMap = null;
        private Filter mFilter;
        private Filter.FilterListener filterListener;
        /**
         * Check state per userId. Rows read it on bind, so it survives view recycling; a missing
         * id counts as unchecked.
         */
        private HashMap<String, Boolean> checkedItems = new HashMap<>();
        /**
         * When false, no row shows a section header.
         */
        private boolean isSection;

        public BaseRecycleViewAdapter(Context context) {
            this.context = context;
            userInfoMap = new LinkedHashMap<>();
            this.imageLoader = new AsyncImageLoader(context);
        }

        public void setDidItemSelectedListener(IDidItemSelectedListener listener) {
            this.listener = listener;
        }

        public void setFilterListener(Filter.FilterListener filterListener) {
            this.filterListener = filterListener;
        }

        public boolean isSection() {
            return isSection;
        }

        public void setSection(boolean isSection) {
            this.isSection = isSection;
        }

        /**
         * The adapter is the checkbox listener for every row; the user who changed is read from
         * the checkbox tag set in onBindViewHolder.
         */
        @Override
        public BaseRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(context).inflate(R.layout.multi_choice_participation_list_item, parent, false);
            BaseRecycleViewHolder holder = new BaseRecycleViewHolder(v);
            holder.checkBox.setOnCheckedChangeListener(this);
            return holder;
        }

        @Override
        public void onBindViewHolder(BaseRecycleViewHolder holder, int position) {
            UserInfo userObj = (UserInfo) getItem(position);
            String statusValue;
            // Users whose last-seen privacy flag is off show label_away. Groups and all other
            // users show their last-seen time when there is one, otherwise their status text.
            if (!userObj.isLastSeenPrivacyActive() && !userObj.isGroup()) {
                statusValue = Utility.getResString(R.string.label_away);
            } else {
                statusValue = TextUtils.isEmpty(userObj.getLastseen()) ? userObj.status : userObj.getLastSeenTime(context);
            }
            holder.tvDisplayName.setText(Utility.getValidString(userObj.name));
            holder.tvSubLine.setText(Utility.getValidString(statusValue));
            // The tag must be set before setChecked, because setChecked calls onCheckedChanged
            // when the state differs, and that callback reads the tag; it must see the user being
            // bound, not the recycled row's previous user.
            holder.checkBox.setTag(userObj);
            holder.checkBox.setChecked(isChecked(userObj.userId));
            // Tints each checkbox with the integration colour; parseColor throws on an invalid
            // string.
            if (!TextUtils.isEmpty(IntegrationManager.appHeaderColor)) {
                Utility.setCheckBoxColor(holder.checkBox, Color.parseColor(IntegrationManager.appHeaderColor));
            }
            imageLoader.displayImage(userObj.getProfileThumbURL(), userObj.name, holder.ivAvatar);
            // A header is shown only on the first row of a section, and only when sections are on.
            bindSectionHeader(holder, position, isSectionHeader(position));
        }

        private boolean isChecked(String id) {
            if (checkedItems.get(id) != null)
                return checkedItems.get(id);
            return false;
        }

        /**
         * Total rows across all sections, e.g. sections of 2 and 3 rows give 5.
         */
        @Override
        public int getItemCount() {
            return numberOfCellsBeforeSection(numberOfSections());
        }

        /**
         * Maps a flat position to a section and a row: with section sizes [2,3], position 3 gives
         * section 1, row 1.
         */
        public Object getItem(int position) {
            return getRowItem(getSection(position), getRowInSection(position));
        }

        /**
         * indexPath is a section index; the key is looked up in insertion order and then the row
         * is read from its list.
         */
        public Object getRowItem(int indexPath, int row) {
            return userInfoMap.get(getSections().get(indexPath)).get(row);
        }

        protected int getRowInSection(int position) {
            return position - numberOfCellsBeforeSection(getSection(position));
        }

        /**
         * Refills the shown map in place and drops the filter snapshot, so the next filter copies
         * the new data instead of restoring older rows. After a filter the shown map is the result
         * map; clearing it leaves the separate snapshot copy unchanged.
         */
        public void addListItem(Map<String, ArrayList<UserInfo>> userInfoMap) {
            this.userInfoMap.clear();
            this.userInfoMap.putAll(userInfoMap);
            mOriginalMap = null;
            notifyDataSetChanged();
        }

        /**
         * Records the new state, then notifies the activity with item index 0.
         */
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            LogUtility.saveEventClickInfo(TAG + ", onCheckedChanged(), " + isChecked);
            checkedItems.put(((UserInfo) buttonView.getTag()).userId, isChecked);
            showSelectedItem(((UserInfo) buttonView.getTag()), isChecked);
        }

        private void showSelectedItem(UserInfo userObj, boolean isSelected) {
            if (listener != null)
                listener.onDidItemSelected(userObj, isSelected, 0);
        }

        /**
         * Copies the keys in order on each call; every section index in this adapter is a position
         * in this list.
         */
        public ArrayList<String> getSections() {
            return new ArrayList<>(userInfoMap.keySet());
        }

        public int numberOfSections() {
            return getSections().size();
        }

        /**
         * Adds up section sizes until the running total exceeds cellIndex. With sizes [2,3],
         * cellIndex 1 stops after section 0 (total 2) and returns 0, while cellIndex 2 continues
         * to total 5 and returns 1. Callers pass 0 ≤ cellIndex < getItemCount().
         */
        protected int getSection(int cellIndex) {
            int cellCount = 0;
            int sectionIndex = 0;
            while (cellCount <= cellIndex && sectionIndex <= numberOfSections()) {
                cellCount += numberOfRows(sectionIndex);
                sectionIndex++;
            }
            return sectionIndex - 1;
        }

        /**
         * Any non-null key has a header, including an empty one, which bindSectionHeader labels
         * label_others.
         */
        public boolean hasSectionHeaderView(int section) {
            return getSections().get(section) != null;
        }

        /**
         * The title is the section key with its first character capitalised, or label_others for
         * an empty key.
         */
        protected void bindSectionHeader(BaseRecycleViewHolder holder, int position, boolean visible) {
            if (visible) {
                holder.header.setVisibility(View.VISIBLE);
                String sectionTitle = getSections().get(getSection(position));
                if (Utility.isEmpty(sectionTitle))
                    sectionTitle = context.getResources().getString(R.string.label_others);
                else
                    sectionTitle = SelectPeopleAdapter.getFirstCharacterAsCapital(sectionTitle);
                holder.header.setText(sectionTitle);
            } else {
                // The header view carries the id header itself, so findViewById returns that same
                // view and hides it.
                holder.header.findViewById(R.id.header).setVisibility(View.GONE);
            }
        }

        /**
         * Fast-scroller lookup: index 2 gives "c", and if a section key is exactly "c" its first
         * row is returned; with sections a(2) and c(3) this gives 2. Letters without a section
         * return 0. Only single lowercase character keys can match.
         */
        @Override
        public int getPositionForSection(int sectionIndex) {
            String character = String.valueOf(sections.charAt(sectionIndex));
            int section = getSections().indexOf(character);
            if (section != -1) {
                return numberOfCellsBeforeSection(section);
            }
            return 0;
        }

        /**
         * Sums the rows of the sections before sectionIndex, capped at the map size, so passing
         * numberOfSections() gives the total row count.
         */
        protected int numberOfCellsBeforeSection(int sectionIndex) {
            int count = 0;
            for (int i = 0; i < Math.min(userInfoMap.size(), sectionIndex); i++) {
                count += numberOfRows(i);
            }
            return count;
        }

        /**
         * Each key must map to a non-null list, or size() throws.
         */
        public int numberOfRows(int indexPath) {
            String key = getSections().get(indexPath);
            return userInfoMap.get(key).size();
        }

        /**
         * One string per index letter, 27 in all, in the same order as sections so positions line
         * up with getPositionForSection.
         */
        @Override
        public Object[] getIndexSectionList() {
            String[] arr = new String[sections.length()];
            for (int i = 0; i < arr.length; i++) {
                arr[i] = sections.charAt(i) + "";
            }
            return arr;
        }

        /**
         * Compares first characters case-insensitively, so "anna" and "Alex" match, and two empty
         * names both give '#'.
         */
        private Boolean isSameChar(UserInfo o1, UserInfo o2) {
            if (Character.toLowerCase(getChar(o1)) == Character.toLowerCase(getChar(o2))) {
                return true;
            } else {
                return false;
            }
        }

        private char getChar(UserInfo o) {
            if (!TextUtils.isEmpty(o.name)) {
                return o.name.charAt(0);
            } else {
                return '#';
            }
        }

        /**
         * True only with sections on and when the position is the first row of its section; sizes
         * [2,3] give headers at 0 and 2.
         */
        protected boolean isSectionHeader(int index) {
            if (!isSection()) {
                return false;
            }
            int section = getSection(index);
            if (hasSectionHeaderView(section) && numberOfCellsBeforeSection(section) == index) {
                return true;
            }
            return false;
        }

        /**
         * Created once and reused, so the mOriginalMap snapshot lasts across successive queries.
         */
        @Override
        public Filter getFilter() {
            if (mFilter == null) {
                mFilter = new ArrayFilter();
            }
            return mFilter;
        }

        /**
         * The position serves as the id, so ids change whenever filtering moves rows.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ArrayFilter extends Filter {

            /**
             * Runs off the main thread. An empty query returns a copy of the snapshot. Otherwise
             * each user whose name contains the lower-cased query is kept under its original key,
             * and sections with no match are dropped. Query "an" over a:[Andy, Alex], d:[Dana]
             * gives a:[Andy], d:[Dana] with count 2, since count is sections, not rows.
             */
            @Override
            protected FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();

                // The snapshot copies the map but shares the lists, so it is taken only once after
                // each addListItem.
                if (mOriginalMap == null) {
                    synchronized (lock) {
                        mOriginalMap = new LinkedHashMap<>(userInfoMap); // saves the original data in mOriginalMap
                    }
                }
                if (prefix == null || prefix.length() == 0) {
                    Map<String, ArrayList<UserInfo>> map;
                    synchronized (lock) {
                        map = new LinkedHashMap<>(mOriginalMap);
                    }
                    results.values = map;
                    results.count = map.size();
                } else {
                    String prefixString = prefix.toString().toLowerCase();
                    Map<String, ArrayList<UserInfo>> currentMap = mOriginalMap;
                    int currentMapLength = currentMap.size();
                    final Map<String, ArrayList<UserInfo>> newMap = new LinkedHashMap<>(currentMapLength);
                    UserInfo userObj;
                    for (Map.Entry<String, ArrayList<UserInfo>> entry : currentMap.entrySet()) {
                        for (int i = 0; i < currentMap.get(entry.getKey()).size(); i++) {
                            userObj = currentMap.get(entry.getKey()).get(i);
                            // Users with empty names never match a non-empty query.
                            if (TextUtils.isEmpty(userObj.getName()) || !userObj.getName().toLowerCase().contains(prefixString)) {
                                continue;
                            }
                            //then got the matched object
                            if (newMap.containsKey(entry.getKey())) {
                                //if the key already exists, add it to the existing list
                                newMap.get(entry.getKey()).add(userObj);
                            } else {
                                //otherwise, create a new list
                                ArrayList<UserInfo> userList = new ArrayList<>();
                                userList.add(userObj);
                                newMap.put(entry.getKey(), userList);
                            }
                        }
                    }
                    results.values = newMap;
                    results.count = newMap.size();
                }

                return results;
            }

            /**
             * Runs on the main thread. Both branches build a LinkedHashMap, so the cast holds. The
             * listener receives the section count before the list refreshes, and the list is
             * refreshed in both cases.
             */
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                userInfoMap = (LinkedHashMap) results.values;

                filterListener.onFilterComplete(results.count);
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetChanged();
                }
            }
        }

        public class BaseRecycleViewHolder extends RecyclerView.ViewHolder {

            private TextView tvDisplayName;
            private TextView tvSubLine;
            private TextView header;
            private ImageView ivAvatar;
            private AppCompatCheckBox checkBox;

            public BaseRecycleViewHolder(View v) {
                super(v);
                tvDisplayName = (TextView) v.findViewById(R.id.profile_name_text_view);
                tvSubLine = (TextView) v.findViewById(R.id.profile_status_text_view);
                header = (TextView) v.findViewById(R.id.header);
                ivAvatar = (ImageView) v.findViewById(R.id.profile_pic_img_view);
                checkBox = (AppCompatCheckBox) v.findViewById(R.id.checkbox);
                // Tapping anywhere on the row toggles the checkbox, which fires onCheckedChanged
                // and so updates the activity's selection.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkBox.toggle();
                    }
                });
            }
        }
    }
}
