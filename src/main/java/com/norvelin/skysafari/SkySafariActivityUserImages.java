package com.norvelin.skysafari;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import com.norvelin.skysafari.scparse.SkyObjectHashMap;
import com.norvelin.skysafari.scparse.SkyObjectImage;
import com.norvelin.skysafari.scparse.SkyObjectImageArrayMgr;
import com.norvelin.skysafari.scparse.UserData;

import java.util.ArrayList;

/**
 * Handles all user image related functionality including texture management,
 * image loading, bitmap processing, and integration with SkyChart rendering.
 *
 * This extension manages the display and manipulation of user-imported
 * astronomical images in the star chart.
 */
public class SkySafariActivityUserImages implements SkySafariActivityExtension
{
    private static final String TAG = "UserImages";
    /**
     * Static guard so the image-data handler is registered at most once per process.
     */
    private static boolean loadedUserImageCallback = false;
    
    /**
     * Upper limit, in pixels, for the longer side of an uploaded texture.
     */
    private static final int MAX_TEXTURE_SIZE = 1024;
    
    @Override
    public void onCreate(SkySafariActivity activity) {
    }
    
    /**
     * Add the callback that will receive loaded user image data.
     * Only the first call has any effect.
     */
    public static void addUserImageDataLoadCallback() {
        if (!loadedUserImageCallback) {
            loadedUserImageCallback = true;
            
            // Set up JNI callback to receive image data when loaded
            SkyChart.setLoadUserImageDataLoadHandler(true);
        }
    }
    
    /**
     * Displays a SkyObjectImage inside SkyChart
     * This method displays the image inside or around a sky object and takes a best guess on a good field angle to show
     * associated coordinates of view is either the image's center or the associated sky object's location
     * @param skyObjectImage the image to be displayed inside sky chart
     */
    public static void displaySkyObjectImageInSkyChart(SkyObjectImage skyObjectImage) {
        // Does nothing for a null image or one without placement info. The field is 1.5 times the
        // larger image side, kept between 10 arcminutes (0.0029 rad) and 60 degrees (pi/3). A 2
        // degree image gives a 3 degree field, and a 1 arcminute image is raised to 10 arcminutes.
        if (skyObjectImage != null && skyObjectImage.hasEnoughInfoToBePlacedInTheSky()) {
            // We know the image is legit. We can set the SkyChart state to show the image
            
            // Enable the fact that we want to display user images in SkyChart
            SkyChart.setDrawUserImages(true);
            
            // Make sure we update the set of user images we know of in SkyChart
            updateDisplayedUserImagesFromSCParseData();
            
            // ensure there's some room in the sky chart when showing the image
            double radiansFOV = 1.5 * Math.max(skyObjectImage.getWidthRadians(), skyObjectImage.getHeightRadians());
            
            // keep the field angle between about 10 arcminutes and 60 degrees
            radiansFOV = Math.max(0.0029088820866564813, Math.min(1.0471975511963334, radiansFOV));
            
            // Set the field angle
            SkyChart.setFieldAngle(radiansFOV);
            
            // We now have the right field angle set. Next is to set the center correctly.
            SkyObjectHashMap sciDetail = skyObjectImage.getSkyObjectHashMap();
            if (sciDetail != null) {
                SkyObjectID sPopID = sciDetail.getSkyObjectID();
                // A valid object ID takes priority over the image coordinates. The method returns
                // even when no activity exists, and then the chart center is left unchanged.
                if (!SkyObjectID.isNullSkyObjectID(sPopID)) {
                    // we have a valid ID
                    if (SkySafariActivity.currentInstance != null) {
                        // ask to display this object first if at all possible
                        SkySafariActivity.currentInstance.centerObject(sPopID, true);
                    }
                    return;
                }
            }
            
            // if we got here. We'll do this one the hard way
            double raJ2k = skyObjectImage.getCenterRaJ2000();
            double decJ2k = skyObjectImage.getCenterDecJ2000();
            // Converts RA/Dec in radians to a unit vector. Example: RA 0, Dec 0 gives (1, 0, 0),
            // and Dec pi/2 gives (0, 0, 1).
            double cdec = Math.cos(decJ2k);
            
            // Set the chart center to the right place
            SkyChart.setChartCenter(new XYZ(cdec * Math.cos(raJ2k),
                                            cdec * Math.sin(raJ2k),
                                            Math.sin(decJ2k)));
            if (SkySafariActivity.currentInstance != null)
                SkySafariActivity.currentInstance.centerCoordsChanged();
        }
    }
    
