/*
 * Turns sections of one server JSON response into locally persisted records: the profile with an
 * optional loyalty block, upcoming events, season tickets, match tickets, points, social links
 * with app-wide auth and country settings, and previous seasons. Each static method reads one key
 * of the same response object, builds model objects and stores them with save() or update(). The
 * ids are chosen here: 1 for the profile and the links, loop positions for events, points and
 * previous seasons, and barcode-derived numbers for seasons and tickets. Each method catches
 * JSONException itself and logs it, so a failure in one section stops only that section, and rows
 * saved by earlier loop passes stay.
 */
package com.norsalor.wallet;

import android.content.Context;

import com.norsalor.wallet.Objects.Links;
import com.norsalor.wallet.Objects.Next_Game;
import com.norsalor.wallet.Objects.Points;
import com.norsalor.wallet.Objects.PreviousSeason;
import com.norsalor.wallet.Objects.Season;
import com.norsalor.wallet.Objects.Ticket;
import com.norsalor.wallet.Objects.User;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Initializer {



    /**
     * Every profile key is read with getString, so one missing key throws and skips the whole
     * profile, because the outer catch covers the save as well. The email and password arguments
     * are passed to User next to the server's own member_email value.
     */
    public static void save_profile(Context mcontext, JSONObject ar,String email,String password){
        try {
            JSONObject profile = ar.getJSONObject("profile");

            String First_Name = profile.getString("member_name");
            String Last_Name = profile.getString("member_surname");
            String Date_of_Birth = profile.getString("member_dob_format");
            String CSO = profile.getString("member_id_card");
            String Gender = profile.getString("member_sex_fk");

            // The server sends gender as a code. "1" picks the first array entry, "2" the second,
            // and any other value, including an empty one, the third, so the array needs at least
            // three entries.
            String[] Gender_array = mcontext.getResources().getStringArray(R.array.gender_array);
            if (Gender.equals("1")){
                Gender = Gender_array[0];
            }else if (Gender.equals("2")){
                Gender = Gender_array[1];
            }else{
                Gender = Gender_array[2];
            }

            String Address = profile.getString("member_address");

            String Home_No = profile.getString("member_home_no");

            String Zip_Code = profile.getString("member_zip_code");

            String Mobile = profile.getString("member_mobile");

            String Email = profile.getString("member_email");

            String Newsletters = profile.getString("member_newsletters");

            String Referralcode = profile.getString("member_referral_code");

            User user = new User(CSO,First_Name,Last_Name,Mobile,Email,Date_of_Birth,Address,Home_No,Zip_Code,Newsletters,Gender,email,password);

            // The loyalty block is optional. If "loyalty" or any required key inside it is
            // missing, the inner catch swallows the error, SetLoyalty is never reached, and the
            // user is still saved without loyalty data.
            try {
                JSONObject Loyalty_json = ar.getJSONObject("loyalty");

                String fullname = Loyalty_json.getString("fullname");
                String name = Loyalty_json.getString("name");
                String surname = Loyalty_json.getString("surname");
                String Loyalty_name;

                // A Greek device language picks the Greek name, and every other language picks the
                // English one. An absent key gives "" instead of throwing.
                if( Locale.getDefault().getLanguage().equals("el") ) {
                    Loyalty_name = Loyalty_json.optString("loyalty_name_el", "");
                }
                else {
                    Loyalty_name = Loyalty_json.optString("loyalty_name_en", "");
                }

                String Loyalty_season = Loyalty_json.getString("season_name");
                String Loyalty_barcode = Loyalty_json.getString("barcode");
                String Loyalty_expire = Loyalty_json.getString("expire");

                user.SetLoyalty(fullname,name,surname,Loyalty_name,Loyalty_season,Loyalty_barcode,Loyalty_expire);

            }catch (JSONException JSONe){}

            // The referral code is set after the inner try, so it is stored whether or not the
            // loyalty block parsed.
            user.setReferralcode(Referralcode);

            /* The profile is always stored with id 1 */
            user.setId(1L);
            user.save();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Each entry of the "events" array becomes a Next_Game. Its fields use optString, so a missing
     * field becomes "". Only a missing array or an entry that is not an object throws.
     */
    public static void save_events(JSONObject ar){

        try {
            JSONArray events = ar.getJSONArray("events");

            for (int i = 0; i < events.length(); i++) {
                JSONObject event_arr = events.getJSONObject(i);

                // Date and hour are joined with one space. When both are missing, the result is a
                // single space.
                String Full_date_Hour = event_arr.optString("full_date","") + " " + event_arr.optString("full_hour","");
                String h_team_name = event_arr.optString("h_team_name","");
                String h_team_logo = event_arr.optString("h_team_logo","");
                String a_team_name = event_arr.optString("a_team_name","");
                String a_team_logo = event_arr.optString("a_team_logo","");
                String event_type = event_arr.optString("event_type_id","");
                String event_type_logo = event_arr.optString("event_type_logo","");
                String event_soldout = event_arr.optString("event_soldout","");
                String away_team_has_stars = event_arr.optString("away_team_has_stars", "");
                String home_team_has_stars = event_arr.optString("home_team_has_stars", "");

                Next_Game next_game = new Next_Game(Full_date_Hour,h_team_name,h_team_logo,a_team_name,a_team_logo,event_type,event_type_logo,event_soldout,home_team_has_stars,away_team_has_stars);
                // The id is the array position plus one, so the first event gets id 1 and the
                // third gets id 3.
                next_game.setId((long) (i+1));
                next_game.save();

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void save_seasons(JSONObject ar){

        try {

            // A missing "seasons" array throws here, and no season is written.
            JSONArray seasons = ar.getJSONArray("seasons");

            for (int i = 0; i < seasons.length(); i++) {

                JSONObject season_arr = seasons.getJSONObject(i);

                String fullname = season_arr.optString("member_fullname","");
                String cso = season_arr.optString("ticket_koa_no","");
                String orientation = season_arr.optString("orientation_name","");
                String gate = season_arr.optString("gate_name","");
                String stand = season_arr.optString("stand_name","");
                String row = season_arr.optString("row_name","");
                String seat = season_arr.optString("ticket_seat","");
                String barcode = season_arr.optString("ticket_barcode","");
                String sm1 = season_arr.optString("ticket_sms_key_1","");
                String sm2 = season_arr.optString("ticket_sms_key_2","");
                String invoice_id = season_arr.optString("invoice_id","");
                String product_id = season_arr.optString("product_id","");
                String ProductTypeCategoryID = season_arr.optString("product_type_category_id","");
                String Row_id = season_arr.optString("row_id","");
                // details_seat reads the same "ticket_seat" key as seat. save_tickets reads "seat"
                // instead.
                String details_seat = season_arr.optString("ticket_seat","");
                String prd_type_name = season_arr.optString("product_type_name","");
                // The points fields start blank, and exp and media_action are the same fixed
                // values for every season rather than server data.
                String bc_points = "";
                String ph_points = "";
                String of_points = "";
                String exp = "2024-12-31 23:59:59";
                String media_action = "Yes";

                // A koa number of "0" is stored as "-" for display. save_tickets does the same.
                if (cso.equals("0")){
                    cso = "-";
                }

                /* Check if we have a season with the same id (barcode) */
                Season old_season = Season.findById(Season.class,Long.valueOf(barcode));
                // Long.valueOf(barcode), used for the lookup above and for the id below, needs a
                // decimal number that fits a long, so "000123" becomes id 123. An empty or
                // non-numeric barcode throws NumberFormatException, which the JSONException catch
                // does not handle, so it reaches the caller.
                Season to_save = new Season(fullname,cso,orientation,gate,stand,row,seat,barcode,sm1,sm2,invoice_id,product_id,Row_id,details_seat,exp,media_action,prd_type_name,bc_points,ph_points,of_points,ProductTypeCategoryID);


                to_save.setId(Long.valueOf(barcode));

                // A barcode not yet stored is inserted. An existing one is updated, and the
                // favorite flag is copied from the stored row first because the server data has no
                // such field.
                if (old_season == null){
                    to_save.save();
                }else{
                    to_save.setFavorite(old_season.getFavorite());
                    to_save.update();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Each "tickets" entry becomes a Ticket. Missing fields become "", and the points fields start
     * empty.
     */
    public static void save_tickets(JSONObject ar){

        try {
            JSONArray tickets = ar.getJSONArray("tickets");

            for (int i = 0; i < tickets.length(); i++) {

                JSONObject ticket_at = tickets.getJSONObject(i);

                String member_product_id = ticket_at.optString("member_product_id","");
                String fullname = ticket_at.optString("member_fullname","");
                String cso = ticket_at.optString("ticket_koa_no","");
                if (cso.equals("0")){
                    cso = "-";
                }
                String orientation = ticket_at.optString("orientation_name","");
                String gate = ticket_at.optString("gate_name","");
                String stand = ticket_at.optString("stand_name","");
                String row = ticket_at.optString("row_name","");
                String seat = ticket_at.optString("ticket_seat","");
                String barcode = ticket_at.optString("ticket_barcode","");
                String sm1 = ticket_at.optString("ticket_sms_key_1","");
                String sm2 = ticket_at.optString("ticket_sms_key_2","");
                String invoice_id = ticket_at.optString("invoice_id","");
                String product_id = ticket_at.optString("product_id","");
                String ProductTypeCategoryID = ticket_at.optString("product_type_category_id","");
                String Row_id = ticket_at.optString("row_id","");
                String details_seat = ticket_at.optString("seat","");
                String exp = "2024-12-31 23:59:59";
                String ev_dt = ticket_at.optString("event_d","") + " " + ticket_at.optString("event_h","");
                // HTML line breaks in the event name become newlines for display.
                String ev_name = ticket_at.optString("event_name","").replaceAll("<br/>", "\n");
                String Product_type_name = ticket_at.optString("product_type_name","");
                String Event_Type = ticket_at.optString("event_type","");
                String Stadium_name = ticket_at.optString("stadium_name","");
                String BC_Points = "";
                String PH_Points = "";
                String H_Team = ticket_at.optString("h_team_name","");
                String H_Team_Logo = ticket_at.optString("h_logo","");
                String A_Team = ticket_at.optString("a_team_name","");
                String A_Team_Logo = ticket_at.optString("a_logo","");
                String event_type_logo = ticket_at.optString("event_type_logo","");
                // Directions start as the string "false" for every ticket.
                String give_directions = "false";
                String event_datetime_no_format = ticket_at.optString("event_datetime_no_format","");
                String event_id = ticket_at.optString("event_id","");
                String home_team_has_stars = ticket_at.optString("home_team_has_stars", "");
                String away_team_has_stars = ticket_at.optString("away_team_has_stars", "");
                // The id joins the two strings before parsing. Barcode "123" and event_id "45"
                // give "12345", then 12345, so one barcode used at several events gets a separate
                // id each time. An empty event_id leaves the barcode alone. A non-numeric result,
                // or one too large for a long, throws NumberFormatException past the catch.
                Long ID =  Long.valueOf(barcode+event_id);

                Ticket ticket = new Ticket(member_product_id,fullname,cso,orientation,gate,stand,row,seat,barcode,sm1,sm2,invoice_id,product_id,Row_id,details_seat,exp,ev_dt,ev_name,Product_type_name,Event_Type,Stadium_name,BC_Points,PH_Points,H_Team,H_Team_Logo,A_Team,A_Team_Logo,event_type_logo,event_datetime_no_format,give_directions,event_id,ProductTypeCategoryID, home_team_has_stars, away_team_has_stars);
                ticket.setId(ID);
                ticket.save();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each "points" entry becomes a Points record.
     */
    public static void save_points(JSONObject ar){
        try {

            JSONArray my_points = ar.getJSONArray("points");

            for (int i = 0 ; i < my_points.length(); i++){

                JSONObject item = my_points.getJSONObject(i);

                String Value_points = item.optString("points","");
                String Description = item.optString("description","");
                String Action_id = String.valueOf(i);
                // Rank and show_rank come from the top-level response, not from the item, so every
                // record carries the same values. A missing rank gives "", and a missing show_rank
                // gives false.
                String rank_title = ar.optString("rank");
                Boolean show_rank = ar.optBoolean("show_rank");

                Points points = new Points(Value_points,Description,Action_id,rank_title,show_rank);
                // Ids here start at 0, unlike events, which start at 1.
                points.setId((long) i);
                points.save();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Besides saving the Links row, this method writes the auth values and the country list into
     * static fields of PGS_MainApplication, where other code reads them.
     */
    public static void save_socials(JSONObject ar){

        try {
            JSONObject socials = ar.getJSONObject("socials");

            String fb = socials.optString("fb","");
            String instagram = socials.optString("instagram","");
            String twitter = socials.optString("twitter","");
            String website = socials.optString("website","");
            String youtube = socials.optString("youtube","");
            String tiktok = socials.optString("tiktok","");
            String telegram = socials.optString("telegram","");
            String shop = socials.optString("shop","");
            String kits = socials.optString("kits","");
            String accessories = socials.optString("accessories","");
            String clothes = socials.optString("clothes","");
            String viber = socials.optString("viber","");


            PGS_MainApplication.auth_action = socials.optString("auth_action","");
            PGS_MainApplication.auth_code = socials.optString("auth_code","");
            PGS_MainApplication.auth_country = socials.optString("auth_country","");

            // The country list is replaced only when the response has a "countries" array.
            // Otherwise the previous static value stays.
            JSONArray countriesJsonArr = socials.optJSONArray("countries");
            if(countriesJsonArr != null) {
                String[] countriesArr = new String[countriesJsonArr.length()];
                for (int i = 0; i < countriesJsonArr.length(); i++) {
                    countriesArr[i] = countriesJsonArr.optString(i);
                }
                PGS_MainApplication.countries = countriesArr;
            }

            // A missing flag reads as false.
            boolean show_ticketing_site = socials.optBoolean("social_ticketing_site");

            Links links = new Links(fb,instagram,twitter,website,youtube,tiktok,telegram,shop,kits,accessories,clothes,viber);
            links.setShow_ticketing_site(show_ticketing_site);
            // The links are kept as a single row with id 1.
            links.setId(1L);
            links.save();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void save_previous_seasons(JSONObject ar){

        // optJSONArray returns null when the key is missing or is not an array, and then nothing
        // is saved.
        JSONArray p_Seasons = ar.optJSONArray("previous_seasons");
        if (p_Seasons == null) {
            return;
        }

        try {

            for (int i = 0 ; i < p_Seasons.length() ; i++){

                JSONObject season = p_Seasons.getJSONObject(i);

                if (season != null){
                    String barcode = season.optString("ticket_barcode","");
                    String seat = season.optString("seat","");
                    String cso_number = season.optString("ticket_koa_no","");
                    PreviousSeason previousSeason = new PreviousSeason(barcode,seat,cso_number);
                    // The id is the array position, starting at 0.
                    previousSeason.setId(   Long.valueOf(i));
                    previousSeason.save();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
