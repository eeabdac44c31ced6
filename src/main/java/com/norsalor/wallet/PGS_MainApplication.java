/*
 * Application subclass that starts the Sugar ORM context for the process and builds the server
 * base URLs from string resources in onCreate. It also holds process-wide static state read by
 * other screens. UpdateEpetrepse recomputes the static epetrepse flag from auth_action, auth_code,
 * auth_country and countries, so those must be assigned before it is called. SocialsFragment reads
 * the flag when it decides whether to offer the tickets link.
 */
package com.norsalor.wallet;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.orm.SugarContext;

import java.util.Locale;
import java.util.Objects;

public class PGS_MainApplication extends Application {
    public String URL = "";
    public String API_URL = "";

    public String fancardsetting="";

    /**
     * Evaluated during construction, before onCreate, so it reflects the default locale at process
     * start and is not updated later.
     */
    public String webLang = getLang() ;

    public static boolean wasColdStart = false;

    public static String forgot_password_link = "";
    public static String register_link = "";

    public static String auth_action = "";
    public static String auth_code="";
    public static String auth_country="";

    public static boolean epetrepse = false;
    public static String[] countries = new String[] {};

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return activeNetwork != null && activeNetwork.isConnected();
        }
    public String getLang(){
        String currentLang = Locale.getDefault().getLanguage();
        if (currentLang != null && currentLang.startsWith("el")) {
            return "el";
        }
        return "en";
    }
    @Override
    public void onCreate() {
        super.onCreate();
        SugarContext.init(this);
        wasColdStart = true;
        URL = getResources().getString(R.string.Url);
        // API_URL is the resource URL with "Site/webservice/" appended, and SocialsFragment builds
        // its login URLs from it.
        API_URL = URL+"Site/webservice/";
        fancardsetting = getString(R.string.fancardsetting);

    }

    public static void UpdateEpetrepse(){
        // Example: with auth_action "available", auth_code equal to the hash of "social_pgs_show",
        // and a countries entry whose "pgs_country_" hash equals auth_country, the flag ends true.
        // An empty countries array always leaves it false.
        epetrepse = Objects.equals(auth_action, "available");
        epetrepse &= Objects.equals(md5("social_pgs_show"), auth_code);
        if (epetrepse){
            epetrepse = false;
            for(String c : countries) {
                epetrepse |= Objects.equals(md5("pgs_country_" + c),auth_country);
                }
            }
        }

    public static String md5(String code) {
        return SocialsFragment.md5(code);
        }

    @Override
        public void onTerminate() {
            super.onTerminate();
            SugarContext.terminate();
        }
    }
