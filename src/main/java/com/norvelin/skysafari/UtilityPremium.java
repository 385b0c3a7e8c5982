/*
 * Shows a bottom sheet about premium content, with every label taken from the current activity's
 * strings. Its first action adds the subscriptions screen to the main content view. Its second
 * stores HidePremiumFeaturesIfNoSubscription as true in the default shared preferences. Cancelling
 * does nothing.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class UtilityPremium {
    public static void showPremiumContentWarning() {

        // SkySafariActivity.currentInstance must be set before this runs, since the first
        // getString call reads from it.
        Context context = SkySafariActivity.currentInstance;

        new SkySafariBottomSheet()
                .setTitleText(context.getString(R.string.tonight_bottom_sheet_title))
                .setSubtitleText(context.getString(R.string.tonight_bottom_sheet_subtitle))
                .setFirstActionText(context.getString(R.string.tonight_bottom_sheet_info))
                .setSecondActionText(context.getString(R.string.tonight_bottom_sheet_hide))
                .showBottomSheet(new SkySafariBottomSheet.BottomSheetListener() {

                    @Override
                    public void onCancelActionListener() {
                    }

                    @Override
                    public void onFirstActionListener() {
                        CommonFragment.addFragment(new SubscriptionsFragment(), R.id.mainContentView);
                    }

                    @Override
                    public void onSecondActionListener() {
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // apply() writes the preference in the background, so the click returns at
                        // once.
                        editor.putBoolean("HidePremiumFeaturesIfNoSubscription", true);
                        editor.apply();
                    }
                }, "PremiumBottomSheet");
    }
}
