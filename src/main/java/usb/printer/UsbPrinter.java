/*
 * Opens and writes to a USB printer through Android's UsbManager. The constructor stores the port
 * name, whose prefix (USB:, USBVEN:, USBPRN:) decides which product-id lists are searched and
 * whose suffix is either a 1-based index or a serial string. openConnection then finds the device,
 * takes interface 0 and its in and out endpoints, obtains permission and claims the interface.
 * Serial lookups combine a control transfer read from each candidate device with the attribute
 * files under /sys/bus/usb/devices. write reopens the connection whenever close has cleared the
 * device, then pushes the data out in bulk transfers.
 */
package usb.printer;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import printersdk.star.PrinterSession;
import printersdk.star.StarIoPortException;

/**
 * Overrides close and write from PrinterSession and opens the connection from its constructor.
 */
class UsbPrinter extends PrinterSession {

    /**
     * Static, so every instance uses the Context passed to the most recently constructed instance,
     * including in ensurePermission.
     */
    private static Context context;
    /**
     * Product ids searched when mode is VENDOR or EITHER; a device found through this list gets
     * forceClaim = true.
     */
    private static final int[] vendorProductIds = {0x0002, 0x0004, 0x0006, 0x000A, 0x000C, 0x000E};
    /**
     * Product ids searched when mode is PRINTER or EITHER; a device found here gets forceClaim =
     * false, and this list is tried before the vendor list for each device.
     */
    private static final int[] printerProductIds = {0x0001, 0x0003, 0x0005, 0x0009, 0x000B, 0x000F, 0x0011, 0x0015, 0x0017, 0x0041, 0x0043};
    /**
     * Product ids that set specialModel in openConnection; both also appear in printerProductIds.
     */
    private static final int[] specialProductIds = {0x0003, 0x0005};
    private static byte[] cachedBytes = null;
    private static int pendingCount = 0;
    /**
     * Static, so it reflects the most recently opened device across all instances.
     */
    private static boolean specialModel = false;
    private String connectionString;
    private String statusText = "";
    private String printerModel;
    private UsbInterface usbInterface;
    private UsbEndpoint inEndpoint;
    private UsbEndpoint outEndpoint;
    private UsbDevice device;
    private UsbDeviceConnection connection;
    /**
     * Set from the port-name prefix in openConnection; with any other prefix it stays unset, and
     * then neither finder matches any device.
     */
    private PrinterMode mode;
    private String emulation = "StarLine";
    private String productName = "";
    /**
     * Chosen by the finder that returned the device; openConnection claims the interface without
     * forcing when this is true and with forcing when it is false.
     */
    private boolean forceClaim;
    /**
     * Used both as the bulk transfer timeout in write and as the wait limit in ensurePermission.
     */
    private int timeoutMillis;
    private int initialTimeout;
    UsbManager usbManager;
    boolean permissionDenied;
    /**
     * Volatile so the polling loop in ensurePermission sees writes made on another thread.
     */
    volatile boolean permissionTimedOut;
    /**
     * Registered with the static context each time ensurePermission has to ask for permission.
     */
    final BroadcastReceiver permissionReceiver = new UsbPermissionReceiver(this);
    private static final String ACTION_USB_PERMISSION = "com.StarMicronics.StarIO.USB_PERMISSION";

    /**
     * Opens the connection immediately, so construction throws StarIoPortException when no
     * matching printer can be found, opened or claimed.
     */
    public UsbPrinter(String portName, String model, int portTimeOut, Context context2) throws StarIoPortException {
        connectionString = portName;
        printerModel = model;
        timeoutMillis = portTimeOut;
        initialTimeout = portTimeOut;
        context = context2;
        device = null;

        openConnection();
    }

    private enum PrinterMode {
        PRINTER,
        VENDOR,
        EITHER
    }

