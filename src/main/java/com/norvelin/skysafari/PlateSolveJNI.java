package com.norvelin.skysafari;

/**
 * JNI bridge to the native plate-solving library.
 */
public class PlateSolveJNI {

    /**
     * Called during a native solve to report progress as currentStep out of totalSteps for the
     * named stage.
     */
    public interface SolveProgressCallback {
        void onProgress(String stage, int currentStep, int totalSteps, String detail);
    }

    /**
     * Solve an image buffer for its sky coordinates.
     *
     * @param pixels image pixel buffer
     * @param width  image width
     * @param height image height
     * @param raHintDeg RA hint in degrees
     * @param decHintDeg Dec hint in degrees
     * @param pixelScale approximate pixel scale
     * @param datDir path to index .dat files
     * @param netDir path to .net quad files
     * @param starList star list
     * @param callback progress callback
     * @return the solution values
     */
    public static native double[] solveImageBuffer(
        int[] pixels, int width, int height,
        double raHintDeg, double decHintDeg, double pixelScale,
        String datDir, String netDir,
        String[] starList,
        SolveProgressCallback callback);

    /**
     * Cancel an in-progress solve.
     */
    public static native boolean cancelSolve(String outputPrefix, String tmpDir);
}
