package com.synomex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.synomex.adapter.MessageAdapterRv;
import com.synomex.database.Tables;
import com.synomex.model.Group;
import com.synomex.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synomex.App;
import com.synomex.JobTestSupport;
import com.synomex.model.User;
import com.synomex.socketio.SocketIOFactory;
import com.synomex.MainActivity;
import com.synomex.R;
import com.synomex.UserCommunicationActivity;
import com.synomex.model.AuthenticatedUser;
import com.synomex.service.SynomexService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The chat core: recent chats, reading, sending, media, earlier messages, actions, deletes, mail, settings, presence. */
public class ChatJobsTest extends JobTestSupport {

    private AuthenticatedUser me;
    private Peer alice;

    @Before
    public void signIn() throws Exception {
        // The chat manager keeps the context of the application it was made in: each test's app gets its own.
        java.lang.reflect.Field instance = com.synomex.service.ChatManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        me = loginBuiltInAccount();
        Robolectric.buildService(SynomexService.class).create().startCommand(0, 1);
        App.startSync();
        assertTrue("the first sync did not bring the team", waitFor(() -> User.getUserForId(Peer.ALICE_ID) != null, 60));
        alice = Peer.login(Peer.ALICE, "alice-pass");
    }

    @After
    public void signOut() {
        if (alice != null) alice.close();
    }

    /** All texts shown under a view. */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    /** The row of a list showing the text, or null. */
    static View rowWith(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void recentChatShowsAMessageAndOpeningItReadsIt() throws Exception {
        String text = "Lunch at noon? " + System.nanoTime();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue("the app's socket did not connect", waitFor(() -> SocketIOFactory.getInstance().isSocketIOConnected(), 20));
        String id = alice.send(me.getUserId(), 1, text);
        RecyclerView recent = main.findViewById(R.id.recentChatList);
        View[] row = new View[1];
        assertTrue("the message never reached the recent list", waitFor(() -> (row[0] = rowWith(recent, text)) != null, 30));
        assertTrue(texts(row[0]), texts(row[0]).contains("Alice"));
        row[0].performClick();
        Intent open = nextStarted(main, 10);
        assertNotNull(open);
        assertEquals(UserCommunicationActivity.class.getName(), open.getComponent().getClassName());
        Activity chat = Robolectric.buildActivity(UserCommunicationActivity.class, open).setup().get();
        RecyclerView messages = chat.findViewById(R.id.chat_msg_list);
        assertTrue("the chat does not show the message", waitFor(() -> rowWith(messages, text) != null, 20));
        for (com.synomex.model.Message m : ((MessageAdapterRv) messages.getAdapter()).getAllMessages()) {
            if (id.equals(m.getMessageId())) assertTrue("alice's message is not read back as received", m.isReceivedMessage());
        }
        assertTrue("the server was not told the message was read",
                waitFor(() -> alice.heard("messageStatusUpdate", id, "readDate") != null, 20));
    }

    /** The recent-chats screen with the app's socket connected. */
    private MainActivity openRecent() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue("the app's socket did not connect", waitFor(() -> SocketIOFactory.getInstance().isSocketIOConnected(), 20));
        return main;
    }

    /** The chat with a person or group, opened as the recent list opens it. */
    private Activity openChat(String targetId) throws Exception {
        return openChat(UserInfo.getUserInfoByTarget(targetId));
    }

