/*
 * Builds a share screen where the user toggles overlay labels (exposure, screen name, capture date
 * with location, target name) and a logo on a photo, optionally crops it, then shares the result.
 * Each toggle flips a label's visibility and records its text in mTextLabelMap. applyTextToBitmap
 * then redraws a copy of the cropped or original image with that text. The capture location is
 * found from the image's EXIF GPS data: first the nearest catalog location, then a
 * reverse-geocoded name fetched on a background thread and posted to the main thread. The Share
 * button sends whatever bitmap is currently displayed, together with the original EXIF metadata.
 */
package com.norvelin.skysafari;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;

import com.norvelin.skysafari.scparse.SCParseUser;
import com.norvelin.skysafari.scparse.SkyObjectImage;
import com.norvelin.skysafari.scparse.UserObservingStatus;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageDetailShareFragment extends SkyObjectImageFragment implements View.OnClickListener {
    private static final String TAG = "ImageDetailShareFragment";
    /**
     * Used only for the on-screen preview labels through setTextSize, which treats it as sp; the
     * text burned into the bitmap is sized from dimension resources instead.
     */
    private static final int EXPORT_TEXT_FONT_SIZE = 48;

    private TextView mTextName;
    private TextView mTextDateAndLocation;
    private TextView exposureTimeTv;
    private TextView mTextDetails;
    private ImageView mTextIcon;
    private SSButton exposureTimeButton;
    private SSButton nameButton;
    private SSButton dateButton;
    private SSButton mButtonDetails;
    private SSButton logoButton;
    private SSButton cropButton;
    /**
     * Result of the last crop/rotate; null until the user crops, and later crops start from it
     * rather than from assetImage.
     */
    private Bitmap croppedImage;
    private String mStrName;
    private String mStrLocation;
    private String mStrDate;
    private String mStrExposure;
    private String mStrDetails;
    /**
     * Keyed by TextLabel; the value is the text to draw, "src" when the logo is on, and an empty
     * string or a missing key when the item is hidden.
     */
    private HashMap<Enum<?>, String> mTextLabelMap;

    private Resources mResources;

    /**
     * Keys of mTextLabelMap; ICON stands for the logo image rather than text.
     */
    private enum TextLabel {   // Fields that Text Labels can point to
        EXPOSURE,
        NAME,
        DATE_AND_LOCATION,
        DETAILS,
        ICON
    }

    // Loading already loaded image into this mode.
    // This will be used instead of loading the image from skyObjectImage
    private boolean usingAlreadyLoadedImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // skyObjectImage must already be set before this runs, since its capture data is read
        // below.
        mainView = inflater.inflate(R.layout.image_detail_share, container, false);

        initializeImageView();

        exposureTimeTv = mainView.findViewById(R.id.imageDetailShare_textExposure);
        mTextName = mainView.findViewById(R.id.imageDetailShare_textName);
        mTextDateAndLocation = mainView.findViewById(R.id.imageDetailShare_textDate);
        mTextDetails = mainView.findViewById(R.id.imageDetailShare_textDetails);
        mTextIcon = mainView.findViewById(R.id.imageDetailShare_textIcon);
        exposureTimeButton = mainView.findViewById(R.id.imageDetailShare_exposureBtn);
        nameButton = mainView.findViewById(R.id.imageDetailShare_nameBtn);
        dateButton = mainView.findViewById(R.id.imageDetailShare_dateBtn);
        mButtonDetails = mainView.findViewById(R.id.imageDetailShare_detailsBtn);
        logoButton = mainView.findViewById(R.id.imageDetailShare_logoBtn);
        cropButton = mainView.findViewById(R.id.imageDetailShare_cropBtn);

        updateName();

        mStrExposure = this.skyObjectImage.getImageCaptureExposureTime(true);
        // Turns the skeleton into the locale's preferred ordering, so a US locale may put the
        // month first while others keep year-month-day.
        String dateFormat = DateFormat.getBestDateTimePattern(Locale.getDefault(), "yyyy-MM-dd / HH:mm");
        mStrDate = this.skyObjectImage.getImageCapturedDateStr(dateFormat);

        if (this.skyObjectImage.getGoogleMediaUri() != null) {
            ParcelFileDescriptor pfd = null;
            try {
                Context context = SkySafariActivity.currentInstance.getApplicationContext();
                ContentResolver resolver = context.getContentResolver();
                pfd = resolver.openFileDescriptor(this.skyObjectImage.getGoogleMediaUri(), "r");
                FileDescriptor fd = pfd.getFileDescriptor();

                // Create ExifInterface from FileDescriptor
                ExifInterface exif = new ExifInterface(fd);

                double[] latLongs = exif.getLatLong();
                // getLatLong returns null when the file has no usable GPS tags, in which case
                // mStrLocation stays null and only the date is shown.
                if(latLongs != null && latLongs.length >= 2) {
                    UserLocation[] result = new UserLocation[1];
                    // Convert degrees to radians before calling findNearestLocation
                    LocationData.findNearestLocation(AstroLib.DEG_TO_RAD(latLongs[1]), AstroLib.DEG_TO_RAD(latLongs[0]), result, true);
                    UserLocation closestLocation = result[0];
                    // Show temporary value until actual location is queried
                    if (closestLocation != null && closestLocation.locationName != null && !closestLocation.locationName.isEmpty()) {
                        mStrLocation = closestLocation.locationName;
                        mTextDateAndLocation.setText(String.format("%s / %s", mStrDate, mStrLocation));
                    }

                    // Reverse geocoding runs off the UI thread; the executor shuts itself down
                    // after its single task.
                    ExecutorService executor = Executors.newSingleThreadExecutor();
                    executor.execute(() -> {
                        try {
                            String geocodedName = Utility.reverseGeocodeLocation(latLongs[0], latLongs[1], false);

                            // Post results back to main thread
                            new Handler(Looper.getMainLooper()).post(() -> {
                                if (geocodedName != null && !geocodedName.isEmpty()) {
                                    mStrLocation = geocodedName;
                                } else if (closestLocation != null && closestLocation.locationName != null && !closestLocation.locationName.isEmpty()) {
                                    mStrLocation = closestLocation.locationName;
                                }

                                mTextDateAndLocation.setText(mStrLocation != null ? String.format("%s / %s", mStrDate, mStrLocation) : mStrDate);
                            });

                        } catch (Exception e) {
                        } finally {
                            executor.shutdown();
                        }
                    });
                }

            } catch (IOException e) {
            } finally {
                // The descriptor is closed whether or not EXIF parsing succeeded.
                if (pfd != null) {
                    try {
                        pfd.close();
                    } catch (IOException e) {}
                }
            }
        }

        mStrDetails = this.skyObjectImage.getTargetName();
        if (mStrDetails == null) {
            mStrDetails = "";
        }

        exposureTimeTv.setText(mStrExposure);
        mTextName.setText(mStrName);
        mTextDateAndLocation.setText(mStrLocation != null ? String.format("%s / %s", mStrDate, mStrLocation) : mStrDate);
        mTextDetails.setText(mStrDetails);
        exposureTimeTv.setTextSize(EXPORT_TEXT_FONT_SIZE);
        mTextName.setTextSize(EXPORT_TEXT_FONT_SIZE);
        mTextDateAndLocation.setTextSize(EXPORT_TEXT_FONT_SIZE);
        mTextDetails.setTextSize(EXPORT_TEXT_FONT_SIZE);

        exposureTimeButton.setOnClickListener(this);
        // The exposure toggle is disabled when the image has no exposure string, and Details is
        // disabled when there is no target name.
        exposureTimeButton.setEnabled(mStrExposure != null && mStrExposure.length() > 0);

        nameButton.setOnClickListener(this);
        dateButton.setOnClickListener(this);
        mButtonDetails.setOnClickListener(this);
        mButtonDetails.setEnabled(mStrDetails != null && mStrDetails.length() > 0);
        logoButton.setOnClickListener(this);
        shareBtn.setVisibility(View.VISIBLE);
        shareBtn.setOnClickListener(this);
        cropButton.setOnClickListener(this);

        // mTextLabelMap and mResources are set before loadFromSkyObjectImage because
        // drawBitmapText, reached through setAssetImage and refreshImageView, reads both.
        mTextLabelMap = new HashMap<Enum<?>, String>();

        mResources = getResources();

        loadFromSkyObjectImage();

        return mainView;
    }

    /**
     * Maps null to "", so an absent map entry behaves exactly like a hidden label.
     */
    public String extractStrItem(Object item) {
        return item != null ? item.toString() : "";
    }

    /**
     * Does nothing until an image has loaded; otherwise it shows the overlaid copy without
     * replacing assetImage or croppedImage, so turning labels off restores a clean picture.
     */
    private void applyTextToBitmap() {
        if (assetImage == null || touchImageView == null) {
            return;
        }

        Bitmap bitmapBase = croppedImage == null ? assetImage : croppedImage;
        Bitmap newBitmap = drawBitmapText(bitmapBase);

        touchImageView.setImageBitmap(newBitmap);
    }

    private Bitmap drawBitmapText(Bitmap bitmap) {
        String exposure = extractStrItem(mTextLabelMap.get(TextLabel.EXPOSURE));
        String name = extractStrItem(mTextLabelMap.get(TextLabel.NAME));

        // Parts are joined only when both are non-empty, e.g. name "Ann" and exposure "30s" give
        // "Ann | 30s", while an empty exposure gives just "Ann".
        String topText = name + (name.length() > 0 && exposure.length() > 0 ? " | " : "") + exposure;

        String description = extractStrItem(mTextLabelMap.get(TextLabel.DATE_AND_LOCATION));
        String details = extractStrItem(mTextLabelMap.get(TextLabel.DETAILS));

        String bottomText = description + (description.length() > 0 && details.length() > 0 ? " / " : "") + details;

        // A mutable ARGB_8888 copy is drawn on, so text never accumulates on the base image across
        // repeated redraws.
        Bitmap bm = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        int w = bm.getWidth();
        int h = bm.getHeight();
        Canvas canvas = new Canvas(bm);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);

        Typeface head = mResources.getFont(R.font.nasalization_rg);
        paint.setTypeface(head);

        float baseTextSize = mResources.getDimensionPixelSize(R.dimen.detail_share_bitmap_font_size);
        float minTextSize = mResources.getDimensionPixelSize(R.dimen.detail_share_bitmap_min_font_size);
        // Scale the text size relative to a 3056 pixel wide image
        float scaledTextSize = Math.max(minTextSize, baseTextSize * (w / 3056.0f));
        paint.setTextSize(scaledTextSize);

        int offset = 2;

        Rect boundsBottom = new Rect();
        paint.getTextBounds(bottomText, 0, bottomText.length(), boundsBottom);
        // Bottom line baseline: with h = 2000 and text bounds 40 high, it is drawn at y = 1962.
        int yPosBottom = h - boundsBottom.height() + offset;

        canvas.drawText(bottomText, offset, yPosBottom, paint);

        Rect boundsTop = new Rect();
        paint.getTextBounds(topText, 0, topText.length(), boundsTop);
        // Line height is at least 1.3 times the text size, so short or empty top text still leaves
        // a gap; with size 60 that is 78, placing the top baseline at 1962 - 78 + 2 = 1886.
        int textHeightTop = (int)Math.max(boundsTop.height(), scaledTextSize * 1.3);

        int yPosTop = yPosBottom - textHeightTop + offset;

        canvas.drawText(topText, offset, yPosTop, paint);
        String strType = extractStrItem(mTextLabelMap.get(TextLabel.ICON));
        // "src" is the marker updateShareInfo stores when the logo ImageView is turned on.
        if(strType.equals("src")) {
            int wLogo = (int)(w * .25);
            // The logo is a quarter of the image width with a fixed aspect: for w = 3056 it
            // becomes 764 by 199 pixels, drawn at x = 2291.
            int hLogo = (int)(wLogo * .2607);

            Bitmap logoBitmap = BitmapFactory.decodeResource(mResources, R.drawable.celestron_origin_white);
            Bitmap scaledLogo = Bitmap.createScaledBitmap(logoBitmap, wLogo, hLogo, false);

            // Position in bottom-right with a one pixel margin
            int startX = w - wLogo - 1;
            int startY = h - hLogo - 1;

            canvas.drawBitmap(scaledLogo, startX, startY, null);
        }

        return bm;
    }

    /**
     * mStrName falls back to "" when the user has no observing status or no status object, which
     * makes the name button show the no-name dialog.
     */
    private void updateName() {
        if (SCParseUser.currentUser().getUserObservingStatus() != null) {
            UserObservingStatus uStatus = SCParseUser.currentUser().getUserObservingStatus();
            if(uStatus.observingStatus != null){
                mStrName = uStatus.observingStatus.getScreenName();
            } else {
                mStrName = "";
            }
        } else {
            mStrName = "";
        }
        Log.d(TAG, "updateName: " + mStrName);
    }
    /**
     * Toggles v between INVISIBLE and VISIBLE; when shown, the map stores the label's text at that
     * moment (or "src" for an image), so later text changes only reach the bitmap after toggling
     * again.
     */
    private void updateShareInfo(View v, TextLabel textLabel) {
        if (v.getVisibility() == View.INVISIBLE) {
            v.setVisibility(View.VISIBLE);
            if (v instanceof TextView) {
                TextView tv = (TextView) v;
                mTextLabelMap.put(textLabel, tv.getText().toString());
            }

            if (v instanceof ImageView) {
                mTextLabelMap.put(textLabel, "src");
            }
        } else {
            v.setVisibility(View.INVISIBLE);
            if (v instanceof TextView) {
                mTextLabelMap.put(textLabel, "");
            }
            if (v instanceof ImageView) {
                mTextLabelMap.put(textLabel, "");
            }
        }

    }

    /**
     * Cropping starts from the current crop if one exists, so successive crops compound; the
     * listener stores the new bitmap and redraws the overlay on it.
     */
    void cropRotateImg() {
        CropImageFragment cropImageFragment = new CropImageFragment();
        cropImageFragment.originalBitmap = croppedImage == null ? assetImage : croppedImage;
        cropImageFragment.listener = new CropImageFragment.OnUpdateBitmapListener() {
            @Override
            public void onUpdate(Bitmap bitmap, Rect rect) {
                croppedImage = bitmap;
                applyTextToBitmap();
            }
        };

        addFragment(cropImageFragment, R.id.mainContentView);
    }

    @Override
    public void onClick(View v) {
        if (v == exposureTimeButton) {
            updateShareInfo(exposureTimeTv, TextLabel.EXPOSURE);
        } else if (v == nameButton) {
            // With no screen name, the name cannot be toggled; the dialog instead offers to
            // replace this screen with account settings.
            if (mStrName == null || mStrName.length() == 0) {
                SSAlertDialogBuilder builder = new SSAlertDialogBuilder(getActivity());
                builder.setTitle(R.string.no_name_set);
                builder.setMessage(getString(R.string.you_do_not_have_a_name_set_in_your_account_information));
                builder.setPositiveButton(R.string.open_account_information, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        popFragment();
                        addFragment(new AccountInformationSettingsFragment(), R.id.mainContentView);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.create().show();
            } else {
                updateShareInfo(mTextName, TextLabel.NAME);
            }
        } else if (v == dateButton) {
            updateShareInfo(mTextDateAndLocation, TextLabel.DATE_AND_LOCATION);
        } else if (v == mButtonDetails) {
            updateShareInfo(mTextDetails, TextLabel.DETAILS);
        } else if (v == logoButton) {
            updateShareInfo(mTextIcon, TextLabel.ICON);
        } else if (v == cropButton) {
            cropRotateImg();
        }
        // Runs after every click, including Share and Crop, so the displayed bitmap and icons
        // always match the map before sharing.
        applyTextToBitmap();
        refreshButtons();

        if (v == shareBtn) {
            // The shared bitmap is the displayed drawable, which already carries the overlay; this
            // cast assumes touchImageView holds a BitmapDrawable.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) touchImageView.getDrawable();
            imageBitmap = bitmapDrawable.getBitmap();

            SkySafariActivity activity = SkySafariActivity.currentInstance;
            // EXIF metadata is read from the original media file so it travels with the edited
            // bitmap.
            Map bitmapMetadata = BitmapWithMetadata.loadExifDataAsMap(skyObjectImage.resolveMediaUri(activity), activity);

            BitmapWithMetadata bitmapWithMetadata = new BitmapWithMetadata(imageBitmap, bitmapMetadata);

            shareImage(bitmapWithMetadata, skyObjectImage.getTargetName(), skyObjectImage.getTargetName() + " " + skyObjectImage.getCreatedAt(), shareBtn);
        }
    }

    @Override
    void refreshButtons() {
        if (mTextLabelMap == null) {
            return;
        }
        if (exposureTimeButton != null) {
            if (extractStrItem(mTextLabelMap.get(TextLabel.EXPOSURE)).length() > 0) {
                exposureTimeButton.setIcon(getActivity().getDrawable(R.drawable.baseline_access_time_filled_24));
            } else {
                exposureTimeButton.setIcon(getActivity().getDrawable(R.drawable.outline_access_time_24));
            }
        }
        if (nameButton != null) {
            if (extractStrItem(mTextLabelMap.get(TextLabel.NAME)).length() > 0) {
                nameButton.setIcon(getActivity().getDrawable(R.drawable.baseline_account_circle_24));
            } else {
                nameButton.setIcon(getActivity().getDrawable(R.drawable.outline_account_circle_24));
            }
        }
        if (dateButton != null) {
            if (extractStrItem(mTextLabelMap.get(TextLabel.DATE_AND_LOCATION)).length() > 0) {
                dateButton.setIcon(getActivity().getDrawable(R.drawable.baseline_calendar_today_24));
            } else {
                dateButton.setIcon(getActivity().getDrawable(R.drawable.outline_calendar_today_24));
            }
        }
        if (extractStrItem(mTextLabelMap.get(TextLabel.DETAILS)).length() > 0) {
            mButtonDetails.setIcon(getActivity().getDrawable(R.drawable.info_filled));
        } else {
            mButtonDetails.setIcon(getActivity().getDrawable(R.drawable.info_in_circle));
        }

        if (extractStrItem(mTextLabelMap.get(TextLabel.ICON)).length() > 0) {
            logoButton.setIcon(getActivity().getDrawable(R.drawable.baseline_star_24));
        } else {
            logoButton.setIcon(getActivity().getDrawable(R.drawable.outline_star_outline_24));
        }
    }

    /**
     * Must be called before onCreateView, because loadFromSkyObjectImage checks the flag there; a
     * null bitmap clears the flag and falls back to normal loading.
     */
    void setUseAlreadyLoadedImage(Bitmap bitmap) {
        this.usingAlreadyLoadedImage = bitmap != null;
        this.assetImage = bitmap;
    }

    @Override
    void loadFromSkyObjectImage() {
        if(!usingAlreadyLoadedImage) {
            super.loadFromSkyObjectImage();
        }
    }

    @Override
    void refreshImageView() {
        // When an already loaded image is used, the base image is not reloaded and only the
        // overlay is redrawn.
        if(!usingAlreadyLoadedImage){
            super.refreshImageView();
        }
        applyTextToBitmap();
    }

    @Override
    void setAssetImage(Bitmap assetImage) {
        Log.d(TAG, "setAssetImage");
        // Each newly delivered image is immediately redrawn with the current labels.
        super.setAssetImage(assetImage);
        applyTextToBitmap();
    }
}
