/*
 * Robolectric tests of adding a fan card on a logged-in MainActivity. The user accepts the consent
 * dialog on My tickets, returns a picture through an ACTION_PICK result and types a number into a
 * prompt. The first test saves a number, replaces it through the confirmation dialog and opens the
 * picture from the season page. The second test checks that wrong numbers are refused before a
 * valid one is stored.
 */
package com.norsalor.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;


import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Native graphics lets the PNG encode and decode into real pixels, so the popup's drawable can be
 * checked.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FanCardTest extends WalletTestBase {

    /**
     * Each test sets it before calling pickPicture.
     */
    private MainActivity main;

    /** Consent, then the picked picture: hands back the number prompt. */
    private AlertDialog pickPicture() {
        selectTab(main, R.id.My_tickets);
        MainActivity.myTicketsFragment.getView().findViewById(R.id.add_fan_cards_button).performClick();
        assertEquals(text(R.string.consent), latestDialogTitle());
        // Accepting consent and then settling lets the app start the picker intent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());

        // Any decodable image will do; a small solid 60×40 PNG keeps the bytes short.
        Bitmap card = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        card.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        card.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // Registers the bytes under the URI, so the app's content resolver returns this PNG when
        // it opens it.
        shadowOf(context.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        // Delivers the pick result as if the gallery answered, with the picture URI as data.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture));
        settle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static EditText enter(AlertDialog prompt, String number) {
        // The prompt's custom view is the EditText itself.
        EditText input = (EditText) shadowOf(prompt).getView();
        // Clearing the previous error makes each getError check reflect only this entry.
        input.setError(null);
        input.setText(number);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return input;
    }

    @Test
    public void aFanCardIsSavedAndShownFromTheSeasonPage() throws Exception {
        main = loggedInMain();
        AlertDialog prompt = pickPicture();
        assertEquals(text(R.string.enter_fan_card), String.valueOf(shadowOf(prompt).getTitle()));
        enter(prompt, "284913");
        assertEquals(text(R.string.fan_card_saved), latestToast());
        // The number itself is the key in the FanCards preferences.
        assertTrue(main.getSharedPreferences("FanCards", Context.MODE_PRIVATE).contains("284913"));

        // The same number again asks before it replaces the picture.
        enter(pickPicture(), "284913");
        assertEquals(text(R.string.are_you_sure), latestDialogTitle());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(text(R.string.fan_card_saved), latestToast());

        selectTab(main, R.id.My_season);
        ViewPager seasons = MainActivity.mySeasonFragment.getView().findViewById(R.id.viewPager);
        // The first season page shows the fan-card icon once a card is saved.
        ImageView icon = ((MyPagerAdapter) seasons.getAdapter()).getItem(0).getView().findViewById(R.id.iv_fancard);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertNotNull(((ImageView) popup.findViewById(R.id.iv_fan_card_popup)).getDrawable());
    }

    @Test
    public void theNumberMustHaveSixDigitsWithoutALeadingZero() throws Exception {
        main = loggedInMain();
        AlertDialog prompt = pickPicture();
        // Covers an empty entry, five digits, a leading zero, seven digits and eleven digits. Each
        // must set an error and keep the prompt open.
        for (String wrong : new String[]{"", "12345", "012345", "1234567", "99999999999"}) {
            assertNotNull(wrong, enter(prompt, wrong).getError());
            assertTrue(prompt.isShowing());
        }
        // 100000 is the smallest six-digit number with no leading zero, and it must be accepted
        // and stored.
        assertNull(enter(prompt, "100000").getError());
        assertTrue(main.getSharedPreferences("FanCards", Context.MODE_PRIVATE).contains("100000"));
    }
}
