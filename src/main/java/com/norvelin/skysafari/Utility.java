package com.norvelin.skysafari;

import ApplicazioniCR0.ApplicazioniCR;
import ApplicazioniCR0.hidden.Hidden0;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvelin.skysafari.scparse.ObservingSite;
import com.parse.ParseGeoPoint;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for the app. CountDownTimer and the helpers the app calls are written in Java; the
 * helpers nothing calls are still declared native.
 */
public class Utility {
    /**
     * Replaces the degree sign (and the look-alike ordinal sign) with a space, so that text such as
     * "40° 26' 46\"" reaches SkyChart.parseAngle as space-separated parts.
     */
    public static String replaceDegreeSign(String input) {
        if (input == null)
            return null;
        return input.replace('\u00b0', ' ').replace('\u00ba', ' ');
    }

    private static final String TAG = "SkySafari:Utility";

    static final String USER_NAME_KEY = "UserName";
    static final String PASSWORD_KEY = "Password";
    static final String DSS_CACHE_SIZE_KEY = "DSSCacheSize";
    static final int DSS_CACHE_SIZE_DEFAULT = 20;

    private static final int COPY_BUFFER_SIZE = 16 * 1024;
    private static final int DOWNLOAD_TIMEOUT_MS = 30 * 1000;
    private static final int MAX_REDIRECTS = 5;
    /** Julian date of 1970-01-01 00:00 UTC, where Java time starts. */
    private static final double JD_UNIX_EPOCH = 2440587.5;
    private static final double MILLIS_PER_DAY = 86400000.0;
    private static final String UNKNOWN_SSID = "<unknown ssid>";
    /** Folders in the documents folder. */
    private static final String SAVED_SETTINGS_FOLDER = "Saved Settings";
    private static final String OBSERVING_LISTS_FOLDER = "Observing Lists";
    /** Regions that give temperatures in Fahrenheit. */
    private static final String[] FAHRENHEIT_COUNTRIES = { "US", "BS", "BZ", "KY", "PW", "FM", "MH", "LR" };
    /** Languages of the app's localized pages (SkyData.SKY_LANGUAGE_*), as ISO 639-1 codes. */
    private static final String[] LOCALIZED_LANGUAGES =
            { "en", "es", "fr", "de", "it", "ru", "ja", "ko", "pt", "zh", "hi", "id", "th", "el" };

    static boolean cancelDownload = false; // set to true when user wants to cancel a download

    private static int debuggable = -1;
    private static ColorStateList redText;
    public static ColorStateList whiteText;

    // binds the native implementations of this class's methods
    static {
        // A static initializer runs once, before the first native call or field use. If it throws,
        // the class fails with ExceptionInInitializerError, and every later use fails with
        // NoClassDefFoundError.
        ApplicazioniCR.registerNativesForClass(7, Utility.class);
        Hidden0.special_clinit_7_00(Utility.class);
    }

    static enum ObjectIDNameStyle {
        kObjectNameStyleCatalogThenCommon,
        kObjectNameStyleCommonThenCatalog,
        kObjectNameStyleCatalogOnly,
        kObjectNameStyleCommonOnly,
    };

    public static Bitmap findIconFor(SkyObjectID iObjectID) {
        return findIconFor(iObjectID, false);
    }

    /**
     * The generic icon for the object's type from the data's Icons/Generic folder (the ones the
     * search lists use), or null when the type has none or the data is not there. The type is the
     * ID's own; an ID without one asks the engine for the object. A smaller icon is half the size.
     */
    public static Bitmap findIconFor(SkyObjectID objectID,
                                     boolean theyWishItWasSmaller) {
        if (objectID == null)
            return null;
        char type = objectID.getType();
        if (type == SkyObject.TYPE_UNKNOWN) {
            SkyObject skyObject = SkyDatabase.getSkyObject(objectID);
            if (skyObject != null)
                type = skyObject.getType(skyObject.getcSkyObjectPtr());
        }
        String iconName = genericIconNameForType(type);
        if (iconName == null)
            return null;
        Bitmap icon = getBitmapFromAssetPack("Icons/Generic/" + iconName + ".png");
        if (icon != null && theyWishItWasSmaller && icon.getWidth() > 1 && icon.getHeight() > 1)
            icon = Bitmap.createScaledBitmap(icon, icon.getWidth() / 2, icon.getHeight() / 2, true);
        return icon;
    }

    /** Icons/Generic file name (without ".png") for an object type, or null. */
    private static String genericIconNameForType(char type) {
        if (type == SkyObject.TYPE_DOUBLE_STAR || type == SkyObject.TYPE_BINARY_STAR)
            return "generic_doublestar";
        if (type == SkyObject.TYPE_DBL_VAR_STAR || type == SkyObject.TYPE_BIN_VAR_STAR
                || type == SkyObject.TYPE_VARIABLE_STAR)
            return "generic_variablestar";
        if (type >= SkyObject.TYPE_SINGLE_STAR && type <= SkyObject.TYPE_NON_STAR)
            return "generic_star";
        if (type >= SkyObject.TYPE_DEEP_STAR && type <= SkyObject.TYPE_NON_DEEP_SKY)
            return "generic_galaxy";
        if (type == SkyObject.TYPE_PLANET || type == SkyObject.TYPE_PLANET_FEATURE)
            return "generic_planet";
        if (type == SkyObject.TYPE_MOON)
            return "generic_moon";
        if (type == SkyObject.TYPE_ASTEROID)
            return "generic_minorplanet";
        if (type == SkyObject.TYPE_COMET)
            return "generic_comet";
        if (type == SkyObject.TYPE_SATELLITE || type == SkyObject.TYPE_SPACECRAFT)
            return "generic_satellite";
        if (type == SkyObject.TYPE_CONSTELLATION)
            return "generic_constellation";
        if (type == SkyObject.TYPE_ASTERISM)
            return "generic_asterism";
        if (type == SkyObject.TYPE_METEOR_SHOWER)
            return "generic_meteorshower";
        return null;
    }

    public static native Bitmap findObjectInfoImageFor(SkyObjectID objectID);

