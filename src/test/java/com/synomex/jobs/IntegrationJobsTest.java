package com.synomex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.synomex.CommonActivity;
import com.synomex.JobTestSupport;
import com.synomex.R;
import com.synomex.UserCommunicationActivity;
import com.synomex.dao.IntegrationCommandDAO;
import com.synomex.fragment.IntegrationCmdParamFragment;
import com.synomex.model.IntegrationCommand;
import com.synomex.model.IntegrationItem;
import com.synomex.model.UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** Integration slash commands (35): a command's choice parameter is filled from the app's projects on the server. */
public class IntegrationJobsTest extends JobTestSupport {

    static final String NEWS_BYTES = "58aec0e5df0a79373b59c535";

    @Test
    public void commandParameterListsTheServersProjectsAndFiresTheChosenOne() throws Exception {
        PeopleJobsTest.loginAndSync();
        IntegrationCommand[] stored = new IntegrationCommand[1];
        assertTrue("the app's command is not stored", waitFor(() ->
                (stored[0] = IntegrationCommandDAO.getIntegrationCommand(RuntimeEnvironment.getApplication(), NEWS_BYTES, "/news_bytes")) != null, 30));
        IntegrationCommand command = stored[0];
        IntegrationItem item = new IntegrationItem("News Bytes");
        item.setIntegrationId(NEWS_BYTES);
        command.setIntegrationItem(item);
        // a command taking one choice parameter with no fixed options: its choices come from getUserIntegrationProjects
        command.setFullCommand("/news_bytes <edition>");
        IntegrationCommand.Parameters edition = new IntegrationCommand.Parameters();
        edition.setParamKey("edition");
        edition.setPlaceholder("Edition");
        edition.setSelect(1);
        edition.setIntegrationCommand(command);
        command.setParams(Collections.singletonList(edition));

        CommonActivity host = PeopleJobsTest.common(CommonActivity.FragmentType.SHOW_GROUP_LIST);
        IntegrationCmdParamFragment dialog = new IntegrationCmdParamFragment();
        dialog.setFullScreen(true);
        dialog.setIntegrationCommand(command);
        IntegrationCommand[] fired = new IntegrationCommand[1];
        dialog.setCommandListener(c -> fired[0] = c);
        dialog.show(host.getFragmentManager(), IntegrationCmdParamFragment.TAG);
        waitFor(() -> false, 1);

        LinearLayout params = dialog.getView().findViewById(R.id.paramsContainer);
        Spinner spinner = (Spinner) params.getChildAt(0);
        assertTrue("no projects listed", waitFor(() -> spinner.getAdapter().getCount() == 2, 20));
        spinner.setSelection(1);
        assertEquals("Weekly review", ((JSONObject) spinner.getSelectedItem()).getString("value"));
        dialog.getView().findViewById(R.id.submitButton).performClick();
        assertNotNull(fired[0]);
        assertEquals("/news_bytes ~~5f1a000000000000000000p2~~", fired[0].getFormattedCommand());
    }

    /** A "/" typed in a chat opens the command panel; its intro card shows until "Got it", and not in a later panel. */
    @Test
    public void theCommandPanelShowsItsIntroCardUntilGotIt() throws Exception {
        PeopleJobsTest.loginAndSync();
        Bundle extras = new Bundle();
        extras.putParcelable("extra_user_details", UserInfo.getUserInfoByTarget(PeopleJobsTest.BOB));
        Activity chat = Robolectric.buildActivity(UserCommunicationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserCommunicationActivity.class).putExtras(extras)).setup().get();
        EditText input = chat.findViewById(R.id.msg_edit_text);
        input.setText("/");
        View intro = chat.findViewById(R.id.introCard);
        assertEquals("the intro card is not shown on the first visit", View.VISIBLE, intro.getVisibility());
        chat.findViewById(R.id.lblGotIt).performClick();
        assertEquals(View.GONE, intro.getVisibility());
        input.setText("");
        input.setText("/");
        assertEquals(View.GONE, chat.findViewById(R.id.introCard).getVisibility());
    }
}
