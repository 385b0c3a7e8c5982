/*
 * Relays a launch, such as one from a notification, to SkySafariActivity, storing its extras in
 * SkySafariActivity.onResumeBundle and copying them onto the forwarded intent.
 */
package com.norvelin.skysafari;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class SkySafariLauncher extends SkyChartCreationActivity
{
	private static final String TAG = "SkySafariLauncher";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();

		Intent mainActivityIntent = new Intent(this, SkySafariActivity.class);

		// Assigned on every start, so a launch without extras resets the bundle to null.
		SkySafariActivity.onResumeBundle = getIntent().getExtras();

		if (SkySafariActivity.onResumeBundle != null)
		{
			mainActivityIntent.putExtras(SkySafariActivity.onResumeBundle);

			Log.d(TAG, "onStart: handling launch of notification: "
					+ SkySafariActivity.onResumeBundle.getString(Constants.NOTIFICATION_TITLE_KEY));
		}

		// REORDER_TO_FRONT brings an existing SkySafariActivity forward instead of starting
		// another.
		mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startMainActivityAfterWaitingForSkyChart(mainActivityIntent);
	}
}
