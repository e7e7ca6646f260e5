/*
 * Adapts Android's KeyboardView to this package's listener and method names.
 * setOnKeyboardActionListener wraps the given listener in a platform listener that forwards each
 * callback one to one. onKey is the exception: it drops the platform's key-code array. The other
 * methods rename platform calls: redrawing all keys, reading and setting the shift state,
 * switching key previews on or off, and loading a new layout.
 */
package com.belvebex.trime;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The key grid: Android's KeyboardView draws the keys and turns touches into key callbacks, which
 * are handed on to this package's OnKeyboardActionListener.
 */
public class KeyboardView extends android.inputmethodservice.KeyboardView {

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyboardActionListener(final OnKeyboardActionListener listener) {
        // The wrapper calls the captured listener directly in every callback, so listener must not
        // be null.
        super.setOnKeyboardActionListener(new android.inputmethodservice.KeyboardView.OnKeyboardActionListener() {
            @Override public void onPress(int primaryCode) {
                listener.onPress(primaryCode);
            }

            @Override public void onRelease(int primaryCode) {
                listener.onRelease(primaryCode);
            }

            // The platform's keyCodes array is ignored and the primary code is sent twice, so a
            // key coded KeyEvent.KEYCODE_DEL arrives as onKey(KEYCODE_DEL, KEYCODE_DEL).
            @Override public void onKey(int primaryCode, int[] keyCodes) {
                // The keys' codes are Android key codes.
                listener.onKey(primaryCode, primaryCode);
            }

            @Override public void onText(CharSequence text) {
                listener.onText(text);
            }

            @Override public void swipeLeft() {
                listener.swipeLeft();
            }

            @Override public void swipeRight() {
                listener.swipeRight();
            }

            @Override public void swipeDown() {
                listener.swipeDown();
            }

            @Override public void swipeUp() {
                listener.swipeUp();
            }
        });
    }

    public void invalidateComposingKeys() {
        // All keys are redrawn, not only composing ones.
        invalidateAllKeys();
    }

    /**
     * Android's keyboard has one shift state, which serves as caps lock too.
     */
    public boolean isCapsOn() {
        return isShifted();
    }

    public void setShifted(boolean shifted, boolean preview) {
        // The preview flag is ignored; only the shift state is set.
        setShifted(shifted);
    }

    /**
     * The hint of a key is the enlarged preview shown while it is pressed.
     */
    public void setShowHint(boolean showHint) {
        setPreviewEnabled(showHint);
    }

    /**
     * Loads the key layout again.
     */
    public void reset(Context context) {
        // A new Keyboard object replaces the old one, so any state held on the old layout is
        // dropped.
        setKeyboard(new Keyboard(context));
    }

    /**
     * The callbacks the wrapper forwards to; nothing in this class calls onEvent.
     */
    public interface OnKeyboardActionListener {
        void onKey(int primaryCode, int keyCode);

        void onPress(int primaryCode);

        void onRelease(int primaryCode);

        void onText(CharSequence text);

        void onEvent(Event event);

        void swipeDown();

        void swipeLeft();

        void swipeRight();

        void swipeUp();
    }
}
