package com.synomex;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.synomex.fragment.FavoriteFragment;
import com.synomex.fragment.FileTabFragment;
import com.synomex.fragment.RecentChatFragment;
import com.synomex.fragment.SelectPeopleGroupFragment;
import com.synomex.model.NavigationDrawerItem;
import com.synomex.model.UserInfo;
import com.synomex.model.configs.AppConfigs;
import com.synomex.service.AppConfigManager;
import com.synomex.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The tabbed home: apps, recent chats, contacts and files, each shown as the app config allows,
 * with the navigation drawer. Tabs are picked by their type (1 apps, 2 recent, 3 contacts,
 * 4 files), the numbering of "selectedTab" extras and of the config's default tab.
 */
public class MainActivity extends BaseActivity implements BaseActivity.IOnClickDrawerItemListener {

    private static final String ACTION_UPDATE_PAGER_POSITION = "${applicationId}.UPDATE_PAGER_POSITION";
    private static final String EXTRA_SELECTED_TAB = "selectedTab";
    private static final String EXTRA_OPEN_CHAT = "extra_open_chat";

    private static final int TAB_APPS = 1;
    private static final int TAB_RECENT = 2;
    private static final int TAB_CONTACTS = 3;
    private static final int TAB_FILES = 4;

    public ViewPager viewPager;
    private TabLayout tabLayout;
    private PagerAdapter adapter;
    /** The tab type shown at each pager position. */
    private final List<Integer> tabTypes = new ArrayList<>();

