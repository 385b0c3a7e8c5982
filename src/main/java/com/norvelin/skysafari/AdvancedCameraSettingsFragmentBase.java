/*
 * Base for the advanced camera settings pages. Each page reports choices to its parent fragment
 * through the Listener interface. setupBaseButtons wires an optional back bar that returns to page
 * 0, and it needs mainView set first.
 */
package com.norvelin.skysafari;

import android.app.Fragment;
import android.view.View;

public class AdvancedCameraSettingsFragmentBase extends Fragment {

    View mainView;
    View bottomBarBackTo;

    /**
     * Returns null when there is no parent fragment or the parent does not implement Listener, so
     * callers must check.
     */
    Listener getListener() {
        if ((getParentFragment() instanceof Listener)) {
            return (Listener) getParentFragment();
        } else {
            return null;
        }
    }

    /**
     * Page numbers used by the menu page are 0 main, 1 exposure, 3 ISO, 4 process, 5 focus and 6
     * snapshot mode.
     */
    public interface Listener {

        void setAdvancedCameraSettingsPage(int pageNum);

        void exposureValueUpdated(int newValue);

        void isoValueUpdated(int newValue);

        void stretchStrengthValueUpdated(double newValue);

        void stretchBackgroundValueUpdated(double newValue);

        void focusValueUpdated(int newValue);

        void snapShotModeChanged(boolean newValue);

        void automaticModeUpdated(boolean newValue);

        void exposureUnitUpdated(int newValue);

        void displayExposureUnitSelector();

        void backFromExposureUnitSelector();

        void backFromExposureSettings(int currentExpUnit);

        void runAutofocusButtonTapped(int newValue);
    }

    public void setupBaseButtons() {
        // A no-op if called before the subclass has inflated mainView; the back bar is optional in
        // each layout.
        if (mainView == null) return;
        bottomBarBackTo = mainView.findViewById(R.id.bottom_bar_back_to);
        if (bottomBarBackTo != null) {
            bottomBarBackTo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(getListener() != null) {
                        // back to the main settings page
                        getListener().setAdvancedCameraSettingsPage(0);
                    }
                }
            });
        }
    }
}
