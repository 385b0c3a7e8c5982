/*
 * Shows one stored sky-object image, found either from a SkyObjectImage passed in directly or from
 * an id kept in the fragment's arguments. If that id does not yet match any of the current user's
 * loaded images, onResume registers for user-data events and handleDataEvent retries the lookup,
 * calling onSkyObjectImageLoaded once it succeeds. refreshImageView decodes the full image from
 * its media URI on a background thread and posts the result to the main thread, where it becomes
 * assetImage and may also become the thumbnail. Delete, edit and share actions all work on the
 * shared skyObjectImage field.
 */
package com.norvelin.skysafari;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;

import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.norvelin.skysafari.scparse.SkyObjectImage;
import com.norvelin.skysafari.scparse.SkyObjectImageArrayMgr;
import com.norvelin.skysafari.scparse.UserData;
import com.norvelin.skysafari.scparse.UserDataListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class SkyObjectImageFragment extends ImageFragment implements UserDataListener {
    private final String TAG = SkyObjectImageFragment.class.getSimpleName();

    /**
     * Bundle key for the image's unique id: written by initializeWithSkyObjectImage and read back
     * by initializeSkyObjectImageFromArguments, so a recreated fragment can find its image again.
     */
    private final static String KEY_SKY_OBJECT_IMAGE_ID = "skyObjectImageId";

    /**
     * Image being shown; null until it is passed in or the argument id matches an image that has
     * already been loaded.
     */
    SkyObjectImage skyObjectImage;
    /**
     * Full bitmap decoded from the media URI; it is also given to the edit fragment and is the
     * source for a missing thumbnail.
     */
    Bitmap assetImage;
    /**
     * True while the argument id has not been found among the loaded images; onResume uses it to
     * decide whether to add listeners, and handleDataEvent uses it to decide whether to retry.
     */
    boolean skyObjectImageNeedsReload = false;

    /**
     * getBestDateTimePattern turns the skeleton (weekday, month, day, year) into the order and
     * separators used by the default locale, so the same fields come out in locale order.
     */
    static public String getLocalizedDatePattern() {
        Locale current = Locale.getDefault();
        String dateFormatNoYear = DateFormat.getBestDateTimePattern(current, "EEE MMM dd, yyyy");
        return dateFormatNoYear;
    }

    // Return the time pattern for the current locale
    static public String getLocalizedTimePattern() {
        Locale current = Locale.getDefault();
        String timePattern = DateFormat.getBestDateTimePattern(current, "HH:mm:ss");
        return timePattern;
    }

    /**
     * Returns true only when the arguments hold an id that matches an already loaded image of the
     * current user. With no Bundle or no key it returns false and leaves skyObjectImageNeedsReload
     * as it was; a key with no match sets the flag to true.
     */
    private boolean initializeSkyObjectImageFromArguments() {
        Bundle args = this.getArguments();
        if (args != null) {
            if (args.containsKey(KEY_SKY_OBJECT_IMAGE_ID)) {
                SkyObjectImageArrayMgr arrayMgr = SkyObjectImageArrayMgr.getArrayMgrForCurrentUser();
                String skyObjectImageId = args.getString(KEY_SKY_OBJECT_IMAGE_ID);

                // Only objects already loaded are searched, so right after a restart this can be
                // null until the user data finishes loading.
                skyObjectImage = arrayMgr.findWithIdentifierInLoadedobjects(skyObjectImageId);
                skyObjectImageNeedsReload = (skyObjectImage == null);

                return (skyObjectImage != null);
            }
        }

        return false;
    }

    /**
     * Asks for confirmation, then removes the image through the user data. The activity indicator
     * stays on until the delete callback runs; that callback pops this fragment on success or
     * shows the error message. Nothing happens for an image that is already marked deleted.
     */
    void deleteImage() {
        if (!skyObjectImage.getDeleted()) {
            String msg = getString(R.string.origin_gallery_delete_this_photo);

            Utility.showAlertOKCancel(getContext(), msg, null, getString(R.string.generic_app_delete), getString(R.string.generic_app_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int buttonID) {
                            // Attempting to delete the skyObjectImage
                            if (buttonID == DialogInterface.BUTTON_POSITIVE) {
                                SkySafariActivity.currentInstance.showActivity(true);
                                UserData masterData = UserData.currentUserData();

                                masterData.removeObject(skyObjectImage, new DeleteCallback() {
                                    @Override
                                    public void done(ParseException err) {
                                        // The indicator is turned off before the branch so it
                                        // clears on both success and failure.
                                        SkySafariActivity.currentInstance.showActivity(false);
                                        if (err == null) {
                                            CommonFragment.popFragment();
                                        } else {
                                            String msg = getString(R.string.imagedetail_unable_to_delete_image);
                                            Utility.showAlert(SkyObjectImageFragment.this.getActivity(), msg, err.getLocalizedMessage(), null);
                                        }
                                    }
                                });
                            }
                        }
                    });
        }
    }

    /**
     * Requires skyObjectImage to be non-null; the capture date is formatted with the pattern from
     * getLocalizedDatePattern.
     */
    String getSkyObjectImageLocalizedDateStr() {
        return skyObjectImage.getImageCapturedDateStr(getLocalizedDatePattern());
    }

    // Capture time in the user's local format.
    String getSkyObjectImageLocalizedTimeStr() {
        return skyObjectImage.getImageCapturedDateStr(getLocalizedTimePattern());
    }

    // The skyObjectImage may not have been loaded when initializeSkyObjectImageFromArguments ran.
    // If that is the case, we wait for the event that tells us it's loaded.
    @Override
    public void handleDataEvent(String name) {
        // Any event name causes a retry; once the lookup succeeds the flag is false and later
        // events do nothing.
        if (skyObjectImageNeedsReload) {
            initializeSkyObjectImageFromArguments();

            // The flag now reflects the retry just made, so onSkyObjectImageLoaded runs once, on
            // the first lookup that succeeds.
            if (!skyObjectImageNeedsReload) {
                onSkyObjectImageLoaded();
            }
        }
    }

    /**
     * Keeps the image in memory and stores its id in the arguments, reusing any existing Bundle so
     * its other keys are kept. A null image marks the fragment as needing a reload and leaves any
     * earlier id in place.
     */
    public void initializeWithSkyObjectImage(SkyObjectImage skyObjectImage) {
        Bundle args = this.getArguments();
        if (args == null) {
            args = new Bundle();
        }

        this.skyObjectImage = skyObjectImage;
        this.skyObjectImageNeedsReload = (skyObjectImage == null);

        if (skyObjectImage != null) {
            args.putString(KEY_SKY_OBJECT_IMAGE_ID, skyObjectImage.getUniqueId());
        }

        this.setArguments(args);
    }

    /**
     * Does nothing unless the image has a media URI. The progress bar is shown at 0 before the
     * work starts and is hidden and set to 100 when the result is posted back.
     */
    void loadFromSkyObjectImage() {
        if (skyObjectImage != null && skyObjectImage.getGoogleMediaUri() != null) {
            if (loadingProgress != null) {
                loadingProgress.setVisibility(View.VISIBLE);
                loadingProgress.setProgress(0);
            }

            // A new single-thread executor is made for each call; shutdown below lets the
            // submitted task finish and then lets the thread end.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                // Background work here
                ContentResolver contentResolver = SkySafariActivity.currentInstance.getApplicationContext().getContentResolver();
                Bitmap decodedBitmap = null;
                final Uri uri = skyObjectImage.getGoogleMediaUri();
                
                // Check if this is a photo picker URI and try to take persistent permission
                if (uri != null && uri.toString().startsWith("content://media/picker/")) {
                    try {
                        // If this throws, the failure is only logged and reading the URI is still
                        // attempted.
                        contentResolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        Log.i(TAG, "Took persistent permission for photo picker URI (fallback)");
                    } catch (SecurityException e) {
                        Log.w(TAG, "Could not take persistent permission (may not be available): " + e.getMessage());
                    }
                }
                
                // try-with-resources closes the stream. If decodeStream cannot decode the data it
                // returns null, and either caught exception also leaves the bitmap null, which
                // leads to the exclamation mark below.
                try (InputStream inputStream = contentResolver.openInputStream(uri)) {
                    decodedBitmap = BitmapFactory.decodeStream(inputStream);
                } catch (IOException e) {
                    // Handle any IOException that occurs during stream operations.
                    Log.w(TAG, e.toString());
                } catch (SecurityException e) {
                    // Handle SecurityException that might occur if permission is lost
                    Log.e(TAG, "SecurityException accessing image URI: " + uri, e);
                }
                // An effectively final copy is needed so the lambda posted to the main thread can
                // capture it.
                final Bitmap bitmap = decodedBitmap;

                // Update UI on the main thread
                Handler handler = new Handler(Looper.getMainLooper());

                // The progress bar, image view and buttons are views, so they are updated on the
                // main looper and not on the executor thread.
                handler.post(() -> {
                    if (loadingProgress != null) {
                        loadingProgress.setVisibility(View.GONE);
                        loadingProgress.setProgress(100);
                    }

                    if (bitmap == null) {
                        // If the bitmap failed to load, show the exclamation mark.
                        showExclamationMark();
                    } else {
                        // If the bitmap was loaded successfully, hide the exclamation mark.
                        hideExclamationMark();

                        // setAssetImage must run first because the thumbnail step below reads
                        // assetImage.
                        setAssetImage(bitmap);

                        // A thumbnail is filled in from the full image and persisted only when
                        // none exists, so an existing thumbnail is never replaced here.
                        if (skyObjectImage.getThumbnailAsBitmap() == null) {
                            skyObjectImage.setThumbnailWithBitmap(assetImage);
                            skyObjectImage.persistForUserData(null);
                        }
                    }
                    // Runs after both success and failure so the buttons always match the current
                    // state.
                    refreshButtons();
                });
            });
            executor.shutdown();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        UserData masterUserDAta = UserData.currentUserData();
        masterUserDAta.removeFetchedDataListenerForKey(SkyObjectImageFragment.this, UserData.DATA_LOAD_FINISHED);
        masterUserDAta.removeFetchedDataListenerForKey(SkyObjectImageFragment.this, SkyObjectImage.getDataCompleteKey());
    }

    @Override
    public void onResume() {
        super.onResume();

        // The arguments are read only when no image was handed in, as happens after the fragment
        // is recreated.
        if (skyObjectImage == null) {
            initializeSkyObjectImageFromArguments();
        }

        // Listeners are added only while the lookup is still failing; each event then reaches
        // handleDataEvent, which retries.
        if (skyObjectImageNeedsReload) {
            UserData masterUserData = UserData.currentUserData();
            masterUserData.addFetchedDataListenerForKey(SkyObjectImageFragment.this, UserData.DATA_LOAD_FINISHED);
            masterUserData.addFetchedDataListenerForKey(SkyObjectImageFragment.this, SkyObjectImage.getDataCompleteKey());
        }
    }

    /**
     * Redraws the image and buttons once a delayed lookup has found the image.
     */
    void onSkyObjectImageLoaded() {
        refreshImageView();
        refreshButtons();
    }

    /**
     * The edit fragment gets the same image object and the full bitmap; assetImage stays null
     * until a URI load has finished. rootFragmentName records this fragment's class name.
     */
    void openEditImageFragment() {
        ImageAdjustmentsFragment editImg = new ImageAdjustmentsFragment();
        editImg.skyObjectImage = skyObjectImage;
        editImg.imageBitmap = assetImage;
        editImg.rootFragmentName = this.getClass().getName();

        CommonFragment.addFragment(editImg, containerResourceID);
    }

    /**
     * Shows an alert when there is no network. Otherwise the share fragment gets the same image
     * through initializeWithSkyObjectImage and, when img is non-null, the bitmap already in memory
     * so it is not loaded again.
     */
    void openShareImageFragment(Bitmap img) {
        // Share image must have network access before we can proceed.
        if (!Utility.hasNetworkConnection(getActivity(), false)) {
            // No connection is available. Please connect to the network to be able to share your image.
            String alertTitle = getString(R.string.generic_app_nointernetconnection);
            String alertMessage = getString(R.string.generic_app_connecttoshare);
            Utility.showAlert(getActivity(), alertTitle, alertMessage, null);
        } else {
            ImageDetailShareFragment shareFragment = new ImageDetailShareFragment();
            shareFragment.initializeWithSkyObjectImage(skyObjectImage);

            if (img != null) {
                shareFragment.setUseAlreadyLoadedImage(img);
            }

            CommonFragment.addFragment(shareFragment, R.id.mainContentView);
        }
    }

    @Override
    void refreshImageView() {
        if (skyObjectImage != null) {
            if (skyObjectImage.getGoogleMediaUri() != null) {
                loadFromSkyObjectImage();
                return;
            } else if (skyObjectImage.resolveMediaUri(SkySafariActivity.currentInstance) != null) {
                refreshImageView();
                return;
            } else {
                setImage(skyObjectImage.getThumbnailAsBitmap());
                showExclamationMark();
            }
        }
    }

    void saveImageMetadata() {
        // Stores the current imageBitmap as the thumbnail and persists it; nothing happens if
        // either the bitmap or the image is null.
        if (imageBitmap != null && skyObjectImage != null) {
            skyObjectImage.setThumbnailWithBitmap(imageBitmap);
            skyObjectImage.persistForUserData(null);
        }
    }

    /**
     * Keeps the bitmap in assetImage and displays it. Images that have a media URI use the
     * two-argument setImage with 0; others use the single-argument form.
     */
    void setAssetImage(Bitmap img) {
        assetImage = img;
        if (skyObjectImage != null && skyObjectImage.getGoogleMediaUri() != null) {
            setImage(assetImage, 0);
        } else {
            setImage(assetImage);
        }
    }

}
