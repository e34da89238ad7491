/*
 * Runs after a hold print finishes and, while retries exceeds one, starts a new task for the same
 * hold with one fewer.
 */
package com.rallalin.ireapassistant.printing;

class HoldPrintRetry2 implements Runnable {
	final HoldPrintTask5 task;

	HoldPrintRetry2(HoldPrintTask5 printTask) {
		task = printTask;
	}

	@Override
	public void run() {
		// print again while copies remain
		if (1 < task.retries) {
			HoldPrintTask5 t = new HoldPrintTask5(task.device, task.context, task.hold, task.app);
			t.setRetries(task.retries - 1);
			t.execute();			
		}
	}
}
