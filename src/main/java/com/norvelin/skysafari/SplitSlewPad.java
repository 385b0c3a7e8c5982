/*
 * A pair of on-screen slew pads, plus a tilt-to-slew toggle, that turn touches or device tilt into
 * start and stop calls on a telescope slew delegate. A left pad drives east/west, any other pad
 * drives north/south, and a tilt pad toggles a mode in which gravityChanged maps device pitch and
 * roll to slews. Each direction that is started is later stopped with a matching
 * handleMoveButton(direction, false) call. touch slews are held in currentMoveDirection and tilt
 * slews in the separate north/south and east/west fields. The scope settings' reverse flags swap
 * which half of a pad, or which tilt sign, maps to which direction.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.norvelin.skysafari.scope.ScopeSlewButtonDelegate;

public class SplitSlewPad extends View {

    /**
     * Receives every start and stop request and holds the tilt-to-slew on/off state. It must be
     * set before touch, gravity or, for a tilt pad, drawing calls reach this view, since those
     * paths dereference it without a null check.
     */
    ScopeSlewButtonDelegate slewButtonsDelegate;

    /**
     * Chooses the east/west pair of arrows and directions when true, and the north/south pair
     * otherwise.
     */
    boolean isLeftPad;
    /**
     * Marks this view as the tilt toggle: touches then only flip the mode on release, and one
     * centred icon is drawn instead of arrows.
     */
    boolean isTiltToSlew;

    private Paint tintPaint;
    private RectF rect;
    private RectF clipRect;

    private Drawable leftArrowDrawable;
    private Drawable rightArrowDrawable;
    private Drawable upArrowDrawable;
    private Drawable downArrowDrawable;
    private Drawable tiltToSlewDrawable;

    // Move direction codes: 1 and 2 for north/south, 4 and 8 for east/west, 0 for none
    private int currentMoveDirection;
    /**
     * Tilt slews keep one active direction per axis here, so north/south and east/west can run at
     * once and are stopped apart from touch slews.
     */
    private int currentMoveDirectionNS;
    private int currentMoveDirectionEW;

    private boolean ignoreTouch;
    /**
     * Rotation setting saved by startTiltToSlew and put back by stopTiltToSlew.
     */
    private boolean oldAllowRotation;
    /**
     * False from the start of tilt mode until the device is first seen within the threshold on
     * both axes; gravity updates slew nothing until then.
     */
    private boolean deviceLeveled;

    /**
     * The level-the-device prompt, kept so it is shown once and can be dismissed once the device
     * is level.
     */
    private AlertDialog alertMessage;

    /**
     * Tilt in degrees that must be passed on an axis before that axis slews; it is also the limit
     * below which both axes count as level.
     */
    private static float ANGLE_TO_START_SLEWING = 15;

    public SplitSlewPad(Context context) {
        super(context);
        init(context);
    }
    public SplitSlewPad(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SplitSlewPad(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Loads the arrow and tilt icons, tints them, and creates the rectangles and paint that onDraw
     * reuses, so drawing allocates nothing. Touch slewing starts with no direction active.
     */
    private void init(Context context) {
        leftArrowDrawable = context.getResources().getDrawable(R.drawable.arrow_left_01_default);
        rightArrowDrawable = context.getResources().getDrawable(R.drawable.arrow_right_01_default);
        upArrowDrawable = context.getResources().getDrawable(R.drawable.arrow_up_01_default);
        downArrowDrawable = context.getResources().getDrawable(R.drawable.arrow_down_01_default);
        tiltToSlewDrawable = context.getResources().getDrawable(R.drawable.tilt_to_slew);
        adjustScopeControlColor();

        rect = new RectF();
        clipRect = new RectF();
        tintPaint = new Paint();
        currentMoveDirection = Telescope.TEL_NO_DIRECTION;
    }

    /**
     * Multiplying each icon by the app tint colour recolours its opaque pixels while keeping
     * transparency; the invalidate makes the new tint show at once.
     */
    public void adjustScopeControlColor(){
        int color = AppActivity.getTintColor();
        leftArrowDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        rightArrowDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        upArrowDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        downArrowDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        tiltToSlewDrawable.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        invalidate();
    }

    /**
     * Leaves tilt mode when the telescope is no longer open, which also stops any tilt slews still
     * running.
     */
    public void connectionChanged(){
        if(slewButtonsDelegate.isTiltToSlewOn() && Telescope.isTelescopeOpen() == false){
            stopTiltToSlew();
        }
    }

    /**
     * Turns a sensor update into tilt slews. Pitch and roll come from fused orientation if both
     * gyroscope and magnetometer are up, or else from the accelerometer. They are mapped to
     * north/south and east/west tilt by screen rotation, held back until the device is level,
     * flipped by the reverse flags, and then compared with the threshold on each axis.
     */
    public void gravityChanged(SensorFusion sensorFusion){
        double tiltNS = 0;
        double tiltEW = 0;
        SkySafariActivity main = SkySafariActivity.currentInstance;
        float pitch;
        float roll;
        boolean hasHWFusionSupport = sensorFusion.gyroscopeInitialized && sensorFusion.magnetometerInitialized;
        if(hasHWFusionSupport){
            // Fused orientation is in radians; index 1 gives pitch and index 2 roll, both turned
            // to degrees.
            pitch = AstroLib.RAD_TO_DEG(sensorFusion.fusedOrientation[1]);
            roll = AstroLib.RAD_TO_DEG(sensorFusion.fusedOrientation[2]);
        }else{
            //old way of estimating tilt from acceleration.
            double[] g = new double[3];
            g[0] = sensorFusion.accelerometer[0];
            g[1] = sensorFusion.accelerometer[1];
            g[2] = sensorFusion.accelerometer[2];

            // Normalising gravity to unit length makes the result independent of its magnitude; an
            // all-zero reading divides by zero here.
            double norm_Of_g = Math.sqrt(g[0] * g[0] + g[1] * g[1] + g[2] * g[2]);
            g[0] /= norm_Of_g;
            g[1] /= norm_Of_g;
            g[2] /= norm_Of_g;

            roll =  (float)AstroLib.RAD_TO_DEG(Math.sin(g[0]))*-1;
            pitch =  (float)AstroLib.RAD_TO_DEG(Math.sin(g[1]))*-1;
        }

        // Screen rotation decides which sensor axis means north/south, because the sensor frame
        // turns with the device but the screen does not.
        Display display = ((WindowManager) main.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int rotation = display.getRotation();

        // Only the four listed pairings set tilt. Any other orientation and rotation pairing
        // leaves both at 0, which counts as level and stops any tilt slew.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            if(rotation == Surface.ROTATION_0){
                tiltNS = pitch;
                tiltEW = roll;
            }else if(rotation == Surface.ROTATION_180){
                tiltNS = -pitch;
                tiltEW = -roll;
            }
        } else {
            if(rotation == Surface.ROTATION_90){
                tiltNS = roll;
                tiltEW = -pitch;
            }else if(rotation == Surface.ROTATION_270){
                tiltNS = -roll;
                tiltEW = pitch;
            }
        }

        // Until the device has once been level, an alert asks the user to level it. When both axes
        // fall within 15 degrees, the flag is set and the alert closes, and the next update starts
        // slewing.
        if(deviceLeveled == false){
            if(Math.abs(tiltNS) > ANGLE_TO_START_SLEWING || Math.abs(tiltEW) > ANGLE_TO_START_SLEWING){
                if(alertMessage == null){
                    alertMessage = Utility.showAlertWithoutButtons(main, null, main.getString(R.string.skysafari_levelDevice), 0);
                    // If the user dismisses the prompt, tilt mode ends.
                    alertMessage.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            stopTiltToSlew();
                        }
                    });
                }
            }else{
                deviceLeveled = true;
                if (alertMessage != null) {
                    // The listener is removed before dismissing so this automatic close does not
                    // also end tilt mode.
                    alertMessage.setOnDismissListener(null);
                    alertMessage.dismiss();
                    alertMessage = null;
                }
            }
            return;
        }

        boolean reverseNS = SkySafariActivity.currentInstance.getSelectedScopeSettings().isScopeReverseNS();
        boolean reverseEW = SkySafariActivity.currentInstance.getSelectedScopeSettings().isScopeReverseEW();

        // Reversal flips the tilt sign, so the same physical tilt drives the opposite direction
        // for a scope set to reverse that axis.
        if(reverseNS){
            tiltNS = -tiltNS;
        }
        if(reverseEW){
            tiltEW = -tiltEW;
        }

        // Each axis has three bands. With threshold 15, a tiltNS of -20 gives north, +20 gives
        // south, and anything from -15 to 15 stops. When the band changes from south to north,
        // south is stopped first, then north started. Staying in the same band sends nothing, so
        // repeated updates do not re-send a start.
        if(tiltNS < -ANGLE_TO_START_SLEWING){
            if(currentMoveDirectionNS == Telescope.TEL_SOUTH_DIRECTION){
                slewButtonsDelegate.handleMoveButton(currentMoveDirectionNS, false);
                currentMoveDirectionNS = Telescope.TEL_NO_DIRECTION;
            }
            if(currentMoveDirectionNS == Telescope.TEL_NO_DIRECTION){
                currentMoveDirectionNS = Telescope.TEL_NORTH_DIRECTION;
                slewButtonsDelegate.handleMoveButton(Telescope.TEL_NORTH_DIRECTION, true);
            }
        }else if(tiltNS > ANGLE_TO_START_SLEWING){
            if(currentMoveDirectionNS == Telescope.TEL_NORTH_DIRECTION){
                slewButtonsDelegate.handleMoveButton(currentMoveDirectionNS, false);
                currentMoveDirectionNS = Telescope.TEL_NO_DIRECTION;
            }
            if(currentMoveDirectionNS == Telescope.TEL_NO_DIRECTION){
                currentMoveDirectionNS = Telescope.TEL_SOUTH_DIRECTION;
                slewButtonsDelegate.handleMoveButton(Telescope.TEL_SOUTH_DIRECTION, true);
            }
        }else{
            if(currentMoveDirectionNS != Telescope.TEL_NO_DIRECTION) {
                slewButtonsDelegate.handleMoveButton(currentMoveDirectionNS, false);
                currentMoveDirectionNS = Telescope.TEL_NO_DIRECTION;
            }
        }

        // Same three-band rule for east/west: below -15 gives west, above 15 gives east, and in
        // between stops.
        if(tiltEW < -ANGLE_TO_START_SLEWING){
            if(currentMoveDirectionEW == Telescope.TEL_EAST_DIRECTION){
                slewButtonsDelegate.handleMoveButton(currentMoveDirectionEW, false);
                currentMoveDirectionEW = Telescope.TEL_NO_DIRECTION;
            }
            if(currentMoveDirectionEW == Telescope.TEL_NO_DIRECTION){
                currentMoveDirectionEW = Telescope.TEL_WEST_DIRECTION;
                slewButtonsDelegate.handleMoveButton(Telescope.TEL_WEST_DIRECTION, true);
            }
        }else if(tiltEW > ANGLE_TO_START_SLEWING){
            if(currentMoveDirectionEW == Telescope.TEL_WEST_DIRECTION){
                slewButtonsDelegate.handleMoveButton(currentMoveDirectionEW, false);
                currentMoveDirectionEW = Telescope.TEL_NO_DIRECTION;
            }
            if(currentMoveDirectionEW == Telescope.TEL_NO_DIRECTION){
                currentMoveDirectionEW = Telescope.TEL_EAST_DIRECTION;
                slewButtonsDelegate.handleMoveButton(Telescope.TEL_EAST_DIRECTION, true);
            }
        }else{
            if(currentMoveDirectionEW != Telescope.TEL_NO_DIRECTION) {
                slewButtonsDelegate.handleMoveButton(currentMoveDirectionEW, false);
                currentMoveDirectionEW = Telescope.TEL_NO_DIRECTION;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The reverse flags read false when no activity instance exists yet, so the pad can draw
        // before one is set.
        boolean reverseNS = (SkySafariActivity.currentInstance != null && SkySafariActivity.currentInstance.getSelectedScopeSettings().isScopeReverseNS());
        boolean reverseEW = (SkySafariActivity.currentInstance != null && SkySafariActivity.currentInstance.getSelectedScopeSettings().isScopeReverseEW());

        // The rounded highlight rectangle extends 10 pixels past the inner edge of each pad. Those
        // corners fall outside the view, so only the outer corners show rounded.
        if(isLeftPad){
            rect.set(-10f, 0, getWidth(), getHeight());
        }else{
            rect.set(0f, 0, getWidth()+10, getHeight());
        }
        tintPaint.setAntiAlias(true);
        tintPaint.setStyle(Style.FILL);
        tintPaint.setARGB(0xcc,0,0,0);

        int red = Color.red(AppActivity.getTintColor());
        int green = Color.green(AppActivity.getTintColor());
        int blue = Color.blue(AppActivity.getTintColor());
        tintPaint.setARGB(0x33,red,green,blue);

        tintPaint.setStyle(Style.STROKE);

        tintPaint.setARGB(0xb2,red,green,blue);

        // Icons are centred at their intrinsic size. For example, a 200-pixel-wide view and a
        // 64-pixel icon give left = (200 - 64) / 2 = 68.
        if(isTiltToSlew){
            int width = tiltToSlewDrawable.getIntrinsicWidth();
            int height = tiltToSlewDrawable.getIntrinsicHeight();
            int left = (getWidth()-width)/2;
            int top = (getHeight()-height)/2;
            tiltToSlewDrawable.setBounds(left, top, left+width, top+height);
            tiltToSlewDrawable.draw(canvas);

            // While tilt mode is on, the whole pad is filled with a faint tint to show it is
            // active.
            if(slewButtonsDelegate.isTiltToSlewOn()){
                clipRect.set(0, 0, getWidth(), getHeight());
                canvas.clipRect(clipRect);
                tintPaint.setStyle(Style.FILL);
                tintPaint.setARGB(0x33, red, green, blue);
                canvas.drawRoundRect(rect, 10, 10, tintPaint);
            }
        }else{
            // Each arrow is centred within its half of the view. With a height of 300, height is
            // 150, and a 64-pixel arrow gets top 43 in the upper half and 193 in the lower half.
            int height = getHeight()/2;
            if(isLeftPad){
                int width = leftArrowDrawable.getIntrinsicWidth();
                int imgHeight = leftArrowDrawable.getIntrinsicHeight();
                int left = (getWidth()-width)/2;
                int top = (height-imgHeight)/2;
                leftArrowDrawable.setBounds(left, top, left+width, top+imgHeight);
                leftArrowDrawable.draw(canvas);

                width = rightArrowDrawable.getIntrinsicWidth();
                imgHeight = rightArrowDrawable.getIntrinsicHeight();
                left = (getWidth()-width)/2;
                top = (height-imgHeight)/2;
                top += height;
                rightArrowDrawable.setBounds(left, top, left+width, top+imgHeight);
                rightArrowDrawable.draw(canvas);

                // The half whose direction is active is highlighted. Its direction is worked out
                // from the reverse flag in the same way as in onTouchEvent, so the tinted half is
                // the half being pressed.
                if(currentMoveDirection == (reverseEW ? Telescope.TEL_WEST_DIRECTION : Telescope.TEL_EAST_DIRECTION)){
                    clipRect.set(0, 0, getWidth(), height);
                    canvas.clipRect(clipRect);
                    tintPaint.setStyle(Style.FILL);
                    tintPaint.setARGB(0x33, red, green, blue);
                    canvas.drawRoundRect(rect, 10, 10, tintPaint);
                }else if(currentMoveDirection == (reverseEW ? Telescope.TEL_EAST_DIRECTION : Telescope.TEL_WEST_DIRECTION)){
                    clipRect.set(0, height, getWidth(), getHeight());
                    canvas.clipRect(clipRect);
                    tintPaint.setStyle(Style.FILL);
                    tintPaint.setARGB(0x33, red, green, blue);
                    canvas.drawRoundRect(rect, 10, 10, tintPaint);
                }
            }else{
                int width = upArrowDrawable.getIntrinsicWidth();
                int imgHeight = upArrowDrawable.getIntrinsicHeight();
                int left = (getWidth()-width)/2;
                int top = (height-imgHeight)/2;
                upArrowDrawable.setBounds(left, top, left+width, top+imgHeight);
                upArrowDrawable.draw(canvas);

                width = downArrowDrawable.getIntrinsicWidth();
                imgHeight = downArrowDrawable.getIntrinsicHeight();
                left = (getWidth()-width)/2;
                top = (height-imgHeight)/2;
                top += height;
                downArrowDrawable.setBounds(left, top, left+width, top+imgHeight);
                downArrowDrawable.draw(canvas);

                if(currentMoveDirection == (reverseNS ? Telescope.TEL_SOUTH_DIRECTION : Telescope.TEL_NORTH_DIRECTION)){
                    clipRect.set(0, 0, getWidth(), height);
                    canvas.clipRect(clipRect);
                    tintPaint.setStyle(Style.FILL);
                    tintPaint.setARGB(0x33, red, green, blue);
                    canvas.drawRoundRect(rect, 10, 10, tintPaint);
                }else if(currentMoveDirection == (reverseNS ? Telescope.TEL_NORTH_DIRECTION : Telescope.TEL_SOUTH_DIRECTION)){
                    clipRect.set(0, height, getWidth(), getHeight());
                    canvas.clipRect(clipRect);
                    tintPaint.setStyle(Style.FILL);
                    tintPaint.setARGB(0x33, red, green, blue);
                    canvas.drawRoundRect(rect, 10, 10, tintPaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch events are always consumed by returning true, even while ignored, so no parent
        // view receives this gesture.
        super.onTouchEvent(event);

        if(ignoreTouch) {
            return true;
        }

        final int action = event.getAction();
        final int actionCode = action & MotionEvent.ACTION_MASK;

        boolean reverseNS = SkySafariActivity.currentInstance.getSelectedScopeSettings().isScopeReverseNS();
        boolean reverseEW = SkySafariActivity.currentInstance.getSelectedScopeSettings().isScopeReverseEW();

        // Only the first pointer's y is used: above the midline selects direction1 and below it
        // selects direction2.
        float y = event.getY(0);
        int height = getHeight()/2;
        int direction1 = Telescope.TEL_NO_DIRECTION;
        int direction2 = Telescope.TEL_NO_DIRECTION;

        if(isLeftPad){
            direction1 = reverseEW ? Telescope.TEL_WEST_DIRECTION : Telescope.TEL_EAST_DIRECTION;
            direction2 = reverseEW ? Telescope.TEL_EAST_DIRECTION : Telescope.TEL_WEST_DIRECTION;
        }else{
            direction1 = reverseNS ? Telescope.TEL_SOUTH_DIRECTION : Telescope.TEL_NORTH_DIRECTION;
            direction2 = reverseNS ? Telescope.TEL_NORTH_DIRECTION : Telescope.TEL_SOUTH_DIRECTION;
        }

        // On a tilt pad a press does nothing; the mode is toggled on release. If a direction is
        // already active, the press returns without starting another.
        if (actionCode == MotionEvent.ACTION_DOWN){
            if(isTiltToSlew){
                return true;
            }
            
            if(currentMoveDirection != Telescope.TEL_NO_DIRECTION){
                return true;
            }
            
            if(y < height){
                if(currentMoveDirection == direction1)
                    return true;
                if(currentMoveDirection != Telescope.TEL_NO_DIRECTION)
                    slewButtonsDelegate.handleMoveButton(currentMoveDirection, false);
                currentMoveDirection = direction1;
            }else{
                if(currentMoveDirection == direction2)
                    return true;
                if(currentMoveDirection != Telescope.TEL_NO_DIRECTION)
                    slewButtonsDelegate.handleMoveButton(currentMoveDirection, false);
                currentMoveDirection = direction2;
            }
            // Redraw before starting the slew so the highlight shows the new direction.
            invalidate();
            slewButtonsDelegate.handleMoveButton(currentMoveDirection, true);
        }else if (actionCode == MotionEvent.ACTION_MOVE) {
            if(isTiltToSlew){
                return true;
            }

            if(y < height){
                if(currentMoveDirection == direction1)
                    return true;
                if(currentMoveDirection != Telescope.TEL_NO_DIRECTION)
                    slewButtonsDelegate.handleMoveButton(currentMoveDirection, false);
                currentMoveDirection = direction1;
            }else{
                if(currentMoveDirection == direction2)
                    return true;
                if(currentMoveDirection != Telescope.TEL_NO_DIRECTION) {
                    slewButtonsDelegate.handleMoveButton(currentMoveDirection, false);
                }
                currentMoveDirection = direction2;
            }
            invalidate();
            slewButtonsDelegate.handleMoveButton(currentMoveDirection, true);
        }
        else if (actionCode == MotionEvent.ACTION_UP || actionCode == MotionEvent.ACTION_POINTER_UP) {
            // On release, a tilt pad flips tilt mode (on if off, off if on); an arrow pad skips
            // this. In both cases any touch slew is then stopped.
            if (!isTiltToSlew || slewButtonsDelegate.isTiltToSlewOn()) {
                if(isTiltToSlew){
                    stopTiltToSlew();
                }
            } else {
                startTiltToSlew();
            }
            if(currentMoveDirection != Telescope.TEL_NO_DIRECTION) {
                slewButtonsDelegate.handleMoveButton(currentMoveDirection, false);
                currentMoveDirection = Telescope.TEL_NO_DIRECTION;
                invalidate();
            }
        }
        else if (actionCode == MotionEvent.ACTION_CANCEL) {
            if(currentMoveDirection != Telescope.TEL_NO_DIRECTION) {
                slewButtonsDelegate.handleMoveButton(currentMoveDirection, false);
                currentMoveDirection = Telescope.TEL_NO_DIRECTION;
                invalidate();
            }
        }
        return true;
    }

    /**
     * While set, touch events are swallowed without starting or stopping any slew; a slew already
     * running keeps going until it is stopped elsewhere.
     */
    public void setIgnoreTouch(boolean ignore){
        this.ignoreTouch = ignore;
    }

    /**
     * The guard stops a second call from overwriting the saved rotation setting. Rotation is
     * locked because gravityChanged maps axes from the current rotation. Clearing deviceLeveled
     * makes the next gravity update ask for a level device before slewing.
     */
    void startTiltToSlew() {

        if (!slewButtonsDelegate.isTiltToSlewOn()) {
            oldAllowRotation = SkySafariActivity.currentInstance.settings.isAllowRotation();
            SkySafariActivity.currentInstance.settings.setAllowRotation(false);
            deviceLeveled = false;
            slewButtonsDelegate.setTiltToSlewOn(true);
            invalidate();
        }
    }

    /**
     * Restores rotation and stops both tilt axes only if the mode was on. The prompt is closed in
     * either case, with its listener removed first so closing it does not call back here.
     */
    void stopTiltToSlew(){

        if (slewButtonsDelegate.isTiltToSlewOn()) {
            slewButtonsDelegate.setTiltToSlewOn(false);
            SkySafariActivity.currentInstance.settings.setAllowRotation(oldAllowRotation);
            invalidate();

            if(currentMoveDirectionNS != Telescope.TEL_NO_DIRECTION) {
                slewButtonsDelegate.handleMoveButton(currentMoveDirectionNS, false);
                currentMoveDirectionNS = Telescope.TEL_NO_DIRECTION;
            }

            if(currentMoveDirectionEW != Telescope.TEL_NO_DIRECTION) {
                slewButtonsDelegate.handleMoveButton(currentMoveDirectionEW, false);
                currentMoveDirectionEW = Telescope.TEL_NO_DIRECTION;
            }
        }

        if(alertMessage != null) {
            alertMessage.setOnDismissListener(null);
            alertMessage.dismiss();
            alertMessage = null;
        }

    }
    
}
