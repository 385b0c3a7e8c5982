/*
 * Forwards a launch carrying a data URI to SkySafariActivity, and finishes without forwarding when
 * no URI is present.
 */
package com.norvelin.skysafari;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public class SkySafariLiveSkyLauncher extends SkyChartCreationActivity
{
	private static final String TAG = "SkySafariLiveSkyLauncher";

	@Override
	public void onStart() {
		super.onStart();

		Intent sendingIntent = getIntent();
		Uri sendingUri = sendingIntent.getData();

		if (sendingUri != null)
		{
			Intent mainActivityIntent = new Intent(this, SkySafariActivity.class);

			Log.d(TAG, "onStart: handling launch with uri = " + sendingUri);
			// normalizeScheme lowercases the URI scheme, so for example "HTTP" arrives as "http".
			mainActivityIntent.setData(sendingUri.normalizeScheme());
			mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startMainActivityAfterWaitingForSkyChart(mainActivityIntent);
		}
		else
		{
			finish();
		}
	}
}
