/*
 * Tests the My tickets tab. They cover which rows it lists and in what order, the empty state and
 * its buy-now button, refreshing from the server, adding a ticket by a pasted share link, deleting
 * a manually added ticket, and sharing one by long press. Each test logs in and changes the served
 * JSON or the stored rows before it acts. The checks then go through rows(), which reads the
 * static fragment's table.
 */
package com.norsalor.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norsalor.wallet.Objects.Ticket;
import com.norsalor.wallet.Objects.User;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class TicketsTest extends WalletTestBase {

    private MainActivity main;

    private View ticketsTab() {
        selectTab(main, R.id.My_tickets);
        return MainActivity.myTicketsFragment.getView();
    }

    private TableLayout rows() {
        return MainActivity.myTicketsFragment.getView().findViewById(R.id.tl_my_tickets);
    }

    /** Pastes a link in the add-ticket dialog and waits for the answer's dialog or toast. */
    private void addByLink(String link) throws Exception {
        // Resetting first makes getLatestAlertDialog return the add dialog that is about to open.
        ShadowAlertDialog.reset();
        ticketsTab().findViewById(R.id.add_ticket).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(link);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        // Waits until the answer shows as a different dialog (compared by identity) or as a toast.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog || latestToast() != null);
    }

    @Test
    public void upcomingTicketsAreListedInDateOrderUntilTheDayAfter() throws Exception {
        serveData(data -> {
            JSONArray events = data.getJSONArray("events");
            // Adds events 1 and 2 days in the past, each with its own ticket. Only yesterday's is
            // listed, which with the fixture's two gives 3 rows.
            events.put(new JSONObject(firstEvent(data).toString()).put("event_id", "498").put("days_ahead", -1));
            events.put(new JSONObject(firstEvent(data).toString()).put("event_id", "497").put("days_ahead", -2));
            JSONArray tickets = data.getJSONArray("tickets");
            tickets.put(new JSONObject(tickets.getJSONObject(0).toString()).put("event_id", "498").put("ticket_barcode", "40010098"));
            tickets.put(new JSONObject(tickets.getJSONObject(0).toString()).put("event_id", "497").put("ticket_barcode", "40010097"));
        });
        main = loggedInMain();
        View tab = ticketsTab();
        assertEquals(3, rows().getChildCount());
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // Rows are in date order, so row 0 is yesterday's ticket, its date written as "dd/MM, ".
        assertEquals(new SimpleDateFormat("dd/MM", Locale.getDefault()).format(yesterday.getTime()) + ", ",
                ((TextView) rows().getChildAt(0).findViewById(R.id.tv_date)).getText().toString());
        assertEquals("19:00", ((TextView) rows().getChildAt(2).findViewById(R.id.tv_time)).getText().toString());
        // The seat value is shown in two parts, "B" and "4/2/14".
        assertEquals("B", ((TextView) rows().getChildAt(2).findViewById(R.id.tv_seat1)).getText().toString());
        assertEquals("4/2/14", ((TextView) rows().getChildAt(2).findViewById(R.id.tv_seat2)).getText().toString());
        // The total is the label text followed by the row count.
        assertEquals(text(R.string.total_tickets) + 3, ((TextView) tab.findViewById(R.id.tv_below_table)).getText().toString());
    }

    @Test
    public void emptyWalletShowsTheEmptyStateAndBuyNowByTheNextGame() throws Exception {
        Intent toMain = logIn(EMAIL, PASSWORD);
        Ticket.deleteAll(Ticket.class);
        main = start(MainActivity.class, toMain);
        View tab = ticketsTab();
        assertTrue(shown(tab.findViewById(R.id.ll_notickets)));
        assertFalse(shown(rows()));
        View buyNow = tab.findViewById(R.id.bt_buy_now);
        assertTrue(shown(buyNow));
        MyTicketsFragment tickets = (MyTicketsFragment) MainActivity.myTicketsFragment;
        // The values "true", "TRUE", "1" and null each hide buy-now, and "" shows it again; the
        // value is passed as the failure message.
        for (String soldOut : new String[]{"true", "TRUE", "1", null}) {
            tickets.setNextGameSoldOut(soldOut);
            assertFalse(soldOut, shown(buyNow));
        }
        tickets.setNextGameSoldOut("");
        assertTrue(shown(buyNow));
    }

    @Test
    public void pullToRefreshDropsTicketsTheMemberNoLongerHolds() throws Exception {
        main = loggedInMain();
        ticketsTab();
        // The second ticket now belongs to another email, so the refresh drops both its row and
        // its stored ticket.
        serveData(data -> data.getJSONArray("tickets").getJSONObject(1).put("owner", "nikos@example.com"));
        SwipeRefreshLayout refresh = MainActivity.myTicketsFragment.getView().findViewById(R.id.swipeRefreshLayout);
        pull(refresh);
        waitFor(() -> rows().getChildCount() == 1 && !refresh.isRefreshing());
        assertEquals(1, rows().getChildCount());
        assertNull(Ticket.findById(Ticket.class, 40010002502L));
    }

    @Test
    public void aSharedLinkAddsUpdatesOrFindsTheTicketAndCanBeDeleted() throws Exception {
        main = loggedInMain();
        // A link with new p and s values imports a ticket marked as manually added. The same link
        // again updates it, a fixture ticket's link reports it as already imported, and unknown
        // values report not found.
        addByLink("http://localhost:8787/el/myticket/?p=N3P&s=N3S");
        assertEquals(text(R.string.success_import_ticket), latestDialogTitle());
        assertEquals(3, rows().getChildCount());
        assertEquals("true", Ticket.findById(Ticket.class, 40020001501L).getManual_add());

        addByLink("http://localhost:8787/el/myticket/?p=N3P&s=N3S");
        assertEquals(text(R.string.success_update_ticket), latestDialogTitle());
        addByLink("http://localhost:8787/el/myticket/?p=M1P&s=M1S");
        assertEquals(text(R.string.already_import_ticket), latestDialogTitle());
        addByLink("http://localhost:8787/el/myticket/?p=XX&s=YY");
        assertEquals(text(R.string.ticket_not_found), latestDialogTitle());

        // A ticket added by link stays through a refresh.
        SwipeRefreshLayout refresh = MainActivity.myTicketsFragment.getView().findViewById(R.id.swipeRefreshLayout);
        // The manually added ticket survives the refresh, so there are still 3 rows.
        pull(refresh);
        answersArrive();
        assertEquals(3, rows().getChildCount());

        View added = null;
        for (int i = 0; i < rows().getChildCount(); i++) {
            // Only manually added rows show a trash can; the loop keeps the last such row.
            if (rows().getChildAt(i).findViewById(R.id.trashcan).getVisibility() == View.VISIBLE) added = rows().getChildAt(i);
        }
        assertNotNull(added);
        added.findViewById(R.id.trashcan).performClick();
        // Confirming the alert deletes both the row and the stored ticket.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(2, rows().getChildCount());
        assertNull(Ticket.findById(Ticket.class, 40020001501L));
    }

    @Test
    public void aPullWithoutAStoredMemberOpensLogin() throws Exception {
        main = loggedInMain();
        // With the User table empty, pulling either tab opens login.
        User.deleteAll(User.class);
        for (Fragment tab : new Fragment[]{MainActivity.myTicketsFragment, MainActivity.mySeasonFragment}) {
            pull(tab.getView().findViewById(R.id.swipeRefreshLayout));
            assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        }
    }

    @Test
    public void malformedLinksOnlyShowAToast() throws Exception {
        main = loggedInMain();
        // A link without s gives the invalid-link toast, and an empty one asks for a valid link;
        // neither adds a row.
        addByLink("http://localhost:8787/el/myticket/?p=N3P");
        assertEquals(text(R.string.invalid_link), latestToast());
        addByLink("");
        assertEquals(text(R.string.enter_valid_link), latestToast());
        assertEquals(2, rows().getChildCount());
    }

    @Test
    public void longPressSharesTheTicketLink() throws Exception {
        main = loggedInMain();
        ticketsTab();
        // The long press starts a chooser whose EXTRA_INTENT shares the ticket's link.
        rows().getChildAt(0).findViewById(R.id.ticketView).performLongClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://localhost:8787/el/myticket/?p=M1P&s=M1S", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
