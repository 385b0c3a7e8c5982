/*
 * Keeps list items in a user-chosen order by storing each item's position as a sort order value.
 * The value is read and written through SCParseObject accessors, SkyObjectHashMap accessors or a
 * "sortOrder" map entry. moveObjectInArray and sortArrayToMatchObjectOrder reorder a list and then
 * call reconcileObjectOrderInArray to renumber every item to its index; its result tells the
 * caller whether any value changed.
 */
package com.norvelin.skysafari.scparse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class SortedObjectArray {
    public static final String KEY_SORTORDER = "sortOrder";
    /**
     * Marks items with no usable sort value; at -1, such items sort before every item numbered
     * from 0.
     */
    private static final int NOT_SORTABLE = -1;

    //--------------------------------------------------------------------------------------------------------
    // can sort Map or SCParseObject. Sort field may not be defined for some types
    static int getSortOrderForMap(Object dataMap) {
        try {
            if(dataMap instanceof SCParseObject) {
                SCParseObject pobj = (SCParseObject) dataMap;
                if(pobj.hasSortOrderField())
                    return pobj.getSortOrder();
                else
                    return NOT_SORTABLE;

            } else if(dataMap instanceof SkyObjectHashMap) {
                return ((SkyObjectHashMap) dataMap).getSortOrder();

            } else if(dataMap instanceof Map) {
                Object obj = ((Map) dataMap).get(KEY_SORTORDER);
                if (obj == null) return 0;
                if (obj instanceof String)
                    return Integer.parseInt((String) obj);
                if (obj instanceof Number)
                    return ((Number) obj).intValue();
                // else falls through to not sortable
            }
        } catch (ClassCastException e) {
            return NOT_SORTABLE;
        } catch (NumberFormatException e) {
            return 0;
        }
        return NOT_SORTABLE;
    }

    /**
     * SCParseObjects without a sort field, and values of any other type, are left unchanged.
     */
    static void setSortOrderForMap(Object dataMap, int index) {
        try {
            if(dataMap instanceof SCParseObject) {
                SCParseObject pobj = (SCParseObject) dataMap;
                if(pobj.hasSortOrderField())
                    pobj.setSortOrder(index);

            } else if(dataMap instanceof SkyObjectHashMap) {
                ((SkyObjectHashMap) dataMap).setSortOrder(index);

            } else if(dataMap instanceof Map) {
                ((Map) dataMap).put(KEY_SORTORDER, index);
            }
        } catch (ClassCastException e) {}
    }

    /**
     * Sets each item's order to its index and returns true if any item differed: stored orders 0,
     * 2, 5 become 0, 1, 2 and return true, while 0, 1, 2 return false. An item whose order cannot
     * be stored, such as an SCParseObject without a sort field, reads -1, never matches, and makes
     * the result true on every call.
     */
    public static boolean reconcileObjectOrderInArray(ArrayList dataArray)  {
        if(dataArray == null)
            return false;

        boolean mustSave = false;

        for(int i = 0; i < dataArray.size(); ++i) {
            try {
                Object dataMap = dataArray.get(i);
                if(getSortOrderForMap(dataMap) == i) {
                    continue;
                }
                setSortOrderForMap(dataMap, i);
                mustSave = true;
            } catch (ClassCastException e) {
            }
        }
        return mustSave;
    }

    public static boolean moveObjectInArray(int from, int to, ArrayList dataArray) {
        if(dataArray == null) return false;
        // Checked before removal, so to may be the last index: moving from 0 to 2 in A, B, C gives
        // B, C, A, then orders 0, 1, 2.
        if(to >= dataArray.size()) return false;
        Object dataObj = dataArray.get(from);
        if(dataObj == null) return false;

        try {
            dataArray.remove(from);
            dataArray.add(to, dataObj);
        }
        catch(Exception e) {
            e.printStackTrace();
            return false;
        }

        // renumber
        return reconcileObjectOrderInArray(dataArray);
    }

    public static boolean sortArrayToMatchObjectOrder(ArrayList dataArray) {
        if(dataArray == null)
            return false;

        // A list of zero or one items returns true without being renumbered.
        if(dataArray.size() <= 1)
            return true; // already in correct order?

        // Collections.sort is stable, so items with equal order keep their relative positions, and
        // items that are not sortable (-1) move to the front.
        Collections.sort(dataArray, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                int left = getSortOrderForMap(lhs);
                int right = getSortOrderForMap(rhs);
                return left - right;
            }
        });
        // renumber
        return reconcileObjectOrderInArray(dataArray);
    }
}
//--------------------------------------------------------------------------------------------------------
