/*
 * Shows either a web page or an inline HTML string in a WebView on a custom-titled screen, and
 * intercepts taps on image, settings (.skyset) and observing-list (.skylist) links. Callers store
 * options in the argument Bundle through the initializeWith methods. onCreate copies them into
 * fields, and onCreateView configures and loads the WebView from those fields. MyWebViewClient
 * hands existing images to an ImageWebViewFragment and passes list and settings files to
 * FileDownloader, which fetches them in the background and then opens, announces or rescans them.
 * The static currentInstance points at the fragment from view creation until onDestroy, and
 * onKeyDown lets Back walk the WebView history first.
 */
package com.norvelin.skysafari;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class WebViewFragment extends CustomTitleFragment {
    /**
     * Passed as the history URL for inline HTML, so onReceivedError can spot a failed load of that
     * entry by its prefix and reload the HTML.
     */
    private static final String BASE_URL = "base://base";
    private WebView                     webView;

    private String          title;
    private String          url;
    private String          html;
    private boolean         ignoreCache;
    private boolean         allowDomStorage;
    /**
     * Boxed so that null can mean no color was supplied; onCreateView then uses the translucent
     * default from resources.
     */
    private Integer backgroundColor;
    /**
     * When true, tapped .skyset links go to the cache directory with a progress dialog and then
     * open in SkySafariActivity, instead of being saved into the settings folder.
     */
    boolean	showSettingsFiles;

    private final String    KEY_TITLE                   = "title";
    private final String    KEY_URL                     = "url";
    private final String    KEY_HTML                    = "html";
    private final String    KEY_IGNORE_CACHE            = "ignoreCache";
    private final String    KEY_SHOW_SETTINGS_FILES = "showSettingsFiles";
    private final String KEY_ALLOW_DOM_STORAGE = "allowDomStorage";
	private final String        KEY_BACKGROUND_COLOR = "backgroundColor";


    /**
     * Set in onCreateView and cleared in onDestroy, so it is null whenever no instance has an
     * active view.
     */
    static	WebViewFragment	currentInstance;

    /**
     * Copies only the keys that are present, so absent options keep their field defaults (null or
     * false); returns false only when there are no arguments at all.
     */
    private boolean initializeFromArgumentsDuringCreation() {
        Bundle args = getArguments();
        if (args == null)
            return false;

        if (args.containsKey(KEY_TITLE))
            this.title = args.getString(KEY_TITLE);
        if (args.containsKey(KEY_URL))
            this.url = args.getString(KEY_URL);
        if (args.containsKey(KEY_HTML))
            this.html = args.getString(KEY_HTML);
        if (args.containsKey(KEY_SHOW_SETTINGS_FILES))
            this.showSettingsFiles = args.getBoolean(KEY_SHOW_SETTINGS_FILES);
        if (args.containsKey(KEY_ALLOW_DOM_STORAGE))
            this.allowDomStorage = args.getBoolean(KEY_ALLOW_DOM_STORAGE);
        if (args.containsKey(KEY_BACKGROUND_COLOR))
            this.backgroundColor = args.getInt(KEY_BACKGROUND_COLOR);

        return true;
    }

	void initializeWithBackgroundColor(int backgroundColor) {
        // Every initializer reuses the existing Bundle, so calls can be combined without losing
        // earlier keys; they must run before onCreate, the only place the arguments are read.
        Bundle args = (getArguments() != null) ? getArguments() : new Bundle();

		args.putInt(KEY_BACKGROUND_COLOR, backgroundColor);
        setArguments(args);
	}

    public void initializeWithHtml(String html) {
        Bundle args = (getArguments() != null) ? getArguments() : new Bundle();

        args.putString(KEY_HTML, html);
        setArguments(args);
    }
    public void initializeWithShowSettingsFiles(boolean showSettingsFiles) {
        Bundle args = (getArguments() != null) ? getArguments() : new Bundle();

        args.putBoolean(KEY_SHOW_SETTINGS_FILES, showSettingsFiles);
        setArguments(args);
    }

    void    initializeWithTitleAndUrl(String title, String url) {
        initializeWithTitleAndUrlAndIgnoreCache(title, url, false);
    }

    void initializeWithTitleAndUrlAndIgnoreCache(String title, String url, boolean ignoreCache) {
        Bundle args = (getArguments() != null) ? getArguments() : new Bundle();

        // A null title or url leaves any value already in the Bundle unchanged.
        if (title != null)
            args.putString(KEY_TITLE, title);
        if (url != null)
            args.putString(KEY_URL, url);
        setArguments(args);
        args.putBoolean(KEY_IGNORE_CACHE, ignoreCache);
    }

    void    initializeWithTitleUrlAndDomStorage(String title, String url, boolean allowDomStorage) {
        // Title and url are written first, then the DOM storage flag is added to the same Bundle.
        initializeWithTitleAndUrl(title, url);

        Bundle args = (getArguments() != null) ? getArguments() : new Bundle();

        args.putBoolean(KEY_ALLOW_DOM_STORAGE, allowDomStorage);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeFromArgumentsDuringCreation();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentInstance = this;

        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.web_view, container, false);

        // Falls back to an empty title when none was supplied.
        installCustomTitle((this.title != null) ? this.title : "");

        webView = (WebView)mainView.findViewById(R.id.webView_webView);

        if (backgroundColor != null)
			webView.setBackgroundColor(backgroundColor);
		else
			webView.setBackgroundColor(getActivity().getResources().getColor(R.color.blackAlpha33));
        webView.setWebViewClient(new MyWebViewClient());

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(false);
        settings.setAllowFileAccess(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // Only switches DOM storage on; false leaves the WebView's own setting alone.
        if (allowDomStorage) {
            settings.setDomStorageEnabled(allowDomStorage);
        }

        // A URL takes precedence over HTML when both were given; the localized form is stored back
        // into the field.
        if (this.url != null) {
            this.url = Utility.localizedUrl(this.url);
            webView.loadUrl(this.url);
        }
        else {
            // Relative links in the inline HTML resolve against the Help data folder.
            webView.loadDataWithBaseURL("file:///skysafaridata/Help/", this.html, "text/html", "utf-8", BASE_URL);
        }


        return mainView;
    }

    /**
     * Downloads one .skyset or .skylist file off the UI thread, then reports the result on the UI
     * thread, unless the user cancelled the progress dialog.
     */
    private class FileDownloader extends AsyncTask<Void,Void,Boolean>
    {
        private String url;
        private File    localFile;
        private boolean isSettingsFile;
        private boolean canceled;
        private MaterialProgressDialog progressDialog;
        boolean showProgress;

        public FileDownloader(String url) {
            this.url = url;

            // The extension picks both the target folder and what happens after a successful
            // download.
            isSettingsFile = url.endsWith(".skyset");
            File downloadDir = (isSettingsFile) ? Utility.savedSettingsDir() : Utility.observingListsDir();
            // Keeps only the final name component of the URL path, e.g.
            // ".../lists/messier.skylist" becomes messier.skylist inside the chosen folder.
            this.localFile = new File(downloadDir, new File(Uri.parse(url).getLastPathSegment()).getName());
        }

        @Override
        protected Boolean doInBackground(Void... unused) {
            return Utility.downloadURL(url, localFile.getAbsolutePath(), null);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // A cancelled download is ignored entirely; the cancel already closed the dialog,
            // although the transfer itself was not stopped.
            if (canceled)
                return;

            if (progressDialog != null)
                progressDialog.dismiss();

            // The screen may have been left while the file downloaded.
            if (!isAdded())
                return;

            if (success) {
                String name = Utility.removeExtention(localFile.getName());
                if (isSettingsFile) {
                    // In settings-viewing mode the downloaded file is opened as a view intent with
                    // ViewSettingsMode set, rather than announced.
                    if (showSettingsFiles) {
                        Intent intent = new Intent(getActivity().getBaseContext(), SkySafariActivity.class);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.fromFile(localFile));
                        AppActivity.markIntentForSecondaryActivity(intent);
                        intent.putExtra("ViewSettingsMode", true);
                        startActivity(intent);
                    }
                    else {
                        String lblTitle = getString(R.string.webview_settingsfiledownloaded);
                        String lblMessage = String.format(getString(R.string.webview_settingsfiledownmessage), name);
                        Utility.showAlert(getActivity(), lblTitle, lblMessage, null);
                        // Rescanning lets the new settings file appear in the saved settings list.
                        SavedSettingsMgr.scanForSavedSettings();
                    }
                }
                else {
                    String lblTitle = getString(R.string.webview_observinglistdownloaded);
                    String lblMessage = String.format(getString(R.string.webview_observinglistdownmessage), name);
                    Utility.showAlert(getActivity(), lblTitle, lblMessage, null);
                    // Rescanning lets the new list appear among the observing lists.
                    ObservingListsMgr.scanForObservingLists();
                }
            }
            else
                Toast.makeText(getActivity(), R.string.generic_app_unabletodownloadfile, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Only the settings-viewing path sets showProgress; that dialog is cancelable and only
            // raises the canceled flag.
            if (showProgress) {
                progressDialog = MaterialProgressDialog.show(getActivity(), null, getString(R.string.generic_app_downloadingfile), true, true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        canceled = true;
                    }
                });
            }
        }

        /**
         * Recomputes localFile with the same file name in another folder; it must be called before
         * execute to affect the download.
         */
        public void setDownloadDirectory(File downloadDir) {
                this.localFile = new File(downloadDir, new File(Uri.parse(url).getLastPathSegment()).getName());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        currentInstance = null;
    }

    private class MyWebViewClient extends SSWebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only failures of the inline-HTML history entry are handled; other errors keep the
            // default behaviour.
            if (failingUrl.startsWith(BASE_URL)) {
                webView.loadDataWithBaseURL("file:///skysafaridata/Help/", WebViewFragment.this.html, "text/html", "utf-8", BASE_URL);
                // Clearing the history 200 ms after the reload leaves canGoBack false, so Back
                // leaves the screen instead of returning to the failed entry.
                Utility.runAfterDelay(new Runnable() {
                    @Override
                    public void run() {
                        webView.clearHistory();
                    }
                }, 200);
            }
        }



        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            System.out.println("Loading url: " + url);
            if (url.endsWith(".jpg") || url.endsWith(".png")) {
                try {

                    boolean fileExists;
                    if (url.contains("file:///skysafaridata/")) {
                        url = Utility.stripZip_Asset(url);
                        fileExists = Utility.resourceExists(url);
                    }
                    else {
                        URL parsedUrl = new URL(url);
                        String path = parsedUrl.getPath();
                        path = Utility.urlDecode(path);		// decode escaped characters in the path
                        File imageFile = new File(path);
                        fileExists = imageFile.exists();
                    }
                    if (!fileExists) {
                        String lblTitle = getString(R.string.webview_imageunavailable);
                        String lblMessage = getString(R.string.wevview_imageunavailablemessage);
                        Utility.showAlert(getActivity(), lblTitle, lblMessage, null);
                        // Returning true for a missing or malformed image keeps the WebView from
                        // navigating to it.
                        return true;
                    }
                }
                catch (MalformedURLException ex) {
                    return true;
                }

                ImageWebViewFragment fragment = new ImageWebViewFragment();
                fragment.initializeWithUrl(url);
                CommonFragment.addFragment(fragment, R.id.mainContentView);
                return true;
            }
            else if (url.endsWith(".skyset") && showSettingsFiles) {
                FileDownloader downloader = new FileDownloader(url);
                downloader.setDownloadDirectory(getActivity().getCacheDir());
                downloader.showProgress = true;
                downloader.execute();
                return true;
            }
            else if (url.endsWith(".skyset") || url.endsWith(".skylist")) {
                FileDownloader downloader = new FileDownloader(url);
                downloader.execute();
                return true;
            }
            // False lets the WebView load any other URL itself.
            return false;
        }
    }


    /**
     * Returns true only when Back was used to go back in the page history; false leaves the key to
     * the caller.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return false;
    }
}
