/*
 * Runs an on-screen input method with four layouts (letters, shifted letters and two symbol
 * pages), each loaded in a night-vision or a regular variant, and sends key presses to the focused
 * editor. onCreateInputView notes the night-vision state and calls recreateViews, which inflates
 * the view, loads all four layouts and shows the one named by mKeyboardSelected through
 * setKeyboard. onKey sends character codes to commitText with caps applied, and uses control codes
 * to switch layouts or caps. onPress turns key preview back on for character keys after onKey
 * turned it off for control keys. onStartInputView rebuilds the views when night vision has
 * changed since the last build.
 */
package com.norvelin.skysafari;

import android.content.ContextWrapper;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.util.Locale;

public class KeyboardService extends InputMethodService implements KeyboardView.OnKeyboardActionListener {

    public static final String NAME = "com.norvelin.skysafari.KeyboardService";

    private KeyboardView mKeyboardView;

    private Keyboard mKeyboard;
    private Keyboard mKeyboardShift;
    private Keyboard mKeyboardSymbols;
    private Keyboard mKeyboardSymbolsTwo;
    /**
     * Language code of the default locale at the last rebuild; onKey compares it with "ko" to
     * decide whether Shift swaps layouts or toggles caps.
     */
    private String mCurrentLanguage;
    /**
     * Night-vision state the current layouts were built for; onStartInputView compares it with the
     * live state to know when to rebuild.
     */
    private boolean isSetupForNightVision;

    /**
     * Caps state for the non-Korean path; it outlives rebuilds because recreateViews reapplies it
     * to the normal layout.
     */
    private boolean isCaps = false;

    /**
     * Values for mKeyboardSelected; setKeyboard maps each to a layout and padding, and any other
     * value leaves the view as it is.
     */
    private final int NORMAL_KEYBOARD = 100;
    private final int SYMBOL_KEYBOARD = 200;
    private final int SYMBOL_KEYBOARD_TWO = 300;
    private final int SHIFT_KEYBOARD = 400;

    /**
     * Kept across rebuilds, so a night-vision change leaves the user on the same page.
     */
    private int mKeyboardSelected = NORMAL_KEYBOARD;

    @Override
    public View onCreateCandidatesView() {
        return super.onCreateCandidatesView();
    }

    @Override
    public View onCreateInputView() {
        isSetupForNightVision = SkySafariActivity.isNightVision();
        recreateViews();
        return mKeyboardView;
    }

    /**
     * Example: code 97 with isCaps true commits "A", while a non-letter such as 32 is sent
     * unchanged; the cursor position 1 puts the cursor after the inserted text.
     */
    private void commitText(int primaryCode, InputConnection ic) {
        char code = (char) primaryCode;
        if (Character.isLetter(code) && isCaps) {
            code = Character.toUpperCase(code);
        }
        ic.commitText(String.valueOf(code),1);
    }

    /**
     * Inflates through the activity when one exists and through the service otherwise, and the
     * same context then loads the four layouts; for example, with night vision on, mKeyboard comes
     * from keys_layout_nv.
     */
    private void recreateViews() {
        mCurrentLanguage = Locale.getDefault().getLanguage();

        ContextWrapper themeContext;
        if (SkySafariActivity.currentInstance != null) {
            mKeyboardView = (KeyboardView) SkySafariActivity.currentInstance.getLayoutInflater().inflate(R.layout.keyboard_keyboard, null);
            themeContext = SkySafariActivity.currentInstance;
        } else {
            mKeyboardView = (KeyboardView) getLayoutInflater().inflate(R.layout.keyboard_keyboard, null);
            themeContext = this;
        }

        mKeyboard = new Keyboard(themeContext, SkySafariActivity.isNightVision() ? R.xml.keys_layout_nv : R.xml.keys_layout);
        mKeyboardShift = new Keyboard(themeContext, SkySafariActivity.isNightVision() ? R.xml.keys_layout_shift_nv : R.xml.keys_layout_shift);
        mKeyboardSymbols = new Keyboard(themeContext, SkySafariActivity.isNightVision() ? R.xml.keys_symbols_layout_nv : R.xml.keys_symbols_layout);
        mKeyboardSymbolsTwo = new Keyboard(themeContext, SkySafariActivity.isNightVision() ? R.xml.keys_symbols_two_layout_nv : R.xml.keys_symbols_two_layout);
        mKeyboard.setShifted(isCaps);

        // setKeyboard below swaps in the layout named by mKeyboardSelected; the listener has to be
        // set on each newly inflated view, or its keys would do nothing.
        mKeyboardView.setKeyboard(mKeyboard);
        mKeyboardView.setOnKeyboardActionListener(this);
        setKeyboard();
    }

