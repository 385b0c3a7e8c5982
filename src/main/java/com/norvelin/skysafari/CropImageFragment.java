/*
 * Lets the user crop an image in a CropImageView, with optional rotation and an optional lock of
 * the crop frame to an aspect ratio, then hands the result to a listener. The caller fills
 * originalBitmap, and optionally trueOriginalBitmap, previousCropRect, orientation and listener,
 * before the view is created. onCreateView copies originalBitmap into workingBitmap, which the
 * rotate and restore buttons replace and redisplay. All buttons route through onClick, and rotate
 * and restore reapply the current aspect-ratio id so the frame matches the displayed image. Done
 * returns the crop rectangle and cropped image to the listener and then pops the fragment, while
 * cancel pops without calling it.
 */
package com.norvelin.skysafari;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.canhub.cropper.CropImageView;

public class CropImageFragment extends CustomTitleFragment implements View.OnClickListener {
    /**
     * Aspect-ratio ids, which are also used as the popup menu item ids and display order, so
     * findItem can look up currentAspectRatioId directly.
     */
    private static final int kAspectRatioOriginal = 0;
    private static final int kAspectRatioFree = 1;
    private static final int kAspectRatioSquare = 2;
    private static final int kAspectRatio3x2 = 3;
    private static final int kAspectRatio5x3 = 4;
    private static final int kAspectRatio4x3 = 5;
    private static final int kAspectRatio5x4 = 6;
    private static final int kAspectRatio7x5 = 7;
    private static final int kAspectRatio16x9 = 8;
    
    /**
     * Bitmap currently shown. It starts as originalBitmap, and each rotate or restore replaces it
     * rather than editing it.
     */
    private Bitmap workingBitmap;
    private CropImageView cropImageView;
    private SSImageView cropBt;
    private SSImageView rotateLeftBt;
    private SSImageView rotateRightBt;
    private SSImageView restoreBt;
    private SSButton cropDoneBtn;
    private SSButton cancelBtn;
    /**
     * Set by the caller before the view is created. If non-null, it is applied to the crop view
     * once, in a task posted to the view.
     */
    public Rect previousCropRect = null;
    
    // Aspect ratio menu management
    private int currentAspectRatioId = kAspectRatioOriginal;

    /**
     * Must be set before onCreateView, because it seeds workingBitmap and is the restore fallback
     * when trueOriginalBitmap is null.
     */
    public Bitmap originalBitmap;
    public Bitmap trueOriginalBitmap;  // Store the true original (never rotated)

    /**
     * Receives the cropped bitmap and its crop rectangle when Done is pressed, and is not called
     * on cancel.
     */
    public interface OnUpdateBitmapListener {
        void onUpdate(Bitmap result, Rect cropRect);
    };
    public OnUpdateBitmapListener listener = null;
    /**
     * Only the value 1 has an effect: it applies the rotate-left step once during onCreateView,
     * and 0 or any other value leaves the bitmap as loaded.
     */
    public int orientation = 0;

    /**
     * Maps an aspect-ratio id to CropImageView settings. Original uses the working bitmap's own
     * size, so a 4000x3000 bitmap locks the frame to 4000:3000, and a rotated bitmap's new size is
     * picked up when this runs again. Free unlocks the ratio without changing it, and an id
     * outside the nine cases changes nothing.
     */
    private void applyAspectRatio(int aspectRatioId) {
        switch (aspectRatioId) {
            case kAspectRatioOriginal:
                 cropImageView.setAspectRatio(workingBitmap.getWidth(),workingBitmap.getHeight());
                 cropImageView.setFixedAspectRatio(true);
                break;
            case kAspectRatioFree:
                cropImageView.setFixedAspectRatio(false);
                break;
            case kAspectRatioSquare:
                cropImageView.setAspectRatio(1, 1);
                cropImageView.setFixedAspectRatio(true);
                break;
            case kAspectRatio3x2:
                cropImageView.setAspectRatio(3, 2);
               cropImageView.setFixedAspectRatio(true);
               break;
            case kAspectRatio4x3:
                cropImageView.setAspectRatio(4, 3);
                cropImageView.setFixedAspectRatio(true);
                break;
            case kAspectRatio5x3:
                cropImageView.setAspectRatio(5, 3);
                cropImageView.setFixedAspectRatio(true);
                break;
            case kAspectRatio5x4:
                cropImageView.setAspectRatio(5, 4);
                cropImageView.setFixedAspectRatio(true);
                break;
            case kAspectRatio7x5:
                cropImageView.setAspectRatio(7, 5);
                cropImageView.setFixedAspectRatio(true);
                break;
            case kAspectRatio16x9:
                cropImageView.setAspectRatio(16, 9);
                cropImageView.setFixedAspectRatio(true);
                break;
        }
    }

    /**
     * Both rotations replace workingBitmap with a new bitmap from CameraUtil.rotate, using angles
     * of equal size and opposite sign, and callers must redisplay the result.
     */
    private void rotateToLeftWorkingBitmap() {
        workingBitmap = CameraUtil.rotate(workingBitmap, 90 * 45);
    }

    private void rotateToRightWorkingBitmap() {
        workingBitmap = CameraUtil.rotate(workingBitmap, -90 * 45);
    }

