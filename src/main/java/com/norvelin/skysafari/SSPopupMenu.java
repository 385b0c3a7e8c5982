/*
 * Subclasses PopupMenu and adds no behavior of its own. Each constructor passes its arguments
 * unchanged to the matching PopupMenu constructor.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

/**Wrapper class for PopupMenu*/
public class SSPopupMenu extends PopupMenu {
    public SSPopupMenu(Context context, View anchor) {
        super(context, anchor);
    }

    public SSPopupMenu(Context context, View anchor, int gravity) {
        super(context, anchor, gravity);
    }

    /**
     * The style attribute and style resource are passed on as given, so the menu is styled the
     * same way a plain PopupMenu would be.
     */
    public SSPopupMenu(@NonNull Context context,
                       @NonNull View anchor,
                       int gravity,
                       @AttrRes int popupStyleAttr,
                       @StyleRes int popupStyleRes
    ) {
        super(context, anchor, gravity, popupStyleAttr, popupStyleRes);
    }
}
