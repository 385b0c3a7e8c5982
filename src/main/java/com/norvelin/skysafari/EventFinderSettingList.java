/*
 * Builds a list of event-finder toggles, each tied to a SharedPreferences boolean whose key is a
 * base key plus this list's suffix, and turns the stored values into a SkyEventConfigurationJ.
 * getEventFinderSettingsForEventTypes creates entries for the requested event-type bits, and
 * populateWithEventTypes caches them in eventFinderSettings. getSkyEventConfigurationFromPrefs
 * fills that cache with every type if it is still null. It then enables whole types from their
 * top-level toggles, ORs in sub-type bits and collects body numbers for those types, and finally
 * reads the appulse and satellite options directly by key. resetToDefaults writes each entry's
 * default back to the preferences.
 */
package com.norvelin.skysafari;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;

public class EventFinderSettingList implements EventFinderSettingKeys {
    /**
     * Log tag used by setIsOn.
     */
    private static final String TAG = "EventFinderSettingList";

    /**
     * One toggle. eventType is one bit of the event-type mask. eventSubType is a bit inside that
     * type's config filter, or 0. A nonzero planetNum selects a body. The first entry of each type,
     * with sub type 0 and planet 0, acts as a whole-type toggle.
     */
    public class EventFinderSetting {
        /**
         * Body number for this toggle, or 0 for none. getSkyEventConfigurationFromPrefs adds a
         * nonzero value to the body set of planetary, planetary-moon or appulse events.
         */
        int planetNum;
        int eventType;
        int eventSubType;
        /**
         * Full preference key. The suffix is fixed into it when the entry is built.
         */
        String prefsKey;
        /**
         * Used by isOn when the key has never been stored, and written back by resetIsOn.
         * initialize always overwrites the initializer value.
         */
        boolean defValue = true;
        SSCheckBox cb;

