/*
 * An image view that fits its bitmap to the view, then lets the user pinch-zoom between 1x and 4x
 * and drag the zoomed image, with the matrix translation clamped after each change. onTouch feeds
 * events to a ScaleGestureDetector, whose listener scales the shared Matrix, and also applies drag
 * deltas itself. putToScreen sets the scale-1 fit and records the fitted size in
 * originalWidth/originalHeight. Every scale or drag path reads that fitted size and ends in
 * fittedTranslation. Callers can also set the scale, read or set the view position as a 0..1
 * fraction of the image, and allow over-dragging.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class OverdragImageView extends SSImageView implements View.OnTouchListener, GestureDetector.OnGestureListener,
        GestureDetector.OnDoubleTapListener{
    private final String TAG="OverdragImageView";
    /**
     * DRAG is set on touch down, ZOOM when a pinch begins, and NONE on a secondary pointer up.
     * Moves are applied only in DRAG or ZOOM.
     */
    private enum ZoomMode
    {
        NONE,
        DRAG,
        ZOOM
    }
    private ZoomMode zoomMode;
    private ScaleGestureDetector myScaleDetector;
    private GestureDetector myGestureDetector;
    private Context myContext;
    private Matrix myMatrix;
    /**
     * Zoom relative to the fitted size, kept between minimumScale and maximumScale by onScale. A
     * value of 1 means the image is shown as putToScreen fitted it.
     */
    private float presentScale;
    private float minimumScale;
    private float maximumScale;
    /**
     * Size of the image at scale 1 after fitting, in view pixels. Multiplied by presentScale, it
     * gives the current content size.
     */
    private float originalWidth;
    private float originalHeight;
    /**
     * View size taken from the last onMeasure, used for fitting, pivots and clamping.
     */
    private float mViewedWidth;
    private float mViewedHeight;
    private PointF lastPoint;
    private PointF startPoint;
    private float[] matrixValue;
    /**
     * When true, the clamp lets the image move until its edges reach the view centre, instead of
     * stopping at the view edges.
     */
    private boolean mAllowOverDrag;

    /**
     * All three constructors set the same defaults: scale 1 within 1..4, no drag mode and no
     * over-drag.
     */
    public OverdragImageView(Context context){
        super(context);

        presentScale=1;
        minimumScale=1;
        maximumScale=4;
        originalWidth=0;
        originalHeight=0;
        mViewedWidth=0;
        mViewedHeight=0;
        lastPoint=new PointF();
        startPoint=new PointF();
        zoomMode=ZoomMode.NONE;
        mAllowOverDrag=false;
        constructionDetails(context);
    }

    public OverdragImageView(Context context, AttributeSet attrs){
        super(context, attrs);

        presentScale=1;
        minimumScale=1;
        maximumScale=4;
        originalWidth=0;
        originalHeight=0;
        mViewedWidth=0;
        mViewedHeight=0;
        lastPoint=new PointF();
        startPoint=new PointF();
        zoomMode=ZoomMode.NONE;
        mAllowOverDrag=false;
        constructionDetails(context);
    }

    public OverdragImageView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);

        presentScale=1;
        minimumScale=1;
        maximumScale=4;
        originalWidth=0;
        originalHeight=0;
        mViewedWidth=0;
        mViewedHeight=0;
        lastPoint=new PointF();
        startPoint=new PointF();
        zoomMode=ZoomMode.NONE;
        mAllowOverDrag=false;
        constructionDetails(context);
    }

    /**
     * Switches the view to MATRIX scale type so myMatrix controls all drawing, and routes touches
     * to this view's onTouch.
     */
    private void constructionDetails(Context context){
        super.setClickable(true);
        myContext=context;
        myScaleDetector=new ScaleGestureDetector(context,new ScalingListener());
        myMatrix=new Matrix();
        matrixValue=new float[10];
        setImageMatrix(myMatrix);
        setScaleType(ImageView.ScaleType.MATRIX);
        myGestureDetector=new GestureDetector(context,this);
        setOnTouchListener(this);
    }

    /**
     * Re-running constructionDetails replaces the matrix with a fresh identity and resets the
     * detectors, so a new bitmap never inherits the old zoom. putToScreen then refits the image.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap){
        super.setImageBitmap(bitmap);
        constructionDetails(myContext);
        putToScreen();
    }

    public boolean onTouch(View v, MotionEvent event){
        // The scale detector sees each event first, so onScaleBegin can switch zoomMode to ZOOM
        // before the switch statement below runs.
        myScaleDetector.onTouchEvent(event);
        myGestureDetector.onTouchEvent(event);
        PointF currentPoint=new PointF(event.getX(),event.getY());

        Display display=getDisplay();
        ViewGroup.LayoutParams layoutParams=getLayoutParams();
        // Whenever the layout params differ from the display size, they are set to it.
        if ((layoutParams.width!=display.getWidth())||(layoutParams.height!=display.getHeight()))
        {
            layoutParams.width=display.getWidth();
            layoutParams.height=display.getHeight();
            setLayoutParams(layoutParams);
        }
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                lastPoint.set(currentPoint);
                startPoint.set(lastPoint);
                zoomMode=ZoomMode.DRAG;
                break;

            case MotionEvent.ACTION_MOVE:

                if ((zoomMode!=ZoomMode.ZOOM) && (zoomMode!=ZoomMode.DRAG))
                    break;
                float deltaX=currentPoint.x-lastPoint.x;
                float deltaY=currentPoint.y-lastPoint.y;
                // The drag delta is applied unchanged; fittedTranslation then pulls the result
                // back inside the allowed range.
                float fixTransX=getFixDragTrans(deltaX,mViewedWidth,originalWidth*presentScale);
                float fixTransY=getFixDragTrans(deltaY,mViewedHeight,originalHeight*presentScale);
                myMatrix.postTranslate(fixTransX,fixTransY);
                fittedTranslation();
                lastPoint.set(currentPoint.x,currentPoint.y);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                zoomMode=ZoomMode.NONE;
                break;
        }
        setImageMatrix(myMatrix);
        // Returns false, so the touch is not reported as consumed by this listener.
        return false;
    }

    private class ScalingListener extends ScaleGestureDetector.SimpleOnScaleGestureListener{
        public boolean onScaleBegin(ScaleGestureDetector detector){
            zoomMode=ZoomMode.ZOOM;
            return true;
        }

        public boolean onScale(ScaleGestureDetector detector){
            Log.d(TAG,"onScale "+presentScale+" "+detector.getScaleFactor());
            float tempScale=presentScale;
            float mScaleFactor=detector.getScaleFactor();
            // Example: at scale 3.5 a factor of 1.5 gives 5.25, which clamps to 4, so the factor
            // actually applied becomes 4/3.5 ≈ 1.143.
            presentScale=presentScale*mScaleFactor;
            // Clamp the scale and only apply the part that reaches the limit
            if (presentScale>maximumScale)
            {
                presentScale=maximumScale;
                mScaleFactor=maximumScale/tempScale;
            }
            else if (presentScale<minimumScale)
            {
                presentScale=minimumScale;
                mScaleFactor=minimumScale/tempScale;
            }

            // While the content is no larger than the view in either dimension, scaling pivots on
            // the view centre. Otherwise it pivots on the pinch focus point.
            if ((originalWidth*presentScale<=mViewedWidth) || (originalHeight*presentScale<=mViewedHeight))
                myMatrix.postScale(mScaleFactor,mScaleFactor,mViewedWidth/2,mViewedHeight/2);
            else
                myMatrix.postScale(mScaleFactor,mScaleFactor,detector.getFocusX(),detector.getFocusY());
            fittedTranslation();

            return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec,int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        mViewedWidth=MeasureSpec.getSize(widthMeasureSpec);
        mViewedHeight=MeasureSpec.getSize(heightMeasureSpec);
        // Refits only at scale 1, so a remeasure does not discard the user's zoom.
        if (presentScale==1)
            putToScreen();
    }

    private void putToScreen(){
        presentScale=1;
        Drawable draw=this.getDrawable();
        int intrinsicWidth,intrinsicHeight;
        // With no drawable or a zero intrinsic size, the method returns after resetting
        // presentScale and leaves the matrix unchanged.
        if ((draw==null)||(draw.getIntrinsicWidth()==0)||(draw.getIntrinsicHeight()==0))
            return;
        else
        {
            intrinsicWidth=draw.getIntrinsicWidth();
            intrinsicHeight=draw.getIntrinsicHeight();
        }

        float scaleX=mViewedWidth/(float)intrinsicWidth;
        float scaleY=mViewedHeight/(float)intrinsicHeight;
        // The smaller ratio fits the whole image. Example: a 1000x800 view and a 500x500 image
        // give ratios 2 and 1.6, so the scale is 1.6 and the image is drawn at 800x800.
        float scale=Math.min(scaleX,scaleY);

        myMatrix.setScale(scale,scale);

        // Center the fitted image in the view
        float heightSpace=mViewedHeight-(scale*intrinsicHeight);
        float widthSpace=mViewedWidth-(scale*intrinsicWidth);
        float redundantYSpace=(heightSpace/2);
        float redundantXSpace=(widthSpace/2);
        // In that example the spare width is 200, so 100 goes on each side and originalWidth
        // becomes 800, the fitted width.
        originalWidth=mViewedWidth-2*redundantXSpace;
        originalHeight=mViewedHeight-2*redundantYSpace;

        myMatrix.postTranslate(redundantXSpace,redundantYSpace);
        setImageMatrix(myMatrix);
    }

    /**
     * Returns delta unchanged; the size arguments are not used.
     */
    private float getFixDragTrans(float delta,float viewSize,float contentSizeX){
        return delta;
    }

    // Returns the correction that keeps the translation within the allowed range
    private float getFittedTranslation(float delta,float viewSize,float contentSize){
        float maxTrans,minTrans;

        // With over-drag, a 1000-wide view and 2000-wide content, translation may range from -1500
        // to 500, letting either image edge reach the view centre.
        if (mAllowOverDrag){
            maxTrans=viewSize/2;
            minTrans=maxTrans-contentSize;
        }
        else{
            // Without over-drag, content smaller than the view stays fully inside it. Larger
            // content must cover the view: for a 1000-wide view and 2000-wide content, the range
            // is -1000 to 0.
            if (contentSize<=viewSize)
            {
                minTrans=0;
                maxTrans=viewSize-contentSize;
            }
            else
            {
                maxTrans=0;
                minTrans=viewSize-contentSize;
            }
        }

        // The return value is the correction to add. A translation of 50 against a maximum of 0
        // returns -50.
        if (delta<minTrans)
            return -delta+minTrans;
        if (delta>maxTrans)
            return -delta+maxTrans;
        return 0;
    }

    /**
     * Reads the current matrix translation and post-translates by whatever correction is needed on
     * each axis. It runs after every scale, drag and offset change.
     */
    private void fittedTranslation(){
        myMatrix.getValues(matrixValue);
        float transX=matrixValue[Matrix.MTRANS_X];
        float transY=matrixValue[Matrix.MTRANS_Y];
        float fixTransX=getFittedTranslation(transX,mViewedWidth,originalWidth*presentScale);
        float fixTransY=getFittedTranslation(transY,mViewedHeight,originalHeight*presentScale);
        if ((fixTransX!=0)||(fixTransY!=0))
            myMatrix.postTranslate(fixTransX,fixTransY);
    }

    void setAllowOverDrag(boolean allowOverDrag){
        mAllowOverDrag=allowOverDrag;
    }
    
    /**
     * When the scale is still 1, the view is first refitted so the scale starts from a clean fit.
     */
    void setPresentScale(float newScale){
        if (presentScale==1)
            putToScreen();
        Log.d(TAG,"setPresentScale: "+mViewedWidth+" "+mViewedHeight);
        // The factor is relative, so going from 2 to 3 applies 1.5 around the view centre. Unlike
        // onScale, newScale is applied without the 1..4 limits.
        float scaleFactor=newScale/presentScale;
        presentScale=newScale;
        myMatrix.postScale(scaleFactor,scaleFactor,mViewedWidth/2,mViewedHeight/2);
        fittedTranslation();
        setImageMatrix(myMatrix);
    }

    float getPresentOffsetX() {

        float inset=0;
        myMatrix.getValues(matrixValue);
        float width=originalWidth*presentScale;
        inset=(width-mViewedWidth)/2;
        // The result simplifies to (viewWidth/2 - transX) / contentWidth, the fraction of the
        // image width at the view's centre. With a 1000 view, 2000 content and transX 0, it is
        // 0.25; with transX -500, it is 0.5.
        float amount=1-((float)((matrixValue[Matrix.MTRANS_X]+inset)/width+0.5));
        Log.d(TAG,"getPresentOffsetX = "+matrixValue[Matrix.MTRANS_X]+" "+amount+" "+mViewedWidth+" "+originalWidth*presentScale);

        // The fraction is clamped to 0..1, since an over-dragged image can put the view centre
        // beyond an image edge.
        return Float.min(1,Float.max(amount,0));
    }

    float getPresentOffsetY() {

        float inset=0;float width=originalHeight*presentScale;
        inset=(width-mViewedHeight)/2;
        // Same formula as getPresentOffsetX, applied to the vertical axis.
        myMatrix.getValues(matrixValue);float amount=1-((matrixValue[Matrix.MTRANS_Y]+inset)/width+0.5f);
        Log.d(TAG,"getPresentOffsetY = "+matrixValue[Matrix.MTRANS_Y]+" "+amount+" "+mViewedHeight+" "+originalHeight*presentScale);

        return Float.min(1,Float.max(amount,0));
    }

    void setPresentOffset(float offsetX,float offsetY){
        // Out-of-range offsets are ignored. The offset is absolute, matching the getters, and
        // the resulting translation is clamped.
        if ((offsetX<0)||(offsetX>1)||(offsetY<0)||(offsetY>1))
            return;
        float width=originalWidth*presentScale;
        float height=originalHeight*presentScale;
        myMatrix.getValues(matrixValue);
        // Inverts the getter: the target translation is viewWidth/2 - offset*width. The difference
        // from the current translation is then applied. Example: offset 0.25, width 2000 and view
        // 1000 give a target of 0.
        float xDisplacement=(0.5f-offsetX)*width-(width-mViewedWidth)/2-matrixValue[Matrix.MTRANS_X];
        float yDisplacement=(0.5f-offsetY)*height-(height-mViewedHeight)/2-matrixValue[Matrix.MTRANS_Y];
        myMatrix.postTranslate(xDisplacement,yDisplacement);
        fittedTranslation();
        setImageMatrix(myMatrix);
    }

    /**
     * Every gesture callback returns false or does nothing. The GestureDetector is fed events but
     * does not change zoom or position.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
