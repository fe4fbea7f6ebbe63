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
import com.synomex.R;
import com.synomex.SelectPeopleOrGroupActivity;
import com.synomex.fragment.FileFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Shared files by person or group (43): the file list and the person filter it asks for. */
public class FilesJobsTest extends JobTestSupport {

    @Test
    public void fileListOpensEmptyAndThePersonFilterReturnsThePickedContact() throws Exception {
        PeopleJobsTest.loginAndSync();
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
