// Plain stand-in for androidx.viewbinding (ViewBindings), with only the member that the served
// image cropper and colour picker libraries call from their generated binding classes.
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

public final class ViewBindings {

    private ViewBindings() {}

    /**
     * Looks for the id below rootView (not rootView itself): each direct child and its subtree in
     * turn. Null when rootView has no children or none holds the id.
     */
    @Nullable
    public static View findChildViewById(View rootView, @IdRes int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = group.getChildAt(i).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
