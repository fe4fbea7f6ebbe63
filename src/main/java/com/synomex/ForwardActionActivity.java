/*
 * Lets the user pick a recent chat, person or group as the destination for shared or forwarded
 * content. onCreate rejects a missing user id or more than 10 shared items, then copies the
 * launching intent's extras into one bundle and adds share flags for text, a single stream or a
 * stream list. That same bundle goes to the three tab fragments in the ViewPager. Once a target is
 * chosen, the two static performShareAction overloads, forwardSearchMessage or
 * forwardCommandMessage send through ChatManager or MessageFileUtility, open the chat screen and
 * finish; setActivityResult instead hands the choice back to the caller.
 */
package com.synomex;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.synomex.delegate.OnPageChangeListener;
import com.synomex.delegate.OnTabSelectedListenerImpl;
import com.synomex.delegate.TabLayoutOnPageChangeListenerImpl;
import com.synomex.fragment.RecentChatFragment;
import com.synomex.fragment.SelectGroupFragment;
import com.synomex.fragment.SelectPeopleGroupFragment;
import com.synomex.model.Message;
import com.synomex.model.UserInfo;
import com.synomex.pref.SynomexPref;
import com.synomex.service.ChatManager;
import com.synomex.utils.LogUtility;
import com.synomex.utils.MessageFileUtility;
import com.synomex.utils.ThemeUtils;
import com.synomex.utils.Utility;

import java.util.ArrayList;

public class ForwardActionActivity extends BaseCompatActivity {
    private static final String TAG = ForwardActionActivity.class.getSimpleName();
    /**
     * Starts empty, is replaced by the intent extras first in isCheckMultipleMediaLimit and again
     * in onCreate, and then gets the share keys; the same instance is passed to all three
     * fragments, so they see those keys.
     */
    private Bundle bundle = new Bundle();
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Toolbar toolbar;
    /**
     * Tab index to open, read from the "selected_tab" extra; Bundle.getInt yields 0 when the key
     * is absent, so the Recent tab is the default.
     */
    private int position;

    /**
     * Called when Activity is created.
     *
     * @param savedInstanceState - savedInstance State
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden on entry and pans the window instead of resizing it when
        // the keyboard does appear.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        SynomexPref mPref = new SynomexPref(this);
        String userId = mPref.getUserId();

        // With no stored user id the activity finishes before any layout is set, so nothing else
        // in onCreate runs.
        if (TextUtils.isEmpty(userId)) {
            Utility.showMessage(this, R.string.error_msg_not_authenticated);
            finish();
            return;
        }
        // Runs before setContentView; the toast uses the application context because this activity
        // finishes right away.
        if (isCheckMultipleMediaLimit()) {
            Utility.showMessage(App.getInstance().getApplicationContext(), R.string.error_msg_cannot_shared_more_items);
            finish();
            return;
        }
        // The layout has to be in place before setupToolbar and initView, which both look up views
        // by id.
        setContentView(R.layout.activity_send_to);
        final Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        bundle = getIntent().getExtras();

        // A single share with a MIME type: "text/plain" stores the text and file type 0, the value
        // performShareAction treats as text; any other type, such as "image/png", stores the one
        // EXTRA_STREAM uri.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            bundle.putBoolean("extra_is_share_with", true);
            if (type.startsWith("text/plain")) {
                String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
                bundle.putString("extra_share_text_message", sharedText);
                bundle.putInt("extra_share_file_type", 0);
            } else {
                Uri fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                bundle.putParcelable("extra_share_file_path", fileUri);
            }
        } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
            bundle.putBoolean("extra_is_share_with", true);
            bundle.putBoolean("extra_share_with_multiple", true);
            final ArrayList<Uri> fileUri = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            bundle.putParcelableArrayList("extra_share_file_path", fileUri);

        }
        if (bundle != null) position = bundle.getInt("selected_tab");
        setupToolbar();
        initView();
    }

    /**
     * Called when Activity is visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ThemeUtils.changedToolbarBgColorByTheme(this, toolbar, authUser);
    }

    /**
     * Returns true only for ACTION_SEND_MULTIPLE with a non-null type and more than 10 streams,
     * e.g. 11 uris gives true and 10 gives false; any exception gives false, so onCreate goes on.
     */
    private boolean isCheckMultipleMediaLimit() {
        try {
            String action = getIntent().getAction();
            String type = getIntent().getType();
            bundle = getIntent().getExtras();

            if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
                ArrayList<Uri> fileUri = getIntent().getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                return fileUri != null && fileUri.size() > 10;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    private void initView() {
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // The adapter is set first because setupWithViewPager builds its tabs from the adapter's
        // page titles.
        setupViewPager(viewPager);
        tabLayout.setupWithViewPager(viewPager);
        /*
        * {@link TabLayout.TabLayoutOnPageChangeListener} Implementation for the {@link ViewPager.OnPageChangeListener} interface, for use with a {@link TabLayout}.*/
        viewPager.addOnPageChangeListener(new TabLayoutOnPageChangeListenerImpl(tabLayout, new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                Fragment fragment = ((MainActivity.PagerAdapter) viewPager.getAdapter()).getItem(position);
                if (fragment != null) {
                    boolean isGroupFrag = fragment instanceof SelectGroupFragment;
                }
            }
        }));
        /*
        * {@link TabLayout.ViewPagerOnTabSelectedListener} Implementation for the {@link TabLayout.OnTabSelectedListener} interface, for use with a {@link ViewPager}.*/
        tabLayout.setOnTabSelectedListener(new OnTabSelectedListenerImpl(viewPager));
        // With three pages, a limit of 3 keeps every fragment alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(3);
        // Opens the tab requested by the extras once the adapter is set.
        viewPager.setCurrentItem(position);

        ThemeUtils.changedTabLayoutBgColorByTheme(this, tabLayout, authUser);
    }

