/*
 * Shows and edits one piece of observing equipment, choosing which group of input fields to reveal
 * from the equipment's type string. onCreateView finds and wires only that group's fields, then
 * initializeFields copies the model's values into them. Each time a field loses focus,
 * onFocusChange parses every field of the group back into currentEquipment, flags needSave and
 * reformats the fields. onPause commits the focused field and saves the equipment asynchronously,
 * and the add button stores it in the user's equipment list.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.SaveCallback;
import com.norvelin.skysafari.scparse.Equipment;
import com.norvelin.skysafari.scparse.EquipmentBase;
import com.norvelin.skysafari.scparse.StaticEquipment;
import com.norvelin.skysafari.scparse.UserData;

import java.text.NumberFormat;
import java.text.ParseException;

public class EquipmentFragment extends CustomTitleFragment implements 
																		Constants, View.OnClickListener, View.OnFocusChangeListener, TextWatcher {
	/**
	 * Must be set before the view is created; its type picks the field group used by every method
	 * below.
	 */
	public EquipmentBase currentEquipment;

	private TextView equipmentNameL, manufacturerL;
	private Settings settings;
	/**
	 * Only the fields of the current type's group are assigned in onCreateView; the rest stay
	 * null, so each use is guarded by the same type check.
	 */
	private EditText equipmentNameTF, manufacturerTF, eyepieceAFOVTF, eyepieceFocalLengthTF,
			binocularMagnificationTF, binocularApertureTF, binocularTFOVTF, scopeApertureTF,
			scopeFocalLengthTF, cameraSensorWidthTF, cameraSensorHeightTF, cameraPixelWidthTF,
			cameraPixelHeightTF, cameraSensorOffsetXTF, cameraSensorOffsetYTF,
			barlowReducerMagnificationTF;
	private Button addToMyEquipmentBtn;
	
	/**
	 * Set on any focus loss, even when no value changed, and read only in onPause.
	 */
	private boolean needSave;

	/**
	 * Parses with the default locale's number format, so "12,5" reads as 12.5 in a German locale.
	 * Text that cannot be parsed, including an empty field, throws ParseException and returns
	 * defaultVal. A leading number is accepted, so "8mm" gives 8.
	 */
	private float getFloatValue(EditText field, float defaultVal) {
		NumberFormat numberFormatter = NumberFormat.getInstance();
		float fVal;
		
		try {
			fVal = numberFormatter.parse(field.getText().toString()).floatValue();
		} catch (ParseException e) {
			fVal = defaultVal;
		}
		
		return fVal;
	}

	/**
	 * Reads from the model, not the fields, so it also normalises what was typed. Optical values
	 * get one decimal (203.25 shows as "203.3" in an English locale) and camera and barlow values
	 * get two (2.5 shows as "2.50"). String.format uses the default locale, so the text it writes
	 * can be read back by getFloatValue.
	 */
	private void initializeFields() {
		equipmentNameTF.setText(currentEquipment.getName());
		manufacturerTF.setText(currentEquipment.getMake());
		if (currentEquipment.getType().equals(EquipmentBase.TYPE_TELESCOPE)) {
            scopeApertureTF.setText(String.format("%.1f", currentEquipment.getAperture()));
            scopeFocalLengthTF.setText(String.format("%.1f", currentEquipment.getFocalLength()));
        } else if (currentEquipment.getType().equals(EquipmentBase.TYPE_EYEPIECE)) {
        	eyepieceFocalLengthTF.setText(String.format("%.1f", currentEquipment.getFocalLength()));
            eyepieceAFOVTF.setText(String.format("%.1f", currentEquipment.getApparentFOV())) ;
        } else if (currentEquipment.getType().equals(EquipmentBase.TYPE_BINOCULARS)) {
            binocularApertureTF.setText(String.format("%.1f", currentEquipment.getAperture()));
            binocularMagnificationTF.setText(String.format("%.1f", currentEquipment.getMagnification()));
            binocularTFOVTF.setText(String.format("%.1f", currentEquipment.getFieldOfView()));
        } else if (currentEquipment.getType().equals(EquipmentBase.TYPE_CAMERA)) {
            cameraSensorWidthTF.setText(String.format("%.2f", currentEquipment.getSensorWidthInPixels()));
            cameraSensorHeightTF.setText(String.format("%.2f", currentEquipment.getSensorHeightInPixels()));
            cameraPixelWidthTF.setText(String.format("%.2f", currentEquipment.getSensorPixelWidth()));
            cameraPixelHeightTF.setText(String.format("%.2f", currentEquipment.getSensorPixelHeight()));
            cameraSensorOffsetXTF.setText(String.format("%.2f", currentEquipment.getSensorOffsetX()));
            cameraSensorOffsetYTF.setText(String.format("%.2f", currentEquipment.getSensorOffsetY()));
        } else if (currentEquipment.getType().equals(EquipmentBase.TYPE_BARLOW_REDUCER)) {
            barlowReducerMagnificationTF.setText(String.format("%.2f", currentEquipment.getMagnification()));
        }
	}

	/**
	 * Text watching does nothing; values reach the model only on focus loss or pause.
	 */
	@Override
	public void afterTextChanged(Editable arg0) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * Static catalog entries are copied into a new Equipment of the same type, while an existing
	 * Equipment is added as is. Any other class leaves eq null and the click does nothing.
	 */
	@Override
	public void onClick(View v) {
	    if (v == addToMyEquipmentBtn) {
	        Equipment eq = null;

	        if (currentEquipment instanceof StaticEquipment) {
	            eq = Equipment.createForType(currentEquipment.getType());
	            eq.setStaticEquipment((StaticEquipment)currentEquipment);
	        } else if (currentEquipment instanceof Equipment) {
	            eq = (Equipment)currentEquipment;
	        }

	        if (eq != null) {
	            // The busy indicator is cleared in the save callback whether the save succeeds or
	            // fails.
	            SkySafariActivity.currentInstance.showActivity(true);
                UserData.currentUserData().addObject(eq, new SaveCallback() {
                    @Override
                    public void done(com.parse.ParseException e) {
                    SkySafariActivity.currentInstance.showActivity(false);
                    if (e == null) {
                        // On success the stack returns to the scope equipment screen.
                        popToFragmentNamed(ScopeEquipmentFragment.class.getName());
                    } else {
                        // The screen may have been left by now: the alert goes through the main activity.
                        String title = SkySafariActivity.currentInstance.getString(R.string.setscopeequipment_addToMyEquipment);
                        String msg = SkySafariActivity.currentInstance.getString(R.string.setscopeequipment_unableToAddToMyEquipment) + "\n\n" + e.getLocalizedMessage();
                        Utility.showAlert(SkySafariActivity.currentInstance, title, msg, null);
                    }
                    }
                });
	        }
	    }
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mainView is the inherited field used for all later lookups.
		mainView = inflater.inflate(R.layout.equipment, container, false);
		installCustomTitle(getString(R.string.setscopeequipment_equipment));
		// Non-editable equipment still shows its values, but every input is disabled.
		boolean editable = currentEquipment.isEditable();
		
		settings = SkySafariActivity.currentInstance.settings;

		equipmentNameL = (TextView)mainView.findViewById(R.id.equipmentEdit_nameL);
		equipmentNameTF = (EditText)mainView.findViewById(R.id.equipmentEdit_nameTF);
		equipmentNameTF.setOnFocusChangeListener(this);
		equipmentNameTF.addTextChangedListener(this);
		manufacturerL = (TextView)mainView.findViewById(R.id.equipmentEdit_manufacturerL);
		manufacturerTF = (EditText)mainView.findViewById(R.id.equipmentEdit_manufacturerTF);
		manufacturerTF.setOnFocusChangeListener(this);
		manufacturerTF.addTextChangedListener(this);

		if (!editable) {
			equipmentNameTF.setEnabled(false);
			manufacturerTF.setEnabled(false);
		}
		
		// Each branch reveals one layout group and registers this fragment as focus and text
		// listener for its fields, so edits reach onFocusChange.
		if (currentEquipment.getType().equals(EquipmentBase.TYPE_TELESCOPE)) {
			setTitle(getString(R.string.setscopeequipment_telescope));
			mainView.findViewById(R.id.equipmentEdit_scopeEditView).setVisibility(View.VISIBLE);
			scopeApertureTF = (EditText)mainView.findViewById(R.id.equipmentEdit_scopeApertureTF);
			scopeFocalLengthTF = (EditText)mainView.findViewById(R.id.equipmentEdit_scopeFocalLengthTF);
			scopeApertureTF.setOnFocusChangeListener(this);
			scopeFocalLengthTF.setOnFocusChangeListener(this);
			scopeApertureTF.addTextChangedListener(this);
			scopeFocalLengthTF.addTextChangedListener(this);
			equipmentNameL.setText(R.string.setscopeequipment_telescopename);

			if (!editable) {
				scopeApertureTF.setEnabled(false);
				scopeFocalLengthTF.setEnabled(false);
			}
		} else if (currentEquipment.getType().equals(EquipmentBase.TYPE_EYEPIECE)) {
			setTitle(getString(R.string.setscopeequipment_eyepiece));
			mainView.findViewById(R.id.equipmentEdit_eyepieceView).setVisibility(View.VISIBLE);
			eyepieceAFOVTF = (EditText)mainView.findViewById(R.id.equipmentEdit_eyepieceAFOVTF);
			eyepieceFocalLengthTF = (EditText)mainView.findViewById(R.id.equipmentEdit_eyepieceFocalLengthTF);
			eyepieceAFOVTF.setOnFocusChangeListener(this);
			eyepieceFocalLengthTF.setOnFocusChangeListener(this);
			eyepieceAFOVTF.addTextChangedListener(this);
			eyepieceFocalLengthTF.addTextChangedListener(this);
			equipmentNameL.setText(R.string.setscopeequipment_eyepiecename);

			if (!editable) {
				eyepieceAFOVTF.setEnabled(false);
				eyepieceFocalLengthTF.setEnabled(false);
			}
		} else if (currentEquipment.getType().equals(EquipmentBase.TYPE_BINOCULARS)) {
    		setTitle(getString(R.string.setscopeequipment_binocular));
    		mainView.findViewById(R.id.equipmentEdit_binocularView).setVisibility(View.VISIBLE);
    		binocularApertureTF = (EditText)mainView.findViewById(R.id.equipmentEdit_binocularApertureTF);
			binocularMagnificationTF = (EditText)mainView.findViewById(R.id.equipmentEdit_binocularMagnificationTF);
			binocularTFOVTF = (EditText)mainView.findViewById(R.id.equipmentEdit_binocularTFOVTF);
			binocularApertureTF.setOnFocusChangeListener(this);
			binocularMagnificationTF.setOnFocusChangeListener(this);
			binocularTFOVTF.setOnFocusChangeListener(this);
			binocularApertureTF.addTextChangedListener(this);
			binocularMagnificationTF.addTextChangedListener(this);
			binocularTFOVTF.addTextChangedListener(this);
			equipmentNameL.setText(R.string.setscopeequipment_binocularname);

			if (!editable) {
				binocularApertureTF.setEnabled(false);
				binocularMagnificationTF.setEnabled(false);
				binocularTFOVTF.setEnabled(false);
			}
    	} else if (currentEquipment.getType().equals(EquipmentBase.TYPE_CAMERA)) {
			setTitle(getString(R.string.setscopeequipment_camera));
			mainView.findViewById(R.id.equipmentEdit_cameraView).setVisibility(View.VISIBLE);
			cameraSensorWidthTF = (EditText)mainView.findViewById(R.id.equipmentEdit_cameraSensorWidthTF);
			cameraSensorHeightTF = (EditText)mainView.findViewById(R.id.equipmentEdit_cameraSensorHeightTF);
			cameraPixelWidthTF = (EditText)mainView.findViewById(R.id.equipmentEdit_cameraPixelWidthTF);
			cameraPixelHeightTF = (EditText)mainView.findViewById(R.id.equipmentEdit_cameraPixelHeightTF);
			cameraSensorOffsetXTF = (EditText)mainView.findViewById(R.id.equipmentEdit_cameraSensorXOffsetTF);
			cameraSensorOffsetYTF = (EditText)mainView.findViewById(R.id.equipmentEdit_cameraSensorYOffsetTF);
			cameraSensorWidthTF.setOnFocusChangeListener(this);
			cameraSensorHeightTF.setOnFocusChangeListener(this);
			cameraPixelWidthTF.setOnFocusChangeListener(this);
			cameraPixelHeightTF.setOnFocusChangeListener(this);
			cameraSensorOffsetXTF.setOnFocusChangeListener(this);
			cameraSensorOffsetYTF.setOnFocusChangeListener(this);
			cameraSensorWidthTF.addTextChangedListener(this);
			cameraSensorHeightTF.addTextChangedListener(this);
			cameraPixelWidthTF.addTextChangedListener(this);
			cameraPixelHeightTF.addTextChangedListener(this);
			cameraSensorOffsetXTF.addTextChangedListener(this);
			cameraSensorOffsetYTF.addTextChangedListener(this);
			equipmentNameL.setText(R.string.setscopeequipment_cameraname);

			if (!editable) {
				cameraSensorWidthTF.setEnabled(false);
				cameraSensorHeightTF.setEnabled(false);
				cameraPixelWidthTF.setEnabled(false);
				cameraPixelHeightTF.setEnabled(false);
				cameraSensorOffsetXTF.setEnabled(false);
				cameraSensorOffsetYTF.setEnabled(false);
			}
    	} else if (currentEquipment.getType().equals(EquipmentBase.TYPE_BARLOW_REDUCER)) {
    		setTitle(getString(R.string.setscopeequipment_barloworfocal));
    		mainView.findViewById(R.id.equipmentEdit_barlowReducerView).setVisibility(View.VISIBLE);
    		barlowReducerMagnificationTF = (EditText)mainView.findViewById(R.id.equipmentEdit_barlowReducerMagnificationTF);
			barlowReducerMagnificationTF.setOnFocusChangeListener(this);
			barlowReducerMagnificationTF.addTextChangedListener(this);
			equipmentNameL.setText(R.string.setscopeequipment_barloworfocalname);

			if (!editable) {
				barlowReducerMagnificationTF.setEnabled(false);
			}
    	}
    	
		// The add button is wired for every type, editable or not.
		addToMyEquipmentBtn = (Button)mainView.findViewById(R.id.equipmentEdit_addToMyEquipmentBtn);
		addToMyEquipmentBtn.setOnClickListener(this);

		// Must follow the lookups above because it writes into the fields of the current type's
		// group.
		initializeFields();

 		return mainView;
	}

	/**
	 * Called for whichever registered field lost focus, but always copies every field of the
	 * group. Unparsable text keeps the old value: with aperture 203.2 and the text "abc", the
	 * aperture stays 203.2 and the field is reset to "203.2".
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			// Name and manufacturer are copied as raw text with no parsing.
			currentEquipment.setName(equipmentNameTF.getText().toString());
			currentEquipment.setMake(manufacturerTF.getText().toString());

			if (currentEquipment.getType().equals(EquipmentBase.TYPE_TELESCOPE)) {
				currentEquipment.setAperture(getFloatValue(scopeApertureTF, currentEquipment.getAperture()));
				currentEquipment.setFocalLength(getFloatValue(scopeFocalLengthTF, currentEquipment.getFocalLength()));
			} else if (currentEquipment.getType().equals(EquipmentBase.TYPE_EYEPIECE)) {
				currentEquipment.setFocalLength(getFloatValue(eyepieceFocalLengthTF, currentEquipment.getFocalLength()));
				currentEquipment.setApparentFOV(getFloatValue(eyepieceAFOVTF, currentEquipment.getApparentFOV()));
			} else if (currentEquipment.getType().equals(EquipmentBase.TYPE_BINOCULARS)) {
				currentEquipment.setAperture(getFloatValue(binocularApertureTF, currentEquipment.getAperture()));
				currentEquipment.setMagnification(getFloatValue(binocularMagnificationTF, currentEquipment.getMagnification()));
				currentEquipment.setFieldOfView(getFloatValue(binocularTFOVTF, currentEquipment.getFieldOfView()));
			} else if (currentEquipment.getType().equals(EquipmentBase.TYPE_CAMERA)) {
				currentEquipment.setSensorWidthInPixels(getFloatValue(cameraSensorWidthTF, currentEquipment.getSensorWidthInPixels()));
				currentEquipment.setSensorHeightInPixels(getFloatValue(cameraSensorHeightTF, currentEquipment.getSensorHeightInPixels()));
				currentEquipment.setSensorPixelWidth(getFloatValue(cameraPixelWidthTF, currentEquipment.getSensorPixelWidth()));
				currentEquipment.setSensorPixelHeight(getFloatValue(cameraPixelHeightTF, currentEquipment.getSensorPixelHeight()));
				currentEquipment.setSensorOffsetX(getFloatValue(cameraSensorOffsetXTF, currentEquipment.getSensorOffsetX()));
				currentEquipment.setSensorOffsetY(getFloatValue(cameraSensorOffsetYTF, currentEquipment.getSensorOffsetY()));
			} else if (currentEquipment.getType().equals(EquipmentBase.TYPE_BARLOW_REDUCER)) {
				currentEquipment.setMagnification(getFloatValue(barlowReducerMagnificationTF, currentEquipment.getMagnification()));
			}

			needSave = true;

			// Rewrites all fields so they show the model's formatted values.
			initializeFields();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Leaving the screen may not remove focus, so the focused field is committed here before
		// saving.
		View currentFocus = getActivity().getCurrentFocus();
		
		if (currentFocus != null)
			onFocusChange(currentFocus, false);

		// The save is asynchronous and may finish after this fragment is gone.
		if (needSave) {
            currentEquipment.persistForUserData(new SaveCallback() {
                @Override
                public void done(com.parse.ParseException e) {
                    if (e != null) {
                        // The screen has usually been left by now: the alert goes through the main activity.
                        Utility.showAlert(SkySafariActivity.currentInstance, SkySafariActivity.currentInstance.getString(R.string.setscopeequipment_editEquipment), e.getLocalizedMessage(), null);
                    }
                }
            });
		}
    }
    
	@Override
	public void onResume() {
		// Nothing is reloaded on resume; the fields keep the values the view holds.
		super.onResume();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
