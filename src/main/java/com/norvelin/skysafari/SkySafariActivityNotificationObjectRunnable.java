package com.norvelin.skysafari;

import android.os.Bundle;

class SkySafariActivityNotificationObjectRunnable implements Runnable {
    final SkySafariActivity this$0;
    final Bundle val$notificationExtras;

    SkySafariActivityNotificationObjectRunnable(final SkySafariActivity activity, final Bundle bundle) {
        this.this$0 = activity;
        this.val$notificationExtras = bundle;
    }

    /**
     * Missing long extras read as 0 and a missing name reads as null.
     */
    public void run() {
        SkyObjectID objID = new SkyObjectID();
        objID.file = this.val$notificationExtras.getLong("com.norvelin.skysafari.NotificationFile");
        objID.region = this.val$notificationExtras.getLong("com.norvelin.skysafari.NotificationRegion");
        objID.index = this.val$notificationExtras.getLong("com.norvelin.skysafari.NotificationIndex");
        objID.catnum = this.val$notificationExtras.getLong("com.norvelin.skysafari.NotificationCatNum");
        objID.name = this.val$notificationExtras.getString("com.norvelin.skysafari.NotificationName");
        // Works on currentInstance rather than this$0.
        SkySafariActivity.currentInstance.settings.setRealTime(true);
        SkyChart.setSelectedObject(objID);
        // 90 degrees is converted to radians before fovChanged, and the object is centred last.
        SkyChart.setFieldAngle(AstroLib.DEG_TO_RAD(90.0f));
        SkySafariActivity.currentInstance.fovChanged();
        SkySafariActivity.currentInstance.updateSelectedObject();
        SkySafariActivity.currentInstance.centerSelectedObject();
    }
}
