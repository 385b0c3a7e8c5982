/*
 * Keeps one static registry of downloadable data sets, keyed by name and filled by initialize from
 * whichever product-tier flag is checked first: five entries for Pro, three each for Plus and
 * Lite, none if no flag is set. After filling the map, initialize starts one background thread per
 * entry that asks the server for the file's content length and stores it on that entry. The lookup
 * helpers all read that same map, so before initialize they return null, 0 or false. isDownloaded
 * combines an entry's destination path, a readable file under the docs folder or a bundled asset,
 * and the fetched size for the two star and galaxy catalogs. terminate empties the map and lets
 * initialize run again.
 */
package com.norvelin.skysafari;

import android.content.res.AssetFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;

public class OnDemandDataManager implements Constants {

    private static final String BASE_URL = System.getProperty("skysafari.skydata.baseURL", "http://127.0.0.1:8080/skydata") + "/SkyDataV8/dynamic/";
    public static final String GAIA_EXTENSION_PATH = "GAIAStars2.skydat";
    public static final String PGC3_EXTENSION_PATH = "SkyData/PGCGalaxies3.skydat";
    public static final String ASTROMETRY_NET_4100_PATH = "astrometrynet/4100";
    public static final String ASTROMETRY_NET_5205_5206_PATH = "astrometrynet/5200";

    /**
     * Uses the same root property as BASE_URL but points to a SkyDataV6 path rather than the
     * dynamic folder.
     */
    public static final String APOLLO_MISSIONS_URL = System.getProperty("skysafari.skydata.baseURL", "http://127.0.0.1:8080/skydata") + "/SkyDataV6/ApolloMissionsData.zip";
    public static final String PGC_EXTENSION_URL = BASE_URL + PGC3_EXTENSION_PATH;
    /**
     * The GAIA path has no "SkyData/" prefix, so it is added only to the URL; its local
     * destination stays "GAIAStars2.skydat", while the PGC path carries the prefix in both URL and
     * destination.
     */
    public static final String GAIA_EXTENSION_URL = BASE_URL + "SkyData/" + GAIA_EXTENSION_PATH;
    public static final String ASTROMETRY_NET_4100_URL = BASE_URL + ASTROMETRY_NET_4100_PATH + "/index-4107-4111.zip";
    public static final String ASTROMETRY_NET_5205_5206_URL = BASE_URL + ASTROMETRY_NET_5205_5206_PATH + "/index-5205-5206.zip";

    // Data entries by key
    private static LinkedHashMap<String, OnDemandDataEntry> dataEntries = new LinkedHashMap<>();
    /**
     * Guards initialize so repeated calls do not rebuild entries or start another round of size
     * requests; only terminate resets it.
     */
    private static boolean initialized = false;

    /**
     * Private, because every member is static.
     */
    private OnDemandDataManager() {
        super();
    }

