// Plain stand-in for androidx.viewbinding (ViewBinding), with only the member that the served
// image cropper and colour picker libraries call: their generated binding classes implement it.
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {

    /** The outermost view of the bound layout. */
    @NonNull
    View getRoot();
}
