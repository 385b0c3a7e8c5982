/*
 * Wraps nine camera HTTP endpoints as Java methods on top of a shared ApiClient: image-stack
 * pause, resume, snapshot and start, plus cooling target, exposure time, fan power, gain and raw
 * FITS saving. Each operation has four layers. A plain method calls a WithHttpInfo method, and
 * that method and the Async variant both pass through a private ValidateBeforeCall check into a
 * public Call builder. The builder turns arguments into query parameters, fills the Accept and
 * Content-Type headers, and hands everything to ApiClient.buildCall as a PUT with a null body
 * argument. Synchronous variants run the Call with execute, async variants give it to executeAsync
 * with the caller's callback, and the client and custom base URL fields are read only when a Call
 * is built.
 */
package com.norvelin.smarteye.api;

import com.google.gson.reflect.TypeToken;
import com.norvelin.smarteye.ApiCallback;
import com.norvelin.smarteye.ApiClient;
import com.norvelin.smarteye.ApiException;
import com.norvelin.smarteye.ApiResponse;
import com.norvelin.smarteye.Configuration;
import com.norvelin.smarteye.model.Gain;
import com.norvelin.smarteye.model.ImageMetadata;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import okhttp3.Call;

/**
 * Holds no per-request state between calls; every builder creates fresh query lists and header
 * maps, so the only shared state is the settable client and base URL fields.
 */
public class CameraApi {
    /**
     * Builds, sends and decodes every request for all four layers of each operation, so it must be
     * non-null before any operation is used.
     */
    private ApiClient localVarApiClient;
    private int localHostIndex;
    /**
     * When non-null, it replaces the null basePath that every builder would otherwise pass to
     * buildCall; left null, the choice of base URL stays inside ApiClient.
     */
    private String localCustomBaseUrl;

    /**
     * After either constructor, the host index is 0 and the custom base URL is null, so requests
     * use whatever base the client itself supplies.
     */
    public CameraApi() {
        this(Configuration.getDefaultApiClient());
    }

    /**
     * Stores the client as given; every request built later goes through this reference.
     */
    public CameraApi(ApiClient apiClient) {
        this.localVarApiClient = apiClient;
    }

    public ApiClient getApiClient() {
        return this.localVarApiClient;
    }

    /**
     * Only Calls built after this point use the new client; Calls already built or in flight keep
     * the one they were built with.
     */
    public void setApiClient(ApiClient apiClient) {
        this.localVarApiClient = apiClient;
    }

    public int getHostIndex() {
        return this.localHostIndex;
    }

    public void setHostIndex(int hostIndex) {
        this.localHostIndex = hostIndex;
    }

    public String getCustomBaseUrl() {
        return this.localCustomBaseUrl;
    }

    /**
     * Takes effect on the next builder invocation, because each builder reads this field when it
     * runs; a built okhttp Call keeps the URL it was created with.
     */
    public void setCustomBaseUrl(String customBaseUrl) {
        this.localCustomBaseUrl = customBaseUrl;
    }

    /**
     * Pause, resume and snapshot take no parameters, so their validators only forward to the
     * builder.
     */
    private Call cameraImageStackPauseValidateBeforeCall(ApiCallback apiCallback) throws ApiException {
        return this.cameraImageStackPauseCall(apiCallback);
    }

    private Call cameraImageStackResumeValidateBeforeCall(ApiCallback apiCallback) throws ApiException {
        return this.cameraImageStackResumeCall(apiCallback);
    }

    private Call cameraImageStackSnapshotValidateBeforeCall(ApiCallback apiCallback) throws ApiException {
        return this.cameraImageStackSnapshotCall(apiCallback);
    }

    /**
     * Both start parameters are optional, so nothing is checked before building.
     */
    private Call cameraImageStackStartValidateBeforeCall(@Nullable Boolean solve, @Nullable String objectName, ApiCallback apiCallback) throws ApiException {
        return this.cameraImageStackStartCall(solve, objectName, apiCallback);
    }

    /**
     * Unlike degrees, enabled is required. A null value is rejected with ApiException before any
     * Call is built, so neither the sync nor the async path sends a request without it.
     */
    private Call setCameraCoolingTargetValidateBeforeCall(@Nonnull Boolean enabled, @Nullable Integer degrees, ApiCallback apiCallback) throws ApiException {
        if (enabled == null) {
            throw new ApiException("Missing the required parameter 'enabled' when calling setCameraCoolingTarget(Async)");
        }
        return this.setCameraCoolingTargetCall(enabled, degrees, apiCallback);
    }

