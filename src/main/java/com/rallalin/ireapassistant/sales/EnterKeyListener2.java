/*
 * Key listener that starts the fragment's article search when Enter goes down. Only that event is
 * consumed, so other keys and the Enter key-up reach the view as usual.
 */
package com.rallalin.ireapassistant.sales;

import android.view.KeyEvent;
import android.view.View;

class EnterKeyListener2 implements View.OnKeyListener {

	final ReturnAddFragment fragment;

	EnterKeyListener2(final ReturnAddFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				this.fragment.searchArticle();
				return true;
			default:
				break;
			}
		}
		return false;
	}

}