        EventFinderSetting(int type, String pKey, int subType, int planetNum, boolean defValue) {
            initialize(type,pKey,subType,planetNum,defValue);
        }
        /**
         * Shorthand for entries with no body: planetNum is 0.
         */
        EventFinderSetting(int type, String pKey, int subType, boolean defValue) {
            initialize(type, pKey, subType, 0, defValue);
        }
        private void initialize(int type, String pKey, int subType, int planetNum, boolean defValue) {
            // The suffix is read now, so a later setPrefsSuffix call does not change keys of
            // entries that already exist. Only getPrefsKeyWithKey sees the new suffix.
            prefsKey = pKey + prefsSuffix;
            eventType = type;
            eventSubType = subType;
            this.planetNum = planetNum;
            this.defValue = defValue;
        }
        public int getEventType(){
            return eventType;
        }
        /**
         * Returns the stored boolean. An absent key yields defValue, so an untouched preferences
         * file reproduces the defaults chosen per list.
         */
        boolean isOn(SharedPreferences prefs) {
            return prefs.getBoolean(prefsKey, defValue);
        }
        void resetIsOn(SharedPreferences prefs) {
            setIsOn(defValue, prefs);
        }
        /**
         * Uses commit, which writes synchronously before returning. resetToDefaults therefore
         * performs one write per entry.
         */
        void setIsOn(boolean isOn, SharedPreferences prefs) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(prefsKey, isOn);
            editor.commit();
            Log.d(TAG, "setIsOn "+prefsKey+" "+isOn);
        }
    }

    /**
     * Cached entries read by getSkyEventConfigurationFromPrefs. The cache is null until
     * populateWithEventTypes runs, and that method fills it on first use.
     */
    EventFinderSetting[] eventFinderSettings;

    /**
     * Appended to every base key, so lists with different suffixes keep independent values.
     */
    private String prefsSuffix;
    EventFinderSettingList(String suffix) {
        prefsSuffix = suffix;
    }

    String getPrefsSuffix() {
        return prefsSuffix;
    }
    /**
     * Each set bit of eventTypes adds its group's top-level entry first, then, when
     * includeSubTypes is true, the sub-type and body entries. The top-level entry must stay first
     * in its group because getSkyEventConfigurationFromPrefs treats only the first entry of each
     * type as the whole-type switch. A value of -1 sets every bit and so requests all groups.
     */
    EventFinderSetting[] getEventFinderSettingsForEventTypes(int eventTypes, boolean includeSubTypes) {

        ArrayList<EventFinderSetting> list = new ArrayList<EventFinderSetting>();

        // Only the exact suffix "Notifications" makes these defaults false. For example, in that
        // list the lunar phase toggles start off, while eclipses, the meteor toggle, the
        // planetary-moon top-level, shadow and Jovian entries, and the direct-read appulse and
        // satellite options still default to true.
        boolean defValue = !getPrefsSuffix().equals("Notifications");

        // lunar phases
        if ((eventTypes & SkyEvents.SKYEVENT_LUNAR_PHASE) != 0) {
            list.add(new EventFinderSetting(SkyEvents.SKYEVENT_LUNAR_PHASE, SHOW_EVENTS_LUNAR_PHASE_KEY, 0, defValue));
            if (includeSubTypes) {
                list.add(new EventFinderSetting(SkyEvents.SKYEVENT_LUNAR_PHASE, SHOW_EVENTS_NEW_MOON_KEY, SkyEvents.LUNARPHASEEVENT_NEW_MOON, defValue));
                list.add(new EventFinderSetting(SkyEvents.SKYEVENT_LUNAR_PHASE, SHOW_EVENTS_FIRST_QUARTER_MOON_KEY, SkyEvents.LUNARPHASEEVENT_FIRST_QUARTER, defValue));
                list.add(new EventFinderSetting(SkyEvents.SKYEVENT_LUNAR_PHASE, SHOW_EVENTS_FULL_MOON_KEY, SkyEvents.LUNARPHASEEVENT_FULL_MOON, defValue));
                list.add(new EventFinderSetting(SkyEvents.SKYEVENT_LUNAR_PHASE, SHOW_EVENTS_THIRD_QUARTER_MOON_KEY, SkyEvents.LUNARPHASEEVENT_LAST_QUARTER, defValue));
            }
        }

        // lunar and solar eclipses
        if ((eventTypes & SkyEvents.SKYEVENT_ECLIPSE) != 0) {
            // Eclipse entries pass a literal true instead of defValue, so they start on in every
            // list.
            list.add(new EventFinderSetting(SkyEvents.SKYEVENT_ECLIPSE, SHOW_EVENTS_LUNAR_SOLAR_ECLIPSES_KEY, 0, true));
            if (includeSubTypes) {
                list.add(new EventFinderSetting(SkyEvents.SKYEVENT_ECLIPSE, SHOW_EVENTS_ECLIPSES_LUNAR_PARTIAL, SkyEvents.ECLIPSEEVENT_LUNAR_PARTIAL, true));
                list.add(new EventFinderSetting(SkyEvents.SKYEVENT_ECLIPSE, SHOW_EVENTS_ECLIPSES_LUNAR_PENUMBRAL, SkyEvents.ECLIPSEEVENT_LUNAR_PENUMBRAL, true));
                list.add(new EventFinderSetting(SkyEvents.SKYEVENT_ECLIPSE, SHOW_EVENTS_ECLIPSES_LUNAR_TOTAL, SkyEvents.ECLIPSEEVENT_LUNAR_TOTAL, true));
                list.add(new EventFinderSetting(SkyEvents.SKYEVENT_ECLIPSE, SHOW_EVENTS_ECLIPSES_SOLAR_PARTIAL, SkyEvents.ECLIPSEEVENT_SOLAR_PARTIAL, true));
                list.add(new EventFinderSetting(SkyEvents.SKYEVENT_ECLIPSE, SHOW_EVENTS_ECLIPSES_SOLAR_ANNULAR, SkyEvents.ECLIPSEEVENT_SOLAR_ANNULAR, true));
                list.add(new EventFinderSetting(SkyEvents.SKYEVENT_ECLIPSE, SHOW_EVENTS_ECLIPSES_SOLAR_HYBRID, SkyEvents.ECLIPSEEVENT_SOLAR_HYBRID, true));
                list.add(new EventFinderSetting(SkyEvents.SKYEVENT_ECLIPSE, SHOW_EVENTS_ECLIPSES_SOLAR_TOTAL, SkyEvents.ECLIPSEEVENT_SOLAR_TOTAL, true));
            }
        }


        // planetary events
        if ((eventTypes & SkyEvents.SKYEVENT_PLANETARY) != 0) {
            list.add(new EventFinderSetting(SkyEvents.SKYEVENT_PLANETARY, SHOW_EVENTS_PLANETARY_KEY, 0, defValue));
            if (includeSubTypes) {
                list.add(new EventFinderSetting(SkyEvents.SKYEVENT_PLANETARY, SHOW_EVENTS_PLANETARY_GREATEST_ELONGATIONS, SkyEvents.PLANETARYEVENT_GREATEST_ELONGATION, defValue));
                list.add(new EventFinderSetting(SkyEvents.SKYEVENT_PLANETARY, SHOW_EVENTS_PLANETARY_SOLAR_TRANSITS, SkyEvents.PLANETARYEVENT_SOLAR_TRANSIT, defValue));
                // When the lite flag is set these entries do not exist, so their bits never reach
                // planetaryConfigFilter and resetToDefaults never resets their keys.
                if (!SkySafariApp.SKY_SAFARI_LITE) {    // disabled in the lite version
                    list.add(new EventFinderSetting(SkyEvents.SKYEVENT_PLANETARY, SHOW_EVENTS_PLANETARY_OPPOSITIONS, SkyEvents.PLANETARYEVENT_OPPOSITION, defValue));
                    list.add(new EventFinderSetting(SkyEvents.SKYEVENT_PLANETARY, SHOW_EVENTS_PLANETARY_QUADRATURES, SkyEvents.PLANETARYEVENT_QUADRATURE, defValue));
                    list.add(new EventFinderSetting(SkyEvents.SKYEVENT_PLANETARY, SHOW_EVENTS_PLANETARY_SOLAR_CONJUNCTIONS, SkyEvents.PLANETARYEVENT_SOLAR_CONJUNCTION, defValue));
                }
                // The body entries use sub type 0, so they add nothing to the planetary filter
                // bits. Number 3 is never used, and Neptune (8) is listed before Uranus (7), which
                // changes only the order of the entries, not the numbers.
                list.add(new EventFinderSetting(SkyEvents.SKYEVENT_PLANETARY, SHOW_EVENTS_PLANETARY_TARGET_MERCURY, 0, 1, defValue));
                list.add(new EventFinderSetting(SkyEvents.SKYEVENT_PLANETARY, SHOW_EVENTS_PLANETARY_TARGET_VENUS, 0, 2, defValue));
                list.add(new EventFinderSetting(SkyEvents.SKYEVENT_PLANETARY, SHOW_EVENTS_PLANETARY_TARGET_MARS, 0, 4, defValue));
                list.add(new EventFinderSetting(SkyEvents.SKYEVENT_PLANETARY, SHOW_EVENTS_PLANETARY_TARGET_JUPITER, 0, 5, defValue));
                list.add(new EventFinderSetting(SkyEvents.SKYEVENT_PLANETARY, SHOW_EVENTS_PLANETARY_TARGET_SATURN, 0, 6, defValue));
                list.add(new EventFinderSetting(SkyEvents.SKYEVENT_PLANETARY, SHOW_EVENTS_PLANETARY_TARGET_NEPTUNE, 0, 8, defValue));
                list.add(new EventFinderSetting(SkyEvents.SKYEVENT_PLANETARY, SHOW_EVENTS_PLANETARY_TARGET_URANUS, 0, 7, defValue));
                list.add(new EventFinderSetting(SkyEvents.SKYEVENT_PLANETARY, SHOW_EVENTS_PLANETARY_TARGET_PLUTO, 0, 9, defValue));
            }
        }

        // planetary moon events
        if ((eventTypes & SkyEvents.SKYEVENT_PLANETARY_MOON) != 0) {
            // The top-level, shadow-transit and Jovian entries hard-code true. The other moon
            // entries follow defValue.
            list.add(new EventFinderSetting(SkyEvents.SKYEVENT_PLANETARY_MOON, SHOW_EVENTS_PLANETARY_MOON_KEY, 0, true));
            if (includeSubTypes) {
                list.add(new EventFinderSetting(SkyEvents.SKYEVENT_PLANETARY_MOON, SHOW_EVENTS_PLANETARY_MOON_SHADOW_TRANSITS, SkyEvents.PLANETARYMOONEVENT_SHADOW, true));
                if (!SkySafariApp.SKY_SAFARI_LITE) {    // disabled in the lite version
                    list.add(new EventFinderSetting(SkyEvents.SKYEVENT_PLANETARY_MOON, SHOW_EVENTS_PLANETARY_MOON_TRANSITS, SkyEvents.PLANETARYMOONEVENT_TRANSIT, defValue));
                    list.add(new EventFinderSetting(SkyEvents.SKYEVENT_PLANETARY_MOON, SHOW_EVENTS_PLANETARY_MOON_OCCULTATIONS, SkyEvents.PLANETARYMOONEVENT_OCCULT, defValue));
                    list.add(new EventFinderSetting(SkyEvents.SKYEVENT_PLANETARY_MOON, SHOW_EVENTS_PLANETARY_MOON_ECLIPSES, SkyEvents.PLANETARYMOONEVENT_ECLIPSE, defValue));
                }
                if (!SkySafariApp.SKY_SAFARI_LITE) {    // disabled in the lite version
                    // The Martian entry uses body 4, the same number as the Mars target in the
                    // planetary group, but it lands in planetaryMoonPlanetNums instead.
                    list.add(new EventFinderSetting(SkyEvents.SKYEVENT_PLANETARY_MOON, SHOW_EVENTS_PLANETARY_MOON_MARTIAN, 0, 4, defValue));
                }
                list.add(new EventFinderSetting(SkyEvents.SKYEVENT_PLANETARY_MOON, SHOW_EVENTS_PLANETARY_MOON_JOVIAN, 0, 5, true));
                if (!SkySafariApp.SKY_SAFARI_LITE) {    // disabled in the lite version
                    list.add(new EventFinderSetting(SkyEvents.SKYEVENT_PLANETARY_MOON, SHOW_EVENTS_PLANETARY_MOON_SATURNIAN, 0, 6, defValue));
                    list.add(new EventFinderSetting(SkyEvents.SKYEVENT_PLANETARY_MOON, SHOW_EVENTS_PLANETARY_MOON_NEPTUNIAN, 0, 8, defValue));
                    list.add(new EventFinderSetting(SkyEvents.SKYEVENT_PLANETARY_MOON, SHOW_EVENTS_PLANETARY_MOON_URANIAN, 0, 7, defValue));
                }
            }
        }

        // These two types have only a top-level entry, so no sub-type filter is filled for them.
        if ((eventTypes & SkyEvents.SKYEVENT_JUPITER_GRS) != 0) {
            list.add(new EventFinderSetting(SkyEvents.SKYEVENT_JUPITER_GRS, SHOW_EVENTS_JUPITER_GRS_KEY, 0, defValue));
        }
        if ((eventTypes & SkyEvents.SKYEVENT_METEOR_SHOWER) != 0) {
            list.add(new EventFinderSetting(SkyEvents.SKYEVENT_METEOR_SHOWER, SHOW_EVENTS_METEOR_KEY, 0, true));
        }

        if ((eventTypes & SkyEvents.SKYEVENT_SOLSTICE_EQUINOX) != 0) {
            list.add(new EventFinderSetting(SkyEvents.SKYEVENT_SOLSTICE_EQUINOX, SHOW_EVENTS_SOLSTICE_EQUINOX_KEY, 0, defValue));
            if (includeSubTypes) {
                list.add(new EventFinderSetting(SkyEvents.SKYEVENT_SOLSTICE_EQUINOX, SHOW_EVENTS_MARCH_EQUINOX, SkyEvents.SOLSTICEEQUINOXEVENT_MARCH_EQUINOX, defValue));
                list.add(new EventFinderSetting(SkyEvents.SKYEVENT_SOLSTICE_EQUINOX, SHOW_EVENTS_JUNE_SOLSTICE, SkyEvents.SOLSTICEEQUINOXEVENT_JUNE_SOLSTICE, defValue));
                list.add(new EventFinderSetting(SkyEvents.SKYEVENT_SOLSTICE_EQUINOX, SHOW_EVENTS_SEPTEMBER_EQUINOX, SkyEvents.SOLSTICEEQUINOXEVENT_SEPTEMBER_EQUINOX, defValue));
                list.add(new EventFinderSetting(SkyEvents.SKYEVENT_SOLSTICE_EQUINOX, SHOW_EVENTS_DECEMBER_SOLSTICE, SkyEvents.SOLSTICEEQUINOXEVENT_DECEMBER_SOLSTICE, defValue));
            }
        }

        // appulses
        if ((eventTypes & SkyEvents.SKYEVENT_APPULSE) != 0) {
            list.add(new EventFinderSetting(SkyEvents.SKYEVENT_APPULSE, SHOW_EVENTS_APPULSES_KEY, 0, defValue));
            if (includeSubTypes) {
                list.add(new EventFinderSetting(SkyEvents.SKYEVENT_APPULSE, SHOW_EVENTS_APPULSES_APPULSES, SkyEvents.APPULSEEVENT_APPULSE, defValue));
                list.add(new EventFinderSetting(SkyEvents.SKYEVENT_APPULSE, SHOW_EVENTS_APPULSES_TRANSITS, SkyEvents.APPULSEEVENT_TRANSIT, defValue));
                list.add(new EventFinderSetting(SkyEvents.SKYEVENT_APPULSE, SHOW_EVENTS_APPULSES_OCCULTATIONS, SkyEvents.APPULSEEVENT_OCCULTATION, defValue));

                // Sub type 0 with planet 301 marks the Moon. The next four entries have sub type 0
                // and planet 0, but they are not the group's first entry, so the first loop in
                // getSkyEventConfigurationFromPrefs does not treat them as the top-level toggle.
                list.add(new EventFinderSetting(SkyEvents.SKYEVENT_APPULSE, SHOW_EVENTS_APPULSES_MOON, 0, 301, defValue));
                // Because they have sub type 0 and no body, these entries add nothing in the
                // second loop of getSkyEventConfigurationFromPrefs. Their stored values are read
                // later by key.
                list.add(new EventFinderSetting(SkyEvents.SKYEVENT_APPULSE, SHOW_EVENTS_APPULSES_PLANETS, 0, defValue));
                list.add(new EventFinderSetting(SkyEvents.SKYEVENT_APPULSE, SHOW_EVENTS_APPULSES_WITH_PLANETS, 0, defValue));
                list.add(new EventFinderSetting(SkyEvents.SKYEVENT_APPULSE, SHOW_EVENTS_APPULSES_WITH_PLEIADES, 0, defValue));
                list.add(new EventFinderSetting(SkyEvents.SKYEVENT_APPULSE, SHOW_EVENTS_APPULSES_WITH_STARS, 0, defValue));
            }
        }

        // satellite events
        if ((eventTypes & SkyEvents.SKYEVENT_SATELLITE) != 0) {
            list.add(new EventFinderSetting(SkyEvents.SKYEVENT_SATELLITE, SHOW_EVENTS_SATELLITE_KEY, 0, defValue));
            if (includeSubTypes) {
                list.add(new EventFinderSetting(SkyEvents.SKYEVENT_SATELLITE, SHOW_EVENT_SATELLITE_TRANSITS, SkyEvents.SATELLITEEVENT_TRANSIT, defValue));
                list.add(new EventFinderSetting(SkyEvents.SKYEVENT_SATELLITE, SHOW_EVENT_SATELLITE_APPULSES, SkyEvents.SATELLITEEVENT_APPULSE, defValue));
                // The Sun entry has sub type 0 and planet 0, but it is not the group's first entry,
                // so it does not count as a top-level satellite toggle. The Moon entry uses 301.
                list.add(new EventFinderSetting(SkyEvents.SKYEVENT_SATELLITE, SHOW_EVENT_SATELLITE_SUN, 0, 0, defValue));
                list.add(new EventFinderSetting(SkyEvents.SKYEVENT_SATELLITE, SHOW_EVENT_SATELLITE_MOON, 0, 301, defValue));
            }
        }

        // Passing a zero-length array makes toArray allocate one of the list's size. The second
        // call fits into that array, fills it again and returns it.
        EventFinderSetting[] eventFinderSettings = list.toArray(new EventFinderSetting[0]);
        return list.toArray(eventFinderSettings);
    }

    /**
     * Missing keys resolve to each entry's defValue, or to the literal fallbacks used in the
     * direct reads.
     */
    SkyEventConfigurationJ getSkyEventConfigurationFromPrefs(SharedPreferences prefs) {
        SkyEventConfigurationJ se = new SkyEventConfigurationJ();
        // Read with the current suffix and a fallback of false in every list.
        se.visibleFromAnywhere = prefs.getBoolean(getPrefsKeyWithKey(EventFinderSettingKeys.SHOW_EVENTS_VISIBLE_ANYWHERE_KEY),false);
        if(eventFinderSettings == null){
            // Fills the cache with every type and all sub types. A cache set earlier with a
            // narrower mask is kept, so types outside that mask stay disabled.
            populateWithEventTypes(-1,true);
        }
        // top-level settings (first of each type, no sub type, no planet) enable whole event types
        int seenTypes = 0;
        // First pass: a type's bit enters se.filter only if its first entry is on and has no sub
        // type or body. For example, if the lunar phase top-level key is stored false, the lunar
        // phase bit stays out, even when the New Moon key is true.
        for (EventFinderSetting eventFinderSetting: eventFinderSettings) {
            boolean isFirstOfType = (seenTypes & eventFinderSetting.eventType) == 0;
            // Marks the type as seen, so later entries of the same type are never taken as its
            // top-level toggle.
            seenTypes |= eventFinderSetting.eventType;
            if (isFirstOfType && eventFinderSetting.isOn(prefs) && eventFinderSetting.eventSubType == 0 && eventFinderSetting.planetNum == 0) {
                se.filter |= eventFinderSetting.eventType;
            }
        }
        // Second pass: every entry that is on and whose type passed the first pass ORs in its
        // sub-type bit. The top-level entry ORs in 0, which changes nothing. For example, lunar on
        // with New and Full on gives lunarPhaseConfigFilter equal to the New and Full bits only.
        for (EventFinderSetting eventFinderSetting: eventFinderSettings) {
            if (eventFinderSetting.isOn(prefs) && (se.filter & eventFinderSetting.eventType) != 0) {
                if (eventFinderSetting.eventType == SkyEvents.SKYEVENT_LUNAR_PHASE) {
                    se.lunarPhaseConfigFilter |= eventFinderSetting.eventSubType;
                }
                if (eventFinderSetting.eventType == SkyEvents.SKYEVENT_ECLIPSE) {
                    se.eclipseConfigFilter |= eventFinderSetting.eventSubType;
                }
                if (eventFinderSetting.eventType == SkyEvents.SKYEVENT_PLANETARY) {
                    se.planetaryConfigFilter |= eventFinderSetting.eventSubType;
                    if (eventFinderSetting.planetNum != 0) {
                        se.planetaryPlanetNums.add(eventFinderSetting.planetNum);
                    }
                }
                if (eventFinderSetting.eventType == SkyEvents.SKYEVENT_PLANETARY_MOON) {
                    se.planetaryMoonConfigFilter |= eventFinderSetting.eventSubType;
                    if (eventFinderSetting.planetNum != 0) {
                        se.planetaryMoonPlanetNums.add(eventFinderSetting.planetNum);
                    }
                }
                if (eventFinderSetting.eventType == SkyEvents.SKYEVENT_APPULSE) {
                    se.appulseConfigFilter |= eventFinderSetting.eventSubType;
                    if (eventFinderSetting.planetNum != 0) {
                        se.appulseSolarSystemNums.add(eventFinderSetting.planetNum);
                    }
                    if (eventFinderSetting.eventSubType == SkyEvents.APPULSEEVENT_APPULSE) {
                        se.appulseSepDeg = prefs.getFloat(getPrefsKeyWithKey(SHOW_EVENTS_APPULSES_DEG_SEP), (float)EventFinderSettingKeys.DEFAULT_APPULSES_SEPARATION_DEG);
                    }
                }
                if (eventFinderSetting.eventType == SkyEvents.SKYEVENT_SATELLITE) {
                    se.satelliteConfigFilter |= eventFinderSetting.eventSubType;
                }
                if (eventFinderSetting.eventType == SkyEvents.SKYEVENT_SOLSTICE_EQUINOX) {
                    se.solsticeEquinoxConfigFilter |= eventFinderSetting.eventSubType;
                }
            }
        }

        // These options are read by key, not through the entries, so they apply whenever the
        // appulse type is enabled. Reading the separation here sets appulseSepDeg even when the
        // APPULSE sub type is off.
        if ((se.filter & SkyEvents.SKYEVENT_APPULSE) != 0) {
            se.appulseSepDeg = prefs.getFloat(getPrefsKeyWithKey(SHOW_EVENTS_APPULSES_DEG_SEP),(float) EventFinderSettingKeys.DEFAULT_APPULSES_SEPARATION_DEG);
            se.appulseWithStars = prefs.getBoolean(getPrefsKeyWithKey(EventFinderSettingKeys.SHOW_EVENTS_APPULSES_WITH_STARS), true);
            se.appulseStarMagLimit = prefs.getFloat(getPrefsKeyWithKey(EventFinderSettingKeys.SHOW_EVENTS_APPULSES_STAR_MAG), (float)EventFinderSettingKeys.DEFAULT_APPULSES_STAR_MAGNITUDE);

            // Body numbers used by the two planet options. Number 9, which the planetary targets
            // use for Pluto, is not among them.
            int planetNums[] = new int []{1,2,4,5,6,7,8};
            if (prefs.getBoolean(getPrefsKeyWithKey(EventFinderSettingKeys.SHOW_EVENTS_APPULSES_PLANETS), true)) {
                for (int planetNum :planetNums){
                    se.appulseSolarSystemNums.add(planetNum);
                }
            }
            if (prefs.getBoolean(getPrefsKeyWithKey(EventFinderSettingKeys.SHOW_EVENTS_APPULSES_WITH_PLANETS), true)) {
                for (int planetNum :planetNums){
                    // A new SkyObjectID is made for each planet because getPlanetIDFromNumber
                    // fills the object passed to it, and each one is stored separately.
                    SkyObjectID skID = new SkyObjectID();
                    SkyDatabase.getPlanetIDFromNumber(planetNum, skID);
                    se.appulseWithSkyObjectIds.add(skID);
                }
            }
            if (prefs.getBoolean(getPrefsKeyWithKey(SHOW_EVENTS_APPULSES_WITH_PLEIADES), true)) {
                SkyObjectID[] pleiadesIDs = new SkyObjectID[1];
                pleiadesIDs[0] = new SkyObjectID();
                // The Pleiades ID is added only when the lookup returns at least one match. With
                // zero matches, no Pleiades entry is added.
                int n = SkyDatabase.findSkyObjectsWithCatalogNumber(SkyData.MESSIER_NUM(45L), 4, pleiadesIDs, 1);
                if (n > 0) {
                    se.appulseWithSkyObjectIds.add(pleiadesIDs[0]);
                }
            }
        }
        if ((se.filter & SkyEvents.SKYEVENT_SATELLITE) != 0) {
            // 25544: NORAD catalog number of the ISS
            se.satelliteSolarSystemNums.add(25544);
            // The Moon and Sun options default to true in every list, including Notifications.
            if (prefs.getBoolean(getPrefsKeyWithKey(SHOW_EVENT_SATELLITE_MOON), true)) {
                SkyObjectID moon = new SkyObjectID();
                SkyObjectID.setMoonSkyObjectID(moon);
                se.satelliteWithSkyObjectIds.add(moon);
            }
            if (prefs.getBoolean(getPrefsKeyWithKey(SHOW_EVENT_SATELLITE_SUN), true)) {
                SkyObjectID sun = new SkyObjectID();
                SkyObjectID.setSunSkyObjectID(sun);
                se.satelliteWithSkyObjectIds.add(sun);
            }
            // Stored as a float. The double default is cast to float for the getFloat fallback.
            se.satelliteSepDeg = prefs.getFloat(getPrefsKeyWithKey(SHOW_EVENT_SATELLITE_DEG_SEP), (float)EventFinderSettingKeys.DEFAULT_SATELLITE_TRANSITS_SEPARATION_DEG);
        }

        return se;
    }

    /**
     * Uses the current suffix, unlike entries built before a setPrefsSuffix call.
     */
    String getPrefsKeyWithKey(String key) {
        return key + prefsSuffix;
    }

    /**
     * Builds a fresh full list instead of using the cache, so every entry for every type is reset
     * under the current suffix. The visible-anywhere, degree-separation and star-magnitude keys
     * are not entries, so they are left unchanged.
     */
    void resetToDefaults(SharedPreferences sharedPreferences) {
        EventFinderSetting[] settings = getEventFinderSettingsForEventTypes(-1, true);
        for (EventFinderSetting eventFinderSetting : settings) {
            eventFinderSetting.resetIsOn(sharedPreferences);
        }
    }

    /**
     * Replaces the cache. A narrower mask limits getSkyEventConfigurationFromPrefs to those types
     * until the cache is replaced again.
     */
    void populateWithEventTypes(int eventTypeFlags, boolean includeSubTypes) {
        eventFinderSettings = getEventFinderSettingsForEventTypes(eventTypeFlags, includeSubTypes);
    }

    /**
     * Affects getPrefsKeyWithKey and entries built afterwards. Entries already in the cache keep
     * their old keys.
     */
    void setPrefsSuffix(String suffix1) {
        prefsSuffix = suffix1;
    }

}
