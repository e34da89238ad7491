/*
 * Starts a new PrintTask4 with the same device, context, hold and assistant and one fewer retry,
 * but only while retries is above 1. At 1 the chain stops.
 */
package com.rallalin.ireapassistant.printing;

class PrintRetry implements Runnable {

	final PrintTask4 task;

	PrintRetry(PrintTask4 task) {
		this.task = task;
	}

	@Override
	public void run() {
		if (1 < task.retries) {
			PrintTask4 retry = new PrintTask4(task.device,
					task.context, task.hold,task.assistant);
			retry.setRetries(task.retries - 1);
			retry.execute();
		}

	}
}
