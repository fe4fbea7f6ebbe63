package com.synomex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.synomex.fragment.GroupInfoFragment.MemberContextInfo.MemberContextType.REMOVE_MEMBER;
import static com.synomex.fragment.GroupInfoFragment.MemberContextInfo.MemberContextType.TRANSFER_OWNER_SHIP;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.synomex.CloneGroupActivity;
import com.synomex.CommonActivity;
import com.synomex.JobTestSupport;
import com.synomex.R;
import com.synomex.ViewContactActivity;
import com.synomex.fragment.GroupInfoFragment;
import com.synomex.model.Group;
import com.synomex.model.Member;
import com.synomex.model.UserInfo;
import com.synomex.socketio.SocketIOFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Groups: create a group (40), manage one: rename, add and remove a member, favourite, clone, delete (41). */
public class GroupJobsTest extends JobTestSupport {

    /** Finds the stored group of the given name, or null. */
    static Group storedGroup(String name) {
        try (android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                com.synomex.database.Tables.GroupTableModel.CONTENT_URI, null, "groupName=?", new String[]{name}, null)) {
            return c != null && c.moveToFirst() ? Group.getGroupInfo(c.getString(c.getColumnIndex("groupId"))) : null;
        }
    }

    /** The row of the given member in group info's member list, or -1. */
    static int memberRow(ListView members, String userId) {
        for (int i = 0; members.getAdapter() != null && i < members.getAdapter().getCount(); i++) {
            Cursor c = (Cursor) members.getAdapter().getItem(i);
            if (userId.equals(c.getString(c.getColumnIndex("memberId")))) return i;
        }
        return -1;
    }

    static void loginConnected() throws InterruptedException {
        PeopleJobsTest.loginAndSync();
        assertTrue("socket not connected", waitFor(() -> SocketIOFactory.getInstance().isSocketIOConnected(), 60));
    }

    @Test
    public void createGroupWithTwoMembersStoresItAndClosesTheScreen() throws Exception {
        loginConnected();
        CommonActivity activity = PeopleJobsTest.common(CommonActivity.FragmentType.CREATE_GROUP);
        String name = "Crew " + System.nanoTime() % 100000;
        ((EditText) activity.findViewById(R.id.editText)).setText(name);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue("the group photo shrank", activity.findViewById(R.id.thumbnail_icon).getHeight() > 1);
        activity.findViewById(R.id.addMember).performClick();
        waitFor(() -> false, 1);
        ListView members = activity.findViewById(R.id.multi_choice_list);
        assertTrue(waitFor(() -> PeopleJobsTest.listHas(members, PeopleJobsTest.user(PeopleJobsTest.ALICE)), 10));
        for (int i = 0; i < members.getAdapter().getCount(); i++) {
            if (PeopleJobsTest.user(PeopleJobsTest.ALICE).or(PeopleJobsTest.user(PeopleJobsTest.BOB)).test(members.getAdapter().getItem(i))) {
                members.getAdapter().getView(i, null, members).findViewById(R.id.checkbox).performClick();
            }
        }
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_done));
        assertFalse("Done closed the create screen", activity.isFinishing());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_create));
        assertTrue("the group was not created", waitFor(() -> storedGroup(name) != null, 30));
        Group group = storedGroup(name);
        assertTrue(group.isGroupAdmin());
        assertTrue("Alice and Bob are not members", waitFor(() -> {
            int found = 0;
            for (Member m : Group.getGroupInfo(group.groupId).groupMembers) {
                if (PeopleJobsTest.ALICE.equals(m.userId) || PeopleJobsTest.BOB.equals(m.userId)) found++;
            }
            return found == 2;
        }, 10));
    }

    @Test
    public void groupInfoRenamesAndDeletesAGroup() throws Exception {
        loginConnected();
        // a group of one's own to change
        CommonActivity create = PeopleJobsTest.common(CommonActivity.FragmentType.CREATE_GROUP);
        String name = "Desk " + System.nanoTime() % 100000;
        ((EditText) create.findViewById(R.id.editText)).setText(name);
        assertTrue(shadowOf(create).clickMenuItem(R.id.menu_create));
        assertTrue(waitFor(() -> storedGroup(name) != null, 30));
        Group group = storedGroup(name);

        UserInfo info = new UserInfo();
        info.name = group.name;
        info.groupId = group.groupId;
        Bundle bundle = new Bundle();
        bundle.putParcelable("extra_user_details", info);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewContactActivity.class).putExtra("extra_user_details", bundle);
        Activity activity = Robolectric.buildActivity(ViewContactActivity.class, intent).setup().get();
        waitFor(() -> false, 1);

        activity.findViewById(R.id.edit_button).performClick();
        waitFor(() -> false, 1);
        EditText edit = activity.findViewById(R.id.editText);
        String renamed = name + " X";
        edit.setText(renamed);
        activity.findViewById(R.id.button_ok).performClick();
        assertFalse("the rename closed the group info", activity.isFinishing());
        assertTrue("rename not stored", waitFor(() -> renamed.equals(Group.getGroupInfo(group.groupId).name), 20));

        // add Bob from the people list
        activity.findViewById(R.id.add_participant_view).performClick();
        waitFor(() -> false, 1);
        ListView people = activity.findViewById(R.id.lst_view);
        assertTrue(waitFor(() -> PeopleJobsTest.listHas(people, PeopleJobsTest.user(PeopleJobsTest.BOB)), 10));
        assertTrue(PeopleJobsTest.clickRow(people, PeopleJobsTest.user(PeopleJobsTest.BOB)));
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("Bob was not added", waitFor(() -> {
            for (Member m : Group.getGroupInfo(group.groupId).groupMembers) if (PeopleJobsTest.BOB.equals(m.userId)) return true;
            return false;
        }, 20));

        // a tap on Bob (his privacy details allow it) offers to make him the owner or remove him; he is removed
        ListView members = activity.findViewById(R.id.participant_group_list);
        assertTrue(waitFor(() -> memberRow(members, PeopleJobsTest.BOB) >= 0, 10));
        int bob = memberRow(members, PeopleJobsTest.BOB);
        members.performItemClick(null, bob, members.getAdapter().getItemId(bob));
        assertTrue("the member's choices did not open", waitFor(() -> activity.getFragmentManager().findFragmentByTag("dialog") != null, 5));
        android.app.DialogFragment choices = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        ListView options = choices.getView().findViewById(android.R.id.list);
        assertTrue(PeopleJobsTest.listHas(options, o -> ((GroupInfoFragment.MemberContextInfo) o).type == TRANSFER_OWNER_SHIP));
        assertTrue(PeopleJobsTest.clickRow(options, o -> ((GroupInfoFragment.MemberContextInfo) o).type == REMOVE_MEMBER));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("Bob was not removed", waitFor(() -> memberRow(members, PeopleJobsTest.BOB) < 0, 20));

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_favorite));
        assertTrue("group favourite not stored", waitFor(() -> Group.isFavorite(activity, group.groupId), 20));

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_clone_group));
        Activity copy = Robolectric.buildActivity(CloneGroupActivity.class, nextStarted(activity, 5)).setup().get();
        waitFor(() -> false, 1);
        assertEquals("Copy Of " + renamed, ((EditText) copy.findViewById(R.id.editText)).getText().toString());
        assertTrue(shadowOf(copy).clickMenuItem(R.id.menu_create));
        assertTrue("the copy was not created", waitFor(() -> storedGroup("Copy Of " + renamed) != null, 30));

        activity.findViewById(R.id.delete_group_button).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("group not deleted", waitFor(() -> Group.getGroupInfo(group.groupId) == null, 20));
    }

    @Test
    public void aGroupNeedsASubjectAndPublicGroupsAreListedApart() throws Exception {
        loginConnected();
        CommonActivity create = PeopleJobsTest.common(CommonActivity.FragmentType.CREATE_GROUP);
        int before = Group.getAllGroupsDetails(create).size();
        assertTrue(shadowOf(create).clickMenuItem(R.id.menu_create));
        assertEquals(create.getString(R.string.provide_group_subject_text), ShadowToast.getTextOfLatestToast());
        waitFor(() -> false, 2);
        assertEquals(before, Group.getAllGroupsDetails(create).size());
        assertTrue(!create.isFinishing());

        // a public group (no members to pick) appears in the public list, the private team room does not
        CommonActivity createPublic = PeopleJobsTest.common(CommonActivity.FragmentType.CREATE_BROADCAST);
        String name = "Board " + System.nanoTime() % 100000;
        ((EditText) createPublic.findViewById(R.id.editText)).setText(name);
        assertTrue(shadowOf(createPublic).clickMenuItem(R.id.menu_create));
        assertTrue("the public group was not created", waitFor(() -> storedGroup(name) != null, 30));
        assertTrue(storedGroup(name).isPublic);
        CommonActivity broadcasts = PeopleJobsTest.common(CommonActivity.FragmentType.SHOW_BROADCAST_LIST);
        ListView list = broadcasts.findViewById(R.id.listView);
        assertTrue(waitFor(() -> PeopleJobsTest.listHas(list, o -> o instanceof Group && name.equals(((Group) o).name)), 10));
        assertTrue(!PeopleJobsTest.listHas(list, o -> o instanceof Group && "Team Room".equals(((Group) o).name)));
    }
}
