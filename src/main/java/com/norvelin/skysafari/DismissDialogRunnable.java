/*
 * Runnable that dismisses the alert dialog given to its constructor whenever it runs.
 */
package com.norvelin.skysafari;

import androidx.appcompat.app.AlertDialog;

class DismissDialogRunnable implements Runnable {

    final AlertDialog dialog;

    DismissDialogRunnable(AlertDialog theDialog) {
        dialog = theDialog;
    }

    @Override
    public void run() {
        dialog.dismiss();
    }
}
