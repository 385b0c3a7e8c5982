package com.norvelin.skysafari;

import android.view.View;
import android.widget.EditText;

import com.google.android.material.slider.RangeSlider;

import java.util.List;
import java.util.Locale;

/**
 * Manages a RangeSlider and two EditText fields in a two-way synchronization loop.
 * This ensures that changes in one component are reflected in the others.
 */
public class SSRangeSliderManager {
	private static final String INFINITY_SYMBOL = "\u221e";

	private RangeSlider rangeSlider;
	private EditText minField;
	private EditText maxField;

	/**
	 * Set while this manager writes to the slider or the fields, so the listeners ignore those
	 * writes and don't loop back.
	 */
	private boolean isSyncing;
	private float absoluteMin;
	private float absoluteMax;
	private boolean showsInfinityAtAbsoluteMax;
	
	// Define the default number format
	private String textFieldFormat = "%.1f"; // Default to one decimal place

	public SSRangeSliderManager(RangeSlider rangeSlider, EditText minField, EditText maxField) {
		this.rangeSlider = rangeSlider;
		this.minField = minField;
		this.maxField = maxField;
		this.isSyncing = false;
		this.showsInfinityAtAbsoluteMax = false;

		connectListeners();
	}

	private void connectListeners() {
		// Listener for slider changes
		rangeSlider.addOnChangeListener(new RangeSlider.OnChangeListener() {
			@Override
			public void onValueChange(RangeSlider slider, float value, boolean fromUser) {
				// Only react to user changes and prevent feedback loops from our own updates
				if (!isSyncing && fromUser) {
					// Index 0 is the lower thumb and index 1 the upper thumb; every getter here
					// relies on exactly this order.
					List<Float> values = slider.getValues();
					float min = values.get(0);
					float max = values.get(1);
					isSyncing = true;
					syncFieldsFromSlider(min, max);
					isSyncing = false;
				}
			}
		});
		
		// Listener for focus entering or leaving an EditText field
		View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				// On focus gain the infinity symbol is swapped for a number the user can edit; on
				// focus loss the typed text is committed.
				if (hasFocus) {
					prepareFieldForEditing(view);
				} else {
					if (!isSyncing) {
						syncSliderFromFields();
					}
				}
			}
		};

		minField.setOnFocusChangeListener(focusListener);
		maxField.setOnFocusChangeListener(focusListener);
	}

	private float constrainValue(float value) {
		return Math.max(this.absoluteMin, Math.min(this.absoluteMax, value));
	}

	private String formatMaxFieldValue(float value) {
		// Exact comparison, so the symbol appears only when the value equals absoluteMax exactly,
		// not when it is merely close.
		if (showsInfinityAtAbsoluteMax && Float.compare(value, absoluteMax) == 0) {
			return INFINITY_SYMBOL;
		}
		return String.format(Locale.US, textFieldFormat, value);
	}

	/**
	 * Helper to find the slider and text fields in a range row and create a manager for them.
	 */
	public static SSRangeSliderManager managerFor(View itemView) {
		RangeSlider slider = itemView.findViewById(R.id.searchRangeRow_slider);
		EditText minEditText = itemView.findViewById(R.id.searchRangeRow_minTF);
		EditText maxEditText = itemView.findViewById(R.id.searchRangeRow_maxTF);
		return new SSRangeSliderManager(slider, minEditText, maxEditText);
	}

	private void prepareFieldForEditing(View editText) {
		if (editText == maxField && shouldDisplayInfinityAtAbsoluteMax(maxField.getText().toString())) {
			// Selecting all lets the first keystroke replace the number that stood in for the
			// symbol.
			maxField.setText(String.format(Locale.US, textFieldFormat, absoluteMax));
			maxField.selectAll();
		}
	}

	private boolean shouldDisplayInfinityAtAbsoluteMax(String text) {
		return showsInfinityAtAbsoluteMax && INFINITY_SYMBOL.equals(text);
	}

	private float snapToStep(float value, float stepSize) {
		// Snapping is measured from absoluteMin. Example: absoluteMin 0, step 0.5, value 1.3 gives
		// round(2.6) = 3 and so 1.5. The clamp catches rounding past absoluteMax when the range is
		// not a whole number of steps.
		float snappedValue = absoluteMin + (stepSize * Math.round((value - absoluteMin) / stepSize));
		return constrainValue(snappedValue);
	}

	/**
	 * Updates the text fields based on the current slider values.
	 */
	private void syncFieldsFromSlider(float min, float max) {
		minField.setText(String.format(Locale.US, textFieldFormat, min));
		maxField.setText(formatMaxFieldValue(max));
	}

	/**
	 * Updates the slider's values based on the text fields.
	 */
	private void syncSliderFromFields() {
		isSyncing = true;
		try {
			// Empty or unparsable text yields the absolute bound. The infinity symbol fails to
			// parse, so it maps to absoluteMax.
			float min = absoluteMin;
			float max = absoluteMax;

			String minStr = minField.getText().toString().trim();
			String maxStr = maxField.getText().toString().trim();

			if (minStr.length() > 0) {
				try {
					min = constrainValue(Float.parseFloat(minStr));
				} catch (NumberFormatException e) {
					// Invalid input, ignore and keep the current value.
				}
			}

			if (maxStr.length() > 0) {
				try {
					max = constrainValue(Float.parseFloat(maxStr));
				} catch (NumberFormatException e) {
					// Invalid input, ignore and keep the current value.
				}
			}

			// Ensure min is not greater than max.
			if (min > max) {
				// A min typed above the max is swapped rather than rejected.
				float temp = min;
				min = max;
				max = temp;
			}
			
			// Snap the text field values to the slider's step size.
			float stepSize = rangeSlider.getStepSize();
			if (stepSize > 0) {
				min = snapToStep(min, stepSize);
				max = snapToStep(max, stepSize);
			}

			rangeSlider.setValues(min, max);
			// Rewrites both fields so they show the clamped, ordered and snapped values.
			syncFieldsFromSlider(min, max);
		} finally {
			// Cleared in finally so a failing setValues can't leave every listener disabled.
			isSyncing = false;
		}
	}

	public void commitPendingTextEdits() {
		if (!isSyncing) {
			syncSliderFromFields();
		}
	}

	EditText getMaxFieldForTesting() {
		return maxField;
	}

	EditText getMinFieldForTesting() {
		return minField;
	}

	public float getSelectedMax() {
		return rangeSlider.getValues().get(1);
	}

	public float getSelectedMaxOrDefault(float defaultValue) {
		// A selection at absoluteMax means "no upper limit", so the caller's default is returned
		// instead.
		return isAtAbsoluteMax() ? defaultValue : getSelectedMax();
	}

	public float getSelectedMin() {
		return rangeSlider.getValues().get(0);
	}

	public float getSelectedMinOrDefault(float defaultValue) {
		return isAtAbsoluteMin() ? defaultValue : getSelectedMin();
	}

	public boolean isAtAbsoluteMax() {
		return Float.compare(getSelectedMax(), absoluteMax) == 0;
	}

	public boolean isAtAbsoluteMin() {
		return Float.compare(getSelectedMin(), absoluteMin) == 0;
	}

	public void reset(float min, float max) {
		isSyncing = true;
		// Unlike the text path, this neither swaps nor snaps.
		float constrainedMin = constrainValue(min);
		float constrainedMax = constrainValue(max);
		rangeSlider.setValues(constrainedMin, constrainedMax);
		syncFieldsFromSlider(constrainedMin, constrainedMax);
		isSyncing = false;
	}

	public void setAbsoluteRange(float min, float max) {
		// Set these before reset or setSelectedRange; while both are 0, constrainValue clamps
		// every value to 0.
		this.absoluteMin = min;
		this.absoluteMax = max;

		rangeSlider.setValueFrom(min);
		rangeSlider.setValueTo(max);

		// When the absolute range is set, initialize the slider to cover the entire range.
		rangeSlider.setValues(min, max);
	}

	public void setSelectedRange(float min, float max) {
		float constrainedMin = constrainValue(min);
		float constrainedMax = constrainValue(max);

		if (constrainedMin > constrainedMax) {
			// With min above max this collapses min onto max. Example: 5 and 3 become 3 and 3.
			constrainedMin = Math.min(constrainedMin, constrainedMax);
		}

		isSyncing = true;
		rangeSlider.setValues(constrainedMin, constrainedMax);
		syncFieldsFromSlider(constrainedMin, constrainedMax);
		isSyncing = false;
	}

	public void setShowsInfinityAtAbsoluteMax(boolean showsInfinityAtAbsoluteMax) {
		this.showsInfinityAtAbsoluteMax = showsInfinityAtAbsoluteMax;
		List<Float> values = rangeSlider.getValues();
		// Refreshes the fields only once the slider holds both thumb values.
		if (values.size() >= 2) {
			syncFieldsFromSlider(values.get(0), values.get(1));
		}
	}

	public void setStepSize(float stepSize) {
		rangeSlider.setStepSize(stepSize);
	}

	public void setTextFieldFormat(String format) {
		// Formatting always uses Locale.US, so the decimal separator is '.', which
		// Float.parseFloat reads back.
		this.textFieldFormat = format;
	}
}
