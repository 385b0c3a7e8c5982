/*
 * Provides a modal progress dialog built from a Material alert dialog, holding either a circular
 * or a linear indicator and an optional message. Setters store each setting in a field and, when a
 * dialog already exists, push it to the live dialog or views; show builds the dialog lazily from
 * those fields. Changing the progress style rebuilds the dialog. Title, message and progress may
 * be set from any thread, because calls made off the main thread are posted to the main looper. An
 * optional back-press callback cancels the dialog and is removed whenever the dialog is dismissed.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.progressindicator.BaseProgressIndicator;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.progressindicator.LinearProgressIndicator;

public class MaterialProgressDialog {
  public static final int STYLE_SPINNER = 0;
  public static final int STYLE_HORIZONTAL = 1;

  private final Context context;
  private final AppActivity activity;

  /**
   * Bound to the main looper so setters called from worker threads can post their view updates
   * onto the UI thread.
   */
  private final Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Null until the first show or rebuild; every setter checks it, so settings made beforehand are
   * only cached for the build.
   */
  private AlertDialog dialog;
  /**
   * Assigned only by buildContentView, so they stay null if a custom content view was used for
   * every build.
   */
  private ProgressBar progressBar;
  private TextView messageView;
  private View customView;
  private CharSequence title;
  private CharSequence message;
  private CharSequence negativeButtonText;
  private DialogInterface.OnClickListener negativeButtonListener;
  private DialogInterface.OnCancelListener onCancelListener;
  private OnBackPressedCallback onBackPressedCallback;

  private boolean indeterminate = true;
  private boolean cancelable = false;
  private boolean canceledOnTouchOutside = true;
  /**
   * When true and an AppActivity is known, show registers a back-press callback that cancels the
   * dialog.
   */
  public boolean handleBack;
  private int style = STYLE_SPINNER;
  private int max = 100;
  private int progress = 0;

  public MaterialProgressDialog(Context context) {
    this.context = context;
    // Back handling needs an AppActivity; any other context leaves activity null, which disables
    // the callback in show.
    this.activity = context instanceof AppActivity ? (AppActivity) context : null;
  }

  public MaterialProgressDialog(AppActivity activity) {
    this.activity = activity;
    this.context = activity;
  }

  private void applyMessage(CharSequence message) {
    this.message = message;
    if (messageView != null) {
      messageView.setText(message);
      // Null or empty text hides the view so it takes no space above the indicator.
      messageView.setVisibility(message == null || message.length() <= 0 ? View.GONE : View.VISIBLE);
    }
  }

  private void applyProgress(int progress) {
    this.progress = progress;
    if (progressBar != null) {
      progressBar.setProgress(progress);
    }
  }

  private void applyTitle(CharSequence title) {
    this.title = title;
    if (dialog != null) {
      dialog.setTitle(title);
    }
  }

  private View buildContentView() {
    // Converts 24 dp and 16 dp to pixels for the current density; at density 2.0 these give 48 px
    // and 32 px.
    int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, context.getResources().getDisplayMetrics());
    int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, context.getResources().getDisplayMetrics());

    LinearLayout container = new LinearLayout(context);
    container.setOrientation(LinearLayout.VERTICAL);
    container.setPadding(padding, padding, padding, padding);

    // Assigns the field rather than a local so later applyMessage calls update the view inside
    // this dialog.
    messageView = new TextView(context);
    if (message != null && message.length() > 0) {
      messageView.setText(message);
      messageView.setVisibility(View.VISIBLE);
    } else {
      messageView.setVisibility(View.GONE);
    }
    container.addView(messageView);

    progressBar = createProgressIndicator();
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    params.topMargin = spacing;
    container.addView(progressBar, params);

    return container;
  }

  private void buildDialog() {
    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
    if (title != null) {
      builder.setTitle(title);
    }
    builder.setCancelable(cancelable);
    if (onCancelListener != null) {
      builder.setOnCancelListener(onCancelListener);
    }

    if (negativeButtonText != null) {
      builder.setNegativeButton(negativeButtonText, negativeButtonListener);
    }

    // A view given through setContentView takes the place of the built message-and-indicator
    // layout.
    builder.setView(customView != null ? customView : buildContentView());
    dialog = builder.create();
    dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
    // Dismissal by any route, including a rebuild, removes the back callback so it does not
    // outlive the dialog.
    dialog.setOnDismissListener(d -> clearBackCallback());
  }

  private void clearBackCallback() {
    if (onBackPressedCallback != null) {
      onBackPressedCallback.remove();
      onBackPressedCallback = null;
    }
  }

  private ProgressBar createProgressIndicator() {
    BaseProgressIndicator indicator;
    // Only the linear indicator receives max and progress at creation; the circular one is set up
    // just for indeterminate mode.
    if (style == STYLE_HORIZONTAL) {
      LinearProgressIndicator linearIndicator = new LinearProgressIndicator(context);
      linearIndicator.setIndeterminate(indeterminate);
      linearIndicator.setMax(max);
      linearIndicator.setProgress(progress);
      indicator = linearIndicator;
    } else {
      CircularProgressIndicator circularIndicator = new CircularProgressIndicator(context);
      circularIndicator.setIndeterminate(indeterminate);
      indicator = circularIndicator;
    }

    // Indicator and track colors come from theme attributes resolved by Utility.
    indicator.setIndicatorColor(Utility.colorFromAttr(R.attr.colorCustomSurfaceAccent));
    indicator.setTrackColor(Utility.colorFromAttr(R.attr.colorCustomIconOnSurfaceAccent));
    return indicator;
  }

  private void rebuildDialog(boolean showAfterBuild) {
    if (dialog != null) {
      // Dismissing fires the dismiss listener, which clears the back callback; show registers it
      // again if showAfterBuild is true.
      dialog.dismiss();
      dialog = null;
    }

    buildDialog();
    if (showAfterBuild) {
      show();
    }
  }

  public static MaterialProgressDialog show(Context context, CharSequence title, CharSequence message) {
    // Both flags false gives a determinate dialog that cannot be canceled.
    return show(context, title, message, false, false);
  }

  public static MaterialProgressDialog show(Context context,
                                            CharSequence title,
                                            CharSequence message,
                                            boolean indeterminate,
                                            boolean cancelable) {
    MaterialProgressDialog dialog = new MaterialProgressDialog(context);
    dialog.setTitle(title);
    dialog.setMessage(message);
    dialog.setIndeterminate(indeterminate);
    dialog.setCancelable(cancelable);
    dialog.show();
    return dialog;
  }

  public void cancel() {
    if (dialog != null) {
      dialog.cancel();
    }
    // Runs even when dialog is null, so the callback is removed in every case.
    clearBackCallback();
  }

  public void dismiss() {
    if (dialog != null) {
      dialog.dismiss();
    }
    clearBackCallback();
  }

  public int getMax() {
    return max;
  }

  public Window getWindow() {
    return dialog != null ? dialog.getWindow() : null;
  }

  public void hide() {
    if (dialog != null) {
      // Unlike dismiss, this keeps the dialog object and leaves the back callback registered; a
      // later show displays the same dialog and replaces the callback.
      dialog.hide();
    }
  }

  public boolean isShowing() {
    return dialog != null && dialog.isShowing();
  }

  public void setButton(int whichButton, CharSequence text, DialogInterface.OnClickListener listener) {
    // Only the negative button is stored; other ids are ignored. The values are used at the next
    // build.
    if (whichButton == DialogInterface.BUTTON_NEGATIVE) {
      negativeButtonText = text;
      negativeButtonListener = listener;
    }
  }

  public void setCancelable(boolean cancelable) {
    this.cancelable = cancelable;
    if (dialog != null) {
      dialog.setCancelable(cancelable);
    }
  }

  public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
    this.canceledOnTouchOutside = canceledOnTouchOutside;
    if (dialog != null) {
      dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
    }
  }

  public void setContentView(View view) {
    customView = view;
    if (dialog != null) {
      dialog.setContentView(view);
    }
  }

  public void setIndeterminate(boolean indeterminate) {
    this.indeterminate = indeterminate;
    if (progressBar != null) {
      progressBar.setIndeterminate(indeterminate);
    }
  }

  public void setMax(int max) {
    // Clamped to at least 1, so setMax(0) or setMax(-5) stores 1.
    this.max = Math.max(1, max);
    if (progressBar != null) {
      progressBar.setMax(this.max);
    }
  }

  public void setMessage(CharSequence message) {
    // On the main thread the change applies at once; on other threads both the field and the view
    // are updated later, when the posted task runs.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      applyMessage(message);
    } else {
      mainHandler.post(() -> applyMessage(message));
    }
  }

  public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
    onCancelListener = listener;
    if (dialog != null) {
      dialog.setOnCancelListener(listener);
    }
  }

  public void setProgress(int value) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      applyProgress(value);
    } else {
      mainHandler.post(() -> applyProgress(value));
    }
  }

  public void setProgressNumberFormat(String pattern) {
    // No-op: the progress number is not displayed.
  }

  public void setProgressStyle(int progressStyle) {
    // The indicator type is fixed at build time, so a change rebuilds the dialog and shows it
    // again only if it was showing.
    if (style != progressStyle) {
      style = progressStyle;
      if (dialog != null) {
        rebuildDialog(dialog.isShowing());
      }
    }
  }

  public void setTitle(int resId) {
    setTitle(context.getString(resId));
  }

  public void setTitle(CharSequence title) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      applyTitle(title);
    } else {
      mainHandler.post(() -> applyTitle(title));
    }
  }

  public void show() {
    if (dialog == null) {
      buildDialog();
    }

    // Skipping a dialog that is already showing keeps repeated calls from registering another back
    // callback.
    if (dialog != null && !dialog.isShowing()) {
      dialog.show();

      if (handleBack && activity != null) {
        // Removes any earlier callback so at most one is registered.
        clearBackCallback();
        onBackPressedCallback = new OnBackPressedCallback(true) {
          @Override
          public void handleOnBackPressed() {
            cancel();
          }
        };
        // Registered on the dispatcher of SkySafariActivity.currentInstance, not on the activity
        // field.
        SkySafariActivity.currentInstance.getOnBackPressedDispatcher().addCallback(onBackPressedCallback);
      }
    }
  }
}
