/*
 * An Android activity for editing the signed-in user's notification settings: master, desktop,
 * mobile push, email, email digest, reply email, snooze and sound. On create it copies the stored
 * setting into a working copy and builds the views. It then asks the server for the current
 * settings over a web-socket client event. When that request finishes, the reply is parsed into
 * the store, the copy is taken again and the screen is filled from it. Every later user change
 * writes only into the working copy, notificationSetting. The Done menu item sends that copy with
 * an update event; on success the copy is saved, the sound preference is stored and the screen
 * closes. Done stays disabled while the first load is running, through flagDoneStatus and
 * menuItemDone.
 */
package com.synomex;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.synomex.adapter.NotificationAdapter;
import com.synomex.dao.NotificationSettingsDAO;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Group;
import com.synomex.model.NotificationManager;
import com.synomex.model.NotificationSetting;
import com.synomex.model.UserInfo;
import com.synomex.pref.SynomexPref;
import com.synomex.synchronizer.GetUserNotificationsV2ClientEvent;
import com.synomex.synchronizer.UpdateNotificationSettingsClientEvent;
import com.synomex.synchronizer.WebSocketClientEvent;
import com.synomex.utils.LogUtility;
import com.synomex.utils.ThemeUtils;
import com.synomex.utils.Utility;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Serves as the item-selected listener for the two spinners and as the click listener for the
 * snooze label, the advanced-setting links and the six picker labels; switches use the separate
 * onSwitchClickListener.
 */
