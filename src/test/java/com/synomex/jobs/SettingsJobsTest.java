package com.synomex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synomex.ActiveSessionsActivity;
import com.synomex.ChatBackgroundSelectionActivity;
import com.synomex.CommonActivity;
import com.synomex.GenericPreferenceDetailsActivity;
import com.synomex.R;
import com.synomex.SettingCompatActivity;
import com.synomex.UpdateNotificationCompatActivity;
import com.synomex.device.ReplacementServer;
import com.synomex.fragment.AboutFragment;
import com.synomex.fragment.FeedbackFragment;
import com.synomex.fragment.WebKitFragment;
import com.synomex.model.ActiveSession;
import com.synomex.model.AuthenticatedUser;
import com.synomex.pref.SynomexPref;
import com.synomex.service.AppConfigManager;
import com.synomex.socketio.SocketIOFactory;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

/** Settings jobs: presence (53), theme and layout (54), notifications (56), sessions (57), chat background (58),
 * reconnect (59), about (60), feedback (61). */
public class SettingsJobsTest extends ServerAndDialogSupport {

    @Test
    public void presenceSwitchTogglesActiveAndAwayOnTheServer() throws Exception {
        AuthenticatedUser user = loginBuiltInAccount();
        final boolean wasActive = user.isLastSeenPrivacyActive();
        SettingCompatActivity settings = Robolectric.buildActivity(SettingCompatActivity.class).setup().get();
        final TextView label = settings.findViewById(R.id.tv_your_status);
        String before = label.getText().toString();
        settings.findViewById(R.id.sw_your_status).performClick();
        assertTrue("no answer from updateProfileV2", waitFor(() -> !label.getText().toString().equals(before), 30));
        assertEquals(settings.getString(wasActive ? R.string.label_away : R.string.label_active), label.getText().toString());
        assertEquals(!wasActive, reloadedUser().isLastSeenPrivacyActive());
    }

    @Test
    public void themeAndChatLayoutAreStoredAndShown() throws Exception {
        loginBuiltInAccount();
        SettingCompatActivity settings = Robolectric.buildActivity(SettingCompatActivity.class).setup().get();
        settings.findViewById(R.id.all_left_chat_layout).performClick();
        settings.findViewById(R.id.red_theme_layout).performClick();
        assertTrue(settings.isFinishing());
        Intent restart = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingCompatActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(4, shadowOf(settings).getResultIntent().getIntExtra("current_theme_extra", 0));
        AuthenticatedUser stored = reloadedUser();
        assertEquals(4, stored.getThemeId());
        assertEquals(2, stored.getChatLayoutDirection());
        SettingCompatActivity again = Robolectric.buildActivity(SettingCompatActivity.class, restart).setup().get();
        assertEquals(R.drawable.rect_shape_shodow,
                shadowOf(again.findViewById(R.id.red_theme_layout).getBackground()).getCreatedFromResId());
    }

    @Test
    public void connectionRowReconnectsTheSocket() throws Exception {
        loginBuiltInAccount();
        final SocketIOFactory factory = SocketIOFactory.getInstance();
        waitFor(factory::isSocketIOConnected, 30);
        factory.disconnect();
        assertTrue(waitFor(() -> !factory.isSocketIOConnected(), 10));
        SettingCompatActivity settings = Robolectric.buildActivity(SettingCompatActivity.class).setup().get();
        settings.findViewById(R.id.rtl_connection_status).performClick();
        assertTrue("the socket did not reconnect", waitFor(factory::isSocketIOConnected, 30));
    }

    @Test
    public void notificationSettingsAreLoadedChangedAndSaved() throws Exception {
        loginBuiltInAccount();
        String token = new SynomexPref(RuntimeEnvironment.getApplication()).getToken();
        UpdateNotificationCompatActivity screen = Robolectric.buildActivity(UpdateNotificationCompatActivity.class).setup().get();
        final View content = screen.findViewById(R.id.contentLayout);
        assertTrue("getUserNotificationsV2 gave no answer", waitFor(() -> content.getVisibility() == View.VISIBLE, 30));
        Switch email = screen.findViewById(R.id.sw_email_notification);
        boolean emailBefore = email.isChecked();
        email.performClick();
        screen.findViewById(R.id.tv_txtsnooze).performClick();
        chooseOnLatestDialog(2);
        pressOnLatestDialog(OK);
        screen.findViewById(R.id.sw_notification).performClick();
        androidx.appcompat.widget.Toolbar bar = screen.findViewById(R.id.toolbar);
        assertTrue("Done is disabled", bar.getMenu().findItem(R.id.menu_done).isEnabled());
        bar.findViewById(R.id.menu_done).performClick();
        assertTrue("updateNotifications gave no answer", waitFor(screen::isFinishing, 30));
        assertEquals(screen.getString(R.string.msg_updated_notification_setting), ShadowToast.getTextOfLatestToast());
        JSONObject saved = call("getUserNotificationsV2", new JSONObject().put("token", token), Map.of("token", token))
                .getJSONObject("notificationSettings");
        assertEquals(!emailBefore, saved.getBoolean("email"));
        assertEquals(3, saved.getInt("snooze"));
        assertFalse("the master switch was saved on", saved.getBoolean("notifications"));
    }

