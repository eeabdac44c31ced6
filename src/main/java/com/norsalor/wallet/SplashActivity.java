/*
 * Shows a pulsing splash screen while it decides where to send the user: the update screen, the
 * login screen or the main screen. onCreate first handles a launch from a push notification,
 * styles the window, and clears a few stored flags. Offline, it decides from whether a local user
 * record exists. Online, it runs CheckVersion and, for a logged-in user, Synchronize, which logs
 * in again on the server, adds missing local table columns and refreshes local data. The network
 * callbacks and a repeating delayed Handler share the intent and finish fields: callbacks assign
 * intent and then set finish, and the poller starts intent once it sees finish set.
 */
package com.norsalor.wallet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.orm.SugarDb;
import com.orm.SugarRecord;
import com.norsalor.wallet.Objects.Links;
import com.norsalor.wallet.Objects.Points;
import com.norsalor.wallet.Objects.User;

import cz.msebera.android.httpclient.Header;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

public class SplashActivity extends AppCompatActivity {

    /**
     * Becomes true once intent holds the destination. The poller in onCreate keeps rescheduling
     * itself while this is false, so every path that ends the splash assigns intent before setting
     * it.
     */
    private boolean finish = false;
    /**
     * Destination chosen either in onCreate or by the network callbacks. The poller starts it and
     * finishes this activity once finish is true.
     */
    private Intent intent;

    /**
     * Milliseconds between poller checks, so the splash shows for at least this long and ends at
     * the first check after finish is set. For example, a sync that completes at about 5000 ms is
     * acted on at the check near 7200 ms.
     */
    private static final int SPLASH_DELAY = 3600;
    private PulsatorLayout pulsator;

    // PROVERA DA LI KOLONA POSTOJI
    private boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            // getColumnIndex gives -1 when the result has no such column; the nameIndex check
            // guards the read against that.
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                if (nameIndex >= 0 && columnName.equalsIgnoreCase(cursor.getString(nameIndex))) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            // Runs after the early return true as well, so the cursor is closed on every path.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Copies the system configuration and pins fontScale to 1.0, so text on this screen
        // ignores the system font size setting. The override is applied before
        // super.attachBaseContext because an override configuration has to be in place before the
        // activity's resources are first used.
        Configuration configuration = new Configuration(newBase.getResources().getConfiguration());
        configuration.fontScale = 1.0f;
        applyOverrideConfiguration(configuration);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application object supplies wasColdStart, the network check and the API base URL
        // used throughout this class.
        PGS_MainApplication pgs_mainApplication = (PGS_MainApplication) getApplication();
        //ako je skolsstart
        Log.d("coldstart", String.valueOf(pgs_mainApplication.wasColdStart));

        Intent i = getIntent();
        Bundle b = i.getExtras();

        // 🔍 LOG SVIH KEYS
        boolean isFcmLaunch = false;
        // b is null when the activity is started with no extras, for example from the launcher;
        // isFcmLaunch then stays false.
        if (b != null) {
            // Each extra key is logged and matched by substring. Any key containing "google",
            // "from" or "collapse_key" marks the launch as coming from a notification shown by the
            // system; for example a key "google.message_id" matches, and so does any other key
            // that merely contains "from".
            for (String key : b.keySet()) {
                Log.d("SplashIntent", "🔍 extra key: " + key);
                if (key.contains("google") || key.contains("from") || key.contains("collapse_key")) {
                    isFcmLaunch = true;
                }
            }
        }

        if (isFcmLaunch) {
            Log.d("SplashActivity", "🚫 FCM system notification launch — redirecting to MainActivity");

            Intent intent = new Intent(SplashActivity.this, MainActivity.class);
            // CLEAR_TOP together with SINGLE_TOP makes an existing MainActivity in the task
            // receive this intent instead of a new instance being stacked on top of it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("navigate_to_notifications", true);

            // The request is also stored in preferences, so it is kept on a cold start, when the
            // intent built here is dropped and the normal splash flow runs instead.
            getSharedPreferences("fcm_prefs", MODE_PRIVATE).edit()
                    .putBoolean("open_notifications_on_launch", true).apply();

            // Only a launch into an already running process skips the splash. wasColdStart is
            // reset just below, so a later notification launch in the same process takes this
            // branch.
            if (!pgs_mainApplication.wasColdStart) {
                startActivity(intent);
                // The return stops the rest of onCreate from running after finish().
                finish();
                return;
            }
        }


