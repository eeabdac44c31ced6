/*
 * Tests the ticket dialog that opens from the tickets table. The dialog holds a ViewPager of
 * ticket pages and page dots, and it raises the window's brightness while it is open. The static
 * decode reads back the payload of a drawn QR image, and SeasonTest uses it as well. Dragging the
 * overlay down closes the dialog and puts the screen back as it was.
 */
package com.norsalor.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.rd.PageIndicatorView;

import org.junit.Test;

public class TicketDialogTest extends WalletTestBase {

    /** The text of a QR code drawn white on black. */
    static String decode(ImageView qr) throws Exception {
        // The image is expected to be a BitmapDrawable; its pixels are copied row by row into one
        // ARGB array.
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // The code is drawn white on black, so the source is inverted before reading; QRCodeReader
        // throws if it finds no code.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source.invert()))).getText();
    }

    /**
     * Every call starts its own gesture, with a fresh down time at x=100.
     */
    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 100, y, 0));
    }

    @Test
    public void aTappedTicketOpensOnItsPageWithItsQrCodeAndDragsAway() throws Exception {
        MainActivity main = loggedInMain();
        selectTab(main, R.id.My_tickets);
        View tab = MainActivity.myTicketsFragment.getView();
        ((TableLayout) tab.findViewById(R.id.tl_my_tickets)).getChildAt(1).findViewById(R.id.ticketView).performClick();
        settle();

        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ticketDialog");
        ViewPager pager = dialog.getView().findViewById(R.id.viewPager);
        PageIndicatorView dots = dialog.getView().findViewById(R.id.pageIndicatorView);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, dots.getCount());
        assertEquals(1, dots.getSelection());
        View page = ((TicketsPagerAdapter) pager.getAdapter()).getItem(1).getView();
        assertEquals("40010002", ((TextView) page.findViewById(R.id.bar_code)).getText().toString());
        assertEquals("West", ((TextView) page.findViewById(R.id.tv_stand_value)).getText().toString());
        assertEquals("40010002", decode(page.findViewById(R.id.qrImage)));
        // The open dialog sets the window to full brightness.
        assertEquals(1f, main.getWindow().getAttributes().screenBrightness, 0f);

        pager.setCurrentItem(0);
        settle();
        assertEquals(0, dots.getSelection());

        // A 400 px downward drag on the overlay, from y=100 to 500. The three settles let the
        // steps of the dismissal run; after them the dialog is gone, the brightness override is
        // cleared and the tab's alpha is 1 again.
        View overlay = dialog.getView().findViewById(R.id.dragOverlay);
        touch(overlay, MotionEvent.ACTION_DOWN, 100);
        touch(overlay, MotionEvent.ACTION_MOVE, 500);
        touch(overlay, MotionEvent.ACTION_UP, 500);
        settle();
        settle();
        settle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("ticketDialog"));
        assertTrue(main.getWindow().getAttributes().screenBrightness < 0);
        assertEquals(1f, tab.getAlpha(), 0f);
    }
}
