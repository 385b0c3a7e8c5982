/*
 * Wraps one picture-of-the-day record held in a ParseObject and drives its list row.
 * setRowViewHolderFromObject fills the text, license badge and image views, loads the image
 * through Glide, and keeps the result in the bitmap field so later binds reuse it. Clicks on the
 * row lead either to the PictureOfTheDayChoiceMenu bottom sheet or to a browser page, and the menu
 * calls back into displayPictureOfTheDayInChartView or openPictureOfTheDayPage. The chart option
 * is offered only once the bitmap has arrived and canDisplayPictureOfTheDayInChartView accepts the
 * record's coordinates. Every web link passes through URLByAppendingSimCurRefCode and then
 * openURL.
 */
package com.norvelin.skysafari;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.content.res.AppCompatResources;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.parse.ParseObject;
import com.norvelin.skysafari.scope.SuggestedWidthDelegate;

public class PictureOfTheDay {
    /**
     * Source record; may be null. The methods that read it check for null first, then do nothing
     * or return false.
     */
    private ParseObject pictureOfTheDayParseObj;
    /**
     * Set only by the Glide callback in setRowViewHolderFromObject and null until that load
     * finishes; the row click listener and the chart drawing both depend on it.
     */
    Bitmap bitmap;

    /**
     * Sent as the value of the r query parameter by URLByAppendingSimCurRefCode.
     */
    public static final String ASTROBIN_SIMCUR_REFERRER_CODE = "SIMCUR";
    /** The image site's pages; at the address of its API setting ({@link AstroBinApiClient#baseUrl}), on this machine. */
    public static final String ASTROBIN_ROOT_PATH = AstroBinApiClient.baseUrl + "/";
    public static final String ASTROBIN_USER_ROOT_PATH = ASTROBIN_ROOT_PATH + "users/";

    /**
     * Record keys. RA, dec, pixel scale and orientation are read as strings and parsed, while w
     * and h are read as numbers.
     */
    public static final String KEY_CDN_URL_REGULAR = "cdn_url_regular";
    public static final String KEY_RADIUS = "radius";
    public static final String KEY_RA = "ra";
    public static final String KEY_DEC = "dec";
    public static final String KEY_W = "w";
    public static final String KEY_H = "h";
    public static final String KEY_PIXSCALE = "pixscale";
    public static final String KEY_ORIENTATION = "orientation";
    public static final String KEY_TITLE = "title";
    public static final String KEY_DESCRIPTION = "description";
    public static final String KEY_REAL_NAME = "real_name";
    public static final String KEY_USER = "user";
    public static final String KEY_IMAGE_OF_DAY_DATE = "image_of_day_date";
    public static final String KEY_HASH = "hash";
    public static final String KEY_LICENSE_NAME = "license_name";

    /**
     * Supplies the target width for the Glide request; a result of 0 means no width is known yet.
     */
    private SuggestedWidthDelegate suggestedWidthDelegate;

    public PictureOfTheDay(ParseObject pictureOfTheDayParseObj, SuggestedWidthDelegate suggestedWidthDelegate) {
        this.suggestedWidthDelegate = suggestedWidthDelegate;
        this.pictureOfTheDayParseObj = pictureOfTheDayParseObj;
    }

    /**
     * Adds r=SIMCUR through the Uri builder, which uses & if a query already exists; for example,
     * a URL ending in /iotd/archive/ becomes .../iotd/archive/?r=SIMCUR. Null input gives null.
     */
    public String URLByAppendingSimCurRefCode(final String urlStr) {
        if (urlStr != null) {
            Uri uri = Uri.parse(urlStr);
            return uri.buildUpon()
                .appendQueryParameter("r", ASTROBIN_SIMCUR_REFERRER_CODE)
                .build().toString();
        }
        return null;
    }

