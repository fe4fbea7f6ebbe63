package com.synomex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.synomex.App;
import com.synomex.DashboardActivity;
import com.synomex.JobTestSupport;
import com.synomex.MainActivity;
import com.synomex.SplashHomeScreenActivity;
import com.synomex.UserCommunicationActivity;
import com.synomex.WebAppActivity;
import com.synomex.database.Tables;
import com.synomex.gcm.GcmBroadcastReceiver;
import com.synomex.model.AuthenticatedUser;
import com.synomex.model.Message;
import com.synomex.model.UserInfo;
import com.synomex.service.AppConfigManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The background sync from the login on, messages that arrive by push, earlier messages. */
public class SyncJobsTest extends JobTestSupport {
    private static final String CAROL = "5f1a000000000000000000a4";

    @Before
    public void resetSingletons() throws Exception {
        JobHelpers.resetSingletons();
    }

    /** Logs in as the app does at its start; the splash, finished then, leaves the screen. */
    private static void loggedIn() throws Exception {
        ActivityController<SplashHomeScreenActivity> splash = Robolectric.buildActivity(SplashHomeScreenActivity.class).setup();
        assertNotNull(nextStarted(splash.get(), 60));
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(1500);
    }

    private static Message stored(String messageId, long seconds) throws InterruptedException {
        final Message[] m = new Message[1];
        waitFor(() -> (m[0] = Message.getMessageForMessageID(messageId)) != null, seconds);
        assertNotNull("message " + messageId + " not stored", m[0]);
        return m[0];
    }

    /** Alice writes in Team Room from her own device; the text. */
    private static String aliceInTeamRoom(String text) throws Exception {
        JobHelpers.post("sendNewChatMessageV2", new JSONObject().put("tID", Peer.TEAM_ROOM).put("tT", 2).put("cT", 0).put("m", text),
                JobHelpers.login("alice@app.example", "alice-pass").getString("token"));
        return text;
    }

    /** Whether Team Room's row in Recent shows the text as its last message, counted unread. */
    private static boolean teamRoomRecentShows(String text) throws InterruptedException {
        return waitFor(() -> JobHelpers.count(Tables.RecentMessageTableModel.CONTENT_URI,
                "Groups.groupId=? AND message_content=? AND unreadCount>0", Peer.TEAM_ROOM, text) == 1, 10);
    }

    @Test
    public void job3_theSyncFillsTheAppsTablesAndThenFetchesWhatChanged() throws Exception {
        // The first start's login runs the full sync and asks for the team's settings itself.
        String first = JobHelpers.aliceSends("Morning " + System.nanoTime());
        aliceInTeamRoom("Agenda " + System.nanoTime());
        String team = aliceInTeamRoom("Stand-up " + System.nanoTime());
        loggedIn();
        assertTrue("the full sync did not finish", waitFor(() -> AuthenticatedUser.currentUser().getContactSyncTime() > 0, 30));
        // The first sync has no integration steps: the user's slash commands ("/" in a chat) come with it.
        assertTrue(com.synomex.dao.IntegrationCommandDAO.hasCommandsForIntegration(JobHelpers.app(), "5f1a000000000000000000i2"));
        assertTrue("syncOS's app id not stored",
                waitFor(() -> "58aec0e5df0a79373b59c535".equals(AppConfigManager.getAppConfig().getAppIntID()), 20));
        assertEquals(1, JobHelpers.count(Tables.UserTableModel.CONTENT_URI, "userId=?", JobHelpers.ALICE));
        assertEquals(1, JobHelpers.count(Tables.GroupTableModel.CONTENT_URI, "groupId=? AND groupName=?",
                "5f1a000000000000000000g1", "Team Room"));
        assertEquals(JobHelpers.ALICE, stored(first, 5).getSender());
        assertTrue(JobHelpers.values(Tables.OrgFieldTagTable.CONTENT_URI, "name").contains("Department"));
        assertTrue(JobHelpers.values(Tables.RecentMessageTableModel.CONTENT_URI, "userId").contains(JobHelpers.ALICE));
        assertTrue("Team Room's recent row does not show its last message", teamRoomRecentShows(team));

        // The next sync asks only for what changed since (gcmV2) and stores the new messages.
        String second = JobHelpers.aliceSends("Afternoon " + System.nanoTime());
        String later = aliceInTeamRoom("Wrap-up " + System.nanoTime());
        App.startSync();
        Message next = stored(second, 30);
        assertEquals(JobHelpers.ALICE, next.getSender());
        assertTrue(next.getMessageText().getMsgData().startsWith("Afternoon"));
        assertTrue("Team Room's recent row was not updated", teamRoomRecentShows(later));
    }

