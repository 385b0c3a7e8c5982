package com.norvelin.skysafari;

/**
 * One row of the Night Sky Network list: a section heading (the start date), an event read from
 * the event calendar feed, or the credits row at the end. The text fields hold the feed's values
 * as read; any of them may be null when the feed leaves it out.
 */
public class NSNEvent
{
    static public int ITEM_ENTRY = 1;
    static public int SECTION_ENTRY = 2;
    static public int CREDITS_ENTRY = 3;

    public int type;
    public String title;

    public String eventID;
    public String displayTitle;
    public String description;
    public String eventState;
    public String eventURL;

    public String startDate;
    public String endDate;
    public String startTime;
    public String endTime;

    public String clubName;
    public String clubShortName;
    public String clubPhone;

    public String locationName;
    public String locationAddress;
    public String locationCity;
    public String locationState;
    public String locationZip;
    public String locationPhone;
    public String locationURL;
    public String locationLatitude;
    public String locationLongitude;
}
