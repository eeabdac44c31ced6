/*
 * Starts SplashActivity with the package's launch intent and checks which activity it opens next,
 * depending on the server's answer, the stored user, connectivity and push extras. It also checks
 * what a successful sync leaves behind: database columns, the epetrepse flag and the preferences.
 */
package com.norsalor.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import com.norsalor.wallet.Objects.User;
import com.orm.SugarDb;

import org.junit.Test;

public class SplashTest extends WalletTestBase {

    /**
     * The intent the launcher would send, so SplashActivity sees an ordinary app launch.
     */
    private Intent launch() {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /**
     * Class name of the first activity SplashActivity starts.
     */
    private String route() throws InterruptedException {
        return nextStarted(start(SplashActivity.class, launch())).getComponent().getClassName();
    }

    @Test
    public void launchWithoutUserKeepsTheLinksAndOpensLogin() throws Exception {
        // With no stored user the splash opens login, but it still saves the register and
        // forgot-password links from the server.
        assertEquals(LoginActivity.class.getName(), route());
        assertTrue(PGS_MainApplication.register_link.endsWith("club/register.html"));
        assertTrue(PGS_MainApplication.forgot_password_link.endsWith("club/forgot-password.html"));
    }

    @Test
    public void refusedOrFailedVersionCheckOpensTheUpdateScreen() throws Exception {
        // A min_version of 9.0 is refused, and so is an unreachable server; both open the update
        // screen.
        serveData(data -> data.put("min_version", "9.0"));
        assertEquals(UpdateActivity.class.getName(), route());

        server.stop();
        assertEquals(UpdateActivity.class.getName(), route());

        UpdateActivity update = start(UpdateActivity.class, null);
        assertTrue(showsText(update.getWindow().getDecorView(), text(R.string.update_required_message)));
    }

    @Test
    public void storedUserIsSynchronizedBeforeMainOpens() throws Exception {
        logIn(EMAIL, PASSWORD);
        // The preferences are cleared, so that the values checked below can only come from the
        // splash sync.
        context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit().clear().commit();

        assertEquals(MainActivity.class.getName(), route());
        SQLiteDatabase db = new SugarDb(context).getDB();
        // The schema must have the newer columns after the sync.
        assertTrue(hasColumn(db, "NEXTGAME", "HOMETEAMHASSTARS"));
        assertTrue(hasColumn(db, "LINKS", "TIKTOK"));
        assertTrue(PGS_MainApplication.epetrepse);
        String notifications = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getString("notifications_json", "");
        assertTrue(notifications.contains("Gates open"));
        assertEquals("#B71C1C", context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).getString("webappbarcolor", null));
    }

    @Test
    public void refusedSyncOpensLogin() throws Exception {
        logIn(EMAIL, PASSWORD);
        // A password changed only on the device makes the server refuse the sync, which opens
        // login.
        User user = User.findById(User.class, 1L);
        user.setPassword("changed elsewhere");
        user.save();
        assertEquals(LoginActivity.class.getName(), route());

        // A sync that fails part way, on a database from before the next-game table, also opens
        // the login form.
        user.setPassword(PASSWORD);
        user.save();
        // Without NEXTGAME the sync throws part way, and that also routes to login.
        new SugarDb(context).getDB().execSQL("DROP TABLE NEXTGAME");
        assertEquals(LoginActivity.class.getName(), route());
    }

    @Test
    public void offlineRoutesByTheStoredUser() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network counts as offline; the route then depends only on whether a User
        // row exists.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(LoginActivity.class.getName(), route());

        new User("X1", "A", "B", "", "", "", "", "", "", "", "", EMAIL, PASSWORD).save();
        assertEquals(MainActivity.class.getName(), route());
    }

    @Test
    public void pushTapLaunchIsRemembered() throws Exception {
        // The google.message_id and from extras mark a launch from a push-notification tap;
        // SplashActivity records only the open_notifications_on_launch flag in fcm_prefs.
        Intent tap = launch().putExtra("google.message_id", "0:1").putExtra("from", "club");
        start(SplashActivity.class, tap);
        assertTrue(context.getSharedPreferences("fcm_prefs", Context.MODE_PRIVATE).getBoolean("open_notifications_on_launch", false));
        assertFalse(context.getSharedPreferences("fcm_prefs", Context.MODE_PRIVATE).contains("other"));
    }

    private static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (cursor.moveToNext()) {
                if (column.equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("name")))) return true;
            }
        }
        return false;
    }
}
