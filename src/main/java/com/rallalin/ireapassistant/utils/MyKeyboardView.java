/*
 * A KeyboardView subclass that adds only the two-argument constructor, which layout inflation
 * calls, and an empty KeyboardListener marker.
 */
package com.rallalin.ireapassistant.utils;

import android.content.Context;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * The on-screen numeric keypad; KeyboardActionHandler turns its keys into key events.
 */
public class MyKeyboardView extends KeyboardView {

    /**
     * Marks a handler of this keypad's keys.
     */
    public interface KeyboardListener {
    }

    public MyKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
