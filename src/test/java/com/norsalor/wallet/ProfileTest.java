/*
 * Exercises the profile tab: the member details it shows, a reload that picks up changed data, and
 * the change-password dialog with its local checks, its success path and each server answer it
 * handles. Each test stores the main activity in a field so the tab and dialog helpers can reach
 * it. submit clears earlier toasts, fills the three fields and presses save, then waits until
 * either a toast appears or an activity start is queued. The server-answer test swaps the API
 * address for a second local server on port 8788 that replies with one canned answer per request,
 * in order.
 */
package com.norsalor.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.norsalor.wallet.Objects.User;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends WalletTestBase {

    /**
     * Set at the start of each test before any helper below is used.
     */
    private MainActivity main;

    private View profileTab() {
        selectTab(main, R.id.Profile);
        return MainActivity.profileFragment.getView();
    }

    /**
     * Opens the change-password dialog from the profile tab and returns the view of the dialog
     * fragment tagged "dialog".
     */
    private View openChangePassword() {
        profileTab().findViewById(R.id.btn_change_password).performClick();
        settle();
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).getView();
    }

    /** Fills the form and saves; waits for the server's answer when one is asked. */
    private void submit(View form, String current, String wanted, String confirm) throws Exception {
        // Clearing toasts first lets the wait below notice only a toast produced by this save.
        ShadowToast.reset();
        ((EditText) form.findViewById(R.id.et_current_password)).setText(current);
        ((EditText) form.findViewById(R.id.et_new_password)).setText(wanted);
        ((EditText) form.findViewById(R.id.et_confirm_password)).setText(confirm);
        form.findViewById(R.id.btn_save).performClick();
        // Some server answers start the login screen instead of showing a toast, so either outcome
        // ends the wait.
        waitFor(() -> latestToast() != null || shadowOf(main).peekNextStartedActivity() != null);
    }

    @Test
    public void theProfileShowsTheMemberAndRefreshes() throws Exception {
        main = loggedInMain();
        View tab = profileTab();
        assertTrue(showsText(tab, "Maria Ioannou"));
        assertTrue(showsText(tab, "Gold member"));
        assertTrue(showsText(tab, "MARIA-7Q2"));
        assertTrue(showsText(tab, "Rank: Gold"));
        assertTrue(showsText(tab, "120  Home games attended"));

        // Only the referral code of the first member's profile changes, so seeing the new code
        // proves the reload used the new answer.
        serveData(data -> data.getJSONArray("members").getJSONObject(0).getJSONObject("profile").put("member_referral_code", "MARIA-NEW"));
        ((ProfileFragment) MainActivity.profileFragment).loadProfileFromActivity();
        waitFor(() -> showsText(tab, "MARIA-NEW"));
        assertTrue(showsText(tab, "MARIA-NEW"));
    }

    @Test
    public void changePasswordChecksLocallyThenAtTheServer() throws Exception {
        main = loggedInMain();
        View form = openChangePassword();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        // The dialog cannot be dismissed by back or an outside tap.
        assertFalse(dialog.isCancelable());

        // An empty current password shows no toast and moves the focus back to that field.
        submit(form, "", "New#pass1", "New#pass1");
        assertNull(latestToast());
        assertTrue(form.findViewById(R.id.et_current_password).hasFocus());
        // "newpass" fails the password criteria, and the next call fails only because the two new
        // entries differ.
        submit(form, PASSWORD, "newpass", "newpass");
        assertEquals(text(R.string.password_not_criteria), latestToast());
        submit(form, PASSWORD, "New#pass1", "New#pass2");
        assertEquals(text(R.string.passwords_not_match), latestToast());
        submit(form, "Wrong#1", "New#pass1", "New#pass1");
        assertEquals(text(R.string.incorrect_current_password), latestToast());

        submit(form, PASSWORD, "New#pass1", "New#pass1");
        assertEquals(text(R.string.password_successfull), latestToast());
        settle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertEquals("New#pass1", User.findById(User.class, 1L).getPassword());
        // Logging in again with the new password must reach the main screen.
        assertEquals(MainActivity.class.getName(), logIn(EMAIL, "New#pass1").getComponent().getClassName());
    }

    @Test
    public void eachServerErrorCodeHasItsAnswer() throws Exception {
        main = loggedInMain();
        View form = openChangePassword();
        String[] answers = {"{\"login_status\":true,\"error_code\":1}", "{\"login_status\":true,\"error_code\":2}",
                "{\"login_status\":true,\"error_code\":3}", "{\"login_status\":true,\"error_code\":9}", "{\"login_status\":false}"};
        // A one-element array holds the answer index so the handler lambda can advance it.
        int[] next = {0};
        HttpServer fixed = HttpServer.create(new InetSocketAddress("localhost", 8788), 0);
        fixed.createContext("/", exchange -> {
            // Each request takes the next answer in order, so the five submits below must match
            // the five answers one for one.
            byte[] body = answers[next[0]++].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        fixed.start();
        try {
            ((PGS_MainApplication) main.getApplication()).API_URL = "http://localhost:8788/Site/webservice/";
            // Error codes 1, 2 and 3 map in order to the missing-data, criteria and mismatch
            // toasts.
            int[] toasts = {R.string.missing_data, R.string.password_not_criteria, R.string.passwords_not_match};
            for (int toast : toasts) {
                submit(form, PASSWORD, "New#pass1", "New#pass1");
                assertEquals(text(toast), latestToast());
            }
            // The last two answers, error code 9 and a false login_status, both send the member to
            // the login screen.
            for (int i = 0; i < 2; i++) {
                submit(form, PASSWORD, "New#pass1", "New#pass1");
                assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            }
            // None of these answers changes the stored password.
            assertEquals(PASSWORD, User.findById(User.class, 1L).getPassword());
        } finally {
            // Stopping the server in finally frees port 8788 even when an assertion fails.
            fixed.stop(0);
        }
    }
}
