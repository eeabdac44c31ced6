package com.norsalor.wallet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.norsalor.wallet.Objects.Next_Game;
import com.norsalor.wallet.Objects.Ticket;
import com.norsalor.wallet.Objects.User;
import com.norsalor.wallet.ticket.TicketView;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment representing a list of tickets.
 */
public class MyTicketsFragment extends Fragment {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Request code passed to startActivityForResult in presentImagePicker and matched in
     * onActivityResult, so only a result from that picker leads to the fan-card number prompt.
     */
    private static final int PICK_IMAGE_REQUEST = 1;

    /**
     * Filled from the arguments bundle in onCreate when the fragment was built through
     * newInstance; otherwise these stay null.
     */
    private String mParam1;
    private String mParam2;
    /**
     * Root view inflated in onCreateView; row tap handlers dim it to 0.05 alpha while a ticket
     * dialog is open and set it back to 1.0 on dismissal.
     */
    private View view;
    /**
     * Set to true just before a ticket dialog is shown and cleared only by that dialog's dismiss
     * listener; a tap on any row while it is true does nothing, so quick repeated taps cannot
     * stack dialogs.
     */
    private boolean ticket_dialog_shown = false;
    /**
     * Table that receives one inflated TableRow per ticket; refreshTicketList calls removeAllViews
     * on it before adding rows again, so a rebuild does not duplicate them.
     */
    private TableLayout tl;
    TextView noTicketsView;
    /**
     * Empty-state layout, made visible when the ticket query returns no rows.
     */
    LinearLayout llNotickets;
    private FloatingActionButton add_ticket;
    /**
     * Shows the total_tickets text followed by the row count; hidden along with the table when
     * there are no tickets.
     */
    TextView tvBelowTable;
    private TableLayout tl_my_tickets;
    private LinearLayout tickets_layout;
    private TicketView[] ticketViews;
    /**
     * Application object that supplies URL, API_URL, webLang, fancardsetting and
     * isNetworkAvailable; set in onCreateView and set again at the start of refreshTicketList.
     */
    private PGS_MainApplication application;
    private Intent intent;
    /**
     * Its spinner is switched on at the start of loadTickets and switched off by the missing-user
     * branch, by each failure callback, by the JSONException branch of the first reply, and in the
     * finally block of the check_tickets reply.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Opens the consent dialog for adding a fan-card photo; hidden unless
     * application.fancardsetting equals "yes".
     */
    private MaterialButton add_fan_cards_button;
    /**
     * Visibility is decided only by applyBuyNowVisibility from nextGameSoldOut; its click goes to
     * buyNowListener or to the browser fallback.
     */
    private MaterialButton bt_buy_now;
    /**
     * Host activity when it implements OnBuyNowListener, otherwise null; the Buy Now click handler
     * reads it at click time, so the value from the latest onAttach applies.
     */
    private OnBuyNowListener buyNowListener;


    /**
     * Callback the host activity can implement to handle the Buy Now button itself instead of the
     * fragment opening R.string.Url.
     */
    public interface OnBuyNowListener {
        void onBuyNow();
    }

    /**
     * Runs on every attach, so attaching to a host without the interface sets the listener back to
     * null rather than keeping one from an earlier host.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Αν το context υλοποιεί το interface, το κρατάμε.
        if (context instanceof OnBuyNowListener) {
            buyNowListener = (OnBuyNowListener) context;
        } else {
            buyNowListener = null; // θα χρησιμοποιήσουμε fallback Intent
        }
    }

    /**
     * Incremented at the start of saveImage, before the bitmap is read and before any override is
     * confirmed, so it counts save attempts in this fragment instance rather than stored cards;
     * read through getNewFanCard.
     */
    private Integer NewFanCard = 0;

    /**
     * Raw sold-out value from the Next_Game row with id 1; null hides Buy Now, "true" in any case
     * or "1" hides it, and any other text, including "", "0" or "false", shows it.
     */
    private String nextGameSoldOut = null;



    // Store original brightness level
    private float originalBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE; // Default value (no change)

    // Track if brightness is already set to max
    private boolean isBrightnessMax = false;

    /**
     * Saves the window's current brightness, then forces it to full. The isBrightnessMax guard
     * keeps a second call from overwriting the saved value with 1.0, which would leave
     * restoreBrightness nothing to restore.
     */
    public void setBrightnessHigh() {
        if (!isBrightnessMax && getActivity() != null) {
            Window window = getActivity().getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Often WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE (a negative value) when
            // the window follows the system setting; writing it back later hands control back to
            // the system.
            originalBrightness = layoutParams.screenBrightness; // Save the original brightness

            layoutParams.screenBrightness = 1.0f; // Set brightness to max (0.0 - 1.0 scale)
            window.setAttributes(layoutParams);

            isBrightnessMax = true; // Mark that brightness is now high
        }
    }

    // Restore brightness to original value
    public void restoreBrightness() {
        // Does nothing unless brightness was raised; if the activity is already gone while raised,
        // the flag stays true and the window keeps whatever it had.
        if (isBrightnessMax && getActivity() != null) {
            Window window = getActivity().getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.screenBrightness = originalBrightness; // Restore saved brightness
            window.setAttributes(layoutParams);

            isBrightnessMax = false; // Mark that brightness is restored
        }
    }

    // Ensure brightness is restored when the fragment view is destroyed
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Covers the case where the view goes away while a ticket dialog is still up, so the
        // window does not stay at full brightness.
        restoreBrightness();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MyTicketsFragment.
     */
    public static MyTicketsFragment newInstance(String param1, String param2) {
        MyTicketsFragment fragment = new MyTicketsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Arguments stored in the bundle survive re-creation of the fragment; onCreate reads them
        // back under the same keys.
        fragment.setArguments(args);
        return fragment;
    }

    public MyTicketsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was made with the no-argument constructor and
        // no setArguments call.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        view = inflater.inflate(R.layout.fragment_my_tickets, container, false);
        // The cast needs the app's Application class to be PGS_MainApplication, and getActivity()
        // must be non-null here.
        application = ((PGS_MainApplication) getActivity().getApplication());
        tl= view.findViewById(R.id.tl_my_tickets);

        // Keeps tickets whose event date plus one day is on or after today, so an event on day D
        // stays listed through day D+1. date('now') is the UTC date in SQLite, and a value date()
        // cannot parse gives NULL, which drops the row. Rows are ordered by event date and then by
        // the scanned text.
        List<Ticket> tickets = Ticket.findWithQuery(Ticket.class, "SELECT * FROM Ticket WHERE date('now') <= date(eventdatetimenoformat, '+1 day') ORDER BY eventdatetimenoformat ASC, scanned ASC");
        noTicketsView = view.findViewById(R.id.no_tickets);
        llNotickets = view.findViewById(R.id.ll_notickets);
        tvBelowTable = view.findViewById(R.id.tv_below_table);

