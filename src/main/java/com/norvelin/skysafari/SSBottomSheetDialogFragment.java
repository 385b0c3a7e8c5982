/*
 * Bottom sheet dialog fragment whose dialog opens fully expanded and gets the app's dialog
 * coloring.
 */
package com.norvelin.skysafari;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class SSBottomSheetDialogFragment extends BottomSheetDialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Runs once the dialog is shown and the sheet container exists, forcing the expanded state
        // so the sheet does not stop at its peek height; a missing container is skipped.
        dialog.setOnShowListener(d -> {
            if (d instanceof BottomSheetDialog) {
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) d;
                FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    BottomSheetBehavior<FrameLayout> behavior = BottomSheetBehavior.from(bottomSheet);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
        // Coloring is applied at creation, before the show listener runs.
        Utility.colorizeDialog(dialog);
        return dialog;
    }
}
