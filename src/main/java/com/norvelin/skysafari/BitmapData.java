package com.norvelin.skysafari;

import android.graphics.Bitmap;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Raw pixel bytes of a bitmap along with its dimensions.
 */
public class BitmapData {
    private static final String TAG = "BitmapData";
    public int width;
    public int height;
    public ByteBuffer bytes;
    
    /**
     * Copies the pixels of the given bitmap into a direct buffer.
     * @return The pixel data, or null if the bitmap is null or the copy fails.
     */
    public static BitmapData createBitmapDataFromBitmap(Bitmap bitmap) {
        // The buffer is sized for 4 bytes per pixel, so a 100x50 bitmap gets a 20,000-byte direct
        // buffer.
        final int bytesPerPixel = 4;
        if (bitmap == null) return null;
        try {
            BitmapData bitmapData = new BitmapData();
            bitmapData.width = bitmap.getWidth();
            bitmapData.height = bitmap.getHeight();
            
            bitmapData.bytes = ByteBuffer.allocateDirect(bitmapData.width * bitmapData.height * bytesPerPixel);
            try {
                bitmap.copyPixelsToBuffer(bitmapData.bytes);
            }
            catch (Exception e) {
                Log.i(TAG, "Exception thrown copying pixels to buffer");
                e.printStackTrace();
                return null;
            }

            return bitmapData;
        }
        catch (OutOfMemoryError ex) {
            ex.printStackTrace();
        }

        return null;
    }

}
