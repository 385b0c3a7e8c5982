/*
 * Builds and runs a panel for choosing how fast time flows: a numeric keypad plus a list of
 * time-flow units. The static tables unitLabels and unitIndexes, fixed once at class load by build
 * flags, map list rows to time-flow indexes. showTimeFlowUnitsView inflates the panel, wires the
 * keypad and list back to this controller and inserts the panel into a parent; the view-based
 * methods need it to run first, since timeFlowUnitsView stays null until then. Key presses and
 * list choices are passed to the registered OnTimeFlowUnitsChangedListener. The list highlights
 * the row matching settings.getTimeFlowIndex().
 */
package com.norvelin.skysafari;

import android.content.res.Resources;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;

public class TimeFlowUnitsController implements View.OnClickListener, AdapterView.OnItemClickListener, Constants {
	

	private SkySafariActivity skySafari;
	private Resources resources;
	private Settings settings;
	
	private View timeFlowUnitsView;
	private ListView unitsList;
	private UnitsListAdapter listAdapter;
	private int selectedTintColor;
	
	OnTimeFlowUnitsChangedListener timeFlowUnitsChangedListener;
	
	/**
	 * String resource ids for the list rows, in the same order and of the same length as
	 * unitIndexes, so a row number indexes both arrays.
	 */
	private static int unitLabels[];
	// Time flow indexes, row for row matching unitLabels
	private static int unitIndexes[];
	/**
	 * Builds that are neither Plus nor Pro get the six calendar units, seconds through years; the
	 * others get those six plus eight more, fourteen rows in all.
	 */
	static
	{

		if (!SkySafariApp.SKY_SAFARI_PLUS && !SkySafariApp.SKY_SAFARI_PRO)
		{

			unitLabels =new int[]{R.string.generic_seconds, R.string.generic_minutes, R.string.generic_hours, R.string.generic_days,R.string.generic_months, R.string.generic_years};
			unitIndexes = new int[]{kTimeFlowSeconds, kTimeFlowMinutes, kTimeFlowHours, kTimeFlowDays,
					kTimeFlowMonths, kTimeFlowYears};
		}
		else
		{

			unitLabels =new int[]{
					R.string.generic_seconds, R.string.generic_minutes, R.string.generic_hours, R.string.generic_days,R.string.generic_months, R.string.generic_years,
					R.string.generic_siderealdays, R.string.generic_siderealmonths, R.string.generic_synodicmonths,R.string.generic_lunaryyears,R.string.generic_julianyears,
					R.string.generic_siderealyears, R.string.generic_saros,
					R.string.generic_xrealtime};
			unitIndexes = new int[]{kTimeFlowSeconds, kTimeFlowMinutes, kTimeFlowHours, kTimeFlowDays,
					kTimeFlowMonths, kTimeFlowYears, kTimeFlowSiderealDays, kTimeFlowSiderealMonths,
					kTimeFlowSynodicMonths, kTimeFlowLunarYears, kTimeFlowJulianYears,
					kTimeFlowSiderealYears, kTimeFlowSaros,
					kTimeFlowXRealTime};

		}
	
	
	} 
	

	
	/**
	 * Only caches the activity, its settings and resources; no view exists until
	 * showTimeFlowUnitsView is called.
	 */
	public TimeFlowUnitsController(SkySafariActivity s){
		skySafari = s;
		settings = skySafari.settings;
		resources = skySafari.getResources();
	}
	
	/**
	 * Hides the panel only outside Lite and Portal builds; in those builds this does nothing.
	 */
	private void dismissTimeFlowUnitsView()
	{
		if (!SkySafariApp.SKY_SAFARI_LITE && !SkySafariApp.SKY_PORTAL)
			timeFlowUnitsView.setVisibility(View.GONE);
		
	}
	/**
	 * Linear search that returns the first row holding the index, or -1 when this build's table
	 * lacks it; for example, kTimeFlowDays gives row 3 in every build.
	 */
	static public int rowForTimeFlowIndex(int index)
	{
	
		int row = -1;
		
		for (int i = 0;i < unitIndexes.length;i++)
		{
			if ( unitIndexes[i] == index)
			{
				row = i; 
				break;
			}
			
		}
		
		return row;
		
	}
	
	/**
	 * The row is used as an array index without a check, so an index missing from this build's
	 * table yields -1 and throws ArrayIndexOutOfBoundsException.
	 */
	public static String unitLabelForTimeFlowIndex(int index)
	{
		
		int row = rowForTimeFlowIndex(index);
		
		int label = unitLabels[row];
		
		return (SkySafariApp.retrieveString(label));
		
		
	}
	
	public View getTimeFlowUnitsView()
	{
		return timeFlowUnitsView;
	}
	