    /**
     * True only if all six values parse, RA, dec and orientation are non-zero, and width, height
     * and pixel scale are positive. A missing string makes Double.parseDouble throw
     * NullPointerException and a malformed one throws NumberFormatException; both are caught and
     * give false.
     */
    boolean canDisplayPictureOfTheDayInChartView() {
        if (this.pictureOfTheDayParseObj == null) {
            return false;
        }
        try {
            double ra = Double.parseDouble(pictureOfTheDayParseObj.getString(KEY_RA));
            double dec = Double.parseDouble(pictureOfTheDayParseObj.getString(KEY_DEC));
            double widthPx = pictureOfTheDayParseObj.getDouble(KEY_W);
            double heightPx = pictureOfTheDayParseObj.getDouble(KEY_H);
            double pixscaleDeg = Double.parseDouble(pictureOfTheDayParseObj.getString(KEY_PIXSCALE));
            double orientationDeg = Double.parseDouble(pictureOfTheDayParseObj.getString(KEY_ORIENTATION));
            if (ra != 0.0 && dec != 0.0 && widthPx > 0 && heightPx > 0 && pixscaleDeg > 0 && orientationDeg != 0) {
                return true;
            }
        } catch (NullPointerException | NumberFormatException ex) {}
        return false;
    }

    void displayPictureOfTheDayInChartView() {
        // This check is what lets the re-parsing below run without exception handling, since the
        // same values have just parsed without error.
        if (canDisplayPictureOfTheDayInChartView()) {
            // Compute drawing parameters
            final double k_arcsec_per_rad = 206264.80624714843;
            double RA = Double.parseDouble(pictureOfTheDayParseObj.getString(KEY_RA));
            double DEC = Double.parseDouble(pictureOfTheDayParseObj.getString(KEY_DEC));
            double widthPx = pictureOfTheDayParseObj.getDouble(KEY_W);
            double heightPx = pictureOfTheDayParseObj.getDouble(KEY_H);
            double pixscaleDeg = Double.parseDouble(pictureOfTheDayParseObj.getString(KEY_PIXSCALE));
            // The pixel scale is divided by arcseconds per radian, so it is used as arcseconds per
            // pixel: 2000 px at 1.0 gives 2000 / 206264.8 ≈ 0.0097 rad, about 0.56°.
            double widthRadAngle = (widthPx * pixscaleDeg) / k_arcsec_per_rad ;
            double heightRadAngle = (heightPx * pixscaleDeg) / k_arcsec_per_rad ;
            double orientationDeg = Double.parseDouble(pictureOfTheDayParseObj.getString(KEY_ORIENTATION));
            boolean hasRollingShutter = false;

            // RA, dec and orientation are held in degrees and converted to radians here; the
            // angular sizes are already in radians.
            SkySafariActivity.currentInstance.drawImageInSkyChart( bitmap,
                    widthRadAngle, heightRadAngle,
                    AstroLib.DEG_TO_RAD(orientationDeg),
                    hasRollingShutter,
                    AstroLib.DEG_TO_RAD(RA), AstroLib.DEG_TO_RAD(DEC) );

            // Zooms to 1.5 times the picture width to leave a margin; for the 0.0097 rad example
            // the field is about 0.0145 rad.
            SkyChart.setFieldAngle(widthRadAngle * 1.5);
            SkyChart.setChartCenter(Constants.kFundamental, AstroLib.DEG_TO_RAD(RA), AstroLib.DEG_TO_RAD(DEC));
            SkySafariActivity.currentInstance.centerCoordsChanged();

            // Lower the horizon style if the picture is below the horizon
            MutableDouble az = new MutableDouble();
            MutableDouble alt = new MutableDouble();
            // Converts the picture center from the fundamental frame to horizon coordinates; the
            // results are written into the az and alt holders, and a negative alt means below the
            // horizon.
            SkyChart.convertCoordinates(Constants.kFundamental, Constants.kHorizon,
                    AstroLib.DEG_TO_RAD(RA), AstroLib.DEG_TO_RAD(DEC), az, alt);
            // Alerts and switches to kHorizonTransparent only when the picture is below the
            // horizon and the current style compares greater than that value, so a horizon that is
            // already transparent is left alone.
            if (alt.value < 0 && SkyChart.getHorizonStyle() > Constants.kHorizonTransparent) {
                Utility.showAlert(SkySafariActivity.currentInstance,
                        SkySafariActivity.currentInstance.getString(R.string.tonight_picture_of_the_day_belowhorizon_title),
                        SkySafariActivity.currentInstance.getString(R.string.tonight_picture_of_the_day_belowhorizon_msg),
                        null);
                SkyChart.setHorizonStyle(Constants.kHorizonTransparent);
            }

            // Reached only when the chart was actually updated; a record that fails the check
            // leaves the fragment stack unchanged.
            CommonFragment.popFragment();
        }
    }

