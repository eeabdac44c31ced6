/*
 * Grid of link cells whose targets come from the first stored Links row. Each cell either opens
 * its URL inside an embedded web container through a fragment transaction or hands it to an
 * external browser, and cells with no URL are removed. The tickets cell uses a login URL built
 * from the stored user with id 1, and it is kept only when the Links row enables it and
 * PGS_MainApplication.epetrepse is true. A timestamp set when the web container is shown is
 * checked on resume and every minute while resumed. After 55 minutes the container is hidden and
 * the back stack is popped. A stored "buynowpressed" flag makes the fragment open the tickets
 * login URL once.
 */
package com.norsalor.wallet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.orm.SugarRecord;
import com.norsalor.wallet.Objects.Links;
import com.norsalor.wallet.Objects.User;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

public class SocialsFragment extends Fragment {

    /**
     * 55 × 60 × 1000 = 3,300,000 ms.
     */
    private static final long WEBVIEW_MAX_DURATION_MS = 55 * 60 * 1000L; // 55 minutes
    /**
     * Zero means the web container is not being timed. ShowFragmentContainerWeb sets it, and
     * HideFragmentContainerWeb resets it.
     */
    private long webViewShownAt = 0;
    private final Handler autoHideHandler = new Handler(Looper.getMainLooper());
    /**
     * Re-posts itself after every run, so one chain keeps checking each minute until onPause
     * removes it.
     */
    private final Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            checkAndAutoHideWebViewIfExpired();
            // Schedule next check after 1 minute
            autoHideHandler.postDelayed(this, 60 * 1000L); // 60 seconds
        }
    };

    /**
     * Only the hidden callback is invoked in this class, from HideFragmentContainerWeb.
     */
    public interface OnWebContainerVisibilityChange {
        void onWebContainerShown();
        void onWebContainerHidden();
    }
    private OnWebContainerVisibilityChange visibilityListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // If the attaching activity implements our listener, store it
        if (context instanceof OnWebContainerVisibilityChange) {
            // The listener is set only when the hosting activity implements the interface;
            // otherwise hide events go unreported.
            visibilityListener = (OnWebContainerVisibilityChange) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment no longer holds the activity once detached.
        visibilityListener = null;
    }


    private GridLayout gridLayout;
    public View rootView;
    private PGS_MainApplication application;
    private SharedPreferences sharedPref;

    public FrameLayout fragmentContainerWeb;
    /**
     * Returns the digest as 32 lowercase hex characters. Each byte is masked to 0–255 and padded
     * to two digits: byte 5 gives "05", and byte -1 becomes 255 and gives "ff". It returns null if
     * no MD5 provider exists, and the string bytes use the platform default charset.
     */
    public static String md5(String input) {
        try {
            // Create MD5 Hash
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] messageDigest = md.digest(input.getBytes());

            // Convert bytes to hexadecimal format
            StringBuilder hexString = new StringBuilder();
            for (byte b : messageDigest) {
                String hex = Integer.toHexString(0xFF & b);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
            }
        }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_socials, container, false);
        rootView = view;

        // View references
        fragmentContainerWeb = view.findViewById(R.id.fragment_container_web);

        // Find the GridLayout
        gridLayout = view.findViewById(R.id.gridLayout);

        // setupUI needs the views found just above, and it sets the application field that
        // openLink relies on later.
        setupUI(view);

        return view;
    }



    /**
     * Runs from onResume, onHiddenChanged and onTabSelectedFromBottomNav, so the flag can be
     * noticed on any of these paths. It opens through openLink, which uses the application field
     * set in setupUI.
     */
    private void handleBuyNowResumeIfNeeded() {
        if (sharedPref == null) {
            sharedPref = requireActivity().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
        }

        boolean returningFromBuyNow = sharedPref.getBoolean("buynowpressed", false);
        if (!returningFromBuyNow) {
            return;
        }

        // The flag is cleared before anything else, so it triggers only once even when no stored
        // user exists and nothing is opened.
        sharedPref.edit().putBoolean("buynowpressed", false).apply();

        User loggedInUser = User.findById(User.class, 1L);
        String openUrl = null;
        if (loggedInUser != null) {
            PGS_MainApplication app = (PGS_MainApplication) requireActivity().getApplication();
            // The email is URI-encoded, and the password is sent as its MD5 hex from md5 below.
            String hashedLoginUrl = app.API_URL + "mobilesite/login.auth.php"
                    + "?lg_email=" + Uri.encode(loggedInUser.getEmail())
                    + "&lg_psw=" + md5(loggedInUser.getPassword());

            String currentLang = Locale.getDefault().getLanguage();
            String endUrl = "";
            boolean isGreek = currentLang.equals("el");
            boolean isEnglish = currentLang.equals("en");
            // Only "el" and "en" add a lang parameter. Any other language, such as "de", gets just
            // the "#buy_match_tickets" fragment.
            if (isGreek) {
                endUrl = "&lang=el";
            } else if (isEnglish) {
                endUrl = "&lang=en";
            }
            endUrl = endUrl + "#buy_match_tickets";
            hashedLoginUrl = hashedLoginUrl + endUrl;
            openUrl = hashedLoginUrl;
        }

        if (openUrl != null) {
            openLink(openUrl);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Handle returning from Buy Now browser page
        handleBuyNowResumeIfNeeded();

        // Auto-hide the web container once it has been shown too long
        checkAndAutoHideWebViewIfExpired();
        // Removing first keeps repeated resumes from starting a second self-posting chain.
        autoHideHandler.removeCallbacks(autoHideRunnable);
        autoHideHandler.postDelayed(autoHideRunnable, 60 * 1000L);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops the minute checks while the fragment is not resumed; onResume checks again
        // straight away.
        autoHideHandler.removeCallbacks(autoHideRunnable);
    }


    // Re-check the Buy Now flag when this fragment becomes visible again.
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            handleBuyNowResumeIfNeeded();
        }
    }



    public void onTabSelectedFromBottomNav() {
        handleBuyNowResumeIfNeeded();
    }



    /**
     * Notifies the listener on every call, even when the container was already hidden. Resetting
     * the timestamp stops later expiry checks.
     */
    public void HideFragmentContainerWeb(){
        if (fragmentContainerWeb.getVisibility() == View.VISIBLE) {
            fragmentContainerWeb.setVisibility(View.GONE);  // Hide it
        }
        webViewShownAt = 0;

        if (visibilityListener != null) {
            visibilityListener.onWebContainerHidden();
        }
    }

    /**
     * Records the time the timer counts from. Unlike the hide method, it does not notify the
     * listener.
     */
    public void ShowFragmentContainerWeb(){
        if (fragmentContainerWeb.getVisibility() == View.GONE) {
            fragmentContainerWeb.setVisibility(View.VISIBLE);
        }
        webViewShownAt = System.currentTimeMillis();
    }

    private void checkAndAutoHideWebViewIfExpired() {
        // If fragmentContainerWeb is null (e.g. view destroyed) or not visible, do nothing
        if (fragmentContainerWeb == null || fragmentContainerWeb.getVisibility() != View.VISIBLE || webViewShownAt <= 0) {
            return;
        }
        // Example: shown at time T, a check at T + 3,300,000 ms or later hides the container.
        if (System.currentTimeMillis() - webViewShownAt >= WEBVIEW_MAX_DURATION_MS) {
            // Time to auto-hide
            HideFragmentContainerWeb(); // Notifies listener too
            // Also remove the web fragment from the back stack
            try {
                // Pops the web fragment that openLink added to the back stack; any exception here
                // is ignored.
                if (isAdded()) {
                    requireActivity().getSupportFragmentManager().popBackStack();
                }
            } catch (Exception e) { /* silent */ }
        }
    }


    /**
     * Uppercases with the default locale and does nothing if the id is not in the layout.
     */
    private void setTextUpper(View layout, int textViewId) {
        TextView textView = layout.findViewById(textViewId);
        if (textView != null && textView.getText() != null) {
            textView.setText(textView.getText().toString().toUpperCase());
        }
    }
    /**
     * Builds the tickets URL the same way handleBuyNowResumeIfNeeded does, then gives each cell
     * its URL. A cell receiving null or blank text is removed from the grid.
     */
    public void setupUI(View view) {

        fragmentContainerWeb = view.findViewById(R.id.fragment_container_web);

        // Initialize LinearLayouts
        LinearLayout layoutWebsite = view.findViewById(R.id.layout_website);
        LinearLayout layoutShop = view.findViewById(R.id.layout_shop);
        LinearLayout layoutKits = view.findViewById(R.id.layout_kits);
        LinearLayout layoutAccessories = view.findViewById(R.id.layout_accessories);
        LinearLayout layoutClothes = view.findViewById(R.id.layout_clothes);
        LinearLayout layoutFacebook = view.findViewById(R.id.layout_facebook);
        LinearLayout layoutInstagram = view.findViewById(R.id.layout_instagram);
        LinearLayout layoutTwitter = view.findViewById(R.id.layout_twitter);
        LinearLayout layoutYouTube = view.findViewById(R.id.layout_youtube);
        LinearLayout layoutTikTok = view.findViewById(R.id.layout_tiktok);
        LinearLayout layoutTelegram = view.findViewById(R.id.layout_telegram);
        LinearLayout layoutTickets = view.findViewById(R.id.layout_tickets);
        LinearLayout layoutViber = view.findViewById(R.id.layout_viber);

        // Convert TextView texts to uppercase
        setTextUpper(view, R.id.tv_website);
        setTextUpper(view, R.id.tv_shop);
        setTextUpper(view, R.id.tv_kits);
        setTextUpper(view, R.id.tv_accessories);
        setTextUpper(view, R.id.tv_clothes);
        setTextUpper(view, R.id.tv_facebook);
        setTextUpper(view, R.id.tv_instagram);
        setTextUpper(view, R.id.tv_twitter);
        setTextUpper(view, R.id.tv_youtube);
        setTextUpper(view, R.id.tv_tiktok);
        setTextUpper(view, R.id.tv_telegram);
        setTextUpper(view, R.id.tv_tickets);
        setTextUpper(view, R.id.tv_viber);

        List<Links> links = SugarRecord.listAll(Links.class);

        // openLink and openLinkExt read this field, so neither works before setupUI has run.
        application = (PGS_MainApplication)getActivity().getApplication();
        User loggedInUser = User.findById(User.class, 1L);
                String hashedLoginUrl = null;

                if (loggedInUser != null) {
                    // Create a hashed login URL
                    hashedLoginUrl = application.API_URL + "mobilesite/login.auth.php"
                            + "?lg_email=" + Uri.encode(loggedInUser.getEmail())
                            + "&lg_psw=" + md5(loggedInUser.getPassword());


                    String currentLang = Locale.getDefault().getLanguage();
                    String endUrl = "";
                    boolean isGreek = currentLang.equals("el");
                    boolean isEnglish = currentLang.equals("en");

                    if (isGreek) {
                        endUrl = "&lang=el";
                    } else if (isEnglish) {
                        endUrl = "&lang=en";
                    }
                    endUrl = endUrl + "#buy_match_tickets";
                    hashedLoginUrl = hashedLoginUrl + endUrl;
                    }

        // Only the first Links row is read, and a missing row counts as tickets disabled.
        boolean show_tickets = links != null && !links.isEmpty() && links.get(0).getShow_ticketing_site();
                // The non-short-circuit & evaluates both booleans. The URL survives only when both
                // are true, and otherwise it becomes null so the tickets cell is removed. With no
                // stored user it is already null.
                hashedLoginUrl = (show_tickets & PGS_MainApplication.epetrepse) ? hashedLoginUrl : null;

        // Tickets
        setupLayoutWithLink(layoutTickets, hashedLoginUrl, false);


        // With no Links rows every cell gets an empty URL, so all of them except possibly tickets
        // are removed.
        if (links != null && !links.isEmpty()) {
            Links firstLink = links.get(0);  // Access first row
            // Set up LinearLayouts with their URLs
            setupLayoutWithLink(layoutWebsite, firstLink.getWebsite(), false);
            setupLayoutWithLink(layoutShop, firstLink.getShop(), false);
            setupLayoutWithLink(layoutKits, firstLink.getKits(), false);
            setupLayoutWithLink(layoutAccessories, firstLink.getAccessories(), false);
            setupLayoutWithLink(layoutClothes, firstLink.getClothes(), false);
            setupLayoutWithLink(layoutFacebook, firstLink.getFacebook(), true);
            setupLayoutWithLink(layoutInstagram, firstLink.getInstagram(), true);
            setupLayoutWithLink(layoutTikTok, firstLink.getTiktok(), true);
            setupLayoutWithLink(layoutTelegram, firstLink.getTelegram(), true);
            setupLayoutWithLink(layoutTwitter, firstLink.getTwitter(), true);
            setupLayoutWithLink(layoutYouTube, firstLink.getYoutube(), true);
            setupLayoutWithLink(layoutViber, firstLink.getViber(), true);
        } else {
            // Set up LinearLayouts with their URLs
            setupLayoutWithLink(layoutWebsite, "", false);
            setupLayoutWithLink(layoutShop, "", false);
            setupLayoutWithLink(layoutKits, "", false);
            setupLayoutWithLink(layoutAccessories, "", false);
            setupLayoutWithLink(layoutClothes, "", false);
            setupLayoutWithLink(layoutFacebook, "", true);
            setupLayoutWithLink(layoutInstagram, "", true);
            setupLayoutWithLink(layoutTikTok, "", true);
            setupLayoutWithLink(layoutTelegram, "", true);
            setupLayoutWithLink(layoutTwitter, "", true);
            setupLayoutWithLink(layoutYouTube, "", true);
            setupLayoutWithLink(layoutViber, "", true);
        }
    }

    private void setupLayoutWithLink(LinearLayout layout, final String url, final boolean opensInBrowser) {
        // Null or whitespace-only URLs detach the cell from its parent, and it stays gone until
        // the view is built again.
        if (url == null || url.trim().isEmpty()) {
            // Remove the cell if the URL is empty
            removeCellFromParent(layout);
        } else {
            // Set up click listener if URL is valid
            layout.setOnClickListener(v -> {
                // The flag captured at setup decides the target: true hands the URL to an external
                // app, false loads it in the embedded container.
                if (opensInBrowser) {
                    openLinkExt(url);
                } else {
                    openLink(url);
                }
            });
        }
    }

    // Helper method to remove a cell from its parent
    private void removeCellFromParent(View childView) {
        // Does nothing for a null view or one already detached, so repeated removal cannot throw.
        if (childView != null && childView.getParent() != null) {
            ((ViewGroup) childView.getParent()).removeView(childView);
        }
    }

    private void openLink(String url) {
        // With no active connection it shows a dialog and returns, so neither the web fragment nor
        // the timer is started.
        if (!application.isNetworkAvailable()) {
            new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.no_internet)
                    .setMessage(R.string.no_internet_connection)
                    .setNegativeButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                    .show();
            return;
        }

        // Replaces whatever is in fragment_container_web and adds the change to the back stack, so
        // back navigation or the expiry pop can remove it.
        WebViewFragment webViewFragment = WebViewFragment.newInstance(url);
        requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container_web, webViewFragment)
                .addToBackStack(null)
                .commit();

        // Called after the commit so the container becomes visible and the 55-minute timer starts
        // from this moment.
        ShowFragmentContainerWeb();
    }

    // Method to open links in the browser
    private void openLinkExt(String url) {
        if (!application.isNetworkAvailable()) {
            new AlertDialog.Builder(requireContext())
                    .setTitle(R.string.no_internet)
                    .setMessage(R.string.no_internet_connection)
                    .setNegativeButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                    .show();
            return;
        }

        // ACTION_VIEW lets whichever installed app handles the URL open it, such as a browser or
        // the matching social app.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browserIntent);

    }
}
