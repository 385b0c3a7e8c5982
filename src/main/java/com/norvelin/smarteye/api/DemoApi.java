package com.norvelin.smarteye.api;

import com.norvelin.smarteye.ApiCallback;
import com.norvelin.smarteye.ApiClient;
import com.norvelin.smarteye.ApiException;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

/**
 * Client for the device's demo mode. Each operation has a validator, an Async form that queues the
 * request and a public *Call builder.
 */
public class DemoApi {
    private ApiClient localVarApiClient;

    public DemoApi(ApiClient apiClient) {
        this.localVarApiClient = apiClient;
    }

    private Call demoStopValidateBeforeCall(ApiCallback apiCallback) throws ApiException {
        return this.demoStopCall(apiCallback);
    }

    /**
     * Stops a running demo. Returns the Call so the caller can cancel it; the empty result or the
     * failure is reported through apiCallback on okhttp's thread.
     */
    public Call demoStopAsync(ApiCallback<Void> apiCallback) throws ApiException {
        Call call = this.demoStopValidateBeforeCall(apiCallback);
        this.localVarApiClient.executeAsync(call, apiCallback);
        return call;
    }

    /**
     * Builds PUT /demo/stop without executing it.
     */
    public Call demoStopCall(ApiCallback apiCallback) throws ApiException {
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
        return this.localVarApiClient.buildCall(null, "/demo/stop", "PUT", queryParams, collectionQueryParams, null, localVarHeaderParams, localVarCookieParams, formParams, localVarAuthNames, apiCallback);
    }
}
