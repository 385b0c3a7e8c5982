/*
 * Shows a bottom-sheet prompt with a title, subtitle, a first action, an optional second action
 * and a cancel action. Callers chain the setters and isSecondAction, then call showBottomSheet,
 * which shows the sheet and sets the listener; onViewCreated copies the stored texts into the
 * views. The texts and the second-action flag are saved in onSaveInstanceState and read back in
 * onCreate so a recreated sheet shows the same content. A host context that implements
 * BottomSheetListener becomes the listener in onAttach.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class SkySafariBottomSheet extends BottomSheetDialogFragment implements View.OnClickListener {

    public static final String TAG = "SkySafariBottomSheet";

    private BottomSheetListener listener;
    /**
     * When false, onViewCreated hides the second action view.
     */
    public boolean secondActionEnable = true;

    private TextView cancelView;
    private TextView firstActionView;
    private TextView secondActionView;
    private TextView subTitleView;
    private TextView titleView;
    private String firstActionText;
    private String secondActionText;
    private String subtitleText;
    private String titleText;

    public SkySafariBottomSheet isSecondAction(boolean secondActionEnable){
        this.secondActionEnable = secondActionEnable;
        return this;
    }

    public interface BottomSheetListener {
        void onFirstActionListener();
        /**
         * Empty by default so hosts that never show a second action need not implement it.
         */
        default void onSecondActionListener(){

        }
        void onCancelActionListener();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is not saved in the bundle, so after recreation a host context implementing
        // this interface is the only way one is set again.
        if (context instanceof BottomSheetListener) {
            listener = (BottomSheetListener) context;
        }
    }

    /**
     * Each action notifies the listener first, if one is set, then dismisses.
     */
    @Override
    public void onClick(View view) {
        if (view == firstActionView) {
            if (listener != null) listener.onFirstActionListener();
            dismiss();
        } else if (view == secondActionView) {
            if (listener != null) listener.onSecondActionListener();
            dismiss();
        }else if(view == cancelView){
            if (listener != null) listener.onCancelActionListener();
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without saved state the values given through the setters stay; a missing flag defaults
        // to true, as the field does.
        if (savedInstanceState != null) {
            titleText = savedInstanceState.getString("titleText");
            subtitleText = savedInstanceState.getString("subtitleText");
            firstActionText = savedInstanceState.getString("firstActionText");
            secondActionText = savedInstanceState.getString("secondActionText");
            secondActionEnable = savedInstanceState.getBoolean("secondActionEnable", true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("titleText", titleText);
        outState.putString("subtitleText", subtitleText);
        outState.putString("firstActionText", firstActionText);
        outState.putString("secondActionText", secondActionText);
        outState.putBoolean("secondActionEnable", secondActionEnable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.skysafari_bottom_sheet, container);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so taps after detaching notify no one.
        listener = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The parent container's background is made fully transparent so only the inflated
        // layout's own background shows.
        setStyle(BottomSheetDialogFragment.STYLE_NO_FRAME, R.style.skySafariTheme);
        ((View) view.getParent()).setBackgroundTintMode(PorterDuff.Mode.CLEAR);
        ((View) view.getParent()).setBackgroundTintList(ColorStateList.valueOf(Color.TRANSPARENT));
        ((View) view.getParent()).setBackgroundColor(Color.TRANSPARENT);

        titleView = view.findViewById(R.id.bottomSheet_title);
        subTitleView = view.findViewById(R.id.bottomSheet_subtitle);
        firstActionView = view.findViewById(R.id.bottomSheet_firstaction);
        secondActionView = view.findViewById(R.id.bottomSheet_secondaction);
        cancelView = view.findViewById(R.id.bottomSheet_cancelaction);

        // Texts are applied only here, so setters called after the view exists do not change what
        // is shown.
        titleView.setText(titleText);
        subTitleView.setText(subtitleText);
        firstActionView.setText(firstActionText);
        secondActionView.setText(secondActionText);

        firstActionView.setOnClickListener(this);
        secondActionView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

        if(!secondActionEnable){
            // GONE rather than INVISIBLE, so the hidden action takes no space.
            secondActionView.setVisibility(View.GONE);
        }

    }

    public SkySafariBottomSheet setFirstActionText(String firstActionText) {
        this.firstActionText = firstActionText;
        return this;
    }

    public SkySafariBottomSheet setSecondActionText(String secondActionText) {
        this.secondActionText = secondActionText;
        return this;
    }

    public SkySafariBottomSheet setSubtitleText(String subtitleText) {
        this.subtitleText = subtitleText;
        return this;
    }

    public SkySafariBottomSheet setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    /**
     * The TAG parameter shadows the class constant and names the fragment in the manager; the
     * sheet is shown through the current SkySafariActivity's fragment manager, so that activity
     * must exist.
     */
    public SkySafariBottomSheet showBottomSheet(BottomSheetListener listener, String TAG) {
        show(SkySafariActivity.currentInstance.getSupportFragmentManager(), TAG);
        this.listener = listener;
        return this;
    }

}
