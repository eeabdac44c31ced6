/*
 * Covers the login form: a successful login stores every data section and leads to the main
 * screen, and each local check, server refusal and missing network shows its own dialog title. It
 * also checks that an answer arriving after the form is destroyed stores nothing, that the end
 * drawable of the password field toggles visibility, and that the forgot-password and sign-up
 * links open a browser. Logins against the local server are awaited with waitFor or answersArrive,
 * while local checks are asserted at once.
 */
package com.norsalor.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.norsalor.wallet.Objects.Links;
import com.norsalor.wallet.Objects.Next_Game;
import com.norsalor.wallet.Objects.Points;
import com.norsalor.wallet.Objects.PreviousSeason;
import com.norsalor.wallet.Objects.Season;
import com.norsalor.wallet.Objects.Ticket;
import com.norsalor.wallet.Objects.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends WalletTestBase {

    /**
     * Starts a new login form and fills in the two fields without pressing the button, so each
     * caller decides when and whether to submit.
     */
    private LoginActivity form(String email, String password) {
        LoginActivity login = start(LoginActivity.class, null);
        settle();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        return login;
    }

    @Test
    public void loginStoresEverySectionAndOpensMain() throws Exception {
        // logIn hands back the intent the login started, whose target is asserted below.
        Intent next = logIn(EMAIL, PASSWORD);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        User user = User.findById(User.class, 1L);
        // The password is kept on the stored User row, and the check on the next line shows it is
        // not also written to the UserPreferences file.
        assertEquals(PASSWORD, user.getPassword());
        assertFalse(context.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE).contains("Password"));
        assertEquals("Female", user.getGender());
        assertEquals("88001234", user.getLoyalty_barcode());
        assertEquals("MARIA-7Q2", user.getReferralcode());
        // Counts and ids show that each section of the answer (tickets, season, next games,
        // points, previous season, links) lands in its own table.
        assertEquals(2, Ticket.count(Ticket.class));
        assertNotNull(Ticket.findById(Ticket.class, 40010001501L));
        assertNotNull(Season.findById(Season.class, 70010001L));
        assertEquals(3, Next_Game.count(Next_Game.class));
        assertEquals(2, Points.count(Points.class));
        assertEquals(1, PreviousSeason.count(PreviousSeason.class));
        assertTrue(Links.findById(Links.class, 1L).getShow_ticketing_site());

        // The e-mail is offered in the drop-down of the next login form.
        LoginActivity again = start(LoginActivity.class, null);
        AutoCompleteTextView email = again.findViewById(R.id.email);
        // The first suggestion offered by the new form's adapter is the e-mail used to log in.
        assertEquals(EMAIL, email.getAdapter().getItem(0));
    }

    @Test
    public void eachFieldCheckAndRefusalShowsItsDialog() throws Exception {
        // Empty fields and the malformed e-mail below are refused with a dialog straight away, so
        // no wait is needed before reading the title.
        form("", "").findViewById(R.id.loginButton).performClick();
        assertEquals(text(R.string.missing_fields), latestDialogTitle());

        form("maria.example.com", PASSWORD).findViewById(R.id.loginButton).performClick();
        assertEquals(text(R.string.invalid_email), latestDialogTitle());

        LoginActivity wrong = form(EMAIL, "wrong");
        wrong.findViewById(R.id.loginButton).performClick();
        // A wrong password needs a server round trip, so the test waits for the matching title
        // before asserting.
        waitFor(() -> text(R.string.wrong_credentials).equals(latestDialogTitle()));
        assertEquals(text(R.string.wrong_credentials), latestDialogTitle());
        // After a refusal the button can be pressed again and no member row is stored.
        assertTrue(wrong.findViewById(R.id.loginButton).isEnabled());
        assertNull(User.findById(User.class, 1L));

        // A top-level domain longer than four letters passes the check, and the server answers it.
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        form("maria@example.football", PASSWORD).findViewById(R.id.loginButton).performClick();
        // The dialog is compared by identity with the earlier refusal, because the new one carries
        // the same title and a title check alone would pass at once.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != refused);
        assertEquals(text(R.string.wrong_credentials), latestDialogTitle());

        // With no active network the request is never sent, so the no-internet dialog is checked
        // without waiting.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        form(EMAIL, PASSWORD).findViewById(R.id.loginButton).performClick();
        assertEquals(text(R.string.no_internet), latestDialogTitle());
    }

    @Test
    public void anAnswerArrivingAfterTheFormIsGoneIsDropped() throws Exception {
        // The activity is built through a controller so the test can take it through pause, stop
        // and destroy while the login request is still out.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        settle();
        ((EditText) controller.get().findViewById(R.id.email)).setText(EMAIL);
        ((EditText) controller.get().findViewById(R.id.password)).setText(PASSWORD);
        controller.get().findViewById(R.id.loginButton).performClick();
        controller.pause().stop().destroy();
        answersArrive();
        // The late answer is dropped, so no member row exists afterwards.
        assertNull(User.findById(User.class, 1L));
    }

    @Test
    public void passwordEyeShowsAndHidesThePassword() {
        LoginActivity login = form(EMAIL, PASSWORD);
        EditText password = login.findViewById(R.id.password);
        password.requestFocus();
        assertNotNull(password.getCompoundDrawablesRelative()[2]);
        long now = SystemClock.uptimeMillis();
        // The tap lands 2 pixels inside the end padding, which is where the end drawable sits, at
        // 5 pixels from the top; only ACTION_UP is sent, and that alone toggles the field.
        float x = password.getWidth() - password.getPaddingEnd() - 2;
        password.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
        // A null transformation method means the password is shown in plain text; the second tap
        // puts the masking back.
        assertNull(password.getTransformationMethod());
        password.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void forgotPasswordAndSignUpOpenTheBrowser() {
        // The forgot-password link is given without a scheme and is expected to open with https
        // prepended, while the sign-up link already has http and is used unchanged.
        PGS_MainApplication.forgot_password_link = "localhost:8787/club/forgot-password.html";
        PGS_MainApplication.register_link = "http://localhost:8787/club/register.html";
        LoginActivity login = form("", "");
        login.findViewById(R.id.forgot_password).performClick();
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://localhost:8787/club/forgot-password.html", browser.getDataString());
        login.findViewById(R.id.signup).performClick();
        assertEquals(PGS_MainApplication.register_link, shadowOf(login).getNextStartedActivity().getDataString());
    }
}
