package com.norvelin.skysafari;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Helper class for fetching and decoding images from ASCOM Alpaca servers.
 * Supports both the ImageBytes binary format and the JSON array format.
 */
public class AlpacaImageHelper {
    private static final String TAG = "AlpacaImageHelper";
    /**
     * Eleven little-endian 32-bit header fields, 11 x 4 = 44 bytes; the pixel payload starts at or
     * after this offset.
     */
    private static final int IMAGEBYTES_HEADER_SIZE = 44;
    private static final int IMAGEBYTES_METADATA_VERSION = 1;

    private static final int IMAGEBYTES_IMAGE_ELEMENT_TYPE = 2;  // Int32

    // Transmission element types (these tell us how to unpack the raw bytes)
    private static final int TRANSMISSION_TYPE_I16 = 1;  // Int16
    private static final int TRANSMISSION_TYPE_I32 = 2;  // Int32
    private static final int TRANSMISSION_TYPE_U8 = 6;   // UInt8
    private static final int TRANSMISSION_TYPE_U16 = 8;  // UInt16

    /**
     * Fetch image from Alpaca camera server.
     * @param baseUrl The Alpaca server base URL
     * @param deviceNumber The camera device number
     * @param clientId Alpaca client ID
     * @param clientTransactionId Alpaca transaction ID
     * @return Bitmap if successful, null otherwise
     */
    public static Bitmap fetchImage(String baseUrl, int deviceNumber, int clientId, int clientTransactionId) throws IOException {
        // The base URL is joined as given, so a trailing slash on it yields a double slash in the
        // path.
        String fullUrl = baseUrl + "/camera/" + deviceNumber + "/imagearray" +
                "?ClientID=" + clientId + "&ClientTransactionID=" + clientTransactionId;

        // Use longer timeouts for image fetching
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        // Ask for the ImageBytes format; the server may still answer with JSON.
        Request request = new Request.Builder()
                .url(fullUrl)
                .addHeader("Accept", "application/imagebytes")
                .get()
                .build();

        // try-with-resources closes the response and its body on every path, including the early
        // returns from parsing.
        try (Response response = httpClient.newCall(request).execute()) {
            if (response.isSuccessful() && response.body() != null) {
                // With no Content-Type header the default is empty, so the body goes to the JSON
                // parser.
                String contentType = response.header("Content-Type", "");
                // bytes() buffers the whole image in memory before decoding starts.
                byte[] body = response.body().bytes();

                if (contentType.contains("application/imagebytes")) {
                    return parseImageBytes(body);
                } else {
                    // Fall back to JSON array format
                    return parseJsonImageArray(body);
                }
            }
            Log.e(TAG, "Image fetch failed with code: " + response.code());
        }
        // Null for a non-2xx status or a missing body; network failures propagate as IOException
        // instead.
        return null;
    }

