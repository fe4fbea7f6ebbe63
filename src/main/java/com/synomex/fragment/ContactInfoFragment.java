/*
 * Shows one contact's details. Name and e-mail come straight from the UserInfo in the fragment
 * arguments, while status, phone, address-book name, block state and photo path come from the
 * local user table through a cursor loader started in onActivityCreated. Detail rows start hidden
 * and are shown once the loader returns a row. Field tags are read on the database queue and added
 * on the UI thread. Block and favourite actions change local state first and then call the server,
 * and a receiver registered in onResume and unregistered in onPause forwards closed-window
 * broadcasts to the handler.
 */
package com.synomex.fragment;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synomex.AppTrackerActivity;
import com.synomex.MainActivity;
import com.synomex.R;
import com.synomex.UserCommunicationActivity;
import com.synomex.ViewContactActivity;
import com.synomex.adapter.ContactGroupsAdapter;
import com.synomex.backgroundtask.AsyncImageLoader;
import com.synomex.broadcastreceiver.GroupUpdateEventReceiver;
import com.synomex.dao.UserFieldTagDAO;
import com.synomex.database.Tables;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.User;
import com.synomex.model.UserFieldTag;
import com.synomex.model.UserInfo;
import com.synomex.model.configs.ConfigSetting;
import com.synomex.service.AppConfigManager;
import com.synomex.service.ChatManager;
import com.synomex.service.ContactManager;
import com.synomex.service.IntegrationManager;
import com.synomex.service.SocketManager;
import com.synomex.synchronizer.FavouriteClientEvent;
import com.synomex.synchronizer.WebSocketClientEvent;
import com.synomex.utils.LogUtility;
import com.synomex.utils.MailUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.ThemeUtils;
import com.synomex.utils.TypefaceUtils;
import com.synomex.utils.Utility;
import com.synomex.widgets.CustomHeaderWithTextView;
import com.synomex.widgets.UserFieldTagLayout;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click listener, loader callback and listener for the favourite socket event,
 * whose completion it does not act on.
 */
public class ContactInfoFragment extends BaseFragment implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>, IWebSocketClientEvent {

