/*
 * Keeps a single row of outbound link strings (social profiles, website, shop sections, messaging)
 * in a Sugar ORM table, where each private field becomes a column and the facebook column carries
 * a unique constraint. Values come in through the twelve-argument constructor or the setters,
 * while the ticketing-site flag is set only by its own setter and not by the constructor. Six
 * getters (website, youtube, shop, kits, accessories, clothes) read the static
 * PGS_MainApplication.epetrepse at call time and return an empty string while it is false. The
 * other getters return the stored value as is.
 */
package com.norsalor.wallet.Objects;

import com.orm.SugarRecord;
import com.orm.dsl.Unique;
import com.norsalor.wallet.PGS_MainApplication;

public class Links extends SugarRecord {
    @Unique
    private String facebook;
    private String instagram;
    private String twitter;
    private String website;
    private String youtube;
    private String tiktok;
    private String telegram;
    private String shop;
    private String kits;
    private String accessories;
    private String clothes;
    private String viber;
    /**
     * Neither constructor sets this, so it stays null until setShow_ticketing_site is called or a
     * saved row supplies it.
     */
    private Boolean show_ticketing_site;

    /**
     * Empty constructor that Sugar ORM uses to build instances when reading rows back; every field
     * starts null.
     */
    public Links(){}

    /**
     * Copies the twelve link strings in parameter order; every parameter is a String, so swapping
     * two arguments still compiles and stores a link under the wrong field.
     */
    public Links(String facebook, String instagram, String twitter, String website, String youtube, String tiktok
    ,String telegram, String shop, String kits, String accessories, String clothes, String viber
            ) {

        this.facebook=facebook;
        this.instagram=instagram;
        this.twitter=twitter;
        this.website=website;
        this.youtube=youtube;
        this.tiktok=tiktok;
        this.telegram=telegram;
        this.shop=shop;
        this.kits=kits;
        this.accessories=accessories;
        this.clothes=clothes;
        this.viber=viber;

    }


    public String getFacebook() {

        return facebook;
    }

    public String getInstagram() {

        return instagram;
    }

    public String getTwitter() {

        return twitter;
    }

    /**
     * The gate is read on each call rather than when the link is stored, so changing
     * PGS_MainApplication.epetrepse changes the very next result. Example: with website holding a
     * URL string and the flag false this returns "", with the flag true it returns that string,
     * and with website null and the flag true it returns null.
     */
    public String getWebsite() {
        String returnString = "";

        if (PGS_MainApplication.epetrepse){
            returnString = website;
        }

        return returnString;
    }

    /**
     * Same gate as getWebsite: an empty string while the flag is false, and the stored youtube
     * value (null included) once it is true.
     */
    public String getYoutube() {
        String returnString = "";

        if (PGS_MainApplication.epetrepse){
            returnString=youtube;
        }

        return returnString;
    }

    public String getTiktok() {

        return tiktok;
    }

    public String getTelegram() {

        return telegram;
    }

    /**
     * This getter and the three after it share the same gate, so all four shop links appear or
     * disappear together.
     */
    public String getShop() {
        String returnString = "";

        if (PGS_MainApplication.epetrepse){
            returnString=shop;
        }

        return returnString;
    }

    public String getKits() {
        String returnString = "";

        if (PGS_MainApplication.epetrepse){
            returnString=kits;
        }

        return returnString;
    }

    public String getAccessories() {
        String returnString = "";

        if (PGS_MainApplication.epetrepse){
            returnString=accessories;
        }

        return returnString;
    }

    public String getClothes() {
        String returnString = "";

        if (PGS_MainApplication.epetrepse){
            returnString=clothes;
        }

        return returnString;
    }

    /**
     * Returns the boxed value, which is null when it was never set; unboxing it straight into a
     * boolean would throw NullPointerException.
     */
    public Boolean getShow_ticketing_site() {
        return show_ticketing_site;
    }

    public String getViber(){return viber;}

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    public void setShop(String shop) {
        this.shop = shop;
    }

    public void setKits(String kits) {
        this.kits = kits;
    }

    public void setAccessories(String accessories) {
        this.accessories = accessories;
    }

    public void setClothes(String clothes) {
        this.clothes = clothes;
    }

    public void setShow_ticketing_site(Boolean show_ticketing_site) {
        this.show_ticketing_site = show_ticketing_site;
    }

}
