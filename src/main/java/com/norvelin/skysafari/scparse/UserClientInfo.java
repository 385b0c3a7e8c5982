/*
 * Holds a per-user record of clients, entitlements, protected name, home site and a
 * statistics-exclusion flag. The clients field is a comma-separated string. This client's fixed
 * identifier is added to it when the record is created and before every save, and is skipped if it
 * is already listed.
 */
package com.norvelin.skysafari.scparse;

import com.parse.ParseClassName;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

//--------------------------------------------------------------------------------------------------------

@ParseClassName("UserClientInfo")
public class UserClientInfo extends SCParseObject {
    public static final String KEY_CLIENTS = "clients";
    public static final String KEY_ENTITLEMENTS = "entitlements";
    public static final String KEY_PROTECTED_NAME = "protectedName";
    public static final String KEY_HOME_SITE = "homeSite";
    public static final String KEY_EXCLUDE_FROM_STATISTICS = "excludeFromStatistics";

    private static final String TAG_ANDROID_CLIENT = ".android";

    /**
     * The client is listed at creation, so even the first save of a new record includes it.
     */
    static UserClientInfo create() {
        UserClientInfo uci = new UserClientInfo();
        uci.initialize();

        uci.updateClients();

        return uci;
    }

    //--------------------------------------------------------------------------------------------------------

    public String getClients() {return getString(KEY_CLIENTS); }
    public void setClients(String clients) {put(KEY_CLIENTS, clients);}

    /**
     * A missing field yields a new empty list, so adding to that list changes nothing stored;
     * otherwise the stored list is returned through an unchecked cast.
     */
    public List<String> getEntitlements() {
        if(getList(KEY_ENTITLEMENTS) == null)
            return new ArrayList<String>();
        else
            return (List<String>) (List<?>) getList(KEY_ENTITLEMENTS);
    }
    public void setEntitlements(List<String> entitlements) {put(KEY_ENTITLEMENTS, entitlements);}

    public boolean getExcludeFromStatistics() {return getBoolean(KEY_EXCLUDE_FROM_STATISTICS); }
    public void setExcludeFromStatistics(boolean excluded) {put(KEY_EXCLUDE_FROM_STATISTICS, excluded);}

    public ObservingSite getHomeSite() {return (ObservingSite) getParseObject(KEY_HOME_SITE); }
    public void setHomeSite(ObservingSite site) {put(KEY_HOME_SITE, site);}

    public String getProtectedName() {return getString(KEY_PROTECTED_NAME); }
    public void setProtectedName(String name) {put(KEY_PROTECTED_NAME, name);}

    //--------------------------------------------------------------------------------------------------------

    @Override
    public void prepareAuxToPersistForUserData(SaveCallback onObjectReady) {
        // Runs before super so the clients field is current when the base class prepares the save.
        updateClients();
        super.prepareAuxToPersistForUserData(onObjectReady);
    }

    //--------------------------------------------------------------------------------------------------------

    // adds this client to the comma-separated clients list; returns false if it is already there
    boolean updateClients() {
        String clients = getClients();
        String cliName = "com.norvelin.skysafari8pro.android";

        if(clients != null) {
            // Matching is exact per item, so an entry with a leading space after the comma does
            // not match.
            String[] items = clients.split(",");
            for(String item : items) {
                if(item.equals(cliName))
                    return false; // already listed
            }
        }

        // A null or empty field is replaced by the name alone; otherwise a comma and the name are
        // appended, so "a,b" becomes "a,b," followed by the name.
        if(clients == null || clients.length() < 1)
            setClients(cliName);
        else
            setClients(String.format("%s%s%s", clients, ",", cliName));
        return true;
    }
}
