package com.norvelin.skysafari;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

public class SkyChartCreationActivity extends AppCompatActivity {
    private final static String TAG = "SkyChartCreationActivity";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        SkySafariApp.getInstance().createSkyChart();
        super.onCreate(savedInstanceState);
    }

    // Starts the given intent once the SkyChart is ready and the SkySafari data
    // is initialized; until then retries every 500 ms.
    public void startMainActivityAfterWaitingForSkyChart(final Intent intent) {
        // Both the chart and the data must be ready before the intent is started.
        if ((!SkySafariApp.getInstance().isSkyChartReady()) || !SkySafariApp.getInstance().isSkySafariDataInitialized()) {
            // Every retry repeats these calls, so they must be safe to call more than once.
            SkySafariApp.getInstance().initializeSkySafariData(); // Retry in case it wasn't set up in time.
            SkySafariApp.getInstance().createSkyChart();
            final Handler handler = new Handler(Looper.getMainLooper());
            // Reposted on the main looper every 500 ms, with no limit on the number of retries.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startMainActivityAfterWaitingForSkyChart(intent);
                }
            }, 500);
            return;
        }
        startActivity(intent);
        // Finished so this activity does not stay behind the one just started.
        finish();
    }
}
