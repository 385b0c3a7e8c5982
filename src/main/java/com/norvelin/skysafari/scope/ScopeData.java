/*
 * Holds the fixed lists of telescope models, readout rates and mount types as static arrays. Each
 * entry pairs an int code with a display name, and the arrays are built when the class first
 * loads. Name lookups scan an array in order for a matching code. The sorted getters copy an array
 * into a list, optionally drop scope entries whose connection bitmask shares no bit with the
 * requested one, then sort by lowercased name. getScopeTypes and every scope method built on it
 * read scopeTypes, so that array decides what callers see.
 */
package com.norvelin.skysafari.scope;

import com.norvelin.skysafari.R;
import com.norvelin.skysafari.SkySafariApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.function.Predicate;

public class ScopeData {
	/**
	 * A second scope list built the same way. Compared with scopeTypes it has no Celestron Wi-Fi,
	 * Pegasus, ZWO, Geoptik, Reginato, Planewave, Alpaca or INDI entries, and it gives Bisque
	 * Paramount the mask 19 instead of 2.
	 */
	static ScopeType[] stellaScopeTypes = { new ScopeType(ScopeType.DEMO_TELESCOPE, 1, SkySafariApp.retrieveString(R.string.setscope_demointerface)),  
			new ScopeType(ScopeType.MEADE_LX200_CLASSIC, 19, "Meade LX200 Classic"), 
			new ScopeType(ScopeType.MEADE_LX200_GPS, 19, "Meade LX200 GPS/ACF, LX600"), 
			new ScopeType(ScopeType.MEADE_LX400_ACF, 19, "Meade RCX, LX400"),
			new ScopeType(ScopeType.MEADE_LX850, 19, "Meade LX850"), 
			new ScopeType(ScopeType.MEADE_LS, 19, "Meade LS"),
			new ScopeType(ScopeType.MEADE_ETX_AUTOSTAR, 19, "Meade ETX 60-125"),
			new ScopeType(ScopeType.MEADE_LXD650750, 19, "Meade LXD650, LXD750"),
			new ScopeType(ScopeType.MEADE_LXD5575, 19, "Meade LXD55, LXD75, LX85"),
			new ScopeType(ScopeType.MEADE_LX90, 19, "Meade LX65, LX80, LX90, LT"),
			new ScopeType(ScopeType.MEADE_DS2000, 19, "Meade DS2000, StarNavigator"),
			new ScopeType(ScopeType.CELESTRON_NEXSTAR_58i, 19, "Celestron NexStar 5i/8i"),
			new ScopeType(ScopeType.CELESTRON_NEXSTAR_GPS, 19, "Celestron NexStar GPS/SLT/SE"),
			new ScopeType(ScopeType.CELESTRON_GT, 19, "Celestron NexStar/Advanced GT"),
			new ScopeType(ScopeType.CELESTRON_CGE, 19, "Celestron AVX/CGE/CGEM/CGX"),
			new ScopeType(ScopeType.CELESTRON_CPC, 19, "Celestron CPC series"),
			new ScopeType(ScopeType.SKYWATCHER_SYNSCAN, 19, "SkyWatcher SynScan"),
			new ScopeType(ScopeType.ORION_SIRIUS, 19, "Orion Sirius, Sirius Pro"),
			new ScopeType(ScopeType.ORION_ATLAS, 19, "Orion Atlas, Atlas Pro"),
			new ScopeType(ScopeType.ORION_SKYVIEW, 19, "Orion SkyView Pro GoTo"),
			new ScopeType(ScopeType.ORION_SKYQUEST, 19, "Orion SkyQuest XTg, XXg"),
			new ScopeType(ScopeType.ORION_STARSEEKER, 19, "Orion StarSeeker"),
			new ScopeType(ScopeType.ORION_HDX, 19, "Orion HDX"),
			new ScopeType(ScopeType.ORION_INTELLISCOPE, 19, "Orion IntelliScope"),
			new ScopeType(ScopeType.ORION_SKYWIZARD, 19, "Orion Sky Wizard"),
			new ScopeType(ScopeType.IOPTRON_SMARTSTAR, 19, "iOptron SmartStar & 8401/2"), 
			new ScopeType(ScopeType.IOPTRON_MINITOWER, 19, "iOptron MiniTower & 8401/2"),
			new ScopeType(ScopeType.IOPTRON_iEQ45, 19, "iOptron iEQ45 & 8406"),
			new ScopeType(ScopeType.IOPTRON_SMARTEQ, 19, "iOptron SmartEQ/iEQ/ZEQ & 8407/8"),
			new ScopeType(ScopeType.IOPTRON_CEM60, 19, "iOptron CEM/iEQ Pro/AZ Mount Pro"),
			new ScopeType(ScopeType.IOPTRON_CEM120, 19, "iOptron CEM-120"),
			new ScopeType(ScopeType.ASTROPHYSICS_GTO, 19, "Astro-Physics GTO"),
			new ScopeType(ScopeType.LOSMANDY_GEMINI, 19, "Losmandy Gemini"), 
			new ScopeType(ScopeType.VIXEN_SKYSENSOR_2000, 19, "Vixen SkySensor 2000"),
			new ScopeType(ScopeType.VIXEN_STARBOOK, 19, "Vixen StarBook"),
			new ScopeType(ScopeType.VIXEN_SPHINX, 19, "Vixen Sphinx"), 
			new ScopeType(ScopeType.TANGENT_BBOX, 19, "Basic Encoder System"),
			new ScopeType(ScopeType.CELESTRON_ASTROMASTER, 19, "Celestron AstroMaster"),
			new ScopeType(ScopeType.JMI_NGCMAX, 19, "JMI NGC Max"),
			new ScopeType(ScopeType.LUMICON_SKYVECTOR, 19, "Lumicon Sky Vector"),
			new ScopeType(ScopeType.TAKAHASHI_SUPER_NAVIGATOR, 19, "Takahashi Super Navigator"),
			new ScopeType(ScopeType.SKY_COMMANDER, 19, "Sky Commander"),
			new ScopeType(ScopeType.LOSMANDY_DSC, 19, "Losmandy DSC"),
			new ScopeType(ScopeType.STELLARCAT_SERVOCAT, 19, "StellarCAT ServoCAT"),
			new ScopeType(ScopeType.SKYTRACKER, 19, "Starmaster Sky Tracker"),
			new ScopeType(ScopeType.SITECH_CONTROLLER, 19, "SiTech Controller"),
			new ScopeType(ScopeType.TAKAHASHI_TEMMA2, 19, "Takahashi Temma 2"), 
			new ScopeType(ScopeType.BISQUE_PARAMOUNT_THESKYX, 19, "Bisque Paramount + TheSkyX")};


