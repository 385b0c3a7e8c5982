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
import com.norvelin.alpaca.model.DeviceStateResponse;
import com.norvelin.alpaca.model.IntegerResponse;
import com.norvelin.alpaca.model.StringArrayResponse;
import com.norvelin.alpaca.model.StringResponse;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import okhttp3.Call;

/**
 * Client for the operations that every ASCOM Alpaca device exposes, each addressed as
 * /{device_type}/{device_number}/{operation}. Every operation comes in four public forms: a
 * builder ending in Call, a plain method, a WithHttpInfo method and an Async method, plus a
 * private validator. All four forms pass through the validator before the builder runs. The client
 * and the custom base URL are read each time a call is built.
 */
public class AscomMethodsCommonToAllDevicesApi {
  private ApiClient localVarApiClient;
  private int localHostIndex;
  private String localCustomBaseUrl;

  /**
   * This uses the client that Configuration hands out as the default. Only a reference is held, so
   * any change to that client's settings also applies to this object.
   */
  public AscomMethodsCommonToAllDevicesApi() {
    this(Configuration.getDefaultApiClient());
  }

  /**
   * The client is stored with no null check. A null client goes unnoticed until the first builder
   * calls escapeString on it, after the required-parameter checks have passed.
   */
  public AscomMethodsCommonToAllDevicesApi(ApiClient apiClient) {
    this.localVarApiClient = apiClient;
  }

  public ApiClient getApiClient() {
    return localVarApiClient;
  }

