/*
 * Edits one field-of-view indicator, which the caller must assign to fovIndicator before the
 * fragment starts, because onStart and onDestroy dereference it. The indicator's custom-FOV and
 * rectangular flags choose which of three control groups is shown; typed values are written back
 * through the TextWatcher callbacks. Taps hand the same indicator object to equipment-picker,
 * rotation and orientation fragments, which is why onStart and onResume refresh the UI from it. On
 * destroy the indicator is added to the user's data if it is not among the loaded objects, and
 * persisted otherwise.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.norvelin.skysafari.scparse.FOVIndicator;
import com.norvelin.skysafari.scparse.FOVIndicatorArrayMgr;
import com.norvelin.skysafari.scparse.UserData;
import com.skydoves.colorpickerview.ColorEnvelope;
import com.skydoves.colorpickerview.ColorPickerDialog;
import com.skydoves.colorpickerview.ColorPickerView;
import com.skydoves.colorpickerview.listeners.ColorEnvelopeListener;

import java.text.NumberFormat;
import java.text.ParseException;

/**
 * fragment to edit settings for a field-of-view indicator.
 * <p>
 * there are two primary modes: equipment field, or custom field view.
 * (equipment field is where we just attempt to sync what's being drawn with the equipment profile
 * and that's it. custom field is user-entered width/height for the fov)
 * (the other mode is circular vs rectangular, for custom field views)
 */
public class ScopeDisplayEditFragment extends CustomTitleFragment implements View.OnClickListener, TextWatcher {
    public FOVIndicator fovIndicator;

    // these 3 views are containers; one of them is visible & needs to draw for the current state
    private View circularIndicatorControls;
    private View rectangularIndicatorControls;
    private View equipmentIndicatorControls;
    // these are displayed only for rectangular indicators
    private View fieldRotationAngleView;
    private View fieldRotationCoordsView;

    // these views are necessary for changing(/adjusting) display info
    private SSEditText circularWidthTF;
    private SSEditText rectangularWidthTF;
    private SSEditText rectangularHeightTF;
    private TextView equipmentNameTV;
    private TextView equipmentSummaryTV;

    // always visible
    private SSEditText displayNameTF;
    private CheckBox showWhenNotConnectedCB;
    private Button colorBtn;
    private CheckBox cardinalDirectionsOnCB;
    private CheckBox drawLabelsOnCB;

    /**
     * Parses with the device locale, so "1,5" reads as 1.5 in a comma-decimal locale. Empty or
     * non-numeric text throws ParseException and returns defaultValue, which callers pass as the
     * field's current value so it stays unchanged.
     */
    private float getFloatValue(EditText tf, float defaultValue) {
        try {
            final String s = tf.getText().toString();
            return NumberFormat.getInstance().parse(s).floatValue();
        } catch (ParseException e) {
            // unparsable input keeps the previous value
        }
        return defaultValue;
    }

    /**
     * An indicator counts as new when no loaded indicator has its unique id; this lookup decides
     * between adding and persisting in onDestroy.
     */
    private boolean isCreatingNew() {
        final FOVIndicator item = FOVIndicatorArrayMgr.getArrayMgrForCurrentUser().findWithIdentifierInLoadedobjects(fovIndicator.getUniqueId());
        return (item == null);
    }

