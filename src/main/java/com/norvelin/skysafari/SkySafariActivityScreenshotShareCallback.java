package com.norvelin.skysafari;

import android.content.Intent;
import android.net.Uri;

class SkySafariActivityScreenshotShareCallback implements ChartView.BitmapBuiltListener {
    final SkySafariActivity val$activity;
    final MaterialProgressDialog val$progress;

    SkySafariActivityScreenshotShareCallback(final SkySafariActivity activity, final MaterialProgressDialog materialProgressDialog) {
        this.val$activity = activity;
        this.val$progress = materialProgressDialog;
    }

    /**
     * The progress dialog is dismissed on both success and error.
     */
    public void onBitmapBuilt(String fileName, boolean success) {
        this.val$progress.dismiss();
        // A null file name is treated as a failure and shows the error dialog.
        if (success && fileName != null) {
            Uri uri = Uri.parse(fileName);
            Intent shareIntent = new Intent("android.intent.action.SEND");
            // 268435456 is FLAG_ACTIVITY_NEW_TASK.
            shareIntent.setFlags(268435456);
            shareIntent.putExtra("android.intent.extra.STREAM", uri);
            shareIntent.setType("image/png");
            this.val$activity.startActivity(shareIntent);
            return;
        }
        new SSAlertDialogBuilder(this.val$activity).setTitle(this.val$activity.getString(R.string.skysafari_screenshoterrortitle)).setMessage(this.val$activity.getString(R.string.skysafari_screenshoterrormsg)).setPositiveButton(this.val$activity.getString(R.string.skysafari_screenshoterrorclosebutton), null).show();
    }
}
