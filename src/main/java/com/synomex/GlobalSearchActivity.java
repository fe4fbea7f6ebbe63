/*
 * Runs a full-screen search over chat messages and files. Each edit of the input runs a local
 * lookup of people and groups, shown as clickable rows. The search action turns the input's tokens
 * and free text into an operator map and sends it through SearchManager. The results come back
 * through onSuccess, are parsed into SearchResult objects on ChatManager.chatMsgQueue, sorted
 * newest first, copied into the static searchList and shown by the pager fragments. Dropdown
 * suggestions combine local history, members, groups and fixed "has" operators, and are refreshed
 * by the get-search-keys event and a broadcast. A launch mode passed in the intent can run a
 * preset search and lock the input.
 */
package com.synomex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.synomex.adapter.SearchResultAdapter;
import com.synomex.adapter.SearchSuggestionAdapter;
import com.synomex.constant.AppConstant;
import com.synomex.dao.SearchHistoryDAO;
import com.synomex.delegate.IManagerCallBack;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.fragment.MessageDialogFragment;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Group;
import com.synomex.model.HasOperatorModel;
import com.synomex.model.SearchHistory;
import com.synomex.model.SearchResult;
import com.synomex.model.UserInfo;
import com.synomex.restrequest.ServiceResponse;
import com.synomex.service.ChatManager;
import com.synomex.service.SearchManager;
import com.synomex.synchronizer.GetSearchKeysClientEvent;
import com.synomex.synchronizer.SaveSearchKeyClientEvent;
import com.synomex.synchronizer.SocketClientEventRequest;
import com.synomex.synchronizer.WebSocketClientEvent;
import com.synomex.utils.DynamicQuerySearch;
import com.synomex.utils.LogUtility;
import com.synomex.utils.ThemeUtils;
import com.synomex.utils.Utility;
import com.synomex.widgets.ContactView;
import com.synomex.widgets.GroupView;
import com.synomex.widgets.ItemView;
import com.synomex.widgets.SearchSuggetionCompletionView;
import com.synomex.widgets.SlidingTabLayout;
import com.synomex.widgets.TokenCompleteView;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalSearchActivity extends BaseCompatActivity implements IManagerCallBack, IWebSocketClientEvent, TokenCompleteView.TokenListener {

    /**
     * Section keys of searchSuggestionMap. Because that map is a LinkedHashMap, sections keep the
     * order of their first put in onCreate: history, members, groups, has. A later put with the
     * same key keeps its position.
     */
    public static final String KEY_GROUPS = "Groups";
    public static final String KEY_HAS = "Has";
    public static final String KEY_SEARCH_HISTORY = "Search History";
    public static final String KEY_USERS = "Members";
    /**
     * Prefix of the click-event log lines written by the back and cancel listeners.
     */
    public static final String TAG = GlobalSearchActivity.class.getSimpleName();

    /**
     * Static, so every instance of this screen and the nested static fragments share one list.
     * FilesFragment, MessagesFragment and AllResultsFragment read it directly, and it is cleared
     * in cleanup(), on cancel, in onDestroy() and before each set of parsed results is copied in.
     */
    private static ArrayList<Object> searchList = new ArrayList<>();
    /**
     * Filled only on the chatMsgQueue worker by parseSearchResponse().
     */
    private ArrayList<Object> parsedSearchList = new ArrayList<>();
    /**
     * Result of the latest local people and group lookup (message 10). showContacts draws it, and
     * the show-more label counts its size.
     */
    private ArrayList<Object> searchPeopleList = new ArrayList<>();
    private ArrayList<Object> usersList = new ArrayList<>();
    /**
     * Text of the input at its last non-empty edit, or "" after cancel. canDoSearch requires at
     * least two characters, and search() saves it as a search key.
     */
    private String query = "";
    private ViewPager pager;
    private SectionPagerAdapter pageAdapter;
    /**
     * True when the contact rows show every match and false when they show only the first
     * MAX_COUNT. Each new local lookup resets it to false.
     */
    private boolean isExpanded;
    /**
     * Created in onCreate with the callback below. onCreate runs on the main thread, so messages
     * and posted runnables run there too.
     */
    private Handler uiHandler;
    /**
     * Holds a single listener, so each fragment that calls setSearchListener in onActivityCreated
     * replaces the one before it.
     */
    private OnSearchListener searchListener;
    private SlidingTabLayout slidingTabLayout;
    /**
     * Set just before text is put into the input from code. The next onTextChanged then skips the
     * local lookup and keeps searchMode, and clears the flag.
     */
    private boolean hasSelectUser;
    private SearchResultAdapter adapter;
    private UserInfo chatInfo;
    /**
     * Number of contact rows shown before the show-more label appears.
     */
    private final int MAX_COUNT = 2;
    /**
     * Comes from the intent, is set back to IDLE on every user edit and may change to FILES or
     * MESSAGES in setSearchMode. It decides which tabs SectionPagerAdapter builds and whether the
     * tab strip shows.
     */
    private SEARCH_MODE searchMode = SEARCH_MODE.IDLE;
    /**
     * Loaded from SearchHistoryDAO on the database queue in onCreate and reloaded in updateUi.
     */
    ArrayList<Object> searchHistoryList;
    /**
     * Trimmed search text mapped to its history entry, so repeated texts collapse into one
     * suggestion.
     */
    Map<String, Object> searchHistoryMap = new HashMap<>();
    /**
     * Section name mapped to suggestion items, passed whole to
     * SearchSuggestionAdapter.addListItems.
     */
    Map<String, ArrayList<Object>> searchSuggestionMap = new LinkedHashMap<>();

    /**
     * Operator key mapped to the tokens of that operator. Free-text segments go under the key "".
     * It is rebuilt on each search action and sent as a tag 6 request.
     */
    Map<String, ArrayList<Object>> queryMap = new LinkedHashMap<>();


    /**
     * Stays null until the database read in onCreate returns, so the broadcast receiver and
     * updateUi check it before use.
     */
    SearchSuggestionAdapter searchSuggestionAdapter;
    /**
     * Built in setListHistoryFromLocalDBAdapter and refreshed by message 20.
     */
    SearchUsersAdapter usersAdapter;


    //UI Component
    private RelativeLayout cancelButton;
    /**
     * Back-arrow wrapper. A click on it finishes the screen.
     */
    private RelativeLayout dismissDialog;
    /**
     * Token input. Its spans become operator entries in queryMap, and its last text segment
     * filters the suggestions.
     */
    SearchSuggetionCompletionView searchInput;
    private TextView showMoreContactText;
    private LinearLayout contactLayout, contactParentLayout;
    private ProgressWheel progressWheel;

    /**
     * When run, sends a plain-text request only if canDoSearch passes. Selecting a contact and the
     * hasSelectUser path remove it from uiHandler.
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            if (canDoSearch()) {
                search(createSearchRequest());
            }
        }
    };

    /**
     * The activity pushes the loading state and the sorted results to the registered pager
     * fragment through this.
     */
    public interface OnSearchListener {
        void onSearchResult(ArrayList<Object> searchList);

        void onProgressBarVisibility(boolean isVisible);
    }

    public enum SEARCH_MODE {
        IDLE, MENTIONS, FILES, MESSAGES
    }

    /**
     * Called by each pager fragment in onActivityCreated.
     */
    public void setSearchListener(OnSearchListener searchListener) {
        this.searchListener = searchListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before setContentView adds content.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_searchable);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Created before any step below that posts to it, including the database task in this
        // method.
        uiHandler = new Handler(callback);
        // Must run before setupViewPager and doSearchByMode, which both read searchMode, and the
        // FILES and MESSAGES searches read chatInfo.
        loadBundleData();
        // Binds the views that the setup calls after it use.
        initView();
        setupCompletionView();
        setupViewPager();
        searchTextListener();
        setListAdapter();
        dismissListener();
        cancelListener();
        showMoreListener();
        // Clears the static results left by an earlier instance of this screen.
        cleanup();

        // The history, user and group reads run on the database queue. The map updates and the
        // adapter setup are posted back to the UI thread.
        ChatManager.dbQueue.setPriority(Thread.MAX_PRIORITY);
        ChatManager.dbQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                // The list is built on dbQueue. The suggestion map and the adapters are touched
                // only in the posted runnable, which runs on the UI thread.
                searchHistoryList = new ArrayList<>();
                searchHistoryList = SearchHistoryDAO.getAllSearchHistory(GlobalSearchActivity.this);
                final ArrayList<Object> allUsers = getAllUserList();
                final ArrayList<Object> allGroups = getAllGroups();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Fills searchHistoryMap so that later broadcast updates replace entries
                        // with the same text instead of adding duplicates.
                        addAllSearchHistoryToMap();
                        searchSuggestionMap.put(KEY_SEARCH_HISTORY, searchHistoryList);
                        searchSuggestionMap.put(KEY_USERS, allUsers);
                        searchSuggestionMap.put(KEY_GROUPS, allGroups);
                        searchSuggestionMap.put(KEY_HAS, getHasList());
                        // The dropdown gets an adapter only after this point, so suggestions
                        // appear only once the database read has finished.
                        setListHistoryFromLocalDBAdapter();
                    }
                });

            }
        });
        // The reply arrives in onFinish on the main looper.
        callGetSearchKeysAPI();
        // Runs after the views and pager exist, because a preset search writes into the input and
        // hides the pager.
        doSearchByMode();
        // Unregistered in onDestroy.
        registerBroadcastReceiver();
    }

    /**
     * With a threshold of 1 the dropdown filters after one typed character. The comma tokenizer
     * marks where one token ends and the next begins.
     */
    private void setupCompletionView() {
        searchInput.setThreshold(1);
        searchInput.performBestGuess(false);
        searchInput.setTokenListener(this);
        searchInput.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        searchInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

    }

    @Override
    public void onTokenAdded(Object token) {
        Editable tokenText = searchInput.getEditableText();
        String text = tokenText.toString();
    }

    @Override
    public void onTokenRemoved(Object token) {
        Editable tokenText = searchInput.getEditableText();
        String text = tokenText.toString();
    }


    /**
     * Message 10 carries the query string in obj. It runs the local people and group lookup and
     * redraws the rows collapsed. Message 20 reloads usersAdapter when usersList is set. Both
     * cases return true, so the message counts as handled.
     */
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    isExpanded = false;
                    searchPeopleList = SearchManager.getInstance().searchDataFromLocalDB((String) msg.obj);
                    showContacts(searchPeopleList, false);
                    break;
                case 20:
                    if (usersList != null) {
                        usersAdapter.addLisItemUSers(usersList);
                        searchInput.invalidate();
                    }
                    break;
            }
            return true;
        }
    };

    /**
     * Registered as not exported, so the receiver does not get this action from other apps.
     */
    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("${applicationId}.SEARCH_KEY_ADDED");
        ContextCompat.registerReceiver(this, searchKeyAddedReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Adds a newly saved search key to the history suggestions. Texts that contain "from:", "in:",
     * "to:" or "has:" are skipped, so "in:general plan" is not stored, while " plan " is stored
     * under the key "plan". The history section is rebuilt from the map values. The dropdown is
     * refreshed only while it is open.
     */
    public BroadcastReceiver searchKeyAddedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context arContext, Intent intent) {
            final String searchText = intent.getStringExtra("searchText");
            final String searchKeyScore = intent.getStringExtra("searchKeyScore");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        SearchHistory historyItem = new SearchHistory();
                        historyItem.setSearchText(searchText);
                        historyItem.setSearchKeyScore(searchKeyScore);
                        if (searchText != null && (!searchText.contains("from:") && !searchText.contains("in:") && !searchText.contains("to:") && !searchText.contains("has:"))) {
                            searchHistoryMap.put(searchText.trim(), historyItem);
                            searchSuggestionMap.put(KEY_SEARCH_HISTORY, new ArrayList<>(searchHistoryMap.values()));
                            // The adapter is still null if the database read in onCreate has not
                            // returned, and a closed popup is refreshed the next time it filters.
                            if (searchSuggestionAdapter != null && searchInput.isPopupShowing()) {
                                searchSuggestionAdapter.addListItems(searchSuggestionMap);
                                setSearchSuggestionAdapterFilter();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * With no extras, searchMode stays IDLE and chatInfo stays null. The FILES and MESSAGES
     * presets then return without searching.
     */
    private void loadBundleData() {
        Bundle bundle = getIntent().getExtras();
        if (null == bundle) return;
        if (bundle.containsKey("search_mode")) {
            searchMode = (SEARCH_MODE) bundle.getSerializable("search_mode");
        }
        if (bundle.containsKey("chat_object")) {
            chatInfo = bundle.getParcelable("chat_object");
        }
    }

    /**
     * Both contact containers start hidden and appear only when a lookup finds matches.
     */
    private void initView() {
        progressWheel = findViewById(R.id.loading_wheel);
        cancelButton = findViewById(R.id.custombar_cancel_wrapper);
        dismissDialog = findViewById(R.id.custombar_return_wrapper);
        contactLayout = findViewById(R.id.contact_layout);
        contactParentLayout = findViewById(R.id.contact_parent_lyt);
        showMoreContactText = findViewById(R.id.show_more_contact);
        searchInput = findViewById(R.id.custombar_text);

        showMoreContactText.setVisibility(View.GONE);
        contactParentLayout.setVisibility(View.GONE);
        // authUser is a field of the base class. Its theme picks the label colour.
        showMoreContactText.setTextColor(ContextCompat.getColor(this, ThemeUtils.getTextColorByTheme(authUser)));

        setBackNavigationByTheme();

    }

    private void setBackNavigationByTheme() {
        ImageView backNavigation = (ImageView) findViewById(R.id.custombar_return);
        if (backNavigation != null) {
            backNavigation.setColorFilter(Color.BLACK);
        }

    }

    /**
     * Builds both adapters from the loaded history, but only searchSuggestionAdapter is attached
     * to the input. The first filter uses the last text segment, so text typed before loading
     * finished is matched at once.
     */
    private void setListHistoryFromLocalDBAdapter() {
        usersAdapter = new SearchUsersAdapter(this, R.layout.custom_searchable, R.id.rd_header_text, new ArrayList<Object>());
        usersAdapter.addListItemSearchHistory(searchHistoryList); //Add local existing search History Search List
        searchSuggestionAdapter = new SearchSuggestionAdapter(this);
        searchSuggestionAdapter.addListItems(searchSuggestionMap);
        searchInput.setAdapter(searchSuggestionAdapter);
        setSearchSuggestionAdapterFilter();
    }

    /**
     * Builds the three fixed "has" operators. Their content types are the values setSearchMode
     * checks: "filename" gives FILES, and the note and post types give MESSAGES.
     */
    public ArrayList<Object> getHasList() {
        ArrayList<Object> keyHas = new ArrayList<>();
        HasOperatorModel hasNote = new HasOperatorModel();
        hasNote.setHasText("Notes");
        hasNote.setContentType(String.valueOf(AppConstant.MessageType.TYPE_NOTE));
        keyHas.add(hasNote);
        HasOperatorModel hasPost = new HasOperatorModel();
        hasPost.setHasText("Post");
        hasPost.setContentType(String.valueOf(AppConstant.MessageType.TYPE_POST));
        keyHas.add(hasPost);
        HasOperatorModel hasAttachments = new HasOperatorModel();
        hasAttachments.setHasText("Attachment");
        hasAttachments.setContentType("filename");
        keyHas.add(hasAttachments);
        return keyHas;
    }

    /**
     * Copies the users into a list of Object so it can sit in the suggestion map next to the other
     * sections.
     */
    public ArrayList<Object> getAllUserList() {
        return new ArrayList<>(UserInfo.getAllUserDetails());
    }

    /**
     * If reading the groups throws, the exception is printed and an empty list is returned, so the
     * Groups section is empty rather than missing.
     */
    public ArrayList<Object> getAllGroups() {
        ArrayList<Object> groupList = new ArrayList<>();
        try {
            ArrayList<Group> allGroups = new ArrayList<Group>(Group.getAllGroups(GlobalSearchActivity.this.getApplicationContext()));
            groupList.addAll(allGroups);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return groupList;
    }


    /**
     * Reply to the get-search-keys event. It arrives on the main looper set in
     * callGetSearchKeysAPI, and the result is treated as a JSONObject.
     */
    @Override
    public void onFinish(final com.synomex.model.Error error, Object result, WebSocketClientEvent request) {
        updateUi((JSONObject) result);
    }

    /**
     * Writes the server's keys into the local history and reads the whole history back. The
     * suggestion map and the dropdown are refreshed only while the popup is open. When it is
     * closed, searchHistoryList is still replaced, and the map picks it up the next time this
     * runs.
     */
    private void updateUi(final JSONObject result) {
        try {
            SearchHistoryDAO shDAO = new SearchHistoryDAO(GlobalSearchActivity.this);
            shDAO.updateItemAllSearchHistory(result);

            searchHistoryList = SearchHistoryDAO.getAllSearchHistory(GlobalSearchActivity.this);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (searchSuggestionAdapter != null && searchInput.isPopupShowing()) {
                        addAllSearchHistoryToMap();
                        searchSuggestionMap.put(KEY_SEARCH_HISTORY, searchHistoryList);
                        searchSuggestionAdapter.addListItems(searchSuggestionMap);
                        setSearchSuggestionAdapterFilter();
                    }
                }
            });
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * call get Search key API to get existing Search history saved
     */
    private void callGetSearchKeysAPI() {
        try {
            GetSearchKeysClientEvent request = new GetSearchKeysClientEvent(this);
            request.setListener(this);
            // Makes onFinish run on the main thread.
            request.setLooper(Looper.getMainLooper());
            request.fire();
        } catch (Exception exp) {
            // A failure to build or fire the request is logged and shown as a message. The screen
            // still works with local history only.
            LogUtility.printErrorMessage(GlobalSearchActivity.class.getSimpleName(), exp);
            Utility.showMessage(this, exp.getMessage());
        }
    }

    //clear listview items, if search result is still available ...
    public void cleanup() {
        searchList.clear();
        searchPeopleList.clear();
    }

    public void showLoadingBar(boolean visible) {
        if (progressWheel != null) {
            progressWheel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The pager starts hidden and is shown once results or a failure arrive. With the offscreen
     * limit at 3, every tab page stays alive, since at most two pages exist. The margin is 4 dp in
     * pixels: at density 2.0 applyDimension gives 8.0, which casts to 8.
     */
    private void setupViewPager() {
        pager = (ViewPager) findViewById(R.id.pager);
        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        pageAdapter = new SectionPagerAdapter(getSupportFragmentManager());
        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(ThemeUtils.getSecondaryColor(authUser));
            }
        });
        pager.setAdapter(pageAdapter);
        slidingTabLayout.setViewPager(pager);
        pager.setOffscreenPageLimit(3);
        setPagerVisibility(false);
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(margin);
    }

    private void setListAdapter() {
        adapter = new SearchResultAdapter(this);
    }

    /**
     * In a preset mode the tab strip stays hidden whatever isVisible is, because the pager then
     * holds a single page.
     */
    private void setPagerVisibility(boolean isVisible) {
        pager.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (searchMode != SEARCH_MODE.IDLE) {
            slidingTabLayout.setVisibility(View.GONE);
        } else {
            slidingTabLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    private void dismissListener() {
        dismissDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtility.saveEventClickInfo(TAG + ",onClick(), back navigation");
                finish();
            }

        });
    }

    /**
     * Setting the text to "" fires onTextChanged with empty text, which hides this button. The
     * query, the shared results, the running task and the contact rows are then cleared, and the
     * keyboard is shown again for a new search.
     */
    private void cancelListener() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtility.saveEventClickInfo(TAG + ",onClick(), cancelButtonImage");
                searchInput.setText("");
                query = "";
                searchList.clear();
                SearchManager.getInstance().cancelSearchTask();
                setPagerVisibility(false);
                showContacts(null, false);
                showLoadingBar(false);
                Utility.showKeyboard(GlobalSearchActivity.this);
            }
        });
    }

    /**
     * A click with no contacts does nothing. Otherwise it flips isExpanded, redraws the rows and
     * leaves the label invisible, while its space stays reserved.
     */
    private void showMoreListener() {
        showMoreContactText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != searchPeopleList && !searchPeopleList.isEmpty()) {
                    if (isExpanded) {
                        isExpanded = false;
                    } else {
                        isExpanded = true;
                    }
                    showContacts(searchPeopleList, isExpanded);
                    showMoreContactText.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void hideKeyboard() {
        //Hide SoftInputKeyBoard
        Utility.hideSoftKeyboard(this, searchInput.getWindowToken());
    }

    /**
     * call Save Search key API
     *
     * @param searchByKey
     */
    public void saveSearchKeyAPI(String searchByKey) {
        SocketClientEventRequest request = new SaveSearchKeyClientEvent(this, searchByKey);
        request.setListener(new IWebSocketClientEvent() {
            @Override
            public void onFinish(com.synomex.model.Error error, Object result, WebSocketClientEvent request) {

            }
        });
        request.fire();
    }

    /**
     * Clears queryMap and groups each token under the tag string of its span view. Two tokens
     * whose views are tagged "has:" give {"has:": [first, second]}.
     */
    public void addAllOperatorToQueryMap(TokenCompleteView.TokenImageSpan[] spans) {
        queryMap.clear();
        for (TokenCompleteView.TokenImageSpan span : spans) {
            putIntoQueryMap(span.view.getTag().toString(), span.getToken());
        }
    }

    /**
     * Appends to the list of an existing key, so the tokens keep their order and each key keeps
     * the position of its first insertion.
     */
    private void putIntoQueryMap(String key, Object object) {
        if (queryMap.containsKey(key)) {
            queryMap.get(key).add(object);
        } else {
            ArrayList<Object> list = new ArrayList<>();
            list.add(object);
            queryMap.put(key, list);
        }
    }

    public void closePopWindow() {
        if (null != searchInput && searchInput.isPopupShowing()) {
            searchInput.dismissDropDown();
        }
    }


    /**
     * Scans the "has:" tokens in order, and the first one that matches decides. For tokens [Post,
     * Attachment] the mode becomes MESSAGES, because Post comes first. With no "has:" key or no
     * match, the mode stays as it is, which after a user edit is IDLE.
     */
    private void setSearchMode() {
        if (queryMap != null) {
            if (queryMap.containsKey("has:")) {
                for (Object object : queryMap.get("has:")) {
                    String id = DynamicQuerySearch.getUserIDFromObj(object);
                    if (!TextUtils.isEmpty(id) && id.equalsIgnoreCase("filename")) {
                        searchMode = SEARCH_MODE.FILES;
                        break;
                    } else if (!TextUtils.isEmpty(id) && (id.equalsIgnoreCase(String.valueOf(AppConstant.MessageType.TYPE_NOTE)) || id.equalsIgnoreCase(String.valueOf(AppConstant.MessageType.TYPE_POST)))) {
                        // content types of the "Notes" and "Post" operators
                        searchMode = SEARCH_MODE.MESSAGES;
                        break;
                    }
                }
            }
        }

    }

    private void setSearchSuggestionAdapterFilter() {
        searchSuggestionAdapter.getFilter().filter(getLastSearchTextForFilter());
    }

    /**
     * Splits the input on ",," and returns the last segment that is not blank, untrimmed. For
     * "abc,,  ,,de" the segments are "abc", "  " and "de", so the result is "de". Empty input
     * returns "".
     */
    private String getLastSearchTextForFilter() {
        String actualSearchText = "";
        List<String> items = Arrays.asList(searchInput.getText().toString().split(",,"));

        for (String str : items) {
            if (str != null && !str.trim().toString().isEmpty()) {
                actualSearchText = str;
            }
        }
        return actualSearchText;
    }

    private void searchTextListener() {
        TextView.OnEditorActionListener searchListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action starts a query, but the listener returns true for every
                // action, so none of them reach the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (canDoSearch()) {
                        // Tokens go in first, then each non-blank ",," segment of the raw text is
                        // added under the key "".
                        addAllOperatorToQueryMap(searchInput.getSpans());

                        List<String> items = Arrays.asList(searchInput.getText().toString().split(",,"));
                        for (String str : items) {
                            if (str != null && !str.trim().toString().isEmpty()) {
                                putIntoQueryMap("", str);
                            }
                        }
                        // Must run before createElasticSearch, because the mode it sets is read
                        // when onSuccess rebuilds the pager tabs.
                        setSearchMode();
                        search(createElasticSearch(queryMap));
                        hideKeyboard();
                    }
                }
                return true;

            }
        };
        searchInput.setOnEditorActionListener(searchListener);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int s2) {
                // Text set from code by a contact click or a preset: no local lookup runs and
                // searchMode is kept.
                if (hasSelectUser) {
                    uiHandler.removeCallbacks(searchRunnable);
                    setClearIconVisibility(!(TextUtils.isEmpty(charSequence)));
                    hasSelectUser = false;
                    return;
                }
                // A user edit: it records the query, drops any preset mode and posts a local
                // lookup. An emptied input only hides the clear button.
                if (!"".equals(searchInput.getText().toString())) {
                    query = searchInput.getText().toString();
                    searchMode = SEARCH_MODE.IDLE;
                    setClearIconVisibility(true);
                    searchAllData(query);

                } else {
                    setClearIconVisibility(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int s1, int s2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Needs at least two characters: "a" is refused and "ab" passes. A null query is refused as
     * well.
     */
    private boolean canDoSearch() {
        return (query != null && query.length() > 1);
    }

    /**
     * A copy of the base request with tag 3, no sender and the signed-in user's name as the search
     * text.
     */
    private SearchManager.SearchRequest createSearchRequestForMe() {
        SearchManager.SearchRequest request = createSearchRequest();
        request.tag = 3;
        request.setSenderId("");
        request.setSearchText(AuthenticatedUser.currentUser().getName());
        return request;
    }

    /**
     * Tag 4: the given sender, with the signed-in user's name as the search text.
     */
    private SearchManager.SearchRequest createSearchRequestForUserFiles(String senderId) {
        SearchManager.SearchRequest request = createSearchRequest();
        request.tag = 4;
        request.setSenderId(senderId);
        request.setSearchText(AuthenticatedUser.currentUser().getName());
        return request;
    }

    /**
     * Tag 5: the given sender, an empty emit user and the signed-in user's name as the search
     * text.
     */
    private SearchManager.SearchRequest createSearchRequestForGroupFiles(String senderId) {
        SearchManager.SearchRequest request = createSearchRequest();
        request.tag = 5;
        request.setSenderId(senderId);
        request.setEmitUser("");
        request.setSearchText(AuthenticatedUser.currentUser().getName());
        return request;
    }

    /**
     * Base request with tag 1, using the signed-in user's organisation and id as both sender and
     * emit user, the current query as text, and searchForSelUser false. The other builders start
     * from this, except the two createElasticSearch overloads.
     */
    private SearchManager.SearchRequest createSearchRequest() {
        SearchManager.SearchRequest request = new SearchManager.SearchRequest();
        request.tag = 1;
        request.setOrgId(AuthenticatedUser.currentUser().getOrgID());
        request.setSenderId(AuthenticatedUser.currentUser().getUserId());
        request.setEmitUser(AuthenticatedUser.currentUser().getUserId());
        request.setSearchText(query);
        request.setSearchForSelUser(false);
        return request;
    }

    /**
     * Overload for a single selected object. The search action passes queryMap, whose declared
     * type is Map, so Java picks the Map overload below for it.
     */
    private SearchManager.SearchRequest createElasticSearch(Object object) {
        SearchManager.SearchRequest request = new SearchManager.SearchRequest();
        request.tag = 6;
        request.setOrgId(AuthenticatedUser.currentUser().getOrgID());
        request.setSenderId(AuthenticatedUser.currentUser().getUserId());
        request.setEmitUser(AuthenticatedUser.currentUser().getUserId());
        request.setSearchText(query);
        request.setSelectedObject(object);
        request.setSearchForSelUser(false);
        return request;
    }

    private SearchManager.SearchRequest createElasticSearch(Map<String, ArrayList<Object>> queryMap) {
        SearchManager.SearchRequest request = new SearchManager.SearchRequest();
        request.tag = 6;
        request.setOrgId(AuthenticatedUser.currentUser().getOrgID());
        request.setSenderId(AuthenticatedUser.currentUser().getUserId());
        request.setEmitUser(AuthenticatedUser.currentUser().getUserId());
        request.setSearchText(query);
        request.setSelectedObjectList(queryMap);
        request.setSearchForSelUser(false);
        return request;
    }

    /**
     * A UserInfo gives its user id and a Group gives its group id. Any other object leaves the
     * sender null. senderId is declared as String, so the call below goes to the String overload.
     */
    private SearchManager.SearchRequest createSearchRequest(Object o) {
        String senderId = null;
        if (o instanceof UserInfo) {
            senderId = ((UserInfo) o).getUserId();
        } else if (o instanceof Group) {
            senderId = ((Group) o).groupId;
        }
        return createSearchRequest(senderId);
    }

    /**
     * Tag 2: searches a single chat, with empty text and searchForSelUser set to true.
     */
    private SearchManager.SearchRequest createSearchRequest(String senderId) {
        SearchManager.SearchRequest request = createSearchRequest();
        request.tag = 2;
        request.setSenderId(senderId);
        request.setSearchText("");
        request.setSearchForSelUser(true);
        return request;
    }

    private void setClearIconVisibility(boolean isVisible) {
        if (cancelButton != null) {
            cancelButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Clears SearchManager's socket listener while this screen is not in front.
     */
    @Override
    protected void onPause() {
        SearchManager.getInstance().setWebSocketClientEventListener(null);
        super.onPause();
    }

    /**
     * Cancels the running search and clears the static results so that a later instance does not
     * show them. It then unregisters the receiver added in onCreate.
     */
    @Override
    protected void onDestroy() {
        SearchManager.getInstance().cancelSearchTask();
        searchList.clear();
        super.onDestroy();
        if (searchKeyAddedReceiver != null) {
            unregisterReceiver(searchKeyAddedReceiver);
        }
    }

    /**
     * Shows the label with an up arrow when expanded and a down arrow when collapsed. Collapsed,
     * it formats the count of hidden rows: with 5 matches and MAX_COUNT 2 the label gets 3.
     */
    private void handleShowMore() {
        showMoreContactText.setVisibility(View.VISIBLE);
        Drawable drawable = null;
        if (isExpanded) {
            drawable = getResources().getDrawable(R.drawable.ic_arrow_drop_up_blue);
        } else {
            drawable = getResources().getDrawable(R.drawable.ic_arrow_drop_down_blue);
        }

        showMoreContactText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        showMoreContactText.setText(isExpanded ? getString(R.string.label_show_less_contact) : String.format(getString(R.string.label_show_more_contact), (searchPeopleList.size() - MAX_COUNT)));
    }

    private void cancelTask() {
        SearchManager.getInstance().cancelSearchTask();
    }

    /**
     * With no network it shows a message and changes nothing. Otherwise it closes the dropdown,
     * saves the query, hides the pager and shows the wheel. The running task is cancelled before
     * the new one starts, and with this activity as callback the reply comes to onSuccess or
     * onFailure.
     */
    private void search(SearchManager.SearchRequest request) {
        if (!Utility.isNetworkAvailable(this)) {
            Utility.showMessage(this, R.string.network_connection_not_available);
            return;
        }

        closePopWindow();

        saveSearchKeyAPI(query);

        setPagerVisibility(false);
        showLoadingBar(true);

        cancelTask();

        if (null != searchListener) {
            searchListener.onProgressBarVisibility(true);
        }


        SearchManager manager = SearchManager.getInstance();
        manager.setCallback(this);
        manager.executeSearchTask(this, request);
    }

    /**
     * Removing pending message 10 first means only the latest text is looked up. Even with a delay
     * of 0 the message is queued, so the lookup runs after the current text-change callback
     * returns.
     */
    private void searchAllData(String query) {
        if (Utility.isEmpty(query)) {
            contactLayout.removeAllViews();
        } else {
            uiHandler.removeMessages(10);
            uiHandler.sendMessageDelayed(uiHandler.obtainMessage(10, query), 0);
        }
    }

    /**
     * A UserInfo becomes a ContactView and a Group a GroupView. Any other object returns null,
     * which showContacts skips.
     */
    private ItemView createViewFromObject(Object object) {
        String text = "";
        ItemView itemView = null;
        if (object instanceof UserInfo) {
            text = ((UserInfo) object).getName();
            itemView = new ContactView(this);
            itemView.bindData(object);
        } else if (object instanceof Group) {
            text = ((Group) object).name;
            itemView = new GroupView(this);
            itemView.bindData(object);
        }

        if (itemView != null) {
            final String name = text;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // hasSelectUser is set before setText, so the text change it causes neither
                    // starts a local lookup nor resets searchMode. The request then searches the
                    // chat of the clicked user or group.
                    uiHandler.removeCallbacks(searchRunnable);
                    hasSelectUser = true;
                    String textAdd = getResources().getString(R.string.label_from_at) + name;
                    searchInput.setText(textAdd);
                    searchInput.setSelection(searchInput.getText().length());
                    search(createSearchRequest(object));
                    hideKeyboard();
                }
            });
        }
        return itemView;
    }

    /**
     * Redraws the rows from scratch. Collapsed with 5 matches, rows 1 and 2 are added, k becomes
     * 3, and at the third item handleShowMore runs and the method returns. Objects that give no
     * view do not count toward k. With at most MAX_COUNT matches the label is hidden, and a null
     * or empty list hides both containers and the label.
     */
    private void showContacts(ArrayList<Object> searchList, boolean isExpanded) {
        contactLayout.removeAllViews();
        if (searchList != null && !searchList.isEmpty()) {
            if (searchList.size() <= MAX_COUNT) {
                showMoreContactText.setVisibility(View.GONE);
            }
            contactLayout.setVisibility(View.VISIBLE);

            contactParentLayout.setVisibility(View.VISIBLE);
            for (int i = 0, k = 1; i < searchList.size(); i++) {
                ItemView view = createViewFromObject(searchList.get(i));
                if ((k > MAX_COUNT) && !isExpanded) {
                    handleShowMore();
                    return;
                }
                if (view != null) {
                    contactLayout.addView(view);
                    contactLayout.requestLayout();
                    k++;
                }
            }
        } else {
            contactLayout.setVisibility(View.GONE);
            showMoreContactText.setVisibility(View.GONE);
            contactParentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A reply after the screen has closed is ignored. Otherwise the pager is shown again with its
     * previous content and the loading state is cleared.
     */
    @Override
    public void onFailure(ServiceResponse result) {
        if (!Utility.isActivityLive(this)) {
            return;
        }

        setPagerVisibility(true);

        showLoadingBar(false);

        hideKeyboard();

        if (null != searchListener) {
            searchListener.onProgressBarVisibility(false);
        }
    }

    private void dismissHistoryPopup() {
        if (null != searchInput && searchInput.isPopupShowing()) {
            searchInput.dismissDropDown();
        }
    }

    /**
     * Parsing runs on ChatManager.chatMsgQueue, and the results are applied on the UI thread. A
     * null or empty response leaves searchList as it was, so the pager is shown with the previous
     * results.
     */
    @Override
    public void onSuccess(final ServiceResponse result) {

        try {
            if (!Utility.isActivityLive(this)) {
                return;
            }

            dismissHistoryPopup();

            ChatManager.chatMsgQueue.postRunnable(new Runnable() {
                @Override
                public void run() {

                    final ArrayList<Object> parsed;
                    if (result != null && !TextUtils.isEmpty(result.getResponseString())) {
                        // A new list for each reply. The UI runnable gets its own reference
                        // through parsed, so a later reply that replaces the field does not change
                        // what this runnable copies.
                        parsedSearchList = new ArrayList<>();
                        parseSearchResponse(result.getResponseString());
                        parsed = parsedSearchList;
                    } else {
                        parsed = null;
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (parsed != null) {
                                searchList.clear();
                                searchList.addAll(parsed);
                            }
                            setPagerVisibility(true);

                            showLoadingBar(false);

                            hideKeyboard();

                            if (null != searchListener) {
                                searchListener.onProgressBarVisibility(false);
                            }

                            // Newest first. Comparing with < and > avoids the overflow that
                            // subtracting two longs can cause. With dates 100 and 200, the 200
                            // entry comes first. Every element is cast to SearchResult, which is
                            // the only type parseSearchResponse adds.
                            Collections.sort(searchList, new Comparator<Object>() {
                                @Override
                                public int compare(Object lhs, Object rhs) {
                                    SearchResult result1 = (SearchResult) lhs;
                                    SearchResult result2 = (SearchResult) rhs;
                                    long date1 = result1.getSource().getCreatedDate();
                                    long date2 = result2.getSource().getCreatedDate();

                                    if (date1 < date2) {
                                        return 1;
                                    } else if (date1 > date2) {
                                        return -1;
                                    }

                                    return 0;
                                }


                            });
                            if (null != searchListener) {
                                searchListener.onSearchResult(searchList);
                            }
                            // A new adapter builds new fragments for the current searchMode. Those
                            // fragments read the updated searchList when they resume.
                            pager.setAdapter(new SectionPagerAdapter(getSupportFragmentManager()));
                            setPagerCurrentItemViaMode();
                        }
                    });
                }
            });
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Each mode opens the first page. In FILES, MENTIONS and MESSAGES it is the only page.
     */
    private void setPagerCurrentItemViaMode() {
        if (searchMode == SEARCH_MODE.FILES) {
            pager.setCurrentItem(0);
        } else if (searchMode == SEARCH_MODE.MENTIONS || searchMode == SEARCH_MODE.MESSAGES) {
            pager.setCurrentItem(0);
        } else {
            pager.setCurrentItem(0);
        }
    }


    /**
     * Expects the response as {"hits":{"hits":[...]}}. If either level is missing, nothing is
     * added. Any exception, for example a hit without "_score", ends the loop, and the hits added
     * before it stay in parsedSearchList.
     */
    private void parseSearchResponse(String data) {

        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject jsonObjectParent = (JSONObject) Utility.getJsonObjectValue(jsonObject, "hits");
            if (null == jsonObjectParent) {
                return;
            }

            JSONArray mainArrayParent = (JSONArray) Utility.getJsonObjectValue(jsonObjectParent, "hits");
            if (null == mainArrayParent) {
                return;
            }

            for (int i = 0; i < mainArrayParent.length(); i++) {
                JSONObject jObject = mainArrayParent.getJSONObject(i);
                SearchResult result = new SearchResult();
                result.setIndex((String) Utility.getJsonObjectValue(jObject, "_index"));
                result.setType((String) Utility.getJsonObjectValue(jObject, "_type"));
                result.setId((String) Utility.getJsonObjectValue(jObject, "_id"));
                result.setScore(jObject.getDouble("_score"));

                JSONObject jsonObject2 = (JSONObject) Utility.getJsonObjectValue(jObject, "_source");
                SearchResult.Source source = new SearchResult.Source();
                source.setContentType(Utility.getJsonObjectIntValue(jsonObject2, "contentType"));
                source.setMessageID((String) Utility.getJsonObjectValue(jsonObject2, "messageID"));
                source.setTargetID((String) Utility.getJsonObjectValue(jsonObject2, "targetID"));
                source.setSenderUserID((String) Utility.getJsonObjectValue(jsonObject2, "senderUserID"));
                source.setOrganizationID((String) Utility.getJsonObjectValue(jsonObject2, "organizationID"));
                source.setCreatedBy((String) Utility.getJsonObjectValue(jsonObject2, "createdBy"));
                String message = (String) Utility.getJsonObjectValue(jsonObject2, "messageText");
                // HTML in the message is reduced to plain text, and a missing or empty message
                // becomes "".
                source.setMessageText(TextUtils.isEmpty(message) ? "" : Utility.fromHtml(message).toString());
                // The createdDate string is read with the pattern "yyyy-MM-dd'T'HH:mm:ss" and
                // converted from UTC to local time. The comparator in onSuccess sorts on this
                // value.
                source.setCreatedDate(Utility.convertUTCDateToLocalDate((String) Utility.getJsonObjectValue(jsonObject2, "createdDate"), "yyyy-MM-dd'T'HH:mm:ss"));
                source.setDelete(Utility.getJsonObjectBooleanValue(jsonObject2, "isDelete"));

                JSONArray emits = (JSONArray) Utility.getJsonObjectValue(jsonObject2, "emitUsers");
                if (null != emits) {
                    ArrayList<String> items = new ArrayList<>();
                    for (int emit = 0; emit < emits.length(); emit++) {
                        // Null entries in emitUsers are skipped, so the list holds only real
                        // strings.
                        if (!emits.isNull(emit)) {
                            items.add(emits.getString(emit));
                        }
                    }
                    source.setEmitUsers(items);
                }

                // Only hits whose chat target resolves to a local user or group are kept. Hits
                // that fail are dropped without a message.
                if (isValidUser(source)) {
                    SearchResult.MediaMetadata mediaMetadata = parseMediaMetaData(jsonObject2);
                    if (null != mediaMetadata) {
                        // A hit with media metadata gets the type "files", the string
                        // FilesFragment passes to its adapter filter.
                        result.setType("files");
                        source.setMediaMetadata(mediaMetadata);
                    }
                    result.setSource(source);
                    parsedSearchList.add(result);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }

    /**
     * Returns null when there is no "mediaMetaData" object. When there is one, a missing mediaType
     * or size becomes -1.
     */
    private SearchResult.MediaMetadata parseMediaMetaData(JSONObject jObject) throws JSONException {
        JSONObject mediaMetaData = (JSONObject) Utility.getJsonObjectValue(jObject, "mediaMetaData");
        if (null != mediaMetaData) {
            SearchResult.MediaMetadata metadata = new SearchResult.MediaMetadata();
            metadata.setFlaged(Utility.getJsonObjectBooleanValue(mediaMetaData, "isFlaged"));
            metadata.setMediaID((String) Utility.getJsonObjectValue(mediaMetaData, "mediaID"));
            metadata.setFileName((String) Utility.getJsonObjectValue(mediaMetaData, "filename"));
            metadata.setUploadDate((String) Utility.getJsonObjectValue(mediaMetaData, "uploadDate"));
            metadata.setThumbnail((String) Utility.getJsonObjectValue(mediaMetaData, "thumbnail"));
            metadata.setMediaType(mediaMetaData.has("mediaType") ? mediaMetaData.getInt("mediaType") : -1);
            metadata.setSize(mediaMetaData.has("size") ? mediaMetaData.getInt("size") : -1);
            return metadata;
        }
        return null;
    }

    /**
     * Stores the looked-up user, and the group when no user is found, on the source as a side
     * effect. An empty target returns false. A matching user returns true without a group lookup.
     */
    private boolean isValidUser(SearchResult.Source source) {
        String chatTargetId = source.getChatTargetId();
        if (TextUtils.isEmpty(chatTargetId)) {
            return false;
        }
        UserInfo user = UserInfo.getUserInfoByTarget(chatTargetId);
        source.setUserInfo(user);
        Group group = null;
        if (null == user) {
            group = Group.getGroupInfo(chatTargetId);
            source.setGroup(group);
            if (group == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * The item must be a SearchResult, or the cast throws ClassCastException.
     */
    public void showMessageDialogFragment(Object item) {
        FragmentManager manager = getSupportFragmentManager();
        MessageDialogFragment dialogFragment = MessageDialogFragment.newInstance();
        Bundle bundle = new Bundle();
        bundle.putParcelable("message_result", (SearchResult) item);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(manager, "dialog");
    }

    /**
     * Any mode other than IDLE disables the input and hides the clear button, even when chatInfo
     * is null and no search ran.
     */
    private void doSearchByMode() {
        if (searchMode != null) {
            switch (searchMode) {
                case IDLE:
                    break;
                case FILES:
                    searchForUserFiles();
                    break;
                case MENTIONS:
                    searchForMe();
                    break;
                case MESSAGES:
                    searchForUserMessages();
                    break;
                default:
                    break;
            }

            if (searchMode != SEARCH_MODE.IDLE) {
                searchInput.setEnabled(false);
                cancelButton.setVisibility(View.GONE);
            }
        }
    }


    /**
     * hasSelectUser is set before setText, so the watcher keeps MENTIONS instead of resetting it
     * to IDLE and starts no local lookup.
     */
    private void searchForMe() {
        try {
            hasSelectUser = true;
            searchInput.setText("Messages: @me");
            searchInput.setSelection(searchInput.getText().length());
            search(createSearchRequestForMe());
            hideKeyboard();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Group chats use the group-files request with the group id. User chats use the user-files
     * request with the user id.
     */
    private void searchForUserFiles() {
        try {

            if (null == chatInfo) {
                return;
            }

            hasSelectUser = true;
            searchInput.setText("Files: @" + chatInfo.getName());
            searchInput.setSelection(searchInput.getText().length());
            hideKeyboard();
            if (chatInfo.isGroup()) {
                search(createSearchRequestForGroupFiles(chatInfo.getGroupId()));
            } else {
                search(createSearchRequestForUserFiles(chatInfo.getUserId()));
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Searches the preset chat with a tag 2 request, using the group id for groups and the user id
     * otherwise.
     */
    private void searchForUserMessages() {
        try {
            if (null == chatInfo) {
                return;
            }
            hasSelectUser = true;
            String add = getResources().getString(R.string.label_message_at);
            searchInput.setText(add + chatInfo.getName());
            searchInput.setSelection(searchInput.getText().length());
            hideKeyboard();
            search(createSearchRequest(chatInfo.isGroup() ? chatInfo.getGroupId() : chatInfo.getUserId()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * The mode is always written to the intent. chatInfo is added only when not null, so FILES and
     * MESSAGES need it to search.
     */
    public static void startActivity(Context context, SEARCH_MODE mode, UserInfo chatInfo) {
        Intent intent = new Intent(context, GlobalSearchActivity.class);
        intent.putExtra("search_mode", mode);
        if (null != chatInfo) {
            intent.putExtra("chat_object", chatInfo);
        }
        context.startActivity(intent);
    }

    /**
     * List page shared by the tabs. Each subclass registers itself as the activity's listener in
     * onActivityCreated and fills its adapter from the static searchList.
     */
    public static abstract class BasePagerFragment extends Fragment implements OnSearchListener {

        private ListView searchListView;
        private TextView txtEmptyView;
        private SearchResultAdapter adapter;
        private ProgressWheel progressWheel;


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_search, container, false);
            initView(rootView);
            return rootView;
        }

        private void initView(View rootView) {
            searchListView = (ListView) rootView.findViewById(R.id.searchListView);
            progressWheel = (ProgressWheel) rootView.findViewById(R.id.loading_wheel);
            txtEmptyView = (TextView) rootView.findViewById(R.id.txtEmpty);
            adapter = new SearchResultAdapter(getActivity());
            searchListView.setAdapter(adapter);
        }

        public void showLoadingBar(boolean visible) {
            if (progressWheel != null) {
                progressWheel.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        /**
         * The empty text shows only when the adapter exists and holds no rows.
         */
        public void setEmptyView() {
            if (getAdapter() != null && getAdapter().isEmpty()) {
                getTxtEmptyView().setVisibility(View.VISIBLE);
            } else {
                getTxtEmptyView().setVisibility(View.GONE);
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            setEmptyView();
        }

        public ListView getSearchListView() {
            return searchListView;
        }

        public TextView getTxtEmptyView() {
            return txtEmptyView;
        }

        public SearchResultAdapter getAdapter() {
            return adapter;
        }

        /**
         * true hides the list and the empty text while a search runs. false changes nothing,
         * because onSearchResult sets visibility next.
         */
        @Override
        public void onProgressBarVisibility(boolean isVisible) {
            if (isVisible) {
                getSearchListView().setVisibility(View.GONE);
                getTxtEmptyView().setVisibility(View.GONE);
            }
        }

        /**
         * A null list is ignored and an empty list shows the empty text. Otherwise the list is
         * filled, and MessagesFragment and FilesFragment then filter it with their own keys.
         */
        @Override
        public void onSearchResult(ArrayList<Object> searchList) {
            if (null != searchList) {
                if (searchList.isEmpty()) {
                    getSearchListView().setVisibility(View.GONE);
                    getTxtEmptyView().setVisibility(View.VISIBLE);
                } else {
                    getSearchListView().setVisibility(View.VISIBLE);
                    if (this instanceof MessagesFragment) {
                        getAdapter().addAllObject(searchList);
                        getAdapter().getFilter().filter("chatmessages");
                    } else if (this instanceof FilesFragment) {
                        getAdapter().addAllObject(searchList);
                        getAdapter().getFilter().filter("files");
                    } else if (this instanceof AllResultsFragment) {
                        getAdapter().addAllObject(searchList);
                    }
                }
            }
        }
    }


    /**
     * Registers itself as the search listener like the other pages, but adds no filter or reload
     * of its own.
     */
    public static class MoreFragment extends BasePagerFragment {

        public MoreFragment() {
        }

        public static MoreFragment newInstance() {
            MoreFragment fragment = new MoreFragment();
            Bundle args = new Bundle();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            ((GlobalSearchActivity) getActivity()).setSearchListener(this);
        }

        @Override
        public void onResume() {
            super.onResume();
        }
    }


    public static class FilesFragment extends BasePagerFragment {

        public FilesFragment() {
        }

        public static FilesFragment newInstance() {
            FilesFragment fragment = new FilesFragment();
            Bundle args = new Bundle();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            ((GlobalSearchActivity) getActivity()).setSearchListener(this);
        }

        @Override
        public void onResume() {
            // The adapter is loaded and filtered before super.onResume, whose setEmptyView then
            // sees the filtered rows. A fragment created by the new pager adapter in onSuccess
            // gets the results here.
            getAdapter().addAllObjects(searchList);
            getAdapter().getFilter().filter("files");
            super.onResume();
            setEmptyView();
        }
    }


    public static class MessagesFragment extends BasePagerFragment {

        public MessagesFragment() {
        }

        public static MessagesFragment newInstance() {
            MessagesFragment fragment = new MessagesFragment();
            Bundle args = new Bundle();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            ((GlobalSearchActivity) getActivity()).setSearchListener(this);
        }

        @Override
        public void onResume() {
            // Reloads the shared results and filters them to chat messages each time the page
            // resumes.
            getAdapter().addAllObjects(searchList);
            getAdapter().getFilter().filter("chatmessages");
            super.onResume();
        }
    }


    public static class AllResultsFragment extends BasePagerFragment {

        public AllResultsFragment() {
        }

        public static AllResultsFragment newInstance() {
            AllResultsFragment fragment = new AllResultsFragment();
            Bundle args = new Bundle();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            ((GlobalSearchActivity) getActivity()).setSearchListener(this);
            // Loads the shared results only once, when attached, and does not reload them on
            // resume.
            getAdapter().addAllObjects(searchList);
        }
    }

    /**
     * Inner class, so it can read searchMode and resources. The tabs are fixed when it is built:
     * IDLE gives Chats and Files, MENTIONS and MESSAGES give Chats only, and FILES gives Files
     * only.
     */
    public class SectionPagerAdapter extends FragmentStatePagerAdapter {

        private Bundle bundle;
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        private final ArrayList<String> titles = new ArrayList<>();

        public SectionPagerAdapter(FragmentManager fm) {
            super(fm);
            initTabTitle();
        }


        private void initTabTitle() {
            switch (searchMode) {
                case IDLE:
                    mFragmentTitleList.add(getString(R.string.label_chats));
                    mFragmentList.add(MessagesFragment.newInstance());

                    mFragmentTitleList.add(getString(R.string.label_files));
                    mFragmentList.add(FilesFragment.newInstance());
                    break;
                case MENTIONS:
                case MESSAGES:
                    mFragmentTitleList.add(getString(R.string.label_chats));
                    mFragmentList.add(MessagesFragment.newInstance());
                    break;
                case FILES:
                    mFragmentTitleList.add(getString(R.string.label_files));
                    mFragmentList.add(FilesFragment.newInstance());
                    break;
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built in initTabTitle, not a new fragment.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Keeps three lists. items is what is shown, tempItems is the full set the filter searches,
     * and suggestions holds the latest matches.
     */
    public class SearchHistoryAdapter extends ArrayAdapter<SearchHistory> {
        ArrayList<SearchHistory> items;

        int resource;
        Context context;
        int textViewResourceId;
        ArrayList<SearchHistory> tempItems;
        ArrayList<SearchHistory> suggestions;
        public SearchHistoryAdapter(Context context, int resource, int textViewResourceId, ArrayList<SearchHistory> items) {
            super(context, resource, textViewResourceId, items);
            this.context = context;
            this.resource = resource;
            this.items = items;
            this.textViewResourceId = textViewResourceId;
            tempItems = new ArrayList<SearchHistory>(items);
            suggestions = new ArrayList<SearchHistory>();

        }

        public View getView(int position, View convertView, ViewGroup parent) {
            SearchHistory item = getItem(position);
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.history_search_item_layout, parent, false);
            }
            TextView title = (TextView) convertView.findViewById(R.id.rd_header_text);
            title.setText(item.getSearchText());

            return convertView;
        }

        @Override
        public SearchHistory getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        /**
         * Replaces both lists with addedItems and empties the matches.
         */
        public void addListItem(ArrayList<SearchHistory> addedItems) {
            items.clear();
            tempItems.clear();
            suggestions.clear();
            items.addAll(addedItems);
            tempItems.addAll(addedItems);
            notifyDataSetChanged();
        }

        /**
         * Appends one entry to both the shown list and the searched list.
         */
        public void addListItem(SearchHistory addedItem) {
            items.add(addedItem);
            tempItems.add(addedItem);
            notifyDataSetChanged();
        }

        @Override
        public Filter getFilter() {
            return historyFilter;
        }

        Filter historyFilter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                if (constraint != null) {
                    suggestions.clear();
                    // Stops at 5 matches. The match is a case-insensitive substring test, so "re"
                    // matches "Report" and "weekly review".
                    for (int i = 0; i < tempItems.size() && suggestions.size() < 5; i++) {

                        if (tempItems.get(i).getSearchText().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            suggestions.add(tempItems.get(i));
                        }
                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = suggestions;
                    filterResults.count = suggestions.size();
                    return filterResults;
                } else {
                    return new FilterResults();
                }
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // The list is replaced only when there are matches, so a filter with no match
                // leaves the previous rows.
                List<SearchHistory> filterList = (ArrayList<SearchHistory>) results.values;
                if (results != null && results.count > 0) {
                    clear();
                    for (SearchHistory cm : filterList) {
                        add(cm);
                        notifyDataSetChanged();
                    }
                }

            }
        };
    }

    /**
     * Holds a mix of UserInfo and SearchHistory items. A row shows the user's name or the history
     * text, and any other type shows an empty row.
     */
    public class SearchUsersAdapter extends ArrayAdapter<Object> {
        Context context;
        ArrayList<Object> usersOrSearchList;

        int resource;

        int textViewResourceId;
        ArrayList<Object> tempItems;
        ArrayList<Object> suggestions;

        public SearchUsersAdapter(Context context, int resource, int textViewResourceId, ArrayList<Object> usersOrSearchList) {
            super(context, resource, textViewResourceId, usersOrSearchList);
            this.context = context;
            this.resource = resource;
            this.usersOrSearchList = usersOrSearchList;
            this.textViewResourceId = textViewResourceId;
            tempItems = new ArrayList<Object>(usersOrSearchList);
            suggestions = new ArrayList<Object>();

        }

        public View getView(int position, View convertView, ViewGroup parent) {
            Object item = getItem(position);
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.history_search_item_layout, parent, false);
            }
            TextView title = (TextView) convertView.findViewById(R.id.rd_header_text);
            String dataItem = "";
            if (item instanceof UserInfo) {
                UserInfo info = (UserInfo) item;
                dataItem = info.getName();
            } else if (item instanceof SearchHistory) {
                SearchHistory info = (SearchHistory) item;
                dataItem = info.getSearchText();
            }
            title.setText(dataItem);
            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return usersOrSearchList.get(position);
        }

        @Override
        public int getCount() {
            return usersOrSearchList.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        /**
         * Replaces both the shown and the searched lists with addedItems and empties the matches.
         */
        public void addListItemSearchHistory(ArrayList<Object> addedItems) {
            usersOrSearchList.clear();
            tempItems.clear();
            suggestions.clear();
            usersOrSearchList.addAll(addedItems);
            tempItems.addAll(addedItems);
            notifyDataSetChanged();
        }

        /**
         * Same as addListItemSearchHistory. Message 20 calls it with usersList.
         */
        public void addLisItemUSers(ArrayList<Object> addedItems) {
            usersOrSearchList.clear();
            tempItems.clear();
            suggestions.clear();
            usersOrSearchList.addAll(addedItems);
            tempItems.addAll(addedItems);
            notifyDataSetChanged();

        }

        @Override
        public Filter getFilter() {
            return historyFilter;
        }

        Filter historyFilter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                if (constraint != null) {
                    suggestions.clear();
                    // Takes at most 5 matches, case-insensitive, for both item types. An empty
                    // constraint matches every item, so the first 5 are kept.
                    for (int i = 0; i < tempItems.size() && suggestions.size() < 5; i++) {
                        Object item = tempItems.get(i);
                        if (item instanceof SearchHistory) {
                            String historyItem = ((SearchHistory) item).getSearchText().toLowerCase();
                            if (historyItem.contains(constraint.toString().toLowerCase())) {
                                suggestions.add(tempItems.get(i));
                            }
                        } else if (item instanceof UserInfo) {
                            if (constraint == null || constraint.length() == 0 || ((UserInfo) item).getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                                suggestions.add(tempItems.get(i));
                            }
                        }

                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = suggestions;
                    filterResults.count = suggestions.size();
                    return filterResults;
                } else {
                    return new FilterResults();
                }
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                ArrayList<Object> filterList = (ArrayList<Object>) results.values;
                // With no match, listeners are told the data is invalid and the rows are not
                // replaced. Otherwise the rows are replaced with the matches.
                if (results != null && results.count == 0) {
                    notifyDataSetInvalidated();
                    notifyDataSetChanged();
                } else {
                    clear();
                    addAll(filterList);
                    notifyDataSetChanged();
                }

            }
        };
    }

    /**
     * Keys by the trimmed search text, so a later entry with the same text overwrites an earlier
     * one. Entries that are not SearchHistory are skipped.
     */
    public void addAllSearchHistoryToMap() {
        for (Object object : searchHistoryList) {
            if (object instanceof SearchHistory) {
                searchHistoryMap.put(((SearchHistory) object).getSearchText().trim(), object);
            }
        }
    }

}
