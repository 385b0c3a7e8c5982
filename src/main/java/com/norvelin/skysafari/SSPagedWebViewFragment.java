package com.norvelin.skysafari;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * This fragment shows its contents through a web view. It can show web pages or HTML data.
 */
public class SSPagedWebViewFragment extends SSPagedFragment {

    private WebView webView;

    /**
     * These are the types of content we might show in the WebView:
     * an HTML string or a URL.
     */
    private static final String KEY_URL = "URL";
    private static final String KEY_HTML = "HTML";

    private String url, html;

    /**
     * The key func to initialize before anything else. Will be put into a bundle.
     * @param html HTML string
     */
    public void initializeWithHTML(String html) {
        // Add these to the bundle
        Bundle b = getArguments();
        if (b == null) {
            b = new Bundle();
        }
        // The existing arguments are reused so the paging flags and position stored by the base
        // class are kept. onCreate reads the HTML back.
        b.putString(KEY_HTML, html);
        this.setArguments(b);
    }
    /**
     * The key func to initialize before anything else. Will be put into a bundle.
     * @param url The url string of content to open.
     */
    public void initializeWithURL(String url) {
        // Add these to the bundle
        Bundle b = getArguments();
        if (b == null) {
            b = new Bundle();
        }
        // If both a URL and HTML are stored, onCreateView loads the URL.
        b.putString(KEY_URL, url);
        this.setArguments(b);
    }

    /** The key func to be called during fragment creation
     */
    void initializeFromArgumentsDuringCreation() {
        // This method does not override the private base method. The base reads the paging flags
        // and this one reads the content. Missing keys leave url or html null.
        Bundle b = getArguments();
        if (b != null) {
            url = b.getString(KEY_URL);
            html = b.getString(KEY_HTML);
        }
    }

    /** Reads the fragment arguments before any view is created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeFromArgumentsDuringCreation();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initializePageButtons looks up views in mainView, so mainView must be set first.
        mainView = inflater.inflate(R.layout.paged_web_view, container, false);

        initializePageButtons(savedInstanceState);

        webView = mainView.findViewById(R.id.webView_webView);

        // Semi-transparent background for the web view
        webView.setBackgroundColor(getActivity().getResources().getColor(R.color.blackAlpha33));

        // Listen to scroll events so the toolbar blur is updated.
        webView.setOnScrollChangeListener((View.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            notifyToolbarBlurChanged();
        });

        webView.setWebViewClient(new ObjectDescriptionWebViewClient(getActivity()) {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Reload the first video element on the page, if any
                view.loadUrl("javascript:(function() { var v = document.getElementsByTagName('video')[0]; if (v) {v.load();} })()");
            }
        });
        webView.setWebChromeClient(new FullscreenableChromeClient(getActivity()));

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        // The URL takes precedence. With neither set, the web view stays empty.
        if (url != null) {
            // The localized result is stored back into url, so a later view creation passes the
            // converted value.
            url = Utility.localizedUrl(url);
            webView.loadUrl(url);
        } else if (html != null) {
            webView.loadDataWithBaseURL("file:///skysafaridata/Help/", html, "text/html", "utf-8", "base://base");
        }

        return mainView;
    }

}
