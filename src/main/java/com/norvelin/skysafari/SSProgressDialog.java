/*
 * Recolors a view tree to match the app's current display mode and adds back-press cancelling to a
 * progress dialog. colorize walks a view and all its descendants depth first. It hands each view
 * to one of three Colorizer strategies (night, tint or remove), chosen from the caller's flags and
 * the global night-vision state. The static show factories build a ProgressDialog and then
 * colorize its window's decor view. The instance show can register a back callback, and onStop
 * removes it.
 */
package com.norvelin.skysafari;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;

import java.lang.reflect.Field;

/** Progress Dialog that can cancel on back press and is colorized to match
 * the current theme.
 * */
public class SSProgressDialog extends ProgressDialog{
	Activity activity;
	/**
	 * When true, show registers a back callback that cancels this dialog.
	 */
	boolean handleBack;
	/**
	 * Holds the callback that show registered. onStop removes it and sets the field to null, so
	 * the dispatcher does not keep a callback for a stopped dialog.
	 */
	OnBackPressedCallback onBackPressedCallback;

	public SSProgressDialog(Activity context) {
		super(context);
		activity = context;
	}

	public SSProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * A divider value of 0 tells colorize to keep the ListView's existing divider.
	 */
	private interface Colorizer {
		void setColorFilter(Drawable d);
		void setTextColor(TextView tv);
		int getListViewDivider();
	}

	/**
	 * Clears color filters and leaves text colors as they are.
	 */
	private static Colorizer removeColorizer = new Colorizer() {
		@Override
		public void setColorFilter(Drawable d) {
			SSProgressDialog.clearColorFilter(d);
		}
		@Override
		public void setTextColor(TextView tv) {
		}
		@Override
		public int getListViewDivider() {
			return 0;
		}
	};

	private static Colorizer tintColorizer = new Colorizer() {
		@Override
		public void setColorFilter(Drawable d) {
			if (SkySafariApp.SKY_BOX) {
				// SRC_IN replaces the drawable's colors with the tint and keeps its alpha. Outside
				// SKY_BOX builds, MULTIPLY is used instead when night vision is off.
				d.setColorFilter(AppActivity.getTintColor(), PorterDuff.Mode.SRC_IN);
			} else {
				d.setColorFilter(AppActivity.getTintColor(), SkySafariActivity.isNightVision() ? PorterDuff.Mode.SRC_IN : PorterDuff.Mode.MULTIPLY);
			}
		}
		@Override
		public void setTextColor(TextView tv) {
			tv.setTextColor(AppActivity.getTintTextColor());
			tv.setHintTextColor(AppActivity.getTintTextColor());
		}
		@Override
		public int getListViewDivider() {
			return 0;
		}
	};

	/**
	 * Applies one fixed color with MULTIPLY, uses the night text color list for both text and
	 * hints, and supplies a red ListView divider.
	 */
	private static Colorizer nightModeColorizer = new Colorizer() {
		@Override
		public void setColorFilter(Drawable d) {
			d.setColorFilter(0xFFAA0000, PorterDuff.Mode.MULTIPLY);
		}
		@Override
		public void setTextColor(TextView tv) {
			ColorStateList t = AppActivity.currentActivity.getResources().getColorStateList(R.color.text_primary_night);
			tv.setTextColor(t);
			tv.setHintTextColor(t);
		}
		@Override
		public int getListViewDivider() {
			return R.drawable.divider_red;
		}
	};

	public static void applyColorFilter(Drawable d, boolean night, boolean tint) {
		// Starts with the night colorizer. The empty branch keeps it when night is requested and
		// night vision is on. Otherwise tint selects the tint colorizer and anything else clears
		// the filter. Example: night true, night vision off and tint false gives removeColorizer.
		Colorizer colorizer = nightModeColorizer;
		if (night && SkySafariActivity.isNightVision()) {
		} else {
			if (tint) {
				colorizer = tintColorizer;
			} else {
				colorizer = removeColorizer;
			}
		}
		colorizer.setColorFilter(d);
	}

	public static void clearColorFilter(Drawable d) {
		d.clearColorFilter();
	}

