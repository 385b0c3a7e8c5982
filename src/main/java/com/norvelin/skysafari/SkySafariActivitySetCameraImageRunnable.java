/*
 * Packages a camera bitmap with its center RA and Dec, position angle and angular width. run then
 * turns the bitmap into a texture and passes a DeepSkyImageData describing it to
 * SkyChart.setTelescopeCameraImageOnGLThread.
 */
package com.norvelin.skysafari;

class SkySafariActivitySetCameraImageRunnable implements Runnable {
    final SkySafariActivity activity;
    final BitmapData bitmapData;
    final double imageCenterDec;
    final double imageCenterRA;
    final double imagePositionAngleRadians;
    final double imageWidthRadians;

    /**
     * The argument order differs from the field order: position angle and width come before RA and
     * Dec.
     */
    SkySafariActivitySetCameraImageRunnable(final SkySafariActivity activity, final BitmapData bitmapData, final double imagePositionAngleRadians, final double imageWidthRadians, final double imageCenterRA, final double imageCenterDec) {
        this.activity = activity;
        this.bitmapData = bitmapData;
        this.imagePositionAngleRadians = imagePositionAngleRadians;
        this.imageWidthRadians = imageWidthRadians;
        this.imageCenterRA = imageCenterRA;
        this.imageCenterDec = imageCenterDec;
    }

    public void run() {
        // GUILib converts the raw bytes into a texture handle, and the bitmap's width and height
        // are copied into TextureData.
        TextureData texture = new TextureData(GUILib.bitmapToGImageToGLTexture(this.bitmapData.bytes, this.bitmapData.width, this.bitmapData.height), this.bitmapData.width, this.bitmapData.height);
        DeepSkyImageData deepSkyImageData = new DeepSkyImageData();
        // object stays null because the image is placed by RA and Dec rather than attached to a
        // catalog object.
        deepSkyImageData.object = null;
        deepSkyImageData.positionAngle = this.imagePositionAngleRadians;
        // Scale is radians per texture pixel: an image 0.01 rad wide and 1000 px across gives
        // 0.00001 rad per pixel.
        deepSkyImageData.scale = this.imageWidthRadians / texture.width;
        deepSkyImageData.texture = texture;
        deepSkyImageData.width = texture.width;
        deepSkyImageData.height = texture.height;
        deepSkyImageData.ra = this.imageCenterRA;
        deepSkyImageData.dec = this.imageCenterDec;
        SkyChart.setTelescopeCameraImageOnGLThread(deepSkyImageData);
    }
}
