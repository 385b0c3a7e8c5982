package com.norvelin.skysafari;

import ApplicazioniCR0.ApplicazioniCR;
import ApplicazioniCR0.hidden.Hidden0;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvelin.skysafari.scparse.ObservingSite;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for the app. Almost every method here is native; CountDownTimer is the only part
 * whose logic is written in Java.
 */
public class Utility {
    public static native String replaceDegreeSign(String input);

    private static final String TAG = "SkySafari:Utility";

    static final String USER_NAME_KEY = "UserName";
    static final String PASSWORD_KEY = "Password";
    static final String DSS_CACHE_SIZE_KEY = "DSSCacheSize";
    static final int DSS_CACHE_SIZE_DEFAULT = 20;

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

    public static native Bitmap findIconFor(SkyObjectID iObjectID);

    public static native Bitmap findIconFor(SkyObjectID objectID,
                                            boolean theyWishItWasSmaller);

    public static native Bitmap findObjectInfoImageFor(SkyObjectID objectID);

    public static native Bitmap findObjectInfoImageFor(SkyObjectID objectID,
                                                       boolean theyWishItWasSmaller);

    // string passed in must be in the format of xxxx.yyy, with xxxxx being
    // the image name and yyy being the extension type
    public static native Bitmap findImageFor(SkyObjectID skyObjectID,
                                             String rawImageName,
                                             boolean wantSmall);


    public static native String getThemeArgumentString(Context context);
    public static native String getThemeArgumentString(Context context, String key);

    static native String getThemeArgumentStringForTheme(String theme, String resourceKey);

    public static native String getThemeArgumentStringWithCssFile(Context context, String CssFile);

    public static native String getThemePrefix(Context context);

    public static native String getThemeStylesheetResourcePath(Context context, String resourceKey);
    static native String getThemeStylesheetResourcePathForTheme(String theme, String resourceKey);

    public static native String convertStreamToString(InputStream is);

    public native static void copy(InputStream in, OutputStream out) throws IOException;

    public static native boolean ping(String host, int timeout);
    public static native boolean downloadURL(String iUrlName, String iDestPath, MaterialProgressDialog tProgress);
    public static native boolean downloadURL(String iUrlName, String iDestPath, int iSize, MaterialProgressDialog tProgress);


    public static native double convertDateTimeToJD(DateTime iDateTime);

    public static native int supportedInterfaceOrientations();

    public static native Uri copyFileToDownloads(File source, String destFileName, boolean stripTimestamp);

    public static native String copyOBBFileToTempFile(String packageName);

    public static native boolean resourceExists(String pathInApp);

    public static native void showNotImplemented(Context inContext);

    public static native void terminateColorStateLists();

    public static native String localizedUrl(String localFilePath);

    public static native String loadStringFromRawResource(Resources inResources, int inResourceID);

    public static native int getDeviceNaturalOrientation(Activity activity);

    public static native void setScrollBarsEnabled(final View view, boolean enabled);

    public static native boolean isValidIPAddress(String address);

    public static native String lastPathComponent(String contentPathname);

    static private native int getDefaultListDivider(Context context);

    public static native String fromIntResourceToBase64(int pictReference);

    public static native boolean setListViewHeightBasedOnItems(final ListView listView);
    public static native boolean setListViewHeightBasedOnItems(final ListView listView, final SwipeRefreshLayout swipeRefreshLayout);
    public native static void reloadListView(final ListView listView, final BaseAdapter baseAdapter);
    public static native void updateGradientDrawable(GradientDrawable gd, int newColor, boolean update);
    public static native void removeOverscroll(final ListView listView);

    public static native boolean usesMetric();

    public static native boolean usesFahrenheit();

    public static native String resourceDirForLocale();

    static public native boolean hasNetworkConnection(Context context,
                                                      boolean displayWarningIfNotConnected);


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

    public native static DateTime convertJDToDateTime(double JD);

    public native static DateTime convertJDToDateTime(double JD, ObservingSite theSite);

    public native static Date convertJDToJavaDate(double JD);

    /**
     * Values are whole numbers widened from long: seconds and minutes are 0–59, hours 0–23, and
     * days unbounded.
     */
    public static interface UpdateListener {
        void onUpdateListener(double days, double hours, double minutes, double seconds);
    }

    public native static int[] createPaletteSync(Bitmap myBitmap);

