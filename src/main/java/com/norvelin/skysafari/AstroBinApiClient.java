package com.norvelin.skysafari;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reads image records, locations and image files from the AstroBin API. Every call returns at
 * once; its callback runs later on an OkHttp background thread, so callers post any UI work.
 * <p>
 * The API base URL is a setting: the system property {@link #BASE_URL_PROPERTY} if set, else
 * {@link #DEFAULT_BASE_URL} on this machine. {@link #baseUrl} may be changed at run time.
 */
public class AstroBinApiClient {
    private static final String TAG = "AstroBinApiClient";

    public static final String BASE_URL_PROPERTY = "skysafari.astrobin.baseURL";
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080/astrobin";
    /** Base URL of the API, without a trailing slash. */
    public static volatile String baseUrl = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);

    /** GET {base}/api/v1/image/{hash}/?format=json gives the image record. */
    static final String IMAGE_PATH = "api/v1/image";
    /** GET {base}/api/v1/location/{id}/?format=json gives a location record. */
    static final String LOCATION_PATH = "api/v1/location";

    private static final int TIMEOUT_SECONDS = 30;

    private static final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .build();

    public interface JsonCallback {
        void onSuccess(@Nullable JSONObject json);
        void onError(@NonNull ImportError error, @Nullable String message);
    }

    public interface BytesCallback {
        void onSuccess(@Nullable byte[] bytes);
        void onError(@NonNull ImportError error, @Nullable String message);
    }

    /**
     * Fetches the record of the image with this hash.
     */
    public void fetchImageMetadata(@NonNull String hash, @NonNull JsonCallback callback) {
        HttpUrl url = apiUrl(IMAGE_PATH, hash);
        if (url == null) {
            callback.onError(ImportError.NETWORK, "Invalid AstroBin base URL: " + baseUrl);
            return;
        }
        fetchJson(url, callback);
    }

    /**
     * Fetches the location record with this id.
     */
    public void fetchLocation(@NonNull String locationId, @NonNull JsonCallback callback) {
        HttpUrl url = apiUrl(LOCATION_PATH, locationId);
        if (url == null) {
            callback.onError(ImportError.NETWORK, "Invalid AstroBin base URL: " + baseUrl);
            return;
        }
        fetchJson(url, callback);
    }

    /**
     * Downloads an image file. A URL without a scheme is taken relative to the base URL.
     */
    public void fetchImageBytes(@NonNull String urlString, @NonNull BytesCallback callback) {
        HttpUrl url = HttpUrl.parse(urlString);
        if (url == null) {
            HttpUrl base = HttpUrl.parse(baseUrl + "/");
            url = base != null ? base.resolve(urlString) : null;
        }
        if (url == null) {
            callback.onError(ImportError.IMAGE_DOWNLOAD, "Invalid image URL: " + urlString);
            return;
        }

        Request request = new Request.Builder().url(url).get().build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.w(TAG, "Image download failed: " + e);
                callback.onError(ImportError.NETWORK, e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                byte[] bytes;
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        callback.onError(ImportError.IMAGE_DOWNLOAD, "HTTP " + r.code());
                        return;
                    }
                    ResponseBody body = r.body();
                    bytes = body != null ? body.bytes() : null;
                } catch (IOException e) {
                    callback.onError(ImportError.NETWORK, e.getMessage());
                    return;
                }
                callback.onSuccess(bytes);
            }
        });
    }

    /**
     * {base}/{path}/{id}/?format=json, or null when the base URL does not parse.
     */
    @Nullable
    static HttpUrl apiUrl(String path, String id) {
        HttpUrl base = HttpUrl.parse(baseUrl);
        if (base == null)
            return null;
        return base.newBuilder()
                .addPathSegments(path)
                .addPathSegment(id)
                .addPathSegment("")
                .addQueryParameter("format", "json")
                .build();
    }

    private void fetchJson(HttpUrl url, JsonCallback callback) {
        Request request = new Request.Builder()
                .url(url)
                .header("Accept", "application/json")
                .get()
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.w(TAG, "Request failed: " + url + ": " + e);
                callback.onError(ImportError.NETWORK, e.getMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                JSONObject json;
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        callback.onError(ImportError.HTTP_STATUS, "HTTP " + r.code());
                        return;
                    }
                    ResponseBody body = r.body();
                    String text = body != null ? body.string() : "";
                    json = new JSONObject(text);
                } catch (IOException e) {
                    callback.onError(ImportError.NETWORK, e.getMessage());
                    return;
                } catch (JSONException e) {
                    callback.onError(ImportError.PARSE, e.getMessage());
                    return;
                }
                callback.onSuccess(json);
            }
        });
    }
}
