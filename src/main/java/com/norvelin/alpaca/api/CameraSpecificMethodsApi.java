package com.norvelin.alpaca.api;

import com.google.gson.reflect.TypeToken;
import com.norvelin.alpaca.ApiCallback;
import com.norvelin.alpaca.ApiClient;
import com.norvelin.alpaca.ApiException;
import com.norvelin.alpaca.ApiResponse;
import com.norvelin.alpaca.Pair;
import com.norvelin.alpaca.model.AlpacaResponse;
import com.norvelin.alpaca.model.BooleanResponse;
import com.norvelin.alpaca.model.CameraStateResponse;
import com.norvelin.alpaca.model.DoubleResponse;
import com.norvelin.alpaca.model.IntegerResponse;
import com.norvelin.alpaca.model.PercentageResponse;
import com.norvelin.alpaca.model.StringArrayResponse;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import okhttp3.Call;

/**
 * Client for the camera endpoints under /camera/{device_number} that the camera control uses.
 * Each endpoint has a private validator, a blocking plain form (body only), a WithHttpInfo form
 * (with status and headers) and a Call builder. Reads use GET with ClientID and
 * ClientTransactionID as query parameters. Actions use PUT with all values in a form-encoded body.
 */
public class CameraSpecificMethodsApi {
    private ApiClient localVarApiClient;

    /**
     * The client is stored as given. Every call builder and executor in this class goes through
     * it, so requests go to its base path.
     */
    public CameraSpecificMethodsApi(final ApiClient apiClient) {
        this.localVarApiClient = apiClient;
    }

