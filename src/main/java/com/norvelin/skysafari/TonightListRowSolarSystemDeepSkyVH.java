package com.norvelin.skysafari;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * This class is an implementation of the TonightListRowBaseVH for Deep Sky and Solar System object entries
 */

public class TonightListRowSolarSystemDeepSkyVH extends TonightListRowBaseVH {
  public final LinearLayout itemContentContainer;
  public final SSTextView itemName;
  public final SSTextView itemMagAndDesc;
  public final SSTextView itemLocation;
  public final SSTextView itemDistance;
  public final SSTextView itemRiseTextLabel;
  public final SSTextView itemRiseTime;
  public final SSTextView itemSetTextLabel;
  public final SSTextView itemSetTime;
  public final SSTextView itemViewability;
  public final SSShapeableImageView itemImage;
  private SkyObjectID boundObjectID;

  /**
   * Catalog numbers compared with Planet.getNumber() only when the type is TYPE_ASTEROID. Pluto
   * matches both here and as planet number 9, and both paths return the same colors.
   */
  public final static int CERES_ASTEROID = 1;
  public final static int PLUTO_ASTEROID = 134340;
  public final static int ERIS_ASTEROID = 136199;
  public final static int HAUMEA_ASTEROID = 136108;
  public final static int MAKEMAKE_ASTEROID = 136472;

  /**
   * Constructor for class.
   * @param itemView Reference to root view of inflated layout
   */
  public TonightListRowSolarSystemDeepSkyVH(View itemView) {
    super(itemView);

  itemContentContainer = (LinearLayout)itemView.findViewById(R.id.tonightListRow_container);
  itemImage = (SSShapeableImageView)itemView.findViewById(R.id.tonightListRow_image);
  itemName = (SSTextView)itemView.findViewById(R.id.tonightListRow_name);
  itemMagAndDesc = (SSTextView)itemView.findViewById(R.id.tonightListRow_mag_and_desc);
  itemLocation = (SSTextView)itemView.findViewById(R.id.tonightListRow_location);
  itemDistance = (SSTextView)itemView.findViewById(R.id.tonightListRow_distance);
  itemRiseTextLabel = (SSTextView)itemView.findViewById(R.id.tonightListRow_riseText);
  itemRiseTime = (SSTextView)itemView.findViewById(R.id.tonightListRow_rise);
  itemSetTextLabel = (SSTextView)itemView.findViewById(R.id.tonightListRow_setText);
  itemSetTime = (SSTextView)itemView.findViewById(R.id.tonightListRow_set);
  itemViewability = (SSTextView)itemView.findViewById(R.id.tonightListRow_viewability);
  }

  /**
   * Implementation of default bind method from base class which does the majority of the work of binding the properties of the sky
   *   object to the views corresponding to the row item
   * @param info Reference to the info object for this row item
   * @param context Context object to use to fetch resource strings
   */
  @Override public void bind(TonightAtAGlanceFragment.TonightInfo info, Context context) {
    BasicObjectInfo myInfo = info.skyObject;
    String objDesc = SkyObject.nameForObject(SkyChart.getCSkyChartPtr(), myInfo.objectID, SkyObject.kObjectNameStyleCommonThenCatalog);
    itemName.setText(objDesc);
    // Single-element array used as an out-parameter; the main type text is read back from slot 0
    // after the call.
    String[] objectMainType = new String[1];
    SkyChart.getSkyObjectDescription(myInfo.objectID, objectMainType);
    itemMagAndDesc.setText(context.getString(R.string.tonight_mag) + myInfo.mag + " " + objectMainType[0]);

    if (SkySafariApp.SKY_BOX)
      itemLocation.setText(myInfo.type);
    else
       itemLocation.setText(context.getString(R.string.generic_app_in_lowercase) + myInfo.constellation);
    itemDistance.setText(context.getString(R.string.geenric_app_dist) + myInfo.dist);
    itemRiseTextLabel.setText(context.getString(R.string.tonight_rises));
    // An empty rise string means the object does not rise tonight. The label is then hidden and
    // the time view shows the "does not rise" text. Both branches set visibility, so the view's
    // state depends only on this info.
    itemRiseTextLabel.setVisibility(myInfo.rise.isEmpty() ? View.GONE : View.VISIBLE);
    itemRiseTime.setText(myInfo.rise.isEmpty() ? context.getString(R.string.tonight_doesnotrise)  : myInfo.rise);
    itemSetTextLabel.setText(context.getString(R.string.tonight_sets));
    itemSetTextLabel.setVisibility(myInfo.set.isEmpty() ? View.GONE : View.VISIBLE);
    itemSetTime.setText( myInfo.set.isEmpty() ? context.getString(R.string.tonight_doesnotset) : myInfo.set);
                                                    
    // A viewability of 1 or 2 selects a text and any other value hides the view. Outside SKY_BOX
    // the view is always hidden.
    if (SkySafariApp.SKY_BOX) {
      itemViewability.setVisibility(View.VISIBLE);

      if (myInfo.viewability == 1)
        itemViewability.setText(R.string.tonight_cityviewable);
      else if (myInfo.viewability == 2)
        itemViewability.setText(R.string.tonight_darkskyviewable);
      else
        itemViewability.setVisibility(View.GONE);
    }
    else
      itemViewability.setVisibility(View.GONE);

  }

