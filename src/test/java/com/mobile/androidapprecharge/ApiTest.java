/*
 * Base class for the screen tests. Before each test it starts a server from stubs/seed.txt and
 * points ApiConfig.baseUrl at that server's port. It also writes demo's credentials and a Balance2
 * of 5000.00 into MyPrefs, as Login would after a sign-in. Its static helpers let a test act on a
 * screen and then pump the main looper until the resulting popup or started screen appears.
 */
package com.mobile.androidapprecharge;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.mobile.oneinrecharge2.R;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.ApiServer;

// Runs each test against a fresh API stand-in (stubs/ApiServer, seeded from stubs/seed.txt) with the seed's user signed in
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTest {
    /**
     * Mobile numbers handed to SendMoneyTest.lookUp; VERIFIED leads on to Dmr.
     */
    static final String VERIFIED = "9876543210", UNVERIFIED = "9123456780";
    ApiServer api;
    SharedPreferences prefs;

    @Before
    public void startApi() throws Exception {
        api = ApiServer.start(0, Paths.get("stubs", "seed.txt"));
        // Reassigned in every test, because each server has its own port and baseUrl is static.
        ApiConfig.baseUrl = "http://localhost:" + api.port() + "/";
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        prefs.edit().putString("Username", "demo").putString("Password", "demo123").putString("Balance2", "5000.00").commit();
    }

    @After
    public void stopApi() {
        api.stop();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start and resume, so the listeners set in
        // onCreate are in place on return.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    // Splash as Android starts it, after its 3 s
    static SplashActivity splashFor3s() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        return splash;
    }

    /**
     * RequestTask posts its callbacks to the main looper from another thread, and Robolectric runs
     * them only when that looper is idled. So this idles, tests done, sleeps 10 ms and repeats,
     * failing with "timed out" after 10000 ms.
     */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    // the text of the next my_dialog message that the action brings
    static String messageAfter(Runnable action) {
        // Remembering the previous dialog stops one from an earlier step from counting. Requiring
        // tvDialogText skips the ProgressDialog that LoadingDialog shows, which is also an
        // AlertDialog.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        action.run();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvDialogText) != null);
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvDialogText)).getText().toString();
    }

    // the screen that the activity starts next
    static Intent started(Activity activity, Class<?> screen) {
        // peek waits without consuming, then getNextStartedActivity takes that intent, so
        // successive calls check starts in the order they happened.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().equals(screen.getName()));
        return next;
    }
}
