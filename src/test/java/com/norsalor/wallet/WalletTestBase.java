package com.norsalor.wallet;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import clubserver.ClubServer;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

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

    /** Restarts the stand-in server on a copy of its data that change has edited. */
    protected void serveData(ThrowingConsumer<JSONObject> change) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(ClubServer.DATA)), StandardCharsets.UTF_8));
        change.accept(data);
        File copy = File.createTempFile("club-data", ".json");
        copy.deleteOnExit();
        Files.write(copy.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        server = ClubServer.start(8787, copy.getPath());
    }

    protected interface ThrowingConsumer<T> {
        void accept(T t) throws Exception;
    }

    /** The first event of the stand-in data. */
    protected static JSONObject firstEvent(JSONObject data) throws Exception {
        return data.getJSONArray("events").getJSONObject(0);
    }

    /** A pull on a SwipeRefreshLayout: its listener, as the gesture would call it. */
    protected static void pull(SwipeRefreshLayout layout) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String latestDialogTitle() {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
    }

    protected String text(int resId) {
        return context.getString(resId);
    }

    /** Runs the main looper, as the web API's answers arrive on it, until done holds. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Gives chained requests (a refresh and its check_tickets) the time to be answered. */
    protected static void answersArrive() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /** Lets the posted work and a few frames run. */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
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
        settle();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        return nextStarted(login);
    }

    /** A logged-in member on the main screen. */
    protected MainActivity loggedInMain() throws InterruptedException {
        MainActivity main = start(MainActivity.class, logIn(EMAIL, PASSWORD));
        settle();
        // The notification permission request is the first started intent; tests look past it.
        while (shadowOf(main).getNextStartedActivity() != null) {
            settle();
        }
        return main;
    }

    /** Whether a shown TextView below root holds this text. */
    protected static boolean showsText(View root, String text) {
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (showsText(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Taps a tab of the main screen's bottom navigation. */
    protected static void selectTab(MainActivity main, int item) {
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(item);
        settle();
    }

    protected static boolean shown(View view) {
        return view != null && view.isShown();
    }
}
