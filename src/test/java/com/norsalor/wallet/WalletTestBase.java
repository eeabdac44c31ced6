package com.norsalor.wallet;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import clubserver.ClubServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Every test runs against the club stand-in server, started fresh on the port R.string.Url names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WalletTestBase {
    protected static final String EMAIL = "maria@example.com";
    protected static final String PASSWORD = "Secret#1";
    protected ClubServer server;
    protected Context context;

    @Before
    public void startHost() throws Exception {
        server = ClubServer.start(8787, ClubServer.DATA);
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.norsalor.wallet.firebaseinitprovider");
        // The app keeps these in statics across activities; a new process starts without them.
        MainActivity.activeFragment = null;
        MySeasonFragment.isFavorite = true;
        MySeasonFragment.isBrightnessMax = false;
        MySeasonFragment.originalBrightness = -1f;
        PGS_MainApplication.epetrepse = false;
    }

    @After
    public void stopHost() {
        server.stop();
        FirebaseApp.clearInstancesForTest();
    }

    /** Runs the main looper, as the web API's answers arrive on it, until done holds. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the activity starts another one, and hands back its intent. */
    protected static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull("no activity was started", next[0]);
        return next[0];
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** Logs in through the login form, as a member does, and hands back the started activity's intent. */
    protected Intent logIn(String email, String password) throws InterruptedException {
        LoginActivity login = start(LoginActivity.class, null);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        return nextStarted(login);
    }

    /** A logged-in member on the main screen. */
    protected MainActivity loggedInMain() throws InterruptedException {
        MainActivity main = start(MainActivity.class, logIn(EMAIL, PASSWORD));
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    protected static boolean shown(View view) {
        return view != null && view.isShown();
    }
}