  /**
   * Override which adds to the default bind method from base class the loading of the icon bitmap asynchronously, and trigger the creation
   *    of the tint
   * @param info Info object holding information for this row item
   * @param cache Cache of icon bitmaps to reduce loading of same icon for every matching object
   * @param context Context object to use when getting access to resources
   */
  public void bind(TonightAtAGlanceFragment.TonightInfo info,
                   SkyObjectIdIconCache cache,
                   Context context) {

    final SkyObjectID requestedID = info.skyObject.objectID;
    boundObjectID = requestedID;
    cache.loadIconAsync(requestedID, (id, bitmap) -> {
      if (boundObjectID == requestedID)
        setIcon(id, bitmap);
    });

    bind(info, context);
  }

  /**
   * Helper method to be used when the bitmap is loaded for the image associated with this list item
   * @param id SkyObjectID of the object represented by this list item
   * @param bitmap Bitmap created for the icon of the object from the list item
   */
  private void setIcon(SkyObjectID id, Bitmap bitmap) {
    // A null bitmap leaves the current image as it is. The background tint is still applied, since
    // it is computed from the id and the display mode.
    if (bitmap != null)
      itemImage.setImageBitmap(bitmap);

    GradientDrawable drawable = getGradientColors(bitmap, id);
  // Null in night vision mode, in which case the container keeps its existing background.
  if (drawable != null)
      itemContentContainer.setBackground(drawable);
  }

