// Plain stand-in for the HGDialV2 dial library (HGDialInfo), with only the member this app calls
// (FocuserControlFragment). It carries the dial's state to the IHGDial callbacks.
package com.WarwickWestonWright.HGDialV2;

public class HGDialInfo {

    double gestureAngle;

    /**
     * The dial's rotation in turns, clockwise positive and not wrapped: a full clockwise turn of
     * the finger around the centre adds 1.0.
     */
    public double getGestureAngle() {
        return gestureAngle;
    }
}
