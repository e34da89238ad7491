/*
 * Starts a fresh RepeatPrintTask for the same hold with one fewer copy while the finished task's
 * printed count is below its copies.
 */
package com.rallalin.ireapassistant.printing;

class RepeatPrintRunnable implements Runnable {
	final RepeatPrintTask task;

	RepeatPrintRunnable(RepeatPrintTask task) {
		this.task = task;
	}

	public void run() {
		if(task.printedCount<task.copies) {
			RepeatPrintTask innerTask = new RepeatPrintTask(task.context, task.hold, task.app);
			innerTask.setCopies(task.copies-1);
			innerTask.execute();
		}
	}
}
