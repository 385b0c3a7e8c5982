package com.norvelin.skysafari;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.Log;

/**
 * Utility class for image processing filters and adjustments.
 * Provides methods for brightness, contrast, saturation, and sharpness adjustments.
 */
public class ImageFilterUtils {
    private static final String TAG = "ImageFilterUtils";

    // Maximum dimension for preview bitmaps
    private static final int MAX_PREVIEW_DIMENSION = 800;

    /**
     * Apply all tone adjustments (brightness, contrast, saturation) and sharpening to a bitmap.
     *
     * @param source     The original unadjusted bitmap
     * @param brightness Brightness adjustment (-0.5 to 0.5)
     * @param contrast   Contrast adjustment (0.5 to 1.5)
     * @param saturation Saturation adjustment (0.5 to 1.5)
     * @param sharpness  Sharpness adjustment (0.0 to 1.0)
     * @return A new bitmap with all adjustments applied
     */
    public static Bitmap applyAllAdjustments(Bitmap source, float brightness, float contrast, float saturation, float sharpness) {
        if (source == null) {
            return null;
        }

        // Apply tone controls first
        Bitmap result = applyToneControls(source, brightness, contrast, saturation);

        if (result == null) {
            return null;
        }

        // Apply sharpening if needed
        if (sharpness > 0) {
            // A sharpness of 0 or below skips sharpening. Values above 1 are clamped by
            // applySharpen.
            Bitmap sharpened = applySharpen(result, sharpness);
            // Recycle the intermediate bitmap, but never the caller's source bitmap
            if (result != source) {
                result.recycle();
            }
            return sharpened;
        }

        return result;
    }

