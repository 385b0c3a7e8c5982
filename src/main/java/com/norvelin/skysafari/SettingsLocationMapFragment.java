/*
 * Shows a Google map where a long-press picks a new location. onCreateView embeds a MapFragment
 * and waits for getMapAsync, after which setMapData centres the map on SkyChart's current position
 * and adds a marker titled with the current location name. A long-press replaces every marker with
 * a single picked marker and starts a background reverse-geocode that retitles that marker on the
 * UI thread. On pause, the picked marker becomes a location whose altitude and time zone come from
 * the nearest known location. It is passed to locationPickedListener if one is set; otherwise it
 * is applied to settings and SkyChart and saved. The sky chart view is hidden while this screen is
 * resumed and shown again on pause.
 */
package com.norvelin.skysafari;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class SettingsLocationMapFragment extends CustomTitleFragment implements GoogleMap.OnMapLongClickListener {
    private GoogleMap map;
    private Settings settings;
    /**
     * Marker from the latest long-press. It stays null until the user long-presses, and while it
     * is null onPause changes nothing.
     */
    private Marker pickedLocation;
    /**
     * Tag under which the embedded MapFragment is added to the holder.
     */
    private static final String MAP_FRAGMENT_TAG = "map";

    LocationPickedListener locationPickedListener;

    // Looks up the address of the point in the background and shows it as the picked marker's title
    public void getAddressFromLocation(final LatLng point, final Context context) {
        // Captures the marker this lookup belongs to, so a result that arrives after a newer
        // long-press can be told apart and dropped.
        final Marker marker = pickedLocation;
        Thread thread = new Thread() {
            @Override public void run() {
                // Geocoder lookups block, which is why this one runs on a separate worker thread.
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                try {
                    // Asks for at most one result and uses the first; an empty or null list leaves
                    // the marker title unchanged.
                    List<Address> addressList = geocoder.getFromLocation( point.latitude, point.longitude, 1);
                    if (addressList != null && addressList.size() > 0) {
                        final Address address = addressList.get(0);
                        Runnable postExecution = new Runnable() {
                            public void run() {
                                String featureName = address.getFeatureName();
                                String streetName = address.getThoroughfare();
                                String cityName = address.getLocality();
                                String regionName = address.getAdminArea();
                                String formattedAddress = "";

                                // The street is added only when it differs from the feature name.
                                // For example, feature "12", street "Main St", city "Springfield"
                                // and region "Ohio" give "12 Main St, Springfield, Ohio". With
                                // neither a city nor a region, the title becomes the empty string.
                                if (streetName != null && !streetName.equals(featureName)){
                                    if (cityName != null && regionName != null)
                                        formattedAddress = String.format("%s %s, %s, %s", featureName, streetName, cityName, regionName);
                                    else if (cityName != null)
                                        formattedAddress = String.format("%s %s, %s", featureName, streetName, cityName);
                                    else if (regionName != null)
                                        formattedAddress = String.format("%s %s, %s", featureName, streetName, regionName);
                                }
                                else{
                                    if (cityName != null && regionName != null)
                                        formattedAddress = String.format("%s, %s, %s", featureName, cityName, regionName);
                                    else if (cityName != null)
                                        formattedAddress = String.format("%s, %s", featureName, cityName);
                                    else if (regionName != null)
                                        formattedAddress = String.format("%s, %s", featureName, regionName);
                                }
                                // Runs on the UI thread; if another long-press replaced the marker
                                // while the lookup ran, this stale title is discarded.
                                if (pickedLocation != marker)
                                    return;
                                pickedLocation.setTitle(formattedAddress);
                                pickedLocation.showInfoWindow();
                            }
                        };
                        // Once the fragment is detached there is no activity, so the result is
                        // silently dropped.
                        Activity activity = getActivity();
                        if (activity != null)
                            activity.runOnUiThread(postExecution);
                    }
                } catch (IOException e) {
                    // On failure the marker keeps its placeholder title, and that title is what
                    // onPause would save.
                    Log.e("LocationMapActivity", "Impossible to connect to Geocoder", e);
                }
            }
        };
        thread.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.settings_location_map, container, false);
        installCustomTitle(getString(R.string.setmaploc_title));

        // Create a new map fragment and place it in the view holder
        ViewGroup mapHolder = (ViewGroup)mainView.findViewById(R.id.settings_locationGoogleMapHolder);
        // A new MapFragment is created for each view; replace swaps out whatever the holder
        // contained before.
        MapFragment mapFragment = MapFragment.newInstance();
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.settings_locationGoogleMapHolder, mapFragment, MAP_FRAGMENT_TAG);
        fragmentTransaction.commit();

        // map stays null until this callback runs, and setMapData needs it set, so it is called
        // only from here.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                setMapData();
            }
        });

        // Both setMapData and onPause read settings.
        settings = SkySafariActivity.currentInstance.settings;
        return mainView;
    }

    @Override
    public void onMapLongClick(LatLng position) {
        // Clears both the current-location marker and any earlier pick, so exactly one marker
        // remains.
        map.clear();

        // Create a new marker and display it
        MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(position);
            markerOptions.title("Choosen Location");
        // Replacing pickedLocation is what makes any lookup still running for the old marker drop
        // its result.
        pickedLocation = map.addMarker(markerOptions);

        // Get the address
        getAddressFromLocation(position, getActivity());
    }
    @Override
    public void onPause() {
        super.onPause();
        // Undoes the hiding done in onResume.
        SkySafariActivity.currentInstance.chartView.setVisibility(View.VISIBLE);
        // A pick takes effect only when the user leaves this screen. Its name is whatever title
        // the marker holds then, which may still be the placeholder if geocoding has not finished.
        if (pickedLocation != null) {
            if (locationPickedListener != null) {
                UserLocation location = new UserLocation();
                location.locationName = pickedLocation.getTitle();
                location.latitude = pickedLocation.getPosition().latitude;
                location.longitude = pickedLocation.getPosition().longitude;
                UserLocation locationsOut[] = new UserLocation[1];
                // The nearest known location is searched in radians. Only its time zone and
                // altitude are used, while the position comes from the marker itself.
                LocationData.findNearestLocation(AstroLib.DEG_TO_RAD(pickedLocation.getPosition().longitude), AstroLib.DEG_TO_RAD(pickedLocation.getPosition().latitude), locationsOut, true);
                location.timeZone = locationsOut[0].timeZone;
                location.altitude = locationsOut[0].altitude;
                locationPickedListener.locationPicked(location);
            }
            else {
                settings.setLocationName(pickedLocation.getTitle());
                UserLocation locationsOut[] = new UserLocation[1];
                LocationData.findNearestLocation(AstroLib.DEG_TO_RAD(pickedLocation.getPosition().longitude), AstroLib.DEG_TO_RAD(pickedLocation.getPosition().latitude), locationsOut, true);
                // SkyChart takes radians and a time zone divided by 24, as in the listener branch
                // of the groups screen.
                SkyChart.setLocation(AstroLib.DEG_TO_RAD(pickedLocation.getPosition().longitude), AstroLib.DEG_TO_RAD(pickedLocation.getPosition().latitude), locationsOut[0].altitude);
                SkyChart.setTimeZone(locationsOut[0].timeZone/24.0);
                // Only this branch persists the change to defaults; the listener branch leaves
                // persistence to the caller.
                settings.saveToDefaults();
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // The chart view is hidden while the map is showing.
        SkySafariActivity.currentInstance.chartView.setVisibility(View.INVISIBLE);
    }

    /**
     * Requires map to be non-null, and it is called only from onMapReady.
     */
    public void setMapData() {
        // Set listeners (e.g: which actions we want to perform)
        map.setOnMapLongClickListener(this);

        // Show the device's own position on the map
            map.setMyLocationEnabled(true);
        // SkyChart stores radians and LatLng takes degrees, so both values are converted. Latitude
        // comes first.
        LatLng currentLocationLatLng = new LatLng(AstroLib.RAD_TO_DEG(SkyChart.getLatitude()), AstroLib.RAD_TO_DEG(SkyChart.getLongitude()));
        // Zoom level 10 is used for the initial camera position.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocationLatLng, 10));

        // Add the marker and display its information window
        MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(currentLocationLatLng);
            markerOptions.title(settings.getLocationName());
        // This marker is not stored in pickedLocation, so leaving without a long-press applies
        // nothing.
        map.addMarker(markerOptions).showInfoWindow();
    }
}