        // Resetuj wasColdStart na false
        pgs_mainApplication.wasColdStart = false;

        Window window = getWindow();
        // Drawing system bar backgrounds and clearing translucent status are needed for the bar
        // colours set next to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //boje
        window.setStatusBarColor(this.getResources().getColor(R.color.white));
        window.setNavigationBarColor(this.getResources().getColor(R.color.white));
        View decor = getWindow().getDecorView();
        // Night mode is read from the uiMode bits. Only in light mode are dark status and
        // navigation bar icons requested.
        boolean isDarkThemeOn = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        if(!isDarkThemeOn){
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        }


        setContentView(R.layout.activity_splash);

        pulsator = findViewById(R.id.pulsator);
        // The pulsing animation runs for as long as the splash stays on screen.
        pulsator.start();

        //clear notrefresh
        SharedPreferences sharedPreferences = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        // These keys are removed on every pass through the splash, so their state starts fresh at
        // each entry into the app through this screen.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("notrefreshed");
        editor.remove("timestamp_sf");
        editor.remove("buynowpressed");
        editor.apply();

        // Proveri da li je user logovan
        boolean loggedIn = checkUserLoginStatus();
        // Online, the version check runs first. A rejected or failed check leads to UpdateActivity
        // whatever the login state. Only a valid version with a logged-in user triggers
        // Synchronize, which sets intent itself. Offline, the version check is skipped and the
        // destination depends only on the local user record.
        if (pgs_mainApplication.isNetworkAvailable()) {
            CheckVersion(isValid -> {
                if (!isValid) {
                    intent = new Intent(SplashActivity.this, UpdateActivity.class);
                    finish = true;
                } else {
                    if (!loggedIn) {
                        intent = new Intent(SplashActivity.this, LoginActivity.class);
                        finish = true;
                    } else {
                        // Synchronize assigns intent in its own callbacks before running this
                        // Runnable, so intent is already set when finish becomes true here.
                        Synchronize(() -> {
                            finish = true; // sync završen, sad možemo nastaviti
                        });
                    }
                }
            });
        } else {
            // no internet
            if (!loggedIn) {
                intent = new Intent(SplashActivity.this, LoginActivity.class);
            } else {
                intent = new Intent(SplashActivity.this, MainActivity.class);
            }
            finish = true; // omogućavamo kretanje
        }

