package com.norvelin.skysafari;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Fuses the device's accelerometer, magnetometer and gyroscope into one orientation. The
 * accelerometer and magnetometer give an absolute but noisy orientation; the gyroscope gives a
 * smooth but drifting one. A complementary filter follows the gyroscope and pulls slowly toward
 * the absolute orientation, so the result is both smooth and drift-free.
 * <p>
 * fusedOrientation holds azimuth, pitch and roll in radians, as SensorManager.getOrientation gives
 * them; the azimuth is corrected by the magnetic declination, so it is measured from true north.
 * rotationMatrix is the matching 4x4 device-to-world rotation. Without a gyroscope the absolute
 * orientation is used as it is; without a magnetometer only the accelerometer reading (gravity)
 * is meaningful.
 */
public class SensorFusion implements SensorEventListener {

    /**
     * Told after each sensor reading has been taken in (and fusedOrientation and rotationMatrix
     * updated where possible), on the thread that delivers sensor events (the main thread).
     */
    public interface Listener {
        void orientationChanged(SensorFusion sensorFusion);
    }

    /** Weight kept by the gyroscope orientation at each step; the rest comes from the compass. */
    static final float FILTER_COEFFICIENT = 0.98f;
    private static final float NS_TO_S = 1.0f / 1000000000.0f;
    private static final float EPSILON = 0.000000001f;

    /** Latest raw readings. */
    public final float[] accelerometer = new float[3];
    public final float[] magnetometer = new float[3];
    public final float[] gyroscope = new float[3];

    /** Azimuth (true north), pitch and roll in radians. */
    public final float[] fusedOrientation = new float[3];
    /** 4x4 rotation matrix for fusedOrientation. */
    public final float[] rotationMatrix = new float[16];

    public boolean accelerometerInitialized;
    public boolean magnetometerInitialized;
    public boolean gyroscopeInitialized;

    private final SensorManager sensorManager;
    private Listener listener;
    private boolean registered;

    /** East-of-north declination of the magnetic field here, in radians. */
    private float magneticDeclination;

    /** Orientation from the accelerometer and magnetometer (magnetic north). */
    private final float[] accMagOrientation = new float[3];
    private final float[] accMagRotation = new float[9];
    private boolean haveAccMagOrientation;

    /** Orientation integrated from the gyroscope (magnetic north). */
    private final float[] gyroOrientation = new float[3];
    private float[] gyroMatrix = new float[9];
    private long gyroTimestamp;

