package com.norvelin.skysafari;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Two ways to run each operation: one form hands the result to a callback, the other returns it to
 * the caller directly.
 */
public interface IImageProcessingPipeline {
    /**
     * Image processing takes an image either as a 'File' or as a 'Bitmap'.
     */
    //-----------------------------------------------------------------------------------------------------
    // methods
    //-----------------------------------------------------------------------------------------------------
    // Process a bitmap for the UI; the result is delivered through the callback
    void processUIImage(Bitmap i, boolean autoCrop, float stretchBackground, float stretchStrength, boolean removeGradient, boolean deconvolveImage, boolean denoiseImage, ImageProcessingCallback callback);

    // Process an image file for the UI and return the resulting bitmap
    Bitmap processUIImage(File dngFile, boolean autoCrop, float stretchBackground, float stretchStrength, boolean removeGradient, boolean deconvolveImage, boolean denoiseImage, AsyncTask completion) throws Exception;


    // Apply exposure, contrast, saturation and clarity adjustments; the result is delivered through the callback
    void adjustUIImage(final Bitmap i, float exposure, float contrastLevel, float saturationLevel, float clarityLevel, ImageProcessingCallback completion);
    // Apply exposure, contrast, saturation and clarity adjustments and return the result
    Bitmap adjustUIImage(Bitmap bitmap, float exposure, float contrastLevel, float saturationLevel, float clarityLevel);

    // Create the replay and call back when it is built
    void BuildReplayVideo(final ReplayCallback callback, final List<String> inputFiles, final String outputFile) throws IOException;

    //Java Callbacks
    interface  ImageProcessingCallback{
        // receives the processed bitmap (or null) and the exception that occurred (or null)
        void done(Bitmap processedImage, Exception e);
    }

    /**
     * The output file is passed back so the caller can locate the finished video.
     */
    interface ReplayCallback {
        // fired when the replay video encoding is finished
        void onEncodingComplete(File outputFile);
    }

    public static final int SAFE_PADDING_W = 0;
    public static final int SAFE_PADDING_H = 0;
    // Image dimensions
    public static final int IMAGE_SIZE_W = 3056;
    /**
     * A full frame is 3056 x 2048 pixels; CROP_SIZE (768) fits inside both dimensions.
     */
    public static final int IMAGE_SIZE_H = 2048;
    public static final int CROP_SIZE = 768;

    // some helper strings
    public static final String ORIGIN_DECONVOLVE_IMAGE = "KeyOriginDeconvolveImage";
    /**
     * Each ORIGIN_* string is a lookup key and sits next to the DEFAULT_* value used for it.
     */
    public static final boolean DEFAULT_DECONVOLVE_IMAGE = true;
    public static final String ORIGIN_REMOVE_GRADIENT = "KeyOriginRemoveImageGradients";
    public static final boolean DEFAULT_REMOVE_GRADIENT = true;
    public static final String ORIGIN_AUTO_CROP = "KeyOriginAutoCropImage";
    public static final boolean DEFAULT_AUTO_CROP = true;
    /**
     * This key has no DEFAULT_* constant here. The stretch-override default on the next line
     * belongs to the key that follows it.
     */
    public static final String ORIGIN_SAVE_IMAGES_FOR_REPLAY = "KeyOriginSaveImagesForReplayVideo";
    public static final boolean DEFAULT_ORIGIN_OVERRIDE_STRETCH_STRENGTH = false;
    public static final String ORIGIN_OVERRIDE_STRETCH_STRENGTH_KEY = "KeyOriginOverrideStretchStrength";
    public static final String ORIGIN_OVERRIDE_STRETCH_STRENGTH_AMOUNT_KEY = "KeyOriginOverrideStretchStrengthAmount";
    public static final String ORIGIN_OVERRIDE_STRETCH_STRENGTH_LEVEL_KEY = "KeyOriginOverrideStretchStrengthLevel";
    /**
     * The default of 0.045 lies inside the range 0.01 to 0.15 given below.
     */
    public static final float DEFAULT_STRETCH_BACKGROUND = 0.045f;
    public static final float STRETCH_BACKGROUND_MIN = 0.01f;
    public static final float STRETCH_BACKGROUND_MAX = 0.15f;
    public static final float DEFAULT_STRETCH_STRENGTH = 0.8f;

    /**
     * Declared as double, unlike the float defaults around it. The float literal widens to 0.0.
     */
    public static final double DEFAULT_CALIBRATION_STRENGTH = 0.0f;
    /**
     * The default calibration image is null, so consumers must accept a missing image.
     */
    public static final Bitmap DEFAULT_CALIBRATION_IMAGE = null;

    public static final float DEFAULT_CONTRAST = 1.0f;
    public static final float DEFAULT_EXPOSURE = 0.3f;
    public static final float DEFAULT_SHARPENING = 0.0f;
    public static final float DEFAULT_SATURATION = 1.0f;
    public static final float DEFAULT_CLARITY = 0.0f;
    public static final boolean DEFAULT_DITHER_ENABLED = false;
    public static final int MIN_DITHER_AMOUNT = 1;
    public static final int MAX_DITHER_AMOUNT = 50;
    /**
     * The default of 25 lies inside the range 1 to 50.
     */
    public static final int DEFAULT_DITHER_AMOUNT = 25;

    public static final int MIN_DITHER_FREQUENCY = 1;
    public static final int MAX_DITHER_FREQUENCY = 10;
    /**
     * The default of 5 lies inside the range 1 to 10.
     */
    public static final int DEFAULT_DITHER_FREQUENCY = 5;

    public static final String ORIGIN_DITHER_ENABLED = "KeyOriginDitherEnabled";
    public static final String ORIGIN_DITHER_AMOUNT = "KeyOriginDitherAmount";
    public static final String ORIGIN_DITHER_FREQUENCY = "KeyOriginDitherFrequency";

    public static final String ORIGIN_DENOISE_FINAL_IMAGES = "KeyOriginDenoiseFinalImages";
    public static final boolean DEFAULT_DENOISE_FINAL_IMAGE = true;
    /**
     * The key text is used exactly as written here, so refer to this constant rather than retyping
     * the string.
     */
    public static final String ORIGIN_DENOISE_LIVE_IMAGES = "KeylOriginDenoiseLiveImages";
    public static final boolean DEFAULT_DENOISE_LIVE_IMAGE = true;
    public static final String ORIGIN_DENOISE_AMOUNT = "KeyOriginDenoiseAmount";
    public static final int MIN_STACK_DEPTH_FOR_DENOISING = 4;
    /**
     * These denoise amounts are plain strings, and string comparison is case-sensitive.
     */
    public static final String ORIGIN_DENOISE_AMOUNT_LOW = "Low";
    public static final String ORIGIN_DENOISE_AMOUNT_NORMAL = "Normal";
    public static final String ORIGIN_DENOISE_AMOUNT_HIGH = "High";

}
