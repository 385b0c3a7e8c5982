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
import com.norvelin.alpaca.model.IntegerResponse;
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
 * Requests for the switch endpoints under /switch/{device_number}. Each endpoint has four entry
 * points: a blocking call that returns only the decoded body, a WithHttpInfo call that returns the
 * full ApiResponse, an Async call that takes a callback and returns the Call, and a public Call
 * builder. All four go through one ValidateBeforeCall method and one builder, so a parameter
 * change has to be made in every one of them.
 */
public class SwitchSpecificMethodsApi {
  /**
   * Read again every time a request is built or executed, so replacing it affects only later
   * requests.
   */
  private ApiClient localVarApiClient;
  private int localHostIndex;
  /**
   * Passed as basePath to every buildCall. It stays null until setCustomBaseUrl is called, and a
   * null value is handed on unchanged.
   */
  private String localCustomBaseUrl;

  public SwitchSpecificMethodsApi() {
    // Reads the default client from Configuration once and keeps that reference. Replacing the
    // default in Configuration later does not change this instance; call setApiClient for that.
    this(Configuration.getDefaultApiClient());
  }

  public SwitchSpecificMethodsApi(ApiClient apiClient) {
    // The client is not checked for null. A null client surfaces as a NullPointerException the
    // first time a request is built, from the escapeString call in the builder.
    this.localVarApiClient = apiClient;
  }

  public ApiClient getApiClient() {
    return localVarApiClient;
  }

  public void setApiClient(ApiClient apiClient) {
    // Requests built after this call use the new client.
    this.localVarApiClient = apiClient;
  }

  public int getHostIndex() {
    return localHostIndex;
  }

  public void setHostIndex(int hostIndex) {
    this.localHostIndex = hostIndex;
  }

  public String getCustomBaseUrl() {
    return localCustomBaseUrl;
  }

  public void setCustomBaseUrl(String customBaseUrl) {
    // Affects requests built after this call. Setting null goes back to passing a null basePath.
    this.localCustomBaseUrl = customBaseUrl;
  }

  /**
   * Checks the two parameters this endpoint treats as required before anything is built. Without
   * the deviceNumber check, the builder's deviceNumber.toString() would throw NullPointerException
   * instead of ApiException. Without the id check, the request would go out with no Id query
   * parameter, because the builder silently drops null values. _callback is null on the blocking
   * path and the caller's callback on the Async path.
   */
  private Call switchDeviceNumberCanasyncGetValidateBeforeCall(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback _callback) throws ApiException {
    // verify the required parameter 'deviceNumber' is set
    if (deviceNumber == null) {
      throw new ApiException("Missing the required parameter 'deviceNumber' when calling switchDeviceNumberCanasyncGet(Async)");
    }
    
    // verify the required parameter 'id' is set
    if (id == null) {
      throw new ApiException("Missing the required parameter 'id' when calling switchDeviceNumberCanasyncGet(Async)");
    }
    
    
    // Reached only when both required values are non-null. The clientId and clientTransactionId
    // may still be null; the builder leaves them out.
    return switchDeviceNumberCanasyncGetCall(deviceNumber, id, clientId, clientTransactionId, _callback);

  }

  /**
   * Same rule as the other GET validators: deviceNumber and id must be non-null, or ApiException
   * is thrown before any request exists.
   */
  private Call switchDeviceNumberCanwriteGetValidateBeforeCall(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback _callback) throws ApiException {
    // verify the required parameter 'deviceNumber' is set
    if (deviceNumber == null) {
      throw new ApiException("Missing the required parameter 'deviceNumber' when calling switchDeviceNumberCanwriteGet(Async)");
    }
    
    // verify the required parameter 'id' is set
    if (id == null) {
      throw new ApiException("Missing the required parameter 'id' when calling switchDeviceNumberCanwriteGet(Async)");
    }
    
    
    return switchDeviceNumberCanwriteGetCall(deviceNumber, id, clientId, clientTransactionId, _callback);

  }

  /**
   * deviceNumber and id must both be present. The id selects which switch on the device is read.
   */
  private Call switchDeviceNumberGetswitchGetValidateBeforeCall(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback _callback) throws ApiException {
    // verify the required parameter 'deviceNumber' is set
    if (deviceNumber == null) {
      throw new ApiException("Missing the required parameter 'deviceNumber' when calling switchDeviceNumberGetswitchGet(Async)");
    }
    
    // verify the required parameter 'id' is set
    if (id == null) {
      throw new ApiException("Missing the required parameter 'id' when calling switchDeviceNumberGetswitchGet(Async)");
    }
    
    
    return switchDeviceNumberGetswitchGetCall(deviceNumber, id, clientId, clientTransactionId, _callback);

  }

  /**
   * deviceNumber and id are both required. A missing one throws ApiException naming the parameter
   * and the endpoint.
   */
  private Call switchDeviceNumberGetswitchdescriptionGetValidateBeforeCall(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback _callback) throws ApiException {
    // verify the required parameter 'deviceNumber' is set
    if (deviceNumber == null) {
      throw new ApiException("Missing the required parameter 'deviceNumber' when calling switchDeviceNumberGetswitchdescriptionGet(Async)");
    }
    
    // verify the required parameter 'id' is set
    if (id == null) {
      throw new ApiException("Missing the required parameter 'id' when calling switchDeviceNumberGetswitchdescriptionGet(Async)");
    }
    
    
    return switchDeviceNumberGetswitchdescriptionGetCall(deviceNumber, id, clientId, clientTransactionId, _callback);

  }

  /**
   * Requires deviceNumber and id, as the other per-switch reads do.
   */
  private Call switchDeviceNumberGetswitchnameGetValidateBeforeCall(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback _callback) throws ApiException {
    // verify the required parameter 'deviceNumber' is set
    if (deviceNumber == null) {
      throw new ApiException("Missing the required parameter 'deviceNumber' when calling switchDeviceNumberGetswitchnameGet(Async)");
    }
    
    // verify the required parameter 'id' is set
    if (id == null) {
      throw new ApiException("Missing the required parameter 'id' when calling switchDeviceNumberGetswitchnameGet(Async)");
    }
    
    
    return switchDeviceNumberGetswitchnameGetCall(deviceNumber, id, clientId, clientTransactionId, _callback);

  }

  /**
   * Requires deviceNumber and id. Without id, the builder would send the request with no Id at
   * all.
   */
  private Call switchDeviceNumberGetswitchvalueGetValidateBeforeCall(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback _callback) throws ApiException {
    // verify the required parameter 'deviceNumber' is set
    if (deviceNumber == null) {
      throw new ApiException("Missing the required parameter 'deviceNumber' when calling switchDeviceNumberGetswitchvalueGet(Async)");
    }
    
    // verify the required parameter 'id' is set
    if (id == null) {
      throw new ApiException("Missing the required parameter 'id' when calling switchDeviceNumberGetswitchvalueGet(Async)");
    }
    
    
    return switchDeviceNumberGetswitchvalueGetCall(deviceNumber, id, clientId, clientTransactionId, _callback);

  }

  /**
   * This endpoint has no id because it returns one count per device, so only deviceNumber is
   * required.
   */
  private Call switchDeviceNumberMaxswitchGetValidateBeforeCall(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback _callback) throws ApiException {
    // verify the required parameter 'deviceNumber' is set
    if (deviceNumber == null) {
      throw new ApiException("Missing the required parameter 'deviceNumber' when calling switchDeviceNumberMaxswitchGet(Async)");
    }
    
    
    return switchDeviceNumberMaxswitchGetCall(deviceNumber, clientId, clientTransactionId, _callback);

  }

  /**
   * Requires deviceNumber and id, since the maximum is read per switch.
   */
  private Call switchDeviceNumberMaxswitchvalueGetValidateBeforeCall(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback _callback) throws ApiException {
    // verify the required parameter 'deviceNumber' is set
    if (deviceNumber == null) {
      throw new ApiException("Missing the required parameter 'deviceNumber' when calling switchDeviceNumberMaxswitchvalueGet(Async)");
    }
    
    // verify the required parameter 'id' is set
    if (id == null) {
      throw new ApiException("Missing the required parameter 'id' when calling switchDeviceNumberMaxswitchvalueGet(Async)");
    }
    
    
    return switchDeviceNumberMaxswitchvalueGetCall(deviceNumber, id, clientId, clientTransactionId, _callback);

  }

  /**
   * Requires deviceNumber and id, since the minimum is read per switch.
   */
  private Call switchDeviceNumberMinswitchvalueGetValidateBeforeCall(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback _callback) throws ApiException {
    // verify the required parameter 'deviceNumber' is set
    if (deviceNumber == null) {
      throw new ApiException("Missing the required parameter 'deviceNumber' when calling switchDeviceNumberMinswitchvalueGet(Async)");
    }
    
    // verify the required parameter 'id' is set
    if (id == null) {
      throw new ApiException("Missing the required parameter 'id' when calling switchDeviceNumberMinswitchvalueGet(Async)");
    }
    
    
    return switchDeviceNumberMinswitchvalueGetCall(deviceNumber, id, clientId, clientTransactionId, _callback);

  }

  /**
   * Only deviceNumber is enforced for this PUT. The id and state are optional at this layer and
   * are left out of the form when null, so a request without Id or State can still be sent.
   */
  private Call switchDeviceNumberSetasyncPutValidateBeforeCall(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable Integer id, @Nullable Boolean state, final ApiCallback _callback) throws ApiException {
    // verify the required parameter 'deviceNumber' is set
    if (deviceNumber == null) {
      throw new ApiException("Missing the required parameter 'deviceNumber' when calling switchDeviceNumberSetasyncPut(Async)");
    }
    
    
    return switchDeviceNumberSetasyncPutCall(deviceNumber, clientId, clientTransactionId, id, state, _callback);

  }

