package com.belvebex.trime;

import prirovo.util.KvStore;

/**
 * Stand-in for the Rime input engine, which this app does not carry: an option is its stored
 * state, off until set.
 */
public class Rime {

    public static boolean getOption(String option) {
        return KvStore.getBoolean(option);
    }
}