    /**
     * Loads user image data from a SkyObjectImage into a GL texture.
     * This handles bitmap loading, processing, and texture upload in a structured way.
     *
     * @param uuid The unique identifier of the SkyObjectImage to load
     */
    public static void loadUserImageDataToTexture(String uuid, float scale) {
        // Returns silently when there is no chart view. An unknown UUID is logged and ignored.
        if (SkySafariActivity.currentInstance == null || SkySafariActivity.currentInstance.chartView == null)
            return;
        
        // First we need to find the SkyObjectImage with this UUID
        SkyObjectImage skyObjectImage = SkyObjectImageArrayMgr.getArrayMgrForCurrentUser().findWithIdentifierInLoadedobjects(uuid);
        if (skyObjectImage == null) {
            Log.e(TAG, "loadUserImageDataToTexture: Could not find SkyObjectImage with UUID: " + uuid);
            return;
        }
        
        // Load the image data asynchronously
        skyObjectImage.loadImageDataWithCallback(SkySafariActivity.currentInstance, (success, bitmap) -> {
            if (success && bitmap != null) {
                // Create texture data on the GL thread
                if (SkySafariActivity.currentInstance != null &&
                    SkySafariActivity.currentInstance.chartView != null &&
                    SkySafariActivity.currentInstance.chartView.renderer != null) {
                    
                    // Process bitmap for optimal texture use
                    boolean flipHorizontally = skyObjectImage.isFlippedHorizontally();
                    
                    // Processing may recycle the original bitmap, so only processedBitmap is used
                    // from here on.
                    Bitmap processedBitmap = processImageForTexture(bitmap, flipHorizontally);
                    
                    // The texture upload runs on the GL thread via queueEvent.
                    SkySafariActivity.currentInstance.chartView.queueEvent(() -> {
                        // Create bitmap data from the bitmap
                        BitmapData imageBmd = BitmapData.createBitmapDataFromBitmap(processedBitmap);
                        if (imageBmd != null) {
                            int name = GUILib.bitmapToGImageToGLTexture(imageBmd.bytes, imageBmd.width, imageBmd.height);
                            TextureData texData = new TextureData(name, imageBmd.width, imageBmd.height);
                            
                            // Create the user deep sky image data
                            UserDeepSkyImageData uDeepSkyData = skyObjectImage.createUserDeepSkyImageData();
                            uDeepSkyData.imageData.setTexture(texData);
                            uDeepSkyData.imageData.width = texData.width;
                            uDeepSkyData.imageData.height = texData.height;
                            // Radians per texture pixel, taken from the processed width, so
                            // downscaling keeps the angular size. Example: a 0.01 rad wide image
                            // in a 1024 px texture gives about 9.77e-6 rad per pixel.
                            double radSidePerPixel = skyObjectImage.getWidthRadians() / texData.width;
                            uDeepSkyData.imageData.scale = (float)radSidePerPixel;
                            
                            // Notify JNI that the data is ready
                            SkyChart.userImageDataLoadFinished(uuid, uDeepSkyData);
                        } else {
                            Log.e(TAG, "loadUserImageDataToTexture [GL]: Failed to create bitmap data for image: " + uuid);
                        }
                        
                        // The bitmap is no longer needed once it has been uploaded
                        if (!processedBitmap.isRecycled()) {
                            processedBitmap.recycle();
                        }
                    });
                } else {
                    Log.w(TAG, "loadUserImageDataToTexture: activity or chartView became null after bitmap load");
                }
            } else {
                Log.e(TAG, "loadUserImageDataToTexture: Failed to load image data for: " + uuid);
            }
        });
    }
    
