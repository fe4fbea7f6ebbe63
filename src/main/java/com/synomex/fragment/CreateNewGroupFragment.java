/*
 * Builds and submits a new group or broadcast list, and lets the user pick its members through the
 * nested AddGroupMemberFragment. The launch arguments set the broadcast flag, any preselected
 * members and an optional source name for a copy. The static sparseBooleanArray marks chosen user
 * row ids and is shared with the picker's adapter, so the picker opens with current members
 * already checked. Pressing Create validates the name, fires a CreateNewGroupV3ClientEvent and
 * disables the controls. onFinish re-enables them, starts the icon upload when a cropped image
 * exists, and finishes the host activity once a response arrives.
 */
package com.synomex.fragment;

import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.synomex.App;
import com.synomex.AppTrackerActivity;
import com.synomex.CloneGroupActivity;
import com.synomex.CommonActivity;
import com.synomex.MainActivity;
import com.synomex.R;
import com.synomex.adapter.AddGroupMemberAdapter;
import com.synomex.adapter.SelectedMemberAdapter;
import com.synomex.backgroundtask.ProfileUploader;
import com.synomex.database.Tables;
import com.synomex.delegate.IManagerCallBack;
import com.synomex.delegate.IWebSocketClientEvent;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Group;
import com.synomex.model.Member;
import com.synomex.model.UserInfo;
import com.synomex.model.configs.ConfigSetting;
import com.synomex.model.dto.Organization;
import com.synomex.restrequest.ServiceRequest;
import com.synomex.restrequest.ServiceResponse;
import com.synomex.service.GroupManager;
import com.synomex.synchronizer.CreateNewGroupV3ClientEvent;
import com.synomex.synchronizer.WebSocketClientEvent;
import com.synomex.utils.CameraManager;
import com.synomex.utils.LogUtility;
import com.synomex.utils.SynomexHelper;
import com.synomex.utils.TypefaceUtils;
import com.synomex.utils.Utility;
import com.synomex.widgets.IndexableListView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Create a new group or broadcast
 */