    /**
     * Applies the same required-parameter rule: a null exposure time fails here instead of
     * producing a request with no exposureTime query parameter.
     */
    private Call setCameraExposureTimeValidateBeforeCall(@Nonnull Integer exposureTime, ApiCallback apiCallback) throws ApiException {
        if (exposureTime == null) {
            throw new ApiException("Missing the required parameter 'exposureTime' when calling setCameraExposureTime(Async)");
        }
        return this.setCameraExposureTimeCall(exposureTime, apiCallback);
    }

    /**
     * A null power is rejected here the same way, before any Call exists.
     */
    private Call setCameraFanPowerValidateBeforeCall(@Nonnull Integer power, ApiCallback apiCallback) throws ApiException {
        if (power == null) {
            throw new ApiException("Missing the required parameter 'power' when calling setCameraFanPower(Async)");
        }
        return this.setCameraFanPowerCall(power, apiCallback);
    }

    /**
     * A null Gain object is rejected here, so the builder is never reached with it from the public
     * methods.
     */
    private Call setCameraGainValidateBeforeCall(@Nonnull Gain gain, ApiCallback apiCallback) throws ApiException {
        if (gain == null) {
            throw new ApiException("Missing the required parameter 'gain' when calling setCameraGain(Async)");
        }
        return this.setCameraGainCall(gain, apiCallback);
    }

    /**
     * The Boolean flag is boxed, so null is possible; it is rejected here rather than silently
     * dropped from the query.
     */
    private Call setCameraSaveRawFitsValidateBeforeCall(@Nonnull Boolean saveRawFITS, ApiCallback apiCallback) throws ApiException {
        if (saveRawFITS == null) {
            throw new ApiException("Missing the required parameter 'saveRawFITS' when calling setCameraSaveRawFits(Async)");
        }
        return this.setCameraSaveRawFitsCall(saveRawFITS, apiCallback);
    }

    /**
     * Discards the ApiResponse, so the status and headers are not visible to the caller; the
     * WithHttpInfo variant exposes them.
     */
    public void cameraImageStackPause() throws ApiException {
        this.cameraImageStackPauseWithHttpInfo();
    }

    /**
     * The builder gets a null callback because the result comes back through the return value. The
     * single-argument execute is used because the response type is Void and nothing is decoded.
     */
    public ApiResponse<Void> cameraImageStackPauseWithHttpInfo() throws ApiException {
        Call call = this.cameraImageStackPauseValidateBeforeCall(null);
        return this.localVarApiClient.execute(call);
    }

    /**
     * The same callback goes to the builder and to executeAsync, so the Call is built with it and
     * its outcome is reported to it. The returned okhttp Call can be used to cancel the request.
     */
    public Call cameraImageStackPauseAsync(ApiCallback<Void> apiCallback) throws ApiException {
        Call call = this.cameraImageStackPauseValidateBeforeCall(apiCallback);
        this.localVarApiClient.executeAsync(call, apiCallback);
        return call;
    }

