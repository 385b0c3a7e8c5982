package com.norvelin.smarteye.api;

import com.norvelin.smarteye.ApiCallback;
import com.norvelin.smarteye.ApiClient;
import com.norvelin.smarteye.ApiException;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.HashMap;

import javax.annotation.Nonnull;

import okhttp3.Call;

/**
 * Client for the device's system settings. Each operation has a validator, an Async form that
 * queues the request and a public *Call builder.
 */
public class SystemApi {
    private ApiClient localVarApiClient;

    public SystemApi(ApiClient apiClient) {
        this.localVarApiClient = apiClient;
    }

    private Call systemSetUtcDateTimeValidateBeforeCall(@Nonnull OffsetDateTime utcDateTime, ApiCallback apiCallback) throws ApiException {
        if (utcDateTime == null) {
            throw new ApiException("Missing the required parameter 'utcDateTime' when calling systemSetUtcDateTime(Async)");
        }
        return this.systemSetUtcDateTimeCall(utcDateTime, apiCallback);
    }

    /**
     * Sets the device clock to the given UTC date and time, sent in the date-time format set on
     * JSON. Returns the Call so the caller can cancel it; the empty result or the failure is
     * reported through apiCallback on okhttp's thread.
     */
    public Call systemSetUtcDateTimeAsync(@Nonnull OffsetDateTime utcDateTime, ApiCallback<Void> apiCallback) throws ApiException {
        Call call = this.systemSetUtcDateTimeValidateBeforeCall(utcDateTime, apiCallback);
        this.localVarApiClient.executeAsync(call, apiCallback);
        return call;
    }

    /**
     * Builds PUT /system/utcdatetime without executing it. Values travel in the query string.
     */
    public Call systemSetUtcDateTimeCall(@Nonnull OffsetDateTime utcDateTime, ApiCallback apiCallback) throws ApiException {
        ArrayList queryParams = new ArrayList();
        ArrayList collectionQueryParams = new ArrayList();
        HashMap localVarHeaderParams = new HashMap();
        HashMap localVarCookieParams = new HashMap();
        HashMap formParams = new HashMap();

        if (utcDateTime != null) {
            queryParams.addAll(this.localVarApiClient.parameterToPair("utcDateTime", utcDateTime));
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
        return this.localVarApiClient.buildCall(null, "/system/utcdatetime", "PUT", queryParams, collectionQueryParams, null, localVarHeaderParams, localVarCookieParams, formParams, localVarAuthNames, apiCallback);
    }
}
