/*
 * Acts on the answer to the reset question: only the positive button deletes the saved
 * [CurrentSettings].skyset file, reloads the settings from their defaults and calls
 * popToFragmentNamed(null); other buttons do nothing.
 */
package com.norvelin.skysafari;

import android.content.DialogInterface;

import java.io.File;

class ResetSettingsListener implements DialogInterface.OnClickListener {

    ResetSettingsListener(CommonFragment fragmentCallingCallback) {
        fragment = fragmentCallingCallback;
    }

    final CommonFragment fragment;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            File dir = Utility.savedSettingsDir();
            File settingsFile = new File(dir, "[CurrentSettings].skyset");
            settingsFile.delete();
            SkySafariActivity.currentInstance.settings.readFromDefaults();
            CommonFragment.popToFragmentNamed(null);
        }
    }
}
