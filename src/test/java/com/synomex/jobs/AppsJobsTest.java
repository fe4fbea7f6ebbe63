package com.synomex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.synomex.CommonActivity;
import com.synomex.R;
import com.synomex.RecentMentionsCompatActivity;
import com.synomex.fragment.ToolbarMenuFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Apps tab (48): the toolbar menu screen (CommonActivity 12) lists "For you" and opens the recent mentions. */
public class AppsJobsTest extends JobsfSupport {

    @Test
    public void toolbarMenuOpensForYou() throws Exception {
        loginBuiltInAccount();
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
}
