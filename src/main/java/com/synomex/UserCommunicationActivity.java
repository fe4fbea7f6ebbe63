package com.synomex;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.synomex.constant.AppConstant;
import com.synomex.database.Tables;
import com.synomex.delegate.IRotationChangeCallback;
import com.synomex.fragment.ChatMessageFragment;
import com.synomex.fragment.NewPostOrNoteMessageFragment;
import com.synomex.fragment.NoteFragment;
import com.synomex.fragment.PostFragment;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Message;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.ThemeUtils;
import com.synomex.utils.Utility;
import com.synomex.widgets.NonSwipableViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversation screen for one user or group (the launch extras' "extra_user_details"): the
 * chat, its posts and its notes as tabs of a pager whose swiping the chat can turn off. It holds
 * what the camera hands back between the chat's launch of the capture and its result.
 */
public class UserCommunicationActivity extends BaseActivity {

    private Toolbar toolbar;
    private NonSwipableViewPager viewPager;
    private SectionPagerAdapter sectionPagerAdapter;
    private final List<IRotationChangeCallback> rotationChangeCallbacks = new ArrayList<>();
    private Uri capturedImageURI;
    private String currentPhotoPath;

    public static void startActivity(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, UserCommunicationActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_communication);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The chat's platform fragments set the conversation's name in the window's own action
        // bar (getActionBar().getCustomView()): a platform Toolbar inside the coloured bar.
        setActionBar((android.widget.Toolbar) findViewById(R.id.chat_action_bar));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setCustomView(R.layout.action_bar_custon_view);
        setColorizeToolbar(toolbar);

        // The drawer is present for the shared drawer code but stays closed here: the up button
        // leaves the conversation.
        initDrawer();
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        disableDrawer();

        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        PostFragment postFragment = new PostFragment();
        postFragment.setArguments(extras);
        NoteFragment noteFragment = new NoteFragment();
        noteFragment.setArguments(extras);

        sectionPagerAdapter = new SectionPagerAdapter(getFragmentManager());
        sectionPagerAdapter.addFragment(ChatMessageFragment.newInstance(extras), getString(R.string.label_chats));
        sectionPagerAdapter.addFragment(postFragment, getString(R.string.label_post));
        sectionPagerAdapter.addFragment(noteFragment, getString(R.string.label_note));

        viewPager = (NonSwipableViewPager) findViewById(R.id.pager);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(sectionPagerAdapter);
        // The posts and notes tabs read their lists when they are shown.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 1) postFragment.refreshList();
                if (position == 2) noteFragment.refreshList();
            }
        });
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        ThemeUtils.changedTabLayoutBgColorByTheme(this, tabLayout, authUser);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ThemeUtils.changedToolbarBgColorByTheme(this, toolbar, authUser);
    }

    /**
     * AppCompat's invalidation fills only its own bar; the chat's menu (its platform fragments' items) belongs in the
     * window's bar, chat_action_bar, which taps hand back through onMenuItemSelected. It is filled in a later turn,
     * as the platform's bar does: the chat's fragment asks while the pager is measured, after the bar was.
     */
    @Override
    public void invalidateOptionsMenu() {
        super.invalidateOptionsMenu();
        android.widget.Toolbar bar = (android.widget.Toolbar) findViewById(R.id.chat_action_bar);
        if (bar != null) bar.post(() -> {
            bar.getMenu().clear();
            if (onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, bar.getMenu())) {
                onPreparePanel(android.view.Window.FEATURE_OPTIONS_PANEL, null, bar.getMenu());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Passes the new orientation to the fragments that asked for it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (IRotationChangeCallback callback : new ArrayList<>(rotationChangeCallbacks)) {
            callback.onRotationChange(newConfig.orientation);
        }
    }

    public void addRotationChangeCallback(IRotationChangeCallback callback) {
        if (!rotationChangeCallbacks.contains(callback)) {
            rotationChangeCallbacks.add(callback);
        }
    }

    public void removeRotationChangeCallback(IRotationChangeCallback callback) {
        rotationChangeCallbacks.remove(callback);
    }

    public Uri getCapturedImageURI() {
        return capturedImageURI;
    }

    public void setCapturedImageURI(Uri capturedImageURI) {
        this.capturedImageURI = capturedImageURI;
    }

    public void setCurrentPhotoPath(String currentPhotoPath) {
        this.currentPhotoPath = currentPhotoPath;
    }

    public NonSwipableViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Shows the tab at position: 0 chat, 1 posts, 2 notes.
     */
    public void switchFragment(int position) {
        viewPager.setCurrentItem(position);
    }

    /**
     * Forwards the chosen messages (their row ids): the forward screen picks where they go.
     */
    public void launchForwardActionActivity(ArrayList<Integer> messageRowIds) {
        Intent intent = new Intent(this, ForwardActionActivity.class);
        intent.putIntegerArrayListExtra("extra_forward_msg_id", messageRowIds);
        startActivity(intent);
    }

    /**
     * Tells the open chats that every post (8) or note (9) of a conversation was deleted.
     */
    public static void broadcastIntentPostOrNoteDeleted(Activity activity, int messageType) {
        Intent intent = new Intent(AppConstant.BroadCastReceiver.LOCAL_ALL_POST_OR_NOTE_DELETED);
        intent.putExtra("messageType", messageType);
        activity.sendBroadcast(intent);
    }

    /**
     * Opens a post or note read-only.
     */
    public static void openPostOrNoteWindow(Activity activity, Message message) {
        openPostOrNoteWindow(activity, message, true);
    }

    /**
     * Opens a post with its comments and likes, or a note in the note editor; isEditVisible true
     * shows the note as text, false opens it for editing.
     */
    public static void openPostOrNoteWindow(Activity activity, Message message, boolean isEditVisible) {
        if (message == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_user_details", message.getUserInfo());
        bundle.putString("extra_message_id", message.getMessageId());
        bundle.putString("extra_sender_id", message.getSender());
        bundle.putString("extra_target_id", message.getTarget());
        bundle.putInt("extra_message_type", message.getType());
        bundle.putInt("extra_chat_type", message.getChatType());
        bundle.putString("extra_message_received_date", SynomexHelper.convertSimpleDayFormat(message.getSortDate()));
        if (message.getMessageText() != null) {
            bundle.putString("extra_message_content", message.getMessageText().getMsgData());
        }
        bundle.putBoolean("isEditVisible", isEditVisible);
        if (message.isNoteType()) {
            bundle.putInt("extra_type", NewPostOrNoteMessageFragment.EDIT_NOTE);
        }
        UpdatePostOrNoteMessageCompActivity.startActivity(activity, bundle);
    }

    /**
     * The newest limit messages of one type (8 posts, 9 notes) in the conversation with target,
     * newest first, from the local database.
     */
    public static ArrayList<Message> loadNoteOrPostFromLocalDB(Activity activity, String target, boolean isGroup,
                                                             int messageType, int limit) {
        ArrayList<Message> messages = new ArrayList<>();
        Context context = activity != null ? activity : App.getInstance().getApplicationContext();
        AuthenticatedUser user = AuthenticatedUser.currentUser();
        if (user == null || target == null) {
            return messages;
        }
        String orgId = Utility.getValidString(user.getOrgID()).toString();
        String selection;
        String[] args;
        if (isGroup) {
            selection = "target =? AND ChatMessage.orgID =? AND (isMessageDelete is null OR isMessageDelete = ?) AND type = ?";
            args = new String[]{target, orgId, Boolean.toString(false), String.valueOf(messageType)};
        } else {
            selection = "((sender =? AND target =?) OR (sender =? AND target =?)) AND ChatMessage.orgID =?"
                    + " AND (isMessageDelete is null OR isMessageDelete = ?) AND type = ?";
            args = new String[]{user.getUserId(), target, target, user.getUserId(), orgId, Boolean.toString(false),
                    String.valueOf(messageType)};
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Tables.ChatMessageTableModel.CONTENT_URI_JOIN, null, selection, args,
                    "sortDate DESC LIMIT " + limit);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Message message = Message.getMessageFromCursorV2(context, cursor);
                    if (message != null) {
                        messages.add(message);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messages;
    }

    /**
     * Pages of platform fragments: each is added to the pager once under a tag of its position and
     * detached, not removed, when it leaves the kept range. The page in front gets the menu.
     */
    public class SectionPagerAdapter extends PagerAdapter {
        private final FragmentManager fragmentManager;
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();
        private FragmentTransaction transaction;
        private Fragment currentPrimaryItem;

        public SectionPagerAdapter(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        public Fragment getCurrentPrimaryItem() {
            return currentPrimaryItem;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }
            String tag = "section:" + container.getId() + ":" + position;
            // A retained fragment from an earlier instance of this screen is reused.
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                transaction.attach(fragment);
            } else {
                fragment = fragments.get(position);
                transaction.add(container.getId(), fragment, tag);
            }
            if (fragment != currentPrimaryItem) {
                fragment.setMenuVisibility(false);
                fragment.setUserVisibleHint(false);
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (transaction == null) {
                transaction = fragmentManager.beginTransaction();
            }
            transaction.detach((Fragment) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            Fragment fragment = (Fragment) object;
            if (fragment != currentPrimaryItem) {
                if (currentPrimaryItem != null) {
                    currentPrimaryItem.setMenuVisibility(false);
                    currentPrimaryItem.setUserVisibleHint(false);
                }
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
                currentPrimaryItem = fragment;
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            if (transaction != null) {
                transaction.commitAllowingStateLoss();
                transaction = null;
                fragmentManager.executePendingTransactions();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return ((Fragment) object).getView() == view;
        }
    }
}