  /**
   * Only deviceNumber is enforced. A null id or value is dropped from the form, not rejected.
   */
  private Call switchDeviceNumberSetasyncvaluePutValidateBeforeCall(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable Integer id, @Nullable BigDecimal value, final ApiCallback _callback) throws ApiException {
    // verify the required parameter 'deviceNumber' is set
    if (deviceNumber == null) {
      throw new ApiException("Missing the required parameter 'deviceNumber' when calling switchDeviceNumberSetasyncvaluePut(Async)");
    }
    
    
    return switchDeviceNumberSetasyncvaluePutCall(deviceNumber, clientId, clientTransactionId, id, value, _callback);

  }

  /**
   * Only deviceNumber is enforced. A null id or state still produces a request, just without those
   * fields.
   */
  private Call switchDeviceNumberSetswitchPutValidateBeforeCall(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable Integer id, @Nullable Boolean state, final ApiCallback _callback) throws ApiException {
    // verify the required parameter 'deviceNumber' is set
    if (deviceNumber == null) {
      throw new ApiException("Missing the required parameter 'deviceNumber' when calling switchDeviceNumberSetswitchPut(Async)");
    }
    
    
    return switchDeviceNumberSetswitchPutCall(deviceNumber, clientId, clientTransactionId, id, state, _callback);

  }

  /**
   * Only deviceNumber is enforced. A null name is left out of the form entirely.
   */
  private Call switchDeviceNumberSetswitchnamePutValidateBeforeCall(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable Integer id, @Nullable String name, final ApiCallback _callback) throws ApiException {
    // verify the required parameter 'deviceNumber' is set
    if (deviceNumber == null) {
      throw new ApiException("Missing the required parameter 'deviceNumber' when calling switchDeviceNumberSetswitchnamePut(Async)");
    }
    
    
    return switchDeviceNumberSetswitchnamePutCall(deviceNumber, clientId, clientTransactionId, id, name, _callback);

  }

  /**
   * Only deviceNumber is enforced. The id and value are optional here, even though the server may
   * need them.
   */
  private Call switchDeviceNumberSetswitchvaluePutValidateBeforeCall(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable Integer id, @Nullable BigDecimal value, final ApiCallback _callback) throws ApiException {
    // verify the required parameter 'deviceNumber' is set
    if (deviceNumber == null) {
      throw new ApiException("Missing the required parameter 'deviceNumber' when calling switchDeviceNumberSetswitchvaluePut(Async)");
    }
    
    
    return switchDeviceNumberSetswitchvaluePutCall(deviceNumber, clientId, clientTransactionId, id, value, _callback);

  }

  /**
   * Requires deviceNumber and id. The id should be the same one given to the earlier setasync or
   * setasyncvalue call.
   */
  private Call switchDeviceNumberStatechangecompleteGetValidateBeforeCall(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback _callback) throws ApiException {
    // verify the required parameter 'deviceNumber' is set
    if (deviceNumber == null) {
      throw new ApiException("Missing the required parameter 'deviceNumber' when calling switchDeviceNumberStatechangecompleteGet(Async)");
    }
    
    // verify the required parameter 'id' is set
    if (id == null) {
      throw new ApiException("Missing the required parameter 'id' when calling switchDeviceNumberStatechangecompleteGet(Async)");
    }
    
    
    return switchDeviceNumberStatechangecompleteGetCall(deviceNumber, id, clientId, clientTransactionId, _callback);

  }

  /**
   * Requires deviceNumber and id, since the step is read per switch.
   */
  private Call switchDeviceNumberSwitchstepGetValidateBeforeCall(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback _callback) throws ApiException {
    // verify the required parameter 'deviceNumber' is set
    if (deviceNumber == null) {
      throw new ApiException("Missing the required parameter 'deviceNumber' when calling switchDeviceNumberSwitchstepGet(Async)");
    }
    
    // verify the required parameter 'id' is set
    if (id == null) {
      throw new ApiException("Missing the required parameter 'id' when calling switchDeviceNumberSwitchstepGet(Async)");
    }
    
    
    return switchDeviceNumberSwitchstepGetCall(deviceNumber, id, clientId, clientTransactionId, _callback);

  }

  /**
   * Returns set to True if this switch can be asynchronously written to, else False.
   * @param deviceNumber Zero based device number as set on the server
   * @param id Zero based index of the input whose asynchronous write status to read.
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @return BooleanResponse
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public BooleanResponse switchDeviceNumberCanasyncGet(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
    // Returns only the decoded body; the status code and headers are dropped here. Use the
    // WithHttpInfo variant when they matter. ApiException from validation or execution passes
    // through unchanged.
    return switchDeviceNumberCanasyncGetWithHttpInfo(deviceNumber, id, clientId, clientTransactionId).getData();
  }

  /**
   * Returns set to True if this switch can be asynchronously written to, else False.
   * @param deviceNumber Zero based device number as set on the server
   * @param id Zero based index of the input whose asynchronous write status to read.
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @return ApiResponse&lt;BooleanResponse&gt;
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public ApiResponse<BooleanResponse> switchDeviceNumberCanasyncGetWithHttpInfo(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
    // No callback on the blocking path. execute returns only once the response has been received
    // and decoded.
    Call call = switchDeviceNumberCanasyncGetValidateBeforeCall(deviceNumber, id, clientId, clientTransactionId, null);
    // The anonymous TypeToken subclass keeps the generic type at runtime, so the body is decoded
    // as BooleanResponse. It must match the type argument of ApiResponse.
    Type localVarReturnType = new TypeToken<BooleanResponse>(){}.getType();
    return localVarApiClient.execute(call, localVarReturnType);
  }

  /**
   *  (asynchronously)
   * Returns set to True if this switch can be asynchronously written to, else False.
   * @param deviceNumber Zero based device number as set on the server
   * @param id Zero based index of the input whose asynchronous write status to read.
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @param callback The callback to be executed when the API call finishes
   * @return The request call
   * @throws ApiException If fail to process the API call, e.g. serializing the request body object
   */
  public Call switchDeviceNumberCanasyncGetAsync(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback<BooleanResponse> callback) throws ApiException {

    // Validation runs on the caller's thread. A missing required parameter throws ApiException
    // here and never reaches the callback.
    Call call = switchDeviceNumberCanasyncGetValidateBeforeCall(deviceNumber, id, clientId, clientTransactionId, callback);
    Type localVarReturnType = new TypeToken<BooleanResponse>(){}.getType();
    // Returns without waiting. Success or failure is delivered later through the callback.
    localVarApiClient.executeAsync(call, localVarReturnType, callback);
    // This is the same Call that was queued, returned so the caller can cancel it.
    return call;
  }
  /**
   * Build call for switchDeviceNumberCanasyncGet
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param id Zero based index of the input whose asynchronous write status to read. (required)
   * @param clientId The client&#39;s identifier (optional)
   * @param clientTransactionId The client&#39;s transaction ID (optional)
   * @param callback Callback passed on to the built call
   * @return Call to execute
   * @throws ApiException If fail to build the request
   */
  public Call switchDeviceNumberCanasyncGetCall(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback callback) throws ApiException {
    // Null unless setCustomBaseUrl was called.
    String basePath = localCustomBaseUrl;

    
    // create path and map variables
    String localVarPath = "/switch/{device_number}/canasync"
      .replace("{device_number}", localVarApiClient.escapeString(deviceNumber.toString()));

    // Query pairs keep insertion order: Id first, then ClientID, then ClientTransactionID. For
    // example, id 1 and clientId 7 with no transaction ID give the pairs Id=1 and ClientID=7, in
    // that order.
    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    // Stays empty because no parameter of this endpoint is a list.
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
    // A GET sends no body.
    Object localVarPostBody = null;

    // The id is checked again here because this builder is public and can be called without going
    // through validation. Called that way with a null id, Id is left out of the query instead of
    // failing.
    if (id != null) {
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("Id", id));
    }

