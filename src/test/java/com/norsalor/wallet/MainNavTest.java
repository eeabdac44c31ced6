/*
 * Checks the main screen's navigation and its refresh rules: the five bottom tabs, which of them
 * mark the window secure, the refreshes triggered by an hour in the background or by leaving the
 * club tab after five minutes, the login form shown when no member is stored, and the dropping of
 * answers that arrive after the screens are destroyed. Refreshes are detected by deleting all
 * Next_Game rows and waiting until three are stored again. Background time is faked by writing the
 * private lastBackgroundTs field through reflection between stop and restart.
 */
package com.norsalor.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.norsalor.wallet.Objects.Next_Game;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainNavTest extends WalletTestBase {

    /**
     * True when the window's layout flags include FLAG_SECURE, which Android uses to block
     * screenshots and screen recording.
     */
    private static boolean secure(MainActivity main) {
        return (main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    @Test
    public void fiveTabsShowTheirScreensAndTicketTabsAreSecure() throws Exception {
        MainActivity main = loggedInMain();
        BottomNavigationView nav = main.findViewById(R.id.bottomNavigationView);
        assertEquals(5, nav.getMenu().size());
        // The three arrays run in parallel, with index i giving a tab id, the fragment it should
        // show and whether the window must be secure; only the tickets and season tabs are secure.
        int[] tabs = {R.id.My_tickets, R.id.My_season, R.id.Profile, R.id.Socials, R.id.Home};
        androidx.fragment.app.Fragment[] screens = {MainActivity.myTicketsFragment, MainActivity.mySeasonFragment,
                MainActivity.profileFragment, MainActivity.socialsFragment, MainActivity.teamFragment};
        boolean[] secured = {true, true, false, false, false};
        for (int i = 0; i < tabs.length; i++) {
            nav.setSelectedItemId(tabs[i]);
            settle();
            assertTrue(screens[i].isVisible());
            // MainActivity.activeFragment is a static that must follow every tab switch.
            assertEquals(MainActivity.activeFragment, screens[i]);
            assertEquals(secured[i], secure(main));
        }
    }

    @Test
    public void anHourInTheBackgroundRefreshesTheScreens() throws Exception {
        Intent toMain = logIn(EMAIL, PASSWORD);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, toMain).setup();
        settle();
        // Emptying the next-games table gives a visible sign of whether a refresh happened.
        Next_Game.deleteAll(Next_Game.class);
        controller.pause().stop();
        Field background = MainActivity.class.getDeclaredField("lastBackgroundTs");
        background.setAccessible(true);
        // The background timestamp is set 61 minutes back, just past the hour, while the activity
        // is stopped so the following restart sees it.
        background.set(controller.get(), System.currentTimeMillis() - Duration.ofMinutes(61).toMillis());
        controller.restart().start().resume();
        waitFor(() -> Next_Game.count(Next_Game.class) == 3);
        assertEquals(3, Next_Game.count(Next_Game.class));
    }

    @Test
    public void leavingTheClubTabAfterFiveMinutesRefreshesTheScreens() throws Exception {
        MainActivity main = loggedInMain();
        BottomNavigationView nav = main.findViewById(R.id.bottomNavigationView);
        nav.setSelectedItemId(R.id.Socials);
        settle();
        Next_Game.deleteAll(Next_Game.class);
        // The club tab's timestamp is set six minutes back, past the five-minute limit, so
        // switching to Home should trigger a refresh.
        main.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit()
                .putLong("timestamp_sf", System.currentTimeMillis() - Duration.ofMinutes(6).toMillis()).commit();
        nav.setSelectedItemId(R.id.Home);
        waitFor(() -> Next_Game.count(Next_Game.class) == 3);
        assertEquals(3, Next_Game.count(Next_Game.class));
    }

    @Test
    public void withoutAStoredMemberMainShowsTheLoginForm() throws Exception {
        // A new process has no tabs yet.
        MainActivity.teamFragment = MainActivity.myTicketsFragment = MainActivity.mySeasonFragment = null;
        // All five static tab fields are cleared because they otherwise survive from earlier
        // tests.
        MainActivity.profileFragment = MainActivity.socialsFragment = null;
        // No intent is passed and no member has been stored, so the activity falls back to the
        // login form inside its SecondFragment container.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.SecondFragment) instanceof FirstFragment);
        assertTrue(shown(main.findViewById(R.id.loginButton)));

        // An hour in the background on the login form: there is nothing to refresh.
        controller.pause().stop();
        Field background = MainActivity.class.getDeclaredField("lastBackgroundTs");
        background.setAccessible(true);
        // The same 61-minute gap that refreshes a logged-in main screen must leave the login form
        // in place.
        background.set(main, System.currentTimeMillis() - Duration.ofMinutes(61).toMillis());
        controller.restart().start().resume();
        assertTrue(shown(main.findViewById(R.id.loginButton)));
    }

    @Test
    public void answersArrivingAfterTheScreensAreGoneAreDropped() throws Exception {
        Intent toMain = logIn(EMAIL, PASSWORD);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, toMain).setup();
        settle();
        for (Fragment tab : new Fragment[]{MainActivity.teamFragment, MainActivity.myTicketsFragment, MainActivity.mySeasonFragment}) {
            // Each pull starts a request whose answer is still outstanding when the activity is
            // destroyed.
            pull(tab.getView().findViewById(R.id.swipeRefreshLayout));
        }
        Field handler = TeamFragment.class.getDeclaredField("handler");
        Field countdown = TeamFragment.class.getDeclaredField("countdownRunnable");
        handler.setAccessible(true);
        countdown.setAccessible(true);
        // The home fragment is kept in a local because its private fields are read after
        // destruction.
        Fragment home = MainActivity.teamFragment;
        controller.pause().stop().destroy();
        answersArrive();
        // After the late answers arrive, the countdown runnable must not have been queued again on
        // the fragment's handler.
        assertFalse(((Handler) handler.get(home)).hasCallbacks((Runnable) countdown.get(home)));
    }
}
