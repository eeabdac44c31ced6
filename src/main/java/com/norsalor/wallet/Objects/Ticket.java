/*
 * Holds one match ticket as a Sugar ORM row, combining the seat and holder data also kept for
 * seasons with the event's date, type, teams, logos, scan state and event id. Records are built by
 * one of two full constructors, which differ only in whether manual_add is passed in or fixed to
 * "false", or by copying another Ticket, and are then read through getters. Every value is a
 * String, including dates, coordinates and the manual_add marker. The constructors derive idd by
 * joining the given id and eventid instead of storing the id alone.
 */
package com.norsalor.wallet.Objects;

import com.orm.SugarRecord;

public class Ticket extends SugarRecord {
    /**
     * Derived key, never the raw id passed in: both full constructors set it to id followed by
     * eventid, and the copy constructor takes it over unchanged.
     */
    String idd;
    String fullName;
    String cso_number;
    String orientation;
    String gate;
    String stand;
    String row;
    String seat;
    String barcode;
    String key1;
    String key2;
    String invoice_id;
    String product_id;
    String row_id;
    String seat_id;
    String expiration_date_time;
    String event_date_time;
    String event;
    String ticket_type;
    String event_type;
    String stadium_name;
    String stadium_latitude;
    String stadium_longitude;
    String home_team_name;
    String home_team_logo;
    String away_team_name;
    String away_team_logo;
    String event_type_logo;
    /**
     * A second form of the event time kept beside event_date_time; the two are stored
     * independently, and this class does nothing to keep them in step.
     */
    String eventdatetimenoformat;
    String scanned;
    String eventid;
    String productTypeId;
    /**
     * Text marker: the 34-argument constructor and the copy constructor fix it to "false", and
     * only the 35-argument constructor lets the caller choose its value.
     */
    String manual_add;
    String home_team_has_stars;
    String away_team_has_stars;



    /**
     * No-argument constructor that Sugar ORM uses to build instances when loading rows; here
     * manual_add stays null rather than "false".
     */
    public Ticket(){}

    /**
     * 34-argument form: takes id plus every field except manual_add, which is forced to "false".
     * The arguments are positional Strings, so an ordering mistake compiles quietly; the extra
     * manual_add argument in the other constructor is what tells the two overloads apart.
     */
    public Ticket(String id
            ,String fullName
            ,String cso_number
            ,String orientation
            ,String gate
            ,String stand
            ,String row
            ,String seat
            ,String barcode
            ,String key1
            ,String key2
            ,String invoice_id
            ,String product_id
            ,String row_id
            ,String seat_id
            ,String expiration_date_time
            ,String event_date_time
            ,String event
            ,String ticket_type
            ,String event_type
            ,String stadium_name
            ,String stadium_latitude
            ,String stadium_longitude
            ,String home_team_name
            ,String home_team_logo
            ,String away_team_name
            ,String away_team_logo
            ,String event_type_logo
            ,String eventdatetimenoformat
            ,String scanned
            ,String eventid
            ,String productTypeId
            ,String home_team_has_stars
            ,String away_team_has_stars
    ) {
        // Plain string concatenation with no separator: id "12" and eventid "345" give "12345",
        // and a null id gives "null345" because Java turns null into the text null when joining
        // strings.
        this.idd=id+eventid;
        this.fullName=fullName;
        this.cso_number=cso_number;
        this.orientation=orientation;
        this.gate=gate;
        this.stand=stand;
        this.row=row;
        this.seat=seat;
        this.barcode=barcode;
        this.key1=key1;
        this.key2=key2;
        this.invoice_id=invoice_id;
        this.product_id=product_id;
        this.row_id=row_id;
        this.seat_id=seat_id;
        this.expiration_date_time=expiration_date_time;
        this.event_date_time=event_date_time;
        this.event=event;
        this.ticket_type=ticket_type;
        this.event_type=event_type;
        this.stadium_name=stadium_name;
        this.stadium_latitude=stadium_latitude;
        this.stadium_longitude=stadium_longitude;
        this.home_team_name=home_team_name;
        this.home_team_logo=home_team_logo;
        this.away_team_name=away_team_name;
        this.away_team_logo=away_team_logo;
        this.event_type_logo=event_type_logo;
        this.eventdatetimenoformat=eventdatetimenoformat;
        this.scanned=scanned;
        this.eventid=eventid;
        this.productTypeId=productTypeId;
        this.home_team_has_stars=home_team_has_stars;
        this.away_team_has_stars=away_team_has_stars;
        // Set last and not taken from any parameter, so every ticket built this way starts with
        // manual_add equal to "false".
        this.manual_add="false";


    }

