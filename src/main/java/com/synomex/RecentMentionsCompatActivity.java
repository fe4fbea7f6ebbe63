/*
 * Shows a day-by-day list of recent group messages that mention the signed-in user, fetched from a
 * search service. onCreate wires the toolbar, the filter spinner and the list, then searchMentions
 * starts GetForYouTask, which posts a JSON query built by buildRequestBody on a background thread
 * and reports back through onSuccess or onFailure. onSuccess parses the aggregation buckets into
 * searchMentionsMap (day key, then group id, then matching results). It then flattens that map
 * into searchMentionsList as a Section row, followed for each group by a Group row and its
 * results, which RecentMentionsAdapter renders with three holder types. The spinner rebuilds the
 * same flat list from the stored map through filterMentionsByGroupType, and seperatorHideArr,
 * keyed by list position, is rebuilt alongside it; tapping a title, sender name or message text
 * opens a chat screen through handleOnClick and openChatWindow.
 */
package com.synomex;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synomex.delegate.IManagerCallBack;
import com.synomex.delegate.RecyclerItemClickListener;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Group;
import com.synomex.model.Message;
import com.synomex.model.RecentChatMessage;
import com.synomex.model.SearchResult;
import com.synomex.model.User;
import com.synomex.model.UserInfo;
import com.synomex.pref.SynomexPref;
import com.synomex.restrequest.ServiceRequest;
import com.synomex.restrequest.ServiceResponse;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.ToolbarColorizeHelper;
import com.synomex.utils.TypefaceUtils;
import com.synomex.utils.Utility;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentMentionsCompatActivity extends BaseCompatActivity
        implements IManagerCallBack, RecyclerItemClickListener.OnItemClickListener {
    private static final String TAG = RecentMentionsCompatActivity.class.getSimpleName();

    private Toolbar mToolbar;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecentMentionsAdapter mAdapter;
    /**
     * Flat rows in display order, mixing Section, Group and SearchResult objects; the adapter
     * copies this list on each addItemList, so changes here only show after the next call.
     */
    private ArrayList<Object> searchMentionsList = new ArrayList<>();

    private AuthenticatedUser authenticatedUser;
    /**
     * Parsed mentions keyed by day string, then by group id. The outer LinkedHashMap keeps the
     * order in which day buckets were parsed, while the inner maps are plain HashMaps, so group
     * order within a day follows hashing rather than the response.
     */
    private HashMap<String, HashMap<String, ArrayList<SearchResult>>> searchMentionsMap = new LinkedHashMap<>();

    private TextView txtEmpty;
    private Spinner spinner;
    /**
     * Starts at -1 so that the first selection the spinner reports, even index 0, passes the
     * change check in onItemSelected and runs the filter.
     */
    private int lastSelectedItemIndex = -1;
    private ProgressWheel progressWheel;
    /**
     * The search in flight; cancelTask clears it and executeTask replaces it.
     */
    private GetForYouTask mRequestTask;
    /**
     * Positions in searchMentionsList whose row hides its separator, namely the last row before
     * each new day header. It must be rebuilt whenever searchMentionsList changes, because
     * ItemViewHolder looks it up by adapter position.
     */
    private SparseArray<Boolean> seperatorHideArr = new SparseArray<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_mentions);

        setupToolbar();
        setupSpinner();
        setupRecycleView();
        initView();
        // The user must be read before searchMentions, since executeTask throws when it is null
        // and buildRequestBody reads its name, org id and user id.
        authenticatedUser = AuthenticatedUser.currentUser();
        searchMentions();
    }
    private void initView() {
        progressWheel = (ProgressWheel) findViewById(R.id.loading_wheel);
        txtEmpty = (TextView) findViewById(R.id.txtEmpty);
    }
    private void showLoadingBar(boolean show) {
        if(progressWheel != null){
            progressWheel.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }
    private void setupToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_recent_mentions);
        mToolbar.setNavigationIcon(R.drawable.ic_clear_black_24dp);
        ToolbarColorizeHelper.colorizeToolbar(mToolbar, Color.GRAY, this);
    }

    private void setupRecycleView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new RecentMentionsAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
    }
    private void setupSpinner() {
        spinner = (Spinner) findViewById(R.id.spinner);
        final ArrayList<String> values = new ArrayList<>(Arrays.asList(getResources()
                .getStringArray(R.array.mentions_filter_list)));
        Utility.setSpinnerAdapter(this, spinner, values);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Reselecting the same entry only logs; a new index rebuilds the list from
                // searchMentionsMap without a new request.
                if (lastSelectedItemIndex != i) {
                    lastSelectedItemIndex = i;
                    filterMentionsByGroupType(i);

                }
                // Every selection, repeated or not, is logged with the entry's text.
                LogUtility.saveEventClickInfo(TAG + " , ,onItemSelected(), " + values.get(i));
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending search before teardown so its result is not delivered to a finished
        // activity.
        cancelTask();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtility.saveEventClickInfo(TAG + " , ,onOptionsItemSelected(), " + Utility.getOptionMenuTitle(item, true));
        if(item.getItemId() == android.R.id.home){
            // Same cancel as in onDestroy, so a late response does not reach the closing screen.
            cancelTask();
            supportFinishAfterTransition();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Navigation from a row is driven by the click listeners that RecentMentionsAdapter attaches
     * to the name, message and title views, not by this row-level callback.
     */
    @Override
    public void onItemClick(View view, int position) {
        Object rowObj = mAdapter.getItem(position);
        if (rowObj instanceof SearchResult) {
            SearchResult searchResult = (SearchResult) rowObj;
        }
    }

    @Override
    public void onOtherViewClick(View view, int position) {

    }

    @Override
    public void onItemLongPress(View view, int position) {

    }


    /**
     * Common base for the three row holders, so the adapter binds any row with one configureView
     * call that passes the row object and its adapter position.
     */
    public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void configureView(BaseViewHolder viewHolder, Object object, int position);
    }

    /**
     * Shows txtEmpty only when the adapter has no rows and the loading wheel is hidden, so an
     * empty list during loading shows nothing. A positive resource id replaces the placeholder
     * text; callers here pass -1, which keeps the current text.
     */
    private void checkIfEmpty(int placeHolderRes) {
        if (txtEmpty != null) {
            boolean isEmpty = mAdapter != null && (mAdapter.getItemCount() == 0);
            isEmpty = progressWheel.getVisibility() == View.VISIBLE ? false : isEmpty;

            if (placeHolderRes > 0) {
                txtEmpty.setText(placeHolderRes);
            }
            txtEmpty.setVisibility(isEmpty == true ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Row for one SearchResult: sender name, highlighted message text and local time, with a
     * separator whose visibility comes from seperatorHideArr.
     */
    private class ItemViewHolder extends BaseViewHolder {
        TextView displayTextView;
        TextView messageTextView;
        TextView timeTextView;
        ImageView icon;
        View seperator;
        SearchResult searchResult;
        RelativeLayout relativeLayout;

        public ItemViewHolder(View view) {
            super(view);
            this.relativeLayout = (RelativeLayout) view.findViewById(R.id.chatMessageArchiveLayout);
            this.displayTextView = (TextView) view.findViewById(R.id.displayName);
            this.messageTextView = (TextView) view.findViewById(R.id.lastChatMessage);
            messageTextView.setClickable(true);

            this.timeTextView = (TextView) view.findViewById(R.id.timestamp);
            this.icon = (ImageView) view.findViewById(R.id.profilePic);
            this.seperator = view.findViewById(R.id.seperator);

            displayTextView.setTypeface(TypefaceUtils.getRobotoMediumTypeface(App.getInstance().getApplicationContext()));
            messageTextView.setTypeface(TypefaceUtils.getRobotoRegularTypeface(App.getInstance().getApplicationContext()));
            timeTextView.setTypeface(TypefaceUtils.getRobotoRegularTypeface(App.getInstance().getApplicationContext()));

            displayTextView.setAlpha(0.50f);
            messageTextView.setAlpha(0.87f);
            // These plain-typeface calls replace the Roboto faces set just above, so only the
            // display name keeps its Roboto Medium face.
            messageTextView.setTypeface(Typeface.DEFAULT);
            timeTextView.setAlpha(0.50f);
            timeTextView.setTypeface(Typeface.DEFAULT);
        }

        public void configureView(BaseViewHolder viewHolder, Object object, int position) {
            // The cast relies on getItemViewType sending this holder only rows that are neither
            // Group nor Section.
            searchResult = (SearchResult) object;
            String displayName = User.getDisplayName(App.getInstance().getApplicationContext(),
                    searchResult.getSource().getSenderUserID());
            timeTextView.setText(SynomexHelper.calculateDateTime(searchResult.getSource().getCreatedDate()));

            displayTextView.setText(String.format("%s", Utility.getValidString(displayName)));
            // onBindViewHolder overwrites this tag with the holder itself right after
            // configureView returns, and the click listener reads that holder tag.
            displayTextView.setTag(searchResult.getSource().getSenderUserID());

            setMessageToTextView();

            // Positions absent from the sparse array default to a visible separator. Example: with
            // one day at rows 0 to 3 followed by a second day, position 3 maps to true and its
            // separator is hidden.
            boolean isHideSeperator = seperatorHideArr.get(position) != null
                    ? seperatorHideArr.get(position) : false;
            seperator.setVisibility(isHideSeperator == true ? View.GONE : View.VISIBLE);
        }

        private void setMessageToTextView() {
            String message = searchResult.getSource().getMessageText();
            // The name comes from AuthenticatedUser on every bind, not from the activity's cached
            // authenticatedUser field.
            Utility.highlitText(AuthenticatedUser.currentUser().getName(), message, messageTextView);
        }
    }

    private class TitleViewHolder extends BaseViewHolder {
        TextView tvTitle;

        public TitleViewHolder(View view) {
            super(view);
            this.tvTitle = (TextView) view.findViewById(R.id.tv_title);
        }

        public void configureView(BaseViewHolder viewHolder, Object object, int position) {
            if (object instanceof Group) {
                Group group = (Group) object;
                tvTitle.setText(Utility.getValidString(group.name));
            }
        }
    }
    private class SectionViewHolder extends BaseViewHolder {
        TextView tvSectionTitle;

        public SectionViewHolder(View view) {
            super(view);
            this.tvSectionTitle = (TextView) view.findViewById(R.id.title_section);
        }

        public void configureView(BaseViewHolder viewHolder, Object object, int position) {
            if (object instanceof Section) {
                // Section names are the day keys from the response; they are parsed as yyyy-MM-dd
                // UTC dates and shown in the mentions day format.
                String utcdate = ((Section) object).getName();
                long time = Utility.convertUTCDateToLocalDate(utcdate, "yyyy-MM-dd");
                tvSectionTitle.setText(SynomexHelper.convertSimpleDayFormatForMentions(time));
            }
        }
    }
    /**
     * Adapter over its own copy of the flat row list. The class of each row picks its view type
     * and holder, and one shared click listener routes taps by view id.
     */
    private class RecentMentionsAdapter extends RecyclerView.Adapter<BaseViewHolder>{
        public static final int TYPE_HEADER = 1;
        public static final int TYPE_TITLE = 2;
        /**
         * TYPE_ITEM is also the fallback in getItemViewType and onCreateViewHolder, so any row
         * that is neither a Group nor a Section is drawn as a message row.
         */
        public static final int TYPE_ITEM = 0;

        private ArrayList<Object> mentionsList;
        private Context context;
        /**
         * Each clickable view carries its holder as its tag, set in onBindViewHolder. The holder's
         * position picks the row and the view id picks the action.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object viewHolder = null;
                UserInfo userInfo = null;
                switch (view.getId()) {
                    // Group title: opens the group chat with no message id, so openChatWindow
                    // receives a sort date of 0.
                    case R.id.tv_title:
                        viewHolder = (TitleViewHolder) view.getTag();
                        int position = ((TitleViewHolder) viewHolder).getPosition();

                        Group group = (Group)getItem(position);
                        userInfo = new UserInfo();
                        userInfo.groupId = group.groupId;
                        userInfo.name = group.name;
                        userInfo.profileThumbURL = group.groupProfileThumbURL;
                        handleOnClick(userInfo, null, true);
                        LogUtility.saveEventClickInfo(TAG + ":RecentMentionsAdapter" + " ,  onClick(), " + "tv_title");
                        break;
                    // Sender name: opens a direct chat with the message's sender; handleOnClick
                    // drops the tap when that user is marked deleted.
                    case R.id.displayName:
                        viewHolder = (ItemViewHolder) view.getTag();
                        position = ((ItemViewHolder) viewHolder).getPosition();

                        SearchResult searchResult = (SearchResult)getItem(position);
                        userInfo = UserInfo.getUserInfoByTarget(searchResult.getSource().getSenderUserID());
                        handleOnClick(userInfo, null, false);
                        LogUtility.saveEventClickInfo(TAG + ":RecentMentionsAdapter" + " ,  onClick(), " + "displayName");
                        break;
                    // Message text: opens the chat of the message's target group and passes the
                    // hit's _id as message id so its sort date can be looked up; nothing opens
                    // when no local group info is found.
                    case R.id.lastChatMessage:
                        viewHolder = (ItemViewHolder) view.getTag();
                        position = ((ItemViewHolder) viewHolder).getPosition();
                        searchResult = (SearchResult)getItem(position);
                        Group groupInfo = Group.getGroupInfo(searchResult.getSource().getTargetID());
                        if (groupInfo != null) {
                            userInfo = new UserInfo();
                            userInfo.groupId = groupInfo.groupId;
                            userInfo.name = groupInfo.name;
                            userInfo.profileThumbURL = groupInfo.groupProfileThumbURL;
                            handleOnClick(userInfo, searchResult.getId(), true);
                        }
                        LogUtility.saveEventClickInfo(TAG + ":RecentMentionsAdapter" + " ,  onClick(), " + "lastChatMessage");
                        break;
                }
            }
        };

        public RecentMentionsAdapter(Context context) {
            this.mentionsList = new ArrayList<>();
            this.context = context;
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rowView = null;
            LayoutInflater inflater = LayoutInflater.from(context);
            BaseViewHolder viewHolder = null;

            switch (viewType) {
                case TYPE_HEADER:
                    rowView = inflater.inflate(R.layout.item_mention_section_header, parent, false);
                    viewHolder = new SectionViewHolder(rowView);
                    break;
                case TYPE_TITLE:
                    rowView = inflater.inflate(R.layout.item_title_view, parent, false);
                    viewHolder = new TitleViewHolder(rowView);
                    break;
                default:
                    rowView = inflater.inflate(R.layout.search_row_item, parent, false);
                    viewHolder = new ItemViewHolder(rowView);
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            // configureView runs before the listeners and tags are set, so the holder tag replaces
            // any tag configureView placed on the same view.
            holder.configureView(holder, getItem(position), position);
            if (holder instanceof ItemViewHolder) {
                ItemViewHolder vh = (ItemViewHolder) holder;
                vh.displayTextView.setOnClickListener(clickListener);
                vh.displayTextView.setTag(vh);
                vh.messageTextView.setOnClickListener(clickListener);
                vh.messageTextView.setTag(vh);
            } else if (holder instanceof TitleViewHolder) {
                TitleViewHolder vh = (TitleViewHolder) holder;
                vh.tvTitle.setOnClickListener(clickListener);
                vh.tvTitle.setTag(vh);
            }
        }

        @Override
        public int getItemViewType(int position) {
            Object object = getItem(position);
            if (object instanceof Group) {
                return TYPE_TITLE;
            } else if (object instanceof Section) {
                return TYPE_HEADER;
            } else {
                return TYPE_ITEM;
            }
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        @Override
        public int getItemCount() {
            return mentionsList.size();
        }

        public Object getItem(int index) {
            return mentionsList.get(index);
        }
        /**
         * The adapter keeps its own list, so clearing it first does not empty the caller's list,
         * and the whole list is redrawn afterwards.
         */
        public void addItemList(ArrayList<Object> items) {
            mentionsList.clear();
            mentionsList.addAll(items);
            notifyDataSetChanged();
        }
    }


    /**
     * A null userInfo does nothing, and only direct chats check isDeleted, so groups always open.
     * A message id fetches a sort date from Message.getSortDateForMessageId; without one the date
     * stays 0.
     */
    private void handleOnClick(UserInfo userInfo, String messageId, boolean isGroup) {
        if (userInfo != null) {
            if (!isGroup && userInfo.isDeleted()) {
                return;
            }
            long messageSortDate = 0L;
            if (!TextUtils.isEmpty(messageId)) {
                messageSortDate = Message.getSortDateForMessageId(this, messageId);
            }
            openChatWindow(userInfo, messageId, messageSortDate);
        }
    }

    private void openChatWindow(UserInfo userInfo, String messageId, long messageSortDate) {
        // Group chats are keyed by group id and direct chats by user id; the unread count for that
        // chat within the user's organization goes into the Bundle with the message position data.
        String chatMsgId = userInfo.isGroup() ? userInfo.groupId : userInfo.userId;
        int numberOfUnreadMessage = RecentChatMessage.getMessageUnreadCount(this, chatMsgId,
                AuthenticatedUser.currentUser().getOrgID(), userInfo.isGroup());
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_user_details", userInfo);
        bundle.putLong("extra_sort_date", messageSortDate);
        bundle.putInt("extra_unread_msg_count", numberOfUnreadMessage);
        bundle.putString("extra_messageId", messageId);
        UserCommunicationActivity.startActivity(this, bundle);
    }

    /**
     * The field is cleared only after a cancel request; a task already marked cancelled stays
     * referenced until executeTask replaces it.
     */
    private void cancelTask() {
        if (mRequestTask != null && !mRequestTask.isCancelled()) {
            mRequestTask.cancel(true);
            mRequestTask = null;
        }
    }

    /**
     * Without a network it only shows a message, leaving the wheel hidden and the list untouched.
     * Otherwise any older task is cancelled first so that its response is not delivered alongside
     * the new one.
     */
    private void searchMentions(){
        if (!Utility.isNetworkAvailable(this)) {
            Utility.showMessage(this, R.string.network_connection_not_available);
            return;
        }
        cancelTask();
        showLoadingBar(true);

        // When called from onCreate on the main thread, runOnUiThread runs executeTask at once
        // rather than posting it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                executeTask();
            }
        });
    }

    /**
     * Builds the request, which carries this activity as its callback, and starts a fresh
     * GetForYouTask. On API 11 and up the task uses the shared thread pool so it can run alongside
     * other AsyncTasks; older versions use execute.
     */
    public void executeTask() {
        if (authenticatedUser == null) {
            throw new NullPointerException("Authenticate user object is null");
        }
        ServiceRequest request = buildRequest();
        mRequestTask = new GetForYouTask();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            mRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        else
            mRequestTask.execute(request);
    }

    /**
     * Fills one of two JSON query templates by plain text replacement of search_string,
     * initial_string, org_Id and emit_user. Both ask for up to 50 hits in the user's organization
     * whose emitUsers holds the user and whose targetType is 2, newest first. The hits are grouped
     * by day and then by targetID, with up to 50 top hits per group and messageText highlighted.
     */
    private String buildRequestBody() {
        // Lowercases the name and splits it on spaces; str becomes @ plus the first word. Example:
        // the name First Last gives first and last, so str is @first.
        String[] nameChunk = authenticatedUser.getName().toLowerCase().split(" ");
        String str = nameChunk != null ? String.format("@%s", nameChunk[0]) : "";
        String searchQuery =
                "{\"size\":50,\"query\":{\"filtered\":{\"query\":{\"bool\":{\"must\":[" +
                        "{\"match\":{\"messageText\":\"search_string\"}}," +
                        "{\"prefix\":{\"messageText\":{\"value\":\"initial_string\",\"boost\":10}}" +
                        "}" +
                        "]" +
                        "}" +
                        "},\"filter\":{\"and\":[" +
                        "{\"term\":{\"organizationID\":\"org_Id\"}}," +
                        "{\"term\":{\"emitUsers\":\"emit_user\"}}," +
                        "{\"term\":{\"targetType\":2}}]}}}," +
                        "\"sort\":[{\"createdDate\":{\"order\":\"desc\"}},{\"_score\":{\"order\":\"desc\"}}]," +
                        "\"aggs\":{\"groups_datewise\":{\"date_histogram\":" +
                        "{\"field\":\"createdDate\",\"interval\":\"day\"," +
                        "\"format\":\"yyyy-MM-dd\",\"order\":{\"_key\":\"desc\"}}," +
                        "\"aggs\":{\"groups\":{\"terms\":{\"field\":\"targetID\",\"size\":50}," +
                        "\"aggs\":{\"tops\":{\"top_hits\":{\"size\":50,\"highlight\":{\"fields\":" +
                        "{\"messageText\":{}}}}}}}}}}}";
        // A name of more than one word uses the first template, which also requires a match on the
        // full name as stored; a one-word name uses the second, which has only the prefix clause
        // and sorts each group's top hits by createdDate. Example: First Last matches First Last
        // plus prefix @first, while Solo uses prefix @solo alone.
        String format = nameChunk != null && nameChunk.length > 1 ?
                searchQuery.replace("search_string", toJsonStringContent(authenticatedUser.getName()))
                : "{\"size\":50,\"query\":{\"filtered\":{\"query\":{\"bool\":{\"must\":[" +
                "{\"prefix\":{\"messageText\":{\"value\":\"initial_string\",\"boost\":10}}" +
                "}" +
                "]" +
                "}" +
                "},\"filter\":{\"and\":[" +
                "{\"term\":{\"organizationID\":\"org_Id\"}}," +
                "{\"term\":{\"emitUsers\":\"emit_user\"}}," +
                "{\"term\":{\"targetType\":2}}]}}}," +
                "\"sort\":[{\"createdDate\":{\"order\":\"desc\"}},{\"_score\":{\"order\":\"desc\"}}]," +
                "\"aggs\":{\"groups_datewise\":{\"date_histogram\":" +
                "{\"field\":\"createdDate\",\"interval\":\"day\"," +
                "\"format\":\"yyyy-MM-dd\",\"order\":{\"_key\":\"desc\"}}," +
                "\"aggs\":{\"groups\":{\"terms\":{\"field\":\"targetID\",\"size\":50}," +
                "\"aggs\":{\"tops\":{\"top_hits\":{\"size\":50,\"highlight\":{\"fields\":" +
                "{\"messageText\":{}}},\"sort\":{\"createdDate\":{\"order\":\"desc\"}}}}}}}}}}";
        // Each value is JSON-escaped before it replaces its placeholder, so a quote in a name is
        // written as an escaped quote inside the JSON string.
        return format.replace("initial_string", toJsonStringContent(str))
                .replace("org_Id", toJsonStringContent(authenticatedUser.getOrgID()))
                .replace("emit_user", toJsonStringContent(authUser.getUserId()));
    }

    /**
     * JSONObject.quote returns the value escaped and wrapped in double quotes, and dropping the
     * first and last characters leaves only the escaped content. Example: a"b quotes to "a\"b" and
     * the method returns a\"b.
     */
    private static String toJsonStringContent(String value) {
        String quoted = JSONObject.quote(value);
        return quoted.substring(1, quoted.length() - 1);
    }

    /**
     * The request posts JSON to buildURL and names this activity as its manager callback, which
     * GetForYouTask.onPostExecute calls with the result.
     */
    public ServiceRequest buildRequest() {
        ServiceRequest request = new ServiceRequest();
        request.setUrl(buildURL());
        request.setHTTPMethod("POST");
        request.setContentType("application/json");
        request.setManagerCallback(this);
        request.setAdditionalHTTPBody(buildRequestBody());
        return request;
    }

    /**
     * Declared static, so it keeps no hidden reference to the activity, which it reaches only
     * through the request's manager callback.
     */
    private static class GetForYouTask extends AsyncTask<ServiceRequest, String, ServiceResponse> {
        private static final String CLASSTAG = "GetForYouTask";
        private ServiceRequest serviceRequest;
        private String errorMsg;

        /**
         * Error texts stored in ServiceResponse; any non-empty error makes onPostExecute report
         * failure.
         */
        public static String REQUEST_TIMEDOUT = "Unable to connect server. Please try again.";
        public static String ERROR_OCCURED_ON_SERVER = "An error occured on server.";
        /**
         * Maps each outcome to a response. A 2xx status stores the body as the response string,
         * while a non-2xx status closes the body and sets REQUEST_TIMEDOUT. An IOException also
         * sets REQUEST_TIMEDOUT, and any other exception sets ERROR_OCCURED_ON_SERVER.
         */
        @Override
        protected ServiceResponse doInBackground(ServiceRequest... arrRequest) {
            long t1 = System.currentTimeMillis();
            serviceRequest = arrRequest[0];
            ServiceResponse serviceResponse = new ServiceResponse();
            // The UI callback is copied before the request runs, so an error response still
            // carries it.
            serviceResponse.setIuiCallBack(serviceRequest.getIuiCallBack());

            String responseStr = null;
            try {
                if (serviceRequest == null) {
                    return null;
                }
                serviceResponse.setServiceRequestTag(serviceRequest.tag);
                printRequestDetails();
                Response serverResponse = fetch(serviceRequest);

                if (serverResponse.isSuccessful()) {
                    responseStr = serverResponse.body().string();
                    serviceResponse.setResponseString(responseStr);
                } else {
                    // Closing the unread body releases the connection, since only successful
                    // bodies are consumed through string().
                    serverResponse.body().close();
                    serviceResponse.setErrorMsg(REQUEST_TIMEDOUT);
                }

            } catch (IOException e) {
                LogUtility.printErrorMessage(CLASSTAG, e);
                errorMsg = REQUEST_TIMEDOUT;
                serviceResponse.setErrorMsg(errorMsg);
            } catch (Exception e) {
                LogUtility.printErrorMessage(CLASSTAG, e);
                errorMsg = ERROR_OCCURED_ON_SERVER;
                serviceResponse.setErrorMsg(errorMsg);
            }
            LogUtility.printDebugMessage(CLASSTAG + ":doInBackground response - " + responseStr);
            return serviceResponse;
        }

        /**
         * Runs on the main thread. An empty error message counts as success, and the request tag
         * is copied again before onSuccess; a non-empty error goes to onFailure.
         */
        @Override
        protected void onPostExecute(ServiceResponse result) {
            if (!isCancelled() && TextUtils.isEmpty(result.getErrorMsg())) {
                result.setServiceRequestTag(serviceRequest.tag);
                serviceRequest.getManagerCallback().onSuccess(result);
            } else {
                LogUtility.printErrorMessage(CLASSTAG + ":onPostExecute - " + result.getErrorMsg());
                serviceRequest.getManagerCallback().onFailure(result);
            }
        }

        private void printRequestDetails() {
            if (serviceRequest != null) {
                LogUtility.printInfoMessage("Request URL = " + serviceRequest.getUrl());
                LogUtility.printInfoMessage("Request Body = " + serviceRequest.getAdditionalHTTPBody());
            }
        }
        /**
         * A blocking call, run here only from doInBackground. It builds a new OkHttpClient for
         * each request, posts the body as UTF-8 JSON and adds a token header read from
         * SynomexPref.
         */
        private Response fetch(ServiceRequest request) throws IOException {
            final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            OkHttpClient client = new OkHttpClient();
            RequestBody body = okhttp3.RequestBody.create(JSON, request.getAdditionalHTTPBody());
            Request.Builder builder = new Request.Builder()
                    .url(request.getUrl())
                    .post(body);
            String token = new SynomexPref(App.getInstance().getApplicationContext()).getToken();
            builder.header("token".toLowerCase(), token);

            Request okhttpRequest = builder.build();
            return client.newCall(okhttpRequest).execute();
        }
    }

    /**
     * Ignored once the activity is no longer live; otherwise it only hides the wheel, leaving any
     * rows already shown and the empty view as they were.
     */
    @Override
    public void onFailure(final ServiceResponse result) {
        if (!Utility.isActivityLive(this)) return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoadingBar(false);
            }
        });
    }

    /**
     * Parses the response into searchMentionsMap, then appends Section, Group and SearchResult
     * rows for every stored day and group to searchMentionsList and hands the list to the adapter.
     */
    @Override
    public void onSuccess(final ServiceResponse result) {
        if (!Utility.isActivityLive(this)) return;

        // Called from onPostExecute on the main thread, so this runs at once and the wheel is
        // hidden before checkIfEmpty below reads its visibility.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoadingBar(false);
            }
        });

        // A missing or empty response string skips parsing, but the map, which may still hold
        // earlier data, is flattened below regardless.
        if (result != null && !TextUtils.isEmpty(result.getResponseString())) {
            parseResponse(result.getResponseString());
        }
        Iterator iterator = searchMentionsMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry sectionPairs = (Map.Entry) iterator.next();
            // Before each new day header, the row just added, which is the last result of the
            // previous day, is marked to hide its separator. Example: header 0, group 1 and
            // results 2 and 3 are followed by the next day, so 3 is marked and that day's header
            // lands at 4.
            if (searchMentionsList.size() > 0) {
                seperatorHideArr.put(searchMentionsList.size() - 1, true);
            }
            Section section = new Section((String)sectionPairs.getKey());
            searchMentionsList.add(section);

            Iterator groupIterator = ((HashMap)sectionPairs.getValue()).entrySet().iterator();
            while (groupIterator.hasNext()) {
                Map.Entry groupPairs = (Map.Entry) groupIterator.next();

                ArrayList<SearchResult> searchResultList = (ArrayList<SearchResult>)groupPairs.getValue();
                // Sorts each group's results newest first by createdDate, in place, so the lists
                // held in searchMentionsMap stay sorted for later filter rebuilds. Example: dates
                // 100 and 200 compare to 1, which puts 200 first.
                Collections.sort(searchResultList, new Comparator<SearchResult>() {
                    @Override
                    public int compare(SearchResult lhs, SearchResult rhs) {
                        long lhsDate = lhs.getSource().getCreatedDate();
                        long rhsDate = rhs.getSource().getCreatedDate();
                        return lhsDate < rhsDate ? 1 : (lhsDate > rhsDate ? -1 : 0);
                    }
                });
                // The Group object fetched by id becomes the title row that getItemViewType maps
                // to TYPE_TITLE.
                searchMentionsList.add(Group.getGroupInfo((String)groupPairs.getKey()));
                searchMentionsList.addAll(searchResultList);
            }
        }

        // checkIfEmpty runs after the wheel was hidden above, so an empty result shows the
        // placeholder.
        if (mAdapter != null) {
            mAdapter.addItemList(searchMentionsList);
            checkIfEmpty(-1);
        }
    }

    /**
     * Walks aggregations.groups_datewise.buckets, one bucket per day keyed by key_as_string, then
     * each day's groups.buckets, one per targetID, and reads each group's top hits. Results are
     * put into searchMentionsMap, so stored days not in this response remain and a day that is
     * already present gets replaced.
     */
    private void parseResponse(String responseString) {
        try {
            JSONObject rootObject = new JSONObject(responseString);
            //Get aggregations from response
            JSONObject aggregations = (JSONObject) Utility.getJsonObjectValue(rootObject,
                    "aggregations");
            if (aggregations != null) {
                //Get groups_datewise from aggregations
                JSONObject groupsDatewise = (JSONObject) Utility.getJsonObjectValue(aggregations,
                        "groups_datewise");
                // Missing aggregation parts end parsing with the map unchanged.
                if (groupsDatewise == null) return;

                //Get buckets from groups_datewise
                JSONArray bucketsArray = (JSONArray) Utility.getJsonObjectValue(groupsDatewise,
                        "buckets");
                if (bucketsArray == null) return;
                for (int i = 0; i < bucketsArray.length(); i++) { //Iterate buckets array
                    JSONObject dayBucket = bucketsArray.getJSONObject(i);

                    // Get key_as_string
                    String utcStr = (String) Utility.getJsonObjectValue(dayBucket, "key_as_string");

                    //Get groups from dayBucket
                    JSONObject groupsObject = (JSONObject) Utility.getJsonObjectValue(dayBucket,
                            "groups");
                    // A day bucket without groups or group buckets ends the whole loop, so later
                    // days are skipped while days already stored stay in the map.
                    if (groupsObject == null) return;

                    //Get bucket in groups object
                    JSONArray gbucketsArray = (JSONArray) Utility.getJsonObjectValue(groupsObject,
                            "buckets");
                    if (gbucketsArray == null) return;

                    HashMap<String, ArrayList<SearchResult>> groupSearchMentionsMap = new HashMap<>();
                    for (int j = 0; j < gbucketsArray.length(); j++) {
                        JSONObject groupObject = gbucketsArray.getJSONObject(j);

                        String targedId = (String) Utility.getJsonObjectValue(groupObject, "key"); //Get targedID or GroupID

                        //Get tops object from groupObject
                        JSONObject topsObject = (JSONObject) Utility.getJsonObjectValue(groupObject,
                                "tops");
                        if (topsObject != null) {
                            ArrayList<SearchResult> searchResultList = parseHitsJSONObject(topsObject);
                            // A group is kept only when it has at least one hit and
                            // Group.getGroupNameFromDB returns a non-empty name for its id.
                            if (!searchResultList.isEmpty() && !TextUtils.isEmpty(Group.getGroupNameFromDB(this, targedId))) {
                                groupSearchMentionsMap.put(targedId, searchResultList);
                            }
                        }
                    }

                    // Days with no kept group get no section header at all.
                    if (!groupSearchMentionsMap.isEmpty()) {
                        searchMentionsMap.put(utcStr, groupSearchMentionsMap);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads tops.hits.hits into SearchResult objects in response order; a missing hits object or
     * array gives an empty list, which parseResponse then drops.
     */
    private ArrayList<SearchResult> parseHitsJSONObject(JSONObject rootObject) throws JSONException {
        JSONObject hitsObject = (JSONObject) Utility.getJsonObjectValue(rootObject, "hits");
        ArrayList<SearchResult> list = new ArrayList<>();
        if (hitsObject != null) {
            JSONArray jsonArray = (JSONArray) Utility.getJsonObjectValue(hitsObject, "hits");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    SearchResult searchResult = new SearchResult();
                    String index = (String) Utility.getJsonObjectValue(jsonObject, "_index");
                    searchResult.setIndex(index);
                    String type = (String) Utility.getJsonObjectValue(jsonObject, "_type");
                    searchResult.setType(type);
                    String id = (String) Utility.getJsonObjectValue(jsonObject, "_id");
                    searchResult.setId(id);
                    JSONObject source = (JSONObject) Utility.getJsonObjectValue(jsonObject,
                            "_source");

                    SearchResult.Source sourceObj = new SearchResult.Source();
                    String messageText = (String) Utility.getJsonObjectValue(source, "messageText");
                    sourceObj.setMessageText(messageText);
                    String messageID = (String) Utility.getJsonObjectValue(source, "messageID");
                    sourceObj.setMessageID(messageID);
                    String targetID = (String) Utility.getJsonObjectValue(source, "targetID");
                    sourceObj.setTargetID(targetID);
                    String senderUserID = (String) Utility.getJsonObjectValue(source,
                            "senderUserID");
                    sourceObj.setSenderUserID(senderUserID);
                    String organizationID = (String) Utility.getJsonObjectValue(source,
                            "organizationID");
                    sourceObj.setOrganizationID(organizationID);
                    String createdBy = (String) Utility.getJsonObjectValue(source, "createdBy");
                    sourceObj.setCreatedBy(createdBy);
                    String createdDateStr = (String) Utility.getJsonObjectValue(source,
                            "createdDate");
                    // createdDate is parsed as a UTC yyyy-MM-dd'T'HH:mm:ss string into local epoch
                    // millis, the value used for the row time and the newest-first sort.
                    long createDateMillis = Utility.convertUTCDateToLocalDate(createdDateStr, "yyyy-MM-dd'T'HH:mm:ss");
                    sourceObj.setCreatedDate(createDateMillis);
                    boolean isDeleted = Utility.getJsonObjectBooleanValue(source, "isDelete");
                    sourceObj.setDelete(isDeleted);
                    JSONArray emitUsersArray = (JSONArray) Utility.getJsonObjectValue(source,
                            "emitUsers");
                    if (emitUsersArray != null) {
                        ArrayList<String> emitUsers = new ArrayList<>();
                        for (int k = 0; k < emitUsersArray.length(); k++) {
                            // Null entries in emitUsers are skipped, and a missing array leaves
                            // emitUsers unset on the source.
                            if (!emitUsersArray.isNull(k)) {
                                emitUsers.add(emitUsersArray.getString(k));
                            }
                        }
                        sourceObj.setEmitUsers(emitUsers);
                    }
                    searchResult.setSource(sourceObj);
                    //Saving SearchResult Object into ArrayList
                    list.add(searchResult);
                }
            }
        }
        return list;
    }

    /**
     * Index 0 shows every stored group, index 1 only public groups and index 2 every group that
     * Group.getGroupInfo finds; any other index yields an empty list. Unlike onSuccess, the list
     * and separator positions are rebuilt from scratch, and no sort runs here.
     */
    private void filterMentionsByGroupType(int index) {
        HashMap<String, HashMap<String, ArrayList<SearchResult>>> filteredMentionsMap;
        if (index == 0) {
            filteredMentionsMap = new LinkedHashMap<>(searchMentionsMap);
        } else {
            filteredMentionsMap = getMentionsFilterHashMap(searchMentionsMap, index);
        }
        if (filteredMentionsMap == null) return;

        searchMentionsList.clear();
        seperatorHideArr.clear();

        Iterator iterator = filteredMentionsMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry sectionPairs = (Map.Entry) iterator.next();

            // Same separator rule as in onSuccess, applied to the filtered rows.
            if (searchMentionsList.size() > 0) {
                seperatorHideArr.put(searchMentionsList.size() - 1, true);
            }
            Section section = new Section((String)sectionPairs.getKey());
            searchMentionsList.add(section);

            Iterator groupIterator = ((HashMap)sectionPairs.getValue()).entrySet().iterator();
            while (groupIterator.hasNext()) {
                Map.Entry groupPairs = (Map.Entry) groupIterator.next();

                ArrayList<SearchResult> searchResultList = (ArrayList<SearchResult>) groupPairs.getValue();
                searchMentionsList.add(Group.getGroupInfo((String)groupPairs.getKey()));
                searchMentionsList.addAll(searchResultList);
            }
        }

        if (mAdapter != null) {
            mAdapter.addItemList(searchMentionsList);
            checkIfEmpty(-1);
        }
    }
    /**
     * Builds a new day map in the same day order, keeping for each day only the groups the index
     * allows and dropping days left with none. The result lists are shared with the source map,
     * not copied.
     */
    private HashMap<String, HashMap<String, ArrayList<SearchResult>>> getMentionsFilterHashMap(
            HashMap<String, HashMap<String, ArrayList<SearchResult>>> searchMentionsMap, int index) {
        HashMap<String, HashMap<String, ArrayList<SearchResult>>> filteredMap = new LinkedHashMap<>();
        Iterator iterator = searchMentionsMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry sectionPairs = (Map.Entry) iterator.next();
            HashMap<String, ArrayList<SearchResult>> sectionMap = new HashMap<>();

            Iterator groupIterator = ((HashMap)sectionPairs.getValue()).entrySet().iterator();
            while (groupIterator.hasNext()) {
                Map.Entry groupPairs = (Map.Entry) groupIterator.next();
                Group groupInfo = Group.getGroupInfo((String)groupPairs.getKey());
                if (groupInfo != null) {
                    // Groups with no local info are dropped under both filters.
                    if (index == 1 && groupInfo.isPublic) {
                        sectionMap.put((String) groupPairs.getKey(),
                                (ArrayList<SearchResult>) groupPairs.getValue());
                    } else if (index == 2) {
                        sectionMap.put((String) groupPairs.getKey(),
                                (ArrayList<SearchResult>) groupPairs.getValue());
                    }
                }
            }

            if (!sectionMap.isEmpty()) {
                filteredMap.put((String) sectionPairs.getKey(), sectionMap);
            }
        }

        return filteredMap;
    }

    private String buildURL() {
        // The query string asks for size 100 and pretty output on top of the size set in the JSON
        // body.
        return "https://search.example/_search?size=100&pretty=true";
    }

    /**
     * Row marker for one day; name holds the day key string from the response, which
     * SectionViewHolder formats and getItemViewType maps to TYPE_HEADER.
     */
    public class Section {
        int firstPosition;
        String name;

        public Section(String name) {
            this.name = name;
        }

        public int getFirstPosition() {
            return firstPosition;
        }

        public void setFirstPosition(int firstPosition) {
            this.firstPosition = firstPosition;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
