/*
 * Posted by HoldPrintTask two seconds after each print. While the finished task's completed count
 * is below its repeat count, it starts a fresh task for the same order with one fewer repeat.
 */
package com.rallalin.ireapassistant.printing;

class HoldPrintRetry implements Runnable {
    final HoldPrintTask task;

    HoldPrintRetry(HoldPrintTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Start another print while repeats remain
        if ((this.task.completedCount < this.task.repeatCount)) {
            HoldPrintTask task = new HoldPrintTask(this.task.context, this.task.hold, this.task.app);
            task.setRepeatCount(this.task.repeatCount - 1);
            task.execute();
        }
    }
}
