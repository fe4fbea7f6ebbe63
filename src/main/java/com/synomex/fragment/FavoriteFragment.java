/*
 * Shows a home list of favourite contacts and groups plus one section per app integration, or,
 * when the config hides apps and gives a load URL, a web page in place of that list. onCreateView
 * finds the views, reads the organization name and attaches an empty adapter. onResume then either
 * runs loadData followed by bindData or loads the URL. It also registers a broadcast receiver that
 * reruns the same load and bind pair, and onPause unregisters it. loadData clears and refills the
 * member lists, and bindData turns them into section models and updates the header image and
 * empty-state text. Search text goes to the adapter's filter, and the filter's result count comes
 * back to onFilterComplete.
 */
package com.synomex.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synomex.BaseCompatActivity;
import com.synomex.CommonActivity;
import com.synomex.R;
import com.synomex.adapter.FavouriteRecyclerViewDataAdapter;
import com.synomex.dao.ToolbarMenuDAO;
import com.synomex.delegate.IFavouriteItem;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.model.FavouriteItem;
import com.synomex.model.FavouriteSectionModel;
import com.synomex.model.Group;
import com.synomex.model.IntegrationItem;
import com.synomex.model.ToolbarMenu;
import com.synomex.model.UserInfo;
import com.synomex.model.dto.Organization;
import com.synomex.service.AppConfigManager;
import com.synomex.service.IntegrationManager;
import com.synomex.synchronizer.GetUserSynoMexIntegrationsV2Rest;
import com.synomex.synchronizer.WebSocketClientEvent;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The two listener interfaces form a loop: query text goes into the adapter filter, and the filter
 * reports its match count back here to switch between the list and the empty view.
 */
public class FavoriteFragment extends SupportBaseFragment implements SearchView.OnQueryTextListener, Filter.FilterListener {
    public static final String TAG = FavoriteFragment.class.getSimpleName();
    /**
     * Row type codes returned by getObjectType; null or unrecognised objects get -1 instead.
     */
    public static final int FAVOURITE = 0;
    public static final int TOOLBAR_MENU = 1;
    public static final int INTEGRATION_COMMAND = 3;


    private FavouriteRecyclerViewDataAdapter adapter;
    private RecyclerView favouriteRecyclerView;
    private TextView emptyView, noFavouritOrAppsTV;

