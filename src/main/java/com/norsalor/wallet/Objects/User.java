/*
 * Holds the member's profile, login credentials, loyalty card and referral code in one Sugar ORM
 * row. The constructor fills the profile and credentials. SetLoyalty fills the card fields
 * separately, and the password and referral code have their own setters. ProfileFragment reads the
 * row back with findById(User.class, 1L).
 */
package com.norsalor.wallet.Objects;

import com.orm.SugarRecord;

/**
 * Sugar ORM record for the logged-in member, always stored under id 1. email and password are the
 * credentials the member logged in with; every request re-sends them as lg_email and lg_psw.
 * member_email is the e-mail of the club profile.
 */
public class User extends SugarRecord {
    /**
     * Sugar ORM derives each column from the field name, so renaming a field moves its data to a
     * different column.
     */
    private String id_card;
    private String name;
    private String surname;
    private String mobile;
    private String member_email;
    private String date_of_birth;
    private String address;
    private String home_no;
    private String zip_code;
    private String newsletters;
    private String gender;
    private String email;
    private String password;
    private String loyalty_fullname;
    /**
     * The loyalty_ fields are written only by SetLoyalty. ProfileFragment treats a null or empty
     * loyalty_barcode as no card.
     */
    private String loyalty_name;
    private String loyalty_surname;
    private String loyalty_loyaltyname;
    private String loyalty_season_name;
    private String loyalty_barcode;
    private String loyalty_expire;
    /**
     * Not set by either constructor, so it stays null until setReferralcode is called.
     */
    private String referralcode;

    /**
     * Sugar ORM needs a public no-argument constructor to build records from rows.
     */
    public User(){}

    /**
     * Fills only the profile and the credentials. The loyalty fields and referralcode remain null
     * until their setters run.
     */
    public User(String id_card
            , String name
            , String surname
            , String mobile
            , String member_email
            , String date_of_birth
            , String address
            , String home_no
            , String zip_code
            , String newsletters
            , String gender
            , String email
            , String password
    ) {
        this.id_card=id_card;
        this.name=name;
        this.surname=surname;
        this.mobile=mobile;
        this.member_email=member_email;
        this.date_of_birth=date_of_birth;
        this.address=address;
        this.home_no=home_no;
        this.zip_code=zip_code;
        this.newsletters=newsletters;
        this.gender=gender;
        this.email=email;
        this.password=password;
    }

    /**
     * Overwrites all seven card fields together, so a null argument clears that field. It does not
     * save the row.
     */
    public void SetLoyalty(String fullname, String name, String surname, String loyaltyname, String season_name, String barcode, String expire){
        this.loyalty_fullname=fullname;
        this.loyalty_name=name;
        this.loyalty_surname=surname;
        this.loyalty_loyaltyname=loyaltyname;
        this.loyalty_season_name=season_name;
        this.loyalty_barcode=barcode;
        this.loyalty_expire=expire;
    }

    public String getId_card(){return id_card;}
    public String getName(){return name;}
    public String getSurname(){return surname;}
    public String getMobile(){return mobile;}
    public String getMember_email(){return member_email;}
    public String getDate_of_birth(){return date_of_birth;}
    public String getAddress(){return address;}
    public String getHome_no(){return home_no;}
    public String getZip_code(){return zip_code;}
    public String getGender(){return gender;}
    public String getEmail(){return email;}
    public String getPassword(){return password;}
    public String getLoyalty_fullname(){return loyalty_fullname;}
    public String getLoyalty_name(){return loyalty_name;}
    public String getLoyalty_surname(){return loyalty_surname;}
    public String getLoyalty_loyaltyname(){return loyalty_loyaltyname;}
    public String getLoyalty_season_name(){return loyalty_season_name;}
    public String getLoyalty_barcode(){return loyalty_barcode;}
    public String getLoyalty_expire(){return loyalty_expire;}
    public String getReferralcode(){return referralcode;}

    /**
     * Changes the credential that later requests re-send. The row must be saved for the change to
     * persist.
     */
    public void setPassword(String password){this.password=password;}
    public void setReferralcode(String referralcode){this.referralcode=referralcode;}
}