    /**
     * Top padding is always 10, while bottom padding is 10 for the normal and first symbol pages
     * and 0 for the shift and second symbol pages.
     */
    private void setKeyboard() {
        switch (mKeyboardSelected) {
            case SYMBOL_KEYBOARD:
                mKeyboardView.setKeyboard(mKeyboardSymbols);
                mKeyboardView.setPadding(0,10,0,10);
                break;
            case SYMBOL_KEYBOARD_TWO:
                mKeyboardView.setKeyboard(mKeyboardSymbolsTwo);
                mKeyboardView.setPadding(0,10,0,0);
                break;
            case SHIFT_KEYBOARD:
                mKeyboardView.setKeyboard(mKeyboardShift);
                mKeyboardView.setPadding(0,10,0,0);
                break;
            case NORMAL_KEYBOARD:
                mKeyboardView.setKeyboard(mKeyboard);
                mKeyboardView.setPadding(0,10,0,10);
                break;
        }
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        // Every key is ignored while no editor is connected.
        InputConnection ic = getCurrentInputConnection();

        if (ic != null) {
            switch (primaryCode) {
                // Code 32 is the space character; preview is turned off for it as for the control
                // keys, and onPress turns it back on for the next character key.
                case 32:
                    mKeyboardView.setPreviewEnabled(false);
                    commitText(primaryCode, ic);
                    break;
                case Keyboard.KEYCODE_DELETE:
                    mKeyboardView.setPreviewEnabled(false);
                    CharSequence selectedText = ic.getSelectedText(0);
                    if (TextUtils.isEmpty(selectedText)) {
                        // no selection, so delete previous character
                        ic.deleteSurroundingText(1, 0);
                    } else {
                        // delete the selection
                        ic.commitText("", 1);
                    }
                    break;
                case Keyboard.KEYCODE_SHIFT:
                    mKeyboardView.setPreviewEnabled(false);
                    // Korean swaps to a separate shifted layout and back, while other languages
                    // flag caps on whichever layout is showing and redraw it so the labels change,
                    // with commitText doing the uppercasing.
                    if (mCurrentLanguage.equals("ko")) {
                        mKeyboardSelected = mKeyboardSelected == NORMAL_KEYBOARD ? SHIFT_KEYBOARD : NORMAL_KEYBOARD;
                        setKeyboard();
                    } else {
                        isCaps = !isCaps;
                        mKeyboardView.getKeyboard().setShifted(isCaps);
                        mKeyboardView.invalidateAllKeys();
                    }
                    break;
                case Keyboard.KEYCODE_DONE:
                    mKeyboardView.setPreviewEnabled(false);
                    // Enter is sent as a down and up pair so the editor sees a whole key press.
                    ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                    ic.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
                    break;
                // Flips between the two symbol pages; on the letter layouts this key does nothing.
                case -101:
                    mKeyboardView.setPreviewEnabled(false);
                    if (mKeyboardSelected == SYMBOL_KEYBOARD) {
                        mKeyboardSelected = SYMBOL_KEYBOARD_TWO;
                        setKeyboard();
                    } else if (mKeyboardSelected == SYMBOL_KEYBOARD_TWO) {
                        mKeyboardSelected = SYMBOL_KEYBOARD;
                        setKeyboard();
                    }
                    break;
                // Either letter layout goes to the first symbol page, and either symbol page
                // returns to the normal layout, so a Korean shift layout is not restored on
                // return.
                case -2:
                    mKeyboardView.setPreviewEnabled(false);
                    if (mKeyboardSelected == NORMAL_KEYBOARD || mKeyboardSelected == SHIFT_KEYBOARD) {
                        mKeyboardSelected = SYMBOL_KEYBOARD;
                        setKeyboard();
                    } else if (mKeyboardSelected == SYMBOL_KEYBOARD || mKeyboardSelected == SYMBOL_KEYBOARD_TWO) {
                        mKeyboardSelected = NORMAL_KEYBOARD;
                        setKeyboard();
                        return;
                    }
                    break;
                default:
                    commitText(primaryCode, ic);
                    break;
            }
        }
    }

    @Override
    public void onPress(int i) {
        // Preview is turned on only for keys that commit characters, since onKey turns it off for
        // every control key.
        if (i != Keyboard.KEYCODE_DELETE
                && i != Keyboard.KEYCODE_SHIFT
                && i != Keyboard.KEYCODE_DONE
                && i != 32
                && i != -2
                && i != -101
                && !mKeyboardView.isPreviewEnabled()) {
            mKeyboardView.setPreviewEnabled(true);
        }
    }

    @Override
    public void onRelease(int i) {}

    @Override
    public void onText(CharSequence charSequence) {}

    @Override
    public void swipeDown() {}

    @Override
    public void swipeLeft() {}

    @Override
    public void swipeRight() {}

    @Override
    public void swipeUp() {}

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        // getWindow gives the input method's dialog, whose own Window holds the decor view; night
        // vision adds the light navigation bar flag.
        final android.view.Window window = this.getWindow().getWindow();
        if (window != null) {
            if (SkySafariActivity.isNightVision()) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
            } else {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
        // Rebuilds and installs a new view only when the night-vision state differs from the one
        // the layouts were built for, so the chosen page and caps carry over.
        if (isSetupForNightVision != SkySafariActivity.isNightVision()) {
            isSetupForNightVision = SkySafariActivity.isNightVision();
            recreateViews();
            setInputView(mKeyboardView);
        }
        super.onStartInputView(info, restarting);
    }
}
