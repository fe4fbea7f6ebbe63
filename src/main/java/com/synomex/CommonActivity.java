/*
 * Hosts a single full-screen fragment chosen by an integer id passed in the launching intent. The
 * static startActivity helpers put that id, and optionally extra arguments, into the intent.
 * onCreate reads the id back, sets up the toolbar and, on a fresh start only, lets launchUI map
 * the id to a fragment in the container. The FragmentType constants are the ids that mapping
 * accepts.
 */
package com.synomex;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import com.synomex.fragment.AddFavouriateListFragment;
import com.synomex.fragment.AddIntegrationsFragment;
import com.synomex.fragment.CreateNewGroupFragment;
import com.synomex.fragment.FeedbackFragment;
import com.synomex.fragment.FileFragment;
import com.synomex.fragment.NewMessageFragment;
import com.synomex.fragment.OrderingIntegrationFragment;
import com.synomex.fragment.SelectPeopleFragment;
import com.synomex.fragment.ShowListFragment;
import com.synomex.fragment.ToolbarMenuFragment;
import com.synomex.utils.ThemeUtils;
import com.synomex.utils.Utility;

public class CommonActivity extends AppTrackerActivity {

    /**
     * Intent extra key holding one FragmentType value. CommonAppCompactActivity reads the same key
     * with its own numbering, so a value only means something together with the target class.
     */
    public static final String FRAGMENT_ID = "fragmentID";

    /**
     * Stays -1 when the intent has extras but no FRAGMENT_ID, which launchUI treats as nothing to
     * show.
     */
    private int     fragmentTypeId                  = -1;

    public  Toolbar mToolbar;

    public static final String TAG = CommonActivity.class.getSimpleName();

    /**
     * Ids accepted by launchUI; any value without a matching case there leaves the container
     * empty.
     */
    public interface FragmentType{
        int NEW_CHAT                = 1;
        int CREATE_GROUP            = 2;
        int CREATE_BROADCAST        = 3;
        int SHOW_GROUP_LIST         = 4;
        int SHOW_BROADCAST_LIST     = 5;
        int SHOW_CREW               = 6;
        int SHOW_FEEDBACK           = 7;
        int SHOW_FILE               = 8;
        int SHOW_NEW_MESSAGE        = 9;
        int SHOW_ADD_INTEGRATION    = 10;
        int INSTALL_APP             = 11;
        int SHOW_FOR_YOU            = 12;
        int SHOW_ADD_FAV_LIST       = 13;
        int ORDERING_INTEGRATION_FRAGMENT     = 14;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.setContentView(R.layout.container_layout);
        Bundle extras = getIntent().getExtras();
        // An intent with no extras cannot carry a fragment id, so the activity closes before the
        // toolbar is touched.
        if (extras == null) {
            finish();
            return;
        }
        fragmentTypeId = extras.containsKey(FRAGMENT_ID) ? extras.getInt(FRAGMENT_ID) : fragmentTypeId;

        setUpToolBar();
        // After recreation the fragment manager restores the fragment added earlier, so launching
        // only on a fresh start avoids stacking a second copy in the container.
        if (savedInstanceState == null) launchUI();
    }

    public void setUpToolBar(){
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        delegate.setSupportActionBar(mToolbar);

        delegate.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ThemeUtils.setColorizeToolbar(mToolbar,authenticatedUser,this);


        // The toolbar is forced visible only when Utility.isAppleRuffing() returns true; otherwise
        // its visibility stays as the layout sets it.
        if(Utility.isAppleRuffing())
            mToolbar.setVisibility(View.VISIBLE);

    }

    @Override
    public void invalidate() {
        delegate.getSupportActionBar().invalidateOptionsMenu();
    }

    public void setToolbarTitle(String title) {
        mToolbar.setTitle(title);
    }

    public void setToolbarTitle(@StringRes int titleId) {
        mToolbar.setTitle(titleId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void launchUI() {
        // finish() does not return early, but neither -1 nor 0 matches a case below, so the switch
        // adds nothing and the activity just closes.
        if (fragmentTypeId == -1 || fragmentTypeId == 0) finish();
        switch (fragmentTypeId) {

            case FragmentType.SHOW_GROUP_LIST: {
                // Group and broadcast lists share ShowListFragment; the second argument, 1 here or
                // 2 in the next case, picks which list it shows.
                ShowListFragment.pushFragment(this, 1, false);
                break;
            }
            case FragmentType.SHOW_BROADCAST_LIST: {
                ShowListFragment.pushFragment(this, 2, false);
                break;
            }
            case FragmentType.CREATE_GROUP: {
                // The same fragment serves groups and broadcasts; the first flag is false here and
                // true in the broadcast case below.
                CreateNewGroupFragment.pushFragment(this, false, false);
                break;
            }
            case FragmentType.CREATE_BROADCAST: {
                CreateNewGroupFragment.pushFragment(this, true, false);
                break;
            }
            case FragmentType.SHOW_CREW:
                addFragment(new SelectPeopleFragment());
                break;
            case FragmentType.SHOW_FEEDBACK: {
                FeedbackFragment.pushFragment(this, false);
                break;
            }
            case FragmentType.SHOW_FILE:{
                FileFragment.pushFragment(this, false);
                break;
            }
            case FragmentType.SHOW_NEW_MESSAGE:{
                // The new message screen receives every launching extra, FRAGMENT_ID included,
                // plus anything the caller bundled, such as extra_is_group_with.
                NewMessageFragment.pushFragment(this, false, getIntent().getExtras());
                break;
            }
            case FragmentType.SHOW_ADD_INTEGRATION:
                addFragment(AddIntegrationsFragment.getSharedInstance());
                break;
            case FragmentType.INSTALL_APP: {
                AddIntegrationsFragment.pushFragment(this, false);
                break;
            }
            case FragmentType.SHOW_FOR_YOU: {
                ToolbarMenuFragment.pushFragment(this, false);
                break;
            }
            case FragmentType.SHOW_ADD_FAV_LIST:{
                AddFavouriateListFragment.pushFragment(this, false);
                break;
            }
            case FragmentType.ORDERING_INTEGRATION_FRAGMENT:{
                Fragment fragment = OrderingIntegrationFragment.getSharedInstance();
                // The launching extras become the fragment's arguments before it is added, so they
                // are in place when its lifecycle starts.
                fragment.setArguments(getIntent().getExtras());
                addFragment(fragment);
                break;
            }
        }
    }
    private void addFragment(Fragment fragment){
        // Uses the platform fragment manager, not the support one; commit() schedules the add,
        // which runs after launchUI returns.
        getFragmentManager().beginTransaction().add(R.id.container, fragment).commit();

    }

    public static void startActivity(Activity activity, int fragmentType) {
        Intent intent = new Intent(activity, CommonActivity.class);
        intent.putExtra(FRAGMENT_ID, fragmentType);
        activity.startActivity(intent);
    }

    /**
     * putExtras runs after FRAGMENT_ID is set, so a bundle holding its own "fragmentID" entry
     * overrides the fragmentType argument.
     */
    public static void startActivity(Activity activity, int fragmentType, Bundle bundle) {
        Intent intent = new Intent(activity, CommonActivity.class);
        intent.putExtra(FRAGMENT_ID, fragmentType);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // The options menu is rebuilt before the base class resumes, and the toolbar colour is
        // reapplied afterwards so the current theme shows each time the screen returns.
        invalidateOptionsMenu();
        super.onResume();
        ThemeUtils.changedToolbarBgColorByTheme(this,mToolbar,authenticatedUser);

    }
}
