/*
 * Full-screen search across contacts, groups and stored messages. onCreate wires the search box
 * and buttons, creates the GlobalLocalSearchAdapter, and loads it with a map of sorted users and
 * groups under "Chats" and messages under "Messages". Each text change runs the adapter's filter,
 * and the results list and clear button are visible only while the query is non-empty. Tapping a
 * result opens UserCommunicationActivity with a UserInfo; a message result also passes its sort
 * date and the current query.
 */
package com.synomex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.synomex.adapter.GlobalLocalSearchAdapter;
import com.synomex.delegate.RecyclerItemClickListener;
import com.synomex.model.Group;
import com.synomex.model.Message;
import com.synomex.model.UserInfo;
import com.synomex.utils.Utility;
import com.synomex.widgets.IndexableRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class GlobalLocalSearchActivity  extends BaseCompatActivity implements Filter.FilterListener, View.OnClickListener {

    private GlobalLocalSearchAdapter adapter;
    private IndexableRecyclerView searchRecycleView;

    private EditText searchEditText;
    private ImageButton actionBackBtn;
    private ImageButton actionCloseBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background lets the screen behind show through wherever this layout
        // draws nothing.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.activity_global_local_search);

        initView();
        setupRecyclerViewAdapter();
        bindData();
    }

    @Override
    public void onClick(View v) {
        // The clear button empties the box and filters with ""; setText("") also fires
        // onTextChanged, which filters again and hides the list and clear button.
        switch (v.getId()){
            case R.id.action_up_btn :
                onBackPressed();
                break;
            case R.id.action_empty_btn :
                searchEditText.setText("");
                adapter.getFilter().filter("");
                break;
        }
    }

    public void initView() {
        searchRecycleView = (IndexableRecyclerView) findViewById(R.id.recyclerView);
        searchEditText = (EditText) findViewById(R.id.searchTextView);
        actionBackBtn = (ImageButton) findViewById(R.id.action_up_btn);
        actionCloseBtn = (ImageButton) findViewById(R.id.action_empty_btn);

        actionBackBtn.setOnClickListener(this);
        actionCloseBtn.setOnClickListener(this);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke; the length check ties list and clear-button
                // visibility to whether any query text remains.
                adapter.getFilter().filter(s.toString());

                showOrHideClearVisibility(s.length()>0);
            }
        });
    }

    private void showOrHideClearVisibility(boolean show){
        actionCloseBtn.setVisibility(show ? View.VISIBLE:View.GONE);
        searchRecycleView.setVisibility(show ? View.VISIBLE:View.GONE);
    }

    /**
     * Set the LayoutManager and the Adapter to the recyclerListView.
     */
    public void setupRecyclerViewAdapter() {
        // Relies on initView having already found searchRecycleView, so onCreate must call
        // initView first.
        searchRecycleView.setHasFixedSize(true);
        searchRecycleView.setFastScrollEnabled(true);
        searchRecycleView.showIndexable(false);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        searchRecycleView.setLayoutManager(mLayoutManager);

        adapter = new GlobalLocalSearchAdapter(this);
        if (adapter != null) {
            searchRecycleView.setAdapter(adapter);
            adapter.setFilterListener(this);
            adapter.setSection(true);
            adapter.setItemClickListener(onItemClickListener);
        }
    }

    /**
     * Users and groups both arrive as UserInfo lists, so the comparator's casts hold for every
     * element.
     */
    private void bindData(){
        ArrayList<UserInfo> chatList = UserInfo.getAllUserDetails();
        ArrayList<UserInfo> grpList= Group.getAllGroupsDetailsV2(this);

        ArrayList<Object> contactList = new ArrayList<>();
        if(chatList!=null){
            contactList.addAll(chatList);
        }
        if(grpList!=null){
            contactList.addAll(grpList);
        }

        // Sorts case-insensitively by name, with null names compared as "", so they come first:
        // "bob", null, "Alice" becomes null, "Alice", "bob".
        Collections.sort(contactList, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                UserInfo contact1 = (UserInfo) lhs;
                UserInfo contact2 = (UserInfo) rhs;

                String name1 = contact1.getName() == null ? "" : contact1.getName().toLowerCase();
                String name2 = contact2.getName() != null ? contact2.getName().toLowerCase() : "";
                return name1.compareTo(name2);
            }
        });

        ArrayList<Object> messageList = new ArrayList<>();
        // Loads at most 10000 messages, the limit passed to getAllMessagesList.
        messageList.addAll(Message.getAllMessagesList(10000));

        // Keys are the section names handed to the adapter; a HashMap keeps no insertion order, so
        // section order is up to the adapter.
        Map<String, ArrayList<Object>> data = new HashMap<>();
        data.put("Chats", contactList);
        data.put("Messages", messageList);

        adapter.addListItems(data);
    }


    @Override
    public void onFilterComplete(int count) {
    }

    private RecyclerItemClickListener.OnItemClickListener onItemClickListener = new RecyclerItemClickListener.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {

            // Null items, such as positions with no object, are ignored.
            Object mObject=adapter.getItem(position);
            if(mObject==null)
                return;

            if(mObject instanceof UserInfo) {
                UserInfo userInfo=(UserInfo)mObject;
                Bundle args = new Bundle();
                args.putParcelable("extra_user_details", userInfo);
                UserCommunicationActivity.startActivity(GlobalLocalSearchActivity.this, args);
            } else if(mObject instanceof Message) {
                Message message=(Message)mObject;
                UserInfo userInfo = new UserInfo();
                Group group = null;

                // A group message gets a UserInfo filled from the group's id, name, media type,
                // picture, visibility and mute fields. A direct message opens the other party: the
                // target when the current user sent it, otherwise the sender.
                if(message.isGroup()){
                    group = Group.getGroupInfo(message.getTarget());
                    userInfo.groupId = group.groupId;
                    userInfo.name = group.name;
                    userInfo.allowedTransmissionMediumType = group.allowTransmissionType;
                    userInfo.profileThumbURL = group.groupProfileThumbURL;
                    userInfo.profileKey = group.groupProfileKey;
                    userInfo.photoUri = group.profilePicPath;
                    userInfo.isPublic=group.isPublic;
                    userInfo.startMuteTime=group.startMuteTime;
                    userInfo.muteForTimeType=group.muteForTimeType;

                }else{
                    String combinationId=Utility.isCurrentUser(message.getSender()) ?  message.getTarget() : message.getSender();
                    userInfo = UserInfo.getUserInfoByTarget(combinationId);
                }

                // getUserInfoByTarget may find no user; then nothing is opened.
                if(userInfo!=null) {
                    Bundle args = new Bundle();
                    args.putParcelable("extra_user_details", userInfo);
                    args.putLong("extra_sort_date", message.getSortDate());
                    args.putString("extra_search_query", searchEditText.getText().toString());
                    UserCommunicationActivity.startActivity(GlobalLocalSearchActivity.this, args);
                }
            }
        }

        @Override
        public void onOtherViewClick(View view, int position) {

        }

        @Override
        public void onItemLongPress(View childView, int position) {

        }
    };

    /**
     * Starts the search screen from any Context, with no extras.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, GlobalLocalSearchActivity.class);
        context.startActivity(intent);
    }

}