	/**
	 * The scope list behind every scope getter and lookup here; its array order is the unsorted
	 * order that getScopeTypes returns. Connection masks are combined by bitwise AND, so 19 (bits
	 * 1, 2 and 16) matches a request with any of those bits, while 1, 2, 4 and 8 each match a
	 * single bit. The demo entry's name comes from a string resource read once at class load.
	 */
	static ScopeType[] scopeTypes = { new ScopeType(ScopeType.DEMO_TELESCOPE, 1, SkySafariApp.retrieveString(R.string.setscope_demointerface)),
			new ScopeType(ScopeType.MEADE_LX200_CLASSIC, 19, "Meade LX200 Classic"),
			new ScopeType(ScopeType.MEADE_LX200_GPS, 19, "Meade LX200 GPS/ACF, LX600"), 
			new ScopeType(ScopeType.MEADE_LX400_ACF, 19, "Meade RCX, LX400"),
			new ScopeType(ScopeType.MEADE_LX850, 19, "Meade LX850"),
			new ScopeType(ScopeType.MEADE_LS, 19, "Meade LS"),
			new ScopeType(ScopeType.MEADE_ETX_AUTOSTAR, 19, "Meade ETX 60-125"),
			new ScopeType(ScopeType.MEADE_LXD650750, 19, "Meade LXD650, LXD750"),
			new ScopeType(ScopeType.MEADE_LXD5575, 19, "Meade LXD55, LXD75, LX85"),
			new ScopeType(ScopeType.MEADE_LX90, 19, "Meade LX65, LX80, LX90, LT"),
			new ScopeType(ScopeType.MEADE_DS2000, 19, "Meade DS2000, StarNavigator"),
			new ScopeType(ScopeType.CELESTRON_NEXSTAR_58i, 19, "Celestron NexStar 5i/8i"),
			new ScopeType(ScopeType.CELESTRON_NEXSTAR_GPS, 19, "Celestron NexStar GPS/SLT/SE"),
			new ScopeType(ScopeType.CELESTRON_GT, 19, "Celestron NexStar/Advanced GT"),
			new ScopeType(ScopeType.CELESTRON_CGE, 19, "Celestron AVX/CGE/CGEM/CGX"),
			new ScopeType(ScopeType.CELESTRON_CPC, 19, "Celestron CPC series"),
			new ScopeType(ScopeType.CELESTRON_AUX, 2, "Celestron Wi-Fi"),
			new ScopeType(ScopeType.SKYWATCHER_SYNSCAN, 19, "SkyWatcher SynScan"),
			new ScopeType(ScopeType.ORION_SIRIUS, 19, "Orion Sirius, Sirius Pro"),
			new ScopeType(ScopeType.ORION_ATLAS, 19, "Orion Atlas, Atlas Pro"),
			new ScopeType(ScopeType.ORION_SKYVIEW, 19, "Orion SkyView Pro GoTo"),
			new ScopeType(ScopeType.ORION_SKYQUEST, 19, "Orion SkyQuest XTg, XXg"),
			new ScopeType(ScopeType.ORION_STARSEEKER, 19, "Orion StarSeeker"),
			new ScopeType(ScopeType.ORION_HDX, 19, "Orion HDX"),
			new ScopeType(ScopeType.ORION_INTELLISCOPE, 19, "Orion IntelliScope"),
			new ScopeType(ScopeType.ORION_SKYWIZARD, 19, "Orion Sky Wizard"),
			new ScopeType(ScopeType.IOPTRON_SMARTSTAR, 19, "iOptron SmartStar & 8401/2"), 
			new ScopeType(ScopeType.IOPTRON_MINITOWER, 19, "iOptron MiniTower & 8401/2"),
			new ScopeType(ScopeType.IOPTRON_iEQ45, 19, "iOptron iEQ45 & 8406"),
			new ScopeType(ScopeType.IOPTRON_SMARTEQ, 19, "iOptron SmartEQ/iEQ/ZEQ & 8407/8"),
			new ScopeType(ScopeType.IOPTRON_CEM60, 19, "iOptron CEM/iEQ Pro/AZ Mount Pro"),
			new ScopeType(ScopeType.IOPTRON_CEM120, 19, "iOptron CEM-120"),
			new ScopeType(ScopeType.ASTROPHYSICS_GTO, 19, "Astro-Physics GTO"),
			new ScopeType(ScopeType.LOSMANDY_GEMINI, 19, "Losmandy Gemini"), 
			new ScopeType(ScopeType.VIXEN_SKYSENSOR_2000, 19, "Vixen SkySensor 2000"),
			new ScopeType(ScopeType.PEGASUS_NYX_101, 19, "Pegasus NYX-101"),
			new ScopeType(ScopeType.ZWO_AM3_AM5, 19, "ZWO AM3/AM5"),
			new ScopeType(ScopeType.VIXEN_STARBOOK, 19, "Vixen StarBook"),
			new ScopeType(ScopeType.VIXEN_SPHINX, 19, "Vixen Sphinx"), 
			new ScopeType(ScopeType.TANGENT_BBOX, 19, "Basic Encoder System"),
			new ScopeType(ScopeType.CELESTRON_ASTROMASTER, 19, "Celestron AstroMaster"),
			new ScopeType(ScopeType.JMI_NGCMAX, 19, "JMI NGC Max"),
			new ScopeType(ScopeType.LUMICON_SKYVECTOR, 19, "Lumicon Sky Vector"),
			new ScopeType(ScopeType.GEOPTIK_NADIRUS, 19, "Geoptik Nadirus"),
			new ScopeType(ScopeType.TAKAHASHI_SUPER_NAVIGATOR, 19, "Takahashi Super Navigator"),
			new ScopeType(ScopeType.REGINATO_ENCODER_SYSTEM, 19, "Reginato Encoder System"),
			new ScopeType(ScopeType.SKY_COMMANDER, 19, "Sky Commander"),
			new ScopeType(ScopeType.LOSMANDY_DSC, 19, "Losmandy DSC"),
			new ScopeType(ScopeType.STELLARCAT_SERVOCAT, 19, "StellarCAT ServoCAT"),
			new ScopeType(ScopeType.SKYTRACKER, 19, "Starmaster Sky Tracker"),
			new ScopeType(ScopeType.SITECH_CONTROLLER, 19, "SiTech Controller"),
			new ScopeType(ScopeType.TAKAHASHI_TEMMA2, 19, "Takahashi Temma 2"), 
		
			new ScopeType(ScopeType.BISQUE_PARAMOUNT_THESKYX, 2, "Bisque Paramount + TheSkyX"),
			 new ScopeType(ScopeType.PLANEWAVE_PWI4, 2, "Planewave + PWI4"),
			
		
			 new ScopeType(ScopeType.ALPACA_TELESCOPE, 4, "ASCOM Alpaca"),
			new ScopeType(ScopeType.INDI_TELESCOPE, 8, "INDI")
	};