public class CreateNewGroupFragment extends BaseFragment implements View.OnClickListener, IManagerCallBack,
        SelectedMemberAdapter.IGroupMemberSelectDelegate, CompoundButton.OnCheckedChangeListener,
        IWebSocketClientEvent, BaseFragment.OnUploadListener {
    public static final String TAG = CreateNewGroupFragment.class.getSimpleName();
    private EditText editText;
    private ImageView groupImageIcon;
    private ImageButton addMemberButton;
    private ListView listView;
    /**
     * Members to create the group with. After onCreate it is never null: it holds the passed list
     * or a new empty one. Picker results and deletions replace its contents in place rather than
     * swapping the reference.
     */
    private ArrayList<UserInfo> members;
    private boolean isPublic;
    /**
     * Static, so one instance is shared by this fragment and every AddGroupMemberFragment. Keys
     * are user row ids and true marks a selected member. The picker's adapter reads it to
     * pre-check rows.
     */
    private static SparseBooleanArray sparseBooleanArray;
    private SelectedMemberAdapter selectedMemberAdapter;

    private CameraManager cameraManager;
    private Uri mImageCaptureUri;
    private TextView countCharTextView;
    /**
     * Kept from onCreateOptionsMenu so enableUI can disable Create while a request is in flight.
     */
    private MenuItem createMenuItem;
    /**
     * Absolute path of the cropped icon from the crop step. It stays null until the user picks an
     * image, and while it is null no icon upload is attempted.
     */
    private String groupIconPath;
    private TextView memberCountText;

    private ProfileUploader profileUploader;
    /**
     * Set only by updateGroupProfilePhoto. onSuccess returns early while it is still null.
     */
    private Group group;
    private String photoUri;
    private String cloneGroupName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks the window to keep the soft keyboard shown so the user can type the name at once.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        loadBundleData();

        // loadBundleData leaves members null when there are no arguments or no member extra, so an
        // empty list is made here.
        if (members == null) {
            members = new ArrayList<>();
        }
        // A fresh array is made on every onCreate, which drops earlier selections before the
        // current members are marked.
        sparseBooleanArray = new SparseBooleanArray();

        // Must run after the new array is made above, so the picker starts with the passed members
        // checked.
        loadCloneGroupMember();
        setToolbarTitle();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_group_layout, container, false);
        initView(view);
        return view;
    }

    /**
     * Picks the title by the broadcast flag and sets it only when the host is one of the two known
     * activities; any other host keeps its own title.
     */
    public void setToolbarTitle(){
        int toolBarTitle;
        if(isPublic){
            toolBarTitle=R.string.menu_new_broadcast_list;
        }else{
            toolBarTitle=R.string.menu_new_group;
        }
        if(getActivity() instanceof CommonActivity){
            ((CommonActivity)getActivity()).setToolbarTitle(toolBarTitle);
        }else if(getActivity() instanceof CloneGroupActivity){
            ((CloneGroupActivity)getActivity()).setToolbarTitle(toolBarTitle);
        }
    }

    private void loadBundleData() {
        if (getArguments() == null) {
            return;
        }

        // A missing key means false, so the clone overload of pushFragment always opens a group,
        // not a broadcast.
        isPublic = getArguments().containsKey("extra_is_public") ? getArguments().getBoolean("extra_is_public") : false;
        if (getArguments().containsKey("extra_user_details")) {
            members = getArguments().getParcelableArrayList("extra_user_details");
        }
        if(getArguments().containsKey("extra_group_name")){
            cloneGroupName = getArguments().getString("extra_group_name");
        }
    }

    /**
     * Marks each preselected member's row id as true. With no members nothing is marked.
     */
    private void loadCloneGroupMember() {
        if (members != null) {
            for (UserInfo userInfo : members) {
                sparseBooleanArray.put(userInfo.getRowId(), true);
            }
        }
    }


    private void initView(View view) {

        countCharTextView = (TextView) view.findViewById(R.id.count_char_text);
        editText = (EditText) view.findViewById(R.id.editText);
        groupImageIcon = (ImageView) view.findViewById(R.id.thumbnail_icon);
        memberCountText = (TextView) view.findViewById(R.id.addMemberText);
        // Broadcast and group differ only in hint and default icon here. hideAddMemberUI makes the
        // larger change later.
        editText.setHint((isPublic) ? R.string.hint_new_broadcast_text : R.string.hint_new_group_text);
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        editText.setTypeface(TypefaceUtils.getRobotoRegularTypeface(getAppContext()));
        // For a clone the name is prefilled, so "Sales" becomes "Copy Of Sales". Without a source
        // name the field is blank.
        editText.setText(TextUtils.isEmpty(cloneGroupName)?"":"Copy Of "+cloneGroupName);


        addMemberButton = (ImageButton) view.findViewById(R.id.addMember);
        addMemberButton.setOnClickListener(this);
        groupImageIcon.setOnClickListener(this);
        groupImageIcon.setImageResource(isPublic ? R.drawable.ic_broadcast : R.drawable.ic_groups);
        listView = (ListView) view.findViewById(R.id.selectedMembers);
        Utility.setEditFilters(editText);
        // The watcher is attached after the prefilled text is set, so that initial text does not
        // run it.
        addEditTextWatcherListener();

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The camera manager is bound to this fragment so its capture and crop results come back
        // through onActivityResult.
        cameraManager = CameraManager.getInstance(this);
        // The adapter gets the same members list object this fragment later fills, and later
        // changes are also passed to it through addAllItem.
        selectedMemberAdapter = new SelectedMemberAdapter(getActivity(), members, this);
        listView.setAdapter(selectedMemberAdapter);


        // Shows a previously cropped icon if a path is already held. hideAddMemberUI needs the
        // view, which exists by this point.
        setGroupIcon();
        hideAddMemberUI();
    }
    private void setToolbarSubTitle(String title){
        if(getActivity() instanceof CommonActivity){

            ((CommonActivity)getActivity()).mToolbar.setSubtitle(title);
        }else if(getActivity() instanceof CloneGroupActivity){
            ((CloneGroupActivity)getActivity()).mToolbar.setSubtitle(title);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the "N selected" subtitle the member picker may have set before going back here.
        setToolbarSubTitle("");
        ((AppTrackerActivity) getActivity()).invalidate();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.create_item_menu, menu);
        // Kept so enableUI can turn the item off during the create request.
        createMenuItem = menu.findItem(R.id.menu_create);
        SpannableString spanText = new SpannableString(getString(R.string.create));
        // Wraps the title in a span so it draws black, whatever the toolbar's text color.
        spanText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spanText.length(), 0);
        createMenuItem.setTitle(spanText);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Hides the keyboard first, whatever item is chosen.
        Utility.hideSoftKeyboard(getActivity(), editText.getWindowToken());
        LogUtility.saveEventClickInfo(TAG + ", onOptionsItemSelected(), " + Utility.getOptionMenuTitle(item, true));
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_create:
                createNewGroup();
                break;
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            default:
                // Unhandled items go to the base class and their result is returned instead of
                // true.
                return super.onOptionsItemSelected(item);

        }
        return true;
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

    }


    /**
     * Does nothing until a cropped icon path exists, so the default or letter icon stays shown.
     */
    private void setGroupIcon() {
        if (TextUtils.isEmpty(groupIconPath)) {
            return;
        }

        Uri uri = Uri.fromFile(new File(groupIconPath));
        if (uri == null) {
            return;
        }
        groupImageIcon.setImageURI(uri);

    }


    /**
     * Runs three gates in order: the name check, a network check, then recording the time of the
     * attempt before the event is fired. Any exception is printed and the UI is left as it was.
     */
    private void createNewGroup() {
        try {
            // checkUserInputValidation returns true when the name is empty, so true here means
            // stop.
            if (checkUserInputValidation()) {
                return;
            }

            if (!Utility.isNetworkAvailable(getAppContext())) {
                Utility.showMessage(getAppContext(), R.string.network_connection_not_available);
                return;
            }
            //Save currentDate time when user hit create-button
            AuthenticatedUser.currentUser().saveProfileVarificationDate(SynomexHelper.getCurrentDateTimeInMS());
            createNewGroupEvent();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void navigateToMainActivity() {

        if (getActivity() != null) {
            getActivity().finish();

        }

    }

    /**
     * The fragment listens for the event's result, which reaches onFinish. Setting the main looper
     * makes that callback run on the UI thread, where the views can be touched. The UI is disabled
     * only after fire returns without error and stays disabled until onFinish.
     */
    private void createNewGroupEvent() {
        try {
            CreateNewGroupV3ClientEvent createNewGroupV3ClientEvent = new CreateNewGroupV3ClientEvent(getAppContext(), getGroupObject());
            createNewGroupV3ClientEvent.setListener(this);
            createNewGroupV3ClientEvent.setLooper(Looper.getMainLooper());
            createNewGroupV3ClientEvent.fire();
            enableUI(false);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void hideAddMemberUI() {
        if (getView() == null) {
            return;
        }

        // Broadcast lists hide both the add-member row and the selected member list; groups show
        // both.
        getView().findViewById(R.id.addMemberLayout).setVisibility(isPublic ? View.GONE : View.VISIBLE);
        listView.setVisibility(isPublic ? View.GONE : View.VISIBLE);


    }


    private void openAddMemberFragment() {
        AddGroupMemberFragment addGroupMemberFragment = AddGroupMemberFragment.newInstance();
        // The target fragment is how the picker hands its checked users back through
        // addAllNewMembersInList.
        addGroupMemberFragment.setTargetFragment(this, 0);
        SynomexHelper.fragmentTransaction(TAG, R.id.container, addGroupMemberFragment, getActivity(), true);
    }


    /**
     * Opens the fragment for a copy of an existing group, with its members and source name. No
     * broadcast flag is stored, so it opens as a group.
     */
    public static CreateNewGroupFragment pushFragment(Context context, ArrayList<UserInfo> selectedMember, String cloneGroupName, boolean isAddToBackStack) {
        CreateNewGroupFragment createNewGroupFragment = new CreateNewGroupFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("extra_user_details", selectedMember);
        bundle.putString("extra_group_name",cloneGroupName);
        createNewGroupFragment.setArguments(bundle);

        SynomexHelper.fragmentTransaction(TAG, R.id.container, createNewGroupFragment, context, isAddToBackStack);
        return createNewGroupFragment;
    }

    /**
     * Opens a blank new group or broadcast, with no preselected members and no name to copy.
     */
    public static CreateNewGroupFragment pushFragment(Context context, boolean isPublic, boolean isAddToBackStack) {
        CreateNewGroupFragment createNewGroupFragment = new CreateNewGroupFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_is_public", isPublic);
        createNewGroupFragment.setArguments(bundle);

        SynomexHelper.fragmentTransaction(TAG, R.id.container, createNewGroupFragment, context, isAddToBackStack);
        return createNewGroupFragment;
    }


    private boolean checkUserInputValidation() {
        // Only emptiness is checked here. Length and characters are left to the filters set on the
        // field and to the server.
        if (Utility.isEmpty(editText.getText().toString())) {
            Utility.showMessage(getAppContext(), isPublic ? R.string.provide_broadcast_subject_text : R.string.provide_group_subject_text);
            return true;
        }

        return false;
    }


    private void addEditTextWatcherListener() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows characters left out of 25, counting the untrimmed text, spaces included:
                // "Design Team" has 11 characters and shows 14.
                int remainingCount = 25 - s.length();
                countCharTextView.setText(String.valueOf(remainingCount));
                // The icon uses the trimmed text, so a name made only of spaces counts as empty
                // and keeps the default icon.
                setTextDrawableGroupIcon(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * A picked image wins over letter art. With one set, or with empty text, the default drawable
     * is shown and then setGroupIcon lays the image over it. Otherwise the color comes from the
     * first character, so "Sales" and "Support" share a color, and the drawable is built from the
     * whole text.
     */
    private void setTextDrawableGroupIcon(String text) {

        int len = text.length();

        if (len == 0 || !TextUtils.isEmpty(groupIconPath)) {
            groupImageIcon.setImageResource(isPublic ? R.drawable.ic_broadcast : R.drawable.ic_groups);
            setGroupIcon();

            return;
        }
        ColorGenerator generator = ColorGenerator.MY_BEEPS_COLOR;
        int color = generator.getColor(String.valueOf(text.charAt(0)));
        TextDrawable drawable = TextDrawable.getTextDrawable(text, color);
        groupImageIcon.setImageDrawable(drawable);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results change nothing, including a cancelled crop.
        if (resultCode != android.app.Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case CameraManager.REQUEST_IMAGE_CAPTURE:
                try {
                    // The camera wrote to the manager's own output Uri, so that Uri is read back
                    // here and then cropped.
                    mImageCaptureUri = cameraManager.getOutputUri();
                    cameraManager.setFileName("group");
                    cameraManager.doCrop(true);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case CameraManager.REQUEST_GALLERY_CONTENT:

                try {
                    if (data == null) {
                        return;
                    }
                    // A gallery pick has no file from the manager, so the picked Uri becomes the
                    // crop input. A null intent ends the method.
                    mImageCaptureUri = data.getData();
                    cameraManager.setOutputUri(mImageCaptureUri);
                    cameraManager.setFileName("group");
                    cameraManager.doCrop(true);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case CameraManager.REQUEST_CROP_FROM_CAMERA:

                try {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Uri returnData = extras.getParcelable("return-data");
                        // The cropped file path becomes groupIconPath. From here on it overrides
                        // the letter icon and triggers the upload after creation.
                        groupIconPath = extras.getString("cropped-image-path");

                        Uri uri = Uri.fromFile(new File(groupIconPath));
                        groupImageIcon.setImageURI(uri);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onClick(View v) {

        // Hides the keyboard before any click is handled, so the picker or camera flow opens
        // without it.
        Utility.hideSoftKeyboard(getActivity(), editText.getWindowToken());
        switch (v.getId()) {
            case R.id.addMember:
                LogUtility.saveEventClickInfo(TAG + ", onClick(), Add member icon");
                openAddMemberFragment();
                break;
            case R.id.thumbnail_icon:
                LogUtility.saveEventClickInfo(TAG + ", onClick(), Thumbnail icon");
                // Starts the capture or pick flow. Its results come back through onActivityResult,
                // then crop, then the icon path.
                cameraManager.captureImageInitialization(getActivity(), this);
                break;
            default:
                break;
        }
    }


    /**
     * Called by the picker's Done. It replaces the current members instead of adding to them,
     * because the picker starts with current members checked and returns the full checked set.
     */
    public void addAllNewMembersInList(ArrayList<UserInfo> members) {

        this.members.clear();
        this.members.addAll(members);
        selectedMemberAdapter.addAllItem(members);
    }


    /**
     * Builds the request from current UI state. The group gets a new random id that every member
     * record also carries, and a creation time in UTC ISO-8601 with milliseconds. The admin and
     * organization come from the signed-in user. Only the users in members become group members.
     */
    private Group getGroupObject() {
        Group group = new Group();
        group.name = editText.getText().toString();
        group.isPublic = isPublic;
        group.groupId = Utility.getRandomUUID();
        group.createdAt = Utility.convertToUTCTimeZone(SynomexHelper.getCurrentDateTimeInMS(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        group.adminUserId = AuthenticatedUser.currentUser().getUserId();
        group.orgId = AuthenticatedUser.currentUser().getOrgID();

        ArrayList<Member> groupMembers = new ArrayList<>();

        for (UserInfo userInfo : members) {
            Member member = Member.createMemberObject(userInfo.userId, group.groupId);
            member.name = userInfo.name;
            groupMembers.add(member);
        }
        group.groupMembers = groupMembers;
        return group;
    }

    @Override
    public void onSuccess(ServiceResponse serviceResponse) {
        // group exists only after updateGroupProfilePhoto ran, so this runs only when an icon was
        // chosen.
        if (group == null) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(serviceResponse.getResponseString());
            // The server's imageUpdateDate is preferred. If it is missing or the JSON fails to
            // parse, it stays null and the current UTC time is used instead.
            group.imageUpdateDate = (String) Utility.getJsonObjectValue(jsonObject, "imageUpdateDate");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (group.imageUpdateDate == null) {
            group.imageUpdateDate = Utility.convertToUTCTimeZone(SynomexHelper.getCurrentDateTimeInMS(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        }
        group.updateGroupProfilePictureDateAndPath();
        // Asks the GroupManager for the group's info after the local picture date and path are
        // updated.
        GroupManager.getInstance().getGroupInfo(group.groupId);

        // The cropped file is set up under the name "group", the same name used in
        // onActivityResult. The activity check comes before the cache update, so a detached
        // fragment skips only that step.
        String localFilePath = CameraManager.setUpCroppedFile("group").getAbsolutePath();
        if (getActivity() == null) {
            return;
        }
        UserProfileFragment.updateBitMapInCache(group.groupProfileThumbURL, localFilePath, null);
    }

    @Override
    public void onFailure(ServiceResponse serviceResponse) {

    }

    /**
     * Runs after the selected-member adapter removes a row. The adapter's items are the source of
     * truth, so both members and the shared selection array are rebuilt from it.
     */
    @Override
    public void onDeleteMember() {

        LogUtility.saveEventClickInfo(TAG + ", onDeleteMember() ");

        ArrayList<UserInfo> member = getSelectedMemberList();
        if (member == null) {
            return;
        }
        members.clear();
        members.addAll(member);

    }

    /**
     * Returns null only when no adapter exists yet. Otherwise it clears the shared array and marks
     * each remaining row id, so a later picker opens with exactly these users checked.
     */
    private ArrayList<UserInfo> getSelectedMemberList() {
        if (selectedMemberAdapter == null) {
            return null;
        }

        ArrayList<UserInfo> memberList = new ArrayList<>();
        int count = selectedMemberAdapter.getCount();
        sparseBooleanArray.clear();

        for (int i = 0; i < count; i++) {
            UserInfo userInfo = (UserInfo) selectedMemberAdapter.getItem(i);
            memberList.add(userInfo);
            sparseBooleanArray.put(userInfo.getRowId(), true);
        }

        return memberList;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }


    /**
     * Each view is null-checked because this can run when the view or menu has not been created,
     * and createMenuItem stays null until the menu is inflated.
     */
    private void enableUI(boolean isEnable) {

        if (groupImageIcon != null) {
            groupImageIcon.setEnabled(isEnable);
        }

        if (editText != null) {
            editText.setEnabled(isEnable);
        }
        if (addMemberButton != null) {
            addMemberButton.setEnabled(isEnable);
        }

        if (createMenuItem != null) {
            createMenuItem.setEnabled(isEnable);
        }
    }

    /**
     * Runs after the server confirms creation. It does nothing when no image was picked. The
     * bitmap is cached under the new group id before upload, so the new group shows the icon at
     * once; onUploadFinish removes it from the cache on failure.
     */
    private void updateGroupProfilePhoto(String groupID) {
        try {
            if (groupIconPath == null) {
                return;
            }

            UserProfileFragment.updateBitMapInCache(groupID, groupIconPath, groupImageIcon);
            group = Group.getGroupInfo(groupID);

            // One uploader is got for the group. If it is already running, no second upload is
            // started.
            profileUploader = ProfileUploader.getInstance(group);

            if (profileUploader.isRunningTask()) {
                return;
            }

            profileUploader.setFilePath(groupIconPath);
            profileUploader.setKey(Utility.getRandomUUID());
            // This fragment listens, so upload errors reach onUploadFinish.
            profileUploader.addListener(this);
            profileUploader.startUpload();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onFinish(com.synomex.model.Error error, Object response, WebSocketClientEvent clientEvent) {

        try {
            // Re-enables the controls first, so they work again on both error and success.
            enableUI(true);

            if (error != null) {
                // On error the fragment stays open with the entered data, so the user can press
                // Create again.
                Utility.showAlertMessage(getActivity(), isPublic ? getString(R.string.could_not_create_broadcast) : getString(R.string.could_not_create_group));
                return;
            }

            // A null response with no error does nothing more: the screen stays open and the
            // controls are usable.
            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    // A groupID missing from the response means the icon upload is skipped, but
                    // the pager update and close below still happen.
                    updateGroupProfilePhoto((String) Utility.getJsonObjectValue(jsonObject, "groupID"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //Send communicate to update Viewpagers position
                MainActivity.sendBroadcastUpdatePagerPosition(getAppContext());

                // Finishes the host activity, not just this fragment, which closes the whole
                // creation flow.
                navigateToMainActivity();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Only failures are handled. A successful upload needs nothing here.
     */
    @Override
    public void onUploadFinish(ServiceRequest request, com.synomex.model.Error error) {

        if (error == null) {
            return;
        }

        try {
            Utility.showMessage(getAppContext(), R.string.group_icon_update_failed);

            // Undoes the early cache entry from updateGroupProfilePhoto and deletes the local
            // thumbnail, so the old or default icon shows instead of one the server never got.
            App.getInstance().removeBitmapToMemoryCache(request.getGroupId());

            File file = Utility.generateLocalFilePathForThumbnail(request.getGroupId());
            if (file != null && file.exists()) {
                file.delete();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Fragment for Adding Group Member
     */
    public static class AddGroupMemberFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
            Filter.FilterListener, AddGroupMemberAdapter.OnSelectPeopleListener {
        public static final String TAG = AddGroupMemberFragment.class.getSimpleName();
        /**
         * Loader id for the user query. It is unique only among this fragment's loaders.
         */
        private static final int MULTI_CHOICE_MEMBER_LOADER = 9;

        private IndexableListView multiChoiceListView;
        private EditText searchEditText;
        private AddGroupMemberAdapter adapter;
        /**
         * Sections keyed by first letter or "#", ordered by the comparator from
         * SelectPeopleFragment. It is replaced in full on every load, and its emptiness drives the
         * Done item and the empty-state text.
         */
        private TreeMap<String, ArrayList<UserInfo>> userMap = new TreeMap<>(SelectPeopleFragment.SORT_BY_NAME_FIELD);
        private TextView emptyView;
        private TextView txtEmptyElement;
        private ImageButton deleteButton;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Adjust-pan keeps the search box in view while the keyboard is open, unlike the outer
            // fragment's always-visible mode.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.multi_choice_participation_list_layout, container, false);
            initView(view);
            return view;
        }


        @Override
        public void onResume() {
            super.onResume();

            ((AppTrackerActivity) getActivity()).invalidate();
        }

        private void initView(View view) {

            multiChoiceListView = (IndexableListView) view.findViewById(R.id.multi_choice_list);
            searchEditText = (EditText) view.findViewById(R.id.search_edit_text);
            deleteButton = (ImageButton) view.findViewById(R.id.delete_button);
            emptyView = (TextView) view.findViewById(R.id.emptyElement);
            txtEmptyElement= (TextView) view.findViewById(R.id.txtEmptyElement);

            searchEditText.addTextChangedListener(searchTextWatcher);
            searchEditText.setTypeface(TypefaceUtils.getRobotoRegularTypeface(getAppContext()));
            searchEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);


            // Clearing the search also runs the watcher below, which resets the filter. The button
            // is hidden and the index is restored here directly as well.
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtility.saveEventClickInfo("AddGroupMemberFragment , onClick(), delete button");
                    searchEditText.setText("");
                    deleteButton.setVisibility(View.GONE);
                    multiChoiceListView.showIndexable(true);
                }
            });
        }


        /**
         * Changes visibility only on transitions: hidden when the text becomes empty, shown when
         * text appears.
         */
        private void setDeleteButtonVisibility(String str) {

            if (deleteButton.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(str)) {
                    deleteButton.setVisibility(View.GONE);
                }
            } else if (!TextUtils.isEmpty(str)) {
                deleteButton.setVisibility(View.VISIBLE);
            }
        }


        private TextWatcher searchTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The letter index makes sense only over the full list, so it is shown only when
                // the query is empty.
                setDeleteButtonVisibility(s.toString());
                multiChoiceListView.showIndexable(TextUtils.isEmpty(s));

                if (s != null) {
                    // Filtering runs through the adapter's filter, and when it completes
                    // onFilterComplete refreshes the empty view.
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };


        private void setListAdapter() {

            // The adapter gets the static selection array, so members already chosen in the outer
            // fragment appear checked.
            adapter = new AddGroupMemberAdapter(getActivity(), sparseBooleanArray);
            adapter.setFilterListener(this);
            adapter.setOnSelectPeopleListener(this);
            multiChoiceListView.setAdapter(adapter);
            multiChoiceListView.setFastScrollEnabled(true);
            multiChoiceListView.setOrientation(orientation);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The adapter must exist before the loader starts, because onLoadFinished fills the
            // adapter.
            setListAdapter();
            initLoader();
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            multiChoiceListView.setOrientation(newConfig.orientation);
            multiChoiceListView.invalidate();
        }

        private void initLoader() {
            getLoaderManager().initLoader(MULTI_CHOICE_MEMBER_LOADER, null, this);
        }

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {


            // An organization with an empty id leaves orgID as "", which still fills the second
            // placeholder.
            Organization organization = Organization.currentOrganization(getAppContext());
            String orgID = "";
            if (!TextUtils.isEmpty(organization.getId())) {
                orgID = organization.getId();
            }

            // Selects other users in the same organization, excluding the signed-in user, deleted
            // users, role id 100 and users matched by the table's exclusion clause. The two ?
            // placeholders take selectionArgs in order: user id first, then org id.
            String selection = "userId is not null AND userId !=? AND orgID =? AND deletedDate = 0 AND roleId != 100 AND "
                    + Tables.UserTableModel.NO_JARVIS_OR_SUPPORT_USER_CLAUSE;

            // When the config says so, results are further limited to the user's contact id list,
            // which is put straight into an IN clause.
            if(ConfigSetting.isFromContactId()){
                selection = selection+ " AND userId IN (" +ConfigSetting.getContactListIdForUser()+ ")";

            }
            String[] selectionArgs = {AuthenticatedUser.currentUser().getUserId(), orgID};
            // LOWER makes the order case-insensitive, so "bob" sorts between "Alice" and "Carol".
            String sortOrder = "LOWER(name) ASC";
            return new CursorLoader(getActivity(), Tables.UserTableModel.CONTENT_URI, null, selection, selectionArgs, sortOrder);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // Results that arrive while the fragment is not visible are ignored, so the list and
            // empty view are not touched.
            if (!isVisible()) {
                return;
            }

            if (adapter != null) {
                populateAndBindDataFromCursor(cursor);
            }
            setEmptyView();
            ((AppTrackerActivity) getActivity()).invalidate();
        }

        /**
         * Each user goes into a bucket keyed by the lowercased first character of the name. An
         * empty name or one starting with a non-letter goes to "#". For example "alice", "Bob" and
         * "9lives" go to "a", "b" and "#". A LinkedHashMap keeps the query order inside each
         * bucket, and the TreeMap then orders the buckets. The cursor is closed in the finally
         * block.
         */
        private void populateAndBindDataFromCursor(Cursor cursor) {
            try {
                Map<String, ArrayList<UserInfo>> tempUserMap = new LinkedHashMap<>();
                if (cursor != null && cursor.moveToFirst()) {
                    do {

                        UserInfo user = UserInfo.getUserInfoFromCursor(cursor);

                        // A row that gives no user is skipped, and the loop still moves on.
                        if (user == null) {
                            continue;
                        }
                        //if first Character is a letter, h/she will be added in that group List, otherwise # grouplist.
                        String firstChar = Utility.isEmpty(user.name) ? "" : String.valueOf(user.name.charAt(0)).toLowerCase();
                        firstChar = (TextUtils.isEmpty(firstChar) || !Character.isLetter(firstChar.charAt(0))) ? "#" : firstChar;
                        if (tempUserMap.containsKey(firstChar)) {
                            tempUserMap.get(firstChar).add(user);
                        } else {
                            ArrayList<UserInfo> users = new ArrayList<>();
                            users.add(user);
                            tempUserMap.put(firstChar, users);
                        }
                    } while (cursor.moveToNext());
                }


                // Copied into the sorted userMap, which is first emptied so only sections from this
                // load remain.
                userMap.clear();
                userMap.putAll(tempUserMap);
                adapter.addListItems(userMap);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }


        /**
         * Two different empty states: no contacts at all when the load gave nothing, or no match
         * when only the filter emptied the adapter.
         */
        private void setEmptyView() {
            if (multiChoiceListView == null || emptyView == null) {
                return;
            }

            if (userMap.isEmpty()) {
                emptyView.setText(getString(R.string.you_have_no_contacts));
                multiChoiceListView.setEmptyView(emptyView);
            } else if (adapter.isEmpty()) {
                txtEmptyElement.setText(getString(R.string.no_people_found));
                multiChoiceListView.setEmptyView(txtEmptyElement);
            }

        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {

        }

        public static AddGroupMemberFragment newInstance() {
            return new AddGroupMemberFragment();
        }

        @Override
        public void onFilterComplete(int count) {
            setEmptyView();
        }


        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.done_item_menu, menu);
            SpannableString spanText = new SpannableString(getString(R.string.done));
            spanText.setSpan(new ForegroundColorSpan(Color.BLACK), 0, spanText.length(), 0);
            // Done is enabled only when at least one contact has loaded. onPrepareOptionsMenu
            // repeats this check after each invalidate.
            menu.findItem(R.id.menu_done).setEnabled(userMap != null && !userMap.isEmpty())
                    .setTitle(spanText);
            super.onCreateOptionsMenu(menu, inflater);
        }


        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            LogUtility.saveEventClickInfo(TAG + ", onOptionsItemSelected(), " + Utility.getOptionMenuTitle(item, true));
            switch (item.getItemId()) {
                case R.id.menu_done:
                    BaseFragment targetFragment = (BaseFragment) getTargetFragment();
                    if (targetFragment instanceof CreateNewGroupFragment) {
                        ArrayList<UserInfo> selectedUserList = adapter.getCheckedItemList();
                        // An empty selection leaves the picker open and reports the item as
                        // handled, so the outer members are never cleared from here.
                        if (selectedUserList == null || selectedUserList.isEmpty()) {

                            return true;
                        }
                        ((CreateNewGroupFragment) targetFragment).addAllNewMembersInList(selectedUserList);

                    }
                    // Pops back in every Done case with a selection. When the target is not a
                    // CreateNewGroupFragment it just goes back and passes nothing.
                    getActivity().onBackPressed();
                    break;
                default:
                    return super.onOptionsItemSelected(item);

            }
            return true;
        }


        @Override
        public void onPrepareOptionsMenu(Menu menu) {
            menu.findItem(R.id.menu_done).setEnabled(userMap != null && !userMap.isEmpty());
            super.onPrepareOptionsMenu(menu);

        }

        @Override
        public void onSelectPeople(int selectedMemberCount) {
            try {
                // Shows the formatted "selected" text when at least one is chosen, for example 3
                // selected, and an empty subtitle at zero. The outer fragment's onResume clears it
                // again.
                String title = selectedMemberCount > 0 ? String.format(getString(R.string.xx_selected), selectedMemberCount) : "";
                setToolbarSubTitle(title);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void setToolbarSubTitle(String title) {
            if (getActivity() instanceof CommonActivity) {

                ((CommonActivity) getActivity()).mToolbar.setSubtitle(title);
            } else if (getActivity() instanceof CloneGroupActivity) {
                ((CloneGroupActivity) getActivity()).mToolbar.setSubtitle(title);
            }
        }
    }
}
