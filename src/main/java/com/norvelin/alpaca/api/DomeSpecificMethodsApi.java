/*
 * Wraps the dome endpoints of a device HTTP API. Every operation comes as four public methods: a
 * blocking one, a WithHttpInfo variant, an Async variant and a Call builder, and all of them pass
 * through a private ValidateBeforeCall check. The blocking path runs plain method → WithHttpInfo →
 * validator → builder → ApiClient.execute, then unwraps the body with getData. The async path runs
 * validator → builder → executeAsync and returns the Call. Read operations send ClientID and
 * ClientTransactionID as query pairs on a GET, while commands send them, plus any value, as
 * url-encoded form fields on a PUT.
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
import com.norvelin.alpaca.model.DoubleResponse;
import com.norvelin.alpaca.model.ShutterStateResponse;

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
 * Each request builds its own lists and maps. The only state kept between calls is the three
 * fields below, which are changed through the setters at the end of the class and read again each
 * time a Call is built.
 */
public class DomeSpecificMethodsApi {
    /**
     * Passed as the first argument to buildCall by every Call builder. No constructor assigns it,
     * so it stays null until setCustomBaseUrl is called.
     */
    private String localCustomBaseUrl;
    /**
     * Starts at the int default of 0 and is only stored and returned, through setHostIndex and
     * getHostIndex.
     */
    private int localHostIndex;
    /**
     * Escapes the device number, chooses the Accept and Content-Type values, turns parameters into
     * pairs, builds the okhttp Call and runs it. Every operation dereferences it, so it must be
     * non-null before any request method is used.
     */
    private ApiClient localVarApiClient;

    /**
     * Delegates to the other constructor with the client that Configuration.getDefaultApiClient
     * returns at this moment. The reference is captured once, so replacing the default later does
     * not reach this instance; call setApiClient for that.
     */
    public DomeSpecificMethodsApi() {
        this(Configuration.getDefaultApiClient());
    }

    /**
     * Stores the client as given. A null client is not rejected here and only fails once a request
     * method calls through it.
     */
    public DomeSpecificMethodsApi(ApiClient localVarApiClient) {
        this.localVarApiClient = localVarApiClient;
    }

