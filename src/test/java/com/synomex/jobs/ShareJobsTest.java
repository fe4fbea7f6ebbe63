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
import com.synomex.fragment.SelectPeopleGroupFragment;
import com.synomex.model.Message;
import com.synomex.socketio.SocketIOFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Share into the app from another app (49): text shared with ACTION_SEND goes to the chosen contact. */
public class ShareJobsTest extends JobsfSupport {

    @Test
    public void sharedTextIsSentToTheChosenContact() throws Exception {
        loginBuiltInAccount();
        syncContacts();
        waitFor(SocketIOFactory.getInstance()::isSocketIOConnected, 30);
        String text = "Look at this https://example.org/" + System.nanoTime();
        Intent share = new Intent(RuntimeEnvironment.getApplication(), ForwardActionActivity.class)
                .setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        ForwardActionActivity screen = Robolectric.buildActivity(ForwardActionActivity.class, share).setup().get();
        SelectPeopleGroupFragment people = null;
        for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof SelectPeopleGroupFragment) people = (SelectPeopleGroupFragment) f;
        }
        assertNotNull("no people list", people);
        RecyclerView list = people.getView().findViewById(R.id.lst_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        View aliceName = findText(list, "Alice Archer");
        assertNotNull("Alice is not listed", aliceName);
        View row = aliceName;
        while (row.getParent() != list) row = (View) row.getParent();
        row.performClick();
        pressOnLatestDialog(OK);
        Intent main = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        Message sent = storedMessage(ALICE, text);
        assertNotNull("the shared text was not put in Alice's chat", sent);
        assertEquals(ALICE, sent.getTarget());
        assertEquals(0, waitForServerCopy(ALICE, text).getInt("contentType"));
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