    /**
     * 35-argument form, the same as the one above except that manual_add comes from the caller,
     * placed after productTypeId and before the two star flags.
     */
    public Ticket(String id
            ,String fullName
            ,String cso_number
            ,String orientation
            ,String gate
            ,String stand
            ,String row
            ,String seat
            ,String barcode
            ,String key1
            ,String key2
            ,String invoice_id
            ,String product_id
            ,String row_id
            ,String seat_id
            ,String expiration_date_time
            ,String event_date_time
            ,String event
            ,String ticket_type
            ,String event_type
            ,String stadium_name
            ,String stadium_latitude
            ,String stadium_longitude
            ,String home_team_name
            ,String home_team_logo
            ,String away_team_name
            ,String away_team_logo
            ,String event_type_logo
            ,String eventdatetimenoformat
            ,String scanned
            ,String eventid
            ,String productTypeId
            ,String manual_add
            ,String home_team_has_stars
            ,String away_team_has_stars
    ) {
        // Same idd derivation as the other constructor, so both overloads produce the same idd for
        // the same id and eventid.
        this.idd=id+eventid;
        this.fullName=fullName;
        this.cso_number=cso_number;
        this.orientation=orientation;
        this.gate=gate;
        this.stand=stand;
        this.row=row;
        this.seat=seat;
        this.barcode=barcode;
        this.key1=key1;
        this.key2=key2;
        this.invoice_id=invoice_id;
        this.product_id=product_id;
        this.row_id=row_id;
        this.seat_id=seat_id;
        this.expiration_date_time=expiration_date_time;
        this.event_date_time=event_date_time;
        this.event=event;
        this.ticket_type=ticket_type;
        this.event_type=event_type;
        this.stadium_name=stadium_name;
        this.stadium_latitude=stadium_latitude;
        this.stadium_longitude=stadium_longitude;
        this.home_team_name=home_team_name;
        this.home_team_logo=home_team_logo;
        this.away_team_name=away_team_name;
        this.away_team_logo=away_team_logo;
        this.event_type_logo=event_type_logo;
        this.eventdatetimenoformat=eventdatetimenoformat;
        this.scanned=scanned;
        this.eventid=eventid;
        this.productTypeId=productTypeId;
        // Stored exactly as given, so null or any other text is kept in place of the "false"
        // default.
        this.manual_add=manual_add;
        this.home_team_has_stars=home_team_has_stars;
        this.away_team_has_stars=away_team_has_stars;};


    /**
     * Copies every field from ticket, including its already combined idd, so the key is not
     * rebuilt and eventid is not appended a second time; the SugarRecord id is not copied.
     */
    public Ticket (Ticket ticket){
        this.idd=ticket.idd;
        this.fullName=ticket.fullName;
        this.cso_number=ticket.cso_number;
        this.orientation=ticket.orientation;
        this.gate=ticket.gate;
        this.stand=ticket.stand;
        this.row=ticket.row;
        this.seat=ticket.seat;
        this.barcode=ticket.barcode;
        this.key1=ticket.key1;
        this.key2=ticket.key2;
        this.invoice_id=ticket.invoice_id;
        this.product_id=ticket.product_id;
        this.row_id=ticket.row_id;
        this.seat_id=ticket.seat_id;
        this.expiration_date_time=ticket.expiration_date_time;
        this.event_date_time=ticket.event_date_time;
        this.event=ticket.event;
        this.ticket_type=ticket.ticket_type;
        this.event_type=ticket.event_type;
        this.stadium_name=ticket.stadium_name;
        this.stadium_latitude=ticket.stadium_latitude;
        this.stadium_longitude=ticket.stadium_longitude;
        this.home_team_name=ticket.home_team_name;
        this.home_team_logo=ticket.home_team_logo;
        this.away_team_name=ticket.away_team_name;
        this.away_team_logo=ticket.away_team_logo;
        this.event_type_logo=ticket.event_type_logo;
        this.eventdatetimenoformat=ticket.eventdatetimenoformat;
        this.scanned=ticket.scanned;
        this.eventid=ticket.eventid;
        this.productTypeId=ticket.productTypeId;
        // Not taken from the source: a copy always has manual_add "false", even when the source
        // was built with another value.
        this.manual_add="false";
        this.home_team_has_stars=ticket.home_team_has_stars;
        this.away_team_has_stars=ticket.away_team_has_stars;
    }

    /**
     * Plain getters returning the stored strings, or null where a field was never set; several use
     * camelCase names for snake_case fields, such as getCsoNumber for cso_number.
     */
    public String getFullName(){return fullName;}
    public String getCsoNumber(){return cso_number;}
    public String getOrientation(){return orientation;}
    public String getGate(){return gate;}
    public String getStand(){return stand;}
    public String getRow(){return row;}
    public String getSeat(){return seat;}
    public String getBarcode(){return barcode;}
    public String getKey1(){return key1;}
    public String getKey2(){return key2;}
    public String getInvoiceId(){return invoice_id;}
    public String getProductId(){return product_id;}
    public String getRowId(){return row_id;}
    public String getSeatId(){return seat_id;}
    public String getExpirationDateTime(){return expiration_date_time;}
    public String getEventDateTime(){return event_date_time;}
    public String getEventDateTimeNoFormat(){return eventdatetimenoformat;}
    public String getEvent(){return event;}
    public String getTicketType(){return ticket_type;}
    public String getEventType(){return event_type;}
    public String getStadiumName(){return stadium_name;}
    public String getStadiumLatitude(){return stadium_latitude;}
    public String getStadiumLongitude(){return stadium_longitude;}
    public String getHome_team_name(){return home_team_name;}
    public String getHome_team_logo(){return home_team_logo;}
    public String getAway_team_name(){return away_team_name;}
    public String getAway_team_logo(){return away_team_logo;}
    public String getEvent_type_logo(){return event_type_logo;}
    /**
     * Returned as raw text; this class never sets or interprets it beyond what the constructors
     * were given.
     */
    public String getScanned(){return scanned;}
    public String getEventid(){return eventid;}
    public String getProductTypeId(){return productTypeId;}
    public String getManual_add(){return manual_add;}
    public String getHome_team_has_stars(){return home_team_has_stars;}
    public String getAway_team_has_stars(){return away_team_has_stars;}

}
