/*
 * Shows IntegrationsGridAdapter's integrations in an auto-fitting grid; the toolbar search filters
 * them. Tapping an item opens a web page: OAuth integrations use a URL built from the item's
 * index, the rest a non-auth URL built from its integration id. Collapsing the search clears the
 * filter. getSharedInstance keeps one lazily created static instance, while pushFragment builds a
 * new instance and adds it to R.id.container.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.synomex.AppTrackerActivity;
import com.synomex.CommonActivity;
import com.synomex.R;
import com.synomex.WebActivity;
import com.synomex.adapter.IntegrationsGridAdapter;
import com.synomex.model.dto.Integration;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;

public class AddIntegrationsFragment extends BaseFragment implements
        androidx.appcompat.widget.SearchView.OnQueryTextListener {

    public static final String TAG = AddIntegrationsFragment.class.getSimpleName();
    private GridView			gridView;
    private IntegrationsGridAdapter adapter;
    private SearchView searchView;
    private Button            btnAddAccopunt;

    /**
     * Created on the first getSharedInstance call; each later call returns the same object.
     */
    private static AddIntegrationsFragment sharedInstance;

    public static AddIntegrationsFragment getSharedInstance() {
        if(sharedInstance == null){
            sharedInstance = new AddIntegrationsFragment();
        }
        return sharedInstance;
    }


    public void addValue(String key, String value){
        Bundle bundle = getArguments();
        if(bundle == null){
            bundle = new Bundle();
        }
        bundle.putString(key, value);
    }
    View.OnClickListener addAccoubntClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

        }
    };

    
    //Handle click event over the Integration grid.
    AdapterView.OnItemClickListener onIntegrationClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position refers to the adapter's current, possibly filtered, items.
            Integration integration = (Integration) adapter.getItem(position);

            if (integration != null) {
                String nonAuthUrl = Integration.constructIntegrationNonAuthURL(getAppContext(), integration.getIntegrationId());
                // The OAuth check picks between the index-based URL and the non-auth URL; the
                // item's name becomes the page title.
                WebActivity.loadWebPageForURL(integration.isOauth() ? Integration.constructIntegrationURL(getAppContext(), integration.getIndex()) : nonAuthUrl, integration.getIntegrationName(), getActivity());
            }
            // Records the integration's name, or a null note when the adapter returned no item.
            LogUtility.saveEventClickInfo(TAG + " , onItemClick(), " + (integration == null ? "integration object is null" : integration.getIntegrationName()));
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.add_integration_fragment, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is made here because the grid it attaches to exists only after onCreateView.
        setToolbarTitle();
        initAdapter();
    }

    public void setToolbarTitle() {
        ((CommonActivity)getActivity()).setToolbarTitle(getResources().getString(R.string.label_add_account));
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        
        ((AppTrackerActivity) getActivity()).delegate.getMenuInflater().inflate(R.menu.search_item_menu, menu);

        MenuItem menuItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        searchView.setQueryHint(getString(R.string.hint_search_integration));

        setSearchCompatViewHintAndTextColor(searchView);
        searchView.setOnQueryTextListener(this);
        setMenuListenersForSearchView(menu);

    }

    private void setMenuListenersForSearchView(Menu menu) {
        MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.action_search),
                new MenuItemCompat.OnActionExpandListener() {

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        LogUtility.saveEventClickInfo(TAG + ",onMenuItemActionExpand(), " + item.getTitle());
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        LogUtility.saveEventClickInfo(TAG + ",onMenuItemActionCollapse(), " + item.getTitle());
                        // An empty filter string brings back the full grid when the search closes.
                        adapter.getFilter().filter("");
                        return true;
                    }
                });

    }

    /**
     * Initializing views.
     * @param view root view of the fragment
     */
    private void initViews(View view) {
        gridView = (GridView) view.findViewById(R.id.integrationGrid);
        gridView.setOnItemClickListener(onIntegrationClickListener);
        // AUTO_FIT lets the number of columns follow the grid's width.
        gridView.setNumColumns(GridView.AUTO_FIT);
        btnAddAccopunt = (Button) view.findViewById(R.id.btnAddAccopunt);
        btnAddAccopunt.setOnClickListener(addAccoubntClickListener);
    }

    private void initAdapter() {
        adapter = new IntegrationsGridAdapter(getActivity());
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    
    @Override
    public boolean onQueryTextChange(String newText) {
        // A null query is ignored; any other text, including "", is passed to the adapter filter.
        if (newText == null)
            return false;

        adapter.getFilter().filter(newText);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        
        // Returns false so SearchView handles submit itself; results already update on each text
        // change.
        return false;
    }


    /**
     * The instance made here is separate from sharedInstance. It is added to R.id.container under
     * TAG, and added to the back stack only when addToBackStack is true.
     */
    public static AddIntegrationsFragment pushFragment(Context context, boolean addToBackStack) {
        AddIntegrationsFragment frag = new AddIntegrationsFragment();
        SynomexHelper.fragmentTransaction(TAG, R.id.container, frag, context, addToBackStack);
        return frag;
    }
}
