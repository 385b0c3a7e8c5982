/*
 * A plain holder for one row of a list: a title, an integer kind that selects how the row behaves,
 * and a URL string, with the kind values defined as static constants.
 */
package com.norvelin.skysafari;

public class ListEntry
{
    public String title;
    public int type;
    public String urlStr;

    /**
     * Values for the type field; each constant has a distinct number, so a row's kind can be
     * compared with ==.
     */
    static public int ITEM_ENTRY = 1;
    static public int SECTION_ENTRY = 2;
    static public int BASIC_CONCEPTS_ENTRY = 3;
    static public int LINKS_ENTRY = 4;
    static public int SETTINGS_ENTRY = 5;
    static public int NIGHT_SKY_NETWORK_ENTRY = 6;
    static public int EMAIL_LOG_FILE_ENTRY = 7;
    static public int RATE_ON_GOOGLE_PLAY_ENTRY = 8;
    static public int JOIN_EMAIL_LIST_ENTRY = 9;
    static public int COMMUNITY_FORUMS_ENTRY = 11;
    static public int SELECTION_ENTRY = 12;
    static public int OBSERVE_ENTRY = 13;
    static public int PRIVACY_POLICY_ENTRY = 14;
    static public int CLEAR_SKY_CHART_ENTRY = 15;

    public ListEntry(String t, int entryType, String urlString)
    {
        title = t;
        type = entryType;
        urlStr = urlString;
    }
}
