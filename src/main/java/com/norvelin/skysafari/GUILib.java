/*
 * Native entry points for TIFF loading, pixel upload to a texture and host-name lookup; @Keep
 * stops shrinkers removing them.
 */
package com.norvelin.skysafari;

import android.graphics.Bitmap;

import androidx.annotation.Keep;

import java.nio.ByteBuffer;

@Keep public class GUILib {
    @Keep public static native Bitmap readTiffFile(String path);
    @Keep public static native int bitmapToGImageToGLTexture(ByteBuffer pixels, int width, int height);
    @Keep public static native long GHostNameToIPAddress(String hostName);
}