    /**
     * Builds a new ratio menu, anchored to the crop button, each time it opens.
     */
    private void showAspectRatioMenu() {
        PopupMenu popup = new PopupMenu(getActivity(), cropBt);
        
        // Add menu items
        final Menu menu = popup.getMenu();
        menu.add(0, kAspectRatioOriginal, 0, "Original");
        menu.add(0, kAspectRatioFree, 1, "Free");
        menu.add(0, kAspectRatioSquare, 2, "Square");
        menu.add(0, kAspectRatio3x2, 3, "3:2");
        menu.add(0, kAspectRatio5x3, 4, "5:3");
        menu.add(0, kAspectRatio4x3, 5, "4:3");
        menu.add(0, kAspectRatio5x4, 6, "5:4");
        menu.add(0, kAspectRatio7x5, 7, "7:5");
        menu.add(0, kAspectRatio16x9, 8, "16:9");

        // Makes group 0 exclusive so only one ratio shows as checked, namely the item whose id
        // equals currentAspectRatioId.
        menu.setGroupCheckable(0, true, true);
        menu.findItem(currentAspectRatioId).setChecked(true);

        // Handle item click
        popup.setOnMenuItemClickListener(item -> {
            // Remembers the choice so later rotations and the next menu opening reuse it, then
            // returns true to mark the click as handled.
            int selectedAspectRatio = item.getItemId();
            currentAspectRatioId = selectedAspectRatio;
            applyAspectRatio(currentAspectRatioId);
            return true;
        });
        
        popup.show();
    }

    @Override
    public void onClick( View target ) {
        // Buttons are told apart by identity. cancelBtn here is this class's own field, which
        // hides the inherited title-bar field of the same name.
        if( target == cropDoneBtn ) {
            if( listener != null ) {
                // Pass the crop rectangle back along with the cropped image
                Rect cropRect = cropImageView.getCropRect();
                // Return the cropped image
                Bitmap croppedBitmap = cropImageView.getCroppedImage();
                Log.d("CropImageFragment", "Done clicked - returning crop rect: " + cropRect);
                listener.onUpdate(croppedBitmap, cropRect);
            }
            CommonFragment.popFragment();
        } else if( target == cancelBtn ) {
            CommonFragment.popFragment();
        } else if( target == cropBt ) {
            showAspectRatioMenu();
        } else if( target == rotateLeftBt ) {
            rotateToLeftWorkingBitmap();
            // After a rotation the image is redisplayed and the ratio reapplied, since Original
            // depends on the new bitmap's dimensions.
            cropImageView.setImageBitmap(workingBitmap);
            applyAspectRatio(currentAspectRatioId);
        } else if( target == rotateRightBt ) {
            rotateToRightWorkingBitmap();
            cropImageView.setImageBitmap(workingBitmap);
            applyAspectRatio(currentAspectRatioId);
        } else if( target == restoreBt ) {
            // Restore prefers the never-rotated bitmap, falls back to originalBitmap, and resets
            // the ratio to Original.
            workingBitmap = (trueOriginalBitmap != null) ? trueOriginalBitmap : originalBitmap;
            cropImageView.setImageBitmap(workingBitmap);
            Log.d("CropImageFragment", "Restored to original - size: " + workingBitmap.getWidth() + "x" + workingBitmap.getHeight());
            currentAspectRatioId = kAspectRatioOriginal;
            applyAspectRatio(currentAspectRatioId);
        }
    }

    @Override
    public View onCreateView( LayoutInflater layoutInflater,
                              ViewGroup callerContainer,
                              Bundle savedInstance ) {
        mainView = layoutInflater.inflate(R.layout.fragment_crop_image, callerContainer, false);

        // Runs after inflation because the title-bar lookups search mainView; it also fills the
        // inherited doneBtn that is hidden below.
        installCustomTitle( SkySafariActivity.currentActivity.getString(R.string.crop_image_title));

        workingBitmap = originalBitmap;

        cropImageView = mainView.findViewById(R.id.cropImageView);
        cropBt = mainView.findViewById(R.id.cropBt);
        rotateLeftBt = mainView.findViewById(R.id.rotateLeftBt);
        rotateRightBt = mainView.findViewById(R.id.rotateRightBt);
        restoreBt = mainView.findViewById(R.id.restoreBt);
        cancelBtn = mainView.findViewById( R.id.cropImage_cancelBtn );
        cropDoneBtn = mainView.findViewById( R.id.cropImage_doneBtn );

        // Initially set original bitmap
        cropImageView.setImageBitmap(originalBitmap);

        // Apply previous crop rectangle if available
        if (previousCropRect != null) {
            // Set the crop rectangle after the view is ready
            cropImageView.post(new Runnable() {
                @Override
                public void run() {
                    cropImageView.setCropRect(previousCropRect);
                    Log.d("CropImageFragment", "Applied previous crop rect: " + previousCropRect);
                }
            });
        }
        
        // Apply the requested orientation
        if (orientation != 0)
        {
            if (orientation == 1) {
                rotateToLeftWorkingBitmap();
                cropImageView.setImageBitmap(workingBitmap);
            }
        }

        // set crop window change listener
        cropImageView.setOnCropWindowChangedListener(new CropImageView.OnSetCropWindowChangeListener() {
            // No action is needed on crop window changes, since the crop rectangle is read only
            // when Done is pressed.
            @Override
            public void onCropWindowChanged() {
            }
        });
        
        restoreBt.setOnClickListener(this);
        cropBt.setOnClickListener(this);
        rotateLeftBt.setOnClickListener(this);
        rotateRightBt.setOnClickListener(this);

        cropDoneBtn.setOnClickListener( this );
        cancelBtn.setOnClickListener(this);

        // Hides the inherited title-bar done button, since finishing goes through cropDoneBtn
        // instead.
        doneBtn.setVisibility(View.GONE);
        return mainView;
    }

}