	/**
	 * Returns a new array holding only the scopes whose connection mask overlaps connectiontype,
	 * ordered by name; scopeTypes itself is left unchanged.
	 */
	public static ScopeType[] getScopeTypesSortedByNameForConnectionType(final int connectiontype) {
		// The copy into a new ArrayList is needed because the list from Arrays.asList cannot
		// remove elements: removeIf on it would throw UnsupportedOperationException.
		final ArrayList<ScopeType> newScopeList = new ArrayList<>( Arrays.asList(getScopeTypes()) );
		
		newScopeList.removeIf(new Predicate<ScopeType>(){
			public boolean test(ScopeType st){
				     // An entry is dropped when the AND of the two masks is zero. For example,
				     // request 2 keeps masks 19 and 2 but drops 1, 4 and 8, and request 0 drops
				     // every entry, giving an empty array.
				     return !((connectiontype & st.connectionType) != 0);
				  } 
				
	      });
		// Lowercasing with Locale.ROOT makes the order ignore case and the device locale, but
		// names are still compared by raw char values rather than language collation. A null name
		// would throw here.
		Comparator<ScopeType> localeAwareComparator = (c1, c2) ->(c1.name.toLowerCase(Locale.ROOT)).compareTo(c2.name.toLowerCase(Locale.ROOT));
		// List.sort is stable, so entries whose lowercased names are equal keep their array order.
		newScopeList.sort(localeAwareComparator);
		return newScopeList.toArray(new ScopeType[newScopeList.size()]);
	}

	
	/**
	 * Rate choices keyed by their number (1 to 6, then 10). Each label is the number followed by a
	 * localized per-second string that is read once at class load.
	 */
	static ReadoutRate[] readoutRates = { new ReadoutRate(1, "1 " + SkySafariApp.retrieveString(R.string.generic_persecond)), new ReadoutRate(2, "2 " + SkySafariApp.retrieveString(R.string.generic_persecond)),
			new ReadoutRate(3, "3 " + SkySafariApp.retrieveString(R.string.generic_persecond)), new ReadoutRate(4, "4 " + SkySafariApp.retrieveString(R.string.generic_persecond)),
			new ReadoutRate(5, "5 " + SkySafariApp.retrieveString(R.string.generic_persecond)), new ReadoutRate(6, "6 " + SkySafariApp.retrieveString(R.string.generic_persecond)),
			new ReadoutRate(10, "10 " + SkySafariApp.retrieveString(R.string.generic_persecond))};
	