    /**
     * Public so callers can build a pause request without sending it. Every builder in this class
     * follows this shape; cookie and form maps always stay empty, and query lists are filled only
     * for operations with parameters.
     */
    public Call cameraImageStackPauseCall(ApiCallback apiCallback) throws ApiException {
        String basePath = null;
        ArrayList queryParams = new ArrayList();
        ArrayList collectionQueryParams = new ArrayList();
        HashMap localVarHeaderParams = new HashMap();
        HashMap localVarCookieParams = new HashMap();
        HashMap formParams = new HashMap();
        // Only JSON is offered; the Accept header is added only when selectHeaderAccept returns a
        // non-null value.
        String localVarAccept = this.localVarApiClient.selectHeaderAccept(new String[]{"application/json"});
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }
        // An empty array is offered because no body is sent. Whether a Content-Type header results
        // depends on selectHeaderContentType, and a null result leaves the header out.
        String localVarContentType = this.localVarApiClient.selectHeaderContentType(new String[0]);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }
        // No authentication scheme names are listed for this request.
        String[] localVarAuthNames = new String[0];
        if (this.localCustomBaseUrl != null) {
            basePath = this.localCustomBaseUrl;
        }
        // The arguments passed are base path, fixed path, method, both query lists, a null body,
        // the header, cookie and form maps, the auth names and the callback. The path has no
        // placeholders to substitute.
        return this.localVarApiClient.buildCall(basePath, "/camera/imagestack/pause", "PUT", queryParams, collectionQueryParams, null, localVarHeaderParams, localVarCookieParams, formParams, localVarAuthNames, apiCallback);
    }

    public void cameraImageStackResume() throws ApiException {
        this.cameraImageStackResumeWithHttpInfo();
    }

    public ApiResponse<Void> cameraImageStackResumeWithHttpInfo() throws ApiException {
        Call call = this.cameraImageStackResumeValidateBeforeCall(null);
        return this.localVarApiClient.execute(call);
    }

    public Call cameraImageStackResumeAsync(ApiCallback<Void> apiCallback) throws ApiException {
        Call call = this.cameraImageStackResumeValidateBeforeCall(apiCallback);
        this.localVarApiClient.executeAsync(call, apiCallback);
        return call;
    }

    /**
     * Identical to the pause builder except for the path; header or base URL handling changed in
     * one should be changed in the other to keep requests consistent.
     */
    public Call cameraImageStackResumeCall(ApiCallback apiCallback) throws ApiException {
        String basePath = null;
        ArrayList queryParams = new ArrayList();
        ArrayList collectionQueryParams = new ArrayList();
        HashMap localVarHeaderParams = new HashMap();
        HashMap localVarCookieParams = new HashMap();
        HashMap formParams = new HashMap();
        String localVarAccept = this.localVarApiClient.selectHeaderAccept(new String[]{"application/json"});
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }
        String localVarContentType = this.localVarApiClient.selectHeaderContentType(new String[0]);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }
        String[] localVarAuthNames = new String[0];
        if (this.localCustomBaseUrl != null) {
            basePath = this.localCustomBaseUrl;
        }
        return this.localVarApiClient.buildCall(basePath, "/camera/imagestack/resume", "PUT", queryParams, collectionQueryParams, null, localVarHeaderParams, localVarCookieParams, formParams, localVarAuthNames, apiCallback);
    }

    /**
     * Returns only the decoded body from the ApiResponse; status and headers are dropped.
     */
    public ImageMetadata cameraImageStackSnapshot() throws ApiException {
        return this.cameraImageStackSnapshotWithHttpInfo().getData();
    }

    public ApiResponse<ImageMetadata> cameraImageStackSnapshotWithHttpInfo() throws ApiException {
        Call call = this.cameraImageStackSnapshotValidateBeforeCall(null);
        // An anonymous TypeToken subclass captures the generic type at runtime. This tells the
        // client to decode the response as ImageMetadata, and unlike the Void operations, execute
        // receives this type.
        Type localVarReturnType = new TypeToken<ImageMetadata>(){}.getType();
        return this.localVarApiClient.execute(call, localVarReturnType);
    }

    public Call cameraImageStackSnapshotAsync(ApiCallback<ImageMetadata> apiCallback) throws ApiException {
        Call call = this.cameraImageStackSnapshotValidateBeforeCall(apiCallback);
        Type localVarReturnType = new TypeToken<ImageMetadata>(){}.getType();
        // Passing the return type as well as the callback makes the decoded ImageMetadata reach
        // the callback instead of a Void result.
        this.localVarApiClient.executeAsync(call, localVarReturnType, apiCallback);
        return call;
    }

    /**
     * Sends a PUT with no parameters, like pause and resume; it differs only in its path and in
     * the callers above decoding a response body.
     */
    public Call cameraImageStackSnapshotCall(ApiCallback apiCallback) throws ApiException {
        String basePath = null;
        ArrayList queryParams = new ArrayList();
        ArrayList collectionQueryParams = new ArrayList();
        HashMap localVarHeaderParams = new HashMap();
        HashMap localVarCookieParams = new HashMap();
        HashMap formParams = new HashMap();
        String localVarAccept = this.localVarApiClient.selectHeaderAccept(new String[]{"application/json"});
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }
        String localVarContentType = this.localVarApiClient.selectHeaderContentType(new String[0]);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }
        String[] localVarAuthNames = new String[0];
        if (this.localCustomBaseUrl != null) {
            basePath = this.localCustomBaseUrl;
        }
        return this.localVarApiClient.buildCall(basePath, "/camera/imagestack/snapshot", "PUT", queryParams, collectionQueryParams, null, localVarHeaderParams, localVarCookieParams, formParams, localVarAuthNames, apiCallback);
    }

    /**
     * Either argument may be null; a null argument is left out of the query string rather than
     * sent empty.
     */
    public void cameraImageStackStart(@Nullable Boolean solve, @Nullable String objectName) throws ApiException {
        this.cameraImageStackStartWithHttpInfo(solve, objectName);
    }

    public ApiResponse<Void> cameraImageStackStartWithHttpInfo(@Nullable Boolean solve, @Nullable String objectName) throws ApiException {
        Call call = this.cameraImageStackStartValidateBeforeCall(solve, objectName, null);
        return this.localVarApiClient.execute(call);
    }

    public Call cameraImageStackStartAsync(@Nullable Boolean solve, @Nullable String objectName, ApiCallback<Void> apiCallback) throws ApiException {
        Call call = this.cameraImageStackStartValidateBeforeCall(solve, objectName, apiCallback);
        this.localVarApiClient.executeAsync(call, apiCallback);
        return call;
    }

    public Call cameraImageStackStartCall(@Nullable Boolean solve, @Nullable String objectName, ApiCallback apiCallback) throws ApiException {
        String basePath = null;
        ArrayList queryParams = new ArrayList();
        ArrayList collectionQueryParams = new ArrayList();
        HashMap localVarHeaderParams = new HashMap();
        HashMap localVarCookieParams = new HashMap();
        HashMap formParams = new HashMap();

        // For example, solve=true with objectName=null yields only the solve pair, so the request
        // carries a single query parameter; with both null, no query parameters are added at all.
        if (solve != null) {
            queryParams.addAll(this.localVarApiClient.parameterToPair("solve", solve));
        }

        // parameterToPair returns a collection that is appended, so pairs keep the order in which
        // these blocks run: solve first, then objectName.
        if (objectName != null) {
            queryParams.addAll(this.localVarApiClient.parameterToPair("objectName", objectName));
        }

        String localVarAccept = this.localVarApiClient.selectHeaderAccept(new String[]{"application/json"});
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        String localVarContentType = this.localVarApiClient.selectHeaderContentType(new String[0]);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }

        String[] localVarAuthNames = new String[0];
        if (this.localCustomBaseUrl != null) {
            basePath = this.localCustomBaseUrl;
        }
        return this.localVarApiClient.buildCall(basePath, "/camera/imagestack/start", "PUT", queryParams, collectionQueryParams, null, localVarHeaderParams, localVarCookieParams, formParams, localVarAuthNames, apiCallback);
    }

    /**
     * enabled must be non-null (the validator enforces this), while degrees may be null and is
     * then omitted from the query.
     */
    public void setCameraCoolingTarget(@Nonnull Boolean enabled, @Nullable Integer degrees) throws ApiException {
        this.setCameraCoolingTargetWithHttpInfo(enabled, degrees);
    }

    public ApiResponse<Void> setCameraCoolingTargetWithHttpInfo(@Nonnull Boolean enabled, @Nullable Integer degrees) throws ApiException {
        Call call = this.setCameraCoolingTargetValidateBeforeCall(enabled, degrees, null);
        return this.localVarApiClient.execute(call);
    }

    public Call setCameraCoolingTargetAsync(@Nonnull Boolean enabled, @Nullable Integer degrees, ApiCallback<Void> apiCallback) throws ApiException {
        Call call = this.setCameraCoolingTargetValidateBeforeCall(enabled, degrees, apiCallback);
        this.localVarApiClient.executeAsync(call, apiCallback);
        return call;
    }

    public Call setCameraCoolingTargetCall(@Nonnull Boolean enabled, @Nullable Integer degrees, ApiCallback apiCallback) throws ApiException {
        String basePath = null;
        ArrayList queryParams = new ArrayList();
        ArrayList collectionQueryParams = new ArrayList();
        HashMap localVarHeaderParams = new HashMap();
        HashMap localVarCookieParams = new HashMap();
        HashMap formParams = new HashMap();

        // Reached with a null enabled only when this builder is called directly; in that case the
        // request goes out without the enabled parameter, because validation happens only in the
        // sync and async paths.
        if (enabled != null) {
            queryParams.addAll(this.localVarApiClient.parameterToPair("enabled", enabled));
        }

        // For example, enabled=true with degrees=null sends only enabled; enabled=true with
        // degrees=-10 adds enabled first, then degrees.
        if (degrees != null) {
            queryParams.addAll(this.localVarApiClient.parameterToPair("degrees", degrees));
        }

        String localVarAccept = this.localVarApiClient.selectHeaderAccept(new String[]{"application/json"});
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        String localVarContentType = this.localVarApiClient.selectHeaderContentType(new String[0]);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }

        String[] localVarAuthNames = new String[0];
        if (this.localCustomBaseUrl != null) {
            basePath = this.localCustomBaseUrl;
        }
        return this.localVarApiClient.buildCall(basePath, "/camera/coolingtarget", "PUT", queryParams, collectionQueryParams, null, localVarHeaderParams, localVarCookieParams, formParams, localVarAuthNames, apiCallback);
    }

    /**
     * No unit or range is applied here; the Integer is passed unchanged as the exposureTime query
     * parameter.
     */
    public void setCameraExposureTime(@Nonnull Integer exposureTime) throws ApiException {
        this.setCameraExposureTimeWithHttpInfo(exposureTime);
    }

    public ApiResponse<Void> setCameraExposureTimeWithHttpInfo(@Nonnull Integer exposureTime) throws ApiException {
        Call call = this.setCameraExposureTimeValidateBeforeCall(exposureTime, null);
        return this.localVarApiClient.execute(call);
    }

    public Call setCameraExposureTimeAsync(@Nonnull Integer exposureTime, ApiCallback<Void> apiCallback) throws ApiException {
        Call call = this.setCameraExposureTimeValidateBeforeCall(exposureTime, apiCallback);
        this.localVarApiClient.executeAsync(call, apiCallback);
        return call;
    }

    public Call setCameraExposureTimeCall(@Nonnull Integer exposureTime, ApiCallback apiCallback) throws ApiException {
        String basePath = null;
        ArrayList queryParams = new ArrayList();
        ArrayList collectionQueryParams = new ArrayList();
        HashMap localVarHeaderParams = new HashMap();
        HashMap localVarCookieParams = new HashMap();
        HashMap formParams = new HashMap();

        // As with the other required values, a null is possible here only through a direct builder
        // call, and it is then left out of the query.
        if (exposureTime != null) {
            queryParams.addAll(this.localVarApiClient.parameterToPair("exposureTime", exposureTime));
        }

        String localVarAccept = this.localVarApiClient.selectHeaderAccept(new String[]{"application/json"});
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        String localVarContentType = this.localVarApiClient.selectHeaderContentType(new String[0]);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }

        String[] localVarAuthNames = new String[0];
        if (this.localCustomBaseUrl != null) {
            basePath = this.localCustomBaseUrl;
        }
        return this.localVarApiClient.buildCall(basePath, "/camera/exposuretime", "PUT", queryParams, collectionQueryParams, null, localVarHeaderParams, localVarCookieParams, formParams, localVarAuthNames, apiCallback);
    }

    /**
     * No range check is made on power; the Integer is forwarded as the power query parameter.
     */
    public void setCameraFanPower(@Nonnull Integer power) throws ApiException {
        this.setCameraFanPowerWithHttpInfo(power);
    }

    public ApiResponse<Void> setCameraFanPowerWithHttpInfo(@Nonnull Integer power) throws ApiException {
        Call call = this.setCameraFanPowerValidateBeforeCall(power, null);
        return this.localVarApiClient.execute(call);
    }

    public Call setCameraFanPowerAsync(@Nonnull Integer power, ApiCallback<Void> apiCallback) throws ApiException {
        Call call = this.setCameraFanPowerValidateBeforeCall(power, apiCallback);
        this.localVarApiClient.executeAsync(call, apiCallback);
        return call;
    }

    public Call setCameraFanPowerCall(@Nonnull Integer power, ApiCallback apiCallback) throws ApiException {
        String basePath = null;
        ArrayList queryParams = new ArrayList();
        ArrayList collectionQueryParams = new ArrayList();
        HashMap localVarHeaderParams = new HashMap();
        HashMap localVarCookieParams = new HashMap();
        HashMap formParams = new HashMap();

        if (power != null) {
            queryParams.addAll(this.localVarApiClient.parameterToPair("power", power));
        }

        String localVarAccept = this.localVarApiClient.selectHeaderAccept(new String[]{"application/json"});
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        String localVarContentType = this.localVarApiClient.selectHeaderContentType(new String[0]);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }

        String[] localVarAuthNames = new String[0];
        if (this.localCustomBaseUrl != null) {
            basePath = this.localCustomBaseUrl;
        }
        return this.localVarApiClient.buildCall(basePath, "/camera/fanpower", "PUT", queryParams, collectionQueryParams, null, localVarHeaderParams, localVarCookieParams, formParams, localVarAuthNames, apiCallback);
    }

    /**
     * Gain is a model object rather than a primitive, yet it is still sent as a query parameter
     * and not as a request body.
     */
    public void setCameraGain(@Nonnull Gain gain) throws ApiException {
        this.setCameraGainWithHttpInfo(gain);
    }

    public ApiResponse<Void> setCameraGainWithHttpInfo(@Nonnull Gain gain) throws ApiException {
        Call call = this.setCameraGainValidateBeforeCall(gain, null);
        return this.localVarApiClient.execute(call);
    }

    public Call setCameraGainAsync(@Nonnull Gain gain, ApiCallback<Void> apiCallback) throws ApiException {
        Call call = this.setCameraGainValidateBeforeCall(gain, apiCallback);
        this.localVarApiClient.executeAsync(call, apiCallback);
        return call;
    }

    public Call setCameraGainCall(@Nonnull Gain gain, ApiCallback apiCallback) throws ApiException {
        String basePath = null;
        ArrayList queryParams = new ArrayList();
        ArrayList collectionQueryParams = new ArrayList();
        HashMap localVarHeaderParams = new HashMap();
        HashMap localVarCookieParams = new HashMap();
        HashMap formParams = new HashMap();

        if (gain != null) {
            // parameterToPair receives the whole Gain object, so its form in the query string
            // depends on how the client turns that object into text.
            queryParams.addAll(this.localVarApiClient.parameterToPair("gain", gain));
        }

        String localVarAccept = this.localVarApiClient.selectHeaderAccept(new String[]{"application/json"});
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        String localVarContentType = this.localVarApiClient.selectHeaderContentType(new String[0]);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }

        String[] localVarAuthNames = new String[0];
        if (this.localCustomBaseUrl != null) {
            basePath = this.localCustomBaseUrl;
        }
        return this.localVarApiClient.buildCall(basePath, "/camera/gain", "PUT", queryParams, collectionQueryParams, null, localVarHeaderParams, localVarCookieParams, formParams, localVarAuthNames, apiCallback);
    }

    /**
     * The query key is spelled exactly saveRawFITS, and the path /camera/saveRawFITS uses the same
     * mixed case.
     */
    public void setCameraSaveRawFits(@Nonnull Boolean saveRawFITS) throws ApiException {
        this.setCameraSaveRawFitsWithHttpInfo(saveRawFITS);
    }

    public ApiResponse<Void> setCameraSaveRawFitsWithHttpInfo(@Nonnull Boolean saveRawFITS) throws ApiException {
        Call call = this.setCameraSaveRawFitsValidateBeforeCall(saveRawFITS, null);
        return this.localVarApiClient.execute(call);
    }

    public Call setCameraSaveRawFitsAsync(@Nonnull Boolean saveRawFITS, ApiCallback<Void> apiCallback) throws ApiException {
        Call call = this.setCameraSaveRawFitsValidateBeforeCall(saveRawFITS, apiCallback);
        this.localVarApiClient.executeAsync(call, apiCallback);
        return call;
    }

    public Call setCameraSaveRawFitsCall(@Nonnull Boolean saveRawFITS, ApiCallback apiCallback) throws ApiException {
        String basePath = null;
        ArrayList queryParams = new ArrayList();
        ArrayList collectionQueryParams = new ArrayList();
        HashMap localVarHeaderParams = new HashMap();
        HashMap localVarCookieParams = new HashMap();
        HashMap formParams = new HashMap();

        if (saveRawFITS != null) {
            queryParams.addAll(this.localVarApiClient.parameterToPair("saveRawFITS", saveRawFITS));
        }

        String localVarAccept = this.localVarApiClient.selectHeaderAccept(new String[]{"application/json"});
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        String localVarContentType = this.localVarApiClient.selectHeaderContentType(new String[0]);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }

        String[] localVarAuthNames = new String[0];
        if (this.localCustomBaseUrl != null) {
            basePath = this.localCustomBaseUrl;
        }
        // Like every other builder here, it uses PUT with a null body and uses the custom base URL
        // only when one is set.
        return this.localVarApiClient.buildCall(basePath, "/camera/saveRawFITS", "PUT", queryParams, collectionQueryParams, null, localVarHeaderParams, localVarCookieParams, formParams, localVarAuthNames, apiCallback);
    }
}
