/*
 * Holds a label, a value string and a jd number, and implements Parcelable so it can be passed
 * through Bundles or Intents.
 */
package com.norvelin.skysafari;

import android.os.Parcel;
import android.os.Parcelable;

public class SkyObjectInfoString implements Parcelable {

    String label;
    String value;
    double jd;

    /**
     * Reads the fields in the same order writeToParcel writes them; the two methods must stay in
     * step.
     */
    protected SkyObjectInfoString(Parcel in) {
        label = in.readString();
        value = in.readString();
        jd = in.readDouble();
    }

    public static final Creator<SkyObjectInfoString> CREATOR = new Creator<SkyObjectInfoString>() {
        @Override
        public SkyObjectInfoString createFromParcel(Parcel in) {
            return new SkyObjectInfoString(in);
        }

        @Override
        public SkyObjectInfoString[] newArray(int size) {
            return new SkyObjectInfoString[size];
        }
    };

    public SkyObjectInfoString() {
        super();

        label = null;
        value = null;
        // By default both strings are null and jd is positive infinity; writeToParcel writes these
        // values unchanged.
        jd = Double.POSITIVE_INFINITY;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeString(value);
        dest.writeDouble(jd);
    }
}
