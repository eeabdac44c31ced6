/*
 * Stores one upcoming match as a Sugar ORM row: date and time, both teams' names and logos, a type
 * and its logo, and text flags for the sold-out state and team stars. It is filled through the
 * ten-argument constructor and read through getters, and the unique date_time column allows at
 * most one row per date_time value.
 */
package com.norsalor.wallet.Objects;

import com.orm.SugarRecord;
import com.orm.dsl.Unique;

public class Next_Game extends SugarRecord {
    @Unique
    String date_time;
    String home_team_name;
    String home_team_logo;
    String away_team_name;
    String away_team_logo;
    String type;
    String logo;
    /**
     * These flags are kept as strings rather than booleans, so callers compare the text they were
     * given instead of testing true or false.
     */
    String event_sold_out;
    String away_team_has_stars;
    String home_team_has_stars;

    public Next_Game(){}

    /**
     * The two star flags arrive home first, then away, which is the reverse of the field
     * declaration order; assignment goes by name, so callers must follow this parameter order.
     */
    public Next_Game(
            String date_time
            ,String home_team_name
            ,String home_team_logo
            ,String away_team_name
            ,String away_team_logo
            ,String type
            ,String logo
            ,String event_sold_out
            ,String home_team_has_stars
            ,String away_team_has_stars

    ) {
        this.date_time=date_time;
        this.home_team_name=home_team_name;
        this.home_team_logo=home_team_logo;
        this.away_team_name=away_team_name;
        this.away_team_logo=away_team_logo;
        this.type=type;
        this.logo=logo;
        this.event_sold_out=event_sold_out;
        this.away_team_has_stars=away_team_has_stars;
        this.home_team_has_stars=home_team_has_stars;

    }


    public String getDateTime() {
        return date_time;
    }

    public String getHomeTeamName() {
        return home_team_name;
    }

    public String getHomeTeamLogo() {
        return home_team_logo;
    }

    public String getAwayTeamName() {
        return away_team_name;
    }

    public String getAwayTeamLogo() {
        return away_team_logo;
    }

    public String getType() {
        return type;
    }

    public String getLogo() {
        return logo;
    }

    public String getEvent_sold_out(){
        return event_sold_out;
    }

    public String getAway_team_has_stars(){
        return away_team_has_stars;
    }

    public String getHome_team_has_stars(){
        return home_team_has_stars;
    }

}
