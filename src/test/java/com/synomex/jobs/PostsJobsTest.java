package com.synomex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.synomex.R;
import com.synomex.SendToCompActivity;
import com.synomex.UpdatePostOrNoteMessageCompActivity;
import com.synomex.UserCommunicationActivity;
import com.synomex.adapter.PostNoteRecyclerViewAdapter;
import com.synomex.fragment.PostFragment;
import com.synomex.fragment.NewPostOrNoteMessageFragment;
import com.synomex.model.Message;
import com.synomex.model.UserInfo;
import com.synomex.socketio.SocketIOFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import jp.wasabeef.richeditor.RichEditor;

/** Posts and notes (47): write a post, choose who gets it, send, see it in the open chat and its Post tab, see Alice's post name her, edit a note and keep it listed; empty posts are refused. */
public class PostsJobsTest extends ServerAndDialogSupport {

    private static RichEditor editorOf(View root) {
        if (root instanceof RichEditor) return (RichEditor) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                RichEditor e = editorOf(((ViewGroup) root).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    private static NewPostOrNoteMessageFragment openNew(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdatePostOrNoteMessageCompActivity.class)
                .putExtra("extra_type", type);
        UpdatePostOrNoteMessageCompActivity screen = Robolectric.buildActivity(UpdatePostOrNoteMessageCompActivity.class, intent).setup().get();
        return (NewPostOrNoteMessageFragment) screen.getSupportFragmentManager().findFragmentByTag("NewPostOrNoteMessageFragment");
    }

    @Test
    public void postIsWrittenSentToAContactAndReachesTheServer() throws Exception {
        loginBuiltInAccount();
        UserInfo alice = syncContacts();
        waitFor(SocketIOFactory.getInstance()::isSocketIOConnected, 30);
        NewPostOrNoteMessageFragment post = openNew(NewPostOrNoteMessageFragment.NEW_POST);
        RichEditor editor = editorOf(post.getView());
        assertNotNull(editor);
        String text = "Quarterly results are in " + System.nanoTime();
        editor.setHtml(text);
        post.onOptionsItemSelected(new RoboMenuItem(R.id.menu_next));
        Intent sendTo = shadowOf(post.getActivity()).getNextStartedActivity();
        assertEquals(SendToCompActivity.class.getName(), sendTo.getComponent().getClassName());
        assertEquals(8, sendTo.getIntExtra("extra_type", 0));

        android.os.Bundle extras = new android.os.Bundle();
        extras.putParcelable("extra_user_details", alice);
        UserCommunicationActivity chat = Robolectric.buildActivity(UserCommunicationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserCommunicationActivity.class).putExtras(extras)).setup().get();
        SendToCompActivity chooser = Robolectric.buildActivity(SendToCompActivity.class, sendTo).setup().get();
        View send = chooser.findViewById(R.id.btnSend);
        assertEquals(View.GONE, send.getVisibility());
        chooser.onDidItemSelected(alice, true, 0);   // what ticking Alice in the list reports
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        assertTrue(chooser.isFinishing());
        JSONObject onServer = waitForServerCopy(ALICE, text);
        assertEquals(8, onServer.getInt("contentType"));
        assertEquals(8, storedMessage(ALICE, text).getType());

        // Alice's chat, open while the post is sent, lists it in its Chats list at once and on its Post tab.
        RecyclerView rows = chat.findViewById(R.id.chat_msg_list);
        assertTrue("the open chat does not list the post", waitFor(() -> ChatJobsTest.rowWith(rows, text) != null, 5));
        chat.switchFragment(1);
        RecyclerView posts = null;
        for (android.app.Fragment f : chat.getFragmentManager().getFragments()) {
            if (f instanceof PostFragment) posts = f.getView().findViewById(R.id.post_note_recyclerView);
        }
        PostNoteRecyclerViewAdapter adapter = (PostNoteRecyclerViewAdapter) posts.getAdapter();
        assertTrue("the Post tab stays empty", waitFor(() -> {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                Message m = adapter.getItem(i);
                if (m != null && m.getMessageText() != null && String.valueOf(m.getMessageText().getMsgData()).contains(text)) return true;
            }
            return false;
        }, 10));
        assertEquals("the row's Like shows no word", "Like", ((android.widget.TextView) posts.findViewById(R.id.tvLike)).getText().toString());

        // A comment that arrives twice is stored once.
        String postId = storedMessage(ALICE, text).getMessageId();
        JSONObject comment = new JSONObject().put("messageID", postId).put("actionTypeID", 2).put("commentID", "comment-1")
                .put("comment", "Great work").put("userId", ALICE);
        com.synomex.service.ChatManager chats = com.synomex.service.ChatManager.getInstance(RuntimeEnvironment.getApplication());
        chats.parseNewMessageActionEvent(comment, null);
        chats.parseNewMessageActionEvent(comment, null);
        assertEquals(1, com.synomex.dao.PostCommentDAO.getTotalCountOfComment(postId));

