/*
 * Checks the notifications list opened from the home tab: the items it shows, which ones carry the
 * unread dot, the last-seen id written when it opens, an unparsable date shown as given, and the
 * path by which a push tap opens the list at launch. openList calls the home fragment's
 * show_notifications_menu, then measures and lays out the RecyclerView by hand so view holders
 * exist for the assertions. Unread state is compared against the "last_seen_notification"
 * preference, and the list contents come from "notifications_json" or, when that key is removed,
 * from the server.
 */
package com.norsalor.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.norsalor.wallet.fullscreendialog.FullScreenDialogFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class NotificationsTest extends WalletTestBase {

    /**
     * The RecyclerView has no real window here, so it is measured and laid out at a fixed 800 by
     * 2000 pixels; without this, findViewHolderForAdapterPosition finds no holders.
     */
    private RecyclerView openList(MainActivity main) {
        ((TeamFragment) MainActivity.teamFragment).show_notifications_menu();
        settle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        RecyclerView list = dialog.getView().findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 2000);
        return list;
    }

    /**
     * Reads the unread dot of one row and works only for positions that openList laid out.
     */
    private static boolean unread(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.unread_dot).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theListShowsEveryNotificationAndMarksThemRead() throws Exception {
        MainActivity main = loggedInMain();
        RecyclerView list = openList(main);
        assertEquals(3, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Gates open at 19:00", ((TextView) first.findViewById(R.id.notification_title)).getText().toString());
        assertEquals("15/12 10:30", ((TextView) first.findViewById(R.id.notification_date_time)).getText().toString());
        // Items at positions 0 and 2 are unread on the first opening; the middle one is not
        // checked.
        assertTrue(unread(list, 0) && unread(list, 2));
        // Opening the list records "33" as the last seen notification.
        assertEquals("33", main.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getString("last_seen_notification", null));

        // The dialog's confirm action closes it too.
        FullScreenDialogFragment dialog = (FullScreenDialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog");
        ((NotificationsMenu) dialog.getChildFragmentManager().findFragmentById(R.id.fsd_content)).onConfirmClick(dialog);
        // onConfirmClick is called directly on the content fragment found in the dialog's
        // fsd_content container.
        settle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void onlyNotificationsAboveTheLastSeenAreUnread() throws Exception {
        MainActivity main = loggedInMain();
        SharedPreferences prefs = main.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        JSONArray stored = new JSONArray(prefs.getString("notifications_json", "[]"));
        // A new item with id "34" and an unparsable send time is placed ahead of the stored ones.
        JSONArray withNew = new JSONArray().put(new JSONObject().put("id", "34").put("title_en", "New").put("description_en", "d")
                .put("send_datetime", "not a date"));
        for (int i = 0; i < stored.length(); i++) withNew.put(stored.get(i));
        // With "33" as last seen, only the item with id 34 is above it, so it alone should be
        // unread.
        prefs.edit().putString("notifications_json", withNew.toString()).putString("last_seen_notification", "33").commit();

        RecyclerView list = openList(main);
        assertTrue(unread(list, 0));
        assertTrue(!unread(list, 1) && !unread(list, 3));
        // A send time that cannot be parsed is shown as the raw string.
        assertEquals("not a date", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.notification_date_time)).getText().toString());
    }

    @Test
    public void pushTapOpensTheFetchedNotificationsOnHome() throws Exception {
        Intent main = logIn(EMAIL, PASSWORD);
        // Removing the cached list means the dialog can only fill its three items from the server.
        context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit().remove("notifications_json").commit();
        // This flag is what asks the main screen to open the list when it starts.
        context.getSharedPreferences("fcm_prefs", Context.MODE_PRIVATE).edit().putBoolean("open_notifications_on_launch", true).commit();
        MainActivity activity = start(MainActivity.class, main);
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        RecyclerView list = dialog.getView().findViewById(R.id.recycler_view);
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(MainActivity.teamFragment.isVisible());
        // The flag is removed once used, so a later launch does not open the list again.
        assertTrue(!context.getSharedPreferences("fcm_prefs", Context.MODE_PRIVATE).contains("open_notifications_on_launch"));
    }
}
