package com.norvelin.skysafari;

import com.norvelin.skysafari.scparse.Equipment;

/**
 * Told which equipment the user picked from the equipment list.
 */
public interface EquipmentPickerListener {

	void equipmentPicked(Equipment equipment);
}
