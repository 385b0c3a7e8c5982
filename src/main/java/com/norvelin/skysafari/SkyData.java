/*
 * Fixed numeric ids for solar system bodies, catalogs, languages and satellites, plus static entry
 * points into a native library for catalog-number strings, the sky language, double and variable
 * stars, and satellite frequency data. The catalog helpers pack a catalog id constant into the top
 * byte of a long. Every field is a static final constant, so no Java-side state is kept. All
 * methods except the four packing helpers are native, so their library must be loaded before the
 * first call or the JVM throws UnsatisfiedLinkError.
 */
package com.norvelin.skysafari;

public class SkyData {
	/**
	 * Values 0 to 9 count outward from the Sun, and MOON_IDX continues that run at 10. This is a
	 * separate number space from the moon ids below, so MOON_IDX (10) and MOON (301) are not
	 * interchangeable.
	 */
	public static final int SUN   = 0;
	public static final int MERCURY   = 1;
	public static final int VENUS   = 2;
	public static final int EARTH   = 3;
	public static final int MARS   = 4;
	public static final int JUPITER   = 5;
	public static final int SATURN   = 6;
	public static final int URANUS   = 7;
	public static final int NEPTUNE   = 8;
	public static final int PLUTO   = 9;
	public static final int MOON_IDX   = 10;
	/**
	 * Each moon id is its planet's value from the run above times 100, plus the moon's own number.
	 * With MARS at 4, PHOBOS is 4 * 100 + 1 = 401, and the Jupiter block runs without gaps from
	 * 501 to 567.
	 */
	public static final int PHOBOS   = 401;
	public static final int DEIMOS   = 402;
	public static final int IO   = 501;
	public static final int EUROPA   = 502;
	public static final int GANYMEDE   = 503;
	public static final int CALLISTO   = 504;
	public static final int AMALTHEA   = 505;
	public static final int HIMALIA   = 506;
	public static final int ELARA   = 507;
	public static final int PASIPHAE   = 508;
	public static final int SINOPE   = 509;
	public static final int LYSITHEA   = 510;
	public static final int CARME   = 511;
	public static final int ANANKE   = 512;
	public static final int LEDA   = 513;
	public static final int THEBE   = 514;
	public static final int ADRASTEA   = 515;
	public static final int METIS   = 516;
	public static final int CALLIRRHOE   = 517;
	public static final int THEMISTO   = 518;
	public static final int MEGACLITE   = 519;
	public static final int TAYGETE   = 520;
	public static final int CHALDENE   = 521;
	public static final int HARPALYKE   = 522;
	public static final int KALYKE   = 523;
	public static final int IOCASTE   = 524;
	public static final int ERINOME   = 525;
	public static final int ISONOE   = 526;
	public static final int PRAXIDIKE   = 527;
	public static final int AUTONOE   = 528;
	public static final int THYONE   = 529;
	public static final int HERMIPPE   = 530;
	public static final int AITNE   = 531;
	public static final int EURYDOME   = 532;
	public static final int EUANTHE   = 533;
	public static final int EUPORIE   = 534;
	public static final int ORTHOSIE   = 535;
	public static final int SPONDE   = 536;
	public static final int KALE   = 537;
	public static final int PASITHEE   = 538;
	public static final int HEGEMONE   = 539;
	public static final int MNEME   = 540;
	public static final int AOEDE   = 541;
	public static final int THELXINOE   = 542;
	public static final int ARCHE   = 543;
	public static final int KALLICHORE   = 544;
	public static final int HELIKE   = 545;
	public static final int CARPO   = 546;
	public static final int EUKELADE   = 547;
	public static final int CYLLENE   = 548;
	public static final int KORE   = 549;
	public static final int HERSE   = 550;
	public static final int S2010J1   = 551;
	public static final int S2010J2   = 552;
	public static final int DIA   = 553;
	public static final int S2003J2   = 554;
	public static final int S2003J3   = 555;
	public static final int S2003J4   = 556;
	public static final int S2003J5   = 557;
	public static final int S2003J9   = 558;
	public static final int S2003J10   = 559;
	public static final int S2003J12   = 560;
	public static final int S2003J15   = 561;
	public static final int S2003J16   = 562;
	public static final int S2003J18   = 563;
	public static final int S2003J19   = 564;
	public static final int S2003J23   = 565;
	public static final int S2011J1   = 566;
	public static final int S2011J2   = 567;
	public static final int MIMAS   = 601;
	public static final int ENCELADUS   = 602;
	public static final int TETHYS   = 603;
	public static final int DIONE   = 604;
	public static final int RHEA   = 605;
	public static final int TITAN   = 606;
	public static final int HYPERION   = 607;
	public static final int IAPETUS   = 608;
	public static final int PHOEBE   = 609;
	public static final int JANUS   = 610;
	public static final int EPIMETHEUS   = 611;
	public static final int HELENE   = 612;
	public static final int TELESTO   = 613;
	public static final int CALYPSO   = 614;
	public static final int ATLAS   = 615;
	public static final int PROMETHEUS   = 616;
	public static final int PANDORA   = 617;
	public static final int PAN   = 618;
	public static final int YMIR   = 619;
	public static final int PAALIAQ   = 620;
	public static final int TARVOS   = 621;
	public static final int IJIRAQ   = 622;
	public static final int SUTTUNGR   = 623;
	public static final int KIVIUQ   = 624;
	public static final int MUNDILFARI   = 625;
	public static final int ALBIORIX   = 626;
	public static final int SKATHI   = 627;
	public static final int ERRIAPUS   = 628;
	public static final int SIARNAQ   = 629;
	public static final int THRYMR   = 630;
	public static final int NARVI   = 631;
	public static final int METHONE   = 632;
	public static final int PALLENE   = 633;
	public static final int POLYDEUCES   = 634;
	public static final int DAPHNIS   = 635;
	public static final int AEGIR   = 636;
	public static final int BEBHIONN   = 637;
	public static final int BERGELMIR   = 638;
	public static final int BESTLA   = 639;
	public static final int FARBAUTI   = 640;
	public static final int FENRIR   = 641;
	public static final int FORNJOT   = 642;
	public static final int HATI   = 643;
	public static final int HYROKKIN   = 644;
	public static final int KARI   = 645;
	public static final int LOGE   = 646;
	public static final int SKOLL   = 647;
	public static final int SURTUR   = 648;
	public static final int ANTHE   = 649;
	public static final int JARNSAXA   = 650;
	public static final int GREIP   = 651;
	public static final int TARQEQ   = 652;
	public static final int AEGAEON   = 653;
	public static final int S2004S7   = 654;
	public static final int S2004S12   = 655;
	public static final int S2004S13   = 656;
	public static final int S2004S17   = 657;
	public static final int S2006S1   = 658;
	public static final int S2006S3   = 659;
	public static final int S2007S2   = 660;
	public static final int S2007S3   = 661;
	public static final int S2009S1   = 662;
	/**
	 * MIRANDA is listed first but holds 705, while ARIEL through OBERON hold 701 to 704. The
	 * Uranus block 701 to 727 is complete but not in listing order, so compare values and do not
	 * rely on declaration order.
	 */
	public static final int MIRANDA   = 705;
	public static final int ARIEL   = 701;
	public static final int UMBRIEL   = 702;
	public static final int TITANIA   = 703;
	public static final int OBERON   = 704;
	public static final int CORDELIA   = 706;
	public static final int OPHELIA   = 707;
	public static final int BIANCA   = 708;
	public static final int CRESSIDA   = 709;
	public static final int DESDEMONIA   = 710;
	public static final int JULIET   = 711;
	public static final int PORTIA   = 712;
	public static final int ROSALIND   = 713;
	public static final int BELINDA   = 714;
	public static final int PUCK   = 715;
	public static final int CALIBAN   = 716;
	public static final int SYCORAX   = 717;
	public static final int PROSPERO   = 718;
	public static final int SETEBOS   = 719;
	public static final int STEPHANO   = 720;
	public static final int TRINCULO   = 721;
	public static final int FRANCISCO   = 722;
	public static final int MARGARET   = 723;
	public static final int FERDINAND   = 724;
	public static final int PERDITA   = 725;
	public static final int MAB   = 726;
	public static final int CUPID   = 727;
	public static final int TRITON   = 801;
	public static final int NEREID   = 802;
	public static final int NAIAD   = 803;
	public static final int THALASSA   = 804;
	public static final int DESPINA   = 805;
	public static final int GALATEA   = 806;
	public static final int LARISSA   = 807;
	public static final int PROTEUS   = 808;
	public static final int HALIMEDE   = 809;
	public static final int PSAMATHE   = 810;
	public static final int SAO   = 811;
	public static final int LAOMEDEIA   = 812;
	public static final int NESO   = 813;
	public static final int S2004N1   = 814;
	public static final int CHARON   = 901;
	public static final int NIX   = 902;
	public static final int HYDRA   = 903;
	public static final int KERBEROS   = 904;
	public static final int STYX   = 905;
	/**
	 * MOON falls in EARTH's block as 3 * 100 + 1 = 301, although it is declared after every other
	 * moon.
	 */
	public static final int MOON   = 301;
	public static final int HST   = 20580;
	/**
	 * The catalog ids are declared long so that CATALOG_x << 56 in the helpers below is a 64-bit
	 * shift; for an int, Java would mask the shift count to 56 & 31 = 24 and put the id in the
	 * wrong bits. All four ids are below 128, so bit 63 stays clear and a packed value stays
	 * positive.
	 */
	public static final long CATALOG_MESSIER   = 50;
	public static final long CATALOG_NGC   = 51;
	public static final long CATALOG_IC   = 52;
	public static final long CATALOG_CALDWELL   = 53;
	
