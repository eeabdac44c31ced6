/*
 * Runs the app's main screen. It pins the font scale and styles the system bars for light or night
 * mode. When no User row with id 1 is stored, it shows only the login fragment and stops there.
 * Otherwise it sets up the image loader and adds five tab fragments, held in static fields, to one
 * container; navListener switches between them by hiding all five and showing one. Startup also
 * fetches the Firebase token, stores it in "MyPreferences" and posts it to the server, while a
 * one-shot flag in "fcm_prefs" makes onCreate or onNewIntent download notifications and open the
 * Home tab's notifications menu. Timestamps in preferences and in lastBackgroundTs decide when the
 * tabs reload their data.
 */
package com.norsalor.wallet;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.orm.SugarRecord;
import com.norsalor.wallet.Objects.Links;
import com.norsalor.wallet.Objects.User;
import com.norsalor.wallet.fullscreendialog.FullScreenDialogFragment;
import com.norsalor.wallet.ticket.TicketView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes three kinds of callbacks from its fragments: buy-now requests from the team and tickets
 * tabs, and show/hide events for the Socials web container, which drive the status bar colour.
 */
public class MainActivity extends AppCompatActivity implements TeamFragment.OnBuyNowListener, MyTicketsFragment.OnBuyNowListener, SocialsFragment.OnWebContainerVisibilityChange {

    /**
     * Filled from the app_name string in onCreate and used as the notification channel id, so
     * createNotificationChannel only gets a real id after onCreate has run.
     */
    public static String APP_NAME;
    /**
     * Request code passed along with the POST_NOTIFICATIONS runtime request made in onCreate.
     */
    private static final int RC_NOTIFICATIONS = 99;


    /**
     * Assigned by createNotificationChannel or by NotificationUtils in onCreate;
     * scheduleNotification calls cancelAll on it, so one of those has to run first.
     */
    private NotificationManager notificationManager;
    private PGS_MainApplication application;
    private BottomNavigationView bottomNav;

    /**
     * Tab picked by the latest navigation event. The My_season branch reads it before overwriting
     * it, so at that moment it still holds the previous selection.
     */
    private Fragment selectedFragment = null;
    /**
     * Stored member with id 1, read once in onCreate; null means nobody is logged in, which both
     * onCreate and onResume check.
     */
    private User prof;
    /**
     * Light status bar plus light navigation bar flags, reapplied in light theme whenever the bars
     * are reset.
     */
    private int uiOptions;
    /**
     * Status bar colour captured after onCreate's theme styling; tab switches and
     * onWebContainerHidden restore it.
     */
    private int originalStatusBarColor;
    /**
     * "MyPreferences" file, opened lazily: each user checks for null first, because onBuyNow or
     * the Socials helpers can run before the token section of onCreate opens it.
     */
    private SharedPreferences sharedPref;
    private ActivityResultLauncher<String> requestPermissionLauncher;

    /**
     * Local counter compared against the tickets fragment's fan card value when the user moves
     * from Tickets to Season.
     */
    private Integer FanCards = 0;

    /**
     * Static, so these instances outlive an activity instance within the same process; onCreate
     * uses a non-null activeFragment to tell that an earlier instance existed.
     */
    public static Fragment teamFragment;
    public static Fragment myTicketsFragment;
    public static Fragment mySeasonFragment;
    public static Fragment profileFragment;
    public static Fragment socialsFragment;
    /**
     * Tab currently shown; compared by identity against the five fields above.
     */
    public static Fragment activeFragment;

    /**
     * Only acts when the fragment tagged "dialog" is a FullScreenDialogFragment, passing the press
     * to its discard action. In any other case the press is consumed with no further effect,
     * because super.onBackPressed is never called.
     */
    @Override
    public void onBackPressed() {
        // Check if the dialog is displayed
        Fragment dialog = getSupportFragmentManager().findFragmentByTag("dialog");
        if (dialog instanceof FullScreenDialogFragment) {
            // Cast the dialog to FullScreenDialogFragment
            FullScreenDialogFragment fullScreenDialog = (FullScreenDialogFragment) dialog;

            // Trigger the onDiscardButtonClick() action
            fullScreenDialog.onDiscardButtonClick();
        }
    }

    /**
     * Builds a default-importance channel whose id is APP_NAME. Calling createNotificationChannel
     * again with the same id updates the existing channel's name and description instead of adding
     * a second one.
     */
    private void createNotificationChannel() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = APP_NAME;
        String channelName = "channel_name";
        String channelDescription = "channel_description";
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setDescription(channelDescription);
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Clears every notification currently shown, then arms a one-shot alarm that broadcasts to
     * MyNotificationPublisher with the title, message and display options as extras. delay is in
     * milliseconds from now; for example, 60000 fires about one minute later.
     */
    public void scheduleNotification(Context context, long delay, String title, String message) {
        notificationManager.cancelAll();

        // Used both as the notification id and as the PendingIntent request code, so a new call
        // targets the same slot as the previous one.
        int notificationId = 0;

        // Prepare the notification intent
        Intent notificationIntent = new Intent(context, MyNotificationPublisher.class);
        notificationIntent.putExtra(MyNotificationPublisher.NOTIFICATION_ID, notificationId);
        notificationIntent.putExtra(MyNotificationPublisher.KEY_EXPAND, false);
        notificationIntent.putExtra(MyNotificationPublisher.KEY_MULTIPLE, false);
        notificationIntent.putExtra(MyNotificationPublisher.KEY_SOUND, true);
        notificationIntent.putExtra(MyNotificationPublisher.KEY_MESSAGE, message);
        notificationIntent.putExtra(MyNotificationPublisher.KEY_TITLE, title);

        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code, so only
        // the latest scheduled message stays armed; FLAG_IMMUTABLE is required for PendingIntents
        // from Android 12 on.
        int flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, notificationIntent, flags);

