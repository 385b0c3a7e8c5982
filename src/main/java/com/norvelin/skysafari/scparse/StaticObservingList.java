/*
 * Adds a group flag and a parent group name to the base observing list, and declares that the
 * record has no user field.
 */
package com.norvelin.skysafari.scparse;

import com.parse.ParseClassName;

/**
 * An observing list that is not tied to a user; it has no user field.
 */
@ParseClassName("StaticObservingList")
public class StaticObservingList extends ObservingListBase {

    /**
     * Read with getBoolean, so a record without this field counts as not a group.
     */
    public static final String KEY_ISAGROUP = "isAGroup";

    @Override
    public boolean hasUserField() { return false; }

    //--------------------------------------------------------------------------------------------------------

    public static final String KEY_PARENTGROUPNAME = "parentGroupName";

    //--------------------------------------------------------------------------------------------------------

    public boolean getIsAGroup() { return getBoolean(KEY_ISAGROUP); }
    public void setIsAGroup(boolean isAGroup) {put(KEY_ISAGROUP, isAGroup);}

    /**
     * The parent group is referenced by its name as a plain string, not by a pointer to another
     * record.
     */
    public String getParentGroupName() { return getString(KEY_PARENTGROUPNAME); }
    public void setParentGroupName(String name) {put(KEY_PARENTGROUPNAME, name);}

    //--------------------------------------------------------------------------------------------------------
}
