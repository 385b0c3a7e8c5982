/*
 * Holds the views of the astro-weather row in the Tonight list. Binding hands this holder to the
 * row's weather object, which fills the title, chart, premium badge and best-viewing time itself.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.github.mikephil.charting.charts.LineChart;

public class TonightListRowAstroWeatherVH extends TonightListRowBaseVH {
    public final ConstraintLayout astroWeatherContainer;
    public final SSTextView weatherTitleText;
    public final FrameLayout chartFrameLayout;
    public final LineChart weatherChart;
    public final SSButton premiumBadge;
    public final SSTextView bestViewingTimeText;

    public TonightListRowAstroWeatherVH(@NonNull View itemView) {
        super(itemView);
        astroWeatherContainer = itemView.findViewById(R.id.tonightListRow_astro_weather_container);
        weatherTitleText = itemView.findViewById(R.id.tonightListRow_astro_weather_title);
        chartFrameLayout = itemView.findViewById(R.id.tonightListRow_astro_weather_fl);
        weatherChart = itemView.findViewById(R.id.tonightListRow_astro_weather_chart);
        premiumBadge = itemView.findViewById(R.id.tonightListRow_astro_weather_premium);
        bestViewingTimeText = itemView.findViewById(R.id.tonightListRow_astro_weather_best_viewing_time);
    }
    /**
     * Layout to inflate for this row type.
     */
    public int getLayoutRes() {
        return R.layout.tonight_list_astro_weather;
    }
    /**
     * The context argument is unused. data.astroWeatherObj must be non-null, and every view update
     * happens inside its setRowViewHolderFromObject.
     */
    public void bind(TonightAtAGlanceFragment.TonightInfo data, Context ctx) {
        data.astroWeatherObj.setRowViewHolderFromObject(this);
    }
}
