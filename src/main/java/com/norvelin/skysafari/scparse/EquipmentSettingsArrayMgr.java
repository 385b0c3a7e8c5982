/*
 * Keeps the loaded list of EquipmentSettings records for a user, built on the generic
 * SCParseObjectArrayMgr. When scope support is on, installing a load first seeds one default
 * record if nothing was loaded and nothing is held. Unless the app flag allows it, the install
 * then deletes and drops settings of one excluded ScopeType protocol value before passing the list
 * to the base class. Lookups search the installed list by device protocol type.
 */
package com.norvelin.skysafari.scparse;

import com.parse.ParseException;
import com.parse.SaveCallback;
import com.norvelin.skysafari.SkySafariApp;
import com.norvelin.skysafari.scope.ScopeType;

import java.util.List;

public class EquipmentSettingsArrayMgr extends SCParseObjectArrayMgr<EquipmentSettings> {
    /**
     * A new user gets exactly one default record, so a single loaded object counts as trivial
     * data.
     */
    private static final int NUM_DEFAULT_EQUIPMENTSETTINGS = 1;

    private void createDefaultEquipmentSettingsForUser() {
        final EquipmentSettings equipmentSettings = EquipmentSettings.createDefaultEquipmentSettings();
        // A save failure is only reported through errorHandleFailure and is not retried.
        addLoadedObject(equipmentSettings, new SaveCallback() {
            public void done(ParseException e) {
                if (e != null) {
                    SCParse.inst().errorHandleFailure("SCParse/.....DATA", "unable to create " + equipmentSettings.toLogName(), e);
                }
            }
        });
    }

    public static EquipmentSettingsArrayMgr getArrayMgrForCurrentUser() {
        return getArrayMgrForUser(null);
    }

    public static EquipmentSettingsArrayMgr getArrayMgrForUser(SCParseUser targetUser) {
        // The cast relies on the shared registry returning this subclass for
        // EquipmentSettings.class.
        return (EquipmentSettingsArrayMgr) SCParseObjectArrayMgr.getArrayMgrForUserForClass(targetUser, EquipmentSettings.class);
    }

    public EquipmentSettings findEquipmentSettingsWithDeviceProtocolType(int dType) {
        // A type of 0 returns null without scanning the list.
        if (dType == 0) return null;

        List<EquipmentSettings> theEquipmentSettings = getLoadedObjects();
        // The first match in list order wins, and any later records with the same type are
        // ignored.
        for (EquipmentSettings anEquipmentSettings: theEquipmentSettings) {
            if (anEquipmentSettings.getDeviceProtocolType() == dType) {
                return anEquipmentSettings;
            }
        }

        return null;
    }

    public Class<? extends SCParseObject> getSCParseObjectClass() {
        return EquipmentSettings.class;
    }

    public boolean hasNonTrivialData() {
        // Empty gives false, and exactly one record (the default count) also gives false. For
        // example, size 1 returns false and size 2 returns true.
        return ((getLoadedObjects().size() > 0) && (getLoadedObjects().size() != NUM_DEFAULT_EQUIPMENTSETTINGS));
    }

    @Override
    public void installLoadedObjects(List<EquipmentSettings> objectsLoaded) {
        if (SkySafariApp.DOES_SCOPE) {
            // Seeding happens when the incoming list is null, or when both it and the held list
            // are empty. An IllegalArgumentException from creation is swallowed so the install
            // still runs.
            if ((objectsLoaded == null) || (objectsLoaded.size() == 0 && (loadedObjects.size() == 0))) {
                try {
                    createDefaultEquipmentSettingsForUser();
                } catch (IllegalArgumentException e) {

                }
            }

            if (!SkySafariApp.CELESTRON_ORIGIN && (objectsLoaded != null)) {
                // Walks backwards so that removing an element does not shift items not yet
                // visited. Records already marked deleted are left alone.
                for (int i = objectsLoaded.size() - 1; i >= 0; i--) {
                    EquipmentSettings equipSettings = objectsLoaded.get(i);
                    if (!equipSettings.getDeleted() && (equipSettings.getDeviceProtocolType() == ScopeType.CELESTRON_ORIGIN_SCOPE)) {
                        // settings for device protocol type 92 are removed
                        equipSettings.deleteFromUserData(null);
                        // Removed from the incoming list so the base class never installs it.
                        objectsLoaded.remove(equipSettings);
                    }
                }
            }

            super.installLoadedObjects(objectsLoaded);
        } else {
            // Without scope support, the list passes through unchanged and no default is seeded.
            super.installLoadedObjects(objectsLoaded);
        }
    }
}
