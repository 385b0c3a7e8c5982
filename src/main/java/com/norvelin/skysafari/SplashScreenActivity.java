/*
 * Shows a splash layout while the sky chart is created. After a one-second delay on a background
 * scheduler, it checks permissions and then opens SkySafariActivity. SKY_BOX builds hand the check
 * to SkyBoxCameraUtility, and other builds need fine location. showMainActivity runs when the
 * permission is already granted, from onRequestPermissionsResult, or on a touch; it stops the
 * scheduler and passes the intent to startMainActivityAfterWaitingForSkyChart. onDestroy cancels
 * the scheduler so that a pending check does not run afterwards.
 */
package com.norvelin.skysafari;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * This is a splash screen activity shown when the app is opened. After a short delay it checks
 * the needed permissions and then starts the main activity.
 */
public class SplashScreenActivity extends SkyChartCreationActivity {
    private static final String TAG = "SplashScreenActivity";

    /**
     * Created in onCreate before the check is scheduled. The check runs on its worker thread, so
     * each UI step inside the check is posted with runOnUiThread.
     */
    private ScheduledExecutorService mExecutor;

    public interface OnProcessedListener {
        void onProcessed(boolean status);
    }

    private void queryPermissionsAndStartActivityWithDelay() {
        Runnable queryPermissionsRunnable = new Runnable() {
            @Override
            public void run() {
                boolean start;
                // Starts now only when the camera utility returns true. Otherwise the splash stays
                // until onRequestPermissionsResult or a touch calls showMainActivity.
                if (SkySafariApp.SKY_BOX) {
                    start = SkyBoxCameraUtility.checkPermissions(SplashScreenActivity.this);
                } else {
                    start = (ContextCompat.checkSelfPermission(SplashScreenActivity.this,
                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
                    if (!start) {
                        // When a rationale is due, the request is made only after the user presses
                        // the alert's button. Either way the answer comes back through
                        // onRequestPermissionsResult with PERMISSIONS_REQUEST_LOCATION.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(SplashScreenActivity.this,
                                Manifest.permission.ACCESS_FINE_LOCATION)) {
                            // Show an explanation to the user
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run () {
                                    DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            ActivityCompat.requestPermissions(SplashScreenActivity.this,
                                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                                    SkySafariApp.PERMISSIONS_REQUEST_LOCATION);
                                        }
                                    };
                                    Utility.showAlert(SplashScreenActivity.this,
                                            getString(R.string.settings_title_location_permission),
                                            getString(R.string.settings_message_location_permission), clickListener);
                                }
                            });
                        } else {
                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(SplashScreenActivity.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    SkySafariApp.PERMISSIONS_REQUEST_LOCATION);
                        }
                    }
                }
                if (start) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showMainActivity();
                        }
                    });
                }
            }
        };

        // The splash stays up for 1000 ms before any permission check or prompt happens.
        mExecutor.schedule(queryPermissionsRunnable, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Can be reached more than once, from the touch handler, the permission callback or the
     * scheduled check. shutdown stops further scheduled work but lets a running task finish.
     */
    private void showMainActivity() {
        if (mExecutor != null) {
            mExecutor.shutdown();
        }

        // start the main activity once the sky chart is ready
        startMainActivityAfterWaitingForSkyChart(new Intent(getBaseContext(), SkySafariActivity.class));
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        SkySafariApp.getInstance().createSkyChart();

        // Stays empty unless SKY_BOX or SKY_PORTAL is set. An empty name skips the lookup and uses
        // the default splash layout.
        String splashScreenName = "";
        if (SkySafariApp.SKY_BOX) {
            splashScreenName = "splashscreen_skybox";
        }
        else if (SkySafariApp.SKY_PORTAL) {
            splashScreenName = "splashscreen_portal";
        }

        // getIdentifier returns 0 when no layout with that name exists in the app package, and
        // that 0 also falls back to R.layout.splashscreen.
        int resourceId = 0;
        if (splashScreenName.length() > 0) {
            resourceId = getResources().getIdentifier(splashScreenName, "layout", SkySafariApp.getInstance().getPackageName());
        }

        if (resourceId != 0) {
            setContentView(resourceId);
        }
        else {
            setContentView(R.layout.splashscreen);
        }

        // The executor must exist before the next call, because that call schedules the check on
        // it.
        mExecutor = Executors.newSingleThreadScheduledExecutor();
        queryPermissionsAndStartActivityWithDelay();
    }

    // This is the callback for when the user presses a button in the permissions settings window.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The location result continues whether location was granted or denied. The camera result
        // continues only when SkyBoxCameraUtility accepts the result.
        if (requestCode == SkySafariApp.PERMISSIONS_REQUEST_LOCATION) {
            showMainActivity();
        }
        else if (requestCode == SkySafariApp.PERMISSIONS_REQUEST_CAMERA) {
           // A camera result opens the main activity only when the utility returns true. Otherwise
           // the splash remains until a touch.
           if (SkyBoxCameraUtility.handlePermissionsCheckResult(this, requestCode, permissions, grantResults)) {
               showMainActivity();
           }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Only the down event acts. Returning true claims the gesture, so its later move and up
        // events arrive here and do nothing.
        if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
            showMainActivity();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        if (mExecutor != null) {
            // shutdownNow drops a check that is still waiting out its delay and interrupts one
            // that is running.
            mExecutor.shutdownNow();
        }
        super.onDestroy();
    }
}