    /**
     * Brings the recent chats forward, e.g. after a group was created or a post was sent.
     */
    private final BroadcastReceiver updatePagerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (viewPager != null) {
                viewPager.setCurrentItem(getRecentTabIndex());
            }
        }
    };

    public static void launchMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void launchMainActivity(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    /**
     * Returns to the home screen and, when openChat is set, opens the chat with userInfo on top.
     */
    public static void launchMainActivity(Activity activity, UserInfo userInfo, boolean openChat) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_user_details", userInfo);
        bundle.putBoolean(EXTRA_OPEN_CHAT, openChat);
        launchMainActivity(activity, bundle);
    }

    public static void sendBroadcastUpdatePagerPosition(Context context) {
        context.sendBroadcast(new Intent(ACTION_UPDATE_PAGER_POSITION));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.app_name);
        setColorizeToolbar(mToolbar);

        initDrawer();
        setOnClickDrawerItemListener(this);
        initView();

        ContextCompat.registerReceiver(this, updatePagerReceiver, new IntentFilter(ACTION_UPDATE_PAGER_POSITION),
                ContextCompat.RECEIVER_NOT_EXPORTED);
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ThemeUtils.changedToolbarBgColorByTheme(this, mToolbar, authUser);
        ThemeUtils.changedTabLayoutBgColorByTheme(this, tabLayout, authUser);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(updatePagerReceiver);
        super.onDestroy();
    }

    private void initView() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        adapter = new PagerAdapter(getSupportFragmentManager());
        AppConfigs config = AppConfigManager.getAppConfig();
        if (config.isShowAppsTab()) {
            addTab(TAB_APPS, FavoriteFragment.newInstance(this), getString(R.string.label_apps));
        }
        // The recent chats are the home's one fixed tab when the config enables none.
        if (config.isShowRecentTab() || !(config.isShowAppsTab() || config.isShowContactTab() || config.isShowFileTab())) {
            // Groups are listed with the people, as in the configured tab screen.
            Bundle recent = new Bundle();
            recent.putBoolean("extra_is_group_with", true);
            recent.putBoolean("extra_is_public_group", false);
            addTab(TAB_RECENT, RecentChatFragment.newInstance(this, recent), getString(R.string.recent_tab));
        }
        if (config.isShowContactTab()) {
            addTab(TAB_CONTACTS, SelectPeopleGroupFragment.newInstance(this), getString(R.string.contact_tab));
        }
        if (config.isShowFileTab()) {
            addTab(TAB_FILES, FileTabFragment.newFragment(FileTabFragment.PAGER_TAB_INDEX_EVERYONE, null, false), getString(R.string.file_tab));
        }
        viewPager.setOffscreenPageLimit(tabTypes.size());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Fragment fragment = adapter.getItem(position);
                // After a restore the pager shows the restored files page, not the adapter's new one.
                if (fragment instanceof FileTabFragment && !fragment.isAdded()) {
                    for (Fragment restored : getSupportFragmentManager().getFragments()) {
                        if (restored instanceof FileTabFragment) fragment = restored;
                    }
                }
                if (fragment instanceof FileTabFragment) {
                    ((FileTabFragment) fragment).reloadDataIfNotLoad();
                }
                setFileFilterVisibility(fragment instanceof FileTabFragment);
            }
        });
        int defaultTab = tabTypes.indexOf(config.getDefaultTab());
        viewPager.setCurrentItem(defaultTab == -1 ? 0 : defaultTab);
        setFileFilterVisibility(adapter.getCount() > 0 && adapter.getItem(viewPager.getCurrentItem()) instanceof FileTabFragment);
    }

    private void addTab(int type, Fragment fragment, String title) {
        tabTypes.add(type);
        adapter.addFragment(fragment, title);
    }

    /**
     * The file type filter in the toolbar belongs to the files tab only.
     */
    private void setFileFilterVisibility(boolean visible) {
        View filter = findViewById(android.R.id.text1);
        if (filter != null) {
            filter.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Applies the launch extras: a tab to show ("selectedTab"), a chat to open on top, or the user
     * chosen during the initial setup ("targetId").
     */
    private void handleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        if (extras.containsKey(EXTRA_SELECTED_TAB)) {
            // Once the pager has made its tabs: the files tab loads on selection only when it has its view.
            viewPager.post(() -> selectTab(extras.getInt(EXTRA_SELECTED_TAB)));
        }
        UserInfo userInfo = null;
        if (extras.getBoolean(EXTRA_OPEN_CHAT)) {
            userInfo = extras.getParcelable("extra_user_details");
        } else if (extras.containsKey("targetId")) {
            userInfo = UserInfo.getUserInfoByTarget(extras.getString("targetId"));
        }
        if (userInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("extra_user_details", userInfo);
            UserCommunicationActivity.startActivity(this, bundle);
        }
    }

    private void selectTab(int type) {
        int index = tabTypes.indexOf(type);
        if (index != -1) {
            viewPager.setCurrentItem(index);
        }
    }

    public int getRecentTabIndex() {
        int index = tabTypes.indexOf(TAB_RECENT);
        return index == -1 ? 0 : index;
    }

    /**
     * Sends an integration command: the forward screen picks the chat it goes to.
     */
    public void launchForwardActionActivity(String command) {
        Intent intent = new Intent(this, ForwardActionActivity.class);
        intent.putExtra("extra_fwd_command_msg", command);
        startActivity(intent);
    }

    /**
     * Contacts, File and Favorite drawer items switch to their tab; files open on their own
     * screen when the home has no files tab.
     */
    @Override
    public void onClickDrawerItem(NavigationDrawerItem drawerItem) {
        switch (drawerItem.type) {
            case Contacts:
                selectTab(TAB_CONTACTS);
                break;
            case Favorite:
                selectTab(TAB_APPS);
                break;
            case File:
                if (tabTypes.contains(TAB_FILES)) {
                    selectTab(TAB_FILES);
                } else {
                    FilesActivity.startActivity(this, new Bundle());
                }
                break;
            default:
                break;
        }
    }

    /**
     * The pages of a tabbed screen with their titles; the home and the forward screen use it.
     */
    public static class PagerAdapter extends FragmentStatePagerAdapter {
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
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitles.get(position);
        }
    }
}
