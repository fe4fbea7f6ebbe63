package com.synomex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;

import com.synomex.GlobalLocalSearchActivity;
import com.synomex.GlobalSearchActivity;
import com.synomex.JobTestSupport;
import com.synomex.R;
import com.synomex.UserCommunicationActivity;
import com.synomex.adapter.GlobalLocalSearchAdapter;
import com.synomex.model.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Search: messages, files and people (44), local search (45), recent mentions by day (46). */
public class SearchJobsTest extends JobTestSupport {

    @Test
    public void localSearchFindsAContactAndOpensTheChat() throws Exception {
        PeopleJobsTest.loginAndSync();
        GlobalLocalSearchActivity activity = Robolectric.buildActivity(GlobalLocalSearchActivity.class).setup().get();
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.recyclerView);
        int[] field = new int[2], rows = new int[2];
        activity.findViewById(R.id.searchTextView).getLocationOnScreen(field);
        list.getLocationOnScreen(rows);
        assertTrue("the search field is not above the results", field[1] < rows[1]);
        ((EditText) activity.findViewById(R.id.searchTextView)).setText("alice");
        GlobalLocalSearchAdapter adapter = (GlobalLocalSearchAdapter) list.getAdapter();
        int[] at = {-1};
        assertTrue("Alice not found", waitFor(() -> {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                Object item = adapter.getItem(i);
                if (item instanceof UserInfo && PeopleJobsTest.ALICE.equals(((UserInfo) item).getUserId())) {
                    at[0] = i;
                    return true;
                }
            }
            return false;
        }, 10));
        adapter.getItemClickListener().onItemClick(null, at[0]);
        Intent chat = nextStarted(activity, 5);
        assertEquals(UserCommunicationActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(PeopleJobsTest.ALICE, PeopleJobsTest.extraUser(chat).getUserId());
    }

    @Test
    public void globalSearchSuggestsAPersonAndSearchesTheirMessages() throws Exception {
        PeopleJobsTest.loginAndSync();
        // the search manager keeps the people it read when first used: a fresh one for this app's run
        java.lang.reflect.Field cached = com.synomex.service.SearchManager.class.getDeclaredField("searchManager");
        cached.setAccessible(true);
        cached.set(null, null);
        GlobalSearchActivity activity = Robolectric.buildActivity(GlobalSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GlobalSearchActivity.class)).setup().get();
        EditText input = activity.findViewById(R.id.custombar_text);
        input.setText("alice");
        ViewGroup contacts = activity.findViewById(R.id.contact_layout);
        assertTrue("no person suggested", waitFor(() -> contacts.getChildCount() > 0, 10));
        contacts.getChildAt(0).performClick();
        assertEquals(activity.getString(R.string.label_from_at) + "Alice Archer", input.getText().toString());
        assertTrue("the search never ended", waitFor(() -> activity.findViewById(R.id.loading_wheel).getVisibility() != android.view.View.VISIBLE, 30));

        // the query is kept on the server as a search key, and the next search screen brings it into the local history
        Robolectric.buildActivity(GlobalSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GlobalSearchActivity.class)).setup();
        assertTrue("the search key is not in the history", waitFor(() -> {
            for (Object o : com.synomex.dao.SearchHistoryDAO.getAllSearchHistory(activity)) {
                if ("alice".equals(((com.synomex.model.SearchHistory) o).getSearchText())) return true;
            }
            return false;
        }, 20));
    }

    /** A word typed and searched finds Alice's message (Chats tab) and the file she sent with it (Files tab). */
    @Test
    public void searchFindsAMessageAndAFileFromSomeoneElse() throws Exception {
        PeopleJobsTest.loginAndSync();
        String word = "kiwi" + Long.toString(System.nanoTime(), 36);
        JobHelpers.aliceSends("Quarterly " + word + " report");
        String token = JobHelpers.login("alice@app.example", "alice-pass").getString("token");
        String media = Peer.upload(token, word + ".pdf", "application/pdf", "%PDF-1.4".getBytes());
        JobHelpers.aliceSends(new org.json.JSONObject().put("cT", 3).put("m", "The " + word + " sheet").put("mediaID", media));

        GlobalSearchActivity activity = Robolectric.buildActivity(GlobalSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GlobalSearchActivity.class)).setup().get();
        EditText input = activity.findViewById(R.id.custombar_text);
        input.setText(word);
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertTrue("no message found", waitFor(() -> shown(activity, GlobalSearchActivity.MessagesFragment.class, "Quarterly " + word + " report"), 30));
        assertTrue("no file found", waitFor(() -> shown(activity, GlobalSearchActivity.FilesFragment.class, word + ".pdf"), 10));
    }

    /** Whether the search tab of the given kind lists a row showing the text. */
    private static boolean shown(GlobalSearchActivity activity, Class<?> tab, String text) {
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!tab.isInstance(f) || f.getView() == null) continue;
            android.widget.ListView list = ((GlobalSearchActivity.BasePagerFragment) f).getSearchListView();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (ServerAndDialogSupport.findText(list.getAdapter().getView(i, null, list), text) != null) return true;
            }
        }
        return false;
    }

    @Test
    public void recentMentionsShowsTheEmptyListThenATodaysMentionUnderToday() throws Exception {
        PeopleJobsTest.loginAndSync();
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"));   // the search host's day keys are UTC dates
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        try {
            // opened offline: the network message, then the empty text, with no wheel left turning
            shadowOf(connectivity).setActiveNetworkInfo(null);
            com.synomex.RecentMentionsCompatActivity offline = Robolectric.buildActivity(com.synomex.RecentMentionsCompatActivity.class).setup().get();
            assertEquals(offline.getString(R.string.network_connection_not_available), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            assertEquals("the offline mentions screen stays blank", android.view.View.VISIBLE, offline.findViewById(R.id.txtEmpty).getVisibility());
            shadowOf(connectivity).setActiveNetworkInfo(network);
            com.synomex.RecentMentionsCompatActivity activity = openMentions();
            android.widget.TextView empty = activity.findViewById(R.id.txtEmpty);
            assertEquals(android.view.View.VISIBLE, empty.getVisibility());
            assertEquals(activity.getString(R.string.no_mentions), empty.getText().toString());
            // the filter sits under the toolbar, above the list
            android.view.ViewGroup screen = (android.view.ViewGroup) empty.getParent();
            assertTrue("the filter is below the list", screen.indexOfChild(activity.findViewById(R.id.spinner)) < screen.indexOfChild(activity.findViewById(R.id.recyclerView)));

            Peer bob = Peer.login(Peer.BOB, "bob-pass");
            String mention = "@" + com.synomex.model.AuthenticatedUser.currentUser().getName();
            bob.send(Peer.TEAM_ROOM, 2, mention + " can you look at this?");
            // one written yesterday reaches the server after it (a phone that was offline): the days still go newest first
            bob.emit("sendNewChatMessageV2", new org.json.JSONObject().put("tID", Peer.TEAM_ROOM).put("tT", 2).put("cT", 0)
                    .put("m", mention + " any news?").put("cD", System.currentTimeMillis() - 86400000L));
            bob.close();
            androidx.recyclerview.widget.RecyclerView list = openMentions().findViewById(R.id.recyclerView);
            assertTrue("the mention is not listed", waitFor(() -> list.getAdapter().getItemCount() > 0, 30));
            list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1000, android.view.View.MeasureSpec.EXACTLY),
                    android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 4000);
            android.widget.TextView section = list.getChildAt(0).findViewById(R.id.title_section);
            assertEquals(activity.getString(R.string.label_today_1), section.getText().toString());
        } finally {
            shadowOf(connectivity).setActiveNetworkInfo(network);
            java.util.TimeZone.setDefault(zone);
        }
    }

    private static com.synomex.RecentMentionsCompatActivity openMentions() throws InterruptedException {
        com.synomex.RecentMentionsCompatActivity activity = Robolectric.buildActivity(com.synomex.RecentMentionsCompatActivity.class).setup().get();
        assertTrue("the search never ended",
                waitFor(() -> activity.findViewById(R.id.loading_wheel).getVisibility() != android.view.View.VISIBLE, 30));
        return activity;
    }
}
