/*
 * Callbacks for solving an image: an optional progress report by stage and status, and a required
 * completion call that carries either a Solution or an error.
 */
package com.norvelin.skysafari;

public interface ImageSolveListener {
    /**
     * Angles and field sizes are in radians; the defaults describe an unsolved, uncancelled
     * result.
     */
    class Solution {
        public boolean  solved      = false;
        public boolean  cancelled   = false;

        public double   raRad               = 0.0;
        public double   decRad              = 0.0;
        public double   orientationRad      = 0.0;
        public double   fieldWidthRad       = 0.0;
        public double   fieldHeightRad      = 0.0;
        public double   parity              = 0.0;
        public boolean  imageShouldBeFlippedHorizontally = false;
    }

    /**
     * Does nothing by default, so an implementer must supply only the completion callback.
     */
    default void imageSolving(String filename, int stage, int totalStages, String statusMessage) {

    }

    void imageSolving(String filename, Solution solution, Exception error);

}