        // Schedule the notification
        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);



    }

    /**
     * Copies the incoming configuration with fontScale forced to 1.0, so the system's font size
     * setting never resizes this activity's text. The override has to be applied before
     * super.attachBaseContext and before any resource is read.
     */
    @Override
    protected void attachBaseContext(android.content.Context newBase) {
        // Fixa a escala de fonte em 1.0, ignorando a definição do sistema
        Configuration overrideConfig = new Configuration(newBase.getResources().getConfiguration());
        overrideConfig.fontScale = 1.0f;
        applyOverrideConfiguration(overrideConfig);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState stops the FragmentManager from restoring old
        // fragments; the tabs are rebuilt below from the static fields instead.
        super.onCreate(null);
        APP_NAME = getString(R.string.app_name);
        android.util.Log.d("FCM-LIFECYCLE", "🟢 MainActivity → onCreate()");
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU). The request
        // is made on every create; the system shows no prompt once the permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, RC_NOTIFICATIONS);
        }

        application = (PGS_MainApplication) getApplication();
        // Sugar ORM lookup of the row with id 1; its absence is the login check below.
        prof = User.findById(User.class, 1L);

        // UI setup (Full Screen trick + barras)
        setContentView(R.layout.fragment_second);

        // Drawing system bar backgrounds and clearing the translucent flag are both needed for the
        // bar colours set next to take effect.
        Window w = getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        w.setNavigationBarColor(getResources().getColor(R.color.bar_gray));

        View v = getWindow().getDecorView();
        uiOptions = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        // Masking uiMode isolates the night bits, so isDarkTheme is true only for
        // UI_MODE_NIGHT_YES.
        int nightModeFlags = getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK;
        boolean isDarkTheme = nightModeFlags == Configuration.UI_MODE_NIGHT_YES;

        // On a fresh instance bottomNav is still null here, so only the status bar part of
        // applyThemeBasedTint runs; the navigation tint is set further down.
        applyThemeBasedTint();
        if (!isDarkTheme) {
            v.setSystemUiVisibility(uiOptions);
        } else {
            w.setStatusBarColor(getResources().getColor(R.color.background_color));
        }
        // Read after the theme styling so that later restores bring back this theme's colour, not
        // the window default.
        originalStatusBarColor = w.getStatusBarColor();

        // login check
        if (prof == null) {
            // Not logged in: the login fragment fills SecondFragment and the early return skips
            // the image loader, tabs, notification handling and token registration, leaving prof
            // null.
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.SecondFragment, new FirstFragment())
                    .commit();
            return;
        }

        // initialize universal image loader
        File cacheDir = StorageUtils.getCacheDirectory(this);
        // Decoded images are limited to 480x800, loads run on 3 lowered-priority threads in FIFO
        // order, memory uses a 2 MB LRU cache (2 * 1024 * 1024 = 2,097,152 bytes), and files go to
        // an unlimited disk cache in the app's cache directory named by hash code.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(480, 800)
                .diskCacheExtraOptions(480, 800, null)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(this))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();

        ImageLoader.getInstance().init(config);

        // bottom navigation
        bottomNav = findViewById(R.id.bottomNavigationView);

        // When the network is up, the disk cache is wiped so images are downloaded again; the wipe
        // runs on its own thread to keep file deletion off the main thread.
        if (application.isNetworkAvailable()) {
            new Thread(new Runnable() {
                public void run() {
                    ImageLoader.getInstance().clearDiskCache();
                }
            }).start();

        }

        // fragments init
        if (activeFragment != null) {
            // The old static fragments belonged to the previous FragmentManager, so fresh ones are
            // made and activeFragment is pointed at the matching new tab. The navigation listener
            // is not set yet, so setSelectedItemId only highlights the item here.
            if (activeFragment == teamFragment) {
                createFragments();
                activeFragment = teamFragment;
                bottomNav.setSelectedItemId(R.id.Home);
            } else if (activeFragment == myTicketsFragment) {
                createFragments();
                activeFragment = myTicketsFragment;
                bottomNav.setSelectedItemId(R.id.My_tickets);
            } else if (activeFragment == mySeasonFragment) {
                createFragments();
                activeFragment = mySeasonFragment;
                bottomNav.setSelectedItemId(R.id.My_season);
            } else if (activeFragment == profileFragment) {
                createFragments();
                activeFragment = profileFragment;
                bottomNav.setSelectedItemId(R.id.Profile);
            } else if (activeFragment == socialsFragment) {
                createFragments();
                activeFragment = socialsFragment;
                bottomNav.setSelectedItemId(R.id.Socials);
            }
        } else {
            // First start in this process: build the five tabs and open on the team tab.
            teamFragment = new TeamFragment();
            myTicketsFragment = new MyTicketsFragment();
            mySeasonFragment = new MySeasonFragment();
            profileFragment = new ProfileFragment();
            socialsFragment = new SocialsFragment();
            activeFragment = teamFragment;
        }

        // Each tab is added hidden under tags "1" to "5" in its own transaction; transactions run
        // in commit order, so the final one shows the active tab after all five are added.
        getSupportFragmentManager().beginTransaction().add(R.id.flFragment, socialsFragment, "5").hide(socialsFragment).commit();
        getSupportFragmentManager().beginTransaction().add(R.id.flFragment, profileFragment, "4").hide(profileFragment).commit();
        getSupportFragmentManager().beginTransaction().add(R.id.flFragment, mySeasonFragment, "3").hide(mySeasonFragment).commit();
        getSupportFragmentManager().beginTransaction().add(R.id.flFragment, myTicketsFragment, "2").hide(myTicketsFragment).commit();
        getSupportFragmentManager().beginTransaction().add(R.id.flFragment, teamFragment, "1").hide(teamFragment).commit();
        getSupportFragmentManager().beginTransaction().show(activeFragment).commit();

        // nav tint
        if (isDarkTheme) {
            // Dark theme uses nav_selector and light theme uses nav_selector_light for both icons
            // and labels.
            bottomNav.setItemIconTintList(getResources().getColorStateList(R.color.nav_selector));
            bottomNav.setItemTextColor(getResources().getColorStateList(R.color.nav_selector));

        } else {
            bottomNav.setItemIconTintList(getResources().getColorStateList(R.color.nav_selector_light));
            bottomNav.setItemTextColor(getResources().getColorStateList(R.color.nav_selector_light));

        }


        // The first child of BottomNavigationView is its menu view. Clipping is turned off on both
        // views so the enlarged Socials icon can draw above the bar's top edge.
        BottomNavigationMenuView navMenuView = (BottomNavigationMenuView) bottomNav.getChildAt(0);
        bottomNav.setClipToPadding(false);
        bottomNav.setClipChildren(false);
        navMenuView.setClipToPadding(false);
        navMenuView.setClipChildren(false);

        // --- Ensure bottom nav height with headroom ---
        ViewGroup.LayoutParams lp = bottomNav.getLayoutParams();
        // Enforces at least 64dp; for example, at density 2.75 that is (int) 176.0 = 176 px.
        // Heights that are wrap_content or smaller get raised to it.
        int minBottom = (int) (64 * getResources().getDisplayMetrics().density); // 64dp
        if (lp != null && (lp.height == ViewGroup.LayoutParams.WRAP_CONTENT || lp.height < minBottom)) {
            lp.height = minBottom;
            bottomNav.setLayoutParams(lp);
        }

        for (int i = 0; i < navMenuView.getChildCount(); i++) {
            View child = navMenuView.getChildAt(i);
            if (child instanceof BottomNavigationItemView) {
                BottomNavigationItemView item = (BottomNavigationItemView) child;

                // The Socials item drops the shared tint so tabbarlogoselector shows its own
                // colours.
                if (item.getId() == R.id.Socials) {
                    item.setIconTintList(null);
                    item.setIcon(getDrawable(R.drawable.tabbarlogoselector));
                }
            }
        }

        // set nav listener
        bottomNav.setOnNavigationItemSelectedListener(navListener);

        // --- BIG ICON + TOP-ONLY HITBOX for Socials ---
        bottomNav.post(() -> {
            View socialsItem = bottomNav.findViewById(R.id.Socials);

            if (!(socialsItem instanceof ViewGroup)) return;
            ViewGroup socialsVG = (ViewGroup) socialsItem;

            // Find the icon, falling back to the alternative internal id
            android.widget.ImageView icon = socialsVG.findViewById(com.google.android.material.R.id.icon);
            if (icon == null) {
                int altId = getResources().getIdentifier("navigation_bar_item_icon_view", "id", "com.google.android.material");
                if (altId != 0) icon = socialsVG.findViewById(altId);
            }
            if (icon != null) {
                ViewGroup.LayoutParams iconLP = icon.getLayoutParams();

                // target = min(2 x base, max(item height - 4dp, base)). At density 3 with a 72 px
                // base and a 192 px item: max(180, 72) = 180, min(144, 180) = 144, so the icon
                // doubles. With a 60 px item, max(48, 72) = 72 and the icon stays at its base
                // size.
                int baseIcon = computeIconBaseSize(icon, socialsItem);
                int target = Math.min(baseIcon * 2,                       // ~2x grande
                        Math.max(socialsItem.getHeight() - (int) (4 * getResources().getDisplayMetrics().density), baseIcon));
                iconLP.width = target;
                iconLP.height = target;
                icon.setLayoutParams(iconLP);

                // Also ensure the icon container becomes taller

                int containerId = getResources().getIdentifier(
                        "navigation_bar_item_icon_container", "id", "com.google.android.material");
                View container = containerId != 0 ? socialsVG.findViewById(containerId) : null;

                if (container instanceof ViewGroup) {
                    // don't clip parents, we may overflow upward
                    ((ViewGroup) container).setClipToPadding(false);
                    ((ViewGroup) container).setClipChildren(false);

                    ViewGroup.LayoutParams contLp = container.getLayoutParams();
                    int pad = dp(8);
                    int needed = target + pad; // icon + small padding
                    if (contLp != null && (contLp.height == ViewGroup.LayoutParams.WRAP_CONTENT || contLp.height < needed)) {
                        contLp.height = needed;
                        container.setLayoutParams(contLp);
                    }
                }


                // Scale is reset to 1 and the whole item is lifted 6dp so the larger icon sits
                // above the bar.
                socialsItem.setScaleX(1f);
                socialsItem.setScaleY(1f);
                socialsItem.setTranslationY(-dp(6));

                // Expand ONLY upward hitbox so it doesn’t steal taps below/horizontally
                View parent = (View) socialsItem.getParent();
                if (parent != null) {
                    parent.post(() -> {
                        Rect hit = new Rect();
                        socialsItem.getHitRect(hit);
                        int up = dp(12); // how tall the extra tap area is above the item
                        hit.top -= up;
                        // mantém left/right/bottom inalterados
                        parent.setTouchDelegate(new TouchDelegate(hit, socialsItem));
                    });
                }

                // Returning here skips the fallback path below.
                return;
            }

            // --- Fallback: find ANY ImageView inside the item ---
            android.widget.ImageView any = findFirstImageView(socialsVG);
            if (any != null) {
                ViewGroup.LayoutParams iconLP = any.getLayoutParams();

                int baseIcon = computeIconBaseSize(any, socialsItem);
                int target = Math.min(baseIcon * 2,
                        Math.max(socialsItem.getHeight() - (int) (4 * getResources().getDisplayMetrics().density), baseIcon));
                iconLP.width = target;
                iconLP.height = target;
                any.setLayoutParams(iconLP);

                int containerId = getResources().getIdentifier(
                        "navigation_bar_item_icon_container", "id", "com.google.android.material");
                View container = containerId != 0 ? socialsVG.findViewById(containerId) : null;

                if (container instanceof ViewGroup) {
                    ((ViewGroup) container).setClipToPadding(false);
                    ((ViewGroup) container).setClipChildren(false);

                    ViewGroup.LayoutParams contLp = container.getLayoutParams();
                    int pad = dp(8);
                    int needed = target + pad;
                    if (contLp != null && (contLp.height == ViewGroup.LayoutParams.WRAP_CONTENT || contLp.height < needed)) {
                        contLp.height = needed;
                        container.setLayoutParams(contLp);
                    }
                }

                socialsItem.setScaleX(1f);
                socialsItem.setScaleY(1f);
                android.util.Log.i("BNV", "Used fallback icon view");

                socialsItem.setTranslationY(-dp(6));

                View parent = (View) socialsItem.getParent();
                if (parent != null) {
                    parent.post(() -> {
                        Rect hit = new Rect();
                        socialsItem.getHitRect(hit);
                        int up = dp(12);
                        hit.top -= up;
                        parent.setTouchDelegate(new TouchDelegate(hit, socialsItem));
                    });
                }

                return;
            }

            // Still not found: dump id-name tree so we know its real structure
            logViewTree("BNV-TREE", socialsVG);
            android.util.Log.w("BNV", "Icon view not found inside item R.id.Socials (even with fallback)");
        });

        // Replaces notificationManager with the one returned by NotificationUtils.
        notificationManager = NotificationUtils.createNotificationChannel(this);
        SharedPreferences fcmPrefs = getSharedPreferences("fcm_prefs", Context.MODE_PRIVATE);

        // Flag stored in "fcm_prefs". It is removed before acting so the notifications menu opens
        // once per flag. RefreshData's callback runs after the request ends, either way; the
        // listener is attached by now, so selecting Home performs the real tab switch, and the
        // inner post waits until that switch has been handled.
        boolean openNotifications = fcmPrefs.getBoolean("open_notifications_on_launch", false);

        if (openNotifications) {
            fcmPrefs.edit().remove("open_notifications_on_launch").apply();

            // Descarrega as notificações antes de abrir o menu
            RefreshData(() -> {
                // Muda para o Home e abre o menu de notificações dentro do TeamFragment
                bottomNav.setSelectedItemId(R.id.Home);

                bottomNav.post(() -> {
                    if (teamFragment instanceof TeamFragment) {
                        ((TeamFragment) teamFragment).show_notifications_menu();
                        ((TeamFragment) teamFragment).refreshEvents();
                    }
                });
            });
        }

        // ---------------------------- DEVICE TOKEN ----------------------------------------------------
        if (sharedPref == null) {
            // Opened here if no buy-now or Socials call has opened it yet; the token callback
            // below depends on it.
            sharedPref = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        }

        // Asynchronous token fetch. The callback defaults device_mute to "false" when unset and
        // then registers with the server even when the fetch fails, in which case a token stored
        // by an earlier run is sent, or nothing is sent if none exists.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        SharedPreferences.Editor editor = sharedPref.edit();
                        String device_mute = sharedPref.getString("device_mute", "");
                        if (device_mute.isEmpty()) {
                            editor.putString("device_mute", "false");
                        }
                        if (!task.isSuccessful()) {
                            Log.w(TicketView.TAG, "Fetching FCM registration token failed", task.getException());
                            editor.apply();
                            registerNotificationtoServer();
                            return;
                        }
                        // Get new FCM registration token
                        String token = task.getResult();
                        editor.putString("device_token", token);

                        // Log without exposing the token
                        Log.d(TicketView.TAG, "FCM Registration Token received");
                        editor.apply();

                        registerNotificationtoServer();
                    }
                });
        // ---------------------------- END DEVICE TOKEN --------------------------------------------
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        Log.d("FCM-LIFECYCLE", "🟡 MainActivity → onNewIntent()");

        SharedPreferences fcmPrefs =
                getSharedPreferences("fcm_prefs", Context.MODE_PRIVATE);

        boolean openNotifications =
                fcmPrefs.getBoolean("open_notifications_on_launch", false);

        if (openNotifications) {

            fcmPrefs.edit()
                    .remove("open_notifications_on_launch")
                    .apply();

            // Descarrega as notificações antes de abrir o menu
            RefreshData(() -> {

                bottomNav.setSelectedItemId(R.id.Home);

                bottomNav.post(() -> {
                    if (teamFragment instanceof TeamFragment) {
                        ((TeamFragment) teamFragment).show_notifications_menu();
                        ((TeamFragment) teamFragment).refreshEvents();
                    }
                });
            });
        }
    }


    /**
     * Posts the stored member's email and password with action "mynotifications" and the app
     * version. On success it saves the response's "notifications" array, as a JSON string, under
     * "notifications_json" in "MyPreferences", leaving the old value when the array is missing.
     * onComplete, if given, runs after success, a parse error or an HTTP failure alike.
     */
    protected void RefreshData(Runnable onComplete) {

        // Get url
        String url_str = ((PGS_MainApplication) getApplication()).API_URL + "mobileapp/api.php";

        // Params
        RequestParams params = new RequestParams();

        // Start http agent
        AsyncHttpClient client = new AsyncHttpClient();

        // Needs the member row with id 1; the credentials are read fresh from it on every call.
        User u = User.findById(User.class, 1L);

        String lg_email = u.getEmail();
        String lg_psw = u.getPassword();

        // Request parameters
        params.add("lg_email", lg_email);
        params.add("lg_psw", lg_psw);
        params.add("action_request", "mynotifications");
        params.add("version", getResources().getString(R.string.version));

        // Do http post for the notifications request
        client.post(url_str, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {

                try {
                    // The body is decoded as UTF-8 before being parsed as one JSON object.
                    String strResp = new String(responseBody, StandardCharsets.UTF_8); // Convert byte array to string

                    JSONObject json = new JSONObject(strResp);

                    SharedPreferences sharedPref = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPref.edit();

                    // Guarda a lista de notificações recebida
                    org.json.JSONArray notificationsArr = json.optJSONArray("notifications");
                    if (notificationsArr != null) {
                        editor.putString("notifications_json", notificationsArr.toString());
                        editor.apply();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Avisa success SEMPRE (mesmo se o parse falhar)
                    if (onComplete != null) onComplete.run();
                }
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
                // avisa falha também
                if (onComplete != null) onComplete.run();
            }
        });
    }

    /**
     * Registers this device for push messages. It returns without a request while no token is
     * stored. Otherwise it posts the credentials, token, mute flag, os.version system property
     * (the Linux kernel version string), type "2" and the two-letter language code such as "pt";
     * the server's reply is ignored in both callbacks.
     */
    private void registerNotificationtoServer() {
        // ---------------------------- DEVICE TOKEN ----------------------------------------------------
        String device_token = sharedPref.getString("device_token", "");
        String device_mute = sharedPref.getString("device_mute", "");
        if (Objects.equals(device_token, "")) {
            return;
        }
        // ---------------------------- END DEVICE TOKEN ------------------------------------------------

        // Get url
        String url_str = application.API_URL + "mobileapp/api.php";

        // Params
        RequestParams params = new RequestParams();

        // Start http agent
        AsyncHttpClient client = new AsyncHttpClient();

        User u = User.findById(User.class, 1L);

        String lg_email = u.getEmail();
        String lg_psw = u.getPassword();

        // Request parameters
        params.add("lg_email", lg_email);
        params.add("lg_psw", lg_psw);
        params.add("action_request", "register_notification");
        params.add("version", getResources().getString(R.string.version));

        // ---------------------------- DEVICE TOKEN ----------------------------------------------------
        params.add("member_device_token", device_token);
        params.add("member_device_mute", device_mute);
        params.add("member_device_os", System.getProperty("os.version"));
        params.add("member_device_type_fk", "2"); //2 -> Android
        params.add("member_device_lang", Locale.getDefault().getLanguage());
        // ---------------------------- END DEVICE TOKEN ------------------------------------------------

        // Do http post for the device registration request
        client.post(url_str, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody) {
            }

            @Override
            public void onFailure(int statusCode, cz.msebera.android.httpclient.Header[] headers, byte[] responseBody, Throwable error) {
            }
        });


    }

    // Helper method to determine if a color is light or dark
    private boolean isLightColor(int color) {
        // Perceived brightness uses 0.299/0.587/0.114 weights for red, green and blue. White gives
        // darkness 0, so it counts as light; pure red gives 1 - 0.299 = 0.701, so dark; gray 128
        // gives 1 - 128/255 = 0.498, just under 0.5, so light, while gray 127 gives 0.502, so
        // dark.
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return darkness < 0.5;
    }

    /**
     * Makes five new tab instances without touching activeFragment; callers point it at the right
     * new instance afterwards.
     */
    private void createFragments() {
        teamFragment = new TeamFragment();
        myTicketsFragment = new MyTicketsFragment();
        mySeasonFragment = new MySeasonFragment();
        profileFragment = new ProfileFragment();
        socialsFragment = new SocialsFragment();
    }

    /**
     * Calcula o tamanho base do ícone (metade do desejado) a partir do drawable ou measured size.
     */
    private int computeIconBaseSize(android.widget.ImageView icon, View containerForFallback) {
        int w = icon.getWidth(), h = icon.getHeight();

        // Se ainda não houver medida, tenta LayoutParams
        if (w <= 0 || h <= 0) {
            ViewGroup.LayoutParams lp = icon.getLayoutParams();
            if (lp != null) {
                if (w <= 0) w = lp.width;
                if (h <= 0) h = lp.height;
            }
        }

        // Se ainda 0, tenta dimensão intrínseca do drawable (ex.: PNG)
        if ((w <= 0 || h <= 0) && icon.getDrawable() != null) {
            if (w <= 0) w = icon.getDrawable().getIntrinsicWidth();
            if (h <= 0) h = icon.getDrawable().getIntrinsicHeight();
        }

        // Último fallback: use a altura do item (ou 24dp)
        if (w <= 0 || h <= 0) {
            int fallback = containerForFallback.getHeight();
            if (fallback <= 0) {
                fallback = (int) (24 * getResources().getDisplayMetrics().density); // 24dp
            }
            if (w <= 0) w = fallback; // fallback para base
            if (h <= 0) h = fallback;
        }

        return Math.max(w, h);
    }

    /**
     * Pre-order depth-first search: the first ImageView in child order wins, including ones nested
     * in earlier siblings; null when the tree has none.
     */
    private ImageView findFirstImageView(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof ImageView) {
                return (ImageView) child;
            } else if (child instanceof ViewGroup) {
                android.widget.ImageView nested = findFirstImageView((ViewGroup) child);

                if (nested != null) return nested;
            }
        }
        return null;
    }

    private void logViewTree(String tag, ViewGroup root) {
        logViewTree(tag, root, 0);
    }

    /**
     * Logs one line per view, indented two spaces per depth level, giving the class name and, when
     * the view has an id, its resource entry name. Generated ids have no entry, so the lookup
     * throws and the number is logged instead.
     */
    private void logViewTree(String tag, View v, int depth) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < depth; i++) sb.append("  ");

        sb.append(v.getClass().getName());

        if (v.getId() != View.NO_ID) {
            String idName;
            try {
                idName = getResources().getResourceEntryName(v.getId());
            } catch (Exception e) {
                idName = String.valueOf(v.getId());
            }

            sb.append(" id=").append(idName);
        }

        Log.d(tag, sb.toString());


        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                logViewTree(tag, vg.getChildAt(i), depth + 1);
            }
        }
    }

    // Apply theme-based tinting for proper contrast in light/dark mode
    private void applyThemeBasedTint() {
        // Same night-mode test as onCreate; light theme reapplies uiOptions, dark theme sets
        // background_color on the status bar. The navigation tint is skipped while bottomNav is
        // null.
        int nightModeFlags = getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK;
        boolean isDarkTheme = nightModeFlags == Configuration.UI_MODE_NIGHT_YES;

        Window w = getWindow();
        View v = getWindow().getDecorView();

        if (!isDarkTheme) {
            v.setSystemUiVisibility(uiOptions);
        } else {
            w.setStatusBarColor(getResources().getColor(R.color.background_color));
        }

        if (bottomNav != null) {
            if (isDarkTheme) {
                bottomNav.setItemIconTintList(getResources().getColorStateList(R.color.nav_selector));
                bottomNav.setItemTextColor(getResources().getColorStateList(R.color.nav_selector));
            } else {
                // Light mode - use darker colors for better visibility
                bottomNav.setItemIconTintList(getResources().getColorStateList(R.color.nav_selector_light));
                bottomNav.setItemTextColor(getResources().getColorStateList(R.color.nav_selector_light));
            }
        }
    }

    private void hideKeyboard() {
        // Hides the soft keyboard only when a view has focus, since the window token is taken from
        // that view.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    private final BottomNavigationView.OnNavigationItemSelectedListener navListener =
            item -> {
                hideKeyboard();
                int itemId = item.getItemId();

                Window w = getWindow();
                w.setStatusBarColor(originalStatusBarColor);
                View v = w.getDecorView();

                // Apply theme-based status bar appearance
                int nightModeFlags = getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;
                boolean isDarkTheme = nightModeFlags == Configuration.UI_MODE_NIGHT_YES;

                if (!isDarkTheme) {
                    v.setSystemUiVisibility(uiOptions);
                } else {
                    w.setStatusBarColor(getResources().getColor(R.color.background_color));
                }
                // restoreBrightness runs whenever Season is the active tab at tap time, including
                // when Season is tapped again.
                if (activeFragment == mySeasonFragment) {
                    MySeasonFragment cf = (MySeasonFragment) mySeasonFragment;
                    cf.restoreBrightness();
                }

                // Cleared on every tap so only the Tickets and Season branches below end with
                // FLAG_SECURE, which blocks screenshots and hides the window content in the recent
                // apps view.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);

                // activeFragment still holds the tab being left here, so this check fires only
                // when leaving Socials after the waiting time in shouldRefreshAfterSocials.
                if (activeFragment == socialsFragment && shouldRefreshAfterSocials()) {
                    clearSocialsRefreshFlags();
                    refreshAllFragmentsNow();
                }

                if (itemId == R.id.Home) {
                    selectedFragment = teamFragment;
                } else if (itemId == R.id.My_tickets) {
                    getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_SECURE,
                            WindowManager.LayoutParams.FLAG_SECURE
                    );
                    selectedFragment = myTicketsFragment;
                } else if (itemId == R.id.My_season) {
                    getWindow().setFlags(
                            WindowManager.LayoutParams.FLAG_SECURE,
                            WindowManager.LayoutParams.FLAG_SECURE
                    );
                    // Only when the previous selection was Tickets and the fragment's value
                    // differs from FanCards does the counter go up by one and the season list
                    // reload. For example, counter 0 and value 1 gives counter 1 and a reload; a
                    // later visit with value 1 then matches and skips the reload.
                    Integer newFanCards;

                    if (myTicketsFragment instanceof MyTicketsFragment) {
                        newFanCards = ((MyTicketsFragment) myTicketsFragment).getNewFanCard();

                        if (selectedFragment == myTicketsFragment && !Objects.equals(newFanCards, FanCards)) {
                            FanCards++;
                            if (mySeasonFragment instanceof MySeasonFragment) {
                                ((MySeasonFragment) mySeasonFragment).refreshSeasonList();
                            } else {
                                Log.e("Error", "mySeasonFragment is not an instance of MySeasonFragment or is null.");
                            }
                        }
                    }

                    selectedFragment = mySeasonFragment;

                } else if (itemId == R.id.Profile) {
                    selectedFragment = profileFragment;
                } else if (itemId == R.id.Socials) {

                    // Marca quando o utilizador abriu a área Social
                    markSocialsOpened();

                    ((SocialsFragment) socialsFragment).setupUI(((SocialsFragment) socialsFragment).rootView);

                    // Tapping Socials while it is already shown only closes its web container and
                    // skips the swap below.
                    if (activeFragment == socialsFragment) {
                        ((SocialsFragment) socialsFragment).HideFragmentContainerWeb();
                        return true;
                    }

                    SocialsFragment cf = (SocialsFragment) socialsFragment;

                    // If the web container is still open, the status bar takes login_background
                    // with icons matching that colour, the same styling onWebContainerShown
                    // applies.
                    if (cf.fragmentContainerWeb.getVisibility() == View.VISIBLE) {
                        w.setStatusBarColor(getResources().getColor(R.color.login_background));
                        if (isLightColor(getResources().getColor(R.color.login_background))) {
                            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        } else {
                            v.setSystemUiVisibility(0);
                        }
                    }

                    selectedFragment = socialsFragment;

                }

                // No transaction when the tap selects the tab already shown. Hiding all five
                // avoids tracking which one is visible before showing the chosen one.
                if (selectedFragment != null && selectedFragment != activeFragment) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();

                    // Hide all fragments and show only the selected one
                    transaction.hide(teamFragment)
                            .hide(myTicketsFragment)
                            .hide(mySeasonFragment)
                            .hide(profileFragment)
                            .hide(socialsFragment);
                    transaction.show(selectedFragment).commit();
                    activeFragment = selectedFragment;
                }
                return true;
            };

    // Listener da TeamFragment e da MyTicketsFragment
    @Override
    public void onBuyNow() {
        Links l = SugarRecord.listAll(Links.class).get(0);
        if (l.getShow_ticketing_site()) {
            if (bottomNav != null) {
                if (sharedPref == null) {
                    sharedPref = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
                }
                // Get the SharedPreferences.Editor object
                SharedPreferences.Editor editor = sharedPref.edit();

                // Store a boolean value with a key
                String key = "buynowpressed";
                editor.putBoolean(key, true);

                // Apply the changes asynchronously to persist them
                editor.apply();
                // Agora seleciona o item Socials no menu
                bottomNav.setSelectedItemId(R.id.Socials);

            }
        } else {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(application.URL));
            startActivity(browserIntent);
        }
    }

    /**
     * Converts dp to pixels and truncates; for example, dp(6) at density 2.625 gives 15.75, cast
     * to 15.
     */
    private int dp(int val) {
        return (int) (val * getResources().getDisplayMetrics().density);
    }

    /**
     * 60 x 60 x 1000 = 3,600,000 ms.
     */
    private static final long TIME_REFRESH_FROM_BACKGROUND = 60L * 60L * 1000L; // 1 hour in milliseconds

    /**
     * Set in onStop and reset to 0 in onResume; 0 means the activity has not been stopped since it
     * was last resumed.
     */
    private long lastBackgroundTs = 0L;

    /**
     * Each Socials tap overwrites "timestamp_sf", so the five-minute wait counts from the latest
     * tap; "notrefreshed" marks that a refresh is due.
     */
    private void markSocialsOpened() {
        if (sharedPref == null) {
            sharedPref = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = sharedPref.edit();
        long timestamp = System.currentTimeMillis(); // current time
        editor.putLong("timestamp_sf", timestamp);      // save it
        editor.putBoolean("notrefreshed", true);
        editor.apply();
    }

    /**
     * True only when a Socials tap was recorded, no refresh has happened since, and more than
     * 300,000 ms have passed. For example, leaving six minutes after the tap gives 360,000 >
     * 300,000, so it is true; after four minutes it is false and the flags remain for a later
     * check.
     */
    private boolean shouldRefreshAfterSocials() {
        if (sharedPref == null) {
            sharedPref = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        }

        long tsAbrir = sharedPref.getLong("timestamp_sf", 0L);
        boolean notRefreshed = sharedPref.getBoolean("notrefreshed", false);

        long agora = System.currentTimeMillis();

        // Só atualiza se:
        // - o utilizador abriu a área Social antes
        // - ainda não atualizou desde esse momento
        // - já passaram mais de 5 minutos (300 000 ms) desde que clicou em Socials
        return notRefreshed && tsAbrir > 0L && (agora - tsAbrir) > 300_000L;
    }

    /**
     * Removing the timestamp and setting "notrefreshed" to false makes shouldRefreshAfterSocials
     * return false until Socials is tapped again.
     */
    private void clearSocialsRefreshFlags() {
        if (sharedPref == null) {
            sharedPref = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor ed = sharedPref.edit();
        ed.remove("timestamp_sf");
        ed.putBoolean("notrefreshed", false);
        ed.apply();
    }

    /**
     * Asks the tickets, season, profile and team tabs, in that order, to reload their data; each
     * field has to hold its expected fragment type for the casts to succeed.
     */
    private void refreshAllFragmentsNow() {
        ((MyTicketsFragment) myTicketsFragment).loadTicketsFromActivity();
        ((MySeasonFragment) mySeasonFragment).loadSeasonsFromActivity();
        ((ProfileFragment) profileFragment).loadProfileFromActivity();
        ((TeamFragment) teamFragment).loadTeamFromActivity();
    }

    @Override
    protected void onResume() {
        // Nothing happens on the first resume because lastBackgroundTs is 0. After a stop of at
        // least an hour, with a member logged in, the Socials web view is closed and every tab
        // reloads. For example, 5,400,000 ms (90 minutes) away triggers it; 30 minutes does not.
        // The timestamp is cleared in either case.
        super.onResume();

        if (lastBackgroundTs > 0) {
            long now = System.currentTimeMillis();

            // Without a stored member only the login form is shown, and no tabs exist to refresh.
            if (now - lastBackgroundTs >= TIME_REFRESH_FROM_BACKGROUND && prof != null) {
                // Força a esconder o WebView e voltar aos posts de SocialsFragment
                if (socialsFragment instanceof SocialsFragment) {
                    ((SocialsFragment) socialsFragment).HideFragmentContainerWeb();
                }

                // Só depois recarregar as listas/dados dos outros fragments
                refreshAllFragmentsNow();
            }

            // reset state
            lastBackgroundTs = 0;
        }
    }

    @Override
    protected void onStop() {
        // Records when the activity left the screen so onResume can measure the time away.
        super.onStop();
        lastBackgroundTs = System.currentTimeMillis();
    }

    @Override
    public void onWebContainerShown() {
        Window window = getWindow();
        View decorView = window.getDecorView();

        // Define cor da status bar
        window.setStatusBarColor(getResources().getColor(R.color.login_background));
        // Controla se botões da status bar ficam claros ou escuros
        boolean isLight = isLightColor(getResources().getColor(R.color.login_background));
        if (isLight) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            decorView.setSystemUiVisibility(0);
        }

    }

    @Override
    public void onWebContainerHidden() {
        Window window = getWindow();
        View decorView = window.getDecorView();

        int nightModeFlags = getResources().getConfiguration().uiMode &
                Configuration.UI_MODE_NIGHT_MASK;
        boolean isDarkTheme = nightModeFlags == Configuration.UI_MODE_NIGHT_YES;

// Define cores conforme o tema
        if (isDarkTheme) {
            window.setStatusBarColor(getResources().getColor(R.color.background_color));
            decorView.setSystemUiVisibility(0);
        } else {
            window.setStatusBarColor(originalStatusBarColor);
            decorView.setSystemUiVisibility(uiOptions);
        }
    }


}