        //initialize SwipeRefreshLayout
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        add_ticket = view.findViewById(R.id.add_ticket);

        add_fan_cards_button = view.findViewById(R.id.add_fan_cards_button);
        // Goes through the consent dialog first; the image picker only opens after the user
        // accepts.
        add_fan_cards_button.setOnClickListener(v -> presentImagePickerHelper());

        // Objects.equals tolerates a null setting, so a missing value hides the button just as any
        // text other than "yes" does.
        if(!Objects.equals(application.fancardsetting, "yes")) {
            // remove this button
            add_fan_cards_button.setVisibility(View.GONE);
        }

        // Wire up the Buy Now button (safe null-checks)

        bt_buy_now = view.findViewById(R.id.bt_buy_now);
        // The layout may lack this button; applyBuyNowVisibility checks the same field and returns
        // early when it is null.
        if (bt_buy_now != null) {
            bt_buy_now.setOnClickListener(v -> {
                // A host that implements OnBuyNowListener handles the click; otherwise the link in
                // R.string.Url is opened with ACTION_VIEW.
                if (buyNowListener != null) {
                    buyNowListener.onBuyNow();
                } else {
                    // Fallback in case parent doesn't implement the interface
                    try {
                        // Any exception here, such as no app being able to handle the link, is
                        // swallowed, so the tap then has no visible effect.
                        String url = getString(R.string.Url);
                        if (url != null && !url.isEmpty()) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        }
                    } catch (Exception ignored) {
                    }
                }
            });
        }


        // Only the empty state is set here; in the other branch the visibility of llNotickets, tl
        // and tvBelowTable is left as the layout defines it.
        if (tickets.isEmpty()){
            llNotickets.setVisibility(View.VISIBLE);
            tl.setVisibility(View.GONE);
            tvBelowTable.setVisibility(View.GONE);
        }else{
        // Generate a TicketView for each ticket
        int count=0;
        for (final Ticket ticket : tickets) {
            // Inflated without a parent; the finished row is attached to tl with addView at the
            // end of this iteration.
            final TableRow tr = (TableRow) inflater.inflate(R.layout.ticket_row, null, false);


            // Each row gets its 0-based position in the query result as its view id.
            tr.setId(count);
            count++;

            TextView ticket_type = tr.findViewById(R.id.tv_ticket_type);
            TextView cso_value = tr.findViewById(R.id.tv_cso_value);
            TextView date = tr.findViewById(R.id.tv_date);
            TextView time = tr.findViewById(R.id.tv_time);
            ImageView iv_team_1 = tr.findViewById(R.id.iv_team_logo_1);
            ImageView iv_team_2 = tr.findViewById(R.id.iv_team_logo_2);
            TextView tv_gate = tr.findViewById(R.id.tv_gate);
            TextView tv_seat1 = tr.findViewById(R.id.tv_seat1);
            TextView tv_seat2 = tr.findViewById(R.id.tv_seat2);
            LinearLayout ll_tv_vs = tr.findViewById(R.id.ll_tv_vs);
            LinearLayout ll_iv_team_logo_2 = tr.findViewById(R.id.ll_iv_team_logo_2);
            ImageView event_logo = tr.findViewById(R.id.iv_event_logo);
            ImageView trashcan = tr.findViewById(R.id.trashcan);

            // Written on every pass after count is incremented, so the last pass leaves the full
            // total; three tickets end with total_tickets followed by "3".
            tvBelowTable.setText(getString(R.string.total_tickets)+count);

            // Event types "25", "24" and "55", and type "27" when both team names are equal, hide
            // the "vs" block and the second logo, leaving a single-logo row.
            if (Objects.equals(ticket.getEventType(), "25") || Objects.equals(ticket.getEventType(), "24") || Objects.equals(ticket.getEventType(), "55") || (Objects.equals(ticket.getEventType(), "27") && Objects.equals(ticket.getAway_team_name(), ticket.getHome_team_name()))) {
                ll_tv_vs.setVisibility(View.GONE);
                ll_iv_team_logo_2.setVisibility(View.GONE);
            }

            if (ticket != null) {

                String etd = ticket.getEventDateTime();
                // New formatters are made for each row; stored event times are parsed as
                // day/month/year hour:minute and split into "dd/MM" and "HH:mm".
                SimpleDateFormat originalFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM", Locale.getDefault()); // New formatter for dd/MM
                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault()); // New formatter for HH:mm

                if (Objects.equals(ticket.getManual_add(), "true")) {
                    trashcan.setVisibility(View.VISIBLE);
                }

                try {
                    // Text that does not match the pattern throws ParseException, and both fields
                    // then show "Error".
                    Date parsedDate = originalFormat.parse(etd);
                    if (parsedDate != null) {
                        String datePart = dateFormat.format(parsedDate);
                        String timePart = timeFormat.format(parsedDate);
                        // The trailing ", " separates the date from the time shown in the next
                        // view.
                        date.setText(datePart + ", "); // Set date part
                        time.setText(timePart); // Set time part
                    } else {
                        date.setText("Invalid date");
                        time.setText("Invalid time");
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    date.setText("Error");
                    time.setText("Error");
                }
                ticket_type.setText(ticket.getTicketType());
                // "-" is the value processTicket stores when the server's ticket_koa_no is "0";
                // INVISIBLE keeps the view's space so the row layout does not shift.
                if (!Objects.equals(ticket.getCsoNumber(), "-"))
                    cso_value.setText(ticket.getCsoNumber());
                else cso_value.setVisibility(View.INVISIBLE);

                // Scanned tickets are drawn at 20% opacity; the alpha is set both ways because
                // each row is freshly inflated.
                if(Objects.equals(ticket.getScanned(), "true")){
                    tr.setAlpha(0.2f);
                }else{
                    tr.setAlpha(1f);
                }

                // The seat id must have at least four "/"-separated parts: the first is shown
                // alone and the next three are joined again, so "A/12/5/7" shows "A" and "12/5/7";
                // parts after the fourth are not shown.
                String seatid = ticket.getSeatId();
                String[] parts = seatid.split("/");
                String first = parts[0];
                String second = parts[1] + "/" + parts[2] + "/" + parts[3];

                tv_seat1.setText(first);
                tv_seat2.setText(second);
                // Gate label text followed by a space and the ticket's gate name.
                tv_gate.setText(getString(R.string.gate_with_space)+" "+ticket.getGate());

                // Logo fields hold paths that are appended to this base address.
                String URL=((PGS_MainApplication) getActivity().getApplication()).URL;

                // Universal Image Loader loads the logo asynchronously with memory and disk
                // caching, EXIF orientation applied and a 300 ms fade-in; a fresh options object
                // is built for each image.
                ImageLoader.getInstance().displayImage(URL + ticket.getHome_team_logo(), iv_team_1,
                        new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .considerExifParams(true)
                                .displayer(new FadeInBitmapDisplayer(300))
                                .build());


                ImageLoader.getInstance().displayImage(URL + ticket.getAway_team_logo(), iv_team_2,
                        new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .considerExifParams(true)
                                .displayer(new FadeInBitmapDisplayer(300))
                                .build());

                // Resize home team logo if it has stars
                try {
                    // A star flag of "true" in any case or "1" enlarges the home logo to 35 dp
                    // square; any exception is ignored and leaves the logo at its layout size.
                    String homeHasStars = ticket.getHome_team_has_stars();
                    if (homeHasStars != null && (homeHasStars.equalsIgnoreCase("true") || homeHasStars.equals("1"))) {
                        android.view.ViewGroup.LayoutParams lp = iv_team_1.getLayoutParams();
                        if (lp != null) {
                            // dp(35) is 70 px at density 2.0 and 105 px at density 3.0.
                            lp.width = dp(35);
                            lp.height = dp(35);
                            iv_team_1.setLayoutParams(lp);
                            iv_team_1.requestLayout();
                        }
                    }
                } catch (Exception ignored) {}

                // Resize away team logo if it has stars
                try {
                    String awayHasStars = ticket.getAway_team_has_stars();
                    if (awayHasStars != null && (awayHasStars.equalsIgnoreCase("true") || awayHasStars.equals("1"))) {
                        android.view.ViewGroup.LayoutParams lp = iv_team_2.getLayoutParams();
                        if (lp != null) {
                            lp.width = dp(35);
                            lp.height = dp(35);
                            iv_team_2.setLayoutParams(lp);
                            iv_team_2.requestLayout();
                        }
                    }
                } catch (Exception ignored) {}


                ImageLoader.getInstance().displayImage(URL + ticket.getEvent_type_logo(), event_logo,
                        new DisplayImageOptions.Builder()
                                .cacheInMemory(true)
                                .cacheOnDisk(true)
                                .considerExifParams(true)
                                .displayer(new FadeInBitmapDisplayer(300))
                                .build());
            }


            // Only tickets whose manual_add is "true" get a delete handler, which matches the
            // trash icon being made visible only for them above.
            if (ticket.getManual_add() != null) {
                if (ticket.getManual_add().equals("true")) {
                    trashcan.setOnClickListener(v -> {
                        // Deletion needs confirmation; after the row is deleted the list is
                        // rebuilt so the total, the empty state and the row set reflect the
                        // change.
                        new android.app.AlertDialog.Builder(requireContext())
                                .setTitle(R.string.delete_ticket)
                                .setMessage(R.string.confirm_delete_ticket)
                                .setPositiveButton(R.string.delete, (dialog, which) -> {
                                    // Remove from DB
                                    Ticket.delete(ticket);
                                    // Rebuild the list, so the total and the empty state follow
                                    refreshTicketList(inflater, container, savedInstanceState);
                                })
                                .setNegativeButton(R.string.Cancel, (dialog, which) -> dialog.dismiss())
                                .show();
                    });
                }
            }

            // The ticket graphic inside the row carries both the tap and the long-press handlers.
            TicketView ticketView = tr.findViewById(R.id.ticketView);

            // Set a click listener for the ticket view
            ticketView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignored while another ticket dialog is open, because the flag is cleared
                    // only by the dismiss listener.
                    if (!ticket_dialog_shown) {
                        ticket_dialog_shown = true;

                        // Dim the background
                        view.setAlpha(0.05f);

                        setBrightnessHigh();


                        // The dialog is keyed by the barcode and event id concatenated and read as
                        // a long, the same id processTicket gives a saved ticket; barcode "123"
                        // and event id "45" give 12345. Both must be digit strings whose
                        // concatenation fits in a long.
                        TicketsPagerFragment ticketDialog = new TicketsPagerFragment(Long.parseLong(ticket.getBarcode()+ticket.getEventid()));
                        // Dismissal undoes the three changes made on tap: brightness, root alpha
                        // and the open-dialog flag.
                        ticketDialog.setOnDialogDismissListener(new TicketsPagerFragment.OnDialogDismissListener() {
                            @Override
                            public void onDialogDismiss() {
                                // Restore the background transparency
                                restoreBrightness();

                                view.setAlpha(1.0f);
                                ticket_dialog_shown=false;
                            }
                        });
                        ticketDialog.show(getActivity().getSupportFragmentManager(), "ticketDialog");
                    }
                }
            });

            // Set a long click listener to share the ticket link
            ticketView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Builds R.string.Url + "el/myticket/?p=key1&s=key2", the same p and s query
                    // shape that showInputDialog parses, so a shared link can be imported with the
                    // add button.
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.Url)+"el/myticket/?p=" + ticket.getKey1() + "&s=" + ticket.getKey2());

                    startActivity(Intent.createChooser(shareIntent, "Share link using"));
                    return false; // Return false so the click listener will also be called
                }
            });

            // Add the ticket view to the layout
            tl.addView(tr);
        }
    }

        // Offline, a dialog is shown and the spinner stopped here; online, loadTickets takes over
        // the spinner and stops it when its requests end.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // Check if there's an internet connection
            if (!((PGS_MainApplication) getActivity().getApplication()).isNetworkAvailable()) {
                // Show a dialog informing the user about the lack of internet
                new android.app.AlertDialog.Builder(requireContext())
                        .setTitle(R.string.no_internet)
                        .setMessage(R.string.no_internet_connection)
                        .setNegativeButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                        .show();

                // Stop the refresh indicator
                swipeRefreshLayout.setRefreshing(false);

            } else {
                // Reload the tickets from the server
                loadTickets(inflater, container, savedInstanceState);
            }

        });

        // The add button opens the link dialog; the captured inflater and container are passed on
        // so an import can rebuild the rows.
        add_ticket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputDialog(inflater, container, savedInstanceState);
            }
        });

        //NextGameSoldOut search
        Next_Game nextGame = Next_Game.findById(Next_Game.class, 1L);  // use 1L (long)
        // The Next_Game row with id 1 supplies the sold-out value; a missing row hides Buy Now
        // through the null case.
        if (nextGame != null) {
            setNextGameSoldOut(nextGame.getEvent_sold_out()); // String from DB
        } else {
            setNextGameSoldOut(null);
        }

        // Return the View
        return view;
    }
    // Apply Buy Now button visibility based on nextGameSoldOut
    private void applyBuyNowVisibility() {
        // A value set before onCreateView is kept in the field without touching the view, though
        // onCreateView then replaces it with the value read from the database.
        if (bt_buy_now == null) return; // layout not ready yet

        if (nextGameSoldOut == null) {
            bt_buy_now.setVisibility(View.GONE);
            return;
        }

        // Show only if NOT sold out
        if ("true".equalsIgnoreCase(nextGameSoldOut)) {
            bt_buy_now.setVisibility(View.GONE);
        } else if ("1".equals(nextGameSoldOut)) {
            bt_buy_now.setVisibility(View.GONE);
        }
        else {
            bt_buy_now.setVisibility(View.VISIBLE);
        }
    }

    // Update the variable and re-apply visibility
    public void setNextGameSoldOut(String nextGameSoldOut) {
        // Public so the host can push a new sold-out value; the button's visibility is recomputed
        // at once.
        this.nextGameSoldOut = nextGameSoldOut;
        applyBuyNowVisibility();
    }



    /**
     * Asks for a ticket link and hands the p and s query values to processTicket; the row-building
     * arguments are only passed through for the rebuild after an import.
     */
    private void showInputDialog(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Create an EditText and set hint text
        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setHint(getResources().getString(R.string.enter_ticket_link)); // Set hint text

        // Show the AlertDialog
        new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.add_ticket))
                .setMessage(getResources().getString(R.string.please_enter_ticket_link))
                .setView(input)
                .setPositiveButton(getResources().getString(R.string.submit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String userInput = input.getText().toString();
                        // Only emptiness is checked, so text of spaces alone reaches the URI parse
                        // and then fails the parameter check.
                        if (!userInput.isEmpty()) {
                            // Extract "p" and "s" parameters from the URL
                            Uri uri = Uri.parse(userInput);
                            // getQueryParameter returns the decoded value, so a link ending in
                            // "?p=abc&s=def" gives key1 "abc" and key2 "def"; either one missing
                            // or empty shows the invalid_link toast.
                            String key1 = uri.getQueryParameter("p");
                            String key2 = uri.getQueryParameter("s");
                            if (key1 != null && !key1.isEmpty() && key2 != null && !key2.isEmpty()) {
                                // Both "p" and "s" are present and not empty
                                processTicket(key1, key2, inflater, container, savedInstanceState);
                            } else {
                                // "p" or "s" parameter is missing or empty
                                Toast.makeText(getActivity(), getResources().getString(R.string.invalid_link), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            // Input is empty
                            Toast.makeText(getActivity(), getResources().getString(R.string.enter_valid_link), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setNegativeButton(getResources().getString(R.string.Cancel), null)
                .show();
    }

    /**
     * Offline, only a dialog is shown and nothing is sent. Online, the keys are posted with the
     * stored credentials under action "myticket", and the reply is saved as a local ticket with
     * the three outcomes below.
     */
    private void processTicket(String key1, String key2, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Check if there's an internet connection
        if (!application.isNetworkAvailable()) {
            // Show a dialog informing the user about the lack of internet
            new android.app.AlertDialog.Builder(requireContext())
                    .setTitle(R.string.no_internet)
                    .setMessage(R.string.no_internet_connection)
                    .setNegativeButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                    .show();

        } else {
            // Request the ticket with the provided keys from the API
            AsyncHttpClient client = new AsyncHttpClient();
            // The same endpoint serves "myticket", "purchases" and "check_tickets"; the action is
            // chosen by the action_request parameter.
            String API_URL = application.API_URL + "mobileapp/api.php";

            // Credentials come from the User row with id 1; without it the user is sent to
            // LoginActivity.
            User user = User.findById(User.class, 1L);
            if (user != null) {
                RequestParams params = new RequestParams();
                params.add("lg_email", user.getEmail());
                params.add("lg_psw", user.getPassword());
                params.add("key_1", key1);
                params.add("key_2", key2);
                params.add("action_request", "myticket");
                // The app version from resources is sent with each request to this endpoint.
                params.add("version", getResources().getString(R.string.version));

                // The handler runs later on the main thread, possibly after the user has left this
                // screen.
                client.post(API_URL, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // The fragment may have been detached before the reply arrived;
                        // getActivity and getResources below need it attached.
                        if (!isAdded()) return;
                        // The body is decoded as UTF-8 before JSON parsing; a body that is not
                        // JSON goes to the failure toast in the outer catch.
                        String responseBodyString = new String(responseBody, StandardCharsets.UTF_8);
                        try {
                            JSONObject jsonObject = new JSONObject(responseBodyString);

                            // check if the return is JsON Object
                            JSONObject ticket;
                            // "tickets" must be a JSON object; when it is missing or of another
                            // type, getJSONObject throws and the not-found dialog is shown
                            // instead.
                            try {
                                ticket = jsonObject.getJSONObject("tickets");
                            } catch (JSONException exception) {
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(R.string.ticket_not_found)
                                        .setMessage(R.string.enter_valid_link)
                                        .setNegativeButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                                        .show();
                                return; // Stop execution since there's no ticket data
                            }

                            // check if user needed to be login again
                            Boolean login_status = jsonObject.getBoolean("login_status");
                            // A missing login_status throws into the outer catch; when it is false
                            // LoginActivity is started, but this method still goes on and stores
                            // the ticket.
                            if (!login_status) {
                                // redirect to login-in page
                                Intent intent = new Intent(requireActivity(), LoginActivity.class);
                                startActivity(intent);
                            }

                            // optString yields "" for a missing key, so absent fields are stored
                            // as empty strings rather than failing the import.
                            String member_product_id = ticket.optString("member_product_id");
                            String owner = ticket.optString("member_fullname");
                            String fan_card = ticket.optString("ticket_koa_no");
                            // A fan-card value of "0" is stored as "-", which the row code uses to
                            // hide the value view; the else branch reads the same value again.
                            if (fan_card.equals("0")) {
                                fan_card = "-";
                            } else {
                                fan_card = ticket.optString("ticket_koa_no");
                            }
                            String scene = ticket.optString("orientation_name");
                            String gate = ticket.optString("gate_name");
                            String tribune = ticket.optString("stand_name");
                            String row = ticket.optString("row_name");
                            String seatName = ticket.optString("ticket_seat");
                            String barcode = ticket.optString("ticket_barcode");
                            // These locals shadow the method's key1 and key2, so the stored ticket
                            // keeps the keys from the server's reply, not the ones typed in.
                            String key1 = ticket.optString("ticket_sms_key_1");
                            String key2 = ticket.optString("ticket_sms_key_2");
                            String invoice_id = ticket.optString("invoice_id");
                            String product_ID = ticket.optString("product_id");
                            String product_typeCategoryId = ticket.optString("product_type_category_id");
                            String row_id = ticket.optString("row_id");
                            String seatId = ticket.optString("seat");
                            // Set the expiration date (keep as string)
                            String expiration_datetime_no_format = "2024-12-31 23:59:59"; // format is nessesary

                            String d = ticket.optString("event_d");
                            String h = ticket.optString("event_h");
                            // The event time is the server's date and hour joined by a space and
                            // is later parsed as "dd/MM/yyyy HH:mm", so the two parts must have
                            // those shapes for the row to show them. The fixed expiration string
                            // above is stored as it is; the list query filters on
                            // event_datetime_no_format instead.
                            String eventTime = d + " " + h;


                            String match_name = ticket.optString("event_name");
                            // replaceAll treats "<br/>" as a regular expression that here matches
                            // only that literal tag, turning each into a line break in the match
                            // name.
                            match_name = match_name.replaceAll("<br/>", "\n");

                            String event_name = ticket.optString("product_type_name");
                            String event_type = ticket.optString("event_type");
                            String stadium = ticket.optString("stadium_name");
                            // The city fields are stored empty for imported tickets.
                            String from_city = "";
                            String to_city = "";
                            String home_team_name = ticket.optString("h_team_name");
                            String home_team_logo = ticket.optString("h_logo");
                            String away_team_name = ticket.optString("a_team_name");
                            String away_team_logo = ticket.optString("a_logo");
                            String event_type_logo = ticket.optString("event_type_logo");
                            String event_datetime_no_format = ticket.optString("event_datetime_no_format");
                            String event_id = ticket.optString("event_id");
                            String home_team_has_stars = ticket.optString("home_team_has_stars");
                            String away_team_has_stars = ticket.optString("away_team_has_stars");
                            // The local id is the barcode and event id concatenated and read as a
                            // long, the same key the row tap uses to open the dialog.
                            Ticket local_ticket = Ticket.findById(Ticket.class, Long.parseLong(barcode + event_id));

                            // need to check if exists else add it
                            Ticket new_ticket = new Ticket(member_product_id, owner, fan_card, scene, gate, tribune, row, seatName, barcode, key1, key2, invoice_id, product_ID, row_id, seatId, expiration_datetime_no_format, eventTime, match_name, event_name, event_type, stadium, from_city, to_city, home_team_name, home_team_logo, away_team_name, away_team_logo, event_type_logo, event_datetime_no_format, "false", event_id, product_typeCategoryId,"true", home_team_has_stars, away_team_has_stars);
                            // Setting the id makes save write this ticket under the composite key,
                            // so re-importing the same ticket targets the same row.
                            new_ticket.setId(Long.parseLong(barcode + event_id));
                            // A new ticket is saved with a success dialog; an existing hand-added
                            // one is overwritten with an update dialog; any other existing ticket
                            // is left as it is.
                            if (local_ticket == null) {
                                // need to show a message succesfull adding
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(R.string.success_import_ticket)
                                        .setMessage(R.string.success_import_ticket_in_wallet)
                                        .setNegativeButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                                        .show();
                                // The dialog does not block, so save runs right after show
                                // returns.
                                new_ticket.save();
                            } else if (Objects.equals(local_ticket.getManual_add(), "true")) {
                                // need to show a message succesfull adding
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(R.string.success_update_ticket)
                                        .setMessage(R.string.success_update_ticket_in_wallet)
                                        .setNegativeButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                                        .show();
                                // save() replaces the row with this id; Ticket has no unique
                                // column, so update() would overwrite every stored ticket.
                                new_ticket.save();
                            }else{
                                // Reached when the stored ticket's manual_add is anything but
                                // "true"; nothing is written in this case.
                                new AlertDialog.Builder(getActivity())
                                        .setTitle(R.string.already_import_ticket)
                                        .setMessage(R.string.already_import_ticket_in_wallet)
                                        .setNegativeButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                                        .show();
                            }

                            // Rebuilt after every parsed reply, whatever the outcome, so an added
                            // or replaced ticket shows up at once.
                            refreshTicketList(inflater, container, savedInstanceState);

                        } catch (JSONException e) {
                            // A parse error, including a missing login_status, ends in this toast;
                            // nothing is saved when it happens before save.
                            Toast.makeText(getActivity(), getResources().getString(R.string.failed_import_ticket), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        if (!isAdded()) return;
                        // Network or HTTP errors only toast; no ticket is stored.
                        Toast.makeText(getActivity(), getResources().getString(R.string.failed_import_ticket), Toast.LENGTH_SHORT).show();
                    }
                });


            } else { // user not found and redirect to login page
                // redirect to login page
                Intent intent = new Intent(requireActivity(), LoginActivity.class);
                // Reached when there is no User row with id 1; the toast is shown after the login
                // screen is started.
                startActivity(intent);
                Toast.makeText(getActivity(), "User not found", Toast.LENGTH_SHORT).show();
            }

        }
    }
    /**
     * Entry point for the host activity. The inflater comes from the current context and the
     * container from the parent of the fragment's view, or null before the view exists; before
     * onCreateView the null swipeRefreshLayout makes loadTickets throw, and the exception is only
     * printed.
     */
    public void loadTicketsFromActivity() {
        try {
            LayoutInflater inflater = LayoutInflater.from(requireContext());
            View contentView = getView();
            ViewGroup container = contentView != null ? (ViewGroup) contentView.getParent() : null;
            loadTickets(inflater, container, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Reads every stored ticket, posts "purchases" and gives that reply to Synchronizer, then
     * posts "check_tickets" with keys of the tickets held before the refresh and deletes those
     * whose barcodes the server returns. The spinner is on for the whole chain.
     */
    private void loadTickets(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Show the refresh indicator
        swipeRefreshLayout.setRefreshing(true);

        // Takes every stored ticket, past events included, unlike the date-filtered query used to
        // draw rows.
        List<Ticket> tickets = Ticket.listAll(Ticket.class);
        // A set, so tickets with identical key strings are sent once.
        Set<String> combinedValuesSetBefore = new HashSet<>();

        for (Ticket ticket : tickets) {
            String invoiceId = ticket.getInvoiceId() != null ? ticket.getInvoiceId() : "";
            String productId = ticket.getProductId() != null ? ticket.getProductId() : "";
            String rowId = ticket.getRowId() != null ? ticket.getRowId() : "";
            String seat = ticket.getSeat() != null ? ticket.getSeat() : "";
            String barcode = ticket.getBarcode() != null ? ticket.getBarcode() : "";

            // Null fields become "", so invoice "7", product "3", no row, seat "12" and barcode
            // "999" give "7-3--12-999".
            String uniqueValue = invoiceId + "-" + productId + "-" + rowId + "-" + seat + "-" + barcode;
            combinedValuesSetBefore.add(uniqueValue);
        }

        // The same endpoint is used again for the second request below.
        String API_URL = application.API_URL + "mobileapp/api.php";

        RequestParams params = new RequestParams();
        AsyncHttpClient client = new AsyncHttpClient();

        // Without the User row with id 1 there are no credentials to send, so the spinner is
        // stopped before the login screen opens.
        User user = User.findById(User.class, 1L);

        // Without a stored user, the user is sent to the login screen, as processTicket does.
        if (user == null) {
            swipeRefreshLayout.setRefreshing(false);
            startActivity(new Intent(requireActivity(), LoginActivity.class));
            return;
        }
        params.add("lg_email", user.getEmail());
        params.add("lg_psw", user.getPassword());
        params.add("action_request", "purchases");
        // The web language from the application is sent only with the purchases request.
        params.add("lang", application.webLang);
        params.add("version", getResources().getString(R.string.version));

        client.post(API_URL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Returns before stopping the spinner when the fragment was detached meanwhile.
                if (!isAdded()) return;
                String responseBodyString = new String(responseBody, StandardCharsets.UTF_8);
                try {
                    JSONObject jsonObject = new JSONObject(responseBodyString);

                    // A missing login_status throws into the catch below; when it is false
                    // LoginActivity is started, but the reply is still passed to Synchronizer and
                    // the second request is still made.
                    Boolean login_status = jsonObject.getBoolean("login_status");

                    if (!login_status) {
                        // redirect to login page
                        Intent intent = new Intent(requireActivity(), LoginActivity.class);
                        startActivity(intent);
                    }

                    // Runs before check_tickets; the deletion pass below walks the list read at
                    // the start of this method, not what the database holds after this call.
                    Synchronizer.update_tickets_with_remove(jsonObject, application.API_URL, getResources().getString(R.string.version));

                    // Keys are joined with commas, so two keys become "k1,k2" and an empty wallet
                    // sends "".
                    String concatenatedValues = TextUtils.join(",", combinedValuesSetBefore);

                    String API_URL = application.API_URL + "mobileapp/api.php";

                    // A new parameter set for the second request, which reuses the same client and
                    // the same credentials.
                    RequestParams params = new RequestParams();

                    // Add your concatenated string to the request parameters
                    params.add("tickets_barcodes", concatenatedValues);
                    params.add("lg_email", user.getEmail());
                    params.add("lg_psw", user.getPassword());
                    // The reply to this action is read as an array named "barcodes".
                    params.add("action_request", "check_tickets");
                    params.add("version", getResources().getString(R.string.version));

                    client.post(API_URL, params, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // As with the first reply, a detached fragment returns early and the
                            // spinner is not touched.
                            if (!isAdded()) return;
                            String response = new String(responseBody, StandardCharsets.UTF_8);
                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                // Retrieve the JSON array
                                JSONArray jsonArray = jsonObject.getJSONArray("barcodes");

                                // Put JSON array values into a Set
                                Set<String> barcodesSet = new HashSet<>();
                                // The returned barcodes are put in a set so each ticket below is
                                // checked with one lookup.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    barcodesSet.add(jsonArray.getString(i));
                                }

                                // Iterate through tickets and delete those with matching barcodes
                                for (Ticket ticket : tickets) {
                                    // Matching is on the barcode alone, although the request sent
                                    // the composite keys; only tickets read before the sync are
                                    // checked.
                                    if (ticket.getBarcode() != null && barcodesSet.contains(ticket.getBarcode())) {
                                        ticket.delete();
                                    }
                                }

                                // Now refresh the ticket list after deletions
                                refreshTicketList(inflater, container, savedInstanceState);

                                //NextGameSoldOut search
                                Next_Game nextGame = Next_Game.findById(Next_Game.class, 1L);  // use 1L (long)
                                // Read again after the sync so Buy Now follows whatever the
                                // database now holds for the next game.
                                if (nextGame != null) {
                                    setNextGameSoldOut(nextGame.getEvent_sold_out()); // String from DB
                                } else {
                                    setNextGameSoldOut(null);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Stops the spinner whether the check_tickets reply was handled or
                                // failed to parse; a missing "barcodes" array skips both the
                                // deletions and the rebuild.
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }

                        @Override
                        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                            // A failed check_tickets request leaves local tickets as they were
                            // after the sync and the rows as they were drawn before it.
                            throwable.printStackTrace(); // Print the exception stack trace for debugging
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });

                } catch (JSONException e) {
                    // Reached when the purchases reply is not JSON or lacks login_status; the user
                    // is sent to the login screen.
                    Intent intent = new Intent(requireActivity(), LoginActivity.class);
                                startActivity(intent);
                    // Otherwise the check_tickets answer stops the spinner.
                    swipeRefreshLayout.setRefreshing(false);
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable){
                // A failed purchases request changes nothing locally; only the spinner is stopped.
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Clears the table and draws the rows again from the same date-filtered query as onCreateView;
     * it is called after a delete, an import or a refresh, and needs the fragment attached because
     * it reads getActivity().
     */
    private void refreshTicketList(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Taken again in case the field is read later; getActivity() must be non-null here.
        application = ((PGS_MainApplication) getActivity().getApplication());
        // Clear the existing ticket views from the layout
        tl.removeAllViews();

        // Generate a TicketView for each ticket
        List<Ticket> tickets = Ticket.findWithQuery(Ticket.class, "SELECT * FROM Ticket WHERE date('now') <= date(eventdatetimenoformat, '+1 day') ORDER BY eventdatetimenoformat ASC, scanned ASC");

        // With no tickets left, for example after deleting the last one, the table and the total
        // are hidden and the empty state shown.
        if (tickets.isEmpty()){
            llNotickets.setVisibility(View.VISIBLE);
            tl.setVisibility(View.GONE);
            tvBelowTable.setVisibility(View.GONE);
        }else {
            // Set explicitly because an earlier call may have switched to the empty state.
            llNotickets.setVisibility(View.GONE);
            tl.setVisibility(View.VISIBLE);
            tvBelowTable.setVisibility(View.VISIBLE);

            // Row ids restart at 0 on each rebuild, matching the positions in the new query
            // result.
            int count = 0;
            for (final Ticket ticket : tickets) {
                final TableRow tr = (TableRow) inflater.inflate(R.layout.ticket_row, null, false);



                // Each row's id is its 0-based position, as in onCreateView.
                tr.setId(count);
                count++;

                TextView ticket_type = tr.findViewById(R.id.tv_ticket_type);
                TextView cso_value = tr.findViewById(R.id.tv_cso_value);
                TextView date = tr.findViewById(R.id.tv_date);
                TextView time = tr.findViewById(R.id.tv_time);
                ImageView iv_team_1 = tr.findViewById(R.id.iv_team_logo_1);
                ImageView iv_team_2 = tr.findViewById(R.id.iv_team_logo_2);
                TextView tv_gate = tr.findViewById(R.id.tv_gate);
                TextView tv_seat1 = tr.findViewById(R.id.tv_seat1);
                TextView tv_seat2 = tr.findViewById(R.id.tv_seat2);
                LinearLayout ll_tv_vs = tr.findViewById(R.id.ll_tv_vs);
                LinearLayout ll_iv_team_logo_2 = tr.findViewById(R.id.ll_iv_team_logo_2);
                ImageView event_logo = tr.findViewById(R.id.iv_event_logo);
                ImageView trashcan = tr.findViewById(R.id.trashcan);

                // The count grows as rows are added, so the last row leaves the full total, just
                // as in onCreateView.
                tvBelowTable.setText(getString(R.string.total_tickets)+count);

                // The same event-type rule as in onCreateView picks the single-logo layout.
                if (Objects.equals(ticket.getEventType(), "25") || Objects.equals(ticket.getEventType(), "24") || Objects.equals(ticket.getEventType(), "55") || (Objects.equals(ticket.getEventType(), "27") && Objects.equals(ticket.getAway_team_name(), ticket.getHome_team_name()))) {
                    ll_tv_vs.setVisibility(View.GONE);
                    ll_iv_team_logo_2.setVisibility(View.GONE);
                }

                if (ticket != null) {

                    String etd = ticket.getEventDateTime();
                    SimpleDateFormat originalFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM", Locale.getDefault()); // New formatter for dd/MM
                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault()); // New formatter for HH:mm

                    if (Objects.equals(ticket.getManual_add(), "true")) {
                        trashcan.setVisibility(View.VISIBLE);
                    }

                    try {
                        // Same pattern and the same "Error" fallback as the first build of the
                        // rows.
                        Date parsedDate = originalFormat.parse(etd);
                        if (parsedDate != null) {
                            String datePart = dateFormat.format(parsedDate);
                            String timePart = timeFormat.format(parsedDate);
                            date.setText(datePart + ", "); // Set date part
                            time.setText(timePart); // Set time part
                        } else {
                            date.setText("Invalid date");
                            time.setText("Invalid time");
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                        date.setText("Error");
                        time.setText("Error");
                    }

                    ticket_type.setText(ticket.getTicketType());
                    // "-" means no fan-card value; INVISIBLE keeps the row's spacing.
                    if (!Objects.equals(ticket.getCsoNumber(), "-"))
                        cso_value.setText(ticket.getCsoNumber());
                    else cso_value.setVisibility(View.INVISIBLE);

                    // Scanned tickets fade to 20% opacity; unscanned ones are set back to full
                    // because views are rebuilt.
                    if(Objects.equals(ticket.getScanned(), "true")){
                        tr.setAlpha(0.2f);
                    }else{
                        tr.setAlpha(1f);
                    }

                    // Needs at least four "/"-separated parts, as in onCreateView; "A/12/5/7"
                    // shows "A" and "12/5/7".
                    String seatid = ticket.getSeatId();
                    String[] parts = seatid.split("/");
                    String first = parts[0];
                    String second = parts[1] + "/" + parts[2] + "/" + parts[3];

                    tv_seat1.setText(first);
                    tv_seat2.setText(second);
                    tv_gate.setText(getString(R.string.gate_with_space)+" "+ticket.getGate());

                    // Logo paths are appended to the application's base address.
                    String URL=((PGS_MainApplication) getActivity().getApplication()).URL;

                    ImageLoader.getInstance().displayImage(URL + ticket.getHome_team_logo(), iv_team_1,
                            new DisplayImageOptions.Builder()
                                    .cacheInMemory(true)
                                    .cacheOnDisk(true)
                                    .considerExifParams(true)
                                    .displayer(new FadeInBitmapDisplayer(300))
                                    .build());


                    ImageLoader.getInstance().displayImage(URL + ticket.getAway_team_logo(), iv_team_2,
                            new DisplayImageOptions.Builder()
                                    .cacheInMemory(true)
                                    .cacheOnDisk(true)
                                    .considerExifParams(true)
                                    .displayer(new FadeInBitmapDisplayer(300))
                                    .build());

                    // Resize home team logo if it has stars
                    try {
                        String homeHasStars = ticket.getHome_team_has_stars();
                        if (homeHasStars != null && (homeHasStars.equalsIgnoreCase("true") || homeHasStars.equals("1"))) {
                            android.view.ViewGroup.LayoutParams lp = iv_team_1.getLayoutParams();
                            if (lp != null) {
                                lp.width = dp(35);
                                lp.height = dp(35);
                                iv_team_1.setLayoutParams(lp);
                                iv_team_1.requestLayout();
                            }
                        }
                    } catch (Exception ignored) {}

                    // Resize away team logo if it has stars
                    try {
                        String awayHasStars = ticket.getAway_team_has_stars();
                        if (awayHasStars != null && (awayHasStars.equalsIgnoreCase("true") || awayHasStars.equals("1"))) {
                            android.view.ViewGroup.LayoutParams lp = iv_team_2.getLayoutParams();
                            if (lp != null) {
                                lp.width = dp(35);
                                lp.height = dp(35);
                                iv_team_2.setLayoutParams(lp);
                                iv_team_2.requestLayout();
                            }
                        }
                    } catch (Exception ignored) {}


                    ImageLoader.getInstance().displayImage(URL + ticket.getEvent_type_logo(), event_logo,
                            new DisplayImageOptions.Builder()
                                    .cacheInMemory(true)
                                    .cacheOnDisk(true)
                                    .considerExifParams(true)
                                    .displayer(new FadeInBitmapDisplayer(300))
                                    .build());
                }
                // Only hand-added tickets get a delete handler; the handler rebuilds the list
                // through this same method.
                if (ticket.getManual_add() != null) {
                    if (ticket.getManual_add().equals("true")) {

                        // After confirmation the ticket is removed from the database and this
                        // method runs again with the same inflater and container.
                        trashcan.setOnClickListener(v -> {
                            new android.app.AlertDialog.Builder(requireContext())
                                    .setTitle(R.string.delete_ticket)
                                    .setMessage(R.string.confirm_delete_ticket)
                                    .setPositiveButton(R.string.delete, (dialog, which) -> {
                                        // Remove from DB
                                        Ticket.delete(ticket);
                                        // Rebuild the list, so the total and the empty state follow
                                        refreshTicketList(inflater, container, savedInstanceState);
                                    })
                                    .setNegativeButton(R.string.Cancel, (dialog, which) -> dialog.dismiss())
                                    .show();
                        });
                    }
                }

                // The ticket graphic in the row carries both the tap and the long-press handlers,
                // as in onCreateView.
                TicketView ticketView = tr.findViewById(R.id.ticketView);


                // Set a click listener for the ticket view
                ticketView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The shared flag blocks a second dialog until the current one is
                        // dismissed.
                        if (!ticket_dialog_shown) {
                            ticket_dialog_shown = true;

                            // Dim the background
                            view.setAlpha(0.05f);

                            // As in the first rows, the brightness is raised while the dialog shows.
                            // The dialog is shown through the parent fragment manager rather than the
                            // activity's.
                            setBrightnessHigh();
                            // Same composite id as processTicket stores, so the dialog finds this
                            // ticket's row.
                            TicketsPagerFragment ticketDialog = new TicketsPagerFragment(Long.parseLong(ticket.getBarcode()+ticket.getEventid()));
                            ticketDialog.setOnDialogDismissListener(new TicketsPagerFragment.OnDialogDismissListener() {
                                @Override
                                public void onDialogDismiss() {
                                    // Restore the background transparency
                                    restoreBrightness();
                                    view.setAlpha(1.0f);
                                    ticket_dialog_shown = false;
                                }
                            });
                            ticketDialog.show(getParentFragmentManager(), "ticketDialog");


                        } // not showing yet
                    }
                });

                // Set a long click listener to share the ticket link
                ticketView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Shares the same p and s link shape that the add dialog accepts.
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        // Keys come from the stored ticket, which for imports are the values the
                        // server returned.
                        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.Url)+"el/myticket/?p=" + ticket.getKey1() + "&s=" + ticket.getKey2());


                        startActivity(Intent.createChooser(shareIntent, "Share link using"));
                        return false; // Return false so the click listener will also be called
                    }
                });

                // Add the ticket view to the layout
                tl.addView(tr);
            } // for loop
        } // else table rendering

    }

    /**
     * Consent is asked each time; Yes opens the image picker and No only closes the dialog.
     */
    private void presentImagePickerHelper(){
        new AlertDialog.Builder(requireContext())
                .setTitle(R.string.consent)
                .setMessage(R.string.fancard_consent)
                .setPositiveButton(R.string.Yes, (dialog, which) -> {
                   presentImagePicker();
                })
                .setNegativeButton(R.string.No, (dialog, which) -> {
                   dialog.dismiss();
                })
                .show();
    }

    private void presentImagePicker() {
        Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // The result comes back to onActivityResult under PICK_IMAGE_REQUEST.
        startActivityForResult(intent, PICK_IMAGE_REQUEST);
    }

    /**
     * Handles only the picker's result code; cancelling the picker gives RESULT_CANCELED and
     * nothing happens.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // All three conditions are needed; missing data or another request code is ignored.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == android.app.Activity.RESULT_OK && data != null) {
            Uri imageUri = data.getData();

            if (imageUri != null) {
                // Prompt the user to enter the fan card number
                promptForFanCardNumber(imageUri);
            } else {
                // Reached when the picker returned OK but without an image URI.
                Toast.makeText(getContext(), "No image selected", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Asks for a six-digit card number and saves the image under it; invalid input keeps the
     * dialog open with an error on the field.
     */
    private void promptForFanCardNumber(Uri imageUri) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(getString(R.string.enter_fan_card));

        // Create an EditText for the fan card number with hint
        final EditText input = new EditText(getContext());
        // The number keyboard restricts the characters, not the length; the length is checked on
        // save.
        input.setInputType(InputType.TYPE_CLASS_NUMBER); // Restrict to numbers
        input.setHint(getString(R.string.fan_card_number)); // Set hint text
        builder.setView(input);

        // Save button with null listener to allow custom validation
        builder.setPositiveButton(getString(R.string.save), null);

        // Cancel button closes the dialog
        builder.setNegativeButton(getString(R.string.Cancel), (dialog, which) -> dialog.cancel());

        // Created first so the positive button's handler can be replaced once it exists; a handler
        // set through the builder would close the dialog even on invalid input.
        AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialogInterface -> {
            // Buttons exist only after the dialog is shown, which is why this lookup is inside the
            // show listener.
            Button saveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            saveButton.setOnClickListener(view -> {
                // Get the fan card number
                String fanCardNumber = input.getText().toString().trim();


                if (!fanCardNumber.isEmpty()) {
                    try {
                        // Values over the int range throw NumberFormatException and get the same
                        // error as non-numbers.
                        int number = Integer.parseInt(fanCardNumber); // Parse the input to an integer
                        // Accepts 100000 to 999999 inclusive: "123456" passes and "12345" fails,
                        // while "0123456" parses to 123456 and passes but is stored under the key
                        // "0123456".
                        if (number < 100000 || number > 999999) { // Must be a 6-digit number
                            input.setError(getString(R.string.invalid_fan_card_number));
                        } else {
                            // Save the fan card number and image
                            saveImage(imageUri, fanCardNumber);
                            // Dismissed only after saveImage returns; an override confirmation it
                            // opens appears as a separate dialog.
                            dialog.dismiss();
                        }
                    } catch (NumberFormatException e) {
                        // Handle the case where the input cannot be converted to an integer
                        input.setError(getString(R.string.invalid_fan_card_number));
                    }
                }else {
                    // Show error if the input is empty
                    input.setError(getString(R.string.invalid_fan_card_number));
                }
            });
        });

        dialog.show();
    }

    private void saveImage(Uri imageUri, String fanCardNumber) {

        // Counts the attempt before any work, so failures and declined overrides are counted too.
        NewFanCard++;

        // Loads the whole picked image as a bitmap; any failure in loading or in the preferences
        // lookup ends in the "Failed to save image" toast.
        try {
            // Get the bitmap from the URI
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(requireActivity().getContentResolver(), imageUri);

            // Check if the fan card number is already stored
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("FanCards", Context.MODE_PRIVATE);
            // The "FanCards" preferences map card numbers to images; an existing key asks before
            // overwriting.
            if (sharedPreferences.contains(fanCardNumber)) {
                // Show confirmation dialog for overriding
                confirmOverride(bitmap, fanCardNumber);
            } else {
                // Save the new fan card with the provided number
                saveNewFanCardImage(bitmap, fanCardNumber);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Failed to save image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Yes overwrites the stored image for this number; Cancel leaves the earlier image in place.
     */
    private void confirmOverride(Bitmap bitmap, String fanCardNumber) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(getString(R.string.are_you_sure))
                .setMessage(getString(R.string.you_already_fan_card) + " " + fanCardNumber + ". " + getString(R.string.do_you_want_override))
                .setPositiveButton(getString(R.string.yes_override), (dialog, which) -> {
                    // Override the existing fan card image
                    saveNewFanCardImage(bitmap, fanCardNumber);
                })
                .setNegativeButton(getString(R.string.Cancel), (dialog, which) -> {
                    dialog.cancel();
                })
                .show();
    }

    /**
     * Stores the bitmap as JPEG at quality 100, Base64-encoded, under the card number in the
     * "FanCards" preferences.
     */
    private void saveNewFanCardImage(Bitmap bitmap, String fanCardNumber) {
        try {
            // Convert to Base64 string
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The whole image is compressed in memory at full quality before encoding.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            // Base64.DEFAULT inserts line breaks into the output, which any reader of this value
            // has to decode with the same library.
            String base64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

            // Save in SharedPreferences
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("FanCards", Context.MODE_PRIVATE);
            // The "FanCards" file is private to the app.
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Writing to an existing key replaces the previous image for that card number.
            editor.putString(fanCardNumber, base64); // Save with fan card number as the key
            // apply writes to disk in the background; the in-memory preferences see the new value
            // at once.
            editor.apply();

            Toast.makeText(getContext(), getString(R.string.fan_card_saved), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Failed to save Fan Card", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds nothing to the base behaviour; all view setup happens in onCreateView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    /**
     * Reports how many save attempts this fragment instance has made.
     */
    public Integer getNewFanCard() {
        return NewFanCard;
    }

    /**
     * Converts dp to pixels by multiplying by the screen density and rounding: 35 at density 1.5
     * gives 52.5, which Math.round makes 53.
     */
    private int dp( int v){
        return Math.round(v * getResources().getDisplayMetrics().density);
    }
}
