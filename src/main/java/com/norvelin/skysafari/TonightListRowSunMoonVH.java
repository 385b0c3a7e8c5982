package com.norvelin.skysafari;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Class to represent a single row on the Tonight at a Glance list for rows with info about the Sun and Moon
 */

public class TonightListRowSunMoonVH extends TonightListRowBaseVH {
  public final LinearLayout sunMoonContainer;
  public final LinearLayout sunRowContainer;
  public final SSShapeableImageView sunImage;
  public final SSTextView sunSetTextLabel;
  public final SSTextView sunSetTime;
  public final SSTextView sunAstroDuskTextLabel;
  public final SSTextView sunAstroDuskTime;
  public final SSTextView sunAstroDawnTextLabel;
  public final SSTextView sunAstroDawnTime;
  public final SSTextView sunRiseTextLabel;
  public final SSTextView sunRiseTime;
  public final LinearLayout moonRowContainer;
  public final SSShapeableImageView moonImage;
  public final SSTextView moonName;
  public final SSTextView moonDescription;
  public final SSTextView moonRiseTextLabel;
  public final SSTextView moonRiseTime;
  public final SSTextView moonSetTextLabel;
  public final SSTextView moonSetTime;

  /**
   * Constructor
   * @param itemView Reference to root view of inflated layout
   */
  public TonightListRowSunMoonVH(final View itemView) {
    super(itemView);

    sunMoonContainer = (LinearLayout)itemView.findViewById(R.id.tonightListRow_container);
    sunRowContainer = (LinearLayout)itemView.findViewById(R.id.tonightListRow_SunRow);
    sunImage = (SSShapeableImageView)itemView.findViewById(R.id.tonightListRow_imageSun);
    sunSetTextLabel = (SSTextView)itemView.findViewById(R.id.tonightListRow_SunSetText);
    sunSetTime = (SSTextView)itemView.findViewById(R.id.tonightListRow_SunSet);
    sunAstroDuskTextLabel = (SSTextView)itemView.findViewById(R.id.tonightListRow_SunAstroDuskText);
    sunAstroDuskTime = (SSTextView)itemView.findViewById(R.id.tonightListRow_SunAstroDusk);
    sunAstroDawnTextLabel = (SSTextView)itemView.findViewById(R.id.tonightListRow_SunAstroDawnText);
    sunAstroDawnTime = (SSTextView)itemView.findViewById(R.id.tonightListRow_SunAstroDawn);
    sunRiseTextLabel = (SSTextView)itemView.findViewById(R.id.tonightListRow_SunRiseText);
    sunRiseTime = (SSTextView)itemView.findViewById(R.id.tonightListRow_SunRise);
    moonRowContainer = (LinearLayout)itemView.findViewById(R.id.tonightListRow_MoonRow);
    moonImage = (SSShapeableImageView)itemView.findViewById(R.id.tonightListRow_imageMoon);
    moonName = (SSTextView)itemView.findViewById(R.id.tonightListRow_nameMoon);
    moonDescription = (SSTextView)itemView.findViewById(R.id.tonightListRow_MoonDesc);
    moonRiseTextLabel = (SSTextView)itemView.findViewById(R.id.tonightListRow_riseText);
    moonRiseTime = (SSTextView)itemView.findViewById(R.id.tonightListRow_rise);
    moonSetTextLabel = (SSTextView)itemView.findViewById(R.id.tonightListRow_setText);
    moonSetTime = (SSTextView)itemView.findViewById(R.id.tonightListRow_set);
  }

  /**
   * Implementation of default bind method from base class which does the majority of the work of binding the properties of the sun
   *   and moon to the views corresponding to the row item
   * @param info Reference to the info object for this row item
   * @param context Context object to use to fetch resource strings
   */
  @Override public void bind(TonightAtAGlanceFragment.TonightInfo info, Context context) {
    // Drops the last character of the localized "sets" text, lowercases it, and wraps it in "Sun"
    // and ":". For example, if the text were "Sets:" the label would read "Sunsets:". The resource
    // string must not be empty, or substring throws.
    sunSetTextLabel.setText("Sun" + context.getString(R.string.tonight_sets).substring(0, context.getString(R.string.tonight_sets).length() - 1).toLowerCase() + ":");
    // sunMoonObj needs at least two entries: index 0 is used for the Sun rows and index 1 for the
    // Moon rows.
    sunSetTime.setText(info.sunMoonObj[0].set);
    sunAstroDuskTextLabel.setText("Astro " + context.getString(R.string.tonight_dusk));
    sunAstroDuskTime.setText(info.sunMoonObj[0].dusk);
    sunAstroDawnTextLabel.setText("Astro " + context.getString(R.string.tonight_dawn));
    sunAstroDawnTime.setText(info.sunMoonObj[0].dawn);
    sunRiseTextLabel.setText("Sun" + context.getString(R.string.tonight_rises).substring(0, context.getString(R.string.tonight_rises).length() - 1).toLowerCase() + ":");
    sunRiseTime.setText(info.sunMoonObj[0].rise);

    // Fixed colors, applied regardless of night vision or monochrome mode, unlike the solar system
    // rows.
    int colors[] = {Color.rgb(74, 24, 0), Color.rgb( 27, 31, 57 )};
    GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
    drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    drawable.setCornerRadius(50.0f);
    sunMoonContainer.setBackground(drawable);

    moonName.setText(info.sunMoonObj[1].illum);
    Planet planet = Planet.getPlanet(SkyDatabase.getSkyObject(info.sunMoonObj[1].objectID));
    // The illuminated fraction is scaled by 100 before formatting, so 0.42 becomes 42.0. The moon
    // age is taken at the chart's current Julian date.
    moonDescription.setText(String.format( "%s, %s", String.format(context.getString(R.string.tonight_moonillumination), planet.getIlluminatedFraction(planet.cSkyObjectPtr) * 100.0),
        String.format(context.getString(R.string.tonight_moonage), SkyChart.getMoonAgeOnJD(SkyChart.getJulianDate()))));
    // An empty time keeps the label visible and switches its text to "does not rise"; the time
    // view is then set to the empty string.
    moonRiseTextLabel.setText(info.sunMoonObj[1].rise.length() == 0 ?  context.getString(R.string.tonight_doesnotrise) :  context.getString(R.string.tonight_rises));
    moonRiseTime.setText(info.sunMoonObj[1].rise);
    moonSetTextLabel.setText(info.sunMoonObj[1].set.length() == 0 ? context.getString(R.string.tonight_doesnotset) : context.getString(R.string.tonight_sets));
    moonSetTime.setText(info.sunMoonObj[1].set);
  }

  /**
   * Overload which adds click listeners for the sun and moon rows to the default bind method
   * @param info Info object holding information for this row item
   * @param context Context object to use when getting access to resources
   * @param listener Reference to listener object
   */
  public void bind(TonightAtAGlanceFragment.TonightInfo info, final Context context, final OnTonightItemInteractionListener listener) {
    // Each bind replaces the previous listeners. The object ID is read from info when the click
    // happens, not when the listener is set.
    sunRowContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        listener.onTonightSunMoonClicked(info, info.sunMoonObj[0].objectID);
      }
    });
    moonRowContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        listener.onTonightSunMoonClicked(info, info.sunMoonObj[1].objectID);
      }
    });
    bind(info, context);
  }

  @Override
  public int getLayoutRes() {
    return R.layout.tonight_list_sunmoon;
  }
};
