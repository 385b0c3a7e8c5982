/*
 * Wraps the cover-calibrator device endpoints of an HTTP API as blocking and callback-driven Java
 * calls that share one ApiClient. Each endpoint has four public entry points. A plain method
 * returns only the decoded body. A WithHttpInfo method returns the full ApiResponse. An Async
 * method hands the decoded result to an ApiCallback. A Call method builds the okhttp Call without
 * sending it. The plain method goes through WithHttpInfo, and both WithHttpInfo and Async pass
 * through a private check that rejects a null device number before the Call builder runs. GET
 * endpoints send the optional client identifiers as query parameters, and PUT endpoints send them
 * as a url-encoded form.
 */
package com.norvelin.alpaca.api;

import com.google.gson.reflect.TypeToken;
import com.norvelin.alpaca.ApiCallback;
import com.norvelin.alpaca.ApiClient;
import com.norvelin.alpaca.ApiException;
import com.norvelin.alpaca.ApiResponse;
import com.norvelin.alpaca.Configuration;
import com.norvelin.alpaca.Pair;
import com.norvelin.alpaca.model.AlpacaResponse;
import com.norvelin.alpaca.model.BooleanResponse;
import com.norvelin.alpaca.model.CalibratorStatusResponse;
import com.norvelin.alpaca.model.CoverStatusResponse;
import com.norvelin.alpaca.model.IntegerResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import okhttp3.Call;

/**
 * Holds the client and optional base URL that every request builder below reads each time it
 * builds a Call, so a change made through the setters applies to every Call built afterwards.
 */
public class CoverCalibratorSpecificMethodsApi {
    /**
     * When non-null, this is handed to buildCall as the base path instead of null; setting it back
     * to null restores passing null.
     */
    private String localCustomBaseUrl;
    /**
     * Serialises parameters, selects headers, and builds and executes every Call in this class. It
     * must be non-null before any endpoint is used, because each builder dereferences it.
     */
    private ApiClient localVarApiClient;
    private int localHostIndex;

    /**
     * Reads the client from Configuration.getDefaultApiClient() once, at construction; replacing
     * the configured default afterwards does not change the client stored here.
     */
    public CoverCalibratorSpecificMethodsApi() {
        this(Configuration.getDefaultApiClient());
    }

    /**
     * Stores the given client as is; a null client is not rejected here and only fails when a
     * builder first calls it.
     */
    public CoverCalibratorSpecificMethodsApi(final ApiClient apiClient) {
        this.localVarApiClient = apiClient;
    }

    public ApiClient getApiClient() {
        return this.localVarApiClient;
    }

    /**
     * Builds and executions that start after this call use the new client; a Call that already
     * exists is not rebuilt.
     */
    public void setApiClient(final ApiClient apiClient) {
        this.localVarApiClient = apiClient;
    }

    public int getHostIndex() {
        return this.localHostIndex;
    }

    public void setHostIndex(final int hostIndex) {
        this.localHostIndex = hostIndex;
    }

    public String getCustomBaseUrl() {
        return this.localCustomBaseUrl;
    }

    /**
     * Setting null makes later builders pass a null base path to buildCall again.
     */
    public void setCustomBaseUrl(final String customBaseUrl) {
        this.localCustomBaseUrl = customBaseUrl;
    }

