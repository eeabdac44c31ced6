/*
 * Hosts a WebView that loads the URL passed in through the fragment's arguments and keeps the page
 * hidden behind a loading overlay until it finishes. When a page finishes, the activity's status
 * bar is tinted from a colour stored in shared preferences and a script is run that scrolls to an
 * anchor element. Links with messaging, phone and mail schemes are opened by other apps through an
 * ACTION_VIEW intent instead of loading in the WebView. The status bar colour from when the view
 * was created is put back in onDestroyView.
 */
package com.norsalor.wallet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class WebViewFragment extends Fragment {

    private static final String ARG_URL = "url";
    private WebView webView;
    private View progressBar;
    private View loadingOverlay;
    private int originalStatusBarColor;

    /**
     * A missing or null URL is allowed; setupWebView then simply loads nothing.
     */
    public static WebViewFragment newInstance(String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        webView = view.findViewById(R.id.webview);
        progressBar = view.findViewById(R.id.progressBar);
        loadingOverlay = view.findViewById(R.id.loadingOverlay);
        // Saved before any page tints the status bar, so onDestroyView puts back the real colour.
        originalStatusBarColor = requireActivity().getWindow().getStatusBarColor();
        setupWebView();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restore original status bar color
        if (getActivity() != null) {
            Window window = getActivity().getWindow();
            window.setStatusBarColor(originalStatusBarColor);
        }
    }
    private boolean isLightColor(int color) {
        // Weighted sum of the channels scaled to 0..1, ignoring alpha; e.g. white gives 1.0
        // (light), pure red 0.299 (dark), and #FFD700 about 0.79 (light).
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.5;
    }

    private void setupWebView() {
        WebSettings settings = webView.getSettings();
        // JavaScript is required for the injected scroll script; wide viewport with overview mode
        // lets pages that declare a wide layout be scaled to fit the screen width.
        settings.setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Each navigation hides the WebView behind the overlay again until that page
                // finishes.
                progressBar.setVisibility(View.VISIBLE);
                loadingOverlay.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (getActivity() != null) {
                    Window window = getActivity().getWindow();

                    // Drop translucent status bar and let the window draw the system bar background
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
                    // With no stored value the status bar is left untouched.
                    String barColor = sharedPreferences.getString("webappbarcolor", null);

                    if (barColor != null) {
                        try {
                            // parseColor takes forms like #RRGGBB, #AARRGGBB or a known colour
                            // name; anything else throws and is caught below, leaving the bar
                            // colour as it was.
                            int myColor = Color.parseColor(barColor);
                            window.setStatusBarColor(myColor);

                            View decorView = window.getDecorView();
                            if (isLightColor(myColor)) {
                                // setSystemUiVisibility replaces the whole flag set, so this also
                                // clears any other system UI flags that were set before.
                                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                            } else {
                                decorView.setSystemUiVisibility(0);
                            }

                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The overlay is hidden and the page shown even when the fragment no longer has an
                // activity.
                progressBar.setVisibility(View.GONE);
                loadingOverlay.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                // Inject JS that scrolls to the anchor element (from the hash or last path segment),
                // compensating for a fixed header height (80px).
                String js =
                        "(function(){ var HEADER_OFFSET=80;\n" +
                                "  // Start from top to avoid initial bottom flash in WebView\n" +
                                "  try{ window.scrollTo(0,0); }catch(e){}\n\n" +
                                "  function computeRawHash(){\n" +
                                "    var raw = location.hash || '';\n" +
                                "    if(!raw){\n" +
                                "      // If full URL contains a fragment, recover it\n" +
                                "      var href = String(location.href);\n" +
                                "      var idx = href.indexOf('#');\n" +
                                "      if(idx > -1) raw = href.slice(idx);\n" +
                                "    }\n" +
                                "    if(!raw){\n" +
                                "      // Treat last path segment as the anchor id (e.g., /buy_match_tickets)\n" +
                                "      var seg = location.pathname.split('/').pop() || '';\n" +
                                "      // Strip query/params if any got into the segment (defensive)\n" +
                                "      seg = seg.split('?')[0].split('&')[0];\n" +
                                "      if(seg) raw = '#' + seg;\n" +
                                "    }\n" +
                                "    return raw;\n" +
                                "  }\n\n" +
                                "  function elByHash(){\n" +
                                "    var raw = computeRawHash();\n" +
                                "    var h = decodeURIComponent(raw||'');\n" +
                                "    if(!h || h.length < 2) return null;\n" +
                                "    return document.getElementById(h.slice(1));\n" +
                                "  }\n\n" +
                                "  function scrollToEl(el){\n" +
                                "    try {\n" +
                                "      var r = el.getBoundingClientRect();\n" +
                                "      var y = window.pageYOffset + r.top - HEADER_OFFSET;\n" +
                                "      window.scrollTo({top:y, behavior:'auto'});\n" +
                                "    } catch(e) {}\n" +
                                "  }\n\n" +
                                "  function tryScroll(){\n" +
                                "    var el = elByHash();\n" +
                                "    if(el){ scrollToEl(el); return true; }\n" +
                                "    return false;\n" +
                                "  }\n\n" +
                                "  if(!tryScroll()){\n" +
                                "    // Retry while DOM settles (SPAs/lazy content)\n" +
                                "    var a=0, m=40;\n" +
                                "    var iv=setInterval(function(){ a++; if(tryScroll()||a>=m){ clearInterval(iv);} }, 100);\n" +
                                "    var mo=new MutationObserver(function(){ if(tryScroll()){ mo.disconnect(); }});\n" +
                                "    mo.observe(document.body, {childList:true, subtree:true});\n" +
                                "  }\n\n" +
                                "  window.addEventListener('hashchange', function(){ setTimeout(tryScroll,0); });\n" +
                                "})();";
                // The script first scrolls to the top, then takes the anchor from the hash, else
                // from the text after '#' in the full URL, else from the last path segment. For
                // example, .../help/faq with no hash targets the element with id faq and places
                // its top 80 px below the viewport's top. If no such element exists yet, it
                // retries every 100 ms for up to 40 tries and also on DOM changes, and it scrolls
                // again on each hashchange. No result is read back.
                view.evaluateJavascript(js, null);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // The prefix check is case-sensitive and covers exactly these six schemes; every
                // other URL stays inside the WebView.
                if (url.startsWith("viber:") || url.startsWith("whatsapp:") || url.startsWith("tg:") || url.startsWith("fb-messenger:")
                        || url.startsWith("tel:") || url.startsWith("mailto:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(request.getUrl());
                        startActivity(intent);
                    } catch (Exception e) {
                        // Reached when startActivity throws, for example when no installed app
                        // handles the scheme; the user gets a short toast instead.
                        String myString = getString(R.string.compatible_app);
                        Toast.makeText(getActivity(), myString, Toast.LENGTH_SHORT).show();
                    }
                    // Returning true in both cases keeps the WebView from ever trying to load
                    // these schemes itself.
                    return true;
                }
                return false;
            }
        });
        // Settings and the client are installed before the load starts, so the callbacks above
        // already apply to the first page.
        if (getArguments() != null) {
            String url = getArguments().getString(ARG_URL);
            if (url != null) {
                webView.loadUrl(url);
            }
        }
    }
}
