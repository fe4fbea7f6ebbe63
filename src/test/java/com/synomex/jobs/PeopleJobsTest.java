package com.synomex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.synomex.CommonActivity;
import com.synomex.JobTestSupport;
import com.synomex.R;
import com.synomex.UserCommunicationActivity;
import com.synomex.ViewContactActivity;
import com.synomex.database.Tables;
import com.synomex.model.Group;
import com.synomex.model.User;
import com.synomex.model.UserInfo;
import com.synomex.socketio.SocketIOFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

/** Contacts and groups: new chat (36), contacts list, tab, photos and refresh (37), contact info (38), group list (42). */
public class PeopleJobsTest extends JobTestSupport {

    static final String ALICE = "5f1a000000000000000000a2";
    static final String BOB = "5f1a000000000000000000a3";
    static final String CAROL = "5f1a000000000000000000a4";

    /** Logs in and waits until the first sync has stored the team's people and groups. */
    static void loginAndSync() throws InterruptedException {
        loginBuiltInAccount(); // its login starts the first sync
        // the system runs the service App.onCreate asked for (it owns the chat manager's socket listener)
        Robolectric.buildService(com.synomex.service.SynomexService.class).create().startCommand(0, 1);
        assertTrue("people not synced", waitFor(() -> {
            ArrayList<UserInfo> users = UserInfo.getAllUserDetails();
            return users != null && users.size() > 1;
        }, 60));
        assertTrue("groups not synced", waitFor(() -> Group.getGroupInfo("5f1a000000000000000000g1") != null, 60));
    }

