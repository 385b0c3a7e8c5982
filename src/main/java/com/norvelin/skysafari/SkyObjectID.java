/*
 * Identifies a catalogued sky object by the triple file, region and index, and also carries a
 * catalog number, a name, a type code and observing-log fields. Equality and hashCode use only the
 * triple, so IDs with different names or catalog numbers still match. The identity fields move
 * through Bundle and Parcel. The log fields move only through native CSettings, where SkyDatabase
 * handles the identity part and the inherited getValue and addValue handle the rest. Static
 * helpers classify an ID by its file value and overwrite an ID in place with preset objects or the
 * null ID.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class SkyObjectID extends CSettings implements Parcelable {
    static public final String KEY_FILE = "file";
    static public final String KEY_REGION = "region";
    static public final String KEY_INDEX = "index";
    static public final String KEY_CATNUM = "catnum";
    static public final String KEY_OBJECTTYPE = "type";
    static public final String KEY_NAME = "name";
    static public final String SKY_OBJECT_KEY = "SkyObject";

    static private final String SKY_OBJECT_OBSERVED_KEY = "DateObserved";
    static private final String SKY_OBJECT_COMMENT_KEY = "Comment";
    static private final String SKY_OBJECT_LOCATION_KEY = "Location";
    static private final String SKY_OBJECT_EQUIPMENT_KEY = "Equipment";
    static private final String SKY_OBJECT_SEEING_KEY = "Seeing";
    static private final String SKY_OBJECT_TRANSPARENCY_KEY = "Transparency";
    /**
     * Settings keys used with getValue and addValue for the observing-log fields.
     */
    static private final String SKY_OBJECT_DEFAULT_INDEX = "DefaultIndex";

    long file;
    long region;
    long index;
    long catnum;
    char type;
    String name;
    /**
     * Observing-log fields, which are carried only through readFromCSettings and saveToCSettings.
     */
    double jdObserved;
    String comment;
    String location;
    String equipment;
    int seeing,transparency;
    int defaultIndex;

    /**
     * Starts as the null ID, with file, region and index all set to -1.
     */
    public SkyObjectID() {
        setNullSkyObjectID(this);
    }

    /**
     * Log fields stay at their defaults of zero or null.
     */
    public SkyObjectID(long file, long region, long index, long catnum, String name, char type) {
        this.file = file;
        this.region = region;
        this.index = index;
        this.catnum = catnum;
        this.name = name;
        this.type = type;
    }

    /**
     * Reads in the same order writeToParcel writes: four longs, then the name, then the type as an
     * int cast back to char.
     */
    protected SkyObjectID(Parcel in) {
        file = in.readLong();
        region = in.readLong();
        index = in.readLong();
        catnum = in.readLong();
        name = in.readString();
        type = (char)in.readInt();
    }

    /**
     * A null bundle yields the null ID. A bundle that is missing keys instead yields file, region
     * and index of 0, an empty name and TYPE_UNKNOWN, which isNullSkyObjectID does not treat as
     * null.
     */
    static public SkyObjectID fromBundle(Bundle b) {
        if (b == null) {
            return new SkyObjectID();
        } else {
            long file = b.getLong(KEY_FILE, 0);
            long region = b.getLong(KEY_REGION, 0);
            long index = b.getLong(KEY_INDEX, 0);
            long catnum = b.getLong(KEY_CATNUM, 0);
            String name = b.getString(KEY_NAME, "");
            char type = b.getChar(KEY_OBJECTTYPE, SkyObject.TYPE_UNKNOWN);
            SkyObjectID myID = new SkyObjectID(file, region, index, catnum, name, type);
            return myID;
        }
    }

    /**
     * True for file values 4 or 9, and region and index are not examined.
     */
    public static boolean isDeepSkyObjectID(SkyObjectID skyObjectID) {
        return (skyObjectID != null) && ((skyObjectID.file == 4) || (skyObjectID.file == 9) );
    }

    /**
     * Matches what setMoonSkyObjectID writes, except that region is not checked.
     */
    static public boolean isMoonSkyObjectID(SkyObjectID skyObjectID) {
        return (skyObjectID != null) && (skyObjectID.file == 1) && (skyObjectID.index == 10) && (skyObjectID.catnum == 301);
    }

    /**
     * A null reference counts as null, and so does any one of file, region or index being -1, for
     * example (1, -1, 5).
     */
    static public boolean isNullSkyObjectID(SkyObjectID skyObjectID) {
        return (skyObjectID == null) || (skyObjectID.file == -1) || (skyObjectID.region == -1) || (skyObjectID.index == -1);
    }

    static public boolean isSolarSystemObjectID(SkyObjectID skyObjectID) {
        return (skyObjectID != null) && ((skyObjectID.file == 1));
    }

    public static boolean isStarSkyObjectID(SkyObjectID skyObjectID) {
        return (skyObjectID != null) && ((skyObjectID.file == 2) || (skyObjectID.file == 6) ||
                (skyObjectID.file == 3) || (skyObjectID.file == 8));
    }

    /**
     * Matches file 1 with index 0, as setSunSkyObjectID writes, and ignores region and catnum.
     */
    static public boolean isSunSkyObjectID(SkyObjectID skyObjectID) {
        return (isSolarSystemObjectID(skyObjectID) && (skyObjectID.index == 0));
    }

    /**
     * Each preset setter overwrites all six identity fields in place and does nothing for a null
     * argument. Log fields are left as they were.
     */
    public static void setEarthSkyObjectID(SkyObjectID skyObjectID) {
        if (skyObjectID != null) {
            skyObjectID.file = 1;
            skyObjectID.region = 0;
            skyObjectID.index = 3;
            skyObjectID.catnum = 3;
            skyObjectID.name = "Earth";
            skyObjectID.type = SkyObject.TYPE_PLANET;
        }
    }

    public static void setJupiterSkyObjectID(SkyObjectID skyObjectID) {
        if (skyObjectID != null) {
            skyObjectID.file = 1;
            skyObjectID.region = 0;
            skyObjectID.index = 5;
            skyObjectID.catnum = 0;
            skyObjectID.name = "Jupiter";
            skyObjectID.type = SkyObject.TYPE_PLANET;
        }
    }

    public static void setMoonSkyObjectID(SkyObjectID skyObjectID) {
        if (skyObjectID != null) {
            skyObjectID.file = 1;
            skyObjectID.region = 0;
            skyObjectID.index = 10;
            skyObjectID.catnum = 301;
            skyObjectID.name = "Moon";
            skyObjectID.type = SkyObject.TYPE_MOON;
        }
    }

    /**
     * Resets catnum, name and type too, though isNullSkyObjectID checks only the triple.
     */
    public static void setNullSkyObjectID(SkyObjectID skyObjectID) {
        if (skyObjectID != null) {
            skyObjectID.file = -1;
            skyObjectID.region = -1;
            skyObjectID.index = -1;
            skyObjectID.catnum = 0;
            skyObjectID.name = "";
            skyObjectID.type = SkyObject.TYPE_UNKNOWN;
        }
    }

    public static void setSunSkyObjectID(SkyObjectID skyObjectID) {
        if (skyObjectID != null) {
            skyObjectID.file = 1;
            skyObjectID.region = 0;
            skyObjectID.index = 0;
            skyObjectID.catnum = 0;
            skyObjectID.name = "Sun";
            skyObjectID.type = SkyObject.TYPE_PLANET;
        }
    }

    /**
     * Unlike equals, this returns false when both arguments are null. It ignores catnum, name and
     * type.
     */
    public static boolean skyObjectIDsEqual(SkyObjectID a, SkyObjectID b) {
        return (a != null) && (b != null) && ((a.file == b.file) && (a.region == b.region) && (a.index == b.index));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof SkyObjectID) {
            SkyObjectID skyObjectID = (SkyObjectID) object;
            return (this.file == skyObjectID.file) && (this.region == skyObjectID.region) && (this.index == skyObjectID.index);
        } else {
            return false;
        }
    }

    public long getCatnum() {
        return catnum;
    }

    public long getFile() {
        return file;
    }

    public long getIndex() {
        return index;
    }

    public String getName() {
        return this.name;
    }

    public long getRegion() {
        return region;
    }

    public char getType() {
        return this.type;
    }

    @Override
    public int hashCode() {
        int result = (int)(file + 31);
        result = (int)(31 * result + region);
        result = (int)(31 * result + index);
        return result;
    }

    /**
     * SkyDatabase fills the identity fields first. Each log field is then read with its default,
     * so a key absent from the settings resets that field. Only the identity read's result is
     * returned.
     */
    public boolean readFromCSettings(long cSettingsPtr) {
        boolean result = SkyDatabase.readSkyObjectIDFromCSettings(this, cSettingsPtr);

        jdObserved = this.getValue(cSettingsPtr, SKY_OBJECT_OBSERVED_KEY, 0, 0.0);
        this.comment = getValue(cSettingsPtr, SKY_OBJECT_COMMENT_KEY, 0, "");
        this.location = getValue(cSettingsPtr, SKY_OBJECT_LOCATION_KEY, 0, "");
        this.equipment = getValue(cSettingsPtr, SKY_OBJECT_EQUIPMENT_KEY, 0, "");
        this.seeing = getValue(cSettingsPtr, SKY_OBJECT_SEEING_KEY, 0, 0);
        this.transparency = getValue(cSettingsPtr, SKY_OBJECT_TRANSPARENCY_KEY, 0, 0);
        defaultIndex = getValue(cSettingsPtr, SKY_OBJECT_DEFAULT_INDEX, 0, 0);

        return result;
    }

    /**
     * SkyDatabase creates the settings holding the identity and returns its handle. Log fields are
     * added only when set (nonzero date, non-empty strings, positive seeing or transparency), and
     * unset ones read back as defaults. For example, a seeing of -1 is not written and reads back
     * as 0. defaultIndex is always written.
     */
    public long saveToCSettings() {
        long cSettingsPtr = SkyDatabase.writeSkyObjectIDToCSettings(this);

        if (this.jdObserved != 0.0) {
            addValue(cSettingsPtr, SKY_OBJECT_OBSERVED_KEY, this.jdObserved);
        }
        if (this.comment != null && this.comment.length() > 0) {
            addValue(cSettingsPtr, SKY_OBJECT_COMMENT_KEY, this.comment);
        }
        if (this.location != null && this.location.length() > 0) {
            addValue(cSettingsPtr, SKY_OBJECT_LOCATION_KEY, this.location);
        }
        if (this.equipment != null && this.equipment.length() > 0) {
            addValue(cSettingsPtr, SKY_OBJECT_EQUIPMENT_KEY, this.equipment);
        }
        if (this.seeing > 0) {
            addValue(cSettingsPtr, SKY_OBJECT_SEEING_KEY, this.seeing);
        }
        if (this.transparency > 0) {
            addValue(cSettingsPtr, SKY_OBJECT_TRANSPARENCY_KEY, this.transparency);
        }
        this.addValue(cSettingsPtr, SKY_OBJECT_DEFAULT_INDEX, this.defaultIndex);

        return cSettingsPtr;
    }

    /**
     * Uses the same keys and types that fromBundle reads, and leaves out the log fields.
     */
    public Bundle toBundle() {
        Bundle b = new Bundle();
        b.putLong(KEY_FILE, this.file);
        b.putLong(KEY_REGION, this.region);
        b.putLong(KEY_INDEX, this.index);
        b.putLong(KEY_CATNUM, this.catnum);
        b.putString(KEY_NAME, this.name);
        b.putChar(KEY_OBJECTTYPE, this.type);

        return b;
    }

    /**
     * Must keep the order the Parcel constructor reads, and type goes out as an int.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(file);
        dest.writeLong(region);
        dest.writeLong(index);
        dest.writeLong(catnum);
        dest.writeString(name);
        dest.writeInt(type);
    }

    /**
     * Required by Parcelable to rebuild instances through the Parcel constructor.
     */
    public static final Creator<SkyObjectID> CREATOR = new Creator<SkyObjectID>() {
        @Override
        public SkyObjectID createFromParcel(Parcel in) {
            return new SkyObjectID(in);
        }

        @Override
        public SkyObjectID[] newArray(int size) {
            return new SkyObjectID[size];
        }
    };
}
