package com.rallalin.ireapassistant.printing;

// finishes the transaction and stops the service
class ServiceStopper implements Runnable {
    final EpsonPrintService service;

    ServiceStopper(EpsonPrintService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // The transaction is finished before stopSelf so that it is not left open when the service
        // ends.
        service.finishTransaction();
        service.stopSelf();

    }
}
