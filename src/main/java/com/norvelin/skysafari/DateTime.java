/*
 * Holds a calendar date and time with a fractional day and second; toString prints year-MM-DD,
 * HH:MM:SS, truncating the fractions.
 */
package com.norvelin.skysafari;

public class DateTime
{
    public short month;
    public double day;
    public long year;
    public short hour;
    public short minute;
    public double second;

    /**
     * Pads single digits only: 7 becomes 07, 12 stays 12.
     */
    private String pad(int x)
    {
        if (x < 10)
            return "0" + x;
        else
            return "" + x;
    }

    @Override
    public String toString()
    {
        return year + "-" + pad(month) + "-" + pad((int)day) + ", " + pad(hour) + ":" + pad(minute) + ":" + pad((int)second);
    }
}
