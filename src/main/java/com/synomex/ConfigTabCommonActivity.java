/*
 * Hosts a two-page tabbed screen under a toolbar. The first page lists recent chats, and the
 * second shows call history when the app config enables audio or video calls, otherwise files.
 * onCreate inflates the layout, installs the toolbar and then builds the pager, so every later
 * step can look up views. The options menu is rebuilt from a JSON array stored in preferences.
 * Picking one of those entries, unless it is flagged isHandleNative, hands the entry's JSON back
 * to the caller as the activity result and closes the screen; callers that need this result open
 * the screen through startActivityResult.
 */
package com.synomex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.synomex.delegate.OnPageChangeListener;
import com.synomex.delegate.TabLayoutOnPageChangeListenerImpl;
import com.synomex.fragment.CallHistoryFragment;
import com.synomex.fragment.FileTabFragment;
import com.synomex.fragment.RecentChatFragment;
import com.synomex.fragment.SupportBaseFragment;
import com.synomex.pref.SynomexPref;
import com.synomex.service.AppConfigManager;
import com.synomex.utils.ThemeUtils;
import com.synomex.utils.Utility;
import com.synomex.widgets.AppBarLayoutSnapBehavior;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigTabCommonActivity extends BaseCompatActivity {

    /**
     * Holds the pager's fragments in page order; assigned in setupViewPager, then read by the page
     * listeners to inspect the current fragment.
     */
    private PagerAdapter adapter;
    public Toolbar mToolbar;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    /**
     * Custom right-hand menu entries parsed in onCreateOptionsMenu; an entry's array index doubles
     * as its menu item id. Stays null until a non-empty preference value parses, and keeps its
     * previous value if a later parse fails.
     */
    private JSONArray rightMenuItemsArr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupToolbar and initView, since both look up views in it.
        setContentView(R.layout.config_tab_activity);
        setupToolbar();

        loadBundleData();

        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Toolbar and tab colours are reapplied on every resume so they follow the current theme
        // and user.
        setColorizeToolbar(mToolbar);

        ThemeUtils.changedToolbarBgColorByTheme(this, mToolbar, authUser);
        ThemeUtils.changedTabLayoutBgColorByTheme(this, tabLayout, authUser);

        // Expanding the app bar undoes the collapse done before opening local search, so the
        // toolbar and tabs are visible again on return.
        AppBarLayout appbar = findViewById(R.id.appbar);
        appbar.setExpanded(true);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Plays the reverse slide after the default back handling has started closing the
        // activity.
        overridePendingTransition(R.anim.anim_from_back_in, R.anim.anim_from_back_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Built-in actions are handled here; the switch has no default, so custom entries fall
        // through to handleCustomOptionMenuEvent.
        switch (item.getItemId()) {
            case R.id.action_add_new_chat:
                Bundle bundle = new Bundle();
                bundle.putBoolean("extra_is_group_with", true);
                bundle.putBoolean("extra_is_public_group", false);
                // New chat opens with the same group flags that setupViewPager passes to the
                // recent chats page.
                CommonActivity.startActivity(this, CommonActivity.FragmentType.SHOW_NEW_MESSAGE, bundle);
                break;
            case R.id.action_global_search:
                // Local search collapses the app bar before opening its own screen; otherwise the
                // remote search activity is started with a plain intent.
                if (AppConfigManager.getAppConfig().isLocalSearch()) {
                    AppBarLayout appbar = findViewById(R.id.appbar);
                    appbar.setExpanded(false);
                    GlobalLocalSearchActivity.startActivity(this);
                } else {
                    startActivity(new Intent(this, GlobalSearchActivity.class));
                }
                break;
            case R.id.action_remote_chat_wipe:
                Utility.remoteWipeData(ConfigTabCommonActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                break;
        }
        // Runs for every selected item, built-in ones included; it only reacts when the id is a
        // valid index into the custom array.
        handleCustomOptionMenuEvent(item);


        return super.onOptionsItemSelected(item);
    }

    /**
     * Treats the item id as an index into rightMenuItemsArr. For example, with three stored
     * entries, selecting id 1 reads entry 1; unless its isHandleNative flag reads true, the
     * entry's JSON goes back as the "returnData" extra with RESULT_OK and the activity finishes.
     * Any JSON failure is printed and ignored, leaving the screen open.
     */
    private void handleCustomOptionMenuEvent(MenuItem item) {
        try {

            if (rightMenuItemsArr != null) {
                // Ids at or above the array length are not custom entries and are ignored here.
                if (item.getItemId() < rightMenuItemsArr.length()) {
                    JSONObject obj = rightMenuItemsArr.getJSONObject(item.getItemId());
                    if (obj != null && !Utility.getJsonObjectBooleanValue(obj, "isHandleNative")) {

                        Intent intent = new Intent();
                        intent.putExtra("returnData", obj.toString());
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.new_chat_menu, menu);

        // Hidden by default; shown below only when the stored array has at least one entry.
        menu.findItem(R.id.menu_more_overflow).setVisible(false);
        SynomexPref chatPref = new SynomexPref(App.getInstance().getApplicationContext());
        // Expected to be a JSON array of objects, each carrying a menuName, stored under
        // "rightMenuItems".
        String rightMenuItems = chatPref.getValue("rightMenuItems");
        if (!TextUtils.isEmpty(rightMenuItems)) {
            try {
                rightMenuItemsArr = new JSONArray(rightMenuItems);
                if (rightMenuItemsArr != null) {
                    int length = rightMenuItemsArr.length();
                    MenuItem menuOverFlow = menu.findItem(R.id.menu_more_overflow);
                    // With custom entries the standalone new-chat action is hidden and moved into
                    // the overflow submenu; with an empty array ("[]") the overflow stays hidden
                    // and new chat stays on the bar.
                    menuOverFlow.setVisible(length > 0);
                    menu.findItem(R.id.action_add_new_chat).setVisible(length <= 0);
                    SubMenu subMenu = menuOverFlow.getSubMenu();
                    // Clearing first keeps entries from piling up when the menu is built again.
                    subMenu.clear();
                    // Re-added under the same id so onOptionsItemSelected handles it exactly like
                    // the toolbar action.
                    subMenu.add(Menu.NONE, R.id.action_add_new_chat, Menu.NONE, "New Chat");
                    for (int i = 0; i < length; i++) {
                        JSONObject jsonObject = rightMenuItemsArr.getJSONObject(i);
                        String menuName = Utility.getStringObjectValue(jsonObject, "menuName");
                        // Item id i equals the array index, which handleCustomOptionMenuEvent
                        // relies on to find the entry again.
                        subMenu.add(Menu.NONE, i, Menu.NONE, menuName);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    private void setupToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        // The action bar title is blanked so the text view updated by setToolbarTitle is the only
        // title shown.
        getSupportActionBar().setTitle("");
    }

    public void setToolbarTitle(String title) {
        // Uses the text view with id android.R.id.text1 inside the toolbar; clearing its drawables
        // removes the dropdown arrow that setFileFilterLayoutVisibility may have added.
        TextView toolbarTitleTextView = (TextView) mToolbar.findViewById(android.R.id.text1);
        toolbarTitleTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        toolbarTitleTextView.setText(title);
        toolbarTitleTextView.setVisibility(View.VISIBLE);
    }

    private void initView() {

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // With two pages, a limit of 2 keeps both fragments alive while swiping.
        viewPager.setOffscreenPageLimit(2);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        setupViewPager(viewPager);

        viewPager.addOnPageChangeListener(new TabLayoutOnPageChangeListenerImpl(tabLayout, new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every fragment added to the adapter must extend SupportBaseFragment, or this
                // cast throws.
                SupportBaseFragment fragment = (SupportBaseFragment) adapter.getItem(position);
                // The files page loads its data on selection rather than at creation.
                if (fragment instanceof FileTabFragment) {
                    ((FileTabFragment) fragment).reloadDataIfNotLoad();
                } else if (fragment instanceof CallHistoryFragment) {
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The filter title and arrow show only once scrolling has settled on the files
                // page, and hide while a swipe is in progress or on any other page.
                setFileFilterLayoutVisibility((state == ViewPager.SCROLL_STATE_IDLE && adapter != null && adapter.getItem(viewPager.getCurrentItem()) instanceof FileTabFragment));
            }
        })

        );
        tabLayout.setOnTabSelectedListener(AppBarLayoutSnapBehavior.getTabSelectedListener(viewPager, (AppBarLayout) findViewById(R.id.appbar)));

    }

    /**
     * Posts the change to run 20 ms later on the tab layout's handler. The lookup searches the
     * whole activity for the first view with id android.R.id.text1; when visible it shows that
     * text with a spinner arrow on the right, otherwise it hides the view and drops the arrow.
     * Nothing happens if no such view exists.
     */
    public void setFileFilterLayoutVisibility(boolean visible) {
        tabLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ((TextView) findViewById(android.R.id.text1) != null) {
                    findViewById(android.R.id.text1).setVisibility(visible ? View.VISIBLE : View.GONE);
                    ((TextView) findViewById(android.R.id.text1)).setCompoundDrawablesWithIntrinsicBounds(null, null, visible ? ContextCompat.getDrawable(ConfigTabCommonActivity.this, R.drawable.abc_spinner_mtrl_am_alpha) : null, null);
                }
            }
        }, 20);
    }

    /**
     * Fragments and tabs are added in two separate steps, both keyed on the same call-config test,
     * so the tab count and order match the pages; changing one branch without the other misaligns
     * them.
     */
    private void setupViewPager(ViewPager viewPager) {
        adapter = new PagerAdapter(getSupportFragmentManager());

        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_is_group_with", true);
        bundle.putBoolean("extra_is_public_group", false);
        adapter.addFragment(RecentChatFragment.newInstance(App.getInstance().getApplicationContext(), bundle), Utility.getResString(R.string.recent_tab));
        if (AppConfigManager.getAppConfig().isAudioCall() || AppConfigManager.getAppConfig().isVideoCall()) {

            adapter.addFragment(CallHistoryFragment.newInstance(App.getInstance().getApplicationContext()), "Call History");
        } else {
            adapter.addFragment(FileTabFragment.newFragment(FileTabFragment.PAGER_TAB_INDEX_EVERYONE, null, false), getString(R.string.label_files));
        }


        tabLayout.addTab(tabLayout.newTab().setText(Utility.getResString(R.string.recent_tab)));
        if (AppConfigManager.getAppConfig().isAudioCall() || AppConfigManager.getAppConfig().isVideoCall()) {
            tabLayout.addTab(tabLayout.newTab().setText("Call History"));
        } else {
            tabLayout.addTab(tabLayout.newTab().setText(Utility.getResString(R.string.file_tab)));
        }


        // The adapter is attached last, after all fragments are in place.
        viewPager.setAdapter(adapter);
    }

    /**
     * Keeps fragments and their titles in two parallel lists; getItem hands back the stored
     * instance, so the page listeners see the same objects the pager was given.
     */
    static class PagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragments = new ArrayList<>();
        private final List<String> mFragmentTitles = new ArrayList<>();

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment, String title) {
            mFragments.add(fragment);
            mFragmentTitles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        /**
         * Adds a fragment without a title; getPageTitle indexes mFragmentTitles by page, so titles
         * line up only while every fragment comes through the two-argument overload.
         */
        public void addFragment(Fragment defaultChatFragment) {
            this.mFragments.add(defaultChatFragment);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }

    /**
     * Copies the bundle into the intent extras and slides the new screen in from the right.
     */
    public static void startActivity(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, ConfigTabCommonActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_from_left);
    }


    /**
     * Same as startActivity but waits for a result; this is how a caller receives the "returnData"
     * JSON of a custom menu entry under the given request code.
     */
    public static void startActivityResult(Activity activity, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, ConfigTabCommonActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.anim_from_right, R.anim.anim_from_left);
    }

    private void loadBundleData() {

    }

}