        // A post Alice sends while the chat is open shows her as its poster.
        String token = call("loginV2", new JSONObject().put("email", "alice@app.example").put("password", "alice-pass")
                .put("domain", "cherryconsulting"), java.util.Map.of("deviceid", "alice-web", "devicetype", "1")).getString("token");
        call("sendNewChatMessageV2", new JSONObject().put("tID", com.synomex.model.AuthenticatedUser.currentUser().getUserId()).put("tT", 1).put("cT", 8).put("m", "Plan for Friday"),
                java.util.Map.of("token", token));
        assertTrue("alice's post does not name her", waitFor(() -> ChatJobsTest.rowWith(rows, "Posted by Alice Archer") != null, 20));

        // A post opened as the Posts list opens it shows its time; a like from there keeps the post in the chat's posts.
        UserCommunicationActivity.openPostOrNoteWindow(chat, storedMessage(ALICE, text));
        UpdatePostOrNoteMessageCompActivity postScreen = Robolectric.buildActivity(UpdatePostOrNoteMessageCompActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        assertTrue("the post shows no time", ((android.widget.TextView) postScreen.findViewById(R.id.msg_time_text_view)).getText().length() > 0);
        assertEquals(R.id.layoutLikeAndComment, ((View) postScreen.findViewById(R.id.tvLikes).getParent()).getId());
        assertEquals("Like", ((android.widget.TextView) postScreen.findViewById(R.id.tvLikes)).getText().toString());
        postScreen.findViewById(R.id.tvLikes).performClick();
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        assertTrue("the liked post left the chat's posts", UserCommunicationActivity.loadNoteOrPostFromLocalDB(chat, ALICE, false, 8, 10)
                .stream().anyMatch(m -> postId.equals(m.getMessageId())));

        // The user's note, edited here and then from the web, stays in the chat's notes with its date; the open chat is told which note changed.
        String mine = new com.synomex.pref.SynomexPref(chat).getToken();
        call("sendNewChatMessageV2", new JSONObject().put("tID", ALICE).put("tT", 1).put("cT", 9).put("m", "badges at the desk"), java.util.Map.of("token", mine));
        assertTrue("the note is not stored", waitFor(() -> storedMessage(ALICE, "badges at the desk") != null, 20));
        String noteId = storedMessage(ALICE, "badges at the desk").getMessageId();
        UserCommunicationActivity.openPostOrNoteWindow(chat, storedMessage(ALICE, "badges at the desk"), false);
        NewPostOrNoteMessageFragment edit = (NewPostOrNoteMessageFragment) Robolectric.buildActivity(UpdatePostOrNoteMessageCompActivity.class,
                shadowOf(chat).getNextStartedActivity()).setup().get().getSupportFragmentManager().findFragmentByTag("NewPostOrNoteMessageFragment");
        editorOf(edit.getView()).setHtml("badges at the front desk by 9");
        edit.onOptionsItemSelected(new RoboMenuItem(R.id.menu_send));
        assertTrue("the edited note left the chat's notes", UserCommunicationActivity.loadNoteOrPostFromLocalDB(chat, ALICE, false, 9, 10)
                .stream().anyMatch(m -> noteId.equals(m.getMessageId()) && m.getSortDate() > 0
                        && "badges at the front desk by 9".equals(m.getMessageText().getMsgData())));
        call("messageUpdateV2", new JSONObject().put("messageID", noteId).put("m", "badges at the front desk by 10"), java.util.Map.of("token", mine));
        // the app's socket thread may add a broadcast to the list while it is read: then it is read again
        assertTrue("a note's change names no message", waitFor(() -> {
            try {
                return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                        .filter(i -> "${applicationId}.NOTE_UPDATED".equals(i.getAction()) && noteId.equals(i.getStringExtra("messageId"))).count() == 2;
            } catch (java.util.ConcurrentModificationException added) {
                return false;
            }
        }, 20));
    }

    @Test
    public void emptyPostOrNoteIsRefused() throws Exception {
        loginBuiltInAccount();
        NewPostOrNoteMessageFragment note = openNew(NewPostOrNoteMessageFragment.NEW_NOTE);
        note.onOptionsItemSelected(new RoboMenuItem(R.id.menu_next));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.empty_note_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(note.getActivity()).getNextStartedActivity());
    }

    @Test
    public void noteOpenedFromTheListShowsItsText() throws Exception {
        loginBuiltInAccount();
        Message note = new Message();
        note.setMessageId("note-1");
        note.setType(9);
        note.setMessageText(com.synomex.model.MessageText.createMessageTextObject(9, "note-1", "Meeting at ten"));
        android.app.Activity list = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        UserCommunicationActivity.openPostOrNoteWindow(list, note);
        Intent open = shadowOf(list).getNextStartedActivity();
        UpdatePostOrNoteMessageCompActivity screen = Robolectric.buildActivity(UpdatePostOrNoteMessageCompActivity.class, open).setup().get();
        assertEquals("Meeting at ten", ((android.widget.TextView) screen.findViewById(R.id.viewPostorNote)).getText().toString());
    }
}