    @Test
    public void job29_theFullSyncBringsEachChatsNewestPageAndScrollingUpLoadsEarlierOnes() throws Exception {
        loggedIn();
        assertTrue("the first sync did not finish", waitFor(() -> AuthenticatedUser.currentUser().getContactSyncTime() > 0, 30));
        // Carol writes one message more than the page (500) the app asks gcmV6 for, to a phone that then starts afresh.
        com.synomex.socketio.SocketIOFactory.getInstance().destroySocketConnection();
        org.json.JSONArray lines = new org.json.JSONArray();
        for (int i = 0; i <= 500; i++) lines.put(new JSONObject().put("tID", JobHelpers.ME).put("tT", 1).put("cT", 0).put("m", "Line " + i));
        org.json.JSONArray sent = JobHelpers.post("sendNewChatMessageV2", new JSONObject().put("messages", lines),
                JobHelpers.login("carol@second.example", "carol-pass").getString("token")).getJSONArray("messages");
        String oldest = sent.getJSONObject(0).getString("messageID");
        AuthenticatedUser.currentUser().saveSyncContactTime(0);
        App.startSync();
        assertTrue("the full sync did not finish", waitFor(() -> AuthenticatedUser.currentUser().getContactSyncTime() > 0, 30));
        stored(sent.getJSONObject(500).getString("messageID"), 5);
        assertEquals(null, Message.getMessageForMessageID(oldest));
        // Scrolling up past the messages held asks the server for earlier ones.
        android.os.Bundle extras = new android.os.Bundle();
        extras.putParcelable("extra_user_details", UserInfo.getUserInfoByTarget(CAROL));
        android.app.Activity chat = Robolectric.buildActivity(UserCommunicationActivity.class,
                new Intent(JobHelpers.app(), UserCommunicationActivity.class).putExtras(extras)).setup().get();
        assertTrue("the earlier message was not loaded", waitFor(() -> {
            ChatJobsTest.chatFragment(chat).onRefresh();
            return Message.getMessageForMessageID(oldest) != null;
        }, 60));
    }

    @Test
    public void job4_aPushStoresTheMessageAndItsTapOpensTheChat() throws Exception {
        loggedIn();
        App.startSync();   // the contacts, as after every start
        assertTrue("the full sync did not finish", waitFor(() -> AuthenticatedUser.currentUser().getContactSyncTime() > 0, 30));
        Context app = JobHelpers.app();

        // A big push names the message only: the app fetches it by id.
        String big = JobHelpers.aliceSends("Big news " + System.nanoTime());
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("isBig", "true")
                .putExtra("msg", new JSONObject().put("serverEvent", "newChatMessages").put("messageID", big).toString());
        new GcmBroadcastReceiver().onReceive(app, push);
        assertEquals(JobHelpers.ALICE, stored(big, 20).getSender());

        // A small push carries the message itself; it is stored and shown as a notification.
        String small = JobHelpers.aliceSends("Small news " + System.nanoTime());
        String token = JobHelpers.login("alice@app.example", "alice-pass").getString("token");
        JSONObject message = JobHelpers.post("getMessageDetailsByID", new JSONObject().put("messageID", small), token);
        String msg = message.put("serverEvent", "newChatMessages").toString();
        new GcmBroadcastReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg", msg));
        assertEquals(JobHelpers.ALICE, stored(small, 20).getSender());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue("no notification", waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty(), 5));
        // Its own tap opens the home screen, which opens the chat with Alice.
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        MainActivity home = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        Intent chat = shadowOf(home).getNextStartedActivity();
        assertEquals(UserCommunicationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(JobHelpers.ALICE, ((UserInfo) chat.getParcelableExtra("extra_user_details")).getUserId());

        // The tap opens the dashboard with the push, which hands it on to the web app.
        assertFalse(WebAppActivity.isOpen);
        Robolectric.buildActivity(DashboardActivity.class, new Intent(app, DashboardActivity.class).putExtra("msg", msg)).setup();
        Intent web = JobHelpers.nextOf(WebAppActivity.class, 5);
        JSONObject data = new JSONObject(web.getStringExtra("extra_notification_data"));
        assertTrue(data.getBoolean("isRedirect"));
        assertTrue(data.getBoolean("isSyncChat"));
        assertEquals(msg, data.getString("msg"));
    }
}
