package com.norvelin.smarteye.api;

import com.google.gson.reflect.TypeToken;
import com.norvelin.smarteye.ApiCallback;
import com.norvelin.smarteye.ApiClient;
import com.norvelin.smarteye.ApiException;
import com.norvelin.smarteye.model.SystemStatus;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;

/**
 * Client for the device's system status (model, serial number, firmware). Each operation has a
 * validator, an Async form that queues the request and a public *Call builder.
 */
public class SystemStatusApi {
    private ApiClient localVarApiClient;

    public SystemStatusApi(ApiClient apiClient) {
        this.localVarApiClient = apiClient;
    }

    private Call getSystemStatusValidateBeforeCall(ApiCallback apiCallback) throws ApiException {
        return this.getSystemStatusCall(apiCallback);
    }

    /**
     * Reads the system status: model name and number, serial number, firmware version. Returns the
     * Call so the caller can cancel it; the decoded SystemStatus or the failure is reported through
     * apiCallback on okhttp's thread.
     */
    public Call getSystemStatusAsync(ApiCallback<SystemStatus> apiCallback) throws ApiException {
        Call call = this.getSystemStatusValidateBeforeCall(apiCallback);
        Type localVarReturnType = new TypeToken<SystemStatus>(){}.getType();
        this.localVarApiClient.executeAsync(call, localVarReturnType, apiCallback);
        return call;
    }

    /**
     * Builds GET /system/status without executing it.
     */
    public Call getSystemStatusCall(ApiCallback apiCallback) throws ApiException {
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
        return this.localVarApiClient.buildCall(null, "/system/status", "GET", queryParams, collectionQueryParams, null, localVarHeaderParams, localVarCookieParams, formParams, localVarAuthNames, apiCallback);
    }
}
