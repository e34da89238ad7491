/*
 * On each global layout pass, estimates the soft keyboard height as the root view's height minus
 * the main layout's height, and hides the bottom layout while that gap is larger than 200 dp.
 */
package com.rallalin.ireapassistant;

import android.view.View;
import android.view.ViewTreeObserver;

class KeyboardVisibilityListener implements ViewTreeObserver.OnGlobalLayoutListener {
	
	final LoginActivity activity;
	
	KeyboardVisibilityListener(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onGlobalLayout() {
		if (activity.mainLayout != null) {
			int keypadHeight = activity.mainLayout.getRootView().getHeight() - activity.mainLayout.getHeight();
			// For example, a root of 1920 px and a main layout of 1100 px give 820 px; if 200 dp
			// converts to 600 px, the bottom layout is hidden.
			if (keypadHeight > activity.dpToPx(activity, 200)) {
				activity.bottomLayout.setVisibility(View.GONE);
			} else {
				activity.bottomLayout.setVisibility(View.VISIBLE);
			}
		}
	}

};