    private void setUIToMatchIndicator() {
        // called when first drawn, and again when it's re-shown

        if (fovIndicator == null) {
            return;
        }

        final boolean useCustomFOV = fovIndicator.getUseCustomFOV();
        final boolean useRectangle = fovIndicator.isRectangular();
        circularIndicatorControls.setVisibility((useCustomFOV && !useRectangle)? View.VISIBLE : View.GONE);
        rectangularIndicatorControls.setVisibility((useCustomFOV && useRectangle)? View.VISIBLE : View.GONE);
        equipmentIndicatorControls.setVisibility((!useCustomFOV)? View.VISIBLE : View.GONE);
        fieldRotationAngleView.setVisibility((useRectangle)? View.VISIBLE : View.GONE);
        fieldRotationCoordsView.setVisibility((useRectangle)? View.VISIBLE : View.GONE);

        // Each setText runs with this watcher detached. Otherwise afterTextChanged would fire
        // part-way through the refresh and copy fields that still hold old text back into the
        // indicator.
        displayNameTF.removeTextChangedListener(this);
        displayNameTF.setText(fovIndicator.getName());
        displayNameTF.addTextChangedListener(this);
        equipmentNameTV.setText(fovIndicator.getDetailText());
        equipmentSummaryTV.setText(fovIndicator.getDescriptionText());

        // two decimal places
        circularWidthTF.removeTextChangedListener(this);
        // The custom FOV is shown to two decimals, so 1.234 appears as "1.23". The circular and
        // rectangular width fields both show the same custom FOV value.
        circularWidthTF.setText(String.format("%.2f", fovIndicator.getCustomFOV()));
        circularWidthTF.addTextChangedListener(this);
        rectangularWidthTF.removeTextChangedListener(this);
        rectangularWidthTF.setText(String.format("%.2f", fovIndicator.getCustomFOV()));
        rectangularWidthTF.addTextChangedListener(this);
        rectangularHeightTF.removeTextChangedListener(this);
        rectangularHeightTF.setText(String.format("%.2f", fovIndicator.getCustomFOVHeight()));
        rectangularHeightTF.addTextChangedListener(this);

        // angle
        TextView fieldRotationTV = fieldRotationAngleView.findViewById(R.id.ssviewholder_item_detail_text);
        // The angle is rounded to whole degrees, so 45.6 shows as "46º".
        fieldRotationTV.setText(String.format("%.0fº", fovIndicator.getRotationAngle()));
        // coords
        fieldRotationTV = fieldRotationCoordsView.findViewById(R.id.ssviewholder_item_detail_text);
        // A coordinate value matching none of the three enum ordinals leaves the detail text as it
        // was.
        if (fovIndicator.getRotationCoords() == TelescopeField.FieldRotationCoords.kDefaultCoords.ordinal()) {
            fieldRotationTV.setText(R.string.scopedisplay_edit_coordsDefault);
        } else if (fovIndicator.getRotationCoords() == TelescopeField.FieldRotationCoords.kEquatorialCoords.ordinal()) {
            fieldRotationTV.setText(R.string.scopedisplay_edit_coordsEquatorial);
        } else if (fovIndicator.getRotationCoords() == TelescopeField.FieldRotationCoords.kHorizonCoords.ordinal()) {
            fieldRotationTV.setText(R.string.scopedisplay_edit_coordsHorizon);
        }

        // update the button to reflect the current color
        int rgb = Color.rgb((int)Math.floor(fovIndicator.getColorRed() * 255.0f), (int)Math.floor(fovIndicator.getColorGreen() * 255.0d), (int)Math.floor(fovIndicator.getColorBlue() * 255.0d));
        // a black color falls back to the default telescope color
        if (ColorUtils.calculateLuminance(rgb) < 0.001) {
            final MutableFloat r = new MutableFloat(), g = new MutableFloat(), b = new MutableFloat();
            SkyChart.getTelescopeColor(r, g, b);
            rgb = Color.rgb((int)Math.floor(r.value * 255.0f), (int)Math.floor(g.value * 255.0f), (int)Math.floor(b.value * 255.0f));
        }
        colorBtn.setBackgroundColor(rgb);
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Every relevant field is read again on any edit, whichever field changed. In equipment
        // mode only the name is copied, because the size then comes from the equipment.
        FOVIndicator fov = fovIndicator;

        fov.setName(displayNameTF.getText().toString());
        if (fov.getUseCustomFOV()) {
            if (fov.isRectangular()) {
                // In rectangular mode the width and height come from the rectangular fields; in
                // circular mode only the circular width field is read.
                fov.setCustomFOVHeight(getFloatValue(rectangularHeightTF, fov.getCustomFOVHeight()));
                fov.setCustomFOV(getFloatValue(rectangularWidthTF, fov.getCustomFOV()));
            } else {
                fov.setCustomFOV(getFloatValue(circularWidthTF, fov.getCustomFOV()));
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Each sub-fragment is given this same indicator object, so changes made there are already on
     * the indicator when this screen refreshes in onStart and onResume.
     */
    @Override
    public void onClick(View v) {
        if (v == equipmentIndicatorControls) {
            // go to equipment-setting field-of-view indicator fragment
            final FOVEquipmentPickerFragment newFragment = new FOVEquipmentPickerFragment();
            newFragment.fovIndicator = fovIndicator;
            addFragment(newFragment, containerResourceID);
        } else if (v == fieldRotationAngleView) {
            // go to LiveAdjust for it
            final LiveAdjustFragment newFragment = new LiveAdjustFragment();
            newFragment.fovIndicator = fovIndicator;
            newFragment.propertyName = "scopeFieldRotation";
            newFragment.title = getString(R.string.setscopedisplay_fieldrotation);
            addFragment(newFragment, containerResourceID);
        } else if (v == fieldRotationCoordsView) {
            final ScopeDisplayOrientationFragment orientation = new ScopeDisplayOrientationFragment();
            orientation.fovIndicator = fovIndicator;
            addFragment(orientation, containerResourceID);
        } else if (v == colorBtn) {
            // pick it
            final ColorPickerDialog.Builder builder = new ColorPickerDialog.Builder(getActivity())
                    .setTitle(R.string.scopedisplay_edit_indicatorColor)
                    .setPreferenceName(fovIndicator.getObjectId())
                    .setPositiveButton(getString(R.string.generic_app_save),
                            new ColorEnvelopeListener() {
                                @Override
                                public void onColorSelected(ColorEnvelope envelope, boolean fromUser) {
                                    // getArgb returns alpha, red, green and blue in that order, so
                                    // indices 1 to 3 are the color channels. Each is scaled back
                                    // to 0–1, so 128 becomes about 0.502.
                                    int[] rgb = envelope.getArgb();
                                    final float r = rgb[1] / 255.0f;
                                    final float g = rgb[2] / 255.0f;
                                    final float b = rgb[3] / 255.0f;
                                    fovIndicator.setColorRed(r);
                                    fovIndicator.setColorGreen(g);
                                    fovIndicator.setColorBlue(b);
                                    colorBtn.setBackgroundColor(envelope.getColor());
                                }
                            })
                    .setNegativeButton(getString(R.string.generic_app_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            })
                    // no alpha or brightness slide bar
                    .attachAlphaSlideBar(false)
                    .attachBrightnessSlideBar(false)
                    .setBottomSpace(12);
            final ColorPickerView c = builder.getColorPickerView();
            // The dialog opens on the same color the button shows, including the black-to-default
            // fallback used in setUIToMatchIndicator.
            int rgb = Color.rgb((int)Math.floor(fovIndicator.getColorRed() * 255.0f), (int)Math.floor(fovIndicator.getColorGreen() * 255.0d), (int)Math.floor(fovIndicator.getColorBlue() * 255.0d));
            // a black color falls back to the default telescope color
            if (ColorUtils.calculateLuminance(rgb) < 0.001) {
                final MutableFloat r = new MutableFloat(), g = new MutableFloat(), b = new MutableFloat();
                SkyChart.getTelescopeColor(r, g, b);
                rgb = Color.rgb((int)Math.floor(r.value * 255.0f), (int)Math.floor(g.value * 255.0f), (int)Math.floor(b.value * 255.0f));
            }
            c.setPureColor(rgb);
            builder.show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.scopedisplay_edit,container,false);
        circularIndicatorControls = mainView.findViewById(R.id.scopedisplay_edit_circularIndicatorControls);
        rectangularIndicatorControls = mainView.findViewById(R.id.scopedisplay_edit_rectangularIndicatorControls);
        equipmentIndicatorControls = mainView.findViewById(R.id.scopedisplay_edit_equipmentIndicatorControls);
        equipmentIndicatorControls.setOnClickListener(this);

        circularWidthTF = mainView.findViewById(R.id.scopedisplay_edit_circularWidthTF);
        rectangularWidthTF = mainView.findViewById(R.id.scopedisplay_edit_rectangularWidthTF);
        rectangularHeightTF = mainView.findViewById(R.id.scopedisplay_edit_rectangularHeightTF);
        equipmentNameTV = mainView.findViewById(R.id.scopedisplay_edit_equipmentName);
        equipmentSummaryTV = mainView.findViewById(R.id.scopedisplay_edit_equipmentSummary);

        displayNameTF = mainView.findViewById(R.id.scopedisplay_edit_displayNameTF);
        colorBtn = mainView.findViewById(R.id.scopedisplay_edit_colorBtn);
        colorBtn.setOnClickListener(this);

        fieldRotationAngleView = mainView.findViewById(R.id.scopedisplay_edit_fieldRotationView);
        fieldRotationAngleView.setOnClickListener(this);
        ((TextView)fieldRotationAngleView.findViewById(R.id.ssviewholder_item_text)).setText(getString(R.string.scopedisplay_edit_fieldRotationAngle));
        fieldRotationCoordsView = mainView.findViewById(R.id.scopedisplay_edit_fieldOrientationView);
        fieldRotationCoordsView.setOnClickListener(this);
        ((TextView)fieldRotationCoordsView.findViewById(R.id.ssviewholder_item_text)).setText(getString(R.string.scopedisplay_edit_fieldRotationOrientation));
        installCustomTitle(getString(R.string.scopedisplay_edit_title));
        return mainView;
    }

    @Override
    public void onDestroy() {
        // Saving happens only when the fragment is destroyed, so edits made in this screen and its
        // sub-fragments are written together at that point.
        super.onDestroy();

        final FOVIndicator item = FOVIndicatorArrayMgr.getArrayMgrForCurrentUser().findWithIdentifierInLoadedobjects(fovIndicator.getUniqueId());
        if (isCreatingNew()) {
            UserData.currentUserData().addObject(fovIndicator, null);
        } else {
            fovIndicator.persistForUserData(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setUIToMatchIndicator();
    }

    @Override
    public void onStart() {
        super.onStart();
        setUIToMatchIndicator();

        // A new indicator that takes its size from equipment has nothing to show until equipment
        // is chosen, so the picker opens straight away. New custom indicators stay on this screen.
        if (isCreatingNew()) {
            // a new equipment-based indicator needs its equipment picked first
            if (!fovIndicator.getUseCustomFOV()) {
                final FOVEquipmentPickerFragment newFragment = new FOVEquipmentPickerFragment();
                newFragment.fovIndicator = fovIndicator;
                addFragment(newFragment, containerResourceID);
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