    @Test
    public void activeSessionsAreListedAndEndedOneByOneOrAll() throws Exception {
        PeopleJobsTest.loginAndSync();
        assertTrue("socket not connected", waitFor(() -> com.synomex.socketio.SocketIOFactory.getInstance().isSocketIOConnected(), 60));
        String[] tokens = new String[2];
        for (int i = 0; i < 2; i++) {
            JSONObject login = call("loginV2", new JSONObject().put("email", "login@app.example").put("password", "YOUR_PASSWORD")
                    .put("domain", "cherryconsulting"), Map.of("deviceid", "web-" + i + "-" + System.nanoTime(), "devicetype", "1",
                    "devicename", "Browser/" + i));
            tokens[i] = login.getString("token");
        }
        ActiveSessionsActivity screen = Robolectric.buildActivity(ActiveSessionsActivity.class).setup().get();
        final LinearLayout list = screen.findViewById(R.id.allSessionLayout);
        assertTrue("no sessions listed", waitFor(() -> list.getChildCount() >= 7, 30));
        int before = list.getChildCount();
        View other = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            if (tag instanceof ActiveSession && ((ActiveSession) tag).getDeviceName().equals("Browser/0")) {
                other = list.getChildAt(i);
            }
        }
        assertNotNull(other);
        assertEquals("Browser, 0", ((TextView) other.findViewById(R.id.tvDeviceName)).getText().toString());
        other.findViewById(R.id.tvTerminateSession).performClick();
        pressOnLatestDialog(OK);
        assertTrue("the session stayed listed", waitFor(() -> list.getChildCount() == before - 1, 30));
        assertEquals(1101, call("getUserActiveSessions", new JSONObject(), Map.of("token", tokens[0])).getInt("statusCode"));
        assertEquals(0, call("getUserActiveSessions", new JSONObject(), Map.of("token", tokens[1])).getInt("statusCode"));

