/*
 * Shows the details of one group or broadcast list and lets the user act on it: view and change
 * its name and icon, see, add and remove members, mark it as a favourite, clone it, message it,
 * and delete or leave it. The group comes from the arguments or saved state in onCreate and is
 * held in the group field; onActivityCreated closes the host activity when there is none,
 * otherwise it fills the views and, for non-public groups, starts a CursorLoader whose rows feed
 * the member list. Server work goes through GroupManager, ProfileUploader and
 * FavouriteClientEvent, whose callbacks post their UI updates to uiHandler and skip them while the
 * fragment is not visible. Tapping a member opens ListDialogFragment, whose choices call back into
 * this fragment through its target-fragment link. A receiver registered in onResume and
 * unregistered in onPause forwards group events to eventHandler, which can send the user back to
 * the main screen.
 */
package com.synomex.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.synomex.App;
import com.synomex.CloneGroupActivity;
import com.synomex.MainActivity;
import com.synomex.R;
import com.synomex.TermsAndConditionAppCompactActivity;
import com.synomex.UserCommunicationActivity;
import com.synomex.UserProfileActivity;
import com.synomex.ViewContactActivity;
import com.synomex.adapter.GroupMemberAdapter;
import com.synomex.adapter.MemberContextInfoAdapter;
import com.synomex.backgroundtask.AsyncImageLoader;
import com.synomex.backgroundtask.ProfileUploader;
import com.synomex.broadcastreceiver.GroupUpdateEventReceiver;
import com.synomex.database.Tables;
import com.synomex.delegate.IManagerCallBack;
import com.synomex.delegate.IRotationChangeCallback;
import com.synomex.delegate.IUICallBack;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.displayer.RoundedBitmapDisplayer;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Group;
import com.synomex.model.Member;
import com.synomex.model.User;
import com.synomex.model.UserInfo;
import com.synomex.model.configs.ConfigSetting;
import com.synomex.model.dto.RolePermissions;
import com.synomex.pref.SynomexPref;
import com.synomex.restrequest.ServiceRequest;
import com.synomex.restrequest.ServiceResponse;
import com.synomex.service.AppConfigManager;
import com.synomex.service.ChatManager;
import com.synomex.service.GroupManager;
import com.synomex.service.IntegrationManager;
import com.synomex.synchronizer.FavouriteClientEvent;
import com.synomex.synchronizer.WebSocketClientEvent;
import com.synomex.utils.CameraManager;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.ThemeUtils;
import com.synomex.utils.TypefaceUtils;
import com.synomex.utils.Utility;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfoFragment extends BaseFragment implements View.OnClickListener,
        LoaderManager.LoaderCallbacks<Cursor>, GroupManager.IGroupOprCallback, IManagerCallBack,
        AdapterView.OnItemClickListener, BaseFragment.OnUploadListener, IUICallBack,
        IRotationChangeCallback, IWebSocketClientEvent {

    /**
     * Used both as the tag for this fragment's transactions and as the prefix of its click-log and
     * error messages.
     */
    public static final String TAG = GroupInfoFragment.class.getSimpleName();
    /**
     * Loader id shared by initLoader in onActivityCreated and by the restarts after member changes
     * and ownership transfer, so all of them reach the same member cursor.
     */
    private static final int GROUP_MEMBER_LOADER = 17;
    /**
     * Request code for the contact-insert screen opened by launchAddToContactScreen;
     * onActivityResult accepts it and does nothing more with it.
     */
    private static final int ADD_CONTACT_REQUEST = 1;

    /**
     * Action, as this exact literal, that onResume registers for; broadcasts with it reach
     * eventHandler as MSG_NAVIGATE_TO_RECENT_CHAT through GroupUpdateEventReceiver.
     */
    public static final String ACTION_NAVIGATE_TO_RECENT_CHAT = "${applicationId}.ACTION_NAVIGATE_TO_RECENT_CHAT";

    private TextView groupNameTextView;
    private TextView createdAtTextView;
    private ListView memberListView;
    private LinearLayout layout;
    private Button buttonDel, buttonMessage;
    private ImageButton buttonEdit;
    private ImageView groupIcon;
    private ProgressDialog progressDialog;
    private GroupMemberAdapter adapter;
    private Group group;
    /**
     * Created with the fragment; every background callback posts its view work here, and onPause
     * drops every pending runnable so nothing touches the views after the pause.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Filled by launchAddToContactScreen from the member chosen for the contact-insert screen.
     */
    private String selUserId, selUserPhoneNumber;
    /**
     * Type value handed to EditDialogFragment when the name editor is opened; updateGroupName
     * receives a type argument in the same form.
     */
    public static final int GROUP_NAME_TYPE = 1;
    /**
     * Copied from group.groupId in onActivityCreated and null before that; the member loader,
     * member changes, favourite requests, renames and reloads in onResume and onSuccess are all
     * keyed on it.
     */
    private String groupId;
    private CameraManager cameraManager;
    private Uri mImageCaptureUri;
    /**
     * Becomes true once setGroupIcon finds a cached bitmap for the thumbnail URL;
     * handleOnGroupIconClick then opens the photo viewer instead of the camera or gallery picker.
     */
    private boolean isGroupIconExist;
    /**
     * Layout params of the message button, reused by handleLandscapeMode to change its margins.
     */
    private LinearLayout.LayoutParams lp;
    /**
     * Whether the message button is shown; false when neither the arguments nor the saved state
     * carry the flag.
     */
    private boolean canShowMessageButton;

    /**
     * Uploader for the current icon change; set by updateGroupProfilePhoto.
     */
    private ProfileUploader profileUploader;
    /**
     * Last known orientation, read in onCreate and updated in onConfigurationChanged so
     * handleLandscapeMode can lay out the buttons.
     */
    private int currentOrientation;
    /**
     * A new receiver is made on each onResume and unregistered in onPause, so the two calls must
     * stay paired.
     */
    private GroupUpdateEventReceiver mGroupUpdateEventReceiver;

    /**
     * Opens the screen with only a group id; onCreate then looks the group up, and since no flag
     * is stored the message button stays hidden.
     */
    public static GroupInfoFragment pushFragment(Context context, String groupId, boolean addToBackStack) {
        GroupInfoFragment f = new GroupInfoFragment();
        Bundle args = new Bundle();
        args.putString("extra_group_unikey", groupId);
        f.setArguments(args);
        SynomexHelper.fragmentTransaction(TAG, R.id.container, f, context, addToBackStack);
        return f;
    }

    /**
     * Same as the id-only variant but also stores whether the message button may be shown.
     */
    public static GroupInfoFragment pushFragment(Context context, String groupId, boolean canShowMessageButton, boolean addToBackStack) {
        GroupInfoFragment f = new GroupInfoFragment();
        Bundle args = new Bundle();
        args.putString("extra_group_unikey", groupId);
        args.putBoolean("extra_can_show_msg_button", canShowMessageButton);
        f.setArguments(args);
        SynomexHelper.fragmentTransaction(TAG, R.id.container, f, context, addToBackStack);
        return f;
    }

    /**
     * Passes the whole Group as a parcelable, so onCreate needs no lookup by id.
     */
    public static GroupInfoFragment pushFragment(Context context, Group groupDetails, boolean canShowMessageButton, boolean addToBackStack) {
        GroupInfoFragment f = new GroupInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable("extra_group_details", groupDetails);
        args.putBoolean("extra_can_show_msg_button", canShowMessageButton);
        f.setArguments(args);
        SynomexHelper.fragmentTransaction(TAG, R.id.container, f, context, addToBackStack);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept across configuration changes, so fields such as group, groupId and
        // the adapter survive a rotation; onConfigurationChanged then only redoes the layout.
        setRetainInstance(true);
        setHasOptionsMenu(true);
        // Read here because onCreateView lays out the buttons before any configuration change is
        // reported.
        currentOrientation = getResources().getConfiguration().orientation;
        if (savedInstanceState != null) {
            // Saved state wins over the arguments; containsKey keeps the flag false when the key
            // was never saved.
            canShowMessageButton = savedInstanceState.containsKey("extra_can_show_msg_button") && savedInstanceState.getBoolean("extra_can_show_msg_button");
            group = savedInstanceState.getParcelable("extra_group_details");
        } else {
            canShowMessageButton = getArguments().containsKey("extra_can_show_msg_button") && getArguments().getBoolean("extra_can_show_msg_button");
            // The group is read from "extra_group_details", which only the Group overload sets.
            // The other overloads pass "extra_group_unikey", and the group is loaded from storage.
            group = getArguments().getParcelable("extra_group_details");
            // The fallback lookup only runs when no Group parcelable was passed and the id is not
            // empty; group stays null if the lookup finds nothing, and onActivityCreated then
            // finishes the activity.
            if (group == null && !TextUtils.isEmpty(getArguments().getString("extra_group_unikey"))) {
                group = Group.getGroupInfo(getArguments().getString("extra_group_unikey"));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.group_info_layout, container, false);
        // Must come before handleLandscapeMode, which uses buttonMessage and the button layout
        // bound here.
        initView(view);

        handleLandscapeMode(currentOrientation);

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_view_contact_info, menu);
        // The favourite icon mirrors group.isFavorite, and shows as not favourite while no group
        // is loaded.
        setFavouriteMenuIcon(menu, group != null && group.isFavorite);
        // Clone and favourite visibility is only set for users who are neither guests nor
        // restricted and for private or not yet loaded groups; in every other case the items keep
        // their menu-resource defaults.
        if (!AuthenticatedUser.currentUser().isGuestUser() && !AuthenticatedUser.currentUser().isRestrictedUser()) {
            if (this.group == null || !this.group.isPublic) {
                if (Utility.isAppleRuffing()) {
                    menu.findItem(R.id.action_clone_group).setVisible(false);
                } else {
                    menu.findItem(R.id.action_clone_group).setVisible(true);
                }
                boolean isShowFavourite = AppConfigManager.getAppConfig().isShowFavourite();
                menu.findItem(R.id.action_favorite).setVisible(isShowFavourite);
            }
        }
    }

    /**
     * Reapplies the saved flag and group after the view is rebuilt; here getBoolean gives false
     * when the key is absent.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (savedInstanceState != null) {
            canShowMessageButton = savedInstanceState.getBoolean("extra_can_show_msg_button");
            group = savedInstanceState.getParcelable("extra_group_details");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        LogUtility.saveEventClickInfo(TAG + ", onOptionsItemSelected(), " + Utility.getOptionMenuTitle(menuItem, true));
        switch (menuItem.getItemId()) {
            case R.id.action_favorite:
                // The local flag and the menu icon flip before the request is sent, so the UI
                // shows the new state at once; the request carries 1 to mark and 0 to unmark.
                if (group.isFavorite) {
                    group.isFavorite = false;
                    setFavouriteMenuItemIcon(menuItem, group.isFavorite);
                    callFavouriteWebApi(0);
                } else {
                    group.isFavorite = true;
                    setFavouriteMenuItemIcon(menuItem, group.isFavorite);
                    callFavouriteWebApi(1);
                }
                break;
            case R.id.action_clone_group:
                // Uses the loaded group's id, so this item needs group to be non-null.
                CloneGroupActivity.startActivity(getActivity(), group.groupId);
                break;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    /**
     * Builds a FavouriteClientEvent for groupId with the 0 or 1 flag and a fixed 1 argument, sets
     * this fragment as its listener so the result comes back to onFinish, and fires it; any
     * exception is logged and its message shown to the user.
     */
    private void callFavouriteWebApi(int isFavourite){
        try{
            FavouriteClientEvent event = new FavouriteClientEvent(getActivity(), groupId, isFavourite, 1);
            event.setListener(this);
            event.fire();
        }catch (Exception e){
            LogUtility.printErrorMessage(GroupInfoFragment.class.getSimpleName(), e);
            Utility.showMessage(getActivity(), e.getMessage());
        }
    }

    /**
     * Binds the views and wires the listeners. The edit button starts invisible and, with the icon
     * click, is enabled only when RolePermissions allows editing, so users without that permission
     * can neither rename nor change the icon.
     */
    private void initView(View view) {
        groupNameTextView = (TextView) view.findViewById(R.id.group_name_tv);
        createdAtTextView = (TextView) view.findViewById(R.id.group_created_at_tv);
        memberListView = (ListView) view.findViewById(R.id.participant_group_list);
        groupIcon = (ImageView) view.findViewById(R.id.group_iv_icon);
        groupNameTextView.setTypeface(TypefaceUtils.getRobotoMediumTypeface(getAppContext()));
        createdAtTextView.setAlpha(0.5f);
        createdAtTextView.setTypeface(Typeface.DEFAULT);
        // The member list sits inside a scrolling parent; this listener lets the list scroll on
        // its own.
        memberListView.setOnTouchListener(listViewOnTouchListener);
        memberListView.setOnItemClickListener(this);
        view.findViewById(R.id.add_participant_view).setOnClickListener(this);
        buttonDel = (Button) view.findViewById(R.id.delete_group_button);
        buttonDel.setOnClickListener(this);
        buttonMessage = (Button) view.findViewById(R.id.buttonMessage);
        layout = view.findViewById(R.id.button_layout);
        buttonEdit = view.findViewById(R.id.edit_button);
        buttonEdit.setVisibility(View.INVISIBLE);

        if (canEditGroup()) {
            buttonEdit.setVisibility(View.VISIBLE);
            buttonEdit.setOnClickListener(this);
            groupIcon.setOnClickListener(this);
        }

        // The delete button is hidden under this Utility build check and shown otherwise;
        // onActivityCreated can still hide it for guests or by app config.
        if (Utility.isAppleRuffing()) {
            buttonDel.setVisibility(View.GONE);
        } else {
            buttonDel.setVisibility(View.VISIBLE);
        }

        //Theme Integration Code[:]
        if (!IntegrationManager.appHeaderColor.equals("#FFFFFF")) {
            // The delete button gets a themed rounded background only when the header color is not
            // the white literal, while the message button below is themed in every case.
            buttonDel.setBackgroundDrawable(ThemeUtils.getBgRoundedRectByTheme(getActivity(),
                    IntegrationManager.appHeaderColor));
        }

        view.findViewById(R.id.buttonMessage).setBackgroundDrawable(ThemeUtils.getBgRoundedRectByTheme(getActivity(),
                IntegrationManager.appHeaderColor));

        changeTextColorByTheme(view);
        //Theme Integration close
    }

    /**
     * Applies one visibility to the button row, the creation line and the edit button: GONE when
     * Utility.isPartiStaff() is true, VISIBLE otherwise; the add-member control is hidden in both
     * cases.
     */
    private void showOrHideLayoutByBuild() {
        int visibity = View.VISIBLE;
        if (Utility.isPartiStaff()) {
            visibity = View.GONE;
        }
        layout.setVisibility(visibity);
        createdAtTextView.setVisibility(visibity);
        buttonEdit.setVisibility(visibity);
        setAddMemberControlVisibility(false);
    }

    private void changeTextColorByTheme(View view) {
        // Colors the participant label and count with the theme's secondary color for the current
        // user.
        int color = ContextCompat.getColor(getActivity(), ThemeUtils.getSecondaryColor(AuthenticatedUser.currentUser()));
        ((TextView) view.findViewById(R.id.participants_tv)).setTextColor(color);
        ((TextView) view.findViewById(R.id.participants_count_tv)).setTextColor(color);
    }

    /**
     * The adapter starts with no cursor; onLoadFinished swaps in the loader's rows and
     * onLoaderReset removes them.
     */
    private void setListAdapter() {
        adapter = new GroupMemberAdapter(getActivity(), null, true);
        memberListView.setAdapter(adapter);
    }

    /**
     * Does nothing while no view exists, since the control is looked up in the fragment's root
     * view.
     */
    private void setAddMemberControlVisibility(boolean isVisible) {
        if (getView() == null) {
            return;
        }
        getView().findViewById(R.id.add_participant_view).setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Also sets the click listener here, so the message button only reacts once this has run.
     */
    private void showMessageButton(boolean canShowMessageButton) {
        if (getView() == null) {
            return;
        }
        getView().findViewById(R.id.buttonMessage).setVisibility(
                canShowMessageButton ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.buttonMessage).setOnClickListener(this);
    }

    private void setDeleteButtonText(int resId) {
        buttonDel.setText(resId);
    }

    /**
     * Runs the setup that needs both the group and the created view. groupId is set before the
     * loader starts, because onCreateLoader filters on it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bound to this fragment so that the camera, gallery and crop results come back to
        // onActivityResult.
        cameraManager = new CameraManager(this);
        // Without a group nothing can be shown, so the host activity is closed and no further
        // setup runs.
        if (group == null) {
            getActivity().finish();
            return;
        }

        groupId = group.groupId;
        setGroupInfoToView();
        setGroupIcon();
        setToolbarTitle();
        // Public groups are broadcast lists: the member list is hidden and no adapter or loader is
        // made, so adapter stays null and the loader callbacks do nothing. The button text depends
        // on whether the current user is the admin.
        if (group.isPublic) {
            hideMemberListUI();
            setDeleteButtonText(group.isGroupAdmin() ?
                    R.string.delete_broadcast_list : R.string.leave_broadcast);
        } else {
            setDeleteButtonText(group.isGroupAdmin() ?
                    R.string.delete_and_exit_group : R.string.leave_group);
            // to set adapter for Group Member list view
            setListAdapter();
            // Only the admin sees the add-member control; updateUI recomputes this after an
            // ownership transfer.
            setAddMemberControlVisibility(group.isGroupAdmin());
            // initialize member loader
            getLoaderManager().initLoader(GROUP_MEMBER_LOADER, null, this);
        }
        // Guests get neither the delete button nor the message button; others may still lose the
        // delete button through the app config.
        if (AuthenticatedUser.currentUser().isGuestUser()) {
            buttonDel.setVisibility(View.GONE);
        } else {
            if (AppConfigManager.getAppConfig().isHideDeleteButton()) {
                buttonDel.setVisibility(View.GONE);
            }
            showMessageButton(canShowMessageButton);
        }
    }

    /**
     * Casts the host to ViewContactActivity, so this fragment must be hosted by that activity; the
     * title says broadcast info or group info.
     */
    public void setToolbarTitle() {
        if (group.isPublic) {
            ((ViewContactActivity)getActivity()).setToolbarTitle(getAppContext().getResources().getString(R.string.broadcast_info));
        } else {
            ((ViewContactActivity)getActivity()).setToolbarTitle(getAppContext().getResources().getString(R.string.menu_group_info));
        }
    }

    /**
     * Hides the whole participants widget; returns early when the view does not exist yet.
     */
    private void hideMemberListUI() {
        View rootView = getView();
        if (rootView == null) {
            return;
        }
        rootView.findViewById(R.id.custom_group_participants_widget).setVisibility(View.GONE);
    }

    /**
     * Starts the asynchronous image display, then checks the memory cache for the thumbnail URL; a
     * cached bitmap marks the icon as existing. Exceptions are only printed.
     */
    private void setGroupIcon() {
        try {
            setGroupProfileToView(getAppContext(), group, groupIcon);
            Bitmap bitmap = App.getInstance().addOrGetBitmapFromMemCache(group.groupProfileThumbURL);
            if (bitmap != null) {
                isGroupIconExist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setGroupProfileToView(Context context, Group group, ImageView groupIconImageView) {
        if (group != null) {
            // An empty name is passed when the group has none; the loader gets the name along with
            // the thumbnail URL.
            String name = Utility.isEmpty(group.name) ? "" : group.name;
            new AsyncImageLoader(context).displayImage(group.groupProfileThumbURL, name, groupIconImageView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_participant_view:
                LogUtility.saveEventClickInfo(TAG + ", onClick(), Add participant view");
                openAddSingleMemberFragment();
                break;
            case R.id.buttonMessage:
                LogUtility.saveEventClickInfo(TAG + ", onClick(), Button message");
                // The message button opens the chat for this group, using the group's name, id and
                // allowed transmission types, then closes the current activity.
                UserInfo userInfo = new UserInfo();
                userInfo.name = group.name;
                userInfo.groupId = group.groupId;
                userInfo.allowedTransmissionMediumType = group.allowTransmissionType;
                Bundle bundle = new Bundle();
                bundle.putParcelable("extra_user_details", userInfo);
                UserCommunicationActivity.startActivity(getActivity(), bundle);
                getActivity().finish();
                break;
            case R.id.delete_group_button:
                LogUtility.saveEventClickInfo(TAG + ", onClick(), DELETE AND EXIT GROUP");
                // The alert text is picked by getAlertMsgResIdForGroup and formatted with the name
                // shown on screen; confirming runs deleteGroupListener.
                Utility.showAlertMessageDialogAppCompact(getActivity(), String.format(
                        getResources().getString(getAlertMsgResIdForGroup(group)),
                        groupNameTextView.getText().toString()), deleteGroupListener);
                break;
            case R.id.edit_button:
                LogUtility.saveEventClickInfo(TAG + ", onClick(), EDIT GROUP IMAGE");
                // The name editor is opened with the current name and GROUP_NAME_TYPE;
                // setTargetFragment lets the dialog reach this fragment.
                BaseFragment dialog = EditDialogFragment.newInstance(getString(group.isPublic ?
                                R.string.edit_broadcast_name_screen_title :
                                R.string.edit_group_name_screen_title),
                        groupNameTextView.getText().toString(),
                        GROUP_NAME_TYPE);
                dialog.setTargetFragment(this, 0);
                SynomexHelper.fragmentTransaction(EditDialogFragment.TAG, R.id.container, dialog,
                        getActivity(), true);
                break;
            case R.id.group_iv_icon:
                LogUtility.saveEventClickInfo(TAG + ", onClick(), Group icon");
                handleOnGroupIconClick();
                break;
            default:
                break;
        }
    }

    /**
     * With a cached icon the tap opens the profile photo screen for the group; otherwise it starts
     * the capture or gallery flow that ends in onActivityResult.
     */
    private void handleOnGroupIconClick() {
        if (isGroupIconExist) {
            Bundle bundleData = UserProfilePhotoFragment.createProfilePhotoBundleData(group.profilePicPath,
                    groupId, group.name, group.groupProfileKey, group.groupProfileThumbURL,
                    true, group.isPublic, null);
            UserProfileActivity.launchUserProfileActivity(getActivity(), bundleData);
        } else {
            cameraManager.captureImageInitialization(getActivity(), this);
        }
    }

    /**
     * Builds the subtitle from the admin's name and the creation time. When the admin id equals
     * the stored user id the "you" label is used, else the display name looked up by id; the UTC
     * creation date is turned into local time before formatting.
     */
    private void setGroupInfoToView() {
        String adminDisplayName;
        SynomexPref pref = new SynomexPref(getActivity());
        if (group.adminUserId != null && group.adminUserId.equals(pref.getUserId())) {
            adminDisplayName = Utility.getResString(R.string.label_you);
        } else {
            adminDisplayName = User.getDisplayName(getActivity(), group.adminUserId);
        }

        String groupName = TextUtils.isEmpty(group.name) ? "" : group.name;
        groupNameTextView.setText(groupName);
        String admingName = TextUtils.isEmpty(adminDisplayName) ? "" : adminDisplayName;
        String msg = String.format(getString(R.string.created_on_xx), admingName, SynomexHelper.showGroupCreatedTime(
                Utility.convertUTCDateToLocalDate(group.createdAt)));
        createdAtTextView.setText(msg);
    }

    public void removeGroupMember(final Member member) {
        String message = getString(R.string.remove_xx_from_xx_group);

        // This local group holds only the member being removed and shadows the field of the same
        // name.
        final Group group = createGroupObject(member);
        // On confirmation the removal is sent with this fragment as callback, so the result
        // arrives in onRequestResponseSuccess or onRequestFailed.
        Utility.showAlertMessageDialogAppCompact(getActivity(), String.format(message, member.name, group.name),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        GroupManager.getInstance().removeGroupMembers(group, GroupInfoFragment.this);
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Builds a request-only Group holding groupId, the name as shown on screen, so an unsaved
     * rename is used, and a list with this one member.
     */
    private Group createGroupObject(Member member) {
        Group group = new Group();
        group.groupId = groupId;
        String groupNameFromView = TextUtils.isEmpty(groupNameTextView.getText().toString()) ? "" : groupNameTextView.getText().toString();
        group.name = groupNameFromView;
        group.groupMembers = new ArrayList<>();
        group.groupMembers.add(member);
        return group;
    }

    /**
     * Same as the single-member version, but copies every given member into the list.
     */
    private Group createGroupObject(ArrayList<Member> members) {
        Group group = new Group();
        group.groupId = groupId;
        String groupNameFromView = TextUtils.isEmpty(groupNameTextView.getText().toString()) ? "" : groupNameTextView.getText().toString();
        group.name = groupNameFromView;
        group.groupMembers = new ArrayList<>();
        group.groupMembers.addAll(members);
        return group;
    }

    /**
     * Checks the network before showing the progress dialog, so no dialog is left open when
     * offline; the member takes its display name from the user info.
     */
    public void addNewParticipant(UserInfo userInfo) {
        if (!Utility.isNetworkAvailable(getAppContext())) {
            Utility.showMessage(getAppContext(), R.string.network_connection_not_available);
            return;
        }
        showProgressDialog();
        Member member = new Member();
        member.userId = userInfo.userId;
        member.groupId = groupId;
        member.phoneNumber = userInfo.phoneNumber;
        member.name = userInfo.getDisplayName(-1);
        Group group = createGroupObject(member);
        GroupManager.getInstance().addGroupMember(group, this);
    }


    /**
     * Adds several users at once: offline or empty input returns before any dialog, and each
     * UserInfo becomes a Member of this group.
     */
    public void addNewParticipant(ArrayList<UserInfo> members) {
        if (!Utility.isNetworkAvailable(getAppContext())) {
            Utility.showMessage(getAppContext(), R.string.network_connection_not_available);
            return;
        }
        if (members == null || members.isEmpty()) {
            return;
        }
        showProgressDialog();
        if (members == null) {
            return;
        }
        ArrayList<Member> listMembers = new ArrayList<>();
        for (UserInfo userInfo : members) {
            Member member = new Member();
            member.userId = userInfo.userId;
            member.groupId = groupId;
            member.phoneNumber = userInfo.phoneNumber;
            member.name = userInfo.getDisplayName(-1);
            listMembers.add(member);
        }
        Group group = createGroupObject(listMembers);
        // Sends all members in one request; the true argument is passed to addDeleteGroupMember as
        // given.
        GroupManager.getInstance().addDeleteGroupMember(group, true, this);
    }

    /**
     * Stores the new dialog in progressDialog, replacing any earlier reference; below Lollipop its
     * window background is made transparent.
     */
    private void showProgressDialog() {
        progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.please_wait_a_moment));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Safe to call twice, as the success callbacks do, since it only dismisses a dialog that is
     * still showing.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Queries member details for one group: rows match groupRefId, have isDelete equal to the
     * string "false" and deletedDate 0. For groupId "g1" the arguments are {"g1", "false"}.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        String whereClause = "groupRefId =? AND isDelete =? AND deletedDate = 0";

        String[] filterArgs = new String[]{String.valueOf(groupId), Boolean.toString(false)};
        return new CursorLoader(getActivity(),
                Tables.GroupMemberTableModel.CONTENT_URI_GET_MEMBER_DETAILS,
                null,
                whereClause,
                filterArgs,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // For broadcast lists adapter is null, so results are ignored and no count is shown.
        if (adapter != null) {
            adapter.swapCursor(cursor);
            showGroupMemberCount();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Releases the old cursor when the loader is reset.
        if (adapter != null) {
            adapter.swapCursor(null);
        }
    }

    /**
     * Shows the adapter's row count with a space on each side, so 3 rows give " 3 "; with 0 rows
     * the previous text stays.
     */
    private void showGroupMemberCount() {
        int count = adapter.getCount();
        if (count > 0) {
            TextView textView = (TextView) getView().findViewById(R.id.participants_count_tv);
            textView.setText(String.format(" %s ", String.valueOf(count)));
        }
    }

    /**
     * The progress dialog is dismissed here and again inside the posted runnable, which covers a
     * dialog still showing when the runnable runs. After a member change the loader restarts so
     * the list is read again from the database.
     */
    @Override
    public void onRequestResponseSuccess(GroupManager.GroupOperations operation) {
        switch (operation) {
            case ADD_GROUP_MEMBER:
            case ADD_REMOVE_GROUP_MEMBER:
            case REMOVE_GROUP_MEMBER:
                dismissProgressDialog();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isVisible()) {
                            return;
                        }
                        dismissProgressDialog();
                        initLoader(true, GROUP_MEMBER_LOADER, GroupInfoFragment.this);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            adapter.notifyDataSetInvalidated();
                        }
                    }
                });
                break;
            // Deleting or leaving the group sends the user back to the main screen.
            case REMOVE_GROUP:
            case LEAVE_BROADCAST:
                navigateToMainActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Posted to uiHandler; it does nothing when the fragment is hidden or detached.
     */
    private void navigateToMainActivity() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isVisible() || getActivity() == null) {
                    return;
                }
                MainActivity.launchMainActivity(getActivity());
            }
        });
    }

    /**
     * Member operation failures only close the progress dialog; a failed delete or leave shows a
     * message if the fragment is still visible.
     */
    @Override
    public void onRequestFailed(GroupManager.GroupOperations operation) {
        switch (operation) {
            case ADD_GROUP_MEMBER:
            case REMOVE_GROUP_MEMBER:
            case ADD_REMOVE_GROUP_MEMBER:
                dismissProgressDialog();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isVisible()) {
                            return;
                        }
                        dismissProgressDialog();
                    }
                });
                break;
            case REMOVE_GROUP:
            case LEAVE_BROADCAST:
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isVisible()) {
                            return;
                        }
                        Utility.showMessage(getAppContext(), R.string.failed_delete_group);
                    }
                });
                break;
        }
    }

    /**
     * The admin deletes the whole group; any other member resigns from it. Both send the result to
     * this fragment's GroupManager callbacks.
     */
    private DialogInterface.OnClickListener deleteGroupListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            if (group.isGroupAdmin()) {
                GroupManager.getInstance().removeGroup(group.groupId, GroupInfoFragment.this);
            } else {
                GroupManager.getInstance().resignFromGroup(group.groupId, GroupInfoFragment.this);
            }
        }
    };

    /**
     * On touch down the parent is told not to intercept, so the list keeps the gesture; on touch
     * up the parent may intercept again. The event is always forwarded to the list and reported as
     * handled.
     */
    private View.OnTouchListener listViewOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            // Disallow ScrollView to intercept touch events.
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    // Allow ScrollView to intercept touch events.
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
            // Handle ListView touch events.
            v.onTouchEvent(event);
            return true;
        }
    };

    /**
     * Renames the group on the server. It stops early when there is no network, or when the socket
     * is not connected, in which case it asks for a reconnect and shows an error. The name shown
     * before the call is kept so a failed rename can put it back.
     */
    public void updateGroupName(int type, final String groupName) {
        if (!Utility.isNetworkAvailable(getAppContext())) {
            Utility.showMessage(getAppContext(), R.string.network_connection_not_available);
            return;
        }
        if (!GroupManager.getInstance().isSocketIOConnected()) {
            GroupManager.getInstance().retryConnect();
            Utility.showMessage(getAppContext(), R.string.error_msg_server_connection_error);
            return;
        }
        final String previousName = groupNameTextView.getText().toString();
        GroupManager.getInstance().updateGroupName(groupId, groupName, new ChatManager.DataListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject o) {
                LogUtility.printInfoMessage(TAG + ":updateGroupName :: onSuccess");
                // On success the new name is written to the database, shown on screen and
                // broadcast as a profile update for this group id.
                Group.updateGroupName(groupId, groupName);
                updateGroupNameUI(groupName);
                Utility.updateProfileBroadcastReceiver(groupId, groupName);
            }

            @Override
            public void onError(final JSONObject o) {
                LogUtility.printInfoMessage(TAG + ":updateGroupName :: onError");
                String value = TextUtils.isEmpty(previousName) ? "" : previousName;
                updateGroupNameUI(value);
                Utility.showMessage(getAppContext(), R.string.failed_update_group);
            }
        });
    }

    /**
     * Posts the change to uiHandler and skips it if the fragment is not visible by the time it
     * runs.
     */
    protected void updateGroupNameUI(final String groupName) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isVisible()) {
                    return;
                }
                groupNameTextView.setText(groupName);
            }
        });
    }


    /**
     * Only RESULT_OK results are handled. The icon flow runs in steps: a camera or gallery result
     * starts cropping with the group name as file name, and the crop result starts the upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
            case Activity.RESULT_OK:
                break;
            default:
                return;
        }
        switch (requestCode) {
            case ADD_CONTACT_REQUEST:
                break;
            case CameraManager.REQUEST_IMAGE_CAPTURE:
                // picture taken with the camera
                try {
                    // The camera wrote to the output uri the manager already holds.
                    mImageCaptureUri = cameraManager.getOutputUri();
                    cameraManager.setFileName(group.name);
                    cameraManager.doCrop(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case CameraManager.REQUEST_GALLERY_CONTENT:
                // picture picked from the gallery
                try {
                    if (data == null) {
                        return;
                    }
                    // A gallery pick brings its uri in the intent; it becomes the manager's output
                    // uri before cropping.
                    mImageCaptureUri = data.getData();
                    cameraManager.setOutputUri(mImageCaptureUri);
                    cameraManager.setFileName(group.name);
                    cameraManager.doCrop(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case CameraManager.REQUEST_CROP_FROM_CAMERA:
                // cropped picture
                try {
                    if (data == null) {
                        Utility.showMessage(getAppContext(), getAppContext().getString(R.string.picture_load_failed));
                        return;
                    }
                    // The crop result carries the cropped image uri under "return-data", the file
                    // path under "cropped-image-path" and the bitmap under "data"; a missing uri
                    // ends the flow with an error message.
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Uri croppedImageUri = extras.getParcelable("return-data");
                        String croppedImageFilePath = extras.getString("cropped-image-path");

                        if (!Utility.isNetworkAvailable(getAppContext())) {
                            Utility.showMessage(getAppContext(), R.string.network_connection_not_available);
                            return;
                        }

                        if (croppedImageUri == null) {
                            Utility.showMessage(getAppContext(), getAppContext().getString(R.string.picture_load_failed));
                            return;
                        }

                        // The icon is dimmed to 0.4 alpha and made unclickable while uploading;
                        // the success and failure callbacks set it back to full alpha and
                        // clickable.
                        groupIcon.setAlpha(0.4f);
                        groupIcon.setClickable(false);

                        Bitmap bitmap = extras.getParcelable("data");
                        groupIcon.setImageBitmap(bitmap);
                        new RoundedBitmapDisplayer(4).display(bitmap, groupIcon);

                        // The upload uses the cropped file path, not the uri.
                        updateGroupProfilePhoto(croppedImageFilePath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Handles a finished icon upload: the saved file path comes from the group name through
     * CameraManager, then the date and path are stored and the icon refreshed.
     */
    @Override
    public void onSuccess(ServiceResponse response) {
        if (group == null) {
            return;
        }
        Utility.showMessage(getAppContext(), getAppContext().getString(R.string.group_icon_updated));
        String path = CameraManager.setUpCroppedFile(group.name).getAbsolutePath();
        processGroupProfileUpdatedResponse(getActivity(), path, response, group, groupIcon);
        setGroupIcon();
    }

    /**
     * Restores the icon to full alpha and clickable and shows the default contact picture in a
     * rounded frame.
     */
    @Override
    public void onFailure(ServiceResponse response) {
        Utility.showMessage(getAppContext(), getString(R.string.group_icon_update_failed));
        groupIcon.setAlpha(1f);
        groupIcon.setClickable(true);
        Drawable drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(
                getResources(), R.drawable.ic_contact_picture));
        new RoundedBitmapDisplayer(4).display(((BitmapDrawable) drawable).getBitmap(), groupIcon);
    }

    /**
     * Takes the image update date from the server response or, when absent, from the current time
     * formatted as a UTC ISO timestamp, then saves the date and path on the group. The cache and
     * view are only updated when an activity is given.
     */
    public static void processGroupProfileUpdatedResponse(Activity activity, String path, ServiceResponse response,
                                                          Group group, ImageView profileImageView) {
        group.imageUpdateDate = getGroupProfileUpdatedImageDate(response);
        group.profilePicPath = path;
        if (group.imageUpdateDate == null) {
            group.imageUpdateDate = Utility.convertToUTCTimeZone(SynomexHelper.getCurrentDateTimeInMS(),
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        }

        group.updateGroupProfilePictureDateAndPath();
        if (activity != null && activity instanceof Activity) {
            UserProfileFragment.updateBitMapInCache(group.groupId, path, profileImageView);
            profileImageView.setAlpha(1f);
            profileImageView.setClickable(true);
        }
    }

    /**
     * Uses the current time as update date and the cropped-file path derived from the group name,
     * then updates the cache under both the group id and the thumbnail URL.
     */
    public static void processGroupProfileUpdatedResponse(Activity activity, Group group, ImageView profileImageView) {
        String path = CameraManager.setUpCroppedFile(group.name).getAbsolutePath();
        group.profilePicPath = path;
        group.imageUpdateDate = Utility.convertToUTCTimeZone(SynomexHelper.getCurrentDateTimeInMS(),
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

        group.updateGroupProfilePictureDateAndPath();
        if (activity != null && activity instanceof Activity) {
            UserProfileFragment.updateBitMapInCache(group.groupId, path, profileImageView);
            UserProfileFragment.updateBitMapInCache(group.groupProfileThumbURL, path, profileImageView);
            profileImageView.setAlpha(1f);
            profileImageView.setClickable(true);
        }
    }

    /**
     * Parses the response body as JSON and returns its "imageUpdateDate" value; a parse error is
     * printed and gives null, which the caller replaces with the current time.
     */
    public static String getGroupProfileUpdatedImageDate(ServiceResponse response) {
        try {
            JSONObject joApis = new JSONObject(response.getResponseString());
            final String key = "imageUpdateDate";
            return (String) Utility.getJsonObjectValue(joApis, key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Opens the member picker for this group with this fragment as target, adding the transaction
     * to the back stack.
     */
    private void openAddMemberFragment() {
        AddGroupMemberFragment groupMemberFragment = AddGroupMemberFragment.newInstance(groupId, group.name);
        groupMemberFragment.setTargetFragment(this, 0);
        SynomexHelper.fragmentTransaction(TAG, R.id.container, groupMemberFragment,
                getActivity(), true);
    }

    /**
     * The add-participant control opens this people picker; setTargetFragment lets the picker
     * reach this fragment.
     */
    private void openAddSingleMemberFragment() {
        SelectPeopleFragment selectPeopleFragment = SelectPeopleFragment.newInstance(groupId, group.name);
        selectPeopleFragment.setTargetFragment(this, 0);
        SynomexHelper.fragmentTransaction(TAG, R.id.container, selectPeopleFragment,
                getActivity(), true);
    }

    /**
     * Dialog listing the actions for one tapped member. Its target fragment is the
     * GroupInfoFragment that opened it, which carries out removal, ownership transfer and contact
     * insertion.
     */
    public static class ListDialogFragment extends DialogFragment implements
            AdapterView.OnItemClickListener {

        private UserInfo userInfo;
        private String groupId;

        /**
         * The user and group id travel as arguments, so the dialog can read them again after being
         * recreated.
         */
        public static ListDialogFragment newInstance(UserInfo userInfo, String groupId) {
            ListDialogFragment frag = new ListDialogFragment();
            Bundle args = new Bundle();
            args.putParcelable("extra_user_details", userInfo);
            args.putString("extra_group_unikey", groupId);
            frag.setArguments(args);

            return frag;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.list_content, container, false);
            mylist = (ListView) view.findViewById(android.R.id.list);

            // The title bar is removed here, before the dialog's content is shown.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            return view;
        }

        /**
         * The list view from the inflated layout, filled in onActivityCreated.
         */
        ListView mylist;

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            userInfo = getArguments().getParcelable("extra_user_details");
            groupId = getArguments().getString("extra_group_unikey");
            ArrayList<MemberContextInfo> listItems = getListItems(userInfo);
            if (listItems == null) {
                return;
            }
            MemberContextInfoAdapter infoAdapter = new MemberContextInfoAdapter(getActivity(), listItems);
            mylist.setAdapter(infoAdapter);
            mylist.setOnItemClickListener(this);
        }

        /**
         * Options in order: message always; call only with a phone number; view unless contact
         * info is blocked. Guests and restricted users stop there. If userInfo.isGroupAdmin is
         * true, meaning the current user is the admin, remove is added, and transfer too unless
         * the member is a guest or restricted; an admin tapping a regular member with a phone gets
         * five rows.
         */
        private ArrayList<MemberContextInfo> getListItems(UserInfo userInfo) {
            ArrayList<MemberContextInfo> list = new ArrayList<>();
            String name = userInfo.getDisplayName(-1);
            list.add(new MemberContextInfo(MemberContextInfo.MemberContextType.MESSAGE,
                    String.format(getString(R.string.message_xx), name)));
            if (!TextUtils.isEmpty(userInfo.getPhoneNumber())) {
                list.add(new MemberContextInfo(MemberContextInfo.MemberContextType.CALL,
                        String.format(getString(R.string.call_xx), name)));
            }
            if (!AppConfigManager.getAppConfig().isBlockContactInfo()) {
                list.add(new MemberContextInfo(MemberContextInfo.MemberContextType.VIEW,
                        String.format(getString(R.string.view_xx), name)));
            }

            if (AuthenticatedUser.currentUser().isGuestUser() || AuthenticatedUser.currentUser().isRestrictedUser()) {
                return list;
            }

            if (userInfo.isGroupAdmin) {
                list.add(new MemberContextInfo(MemberContextInfo.MemberContextType.REMOVE_MEMBER,
                        String.format(getString(R.string.remove_xx_from_group), name)));
                if (!userInfo.isGuestUser() && !userInfo.isRestrictedUser()) {
                    list.add(new MemberContextInfo(MemberContextInfo.MemberContextType.TRANSFER_OWNER_SHIP,
                            getString(R.string.transfer_group_ownership_to_xx)));
                }
            }
            return list;
        }

        /**
         * The dialog closes before the action runs; a null item is ignored.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            dismiss();
            MemberContextInfo memberContextInfo = (MemberContextInfo) parent.getAdapter().getItem(position);
            if (memberContextInfo == null) {
                return;
            }
            onContextSelectedItem(memberContextInfo);
        }

        /**
         * Runs the chosen action for the member whose info came in the arguments.
         */
        public void onContextSelectedItem(MemberContextInfo memberContextInfo) {
            if (userInfo == null) {
                return;
            }
            Bundle b = new Bundle();
            b.putParcelable("extra_user_details", userInfo);
            Fragment fragment = getTargetFragment();
            LogUtility.saveEventClickInfo(GroupInfoFragment.TAG + ", onContextSelectedItem()");
            switch (memberContextInfo.type) {
                case MESSAGE:
                    // In contact-id mode, messaging only works for users in the contact list;
                    // otherwise a toast explains why. In both allowed paths two back-stack entries
                    // are popped before the chat opens.
                    if (ConfigSetting.isFromContactId()) {
                        if (ConfigSetting.getContactListIdForUser().contains(userInfo.getUserId())) {
                            getActivity().getFragmentManager().popBackStack();
                            getActivity().getFragmentManager().popBackStack();
                            UserCommunicationActivity.startActivity(getActivity(), b);

                        } else {
                            Toast.makeText(getActivity(), "User is not in your contact list", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        getActivity().getFragmentManager().popBackStack();
                        getActivity().getFragmentManager().popBackStack();
                        UserCommunicationActivity.startActivity(getActivity(), b);
                    }
                    break;
                case CALL:
                    // Without a phone number the call is skipped.
                    if (userInfo.phoneNumber == null) {
                        return;
                    }
                    Utility.makeCall(getActivity(), userInfo.phoneNumber);
                    break;
                case VIEW:
                    // In contact-id mode the profile is shown only when the member's privacy
                    // allows it: a local HTML page is opened with the query mode, which defaults
                    // to "mylist" when empty, the stored auth values and the member's id as query
                    // parameters. Otherwise the contact info fragment is pushed.
                    if (ConfigSetting.isFromContactId()) {
                        if (User.canShow(userInfo.getPrivacy_aboutMe(), userInfo.isWhiteListed())) {
                            try {
                                JSONObject paylod = new JSONObject();
                                SynomexPref pref = new SynomexPref(getActivity());
                                Uri file = Uri.fromFile(new File(Utility.getHtmlDirFromSandbox() +
                                        File.separator + "profiledetails_5b641c648597751469bdc640.html"));
                                String strPath = file.toString();
                                String url = strPath + "?queryMode=" + (TextUtils.isEmpty(Utility.getPaypalPageName("queryMode")) ? "mylist" : Utility.getPaypalPageName("queryMode"));
                                String value = url + "&tokenKey=" + pref.getValue("authToken") + "&secretKey=" + pref.getValue("authSecretKey") + "&userID=" + userInfo.getUserId();

                                paylod.put("url", value);
                                paylod.put("isHideText", true);
                                paylod.put("title", "View profile");

                                TermsAndConditionAppCompactActivity.startActivity(getActivity(), true, paylod);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        ContactInfoFragment.pushFragment(getActivity(), b, true);
                    }
                    break;
                case ADD_TO_CONTACT:
                    // Each fragment-based action needs the target to be a GroupInfoFragment and
                    // stops silently otherwise.
                    if (fragment == null || !(fragment instanceof GroupInfoFragment)) {
                        return;
                    }
                    ((GroupInfoFragment) fragment).launchAddToContactScreen(userInfo);
                    break;
                case REMOVE_MEMBER:
                    if (fragment == null || !(fragment instanceof GroupInfoFragment)) {
                        return;
                    }
                    // The member is built from the id, group and display name only, which is all
                    // removeGroupMember uses.
                    Member member = new Member();
                    member.userId = userInfo.userId;
                    member.groupId = groupId;
                    member.name = userInfo.getDisplayName(-1);
                    ((GroupInfoFragment) fragment).removeGroupMember(member);
                    break;
                case TRANSFER_OWNER_SHIP:
                    if (fragment == null || !(fragment instanceof GroupInfoFragment)) {
                        return;
                    }
                    ((GroupInfoFragment) fragment).transferGroupOwnershipToOtherMember(userInfo);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * One row of the member action list: the action type and the text shown for it.
     */
    public static class MemberContextInfo {
        public MemberContextType type;
        public String text;

        public MemberContextInfo(MemberContextType type, String text) {
            this.type = type;
            this.text = text;
        }

        public enum MemberContextType {MESSAGE, CALL, VIEW, ADD_TO_CONTACT, REMOVE_MEMBER, TRANSFER_OWNER_SHIP, CLONE_GROUP}
    }

    /**
     * Opens the system contact editor prefilled with the member's name and phone, asking it to
     * finish after saving.
     */
    public void launchAddToContactScreen(UserInfo userInfo) {
        selUserId = userInfo.userId;
        selUserPhoneNumber = userInfo.phoneNumber;
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        intent.putExtra("finishActivityOnSaveCompleted", true);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, userInfo.name);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, userInfo.phoneNumber);
        startActivityForResult(intent, ADD_CONTACT_REQUEST);
    }

    public void transferGroupOwnershipToOtherMember(UserInfo userInfo) {
        // The member is loaded from the database before confirmation; the request is only sent
        // after the user agrees, with the progress dialog shown first.
        final Member member = Member.getGroupMember(getAppContext(), groupId, userInfo.userId);
        Utility.showAlertMessageDialogAppCompact(getActivity(), String.format(getAppContext().getString(
                R.string.are_you_sure_to_transfer_xx_ownership_to_xx), group.name, userInfo.name),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        progressDialog = ProgressDialog.show(getActivity(), "",
                                getAppContext().getString(R.string.please_wait_a_moment));
                        callTansferOwnerShip(groupId, member);
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Asks the server to make the given member admin. On success the group's admin id is updated
     * in memory and in the database before the UI is refreshed.
     */
    protected void callTansferOwnerShip(final String groupId, final Member member) {
        GroupManager.getInstance().transferOwnerShip(groupId, member, new ChatManager.DataListener<JSONObject>() {

            @Override
            public void onSuccess(JSONObject jsonObject) {
                group.adminUserId = member.userId;
                Group.updateGroupAdminUserId(groupId, group.adminUserId);
                updateUI(true);
            }

            @Override
            public void onError(JSONObject jsonObject) {
                updateUI(false);
            }
        });
    }

    /**
     * Runs on uiHandler and only while visible. After a transfer the current user is no longer
     * admin, so the add control is hidden and the button text becomes "leave group"; the loader
     * then restarts to show the new admin.
     */
    protected void updateUI(final boolean isSuccess) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!isVisible()) {
                    return;
                }

                dismissProgressDialog();

                if (!isSuccess) {
                    Utility.showMessage(getAppContext(), getAppContext().getString(R.string.failed_to_transfer_ownership));
                    return;
                }

                setAddMemberControlVisibility(group.isGroupAdmin());
                setDeleteButtonText(group.isGroupAdmin() ?
                        R.string.delete_and_exit_group : R.string.leave_group);
                initLoader(true, GROUP_MEMBER_LOADER, GroupInfoFragment.this);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * The dialog opens only when, in contact-id mode, the member is in the contact list, or when
     * the member's privacy settings allow showing them; otherwise the tap does nothing.
     */
    private void showDialogFragment(UserInfo userInfo, String groupId) {
        FragmentManager fm = getFragmentManager();
        if ((ConfigSetting.isFromContactId() && ConfigSetting.getContactListIdForUser().contains(userInfo.getUserId()))
                || User.canShow(userInfo.getPrivacy_aboutMe(), userInfo.isWhiteListed())) {
        } else {
            return;
        }
        ListDialogFragment listDialogFragment = ListDialogFragment.newInstance(userInfo, groupId);
        listDialogFragment.setTargetFragment(this, 0);
        listDialogFragment.show(fm, "dialog");
    }

    /**
     * Turns the tapped cursor row into a UserInfo. When the helper gives no user or no id, the id,
     * phone, name and thumbnail are read straight from the row's columns. Taps on the current user
     * are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = parent.getAdapter();
        Cursor cursor = (Cursor) adapter.getItem(position);
        if (cursor != null) {
            UserInfo userInfo = UserInfo.getUserInfoFromCursor(cursor);
            // create UserInfo object with the basic user info
            if (userInfo == null || userInfo.userId == null) {
                if (userInfo == null) {
                    userInfo = new UserInfo();
                }
                userInfo.userId = cursor.getString(cursor.getColumnIndex("memberId"));
                userInfo.phoneNumber = cursor.getString(cursor.getColumnIndex("userPhone"));
                userInfo.name = cursor.getString(cursor.getColumnIndex("userName"));
                userInfo.profileThumbURL = cursor.getString(cursor.getColumnIndex("groupProfileThumbURL"));
            }
            if (Utility.isCurrentUser(userInfo.userId)) {
                return;
            }
            // Here isGroupAdmin tells whether the current user administers the group; the dialog
            // uses it to offer remove and transfer.
            userInfo.isGroupAdmin = Utility.isCurrentUser(group.adminUserId);
            showDialogFragment(userInfo, groupId);
            LogUtility.saveEventClickInfo(TAG + ", onItemClick()");
        }
    }

    private boolean canEditGroup() {
        // Editing is decided by RolePermissions alone.
        return RolePermissions.canEditGroup();
    }

    /**
     * Starts an icon upload unless this group's uploader is already running, in which case the new
     * file is dropped. Each upload gets a fresh random key; this fragment receives both the
     * upload-finish callback and the success or failure callbacks.
     */
    private void updateGroupProfilePhoto(String filePath) {
        try {
            profileUploader = ProfileUploader.getInstance(group);
            if (profileUploader.isRunningTask()) {
                return;
            }
            profileUploader.setFilePath(filePath);
            profileUploader.setKey(Utility.getRandomUUID());
            profileUploader.addListener(this);
            profileUploader.setUiCallBack(this);
            profileUploader.startUpload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUploadFinish(ServiceRequest serviceRequest, com.synomex.model.Error error) {
        // Only errors show a message here, worded for a broadcast list or a group; success is
        // handled in onSuccess.
        if (error != null) {
            Utility.showMessage(getAppContext(), getAppContext().getResources().getString(
                    group != null && group.isPublic ?
                            R.string.broadcast_icon_update_failed :
                            R.string.group_icon_update_failed));
        }
    }


    /**
     * Called when the upload succeeds: the group is read again from the database so the new icon
     * data is used, then a message, the cache update and the icon refresh are posted.
     */
    @Override
    public void onSuccess() {
        if (!isVisible()) {
            return;
        }
        if (groupId == null) {
            return;
        }
        group = Group.getGroupInfo(groupId);
        if (group == null) {
            return;
        }

        try {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    Utility.showMessage(getAppContext(), getString(group.isPublic ?
                            R.string.broadcast_icon_updated :
                            R.string.group_icon_updated));
                    processUpdateGroupProfileResponse(group, groupIcon);
                    setGroupIcon();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogUtility.printErrorMessage(TAG, e);
        }
    }

    /**
     * If visible, shows the failure message, makes the icon clickable again and puts back the
     * cached thumbnail, or the default rounded picture when none is cached.
     */
    @Override
    public void onFailure() {
        try {
            if (isVisible()) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Utility.showMessage(getAppContext(), getString(R.string.group_icon_update_failed));
                        groupIcon.setAlpha(1f);
                        groupIcon.setClickable(true);

                        Bitmap bitmap = App.getInstance().getBitmapFromMemCache(group.groupProfileThumbURL);
                        if (bitmap == null) {
                            Drawable drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(
                                    getResources(), R.drawable.ic_contact_picture));
                            new RoundedBitmapDisplayer(4).display(((BitmapDrawable) drawable).getBitmap(), groupIcon);
                        } else {
                            groupIcon.setImageBitmap(bitmap);
                        }
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtility.printErrorMessage(TAG, e);
        }
    }

    /**
     * Message code for the "no longer a member" event; onPause removes any pending message with
     * it.
     */
    public static final int MSG_NAVIGATE_TO_RECENT_CHAT = 100;
    /**
     * Handles group events from the receiver. For MSG_NAVIGATE_TO_RECENT_CHAT, with a known
     * groupId and a non-null object, a String object for another group is ignored; any other
     * object leads to the alert.
     */
    private Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NAVIGATE_TO_RECENT_CHAT:
                    if (groupId == null) {
                        break;
                    }
                    if (msg.obj == null) {
                        break;
                    }
                    if (msg.obj instanceof String) {
                        if (msg.obj == null) {
                            break;
                        }
                        if (groupId != null && !msg.obj.equals(groupId)) {
                            break;
                        }
                    }
                    Utility.showAlertMessage(getActivity(), group.isPublic ? R.string.no_longer_member_this_broadcast :
                            R.string.no_longer_member_this_group, false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            MainActivity.launchMainActivity(getActivity());
                        }
                    });
                    // the alert's button navigates to the main screen
                    break;
                // A closed-window event goes straight to the main screen without an alert.
                case ChatMessageFragment.MSG_CLOSED_WINDOW:
                    MainActivity.launchMainActivity(getActivity());
                    break;
            }
        }
    };

    @Override
    public void onPause() {
        // Pending UI posts and queued events are dropped before the receiver is unregistered, so
        // none of them runs while paused.
        uiHandler.removeCallbacksAndMessages(null);
        eventHandler.removeMessages(MSG_NAVIGATE_TO_RECENT_CHAT);
        eventHandler.removeMessages(ChatMessageFragment.MSG_CLOSED_WINDOW);
        super.onPause();
        getActivity().unregisterReceiver(mGroupUpdateEventReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The group is read again from the database, but the old one is kept if the lookup returns
        // null; then the icon is refreshed.
        if (!TextUtils.isEmpty(groupId)) {
            Group reloaded = Group.getGroupInfo(groupId);
            if (reloaded != null) {
                group = reloaded;
            }
            setGroupIcon();
        }

        ((ViewContactActivity) getActivity()).setToolbarSubTitle("");
        ((ViewContactActivity) getActivity()).invalidate();

        // A fresh receiver is registered for the navigate and closed-window actions; onPause
        // unregisters it.
        mGroupUpdateEventReceiver = new GroupUpdateEventReceiver(eventHandler);
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_NAVIGATE_TO_RECENT_CHAT);
        intentFilter.addAction("${applicationId}.ACTION_CLOSED_WINDOW");
        getActivity().registerReceiver(mGroupUpdateEventReceiver, intentFilter);

    }

    /**
     * Puts the custom action bar layout back and sets its title for a broadcast list or a group;
     * any exception is printed.
     */
    @Override
    public void onRotationChange(int rotation) {
        try {
            getActivity().getActionBar().setCustomView(R.layout.action_bar_layout);
            setCustomActionBarTitle(group.isPublic ?
                    R.string.broadcast_info : R.string.menu_group_info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The action bar is reset first; the new orientation is then stored and used to lay out
        // the buttons.
        onRotationChange(newConfig.orientation);

        //2:Landscape, 1: Portrait
        currentOrientation = newConfig.orientation;

        handleLandscapeMode(currentOrientation);
    }

    /**
     * Landscape puts the buttons side by side, with the message button's margins at 2, 4, 8, 4
     * (left, top, right, bottom); portrait stacks them, with margins 8, 0, 8, 8. These values are
     * pixels, as setMargins takes them.
     */
    public void handleLandscapeMode(int currentOrientation) {

        lp = (LinearLayout.LayoutParams) buttonMessage.getLayoutParams();
        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            lp.setMargins(2, 4, 8, 4);
            buttonMessage.setLayoutParams(lp);
            layout.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            lp.setMargins(8, 0, 8, 8);
            buttonMessage.setLayoutParams(lp);
            layout.setOrientation(LinearLayout.VERTICAL);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the message-button flag and the current group; onCreate and onViewStateRestored
        // read them back.
        super.onSaveInstanceState(outState);
        outState.putBoolean("extra_can_show_msg_button", canShowMessageButton);
        outState.putParcelable("extra_group_details", group);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onFinish(com.synomex.model.Error error, Object response, WebSocketClientEvent event) {

    }

    /**
     * Sends a broadcast whose action is the given event, carrying the member under the "Member"
     * key.
     */
    public static void sendBroadcastAddOrRemoveGroupMember(Context context, String event, Member member) {
        Intent intent = new Intent(event);
        Bundle bundle = new Bundle();
        bundle.putParcelable("Member", member);
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }

    /**
     * Picks one of four alert texts: broadcast list or group, and delete-and-exit for the admin or
     * leave for other members.
     */
    public static int getAlertMsgResIdForGroup(Group group) {
        int res;
        if (group.isPublic) {
            res = group.isGroupAdmin() ? R.string.delete_and_exit_broadcast_alert_msg :
                    R.string.leave_xx_broadcast_alert_msg;
        } else {
            res = group.isGroupAdmin() ? R.string.delete_and_exit_group_alert_msg :
                    R.string.leave_xx_group_alert_msg;
        }
        return res;
    }

    /**
     * Caches the cropped file, whose path is derived from the group name, under the thumbnail URL,
     * and makes the icon fully visible and clickable again.
     */
    public static void processUpdateGroupProfileResponse(Group group, ImageView profileImageView) {
        String path = CameraManager.setUpCroppedFile(group.name).getAbsolutePath();
        UserProfileFragment.updateBitMapInCache(group.groupProfileThumbURL, path, profileImageView);
        profileImageView.setAlpha(1f);
        profileImageView.setClickable(true);
    }
}
