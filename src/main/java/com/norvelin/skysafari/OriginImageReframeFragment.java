/*
 * Lets the user pan an enlarged copy of the image under a crosshair to choose a new image center,
 * then sends that spot to the telescope as a center-target command. Entering the mode
 * (enableAdjustCameraCenter) hides the audio and target-info buttons, shows the crosshair and
 * replaces touchImageView with overdragImageView at 2x scale. Leaving it
 * (cancelAdjustCameraCenter) reverses this and recenters the views. refreshButtons, the toggle
 * handler and configuration changes all read the shared flag fineAdjustingScopeCenter to decide
 * which state to show, while subclasses supply the image, the extra buttons and the forced status.
 */
package com.norvelin.skysafari;

import android.animation.Animator;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.view.View;

import com.norvelin.skysafari.scope.Origin;
import com.norvelin.skysafari.scope.OriginApi;

public abstract class OriginImageReframeFragment extends ImageFragment {
    private static final String TAG = "ImageReframeFragment";

    /**
     * True only while the mode is fully active: enableAdjustCameraCenter sets it once the
     * crosshair is shown (after the fade when animated), and cancelling or recentering clears it.
     */
    protected boolean fineAdjustingScopeCenter;
    protected boolean isReframingEnabled;

    // controls
    protected OverdragImageView overdragImageView;
    protected CrosshairView crosshairView;
    protected SSButton centerHereButton;

