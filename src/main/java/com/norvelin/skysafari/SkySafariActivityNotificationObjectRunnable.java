/*
 * Builds a SkyObjectID from a notification's extras, turns real time on, selects the object, sets
 * a 90-degree field of view and centres the object.
 */
package com.norvelin.skysafari;

import android.os.Bundle;

class SkySafariActivityNotificationObjectRunnable implements Runnable {
    final SkySafariActivity activity;
    final Bundle notificationExtras;

    SkySafariActivityNotificationObjectRunnable(final SkySafariActivity activity, final Bundle bundle) {
        this.activity = activity;
        this.notificationExtras = bundle;
    }

    public void run() {
        // Bundle.getLong returns 0 and getString returns null for a missing key, so extras without
        // these entries give an ID of zeros and a null name.
        SkyObjectID objID = new SkyObjectID();
        objID.file = this.notificationExtras.getLong(Constants.NOTIFICATION_FILE_KEY);
        objID.region = this.notificationExtras.getLong(Constants.NOTIFICATION_REGION_KEY);
        objID.index = this.notificationExtras.getLong(Constants.NOTIFICATION_INDEX_KEY);
        objID.catnum = this.notificationExtras.getLong(Constants.NOTIFICATION_CATNUM_KEY);
        objID.name = this.notificationExtras.getString(Constants.NOTIFICATION_NAME_KEY);
        // Works on currentInstance rather than on the activity it was made for.
        SkySafariActivity.currentInstance.settings.setRealTime(true);
        SkyChart.setSelectedObject(objID);
        // 90 degrees goes through DEG_TO_RAD, so the field angle is set in radians.
        SkyChart.setFieldAngle(AstroLib.DEG_TO_RAD(90.0f));
        // fovChanged runs only after the new field angle is set, and the selected object is
        // updated before it is centred.
        SkySafariActivity.currentInstance.fovChanged();
        SkySafariActivity.currentInstance.updateSelectedObject();
        SkySafariActivity.currentInstance.centerSelectedObject();
    }
}