    /**
     * The object's picture from the data's SkyInfo/images folder, looked up under each of its
     * names (the ID's name first, then the engine's names, "/" removed) as .jpg or .png; null when
     * there is none. A smaller picture is decoded at half size.
     */
    public static Bitmap findObjectInfoImageFor(SkyObjectID objectID,
                                                boolean theyWishItWasSmaller) {
        if (objectID == null)
            return null;
        ArrayList<String> names = new ArrayList<>();
        if (objectID.getName() != null && objectID.getName().length() > 0)
            names.add(objectID.getName());
        SkyObject skyObject = SkyDatabase.getSkyObject(objectID);
        if (skyObject != null) {
            final int kMaxNames = 16;
            String[] engineNames = new String[kMaxNames];
            int count = SkyChart.getSkyObjectNameArray(skyObject.getcSkyObjectPtr(), engineNames, kMaxNames);
            for (int i = 0; i < count && i < kMaxNames; i++) {
                if (engineNames[i] != null && engineNames[i].length() > 0 && !names.contains(engineNames[i]))
                    names.add(engineNames[i]);
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = theyWishItWasSmaller ? 2 : 1;
        for (String name : names) {
            String baseName = name.replace("/", "");
            for (String extension : new String[] { ".jpg", ".png" }) {
                InputStream in = inputStreamForZipResource("SkyInfo/images/" + baseName + extension);
                if (in == null)
                    continue;
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
                    if (bitmap != null)
                        return bitmap;
                } finally {
                    closeQuietly(in);
                }
            }
        }
        return null;
    }

    // string passed in must be in the format of xxxx.yyy, with xxxxx being
    // the image name and yyy being the extension type
    public static native Bitmap findImageFor(SkyObjectID skyObjectID,
                                             String rawImageName,
                                             boolean wantSmall);


    /** The theme argument for the help pages, whose style sheets are in Help/Themes. */
    public static String getThemeArgumentString(Context context) {
        return getThemeArgumentString(context, "Help/Themes");
    }
    /**
     * Query argument appended to a bundled page's URL to name the style sheet of the current theme
     * in the folder key, e.g. "?cssfile=file:///skysafaridata/SkyInfo/Themes/NightVision.css". The
     * sheet is named by its full skysafaridata URL, so the page may be at any depth.
     */
    public static String getThemeArgumentString(Context context, String key) {
        return "?cssfile=" + SkySafariData.SKYSAFARIDATA_PREFIX + getThemeStylesheetResourcePath(context, key);
    }

    static native String getThemeArgumentStringForTheme(String theme, String resourceKey);

    public static native String getThemeArgumentStringWithCssFile(Context context, String CssFile);

    /** Name of the current app theme as the style sheets are named, e.g. "NightVision". */
    public static String getThemePrefix(Context context) {
        return ThemeHelper.themePrefixForCurrentTheme(context);
    }

    /**
     * Path inside the data of the current theme's style sheet in the folder resourceKey, e.g.
     * "SkyInfo/Themes/DeepSpace.css" (the names ObjectInfoFragment copies to its cache).
     */
    public static String getThemeStylesheetResourcePath(Context context, String resourceKey) {
        String folder = (resourceKey == null) ? "" : resourceKey;
        if (folder.length() > 0 && !folder.endsWith("/"))
            folder += "/";
        return folder + getThemePrefix(context) + ".css";
    }
    static native String getThemeStylesheetResourcePathForTheme(String theme, String resourceKey);

    /** Reads the stream to its end as UTF-8 text; null when it cannot be read. The stream is left open. */
    public static String convertStreamToString(InputStream is) {
        if (is == null)
            return null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            copy(is, bytes);
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Log.w(TAG, "convertStreamToString: " + e);
            return null;
        }
    }

