/*
 * Starts the next receipt copy after a PrintTask5. With copies above 1 it runs a fresh task with
 * the same inputs and options and copies minus one, so copies 3 gives three prints in total.
 */
package com.rallalin.ireapassistant.printing;

class PrintRetryTask implements Runnable{
	final PrintTask5 task;
	
	PrintRetryTask(PrintTask5 task) {
		this.task = task;
	}

	@Override
	public void run() {	
		if(1 < task.copies) {
			PrintTask5 task2 = new PrintTask5(task.device, task.context, task.sales, this.task.app);
			
			task2.setPayMethod(this.task.payMethod);
			task2.setPlain(this.task.plain);
			task2.setCopy(this.task.copy);
			task2.setCopies(this.task.copies - 1);
			task2.execute();
		}
	}
	
}