    /**
     * Parse ImageBytes binary format.
     */
    private static Bitmap parseImageBytes(byte[] data) {
        // The full header must be present before any field is read, otherwise getInt would throw
        // BufferUnderflowException.
        if (data == null || data.length < IMAGEBYTES_HEADER_SIZE) {
            Log.e(TAG, "ImageBytes data too small: " + (data != null ? data.length : 0));
            return null;
        }

        // Only the header bytes are wrapped here; the payload is read through a second buffer that
        // starts at dataStartOffset.
        ByteBuffer buffer = ByteBuffer.wrap(data, 0, IMAGEBYTES_HEADER_SIZE);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // Parse 44-byte header
        int metadataVersion = buffer.getInt();           // Offset 0
        int errorNumber = buffer.getInt();               // Offset 4
        buffer.getInt();  // ClientTransactionID         // Offset 8
        buffer.getInt();  // ServerTransactionID         // Offset 12
        int dataStartOffset = buffer.getInt();           // Offset 16
        buffer.getInt();  // ImageElementType            // Offset 20
        int transmissionElementType = buffer.getInt();   // Offset 24
        int rank = buffer.getInt();                      // Offset 28
        int dim1 = buffer.getInt();                      // Offset 32
        int dim2 = buffer.getInt();                      // Offset 36
        int dim3 = buffer.getInt();                      // Offset 40

        // Validate header
        if (metadataVersion != IMAGEBYTES_METADATA_VERSION) {
            Log.e(TAG, "Unexpected metadata version: " + metadataVersion);
            return null;
        }
        if (errorNumber != 0) {
            Log.e(TAG, "ImageBytes error: " + errorNumber);
            return null;
        }
        // The offset must lie past the header and inside the data, so at least one payload byte
        // exists.
        if (dataStartOffset < IMAGEBYTES_HEADER_SIZE || dataStartOffset >= data.length) {
            Log.e(TAG, "Invalid data start offset: " + dataStartOffset);
            return null;
        }

        // Parse dimensions - handle both RGB (rank 3) and monochrome (rank 2)
        int width, height, components;
        // For rank 2, dim3 is ignored.
        if (rank == 3) {
            // RGB image: Dim1 = width, Dim2 = height, Dim3 = components
            width = dim1;
            height = dim2;
            components = dim3;
        } else if (rank == 2) {
            // Monochrome image: Dim1 = width, Dim2 = height
            components = 1;
            width = dim1;
            height = dim2;
        } else {
            Log.e(TAG, "Unsupported image rank: " + rank);
            return null;
        }

        if (width <= 0 || height <= 0 || components <= 0) {
            Log.e(TAG, "Invalid dimensions: " + width + "x" + height + "x" + components);
            return null;
        }

        // Each element needs at least one byte of the payload
        long available = data.length - dataStartOffset;
        // Checked in long so the product cannot overflow int. For example, 5000 x 5000 x 3 =
        // 75,000,000 elements need at least that many payload bytes even at one byte each. Passing
        // this check keeps pixelCount below data.length, so the int product below is exact.
        if ((long) width * height > available || (long) width * height * components > available) {
            Log.e(TAG, "Dimensions exceed payload: " + width + "x" + height + "x" + components);
            return null;
        }

        // Read pixel data as int array
        int pixelCount = width * height * components;
        // Null for an unsupported type, or when a wider type runs out of payload; for example, 100
        // Int16 elements need 200 bytes.
        int[] pixelData = extractPixelData(data, dataStartOffset, transmissionElementType, pixelCount);
        if (pixelData == null) {
            return null;
        }

        // Find min/max for scaling
        int minVal = Integer.MAX_VALUE;
        int maxVal = Integer.MIN_VALUE;
        // Scaling uses this image's own minimum and maximum, so contrast is stretched over the
        // full 0-255 span.
        for (int val : pixelData) {
            minVal = Math.min(minVal, val);
            maxVal = Math.max(maxVal, val);
        }
        int range = maxVal - minVal;
        // A flat image would divide by zero; with range 1, every pixel scales to 0.
        if (range == 0) range = 1;

        // Build bitmap
        return buildBitmap(pixelData, width, height, components, minVal, range);
    }

    /**
     * Extract pixel data from byte array based on element type.
     */
    private static int[] extractPixelData(byte[] data, int offset, int transmissionElementType, int pixelCount) {
        int[] pixels = new int[pixelCount];
        // Reads past the end of data throw BufferUnderflowException, which the catch below turns
        // into null.
        ByteBuffer buffer = ByteBuffer.wrap(data, offset, data.length - offset);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        try {
            switch (transmissionElementType) {
                case TRANSMISSION_TYPE_I16:  // Int16
                    for (int i = 0; i < pixelCount; i++) {
                        // getShort sign-extends, so negative Int16 values stay negative.
                        pixels[i] = buffer.getShort();
                    }
                    break;
                case TRANSMISSION_TYPE_I32:  // Int32
                    for (int i = 0; i < pixelCount; i++) {
                        pixels[i] = buffer.getInt();
                    }
                    break;
                case TRANSMISSION_TYPE_U8:   // UInt8
                    for (int i = 0; i < pixelCount; i++) {
                        // The mask undoes byte sign extension, so 0xFF reads as 255 rather than
                        // -1.
                        pixels[i] = buffer.get() & 0xFF;
                    }
                    break;
                case TRANSMISSION_TYPE_U16:  // UInt16
                    for (int i = 0; i < pixelCount; i++) {
                        // The mask gives 0..65535, so 0xFFFF reads as 65535 rather than -1.
                        pixels[i] = buffer.getShort() & 0xFFFF;
                    }
                    break;
                default:
                    Log.e(TAG, "Unsupported transmission type: " + transmissionElementType);
                    return null;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error extracting pixel data: " + e.getMessage());
            return null;
        }
        return pixels;
    }

    /**
     * Build a bitmap from pixel data.
     * The components of each pixel are stored next to each other, column by column.
     */
    private static Bitmap buildBitmap(int[] pixelData, int width, int height, int components, int minVal, int range) {
        // Color.rgb sets alpha to 255, so every pixel is opaque.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        int index = 0;
        // x is the outer loop to match column-major data. For a 2x3 monochrome image, indices 0-2
        // fill column 0 and indices 3-5 fill column 1.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int r, g, b;
                if (components == 1) {
                    int gray = scalePixel(pixelData[index++], minVal, range);
                    r = g = b = gray;
                } else {
                    // With two components, red and green are set and blue stays 0.
                    r = scalePixel(pixelData[index++], minVal, range);
                    g = 0;
                    b = 0;

                    if (components >= 2) {
                        g = scalePixel(pixelData[index++], minVal, range);
                    }
                    if (components >= 3) {
                        b = scalePixel(pixelData[index++], minVal, range);
                    }

                    // Skip any additional components beyond the third
                    for (int p = 3; p < components; p++) {
                        index++;
                    }
                }
                bitmap.setPixel(x, y, Color.rgb(r, g, b));
            }
        }

