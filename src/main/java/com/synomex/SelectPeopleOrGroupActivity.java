/*
 * Lets the user pick one person or one group and returns the choice to the calling activity. The
 * "type" extra chooses which. onCreate reads the extras, wires up the list, and fills the adapter
 * with an indexed map of people or groups. That list gets a header row for "everyone" (people) or
 * "me" (groups). The toolbar is set up last, because it uses the title chosen while filling the
 * list. Typing in the search view filters the adapter. A tap on the header or on any row builds a
 * UserInfo and finishes with RESULT_OK.
 */
package com.synomex;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.amulyakhare.textdrawable.TextDrawable;
import com.synomex.adapter.SelectPeopleOrGroupAdapter;
import com.synomex.fragment.FileTabFragment;
import com.synomex.fragment.SupportBaseFragment;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Group;
import com.synomex.model.UserInfo;
import com.synomex.utils.LogUtility;
import com.synomex.utils.ThemeUtils;
import com.synomex.utils.Utility;
import com.synomex.widgets.IndexableListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SelectPeopleOrGroupActivity extends BaseCompatActivity implements
        AdapterView.OnItemClickListener, SearchView.OnQueryTextListener, Filter.FilterListener {

    final static private String TAG = SelectPeopleOrGroupActivity.class.getSimpleName();

    IndexableListView lvSelectPeopleOrGroup;

    String title;
    /**
     * Label for the header row: "everyone" for people or "me" for groups. It is set in
     * setListAdapter, and the header's click handler compares against it to decide whether to fill
     * in a user id.
     */
    String everyoneOrme;

    SelectPeopleOrGroupAdapter adapter;

    /**
     * type holds FileTabFragment.SELECT_PEOPLE or SELECT_GROUP from the extras. It stays 0 when no
     * extras are passed.
     */
    int type, orientation;
    /**
     * Optional owner id for the group query. When it is null, the current user's id is used
     * instead.
     */
    String senderId;

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_people_or_group);
        // Order matters here: type must be read before setListAdapter picks a branch, and
        // setListAdapter must run before setupToolbar because it assigns title.
        loadBundleData();
        initView();

        setListAdapter();

        setupToolbar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ThemeUtils.changedToolbarBgColorByTheme(this, toolbar, authUser);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.post_or_note_menu, menu);
        // Only the search item of this inflated menu stays visible.
        menu.findItem(R.id.menu_next).setVisible(false);
        menu.findItem(R.id.menu_send).setVisible(false);

        setMenuIcon(menu, R.id.action_search, R.drawable.ic_search_white_24dp);

        final MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(item);
        if (searchView != null) {
            Utility.setSearchViewAppCompactCloseBtnByTheme(searchView);
            // People mode gets the contact hint; any other type gets the groups hint.
            String searchHint = getString(type == FileTabFragment.SELECT_PEOPLE ? R.string.hint_search_contact : R.string.hint_search_groups);
            searchView.setQueryHint(searchHint);
            SupportBaseFragment.setSearchCompatViewHintAndTextColor(searchView);
            searchView.setOnQueryTextListener(this);
            // Both callbacks only log and return true, which lets the search action view expand
            // and collapse normally.
            MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    LogUtility.saveEventClickInfo(TAG + ", onMenuItemActionExpand(), "
                            + item.getTitle());
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    LogUtility.saveEventClickInfo(TAG + ", onMenuItemActionCollapse(), "
                            + item.getTitle());
                    return true;
                }
            });
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happens on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (newText != null && adapter != null) {
            // The index bar is shown only when the query is empty. For example, typing "an" hides
            // it and clearing the text brings it back, since letter sections only match the full
            // list.
            lvSelectPeopleOrGroup.showIndexable(TextUtils.isEmpty(newText));
            // Filter.filter works off the UI thread and publishes its results to the adapter
            // later.
            adapter.getFilter().filter(newText);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onFilterComplete(int count) {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The list's index bar lays itself out by orientation, so the new value is passed on and
        // the view is redrawn.
        orientation = newConfig.orientation;
        lvSelectPeopleOrGroup.setOrientation(orientation);
        lvSelectPeopleOrGroup.invalidate();
    }

    public void loadBundleData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getInt returns 0 when "type" is absent.
            type = bundle.getInt("type");
            senderId = bundle.getString("senderId");
        }
        orientation = getResources().getConfiguration().orientation;
    }

    public void initView() {
        lvSelectPeopleOrGroup = (IndexableListView) findViewById(R.id.lvSelectPeopleOrGroup);
        lvSelectPeopleOrGroup.setFastScrollEnabled(true);
        lvSelectPeopleOrGroup.setOrientation(orientation);
        lvSelectPeopleOrGroup.setOnItemClickListener(this);

    }

    public void setListAdapter() {
        // LinkedHashMap keeps the index keys in the order the source map returns them. Each list
        // is copied so it fits the map's value type.
        Map<String, ArrayList<Object>> groupListItems = new LinkedHashMap<String, ArrayList<Object>>();
        switch (type) {
            case FileTabFragment.SELECT_PEOPLE: //people
                title = getResources().getString(R.string.select_people);
                everyoneOrme = getResources().getString(R.string.everyone);
                // Keys are index section labels, each mapping to the users in that section.
                // LinkedHashMap keeps their order.
                Map<String, ArrayList<UserInfo>> peopleListItems = UserInfo.getAllUserIndexedMapList();
                for (Map.Entry<String, ArrayList<UserInfo>> entry : peopleListItems.entrySet()) {
                    groupListItems.put(entry.getKey(), new ArrayList<>(entry.getValue()));
                }
                break;

            case FileTabFragment.SELECT_GROUP: //group
                title = getResources().getString(R.string.select_group);
                everyoneOrme = getResources().getString(R.string.label_me);
                // This local variable shadows the field. It falls back to the authenticated user
                // when no sender was passed.
                String senderId = (this.senderId != null) ? this.senderId : AuthenticatedUser.currentUser().getUserId();
                Cursor cursor = Group.getGroupCursor(this, senderId);
                Map<String, ArrayList<Group>> groupItems = Group.getAllGroupsIndexedMapListFromCursor(cursor);
                for (Map.Entry<String, ArrayList<Group>> entry : groupItems.entrySet()) {
                    groupListItems.put(entry.getKey(), new ArrayList<>(entry.getValue()));
                }
                break;
        }


        adapter = new SelectPeopleOrGroupAdapter(this);
        adapter.addListItem(groupListItems);
        adapter.setFilterListener(this);
        // The header is added before setAdapter, which older ListView versions require.
        lvSelectPeopleOrGroup.addHeaderView(getHeaderListView());
        if (adapter != null) {
            lvSelectPeopleOrGroup.setAdapter(adapter);
        }
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        getSupportActionBar().setTitle(title);
        setColorizeToolbar(toolbar);
    }

    public View getHeaderListView() {
        // The row is inflated against the list but not attached to it, so its layout params come
        // from the ListView.
        View view = getLayoutInflater().inflate(R.layout.favourite_item_layout, lvSelectPeopleOrGroup, false);
        TextView profileNameTextView = (TextView) view.findViewById(R.id.profile_name_text_view);
        TextView profileStatusTextView = (TextView) view.findViewById(R.id.profile_status_text_view);
        ImageView profilePicImageView = (ImageView) view.findViewById(R.id.profile_pic_img_view);

        profileStatusTextView.setVisibility(View.GONE);
        // The cast assumes the name view sits in a RelativeLayout. With the status line gone,
        // centering keeps the single name line in the middle of the row.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) profileNameTextView.getLayoutParams();
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        profileNameTextView.setLayoutParams(lp);

        profileNameTextView.setText(everyoneOrme);

        profileStatusTextView.setText("");
        // The avatar is a text drawable built from two characters of the label.
        String twoChar = TextDrawable.getTwoCharFromString(everyoneOrme);
        Drawable drawable = TextDrawable.getTextDrawable(twoChar);
        profilePicImageView.setImageDrawable(drawable);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserInfo userInfo = new UserInfo();
                userInfo.name = everyoneOrme;
                // Only the "me" header carries the current user's id. The "everyone" header
                // returns a UserInfo that has just a name. The comparison is against the localized
                // string and ignores case.
                if (everyoneOrme.equalsIgnoreCase(getResources().getString(R.string.label_me)))
                    userInfo.userId = AuthenticatedUser.currentUser().getUserId();
                LogUtility.saveEventClickInfo(TAG + " , header onClick(), " + everyoneOrme);
                setResultToActivity(userInfo);
            }
        });

        return view;
    }

    /**
     * Convenience launcher that forwards the caller's extras, such as "type" and "senderId".
     */
    public static void startActivity(Activity context, Bundle extras) {
        Intent intent = new Intent(context, SelectPeopleOrGroupActivity.class);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // position is offset by one because of the header view
        Object object = adapter.getItem(position - 1);
        UserInfo userInfo = new UserInfo();
        // A UserInfo item is returned as the same object, with no copy made.
        if (object instanceof UserInfo) {
            userInfo = (UserInfo) object;
        }
        // A Group item becomes a new UserInfo that holds only the group's name and groupId. The
        // caller can tell the two apart through the returned "type".
        if (object instanceof Group) {
            Group group = (Group) object;
            userInfo.name = group.name;
            userInfo.groupId = group.groupId;
        }

        LogUtility.saveEventClickInfo(TAG + " , onItemClick(), " + (userInfo == null ? "userInfo object null" : ""));
        setResultToActivity(userInfo);
    }


    /**
     * The pick is packed under "extra_user_details" along with the same "type" this activity was
     * opened with. finish() then returns control to the caller.
     */
    public void setResultToActivity(UserInfo userInfo) {
        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putParcelable("extra_user_details", userInfo);
        intent.putExtras(extras);
        intent.putExtra("type", type);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public void setSearchViewHintAndTextColor(View searchView) {
        // The gray theme uses dark query text and a gray hint; every other theme uses white for
        // both.
        boolean isGrayTheme = AuthenticatedUser.currentUser().getThemeId() == AuthenticatedUser.THEME_GRAY;
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        if (searchAutoComplete != null) {
            searchAutoComplete.setTextColor(isGrayTheme ? Color.BLACK : Color.WHITE);
            searchAutoComplete.setHintTextColor(isGrayTheme ? Color.GRAY : Color.WHITE);
        }
    }
}