    /**
     * setup toolbar
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just called.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_send_to);
        setColorizeToolbar(toolbar);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Sets the ToolBar Title
     */

    public void setToolbarTitle(String title) {
        toolbar.setTitle(title);
    }

    /**
     * Assign the RecentChatFragment, SelectPeopleGroupFragment and SelectGroupFragment to viewPager
     *
     * @param viewPager viewPager object
     */
    private void setupViewPager(ViewPager viewPager) {
        setupViewPagerAdapter(viewPager);
    }

    /**
     * SetupPageViewAdapter method implemented.
     *
     * @param viewPager viewPager object;
     */
    private void setupViewPagerAdapter(ViewPager viewPager) {
        // The order in which pages are added fixes the tab indices used by "selected_tab": 0
        // Recent, 1 People, 2 Group.
        MainActivity.PagerAdapter adapter = new MainActivity.PagerAdapter(getSupportFragmentManager());
        adapter.addFragment(RecentChatFragment.newInstance(this, bundle), getString(R.string.recent_tab));
        adapter.addFragment(SelectPeopleGroupFragment.newInstance(this, bundle), getString(R.string.people_tab));
        adapter.addFragment(SelectGroupFragment.newInstance(this, bundle), getString(R.string.group_tab));
        viewPager.setAdapter(adapter);
    }

    /**
     * Called when an Option Menu is selected
     *
     * @param item menu item
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtility.saveEventClickInfo(TAG + " , onOptionsItemSelected(), " + Utility.getOptionMenuTitle(item, true));
        switch (item.getItemId()) {
            // The Up arrow finishes without calling setResult, so a caller waiting for a result
            // gets RESULT_CANCELED.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Method to set position of the last selected TabLayout tab
     *
     * @param position position of the seleted tab
     */
    public void setLastSelectedTab(int position) {
        // Persists the tab index through SynomexPref so it outlives this activity.
        SynomexPref mPref = new SynomexPref(this);
        mPref.setLastSelectedTab(position);
    }

