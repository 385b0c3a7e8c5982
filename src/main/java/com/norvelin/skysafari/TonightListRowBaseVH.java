/*
 * Common base for Tonight list row holders: each subclass reports the layout it expects and fills
 * its views from a TonightInfo.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public abstract class TonightListRowBaseVH extends RecyclerView.ViewHolder {
    public abstract int getLayoutRes();
    public abstract void bind(TonightAtAGlanceFragment.TonightInfo data, Context ctx);
    public TonightListRowBaseVH(@NonNull View item) {
        super(item);
    }
}
