/*
 * Handles the system back press for SkySafariActivity. A top fragment that implements
 * BackPressInterceptor is asked first. If it does not handle the press, an empty back stack either
 * asks before exiting or finishes the activity, and a non-empty stack has its top fragment popped.
 * In the ONE_ECLIPSE build, an EclipseFragment on top that is the only back stack entry finishes
 * the activity instead of being popped.
 */
package com.norvelin.skysafari;

import android.app.Fragment;
import android.app.FragmentManager;
import android.util.Log;

import androidx.activity.OnBackPressedCallback;

class SkySafariActivityBackPressedCallback extends OnBackPressedCallback {
    final SkySafariActivity activity;

    SkySafariActivityBackPressedCallback(final SkySafariActivity activity, boolean enabled) {
        super(enabled);
        this.activity = activity;
    }

    public void handleOnBackPressed() {
        Fragment topFragment = CommonFragment.topFragment();
        String topName = topFragment != null ? topFragment.getClass().getSimpleName() : "null";
        boolean isInterceptor = topFragment instanceof BackPressInterceptor;
        Log.d("ImportBackPress", "system back: topFragment=" + topName + " isInterceptor=" + isInterceptor);
        // An open fragment that can handle back intercepts the press before activity navigation.
        if (topFragment instanceof BackPressInterceptor) {
            boolean handled = ((BackPressInterceptor) topFragment).handleBackPress();
            Log.d("ImportBackPress", "handleBackPress returned " + handled);
            if (handled) {
                return;
            }
        }
        // inEclipses needs both the ONE_ECLIPSE flag and an EclipseFragment on top; a null top
        // fragment makes it false.
        boolean inEclipses = SkySafariApp.ONE_ECLIPSE && topFragment != null && EclipseFragment.class.isInstance(topFragment);
        int backStackCount = this.activity.getFragmentManager().getBackStackEntryCount();
        if (backStackCount == 0) {
            // The confirmation dialog appears only for the primary instance after the chart has
            // been drawn; in every other case the activity finishes without asking.
            if (this.activity.isPrimaryInstance() && this.activity.haveDrawnChart) {
                SSAlertDialogBuilder exitDialog = new SSAlertDialogBuilder(this.activity);
                exitDialog.setTitle(R.string.skysafari_exitapp);
                exitDialog.setMessage(String.format(this.activity.getString(R.string.skysafari_exitappdoublecheck), new Object[]{SkySafariApp.appName()}));
                exitDialog.setNegativeButton(this.activity.getString(R.string.generic_app_cancel), null);
                // The positive button's listener reaches the activity through this callback and
                // does the disconnect and finish.
                exitDialog.setPositiveButton(R.string.generic_app_exit, new SkySafariActivityExitConfirmClickListener(this));
                exitDialog.show();
            } else {
                this.activity.finish();
            }
        } else if (!inEclipses || backStackCount != 1) {
            // While ignoreBackButton is set, the press is consumed and nothing is popped.
            if (!this.activity.ignoreBackButton) {
                CommonFragment.popFragment();
                // After the pop, the stack is read from currentInstance, not from the stored
                // activity.
                FragmentManager fm = SkySafariActivity.currentInstance.getFragmentManager();
                int entryCount = fm.getBackStackEntryCount();
                if (entryCount > 0) {
                    String tag = fm.getBackStackEntryAt(entryCount - 1).getName();
                    if (tag != null) {
                        Fragment fragment = fm.findFragmentByTag(tag);
                        // A SettingsMainFragment left on top in its master child layout is popped
                        // as well, so one press closes both.
                        if (fragment != null && (fragment instanceof SettingsMainFragment) && ((SettingsMainFragment) fragment).isMasterChildLayout()) {
                            CommonFragment.popFragment();
                        }
                    }
                }
            }
        } else {
            this.activity.finish();
        }
    }
}
