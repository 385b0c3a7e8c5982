/*
 * Builds an AstroBin import preview from an image hash by chaining asynchronous requests on one
 * shared apiClient. startImport fetches the image metadata and takes a location id from the first
 * location path. If there is an id, it requests that location, and either outcome of that request
 * continues to fetchThumbnail. fetchThumbnail downloads the chosen image URL, decodes it, checks
 * for an earlier import and builds a PreviewModel. Every outcome after the first network call is
 * posted through mainHandler, so the callback runs on the main looper.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvelin.skysafari.scparse.SkyObjectImage;

import org.json.JSONObject;

/**
 * Coordinates all network fetches needed to assemble an {@link AstroBinImageMetadata}
 * and notify the caller when the preview model is ready.
 */
public class AstroBinImportController {

    /**
     * A single client issues the metadata, location and image-byte requests for every import this
     * controller starts.
     */
    final AstroBinApiClient apiClient = new AstroBinApiClient();
    /**
     * Bound to the main looper, so posted callbacks run on the main thread whichever thread
     * apiClient calls back on.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface PreviewCallback {
        void onSuccess(@NonNull PreviewModel model);
        void onError(@NonNull ImportError error, @Nullable String message);
    }

    /**
     * Start building a preview model for the given hash.
     * Network results are delivered to the callback on the main thread.
     */
    public void startImport(@Nullable String hash, @NonNull Context context,
                            @NonNull PreviewCallback callback) {

        // This error is reported at once on the caller's thread, not posted through mainHandler
        // like all later outcomes.
        if (hash == null || hash.isEmpty()) {
            callback.onError(ImportError.MISSING_FIELDS, "Empty hash");
            return;
        }

        // Step 1: fetch image metadata
        apiClient.fetchImageMetadata(hash, new AstroBinApiClient.JsonCallback() {
            @Override
            public void onSuccess(@Nullable JSONObject json) {
                // Keeps the metadata response as text so it can travel into the PreviewModel; null
                // when the response body was null.
                String rawJson = json != null ? json.toString() : null;
                AstroBinImageMetadata metadata = AstroBinImageMetadata.fromJson(hash, json);

                // Step 2: fetch location name if we have a location id
                String locationId = null;
                if (!metadata.locationPaths.isEmpty()) {
                    // Java's split drops trailing empty strings, so "/locations/42/" yields ["",
                    // "locations", "42"] and the id becomes "42".
                    String[] parts = metadata.locationPaths.get(0).split("/");
                    if (parts.length > 0) {
                        locationId = parts[parts.length - 1];
                        if (locationId.isEmpty() && parts.length > 1) {
                            locationId = parts[parts.length - 2];
                        }
                    }
                }

                // With no usable id the location request is skipped and the flow goes straight to
                // the thumbnail.
                if (locationId != null && !locationId.isEmpty()) {
                    apiClient.fetchLocation(locationId, new AstroBinApiClient.JsonCallback() {
                        @Override
                        public void onSuccess(@Nullable JSONObject locJson) {
                            fetchThumbnail(metadata, rawJson, context, callback);
                        }

                        @Override
                        public void onError(@NonNull ImportError error, @Nullable String message) {
                            // Non-fatal: proceed without location name
                            fetchThumbnail(metadata, rawJson, context, callback);
                        }
                    });
                } else {
                    fetchThumbnail(metadata, rawJson, context, callback);
                }
            }

            @Override
            public void onError(@NonNull ImportError error, @Nullable String message) {
                mainHandler.post(() -> callback.onError(error, message));
            }
        });
    }

    final void fetchThumbnail(@NonNull AstroBinImageMetadata metadata,
                              @Nullable String rawJson, @NonNull Context context,
                              @NonNull PreviewCallback callback) {
        // The regular-size image is preferred, and the thumbnail URL is used only when urlRegular
        // is null.
        String url = metadata.urlRegular != null ? metadata.urlRegular : metadata.urlThumb;
        if (url == null) {
            mainHandler.post(() -> callback.onError(ImportError.MISSING_FIELDS, "No thumbnail URL"));
            return;
        }

        apiClient.fetchImageBytes(url, new AstroBinApiClient.BytesCallback() {
            @Override
            public void onSuccess(@Nullable byte[] bytes) {
                Bitmap thumbnail = null;
                if (bytes != null) {
                    // decodeByteArray returns null for bytes it cannot decode, so the model may
                    // carry a null thumbnail and is still delivered as success.
                    thumbnail = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                }

                // Check for duplicates
                SkyObjectImage existing = DuplicateDetection.findByHash(metadata.hash);
                // A hash match counts as already imported only when its media URI still resolves;
                // otherwise the image is previewed as new and no UUID is passed on.
                boolean alreadyImported = existing != null && existing.resolveMediaUri(context) != null;
                String existingUuid = alreadyImported ? existing.getUUID() : null;

                PreviewModel model = new PreviewModel(metadata, thumbnail,
                        alreadyImported, existingUuid, rawJson);

                // Posted so that success, like every network error, reaches the caller on the main
                // thread.
                mainHandler.post(() -> callback.onSuccess(model));
            }

            @Override
            public void onError(@NonNull ImportError error, @Nullable String message) {
                mainHandler.post(() -> callback.onError(error, message));
            }
        });
    }
}
