package com.norvelin.skysafari;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Allows for the user to pan the camera view up/down, left/right,
 * and pinch to zoom in/out.
 */
public class AlignmentScrollView extends ScrollView {

    private static final String TAG = "AlignmentScrollView";

    /**
     * Looked up once in onFinishInflate. It is null when no child has the camera frame id.
     */
    private FrameLayout frameLayout;

    /**
     * Cumulative pinch scale, clamped to 0.1 to 5.0 in onScale.
     */
    private float scaleFactor = 1.0f;

    private ScaleGestureDetector scaleDetector;

    private CameraController cameraController;

    /**
     * Offset from the frame's position to the finger's raw position at touch-down. Adding it back
     * while moving keeps the grabbed point under the finger.
     */
    float dX;
    float dY;

    /**
     * Set when a second finger lifts and cleared on the final ACTION_UP. While set, the remaining
     * finger does not drag the frame away from its grab point.
     */
    private boolean stayPut = false;

    /**
     * Offset shown to the user. When a camera controller is set it is in camera preview pixels;
     * otherwise it is frame pixels divided by scaleFactor.
     */
    float xOffset;
    float yOffset;

    public AlignmentScrollView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    public AlignmentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    public AlignmentScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    public AlignmentScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    /**
     * Returns the FrameLayout object that will be zoomed/panned.
     * @return a reference to the FrameLayout child
     */
    private FrameLayout getFrameLayout() {
        if (getChildCount() == 0) { return null; }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if ((child.getId() == R.id.skyBoxCamera_cameraFrameLayout) &&
                    (child instanceof FrameLayout)) {
                return (FrameLayout)child;
            }
        }
        return null;
    }

    /**
     * calculates the ratio of the FrameLayout width to the camera preview's height (keeping in mind the
     * two have opposite orientations), to be used when scaling a point in the camera preview's
     * coordinate system into the FrameLayout's coordinate system.
     * @return the ratio of frame layout width to camera preview height
     */
    public float cameraToFrameXMultiplier() {
        // Preview width and height are swapped because the preview and frame have opposite
        // orientations. For example, a frame 1080 wide over a preview 720 high gives 1.5.
        if (cameraController != null) {
            return frameLayout.getWidth() / (float) cameraController.getPreviewSize().height;
        } else { return 1.0f; }
    }

    /**
     * calculates the ratio of the FrameLayout height the camera preview's width (keeping in mind the
     * two have opposite orientations), to be used when scaling a point in the camera preview's
     * coordinate system to the FrameLayout 's coordinate system.
     * @return the ratio of frame layout height to camera preview width
     */
    public float cameraToFrameYMultiplier() {
        if (cameraController != null) {
            return frameLayout.getHeight() / (float) cameraController.getPreviewSize().width;
        } else { return 1.0f; }
    }

    /*canMove will set the scrollView to whether it can be moved or not.*/
    private boolean canMove = true;
    public void canMove(boolean input) {
        canMove = input;
    }

    public void clearCoordinatesTextView() {
        TextView coordinatesTextView = ((Activity)getContext()).findViewById(R.id.skyBoxCamera_coordinatesTextView);
        if (coordinatesTextView == null) return;
        coordinatesTextView.setText("");
    }

    /**
     * Limits the frame position to plus or minus half its width. For example, a width of 1000
     * allows -500 to 500.
     */
    public float constrainFrameX(float x) {
        float maxX = frameLayout.getWidth()/2f;
        float minX = -maxX;
        if (x > maxX)
            x = maxX;
        if (x < minX)
            x = minX;
        return x;
    }

    public float constrainFrameY(float y) {
        float maxY = frameLayout.getHeight()/2f;
        float minY = -maxY;
        if (y > maxY)
            y = maxY;
        if (y < minY)
            y = minY;
        return y;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        frameLayout = getFrameLayout();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Records the grab offset that ACTION_MOVE adds back to the raw finger position.
                dX = frameLayout.getX() - event.getRawX();
                dY = frameLayout.getY() - event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (frameLayout != null) {

                    if (!stayPut && canMove) {
                        float constrainedX = constrainFrameX(event.getRawX() + dX);
                        float constrainedY = constrainFrameY(event.getRawY() + dY);

                        frameLayout
                                .animate()
                                .x(constrainedX)
                                .y(constrainedY)
                                .setDuration(0)
                                .start();

                        //If the view is hosted in an Activity, update the coordinates display
                        //by calculating the new xOffset and yOffset
                        if (getContext() instanceof Activity) {

                            //We first get the xOffset and yOffset
                            xOffset = (frameLayout.getX()/scaleFactor);
                            yOffset = (frameLayout.getY()/scaleFactor);

                            if( cameraController != null) {
                                //Convert the offsets into the camera preview's coordinate system.
                                xOffset = xOffset*(1.0f/cameraToFrameXMultiplier());
                                // Converts the offset to preview pixels. For example, 150 frame
                                // pixels at a multiplier of 1.5 gives 100.
                                yOffset = yOffset*(1.0f/cameraToFrameYMultiplier());
                            }

                            updateCoordinatesDisplay();
                        }


                    }
                } else {
                    Log.e(TAG, "Error: No FrameLayout child to zoom/pan");
                }
                break;
            case MotionEvent.ACTION_UP:
                stayPut = false;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                stayPut = true;
                break;
            default:
                return false;
        }

        // Only events handled by the switch reach the scale detector, because the default case
        // returns first.
        scaleDetector.onTouchEvent(event);
        return true;
    }

    public void reset() {
        frameLayout.setX(0);
        frameLayout.setY(0);
        frameLayout.setScaleX(1);
        frameLayout.setScaleY(1);
        scaleFactor = 1.0f;
    }

    public void setCameraController(CameraController cameraController) {
        this.cameraController = cameraController;
    }

    /**
     * Sets the offset (represented by xOffset, yOffset) and adjusts
     * the position of the frame layout for that offset.
     * @param x the x component of the offset
     * @param y the y component of the offset
     */
    public void setOffset(int x, int y) {
        // x and y are in camera preview pixels. The frame goes to them times the multiplier and
        // the zoom, as a drag divides by both. For example, x = 100 at a multiplier of 1.5 and a
        // zoom of 1 places the frame at 150, clamped to half the frame width. Without a controller
        // the frame is not moved, but the text still updates.
        xOffset = x;
        yOffset = y;
        if (cameraController != null) {
            float constrainedX = constrainFrameX(xOffset * cameraToFrameXMultiplier() * scaleFactor);
            float constrainedY = constrainFrameY(yOffset * cameraToFrameYMultiplier() * scaleFactor);
            frameLayout.setX(constrainedX);
            frameLayout.setY(constrainedY);
        }
        updateCoordinatesDisplay();
    }

    /**
     * Shows the current offset in the coordinates text view, when the scrollview
     * is hosted in an Activity.
     */
    public void updateCoordinatesDisplay() {
        if (getContext() instanceof Activity) {
            TextView positionText = ((Activity) getContext()).findViewById(R.id.skyBoxCamera_coordinatesTextView);
            // Offsets are rounded to whole pixels for display.
            positionText.setText(String.format("(%.0f, %.0f)", xOffset, yOffset));
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            if (canMove) {
                scaleFactor *= detector.getScaleFactor();

                // Keeps the zoom between 0.1x and 5x, so repeated pinches cannot collapse or
                // overflow the frame.
                scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));

                if (frameLayout != null) {
                    frameLayout
                            .animate()
                            .scaleX(scaleFactor)
                            .scaleY(scaleFactor)
                            .setDuration(0)
                            .start();
                } else {
                    Log.e(TAG, "Error: No FrameLayout child to zoom/pan");
                }
            }
            return true;
        }
    }
}