	public void hideTimeFlowUnitsView()
	{
		timeFlowUnitsView.setVisibility(View.GONE);
	}

	/**
	 * Each keypad button's tag must be a non-empty String: the tag "delete" becomes character 8
	 * (backspace), and any other tag sends its first character, for example "7" sends '7'.
	 */
	@Override
	public void onClick(View v) {
		char buttonChar;
		
		String buttonTag = (String) v.getTag();
		
		if (buttonTag.equals( "delete"))
			buttonChar = (char) 8;
		else
			buttonChar = buttonTag.charAt(0);
	
		if (timeFlowUnitsChangedListener != null)
			timeFlowUnitsChangedListener.onTimeFlowCharacterPressed(buttonChar);
	
	}

	/**
	 * The clicked position picks the time-flow index directly from unitIndexes, so list rows must
	 * stay in table order.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		if (timeFlowUnitsChangedListener != null)
			timeFlowUnitsChangedListener.onTimeFlowUnitsChanged(unitIndexes[position]);
		
		// The adapter's observer methods are empty, so this notify reaches no observer;
		// invalidateViews is what makes every row call getView again and re-read the current
		// setting for the highlight.
		listAdapter.notifyDataSetChanged();
		unitsList.invalidateViews();
		
	}
	
	/**
	 * Rows come straight from the static unitLabels; getItem returns null, so callers must work
	 * with positions, not items.
	 */
	private class UnitsListAdapter extends BaseAdapter {
		

		@Override
		public boolean areAllItemsEnabled() {
			
			return true;
		}

		@Override
		public int getCount() {
			
			return unitLabels.length;
		}

		@Override
		public Object getItem(int index) {
			
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return -1;
		}

		/**
		 * Inflates a fresh TextView on every call and ignores convertView, so no recycled row can
		 * keep another row's highlight.
		 */
		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
						
			LayoutInflater inflater = SkySafariActivity.currentInstance.getLayoutInflater();
		
			TextView output;
			
			output  = (TextView) inflater.inflate(R.layout.simple_list_item,null,false);
			
			output.setText(SkySafariApp.retrieveString(unitLabels[index]));	

			// Only the row matching the stored time-flow index gets the rounded, filled background
			// and primary text colour; a stored index not in the table gives -1 and highlights
			// nothing.
			if (index == rowForTimeFlowIndex(settings.getTimeFlowIndex())) {

				//Highlight the currently selected unit with a rounded background
				ShapeAppearanceModel shapeAppearanceModel = new ShapeAppearanceModel();
				//round all corners using "toBuilder"
				shapeAppearanceModel = shapeAppearanceModel.toBuilder().setAllCorners(CornerFamily.ROUNDED, 20).build();


				MaterialShapeDrawable shapeDrawable = new MaterialShapeDrawable(shapeAppearanceModel);
				shapeDrawable.setFillColor(ContextCompat.getColorStateList(SkySafariActivity.currentActivity,
						Utility.colorResFromAttr(R.attr.colorPrimaryDark)));
				shapeDrawable.setStroke(2.0f, ContextCompat.getColor(SkySafariActivity.currentActivity,
						Utility.colorResFromAttr(R.attr.colorPrimaryDark)));

				ViewCompat.setBackground(output, shapeDrawable);

				output.setTextColor(ContextCompat.getColorStateList(SkySafariActivity.currentActivity,
						Utility.colorResFromAttr(android.R.attr.textColorPrimary)));

			} 
			
			return output;

		}
		

		@Override
		public int getViewTypeCount() {	

			return 1;
			
		}

		@Override
		public boolean hasStableIds() {

			return false;
		}

		@Override
		public boolean isEmpty() {
			
			boolean check = (unitLabels.length == 0);
			
			return check;
		}

