/*
 * Walks the back stack of SkySafariActivity.currentInstance from the top entry down, not the stack
 * of the stored activity, and asks each CommonFragment found by its entry name to adjust its
 * position on screen.
 */
package com.norvelin.skysafari;

import android.app.Fragment;
import android.app.FragmentManager;

class SkySafariActivityAdjustFragmentsRunnable implements Runnable {
    final SkySafariActivity activity;

    SkySafariActivityAdjustFragmentsRunnable(final SkySafariActivity activity) {
        this.activity = activity;
    }

    public void run() {
        FragmentManager fm = SkySafariActivity.currentInstance.getFragmentManager();
        // i counts down from the entry count to 1, so the entry read is i - 1; with an empty stack
        // the loop does not run.
        for (int i = fm.getBackStackEntryCount(); i > 0; i--) {
            String name = fm.getBackStackEntryAt(i - 1).getName();
            // An entry without a name has no tag to look up, so it is skipped.
            if (name != null) {
                Fragment fragment = fm.findFragmentByTag(name);
                if (fragment != null && (fragment instanceof CommonFragment)) {
                    ((CommonFragment) fragment).adjustFragmentPositionOnScreen();
                }
            }
        }
    }
}