    /**
     * Rebuilt from scratch on every loadData call, sorted by lower-cased display name.
     */
    private ArrayList<IFavouriteItem> mFavoriteItems = new ArrayList<>();
    private ArrayList<ToolbarMenu> mToolbarMenuList = new ArrayList<>();
    private ArrayList<IntegrationItem> mIntegrationItemList = new ArrayList<>();
    private ImageView headerImageView;
    private String mOrgName;
    private WebView mWebView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.favourite_recycle_view_layout, container, false);
        initView(view);
        getOrgName();
        setupRecyclerView();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same test as showOrHideApps: list mode when apps are shown or no URL is configured,
        // otherwise the web view is the only content and no list data is loaded.
        if (AppConfigManager.getAppConfig().isShowApps() || TextUtils.isEmpty(AppConfigManager.getAppConfig().getLoadUrl())) {
            loadData();
            bindData();
        } else {
            setWebView(AppConfigManager.getAppConfig().getLoadUrl());
        }
        // Registered on every resume and removed in onPause, so each resume and pause pair
        // registers and unregisters exactly once.
        registerBroadcastReceiver();
    }

    /**
     * Switches between the two modes: the web view is hidden when the list is used, and the header
     * and list are hidden when the web view is used.
     */
    private void showOrHideApps(boolean showApps) {
        if (showApps || TextUtils.isEmpty(AppConfigManager.getAppConfig().getLoadUrl())) {
            mWebView.setVisibility(View.GONE);
            headerImageView.setVisibility(View.VISIBLE);
            favouriteRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mWebView.setVisibility(View.VISIBLE);
            headerImageView.setVisibility(View.GONE);
            favouriteRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.favouriate_menu, menu);
        // Add is offered only when apps and tabs are both shown and the app is not the default
        // custom app.
        boolean isShowAdd = (AppConfigManager.getAppConfig().isShowApps() && AppConfigManager.getAppConfig().isShowTabs()) && !AppConfigManager.getAppConfig().isDefaultCustomApp();
        setMenuIcon(menu, R.id.action_add, R.drawable.ic_add_white_24dp);
        // The search item starts hidden, but its view is still configured below so searching works
        // if the item is shown.
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_add).setVisible(isShowAdd);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        // getActionView can return null when the menu item has no action view, and then search
        // setup is skipped entirely.
        if (searchView != null) {
            searchView.setQueryHint(getString(R.string.hint_search));
            setSearchCompatViewHintAndTextColor(searchView);
            searchView.setOnQueryTextListener(this);
            ((BaseCompatActivity) getActivity()).hideFileFilterView();

            MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.action_search),
                    new MenuItemCompat.OnActionExpandListener() {
                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) {
                            LogUtility.saveEventClickInfo(TAG + " , onMenuItemActionExpand(), " + item.getTitle());
                            return true; // Return true to expand action view
                        }

                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) {

                            LogUtility.saveEventClickInfo(TAG + " , onMenuItemActionCollapse(), " + item.getTitle());
                            ((BaseCompatActivity) getActivity()).hideFileFilterView();
                            return true;  // true to collapse the action view
                        }
                    });
        }

        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtility.saveEventClickInfo(TAG + ",onOptionsItemSelected(), " + Utility.getOptionMenuTitle(item, false));
        int id = item.getItemId();

        if (id == R.id.action_add) {
            // Starts the screen for adding favourites; control still reaches super, so the item is
            // not reported as consumed here.
            CommonActivity.startActivity(getActivity(), CommonActivity.FragmentType.SHOW_ADD_FAV_LIST);
        }

        return super.onOptionsItemSelected(item);
    }

    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("${applicationId}.ACTION_LOAD_USER");
        filter.addAction("${applicationId}.GROUP_PEOPLE_UPDATE");
        filter.addAction("${applicationId}.UPDATE_INTEGRATION_CMD_RECEIVER");
        getActivity().registerReceiver(receiver, filter);
    }

    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while the fragment is hidden are ignored; the next onResume
            // reloads anyway.
            if (!isVisible())// if not visible then return
                return;
            loadData();
            bindData();
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void initView(View view) {
        favouriteRecyclerView = view.findViewById(R.id.recyclerView);
        emptyView = view.findViewById(R.id.emptyElement);
        noFavouritOrAppsTV = view.findViewById(R.id.noFavouriteOrAppView);
        headerImageView = view.findViewById(R.id.headerImageView);
        mWebView = view.findViewById(R.id.webkitWebView1);
        // Picks web or list mode from config as soon as views exist, before onResume loads
        // anything.
        showOrHideApps(AppConfigManager.getAppConfig().isShowApps());

    }

    private void loadIntegrationItemList() {
        // Appends without clearing, so callers must clear mIntegrationItemList first, as loadData
        // does, or entries repeat.
        ArrayList<IntegrationItem> appsAndIntegrationList = IntegrationManager.getInstance(getActivity()).getAllAppsAndIntegrationList();
        if (appsAndIntegrationList != null && !appsAndIntegrationList.isEmpty()) {
            mIntegrationItemList.addAll(appsAndIntegrationList);
        }
    }

    private void loadToolbarMenus() {

        ArrayList<ToolbarMenu> toolbarMenuList = ToolbarMenuDAO.getAllToolbarMenuList(getActivity());
        if (toolbarMenuList != null && !toolbarMenuList.isEmpty()) {
            mToolbarMenuList.addAll(toolbarMenuList);
        }
    }

    private void loadFavoriteData() {

        ArrayList<IFavouriteItem> allFavouriteUser = UserInfo.getAllFavouriteUser();
        if (allFavouriteUser != null && !allFavouriteUser.isEmpty()) {
            mFavoriteItems.addAll(allFavouriteUser);
        }
        ArrayList<IFavouriteItem> allFavouriteGroupOrBroadcast = Group.getAllFavouriteGroupOrBroadcast(getActivity());
        if (allFavouriteGroupOrBroadcast != null && !allFavouriteGroupOrBroadcast.isEmpty()) {
            mFavoriteItems.addAll(allFavouriteGroupOrBroadcast);
        }

        // Case-insensitive sort by display name, with a null name treated as empty so it sorts
        // first. Every item from both sources must be a FavouriteItem or the cast throws
        // ClassCastException.
        Collections.sort(mFavoriteItems, new Comparator<IFavouriteItem>() {
            @Override
            public int compare(IFavouriteItem lhs, IFavouriteItem rhs) {
                FavouriteItem lhsFavouriteItem = (FavouriteItem) lhs;
                FavouriteItem rhsFavouriteItem = (FavouriteItem) rhs;
                String lhsName = lhsFavouriteItem.getDisplayName() == null ? "" : lhsFavouriteItem.getDisplayName().toLowerCase();
                String rhsName = rhsFavouriteItem.getDisplayName() == null ? "" : rhsFavouriteItem.getDisplayName().toLowerCase();
                return lhsName.compareTo(rhsName);
            }
        });
    }

    private void loadData() {

        mFavoriteItems.clear();
        mToolbarMenuList.clear();
        mIntegrationItemList.clear();
        // Favourites are loaded only when tabs are shown and the app is not the default custom
        // app; integrations are loaded in every case.
        boolean isShowTabs = AppConfigManager.getAppConfig().isShowTabs() && !AppConfigManager.getAppConfig().isDefaultCustomApp();
        if (isShowTabs) {
            loadFavoriteData();
        }
        loadIntegrationItemList();

    }

    private void bindData() {
        // Hands the adapter a freshly built section list each time, then refreshes the empty state
        // from the same member lists.
        adapter.addListItems(getSectionWiseData());
        setEmptyView();
    }

    /**
     * isEmpty is true only when both favourites and integrations are empty. With no favourites and
     * one integration, the header image shows and the message hides. With both empty, the header
     * hides and the message shows. With any favourites, the header hides.
     */
    private void setEmptyView() {

        boolean isEmpty = false;
        if (mFavoriteItems == null || mFavoriteItems.isEmpty()) {
            if (mIntegrationItemList == null || mIntegrationItemList.isEmpty()) {
                isEmpty = true;
            }
        } else {
            isEmpty = false;
        }
        if (isEmpty) {
            setHeaderImageViewVisibility(!isEmpty);
        } else {
            setHeaderImageViewVisibility(mFavoriteItems == null || mFavoriteItems.isEmpty());
        }
        noFavouritOrAppsTV.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        // The message says there are no apps when neither apps nor tabs are enabled; otherwise it
        // mentions favourites too.
        if (!AppConfigManager.getAppConfig().isShowApps() && !AppConfigManager.getAppConfig().isShowTabs()) {
            noFavouritOrAppsTV.setText(R.string.no_apps);
        } else {
            noFavouritOrAppsTV.setText(R.string.no_favourite_or_apps);
        }
    }

    private void setupRecyclerView() {
        favouriteRecyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        favouriteRecyclerView.setLayoutManager(llm);
        adapter = new FavouriteRecyclerViewDataAdapter(getActivity());
        // Lets onFilterComplete receive the match count after each search.
        adapter.setFilterListener(this);
        favouriteRecyclerView.setAdapter(adapter);
    }


    /**
     * When the header is shown, the list gets top padding equal to header_image_height so the
     * first row starts below the image.
     */
    private void setHeaderImageViewVisibility(boolean visibility) {
        if (headerImageView != null) {
            headerImageView.setVisibility(visibility ? View.VISIBLE : View.GONE);
            favouriteRecyclerView.setPadding(0, visibility ? (int) getResources().getDimension(R.dimen.header_image_height) : 0, 0, 0);
        }
    }


    /**
     * Favourites become a single starred section placed first. Each integration with at least one
     * command becomes its own section holding only the IntegrationItem itself, and integrations
     * with null or empty commands are skipped. Example: two favourites plus integrations A with
     * three commands and B with none give two sections, favourites then A.
     */
    public ArrayList<FavouriteSectionModel> getSectionWiseData() {

        ArrayList<FavouriteSectionModel> sectionWiseList = new ArrayList<>();
        if (mFavoriteItems != null && !mFavoriteItems.isEmpty()) {
            FavouriteSectionModel sectionModelItem = getSectionModelItem(getString(R.string.label_favourite_contacts), R.drawable.ic_star_white_24dp, new ArrayList<Object>(mFavoriteItems));
            sectionWiseList.add(sectionModelItem);
        }
        // Also sets header visibility here; setEmptyView, called after this in bindData, sets it
        // again.
        setHeaderImageViewVisibility(mFavoriteItems == null || mFavoriteItems.isEmpty());
        if (mIntegrationItemList != null && !mIntegrationItemList.isEmpty()) {
            for (IntegrationItem item : mIntegrationItemList) {
                if (item.getCommands() != null && !item.getCommands().isEmpty()) {
                    ArrayList<Object> integrationCommandList = new ArrayList<>();
                    integrationCommandList.add(item);
                    FavouriteSectionModel model = new FavouriteSectionModel();
                    String headerTitle = item.getTitle();
                    if (item.isCustomApp()) {
                        // Custom apps get the organization name as a prefix, so an organization
                        // "North" and a title "Tasks" give "North Tasks"; without a name the plain
                        // title is used.
                        headerTitle = TextUtils.isEmpty(mOrgName) ? item.getTitle() : mOrgName + " " + item.getTitle();
                    }
                    model.setHeaderTitle(headerTitle);
                    model.setIconResourceId(item.getIcon());
                    model.setIconUrl(item.getMobileIcon());
                    model.setAllItemsInSection(integrationCommandList);
                    sectionWiseList.add(model);
                }
            }

        }

        return sectionWiseList;
    }

    private FavouriteSectionModel getSectionModelItem(String header, int iconId, ArrayList<Object> items) {
        FavouriteSectionModel model = new FavouriteSectionModel();
        model.setHeaderTitle(header);
        model.setIconResourceId(iconId);
        model.setAllItemsInSection(items);
        return model;
    }

    /**
     * Creates the fragment, has SynomexHelper place it in R.id.container, and returns it to the
     * caller.
     */
    public static FavoriteFragment pushFragment(Context context, boolean addToBackStack) {
        FavoriteFragment fragment = new FavoriteFragment();
        SynomexHelper.fragmentTransaction(TAG, R.id.container, fragment, context, addToBackStack);
        return fragment;
    }

    /**
     * Only builds a new instance; nothing is placed in a container.
     */
    public static final SupportBaseFragment newInstance(Context context) {
        return new FavoriteFragment();
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit handling to the SearchView's default behaviour.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Filtering needs the adapter, which exists only after onCreateView; returning true marks
        // the change as handled.
        if (s != null && adapter != null) {
            adapter.getFilter().filter(s);
            return true;
        }
        return false;
    }

    /**
     * Checks run in this order, so an object matching more than one type gets the first code that
     * matches.
     */
    public static int getObjectType(Object object) {
        if (object == null) {
            return -1;
        }
        if (object instanceof IFavouriteItem)
            return FAVOURITE;
        else if (object instanceof ToolbarMenu)
            return TOOLBAR_MENU;
        else if (object instanceof IntegrationItem)
            return INTEGRATION_COMMAND;
        return -1;
    }


    @Override
    public void onFilterComplete(int i) {
        // Any match count above zero shows the list and hides the empty view; zero does the
        // reverse.
        emptyView.setVisibility(i > 0 ? View.GONE : View.VISIBLE);
        favouriteRecyclerView.setVisibility(i > 0 ? View.VISIBLE : View.GONE);
    }


    /**
     * mOrgName stays null when there is no current organization, and section headers then use
     * plain titles.
     */
    private void getOrgName() {
        Organization organization = Organization.currentOrganization(getContext());
        if (organization != null) {
            mOrgName = organization.getName();
        }
    }


    /**
     * Keeps every link inside this WebView by loading the URL itself and returning true.
     */
    class AuthWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtility.printInfoMessage(TAG + ":: URL =" + url);
            view.loadUrl(url);
            return true;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }

        @Override
        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler, SslError error) {
            LogUtility.printErrorMessage(TAG + "::onReceivedSslError : ERROR = " + error);
            // Passes the pending SslErrorHandler to a dialog helper rather than calling proceed or
            // cancel here.
            Utility.showAlertDialogOnReceiveError(getActivity(), handler);

        }
    }

    /**
     * Progress updates are received but ignored.
     */
    private WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {


        }
    };

    /**
     * Fetches the user's integrations from the server with the callback on the main looper, then
     * reloads and rebinds only if still visible. Exceptions thrown while building or firing the
     * request are only printed.
     */
    private void getUserAppIntegrationsFromServer() {
        try {
            GetUserSynoMexIntegrationsV2Rest client = new GetUserSynoMexIntegrationsV2Rest(getAppContext());
            client.setLooper(Looper.getMainLooper());
            client.setListener(new IWebSocketClientEvent() {
                @Override
                public void onFinish(com.synomex.model.Error error, Object result, WebSocketClientEvent clientEvent) {
                    if (!isVisible()) return;
                    loadData();
                    bindData();
                }
            });
            client.fire();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Enables JavaScript, DOM storage and script-opened windows. On API 16 and up it blocks file
     * URLs from reading other file or universal content. It uses a hardware layer on API 19 and up
     * and a software layer below that. Each call applies these settings again before loading the
     * URL.
     */
    private void setWebView(String url) {
        final WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mWebSettings.setAllowFileAccessFromFileURLs(false);
            mWebSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        mWebView.setWebViewClient(new AuthWebViewClient());
        mWebView.setWebChromeClient(webChromeClient);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        else
            mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mWebView.loadUrl(url);
    }


}
