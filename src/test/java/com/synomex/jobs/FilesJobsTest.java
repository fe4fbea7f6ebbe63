package com.synomex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.synomex.CommonActivity;
import com.synomex.JobTestSupport;
import com.synomex.MainActivity;
import com.synomex.R;
import com.synomex.SelectPeopleOrGroupActivity;
import com.synomex.fragment.FileFragment;
import com.synomex.fragment.FileTabFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared files by person or group (43): the Files tab, the file list and the person filter it asks for. */
public class FilesJobsTest extends JobTestSupport {

    @Test
    public void fileListOpensEmptyAndThePersonFilterReturnsThePickedContact() throws Exception {
        PeopleJobsTest.loginAndSync();
        // The web app's /filesTab link opens the home screen on its Files tab, which loads the list.
        Intent filesTab = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("selectedTab", 4);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, filesTab).setup().get();
        View tab = null;
        for (androidx.fragment.app.Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FileTabFragment) tab = f.getView();
        }
        View wheel = tab.findViewById(R.id.loading_wheel), empty = tab.findViewById(R.id.txtEmpty);
        assertTrue("the Files tab never loads", waitFor(() -> wheel.getVisibility() != View.VISIBLE && empty.getVisibility() == View.VISIBLE, 20));

        CommonActivity files = PeopleJobsTest.common(CommonActivity.FragmentType.SHOW_FILE);
        // Robolectric runs the first load's result before the window is shown, when the fragment does not count as
        // visible yet; the reload the file-type filter triggers shows the result as on a device
        FileFragment fragment = (FileFragment) files.getSupportFragmentManager().findFragmentById(R.id.container);
        fragment.sortFilesByType(-1);
        assertTrue("the file list never finished loading",
                waitFor(() -> files.findViewById(R.id.loading_wheel).getVisibility() != View.VISIBLE, 20));
        assertEquals(View.VISIBLE, files.findViewById(R.id.txtEmpty).getVisibility());

        // the filter screen the file tab opens for "from a person" (type 0)
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), SelectPeopleOrGroupActivity.class).putExtra("type", 0);
        Activity picker = Robolectric.buildActivity(SelectPeopleOrGroupActivity.class, pick).setup().get();
        ListView list = picker.findViewById(R.id.lvSelectPeopleOrGroup);
        assertTrue(waitFor(() -> PeopleJobsTest.listHas(list, PeopleJobsTest.user(PeopleJobsTest.ALICE)), 10));
        assertTrue(PeopleJobsTest.clickRow(list, PeopleJobsTest.user(PeopleJobsTest.ALICE)));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(PeopleJobsTest.ALICE, PeopleJobsTest.extraUser(shadowOf(picker).getResultIntent()).getUserId());
    }
}