	/**
	 * Only the first matching instanceof branch runs, so subclasses must be tested before their
	 * parents. After that, every view gets its background filtered and any ViewGroup is recursed
	 * into.
	 */
	public static void colorize(@Nullable View view, Colorizer colorizer) {
		if (view == null) {
			return;
		}

		// This activity supplies the divider and thumb resources in the ListView and SeekBar
		// branches.
		Activity activity = AppActivity.currentActivity;

		if (view instanceof ImageView) {
			ImageView imageView = (ImageView) view;
			Drawable d = imageView.getDrawable();
			if (d != null) {
				colorizer.setColorFilter(d);
			}
		} else if (view instanceof Button) {
			Button button = (Button) view;
			colorizer.setTextColor(button);
			Drawable[] compoundDrawables = button.getCompoundDrawables();
			for (int i=0; i<compoundDrawables.length; i++) {
				Drawable d = compoundDrawables[i];
				if (d != null) {
					colorizer.setColorFilter(d);
				}
			}
		} else if (view instanceof TextView && !(view instanceof EditText)) {
			TextView tx = (TextView) view;
			colorizer.setTextColor(tx);
		} else if (view instanceof ListView) {
			ListView listView = (ListView) view;
			colorizer.setColorFilter(listView.getSelector());
			listView.setVerticalScrollBarEnabled(!SkySafariActivity.isNightVision());
			listView.setHorizontalScrollBarEnabled(!SkySafariActivity.isNightVision());
			if (listView.getAdapter() != null) {
				int count = listView.getAdapter().getCount();
			}
			int divider = colorizer.getListViewDivider();
			// setDivider resets the divider height to the new drawable's intrinsic height, so the
			// old height is saved and set again.
			if (divider != 0) {
				int dividerHeight = listView.getDividerHeight();
				listView.setDivider(activity.getResources().getDrawable(divider));
				listView.setDividerHeight(dividerHeight);
			}
		} else if (view instanceof SeekBar) {
			SeekBar seekBar = (SeekBar) view;
			colorizer.setColorFilter(seekBar.getProgressDrawable());
			int progress = seekBar.getProgress();
			Resources resources = activity.getResources();
			// A fresh thumb is loaded and filtered on each call, then bounded to its intrinsic
			// size before it is installed.
			Drawable thumb = resources.getDrawable(R.drawable.seek_thumb);
			colorizer.setColorFilter(thumb);
			thumb.setBounds(new Rect(0, 0, thumb.getIntrinsicWidth(), thumb.getIntrinsicHeight()));
			seekBar.setThumb(thumb);
			seekBar.setThumbOffset(12);

			/* Set the progress again after replacing the thumb, even though
			it's already set */
			seekBar.setProgress(0);
			// Setting the same value would not count as a change, so the step through 0 makes the
			// restore a real update for the new thumb. Example: 40 goes to 0 and then back to 40.
			seekBar.setProgress(progress);

			// The scrollbar thumbs are not exposed through public API, so colorizeScrollbar
			// reaches them by reflection.
			colorizeScrollbar("mVerticalThumb", view, colorizer);
			colorizeScrollbar("mHorizontalThumb", view, colorizer);

		} else if (view instanceof ProgressBar) {
			ProgressBar progressBar = (ProgressBar) view;
			Drawable d = progressBar.getIndeterminateDrawable();
			// Falls back to the progress drawable when there is no indeterminate drawable.
			if (d == null) {
				d = progressBar.getProgressDrawable();
			}
			if (d != null) {
				colorizer.setColorFilter(d);
			}
		} else if (view instanceof ScrollView) {
			ScrollView scrollView = (ScrollView) view;
			/* Turn off the over-scroll effect. */
			scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
			scrollView.setVerticalScrollBarEnabled(!SkySafariActivity.isNightVision());
			scrollView.setHorizontalScrollBarEnabled(!SkySafariActivity.isNightVision());
		} else if (view instanceof HorizontalScrollView) {
			HorizontalScrollView scrollView = (HorizontalScrollView) view;
			scrollView.setVerticalScrollBarEnabled(!SkySafariActivity.isNightVision());
			scrollView.setHorizontalScrollBarEnabled(!SkySafariActivity.isNightVision());
		} else if (view instanceof WebView) {
			WebView webView = (WebView) view;
			webView.setVerticalScrollBarEnabled(!SkySafariActivity.isNightVision());
			webView.setHorizontalScrollBarEnabled(!SkySafariActivity.isNightVision());
			webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		Drawable background = view.getBackground();
		if (background != null) {
			colorizer.setColorFilter(background);
		}

		if (view instanceof ViewGroup) {
			ViewGroup viewGroup = (ViewGroup) view;
			int count = viewGroup.getChildCount();
			for (int i=0; i<count; i++) {
				View vv = viewGroup.getChildAt(i);
				colorize(vv, colorizer);
			}
		}
	}

	/**
	 * Picks the colorizer the same way applyColorFilter does, colors the whole tree, then
	 * invalidates the root so it redraws.
	 */
	public static void colorize(@Nullable View view, boolean night, boolean tint) {
		Colorizer colorizer = null;
		if (night && SkySafariActivity.isNightVision()) {
			colorizer = nightModeColorizer;
		} else {
			if (tint) {
				colorizer = tintColorizer;
			} else {
				colorizer = removeColorizer;
			}
		}
		colorize(view, colorizer);
		view.invalidate();
	}

	/** Colorizes a scrollbar thumb drawable reached through View's private fields. */
	private static void colorizeScrollbar(String name, View view, Colorizer c) {
		// Follows the chain from mScrollCache to scrollBar to the named thumb field, and returns
		// early when no scroll cache exists yet. Any reflection failure is printed, and the
		// scrollbar is left as it was.
		try {
			Field mScrollCacheField = View.class.getDeclaredField("mScrollCache");
			mScrollCacheField.setAccessible(true);
			Object mScrollCache = mScrollCacheField.get(view);
			if (mScrollCache == null) {
				return;
			}

			Field scrollBarField = mScrollCache.getClass().getDeclaredField("scrollBar");
			scrollBarField.setAccessible(true);
			Object scrollBar = scrollBarField.get(mScrollCache);

			Field mThumbField = scrollBar.getClass().getDeclaredField(name);
			mThumbField.setAccessible(true);
			Drawable mVerticalThumb = (Drawable) mThumbField.get(scrollBar);

			c.setColorFilter(mVerticalThumb);
			// The same drawable object is written back after it has been filtered in place.
			mThumbField.set(scrollBar, mVerticalThumb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static ProgressDialog show(Context context, CharSequence title, CharSequence message) {
		// Defaults to a determinate dialog that cannot be cancelled.
		return show(context, title, message, false, false);
	}

	public static ProgressDialog show(Context activity, CharSequence title, CharSequence message,
									  boolean indeterminate, boolean cancelable) {
		ProgressDialog d = ProgressDialog.show(activity, title, message, indeterminate, cancelable, null);
		// night is true and tint false, so the dialog gets night colors in night vision and has
		// its filters cleared otherwise.
		SSProgressDialog.colorize(d.getWindow().getDecorView(), true, false);
		return d;
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false ignores search-key requests while the dialog is shown.
		return false;
	}

	@Override
	public void onStop() {
		super.onStop();
		if (onBackPressedCallback != null) {
			onBackPressedCallback.remove();
			onBackPressedCallback = null;
		}
	}

	@Override
	public void show() {
		if (handleBack) {/* Back button cancels the dialog. */
			onBackPressedCallback = new OnBackPressedCallback(true) {
				@Override
				public void handleOnBackPressed() {
					SSProgressDialog.this.cancel();
				}
			};
			// The callback is added to the current SkySafariActivity's dispatcher rather than to
			// the dialog, so a back press there cancels this dialog.
			SkySafariActivity.currentInstance.getOnBackPressedDispatcher().addCallback(onBackPressedCallback);
		}
		super.show();
		// Colorizing runs after super.show so that it reaches the dialog's content views inside
		// the decor view.
		colorize(getWindow().getDecorView(), true, false);
	}


}
