package com.synomex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.synomex.CommonAppCompactActivity;
import com.synomex.R;
import com.synomex.SettingCompatActivity;
import com.synomex.UserProfileActivity;
import com.synomex.fragment.EditDialogFragment;
import com.synomex.fragment.FieldTagSupportFragment;
import com.synomex.fragment.SelectPeopleGroupFragment;
import com.synomex.fragment.UserProfileFragment;
import com.synomex.imagecrop.CropImage;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.UserFieldTag;
import com.synomex.model.configs.ConfigSetting;
import com.synomex.pref.SynomexPref;
import com.synomex.socketio.SocketIOFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.util.Map;

/** Profile jobs: group contacts by tag (50), edit own profile (51), change the profile photo (52). */
public class ProfileJobsTest extends ServerAndDialogSupport {

    private static final String DEPARTMENT = "5f1a000000000000000000t1";

    private static JSONObject serverUser(String token) throws Exception {
        return call("user:get_user_details", new JSONObject().put("userId", AuthenticatedUser.currentUser().getUserId()),
                Map.of("token", token)).getJSONObject("user");
    }

    @Test
    public void contactsAreGroupedByAProfileTag() throws Exception {
        loginBuiltInAccount();
        syncTags();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonAppCompactActivity.class)
                .putExtra(CommonAppCompactActivity.FRAGMENT_ID, 2);
        CommonAppCompactActivity contacts = Robolectric.buildActivity(CommonAppCompactActivity.class, intent).setup().get();
        SelectPeopleGroupFragment people = (SelectPeopleGroupFragment) contacts.getSupportFragmentManager()
                .findFragmentByTag(SelectPeopleGroupFragment.TAG);
        TextView groupBy = people.getView().findViewById(R.id.tv_action_group_by);
        people.getView().findViewById(R.id.action_group_inner_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) people.getFragmentManager().findFragmentByTag("Dialog");
        assertNotNull("no group-by dialog", dialog);
        final ListView tags = dialog.getDialog().findViewById(R.id.menu_list);
        assertTrue("getTags listed no tag", waitFor(() -> tags.getAdapter() != null && tags.getAdapter().getCount() > 1, 30));
        int department = -1;
        for (int i = 1; i < tags.getAdapter().getCount(); i++) {
            if ("Department".equals(((com.synomex.model.OrgFieldTag) tags.getAdapter().getItem(i)).getName())) department = i;
        }
        assertTrue(department > 0);
        tags.performItemClick(tags.getAdapter().getView(department, null, tags), department, department);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DEPARTMENT, new SynomexPref(contacts).getUserFieldTagId());
        assertEquals("Department", groupBy.getText().toString());
        // the people screen (CommonActivity 6, also group info's Add participant) opens its own group-by dialog
        Activity crew = PeopleJobsTest.common(com.synomex.CommonActivity.FragmentType.SHOW_CREW);
        crew.findViewById(R.id.action_group_inner_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.DialogFragment crewDialog = (android.app.DialogFragment) crew.getFragmentManager().findFragmentByTag("Dialog");
        assertTrue("no group-by dialog on the people screen", crewDialog != null && crewDialog.getDialog().isShowing());

        // the tag values screen (the flavour that names a tag in ConfigSetting) lists the tag and opens a chat list by it
        String before = ConfigSetting.tagId;
        ConfigSetting.tagId = DEPARTMENT;
        try {
            CommonAppCompactActivity values = Robolectric.buildActivity(CommonAppCompactActivity.class,
                    new Intent(contacts, CommonAppCompactActivity.class).putExtra(CommonAppCompactActivity.FRAGMENT_ID, 102)).setup().get();
            FieldTagSupportFragment fieldTags = (FieldTagSupportFragment) values.getSupportFragmentManager()
                    .findFragmentByTag(FieldTagSupportFragment.TAG);
            androidx.recyclerview.widget.RecyclerView list = fieldTags.getView().findViewById(R.id.lst_view);
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            assertTrue(list.getAdapter().getItemCount() > 0);
            fieldTags.onItemClick(list.getChildAt(0), 0);
            Intent next = shadowOf(values).getNextStartedActivity();
            assertEquals(101, next.getIntExtra(CommonAppCompactActivity.FRAGMENT_ID, 0));
            assertTrue(next.hasExtra("extra_tag_id"));
        } finally {
            ConfigSetting.tagId = before;
        }
    }

    /** Runs the background sync until the user's profile tags are stored. */
    private static void syncTags() throws Exception {
        com.synomex.App.startSync();
        assertTrue("the sync stored no profile tag", waitFor(() -> {
            java.util.List<UserFieldTag> tags = com.synomex.dao.UserFieldTagDAO.getAllUserFieldTagForUser(
                    RuntimeEnvironment.getApplication(), AuthenticatedUser.currentUser().getUserId(), 1);
            return tags != null && !tags.isEmpty();
        }, 60));
    }

    private static UserProfileFragment openProfile() {
        UserProfileActivity screen = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        return (UserProfileFragment) screen.getFragmentManager().findFragmentByTag(UserProfileFragment.TAG);
    }

    @Test
    public void ownProfileStatusNameAndTagAreEdited() throws Exception {
        loginBuiltInAccount();
        syncTags();
        waitFor(SocketIOFactory.getInstance()::isSocketIOConnected, 30);
        String token = new SynomexPref(RuntimeEnvironment.getApplication()).getToken();
        UserProfileFragment profile = openProfile();
        final String newStatus = "In the field " + System.nanoTime();
        profile.getView().findViewById(R.id.statusLayout).performClick();
        edit((UserProfileActivity) profile.getActivity(), newStatus);
        assertTrue("updateProfileV2 gave no answer", waitFor(() -> newStatus.equals(shown(profile, R.id.status)), 30));
        assertEquals(newStatus, serverUser(token).getString("status"));
        assertEquals(newStatus, reloadedUser().getStatus());

        // OK and Cancel return to the profile (one step back), not out of the screen
        assertFalse("OK closed the profile", profile.getActivity().isFinishing());
        profile.getView().findViewById(R.id.statusLayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        profile.getActivity().getFragmentManager().findFragmentByTag(EditDialogFragment.TAG).getView().findViewById(R.id.button_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("Cancel did not return to the profile", profile.isVisible() && !profile.getActivity().isFinishing());
        final String newName = "Login User " + (System.nanoTime() % 1000);
        assertSame("the name's pencil is not in the name row", profile.getView().findViewById(R.id.nameLayout),
                profile.getView().findViewById(R.id.edit_user_profile_view).getParent());
        ((android.view.ViewGroup) profile.getView().findViewById(R.id.edit_user_profile_view)).getChildAt(1).performClick();
        edit((UserProfileActivity) profile.getActivity(), newName);
        assertTrue(waitFor(() -> newName.equals(shown(profile, R.id.name)), 30));
        assertEquals(newName, serverUser(token).getString("name"));

        LinearLayout info = profile.getView().findViewById(R.id.userInfoLayout);
        View tagRow = null;
        for (int i = 0; i < info.getChildCount(); i++) {
            if (info.getChildAt(i).getTag() instanceof UserFieldTag) tagRow = info.getChildAt(i);
        }
        assertNotNull("no profile tag shown", tagRow);
        tagRow.performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        final String dept = "Sales " + (System.nanoTime() % 1000);
        ((EditText) dialog.findViewById(R.id.etInput)).setText(dept);
        pressOnLatestDialog(OK);
        final TextView value = tagRow.findViewById(R.id.valueTextView);
        assertTrue("the tag value was not saved", waitFor(() -> dept.equals(value.getText().toString()), 30));
        final String userId = AuthenticatedUser.currentUser().getUserId();
        assertEquals(dept, serverUser(token).getJSONArray("fieldTags").getJSONObject(0).getString("value"));
    }

    /** The text the profile shows now (its views are made anew when the edit page goes back to it). */
    private static String shown(UserProfileFragment profile, int id) {
        return ((TextView) profile.getView().findViewById(id)).getText().toString();
    }

    private static void edit(UserProfileActivity screen, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        EditDialogFragment edit = (EditDialogFragment) screen.getFragmentManager().findFragmentByTag(EditDialogFragment.TAG);
        assertNotNull("the edit screen did not open", edit);

        ((EditText) edit.getView().findViewById(R.id.editText)).setText(text);
        edit.getView().findViewById(R.id.button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void profilePhotoIsPickedCroppedAndShownForUpload() throws Exception {
        loginBuiltInAccount();
        waitFor(SocketIOFactory.getInstance()::isSocketIOConnected, 30);
        String token = new SynomexPref(RuntimeEnvironment.getApplication()).getToken();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        SettingCompatActivity settings = Robolectric.buildActivity(SettingCompatActivity.class).setup().get();
        settings.findViewById(R.id.fab_camera).performClick();
        chooseOnLatestDialog(1);
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertNotNull("the gallery was not opened", pick);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        java.io.File picked = new java.io.File(app.getCacheDir(), "picked-" + System.nanoTime() + ".jpg");
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (OutputStream out = new java.io.FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        ShadowActivity.IntentForResult cropRequest = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), cropRequest.intent.getComponent().getClassName());
        CropImage crop = Robolectric.buildActivity(CropImage.class, cropRequest.intent).setup().get();
        crop.findViewById(R.id.button_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(settings).receiveResult(cropRequest.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());

        // the cropped photo is shown dimmed while it uploads
        final ImageView picture = settings.findViewById(R.id.img_profile);
        assertEquals(0.4f, picture.getAlpha(), 0.01);
        String cropped = shadowOf(crop).getResultIntent().getStringExtra("cropped-image-path");
        assertTrue(new java.io.File(cropped).length() > 0);
        assertEquals(Uri.fromFile(new java.io.File(cropped)), shadowOf(crop).getResultIntent().getParcelableExtra("return-data"));
        // (the upload itself is not reached here: under Robolectric on Java 17 the preview's setImageURI needs
        // --add-opens java.base/java.io=ALL-UNNAMED, which the build's test JVM does not pass)
    }

    @Test
    public void profileRules() throws Exception {
        loginBuiltInAccount();
        UserProfileActivity screen = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        UserProfileFragment profile = (UserProfileFragment) screen.getFragmentManager().findFragmentByTag(UserProfileFragment.TAG);
        String before = ((TextView) profile.getView().findViewById(R.id.status)).getText().toString();
        // an empty status is refused before anything is sent
        profile.getView().findViewById(R.id.statusLayout).performClick();
        edit(screen, "");
        assertEquals(screen.getString(R.string.validation_status_empty), ShadowToast.getTextOfLatestToast());
        screen.getFragmentManager().popBackStackImmediate();
        // with the socket down the edit is dropped and a reconnect started
        SocketIOFactory factory = SocketIOFactory.getInstance();
        waitFor(factory::isSocketIOConnected, 30);
        factory.disconnect();
        waitFor(() -> !factory.isSocketIOConnected(), 10);
        profile.updateProfile(UserProfileFragment.PROFILE_STATUS_TYPE, "never sent");
        assertEquals(screen.getString(R.string.error_msg_server_connection_error), ShadowToast.getTextOfLatestToast());
        assertEquals(before, ((TextView) profile.getView().findViewById(R.id.status)).getText().toString());
        assertTrue(waitFor(factory::isSocketIOConnected, 30));
        // a cancelled crop leaves the photo as it was
        SettingCompatActivity settings = Robolectric.buildActivity(SettingCompatActivity.class).setup().get();
        settings.onActivityResult(106, Activity.RESULT_OK, new Intent().putExtra("cropped-image-path", "/nowhere.jpg"));
        assertEquals(settings.getString(R.string.picture_load_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(1f, ((ImageView) settings.findViewById(R.id.img_profile)).getAlpha(), 0.01);
    }
}