public class UpdateNotificationCompatActivity extends BaseCompatActivity
        implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    /**
     * Holds the stored setting; setUpAllNotificationStatus reads from it, and createCloneObject
     * copies from it.
     */
    NotificationManager notificationManager;
    /**
     * Working copy that every user edit changes and that updateNotificationApiCall sends; it is
     * replaced by a new clone each time createCloneObject runs.
     */
    NotificationSetting notificationSetting;
    /**
     * Each channel (desktop, mobile, email) has its own people adapter and group adapter, so each
     * keeps its own selected list; all are built in initializeAllAdapters.
     */
    NotificationAdapter desktopAdapterSpinnerGroup;
    NotificationAdapter desktopAdapterSpinnerPeople;
    NotificationAdapter mobileAdapterSpinnerGroup;
    NotificationAdapter mobileAdapterSpinnerPeople;
    NotificationAdapter emailAdapterSpinnerPeople;
    NotificationAdapter emailadapterSpinnergrp;
    SynomexPref pref;
    /**
     * Labels for the digest spinner, the reply-time spinner and the snooze dialog, loaded in
     * onCreate before initView builds adapters from them.
     */
    String[] arrDaily;
    String[] arrTime;
    String[] snoozeForArrlist;
    private Switch swNotification;
    private Switch swDesktopNotification;
    private Switch swEmailDigestNotification;
    private Switch swMobilePushNotification;
    private Switch swEmailNotification;
    private Switch swReplyEmailNotification;
    private TextView tvSnoozeHeader;
    private TextView tvSnooze;
    private TextView spAllMembersForYou;
    private TextView spAllGroups;
    private TextView spMobileAllMembers;
    private TextView spMobileAllGroups;

    private TextView spEmailAllMembers;
    private TextView spEmailAllGroups;
    private Spinner spEmailDigest;
    private Spinner spReplyEmail;
    private TextView tvDesktopAdvanceSetting;
    private TextView tvMobileAdvanceSetting;
    private TextView tvEmailAdvanceSetting;
    private TextView tvDesktopHideAdvanceSetting;
    private TextView tvMobileHideAdvanceSetting;
    private TextView tvEmailHideAdvanceSetting;

    private LinearLayout linearLayoutNotification;
    private LinearLayout linearLayoutMobileNotification;
    private LinearLayout linearLayoutEmails;
    private LinearLayout linearLayoutEmailDigest;
    private LinearLayout linearLayoutReplyEmailNotification;
    /**
     * One list instance is shared by the three people adapters, and another by the three group
     * adapters.
     */
    private ArrayList<Object> peopleObjectList = new ArrayList<>();
    private ArrayList<Object> groupObjectList = new ArrayList<>();

    private Toolbar mToolbar;

    /**
     * Zero-based index into snoozeForArrlist; the setting stores index plus one, so index 0 is
     * sent as snooze 1.
     */
    private int snoozeFor = 0;
    /**
     * Last values picked in the spinners, derived in onItemSelected as index+1 and (index+1)*5.
     */
    private int digestInterval = 0;
    private int replyTime = 0;


    /**
     * Read by onPrepareOptionsMenu to enable Done; false until the first load finishes.
     */
    boolean flagDoneStatus =  false;
    /**
     * Kept so setViewState can enable or disable Done directly once the menu exists.
     */
    private MenuItem menuItemDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the arrays must exist before initView builds the spinner adapters, the
        // clone must exist before any switch tap, and the load request runs last because
        // setViewState looks up views from the inflated layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_layout);
        arrDaily = getResources().getStringArray(R.array.snooze_daily_array_list);
        arrTime = getResources().getStringArray(R.array.time_array_list);

        snoozeForArrlist = getResources().getStringArray(R.array.mute_notifications_list);
        pref = new SynomexPref(this);
        createCloneObject();
        setupToolbar();
        initView();
        setDefaultNotificationTone();
        callApiGetUserNotificationsV2();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done_item_menu, menu);
        // Stored here because setViewState may run before or after the menu is created; if it runs
        // first, onPrepareOptionsMenu applies flagDoneStatus instead.
        menuItemDone = menu.findItem(R.id.menu_done);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_done);
        item.setEnabled(flagDoneStatus);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtility.saveEventClickInfo("UpdateNotificationCompatActivity, onOptionsItemSelected(), "+
                Utility.getOptionMenuTitle(item,true));
        switch (item.getItemId()) {
            // Sends the working copy; any exception while building or firing the event is printed
            // and the screen stays open.
            case R.id.menu_done:
                try {
                    updateNotificationApiCall();
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }

        // Other items, such as the home-up arrow enabled in setupToolbar, go to the base class.
        return super.onOptionsItemSelected(item);
    }

    private void setDefaultNotificationTone() {
        // The sound switch starts from the saved preference; its state is written back only by
        // updateNotificationSound after a successful update.
        Switch toggleSound = (Switch) findViewById(R.id.sw_notification_tone);
        toggleSound.setChecked(pref.isNotificationSoundEnabled());
    }

    /**
     * Fills every control from the stored setting; it relies on the adapters already existing,
     * which the load callback ensures by calling initializeAllAdapters first.
     */
    private void setUpAllNotificationStatus() {
        NotificationSetting setting = notificationManager.getNotificationSetting();

        if (setting == null){
            return;
        }

        // Converts the stored 1-based snooze to a list index, for example snooze 3 gives index 2,
        // and 0 or less gives index 0.
        snoozeFor = setting.getSnooze() > 0 ? setting.getSnooze() - 1 : 0;
        tvSnoozeHeader.setText(String.format(getResources().getString(R.string.snoozed_for_hours_xx), snoozeForArrlist[snoozeFor]));

        swNotification.setChecked(setting.isNotification());
        swDesktopNotification.setChecked(setting.isDesktop());
        // For each channel the selected users and groups are pushed into the adapter, then the
        // label is set from the adapter's list rather than the raw setting list.
        desktopAdapterSpinnerPeople.setSelectedItemList(setting.getDesktopSettingsUsersList());
        setSelectedItemForPeople(desktopAdapterSpinnerPeople.getSelectedItemList(), spAllMembersForYou);
        desktopAdapterSpinnerGroup.setSelectedItemList(setting.getDesktopSettingsGroupsList());
        setSelectedItemForGroup(desktopAdapterSpinnerGroup.getSelectedItemList(), spAllGroups);

        swMobilePushNotification.setChecked(setting.isPush());
        mobileAdapterSpinnerPeople.setSelectedItemList(setting.getPushSettingsUsersList());
        setSelectedItemForPeople(mobileAdapterSpinnerPeople.getSelectedItemList(), spMobileAllMembers);
        mobileAdapterSpinnerGroup.setSelectedItemList(setting.getPushSettingsGroupsList());
        setSelectedItemForGroup(mobileAdapterSpinnerGroup.getSelectedItemList(), spMobileAllGroups);

        swEmailNotification.setChecked(setting.isEmail());
        emailAdapterSpinnerPeople.setSelectedItemList(setting.getEmailSettingsUsersList());
        setSelectedItemForPeople(emailAdapterSpinnerPeople.getSelectedItemList(), spEmailAllMembers);
        emailadapterSpinnergrp.setSelectedItemList(setting.getEmailSettingsGroupsList());
        setSelectedItemForGroup(emailadapterSpinnergrp.getSelectedItemList(), spEmailAllGroups);


        swEmailDigestNotification.setChecked(setting.isEmailDigest());
        // Digest interval is 1-based; interval 2 selects row 1, while 0 or a value past the row
        // count falls back to row 0.
        int digestIndex = setting.getDigestInterval() > 0 && setting.getDigestInterval() <= spEmailDigest.getAdapter().getCount() ? setting.getDigestInterval() - 1 : 0;
        spEmailDigest.setSelection(digestIndex);

        // Reply time is stored in minutes in steps of 5: 15 gives (15/5)-1 = 2; 7 gives 1-1 = 0; 0
        // gives -1, which the range check below turns into row 0.
        int replyIndex = (setting.getReplyTime() / 5) - 1;
        spReplyEmail.setSelection(replyIndex >= 0 && replyIndex < spReplyEmail.getAdapter().getCount()? replyIndex : 0);

        swReplyEmailNotification.setChecked(setting.isEmailReply());
    }

    private void createCloneObject() {
        try {
            notificationManager = NotificationManager.getInstance(this);
            // The clone keeps edits away from the manager's stored setting until save runs. If
            // cloning throws, the error is printed and notificationSetting keeps its previous
            // value, which on the first call is null.
            notificationSetting = (NotificationSetting) notificationManager.getNotificationSetting().clone();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        linearLayoutNotification = (LinearLayout) findViewById(R.id.linear_layout_notification);
        linearLayoutMobileNotification = (LinearLayout) findViewById(R.id.linear_layout_mobilenotification);
        linearLayoutEmailDigest = (LinearLayout) findViewById(R.id.linear_layout_spinneremaildigest);
        linearLayoutEmails = (LinearLayout) findViewById(R.id.linear_layout_emails);

        // These TextViews act as pickers; tapping one opens showUserSelectionDialog with the
        // matching adapter.
        spAllMembersForYou = (TextView) findViewById(R.id.sp_all_members_for_you);
        spAllGroups = (TextView) findViewById(R.id.sp_all_groups);

        spMobileAllMembers = (TextView) findViewById(R.id.sp_mobile_all_members_for_you);
        spMobileAllGroups = (TextView) findViewById(R.id.sp_mobile_all_groups);
        spEmailAllMembers = (TextView) findViewById(R.id.sp_onetoone_email);
        spEmailAllGroups = (TextView) findViewById(R.id.sp_group_email);
        spEmailDigest = (Spinner) findViewById(R.id.sp_email_digest);
        spReplyEmail = (Spinner) findViewById(R.id.sp_reply_email);

        // Both spinners use the same row layout; spinnerSize later finds the R.id.spinner_text
        // view inside that layout.
        ArrayAdapter<String> adapterdigest = new ArrayAdapter<>(this, R.layout.dialog_spinner_item, R.id.spinner_text, arrDaily);
        spEmailDigest.setAdapter(adapterdigest);

        ArrayAdapter<String> replyTimeAdapter = new ArrayAdapter<>(this, R.layout.dialog_spinner_item, R.id.spinner_text, arrTime);
        spReplyEmail.setAdapter(replyTimeAdapter);

        spAllMembersForYou.setOnClickListener(this);
        spAllGroups.setOnClickListener(this);
        spMobileAllMembers.setOnClickListener(this);
        spMobileAllGroups.setOnClickListener(this);

        spEmailAllMembers.setOnClickListener(this);
        spEmailAllGroups.setOnClickListener(this);
        spEmailDigest.setOnItemSelectedListener(this);
        spReplyEmail.setOnItemSelectedListener(this);

        swNotification = (Switch) findViewById(R.id.sw_notification);
        swDesktopNotification = (Switch) findViewById(R.id.sw_notification_desktop);
        swMobilePushNotification = (Switch) findViewById(R.id.sw_mobile_push_notification);
        swEmailNotification = (Switch) findViewById(R.id.sw_email_notification);
        swEmailDigestNotification = (Switch) findViewById(R.id.sw_email_digest_notification);
        swReplyEmailNotification = (Switch) findViewById(R.id.sw_reply_email_notification);

        // All six switches report through one click listener, which tells them apart by view id.
        swNotification.setOnClickListener(onSwitchClickListener);
        swDesktopNotification.setOnClickListener(onSwitchClickListener);
        swMobilePushNotification.setOnClickListener(onSwitchClickListener);
        swEmailNotification.setOnClickListener(onSwitchClickListener);
        swEmailDigestNotification.setOnClickListener(onSwitchClickListener);
        swReplyEmailNotification.setOnClickListener(onSwitchClickListener);

        tvSnoozeHeader = (TextView) findViewById(R.id.tv_snooze);
        tvSnooze = (TextView) findViewById(R.id.tv_txtsnooze);
        tvSnooze.setOnClickListener(this);
        tvDesktopAdvanceSetting = (TextView) findViewById(R.id.desktop_show_advance_setting);
        tvMobileAdvanceSetting = (TextView) findViewById(R.id.mobile_show_advance_setting);
        tvEmailAdvanceSetting = (TextView) findViewById(R.id.email_show_advance_setting);


        tvDesktopHideAdvanceSetting = (TextView) findViewById(R.id.desktop_hide_advance_setting);
        tvMobileHideAdvanceSetting = (TextView) findViewById(R.id.mobile_hide_advance_setting);
        tvEmailHideAdvanceSetting = (TextView) findViewById(R.id.email_hide_advance_setting);

        // Every show and hide link is tinted with the current user's theme text colour.
        int headerTextColor = ContextCompat.getColor(this, ThemeUtils.getTextColorByTheme(AuthenticatedUser.currentUser()));
        tvDesktopAdvanceSetting.setTextColor(headerTextColor);
        tvMobileAdvanceSetting.setTextColor(headerTextColor);
        tvEmailAdvanceSetting.setTextColor(headerTextColor);

        tvDesktopHideAdvanceSetting.setTextColor(headerTextColor);
        tvMobileHideAdvanceSetting.setTextColor(headerTextColor);
        tvEmailHideAdvanceSetting.setTextColor(headerTextColor);


        // Placeholder header until the server reply arrives and setUpAllNotificationStatus
        // replaces it with the stored snooze label.
        tvSnoozeHeader.setText(String.format(getResources().getString(R.string.snoozed_for_hours_xx), getResources().getString(R.string.label_8_hours)));
        tvDesktopAdvanceSetting.setOnClickListener(this);
        tvMobileAdvanceSetting.setOnClickListener(this);
        tvEmailAdvanceSetting.setOnClickListener(this);

        tvDesktopHideAdvanceSetting.setOnClickListener(this);
        tvMobileHideAdvanceSetting.setOnClickListener(this);
        tvEmailHideAdvanceSetting.setOnClickListener(this);

        Switch toggleSound = (Switch) findViewById(R.id.sw_notification_tone);
        toggleSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                compoundButton.setChecked(b);
            }
        });
    }

    /**
     * Maps the sound switch to 1 or 0, stores it on the inherited authUser, persists the user and
     * mirrors it in the preference; nothing happens when authUser is null.
     */
    private void updateNotificationSound() {
        Switch toggleSound = (Switch) findViewById(R.id.sw_notification_tone);

        int value = toggleSound.isChecked() ? 1 : 0;
        if (authUser != null) {
            authUser.setNotificationSoundOn(value);
            authUser.update(this);
            pref.setNotificaionSoundPref(value == 1);
        }
    }

    /**
     * Builds the six picker adapters from the local user and group lists. A null user list leaves
     * the people adapters unbuilt. A failure reading groups is printed and leaves groups null, so
     * the group adapters are not built.
     */
    private void initializeAllAdapters() {
        ArrayList<UserInfo> userInfos = UserInfo.getAllUserDetails();

        if (userInfos != null){
            // Called from every load callback, so each call appends the users again to the same
            // shared list.
            peopleObjectList.addAll(userInfos);

            desktopAdapterSpinnerPeople = new NotificationAdapter(this, peopleObjectList);
            mobileAdapterSpinnerPeople = new NotificationAdapter(this, peopleObjectList);
            emailAdapterSpinnerPeople = new NotificationAdapter(this, peopleObjectList);

        }

        ArrayList<Group> groups = null;
        try {
            // Copied into a new ArrayList so groupObjectList receives a standalone list.
            groups = new ArrayList<>(Group.getAllGroups(getApplicationContext()));
        }catch (Exception e){
            e.printStackTrace();
        }

        if (groups != null){
            groupObjectList.addAll(groups);
            desktopAdapterSpinnerGroup = new NotificationAdapter(this, groupObjectList);
            mobileAdapterSpinnerGroup = new NotificationAdapter(this, groupObjectList);
            emailadapterSpinnergrp = new NotificationAdapter(this, groupObjectList);

        }
    }



    private void setupToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            //setting the actual toolbar to be the app bar
            this.setSupportActionBar(mToolbar);
            // Clears the toolbar title; setColorizeToolbar is inherited from the base activity.
            this.getSupportActionBar().setTitle("");
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setColorizeToolbar(mToolbar);
        }

    }

    /**
     * Unlike the desktop and push handlers, this one has no master-switch check, so it updates the
     * email flag even when notifications are off.
     */
    private void setEmailSettingState(boolean isChecked) {
        showOrHideAdvanceSetting(linearLayoutEmails, tvEmailAdvanceSetting, isChecked);
        updateUiOtherEmailSetting(isChecked);
    }


    /**
     * When the master flag in the working copy is off, a tap flips the switch on screen but leaves
     * the panel and the desktop flag unchanged.
     */
    private void setDesktopSettingState(boolean isChecked) {
        if (!notificationSetting.isNotification()){
            return;
        }
        showOrHideAdvanceSetting(linearLayoutNotification, tvDesktopAdvanceSetting, isChecked);
        notificationSetting.setIsDesktop(isChecked);
    }

    private void setMobilePushSettingState(boolean isChecked) {
        if (!notificationSetting.isNotification()){
            return;
        }
        showOrHideAdvanceSetting(linearLayoutMobileNotification, tvMobileAdvanceSetting, isChecked);
        notificationSetting.setIsPush(isChecked);
    }


    /**
     * Turning email on restores the digest and reply switches from the working copy; turning it
     * off leaves them as they are on screen and only clears the email flag.
     */
    private void updateUiOtherEmailSetting(boolean isChecked) {
        if (isChecked){
            swEmailDigestNotification.setChecked(notificationSetting.isEmailDigest());
            swReplyEmailNotification.setChecked(notificationSetting.isEmailReply());
        }

        notificationSetting.setIsEmail(isChecked);

    }

    private void updateUiAllOtherSetting(boolean isChecked) {
        // setChecked does not fire the click listener, so the sub-switch handlers do not run here.
        // Turning the master switch off only unchecks the three switches on screen. Turning it on
        // restores them from the working copy. The working copy's notification flag follows the
        // master switch.
        notificationSetting.setIsNotification(isChecked);
        swDesktopNotification.setChecked(isChecked ? notificationSetting.isDesktop() : isChecked);
        swMobilePushNotification.setChecked(isChecked ? notificationSetting.isPush() : isChecked);
        swEmailNotification.setChecked(isChecked ? notificationSetting.isEmail() : isChecked);
    }

    /**
     * Enabling only reveals the show link and leaves the panel as it was; disabling hides both the
     * link and the panel.
     */
    private void showOrHideAdvanceSetting(LinearLayout layout, TextView advanceviewtextview, boolean isChecked) {
        if (isChecked) {
            //Shows the advance setting..
            advanceviewtextview.setVisibility(View.VISIBLE);
        } else {
            advanceviewtextview.setVisibility(View.GONE);
            layout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        switch (adapterView.getId()) {
            case R.id.sp_email_digest:
                // Spinner rows map to a 1-based interval: row 0 gives 1 and row 2 gives 3.
                digestInterval = i + 1;
                spinnerSize(view);
                notificationSetting.setDigestInterval(digestInterval);
                LogUtility.saveEventClickInfo("UpdateNotificationCompatActivity, onItemSelected()" + digestInterval);
                break;
            case R.id.sp_reply_email:
                // Rows map to 5-minute steps: row 0 gives 5 and row 2 gives 15, the inverse of the
                // index derived in setUpAllNotificationStatus.
                replyTime = (i + 1) * 5;
                spinnerSize(view);
                notificationSetting.setReplyTime(replyTime);
                LogUtility.saveEventClickInfo("UpdateNotificationCompatActivity, onItemSelected()" + replyTime);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Sets the selected row's label to 14sp; it expects a view built from dialog_spinner_item.
     */
    public void spinnerSize(View view) {
        TextView textview = (TextView) view.findViewById(R.id.spinner_text);
        textview.setTextSize(14);
    }

    private View.OnClickListener onSwitchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A CompoundButton has already toggled when its click listener runs, so isChecked is
            // the new state.
            boolean isChecked = false;
            if (view instanceof Switch){
                isChecked = ((Switch) view).isChecked();
            }
            switch (view.getId()) {
                case R.id.sw_email_digest_notification:
                    LogUtility.saveEventClickInfo("UpdateNotificationCompatActivity, onCheckedChanged(), " +
                            "Notification email digest setting checkbox");
                    notificationSetting.setIsEmailDigest(isChecked);
                    break;
                case R.id.sw_email_notification:
                    LogUtility.saveEventClickInfo("UpdateNotificationCompatActivity, onCheckedChanged(), " +
                            "Notification email setting checkbox");
                    setEmailSettingState(isChecked);
                    break;
                case R.id.sw_mobile_push_notification:
                    LogUtility.saveEventClickInfo("UpdateNotificationCompatActivity, onCheckedChanged(), " +
                            "Notification mobile setting checkbox");
                    setMobilePushSettingState(isChecked);
                    break;
                case R.id.sw_notification:
                    LogUtility.saveEventClickInfo("UpdateNotificationCompatActivity, onCheckedChanged(), " +
                            "Notification setting checkbox");
                    updateUiAllOtherSetting(isChecked);
                    break;
                case R.id.sw_notification_desktop:
                    LogUtility.saveEventClickInfo("UpdateNotificationCompatActivity, onCheckedChanged(), " +
                            "Notification desktop setting checkbox");
                    setDesktopSettingState(isChecked);
                    break;
                case R.id.sw_reply_email_notification:
                    LogUtility.saveEventClickInfo("UpdateNotificationCompatActivity, onCheckedChanged(), " +
                            "Notification reply email setting checkbox");
                    notificationSetting.setIsEmailReply(isChecked);
                    break;
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The snooze label opens the dialog; the header and working copy change only on OK.
            case R.id.tv_txtsnooze:
                LogUtility.saveEventClickInfo("UpdateNotificationCompactActivity, onClick(), " +
                        "snooze");

                showSnoozeNotificationDialog();
                break;
            case R.id.desktop_show_advance_setting:
                LogUtility.saveEventClickInfo("UpdateNotificationCompactActivity, onClick(), " +
                        "desktop show advance setting");
                // Show links expand a panel and hide themselves; the hide links below collapse the
                // panel and bring the show link back.
                toggleShowAdvanceSetting(linearLayoutNotification, tvDesktopAdvanceSetting);
                break;
            case R.id.mobile_show_advance_setting:
                LogUtility.saveEventClickInfo("UpdateNotificationCompactActivity, onClick(), " +
                        "mobile show advance setting");
                toggleShowAdvanceSetting(linearLayoutMobileNotification, tvMobileAdvanceSetting);
                break;
            case R.id.email_show_advance_setting:
                LogUtility.saveEventClickInfo("UpdateNotificationCompactActivity, onClick(), " +
                        "email show advance setting");
                toggleShowAdvanceSetting(linearLayoutEmails, tvEmailAdvanceSetting);
                break;


            case R.id.desktop_hide_advance_setting:
                LogUtility.saveEventClickInfo("UpdateNotificationCompactActivity, onClick(), " +
                        "desktop hide advance setting");
                toggleHideAdvanceSetting(linearLayoutNotification, tvDesktopAdvanceSetting);
                break;
            case R.id.mobile_hide_advance_setting:
                LogUtility.saveEventClickInfo("UpdateNotificationCompactActivity, onClick(), " +
                        "mobile show advance setting");
                toggleHideAdvanceSetting(linearLayoutMobileNotification, tvMobileAdvanceSetting);
                break;
            case R.id.email_hide_advance_setting:
                LogUtility.saveEventClickInfo("UpdateNotificationCompactActivity, onClick(), " +
                        "email show advance setting");
                toggleHideAdvanceSetting(linearLayoutEmails, tvEmailAdvanceSetting);
                break;



            // Each picker label opens the selection dialog with its own adapter; the OK handler
            // later uses the same view id to pick which label and setter to update.
            case R.id.sp_all_members_for_you:
                LogUtility.saveEventClickInfo("UpdateNotificationCompactActivity, onClick(), " +
                        "spinner all members for you");
                showUserSelectionDialog(desktopAdapterSpinnerPeople, view);
                break;
            case R.id.sp_all_groups:
                LogUtility.saveEventClickInfo("UpdateNotificationCompactActivity, onClick(), " +
                        "spinner all groups for you");
                showUserSelectionDialog(desktopAdapterSpinnerGroup, view);
                break;
            case R.id.sp_mobile_all_members_for_you:
                LogUtility.saveEventClickInfo("UpdateNotificationCompactActivity, onClick(), " +
                        "spinner mobile all members for you");
                showUserSelectionDialog(mobileAdapterSpinnerPeople, view);
                break;
            case R.id.sp_mobile_all_groups:
                LogUtility.saveEventClickInfo("UpdateNotificationCompactActivity, onClick(), " +
                        "spinner mobile all members for you");
                showUserSelectionDialog(mobileAdapterSpinnerGroup, view);
                break;
            case R.id.sp_onetoone_email:
                LogUtility.saveEventClickInfo("UpdateNotificationCompactActivity, onClick(), " +
                        "one to one email");
                showUserSelectionDialog(emailAdapterSpinnerPeople, view);
                break;
            case R.id.sp_group_email:
                LogUtility.saveEventClickInfo("UpdateNotificationCompactActivity, onClick(), " +
                        "group email");
                showUserSelectionDialog(emailadapterSpinnergrp, view);
                break;

        }
    }

    private void toggleHideAdvanceSetting(LinearLayout layout, TextView textview) {
        layout.setVisibility(View.GONE);
        textview.setVisibility(View.VISIBLE);
    }

    private void toggleShowAdvanceSetting(LinearLayout layout, TextView textview) {
        layout.setVisibility(View.VISIBLE);
        textview.setVisibility(View.GONE);
    }

    /**
     * The dialog opens with snoozeFor checked, and tapping a row sets snoozeFor at once. OK then
     * writes the header and the working copy using index plus one, so picking row 0 stores snooze
     * 1. Cancel only dismisses the dialog.
     */
    private void showSnoozeNotificationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 0);

        builder.setCancelable(true);

        builder.setTitle(R.string.label_snooze_for);

        builder.setSingleChoiceItems(snoozeForArrlist, snoozeFor, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                snoozeFor = item;
                LogUtility.saveEventClickInfo("UpdateNotificationCompactActivity,Snooze for dialog onClick(), " + snoozeFor);
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                LogUtility.saveEventClickInfo("UpdateNotificationCompactActivity,Snooze for dialog onClick(), cancel");
                dialogInterface.dismiss();
            }

        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                dialogInterface.dismiss();

                tvSnoozeHeader.setText(String.format(getString(R.string.snoozed_for_hours_xx), snoozeForArrlist[snoozeFor]));
                notificationSetting.setSnooze(snoozeFor + 1);

                LogUtility.saveEventClickInfo("UpdateNotificationCompactActivity,Snooze for dialog onClick(), OK");

            }
        });
        final AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Row taps do nothing here; on OK the chosen items are read back from the adapter's
     * getSelectedItemList. The dialog is shown even when the adapter is null, but then it has no
     * rows.
     */
    private void showUserSelectionDialog(final NotificationAdapter adapterSpinner, final View view) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, 0);
        builder.setCancelable(true);

        if (adapterSpinner != null) {
            builder.setAdapter(adapterSpinner, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
        }

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                LogUtility.saveEventClickInfo("UpdateNotificationCompactActivity,userSelection dialog" +
                        " onClick(), cancel");
            }
        });

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                ArrayList<Object> itemList;
                itemList = adapterSpinner.getSelectedItemList();

                LogUtility.saveEventClickInfo("UpdateNotificationCompactActivity,userSelection dialog onClick(), Ok");
                // The clicked view's id selects the label to refresh and the working-copy field to
                // set, so people and group lists go to the matching channel.
                switch (view.getId()) {
                    case R.id.sp_all_members_for_you:
                        setSelectedItemForPeople(itemList, spAllMembersForYou);
                        notificationSetting.setDesktopSettingUsers(itemList);
                        break;
                    case R.id.sp_all_groups:
                        setSelectedItemForGroup(itemList, spAllGroups);
                        notificationSetting.setDesktopSettingGroups(itemList);
                        break;

                    case R.id.sp_mobile_all_members_for_you:
                        setSelectedItemForPeople(itemList, spMobileAllMembers);
                        notificationSetting.setPushSettingsUsers(itemList);
                        break;
                    case R.id.sp_mobile_all_groups:
                        setSelectedItemForGroup(itemList, spMobileAllGroups);
                        notificationSetting.setPushSettingsGroups(itemList);
                        break;

                    case R.id.sp_onetoone_email:
                        setSelectedItemForPeople(itemList, spEmailAllMembers);
                        notificationSetting.setEmailSettingsUsers(itemList);
                        break;
                    case R.id.sp_group_email:
                        setSelectedItemForGroup(itemList, spEmailAllGroups);
                        notificationSetting.setEmailSettingsGroups(itemList);
                        break;
                }
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * An empty selection means all members, and a single user shows that user's name. Otherwise a
     * count is shown, so 3 users are formatted into users_selected with 3. Items must be UserInfo.
     */
    private void setSelectedItemForPeople(ArrayList<Object> selectedItemList, TextView textView) {
        if (selectedItemList.size() == 1) {
            textView.setText(((UserInfo) (selectedItemList.get(0))).getName());
        } else if (selectedItemList.isEmpty()) {
            textView.setText(R.string.all_members);
        } else {
            textView.setText(String.format(getString(R.string.users_selected), selectedItemList.size()));
        }
    }

    /**
     * Same rules as the people label, but items must be Group and the single-item text is the
     * group's name field.
     */
    private void setSelectedItemForGroup(ArrayList<Object> selectedItemList, TextView textView) {
        if (selectedItemList.size() == 1) {
            textView.setText(((Group) (selectedItemList.get(0))).name);
        } else if (selectedItemList.isEmpty()) {
            textView.setText(R.string.all_groups);
        } else {
            textView.setText(String.format(getString(R.string.groups_selected), selectedItemList.size()));
        }
    }



    public void updateNotificationApiCall() {
        try {

            if (notificationSetting == null){
                return;
            }

            // Sends the whole working copy, not only the changed fields.
            UpdateNotificationSettingsClientEvent event = new UpdateNotificationSettingsClientEvent(getApplicationContext(),notificationSetting);

            // Replies are delivered on the main looper so the listener can show messages and
            // finish the activity.
            event.setLooper(Looper.getMainLooper());
            event.setListener(new IWebSocketClientEvent() {
                @Override
                public void onFinish(com.synomex.model.Error error, Object object, WebSocketClientEvent wse) {


                    // On error the message is shown and the screen stays open with the edits kept.
                    if (error != null){
                        Utility.showMessage(getApplicationContext(),error.getMsg());

                    }else if (object != null){
                        try {
                            // On success the copy is saved first, then the sound preference;
                            // finish runs before the toast, which uses the application context so
                            // it survives the close.
                            notificationSetting.save(UpdateNotificationCompatActivity.this);
                            updateNotificationSound();
                            finish();
                            Utility.showMessage(getApplicationContext(),R.string.msg_updated_notification_setting);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            });

            event.fire();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Hides the content behind the loading wheel, then fires the fetch; all later UI setup happens
     * in the main-looper callback.
     */
    private void callApiGetUserNotificationsV2(){

        setViewState(true);

        GetUserNotificationsV2ClientEvent event = new GetUserNotificationsV2ClientEvent(this);
        event.setLooper(Looper.getMainLooper());

        event.setListener(new IWebSocketClientEvent() {
            @Override
            public void onFinish(com.synomex.model.Error error, Object object, WebSocketClientEvent wse) {

                try {

                    // The adapters are built and the content is shown before the error check, so
                    // the screen becomes usable even when the fetch fails.
                    initializeAllAdapters();
                    setViewState(false);

                    if (error != null){
                        Utility.showMessage(UpdateNotificationCompatActivity.this,error.getMsg());
                        return;
                    }

                    // Only the notificationSettings object of the reply is used; if it is absent,
                    // the controls keep their initial defaults.
                    JSONObject jObject = (JSONObject) Utility.getJsonObjectValue((JSONObject) object, "notificationSettings");

                    if (jObject != null) {
                        // The reply is parsed into the stored setting first, so the clone taken
                        // next and the UI filled after it both reflect the server values.
                        NotificationSettingsDAO.parseNotificationSettings(App.getInstance().getApplicationContext(), jObject);

                        createCloneObject();

                        setUpAllNotificationStatus();
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
        event.fire();
    }


    /**
     * Shows the wheel or the content and keeps flagDoneStatus and the Done item in step. INVISIBLE
     * keeps the content's layout space while it loads. Failures are printed and ignored.
     */
    private void setViewState(boolean isApiInProgress){
        try {
            findViewById(R.id.loading_wheel).setVisibility(isApiInProgress ? View.VISIBLE : View.GONE);
            findViewById(R.id.contentLayout).setVisibility(isApiInProgress ? View.INVISIBLE : View.VISIBLE);
            flagDoneStatus = !isApiInProgress;
            if (menuItemDone != null){
                menuItemDone.setEnabled(isApiInProgress ? false : true);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
