package com.rallalin.ireapassistant.printing;

// Starts a new print task for the remaining copies
class RepeatPrintRunnable2 implements Runnable {
	final HoldPrintDelayTask task;

	RepeatPrintRunnable2(HoldPrintDelayTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		// Chains copies: each task schedules a new task with one fewer copy, until one copy
		// remains.
		if (1 < task.copies) {
			HoldPrintDelayTask task2 = new HoldPrintDelayTask(task.device, task.context, task.hold, task.app);
			task2.setCopies(task.copies -1);
			task2.execute();
		}
	}
}
