/*
 * Receives the result of building the chart bitmap. It dismisses the progress dialog, then either
 * starts a share of the PNG file or shows an error alert.
 */
package com.norvelin.skysafari;

import android.content.Intent;
import android.net.Uri;

class SkySafariActivityScreenshotShareCallback implements ChartView.BitmapBuiltListener {
    final SkySafariActivity activity;
    final MaterialProgressDialog progress;

    SkySafariActivityScreenshotShareCallback(final SkySafariActivity activity, final MaterialProgressDialog progress) {
        this.activity = activity;
        this.progress = progress;
    }

    public void onBitmapBuilt(String fileName, boolean success) {
        // The progress dialog is dismissed first, on both the success and the failure path.
        this.progress.dismiss();
        // A success with a null file name is treated as a failure and gets the error alert.
        if (success && fileName != null) {
            // The file name is parsed as a Uri string as given, then sent as EXTRA_STREAM with
            // type image/png.
            Uri uri = Uri.parse(fileName);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            // FLAG_ACTIVITY_NEW_TASK starts the share activity in a new task.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("image/png");
            this.activity.startActivity(shareIntent);
            return;
        }
        new SSAlertDialogBuilder(this.activity).setTitle(this.activity.getString(R.string.skysafari_screenshoterrortitle)).setMessage(this.activity.getString(R.string.skysafari_screenshoterrormsg)).setPositiveButton(this.activity.getString(R.string.skysafari_screenshoterrorclosebutton), null).show();
    }
}