        // The first check comes after SPLASH_DELAY. While finish is false the Runnable posts
        // itself again with the same delay, so the screen waits for as long as the network
        // callbacks take.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!finish) {
                    new Handler().postDelayed(this, SPLASH_DELAY);
                } else {
                    startActivity(intent);
                    finish();   //finisiraj trenutni activity
                }
            }
        }, SPLASH_DELAY);

    }


    // Definiši callback interfejs
    public interface OnVersionCheckCallback {
        /**
         * isValid is true only when the server response marks the app version as accepted.
         */
        void onResult(boolean isValid);
    }

    private void CheckVersion(OnVersionCheckCallback callback) {
        PGS_MainApplication mainApplication = (PGS_MainApplication) getApplication();

        // The installed version string from resources is posted to this endpoint, which answers
        // with a JSON object.
        String url = mainApplication.API_URL + "mobileapp/api-version.php";
        RequestParams params = new RequestParams();
        AsyncHttpClient client = new AsyncHttpClient();

        //parametri za oni api
        params.add("version", getResources().getString(R.string.version));

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String responseString = new String(responseBody, StandardCharsets.UTF_8);
                    JSONObject ob = new JSONObject(responseString);

                    // A response without api_version_valid gets the false default; for example, a
                    // body of {} sends the user to UpdateActivity.
                    boolean isValid = ob.optBoolean("api_version_valid", false);


                    // Postavi registracioni link
                    try {
                        // The registration and password-reset links go into static fields of the
                        // application class, where other screens can read them. Both are set
                        // before the callback runs, so they are in place before the next activity
                        // starts.
                        PGS_MainApplication.register_link = ob.optString("register_link");
                    } catch (Exception e) {
                        //ignore
                    }

                    // Postavi link za resetovanje lozinke
                    try {
                        PGS_MainApplication.forgot_password_link = ob.optString("forgot_password_link");
                    } catch (Exception e) {
                        //ignore
                    }

                    callback.onResult(isValid);
                } catch (Exception e) {
                    // A body that does not parse as JSON counts as an invalid version, so the user
                    // is sent to UpdateActivity.
                    callback.onResult(false); // npr. ako JSON ne može da se parsira
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // An HTTP error such as 404, or no connection at all, likewise reports false and
                // leads to UpdateActivity.
                callback.onResult(false); // npr. nema interneta ili 404
            }
        });
    }

    /**
     * Logs in again with the stored user's credentials. On a positive login_status it brings the
     * local schema up to date, passes the response to Synchronizer's update methods, stores
     * notification and colour settings, and points intent at MainActivity. On a negative status,
     * an exception while handling the response, or an HTTP failure, it points intent at
     * LoginActivity. It then sets finish and runs onComplete.
     */
    private void Synchronize(Runnable onComplete) {
        PGS_MainApplication mainApplication = (PGS_MainApplication) getApplication();
        String url = mainApplication.API_URL + "mobileapp/api.php";
        RequestParams params = new RequestParams();
        AsyncHttpClient client = new AsyncHttpClient();

        // In the onCreate flow this runs only after checkUserLoginStatus found the record with id
        // 1, so user is not null there.
        User user = User.findById(User.class, 1L); // korisnik je uvijek prvi record
        final String Email = user.getEmail();
        final String Password = user.getPassword();

        params.add("lg_email", Email);
        params.add("lg_psw", Password);
        // The request is a login action carrying the stored credentials, the web language and the
        // app version.
        params.add("action_request", "login");
        params.add("lang", mainApplication.webLang);
        params.add("version", getResources().getString(R.string.version));
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String responseString = new String(responseBody, StandardCharsets.UTF_8);
                try {
                    JSONObject ob = new JSONObject(responseString);
                    // getBoolean throws when login_status is missing, which lands in the catch
                    // below and sends the user to LoginActivity.
                    boolean login_status = ob.getBoolean("login_status");

                    if (login_status) {
                        //linkone
                        SugarRecord.executeQuery(
                                "CREATE TABLE IF NOT EXISTS LINKS (" +
                                        "  INSTAGRAM text," +
                                        "  YOUTUBE text," +
                                        "  TWITTER text," +
                                        "  ID integer PRIMARY KEY," +
                                        "  SHOP text," +
                                        "  FACEBOOK text," +
                                        "  WEBSITE text," +
                                        "  KITS text," +
                                        "  ACCESSORIES text," +
                                        "  CLOTHES text," +
                                        "  SHOWTICKETINGSITE text)"
                        );

                        //previous season tabela dodaj
                        SugarRecord.executeQuery(
                                "CREATE TABLE IF NOT EXISTS PREVIOUS_SEASON (" +
                                        "  ID integer PRIMARY KEY," +
                                        "  SEAT text," +
                                        "  CSONUMBER text," +
                                        "  BARCODE text)"
                        );

                        // The first stored row serves as a probe: a getter that returns null is
                        // taken to mean its column is missing, and an ALTER TABLE is tried. When
                        // the column exists but its value is simply null, the ALTER fails on the
                        // duplicate column and the catch ignores it. When there is no LINKS row at
                        // all, the getter call itself throws and no column is added.
                        Links storedLinks = SugarRecord.first(Links.class);
                        //dodaj kits ako ne postoji
                        try {
                            // The CREATE TABLE above already lists KITS, ACCESSORIES, CLOTHES and
                            // SHOWTICKETINGSITE, so on a freshly created table these four ALTERs
                            // can only fail. TIKTOK, TELEGRAM and VIBER are not in that list and
                            // are added only by the probes below.
                            if (storedLinks.getKits() == null) {
                                // Column does not exist
                                SugarRecord.executeQuery("ALTER TABLE LINKS ADD COLUMN KITS text");
                            }
                        } catch (Exception e) {
                            // Column already exists
                        }

                        //dodaj accessories
                        try {
                            if (storedLinks.getAccessories() == null) {
                                // Column does not exist
                                SugarRecord.executeQuery("ALTER TABLE LINKS ADD COLUMN ACCESSORIES text");
                            }
                        } catch (Exception e) {
                            // Column already exists
                        }

                        //dodaj clothes
                        try {
                            if (storedLinks.getClothes() == null) {
                                // Column does not exist
                                SugarRecord.executeQuery("ALTER TABLE LINKS ADD COLUMN CLOTHES text");
                            }
                        } catch (Exception e) {
                            // Column already exists
                        }

                        //SHOWTICKETINGSITE text)
                        try {
                            if (storedLinks.getShow_ticketing_site() == null) {
                                // Column does not exist
                                SugarRecord.executeQuery("ALTER TABLE LINKS ADD COLUMN SHOWTICKETINGSITE text");
                            }
                        } catch (Exception e) {
                            // Column already exists
                        }

                        //TIKTOK text)
                        try {
                            if (storedLinks.getTiktok() == null) {
                                SugarRecord.executeQuery("ALTER TABLE LINKS ADD COLUMN TIKTOK text");
                            }
                        } catch (Exception e) {
                            // Column already exists
                        }

                        //TELEGRAM text)
                        try {
                            if (storedLinks.getTelegram() == null) {
                                SugarRecord.executeQuery("ALTER TABLE LINKS ADD COLUMN TELEGRAM text");
                            }
                        } catch (Exception e) {
                            // Column already exists
                        }

                        //VIBER text)
                        try {
                            if (storedLinks.getViber() == null) {
                                SugarRecord.executeQuery("ALTER TABLE LINKS ADD COLUMN VIBER text");
                            }
                        } catch (Exception e) {
                            // Column already exists
                        }

                        //users
                        User storedUser = SugarRecord.first(User.class);
                        //dodaj loyaltyfullname ako ne postoji
                        try {
                            // The same probe pattern applies to the first USER row, for the
                            // loyalty and referral columns.
                            if (storedUser.getLoyalty_fullname() == null) {
                                // Column does not exist
                                SugarRecord.executeQuery("ALTER TABLE USER ADD COLUMN LOYALTYFULLNAME text");
                            }
                        } catch (Exception e) {
                            // Column already exists
                        }

                        //dodaj loyalty barcode
                        try {
                            if (storedUser.getLoyalty_barcode() == null) {
                                // Column does not exist
                                SugarRecord.executeQuery("ALTER TABLE USER ADD COLUMN LOYALTYBARCODE text");
                            }
                        } catch (Exception e) {
                            // Column already exists
                        }

                        //dodaj loyalty name
                        try {
                            if (storedUser.getLoyalty_name() == null) {
                                // Column does not exist
                                SugarRecord.executeQuery("ALTER TABLE USER ADD COLUMN LOYALTYNAME text");
                            }
                        } catch (Exception e) {
                            // Column already exists
                        }

                        //dodaj loyalty surname
                        try {
                            if (storedUser.getLoyalty_surname() == null) {
                                // Column does not exist
                                SugarRecord.executeQuery("ALTER TABLE USER ADD COLUMN LOYALTYSURNAME text");
                            }
                        } catch (Exception e) {
                            // Column already exists
                        }

                        //dodaj loyalty loyaltyname
                        try {
                            if (storedUser.getLoyalty_loyaltyname() == null) {
                                // Column does not exist
                                SugarRecord.executeQuery("ALTER TABLE USER ADD COLUMN LOYALTYLOYALTYNAME text");
                            }
                        } catch (Exception e) {
                            // Column already exists
                        }

                        //dodaj loyalty season name
                        try {
                            if (storedUser.getLoyalty_season_name() == null) {
                                // Column does not exist
                                SugarRecord.executeQuery("ALTER TABLE USER ADD COLUMN LOYALTYSEASONNAME text");
                            }
                        } catch (Exception e) {
                            // Column already exists
                        }

                        //dodaj loyalty expire
                        try {
                            if (storedUser.getLoyalty_expire() == null) {
                                // Column does not exist
                                SugarRecord.executeQuery("ALTER TABLE USER ADD COLUMN LOYALTYEXPIRE text");
                            }
                        } catch (Exception e) {
                            // Column already exists
                        }

                        //dodaj referralCode
                        try {
                            if (storedUser.getReferralcode() == null) {
                                // Column does not exist
                                SugarRecord.executeQuery("ALTER TABLE USER ADD COLUMN REFERRALCODE text");
                            }
                        } catch (Exception e) {
                            // Column already exists
                        }

                        //points
                        Points storedPoints = SugarRecord.first(Points.class);

                        //dodaj rank na points tabelu
                        try {
                            // The same pattern applies to the first POINTS row. SHOWRANK is the
                            // only column here added as bool, and isShow_rank is compared against
                            // null, so it returns an object type rather than a primitive.
                            if (storedPoints.getRank() == null) {
                                // Column does not exist
                                SugarRecord.executeQuery("ALTER TABLE POINTS ADD COLUMN RANK text");
                            }
                        } catch (Exception e) {
                            // Column already exists
                        }
                        //dodaj ShowRank na points tabelu
                        try {
                            if (storedPoints.isShow_rank() == null) {
                                // Column does not exist
                                SugarRecord.executeQuery("ALTER TABLE POINTS ADD COLUMN SHOWRANK bool");
                            }
                        } catch (Exception e) {
                            // Column already exists
                        }

                        //ako ne postoji dodaj kolone za stars
                        SQLiteDatabase db = new SugarDb(getApplicationContext()).getDB();
                        // NEXTGAME and TICKET are checked through columnExists rather than by
                        // probing a row, so their columns are added even when those tables hold no
                        // rows yet.
                        if (!columnExists(db, "NEXTGAME", "HOMETEAMHASSTARS")) {
                            SugarRecord.executeQuery("ALTER TABLE " + "NEXTGAME" + " ADD COLUMN HOMETEAMHASSTARS text");
                        }

                        if (!columnExists(db, "NEXTGAME", "AWAYTEAMHASSTARS")) {
                            SugarRecord.executeQuery("ALTER TABLE " + "NEXTGAME" + " ADD COLUMN AWAYTEAMHASSTARS text");
                        }

                        if (!columnExists(db, "TICKET", "HOMETEAMHASSTARS")) {
                            SugarRecord.executeQuery("ALTER TABLE " + "TICKET" + " ADD COLUMN HOMETEAMHASSTARS text");
                        }

                        if (!columnExists(db, "TICKET", "AWAYTEAMHASSTARS")) {
                            SugarRecord.executeQuery("ALTER TABLE " + "TICKET" + " ADD COLUMN AWAYTEAMHASSTARS text");
                        }
                        // The handle is closed once the four checks are done; it is not used again
                        // in this method.
                        db.close();

                        // The update methods run after all the column additions, so those columns
                        // already exist when the response data is handled. Tickets also receive
                        // the API URL and app version, and the profile receives the credentials
                        // used for this login.
                        Synchronizer.update_seasons(ob);
                        Synchronizer.update_events(ob);
                        Synchronizer.update_points(ob);
                        Synchronizer.update_tickets_with_remove(ob, mainApplication.API_URL, getResources().getString(R.string.version));
                        Synchronizer.update_socials(ob);
                        Synchronizer.update_previous_seasons(ob);
                        Synchronizer.update_profile(getApplication().getApplicationContext(), ob, Email, Password);


                        // Kreiraj SharedPreferences editor
                        SharedPreferences sharedPreferences = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();

                        //update epetr
                        PGS_MainApplication.UpdateEpetrepse();

                        //notifications
                        JSONArray notificationsArray = ob.optJSONArray("notifications");
                        // The list is stored only when the response carries the array, so a
                        // previously stored list stays in place when the key is absent.
                        if (notificationsArray != null) {
                            editor.putString("notifications_json", notificationsArray.toString());
                            editor.apply();
                        }
                        //boja trake web aplikacije
                        if (ob.has("web_app_barcolor")) {
                            // Only a colour actually present in the response overwrites the stored
                            // one.
                            String webappbarcolor = ob.optString("web_app_barcolor", null);
                            if (webappbarcolor != null) {
                                editor.putString("webappbarcolor", webappbarcolor);
                                editor.apply();
                            }
                        }
                        // MainActivity is chosen only when every step above finished without
                        // throwing; if any update throws, the catch replaces this with
                        // LoginActivity.
                        intent = new Intent(SplashActivity.this, MainActivity.class);
                    } else {
                        // The server rejected the stored credentials, so the user has to log in
                        // again.
                        intent = new Intent(SplashActivity.this, LoginActivity.class);
                    }

                } catch (Exception e) {
                    // Any exception in the success branch, including one thrown by a Synchronizer
                    // call, replaces intent with LoginActivity.
                    intent = new Intent(SplashActivity.this, LoginActivity.class);
                    finish = true;
                    onComplete.run();
                } finally {
                    // The finally block sets finish and runs onComplete after either branch, so
                    // the poller moves on once this callback returns.
                    finish = true;
                    onComplete.run();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed sync request sends the user to LoginActivity even though a local user
                // record exists.
                intent = new Intent(SplashActivity.this, LoginActivity.class);
                finish = true;
                onComplete.run();
            }
        });
    }

    private boolean checkUserLoginStatus() {
        // Logged in means only that the local user record with id 1 exists; no server check is
        // made and no field of the record is read.
        User user = User.findById(User.class, 1L); // korisnik je uvijek prvi record
        return user != null;
    }
}