    // Initialize the available data entries based on product tier
    public static void initialize() {
        if (initialized) {
            return; // already initialized
        }
        // Set before the entries are built, so a second call returns at once even if the first one
        // failed part way.
        initialized = true;
        dataEntries.clear();
        SkySafariApp app = SkySafariApp.getInstance();

        // Only the first true tier flag is used; if none is set the map stays empty and
        // fetchDownloadSizes starts no threads.
        if (SkySafariApp.SKY_SAFARI_PRO) {
            // The map key and the entry's first argument are kept equal; the final integer is the
            // order that getAvailableEntries sorts by.
            dataEntries.put(
                    "GAIAStars",
                    new OnDemandDataEntry(
                            "GAIAStars",
                            app.getString(R.string.ondemand_gaia_title),
                            app.getString(R.string.ondemand_gaia_description),
                            GAIA_EXTENSION_URL,
                            GAIA_EXTENSION_PATH,
                            R.drawable.store_gaia_stars_icon,
                            false,
                            false,
                            1
                    )
            );

            dataEntries.put(
                    "PGCGalaxies",
                    new OnDemandDataEntry(
                            "PGCGalaxies",
                            app.getString(R.string.ondemand_pgc_title),
                            app.getString(R.string.ondemand_pgc_description),
                            PGC_EXTENSION_URL,
                            PGC3_EXTENSION_PATH,
                            R.drawable.store_galaxies_icon,
                            false,
                            false,
                            2
                    )
            );

            // The destination is the zip name, but isDownloaded first looks for a file extracted
            // from it before checking this path.
            dataEntries.put(
                    "ApolloMissions",
                    new OnDemandDataEntry(
                            "ApolloMissions",
                            app.getString(R.string.ondemand_apollo_title),
                            app.getString(R.string.ondemand_apollo_description),
                            APOLLO_MISSIONS_URL,
                            "ApolloMissionData.zip",
                            R.drawable.store_apollo_icon,
                            true,
                            false,
                            3
                    )
            );

            dataEntries.put(
                    "AstrometryNet4100",
                    new OnDemandDataEntry(
                            "AstrometryNet4100",
                            app.getString(R.string.ondemand_astrometry4100_title),
                            app.getString(R.string.ondemand_astrometry4100_description),
                            ASTROMETRY_NET_4100_URL,
                            ASTROMETRY_NET_4100_PATH,
                            R.drawable.store_astrometry_net_icon,
                            true,
                            false,
                            4
                    )
            );

            dataEntries.put(
                    "AstrometryNet5205_5206",
                    new OnDemandDataEntry(
                            "AstrometryNet5205_5206",
                            app.getString(R.string.ondemand_astrometry5205_title),
                            app.getString(R.string.ondemand_astrometry5205_description),
                            ASTROMETRY_NET_5205_5206_URL,
                            ASTROMETRY_NET_5205_5206_PATH,
                            R.drawable.store_astrometry_net_icon,
                            true,
                            false,
                            5
                    )
            );
        } else if (SkySafariApp.SKY_SAFARI_PLUS) {
            // Plus offers the same three entries as the non-catalog part of Pro, renumbered 1 to
            // 3.
            dataEntries.put(
                    "ApolloMissions",
                    new OnDemandDataEntry(
                            "ApolloMissions",
                            app.getString(R.string.ondemand_apollo_title),
                            app.getString(R.string.ondemand_apollo_description),
                            APOLLO_MISSIONS_URL,
                            "ApolloMissionData.zip",
                            R.drawable.store_apollo_icon,
                            true,
                            false,
                            1
                    )
            );

            dataEntries.put(
                    "AstrometryNet4100",
                    new OnDemandDataEntry(
                            "AstrometryNet4100",
                            app.getString(R.string.ondemand_astrometry4100_title),
                            app.getString(R.string.ondemand_astrometry4100_description),
                            ASTROMETRY_NET_4100_URL,
                            ASTROMETRY_NET_4100_PATH,
                            R.drawable.store_astrometry_net_icon,
                            true,
                            false,
                            2
                    )
            );

            dataEntries.put(
                    "AstrometryNet5205_5206",
                    new OnDemandDataEntry(
                            "AstrometryNet5205_5206",
                            app.getString(R.string.ondemand_astrometry5205_title),
                            app.getString(R.string.ondemand_astrometry5205_description),
                            ASTROMETRY_NET_5205_5206_URL,
                            ASTROMETRY_NET_5205_5206_PATH,
                            R.drawable.store_astrometry_net_icon,
                            true,
                            false,
                            3
                    )
            );
        } else if (SkySafariApp.SKY_SAFARI_LITE) {
            dataEntries.put(
                    "ApolloMissions",
                    new OnDemandDataEntry(
                            "ApolloMissions",
                            app.getString(R.string.ondemand_apollo_title),
                            app.getString(R.string.ondemand_apollo_description),
                            APOLLO_MISSIONS_URL,
                            "ApolloMissionData.zip",
                            R.drawable.store_apollo_icon,
                            true,
                            false,
                            1
                    )
            );

            // Lite differs from Plus only in the second boolean being true on the two astrometry
            // entries.
            dataEntries.put(
                    "AstrometryNet4100",
                    new OnDemandDataEntry(
                            "AstrometryNet4100",
                            app.getString(R.string.ondemand_astrometry4100_title),
                            app.getString(R.string.ondemand_astrometry4100_description),
                            ASTROMETRY_NET_4100_URL,
                            ASTROMETRY_NET_4100_PATH,
                            R.drawable.store_astrometry_net_icon,
                            true,
                            true,
                            2
                    )
            );

            dataEntries.put(
                    "AstrometryNet5205_5206",
                    new OnDemandDataEntry(
                            "AstrometryNet5205_5206",
                            app.getString(R.string.ondemand_astrometry5205_title),
                            app.getString(R.string.ondemand_astrometry5205_description),
                            ASTROMETRY_NET_5205_5206_URL,
                            ASTROMETRY_NET_5205_5206_PATH,
                            R.drawable.store_astrometry_net_icon,
                            true,
                            true,
                            3
                    )
            );
        }

        // Fetch initial download sizes in background
        fetchDownloadSizes();
    }

    // Fetch download sizes from servers
    public static void fetchDownloadSizes() {
        // Threads are started and never joined, so sizes arrive later; until an entry's thread
        // finishes, that entry keeps whatever size it already had.
        for (final OnDemandDataEntry entry : dataEntries.values()) {
            final String urlStr = entry.getDownloadURL();
            // Entries without a URL get no thread and keep their existing size.
            if (urlStr != null) {
                Thread netThread = new Thread() {
                    @Override
                    public void run() {
                        // Errors come back as 0, which isDownloaded treats the same as an unknown
                        // size.
                        long size = getDownloadSizeForURL(urlStr);
                        entry.setDownloadSize(size);
                    }
                };
                netThread.start();
            }
        }
    }

    // Returns the download size for the entry from its URL
    public static long getDownloadSizeForURL(String urlStr) {
        // A null URL counts as size 0 and opens no connection.
        if (urlStr == null) {
            return 0;
        }

        HttpURLConnection conn = null;
        long size = 0;

        try {
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            // getContentLength issues the request and returns an int, giving -1 when the server
            // sends no length or the file exceeds Integer.MAX_VALUE bytes, so callers can see -1
            // as well as 0.
            size = conn.getContentLength();
        } catch (MalformedURLException e) {
            return 0;
        } catch (IOException e) {
            return 0;
        } finally {
            if (conn != null) {
                // Runs on success and on both error returns, so no connection is left open.
                conn.disconnect();
            }
        }

        return size;
    }

