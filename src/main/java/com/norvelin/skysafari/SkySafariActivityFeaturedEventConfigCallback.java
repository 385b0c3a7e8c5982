package com.norvelin.skysafari;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.parse.ParseException;
import com.norvelin.skysafari.scparse.RemoteConfig;

import java.util.Map;

class SkySafariActivityFeaturedEventConfigCallback implements RemoteConfig.FeaturedEventFreeAccessConfigCallback {
    final SkySafariActivity activity;

    SkySafariActivityFeaturedEventConfigCallback(final SkySafariActivity activity) {
        this.activity = activity;
    }

    /**
     * Shows or hides the special-event button from remote config. A null map means no config
     * arrived, so free access alone decides.
     */
    public void done(Map<String, Object> map, ParseException parseException) {
        boolean hasFreeAccess = RemoteConfig.hasFreeAccessToFeaturedSkyEvent();
        boolean z = true;
        int i = 0;
        if (map != null) {
            if (hasFreeAccess) {
                // A missing "buttonVisible" counts as false, so the button shows only when free
                // access is granted and the config sets it true.
                Boolean bool = (Boolean) map.get("buttonVisible");
                if (bool == null) {
                    bool = Boolean.valueOf(false);
                }
                if (!bool.booleanValue()) {
                    z = false;
                }
                String str = (String) map.get("buttonTitle");
                // A missing "buttonTitle" falls back to the built-in eclipse label.
                if (this.activity.specialEventBadge != null) {
                    if (str != null) {
                        this.activity.specialEventBadge.setText(str);
                    } else {
                        this.activity.specialEventBadge.setText(R.string.skysafari_eclipse);
                    }
                }
                String str2 = (String) map.get("buttonIcon");
                if (!(this.activity.toggleSpecialEventButton == null || str2 == null)) {
                    // getIdentifier returns 0 when no drawable has that name, so a bundled
                    // resource is tried before the asset-pack image.
                    int identifier = this.activity.getResources().getIdentifier(str2, "drawable", this.activity.getPackageName());
                    if (identifier > 0) {
                        this.activity.toggleSpecialEventButton.setIconResource(identifier);
                    } else {
                        // If neither the drawable nor the asset-pack bitmap is found, the current
                        // icon is left unchanged.
                        Bitmap bitmapFromAssetPack = Utility.getBitmapFromAssetPack("Icons/Generic/" + str2);
                        if (bitmapFromAssetPack != null) {
                            this.activity.toggleSpecialEventButton.setIcon(new BitmapDrawable(this.activity.getResources(), bitmapFromAssetPack));
                        }
                    }
                }
            } else {
                z = false;
            }
            if (this.activity.toggleSpecialEventButtonContainer != null) {
                if (!z) {
                    // 8 is View.GONE and 0 is View.VISIBLE, so a hidden button takes up no layout
                    // space.
                    i = 8;
                }
                this.activity.toggleSpecialEventButtonContainer.setVisibility(i);
            }
            if (this.activity.toggleSpecialEventButton != null) {
                this.activity.toggleSpecialEventButton.setEnabled(z);
            }
        } else if (hasFreeAccess) {
            if (this.activity.toggleSpecialEventButtonContainer != null) {
                this.activity.toggleSpecialEventButtonContainer.setVisibility(0);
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
            if (this.activity.toggleSpecialEventButtonContainer != null) {
                this.activity.toggleSpecialEventButtonContainer.setVisibility(8);
            }
            if (this.activity.toggleSpecialEventButton != null) {
                this.activity.toggleSpecialEventButton.setEnabled(false);
            }
        }
    }
}
