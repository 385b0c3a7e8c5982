/*
 * Builds a compound settings row by inflating a layout into this LinearLayout: a left icon, main
 * text, detail text, a checkbox and a right icon. The initial text, checked state, detail text and
 * right icon come from styled XML attributes, and a style attribute can swap in another layout.
 * Because a swapped-in layout may lack any of the child views, every setter checks its view for
 * null, and the string and drawable setters also skip null values, so they cannot clear text or an
 * icon once set. setEnabled passes the state on to each child that exists.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SecondarySettingsView extends LinearLayout {

    /** default style resource for this custom view*/
    private final static int DEF_STYLE_RES = R.style.SecondarySettings;

    public final ImageView iconIv;
    public final TextView tv, detailTv;
    public final SSCheckBox cb;
    public final SSImageView rightIconIv;

    private final static String TAG = "SecondarySettingsView";

    public SecondarySettingsView(Context context) {
        // Delegates to the next constructor, which supplies secondarySettingsStyle as the default
        // style attribute.
        this(context, null);
    }

    public SecondarySettingsView(Context context, AttributeSet attrs) {
        // The theme's secondarySettingsStyle is tried first; DEF_STYLE_RES is used when the theme
        // does not set it.
        this(context, attrs, R.attr.secondarySettingsStyle);
    }

    public SecondarySettingsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // attribute array
        final TypedArray arr = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.SecondarySettingsView, defStyle, DEF_STYLE_RES);

        // Attribute index 4 selects the layout to inflate, falling back to
        // secondary_settings_view; its views become direct children of this view.
        final int layoutID = arr.getResourceId(4, R.layout.secondary_settings_view);

        LayoutInflater.from(context).inflate(layoutID, this, true);

        iconIv= (ImageView)this.findViewById(R.id.secondarysettings_lefticon);
        tv = (TextView) this.findViewById(R.id.secondarysettings_tv);
        detailTv = (TextView) this.findViewById(R.id.secondarysettings_detailTv);
        rightIconIv = (SSImageView) this.findViewById(R.id.secondarysettings_righticon);
        cb = (SSCheckBox) this.findViewById(R.id.secondarysettings_cb);

        //========= read XML attributes
        try {
            // The string at index 2 is used both as the main text and as the checkbox label.
            final String text = arr.getString(2);
            setText(text);

            boolean check = arr.getBoolean(1, false);
            setChecked(check);

            setCheckBoxText(text);

            final String detailText = arr.getString(3);
            setDetailText(detailText);

            final Drawable d = arr.getDrawable(5);
            setRightIcon(d);
        }
        catch (Exception e) {
            Log.d(TAG, e.toString());
        }

        // Recycled outside the try, so the TypedArray is returned even after an exception.
        arr.recycle();
    }

    void setCheckBoxText(final String s) {
        if (this.cb != null) {
            if (s != null) {
                cb.setText(s);
            }
        }
    }

    void setChecked(final boolean check) {
        if (this.cb != null) {
            cb.setChecked(check);
        }
    }

    void setDetailText(final String s) {
        if (this.detailTv != null) {
            if (s != null) {
                detailTv.setText(s);
            }
        }
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        if (this.cb != null) {
            cb.setEnabled(enabled);
        }
        if (this.tv != null) {
            tv.setEnabled(enabled);
        }
        if (this.detailTv != null) {
            detailTv.setEnabled(enabled);
        }
        if (this.iconIv != null) {
            iconIv.setEnabled(enabled);
        }
        if (this.rightIconIv != null) {
            rightIconIv.setEnabled(enabled);
        }
    }

    void setIcon(final Drawable drawable) {
        if (this.iconIv != null) {
            if (drawable != null) {
                iconIv.setImageDrawable(drawable);
            }
        }
    }

    void setRightIcon(final Drawable drawable) {
        if (this.rightIconIv != null) {
            if (drawable != null) {
                rightIconIv.setImageDrawable(drawable);
            }
        }
    }

    void setText(final int resID) {
        if (this.tv != null) {
            tv.setText(resID);
        }
    }

    void setText(final String s) {
        if (this.tv != null) {
            if (s != null) {
                tv.setText(s);
            }
        }
    }


}
