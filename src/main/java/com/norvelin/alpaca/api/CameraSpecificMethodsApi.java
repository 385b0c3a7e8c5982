package com.norvelin.alpaca.api;

import com.norvelin.alpaca.ApiClient;
import com.norvelin.alpaca.ApiException;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import okhttp3.Call;

/**
 * Client for the camera endpoints under /camera/{device_number} that the camera control uses.
 * Each endpoint has one blocking method that returns the decoded body. Reads use GET with ClientID
 * and ClientTransactionID as query parameters. Actions use PUT with all values in a form-encoded body.
 */
public class CameraSpecificMethodsApi {
    private ApiClient localVarApiClient;

    /**
     * The client is stored as given. Every request in this class goes through it, so requests go
     * to its base path.
     */
    public CameraSpecificMethodsApi(final ApiClient apiClient) {
        this.localVarApiClient = apiClient;
    }

    /**
     * Aborts the current exposure; no image is kept.
     */
    public AlpacaResponse cameraDeviceNumberAbortexposurePut(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        return this.send("PUT", "abortexposure", AlpacaResponse.class, deviceNumber, clientId, clientTransactionId);
    }

    /**
     * Reads the camera state (idle, waiting, exposing, reading, download, error).
     */
    public CameraStateResponse cameraDeviceNumberCamerastateGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        return this.send("GET", "camerastate", CameraStateResponse.class, deviceNumber, clientId, clientTransactionId);
    }

    /**
     * Reads whether the cooler power can be read.
     */
    public BooleanResponse cameraDeviceNumberCangetcoolerpowerGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        return this.send("GET", "cangetcoolerpower", BooleanResponse.class, deviceNumber, clientId, clientTransactionId);
    }

    /**
     * Reads whether the sensor temperature can be set.
     */
    public BooleanResponse cameraDeviceNumberCansetccdtemperatureGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        return this.send("GET", "cansetccdtemperature", BooleanResponse.class, deviceNumber, clientId, clientTransactionId);
    }

    /**
     * Reads the sensor temperature in degrees Celsius.
     */
    public DoubleResponse cameraDeviceNumberCcdtemperatureGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        return this.send("GET", "ccdtemperature", DoubleResponse.class, deviceNumber, clientId, clientTransactionId);
    }

    /**
     * Reads whether the cooler is on.
     */
    public BooleanResponse cameraDeviceNumberCooleronGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        return this.send("GET", "cooleron", BooleanResponse.class, deviceNumber, clientId, clientTransactionId);
    }

    /**
     * Turns the cooler on or off.
     */
    public AlpacaResponse cameraDeviceNumberCooleronPut(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, @Nullable final Boolean coolerOn) throws ApiException {
        return this.send("PUT", "cooleron", AlpacaResponse.class, deviceNumber, clientId, clientTransactionId, "CoolerOn", coolerOn);
    }

    /**
     * Reads the cooler power in percent.
     */
    public PercentageResponse cameraDeviceNumberCoolerpowerGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        return this.send("GET", "coolerpower", PercentageResponse.class, deviceNumber, clientId, clientTransactionId);
    }

    /**
     * Reads the longest exposure in seconds.
     */
    public DoubleResponse cameraDeviceNumberExposuremaxGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        return this.send("GET", "exposuremax", DoubleResponse.class, deviceNumber, clientId, clientTransactionId);
    }

    /**
     * Reads the shortest exposure in seconds.
     */
    public DoubleResponse cameraDeviceNumberExposureminGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        return this.send("GET", "exposuremin", DoubleResponse.class, deviceNumber, clientId, clientTransactionId);
    }

    /**
     * Reads the gain: an index into the gains list, or a value between gainmin and gainmax.
     */
    public IntegerResponse cameraDeviceNumberGainGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        return this.send("GET", "gain", IntegerResponse.class, deviceNumber, clientId, clientTransactionId);
    }

    /**
     * Sets the gain: an index into the gains list, or a value between gainmin and gainmax.
     */
    public AlpacaResponse cameraDeviceNumberGainPut(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, @Nullable final Integer gain) throws ApiException {
        return this.send("PUT", "gain", AlpacaResponse.class, deviceNumber, clientId, clientTransactionId, "Gain", gain);
    }

    /**
     * Reads the largest gain value (numeric gain mode).
     */
    public IntegerResponse cameraDeviceNumberGainmaxGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        return this.send("GET", "gainmax", IntegerResponse.class, deviceNumber, clientId, clientTransactionId);
    }

    /**
     * Reads the smallest gain value (numeric gain mode).
     */
    public IntegerResponse cameraDeviceNumberGainminGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        return this.send("GET", "gainmin", IntegerResponse.class, deviceNumber, clientId, clientTransactionId);
    }

    /**
     * Reads the gain names (gain given as a list).
     */
    public StringArrayResponse cameraDeviceNumberGainsGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        return this.send("GET", "gains", StringArrayResponse.class, deviceNumber, clientId, clientTransactionId);
    }

    /**
     * Reads whether an image is ready to download.
     */
    public BooleanResponse cameraDeviceNumberImagereadyGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        return this.send("GET", "imageready", BooleanResponse.class, deviceNumber, clientId, clientTransactionId);
    }

    /**
     * Reads the readout mode, an index into the readout modes.
     */
    public IntegerResponse cameraDeviceNumberReadoutmodeGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        return this.send("GET", "readoutmode", IntegerResponse.class, deviceNumber, clientId, clientTransactionId);
    }

    /**
     * Sets the readout mode, an index into the readout modes.
     */
    public AlpacaResponse cameraDeviceNumberReadoutmodePut(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, @Nullable final Integer readoutMode) throws ApiException {
        return this.send("PUT", "readoutmode", AlpacaResponse.class, deviceNumber, clientId, clientTransactionId, "ReadoutMode", readoutMode);
    }

    /**
     * Reads the names of the readout modes.
     */
    public StringArrayResponse cameraDeviceNumberReadoutmodesGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        return this.send("GET", "readoutmodes", StringArrayResponse.class, deviceNumber, clientId, clientTransactionId);
    }

    /**
     * Reads the cooler's target temperature in degrees Celsius.
     */
    public DoubleResponse cameraDeviceNumberSetccdtemperatureGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        return this.send("GET", "setccdtemperature", DoubleResponse.class, deviceNumber, clientId, clientTransactionId);
    }

    /**
     * Sets the cooler's target temperature in degrees Celsius.
     */
    public AlpacaResponse cameraDeviceNumberSetccdtemperaturePut(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, @Nullable final BigDecimal setCCDTemperature) throws ApiException {
        return this.send("PUT", "setccdtemperature", AlpacaResponse.class, deviceNumber, clientId, clientTransactionId, "SetCCDTemperature", setCCDTemperature);
    }

    /**
     * Starts an exposure of the given seconds; light false takes a dark frame.
     */
    public AlpacaResponse cameraDeviceNumberStartexposurePut(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, @Nullable final BigDecimal duration, @Nullable final Boolean light) throws ApiException {
        return this.send("PUT", "startexposure", AlpacaResponse.class, deviceNumber, clientId, clientTransactionId, "Duration", duration, "Light", light);
    }

    /**
     * Stops the current exposure early; the image read so far is kept.
     */
    public AlpacaResponse cameraDeviceNumberStopexposurePut(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        return this.send("PUT", "stopexposure", AlpacaResponse.class, deviceNumber, clientId, clientTransactionId);
    }

    /**
     * Reads the sub-exposure duration in seconds.
     */
    public DoubleResponse cameraDeviceNumberSubexposuredurationGet(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId) throws ApiException {
        return this.send("GET", "subexposureduration", DoubleResponse.class, deviceNumber, clientId, clientTransactionId);
    }

    /**
     * Sets the sub-exposure duration in seconds.
     */
    public AlpacaResponse cameraDeviceNumberSubexposuredurationPut(@Nonnull final Integer deviceNumber, @Nullable final Integer clientId, @Nullable final Integer clientTransactionId, @Nullable final BigDecimal subExposureDuration) throws ApiException {
        return this.send("PUT", "subexposureduration", AlpacaResponse.class, deviceNumber, clientId, clientTransactionId, "SubExposureDuration", subExposureDuration);
    }

    /**
     * Sends METHOD /camera/{device_number}/endpoint on the current thread and returns the decoded
     * body. A null deviceNumber is rejected before any request is built. ClientID,
     * ClientTransactionID and the named values go in the query (GET) or the form body (PUT); null
     * values are left out.
     */
    private <T> T send(final String method, final String endpoint, final Type returnType, final Integer deviceNumber, final Integer clientId, final Integer clientTransactionId, final Object... namedValues) throws ApiException {
        if (deviceNumber == null) {
            throw new ApiException("Missing the required parameter 'deviceNumber' when calling " + endpoint);
        }
        final String localVarPath = "/camera/" + this.localVarApiClient.escapeString(deviceNumber.toString()) + "/" + endpoint;
        final Map<String, Object> localVarParams = new LinkedHashMap<String, Object>();
        localVarParams.put("ClientID", clientId);
        localVarParams.put("ClientTransactionID", clientTransactionId);
        for (int i = 0; i < namedValues.length; i += 2) {
            localVarParams.put((String) namedValues[i], namedValues[i + 1]);
        }
        final List<Pair> localVarQueryParams = new ArrayList<Pair>();
        final Map<String, String> localVarHeaderParams = new HashMap<String, String>();
        final Map<String, Object> localVarFormParams = new HashMap<String, Object>();
        for (Map.Entry<String, Object> param : localVarParams.entrySet()) {
            if (param.getValue() == null) {
                continue;
            }
            if ("GET".equals(method)) {
                localVarQueryParams.addAll(this.localVarApiClient.parameterToPair(param.getKey(), param.getValue()));
            } else {
                localVarFormParams.put(param.getKey(), param.getValue());
            }
        }
        localVarHeaderParams.put("Accept", "application/json");
        if (!"GET".equals(method)) {
            localVarHeaderParams.put("Content-Type", "application/x-www-form-urlencoded");
        }
        // A null base lets the ApiClient use its own base path.
        final Call localVarCall = this.localVarApiClient.buildCall(null, localVarPath, method, localVarQueryParams, new ArrayList<Pair>(), null, localVarHeaderParams, new HashMap<String, String>(), localVarFormParams, new String[0], null);
        return this.localVarApiClient.<T>execute(localVarCall, returnType).getData();
    }
}
