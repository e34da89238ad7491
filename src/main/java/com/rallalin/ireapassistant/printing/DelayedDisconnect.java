/*
 * Runs on a separate thread so printing can return at once while the connection is released later.
 */
package com.rallalin.ireapassistant.printing;

// Closes the owner's printer connection after a delay.
class DelayedDisconnect implements Runnable {
     final HoldLabelPrinter owner;
 
     DelayedDisconnect(HoldLabelPrinter outer){
        owner = outer;
     }

     @Override
     public void run(){
         try {
             // An interrupt or other exception only shortens the wait; the close still happens.
             Thread.sleep(5000);
         } catch (Exception e) {}
          owner.connection.close();
          owner.connection = null;
     }
}