  //asynchronous loading of the objects icon, and updating of the view when successful
  private void loadIconAsync(SkyObjectID id, Map<SkyObjectID, Bitmap> map) {
    //check the cache if the bitmap is loaded already,
    if (map.containsKey(id))
      setIcon(id, map.get(id));  //if so, set the icon of the image view to it and return
    else {     //otherwise, let's load it in another thread
      // A new single-thread executor is made for each cache miss. shutdown() right after execute
      // still lets the queued task finish, and then the thread ends.
      ExecutorService executor = Executors.newSingleThreadExecutor();
      executor.execute(new Runnable() {
        @Override
        public void run() {
          // Runs off the main thread. When no icon is found nothing is cached, so a later call
          // tries again.
          final Bitmap bitmap = Utility.findIconFor(id);
          if (bitmap != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
              @Override
              public void run() {
                // The cache write and the view update both run on the main looper, so this method
                // only changes the map from the main thread.
                map.put(id, bitmap);
                setIcon(id, bitmap);
              }
            });
          }
        }
      });
      executor.shutdown();
    }
  }

  /**
   * Create a GradientDrawable for the background of the list item; solar system objects get colors matching the object
   * @param bitmap Bitmap of the icon for the object
   * @param id SkyObjectId of the object for which we're creating this
   * @return the background drawable, or null in night vision mode
   */
  GradientDrawable getGradientColors(Bitmap bitmap, SkyObjectID id) {
    if (SkySafariActivity.isNightVision())
      return null;  //no tinted background in night vision

    GradientDrawable gradientDrawable;
    int[] colors = null;

    // Non-solar-system objects, monochrome mode and SKY_BOX all get the same neutral top-to-bottom
    // gradient from theme colors. Only solar system objects in color mode get a left-to-right
    // per-object tint.
    if (!SkyObjectID.isSolarSystemObjectID(id) || SkySafariActivity.isMonochrome() || SkySafariApp.SKY_BOX) {
      colors = new int[] {
          AppActivity.currentActivity.getResources().getColor(R.color.white5, AppActivity.currentActivity.getTheme()),
          AppActivity.currentActivity.getResources().getColor(R.color.white10, AppActivity.currentActivity.getTheme())};
      gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
    } else {
      colors = getGradientColorsForPlanet(Planet.getPlanet(SkyDatabase.getSkyObject(id)));

      gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
    }

    gradientDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
    // Radius in pixels, the same as the sun/moon row background.
    gradientDrawable.setCornerRadius(50.0f);

    return gradientDrawable;
  }

  /**
   * Get colors as expected for each planet in the solar system, to create the "tint" for the background of the list item for planets
   * @param planet Planet object of the solar system object, may be null
   * @return start and end colors of the gradient
   */
  public int[] getGradientColorsForPlanet(Planet planet) {
    int[] colors = null;

    // A null planet gets the same pair as the Moon.
    if (planet == null) {
      return new int[] { 0xFF292425, 0xFF7F7572};
    }

    int planetType = (int)planet.getType();
    int planetNumber = (int)planet.getNumber();
    // Planet numbers not listed here, such as 3, fall through to the checks below. If none of
    // those match, the final default pair is returned.
    if ((planetType == SkyObject.TYPE_PLANET)) {
      if (planetNumber == 1)  //mercury
        return new int[] { 0xFF242324, 0xFFCBCBCB};
      else if (planetNumber == 2)  //venus
        return new int[] { 0xFF605347, 0xFFB5A99D};
      else if (planetNumber == 4)   //mars
        return new int[] { 0xFF0B1324, 0xFFB8A894};
      else if (planetNumber == 5)  //jupiter
        return new int[] { 0xFF2B1509, 0xFF78716D};
      else if (planetNumber == 6)  //saturn
        return new int[] { 0xFF3C3510, 0xFFD9C681};
      else if (planetNumber == 7)  //uranus
        return new int[] { 0xFF0D292D, 0xFF84A5AC};
      else if (planetNumber == 8)  //neptune
        return new int[] { 0xFF0C0C26, 0xFF505785};
      else if (planetNumber == 9) //pluto
        return new int [] { 0xFF170505, 0xFFCAB2A6};
    }
    // Checked before the TYPE_MOON branches, so the Moon never gets the generic moon colors.
    if (planet.isTheMoon())  //moon
      return new int[] { 0xFF292425, 0xFF7F7572};
    // Every asteroid returns inside this block; numbers without their own entry get a shared
    // fallback pair.
    if (planetType == SkyObject.TYPE_ASTEROID) {
      if (planetNumber == CERES_ASTEROID)  //ceres
        return new int[] {0xFF23211C, 0xFFAFA998};
      else if (planetNumber == PLUTO_ASTEROID)  //pluto
        return new int [] { 0xFF170505, 0xFFCAB2A6};
      else if (planetNumber == ERIS_ASTEROID)  //eris
        return new int []{ 0xFF2C2825, 0xFF9E9B99 };
      else if (planetNumber == HAUMEA_ASTEROID)  //haumea
        return new int [] { 0xFF292625, 0xFF988D87 };
      else if (planetNumber == MAKEMAKE_ASTEROID)   //makemake
        return new int [] { 0xFF28190B, 0xFFBEB0A3 };
      else
        return new int [] { 0xFF111010, 0xFFADADAD };
    }
    if (planetType == SkyObject.TYPE_COMET) {  //comet
      return new int[] { 0xFF07192B, 0xFF267DD0};
    }

    if ((planetType == SkyObject.TYPE_MOON) && (planetNumber == 606))  // moon titan colors
      return new int[] { 0xFF030D3B, 0xFF8CAA9B};
    else if (planetType == SkyObject.TYPE_MOON) { //  other moons, standard color
      return new int[] { 0xFF2C2B29, 0xFFC9BDB1};
    }

    // Reached by any other type, or by a planet number with no entry above.
    return new int[] { 0xFF121011, 0xFF393435};
  }

  @Override
  public int getLayoutRes() {
    return R.layout.tonight_list_solarsystem_deepsky;
  }
};
