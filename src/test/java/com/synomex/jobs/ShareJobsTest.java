package com.synomex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.synomex.ForwardActionActivity;
import com.synomex.MainActivity;
import com.synomex.R;
import com.synomex.UserCommunicationActivity;
import com.synomex.fragment.SelectPeopleGroupFragment;
import com.synomex.model.Message;
import com.synomex.socketio.SocketIOFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Share into the app from another app (49): shared text or files (ACTION_SEND, ACTION_SEND_MULTIPLE) go to the chosen contact. */
public class ShareJobsTest extends ServerAndDialogSupport {

    /** Opens the Send to screen with the share, picks Alice in its People tab and confirms; returns the screen. */
    private static ForwardActionActivity shareWithAlice(Intent share) {
        ForwardActionActivity screen = Robolectric.buildActivity(ForwardActionActivity.class, share).setup().get();
        SelectPeopleGroupFragment people = null;
        for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof SelectPeopleGroupFragment) people = (SelectPeopleGroupFragment) f;
        }
        assertNotNull("no people list", people);
        RecyclerView list = people.getView().findViewById(R.id.lst_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        View row = findText(list, "Alice Archer");
        assertNotNull("Alice is not listed", row);
        while (row.getParent() != list) row = (View) row.getParent();
        row.performClick();
        pressOnLatestDialog(OK);
        return screen;
    }

    @Test
    public void sharedTextAndTwoSharedFilesAreSentToTheChosenContact() throws Exception {
        loginBuiltInAccount();
        syncContacts();
        waitFor(SocketIOFactory.getInstance()::isSocketIOConnected, 30);
        String text = "Look at this https://example.org/" + System.nanoTime();
        ForwardActionActivity screen = shareWithAlice(new Intent(RuntimeEnvironment.getApplication(), ForwardActionActivity.class)
                .setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text));
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Message sent = storedMessage(ALICE, text);
        assertNotNull("the shared text was not put in Alice's chat", sent);
        assertEquals(ALICE, sent.getTarget());
        assertEquals(0, waitForServerCopy(ALICE, text).getInt("contentType"));

        // Two files shared at once: the chat with Alice opens and sends each under its own name.
        Peer alice = Peer.login(Peer.ALICE, "alice-pass");
        java.util.ArrayList<android.net.Uri> files = new java.util.ArrayList<>();
        String[] names = {"beach-" + System.nanoTime() + ".png", "minutes-" + System.nanoTime() + ".txt"};
        for (String name : names) {
            java.io.File f = new java.io.File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
                android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
            files.add(android.net.Uri.fromFile(f));
        }
        screen = shareWithAlice(new Intent(RuntimeEnvironment.getApplication(), ForwardActionActivity.class)
                .setAction(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, files));
        assertTrue("the Send to screen stays", screen.isFinishing());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(UserCommunicationActivity.class.getName(), chat.getComponent().getClassName());
        Robolectric.buildActivity(UserCommunicationActivity.class, chat).setup();
        for (String name : names) {
            assertTrue(name + " did not reach Alice under its name", waitFor(() -> alice.heard("newChatMessages", "\"fileName\":\"" + name) != null, 30));
        }
        alice.close();
    }

    @Test
    public void sharingTooManyFilesIsRefused() throws Exception {
        loginBuiltInAccount();
        java.util.ArrayList<android.net.Uri> files = new java.util.ArrayList<>();
        for (int i = 0; i < 20; i++) files.add(android.net.Uri.parse("file:///sdcard/f" + i + ".jpg"));
        Intent share = new Intent(RuntimeEnvironment.getApplication(), ForwardActionActivity.class)
                .setAction(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        ForwardActionActivity screen = Robolectric.buildActivity(ForwardActionActivity.class, share).setup().get();
        assertTrue(screen.isFinishing());
        assertEquals(screen.getString(R.string.error_msg_cannot_shared_more_items), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
