/*
 * Turns key codes from a custom on-screen keyboard into input for the activity's focused text
 * field. Most codes become synthetic key-down events passed through the activity's
 * dispatchKeyEvent, so the focused view handles them like hardware keys. A few custom codes
 * instead insert several zeros or a decimal point, delete, clear the field, or call the submit
 * listener. These special edits act only when the focused view's class is exactly
 * AppCompatEditText.
 */
package com.rallalin.ireapassistant.utils;

import android.app.Activity;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * One instance can listen for both MyKeyboardView and KeyboardView; only onKey does any work.
 */
public class KeyboardActionHandler implements MyKeyboardView.KeyboardListener, KeyboardView.OnKeyboardActionListener {
    private final Activity activity;
    /**
     * Called when key code 55007 is pressed.
     */
    private final KeyboardSubmitListener listener;

    public KeyboardActionHandler(Activity activity, KeyboardSubmitListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onPress(int primaryCode) {

    }

    @Override
    public void onRelease(int primaryCode) {

    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        // Focus is read on every key press, so a single handler follows the user from field to
        // field.
        View focusCurrent = activity.getWindow().getCurrentFocus();
        // Cast only when the focused view is an EditText, since it happens before the class checks
        // below.
        EditText editext = focusCurrent instanceof EditText ? ((EditText) focusCurrent) : null;
        switch (primaryCode) {
            // 7 is the value of KeyEvent.KEYCODE_0, so the plain zero key lands here instead of in
            // default.
            case 7:
                // "0" key: no leading zero in an empty field
                if (focusCurrent != null && focusCurrent.getClass() == AppCompatEditText.class) {
                    // An empty field ignores the key, so zero is never typed as the first
                    // character.
                    if (editext.getText().length() > 0) {
                        long eventTime = System.currentTimeMillis();

                        // Only a key-down event is built and dispatched; no key-up follows it.
                        KeyEvent event = new KeyEvent(eventTime, eventTime,
                                KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0, 0, 0,
                                0, 0,
                                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                        activity.dispatchKeyEvent(event);
                    }
                }
                break;
            case 777:
                // "00" key
                if (focusCurrent != null && focusCurrent.getClass() == AppCompatEditText.class) {
                    if (editext.getText().length() > 0) {
                        long eventTime = System.currentTimeMillis();
                        KeyEvent event = new KeyEvent(eventTime, eventTime,
                                KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0, 0, 0,
                                0, 0,
                                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                        // The same event is dispatched twice to add two zeros; for example, "5"
                        // becomes "500".
                        activity.dispatchKeyEvent(event);
                        activity.dispatchKeyEvent(event);
                    }
                }
                break;
            case 7777:
                // "000" key
                if (focusCurrent != null && focusCurrent.getClass() == AppCompatEditText.class) {
                    if (editext.getText().length() > 0) {
                        long eventTime = System.currentTimeMillis();
                        KeyEvent event = new KeyEvent(eventTime, eventTime,
                                KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0, 0, 0,
                                0, 0,
                                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                        // Dispatched three times; for example, "5" becomes "5000".
                        activity.dispatchKeyEvent(event);
                        activity.dispatchKeyEvent(event);
                        activity.dispatchKeyEvent(event);
                    }
                }
                break;
            case 55000:
                // decimal point, only after a digit
                if (focusCurrent != null && focusCurrent.getClass() == AppCompatEditText.class) {
                    if (editext.getText().length() > 0) {
                        long eventTime = System.currentTimeMillis();
                        KeyEvent event = new KeyEvent(eventTime, eventTime,
                                KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PERIOD, 0, 0,
                                0, 0,
                                KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                        // KEYCODE_PERIOD makes the focused field insert a period character.
                        activity.dispatchKeyEvent(event);
                    }
                }
                break;
            case 55001:
                // backspace
                View cf = activity.getWindow().getCurrentFocus();
                if (cf != null && cf.getClass() == AppCompatEditText.class) {
                    EditText newEdit = ((EditText) cf);
                    Editable editable = newEdit.getText();
                    if (newEdit.getText().length() > 0) {
                        // start and end both equal the text length, so delete(start - 1, end)
                        // removes the last character wherever the cursor is; for example, "125"
                        // becomes "12".
                        int start = newEdit.getText().length();
                        int end = newEdit.getText().length();
                        // A single-character field ends up empty: it is cleared, a synthetic zero
                        // is dispatched, and the field is cleared again, so the field receives a
                        // key event as well as the edits.
                        if (newEdit.getText().length() == 1) {
                            editable.clear();
                            long eventTime = System.currentTimeMillis();
                            KeyEvent event = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                            activity.dispatchKeyEvent(event);
                            editable.clear();
                        } else {
                            editable.delete(start - 1, end);
                        }
                    }
                }
                break;
            case 55002:
                // clear the whole field
                if (focusCurrent != null && focusCurrent.getClass() == AppCompatEditText.class) {
                    Editable editable = editext.getText();
                    editable.clear();

                    long eventTime = System.currentTimeMillis();

                    KeyEvent event = new KeyEvent(eventTime, eventTime, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0, 0, 0, 0, 0, KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                    activity.dispatchKeyEvent(event);
                    editable.clear();

                }
                break;
            case 55007:
                // Submission reaches the listener whatever view has focus, even when no text field
                // is focused.
                listener.onSubmit();
                break;
            default:
                // Any other code is treated as an Android key code and dispatched unchanged, for
                // example KEYCODE_1 to type a 1; it is sent even when no text field has focus.
                long eventTime = System.currentTimeMillis();
                KeyEvent event = new KeyEvent(eventTime, eventTime,
                        KeyEvent.ACTION_DOWN, primaryCode, 0, 0,
                        0, 0,
                        KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
                activity.dispatchKeyEvent(event);
        }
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

    /**
     * Receives the press of the submit key.
     */
    public interface KeyboardSubmitListener {
        public void onSubmit();
    }
}