		@Override
		public boolean isEnabled(int posn) {

			return true;		
		}
		

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {

		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {

		}

		}


/**
 * Darkens the app tint by scaling its HSV value to 70 percent, e.g. a value of 1.0 becomes 0.7,
 * leaving hue and saturation unchanged.
 */
public void showTimeFlowUnitsView(ViewGroup parent)
	{		
	
		selectedTintColor = AppActivity.getTintColor();
		float[] hsv = {0,0,0};

		Color.colorToHSV(selectedTintColor, hsv);
		 hsv[2] *= 0.7f;

		 selectedTintColor = Color.HSVToColor(hsv);	

			TimeFlowUnitsController tk = this;	
			LayoutInflater inflater = skySafari.getLayoutInflater();

			// The panel is inflated anew on every call, replacing the reference held in
			// timeFlowUnitsView.
			timeFlowUnitsView = inflater.inflate(R.layout.time_flow_units, null, false);
			BlurredBackgroundView blurView = (BlurredBackgroundView) timeFlowUnitsView.findViewById(R.id.timeFlowUnits_blur);
			blurView.setTargetView(SkySafariActivity.currentInstance.chartView);
			blurView.setBlurRadius(20);

			timeFlowUnitsView.findViewById(R.id.timeFlowUnits_1Button).setOnClickListener(tk);
			timeFlowUnitsView.findViewById(R.id.timeFlowUnits_2Button).setOnClickListener(tk);
			timeFlowUnitsView.findViewById(R.id.timeFlowUnits_3Button).setOnClickListener(tk);
			timeFlowUnitsView.findViewById(R.id.timeFlowUnits_4Button).setOnClickListener(tk);
			timeFlowUnitsView.findViewById(R.id.timeFlowUnits_5Button).setOnClickListener(tk);
			timeFlowUnitsView.findViewById(R.id.timeFlowUnits_6Button).setOnClickListener(tk);
			timeFlowUnitsView.findViewById(R.id.timeFlowUnits_7Button).setOnClickListener(tk);
			timeFlowUnitsView.findViewById(R.id.timeFlowUnits_8Button).setOnClickListener(tk);
			timeFlowUnitsView.findViewById(R.id.timeFlowUnits_9Button).setOnClickListener(tk);
			timeFlowUnitsView.findViewById(R.id.timeFlowUnits_DotButton).setOnClickListener(tk);
			timeFlowUnitsView.findViewById(R.id.timeFlowUnits_0Button).setOnClickListener(tk);
			timeFlowUnitsView.findViewById(R.id.timeFlowUnits_DelButton).setOnClickListener(tk);

			// Alpha 0xB2 is 178 of 255, so the separator shows the tint at about 70 percent
			// opacity.
			int color = SkySafariActivity.getTintColor();

			color = Color.argb(0xB2, Color.red(color), Color.green(color), Color.blue(color));

			timeFlowUnitsView.findViewById(R.id.timeFlowUnits_separator).setBackgroundColor(color);

			unitsList = (ListView) timeFlowUnitsView.findViewById(R.id.timeFlowUnits_unitsList);
			unitsList.setDividerHeight(0);
			unitsList.setOnItemClickListener(this);
			listAdapter = new UnitsListAdapter();

			unitsList.setAdapter(listAdapter);
			Utility.removeOverscroll(unitsList);


			// The density factor scales 350 to pixels. A densityDpi of 480 gives 3 * 350
			// = 1050 px, while 240 gives 1.5 * 350 = 525 px.
			int dsp = (int) (resources.getDisplayMetrics().densityDpi / 160f * 350);

			LinearLayout.LayoutParams timeFlowUnitsParams;


			// Full builds let the panel's height wrap its content; Lite and Portal builds fix both
			// panel and list at 250 units scaled by the chart's scale factor and hide the keypad.
			if (!SkySafariApp.SKY_SAFARI_LITE && !SkySafariApp.SKY_PORTAL)
				timeFlowUnitsParams = new LinearLayout.LayoutParams(dsp,LinearLayout.LayoutParams.WRAP_CONTENT);
			else {

				timeFlowUnitsParams = new LinearLayout.LayoutParams(dsp,(int)(250 * SkySafariActivity.currentInstance.chartView.getScaleFactor()));
				timeFlowUnitsView.findViewById(R.id.timeFlowUnits_keyPadView).setVisibility(View.GONE);
				unitsList.getLayoutParams().height = (int) (250 * SkySafariActivity.currentInstance.chartView.getScaleFactor());

			}


			timeFlowUnitsParams.gravity = Gravity.CENTER_HORIZONTAL;
			timeFlowUnitsParams.setMargins(20, 20, 20, 20);


			timeFlowUnitsView.setPadding(0, 0, 20, 0);

			// Inserting at index 0 places the panel before the parent's existing children.
			parent.addView(timeFlowUnitsView, 0, timeFlowUnitsParams);

			// Hides the keypad again after the panel is attached, matching the setting made
			// earlier for these builds.
			if (SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_PORTAL)
				timeFlowUnitsView.findViewById(R.id.timeFlowUnits_keyPadView).setVisibility(View.GONE);

	}

	void setTimeFlowUnitsChangedListener(OnTimeFlowUnitsChangedListener l)
	{
		timeFlowUnitsChangedListener = l;
	}
	
	/**
	 * Receives the chosen time-flow index from the list, and each keypad character, with backspace
	 * sent as character 8.
	 */
	public interface OnTimeFlowUnitsChangedListener {
		void onTimeFlowUnitsChanged(int index);
		void onTimeFlowCharacterPressed(char onCharacter);
	}

}
