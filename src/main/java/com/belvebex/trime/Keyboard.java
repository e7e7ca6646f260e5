/*
 * Loads the key layout and finds a key's label by its code.
 */
package com.belvebex.trime;

import android.content.Context;

/**
 * The key layout of res/xml/keyboard: Android key codes with their labels.
 */
public class Keyboard extends android.inputmethodservice.Keyboard {

    public Keyboard(Context context) {
        super(context, R.xml.keyboard);
    }

    /**
     * The label of the key whose first code is primaryCode, or null.
     */
    public String getLabel(int primaryCode) {
        for (Key key : getKeys()) {
            // Only each key's first code is compared, keys with no codes or no label are skipped,
            // and the first match in layout order wins.
            if (key.codes.length > 0 && key.codes[0] == primaryCode && key.label != null) {
                return key.label.toString();
            }
        }
        return null;
    }
}
