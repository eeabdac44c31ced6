package com.norsalor.wallet.Objects;

import com.orm.SugarRecord;

/**
 * Sugar ORM record for a season card of an earlier season: table PREVIOUS_SEASON with the columns
 * BARCODE, SEAT and CSONUMBER.
 */
public class PreviousSeason extends SugarRecord {
    private String barcode;
    private String seat;
    private String cso_number;

    /**
     * Sugar ORM needs a public no-argument constructor to build records from rows.
     */
    public PreviousSeason(){}

    public PreviousSeason(String barcode, String seat, String cso_number) {
        this.barcode=barcode;
        this.seat=seat;
        this.cso_number=cso_number;
    }
}
