/*
 * Keeps one UserClientInfo record per user and exposes its entitlements, home site, protected name
 * and statistics-exclusion flag. installLoadedObjects normalizes each loaded list first. An empty
 * list gets a newly created record, and several records are cut down to the newest by creation
 * date, with the rest unpinned and deleted. Every accessor then works on element 0 of
 * getLoadedObjects(). Getters return null or false when nothing is loaded, and setters persist
 * through persistForUserData.
 */
package com.norvelin.skysafari.scparse;

import android.util.ArraySet;

import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class UserClientInfoArrayMgr extends SCParseObjectArrayMgr<UserClientInfo> {
    static public UserClientInfoArrayMgr getArrayMgrForCurrentUser() {
        return getArrayMgrForUser(null);
    }

    static public UserClientInfoArrayMgr getArrayMgrForUser(SCParseUser user) {
        // The cast relies on the base class's registry returning an instance of this class for
        // UserClientInfo.class; any other type would throw ClassCastException here.
        return (UserClientInfoArrayMgr)SCParseObjectArrayMgr.getArrayMgrForUserForClass(user, UserClientInfo.class);
    }

    @Override
    public Class<? extends SCParseObject> getSCParseObjectClass() {
        return UserClientInfo.class;
    }

    @Override // installLoadedObjects
    public void installLoadedObjects(List<UserClientInfo> newObjects) {
        List<UserClientInfo> objects;

        // Make sure there's one in the database.
        if (newObjects == null || newObjects.size() == 0) {
            UserClientInfo newUserClientInfo;
            try{
                newUserClientInfo = UserClientInfo.create();
                objects = new ArrayList<UserClientInfo>();
            }
            catch (Exception e) {
                super.installLoadedObjects(newObjects);
                return;
            }
            // An exception from updateClients is swallowed, so the new record is still installed
            // even when that call fails.
            try {
                objects.add(newUserClientInfo);
                newUserClientInfo.updateClients();
            }
            catch (Exception e) {
            }
        }
        else {
            objects = newObjects;
        }

        if (objects.size() > 1) {   // Keep only the newest one and delete the rest.
            // Sorts newest first by creation date: records created at t1 < t2 < t3 end up ordered
            // t3, t2, t1, and t3 is kept.
            Collections.sort(objects, new Comparator<UserClientInfo>() {
                @Override
                public int compare(UserClientInfo ua, UserClientInfo ub) {
                    return ub.getCreatedAt().compareTo(ua.getCreatedAt());  // Note the reversal.
                }
            });

            // The newest record is taken out before the loop, so only the older ones are deleted.
            UserClientInfo od = objects.get(0);
            objects.remove(od);

            for (UserClientInfo ou : objects) {
                // The null callback means the outcome of each delete is not reported here.
                ou.unpinAndDelete(null);
            }

            objects = new ArrayList<>();
            objects.add(od);
            od.updateClients();
        }

        super.installLoadedObjects(objects);
    }

    /**
     * Returns false for a null name or when no record is loaded; otherwise it does an exact
     * membership test on the first record's entitlement list.
     */
    public boolean hasEntitlement(String entitlement) {
        if (entitlement == null) {
            return false;
        }

        UserClientInfo clientInfo = null;
        ArrayList<UserClientInfo> clients = getLoadedObjects();
        if(clients.size() > 0)
            clientInfo = clients.get(0);

        if (clientInfo == null) {
            return false;
        }

        return (clientInfo.getEntitlements().contains(entitlement));
    }

    public void addEntitlement(String entitlementName, SaveCallback callback) {
        Set<String> entitlements = new ArraySet<>();
        entitlements.add(entitlementName);
        addEntitlements(entitlements, callback);
    }

    /**
     * A null set, or a failed creation when nothing is loaded, still calls the callback with a
     * null error, and nothing changes.
     */
    public void addEntitlements(Set<String> entitlements, SaveCallback callback) {
        if (entitlements == null) {
            if (callback != null)
                callback.done(null);
            return;
        }

        ArrayList<UserClientInfo> loadedClientInfo = getLoadedObjects();
        UserClientInfo clientInfo = loadedClientInfo.isEmpty() ? null : loadedClientInfo.get(0);
        if (loadedClientInfo.isEmpty()) {
            try {
                clientInfo = UserClientInfo.create();
            }
            catch (Exception e) {
            }
        }
        if (clientInfo == null) {
            if (callback != null)
                callback.done(null);
            return;
        }

        List<String> e = clientInfo.getEntitlements();
        // Names already present are skipped, so adding {"a","b"} to ["a"] gives ["a","b"] with no
        // duplicates.
        for (String entitlementName : entitlements) {
            if (!e.contains(entitlementName))
                e.add(entitlementName);
        }

        clientInfo.setEntitlements(e);

        // A newly created record must join the loaded list through addLoadedObject; an existing
        // one only needs saving.
        if (loadedClientInfo.isEmpty()) {
            addLoadedObject(clientInfo, callback);
        }
        else {
            clientInfo.persistForUserData(callback);
        }
    }

    @Override
    public boolean hasNonTrivialData() {
        // Data counts as non-trivial when the first record has a non-empty protected name, any
        // home site, or at least one entitlement.
        if (loadedObjects.size() > 0) {
            UserClientInfo u = loadedObjects.get(0);
            if ((u.getProtectedName() != null && !u.getProtectedName().isEmpty())
                || u.getHomeSite() != null
                || (u.getEntitlements() != null && !u.getEntitlements().isEmpty())) {
                return true;
            }
        }
        return false;
    }

    public void removeEntitlement(String entitlementName, SaveCallback callback) {
        Set<String> entitlements = new ArraySet<>();
        entitlements.add(entitlementName);
        removeEntitlements(entitlements, callback);
    }

    /**
     * A null set or no loaded record calls the callback with a null error and changes nothing.
     */
    public void removeEntitlements(Set<String> entitlementsToRemove, SaveCallback callback) {
        if (entitlementsToRemove == null) {
            if (callback != null)
                callback.done(null);
            return;
        }

        UserClientInfo clientInfo = null;
        ArrayList<UserClientInfo> clients = getLoadedObjects();
        if(clients.size() > 0)
            clientInfo = clients.get(0);

        if (clientInfo == null) {
            if (callback != null)
                callback.done(null);
            return;
        }

        List<String> e = clientInfo.getEntitlements();
        // removeAll drops every occurrence of each listed name, so ["a","a","b"] minus {"a"}
        // leaves ["b"].
        e.removeAll(entitlementsToRemove);
        for (String entitlementName : entitlementsToRemove) {
            while (e.contains(entitlementName))
                e.remove(entitlementName);
        }

        clientInfo.setEntitlements(e);
        clientInfo.persistForUserData(callback);
    }

    public ObservingSite getHomeSite() {
        ArrayList<UserClientInfo> clients = getLoadedObjects();
        if(clients.size() > 0)
            return clients.get(0).getHomeSite();

        return null;
    }
    /**
     * Does nothing when no record is loaded, and it saves with a null callback, so a save failure
     * is not reported to the caller.
     */
    public void setHomeSite(ObservingSite homeSite) {
        ArrayList<UserClientInfo> clients = getLoadedObjects();
        if(clients.size() > 0) {
            UserClientInfo clientInfo = clients.get(0);
            clientInfo.setHomeSite(homeSite);
            clientInfo.persistForUserData(null);
        }
    }

    public String getProtectedName() {
        ArrayList<UserClientInfo> clients = getLoadedObjects();
        if(clients.size() > 0)
            return clients.get(0).getProtectedName();

        return null;
    }
    public void setProtectedName(String protectedName) {
        ArrayList<UserClientInfo> clients = getLoadedObjects();
        if(clients.size() > 0) {
            UserClientInfo clientInfo = clients.get(0);
            clientInfo.setProtectedName(protectedName);
            clientInfo.persistForUserData(null);
        }
    }

    public boolean getExcludeFromStatistics() {
        ArrayList<UserClientInfo> clients = getLoadedObjects();
        if(clients.size() > 0)
            return clients.get(0).getExcludeFromStatistics();

        return false;
    }
    public void setExcludeFromStatistics(boolean excludeFromStatistics) {
        ArrayList<UserClientInfo> clients = getLoadedObjects();
        if(clients.size() > 0) {
            UserClientInfo clientInfo = clients.get(0);
            clientInfo.setExcludeFromStatistics(excludeFromStatistics);
            clientInfo.persistForUserData(null);
        }
    }

}
