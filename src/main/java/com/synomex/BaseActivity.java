/*
 * Base activity that owns the left navigation drawer, the account header inside it and the shared
 * chat menu actions for the screens that extend it. A subclass calls initDrawer after its layout
 * is set. initDrawer builds the item list, finds the drawer views, fills the adapter and creates
 * the toggle. onPostCreate and onConfigurationChanged then keep that toggle in sync. Drawer taps
 * either start other activities or go to the listener set with setOnClickDrawerItemListener. Clear
 * and email actions act on the fragment given to setTargetFragment and on the bundle returned by
 * the IDrawerCallBack.
 */
package com.synomex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.synomex.adapter.NavDrawerListAdapter;
import com.synomex.backgroundtask.AsyncImageLoader;
import com.synomex.delegate.IDrawerCallBack;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.fragment.ChatMessageFragment;
import com.synomex.fragment.NoteFragment;
import com.synomex.fragment.PostFragment;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.NavigationDrawerItem;
import com.synomex.model.UserInfo;
import com.synomex.model.dto.Organization;
import com.synomex.model.dto.RolePermissions;
import com.synomex.service.AppConfigManager;
import com.synomex.synchronizer.GetUserBrandingRESTClient;
import com.synomex.synchronizer.WebSocketClientEvent;
import com.synomex.utils.LogUtility;
import com.synomex.utils.MailUtility;
import com.synomex.utils.TopExceptionHandler;
import com.synomex.utils.Utility;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends BaseCompatActivity implements OnClickListener {


	/**
	 * Stays null when the layout has no drawer_layout view. The drawer helpers below check for
	 * that before use.
	 */
	public DrawerLayout mDrawerLayout;
	public ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Each drawer row carries one of these values, and DrawerItemClickListener switches on it to
	 * decide what the row does. Several values have no case there, so a tap on them only closes
	 * the drawer.
	 */
	public enum DrawerItem {
		Setting, Separator, Chat, Contacts, New, Groups, Broadcast, Feedback, About, File, Connection, Documents, Default,Favorite;
	}
	private Handler mHandler;

	/**
	 * Rebuilt on every initDrawer call and handed to the adapter through toggleList.
	 */
	private ArrayList<NavigationDrawerItem> navDrawerItemsForMessageView;
	private NavDrawerListAdapter navigationDrawerAdapter;
	protected Toolbar mToolbar;
	/**
	 * Told to close its floating action button whenever the drawer opens.
	 */
	private OnFABListener fabListener;
	private IOnClickDrawerItemListener iOnClickDrawerItemListener;
	private ListView mDrawerList;
	/**
	 * Fragment whose history clearChatListener wipes. Only ChatMessageFragment, PostFragment and
	 * NoteFragment are acted on.
	 */
	private Fragment targetFragment;

	public interface IOnClickDrawerItemListener {
		void  onClickDrawerItem(NavigationDrawerItem drawerItem);
	}
	public interface OnFABListener {
		void closeFab();
	}

	public void setFabListener(OnFABListener fabListener) {
		this.fabListener = fabListener;
	}
	public void setOnClickDrawerItemListener(IOnClickDrawerItemListener listener) {
		this.iOnClickDrawerItemListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden on entry and pans the window instead of resizing it when the
		// keyboard appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// Replaces the process-wide default handler, so uncaught exceptions on any thread go to
		// TopExceptionHandler, not only those on this activity's thread.
		Thread.setDefaultUncaughtExceptionHandler(new TopExceptionHandler(this));
		mHandler = new Handler();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so name, email, theme colour and logos pick up changes made on
		// other screens such as the profile or settings.
		setupAccountBox();
	}

	/**
	 * Picks entries by fixed index from two parallel resource arrays, titles and icons, so both
	 * arrays must keep the same order. With both config flags off, the list is New, Contacts,
	 * Feedback and Setting, from indexes 0, 3, 7 and 8. The app-config flags add Favorite (index
	 * 9) and File (index 6) in their places. Any failure is only printed, which leaves the list
	 * partly filled.
	 */
	private void initMainViewDrawerList() {
		try {
			String[] mNavigationDrawerItemTitles= getResources().getStringArray(R.array.navigation_drawer_main_item_title);
			TypedArray navigationDrawerIcons = getResources().obtainTypedArray(R.array.navigation_drawer_main_item_icon);
			navDrawerItemsForMessageView = new ArrayList<NavigationDrawerItem>();
			navDrawerItemsForMessageView.add(new NavigationDrawerItem(mNavigationDrawerItemTitles[0], navigationDrawerIcons.getResourceId(0, -1), DrawerItem.New));
			if(AppConfigManager.getAppConfig().isShowAppsTab()){ // Favorite Item
				navDrawerItemsForMessageView.add(new NavigationDrawerItem(mNavigationDrawerItemTitles[9], navigationDrawerIcons.getResourceId(9, -1), DrawerItem.Favorite));
			}
			navDrawerItemsForMessageView.add(new NavigationDrawerItem(mNavigationDrawerItemTitles[3], navigationDrawerIcons.getResourceId(3, -1), DrawerItem.Contacts));
			if(AppConfigManager.getAppConfig().isFileShareFromChat()){// File Item
				navDrawerItemsForMessageView.add(new NavigationDrawerItem(mNavigationDrawerItemTitles[6], navigationDrawerIcons.getResourceId(6, -1), DrawerItem.File));
			}
			navDrawerItemsForMessageView.add(new NavigationDrawerItem(mNavigationDrawerItemTitles[7], navigationDrawerIcons.getResourceId(7, -1), DrawerItem.Feedback));
			navDrawerItemsForMessageView.add(new NavigationDrawerItem(mNavigationDrawerItemTitles[8], navigationDrawerIcons.getResourceId(8, -1), DrawerItem.Setting));
			// Returns the TypedArray to the system. Icon ids are read before this because the
			// array cannot be used after recycle.
			navigationDrawerIcons.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Must be called after setContentView. mDrawerToggle is created here, and onPostCreate,
	 * onConfigurationChanged and onOptionsItemSelected all use it.
	 */
	public void initDrawer() {
		// Array Prepare
		initMainViewDrawerList();


		// The drawer layout has to be found first, because setupMainNavDrawerItem looks up the
		// list view inside it.
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		setupMainNavDrawerItem();
		// set array prepare for navigation bar items
		navigationDrawerAdapter = new NavDrawerListAdapter(getApplicationContext(), null);
		mDrawerList.setAdapter(navigationDrawerAdapter);
		// handle navigation's toggle button
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,android.R.color.transparent, R.string.app_name, R.string.app_name) {
			public void onDrawerClosed(View view) {
				invalidateOptionsMenu();
			}
			// Opening the drawer closes any open FAB menu, and the options menu is refreshed on
			// both open and close.
			public void onDrawerOpened(View drawerView) {
				if(fabListener != null){
					fabListener.closeFab();
				}
				invalidateOptionsMenu();
			}
		};

		// set the drawer shadow
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// The shadow and every open or close call in this class use the left edge, so the drawer
		// is expected at the start side.
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow_left, Gravity.LEFT);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		navigationDrawerAdapter.toggleList(navDrawerItemsForMessageView);
	}
	/**
	 * Contacts, File and Favorite rows are not handled here. They are passed to the registered
	 * listener, and nothing happens if none is set.
	 */
	private void openTabs(NavigationDrawerItem item) {
		if(iOnClickDrawerItemListener != null){
			iOnClickDrawerItemListener.onClickDrawerItem(item);
		}

	}




	/**
	 * Launches the MainActivity unless this activity is already the MainActivity
	 */
	public void launchMainActivity(){
		if(!(this instanceof MainActivity)){
			MainActivity.launchMainActivity(this);
		}
	}


	/**
	 * Starts search only when the pager's adapter is UserCommunicationActivity's
	 * SectionPagerAdapter and its current page is a ChatMessageFragment. In every other case the
	 * call does nothing.
	 */
	public void startSearchChatMessage() {
		ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
		if (viewPager != null) {
			PagerAdapter pagerAdapter = viewPager.getAdapter();
			if(pagerAdapter != null && pagerAdapter instanceof UserCommunicationActivity.SectionPagerAdapter){
				Fragment currentFragment = ((UserCommunicationActivity.SectionPagerAdapter)pagerAdapter).getCurrentPrimaryItem();
				if(currentFragment != null && currentFragment  instanceof ChatMessageFragment){
					((ChatMessageFragment)currentFragment).startSearch();
				}
			}
		}
	}

	/**
	 * Launch ViewContactActivity
	 * @param bundle user details passed as extra
	 */
	public void launchViewContactActivity(Bundle bundle) {
		Intent intent = new Intent(this, ViewContactActivity.class);
		intent.putExtra("extra_user_details", bundle);
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Activate the navigation drawer toggle
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return false;
	}

	/**
	 * Flips the left drawer. Unlike the helpers below, it assumes mDrawerLayout was found.
	 */
	public void toggleNavigationDrawer() {
		if(mDrawerLayout.isDrawerOpen(Gravity.LEFT)){
			mDrawerLayout.closeDrawer(Gravity.LEFT);
		}else{
			mDrawerLayout.openDrawer(Gravity.LEFT);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// pass any configuration change
		// to the drawer toggls
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	public void disableDrawer(){
	    if (mDrawerLayout != null) {
	        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED) ;
	    }
	}

	public void enableDrawer() {
	    if (mDrawerLayout != null) {
	        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED) ;
	    }
	}

	@Override
    public void onBackPressed () {  
        if (isNavDrawerOpen()) {
            closeNavDrawer();
        } else {
            super.onBackPressed();
        }
    }


    protected boolean isNavDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.LEFT);
    }
    
    public void closeNavDrawer () {  
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);  
        }  
    }  

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	/**
	 * Dialog for More Menu
	 */
	
    public void showMoreMenuDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Theme_Holo_Dialog_NoFrame);
        builder.setCancelable(true);
        builder.setItems(R.array.more_menu_item_list, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
           switch (which) {
		            case 0:
		              processClearChat(activity);
		                break;

                case 1:
                	processEmailChat(activity);
                    break;
           } 
         }  
        });   
        builder.show();
   }
    /**
     * Shared by the clear chat, clear post and clear note prompts. It picks the action from the
     * runtime type of targetFragment, so the caller must set the right fragment before showing a
     * prompt. A null or other fragment only dismisses the dialog.
     */
    private DialogInterface.OnClickListener clearChatListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
        	dialog.dismiss();
        	if(targetFragment != null && targetFragment instanceof ChatMessageFragment)
        	  ((ChatMessageFragment) targetFragment).clearChatHistoryFromLocalDB();
        	else if(targetFragment != null && targetFragment instanceof PostFragment)
          	  ((PostFragment) targetFragment).clearAllPostOrNoteMessages();
        	else if(targetFragment != null && targetFragment instanceof NoteFragment)
          	  ((NoteFragment) targetFragment).clearAllPostOrNoteMessages();
        }
   };
    /**
     * Clear Chat
     */
    public void processClearChat(Activity activity) {
        Utility.showAlertMessageDialog(activity, R.string.alert_clear_chat, clearChatListener);	    
    }
    /**
     * Clear Post
     */
    public void processClearPost(Activity activity) {
        Utility.showAlertMessageDialog(activity, R.string.alert_clear_post, clearChatListener);	    
    }
    /**
     * Clear Note
     */
    public void processClearNote(Activity activity) {
        Utility.showAlertMessageDialog(activity, R.string.alert_clear_note, clearChatListener);	    
    }

    /**
     * send Email ChatMessage
     */
    public void processEmailChat(Activity activity, int clearChat) {
			try {
				Bundle extras = iDrawerCallBack.getData();
				if(extras == null) return;
				UserInfo chatmate = extras.getParcelable("extra_user_details");
				if(chatmate == null) return;
				MailUtility.sendChatMessageWithOrWithoutMedia(activity, chatmate, true, clearChat);
			} catch (IOException e) {
				e.printStackTrace();
			}
     
    }    
    public void processEmailChat(Activity activity) {
    	processEmailChat(activity, -1);
    }
	private IDrawerCallBack iDrawerCallBack;
	public void setDrawableCallBack(IDrawerCallBack iDrawerCallBack){
		this.iDrawerCallBack = iDrawerCallBack;
	}
	/**
	 * Maps a tapped row to its action by its DrawerItem type, then always closes the drawer, even
	 * for types with no case.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				NavigationDrawerItem item = (NavigationDrawerItem) parent.getItemAtPosition(position);
				selectItem(item);
			}

			private void selectItem(NavigationDrawerItem item) {
				// The logged event text names RecentChatFragment whatever screen hosts the drawer.
				LogUtility.saveEventClickInfo("RecentChatFragment, ," + "onItemClick(), "+ item.title);
				switch (item.type) {
					case Setting:
						// Settings is started for a result under request code 2201, so a subclass
						// can react in onActivityResult when it returns.
						startActivityForResult(new Intent(BaseActivity.this, SettingCompatActivity.class),2201);
						break;
					case Contacts:
						BaseActivity.this.openTabs(item);
						break;
					case New:
						CommonActivity.startActivity(BaseActivity.this, CommonActivity.FragmentType.SHOW_NEW_MESSAGE);
						break;
					case Chat:
						BaseActivity.this.launchMainActivity();
						break;
					case Groups:
						CommonActivity.startActivity(BaseActivity.this, CommonActivity.FragmentType.SHOW_GROUP_LIST);
						break;
					case File:
						BaseActivity.this.openTabs(item);
						break;
					case Feedback:
						CommonActivity.startActivity(BaseActivity.this, CommonActivity.FragmentType.SHOW_FEEDBACK);
						break;
					case Broadcast:
						CommonActivity.startActivity(BaseActivity.this, CommonActivity.FragmentType.SHOW_BROADCAST_LIST);
						break;
					case Default:
						break;
					case Favorite: {
						BaseActivity.this.openTabs(item);
						break;
					}
				}
				mDrawerLayout.closeDrawer(Gravity.LEFT);
			}

		}

	public void setTargetFragment(Fragment targetFragment){
		this.targetFragment = targetFragment;
	}
	/**
	 * Does nothing without a drawer layout, and then mDrawerList stays null. The list is looked up
	 * inside the navdrawer container, not in the whole window.
	 */
	private void setupMainNavDrawerItem() {
		if(mDrawerLayout==null) return ;
        LinearLayout navigationLayout = (LinearLayout) mDrawerLayout.findViewById(R.id.navdrawer);
		mDrawerList = (ListView) navigationLayout.findViewById(R.id.left_drawer);
	}
	/**
	 * Returns early when the layout has no account header. The click handlers are attached before
	 * the signed-in user check, so tapping the header or photo opens the profile even when no user
	 * is loaded.
	 */
	private void setupAccountBox() {
		View view = findViewById(R.id.user_account_view);
		if(view == null) return;
		ImageView profile_image = (ImageView) view.findViewById(R.id.profile_image);
		final ImageView org_image_view = (ImageView) view.findViewById(R.id.org_image_view);
		TextView usernameText = (TextView)view.findViewById(R.id.profile_name_text);
		TextView organization_name_text = (TextView)view.findViewById(R.id.organization_name_text);
		TextView email = (TextView)view.findViewById(R.id.user_email_textview);
		profile_image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtility.saveEventClickInfo("RecentChatFragment, " + "onClick(), " + "ProfileImageView");
				UserProfileActivity.launchUserProfileActivity(BaseActivity.this, null);
				closeNavDrawer();
			}
		}) ;
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtility.saveEventClickInfo("RecentChatFragment, " + "onClick(), " + "Account view");
				UserProfileActivity.launchUserProfileActivity(BaseActivity.this, null);
				closeNavDrawer();
			}
		}) ;
		AuthenticatedUser user = AuthenticatedUser.currentUser();
		if(user == null)
		return;
		// The organisation avatar is a round 128 px image showing two upper-case characters from
		// the name. Its colour comes from the name, so the same organisation always gets the same
		// colour. showUserBrandingLogo may later replace it with the server logo.
		Organization organization = Organization.currentOrganization(this);
		if(organization != null){
			organization_name_text.setText(organization.getName());
			// Organization logo
			org_image_view.setImageDrawable(TextDrawable.builder()
				    .beginConfig()
					.width(128)  // width in px
					.height(128) // height in px
				    .endConfig()
				    .round()
				.build(TextDrawable.getTwoCharFromString(organization.getName()).toUpperCase(),
				    ColorGenerator.MY_BEEPS_COLOR.getColor(Utility.getValidString(organization.getName()))));
		}

		if(user.getName() == null){
			// A missing name removes the view (GONE). A missing email below only hides it
			// (INVISIBLE), so the header keeps its height.
			usernameText.setVisibility(View.GONE);
		}else{
			usernameText.setVisibility(View.VISIBLE);
			usernameText.setText(user.getName());
		}

		if(user.getEmail() == null){
			email.setVisibility(View.INVISIBLE);
		}else{
			email.setVisibility(View.VISIBLE);
			email.setText(user.getEmail());
		}
		updateAccountBoxStyle(user, view, usernameText, email, organization_name_text);


        AsyncImageLoader asyncImageLoader = new AsyncImageLoader(getBaseContext());
		String userThumb = user.getProfileThumbURL();
		// The user name is passed along with the thumbnail URL, for the loader to use with the
		// image.
		asyncImageLoader.displayImage(userThumb,user.getName(), profile_image);

		showUserBrandingLogo(org_image_view);
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.profile_image){
			LogUtility.saveEventClickInfo("RecentChatFragment, " + "onClick(), " + "Account view");
			UserProfileActivity.launchUserProfileActivity(BaseActivity.this, null);
			closeNavDrawer();
		}
	}

	/**
	 * Skipped when offline, so the text avatar stays. The response is read as a JSON object with
	 * an organization object holding logoThumbnail and name.
	 */
	private void showUserBrandingLogo(final ImageView org_image_view ) {
		if(!Utility.isNetworkAvailable(this))return;
		GetUserBrandingRESTClient client = new GetUserBrandingRESTClient(this);
		client.setListener(new IWebSocketClientEvent() {
			@Override
			public void onFinish(com.synomex.model.Error error, final Object response, WebSocketClientEvent event) {
				// A null response, as on error, leaves the current image alone.
				if(response == null)
					return;
				// The image view is touched, so the update is posted to the UI thread. Parse
				// errors are only printed.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							JSONObject content = (JSONObject) response;
							JSONObject organizationObject = (JSONObject) Utility.getJsonObjectValue(content, "organization");
							String logoThumbnail = (String) Utility.getJsonObjectValue(organizationObject,"logoThumbnail");
							String organizationName = (String) Utility.getJsonObjectValue(organizationObject,"name");

							AsyncImageLoader asyncImageLoader = new AsyncImageLoader(getBaseContext());
							asyncImageLoader.displayImage(logoThumbnail, organizationName, org_image_view);
						} catch (JSONException je) {
							je.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			}

		});
		// Sends the request, and the result arrives later through the listener above.
		client.fire();
	}
	/**
	 * Update the style of the account box
	 * <br>{@link AuthenticatedUser#getThemeId()}
	 */
	private void updateAccountBoxStyle(AuthenticatedUser user, View view, TextView usernameText, TextView email, TextView organization_name_text) {
		int color = Color.BLACK;
		int themeId = user.getThemeId();
		switch (themeId) {
			default:
			case 0:
				themeId = R.color.color_primary;
				color = Color.WHITE;
				break;

			case AuthenticatedUser.THEME_DEFAULT:
				themeId = R.color.color_primary;
				color = Color.WHITE;
				break;

			case AuthenticatedUser.THEME_GRAY:
				themeId = R.color.color_gray_primary;
				color = Color.BLACK;
				break;

			case AuthenticatedUser.THEME_DARK_BLUE:
				themeId = R.color.color_dark_blue_primary;
				color = Color.WHITE;
				break;

			case AuthenticatedUser.THEME_RED:
				themeId = R.color.color_red_primary;
				color = Color.WHITE;
				break;

			case AuthenticatedUser.THEME_PURPLE:
				themeId = R.color.color_purple_primary;
				color = Color.WHITE;
				break;

			case AuthenticatedUser.THEME_CYNA:
				themeId = R.color.color_cyna_primary;
				color = Color.WHITE;
				break;

			case AuthenticatedUser.THEME_GREEN:
				themeId = R.color.color_green_primary;
				color = Color.WHITE;
				break;

			case AuthenticatedUser.THEME_BLUE:
				themeId = R.color.color_blue_primary;
				color = Color.WHITE;
				break;

			case AuthenticatedUser.THEME_PINK:
				themeId = R.color.color_pink_primary;
				color = Color.WHITE;
				break;

			case AuthenticatedUser.THEME_YELLOW:
				themeId = R.color.color_yellow_primary;
				color = Color.WHITE;
				break;
			case AuthenticatedUser.THEME_DARK:
				themeId = R.color.color_dark_primary;
				color = Color.WHITE;
				break;
		}
		// themeId now holds a colour resource, not the user's theme number, so it can be used
		// directly as the background.
		view.setBackgroundResource(themeId);

		usernameText.setTextColor(color);
		email.setTextColor(color);
		organization_name_text.setTextColor(color);
	}
	/**
	 * Lets callers check whether the current layout has a container view to host fragments.
	 */
	public boolean isViewContainer(){
		return	findViewById(R.id.container)!=null;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	/**
	 * Both checks read the role restrictions each time they are called, so a changed permission
	 * takes effect without restarting the activity.
	 */
	public boolean canCreateGroup(){
		return !RolePermissions.isActionRestricted(RolePermissions.ACTION_CREATE_GROUP);	
	}
	public boolean canCreateBroadcast(){
		return !RolePermissions.isActionRestricted(RolePermissions.ACTION_CREATE_BROADCAST);	
	}

	/**
	 * Null until initDrawer has run.
	 */
	public NavDrawerListAdapter getNavigationDrawerAdapter() {
		return navigationDrawerAdapter;
	}
}
