/*
 * Robolectric tests that drive the season tab of a logged-in MainActivity through the static
 * MainActivity.mySeasonFragment. They read the pager adapter's count and the pages' views, send
 * synthetic touches to the pager, and check the favourite flags stored in the Season table. Each
 * test sets main first, and then calls seasonTab, because pager and page only work once that tab's
 * fragment has a view.
 */
package com.norsalor.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.materialswitch.MaterialSwitch;
import com.norsalor.wallet.Objects.Season;
import com.rd.PageIndicatorView;

import java.time.Duration;

import org.junit.Test;

public class SeasonTest extends WalletTestBase {

    /**
     * Set at the start of every test; seasonTab needs it to switch tabs.
     */
    private MainActivity main;

    /**
     * Switches the bottom tab first, so that the static fragment has a view to return.
     */
    private View seasonTab() {
        selectTab(main, R.id.My_season);
        return MainActivity.mySeasonFragment.getView();
    }

    private ViewPager pager() {
        return MainActivity.mySeasonFragment.getView().findViewById(R.id.viewPager);
    }

    /**
     * Asks the adapter for the fragment at this position and returns its view, so lookups land on
     * that card's own layout.
     */
    private View page(int position) {
        return ((MyPagerAdapter) pager().getAdapter()).getItem(position).getView();
    }

    /**
     * Every event of one gesture must be given the same down time, which is how Android ties them
     * to one gesture; x is fixed at 150.
     */
    private static void touch(View view, long down, long at, int action, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(down, at, action, 150, y, 0));
    }

    @Test
    public void seasonCardsShowTheirQrCodesAndDots() throws Exception {
        main = loggedInMain();
        View tab = seasonTab();
        // The logged-in fixture holds two seasons; the first card shows its number 70010001 as
        // text and also encodes it in its QR image.
        assertEquals(2, pager().getAdapter().getCount());
        assertEquals("70010001", ((TextView) page(0).findViewById(R.id.big_text)).getText().toString());
        assertEquals("70010001", TicketDialogTest.decode(page(0).findViewById(R.id.qrImage)));
        assertEquals(2, ((PageIndicatorView) tab.findViewById(R.id.pageIndicatorView)).getCount());
    }

    @Test
    public void theFavouritesSwitchAndToggleFilterTheCards() throws Exception {
        main = loggedInMain();
        View tab = seasonTab();
        // Clearing the first card's favourite drops it from the pager, from 2 cards to 1, because
        // the favourites filter is on by default.
        page(0).findViewById(R.id.favourite_button).performClick();
        settle();
        assertEquals("No", Season.findById(Season.class, 70010001L).getFavorite());
        assertEquals(1, pager().getAdapter().getCount());

        MaterialSwitch favourites = null;
        // The switch is found as the MaterialSwitch sibling of favoritebutton; if there is none,
        // favourites stays null and setChecked throws.
        ViewGroup header = (ViewGroup) tab.findViewById(R.id.favoritebutton).getParent();
        for (int i = 0; i < header.getChildCount(); i++) {
            if (header.getChildAt(i) instanceof MaterialSwitch) favourites = (MaterialSwitch) header.getChildAt(i);
        }
        // Unchecking the switch shows every season (2); checking it again brings back the filtered
        // view (1).
        favourites.setChecked(false);
        settle();
        assertEquals(2, pager().getAdapter().getCount());
        favourites.setChecked(true);
        settle();
        assertEquals(1, pager().getAdapter().getCount());

        // With the last favourite cleared the pager is empty, so the favourites-specific empty
        // message shows.
        page(0).findViewById(R.id.favourite_button).performClick();
        settle();
        assertEquals(0, pager().getAdapter().getCount());
        TextView empty = tab.findViewById(R.id.tv_noseasons_main);
        assertTrue(shown(empty));
        assertEquals(text(R.string.there_are_no_favorite_seasons), empty.getText().toString());
    }

    @Test
    public void swipingACardUpTakesItOutOfTheFavourites() throws Exception {
        main = loggedInMain();
        seasonTab();
        // An upward swipe from y=750 through 500 and 200 to 50, about 700 px in 30 ms.
        long down = SystemClock.uptimeMillis();
        touch(pager(), down, down, MotionEvent.ACTION_DOWN, 750);
        touch(pager(), down, down + 10, MotionEvent.ACTION_MOVE, 500);
        touch(pager(), down, down + 20, MotionEvent.ACTION_MOVE, 200);
        touch(pager(), down, down + 30, MotionEvent.ACTION_UP, 50);
        // Idling 700 ms lets the delayed work that runs after the swipe finish before the stored
        // flags are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // Only the card that was swiped, the first, loses its favourite; the second keeps "Yes".
        assertEquals("No", Season.findById(Season.class, 70010001L).getFavorite());
        assertEquals("Yes", Season.findById(Season.class, 70010002L).getFavorite());
        assertEquals(1, pager().getAdapter().getCount());
    }

    @Test
    public void brightnessFollowsEveryPage() throws Exception {
        main = loggedInMain();
        seasonTab();
        // Turning brightness on from page 0 sets the window to full brightness (1), and page 1's
        // icon follows. Turning it off from page 1 gives a negative value, the window's "no
        // override" setting, and page 0's icon goes back to brightness_no.
        page(0).findViewById(R.id.iv_brightness).performClick();
        settle();
        assertEquals(1f, main.getWindow().getAttributes().screenBrightness, 0f);
        ImageView other = page(1).findViewById(R.id.iv_brightness);
        assertEquals(R.drawable.brightness_yes, shadowOf(other.getDrawable()).getCreatedFromResId());
        other.performClick();
        settle();
        assertTrue(main.getWindow().getAttributes().screenBrightness < 0);
        ImageView first = page(0).findViewById(R.id.iv_brightness);
        assertEquals(R.drawable.brightness_no, shadowOf(first.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pullToRefreshDropsSeasonsNoLongerHeldAndLongPressShares() throws Exception {
        main = loggedInMain();
        View tab = seasonTab();
        // The served data loses the first member's second season, so after the refresh both the
        // pager and the Season table hold 1.
        serveData(data -> data.getJSONArray("members").getJSONObject(0).getJSONArray("seasons").remove(1));
        SwipeRefreshLayout refresh = tab.findViewById(R.id.swipeRefreshLayout);
        pull(refresh);
        answersArrive();
        assertEquals(1, pager().getAdapter().getCount());
        assertEquals(1, Season.count(Season.class));

        // A down event held for 800 ms with no up triggers the long press. The started chooser
        // carries the share link, built from the season's p and s values, in its EXTRA_INTENT.
        long down = SystemClock.uptimeMillis();
        touch(pager(), down, down, MotionEvent.ACTION_DOWN, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://localhost:8787/el/myticket/?p=S1P&s=S1S", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void withoutSeasonsTheEmptyTextsShow() throws Exception {
        // The seasons are deleted after login but before MainActivity starts, so the tab is built
        // with none: the pager is hidden and both empty texts are shown.
        Intent toMain = logIn(EMAIL, PASSWORD);
        Season.deleteAll(Season.class);
        main = start(MainActivity.class, toMain);
        View tab = seasonTab();
        assertFalse(shown(pager()));
        assertTrue(shown(tab.findViewById(R.id.ll_noseasons)));
        assertTrue(shown(tab.findViewById(R.id.tv_noseasons_sub)));
    }
}