    void openAstroBinHomepage() {
        openURL(URLByAppendingSimCurRefCode(ASTROBIN_ROOT_PATH));
    }

    void openPictureOfTheDayAllPage() {
        openURL(URLByAppendingSimCurRefCode(ASTROBIN_ROOT_PATH + "iotd/archive/"));
    }

    void openPictureOfTheDayAuthorsPage() {
        // Appends the user value to the root URL that already carries r=SIMCUR; the Uri builder
        // places the path segment before the query, and appendEncodedPath adds the value without
        // escaping it. Nothing happens if the record or the user value is missing.
        if (pictureOfTheDayParseObj != null) {
            String user = pictureOfTheDayParseObj.getString(KEY_USER);
            if (user != null) {
                Uri uri = Uri.parse(URLByAppendingSimCurRefCode(ASTROBIN_ROOT_PATH));
                Uri.Builder uriBuilder = uri.buildUpon().appendEncodedPath(user);
                openURL(uriBuilder.build().toString());
            }
        }
    }

    void openPictureOfTheDayPage() {
        // Same construction with the hash value; this is also where a row click goes when no
        // chartable loaded image exists.
        if (pictureOfTheDayParseObj != null) {
            String hash = pictureOfTheDayParseObj.getString(KEY_HASH);
            if (hash != null) {
                Uri uri = Uri.parse(URLByAppendingSimCurRefCode(ASTROBIN_ROOT_PATH));
                Uri.Builder uriBuilder = uri.buildUpon().appendEncodedPath(hash);
                openURL(uriBuilder.build().toString());
            }
        }
    }