	// Catalog Number Utilities
	public static native SkyObjectID getPlanetID(long planetNumber);
	/**
	 * Takes the caller's own SkyObjectID and reports the outcome as a boolean instead of returning
	 * a new object.
	 */
	public static native boolean updateSkyObjectID(SkyObjectID objectID);
	/**
	 * The name arrays come with separate counts instead of relying on array length, so each count
	 * has to match the entries actually present in its array.
	 */
	public static native boolean updateSkyObjectIDWithNames(SkyObjectID objectID,String [] names,int numNames,
															  String [] shortNames,int numShortNames);
	/**
	 * withSpace chooses between two string forms of the same number; stringToCatalogNumber below
	 * goes the other way, from a string back to a long.
	 */
	public static native String catalogNumberToString(long catalogNumber,boolean withSpace);
	public static native long stringToCatalogNumber(String catalogString);
	/**
	 * The star and deep-sky variants take a second long naming the catalog system, while
	 * stringToCatalogNumber gets only the string.
	 */
	public static native long stringToStarCatalogNumber(String catalogString,long cstarSystemNumber);
	public static native long stringToDeepSkyCatalogNumber(String catalogString,long catalogSystemNumber);
	public static native char getDataTypeCode(String dataType);
	public static native String getDataTypeString(char dataTypeCode);
	// Catalog id is stored in the top byte of the catalog number
	public static long MESSIER_NUM(long msr) {return msr | CATALOG_MESSIER << 56;}
	/**
	 * NGC and IC numbers fold in a suffix as a last decimal digit before packing: NGC_NUM(224, 0)
	 * gives 2240 | (51L << 56), and NGC_NUM(224, 1) gives 2241 in the low bits. The suffix must be
	 * 0 to 9, because NGC_NUM(224, 10) equals NGC_NUM(225, 0).
	 */
	public static long NGC_NUM(long ngc,long suffix) {return ((ngc * 10) + suffix) | CATALOG_NGC << 56;}
	public static long IC_NUM(long ic,long suffix) {return ((ic * 10) + suffix) | CATALOG_IC << 56;}
	/**
	 * Packs like MESSIER_NUM, with no suffix digit.
	 */
	public static long CALDWELL_NUM(long calNum) {return calNum | CATALOG_CALDWELL << 56;}

