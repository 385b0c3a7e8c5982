/*
 * Binds one featured sky-event row in the tonight list. The constructor looks up each child view
 * once, and bind then sets every one of them on each call, so a recycled row never keeps a
 * previous event's badge, image or text. Badge visibility depends on the premium state and a
 * remote-config switch. The content comes from data.staticSavedSkyEvent, with a fallback drawable
 * and "-" placeholders when that is null.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.norvelin.skysafari.scparse.RemoteConfig;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TonightListRowFeaturedSkyEventVH extends TonightListRowBaseVH {

    public final ConstraintLayout featuredSkyEventContainer;

    public final FrameLayout imageFrameLayout;
    public final SSShapeableImageView eventImage;
    public final SSButton premiumBadge;
    public final SSButton tryFreeBadge;

    public final SSTextView eventDateText;

    public final SSTextView eventTitleText;

    public final SSTextView eventDescriptionText;

    public TonightListRowFeaturedSkyEventVH(@NonNull View itemView) {
        super(itemView);

        featuredSkyEventContainer = itemView.findViewById(R.id.tonightListRow_featured_sky_event_container);

        imageFrameLayout = itemView.findViewById(R.id.tonightListRow_featured_sky_event_fl);
        eventImage = itemView.findViewById(R.id.tonightListRow_featured_sky_event_img);

        premiumBadge = itemView.findViewById(R.id.tonightListRow_featured_sky_event_premium);
        // Looked up inside featuredSkyEventContainer rather than itemView, so the try-free badge
        // must be a descendant of that container in the layout.
        tryFreeBadge = featuredSkyEventContainer.findViewById(R.id.tonightListRow_featured_sky_event_tryfree);

        eventDateText = itemView.findViewById(R.id.tonightListRow_featured_sky_event_date);
        eventTitleText = itemView.findViewById(R.id.tonightListRow_featured_sky_event_title);
        eventDescriptionText = itemView.findViewById(R.id.tonightListRow_featured_sky_event_description);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.tonight_list_featured_sky_event;
    }

    @Override
    public void bind(@NonNull TonightAtAGlanceFragment.TonightInfo data, @NonNull Context context) {
        // Three outcomes, with at most one badge visible: premium hides both, non-premium with
        // free access shows try-free, and non-premium without it shows the premium badge.
        if (!data.isPremium()) {
            if (RemoteConfig.hasFreeAccessToFeaturedSkyEvent()) {
                premiumBadge.setVisibility(View.GONE);
                tryFreeBadge.setVisibility(View.VISIBLE);
            } else {
                premiumBadge.setVisibility(View.VISIBLE);
                tryFreeBadge.setVisibility(View.GONE);
            }
        } else {
            premiumBadge.setVisibility(View.GONE);
            tryFreeBadge.setVisibility(View.GONE);
        }

        // A null event still overwrites the image and all three texts, so no earlier event's
        // content survives recycling.
        if (data.staticSavedSkyEvent == null) {
            eventImage.setImageResource(R.drawable.eclipse_2024);

            eventDateText.setText("-");

            eventTitleText.setText("-");

            eventDescriptionText.setText("-");
        } else {

            //use the resolved image, or the default one if there is none
            Bitmap resolvedImage = data.staticSavedSkyEvent.getResolvedImage();

            if (resolvedImage != null) {
                eventImage.setImageBitmap(resolvedImage);
            } else {
                eventImage.setImageResource(R.drawable.eclipse_2024);
            }

            // The start is a Julian date that Utility turns into a Date. The pattern renders it
            // like "Mon Apr 08, 2024", using the device's default locale and time zone.
            Date display_date = Utility.convertJDToJavaDate(data.staticSavedSkyEvent.getJdStart());
            SimpleDateFormat date_format = new SimpleDateFormat("E MMM dd, yyyy");
            String date_format_str = date_format.format(display_date);
            eventDateText.setText(date_format_str);

            eventTitleText.setText(data.staticSavedSkyEvent.getTitle());

            eventDescriptionText.setText(data.staticSavedSkyEvent.getEventDescription());

        }
    }

}
