/*
 * Shows a Digitized Sky Survey image for one sky object in a zoomable view. Once the sky database
 * has finished loading, the fragment resolves the object's name and computes the image's field
 * size, download URLs and cache path with getInfoForDSSDownload. It then reuses a cached image of
 * that object or starts a FileDownloader task. The object ID arrives through the fragment
 * arguments, set by initializeWithSkyObjectID. The download button forces a fresh download at the
 * size computed for the current view; it stays disabled until a cached file is found or a download
 * ends.
 */
package com.norvelin.skysafari;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

public class DSSViewerFragment extends CustomTitleFragment implements View.OnClickListener {
    /**
     * Name of the subdirectory of the app cache dir that holds downloaded images; showDSSImage
     * also finds the directory by locating this name inside a file path.
     */
    public static final String DSS_CACHE_NAME = "dssCache";
    /** The DSS image server: a setting that points at this machine. */
    public static String DSS_BASE_URL = System.getProperty("skysafari.dss.baseURL", "http://127.0.0.1:8080/dss");
    /**
     * Bundle key under which the object ID is kept in the fragment arguments.
     */
    private static final String KEY_SKY_OBJECT_ID = "skyObjectID";
    String objectName;
    private Button downloadBtn;
    private TextView fovLabel;
    private SkyObjectID skyObjectID;
    private FrameLayout touchImageContainerView;
    private SSTouchImageView touchImageView;

