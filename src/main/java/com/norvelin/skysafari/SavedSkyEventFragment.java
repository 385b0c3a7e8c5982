/*
 * Shows one saved eclipse event as seen from an observer point that the user picks on a map, with
 * a countdown to its start, the event description, local circumstances and a list of contact
 * times. geocentricSkyEvent must be set before onCreateView runs. updateLocationRelativeSkyEvent
 * searches SkyEvents for the same event at the current SkyChart location, stores it in
 * locationRelativeSkyEvent, and then updateUIForEvent fills the text views and rebuilds
 * DurationListAdapter, whose rows map to Julian dates through eventJulianDateForRow. Picking a
 * point by long press or by the current-location button moves the shared SkyChart observer, so
 * onResume saves the SkyChart location, timezone and daylight flag and onPause writes them back.
 * Button taps go through onClick, and the viewing guide and audio timer are gated on premium
 * status or the ONE_ECLIPSE build flag.
 */
package com.norvelin.skysafari;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.maps.android.data.kml.KmlContainer;
import com.google.maps.android.data.kml.KmlLayer;
import com.parse.Parse;
import com.norvelin.skysafari.scparse.SavedSkyEvent;
import com.norvelin.skysafari.scparse.SavedSkyEventBase;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements OnClickListener for its own buttons, and OnMapReadyCallback so that getMapAsync(this)
 * in onCreateView hands the map back to onMapReady.
 */
public class SavedSkyEventFragment extends CustomTitleFragment implements Constants, View.OnClickListener, OnMapReadyCallback {

    private static final String TAG = "SavedSkyEventFragment";
    private SSButton currentLocationBt;
    private SSButton audioTimerBt;
    private ConstraintLayout countdownTimerCL;
    private SSTextView daysNumberTv;

    private SSTextView hoursNumberTv;
    private SSTextView minsNumberTv;
    private SSTextView secsNumberTv;

    private SSTextView chosenLocationDescription;
    private SSTextView eventLocationDetail;
    private SSTextView eventLocationTiming;
    private SSTextView eventDescription;
    private SSButton viewAndSafetyGuideBt;

    private RecyclerView durationList;

    /**
     * The saved* fields hold the SkyChart observer location, timezone and auto-daylight flag as
     * they were in onResume, so onPause can undo any location this fragment picked.
     */
    private double savedLongitudeRads;
    private double savedLatitudeRads;
    private double savedElevation;
    private double savedTimezoneDaysEast;
    private boolean savedDoAutoDaylight;

    private NestedScrollView savedSkyEventContainerNsv;

    /**
     * Created in onMapReady; setCurrentLocation does nothing while it is still null.
     */
    FusedLocationProviderClient fusedLocationProviderClient;
    private GoogleMap mGMap;
    private CustomMapView mMapView;
    /**
     * The single red pin for the chosen viewing point; updateCurrentLocationMarker removes the old
     * one before adding a new one.
     */
    Marker marker = null;

    /**
     * Read only in onCreateView, so it has to be set before the view is created to have any
     * effect.
     */
    public boolean showCountDownTimer = false;

    /**
     * Observer coordinates in radians and timezone in days east, written by
     * setEventViewingLocation; the row click handler copies the latitude and longitude into the
     * event it opens. They stay 0 until a point is chosen.
     */
    private double observerLatitudeRads;
    private double observerLongitudeRads;
    private double observerTimezoneDaysEast;

    /**
     * The stored event, used for the title, description, guide URL, KML path, skyset data and the
     * time window for the location search.
     */
    public SavedSkyEventBase geocentricSkyEvent;
    /**
     * The same event as seen from the current SkyChart location, replaced on every
     * updateLocationRelativeSkyEvent call. Most helper methods read it without a null check, so
     * that method has to run before they are used.
     */
    private SkyEventJ locationRelativeSkyEvent;

    /**
     * Inserted into the text of the share intent in onClick.
     */
    static private final String APP_STORE_URL = "https://one-eclipse-play-store-URL-path";

    public SavedSkyEventFragment() {
        super();

    }

    /**
     * A non-empty description is the only case in which onCreateView writes it into
     * eventDescription.
     */
    private boolean eventHasDescriptionText() {
        return (geocentricSkyEvent.getEventDescription().length() > 0);
    }

    /**
     * Enables or disables the guide button in onCreateView.
     */
    private boolean eventHasViewingGuide() {
        return (geocentricSkyEvent.getDescriptiveHtmlUrl().length() > 0);
    }

    /**
     * Takes degrees and runs on the background executor started in setEventViewingLocation. When
     * reverse geocoding returns an empty name, it builds "latitude, longitude" in the user's
     * chosen formats. The degrees are converted to radians first because the SkyChart formatters
     * are given radians.
     */
    private String getReverseGeocoding(double latitude, double longitude) {
        String availableLocationName = Utility.reverseGeocodeLocation(latitude, longitude, true);
        if (availableLocationName.length() < 1) {
            int longitudeFormat = SkyChart.getLongitudeFormat();
            int latitudeFormat = SkyChart.getLatitudeFormat();

            availableLocationName = String.format("%s, %s", SkyChart.formatLatitude(AstroLib.DEG_TO_RAD(latitude), latitudeFormat), SkyChart.formatLongitude(AstroLib.DEG_TO_RAD(longitude), longitudeFormat));
        }
        return availableLocationName;
    }