    /** Copies everything left in in to out and flushes out; neither stream is closed. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[COPY_BUFFER_SIZE];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    /**
     * Whether host (a URL; "http://" is assumed without a scheme) answers an HTTP HEAD request
     * within timeout milliseconds with a success or redirect status.
     */
    public static boolean ping(String host, int timeout) {
        if (host == null || host.length() == 0)
            return false;
        HttpURLConnection connection = null;
        try {
            String address = host.contains("://") ? host : "http://" + host;
            URLConnection urlConnection = new URL(address).openConnection();
            if (!(urlConnection instanceof HttpURLConnection))
                return false;
            connection = (HttpURLConnection) urlConnection;
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("HEAD");
            int code = connection.getResponseCode();
            return code >= 200 && code < 400;
        } catch (IOException | RuntimeException e) {
            return false;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
    public static boolean downloadURL(String iUrlName, String iDestPath, MaterialProgressDialog tProgress) {
        return downloadURL(iUrlName, iDestPath, DOWNLOAD_TIMEOUT_MS, tProgress);
    }
    /**
     * Downloads iUrlName to the file iDestPath (its folder is made). iSize is the connect and read
     * timeout in milliseconds (every caller passes one). The data goes to a temporary file that
     * replaces the destination only when complete, so a failed or cancelled download (see
     * cancelDownload) leaves no partial file. Redirects are followed, also between http and https.
     * With a progress dialog, its progress runs from 0 to 100 when the length is known. Returns
     * whether the file was written. Blocks: call it off the main thread.
     */
    public static boolean downloadURL(String iUrlName, String iDestPath, int iSize, MaterialProgressDialog tProgress) {
        if (iUrlName == null || iDestPath == null)
            return false;
        cancelDownload = false;
        File destFile = new File(iDestPath);
        File tempFile = new File(iDestPath + ".download");
        URLConnection connection = null;
        try {
            URL url = new URL(iUrlName);
            for (int redirects = 0; ; redirects++) {
                connection = url.openConnection();
                connection.setConnectTimeout(iSize);
                connection.setReadTimeout(iSize);
                if (!(connection instanceof HttpURLConnection))
                    break;
                HttpURLConnection http = (HttpURLConnection) connection;
                http.setInstanceFollowRedirects(true);
                int code = http.getResponseCode();
                if (code >= 300 && code < 400 && redirects < MAX_REDIRECTS
                        && http.getHeaderField("Location") != null) {
                    url = new URL(url, http.getHeaderField("Location"));
                    http.disconnect();
                    continue;
                }
                if (code < 200 || code >= 300) {
                    Log.w(TAG, "downloadURL: HTTP " + code + " for " + iUrlName);
                    return false;
                }
                break;
            }

            File parent = destFile.getAbsoluteFile().getParentFile();
            if (parent != null && !parent.exists())
                parent.mkdirs();

            final long length = connection.getContentLengthLong();
            if (tProgress != null && length > 0) {
                final MaterialProgressDialog progress = tProgress;
                new Handler(Looper.getMainLooper()).post(() -> {
                    progress.setIndeterminate(false);
                    progress.setMax(100);
                });
            }

            long total = 0;
            int lastPercent = -1;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(tempFile)) {
                byte[] buffer = new byte[COPY_BUFFER_SIZE];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (cancelDownload) {
                        Log.i(TAG, "downloadURL: cancelled " + iUrlName);
                        return false;
                    }
                    out.write(buffer, 0, read);
                    total += read;
                    if (tProgress != null && length > 0) {
                        int percent = (int) Math.min(100, total * 100 / length);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            tProgress.setProgress(percent);
                        }
                    }
                }
            }
            if (length > 0 && total < length) {
                Log.w(TAG, "downloadURL: only " + total + " of " + length + " bytes for " + iUrlName);
                return false;
            }
            if (destFile.exists() && !destFile.delete())
                return false;
            return tempFile.renameTo(destFile);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "downloadURL: " + iUrlName + ": " + e);
            return false;
        } finally {
            if (connection instanceof HttpURLConnection)
                ((HttpURLConnection) connection).disconnect();
            if (tempFile.exists())
                tempFile.delete();
        }
    }


    /**
     * Julian date of a local date and time, the inverse of convertJDToDateTime(double): the time of
     * day comes from hour, minute and second (any fraction in day is dropped), in the chart's time
     * zone adjusted for daylight time at that date.
     */
    public static double convertDateTimeToJD(DateTime iDateTime) {
        double day = Math.floor(iDateTime.day);
        double jd = AstroLib.AADateTimeToJD(iDateTime.year, iDateTime.month, day, iDateTime.hour,
                iDateTime.minute, iDateTime.second, getAdjustedTimeZone());
        // Once more with the zone in force at that date, in case it differs from today's.
        return AstroLib.AADateTimeToJD(iDateTime.year, iDateTime.month, day, iDateTime.hour,
                iDateTime.minute, iDateTime.second, getAdjustedTimeZone(jd, null));
    }

    /** The orientation the screens allow: locked when the settings forbid rotation. */
    public static int supportedInterfaceOrientations() {
        SkySafariActivity activity = SkySafariActivity.currentInstance;
        if (activity != null && activity.settings != null && !activity.settings.isAllowRotation())
            return ActivityInfo.SCREEN_ORIENTATION_LOCKED;
        return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    public static native Uri copyFileToDownloads(File source, String destFileName, boolean stripTimestamp);

    public static native String copyOBBFileToTempFile(String packageName);

    /** Whether the app's data (asset packs, OBB files, overrides) holds pathInApp. */
    public static boolean resourceExists(String pathInApp) {
        if (pathInApp == null)
            return false;
        return SkySafariData.getInstance().exists(pathInApp);
    }

    public static void showNotImplemented(Context inContext) {
        if (inContext == null)
            return;
        showAlert(inContext, inContext.getString(R.string.skysafari_notImplemented), null);
    }

    public static native void terminateColorStateLists();

    /**
     * A bundled page's URL in the device language: "/EN/" becomes the language's folder (see
     * resourceDirForLocale) when the data holds that page; otherwise, and for any other URL, the
     * URL as it is.
     */
    public static String localizedUrl(String localFilePath) {
        if (localFilePath == null)
            return null;
        String languageDir = resourceDirForLocale();
        if ("EN".equals(languageDir) || !localFilePath.contains("/EN/")
                || !localFilePath.startsWith(SkySafariData.SKYSAFARIDATA_PREFIX))
            return localFilePath;
        String localized = localFilePath.replace("/EN/", "/" + languageDir + "/");
        String assetPath = localized.substring(SkySafariData.SKYSAFARIDATA_PREFIX.length());
        int end = assetPath.length();
        int query = assetPath.indexOf('?');
        int anchor = assetPath.indexOf('#');
        if (query >= 0)
            end = Math.min(end, query);
        if (anchor >= 0)
            end = Math.min(end, anchor);
        return resourceExists(assetPath.substring(0, end)) ? localized : localFilePath;
    }

    public static native String loadStringFromRawResource(Resources inResources, int inResourceID);

    public static native int getDeviceNaturalOrientation(Activity activity);

    public static native void setScrollBarsEnabled(final View view, boolean enabled);

    /** Whether address is a dotted IPv4 address: four numbers 0-255, e.g. "192.168.1.20". */
    public static boolean isValidIPAddress(String address) {
        if (address == null)
            return false;
        String[] parts = address.trim().split("\\.", -1);
        if (parts.length != 4)
            return false;
        for (String part : parts) {
            if (part.length() < 1 || part.length() > 3)
                return false;
            for (int i = 0; i < part.length(); i++) {
                if (part.charAt(i) < '0' || part.charAt(i) > '9')
                    return false;
            }
            if (Integer.parseInt(part) > 255)
                return false;
        }
        return true;
    }

    /** The part after the last "/" (trailing slashes ignored), e.g. "a/b/c.skylist" gives "c.skylist". */
    public static String lastPathComponent(String contentPathname) {
        if (contentPathname == null)
            return null;
        String path = contentPathname;
        while (path.length() > 1 && path.endsWith("/"))
            path = path.substring(0, path.length() - 1);
        return path.substring(path.lastIndexOf('/') + 1);
    }

    static private native int getDefaultListDivider(Context context);

    public static native String fromIntResourceToBase64(int pictReference);

    /**
     * Sets the list's height to that of all its rows and dividers, so that a list inside a scroll
     * view shows every row. Returns false when the list has no adapter.
     */
    public static boolean setListViewHeightBasedOnItems(final ListView listView) {
        if (listView == null || listView.getAdapter() == null)
            return false;
        ListAdapter adapter = listView.getAdapter();
        int count = adapter.getCount();
        int width = listView.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < count; i++) {
            View row = adapter.getView(i, null, listView);
            row.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += row.getMeasuredHeight();
        }
        if (count > 1)
            height += listView.getDividerHeight() * (count - 1);
        height += listView.getPaddingTop() + listView.getPaddingBottom();
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params == null)
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        else
            params.height = height;
        listView.setLayoutParams(params);
        listView.requestLayout();
        return true;
    }
    public static native boolean setListViewHeightBasedOnItems(final ListView listView, final SwipeRefreshLayout swipeRefreshLayout);
    /** Redraws the list from its (changed) data. */
    public static void reloadListView(final ListView listView, final BaseAdapter baseAdapter) {
        if (baseAdapter != null)
            baseAdapter.notifyDataSetChanged();
        if (listView != null)
            listView.invalidateViews();
    }
    public static native void updateGradientDrawable(GradientDrawable gd, int newColor, boolean update);
    /** Turns off the list's over-scroll glow and bounce. */
    public static void removeOverscroll(final ListView listView) {
        if (listView != null)
            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /** Whether the device's region uses metric units (all but the United States, Liberia and Myanmar). */
    public static boolean usesMetric() {
        String country = Locale.getDefault().getCountry();
        return !("US".equals(country) || "LR".equals(country) || "MM".equals(country));
    }

    /** Whether the device's region gives temperatures in Fahrenheit. */
    public static boolean usesFahrenheit() {
        String country = Locale.getDefault().getCountry();
        for (String fahrenheitCountry : FAHRENHEIT_COUNTRIES) {
            if (fahrenheitCountry.equals(country))
                return true;
        }
        return false;
    }

    /**
     * Folder of the localized pages for the device language, e.g. "EN", "DE", "JA": the language
     * code in capitals for the languages the app is made in (SkyData.SKY_LANGUAGE_*), "EN" for any
     * other.
     */
    public static String resourceDirForLocale() {
        Locale locale = SkySafariApp.getSystemLocale();
        if (locale == null)
            locale = Locale.getDefault();
        String language = locale.getLanguage();
        if ("in".equals(language))      // older Java name of Indonesian
            language = "id";
        for (String supported : LOCALIZED_LANGUAGES) {
            if (supported.equals(language))
                return language.toUpperCase(Locale.ROOT);
        }
        return "EN";
    }

    /**
     * Whether the device is on a network. With the flag false any connection counts; with it true
     * only a Wi-Fi (or Ethernet) connection does, as the callers rely on (the app's Wi-Fi status,
     * and asking before a large upload over a cellular connection). No alert is shown here: every
     * caller shows its own.
     */
    static public boolean hasNetworkConnection(Context context,
                                               boolean displayWarningIfNotConnected) {
        if (context == null)
            context = appContext();
        if (context == null)
            return false;
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null)
            return false;
        boolean connected;
        boolean onWifi;
        Network network = connectivityManager.getActiveNetwork();
        NetworkCapabilities capabilities = (network != null) ? connectivityManager.getNetworkCapabilities(network) : null;
        if (capabilities != null) {
            connected = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            onWifi = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
        } else {
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            connected = info != null && info.isConnected();
            onWifi = connected && (info.getType() == ConnectivityManager.TYPE_WIFI
                    || info.getType() == ConnectivityManager.TYPE_ETHERNET);
        }
        return displayWarningIfNotConnected ? (connected && onWifi) : connected;
    }


    /**
     * Counts down to a Julian date and reports the remaining days, hours, minutes and seconds to a
     * listener. Call create() first, then run() on a thread with a Looper; create() alone starts
     * nothing.
     */
    public static class CountDownTimer {

        /**
         * The first call converts jdStart and starts the repeating runnable. Later calls only post
         * the existing runnable again with no delay. A create() after the first run() does not
         * change the target date, which is fixed at that point.
         */
        public void run() {
            if (isFirstTime) {
                createCountDownTimer(jdStart);
                isFirstTime = false;
            }
            else {
                // handler is public, so a caller may have cleared it.
                if (handler != null)
                    handler.postDelayed(countDownTimer, 0);
            }
        }

        /**
         * Public so a caller can stop the countdown with handler.removeCallbacks(countDownTimer);
         * nothing in this class ever stops it.
         */
        public Runnable countDownTimer;
        public Handler handler;

        private double jdStart;
        private Date futureDate;

        private void createCountDownTimer(double jdStart) {
            final double jd = jdStart;
            futureDate = convertJDToJavaDate(jd);
            // The no-argument Handler binds to the calling thread's Looper and throws if that
            // thread has none. Ticks and listener calls therefore happen on that thread.
            handler = new Handler();
            countDownTimer = new Runnable() {
                public void run() {
                    updateTime();
                    // Reposts itself 1 ms later indefinitely, even after the target time has
                    // passed, when updateTime() just returns.
                    handler.postDelayed(this, 1);
                }
            };

            handler.postDelayed(countDownTimer, 0);
        }

        private void updateTime() {
            long days, hours, minutes, seconds;
            long millis;
            Date now = new Date();
            // Once now is past futureDate the listener is no longer called and keeps its last
            // values. At the exact instant, millis is 0 and all zeros are reported.
            if (now.after(futureDate)) {
                return;
            }
            // Each step takes the whole units and keeps the remainder. Example: 90,061,500 ms is 1
            // day, leaving 3,661,500; then 1 hour, leaving 61,500; then 1 minute, leaving 1,500;
            // then 1 second, with the last 500 ms dropped.
            millis = futureDate.getTime() - now.getTime();

            // 86,400,000 fits in an int, so the int product does not overflow before it is widened
            // to long.
            final long MILLIS_PER_DAY = 24 * 60 * 60 * 1000;
            days = millis / MILLIS_PER_DAY; // days part
            millis -= days * MILLIS_PER_DAY;

            final long MILLIS_PER_HOUR = 60 * 60 * 1000;
            hours = millis / MILLIS_PER_HOUR; // hours part
            millis -= hours * MILLIS_PER_HOUR;

            final long MILLIS_PER_MINUTE = 60 * 1000;
            minutes = millis / (MILLIS_PER_MINUTE); // minutes part
            millis -= minutes * MILLIS_PER_MINUTE;

            final long MILLIS_PER_SECOND = 1000;
            // Leftover milliseconds are truncated, so the seconds shown can trail the true
            // remainder by up to 999 ms.
            seconds = millis / MILLIS_PER_SECOND; // seconds part

            if (listener != null)
                listener.onUpdateListener(days, hours, minutes, seconds);
        }

        private UpdateListener listener = null;

        private boolean isFirstTime = true;
        /**
         * Only stores the inputs; run() does the work. listener may be null, in which case the
         * ticks still run but nothing is reported.
         */
        public void create(double jdStart, UpdateListener listener) {
            this.listener = listener;
            this.jdStart = jdStart;
        }
    }

    /**
     * Local date and time of a Julian date in the chart's time zone, adjusted for daylight time at
     * that date (day carries the fraction of the day as well; see AstroLib.AAJDToDateTime).
     */
    public static DateTime convertJDToDateTime(double JD) {
        return AstroLib.AAJDToDateTime(JD, getAdjustedTimeZone(JD, null));
    }

    /** As convertJDToDateTime(double), in the time zone of theSite (the chart's when null). */
    public static DateTime convertJDToDateTime(double JD, ObservingSite theSite) {
        return AstroLib.AAJDToDateTime(JD, getAdjustedTimeZone(JD, theSite));
    }

    /** The instant of a Julian date: JD 2440587.5 is 1970-01-01 00:00 UTC, one day per unit. */
    public static Date convertJDToJavaDate(double JD) {
        return new Date(Math.round((JD - JD_UNIX_EPOCH) * MILLIS_PER_DAY));
    }

    /**
     * Values are whole numbers widened from long: seconds and minutes are 0–59, hours 0–23, and
     * days unbounded.
     */
    public static interface UpdateListener {
        void onUpdateListener(double days, double hours, double minutes, double seconds);
    }

    public native static int[] createPaletteSync(Bitmap myBitmap);

    /** Decodes a drawable resource no larger than needed for reqWidth x reqHeight. */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        if (res == null || resId == 0)
            return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    public native static void copyFile(File src, File dst) throws FileNotFoundException, IOException;

    /** val limited to the range min..max. */
    public static double CLIP(double val, double min, double max) {
        if (val < min)
            return min;
        if (val > max)
            return max;
        return val;
    }

    public native static void forceRedraw();

    /** The colour a theme attribute gives in the current activity's theme (0 when it gives none). */
    public static int colorFromAttr(int aResId) {
        Context context = uiContext();
        if (context == null)
            return 0;
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(aResId, value, true))
            return 0;
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT)
            return value.data;
        if (value.resourceId != 0)
            return ContextCompat.getColor(context, value.resourceId);
        return 0;
    }

    /** The colour resource a theme attribute names in the current activity's theme (0 when none). */
    public static int colorResFromAttr(int aResId) {
        Context context = uiContext();
        if (context == null)
            return 0;
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(aResId, value, true))
            return 0;
        return value.resourceId;
    }

    /**
     * Colours the dialog's views red in night vision (see SSProgressDialog.colorize): at once when
     * it is showing, otherwise as soon as its window is attached. Other themes keep the dialog's
     * own colours. No listener of the dialog is replaced.
     */
    public static void colorizeDialog(Dialog dialogStyle) {
        if (dialogStyle == null || dialogStyle.getWindow() == null || !SkySafariActivity.isNightVision())
            return;
        final View decorView = dialogStyle.getWindow().getDecorView();
        if (dialogStyle.isShowing())
            SSProgressDialog.colorize(decorView, true, false);
        else
            decorView.post(() -> SSProgressDialog.colorize(decorView, true, false));
    }

    public native static void setTextColor(View view, ColorStateList colorStateList);

    public native static void clearColorFilter(Drawable drawable);

    /** Name of the Wi-Fi network the device is on, without quotes; null when it is on none or it is unknown. */
    public static String currentNetworkSSID() {
        Context context = appContext();
        if (context == null)
            return null;
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null)
            return null;
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null)
            return null;
        String ssid = info.getSSID();
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\""))
            ssid = ssid.substring(1, ssid.length() - 1);
        if (ssid.length() == 0 || UNKNOWN_SSID.equals(ssid) || UNKNOWN_SSID.equals(info.getSSID()))
            return null;
        return ssid;
    }


    /** The app's own storage folder: the documents folder (see getDocsDir). */
    public static File getExternalStorageDirForSkySafari() {
        return docsDirFile();
    }
    public static native File getExternalStorageDirForSkySafari(Activity activity);
    /** Folder of the saved settings files (.skyset), made when missing. */
    public static File savedSettingsDir() {
        return docsSubfolder(SAVED_SETTINGS_FOLDER);
    }
    public static native File savedSettingsDirFromActivity(Activity activity);
    /**
     * Folder of the user's own horizon panoramas. They are stored in the settings as
     * "${Documents}/<file>", so this is the documents folder itself.
     */
    public static File panoramasDir() {
        return docsDirFile();
    }
    public static native File panoramasDirFromActivity(Activity activity);
    /** Folder of the observing list files (.skylist), made when missing. */
    public static File observingListsDir() {
        return docsSubfolder(OBSERVING_LISTS_FOLDER);
    }
    /** observingListsDir() found through the given activity (the same folder). */
    public static File observingListsDirFromActivity(Activity activity) {
        File dir = new File(getExternalFilesDirFromActivity(activity), OBSERVING_LISTS_FOLDER);
        dir.mkdirs();
        return dir;
    }

    /** Free bytes in the app's storage folder (0 when it cannot be read). */
    public static long getExternalStorageDirAvailableBytes(Context context) {
        File dir = getExternalFilesDirFromActivity(context);
        if (dir == null)
            return 0;
        try {
            return new StatFs(dir.getPath()).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }
    public native static boolean isRunningOnEmulator();
    public native static boolean isReleaseBuild(Context context);

    /**
     * Shows an alert without buttons. It is cancelable (back, or a tap outside); with autoClickMS
     * above 0 it also closes by itself after that many milliseconds.
     */
    public static AlertDialog showAlertWithoutButtons(Context context, String title, String message, int autoClickMS) {
        final AlertDialog dialog = showAlertWithButtons(context, title, message, null, null, null, null);
        if (dialog != null && autoClickMS > 0) {
            runAfterDelay(() -> {
                if (dialog.isShowing())
                    dialog.dismiss();
            }, autoClickMS);
        }
        return dialog;
    }
    /** Shows an alert with an OK button, whose click goes to okClick (may be null). */
    public static AlertDialog showAlert(Context context, String title, String message, DialogInterface.OnClickListener okClick) {
        if (context == null)
            return null;
        return showAlertWithButtons(context, title, message, context.getString(android.R.string.ok), null, null, okClick);
    }
    /** Shows an alert without a title, with an OK button. */
    public static AlertDialog showAlert(Context context, String message, DialogInterface.OnClickListener okClick) {
        return showAlert(context, null, message, okClick);
    }
    /** Shows an alert with one (positive) button labelled okLabel. */
    public static AlertDialog showAlertOk(Context context, String title, String message, String okLabel, DialogInterface.OnClickListener okClick) {
        return showAlertWithButtons(context, title, message, okLabel, null, null, okClick);
    }
    /**
     * Shows an alert with a positive button okLabel and a negative button cancelLabel; both clicks
     * go to alertClick with DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    public static AlertDialog showAlertOKCancel(Context context, String title, String message, String okLabel, String cancelLabel, DialogInterface.OnClickListener alertClick) {
        return showAlertWithButtons(context, title, message, okLabel, cancelLabel, null, alertClick);
    }
    /** As showAlertOKCancel, with a third, neutral button (DialogInterface.BUTTON_NEUTRAL). */
    public static AlertDialog showAlertOKCancelNeutral(Context context, String title, String message, String okLabel, String cancelLabel, String neutralLabel, DialogInterface.OnClickListener alertClick) {
        return showAlertWithButtons(context, title, message, okLabel, cancelLabel, neutralLabel, alertClick);
    }

    /**
     * Builds the alert (SSAlertDialogBuilder, so it is coloured like the app's other dialogs) and
     * shows it, unless the activity is finishing. A null label leaves that button out. Returns the
     * dialog, or null without a context. Call on the main thread.
     */
    private static AlertDialog showAlertWithButtons(Context context, String title, String message,
                                                    String okLabel, String cancelLabel, String neutralLabel,
                                                    DialogInterface.OnClickListener listener) {
        if (context == null)
            return null;
        SSAlertDialogBuilder builder = new SSAlertDialogBuilder(context);
        if (title != null)
            builder.setTitle(title);
        if (message != null)
            builder.setMessage(message);
        if (okLabel != null)
            builder.setPositiveButton(okLabel, listener);
        if (cancelLabel != null)
            builder.setNegativeButton(cancelLabel, listener);
        if (neutralLabel != null)
            builder.setNeutralButton(neutralLabel, listener);
        AlertDialog dialog = builder.create();
        boolean canShow = true;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            canShow = !activity.isFinishing() && !activity.isDestroyed();
        }
        if (canShow)
            dialog.show();
        return dialog;
    }

    public native static Bitmap getImageScaledForView(Bitmap bitmap, View view);
    /**
     * A new bitmap of the image scaled, keeping its proportions, to fit newWidth x newHeight. The
     * source is never returned itself, so either may be recycled.
     */
    public static Bitmap getImageScaledForContainer(Bitmap bitmap, int newHeight, int newWidth) {
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0 || newHeight <= 0 || newWidth <= 0)
            return null;
        double scale = Math.min((double) newWidth / bitmap.getWidth(), (double) newHeight / bitmap.getHeight());
        int width = Math.max(1, (int) Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, (int) Math.round(bitmap.getHeight() * scale));
        if (width == bitmap.getWidth() && height == bitmap.getHeight())
            return bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
    public native static void scaleImageForScreen(Activity activity, ImageView imageView);

    public native static String getFileExtension(String filename);
    public native static String getFileExtension(File file);

    /** Whether the file begins as a TIFF does ("II*\0" or "MM\0*"), whatever its name. */
    public static boolean isTiff(File file) {
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(file)) {
            in.read(head);
        } catch (IOException e) {
            return false;
        }
        String magic = new String(head, StandardCharsets.ISO_8859_1);
        return magic.equals("II*\0") || magic.equals("MM\0*");
    }

    public native static String stripZip_AssetNoEncode(String s);

    /**
     * The path inside the data of a "file:///skysafaridata/..." URL, with its leading "/" and without
     * query or anchor, spaces written as %20: "file:///skysafaridata/SkyInfo/images/M 31.jpg" gives
     * "/SkyInfo/images/M%2031.jpg". Other text is returned as it is.
     */
    public static String stripZip_Asset(String s) {
        if (s == null)
            return null;
        String result = s;
        int start = result.indexOf(SkySafariData.SKYSAFARIDATA_PREFIX);
        if (start >= 0) {
            // keep the "/" that ends the prefix
            result = result.substring(start + SkySafariData.SKYSAFARIDATA_PREFIX.length() - 1);
            int end = result.length();
            int query = result.indexOf('?');
            int anchor = result.indexOf('#');
            if (query >= 0)
                end = Math.min(end, query);
            if (anchor >= 0)
                end = Math.min(end, anchor);
            result = result.substring(0, end);
        }
        return result.replace(" ", "%20");
    }

    public native static void copyFile(FileInputStream fis, FileOutputStream fos) throws IOException;

    public native static Intent getSelectiveIntentChooser(Context context,
                                                          Intent emailIntent,
                                                          Intent textIntent,
                                                          String whatDoYouPrefer);
    /** Wall-clock time in seconds since 1970, with milliseconds as the fraction. */
    public static double currentTimeInSeconds() {
        return System.currentTimeMillis() / 1000.0;
    }

    public native static String getCalendarURL();
    public static String getRatingURL() {
        // The app's page in the store app on this device.
        return "market://details?id=" + SkySafariApp.getInstance().getPackageName();
    }

    /** Opens the app's page in the store app, where it can be rated. */
    public static void rateApp(Activity activity) {
        if (activity == null)
            return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "rateApp: no store app");
        }
    }

    /**
     * Keeps the DSS image cache (DSSViewerFragment.DSS_CACHE_NAME in the cache folder) within the
     * size chosen in the storage settings (DSS_CACHE_SIZE_KEY, in MB): when it is larger, the
     * oldest images are deleted until it fits. Returns whether it was larger (overflowed). The same
     * is done at start-up and after each download (isStartupTime false), so the caller can stop a
     * batch of downloads that does not fit.
     */
    public static boolean flushDSSCache(boolean isStartupTime) {
        Context context = appContext();
        if (context == null)
            return false;
        File[] files = new File(context.getCacheDir(), DSSViewerFragment.DSS_CACHE_NAME).listFiles();
        if (files == null)
            return false;
        long limit = PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(DSS_CACHE_SIZE_KEY, DSS_CACHE_SIZE_DEFAULT) * 1024L * 1024L;
        long total = 0;
        ArrayList<File> images = new ArrayList<>();
        for (File file : files) {
            if (file.isFile()) {
                images.add(file);
                total += file.length();
            }
        }
        if (total <= limit)
            return false;
        Collections.sort(images, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        for (File image : images) {
            if (total <= limit)
                break;
            long length = image.length();
            if (image.delete())
                total -= length;
        }
        Log.i(TAG, "flushDSSCache: cache was over " + (limit / (1024L * 1024L)) + " MB"
                + (isStartupTime ? " at start-up" : " after a download"));
        return true;
    }

    public native static Bitmap decodeBitmapFromFile(File file, Boolean wantsSmall);
    /** The image in file, or null when there is none or it cannot be decoded. */
    public static Bitmap decodeBitmapFromFile(File file) {
        if (file == null || !file.isFile())
            return null;
        if (isTiff(file)) {
            try {
                return TiffToBitmapConverter.convert(file);
            } catch (IOException e) {
                return null;
            }
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /** Reads the connection's response body (UTF-8) as a JSON object. */
    public static JSONObject getJsonFromConnection(java.net.HttpURLConnection connection) throws IOException, JSONException {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            copy(in, bytes);
            return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        }
    }

    /**
     * An https URL as http where the system cannot open modern https connections (Android older
     * than 5.0); otherwise the URL as it is.
     */
    public static String convertToHTTPIfNeeded(String images_mirror) {
        if (images_mirror != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                && images_mirror.regionMatches(true, 0, "https://", 0, 8))
            return "http://" + images_mirror.substring(8);
        return images_mirror;
    }

    /**
     * A place name for a latitude and longitude in degrees from the system geocoder: town, region
     * and country, e.g. "Toronto, Ontario, Canada". Without these, clearDefaultLabels false falls
     * back to the geocoder's address line, true gives "" so the caller can show the coordinates.
     * Never null; "" when there is no geocoder or no answer. Blocks: call it off the main thread.
     */
    public static String reverseGeocodeLocation(double mLat, double mLon, boolean clearDefaultLabels) {
        Context context = appContext();
        if (context == null || !Geocoder.isPresent())
            return "";
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(mLat, mLon, 1);
            if (addresses == null || addresses.isEmpty())
                return "";
            Address address = addresses.get(0);
            ArrayList<String> parts = new ArrayList<>();
            String town = address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();
            for (String part : new String[] { town, address.getAdminArea(), address.getCountryName() }) {
                if (part != null && part.trim().length() > 0 && !parts.contains(part.trim()))
                    parts.add(part.trim());
            }
            if (parts.isEmpty()) {
                if (clearDefaultLabels || address.getMaxAddressLineIndex() < 0 || address.getAddressLine(0) == null)
                    return "";
                return address.getAddressLine(0);
            }
            return TextUtils.join(", ", parts);
        } catch (IOException | IllegalArgumentException e) {
            Log.w(TAG, "reverseGeocodeLocation: " + e);
            return "";
        }
    }

    /**
     * The name without its last extension: "${Documents}/rain.mp3" gives "${Documents}/rain". A dot
     * in a folder name or at the start of the file name is not an extension. Null gives "".
     */
    public static String removeExtention(String filename) {
        if (filename == null)
            return "";
        int nameStart = filename.lastIndexOf('/') + 1;
        int dot = filename.lastIndexOf('.');
        if (dot > nameStart)
            return filename.substring(0, dot);
        return filename;
    }

    /**
     * Date and time of a Julian date in the site's local time (the chart's when observingSite is
     * null), in the device's medium date and short time format.
     */
    public static String formatLocalDateTime(double jd, ObservingSite observingSite) {
        double zoneDays = getAdjustedTimeZone(jd, observingSite);
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault());
        format.setTimeZone(new SimpleTimeZone((int) Math.round(zoneDays * MILLIS_PER_DAY), "Local"));
        return format.format(convertJDToJavaDate(jd));
    }

    /**
     * The chart's time zone in days east of Greenwich, plus 1/24 while daylight time is in force
     * (as ObjectInfoFragment computes it).
     */
    public static double getAdjustedTimeZone() {
        return SkyChart.getCurrentTimeZone();
    }

    /**
     * The time zone in days east of Greenwich in force at JD, daylight time included (by the
     * engine's rules for the place): at the site's location with its zone (stored in hours), or at
     * the chart's location with the chart's zone when observingSite is null.
     */
    public static double getAdjustedTimeZone(double JD, ObservingSite observingSite) {
        ParseGeoPoint location = (observingSite != null) ? observingSite.getLocation() : null;
        if (location == null)
            return SkyChart.getAdjustedTimeZone(JD, SkyChart.getLatitude(), SkyChart.getLongitude(), SkyChart.getTimeZone());
        return SkyChart.getAdjustedTimeZone(JD, AstroLib.DEG_TO_RAD(location.getLatitude()),
                AstroLib.DEG_TO_RAD(location.getLongitude()), observingSite.getTimezone() / 24.0);
    }

    /**
     * Julian date of the next rise (whichTime -1) or set (1) of a solar-system body, from the
     * engine: objID is a planet index (SkyData.SUN .. SkyData.MOON_IDX) or a planet number such as
     * SkyData.MOON (301). The last argument is the horizon altitude in arc minutes, as the callers
     * pass it (0 for rise and set, -1080 = -18 degrees for astronomical dawn and dusk). Infinite
     * when there is no such event or no such body.
     */
    public static double getRiseSetTime(int objID, short whichTime, double jd) {
        SkyObject body = null;
        if (objID >= SkyData.SUN && objID <= SkyData.MOON_IDX) {
            body = SkyDatabase.getPlanet(objID, SkyChart.getCSkyChartPtr());
        } else {
            SkyObjectID bodyID = new SkyObjectID();
            if (SkyDatabase.getPlanetIDFromNumber(objID, bodyID))
                body = SkyDatabase.getSkyObject(bodyID);
        }
        if (body == null)
            return Double.POSITIVE_INFINITY;
        return SkyChart.computeObjectRiseSetTime(body.getcSkyObjectPtr(), whichTime, AstroLib.ARCMIN_TO_RAD(jd));
    }

    /**
     * Path of the app's documents folder, made when missing: the app's own external files folder
     * (internal files folder when there is no external storage). It is the "${Documents}" of the
     * settings and the data folder the chart is created with. Never null.
     */
    public static String getDocsDir() {
        return docsDirFile().getAbsolutePath();
    }

    /**
     * An image from the app's data (asset packs, OBB files), e.g. "Icons/Generic/generic_star.png";
     * a name without an extension is also tried as .png. Null when it is not there.
     */
    public static Bitmap getBitmapFromAssetPack(String relativePath) {
        if (relativePath == null)
            return null;
        InputStream in = inputStreamForZipResource(relativePath);
        if (in == null && removeExtention(relativePath).equals(relativePath))
            in = inputStreamForZipResource(relativePath + ".png");
        if (in == null)
            return null;
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * The app's external files folder (context.getExternalFilesDir(null)), or its internal files
     * folder when there is no external storage. Without a context the application's is used; null
     * only when there is none.
     */
    public static File getExternalFilesDirFromActivity(Context context) {
        if (context == null)
            context = appContext();
        if (context == null)
            return null;
        File dir = context.getExternalFilesDir(null);
        if (dir == null)
            dir = context.getFilesDir();
        return dir;
    }
    public static String getExternalFilesPathFromActivity(Context context) {
        File dir = getExternalFilesDirFromActivity(context);
        return (dir != null) ? dir.getAbsolutePath() : null;
    }

    /** The device's Android ID for this app (Settings.Secure.ANDROID_ID). */
    public static String getAndroidID(Context context) {
        if (context == null)
            context = appContext();
        if (context == null)
            return null;
        return android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
    }

    public native static String getMimeTypeForFile(String path);

    public native static String stripTrailingZeros(String input);

    /** A catalogue name in the engine's "$" Bayer-letter form written out by the engine. */
    public static String decodeBayerString(String input) {
        if (input == null)
            return null;
        return SkyDatabase.decodeBayerString(input);
    }

    public native static String urlEncode(String theString);
    /**
     * Percent-encodes the text as UTF-8 for a URL but keeps spaces as they are:
     * "M31, Andromeda Galaxy+.html" gives "M31%2C Andromeda Galaxy%2B.html". urlDecode undoes it.
     */
    public static String urlEncodeKeepingSpaces(String theString) {
        if (theString == null)
            return null;
        try {
            // URLEncoder writes a space as "+" and a "+" as "%2B", so every "+" left is a space.
            return URLEncoder.encode(theString, "UTF-8").replace("+", " ");
        } catch (UnsupportedEncodingException e) {
            return theString;
        }
    }

    /** The whole file as UTF-8 text. */
    public static String readFileAsString(String aFilePath) throws IOException {
        return new String(readFileToBytes(new File(aFilePath)), StandardCharsets.UTF_8);
    }

    public native static boolean removeDirectory(File directoryToBeDeleted);

    /** Sleeps the calling thread; an interrupt ends the sleep early and stays set. */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The largest power-of-two sample size that keeps the decoded image at least reqWidth x
     * reqHeight, from the size in options (read with inJustDecodeBounds).
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth)
                inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public native static String readStreamToString(InputStream inputStream) throws IOException;

    public native static void storeUsernameAndPassword(Context context, String userName, String password);

    /** Path of the SkyImages folder in the documents folder, made when missing; null when it cannot be made. */
    public static String localSkyImagesDirectory() {
        File dir = new File(docsDirFile(), "SkyImages");
        return (dir.isDirectory() || dir.mkdirs()) ? dir.getAbsolutePath() : null;
    }

    /**
     * Path of the SkyData folder in the documents folder (downloaded catalogue and trajectory data),
     * made when missing; null when it cannot be made.
     */
    public static String localSkyDataDirectory() {
        File dir = new File(docsDirFile(), "SkyData");
        return (dir.isDirectory() || dir.mkdirs()) ? dir.getAbsolutePath() : null;
    }

    public native static void deleteFile(File file) throws IOException;

    /**
     * Decodes %XX escapes (UTF-8) in a URL or path: "M%2031%2C%20Andromeda" gives "M 31, Andromeda".
     * A "+" stays a "+" (it is no space in a path), and a "%" without two hex digits is kept.
     */
    public static String urlDecode(String theString) {
        if (theString == null || theString.indexOf('%') < 0)
            return theString;
        StringBuilder result = new StringBuilder(theString.length());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int i = 0;
        while (i < theString.length()) {
            char c = theString.charAt(i);
            if (c == '%' && i + 2 < theString.length() && Character.digit(theString.charAt(i + 1), 16) >= 0
                    && Character.digit(theString.charAt(i + 2), 16) >= 0) {
                bytes.write((Character.digit(theString.charAt(i + 1), 16) << 4) | Character.digit(theString.charAt(i + 2), 16));
                i += 3;
                continue;
            }
            if (bytes.size() > 0) {
                result.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
                bytes.reset();
            }
            result.append(c);
            i++;
        }
        if (bytes.size() > 0)
            result.append(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        return result.toString();
    }

    /** Writes the app's log (see writeLogFile) and offers to send it, e.g. by e-mail. */
    public static void emailLogFile(Activity activityIn) {
        if (activityIn == null)
            return;
        String logPath = writeLogFile();
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, SkySafariApp.appName() + " log");
        if (logPath != null) {
            sendIntent.putExtra(Intent.EXTRA_STREAM,
                    Uri.parse("content://" + CachedFileProvider.AUTHORITY + "/" + new File(logPath).getName()));
            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        try {
            activityIn.startActivity(Intent.createChooser(sendIntent, activityIn.getString(R.string.help_emaillogfile)));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "emailLogFile: nothing can send it");
        }
    }

    /** A stream of a file in the app's data (asset packs, OBB files, overrides), or null when it is not there. */
    public static InputStream inputStreamForZipResource(String resourcePath) {
        if (resourcePath == null)
            return null;
        return SkySafariData.getInstance().openInputStream(resourcePath);
    }

    static byte[] readFileToBytes(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream((int) Math.max(0, Math.min(file.length(), Integer.MAX_VALUE - 8)));
            copy(in, bytes);
            return bytes.toByteArray();
        }
    }

    /**
     * Writes the app's log to a file in the cache folder (where CachedFileProvider shares it): a
     * header with the app and device, then what the system log ("logcat -d") holds of this app,
     * when the system lets it be read. Returns the file's path, or null when it cannot be written.
     */
    public static String writeLogFile() {
        Context context = appContext();
        if (context == null)
            return null;
        File logFile = new File(context.getCacheDir(), makeNameFileSystemSafe(SkySafariApp.appName()).replace(" ", "_") + "_log.txt");
        try (OutputStream out = new FileOutputStream(logFile)) {
            String versionName = "";
            try {
                versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // no version to report
            }
            String header = SkySafariApp.appName() + " " + versionName + " (" + context.getPackageName() + ")\n"
                    + "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + "), "
                    + Build.MANUFACTURER + " " + Build.MODEL + "\n"
                    + "Written " + new Date() + "\n\n";
            out.write(header.getBytes(StandardCharsets.UTF_8));
            try {
                Process logcat = new ProcessBuilder("logcat", "-d", "-v", "time").redirectErrorStream(true).start();
                try (InputStream in = logcat.getInputStream()) {
                    copy(in, out);
                }
                logcat.waitFor();
            } catch (IOException e) {
                out.write(("(system log not available: " + e.getMessage() + ")\n").getBytes(StandardCharsets.UTF_8));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } catch (IOException e) {
            Log.w(TAG, "writeLogFile: " + e);
            return null;
        }
        return logFile.getAbsolutePath();
    }

    public native static String makePathUnique(File aFolderPath, String aDesiredFilename);

    /** Sets the file's modification time (milliseconds since 1970). */
    public static void setLastModifiedTime(File file, long timestamp) {
        if (file != null && !file.setLastModified(timestamp))
            Log.w(TAG, "setLastModifiedTime: could not set it on " + file);
    }

    public native static long lastModifiedTime(File file);

    /**
     * The name with every character a file name cannot hold (/ \\ : * ? " < > | and control
     * characters) replaced by "_", e.g. "NGC 6888: Crescent" gives "NGC 6888_ Crescent".
     */
    public static String makeNameFileSystemSafe(String originalName) {
        if (originalName == null)
            return "";
        StringBuilder safe = new StringBuilder(originalName.length());
        for (int i = 0; i < originalName.length(); i++) {
            char c = originalName.charAt(i);
            safe.append((c < ' ' || c == 127 || "/\\:*?\"<>|".indexOf(c) >= 0) ? '_' : c);
        }
        return safe.toString();
    }

    /**
     * Asks whether to revert the chart settings to the factory defaults; the Reset button does it
     * (ResetSettingsListener).
     */
    public static void revertToDefaults(CommonFragment fragmentCallingCallback) {
        Context context = (fragmentCallingCallback != null && fragmentCallingCallback.getActivity() != null)
                ? fragmentCallingCallback.getActivity() : SkySafariActivity.currentInstance;
        if (context == null)
            return;
        showAlertOKCancel(context, context.getString(R.string.setsaved_revertcharttofactory),
                context.getString(R.string.generic_app_cannot_undo), context.getString(R.string.generic_app_reset),
                context.getString(R.string.generic_app_cancel), new ResetSettingsListener(fragmentCallingCallback));
    }

    /** A descriptor of a file in the app's data (asset packs, OBB files, overrides), or null when it is not there. */
    public static AssetFileDescriptor getAssetFileDescriptor(String pathToFile) {
        if (pathToFile == null)
            return null;
        return SkySafariData.getInstance().openFd(pathToFile);
    }

    public native static BitmapData getBitmapData(String pathToFile);

    /** Runs the runnable on the main thread after the delay; the Handler returned can cancel it. */
    public static Handler runAfterDelay(Runnable runnableToExecute, long millisToDelay) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(runnableToExecute, millisToDelay);
        return handler;
    }

    /** Hides the soft keyboard of the fragment's window. */
    public static void hideKeyboard(Fragment fragment) {
        if (fragment == null || fragment.getActivity() == null)
            return;
        Activity activity = fragment.getActivity();
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null)
            return;
        View view = fragment.getView();
        if (view == null || view.getWindowToken() == null)
            view = activity.getCurrentFocus();
        if (view == null)
            view = activity.getWindow() != null ? activity.getWindow().getDecorView() : null;
        if (view != null)
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static native String ucSentence(String inputText);

    /** Compass direction of an azimuth in degrees, e.g. 45 gives "Northeast" or "NE", in the engine's words. */
    public static String azimuthToCardinalDirection(double azimuthDegrees, boolean wantsAbbreviation) {
        return SkyChart.azimuthToCardinalDirection(AstroLib.DEG_TO_RAD(azimuthDegrees), wantsAbbreviation);
    }

    // ---- helpers of the methods above ----

    /** The application context (the app, else the current activity's); null only before the app exists. */
    private static Context appContext() {
        if (SkySafariApp.getInstance() != null)
            return SkySafariApp.getInstance();
        if (AppActivity.currentActivity != null)
            return AppActivity.currentActivity.getApplicationContext();
        if (SkySafariActivity.currentInstance != null)
            return SkySafariActivity.currentInstance.getApplicationContext();
        return null;
    }

    /** The context whose theme the UI helpers read: the current activity, else the app. */
    private static Context uiContext() {
        if (AppActivity.currentActivity != null)
            return AppActivity.currentActivity;
        if (SkySafariActivity.currentInstance != null)
            return SkySafariActivity.currentInstance;
        return SkySafariApp.getInstance();
    }

    /** The documents folder (see getDocsDir), made when missing. */
    private static File docsDirFile() {
        File dir = getExternalFilesDirFromActivity(appContext());
        if (dir == null)
            throw new IllegalStateException("Utility: no application to give the documents folder");
        if (!dir.isDirectory())
            dir.mkdirs();
        return dir;
    }

    /** A folder in the documents folder, made when missing. */
    private static File docsSubfolder(String name) {
        File dir = new File(docsDirFile(), name);
        if (!dir.isDirectory())
            dir.mkdirs();
        return dir;
    }

    /** Closes a stream or descriptor, ignoring a failure to close it. */
    public static void closeQuietly(Closeable in) {
        try {
            in.close();
        } catch (IOException e) {
            // nothing left to do with it
        }
    }
}
