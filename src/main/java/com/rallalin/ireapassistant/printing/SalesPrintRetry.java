/*
 * After a sales print, while retries exceeds one, starts a new SalesPrintTask3 with the same
 * inputs and flags and one fewer retry.
 */
package com.rallalin.ireapassistant.printing;

class SalesPrintRetry implements Runnable {
	final SalesPrintTask3 task;

	SalesPrintRetry(SalesPrintTask3 printTask) {
		task = printTask;
	}

	@Override
	public void run() {
		// print again while copies remain
		if (1 < task.retries) {
			SalesPrintTask3 t = new SalesPrintTask3(task.device, task.context, task.sales, task.app);
			t.setPayMethod(task.payMethod);
			t.setCopy(task.copy);
			t.setCompact(task.compact);
			t.setRetries(task.retries - 1);
			t.execute();			
		}
	}
}