	/**
	 * Mount choices in display order. getMountTypesSortedByName gives them alphabetically without
	 * changing this array.
	 */
	static MountType[] mountTypes = { new MountType(MountType.EQUATORIAL_PUSH_MOUNT, SkySafariApp.retrieveString(R.string.setscope_mount_equatorialpushto)),
			new MountType(MountType.EQUATORIAL_FORK_MOUNT, SkySafariApp.retrieveString(R.string.setscope_mount_equatorialgoto)),
			new MountType(MountType.GERMAN_EQUATORIAL_MOUNT, SkySafariApp.retrieveString(R.string.setscope_mount_equatorialgotogerman)),
			new MountType(MountType.GERMAN_EQUATORIAL_PUSH_MOUNT, SkySafariApp.retrieveString(R.string.setscope_mount_equatorialpushtogerman)),
			new MountType(MountType.ALTAZ_PUSH_ON_EQU_PLAT_MOUNT, SkySafariApp.retrieveString(R.string.setscope_mount_pushtoeqplatform)),
			new MountType(MountType.ALTAZ_PUSH_MOUNT, SkySafariApp.retrieveString(R.string.setscope_altazpushto)),
			new MountType(MountType.ALTAZ_GOTO_MOUNT, SkySafariApp.retrieveString(R.string.setscope_altazgoto))};