        TextView endAll = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (v instanceof TextView && ((TextView) v).getText().toString().equals(screen.getString(R.string.label_terminate_all_sessions))) {
                endAll = (TextView) v;
            }
        }
        assertNotNull(endAll);
        endAll.performClick();
        pressOnLatestDialog(OK);
        assertTrue("terminateAllSessions did not end the other session", waitFor(() -> {
            try {
                return call("getUserActiveSessions", new JSONObject(), Map.of("token", tokens[1])).getInt("statusCode") == 1101;
            } catch (Exception e) {
                return false;
            }
        }, 30));
        // the server tells this device which sessions ended: their rows go
        assertTrue("the ended session's row stayed", waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i).getTag() instanceof ActiveSession && ((ActiveSession) list.getChildAt(i).getTag()).getDeviceName().equals("Browser/1")) return false;
            }
            return true;
        }, 30));
        String token = new SynomexPref(RuntimeEnvironment.getApplication()).getToken();
        assertEquals(0, call("getUserActiveSessions", new JSONObject(), Map.of("token", token)).getInt("statusCode"));
    }

    @Test
    public void chatBackgroundIsChosenAndStored() throws Exception {
        loginBuiltInAccount();
        ChatBackgroundSelectionActivity screen = Robolectric.buildActivity(ChatBackgroundSelectionActivity.class).setup().get();
        RecyclerView strip = screen.findViewById(R.id.recyclerViewChatBg);
        strip.measure(0, 0);
        strip.layout(0, 0, 2000, 300);
        RecyclerView.ViewHolder third = strip.findViewHolderForAdapterPosition(2);
        assertNotNull("no backgrounds listed", third);
        third.itemView.performClick();
        strip.measure(0, 0);
        strip.layout(0, 0, 2000, 300);
        View mark = strip.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.chatbgSelectorLayout);
        assertTrue("the chosen tile is not marked", mark.isSelected() && mark.getHeight() > 0 && mark.getBackground() != null);
        shadowOf(screen).clickMenuItem(R.id.menu_send);
        assertTrue(screen.isFinishing());
        assertEquals(screen.getString(R.string.msg_chat_bg_changed), ShadowToast.getTextOfLatestToast());
        String path = reloadedUser().getChatBgFilePath();
        assertNotNull(path);
        assertTrue(path, path.endsWith(".png") && !path.endsWith("/1.png") && Files.exists(Paths.get(path)));
        android.os.Bundle extras = new android.os.Bundle();
        extras.putParcelable("extra_user_details", syncContacts());
        android.app.Activity chat = Robolectric.buildActivity(com.synomex.UserCommunicationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.synomex.UserCommunicationActivity.class).putExtras(extras)).setup().get();
        assertTrue("the chat does not show the chosen background",
                chat.getWindow().getDecorView().getBackground() instanceof android.graphics.drawable.BitmapDrawable);
    }

    @Test
    public void aboutShowsVersionAndOpensPrivacyAndTerms() throws Exception {
        loginBuiltInAccount();
        // the team's settings (syncOS, asked after the login) name its privacy and terms pages
        assertTrue(waitFor(() -> AppConfigManager.getAppConfig().getTermsOfServiceURL() != null, 20));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GenericPreferenceDetailsActivity.class)
                .putExtra(GenericPreferenceDetailsActivity.PREFERENCE_ID, GenericPreferenceDetailsActivity.PreferenceType.ABOUT);
        GenericPreferenceDetailsActivity screen = Robolectric.buildActivity(GenericPreferenceDetailsActivity.class, intent).setup().get();
        Fragment about = screen.getFragmentManager().findFragmentByTag(AboutFragment.TAG);
        assertNotNull(about);
        assertTrue(((TextView) about.getView().findViewById(R.id.text2)).getText().toString().startsWith(screen.getString(R.string.version)));
        about.getView().findViewById(R.id.text4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ReplacementServer.get().restHost + "/privacy", loadedUrl(screen));
        screen.onBackPressed();
        assertTrue("back from the privacy page left About", !screen.isFinishing()
                && screen.getFragmentManager().findFragmentByTag(WebKitFragment.TAG) == null);
        about.getView().findViewById(R.id.text5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ReplacementServer.get().restHost + "/terms", loadedUrl(screen));
    }

    private static String loadedUrl(GenericPreferenceDetailsActivity screen) {
        WebKitFragment web = (WebKitFragment) screen.getFragmentManager().findFragmentByTag(WebKitFragment.TAG);
        WebView view = web.getView().findViewById(R.id.webview);
        return shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void feedbackIsSentToTheServer() throws Exception {
        loginBuiltInAccount();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
                .putExtra(CommonActivity.FRAGMENT_ID, CommonActivity.FragmentType.SHOW_FEEDBACK);
        CommonActivity screen = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        FeedbackFragment feedback = (FeedbackFragment) screen.getFragmentManager().findFragmentByTag(FeedbackFragment.TAG);
        String text = "The chat list is great " + System.nanoTime();
        ((EditText) feedback.getView().findViewById(R.id.editFeedback)).setText(text);
        feedback.onOptionsItemSelected(new RoboMenuItem(R.id.menu_send));
        assertTrue("sendUserFeedback gave no answer", waitFor(() ->
                screen.getString(R.string.msg_success_feedback).equals(ShadowToast.getTextOfLatestToast()), 30));
        Path log = Paths.get(System.getProperty("user.dir"), "target/stub-data/feedback.log");
        assertTrue(new String(Files.readAllBytes(log)).contains(text));
    }

    @Test
    public void settingsRules() throws Exception {
        loginBuiltInAccount();
        // empty feedback is not sent
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
                .putExtra(CommonActivity.FRAGMENT_ID, CommonActivity.FragmentType.SHOW_FEEDBACK);
        CommonActivity common = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        FeedbackFragment feedback = (FeedbackFragment) common.getFragmentManager().findFragmentByTag(FeedbackFragment.TAG);
        feedback.onOptionsItemSelected(new RoboMenuItem(R.id.menu_send));
        assertEquals(common.getString(R.string.msg_comment_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(common.isFinishing());
        // a preference screen without its id closes
        GenericPreferenceDetailsActivity noId = Robolectric.buildActivity(GenericPreferenceDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GenericPreferenceDetailsActivity.class).putExtra("x", 1)).setup().get();
        assertTrue(noId.isFinishing());
        // the theme result is returned when settings closes
        SettingCompatActivity settings = Robolectric.buildActivity(SettingCompatActivity.class).setup().get();
        settings.finish();
        assertEquals(AuthenticatedUser.currentUser().getThemeId(),
                shadowOf(settings).getResultIntent().getIntExtra("current_theme_extra", -1));
    }
}