    static <T extends Activity> T common(int fragmentId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class);
        intent.putExtra(CommonActivity.FRAGMENT_ID, fragmentId);
        @SuppressWarnings("unchecked") T a = (T) Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        return a;
    }

    /** Clicks the first row of the list whose item matches, as a tap would; false when no row matches. */
    static boolean clickRow(ListView list, Predicate<Object> match) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item != null && match.test(item)) {
                return list.performItemClick(null, i, adapter.getItemId(i));
            }
        }
        return false;
    }

    static Predicate<Object> user(String userId) {
        return o -> o instanceof UserInfo && userId.equals(((UserInfo) o).getUserId());
    }

    static boolean listHas(ListView list, Predicate<Object> match) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) != null && match.test(adapter.getItem(i))) return true;
        }
        return false;
    }

    /** One column of a stored User row. */
    static String column(String userId, String column) {
        try (android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(Tables.UserTableModel.CONTENT_URI, null, "userId=?", new String[]{userId}, null)) {
            return c != null && c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
        }
    }

    static UserInfo extraUser(Intent intent) {
        return intent.getExtras().getParcelable("extra_user_details");
    }

    @Test
    public void newMessagePicksAContactAndOpensTheChat() throws Exception {
        loginAndSync();
        CommonActivity activity = common(CommonActivity.FragmentType.SHOW_NEW_MESSAGE);
        ListView list = activity.findViewById(R.id.peopleList);
        assertTrue(waitFor(() -> listHas(list, user(ALICE)), 10));
        assertTrue(clickRow(list, user(ALICE)));
        Intent chat = nextStarted(activity, 5);
        assertEquals(UserCommunicationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(ALICE, extraUser(chat).getUserId());
    }

    @Test
    public void contactsListShowsTheTeamAndPullToRefreshSyncsIt() throws Exception {
        loginAndSync();
        CommonActivity activity = common(CommonActivity.FragmentType.SHOW_CREW);
        ListView list = activity.findViewById(R.id.lst_view);
        assertTrue(waitFor(() -> listHas(list, user(ALICE)) && listHas(list, user(BOB)), 10));
        // the search field under the tabs filters the rows; its clear button brings them back
        ((EditText) activity.findViewById(R.id.search_edit_text)).setText("ali");
        assertTrue("the search field filters nothing", waitFor(() -> listHas(list, user(ALICE)) && !listHas(list, user(BOB)), 5));
        activity.findViewById(R.id.delete_button).performClick();
        assertTrue(waitFor(() -> listHas(list, user(BOB)), 5));
        // Bob and Carol (neither has a phone number) change their status; the refresh brings both changes
        for (String email : new String[]{"bob@app.example", "carol@second.example"}) {
            String token = JobHelpers.login(email, email.substring(0, email.indexOf('@')) + "-pass").getString("token");
            JobHelpers.post("updateProfileV2", new JSONObject().put("status", "Back at three"), token);
        }
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_container);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) activity.getFragmentManager().findFragmentById(R.id.container)).onRefresh();
        assertTrue("the refresh never ended", waitFor(() -> !swipe.isRefreshing(), 60));
        assertEquals(activity.getString(R.string.msg_your_contact_list_has_been_updated), ShadowToast.getTextOfLatestToast());
        assertEquals("Back at three", column(BOB, "status"));
        assertEquals("Back at three", column(CAROL, "status"));
        assertTrue(listHas(list, user(BOB)));
        // a tap on a contact opens the chat with that person
        assertTrue(clickRow(list, user(ALICE)));
        assertEquals(ALICE, extraUser(nextStarted(activity, 5)).getUserId());
    }

    @Test
    public void contactInfoFavouritesAndBlocksAContact() throws Exception {
        loginAndSync();
        assertTrue("socket not connected", waitFor(() -> SocketIOFactory.getInstance().isSocketIOConnected(), 60));
        UserInfo alice = UserInfo.getUserInfoByTarget(ALICE);
        assertNotNull(alice);
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_user_details", alice);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewContactActivity.class).putExtra("extra_user_details", bundle);
        Activity activity = Robolectric.buildActivity(ViewContactActivity.class, intent).setup().get();
        waitFor(() -> false, 1);
        // she has a phone number: the call row shows it
        android.widget.TextView number = activity.findViewById(R.id.phone_number_text_view);
        assertEquals("+15550100", number.getText().toString());
        // a tap on it (the call row holds it) hands the number to the phone's dialer
        ((View) number.getParent()).performClick();
        assertEquals("tel:+15550100", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_favorite));
        assertTrue("favourite not stored", waitFor(() -> User.isFavorite(activity, ALICE), 20));

        Button block = activity.findViewById(R.id.buttonBlock);
        assertEquals("Block", block.getText().toString());
        block.performClick();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> false, 2);
        assertEquals(activity.getString(R.string.unblock), block.getText().toString());
        assertEquals("true", column(ALICE, "isBlocked"));

        // a blocked contact is unblocked at once, without asking
        block.performClick();
        waitFor(() -> false, 1);
        assertEquals(activity.getString(R.string.block), block.getText().toString());
        assertEquals("false", column(ALICE, "isBlocked"));

        // Message opens the chat with her
        activity.findViewById(R.id.buttonMessage).performClick();
        assertEquals(ALICE, extraUser(nextStarted(activity, 5)).getUserId());

        // a change she makes to her profile reaches the app as a pushed contact update
        String token = JobHelpers.login("alice@app.example", "alice-pass").getString("token");
        JobHelpers.post("updateProfileV2", new JSONObject().put("status", "Out today"), token);
        assertTrue("the pushed contact update was not stored", waitFor(() -> "Out today".equals(column(ALICE, "status")), 20));
    }

    @Test
    public void contactsTabShowsThePhotoAContactUploaded() throws Exception {
        // Alice puts up a profile photo from her own phone as the app does: the file host keeps it under its key
        String token = JobHelpers.login("alice@app.example", "alice-pass").getString("token");
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", png);
        String key = Peer.upload(token, "photo.png", "image/png", png.toByteArray());
        JobHelpers.post("updateProfileV2", new JSONObject().put("photoID", key), token);
        loginAndSync();
        // the screen lists what is stored when it opens: getUserPrivacyDetails, after the first sync, says who may see her photo
        assertTrue(waitFor(() -> column(ALICE, "privacy_profile") != null, 30));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.synomex.CommonAppCompactActivity.class)
                .putExtra(com.synomex.CommonAppCompactActivity.FRAGMENT_ID, 2);
        Activity activity = Robolectric.buildActivity(com.synomex.CommonAppCompactActivity.class, intent).setup().get();
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.lst_view);
        assertTrue("her row shows no photo", waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                if ("Alice Archer".equals(((TextView) row.findViewById(R.id.profile_name_text_view)).getText().toString())) {
                    return ((ImageView) row.findViewById(R.id.profile_pic_img_view)).getDrawable() instanceof BitmapDrawable;
                }
            }
            return false;
        }, 20));
        // a later change of hers, pushed as a contact update, keeps the photo
        JobHelpers.post("updateProfileV2", new JSONObject().put("status", "Back soon"), token);
        assertTrue(waitFor(() -> "Back soon".equals(column(ALICE, "status")), 20));
        assertEquals("thumb_" + key, column(ALICE, "profileThumbURL"));
    }

    @Test
    public void groupListOpensTheGroupChatAndOffersANewGroup() throws Exception {
        loginAndSync();
        CommonActivity activity = common(CommonActivity.FragmentType.SHOW_GROUP_LIST);
        ListView list = activity.findViewById(R.id.listView);
        Predicate<Object> teamRoom = o -> o instanceof Group && "Team Room".equals(((Group) o).name);
        assertTrue("the group list stays empty", waitFor(() -> listHas(list, teamRoom), 10));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_create));
        Intent create = nextStarted(activity, 5);
        assertEquals(CommonActivity.FragmentType.CREATE_GROUP, create.getIntExtra(CommonActivity.FRAGMENT_ID, -1));
        assertTrue(clickRow(list, teamRoom));
        Intent chat = nextStarted(activity, 5);
        assertEquals(UserCommunicationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Team Room", extraUser(chat).name);
    }

    @Test
    public void contactsTabListsTheTeamAndOpensAChat() throws Exception {
        loginAndSync();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.synomex.CommonAppCompactActivity.class)
                .putExtra(com.synomex.CommonAppCompactActivity.FRAGMENT_ID, 2);
        Activity activity = Robolectric.buildActivity(com.synomex.CommonAppCompactActivity.class, intent).setup().get();
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.lst_view);
        com.synomex.adapter.SelectPeopleAdapterRecyclerView adapter = (com.synomex.adapter.SelectPeopleAdapterRecyclerView) list.getAdapter();
        assertTrue("the team is not listed", waitFor(() -> adapter.getItemCount() > 2, 10));
        ((EditText) activity.findViewById(R.id.search_edit_text)).setText("ali"); // the search field under the tabs
        int[] alice = {-1}, bob = {-1};
        assertTrue("the search field filters nothing", waitFor(() -> {
            alice[0] = bob[0] = -1;
            for (int i = 0; i < adapter.getItemCount(); i++) if (user(ALICE).test(adapter.getItem(i))) alice[0] = i; else if (user(BOB).test(adapter.getItem(i))) bob[0] = i;
            return alice[0] >= 0 && bob[0] < 0;
        }, 10));
        adapter.getItemClickListener().onItemClick(null, alice[0]);
        Intent chat = nextStarted(activity, 5);
        assertEquals(UserCommunicationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(ALICE, extraUser(chat).getUserId());
    }
}
