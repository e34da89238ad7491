package com.rallalin.ireapassistant.sales;

import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

class NoKeyboardTouchListener implements View.OnTouchListener {
	final PayCashActivity.PayCashFragment owner;
	
	NoKeyboardTouchListener(PayCashActivity.PayCashFragment owner) {
		this.owner = owner;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		EditText editText = (EditText) v;
		int inType = editText.getInputType(); // Backup the input type
		// With TYPE_NULL the field takes the touch without bringing up the soft keyboard.
		editText.setInputType(InputType.TYPE_NULL); // Disable standard keyboard
		editText.onTouchEvent(event); // Let the field handle the touch
		// The saved type is restored right after, so the field keeps its normal input behaviour
		// for everything else.
		editText.setInputType(inType); // Restore input type
		return true; // Consume touch event
	}
	
}
