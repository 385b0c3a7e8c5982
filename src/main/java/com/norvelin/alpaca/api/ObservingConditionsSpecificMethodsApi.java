/*
 * Turns the observing-conditions HTTP endpoints of a device server into Java calls, with one group
 * of methods per endpoint. Most groups read one sensor value; the PUT groups send a setting or a
 * bare command. Every group follows the same chain: the plain method unwraps getData from its
 * WithHttpInfo method. That method gets a Call from the private ValidateBeforeCall null check,
 * which delegates to the public ...Call builder, then executes it on the ApiClient and decodes the
 * body into the model type named by a TypeToken. Each Async variant sends the same Call through
 * executeAsync with a callback. Every builder reads the held client and optional custom base URL
 * when it runs, so setter changes apply only to requests built afterwards.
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
import com.norvelin.alpaca.model.DoubleResponse;
import com.norvelin.alpaca.model.PercentageResponse;
import com.norvelin.alpaca.model.StringResponse;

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
 * Each request method creates its own parameter lists and header maps. The only state that
 * outlives a call is the client, the custom base URL and the host index held in the fields below.
 */
public class ObservingConditionsSpecificMethodsApi {
    /**
     * Used by every request to escape the path value, turn parameters into query pairs, choose
     * headers, build the Call and execute it. If this is null, a request fails with
     * NullPointerException at its first use of the client, after the null check on the required
     * arguments has passed.
     */
    private ApiClient localVarApiClient;
    /**
     * When non-null, this value is handed to buildCall as the base path for every request. When
     * null, each builder passes null and leaves the base address to the client.
     */
    private String localCustomBaseUrl;
    private int localHostIndex;

    /**
     * Takes its client from Configuration.getDefaultApiClient(), so requests go wherever that
     * client is set up to send them.
     */
    public ObservingConditionsSpecificMethodsApi() {
        this(Configuration.getDefaultApiClient());
    }

    /**
     * Stores the given client as it is, without a null check. Every later request goes through it
     * until setApiClient replaces it.
     */
    public ObservingConditionsSpecificMethodsApi(ApiClient apiClient) {
        this.localVarApiClient = apiClient;
    }

    public ApiClient getApiClient() {
        return this.localVarApiClient;
    }

    /**
     * Only requests started after this call use the new client, because each method reads the
     * field at the moment it builds and executes a request.
     */
    public void setApiClient(ApiClient apiClient) {
        this.localVarApiClient = apiClient;
    }

    public String getCustomBaseUrl() {
        return this.localCustomBaseUrl;
    }

    /**
     * Takes effect for every request built afterwards, and passing null goes back to handing
     * buildCall a null base. Nothing in this class checks or normalizes the string; it is passed
     * on unchanged.
     */
    public void setCustomBaseUrl(String customBaseUrl) {
        this.localCustomBaseUrl = customBaseUrl;
    }

    public int getHostIndex() {
        return this.localHostIndex;
    }

    public void setHostIndex(int hostIndex) {
        this.localHostIndex = hostIndex;
    }

    /**
     * Blocking read of the averaging period. It delegates to the WithHttpInfo variant and keeps
     * only the decoded DoubleResponse body, dropping status code and headers. A null deviceNumber
     * raises ApiException before any request is built.
     */
    public DoubleResponse observingconditionsDeviceNumberAverageperiodGet(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
        return this.observingconditionsDeviceNumberAverageperiodGetWithHttpInfo(deviceNumber, clientId, clientTransactionId).getData();
    }

    /**
     * Passes a null callback, so the Call is built with no progress hooks, then runs it
     * synchronously. Failures reported by execute come back through the declared ApiException.
     */
    public ApiResponse<DoubleResponse> observingconditionsDeviceNumberAverageperiodGetWithHttpInfo(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
        Call localVarCall = this.observingconditionsDeviceNumberAverageperiodGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
        // execute takes a reflective Type rather than a Class, and this anonymous TypeToken
        // subclass produces it. The same idiom is used for every return type in the class.
        Type localVarReturnType = (new TypeToken<DoubleResponse>() {
        }).getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Non-blocking form. It builds the Call with the callback attached, hands it to executeAsync,
     * and returns that same Call so the caller can cancel it or inspect it. The decoded value or
     * the failure reaches the callback, not the return value, but a null deviceNumber still throws
     * here synchronously.
     */
    public Call observingconditionsDeviceNumberAverageperiodGetAsync(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback<DoubleResponse> _callback) throws ApiException {
        Call localVarCall = this.observingconditionsDeviceNumberAverageperiodGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, _callback);
        Type localVarReturnType = (new TypeToken<DoubleResponse>() {
        }).getType();
        this.localVarApiClient.executeAsync(localVarCall, localVarReturnType, _callback);
        return localVarCall;
    }

