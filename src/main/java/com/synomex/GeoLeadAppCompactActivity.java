/*
 * Shows the map-app lead messages assigned to the user, fetched from the server. onCreate sets up
 * the toolbar, views and list adapter, then requests messages of type TYPE_MAP_APP through
 * GetContentTypeMessages, with this activity as the listener. onFinish moves the result onto the
 * UI thread and parses its "data" array through ChatManager. Only map-app messages are kept; they
 * are indexed by messageId and handed to GeoLeadsMessageAdapter. The screen then switches between
 * the list and an ErrorView, and each row's "view" button opens a URL built from its message in
 * WebAppActivity.
 */
package com.synomex;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.synomex.constant.AppConstant;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.model.Message;
import com.synomex.service.ChatManager;
import com.synomex.synchronizer.GetContentTypeMessages;
import com.synomex.synchronizer.WebSocketClientEvent;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.TypefaceUtils;
import com.synomex.utils.Utility;
import com.synomex.widgets.ErrorView;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoLeadAppCompactActivity extends BaseCompatActivity implements IWebSocketClientEvent {

    Toolbar toolbar;
    TabLayout tabLayout;
    ProgressWheel progressWheel;
    ErrorView errorView;
    RecyclerView geoLeadsRecyclerView;
    /**
     * Maps messageId to Message, rebuilt from the whole lead list on every bind, so it mirrors the
     * last list shown.
     */
    Hashtable<String, Message> mapAllGeoLeadsMessages;

    GeoLeadsMessageAdapter geoLeadsMessageAdapter;
    /**
     * Grows with each parsed response and is never cleared here; it is created in
     * setupRecycleView, which therefore has to run before a server response arrives.
     */
    ArrayList<Message> listAllGeoLeadsMessages;

    protected Handler handler;
    int limit=20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geo_leads_layout);
        // The call order matters: initView finds the RecyclerView that setupRecycleView
        // configures, and setupRecycleView creates the list and adapter that the response parsing
        // writes into.
        mapAllGeoLeadsMessages = new Hashtable<String, Message>();
        setupToolbar();
        initView();
        setupRecycleView();
        GetAllLeadsFromServer();
    }

    private void setupToolbar(){
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.title_activity_geo_leads));
        setColorizeToolbar(toolbar);
    }

    private void initView(){
        tabLayout=(TabLayout)findViewById(R.id.tab_layout);
        // The tab strip in this layout is not used for a single list, so it is hidden.
        tabLayout.setVisibility(View.GONE);

        errorView = (ErrorView) findViewById(R.id.error_view);
        errorView.showImage(true);
        progressWheel = (ProgressWheel) findViewById(R.id.loading_wheel);

        geoLeadsRecyclerView = (RecyclerView)findViewById(R.id.star_msg_recyclerView);
        handler = new Handler();
    }

    /**
     * Always hides the spinner first. With an adapter holding zero items, it swaps the list for
     * the "no geo leads assigned" message and image; otherwise the list is shown and the error
     * view hidden, including when the adapter is still null.
     */
    public void setEmptyView() {
        showProgressBar(false);
        if(geoLeadsMessageAdapter!=null && geoLeadsMessageAdapter.isEmpty()){
            geoLeadsRecyclerView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
            configErrorView("",getResources().getString(R.string.label_no_geo_leads_assigned),false, R.drawable.in_geo_leads, true);
        }else{
            geoLeadsRecyclerView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Every caller passes true, so the list is hidden and errorMsg is shown with the given image,
     * an empty title and no retry button.
     */
    private void showErrorMessage(boolean showError,String errorMsg,int errorMsgImageId){
        geoLeadsRecyclerView.setVisibility(showError ? View.GONE: View.VISIBLE);
        errorView.setVisibility(showError ? View.VISIBLE: View.GONE);
        configErrorView("", errorMsg,false, errorMsgImageId, true);
    }

    private void setupRecycleView(){
        geoLeadsRecyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        geoLeadsRecyclerView.setLayoutManager(mLayoutManager);
        geoLeadsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        listAllGeoLeadsMessages = new ArrayList<Message>();
        geoLeadsMessageAdapter = new GeoLeadsMessageAdapter(this);
        geoLeadsRecyclerView.setAdapter(geoLeadsMessageAdapter);
    }

    /**
     * The adapter copies the list into its own after clearing it, so the rows always match the
     * whole accumulated list. setEmptyView runs even when nothing was parsed, which brings up the
     * "no leads" message.
     */
    private void bindDataToRecyclerView(){
        if(listAllGeoLeadsMessages!=null && !listAllGeoLeadsMessages.isEmpty()){
            addGeoLeadsMessagesToMap(listAllGeoLeadsMessages);
            geoLeadsMessageAdapter.addListItem(listAllGeoLeadsMessages);
        }
        setEmptyView();
    }

    private void showProgressBar(boolean show) {
        if(progressWheel != null)
             progressWheel.setVisibility(show ? View.VISIBLE: View.GONE);
    }

    /**
     * Forces the error view visible and the spinner hidden whatever the arguments, so callers
     * choose only the text, image and retry button.
     */
    private void configErrorView(String title, String subtitle, boolean retryVisible, int imageRes, boolean showImage){
        errorView.setVisibility(View.VISIBLE);
        showProgressBar(false);
        errorView.showImage(showImage);
        errorView.setConfig(ErrorView.Config.create()
                .image(imageRes)
                .title(title)
                .subtitle(subtitle)
                .retryVisible(retryVisible)
                .build());
    }

    /**
     * Clearing first keeps stale ids from earlier binds out of the map. Null messages and blank
     * ids are skipped, and a duplicate id keeps the later message: ids "7","7" for A then B leave
     * {"7" -> B}.
     */
    public void addGeoLeadsMessagesToMap(ArrayList<Message> messages){
        mapAllGeoLeadsMessages.clear();
        for(Message message : messages) {
            if (message != null && !TextUtils.isEmpty(message.messageId)) {
                mapAllGeoLeadsMessages.put(message.messageId, message);
            }
        }
    }

    /**
     * Without a network, the cloud error is shown and no request or spinner is started. If
     * building or firing the task throws, the exception is only printed, so the spinner stays
     * visible.
     */
    private void GetAllLeadsFromServer(){
        boolean isNetworkAvailable = Utility.isNetworkAvailable(this);
        if(!isNetworkAvailable) {
            showErrorMessage(true, getResources().getString(R.string.network_connection_not_available), R.drawable.error_view_cloud);
            return;
        }
        showProgressBar(true);
        try{
            GetContentTypeMessages getServerTask = new GetContentTypeMessages(this, AppConstant.MessageType.TYPE_MAP_APP);
            getServerTask.setListener(this);
            // The task gets the main looper and this activity as its listener, so its outcome
            // comes back through onFinish.
            getServerTask.setLooper(Looper.getMainLooper());
            getServerTask.fire();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onFinish(final com.synomex.model.Error error, final Object process, WebSocketClientEvent event) {
        if(!Utility.isActivityLive(this)){
            return;
        }

        if (error != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgressBar(false);
                    showErrorMessage(true, getResources().getString(R.string.err_occurred_msg),0);
                }
            });
        }else if(process!=null){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(process instanceof JSONObject) {
                        showProgressBar(false);
                        parseLeadsMessageResponse((JSONObject) process);
                    }
                }
            });
        }
    }


    /**
     * The "data" value is cast to a JSONArray; any exception here is printed and
     * bindDataToRecyclerView is skipped, leaving the screen as it was. Null array slots are
     * skipped, and a converted message is kept only if it is non-null and isMapAppType. For
     * example, entries [lead, null, chat] add one message. A missing "data" still binds, giving
     * the empty view.
     */
    private void parseLeadsMessageResponse(JSONObject jsonObject){
        try {
            ChatManager chatManager = ChatManager.getInstance(GeoLeadAppCompactActivity.this);
            JSONArray dataArray = (JSONArray) Utility.getJsonObjectValue(jsonObject, "data");
            if (dataArray != null) {
                for (int i = 0; i < dataArray.length(); i++) {
                    if (!dataArray.isNull(i)) {
                        Message message=chatManager.processLeadsMessage(dataArray.getJSONObject(i));
                        if(message!=null && message.isMapAppType()){
                            listAllGeoLeadsMessages.add(message);
                        }
                    }
                }
            }
            bindDataToRecyclerView();
        } catch (JSONException je) {
            je.printStackTrace();
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Owns its own message list. A null entry renders as a loading row (VIEW_PROG) and any other
     * entry as a lead row.
     */
    public class GeoLeadsMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final int VIEW_PROG = 0;
        private final int VIEW_ITEM = 1;
        ArrayList<Message> messages;
        Context context;
        int imageSize;

        public GeoLeadsMessageAdapter(Context context) {
            this.context = context;
            this.messages = new ArrayList<>();
            imageSize = (int) Utility.convertDpToPixel(context.getResources().getDimension(R.dimen.image_size), context);
        }

        @Override
        public int getItemViewType(int position) {
            return messages.get(position) != null ? VIEW_ITEM : VIEW_PROG;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;

            LayoutInflater inflater = LayoutInflater.from(context);
            // An unknown view type falls back to the lead row layout, same as VIEW_ITEM.
            switch (viewType) {
                case VIEW_PROG:
                    View v2 = inflater.inflate(R.layout.progress_bar_item, parent, false);
                    viewHolder = new ProgressViewHolder(v2);
                    break;
                case VIEW_ITEM:
                    View v = inflater.inflate(R.layout.recent_chat_list_item, parent, false);
                    viewHolder = new ViewHolder(v);
                    break;
                default:
                    View v1 = inflater.inflate(R.layout.recent_chat_list_item, parent, false);
                    viewHolder = new ViewHolder(v1);
                    break;
            }

            return viewHolder;
        }

        public class ProgressViewHolder extends RecyclerView.ViewHolder {
            public ProgressBar progressBar;
            public ProgressViewHolder(View v) {
                super(v);
                progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // A holder that is not a lead row is treated as a ProgressViewHolder and spun
            // indefinitely.
            if (holder instanceof ViewHolder) {
                ((ViewHolder) holder).bindView(position);
            }

            else {
                ((ProgressViewHolder) holder).progressBar.setIndeterminate(true);
            }
        }

        /**
         * Uses notifyItemInserted so only the new row animates in, unlike the full refresh used by
         * the other mutators.
         */
        public void insertItemAtPosition(int position, Message message) {
            messages.add(position, message);
            notifyItemInserted(position);
        }

        /**
         * Replaces the whole content rather than appending, despite the name.
         */
        public void addListItem(ArrayList<Message> commentList) {
            messages.clear();
            messages.addAll(commentList);
            notifyDataSetChanged();
        }

        public void addListItem(Message message) {
            messages.add(message);
            notifyDataSetChanged();
        }

        /**
         * Removes the first entry equal to message and refreshes; nothing happens if it is absent
         * or the list is empty.
         */
        public void deleteMessage(Message message) {
            if(getItemCount()>0) {
                if (messages.contains(message)) {
                    messages.remove(message);
                    notifyDataSetChanged();
                }
            }
        }

        public boolean isEmpty() {
            return getItemCount() == 0;
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        public Message getItem(int position){
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return super.getItemId(position);
        }

        /**
         * Reuses the recent-chat row layout for a lead. The picture is fixed to the geo-leads
         * icon, the star and delivery indicator are hidden, and the count text becomes a small
         * "view" button in the primary colour.
         */
        public class ViewHolder extends RecyclerView.ViewHolder  {
            private ImageView profilePic;
            private TextView messageText;
            private TextView assignByName;
            private TextView timestamp;
            private TextView msgCountText;
            private ImageView msgStarIcon;
            private ImageView msgAckIndicator;

            View rootview;
            public ViewHolder(View itemView) {
                super(itemView);
                rootview = itemView;

                profilePic = (ImageView) rootview.findViewById(R.id.profile_pic_img_view);
                profilePic.setImageResource(R.drawable.in_geo_leads);

                msgCountText = (TextView)rootview.findViewById(R.id.msg_count_textview);
                msgAckIndicator = (ImageView) rootview.findViewById(R.id.msg_deliver_indicator);
                msgAckIndicator.setVisibility(View.GONE);
                msgCountText.setText(R.string.btn_view);
                msgCountText.setTextColor(getResources().getColor(R.color.color_primary));
                msgCountText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

                msgStarIcon = (ImageView) rootview.findViewById(R.id.delivery_icon);
                msgStarIcon.setVisibility(View.GONE);

                messageText = (TextView) rootview.findViewById(R.id.profile_name_textview);
                assignByName = (TextView) rootview.findViewById(R.id.last_chat_message_textview);
                timestamp = (TextView) rootview.findViewById(R.id.timestamp_textview);
                assignByName.setTypeface(TypefaceUtils.getRobotoMediumTypeface(context));
                messageText.setTypeface(TypefaceUtils.getRobotoMediumTypeface(context));
                msgCountText.setTypeface(TypefaceUtils.getRobotoMediumTypeface(context));
                timestamp.setTypeface(TypefaceUtils.getRobotoRegularTypeface(context));
                assignByName.setAlpha(0.87F);
                messageText.setAlpha(0.87F);
                messageText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

                // The Message comes from the tag set in bindView, so a recycled holder opens the
                // lead it currently shows. The URL is getMapAppUrl followed directly by
                // getMapAppMessageKey; a null base URL cancels the click.
                msgCountText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Message message = (Message)msgCountText.getTag();
                        String baseUrl = message.getMapAppUrl(context);
                        if(baseUrl==null)
                            return;

                        baseUrl = baseUrl +""+message.getMapAppMessageKey();
                        WebAppActivity.loadWebPageForURL(context, baseUrl);
                    }
                });
            }

            public void bindView(int position) {
                Message message = messages.get(position);
                // Prefers the formatted server-received date and falls back to the formatted sort
                // date when the server date formats to null.
                String formatedDate= SynomexHelper.convertSimpleDayFormat(message.getSortDate());
                String formatedServerDate= SynomexHelper.convertSimpleDayFormat(message.getServerReceivedDate());

                String date=formatedDate;
                if(formatedServerDate!=null){
                    date=formatedServerDate;
                }

                assignByName.setText(String.format(getResources().getString(R.string.label_assigned_by_xx), message.getSenderUsername()));
                timestamp.setText(date);
                Utility.setTextViewHTML(context,messageText,getMessageData(message));
                msgCountText.setTag(message);
            }

            /**
             * Returns "" when the message has no text part, so the HTML setter always gets a
             * string.
             */
            private String getMessageData(Message message){
                if(message.getMessageText()!=null){
                    return Utility.getValidString(message.getMessageText().getMsgData()).toString();
                }
                return "";
            }
        }
    }

}
