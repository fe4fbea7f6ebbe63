/*
 * Shows a list of toolbar menu entries and opens the screen that matches a tapped entry. The view
 * is inflated first, then onActivityCreated rebuilds the shared entry list, puts the built-in "for
 * you" entry in it and binds the inner adapter, which renders each entry as an icon and a
 * localized label. A tap on the built-in entry starts the recent-mentions activity. A tap on any
 * other entry first checks the network, then opens a web page whose URL is built from the entry's
 * redirect function and the current user's IDs.
 */
package com.synomex.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.synomex.CommonActivity;
import com.synomex.R;
import com.synomex.RecentMentionsCompatActivity;
import com.synomex.WebAppActivity;
import com.synomex.backgroundtask.AsyncImageLoaderUrl;
import com.synomex.constant.AppConstant;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.ToolbarMenu;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.TypefaceUtils;
import com.synomex.utils.Utility;

import java.util.ArrayList;

public class ToolbarMenuFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	public static final String TAG = ToolbarMenuFragment.class.getSimpleName();
    /**
     * The toolbar ID that marks the locally built entry; onItemClick compares against it to tell
     * that entry from the others.
     */
    public static String DEFAULT_TOOL_BAR_MENU_ID = "1234567890";
	
	private ListView toolbarMenuListView;
	private ToolbarMenuAdapter toolbarMenuAdapter;
	/**
	 * This list is the same object the adapter is given, so the fragment and the adapter read one
	 * list.
	 */
	private ArrayList<ToolbarMenu> mToolbarMenuList = new ArrayList<>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance is retained, so mToolbarMenuList outlives a configuration change while the
		// views are recreated.
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.favorite_list_layout, container, false);
		initView(view);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This has to run after onCreateView, because setListAdapter uses the ListView found in
		// initView.
		setListAdapter();
		setToolbarTitle();
	}
	public void setToolbarTitle() {
	    ((CommonActivity) getActivity()).setToolbarTitle(getResources().getString(R.string.toolbarMenu_frgament_title));
    }	
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

	private void initView(View view) {
		toolbarMenuListView = (ListView) view.findViewById(R.id.favouriteList);
        toolbarMenuListView.setOnItemClickListener(this);
	}
	
    /**
     * Builds the one local entry: the "for you" string is used for both label and name, it has a
     * drawable icon, and it has no redirect function, so taps on it are handled by the ID check in
     * onItemClick.
     */
    private void loadToolbarMenus() {
        ToolbarMenu toolbarMenu = new ToolbarMenu();
        toolbarMenu.setToolbarId(DEFAULT_TOOL_BAR_MENU_ID);
        toolbarMenu.setLabel(getResources().getString(R.string.action_for_you));
        toolbarMenu.setName(getResources().getString(R.string.action_for_you));
        toolbarMenu.setResIcon(R.drawable.ic_menu_for_you);
        mToolbarMenuList.add(toolbarMenu);
    }
	
	/**
	 * This method sets the toolbar menu list adapter if the list is not empty,
	 * otherwise hides the list.
	 */
	private void setListAdapter() {
        // Clearing first keeps a retained instance from adding the built-in entry again each time
        // the activity is recreated.
        mToolbarMenuList.clear();
        loadToolbarMenus();
        if(!mToolbarMenuList.isEmpty()){
            toolbarMenuListView.setVisibility(View.VISIBLE);
            toolbarMenuAdapter = new ToolbarMenuAdapter(getActivity(), mToolbarMenuList);
            toolbarMenuListView.setAdapter(toolbarMenuAdapter);
        }else{
            toolbarMenuListView.setVisibility(View.GONE);
        }
	}
	
	public class ToolbarMenuAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<ToolbarMenu> toolbarMenuList;
		private AsyncImageLoaderUrl asyncImageLoader;
				
		/**
		 * Starts with an empty list of its own, so entries must be added through addItem or
		 * addAllItem.
		 */
		public ToolbarMenuAdapter(Context context) {
			this.context = context;
			toolbarMenuList = new ArrayList<>();
			asyncImageLoader = new AsyncImageLoaderUrl(context);
		}
		
		public ToolbarMenuAdapter(Context context, ArrayList<ToolbarMenu> toolbarMenuList) {
			this.context = context;
			this.toolbarMenuList = toolbarMenuList;
			asyncImageLoader = new AsyncImageLoaderUrl(context);
		}

		public void addItem(ToolbarMenu toolbarMenu){
			toolbarMenuList.add(toolbarMenu);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return toolbarMenuList.size();
		}

		@Override
		public Object getItem(int position) {
			return toolbarMenuList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position is used as the ID, so IDs follow list order and are not stable
			// across changes to the list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ToolbarMenuViewHolder toolbarMenuViewHolder = null;
			// A recycled row already carries its holder as a tag, so views are looked up and
			// styled only when a row is first inflated.
			if (convertView == null) {	
				toolbarMenuViewHolder = new ToolbarMenuViewHolder();
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.mentions_list_item, parent, false);
				toolbarMenuViewHolder.icon = (ImageView) convertView.findViewById(R.id.profile_pic);
				toolbarMenuViewHolder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				toolbarMenuViewHolder.text = (TextView) convertView.findViewById(R.id.profile_name);
                toolbarMenuViewHolder.text.setTypeface(TypefaceUtils.getRobotoMediumTypeface(context));
				convertView.setTag(toolbarMenuViewHolder);
			} else {
				toolbarMenuViewHolder = (ToolbarMenuViewHolder) convertView.getTag();
			}
			ToolbarMenu curToolbarMenu = (ToolbarMenu) getItem(position);
			// An empty or null label becomes "" without a lookup; otherwise the stored label is
			// passed to Utility.getLocalizedString to get the text shown.
			String labelString = TextUtils.isEmpty(curToolbarMenu.getLabel()) ? "" : Utility.getLocalizedString(getActivity(), curToolbarMenu.getLabel());
            toolbarMenuViewHolder.text.setText(labelString);
            // The loader gets the entry's icon, its toolbar ID and the shown label, along with the
            // row's ImageView to draw into.
            asyncImageLoader.displayImage(curToolbarMenu.getIcon(), curToolbarMenu.getToolbarId(), labelString, toolbarMenuViewHolder.icon);
			return convertView;
		}
		
		public void addAllItem(ArrayList<ToolbarMenu> list) {
			// Replaces the contents of the adapter's list instead of swapping references, so the
			// list object kept by the adapter stays the same.
			toolbarMenuList.clear();
			toolbarMenuList.addAll(list);
			notifyDataSetChanged();
		}

		public class ToolbarMenuViewHolder{
			ImageView icon;
			TextView text;
		}
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ToolbarMenu toolbarMenu = (ToolbarMenu) toolbarMenuAdapter.getItem(position);
        // The log line names the tapped entry, or notes a null entry, before any navigation takes
        // place.
        LogUtility.saveEventClickInfo(TAG + ", onItemClick(), " + (toolbarMenu == null ? "toolbarmenu object is null" : toolbarMenu.getName()));
        try {
            if(toolbarMenu.getToolbarId().equals(DEFAULT_TOOL_BAR_MENU_ID))
                startActivity(new Intent(getActivity(), RecentMentionsCompatActivity.class));
            else {
                // Only web-backed entries need the network; with no connection a message is shown
                // and nothing opens.
                if(!Utility.isNetworkAvailable(getActivity())) {
                    Utility.showMessage(getActivity(), R.string.network_connection_unavailable);
                    return;
                }
                WebAppActivity.loadWebPageForURL(getActivity(), getRedirectAppFunction(toolbarMenu.getRedirectAppFunction()), toolbarMenu.getIntegrationID(), 
                        Utility.getLocalizedString(getActivity(), toolbarMenu.getLabel()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the URL by prefixing the map-app base URL and filling in the placeholders, e.g.
     * "/m/:userID/o/:organizationID" for user "u7" in org "o2" becomes base + "/m/u7/o/o2". It
     * returns "" if the function, the user, the user ID or the org ID is empty or null.
     */
    private String getRedirectAppFunction(String appFunction) {
        AuthenticatedUser authenticatedUser = AuthenticatedUser.currentUser();
        if (!TextUtils.isEmpty(appFunction)
                && authenticatedUser != null
                && !TextUtils.isEmpty(authenticatedUser.getUserId())
                && !TextUtils.isEmpty(authenticatedUser.getOrgID()))
            return Utility.getAppUrl(AppConstant.MessageType.TYPE_MAP_APP)+ appFunction.replace(":userID", authenticatedUser.getUserId()).replace(":organizationID", authenticatedUser.getOrgID());
        else
            return "";
    }

    /**
     * Creates a new instance and hands it to the shared transaction helper, which uses
     * R.id.container under TAG; the instance is returned so the caller can keep a reference.
     */
    public static ToolbarMenuFragment pushFragment(Context context, boolean addTOBackStack) {
        ToolbarMenuFragment toolbarMenuFragment = new ToolbarMenuFragment();
        SynomexHelper.fragmentTransaction(TAG, R.id.container, toolbarMenuFragment, context, addTOBackStack);
        return toolbarMenuFragment;
    }
}