    /**
     * method to show share with dialog to share the text msg or media files
     *
     * @param shareTextMessage message text
     * @param mSelectedUser    UserInfo that have user or group details
     */
    public static void performShareAction(final Activity activity, final UserInfo mSelectedUser, final String shareTextMessage, final Uri fileUri, final int fileType) {
        // Only shows a confirmation naming the target; nothing is sent until OK is pressed.
        String message = String.format(activity.getResources().getString(R.string.share_message_dialog), mSelectedUser.name); // mSelectedUser.name --> groupName/userName
        Utility.showAlertMessageDialogAppCompact(activity, message, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                LogUtility.saveEventClickInfo(TAG + " , performShareAction() onClick(), OK");
                try {
                    // A non-empty groupId makes this a group send to groupId; otherwise the
                    // message goes to the user's userId.
                    boolean isGroup = !TextUtils.isEmpty(mSelectedUser.groupId);
                    String targetID = isGroup ? mSelectedUser.groupId : mSelectedUser.userId;
                    // File type 0 means plain text; every other value is treated as a file at
                    // fileUri.
                    if (fileType == 0) {
                        ChatManager.getInstance(activity).sendMessage(shareTextMessage, targetID, isGroup);
                    } else {
                        // The message is built from the utility and the file name, then attached
                        // back to the utility before processMediaFile runs.
                        final MessageFileUtility mediaFileUtility = new MessageFileUtility(activity, fileUri);
                        Message message = Message.createMessageForFile(activity, mediaFileUtility, mediaFileUtility.getFile().getName(), targetID, isGroup);
                        mediaFileUtility.setMessage(message);
                        mediaFileUtility.processMediaFile();
                    }
                    // Navigation, dismissal and finish happen only after a send that raised no
                    // exception; on an exception the dialog and activity stay open and only a log
                    // is written.
                    MainActivity.launchMainActivity(activity, mSelectedUser, true);
                    dialog.dismiss();
                    activity.finish();
                } catch (Exception e) {
                    LogUtility.printErrorMessage(TAG + ":performShareAction", e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * method to show share with dialog to share the text msg or media files
     *
     * @param shareTextMessage message text
     * @param mSelectedUser    UserInfo that have user or group details
     */
    public static void performShareAction(final Activity activity, final UserInfo mSelectedUser, final String shareTextMessage, final ArrayList<Uri> fileUri, final int fileType) {
        // Same flow as the single-uri overload, but each uri gets its own MessageFileUtility and
        // message; a null or empty list sends nothing yet still opens MainActivity and finishes.
        String message = String.format(activity.getResources().getString(R.string.share_message_dialog), mSelectedUser.name); // mSelectedUser.name --> groupName/userName
        Utility.showAlertMessageDialogAppCompact(activity, message, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                LogUtility.saveEventClickInfo(TAG + " , performShareAction() onClick(), OK");
                try {
                    boolean isGroup = !TextUtils.isEmpty(mSelectedUser.groupId);
                    String targetID = isGroup ? mSelectedUser.groupId : mSelectedUser.userId;
                    if (fileType == 0) {
                        ChatManager.getInstance(activity).sendMessage(shareTextMessage, targetID, isGroup);
                    } else {
                        if (fileUri != null) {
                            for (Uri uri : fileUri) {
                                final MessageFileUtility mediaFileUtility = new MessageFileUtility(activity, uri);
                                Message message = Message.createMessageForFile(activity, mediaFileUtility, mediaFileUtility.getFile().getName(), targetID, isGroup);
                                mediaFileUtility.setMessage(message);
                                mediaFileUtility.processMediaFile();
                            }
                        }
                    }
                    MainActivity.launchMainActivity(activity, mSelectedUser, true);
                    dialog.dismiss();
                    activity.finish();
                } catch (Exception e) {
                    LogUtility.printErrorMessage(TAG + ":performShareAction", e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the selected user to the caller as the activity result and finishes the given activity.
     */
    public void setActivityResult(Activity activity, UserInfo selectedUsed) {
        // Uses the same "extra_user_details" key as the forward methods, and finishes the activity
        // passed in, which need not be this one.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("extra_user_details", selectedUsed);
        activity.setResult(RESULT_OK, returnIntent);
        activity.finish();
    }

    /**
     * this forwardSearchMessage is used to forward the searched message
     * @param returnedResult message text to forward
     */
    public void forwardSearchMessage(final String returnedResult, final int messageType, final UserInfo selectedUser) {
        // Reads the name through getName(), while performShareAction reads the name field
        // directly.
        String message = String.format(getResources().getString(R.string.forward_dialog_message), selectedUser.getName()); // mSelectedUser.name --> groupName/userName)
        Utility.showAlertMessageDialogAppCompact(this, message, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                LogUtility.saveEventClickInfo(TAG + " , forwardSearchMessage() onClick(), OK");
                // Sends only after OK, then opens UserCommunicationActivity for the chosen user
                // and closes this screen; dismissing the dialog leaves the activity open.
                ChatManager.getInstance(ForwardActionActivity.this).sendMessage(returnedResult, messageType, selectedUser);
                Bundle extra = new Bundle();
                extra.putParcelable("extra_user_details", selectedUser);
                UserCommunicationActivity.startActivity(ForwardActionActivity.this, extra);
                finish();
            }
        });

    }

    /***
     * this method will forward command message using rest api
     */
    public void forwardCommandMessage(String command, UserInfo selectedUsed) {
        // No confirmation here; a null message object finishes the activity without sending or
        // opening the chat.
        Message msgObj = ChatManager.getInstance(this).makeNewMessageObjForText(command, selectedUsed.getTargetId(), selectedUsed.isGroup());
        if (msgObj == null) {
            finish();
            return;
        }
        // Goes through the REST path rather than the sendMessage calls used by the other send
        // methods.
        ChatManager.getInstance(this).sendMessageViaREST(msgObj);
        Bundle extra = new Bundle();
        extra.putParcelable("extra_user_details", selectedUsed);
        UserCommunicationActivity.startActivity(ForwardActionActivity.this, extra);
        finish();
    }

}
