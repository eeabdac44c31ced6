/*
 * Converts one server JSON reply into locally stored records: the user profile, upcoming events,
 * season passes, match tickets, loyalty points, social links, previous seasons and a notifications
 * string kept in shared preferences. Each static method reads its own key from the same reader
 * object and writes its own record type, so callers can run them in any combination. Events and
 * points are cleared before parsing, seasons are merged by barcode, and the ticket refresh keeps
 * manually added tickets, re-imports the rest and then asks the backend which manual ones to drop.
 * JSON errors are caught and printed inside each method, so a missing key stops only that method,
 * and a table cleared beforehand then stays empty.
 */
package com.norsalor.wallet;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norsalor.wallet.Objects.Links;
import com.norsalor.wallet.Objects.Next_Game;
import com.norsalor.wallet.Objects.Points;
import com.norsalor.wallet.Objects.PreviousSeason;
import com.norsalor.wallet.Objects.Season;
import com.norsalor.wallet.Objects.Ticket;
import com.norsalor.wallet.Objects.User;

import cz.msebera.android.httpclient.Header;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Synchronizer {

    private static String manual;

    /**
     * Refreshes tickets in three stages. It deletes every stored ticket whose manual_add is not
     * "true", re-imports the server tickets through update_tickets, then posts the kept manual
     * tickets to the backend and deletes those whose barcode the reply lists. The last stage runs
     * in an asynchronous callback, so this method returns before any manual ticket is pruned. Any
     * exception reaching this level, including one thrown out of update_tickets, is printed and
     * ends the method, and any deletions already made stay in place.
     */
    public static void update_tickets_with_remove(JSONObject reader, String url_api, String APP_VERSION) {
        try {
            // Read all existing tickets from DB
            List<Ticket> before = Ticket.listAll(Ticket.class);

            // Keep only tickets that are true for manual_add
            List<Ticket> manualTickets = new ArrayList<>();
            for (Ticket t : before) {
                // A null manual_add counts as empty and so as not manual, and such a ticket is
                // deleted. The comparison ignores case, so "TRUE" also keeps a ticket.
                String manual_add = (t.getManual_add() != null) ? t.getManual_add() : "";
                if ("true".equalsIgnoreCase(manual_add)) {
                    manualTickets.add(t);
                } else {
                    // Remove non-manual tickets
                    t.delete();
                }
            }

            // Run your original updater (adds tickets from 'reader')
            update_tickets(reader);

            // Build the list of manual tickets to check via API
            Set<String> manualKeys = new HashSet<>();
            // Iterates over the snapshot taken before update_tickets ran, so only tickets that
            // were manual before the re-import are sent for checking.
            for (Ticket t : manualTickets) {
                String keyInvoice     = (t.getInvoiceId() != null) ? t.getInvoiceId() : "";
                String keyProductId   = (t.getProductId() != null) ? t.getProductId() : "";
                String keyRowId       = (t.getRowId() != null) ? t.getRowId() : "";
                String keySeat        = (t.getSeat() != null) ? t.getSeat() : "";
                String keyBarcode     = (t.getBarcode() != null) ? t.getBarcode() : "";

                // Join as invoiceId-productId-rowId-seat-barcode
                String combined = keyInvoice + "-" + keyProductId + "-" + keyRowId + "-" + keySeat + "-" + keyBarcode;
                // Nulls become empty strings before joining. For example, invoice 10, product 7,
                // row 3, seat 12 and barcode 999 give "10-7-3-12-999". The set drops identical
                // keys, so two matching manual tickets are sent once.
                manualKeys.add(combined);
            }

            // If nothing manual to check, we’re done
            if (manualKeys.isEmpty()) {
                // With no manual tickets, no request is made and the re-imported tickets are the
                // whole result.
                return;
            }

            // Call backend to check the manual tickets
            String url = url_api + "mobileapp/api.php";
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            // Credentials come from the profile row saved under ID 1 by update_profile. When that
            // row does not exist, both are sent as empty strings.
            User user = User.findById(User.class, 1L);

            // Prepare data for the POST
            params.add("tickets_barcodes", TextUtils.join(",", manualKeys));
            params.add("lg_email", (user != null) ? user.getEmail() : "");
            params.add("lg_psw",   (user != null) ? user.getPassword() : "");
            params.add("action_request", "check_tickets");
            params.add("version", APP_VERSION);

            // The handler runs after the request completes, so the table may have changed since
            // the keys were built. The callback therefore reads the table again instead of using
            // manualTickets.
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                    String response = new String(body, StandardCharsets.UTF_8);
                    try {
                        JSONObject json = new JSONObject(response);
                        // A reply without a "barcodes" array throws here, and the catch below
                        // prints it without deleting anything.
                        JSONArray barcodes = json.getJSONArray("barcodes");

                        // Manual tickets whose barcode is returned by the server are deleted
                        Set<String> returnedSet = new HashSet<>();
                        for (int i = 0; i < barcodes.length(); i++) {
                            returnedSet.add(barcodes.getString(i));
                        }

                        // The match uses the bare barcode and not the dash-joined key sent in the
                        // request. For example, a returned "999" deletes every manual ticket with
                        // barcode 999, whatever its invoice or seat. Non-manual tickets are never
                        // touched, even when their barcode is listed.
                        for (Ticket t : Ticket.listAll(Ticket.class)) {
                            String manualAdd = (t.getManual_add() != null) ? t.getManual_add() : "";
                            if ("true".equalsIgnoreCase(manualAdd)) {
                                String tb = t.getBarcode();
                                if (tb != null && returnedSet.contains(tb)) {
                                    t.delete();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                    // Keep everything on failure, and log the error.
                    e.printStackTrace();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the single user record, saved as ID 1, from the reply's "profile" object plus the
     * login email and password passed in, and attaches loyalty data when present. Each profile
     * field is read with getString, so any missing one throws JSONException. The exception is
     * printed and nothing is saved.
     */
    public static void update_profile(Context context,JSONObject reader, String email, final String password){
        try {
            JSONObject profile = reader.getJSONObject("profile");
            String member_name = profile.getString("member_name");
            String member_surname = profile.getString("member_surname");
            String member_dob = profile.getString("member_dob_format");
            String member_id_card = profile.getString("member_id_card");
            String member_sex = profile.getString("member_sex_fk");
            // Gender from dropdown
            String[] gender_array = context.getResources().getStringArray(R.array.gender_array);
            // Maps the sex code to a localized label. "1" gives the first array entry and "2" the
            // second. Any other value, including an empty string, gives the third, so the resource
            // array needs at least three entries.
            if (member_sex.equals("1"))
                member_sex = gender_array[0];
            else if (member_sex.equals("2"))
                member_sex = gender_array[1];
            else
                member_sex = gender_array[2];
            String member_address = profile.getString("member_address");
            String member_home_no = profile.getString("member_home_no");
            String member_zip_code = profile.getString("member_zip_code");
            String member_mobile = profile.getString("member_mobile");
            String member_email = profile.getString("member_email");
            String member_newsletters = profile.getString("member_newsletters");
            String referralcode = profile.getString("member_referral_code");

            User user = new User(member_id_card, member_name,member_surname,member_mobile,member_email,member_dob,member_address,member_home_no,
                    member_zip_code,member_newsletters,member_sex,email, password);
            // The nested try lets a missing or incomplete "loyalty" object be skipped. The user is
            // still saved, only without loyalty fields.
            try{
                // Loyalty profile
                JSONObject loyalty_profile = reader.getJSONObject("loyalty");
                String fullName = loyalty_profile.getString("fullname");
                String name = loyalty_profile.getString("name");
                String surname = loyalty_profile.getString("surname");
                String loyalty_name = "";
                // Only the Greek language code "el" selects the _el name, and every other locale
                // uses _en. A missing key yields an empty string rather than an exception.
                String language = Locale.getDefault().getLanguage();
                if(language.equals("el")){
                    loyalty_name = loyalty_profile.optString("loyalty_name_el", "");
                }
                else {
                    loyalty_name = loyalty_profile.optString("loyalty_name_en", "");
                }
                String season_name = loyalty_profile.getString("season_name");
                String barcode = loyalty_profile.getString("barcode");
                String expire = loyalty_profile.getString("expire");
                user.SetLoyalty(fullName, name, surname, loyalty_name, season_name, barcode, expire);

            }
            catch (JSONException e){
                // Loyalty data is optional; the profile is saved without it
            }
            user.setReferralcode(referralcode);
            // The fixed ID 1 is the one update_tickets_with_remove reads back for the request
            // credentials.
            user.setId(1L);
            user.save();


        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Replaces all upcoming events. The table is cleared before the try, so a reply without
     * "events" leaves it empty. optString returns empty strings for absent fields, so a missing
     * hour leaves a trailing space in the joined date.
     */
    public static void update_events(JSONObject reader){
        Next_Game.deleteAll(Next_Game.class);
        try {
            JSONArray events = reader.getJSONArray("events");
            for (int i=0; i<events.length();i++){
                JSONObject obj = events.getJSONObject(i);
                String full_date = obj.optString("full_date");
                String full_hour = obj.optString("full_hour");
                String event_date = full_date + " " + full_hour;
                String h_team_name = obj.optString("h_team_name");
                String h_team_logo = obj.optString("h_team_logo");
                String a_team_name = obj.optString("a_team_name");
                String a_team_logo = obj.optString("a_team_logo");
                String event_type_id = obj.optString("event_type_id");
                String event_type_logo = obj.optString("event_type_logo");
                String event_soldout = obj.optString("event_soldout");
                String event_away_team_has_stars_soon = obj.optString("away_team_has_stars");
                String event_home_team_has_stars_soon = obj.optString("home_team_has_stars");
                Next_Game upcoming_game = new Next_Game(event_date, h_team_name, h_team_logo,
                        a_team_name, a_team_logo, event_type_id, event_type_logo, event_soldout,event_home_team_has_stars_soon,event_away_team_has_stars_soon);
                // IDs run from 1, so the third event gets ID 3. The order follows the reply array.
                upcoming_game.setId((long)(i+1));
                upcoming_game.save();
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }


    /**
     * Merges season passes by barcode. A stored season whose barcode appears in the reply is
     * updated in place, an unknown barcode is inserted, and a stored barcode absent from the reply
     * is deleted. A missing "seasons" array throws before any change, so the table is left as it
     * was.
     */
    public static void update_seasons(JSONObject reader) {
        try {
            JSONArray seasonGames = reader.getJSONArray("seasons");

            // Fetch all existing seasons once
            List<Season> existingSeasons = Season.listAll(Season.class);
            Map<String, Season> seasonMap = new HashMap<>();
            for (Season season : existingSeasons) {
                // Seasons with a null or empty barcode are left out of the map. They are never
                // updated and, by the check in the final loop, never deleted. When two stored
                // seasons share a barcode, the later one in the list holds the map entry.
                if (season.getBarcode() != null && !season.getBarcode().isEmpty()) {
                    seasonMap.put(season.getBarcode(), season);
                }
            }

            // Track barcodes from the incoming JSON
            Set<String> jsonBarcodes = new HashSet<>();

            for (int i = 0; i < seasonGames.length(); i++) {
                JSONObject obj = seasonGames.getJSONObject(i);

                // Extract and process data
                String fullname = obj.optString("member_fullname");
                String cso_number = obj.optString("ticket_koa_no");
                String orientation = obj.optString("orientation_name");
                String gate = obj.optString("gate_name");
                String stand = obj.optString("stand_name");
                String row = obj.optString("row_name");
                String seat = obj.optString("ticket_seat");
                String barcode = obj.optString("ticket_barcode");
                String key1 = obj.optString("ticket_sms_key_1");
                String key2 = obj.optString("ticket_sms_key_2");
                String invoice_id = obj.optString("invoice_id");
                String product_id = obj.optString("product_id");
                String product_type_id = obj.optString("product_type_category_id");
                String row_id = obj.optString("row_id");
                String seat_id = obj.optString("ticket_seat");
                String product_type_name = obj.optString("product_type_name");

                // A CSO number of "0" is shown as "-", the same rule update_tickets applies.
                if ("0".equals(cso_number)) {
                    cso_number = "-";
                }
                // optString never returns null. An empty barcode skips the entry entirely, so it
                // neither updates, inserts nor protects a stored season.
                if (barcode == null || barcode.isEmpty()) {
                    continue; // skip invalid entries
                }
                jsonBarcodes.add(barcode);

                Season existingSeason = seasonMap.get(barcode);

                if (existingSeason != null) {
                    // The favorite flag is read before the setters run and written back
                    // afterwards, so a choice the user made locally survives each sync.
                    String storedFavorite = existingSeason.getFavorite();

                    // Overwrite all fields, keeping the stored favorite value
                    existingSeason.setFullname(fullname);
                    existingSeason.setCso_number(cso_number);
                    existingSeason.setOrientation(orientation);
                    existingSeason.setGate(gate);
                    existingSeason.setStand(stand);
                    existingSeason.setRow(row);
                    existingSeason.setSeat(seat);
                    existingSeason.setBarcode(barcode);
                    existingSeason.setKey1(key1);
                    existingSeason.setKey2(key2);
                    existingSeason.setInvoice_id(invoice_id);
                    existingSeason.setProduct_id(product_id);
                    existingSeason.setRow_id(row_id);
                    existingSeason.setSeat_id(seat_id);
                    // Every synced season gets the same fixed expiration timestamp, and the
                    // stadium fields are reset to empty strings.
                    existingSeason.setExpiration_date_time("2024-12-31 23:59:59");
                    existingSeason.setTicket_type(product_type_name);
                    existingSeason.setStadium_name("");
                    existingSeason.setStadium_latitude("");
                    existingSeason.setStadium_longitude("");
                    existingSeason.setProduct_type_id(product_type_id);
                    existingSeason.setFavorite(storedFavorite);
                    existingSeason.update();
                } else {
                    // If not found, create a new season
                    existingSeason = new Season(
                            fullname, cso_number, orientation, gate, stand, row, seat,
                            barcode, key1, key2, invoice_id, product_id, row_id, seat_id,
                            "2024-12-31 23:59:59", "Yes", product_type_name, "", "", "", product_type_id
                    );
                    // A numeric barcode becomes the record ID, for example "4711" gives 4711. A
                    // non-numeric barcode leaves the ID unset and the record is saved without one.
                    try {
                        existingSeason.setId(Long.valueOf(barcode));
                    } catch (NumberFormatException ignored) {
                        // ignore ID issue for non-numeric barcodes
                    }
                    existingSeason.save();
                }
            }

            // Remove any season that exists in the DB but isn't in the JSON
            for (Season dbSeason : existingSeasons) {
                String b = dbSeason.getBarcode();
                if (b != null && !b.isEmpty() && !jsonBarcodes.contains(b)) {
                    dbSeason.delete();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves one ticket per entry in "tickets" without clearing the table first. A caller wanting
     * only the server's set must delete beforehand, as update_tickets_with_remove does.
     */
    public static void update_tickets(JSONObject reader){
        try {
            JSONArray ticket_games = reader.getJSONArray("tickets");
            for (int i=0; i < ticket_games.length(); i++) {
                JSONObject obj = ticket_games.getJSONObject(i);
                String member_product_id = obj.optString("member_product_id");
                String fullname = obj.optString("member_fullname");
                String cso_number = obj.optString("ticket_koa_no");
                // A CSO number of "0" is replaced with "-" for display.
                if(cso_number.equals("0"))
                    cso_number = "-";
                String orientation = obj.optString("orientation_name");
                String gate = obj.optString("gate_name");
                String stand = obj.optString("stand_name");
                String row = obj.optString("row_name");
                String seat = obj.optString("ticket_seat");
                String barcode = obj.optString("ticket_barcode");
                String key1 = obj.optString("ticket_sms_key_1");
                String key2 = obj.optString("ticket_sms_key_2");
                String invoice_id = obj.optString("invoice_id");
                String product_id = obj.optString("product_id");
                String product_type_id = obj.optString("product_type_category_id");
                String row_id = obj.optString("row_id");
                String seat_id = obj.optString("seat");
                // Event day and hour are joined with a space. If both are missing, the result is a
                // single space.
                String event_datetime = obj.optString("event_d") + " " + obj.optString("event_h");
                String event_name = obj.optString("event_name");
                String product_type_name = obj.optString("product_type_name");
                String event_type = obj.optString("event_type");
                String stadium_name = obj.optString("stadium_name");
                String h_team_name = obj.optString("h_team_name");
                String h_logo = obj.optString("h_logo");
                String a_team_name = obj.optString("a_team_name");
                String a_logo = obj.optString("a_logo");
                // replaceAll treats "<br/>" as a regular expression, but it has no special
                // characters, so each literal line-break tag becomes a newline.
                event_name = event_name.replaceAll("<br/>","\n");
                String event_type_logo = obj.optString("event_type_logo");
                String event_datetime_nf = obj.optString("event_datetime_no_format");
                String event_id = obj.optString("event_id");
                String event_home_team_has_stars_soon = obj.optString("home_team_has_stars");
                String event_away_team_has_stars_soon = obj.optString("away_team_has_stars");

                Ticket ticket = new Ticket(member_product_id, fullname, cso_number, orientation, gate, stand,row, seat,
                        barcode,key1,key2,invoice_id,product_id,row_id,seat_id,
                        "2024-12-31 23:59:59",event_datetime,event_name,product_type_name,
                        event_type,stadium_name,"","",h_team_name, h_logo,a_team_name,
                        a_logo, event_type_logo, event_datetime_nf,"false",event_id,product_type_id,event_home_team_has_stars_soon,event_away_team_has_stars_soon);

                // The ID joins the barcode and event ID as text before parsing, so barcode "123"
                // with event "45" gives 12345. The same barcode at two events therefore yields two
                // records. A non-numeric result throws NumberFormatException, which is not a
                // JSONException and so leaves this method.
                ticket.setId(Long.valueOf(barcode + event_id));
                ticket.save();

            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Replaces all point rows. The table is cleared before the try, so a missing "points" array
     * leaves it empty. IDs and the position string both come from the index, starting at 0.
     */
    public static void update_points(JSONObject reader){
        Points.deleteAll(Points.class);
        try {

            JSONArray rows = reader.getJSONArray("points");
            for (int i=0; i < rows.length(); i++){
                JSONObject obj = rows.getJSONObject(i);
                String points = obj.optString("points");
                String description = obj.optString("description");
                // Rank and show_rank are read from the top-level reader, not from each row, so
                // every row carries the same values. A missing show_rank becomes false.
                String rank = reader.optString("rank");
                Boolean show_rank = reader.optBoolean("show_rank");
                Points point = new Points(points, description, String.valueOf(i), rank, show_rank);
                point.setId(Long.valueOf(i));
                point.save();
            }

        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    /**
     * Saves the social and shop links as the single Links row with ID 1. It also copies auth
     * settings and the country list into static fields of PGS_MainApplication, which other code
     * can read without a database query. Absent link fields become empty strings, and a missing
     * "socials" object throws before anything is written.
     */
    public static void update_socials(JSONObject reader){
        try{
            JSONObject obj = reader.getJSONObject("socials");
            String fb = obj.optString("fb");
            String instagram = obj.optString("instagram");
            String twitter = obj.optString("twitter");
            String website = obj.optString("website");
            String youtube = obj.optString("youtube");
            String tiktok = obj.optString("tiktok");
            String telegram = obj.optString("telegram");
            String shop = obj.optString("shop");
            String kits = obj.optString("kits");
            String acc = obj.optString("accessories");
            String clothes = obj.optString("clothes");
            String viber = obj.optString("viber");

            PGS_MainApplication.auth_action = obj.optString("auth_action");
            PGS_MainApplication.auth_code = obj.optString("auth_code");
            PGS_MainApplication.auth_country = obj.optString("auth_country");

            JSONArray countries_array = obj.optJSONArray("countries");
            // The static country list is replaced only when the reply carries the array, so an
            // older list stays otherwise. Non-string entries are converted by optString.
            if(countries_array != null){
                String[] countriesArray = new String[countries_array.length()];
                for (int i = 0; i < countries_array.length(); i++) {
                    countriesArray[i] = countries_array.optString(i);
                }
                PGS_MainApplication.countries = countriesArray;
            }
            Links l = new Links(fb,instagram,twitter,website,youtube,tiktok,telegram, shop, kits, acc, clothes, viber);
            // optBoolean yields false when the flag is missing.
            l.setShow_ticketing_site(obj.optBoolean("social_ticketing_site"));
            l.setId(1L);
            l.save();
        }catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores previous-season barcodes, seats and CSO numbers without clearing the table first.
     * Each entry's ID is its array index starting at 0, so the same position maps to the same ID
     * on every run. A reply without the array returns with nothing changed.
     */
    public static void update_previous_seasons(JSONObject response){
        JSONArray previousSeasons = response.optJSONArray("previous_seasons");
        if (previousSeasons == null) {
            return;
        }

        try {
            for (int i = 0; i < previousSeasons.length(); i++){
                JSONObject jsonObject = previousSeasons.getJSONObject(i);
                if(jsonObject != null){
                    String barcode = jsonObject.optString("ticket_barcode");
                    String seat = jsonObject.optString("seat");
                    String cso_number = jsonObject.optString("ticket_koa_no");
                    PreviousSeason previousSeason = new PreviousSeason(barcode,seat,cso_number);
                    previousSeason.setId((long)i);
                    previousSeason.save();
                }
            }
        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Stores the raw "notifications" array as JSON text under "notifications_json" for later
     * parsing. When the reply has no array, the previously stored text is kept. apply writes in
     * the background, so the method returns before the write reaches disk.
     */
    public static void update_notifications(Context context, JSONObject response) {// to save notifications to sharedpref
        SharedPreferences sharedPreferences = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        JSONArray notifications_array = response.optJSONArray("notifications");
        if(notifications_array != null) {
            editor.putString("notifications_json", notifications_array.toString());
            editor.apply();
        }

    }
}