    private Activity openChat(UserInfo target) throws Exception {
        Bundle extras = new Bundle();
        extras.putParcelable("extra_user_details", target);
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), UserCommunicationActivity.class).putExtras(extras);
        Activity chat = Robolectric.buildActivity(UserCommunicationActivity.class, intent).setup().get();
        assertTrue("the app's socket did not connect", waitFor(() -> SocketIOFactory.getInstance().isSocketIOConnected(), 20));
        return chat;
    }

    private static void typeAndSend(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.msg_edit_text)).setText(text);
        chat.findViewById(R.id.buttonSendMessageNow).performClick();
    }

    @Test
    public void sendATextMessage() throws Exception {
        Activity chat = openChat(Peer.ALICE_ID);
        typeAndSend(chat, "   ");
        String text = "On my way " + System.nanoTime();
        typeAndSend(chat, text);
        assertTrue("alice did not get the message", waitFor(() -> alice.heard("newChatMessages", text, me.getUserId()) != null, 20));
        assertTrue("a blank text was sent", alice.heard("newChatMessages", "\"messageText\":\"   \"") == null);
        RecyclerView messages = chat.findViewById(R.id.chat_msg_list);
        assertNotNull("the chat does not show the sent message", rowWith(messages, text));
        String id = new JSONObject(alice.heard("newChatMessages", text).substring("newChatMessages ".length())).getString("messageID");
        assertTrue("the message was not marked sent", waitFor(() -> column(id, "syncDate") > 0, 20));
    }

    /** A number column of the stored message (-1 when missing). */
    static long column(String messageId, String column) {
        try (Cursor c = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().query(
                Tables.ChatMessageTableModel.CONTENT_URI, null, "messageId = ?", new String[]{messageId}, null)) {
            return c != null && c.moveToFirst() ? c.getLong(c.getColumnIndex(column)) : -1;
        }
    }

    @Test
    public void leaveAGroupFromRecentChats() throws Exception {
        String name = "Trip " + System.nanoTime();
        MainActivity main = openRecent();
        JSONObject group = alice.emit("createGroupV3", new JSONObject().put("groupName", name)
                .put("groupMembers", new JSONArray().put(Peer.ALICE_ID).put(me.getUserId())));
        String gid = group.getString("groupID");
        assertTrue("the app did not learn of the group", waitFor(() -> Group.getGroupInfo(gid) != null, 20));
        alice.send(gid, 2, "Who brings the tent?");
        RecyclerView recent = main.findViewById(R.id.recentChatList);
        View[] row = new View[1];
        assertTrue("the group is not in the recent list", waitFor(() -> (row[0] = rowWith(recent, name)) != null, 30));
        row[0].performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.appcompat.app.AlertDialog menu = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        int leave = -1;
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (main.getString(R.string.leave_group).equals(items.getAdapter().getItem(i))) leave = i;
        }
        assertTrue("no leave option", leave >= 0);
        items.performItemClick(items.getAdapter().getView(leave, null, items), leave, leave);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue("the server did not take the resignation",
                waitFor(() -> alice.heard("groupUserRemoved", gid) != null, 20));
    }

    @Test
    public void typingInTheChatIsShownToTheOtherSide() throws Exception {
        Activity chat = openChat(Peer.ALICE_ID);
        ((EditText) chat.findViewById(R.id.msg_edit_text)).setText("Hel");
        assertTrue("alice was not told the user types",
                waitFor(() -> alice.heard("typingStatusUpdate", me.getUserId(), "\"typingStatus\":true") != null, 20));
    }

    /** Presses the positive button of the dialog on top. */
    static void confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void muteAGroupAndClearItsChat() throws Exception {
        String name = "Choir " + System.nanoTime();
        MainActivity main = openRecent();
        // Alice's group lists her first.
        String gid = alice.emit("createGroupV3", new JSONObject().put("groupName", name)
                .put("groupMembers", new JSONArray().put(Peer.ALICE_ID).put(me.getUserId()))).getString("groupID");
        String text = "Rehearsal at six " + System.nanoTime();
        String id = alice.send(gid, 2, text);
        RecyclerView recent = main.findViewById(R.id.recentChatList);
        assertTrue("the group is not in the recent list", waitFor(() -> rowWith(recent, name) != null, 30));
        UserInfo info = new UserInfo();
        info.name = name;
        info.groupId = gid;
        Activity chat = openChat(info);
        RecyclerView messages = chat.findViewById(R.id.chat_msg_list);
        assertTrue("the chat does not show the message", waitFor(() -> rowWith(messages, text) != null, 20));
        assertTrue(shadowOf(chat).clickMenuItem(R.id.menu_mute));
        confirm();
        assertTrue("the group was not kept muted", waitFor(() -> Group.getGroupInfo(gid) != null && Group.getGroupInfo(gid).startMuteTime > 0, 10));
        waitFor(() -> false, 2);
        assertNotNull("the group left the recent list", rowWith(recent, name));
        android.view.Menu menu = new android.widget.PopupMenu(chat, chat.getWindow().getDecorView()).getMenu();
        chat.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
        assertTrue("clear chat is not offered", menu.findItem(R.id.menu_clear_chat).isVisible());
        assertTrue(shadowOf(chat).clickMenuItem(R.id.menu_clear_chat));
        confirm();
        assertTrue("the chat still shows the message", waitFor(() -> rowWith(messages, text) == null, 10));
        assertEquals("true", stringColumn(id, "isMessageDelete"));
        // A wallpaper picked from the menu (the gallery answers) is there when the chat opens again.
        java.io.File wall = new java.io.File(chat.getExternalFilesDir(null), "wall-" + System.nanoTime() + ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(wall)) {
            android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        chatFragment(chat).onActivityResult(com.synomex.utils.CameraManager.REQUEST_WALLPAPER_CONTENT, Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(wall)));
        assertTrue(openChat(info).getWindow().getDecorView().getBackground() instanceof android.graphics.drawable.BitmapDrawable);
    }

    static String stringColumn(String messageId, String column) {
        try (Cursor c = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().query(
                Tables.ChatMessageTableModel.CONTENT_URI, null, "messageId = ?", new String[]{messageId}, null)) {
            return c != null && c.moveToFirst() ? c.getString(c.getColumnIndex(column)) : null;
        }
    }

    /** The conversation header's second line. */
    static String subtitle(Activity chat) {
        return ((TextView) chat.getActionBar().getCustomView().findViewById(R.id.actionBarSubTitle)).getText().toString();
    }

    @Test
    public void headerShowsOnlineThenLastSeen() throws Exception {
        Activity chat = openChat(Peer.ALICE_ID);
        alice.close();
        alice = Peer.login(Peer.ALICE, "alice-pass");
        assertTrue("alice is not shown online: " + subtitle(chat), waitFor(() -> subtitle(chat).equals(chat.getString(R.string.online)), 20));
        alice.emit("setTypingStatusV2", new JSONObject().put("targetID", me.getUserId()).put("targetType", 1).put("typingStatus", true));
        assertTrue("alice's typing is not shown: " + subtitle(chat), waitFor(() -> subtitle(chat).contains(chat.getString(R.string.typing)), 20));
        alice.close();
        // Gone less than a minute she still shows online (SynomexHelper.getLastSeenMessageTime), later "last seen today at …".
        assertTrue("alice's last seen is not shown", waitFor(() -> !com.synomex.model.UserChatStatusStore.isUserOnline(Peer.ALICE_ID)
                && subtitle(chat).matches(chat.getString(R.string.online) + "|last seen \\w+ at .*"), 20));
    }

    @Test
    public void emailAChatAttachesItsText() throws Exception {
        // The phone has a mail app.
        android.content.pm.ResolveInfo mail = new android.content.pm.ResolveInfo();
        mail.activityInfo = new android.content.pm.ActivityInfo();
        mail.activityInfo.packageName = "mail.app";
        mail.activityInfo.name = "mail.app.Compose";
        Intent send = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("message/rfc822");
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, mail);
        Activity chat = openChat(Peer.ALICE_ID);
        String text = "Minutes of the meeting " + System.nanoTime();
        alice.send(me.getUserId(), 1, text);
        RecyclerView messages = chat.findViewById(R.id.chat_msg_list);
        assertTrue("the chat does not show the message", waitFor(() -> rowWith(messages, text) != null, 20));
        java.util.ArrayList<View> more = new java.util.ArrayList<>();
        chat.findViewById(R.id.chat_action_bar).findViewsWithText(more, "More Option", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertTrue("the chat's bar shows no menu", !more.isEmpty() && more.get(0).getWidth() > 0);
        assertTrue(shadowOf(chat).clickMenuItem(R.id.menu_email_chat));
        Intent chooser = nextStarted(chat, 10);
        assertNotNull("no mail was offered", chooser);
        Intent mailIntent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mailIntent.getStringExtra(Intent.EXTRA_SUBJECT), mailIntent.getStringExtra(Intent.EXTRA_SUBJECT).contains("Alice"));
        java.util.ArrayList<android.net.Uri> files = mailIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Read, not closed: closing a provider's file descriptor needs java.io opened to Robolectric on this JVM.
        java.io.InputStream in = chat.getContentResolver().openInputStream(files.get(0));
        String body = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(body, body.contains(text));
        // A second mail attaches the chat once, not after the first export.
        assertTrue(shadowOf(chat).clickMenuItem(R.id.menu_email_chat));
        files = ((Intent) nextStarted(chat, 10).getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        body = new String(chat.getContentResolver().openInputStream(files.get(0)).readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        assertEquals(body, body.indexOf(text), body.lastIndexOf(text));
    }

    @Test
    public void deleteAMessageForEveryone() throws Exception {
        Activity chat = openChat(Peer.ALICE_ID);
        String text = "Wrong chat, sorry " + System.nanoTime();
        typeAndSend(chat, text);
        assertTrue("alice did not get the message", waitFor(() -> alice.heard("newChatMessages", text) != null, 20));
        String id = new JSONObject(alice.heard("newChatMessages", text).substring("newChatMessages ".length())).getString("messageID");
        assertTrue("the message was not marked sent", waitFor(() -> column(id, "syncDate") > 0, 20));
        RecyclerView messages = chat.findViewById(R.id.chat_msg_list);
        View row = rowWith(messages, text);
        assertTrue(row.performLongClick());
        MessageAdapterRv adapter = (MessageAdapterRv) messages.getAdapter();
        java.lang.reflect.Field field = MessageAdapterRv.class.getDeclaredField("mChoiceActionMode");
        field.setAccessible(true);
        android.view.ActionMode mode = (android.view.ActionMode) field.get(adapter);
        assertNotNull("no selection mode", mode);
        adapter.getMultiChoiceListener().onActionItemClicked(mode, mode.getMenu().findItem(R.id.action_delete));
        shadowOf(Looper.getMainLooper()).idle();
        android.view.ViewGroup panel = (android.view.ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.tv_message).getParent();
        assertNotNull("the delete question has no panel behind it", panel.getBackground());
        assertEquals("the delete question is not above its buttons", 0, panel.indexOfChild(panel.findViewById(R.id.tv_message)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_everyone).performClick();
        assertTrue("alice was not told of the delete",
                waitFor(() -> alice.heard("messageStatusUpdate", id, "deleteDate") != null, 20));
        assertTrue("the chat still shows the message", waitFor(() -> rowWith(messages, text) == null, 10));
    }

    @Test
    public void reactToAMessage() throws Exception {
        Activity chat = openChat(Peer.ALICE_ID);
        String text = "Cake in the kitchen " + System.nanoTime();
        String id = alice.send(me.getUserId(), 1, text);
        RecyclerView messages = chat.findViewById(R.id.chat_msg_list);
        assertTrue("the chat does not show the message", waitFor(() -> rowWith(messages, text) != null, 20));
        // A reaction Alice adds shows under her message.
        alice.emit("messageUpdateV2", new JSONObject().put("messageID", id).put("actionTypeID", 1).put("shortcode", "\u2764\uFE0F"));
        assertTrue("alice's reaction is not shown under her message", waitFor(() -> rowWith(messages, "\u2764\uFE0F  1") != null, 20));
        alice.emit("messageUpdateV2", new JSONObject().put("messageID", id).put("actionTypeID", 1).put("shortcode", "\uD83D\uDC4D"));
        assertTrue("alice's second reaction is not shown", waitFor(() -> rowWith(messages, "\uD83D\uDC4D  1") != null, 20));
        assertTrue(rowWith(messages, text).performLongClick());
        MessageAdapterRv adapter = (MessageAdapterRv) messages.getAdapter();
        java.lang.reflect.Field field = MessageAdapterRv.class.getDeclaredField("mChoiceActionMode");
        field.setAccessible(true);
        android.view.ActionMode mode = (android.view.ActionMode) field.get(adapter);
        adapter.getMultiChoiceListener().onActionItemClicked(mode, mode.getMenu().findItem(R.id.action_reaction));
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        assertNotNull("no reactions offered", popup);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(0));
        assertTrue("alice was not told of the reaction",
                waitFor(() -> alice.heard("messagePostLikesAdded", id, "\uD83D\uDC4D") != null, 20));
        RecyclerView again = openChat(Peer.ALICE_ID).findViewById(R.id.chat_msg_list);
        assertTrue("the reaction is not counted on alice's", waitFor(() -> rowWith(again, "\uD83D\uDC4D  2") != null, 20));
        // Tapping Alice's chip adds the user's reaction to its count.
        ServerAndDialogSupport.findText(rowWith(again, "\u2764\uFE0F  1"), "\u2764\uFE0F  1").performClick();
        assertTrue("the tapped chip is not counted", waitFor(() -> rowWith(again, "\u2764\uFE0F  2") != null, 20));
    }

    @Test
    public void sendAPhotoPickedFromTheGallery() throws Exception {
        Activity chat = openChat(Peer.ALICE_ID);
        java.io.File photo = new java.io.File(chat.getExternalFilesDir(null), "beach-" + System.nanoTime() + ".png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        android.app.Fragment fragment = null;
        for (android.app.Fragment f : chat.getFragmentManager().getFragments()) {
            if (f instanceof com.synomex.fragment.ChatMessageFragment) fragment = f;
        }
        // The gallery hands back the picked photo.
        fragment.onActivityResult(103, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        Intent uploadScreen = nextStarted(chat, 10);
        assertNotNull("the upload screen did not open", uploadScreen);
        assertEquals(com.synomex.UploadFileActivity.class.getName(), uploadScreen.getComponent().getClassName());
        Activity upload = Robolectric.buildActivity(com.synomex.UploadFileActivity.class, uploadScreen).setup().get();
        ((EditText) upload.findViewById(R.id.captionEdittext)).setText("Beach");
        shadowOf(upload).clickMenuItem(R.id.action_send);
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        fragment.onActivityResult(111, Activity.RESULT_OK, shadowOf(upload).getResultIntent());
        assertTrue("alice did not get the photo with its caption",
                waitFor(() -> alice.heard("newChatMessages", "mediaID", me.getUserId(), "\"caption\":\"Beach\"") != null, 30));
        String mediaId = new JSONObject(alice.heard("newChatMessages", "mediaID").substring("newChatMessages ".length())).getString("mediaID");
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
                com.synomex.device.ReplacementServer.get().restHost + "/download").openConnection();
        c.setRequestProperty("token", alice.token);
        c.setRequestProperty("mediaID", mediaId);
        c.setRequestProperty("downloadmediatype", "chatmedia");
        assertEquals(200, c.getResponseCode());
        assertTrue(c.getInputStream().readAllBytes().length > 0);
    }

    @Test
    public void forwardAPictureWithoutTextToBob() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        // a picture with no caption: the stored message has a file and no text
        String id = alice.sendPicture(me.getUserId(), 1, png.toByteArray(), null);
        Peer bob = Peer.login(Peer.BOB, "bob-pass");
        Activity chat = openChat(Peer.ALICE_ID);
        RecyclerView messages = chat.findViewById(R.id.chat_msg_list);
        MessageAdapterRv adapter = (MessageAdapterRv) messages.getAdapter();
        com.synomex.model.Message[] picture = new com.synomex.model.Message[1];
        assertTrue("the chat does not list the picture", waitFor(() -> {
            for (com.synomex.model.Message m : adapter.getAllMessages()) if (id.equals(m.getMessageId())) picture[0] = m;
            return picture[0] != null;
        }, 20));
        rowWith(messages, "\u0000");
        assertTrue(messages.findViewHolderForAdapterPosition((int) adapter.getPositionForMessage(picture[0])).itemView.performLongClick());
        java.lang.reflect.Field field = MessageAdapterRv.class.getDeclaredField("mChoiceActionMode");
        field.setAccessible(true);
        android.view.ActionMode mode = (android.view.ActionMode) field.get(adapter);
        adapter.getMultiChoiceListener().onActionItemClicked(mode, mode.getMenu().findItem(R.id.action_forward));
        // The Send to screen: Bob is picked in its People tab and the forward confirmed.
        com.synomex.ForwardActionActivity screen = Robolectric.buildActivity(com.synomex.ForwardActionActivity.class, nextStarted(chat, 10)).setup().get();
        for (androidx.fragment.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.synomex.fragment.SelectPeopleGroupFragment) {
                RecyclerView people = f.getView().findViewById(R.id.lst_view);
                rowWith(people, "Bob Baker").performClick();
            }
        }
        confirm();
        assertTrue("bob did not get the picture", waitFor(() ->
                bob.heard("newChatMessages", picture[0].getMessageFile().getMediaId(), me.getUserId()) != null, 30));
        bob.close();
    }

    /** The chat screen's fragment. */
    static com.synomex.fragment.ChatMessageFragment chatFragment(Activity chat) {
        for (android.app.Fragment f : chat.getFragmentManager().getFragments()) {
            if (f instanceof com.synomex.fragment.ChatMessageFragment) return (com.synomex.fragment.ChatMessageFragment) f;
        }
        return null;
    }

    @Test
    public void aPictureFromAliceIsListedAndDownloads() throws Exception {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFCC6633);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        String caption = "Sunset " + System.nanoTime();
        String id = alice.sendPicture(me.getUserId(), 1, png.toByteArray(), caption);
        assertTrue("the picture was not synced", waitFor(() -> column(id, "_id") > 0, 20));
        Activity chat = openChat(Peer.ALICE_ID);
        RecyclerView messages = chat.findViewById(R.id.chat_msg_list);
        View[] row = new View[1];
        assertTrue("the chat does not list the picture", waitFor(() -> (row[0] = rowWith(messages, caption)) != null, 20));
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        View frame = row[0].findViewById(R.id.download_photo_layout);
        assertTrue("the picture is not in its tappable frame", frame.getHeight() > 0 && row[0].findViewById(R.id.photo_view).getParent() == frame);
        frame.performClick();
        assertTrue("the picture was not downloaded", waitFor(() -> {
            for (com.synomex.model.Message m : ((MessageAdapterRv) messages.getAdapter()).getAllMessages()) {
                if (id.equals(m.getMessageId())) return m.getMessageFile().getDownloadFinishDate() > 0;
            }
            return false;
        }, 20));
        // the downloaded picture opens full screen with no spinner under it
        assertTrue(waitFor(() -> (row[0] = rowWith(messages, caption)) != null, 20));
        row[0].findViewById(R.id.download_photo_layout).performClick();
        Activity photo = Robolectric.buildActivity(com.synomex.UserProfileActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        assertEquals(View.GONE, photo.findViewById(R.id.progress_bar_view).getVisibility());
    }

    @Test
    public void aSlashCommandIsPickedFilledInAndSent() throws Exception {
        // The team's Tasks integration (not an app) and its commands came with the first sync.
        assertTrue("the Tasks commands did not arrive", com.synomex.dao.IntegrationCommandDAO.hasCommandsForIntegration(
                org.robolectric.RuntimeEnvironment.getApplication(), "5f1a000000000000000000i2"));
        Activity chat = openChat(Peer.ALICE_ID);
        EditText input = chat.findViewById(R.id.msg_edit_text);
        input.requestFocus();
        // Robolectric's activity reports a focused view only when told (the form hides the keyboard from it).
        shadowOf(chat).setCurrentFocus(input);
        input.setText("/");
        ViewGroup commands = chat.findViewById(R.id.beepsContainer);
        ListView list = commands.findViewById(R.id.integrationslistView);
        assertNotNull("the command list did not open", list);
        View[] button = new View[1];
        assertTrue("the command list does not offer New task", waitFor(() -> {
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount() && button[0] == null; i++) {
                button[0] = viewWithText(list.getAdapter().getView(i, null, list), "New task");
            }
            return button[0] != null;
        }, 20));
        // the row lays its views side by side: the drag handle at its end
        View row = button[0].getRootView();
        row.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 1000, row.getMeasuredHeight());
        assertEquals(1000, row.findViewById(R.id.handler).getRight());
        button[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The command's form: the project is picked from the server's list, the title is typed.
        Dialog form = ShadowDialog.getLatestDialog();
        android.widget.Spinner project = (android.widget.Spinner) viewOfType(form.getWindow().getDecorView(), android.widget.Spinner.class);
        assertTrue("the projects were not listed", waitFor(() -> project.getAdapter().getCount() > 0, 20));
        ((EditText) viewOfType(form.getWindow().getDecorView(), EditText.class)).setText("Order boxes");
        form.findViewById(R.id.submitButton).performClick();
        assertTrue("alice did not get the command", waitFor(() ->
                alice.heard("newChatMessages", "/task ~~5f1a000000000000000000p3~~ ~~Order boxes~~") != null, 20));
        assertEquals(View.GONE, commands.getVisibility());
    }

    /** The first view under v of that type, or null. */
    static View viewOfType(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = viewOfType(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The view under v showing exactly the text, or null. */
    static View viewWithText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = viewWithText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void aMessageWrittenWhileTheSocketIsDownGoesOverHttp() throws Exception {
        Activity chat = openChat(Peer.ALICE_ID);
        SocketIOFactory.getInstance().disconnect();
        assertTrue(waitFor(() -> !SocketIOFactory.getInstance().isSocketIOConnected(), 10));
        String text = "Sent from the tunnel " + System.nanoTime();
        typeAndSend(chat, text);
        assertTrue("alice did not get the message", waitFor(() -> alice.heard("newChatMessages", text) != null, 20));
        String id = new JSONObject(alice.heard("newChatMessages", text).substring("newChatMessages ".length())).getString("messageID");
        assertTrue("the message was not marked sent", waitFor(() -> column(id, "syncDate") > 0, 20));
    }
}