    void openURL(final String pathStr) {
        // Does nothing for a null URL or when no activity instance exists; otherwise it sends an
        // ACTION_VIEW intent for the system to resolve.
        if (pathStr != null && SkySafariActivity.currentInstance != null) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(pathStr));
            SkySafariActivity.currentInstance.startActivity(i);
        }
    }

    void setRowViewHolderFromObject(TonightListRowPictureOfTheDayVH viewHolder) {
        // Nothing is bound if the record or the root container is missing; after that, each field
        // is written only when both its value and its view are non-null.
        if (pictureOfTheDayParseObj != null && viewHolder.pictureOfTheDayRootContainer != null) {
            // Shared by the image, title, description and date views. It opens the choice menu
            // only when the bitmap is loaded and the record is chartable; otherwise it opens the
            // picture page directly.
            final View.OnClickListener podClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bitmap != null && canDisplayPictureOfTheDayInChartView()) {
                        PictureOfTheDayChoiceMenu menu = new PictureOfTheDayChoiceMenu();
                        menu.setPictureOfTheDay(PictureOfTheDay.this);
                        menu.show(SkySafariActivity.currentInstance.getSupportFragmentManager(), "EquipmentSettingsSelectionMenu");
                    } else {
                        openPictureOfTheDayPage();
                    }
                }
            };

            // A bitmap from an earlier load is shown at once, and no new request is made.
            if (bitmap != null) {
                viewHolder.pictureImage.setImageBitmap(bitmap);
                viewHolder.pictureImage.setVisibility(View.VISIBLE);
                viewHolder.pictureImage.setOnClickListener(podClickListener);
                viewHolder.progressIndicator.setVisibility(View.GONE);
            } else {
                // The progress indicator stays visible until the Glide callback runs; with no CDN
                // URL it is never hidden and no image appears.
                viewHolder.progressIndicator.setVisibility(View.VISIBLE);
                viewHolder.pictureImage.setVisibility(View.GONE);

                int height = (int) SkySafariActivity.currentInstance.getResources().getDimension(R.dimen.tonight_custom_row_image_height);
                String cdn_url = pictureOfTheDayParseObj.getString(KEY_CDN_URL_REGULAR);
                if (cdn_url != null) {
                    int width = suggestedWidthDelegate.getSuggestedWidth();
                    if (width == 0) {
                        // No suggested width yet; fall back to the tablet width.
                        width = (int) SkySafariActivity.currentInstance.getResources().getDimension(R.dimen.tonight_width_tablet);
                    }
                    // Requests a center-cropped bitmap of width × height. The image's click
                    // listener is attached only in onResourceReady, and the image stays hidden
                    // until then.
                    Glide.with(SkySafariActivity.currentInstance)
                            .asBitmap()
                            .load(cdn_url)
                            .centerCrop()
                            .into(new CustomTarget<Bitmap>(width, height) {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    // Stored so that later binds and the chart drawing use this
                                    // image without reloading it.
                                    bitmap = resource;
                                    viewHolder.pictureImage.setImageBitmap(bitmap);
                                    viewHolder.pictureImage.setVisibility(View.VISIBLE);
                                    viewHolder.progressIndicator.setVisibility(View.GONE);
                                    viewHolder.pictureImage.setOnClickListener(podClickListener);
                                }
                                @Override
                                public void onLoadCleared(Drawable placeholder) {}
                            });
                }
            }

            String title = pictureOfTheDayParseObj.getString(KEY_TITLE);
            if (title != null && viewHolder.titleText != null) {
                viewHolder.titleText.setText(title);
                viewHolder.titleText.setOnClickListener(podClickListener);
            }
            String licenseName = pictureOfTheDayParseObj.getString(KEY_LICENSE_NAME);
            if (licenseName != null && viewHolder.copyrightImage != null) {
                // Default badge for any license name not matched below; the six comparisons are
                // exact and case-sensitive.
                int imageResId = R.drawable.c;
                if (licenseName.equals("ATTRIBUTION_NON_COMMERCIAL_SHARE_ALIKE")) {
                    imageResId = R.drawable.cc_by_nc_sa;
                } else if (licenseName.equals("ATTRIBUTION_NON_COMMERCIAL")) {
                    imageResId = R.drawable.cc_by_nc;
                } else if (licenseName.equals("ATTRIBUTION_NON_COMMERCIAL_NO_DERIVS")) {
                    imageResId = R.drawable.cc_by_nc_nd;
                } else if (licenseName.equals("ATTRIBUTION")) {
                    imageResId = R.drawable.cc_by;
                } else if (licenseName.equals("ATTRIBUTION_SHARE_ALIKE")) {
                    imageResId = R.drawable.cc_by_sa;
                } else if (licenseName.equals("ATTRIBUTION_NO_DERIVS")) {
                    imageResId = R.drawable.cc_by_nd;
                }

                Drawable drawable = AppCompatResources.getDrawable(SkySafariActivity.currentInstance, imageResId);
                viewHolder.copyrightImage.setImageDrawable(drawable);
            }
            String description = pictureOfTheDayParseObj.getString(KEY_DESCRIPTION);
            if (description != null && viewHolder.descriptionText != null) {
                viewHolder.descriptionText.setText(description);
                viewHolder.descriptionText.setOnClickListener(podClickListener);
            }
            // Prefers the real name and falls back to the user value; tapping it opens the author
            // page instead of using the shared listener.
            String realName = pictureOfTheDayParseObj.getString(KEY_REAL_NAME);
            if (realName == null) {
                realName = pictureOfTheDayParseObj.getString(KEY_USER);
            }
            if (realName != null && viewHolder.authorText != null) {
                viewHolder.authorText.setText(realName);
                viewHolder.authorText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPictureOfTheDayAuthorsPage();
                    }
                });
            }
            String date = pictureOfTheDayParseObj.getString(KEY_IMAGE_OF_DAY_DATE);
            if (date != null && viewHolder.dateText != null) {
                viewHolder.dateText.setText(date);
                viewHolder.dateText.setOnClickListener(podClickListener);
            }

            // The logo opens the site root with the referrer code.
            if (viewHolder.astrobinLogoContainer != null) {
                viewHolder.astrobinLogoContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openAstroBinHomepage();
                    }
                });
            }
        }
    }

    /**
     * Bottom sheet with an open-page action and a display-in-chart action. setPictureOfTheDay must
     * be called before it is shown, because handleMenuItem uses pictureOfTheDay without a null
     * check.
     */
    public static class PictureOfTheDayChoiceMenu
            extends SSBottomSheetDialogFragment
            implements View.OnClickListener {
        public static final String TAG = "PictureOfTheDayChoiceMenu";
        PictureOfTheDay pictureOfTheDay;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View root = inflater.inflate(R.layout.picture_of_the_day_actions, container, false);
            return root;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog is colorized after the base class has built it.
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            Utility.colorizeDialog(dialog);
            return dialog;
        }

        @Override
        public void onViewCreated(View v, Bundle savedInstanceState) {
            super.onViewCreated(v, savedInstanceState);

            // The open button is used without a null check, so the layout must contain it; the
            // chart button is checked.
            View openAtAstroBinButton = v.findViewById(R.id.pictureOfTheDayActionsMenuOpenAtAstrobin);
            openAtAstroBinButton.setOnClickListener(this);
            SSButton displayInChartButton = (SSButton) v.findViewById(R.id.pictureOfTheDayActionsMenuDisplayInChart);
            if (displayInChartButton != null) {
                displayInChartButton.setOnClickListener(this);
                String displayInChartStr = SkySafariActivity.currentInstance.getResources().getString(R.string.tonight_picture_of_the_day_actions_displayInChart);
                // Non-premium users see the label wrapped in the premium suffix format. The button
                // still responds, and handleMenuItem gates the action.
                if (!SkySafariActivity.isPremium()) {
                    displayInChartStr = String.format(SkySafariActivity.currentInstance.getResources().getString(R.string.subscription_premium_suffix), displayInChartStr);
                }
                displayInChartButton.setText(displayInChartStr);
            }
        }

        @Override
        public void onClick(View v) {
            // Dismisses after every click, including a non-premium chart tap that shows the
            // warning.
            handleMenuItem(v.getId());
            dismiss();
        }

        /**
         * Ids other than the two menu items do nothing.
         */
        void handleMenuItem(int menuItemId) {
            if (menuItemId == R.id.pictureOfTheDayActionsMenuOpenAtAstrobin) {
                pictureOfTheDay.openPictureOfTheDayPage();
            } else if (menuItemId == R.id.pictureOfTheDayActionsMenuDisplayInChart) {
                if (!SkySafariActivity.isPremium()) {
                    UtilityPremium.showPremiumContentWarning();
                    return;
                }
                pictureOfTheDay.displayPictureOfTheDayInChartView();
            }
        }

        void setPictureOfTheDay(PictureOfTheDay pictureOfTheDay) {
            this.pictureOfTheDay = pictureOfTheDay;
        }
    }
}
