package com.norvelin.skysafari;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.parse.ParseConfig;
import com.norvelin.skysafari.scparse.SCParse;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Downloads spacecraft trajectory files from URLs provided by the Parse "Config".
 *
 * The trajectory files are put into the JPLEph directory inside Utility.localSkyDataDirectory().
 *
 * Also sets up overrides in the docs directory for the downloaded trajectories.
 */
public class SpacecraftDataDownloader extends AsyncTask<Void, Void, Boolean> {

    /**
     * The interval when trajectory files are updated, in days.
     */
    private static final double UPDATE_INTERVAL_DAYS = 0.5;
    private static final String TAG = "SpacecraftDataDL";

    /**
     * The name of the spacecraft to download data for.
     */
    private String downloadedSpacecraftName = null;

    /**
     * This is true if there is currently a download being done.
     */
    public static boolean downloading = false;

    /**
     * Add override for filename, if the file is in the docs directory.
     */
    private static void addOverrideInDocsDir(File file) {
        // Gives the path relative to the docs directory. If the path does not contain that
        // directory, the full absolute path is used as the key.
        String filenameInDocsDir = file.getAbsolutePath().replace(Utility.getDocsDir(), "");
        SkySafariData skySafariData = SkySafariData.getInstance();
        skySafariData.addOverride(filenameInDocsDir, file.getAbsolutePath());
    }

    /**
     * Starts at most one background download per call. It picks the first usable entry whose file
     * is missing or stale. A fresh file only has its override renewed. Nothing happens while a
     * download is running or Parse is not connected.
     */
    public static void checkForUpdates() {
        if (!downloading && SCParse.inst().isParseServerConnected()) {
            ParseConfig config = ParseConfig.getCurrentConfig();
            if (config == null) {
                return;
            }
            List downloads = config.getList("spacecraftTrajectoryDownloads");
            if (downloads == null || downloads.isEmpty()) {
                return;
            }

            String skyDataDir = Utility.localSkyDataDirectory();
            if (skyDataDir == null) {
                return;
            }
            String destDir = skyDataDir + "/JPLEph";

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(SkySafariApp.getInstance());

            // Find the first enabled download with a name, a URL, and a format
            for (Object downloadEntry : downloads) {
                if (!(downloadEntry instanceof Map)) {
                    // skip entries that aren't maps
                    continue;
                }
                Map download = (Map)downloadEntry;

                String name = (String)download.get("name");
                String url = (String)download.get("url");
                String format = (String)download.get("format");
                Object enabledObj = download.get("enabled");

                if (name == null || name.isEmpty() || url == null || url.isEmpty() || format == null || format.isEmpty()) {
                    continue;
                }
                // Only an explicit Boolean false skips an entry. A missing or non-Boolean
                // "enabled" counts as enabled.
                if (enabledObj instanceof Boolean && ! (Boolean)enabledObj) {
                    continue;
                }

                // Is there a file downloaded that is still fresh?
                double lastUpdate = Double.parseDouble(settings.getString("LastSpacecraftTrajectoryUpdate-" + name, "0"));
                double daysDiff = AstroLib.AACurrentUTC() - lastUpdate;

                String filename = name + "." + format;
                File file = new File(destDir, filename);

                if (file.exists() && daysDiff < UPDATE_INTERVAL_DAYS) {
                    // the existing file is fresh, use it.
                    addOverrideInDocsDir(file); // make sure the override is still in place.
                } else {
                    // start a download; only one download is started per check
                    downloading = true;

                    // downloading is set before execute so later checks start nothing new. Only
                    // onPostExecute clears it.
                    SpacecraftDataDownloader inst = new SpacecraftDataDownloader();
                    inst.downloadedSpacecraftName = name;
                    inst.execute();
                    return;
                }
            }
        }
    }

    /**
     * Reads the config again and finds the entry by name. The first entry with a matching name
     * decides the result. Returns true only when the file was saved.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        if (downloadedSpacecraftName == null) {
            return false;
        }

        ParseConfig config = ParseConfig.getCurrentConfig();
        if (config == null) {
            return false;
        }
        List downloads = config.getList("spacecraftTrajectoryDownloads");
        if (downloads == null) {
            return false;
        }

        String skyDataDir = Utility.localSkyDataDirectory();
        if (skyDataDir == null) {
            return false;
        }
        String destDir = skyDataDir + "/JPLEph";

        for (Object downloadEntry : downloads) {
            if ( ! (downloadEntry instanceof Map)) {
                // skip entries that aren't maps
                continue;
            }
            Map download = (Map)downloadEntry;

            if ( ! downloadedSpacecraftName.equals((String)download.get("name"))) {
                continue;
            }

            String url = (String)download.get("url");
            String format = (String)download.get("format");
            if (url == null || format == null) {
                // A matching entry without a url or format ends the search as a failure. Later
                // entries with the same name are not tried.
                break;
            }

            // Download the file
            File destDirFile = new File(destDir);
            //noinspection ResultOfMethodCallIgnored
            destDirFile.mkdirs();

            String filename = downloadedSpacecraftName + "." + format;

            File file = new File(destDir, filename);
            Log.i(TAG, "Downloading " + downloadedSpacecraftName + " from " + url);
            if (Utility.downloadURL(url, file.getAbsolutePath(), null)) {
                Log.i(TAG, "Saved " + downloadedSpacecraftName + " to " + file.getAbsolutePath());
                addOverrideInDocsDir(file);
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(SkySafariApp.getInstance());
                SharedPreferences.Editor editor = settings.edit();
                double modJulian = AstroLib.AACurrentUTC();
                // The timestamp is stored only on success, so a failed download is tried again on
                // the next check.
                editor.putString("LastSpacecraftTrajectoryUpdate-" + downloadedSpacecraftName, String.valueOf(modJulian));
                editor.apply();

                return true;
            } else {
                Log.e(TAG, "Error downloading " + downloadedSpacecraftName + " from " + url);
                return false;
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (success && downloadedSpacecraftName != null) {
            // Runs on the UI thread. The cached trajectory is invalidated under skyDataLock so
            // chart code holding the lock never sees it half-cleared.
            ChartView.skyDataLock.lock();
            try {
                SkyDatabase.invalidateCachedSpacecraftTrajectory(downloadedSpacecraftName);
            } finally {
                ChartView.skyDataLock.unlock();
            }
        }
        // Cleared whether or not the download worked, so the next checkForUpdates can try again.
        downloading = false;
    }
}
