/*
 * Shows the manual ISO value as a title with a dropdown for changing it. A selection is saved to
 * the default shared preferences under ISOSettings.manualISOKey(), is sent to the listener if
 * there is one, and refreshes the title. The title always reads the value back from preferences
 * instead of using the selected number.
 */
package com.norvelin.skysafari;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

public class IsoSettingsFragment extends AdvancedCameraSettingsFragmentBase
{
    private SSTextView title;
    private AutoCompleteTextView isoValueActv;

    public IsoSettingsFragment()
    {
        super();
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
        mainView = inflater.inflate( R.layout.iso_settings, container, false );

        title = mainView.findViewById( R.id.title );

        isoValueActv = mainView.findViewById(R.id.iso_settings_value_actv);
        ISOSettings.addISOMenuToButton(isoValueActv,
                ISOSettings.manualISOFromUserPreferences(),
                new ISOSettings.ISOValueListener() {
            @Override
            public void isoValueSelected(int iso) {
                // apply updates the in-memory preferences at once, so the updateUI call below
                // already reads the new ISO.
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppActivity.primaryActivity);
                if (sp != null) {
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putInt(ISOSettings.manualISOKey(), iso);
                    edit.apply();
                }
                if (getListener() != null) {
                    getListener().isoValueUpdated(iso);
                }
                updateUI();
            }
        });

        setupBaseButtons();

        // Runs after title and the dropdown are found, since updateUI dereferences title.
        updateUI();

        return mainView;
    }

    void updateUI()
    {
        // Formats the stored manual ISO into the title, then resets the dropdown's vertical
        // offset.
        title.setText(String.format(getString(R.string.origin_iso_value), ISOSettings.manualISOFromUserPreferences()));
        if (isoValueActv != null) ISOSettings.resetIsoDropdownVerticalOffset(isoValueActv);
    }
}
