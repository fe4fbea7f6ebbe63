package com.synomex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.synomex.CommonActivity;
import com.synomex.MainActivity;
import com.synomex.R;
import com.synomex.RecentMentionsCompatActivity;
import com.synomex.WebAppActivity;
import com.synomex.adapter.FavouriteRecyclerViewDataAdapter;
import com.synomex.fragment.AddOrderingIntegrationFragment;
import com.synomex.fragment.FavoriteFragment;
import com.synomex.fragment.ToolbarMenuFragment;
import com.synomex.model.FavouriteSectionModel;
import com.synomex.model.IntegrationItem;
import com.synomex.service.AppConfigManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Apps tab (48): after the auto-login it lists the News Bytes app, whose commands open its own page; the toolbar menu
 * screen (CommonActivity 12) lists "For you" and opens the recent mentions; the app's settings (CommonActivity 14) open
 * Add command, which says when every command is already shown.
 */
public class AppsJobsTest extends ServerAndDialogSupport {

    private static final String NEWS_BYTES = "58aec0e5df0a79373b59c535";

    /** Whether the Apps tab's list holds the app of the given id. */
    private static boolean listsApp(MainActivity main, String appId) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof FavoriteFragment) || f.getView() == null) continue;
            RecyclerView list = f.getView().findViewById(R.id.recyclerView);
            FavouriteRecyclerViewDataAdapter sections = (FavouriteRecyclerViewDataAdapter) list.getAdapter();
            for (int i = 0; i < sections.getItemCount(); i++) {
                for (Object item : ((FavouriteSectionModel) sections.getItem(i)).getAllItemsInSection()) {
                    if (item instanceof IntegrationItem && appId.equals(((IntegrationItem) item).getIntegrationId())) return true;
                }
            }
        }
        return false;
    }

    @Test
    public void appsTabListsTheAppAndTheToolbarMenuOpensForYou() throws Exception {
        loginBuiltInAccount();
        // the login asks for the team's settings (syncOS); they name the app the Apps tab keeps
        assertTrue("syncOS's app id not stored", waitFor(() -> NEWS_BYTES.equals(AppConfigManager.getAppConfig().getAppIntID()), 30));
        Intent apps = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("selectedTab", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, apps).setup().get();
        assertTrue("News Bytes is not on the Apps tab", waitFor(() -> listsApp(main, NEWS_BYTES), 10));
        // Its command carries a badge; opening it resets the badge, on the server too.
        android.view.View badged = findText(main.getWindow().getDecorView(), "News Bytes (2)");
        assertNotNull("the command shows no badge", badged);
        badged.performClick();
        String token = new com.synomex.pref.SynomexPref(main).getToken();
        assertTrue("the badge was not reset", waitFor(() -> JobHelpers.count(com.synomex.database.Tables.IntegrationCommandTableModel.CONTENT_URI,
                "integrationId=? AND command=? AND badgeCnt=0", NEWS_BYTES, "/news_bytes") == 1, 10));
        assertEquals(0, JobHelpers.post("getUserMyBeepsIntegrationsV2Rest", new org.json.JSONObject(), token)
                .getJSONArray("data").getJSONObject(0).getJSONArray("commands").getJSONObject(0).getInt("bCnt"));
        // The app loads from the client: each command opens its own page from the assets in its query mode.
        String url = shadowOf(JobHelpers.openWebApp(JobHelpers.nextOf(WebAppActivity.class, 5))).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:") && url.contains("/home_58aeacc60a4d8ab00a029fd5.html?queryMode=news&"));
        findText(main.getWindow().getDecorView(), "Headlines").performClick();
        url = shadowOf(JobHelpers.openWebApp(JobHelpers.nextOf(WebAppActivity.class, 5))).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:") && url.contains("/home_58aeacc60a4d8ab00a029fd5.html?queryMode=headlines&"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
                .putExtra(CommonActivity.FRAGMENT_ID, CommonActivity.FragmentType.SHOW_FOR_YOU);
        CommonActivity screen = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        ToolbarMenuFragment menu = (ToolbarMenuFragment) screen.getFragmentManager().findFragmentByTag(ToolbarMenuFragment.TAG);
        assertNotNull(menu);
        ListView list = menu.getView().findViewById(R.id.favouriteList);
        assertEquals(screen.getString(R.string.action_for_you),
                ((com.synomex.model.ToolbarMenu) list.getAdapter().getItem(0)).getName());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(RecentMentionsCompatActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void addCommandSaysSoWhenEveryCommandIsShown() throws Exception {
        loginBuiltInAccount();
        assertTrue("News Bytes' command not stored", waitFor(() -> JobHelpers.count(
                com.synomex.database.Tables.IntegrationCommandTableModel.CONTENT_URI, "integrationId=?", NEWS_BYTES) > 0, 30));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
                .putExtra(CommonActivity.FRAGMENT_ID, CommonActivity.FragmentType.ORDERING_INTEGRATION_FRAGMENT)
                .putExtra("integrationId", NEWS_BYTES);
        CommonActivity settings = Robolectric.buildActivity(CommonActivity.class, intent).setup().get();
        shadowOf(settings).clickMenuItem(R.id.action_add);
        shadowOf(Looper.getMainLooper()).idle();
        TextView empty = settings.getFragmentManager().findFragmentByTag(AddOrderingIntegrationFragment.TAG).getView()
                .findViewById(R.id.emptyElement);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(settings.getString(R.string.no_more_commands), empty.getText().toString());
        // a row of this list shows no drag handle (only the ordering screen's rows do)
        RecyclerView rows = ((View) empty.getParent()).findViewById(R.id.ordering_integration_recycler_view);
        assertEquals(View.GONE, rows.getAdapter().createViewHolder(rows, 0).itemView.findViewById(R.id.touchHandler).getVisibility());
    }
}
