package com.norvelin.smarteye.api;

import com.google.gson.reflect.TypeToken;
import com.norvelin.smarteye.ApiCallback;
import com.norvelin.smarteye.ApiClient;
import com.norvelin.smarteye.ApiException;
import com.norvelin.smarteye.model.Status;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

/**
 * Client for the device status and for leaving astro camera mode. Each operation has a validator,
 * an Async form that queues the request and a public *Call builder.
 */
public class StatusApi {
    private ApiClient localVarApiClient;

    public StatusApi(ApiClient apiClient) {
        this.localVarApiClient = apiClient;
    }

    private Call getStatusValidateBeforeCall(ApiCallback apiCallback) throws ApiException {
        return this.getStatusCall(apiCallback);
    }

    /**
     * Reads the device status: state, camera, display and the latest astrometry result. Returns the
     * Call so the caller can cancel it; the decoded Status or the failure is reported through
     * apiCallback on okhttp's thread.
     */
    public Call getStatusAsync(ApiCallback<Status> apiCallback) throws ApiException {
        Call call = this.getStatusValidateBeforeCall(apiCallback);
        Type localVarReturnType = new TypeToken<Status>(){}.getType();
        this.localVarApiClient.executeAsync(call, localVarReturnType, apiCallback);
        return call;
    }

    /**
     * Builds GET /status without executing it.
     */
    public Call getStatusCall(ApiCallback apiCallback) throws ApiException {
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
        // A null base path lets the client use the selected server URL.
        return this.localVarApiClient.buildCall(null, "/status", "GET", queryParams, collectionQueryParams, null, localVarHeaderParams, localVarCookieParams, formParams, localVarAuthNames, apiCallback);
    }

    private Call astroCameraModeStopValidateBeforeCall(ApiCallback apiCallback) throws ApiException {
        return this.astroCameraModeStopCall(apiCallback);
    }

    /**
     * Leaves astro camera mode, so the device is ready for image stacking. Returns the Call so the
     * caller can cancel it; the empty result or the failure is reported through apiCallback on
     * okhttp's thread.
     */
    public Call astroCameraModeStopAsync(ApiCallback<Void> apiCallback) throws ApiException {
        Call call = this.astroCameraModeStopValidateBeforeCall(apiCallback);
        this.localVarApiClient.executeAsync(call, apiCallback);
        return call;
    }

    /**
     * Builds PUT /astrocameramode/stop without executing it.
     */
    public Call astroCameraModeStopCall(ApiCallback apiCallback) throws ApiException {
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
        // A null base path lets the client use the selected server URL.
        return this.localVarApiClient.buildCall(null, "/astrocameramode/stop", "PUT", queryParams, collectionQueryParams, null, localVarHeaderParams, localVarCookieParams, formParams, localVarAuthNames, apiCallback);
    }
}
