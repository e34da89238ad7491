/*
 * Callback that receives the Date once one has been chosen.
 */
package com.rallalin.ireapassistant.sales;

import java.util.Date;

public interface DateSelectedCallback {
	public void onDateSelected(Date date);
}
