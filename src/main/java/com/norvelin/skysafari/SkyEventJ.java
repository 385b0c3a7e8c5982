package com.norvelin.skysafari;

public class SkyEventJ {
   public int type,subType;  // Event Type and Sub Type
   public String title;
   public String description;
   public String timeStr;
   public String dateStr;
// Type Specific data:
   public SkyObjectID [] skyObjectIds; // Array of objects involved in the event. Array Size is 1 for
                                //  if a single object (the typical case) is involved
   int numSkyObjectIds = 0;   // Number of objects...For most events, this is 0, 1, one or two.
   /**
    * Infinities mark unset times: start and max default to +inf, end to -inf. Check against these
    * before using a time.
    */
   public double jdStart = Double.POSITIVE_INFINITY;      // Julian date (UTC) start of event
   public double jdEnd = Double.NEGATIVE_INFINITY;        // Julian date (UTC) end of event
   double jdEndTotal = Double.NEGATIVE_INFINITY;   // Julian date (UTC) end of totality (for events with sub phases
                        //  like eclise totality or transits)
   double jdStartTotal = Double.POSITIVE_INFINITY; // Julian date (UTC) start of totality (for events with sub phases like
                        //  turn on for Jovian satellite event
   public double jdMax = Double.POSITIVE_INFINITY;        // Julian date (UTC) of event maximum
   public double latMax = Double.POSITIVE_INFINITY;       // Location of Lat of maximum for this event if can be visible from a location
   public double lonMax = Double.POSITIVE_INFINITY;       // Location of Lon of maximum for this event if can be visible from a location
   public double elevationMax = Double.POSITIVE_INFINITY; // Elevation of maximum for this event if can be visible from a location
   /**
    * Duration = (jdEnd - jdStart) days * 86400, e.g. 0.5 day gives 43200 s. Returns 0 if either
    * end is unset, and is negative if the end precedes the start.
    */
   double durationInSecs()  {
	      return ((jdStart != Double.POSITIVE_INFINITY) && (jdEnd != Double.NEGATIVE_INFINITY)) ?
	        (jdEnd - jdStart) * 86400.0 : 0.0;
	   };
	   /**
	    * Uses > 0 so that unset, zero and negative durations all count as no duration.
	    */
	   boolean hasDuration() { return durationInSecs() > 0.0; }
	   /**
	    * Requires only latitude and longitude; elevationMax may still be unset.
	    */
	   boolean hasLocation() { return ((latMax != Double.POSITIVE_INFINITY) && (lonMax != Double.POSITIVE_INFINITY)); }
	   /**
	    * Falls back to jdStart, which may itself still be +inf.
	    */
	   double jdBest() {return (jdMax != Double.POSITIVE_INFINITY) ? jdMax : jdStart; }
	   /**
	    * type is tested as a bit flag, so a type carrying the eclipse bit alongside others still
	    * shows seconds.
	    */
	   boolean showSecs() {
	      return (type & SkyEvents.SKYEVENT_ECLIPSE) != 0;
	   }
};
