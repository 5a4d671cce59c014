/*
 * The constructor builds both keyboards, shows the digits, attaches the listener and hides the
 * view, so showKeyboard is needed to see it. All typing goes through onKey, which edits the
 * EditText's Editable at its selection directly rather than sending key events.
 * hideSoftInputMethod is a separate call that stops the system keyboard from opening over this
 * one.
 */
package com.valvozo.wentianji.view;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.valvozo.wentianji.R;

/**
 * Stock-code keyboard on a KeyboardView, typing into one EditText. It opens on the digits
 * (R.xml.symbols); the switch key toggles to the letters (R.xml.qwerty) and back. Delete removes
 * the character before the cursor (or the selection); done hides the keyboard. It starts hidden;
 * showKeyboard opens it.
 */
public class KeyboardUtil {

    private final KeyboardView keyboardView;
    private final EditText ed;
    private final Keyboard keyDigits;
    private final Keyboard keyLetters;
    /**
     * Which keyboard is shown; true matches the constructor's setKeyboard(keyDigits).
     */
    private boolean isDigits = true;

    private final KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            Editable editable = ed.getText();
            // Selection ends are -1 when the EditText has none; clamping to 0 puts the edit at the
            // start instead.
            int start = Math.max(ed.getSelectionStart(), 0);
            int end = Math.max(ed.getSelectionEnd(), 0);
            if (primaryCode == Keyboard.KEYCODE_DELETE) {
                // The two ends may come in either order, hence min and max.
                if (start != end) {
                    editable.delete(Math.min(start, end), Math.max(start, end));
                } else if (start > 0) {
                    // Removes one character before the cursor; at position 0 nothing happens.
                    editable.delete(start - 1, start);
                }
            } else if (primaryCode == Keyboard.KEYCODE_MODE_CHANGE) {
                isDigits = !isDigits;
                keyboardView.setKeyboard(isDigits ? keyDigits : keyLetters);
            } else if (primaryCode == Keyboard.KEYCODE_DONE) {
                hideKeyboard();
            } else {
                // Any other code is taken as the character itself, e.g. 65 types "A", replacing
                // the selection if there is one.
                editable.replace(Math.min(start, end), Math.max(start, end),
                        Character.toString((char) primaryCode));
            }
        }

        // This and the callbacks below are required by the interface and do nothing.
        @Override
        public void onPress(int primaryCode) {
        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeUp() {
        }
    };

    public KeyboardUtil(KeyboardView keyboardView, Activity activity, EditText ed) {
        this.keyboardView = keyboardView;
        this.ed = ed;
        keyDigits = new Keyboard(activity, R.xml.symbols);
        keyLetters = new Keyboard(activity, R.xml.qwerty);
        keyboardView.setKeyboard(keyDigits);
        keyboardView.setEnabled(true);
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(listener);
        hideKeyboard();
    }

    /** Keeps the system input method closed for the EditText, which still shows its cursor. */
    public void hideSoftInputMethod(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // From API 21 the EditText keeps its input type and only stops asking for the system
        // keyboard on focus; before that, TYPE_NULL is used to keep it closed.
        if (Build.VERSION.SDK_INT >= 21) {
            ed.setShowSoftInputOnFocus(false);
        } else {
            ed.setInputType(InputType.TYPE_NULL);
        }
    }

    public boolean isShowing() {
        return keyboardView.getVisibility() == View.VISIBLE;
    }

    public void showKeyboard() {
        keyboardView.setVisibility(View.VISIBLE);
    }

    public void hideKeyboard() {
        keyboardView.setVisibility(View.GONE);
    }
}