    protected SSButton adjustCameraCenterButton;
    protected SSButton cameraFilterButton;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getActivity() == null) return;
        if (mainView == null) return;

        // Our overall view is the same, but if we're adjusting camera center then
        // we need to adjust the scroll view accordingly.
        boolean refreshingWhileFineAdjusting = fineAdjustingScopeCenter;

        // An active mode is torn down and rebuilt without animation so the overdrag view gets an
        // image rotated for the new orientation; teardown resets the offsets to 0.5, 0.5 and setup
        // rescales to 2x, so any pan the user made is lost.
        if (refreshingWhileFineAdjusting)
            cancelAdjustCameraCenter(false);

        if (refreshingWhileFineAdjusting)
            enableAdjustCameraCenter(false);

        refreshImageView();
        refreshButtons();
    }

    // MARK: - Monitoring

    void alignImageAndScrollViewCenters() {
        overdragImageView.setPresentOffset(0.5f, 0.5f);
    }

    abstract Bitmap imageForScopeStatus(int scopeStatus);

    // MARK: - Fine adjust scope center

    void calcImagingReCenterOffset(MutableDouble outOffsetX, MutableDouble outOffsetY) {
        // Copies the overdrag view's present offsets as they are; alignImageAndScrollViewCenters
        // sets them to 0.5, 0.5, which is the image center.
        outOffsetX.value = (overdragImageView.getPresentOffsetX());
        outOffsetY.value = (overdragImageView.getPresentOffsetY());
    }

    void calcImagingReCenterOffsetWithOrientation(MutableDouble outOffsetX, MutableDouble outOffsetY) {
        // In portrait the axes are exchanged and one is mirrored: a present offset of (0.3, 0.6)
        // gives offsetX 0.6 and offsetY 1.0 - 0.3 = 0.7, while landscape passes it through as
        // (0.3, 0.6).
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // When in portrait orientation, offsetX & offsetY are swapped & flipped
            calcImagingReCenterOffset(outOffsetY, outOffsetX);
            outOffsetY.value = 1.0 - outOffsetY.value;
        } else {
            calcImagingReCenterOffset(outOffsetX, outOffsetY);
        }
    }

    void cancelAdjustCameraCenter(boolean animated) {
        // Cleared first so that refreshButtons below already shows the default buttons; the scroll
        // reset and refresh run at once, while with animation the view swap in setupUIForDefault
        // waits until the crosshair has faded out.
        fineAdjustingScopeCenter = false;

        if (animated) {
            crosshairView.animate().alpha(.0f).setDuration(350).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    setupUIForDefault(); // do this here, where it's visible.
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        } else {
            setupUIForDefault();
        }

        setupScrollViewToDefault();

        refreshButtons();
    }

    protected abstract void collapseCameraOptions();

    protected abstract SSButton getAudioButton();

    protected abstract SSButton getTargetInfoButton();

    /**
     * The animated path fades out the audio and target-info buttons and fades in the crosshair
     * over 350 ms; the flag, overdrag setup and refreshes wait until the crosshair fade ends, so
     * until then the screen is treated as default.
     */
    void enableAdjustCameraCenter(boolean animated) {
        if (animated) {
            getAudioButton().animate().alpha(.0f).setDuration(350).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    getAudioButton().setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            getTargetInfoButton().animate().alpha(.0f).setDuration(350).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    getTargetInfoButton().setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            crosshairView.animate().alpha(1.0f).setDuration(350).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    crosshairView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    fineAdjustingScopeCenter = true;

                    setupScrollViewForFineAdjust(imageForScopeStatus(Origin.StateEnum.IDLE));
                    refreshImageView();
                    refreshButtons();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        } else {
            getAudioButton().setVisibility(View.INVISIBLE);
            getTargetInfoButton().setVisibility(View.INVISIBLE);

            crosshairView.setVisibility(View.VISIBLE);

            // Reaches the same end state as the animated path at once; onConfigurationChanged
            // relies on this.
            fineAdjustingScopeCenter = true;

            setupScrollViewForFineAdjust(imageForScopeStatus(Origin.StateEnum.IDLE));
            refreshImageView();
            refreshButtons();
        }
    }

    protected abstract SSButton getExpandCollapseButton();

    protected abstract SSButton getCaptureImageButton();

    // MARK: - Controls

    void recenterCameraHereButtonTapped() {
        MutableDouble offsetX = new MutableDouble();
        offsetX.value = 0.5;
        MutableDouble offsetY = new MutableDouble();
        offsetY.value = 0.5;

        // Both holders are overwritten with the dragged position, oriented for the current screen,
        // and sent as the center-target offsets.
        calcImagingReCenterOffsetWithOrientation(offsetX, offsetY);
        OriginApi.TaskControllerRunCenterTargetCommandPayload request = new OriginApi.TaskControllerRunCenterTargetCommandPayload();
        request.setOffsetX(offsetX.value);
        request.setOffsetY(offsetY.value);

        request.send();

        // temporarily ignore any image arriving before Center Target is finished
        fineAdjustingScopeCenter = false;
        // Forces the idle status for the UI and clears the current image before the crosshair
        // fades out and the default views return.
        setForcedTempStatusForUI(Origin.StateEnum.IDLE);

        setImage(null);
        cancelAdjustCameraCenter(true);
    }

    @Override
    void refreshButtons() {
        // Returns early when detached, because getString on a fragment without an activity throws
        // IllegalStateException; each control is null-checked since any of them can be null here.
        if (getActivity() == null) return;
        boolean isFineAdjusting = fineAdjustingScopeCenter;

        if (isFineAdjusting) {
            if (centerHereButton != null)
                centerHereButton.setVisibility(View.VISIBLE);
            if (getCaptureImageButton() != null)
                getCaptureImageButton().setVisibility(View.GONE);
            collapseCameraOptions();
            if (getExpandCollapseButton() != null)
                getExpandCollapseButton().setEnabled(false);
            if (adjustCameraCenterButton != null)
                adjustCameraCenterButton.setText(getString(R.string.imagereframe_end_reframe));
            if (doneBtn != null)
                doneBtn.setVisibility(View.GONE);
        } else {
            if (centerHereButton != null)
                centerHereButton.setVisibility(View.GONE);
            if (getCaptureImageButton() != null)
                getCaptureImageButton().setVisibility(View.VISIBLE);
            if (getExpandCollapseButton() != null)
                getExpandCollapseButton().setEnabled(true);
            if (adjustCameraCenterButton != null)
                adjustCameraCenterButton.setText(getString(R.string.imagereframe_reframe));
            if (doneBtn != null)
                doneBtn.setVisibility(View.VISIBLE);
        }
    }

    protected abstract void setForcedTempStatusForUI(int tempForcedStatus);

    // MARK: - UI updates

    void setupScrollViewForFineAdjust(Bitmap origImage) {
        // A null image returns before any view changes; the bitmap is rotated to fit the screen,
        // which is why a configuration change rebuilds it.
        if (origImage == null) return;
        overdragImageView.setImageBitmap(ImageFragment.getImageRotatedToFitScreen(origImage));
        overdragImageView.setAllowOverDrag(true);

        overdragImageView.setVisibility(View.VISIBLE);
        touchImageView.setVisibility(View.INVISIBLE);

        // Delay a bit before we set panel scale.
        Utility.runAfterDelay(new Runnable() {
            @Override
            public void run() {
                // Applied 10 ms later, after the bitmap and visibility changes above;
                // setupUIForDefault later puts the scale back to 1.
                overdragImageView.setPresentScale(2f);
            }
        }, 10);
    }

    void setupScrollViewToDefault()
    {
        // Resets the normal view's zoom to 1 and the overdrag offsets to the center, so the next
        // reframe starts centered.
        touchImageView.setZoom(1.0f);
        alignImageAndScrollViewCenters();
    }

    void setupUIForDefault() {
        crosshairView.setVisibility(View.GONE);
        // Alpha is restored to full after hiding, so the crosshair and the faded buttons are
        // opaque when next shown.
        crosshairView.setAlpha(1.0f);

        getAudioButton().setAlpha(1.0f);
        getTargetInfoButton().setAlpha(1.0f);

        overdragImageView.setAllowOverDrag(false);
        overdragImageView.setPresentScale(1.0f);

        touchImageView.setVisibility(View.VISIBLE);
        overdragImageView.setVisibility(View.GONE);
    }

    String statusStringForReFrame() {
        // Empty when detached; otherwise reports the current offsets, oriented the same way as the
        // command sent by recenterCameraHereButtonTapped.
        if (getActivity() == null) return "";
        MutableDouble offsetX = new MutableDouble();
        offsetX.value = 0.5;
        MutableDouble offsetY = new MutableDouble();
        offsetY.value = 0.5;

        calcImagingReCenterOffsetWithOrientation(offsetX, offsetY);

        return String.format(getString(R.string.imagereframe_recenter_at_image), offsetX.value, offsetY.value);
    }

    // MARK: - IBActions

    void adjustCameraCenterButtonTouched() {
        // Uses the flag to choose between leaving and entering the mode, both animated.
        if (fineAdjustingScopeCenter) {
            cancelAdjustCameraCenter(true);
        } else {
            enableAdjustCameraCenter(true);
        }
    }
}
