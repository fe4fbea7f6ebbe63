package com.synomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.synomex.device.DeviceApp;
import com.synomex.pref.SynomexPref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


/** The start: App runs, the splash logs in with the built-in account against the replacement server and opens the web app. */
public class StartTest extends JobTestSupport {

    @Test
    public void splashLogsInWithTheBuiltInAccountAndOpensTheWebApp() throws Exception {
        assertTrue(App.getInstance() instanceof DeviceApp);
        final SplashHomeScreenActivity splash = Robolectric.buildActivity(SplashHomeScreenActivity.class).setup().get();
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(splash).peekNextStartedActivity()) != null, 60);
        assertNotNull("the splash opened no screen", next[0]);
        assertEquals(WebAppActivity.class.getName(), next[0].getComponent().getClassName());
        assertFalse(new SynomexPref(RuntimeEnvironment.getApplication()).getUserId().isEmpty());
        String url = String.valueOf(next[0].getExtras());
        assertTrue(url, url.contains("home_58aeacc60a4d8ab00a029fd5.html?queryMode="));
    }
}