	// General Functions
	public static native int getSkyLanguage();
	/**
	 * Takes one of the SKY_LANGUAGE values below, 0 through SKY_LANGUAGE__MAX__.
	 */
	public static native void setSkyLanguage(int language);
	public static final int SKY_LANGUAGE_ENGLISH = 0;
	public static final int SKY_LANGUAGE_SPANISH = 1;
	public static final int SKY_LANGUAGE_FRENCH = 2;
	public static final int SKY_LANGUAGE_GERMAN = 3;
	public static final int SKY_LANGUAGE_ITALIAN = 4;
	public static final int SKY_LANGUAGE_RUSSIAN = 5;
	public static final int SKY_LANGUAGE_JAPANESE = 6;
	public static final int SKY_LANGUAGE_KOREAN = 7;
	public static final int SKY_LANGUAGE_PORTUGUESE = 8;
	public static final int SKY_LANGUAGE_SIMPLIFIED_CHINESE = 9;
	public static final int SKY_LANGUAGE_HINDI = 10;
	public static final int SKY_LANGUAGE_INDONESIAN = 11;
	public static final int SKY_LANGUAGE_THAI = 12;
	public static final int SKY_LANGUAGE_GREEK = 13;
	/**
	 * Equals the last language value, GREEK = 13, so it is an inclusive bound: 14 languages,
	 * numbered 0 to 13.
	 */
	public static final int SKY_LANGUAGE__MAX__ = 13;
		
	// Double star data
    public static native boolean getDoubleStarData(int starID,DoubleStar doublestar);
	
    public static final int DOUBLESTARNUM = 147;
    /**
     * Unlike getDoubleStarData, which fills a DoubleStar, this fills a SkyObjectID for an int
     * starID and returns a boolean.
     */
    public static native boolean getDoubleStar(int starID, SkyObjectID star);

    public static native boolean getVariableStar(int varableStarID, SkyObjectID variableStar);
    public static final int VARIABLESTARNUM = 115;
	
	// Satellite IDs for some Solar System objects
	public static final int ISS = 25544;
	public static final int JWST = 50463;
	public static final int TIANGONG1 = 37820;
	
	// Support for downloaded satellite data
	public static native int readSatelliteFrequencyData(String filePath);
	public static native int updateSatelliteFrequencyData(String url);
};
