/*
 * Shows the organization's field tags as a searchable list and keeps it in step with tag arrays
 * that arrive through the web socket callback. The list is first filled from the local database.
 * onCreateView binds the views, builds the adapter and loads the stored tags, in that order.
 * fieldTagMap, keyed by tag id, records which tags are on screen, and orgFieldTags is the list the
 * empty-state check reads. Typing in the search view filters the adapter, and tapping a row starts
 * a new chat activity that carries the tag's value.
 */
package com.synomex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.synomex.CommonAppCompactActivity;
import com.synomex.R;
import com.synomex.adapter.FieldTagsAdapter;
import com.synomex.dao.OrgFieldTagDAO;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.delegate.RecyclerItemClickListener;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.OrgFieldTag;
import com.synomex.model.configs.ConfigSetting;
import com.synomex.synchronizer.WebSocketClientEvent;
import com.synomex.utils.Utility;
import com.synomex.widgets.IndexableRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FieldTagSupportFragment extends SupportBaseFragment implements SearchView.OnQueryTextListener,
        RecyclerItemClickListener.OnItemClickListener, Filter.FilterListener, IWebSocketClientEvent
{
    public static final String TAG = FieldTagSupportFragment.class.getSimpleName();
    private FieldTagsAdapter fieldTagsAdapter;
    private IndexableRecyclerView fieldTagRv;
    private TextView emptyView, txtEmpty;
    private ArrayList<OrgFieldTag> orgFieldTags;
    private SearchView searchView;
    /**
     * Tag id to tag for every row currently shown, in insertion order; socket updates diff against
     * it to find which tags to add and which to drop.
     */
    private Map<String, OrgFieldTag> fieldTagMap = new LinkedHashMap<String, OrgFieldTag>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.field_tags_layout_rv, container, false);
        // Order matters: setupRecyclerViewAdapter dereferences fieldTagRv found here, and bindData
        // pushes rows into the adapter built next.
        initView(view);
        setupRecyclerViewAdapter();
        bindData();

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.select_contact_menu, menu);
        // Get the SearchView
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        // searchView exists only once the options menu is created, so nothing outside this menu
        // path touches it.
        searchView = (SearchView) MenuItemCompat.getActionView(searchMenuItem);
        //Define hints
        Utility.setSearchViewAppCompactCloseBtnByTheme(searchView);
        searchView.setQueryHint(getString(R.string.hint_search_member));
        setSearchCompatViewHintAndTextColor(searchView);
        searchView.setOnQueryTextListener(this);

    }

    @Override
    public void initView(View view)
    {
        emptyView = (TextView) view.findViewById(R.id.emptyElement);
        fieldTagRv = (IndexableRecyclerView)  view.findViewById(R.id.lst_view);
        txtEmpty = (TextView) view.findViewById(R.id.txtEmpty);
    }

    @Override
    public boolean onQueryTextSubmit(String query) { return false; }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The filter runs asynchronously and reports back through onFilterComplete; a null query
        // or an adapter not yet built returns false so the event is left unhandled.
        if(newText != null && fieldTagsAdapter != null) {
            fieldTagsAdapter.getFilter().filter(newText);
            return true;
        }
        return false;
    }

    @Override
    public void onFilterComplete(int count) {
        // Filtering can shrink the adapter to zero rows, so the empty messages are reconsidered
        // after every pass.
        setEmptyView();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Position indexes the adapter's current rows, which may be the filtered subset rather
        // than the full list.
        OrgFieldTag orgFieldTag = (OrgFieldTag)fieldTagsAdapter.getItem(position);
        if(orgFieldTag != null) {
            Bundle bundle = new Bundle();
            // The extra carries the tag's value, not its tag id.
            bundle.putString("extra_tag_id", orgFieldTag.getValue());
            CommonAppCompactActivity.startActivity(getActivity(), 101, "New Chat", bundle);
        }
    }

    @Override
    public void onItemLongPress(View view, int position) { }

    @Override
    public void onOtherViewClick(View view, int position) { }

    @Override
    public void onFinish(com.synomex.model.Error error, Object data, WebSocketClientEvent webSocketClientEvent)
    {
        if (data != null)
        {
            try
            {
                // Expects a JSONObject whose "data" entry is a JSONArray; any other shape throws a
                // cast exception that is caught and printed, so the callback itself never throws.
                loadFieldTagsList((JSONArray) Utility.getJsonObjectValue((JSONObject) data, "data"));
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    //region Private Methods
    public void setupRecyclerViewAdapter()
    {
        fieldTagRv.setHasFixedSize(true);
        fieldTagRv.setFastScrollEnabled(false);
        fieldTagRv.setOrientation(orientation);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        fieldTagRv.setLayoutManager(linearLayoutManager);
        fieldTagsAdapter = new FieldTagsAdapter(getActivity());
        if (fieldTagsAdapter != null) {
            fieldTagRv.setAdapter(fieldTagsAdapter);
            // Registers this fragment so filter results come back to onFilterComplete.
            fieldTagsAdapter.setFilterListener(this);
            fieldTagsAdapter.setSection(false);
            fieldTagsAdapter.setItemClickListener(this);
        }
        fieldTagRv.setAdapter(fieldTagsAdapter);
    }

    private void setEmptyView()
    {
        // Both messages start hidden and at most one is shown: txtEmpty when no tags are loaded at
        // all, emptyView when tags exist but the search matches none, for example five tags and a
        // query that matches none of them.
        emptyView.setVisibility(View.GONE);
        txtEmpty.setVisibility(View.GONE);
        if (fieldTagRv != null && fieldTagsAdapter != null)
        {
            if (orgFieldTags == null || orgFieldTags.isEmpty())
            {
                emptyView.setVisibility(View.GONE);
                txtEmpty.setVisibility(View.VISIBLE);
            }
            else
            {
                /*-----Handling for Field Tags-------*/
                if (fieldTagsAdapter.isEmpty())
                {
                    txtEmpty.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void bindData()
    {
        // Org field tags are loaded from the database
        orgFieldTags = OrgFieldTagDAO.getAllOrgFieldTags(getContext(),
                AuthenticatedUser.currentUser().getOrgID(), ConfigSetting.tagId);
        //check if list is not empty sort it
        if(orgFieldTags.size() > 0) {
            // Uses OrgFieldTag's own ordering, so the initial list appears sorted while tags added
            // later by socket updates are appended unsorted.
            Collections.sort(orgFieldTags);
        }
        fieldTagsAdapter.addListItems(getAllFieldTagWithSection(orgFieldTags));
        // Seeds the map so a later socket update re-adds none of these ids.
        addOrgFieldTagToMap(orgFieldTags);
        setEmptyView();
    }

    public Map<String, ArrayList<OrgFieldTag>> getAllFieldTagWithSection(ArrayList<OrgFieldTag> orgFieldTagsList)
    {
        Map<String, ArrayList<OrgFieldTag>> mainMapList = new LinkedHashMap<>();
        // A single group under an empty key makes the adapter show one unlabeled section.
        mainMapList.put("", orgFieldTagsList); //Remove section from UI, by passing empty string into section key
        return mainMapList;
    }

    private void loadFieldTagsList(JSONArray jsonArrayFieldTagsItems) throws JSONException {
        // A null array changes nothing, whereas an empty array counts as "no tags" and removes
        // every known tag below.
        if(jsonArrayFieldTagsItems == null) return;
        // This local list shadows the field and holds only newly added tags. The field is
        // refreshed from the known tags after the removal pass.
        ArrayList<OrgFieldTag> orgFieldTags = new ArrayList<>();
        Map<String, OrgFieldTag> orgFieldTagMapIds = new LinkedHashMap<>();
            for(int i = 0; i < jsonArrayFieldTagsItems.length(); i++) {
                JSONObject jsonObject = jsonArrayFieldTagsItems.getJSONObject(i);
                if(jsonObject != null) {
                // Every incoming tag is saved, so already-known tags get their stored copy
                // refreshed even though their row is not replaced.
                OrgFieldTagDAO orgDao = new OrgFieldTagDAO(getContext());
                OrgFieldTag orgFieldTag = orgDao.getOrgFieldTagFromJson(jsonObject);
                if(jsonObject.has("isAppliedToAll"))
                {
                    orgFieldTag.setIsAppliedToAll(Utility.getJsonObjectIntValue(jsonObject, "isAppliedToAll"));
                }
                //Now save it to database
                orgFieldTag.save(getContext());
                // Collects every id in this update, known or new, for the removal pass.
                orgFieldTagMapIds.put(orgFieldTag.getTagId(), orgFieldTag);
                // Only unseen ids become new rows; for a known id the map keeps its existing
                // instance.
                if (!fieldTagMap.containsKey(orgFieldTag.getTagId())) {
                    fieldTagMap.put(orgFieldTag.getTagId(), orgFieldTag);
                    orgFieldTags.add(orgFieldTag);
                }
            }
        }
        if (fieldTagsAdapter != null && !orgFieldTags.isEmpty())
        {
            fieldTagsAdapter.addListItems(getAllFieldTagWithSection(orgFieldTags));
        }

        //Now check old field tags which are not in list can be removed

        ArrayList<OrgFieldTag> removeOrgFieldTags = new ArrayList<>();
        // Known tags missing from this update are marked not applied to all, saved and dropped.
        // Example: map {A,B}, update [B,C] gives C added, A set to 0 and removed, map ends {B,C}.
        for (Map.Entry<String, OrgFieldTag> entry : fieldTagMap.entrySet())
        {
            if (!orgFieldTagMapIds.containsKey(entry.getValue().getTagId()))
            {
                //Mark it as not applied to all and save it to database
                OrgFieldTag orgFieldTag = entry.getValue();
                orgFieldTag.setIsAppliedToAll(0);
                orgFieldTag.save(getContext());
                removeOrgFieldTags.add(entry.getValue());
            }
        }
        if (fieldTagsAdapter != null && !removeOrgFieldTags.isEmpty())
        {
            fieldTagsAdapter.removeListItems(removeOrgFieldTags);
        }
        // Removal happens after the loop because removing from fieldTagMap while iterating its
        // entrySet would throw ConcurrentModificationException.
        for (OrgFieldTag removedTag : removeOrgFieldTags)
        {
            fieldTagMap.remove(removedTag.getTagId());
        }
        // Rebuilt from the map so setEmptyView sees the post-update tag set rather than only the
        // newly added ones.
        this.orgFieldTags = new ArrayList<>(fieldTagMap.values());
        setEmptyView();
    }

    private void addOrgFieldTagToMap(ArrayList<OrgFieldTag> orgFieldTags)
    {
        for (OrgFieldTag item : orgFieldTags) {
            // Null entries are skipped; with duplicate ids the later tag overwrites the earlier.
            if (item != null) {
                fieldTagMap.put(item.getTagId(), item);
            }
        }
    }


    //endregion

    public static final com.synomex.fragment.SupportBaseFragment newInstance(Context context)
    {
        // The context argument is not used.
        return new FieldTagSupportFragment();
    }

    public static final com.synomex.fragment.SupportBaseFragment newInstance(Context context, Bundle bundle)
    {
        FieldTagSupportFragment fragment = new FieldTagSupportFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
