/*
 * Defines what the app needs from an external camera: connection and device-state tracking,
 * capture control, status text, and callbacks for images, status and solve results. Required
 * operations are abstract, while optional ones are default methods that throw
 * UnsupportedOperationException. The capability queries use reflection through
 * doesClassOverrideDefaultMethod to see whether the implementing class itself overrides those
 * defaults, so callers can check a capability before calling the matching method.
 */
package com.norvelin.skysafari;

import android.graphics.Bitmap;

import com.norvelin.skysafari.scparse.EquipmentSettings;

import java.lang.reflect.Method;
import java.util.HashMap;

public interface CameraProtocol {

    void beginCapture( CameraCallback callback);

    String busyStatusForUI();

    void cancelBusyOperation( CameraCallback callback);

    boolean isConnecting();
    boolean isConnected();

    /**
     * Returns true for abstract interface methods, since every implementation has them, and for
     * default methods only when clazz itself declares the override. For example, if X overrides
     * takeSnapshot and Y extends X without redeclaring it, getMethod on Y finds X's method, so Y
     * gives false.
     */
    static boolean doesClassOverrideDefaultMethod(Class<?> clazz, String methodName, Class<?>... parameterTypes) {
        // Throws IllegalArgumentException before any lookup when clazz does not implement this
        // interface.
        if (!CameraProtocol.class.isAssignableFrom(clazz)) {
            throw new IllegalArgumentException(clazz.getName() + " does not implement " + CameraProtocol.class.getName());
        }
        try {
            // getMethod finds only public methods with exactly these parameter types, so a wrong
            // name or a float where the interface has double throws NoSuchMethodException and
            // gives false.
            Method defaultMethod = CameraProtocol.class.getMethod(methodName, parameterTypes);
            if (defaultMethod.isDefault()) {
                // is default method
                return clazz.getMethod(methodName, parameterTypes).getDeclaringClass().equals(clazz);

            } else {
                return true;
            }
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    // optional operations; a camera that supports one overrides its default

    default void astrometrySolveWithApproximateRA(double approximateRA, double approximateDec, double approximateErrorRadius, float settleTime, float exposureTimeSeconds) {
        throw new UnsupportedOperationException("astrometrySolveWithApproximateRA is not supported by this camera implementation.");
    }

    default boolean cameraCanAstrometrySolve() {
        // The five parameter types must match the declaration exactly, or the lookup fails and
        // this returns false.
        return doesClassOverrideDefaultMethod( this.getClass(), "astrometrySolveWithApproximateRA", double.class, double.class, double.class, float.class, float.class );
    }

    default boolean cameraAllowsPauseResume() {
        // Both pauseCapture and resumeCapture must be overridden; one alone gives false.
        return  ( doesClassOverrideDefaultMethod( this.getClass(), "pauseCapture", CameraCallback.class)
            &&  doesClassOverrideDefaultMethod( this.getClass(), "resumeCapture", CameraCallback.class));
    }

    default boolean cameraAllowsSnapshot() {
        return doesClassOverrideDefaultMethod(this.getClass(), "takeSnapshot", CameraEndCaptureCallback.class );
    }

    default boolean cameraAllowsStop() {
        // Requires overrides of both endCapture and cancelCapture.
        return (doesClassOverrideDefaultMethod(this.getClass(), "endCapture", CameraEndCaptureCallback.class)
            && doesClassOverrideDefaultMethod( this.getClass(), "cancelCapture", CameraCallback.class));
    }


    default boolean cameraCanResumeCapture() {
        return doesClassOverrideDefaultMethod(this.getClass(), "resumeCapture", CameraCallback.class);
    }

    /**
     * No reflection check here: unless overridden, this throws rather than returning false.
     */
    default boolean cameraSnapShotAvailable() {
        throw new UnsupportedOperationException("cameraSnapShotAvailable is not supported by this camera implementation.");
    }

    default void cancelCapture(CameraCallback callback) {
        throw new UnsupportedOperationException("cancelCapture is not supported by this camera implementation.");
    }

    void disconnect();

    default void endCapture( CameraEndCaptureCallback callback) {
        throw new UnsupportedOperationException("endCapture is not supported by this camera implementation.");
    }

   EquipmentSettings getEquipmentSettings();

    default float getExposureTimeInSecs() {
        throw new UnsupportedOperationException("getExposureTimeInSecs is not supported by this camera implementation.");
    }
    String getNameForUI();

    ConnectedDevice.DeviceState getNextDeviceState();

    default int getStackCount() {
        throw new UnsupportedOperationException("getStackCount is not supported by this camera implementation.");
    }
    ConnectedDevice.DeviceState getState();
    boolean isWaitingForNextDeviceState();
    default void pauseCapture( CameraCallback callback) {
        throw new UnsupportedOperationException("pauseCapture is not supported by this camera implementation.");
    }
    default void resumeCapture( CameraCallback callback) {
        throw new UnsupportedOperationException("resumeCapture is not supported by this camera implementation.");
    }
    void setCameraImageCallback(CameraImageCallback callback);
    default void setCameraImageSolveCallback( CameraSolveCallback callback) {
        throw new UnsupportedOperationException("setCameraImageSolveCallback is not supported by this camera implementation.");
    }
    void setCameraStatusCallback(CameraStatusCallback callback);
    void shutdown();

    void startup(boolean startImmediatelyIfCoolingComplete, CameraCallback callback);

    ConnectedDevice.DeviceState stateForUI();
    String statusStringForDeviceState(ConnectedDevice.DeviceState state);
    void startWaitingForNextDeviceState( ConnectedDevice.DeviceState state);
    void stopWaitingForNextDeviceState();

    default void takeSnapshot( CameraEndCaptureCallback callback ) {
        throw new UnsupportedOperationException("takeSnapshot is not supported by this camera implementation.");
    }

    interface CameraSolveCallback {
        void onComplete(
            double raEstimate,
            double decEstimate,
            double widthDegsEstimate,
            boolean raEmpty,
            Exception e
        );
    }
    interface CameraEndCaptureCallback {
        void onComplete(Bitmap image, String LSTUTC8601String, String RAANGLE, HashMap<String,Object> locationAndAltitude, Exception e);
    }
    interface CameraImageCallback {
        void onComplete( Bitmap image, Exception e);
    }
    interface CameraStatusCallback {
        void onComplete( ConnectedDevice.DeviceState state, Exception e);
    }
    interface CameraCallback {
        void onComplete( Exception e);
    }

}