        return bitmap;
    }

    /**
     * Scale pixel value to 0-255 range.
     */
    private static int scalePixel(int value, int minVal, int range) {
        // Linear map of [minVal, minVal+range] onto 0-255. For example, min 100, range 900 and
        // value 550 give (450*255)/900 = 127. The clamp keeps the result a valid channel value.
        return Math.max(0, Math.min(255, ((value - minVal) * 255) / range));
    }

    /**
     * Parse JSON imagearray format.
     */
    private static Bitmap parseJsonImageArray(byte[] jsonBytes) {
        try {
            String json = new String(jsonBytes, "UTF-8");
            JsonObject jsonObj = JsonParser.parseString(json).getAsJsonObject();

            // Check for error
            Integer errorNumber = null;
            if (jsonObj.has("ErrorNumber")) {
                errorNumber = jsonObj.get("ErrorNumber").getAsInt();
            }
            if (errorNumber != null && errorNumber != 0) {
                Log.e(TAG, "JSON imagearray error: " + errorNumber);
                return null;
            }

            // Get image data array
            JsonArray dataArray = jsonObj.getAsJsonArray("Value");
            if (dataArray == null || dataArray.size() == 0) {
                Log.e(TAG, "Empty JSON imagearray");
                return null;
            }

            // Check rank to determine if RGB or monochrome
            int rank = jsonObj.has("Rank") ? jsonObj.get("Rank").getAsInt() : 0;

            // Determine dimensions
            int width = dataArray.size();  // First dimension: width
            // Height comes from the first column only; a shorter later column throws in get(y) and
            // ends in the catch below.
            JsonArray firstColumn = dataArray.get(0).getAsJsonArray();
            int height = firstColumn.size();  // Second dimension: height

            int components = 1;
            // Rank 3, or a nested first element, means per-pixel arrays. The length of the first
            // pixel is used for every pixel.
            if (rank == 3 || firstColumn.get(0).isJsonArray()) {
                JsonArray firstPixel = firstColumn.get(0).getAsJsonArray();
                components = firstPixel.size();
            }

            // Each value needs at least one character of the JSON text
            long available = jsonBytes.length;
            // Each number takes at least one byte of text, so a genuine array never exceeds the
            // body length. This check, done in long, also keeps the int product below from
            // overflowing.
            if ((long) width * height > available || (long) width * height * components > available) {
                Log.e(TAG, "JSON imagearray dimensions exceed payload: " + width + "x" + height + "x" + components);
                return null;
            }

            // Extract all pixel values first
            int[] pixels = new int[width * height * components];
            int index = 0;
            int minVal = Integer.MAX_VALUE;
            int maxVal = Integer.MIN_VALUE;

            for (int x = 0; x < width; x++) {
                JsonArray column = dataArray.get(x).getAsJsonArray();
                for (int y = 0; y < height; y++) {
                    if (components == 1) {
                        // If a cell is an array while components is 1, getAsInt throws and the
                        // catch returns null.
                        int val = column.get(y).getAsInt();
                        pixels[index++] = val;
                        minVal = Math.min(minVal, val);
                        maxVal = Math.max(maxVal, val);
                    } else {
                        JsonArray pixel = column.get(y).getAsJsonArray();
                        for (int c = 0; c < components; c++) {
                            int val = pixel.get(c).getAsInt();
                            pixels[index++] = val;
                            minVal = Math.min(minVal, val);
                            maxVal = Math.max(maxVal, val);
                        }
                    }
                }
            }

            // Scale between the smallest and largest values found
            int range = maxVal - minVal;
            if (range == 0) range = 1;

            return buildBitmap(pixels, width, height, components, minVal, range);

        } catch (Exception e) {
            Log.e(TAG, "Error parsing JSON imagearray: " + e.getMessage());
            return null;
        }
    }
}
