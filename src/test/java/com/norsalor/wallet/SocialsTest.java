/*
 * Tests the club tab and the epetrepse flag that gates some of its links. UpdateEpetrepse
 * recomputes the flag from the static PGS_MainApplication fields countries, auth_country,
 * auth_action and auth_code, and the gated getters of Links read the flag each time they are
 * called. The UI tests then check which rows the club tab builds, and where each link opens:
 * inside the app in a WebViewFragment, or outside through an ACTION_VIEW intent.
 */
package com.norsalor.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.norsalor.wallet.Objects.Links;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;

public class SocialsTest extends WalletTestBase {

    private MainActivity main;

    private View clubTab() {
        selectTab(main, R.id.Socials);
        return MainActivity.socialsFragment.getView();
    }

    private WebViewFragment webPage() {
        return (WebViewFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_container_web);
    }

    @Test
    public void epetrepseNeedsTheShowCodeAndGatesTheLinks() {
        // The flag is true with CYPRUS listed, auth_country the md5 of "pgs_country_CYPRUS",
        // action "available" and code the md5 of "social_pgs_show". Each of the three later
        // changes alone turns it false.
        PGS_MainApplication.countries = new String[]{"CYPRUS"};
        PGS_MainApplication.auth_country = SocialsFragment.md5("pgs_country_CYPRUS");
        PGS_MainApplication.auth_action = "available";
        PGS_MainApplication.auth_code = SocialsFragment.md5("social_pgs_show");
        PGS_MainApplication.UpdateEpetrepse();
        assertTrue(PGS_MainApplication.epetrepse);

        // Twelve link strings; while epetrepse is true, the gated getters return their own values.
        Links links = new Links("fb", "ig", "tw", "web", "yt", "tt", "tg", "shop", "kits", "acc", "clothes", "viber");
        assertEquals("web", links.getWebsite());
        assertEquals("shop", links.getShop());

        PGS_MainApplication.auth_country = SocialsFragment.md5("pgs_country_NORWAY");
        PGS_MainApplication.UpdateEpetrepse();
        assertFalse(PGS_MainApplication.epetrepse);
        PGS_MainApplication.auth_country = SocialsFragment.md5("pgs_country_CYPRUS");
        PGS_MainApplication.auth_code = SocialsFragment.md5("something else");
        PGS_MainApplication.UpdateEpetrepse();
        assertFalse(PGS_MainApplication.epetrepse);
        PGS_MainApplication.auth_code = SocialsFragment.md5("social_pgs_show");
        PGS_MainApplication.auth_action = "unavailable";
        PGS_MainApplication.UpdateEpetrepse();
        assertFalse(PGS_MainApplication.epetrepse);

        // The same Links object now returns "" from the gated getters, which shows they read the
        // flag at call time rather than at construction.
        assertEquals("", links.getWebsite());
        assertEquals("", links.getYoutube());
        assertEquals("", links.getKits());
        // Facebook and Viber are not gated and keep their values.
        assertEquals("fb", links.getFacebook());
        assertEquals("viber", links.getViber());
    }

    @Test
    public void theClubTabOpensPagesInTheAppAndSocialsOutside() throws Exception {
        Intent toMain = logIn(EMAIL, PASSWORD);
        // The flag is set before MainActivity starts, so the club tab builds the gated rows, shop
        // among them.
        PGS_MainApplication.epetrepse = true;
        main = start(MainActivity.class, toMain);
        settle();
        View tab = clubTab();
        assertTrue(shown(tab.findViewById(R.id.layout_shop)));

        tab.findViewById(R.id.layout_website).performClick();
        settle();
        // Website opens in the in-app web container; the fragment's "url" argument holds the club
        // page.
        assertTrue(shown(tab.findViewById(R.id.fragment_container_web)));
        assertEquals("http://localhost:8787/club/website.html", webPage().requireArguments().getString("url"));

        // The page tints the status bar with the club's colour once it is loaded.
        WebView web = webPage().getView().findViewById(R.id.webview);
        // Calls the WebView's client directly, because Robolectric loads no page; finishing the
        // load tints the status bar with the colour saved as webappbarcolor.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://localhost:8787/club/website.html");
        assertEquals(Color.parseColor("#B71C1C"), main.getWindow().getStatusBarColor());
        // A link followed inside the page loads a second one.
        shadowOf(web).getWebViewClient().onPageFinished(web, "http://localhost:8787/club/website.html#news");

        // The in-app page hides itself at the first check after 55 minutes (the wall clock is real here).
        Field shownAt = SocialsFragment.class.getDeclaredField("webViewShownAt");
        // The private webViewShownAt field is set 56 minutes back; idling the looper for one
        // minute lets the periodic check run and hide the container.
        shownAt.setAccessible(true);
        shownAt.set(MainActivity.socialsFragment, System.currentTimeMillis() - Duration.ofMinutes(56).toMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertFalse(shown(tab.findViewById(R.id.fragment_container_web)));

        tab.findViewById(R.id.layout_tickets).performClick();
        settle();
        // The page that went puts back the colour it found, not its own tint.
        assertEquals(context.getColor(R.color.login_background), main.getWindow().getStatusBarColor());
        // Tickets opens a login URL in the app, carrying the member's URL-encoded email as
        // lg_email.
        assertTrue(webPage().requireArguments().getString("url").contains("login.auth.php?lg_email=" + Uri.encode(EMAIL)));

        tab.findViewById(R.id.layout_facebook).performClick();
        // Facebook leaves the app; the loop skips any started activity that is not ACTION_VIEW.
        Intent outside = shadowOf(main).getNextStartedActivity();
        while (outside != null && !Intent.ACTION_VIEW.equals(outside.getAction())) outside = shadowOf(main).getNextStartedActivity();
        assertEquals("http://localhost:8787/club/facebook.html", outside.getDataString());
    }

    @Test
    public void withoutPermissionOnlyTheSocialLinksStay() throws Exception {
        // Without setting epetrepse, the gated rows are not in the view tree at all (findViewById
        // gives null), while Instagram stays shown.
        main = loggedInMain();
        View tab = clubTab();
        for (int gated : new int[]{R.id.layout_website, R.id.layout_shop, R.id.layout_kits, R.id.layout_youtube, R.id.layout_tickets}) {
            assertNull(tab.findViewById(gated));
        }
        assertTrue(shown(tab.findViewById(R.id.layout_instagram)));
    }
}
