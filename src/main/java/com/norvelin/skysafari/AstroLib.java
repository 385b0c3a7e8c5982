/*
 * Converts angles between radians and degrees, hours, arcminutes and arcseconds in double and
 * float forms. It also wraps angles into one turn or a half-turn range. The native methods hand
 * time, coordinate, separation and refraction work to a native library. Several of those native
 * methods return results through XYZ or Mutable* holder objects passed in as arguments, rather
 * than through return values.
 */
package com.norvelin.skysafari;

public class AstroLib implements Constants {

	/**
	 * Each RAD_PER_* factor is the reciprocal of the matching *_PER_RAD factor below, so
	 * converting one way and then back returns the input up to rounding.
	 */
	public static final double RAD_PER_DEG = 0.01745329251993889;

	public static final double RAD_PER_HOUR = 0.26179938779908335;

	public static final double RAD_PER_ARCMIN = 0.0002908882086656481;

	public static final double RAD_PER_ARCSEC = 4.848136811094136e-06;

	public static final double DEG_PER_RAD = 57.29577951309679;

	public static final double HOUR_PER_RAD = 3.8197186342064526;

	public static final double ARCMIN_PER_RAD = 3437.7467707858073;

	public static final double ARCSEC_PER_RAD = 206264.80624714843;

	/**
	 * Given to 12 decimal places, and TWO_PI and HALF_PI are built from the same digits; Mod2Pi
	 * and ModPi wrap with these values rather than Math.PI.
	 */
	public static final double PI = 3.141592653589D;

	public static final double TWO_PI = 6.283185307178D;

	public static final double HALF_PI = 1.5707963267945D;

	public static final double THREE_HALVES_PI = 4.7123889803834995D;

	/**
	 * True rise and set altitudes are the horizon itself, 0 radians.
	 */
	public static final double DAWN_TRUE_ALT = 0.0D;

	public static final double DUSK_TRUE_ALT = 0.0D;

	/**
	 * -0.3141592653589 is -PI/10 radians, that is -18 degrees.
	 */
	public static final double DAWN_ASTRONOMICAL_ALT = -0.3141592653589;

	/**
	 * -0.10471975511963333 radians is -6 degrees.
	 */
	public static final double DAWN_CIVIL_ALT = -0.10471975511963333;

	public static final double DUSK_ASTRONOMICAL_ALT = -0.3141592653589;

	public static final double DUSK_CIVIL_ALT = -0.10471975511963333;

	public static   double DEG_TO_RAD(double Degrees) { return Degrees * RAD_PER_DEG; }

	public static   double HOUR_TO_RAD(double Hours) { return Hours * RAD_PER_HOUR; }

	public static   double ARCMIN_TO_RAD(double ArcMinutes) { return ArcMinutes * RAD_PER_ARCMIN; }

	public static   double ARCSEC_TO_RAD(double ArcSeconds) { return ArcSeconds * RAD_PER_ARCSEC; }

	/**
	 * The float overloads cast each factor to float, so the multiplication and the result stay in
	 * single precision.
	 */
	public static   float DEG_TO_RAD(float Degrees) { return Degrees * (float)RAD_PER_DEG; }

	public static   float HOUR_TO_RAD(float Hours) { return Hours * (float)RAD_PER_HOUR; }

	public static   float ARCMIN_TO_RAD(float ArcMinutes) { return ArcMinutes * (float)RAD_PER_ARCMIN; }

	public static   float ARCSEC_TO_RAD(float ArcSeconds) { return ArcSeconds * (float)RAD_PER_ARCSEC; }

	public static   double RAD_TO_DEG(double Rads) { return Rads * DEG_PER_RAD; }

	public static   double RAD_TO_HOUR(double Rads) { return Rads * HOUR_PER_RAD; }

	public static   double RAD_TO_ARCMIN(double Rads) { return Rads * ARCMIN_PER_RAD; }

	public static   double RAD_TO_ARCSEC(double Rads) { return Rads * ARCSEC_PER_RAD; }

	public static   float RAD_TO_DEG(float Rads) { return Rads * (float)DEG_PER_RAD; }

	public static   float RAD_TO_HOUR(float Rads) { return Rads * (float)HOUR_PER_RAD; }

	public static   float RAD_TO_ARCMIN(float Rads) { return Rads * (float)ARCMIN_PER_RAD; }

	public static   float RAD_TO_ARCSEC(float Rads) { return Rads * (float)ARCSEC_PER_RAD; }

	/**
	 * Uses floor, so negative input wraps upward into [0, TWO_PI). For example, x = -1 gives -1 -
	 * (-1)*6.283185307178 = 5.283185307178.
	 */
	public static double Mod2Pi(double x) { return x - Math.floor(x / TWO_PI) * TWO_PI; }

	/**
	 * Narrows the result to (-PI, PI] by moving anything above PI down one turn. For example, x =
	 * 4 gives 4 - 6.283185307178 = -2.283185307178.
	 */
	public static double ModPi(double x) {
		x = Mod2Pi(x);
		if (x > PI) x -= TWO_PI;
		return x;
	}

	/**
	 * Implemented in the native library, which must be loaded before any native method here is
	 * called.
	 */
	public static native float HUGE_VAL();

	public static native String DistanceString(double distance);

	public static native double Separation(double ralhs, double declhs,
			double rarhs, double decrhs);

	public static native double VectorSeparation(XYZ loc1, XYZ loc2);

	public static native double AACurrentUTC();

	public static native double AAJulianYearToJD(double year);

	public static native double AAJDToJulianYear(double jd);

	public static native double AARefractionAngle(double altitude,
			double pressurein, double temperaturein, boolean atmosphere);

	public static native double AAJupiterGRSLongitude(double jd);

	/**
	 * The results are written into the lon, lat and radius holders supplied by the caller, not
	 * returned.
	 */
	public static native void AAXYZToSpherical(double x, double y, double z,
			MutableDouble lon, MutableDouble lat, MutableDouble radius);

	public static native void AASphericalToXYZ(double lon, double lat,
			double radius, MutableDouble x, MutableDouble y,
			MutableDouble z);

	public static native void AAVectorDifference(XYZ first,
			XYZ second, XYZ difference);

	/**
	 * The degree, minute and second parts come back through the three holders, separately from the
	 * returned char.
	 */
	public static native char AADecimalToDegMinSec(double value, MutableInt deg,
			MutableInt min, MutableDouble sec);

	/**
	 * Takes a calendar date and time split into fields with fractional day and second, plus GST,
	 * and returns a Julian date computed natively.
	 */
	public static native double AADateTimeToJD(long year, short month,
			double day, short hour, short min, double sec, double GST);

	public static native DateTime AAJDToDateTime(double jd, double GST);

	public static native boolean AADaylightSavingsTime(double jd, double GST,
			short DSTIntervals);
}
