/*
 * Listens once for the USB permission answer and flags a refusal on its printer; a grant changes
 * nothing here, and a missing extra counts as a refusal because the default passed is false.
 */
package usb.printer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

/**
 * Gets the answer to a UsbPrinter's request for USB permission; a refusal ends its wait.
 */
class UsbPermissionReceiver extends BroadcastReceiver {
    final UsbPrinter printer;

    UsbPermissionReceiver(UsbPrinter printer) {
        this.printer = printer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Unregistering first makes the receiver one-shot, so each permission request needs a
        // newly registered receiver.
        context.unregisterReceiver(this);
        if (!intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
            printer.permissionDenied = true;
    }
}