    /**
     * Shared gate for the abortslew PUT on both the blocking and async paths. A null deviceNumber
     * becomes an ApiException here; without this check the builder's deviceNumber.toString() would
     * throw a NullPointerException instead. The optional ids are not inspected.
     */
    private Call domeDeviceNumberAbortslewPutValidateBeforeCall(final Integer deviceNumber, final Integer clientID, final Integer clientTransactionID, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            // The message ends in "(Async)" even when reached from the blocking method, because
            // WithHttpInfo and Async share this validator.
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling domeDeviceNumberAbortslewPut(Async)");
        }
        return domeDeviceNumberAbortslewPutCall(deviceNumber, clientID, clientTransactionID, apiCallback);
    }

    /**
     * Gate for the altitude read. apiCallback is null when called from WithHttpInfo and is the
     * caller's callback on the async path; either way it is handed unchanged to the builder.
     */
    private Call domeDeviceNumberAltitudeGetValidateBeforeCall(final Integer deviceNumber, final Integer clientID, final Integer clientTransactionID, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling domeDeviceNumberAltitudeGet(Async)");
        }
        return domeDeviceNumberAltitudeGetCall(deviceNumber, clientID, clientTransactionID, apiCallback);
    }

    /**
     * Gate for athome. Only nullness is tested, so a negative or out-of-range device number is not
     * rejected here and goes into the path as its decimal text.
     */
    private Call domeDeviceNumberAthomeGetValidateBeforeCall(final Integer deviceNumber, final Integer clientID, final Integer clientTransactionID, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling domeDeviceNumberAthomeGet(Async)");
        }
        return domeDeviceNumberAthomeGetCall(deviceNumber, clientID, clientTransactionID, apiCallback);
    }

    /**
     * Gate for atpark. The exception is thrown synchronously, so an Async caller receives it from
     * the Async method itself, and its callback is not invoked for this failure because
     * executeAsync is never reached.
     */
    private Call domeDeviceNumberAtparkGetValidateBeforeCall(final Integer deviceNumber, final Integer clientID, final Integer clientTransactionID, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling domeDeviceNumberAtparkGet(Async)");
        }
        return domeDeviceNumberAtparkGetCall(deviceNumber, clientID, clientTransactionID, apiCallback);
    }

    /**
     * Gate for the azimuth read. The builder runs only after the check passes, so a failed check
     * creates no okhttp Call at all.
     */
    private Call domeDeviceNumberAzimuthGetValidateBeforeCall(final Integer deviceNumber, final Integer clientID, final Integer clientTransactionID, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling domeDeviceNumberAzimuthGet(Async)");
        }
        return domeDeviceNumberAzimuthGetCall(deviceNumber, clientID, clientTransactionID, apiCallback);
    }

    /**
     * Gate for canfindhome. It returns the builder's Call unexecuted, leaving execute or
     * executeAsync to the caller that asked for validation.
     */
    private Call domeDeviceNumberCanfindhomeGetValidateBeforeCall(final Integer deviceNumber, final Integer clientID, final Integer clientTransactionID, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling domeDeviceNumberCanfindhomeGet(Async)");
        }
        return domeDeviceNumberCanfindhomeGetCall(deviceNumber, clientID, clientTransactionID, apiCallback);
    }

    /**
     * Gate for canpark, identical in shape to the other read gates. The optional clientID and
     * clientTransactionID are simply forwarded, and null values are dropped later by the builder.
     */
    private Call domeDeviceNumberCanparkGetValidateBeforeCall(final Integer deviceNumber, final Integer clientID, final Integer clientTransactionID, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling domeDeviceNumberCanparkGet(Async)");
        }
        return domeDeviceNumberCanparkGetCall(deviceNumber, clientID, clientTransactionID, apiCallback);
    }

    /**
     * Gate for cansetaltitude. Reaching the builder requires a non-null deviceNumber, which is
     * what lets the builder call toString on it without its own check.
     */
    private Call domeDeviceNumberCansetaltitudeGetValidateBeforeCall(final Integer deviceNumber, final Integer clientID, final Integer clientTransactionID, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling domeDeviceNumberCansetaltitudeGet(Async)");
        }
        return domeDeviceNumberCansetaltitudeGetCall(deviceNumber, clientID, clientTransactionID, apiCallback);
    }

    /**
     * Gate for cansetazimuth. It reports the missing parameter with the operation name so the
     * failing endpoint can be told apart from its many look-alikes in this class.
     */
    private Call domeDeviceNumberCansetazimuthGetValidateBeforeCall(final Integer deviceNumber, final Integer clientID, final Integer clientTransactionID, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling domeDeviceNumberCansetazimuthGet(Async)");
        }
        return domeDeviceNumberCansetazimuthGetCall(deviceNumber, clientID, clientTransactionID, apiCallback);
    }

    /**
     * Gate for cansetpark. Like every validator here it is private, so outside code reaches the
     * endpoint only through the four public methods or by calling the unchecked builder directly.
     */
    private Call domeDeviceNumberCansetparkGetValidateBeforeCall(final Integer deviceNumber, final Integer clientID, final Integer clientTransactionID, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling domeDeviceNumberCansetparkGet(Async)");
        }
        return domeDeviceNumberCansetparkGetCall(deviceNumber, clientID, clientTransactionID, apiCallback);
    }

    /**
     * Gate for cansetshutter. Zero is a valid non-null Integer and passes, giving the path segment
     * for device 0.
     */
    private Call domeDeviceNumberCansetshutterGetValidateBeforeCall(final Integer deviceNumber, final Integer clientID, final Integer clientTransactionID, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling domeDeviceNumberCansetshutterGet(Async)");
        }
        return domeDeviceNumberCansetshutterGetCall(deviceNumber, clientID, clientTransactionID, apiCallback);
    }

    /**
     * Gate for canslave. The callback's type parameter is erased here, so the typed callback from
     * the Async method arrives as a raw ApiCallback.
     */
    private Call domeDeviceNumberCanslaveGetValidateBeforeCall(final Integer deviceNumber, final Integer clientID, final Integer clientTransactionID, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling domeDeviceNumberCanslaveGet(Async)");
        }
        return domeDeviceNumberCanslaveGetCall(deviceNumber, clientID, clientTransactionID, apiCallback);
    }

    /**
     * Gate for cansyncazimuth. It checks deviceNumber only; a null clientTransactionID is allowed
     * and simply leaves that query pair out.
     */
    private Call domeDeviceNumberCansyncazimuthGetValidateBeforeCall(final Integer deviceNumber, final Integer clientID, final Integer clientTransactionID, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling domeDeviceNumberCansyncazimuthGet(Async)");
        }
        return domeDeviceNumberCansyncazimuthGetCall(deviceNumber, clientID, clientTransactionID, apiCallback);
    }

    /**
     * Gate for the closeshutter PUT. The command travels as a form body, and this check must pass
     * before the builder fills that body.
     */
    private Call domeDeviceNumberCloseshutterPutValidateBeforeCall(final Integer deviceNumber, final Integer clientID, final Integer clientTransactionID, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling domeDeviceNumberCloseshutterPut(Async)");
        }
        return domeDeviceNumberCloseshutterPutCall(deviceNumber, clientID, clientTransactionID, apiCallback);
    }

    /**
     * Gate for the findhome PUT. The blocking route passes a null callback, and the async route
     * passes the one that executeAsync will later receive as well.
     */
    private Call domeDeviceNumberFindhomePutValidateBeforeCall(final Integer deviceNumber, final Integer clientID, final Integer clientTransactionID, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling domeDeviceNumberFindhomePut(Async)");
        }
        return domeDeviceNumberFindhomePutCall(deviceNumber, clientID, clientTransactionID, apiCallback);
    }

    /**
     * Gate for the openshutter PUT. An ApiException thrown here stops the request before any HTTP
     * traffic happens.
     */
    private Call domeDeviceNumberOpenshutterPutValidateBeforeCall(final Integer deviceNumber, final Integer clientID, final Integer clientTransactionID, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling domeDeviceNumberOpenshutterPut(Async)");
        }
        return domeDeviceNumberOpenshutterPutCall(deviceNumber, clientID, clientTransactionID, apiCallback);
    }

    /**
     * Gate for the park PUT. Validation adds nothing beyond the deviceNumber null test; the form
     * fields are optional.
     */
    private Call domeDeviceNumberParkPutValidateBeforeCall(final Integer deviceNumber, final Integer clientID, final Integer clientTransactionID, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling domeDeviceNumberParkPut(Async)");
        }
        return domeDeviceNumberParkPutCall(deviceNumber, clientID, clientTransactionID, apiCallback);
    }

    /**
     * Gate for the setpark PUT. It has the same argument list as the other parameterless commands:
     * device, two optional ids and the callback.
     */
    private Call domeDeviceNumberSetparkPutValidateBeforeCall(final Integer deviceNumber, final Integer clientID, final Integer clientTransactionID, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling domeDeviceNumberSetparkPut(Async)");
        }
        return domeDeviceNumberSetparkPutCall(deviceNumber, clientID, clientTransactionID, apiCallback);
    }

    /**
     * Gate for shutterstatus. The response type is chosen later by the caller's TypeToken, not
     * here; this method only gates and builds.
     */
    private Call domeDeviceNumberShutterstatusGetValidateBeforeCall(final Integer deviceNumber, final Integer clientID, final Integer clientTransactionID, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling domeDeviceNumberShutterstatusGet(Async)");
        }
        return domeDeviceNumberShutterstatusGetCall(deviceNumber, clientID, clientTransactionID, apiCallback);
    }

    /**
     * Gate for the slaved read. It shares its path with the slaved PUT but routes to the GET
     * builder.
     */
    private Call domeDeviceNumberSlavedGetValidateBeforeCall(final Integer deviceNumber, final Integer clientID, final Integer clientTransactionID, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling domeDeviceNumberSlavedGet(Async)");
        }
        return domeDeviceNumberSlavedGetCall(deviceNumber, clientID, clientTransactionID, apiCallback);
    }

    /**
     * Gate for the slaved PUT. The extra slaved Boolean is forwarded unchecked; when it is null
     * the builder omits the Slaved form field rather than sending a value.
     */
    private Call domeDeviceNumberSlavedPutValidateBeforeCall(final Integer deviceNumber, final Integer clientID, final Integer clientTransactionID, final Boolean slaved, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling domeDeviceNumberSlavedPut(Async)");
        }
        return domeDeviceNumberSlavedPutCall(deviceNumber, clientID, clientTransactionID, slaved, apiCallback);
    }

    /**
     * Gate for the slewing read. It follows the same three-argument pattern as the other boolean
     * reads.
     */
    private Call domeDeviceNumberSlewingGetValidateBeforeCall(final Integer deviceNumber, final Integer clientID, final Integer clientTransactionID, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling domeDeviceNumberSlewingGet(Async)");
        }
        return domeDeviceNumberSlewingGetCall(deviceNumber, clientID, clientTransactionID, apiCallback);
    }

    /**
     * Gate for slewtoaltitude. The BigDecimal altitude gets no null or range check here; a null
     * altitude just leaves the Altitude field out of the form.
     */
    private Call domeDeviceNumberSlewtoaltitudePutValidateBeforeCall(final Integer deviceNumber, final Integer clientID, final Integer clientTransactionID, final BigDecimal altitude, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling domeDeviceNumberSlewtoaltitudePut(Async)");
        }
        return domeDeviceNumberSlewtoaltitudePutCall(deviceNumber, clientID, clientTransactionID, altitude, apiCallback);
    }

    /**
     * Gate for slewtoazimuth. The azimuth value is forwarded untouched, so any range limits on it
     * are not enforced in this class.
     */
    private Call domeDeviceNumberSlewtoazimuthPutValidateBeforeCall(final Integer deviceNumber, final Integer clientID, final Integer clientTransactionID, final BigDecimal azimuth, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling domeDeviceNumberSlewtoazimuthPut(Async)");
        }
        return domeDeviceNumberSlewtoazimuthPutCall(deviceNumber, clientID, clientTransactionID, azimuth, apiCallback);
    }

    /**
     * Gate for synctoazimuth. It has the same signature as slewtoazimuth, and the only difference
     * downstream is the endpoint path.
     */
    private Call domeDeviceNumberSynctoazimuthPutValidateBeforeCall(final Integer deviceNumber, final Integer clientID, final Integer clientTransactionID, final BigDecimal azimuth, final ApiCallback apiCallback) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling domeDeviceNumberSynctoazimuthPut(Async)");
        }
        return domeDeviceNumberSynctoazimuthPutCall(deviceNumber, clientID, clientTransactionID, azimuth, apiCallback);
    }

    /**
     * Blocking abortslew command. It goes through WithHttpInfo and returns only the deserialized
     * body, dropping the status code and headers that ApiResponse carries. Validation and
     * transport failures both surface as ApiException.
     */
    public AlpacaResponse domeDeviceNumberAbortslewPut(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID) throws ApiException {
        return domeDeviceNumberAbortslewPutWithHttpInfo(deviceNumber, clientID, clientTransactionID).getData();
    }

    /**
     * Async abortslew. Validation and Call building run on the caller's thread and may throw; the
     * request then runs through executeAsync, which delivers an AlpacaResponse to apiCallback. The
     * returned Call is the same object being executed, so okhttp's cancel works on it.
     */
    public Call domeDeviceNumberAbortslewPutAsync(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, final ApiCallback<AlpacaResponse> apiCallback) throws ApiException {
        Call call = domeDeviceNumberAbortslewPutValidateBeforeCall(deviceNumber, clientID, clientTransactionID, apiCallback);
        // The anonymous TypeToken subclass captures AlpacaResponse as a runtime Type. Gson needs
        // this because generic type arguments are erased.
        Type type = new TypeToken<AlpacaResponse>() {}.getType();
        this.localVarApiClient.executeAsync(call, type, apiCallback);
        return call;
    }

    /**
     * Builds, but does not send, the PUT for abortslew. Unlike the public entry points it does not
     * check deviceNumber, so a null here throws a NullPointerException from toString rather than
     * an ApiException.
     */
    public Call domeDeviceNumberAbortslewPutCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, final ApiCallback apiCallback) throws ApiException {
        // Reads the base URL at build time. A value set with setCustomBaseUrl therefore affects
        // Calls built afterwards, not Calls already returned.
        String localCustomBaseUrl = this.localCustomBaseUrl;
        if (localCustomBaseUrl == null) {
            localCustomBaseUrl = null;
        }
        // Replaces the placeholder with the escaped decimal text of deviceNumber; for deviceNumber
        // 3 the segment receives escapeString("3").
        final String path = "/dome/{device_number}/abortslew".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        // Left empty for this PUT, because the ids go into the form body instead of the query
        // string.
        final ArrayList<Pair> queryParams = new ArrayList<Pair>();
        // Stays empty in every builder in this class; no parameter here is a collection.
        final ArrayList<Pair> collectionQueryParams = new ArrayList<Pair>();
        // A raw HashMap cast to the typed map; only String keys and values are put into it.
        final Map<String, String> headerParams = (Map<String, String>)new HashMap();
        // No endpoint in this class sends cookies, so an empty map is handed to buildCall.
        final Map<String, String> cookieParams = new HashMap<String, String>();
        // Collects the url-encoded body fields. Values are boxed Integers here and are converted
        // to text by the client when it encodes the body.
        final Map<String, Object> formParams = new HashMap<String, Object>();
        // The null test keeps an absent id out of the body entirely, instead of sending an empty
        // or "null" field.
        if (clientID != null) {
            formParams.put("ClientID", clientID);
        }
        // Same rule for the transaction id: with clientID 5 and clientTransactionID null, the body
        // holds only ClientID.
        if (clientTransactionID != null) {
            formParams.put("ClientTransactionID", clientTransactionID);
        }
        // Offers JSON and plain text as acceptable response types and lets the client pick the
        // Accept value from them.
        final String accept = this.localVarApiClient.selectHeaderAccept(new String[] { "application/json", "text/plain" });
        // Accept is set only if the selection returned something; a null result leaves the header
        // out.
        if (accept != null) {
            headerParams.put("Accept", accept);
        }
        // Form encoding is the only candidate here, matching the formParams map that carries the
        // command's fields.
        final String contentType = this.localVarApiClient.selectHeaderContentType(new String[] { "application/x-www-form-urlencoded" });
        if (contentType != null) {
            headerParams.put("Content-Type", contentType);
        }
        // Passes a null body object because the payload is the form map, along with an empty
        // auth-names array and the callback, which the client can use for progress reporting.
        return this.localVarApiClient.buildCall(localCustomBaseUrl, path, "PUT", queryParams, collectionQueryParams, null, headerParams, cookieParams, formParams, new String[0], apiCallback);
    }

    /**
     * Synchronous abortslew that returns the full ApiResponse. It gives the validator a null
     * callback because execute runs on the current thread, and a new TypeToken supplies
     * AlpacaResponse as the target type.
     */
    public ApiResponse<AlpacaResponse> domeDeviceNumberAbortslewPutWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID) throws ApiException {
        return this.localVarApiClient.execute(domeDeviceNumberAbortslewPutValidateBeforeCall(deviceNumber, clientID, clientTransactionID, null), new TypeToken<AlpacaResponse>() {}.getType());
    }

    /**
     * Blocking altitude read. It returns the DoubleResponse body from WithHttpInfo, and an error
     * from the validator or the transport reaches the caller as ApiException.
     */
    public DoubleResponse domeDeviceNumberAltitudeGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID) throws ApiException {
        return domeDeviceNumberAltitudeGetWithHttpInfo(deviceNumber, clientID, clientTransactionID).getData();
    }

    /**
     * Async altitude read. If deviceNumber is null the ApiException is thrown from here; otherwise
     * the Call is started with executeAsync and returned at once, and apiCallback later receives a
     * DoubleResponse.
     */
    public Call domeDeviceNumberAltitudeGetAsync(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, final ApiCallback<DoubleResponse> apiCallback) throws ApiException {
        Call call = domeDeviceNumberAltitudeGetValidateBeforeCall(deviceNumber, clientID, clientTransactionID, apiCallback);
        // Target type for deserialization. It must match the callback's generic type,
        // DoubleResponse, or the callback would receive a mismatched object.
        Type type = new TypeToken<DoubleResponse>() {}.getType();
        this.localVarApiClient.executeAsync(call, type, apiCallback);
        return call;
    }

    /**
     * Builds the altitude GET without sending it. For deviceNumber 2, clientID 7 and
     * clientTransactionID 41, the path is /dome/{n}/altitude with escapeString("2") substituted,
     * and the query list gets the pairs for ClientID 7 and ClientTransactionID 41.
     */
    public Call domeDeviceNumberAltitudeGetCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, final ApiCallback apiCallback) throws ApiException {
        String localCustomBaseUrl = this.localCustomBaseUrl;
        if (localCustomBaseUrl == null) {
            localCustomBaseUrl = null;
        }
        // The device number is the only path parameter, and escapeString is applied to its text
        // before substitution.
        final String path = "/dome/{device_number}/altitude".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        // Declared as List because it is filled with addAll from parameterToPair results rather
        // than by put.
        final List<Pair> queryParams = new ArrayList<Pair>();
        final ArrayList<Pair> collectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> headerParams = (Map<String, String>)new HashMap();
        final Map<String, String> cookieParams = new HashMap<String, String>();
        final Map<String, Object> formParams = new HashMap<String, Object>();
        // parameterToPair turns one name and value into a list of pairs, and addAll appends
        // however many it returns.
        if (clientID != null) {
            queryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientID));
        }
        // A null transaction id adds no pair, so the query string then carries ClientID alone.
        if (clientTransactionID != null) {
            queryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionID));
        }
        // Accept candidates match those of the PUT operations, so reads and commands negotiate the
        // response format the same way.
        final String accept = this.localVarApiClient.selectHeaderAccept(new String[] { "application/json", "text/plain" });
        if (accept != null) {
            headerParams.put("Accept", accept);
        }
        // A GET sends no body, so no content type is offered; the header is added only if
        // selectHeaderContentType still returns a non-null value for an empty list.
        final String contentType = this.localVarApiClient.selectHeaderContentType(new String[0]);
        if (contentType != null) {
            headerParams.put("Content-Type", contentType);
        }
        // formParams is passed but stays empty for this GET, so buildCall receives the ids through
        // queryParams alone.
        return this.localVarApiClient.buildCall(localCustomBaseUrl, path, "GET", queryParams, collectionQueryParams, null, headerParams, cookieParams, formParams, new String[0], apiCallback);
    }

    /**
     * Synchronous altitude read returning the ApiResponse wrapper. Callers that need the status
     * code or headers use this instead of domeDeviceNumberAltitudeGet.
     */
    public ApiResponse<DoubleResponse> domeDeviceNumberAltitudeGetWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID) throws ApiException {
        return this.localVarApiClient.execute(domeDeviceNumberAltitudeGetValidateBeforeCall(deviceNumber, clientID, clientTransactionID, null), new TypeToken<DoubleResponse>() {}.getType());
    }

    /**
     * Blocking athome read. It unwraps a BooleanResponse, so the answer is whatever that model
     * holds after deserialization.
     */
    public BooleanResponse domeDeviceNumberAthomeGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID) throws ApiException {
        return domeDeviceNumberAthomeGetWithHttpInfo(deviceNumber, clientID, clientTransactionID).getData();
    }

    /**
     * Async athome read. It validates, builds the Call with the callback attached, starts it, and
     * returns it without waiting for the response.
     */
    public Call domeDeviceNumberAthomeGetAsync(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, final ApiCallback<BooleanResponse> apiCallback) throws ApiException {
        Call call = domeDeviceNumberAthomeGetValidateBeforeCall(deviceNumber, clientID, clientTransactionID, apiCallback);
        Type type = new TypeToken<BooleanResponse>() {}.getType();
        this.localVarApiClient.executeAsync(call, type, apiCallback);
        return call;
    }

    /**
     * Builds the athome GET. It is identical to the altitude builder except for the last path
     * segment, so changes to the query rules should be applied to both.
     */
    public Call domeDeviceNumberAthomeGetCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, final ApiCallback apiCallback) throws ApiException {
        String localCustomBaseUrl = this.localCustomBaseUrl;
        if (localCustomBaseUrl == null) {
            localCustomBaseUrl = null;
        }
        final String path = "/dome/{device_number}/athome".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final List<Pair> queryParams = new ArrayList<Pair>();
        final ArrayList<Pair> collectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> headerParams = (Map<String, String>)new HashMap();
        final Map<String, String> cookieParams = new HashMap<String, String>();
        final Map<String, Object> formParams = new HashMap<String, Object>();
        // ClientID becomes a query pair on reads, whereas the PUT builders put the same name into
        // formParams.
        if (clientID != null) {
            queryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientID));
        }
        if (clientTransactionID != null) {
            queryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionID));
        }
        final String accept = this.localVarApiClient.selectHeaderAccept(new String[] { "application/json", "text/plain" });
        if (accept != null) {
            headerParams.put("Accept", accept);
        }
        // With an empty candidate list, any Content-Type header depends entirely on how
        // selectHeaderContentType treats no choices.
        final String contentType = this.localVarApiClient.selectHeaderContentType(new String[0]);
        if (contentType != null) {
            headerParams.put("Content-Type", contentType);
        }
        return this.localVarApiClient.buildCall(localCustomBaseUrl, path, "GET", queryParams, collectionQueryParams, null, headerParams, cookieParams, formParams, new String[0], apiCallback);
    }

    /**
     * Synchronous athome read that returns status, headers and the BooleanResponse body together.
     */
    public ApiResponse<BooleanResponse> domeDeviceNumberAthomeGetWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID) throws ApiException {
        return this.localVarApiClient.execute(domeDeviceNumberAthomeGetValidateBeforeCall(deviceNumber, clientID, clientTransactionID, null), new TypeToken<BooleanResponse>() {}.getType());
    }

    /**
     * Blocking atpark read. It reduces the ApiResponse from WithHttpInfo to its data.
     */
    public BooleanResponse domeDeviceNumberAtparkGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID) throws ApiException {
        return domeDeviceNumberAtparkGetWithHttpInfo(deviceNumber, clientID, clientTransactionID).getData();
    }

    /**
     * Async atpark read. The TypeToken below fixes BooleanResponse as the decoded type that
     * apiCallback receives.
     */
    public Call domeDeviceNumberAtparkGetAsync(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, final ApiCallback<BooleanResponse> apiCallback) throws ApiException {
        Call call = domeDeviceNumberAtparkGetValidateBeforeCall(deviceNumber, clientID, clientTransactionID, apiCallback);
        Type type = new TypeToken<BooleanResponse>() {}.getType();
        this.localVarApiClient.executeAsync(call, type, apiCallback);
        return call;
    }

    /**
     * Builds the atpark GET. The device number goes into the path, and the optional ids go into
     * the query only when non-null.
     */
    public Call domeDeviceNumberAtparkGetCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, final ApiCallback apiCallback) throws ApiException {
        String localCustomBaseUrl = this.localCustomBaseUrl;
        if (localCustomBaseUrl == null) {
            localCustomBaseUrl = null;
        }
        // For deviceNumber 0 the segment is escapeString("0"); zero passes validation like any
        // other non-null value.
        final String path = "/dome/{device_number}/atpark".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final List<Pair> queryParams = new ArrayList<Pair>();
        final ArrayList<Pair> collectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> headerParams = (Map<String, String>)new HashMap();
        final Map<String, String> cookieParams = new HashMap<String, String>();
        final Map<String, Object> formParams = new HashMap<String, Object>();
        if (clientID != null) {
            queryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientID));
        }
        if (clientTransactionID != null) {
            queryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionID));
        }
        final String accept = this.localVarApiClient.selectHeaderAccept(new String[] { "application/json", "text/plain" });
        if (accept != null) {
            headerParams.put("Accept", accept);
        }
        final String contentType = this.localVarApiClient.selectHeaderContentType(new String[0]);
        if (contentType != null) {
            headerParams.put("Content-Type", contentType);
        }
        return this.localVarApiClient.buildCall(localCustomBaseUrl, path, "GET", queryParams, collectionQueryParams, null, headerParams, cookieParams, formParams, new String[0], apiCallback);
    }

    /**
     * Synchronous atpark read. It passes null as the callback, since no progress listener is
     * needed on the blocking path.
     */
    public ApiResponse<BooleanResponse> domeDeviceNumberAtparkGetWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID) throws ApiException {
        return this.localVarApiClient.execute(domeDeviceNumberAtparkGetValidateBeforeCall(deviceNumber, clientID, clientTransactionID, null), new TypeToken<BooleanResponse>() {}.getType());
    }

    /**
     * Blocking azimuth read. It returns the DoubleResponse body and throws ApiException on a null
     * deviceNumber or a failed request.
     */
    public DoubleResponse domeDeviceNumberAzimuthGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID) throws ApiException {
        return domeDeviceNumberAzimuthGetWithHttpInfo(deviceNumber, clientID, clientTransactionID).getData();
    }

    /**
     * Async azimuth read. The returned Call lets the caller cancel the in-flight request, and the
     * result arrives only through apiCallback.
     */
    public Call domeDeviceNumberAzimuthGetAsync(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, final ApiCallback<DoubleResponse> apiCallback) throws ApiException {
        Call call = domeDeviceNumberAzimuthGetValidateBeforeCall(deviceNumber, clientID, clientTransactionID, apiCallback);
        Type type = new TypeToken<DoubleResponse>() {}.getType();
        this.localVarApiClient.executeAsync(call, type, apiCallback);
        return call;
    }

    /**
     * Builds the azimuth GET. It shares its structure with the altitude builder, and only the path
     * segment differs.
     */
    public Call domeDeviceNumberAzimuthGetCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, final ApiCallback apiCallback) throws ApiException {
        String localCustomBaseUrl = this.localCustomBaseUrl;
        if (localCustomBaseUrl == null) {
            localCustomBaseUrl = null;
        }
        // The path template is a literal with one placeholder; String.replace substitutes every
        // occurrence, and there is only one here.
        final String path = "/dome/{device_number}/azimuth".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final List<Pair> queryParams = new ArrayList<Pair>();
        final ArrayList<Pair> collectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> headerParams = (Map<String, String>)new HashMap();
        final Map<String, String> cookieParams = new HashMap<String, String>();
        final Map<String, Object> formParams = new HashMap<String, Object>();
        if (clientID != null) {
            queryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientID));
        }
        if (clientTransactionID != null) {
            queryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionID));
        }
        final String accept = this.localVarApiClient.selectHeaderAccept(new String[] { "application/json", "text/plain" });
        if (accept != null) {
            headerParams.put("Accept", accept);
        }
        final String contentType = this.localVarApiClient.selectHeaderContentType(new String[0]);
        if (contentType != null) {
            headerParams.put("Content-Type", contentType);
        }
        return this.localVarApiClient.buildCall(localCustomBaseUrl, path, "GET", queryParams, collectionQueryParams, null, headerParams, cookieParams, formParams, new String[0], apiCallback);
    }

    /**
     * Synchronous azimuth read that keeps the HTTP metadata alongside the DoubleResponse body.
     */
    public ApiResponse<DoubleResponse> domeDeviceNumberAzimuthGetWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID) throws ApiException {
        return this.localVarApiClient.execute(domeDeviceNumberAzimuthGetValidateBeforeCall(deviceNumber, clientID, clientTransactionID, null), new TypeToken<DoubleResponse>() {}.getType());
    }

    /**
     * Blocking canfindhome read. It returns the BooleanResponse body from WithHttpInfo.
     */
    public BooleanResponse domeDeviceNumberCanfindhomeGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID) throws ApiException {
        return domeDeviceNumberCanfindhomeGetWithHttpInfo(deviceNumber, clientID, clientTransactionID).getData();
    }

    /**
     * Async canfindhome read. Validation errors are thrown before executeAsync is reached, so the
     * callback sees only failures of the request itself.
     */
    public Call domeDeviceNumberCanfindhomeGetAsync(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, final ApiCallback<BooleanResponse> apiCallback) throws ApiException {
        Call call = domeDeviceNumberCanfindhomeGetValidateBeforeCall(deviceNumber, clientID, clientTransactionID, apiCallback);
        Type type = new TypeToken<BooleanResponse>() {}.getType();
        this.localVarApiClient.executeAsync(call, type, apiCallback);
        return call;
    }

    /**
     * Builds the canfindhome GET. With both ids null the query list stays empty and the request
     * carries only the path.
     */
    public Call domeDeviceNumberCanfindhomeGetCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, final ApiCallback apiCallback) throws ApiException {
        String localCustomBaseUrl = this.localCustomBaseUrl;
        if (localCustomBaseUrl == null) {
            localCustomBaseUrl = null;
        }
        final String path = "/dome/{device_number}/canfindhome".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final List<Pair> queryParams = new ArrayList<Pair>();
        final ArrayList<Pair> collectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> headerParams = (Map<String, String>)new HashMap();
        final Map<String, String> cookieParams = new HashMap<String, String>();
        final Map<String, Object> formParams = new HashMap<String, Object>();
        if (clientID != null) {
            queryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientID));
        }
        if (clientTransactionID != null) {
            queryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionID));
        }
        final String accept = this.localVarApiClient.selectHeaderAccept(new String[] { "application/json", "text/plain" });
        if (accept != null) {
            headerParams.put("Accept", accept);
        }
        final String contentType = this.localVarApiClient.selectHeaderContentType(new String[0]);
        if (contentType != null) {
            headerParams.put("Content-Type", contentType);
        }
        return this.localVarApiClient.buildCall(localCustomBaseUrl, path, "GET", queryParams, collectionQueryParams, null, headerParams, cookieParams, formParams, new String[0], apiCallback);
    }

    /**
     * Synchronous canfindhome read that returns the ApiResponse wrapper.
     */
    public ApiResponse<BooleanResponse> domeDeviceNumberCanfindhomeGetWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID) throws ApiException {
        return this.localVarApiClient.execute(domeDeviceNumberCanfindhomeGetValidateBeforeCall(deviceNumber, clientID, clientTransactionID, null), new TypeToken<BooleanResponse>() {}.getType());
    }

    /**
     * Blocking canpark read. It unwraps the BooleanResponse and propagates ApiException unchanged.
     */
    public BooleanResponse domeDeviceNumberCanparkGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID) throws ApiException {
        return domeDeviceNumberCanparkGetWithHttpInfo(deviceNumber, clientID, clientTransactionID).getData();
    }

    /**
     * Async canpark read. The Call is built with apiCallback so the client can attach it, then
     * executeAsync runs the request.
     */
    public Call domeDeviceNumberCanparkGetAsync(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, final ApiCallback<BooleanResponse> apiCallback) throws ApiException {
        Call call = domeDeviceNumberCanparkGetValidateBeforeCall(deviceNumber, clientID, clientTransactionID, apiCallback);
        Type type = new TypeToken<BooleanResponse>() {}.getType();
        this.localVarApiClient.executeAsync(call, type, apiCallback);
        return call;
    }

    /**
     * Builds the canpark GET from the device number and the optional query ids.
     */
    public Call domeDeviceNumberCanparkGetCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, final ApiCallback apiCallback) throws ApiException {
        String localCustomBaseUrl = this.localCustomBaseUrl;
        if (localCustomBaseUrl == null) {
            localCustomBaseUrl = null;
        }
        final String path = "/dome/{device_number}/canpark".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final List<Pair> queryParams = new ArrayList<Pair>();
        final ArrayList<Pair> collectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> headerParams = (Map<String, String>)new HashMap();
        final Map<String, String> cookieParams = new HashMap<String, String>();
        final Map<String, Object> formParams = new HashMap<String, Object>();
        // Adds the ClientID pairs only for a non-null id, so a null never reaches parameterToPair.
        if (clientID != null) {
            queryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientID));
        }
        if (clientTransactionID != null) {
            queryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionID));
        }
        final String accept = this.localVarApiClient.selectHeaderAccept(new String[] { "application/json", "text/plain" });
        if (accept != null) {
            headerParams.put("Accept", accept);
        }
        final String contentType = this.localVarApiClient.selectHeaderContentType(new String[0]);
        if (contentType != null) {
            headerParams.put("Content-Type", contentType);
        }
        return this.localVarApiClient.buildCall(localCustomBaseUrl, path, "GET", queryParams, collectionQueryParams, null, headerParams, cookieParams, formParams, new String[0], apiCallback);
    }

    /**
     * Synchronous canpark read that returns status, headers and body.
     */
    public ApiResponse<BooleanResponse> domeDeviceNumberCanparkGetWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID) throws ApiException {
        return this.localVarApiClient.execute(domeDeviceNumberCanparkGetValidateBeforeCall(deviceNumber, clientID, clientTransactionID, null), new TypeToken<BooleanResponse>() {}.getType());
    }

    /**
     * Blocking cansetaltitude read. It returns only the BooleanResponse data.
     */
    public BooleanResponse domeDeviceNumberCansetaltitudeGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID) throws ApiException {
        return domeDeviceNumberCansetaltitudeGetWithHttpInfo(deviceNumber, clientID, clientTransactionID).getData();
    }

    /**
     * Async cansetaltitude read. It hands back the started Call immediately; the decoded
     * BooleanResponse goes to apiCallback.
     */
    public Call domeDeviceNumberCansetaltitudeGetAsync(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, final ApiCallback<BooleanResponse> apiCallback) throws ApiException {
        Call call = domeDeviceNumberCansetaltitudeGetValidateBeforeCall(deviceNumber, clientID, clientTransactionID, apiCallback);
        Type type = new TypeToken<BooleanResponse>() {}.getType();
        this.localVarApiClient.executeAsync(call, type, apiCallback);
        return call;
    }

    /**
     * Builds the cansetaltitude GET, a plain read with no body and the ids carried in the query
     * string.
     */
    public Call domeDeviceNumberCansetaltitudeGetCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, final ApiCallback apiCallback) throws ApiException {
        String localCustomBaseUrl = this.localCustomBaseUrl;
        if (localCustomBaseUrl == null) {
            localCustomBaseUrl = null;
        }
        final String path = "/dome/{device_number}/cansetaltitude".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final List<Pair> queryParams = new ArrayList<Pair>();
        final ArrayList<Pair> collectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> headerParams = (Map<String, String>)new HashMap();
        final Map<String, String> cookieParams = new HashMap<String, String>();
        final Map<String, Object> formParams = new HashMap<String, Object>();
        if (clientID != null) {
            queryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientID));
        }
        if (clientTransactionID != null) {
            queryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionID));
        }
        final String accept = this.localVarApiClient.selectHeaderAccept(new String[] { "application/json", "text/plain" });
        if (accept != null) {
            headerParams.put("Accept", accept);
        }
        final String contentType = this.localVarApiClient.selectHeaderContentType(new String[0]);
        if (contentType != null) {
            headerParams.put("Content-Type", contentType);
        }
        return this.localVarApiClient.buildCall(localCustomBaseUrl, path, "GET", queryParams, collectionQueryParams, null, headerParams, cookieParams, formParams, new String[0], apiCallback);
    }

    /**
     * Synchronous cansetaltitude read with the full HTTP response.
     */
    public ApiResponse<BooleanResponse> domeDeviceNumberCansetaltitudeGetWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID) throws ApiException {
        return this.localVarApiClient.execute(domeDeviceNumberCansetaltitudeGetValidateBeforeCall(deviceNumber, clientID, clientTransactionID, null), new TypeToken<BooleanResponse>() {}.getType());
    }

    /**
     * Blocking cansetazimuth read that unwraps the BooleanResponse.
     */
    public BooleanResponse domeDeviceNumberCansetazimuthGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID) throws ApiException {
        return domeDeviceNumberCansetazimuthGetWithHttpInfo(deviceNumber, clientID, clientTransactionID).getData();
    }

    /**
     * Async cansetazimuth read. It validates first, so a null deviceNumber throws here and no
     * request is started.
     */
    public Call domeDeviceNumberCansetazimuthGetAsync(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, final ApiCallback<BooleanResponse> apiCallback) throws ApiException {
        Call call = domeDeviceNumberCansetazimuthGetValidateBeforeCall(deviceNumber, clientID, clientTransactionID, apiCallback);
        Type type = new TypeToken<BooleanResponse>() {}.getType();
        this.localVarApiClient.executeAsync(call, type, apiCallback);
        return call;
    }

    /**
     * Builds the cansetazimuth GET. Apart from the path segment it matches the other boolean read
     * builders.
     */
    public Call domeDeviceNumberCansetazimuthGetCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, final ApiCallback apiCallback) throws ApiException {
        String localCustomBaseUrl = this.localCustomBaseUrl;
        if (localCustomBaseUrl == null) {
            localCustomBaseUrl = null;
        }
        final String path = "/dome/{device_number}/cansetazimuth".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final List<Pair> queryParams = new ArrayList<Pair>();
        final ArrayList<Pair> collectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> headerParams = (Map<String, String>)new HashMap();
        final Map<String, String> cookieParams = new HashMap<String, String>();
        final Map<String, Object> formParams = new HashMap<String, Object>();
        if (clientID != null) {
            queryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientID));
        }
        if (clientTransactionID != null) {
            queryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionID));
        }
        final String accept = this.localVarApiClient.selectHeaderAccept(new String[] { "application/json", "text/plain" });
        if (accept != null) {
            headerParams.put("Accept", accept);
        }
        final String contentType = this.localVarApiClient.selectHeaderContentType(new String[0]);
        if (contentType != null) {
            headerParams.put("Content-Type", contentType);
        }
        return this.localVarApiClient.buildCall(localCustomBaseUrl, path, "GET", queryParams, collectionQueryParams, null, headerParams, cookieParams, formParams, new String[0], apiCallback);
    }

    /**
     * Synchronous cansetazimuth read returning the ApiResponse wrapper.
     */
    public ApiResponse<BooleanResponse> domeDeviceNumberCansetazimuthGetWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID) throws ApiException {
        return this.localVarApiClient.execute(domeDeviceNumberCansetazimuthGetValidateBeforeCall(deviceNumber, clientID, clientTransactionID, null), new TypeToken<BooleanResponse>() {}.getType());
    }

    /**
     * Blocking cansetpark read that returns the BooleanResponse data.
     */
    public BooleanResponse domeDeviceNumberCansetparkGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID) throws ApiException {
        return domeDeviceNumberCansetparkGetWithHttpInfo(deviceNumber, clientID, clientTransactionID).getData();
    }

    /**
     * Async cansetpark read. The generic type of apiCallback and the TypeToken here must both be
     * BooleanResponse.
     */
    public Call domeDeviceNumberCansetparkGetAsync(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, final ApiCallback<BooleanResponse> apiCallback) throws ApiException {
        Call call = domeDeviceNumberCansetparkGetValidateBeforeCall(deviceNumber, clientID, clientTransactionID, apiCallback);
        Type type = new TypeToken<BooleanResponse>() {}.getType();
        this.localVarApiClient.executeAsync(call, type, apiCallback);
        return call;
    }

    /**
     * Builds the cansetpark GET. Both ids are optional query pairs and are dropped when null.
     */
    public Call domeDeviceNumberCansetparkGetCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, final ApiCallback apiCallback) throws ApiException {
        String localCustomBaseUrl = this.localCustomBaseUrl;
        if (localCustomBaseUrl == null) {
            localCustomBaseUrl = null;
        }
        final String path = "/dome/{device_number}/cansetpark".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final List<Pair> queryParams = new ArrayList<Pair>();
        final ArrayList<Pair> collectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> headerParams = (Map<String, String>)new HashMap();
        final Map<String, String> cookieParams = new HashMap<String, String>();
        final Map<String, Object> formParams = new HashMap<String, Object>();
        if (clientID != null) {
            queryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientID));
        }
        if (clientTransactionID != null) {
            queryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionID));
        }
        final String accept = this.localVarApiClient.selectHeaderAccept(new String[] { "application/json", "text/plain" });
        if (accept != null) {
            headerParams.put("Accept", accept);
        }
        final String contentType = this.localVarApiClient.selectHeaderContentType(new String[0]);
        if (contentType != null) {
            headerParams.put("Content-Type", contentType);
        }
        return this.localVarApiClient.buildCall(localCustomBaseUrl, path, "GET", queryParams, collectionQueryParams, null, headerParams, cookieParams, formParams, new String[0], apiCallback);
    }

    /**
     * Synchronous cansetpark read with status and headers kept.
     */
    public ApiResponse<BooleanResponse> domeDeviceNumberCansetparkGetWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID) throws ApiException {
        return this.localVarApiClient.execute(domeDeviceNumberCansetparkGetValidateBeforeCall(deviceNumber, clientID, clientTransactionID, null), new TypeToken<BooleanResponse>() {}.getType());
    }

    /**
     * Blocking cansetshutter read that unwraps the BooleanResponse from WithHttpInfo.
     */
    public BooleanResponse domeDeviceNumberCansetshutterGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID) throws ApiException {
        return domeDeviceNumberCansetshutterGetWithHttpInfo(deviceNumber, clientID, clientTransactionID).getData();
    }

    /**
     * Async cansetshutter read. It returns the executing Call and never blocks on the response.
     */
    public Call domeDeviceNumberCansetshutterGetAsync(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, final ApiCallback<BooleanResponse> apiCallback) throws ApiException {
        Call call = domeDeviceNumberCansetshutterGetValidateBeforeCall(deviceNumber, clientID, clientTransactionID, apiCallback);
        Type type = new TypeToken<BooleanResponse>() {}.getType();
        this.localVarApiClient.executeAsync(call, type, apiCallback);
        return call;
    }

    /**
     * Builds the cansetshutter GET with the same query and header rules as the other reads.
     */
    public Call domeDeviceNumberCansetshutterGetCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, final ApiCallback apiCallback) throws ApiException {
        String localCustomBaseUrl = this.localCustomBaseUrl;
        if (localCustomBaseUrl == null) {
            localCustomBaseUrl = null;
        }
        final String path = "/dome/{device_number}/cansetshutter".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final List<Pair> queryParams = new ArrayList<Pair>();
        final ArrayList<Pair> collectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> headerParams = (Map<String, String>)new HashMap();
        final Map<String, String> cookieParams = new HashMap<String, String>();
        final Map<String, Object> formParams = new HashMap<String, Object>();
        if (clientID != null) {
            queryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientID));
        }
        if (clientTransactionID != null) {
            queryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionID));
        }
        final String accept = this.localVarApiClient.selectHeaderAccept(new String[] { "application/json", "text/plain" });
        if (accept != null) {
            headerParams.put("Accept", accept);
        }
        final String contentType = this.localVarApiClient.selectHeaderContentType(new String[0]);
        if (contentType != null) {
            headerParams.put("Content-Type", contentType);
        }
        return this.localVarApiClient.buildCall(localCustomBaseUrl, path, "GET", queryParams, collectionQueryParams, null, headerParams, cookieParams, formParams, new String[0], apiCallback);
    }

    /**
     * Synchronous cansetshutter read that returns the whole ApiResponse.
     */
    public ApiResponse<BooleanResponse> domeDeviceNumberCansetshutterGetWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID) throws ApiException {
        return this.localVarApiClient.execute(domeDeviceNumberCansetshutterGetValidateBeforeCall(deviceNumber, clientID, clientTransactionID, null), new TypeToken<BooleanResponse>() {}.getType());
    }

    /**
     * Blocking canslave read. It returns the BooleanResponse body only.
     */
    public BooleanResponse domeDeviceNumberCanslaveGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID) throws ApiException {
        return domeDeviceNumberCanslaveGetWithHttpInfo(deviceNumber, clientID, clientTransactionID).getData();
    }

    /**
     * Async canslave read. It validates, builds, starts the request, and returns the Call for
     * cancellation.
     */
    public Call domeDeviceNumberCanslaveGetAsync(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, final ApiCallback<BooleanResponse> apiCallback) throws ApiException {
        Call call = domeDeviceNumberCanslaveGetValidateBeforeCall(deviceNumber, clientID, clientTransactionID, apiCallback);
        Type type = new TypeToken<BooleanResponse>() {}.getType();
        this.localVarApiClient.executeAsync(call, type, apiCallback);
        return call;
    }

    /**
     * Builds the canslave GET. Its path segment is the only thing that distinguishes it from the
     * neighbouring boolean reads.
     */
    public Call domeDeviceNumberCanslaveGetCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, final ApiCallback apiCallback) throws ApiException {
        String localCustomBaseUrl = this.localCustomBaseUrl;
        if (localCustomBaseUrl == null) {
            localCustomBaseUrl = null;
        }
        final String path = "/dome/{device_number}/canslave".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final List<Pair> queryParams = new ArrayList<Pair>();
        final ArrayList<Pair> collectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> headerParams = (Map<String, String>)new HashMap();
        final Map<String, String> cookieParams = new HashMap<String, String>();
        final Map<String, Object> formParams = new HashMap<String, Object>();
        if (clientID != null) {
            queryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientID));
        }
        if (clientTransactionID != null) {
            queryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionID));
        }
        final String accept = this.localVarApiClient.selectHeaderAccept(new String[] { "application/json", "text/plain" });
        if (accept != null) {
            headerParams.put("Accept", accept);
        }
        final String contentType = this.localVarApiClient.selectHeaderContentType(new String[0]);
        if (contentType != null) {
            headerParams.put("Content-Type", contentType);
        }
        return this.localVarApiClient.buildCall(localCustomBaseUrl, path, "GET", queryParams, collectionQueryParams, null, headerParams, cookieParams, formParams, new String[0], apiCallback);
    }

    /**
     * Synchronous canslave read that keeps the HTTP metadata.
     */
    public ApiResponse<BooleanResponse> domeDeviceNumberCanslaveGetWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID) throws ApiException {
        return this.localVarApiClient.execute(domeDeviceNumberCanslaveGetValidateBeforeCall(deviceNumber, clientID, clientTransactionID, null), new TypeToken<BooleanResponse>() {}.getType());
    }

    /**
     * Blocking cansyncazimuth read that unwraps the BooleanResponse.
     */
    public BooleanResponse domeDeviceNumberCansyncazimuthGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID) throws ApiException {
        return domeDeviceNumberCansyncazimuthGetWithHttpInfo(deviceNumber, clientID, clientTransactionID).getData();
    }

    /**
     * Async cansyncazimuth read. Any ApiException from the validator is thrown to the caller, not
     * passed to the callback.
     */
    public Call domeDeviceNumberCansyncazimuthGetAsync(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, final ApiCallback<BooleanResponse> apiCallback) throws ApiException {
        Call call = domeDeviceNumberCansyncazimuthGetValidateBeforeCall(deviceNumber, clientID, clientTransactionID, apiCallback);
        Type type = new TypeToken<BooleanResponse>() {}.getType();
        this.localVarApiClient.executeAsync(call, type, apiCallback);
        return call;
    }

    /**
     * Builds the cansyncazimuth GET from the device path and the optional query ids.
     */
    public Call domeDeviceNumberCansyncazimuthGetCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, final ApiCallback apiCallback) throws ApiException {
        String localCustomBaseUrl = this.localCustomBaseUrl;
        if (localCustomBaseUrl == null) {
            localCustomBaseUrl = null;
        }
        final String path = "/dome/{device_number}/cansyncazimuth".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final List<Pair> queryParams = new ArrayList<Pair>();
        final ArrayList<Pair> collectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> headerParams = (Map<String, String>)new HashMap();
        final Map<String, String> cookieParams = new HashMap<String, String>();
        final Map<String, Object> formParams = new HashMap<String, Object>();
        if (clientID != null) {
            queryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientID));
        }
        if (clientTransactionID != null) {
            queryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionID));
        }
        final String accept = this.localVarApiClient.selectHeaderAccept(new String[] { "application/json", "text/plain" });
        if (accept != null) {
            headerParams.put("Accept", accept);
        }
        final String contentType = this.localVarApiClient.selectHeaderContentType(new String[0]);
        if (contentType != null) {
            headerParams.put("Content-Type", contentType);
        }
        return this.localVarApiClient.buildCall(localCustomBaseUrl, path, "GET", queryParams, collectionQueryParams, null, headerParams, cookieParams, formParams, new String[0], apiCallback);
    }

    /**
     * Synchronous cansyncazimuth read with the full response.
     */
    public ApiResponse<BooleanResponse> domeDeviceNumberCansyncazimuthGetWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID) throws ApiException {
        return this.localVarApiClient.execute(domeDeviceNumberCansyncazimuthGetValidateBeforeCall(deviceNumber, clientID, clientTransactionID, null), new TypeToken<BooleanResponse>() {}.getType());
    }

    /**
     * Blocking closeshutter command. It returns the AlpacaResponse body, which carries no
     * command-specific value.
     */
    public AlpacaResponse domeDeviceNumberCloseshutterPut(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID) throws ApiException {
        return domeDeviceNumberCloseshutterPutWithHttpInfo(deviceNumber, clientID, clientTransactionID).getData();
    }

    /**
     * Async closeshutter command. The PUT is started through executeAsync, and apiCallback
     * receives the decoded AlpacaResponse.
     */
    public Call domeDeviceNumberCloseshutterPutAsync(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, final ApiCallback<AlpacaResponse> apiCallback) throws ApiException {
        Call call = domeDeviceNumberCloseshutterPutValidateBeforeCall(deviceNumber, clientID, clientTransactionID, apiCallback);
        Type type = new TypeToken<AlpacaResponse>() {}.getType();
        this.localVarApiClient.executeAsync(call, type, apiCallback);
        return call;
    }

    /**
     * Builds the closeshutter PUT. The ids go into a url-encoded body, and the query list stays
     * empty.
     */
    public Call domeDeviceNumberCloseshutterPutCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, final ApiCallback apiCallback) throws ApiException {
        String localCustomBaseUrl = this.localCustomBaseUrl;
        if (localCustomBaseUrl == null) {
            localCustomBaseUrl = null;
        }
        final String path = "/dome/{device_number}/closeshutter".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final ArrayList<Pair> queryParams = new ArrayList<Pair>();
        final ArrayList<Pair> collectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> headerParams = (Map<String, String>)new HashMap();
        final Map<String, String> cookieParams = new HashMap<String, String>();
        final Map<String, Object> formParams = new HashMap<String, Object>();
        // Puts the Integer itself into the form map; the client converts it to text when it
        // encodes the body.
        if (clientID != null) {
            formParams.put("ClientID", clientID);
        }
        if (clientTransactionID != null) {
            formParams.put("ClientTransactionID", clientTransactionID);
        }
        final String accept = this.localVarApiClient.selectHeaderAccept(new String[] { "application/json", "text/plain" });
        if (accept != null) {
            headerParams.put("Accept", accept);
        }
        // Declares the form body's encoding; a non-null result becomes the Content-Type header.
        final String contentType = this.localVarApiClient.selectHeaderContentType(new String[] { "application/x-www-form-urlencoded" });
        if (contentType != null) {
            headerParams.put("Content-Type", contentType);
        }
        return this.localVarApiClient.buildCall(localCustomBaseUrl, path, "PUT", queryParams, collectionQueryParams, null, headerParams, cookieParams, formParams, new String[0], apiCallback);
    }

    /**
     * Synchronous closeshutter command that returns the ApiResponse wrapper around AlpacaResponse.
     */
    public ApiResponse<AlpacaResponse> domeDeviceNumberCloseshutterPutWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID) throws ApiException {
        return this.localVarApiClient.execute(domeDeviceNumberCloseshutterPutValidateBeforeCall(deviceNumber, clientID, clientTransactionID, null), new TypeToken<AlpacaResponse>() {}.getType());
    }

    /**
     * Blocking findhome command. It unwraps the generic AlpacaResponse.
     */
    public AlpacaResponse domeDeviceNumberFindhomePut(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID) throws ApiException {
        return domeDeviceNumberFindhomePutWithHttpInfo(deviceNumber, clientID, clientTransactionID).getData();
    }

    /**
     * Async findhome command. It returns as soon as the request is started; completion is reported
     * only to apiCallback.
     */
    public Call domeDeviceNumberFindhomePutAsync(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, final ApiCallback<AlpacaResponse> apiCallback) throws ApiException {
        Call call = domeDeviceNumberFindhomePutValidateBeforeCall(deviceNumber, clientID, clientTransactionID, apiCallback);
        Type type = new TypeToken<AlpacaResponse>() {}.getType();
        this.localVarApiClient.executeAsync(call, type, apiCallback);
        return call;
    }

    /**
     * Builds the findhome PUT. It has the same form layout as the other parameterless commands:
     * ClientID and ClientTransactionID, each only when non-null.
     */
    public Call domeDeviceNumberFindhomePutCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, final ApiCallback apiCallback) throws ApiException {
        String localCustomBaseUrl = this.localCustomBaseUrl;
        if (localCustomBaseUrl == null) {
            localCustomBaseUrl = null;
        }
        final String path = "/dome/{device_number}/findhome".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final ArrayList<Pair> queryParams = new ArrayList<Pair>();
        final ArrayList<Pair> collectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> headerParams = (Map<String, String>)new HashMap();
        final Map<String, String> cookieParams = new HashMap<String, String>();
        final Map<String, Object> formParams = new HashMap<String, Object>();
        if (clientID != null) {
            formParams.put("ClientID", clientID);
        }
        if (clientTransactionID != null) {
            formParams.put("ClientTransactionID", clientTransactionID);
        }
        final String accept = this.localVarApiClient.selectHeaderAccept(new String[] { "application/json", "text/plain" });
        if (accept != null) {
            headerParams.put("Accept", accept);
        }
        final String contentType = this.localVarApiClient.selectHeaderContentType(new String[] { "application/x-www-form-urlencoded" });
        if (contentType != null) {
            headerParams.put("Content-Type", contentType);
        }
        return this.localVarApiClient.buildCall(localCustomBaseUrl, path, "PUT", queryParams, collectionQueryParams, null, headerParams, cookieParams, formParams, new String[0], apiCallback);
    }

    /**
     * Synchronous findhome command with status and headers.
     */
    public ApiResponse<AlpacaResponse> domeDeviceNumberFindhomePutWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID) throws ApiException {
        return this.localVarApiClient.execute(domeDeviceNumberFindhomePutValidateBeforeCall(deviceNumber, clientID, clientTransactionID, null), new TypeToken<AlpacaResponse>() {}.getType());
    }

    /**
     * Blocking openshutter command that returns the AlpacaResponse data.
     */
    public AlpacaResponse domeDeviceNumberOpenshutterPut(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID) throws ApiException {
        return domeDeviceNumberOpenshutterPutWithHttpInfo(deviceNumber, clientID, clientTransactionID).getData();
    }

    /**
     * Async openshutter command. The Call is validated and built before executeAsync, so a bad
     * deviceNumber throws synchronously.
     */
    public Call domeDeviceNumberOpenshutterPutAsync(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, final ApiCallback<AlpacaResponse> apiCallback) throws ApiException {
        Call call = domeDeviceNumberOpenshutterPutValidateBeforeCall(deviceNumber, clientID, clientTransactionID, apiCallback);
        Type type = new TypeToken<AlpacaResponse>() {}.getType();
        this.localVarApiClient.executeAsync(call, type, apiCallback);
        return call;
    }

    /**
     * Builds the openshutter PUT, with the optional ids in the form body and an empty query list.
     */
    public Call domeDeviceNumberOpenshutterPutCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, final ApiCallback apiCallback) throws ApiException {
        String localCustomBaseUrl = this.localCustomBaseUrl;
        if (localCustomBaseUrl == null) {
            localCustomBaseUrl = null;
        }
        final String path = "/dome/{device_number}/openshutter".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final ArrayList<Pair> queryParams = new ArrayList<Pair>();
        final ArrayList<Pair> collectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> headerParams = (Map<String, String>)new HashMap();
        final Map<String, String> cookieParams = new HashMap<String, String>();
        final Map<String, Object> formParams = new HashMap<String, Object>();
        if (clientID != null) {
            formParams.put("ClientID", clientID);
        }
        if (clientTransactionID != null) {
            formParams.put("ClientTransactionID", clientTransactionID);
        }
        final String accept = this.localVarApiClient.selectHeaderAccept(new String[] { "application/json", "text/plain" });
        if (accept != null) {
            headerParams.put("Accept", accept);
        }
        final String contentType = this.localVarApiClient.selectHeaderContentType(new String[] { "application/x-www-form-urlencoded" });
        if (contentType != null) {
            headerParams.put("Content-Type", contentType);
        }
        return this.localVarApiClient.buildCall(localCustomBaseUrl, path, "PUT", queryParams, collectionQueryParams, null, headerParams, cookieParams, formParams, new String[0], apiCallback);
    }

    /**
     * Synchronous openshutter command returning the ApiResponse wrapper.
     */
    public ApiResponse<AlpacaResponse> domeDeviceNumberOpenshutterPutWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID) throws ApiException {
        return this.localVarApiClient.execute(domeDeviceNumberOpenshutterPutValidateBeforeCall(deviceNumber, clientID, clientTransactionID, null), new TypeToken<AlpacaResponse>() {}.getType());
    }

    /**
     * Blocking park command. It unwraps the AlpacaResponse from WithHttpInfo.
     */
    public AlpacaResponse domeDeviceNumberParkPut(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID) throws ApiException {
        return domeDeviceNumberParkPutWithHttpInfo(deviceNumber, clientID, clientTransactionID).getData();
    }

    /**
     * Async park command. It starts the PUT and returns the Call, and the decoded AlpacaResponse
     * goes to apiCallback.
     */
    public Call domeDeviceNumberParkPutAsync(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, final ApiCallback<AlpacaResponse> apiCallback) throws ApiException {
        Call call = domeDeviceNumberParkPutValidateBeforeCall(deviceNumber, clientID, clientTransactionID, apiCallback);
        Type type = new TypeToken<AlpacaResponse>() {}.getType();
        this.localVarApiClient.executeAsync(call, type, apiCallback);
        return call;
    }

    /**
     * Builds the park PUT. Both ids are optional form fields, so with both null the form map is
     * empty.
     */
    public Call domeDeviceNumberParkPutCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, final ApiCallback apiCallback) throws ApiException {
        String localCustomBaseUrl = this.localCustomBaseUrl;
        if (localCustomBaseUrl == null) {
            localCustomBaseUrl = null;
        }
        final String path = "/dome/{device_number}/park".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final ArrayList<Pair> queryParams = new ArrayList<Pair>();
        final ArrayList<Pair> collectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> headerParams = (Map<String, String>)new HashMap();
        final Map<String, String> cookieParams = new HashMap<String, String>();
        final Map<String, Object> formParams = new HashMap<String, Object>();
        if (clientID != null) {
            formParams.put("ClientID", clientID);
        }
        if (clientTransactionID != null) {
            formParams.put("ClientTransactionID", clientTransactionID);
        }
        final String accept = this.localVarApiClient.selectHeaderAccept(new String[] { "application/json", "text/plain" });
        if (accept != null) {
            headerParams.put("Accept", accept);
        }
        final String contentType = this.localVarApiClient.selectHeaderContentType(new String[] { "application/x-www-form-urlencoded" });
        if (contentType != null) {
            headerParams.put("Content-Type", contentType);
        }
        return this.localVarApiClient.buildCall(localCustomBaseUrl, path, "PUT", queryParams, collectionQueryParams, null, headerParams, cookieParams, formParams, new String[0], apiCallback);
    }

    /**
     * Synchronous park command that keeps the HTTP metadata.
     */
    public ApiResponse<AlpacaResponse> domeDeviceNumberParkPutWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID) throws ApiException {
        return this.localVarApiClient.execute(domeDeviceNumberParkPutValidateBeforeCall(deviceNumber, clientID, clientTransactionID, null), new TypeToken<AlpacaResponse>() {}.getType());
    }

    /**
     * Blocking setpark command that returns the AlpacaResponse body.
     */
    public AlpacaResponse domeDeviceNumberSetparkPut(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID) throws ApiException {
        return domeDeviceNumberSetparkPutWithHttpInfo(deviceNumber, clientID, clientTransactionID).getData();
    }

    /**
     * Async setpark command. It validates, builds with the callback, and executes asynchronously.
     */
    public Call domeDeviceNumberSetparkPutAsync(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, final ApiCallback<AlpacaResponse> apiCallback) throws ApiException {
        Call call = domeDeviceNumberSetparkPutValidateBeforeCall(deviceNumber, clientID, clientTransactionID, apiCallback);
        Type type = new TypeToken<AlpacaResponse>() {}.getType();
        this.localVarApiClient.executeAsync(call, type, apiCallback);
        return call;
    }

    /**
     * Builds the setpark PUT, which has the same form and header rules as park.
     */
    public Call domeDeviceNumberSetparkPutCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, final ApiCallback apiCallback) throws ApiException {
        String localCustomBaseUrl = this.localCustomBaseUrl;
        if (localCustomBaseUrl == null) {
            localCustomBaseUrl = null;
        }
        final String path = "/dome/{device_number}/setpark".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final ArrayList<Pair> queryParams = new ArrayList<Pair>();
        final ArrayList<Pair> collectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> headerParams = (Map<String, String>)new HashMap();
        final Map<String, String> cookieParams = new HashMap<String, String>();
        final Map<String, Object> formParams = new HashMap<String, Object>();
        if (clientID != null) {
            formParams.put("ClientID", clientID);
        }
        if (clientTransactionID != null) {
            formParams.put("ClientTransactionID", clientTransactionID);
        }
        final String accept = this.localVarApiClient.selectHeaderAccept(new String[] { "application/json", "text/plain" });
        if (accept != null) {
            headerParams.put("Accept", accept);
        }
        final String contentType = this.localVarApiClient.selectHeaderContentType(new String[] { "application/x-www-form-urlencoded" });
        if (contentType != null) {
            headerParams.put("Content-Type", contentType);
        }
        return this.localVarApiClient.buildCall(localCustomBaseUrl, path, "PUT", queryParams, collectionQueryParams, null, headerParams, cookieParams, formParams, new String[0], apiCallback);
    }

    /**
     * Synchronous setpark command returning the full ApiResponse.
     */
    public ApiResponse<AlpacaResponse> domeDeviceNumberSetparkPutWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID) throws ApiException {
        return this.localVarApiClient.execute(domeDeviceNumberSetparkPutValidateBeforeCall(deviceNumber, clientID, clientTransactionID, null), new TypeToken<AlpacaResponse>() {}.getType());
    }

    /**
     * Blocking shutterstatus read. It is the only operation here that decodes into
     * ShutterStateResponse.
     */
    public ShutterStateResponse domeDeviceNumberShutterstatusGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID) throws ApiException {
        return domeDeviceNumberShutterstatusGetWithHttpInfo(deviceNumber, clientID, clientTransactionID).getData();
    }

    /**
     * Async shutterstatus read. The TypeToken below selects ShutterStateResponse, so apiCallback
     * must be typed to match.
     */
    public Call domeDeviceNumberShutterstatusGetAsync(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, final ApiCallback<ShutterStateResponse> apiCallback) throws ApiException {
        Call call = domeDeviceNumberShutterstatusGetValidateBeforeCall(deviceNumber, clientID, clientTransactionID, apiCallback);
        // Its only difference from the other async reads is the response model,
        // ShutterStateResponse instead of a Boolean or Double wrapper.
        Type type = new TypeToken<ShutterStateResponse>() {}.getType();
        this.localVarApiClient.executeAsync(call, type, apiCallback);
        return call;
    }

    /**
     * Builds the shutterstatus GET. The ids go into the query and no body is sent.
     */
    public Call domeDeviceNumberShutterstatusGetCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, final ApiCallback apiCallback) throws ApiException {
        String localCustomBaseUrl = this.localCustomBaseUrl;
        if (localCustomBaseUrl == null) {
            localCustomBaseUrl = null;
        }
        final String path = "/dome/{device_number}/shutterstatus".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final List<Pair> queryParams = new ArrayList<Pair>();
        final ArrayList<Pair> collectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> headerParams = (Map<String, String>)new HashMap();
        final Map<String, String> cookieParams = new HashMap<String, String>();
        final Map<String, Object> formParams = new HashMap<String, Object>();
        if (clientID != null) {
            queryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientID));
        }
        if (clientTransactionID != null) {
            queryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionID));
        }
        final String accept = this.localVarApiClient.selectHeaderAccept(new String[] { "application/json", "text/plain" });
        if (accept != null) {
            headerParams.put("Accept", accept);
        }
        final String contentType = this.localVarApiClient.selectHeaderContentType(new String[0]);
        if (contentType != null) {
            headerParams.put("Content-Type", contentType);
        }
        return this.localVarApiClient.buildCall(localCustomBaseUrl, path, "GET", queryParams, collectionQueryParams, null, headerParams, cookieParams, formParams, new String[0], apiCallback);
    }

    /**
     * Synchronous shutterstatus read with the ApiResponse wrapper around ShutterStateResponse.
     */
    public ApiResponse<ShutterStateResponse> domeDeviceNumberShutterstatusGetWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID) throws ApiException {
        return this.localVarApiClient.execute(domeDeviceNumberShutterstatusGetValidateBeforeCall(deviceNumber, clientID, clientTransactionID, null), new TypeToken<ShutterStateResponse>() {}.getType());
    }

    /**
     * Blocking read of the slaved flag. It returns the BooleanResponse data.
     */
    public BooleanResponse domeDeviceNumberSlavedGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID) throws ApiException {
        return domeDeviceNumberSlavedGetWithHttpInfo(deviceNumber, clientID, clientTransactionID).getData();
    }

    /**
     * Async slaved read. It returns the started GET Call, and the decoded BooleanResponse goes to
     * apiCallback.
     */
    public Call domeDeviceNumberSlavedGetAsync(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, final ApiCallback<BooleanResponse> apiCallback) throws ApiException {
        Call call = domeDeviceNumberSlavedGetValidateBeforeCall(deviceNumber, clientID, clientTransactionID, apiCallback);
        Type type = new TypeToken<BooleanResponse>() {}.getType();
        this.localVarApiClient.executeAsync(call, type, apiCallback);
        return call;
    }

    /**
     * Builds the GET for the slaved path. The same path is used by domeDeviceNumberSlavedPutCall
     * with PUT, so the HTTP method alone selects read or write.
     */
    public Call domeDeviceNumberSlavedGetCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, final ApiCallback apiCallback) throws ApiException {
        String localCustomBaseUrl = this.localCustomBaseUrl;
        if (localCustomBaseUrl == null) {
            localCustomBaseUrl = null;
        }
        final String path = "/dome/{device_number}/slaved".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final List<Pair> queryParams = new ArrayList<Pair>();
        final ArrayList<Pair> collectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> headerParams = (Map<String, String>)new HashMap();
        final Map<String, String> cookieParams = new HashMap<String, String>();
        final Map<String, Object> formParams = new HashMap<String, Object>();
        if (clientID != null) {
            queryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientID));
        }
        if (clientTransactionID != null) {
            queryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionID));
        }
        final String accept = this.localVarApiClient.selectHeaderAccept(new String[] { "application/json", "text/plain" });
        if (accept != null) {
            headerParams.put("Accept", accept);
        }
        final String contentType = this.localVarApiClient.selectHeaderContentType(new String[0]);
        if (contentType != null) {
            headerParams.put("Content-Type", contentType);
        }
        return this.localVarApiClient.buildCall(localCustomBaseUrl, path, "GET", queryParams, collectionQueryParams, null, headerParams, cookieParams, formParams, new String[0], apiCallback);
    }

    /**
     * Synchronous slaved read that keeps status and headers.
     */
    public ApiResponse<BooleanResponse> domeDeviceNumberSlavedGetWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID) throws ApiException {
        return this.localVarApiClient.execute(domeDeviceNumberSlavedGetValidateBeforeCall(deviceNumber, clientID, clientTransactionID, null), new TypeToken<BooleanResponse>() {}.getType());
    }

    /**
     * Blocking slaved write. slaved is nullable; passing null sends the command without a Slaved
     * field, leaving the outcome to the server.
     */
    public AlpacaResponse domeDeviceNumberSlavedPut(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, @Nullable final Boolean slaved) throws ApiException {
        return domeDeviceNumberSlavedPutWithHttpInfo(deviceNumber, clientID, clientTransactionID, slaved).getData();
    }

    /**
     * Async slaved write. It validates, builds the PUT with the optional Slaved field, starts it,
     * and returns the Call.
     */
    public Call domeDeviceNumberSlavedPutAsync(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, @Nullable final Boolean slaved, final ApiCallback<AlpacaResponse> apiCallback) throws ApiException {
        Call call = domeDeviceNumberSlavedPutValidateBeforeCall(deviceNumber, clientID, clientTransactionID, slaved, apiCallback);
        Type type = new TypeToken<AlpacaResponse>() {}.getType();
        this.localVarApiClient.executeAsync(call, type, apiCallback);
        return call;
    }

    /**
     * Builds the slaved PUT. Its form can hold up to three fields: ClientID, ClientTransactionID
     * and Slaved, each added only when non-null.
     */
    public Call domeDeviceNumberSlavedPutCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, @Nullable final Boolean slaved, final ApiCallback apiCallback) throws ApiException {
        String localCustomBaseUrl = this.localCustomBaseUrl;
        if (localCustomBaseUrl == null) {
            localCustomBaseUrl = null;
        }
        // Same path as the slaved GET builder; this Call uses the PUT method below.
        final String path = "/dome/{device_number}/slaved".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final ArrayList<Pair> queryParams = new ArrayList<Pair>();
        final ArrayList<Pair> collectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> headerParams = (Map<String, String>)new HashMap();
        final Map<String, String> cookieParams = new HashMap<String, String>();
        final Map<String, Object> formParams = new HashMap<String, Object>();
        if (clientID != null) {
            formParams.put("ClientID", clientID);
        }
        if (clientTransactionID != null) {
            formParams.put("ClientTransactionID", clientTransactionID);
        }
        // With slaved TRUE and clientID 1, the form gets ClientID and Slaved; the Boolean is
        // stored boxed and is converted to text when the body is encoded.
        if (slaved != null) {
            formParams.put("Slaved", slaved);
        }
        final String accept = this.localVarApiClient.selectHeaderAccept(new String[] { "application/json", "text/plain" });
        if (accept != null) {
            headerParams.put("Accept", accept);
        }
        final String contentType = this.localVarApiClient.selectHeaderContentType(new String[] { "application/x-www-form-urlencoded" });
        if (contentType != null) {
            headerParams.put("Content-Type", contentType);
        }
        // Sends the three-field form as the body; queryParams stays empty, as in the other PUT
        // builders.
        return this.localVarApiClient.buildCall(localCustomBaseUrl, path, "PUT", queryParams, collectionQueryParams, null, headerParams, cookieParams, formParams, new String[0], apiCallback);
    }

    /**
     * Synchronous slaved write. Note the argument order: slaved comes before the null callback,
     * matching the validator's signature.
     */
    public ApiResponse<AlpacaResponse> domeDeviceNumberSlavedPutWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, @Nullable final Boolean slaved) throws ApiException {
        return this.localVarApiClient.execute(domeDeviceNumberSlavedPutValidateBeforeCall(deviceNumber, clientID, clientTransactionID, slaved, null), new TypeToken<AlpacaResponse>() {}.getType());
    }

    /**
     * Blocking slewing read that returns the BooleanResponse body.
     */
    public BooleanResponse domeDeviceNumberSlewingGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID) throws ApiException {
        return domeDeviceNumberSlewingGetWithHttpInfo(deviceNumber, clientID, clientTransactionID).getData();
    }

    /**
     * Async slewing read. It returns immediately, so callers polling slewing get each answer
     * through apiCallback.
     */
    public Call domeDeviceNumberSlewingGetAsync(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, final ApiCallback<BooleanResponse> apiCallback) throws ApiException {
        Call call = domeDeviceNumberSlewingGetValidateBeforeCall(deviceNumber, clientID, clientTransactionID, apiCallback);
        Type type = new TypeToken<BooleanResponse>() {}.getType();
        this.localVarApiClient.executeAsync(call, type, apiCallback);
        return call;
    }

    /**
     * Builds the slewing GET with the ids as optional query pairs.
     */
    public Call domeDeviceNumberSlewingGetCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, final ApiCallback apiCallback) throws ApiException {
        String localCustomBaseUrl = this.localCustomBaseUrl;
        if (localCustomBaseUrl == null) {
            localCustomBaseUrl = null;
        }
        final String path = "/dome/{device_number}/slewing".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final List<Pair> queryParams = new ArrayList<Pair>();
        final ArrayList<Pair> collectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> headerParams = (Map<String, String>)new HashMap();
        final Map<String, String> cookieParams = new HashMap<String, String>();
        final Map<String, Object> formParams = new HashMap<String, Object>();
        if (clientID != null) {
            queryParams.addAll(this.localVarApiClient.parameterToPair("ClientID", clientID));
        }
        if (clientTransactionID != null) {
            queryParams.addAll(this.localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionID));
        }
        final String accept = this.localVarApiClient.selectHeaderAccept(new String[] { "application/json", "text/plain" });
        if (accept != null) {
            headerParams.put("Accept", accept);
        }
        final String contentType = this.localVarApiClient.selectHeaderContentType(new String[0]);
        if (contentType != null) {
            headerParams.put("Content-Type", contentType);
        }
        return this.localVarApiClient.buildCall(localCustomBaseUrl, path, "GET", queryParams, collectionQueryParams, null, headerParams, cookieParams, formParams, new String[0], apiCallback);
    }

    /**
     * Synchronous slewing read returning the ApiResponse wrapper.
     */
    public ApiResponse<BooleanResponse> domeDeviceNumberSlewingGetWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID) throws ApiException {
        return this.localVarApiClient.execute(domeDeviceNumberSlewingGetValidateBeforeCall(deviceNumber, clientID, clientTransactionID, null), new TypeToken<BooleanResponse>() {}.getType());
    }

    /**
     * Blocking slewtoaltitude command. altitude is a nullable BigDecimal and is forwarded without
     * a range check.
     */
    public AlpacaResponse domeDeviceNumberSlewtoaltitudePut(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, @Nullable final BigDecimal altitude) throws ApiException {
        return domeDeviceNumberSlewtoaltitudePutWithHttpInfo(deviceNumber, clientID, clientTransactionID, altitude).getData();
    }

    /**
     * Async slewtoaltitude command. It starts the PUT and returns the Call; the command's
     * AlpacaResponse arrives through apiCallback.
     */
    public Call domeDeviceNumberSlewtoaltitudePutAsync(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, @Nullable final BigDecimal altitude, final ApiCallback<AlpacaResponse> apiCallback) throws ApiException {
        Call call = domeDeviceNumberSlewtoaltitudePutValidateBeforeCall(deviceNumber, clientID, clientTransactionID, altitude, apiCallback);
        Type type = new TypeToken<AlpacaResponse>() {}.getType();
        this.localVarApiClient.executeAsync(call, type, apiCallback);
        return call;
    }

    /**
     * Builds the slewtoaltitude PUT. The form holds the ids and Altitude, each present only when
     * non-null.
     */
    public Call domeDeviceNumberSlewtoaltitudePutCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, @Nullable final BigDecimal altitude, final ApiCallback apiCallback) throws ApiException {
        String localCustomBaseUrl = this.localCustomBaseUrl;
        if (localCustomBaseUrl == null) {
            localCustomBaseUrl = null;
        }
        final String path = "/dome/{device_number}/slewtoaltitude".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final ArrayList<Pair> queryParams = new ArrayList<Pair>();
        final ArrayList<Pair> collectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> headerParams = (Map<String, String>)new HashMap();
        final Map<String, String> cookieParams = new HashMap<String, String>();
        final Map<String, Object> formParams = new HashMap<String, Object>();
        if (clientID != null) {
            formParams.put("ClientID", clientID);
        }
        if (clientTransactionID != null) {
            formParams.put("ClientTransactionID", clientTransactionID);
        }
        // Stores the BigDecimal itself under Altitude; for 45.5 the encoded form value is whatever
        // text the client produces from that BigDecimal.
        if (altitude != null) {
            formParams.put("Altitude", altitude);
        }
        final String accept = this.localVarApiClient.selectHeaderAccept(new String[] { "application/json", "text/plain" });
        if (accept != null) {
            headerParams.put("Accept", accept);
        }
        final String contentType = this.localVarApiClient.selectHeaderContentType(new String[] { "application/x-www-form-urlencoded" });
        if (contentType != null) {
            headerParams.put("Content-Type", contentType);
        }
        return this.localVarApiClient.buildCall(localCustomBaseUrl, path, "PUT", queryParams, collectionQueryParams, null, headerParams, cookieParams, formParams, new String[0], apiCallback);
    }

    /**
     * Synchronous slewtoaltitude command with status and headers.
     */
    public ApiResponse<AlpacaResponse> domeDeviceNumberSlewtoaltitudePutWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, @Nullable final BigDecimal altitude) throws ApiException {
        return this.localVarApiClient.execute(domeDeviceNumberSlewtoaltitudePutValidateBeforeCall(deviceNumber, clientID, clientTransactionID, altitude, null), new TypeToken<AlpacaResponse>() {}.getType());
    }

    /**
     * Blocking slewtoazimuth command. The nullable azimuth is sent as a form field only when
     * given.
     */
    public AlpacaResponse domeDeviceNumberSlewtoazimuthPut(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, @Nullable final BigDecimal azimuth) throws ApiException {
        return domeDeviceNumberSlewtoazimuthPutWithHttpInfo(deviceNumber, clientID, clientTransactionID, azimuth).getData();
    }

    /**
     * Async slewtoazimuth command. Validation checks deviceNumber only; azimuth goes unchecked
     * into the builder.
     */
    public Call domeDeviceNumberSlewtoazimuthPutAsync(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, @Nullable final BigDecimal azimuth, final ApiCallback<AlpacaResponse> apiCallback) throws ApiException {
        Call call = domeDeviceNumberSlewtoazimuthPutValidateBeforeCall(deviceNumber, clientID, clientTransactionID, azimuth, apiCallback);
        Type type = new TypeToken<AlpacaResponse>() {}.getType();
        this.localVarApiClient.executeAsync(call, type, apiCallback);
        return call;
    }

    /**
     * Builds the slewtoazimuth PUT. It matches the synctoazimuth builder except for the path
     * segment.
     */
    public Call domeDeviceNumberSlewtoazimuthPutCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, @Nullable final BigDecimal azimuth, final ApiCallback apiCallback) throws ApiException {
        String localCustomBaseUrl = this.localCustomBaseUrl;
        if (localCustomBaseUrl == null) {
            localCustomBaseUrl = null;
        }
        final String path = "/dome/{device_number}/slewtoazimuth".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final ArrayList<Pair> queryParams = new ArrayList<Pair>();
        final ArrayList<Pair> collectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> headerParams = (Map<String, String>)new HashMap();
        final Map<String, String> cookieParams = new HashMap<String, String>();
        final Map<String, Object> formParams = new HashMap<String, Object>();
        if (clientID != null) {
            formParams.put("ClientID", clientID);
        }
        if (clientTransactionID != null) {
            formParams.put("ClientTransactionID", clientTransactionID);
        }
        // Azimuth is added only for a non-null value; with azimuth null the command carries just
        // the id fields, if any.
        if (azimuth != null) {
            formParams.put("Azimuth", azimuth);
        }
        final String accept = this.localVarApiClient.selectHeaderAccept(new String[] { "application/json", "text/plain" });
        if (accept != null) {
            headerParams.put("Accept", accept);
        }
        final String contentType = this.localVarApiClient.selectHeaderContentType(new String[] { "application/x-www-form-urlencoded" });
        if (contentType != null) {
            headerParams.put("Content-Type", contentType);
        }
        return this.localVarApiClient.buildCall(localCustomBaseUrl, path, "PUT", queryParams, collectionQueryParams, null, headerParams, cookieParams, formParams, new String[0], apiCallback);
    }

    /**
     * Synchronous slewtoazimuth command returning the ApiResponse wrapper.
     */
    public ApiResponse<AlpacaResponse> domeDeviceNumberSlewtoazimuthPutWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, @Nullable final BigDecimal azimuth) throws ApiException {
        return this.localVarApiClient.execute(domeDeviceNumberSlewtoazimuthPutValidateBeforeCall(deviceNumber, clientID, clientTransactionID, azimuth, null), new TypeToken<AlpacaResponse>() {}.getType());
    }

    /**
     * Blocking synctoazimuth command. It takes the same arguments as slewtoazimuth and returns the
     * AlpacaResponse body.
     */
    public AlpacaResponse domeDeviceNumberSynctoazimuthPut(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, @Nullable final BigDecimal azimuth) throws ApiException {
        return domeDeviceNumberSynctoazimuthPutWithHttpInfo(deviceNumber, clientID, clientTransactionID, azimuth).getData();
    }

    /**
     * Async synctoazimuth command. It validates, builds, starts the request, and returns the Call.
     */
    public Call domeDeviceNumberSynctoazimuthPutAsync(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, @Nullable final BigDecimal azimuth, final ApiCallback<AlpacaResponse> apiCallback) throws ApiException {
        Call call = domeDeviceNumberSynctoazimuthPutValidateBeforeCall(deviceNumber, clientID, clientTransactionID, azimuth, apiCallback);
        Type type = new TypeToken<AlpacaResponse>() {}.getType();
        this.localVarApiClient.executeAsync(call, type, apiCallback);
        return call;
    }

    /**
     * Builds the synctoazimuth PUT. The same Azimuth form field name is used as in slewtoazimuth,
     * so only the path tells the two commands apart.
     */
    public Call domeDeviceNumberSynctoazimuthPutCall(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, @Nullable final BigDecimal azimuth, final ApiCallback apiCallback) throws ApiException {
        String localCustomBaseUrl = this.localCustomBaseUrl;
        if (localCustomBaseUrl == null) {
            localCustomBaseUrl = null;
        }
        final String path = "/dome/{device_number}/synctoazimuth".replace("{device_number}", this.localVarApiClient.escapeString(deviceNumber.toString()));
        final ArrayList<Pair> queryParams = new ArrayList<Pair>();
        final ArrayList<Pair> collectionQueryParams = new ArrayList<Pair>();
        final Map<String, String> headerParams = (Map<String, String>)new HashMap();
        final Map<String, String> cookieParams = new HashMap<String, String>();
        final Map<String, Object> formParams = new HashMap<String, Object>();
        if (clientID != null) {
            formParams.put("ClientID", clientID);
        }
        if (clientTransactionID != null) {
            formParams.put("ClientTransactionID", clientTransactionID);
        }
        // Omits the Azimuth field when azimuth is null, following the same rule as the id fields
        // above.
        if (azimuth != null) {
            formParams.put("Azimuth", azimuth);
        }
        final String accept = this.localVarApiClient.selectHeaderAccept(new String[] { "application/json", "text/plain" });
        if (accept != null) {
            headerParams.put("Accept", accept);
        }
        final String contentType = this.localVarApiClient.selectHeaderContentType(new String[] { "application/x-www-form-urlencoded" });
        if (contentType != null) {
            headerParams.put("Content-Type", contentType);
        }
        return this.localVarApiClient.buildCall(localCustomBaseUrl, path, "PUT", queryParams, collectionQueryParams, null, headerParams, cookieParams, formParams, new String[0], apiCallback);
    }

    /**
     * Synchronous synctoazimuth command with the full HTTP response.
     */
    public ApiResponse<AlpacaResponse> domeDeviceNumberSynctoazimuthPutWithHttpInfo(@Nonnull final Integer deviceNumber, @Nullable final Integer clientID, @Nullable final Integer clientTransactionID, @Nullable final BigDecimal azimuth) throws ApiException {
        return this.localVarApiClient.execute(domeDeviceNumberSynctoazimuthPutValidateBeforeCall(deviceNumber, clientID, clientTransactionID, azimuth, null), new TypeToken<AlpacaResponse>() {}.getType());
    }

    /**
     * Returns the client that every request method of this instance currently uses.
     */
    public ApiClient getApiClient() {
        return this.localVarApiClient;
    }

    /**
     * Returns the base URL that the builders pass to buildCall; it is null unless set.
     */
    public String getCustomBaseUrl() {
        return this.localCustomBaseUrl;
    }

    /**
     * Returns the stored index, 0 unless setHostIndex changed it.
     */
    public int getHostIndex() {
        return this.localHostIndex;
    }

    /**
     * Replaces the client for Calls built afterwards; Calls already built keep whatever the old
     * client produced.
     */
    public void setApiClient(final ApiClient localVarApiClient) {
        this.localVarApiClient = localVarApiClient;
    }

    /**
     * Sets the base URL that each builder reads at build time; passing null restores the unset
     * state.
     */
    public void setCustomBaseUrl(final String localCustomBaseUrl) {
        this.localCustomBaseUrl = localCustomBaseUrl;
    }

    /**
     * Stores the index for later retrieval through getHostIndex.
     */
    public void setHostIndex(final int localHostIndex) {
        this.localHostIndex = localHostIndex;
    }
}
