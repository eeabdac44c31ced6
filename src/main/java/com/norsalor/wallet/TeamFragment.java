/*
 * Shows the next game held in the local Sugar store (row 1 of Next_Game): team logos, competition
 * icon, a day label and a per-second countdown to the start time, which gives way to a pulsing
 * live badge once that time passes. onViewCreated binds the views and calls loadEventData to paint
 * stored data straight away. Pull-to-refresh or loadTeamFromActivity calls refreshEvents, which
 * posts a homescreen request; Synchronizer writes the reply into the store, and loadEventData
 * repaints from it. The host activity must implement OnBuyNowListener, which receives buy-now
 * taps. Logging out rebuilds the database and opens LoginActivity.
 */
package com.norsalor.wallet;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.orm.SchemaGenerator;
import com.orm.SugarContext;
import com.orm.SugarDb;
import com.norsalor.wallet.Objects.Next_Game;
import com.norsalor.wallet.Objects.User;
import com.norsalor.wallet.fullscreendialog.FullScreenDialogFragment;

import cz.msebera.android.httpclient.Header;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class TeamFragment extends Fragment {

    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private MaterialButton log_out_button;
    private MaterialButton notifications_menu;
    private MaterialButton info_menu;
    private ImageView team1Logo;
    private ImageView team2Logo;
    private ImageView matchTypeIcon;
    private TextView matchDateTime;
    private TextView tvDaysTop, tvDaysBottom, tvHoursTop, tvHoursBottom,
            tvMinutesTop, tvMinutesBottom, tvSecondsTop, tvSecondsBottom;
    private TextView no_upcoming_events;
    private LinearLayout NextGameLayout;
    private Button bt_buy_now;
    /**
     * Look of the buy-now button as inflated, captured in onViewCreated before loadEventData can
     * apply sold-out styling, so the restore branch of loadEventData can put each property back.
     */
    private Drawable buyNowOriginalBackground;
    private ColorStateList buyNowOriginalTint;
    private int buyNowOriginalTextColor;
    private float buyNowOriginalLetterSpacing;
    private Typeface buyNowOriginalTypeface;
    private CharSequence buyNowOriginalText;
    private String mParam1;
    private String mParam2;
    private LinearLayout layout_no_upcoming;
    private LinearLayout countdownLayout;
    private OnBuyNowListener listener;
    /**
     * Start time in epoch milliseconds, parsed from Next_Game's dateTime; 0 when parsing fails.
     * Read by the countdown runnable and by onResume.
     */
    private long eventTimeMillis;
    /**
     * Replaced on every startCountdownTimer call; the pending runnable is removed from it in
     * onDestroyView.
     */
    private Handler handler;
    private Runnable countdownRunnable;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Built in onViewCreated but left detached; the first showInProgressPill call inserts it into
     * countdownLayout's parent, and later calls reuse it.
     */
    private FrameLayout inProgressContainer;
    /**
     * Set by showInProgressPill once it builds the badge; until then startInProgressPulse returns
     * without animating.
     */
    private View haloView;
    private View dotView;
    /**
     * The running pulse cycle; each cycle ends by starting a new set, so this always refers to the
     * newest one.
     */
    private AnimatorSet haloAnimator;
    /**
     * Edge length of a team logo in dp, picked per team by hasStars and turned into pixels by
     * dp().
     */
    private static final int SIZE_WITH_STARS_DP = 100;
    private static final int SIZE_NO_STARS_DP  = 80;


    /**
     * Standard fragment factory: the strings travel in the argument bundle, so they survive the
     * fragment being recreated by the system.
     */
    public static TeamFragment newInstance(String param1, String param2) {
        TeamFragment fragment = new TeamFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is created without newInstance; the two fields
        // then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        team1Logo        = view.findViewById(R.id.team1Logo);
        team2Logo        = view.findViewById(R.id.team2Logo);
        matchTypeIcon    = view.findViewById(R.id.matchTypeIcon);
        matchDateTime    = view.findViewById(R.id.matchDateTime);

        log_out_button = view.findViewById(R.id.log_out_button);
        notifications_menu = view.findViewById(R.id.notifications_menu);
        info_menu = view.findViewById(R.id.info_menu);

        // Countdown views
        tvDaysTop          = view.findViewById(R.id.tvDaysTop);
        tvDaysBottom       = view.findViewById(R.id.tvDaysBottom);
        tvHoursTop         = view.findViewById(R.id.tvHoursTop);
        tvHoursBottom      = view.findViewById(R.id.tvHoursBottom);
        tvMinutesTop       = view.findViewById(R.id.tvMinutesTop);
        tvMinutesBottom    = view.findViewById(R.id.tvMinutesBottom);
        tvSecondsTop       = view.findViewById(R.id.tvSecondsTop);
        tvSecondsBottom    = view.findViewById(R.id.tvSecondsBottom);

        no_upcoming_events = view.findViewById(R.id.no_upcoming_events);
        NextGameLayout     = view.findViewById(R.id.NextGameLayout);

        bt_buy_now = view.findViewById(R.id.bt_buy_now);

        // Each property is read in its own try, so a getter that throws loses only its own value.
        // This must happen before loadEventData at the end of this method, which may restyle the
        // button for the sold-out state.
        try {
            buyNowOriginalBackground = bt_buy_now.getBackground();
            buyNowOriginalTint = bt_buy_now.getBackgroundTintList();
        } catch (Throwable ignore) { }
        try {
            buyNowOriginalTextColor = bt_buy_now.getCurrentTextColor();
        } catch (Throwable ignore) { }
        try {
            buyNowOriginalLetterSpacing = bt_buy_now.getLetterSpacing();
        } catch (Throwable ignore) { }
        try {
            buyNowOriginalTypeface = bt_buy_now.getTypeface();
        } catch (Throwable ignore) { }
        try {
            buyNowOriginalText = bt_buy_now.getText();
        } catch (Throwable ignore) { }

        layout_no_upcoming = view.findViewById(R.id.layout_no_upcoming);
        countdownLayout    = view.findViewById(R.id.countdownLayout);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // The refresh listener checks the network first. With no connection it shows a dialog and
        // stops the spinner itself, because refreshEvents, whose callbacks would normally stop it,
        // is never called.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(() -> {
                if (!((PGS_MainApplication) requireActivity().getApplication()).isNetworkAvailable()) {
                    // No internet -> inform and stop spinner
                    new AlertDialog.Builder(requireContext())
                            .setTitle(R.string.no_internet)
                            .setMessage(R.string.no_internet_connection)
                            .setNegativeButton(R.string.ok, (d, w) -> d.dismiss())
                            .show();
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                refreshEvents();
            });
        }
        // Kept GONE and parentless here; showInProgressPill attaches it only when the event has
        // started.
        inProgressContainer = new FrameLayout(requireContext());
        inProgressContainer.setVisibility(View.GONE);
        log_out_button.setOnClickListener(v -> showLogOutConfirmationDialog());
        bt_buy_now.setOnClickListener(v -> buy_now());
        notifications_menu.setOnClickListener(v -> show_notifications_menu());
        info_menu.setOnClickListener(v -> show_info_menu());
        // Paints stored data before any network round trip, so the screen is filled even offline.
        loadEventData();
        setupNotificationsMenu();
    }

    /**
     * Opens a full-screen dialog with an InfoMenu fragment as content and an empty bundle, shown
     * under the tag "dialog".
     */
    private void show_info_menu() {
        // Show the help menu in a full-screen dialog
        FullScreenDialogFragment dialogFragment = new FullScreenDialogFragment.Builder(requireActivity())
                .setTitle(R.string.help) // Set the title for the dialog
                .setContent(InfoMenu.class, new Bundle())// Set the content fragment
                .build();
         dialogFragment.show(getActivity().getSupportFragmentManager(), "dialog");
    }

    /**
     * Reads "notifications_json" from the private "MyPreferences" file. The button is hidden when
     * the value is missing, empty or exactly "[]"; any other text shows it, so an empty array
     * written with a space, "[ ]", still shows the button.
     */
    private void setupNotificationsMenu() {
        // Check if there are any notifications
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        String notifications = sharedPreferences.getString("notifications_json", null);
        if (notifications == null || notifications.isEmpty() || notifications.equals("[]")) {
            // If there are no notifications, hide the notifications menu
            notifications_menu.setVisibility(View.GONE);
        } else {
            // If there are notifications, show the notifications menu
            notifications_menu.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Makes the button visible before opening a full-screen dialog with a NotificationsMenu
     * fragment as content.
     */
    void show_notifications_menu() {
        notifications_menu.setVisibility(View.VISIBLE);
        // Show the notifications menu in a full-screen dialog
        FullScreenDialogFragment dialogFragment = new FullScreenDialogFragment.Builder(requireActivity())
                .setTitle(R.string.Notifications) // Set the title for the dialog
                .setContent(NotificationsMenu.class, new Bundle())// Set the content fragment
                .build();
        dialogFragment.show(getActivity().getSupportFragmentManager(), "dialog");
    }

    /**
     * Only the Yes button leads to performLogOut; No just dismisses the dialog.
     */
    private void showLogOutConfirmationDialog() {
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.Log_out)
                .setMessage(R.string.are_you_sure_you_want_to_log_out)
                .setPositiveButton(R.string.Yes, (dialog, which) -> performLogOut())
                .setNegativeButton(R.string.No, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Public entry for the host activity to start a reload. Any exception, such as requireContext
     * throwing while the fragment is detached, is printed and not passed on.
     */
    public void loadTeamFromActivity() {
        try {
            LayoutInflater inflater = LayoutInflater.from(requireContext());

            refreshEvents();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The host must implement OnBuyNowListener; any other host makes attaching throw a
     * RuntimeException, so the listener is set before any view exists.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        if (context instanceof OnBuyNowListener) {
            listener = (OnBuyNowListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnBuyNowListener");
        }
    }

    /**
     * Forwards the tap to the host. Sold-out styling in loadEventData makes the button
     * non-clickable, so this runs only for the normal state.
     */
    private void buy_now() {
        if (listener != null) {
            listener.onBuyNow();
        }
    }

    /**
     * Order matters: Sugar is shut down, all tables are dropped, Sugar is started again and the
     * schema is recreated, so the app keeps an empty but usable database. Row 1 of User is then
     * deleted if present, and LoginActivity is started on top of the current activity.
     */
    private void performLogOut() {
        SugarContext.terminate();
        SchemaGenerator schemaGenerator = new SchemaGenerator(getActivity().getApplicationContext());
        schemaGenerator.deleteTables(new SugarDb(getActivity().getApplicationContext()).getDB());
        SugarContext.init(getActivity().getApplicationContext());
        schemaGenerator.createDatabase(new SugarDb(getActivity().getApplicationContext()).getDB());
        User user = User.findById(User.class, 1L);
        if (user != null) {
            user.delete();
        }
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        getActivity().startActivity(intent);
    }

    /**
     * Everything shown comes from the Next_Game row with id 1. Without that row the game block
     * turns INVISIBLE, keeping its space, and the "no upcoming events" block is shown.
     */
    private void loadEventData() {
        Next_Game nextGame = Next_Game.findById(Next_Game.class, 1L);
        // Base address prepended to the relative image paths stored in Next_Game.
        String URL = ((PGS_MainApplication) getActivity().getApplication()).URL;

        if (nextGame != null) {
            NextGameLayout.setVisibility(View.VISIBLE);
            layout_no_upcoming.setVisibility(View.GONE);
            matchDateTime.setText(getDayLabel(nextGame.getDateTime()));

            // One option set serves all three image loads: memory and disk caching, EXIF
            // orientation applied, and a 300 ms fade-in.
            DisplayImageOptions impoptions = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .displayer(new FadeInBitmapDisplayer(300))
                    .build();

            ImageLoader.getInstance().displayImage(URL + nextGame.getHomeTeamLogo(), team1Logo, impoptions);
            ImageLoader.getInstance().displayImage(URL + nextGame.getAwayTeamLogo(), team2Logo, impoptions);

            // In night mode the icon path has ".png" replaced with "-dark.png", for example
            // "cups/league.png" becomes "cups/league-dark.png"; replace changes every occurrence,
            // not only the file extension.
            int currentNightMode = getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK;
            if (currentNightMode == Configuration.UI_MODE_NIGHT_YES) {
                String darkLogoUrl = nextGame.getLogo().replace(".png", "-dark.png");
                ImageLoader.getInstance().displayImage(URL + darkLogoUrl, matchTypeIcon, impoptions);
            } else {
                ImageLoader.getInstance().displayImage(URL + nextGame.getLogo(), matchTypeIcon, impoptions);
            }

            // dynamically size team logos based on has_stars string
            boolean homeHasStars = hasStars(nextGame.getHome_team_has_stars());
            boolean awayHasStars = hasStars(nextGame.getAway_team_has_stars());
            // Stars give the larger size: a home value of "yes" picks 100 dp, which on a display
            // of density 2.0 becomes 200 px.
            int homeSizeDp = homeHasStars ? SIZE_WITH_STARS_DP : SIZE_NO_STARS_DP;
            int awaySizeDp = awayHasStars ? SIZE_WITH_STARS_DP : SIZE_NO_STARS_DP;

            // Apply home logo size
            android.view.ViewGroup.LayoutParams lpH = team1Logo.getLayoutParams();
            // A view not yet laid out may have no params; fresh WRAP_CONTENT params are created
            // only so width and height can be overwritten just below.
            if (lpH == null) {
                lpH = new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                                                              android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            lpH.width  = dp(homeSizeDp);
            lpH.height = dp(homeSizeDp);
            team1Logo.setLayoutParams(lpH);
            team1Logo.requestLayout();

            // Apply away logo size
            android.view.ViewGroup.LayoutParams lpA = team2Logo.getLayoutParams();
            if (lpA == null) {
                lpA = new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                                                              android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            lpA.width  = dp(awaySizeDp);
            lpA.height = dp(awaySizeDp);
            team2Logo.setLayoutParams(lpA);
            team2Logo.requestLayout();

            // Adjust competition logo size based on type (dp presets)
            try {
                // Type "1" or "13" gives a 150 dp icon, the seven listed codes give 80 dp, and
                // anything else, null included, keeps 100 dp. The icon is resized only if it
                // already has layout params; any exception leaves its inflated size.
                String type = nextGame.getType();
                int sizeDp = 100; // base: other
                if (Objects.equals(type, "1") || Objects.equals(type, "13")) {
                    sizeDp = 150;
                } else if (Objects.equals(type, "12") || Objects.equals(type, "19") || Objects.equals(type, "17")
                        || Objects.equals(type, "14") || Objects.equals(type, "6") || Objects.equals(type, "51")
                        || Objects.equals(type, "20")) {
                    sizeDp = 80;
                }
                android.view.ViewGroup.LayoutParams lp = matchTypeIcon.getLayoutParams();
                if (lp != null) {
                    lp.height = dp(sizeDp);
                    lp.width = dp(sizeDp);
                    matchTypeIcon.setLayoutParams(lp);
                    matchTypeIcon.requestLayout();
                }
            } catch (Exception ignore) {}

            // A parse failure yields 0, which is never later than now, so such an event goes to
            // the live badge.
            eventTimeMillis = parseEventTime(nextGame.getDateTime());

            long currentTime = System.currentTimeMillis();
            // Either the start time has passed and the live badge replaces the countdown, or the
            // badge is hidden and a fresh countdown begins.
            if (eventTimeMillis <= currentTime) {
                showInProgressPill();
            } else {
                hideInProgressPill();
                startCountdownTimer();
            }

            // Sold out only for the exact, case-sensitive string "true"; "True" or null takes the
            // restore branch.
            String soldOut = nextGame.getEvent_sold_out();
            if (Objects.equals(soldOut, "true")) {
                bt_buy_now.setText(R.string.sold_out);
                bt_buy_now.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(), android.R.color.white));
                // Red tint for the sold-out state
                bt_buy_now.setBackgroundTintList(ContextCompat.getColorStateList(getActivity().getApplicationContext(), R.color.red_900));
                // The button is made non-clickable and non-focusable but not disabled; the restore
                // branch re-enables all three.
                bt_buy_now.setClickable(false);
                bt_buy_now.setFocusable(false);

                // Flat red styling with square corners
                android.graphics.drawable.GradientDrawable bg = new android.graphics.drawable.GradientDrawable();
                bg.setColor(ContextCompat.getColor(getActivity().getApplicationContext(), android.R.color.holo_red_dark));
                bg.setCornerRadius(0f);
                bt_buy_now.setBackground(bg);

                // Letter spacing and medium weight
                bt_buy_now.setLetterSpacing(0.2f);
                bt_buy_now.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            } else {
                // restore original background/text color so visual matches other buttons
                if (buyNowOriginalBackground != null) {
                    bt_buy_now.setBackground(buyNowOriginalBackground);
                }
                // restore any background tint that was removed
                try {
                    bt_buy_now.setBackgroundTintList(buyNowOriginalTint);
                } catch (Throwable ignore) { }
                try {
                    bt_buy_now.setTextColor(buyNowOriginalTextColor);
                } catch (Throwable ignore) { }
                // restore typography to original
                try {
                    bt_buy_now.setLetterSpacing(buyNowOriginalLetterSpacing);
                } catch (Throwable ignore) { }
                try {
                    bt_buy_now.setTypeface(buyNowOriginalTypeface);
                } catch (Throwable ignore) { }
                if (buyNowOriginalText != null) {
                    bt_buy_now.setText(buyNowOriginalText);
                }

                bt_buy_now.setClickable(true);
                bt_buy_now.setFocusable(true);
                bt_buy_now.setEnabled(true);
            }
        } else {
            NextGameLayout.setVisibility(View.INVISIBLE);
            layout_no_upcoming.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads day/month/year hour:minute text in the device's default locale and time zone. Returns
     * 0 when parsing fails or yields no date, and callers treat 0 as already started.
     */
    private long parseEventTime(String eventDateTime) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        try {
            Date eventDate = dateFormat.parse(eventDateTime);
            if (eventDate != null) {
                return eventDate.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * The handler runs on the main looper, so the runnable may touch views directly.
     */
    private void startCountdownTimer() {
        // A refresh starts a new countdown; the one before it stops here.
        if (handler != null) handler.removeCallbacks(countdownRunnable);
        handler = new Handler(Looper.getMainLooper());
        // Each tick recomputes the remainder from the clock rather than counting down, so late
        // ticks do not add drift. At zero it shows all zeros, drops pending ticks and switches to
        // the live badge; otherwise it posts itself again after 1000 ms.
        countdownRunnable = new Runnable() {
            @Override
            public void run() {
                long currentTime = System.currentTimeMillis();
                long timeDifference = eventTimeMillis - currentTime;

                if (timeDifference <= 0) {
                    updateCountdownViews(0);
                    handler.removeCallbacks(countdownRunnable);
                    showInProgressPill();
                } else {
                    updateCountdownViews(timeDifference);
                    handler.postDelayed(this, 1000);
                }
            }
        };
        handler.post(countdownRunnable);
    }

    /**
     * Splits the remaining milliseconds into days, hours, minutes and seconds, then each into a
     * tens and a units digit. Example: 93,784,000 ms is 1 day, 26 hours mod 24 = 2, 1563 minutes
     * mod 60 = 3, 93,784 seconds mod 60 = 4, shown as 01 02 03 04. From 100 days on, the tens view
     * holds two digits, for example 123 days shows "12" and "3".
     */
    private void updateCountdownViews(long timeDifference) {
        // 1000*60*60*24 = 86,400,000 still fits in an int, and the division is done in long
        // because timeDifference is long.
        int days = (int) (timeDifference / (1000 * 60 * 60 * 24));
        int hours = (int) ((timeDifference / (1000 * 60 * 60)) % 24);
        int minutes = (int) ((timeDifference / (1000 * 60)) % 60);
        int seconds = (int) ((timeDifference / 1000) % 60);

        tvDaysTop.setText(String.valueOf(days / 10));
        tvDaysBottom.setText(String.valueOf(days % 10));
        tvHoursTop.setText(String.valueOf(hours / 10));
        tvHoursBottom.setText(String.valueOf(hours % 10));
        tvMinutesTop.setText(String.valueOf(minutes / 10));
        tvMinutesBottom.setText(String.valueOf(minutes % 10));
        tvSecondsTop.setText(String.valueOf(seconds / 10));
        tvSecondsBottom.setText(String.valueOf(seconds % 10));
    }

    /**
     * Converts dp to pixels, rounded: 80 dp at density 2.625 gives 210 px.
     */
    private int dp(int dp) {
        return Math.round(dp * getResources().getDisplayMetrics().density);
    }

    /**
     * True for "true" or "yes" in any letter case and for exactly "1"; null, blanks and every
     * other value count as no stars.
     */
    private boolean hasStars(String v) {
        return v != null && ("true".equalsIgnoreCase(v) || "1".equals(v) || "yes".equalsIgnoreCase(v));
    }

    /**
     * Copies countdownLayout's params into the class the parent expects, so the live container
     * takes the same size, margins and, in a ConstraintLayout, the same constraints. Missing
     * params give WRAP_CONTENT, and unknown parents get margin params or plain width and height.
     */
    private ViewGroup.LayoutParams cloneLayoutParams(View source, ViewGroup targetParent) {
        ViewGroup.LayoutParams lp = source.getLayoutParams();
        if (lp == null) return new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (targetParent instanceof LinearLayout && lp instanceof LinearLayout.LayoutParams) {
            return new LinearLayout.LayoutParams((LinearLayout.LayoutParams) lp);
        }
        if (targetParent instanceof FrameLayout && lp instanceof FrameLayout.LayoutParams) {
            return new FrameLayout.LayoutParams((FrameLayout.LayoutParams) lp);
        }

        if (targetParent instanceof ConstraintLayout && lp instanceof ConstraintLayout.LayoutParams) {
            return new ConstraintLayout.LayoutParams((ConstraintLayout.LayoutParams) lp);
        }

        if (targetParent instanceof android.widget.RelativeLayout && lp instanceof android.widget.RelativeLayout.LayoutParams) {
            return new android.widget.RelativeLayout.LayoutParams((android.widget.RelativeLayout.LayoutParams) lp);
        }

        // Fallback for any other parent type
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            return new ViewGroup.MarginLayoutParams((ViewGroup.MarginLayoutParams) lp);
        }
        return new ViewGroup.LayoutParams(lp);
    }


    /**
     * Hides the countdown and date. If the container is already attached, it is just shown and the
     * pulse restarted; otherwise the badge is built as "live" text, a gap and a pulsing dot, then
     * put where the countdown was.
     */
    private void showInProgressPill() {

        if (countdownLayout != null) countdownLayout.setVisibility(View.GONE);

        if (countdownLayout != null) matchDateTime.setVisibility(View.GONE);

        // Early return on reuse: the views built on the first call stay, and haloView still points
        // at their halo.
        if (inProgressContainer != null && inProgressContainer.getParent() != null) {
            inProgressContainer.setVisibility(View.VISIBLE);
            startInProgressPulse();
            return;
        }

        LinearLayout pill = new LinearLayout(requireContext());
        pill.setOrientation(LinearLayout.HORIZONTAL);
        pill.setGravity(Gravity.CENTER);
        // This padding is in raw pixels, not passed through dp() like the other sizes here.
        pill.setPadding(100, 30, 100, 30);
        pill.setBackground(null);

        TextView live = new TextView(requireContext());
        live.setText(R.string.live);
        live.setTextSize(22);
        live.setTypeface(Typeface.create("sans-serif-medium", Typeface.BOLD));
        live.setTextColor(ContextCompat.getColor(requireContext(), R.color.live));
        live.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        live.setIncludeFontPadding(false);

        FrameLayout dotWrap = new FrameLayout(requireContext());
        // Container holding the pulsing halo and the dot
        LinearLayout.LayoutParams wrapLp = new LinearLayout.LayoutParams(dp(32), dp(32));
        dotWrap.setLayoutParams(wrapLp);
        dotWrap.setClipChildren(true);
        dotWrap.setClipToPadding(true);

        View halo = new View(requireContext());
        FrameLayout.LayoutParams haloLp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        haloLp.gravity = Gravity.CENTER;
        halo.setLayoutParams(haloLp);
        halo.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.round_red_faded));

        View dot = new View(requireContext());
        dot.setLayoutParams(new FrameLayout.LayoutParams(dp(14), dp(14), Gravity.CENTER));
        dot.setBackground(ContextCompat.getDrawable(requireContext(), R.drawable.round_red_solid));

        dotWrap.addView(halo);
        dotWrap.addView(dot);

        pill.addView(live);

        // A 12 dp wide, 1 px tall spacer between the text and the dot.
        View gap = new View(requireContext());
        gap.setLayoutParams(new LinearLayout.LayoutParams(dp(12), 1));
        pill.addView(gap);

        pill.addView(dotWrap);

        // Outlined badge (transparent fill, colored stroke, rounded corners)
        android.graphics.drawable.GradientDrawable bg =
                new android.graphics.drawable.GradientDrawable();
        // Fully transparent fill, so only the 2 dp rounded stroke is visible.
        bg.setColor(0x00FFFFFF);
        bg.setStroke(dp(2), ContextCompat.getColor(requireContext(), R.color.background_color));
        bg.setCornerRadius(dp(16));

        inProgressContainer.setBackground(bg);
        inProgressContainer.setPadding(dp(10), dp(8), dp(10), dp(8));

        inProgressContainer.setClipToPadding(false);

        // Clears the container so it holds only this newly built pill.
        inProgressContainer.removeAllViews();
        inProgressContainer.addView(pill);
        pill.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER));
        pill.setGravity(Gravity.CENTER);

        // The container takes countdownLayout's index in the same parent, so it sits where the
        // now-GONE countdown was, with copied params.
        ViewGroup parent = (ViewGroup) countdownLayout.getParent();
        // attach the container in place of the countdown if it is not attached yet
        if (inProgressContainer.getParent() == null) {
            int index = parent.indexOfChild(countdownLayout);
            ViewGroup.LayoutParams lp = cloneLayoutParams(countdownLayout, parent);
            parent.addView(inProgressContainer, index, lp);
        } else {
            // if the container already has a parent, update its params so size matches the countdown area
            ViewGroup.LayoutParams lp = cloneLayoutParams(countdownLayout, parent);
            inProgressContainer.setLayoutParams(lp);
        }

        inProgressContainer.setVisibility(View.VISIBLE);
        // Moves the container to the end of its parent's child list, so it is drawn over its
        // siblings, then forces a new layout and redraw.
        inProgressContainer.bringToFront();
        inProgressContainer.requestLayout();
        inProgressContainer.invalidate();

        // Stored so the pulse and onResume can animate this halo.
        haloView = halo;
        dotView = dot;

        startInProgressPulse();
    }

    /**
     * Reverses showInProgressPill: stops the pulse, hides the container and shows the countdown
     * and date again.
     */
    private void hideInProgressPill() {
        stopInProgressPulse();
        if (inProgressContainer != null) inProgressContainer.setVisibility(View.GONE);
        if (countdownLayout != null) countdownLayout.setVisibility(View.VISIBLE);
        if (matchDateTime != null) matchDateTime.setVisibility(View.VISIBLE);
    }

    /**
     * One cycle lasts 1200 ms: the halo grows from 0.45 to full scale while fading from 0.6 to
     * 0.15 alpha. When a cycle ends and the container is still visible, a new cycle starts, giving
     * an endless loop that stops once the container is hidden or the listeners are removed.
     */
    private void startInProgressPulse() {
        if (haloView == null) return;

        if (haloAnimator != null) {
            // Without its listener, the cancelled set does not start another pulse when it ends.
            haloAnimator.removeAllListeners();
            haloAnimator.cancel();
        }

        haloView.setScaleX(0.45f);
        haloView.setScaleY(0.45f);
        haloView.setAlpha(0.6f);

        ObjectAnimator growX = ObjectAnimator.ofFloat(haloView, View.SCALE_X, 0.45f, 1.0f);
        ObjectAnimator growY = ObjectAnimator.ofFloat(haloView, View.SCALE_Y, 0.45f, 1.0f);
        ObjectAnimator fade  = ObjectAnimator.ofFloat(haloView, View.ALPHA, 0.6f, 0.15f);

        haloAnimator = new AnimatorSet();
        haloAnimator.playTogether(growX, growY, fade);
        haloAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        haloAnimator.setDuration(1200);
        haloAnimator.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                if (haloView != null && inProgressContainer.getVisibility() == View.VISIBLE) {
                    startInProgressPulse();
                }
            }
        });
        haloAnimator.start();
    }

    /**
     * Listeners are removed before cancel, because cancel triggers onAnimationEnd, which would
     * start a new cycle. The halo is then reset to the starting values of a cycle.
     */
    private void stopInProgressPulse() {
        if (haloAnimator != null) {
            haloAnimator.removeAllListeners();
            haloAnimator.cancel();
            haloAnimator = null;
        }
        if (haloView != null) {
            haloView.clearAnimation();
            haloView.setAlpha(0.6f);
            haloView.setScaleX(0.45f);
            haloView.setScaleY(0.45f);
        }
    }

    /**
     * Checked on every resume: a start time that has passed, and parsed to more than 0, brings up
     * the badge; otherwise an already visible badge gets its pulse restarted.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (eventTimeMillis > 0 && System.currentTimeMillis() >= eventTimeMillis) {
            showInProgressPill();
        } else if (inProgressContainer != null && inProgressContainer.getVisibility() == View.VISIBLE) {
            startInProgressPulse();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops pending ticks so the runnable no longer writes to views of the destroyed
        // hierarchy.
        if (handler != null) handler.removeCallbacks(countdownRunnable);
    }

    /**
     * Implemented by the host activity, which onAttach enforces.
     */
    public interface OnBuyNowListener {
        void onBuyNow();
    }
    /**
     * Posts a form to API_URL + "mobileapp/api.php" with action "homescreen", the app's version
     * string and, when row 1 of User exists and has them, its stored email and password. The
     * spinner is shown until one of the callbacks stops it.
     */
    public void refreshEvents() {
        if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(true);

        String URL = ((PGS_MainApplication) requireActivity().getApplication()).API_URL + "mobileapp/api.php";
        RequestParams params = new RequestParams();
        AsyncHttpClient client = new AsyncHttpClient();

        User user = User.findById(User.class, 1L);
        String email = null;
        String password = null;
        if (user != null) {
            email = user.getEmail();
        }
        if (user != null) {
            password = user.getPassword();
        }

        if (email != null) {
            params.add("lg_email", email);
        }
        if (password != null) {
            params.add("lg_psw", password);
        }
        params.add("action_request", "homescreen");
        params.add("version", getResources().getString(R.string.version));

        client.post(URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The reply can arrive after the fragment has left its activity, where
                // requireActivity would throw, so it is then ignored.
                if (!isAdded()) return;
                String response_array = new String(response, StandardCharsets.UTF_8);
                try {
                    JSONObject response_obj = new JSONObject(response_array);
                    // Only an explicit false sends the user to LoginActivity; a reply without
                    // login_status is handled as logged in. The return still passes through
                    // finally, which stops the spinner.
                    if (response_obj.has("login_status")) {
                        boolean loginStatus = response_obj.getBoolean("login_status");
                        if (!loginStatus) {
                            Intent intent = new Intent(requireActivity(), LoginActivity.class);
                            startActivity(intent);
                            return;
                        }
                    }

                    // Synchronizer writes the events and notifications from the reply into local
                    // storage, and loadEventData then repaints from that storage.
                    Synchronizer.update_events(response_obj);
                    Synchronizer.update_notifications(getContext(), response_obj);
                    loadEventData();
                    if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);

                    // Pass the sold-out state of the next game to the tickets screen
                    Next_Game ng = Next_Game.findById(Next_Game.class, 1L);
                    String soldOut = null;
                    if (ng != null) soldOut = ng.getEvent_sold_out();
                    for (Fragment f : requireActivity().getSupportFragmentManager().getFragments()) {
                        if (f instanceof MyTicketsFragment) {
                            MyTicketsFragment mtf = (MyTicketsFragment) f;
                            mtf.setNextGameSoldOut(soldOut);
                        }
                    }

                } catch (JSONException e) {
                    Intent intent = new Intent(requireActivity(), LoginActivity.class);
                    startActivity(intent);
                } finally {
                    // Runs on every path through onSuccess, including the early return for a
                    // failed login.
                    if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
                // On a network or HTTP failure only the spinner stops; the data already shown
                // stays.
                if (swipeRefreshLayout != null) swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Turns the start time into a short label. A null or blank input gives null; a time before
     * today, or text that fails to parse, is returned unchanged. Today and tomorrow use their
     * string resources plus ", HH:mm", days 2 to 6 give the weekday name, and later dates give
     * "dd/MM, HH:mm".
     */
    private String getDayLabel(String eventDateTime) {
        if (eventDateTime == null || eventDateTime.trim().isEmpty()) return null;

        SimpleDateFormat fmt = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        try {
            Date d = fmt.parse(eventDateTime);
            if (d == null) return null;

            SimpleDateFormat timeFmt = new SimpleDateFormat("HH:mm", Locale.getDefault());
            String timeStr = timeFmt.format(d);

            // Both calendars are cut to midnight, so the difference counts calendar days, not
            // 24-hour spans: at 23:00 an event at 00:30 the next morning is one day away and gets
            // the tomorrow label.
            Calendar today = Calendar.getInstance(TimeZone.getDefault());
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);

            Calendar eventCal = Calendar.getInstance(TimeZone.getDefault());
            eventCal.setTime(d);
            eventCal.set(Calendar.HOUR_OF_DAY, 0);
            eventCal.set(Calendar.MINUTE, 0);
            eventCal.set(Calendar.SECOND, 0);
            eventCal.set(Calendar.MILLISECOND, 0);

            long diff = eventCal.getTimeInMillis() - today.getTimeInMillis();
            // Rounded, so a day shortened or lengthened by a clock change still counts as one.
            long days = Math.round(diff / (1000d * 60 * 60 * 24));

            String todayLabel = getString(R.string.today_label);
            String tomorrowLabel = getString(R.string.tomorrow_label);

            if (days < 0) return eventDateTime;
            if (days == 0) return todayLabel + ", " + timeStr;
            if (days == 1) return tomorrowLabel + ", " + timeStr;
            if (days <= 6) {
                SimpleDateFormat wf = new SimpleDateFormat("EEEE", Locale.getDefault());
                String dayName = wf.format(d);
                return dayName + ", " + timeStr;
            }

            SimpleDateFormat full = new SimpleDateFormat("dd/MM, HH:mm", Locale.getDefault());
            return full.format(d);

        } catch (ParseException e) {
            return eventDateTime;
        }
    }
}
