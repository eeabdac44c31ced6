package com.norsalor.wallet.Objects;

import com.orm.SugarRecord;

/**
 * Sugar ORM record for one row of the member's points. rank and show_rank come from the top level
 * of the server answer, so every row holds the same two values.
 */
public class Points extends SugarRecord {
    private String points;
    private String description;
    private String action_id;
    private String rank;
    /**
     * Boxed, so a row loaded from a table without the SHOWRANK column reads null.
     */
    private Boolean show_rank;

    /**
     * Sugar ORM needs a public no-argument constructor to build records from rows.
     */
    public Points(){}

    public Points(String points, String description, String action_id, String rank, Boolean show_rank) {
        this.points=points;
        this.description=description;
        this.action_id=action_id;
        this.rank=rank;
        this.show_rank=show_rank;
    }

    public String getPoints(){return points;}
    public String getDescription(){return description;}
    public String getRank(){return rank;}
    public Boolean isShow_rank(){return show_rank;}
}
