package com.norvelin.smarteye.api;

import com.norvelin.smarteye.ApiCallback;
import com.norvelin.smarteye.ApiClient;
import com.norvelin.smarteye.ApiException;

import java.util.ArrayList;
import java.util.HashMap;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import okhttp3.Call;

/**
 * Client for plate solving on the device. A solve request is only accepted here; its result arrives
 * in the astrometry part of the status. Each operation has a validator, an Async form that queues
 * the request and a public *Call builder.
 */
public class AstrometryApi {
    private ApiClient localVarApiClient;

    public AstrometryApi(ApiClient apiClient) {
        this.localVarApiClient = apiClient;
    }

    private Call astrometrySolveValidateBeforeCall(@Nonnull Float raDegrees, @Nonnull Float decDegrees, @Nonnull Integer fovDegrees, @Nullable Float minFovDegrees, @Nullable Float maxFovDegrees, ApiCallback apiCallback) throws ApiException {
        if (raDegrees == null) {
            throw new ApiException("Missing the required parameter 'raDegrees' when calling astrometrySolve(Async)");
        }
        if (decDegrees == null) {
            throw new ApiException("Missing the required parameter 'decDegrees' when calling astrometrySolve(Async)");
        }
        if (fovDegrees == null) {
            throw new ApiException("Missing the required parameter 'fovDegrees' when calling astrometrySolve(Async)");
        }
        return this.astrometrySolveCall(raDegrees, decDegrees, fovDegrees, minFovDegrees, maxFovDegrees, apiCallback);
    }

    /**
     * Asks the device to solve its latest image near the given center (degrees) with the given
     * field of view, optionally bounded by a smallest and largest field (degrees). Returns the Call
     * so the caller can cancel it; the empty result or the failure is reported through apiCallback
     * on okhttp's thread.
     */
    public Call astrometrySolveAsync(@Nonnull Float raDegrees, @Nonnull Float decDegrees, @Nonnull Integer fovDegrees, @Nullable Float minFovDegrees, @Nullable Float maxFovDegrees, ApiCallback<Void> apiCallback) throws ApiException {
        Call call = this.astrometrySolveValidateBeforeCall(raDegrees, decDegrees, fovDegrees, minFovDegrees, maxFovDegrees, apiCallback);
        this.localVarApiClient.executeAsync(call, apiCallback);
        return call;
    }

    /**
     * Builds PUT /astrometry/solve without executing it. Values travel in the query string.
     */
    public Call astrometrySolveCall(@Nonnull Float raDegrees, @Nonnull Float decDegrees, @Nonnull Integer fovDegrees, @Nullable Float minFovDegrees, @Nullable Float maxFovDegrees, ApiCallback apiCallback) throws ApiException {
        ArrayList queryParams = new ArrayList();
        ArrayList collectionQueryParams = new ArrayList();
        HashMap localVarHeaderParams = new HashMap();
        HashMap localVarCookieParams = new HashMap();
        HashMap formParams = new HashMap();

        if (raDegrees != null) {
            queryParams.addAll(this.localVarApiClient.parameterToPair("raDegrees", raDegrees));
        }

        if (decDegrees != null) {
            queryParams.addAll(this.localVarApiClient.parameterToPair("decDegrees", decDegrees));
        }

        if (fovDegrees != null) {
            queryParams.addAll(this.localVarApiClient.parameterToPair("fovDegrees", fovDegrees));
        }

        if (minFovDegrees != null) {
            queryParams.addAll(this.localVarApiClient.parameterToPair("minFovDegrees", minFovDegrees));
        }

        if (maxFovDegrees != null) {
            queryParams.addAll(this.localVarApiClient.parameterToPair("maxFovDegrees", maxFovDegrees));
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
        // A null base path lets the client use the selected server URL.
        return this.localVarApiClient.buildCall(null, "/astrometry/solve", "PUT", queryParams, collectionQueryParams, null, localVarHeaderParams, localVarCookieParams, formParams, localVarAuthNames, apiCallback);
    }
}