    // Returns all available entries sorted by their display order
    public static ArrayList<OnDemandDataEntry> getAvailableEntries() {
        // Sorting a copy leaves the map's insertion order untouched, and callers cannot change the
        // registry through the returned list.
        ArrayList<OnDemandDataEntry> entries = new ArrayList<>(dataEntries.values());
        Collections.sort(entries, new Comparator<OnDemandDataEntry>() {
            @Override
            public int compare(OnDemandDataEntry first, OnDemandDataEntry second) {
                // Collections.sort is stable, so entries with equal order values keep the map's
                // insertion order.
                return Integer.compare(first.getOrder(), second.getOrder());
            }
        });
        return entries;
    }

    // Returns an entry for a key
    public static OnDemandDataEntry getEntry(String key) {
        // Returns null for an unknown key or before initialize.
        return dataEntries.get(key);
    }

    // Get the download size for a key
    public static long getDownloadSizeForKey(String key) {
        // An unknown key yields 0, the same value a failed size request leaves.
        OnDemandDataEntry data = dataEntries.get(key);
        if (data != null) {
            return data.getDownloadSize();
        }

        return 0;
    }

    // Get the download URL for a key
    public static String getDownloadURL(String key) {
        OnDemandDataEntry data = dataEntries.get(key);
        if (data != null) {
            return data.getDownloadURL();
        }

        return null;
    }

    // Returns the inactive preference key for downloadable data
    public static String getInactivePreferenceKey(String key) {
        // The two catalogs map to fixed preference names; any other key gets a suffix, e.g.
        // "ApolloMissions" becomes "ApolloMissions_inactive". The registry is not consulted, so
        // this works before initialize.
        if ("GAIAStars".equals(key)) {
            return "com.norvelin.skysafari8pro.ucac5_extension_inactive";
        }

        if ("PGCGalaxies".equals(key)) {
            return "com.norvelin.skysafari8pro.pgc_extension_inactive";
        }

        return key + "_inactive";
    }

    // Get the destination path for a download from the key name
    public static String getTargetDownloadInDocs(String key) {
        // The returned path is relative to the docs folder, as isDownloaded resolves it.
        OnDemandDataEntry download = dataEntries.get(key);
        if (download != null) {
            return download.getDestinationPath();
        }

        return null;
    }

    // Returns true if the key is for Apollo missions data
    public static boolean isApolloMissions(String key) {
        return "ApolloMissions".equals(key);
    }

    // Returns true if the data for the specified key is available locally
    public static boolean isDownloaded(String key) {
        boolean needsFullDownloadCheck = false;
        OnDemandDataEntry data = dataEntries.get(key);
        // A key missing from the registry reports false even if its file exists on disk.
        if (data == null) {
            return false;
        }

        // For main datasets check the file size
        if (key.equals("GAIAStars") || key.equals("PGCGalaxies")) {
            needsFullDownloadCheck = true;
        }

        String localPath = data.getDestinationPath();
        // Apollo data counts as present when one extracted mission file is found in docs or
        // assets; otherwise the check falls through to the zip path below.
        if (isApolloMissions(key)) {
            // Check to see if we already have the missions data in the Docs folder
            File testFile = new File(Utility.getDocsDir(), "SkyData/JPLEph/Apollo 8/Apollo 8.txt");
            if (testFile.canRead()) {
                return true;
            }

            // Check to see if we have the mission data in the assets
            AssetFileDescriptor afd = Utility.getAssetFileDescriptor("SkyData/JPLEph/Apollo 8/Apollo 8.txt");
            if (afd != null) {
                // Only the descriptor's existence matters, so it is closed right away.
                Utility.closeQuietly(afd);
                return true;
            }
        }

        if (localPath != null) {
            File testFile = new File(Utility.getDocsDir(), localPath);
            if (testFile.canRead()) {
                // A size of 0 or -1 means the fetch has not finished, failed or had no length, so
                // the file is trusted; otherwise a 1,000-byte file against a 1,000-byte download
                // is present, and 900 bytes against 1,000 is not.
                if (needsFullDownloadCheck) {
                    long fileSize = testFile.length();
                    long downloadSize = data.getDownloadSize();
                    if (downloadSize <= 0) {
                        return true; // can't compare file size
                    }

                    // Verify file size matches the expected download size
                    return (fileSize == downloadSize);
                }

                return true;
            }

            // Bundled assets are accepted without any size check.
            AssetFileDescriptor afd = Utility.getAssetFileDescriptor(localPath);
            if (afd != null) {
                Utility.closeQuietly(afd);
                return true;
            }
        }

        // Also reached when the entry has no destination path.
        return false;
    }

    /**
     * Afterwards lookups return null, 0 or false until initialize runs again, which also refetches
     * the sizes.
     */
    public static void terminate() {
        dataEntries.clear();
        initialized = false;
    }
}