    public SensorFusion(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        android.opengl.Matrix.setIdentityM(rotationMatrix, 0);
        setIdentity(gyroMatrix);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Starts listening to the sensors the device has. Calling it again while started does
     * nothing.
     */
    public void start() {
        if (registered || sensorManager == null)
            return;
        registered = true;
        Sensor accel = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnet = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        Sensor gyro = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        if (accel != null)
            sensorManager.registerListener(this, accel, SensorManager.SENSOR_DELAY_GAME);
        if (magnet != null)
            sensorManager.registerListener(this, magnet, SensorManager.SENSOR_DELAY_GAME);
        if (gyro != null)
            sensorManager.registerListener(this, gyro, SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * Stops listening. The next start begins the fusion afresh.
     */
    public void stop() {
        if (!registered)
            return;
        registered = false;
        if (sensorManager != null)
            sensorManager.unregisterListener(this);
        accelerometerInitialized = false;
        magnetometerInitialized = false;
        gyroscopeInitialized = false;
        haveAccMagOrientation = false;
        gyroTimestamp = 0;
    }

    /**
     * Sets the magnetic declination (radians, east positive) added to the compass azimuth.
     */
    public void setMagneticDeclination(float declination) {
        magneticDeclination = declination;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                System.arraycopy(event.values, 0, accelerometer, 0, 3);
                accelerometerInitialized = true;
                updateAccMagOrientation();
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                System.arraycopy(event.values, 0, magnetometer, 0, 3);
                magnetometerInitialized = true;
                updateAccMagOrientation();
                break;
            case Sensor.TYPE_GYROSCOPE:
                System.arraycopy(event.values, 0, gyroscope, 0, 3);
                integrateGyroscope(event.timestamp);
                break;
            default:
                return;
        }
        fuse();
        if (listener != null)
            listener.orientationChanged(this);
    }

    /** Absolute orientation from gravity and the magnetic field, once both have been read. */
    private void updateAccMagOrientation() {
        if (!accelerometerInitialized || !magnetometerInitialized)
            return;
        if (SensorManager.getRotationMatrix(accMagRotation, null, accelerometer, magnetometer)) {
            SensorManager.getOrientation(accMagRotation, accMagOrientation);
            haveAccMagOrientation = true;
        }
    }

    /**
     * Turns the angular speed since the last gyroscope event into a rotation and applies it to the
     * gyroscope orientation. The first event after the absolute orientation is known only starts
     * the clock, from that orientation.
     */
    private void integrateGyroscope(long timestamp) {
        if (!haveAccMagOrientation)
            return;

        if (!gyroscopeInitialized) {
            gyroMatrix = matrixFromOrientation(accMagOrientation);
            System.arraycopy(accMagOrientation, 0, gyroOrientation, 0, 3);
            gyroscopeInitialized = true;
            gyroTimestamp = timestamp;
            return;
        }

        float dT = (timestamp - gyroTimestamp) * NS_TO_S;
        gyroTimestamp = timestamp;
        if (dT <= 0)
            return;

        float[] deltaVector = new float[4];
        float axisX = gyroscope[0];
        float axisY = gyroscope[1];
        float axisZ = gyroscope[2];
        float omegaMagnitude = (float) Math.sqrt(axisX * axisX + axisY * axisY + axisZ * axisZ);
        if (omegaMagnitude > EPSILON) {
            axisX /= omegaMagnitude;
            axisY /= omegaMagnitude;
            axisZ /= omegaMagnitude;
        }
        float thetaOverTwo = omegaMagnitude * dT / 2.0f;
        float sinThetaOverTwo = (float) Math.sin(thetaOverTwo);
        float cosThetaOverTwo = (float) Math.cos(thetaOverTwo);
        deltaVector[0] = sinThetaOverTwo * axisX;
        deltaVector[1] = sinThetaOverTwo * axisY;
        deltaVector[2] = sinThetaOverTwo * axisZ;
        deltaVector[3] = cosThetaOverTwo;

        float[] deltaMatrix = new float[9];
        SensorManager.getRotationMatrixFromVector(deltaMatrix, deltaVector);
        gyroMatrix = multiply(gyroMatrix, deltaMatrix);
        SensorManager.getOrientation(gyroMatrix, gyroOrientation);
    }

    /**
     * Combines the two orientations: mostly the gyroscope one, pulled toward the compass one. Each
     * angle is blended on the short way round, so a step across +-180 degrees does not swing the
     * result the long way.
     */
    private void fuse() {
        float[] orientation = new float[3];
        if (gyroscopeInitialized && haveAccMagOrientation) {
            for (int i = 0; i < 3; i++)
                orientation[i] = blendAngles(gyroOrientation[i], accMagOrientation[i], FILTER_COEFFICIENT);
            // The gyroscope continues from the fused result, which removes its drift.
            gyroMatrix = matrixFromOrientation(orientation);
            System.arraycopy(orientation, 0, gyroOrientation, 0, 3);
        } else if (haveAccMagOrientation) {
            System.arraycopy(accMagOrientation, 0, orientation, 0, 3);
        } else {
            return;
        }

        fusedOrientation[0] = normalizeAngle(orientation[0] + magneticDeclination);
        fusedOrientation[1] = orientation[1];
        fusedOrientation[2] = orientation[2];

        float[] m = matrixFromOrientation(fusedOrientation);
        rotationMatrix[0] = m[0]; rotationMatrix[1] = m[1]; rotationMatrix[2] = m[2]; rotationMatrix[3] = 0;
        rotationMatrix[4] = m[3]; rotationMatrix[5] = m[4]; rotationMatrix[6] = m[5]; rotationMatrix[7] = 0;
        rotationMatrix[8] = m[6]; rotationMatrix[9] = m[7]; rotationMatrix[10] = m[8]; rotationMatrix[11] = 0;
        rotationMatrix[12] = 0; rotationMatrix[13] = 0; rotationMatrix[14] = 0; rotationMatrix[15] = 1;
    }

    /** Weighted mean of two angles (radians) taken along the shorter arc between them. */
    static float blendAngles(float a, float b, float weightOfA) {
        double diff = normalizeAngle(b - a);
        return normalizeAngle((float) (a + (1.0 - weightOfA) * diff));
    }

    /** The same angle in -pi..pi. */
    static float normalizeAngle(float angle) {
        double a = angle;
        while (a > Math.PI) a -= 2 * Math.PI;
        while (a < -Math.PI) a += 2 * Math.PI;
        return (float) a;
    }

    /**
     * Rotation matrix (3x3, row-major) for an azimuth, pitch and roll as getOrientation gives
     * them, so that getOrientation(matrixFromOrientation(o)) returns o.
     */
    static float[] matrixFromOrientation(float[] o) {
        float[] xM = new float[9];
        float[] yM = new float[9];
        float[] zM = new float[9];

        float sinX = (float) Math.sin(o[1]);
        float cosX = (float) Math.cos(o[1]);
        float sinY = (float) Math.sin(o[2]);
        float cosY = (float) Math.cos(o[2]);
        float sinZ = (float) Math.sin(o[0]);
        float cosZ = (float) Math.cos(o[0]);

        // about the x axis (pitch)
        xM[0] = 1.0f; xM[1] = 0.0f; xM[2] = 0.0f;
        xM[3] = 0.0f; xM[4] = cosX; xM[5] = sinX;
        xM[6] = 0.0f; xM[7] = -sinX; xM[8] = cosX;

        // about the y axis (roll)
        yM[0] = cosY; yM[1] = 0.0f; yM[2] = sinY;
        yM[3] = 0.0f; yM[4] = 1.0f; yM[5] = 0.0f;
        yM[6] = -sinY; yM[7] = 0.0f; yM[8] = cosY;

        // about the z axis (azimuth)
        zM[0] = cosZ; zM[1] = sinZ; zM[2] = 0.0f;
        zM[3] = -sinZ; zM[4] = cosZ; zM[5] = 0.0f;
        zM[6] = 0.0f; zM[7] = 0.0f; zM[8] = 1.0f;

        // rotation order is y, x, z (roll, pitch, azimuth)
        float[] resultMatrix = multiply(xM, yM);
        return multiply(zM, resultMatrix);
    }

    static float[] multiply(float[] a, float[] b) {
        float[] result = new float[9];
        for (int row = 0; row < 3; row++)
            for (int col = 0; col < 3; col++)
                result[row * 3 + col] = a[row * 3] * b[col] + a[row * 3 + 1] * b[3 + col] + a[row * 3 + 2] * b[6 + col];
        return result;
    }

    private static void setIdentity(float[] m) {
        for (int i = 0; i < 9; i++)
            m[i] = (i % 4 == 0) ? 1.0f : 0.0f;
    }
}