    /**
     * This is the one gate shared by the sync and async paths. It rejects a null deviceNumber with
     * ApiException because the builder would otherwise hit a NullPointerException on
     * deviceNumber.toString(). clientId and clientTransactionId may be null; they are then left
     * out of the request.
     */
    private Call observingconditionsDeviceNumberAverageperiodGetValidateBeforeCall(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback _callback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling observingconditionsDeviceNumberAverageperiodGet(Async)");
        } else {
            return this.observingconditionsDeviceNumberAverageperiodGetCall(deviceNumber, clientId, clientTransactionId, _callback);
        }
    }

    /**
     * Public builder that assembles the GET but does not send it. Callers who use it directly skip
     * the gate, so deviceNumber must be non-null. Example: deviceNumber 0, clientId 3 and
     * clientTransactionId 17 give the path /observingconditions/0/averageperiod with query pairs
     * ClientID=3 and ClientTransactionID=17.
     */
    public Call observingconditionsDeviceNumberAverageperiodGetCall(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback _callback) throws ApiException {
        // Starts as null so that, with no custom base URL set, buildCall chooses the base address
        // itself.
        String basePath = null;
        if (this.localCustomBaseUrl != null) {
            basePath = this.localCustomBaseUrl;
        }

        // The device number is escaped by the client before it replaces the {device_number}
        // placeholder, so the path segment gets the client's escaping. No other part of the
        // template changes.
        String localVarPath = "/observingconditions/{device_number}/averageperiod".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        // The collection-query list, cookie map and form map are created empty and passed
        // unchanged, because this GET puts nothing in them.
        List<Pair> localVarQueryParams = new ArrayList<>();
        List<Pair> localVarCollectionQueryParams = new ArrayList<>();
        Map<String, String> localVarHeaderParams = new HashMap<>();
        Map<String, String> localVarCookieParams = new HashMap<>();
        Map<String, Object> localVarFormParams = new HashMap<>();
        // Each optional identifier is added only when it is given. A null drops the key entirely
        // rather than sending an empty value.
        if (clientId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientId));
        }

        if (clientTransactionId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
        }

        // JSON and plain text are both offered. selectHeaderAccept chooses the Accept value from
        // them, and no Accept header is set if it returns null.
        String[] localVarAccepts = new String[]{"application/json", "text/plain"};
        String localVarAccept = this.localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        // The content-type list is empty because this GET carries no body. A Content-Type header
        // is added only if selectHeaderContentType still returns a value.
        String[] localVarContentTypes = new String[0];
        String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }

        // With no auth names, no authentication scheme is applied to the request.
        String[] localVarAuthNames = new String[0];
        return this.localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
    }

    /**
     * Sends a new averaging period to the device and returns the generic AlpacaResponse rather
     * than a value. averagePeriod is optional at this layer; when null it is simply not sent.
     */
    public AlpacaResponse observingconditionsDeviceNumberAverageperiodPut(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable BigDecimal averagePeriod) throws ApiException {
        return this.observingconditionsDeviceNumberAverageperiodPutWithHttpInfo(deviceNumber, clientId, clientTransactionId, averagePeriod).getData();
    }

    /**
     * Same synchronous chain as the GET, except that the body is decoded as AlpacaResponse. All
     * four inputs pass through the null check unchanged.
     */
    public ApiResponse<AlpacaResponse> observingconditionsDeviceNumberAverageperiodPutWithHttpInfo(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable BigDecimal averagePeriod) throws ApiException {
        Call localVarCall = this.observingconditionsDeviceNumberAverageperiodPutValidateBeforeCall(deviceNumber, clientId, clientTransactionId, averagePeriod, null);
        Type localVarReturnType = (new TypeToken<AlpacaResponse>() {
        }).getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Async form of the period update. The callback receives the AlpacaResponse or the failure,
     * and the returned Call can be used to cancel the PUT.
     */
    public Call observingconditionsDeviceNumberAverageperiodPutAsync(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable BigDecimal averagePeriod, ApiCallback<AlpacaResponse> _callback) throws ApiException {
        Call localVarCall = this.observingconditionsDeviceNumberAverageperiodPutValidateBeforeCall(deviceNumber, clientId, clientTransactionId, averagePeriod, _callback);
        Type localVarReturnType = (new TypeToken<AlpacaResponse>() {
        }).getType();
        this.localVarApiClient.executeAsync(localVarCall, localVarReturnType, _callback);
        return localVarCall;
    }

    /**
     * Only deviceNumber is required. A null averagePeriod passes this check and produces a PUT
     * with no AveragePeriod field.
     */
    private Call observingconditionsDeviceNumberAverageperiodPutValidateBeforeCall(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable BigDecimal averagePeriod, ApiCallback _callback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling observingconditionsDeviceNumberAverageperiodPut(Async)");
        } else {
            return this.observingconditionsDeviceNumberAverageperiodPutCall(deviceNumber, clientId, clientTransactionId, averagePeriod, _callback);
        }
    }

    /**
     * Builds the PUT. Unlike the GET builders, it sends every optional value as a form field in
     * the body, and the query list stays empty. Example: deviceNumber 2, clientId 1,
     * clientTransactionId 9 and averagePeriod 0.5 give the path
     * /observingconditions/2/averageperiod with form fields ClientID=1, ClientTransactionID=9 and
     * AveragePeriod=0.5.
     */
    public Call observingconditionsDeviceNumberAverageperiodPutCall(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable BigDecimal averagePeriod, ApiCallback _callback) throws ApiException {
        String basePath = null;
        if (this.localCustomBaseUrl != null) {
            basePath = this.localCustomBaseUrl;
        }

        String localVarPath = "/observingconditions/{device_number}/averageperiod".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        List<Pair> localVarQueryParams = new ArrayList<>();
        List<Pair> localVarCollectionQueryParams = new ArrayList<>();
        Map<String, String> localVarHeaderParams = new HashMap<>();
        Map<String, String> localVarCookieParams = new HashMap<>();
        Map<String, Object> localVarFormParams = new HashMap<>();
        // Form values are stored as the raw Integer and BigDecimal objects; turning them into text
        // is left to buildCall.
        if (clientId != null) {
            localVarFormParams.put("ClientID", clientId);
        }

        if (clientTransactionId != null) {
            localVarFormParams.put("ClientTransactionID", clientTransactionId);
        }

        // A null value leaves the field out. The map is a HashMap, so its iteration order does not
        // follow the order of these puts.
        if (averagePeriod != null) {
            localVarFormParams.put("AveragePeriod", averagePeriod);
        }

        String[] localVarAccepts = new String[]{"application/json", "text/plain"};
        String localVarAccept = this.localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        // Form encoding is the only content type offered, matching the fields collected above. The
        // header is still set only when selectHeaderContentType returns a non-null value.
        String[] localVarContentTypes = new String[]{"application/x-www-form-urlencoded"};
        String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }

        String[] localVarAuthNames = new String[0];
        // Uses the same Accept choices and empty auth list as the reads; only the method string
        // and the body contents differ.
        return this.localVarApiClient.buildCall(basePath, localVarPath, "PUT", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
    }

    /**
     * Reads cloud cover. Unlike the other sensor reads here, it decodes into PercentageResponse
     * rather than DoubleResponse, so callers must use that model's accessors.
     */
    public PercentageResponse observingconditionsDeviceNumberCloudcoverGet(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
        return this.observingconditionsDeviceNumberCloudcoverGetWithHttpInfo(deviceNumber, clientId, clientTransactionId).getData();
    }

    /**
     * Validates, builds with no callback, and blocks in execute until the body is decoded as
     * PercentageResponse.
     */
    public ApiResponse<PercentageResponse> observingconditionsDeviceNumberCloudcoverGetWithHttpInfo(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
        Call localVarCall = this.observingconditionsDeviceNumberCloudcoverGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
        Type localVarReturnType = (new TypeToken<PercentageResponse>() {
        }).getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Hands the Call to executeAsync and returns it while it is in flight. The callback is typed
     * to receive a PercentageResponse.
     */
    public Call observingconditionsDeviceNumberCloudcoverGetAsync(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback<PercentageResponse> _callback) throws ApiException {
        Call localVarCall = this.observingconditionsDeviceNumberCloudcoverGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, _callback);
        Type localVarReturnType = (new TypeToken<PercentageResponse>() {
        }).getType();
        this.localVarApiClient.executeAsync(localVarCall, localVarReturnType, _callback);
        return localVarCall;
    }

    /**
     * Throws ApiException on a null deviceNumber before any Call exists, so nothing is sent for an
     * invalid request.
     */
    private Call observingconditionsDeviceNumberCloudcoverGetValidateBeforeCall(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback _callback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling observingconditionsDeviceNumberCloudcoverGet(Async)");
        } else {
            return this.observingconditionsDeviceNumberCloudcoverGetCall(deviceNumber, clientId, clientTransactionId, _callback);
        }
    }

    /**
     * Builds the GET for the cloudcover endpoint. For example, deviceNumber 4 with no identifiers
     * gives /observingconditions/4/cloudcover with an empty query list.
     */
    public Call observingconditionsDeviceNumberCloudcoverGetCall(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback _callback) throws ApiException {
        String basePath = null;
        if (this.localCustomBaseUrl != null) {
            basePath = this.localCustomBaseUrl;
        }

        String localVarPath = "/observingconditions/{device_number}/cloudcover".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        List<Pair> localVarQueryParams = new ArrayList<>();
        List<Pair> localVarCollectionQueryParams = new ArrayList<>();
        Map<String, String> localVarHeaderParams = new HashMap<>();
        Map<String, String> localVarCookieParams = new HashMap<>();
        Map<String, Object> localVarFormParams = new HashMap<>();
        // The reads put ClientID and ClientTransactionID in the query string, while the PUT
        // builders send the same names as form fields in the body.
        if (clientId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientId));
        }

        if (clientTransactionId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
        }

        String[] localVarAccepts = new String[]{"application/json", "text/plain"};
        String localVarAccept = this.localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        String[] localVarContentTypes = new String[0];
        String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }

        String[] localVarAuthNames = new String[0];
        return this.localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
    }

    /**
     * Blocking dew-point read that returns only the DoubleResponse body, with no HTTP metadata.
     */
    public DoubleResponse observingconditionsDeviceNumberDewpointGet(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
        return this.observingconditionsDeviceNumberDewpointGetWithHttpInfo(deviceNumber, clientId, clientTransactionId).getData();
    }

    /**
     * Use this variant when the status code or headers are needed; the plain method discards
     * everything but getData.
     */
    public ApiResponse<DoubleResponse> observingconditionsDeviceNumberDewpointGetWithHttpInfo(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
        Call localVarCall = this.observingconditionsDeviceNumberDewpointGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
        Type localVarReturnType = (new TypeToken<DoubleResponse>() {
        }).getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Returns at once after executeAsync. The DoubleResponse or the error reaches the callback
     * later.
     */
    public Call observingconditionsDeviceNumberDewpointGetAsync(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback<DoubleResponse> _callback) throws ApiException {
        Call localVarCall = this.observingconditionsDeviceNumberDewpointGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, _callback);
        Type localVarReturnType = (new TypeToken<DoubleResponse>() {
        }).getType();
        this.localVarApiClient.executeAsync(localVarCall, localVarReturnType, _callback);
        return localVarCall;
    }

    /**
     * The ApiException message names both the missing parameter and the operation, which tells
     * sync and async callers apart only by the shared "(Async)" suffix in the text.
     */
    private Call observingconditionsDeviceNumberDewpointGetValidateBeforeCall(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback _callback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling observingconditionsDeviceNumberDewpointGet(Async)");
        } else {
            return this.observingconditionsDeviceNumberDewpointGetCall(deviceNumber, clientId, clientTransactionId, _callback);
        }
    }

    /**
     * Assembles the dew-point GET. For example, deviceNumber 1 and clientTransactionId 5 with
     * clientId null give /observingconditions/1/dewpoint with the single pair
     * ClientTransactionID=5.
     */
    public Call observingconditionsDeviceNumberDewpointGetCall(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback _callback) throws ApiException {
        String basePath = null;
        if (this.localCustomBaseUrl != null) {
            basePath = this.localCustomBaseUrl;
        }

        // Only the last path segment differs from the other reads; the template and the escaping
        // are the same.
        String localVarPath = "/observingconditions/{device_number}/dewpoint".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        List<Pair> localVarQueryParams = new ArrayList<>();
        List<Pair> localVarCollectionQueryParams = new ArrayList<>();
        Map<String, String> localVarHeaderParams = new HashMap<>();
        Map<String, String> localVarCookieParams = new HashMap<>();
        Map<String, Object> localVarFormParams = new HashMap<>();
        if (clientId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientId));
        }

        if (clientTransactionId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
        }

        String[] localVarAccepts = new String[]{"application/json", "text/plain"};
        String localVarAccept = this.localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        String[] localVarContentTypes = new String[0];
        String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }

        String[] localVarAuthNames = new String[0];
        return this.localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
    }

    /**
     * Blocking humidity read that unwraps the DoubleResponse from the full ApiResponse.
     */
    public DoubleResponse observingconditionsDeviceNumberHumidityGet(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
        return this.observingconditionsDeviceNumberHumidityGetWithHttpInfo(deviceNumber, clientId, clientTransactionId).getData();
    }

    /**
     * The callback argument is null on this path because execute blocks and returns the decoded
     * result directly.
     */
    public ApiResponse<DoubleResponse> observingconditionsDeviceNumberHumidityGetWithHttpInfo(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
        Call localVarCall = this.observingconditionsDeviceNumberHumidityGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
        Type localVarReturnType = (new TypeToken<DoubleResponse>() {
        }).getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Passes the same callback to the builder and to executeAsync, so the one object sees both the
     * request setup and the outcome.
     */
    public Call observingconditionsDeviceNumberHumidityGetAsync(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback<DoubleResponse> _callback) throws ApiException {
        Call localVarCall = this.observingconditionsDeviceNumberHumidityGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, _callback);
        Type localVarReturnType = (new TypeToken<DoubleResponse>() {
        }).getType();
        this.localVarApiClient.executeAsync(localVarCall, localVarReturnType, _callback);
        return localVarCall;
    }

    /**
     * Validation covers null only; negative or out-of-range device numbers pass through to the
     * server unchanged.
     */
    private Call observingconditionsDeviceNumberHumidityGetValidateBeforeCall(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback _callback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling observingconditionsDeviceNumberHumidityGet(Async)");
        } else {
            return this.observingconditionsDeviceNumberHumidityGetCall(deviceNumber, clientId, clientTransactionId, _callback);
        }
    }

    /**
     * Builds the humidity GET on /observingconditions/{n}/humidity. For example, deviceNumber 0
     * with no identifiers sends an empty query.
     */
    public Call observingconditionsDeviceNumberHumidityGetCall(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback _callback) throws ApiException {
        String basePath = null;
        if (this.localCustomBaseUrl != null) {
            basePath = this.localCustomBaseUrl;
        }

        String localVarPath = "/observingconditions/{device_number}/humidity".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        List<Pair> localVarQueryParams = new ArrayList<>();
        List<Pair> localVarCollectionQueryParams = new ArrayList<>();
        Map<String, String> localVarHeaderParams = new HashMap<>();
        Map<String, String> localVarCookieParams = new HashMap<>();
        Map<String, Object> localVarFormParams = new HashMap<>();
        if (clientId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientId));
        }

        if (clientTransactionId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
        }

        // The Accept candidates match those of every other endpoint in this class, so the response
        // may come back as JSON or plain text, depending on the client's choice.
        String[] localVarAccepts = new String[]{"application/json", "text/plain"};
        String localVarAccept = this.localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        String[] localVarContentTypes = new String[0];
        String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }

        String[] localVarAuthNames = new String[0];
        return this.localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
    }

    /**
     * Blocking pressure read returning the DoubleResponse body.
     */
    public DoubleResponse observingconditionsDeviceNumberPressureGet(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
        return this.observingconditionsDeviceNumberPressureGetWithHttpInfo(deviceNumber, clientId, clientTransactionId).getData();
    }

    /**
     * A DoubleResponse TypeToken tells execute how to decode the pressure body.
     */
    public ApiResponse<DoubleResponse> observingconditionsDeviceNumberPressureGetWithHttpInfo(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
        Call localVarCall = this.observingconditionsDeviceNumberPressureGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
        Type localVarReturnType = (new TypeToken<DoubleResponse>() {
        }).getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * The returned Call is the one already passed to executeAsync, not a fresh copy.
     */
    public Call observingconditionsDeviceNumberPressureGetAsync(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback<DoubleResponse> _callback) throws ApiException {
        Call localVarCall = this.observingconditionsDeviceNumberPressureGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, _callback);
        Type localVarReturnType = (new TypeToken<DoubleResponse>() {
        }).getType();
        this.localVarApiClient.executeAsync(localVarCall, localVarReturnType, _callback);
        return localVarCall;
    }

    /**
     * deviceNumber is the only required input; the two identifiers are optional.
     */
    private Call observingconditionsDeviceNumberPressureGetValidateBeforeCall(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback _callback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling observingconditionsDeviceNumberPressureGet(Async)");
        } else {
            return this.observingconditionsDeviceNumberPressureGetCall(deviceNumber, clientId, clientTransactionId, _callback);
        }
    }

    /**
     * Assembles the pressure GET. For example, deviceNumber 3 and clientId 8 give
     * /observingconditions/3/pressure with the pair ClientID=8.
     */
    public Call observingconditionsDeviceNumberPressureGetCall(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback _callback) throws ApiException {
        String basePath = null;
        if (this.localCustomBaseUrl != null) {
            basePath = this.localCustomBaseUrl;
        }

        String localVarPath = "/observingconditions/{device_number}/pressure".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        List<Pair> localVarQueryParams = new ArrayList<>();
        List<Pair> localVarCollectionQueryParams = new ArrayList<>();
        Map<String, String> localVarHeaderParams = new HashMap<>();
        Map<String, String> localVarCookieParams = new HashMap<>();
        Map<String, Object> localVarFormParams = new HashMap<>();
        // parameterToPair returns a list that is merged with addAll, so the query list grows by
        // whatever that call produces for a single Integer.
        if (clientId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientId));
        }

        if (clientTransactionId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
        }

        String[] localVarAccepts = new String[]{"application/json", "text/plain"};
        String localVarAccept = this.localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        String[] localVarContentTypes = new String[0];
        String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }

        String[] localVarAuthNames = new String[0];
        return this.localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
    }

    /**
     * Blocking rain-rate read that returns the decoded DoubleResponse.
     */
    public DoubleResponse observingconditionsDeviceNumberRainrateGet(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
        return this.observingconditionsDeviceNumberRainrateGetWithHttpInfo(deviceNumber, clientId, clientTransactionId).getData();
    }

    /**
     * The synchronous path for rain rate, keeping status and headers alongside the data.
     */
    public ApiResponse<DoubleResponse> observingconditionsDeviceNumberRainrateGetWithHttpInfo(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
        Call localVarCall = this.observingconditionsDeviceNumberRainrateGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
        Type localVarReturnType = (new TypeToken<DoubleResponse>() {
        }).getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Async rain-rate read; the returned Call allows the caller to cancel it before the callback
     * fires.
     */
    public Call observingconditionsDeviceNumberRainrateGetAsync(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback<DoubleResponse> _callback) throws ApiException {
        Call localVarCall = this.observingconditionsDeviceNumberRainrateGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, _callback);
        Type localVarReturnType = (new TypeToken<DoubleResponse>() {
        }).getType();
        this.localVarApiClient.executeAsync(localVarCall, localVarReturnType, _callback);
        return localVarCall;
    }

    /**
     * A null deviceNumber never reaches the builder, so the builder's toString call is safe on
     * this path.
     */
    private Call observingconditionsDeviceNumberRainrateGetValidateBeforeCall(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback _callback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling observingconditionsDeviceNumberRainrateGet(Async)");
        } else {
            return this.observingconditionsDeviceNumberRainrateGetCall(deviceNumber, clientId, clientTransactionId, _callback);
        }
    }

    /**
     * Builds the rain-rate GET; deviceNumber 7 becomes the path /observingconditions/7/rainrate.
     */
    public Call observingconditionsDeviceNumberRainrateGetCall(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback _callback) throws ApiException {
        String basePath = null;
        if (this.localCustomBaseUrl != null) {
            basePath = this.localCustomBaseUrl;
        }

        // The escaped device number is substituted with String.replace, which replaces every
        // occurrence of the placeholder; the template contains it once.
        String localVarPath = "/observingconditions/{device_number}/rainrate".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        List<Pair> localVarQueryParams = new ArrayList<>();
        List<Pair> localVarCollectionQueryParams = new ArrayList<>();
        Map<String, String> localVarHeaderParams = new HashMap<>();
        Map<String, String> localVarCookieParams = new HashMap<>();
        Map<String, Object> localVarFormParams = new HashMap<>();
        if (clientId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientId));
        }

        if (clientTransactionId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
        }

        String[] localVarAccepts = new String[]{"application/json", "text/plain"};
        String localVarAccept = this.localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        String[] localVarContentTypes = new String[0];
        String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }

        String[] localVarAuthNames = new String[0];
        return this.localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
    }

    /**
     * Sends a PUT to the refresh endpoint that carries no value of its own, only the optional
     * client identifiers. The result is the AlpacaResponse.
     */
    public AlpacaResponse observingconditionsDeviceNumberRefreshPut(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
        return this.observingconditionsDeviceNumberRefreshPutWithHttpInfo(deviceNumber, clientId, clientTransactionId).getData();
    }

    /**
     * Synchronous refresh: the Call is built without a callback and decoded as AlpacaResponse.
     */
    public ApiResponse<AlpacaResponse> observingconditionsDeviceNumberRefreshPutWithHttpInfo(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
        Call localVarCall = this.observingconditionsDeviceNumberRefreshPutValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
        Type localVarReturnType = (new TypeToken<AlpacaResponse>() {
        }).getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Async refresh. Completion, with the AlpacaResponse or the error, is reported only through
     * the callback.
     */
    public Call observingconditionsDeviceNumberRefreshPutAsync(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback<AlpacaResponse> _callback) throws ApiException {
        Call localVarCall = this.observingconditionsDeviceNumberRefreshPutValidateBeforeCall(deviceNumber, clientId, clientTransactionId, _callback);
        Type localVarReturnType = (new TypeToken<AlpacaResponse>() {
        }).getType();
        this.localVarApiClient.executeAsync(localVarCall, localVarReturnType, _callback);
        return localVarCall;
    }

    /**
     * As with every method here, only deviceNumber is checked; refresh takes nothing else that is
     * required.
     */
    private Call observingconditionsDeviceNumberRefreshPutValidateBeforeCall(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback _callback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling observingconditionsDeviceNumberRefreshPut(Async)");
        } else {
            return this.observingconditionsDeviceNumberRefreshPutCall(deviceNumber, clientId, clientTransactionId, _callback);
        }
    }

    /**
     * Same shape as the averageperiod PUT minus the value field. With both identifiers null the
     * form map stays empty, and the PUT is still sent with the form content type and no fields.
     */
    public Call observingconditionsDeviceNumberRefreshPutCall(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback _callback) throws ApiException {
        String basePath = null;
        if (this.localCustomBaseUrl != null) {
            basePath = this.localCustomBaseUrl;
        }

        String localVarPath = "/observingconditions/{device_number}/refresh".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        List<Pair> localVarQueryParams = new ArrayList<>();
        List<Pair> localVarCollectionQueryParams = new ArrayList<>();
        Map<String, String> localVarHeaderParams = new HashMap<>();
        Map<String, String> localVarCookieParams = new HashMap<>();
        Map<String, Object> localVarFormParams = new HashMap<>();
        // Identifiers go in the form body because this is a PUT; the query list is passed to
        // buildCall empty.
        if (clientId != null) {
            localVarFormParams.put("ClientID", clientId);
        }

        if (clientTransactionId != null) {
            localVarFormParams.put("ClientTransactionID", clientTransactionId);
        }

        String[] localVarAccepts = new String[]{"application/json", "text/plain"};
        String localVarAccept = this.localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        // Declares form encoding even when the form map is empty, so the Content-Type header does
        // not depend on whether any identifier was given.
        String[] localVarContentTypes = new String[]{"application/x-www-form-urlencoded"};
        String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }

        String[] localVarAuthNames = new String[0];
        return this.localVarApiClient.buildCall(basePath, localVarPath, "PUT", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
    }

    /**
     * Reads a text description for one named sensor. Both deviceNumber and sensorName are
     * required, and the result is decoded as StringResponse.
     */
    public StringResponse observingconditionsDeviceNumberSensordescriptionGet(@Nonnull Integer deviceNumber, @Nonnull String sensorName, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
        return this.observingconditionsDeviceNumberSensordescriptionGetWithHttpInfo(deviceNumber, sensorName, clientId, clientTransactionId).getData();
    }

    /**
     * Passes sensorName through in the same position as in every other sensordescription method,
     * between deviceNumber and the identifiers.
     */
    public ApiResponse<StringResponse> observingconditionsDeviceNumberSensordescriptionGetWithHttpInfo(@Nonnull Integer deviceNumber, @Nonnull String sensorName, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
        Call localVarCall = this.observingconditionsDeviceNumberSensordescriptionGetValidateBeforeCall(deviceNumber, sensorName, clientId, clientTransactionId, null);
        Type localVarReturnType = (new TypeToken<StringResponse>() {
        }).getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Async description read. The callback is typed for StringResponse.
     */
    public Call observingconditionsDeviceNumberSensordescriptionGetAsync(@Nonnull Integer deviceNumber, @Nonnull String sensorName, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback<StringResponse> _callback) throws ApiException {
        Call localVarCall = this.observingconditionsDeviceNumberSensordescriptionGetValidateBeforeCall(deviceNumber, sensorName, clientId, clientTransactionId, _callback);
        Type localVarReturnType = (new TypeToken<StringResponse>() {
        }).getType();
        this.localVarApiClient.executeAsync(localVarCall, localVarReturnType, _callback);
        return localVarCall;
    }

    /**
     * Checks deviceNumber first, so when both values are null the message names deviceNumber. A
     * missing sensorName is reported only when deviceNumber is present.
     */
    private Call observingconditionsDeviceNumberSensordescriptionGetValidateBeforeCall(@Nonnull Integer deviceNumber, @Nonnull String sensorName, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback _callback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling observingconditionsDeviceNumberSensordescriptionGet(Async)");
        } else if (sensorName == null) {
            throw new ApiException("Missing the required parameter 'sensorName' when calling observingconditionsDeviceNumberSensordescriptionGet(Async)");
        } else {
            return this.observingconditionsDeviceNumberSensordescriptionGetCall(deviceNumber, sensorName, clientId, clientTransactionId, _callback);
        }
    }

    /**
     * sensorName travels in the query, not the path. Example: deviceNumber 0 and sensorName
     * "Humidity" with no identifiers give /observingconditions/0/sensordescription with the single
     * pair SensorName=Humidity.
     */
    public Call observingconditionsDeviceNumberSensordescriptionGetCall(@Nonnull Integer deviceNumber, @Nonnull String sensorName, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback _callback) throws ApiException {
        String basePath = null;
        if (this.localCustomBaseUrl != null) {
            basePath = this.localCustomBaseUrl;
        }

        String localVarPath = "/observingconditions/{device_number}/sensordescription".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        List<Pair> localVarQueryParams = new ArrayList<>();
        List<Pair> localVarCollectionQueryParams = new ArrayList<>();
        Map<String, String> localVarHeaderParams = new HashMap<>();
        Map<String, String> localVarCookieParams = new HashMap<>();
        Map<String, Object> localVarFormParams = new HashMap<>();
        // Direct callers of this public builder skip the gate, so a null sensorName here sends the
        // request without SensorName instead of failing.
        if (sensorName != null) {
            // SensorName is added before the client identifiers, so it comes first in the query
            // list.
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("SensorName", sensorName));
        }

        if (clientId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientId));
        }

        if (clientTransactionId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
        }

        String[] localVarAccepts = new String[]{"application/json", "text/plain"};
        String localVarAccept = this.localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        String[] localVarContentTypes = new String[0];
        String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }

        String[] localVarAuthNames = new String[0];
        return this.localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
    }

    /**
     * Blocking sky-brightness read that returns the DoubleResponse body.
     */
    public DoubleResponse observingconditionsDeviceNumberSkybrightnessGet(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
        return this.observingconditionsDeviceNumberSkybrightnessGetWithHttpInfo(deviceNumber, clientId, clientTransactionId).getData();
    }

    /**
     * Validates, builds with a null callback, then executes and decodes as DoubleResponse.
     */
    public ApiResponse<DoubleResponse> observingconditionsDeviceNumberSkybrightnessGetWithHttpInfo(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
        Call localVarCall = this.observingconditionsDeviceNumberSkybrightnessGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
        Type localVarReturnType = (new TypeToken<DoubleResponse>() {
        }).getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Async sky-brightness read. Errors from validation throw here; errors from the request go to
     * the callback.
     */
    public Call observingconditionsDeviceNumberSkybrightnessGetAsync(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback<DoubleResponse> _callback) throws ApiException {
        Call localVarCall = this.observingconditionsDeviceNumberSkybrightnessGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, _callback);
        Type localVarReturnType = (new TypeToken<DoubleResponse>() {
        }).getType();
        this.localVarApiClient.executeAsync(localVarCall, localVarReturnType, _callback);
        return localVarCall;
    }

    /**
     * Rejects a null deviceNumber and otherwise forwards all arguments to the builder unchanged.
     */
    private Call observingconditionsDeviceNumberSkybrightnessGetValidateBeforeCall(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback _callback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling observingconditionsDeviceNumberSkybrightnessGet(Async)");
        } else {
            return this.observingconditionsDeviceNumberSkybrightnessGetCall(deviceNumber, clientId, clientTransactionId, _callback);
        }
    }

    /**
     * Builds the sky-brightness GET. For example, deviceNumber 2 with clientId 4 and
     * clientTransactionId 6 yields /observingconditions/2/skybrightness with both identifier
     * pairs.
     */
    public Call observingconditionsDeviceNumberSkybrightnessGetCall(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback _callback) throws ApiException {
        String basePath = null;
        if (this.localCustomBaseUrl != null) {
            basePath = this.localCustomBaseUrl;
        }

        String localVarPath = "/observingconditions/{device_number}/skybrightness".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        List<Pair> localVarQueryParams = new ArrayList<>();
        List<Pair> localVarCollectionQueryParams = new ArrayList<>();
        Map<String, String> localVarHeaderParams = new HashMap<>();
        Map<String, String> localVarCookieParams = new HashMap<>();
        Map<String, Object> localVarFormParams = new HashMap<>();
        if (clientId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientId));
        }

        if (clientTransactionId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
        }

        String[] localVarAccepts = new String[]{"application/json", "text/plain"};
        String localVarAccept = this.localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        String[] localVarContentTypes = new String[0];
        String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }

        String[] localVarAuthNames = new String[0];
        return this.localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
    }

    /**
     * Blocking sky-quality read that returns only the decoded DoubleResponse.
     */
    public DoubleResponse observingconditionsDeviceNumberSkyqualityGet(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
        return this.observingconditionsDeviceNumberSkyqualityGetWithHttpInfo(deviceNumber, clientId, clientTransactionId).getData();
    }

    /**
     * Full-response variant for sky quality, with the headers and status kept in the ApiResponse.
     */
    public ApiResponse<DoubleResponse> observingconditionsDeviceNumberSkyqualityGetWithHttpInfo(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
        Call localVarCall = this.observingconditionsDeviceNumberSkyqualityGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
        Type localVarReturnType = (new TypeToken<DoubleResponse>() {
        }).getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Async sky-quality read that returns the Call already handed to executeAsync.
     */
    public Call observingconditionsDeviceNumberSkyqualityGetAsync(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback<DoubleResponse> _callback) throws ApiException {
        Call localVarCall = this.observingconditionsDeviceNumberSkyqualityGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, _callback);
        Type localVarReturnType = (new TypeToken<DoubleResponse>() {
        }).getType();
        this.localVarApiClient.executeAsync(localVarCall, localVarReturnType, _callback);
        return localVarCall;
    }

    /**
     * The null check here mirrors every other read; only deviceNumber is required.
     */
    private Call observingconditionsDeviceNumberSkyqualityGetValidateBeforeCall(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback _callback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling observingconditionsDeviceNumberSkyqualityGet(Async)");
        } else {
            return this.observingconditionsDeviceNumberSkyqualityGetCall(deviceNumber, clientId, clientTransactionId, _callback);
        }
    }

    /**
     * Builds the sky-quality GET. deviceNumber 5 gives /observingconditions/5/skyquality, and the
     * query holds only the identifiers that are non-null.
     */
    public Call observingconditionsDeviceNumberSkyqualityGetCall(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback _callback) throws ApiException {
        String basePath = null;
        if (this.localCustomBaseUrl != null) {
            basePath = this.localCustomBaseUrl;
        }

        String localVarPath = "/observingconditions/{device_number}/skyquality".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        List<Pair> localVarQueryParams = new ArrayList<>();
        List<Pair> localVarCollectionQueryParams = new ArrayList<>();
        Map<String, String> localVarHeaderParams = new HashMap<>();
        Map<String, String> localVarCookieParams = new HashMap<>();
        Map<String, Object> localVarFormParams = new HashMap<>();
        if (clientId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientId));
        }

        if (clientTransactionId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
        }

        // The Accept header is chosen per request from the two offered types, not fixed once per
        // instance.
        String[] localVarAccepts = new String[]{"application/json", "text/plain"};
        String localVarAccept = this.localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        String[] localVarContentTypes = new String[0];
        String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }

        String[] localVarAuthNames = new String[0];
        return this.localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
    }

    /**
     * Blocking sky-temperature read.
     */
    public DoubleResponse observingconditionsDeviceNumberSkytemperatureGet(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
        return this.observingconditionsDeviceNumberSkytemperatureGetWithHttpInfo(deviceNumber, clientId, clientTransactionId).getData();
    }

    /**
     * Uses the DoubleResponse TypeToken, the same as the other numeric reads.
     */
    public ApiResponse<DoubleResponse> observingconditionsDeviceNumberSkytemperatureGetWithHttpInfo(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
        Call localVarCall = this.observingconditionsDeviceNumberSkytemperatureGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
        Type localVarReturnType = (new TypeToken<DoubleResponse>() {
        }).getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Async sky-temperature read; the callback receives a DoubleResponse.
     */
    public Call observingconditionsDeviceNumberSkytemperatureGetAsync(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback<DoubleResponse> _callback) throws ApiException {
        Call localVarCall = this.observingconditionsDeviceNumberSkytemperatureGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, _callback);
        Type localVarReturnType = (new TypeToken<DoubleResponse>() {
        }).getType();
        this.localVarApiClient.executeAsync(localVarCall, localVarReturnType, _callback);
        return localVarCall;
    }

    /**
     * A null deviceNumber raises ApiException with a message naming this operation.
     */
    private Call observingconditionsDeviceNumberSkytemperatureGetValidateBeforeCall(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback _callback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling observingconditionsDeviceNumberSkytemperatureGet(Async)");
        } else {
            return this.observingconditionsDeviceNumberSkytemperatureGetCall(deviceNumber, clientId, clientTransactionId, _callback);
        }
    }

    /**
     * Builds the sky-temperature GET. For example, deviceNumber 0 and clientId 2 give
     * /observingconditions/0/skytemperature with ClientID=2.
     */
    public Call observingconditionsDeviceNumberSkytemperatureGetCall(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback _callback) throws ApiException {
        String basePath = null;
        if (this.localCustomBaseUrl != null) {
            basePath = this.localCustomBaseUrl;
        }

        String localVarPath = "/observingconditions/{device_number}/skytemperature".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        List<Pair> localVarQueryParams = new ArrayList<>();
        List<Pair> localVarCollectionQueryParams = new ArrayList<>();
        Map<String, String> localVarHeaderParams = new HashMap<>();
        Map<String, String> localVarCookieParams = new HashMap<>();
        Map<String, Object> localVarFormParams = new HashMap<>();
        if (clientId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientId));
        }

        if (clientTransactionId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
        }

        String[] localVarAccepts = new String[]{"application/json", "text/plain"};
        String localVarAccept = this.localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        String[] localVarContentTypes = new String[0];
        String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }

        String[] localVarAuthNames = new String[0];
        return this.localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
    }

    /**
     * Blocking read of the starfwhm value, decoded as DoubleResponse.
     */
    public DoubleResponse observingconditionsDeviceNumberStarfwhmGet(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
        return this.observingconditionsDeviceNumberStarfwhmGetWithHttpInfo(deviceNumber, clientId, clientTransactionId).getData();
    }

    /**
     * The synchronous chain for starfwhm: gate, build, execute, then decode.
     */
    public ApiResponse<DoubleResponse> observingconditionsDeviceNumberStarfwhmGetWithHttpInfo(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
        Call localVarCall = this.observingconditionsDeviceNumberStarfwhmGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
        Type localVarReturnType = (new TypeToken<DoubleResponse>() {
        }).getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Async starfwhm read that returns the in-flight Call.
     */
    public Call observingconditionsDeviceNumberStarfwhmGetAsync(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback<DoubleResponse> _callback) throws ApiException {
        Call localVarCall = this.observingconditionsDeviceNumberStarfwhmGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, _callback);
        Type localVarReturnType = (new TypeToken<DoubleResponse>() {
        }).getType();
        this.localVarApiClient.executeAsync(localVarCall, localVarReturnType, _callback);
        return localVarCall;
    }

    /**
     * Only deviceNumber is validated; the identifiers are passed through as they are.
     */
    private Call observingconditionsDeviceNumberStarfwhmGetValidateBeforeCall(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback _callback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling observingconditionsDeviceNumberStarfwhmGet(Async)");
        } else {
            return this.observingconditionsDeviceNumberStarfwhmGetCall(deviceNumber, clientId, clientTransactionId, _callback);
        }
    }

    /**
     * Builds the GET for /observingconditions/{n}/starfwhm. For example, deviceNumber 1 gives
     * /observingconditions/1/starfwhm.
     */
    public Call observingconditionsDeviceNumberStarfwhmGetCall(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback _callback) throws ApiException {
        String basePath = null;
        if (this.localCustomBaseUrl != null) {
            basePath = this.localCustomBaseUrl;
        }

        String localVarPath = "/observingconditions/{device_number}/starfwhm".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        List<Pair> localVarQueryParams = new ArrayList<>();
        List<Pair> localVarCollectionQueryParams = new ArrayList<>();
        Map<String, String> localVarHeaderParams = new HashMap<>();
        Map<String, String> localVarCookieParams = new HashMap<>();
        Map<String, Object> localVarFormParams = new HashMap<>();
        if (clientId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientId));
        }

        if (clientTransactionId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
        }

        String[] localVarAccepts = new String[]{"application/json", "text/plain"};
        String localVarAccept = this.localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        String[] localVarContentTypes = new String[0];
        String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }

        String[] localVarAuthNames = new String[0];
        return this.localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
    }

    /**
     * Blocking temperature read that returns the DoubleResponse body.
     */
    public DoubleResponse observingconditionsDeviceNumberTemperatureGet(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
        return this.observingconditionsDeviceNumberTemperatureGetWithHttpInfo(deviceNumber, clientId, clientTransactionId).getData();
    }

    /**
     * Keeps the full ApiResponse for callers that need the HTTP details of the temperature read.
     */
    public ApiResponse<DoubleResponse> observingconditionsDeviceNumberTemperatureGetWithHttpInfo(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
        Call localVarCall = this.observingconditionsDeviceNumberTemperatureGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
        Type localVarReturnType = (new TypeToken<DoubleResponse>() {
        }).getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Async temperature read; the outcome arrives through the DoubleResponse callback.
     */
    public Call observingconditionsDeviceNumberTemperatureGetAsync(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback<DoubleResponse> _callback) throws ApiException {
        Call localVarCall = this.observingconditionsDeviceNumberTemperatureGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, _callback);
        Type localVarReturnType = (new TypeToken<DoubleResponse>() {
        }).getType();
        this.localVarApiClient.executeAsync(localVarCall, localVarReturnType, _callback);
        return localVarCall;
    }

    /**
     * Invalid input is reported as ApiException, not NullPointerException, because this check runs
     * before the builder.
     */
    private Call observingconditionsDeviceNumberTemperatureGetValidateBeforeCall(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback _callback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling observingconditionsDeviceNumberTemperatureGet(Async)");
        } else {
            return this.observingconditionsDeviceNumberTemperatureGetCall(deviceNumber, clientId, clientTransactionId, _callback);
        }
    }

    /**
     * Builds the temperature GET. For example, deviceNumber 3 with clientTransactionId 100 gives
     * /observingconditions/3/temperature with ClientTransactionID=100.
     */
    public Call observingconditionsDeviceNumberTemperatureGetCall(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback _callback) throws ApiException {
        String basePath = null;
        if (this.localCustomBaseUrl != null) {
            basePath = this.localCustomBaseUrl;
        }

        String localVarPath = "/observingconditions/{device_number}/temperature".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        List<Pair> localVarQueryParams = new ArrayList<>();
        List<Pair> localVarCollectionQueryParams = new ArrayList<>();
        Map<String, String> localVarHeaderParams = new HashMap<>();
        Map<String, String> localVarCookieParams = new HashMap<>();
        Map<String, Object> localVarFormParams = new HashMap<>();
        if (clientId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientId));
        }

        if (clientTransactionId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
        }

        String[] localVarAccepts = new String[]{"application/json", "text/plain"};
        String localVarAccept = this.localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        String[] localVarContentTypes = new String[0];
        String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }

        String[] localVarAuthNames = new String[0];
        return this.localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
    }

    /**
     * Per-sensor read like sensordescription, needing both deviceNumber and sensorName, but its
     * result is decoded as DoubleResponse rather than StringResponse.
     */
    public DoubleResponse observingconditionsDeviceNumberTimesincelastupdateGet(@Nonnull Integer deviceNumber, @Nonnull String sensorName, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
        return this.observingconditionsDeviceNumberTimesincelastupdateGetWithHttpInfo(deviceNumber, sensorName, clientId, clientTransactionId).getData();
    }

    /**
     * Synchronous chain with the sensor name threaded through validation and building.
     */
    public ApiResponse<DoubleResponse> observingconditionsDeviceNumberTimesincelastupdateGetWithHttpInfo(@Nonnull Integer deviceNumber, @Nonnull String sensorName, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
        Call localVarCall = this.observingconditionsDeviceNumberTimesincelastupdateGetValidateBeforeCall(deviceNumber, sensorName, clientId, clientTransactionId, null);
        Type localVarReturnType = (new TypeToken<DoubleResponse>() {
        }).getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Async per-sensor read; the callback receives a DoubleResponse.
     */
    public Call observingconditionsDeviceNumberTimesincelastupdateGetAsync(@Nonnull Integer deviceNumber, @Nonnull String sensorName, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback<DoubleResponse> _callback) throws ApiException {
        Call localVarCall = this.observingconditionsDeviceNumberTimesincelastupdateGetValidateBeforeCall(deviceNumber, sensorName, clientId, clientTransactionId, _callback);
        Type localVarReturnType = (new TypeToken<DoubleResponse>() {
        }).getType();
        this.localVarApiClient.executeAsync(localVarCall, localVarReturnType, _callback);
        return localVarCall;
    }

    /**
     * Checks deviceNumber, then sensorName, and reports whichever null comes first.
     */
    private Call observingconditionsDeviceNumberTimesincelastupdateGetValidateBeforeCall(@Nonnull Integer deviceNumber, @Nonnull String sensorName, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback _callback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling observingconditionsDeviceNumberTimesincelastupdateGet(Async)");
        } else if (sensorName == null) {
            throw new ApiException("Missing the required parameter 'sensorName' when calling observingconditionsDeviceNumberTimesincelastupdateGet(Async)");
        } else {
            return this.observingconditionsDeviceNumberTimesincelastupdateGetCall(deviceNumber, sensorName, clientId, clientTransactionId, _callback);
        }
    }

    /**
     * Builds the GET for /observingconditions/{n}/timesincelastupdate with SensorName as the first
     * query pair. For example, deviceNumber 0, sensorName "Temperature" and clientId 1 give the
     * pairs SensorName=Temperature and ClientID=1.
     */
    public Call observingconditionsDeviceNumberTimesincelastupdateGetCall(@Nonnull Integer deviceNumber, @Nonnull String sensorName, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback _callback) throws ApiException {
        String basePath = null;
        if (this.localCustomBaseUrl != null) {
            basePath = this.localCustomBaseUrl;
        }

        String localVarPath = "/observingconditions/{device_number}/timesincelastupdate".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        List<Pair> localVarQueryParams = new ArrayList<>();
        List<Pair> localVarCollectionQueryParams = new ArrayList<>();
        Map<String, String> localVarHeaderParams = new HashMap<>();
        Map<String, String> localVarCookieParams = new HashMap<>();
        Map<String, Object> localVarFormParams = new HashMap<>();
        // A null sensorName, possible only when this builder is called directly, leaves the
        // parameter out of the query.
        if (sensorName != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("SensorName", sensorName));
        }

        if (clientId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientId));
        }

        if (clientTransactionId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
        }

        String[] localVarAccepts = new String[]{"application/json", "text/plain"};
        String localVarAccept = this.localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        String[] localVarContentTypes = new String[0];
        String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }

        String[] localVarAuthNames = new String[0];
        return this.localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
    }

    /**
     * Blocking wind-direction read that returns the DoubleResponse body.
     */
    public DoubleResponse observingconditionsDeviceNumberWinddirectionGet(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
        return this.observingconditionsDeviceNumberWinddirectionGetWithHttpInfo(deviceNumber, clientId, clientTransactionId).getData();
    }

    /**
     * Synchronous wind-direction chain that keeps the HTTP metadata in the ApiResponse.
     */
    public ApiResponse<DoubleResponse> observingconditionsDeviceNumberWinddirectionGetWithHttpInfo(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
        Call localVarCall = this.observingconditionsDeviceNumberWinddirectionGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
        Type localVarReturnType = (new TypeToken<DoubleResponse>() {
        }).getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Async wind-direction read that returns the Call passed to executeAsync.
     */
    public Call observingconditionsDeviceNumberWinddirectionGetAsync(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback<DoubleResponse> _callback) throws ApiException {
        Call localVarCall = this.observingconditionsDeviceNumberWinddirectionGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, _callback);
        Type localVarReturnType = (new TypeToken<DoubleResponse>() {
        }).getType();
        this.localVarApiClient.executeAsync(localVarCall, localVarReturnType, _callback);
        return localVarCall;
    }

    /**
     * Gate for both wind-direction paths; only a null deviceNumber is rejected.
     */
    private Call observingconditionsDeviceNumberWinddirectionGetValidateBeforeCall(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback _callback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling observingconditionsDeviceNumberWinddirectionGet(Async)");
        } else {
            return this.observingconditionsDeviceNumberWinddirectionGetCall(deviceNumber, clientId, clientTransactionId, _callback);
        }
    }

    /**
     * Builds the wind-direction GET. For example, deviceNumber 2 gives
     * /observingconditions/2/winddirection.
     */
    public Call observingconditionsDeviceNumberWinddirectionGetCall(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback _callback) throws ApiException {
        String basePath = null;
        if (this.localCustomBaseUrl != null) {
            basePath = this.localCustomBaseUrl;
        }

        String localVarPath = "/observingconditions/{device_number}/winddirection".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        List<Pair> localVarQueryParams = new ArrayList<>();
        List<Pair> localVarCollectionQueryParams = new ArrayList<>();
        Map<String, String> localVarHeaderParams = new HashMap<>();
        Map<String, String> localVarCookieParams = new HashMap<>();
        Map<String, Object> localVarFormParams = new HashMap<>();
        if (clientId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientId));
        }

        if (clientTransactionId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
        }

        String[] localVarAccepts = new String[]{"application/json", "text/plain"};
        String localVarAccept = this.localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        String[] localVarContentTypes = new String[0];
        String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }

        String[] localVarAuthNames = new String[0];
        return this.localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
    }

    /**
     * Blocking wind-gust read, decoded as DoubleResponse.
     */
    public DoubleResponse observingconditionsDeviceNumberWindgustGet(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
        return this.observingconditionsDeviceNumberWindgustGetWithHttpInfo(deviceNumber, clientId, clientTransactionId).getData();
    }

    /**
     * Synchronous wind-gust chain with the full response kept.
     */
    public ApiResponse<DoubleResponse> observingconditionsDeviceNumberWindgustGetWithHttpInfo(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
        Call localVarCall = this.observingconditionsDeviceNumberWindgustGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
        Type localVarReturnType = (new TypeToken<DoubleResponse>() {
        }).getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Async wind-gust read; the callback gets the DoubleResponse or the error.
     */
    public Call observingconditionsDeviceNumberWindgustGetAsync(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback<DoubleResponse> _callback) throws ApiException {
        Call localVarCall = this.observingconditionsDeviceNumberWindgustGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, _callback);
        Type localVarReturnType = (new TypeToken<DoubleResponse>() {
        }).getType();
        this.localVarApiClient.executeAsync(localVarCall, localVarReturnType, _callback);
        return localVarCall;
    }

    /**
     * A null deviceNumber stops the request before any Call is built.
     */
    private Call observingconditionsDeviceNumberWindgustGetValidateBeforeCall(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback _callback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling observingconditionsDeviceNumberWindgustGet(Async)");
        } else {
            return this.observingconditionsDeviceNumberWindgustGetCall(deviceNumber, clientId, clientTransactionId, _callback);
        }
    }

    /**
     * Builds the wind-gust GET. For example, deviceNumber 4 and clientId 9 give
     * /observingconditions/4/windgust with ClientID=9.
     */
    public Call observingconditionsDeviceNumberWindgustGetCall(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback _callback) throws ApiException {
        String basePath = null;
        if (this.localCustomBaseUrl != null) {
            basePath = this.localCustomBaseUrl;
        }

        String localVarPath = "/observingconditions/{device_number}/windgust".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        List<Pair> localVarQueryParams = new ArrayList<>();
        List<Pair> localVarCollectionQueryParams = new ArrayList<>();
        Map<String, String> localVarHeaderParams = new HashMap<>();
        Map<String, String> localVarCookieParams = new HashMap<>();
        Map<String, Object> localVarFormParams = new HashMap<>();
        if (clientId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientId));
        }

        if (clientTransactionId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
        }

        String[] localVarAccepts = new String[]{"application/json", "text/plain"};
        String localVarAccept = this.localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        String[] localVarContentTypes = new String[0];
        String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }

        String[] localVarAuthNames = new String[0];
        return this.localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
    }

    /**
     * Blocking wind-speed read that returns the DoubleResponse body.
     */
    public DoubleResponse observingconditionsDeviceNumberWindspeedGet(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
        return this.observingconditionsDeviceNumberWindspeedGetWithHttpInfo(deviceNumber, clientId, clientTransactionId).getData();
    }

    /**
     * Synchronous wind-speed chain: gate, build with no callback, execute, decode.
     */
    public ApiResponse<DoubleResponse> observingconditionsDeviceNumberWindspeedGetWithHttpInfo(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
        Call localVarCall = this.observingconditionsDeviceNumberWindspeedGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
        Type localVarReturnType = (new TypeToken<DoubleResponse>() {
        }).getType();
        return this.localVarApiClient.execute(localVarCall, localVarReturnType);
    }

    /**
     * Async wind-speed read; the returned Call can be cancelled before the callback runs.
     */
    public Call observingconditionsDeviceNumberWindspeedGetAsync(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback<DoubleResponse> _callback) throws ApiException {
        Call localVarCall = this.observingconditionsDeviceNumberWindspeedGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, _callback);
        Type localVarReturnType = (new TypeToken<DoubleResponse>() {
        }).getType();
        this.localVarApiClient.executeAsync(localVarCall, localVarReturnType, _callback);
        return localVarCall;
    }

    /**
     * Same null gate as the other reads, naming the wind-speed operation in its message.
     */
    private Call observingconditionsDeviceNumberWindspeedGetValidateBeforeCall(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback _callback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling observingconditionsDeviceNumberWindspeedGet(Async)");
        } else {
            return this.observingconditionsDeviceNumberWindspeedGetCall(deviceNumber, clientId, clientTransactionId, _callback);
        }
    }

    /**
     * Builds the wind-speed GET. For example, deviceNumber 6 gives
     * /observingconditions/6/windspeed, with identifier pairs added only when they are non-null.
     */
    public Call observingconditionsDeviceNumberWindspeedGetCall(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, ApiCallback _callback) throws ApiException {
        String basePath = null;
        if (this.localCustomBaseUrl != null) {
            basePath = this.localCustomBaseUrl;
        }

        String localVarPath = "/observingconditions/{device_number}/windspeed".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        List<Pair> localVarQueryParams = new ArrayList<>();
        List<Pair> localVarCollectionQueryParams = new ArrayList<>();
        Map<String, String> localVarHeaderParams = new HashMap<>();
        Map<String, String> localVarCookieParams = new HashMap<>();
        Map<String, Object> localVarFormParams = new HashMap<>();
        if (clientId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientId));
        }

        if (clientTransactionId != null) {
            localVarQueryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
        }

        String[] localVarAccepts = new String[]{"application/json", "text/plain"};
        String localVarAccept = this.localVarApiClient.selectHeaderAccept(localVarAccepts);
        if (localVarAccept != null) {
            localVarHeaderParams.put("Accept", localVarAccept);
        }

        String[] localVarContentTypes = new String[0];
        String localVarContentType = this.localVarApiClient.selectHeaderContentType(localVarContentTypes);
        if (localVarContentType != null) {
            localVarHeaderParams.put("Content-Type", localVarContentType);
        }

        // No authentication is named, as in every builder of this class, so the request goes out
        // with only the headers chosen above.
        String[] localVarAuthNames = new String[0];
        return this.localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, null, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
    }
}
