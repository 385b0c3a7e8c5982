package com.norvelin.skysafari;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Deep-link entry point for files opened from other apps.
 * Forwards the file URI to SkySafariActivity and finishes.
 */
public class LocalFileConfirmActivity extends AppCompatActivity {

    private static final String TAG = "LocalFileConfirm";
    public static final String EXTRA_FILE_URI = "extra_file_uri";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Try to get URI from intent extra first, then from intent data
        String uriString = getIntent().getStringExtra(EXTRA_FILE_URI);
        Uri fileUri = uriString != null ? Uri.parse(uriString) : null;
        
        if (fileUri == null && Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            fileUri = getIntent().getData();
        }
        
        if (fileUri == null) {
            Log.e(TAG, "No file URI provided");
            finish();
            return;
        }

        Log.d(TAG, "Routing deep link import: " + fileUri);

        // Hand off to main activity to start the normal import flow
        Intent i = new Intent(this, SkySafariActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.putExtra("deep_link_import_uri", fileUri.toString());
        i.setClipData(ClipData.newRawUri("", fileUri));

        // Transfer read permission so main activity can read the document
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(i);
        finish();
    }
}
