package com.synomex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.synomex.backgroundtask.DispatchQueue;
import com.synomex.device.DeviceApp;
import com.synomex.model.AuthenticatedUser;
import com.synomex.service.ChatManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * Base of the job tests: the app (DeviceApp: App with its first AppConfigs row pointed at the replacement server)
 * runs under Robolectric; helpers wait for the app's background work while the main looper runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DeviceApp.class)
public abstract class JobTestSupport {

    /** Static caches of the app that outlive one test's application; each test starts without them. */
    private static final String[][] STATIC_CACHES = {
            {"com.synomex.model.AuthenticatedUser", "currentUser"},
            {"com.synomex.service.ChatManager", "instance"},
            // the sync's steps, with the listeners and the application context of the test that made them
            {"com.synomex.synchronizer.MainSynchronizer", "instance"},
            {"com.synomex.synchronizer.GenericClientEventSynchroniser", "synchroniserMap"},
            {"com.synomex.synchronizer.MessageSynchronizer", "messageSynchronizer"},
    };

    @Before
    @After
    public void clearStaticCaches() throws Exception {
        finishQueuedWork();
        for (String[] cache : STATIC_CACHES) {
            Field field = Class.forName(cache[0]).getDeclaredField(cache[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * Lets the work queued on the app's background queues (ChatManager's DispatchQueues, which outlive one test's
     * application) end, with the answers it hands to the main looper, so that none of it reaches the next test.
     */
    private static void finishQueuedWork() throws Exception {
        for (int pass = 0; pass < 2; pass++) {
            List<AtomicBoolean> done = new ArrayList<>();
            for (Field field : ChatManager.class.getFields()) {
                if (field.getType() == DispatchQueue.class) {
                    AtomicBoolean ran = new AtomicBoolean();
                    ((DispatchQueue) field.get(null)).postRunnable(() -> ran.set(true));
                    done.add(ran);
                }
            }
            waitFor(() -> done.stream().allMatch(AtomicBoolean::get), 20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds or the time is up; returns the condition's last value. */
    public static boolean waitFor(BooleanSupplier condition, long seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        return true;
    }

    /** The next activity the given one started, waiting for it up to the given time. */
    public static Intent nextStarted(final Activity from, long seconds) throws InterruptedException {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, seconds);
        return next[0];
    }

    /**
     * Logs in with the built-in account the way the app does at its start, waiting for what that login ends in
     * (the signed-in user, the web app screen and the end of its first sync, which stores the user again), and returns
     * the signed-in user.
     */
    public static AuthenticatedUser loginBuiltInAccount() throws InterruptedException {
        SplashHomeScreenActivity splash = Robolectric.buildActivity(SplashHomeScreenActivity.class).setup().get();
        final boolean[] webApp = new boolean[1];
        assertTrue("the auto-login did not finish", waitFor(() -> {
            Intent next = shadowOf(splash).getNextStartedActivity();
            webApp[0] |= next != null && new ComponentName(splash, WebAppActivity.class).equals(next.getComponent());
            return webApp[0] && AuthenticatedUser.currentUser() != null && AuthenticatedUser.currentUser().getContactSyncTime() > 0;
        }, 60));
        return AuthenticatedUser.currentUser();
    }
}