    /**
     * Parses the three characters after the last '/' of the device name, e.g. a name ending in
     * "/001/005" gives "005" and so 5; fewer than three characters there throws
     * StringIndexOutOfBoundsException.
     */
    private static int getDeviceNumber(UsbDevice usbDevice) {
        int pos = usbDevice.getDeviceName().lastIndexOf("/") + 1;
        return Integer.parseInt(usbDevice.getDeviceName().substring(pos, pos +3));
    }

    /**
     * Returns the device whose match makes the 1-based count equal index, counting matches in
     * deviceList order, which is the unsorted key order of the map from getDeviceList. Example in
     * mode EITHER: device A with product 0x0001 raises the count to 1, device B with product
     * 0x0002 raises it to 2, so index 2 returns B with forceClaim true. The equality check follows
     * each possible increment, so the device that reaches index is the one returned.
     */
    private UsbDevice findDeviceByIndex(int index, String[] deviceList, HashMap<String, UsbDevice> deviceMap) {
        int line;
        int localDeviceIndex = 0;

        for (int i = 0; i < deviceList.length; i++) {
            UsbDevice device = deviceMap.get(deviceList[i]);
            if (device.getVendorId() == 0x0519) {
                if (mode == PrinterMode.EITHER || mode == PrinterMode.PRINTER) {
                    line = 0;
                    while (line < printerProductIds.length) {
                        if (printerProductIds[line] == device.getProductId()) {
                            localDeviceIndex++;
                        }
                        if (localDeviceIndex == index) {
                            forceClaim = false;
                            return device;
                        }
                        line++;
                    }
                }
                if (mode == PrinterMode.EITHER || mode == PrinterMode.VENDOR) {
                    line = 0;
                    while (line < vendorProductIds.length) {
                        if (vendorProductIds[line] == device.getProductId()) {
                            localDeviceIndex++;
                        }
                        if (localDeviceIndex == index) {
                            forceClaim = true;
                            return device;
                        }
                        line++;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Searches matching devices in deviceList order and returns the first one the requested serial
     * identifies, trying three tests per device: a sysfs serial contained in the request, the
     * request contained in a serial read from the device, or the request used as a sysfs directory
     * name. Devices from the printer list leave forceClaim false, those from the vendor list set
     * it true; null means no match.
     */
    private UsbDevice findDeviceBySerial(String serialNumber, String[] deviceList, HashMap<String, UsbDevice> deviceMap) throws StarIoPortException {
        boolean hasMatchInSysDevices;
        int line;

        for (int i = 0; i < deviceList.length; i++) {
            UsbDevice device = deviceMap.get(deviceList[i]);
            if (device.getVendorId() == 0x0519) {
                hasMatchInSysDevices = mode == PrinterMode.EITHER || mode == PrinterMode.PRINTER;
                if (hasMatchInSysDevices) {
                    line = 0;
                    while (line < printerProductIds.length) {
                        // Each candidate needs permission first, so ensurePermission may block
                        // here for each unpermitted device.
                        if (printerProductIds[line] == device.getProductId() && ensurePermission(device) && device.getInterfaceCount() > 0) {
                            UsbInterface iface = device.getInterface(0);
                            UsbDeviceConnection connection = this.usbManager.openDevice(device);
                            // Interface 0 is claimed with force for the control transfer, which
                            // reads up to 257 bytes within 200 ms, and is released and closed
                            // before any test.
                            connection.claimInterface(iface, true);
                            byte[] data = new byte[257];
                            int length = connection.controlTransfer(161, 0, 0, 0, data, 257, 200);
                            connection.releaseInterface(iface);
                            connection.close();

                            // The first two bytes are skipped and each later byte becomes one
                            // char; a negative length from a failed transfer leaves outboundSerial
                            // empty.
                            int limit = length;
                            String outboundSerial = "";
                            length = 2;
                            while (length < limit) {
                                outboundSerial = outboundSerial + ((char) data[length]);
                                length++;
                            }
                            // match against the serial numbers listed in sysfs
                            HashMap<String, HashMap<String, String>> usbDevicesMap = scanUsbDevices();
                            int deviceNumber = getDeviceNumber(device);
                            for (String key : usbDevicesMap.keySet()) {
                                HashMap<String, String> usbDevice = usbDevicesMap.get(key);
                                // Only devnum is compared, and a sysfs serial matches when it is
                                // non-empty and contained in the request, e.g. a request of
                                // "SN:1234" matches a sysfs serial "1234".
                                if (deviceNumber == Integer.parseInt(usbDevice.get("devnum"))) {
                                    String usbSerial = usbDevice.get("serial");
                                    if (usbSerial.length() != 0 && serialNumber.contains(usbSerial)) {
                                        hasMatchInSysDevices = false;
                                        forceClaim = hasMatchInSysDevices;
                                        return device;
                                    }
                                }
                            }
                            // A request that does not start with "SN:" may also match by being
                            // contained in the string read from the device.
                            if (!serialNumber.startsWith("SN:") && outboundSerial.contains(serialNumber)) {
                                forceClaim = false;
                                return device;
                            }
                            // Treats the request as a sysfs directory name; a missing name gives a
                            // null entry, and that exception, like any parse error, is swallowed
                            // so the search goes on.
                            try {
                                if (getDeviceNumber(device) == Integer.parseInt(scanUsbDevices().get(serialNumber).get("devnum"))) {
                                    forceClaim = false;
                                    return device;
                                }
                            } catch (Exception ignored) {
                            }

                        }
                        line++;
                    }
                }
                // Same three tests for vendor-list products, differing only in the control request
                // type and in setting forceClaim true.
                hasMatchInSysDevices = mode == PrinterMode.EITHER || mode == PrinterMode.VENDOR;
                if (hasMatchInSysDevices) {
                    line = 0;
                    while (line < vendorProductIds.length) {
                        if (vendorProductIds[line] == device.getProductId() && ensurePermission(device) && device.getInterfaceCount() > 0) {
                            UsbInterface iface = device.getInterface(0);
                            UsbDeviceConnection connection = this.usbManager.openDevice(device);
                            connection.claimInterface(iface, true);
                            byte[] data = new byte[257];
                            // Uses request type 192 where the printer branch uses 161.
                            int length = connection.controlTransfer(192, 0, 0, 0, data, 257, 200);
                            connection.releaseInterface(iface);
                            connection.close();

                            int limit = length;
                            String outboundSerial = "";
                            length = 2;
                            while (length < limit) {
                                outboundSerial = outboundSerial + ((char) data[length]);
                                length++;
                            }
                            HashMap<String, HashMap<String, String>> usbDevices = scanUsbDevices();
                            int number = getDeviceNumber(device);
                            for (String key : usbDevices.keySet()) {
                                HashMap<String, String> usbDevice = usbDevices.get(key);
                                if (number == Integer.parseInt(usbDevice.get("devnum"))) {
                                    String usbSerial = usbDevice.get("serial");
                                    if (usbSerial.length() != 0 && serialNumber.contains(usbSerial)) {
                                        hasMatchInSysDevices = true;
                                        forceClaim = hasMatchInSysDevices;
                                        return device;
                                    }
                                }
                            }
                            if (!serialNumber.startsWith("SN:") && outboundSerial.contains(serialNumber)) {
                                forceClaim = true;
                                return device;
                            }
                            try {
                                if (getDeviceNumber(device) == Integer.parseInt(scanUsbDevices().get(serialNumber).get("devnum"))) {
                                    forceClaim = true;
                                    return device;
                                }
                            } catch (Exception ignored) {
                            }
                        }
                        line++;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Matches the three prefixes case-insensitively, e.g. "usbprn:1" returns true; the suffix is
     * not checked.
     */
    public static boolean isUsbAddress(String portName) {
        if (portName.toUpperCase().startsWith("USB:")) {
            return true;
        }
        if (portName.toUpperCase().startsWith("USBVEN:")) {
            return true;
        }
        return portName.toUpperCase().startsWith("USBPRN:");
    }

    /**
     * Returns at once when permission already exists; otherwise it requests it and waits in three
     * stages. The first loop polls without sleeping until permission arrives or timeoutMillis
     * passes. The second polls every 100 ms until permissionDenied is set, permission arrives or a
     * further timeoutMillis passes, so a refused request can take about twice the timeout. If
     * permissionTimedOut is set, the third loop waits with no time limit until permission is
     * granted. An interrupt during either sleep becomes a StarIoPortException.
     */
    private boolean ensurePermission(UsbDevice usbDevice) throws StarIoPortException {
        if (this.usbManager.hasPermission(usbDevice)) {
            return true;
        }
        this.permissionDenied = false;
        this.permissionTimedOut = false;
        // Flags reset before each request so values from an earlier request don't end the waits
        // early.
        PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        context.registerReceiver(this.permissionReceiver, filter);
        UsbManager manager = this.usbManager;
        manager.requestPermission(usbDevice, permissionIntent);
        boolean hasPermission = this.usbManager.hasPermission(usbDevice);
        long start = System.currentTimeMillis();
        while (!hasPermission) {
            hasPermission = this.usbManager.hasPermission(usbDevice);
            if (System.currentTimeMillis() - start > ((long) this.timeoutMillis) || hasPermission) {
                break;
            }
        }
        Calendar endTime = Calendar.getInstance();
        endTime.add(Calendar.MILLISECOND, this.timeoutMillis);
        while (true) {
            if (permissionDenied || this.usbManager.hasPermission(usbDevice)) {
                break;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException ee) {
                throw new StarIoPortException("Firmware check firmware");
            }
            if (endTime.before(Calendar.getInstance())) {
                break;
            }
        }
        if (this.permissionTimedOut) {
            while (!this.usbManager.hasPermission(usbDevice)) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    throw new StarIoPortException("Firmware check firmware");
                }
            }
        }
        return this.usbManager.hasPermission(usbDevice);
    }

    /**
     * Uses Character.isDigit, which also accepts non-ASCII digits; an empty string returns true.
     */
    private boolean isNumeric(String input) {
        for (int i = 0; i < input.length(); i++) {
            if (!Character.isDigit(input.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the trimmed content of a sysfs attribute file, which strips its trailing newline, or
     * "" when the path is missing, is a directory or cannot be read.
     */
    private static String readSysFile(String filePath) {
        File sysFile = new File(filePath);
        if (!sysFile.exists()) {
            return "";
        }
        if (sysFile.isDirectory()) {
            return "";
        }
        StringBuffer buf = new StringBuffer(1000);
        try {
            BufferedReader br = new BufferedReader(new FileReader(filePath));
            char[] tmp = new char[1024];
            while (true) {
                // Reads in chunks of up to 1024 chars and appends only the l chars actually read.
                int l = br.read(tmp);
                if (l == -1) {
                    break;
                }
                buf.append(String.valueOf(tmp, 0, l));
                tmp = new char[1024];
            }
            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        String result = buf.toString();
        if (result == null) {
            result = "";
        }
        return result.trim();
    }

    /**
     * True when any two scanned entries share the same non-empty serial; empty serials never count
     * as duplicates.
     */
    private static boolean hasDuplicateSerial() {
        boolean foundDuplicate = false;
        HashMap<String, HashMap<String, String>> usbList = scanUsbDevices();
        ArrayList<String> serialList = new ArrayList();
        for (HashMap<String, String> item : usbList.values()) {
            serialList.add(item.get("serial"));
        }
        for (int i = 0; i < serialList.size(); i++) {
            if (!((String) serialList.get(i)).isEmpty()) {
                for (int j = i + 1; j < serialList.size(); j++) {
                    if (((String) serialList.get(i)).equals(serialList.get(j))) {
                        foundDuplicate = true;
                    }
                }
            }
        }
        return foundDuplicate;
    }

    /**
     * Does nothing when a device is already set, which lets write call it before every send; after
     * close or a failed claim it runs the full search again.
     */
    private void openConnection() throws StarIoPortException {
        boolean serialMode = false;
        if (this.device == null) {
            if (this.connectionString.toUpperCase().startsWith("USB:")) {
                this.mode = PrinterMode.EITHER;
            } else if (this.connectionString.toUpperCase().startsWith("USBVEN:")) {
                this.mode = PrinterMode.VENDOR;
            } else if (this.connectionString.toUpperCase().startsWith("USBPRN:")) {
                this.mode = PrinterMode.PRINTER;
            }
            // Rejects the whole open when two devices share a serial, before the port name is even
            // parsed.
            if (hasDuplicateSerial()) {
                throw new StarIoPortException("USB serial number is duplicated.");
            }
            String address = "";
            int deviceIndex = 1;
            // Examples: "USB:" gives an empty address and deviceIndex 1; "USB:2" gives index 2;
            // "USB:SN:1234" is not numeric, so deviceIndex stays 0 and serial mode uses "SN:1234";
            // "USB:0" also enters serial mode, with address "0".
            int position = this.connectionString.indexOf(":") + 1;
            if (this.connectionString.length() > position) {
                address = this.connectionString.substring(position);
                deviceIndex = 0;
                try {
                    // A digit string too large for an int, such as "99999999999", passes isNumeric
                    // but makes parseInt throw, so deviceIndex falls back to 1.
                    if (isNumeric(address)) {
                        deviceIndex = Integer.parseInt(address);
                    }
                    if (deviceIndex == 0) {
                        serialMode = true;
                    }
                } catch (NumberFormatException e) {
                    deviceIndex = 1;
                }
            }
            // Any model containing "ESCPOS" in any case selects ESCPOS emulation; everything else
            // gets StarLine.
            if (this.printerModel.toUpperCase(Locale.US).contains("ESCPOS")) {
                this.emulation = "ESCPOS";
            } else {
                this.emulation = "StarLine";
            }
            this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            HashMap<String, UsbDevice> lUsbDeviceMap = this.usbManager.getDeviceList();
            if (lUsbDeviceMap.isEmpty()) {
                throw new StarIoPortException("Cannot find printer");
            }
            Set<String> list = lUsbDeviceMap.keySet();
            String[] deviceList = new String[list.size()];
            list.toArray(deviceList);
            // A positive index and serial mode are exclusive, so exactly one finder runs.
            if (deviceIndex > 0) {
                this.device = findDeviceByIndex(deviceIndex, deviceList, lUsbDeviceMap);
            } else if (serialMode) {
                this.device = findDeviceBySerial(address, deviceList, lUsbDeviceMap);
            }
            if (this.device == null) {
                throw new StarIoPortException("Cannot find star micronics printer");
            } else if (this.device.getInterfaceCount() == 0) {
                throw new StarIoPortException("Cannot find printer");
            } else {
                int i;
                // Reset first because the flag is static and may still hold a previous device's
                // value.
                specialModel = false;
                for (i = 0; i < specialProductIds.length; i++) {
                    if (specialProductIds[i] == this.device.getProductId()) {
                        specialModel = true;
                    }
                }
                this.usbInterface = this.device.getInterface(0);
                int usbEndpointCount = this.usbInterface.getEndpointCount();
                // Direction 128 is UsbConstants.USB_DIR_IN and 0 is USB_DIR_OUT; if an interface
                // has several endpoints in one direction, the last one wins.
                for (i = 0; i < usbEndpointCount; i++) {
                    UsbEndpoint currentUsbEndpoint = this.usbInterface.getEndpoint(i);
                    if (currentUsbEndpoint.getDirection() == 128) {
                        this.inEndpoint = currentUsbEndpoint;
                    } else if (currentUsbEndpoint.getDirection() == 0) {
                        this.outEndpoint = currentUsbEndpoint;
                    }
                }
                if (this.inEndpoint == null || this.outEndpoint == null) {
                    throw new StarIoPortException("Missing usb endpiont");
                }
                // Its return value is not used; the hasPermission check below decides instead.
                ensurePermission(this.device);
                if (this.usbManager.hasPermission(this.device)) {
                    this.connection = this.usbManager.openDevice(this.device);
                    if (this.connection == null) {
                        throw new StarIoPortException("unable to connect to printer");
                    } else if (this.forceClaim) {
                        if (!this.connection.claimInterface(this.usbInterface, false)) {
                            this.connection.close();
                            this.connection = null;
                            this.device = null;
                            throw new StarIoPortException("unable to claim interface");
                        }
                    } else if (!this.connection.claimInterface(this.usbInterface, true)) {
                        // On a failed claim the device is cleared so the next openConnection
                        // starts a new search.
                        this.connection.close();
                        this.connection = null;
                        this.device = null;
                        throw new StarIoPortException("unable to claim interface");
                    }
                } else {
                    this.device = null;
                    throw new StarIoPortException("Permission denied");
                }
            }
        }
    }

    /**
     * Builds a map keyed by sysfs directory name, with only entries whose idVendor contains
     * "0519"; each entry holds the attribute strings plus its path and directory name, and a
     * missing attribute file is stored as "".
     */
    private static HashMap<String, HashMap<String, String>> scanUsbDevices() {
        HashMap<String, HashMap<String, String>> usbList = new HashMap();
        File devicesDir = new File("/sys/bus/usb/devices/");
        usbList.clear();
        for (File file : devicesDir.listFiles()) {
            HashMap<String, String> deviceInfo = new HashMap();
            if (!(".".equals(file.getName()) || "..".equals(file.getName()))) {
                String path = file.getAbsolutePath() + File.separator;
                String busNum = readSysFile(path + "busnum");
                String devNum = readSysFile(path + "devnum");
                String idProduct = readSysFile(path + "idProduct");
                String product = readSysFile(path + "product");
                String serial = readSysFile(path + "serial");
                String idVendor = readSysFile(path + "idVendor");
                if (idVendor.contains("0519")) {
                    String tag = file.getName();
                    deviceInfo.put("busnum", busNum);
                    deviceInfo.put("devnum", devNum);
                    deviceInfo.put("serial", serial);
                    deviceInfo.put("idProduct", idProduct);
                    deviceInfo.put("idVendor", idVendor);
                    deviceInfo.put("product", product);
                    deviceInfo.put("parentPath", path);
                    deviceInfo.put("USBPort", tag);
                    usbList.put(tag, deviceInfo);
                }
            }
        }
        return usbList;
    }

    /**
     * Clears device, so the next write reopens through openConnection; mode, endpoints and
     * forceClaim are left as they were.
     */
    @Override
    protected void close() {
        if (this.connection != null) {
            this.connection.releaseInterface(this.usbInterface);
            this.connection.close();
        }
        this.device = null;
        this.usbInterface = null;
        this.connection = null;
    }

    @Override
    public void write(byte[] buffer, int offset, int size) throws StarIoPortException {
        openConnection();
        byte[] sData = new byte[size];
        for (int i = 0; i < sData.length; i++) {
            sData[i] = buffer[i + offset];
        }
        int totalSend = sData.length;
        int sendLength = 0;
        while (sendLength < totalSend) {
            int sent = this.connection.bulkTransfer(this.outEndpoint, sData, sData.length, this.timeoutMillis);
            if (sent == 0) {
                break;
            }
            if (sent < 0) {
                throw new StarIoPortException("unable to claim write");
            }
            sendLength += sent;
            sData = new byte[size - sendLength];
            for (int i = 0; i < sData.length; i++) {
                sData[i] = buffer[(i + offset) + sendLength];
            }
        }
    }
}
