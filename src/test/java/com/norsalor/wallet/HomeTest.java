/*
 * Exercises the home tab of a logged-in main screen through Robolectric: the next game's day, time
 * and countdown, the live and sold-out state a refresh can bring, log-out, the help dialog and the
 * buy-now button. Each test starts from loggedInMain and reads views from the fragment held in
 * MainActivity.teamFragment. Refreshes go through pull followed by waitFor on the
 * SwipeRefreshLayout's refreshing flag, and served data is altered with serveData before the pull
 * that should pick it up. Two private fields of TeamFragment are read by reflection to check that
 * an old countdown runnable is no longer queued.
 */
package com.norsalor.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norsalor.wallet.Objects.User;
import com.norsalor.wallet.fullscreendialog.FullScreenDialogFragment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

public class HomeTest extends WalletTestBase {

    @Test
    public void homeShowsTheNextGameWithItsCountdown() throws Exception {
        MainActivity main = loggedInMain();
        View home = MainActivity.teamFragment.getView();
        // The served first game is three days ahead at 20:45, so the expected label is that day's
        // weekday name in the default locale followed by the fixed time.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_YEAR, 3);
        String weekday = new SimpleDateFormat("EEEE", Locale.getDefault()).format(day.getTime());
        assertEquals(weekday + ", 20:45", ((TextView) home.findViewById(R.id.matchDateTime)).getText().toString());
        assertTrue(shown(home.findViewById(R.id.countdownLayout)));
        // The day count is split over two text views, one digit each, and joined here into a
        // two-digit string.
        String days = ((TextView) home.findViewById(R.id.tvDaysTop)).getText() + "" + ((TextView) home.findViewById(R.id.tvDaysBottom)).getText();
        // Either value is accepted because the gap depends on the current time of day: at 10:00
        // the game is 3 days 10h45m away and shows 03, at 22:00 it is 2 days 22h45m away and shows
        // 02.
        assertTrue(days, days.equals("02") || days.equals("03"));
        assertEquals(text(R.string.buy_now), ((Button) home.findViewById(R.id.bt_buy_now)).getText().toString());
        assertTrue(shown(home.findViewById(R.id.notifications_menu)));

        // A refresh starts a new countdown and stops the one before it.
        Field countdown = TeamFragment.class.getDeclaredField("countdownRunnable");
        Field handler = TeamFragment.class.getDeclaredField("handler");
        countdown.setAccessible(true);
        handler.setAccessible(true);
        // The runnable is captured before the refresh so it can be checked after the refresh has
        // put a new one in its place.
        Runnable before = (Runnable) countdown.get(MainActivity.teamFragment);
        SwipeRefreshLayout refresh = home.findViewById(R.id.swipeRefreshLayout);
        pull(refresh);
        waitFor(() -> !refresh.isRefreshing());
        // Two seconds of main-looper time let any self-reposting tick run, so a runnable that was
        // not removed would still be queued when checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(((Handler) handler.get(MainActivity.teamFragment)).hasCallbacks(before));
    }

    @Test
    public void pullToRefreshShowsTodaysLiveSoldOutGame() throws Exception {
        // The LIVE pill pulses for ever: frames come only as the test advances the clock.
        ShadowChoreographer.setPaused(true);
        MainActivity main = loggedInMain();
        // The first event is moved to today at 00:00 and flagged sold out, which is the case that
        // shows the LIVE pill instead of a countdown.
        serveData(data -> firstEvent(data).put("days_ahead", 0).put("hour", "00:00").put("event_soldout", "true"));
        View home = MainActivity.teamFragment.getView();
        SwipeRefreshLayout refresh = home.findViewById(R.id.swipeRefreshLayout);
        pull(refresh);
        waitFor(() -> !refresh.isRefreshing());
        // A game today uses the today label in place of the weekday name.
        assertEquals(text(R.string.today_label) + ", 00:00", ((TextView) home.findViewById(R.id.matchDateTime)).getText().toString());
        assertFalse(shown(home.findViewById(R.id.countdownLayout)));
        assertTrue(showsText(home, text(R.string.live)));
        Button buy = home.findViewById(R.id.bt_buy_now);
        assertEquals(text(R.string.sold_out), buy.getText().toString());
        // Sold out changes both the button's label and whether it reacts to taps.
        assertFalse(buy.isClickable());

        // The next refresh brings a game ahead again: the countdown and its day take the pill's place.
        serveData(data -> { });
        // serveData with an empty edit serves the unchanged data, whose first game is again three
        // days ahead.
        pull(refresh);
        waitFor(() -> !refresh.isRefreshing());
        assertTrue(shown(home.findViewById(R.id.countdownLayout)));
        assertTrue(shown(home.findViewById(R.id.matchDateTime)));
        assertFalse(showsText(home, text(R.string.live)));
    }

    @Test
    public void logOutForgetsTheMember() throws Exception {
        MainActivity main = loggedInMain();
        MainActivity.teamFragment.getView().findViewById(R.id.log_out_button).performClick();
        // The log-out button only opens a confirmation dialog; nothing is removed until its
        // positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // The member row with id 1 is gone after log-out.
        assertNull(User.findById(User.class, 1L));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpOpensInTheFullScreenDialogAndCloses() throws Exception {
        MainActivity main = loggedInMain();
        MainActivity.teamFragment.getView().findViewById(R.id.info_menu).performClick();
        settle();
        // Full-screen dialogs are added to the activity's fragment manager under the tag "dialog",
        // which is how this test and the close check find them.
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        View content = dialog.getView();
        assertTrue(showsText(content, text(R.string.help)));
        // Only the first 20 characters of the help text are matched.
        assertTrue(showsText(content, text(R.string.help_text).substring(0, 20)));
        assertTrue(showsText(content, "3.2"));
        content.findViewById(R.id.fsd_close).performClick();
        settle();
        // Pressing the close button removes the dialog fragment, so the tag no longer resolves.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void buyNowOpensTheTicketSiteInTheClubTab() throws Exception {
        MainActivity main = loggedInMain();
        MainActivity.teamFragment.getView().findViewById(R.id.bt_buy_now).performClick();
        settle();
        // Buy now switches to the club tab and shows the web container rather than starting
        // another activity.
        assertTrue(MainActivity.socialsFragment.isVisible());
        assertTrue(shown(main.findViewById(R.id.fragment_container_web)));
        WebViewFragment web = (WebViewFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container_web);
        String url = web.requireArguments().getString("url");
        // The ticket site URL carries the member's e-mail URL-encoded and the MD5 of the password
        // as query parameters of the login page.
        assertTrue(url, url.contains("mobilesite/login.auth.php?lg_email=" + Uri.encode(EMAIL) + "&lg_psw=" + SocialsFragment.md5(PASSWORD)));
        // The key is read with a default of true, so this passes only if the tap wrote false under
        // "buynowpressed".
        assertFalse(context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getBoolean("buynowpressed", true));
    }
}
