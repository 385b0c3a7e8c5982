/*
 * Starts SkySafariActivity in LiveSky settings mode when the launch carries a data URI, and
 * finishes otherwise.
 */
package com.norvelin.skysafari;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class SkySafariLiveSkySettingsLauncher extends SkyChartCreationActivity
{
	private static final String TAG = "SSLiveSkySettingsLauncher";

	@Override
	public void onStart() {
		super.onStart();


		Intent sendingIntent = getIntent();
		Uri sendingUri = sendingIntent.getData();

		if (sendingUri != null)
		{
			// The URI only gates the launch and is logged; the forwarded intent carries just the
			// LIVESKY_SETTINGS_MODE flag.
			Log.d(TAG, "onStart: handling launch with uri = " + sendingUri);

			Intent mainActivityIntent = new Intent(this, SkySafariActivity.class);
			mainActivityIntent.putExtra(SkySafariActivity.LIVESKY_SETTINGS_MODE, true);
			mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startMainActivityAfterWaitingForSkyChart(mainActivityIntent);
		}
		else
		{
			finish();
		}
	}
}