    /**
     * Processes a bitmap for optimal texture use in OpenGL.
     * Handles scaling and horizontal flipping as needed.
     */
    private static Bitmap processImageForTexture(Bitmap sourceBitmap, boolean flipHorizontally) {
        int originalWidth = sourceBitmap.getWidth();
        int originalHeight = sourceBitmap.getHeight();
        
        // Calculate if we need to scale
        float scale = 1.0f;
        // Scales the image so the longer side is at most 1024 while keeping the aspect ratio.
        // Example: 4096x2048 gives scale 0.25, which is 1024x512. Smaller images are never
        // enlarged.
        if (originalWidth > MAX_TEXTURE_SIZE || originalHeight > MAX_TEXTURE_SIZE) {
            float scaleX = (float) MAX_TEXTURE_SIZE / originalWidth;
            float scaleY = (float) MAX_TEXTURE_SIZE / originalHeight;
            scale = Math.min(scaleX, scaleY);
        }
        
        // If no processing needed, return original
        if (!flipHorizontally && scale >= 1.0f) {
            // Returns the same instance when nothing needs to change. Otherwise the source is
            // recycled below, so callers must not reuse the bitmap they passed in.
            return sourceBitmap;
        }
        
        // Create transformation matrix
        Matrix matrix = new Matrix();
        
        // Apply scaling if needed
        if (scale < 1.0f) {
            matrix.postScale(scale, scale);
        }
        
        // Apply horizontal flip if needed
        if (flipHorizontally) {
            // The mirror is posted after the scale, so its pivot is half of the scaled width.
            matrix.postScale(-1.0f, 1.0f, (originalWidth * scale) / 2.0f, 0.0f);
        }
        
        // Calculate new dimensions
        int newWidth = Math.round(originalWidth * scale);
        int newHeight = Math.round(originalHeight * scale);
        
        // Create the transformed bitmap
        Bitmap transformedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, 
                                                      originalWidth, originalHeight, 
                                                      matrix, true);
        
        // Clean up source if it's different and not needed anymore
        if (transformedBitmap != sourceBitmap && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
        
        return transformedBitmap;
    }
    
    /**
     * Public utility method that hands SkyChart the user's images that have
     * image data, or clears them when user images are not drawn.
     */
    public static void updateDisplayedUserImagesFromSCParseData() {
        ChartView chartViewLocal = (SkySafariActivity.currentInstance != null) ? 
            SkySafariActivity.currentInstance.chartView : null;
        
        // Returns early without a renderer, and also when neither image import nor camera control
        // is enabled.
        if (chartViewLocal == null || chartViewLocal.renderer == null) {
            Log.w(TAG, "updateDisplayedUserImagesFromSCParseData: chartView is null, skipping");
            return;
        }
        
        // We only do this in our right cases
        if (!SkySafariApp.DOES_IMAGE_IMPORT &&
            !SkySafariApp.DOES_CAMERA_CONTROL) {
            return;
        }
        
        boolean drawUserImages = SkyChart.getDrawUserImages();
        Log.d(TAG, "updateDisplayedUserImagesFromSCParseData: drawUserImages=" + drawUserImages);
        
        // Filled on the calling thread and read on the GL thread. When user images are off it
        // stays empty, so the GL pass only clears.
        ArrayList<SkyObjectImage> skyObjectImagesWithData = new ArrayList<>();
        
        if (drawUserImages)
        {
            // We must call this so incoming image data will get routed on to JNI
            addUserImageDataLoadCallback();
            ArrayList<SkyObjectImage> allSkyObjectImages = UserData.currentUserData().getSkyObjectImages();
            Log.d(TAG, "updateDisplayedUserImagesFromSCParseData: total images=" + allSkyObjectImages.size());
            
            // Get images that have data (no need to wait - we'll use callback approach when loading)
            for (SkyObjectImage sio : allSkyObjectImages)
            {
                if (sio.imageDataAvailable())
                {
                    skyObjectImagesWithData.add(sio);
                }
            }
            Log.d(TAG, "updateDisplayedUserImagesFromSCParseData: images with data=" + skyObjectImagesWithData.size());
        }

        // Queue on GL thread
        chartViewLocal.queueEvent(() -> {
            // Always clear existing image data first
            SkyChart.clearUserDeepSkyImage();
            Log.d(TAG, "updateDisplayedUserImagesFromSCParseData [GL]: cleared, processing " + skyObjectImagesWithData.size() + " images");
            
            // Only re-add textures and display flags if there are displayable images
            if (!skyObjectImagesWithData.isEmpty())
            {
                // Availability is checked again on the GL thread. Images whose data is gone by
                // then are skipped.
                for (SkyObjectImage sio : skyObjectImagesWithData)
                {
                    // Only load the image textures if we have some and there's image data available
                    if ( sio.imageDataAvailable() )
                    {
                        String uuid = sio.getUUID();
                        
                        // Ask the SkyChartJNI to display this image if it should.
                        if ( sio.isDisplay() )
                        {
                            // Ask SkyChart to add this image to what it draws
                            SkyChart.addUserDeepSkyImage(uuid, sio.createUserDeepSkyImageData());
                        }
                        else
                        {
                            // Hidden images are removed by UUID in addition to the general clear
                            // above.
                            SkyChart.removeUserDeepSkyImage(uuid);
                        }
                    }
                }
            }
        });
    }
}
