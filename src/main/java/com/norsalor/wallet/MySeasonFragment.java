package com.norsalor.wallet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.norsalor.wallet.Objects.Season;
import com.norsalor.wallet.Objects.User;
import com.rd.PageIndicatorView;

import cz.msebera.android.httpclient.Header;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySeasonFragment extends Fragment {

    private ViewPager.OnPageChangeListener pagerListener;
    // Ενημέρωση της μεταβλητής favoriteButton τύπου MaterialButton
    private static MaterialButton favoriteButton;
    private static TextView noFavoritesTextView; // Κείμενο όταν δεν υπάρχουν αγαπημένα
    private static LinearLayout llNoSeasons; // Διάταξη για "Δεν Υπάρχουν Αγαπημένα"

    private static TextView tv_noseasons_sub;

    private SwipeRefreshLayout swipeRefreshLayout;

    public static boolean isFavorite = true; // Προεπιλεγμένο: Εμφάνιση Αγαπημένων

    private View rootView;

    private GestureDetector gestureDetector;
    private static ViewPager viewPager;
    private static MyPagerAdapter adapter;
    public static boolean isBrightnessMax = false;
    public static float originalBrightness = -1f;

    /**
     * Listener interface for brightness changes.
     */
    public interface BrightnessListener {
        void onBrightnessChanged(boolean isMax);
    }


    private BrightnessListener brightnessListener;

    private MaterialSwitch favoriteSwitch;
    private boolean suppressSwitchCallback;

    // Factory για δημιουργία νέου instance του MySeasonFragment
    public static MySeasonFragment newInstance() {
        MySeasonFragment fragment = new MySeasonFragment();
        Bundle args = new Bundle();
        // Δεν υπάρχουν παράμετροι για τα Favorites
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_season, container, false);
        return rootView;
    }

    public void setBrightnessHigh() {
        if (!isBrightnessMax && getActivity() != null) {
            Window window = getActivity().getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            originalBrightness = layoutParams.screenBrightness;
            layoutParams.screenBrightness = 1f;
            window.setAttributes(layoutParams);
            isBrightnessMax = true;
        }
    }

    public void restoreBrightness() {
        if (isBrightnessMax && getActivity() != null) {
            Window window = getActivity().getWindow();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.screenBrightness = originalBrightness;
            window.setAttributes(layoutParams);
            isBrightnessMax = false;
        }
    }

    public boolean noSeasonsAvailable()
    {
        int seasons = (int) Season.count(Season.class);

        return seasons==0;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        restoreBrightness();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        noFavoritesTextView = view.findViewById(R.id.tv_noseasons_main);
        tv_noseasons_sub = view.findViewById(R.id.tv_noseasons_sub);
        llNoSeasons = view.findViewById(R.id.ll_noseasons);

        viewPager = view.findViewById(R.id.viewPager);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        PageIndicatorView pageIndicatorView = view.findViewById(R.id.pageIndicatorView);

        adapter = new MyPagerAdapter(getChildFragmentManager(), isFavorite); // Αναφορά στη στατική μεταβλητή
        viewPager.setAdapter(adapter);

        pageIndicatorView.setViewPager(viewPager);
        attachPagerSync();

        // Αρχικοποίηση του κουμπιού Αγαπημένα
        favoriteButton = view.findViewById(R.id.favoritebutton); // Χρησιμοποιήστε το ID από το fragment_my_season.xml

        if (favoriteButton != null) {
            favoriteButton.setEnabled(false);
            favoriteButton.setVisibility(View.GONE);
        }

        // Αρχικοποίηση του MaterialSwitch
        favoriteSwitch = new MaterialSwitch(requireContext());
        favoriteSwitch.setChecked(isFavorite);
        favoriteSwitch.setShowText(false); // Hide the selection state text next to the thumb

        // Επιθυμητές χρωματικές κλίμακες: Checked -> #D32F2F, Unchecked -> #9E9E9E
        int colorChecked = 0xFFD32F2F; // ARGB
        int colorUnchecked = 0xFF9E9E9E; // ARGB

        // Track color is the main color governing the colored portion of the switch.
        // So we assign 'colorUnchecked' to unchecked and 'colorChecked' to checked.
        android.content.res.ColorStateList trackTint = new android.content.res.ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked},
                        new int[]{}
                },
                new int[]{
                        colorChecked,
                        colorUnchecked
                }
        );

        // Set the decoration tint to the same colors as the track
        android.content.res.ColorStateList trackDecorationTint = new android.content.res.ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked},
                        new int[]{}
                },
                new int[]{
                        colorChecked,
                        colorUnchecked
                }
        );


        // Assign the thumb to be white in all states
        android.content.res.ColorStateList thumbColorState = new android.content.res.ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked},
                        new int[]{}
                },
                new int[]{
                        0xFFFFFFFF,
                        0xFFFFFFFF
                }
        );

        android.content.res.ColorStateList heartTintState = new android.content.res.ColorStateList(
                new int[][]{
                        new int[]{android.R.attr.state_checked},
                        new int[]{}
                },
                new int[]{
                        colorChecked,
                        colorUnchecked
                }
        );

        favoriteSwitch.setTrackTintList(trackTint);
        favoriteSwitch.setTrackDecorationTintList(trackDecorationTint);
        favoriteSwitch.setThumbTintList(thumbColorState);

        favoriteSwitch.setThumbIconDrawable(AppCompatResources.getDrawable(requireContext(), R.drawable.ic_heart_filled));
        favoriteSwitch.setThumbIconTintList(heartTintState);


        // Προσθήκη του Switch στη διάταξη, τοποθετώντας το στη θέση του κουμπιού
        if (favoriteButton != null) {
            ViewGroup parent = (ViewGroup) favoriteButton.getParent();
            if (parent != null) {
                int index = parent.indexOfChild(favoriteButton);
                ViewGroup.LayoutParams params = favoriteButton.getLayoutParams();
                parent.addView(favoriteSwitch, index, params);
            }
        }

        favoriteSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (suppressSwitchCallback) {
                return;
            }
            if (isFavorite == isChecked) {
                return;
            }
            isFavorite = isChecked;
            adapter.setFavorite(isFavorite);
            if (isFavorite) {
                adapter.removePageFromStart();
            }

            adapter.initializeLists();
            adapter.notifyDataSetChanged();

            viewPager.setCurrentItem(0, false);

            // ΚΑΙ ΕΔΩ: Καθαρό set χωρίς swap
            setadapter();

            updateNoFavoritesTextView();
            attachPagerSync();
        });

        // Αν δεν υπάρχουν favorites, επιβάλλουμε isFavorite = false ώστε το switch να μπει μόνο του στο ωχρό
        int favorites = (int) Season.count(Season.class, "favorite = 'Yes'", null);
        if (favorites == 0) {
            isFavorite = false;
            adapter.setFavorite(false);
            suppressSwitchCallback = true;
            favoriteSwitch.setChecked(false);
            suppressSwitchCallback = false;
            // Για να φορτώσει το adapter σωστά
            setadapter();
        }

        // Αρχικοποίηση του κουμπιού Αγαπημένα
        updateFavoriteButton(favoriteButton);

        // Ρύθμιση του onRefreshListener για το SwipeRefreshLayout
        swipeRefreshLayout.setOnRefreshListener(() -> {

            if (!((PGS_MainApplication) getActivity().getApplication()).isNetworkAvailable()) {
                new AlertDialog.Builder(requireContext())
                        .setTitle(R.string.no_internet)
                        .setMessage(R.string.no_internet_connection)
                        .setNegativeButton(R.string.ok,
                                (dialog, which) -> dialog.dismiss())
                        .show();
                swipeRefreshLayout.setRefreshing(false);
                return;
            }

            // Εδώ λαμβάνουμε τα νέα εισιτήρια και ενημερώνουμε το viewPager
            loadSeasons();
        });

        updateNoFavoritesTextView();
        attachPagerSync();
    }


    public void loadSeasonsFromActivity() {
        // Αυτή η μέθοδος θα καλείται από την activity για να φορτώσει εισιτήρια
        loadSeasons();
    }


    public void loadSeasons() {
        // Έναρξη του SwipeRefreshLayout για να δείξει ότι η φόρτωση έχει αρχίσει
        swipeRefreshLayout.setRefreshing(true);

        List<Season> tickets = Season.listAll(Season.class);

        Set<String> seasonKeysBefore = new HashSet<>();
        for (Season t : tickets) {

            String invoice_id = t.getInvoice_id() != null ? t.getInvoice_id() : "";
            String product_id = t.getProduct_id() != null ? t.getProduct_id() : "";
            String row_id = t.getRow_id() != null ? t.getRow_id() : "";
            String seat_id = t.getSeat_id() != null ? t.getSeat_id() : "";
            String barcode = t.getBarcode() != null ?t.getBarcode(): "";

            seasonKeysBefore.add(invoice_id+"-"+product_id+"-"+row_id+"-"+seat_id+"-"+barcode);
        }

        PGS_MainApplication app = (PGS_MainApplication) getActivity().getApplication();
        String url = app.API_URL + "mobileapp/api.php";
        RequestParams params = new RequestParams();
        AsyncHttpClient httpClient = new AsyncHttpClient();

        User myuser = User.findById(User.class, 1L);

        // Without a stored user, the user is sent to the login screen, as the tickets tab does.
        if (myuser == null) {
            swipeRefreshLayout.setRefreshing(false);
            startActivity(new Intent(requireActivity(), LoginActivity.class));
            return;
        }
        params.add("lg_email", myuser.getEmail());
        params.add("lg_psw", myuser.getPassword());
        params.add("action_request", "purchases");
        params.add("lang", app.webLang);
        params.add("version", this.getResources().getString(R.string.version));

        httpClient.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (!isAdded()) return;
                String result2 = new String(responseBody, StandardCharsets.UTF_8);

                try{
                    JSONObject jsonResponse = new JSONObject(result2);

                    Synchronizer.update_seasons(jsonResponse);

                    String query = TextUtils.join(",", seasonKeysBefore);

                    String url2 = app.API_URL + "mobileapp/api.php";
                    RequestParams params2 = new RequestParams();
                    params2.add("tickets_barcodes",query);
                    params2.add("lg_email", myuser.getEmail());
                    params2.add("lg_psw", myuser.getPassword());
                    params2.add("action_request", "check_tickets");
                    params2.add("version", MySeasonFragment.this.getResources().getString(R.string.version));

                    httpClient.post(url2, params2, new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            if (!isAdded()) return;
                            String result = new String(responseBody, StandardCharsets.UTF_8);

                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                JSONArray jsonArray = jsonObject.getJSONArray("barcodes");

                                Set<String> barcodesSet = new HashSet<>();

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    barcodesSet.add(jsonArray.getString(i));
                                }

                                // Διαγραφή από τη βάση των εισιτηρίων που επέστρεψε ο server
                                for (Season ticket : tickets) {
                                    if (ticket.getBarcode() != null && barcodesSet.contains(ticket.getBarcode())) {
                                        // Διαγραφή από το database
                                        ticket.delete();
                                    }
                                }

                                // Ενημέρωση του UI μέσα από τον ίδιο τον Fragment για τυχών removals
                                refreshSeasonList();

                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            error.printStackTrace();
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });


                } catch (JSONException e) {
                    // Χειρισμός σφάλματος
                    // Τέλος της φόρτωσης (SwipeRefreshLayout); otherwise the check_tickets answer ends it
                    swipeRefreshLayout.setRefreshing(false);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Τέλος της φόρτωσης και σε σφάλμα
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    public void refreshSeasonList() {

        adapter.initializeLists();
        viewPager.setAdapter(adapter);
        attachPagerSync();

        // Υπολογισμός συνολικών αγαπημένων
        int favorites = (int) Season.count(Season.class, "favorite = 'Yes'", null);

        // Εάν διαγράφηκαν όλα τα αγαπημένα, ρίχνουμε μόνα τους το isFavorite και το switch
        if (favorites == 0) {
            isFavorite = false;
            adapter.setFavorite(false);
            suppressSwitchCallback = true;
            favoriteSwitch.setChecked(false);
            suppressSwitchCallback = false;

            updateFavoriteButton(favoriteButton);
            updateNoFavoritesTextView();
            setadapter();
            attachPagerSync();
        } else {
            updateNoFavoritesTextView();
            attachPagerSync();
        }
    }



    private void enableDisableSwipeRefresh(boolean enable) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(enable);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Όταν το Fragment εμφανίζεται, επαναφέρουμε τον OnTouchListener
            viewPager.setOnTouchListener(new View.OnTouchListener() {

                private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
                    private static final int SWIPE_THRESHOLD = 100;
                    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

                    @Override
                    public boolean onDown(MotionEvent e) {
                        // Επιτρέπουμε την ανίχνευση άλλων χειρονομιών
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        int currentItem = viewPager.getCurrentItem();
                        Season season = Season.findById(Season.class, adapter.getSeasonId(currentItem));
                        // If the season exists, share its ticket link; otherwise, share an empty string
                        String shareLink = (season != null) ? getString(R.string.Url) + "el/myticket/?p="+ season.getKey1()+"&s="+season.getKey2() : "";

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain"); // Set the type of data to share
                        intent.putExtra(Intent.EXTRA_TEXT, shareLink); // Put the text to share
                        startActivity(Intent.createChooser(intent, "Share link using"));
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                        float diffY = e2.getY() - e1.getY();

                        if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                            if (diffY < -600 && isFavorite) { // Κάθετο Swipe Πάνω
                                removeCurrentPage(); // Διαγραφή της τρέχουσας σελίδας
                                return true; // Σύλληψη του γεγονότος
                            }
                        }
                        return false;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {

                        return false;
                    }
                };

                private GestureDetector gestureDetector = new GestureDetector(getContext(), gestureListener);

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Ελέγχεται πρώτα το gestureDetector για να δούμε αν πρόκειται για swipe
                    if (gestureDetector.onTouchEvent(event)) {
                        return true; // Επιστρέφουμε true αν η χειρονομία καταναλώθηκε
                    }

                    // handle the event
                    int action = event.getAction();
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            break;
                        case MotionEvent.ACTION_UP:
                            v.performClick();
                            break;
                    }

                    // Αν το onTouchEvent του GestureDetector δεν έχει καταναλώσει το γεγονός,
                    // επιστρέφουμε false για να διαδοθεί στο ViewPager.
                    return false;
                }


            });

        }
    }

    // Μέθοδος για τη διαγραφή της τρέχουσας σελίδας του ViewPager
    private void removeCurrentPage() {
        // Αποθήκευση της θέσης
        int currentItem = viewPager.getCurrentItem();

        // Μεταφορά και εξαφάνιση του ViewPager
        viewPager.animate()
                .translationY(-viewPager.getHeight()) // Μετακίνηση προς τα πάνω και εκτός οθόνης
                .alpha(0f) // Εξαφάνιση (alpha από 1 σε 0)
                .setDuration(300) // Διάρκεια animation
                .withEndAction(new Runnable() { // Τι θα συμβεί μετά την εξαφάνιση
                    @Override
                    public void run() {
                            if (adapter.getCount() > 0) {

                                int position = Math.min(currentItem, adapter.getCount() - 1);

                                viewPager.setAdapter(adapter); // Επαναφορά του adapter στον ViewPager
                                attachPagerSync();            // Επανασύνδεση των listeners
                                viewPager.setCurrentItem(position, false); // Χωρίς animation

                                // Τοποθέτηση εκτός οθόνης για την μελλοντική κίνηση
                                viewPager.setTranslationX(viewPager.getWidth());
                                if (adapter.getCount() == currentItem) {
                                    viewPager.setTranslationX(-viewPager.getWidth());
                                }
                                viewPager.setTranslationY(0); // Επαναφορά της αρχικής θέσης
                                viewPager.setAlpha(1); // Επαναφορά του alpha

                                // Κίνηση του ViewPager για να γεμίσει ολόκληρη την οθόνη
                                viewPager.animate()
                                        .translationX(0)
                                        .setDuration(300)
                                        .start();

                                // Αφαίρεση της σελίδας από τον adapter μετά την κίνηση
                                adapter.removePage(currentItem);

                                updateNoFavoritesTextView();
                                attachPagerSync();

                                adapter.reload();
                            }
                    }
                })
                .start(); // Έναρξη του animation
    }

    // Επανασύνδεση listeners πάνω στον ΤΡΕΧΟΝ adapter του ViewPager
    private void attachPagerSync() {
        if (viewPager == null || adapter == null) return;

        if (pagerListener != null) {
            viewPager.removeOnPageChangeListener(pagerListener);
        }

        pagerListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                try {
                    adapter.setCurrentPosition(position);
                    adapter.notifyBrightnessChanged(isBrightnessMax);
                } catch (Exception e) {
                    // Ignore
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Disable swipe refresh when user is swiping between MyFragment frames
                // (state == ViewPager.SCROLL_STATE_DRAGGING)
                // Enable it again when we are settled on a page (state == ViewPager.SCROLL_STATE_IDLE)
                enableDisableSwipeRefresh(state == ViewPager.SCROLL_STATE_IDLE);
            }
        };

        viewPager.addOnPageChangeListener(pagerListener);

        try {
            adapter.setCurrentPosition(viewPager.getCurrentItem());
            adapter.notifyBrightnessChanged(isBrightnessMax);
        } catch (Exception e) {
            // Ignore
        }
    }

    // Μέθοδος για ενημέρωση του κειμένου του κουμπιού Αγαπημένα
    private void updateFavoriteButton(MaterialButton favoriteButton) {
        if (isFavorite) {
            favoriteButton.setText(R.string.unfavorite); // Ανακοίνωση για Αφαίρεση
        } else {
            favoriteButton.setText(R.string.favorite); // Ανακοίνωση για Προσθήκη
        }
    }

    // Μέθοδος για ενημέρωση της TextView χειροκίνητα
    public static void updateNoFavoritesTextView() {
        if (adapter.getCount() == 0) {
            try {
                Activity activity = (Activity) viewPager.getContext();
                if (activity != null) {
                    Window window = activity.getWindow();
                    WindowManager.LayoutParams layoutParams = window.getAttributes();
                    layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                    window.setAttributes(layoutParams);
                    isBrightnessMax = false;
                }
                if (adapter != null) {
                    adapter.notifyBrightnessChanged(false);
                }
            } catch (Exception e) {
                // Ignore if context/window are not ready
            }
            viewPager.setVisibility(View.GONE);

            if (isFavorite) {
                // Μήνυμα όταν δεν υπάρχουν αγαπημένα
                noFavoritesTextView.setText(R.string.there_are_no_favorite_seasons);
                noFavoritesTextView.setVisibility(View.VISIBLE);
                llNoSeasons.setVisibility(View.VISIBLE);
                tv_noseasons_sub.setVisibility(View.GONE);
            } else {

                noFavoritesTextView.setVisibility(View.VISIBLE);
                llNoSeasons.setVisibility(View.VISIBLE);
                favoriteButton.setVisibility(View.GONE);
                tv_noseasons_sub.setVisibility(View.VISIBLE);
            }
        } else {
            viewPager.setVisibility(View.VISIBLE);
            if (favoriteButton != null) {
                favoriteButton.setVisibility(View.GONE);
            }
            noFavoritesTextView.setVisibility(View.GONE);
            llNoSeasons.setVisibility(View.GONE);
        }
    }

    public static void setadapter()
    {
        // Ενημέρωση του adapter
        viewPager.setAdapter(adapter); // Χρήση αναφοράς του adapter
    }


    public void setBrightnessListener(BrightnessListener listener) {
        this.brightnessListener = listener;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

    }
}
