/*
 * Lets code post messages that close a DiscountTooltip; it reads the tooltip's package-visible
 * popup field and ignores every other message code.
 */
package com.rallalin.ireapassistant.popup;

import android.os.Handler;
import android.os.Message;

class PopupHandler extends Handler {
	final DiscountTooltip tooltip;

	PopupHandler(DiscountTooltip tooltip) {
		this.tooltip = tooltip;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// message 100 closes the tooltip if it is open
		case 100:
			if (tooltip.popup != null && tooltip.popup.isShowing()) {
				tooltip.popup.dismiss();
			}
			break;
		}
	}

}
