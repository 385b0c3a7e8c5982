/*
 * Lets the user adjust two image-stretch values, strength and background, with two sliders whose
 * progress of 0 to 100 maps to 0.0 to 1.0. updateUI reads the cached stretch response, falls back
 * to 0.5 for any missing value, and sets both labels and sliders from it. While a slider is
 * dragged only the labels change; the new value goes to the listener when the drag ends. Between
 * onResume and onPause the fragment is registered for origin commands 11003 and 11004, and a 11003
 * message refreshes the view from the cache.
 */
package com.norvelin.skysafari;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.norvelin.skysafari.scope.Origin;
import com.norvelin.skysafari.scope.OriginApi;

public class ImageProcessingOptionsFragment extends AdvancedCameraSettingsFragmentBase implements SeekBar.OnSeekBarChangeListener, Origin.OnMessageListener
{
    private SSSeekBar stretchStrengthSlider;
    private SSSeekBar stretchBackgroundSlider;
    private SSTextView backgroundLabel;
    private SSTextView strengthLabel;

    @Override
    public View     onCreateView  (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mainView = inflater.inflate(R.layout.image_processing_options, container, false);

        strengthLabel = (SSTextView) mainView.findViewById(R.id.image_processing_options_strengthLabel );
        backgroundLabel = (SSTextView) mainView.findViewById(R.id.image_processing_options_backgroundLabel );

        stretchStrengthSlider = (SSSeekBar) mainView.findViewById(R.id.image_processing_options_strengthSlider );
        if ( stretchStrengthSlider != null )
        {
            stretchStrengthSlider.setOnSeekBarChangeListener(this);
        }

        stretchBackgroundSlider = (SSSeekBar) mainView.findViewById(R.id.image_processing_options_backgroundSlider);
        if ( stretchBackgroundSlider != null )
        {
            stretchBackgroundSlider.setOnSeekBarChangeListener(this);
        }

        setupBaseButtons();

        updateUI();

        return mainView;
    }

    @Override
    public void     onOriginMessage (int messageKind, int module, int command, int errorCode, String errorMessage, String payload)
    {
        // Command 11004 is subscribed as well, but only 11003 leads to a refresh here.
        if ( command == 11003 )
        {
            updateUI();
        }
    }

    @Override
    public void     onPause         ()
    {
        super.onPause();

        // Pairs with resumeOriginMessageListening in onResume, so the fragment is registered for
        // both commands only while it is resumed.
        pauseOriginMessageListening();
    }

    @Override
    public void     onProgressChanged    (SeekBar seekBar, int progress, boolean fromUser)
    {
        // Both sliders are read instead of using progress, so either slider's move rewrites both
        // labels; a progress of 37 is shown as 0.37. This also runs when updateUI calls
        // setProgress.
        updateLabels( (double)stretchStrengthSlider.getProgress() / 100.0, (double)stretchBackgroundSlider.getProgress() / 100.0 );
    }

    @Override
    public void     onResume        ()
    {
        super.onResume();

        resumeOriginMessageListening();

        // The cache is read again because messages that arrived while paused were not received.
        updateUI();
    }

    @Override
    public void     onStartTrackingTouch (SeekBar seekBar)
    {

    }

    @Override
    public void     onStopTrackingTouch  (SeekBar seekBar)
    {
        // Values are sent only on release, so one drag produces one update instead of one per
        // progress step.
        if ( seekBar == stretchStrengthSlider )
        {
            stretchStrengthSliderFinished();
        }
        else if ( seekBar == stretchBackgroundSlider )
        {
            stretchBackgroundSliderFinished();
        }

    }

    @Override
    public void     pauseOriginMessageListening ()
    {
        SkySafariAppOrigin.getInstance().removeOriginCommandNotificationListener(this, 11003);
        SkySafariAppOrigin.getInstance().removeOriginCommandNotificationListener(this, 11004);
    }

    @Override
    public void     resumeOriginMessageListening ()
    {
        SkySafariAppOrigin.getInstance().addOriginCommandNotificationListener(this, 11003);
        SkySafariAppOrigin.getInstance().addOriginCommandNotificationListener(this, 11004);
    }

    /**
     * Turns the slider position into a 0.0 to 1.0 value for the listener; does nothing when there
     * is no listener.
     */
    void stretchBackgroundSliderFinished ()
    {
        if ( getListener() != null )
        {
            double  value = (double) stretchBackgroundSlider.getProgress() / 100.0;

            getListener().stretchBackgroundValueUpdated(value);
        }
    }

    void stretchStrengthSliderFinished   ()
    {
        if ( getListener() != null )
        {
            double  value = (double) stretchStrengthSlider.getProgress() / 100.0;

            getListener().stretchStrengthValueUpdated(value);
        }
    }

    /**
     * Both values are fractions and are formatted with the string resources' format patterns.
     */
    void updateLabels (double strength, double background)
    {
        strengthLabel.setText(String.format(getString(R.string.origin_stretch_strength_value), strength));
        backgroundLabel.setText(String.format(getString(R.string.origin_stretch_background_value), background));
    }

    /**
     * Each value falls back to 0.5 when the cache has none. The cast truncates: a cached 0.755
     * gives progress 75, and because setProgress notifies onProgressChanged when the value
     * changes, the labels are then rewritten from the slider positions.
     */
    void updateUI ()
    {
        double  strength = 0.5;
        double  background = 0.5;
        Double  responseStrength = OriginApi.ImageServerGetStretchResponsePayload.getStrengthFromCache();
        Double  responseBackground = OriginApi.ImageServerGetStretchResponsePayload.getBackgroundFromCache();

        if ( responseStrength != null )
        {
            strength = responseStrength.doubleValue();
        }

        if ( responseBackground != null )
        {
            background = responseBackground.doubleValue();
        }

        updateLabels( strength, background );

        stretchStrengthSlider.setProgress((int)(strength * 100.0));
        stretchBackgroundSlider.setProgress((int)(background * 100.0));
    }
}