    public static final String TAG = ContactInfoFragment.class.getSimpleName();
    /**
     * Set from the loaded row in onLoadFinished and null until then; openUserProfilePhotoView
     * passes it on as is.
     */
    public String photoUri;
    /**
     * Read from the "extra_user_details" argument; most methods dereference it without a null
     * check, and only setProfileNameText, the handler and the call branch check it.
     */
    private UserInfo contact;
    private ImageView profilePic;
    private TextView profileNameText, lastSeenText;
    private TextView phoneNumberText;
    private TextView statusText;
    private LinearLayout phoneLayout, statusLayout, mediaLayout, userFieldTagLayout;
    private CustomHeaderWithTextView designationLayout;
    private RelativeLayout makeCallLayout, allMediaLayout;
    private ListView groupsListView;
    private GroupUpdateEventReceiver updateEventReceiver;
    private ContactGroupsAdapter adapter = null;
    private Button buttonBlock, buttonChatMessage;
    /**
     * Read by initView to decide the block button's visibility, so onCreateView must set it before
     * calling initView; nothing here sets it back to false.
     */
    private boolean shouldShowBlockButton = false;
    /**
     * Loader id passed to initLoader; the same callbacks handle it, so onCreateLoader does not
     * inspect the id.
     */
    private static final int CONTACT_INFO_LOADER = 7;

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment;
     * blockOrUnblockUserContact also posts its label reset here so that it runs on that thread.
     */
    final Handler eventHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent by GroupUpdateEventReceiver when the window is closed
                case ChatMessageFragment.MSG_CLOSED_WINDOW: {
                    // Only guest contacts cause the main activity to relaunch; for other contacts
                    // the closed-window message is ignored.
                    if (contact != null && contact.isGuestUser()) {
                        MainActivity.launchMainActivity(getActivity());
                    }
                    break;
                }
            }
            super.handleMessage(msg);
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps contact, photoUri and the flags across configuration
        // changes, while onCreateView rebuilds every view reference.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // getArguments() must be non-null here; pushFragment supplies the bundle that the caller
        // passes in.
        contact = getArguments().getParcelable("extra_user_details");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.contact_info_layout, container, false);

        if (Utility.isAutoconnect()) {
            shouldShowBlockButton = true;
        }

        initView(rootView);
        return rootView;
    }

    private void initView(View view) {
        phoneLayout = view.findViewById(R.id.custom_phone_widget);
        statusLayout = view.findViewById(R.id.custom_status_widget);
        mediaLayout = view.findViewById(R.id.custom_media_widget);
        designationLayout = view.findViewById(R.id.custom_designation_widget);
        designationLayout.setHeader(getString(R.string.designation));
        makeCallLayout = view.findViewById(R.id.make_call_layout);
        makeCallLayout.setOnClickListener(this);
        allMediaLayout = view.findViewById(R.id.all_media_layout);
        allMediaLayout.setOnClickListener(this);
        phoneNumberText = view.findViewById(R.id.phone_number_text_view);
        profileNameText = view.findViewById(R.id.profile_name_textview);
        lastSeenText = view.findViewById(R.id.last_seen_time);
        statusText = view.findViewById(R.id.status_textview);
        profilePic = (ImageView) view.findViewById(R.id.profile_pic_img_view);
        profilePic.setOnClickListener(this);
        groupsListView = view.findViewById(R.id.group_contact_list);
        buttonBlock = (Button) view.findViewById(R.id.buttonBlock);
        buttonChatMessage = view.findViewById(R.id.buttonMessage);
        userFieldTagLayout = view.findViewById(R.id.userFieldTagLayout);
        // Under this config the message button shows only for whitelisted contacts; otherwise it
        // keeps the visibility set in the layout.
        if (ConfigSetting.isFromContactId()) {
            buttonChatMessage.setVisibility(contact.isWhiteListed() ? View.VISIBLE : View.GONE);
        }
        buttonBlock.setOnClickListener(this);
        buttonChatMessage.setOnClickListener(this);

        // An exact, case-sensitive string comparison: only the literal "#FFFFFF" keeps the default
        // button backgrounds.
        if (!IntegrationManager.appHeaderColor.equals("#FFFFFF")) {
            buttonChatMessage.setBackgroundDrawable(ThemeUtils.getBgRoundedRectByTheme(getActivity(), IntegrationManager.appHeaderColor));
            buttonBlock.setBackgroundDrawable(ThemeUtils.getBgRoundedRectByTheme(getActivity(), IntegrationManager.appHeaderColor));
        }

        String headerTextColor = Utility.getStringObjectValue(IntegrationManager.configJson, "headerTextColor");
        if (!TextUtils.isEmpty(headerTextColor)) {
            // Color.parseColor throws IllegalArgumentException for a value it cannot parse, and
            // nothing here catches it.
            buttonChatMessage.setTextColor(Color.parseColor(headerTextColor));
            buttonBlock.setTextColor(Color.parseColor(headerTextColor));
        }

        // Either condition hides the button: a contact without a userId, or a build where
        // isAutoconnect() was false.
        if ((contact.userId == null) || !shouldShowBlockButton) {
            buttonBlock.setVisibility(View.GONE);
        }

        ImageView linkedImImageButton = (ImageView) view.findViewById(R.id.linkedImImageButton);
        linkedImImageButton.setOnClickListener(this);

        profileNameText.setTypeface(TypefaceUtils.getRobotoMediumTypeface(getAppContext()));
        statusText.setTypeface(TypefaceUtils.getRobotoRegularTypeface(getAppContext()));
        lastSeenText.setTypeface(Typeface.DEFAULT);
        final TextView currentStatusTitle = (TextView) view.findViewById(R.id.current_status_title);
        currentStatusTitle.setTextColor(getResources().getColor(ThemeUtils.getSecondaryColor(AuthenticatedUser.currentUser())));
    }

    /**
     * All four detail rows stay hidden until onLoadFinished finds the contact's row, so a contact
     * with no local row never shows them.
     */
    private void hideControls() {
        phoneLayout.setVisibility(View.GONE);
        statusLayout.setVisibility(View.GONE);
        mediaLayout.setVisibility(View.GONE);
        designationLayout.setVisibility(View.GONE);
    }

    /**
     * The media row stays hidden even here; onLoadFinished calls this first and then re-hides the
     * address and phone rows when their values are empty.
     */
    private void showControls() {
        phoneLayout.setVisibility(View.VISIBLE);
        statusLayout.setVisibility(View.VISIBLE);
        designationLayout.setVisibility(View.VISIBLE);
        mediaLayout.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter and hidden controls are set up before the loader starts, so onLoadFinished
        // always finds initialised views.
        setToolbarTitle();
        setProfileNameText();
        setListAdapter();
        hideControls();
        addUserFieldTagList();

        // Starts the row query whose selection argument is contact.userId; its results arrive in
        // onLoadFinished.
        initLoader(true, CONTACT_INFO_LOADER, this);
    }

    public void setToolbarTitle() {
        ((ViewContactActivity) getActivity()).setToolbarTitle(getResources().getString(R.string.menu_contact_info));
    }

    private void addUserFieldTagList() {
        // When the config hides field tags, the tag layout keeps whatever visibility it has in the
        // XML.
        if (AppConfigManager.getAppConfig().isHideFieldTag()) {
            return;
        }

        ChatManager.dbQueue.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on ChatManager.dbQueue, off the UI thread; the trailing 1 is passed to
                    // the DAO as is.
                    final ArrayList<UserFieldTag> userTagArrayList = UserFieldTagDAO.getAllUserFieldTagForUser(getActivity(), contact.getUserId(), 1);

                    // If the fragment is detached by now, getActivity() returns null and the
                    // resulting exception lands in the catch below.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The layout becomes visible whenever the list is non-empty, even if
                            // the filter below skips every tag.
                            if (userTagArrayList != null && !userTagArrayList.isEmpty()) {
                                userFieldTagLayout.setVisibility(View.VISIBLE);
                                for (UserFieldTag userFieldTag : userTagArrayList) {
                                    // A tag is skipped when it is null, has no org tag, or when
                                    // isGnHearing() is true and its id is in hideTagIdList.
                                    if (userFieldTag != null && userFieldTag.getOrgFieldTag() != null &&
                                            !(Utility.isGnHearing() && ConfigSetting.hideTagIdList.contains(userFieldTag.getTagId()))) {
                                        View userFieldTagLayoutView = UserFieldTagLayout.getUserFieldTagLayout(getActivity(), userFieldTagLayout, userFieldTag, null);
                                        userFieldTagLayoutView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                                        // Views are appended, so each call adds a full set;
                                        // onActivityCreated runs this once per created view
                                        // hierarchy.
                                        userFieldTagLayout.addView(userFieldTagLayoutView);
                                    }
                                }
                            } else {
                                userFieldTagLayout.setVisibility(View.GONE);
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh receiver is created on each resume and paired with the unregister call in
        // onPause, so at most one is registered at a time.
        updateEventReceiver = new GroupUpdateEventReceiver(eventHandler);
        getActivity().registerReceiver(updateEventReceiver,
                new IntentFilter("${applicationId}.ACTION_CLOSED_WINDOW"));
        ((AppTrackerActivity) getActivity()).invalidate();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws; registration in onResume always
        // comes before this.
        getActivity().unregisterReceiver(updateEventReceiver);
    }

    private void setListAdapter() {
        // Created with a null cursor.
        adapter = new ContactGroupsAdapter(getActivity(), null, true);
        groupsListView.setAdapter(adapter);
    }

    private void setProfileNameText() {
        if (contact == null) return;
        // The -1 argument is passed to getDisplayName as is.
        profileNameText.setText(contact.getDisplayName(-1));
        // The view named for last-seen time holds the contact's e-mail address here.
        lastSeenText.setText(Utility.getValidString(contact.emailAddress));
        Utility.removeUnderlines(lastSeenText.getText());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_view_contact_info, menu);
        //Check whether contact favorite or not
        setFavouriteMenuIcon(menu, User.isFavorite(getActivity(), contact.getUserId()));
        menu.findItem(R.id.action_clone_group).setVisible(false);
        menu.findItem(R.id.action_favorite).setVisible(AppConfigManager.getAppConfig().isShowFavourite());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        LogUtility.saveEventClickInfo(TAG + ", onOptionsItemSelected(), " + Utility.getOptionMenuTitle(item, true));
        switch (item.getItemId()) {
            case R.id.action_favorite:
                // Toggles against the stored value: a favourite is cleared with flag 0, otherwise
                // it is set with flag 1. The field and icon change before any server reply, and
                // onFinish leaves them as set.
                if (User.isFavorite(getActivity(), contact.getUserId())) {
                    contact.setIsFavorite(false);
                    //Change menu icon
                    setFavouriteMenuItemIcon(item, contact.isFavorite());
                    callFavouriteWebApi(0);
                } else {
                    contact.setIsFavorite(true);
                    //Change menu icon
                    setFavouriteMenuItemIcon(item, contact.isFavorite());
                    callFavouriteWebApi(1);
                }

                return true;

            case R.id.action_invite:
                MailUtility.inviteFriend(getActivity());
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void callFavouriteWebApi(int flag) {
        try {
            // The trailing 0 is passed to the event as is; fire() may throw, and any exception is
            // logged and its message shown.
            FavouriteClientEvent favouriteClientEvent = new FavouriteClientEvent(getActivity(), contact.getUserId(), flag, 0);
            favouriteClientEvent.setListener(this);
            favouriteClientEvent.fire();
        } catch (Exception ex) {
            LogUtility.printErrorMessage(ContactInfoFragment.class.getSimpleName(), ex);
            Utility.showMessage(getActivity(), ex.getMessage());
        }
    }

    /**
     * The bundle must carry "extra_user_details", because onCreate reads the contact from it; the
     * fragment replaces whatever occupies R.id.container.
     */
    public static ContactInfoFragment pushFragment(Context context, final Bundle bundle, boolean isAddToBackStack) {
        final ContactInfoFragment nextFragment = new ContactInfoFragment();
        nextFragment.setArguments(bundle);

        SynomexHelper.fragmentTransaction(TAG, R.id.container, nextFragment, context, isAddToBackStack);

        return nextFragment;
    }

    @Override
    public void onClick(View view) {
        String commonMessage = TAG + ", onClick(), ";
        switch (view.getId()) {
            case R.id.buttonMessage:
                LogUtility.saveEventClickInfo(commonMessage + "Button message");
                Bundle bundle = new Bundle();
                bundle.putParcelable("extra_user_details", contact);
                UserCommunicationActivity.startActivity(getActivity(), bundle);
                // Starting the chat activity and then going back closes this screen, so returning
                // from the chat skips the contact info.
                getActivity().onBackPressed();
                break;
            case R.id.buttonBlock:
                LogUtility.saveEventClickInfo(commonMessage + "Button block");
                // The confirmation dialog appears only when the label reads the block string,
                // ignoring case. Any other label unblocks directly without asking.
                if (buttonBlock.getText().toString().equalsIgnoreCase(getString(R.string.block))) {
                    showBlockUserAlertDialog();
                } else {
                    blockOrUnblockUserContact(false);
                }
                break;

            case R.id.make_call_layout:
                LogUtility.saveEventClickInfo(commonMessage + "Make call");
                // Only this branch guards against a null contact; the others assume one.
                if (contact == null) {
                    return;
                }
                Utility.makeCall(getActivity(), contact.phoneNumber);
                break;

            case R.id.all_media_layout:
                LogUtility.saveEventClickInfo(commonMessage + "All media");
                MediaFragment.newInstance(getActivity());
                break;

            case R.id.profile_pic_img_view:
                LogUtility.saveEventClickInfo(commonMessage + "Profile pic image view");
                openUserProfilePhotoView();
                break;
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Parameterised selection; the loader queries every column of the user table for this
        // userId.
        String selection = "userId =?";
        String[] selectionArgs = new String[]{contact.userId};
        return new CursorLoader(getActivity(), Tables.UserTableModel.CONTENT_URI, null, selection, selectionArgs, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        try {
            // Only the first matching row is used; with no row the controls stay hidden.
            if (cursor != null && cursor.moveToFirst()) {
                String lastSeen = cursor.getString(cursor.getColumnIndex("lastSeen"));
                String status = cursor.getString(cursor.getColumnIndex("status"));

                String phoneNo = cursor.getString(cursor.getColumnIndex("phoneNumber"));
                cursor.getString(cursor.getColumnIndex("phoneNumber"));
                String address = cursor.getString(cursor.getColumnIndex("adressBookContactName"));
                // The flag is stored as text: parseBoolean gives true only for "true" in any case,
                // so null or "1" reads as not blocked.
                boolean isBlocked = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isBlocked")));
                photoUri = cursor.getString(cursor.getColumnIndex("photoUri"));

                lastSeen = SynomexHelper.getLastSeenMessageTime(Utility.convertUTCDateToLocalDate(lastSeen));

                statusText.setText(status);
                phoneNumberText.setText(phoneNo);
                designationLayout.setText(address);

                showControls();

                if (TextUtils.isEmpty(address)) {
                    designationLayout.setVisibility(View.GONE);
                }

                if (TextUtils.isEmpty(phoneNo)) {
                    phoneLayout.setVisibility(View.GONE);
                }

                // Only the blocked case changes the label; when not blocked, the label keeps its
                // layout or previously set text.
                if (isBlocked) {
                    buttonBlock.setText(R.string.unblock);
                }

                // A null or empty name becomes "", which is passed to the image loader together
                // with the thumbnail URL taken from the contact rather than from the loaded
                // photoUri.
                final String displayName = Utility.isEmpty(contact.name) ? "" : contact.name;
                AsyncImageLoader asyncImageLoader = new AsyncImageLoader(getAppContext());

                asyncImageLoader.displayImage(contact.getProfileThumbURL(), displayName, profilePic);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The favourite event reports here, and nothing is done with its result.
     */
    @Override
    public void onFinish(com.synomex.model.Error error, Object object, WebSocketClientEvent clientEvent) {

    }

    private void showBlockUserAlertDialog() {
        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                blockOrUnblockUserContact(true);
            }
        };

        // Only the listener given here triggers the block, so the block runs only through this
        // dialog.
        Utility.showAlertMessageDialog(getActivity(), R.string.block_user_alert_msg, onClickListener);
    }

    /**
     * Requires network access and a connected socket; otherwise it shows a message (and for the
     * socket case calls retryConnect) and returns without blocking. Example for a block: the row
     * is set to true and the label to unblock; if the server errors, the row returns to false and
     * the label to block.
     */
    public void blockOrUnblockUserContact(final boolean isShouldBlocked) {
        if (!Utility.isNetworkAvailable(getAppContext())) {
            Utility.showMessage(getAppContext(), R.string.you_need_to_have_network_access_to_block_unlock_a_user);
            return;
        }

        if (!ContactManager.getInstance().isSocketIOConnected()) {
            Utility.showMessage(getAppContext(), R.string.error_msg_server_connection_error);
            ContactManager.getInstance().retryConnect();
            return;
        }

        // The local row and the button label change before the server answers. If the server
        // reports an error, a message is shown and the local change is reverted.
        User.updateUserBlockInLocalDB(getAppContext(), contact.userId, isShouldBlocked);
        buttonBlock.setText(isShouldBlocked ? R.string.unblock : R.string.block);
        ContactManager.getInstance().blockOrUnblockUserContact(contact.userId, isShouldBlocked, new ChatManager.DataListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
            }

            @Override
            public void onError(JSONObject response) {
                // The database revert runs on the callback's thread, while the label change is
                // posted to eventHandler so that the view is touched on the handler's thread.
                User.updateUserBlockInLocalDB(getAppContext(), contact.userId, !isShouldBlocked);
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        buttonBlock.setText(isShouldBlocked ? R.string.block : R.string.unblock);
                    }
                });
                try {
                    // A response without an integer statusCode throws JSONException, so no message
                    // is shown, although the revert above has already run.
                    int statusCode = response.getInt("statusCode");
                    Utility.showMessage(getAppContext(), SocketManager.getErrorMessage(statusCode));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void openUserProfilePhotoView() {
        String displayName = contact.name;
        // An empty name falls back to the contact's phone number for the photo screen title.
        displayName = TextUtils.isEmpty(displayName) ? contact.phoneNumber : displayName;

        // Without a profile picture, tapping the image does nothing.
        if (User.hasProfilePic(contact.getProfileThumbURL())) {
            UserProfilePhotoFragment.pushFragment(getActivity(), photoUri, contact.getUserId(), displayName, contact.getProfileKey(), contact.getProfileThumbURL(), false, false, null);
        }
    }

}