    // A null clientId leaves the parameter out entirely rather than sending an empty value.
    if (clientId != null) {
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("ClientID", clientId));
    }

    // The transaction ID is whatever the caller passes. Nothing here generates or increments it.
    if (clientTransactionId != null) {
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
    }

    // The header map receives Accept and possibly Content-Type below. The cookie and form maps
    // stay empty for this GET.
    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, String> localVarCookieParams = new HashMap<String, String>();
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();

    
    // Both JSON and plain text are offered. The client chooses which of them becomes the Accept
    // header.
    final String[] localVarAccepts = {
      "application/json", "text/plain"
    };
    final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
    // The header is set only when the selection yields a non-null value.
    if (localVarAccept != null) localVarHeaderParams.put("Accept", localVarAccept);

    // Empty because a GET carries no body to describe.
    final String[] localVarContentTypes = {
      
    };
    final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
    // With no types offered, Content-Type is added only if the client still returns one.
    if (localVarContentType != null) localVarHeaderParams.put("Content-Type", localVarContentType);

    // The list is empty, so buildCall receives no authentication scheme names for this endpoint.
    String[] localVarAuthNames = new String[] {  };
    // The method string must match the endpoint. The callback, null on the blocking path, is
    // handed over with the built call.
    return localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, callback);
  }

  /**
   * Returns set to True if this switch can be written to, False if not.
   * @param deviceNumber Zero based device number as set on the server
   * @param id Zero based index of the input whose write status to read.
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @return BooleanResponse
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public BooleanResponse switchDeviceNumberCanwriteGet(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
    // Body only. Status and headers are available through
    // switchDeviceNumberCanwriteGetWithHttpInfo.
    return switchDeviceNumberCanwriteGetWithHttpInfo(deviceNumber, id, clientId, clientTransactionId).getData();
  }

  /**
   * Returns set to True if this switch can be written to, False if not.
   * @param deviceNumber Zero based device number as set on the server
   * @param id Zero based index of the input whose write status to read.
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @return ApiResponse&lt;BooleanResponse&gt;
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public ApiResponse<BooleanResponse> switchDeviceNumberCanwriteGetWithHttpInfo(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
    // A null callback marks the blocking path.
    Call call = switchDeviceNumberCanwriteGetValidateBeforeCall(deviceNumber, id, clientId, clientTransactionId, null);
    // Decodes into BooleanResponse, matching the declared ApiResponse type.
    Type localVarReturnType = new TypeToken<BooleanResponse>(){}.getType();
    return localVarApiClient.execute(call, localVarReturnType);
  }

  /**
   *  (asynchronously)
   * Returns set to True if this switch can be written to, False if not.
   * @param deviceNumber Zero based device number as set on the server
   * @param id Zero based index of the input whose write status to read.
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @param callback The callback to be executed when the API call finishes
   * @return The request call
   * @throws ApiException If fail to process the API call, e.g. serializing the request body object
   */
  public Call switchDeviceNumberCanwriteGetAsync(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback<BooleanResponse> callback) throws ApiException {

    // A missing deviceNumber or id throws here, before anything is queued.
    Call call = switchDeviceNumberCanwriteGetValidateBeforeCall(deviceNumber, id, clientId, clientTransactionId, callback);
    Type localVarReturnType = new TypeToken<BooleanResponse>(){}.getType();
    // Queued without waiting; the outcome arrives through the callback.
    localVarApiClient.executeAsync(call, localVarReturnType, callback);
    // Returned so the caller can cancel the queued request.
    return call;
  }
  /**
   * Build call for switchDeviceNumberCanwriteGet
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param id Zero based index of the input whose write status to read. (required)
   * @param clientId The client&#39;s identifier (optional)
   * @param clientTransactionId The client&#39;s transaction ID (optional)
   * @param callback Callback passed on to the built call
   * @return Call to execute
   * @throws ApiException If fail to build the request
   */
  public Call switchDeviceNumberCanwriteGetCall(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback callback) throws ApiException {
    // Null unless a custom base URL was set.
    String basePath = localCustomBaseUrl;

    
    // create path and map variables
    String localVarPath = "/switch/{device_number}/canwrite"
      .replace("{device_number}", localVarApiClient.escapeString(deviceNumber.toString()));

    // Query order is Id, ClientID, ClientTransactionID, with null entries skipped. For example,
    // device 1 and id 0 give /switch/1/canwrite with Id=0.
    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
    // No body for this GET.
    Object localVarPostBody = null;

    // Guards direct callers of this public builder. Validation already rejects a null id on the
    // other paths.
    if (id != null) {
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("Id", id));
    }

    if (clientId != null) {
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("ClientID", clientId));
    }

    if (clientTransactionId != null) {
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
    }

    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, String> localVarCookieParams = new HashMap<String, String>();
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();

    
    final String[] localVarAccepts = {
      "application/json", "text/plain"
    };
    final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
    if (localVarAccept != null) localVarHeaderParams.put("Accept", localVarAccept);

    final String[] localVarContentTypes = {
      
    };
    final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
    // Content-Type is set only if the client returns one for the empty list.
    if (localVarContentType != null) localVarHeaderParams.put("Content-Type", localVarContentType);

    String[] localVarAuthNames = new String[] {  };
    // GET with no auth names.
    return localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, callback);
  }

  /**
   * Returns the state of switch device id as a boolean
   * @param deviceNumber Zero based device number as set on the server
   * @param id Zero based device number for which to return the switch state
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @return BooleanResponse
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public BooleanResponse switchDeviceNumberGetswitchGet(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
    // Body only. Use the WithHttpInfo variant for the status code and headers.
    return switchDeviceNumberGetswitchGetWithHttpInfo(deviceNumber, id, clientId, clientTransactionId).getData();
  }

  /**
   * Returns the state of switch device id as a boolean
   * @param deviceNumber Zero based device number as set on the server
   * @param id Zero based device number for which to return the switch state
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @return ApiResponse&lt;BooleanResponse&gt;
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public ApiResponse<BooleanResponse> switchDeviceNumberGetswitchGetWithHttpInfo(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
    // Blocking path, so no callback.
    Call call = switchDeviceNumberGetswitchGetValidateBeforeCall(deviceNumber, id, clientId, clientTransactionId, null);
    Type localVarReturnType = new TypeToken<BooleanResponse>(){}.getType();
    return localVarApiClient.execute(call, localVarReturnType);
  }

  /**
   *  (asynchronously)
   * Returns the state of switch device id as a boolean
   * @param deviceNumber Zero based device number as set on the server
   * @param id Zero based device number for which to return the switch state
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @param callback The callback to be executed when the API call finishes
   * @return The request call
   * @throws ApiException If fail to process the API call, e.g. serializing the request body object
   */
  public Call switchDeviceNumberGetswitchGetAsync(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback<BooleanResponse> callback) throws ApiException {

    // Validation throws on the caller's thread before anything is queued.
    Call call = switchDeviceNumberGetswitchGetValidateBeforeCall(deviceNumber, id, clientId, clientTransactionId, callback);
    Type localVarReturnType = new TypeToken<BooleanResponse>(){}.getType();
    localVarApiClient.executeAsync(call, localVarReturnType, callback);
    // Same Call that was queued, so it can be cancelled.
    return call;
  }
  /**
   * Build call for switchDeviceNumberGetswitchGet
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param id Zero based device number for which to return the switch state (required)
   * @param clientId The client&#39;s identifier (optional)
   * @param clientTransactionId The client&#39;s transaction ID (optional)
   * @param callback Callback passed on to the built call
   * @return Call to execute
   * @throws ApiException If fail to build the request
   */
  public Call switchDeviceNumberGetswitchGetCall(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback callback) throws ApiException {
    // Null unless setCustomBaseUrl was called.
    String basePath = localCustomBaseUrl;

    
    // create path and map variables
    String localVarPath = "/switch/{device_number}/getswitch"
      .replace("{device_number}", localVarApiClient.escapeString(deviceNumber.toString()));

    // For device 0 and id 3, the path is /switch/0/getswitch and the query carries Id=3, then any
    // optional IDs in fixed order.
    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
    Object localVarPostBody = null;

    // Null ids are possible only when this builder is called directly.
    if (id != null) {
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("Id", id));
    }

    if (clientId != null) {
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("ClientID", clientId));
    }

    if (clientTransactionId != null) {
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
    }

    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, String> localVarCookieParams = new HashMap<String, String>();
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();

    
    final String[] localVarAccepts = {
      "application/json", "text/plain"
    };
    final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
    if (localVarAccept != null) localVarHeaderParams.put("Accept", localVarAccept);

    final String[] localVarContentTypes = {
      
    };
    final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
    if (localVarContentType != null) localVarHeaderParams.put("Content-Type", localVarContentType);

    String[] localVarAuthNames = new String[] {  };
    // GET with no body and no auth names.
    return localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, callback);
  }

  /**
   * Returns the description of the switch device id as a string
   * @param deviceNumber Zero based device number as set on the server
   * @param id Zero based device number for which to return the switch description
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @return StringResponse
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public StringResponse switchDeviceNumberGetswitchdescriptionGet(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
    // Returns the StringResponse body only.
    return switchDeviceNumberGetswitchdescriptionGetWithHttpInfo(deviceNumber, id, clientId, clientTransactionId).getData();
  }

  /**
   * Returns the description of the switch device id as a string
   * @param deviceNumber Zero based device number as set on the server
   * @param id Zero based device number for which to return the switch description
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @return ApiResponse&lt;StringResponse&gt;
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public ApiResponse<StringResponse> switchDeviceNumberGetswitchdescriptionGetWithHttpInfo(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
    // Blocking path with a null callback.
    Call call = switchDeviceNumberGetswitchdescriptionGetValidateBeforeCall(deviceNumber, id, clientId, clientTransactionId, null);
    // Must stay StringResponse to match the declared return type.
    Type localVarReturnType = new TypeToken<StringResponse>(){}.getType();
    return localVarApiClient.execute(call, localVarReturnType);
  }

  /**
   *  (asynchronously)
   * Returns the description of the switch device id as a string
   * @param deviceNumber Zero based device number as set on the server
   * @param id Zero based device number for which to return the switch description
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @param callback The callback to be executed when the API call finishes
   * @return The request call
   * @throws ApiException If fail to process the API call, e.g. serializing the request body object
   */
  public Call switchDeviceNumberGetswitchdescriptionGetAsync(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback<StringResponse> callback) throws ApiException {

    // Required parameters are checked here, synchronously.
    Call call = switchDeviceNumberGetswitchdescriptionGetValidateBeforeCall(deviceNumber, id, clientId, clientTransactionId, callback);
    Type localVarReturnType = new TypeToken<StringResponse>(){}.getType();
    localVarApiClient.executeAsync(call, localVarReturnType, callback);
    // Returned for cancellation.
    return call;
  }
  /**
   * Build call for switchDeviceNumberGetswitchdescriptionGet
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param id Zero based device number for which to return the switch description (required)
   * @param clientId The client&#39;s identifier (optional)
   * @param clientTransactionId The client&#39;s transaction ID (optional)
   * @param callback Callback passed on to the built call
   * @return Call to execute
   * @throws ApiException If fail to build the request
   */
  public Call switchDeviceNumberGetswitchdescriptionGetCall(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback callback) throws ApiException {
    String basePath = localCustomBaseUrl;

    
    // create path and map variables
    String localVarPath = "/switch/{device_number}/getswitchdescription"
      .replace("{device_number}", localVarApiClient.escapeString(deviceNumber.toString()));

    // For device 2 and id 1, the path is /switch/2/getswitchdescription with query Id=1.
    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
    Object localVarPostBody = null;

    // Reached with a null id only through a direct call to this builder.
    if (id != null) {
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("Id", id));
    }

    if (clientId != null) {
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("ClientID", clientId));
    }

    if (clientTransactionId != null) {
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
    }

    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, String> localVarCookieParams = new HashMap<String, String>();
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();

    
    final String[] localVarAccepts = {
      "application/json", "text/plain"
    };
    final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
    if (localVarAccept != null) localVarHeaderParams.put("Accept", localVarAccept);

    final String[] localVarContentTypes = {
      
    };
    final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
    if (localVarContentType != null) localVarHeaderParams.put("Content-Type", localVarContentType);

    String[] localVarAuthNames = new String[] {  };
    // GET with no body and no auth names.
    return localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, callback);
  }

  /**
   * Gets the name of the switch device id as a string 
   * @param deviceNumber Zero based device number as set on the server
   * @param id Zero based device number for which to return the switch name
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @return StringResponse
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public StringResponse switchDeviceNumberGetswitchnameGet(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
    // Returns the StringResponse body only.
    return switchDeviceNumberGetswitchnameGetWithHttpInfo(deviceNumber, id, clientId, clientTransactionId).getData();
  }

  /**
   * Gets the name of the switch device id as a string 
   * @param deviceNumber Zero based device number as set on the server
   * @param id Zero based device number for which to return the switch name
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @return ApiResponse&lt;StringResponse&gt;
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public ApiResponse<StringResponse> switchDeviceNumberGetswitchnameGetWithHttpInfo(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
    // Blocking path with a null callback.
    Call call = switchDeviceNumberGetswitchnameGetValidateBeforeCall(deviceNumber, id, clientId, clientTransactionId, null);
    Type localVarReturnType = new TypeToken<StringResponse>(){}.getType();
    return localVarApiClient.execute(call, localVarReturnType);
  }

  /**
   *  (asynchronously)
   * Gets the name of the switch device id as a string 
   * @param deviceNumber Zero based device number as set on the server
   * @param id Zero based device number for which to return the switch name
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @param callback The callback to be executed when the API call finishes
   * @return The request call
   * @throws ApiException If fail to process the API call, e.g. serializing the request body object
   */
  public Call switchDeviceNumberGetswitchnameGetAsync(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback<StringResponse> callback) throws ApiException {

    // Validation happens before queuing, on this thread.
    Call call = switchDeviceNumberGetswitchnameGetValidateBeforeCall(deviceNumber, id, clientId, clientTransactionId, callback);
    Type localVarReturnType = new TypeToken<StringResponse>(){}.getType();
    localVarApiClient.executeAsync(call, localVarReturnType, callback);
    return call;
  }
  /**
   * Build call for switchDeviceNumberGetswitchnameGet
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param id Zero based device number for which to return the switch name (required)
   * @param clientId The client&#39;s identifier (optional)
   * @param clientTransactionId The client&#39;s transaction ID (optional)
   * @param callback Callback passed on to the built call
   * @return Call to execute
   * @throws ApiException If fail to build the request
   */
  public Call switchDeviceNumberGetswitchnameGetCall(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback callback) throws ApiException {
    String basePath = localCustomBaseUrl;

    
    // create path and map variables
    String localVarPath = "/switch/{device_number}/getswitchname"
      .replace("{device_number}", localVarApiClient.escapeString(deviceNumber.toString()));

    // For device 0 and id 0, the path is /switch/0/getswitchname with query Id=0. A zero id is not
    // null, so it is still sent.
    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
    Object localVarPostBody = null;

    if (id != null) {
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("Id", id));
    }

    if (clientId != null) {
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("ClientID", clientId));
    }

    if (clientTransactionId != null) {
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
    }

    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, String> localVarCookieParams = new HashMap<String, String>();
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();

    
    final String[] localVarAccepts = {
      "application/json", "text/plain"
    };
    final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
    if (localVarAccept != null) localVarHeaderParams.put("Accept", localVarAccept);

    final String[] localVarContentTypes = {
      
    };
    final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
    if (localVarContentType != null) localVarHeaderParams.put("Content-Type", localVarContentType);

    String[] localVarAuthNames = new String[] {  };
    // GET with no body and no auth names.
    return localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, callback);
  }

  /**
   * Gets the value of the device id as a double
   * @param deviceNumber Zero based device number as set on the server
   * @param id Zero based device number for which to return the switch value
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @return DoubleResponse
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public DoubleResponse switchDeviceNumberGetswitchvalueGet(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
    // Returns the DoubleResponse body only.
    return switchDeviceNumberGetswitchvalueGetWithHttpInfo(deviceNumber, id, clientId, clientTransactionId).getData();
  }

  /**
   * Gets the value of the device id as a double
   * @param deviceNumber Zero based device number as set on the server
   * @param id Zero based device number for which to return the switch value
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @return ApiResponse&lt;DoubleResponse&gt;
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public ApiResponse<DoubleResponse> switchDeviceNumberGetswitchvalueGetWithHttpInfo(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
    Call call = switchDeviceNumberGetswitchvalueGetValidateBeforeCall(deviceNumber, id, clientId, clientTransactionId, null);
    // Decodes into DoubleResponse. Changing one type without the other breaks decoding.
    Type localVarReturnType = new TypeToken<DoubleResponse>(){}.getType();
    return localVarApiClient.execute(call, localVarReturnType);
  }

  /**
   *  (asynchronously)
   * Gets the value of the device id as a double
   * @param deviceNumber Zero based device number as set on the server
   * @param id Zero based device number for which to return the switch value
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @param callback The callback to be executed when the API call finishes
   * @return The request call
   * @throws ApiException If fail to process the API call, e.g. serializing the request body object
   */
  public Call switchDeviceNumberGetswitchvalueGetAsync(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback<DoubleResponse> callback) throws ApiException {

    // A missing deviceNumber or id throws before anything is queued.
    Call call = switchDeviceNumberGetswitchvalueGetValidateBeforeCall(deviceNumber, id, clientId, clientTransactionId, callback);
    Type localVarReturnType = new TypeToken<DoubleResponse>(){}.getType();
    localVarApiClient.executeAsync(call, localVarReturnType, callback);
    return call;
  }
  /**
   * Build call for switchDeviceNumberGetswitchvalueGet
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param id Zero based device number for which to return the switch value (required)
   * @param clientId The client&#39;s identifier (optional)
   * @param clientTransactionId The client&#39;s transaction ID (optional)
   * @param callback Callback passed on to the built call
   * @return Call to execute
   * @throws ApiException If fail to build the request
   */
  public Call switchDeviceNumberGetswitchvalueGetCall(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback callback) throws ApiException {
    String basePath = localCustomBaseUrl;

    
    // create path and map variables
    String localVarPath = "/switch/{device_number}/getswitchvalue"
      .replace("{device_number}", localVarApiClient.escapeString(deviceNumber.toString()));

    // For device 1 and id 2, the path is /switch/1/getswitchvalue with query Id=2.
    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
    Object localVarPostBody = null;

    // Only direct callers can reach this with a null id.
    if (id != null) {
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("Id", id));
    }

    if (clientId != null) {
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("ClientID", clientId));
    }

    if (clientTransactionId != null) {
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
    }

    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, String> localVarCookieParams = new HashMap<String, String>();
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();

    
    final String[] localVarAccepts = {
      "application/json", "text/plain"
    };
    final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
    if (localVarAccept != null) localVarHeaderParams.put("Accept", localVarAccept);

    final String[] localVarContentTypes = {
      
    };
    final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
    if (localVarContentType != null) localVarHeaderParams.put("Content-Type", localVarContentType);

    String[] localVarAuthNames = new String[] {  };
    // GET with no body and no auth names.
    return localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, callback);
  }

  /**
   * Returns the number of switch devices managed by this driver
   * @param deviceNumber Zero based device number as set on the server
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @return IntegerResponse
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public IntegerResponse switchDeviceNumberMaxswitchGet(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
    // Returns the IntegerResponse body only.
    return switchDeviceNumberMaxswitchGetWithHttpInfo(deviceNumber, clientId, clientTransactionId).getData();
  }

  /**
   * Returns the number of switch devices managed by this driver
   * @param deviceNumber Zero based device number as set on the server
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @return ApiResponse&lt;IntegerResponse&gt;
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public ApiResponse<IntegerResponse> switchDeviceNumberMaxswitchGetWithHttpInfo(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
    // Only deviceNumber is validated; there is no id on this endpoint.
    Call call = switchDeviceNumberMaxswitchGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, null);
    Type localVarReturnType = new TypeToken<IntegerResponse>(){}.getType();
    return localVarApiClient.execute(call, localVarReturnType);
  }

  /**
   *  (asynchronously)
   * Returns the number of switch devices managed by this driver
   * @param deviceNumber Zero based device number as set on the server
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @param callback The callback to be executed when the API call finishes
   * @return The request call
   * @throws ApiException If fail to process the API call, e.g. serializing the request body object
   */
  public Call switchDeviceNumberMaxswitchGetAsync(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback<IntegerResponse> callback) throws ApiException {

    // Only deviceNumber can fail validation here.
    Call call = switchDeviceNumberMaxswitchGetValidateBeforeCall(deviceNumber, clientId, clientTransactionId, callback);
    Type localVarReturnType = new TypeToken<IntegerResponse>(){}.getType();
    localVarApiClient.executeAsync(call, localVarReturnType, callback);
    return call;
  }
  /**
   * Build call for switchDeviceNumberMaxswitchGet
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId The client&#39;s identifier (optional)
   * @param clientTransactionId The client&#39;s transaction ID (optional)
   * @param callback Callback passed on to the built call
   * @return Call to execute
   * @throws ApiException If fail to build the request
   */
  public Call switchDeviceNumberMaxswitchGetCall(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback callback) throws ApiException {
    String basePath = localCustomBaseUrl;

    
    // create path and map variables
    String localVarPath = "/switch/{device_number}/maxswitch"
      .replace("{device_number}", localVarApiClient.escapeString(deviceNumber.toString()));

    // There is no Id on this endpoint, so the query holds at most ClientID and
    // ClientTransactionID. Device 3 with neither gives /switch/3/maxswitch with an empty query.
    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
    Object localVarPostBody = null;

    // The first query parameter here is ClientID, since there is no Id.
    if (clientId != null) {
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("ClientID", clientId));
    }

    if (clientTransactionId != null) {
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
    }

    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, String> localVarCookieParams = new HashMap<String, String>();
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();

    
    final String[] localVarAccepts = {
      "application/json", "text/plain"
    };
    final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
    if (localVarAccept != null) localVarHeaderParams.put("Accept", localVarAccept);

    final String[] localVarContentTypes = {
      
    };
    final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
    if (localVarContentType != null) localVarHeaderParams.put("Content-Type", localVarContentType);

    String[] localVarAuthNames = new String[] {  };
    // GET with no body and no auth names.
    return localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, callback);
  }

  /**
   * Returns the maximum value for this switch
   * @param deviceNumber Zero based device number as set on the server
   * @param id Zero based index of the input whose maximum value to read.
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @return DoubleResponse
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public DoubleResponse switchDeviceNumberMaxswitchvalueGet(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
    // Returns the DoubleResponse body only.
    return switchDeviceNumberMaxswitchvalueGetWithHttpInfo(deviceNumber, id, clientId, clientTransactionId).getData();
  }

  /**
   * Returns the maximum value for this switch
   * @param deviceNumber Zero based device number as set on the server
   * @param id Zero based index of the input whose maximum value to read.
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @return ApiResponse&lt;DoubleResponse&gt;
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public ApiResponse<DoubleResponse> switchDeviceNumberMaxswitchvalueGetWithHttpInfo(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
    Call call = switchDeviceNumberMaxswitchvalueGetValidateBeforeCall(deviceNumber, id, clientId, clientTransactionId, null);
    Type localVarReturnType = new TypeToken<DoubleResponse>(){}.getType();
    // Blocking path: validates, builds and executes in one go.
    return localVarApiClient.execute(call, localVarReturnType);
  }

  /**
   *  (asynchronously)
   * Returns the maximum value for this switch
   * @param deviceNumber Zero based device number as set on the server
   * @param id Zero based index of the input whose maximum value to read.
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @param callback The callback to be executed when the API call finishes
   * @return The request call
   * @throws ApiException If fail to process the API call, e.g. serializing the request body object
   */
  public Call switchDeviceNumberMaxswitchvalueGetAsync(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback<DoubleResponse> callback) throws ApiException {

    // Validation happens before queuing, on this thread.
    Call call = switchDeviceNumberMaxswitchvalueGetValidateBeforeCall(deviceNumber, id, clientId, clientTransactionId, callback);
    Type localVarReturnType = new TypeToken<DoubleResponse>(){}.getType();
    localVarApiClient.executeAsync(call, localVarReturnType, callback);
    return call;
  }
  /**
   * Build call for switchDeviceNumberMaxswitchvalueGet
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param id Zero based index of the input whose maximum value to read. (required)
   * @param clientId The client&#39;s identifier (optional)
   * @param clientTransactionId The client&#39;s transaction ID (optional)
   * @param callback Callback passed on to the built call
   * @return Call to execute
   * @throws ApiException If fail to build the request
   */
  public Call switchDeviceNumberMaxswitchvalueGetCall(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback callback) throws ApiException {
    String basePath = localCustomBaseUrl;

    
    // create path and map variables
    String localVarPath = "/switch/{device_number}/maxswitchvalue"
      .replace("{device_number}", localVarApiClient.escapeString(deviceNumber.toString()));

    // For device 0 and id 1, the path is /switch/0/maxswitchvalue with query Id=1.
    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
    Object localVarPostBody = null;

    if (id != null) {
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("Id", id));
    }

    if (clientId != null) {
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("ClientID", clientId));
    }

    if (clientTransactionId != null) {
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
    }

    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, String> localVarCookieParams = new HashMap<String, String>();
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();

    
    final String[] localVarAccepts = {
      "application/json", "text/plain"
    };
    final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
    if (localVarAccept != null) localVarHeaderParams.put("Accept", localVarAccept);

    final String[] localVarContentTypes = {
      
    };
    final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
    if (localVarContentType != null) localVarHeaderParams.put("Content-Type", localVarContentType);

    String[] localVarAuthNames = new String[] {  };
    // GET with no body and no auth names.
    return localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, callback);
  }

  /**
   * Returns the minimum value for this switch
   * @param deviceNumber Zero based device number as set on the server
   * @param id Zero based index of the input whose minimum value to read.
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @return DoubleResponse
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public DoubleResponse switchDeviceNumberMinswitchvalueGet(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
    // Returns the DoubleResponse body only.
    return switchDeviceNumberMinswitchvalueGetWithHttpInfo(deviceNumber, id, clientId, clientTransactionId).getData();
  }

  /**
   * Returns the minimum value for this switch
   * @param deviceNumber Zero based device number as set on the server
   * @param id Zero based index of the input whose minimum value to read.
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @return ApiResponse&lt;DoubleResponse&gt;
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public ApiResponse<DoubleResponse> switchDeviceNumberMinswitchvalueGetWithHttpInfo(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
    Call call = switchDeviceNumberMinswitchvalueGetValidateBeforeCall(deviceNumber, id, clientId, clientTransactionId, null);
    Type localVarReturnType = new TypeToken<DoubleResponse>(){}.getType();
    // Blocking path: validates, builds and executes in one go.
    return localVarApiClient.execute(call, localVarReturnType);
  }

  /**
   *  (asynchronously)
   * Returns the minimum value for this switch
   * @param deviceNumber Zero based device number as set on the server
   * @param id Zero based index of the input whose minimum value to read.
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @param callback The callback to be executed when the API call finishes
   * @return The request call
   * @throws ApiException If fail to process the API call, e.g. serializing the request body object
   */
  public Call switchDeviceNumberMinswitchvalueGetAsync(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback<DoubleResponse> callback) throws ApiException {

    // Validation happens before queuing, on this thread.
    Call call = switchDeviceNumberMinswitchvalueGetValidateBeforeCall(deviceNumber, id, clientId, clientTransactionId, callback);
    Type localVarReturnType = new TypeToken<DoubleResponse>(){}.getType();
    localVarApiClient.executeAsync(call, localVarReturnType, callback);
    return call;
  }
  /**
   * Build call for switchDeviceNumberMinswitchvalueGet
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param id Zero based index of the input whose minimum value to read. (required)
   * @param clientId The client&#39;s identifier (optional)
   * @param clientTransactionId The client&#39;s transaction ID (optional)
   * @param callback Callback passed on to the built call
   * @return Call to execute
   * @throws ApiException If fail to build the request
   */
  public Call switchDeviceNumberMinswitchvalueGetCall(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback callback) throws ApiException {
    String basePath = localCustomBaseUrl;

    
    // create path and map variables
    String localVarPath = "/switch/{device_number}/minswitchvalue"
      .replace("{device_number}", localVarApiClient.escapeString(deviceNumber.toString()));

    // For device 0 and id 1, the path is /switch/0/minswitchvalue with query Id=1.
    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
    Object localVarPostBody = null;

    if (id != null) {
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("Id", id));
    }

    if (clientId != null) {
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("ClientID", clientId));
    }

    if (clientTransactionId != null) {
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
    }

    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, String> localVarCookieParams = new HashMap<String, String>();
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();

    
    final String[] localVarAccepts = {
      "application/json", "text/plain"
    };
    final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
    if (localVarAccept != null) localVarHeaderParams.put("Accept", localVarAccept);

    final String[] localVarContentTypes = {
      
    };
    final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
    if (localVarContentType != null) localVarHeaderParams.put("Content-Type", localVarContentType);

    String[] localVarAuthNames = new String[] {  };
    // GET with no body and no auth names.
    return localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, callback);
  }

  /**
   * Sets the state of switch device id asynchronously
   * @param deviceNumber Zero based device number as set on the server
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @param id Zero based switch device id
   * @param state The requested state
   * @return AlpacaResponse
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public AlpacaResponse switchDeviceNumberSetasyncPut(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable Integer id, @Nullable Boolean state) throws ApiException {
    // Returns the AlpacaResponse body only. Use the WithHttpInfo variant for status and headers.
    return switchDeviceNumberSetasyncPutWithHttpInfo(deviceNumber, clientId, clientTransactionId, id, state).getData();
  }

  /**
   * Sets the state of switch device id asynchronously
   * @param deviceNumber Zero based device number as set on the server
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @param id Zero based switch device id
   * @param state The requested state
   * @return ApiResponse&lt;AlpacaResponse&gt;
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public ApiResponse<AlpacaResponse> switchDeviceNumberSetasyncPutWithHttpInfo(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable Integer id, @Nullable Boolean state) throws ApiException {
    // Only deviceNumber is validated before this PUT is built.
    Call call = switchDeviceNumberSetasyncPutValidateBeforeCall(deviceNumber, clientId, clientTransactionId, id, state, null);
    Type localVarReturnType = new TypeToken<AlpacaResponse>(){}.getType();
    return localVarApiClient.execute(call, localVarReturnType);
  }

  /**
   *  (asynchronously)
   * Sets the state of switch device id asynchronously
   * @param deviceNumber Zero based device number as set on the server
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @param id Zero based switch device id
   * @param state The requested state
   * @param callback The callback to be executed when the API call finishes
   * @return The request call
   * @throws ApiException If fail to process the API call, e.g. serializing the request body object
   */
  public Call switchDeviceNumberSetasyncPutAsync(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable Integer id, @Nullable Boolean state, final ApiCallback<AlpacaResponse> callback) throws ApiException {

    // Only a null deviceNumber throws here; the other arguments may be null.
    Call call = switchDeviceNumberSetasyncPutValidateBeforeCall(deviceNumber, clientId, clientTransactionId, id, state, callback);
    Type localVarReturnType = new TypeToken<AlpacaResponse>(){}.getType();
    localVarApiClient.executeAsync(call, localVarReturnType, callback);
    // Returned so the pending write can be cancelled.
    return call;
  }
  /**
   * Build call for switchDeviceNumberSetasyncPut
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId The client&#39;s identifier (optional)
   * @param clientTransactionId The client&#39;s transaction ID (optional)
   * @param id Zero based switch device id (optional)
   * @param state The requested state (optional)
   * @param callback Callback passed on to the built call
   * @return Call to execute
   * @throws ApiException If fail to build the request
   */
  public Call switchDeviceNumberSetasyncPutCall(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable Integer id, @Nullable Boolean state, final ApiCallback callback) throws ApiException {
    // Null unless setCustomBaseUrl was called.
    String basePath = localCustomBaseUrl;

    
    // create path and map variables
    String localVarPath = "/switch/{device_number}/setasync"
      .replace("{device_number}", localVarApiClient.escapeString(deviceNumber.toString()));

    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    // Stays empty because this PUT carries its values as form fields, not query parameters.
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
    // No object body; the form map below supplies the request content.
    Object localVarPostBody = null;
    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, String> localVarCookieParams = new HashMap<String, String>();

    // This is a HashMap, so the order of fields in the encoded body is not fixed and can differ
    // from the order they are put in. The server has to read fields by name, and the keys must
    // keep this exact case: ClientID, ClientTransactionID, Id, State.
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();
    // Each null argument is left out of the form rather than sent empty.
    if (clientId != null)
      localVarFormParams.put("ClientID", clientId);
    if (clientTransactionId != null)
      localVarFormParams.put("ClientTransactionID", clientTransactionId);
    // A null id leaves Id out, so the request names no switch.
    if (id != null)
      localVarFormParams.put("Id", id);
    // A null state leaves State out; the request is still sent.
    if (state != null)
      localVarFormParams.put("State", state);

    final String[] localVarAccepts = {
      "application/json", "text/plain"
    };
    final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
    if (localVarAccept != null) localVarHeaderParams.put("Accept", localVarAccept);

    // Form encoding, to match the form map filled above.
    final String[] localVarContentTypes = {
      "application/x-www-form-urlencoded"
    };
    final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
    // Content-Type is set only if the client selects one.
    if (localVarContentType != null) localVarHeaderParams.put("Content-Type", localVarContentType);

    String[] localVarAuthNames = new String[] {  };
    // PUT with the form fields, no query parameters and no auth names.
    return localVarApiClient.buildCall(basePath, localVarPath, "PUT", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, callback);
  }

  /**
   * Sets the value of switch device id, this is an asynchronous request.
   * @param deviceNumber Zero based device number as set on the server
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @param id Zero based switch device id
   * @param value The new value for the switch device id
   * @return AlpacaResponse
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public AlpacaResponse switchDeviceNumberSetasyncvaluePut(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable Integer id, @Nullable BigDecimal value) throws ApiException {
    // Returns the AlpacaResponse body only.
    return switchDeviceNumberSetasyncvaluePutWithHttpInfo(deviceNumber, clientId, clientTransactionId, id, value).getData();
  }

  /**
   * Sets the value of switch device id, this is an asynchronous request.
   * @param deviceNumber Zero based device number as set on the server
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @param id Zero based switch device id
   * @param value The new value for the switch device id
   * @return ApiResponse&lt;AlpacaResponse&gt;
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public ApiResponse<AlpacaResponse> switchDeviceNumberSetasyncvaluePutWithHttpInfo(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable Integer id, @Nullable BigDecimal value) throws ApiException {
    // Only deviceNumber is validated.
    Call call = switchDeviceNumberSetasyncvaluePutValidateBeforeCall(deviceNumber, clientId, clientTransactionId, id, value, null);
    Type localVarReturnType = new TypeToken<AlpacaResponse>(){}.getType();
    return localVarApiClient.execute(call, localVarReturnType);
  }

  /**
   *  (asynchronously)
   * Sets the value of switch device id, this is an asynchronous request.
   * @param deviceNumber Zero based device number as set on the server
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @param id Zero based switch device id
   * @param value The new value for the switch device id
   * @param callback The callback to be executed when the API call finishes
   * @return The request call
   * @throws ApiException If fail to process the API call, e.g. serializing the request body object
   */
  public Call switchDeviceNumberSetasyncvaluePutAsync(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable Integer id, @Nullable BigDecimal value, final ApiCallback<AlpacaResponse> callback) throws ApiException {

    // Only a null deviceNumber throws before queuing.
    Call call = switchDeviceNumberSetasyncvaluePutValidateBeforeCall(deviceNumber, clientId, clientTransactionId, id, value, callback);
    Type localVarReturnType = new TypeToken<AlpacaResponse>(){}.getType();
    localVarApiClient.executeAsync(call, localVarReturnType, callback);
    return call;
  }
  /**
   * Build call for switchDeviceNumberSetasyncvaluePut
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId The client&#39;s identifier (optional)
   * @param clientTransactionId The client&#39;s transaction ID (optional)
   * @param id Zero based switch device id (optional)
   * @param value The new value for the switch device id (optional)
   * @param callback Callback passed on to the built call
   * @return Call to execute
   * @throws ApiException If fail to build the request
   */
  public Call switchDeviceNumberSetasyncvaluePutCall(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable Integer id, @Nullable BigDecimal value, final ApiCallback callback) throws ApiException {
    String basePath = localCustomBaseUrl;

    
    // create path and map variables
    String localVarPath = "/switch/{device_number}/setasyncvalue"
      .replace("{device_number}", localVarApiClient.escapeString(deviceNumber.toString()));

    // Values go in the form body, so the query list stays empty.
    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
    Object localVarPostBody = null;
    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, String> localVarCookieParams = new HashMap<String, String>();

    // HashMap, so field order in the body is not fixed. Keys are ClientID, ClientTransactionID, Id
    // and Value.
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();
    if (clientId != null)
      localVarFormParams.put("ClientID", clientId);
    if (clientTransactionId != null)
      localVarFormParams.put("ClientTransactionID", clientTransactionId);
    if (id != null)
      localVarFormParams.put("Id", id);
    // The value goes into the map as a BigDecimal, not converted to double here, so its decimal
    // digits reach the client as given.
    if (value != null)
      localVarFormParams.put("Value", value);

    final String[] localVarAccepts = {
      "application/json", "text/plain"
    };
    final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
    if (localVarAccept != null) localVarHeaderParams.put("Accept", localVarAccept);

    // Form encoding, to match the form map.
    final String[] localVarContentTypes = {
      "application/x-www-form-urlencoded"
    };
    final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
    if (localVarContentType != null) localVarHeaderParams.put("Content-Type", localVarContentType);

    String[] localVarAuthNames = new String[] {  };
    // PUT with form fields and no auth names.
    return localVarApiClient.buildCall(basePath, localVarPath, "PUT", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, callback);
  }

  /**
   * Sets the state of switch device id to the commanded boolean state
   * @param deviceNumber Zero based device number as set on the server
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @param id Zero based switch device id
   * @param state The requested state
   * @return AlpacaResponse
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public AlpacaResponse switchDeviceNumberSetswitchPut(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable Integer id, @Nullable Boolean state) throws ApiException {
    // Returns the AlpacaResponse body only.
    return switchDeviceNumberSetswitchPutWithHttpInfo(deviceNumber, clientId, clientTransactionId, id, state).getData();
  }

  /**
   * Sets the state of switch device id to the commanded boolean state
   * @param deviceNumber Zero based device number as set on the server
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @param id Zero based switch device id
   * @param state The requested state
   * @return ApiResponse&lt;AlpacaResponse&gt;
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public ApiResponse<AlpacaResponse> switchDeviceNumberSetswitchPutWithHttpInfo(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable Integer id, @Nullable Boolean state) throws ApiException {
    // Only deviceNumber is validated.
    Call call = switchDeviceNumberSetswitchPutValidateBeforeCall(deviceNumber, clientId, clientTransactionId, id, state, null);
    Type localVarReturnType = new TypeToken<AlpacaResponse>(){}.getType();
    return localVarApiClient.execute(call, localVarReturnType);
  }

  /**
   *  (asynchronously)
   * Sets the state of switch device id to the commanded boolean state
   * @param deviceNumber Zero based device number as set on the server
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @param id Zero based switch device id
   * @param state The requested state
   * @param callback The callback to be executed when the API call finishes
   * @return The request call
   * @throws ApiException If fail to process the API call, e.g. serializing the request body object
   */
  public Call switchDeviceNumberSetswitchPutAsync(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable Integer id, @Nullable Boolean state, final ApiCallback<AlpacaResponse> callback) throws ApiException {

    // Only a null deviceNumber throws before queuing.
    Call call = switchDeviceNumberSetswitchPutValidateBeforeCall(deviceNumber, clientId, clientTransactionId, id, state, callback);
    Type localVarReturnType = new TypeToken<AlpacaResponse>(){}.getType();
    localVarApiClient.executeAsync(call, localVarReturnType, callback);
    return call;
  }
  /**
   * Build call for switchDeviceNumberSetswitchPut
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId The client&#39;s identifier (optional)
   * @param clientTransactionId The client&#39;s transaction ID (optional)
   * @param id Zero based switch device id (optional)
   * @param state The requested state (optional)
   * @param callback Callback passed on to the built call
   * @return Call to execute
   * @throws ApiException If fail to build the request
   */
  public Call switchDeviceNumberSetswitchPutCall(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable Integer id, @Nullable Boolean state, final ApiCallback callback) throws ApiException {
    String basePath = localCustomBaseUrl;

    
    // create path and map variables
    String localVarPath = "/switch/{device_number}/setswitch"
      .replace("{device_number}", localVarApiClient.escapeString(deviceNumber.toString()));

    // No query parameters; everything is sent in the form.
    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
    Object localVarPostBody = null;
    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, String> localVarCookieParams = new HashMap<String, String>();

    // HashMap, so field order is not fixed. Keys are ClientID, ClientTransactionID, Id and State.
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();
    if (clientId != null)
      localVarFormParams.put("ClientID", clientId);
    if (clientTransactionId != null)
      localVarFormParams.put("ClientTransactionID", clientTransactionId);
    if (id != null)
      localVarFormParams.put("Id", id);
    // A null state is omitted, so the request carries no State field.
    if (state != null)
      localVarFormParams.put("State", state);

    final String[] localVarAccepts = {
      "application/json", "text/plain"
    };
    final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
    if (localVarAccept != null) localVarHeaderParams.put("Accept", localVarAccept);

    // Form encoding, to match the form map.
    final String[] localVarContentTypes = {
      "application/x-www-form-urlencoded"
    };
    final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
    if (localVarContentType != null) localVarHeaderParams.put("Content-Type", localVarContentType);

    String[] localVarAuthNames = new String[] {  };
    // PUT with form fields and no auth names.
    return localVarApiClient.buildCall(basePath, localVarPath, "PUT", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, callback);
  }

  /**
   * Sets the name of the switch device id as a string
   * @param deviceNumber Zero based device number as set on the server
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @param id Zero based switch device id
   * @param name The desired alias for the switch device id
   * @return AlpacaResponse
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public AlpacaResponse switchDeviceNumberSetswitchnamePut(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable Integer id, @Nullable String name) throws ApiException {
    // Returns the AlpacaResponse body only.
    return switchDeviceNumberSetswitchnamePutWithHttpInfo(deviceNumber, clientId, clientTransactionId, id, name).getData();
  }

  /**
   * Sets the name of the switch device id as a string
   * @param deviceNumber Zero based device number as set on the server
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @param id Zero based switch device id
   * @param name The desired alias for the switch device id
   * @return ApiResponse&lt;AlpacaResponse&gt;
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public ApiResponse<AlpacaResponse> switchDeviceNumberSetswitchnamePutWithHttpInfo(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable Integer id, @Nullable String name) throws ApiException {
    // Only deviceNumber is validated.
    Call call = switchDeviceNumberSetswitchnamePutValidateBeforeCall(deviceNumber, clientId, clientTransactionId, id, name, null);
    Type localVarReturnType = new TypeToken<AlpacaResponse>(){}.getType();
    return localVarApiClient.execute(call, localVarReturnType);
  }

  /**
   *  (asynchronously)
   * Sets the name of the switch device id as a string
   * @param deviceNumber Zero based device number as set on the server
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @param id Zero based switch device id
   * @param name The desired alias for the switch device id
   * @param callback The callback to be executed when the API call finishes
   * @return The request call
   * @throws ApiException If fail to process the API call, e.g. serializing the request body object
   */
  public Call switchDeviceNumberSetswitchnamePutAsync(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable Integer id, @Nullable String name, final ApiCallback<AlpacaResponse> callback) throws ApiException {

    // Only a null deviceNumber throws before queuing.
    Call call = switchDeviceNumberSetswitchnamePutValidateBeforeCall(deviceNumber, clientId, clientTransactionId, id, name, callback);
    Type localVarReturnType = new TypeToken<AlpacaResponse>(){}.getType();
    localVarApiClient.executeAsync(call, localVarReturnType, callback);
    return call;
  }
  /**
   * Build call for switchDeviceNumberSetswitchnamePut
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId The client&#39;s identifier (optional)
   * @param clientTransactionId The client&#39;s transaction ID (optional)
   * @param id Zero based switch device id (optional)
   * @param name The desired alias for the switch device id (optional)
   * @param callback Callback passed on to the built call
   * @return Call to execute
   * @throws ApiException If fail to build the request
   */
  public Call switchDeviceNumberSetswitchnamePutCall(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable Integer id, @Nullable String name, final ApiCallback callback) throws ApiException {
    String basePath = localCustomBaseUrl;

    
    // create path and map variables
    String localVarPath = "/switch/{device_number}/setswitchname"
      .replace("{device_number}", localVarApiClient.escapeString(deviceNumber.toString()));

    // No query parameters; everything is sent in the form.
    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
    Object localVarPostBody = null;
    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, String> localVarCookieParams = new HashMap<String, String>();

    // HashMap, so field order is not fixed. Keys are ClientID, ClientTransactionID, Id and Name.
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();
    if (clientId != null)
      localVarFormParams.put("ClientID", clientId);
    if (clientTransactionId != null)
      localVarFormParams.put("ClientTransactionID", clientTransactionId);
    if (id != null)
      localVarFormParams.put("Id", id);
    // Only null is dropped. An empty string is not null, so it is still put in the form.
    if (name != null)
      localVarFormParams.put("Name", name);

    final String[] localVarAccepts = {
      "application/json", "text/plain"
    };
    final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
    if (localVarAccept != null) localVarHeaderParams.put("Accept", localVarAccept);

    // Form encoding, to match the form map.
    final String[] localVarContentTypes = {
      "application/x-www-form-urlencoded"
    };
    final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
    if (localVarContentType != null) localVarHeaderParams.put("Content-Type", localVarContentType);

    String[] localVarAuthNames = new String[] {  };
    // PUT with form fields and no auth names.
    return localVarApiClient.buildCall(basePath, localVarPath, "PUT", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, callback);
  }

  /**
   * Sets the value of switch device id.
   * @param deviceNumber Zero based device number as set on the server
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @param id Zero based switch device id
   * @param value The new value for the switch device id
   * @return AlpacaResponse
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public AlpacaResponse switchDeviceNumberSetswitchvaluePut(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable Integer id, @Nullable BigDecimal value) throws ApiException {
    // Returns the AlpacaResponse body only.
    return switchDeviceNumberSetswitchvaluePutWithHttpInfo(deviceNumber, clientId, clientTransactionId, id, value).getData();
  }

  /**
   * Sets the value of switch device id.
   * @param deviceNumber Zero based device number as set on the server
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @param id Zero based switch device id
   * @param value The new value for the switch device id
   * @return ApiResponse&lt;AlpacaResponse&gt;
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public ApiResponse<AlpacaResponse> switchDeviceNumberSetswitchvaluePutWithHttpInfo(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable Integer id, @Nullable BigDecimal value) throws ApiException {
    // Only deviceNumber is validated.
    Call call = switchDeviceNumberSetswitchvaluePutValidateBeforeCall(deviceNumber, clientId, clientTransactionId, id, value, null);
    Type localVarReturnType = new TypeToken<AlpacaResponse>(){}.getType();
    return localVarApiClient.execute(call, localVarReturnType);
  }

  /**
   *  (asynchronously)
   * Sets the value of switch device id.
   * @param deviceNumber Zero based device number as set on the server
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @param id Zero based switch device id
   * @param value The new value for the switch device id
   * @param callback The callback to be executed when the API call finishes
   * @return The request call
   * @throws ApiException If fail to process the API call, e.g. serializing the request body object
   */
  public Call switchDeviceNumberSetswitchvaluePutAsync(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable Integer id, @Nullable BigDecimal value, final ApiCallback<AlpacaResponse> callback) throws ApiException {

    // Only a null deviceNumber throws before queuing.
    Call call = switchDeviceNumberSetswitchvaluePutValidateBeforeCall(deviceNumber, clientId, clientTransactionId, id, value, callback);
    Type localVarReturnType = new TypeToken<AlpacaResponse>(){}.getType();
    localVarApiClient.executeAsync(call, localVarReturnType, callback);
    return call;
  }
  /**
   * Build call for switchDeviceNumberSetswitchvaluePut
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId The client&#39;s identifier (optional)
   * @param clientTransactionId The client&#39;s transaction ID (optional)
   * @param id Zero based switch device id (optional)
   * @param value The new value for the switch device id (optional)
   * @param callback Callback passed on to the built call
   * @return Call to execute
   * @throws ApiException If fail to build the request
   */
  public Call switchDeviceNumberSetswitchvaluePutCall(@Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable Integer id, @Nullable BigDecimal value, final ApiCallback callback) throws ApiException {
    String basePath = localCustomBaseUrl;

    
    // create path and map variables
    String localVarPath = "/switch/{device_number}/setswitchvalue"
      .replace("{device_number}", localVarApiClient.escapeString(deviceNumber.toString()));

    // No query parameters; everything is sent in the form.
    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
    Object localVarPostBody = null;
    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, String> localVarCookieParams = new HashMap<String, String>();

    // HashMap, so field order is not fixed. Keys are ClientID, ClientTransactionID, Id and Value.
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();
    if (clientId != null)
      localVarFormParams.put("ClientID", clientId);
    if (clientTransactionId != null)
      localVarFormParams.put("ClientTransactionID", clientTransactionId);
    if (id != null)
      localVarFormParams.put("Id", id);
    // The BigDecimal goes into the map unchanged. A null value is left out.
    if (value != null)
      localVarFormParams.put("Value", value);

    final String[] localVarAccepts = {
      "application/json", "text/plain"
    };
    final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
    if (localVarAccept != null) localVarHeaderParams.put("Accept", localVarAccept);

    // Form encoding, to match the form map.
    final String[] localVarContentTypes = {
      "application/x-www-form-urlencoded"
    };
    final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
    if (localVarContentType != null) localVarHeaderParams.put("Content-Type", localVarContentType);

    String[] localVarAuthNames = new String[] {  };
    // PUT with form fields and no auth names.
    return localVarApiClient.buildCall(basePath, localVarPath, "PUT", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, callback);
  }

  /**
   * StateChangeComplete() - True if a write made by either SetAsync() or SetAsyncValue() has completed
   * @param deviceNumber Zero based device number as set on the server
   * @param id Zero based index of the input whose write status change to read.
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @return BooleanResponse
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public BooleanResponse switchDeviceNumberStatechangecompleteGet(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
    // Returns the BooleanResponse body only. For a meaningful answer, call this after setasync or
    // setasyncvalue with the same deviceNumber and id.
    return switchDeviceNumberStatechangecompleteGetWithHttpInfo(deviceNumber, id, clientId, clientTransactionId).getData();
  }

  /**
   * StateChangeComplete() - True if a write made by either SetAsync() or SetAsyncValue() has completed
   * @param deviceNumber Zero based device number as set on the server
   * @param id Zero based index of the input whose write status change to read.
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @return ApiResponse&lt;BooleanResponse&gt;
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public ApiResponse<BooleanResponse> switchDeviceNumberStatechangecompleteGetWithHttpInfo(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
    // Blocking path with a null callback.
    Call call = switchDeviceNumberStatechangecompleteGetValidateBeforeCall(deviceNumber, id, clientId, clientTransactionId, null);
    Type localVarReturnType = new TypeToken<BooleanResponse>(){}.getType();
    return localVarApiClient.execute(call, localVarReturnType);
  }

  /**
   *  (asynchronously)
   * StateChangeComplete() - True if a write made by either SetAsync() or SetAsyncValue() has completed
   * @param deviceNumber Zero based device number as set on the server
   * @param id Zero based index of the input whose write status change to read.
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @param callback The callback to be executed when the API call finishes
   * @return The request call
   * @throws ApiException If fail to process the API call, e.g. serializing the request body object
   */
  public Call switchDeviceNumberStatechangecompleteGetAsync(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback<BooleanResponse> callback) throws ApiException {

    // A missing deviceNumber or id throws here, before anything is queued.
    Call call = switchDeviceNumberStatechangecompleteGetValidateBeforeCall(deviceNumber, id, clientId, clientTransactionId, callback);
    Type localVarReturnType = new TypeToken<BooleanResponse>(){}.getType();
    localVarApiClient.executeAsync(call, localVarReturnType, callback);
    return call;
  }
  /**
   * Build call for switchDeviceNumberStatechangecompleteGet
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param id Zero based index of the input whose write status change to read. (required)
   * @param clientId The client&#39;s identifier (optional)
   * @param clientTransactionId The client&#39;s transaction ID (optional)
   * @param callback Callback passed on to the built call
   * @return Call to execute
   * @throws ApiException If fail to build the request
   */
  public Call switchDeviceNumberStatechangecompleteGetCall(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback callback) throws ApiException {
    String basePath = localCustomBaseUrl;

    
    // create path and map variables
    String localVarPath = "/switch/{device_number}/statechangecomplete"
      .replace("{device_number}", localVarApiClient.escapeString(deviceNumber.toString()));

    // For device 0 and id 2, the path is /switch/0/statechangecomplete with query Id=2.
    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
    Object localVarPostBody = null;

    // Null is possible only when this builder is called directly.
    if (id != null) {
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("Id", id));
    }

    if (clientId != null) {
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("ClientID", clientId));
    }

    if (clientTransactionId != null) {
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
    }

    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, String> localVarCookieParams = new HashMap<String, String>();
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();

    
    final String[] localVarAccepts = {
      "application/json", "text/plain"
    };
    final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
    if (localVarAccept != null) localVarHeaderParams.put("Accept", localVarAccept);

    final String[] localVarContentTypes = {
      
    };
    final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
    if (localVarContentType != null) localVarHeaderParams.put("Content-Type", localVarContentType);

    String[] localVarAuthNames = new String[] {  };
    // GET with no body and no auth names.
    return localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, callback);
  }

  /**
   * Returns the step size that this switch supports (the difference between successive values of the switch)
   * @param deviceNumber Zero based device number as set on the server
   * @param id Zero based index of the input whose step size to read.
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @return DoubleResponse
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public DoubleResponse switchDeviceNumberSwitchstepGet(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
    // Returns the DoubleResponse body only.
    return switchDeviceNumberSwitchstepGetWithHttpInfo(deviceNumber, id, clientId, clientTransactionId).getData();
  }

  /**
   * Returns the step size that this switch supports (the difference between successive values of the switch)
   * @param deviceNumber Zero based device number as set on the server
   * @param id Zero based index of the input whose step size to read.
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @return ApiResponse&lt;DoubleResponse&gt;
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public ApiResponse<DoubleResponse> switchDeviceNumberSwitchstepGetWithHttpInfo(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
    // Blocking path with a null callback.
    Call call = switchDeviceNumberSwitchstepGetValidateBeforeCall(deviceNumber, id, clientId, clientTransactionId, null);
    Type localVarReturnType = new TypeToken<DoubleResponse>(){}.getType();
    return localVarApiClient.execute(call, localVarReturnType);
  }

  /**
   *  (asynchronously)
   * Returns the step size that this switch supports (the difference between successive values of the switch)
   * @param deviceNumber Zero based device number as set on the server
   * @param id Zero based index of the input whose step size to read.
   * @param clientId The client&#39;s identifier
   * @param clientTransactionId The client&#39;s transaction ID
   * @param callback The callback to be executed when the API call finishes
   * @return The request call
   * @throws ApiException If fail to process the API call, e.g. serializing the request body object
   */
  public Call switchDeviceNumberSwitchstepGetAsync(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback<DoubleResponse> callback) throws ApiException {

    // Validation happens before queuing, on this thread.
    Call call = switchDeviceNumberSwitchstepGetValidateBeforeCall(deviceNumber, id, clientId, clientTransactionId, callback);
    Type localVarReturnType = new TypeToken<DoubleResponse>(){}.getType();
    localVarApiClient.executeAsync(call, localVarReturnType, callback);
    return call;
  }
  /**
   * Build call for switchDeviceNumberSwitchstepGet
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param id Zero based index of the input whose step size to read. (required)
   * @param clientId The client&#39;s identifier (optional)
   * @param clientTransactionId The client&#39;s transaction ID (optional)
   * @param callback Callback passed on to the built call
   * @return Call to execute
   * @throws ApiException If fail to build the request
   */
  public Call switchDeviceNumberSwitchstepGetCall(@Nonnull Integer deviceNumber, @Nonnull Integer id, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback callback) throws ApiException {
    String basePath = localCustomBaseUrl;

    
    // create path and map variables
    String localVarPath = "/switch/{device_number}/switchstep"
      .replace("{device_number}", localVarApiClient.escapeString(deviceNumber.toString()));

    // For device 1 and id 0, the path is /switch/1/switchstep with query Id=0.
    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
    Object localVarPostBody = null;

    if (id != null) {
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("Id", id));
    }

    if (clientId != null) {
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("ClientID", clientId));
    }

    if (clientTransactionId != null) {
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));
    }

    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, String> localVarCookieParams = new HashMap<String, String>();
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();

    
    final String[] localVarAccepts = {
      "application/json", "text/plain"
    };
    final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
    if (localVarAccept != null) localVarHeaderParams.put("Accept", localVarAccept);

    final String[] localVarContentTypes = {
      
    };
    final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
    if (localVarContentType != null) localVarHeaderParams.put("Content-Type", localVarContentType);

    String[] localVarAuthNames = new String[] {  };
    // GET with no body and no auth names.
    return localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, callback);
  }

}
