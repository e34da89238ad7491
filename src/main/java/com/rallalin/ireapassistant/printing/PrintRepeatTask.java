/*
 * When the finished SalesPrintTask6 still had more than one copy to print, this starts a new task
 * with the same settings and one copy fewer.
 */
package com.rallalin.ireapassistant.printing;

class PrintRepeatTask implements Runnable {
    
    final SalesPrintTask6 task;
    
    PrintRepeatTask(SalesPrintTask6 task){
        this.task = task;
    }

    @Override
    public void run() {
        if(1<task.copies){
            SalesPrintTask6 printer = new SalesPrintTask6(task.device, task.context, task.sales, task.app);
            printer.setPayMethod(task.payMethod);
            printer.setCopy(task.copy);
            printer.setSimple(task.simple);
            printer.setCopies(task.copies-1);
            printer.setUser(task.user);
            // A new task is built because an AsyncTask instance can be executed only once.
            printer.execute();
            
        }
    }
    
}
