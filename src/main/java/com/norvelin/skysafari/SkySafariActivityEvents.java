/*
 * Moves the chart to a sky event. An event with a duration sets the time-flow loop bounds, and one
 * with a location moves the observer there and takes the time zone of the nearest known location.
 * Real time is then switched off, the Julian date is set to the focus date, and the first listed
 * object, if any, is selected, zoomed and centered. The one-argument form focuses on
 * event.jdBest().
 */
package com.norvelin.skysafari;

public class SkySafariActivityEvents {
    SkySafariActivity skySafariActivity;

    SkySafariActivityEvents(SkySafariActivity skySafariActivity) {
        this.skySafariActivity = skySafariActivity;
    }

    void readFromEvent(SkyEventJ event){
        if (event != null) {
            readFromEvent(event, event.jdBest());
        }
    }

    void readFromEvent(SkyEventJ event, double jdFocus) {
        if (event == null) {
            return;
        }

        if( event.hasDuration() ) {
            skySafariActivity.settings.setTimeFlowLoopAtJD(event.jdStart);
            skySafariActivity.settings.setTimeFlowLoopToJD(event.jdEnd);
        }

        if( event.hasLocation() ) {
            SkyChart.setLocation(event.lonMax, event.latMax, event.elevationMax);
            UserLocation userLocation[] = new UserLocation[1];
            LocationData.findNearestLocation(SkyChart.getLongitude(), SkyChart.getLatitude(), userLocation, true);
            // The lookup fills a one-element array as an out parameter. timeZone is divided by 24,
            // so 5.0 becomes about 0.2083.
            SkyChart.setTimeZone(userLocation[0].timeZone / 24.0);
         }

        skySafariActivity.settings.setRealTime(false);
        skySafariActivity.settings.setTimeFlowIndex(Constants.kTimeFlowMinutes);

        // The date is written while holding ChartView.skyDataLock, and the finally block releases
        // the lock even if setJulianDate throws.
        ChartView.skyDataLock.lock();
        try {
            SkyChart.setJulianDate(jdFocus);
        }finally {
            ChartView.skyDataLock.unlock();
        }

        if( event.skyObjectIds != null && event.skyObjectIds.length > 0 ) {
            SkyObjectID focusId = event.skyObjectIds[0];
            // Only the first ID is used; a null ID leaves the current selection and field of view
            // unchanged.
            if (!SkyObjectID.isNullSkyObjectID(focusId)) {
                SkyChart.setHomeObjectID(null);
                SkyChart.setSelectedObject(focusId);
                // The field angle is twice the object's ideal FOV, converted to radians: an ideal
                // 1° gives 2°, about 0.0349 rad.
                SkyChart.setFieldAngle(AstroLib.DEG_TO_RAD(SkyChart.getObjectIdealFOVDegrees(SkyChart.getSelectedObject().cSkyObjectPtr) * 2.0));
                skySafariActivity.centerObject(focusId, false);
            }
        }
        skySafariActivity.timeDateChanged();
    }
}
