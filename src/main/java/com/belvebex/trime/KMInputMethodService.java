/*
 * Runs the input method. onCreateInputView builds a Keyboard and a KMKeyboardView and registers
 * the service as the view's listener, so key, text and tool-bar callbacks all come back here.
 * onKey sends a key either to the view's own edit field, while that field has focus, or to the app
 * through the current InputConnection. Text from onText or from a finished tool-bar edit is
 * committed to the app.
 */
package com.belvebex.trime;

import android.inputmethodservice.InputMethodService;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;

import prirovo.SafetyTool;

/**
 * The keyboard. Keys go to the edit bar while its field has focus, otherwise to the app's field.
 */
public class KMInputMethodService extends InputMethodService implements KMKeyboardView.KMKeyboardViewActionListener {
    private KMKeyboardView keyboardView;
    private Keyboard keyboard;

    @Override
    public void onCreate() {
        super.onCreate();
        // Loads the trial key's blocks, as Home does, so that encryption works in a new process.
        SafetyTool.instance.loadSelectedSeed();
    }

    @Override
    public View onCreateInputView() {
        // A fresh keyboard and view are made each time the system asks for the input view; onKey
        // reads both fields, so it depends on this having run first.
        keyboard = new Keyboard(this);
        keyboardView = new KMKeyboardView(this);
        keyboardView.setKeyboard(keyboard);
        keyboardView.setKeyboardViewActionListener(this);
        return keyboardView;
    }

    @Override
    public void onKey(int primaryCode, int keyCode) {
        // Null when no key has this primary code or the matching key has no label.
        String label = keyboard.getLabel(primaryCode);
        // While the view's edit field has focus, every key, delete and space included, goes there
        // with its key code and nothing reaches the app.
        if (keyboardView.isInputTextFocuse()) {
            keyboardView.setTextOnInputEditText(label, keyCode);
            return;
        }
        InputConnection connection = getCurrentInputConnection();
        // With no app field bound there is no connection, and the key is dropped.
        if (connection == null) {
            return;
        }
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            // Deletes one character before the cursor and none after it.
            connection.deleteSurroundingText(1, 0);
        } else if (keyCode == KeyEvent.KEYCODE_SPACE) {
            connection.commitText(" ", 1);
        } else if (label != null) {
            // Other keys commit their label with the cursor after it; a key with no label does
            // nothing.
            connection.commitText(label, 1);
        }
    }

    @Override
    public void onText(CharSequence text) {
        commit(text);
    }

    @Override
    public void onToolBarEditTextFinished(String text) {
        commit(text);
    }

    /**
     * A null text or a missing connection is ignored.
     */
    private void commit(CharSequence text) {
        InputConnection connection = getCurrentInputConnection();
        if (connection != null && text != null) {
            connection.commitText(text, 1);
        }
    }

    @Override
    public void onToolBarShrinkClick() {
        // Hides the keyboard window; 0 passes no hide flags.
        requestHideSelf(0);
    }

    /**
     * Press, release, event and swipe callbacks have no effect here.
     */
    @Override public void onPress(int primaryCode) {}

    @Override public void onRelease(int primaryCode) {}

    @Override public void onEvent(Event event) {}

    @Override public void swipeDown() {}

    @Override public void swipeLeft() {}

    @Override public void swipeRight() {}

    @Override public void swipeUp() {}
}
