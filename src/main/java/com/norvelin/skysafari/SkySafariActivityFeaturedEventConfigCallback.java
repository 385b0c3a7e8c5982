/*
 * Configures the special-event toolbar button once the remote config fetch completes. Free access
 * to the featured event decides whether the button can appear at all. With a config map, its
 * buttonVisible, buttonTitle and buttonIcon entries set visibility, label and icon; without a map,
 * the eclipse defaults are used. Every view is null-checked before use, so absent views are
 * skipped.
 */
package com.norvelin.skysafari;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.parse.ParseException;
import com.norvelin.skysafari.scparse.RemoteConfig;

import java.util.Map;

class SkySafariActivityFeaturedEventConfigCallback implements RemoteConfig.FeaturedEventFreeAccessConfigCallback {
    final SkySafariActivity activity;

    SkySafariActivityFeaturedEventConfigCallback(final SkySafariActivity activity) {
        this.activity = activity;
    }

    public void done(Map<String, Object> map, ParseException parseException) {
        // Free access is read from RemoteConfig rather than from the map, so it applies even when
        // the map is null.
        boolean hasFreeAccess = RemoteConfig.hasFreeAccessToFeaturedSkyEvent();
        boolean buttonVisible = true;
        int visibility = View.VISIBLE;
        if (map != null) {
            if (hasFreeAccess) {
                // The casts expect Boolean and String values; a value of another type throws
                // ClassCastException.
                Boolean visibleInConfig = (Boolean) map.get("buttonVisible");
                if (visibleInConfig == null) {
                    // A missing buttonVisible entry counts as false, so a config without it hides
                    // the button.
                    visibleInConfig = Boolean.FALSE;
                }
                if (!visibleInConfig.booleanValue()) {
                    buttonVisible = false;
                }
                String buttonTitle = (String) map.get("buttonTitle");
                if (this.activity.specialEventBadge != null) {
                    if (buttonTitle != null) {
                        this.activity.specialEventBadge.setText(buttonTitle);
                    } else {
                        this.activity.specialEventBadge.setText(R.string.skysafari_eclipse);
                    }
                }
                String buttonIcon = (String) map.get("buttonIcon");
                if (!(this.activity.toggleSpecialEventButton == null || buttonIcon == null)) {
                    // buttonIcon is first tried as a drawable resource name. getIdentifier returns
                    // 0 when no such resource exists, which sends the lookup to the asset pack.
                    int identifier = this.activity.getResources().getIdentifier(buttonIcon, "drawable", this.activity.getPackageName());
                    if (identifier > 0) {
                        this.activity.toggleSpecialEventButton.setIconResource(identifier);
                    } else {
                        // The fallback reads the image from Icons/Generic in the asset pack; if
                        // that returns null, the current icon stays.
                        Bitmap bitmapFromAssetPack = Utility.getBitmapFromAssetPack("Icons/Generic/" + buttonIcon);
                        if (bitmapFromAssetPack != null) {
                            this.activity.toggleSpecialEventButton.setIcon(new BitmapDrawable(this.activity.getResources(), bitmapFromAssetPack));
                        }
                    }
                }
            } else {
                // Without free access, the config contents are ignored and the button is hidden.
                buttonVisible = false;
            }
            if (this.activity.toggleSpecialEventButtonContainer != null) {
                if (!buttonVisible) {
                    // GONE rather than INVISIBLE, so a hidden button takes up no layout space.
                    visibility = View.GONE;
                }
                this.activity.toggleSpecialEventButtonContainer.setVisibility(visibility);
            }
            // The enabled state follows visibility, so a hidden button cannot be triggered.
            if (this.activity.toggleSpecialEventButton != null) {
                this.activity.toggleSpecialEventButton.setEnabled(buttonVisible);
            }
        } else if (hasFreeAccess) {
            // With no map but with free access, the button is shown with the built-in eclipse
            // title and icon.
            if (this.activity.toggleSpecialEventButtonContainer != null) {
                this.activity.toggleSpecialEventButtonContainer.setVisibility(View.VISIBLE);
            }
            if (this.activity.toggleSpecialEventButton != null) {
                this.activity.toggleSpecialEventButton.setEnabled(true);
            }
            if (this.activity.specialEventBadge != null) {
                this.activity.specialEventBadge.setText(R.string.skysafari_eclipse);
            }
            if (this.activity.toggleSpecialEventButton != null) {
                this.activity.toggleSpecialEventButton.setIconResource(R.drawable.eclipse);
            }
        } else {
            // With no map and no free access, the button is hidden and disabled.
            if (this.activity.toggleSpecialEventButtonContainer != null) {
                this.activity.toggleSpecialEventButtonContainer.setVisibility(View.GONE);
            }
            if (this.activity.toggleSpecialEventButton != null) {
                this.activity.toggleSpecialEventButton.setEnabled(false);
            }
        }
    }
}
