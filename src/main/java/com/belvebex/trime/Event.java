package com.belvebex.trime;

/**
 * A key event of the input engine, passed on by KeyboardView.OnKeyboardActionListener.onEvent.
 */
public class Event {
}
