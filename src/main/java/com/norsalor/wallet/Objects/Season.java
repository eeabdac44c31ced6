/*
 * Persists one season ticket as a Sugar ORM row: holder name, seat location (gate, stand, row,
 * seat and their ids), barcode with two key strings, invoice and product ids, expiry, stadium name
 * and coordinates, and a favorite marker. Every field is a String with a getter and a setter, so
 * dates, ids and coordinates stay as text and any parsing is left to callers. The barcode column
 * is unique, and the copy constructor builds a second object holding the same field values as an
 * existing season.
 */
package com.norsalor.wallet.Objects;

import com.orm.SugarRecord;
import com.orm.dsl.Unique;

public class Season extends SugarRecord {
    private String fullname;
    private String cso_number;
    private String orientation;
    private String gate;
    private String stand;
    private String row;
    private String seat;
    /**
     * Unique column: saving a second Season whose barcode matches an existing row violates the
     * constraint, so the barcode identifies the season in storage.
     */
    @Unique
    private String barcode;
    private String key1;
    private String key2;
    private String invoice_id;
    private String product_id;
    private String row_id;
    private String seat_id;
    private String expiration_date_time;
    /**
     * Kept as text rather than a boolean, so any check on it compares strings, and null means it
     * was never set.
     */
    private String favorite;
    private String ticket_type;
    private String stadium_name;
    private String stadium_latitude;
    private String stadium_longitude;
    private String product_type_id;

    /**
     * Empty constructor that Sugar ORM uses to create instances when reading rows; every field
     * starts null.
     */
    public Season(){}

    /**
     * Takes all 21 values in declaration order and stores them unchanged; every parameter is a
     * String, so a swapped pair of arguments still compiles, and each call must match this order.
     */
    public Season(
            String fullname
            , String cso_number
            , String orientation
            , String gate
            , String stand
            , String row
            , String seat
            , String barcode
            , String key1
            , String key2
            , String invoice_id
            , String product_id
            , String row_id
            , String seat_id
            , String expiration_date_time
            , String favorite
            , String ticket_type
            , String stadium_name
            , String stadium_latitude
            , String stadium_longitude
            , String product_type_id
    ) {
        this.fullname=fullname;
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
        this.favorite=favorite;
        this.ticket_type=ticket_type;
        this.stadium_name=stadium_name;
        this.stadium_latitude=stadium_latitude;
        this.stadium_longitude=stadium_longitude;
        this.product_type_id=product_type_id;

    }

    /**
     * Copies all 21 declared fields from eve, so later setter calls on either object do not affect
     * the other. The record id inherited from SugarRecord is not copied, so the new object is not
     * tied to eve's row, and saving both with the same barcode runs into the unique constraint.
     */
    public Season (Season eve){

        this.fullname=eve.fullname;
        this.cso_number=eve.cso_number;
        this.orientation=eve.orientation;
        this.gate=eve.gate;
        this.stand=eve.stand;
        this.row=eve.row;
        this.seat=eve.seat;
        this.barcode=eve.barcode;
        this.key1=eve.key1;
        this.key2=eve.key2;
        this.invoice_id=eve.invoice_id;
        this.product_id=eve.product_id;
        this.row_id=eve.row_id;
        this.seat_id=eve.seat_id;
        this.expiration_date_time=eve.expiration_date_time;
        this.favorite=eve.favorite;
        this.ticket_type=eve.ticket_type;
        this.stadium_name=eve.stadium_name;
        this.stadium_latitude=eve.stadium_latitude;
        this.stadium_longitude=eve.stadium_longitude;
        this.product_type_id=eve.product_type_id;

    }

    /**
     * Plain getters, one per field, each returning the stored string or null if it was never set.
     */
    public String getFullname(){return fullname;}
    public String getCso_number(){return cso_number;}
    public String getOrientation(){return orientation;}
    public String getGate(){return gate;}
    public String getStand(){return stand;}
    public String getRow(){return row;}
    public String getSeat(){return seat;}
    public String getBarcode(){return barcode;}
    public String getKey1(){return key1;}
    public String getKey2(){return key2;}
    public String getInvoice_id(){return invoice_id;}
    public String getProduct_id(){return product_id;}
    public String getRow_id(){return row_id;}
    public String getSeat_id(){return seat_id;}
    public String getExpiration_date_time(){return expiration_date_time;}
    public String getFavorite(){return favorite;}
    public String getTicket_type(){return ticket_type;}
    public String getStadium_name(){return stadium_name;}
    public String getStadium_latitude(){return stadium_latitude;}
    public String getStadium_longitude(){return stadium_longitude;}
    public String getProduct_type_id(){return product_type_id;}

    /**
     * Writes only favorite; the change stays in memory until the record is saved through
     * SugarRecord.
     */
    public void setFavorite(String favorite){this.favorite=favorite;}

    /**
     * One setter per remaining field, each replacing the value without checks, so null or empty
     * strings are stored exactly as given.
     */
    public void setFullname(String x){this.fullname=x;}
    public void setCso_number(String x){this.cso_number=x;}
    public void setOrientation(String x){this.orientation=x;}
    public void setGate(String x){this.gate=x;}
    public void setStand(String x){this.stand=x;}
    public void setRow(String x){this.row=x;}
    public void setSeat(String x){this.seat=x;}
    public void setBarcode(String x){this.barcode=x;}
    public void setKey1(String x){this.key1=x;}
    public void setKey2(String x){this.key2=x;}
    public void setInvoice_id(String x){this.invoice_id=x;}
    public void setProduct_id(String x){this.product_id=x;}
    public void setRow_id(String x){this.row_id=x;}
    public void setSeat_id(String x){this.seat_id=x;}
    public void setExpiration_date_time(String x){this.expiration_date_time=x;}
    public void setTicket_type(String x){this.ticket_type=x;}
    public void setStadium_name(String x){this.stadium_name=x;}
    public void setStadium_latitude(String x){this.stadium_latitude=x;}
    public void setStadium_longitude(String x){this.stadium_longitude=x;}
    public void setProduct_type_id(String x){this.product_type_id=x;}

}