    /**
     * Rejects a null deviceNumber with an ApiException that names the parameter, before any
     * request is built.
     */
    private Call cameraDeviceNumberAbortexposurePutValidateBeforeCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling cameraDeviceNumberAbortexposurePut(Async)");
        }
        return this.cameraDeviceNumberAbortexposurePutCall(deviceNumber, clientId, clientTransactionId, apiCallback);
    }

    /**
     * Aborts the current exposure; no image is kept. Blocking; returns only the decoded body.
     */
    public AlpacaResponse cameraDeviceNumberAbortexposurePut(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final ApiResponse<AlpacaResponse> localVarResponse = this.cameraDeviceNumberAbortexposurePutWithHttpInfo(deviceNumber, clientId, clientTransactionId);
        return localVarResponse.getData();
    }

    /**
     * Builds the call with no callback and executes it on the current thread. It returns the
     * decoded AlpacaResponse with the status and headers.
     */
    public ApiResponse<AlpacaResponse> cameraDeviceNumberAbortexposurePutWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final Call localVarCall = this.cameraDeviceNumberAbortexposurePutValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
        final Type localVarReturnType = new TypeToken<AlpacaResponse>() {}.getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Builds PUT /camera/{device_number}/abortexposure without executing it.
     */
    public Call cameraDeviceNumberAbortexposurePutCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        final String localVarPath = "/camera/{device_number}/abortexposure".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final List<Pair> localVarQueryParams = new ArrayList<Pair>();
        final List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        final Map<String, String> localVarCookieParams = new HashMap<String, String>();
        final Map<String, Object> localVarFormParams = new HashMap<String, Object>();
        // PUT endpoints send every value in the form body; null values are left out.
        if (clientId != null) {
            localVarFormParams.put("ClientID", clientId);
        }
        if (clientTransactionId != null) {
            localVarFormParams.put("ClientTransactionID", clientTransactionId);
        }
        final String[] localVarAccepts = { "application/json", "text/plain" };
        final String localVarAccept = this.localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }
        final String[] localVarContentTypes = { "application/x-www-form-urlencoded" };
        final String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }
        final String[] localVarAuthNames = {};
        // A null base lets the ApiClient use its own base path.
        return this.localVarApiClient.buildCall(null, localVarPath, "PUT", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, apiCallback);
    }

    /**
     * Rejects a null deviceNumber with an ApiException that names the parameter, before any
     * request is built.
     */
    private Call cameraDeviceNumberCamerastateGetValidateBeforeCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling cameraDeviceNumberCamerastateGet(Async)");
        }
        return this.cameraDeviceNumberCamerastateGetCall(deviceNumber, clientId, clientTransactionId, apiCallback);
    }

    /**
     * Reads the camera state (idle, waiting, exposing, reading, download, error). Blocking; returns only the decoded body.
     */
    public CameraStateResponse cameraDeviceNumberCamerastateGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final ApiResponse<CameraStateResponse> localVarResponse = this.cameraDeviceNumberCamerastateGetWithHttpInfo(deviceNumber, clientId, clientTransactionId);
        return localVarResponse.getData();
    }

    /**
     * Builds the call with no callback and executes it on the current thread. It returns the
     * decoded CameraStateResponse with the status and headers.
     */
    public ApiResponse<CameraStateResponse> cameraDeviceNumberCamerastateGetWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final Call localVarCall = this.cameraDeviceNumberCamerastateGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
        final Type localVarReturnType = new TypeToken<CameraStateResponse>() {}.getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Builds GET /camera/{device_number}/camerastate without executing it.
     */
    public Call cameraDeviceNumberCamerastateGetCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        final String localVarPath = "/camera/{device_number}/camerastate".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final List<Pair> localVarQueryParams = new ArrayList<Pair>();
        final List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        final Map<String, String> localVarCookieParams = new HashMap<String, String>();
        final Map<String, Object> localVarFormParams = new HashMap<String, Object>();
        // GET endpoints send ClientID and ClientTransactionID as query parameters. A null value is
        // left out entirely rather than sent empty.
        if (clientId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientId));
        }
        if (clientTransactionId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
        }
        final String[] localVarAccepts = { "application/json", "text/plain" };
        final String localVarAccept = this.localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }
        final String[] localVarContentTypes = {};
        final String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }
        final String[] localVarAuthNames = {};
        // A null base lets the ApiClient use its own base path.
        return this.localVarApiClient.buildCall(null, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, apiCallback);
    }

    /**
     * Rejects a null deviceNumber with an ApiException that names the parameter, before any
     * request is built.
     */
    private Call cameraDeviceNumberCangetcoolerpowerGetValidateBeforeCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling cameraDeviceNumberCangetcoolerpowerGet(Async)");
        }
        return this.cameraDeviceNumberCangetcoolerpowerGetCall(deviceNumber, clientId, clientTransactionId, apiCallback);
    }

    /**
     * Reads whether the cooler power can be read. Blocking; returns only the decoded body.
     */
    public BooleanResponse cameraDeviceNumberCangetcoolerpowerGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final ApiResponse<BooleanResponse> localVarResponse = this.cameraDeviceNumberCangetcoolerpowerGetWithHttpInfo(deviceNumber, clientId, clientTransactionId);
        return localVarResponse.getData();
    }

    /**
     * Builds the call with no callback and executes it on the current thread. It returns the
     * decoded BooleanResponse with the status and headers.
     */
    public ApiResponse<BooleanResponse> cameraDeviceNumberCangetcoolerpowerGetWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final Call localVarCall = this.cameraDeviceNumberCangetcoolerpowerGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
        final Type localVarReturnType = new TypeToken<BooleanResponse>() {}.getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Builds GET /camera/{device_number}/cangetcoolerpower without executing it.
     */
    public Call cameraDeviceNumberCangetcoolerpowerGetCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        final String localVarPath = "/camera/{device_number}/cangetcoolerpower".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final List<Pair> localVarQueryParams = new ArrayList<Pair>();
        final List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        final Map<String, String> localVarCookieParams = new HashMap<String, String>();
        final Map<String, Object> localVarFormParams = new HashMap<String, Object>();
        // GET endpoints send ClientID and ClientTransactionID as query parameters. A null value is
        // left out entirely rather than sent empty.
        if (clientId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientId));
        }
        if (clientTransactionId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
        }
        final String[] localVarAccepts = { "application/json", "text/plain" };
        final String localVarAccept = this.localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }
        final String[] localVarContentTypes = {};
        final String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }
        final String[] localVarAuthNames = {};
        // A null base lets the ApiClient use its own base path.
        return this.localVarApiClient.buildCall(null, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, apiCallback);
    }

    /**
     * Rejects a null deviceNumber with an ApiException that names the parameter, before any
     * request is built.
     */
    private Call cameraDeviceNumberCansetccdtemperatureGetValidateBeforeCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling cameraDeviceNumberCansetccdtemperatureGet(Async)");
        }
        return this.cameraDeviceNumberCansetccdtemperatureGetCall(deviceNumber, clientId, clientTransactionId, apiCallback);
    }

    /**
     * Reads whether the sensor temperature can be set. Blocking; returns only the decoded body.
     */
    public BooleanResponse cameraDeviceNumberCansetccdtemperatureGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final ApiResponse<BooleanResponse> localVarResponse = this.cameraDeviceNumberCansetccdtemperatureGetWithHttpInfo(deviceNumber, clientId, clientTransactionId);
        return localVarResponse.getData();
    }

    /**
     * Builds the call with no callback and executes it on the current thread. It returns the
     * decoded BooleanResponse with the status and headers.
     */
    public ApiResponse<BooleanResponse> cameraDeviceNumberCansetccdtemperatureGetWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final Call localVarCall = this.cameraDeviceNumberCansetccdtemperatureGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
        final Type localVarReturnType = new TypeToken<BooleanResponse>() {}.getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Builds GET /camera/{device_number}/cansetccdtemperature without executing it.
     */
    public Call cameraDeviceNumberCansetccdtemperatureGetCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        final String localVarPath = "/camera/{device_number}/cansetccdtemperature".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final List<Pair> localVarQueryParams = new ArrayList<Pair>();
        final List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        final Map<String, String> localVarCookieParams = new HashMap<String, String>();
        final Map<String, Object> localVarFormParams = new HashMap<String, Object>();
        // GET endpoints send ClientID and ClientTransactionID as query parameters. A null value is
        // left out entirely rather than sent empty.
        if (clientId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientId));
        }
        if (clientTransactionId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
        }
        final String[] localVarAccepts = { "application/json", "text/plain" };
        final String localVarAccept = this.localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }
        final String[] localVarContentTypes = {};
        final String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }
        final String[] localVarAuthNames = {};
        // A null base lets the ApiClient use its own base path.
        return this.localVarApiClient.buildCall(null, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, apiCallback);
    }

    /**
     * Rejects a null deviceNumber with an ApiException that names the parameter, before any
     * request is built.
     */
    private Call cameraDeviceNumberCcdtemperatureGetValidateBeforeCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling cameraDeviceNumberCcdtemperatureGet(Async)");
        }
        return this.cameraDeviceNumberCcdtemperatureGetCall(deviceNumber, clientId, clientTransactionId, apiCallback);
    }

    /**
     * Reads the sensor temperature in degrees Celsius. Blocking; returns only the decoded body.
     */
    public DoubleResponse cameraDeviceNumberCcdtemperatureGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final ApiResponse<DoubleResponse> localVarResponse = this.cameraDeviceNumberCcdtemperatureGetWithHttpInfo(deviceNumber, clientId, clientTransactionId);
        return localVarResponse.getData();
    }

    /**
     * Builds the call with no callback and executes it on the current thread. It returns the
     * decoded DoubleResponse with the status and headers.
     */
    public ApiResponse<DoubleResponse> cameraDeviceNumberCcdtemperatureGetWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final Call localVarCall = this.cameraDeviceNumberCcdtemperatureGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
        final Type localVarReturnType = new TypeToken<DoubleResponse>() {}.getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Builds GET /camera/{device_number}/ccdtemperature without executing it.
     */
    public Call cameraDeviceNumberCcdtemperatureGetCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        final String localVarPath = "/camera/{device_number}/ccdtemperature".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final List<Pair> localVarQueryParams = new ArrayList<Pair>();
        final List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        final Map<String, String> localVarCookieParams = new HashMap<String, String>();
        final Map<String, Object> localVarFormParams = new HashMap<String, Object>();
        // GET endpoints send ClientID and ClientTransactionID as query parameters. A null value is
        // left out entirely rather than sent empty.
        if (clientId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientId));
        }
        if (clientTransactionId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
        }
        final String[] localVarAccepts = { "application/json", "text/plain" };
        final String localVarAccept = this.localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }
        final String[] localVarContentTypes = {};
        final String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }
        final String[] localVarAuthNames = {};
        // A null base lets the ApiClient use its own base path.
        return this.localVarApiClient.buildCall(null, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, apiCallback);
    }

    /**
     * Rejects a null deviceNumber with an ApiException that names the parameter, before any
     * request is built.
     */
    private Call cameraDeviceNumberCooleronGetValidateBeforeCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling cameraDeviceNumberCooleronGet(Async)");
        }
        return this.cameraDeviceNumberCooleronGetCall(deviceNumber, clientId, clientTransactionId, apiCallback);
    }

    /**
     * Reads whether the cooler is on. Blocking; returns only the decoded body.
     */
    public BooleanResponse cameraDeviceNumberCooleronGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final ApiResponse<BooleanResponse> localVarResponse = this.cameraDeviceNumberCooleronGetWithHttpInfo(deviceNumber, clientId, clientTransactionId);
        return localVarResponse.getData();
    }

    /**
     * Builds the call with no callback and executes it on the current thread. It returns the
     * decoded BooleanResponse with the status and headers.
     */
    public ApiResponse<BooleanResponse> cameraDeviceNumberCooleronGetWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final Call localVarCall = this.cameraDeviceNumberCooleronGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
        final Type localVarReturnType = new TypeToken<BooleanResponse>() {}.getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Builds GET /camera/{device_number}/cooleron without executing it.
     */
    public Call cameraDeviceNumberCooleronGetCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        final String localVarPath = "/camera/{device_number}/cooleron".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final List<Pair> localVarQueryParams = new ArrayList<Pair>();
        final List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        final Map<String, String> localVarCookieParams = new HashMap<String, String>();
        final Map<String, Object> localVarFormParams = new HashMap<String, Object>();
        // GET endpoints send ClientID and ClientTransactionID as query parameters. A null value is
        // left out entirely rather than sent empty.
        if (clientId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientId));
        }
        if (clientTransactionId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
        }
        final String[] localVarAccepts = { "application/json", "text/plain" };
        final String localVarAccept = this.localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }
        final String[] localVarContentTypes = {};
        final String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }
        final String[] localVarAuthNames = {};
        // A null base lets the ApiClient use its own base path.
        return this.localVarApiClient.buildCall(null, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, apiCallback);
    }

    /**
     * Rejects a null deviceNumber with an ApiException that names the parameter, before any
     * request is built. The value fields may be null and are then left out of the form.
     */
    private Call cameraDeviceNumberCooleronPutValidateBeforeCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, @Nullable final Boolean coolerOn, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling cameraDeviceNumberCooleronPut(Async)");
        }
        return this.cameraDeviceNumberCooleronPutCall(deviceNumber, clientId, clientTransactionId, coolerOn, apiCallback);
    }

    /**
     * Turns the cooler on or off. Blocking; returns only the decoded body.
     */
    public AlpacaResponse cameraDeviceNumberCooleronPut(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, @Nullable final Boolean coolerOn) throws ApiException {
        final ApiResponse<AlpacaResponse> localVarResponse = this.cameraDeviceNumberCooleronPutWithHttpInfo(deviceNumber, clientId, clientTransactionId, coolerOn);
        return localVarResponse.getData();
    }

    /**
     * Builds the call with no callback and executes it on the current thread. It returns the
     * decoded AlpacaResponse with the status and headers.
     */
    public ApiResponse<AlpacaResponse> cameraDeviceNumberCooleronPutWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, @Nullable final Boolean coolerOn) throws ApiException {
        final Call localVarCall = this.cameraDeviceNumberCooleronPutValidateBeforeCall(deviceNumber, clientId, clientTransactionId, coolerOn, null);
        final Type localVarReturnType = new TypeToken<AlpacaResponse>() {}.getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Builds PUT /camera/{device_number}/cooleron without executing it.
     */
    public Call cameraDeviceNumberCooleronPutCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, @Nullable final Boolean coolerOn, final ApiCallback apiCallback) throws ApiException {
        final String localVarPath = "/camera/{device_number}/cooleron".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final List<Pair> localVarQueryParams = new ArrayList<Pair>();
        final List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        final Map<String, String> localVarCookieParams = new HashMap<String, String>();
        final Map<String, Object> localVarFormParams = new HashMap<String, Object>();
        // PUT endpoints send every value in the form body; null values are left out.
        if (clientId != null) {
            localVarFormParams.put("ClientID", clientId);
        }
        if (clientTransactionId != null) {
            localVarFormParams.put("ClientTransactionID", clientTransactionId);
        }
        if (coolerOn != null) {
            localVarFormParams.put("CoolerOn", coolerOn);
        }
        final String[] localVarAccepts = { "application/json", "text/plain" };
        final String localVarAccept = this.localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }
        final String[] localVarContentTypes = { "application/x-www-form-urlencoded" };
        final String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }
        final String[] localVarAuthNames = {};
        // A null base lets the ApiClient use its own base path.
        return this.localVarApiClient.buildCall(null, localVarPath, "PUT", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, apiCallback);
    }

    /**
     * Rejects a null deviceNumber with an ApiException that names the parameter, before any
     * request is built.
     */
    private Call cameraDeviceNumberCoolerpowerGetValidateBeforeCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling cameraDeviceNumberCoolerpowerGet(Async)");
        }
        return this.cameraDeviceNumberCoolerpowerGetCall(deviceNumber, clientId, clientTransactionId, apiCallback);
    }

    /**
     * Reads the cooler power in percent. Blocking; returns only the decoded body.
     */
    public PercentageResponse cameraDeviceNumberCoolerpowerGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final ApiResponse<PercentageResponse> localVarResponse = this.cameraDeviceNumberCoolerpowerGetWithHttpInfo(deviceNumber, clientId, clientTransactionId);
        return localVarResponse.getData();
    }

    /**
     * Builds the call with no callback and executes it on the current thread. It returns the
     * decoded PercentageResponse with the status and headers.
     */
    public ApiResponse<PercentageResponse> cameraDeviceNumberCoolerpowerGetWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final Call localVarCall = this.cameraDeviceNumberCoolerpowerGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
        final Type localVarReturnType = new TypeToken<PercentageResponse>() {}.getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Builds GET /camera/{device_number}/coolerpower without executing it.
     */
    public Call cameraDeviceNumberCoolerpowerGetCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        final String localVarPath = "/camera/{device_number}/coolerpower".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final List<Pair> localVarQueryParams = new ArrayList<Pair>();
        final List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        final Map<String, String> localVarCookieParams = new HashMap<String, String>();
        final Map<String, Object> localVarFormParams = new HashMap<String, Object>();
        // GET endpoints send ClientID and ClientTransactionID as query parameters. A null value is
        // left out entirely rather than sent empty.
        if (clientId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientId));
        }
        if (clientTransactionId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
        }
        final String[] localVarAccepts = { "application/json", "text/plain" };
        final String localVarAccept = this.localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }
        final String[] localVarContentTypes = {};
        final String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }
        final String[] localVarAuthNames = {};
        // A null base lets the ApiClient use its own base path.
        return this.localVarApiClient.buildCall(null, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, apiCallback);
    }

    /**
     * Rejects a null deviceNumber with an ApiException that names the parameter, before any
     * request is built.
     */
    private Call cameraDeviceNumberExposuremaxGetValidateBeforeCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling cameraDeviceNumberExposuremaxGet(Async)");
        }
        return this.cameraDeviceNumberExposuremaxGetCall(deviceNumber, clientId, clientTransactionId, apiCallback);
    }

    /**
     * Reads the longest exposure in seconds. Blocking; returns only the decoded body.
     */
    public DoubleResponse cameraDeviceNumberExposuremaxGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final ApiResponse<DoubleResponse> localVarResponse = this.cameraDeviceNumberExposuremaxGetWithHttpInfo(deviceNumber, clientId, clientTransactionId);
        return localVarResponse.getData();
    }

    /**
     * Builds the call with no callback and executes it on the current thread. It returns the
     * decoded DoubleResponse with the status and headers.
     */
    public ApiResponse<DoubleResponse> cameraDeviceNumberExposuremaxGetWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final Call localVarCall = this.cameraDeviceNumberExposuremaxGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
        final Type localVarReturnType = new TypeToken<DoubleResponse>() {}.getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Builds GET /camera/{device_number}/exposuremax without executing it.
     */
    public Call cameraDeviceNumberExposuremaxGetCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        final String localVarPath = "/camera/{device_number}/exposuremax".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final List<Pair> localVarQueryParams = new ArrayList<Pair>();
        final List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        final Map<String, String> localVarCookieParams = new HashMap<String, String>();
        final Map<String, Object> localVarFormParams = new HashMap<String, Object>();
        // GET endpoints send ClientID and ClientTransactionID as query parameters. A null value is
        // left out entirely rather than sent empty.
        if (clientId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientId));
        }
        if (clientTransactionId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
        }
        final String[] localVarAccepts = { "application/json", "text/plain" };
        final String localVarAccept = this.localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }
        final String[] localVarContentTypes = {};
        final String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }
        final String[] localVarAuthNames = {};
        // A null base lets the ApiClient use its own base path.
        return this.localVarApiClient.buildCall(null, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, apiCallback);
    }

    /**
     * Rejects a null deviceNumber with an ApiException that names the parameter, before any
     * request is built.
     */
    private Call cameraDeviceNumberExposureminGetValidateBeforeCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling cameraDeviceNumberExposureminGet(Async)");
        }
        return this.cameraDeviceNumberExposureminGetCall(deviceNumber, clientId, clientTransactionId, apiCallback);
    }

    /**
     * Reads the shortest exposure in seconds. Blocking; returns only the decoded body.
     */
    public DoubleResponse cameraDeviceNumberExposureminGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final ApiResponse<DoubleResponse> localVarResponse = this.cameraDeviceNumberExposureminGetWithHttpInfo(deviceNumber, clientId, clientTransactionId);
        return localVarResponse.getData();
    }

    /**
     * Builds the call with no callback and executes it on the current thread. It returns the
     * decoded DoubleResponse with the status and headers.
     */
    public ApiResponse<DoubleResponse> cameraDeviceNumberExposureminGetWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final Call localVarCall = this.cameraDeviceNumberExposureminGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
        final Type localVarReturnType = new TypeToken<DoubleResponse>() {}.getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Builds GET /camera/{device_number}/exposuremin without executing it.
     */
    public Call cameraDeviceNumberExposureminGetCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        final String localVarPath = "/camera/{device_number}/exposuremin".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final List<Pair> localVarQueryParams = new ArrayList<Pair>();
        final List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        final Map<String, String> localVarCookieParams = new HashMap<String, String>();
        final Map<String, Object> localVarFormParams = new HashMap<String, Object>();
        // GET endpoints send ClientID and ClientTransactionID as query parameters. A null value is
        // left out entirely rather than sent empty.
        if (clientId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientId));
        }
        if (clientTransactionId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
        }
        final String[] localVarAccepts = { "application/json", "text/plain" };
        final String localVarAccept = this.localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }
        final String[] localVarContentTypes = {};
        final String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }
        final String[] localVarAuthNames = {};
        // A null base lets the ApiClient use its own base path.
        return this.localVarApiClient.buildCall(null, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, apiCallback);
    }

    /**
     * Rejects a null deviceNumber with an ApiException that names the parameter, before any
     * request is built.
     */
    private Call cameraDeviceNumberGainGetValidateBeforeCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling cameraDeviceNumberGainGet(Async)");
        }
        return this.cameraDeviceNumberGainGetCall(deviceNumber, clientId, clientTransactionId, apiCallback);
    }

    /**
     * Reads the gain: an index into the gains list, or a value between gainmin and gainmax. Blocking; returns only the decoded body.
     */
    public IntegerResponse cameraDeviceNumberGainGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final ApiResponse<IntegerResponse> localVarResponse = this.cameraDeviceNumberGainGetWithHttpInfo(deviceNumber, clientId, clientTransactionId);
        return localVarResponse.getData();
    }

    /**
     * Builds the call with no callback and executes it on the current thread. It returns the
     * decoded IntegerResponse with the status and headers.
     */
    public ApiResponse<IntegerResponse> cameraDeviceNumberGainGetWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final Call localVarCall = this.cameraDeviceNumberGainGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
        final Type localVarReturnType = new TypeToken<IntegerResponse>() {}.getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Builds GET /camera/{device_number}/gain without executing it.
     */
    public Call cameraDeviceNumberGainGetCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        final String localVarPath = "/camera/{device_number}/gain".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final List<Pair> localVarQueryParams = new ArrayList<Pair>();
        final List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        final Map<String, String> localVarCookieParams = new HashMap<String, String>();
        final Map<String, Object> localVarFormParams = new HashMap<String, Object>();
        // GET endpoints send ClientID and ClientTransactionID as query parameters. A null value is
        // left out entirely rather than sent empty.
        if (clientId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientId));
        }
        if (clientTransactionId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
        }
        final String[] localVarAccepts = { "application/json", "text/plain" };
        final String localVarAccept = this.localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }
        final String[] localVarContentTypes = {};
        final String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }
        final String[] localVarAuthNames = {};
        // A null base lets the ApiClient use its own base path.
        return this.localVarApiClient.buildCall(null, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, apiCallback);
    }

    /**
     * Rejects a null deviceNumber with an ApiException that names the parameter, before any
     * request is built. The value fields may be null and are then left out of the form.
     */
    private Call cameraDeviceNumberGainPutValidateBeforeCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, @Nullable final Integer gain, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling cameraDeviceNumberGainPut(Async)");
        }
        return this.cameraDeviceNumberGainPutCall(deviceNumber, clientId, clientTransactionId, gain, apiCallback);
    }

    /**
     * Sets the gain: an index into the gains list, or a value between gainmin and gainmax. Blocking; returns only the decoded body.
     */
    public AlpacaResponse cameraDeviceNumberGainPut(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, @Nullable final Integer gain) throws ApiException {
        final ApiResponse<AlpacaResponse> localVarResponse = this.cameraDeviceNumberGainPutWithHttpInfo(deviceNumber, clientId, clientTransactionId, gain);
        return localVarResponse.getData();
    }

    /**
     * Builds the call with no callback and executes it on the current thread. It returns the
     * decoded AlpacaResponse with the status and headers.
     */
    public ApiResponse<AlpacaResponse> cameraDeviceNumberGainPutWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, @Nullable final Integer gain) throws ApiException {
        final Call localVarCall = this.cameraDeviceNumberGainPutValidateBeforeCall(deviceNumber, clientId, clientTransactionId, gain, null);
        final Type localVarReturnType = new TypeToken<AlpacaResponse>() {}.getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Builds PUT /camera/{device_number}/gain without executing it.
     */
    public Call cameraDeviceNumberGainPutCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, @Nullable final Integer gain, final ApiCallback apiCallback) throws ApiException {
        final String localVarPath = "/camera/{device_number}/gain".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final List<Pair> localVarQueryParams = new ArrayList<Pair>();
        final List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        final Map<String, String> localVarCookieParams = new HashMap<String, String>();
        final Map<String, Object> localVarFormParams = new HashMap<String, Object>();
        // PUT endpoints send every value in the form body; null values are left out.
        if (clientId != null) {
            localVarFormParams.put("ClientID", clientId);
        }
        if (clientTransactionId != null) {
            localVarFormParams.put("ClientTransactionID", clientTransactionId);
        }
        if (gain != null) {
            localVarFormParams.put("Gain", gain);
        }
        final String[] localVarAccepts = { "application/json", "text/plain" };
        final String localVarAccept = this.localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }
        final String[] localVarContentTypes = { "application/x-www-form-urlencoded" };
        final String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }
        final String[] localVarAuthNames = {};
        // A null base lets the ApiClient use its own base path.
        return this.localVarApiClient.buildCall(null, localVarPath, "PUT", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, apiCallback);
    }

    /**
     * Rejects a null deviceNumber with an ApiException that names the parameter, before any
     * request is built.
     */
    private Call cameraDeviceNumberGainmaxGetValidateBeforeCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling cameraDeviceNumberGainmaxGet(Async)");
        }
        return this.cameraDeviceNumberGainmaxGetCall(deviceNumber, clientId, clientTransactionId, apiCallback);
    }

    /**
     * Reads the largest gain value (numeric gain mode). Blocking; returns only the decoded body.
     */
    public IntegerResponse cameraDeviceNumberGainmaxGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final ApiResponse<IntegerResponse> localVarResponse = this.cameraDeviceNumberGainmaxGetWithHttpInfo(deviceNumber, clientId, clientTransactionId);
        return localVarResponse.getData();
    }

    /**
     * Builds the call with no callback and executes it on the current thread. It returns the
     * decoded IntegerResponse with the status and headers.
     */
    public ApiResponse<IntegerResponse> cameraDeviceNumberGainmaxGetWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final Call localVarCall = this.cameraDeviceNumberGainmaxGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
        final Type localVarReturnType = new TypeToken<IntegerResponse>() {}.getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Builds GET /camera/{device_number}/gainmax without executing it.
     */
    public Call cameraDeviceNumberGainmaxGetCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        final String localVarPath = "/camera/{device_number}/gainmax".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final List<Pair> localVarQueryParams = new ArrayList<Pair>();
        final List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        final Map<String, String> localVarCookieParams = new HashMap<String, String>();
        final Map<String, Object> localVarFormParams = new HashMap<String, Object>();
        // GET endpoints send ClientID and ClientTransactionID as query parameters. A null value is
        // left out entirely rather than sent empty.
        if (clientId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientId));
        }
        if (clientTransactionId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
        }
        final String[] localVarAccepts = { "application/json", "text/plain" };
        final String localVarAccept = this.localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }
        final String[] localVarContentTypes = {};
        final String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }
        final String[] localVarAuthNames = {};
        // A null base lets the ApiClient use its own base path.
        return this.localVarApiClient.buildCall(null, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, apiCallback);
    }

    /**
     * Rejects a null deviceNumber with an ApiException that names the parameter, before any
     * request is built.
     */
    private Call cameraDeviceNumberGainminGetValidateBeforeCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling cameraDeviceNumberGainminGet(Async)");
        }
        return this.cameraDeviceNumberGainminGetCall(deviceNumber, clientId, clientTransactionId, apiCallback);
    }

    /**
     * Reads the smallest gain value (numeric gain mode). Blocking; returns only the decoded body.
     */
    public IntegerResponse cameraDeviceNumberGainminGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final ApiResponse<IntegerResponse> localVarResponse = this.cameraDeviceNumberGainminGetWithHttpInfo(deviceNumber, clientId, clientTransactionId);
        return localVarResponse.getData();
    }

    /**
     * Builds the call with no callback and executes it on the current thread. It returns the
     * decoded IntegerResponse with the status and headers.
     */
    public ApiResponse<IntegerResponse> cameraDeviceNumberGainminGetWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final Call localVarCall = this.cameraDeviceNumberGainminGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
        final Type localVarReturnType = new TypeToken<IntegerResponse>() {}.getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Builds GET /camera/{device_number}/gainmin without executing it.
     */
    public Call cameraDeviceNumberGainminGetCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        final String localVarPath = "/camera/{device_number}/gainmin".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final List<Pair> localVarQueryParams = new ArrayList<Pair>();
        final List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        final Map<String, String> localVarCookieParams = new HashMap<String, String>();
        final Map<String, Object> localVarFormParams = new HashMap<String, Object>();
        // GET endpoints send ClientID and ClientTransactionID as query parameters. A null value is
        // left out entirely rather than sent empty.
        if (clientId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientId));
        }
        if (clientTransactionId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
        }
        final String[] localVarAccepts = { "application/json", "text/plain" };
        final String localVarAccept = this.localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }
        final String[] localVarContentTypes = {};
        final String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }
        final String[] localVarAuthNames = {};
        // A null base lets the ApiClient use its own base path.
        return this.localVarApiClient.buildCall(null, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, apiCallback);
    }

    /**
     * Rejects a null deviceNumber with an ApiException that names the parameter, before any
     * request is built.
     */
    private Call cameraDeviceNumberGainsGetValidateBeforeCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling cameraDeviceNumberGainsGet(Async)");
        }
        return this.cameraDeviceNumberGainsGetCall(deviceNumber, clientId, clientTransactionId, apiCallback);
    }

    /**
     * Reads the gain names (gain given as a list). Blocking; returns only the decoded body.
     */
    public StringArrayResponse cameraDeviceNumberGainsGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final ApiResponse<StringArrayResponse> localVarResponse = this.cameraDeviceNumberGainsGetWithHttpInfo(deviceNumber, clientId, clientTransactionId);
        return localVarResponse.getData();
    }

    /**
     * Builds the call with no callback and executes it on the current thread. It returns the
     * decoded StringArrayResponse with the status and headers.
     */
    public ApiResponse<StringArrayResponse> cameraDeviceNumberGainsGetWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final Call localVarCall = this.cameraDeviceNumberGainsGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
        final Type localVarReturnType = new TypeToken<StringArrayResponse>() {}.getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Builds GET /camera/{device_number}/gains without executing it.
     */
    public Call cameraDeviceNumberGainsGetCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        final String localVarPath = "/camera/{device_number}/gains".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final List<Pair> localVarQueryParams = new ArrayList<Pair>();
        final List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        final Map<String, String> localVarCookieParams = new HashMap<String, String>();
        final Map<String, Object> localVarFormParams = new HashMap<String, Object>();
        // GET endpoints send ClientID and ClientTransactionID as query parameters. A null value is
        // left out entirely rather than sent empty.
        if (clientId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientId));
        }
        if (clientTransactionId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
        }
        final String[] localVarAccepts = { "application/json", "text/plain" };
        final String localVarAccept = this.localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }
        final String[] localVarContentTypes = {};
        final String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }
        final String[] localVarAuthNames = {};
        // A null base lets the ApiClient use its own base path.
        return this.localVarApiClient.buildCall(null, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, apiCallback);
    }

    /**
     * Rejects a null deviceNumber with an ApiException that names the parameter, before any
     * request is built.
     */
    private Call cameraDeviceNumberImagereadyGetValidateBeforeCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling cameraDeviceNumberImagereadyGet(Async)");
        }
        return this.cameraDeviceNumberImagereadyGetCall(deviceNumber, clientId, clientTransactionId, apiCallback);
    }

    /**
     * Reads whether an image is ready to download. Blocking; returns only the decoded body.
     */
    public BooleanResponse cameraDeviceNumberImagereadyGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final ApiResponse<BooleanResponse> localVarResponse = this.cameraDeviceNumberImagereadyGetWithHttpInfo(deviceNumber, clientId, clientTransactionId);
        return localVarResponse.getData();
    }

    /**
     * Builds the call with no callback and executes it on the current thread. It returns the
     * decoded BooleanResponse with the status and headers.
     */
    public ApiResponse<BooleanResponse> cameraDeviceNumberImagereadyGetWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final Call localVarCall = this.cameraDeviceNumberImagereadyGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
        final Type localVarReturnType = new TypeToken<BooleanResponse>() {}.getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Builds GET /camera/{device_number}/imageready without executing it.
     */
    public Call cameraDeviceNumberImagereadyGetCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        final String localVarPath = "/camera/{device_number}/imageready".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final List<Pair> localVarQueryParams = new ArrayList<Pair>();
        final List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        final Map<String, String> localVarCookieParams = new HashMap<String, String>();
        final Map<String, Object> localVarFormParams = new HashMap<String, Object>();
        // GET endpoints send ClientID and ClientTransactionID as query parameters. A null value is
        // left out entirely rather than sent empty.
        if (clientId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientId));
        }
        if (clientTransactionId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
        }
        final String[] localVarAccepts = { "application/json", "text/plain" };
        final String localVarAccept = this.localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }
        final String[] localVarContentTypes = {};
        final String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }
        final String[] localVarAuthNames = {};
        // A null base lets the ApiClient use its own base path.
        return this.localVarApiClient.buildCall(null, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, apiCallback);
    }

    /**
     * Rejects a null deviceNumber with an ApiException that names the parameter, before any
     * request is built.
     */
    private Call cameraDeviceNumberReadoutmodeGetValidateBeforeCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling cameraDeviceNumberReadoutmodeGet(Async)");
        }
        return this.cameraDeviceNumberReadoutmodeGetCall(deviceNumber, clientId, clientTransactionId, apiCallback);
    }

    /**
     * Reads the readout mode, an index into the readout modes. Blocking; returns only the decoded body.
     */
    public IntegerResponse cameraDeviceNumberReadoutmodeGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final ApiResponse<IntegerResponse> localVarResponse = this.cameraDeviceNumberReadoutmodeGetWithHttpInfo(deviceNumber, clientId, clientTransactionId);
        return localVarResponse.getData();
    }

    /**
     * Builds the call with no callback and executes it on the current thread. It returns the
     * decoded IntegerResponse with the status and headers.
     */
    public ApiResponse<IntegerResponse> cameraDeviceNumberReadoutmodeGetWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final Call localVarCall = this.cameraDeviceNumberReadoutmodeGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
        final Type localVarReturnType = new TypeToken<IntegerResponse>() {}.getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Builds GET /camera/{device_number}/readoutmode without executing it.
     */
    public Call cameraDeviceNumberReadoutmodeGetCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        final String localVarPath = "/camera/{device_number}/readoutmode".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final List<Pair> localVarQueryParams = new ArrayList<Pair>();
        final List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        final Map<String, String> localVarCookieParams = new HashMap<String, String>();
        final Map<String, Object> localVarFormParams = new HashMap<String, Object>();
        // GET endpoints send ClientID and ClientTransactionID as query parameters. A null value is
        // left out entirely rather than sent empty.
        if (clientId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientId));
        }
        if (clientTransactionId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
        }
        final String[] localVarAccepts = { "application/json", "text/plain" };
        final String localVarAccept = this.localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }
        final String[] localVarContentTypes = {};
        final String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }
        final String[] localVarAuthNames = {};
        // A null base lets the ApiClient use its own base path.
        return this.localVarApiClient.buildCall(null, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, apiCallback);
    }

    /**
     * Rejects a null deviceNumber with an ApiException that names the parameter, before any
     * request is built. The value fields may be null and are then left out of the form.
     */
    private Call cameraDeviceNumberReadoutmodePutValidateBeforeCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, @Nullable final Integer readoutMode, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling cameraDeviceNumberReadoutmodePut(Async)");
        }
        return this.cameraDeviceNumberReadoutmodePutCall(deviceNumber, clientId, clientTransactionId, readoutMode, apiCallback);
    }

    /**
     * Sets the readout mode, an index into the readout modes. Blocking; returns only the decoded body.
     */
    public AlpacaResponse cameraDeviceNumberReadoutmodePut(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, @Nullable final Integer readoutMode) throws ApiException {
        final ApiResponse<AlpacaResponse> localVarResponse = this.cameraDeviceNumberReadoutmodePutWithHttpInfo(deviceNumber, clientId, clientTransactionId, readoutMode);
        return localVarResponse.getData();
    }

    /**
     * Builds the call with no callback and executes it on the current thread. It returns the
     * decoded AlpacaResponse with the status and headers.
     */
    public ApiResponse<AlpacaResponse> cameraDeviceNumberReadoutmodePutWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, @Nullable final Integer readoutMode) throws ApiException {
        final Call localVarCall = this.cameraDeviceNumberReadoutmodePutValidateBeforeCall(deviceNumber, clientId, clientTransactionId, readoutMode, null);
        final Type localVarReturnType = new TypeToken<AlpacaResponse>() {}.getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Builds PUT /camera/{device_number}/readoutmode without executing it.
     */
    public Call cameraDeviceNumberReadoutmodePutCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, @Nullable final Integer readoutMode, final ApiCallback apiCallback) throws ApiException {
        final String localVarPath = "/camera/{device_number}/readoutmode".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final List<Pair> localVarQueryParams = new ArrayList<Pair>();
        final List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        final Map<String, String> localVarCookieParams = new HashMap<String, String>();
        final Map<String, Object> localVarFormParams = new HashMap<String, Object>();
        // PUT endpoints send every value in the form body; null values are left out.
        if (clientId != null) {
            localVarFormParams.put("ClientID", clientId);
        }
        if (clientTransactionId != null) {
            localVarFormParams.put("ClientTransactionID", clientTransactionId);
        }
        if (readoutMode != null) {
            localVarFormParams.put("ReadoutMode", readoutMode);
        }
        final String[] localVarAccepts = { "application/json", "text/plain" };
        final String localVarAccept = this.localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }
        final String[] localVarContentTypes = { "application/x-www-form-urlencoded" };
        final String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }
        final String[] localVarAuthNames = {};
        // A null base lets the ApiClient use its own base path.
        return this.localVarApiClient.buildCall(null, localVarPath, "PUT", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, apiCallback);
    }

    /**
     * Rejects a null deviceNumber with an ApiException that names the parameter, before any
     * request is built.
     */
    private Call cameraDeviceNumberReadoutmodesGetValidateBeforeCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling cameraDeviceNumberReadoutmodesGet(Async)");
        }
        return this.cameraDeviceNumberReadoutmodesGetCall(deviceNumber, clientId, clientTransactionId, apiCallback);
    }

    /**
     * Reads the names of the readout modes. Blocking; returns only the decoded body.
     */
    public StringArrayResponse cameraDeviceNumberReadoutmodesGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final ApiResponse<StringArrayResponse> localVarResponse = this.cameraDeviceNumberReadoutmodesGetWithHttpInfo(deviceNumber, clientId, clientTransactionId);
        return localVarResponse.getData();
    }

    /**
     * Builds the call with no callback and executes it on the current thread. It returns the
     * decoded StringArrayResponse with the status and headers.
     */
    public ApiResponse<StringArrayResponse> cameraDeviceNumberReadoutmodesGetWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final Call localVarCall = this.cameraDeviceNumberReadoutmodesGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
        final Type localVarReturnType = new TypeToken<StringArrayResponse>() {}.getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Builds GET /camera/{device_number}/readoutmodes without executing it.
     */
    public Call cameraDeviceNumberReadoutmodesGetCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        final String localVarPath = "/camera/{device_number}/readoutmodes".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final List<Pair> localVarQueryParams = new ArrayList<Pair>();
        final List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        final Map<String, String> localVarCookieParams = new HashMap<String, String>();
        final Map<String, Object> localVarFormParams = new HashMap<String, Object>();
        // GET endpoints send ClientID and ClientTransactionID as query parameters. A null value is
        // left out entirely rather than sent empty.
        if (clientId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientId));
        }
        if (clientTransactionId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
        }
        final String[] localVarAccepts = { "application/json", "text/plain" };
        final String localVarAccept = this.localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }
        final String[] localVarContentTypes = {};
        final String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }
        final String[] localVarAuthNames = {};
        // A null base lets the ApiClient use its own base path.
        return this.localVarApiClient.buildCall(null, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, apiCallback);
    }

    /**
     * Rejects a null deviceNumber with an ApiException that names the parameter, before any
     * request is built.
     */
    private Call cameraDeviceNumberSetccdtemperatureGetValidateBeforeCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling cameraDeviceNumberSetccdtemperatureGet(Async)");
        }
        return this.cameraDeviceNumberSetccdtemperatureGetCall(deviceNumber, clientId, clientTransactionId, apiCallback);
    }

    /**
     * Reads the cooler's target temperature in degrees Celsius. Blocking; returns only the decoded body.
     */
    public DoubleResponse cameraDeviceNumberSetccdtemperatureGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final ApiResponse<DoubleResponse> localVarResponse = this.cameraDeviceNumberSetccdtemperatureGetWithHttpInfo(deviceNumber, clientId, clientTransactionId);
        return localVarResponse.getData();
    }

    /**
     * Builds the call with no callback and executes it on the current thread. It returns the
     * decoded DoubleResponse with the status and headers.
     */
    public ApiResponse<DoubleResponse> cameraDeviceNumberSetccdtemperatureGetWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final Call localVarCall = this.cameraDeviceNumberSetccdtemperatureGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
        final Type localVarReturnType = new TypeToken<DoubleResponse>() {}.getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Builds GET /camera/{device_number}/setccdtemperature without executing it.
     */
    public Call cameraDeviceNumberSetccdtemperatureGetCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        final String localVarPath = "/camera/{device_number}/setccdtemperature".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final List<Pair> localVarQueryParams = new ArrayList<Pair>();
        final List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        final Map<String, String> localVarCookieParams = new HashMap<String, String>();
        final Map<String, Object> localVarFormParams = new HashMap<String, Object>();
        // GET endpoints send ClientID and ClientTransactionID as query parameters. A null value is
        // left out entirely rather than sent empty.
        if (clientId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientId));
        }
        if (clientTransactionId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
        }
        final String[] localVarAccepts = { "application/json", "text/plain" };
        final String localVarAccept = this.localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }
        final String[] localVarContentTypes = {};
        final String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }
        final String[] localVarAuthNames = {};
        // A null base lets the ApiClient use its own base path.
        return this.localVarApiClient.buildCall(null, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, apiCallback);
    }

    /**
     * Rejects a null deviceNumber with an ApiException that names the parameter, before any
     * request is built. The value fields may be null and are then left out of the form.
     */
    private Call cameraDeviceNumberSetccdtemperaturePutValidateBeforeCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, @Nullable final BigDecimal setCCDTemperature, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling cameraDeviceNumberSetccdtemperaturePut(Async)");
        }
        return this.cameraDeviceNumberSetccdtemperaturePutCall(deviceNumber, clientId, clientTransactionId, setCCDTemperature, apiCallback);
    }

    /**
     * Sets the cooler's target temperature in degrees Celsius. Blocking; returns only the decoded body.
     */
    public AlpacaResponse cameraDeviceNumberSetccdtemperaturePut(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, @Nullable final BigDecimal setCCDTemperature) throws ApiException {
        final ApiResponse<AlpacaResponse> localVarResponse = this.cameraDeviceNumberSetccdtemperaturePutWithHttpInfo(deviceNumber, clientId, clientTransactionId, setCCDTemperature);
        return localVarResponse.getData();
    }

    /**
     * Builds the call with no callback and executes it on the current thread. It returns the
     * decoded AlpacaResponse with the status and headers.
     */
    public ApiResponse<AlpacaResponse> cameraDeviceNumberSetccdtemperaturePutWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, @Nullable final BigDecimal setCCDTemperature) throws ApiException {
        final Call localVarCall = this.cameraDeviceNumberSetccdtemperaturePutValidateBeforeCall(deviceNumber, clientId, clientTransactionId, setCCDTemperature, null);
        final Type localVarReturnType = new TypeToken<AlpacaResponse>() {}.getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Builds PUT /camera/{device_number}/setccdtemperature without executing it.
     */
    public Call cameraDeviceNumberSetccdtemperaturePutCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, @Nullable final BigDecimal setCCDTemperature, final ApiCallback apiCallback) throws ApiException {
        final String localVarPath = "/camera/{device_number}/setccdtemperature".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final List<Pair> localVarQueryParams = new ArrayList<Pair>();
        final List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        final Map<String, String> localVarCookieParams = new HashMap<String, String>();
        final Map<String, Object> localVarFormParams = new HashMap<String, Object>();
        // PUT endpoints send every value in the form body; null values are left out.
        if (clientId != null) {
            localVarFormParams.put("ClientID", clientId);
        }
        if (clientTransactionId != null) {
            localVarFormParams.put("ClientTransactionID", clientTransactionId);
        }
        if (setCCDTemperature != null) {
            localVarFormParams.put("SetCCDTemperature", setCCDTemperature);
        }
        final String[] localVarAccepts = { "application/json", "text/plain" };
        final String localVarAccept = this.localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }
        final String[] localVarContentTypes = { "application/x-www-form-urlencoded" };
        final String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }
        final String[] localVarAuthNames = {};
        // A null base lets the ApiClient use its own base path.
        return this.localVarApiClient.buildCall(null, localVarPath, "PUT", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, apiCallback);
    }

    /**
     * Rejects a null deviceNumber with an ApiException that names the parameter, before any
     * request is built. The value fields may be null and are then left out of the form.
     */
    private Call cameraDeviceNumberStartexposurePutValidateBeforeCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, @Nullable final BigDecimal duration, @Nullable final Boolean light, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling cameraDeviceNumberStartexposurePut(Async)");
        }
        return this.cameraDeviceNumberStartexposurePutCall(deviceNumber, clientId, clientTransactionId, duration, light, apiCallback);
    }

    /**
     * Starts an exposure of the given seconds; light false takes a dark frame. Blocking; returns only the decoded body.
     */
    public AlpacaResponse cameraDeviceNumberStartexposurePut(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, @Nullable final BigDecimal duration, @Nullable final Boolean light) throws ApiException {
        final ApiResponse<AlpacaResponse> localVarResponse = this.cameraDeviceNumberStartexposurePutWithHttpInfo(deviceNumber, clientId, clientTransactionId, duration, light);
        return localVarResponse.getData();
    }

    /**
     * Builds the call with no callback and executes it on the current thread. It returns the
     * decoded AlpacaResponse with the status and headers.
     */
    public ApiResponse<AlpacaResponse> cameraDeviceNumberStartexposurePutWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, @Nullable final BigDecimal duration, @Nullable final Boolean light) throws ApiException {
        final Call localVarCall = this.cameraDeviceNumberStartexposurePutValidateBeforeCall(deviceNumber, clientId, clientTransactionId, duration, light, null);
        final Type localVarReturnType = new TypeToken<AlpacaResponse>() {}.getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Builds PUT /camera/{device_number}/startexposure without executing it.
     */
    public Call cameraDeviceNumberStartexposurePutCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, @Nullable final BigDecimal duration, @Nullable final Boolean light, final ApiCallback apiCallback) throws ApiException {
        final String localVarPath = "/camera/{device_number}/startexposure".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final List<Pair> localVarQueryParams = new ArrayList<Pair>();
        final List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        final Map<String, String> localVarCookieParams = new HashMap<String, String>();
        final Map<String, Object> localVarFormParams = new HashMap<String, Object>();
        // PUT endpoints send every value in the form body; null values are left out.
        if (clientId != null) {
            localVarFormParams.put("ClientID", clientId);
        }
        if (clientTransactionId != null) {
            localVarFormParams.put("ClientTransactionID", clientTransactionId);
        }
        if (duration != null) {
            localVarFormParams.put("Duration", duration);
        }
        if (light != null) {
            localVarFormParams.put("Light", light);
        }
        final String[] localVarAccepts = { "application/json", "text/plain" };
        final String localVarAccept = this.localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }
        final String[] localVarContentTypes = { "application/x-www-form-urlencoded" };
        final String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }
        final String[] localVarAuthNames = {};
        // A null base lets the ApiClient use its own base path.
        return this.localVarApiClient.buildCall(null, localVarPath, "PUT", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, apiCallback);
    }

    /**
     * Rejects a null deviceNumber with an ApiException that names the parameter, before any
     * request is built.
     */
    private Call cameraDeviceNumberStopexposurePutValidateBeforeCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling cameraDeviceNumberStopexposurePut(Async)");
        }
        return this.cameraDeviceNumberStopexposurePutCall(deviceNumber, clientId, clientTransactionId, apiCallback);
    }

    /**
     * Stops the current exposure early; the image read so far is kept. Blocking; returns only the decoded body.
     */
    public AlpacaResponse cameraDeviceNumberStopexposurePut(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final ApiResponse<AlpacaResponse> localVarResponse = this.cameraDeviceNumberStopexposurePutWithHttpInfo(deviceNumber, clientId, clientTransactionId);
        return localVarResponse.getData();
    }

    /**
     * Builds the call with no callback and executes it on the current thread. It returns the
     * decoded AlpacaResponse with the status and headers.
     */
    public ApiResponse<AlpacaResponse> cameraDeviceNumberStopexposurePutWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final Call localVarCall = this.cameraDeviceNumberStopexposurePutValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
        final Type localVarReturnType = new TypeToken<AlpacaResponse>() {}.getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Builds PUT /camera/{device_number}/stopexposure without executing it.
     */
    public Call cameraDeviceNumberStopexposurePutCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        final String localVarPath = "/camera/{device_number}/stopexposure".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final List<Pair> localVarQueryParams = new ArrayList<Pair>();
        final List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        final Map<String, String> localVarCookieParams = new HashMap<String, String>();
        final Map<String, Object> localVarFormParams = new HashMap<String, Object>();
        // PUT endpoints send every value in the form body; null values are left out.
        if (clientId != null) {
            localVarFormParams.put("ClientID", clientId);
        }
        if (clientTransactionId != null) {
            localVarFormParams.put("ClientTransactionID", clientTransactionId);
        }
        final String[] localVarAccepts = { "application/json", "text/plain" };
        final String localVarAccept = this.localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }
        final String[] localVarContentTypes = { "application/x-www-form-urlencoded" };
        final String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }
        final String[] localVarAuthNames = {};
        // A null base lets the ApiClient use its own base path.
        return this.localVarApiClient.buildCall(null, localVarPath, "PUT", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, apiCallback);
    }

    /**
     * Rejects a null deviceNumber with an ApiException that names the parameter, before any
     * request is built.
     */
    private Call cameraDeviceNumberSubexposuredurationGetValidateBeforeCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling cameraDeviceNumberSubexposuredurationGet(Async)");
        }
        return this.cameraDeviceNumberSubexposuredurationGetCall(deviceNumber, clientId, clientTransactionId, apiCallback);
    }

    /**
     * Reads the sub-exposure duration in seconds. Blocking; returns only the decoded body.
     */
    public DoubleResponse cameraDeviceNumberSubexposuredurationGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final ApiResponse<DoubleResponse> localVarResponse = this.cameraDeviceNumberSubexposuredurationGetWithHttpInfo(deviceNumber, clientId, clientTransactionId);
        return localVarResponse.getData();
    }

    /**
     * Builds the call with no callback and executes it on the current thread. It returns the
     * decoded DoubleResponse with the status and headers.
     */
    public ApiResponse<DoubleResponse> cameraDeviceNumberSubexposuredurationGetWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final Call localVarCall = this.cameraDeviceNumberSubexposuredurationGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
        final Type localVarReturnType = new TypeToken<DoubleResponse>() {}.getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Builds GET /camera/{device_number}/subexposureduration without executing it.
     */
    public Call cameraDeviceNumberSubexposuredurationGetCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        final String localVarPath = "/camera/{device_number}/subexposureduration".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final List<Pair> localVarQueryParams = new ArrayList<Pair>();
        final List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        final Map<String, String> localVarCookieParams = new HashMap<String, String>();
        final Map<String, Object> localVarFormParams = new HashMap<String, Object>();
        // GET endpoints send ClientID and ClientTransactionID as query parameters. A null value is
        // left out entirely rather than sent empty.
        if (clientId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientId));
        }
        if (clientTransactionId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
        }
        final String[] localVarAccepts = { "application/json", "text/plain" };
        final String localVarAccept = this.localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }
        final String[] localVarContentTypes = {};
        final String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }
        final String[] localVarAuthNames = {};
        // A null base lets the ApiClient use its own base path.
        return this.localVarApiClient.buildCall(null, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, apiCallback);
    }

    /**
     * Rejects a null deviceNumber with an ApiException that names the parameter, before any
     * request is built. The value fields may be null and are then left out of the form.
     */
    private Call cameraDeviceNumberSubexposuredurationPutValidateBeforeCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, @Nullable final BigDecimal subExposureDuration, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling cameraDeviceNumberSubexposuredurationPut(Async)");
        }
        return this.cameraDeviceNumberSubexposuredurationPutCall(deviceNumber, clientId, clientTransactionId, subExposureDuration, apiCallback);
    }

    /**
     * Sets the sub-exposure duration in seconds. Blocking; returns only the decoded body.
     */
    public AlpacaResponse cameraDeviceNumberSubexposuredurationPut(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, @Nullable final BigDecimal subExposureDuration) throws ApiException {
        final ApiResponse<AlpacaResponse> localVarResponse = this.cameraDeviceNumberSubexposuredurationPutWithHttpInfo(deviceNumber, clientId, clientTransactionId, subExposureDuration);
        return localVarResponse.getData();
    }

    /**
     * Builds the call with no callback and executes it on the current thread. It returns the
     * decoded AlpacaResponse with the status and headers.
     */
    public ApiResponse<AlpacaResponse> cameraDeviceNumberSubexposuredurationPutWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, @Nullable final BigDecimal subExposureDuration) throws ApiException {
        final Call localVarCall = this.cameraDeviceNumberSubexposuredurationPutValidateBeforeCall(deviceNumber, clientId, clientTransactionId, subExposureDuration, null);
        final Type localVarReturnType = new TypeToken<AlpacaResponse>() {}.getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Builds PUT /camera/{device_number}/subexposureduration without executing it.
     */
    public Call cameraDeviceNumberSubexposuredurationPutCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, @Nullable final BigDecimal subExposureDuration, final ApiCallback apiCallback) throws ApiException {
        final String localVarPath = "/camera/{device_number}/subexposureduration".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final List<Pair> localVarQueryParams = new ArrayList<Pair>();
        final List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        final Map<String, String> localVarCookieParams = new HashMap<String, String>();
        final Map<String, Object> localVarFormParams = new HashMap<String, Object>();
        // PUT endpoints send every value in the form body; null values are left out.
        if (clientId != null) {
            localVarFormParams.put("ClientID", clientId);
        }
        if (clientTransactionId != null) {
            localVarFormParams.put("ClientTransactionID", clientTransactionId);
        }
        if (subExposureDuration != null) {
            localVarFormParams.put("SubExposureDuration", subExposureDuration);
        }
        final String[] localVarAccepts = { "application/json", "text/plain" };
        final String localVarAccept = this.localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }
        final String[] localVarContentTypes = { "application/x-www-form-urlencoded" };
        final String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }
        final String[] localVarAuthNames = {};
        // A null base lets the ApiClient use its own base path.
        return this.localVarApiClient.buildCall(null, localVarPath, "PUT", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, apiCallback);
    }
}