    public native static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight);

    public native static void copyFile(File src, File dst) throws FileNotFoundException, IOException;

    public native static double CLIP(double val, double min, double max);

    public native static void forceRedraw();

    public native static int colorFromAttr(int aResId);

    public native static int colorResFromAttr(int aResId);

    public native static void colorizeDialog(Dialog dialogStyle);

    public native static void setTextColor(View view, ColorStateList colorStateList);

    public native static void clearColorFilter(Drawable drawable);

    public static native String currentNetworkSSID();


    public static native File getExternalStorageDirForSkySafari();
    public static native File getExternalStorageDirForSkySafari(Activity activity);
    public static native File savedSettingsDir();
    public static native File savedSettingsDirFromActivity(Activity activity);
    public static native File panoramasDir();
    public static native File panoramasDirFromActivity(Activity activity);
    public static native File observingListsDir();
    public static native File observingListsDirFromActivity(Activity activity);

    public native static long getExternalStorageDirAvailableBytes(Context context);
    public native static boolean isRunningOnEmulator();
    public native static boolean isReleaseBuild(Context context);

    public native static AlertDialog showAlertWithoutButtons(Context context, String title, String message, int autoClickMS);
    public native static AlertDialog showAlert(Context context, String title, String message, DialogInterface.OnClickListener okClick);
    public native static AlertDialog showAlert(Context context, String message, DialogInterface.OnClickListener okClick);
    public native static AlertDialog showAlertOk(Context context, String title, String message, String okLabel, DialogInterface.OnClickListener okClick);
    public native static AlertDialog showAlertOKCancel(Context context, String title, String message, String okLabel, String cancelLabel, DialogInterface.OnClickListener alertClick);
    public native static AlertDialog showAlertOKCancelNeutral(Context context, String title, String message, String okLabel, String cancelLabel, String neutralLabel, DialogInterface.OnClickListener alertClick);

    public native static Bitmap getImageScaledForView(Bitmap bitmap, View view);
    public native static Bitmap getImageScaledForContainer(Bitmap bitmap, int newHeight, int newWidth);
    public native static void scaleImageForScreen(Activity activity, ImageView imageView);

    public native static String getFileExtension(String filename);
    public native static String getFileExtension(File file);

    public native static boolean isTiff(File file);

    public native static String stripZip_AssetNoEncode(String s);

    public native static String stripZip_Asset(String s);

    public native static void copyFile(FileInputStream fis, FileOutputStream fos) throws IOException;

    public native static Intent getSelectiveIntentChooser(Context context,
                                                          Intent emailIntent,
                                                          Intent textIntent,
                                                          String whatDoYouPrefer);
    public native static double currentTimeInSeconds();

    public native static String getCalendarURL();
    public native static String getRatingURL();

    public native static void rateApp(Activity activity);

    public native static boolean flushDSSCache(boolean isStartupTime);

    public native static Bitmap decodeBitmapFromFile(File file, Boolean wantsSmall);
    public native static Bitmap decodeBitmapFromFile(File file);

    public native static JSONObject getJsonFromConnection(HttpsURLConnection connection) throws IOException, JSONException;

    public native static String convertToHTTPIfNeeded(String images_mirror);

    public native static String reverseGeocodeLocation(double mLat, double mLon, boolean clearDefaultLabels);

    public native static String removeExtention(String filename);

    public native static String formatLocalDateTime(double jd, ObservingSite observingSite);

    public native static double getAdjustedTimeZone();

    public native static double getAdjustedTimeZone(double JD, ObservingSite observingSite);

    public native static double getRiseSetTime(int objID, short whichTime, double jd);

    public native static String getDocsDir();

    public native static Bitmap getBitmapFromAssetPack(String relativePath);

    public native static File getExternalFilesDirFromActivity(Context context);
    public native static String getExternalFilesPathFromActivity(Context context);

    public native static String getAndroidID(Context context);

    public native static String getMimeTypeForFile(String path);

    public native static String stripTrailingZeros(String input);

    public native static String decodeBayerString(String input);

    public native static String urlEncode(String theString);
    public native static String urlEncodeKeepingSpaces(String theString);

    public native static String readFileAsString(String aFilePath) throws IOException;

    public native static boolean removeDirectory(File directoryToBeDeleted);

    public native static void sleep(long millis);

    public native static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight);

    public native static String readStreamToString(InputStream inputStream) throws IOException;

    public native static void storeUsernameAndPassword(Context context, String userName, String password);

    public native static String localSkyImagesDirectory();

    public native static String localSkyDataDirectory();

    public native static void deleteFile(File file) throws IOException;

    public native static String urlDecode(String theString);

    public native static void emailLogFile(Activity activityIn);

    public native static InputStream inputStreamForZipResource(String resourcePath);

    static native byte[] readFileToBytes(File file) throws IOException;

    public native static String writeLogFile();

    public native static String makePathUnique(File aFolderPath, String aDesiredFilename);

    public native static void setLastModifiedTime(File file, long timestamp);

    public native static long lastModifiedTime(File file);

    public native static String makeNameFileSystemSafe(String originalName);

    public native static void revertToDefaults(CommonFragment fragmentCallingCallback);

    public static native AssetFileDescriptor getAssetFileDescriptor(String pathToFile);

    public native static BitmapData getBitmapData(String pathToFile);

    public static native Handler runAfterDelay(Runnable runnableToExecute, long millisToDelay);

    public static native void hideKeyboard(Fragment fragment);

    public static native String ucSentence(String inputText);

    public static native String azimuthToCardinalDirection(double azimuthDegrees, boolean wantsAbbreviation);
}
