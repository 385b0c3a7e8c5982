/*
 * Holds the views of the picture-of-the-day row, which are looked up once in the constructor. The
 * row is not filled here. bind passes the whole holder to data.pictureOfTheDayObj, and that object
 * sets the image, progress indicator, badges and texts through these public fields.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.progressindicator.CircularProgressIndicator;

public class TonightListRowPictureOfTheDayVH extends TonightListRowBaseVH {

    public final ConstraintLayout pictureOfTheDayRootContainer;

    public final CircularProgressIndicator progressIndicator;

    public final FrameLayout imageFrame;

    public final SSShapeableImageView pictureImage;

    public final LinearLayout astrobinLogoContainer;

    public final SSImageView copyrightImage;

    public final LinearLayout premiumBadgeContainer;

    public final SSTextView authorText;
    public final SSTextView dateText;
    public final SSTextView titleText;
    public final SSTextView descriptionText;

    public TonightListRowPictureOfTheDayVH(@NonNull View itemView) {
        super(itemView);

        pictureOfTheDayRootContainer = itemView.findViewById(R.id.tonightListRow_picture_of_the_day_container);

        progressIndicator = itemView.findViewById(R.id.tonightListRow_picture_of_the_day_progressIndicator);

        imageFrame = itemView.findViewById(R.id.tonightListRow_picture_of_theDay_fl);

        pictureImage = itemView.findViewById(R.id.tonightListRow_picture_of_the_day_img);

        astrobinLogoContainer = itemView.findViewById(R.id.tonightListRow_picture_of_the_day_astrobin_logo);

        copyrightImage = itemView.findViewById(R.id.tonightListRow_picture_of_the_day_copyright);

        premiumBadgeContainer = itemView.findViewById(R.id.tonightListRow_picture_of_the_day_premium);

        authorText = itemView.findViewById(R.id.tonightListRow_picture_of_the_day_author);
        dateText = itemView.findViewById(R.id.tonightListRow_picture_of_the_day_date);
        titleText = itemView.findViewById(R.id.tonightListRow_picture_of_the_day_title);
        descriptionText = itemView.findViewById(R.id.tonightListRow_picture_of_the_day_description);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.tonight_list_picture_of_the_day;
    }

    @Override
    public void bind(@NonNull TonightAtAGlanceFragment.TonightInfo data, @NonNull Context context) {
        // data.pictureOfTheDayObj must be non-null here, or bind throws a NullPointerException.
        // Everything the row shows depends on the object that receives this holder.
        data.pictureOfTheDayObj.setRowViewHolderFromObject(this);
    }

}
