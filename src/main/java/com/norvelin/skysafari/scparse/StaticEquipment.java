package com.norvelin.skysafari.scparse;

import com.parse.ParseClassName;

/**
 * Catalogue equipment shared by all users and read from the server. It belongs to no user, is
 * read-only (isEditable stays false), and a user's Equipment links to it to take its make, name,
 * type and properties.
 */
@ParseClassName("StaticEquipment")
public class StaticEquipment extends EquipmentBase {

    @Override
    public boolean hasUserField() {
        return false;
    }

    /**
     * Catalogue items are listed by name, not by a user's order.
     */
    @Override
    public boolean hasSortOrderField() {
        return false;
    }
}