  /**
   * Calls built after this use the new client. A Call that was already built and returned by an
   * Async method is not rebuilt.
   */
  public void setApiClient(ApiClient apiClient) {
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

  /**
   * When this is non-null, it replaces the base path of every request built afterwards. Setting it
   * back to null makes the builders pass null to buildCall again.
   */
  public void setCustomBaseUrl(String customBaseUrl) {
    this.localCustomBaseUrl = customBaseUrl;
  }
  
  /**
   * Build call for deviceTypeDeviceNumberActionPut
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @param action A well known name that is meaningful to the type of device. (optional)
   * @param parameters List of driver-specific parameters to send to action (optional)
   * @param _callback Callback for upload/download progress
   * @return Call to execute
   * @throws ApiException If fail to serialize the request body object
   */
  public Call deviceTypeDeviceNumberActionPutCall(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable String action, @Nullable String parameters, final ApiCallback _callback) throws ApiException {
    // This stays null unless a custom base URL has been set. In that case null is passed to
    // buildCall as it is, and the ApiClient decides which host is used.
    String basePath = null;

    // Determine Base Path to Use
    if (localCustomBaseUrl != null){
      basePath = localCustomBaseUrl;
    }

    // No request object is serialised for this PUT; all request data travels in the form fields
    // below. The path that follows fills both placeholders with escaped text. For example,
    // deviceType "camera" and deviceNumber 0 give "/camera/0/action", because those characters
    // need no escaping.
    Object localVarPostBody = null;

    // create path and map variables
    String localVarPath = "/{device_type}/{device_number}/action"
            .replace("{" + "device_type" + "}", localVarApiClient.escapeString(deviceType.toString()))
            .replace("{" + "device_number" + "}", localVarApiClient.escapeString(deviceNumber.toString()));

    // The path for this operation ends in /action. Query, collection and cookie parameters stay
    // empty for a PUT; only the header and form maps are filled.
    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, String> localVarCookieParams = new HashMap<String, String>();
    // This is a HashMap, so it keeps no insertion order and nothing here fixes the order of fields
    // in the body. The keys are sent exactly as written, so their capitalisation must not change.
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();

    // For a PUT the client identifiers go into the form body, not the query string. A null value
    // leaves the field out entirely rather than sending it empty, so the server sees that
    // parameter as absent.
    if (clientId != null) {
      localVarFormParams.put("ClientID", clientId);
    }

    if (clientTransactionId != null) {
      localVarFormParams.put("ClientTransactionID", clientTransactionId);
    }

    if (action != null) {
      // The action name is sent as given. Nothing here checks it against the supportedactions
      // list, so an unknown name still reaches the server.
      localVarFormParams.put("Action", action);
    }

    if (parameters != null) {
      // Parameters is a single string sent unchanged. Any structure inside it is for the driver to
      // interpret.
      localVarFormParams.put("Parameters", parameters);
    }

    // JSON is listed before plain text. selectHeaderAccept makes the choice, and the Accept header
    // is added only when it returns a value.
    final String[] localVarAccepts = {
      "application/json", "text/plain"
    };
    final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
    if (localVarAccept != null) {
      localVarHeaderParams.put("Accept", localVarAccept);
    }

    // Form encoding is the only content type offered. This matches the fact that every value in
    // this request is carried as a form field.
    final String[] localVarContentTypes = {
      "application/x-www-form-urlencoded"
    };
    final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
    if (localVarContentType != null) {
      localVarHeaderParams.put("Content-Type", localVarContentType);
    }

    // The list of scheme names is empty, so buildCall is given no authentication scheme to apply
    // to this request.
    String[] localVarAuthNames = new String[] {  };
    // The _callback passed here is the progress callback. The synchronous path passes null for it.
    return localVarApiClient.buildCall(basePath, localVarPath, "PUT", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
  }

  /**
   * All three public forms reach the builder only through this method, so the required-parameter
   * checks live here once. It throws before any request object exists. The optional values pass
   * through unchecked and may be null. The rawtypes suppression covers the untyped ApiCallback
   * parameter.
   */
  @SuppressWarnings("rawtypes")
  private Call deviceTypeDeviceNumberActionPutValidateBeforeCall(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable String action, @Nullable String parameters, final ApiCallback _callback) throws ApiException {
    
    // verify the required parameter 'deviceType' is set
    if (deviceType == null) {
      // The @Nonnull annotations are not checked at run time, so this test is what turns a null
      // device type into an ApiException. Without it the builder would fail later with a
      // NullPointerException at deviceType.toString(), because it does no null test of its own.
      throw new ApiException("Missing the required parameter 'deviceType' when calling deviceTypeDeviceNumberActionPut(Async)");
    }
    
    // verify the required parameter 'deviceNumber' is set
    if (deviceNumber == null) {
      // deviceNumber gets the same treatment, because the builder dereferences it to write the
      // path. Only null is rejected; the range is not checked, so a negative number such as -1 is
      // written into the path as "-1".
      throw new ApiException("Missing the required parameter 'deviceNumber' when calling deviceTypeDeviceNumberActionPut(Async)");
    }
    

    return deviceTypeDeviceNumberActionPutCall(deviceType, deviceNumber, clientId, clientTransactionId, action, parameters, _callback);
  }

  /**
   * Invokes the specified device-specific action.
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @param action A well known name that is meaningful to the type of device. (optional)
   * @param parameters List of driver-specific parameters to send to action (optional)
   * @return StringResponse
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public StringResponse deviceTypeDeviceNumberActionPut(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable String action, @Nullable String parameters) throws ApiException {
    // This returns only the deserialised body; the status code and headers are dropped. A caller
    // that needs them should use the WithHttpInfo form. A device action answers with a
    // StringResponse.
    return deviceTypeDeviceNumberActionPutWithHttpInfo(deviceType, deviceNumber, clientId, clientTransactionId, action, parameters).getData();
  }

  /**
   * Invokes the specified device-specific action.
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @param action A well known name that is meaningful to the type of device. (optional)
   * @param parameters List of driver-specific parameters to send to action (optional)
   * @return ApiResponse&lt;StringResponse&gt;
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public ApiResponse<StringResponse> deviceTypeDeviceNumberActionPutWithHttpInfo(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable String action, @Nullable String parameters) throws ApiException {
    // The callback is null because the blocking path reports no upload or download progress.
    Call call = deviceTypeDeviceNumberActionPutValidateBeforeCall(deviceType, deviceNumber, clientId, clientTransactionId, action, parameters, null);
    // The anonymous TypeToken subclass keeps the full generic type at run time, which Gson needs
    // in order to deserialise the body into a StringResponse.
    Type localVarReturnType = new TypeToken<StringResponse>(){}.getType();
    // This runs the request on the calling thread and waits for the answer. A transport or
    // deserialisation failure is reported through the declared ApiException.
    return localVarApiClient.execute(call, localVarReturnType);
  }

  /**
   * Invokes the specified device-specific action. (asynchronously)
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @param action A well known name that is meaningful to the type of device. (optional)
   * @param parameters List of driver-specific parameters to send to action (optional)
   * @param _callback The callback to be executed when the API call finishes
   * @return The request call
   * @throws ApiException If fail to process the API call, e.g. serializing the request body object
   */
  public Call deviceTypeDeviceNumberActionPutAsync(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable String action, @Nullable String parameters, final ApiCallback<StringResponse> _callback) throws ApiException {

    // The same callback object serves two roles: the builder receives it for progress, and
    // executeAsync receives it for the outcome.
    Call call = deviceTypeDeviceNumberActionPutValidateBeforeCall(deviceType, deviceNumber, clientId, clientTransactionId, action, parameters, _callback);
    Type localVarReturnType = new TypeToken<StringResponse>(){}.getType();
    // This call does not wait for the response; the outcome is delivered to _callback.
    localVarApiClient.executeAsync(call, localVarReturnType, _callback);
    // The returned OkHttp Call lets the caller cancel the request while it is still pending.
    return call;
  }
  /**
   * Build call for deviceTypeDeviceNumberCommandblindPut
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @param command The literal command string to be transmitted to the device. (optional)
   * @param raw If set to true the string is transmitted &#39;as-is&#39;. If set to false then protocol &#39;framing&#39; characters may be added prior to transmission (optional)
   * @param _callback Callback for upload/download progress
   * @return Call to execute
   * @throws ApiException If fail to serialize the request body object
   */
  public Call deviceTypeDeviceNumberCommandblindPutCall(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable String command, @Nullable Boolean raw, final ApiCallback _callback) throws ApiException {
    // This base-path choice is the same for every operation: the custom URL wins when set, and
    // null is passed otherwise.
    String basePath = null;

    // Determine Base Path to Use
    if (localCustomBaseUrl != null){
      basePath = localCustomBaseUrl;
    }

    // The commandblind request has no serialised body; its data is the form fields below. For
    // example, deviceType "telescope" and deviceNumber 1 give "/telescope/1/commandblind".
    Object localVarPostBody = null;

    // create path and map variables
    String localVarPath = "/{device_type}/{device_number}/commandblind"
            .replace("{" + "device_type" + "}", localVarApiClient.escapeString(deviceType.toString()))
            .replace("{" + "device_number" + "}", localVarApiClient.escapeString(deviceNumber.toString()));

    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, String> localVarCookieParams = new HashMap<String, String>();
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();

    if (clientId != null) {
      localVarFormParams.put("ClientID", clientId);
    }

    if (clientTransactionId != null) {
      localVarFormParams.put("ClientTransactionID", clientTransactionId);
    }

    if (command != null) {
      // The command string is sent as the Command field exactly as passed. This builder adds no
      // framing characters of its own; framing is governed only by the Raw field.
      localVarFormParams.put("Command", command);
    }

    if (raw != null) {
      // Raw is a Boolean object, so it has three states. Null leaves the field out, while true and
      // false are sent in the string form the client gives them.
      localVarFormParams.put("Raw", raw);
    }

    // The Accept list is the same as for the other operations, so every response type is asked for
    // as JSON first.
    final String[] localVarAccepts = {
      "application/json", "text/plain"
    };
    final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
    if (localVarAccept != null) {
      localVarHeaderParams.put("Accept", localVarAccept);
    }

    final String[] localVarContentTypes = {
      "application/x-www-form-urlencoded"
    };
    final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
    if (localVarContentType != null) {
      localVarHeaderParams.put("Content-Type", localVarContentType);
    }

    String[] localVarAuthNames = new String[] {  };
    // The method is PUT and the form map holds up to four fields: ClientID, ClientTransactionID,
    // Command and Raw.
    return localVarApiClient.buildCall(basePath, localVarPath, "PUT", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
  }

  /**
   * These are the same required-parameter checks as for the action operation, keyed to
   * commandblind in the exception messages so the failing operation can be told apart.
   */
  @SuppressWarnings("rawtypes")
  private Call deviceTypeDeviceNumberCommandblindPutValidateBeforeCall(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable String command, @Nullable Boolean raw, final ApiCallback _callback) throws ApiException {
    
    // verify the required parameter 'deviceType' is set
    if (deviceType == null) {
      throw new ApiException("Missing the required parameter 'deviceType' when calling deviceTypeDeviceNumberCommandblindPut(Async)");
    }
    
    // verify the required parameter 'deviceNumber' is set
    if (deviceNumber == null) {
      throw new ApiException("Missing the required parameter 'deviceNumber' when calling deviceTypeDeviceNumberCommandblindPut(Async)");
    }
    

    return deviceTypeDeviceNumberCommandblindPutCall(deviceType, deviceNumber, clientId, clientTransactionId, command, raw, _callback);
  }

  /**
   * Transmits an arbitrary string to the device and does not wait for a response. Optionally, protocol framing characters may be added to the string before transmission.
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @param command The literal command string to be transmitted to the device. (optional)
   * @param raw If set to true the string is transmitted &#39;as-is&#39;. If set to false then protocol &#39;framing&#39; characters may be added prior to transmission (optional)
   * @return AlpacaResponse
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public AlpacaResponse deviceTypeDeviceNumberCommandblindPut(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable String command, @Nullable Boolean raw) throws ApiException {
    // A blind command answers with a plain AlpacaResponse rather than a typed value response,
    // because no reply from the device is expected.
    return deviceTypeDeviceNumberCommandblindPutWithHttpInfo(deviceType, deviceNumber, clientId, clientTransactionId, command, raw).getData();
  }

  /**
   * Transmits an arbitrary string to the device and does not wait for a response. Optionally, protocol framing characters may be added to the string before transmission.
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @param command The literal command string to be transmitted to the device. (optional)
   * @param raw If set to true the string is transmitted &#39;as-is&#39;. If set to false then protocol &#39;framing&#39; characters may be added prior to transmission (optional)
   * @return ApiResponse&lt;AlpacaResponse&gt;
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public ApiResponse<AlpacaResponse> deviceTypeDeviceNumberCommandblindPutWithHttpInfo(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable String command, @Nullable Boolean raw) throws ApiException {
    // The null callback means no progress is reported. The type token picks AlpacaResponse to
    // match the operation.
    Call call = deviceTypeDeviceNumberCommandblindPutValidateBeforeCall(deviceType, deviceNumber, clientId, clientTransactionId, command, raw, null);
    Type localVarReturnType = new TypeToken<AlpacaResponse>(){}.getType();
    return localVarApiClient.execute(call, localVarReturnType);
  }

  /**
   * Transmits an arbitrary string to the device and does not wait for a response. Optionally, protocol framing characters may be added to the string before transmission. (asynchronously)
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @param command The literal command string to be transmitted to the device. (optional)
   * @param raw If set to true the string is transmitted &#39;as-is&#39;. If set to false then protocol &#39;framing&#39; characters may be added prior to transmission (optional)
   * @param _callback The callback to be executed when the API call finishes
   * @return The request call
   * @throws ApiException If fail to process the API call, e.g. serializing the request body object
   */
  public Call deviceTypeDeviceNumberCommandblindPutAsync(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable String command, @Nullable Boolean raw, final ApiCallback<AlpacaResponse> _callback) throws ApiException {

    // This validates first and builds the call with the caller's callback. A missing required
    // parameter throws here before anything is queued.
    Call call = deviceTypeDeviceNumberCommandblindPutValidateBeforeCall(deviceType, deviceNumber, clientId, clientTransactionId, command, raw, _callback);
    Type localVarReturnType = new TypeToken<AlpacaResponse>(){}.getType();
    localVarApiClient.executeAsync(call, localVarReturnType, _callback);
    return call;
  }
  /**
   * Build call for deviceTypeDeviceNumberCommandboolPut
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @param command The literal command string to be transmitted to the device. (optional)
   * @param raw If set to true the string is transmitted &#39;as-is&#39;. If set to false then protocol &#39;framing&#39; characters may be added prior to transmission (optional)
   * @param _callback Callback for upload/download progress
   * @return Call to execute
   * @throws ApiException If fail to serialize the request body object
   */
  public Call deviceTypeDeviceNumberCommandboolPutCall(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable String command, @Nullable Boolean raw, final ApiCallback _callback) throws ApiException {
    String basePath = null;

    // Determine Base Path to Use
    if (localCustomBaseUrl != null){
      basePath = localCustomBaseUrl;
    }

    // For example, deviceType "switch" and deviceNumber 2 produce the path
    // "/switch/2/commandbool".
    Object localVarPostBody = null;

    // create path and map variables
    String localVarPath = "/{device_type}/{device_number}/commandbool"
            .replace("{" + "device_type" + "}", localVarApiClient.escapeString(deviceType.toString()))
            .replace("{" + "device_number" + "}", localVarApiClient.escapeString(deviceNumber.toString()));

    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, String> localVarCookieParams = new HashMap<String, String>();
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();

    if (clientId != null) {
      localVarFormParams.put("ClientID", clientId);
    }

    if (clientTransactionId != null) {
      localVarFormParams.put("ClientTransactionID", clientTransactionId);
    }

    // Command and Raw follow the same rules as for commandblind: a null value leaves its field
    // out. Only the path and the response type differ between the three command operations.
    if (command != null) {
      localVarFormParams.put("Command", command);
    }

    if (raw != null) {
      // A null raw sends no Raw field, and the server then uses its own default.
      localVarFormParams.put("Raw", raw);
    }

    final String[] localVarAccepts = {
      "application/json", "text/plain"
    };
    final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
    if (localVarAccept != null) {
      localVarHeaderParams.put("Accept", localVarAccept);
    }

    final String[] localVarContentTypes = {
      "application/x-www-form-urlencoded"
    };
    final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
    if (localVarContentType != null) {
      localVarHeaderParams.put("Content-Type", localVarContentType);
    }

    String[] localVarAuthNames = new String[] {  };
    // This is a PUT even though it returns a value. The Boolean result comes back in the response
    // body, not from the method used.
    return localVarApiClient.buildCall(basePath, localVarPath, "PUT", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
  }

  /**
   * The validator for commandbool. The required pair is the same, and only the operation name in
   * the messages changes.
   */
  @SuppressWarnings("rawtypes")
  private Call deviceTypeDeviceNumberCommandboolPutValidateBeforeCall(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable String command, @Nullable Boolean raw, final ApiCallback _callback) throws ApiException {
    
    // verify the required parameter 'deviceType' is set
    if (deviceType == null) {
      throw new ApiException("Missing the required parameter 'deviceType' when calling deviceTypeDeviceNumberCommandboolPut(Async)");
    }
    
    // verify the required parameter 'deviceNumber' is set
    if (deviceNumber == null) {
      throw new ApiException("Missing the required parameter 'deviceNumber' when calling deviceTypeDeviceNumberCommandboolPut(Async)");
    }
    

    return deviceTypeDeviceNumberCommandboolPutCall(deviceType, deviceNumber, clientId, clientTransactionId, command, raw, _callback);
  }

  /**
   * Transmits an arbitrary string to the device and waits for a boolean response. Optionally, protocol framing characters may be added to the string before transmission.
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @param command The literal command string to be transmitted to the device. (optional)
   * @param raw If set to true the string is transmitted &#39;as-is&#39;. If set to false then protocol &#39;framing&#39; characters may be added prior to transmission (optional)
   * @return BooleanResponse
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public BooleanResponse deviceTypeDeviceNumberCommandboolPut(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable String command, @Nullable Boolean raw) throws ApiException {
    // This returns the BooleanResponse body alone. Use the WithHttpInfo form when the HTTP status
    // is needed as well.
    return deviceTypeDeviceNumberCommandboolPutWithHttpInfo(deviceType, deviceNumber, clientId, clientTransactionId, command, raw).getData();
  }

  /**
   * Transmits an arbitrary string to the device and waits for a boolean response. Optionally, protocol framing characters may be added to the string before transmission.
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @param command The literal command string to be transmitted to the device. (optional)
   * @param raw If set to true the string is transmitted &#39;as-is&#39;. If set to false then protocol &#39;framing&#39; characters may be added prior to transmission (optional)
   * @return ApiResponse&lt;BooleanResponse&gt;
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public ApiResponse<BooleanResponse> deviceTypeDeviceNumberCommandboolPutWithHttpInfo(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable String command, @Nullable Boolean raw) throws ApiException {
    Call call = deviceTypeDeviceNumberCommandboolPutValidateBeforeCall(deviceType, deviceNumber, clientId, clientTransactionId, command, raw, null);
    // The type token must name BooleanResponse here. A mismatch with the server's body would
    // surface as a deserialisation failure inside execute.
    Type localVarReturnType = new TypeToken<BooleanResponse>(){}.getType();
    return localVarApiClient.execute(call, localVarReturnType);
  }

  /**
   * Transmits an arbitrary string to the device and waits for a boolean response. Optionally, protocol framing characters may be added to the string before transmission. (asynchronously)
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @param command The literal command string to be transmitted to the device. (optional)
   * @param raw If set to true the string is transmitted &#39;as-is&#39;. If set to false then protocol &#39;framing&#39; characters may be added prior to transmission (optional)
   * @param _callback The callback to be executed when the API call finishes
   * @return The request call
   * @throws ApiException If fail to process the API call, e.g. serializing the request body object
   */
  public Call deviceTypeDeviceNumberCommandboolPutAsync(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable String command, @Nullable Boolean raw, final ApiCallback<BooleanResponse> _callback) throws ApiException {

    // Validation happens before anything is queued, so a null deviceType or deviceNumber throws
    // synchronously rather than reaching the callback.
    Call call = deviceTypeDeviceNumberCommandboolPutValidateBeforeCall(deviceType, deviceNumber, clientId, clientTransactionId, command, raw, _callback);
    Type localVarReturnType = new TypeToken<BooleanResponse>(){}.getType();
    localVarApiClient.executeAsync(call, localVarReturnType, _callback);
    return call;
  }
  /**
   * Build call for deviceTypeDeviceNumberCommandstringPut
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @param command The literal command string to be transmitted to the device. (optional)
   * @param raw If set to true the string is transmitted &#39;as-is&#39;. If set to false then protocol &#39;framing&#39; characters may be added prior to transmission (optional)
   * @param _callback Callback for upload/download progress
   * @return Call to execute
   * @throws ApiException If fail to serialize the request body object
   */
  public Call deviceTypeDeviceNumberCommandstringPutCall(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable String command, @Nullable Boolean raw, final ApiCallback _callback) throws ApiException {
    String basePath = null;

    // Determine Base Path to Use
    if (localCustomBaseUrl != null){
      basePath = localCustomBaseUrl;
    }

    // For example, deviceType "focuser" and deviceNumber 0 give "/focuser/0/commandstring".
    Object localVarPostBody = null;

    // create path and map variables
    String localVarPath = "/{device_type}/{device_number}/commandstring"
            .replace("{" + "device_type" + "}", localVarApiClient.escapeString(deviceType.toString()))
            .replace("{" + "device_number" + "}", localVarApiClient.escapeString(deviceNumber.toString()));

    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, String> localVarCookieParams = new HashMap<String, String>();
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();

    if (clientId != null) {
      localVarFormParams.put("ClientID", clientId);
    }

    if (clientTransactionId != null) {
      localVarFormParams.put("ClientTransactionID", clientTransactionId);
    }

    if (command != null) {
      // The Command text is sent unchanged. An empty string is still non-null, so it is sent as an
      // empty Command field rather than left out.
      localVarFormParams.put("Command", command);
    }

    if (raw != null) {
      // The tri-state Raw follows the same rule as for the other command operations.
      localVarFormParams.put("Raw", raw);
    }

    final String[] localVarAccepts = {
      "application/json", "text/plain"
    };
    final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
    if (localVarAccept != null) {
      localVarHeaderParams.put("Accept", localVarAccept);
    }

    final String[] localVarContentTypes = {
      "application/x-www-form-urlencoded"
    };
    final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
    if (localVarContentType != null) {
      localVarHeaderParams.put("Content-Type", localVarContentType);
    }

    String[] localVarAuthNames = new String[] {  };
    // A PUT with form fields, whose reply carries a string result.
    return localVarApiClient.buildCall(basePath, localVarPath, "PUT", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
  }

  /**
   * The validator for commandstring, with the same checks as for the other operations.
   */
  @SuppressWarnings("rawtypes")
  private Call deviceTypeDeviceNumberCommandstringPutValidateBeforeCall(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable String command, @Nullable Boolean raw, final ApiCallback _callback) throws ApiException {
    
    // verify the required parameter 'deviceType' is set
    if (deviceType == null) {
      throw new ApiException("Missing the required parameter 'deviceType' when calling deviceTypeDeviceNumberCommandstringPut(Async)");
    }
    
    // verify the required parameter 'deviceNumber' is set
    if (deviceNumber == null) {
      throw new ApiException("Missing the required parameter 'deviceNumber' when calling deviceTypeDeviceNumberCommandstringPut(Async)");
    }
    

    return deviceTypeDeviceNumberCommandstringPutCall(deviceType, deviceNumber, clientId, clientTransactionId, command, raw, _callback);
  }

  /**
   * Transmits an arbitrary string to the device and waits for a string response. Optionally, protocol framing characters may be added to the string before transmission.
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @param command The literal command string to be transmitted to the device. (optional)
   * @param raw If set to true the string is transmitted &#39;as-is&#39;. If set to false then protocol &#39;framing&#39; characters may be added prior to transmission (optional)
   * @return StringResponse
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public StringResponse deviceTypeDeviceNumberCommandstringPut(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable String command, @Nullable Boolean raw) throws ApiException {
    // This returns a StringResponse holding the device's reply text.
    return deviceTypeDeviceNumberCommandstringPutWithHttpInfo(deviceType, deviceNumber, clientId, clientTransactionId, command, raw).getData();
  }

  /**
   * Transmits an arbitrary string to the device and waits for a string response. Optionally, protocol framing characters may be added to the string before transmission.
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @param command The literal command string to be transmitted to the device. (optional)
   * @param raw If set to true the string is transmitted &#39;as-is&#39;. If set to false then protocol &#39;framing&#39; characters may be added prior to transmission (optional)
   * @return ApiResponse&lt;StringResponse&gt;
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public ApiResponse<StringResponse> deviceTypeDeviceNumberCommandstringPutWithHttpInfo(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable String command, @Nullable Boolean raw) throws ApiException {
    Call call = deviceTypeDeviceNumberCommandstringPutValidateBeforeCall(deviceType, deviceNumber, clientId, clientTransactionId, command, raw, null);
    // The type token selects StringResponse for Gson.
    Type localVarReturnType = new TypeToken<StringResponse>(){}.getType();
    return localVarApiClient.execute(call, localVarReturnType);
  }

  /**
   * Transmits an arbitrary string to the device and waits for a string response. Optionally, protocol framing characters may be added to the string before transmission. (asynchronously)
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @param command The literal command string to be transmitted to the device. (optional)
   * @param raw If set to true the string is transmitted &#39;as-is&#39;. If set to false then protocol &#39;framing&#39; characters may be added prior to transmission (optional)
   * @param _callback The callback to be executed when the API call finishes
   * @return The request call
   * @throws ApiException If fail to process the API call, e.g. serializing the request body object
   */
  public Call deviceTypeDeviceNumberCommandstringPutAsync(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable String command, @Nullable Boolean raw, final ApiCallback<StringResponse> _callback) throws ApiException {

    // The same validate-then-build order applies as for the blocking forms, with the caller's
    // callback passed through.
    Call call = deviceTypeDeviceNumberCommandstringPutValidateBeforeCall(deviceType, deviceNumber, clientId, clientTransactionId, command, raw, _callback);
    Type localVarReturnType = new TypeToken<StringResponse>(){}.getType();
    localVarApiClient.executeAsync(call, localVarReturnType, _callback);
    return call;
  }
  /**
   * Build call for deviceTypeDeviceNumberConnectPut
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @param _callback Callback for upload/download progress
   * @return Call to execute
   * @throws ApiException If fail to serialize the request body object
   */
  public Call deviceTypeDeviceNumberConnectPutCall(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback _callback) throws ApiException {
    String basePath = null;

    // Determine Base Path to Use
    if (localCustomBaseUrl != null){
      basePath = localCustomBaseUrl;
    }

    // Connect carries no operation-specific fields, only the optional client identifiers. For
    // example, "camera" and 0 give "/camera/0/connect".
    Object localVarPostBody = null;

    // create path and map variables
    String localVarPath = "/{device_type}/{device_number}/connect"
            .replace("{" + "device_type" + "}", localVarApiClient.escapeString(deviceType.toString()))
            .replace("{" + "device_number" + "}", localVarApiClient.escapeString(deviceNumber.toString()));

    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, String> localVarCookieParams = new HashMap<String, String>();
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();

    // Without client ids the form map stays empty, and the PUT is sent with no fields at all.
    if (clientId != null) {
      localVarFormParams.put("ClientID", clientId);
    }

    if (clientTransactionId != null) {
      localVarFormParams.put("ClientTransactionID", clientTransactionId);
    }

    final String[] localVarAccepts = {
      "application/json", "text/plain"
    };
    final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
    if (localVarAccept != null) {
      localVarHeaderParams.put("Accept", localVarAccept);
    }

    final String[] localVarContentTypes = {
      "application/x-www-form-urlencoded"
    };
    final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
    if (localVarContentType != null) {
      localVarHeaderParams.put("Content-Type", localVarContentType);
    }

    String[] localVarAuthNames = new String[] {  };
    // This is a PUT. The connection state is changed by this request and is not returned by it.
    return localVarApiClient.buildCall(basePath, localVarPath, "PUT", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
  }

  /**
   * The validator for connect, with the same two required checks.
   */
  @SuppressWarnings("rawtypes")
  private Call deviceTypeDeviceNumberConnectPutValidateBeforeCall(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback _callback) throws ApiException {
    
    // verify the required parameter 'deviceType' is set
    if (deviceType == null) {
      throw new ApiException("Missing the required parameter 'deviceType' when calling deviceTypeDeviceNumberConnectPut(Async)");
    }
    
    // verify the required parameter 'deviceNumber' is set
    if (deviceNumber == null) {
      throw new ApiException("Missing the required parameter 'deviceNumber' when calling deviceTypeDeviceNumberConnectPut(Async)");
    }
    

    return deviceTypeDeviceNumberConnectPutCall(deviceType, deviceNumber, clientId, clientTransactionId, _callback);
  }

  /**
   * Connects to the device
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @return AlpacaResponse
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public AlpacaResponse deviceTypeDeviceNumberConnectPut(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
    // Connect answers with an AlpacaResponse that carries no value.
    return deviceTypeDeviceNumberConnectPutWithHttpInfo(deviceType, deviceNumber, clientId, clientTransactionId).getData();
  }

  /**
   * Connects to the device
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @return ApiResponse&lt;AlpacaResponse&gt;
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public ApiResponse<AlpacaResponse> deviceTypeDeviceNumberConnectPutWithHttpInfo(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
    // Blocking form with no progress callback.
    Call call = deviceTypeDeviceNumberConnectPutValidateBeforeCall(deviceType, deviceNumber, clientId, clientTransactionId, null);
    Type localVarReturnType = new TypeToken<AlpacaResponse>(){}.getType();
    return localVarApiClient.execute(call, localVarReturnType);
  }

  /**
   * Connects to the device (asynchronously)
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @param _callback The callback to be executed when the API call finishes
   * @return The request call
   * @throws ApiException If fail to process the API call, e.g. serializing the request body object
   */
  public Call deviceTypeDeviceNumberConnectPutAsync(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback<AlpacaResponse> _callback) throws ApiException {

    // This returns the queued Call, which the caller can cancel.
    Call call = deviceTypeDeviceNumberConnectPutValidateBeforeCall(deviceType, deviceNumber, clientId, clientTransactionId, _callback);
    Type localVarReturnType = new TypeToken<AlpacaResponse>(){}.getType();
    localVarApiClient.executeAsync(call, localVarReturnType, _callback);
    return call;
  }
  /**
   * Build call for deviceTypeDeviceNumberConnectedGet
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @param _callback Callback for upload/download progress
   * @return Call to execute
   * @throws ApiException If fail to serialize the request body object
   */
  public Call deviceTypeDeviceNumberConnectedGetCall(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback _callback) throws ApiException {
    String basePath = null;

    // Determine Base Path to Use
    if (localCustomBaseUrl != null){
      basePath = localCustomBaseUrl;
    }

    // The GET for connected shares its path with the PUT further down. Only the HTTP method
    // decides whether the state is read or written.
    Object localVarPostBody = null;

    // create path and map variables
    String localVarPath = "/{device_type}/{device_number}/connected"
            .replace("{" + "device_type" + "}", localVarApiClient.escapeString(deviceType.toString()))
            .replace("{" + "device_number" + "}", localVarApiClient.escapeString(deviceNumber.toString()));

    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, String> localVarCookieParams = new HashMap<String, String>();
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();

    // GET operations send ClientID and ClientTransactionID in the query string, while the PUT
    // operations in this class send the same names as form fields. Moving an operation between GET
    // and PUT means moving these parameters as well. A null id adds no pair at all.
    if (clientId != null)
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("ClientID", clientId));

    // As with ClientID, a null transaction id adds no pair to the query list. ClientID pairs are
    // always added before ClientTransactionID pairs, so their order in the list is fixed.
    if (clientTransactionId != null)
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));

    final String[] localVarAccepts = {
      "application/json", "text/plain"
    };
    final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
    if (localVarAccept != null) {
      localVarHeaderParams.put("Accept", localVarAccept);
    }

    final String[] localVarContentTypes = {
      
    };
    // A GET offers an empty list of content types. The Content-Type header is set only if
    // selectHeaderContentType still returns a value for that empty list.
    final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
    if (localVarContentType != null) {
      localVarHeaderParams.put("Content-Type", localVarContentType);
    }

    String[] localVarAuthNames = new String[] {  };
    // For a GET the form map stays empty, so the request data is only the path and the query list.
    return localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
  }

  /**
   * The validator for reading connected, with the same required pair.
   */
  @SuppressWarnings("rawtypes")
  private Call deviceTypeDeviceNumberConnectedGetValidateBeforeCall(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback _callback) throws ApiException {
    
    // verify the required parameter 'deviceType' is set
    if (deviceType == null) {
      throw new ApiException("Missing the required parameter 'deviceType' when calling deviceTypeDeviceNumberConnectedGet(Async)");
    }
    
    // verify the required parameter 'deviceNumber' is set
    if (deviceNumber == null) {
      throw new ApiException("Missing the required parameter 'deviceNumber' when calling deviceTypeDeviceNumberConnectedGet(Async)");
    }
    

    return deviceTypeDeviceNumberConnectedGetCall(deviceType, deviceNumber, clientId, clientTransactionId, _callback);
  }

  /**
   * Retrieves the connected state of the device
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @return BooleanResponse
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public BooleanResponse deviceTypeDeviceNumberConnectedGet(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
    // This returns the BooleanResponse for the device's connected state.
    return deviceTypeDeviceNumberConnectedGetWithHttpInfo(deviceType, deviceNumber, clientId, clientTransactionId).getData();
  }

  /**
   * Retrieves the connected state of the device
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @return ApiResponse&lt;BooleanResponse&gt;
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public ApiResponse<BooleanResponse> deviceTypeDeviceNumberConnectedGetWithHttpInfo(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
    Call call = deviceTypeDeviceNumberConnectedGetValidateBeforeCall(deviceType, deviceNumber, clientId, clientTransactionId, null);
    // The type token selects BooleanResponse.
    Type localVarReturnType = new TypeToken<BooleanResponse>(){}.getType();
    return localVarApiClient.execute(call, localVarReturnType);
  }

  /**
   * Retrieves the connected state of the device (asynchronously)
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @param _callback The callback to be executed when the API call finishes
   * @return The request call
   * @throws ApiException If fail to process the API call, e.g. serializing the request body object
   */
  public Call deviceTypeDeviceNumberConnectedGetAsync(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback<BooleanResponse> _callback) throws ApiException {

    // This validates, builds and queues the request, then returns the Call for cancellation.
    Call call = deviceTypeDeviceNumberConnectedGetValidateBeforeCall(deviceType, deviceNumber, clientId, clientTransactionId, _callback);
    Type localVarReturnType = new TypeToken<BooleanResponse>(){}.getType();
    localVarApiClient.executeAsync(call, localVarReturnType, _callback);
    return call;
  }
  /**
   * Build call for deviceTypeDeviceNumberConnectedPut
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @param connected Set true to connect to the device hardware, set false to disconnect from the device hardware (optional)
   * @param _callback Callback for upload/download progress
   * @return Call to execute
   * @throws ApiException If fail to serialize the request body object
   */
  public Call deviceTypeDeviceNumberConnectedPutCall(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable Boolean connected, final ApiCallback _callback) throws ApiException {
    String basePath = null;

    // Determine Base Path to Use
    if (localCustomBaseUrl != null){
      basePath = localCustomBaseUrl;
    }

    // This PUT writes to the same /connected path as the GET above. For example, "camera" and 0
    // give "/camera/0/connected".
    Object localVarPostBody = null;

    // create path and map variables
    String localVarPath = "/{device_type}/{device_number}/connected"
            .replace("{" + "device_type" + "}", localVarApiClient.escapeString(deviceType.toString()))
            .replace("{" + "device_number" + "}", localVarApiClient.escapeString(deviceNumber.toString()));

    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, String> localVarCookieParams = new HashMap<String, String>();
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();

    if (clientId != null) {
      localVarFormParams.put("ClientID", clientId);
    }

    if (clientTransactionId != null) {
      localVarFormParams.put("ClientTransactionID", clientTransactionId);
    }

    // When connected is null, the Connected field is left out but the PUT is still sent, so the
    // request carries no state to set.
    if (connected != null) {
      localVarFormParams.put("Connected", connected);
    }

    final String[] localVarAccepts = {
      "application/json", "text/plain"
    };
    final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
    if (localVarAccept != null) {
      localVarHeaderParams.put("Accept", localVarAccept);
    }

    final String[] localVarContentTypes = {
      "application/x-www-form-urlencoded"
    };
    final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
    if (localVarContentType != null) {
      localVarHeaderParams.put("Content-Type", localVarContentType);
    }

    String[] localVarAuthNames = new String[] {  };
    // Form-encoded PUT with up to three fields: ClientID, ClientTransactionID and Connected.
    return localVarApiClient.buildCall(basePath, localVarPath, "PUT", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
  }

  /**
   * The validator for setting connected. Only deviceType and deviceNumber are required; connected
   * itself may be null.
   */
  @SuppressWarnings("rawtypes")
  private Call deviceTypeDeviceNumberConnectedPutValidateBeforeCall(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable Boolean connected, final ApiCallback _callback) throws ApiException {
    
    // verify the required parameter 'deviceType' is set
    if (deviceType == null) {
      throw new ApiException("Missing the required parameter 'deviceType' when calling deviceTypeDeviceNumberConnectedPut(Async)");
    }
    
    // verify the required parameter 'deviceNumber' is set
    if (deviceNumber == null) {
      throw new ApiException("Missing the required parameter 'deviceNumber' when calling deviceTypeDeviceNumberConnectedPut(Async)");
    }
    

    return deviceTypeDeviceNumberConnectedPutCall(deviceType, deviceNumber, clientId, clientTransactionId, connected, _callback);
  }

  /**
   * Sets the connected state of the device
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @param connected Set true to connect to the device hardware, set false to disconnect from the device hardware (optional)
   * @return AlpacaResponse
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public AlpacaResponse deviceTypeDeviceNumberConnectedPut(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable Boolean connected) throws ApiException {
    // The result carries no value; any change of state is observed through the GET.
    return deviceTypeDeviceNumberConnectedPutWithHttpInfo(deviceType, deviceNumber, clientId, clientTransactionId, connected).getData();
  }

  /**
   * Sets the connected state of the device
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @param connected Set true to connect to the device hardware, set false to disconnect from the device hardware (optional)
   * @return ApiResponse&lt;AlpacaResponse&gt;
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public ApiResponse<AlpacaResponse> deviceTypeDeviceNumberConnectedPutWithHttpInfo(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable Boolean connected) throws ApiException {
    // The callback is null because the blocking path reports no progress.
    Call call = deviceTypeDeviceNumberConnectedPutValidateBeforeCall(deviceType, deviceNumber, clientId, clientTransactionId, connected, null);
    Type localVarReturnType = new TypeToken<AlpacaResponse>(){}.getType();
    return localVarApiClient.execute(call, localVarReturnType);
  }

  /**
   * Sets the connected state of the device (asynchronously)
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @param connected Set true to connect to the device hardware, set false to disconnect from the device hardware (optional)
   * @param _callback The callback to be executed when the API call finishes
   * @return The request call
   * @throws ApiException If fail to process the API call, e.g. serializing the request body object
   */
  public Call deviceTypeDeviceNumberConnectedPutAsync(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, @Nullable Boolean connected, final ApiCallback<AlpacaResponse> _callback) throws ApiException {

    // The asynchronous write of the connected state, using the same validator.
    Call call = deviceTypeDeviceNumberConnectedPutValidateBeforeCall(deviceType, deviceNumber, clientId, clientTransactionId, connected, _callback);
    Type localVarReturnType = new TypeToken<AlpacaResponse>(){}.getType();
    localVarApiClient.executeAsync(call, localVarReturnType, _callback);
    return call;
  }
  /**
   * Build call for deviceTypeDeviceNumberConnectingGet
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @param _callback Callback for upload/download progress
   * @return Call to execute
   * @throws ApiException If fail to serialize the request body object
   */
  public Call deviceTypeDeviceNumberConnectingGetCall(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback _callback) throws ApiException {
    String basePath = null;

    // Determine Base Path to Use
    if (localCustomBaseUrl != null){
      basePath = localCustomBaseUrl;
    }

    // The path for this operation ends in /connecting. For example, "dome" and 0 give
    // "/dome/0/connecting".
    Object localVarPostBody = null;

    // create path and map variables
    String localVarPath = "/{device_type}/{device_number}/connecting"
            .replace("{" + "device_type" + "}", localVarApiClient.escapeString(deviceType.toString()))
            .replace("{" + "device_number" + "}", localVarApiClient.escapeString(deviceNumber.toString()));

    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, String> localVarCookieParams = new HashMap<String, String>();
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();

    // Query parameters are used because this is a GET. A null id adds nothing to the list.
    if (clientId != null)
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("ClientID", clientId));

    if (clientTransactionId != null)
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));

    final String[] localVarAccepts = {
      "application/json", "text/plain"
    };
    final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
    if (localVarAccept != null) {
      localVarHeaderParams.put("Accept", localVarAccept);
    }

    final String[] localVarContentTypes = {
      
    };
    // No content type is offered for this body-less GET.
    final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
    if (localVarContentType != null) {
      localVarHeaderParams.put("Content-Type", localVarContentType);
    }

    String[] localVarAuthNames = new String[] {  };
    // The GET sends no body and an empty form map.
    return localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
  }

  /**
   * The validator for connecting.
   */
  @SuppressWarnings("rawtypes")
  private Call deviceTypeDeviceNumberConnectingGetValidateBeforeCall(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback _callback) throws ApiException {
    
    // verify the required parameter 'deviceType' is set
    if (deviceType == null) {
      throw new ApiException("Missing the required parameter 'deviceType' when calling deviceTypeDeviceNumberConnectingGet(Async)");
    }
    
    // verify the required parameter 'deviceNumber' is set
    if (deviceNumber == null) {
      throw new ApiException("Missing the required parameter 'deviceNumber' when calling deviceTypeDeviceNumberConnectingGet(Async)");
    }
    

    return deviceTypeDeviceNumberConnectingGetCall(deviceType, deviceNumber, clientId, clientTransactionId, _callback);
  }

  /**
   * Indicates whether the device is connecting
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @return BooleanResponse
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public BooleanResponse deviceTypeDeviceNumberConnectingGet(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
    // This returns the BooleanResponse that reports whether a connection is in progress.
    return deviceTypeDeviceNumberConnectingGetWithHttpInfo(deviceType, deviceNumber, clientId, clientTransactionId).getData();
  }

  /**
   * Indicates whether the device is connecting
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @return ApiResponse&lt;BooleanResponse&gt;
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public ApiResponse<BooleanResponse> deviceTypeDeviceNumberConnectingGetWithHttpInfo(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
    Call call = deviceTypeDeviceNumberConnectingGetValidateBeforeCall(deviceType, deviceNumber, clientId, clientTransactionId, null);
    Type localVarReturnType = new TypeToken<BooleanResponse>(){}.getType();
    return localVarApiClient.execute(call, localVarReturnType);
  }

  /**
   * Indicates whether the device is connecting (asynchronously)
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @param _callback The callback to be executed when the API call finishes
   * @return The request call
   * @throws ApiException If fail to process the API call, e.g. serializing the request body object
   */
  public Call deviceTypeDeviceNumberConnectingGetAsync(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback<BooleanResponse> _callback) throws ApiException {

    // This returns the queued Call for the connecting check.
    Call call = deviceTypeDeviceNumberConnectingGetValidateBeforeCall(deviceType, deviceNumber, clientId, clientTransactionId, _callback);
    Type localVarReturnType = new TypeToken<BooleanResponse>(){}.getType();
    localVarApiClient.executeAsync(call, localVarReturnType, _callback);
    return call;
  }
  /**
   * Build call for deviceTypeDeviceNumberDescriptionGet
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @param _callback Callback for upload/download progress
   * @return Call to execute
   * @throws ApiException If fail to serialize the request body object
   */
  public Call deviceTypeDeviceNumberDescriptionGetCall(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback _callback) throws ApiException {
    String basePath = null;

    // Determine Base Path to Use
    if (localCustomBaseUrl != null){
      basePath = localCustomBaseUrl;
    }

    // The path for this operation ends in /description. For example, "camera" and 1 give
    // "/camera/1/description".
    Object localVarPostBody = null;

    // create path and map variables
    String localVarPath = "/{device_type}/{device_number}/description"
            .replace("{" + "device_type" + "}", localVarApiClient.escapeString(deviceType.toString()))
            .replace("{" + "device_number" + "}", localVarApiClient.escapeString(deviceNumber.toString()));

    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, String> localVarCookieParams = new HashMap<String, String>();
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();

    // The client identifiers go into the query string, as for every GET in this class.
    if (clientId != null)
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("ClientID", clientId));

    if (clientTransactionId != null)
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));

    final String[] localVarAccepts = {
      "application/json", "text/plain"
    };
    final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
    if (localVarAccept != null) {
      localVarHeaderParams.put("Accept", localVarAccept);
    }

    final String[] localVarContentTypes = {
      
    };
    final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
    if (localVarContentType != null) {
      localVarHeaderParams.put("Content-Type", localVarContentType);
    }

    String[] localVarAuthNames = new String[] {  };
    // A plain GET with no body.
    return localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
  }

  /**
   * The validator for description.
   */
  @SuppressWarnings("rawtypes")
  private Call deviceTypeDeviceNumberDescriptionGetValidateBeforeCall(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback _callback) throws ApiException {
    
    // verify the required parameter 'deviceType' is set
    if (deviceType == null) {
      throw new ApiException("Missing the required parameter 'deviceType' when calling deviceTypeDeviceNumberDescriptionGet(Async)");
    }
    
    // verify the required parameter 'deviceNumber' is set
    if (deviceNumber == null) {
      throw new ApiException("Missing the required parameter 'deviceNumber' when calling deviceTypeDeviceNumberDescriptionGet(Async)");
    }
    

    return deviceTypeDeviceNumberDescriptionGetCall(deviceType, deviceNumber, clientId, clientTransactionId, _callback);
  }

  /**
   * Retrieves a description of the device
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @return StringResponse
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public StringResponse deviceTypeDeviceNumberDescriptionGet(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
    // The description is returned as a StringResponse.
    return deviceTypeDeviceNumberDescriptionGetWithHttpInfo(deviceType, deviceNumber, clientId, clientTransactionId).getData();
  }

  /**
   * Retrieves a description of the device
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @return ApiResponse&lt;StringResponse&gt;
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public ApiResponse<StringResponse> deviceTypeDeviceNumberDescriptionGetWithHttpInfo(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
    Call call = deviceTypeDeviceNumberDescriptionGetValidateBeforeCall(deviceType, deviceNumber, clientId, clientTransactionId, null);
    Type localVarReturnType = new TypeToken<StringResponse>(){}.getType();
    return localVarApiClient.execute(call, localVarReturnType);
  }

  /**
   * Retrieves a description of the device (asynchronously)
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @param _callback The callback to be executed when the API call finishes
   * @return The request call
   * @throws ApiException If fail to process the API call, e.g. serializing the request body object
   */
  public Call deviceTypeDeviceNumberDescriptionGetAsync(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback<StringResponse> _callback) throws ApiException {

    // Asynchronous form of the description read.
    Call call = deviceTypeDeviceNumberDescriptionGetValidateBeforeCall(deviceType, deviceNumber, clientId, clientTransactionId, _callback);
    Type localVarReturnType = new TypeToken<StringResponse>(){}.getType();
    localVarApiClient.executeAsync(call, localVarReturnType, _callback);
    return call;
  }
  /**
   * Build call for deviceTypeDeviceNumberDevicestateGet
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @param _callback Callback for upload/download progress
   * @return Call to execute
   * @throws ApiException If fail to serialize the request body object
   */
  public Call deviceTypeDeviceNumberDevicestateGetCall(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback _callback) throws ApiException {
    String basePath = null;

    // Determine Base Path to Use
    if (localCustomBaseUrl != null){
      basePath = localCustomBaseUrl;
    }

    // The path for this operation ends in /devicestate. For example, "safetymonitor" and 0 give
    // "/safetymonitor/0/devicestate".
    Object localVarPostBody = null;

    // create path and map variables
    String localVarPath = "/{device_type}/{device_number}/devicestate"
            .replace("{" + "device_type" + "}", localVarApiClient.escapeString(deviceType.toString()))
            .replace("{" + "device_number" + "}", localVarApiClient.escapeString(deviceNumber.toString()));

    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, String> localVarCookieParams = new HashMap<String, String>();
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();

    // The client identifiers are sent as query pairs, and null ones are skipped.
    if (clientId != null)
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("ClientID", clientId));

    if (clientTransactionId != null)
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));

    final String[] localVarAccepts = {
      "application/json", "text/plain"
    };
    final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
    if (localVarAccept != null) {
      localVarHeaderParams.put("Accept", localVarAccept);
    }

    final String[] localVarContentTypes = {
      
    };
    final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
    if (localVarContentType != null) {
      localVarHeaderParams.put("Content-Type", localVarContentType);
    }

    String[] localVarAuthNames = new String[] {  };
    // A plain GET with no body.
    return localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
  }

  /**
   * The validator for devicestate.
   */
  @SuppressWarnings("rawtypes")
  private Call deviceTypeDeviceNumberDevicestateGetValidateBeforeCall(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback _callback) throws ApiException {
    
    // verify the required parameter 'deviceType' is set
    if (deviceType == null) {
      throw new ApiException("Missing the required parameter 'deviceType' when calling deviceTypeDeviceNumberDevicestateGet(Async)");
    }
    
    // verify the required parameter 'deviceNumber' is set
    if (deviceNumber == null) {
      throw new ApiException("Missing the required parameter 'deviceNumber' when calling deviceTypeDeviceNumberDevicestateGet(Async)");
    }
    

    return deviceTypeDeviceNumberDevicestateGetCall(deviceType, deviceNumber, clientId, clientTransactionId, _callback);
  }

  /**
   * Retrieves the device status
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @return DeviceStateResponse
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public DeviceStateResponse deviceTypeDeviceNumberDevicestateGet(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
    // This is the only operation here that answers with a DeviceStateResponse rather than a
    // single-value response.
    return deviceTypeDeviceNumberDevicestateGetWithHttpInfo(deviceType, deviceNumber, clientId, clientTransactionId).getData();
  }

  /**
   * Retrieves the device status
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @return ApiResponse&lt;DeviceStateResponse&gt;
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public ApiResponse<DeviceStateResponse> deviceTypeDeviceNumberDevicestateGetWithHttpInfo(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
    Call call = deviceTypeDeviceNumberDevicestateGetValidateBeforeCall(deviceType, deviceNumber, clientId, clientTransactionId, null);
    // The type token must name DeviceStateResponse so that Gson maps the body onto that model.
    Type localVarReturnType = new TypeToken<DeviceStateResponse>(){}.getType();
    return localVarApiClient.execute(call, localVarReturnType);
  }

  /**
   * Retrieves the device status (asynchronously)
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @param _callback The callback to be executed when the API call finishes
   * @return The request call
   * @throws ApiException If fail to process the API call, e.g. serializing the request body object
   */
  public Call deviceTypeDeviceNumberDevicestateGetAsync(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback<DeviceStateResponse> _callback) throws ApiException {

    // Asynchronous device-state read. Its callback is typed to DeviceStateResponse to match the
    // token below.
    Call call = deviceTypeDeviceNumberDevicestateGetValidateBeforeCall(deviceType, deviceNumber, clientId, clientTransactionId, _callback);
    Type localVarReturnType = new TypeToken<DeviceStateResponse>(){}.getType();
    localVarApiClient.executeAsync(call, localVarReturnType, _callback);
    return call;
  }
  /**
   * Build call for deviceTypeDeviceNumberDisconnectPut
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @param _callback Callback for upload/download progress
   * @return Call to execute
   * @throws ApiException If fail to serialize the request body object
   */
  public Call deviceTypeDeviceNumberDisconnectPutCall(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback _callback) throws ApiException {
    String basePath = null;

    // Determine Base Path to Use
    if (localCustomBaseUrl != null){
      basePath = localCustomBaseUrl;
    }

    // Disconnect mirrors connect: it is a PUT that carries only the optional client identifiers.
    // For example, "camera" and 0 give "/camera/0/disconnect".
    Object localVarPostBody = null;

    // create path and map variables
    String localVarPath = "/{device_type}/{device_number}/disconnect"
            .replace("{" + "device_type" + "}", localVarApiClient.escapeString(deviceType.toString()))
            .replace("{" + "device_number" + "}", localVarApiClient.escapeString(deviceNumber.toString()));

    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, String> localVarCookieParams = new HashMap<String, String>();
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();

    // These are form fields because this is a PUT. With both ids null, the body has no fields.
    if (clientId != null) {
      localVarFormParams.put("ClientID", clientId);
    }

    if (clientTransactionId != null) {
      localVarFormParams.put("ClientTransactionID", clientTransactionId);
    }

    final String[] localVarAccepts = {
      "application/json", "text/plain"
    };
    final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
    if (localVarAccept != null) {
      localVarHeaderParams.put("Accept", localVarAccept);
    }

    final String[] localVarContentTypes = {
      "application/x-www-form-urlencoded"
    };
    final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
    if (localVarContentType != null) {
      localVarHeaderParams.put("Content-Type", localVarContentType);
    }

    String[] localVarAuthNames = new String[] {  };
    // This is a PUT. It returns no connection state, which has to be read through the connected
    // GET.
    return localVarApiClient.buildCall(basePath, localVarPath, "PUT", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
  }

  /**
   * The validator for disconnect.
   */
  @SuppressWarnings("rawtypes")
  private Call deviceTypeDeviceNumberDisconnectPutValidateBeforeCall(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback _callback) throws ApiException {
    
    // verify the required parameter 'deviceType' is set
    if (deviceType == null) {
      throw new ApiException("Missing the required parameter 'deviceType' when calling deviceTypeDeviceNumberDisconnectPut(Async)");
    }
    
    // verify the required parameter 'deviceNumber' is set
    if (deviceNumber == null) {
      throw new ApiException("Missing the required parameter 'deviceNumber' when calling deviceTypeDeviceNumberDisconnectPut(Async)");
    }
    

    return deviceTypeDeviceNumberDisconnectPutCall(deviceType, deviceNumber, clientId, clientTransactionId, _callback);
  }

  /**
   * Disconnects from the device
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @return AlpacaResponse
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public AlpacaResponse deviceTypeDeviceNumberDisconnectPut(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
    // Disconnect answers with an AlpacaResponse that carries no value.
    return deviceTypeDeviceNumberDisconnectPutWithHttpInfo(deviceType, deviceNumber, clientId, clientTransactionId).getData();
  }

  /**
   * Disconnects from the device
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @return ApiResponse&lt;AlpacaResponse&gt;
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public ApiResponse<AlpacaResponse> deviceTypeDeviceNumberDisconnectPutWithHttpInfo(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
    Call call = deviceTypeDeviceNumberDisconnectPutValidateBeforeCall(deviceType, deviceNumber, clientId, clientTransactionId, null);
    Type localVarReturnType = new TypeToken<AlpacaResponse>(){}.getType();
    return localVarApiClient.execute(call, localVarReturnType);
  }

  /**
   * Disconnects from the device (asynchronously)
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @param _callback The callback to be executed when the API call finishes
   * @return The request call
   * @throws ApiException If fail to process the API call, e.g. serializing the request body object
   */
  public Call deviceTypeDeviceNumberDisconnectPutAsync(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback<AlpacaResponse> _callback) throws ApiException {

    // Asynchronous disconnect, validated first like the blocking form.
    Call call = deviceTypeDeviceNumberDisconnectPutValidateBeforeCall(deviceType, deviceNumber, clientId, clientTransactionId, _callback);
    Type localVarReturnType = new TypeToken<AlpacaResponse>(){}.getType();
    localVarApiClient.executeAsync(call, localVarReturnType, _callback);
    return call;
  }
  /**
   * Build call for deviceTypeDeviceNumberDriverinfoGet
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @param _callback Callback for upload/download progress
   * @return Call to execute
   * @throws ApiException If fail to serialize the request body object
   */
  public Call deviceTypeDeviceNumberDriverinfoGetCall(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback _callback) throws ApiException {
    String basePath = null;

    // Determine Base Path to Use
    if (localCustomBaseUrl != null){
      basePath = localCustomBaseUrl;
    }

    // The path for this operation ends in /driverinfo. For example, "telescope" and 0 give
    // "/telescope/0/driverinfo".
    Object localVarPostBody = null;

    // create path and map variables
    String localVarPath = "/{device_type}/{device_number}/driverinfo"
            .replace("{" + "device_type" + "}", localVarApiClient.escapeString(deviceType.toString()))
            .replace("{" + "device_number" + "}", localVarApiClient.escapeString(deviceNumber.toString()));

    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, String> localVarCookieParams = new HashMap<String, String>();
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();

    // The client identifiers are sent as query pairs.
    if (clientId != null)
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("ClientID", clientId));

    if (clientTransactionId != null)
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));

    final String[] localVarAccepts = {
      "application/json", "text/plain"
    };
    final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
    if (localVarAccept != null) {
      localVarHeaderParams.put("Accept", localVarAccept);
    }

    final String[] localVarContentTypes = {
      
    };
    final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
    if (localVarContentType != null) {
      localVarHeaderParams.put("Content-Type", localVarContentType);
    }

    String[] localVarAuthNames = new String[] {  };
    // A plain GET with no body.
    return localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
  }

  /**
   * The validator for driverinfo.
   */
  @SuppressWarnings("rawtypes")
  private Call deviceTypeDeviceNumberDriverinfoGetValidateBeforeCall(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback _callback) throws ApiException {
    
    // verify the required parameter 'deviceType' is set
    if (deviceType == null) {
      throw new ApiException("Missing the required parameter 'deviceType' when calling deviceTypeDeviceNumberDriverinfoGet(Async)");
    }
    
    // verify the required parameter 'deviceNumber' is set
    if (deviceNumber == null) {
      throw new ApiException("Missing the required parameter 'deviceNumber' when calling deviceTypeDeviceNumberDriverinfoGet(Async)");
    }
    

    return deviceTypeDeviceNumberDriverinfoGetCall(deviceType, deviceNumber, clientId, clientTransactionId, _callback);
  }

  /**
   * Retrieves information on the device driver
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @return StringResponse
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public StringResponse deviceTypeDeviceNumberDriverinfoGet(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
    // Driver information is returned as a StringResponse.
    return deviceTypeDeviceNumberDriverinfoGetWithHttpInfo(deviceType, deviceNumber, clientId, clientTransactionId).getData();
  }

  /**
   * Retrieves information on the device driver
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @return ApiResponse&lt;StringResponse&gt;
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public ApiResponse<StringResponse> deviceTypeDeviceNumberDriverinfoGetWithHttpInfo(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
    Call call = deviceTypeDeviceNumberDriverinfoGetValidateBeforeCall(deviceType, deviceNumber, clientId, clientTransactionId, null);
    Type localVarReturnType = new TypeToken<StringResponse>(){}.getType();
    return localVarApiClient.execute(call, localVarReturnType);
  }

  /**
   * Retrieves information on the device driver (asynchronously)
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @param _callback The callback to be executed when the API call finishes
   * @return The request call
   * @throws ApiException If fail to process the API call, e.g. serializing the request body object
   */
  public Call deviceTypeDeviceNumberDriverinfoGetAsync(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback<StringResponse> _callback) throws ApiException {

    // Asynchronous form of the driverinfo read.
    Call call = deviceTypeDeviceNumberDriverinfoGetValidateBeforeCall(deviceType, deviceNumber, clientId, clientTransactionId, _callback);
    Type localVarReturnType = new TypeToken<StringResponse>(){}.getType();
    localVarApiClient.executeAsync(call, localVarReturnType, _callback);
    return call;
  }
  /**
   * Build call for deviceTypeDeviceNumberDriverversionGet
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @param _callback Callback for upload/download progress
   * @return Call to execute
   * @throws ApiException If fail to serialize the request body object
   */
  public Call deviceTypeDeviceNumberDriverversionGetCall(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback _callback) throws ApiException {
    String basePath = null;

    // Determine Base Path to Use
    if (localCustomBaseUrl != null){
      basePath = localCustomBaseUrl;
    }

    // The path for this operation ends in /driverversion. For example, "telescope" and 0 give
    // "/telescope/0/driverversion".
    Object localVarPostBody = null;

    // create path and map variables
    String localVarPath = "/{device_type}/{device_number}/driverversion"
            .replace("{" + "device_type" + "}", localVarApiClient.escapeString(deviceType.toString()))
            .replace("{" + "device_number" + "}", localVarApiClient.escapeString(deviceNumber.toString()));

    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, String> localVarCookieParams = new HashMap<String, String>();
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();

    // The client identifiers are sent as query pairs.
    if (clientId != null)
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("ClientID", clientId));

    if (clientTransactionId != null)
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));

    final String[] localVarAccepts = {
      "application/json", "text/plain"
    };
    final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
    if (localVarAccept != null) {
      localVarHeaderParams.put("Accept", localVarAccept);
    }

    final String[] localVarContentTypes = {
      
    };
    final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
    if (localVarContentType != null) {
      localVarHeaderParams.put("Content-Type", localVarContentType);
    }

    String[] localVarAuthNames = new String[] {  };
    // A plain GET with no body.
    return localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
  }

  /**
   * The validator for driverversion.
   */
  @SuppressWarnings("rawtypes")
  private Call deviceTypeDeviceNumberDriverversionGetValidateBeforeCall(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback _callback) throws ApiException {
    
    // verify the required parameter 'deviceType' is set
    if (deviceType == null) {
      throw new ApiException("Missing the required parameter 'deviceType' when calling deviceTypeDeviceNumberDriverversionGet(Async)");
    }
    
    // verify the required parameter 'deviceNumber' is set
    if (deviceNumber == null) {
      throw new ApiException("Missing the required parameter 'deviceNumber' when calling deviceTypeDeviceNumberDriverversionGet(Async)");
    }
    

    return deviceTypeDeviceNumberDriverversionGetCall(deviceType, deviceNumber, clientId, clientTransactionId, _callback);
  }

  /**
   * Retrieves the driver version
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @return StringResponse
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public StringResponse deviceTypeDeviceNumberDriverversionGet(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
    // The driver version arrives as a StringResponse, so it is text and not a number.
    return deviceTypeDeviceNumberDriverversionGetWithHttpInfo(deviceType, deviceNumber, clientId, clientTransactionId).getData();
  }

  /**
   * Retrieves the driver version
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @return ApiResponse&lt;StringResponse&gt;
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public ApiResponse<StringResponse> deviceTypeDeviceNumberDriverversionGetWithHttpInfo(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
    Call call = deviceTypeDeviceNumberDriverversionGetValidateBeforeCall(deviceType, deviceNumber, clientId, clientTransactionId, null);
    Type localVarReturnType = new TypeToken<StringResponse>(){}.getType();
    return localVarApiClient.execute(call, localVarReturnType);
  }

  /**
   * Retrieves the driver version (asynchronously)
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @param _callback The callback to be executed when the API call finishes
   * @return The request call
   * @throws ApiException If fail to process the API call, e.g. serializing the request body object
   */
  public Call deviceTypeDeviceNumberDriverversionGetAsync(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback<StringResponse> _callback) throws ApiException {

    // Asynchronous form of the driverversion read.
    Call call = deviceTypeDeviceNumberDriverversionGetValidateBeforeCall(deviceType, deviceNumber, clientId, clientTransactionId, _callback);
    Type localVarReturnType = new TypeToken<StringResponse>(){}.getType();
    localVarApiClient.executeAsync(call, localVarReturnType, _callback);
    return call;
  }
  /**
   * Build call for deviceTypeDeviceNumberInterfaceversionGet
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @param _callback Callback for upload/download progress
   * @return Call to execute
   * @throws ApiException If fail to serialize the request body object
   */
  public Call deviceTypeDeviceNumberInterfaceversionGetCall(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback _callback) throws ApiException {
    String basePath = null;

    // Determine Base Path to Use
    if (localCustomBaseUrl != null){
      basePath = localCustomBaseUrl;
    }

    // The path for this operation ends in /interfaceversion. For example, "camera" and 0 give
    // "/camera/0/interfaceversion".
    Object localVarPostBody = null;

    // create path and map variables
    String localVarPath = "/{device_type}/{device_number}/interfaceversion"
            .replace("{" + "device_type" + "}", localVarApiClient.escapeString(deviceType.toString()))
            .replace("{" + "device_number" + "}", localVarApiClient.escapeString(deviceNumber.toString()));

    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, String> localVarCookieParams = new HashMap<String, String>();
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();

    // The client identifiers are sent as query pairs.
    if (clientId != null)
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("ClientID", clientId));

    if (clientTransactionId != null)
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));

    final String[] localVarAccepts = {
      "application/json", "text/plain"
    };
    final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
    if (localVarAccept != null) {
      localVarHeaderParams.put("Accept", localVarAccept);
    }

    final String[] localVarContentTypes = {
      
    };
    final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
    if (localVarContentType != null) {
      localVarHeaderParams.put("Content-Type", localVarContentType);
    }

    String[] localVarAuthNames = new String[] {  };
    // A plain GET with no body.
    return localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
  }

  /**
   * The validator for interfaceversion.
   */
  @SuppressWarnings("rawtypes")
  private Call deviceTypeDeviceNumberInterfaceversionGetValidateBeforeCall(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback _callback) throws ApiException {
    
    // verify the required parameter 'deviceType' is set
    if (deviceType == null) {
      throw new ApiException("Missing the required parameter 'deviceType' when calling deviceTypeDeviceNumberInterfaceversionGet(Async)");
    }
    
    // verify the required parameter 'deviceNumber' is set
    if (deviceNumber == null) {
      throw new ApiException("Missing the required parameter 'deviceNumber' when calling deviceTypeDeviceNumberInterfaceversionGet(Async)");
    }
    

    return deviceTypeDeviceNumberInterfaceversionGetCall(deviceType, deviceNumber, clientId, clientTransactionId, _callback);
  }

  /**
   * Retrieves the device interface version number
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @return IntegerResponse
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public IntegerResponse deviceTypeDeviceNumberInterfaceversionGet(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
    // Unlike driverversion, the interface version is returned as an IntegerResponse.
    return deviceTypeDeviceNumberInterfaceversionGetWithHttpInfo(deviceType, deviceNumber, clientId, clientTransactionId).getData();
  }

  /**
   * Retrieves the device interface version number
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @return ApiResponse&lt;IntegerResponse&gt;
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public ApiResponse<IntegerResponse> deviceTypeDeviceNumberInterfaceversionGetWithHttpInfo(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
    Call call = deviceTypeDeviceNumberInterfaceversionGetValidateBeforeCall(deviceType, deviceNumber, clientId, clientTransactionId, null);
    // The type token selects IntegerResponse. A non-integer value in the body would fail during
    // deserialisation.
    Type localVarReturnType = new TypeToken<IntegerResponse>(){}.getType();
    return localVarApiClient.execute(call, localVarReturnType);
  }

  /**
   * Retrieves the device interface version number (asynchronously)
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @param _callback The callback to be executed when the API call finishes
   * @return The request call
   * @throws ApiException If fail to process the API call, e.g. serializing the request body object
   */
  public Call deviceTypeDeviceNumberInterfaceversionGetAsync(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback<IntegerResponse> _callback) throws ApiException {

    // Asynchronous form of the interfaceversion read.
    Call call = deviceTypeDeviceNumberInterfaceversionGetValidateBeforeCall(deviceType, deviceNumber, clientId, clientTransactionId, _callback);
    Type localVarReturnType = new TypeToken<IntegerResponse>(){}.getType();
    localVarApiClient.executeAsync(call, localVarReturnType, _callback);
    return call;
  }
  /**
   * Build call for deviceTypeDeviceNumberNameGet
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @param _callback Callback for upload/download progress
   * @return Call to execute
   * @throws ApiException If fail to serialize the request body object
   */
  public Call deviceTypeDeviceNumberNameGetCall(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback _callback) throws ApiException {
    String basePath = null;

    // Determine Base Path to Use
    if (localCustomBaseUrl != null){
      basePath = localCustomBaseUrl;
    }

    // The path for this operation ends in /name. For example, "rotator" and 0 give
    // "/rotator/0/name".
    Object localVarPostBody = null;

    // create path and map variables
    String localVarPath = "/{device_type}/{device_number}/name"
            .replace("{" + "device_type" + "}", localVarApiClient.escapeString(deviceType.toString()))
            .replace("{" + "device_number" + "}", localVarApiClient.escapeString(deviceNumber.toString()));

    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, String> localVarCookieParams = new HashMap<String, String>();
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();

    // The client identifiers are sent as query pairs.
    if (clientId != null)
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("ClientID", clientId));

    if (clientTransactionId != null)
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));

    final String[] localVarAccepts = {
      "application/json", "text/plain"
    };
    final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
    if (localVarAccept != null) {
      localVarHeaderParams.put("Accept", localVarAccept);
    }

    final String[] localVarContentTypes = {
      
    };
    final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
    if (localVarContentType != null) {
      localVarHeaderParams.put("Content-Type", localVarContentType);
    }

    String[] localVarAuthNames = new String[] {  };
    // A plain GET with no body.
    return localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
  }

  /**
   * The validator for name.
   */
  @SuppressWarnings("rawtypes")
  private Call deviceTypeDeviceNumberNameGetValidateBeforeCall(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback _callback) throws ApiException {
    
    // verify the required parameter 'deviceType' is set
    if (deviceType == null) {
      throw new ApiException("Missing the required parameter 'deviceType' when calling deviceTypeDeviceNumberNameGet(Async)");
    }
    
    // verify the required parameter 'deviceNumber' is set
    if (deviceNumber == null) {
      throw new ApiException("Missing the required parameter 'deviceNumber' when calling deviceTypeDeviceNumberNameGet(Async)");
    }
    

    return deviceTypeDeviceNumberNameGetCall(deviceType, deviceNumber, clientId, clientTransactionId, _callback);
  }

  /**
   * Retrieves the device name
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @return StringResponse
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public StringResponse deviceTypeDeviceNumberNameGet(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
    // The device name is returned as a StringResponse.
    return deviceTypeDeviceNumberNameGetWithHttpInfo(deviceType, deviceNumber, clientId, clientTransactionId).getData();
  }

  /**
   * Retrieves the device name
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @return ApiResponse&lt;StringResponse&gt;
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public ApiResponse<StringResponse> deviceTypeDeviceNumberNameGetWithHttpInfo(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
    Call call = deviceTypeDeviceNumberNameGetValidateBeforeCall(deviceType, deviceNumber, clientId, clientTransactionId, null);
    Type localVarReturnType = new TypeToken<StringResponse>(){}.getType();
    return localVarApiClient.execute(call, localVarReturnType);
  }

  /**
   * Retrieves the device name (asynchronously)
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @param _callback The callback to be executed when the API call finishes
   * @return The request call
   * @throws ApiException If fail to process the API call, e.g. serializing the request body object
   */
  public Call deviceTypeDeviceNumberNameGetAsync(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback<StringResponse> _callback) throws ApiException {

    // Asynchronous form of the name read.
    Call call = deviceTypeDeviceNumberNameGetValidateBeforeCall(deviceType, deviceNumber, clientId, clientTransactionId, _callback);
    Type localVarReturnType = new TypeToken<StringResponse>(){}.getType();
    localVarApiClient.executeAsync(call, localVarReturnType, _callback);
    return call;
  }
  /**
   * Build call for deviceTypeDeviceNumberSupportedactionsGet
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @param _callback Callback for upload/download progress
   * @return Call to execute
   * @throws ApiException If fail to serialize the request body object
   */
  public Call deviceTypeDeviceNumberSupportedactionsGetCall(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback _callback) throws ApiException {
    String basePath = null;

    // Determine Base Path to Use
    if (localCustomBaseUrl != null){
      basePath = localCustomBaseUrl;
    }

    // The path for this operation ends in /supportedactions. For example, "camera" and 0 give
    // "/camera/0/supportedactions".
    Object localVarPostBody = null;

    // create path and map variables
    String localVarPath = "/{device_type}/{device_number}/supportedactions"
            .replace("{" + "device_type" + "}", localVarApiClient.escapeString(deviceType.toString()))
            .replace("{" + "device_number" + "}", localVarApiClient.escapeString(deviceNumber.toString()));

    List<Pair> localVarQueryParams = new ArrayList<Pair>();
    List<Pair> localVarCollectionQueryParams = new ArrayList<Pair>();
    Map<String, String> localVarHeaderParams = new HashMap<String, String>();
    Map<String, String> localVarCookieParams = new HashMap<String, String>();
    Map<String, Object> localVarFormParams = new HashMap<String, Object>();

    // The client identifiers are sent as query pairs.
    if (clientId != null)
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("ClientID", clientId));

    if (clientTransactionId != null)
      localVarQueryParams.addAll(localVarApiClient.parameterToPair("ClientTransactionID", clientTransactionId));

    final String[] localVarAccepts = {
      "application/json", "text/plain"
    };
    final String localVarAccept = localVarApiClient.selectHeaderAccept(localVarAccepts);
    if (localVarAccept != null) {
      localVarHeaderParams.put("Accept", localVarAccept);
    }

    final String[] localVarContentTypes = {
      
    };
    final String localVarContentType = localVarApiClient.selectHeaderContentType(localVarContentTypes);
    if (localVarContentType != null) {
      localVarHeaderParams.put("Content-Type", localVarContentType);
    }

    String[] localVarAuthNames = new String[] {  };
    // A plain GET with no body.
    return localVarApiClient.buildCall(basePath, localVarPath, "GET", localVarQueryParams, localVarCollectionQueryParams, localVarPostBody, localVarHeaderParams, localVarCookieParams, localVarFormParams, localVarAuthNames, _callback);
  }

  /**
   * The validator for supportedactions.
   */
  @SuppressWarnings("rawtypes")
  private Call deviceTypeDeviceNumberSupportedactionsGetValidateBeforeCall(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback _callback) throws ApiException {
    
    // verify the required parameter 'deviceType' is set
    if (deviceType == null) {
      throw new ApiException("Missing the required parameter 'deviceType' when calling deviceTypeDeviceNumberSupportedactionsGet(Async)");
    }
    
    // verify the required parameter 'deviceNumber' is set
    if (deviceNumber == null) {
      throw new ApiException("Missing the required parameter 'deviceNumber' when calling deviceTypeDeviceNumberSupportedactionsGet(Async)");
    }
    

    return deviceTypeDeviceNumberSupportedactionsGetCall(deviceType, deviceNumber, clientId, clientTransactionId, _callback);
  }

  /**
   * Returns the list of action names supported by this driver.
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @return StringArrayResponse
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public StringArrayResponse deviceTypeDeviceNumberSupportedactionsGet(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
    // The action names arrive as a StringArrayResponse. They are the names the action operation
    // expects, but this class does not compare them against any request.
    return deviceTypeDeviceNumberSupportedactionsGetWithHttpInfo(deviceType, deviceNumber, clientId, clientTransactionId).getData();
  }

  /**
   * Returns the list of action names supported by this driver.
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @return ApiResponse&lt;StringArrayResponse&gt;
   * @throws ApiException If fail to call the API, e.g. server error or cannot deserialize the response body
   */
  public ApiResponse<StringArrayResponse> deviceTypeDeviceNumberSupportedactionsGetWithHttpInfo(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId) throws ApiException {
    Call call = deviceTypeDeviceNumberSupportedactionsGetValidateBeforeCall(deviceType, deviceNumber, clientId, clientTransactionId, null);
    // The type token selects StringArrayResponse.
    Type localVarReturnType = new TypeToken<StringArrayResponse>(){}.getType();
    return localVarApiClient.execute(call, localVarReturnType);
  }

  /**
   * Returns the list of action names supported by this driver. (asynchronously)
   * 
   * @param deviceType One of the recognised ASCOM device types e.g. camera (required)
   * @param deviceNumber Zero based device number as set on the server (required)
   * @param clientId Client&#39;s Unique ID (optional)
   * @param clientTransactionId Client&#39;s Transaction ID (optional)
   * @param _callback The callback to be executed when the API call finishes
   * @return The request call
   * @throws ApiException If fail to process the API call, e.g. serializing the request body object
   */
  public Call deviceTypeDeviceNumberSupportedactionsGetAsync(@Nonnull String deviceType, @Nonnull Integer deviceNumber, @Nullable Integer clientId, @Nullable Integer clientTransactionId, final ApiCallback<StringArrayResponse> _callback) throws ApiException {

    // Asynchronous form of the supportedactions read.
    Call call = deviceTypeDeviceNumberSupportedactionsGetValidateBeforeCall(deviceType, deviceNumber, clientId, clientTransactionId, _callback);
    Type localVarReturnType = new TypeToken<StringArrayResponse>(){}.getType();
    localVarApiClient.executeAsync(call, localVarReturnType, _callback);
    return call;
  }
}
