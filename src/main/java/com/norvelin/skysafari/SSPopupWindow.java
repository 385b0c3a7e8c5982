/*
 * Subclasses PopupWindow, and each constructor forwards its arguments to the matching PopupWindow
 * constructor. The three showAsDropDown overrides only call the base versions, so a window shown
 * from an anchor view behaves exactly as a plain PopupWindow does.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

/** This class is intended to replace {@link PopupWindow} as a tool for
 * displaying a dialog-like view as a Popup.*/
public class SSPopupWindow extends PopupWindow {
	/**
	 * Implicitly calls PopupWindow's no-argument constructor.
	 */
	public SSPopupWindow() {
	}

	public SSPopupWindow(Context context) {
		super(context);
	}

	public SSPopupWindow(int width, int height) {
		super(width, height);
	}

	public SSPopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SSPopupWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SSPopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public SSPopupWindow(View contentView) {
		super(contentView);
	}

	public SSPopupWindow(View contentView, int width, int height) {
		super(contentView, width, height);
	}

	public SSPopupWindow(View contentView, int width, int height, boolean focusable) {
		super(contentView, width, height, focusable);
	}

	/**
	 * Like the other two overloads, this only delegates, so anchoring and offsets follow the base
	 * class.
	 */
	@Override
	public void showAsDropDown(View anchor) {
		super.showAsDropDown(anchor);
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		super.showAsDropDown(anchor, xoff, yoff);
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
		super.showAsDropDown(anchor, xoff, yoff, gravity);
	}
}