    /**
     * Apply a convolution kernel to an image.
     *
     * @param src        The source bitmap
     * @param kernel     The convolution kernel/matrix
     * @param kernelSize The size of the kernel (must be odd, e.g., 3 for a 3x3 kernel)
     * @return A new bitmap with the convolution applied
     */
    private static Bitmap applyConvolution(Bitmap src, float[] kernel, int kernelSize) {
        // Works on packed ARGB ints and keeps each centre pixel's alpha. Two int arrays of
        // width*height are held at once, so a 4000 × 3000 image needs about 96 MB for them.
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, src.getConfig());

        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);

        int[] resultPixels = new int[width * height];

        // The radius is 1 for a 3x3 kernel, so a one-pixel frame is left unfiltered.
        int kernelRadius = kernelSize / 2;

        // Process each pixel (skip border pixels that don't have complete kernel coverage)
        for (int y = kernelRadius; y < height - kernelRadius; y++) {
            for (int x = kernelRadius; x < width - kernelRadius; x++) {
                float r = 0, g = 0, b = 0;

                // Apply kernel to surrounding pixels
                for (int ky = 0; ky < kernelSize; ky++) {
                    for (int kx = 0; kx < kernelSize; kx++) {
                        int pixelX = x + kx - kernelRadius;
                        int pixelY = y + ky - kernelRadius;
                        int pixel = pixels[pixelY * width + pixelX];

                        float weight = kernel[ky * kernelSize + kx];

                        r += ((pixel >> 16) & 0xFF) * weight;
                        g += ((pixel >> 8) & 0xFF) * weight;
                        b += (pixel & 0xFF) * weight;
                    }
                }

                // Clamp values to [0, 255]
                r = Math.max(0, Math.min(255, Math.round(r)));
                g = Math.max(0, Math.min(255, Math.round(g)));
                b = Math.max(0, Math.min(255, Math.round(b)));

                int alpha = (pixels[y * width + x] >> 24) & 0xFF;
                resultPixels[y * width + x] = (alpha << 24) | ((int)r << 16) | ((int)g << 8) | (int)b;
            }
        }

        // Copy border pixels unchanged
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // If the image is narrower or shorter than the kernel, the filter loop never runs
                // and every pixel is copied here.
                if (x < kernelRadius || x >= width - kernelRadius ||
                    y < kernelRadius || y >= height - kernelRadius) {
                    resultPixels[y * width + x] = pixels[y * width + x];
                }
            }
        }

        result.setPixels(resultPixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * Apply sharpening to a bitmap using an unsharp mask kernel.
     *
     * @param src     The original bitmap
     * @param amount  Sharpness strength (0.0 = no sharpening, 1.0 = maximum sharpening)
     * @return A new bitmap with sharpening applied
     */
    public static Bitmap applySharpen(Bitmap src, float amount) {
        // Always returns a new bitmap, a copy when amount is 0, so callers may recycle the result
        // without touching src.
        if (src == null) {
            Log.e(TAG, "applySharpen: source bitmap is null");
            return null;
        }

        // Clamp amount to valid range
        amount = Math.max(0.0f, Math.min(1.0f, amount));

        // Negative amounts were clamped to 0 above and also land here.
        if (amount == 0) {
            // No sharpening needed, return a copy
            return src.copy(src.getConfig(), true);
        }

        // Unsharp mask kernel (3x3)
        // This enhances edges by subtracting the blurred version
        float[] kernel = {
            0,        -amount,     0,
            -amount,  4*amount+1,  -amount,
            0,        -amount,     0
        };

        // The weights sum to 1, so flat areas stay unchanged. At amount 0.5, a pixel of 100 with
        // four neighbours of 80 becomes 3*100 - 0.5*320 = 140.
        return applyConvolution(src, kernel, 3);
    }

    /**
     * Apply brightness, contrast, and saturation adjustments.
     *
     * @param src        The source bitmap
     * @param brightness Brightness adjustment (-0.5 to 0.5)
     * @param contrast   Contrast adjustment (0.5 to 1.5, where 1.0 is normal)
     * @param saturation Saturation adjustment (0.5 to 1.5, where 1.0 is normal)
     * @return A new bitmap with adjustments applied
     */
    public static Bitmap applyToneControls(Bitmap src, float brightness, float contrast, float saturation) {
        // Saturation is applied before contrast and brightness because postConcat puts each new
        // matrix after those already in cm. The source is never modified. The result is a new
        // bitmap of the same size and config.
        if (src == null) {
            Log.e(TAG, "applyToneControls: source bitmap is null");
            return null;
        }

        // Clamp values to valid ranges
        brightness = Math.max(-0.5f, Math.min(0.5f, brightness));
        contrast = Math.max(0.5f, Math.min(1.5f, contrast));
        saturation = Math.max(0.5f, Math.min(1.5f, saturation));

        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
        Canvas canvas = new Canvas(result);

        ColorMatrix cm = new ColorMatrix();

        // Apply saturation first
        ColorMatrix saturationMatrix = new ColorMatrix();
        saturationMatrix.setSaturation(saturation);
        cm.postConcat(saturationMatrix);

        // Apply contrast and brightness
        float contrastScale = contrast;
        float brightnessOffset = brightness * 255.0f;
        // Contrast pivots on mid-grey. At contrast 1.5 the offset is -63.75, so 127.5 stays 127.5
        // while 200 becomes 236.25. Brightness adds brightness*255, for example +51 at 0.2.
        float contrastOffset = 0.5f * (1.0f - contrastScale) * 255.0f + brightnessOffset;

        ColorMatrix contrastMatrix = new ColorMatrix(new float[] {
            contrastScale, 0, 0, 0, contrastOffset,
            0, contrastScale, 0, 0, contrastOffset,
            0, 0, contrastScale, 0, contrastOffset,
            0, 0, 0, 1, 0
        });
        // The last row leaves alpha unchanged.
        cm.postConcat(contrastMatrix);

        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));

        canvas.drawBitmap(src, 0, 0, paint);
        return result;
    }

    /**
     * Create a downscaled preview bitmap for faster processing during real-time adjustments.
     * Scales down the bitmap if it's larger than MAX_PREVIEW_DIMENSION while maintaining aspect ratio.
     *
     * @param source The original full-resolution bitmap
     * @return A downscaled preview bitmap, or the original if already small enough
     */
    public static Bitmap createPreviewBitmap(Bitmap source) {
        // Returns source itself when no downscale is needed, so the caller must not recycle the
        // result as if it were a copy. A 4000 × 3000 image gives scale 0.2 and an 800 × 600
        // preview.
        if (source == null) {
            return null;
        }

        int width = source.getWidth();
        int height = source.getHeight();
        int maxDimension = Math.max(width, height);

        // If already small enough, return as-is
        if (maxDimension <= MAX_PREVIEW_DIMENSION) {
            return source;
        }

        // Calculate scale to fit within MAX_PREVIEW_DIMENSION
        float scale = (float) MAX_PREVIEW_DIMENSION / maxDimension;
        int previewWidth = Math.round(width * scale);
        int previewHeight = Math.round(height * scale);

        Log.d(TAG, "createPreviewBitmap: Downscaling from " + width + "x" + height +
              " to " + previewWidth + "x" + previewHeight);

        // Use high-quality filtering for best preview quality
        return Bitmap.createScaledBitmap(source, previewWidth, previewHeight, true);
    }
}