    /**
     * Guards the brightness read. The null check turns a missing device number into an
     * ApiException that names the operation, instead of the NullPointerException that
     * deviceNumber.toString() would raise inside the builder. The callback passes through
     * unchanged; synchronous callers pass null.
     */
    private Call covercalibratorDeviceNumberBrightnessGetValidateBeforeCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling covercalibratorDeviceNumberBrightnessGet(Async)");
        }
        return this.covercalibratorDeviceNumberBrightnessGetCall(deviceNumber, clientId, clientTransactionId, apiCallback);
    }

    /**
     * Same device-number guard for the calibrator-changing read. The two client identifiers may be
     * null and are not checked, because the builder simply omits them.
     */
    private Call covercalibratorDeviceNumberCalibratorchangingGetValidateBeforeCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling covercalibratorDeviceNumberCalibratorchangingGet(Async)");
        }
        return this.covercalibratorDeviceNumberCalibratorchangingGetCall(deviceNumber, clientId, clientTransactionId, apiCallback);
    }

    /**
     * Guard for the calibrator-off PUT. Only the device number is required; the method throws
     * before any Call object exists, so nothing is built or queued on failure.
     */
    private Call covercalibratorDeviceNumberCalibratoroffPutValidateBeforeCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling covercalibratorDeviceNumberCalibratoroffPut(Async)");
        }
        return this.covercalibratorDeviceNumberCalibratoroffPutCall(deviceNumber, clientId, clientTransactionId, apiCallback);
    }

    /**
     * Guard for the calibrator-on PUT. It has one parameter more than the others, brightness,
     * which like the identifiers is optional and is not range-checked here or in the builder.
     */
    private Call covercalibratorDeviceNumberCalibratoronPutValidateBeforeCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, @Nullable final Integer brightness, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling covercalibratorDeviceNumberCalibratoronPut(Async)");
        }
        return this.covercalibratorDeviceNumberCalibratoronPutCall(deviceNumber, clientId, clientTransactionId, brightness, apiCallback);
    }

    /**
     * Guard for the calibrator-state read; it rejects a null device number and otherwise delegates
     * straight to the Call builder with the same arguments.
     */
    private Call covercalibratorDeviceNumberCalibratorstateGetValidateBeforeCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling covercalibratorDeviceNumberCalibratorstateGet(Async)");
        }
        return this.covercalibratorDeviceNumberCalibratorstateGetCall(deviceNumber, clientId, clientTransactionId, apiCallback);
    }

    /**
     * Guard for the close-cover PUT; a null device number raises ApiException here, so the
     * builder's toString call never sees null.
     */
    private Call covercalibratorDeviceNumberClosecoverPutValidateBeforeCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling covercalibratorDeviceNumberClosecoverPut(Async)");
        }
        return this.covercalibratorDeviceNumberClosecoverPutCall(deviceNumber, clientId, clientTransactionId, apiCallback);
    }

    /**
     * Guard for the cover-moving read; it follows the same pattern, with a required device number
     * and the identifiers passed through as given.
     */
    private Call covercalibratorDeviceNumberCovermovingGetValidateBeforeCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling covercalibratorDeviceNumberCovermovingGet(Async)");
        }
        return this.covercalibratorDeviceNumberCovermovingGetCall(deviceNumber, clientId, clientTransactionId, apiCallback);
    }

    /**
     * Guard for the cover-state read; the exception message names the Async form, but synchronous
     * callers reach it too through the WithHttpInfo method.
     */
    private Call covercalibratorDeviceNumberCoverstateGetValidateBeforeCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling covercalibratorDeviceNumberCoverstateGet(Async)");
        }
        return this.covercalibratorDeviceNumberCoverstateGetCall(deviceNumber, clientId, clientTransactionId, apiCallback);
    }

    /**
     * Guard for the halt-cover PUT; it is the only validation step between the public entry points
     * and the request builder.
     */
    private Call covercalibratorDeviceNumberHaltcoverPutValidateBeforeCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling covercalibratorDeviceNumberHaltcoverPut(Async)");
        }
        return this.covercalibratorDeviceNumberHaltcoverPutCall(deviceNumber, clientId, clientTransactionId, apiCallback);
    }

    /**
     * Guard for the maximum-brightness read; it checks the device number only and passes the
     * callback through to the builder.
     */
    private Call covercalibratorDeviceNumberMaxbrightnessGetValidateBeforeCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling covercalibratorDeviceNumberMaxbrightnessGet(Async)");
        }
        return this.covercalibratorDeviceNumberMaxbrightnessGetCall(deviceNumber, clientId, clientTransactionId, apiCallback);
    }

    /**
     * Guard for the open-cover PUT; it rejects a null device number before building the request.
     */
    private Call covercalibratorDeviceNumberOpencoverPutValidateBeforeCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling covercalibratorDeviceNumberOpencoverPut(Async)");
        }
        return this.covercalibratorDeviceNumberOpencoverPutCall(deviceNumber, clientId, clientTransactionId, apiCallback);
    }

    /**
     * Blocking read of the current brightness. It unwraps getData from the WithHttpInfo result, so
     * the status code and headers are dropped. Any ApiException from validation or execution
     * propagates to the caller.
     */
    public IntegerResponse covercalibratorDeviceNumberBrightnessGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        return this.covercalibratorDeviceNumberBrightnessGetWithHttpInfo(deviceNumber, clientId, clientTransactionId).getData();
    }

    /**
     * Builds the Call with the callback attached, queues it through executeAsync, and returns that
     * same Call so the caller can cancel it. A null device number throws ApiException here, before
     * anything is queued.
     */
    public Call covercalibratorDeviceNumberBrightnessGetAsync(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback<IntegerResponse> apiCallback) throws ApiException {
        final Call localVarCall = this.covercalibratorDeviceNumberBrightnessGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, apiCallback);
        // The anonymous TypeToken subclass keeps the generic type available at runtime, so the
        // client can decode the body as IntegerResponse.
        final Type localVarReturnType = new TypeToken<IntegerResponse>() {}.getType();
        this.localVarApiClient.executeAsync(localVarCall, localVarReturnType, apiCallback);
        return localVarCall;
    }

    /**
     * Assembles the brightness GET without sending it. With deviceNumber 2, clientId 5 and
     * clientTransactionId null, the path is /covercalibrator/2/brightness and the query list holds
     * only ClientID; the transaction id is left out entirely.
     */
    public Call covercalibratorDeviceNumberBrightnessGetCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        // This stays null unless a custom base URL has been set; buildCall receives whichever
        // value results.
        String basePath = null;
        final String customBaseUrl = this.localCustomBaseUrl;
        if (customBaseUrl != null) {
            basePath = customBaseUrl;
        }
        // deviceNumber must be non-null here. Its decimal text is escaped before it replaces the
        // single {device_number} placeholder in the template.
        final String localVarPath = "/covercalibrator/{device_number}/brightness".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        // On this GET path only the query list and header map receive entries; the collection,
        // cookie and form containers stay empty but are still passed to buildCall.
        final List<Pair> localVarQueryParams = new ArrayList<Pair>();
        final ArrayList<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        final HashMap<String, String> localVarCookieParams = new HashMap<String, String>();
        final HashMap<String, Object> localVarFormParams = new HashMap<String, Object>();
        // Optional identifiers are added only when non-null, so an omitted value sends no
        // parameter at all rather than an empty one.
        if (clientId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientId));
        }
        if (clientTransactionId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
        }
        // Both JSON and plain text are offered. The client picks the Accept value, and a null pick
        // leaves the header unset.
        final String[] localVarAccepts = { "application/json", "text/plain" };
        final String localVarAccept = this.localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }
        // No content type is offered because this GET carries no body; the null check keeps
        // Content-Type out if the client chooses none.
        final String[] localVarContentTypes = {};
        final String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }
        // An empty list means no authentication scheme is named for this request.
        final String[] localVarAuthNames = {};
        // The null argument in the body position means no explicit request body is sent.
        return this.localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, apiCallback);
    }

    /**
     * Blocking call that returns the status, headers and decoded body together. It passes a null
     * callback because nothing is reported asynchronously, then execute runs the Call and decodes
     * the body into IntegerResponse.
     */
    public ApiResponse<IntegerResponse> covercalibratorDeviceNumberBrightnessGetWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final Call localVarCall = this.covercalibratorDeviceNumberBrightnessGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
        final Type localVarReturnType = new TypeToken<IntegerResponse>() {}.getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Blocking read that returns only the BooleanResponse body from the WithHttpInfo result;
     * exceptions propagate unchanged.
     */
    public BooleanResponse covercalibratorDeviceNumberCalibratorchangingGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        return this.covercalibratorDeviceNumberCalibratorchangingGetWithHttpInfo(deviceNumber, clientId, clientTransactionId).getData();
    }

    /**
     * Validates, builds and queues the calibrator-changing GET, then returns the Call. Results and
     * failures after queuing reach the callback, not the caller.
     */
    public Call covercalibratorDeviceNumberCalibratorchangingGetAsync(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback<BooleanResponse> apiCallback) throws ApiException {
        final Call localVarCall = this.covercalibratorDeviceNumberCalibratorchangingGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, apiCallback);
        final Type localVarReturnType = new TypeToken<BooleanResponse>() {}.getType();
        this.localVarApiClient.executeAsync(localVarCall, localVarReturnType, apiCallback);
        return localVarCall;
    }

    /**
     * Builds the calibrator-changing GET. It has the same shape as the brightness builder and
     * differs only in the path segment, so device 3 with no identifiers gives
     * /covercalibrator/3/calibratorchanging and an empty query list.
     */
    public Call covercalibratorDeviceNumberCalibratorchangingGetCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        String basePath = null;
        final String customBaseUrl = this.localCustomBaseUrl;
        if (customBaseUrl != null) {
            basePath = customBaseUrl;
        }
        final String localVarPath = "/covercalibrator/{device_number}/calibratorchanging".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final List<Pair> localVarQueryParams = new ArrayList<Pair>();
        final ArrayList<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        final HashMap<String, String> localVarCookieParams = new HashMap<String, String>();
        final HashMap<String, Object> localVarFormParams = new HashMap<String, Object>();
        // Each identifier becomes query pairs through parameterToPair, and each is skipped when
        // null.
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
        // The method is GET with no body and an empty authentication list, like the other read
        // endpoints.
        return this.localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, apiCallback);
    }

    /**
     * Executes the calibrator-changing GET on the calling thread and decodes the body into
     * BooleanResponse, keeping the HTTP details.
     */
    public ApiResponse<BooleanResponse> covercalibratorDeviceNumberCalibratorchangingGetWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final Call localVarCall = this.covercalibratorDeviceNumberCalibratorchangingGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
        final Type localVarReturnType = new TypeToken<BooleanResponse>() {}.getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Sends the calibrator-off PUT and blocks until it completes, returning only the decoded
     * AlpacaResponse.
     */
    public AlpacaResponse covercalibratorDeviceNumberCalibratoroffPut(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        return this.covercalibratorDeviceNumberCalibratoroffPutWithHttpInfo(deviceNumber, clientId, clientTransactionId).getData();
    }

    /**
     * Queues the calibrator-off PUT and returns its Call at once; the callback receives the
     * decoded AlpacaResponse or the failure.
     */
    public Call covercalibratorDeviceNumberCalibratoroffPutAsync(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback<AlpacaResponse> apiCallback) throws ApiException {
        final Call localVarCall = this.covercalibratorDeviceNumberCalibratoroffPutValidateBeforeCall(deviceNumber, clientId, clientTransactionId, apiCallback);
        final Type localVarReturnType = new TypeToken<AlpacaResponse>() {}.getType();
        this.localVarApiClient.executeAsync(localVarCall, localVarReturnType, apiCallback);
        return localVarCall;
    }

    /**
     * Builds the calibrator-off PUT. Unlike the GET builders, it puts the optional identifiers
     * into the form map: with clientId 5 and clientTransactionId 9, the form carries ClientID and
     * ClientTransactionID and the query list stays empty.
     */
    public Call covercalibratorDeviceNumberCalibratoroffPutCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        String basePath = null;
        final String customBaseUrl = this.localCustomBaseUrl;
        if (customBaseUrl != null) {
            basePath = customBaseUrl;
        }
        final String localVarPath = "/covercalibrator/{device_number}/calibratoroff".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final ArrayList<Pair> localVarQueryParams = new ArrayList<Pair>();
        final ArrayList<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        final HashMap<String, String> localVarCookieParams = new HashMap<String, String>();
        final Map<String, Object> localVarFormParams = new HashMap<String, Object>();
        // A null identifier is left out of the form rather than sent as an empty field.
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
        // Declares the url-encoded form type that matches the form map filled above.
        final String[] localVarContentTypes = { "application/x-www-form-urlencoded" };
        final String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }
        final String[] localVarAuthNames = {};
        // No explicit body is passed; the only payload built here is the form map handed to
        // buildCall.
        return this.localVarApiClient.buildCall(basePath, localVarPath, "PUT", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, apiCallback);
    }

    /**
     * Runs the calibrator-off PUT synchronously and returns the full ApiResponse, with the body
     * decoded as AlpacaResponse.
     */
    public ApiResponse<AlpacaResponse> covercalibratorDeviceNumberCalibratoroffPutWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final Call localVarCall = this.covercalibratorDeviceNumberCalibratoroffPutValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
        final Type localVarReturnType = new TypeToken<AlpacaResponse>() {}.getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Blocking calibrator-on request. A null brightness is allowed and simply leaves the field out
     * of the request.
     */
    public AlpacaResponse covercalibratorDeviceNumberCalibratoronPut(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, @Nullable final Integer brightness) throws ApiException {
        return this.covercalibratorDeviceNumberCalibratoronPutWithHttpInfo(deviceNumber, clientId, clientTransactionId, brightness).getData();
    }

    /**
     * Queues the calibrator-on PUT with the given brightness and returns the Call; validation
     * failures still throw synchronously.
     */
    public Call covercalibratorDeviceNumberCalibratoronPutAsync(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, @Nullable final Integer brightness, final ApiCallback<AlpacaResponse> apiCallback) throws ApiException {
        final Call localVarCall = this.covercalibratorDeviceNumberCalibratoronPutValidateBeforeCall(deviceNumber, clientId, clientTransactionId, brightness, apiCallback);
        final Type localVarReturnType = new TypeToken<AlpacaResponse>() {}.getType();
        this.localVarApiClient.executeAsync(localVarCall, localVarReturnType, apiCallback);
        return localVarCall;
    }

    /**
     * Form-based PUT like calibrator-off, with one extra optional field. Brightness 128 adds
     * Brightness=128 to the form, and null omits it. No range check is made, so any Integer is
     * forwarded as given.
     */
    public Call covercalibratorDeviceNumberCalibratoronPutCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, @Nullable final Integer brightness, final ApiCallback apiCallback) throws ApiException {
        String basePath = null;
        final String customBaseUrl = this.localCustomBaseUrl;
        if (customBaseUrl != null) {
            basePath = customBaseUrl;
        }
        final String localVarPath = "/covercalibrator/{device_number}/calibratoron".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final ArrayList<Pair> localVarQueryParams = new ArrayList<Pair>();
        final ArrayList<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        final HashMap<String, String> localVarCookieParams = new HashMap<String, String>();
        final Map<String, Object> localVarFormParams = new HashMap<String, Object>();
        if (clientId != null) {
            localVarFormParams.put("ClientID", clientId);
        }
        if (clientTransactionId != null) {
            localVarFormParams.put("ClientTransactionID", clientTransactionId);
        }
        // Brightness is added last and only when present, following the same omit-on-null rule as
        // the identifiers.
        if (brightness != null) {
            localVarFormParams.put("Brightness", brightness);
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
        return this.localVarApiClient.buildCall(basePath, localVarPath, "PUT", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, apiCallback);
    }

    /**
     * Synchronous calibrator-on call that keeps the HTTP status and headers alongside the decoded
     * AlpacaResponse.
     */
    public ApiResponse<AlpacaResponse> covercalibratorDeviceNumberCalibratoronPutWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, @Nullable final Integer brightness) throws ApiException {
        final Call localVarCall = this.covercalibratorDeviceNumberCalibratoronPutValidateBeforeCall(deviceNumber, clientId, clientTransactionId, brightness, null);
        final Type localVarReturnType = new TypeToken<AlpacaResponse>() {}.getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Blocking read of the calibrator state, decoded as CalibratorStatusResponse; only the body is
     * returned.
     */
    public CalibratorStatusResponse covercalibratorDeviceNumberCalibratorstateGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        return this.covercalibratorDeviceNumberCalibratorstateGetWithHttpInfo(deviceNumber, clientId, clientTransactionId).getData();
    }

    /**
     * Queues the calibrator-state GET with a CalibratorStatusResponse type so the callback
     * receives the decoded state.
     */
    public Call covercalibratorDeviceNumberCalibratorstateGetAsync(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback<CalibratorStatusResponse> apiCallback) throws ApiException {
        final Call localVarCall = this.covercalibratorDeviceNumberCalibratorstateGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, apiCallback);
        final Type localVarReturnType = new TypeToken<CalibratorStatusResponse>() {}.getType();
        this.localVarApiClient.executeAsync(localVarCall, localVarReturnType, apiCallback);
        return localVarCall;
    }

    /**
     * Builds the calibrator-state GET. The identifiers go into the query string, for example
     * ClientID=5 when clientId is 5, and the request has no body or content type.
     */
    public Call covercalibratorDeviceNumberCalibratorstateGetCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        String basePath = null;
        final String customBaseUrl = this.localCustomBaseUrl;
        if (customBaseUrl != null) {
            basePath = customBaseUrl;
        }
        final String localVarPath = "/covercalibrator/{device_number}/calibratorstate".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final List<Pair> localVarQueryParams = new ArrayList<Pair>();
        final ArrayList<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        final HashMap<String, String> localVarCookieParams = new HashMap<String, String>();
        final HashMap<String, Object> localVarFormParams = new HashMap<String, Object>();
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
        return this.localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, apiCallback);
    }

    /**
     * Executes the calibrator-state GET on the calling thread and returns the decoded state with
     * its HTTP details.
     */
    public ApiResponse<CalibratorStatusResponse> covercalibratorDeviceNumberCalibratorstateGetWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final Call localVarCall = this.covercalibratorDeviceNumberCalibratorstateGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
        final Type localVarReturnType = new TypeToken<CalibratorStatusResponse>() {}.getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Sends the close-cover PUT and waits for the reply, returning only the AlpacaResponse body.
     */
    public AlpacaResponse covercalibratorDeviceNumberClosecoverPut(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        return this.covercalibratorDeviceNumberClosecoverPutWithHttpInfo(deviceNumber, clientId, clientTransactionId).getData();
    }

    /**
     * Queues the close-cover PUT and returns its Call; the reply is delivered through the
     * callback.
     */
    public Call covercalibratorDeviceNumberClosecoverPutAsync(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback<AlpacaResponse> apiCallback) throws ApiException {
        final Call localVarCall = this.covercalibratorDeviceNumberClosecoverPutValidateBeforeCall(deviceNumber, clientId, clientTransactionId, apiCallback);
        final Type localVarReturnType = new TypeToken<AlpacaResponse>() {}.getType();
        this.localVarApiClient.executeAsync(localVarCall, localVarReturnType, apiCallback);
        return localVarCall;
    }

    /**
     * Builds the close-cover PUT. The identifiers travel in the url-encoded form, and the query
     * list stays empty even when both identifiers are set.
     */
    public Call covercalibratorDeviceNumberClosecoverPutCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        String basePath = null;
        final String customBaseUrl = this.localCustomBaseUrl;
        if (customBaseUrl != null) {
            basePath = customBaseUrl;
        }
        final String localVarPath = "/covercalibrator/{device_number}/closecover".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final ArrayList<Pair> localVarQueryParams = new ArrayList<Pair>();
        final ArrayList<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        final HashMap<String, String> localVarCookieParams = new HashMap<String, String>();
        final Map<String, Object> localVarFormParams = new HashMap<String, Object>();
        // Identifiers are stored in the form only when non-null.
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
        return this.localVarApiClient.buildCall(basePath, localVarPath, "PUT", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, apiCallback);
    }

    /**
     * Synchronous close-cover call that returns the full ApiResponse instead of the body alone.
     */
    public ApiResponse<AlpacaResponse> covercalibratorDeviceNumberClosecoverPutWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final Call localVarCall = this.covercalibratorDeviceNumberClosecoverPutValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
        final Type localVarReturnType = new TypeToken<AlpacaResponse>() {}.getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Blocking cover-moving read; it returns the BooleanResponse body and discards the status and
     * headers.
     */
    public BooleanResponse covercalibratorDeviceNumberCovermovingGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        return this.covercalibratorDeviceNumberCovermovingGetWithHttpInfo(deviceNumber, clientId, clientTransactionId).getData();
    }

    /**
     * Queues the cover-moving GET and returns the Call so the caller can cancel it.
     */
    public Call covercalibratorDeviceNumberCovermovingGetAsync(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback<BooleanResponse> apiCallback) throws ApiException {
        final Call localVarCall = this.covercalibratorDeviceNumberCovermovingGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, apiCallback);
        final Type localVarReturnType = new TypeToken<BooleanResponse>() {}.getType();
        this.localVarApiClient.executeAsync(localVarCall, localVarReturnType, apiCallback);
        return localVarCall;
    }

    /**
     * Builds the cover-moving GET. Its path is /covercalibrator/{n}/covermoving with the escaped
     * device number, and its identifiers are query parameters as in the other reads.
     */
    public Call covercalibratorDeviceNumberCovermovingGetCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        String basePath = null;
        final String customBaseUrl = this.localCustomBaseUrl;
        if (customBaseUrl != null) {
            basePath = customBaseUrl;
        }
        final String localVarPath = "/covercalibrator/{device_number}/covermoving".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final List<Pair> localVarQueryParams = new ArrayList<Pair>();
        final ArrayList<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        final HashMap<String, String> localVarCookieParams = new HashMap<String, String>();
        final HashMap<String, Object> localVarFormParams = new HashMap<String, Object>();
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
        return this.localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, apiCallback);
    }

    /**
     * Runs the cover-moving GET synchronously and decodes the body into BooleanResponse.
     */
    public ApiResponse<BooleanResponse> covercalibratorDeviceNumberCovermovingGetWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final Call localVarCall = this.covercalibratorDeviceNumberCovermovingGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
        final Type localVarReturnType = new TypeToken<BooleanResponse>() {}.getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Blocking read of the cover state, decoded as CoverStatusResponse.
     */
    public CoverStatusResponse covercalibratorDeviceNumberCoverstateGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        return this.covercalibratorDeviceNumberCoverstateGetWithHttpInfo(deviceNumber, clientId, clientTransactionId).getData();
    }

    /**
     * Queues the cover-state GET; the callback receives a decoded CoverStatusResponse.
     */
    public Call covercalibratorDeviceNumberCoverstateGetAsync(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback<CoverStatusResponse> apiCallback) throws ApiException {
        final Call localVarCall = this.covercalibratorDeviceNumberCoverstateGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, apiCallback);
        final Type localVarReturnType = new TypeToken<CoverStatusResponse>() {}.getType();
        this.localVarApiClient.executeAsync(localVarCall, localVarReturnType, apiCallback);
        return localVarCall;
    }

    /**
     * Builds the cover-state GET. A null clientId and clientTransactionId leave the query list
     * empty, so the request is just the path with the Accept header.
     */
    public Call covercalibratorDeviceNumberCoverstateGetCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        String basePath = null;
        final String customBaseUrl = this.localCustomBaseUrl;
        if (customBaseUrl != null) {
            basePath = customBaseUrl;
        }
        final String localVarPath = "/covercalibrator/{device_number}/coverstate".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final List<Pair> localVarQueryParams = new ArrayList<Pair>();
        final ArrayList<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        final HashMap<String, String> localVarCookieParams = new HashMap<String, String>();
        final HashMap<String, Object> localVarFormParams = new HashMap<String, Object>();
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
        return this.localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, apiCallback);
    }

    /**
     * Synchronous cover-state call that keeps the HTTP status and headers with the decoded body.
     */
    public ApiResponse<CoverStatusResponse> covercalibratorDeviceNumberCoverstateGetWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final Call localVarCall = this.covercalibratorDeviceNumberCoverstateGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
        final Type localVarReturnType = new TypeToken<CoverStatusResponse>() {}.getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Sends the halt-cover PUT and blocks, returning only the AlpacaResponse body.
     */
    public AlpacaResponse covercalibratorDeviceNumberHaltcoverPut(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        return this.covercalibratorDeviceNumberHaltcoverPutWithHttpInfo(deviceNumber, clientId, clientTransactionId).getData();
    }

    /**
     * Queues the halt-cover PUT and returns the Call immediately.
     */
    public Call covercalibratorDeviceNumberHaltcoverPutAsync(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback<AlpacaResponse> apiCallback) throws ApiException {
        final Call localVarCall = this.covercalibratorDeviceNumberHaltcoverPutValidateBeforeCall(deviceNumber, clientId, clientTransactionId, apiCallback);
        final Type localVarReturnType = new TypeToken<AlpacaResponse>() {}.getType();
        this.localVarApiClient.executeAsync(localVarCall, localVarReturnType, apiCallback);
        return localVarCall;
    }

    /**
     * Builds the halt-cover PUT with the identifiers in the url-encoded form, like the other PUT
     * builders in this class.
     */
    public Call covercalibratorDeviceNumberHaltcoverPutCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        String basePath = null;
        final String customBaseUrl = this.localCustomBaseUrl;
        if (customBaseUrl != null) {
            basePath = customBaseUrl;
        }
        final String localVarPath = "/covercalibrator/{device_number}/haltcover".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final ArrayList<Pair> localVarQueryParams = new ArrayList<Pair>();
        final ArrayList<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        final HashMap<String, String> localVarCookieParams = new HashMap<String, String>();
        final Map<String, Object> localVarFormParams = new HashMap<String, Object>();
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
        return this.localVarApiClient.buildCall(basePath, localVarPath, "PUT", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, apiCallback);
    }

    /**
     * Runs the halt-cover PUT on the calling thread and returns the full ApiResponse.
     */
    public ApiResponse<AlpacaResponse> covercalibratorDeviceNumberHaltcoverPutWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final Call localVarCall = this.covercalibratorDeviceNumberHaltcoverPutValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
        final Type localVarReturnType = new TypeToken<AlpacaResponse>() {}.getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Blocking maximum-brightness read, decoded as IntegerResponse, like the brightness read.
     */
    public IntegerResponse covercalibratorDeviceNumberMaxbrightnessGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        return this.covercalibratorDeviceNumberMaxbrightnessGetWithHttpInfo(deviceNumber, clientId, clientTransactionId).getData();
    }

    /**
     * Queues the maximum-brightness GET with an IntegerResponse type and returns the Call.
     */
    public Call covercalibratorDeviceNumberMaxbrightnessGetAsync(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback<IntegerResponse> apiCallback) throws ApiException {
        final Call localVarCall = this.covercalibratorDeviceNumberMaxbrightnessGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, apiCallback);
        final Type localVarReturnType = new TypeToken<IntegerResponse>() {}.getType();
        this.localVarApiClient.executeAsync(localVarCall, localVarReturnType, apiCallback);
        return localVarCall;
    }

    /**
     * Builds the maximum-brightness GET. Device 1 gives /covercalibrator/1/maxbrightness, and the
     * identifiers become query pairs when present.
     */
    public Call covercalibratorDeviceNumberMaxbrightnessGetCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        String basePath = null;
        final String customBaseUrl = this.localCustomBaseUrl;
        if (customBaseUrl != null) {
            basePath = customBaseUrl;
        }
        final String localVarPath = "/covercalibrator/{device_number}/maxbrightness".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final List<Pair> localVarQueryParams = new ArrayList<Pair>();
        final ArrayList<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        final HashMap<String, String> localVarCookieParams = new HashMap<String, String>();
        final HashMap<String, Object> localVarFormParams = new HashMap<String, Object>();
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
        return this.localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, apiCallback);
    }

    /**
     * Executes the maximum-brightness GET synchronously and returns the decoded body with its HTTP
     * details.
     */
    public ApiResponse<IntegerResponse> covercalibratorDeviceNumberMaxbrightnessGetWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final Call localVarCall = this.covercalibratorDeviceNumberMaxbrightnessGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
        final Type localVarReturnType = new TypeToken<IntegerResponse>() {}.getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Sends the open-cover PUT and blocks, returning only the decoded AlpacaResponse.
     */
    public AlpacaResponse covercalibratorDeviceNumberOpencoverPut(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        return this.covercalibratorDeviceNumberOpencoverPutWithHttpInfo(deviceNumber, clientId, clientTransactionId).getData();
    }

    /**
     * Queues the open-cover PUT; validation errors throw here, and later outcomes go to the
     * callback.
     */
    public Call covercalibratorDeviceNumberOpencoverPutAsync(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback<AlpacaResponse> apiCallback) throws ApiException {
        final Call localVarCall = this.covercalibratorDeviceNumberOpencoverPutValidateBeforeCall(deviceNumber, clientId, clientTransactionId, apiCallback);
        final Type localVarReturnType = new TypeToken<AlpacaResponse>() {}.getType();
        this.localVarApiClient.executeAsync(localVarCall, localVarReturnType, apiCallback);
        return localVarCall;
    }

    /**
     * Builds the open-cover PUT. The form holds only the identifiers that are non-null, and the
     * method string passed to buildCall is PUT.
     */
    public Call covercalibratorDeviceNumberOpencoverPutCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, final ApiCallback apiCallback) throws ApiException {
        String basePath = null;
        final String customBaseUrl = this.localCustomBaseUrl;
        if (customBaseUrl != null) {
            basePath = customBaseUrl;
        }
        final String localVarPath = "/covercalibrator/{device_number}/opencover".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final ArrayList<Pair> localVarQueryParams = new ArrayList<Pair>();
        final ArrayList<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        final HashMap<String, String> localVarCookieParams = new HashMap<String, String>();
        final Map<String, Object> localVarFormParams = new HashMap<String, Object>();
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
        return this.localVarApiClient.buildCall(basePath, localVarPath, "PUT", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, apiCallback);
    }

    /**
     * Synchronous open-cover call returning the full ApiResponse decoded as AlpacaResponse.
     */
    public ApiResponse<AlpacaResponse> covercalibratorDeviceNumberOpencoverPutWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        final Call localVarCall = this.covercalibratorDeviceNumberOpencoverPutValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
        final Type localVarReturnType = new TypeToken<AlpacaResponse>() {}.getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }
}
