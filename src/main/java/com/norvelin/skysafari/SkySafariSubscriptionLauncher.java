/*
 * Starts SkySafariActivity in subscription mode on every start, bringing an existing instance to
 * the front, through the inherited chart-waiting launch.
 */
package com.norvelin.skysafari;

import android.content.Intent;

public class SkySafariSubscriptionLauncher extends SkyChartCreationActivity
{
	private static final String TAG = "SkySafariSubscriptionLauncher";

	@Override
	public void onStart() {
		super.onStart();

		Intent mainActivityIntent = new Intent(this, SkySafariActivity.class);
		mainActivityIntent.putExtra(SkySafariActivity.SUBSCRIPTION_MODE, true);
		mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startMainActivityAfterWaitingForSkyChart(mainActivityIntent);
	}
}
