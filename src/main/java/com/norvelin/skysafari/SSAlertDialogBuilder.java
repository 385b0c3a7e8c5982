package com.norvelin.skysafari;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Alert dialog builder whose dialogs are coloured like the app's other dialogs when they are
 * shown: red in night vision (see SSProgressDialog.colorize).
 */
public class SSAlertDialogBuilder extends AlertDialog.Builder {

    public SSAlertDialogBuilder(Context context) {
        super(context);
    }

    public SSAlertDialogBuilder(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public SSAlertDialogBuilder setTitle(int titleId) {
        super.setTitle(titleId);
        return this;
    }

    @Override
    public SSAlertDialogBuilder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        super.setItems(items, listener);
        return this;
    }

    @Override
    public AlertDialog create() {
        final AlertDialog dialog = super.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // The dialog's views exist only once it is shown; red in night vision, otherwise
                // the theme's colours stay (clearing the filters would leave the box white).
                Utility.colorizeDialog(dialog);
            }
        });
        return dialog;
    }
}
