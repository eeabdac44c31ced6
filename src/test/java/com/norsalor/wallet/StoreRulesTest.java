/*
 * Tests how Synchronizer and Initializer write server JSON into the Sugar tables. They check how
 * each row's id is derived, which rows a sync replaces, deletes or keeps, and that a stored season
 * keeps its favourite flag. Several tests start from the fixture a logIn leaves in the database,
 * and then call the store methods directly with hand-built answers.
 */
package com.norsalor.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.norsalor.wallet.Objects.Links;
import com.norsalor.wallet.Objects.Next_Game;
import com.norsalor.wallet.Objects.Points;
import com.norsalor.wallet.Objects.PreviousSeason;
import com.norsalor.wallet.Objects.Season;
import com.norsalor.wallet.Objects.Ticket;
import com.norsalor.wallet.Objects.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class StoreRulesTest extends WalletTestBase {

    /**
     * The fewest fields a ticket needs here; ticket_koa_no "0" comes out as the CSO number "-".
     */
    private static JSONObject ticket(String barcode, String event) throws Exception {
        return new JSONObject().put("ticket_barcode", barcode).put("event_id", event).put("seat", "A/1/2/3")
                .put("event_datetime_no_format", "2030-01-01 20:00:00").put("ticket_koa_no", "0");
    }

    /**
     * Saves a ticket marked as manually added, with an id that is the barcode digits followed by
     * the event id: "40010001" and "999" give 40010001999.
     */
    private static Ticket manual(String barcode, String event) {
        Ticket t = new Ticket("1", "", "", "", "", "", "", "", barcode, "", "", "", "", "", "A/1/2/3", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "2030-01-01 20:00:00", "false", event, "", "true", "", "");
        t.setId(Long.valueOf(barcode + event));
        t.save();
        return t;
    }

    private static JSONObject season(String barcode, String gate) throws Exception {
        return new JSONObject().put("ticket_barcode", barcode).put("gate_name", gate).put("ticket_koa_no", "0");
    }

    @Test
    public void ticketSyncReplacesTheServersTicketsAndKeepsOnlyHeldManualOnes() throws Exception {
        logIn(EMAIL, PASSWORD);
        // Copies a stored fixture ticket under an id the server will not send, to stand for a
        // stale row.
        Ticket stale = new Ticket(Ticket.findById(Ticket.class, 40010002502L));
        stale.setId(40099999501L);
        stale.save();
        manual("40010001", "999");
        manual("40020001", "501");

        // The answer holds only barcode 40010001 for event 501, so 40010001501 is written from the
        // server.
        JSONObject reader = new JSONObject().put("tickets", new JSONArray().put(ticket("40010001", "501")));
        Synchronizer.update_tickets_with_remove(reader, "http://localhost:8787/Site/webservice/", "3.2");
        // The stale copy and the fixture ticket missing from the answer are both deleted.
        assertNull(Ticket.findById(Ticket.class, 40099999501L));
        assertNull(Ticket.findById(Ticket.class, 40010002502L));
        assertEquals("-", Ticket.findById(Ticket.class, 40010001501L).getCsoNumber());

        // Manual ticket 40020001/501 is removed only after the call returns, so the test polls;
        // manual 40010001/999 stays.
        waitFor(() -> Ticket.findById(Ticket.class, 40020001501L) == null);
        assertNull(Ticket.findById(Ticket.class, 40020001501L));
        assertNotNull(Ticket.findById(Ticket.class, 40010001999L));
    }

    @Test
    public void seasonsAreMatchedByBarcodeKeepingTheFavourite() throws Exception {
        // A season's id is its barcode as a number (111), and new seasons start as favourites
        // ("Yes").
        Synchronizer.update_seasons(new JSONObject().put("seasons", new JSONArray().put(season("111", "1")).put(season("222", "2"))));
        Season first = Season.findById(Season.class, 111L);
        assertEquals("Yes", first.getFavorite());
        assertEquals("-", first.getCso_number());
        first.setFavorite("No");
        first.update();

        // 111 is matched by barcode: its gate is updated and its "No" favourite is kept. 222 is
        // missing from the answer and is deleted; 333 is new and starts as "Yes".
        Synchronizer.update_seasons(new JSONObject().put("seasons", new JSONArray().put(season("111", "7")).put(season("333", "3"))));
        assertEquals("7", Season.findById(Season.class, 111L).getGate());
        assertEquals("No", Season.findById(Season.class, 111L).getFavorite());
        assertNull(Season.findById(Season.class, 222L));
        assertEquals("Yes", Season.findById(Season.class, 333L).getFavorite());
    }

    @Test
    public void missingSectionsClearEventsAndPointsButKeepTheRest() throws Exception {
        logIn(EMAIL, PASSWORD);
        // An answer with only a profile name, passed to every store method.
        JSONObject empty = new JSONObject().put("profile", new JSONObject().put("member_name", "Only a name"));
        Synchronizer.update_events(empty);
        Synchronizer.update_points(empty);
        Synchronizer.update_seasons(empty);
        Synchronizer.update_socials(empty);
        Synchronizer.update_previous_seasons(empty);
        Initializer.save_previous_seasons(empty);
        Synchronizer.update_profile(context, empty, EMAIL, PASSWORD);
        // Missing sections clear events and points, but seasons, links, previous seasons and the
        // stored name all stay.
        assertEquals(0, Next_Game.count(Next_Game.class));
        assertEquals(0, Points.count(Points.class));
        assertEquals(2, Season.count(Season.class));
        assertNotNull(Links.findById(Links.class, 1L));
        assertEquals(1, PreviousSeason.count(PreviousSeason.class));
        assertEquals("Maria", User.findById(User.class, 1L).getName());
    }

    @Test
    public void initializerKeysEachRowAndMapsTheProfile() throws Exception {
        // Every profile key carries its own name as its value, so that each field's mapping shows.
        JSONObject profile = new JSONObject();
        for (String key : new String[]{"member_name", "member_surname", "member_dob_format", "member_id_card", "member_address",
                "member_home_no", "member_zip_code", "member_mobile", "member_email", "member_newsletters", "member_referral_code"}) {
            profile.put(key, key);
        }
        // member_sex_fk "9" is stored as the gender "Not given".
        JSONObject answer = new JSONObject()
                .put("profile", profile.put("member_sex_fk", "9"))
                .put("events", new JSONArray().put(new JSONObject().put("full_date", "01/02/2030").put("full_hour", "20:00"))
                        .put(new JSONObject().put("full_date", "08/02/2030").put("full_hour", "18:00")))
                .put("points", new JSONArray().put(new JSONObject().put("points", "5")).put(new JSONObject().put("points", "7")))
                .put("rank", "Silver").put("show_rank", true)
                .put("tickets", new JSONArray().put(ticket("123", "45")))
                .put("seasons", new JSONArray().put(season("555", "1")))
                .put("previous_seasons", new JSONArray().put(new JSONObject().put("ticket_barcode", "6").put("seat", "A"))
                        .put(new JSONObject().put("ticket_barcode", "").put("seat", "B")));
        Initializer.save_profile(context, answer, EMAIL, PASSWORD);
        Initializer.save_events(answer);
        Initializer.save_points(answer);
        Initializer.save_tickets(answer);
        Initializer.save_seasons(answer);
        Initializer.save_previous_seasons(answer);

        User user = User.findById(User.class, 1L);
        assertEquals("Not given", user.getGender());
        // No loyalty field was sent, so the loyalty barcode stays null.
        assertNull(user.getLoyalty_barcode());
        assertEquals(EMAIL, user.getEmail());
        // Event rows are keyed from 1, each with its date and hour joined by a space.
        assertEquals("01/02/2030 20:00", Next_Game.findById(Next_Game.class, 1L).getDateTime());
        assertEquals("08/02/2030 18:00", Next_Game.findById(Next_Game.class, 2L).getDateTime());
        // Id 1 holds the second entry's "7", and id 0 holds the rank and its show flag.
        assertEquals("7", Points.findById(Points.class, 1L).getPoints());
        assertEquals("Silver", Points.findById(Points.class, 0L).getRank());
        assertTrue(Points.findById(Points.class, 0L).isShow_rank());
        // The ticket id is "123" followed by "45", so 12345.
        assertNotNull(Ticket.findById(Ticket.class, 12345L));
        // Previous seasons are keyed from 0, including the one with an empty barcode; the
        // Synchronizer also stores both.
        assertNotNull(PreviousSeason.findById(PreviousSeason.class, 0L));
        assertNotNull(PreviousSeason.findById(PreviousSeason.class, 1L));
        PreviousSeason.deleteAll(PreviousSeason.class);
        Synchronizer.update_previous_seasons(answer);
        assertEquals(2, PreviousSeason.count(PreviousSeason.class));

        // Saving the same seasons again keeps the stored favourite and adds no second row.
        Season saved = Season.findById(Season.class, 555L);
        saved.setFavorite("No");
        saved.update();
        Initializer.save_seasons(answer);
        assertEquals("No", Season.findById(Season.class, 555L).getFavorite());
        assertFalse(Season.count(Season.class) > 1);
    }
}
