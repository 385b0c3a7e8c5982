/*
 * Shows a light pollution tile overlay on a Google Maps view centered on the observer's location.
 * The constructor drives the MapView through onCreate, onStart and onResume at once, and later
 * lifecycle events must be forwarded through the public methods of the same names. The map itself
 * is fetched lazily. bind shows a spinner, and once the row is attached to a window, attachMapView
 * requests the map a single time. onMapReady stores the map, reveals it, routes taps to the row
 * and sets the camera, marker and overlay.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;

public class TonightListRowLightPollutionVH extends TonightListRowBaseVH implements OnMapReadyCallback {

    private static final String TAG = "TonightListRowLightPollutionVH";

    public final FrameLayout lightPollutionItemContainer;

    public final ProgressBar loadingIndicator;
    public final MapView mapView;

    public final SSImageView lightPollutionImage;
    public final SSButton premiumBadgeContainer;
    /**
     * Null until onMapReady delivers a map, and set back to null by onDestroy.
     */
    GoogleMap googleMap;
    /**
     * Set on the first getMapAsync request and never cleared, so this holder requests a map at
     * most once.
     */
    private boolean mapIsAttaching;

    public TonightListRowLightPollutionVH(@NonNull View itemView, Bundle savedInstanceState) {
        super(itemView);

        lightPollutionItemContainer = itemView.findViewById(R.id.tonightListRow_light_pollution_container);
        loadingIndicator = itemView.findViewById(R.id.tonightListRow_light_pollution_loading);
        mapView = itemView.findViewById(R.id.tonightListRow_light_pollution_map);
        // mapView must be assigned before these calls, because each lifecycle method skips the
        // MapView when it is null.
        onCreate(savedInstanceState);
        onStart();
        onResume();
        mapIsAttaching = false;
        googleMap = null;

        lightPollutionImage = itemView.findViewById(R.id.tonightListRow_light_pollution_img);
        lightPollutionImage.setVisibility(View.GONE);
        premiumBadgeContainer = itemView.findViewById(R.id.tonightListRow_light_pollution_premium);
    }

    public static void initializeAsLightPollutionMap(GoogleMap googleMap) {

        // Uses the saved last location when both the activity and its settings exist. Otherwise it
        // falls back to the sky chart's position, which is given in radians and is converted to
        // degrees here.
        Location location = null;
        if (SkySafariActivity.currentInstance != null && SkySafariActivity.currentInstance.settings != null) {
            location = SkySafariActivity.currentInstance.settings.getLastLocation();
        }

        LatLng mapLocation;
        if (location == null) {
            mapLocation = new LatLng(
                    AstroLib.RAD_TO_DEG(SkyChart.getLatitude()),
                    AstroLib.RAD_TO_DEG(SkyChart.getLongitude()));
        } else {
            mapLocation = new LatLng(
                    location.getLatitude(),
                    location.getLongitude());
        }
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mapLocation, 9.0f));
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(mapLocation);
        // addMarker may return null, and the info window is only shown when a marker was actually
        // created.
        Marker locationMarker = googleMap.addMarker(markerOptions);
        if (locationMarker != null) {
            locationMarker.showInfoWindow();
        }

        // The 256 by 256 tile size given to the provider is the size at which tiles are requested.
        LightPollutionTileProvider tileProvider = new LightPollutionTileProvider(LightPollutionTileProvider.TILE_WIDTH, LightPollutionTileProvider.TILE_HEIGHT);
        googleMap.addTileOverlay(new TileOverlayOptions().tileProvider(tileProvider));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.tonight_list_light_pollution;
    }

    @Override
    public void bind(@NonNull TonightAtAGlanceFragment.TonightInfo data, @NonNull Context context) {
        // The premium badge is shown only to non-premium users.
        premiumBadgeContainer.setVisibility(data.isPremium() ? View.GONE : View.VISIBLE);

        lightPollutionItemContainer.setVisibility(View.VISIBLE);
        lightPollutionImage.setVisibility(View.GONE);
        // Each bind starts with the snapshot image hidden and the spinner showing, and only a
        // ready map clears the spinner.
        loadingIndicator.setVisibility(View.VISIBLE);

        // There are three cases. With no map and no request pending, the map is made INVISIBLE,
        // keeping its layout space, and the code waits for attachment. With a map present, the map
        // is shown at once. With a request pending, the spinner stays until onMapReady.
        if (googleMap == null && !mapIsAttaching) {
            mapView.setVisibility(View.INVISIBLE);
            mapView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (v == mapView) {
                        // A true result means the map exists or a request is pending, so the
                        // listener removes itself. A false result keeps it listening for a later
                        // attachment.
                        if (attachMapView()) {
                            mapView.removeOnAttachStateChangeListener(this);
                        }
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {

                }
            });
        } else if (googleMap != null) { //we have a map already, we can safely unhide the hidden map
            mapView.setVisibility(View.VISIBLE);
            loadingIndicator.setVisibility(View.GONE);
        }
    }

    boolean attachMapView() {
        // getMapAsync is only called while the row is attached to a window.
        if (googleMap == null && !mapIsAttaching && itemView.isAttachedToWindow()) {
            mapIsAttaching = true;
            mapView.getMapAsync(this);
            return true;
        } else {
            // Returns false only when there is no map, no request is pending and the view is not
            // attached, which tells the caller to keep waiting.
            return ((googleMap != null) || mapIsAttaching);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        if (mapView != null) {
            mapView.onCreate(savedInstanceState);
        }
    }

    /**
     * Clears the markers and overlays from the map before destroying the MapView, then drops the
     * reference.
     */
    public void onDestroy() {
        if (googleMap != null) {
            googleMap.clear();
        }
        if (mapView != null) {
            mapView.onDestroy();
        }
        googleMap = null;
    }

    public void onLowMemory() {
        if (mapView != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        loadingIndicator.setVisibility(View.GONE);
        mapView.setVisibility(View.VISIBLE);

        // Taps on the map are forwarded to the row's own click handling through callOnClick.
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(@NonNull LatLng latLng) {
                itemView.callOnClick();
            }
        });

        initializeAsLightPollutionMap(map);
    }

    public void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
    }

    public void onResume() {
        if (mapView != null) {
            mapView.onResume();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }

    public void onStart() {
        if (mapView != null) {
            mapView.onStart();
        }
    }

    public void onStop() {
        if (mapView != null) {
            mapView.onStop();
        }
    }

    private GoogleMap.SnapshotReadyCallback lightPollutionSnapShot() {
        return new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap snapshot) {
                if (SkySafariActivity.currentInstance != null) {
                    String img_uri = MediaStore.Images.Media.insertImage(SkySafariActivity.currentInstance.getContentResolver(), snapshot, "SkySafari Light Pollution", null);
                    SharedPreferences cp = PreferenceManager.getDefaultSharedPreferences(SkySafariActivity.currentInstance);
                    SharedPreferences.Editor editor = cp.edit();
                    editor.putString("lightPollutionMapUri", img_uri);
                    editor.apply();
                    lightPollutionImage.setImageBitmap(snapshot);
                    lightPollutionImage.setVisibility(View.VISIBLE);
                }
            }
        };
    }

    /**
     * Builds one URL per tile by replacing the {z}, {x} and {y} placeholders in TILES_URL. For
     * example, x=3, y=5 and z=9 give ".../9/3/5.png". A template that produces an invalid URL
     * returns null, which the maps library treats as no tile at that position.
     */
    public static class LightPollutionTileProvider extends UrlTileProvider {
        public static final int TILE_WIDTH = 256;
        public static final int TILE_HEIGHT = 256;
        /** The tile server; a setting (system property skysafari.lightpollution.tilesURL) pointing at this machine. */
        public static String TILES_URL = System.getProperty("skysafari.lightpollution.tilesURL", "http://127.0.0.1:8080/lightpollution/{z}/{x}/{y}.png");

        public LightPollutionTileProvider(int tileWidth, int tileHeight) {
            super(tileWidth, tileHeight);
        }

        @Override
        public URL getTileUrl(int x, int y, int z) {

            try {
                // TILES_URL is read again on every call, so a change to the static field affects
                // later tiles.
                String image_url = TILES_URL;
                image_url = image_url.replace("{z}", z + "");
                image_url = image_url.replace("{x}", x + "");
                image_url = image_url.replace("{y}", y + "");
                URL url = new URL(image_url);
                return url;
            } catch (MalformedURLException ex) {
                Log.d("LightPollutionTileProvider", "getTileUrl - Malformed URL: " + ex);
                return null;
            }

        }

    }
}