	/**
	 * Counts every scope entry, whatever its connection type, so the result can differ from the
	 * length of a filtered list.
	 */
	public static int getNumScopeTypes() {
		return getScopeTypes().length;
	}

	public static int getNumReadoutRates() {
		return readoutRates.length;
	}

	public static int getNumMountTypes() {
		return mountTypes.length;
	}

	/**
	 * Returns the shared static array itself, so a caller that writes into it changes what every
	 * later lookup sees.
	 */
	public static ReadoutRate[] getReadoutRates() {
		return readoutRates;
	}

	/**
	 * Same sharing as getReadoutRates: the caller gets the static scope array, not a copy.
	 */
	public static ScopeType[] getScopeTypes() {
		return scopeTypes;
	}

	public static MountType[] getMountTypes() {
		return mountTypes;
	}
	
	/**
	 * Uses the same copy-then-sort steps as the scope variant but does no filtering; the copy
	 * keeps mountTypes in its original order.
	 */
	public static MountType[] getMountTypesSortedByName( ) {
		final ArrayList<MountType> newMountList = new ArrayList<>( Arrays.asList(getMountTypes()) );
		Comparator<MountType> localeAwareComparator = (c1, c2) ->(c1.name.toLowerCase(Locale.ROOT)).compareTo(c2.name.toLowerCase(Locale.ROOT));
		newMountList.sort(localeAwareComparator);
		return newMountList.toArray(new MountType[newMountList.size()]);
	}

	/**
	 * Returns the name of the first entry with a matching code, or null when none matches. Codes
	 * defined in ScopeType but absent from scopeTypes, such as MEADE_MAGELLAN1 (40), give null.
	 */
	public static String getScopeName(int type) {
		ScopeType[] ST = getScopeTypes();
		for (int i = 0; i < ST.length; i++)
			if (ST[i].type == type)
				return ST[i].name;
		return null;
	}

	/**
	 * Unlike getScopeName, an unknown code gives an empty string, so the result is never null.
	 */
	public static String getMountName(int type) {
		for (int i = 0; i < mountTypes.length; i++)
			if (mountTypes[i].type == type)
				return mountTypes[i].name;
		return "";
	}

	/**
	 * Matches on the rate value, not the array index. Rate 10 gives the seventh label, and an
	 * unlisted rate such as 7 gives an empty string.
	 */
	public static String getReadoutRateName(int rate) {
		for (int i = 0; i < readoutRates.length; i++)
			if (readoutRates[i].rate == rate)
				return readoutRates[i].name;
		return "";
	}

}