    /**
     * Needs either fine or coarse location permission and returns quietly without one. The null
     * check on the client keeps this from running before onMapReady. A null last location, meaning
     * no fix, also leaves everything unchanged.
     */
    private void setCurrentLocation() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        if (fusedLocationProviderClient == null) {
            return;
        }
        fusedLocationProviderClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            LatLng mLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                            setEventViewingLocation(mLatLng);
                            // Uses the same zoom level, 3.5, as the starting camera set in
                            // onMapReady.
                            CameraUpdate mCameraUpdate = CameraUpdateFactory.newLatLngZoom(mLatLng, 3.5f);
                            mGMap.animateCamera(mCameraUpdate);
                        }
                    }
                });
    }

    /**
     * Keeps at most one marker on the map by removing the previous one before adding the new one.
     */
    private void updateCurrentLocationMarker(LatLng mLatLng) {
        if (marker != null) {
            marker.remove();
        }
        MarkerOptions mMarkerOptions = new MarkerOptions();
        mMarkerOptions.position(mLatLng).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        marker = mGMap.addMarker(mMarkerOptions);
    }

    /**
     * Works as a toggle: any pending solar-eclipse notifications are cancelled, otherwise the user
     * is offered a choice of scheduling.
     */
    void audioTimerButtonTapped() {
        if (SkySafariActivity.NotificationMgr.hasPendingLocalNotificationsForSolarEclipses()) {
            // cancel notifications
            endPlayingAudioTimer();
        } else {
            // Allow user to choose to play early or later
            beginPlayingAudioTimer();
        }
    }

    /**
     * The first sheet action registers notifications with playEarly true and the second with
     * false. Cancelling only turns the button off, so nothing is scheduled.
     */
    void beginPlayingAudioTimer() {
        SkySafariBottomSheet mBottomSheet = new SkySafariBottomSheet();
        mBottomSheet.setTitleText(getString(R.string.oneclipse_audio_title)).setSubtitleText(getString(R.string.oneclipse_audio_subtitle)).setFirstActionText(getString(R.string.oneclipse_audio_first_action)).setSecondActionText(getString(R.string.oneclipse_audio_secondAction)).showBottomSheet(new SkySafariBottomSheet.BottomSheetListener() {
            @Override
            public void onFirstActionListener() {
                registerAudioNotifications(true);
            }

            @Override
            public void onSecondActionListener() {
                registerAudioNotifications(false);
            }

            @Override
            public void onCancelActionListener() {
                setAudioTimerButtonUISelected(false);
            }
        }, "SavedSkyEventFragment");
    }


    /**
     * Cancels all pending solar-eclipse notifications and turns the button icon back to muted.
     */
    void endPlayingAudioTimer() {
        SkySafariActivity.NotificationMgr.cancelLocalNotificationsForSolarEclipses();
        setAudioTimerButtonUISelected(false);
    }

    /**
     * Chooses the countdown caption. Any solar subtype gives "until first contact", while lunar
     * subtypes, other values and non-eclipse events give "until event begins".
     */
    String eventCountdownDescriptionString() {
        int skySubType = locationRelativeSkyEvent.subType;
        String returnString = getString(R.string.until_event_begins);

        if (!hasLocalEclipseEvent()) {
            return returnString;
        }

        // subType is a bit mask tested in order, so if several bits were set the first matching
        // test would decide the result.
        if ((skySubType & SkyEvents.ECLIPSEEVENT_SOLAR_TOTAL) != 0)  // TSE
            returnString = getString(R.string.until_first_contact);
        else if ((skySubType & SkyEvents.ECLIPSEEVENT_SOLAR_HYBRID) != 0)  // HSE
            returnString = getString(R.string.until_first_contact);
        else if ((skySubType & SkyEvents.ECLIPSEEVENT_SOLAR_ANNULAR) != 0)  // ASE
            returnString = getString(R.string.until_first_contact);
        else if ((skySubType & SkyEvents.ECLIPSEEVENT_SOLAR_PARTIAL) != 0)  // PSE
            returnString = getString(R.string.until_first_contact);
        else if ((skySubType & SkyEvents.ECLIPSEEVENT_LUNAR_TOTAL) != 0)  // TLE
            returnString = getString(R.string.until_event_begins);
        else if ((skySubType & SkyEvents.ECLIPSEEVENT_LUNAR_PARTIAL) != 0)  // PLE
            returnString = getString(R.string.until_event_begins);
        else if ((skySubType & SkyEvents.ECLIPSEEVENT_LUNAR_PENUMBRAL) != 0)  // PenLE
            returnString = getString(R.string.until_event_begins);

        return (returnString);
    }

    /**
     * Builds "<eclipse type> <visible from this location>", for example with the annular bit set
     * it gives the annular solar eclipse string followed by the visibility phrase. A non-eclipse
     * event gives only the no_event string.
     */
    String eventDetailsForChosenLocation() {
        int skySubType = locationRelativeSkyEvent.subType;
        String detailsString = getString(R.string.no_event);
        String eclipseType = getString(R.string.no_event);

        if (!hasLocalEclipseEvent()) {
            return detailsString;
        }

        if ((skySubType & SkyEvents.ECLIPSEEVENT_SOLAR_TOTAL) != 0)  // TSE
            eclipseType = getString(R.string.total_solar_eclipse);
        else if ((skySubType & SkyEvents.ECLIPSEEVENT_SOLAR_HYBRID) != 0)  // HSE
            eclipseType = getString(R.string.hybrid_solar_eclipse);
        else if ((skySubType & SkyEvents.ECLIPSEEVENT_SOLAR_ANNULAR) != 0)  // ASE
            eclipseType = getString(R.string.annular_solar_eclipse);
        else if ((skySubType & SkyEvents.ECLIPSEEVENT_SOLAR_PARTIAL) != 0)  // PSE
            eclipseType = getString(R.string.partial_solar_eclipse);
        else if ((skySubType & SkyEvents.ECLIPSEEVENT_LUNAR_TOTAL) != 0)  // TLE
            eclipseType = getString(R.string.total_lunar_eclipsee);
        else if ((skySubType & SkyEvents.ECLIPSEEVENT_LUNAR_PARTIAL) != 0)  // PLE
            eclipseType = getString(R.string.partial_lunar_eclipse);
        else if ((skySubType & SkyEvents.ECLIPSEEVENT_LUNAR_PENUMBRAL) != 0)  // PenLE
            eclipseType = getString(R.string.penumbral_lunar_eclipse);
        else
            eclipseType = getString(R.string.no_eclipse);

        detailsString = String.format("%s %s", eclipseType, getString(R.string.visible_from_this_location));

        return (detailsString);
    }

    /**
     * The row layout follows hasTotalEclipseEventTimes. With totality there are five rows: start,
     * start of totality, maximum, end of totality and end. Without it there are three: start,
     * maximum and end. Any other row falls back to jdMax. numberOfEventTimes and
     * eventTimeTitleForRow use the same layout, so changing one of them means changing all three.
     */
    protected double eventJulianDateForRow(int row) {
        if (hasTotalEclipseEventTimes()) {
            if (row == 0) { // start
                return (locationRelativeSkyEvent.jdStart);
            } else if (row == 1) { // start totality
                return (locationRelativeSkyEvent.jdStartTotal);
            } else if (row == 2) { // maximum
                return (locationRelativeSkyEvent.jdMax);
            } else if (row == 3) { // end totality
                return (locationRelativeSkyEvent.jdEndTotal);
            } else if (row == 4) { // end
                return (locationRelativeSkyEvent.jdEnd);
            }
        } else {
            if (row == 0) { // partial start
                return (locationRelativeSkyEvent.jdStart);
            } else if (row == 1) { // maximum
                return (locationRelativeSkyEvent.jdMax);
            } else if (row == 2) { // partial end
                return (locationRelativeSkyEvent.jdEnd);
            }

        }
        return (locationRelativeSkyEvent.jdMax);

    }

    /**
     * Adds seconds to the two known 12-hour and 24-hour formats, so "%H:%M" becomes "%H:%M:%S".
     * Any other user format is used unchanged.
     */
    protected String eventTimeStringForRow(int row) {
        String timeFormat = SkyChart.getLocalTimeFormat();

        if (timeFormat.equals("%I:%M %p"))
            timeFormat = "%I:%M:%S %p";
        else if (timeFormat.equals("%H:%M"))
            timeFormat = "%H:%M:%S";

        return (SkyChart.formatLocalDateTime(timeFormat, eventJulianDateForRow(row)));
    }

    /**
     * Row 0 is always the start of the partial phase. A partial solar flag fixes rows 1 and 2
     * before totality is checked. Returns null for a non-eclipse event or for a row outside the
     * layout of eventJulianDateForRow.
     */
    protected String eventTimeTitleForRow(int row) {
        int skySubType = locationRelativeSkyEvent.subType;
        String returnString = null;

        if (!hasLocalEclipseEvent()) {
            return null;
        }

        if (row == 0)
            return getString(R.string.start_of_partial_eclipse);

        if ((skySubType & SkyEvents.ECLIPSEEVENT_SOLAR_PARTIAL) != 0) {  // PSE
            if (row == 1)
                return getString(R.string.eclipse_maximum);
            else if (row == 2)
                return getString(R.string.end_of_partial_eclipse);
        }

        if (hasTotalEclipseEventTimes()) {
            // Starts from the generic total string, which stays in place for total lunar eclipses.
            // The hybrid and annular bits swap in their own names for the start and end templates
            // of rows 1 and 3.
            String eclipseType = getString(R.string.total_eclipse);
            if ((skySubType & SkyEvents.ECLIPSEEVENT_SOLAR_TOTAL) != 0)  // TSE
                eclipseType = getString(R.string.total_eclipse);
            else if ((skySubType & SkyEvents.ECLIPSEEVENT_SOLAR_HYBRID) != 0)  // HSE
                eclipseType = getString(R.string.hybrid_eclipse);
            else if ((skySubType & SkyEvents.ECLIPSEEVENT_SOLAR_ANNULAR) != 0)  // ASE
                eclipseType = getString(R.string.annular_eclipse);

            String startEclipseTemplate = getString(R.string.start_of_eclipse_type_template);
            String endEclipseTemplate = getString(R.string.end_of_eclipse_type_template);

            if (row == 1)
                return String.format(startEclipseTemplate, eclipseType);
            else if (row == 2)
                return getString(R.string.maximum_eclipse);
            else if (row == 3)
                return String.format(endEclipseTemplate, eclipseType);
            else if (row == 4)
                return getString(R.string.end_of_partial_eclipse);


        } else {
            if (row == 1)
                return getString(R.string.maximum_eclipse);
            else if (row == 2)
                return getString(R.string.end_of_partial_eclipse);
        }

        return (returnString);
    }

    /**
     * Central solar eclipses, meaning total, hybrid or annular, show a duration, and a partial
     * solar eclipse shows the percent eclipsed at maximum. Lunar and other events keep the
     * "<duration>: -" placeholder.
     */
    String eventTimingForChosenLocation() {
        int skySubType = locationRelativeSkyEvent.subType;
        String returnString = String.format("%s: -", getString(R.string.eclipse_duration));

        if (!hasLocalEclipseEvent()) {
            return returnString;
        }

        if (((skySubType & SkyEvents.ECLIPSEEVENT_SOLAR_TOTAL) != 0) ||  // TSE
                ((skySubType & SkyEvents.ECLIPSEEVENT_SOLAR_HYBRID) != 0) ||  // HSE
                ((skySubType & SkyEvents.ECLIPSEEVENT_SOLAR_ANNULAR) != 0))  {// ASE

            // If either end time is infinite, no duration can be computed, so the placeholder is
            // returned.
            if (Double.isInfinite(locationRelativeSkyEvent.jdEnd * -1.0) || Double.isInfinite(locationRelativeSkyEvent.jdStart)) {
                return returnString;
            }

            // Uses the totality window when both of its times are valid, otherwise the whole event
            // from start to end.
            double durationDays = locationRelativeSkyEvent.jdEnd - locationRelativeSkyEvent.jdStart;
            if (hasTotalEclipseEventTimes()) {
                durationDays = locationRelativeSkyEvent.jdEndTotal - locationRelativeSkyEvent.jdStartTotal;
            }

            // The parts are truncated, not rounded. 0.125 days gives 3.0 hours and so "03:00:00".
            // 0.00390625 days gives 0.09375 hours, which is 0 whole hours and 5.625 minutes, so 5
            // minutes and 37.5 seconds, shown as "5 <minutes> 37 <seconds>".
            Double durationHours = durationDays * 24.0;
            int wholeDurationHours = durationHours.intValue();
            Double durationMinutes = (durationHours - wholeDurationHours) * 60.0;
            int wholeDurationMinutes = durationMinutes.intValue();
            Double durationSeconds = (durationMinutes - wholeDurationMinutes) * 60.0;
            int wholeDurationSeconds = durationSeconds.intValue();

            String durationString;

            if (wholeDurationHours > 0) {
                durationString = String.format("%02d:%02d:%02d", wholeDurationHours, wholeDurationMinutes, wholeDurationSeconds);
            } else {
                durationString = String.format("%d %s %d %s", wholeDurationMinutes, getString(R.string.minutes), wholeDurationSeconds, getString(R.string.seconds));

            }

            returnString = String.format("%s: %s", getString(R.string.eclipse_duration), durationString);

        } else if ((skySubType & SkyEvents.ECLIPSEEVENT_SOLAR_PARTIAL) != 0) { // PSE
            // The fraction is taken at jdBest(). A fraction of 0.5 shows "50.00%", while 0 or less
            // keeps " - ".
            double eclipseMaximum = locationRelativeSkyEvent.jdBest();
            double percentEclipsed = SkyChart.sunEclipsedByMoonFraction(eclipseMaximum) * 100;
            String percentDetailString = " - ";
            if (percentEclipsed > 0) {
                percentDetailString = String.format("%.2f%%", percentEclipsed);
            }
            returnString = String.format("%s: %s", getString(R.string.percent_eclipsed), percentDetailString);
        }
        return (returnString);

    }

    /**
     * When the search found nothing, locationRelativeSkyEvent is a new SkyEventJ, so this result
     * then depends on that object's default type.
     */
    boolean hasLocalEclipseEvent() {
        return (locationRelativeSkyEvent.type == SkyEvents.SKYEVENT_ECLIPSE);
    }

    /**
     * A totality time that is infinite or exactly 0 counts as unset, and both start and end must
     * be set.
     */
    boolean hasTotalEclipseEventTimes() {

        boolean startOfTotalValid = !Double.isInfinite(locationRelativeSkyEvent.jdStartTotal) && (locationRelativeSkyEvent.jdStartTotal != 0);
        boolean endOfTotalValid = !Double.isInfinite(locationRelativeSkyEvent.jdEndTotal) && (locationRelativeSkyEvent.jdEndTotal != 0);

        return (startOfTotalValid && endOfTotalValid);
    }

    /**
     * Gives 5 rows with totality times, 3 for any other eclipse and 0 otherwise, matching the row
     * maps used by the adapter.
     */
    protected int numberOfEventTimes() {
        if (hasTotalEclipseEventTimes()) {
            return 5;
        }
        if (locationRelativeSkyEvent.type == SkyEvents.SKYEVENT_ECLIPSE) {
            return 3;
        }
        return 0;
    }

    /**
     * Dispatches on view identity using separate if blocks, so each button's branch is checked
     * independently.
     */
    @Override
    public void onClick(View view) {
        if (view == viewAndSafetyGuideBt) {
            // Premium users and the ONE_ECLIPSE build open the guide URL in a WebViewFragment.
            // Anyone else gets a subscription sheet whose only action opens SubscriptionsFragment.
            if (SkySafariActivity.isPremium() || SkySafariApp.ONE_ECLIPSE) {

                WebViewFragment mEventDetailFragment = new WebViewFragment();
                mEventDetailFragment.initializeWithTitleAndUrl(null, geocentricSkyEvent.getDescriptiveHtmlUrl());

                CommonFragment.addFragment(mEventDetailFragment, R.id.mainContentView);
            } else {
                Context context = Parse.getApplicationContext();

                // --- this feature requires premium
                // bring up premium sheet
                SkySafariBottomSheet mBottomSheet = new SkySafariBottomSheet();
                mBottomSheet.setTitleText(context.getString(R.string.generic_app_subscriptionrequired)).setSubtitleText(context.getString(R.string.one_eclipse_guide_bottom_sheet_subtitle)).setFirstActionText(context.getString(R.string.generic_app_subscription_freetrial)).isSecondAction(false).showBottomSheet(new SkySafariBottomSheet.BottomSheetListener() {
                    @Override
                    public void onFirstActionListener() {
                        SubscriptionsFragment subscriptionsFragment = new SubscriptionsFragment();
                        CommonFragment.addFragment(subscriptionsFragment, R.id.mainContentView);
                    }

                    @Override
                    public void onCancelActionListener() {
                    }
                }, "eventGuide");
            }
        }

        if (view == currentLocationBt) {
            setCurrentLocation();
        }

        // Shares plain text made of the app name and store URL through a system chooser titled
        // with the event title.
        if (view == shareBtn) {
            Intent mIntent = new Intent(Intent.ACTION_SEND);
            mIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.eclipse_special_event_init_title));
            mIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.check_out_on_play_store), getString(R.string.app_name), APP_STORE_URL));
            mIntent.setType("text/plain");

            Intent chooserIntent = Intent.createChooser(mIntent, geocentricSkyEvent.getTitle());
            startActivity(chooserIntent);
        }

        // The audio timer uses the same premium or ONE_ECLIPSE gate as the guide, with its own
        // subtitle in the subscription sheet.
        if (view == audioTimerBt) {
            if (SkySafariActivity.isPremium() || SkySafariApp.ONE_ECLIPSE) {
                audioTimerButtonTapped();
            } else {
                Context context = Parse.getApplicationContext();

                // --- this feature requires premium
                // bring up premium sheet
                SkySafariBottomSheet mBottomSheet = new SkySafariBottomSheet();
                mBottomSheet.setTitleText(context.getString(R.string.generic_app_subscriptionrequired))
                        .setSubtitleText(context.getString(R.string.one_eclipse_audio_bottom_sheet_subtitle))
                        .setFirstActionText(context.getString(R.string.generic_app_subscription_freetrial))
                        .isSecondAction(false).showBottomSheet(new SkySafariBottomSheet.BottomSheetListener() {
                            @Override
                            public void onFirstActionListener() {
                                SubscriptionsFragment subscriptionsFragment = new SubscriptionsFragment();
                                CommonFragment.addFragment(subscriptionsFragment, R.id.mainContentView);
                            }

                            @Override
                            public void onCancelActionListener() {
                            }
                        }, "eclipseAudio");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * geocentricSkyEvent must already be set because its title, start date, URL and description
     * are read here. The view lookups have to come before the updateLocationRelativeSkyEvent call
     * at the end, because updateUIForEvent writes into those views.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.saved_sky_event_layout, container, false);

        installCustomTitle(geocentricSkyEvent.getTitle());

        savedSkyEventContainerNsv = mainView.findViewById(R.id.savedSkyEventContainerNsv);

        daysNumberTv = (SSTextView) mainView.findViewById(R.id.daysNumberTv);
        hoursNumberTv = (SSTextView) mainView.findViewById(R.id.hoursNumberTv);
        minsNumberTv = (SSTextView) mainView.findViewById(R.id.minsNumberTv);
        secsNumberTv = (SSTextView) mainView.findViewById(R.id.secsNumberTv);

        audioTimerBt = (SSButton) mainView.findViewById(R.id.audioTimerBt);
        countdownTimerCL = mainView.findViewById(R.id.countdownTimerCL);

        // The countdown is shown only when requested and when the stored start date is not
        // negative infinity.
        if (showCountDownTimer && (geocentricSkyEvent.getJdStart() != Double.NEGATIVE_INFINITY)) {
            countdownTimerCL.setVisibility(View.VISIBLE);

            Utility.CountDownTimer countdownTimer = new Utility.CountDownTimer();
            countdownTimer.create(geocentricSkyEvent.getJdStart(), new Utility.UpdateListener() {
                @Override
                public void onUpdateListener(double days, double hours, double minutes, double secs) {
                    // "0.#" shows at most one decimal place, so 3.0 displays as "3" and 2.46 as
                    // "2.5".
                    DecimalFormat mFormat = new DecimalFormat("0.#");
                    daysNumberTv.setText(mFormat.format(days));
                    hoursNumberTv.setText(mFormat.format(hours));
                    minsNumberTv.setText(mFormat.format(minutes));
                    secsNumberTv.setText(mFormat.format(secs));
                }
            });
            countdownTimer.run();
        } else {
            countdownTimerCL.setVisibility(View.GONE);
        }


        chosenLocationDescription = (SSTextView) mainView.findViewById(R.id.chosenLocationDescription);
        currentLocationBt = (SSButton) mainView.findViewById(R.id.currentLocationBt);
        durationList = mainView.findViewById(R.id.durationListRv);
        // Takes its context from container, so this inflation expects a non-null parent.
        durationList.setLayoutManager(new LinearLayoutManager(container.getContext(), LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(container.getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(getContext(), R.drawable.list_divider_events)));
        durationList.addItemDecoration(dividerItemDecoration);

        mMapView = mainView.findViewById(R.id.mapView);
        // The MapView receives the saved state here, and getMapAsync later calls onMapReady once
        // the map can be used.
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);

        viewAndSafetyGuideBt = (SSButton) mainView.findViewById(R.id.viewSafetyGuideBt);
        viewAndSafetyGuideBt.setEnabled(eventHasViewingGuide());
        eventLocationDetail = (SSTextView) mainView.findViewById(R.id.eventLocationDetail);
        eventLocationTiming = (SSTextView) mainView.findViewById(R.id.eventLocationTiming);
        eventDescription = mainView.findViewById(R.id.eventDescription);
        currentLocationBt.setOnClickListener(this);
        viewAndSafetyGuideBt.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        audioTimerBt.setOnClickListener(this);
        if (eventHasDescriptionText()) {
            eventDescription.setText(geocentricSkyEvent.getEventDescription());
        }

        if (SkySafariApp.ONE_ECLIPSE) {
            if (geocentricSkyEvent.getTitle().length() > 0) {
                setTitle(geocentricSkyEvent.getTitle());
            } else {
                setTitle(getString(R.string.app_name));
            }
        }

        // The share button is shown only in the ONE_ECLIPSE build.
        shareBtn.setVisibility(SkySafariApp.ONE_ECLIPSE ? View.VISIBLE : View.GONE);

        // Computes the event for the SkyChart location in effect now and fills the text views and
        // the duration list.
        updateLocationRelativeSkyEvent();

        return mainView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The lifecycle overrides from here on forward each callback to the MapView, which it
        // needs in order to create, resume, pause and release its map.
        if (mMapView != null)
            mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null)
            mMapView.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Creating the location client here is what allows setCurrentLocation to work from now on.
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getContext());
        mGMap = googleMap;

        MapStyleOptions mapStyleOptions = MapStyleOptions.loadRawResourceStyle(getActivity(), R.raw.map_night_style);
        mGMap.setMapStyle(mapStyleOptions);

        try {
            // The event's own path: the 2024 eclipse's ships with the app; another event's is the
            // KML data file that the chart imports for it (EventDetailFragment). No file, no path.
            String kmlFilePath = geocentricSkyEvent.getKmlFilePath();
            // For any other path the file is looked up in the zipped data as
            // "SkyData/KMLFiles/<path>/<path>.kml", so a path X gives SkyData/KMLFiles/X/X.kml.
            InputStream kmlStream = "TSE_2024_04_08".equals(kmlFilePath) ? getResources().openRawResource(R.raw.tse_2024_04_08)
                    : Utility.inputStreamForZipResource("SkyData/KMLFiles/" + kmlFilePath + "/" + kmlFilePath + ".kml");

            // When no stream is found the map gets no path layer. Parse and read errors are only
            // logged, so the rest of the map setup still runs.
            if (kmlStream != null) {
                KmlLayer mKMLLayer = new KmlLayer(mGMap, kmlStream, getContext());
                mKMLLayer.addLayerToMap();
                Iterable<KmlContainer> containers = mKMLLayer.getContainers();
                for (KmlContainer mKmlContainer : containers) {
                    mKmlContainer.hasContainers();
                }
            }
        } catch (XmlPullParserException e) {
            Log.e(TAG, e.toString());
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        }

        // The built-in my-location button is off because currentLocationBt does that job here.
        mGMap.getUiSettings().setMyLocationButtonEnabled(false);
        // Without either location permission this returns at once, which leaves the gestures,
        // starting camera, fade-in, long-press listener and current-location lookup unset.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mGMap.setMyLocationEnabled(true);
        mGMap.getUiSettings().setZoomControlsEnabled(true);
        mGMap.getUiSettings().setZoomGesturesEnabled(true);
        mGMap.getUiSettings().setCompassEnabled(true);
        mGMap.getUiSettings().setAllGesturesEnabled(true);
        // A fixed starting view at zoom 3.5, the same zoom that setCurrentLocation uses.
        LatLng mCountrySiteLatLng = new LatLng(37.747531, -101.639567);
        mGMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mCountrySiteLatLng, 3.5f));
        // Fades the map view to full opacity over 1000 ms.
        mMapView.animate().alpha(1.0f).setDuration(1000);

        // A long press chooses the viewing point, just as the current-location button does.
        mGMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(@NonNull LatLng latLng) {
                setEventViewingLocation(latLng);
            }
        });

        setCurrentLocation();

    }

    /**
     * Writes back the SkyChart state saved in onResume, then restarts the chart rendering that
     * onResume paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null)
            mMapView.onPause();

        SkyChart.setLocation(savedLongitudeRads, savedLatitudeRads, savedElevation);
        SkyChart.setTimeZone(savedTimezoneDaysEast);
        SkyChart.doAutoDaylightTime(savedDoAutoDaylight);

        SkySafariActivity.currentInstance.skyChartRenderResume();
    }

    /**
     * Saves the SkyChart state before anything here can change it, refreshes the text for the
     * current event, then turns off real-time mode and pauses chart rendering while the fragment
     * is in front.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null)
            mMapView.onResume();

        // Syncs the audio icon with notifications that may have been scheduled or fired while the
        // fragment was away.
        setAudioTimerButtonUISelected(SkySafariActivity.NotificationMgr.hasPendingLocalNotificationsForSolarEclipses());

        SkySafariActivity.currentInstance.exitOrbitGoHome(false);

        // These values must be read before any setEventViewingLocation call, because onPause
        // restores exactly what is captured here.
        savedLongitudeRads = SkyChart.getLongitude();
        savedLatitudeRads = SkyChart.getLatitude();
        savedElevation = SkyChart.getElevation();
        savedTimezoneDaysEast = SkyChart.getTimeZone();
        savedDoAutoDaylight = SkyChart.doAutoDaylightTime();

        updateUIForEvent();

        SkySafariActivity.currentInstance.settings.setRealTime(false);
        SkySafariActivity.currentInstance.skyChartRenderPause();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mMapView != null)
            mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mMapView != null)
            mMapView.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mMapView != null)
            mMapView.onStop();
    }


    /**
     * The button is shown as selected only when the notification manager reports that scheduling
     * worked.
     */
    void registerAudioNotifications(boolean playEarly) {
        if (SkySafariActivity.NotificationMgr.setUpLocalNotificationsForEvent(locationRelativeSkyEvent, playEarly)) {
            setAudioTimerButtonUISelected(true);
        }
    }


    /**
     * The icon stays at high volume whenever any solar-eclipse notifications are pending, even
     * when selected is false.
     */
    void setAudioTimerButtonUISelected(boolean selected) {
        audioTimerBt.setSelected(selected);

        if (selected || SkySafariActivity.NotificationMgr.hasPendingLocalNotificationsForSolarEclipses()) {
            audioTimerBt.setIcon(getActivity().getDrawable(R.drawable.volume_high_default));
        } else {
            audioTimerBt.setIcon(getActivity().getDrawable(R.drawable.volume_mute_02_default));
        }
    }

    /**
     * Takes a map point in degrees. It moves the SkyChart observer there, recomputes the local
     * event, moves the pin and fills the location name in the background.
     */
    protected void setEventViewingLocation(LatLng mLatLng) {
        UserLocation[] locationArray = new UserLocation[1];
        locationArray[0] = new UserLocation();

        // Looks up the nearest known location (longitude first, in radians) to borrow its timezone
        // and altitude. The exact tapped coordinates then overwrite its latitude and longitude.
        LocationData.findNearestLocation(AstroLib.DEG_TO_RAD(mLatLng.longitude), AstroLib.DEG_TO_RAD(mLatLng.latitude), locationArray, true);
        UserLocation theLocation = locationArray[0];
        theLocation.latitude = AstroLib.DEG_TO_RAD(mLatLng.latitude);
        theLocation.longitude = AstroLib.DEG_TO_RAD(mLatLng.longitude);

        this.observerLatitudeRads = AstroLib.DEG_TO_RAD(mLatLng.latitude);
        this.observerLongitudeRads = AstroLib.DEG_TO_RAD(mLatLng.longitude);
        // Converts the timezone from hours to days, so -6 hours becomes -0.25 days east.
        this.observerTimezoneDaysEast = theLocation.timeZone / 24.0;

        SkyChart.setLocation(this.observerLongitudeRads, this.observerLatitudeRads, theLocation.altitude);
        SkyChart.setTimeZone(this.observerTimezoneDaysEast);
        // The activity is told about the new location before the event is recomputed for it.
        SkySafariActivity.currentInstance.locationChanged();

        updateLocationRelativeSkyEvent();
        updateCurrentLocationMarker(mLatLng);

        // Reverse geocoding runs on its own single-thread executor, and the name is posted back to
        // the main looper because views may only be touched there. shutdown() still lets the
        // queued task finish.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            // --- reverse geocode
            final String locationName = getReverseGeocoding(mLatLng.latitude, mLatLng.longitude);


            // --- return on UI thread
            handler.post(() -> {
                chosenLocationDescription.setText(locationName);
            });

        });
        executor.shutdown();
    }

    /**
     * Stores the event and at once recomputes the location-relative event and the UI.
     */
    void setGeocentricSkyEvent(SavedSkyEvent skyEvent) {
        this.geocentricSkyEvent = skyEvent;

        updateLocationRelativeSkyEvent();
    }

    /**
     * Searches SkyEvents for events of the same types as the saved one. Setting
     * visibleFromAnywhere to false restricts the result to the current SkyChart location. Only the
     * first match is kept.
     */
    protected void updateLocationRelativeSkyEvent() {
        SkyEventConfigurationJ mConfigJ = new SkyEventConfigurationJ();
        SkyEvents.configurationMatchingTypesForEvent(geocentricSkyEvent.getNativeSkyEvent(), mConfigJ);
        mConfigJ.visibleFromAnywhere = false;

        ArrayList<SkyEventJ> eventsForUser = new ArrayList<SkyEventJ>();
        // Widens the window by half a day on each side, so an event stored from S to E is searched
        // from S − 0.5 to E + 0.5.
        SkyEvents.findSkyEventsUsingLock(mConfigJ, geocentricSkyEvent.getJdStart() - 0.5, geocentricSkyEvent.getJdEnd() + 0.5, eventsForUser, 5);

        locationRelativeSkyEvent = new SkyEventJ();

        if (eventsForUser.size() > 0)
            locationRelativeSkyEvent = eventsForUser.get(0);

        updateUIForEvent();
    }

    /**
     * A new adapter is set each time, so the row count and row times are read again from the
     * current event.
     */
    void updateUIForEvent() {
        eventLocationDetail.setText(eventDetailsForChosenLocation());
        eventLocationTiming.setText(eventTimingForChosenLocation());

        durationList.setAdapter(new DurationListAdapter());
    }

    /**
     * Row count comes from numberOfEventTimes, and each row's title, time and date come from the
     * fragment's row methods for that index.
     */
    public class DurationListAdapter extends RecyclerView.Adapter<DurationListAdapter.ViewHolder> {

        @NonNull
        @Override
        public DurationListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context mContext = parent.getContext();
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            View listView = layoutInflater.inflate(R.layout.eclipse_duration_list_layout, parent, false);
            DurationListAdapter.ViewHolder viewHolder = new DurationListAdapter.ViewHolder(listView);
            return viewHolder;
        }

        @Override
        public int getItemCount() {
            return numberOfEventTimes();
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {

            // Stored on the holder, although the click handler recomputes the date from the
            // adapter position.
            viewHolder.julianDate = eventJulianDateForRow(position);

            String eventTimeTitle = eventTimeTitleForRow(position);
            String eventTime = eventTimeStringForRow(position);

            // set title & time
            viewHolder.getEventTitleTv().setText(eventTimeTitle);
            viewHolder.getEventTimeTv().setText(eventTime);
        }


        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private double julianDate;
            private final TextView eventTitleTv;
            private final TextView eventTimeTv;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                eventTitleTv = itemView.findViewById(R.id.event_title);
                eventTimeTv = itemView.findViewById(R.id.event_time);
                itemView.setOnClickListener(this);

            }

            public TextView getEventTimeTv() {
                return eventTimeTv;
            }

            public TextView getEventTitleTv() {
                return eventTitleTv;
            }

            /**
             * theEvent is the same object as locationRelativeSkyEvent, so the observer latitude
             * and longitude and elevationMax of 1 written here stay in it until the next
             * recompute. It then opens EventDetailFragment at the tapped row's date, passing the
             * KML path, skyset data and guide URL.
             */
            @Override
            public void onClick(View v) {
                if (v == itemView) {
                    SkyEventJ theEvent = locationRelativeSkyEvent;

                    theEvent.latMax = observerLatitudeRads;
                    theEvent.lonMax = observerLongitudeRads;
                    theEvent.elevationMax = 1;

                    // The absolute position gives the row index that eventJulianDateForRow
                    // expects.
                    int adapterPosition = getAbsoluteAdapterPosition();

                    double julianDate = eventJulianDateForRow(adapterPosition);

                    EventDetailFragment mEventDetailFragment = new EventDetailFragment();
                    mEventDetailFragment.setEventAndJulianDate(theEvent, julianDate);
                    mEventDetailFragment.setEventKMLFilePath(geocentricSkyEvent.getKmlFilePath());
                    mEventDetailFragment.setEventSkySetData(geocentricSkyEvent.getSkysetData());
                    mEventDetailFragment.setEventDescriptiveHTMLURL(geocentricSkyEvent.getDescriptiveHtmlUrl());

                    CommonFragment.addFragment(mEventDetailFragment, R.id.mainContentView);
                }
            }
        }
    }
}