    /**
     * For a star or deep-sky object, fills downloadInfo and returns true. For any other object
     * type, or when the ID has no database object, it returns false and leaves downloadInfo
     * untouched. The caller must set displayWidth, displayHeight and objectName first, because the
     * image size and the file name are derived from them.
     */
    public static boolean getInfoForDSSDownload(SkyObjectID object, DSS_DownloadInfo downloadInfo) {
        SkyObject skyObj = SkyDatabase.getSkyObject(object);
        if (skyObj != null) {
            char objectType = skyObj.getType(skyObj.cSkyObjectPtr);
            // Only types from TYPE_SINGLE_STAR up to, but not including, TYPE_NON_DEEP_SKY get an
            // image.
            if (objectType >= SkyObject.TYPE_SINGLE_STAR
                    && objectType < SkyObject.TYPE_NON_DEEP_SKY) {
                MutableDouble x = new MutableDouble();
                MutableDouble y = new MutableDouble();
                MutableDouble z = new MutableDouble();
                MutableDouble ra = new MutableDouble();
                MutableDouble dec = new MutableDouble();

                // The ephemeris is computed before getDirection reads the x, y, z vector, which is
                // then turned into RA and Dec in radians and converted to degrees.
                SkyChart.computeObjectEphemeris(skyObj.cSkyObjectPtr);
                skyObj.getDirection(skyObj.cSkyObjectPtr, x, y, z);
                AstroLib.AAXYZToSpherical(x.value, y.value, z.value, ra, dec, null);

                double raDeg = AstroLib.RAD_TO_DEG(ra.value);
                double decDeg = AstroLib.RAD_TO_DEG(dec.value);

                DeepSky deepSky = SkyObject.GetDeepSkyPtr(skyObj.cSkyObjectPtr);
                // Objects without deep-sky data default to 15 each; deep-sky sizes go through
                // integer division by 60, so 1800 becomes 30 and 59 becomes 0.
                int size1Min = 15;
                int size2Min = 15;
                if (deepSky != null) {
                    size1Min = deepSky.getSize1(deepSky.cSkyObjectPtr) / 60;
                    size2Min = deepSky.getSize2(deepSky.cSkyObjectPtr) / 60;
                }
                float minSize = 20;
                float maxSize = 120;
                // The field is twice the larger size, clamped to 20..120; e.g. sizes 30 and 20
                // give 60, sizes of 0 give 20, and the 15 default gives 30.
                float sizeMinutes = 2 * Math.max(size1Min, size2Min);
                if (sizeMinutes > maxSize) {
                    sizeMinutes = maxSize;
                } else if (sizeMinutes < minSize) {
                    sizeMinutes = minSize;
                }

                // An alias, not a copy: every write below lands in the caller's object.
                DSS_DownloadInfo mutInfo = downloadInfo;

                // Stretch the longer side of the image to match the display's aspect ratio.
                if (mutInfo.displayWidth > mutInfo.displayHeight) {
                    // Landscape: a 1920x1080 display with a 30 field gives width 1920*30/1080 ≈
                    // 53.3 and height 30.
                    mutInfo.imageWidth = mutInfo.displayWidth * sizeMinutes / mutInfo.displayHeight;
                    mutInfo.imageHeight = sizeMinutes;
                } else {
                    // Portrait: a 1080x1920 display with a 30 field gives width 30 and height ≈
                    // 53.3.
                    mutInfo.imageWidth = sizeMinutes;
                    mutInfo.imageHeight = sizeMinutes * mutInfo.displayHeight / mutInfo.displayWidth;
                }
                // Both sides are capped at 60, so a 60 field on a 1920x1080 display becomes 60x60
                // instead of about 106.7x60.
                mutInfo.imageWidth = Math.min(mutInfo.imageWidth, 60);
                mutInfo.imageHeight = Math.min(mutInfo.imageHeight, 60);
                // The primary and fallback URLs differ only in the final v= value. Both pass
                // height before width, then RA and Dec in degrees, and Locale.US makes decimals
                // use a dot.
                mutInfo.downloadUrl = String.format(Locale.US,
                        DSS_BASE_URL + "/cgi-bin/dss_search?e=J2000&c=none&h=%f&w=%f&f=GIF&r=%f&d=%f&v=phase2_gsc1",
                        mutInfo.imageHeight, mutInfo.imageWidth, raDeg, decDeg);
                mutInfo.downloadUrlFallback = String.format(Locale.US,
                        DSS_BASE_URL + "/cgi-bin/dss_search?e=J2000&c=none&h=%f&w=%f&f=GIF&r=%f&d=%f&v=phase2_gsc2",
                        mutInfo.imageHeight, mutInfo.imageWidth, raDeg, decDeg);
                // Sizes are rounded to whole numbers, so 30x53.3 gives a name ending in _30x53
                // plus .gif; showDSSImage relies on this name_WxH pattern when it searches the
                // cache.
                String fileName = Utility.makeNameFileSystemSafe(String.format("%s_%1.0fx%1.0f",
                        mutInfo.objectName, mutInfo.imageWidth, mutInfo.imageHeight));
                // Remove spaces from the file name.
                fileName = fileName.replace(" ", "_") + ".gif";

                // Requires SkySafariActivity.currentInstance to be set; mkdir's result is ignored,
                // so an existing directory is reused as is.
                File ctx = SkySafariActivity.currentInstance.getCacheDir();
                File dssCache = new File(ctx, DSS_CACHE_NAME);
                dssCache.mkdir();
                File imageFile = new File(dssCache, fileName);
                mutInfo.imagePath = imageFile.getAbsolutePath();
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when an object ID is available, either already set by initializeWithSkyObjectID
     * or read back from the arguments bundle.
     */
    private boolean initializeFromArgumentsDuringCreation() {
        Bundle args = getArguments();
        if (args == null) {
            return false;
        } else {
            if (this.skyObjectID != null) {
                return true;
            } else {
                if (args.containsKey(KEY_SKY_OBJECT_ID)) {
                    this.skyObjectID = args.getParcelable(KEY_SKY_OBJECT_ID);
                    return true;
                }
            }
        }
        return false;
    }

    private void setFieldWidthHeight(float fieldWidth, float fieldHeight) {
        // Called with the computed size, and again with the size parsed from a cached file name
        // when one is reused.
        String format = getString(R.string.dssviewer_fieldformat);
        String fovStr = String.format(format, fieldWidth, fieldHeight);
        fovLabel.setText(fovStr);
    }

    /**
     * Computes the download info from the container's current size, then shows the image from the
     * cache or downloads it. With reload false, a cached image of the same object is reused even
     * if its size differs from the newly computed one. With reload true, the cache search is
     * skipped and the file at the computed path is downloaded again.
     */
    private void showDSSImage(boolean reload) {
        DSS_DownloadInfo dssInfo = new DSS_DownloadInfo();
        dssInfo.displayWidth = touchImageContainerView.getWidth();
        dssInfo.displayHeight = touchImageContainerView.getHeight();
        dssInfo.objectName = objectName;
        // For an object type without images nothing is shown, and the download button keeps its
        // state.
        boolean objectOK = getInfoForDSSDownload(skyObjectID, dssInfo);
        if (objectOK) {
            setFieldWidthHeight(dssInfo.imageWidth, dssInfo.imageHeight);
            // Built from the object name the same way as the name part of getInfoForDSSDownload's
            // file names, so it matches their start.
            String imageNamePrefix = Utility.makeNameFileSystemSafe(dssInfo.objectName + "_");
            // Remove spaces from the file name prefix.
            imageNamePrefix = imageNamePrefix.replace(" ", "_");

            // Look in the cache dir for an existing someImageName_NNxMM image of this object
            // and take its size from the file name.
            File imgFile = new File(dssInfo.imagePath);
            String imgPath = dssInfo.imagePath;
            // The cache directory is cut from the computed path just after the dssCache name.
            int cacheIdx = imgPath.indexOf(DSS_CACHE_NAME);
            if (cacheIdx != -1 && !reload) {
                String imgDir = imgPath.substring(0, cacheIdx + DSS_CACHE_NAME.length());
                File dirToSearch = new File(imgDir);
                // The first file with this prefix wins if its remainder, without extension, splits
                // on x into two integers; e.g. M_31_20x36.gif yields width 20 and height 36.
                // File.list gives no set order, so when several sizes are cached, any one may be
                // picked.
                for (String filePath : dirToSearch.list()) {
                    if (filePath.startsWith(imageNamePrefix)) {
                        // Get width and height....
                        String sizesPart = Utility.removeExtention(filePath).replace(imageNamePrefix, "");
                        String[] chunks = sizesPart.split("x");
                        if (chunks.length == 2) {
                            int width;
                            int height;
                            try {
                                width = Integer.parseInt(chunks[0]);
                                height = Integer.parseInt(chunks[1]);
                            } catch (NumberFormatException e) {
                                // Names whose size part isn't numeric are skipped, and the search
                                // goes on.
                                continue;
                            }
                            imgFile = new File(dirToSearch, filePath);
                            dssInfo.imagePath = imgFile.getAbsolutePath();
                            dssInfo.imageWidth = width;
                            dssInfo.imageHeight = height;
                            setFieldWidthHeight(width, height);
                            break;
                        }
                    }
                }
            }

            boolean showImage = true;
            // A missing file or a forced reload starts the async download, and the image is then
            // set in FileDownloader.onPostExecute rather than here.
            if (!imgFile.exists() || reload) {
                FileDownloader downloader = new FileDownloader(dssInfo.downloadUrl,
                        dssInfo.downloadUrlFallback, imgFile);
                downloader.execute();
                showImage = false;
            } else {
                downloadBtn.setEnabled(true);
            }
            if (showImage) {
                // decodeFile returns null for an unreadable file, in which case the view keeps its
                // current image.
                Bitmap bmp = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                if (bmp != null) {
                    touchImageView.setImageBitmap(bmp);
                }
            }
        }
    }

    /**
     * Stores the ID both in the field and in the arguments, reusing an existing bundle so its
     * other keys survive.
     */
    public void initializeWithSkyObjectID(SkyObjectID objID) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        skyObjectID = objID;
        args.putParcelable(KEY_SKY_OBJECT_ID, skyObjectID);
        setArguments(args);
    }

    @Override
    public void onClick(View v) {
        // The download button always forces a fresh download, skipping the cache search.
        if (v == downloadBtn) {
            boolean reload = true;
            showDSSImage(reload);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeFromArgumentsDuringCreation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.dss_viewer, container, false);

        touchImageContainerView = (FrameLayout) mainView.findViewById(R.id.dssViewer_imageContainerView);
        touchImageView = (SSTouchImageView) mainView.findViewById(R.id.dssViewer_imageView);
        fovLabel = (TextView) mainView.findViewById(R.id.dssViewer_fovLabel);

        downloadBtn = (Button) mainView.findViewById(R.id.dssViewer_downloadBtn);
        downloadBtn.setOnClickListener(this);
        downloadBtn.setEnabled(false);

        touchImageView.setMaxZoom(4);

        // The work is posted to the view's queue and then waits for the sky database, because the
        // name lookup and the DSS info need the database and showDSSImage reads the container's
        // size.
        Runnable layout = new Runnable() {
            public void run() {
                SkySafariApp.getInstance().listenForSkyDatabaseComplete(new SkyChart.OnSkyDatabaseCompleteListener() {
                    @Override
                    public void onSkyDatabaseComplete() {
                        // objectName must be set before showDSSImage, which uses it for the cache
                        // file name.
                        objectName = SkyObject.nameForObject(SkyChart.getCSkyChartPtr(), skyObjectID,
                                SkyObject.kObjectNameStyleCatalogThenCommon);
                        installCustomTitle(objectName);

                        boolean reload = false;
                        showDSSImage(reload);
                    }
                }
                );
            }
        };
        mainView.post(layout);
        return mainView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Downloads one image to localFile off the UI thread and shows it when done; the bitmap is
     * decoded in the background from the written file.
     */
    private class FileDownloader extends AsyncTask<Void, Void, Bitmap> {
        /**
         * Set when the user cancels the progress dialog; the download keeps running, and its
         * result is then ignored.
         */
        private boolean canceled;
        private File localFile;
        private MaterialProgressDialog progressDialog;
        private String url;
        private String urlFallback;

        public FileDownloader(String url, String urlFallback, File file) {
            this.url = url;
            this.urlFallback = urlFallback;
            this.localFile = file;
        }

        @Override
        protected Bitmap doInBackground(Void... v) {
            Log.i("DSSViewerFragment", "Downloading " + localFile.getName()  + " from: " + url);
            Bitmap bitmap = null;
            boolean success = Utility.downloadURL(url, localFile.getAbsolutePath(), null);
            if (success) {
                bitmap = BitmapFactory.decodeFile(localFile.getAbsolutePath());
            }
            // A failed download, or a file decodeFile can't read, triggers the fallback URL, which
            // overwrites the same local file.
            if (bitmap == null) {
                Log.i("DSSViewerFragment", "Fallback: Downloading " + localFile.getName() + " from: " + urlFallback);
                success = Utility.downloadURL(urlFallback, localFile.getAbsolutePath(), null);
                if (success) {
                    bitmap = BitmapFactory.decodeFile(localFile.getAbsolutePath());
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Re-enabled even after a cancel, so the user can retry.
            downloadBtn.setEnabled(true);
            if (canceled) {
                return;
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (bitmap != null)
                touchImageView.setImageBitmap(bitmap);
            else {
                Log.i("DSSViewerFragment", "bitmap is null");
                // After the user has left the screen there is no activity to show the toast on.
                if (isAdded())
                    Toast.makeText(getActivity(), R.string.dssviewfrag_loadimagefailed, Toast.LENGTH_SHORT).show();
            }
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Called after every download that wasn't cancelled, whether or not it produced an
            // image.
            Utility.flushDSSCache(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is shown before the background work starts; canceling it only sets the
            // canceled flag.
            progressDialog = MaterialProgressDialog.show(getActivity(), null,
                    getString(R.string.dssviewfrag_downloadimage),
                    true, true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    canceled = true;
                }
            });
        }
    }
}
