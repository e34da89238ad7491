/*
 * Drives a receipt printer over one of three links: a Bluetooth RFCOMM socket (connectionType 1),
 * a TCP socket (2) or a UsbConnection (3). Print calls check printerStatus, reconnect through
 * reconnect() when the link is down, and build a byte message from a randomized leading packet,
 * font, alignment and size commands and the encoded text. writeBytes sends that message in
 * fixed-size chunks with short sleeps between them. For socket links, a ConnectedThread reads
 * replies into the shared recvBuffer and uses msgType to decide when a reply is complete; full
 * status frames are split by parseReceived into three status blocks. Many fields are shared across
 * these steps: connected, connectionType, msgType, the static discardIncoming and stopRequested.
 * For WiFi without keepAlive, each print ends with disconnect(0), and later prints reopen the link
 * from the stored address and port.
 */
package bixolon.printer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import receipt.printer.sdk.service.charset.Cp437Codec;
import receipt.printer.sdk.service.charset.Cp737Codec;
import receipt.printer.sdk.service.charset.Cp775Codec;
import receipt.printer.sdk.service.charset.Cp850Codec;
import receipt.printer.sdk.service.charset.Cp852Codec;
import receipt.printer.sdk.service.charset.Cp855Codec;
import receipt.printer.sdk.service.charset.Cp857Codec;
import receipt.printer.sdk.service.charset.Cp860Codec;
import receipt.printer.sdk.service.charset.Cp862Codec;
import receipt.printer.sdk.service.charset.Cp863Codec;
import receipt.printer.sdk.service.charset.Cp864Codec;
import receipt.printer.sdk.service.charset.Cp865Codec;
import receipt.printer.sdk.service.charset.Cp866Codec;
import receipt.printer.sdk.service.charset.Windows1251Codec;
import receipt.printer.sdk.service.charset.Windows1252Codec;
import receipt.printer.sdk.service.charset.Windows1253Codec;
import receipt.printer.sdk.service.charset.Windows1254Codec;
import receipt.printer.sdk.service.charset.Windows1255Codec;
import receipt.printer.sdk.service.charset.Windows1256Codec;
import receipt.printer.sdk.service.charset.Windows1257Codec;
import receipt.printer.sdk.service.charset.Windows1258Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * Only reconnect, getStatus, writeBytes, connectBluetooth and connectWifi are synchronized on the
 * instance. lineFeed, printText, printTextWithEncoding, connectUsb and disconnect are not
 * synchronized, and the reader thread writes fields such as readCount, connected and msgType
 * without taking the lock.
 */
public class BxlService {
	/**
	 * Framing mode read by ConnectedThread.run: 0 completes a reply on any byte, 1 on four bytes,
	 * 3 on five, 11 on eleven (then it switches to 1), and 2 waits for a whole status frame and
	 * parses it. It starts at 0 and is set to 2 wherever lastCode equals 604.
	 */
	private int msgType;
	/**
	 * The USB manager, activity, handler and device index are saved by connectUsb so that
	 * reconnect can repeat the same USB open. Before any connectUsb call they are null and 0.
	 */
	private UsbManager usbManager;
	private Activity activity;
	private Handler handler;
	private int usbDeviceIndex;
	/**
	 * When true, buildStatusPacket writes nothing and returns 0, so printed messages start
	 * directly with the font command.
	 */
	private boolean noStatusRequest;
/**
 * Service UUID passed to createRfcommSocketToServiceRecord; only the SDK 8-and-below branch of
 * ConnectThread uses it.
 */
private static final UUID SPP_UUID = UUID
		.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private UsbConnection usbConnection;

	/**
	 * Static, so it is shared by every instance. It is set true before each write and after a
	 * reply completes, and set false when lastCode is 604. The reader loop only logs it and
	 * discards nothing itself.
	 */
	static boolean discardIncoming = true;
	private BluetoothAdapter bluetoothAdapter = null;
	private BluetoothDevice bluetoothDevice = null;
	private BluetoothSocket bluetoothSocket = null;
	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	private ConnectThread connectThread = null;
	private ConnectedThread connectedThread = null;
	private Socket wifiSocket = null;
	/**
	 * Holds the byte count of the latest read, or the length of an assembled reply once a frame
	 * completes. Writers reset it to 0 just before sending.
	 */
	private int readCount;
	private boolean connected = false;

	/**
	 * Accumulates reads across loop passes until the msgType rule sees a complete reply. The same
	 * array is handed to UsbConnection, so USB input lands here too.
	 */
	private byte[] recvBuffer = new byte[3074];
	private byte[] readBuffer = new byte[1024];
	/**
	 * Chunk size for ordinary devices: a message longer than 4096 bytes is sent in 4096-byte
	 * pieces, with the remainder sent last.
	 */
	private byte[] sendBuffer = new byte[4096];
	/**
	 * Smaller chunk used when deviceModel is 2.
	 */
	private byte[] sendBuffer1 = new byte[256];

	private String wifiAddress = new String();
	private int wifiPort = 0;

	/**
	 * Starts at 600 and is compared against 604 throughout; on a match, msgType switches to 2 and
	 * discardIncoming to false.
	 */
	private int lastCode = 600;

	/**
	 * The low byte of each position is placed into the last two 3-byte commands that
	 * buildFontCommand emits.
	 */
	private int horizontalPosition = 0;
	private int verticalPosition = 0;

	/**
	 * When true, the reader logs every byte of recvBuffer in decimal and hex on each read, which
	 * grows with the number of buffered bytes.
	 */
	private boolean verbose = true;

	private static final byte STATUS_REQUEST_A[] = { 0x10, 0x04, 0x02 };
	private static final byte STATUS_REQUEST_B[] = { 0x10, 0x04, 0x04 };
	private static final byte CMD_INFO[] = { 0x1D, 0x49, 0x62 };
	private static final byte CMD_PAPER_STATUS[] = { 0x1B, 0x4D, 0x42 };
	private static final byte CMD_DRAWER_STATUS[] = { 0x1B, 0x4D, 0x63 };
	private static final byte CMD_ERROR_STATUS[] = { 0x1F, 0x53, 0x12 };
	private static final byte CMD_ERROR_RECOVER[] = { 0x1F, 0x53, 0x11 };
	private static final byte CMD_TEMP_STATUS[] = { 0x1F, 0x53, 0x17 };
	private static final byte CMD_BUSY_STATUS[] = { 0x1B, 0x4D, 0x49 };
	private static final byte CHAR_CR[] = { 0x0D };
	private static final byte CHAR_LF[] = { 0x0A };
	private static final byte CHAR_FORM_FEED[] = { 0x0C };
	/**
	 * Three-byte trailer that parseReceived requires at the end of every status frame; the
	 * reader's msgType 2 check tests the same values.
	 */
	private static final byte END_MARKER[] = { 0x03, 0x0D, 0x0A };
	private static final byte CMD_CUT_STATUS[] = { 0x1F, 0x53, 0x15 };
	private static final byte ALIGN_LEFT[] = { 0x1B, 0x61, 0x00 };
	private static final byte ALIGN_CENTER[] = { 0x1B, 0x61, 0x01 };
	private static final byte ALIGN_RIGHT[] = { 0x1B, 0x61, 0x02 };
	private static final byte BOLD_ON[] = { 0x1D, 0x42, 0x01 };
	private static final byte BOLD_OFF[] = { 0x1D, 0x42, 0x00 };
	/**
	 * Not final: buildCommand overwrites the third byte on each call, so the static array holds
	 * the last accepted size value for all instances. The same applies to FONT_STYLE, which
	 * buildFontCommand rewrites.
	 */
	private static byte FONT_SIZE[] = { 0x1D, 0x21, 0x00 };
	private static byte FONT_STYLE[] = { 0x1B, 0x21, 0x00 };
	private static final byte LOGO_PREFIX[] = { 8, 76, 76 };
	private static final byte LOGO_SUFFIX[] = { 8, 76, 82 };
	private static final byte LOGO_DEFAULT[] = { 8, 76, 65 };

	/**
	 * 0 means no link; 1, 2 and 3 mean Bluetooth, WiFi and USB. reconnect, closeSocket,
	 * closeConnection and disconnect all branch on this value.
	 */
	private int connectionType = 0;
	/**
	 * 2 selects 256-byte chunks with 50–60 ms pauses in writeBytes; any other value uses 4096-byte
	 * chunks with 20 ms pauses.
	 */
	private int deviceModel = 1;

	/**
	 * Any nonzero value makes lineFeed and printTextWithEncoding return it at once without sending
	 * anything. It starts at 0.
	 */
	private int printerStatus = 0;

	/**
	 * Filled by parseReceived from the sections of a status frame; each block is cleared before
	 * every parse and is written only up to 200 bytes.
	 */
	private byte[] statusBlockA = new byte[200];
	private byte[] statusBlockB = new byte[200];
	private byte[] statusBlockC = new byte[200];

	/**
	 * Set to 1 when parseReceived fills the matching block and reset to 0 at the start of every
	 * parse.
	 */
	private int hasBlockA = 0;
	private int hasBlockB = 0;
	private int hasBlockC = 0;

	private byte[] pendingBytes = null;
	private byte[] pendingData = null;
	private int pendingLength = 0;
	private int pendingOffset = 0;
	private byte[] cachedBytes = null;
	private int cachedLength = 0;
	private int cachedOffset = 0;

	private ByteBuffer byteBuffer = null;

	/**
	 * getStatus passes this to disconnect as the sleep before teardown, so that call waits 3
	 * seconds.
	 */
	private int timeoutMs = 3000;

	/**
	 * Loop guard for ConnectedThread.run. It is checked only before each blocking read, so closing
	 * the streams is what ends a read that is already waiting.
	 */
	private boolean stopRequested = false;

	private int counter = 0;

	private final boolean sendStatusFlag;   // false
	private final boolean sendPulseFlag;    // false
	private final boolean autoCutFlag;      // false
	private int cutMode;                    // 0

	private CommandBuffer commandBuffer;
	/**
	 * When false, printText and lineFeed on a WiFi link disconnect after each job. disconnect
	 * always resets it to false.
	 */
	private boolean keepAlive;              // false
	  
	/**
	 * Chosen once from the default locale when the object is built; printText passes it to
	 * printTextWithEncoding.
	 */
	private String encodingName;

	/**
	 * All three flags are final and fixed to false here, and cutMode starts at 0.
	 */
	public BxlService() {
	    this.sendStatusFlag = false;
	    this.sendPulseFlag = false;
	    this.autoCutFlag = false;
	    this.cutMode = 0;
	    this.commandBuffer = new CommandBuffer();
	    this.keepAlive = false;
	      
		DebugLog.logger.log("BXLSERVICE", "ON Contructor_BxlService");
        // Only an exact match on this one Build.MODEL string selects deviceModel 2, which changes
        // chunk size and pacing in writeBytes.
        if ("HTC Desire".equals(Build.MODEL)) {
            this.deviceModel = 2;
            DebugLog.logger.log("BXLSERVICE", Build.MODEL+" "+"HTC Desire".equals(Build.MODEL));
        } else {
            this.deviceModel = 1;
            DebugLog.logger.log("BXLSERVICE", Build.MODEL+" "+"HTC Desire".equals(Build.MODEL));
        }
        
    	// Later locale changes do not affect encodingName, because it is read only here.
    	encodingName=this.getCharsetName();
    }

    /**
     * Reopens the link recorded in connectionType: Bluetooth, WiFi with the stored address and
     * port, or USB with the stored arguments. With connectionType 0 nothing is attempted and 401 is
     * returned, as for a failed attempt.
     */
    public synchronized int reconnect() {
    	int[] bxlRet = new int[1];
    	bxlRet[0] = 401;
    	DebugLog.logger.log("BXLSERVICE", "ReConnect");
    	
    	if(connectionType == 1){
    		bxlRet[0]=connectBluetooth();
    	}else if(connectionType == 2){
    		bxlRet[0]=connectWifi(wifiAddress, wifiPort);
    	}else if(connectionType == 3){
    		// Reuses whatever connectUsb last saved. A Bluetooth link that has gone through
    		// disconnect has connectionType 0, so reconnect then returns 401 without trying.
    		bxlRet[0]=connectUsb(usbManager, activity, handler, usbDeviceIndex);
    	}
    	return bxlRet[0];
    }
    
    /**
     * Maps the default locale to a charset name: Korean gives EUC_KR, Japanese EUC_JP, Chinese
     * gives EUC_CN for country CN and BIG5 otherwise, Thai gives ISO-8859-11, and everything else
     * gives Cp437. Only Cp437 matches one of the bundled codecs in printTextWithEncoding. The
     * other names go through String.getBytes with the platform's charset lookup.
     */
    public String getCharsetName(){
    	String charsetName=null;
    	String langName=null;
    	String country=null;
    	Locale defaultLoc=Locale.getDefault();
    	langName=defaultLoc.getLanguage();
    	country=defaultLoc.getCountry();
    	DebugLog.logger.log("BXLSERVICE", "Current language :"+langName+", country :"+country);
    	
	if(langName.equals(new Locale("ko","","").getLanguage())) {//korean
    		charsetName= "EUC_KR";
    	}else if(langName.equals(new Locale("ja","","").getLanguage())) {//japanese
    		charsetName="EUC_JP";
    	}else if((langName.equals(new Locale("zh","","").getLanguage())) ) {// chinese
    		// A Chinese locale with an empty or other country code, such as zh_TW or plain zh,
    		// falls to BIG5.
    		if(country.equals("CN")){
    			charsetName="EUC_CN";
    		}else{
    			charsetName="BIG5";	
    		}
    		
    	}else if((langName.equals(new Locale("th","","").getLanguage())) ) {// thai
    		charsetName="ISO-8859-11";
    	}else{// english or others
    		charsetName="Cp437";
    	}
    	
    	return charsetName;
    }
    
    /**
     * Ends the current link and returns a result code. On USB it closes the UsbConnection and
     * returns 0 right away. On WiFi it first reconnects if needed, sends a short command, and then
     * falls through to disconnect. On any other link type it goes straight to disconnect.
     */
    public synchronized int getStatus() {
       // The USB branch skips disconnect entirely, because disconnect returns 103 for USB without
       // closing anything.
       if ((this.connectionType == 3)) { // USB connection
            if (this.usbConnection != null) {
                this.usbConnection.close();
                this.usbConnection = null;
            }
            this.connected = false;
            return 0;
        }
        
        if ((this.connectionType == 2)) { // WIFI connection
            // If the WiFi link was dropped, for example by a previous print without keepAlive, it
            // is reopened from the stored address and port before sending.
            if (!this.connected) {
                if (reconnect() != 0) {
                    if (this.lastCode == 604) {
                    	discardIncoming = false;
                        this.msgType = 2;
                    }
                    DebugLog.logger.log("BXLSERVICE", "GetStatus_Bluetooth reconnect fail");
                    return 401; // reconnect failed
                }
            }
            // The third byte is left at its default of zero, so the bytes sent are 29, 97, 0.
            byte[] buffer = new byte[3];
            buffer[0] = 29;
            buffer[1] = 97;
            // discardIncoming is set true only when the write succeeds; a failed write still goes
            // on to disconnect.
            if (writeBytes(buffer) == 0) {
            	discardIncoming = true;
            }
        } 
        
        // Waits timeoutMs milliseconds so the printer can take the bytes, then tears the link
        // down. Its return value becomes getStatus's result.
        return disconnect(this.timeoutMs);
    }

    /**
     * Turns three status bytes into handler messages, one message for each condition found, and
     * returns whether any were sent. For example, lastStatus = {0x24, 0x08, 0x00} sends 608 and
     * 601 for byte 0 and 610 for byte 1. A null array or handler returns true after logging.
     */
    static boolean transmitLastStatus(byte[] lastStatus, Handler handler, Activity activity) {
        boolean transSuccess = false;
        try {
            if ((lastStatus[0] & 0x4) == 4) {
                handler.sendMessage(Message.obtain(handler, 608, activity));
                transSuccess = true;
            }
            // Unlike the other tests, this one is an exact comparison: byte 0 must equal 16, not
            // merely have bit 0x10 set.
            if (lastStatus[0] == 16) {
                handler.sendMessage(Message.obtain(handler, 607, activity));
                transSuccess = true;
            }
            if ((lastStatus[0] & 0x20) == 32) {
                handler.sendMessage(Message.obtain(handler, 601, activity));
                transSuccess = true;
            }
            if ((lastStatus[1] & 0x4) == 4) {
                handler.sendMessage(Message.obtain(handler, 609, activity));
                transSuccess = true;
            }
            if ((lastStatus[1] & 0x8) == 8) {
                handler.sendMessage(Message.obtain(handler, 610, activity));
                transSuccess = true;
            }
            if ((lastStatus[1] & 0x20) == 32) {
                handler.sendMessage(Message.obtain(handler, 606, activity));
                transSuccess = true;
            }
            // Both low bits must be set: a value of 1 or 2 in those bits sends nothing. The 0x0C
            // test below works the same way.
            if ((lastStatus[2] & 0x3) == 3) {
                handler.sendMessage(Message.obtain(handler, 611, activity));
                transSuccess = true;
            }
            if ((lastStatus[2] & 0xC) == 12) {
                handler.sendMessage(Message.obtain(handler, 612, activity));
                transSuccess = true;
            }
        }
        catch (NullPointerException e) {
            // A NullPointerException from a null array or handler is reported as true, the same
            // result as when a message was sent.
            DebugLog.logger.log("BXLSERVICE","transmitLastStatusBack: " + e.toString());
            return true;
        }
        return transSuccess;
    }

    /**
     * Accepts values whose high nibble and low nibble are both 0–7. For example, 0x12 is accepted
     * and 0x18 or 0x80 returns 201. An accepted value becomes the third byte of FONT_SIZE, and the
     * three bytes are copied into command, which must hold at least three.
     */
    private int buildCommand(int intensity, byte[] command) {
        if (((0 <= intensity) && (intensity <= 7)) || ((0x10 <= intensity) && (intensity <= 0x17)) || ((0x20 <= intensity) && (intensity <= 0x27)) || ((0x30 <= intensity) && (intensity <= 0x37)) || ((0x40 <= intensity) && (intensity <= 0x47)) || ((0x50 <= intensity) && (intensity <= 0x57)) || ((0x60 <= intensity) && (intensity <= 0x67)) || ((0x70 <= intensity) && (intensity <= 0x77))) {
            // The value is written into the shared static array before copying, so the static
            // keeps the last accepted value after the call.
            FONT_SIZE[2] = (byte)(intensity & 0xFF);
        } else {
           return 201;
        }

        for (int i = 0; i < (FONT_SIZE).length; ++i) {
            command[0 + i] = FONT_SIZE[i];
        }
        int commandSize = 0 + FONT_SIZE.length;
        return 0;
    }

    /**
     * Blocks the calling thread for up to timeMillis by waiting on the Runtime object's monitor.
     * An interrupt ends the wait early without being reported. Because Object.wait(0) has no
     * timeout, an argument of 0 would wait until some other code notifies that monitor.
     */
    private static void pause(int timeMillis) {
        synchronized (Runtime.getRuntime())
        {
          try
          {
            long tm = timeMillis;
            // wait releases the Runtime monitor while sleeping, so several threads can pause this
            // way at the same time.
            Runtime.getRuntime().wait(tm);
          } catch (InterruptedException e) {
          }
        }
    }

    /**
     * Sends lineCount line-feed bytes as one write. A count of 0 writes an empty array, and a
     * negative count makes ByteBuffer.allocate throw IllegalArgumentException.
     */
    public int lineFeed(int lineCount) {
      int[] bxlRet = new int[1];
      DebugLog.logger.log("BXLSERVICE","LineFeed");

      // A nonzero printerStatus is returned before any connection attempt.
      if (this.printerStatus != 0) {
        DebugLog.logger.log("BXLSERVICE","LineFeed_Printer status fail : ");
        return this.printerStatus;
      }

      if ((this.connected == false))
        if (reconnect() != 0) {
          if (this.lastCode == 604) {
            discardIncoming = false;
            this.msgType = 2;
          }
          return 401;
        }

      // Runs again after a successful reconnect so that a 604 state switches the reader to status
      // framing before the write.
      if (this.lastCode == 604) {
        discardIncoming = false;
        this.msgType = 2;
      }

      // For example, lineCount 3 gives a 3-byte buffer, filled with 0x0A below.
      int bufferLen=CHAR_LF.length * lineCount;

      bxlRet[0] = 0;
      ByteBuffer byteBuffer = ByteBuffer.allocate(bufferLen);
      byte[] msgBuffer = byteBuffer.array();

      for (int i = 0; i < msgBuffer.length; ++i) {
        msgBuffer[i] = 0;
      }

      for (int i = 0; i < msgBuffer.length; ++i) {
        msgBuffer[i] = CHAR_LF[0];
      }

      bxlRet[0] = 0;
      // Resetting readCount before the write means any reply count seen later belongs to this job.
      discardIncoming = true;
      this.readCount = 0;
      bxlRet[0] = writeBytes(byteBuffer.array());

      byteBuffer.clear();
      // 402 means a socket or USB write failed. Both threads are dropped, so the next call sees
      // connected false and goes through reconnect.
      if (bxlRet[0] == 402) {
        this.connected = false;
        DebugLog.logger.log("BXLSERVICE","LineFeed_write_ERROR");
        if (this.connectThread != null) {
          this.connectThread.closeSocket();
          this.connectThread = null;
        }
        if (this.connectedThread != null) {
          // Order matters: the interrupt and stopRequested stop the loop, the 100 ms sleep lets it
          // notice, and closeConnection then closes the streams, which breaks a read that is still
          // blocked.
          this.connectedThread.interrupt();
          this.stopRequested = true;
          SystemClock.sleep(100L);
          this.connectedThread.closeConnection();
          this.connectedThread = null;
        }
        DebugLog.logger.log("BXLSERVICE","LineFeed_Unable to write; closed the socket and get out");
      }

      if (this.lastCode == 604) {
        discardIncoming = false;
        this.msgType = 2;
      }

      // Without keepAlive, every WiFi line feed closes the link; disconnect keeps connectionType
      // 2, so the next call can reconnect.
      if (this.connectionType == 2) {
        if (this.keepAlive == false)
          disconnect(0);
      }
      return bxlRet[0];
 }

    /**
     * Returns 0 on success or 402 on a failed chunk write or a short USB write. The USB path sends
     * the array in one call. Socket paths split it into chunks through connectedThread.writeData
     * and sleep after each chunk to pace the printer. Socket paths need connectedThread set by a
     * successful connect.
     */
    public synchronized int writeBytes(byte[] out) {
        int bxlRet = 0;
        if ((this.connectionType == 3)) { // USB connection
           // USB success means the returned count equals the array length; any shorter count
           // closes the UsbConnection and drops it.
           boolean num =  this.usbConnection.write(out)==out.length?true:false;
           if (num) {
        	   bxlRet = 0;
           }
           else {
            this.usbConnection.close();
            this.usbConnection = null;
            bxlRet = 402;
           }
        } else {
            DebugLog.logger.log("BXLSERVICE","write out.length "+out.length);
            int packetCount;
            int mod;
            int i;
            // For deviceModel 2 the chunk size is 256 bytes. For example, 600 bytes go as two
            // 256-byte chunks and then a 88-byte remainder, with a 60 ms pause after each.
            if (this.deviceModel == 2) {
                packetCount = out.length / this.sendBuffer1.length;
                mod = out.length % this.sendBuffer1.length;
                byte[] dummy;
                // An array no larger than one chunk is sent directly and the method returns after
                // a 50 ms pause, skipping the end-of-write log.
                if (out.length <= this.sendBuffer1.length) {
                    DebugLog.logger.log("BXLSERVICE","write(outSize<=PackagectsendBuffer1Size)");
                    bxlRet = this.connectedThread.writeData(out);
                    SystemClock.sleep(50L);
                    return bxlRet;
                } else {
                    DebugLog.logger.log("BXLSERVICE","write(outSize>PackagectsendBuffer1Size)");
                    // Each chunk is copied into the reused sendBuffer1, and the first failing
                    // chunk returns its code at once, so the rest are not sent.
                    for (i = 0; i < packetCount; ++i) {
                        for (int j = 0; j < this.sendBuffer1.length; ++j) {
                            this.sendBuffer1[j] = out[(this.sendBuffer1.length * i + j)];
                        }
                        DebugLog.logger.log("BXLSERVICE","write(outSize<=PackagectsendBuffer1Size) :" + i + " " + packetCount);
                        bxlRet = this.connectedThread.writeData(this.sendBuffer1);
                        if (bxlRet != 0)
                          return bxlRet;
                        SystemClock.sleep(60);
                    }

                    // The tail is copied into a fresh array of exactly mod bytes, because
                    // writeData sends the whole array it receives.
                    if ((0 == bxlRet) && (mod != 0)) {
                        dummy = new byte[mod];
                        DebugLog.logger.log("BXLSERVICE","write(outSize<=PackagectsendBuffer1Size) :" + mod);
                        for (i = 0; i < mod; ++i) {
                            dummy[i] = out[(this.sendBuffer1.length * packetCount + i)];
                        }
                        DebugLog.logger.log("BXLSERVICE","remind : " + mod + " write(RemainderOfPackage1):" + dummy.length);
                        bxlRet = this.connectedThread.writeData(dummy);
                        SystemClock.sleep(60);
                    }
                }
            } else {
                // For example, 10000 bytes give packetCount 2 and mod 1808: two 4096-byte writes
                // and then one 1808-byte write, each followed by 20 ms.
                packetCount = out.length / this.sendBuffer.length;
                mod = out.length % this.sendBuffer.length;
                byte[] dummy;
                if (out.length <= this.sendBuffer.length) {
                    DebugLog.logger.log("BXLSERVICE","write(outSize<=PackagectsendBufferSize):" + out.length);
                    bxlRet = this.connectedThread.writeData(out);
                    SystemClock.sleep(20);
                    return bxlRet;
                } else {
                    for (i = 0; i < packetCount; ++i) {
                        for (int j = 0; j < this.sendBuffer.length; ++j) {
                            this.sendBuffer[j] = out[(this.sendBuffer.length * i + j)];
                        }
                        // writeData sends the entire 4096-byte sendBuffer, which was fully
                        // overwritten by the copy loop above.
                        bxlRet = this.connectedThread.writeData(this.sendBuffer);
                        DebugLog.logger.log("BXLSERVICE","write(outSize>PackagectsendBufferSize):" + this.sendBuffer.length);

                        if (bxlRet != 0) {
                            return bxlRet;
                        }
                        SystemClock.sleep(20);
                    }

                    if ((0 == bxlRet) && (mod != 0)) {
                        dummy = new byte[mod];
                        for (i = 0; i < mod; ++i) {
                            dummy[i] = out[(this.sendBuffer.length * packetCount + i)];
                        }
                        bxlRet = this.connectedThread.writeData(dummy);
                        DebugLog.logger.log("BXLSERVICE","remind : " + mod + " write(RemainderOfPackage):" + dummy.length);
                        SystemClock.sleep(20);
                    }
                }
            }

            if (this.verbose)
                DebugLog.logger.log("BXLSERVICE","write out.length  " + out.length + "ended..................");
        }
        return bxlRet;
    }

    // Builds a randomized header followed by parts of the identification bytes
    // split by one of several text commands.
    private int buildStatusPacket(byte[] output) {
        // With noStatusRequest set, output is left untouched and a length of 0 is returned.
        if (this.noStatusRequest) {
          return 0;
        }
        byte[] header = { 27, 29, 0, 28, 122, 0 };
        byte[] esc_font = { 27, 33, 16 };
        byte[] esc_align = { 27, 97, 2 };
        byte[] gs_font = { 29, 33, 16 };
        byte[] gs_align = { 29, 86, 66 };
        byte[] fs_font = { 28, 113, 1 };
        byte[] msg = { 66, 73, 88, 79, 76, 79, 78, 80, 82, 73, 78, 84, 69, 82, 68, 82, 73, 86, 69, 82, 83, 82, 80, 6, 51, 53, 48, 80, 108, 117 };
        int pageNumber;
        int offset;
        int count;
        // offset is redrawn until it lies in 81–99; the extra bounds check repeats the loop
        // condition.
        do
        {
          offset = randomInt(0, 300);
          offset %= 100;
        }
        while ((offset < 81) || (offset >= 100));

        // count is redrawn until it lies in 1–29 and does not divide offset evenly, so pageNumber
        // below is always between 1 and count−1.
        while (true) {
          count = randomInt(0, 300);
          count %= 30;
          if ((count <= 0) || (count >= 30)) {
            continue;
          }
          if (offset % count != 0)
          {
            // size is pageNumber/5 plus pageNumber%5. For pageNumber 1–28 that sum is at most 8,
            // so size always becomes 20 minus the sum, which falls in 12–19.
            pageNumber = offset % count;

            // For example, offset 85 and count 7 give pageNumber 1, a sum of 1 and size 19. That
            // leads to pos 3, the esc_align command, and a total length of 6 + 19 = 25.
            int size = pageNumber / 5 + pageNumber % 5;
            if (size < 10) {
              size = 20 - size;
            }
            // The random offset and count are placed into the 6-byte header at positions 2 and 5.
            header[2] = (byte)(offset & 0xFF);
            header[5] = (byte)(count & 0xFF);
            int bufferCount = 0;
            for (int i = 0; i < header.length; ++i) {
              output[(i + bufferCount)] = header[i];
            }
            bufferCount = 0 + header.length;
            // pos is 2–6 bytes of msg copied after the header. The remaining msg bytes continue
            // from the same index after the inserted command.
            int pos = 2 + pageNumber % 5;
            for (int i = 0; i < pos; ++i) {
              output[(i + bufferCount)] = msg[i];
            }
            bufferCount += pos;
            byte[] dummy;
            // pageNumber % 5 picks which 3-byte command is inserted: 1 esc_align, 2 gs_font, 3
            // gs_align, 4 fs_font, and 0 esc_font.
            switch (pageNumber % 5) {
            case 1:
              dummy = esc_align;
              break;
            case 2:
              dummy = gs_font;
              break;
            case 3:
              dummy = gs_align;
              break;
            case 4:
              dummy = fs_font;
              break;
            default:
              dummy = esc_font;
              break;
            }
            for (int cnt = 0; cnt < dummy.length; ++cnt) {
              output[(cnt + bufferCount)] = dummy[cnt];
            }
            bufferCount += dummy.length;
            // Because size is at least 12 and pos + 3 is at most 9, this tail always runs. It
            // brings the bytes after the header up to exactly size, and reads msg no further than
            // index 16.
            for (int i = pos + dummy.length; i < size; ++i) {
              output[bufferCount] = msg[pos];
              ++bufferCount;
              ++pos;
            }
            // The total is 6 + size, between 18 and 25 bytes, which fits the 128-byte dataBuffer
            // that printTextWithEncoding passes in.
            return bufferCount;
          }
        }
    }

    /**
     * Accepts font values 0–15 and writes 14 bytes into command: two zero bytes, FONT_STYLE,
     * BOLD_ON or BOLD_OFF, then two 3-byte commands that carry the position fields. Values outside
     * 0–15 return 201 and leave command untouched.
     */
    private int buildFontCommand(int font, byte[] command) {
        byte[] fss = { 0, 0 };
        byte[] fs_ctm = { 27, 116, 0 };
        byte[] fs_csm = { 27, 82, 0 };
        if ((0 <= font) && (15 >= font)) {
            for (int i = 0; i < fss.length; ++i) {
                command[i] = fss[i];
            }
            int count = 0 + fss.length;
            byte option = 0;
            // Bit 0 sets 0x01, bit 1 sets 0x08 and bit 2 sets 0x80 in the style byte. For example,
            // font 11 (binary 1011) gives option 0x09 and, through bit 3, BOLD_ON.
            if ((font & 0x1) == 1) {
                option = (byte)(option | 0x1);
            }

            if ((font & 0x2) == 2) {
                option = (byte)(option | 0x8);
            }

            if ((font & 0x4) == 4) {
                option = (byte)(option | 0x80);
            }

            FONT_STYLE[2] = option;
            for (int i = 0; i < (FONT_STYLE).length; ++i) {
                command[(count + i)] = FONT_STYLE[i];
            }
            count += FONT_STYLE.length;
            // Bit 3 only chooses between the two 3-byte bold commands; both are the same length,
            // so the layout never shifts.
            if ((font & 0x8) == 8) {
                for (int i = 0; i < (BOLD_ON).length; ++i)
                    command[(count + i)] = BOLD_ON[i];
                count += BOLD_ON.length;
            }
            else {
                for (int i = 0; i < (BOLD_OFF).length; ++i)
                    command[(count + i)] = BOLD_OFF[i];
                count += BOLD_OFF.length;
            }
            // Only the low byte of each position is sent. For example, 300 becomes 44.
            fs_ctm[2] = (byte)(this.horizontalPosition & 0xFF);
            fs_csm[2] = (byte)(this.verticalPosition & 0xFF);
            for (int i = 0; i < fs_ctm.length; ++i) {
                command[(count + i)] = fs_ctm[i];
            }
            count += fs_ctm.length;
            for (int i = 0; i < fs_csm.length; ++i) {
                command[(count + i)] = fs_csm[i];
            }
            count += fs_csm.length;
            // The running count ends at 14, matching the fontCommand array that
            // printTextWithEncoding allocates. The length is not returned.
            return 0;
        }
        return 201;
    }

    /**
     * Opens the link and publishes the result through fields of the outer object rather than
     * through the thread. For Bluetooth, the socket is created in the constructor and connected in
     * run(). For WiFi, the constructor alone opens the TCP socket, and connectWifi never starts
     * this thread.
     */
    private class ConnectThread extends Thread
    {

    	/**
    	 * Leaves the new socket, or null on failure, in bluetoothSocket. connectBluetooth reads
    	 * that field after run() finishes to decide whether the connection succeeded.
    	 */
    	public ConnectThread(BluetoothDevice device)
        {
    		DebugLog.logger.log("BXLSERVICE","Bluetooth ConnectThread ..");
            BluetoothSocket tmpSocket = null;
            BxlService.this.bluetoothDevice = device;
            // Get a BluetoothSocket for a connection with the
            // given BluetoothDevice
            try {
              // On SDK 8 and below, the public service-record call is used. Newer versions look up
              // createInsecureRfcommSocket(int) by reflection.
              if (Build.VERSION.SDK_INT <= 8) {
                  tmpSocket = BxlService.this.bluetoothDevice.createRfcommSocketToServiceRecord(SPP_UUID);
              }else{
            	  Method method = null;
					try {
						method = BxlService.this.bluetoothDevice.getClass().getMethod("createInsecureRfcommSocket",
							      new Class[] { Integer.TYPE });
						Log.i("BXLSERVICE", "BluetoothDevice.getMethod(createInsecureRfcommSocket): "
							      + method.toString());
					} catch (NoSuchMethodException e) {
						Log.e("BXLSERVICE", "getMethod: " + e.toString());
						// If the reflective method is missing, the constructor returns with
						// bluetoothSocket null, and run() later fails on it.
						BxlService.this.bluetoothSocket = null;
	                    return;
					}

				try {
					// Channel 1 is passed. Any invocation failure is only logged, which leaves
					// tmpSocket null, and null is then stored below.
					tmpSocket = (BluetoothSocket)method.invoke(device, new Object[] { Integer.valueOf(1) });
				} catch (IllegalArgumentException e) {
					Log.e("BXLSERVICE", "Method.invoke: " + e.toString());
				} catch (IllegalAccessException e) {
					Log.e("BXLSERVICE", "Method.invoke: " + e.toString());
				} catch (InvocationTargetException e) {
					Log.e("BXLSERVICE", "Method.invoke: " + e.toString());
				}
              }
            } catch (IOException e) {
              Log.e("BXLSERVICE", "ConnectThread createRfcommSocketToServiceRecord " + e.toString());
              BxlService.this.connected = false;
            }
            // Overwrites any previous bluetoothSocket, including the null set in the failure
            // branch above.
            BxlService.this.bluetoothSocket = tmpSocket;
         }

        /**
         * Connects synchronously in the caller's thread. On failure wifiSocket stays null, which
         * is exactly what connectWifi tests.
         */
        public ConnectThread(String address, int port)
        {
          BxlService.this.wifiSocket = null;
		  try {
            BxlService.this.wifiSocket = new Socket(address, port);
          } catch (IOException e) {
            e.printStackTrace();
            BxlService.this.connected = false;
          }
        }

       /**
        * Runs only for Bluetooth. It uses bluetoothAdapter, which connectBluetooth sets before
        * starting the thread.
        */
       @Override
       public void run()
       {
    	    // Discovery is cancelled first, because a connect attempt made during discovery
    	    // competes with it.
    	    if(BxlService.this.bluetoothAdapter.isDiscovering()){
    	    	Log.i("BXLSERVICE",".BluetoothAdapter.cancelDiscovery(): "+BxlService.this.bluetoothAdapter.cancelDiscovery());
    	    }

    	    try{
    			DebugLog.logger.log("BXLSERVICE","BXLSERVICE connect thread try connect bluetooth socket");
    	      // connect() blocks until it succeeds or fails. On failure the socket is closed and
    	      // set to null, which is the signal connectBluetooth polls for.
    	      BxlService.this.bluetoothSocket.connect();
    	    } catch (IOException e) {
    	      Log.e("BXLSERVICE", "ConnectThread.run() connect exception: " + e.toString());
    	      Log.e("BXLSERVICE", "BluetoothDevice.getBondState(): " + BxlService.this.bluetoothDevice.getBondState());
    	      BxlService.this.connected = false;
    	      try {
    	    	  if (BxlService.this.bluetoothSocket != null) {
    	          BxlService.this.bluetoothSocket.close();
    	          BxlService.this.bluetoothSocket = null;
    	        }
    	      } catch (IOException e1) {
    	        Log.e("BXLSERVICE", "ConnectThread.run() close exception: " + e1.toString());
    	      }
    	      DebugLog.logger.log("BXLSERVICE","BXLSERVICE connection errors");
    	      return;
    	    }catch (NullPointerException e) {
    	   				e.printStackTrace();
    	   				DebugLog.logger.log("BXLSERVICE",e.toString());
    	   	}

    	    DebugLog.logger.log("BXLSERVICE","BXLSERVICE connection : mConnectThread connection complete..");

          }


        /**
         * Marks the link down and closes the socket selected by connectionType. Any type other
         * than 1, including 0 before a Bluetooth connect completes, closes wifiSocket instead.
         */
        public void closeSocket()
        {
          try
          {
        	  DebugLog.logger.log("BXLSERVICE","ConnectThread close socket");
        	BxlService.this.connected = false;
        	if(BxlService.this.connectionType == 1){
          if (BxlService.this.bluetoothSocket != null) {
            BxlService.this.bluetoothSocket.close();
            BxlService.this.bluetoothSocket = null;
          }
        	}else{
        		if (BxlService.this.wifiSocket != null) {
        	          BxlService.this.wifiSocket.close();
        	          BxlService.this.wifiSocket = null;
        	        }
        		}
         } catch (IOException e) {
            Log.e("BXLSERVICE", "ConnectThread.cancel() " + e.toString());
          }
        }
    }

    /**
     * Owns the read loop for socket links. Its constructors copy the socket's streams into the
     * outer inputStream and outputStream, and writeData and closeConnection then use those shared
     * fields.
     */
    private class ConnectedThread extends Thread
    {
        /**
         * Two-character scratch buffer reused by toHexChars for each logged byte.
         */
        char[] hex = new char[2];

      /**
       * If opening a stream fails, connected is set false, but the thread is still built and
       * started by connectWifi.
       */
      public ConnectedThread(Socket socket) {
        DebugLog.logger.log("BXLSERVICE","ConnectedThread_Start");
        try
        {
          BxlService.this.inputStream = socket.getInputStream();
          BxlService.this.outputStream = socket.getOutputStream();
        } catch (IOException e) {
          Log.e("BXLSERVICE", "ConnectedThread exception: " + e.toString());
          BxlService.this.connected = false;
        }
      }

        /**
         * Streams are assigned even when one of them could not be opened, in which case the field
         * becomes null.
         */
        public ConnectedThread(BluetoothSocket socket)
      {
        DebugLog.logger.log("BXLSERVICE","ConnectedThread_Start");
        InputStream tmpIn = null;
        OutputStream tmpOut = null;

        // Get the BluetoothSocket input and output streams
        try {
          tmpIn = socket.getInputStream();
          tmpOut = socket.getOutputStream();
        } catch (IOException e) {
          e.printStackTrace();
          BxlService.this.connected = false;
        }

        BxlService.this.inputStream = tmpIn;
        BxlService.this.outputStream = tmpOut;
      }

        /**
         * Writes and flushes one array. An IOException marks the link down and returns 402, which
         * callers treat as the signal to tear both threads down.
         */
        public int writeData(byte[] out)
        {
          try
          {
            BxlService.this.outputStream.write(out);
            BxlService.this.outputStream.flush();
          } catch (IOException e) {
            e.printStackTrace();
            BxlService.this.connected = false;
            DebugLog.logger.log("BXLSERVICE","Data Write IOException..");
            return 402;
          }
          return 0;
        }

        /**
         * readSize tracks how many bytes of recvBuffer belong to the reply being assembled. It
         * lives only in this loop, so it starts again at 0 when a new thread starts.
         */
        @Override
        public void run()
        {
          DebugLog.logger.log("BXLSERVICE","ConnectedThread Run Starated");
         int readSize = 0;
          try
          {
            while (!BxlService.this.stopRequested) {
              DebugLog.logger.log("BXLSERVICE","ConnectedThread(StandBYGet_message)");
              // Reads at most 1024 bytes, the size of readBuffer. A result of −1 means end of
              // stream and is turned into an IOException to leave the loop.
              BxlService.this.readCount = BxlService.this.inputStream.read(BxlService.this.readBuffer, 0, 1024);
              if (BxlService.this.readCount < 0) {
                throw new IOException("End of stream");
              }
              DebugLog.logger.log("BXLSERVICE","ConnectedThread(Get_throw away message)");
              // Incoming bytes are kept either way; this flag only affects logging here.
              if (BxlService.discardIncoming) {
                DebugLog.logger.log("BXLSERVICE","throw away message");
              }

              // If the new read would overflow the 3074-byte recvBuffer, the partial reply is
              // dropped and the new bytes start at index 0.
              if (readSize + BxlService.this.readCount > BxlService.this.recvBuffer.length) {
                DebugLog.logger.log("BXLSERVICE","receive buffer full, dropping " + readSize + " bytes");
                readSize = 0;
              }

              for (int i = 0; i < BxlService.this.readCount; ++i) {
                BxlService.this.recvBuffer[(readSize + i)] = BxlService.this.readBuffer[i];
              }

              readSize += BxlService.this.readCount;
              if (BxlService.this.verbose) {
                DebugLog.logger.log("BXLSERVICE","Recv Ok : "+  BxlService.this.readCount + " " + readSize);

                for (int i = 0; i < readSize; ++i) {
                  BxlService.this.toHexChars(BxlService.this.recvBuffer[i], this.hex);
                  DebugLog.logger.log("BXLSERVICE"," recvBuffer[" + i + "] = Dec: " + BxlService.this.recvBuffer[i] + " ,Hex :0x" + this.hex[0] + this.hex[1]);
                }
              }

              // The branches are separate ifs, not else-ifs. For msgType 11, the switch to 1
              // happens after the msgType 1 test has already run, so the same bytes are not judged
              // twice.
              if (BxlService.this.msgType == 0) {
                if (BxlService.this.verbose) {
                	DebugLog.logger.log("BXLSERVICE","MsgType == 0");
                }
                if (readSize >= 1) {
                	DebugLog.logger.log("BXLSERVICE","asembly message ok");
                  BxlService.this.readCount = readSize;
                  BxlService.discardIncoming = true;
                  readSize = 0;
                }
              }
              if (BxlService.this.msgType == 1) {
                if (BxlService.this.verbose) {
                	DebugLog.logger.log("BXLSERVICE","MsgType == 1");
                }
                if (readSize >= 4) {
                	DebugLog.logger.log("BXLSERVICE","asembly message ok");
                  BxlService.this.readCount = readSize;
                  BxlService.discardIncoming = true;
                  readSize = 0;
                }
              }
              if (BxlService.this.msgType == 2) {
                if (BxlService.this.verbose) {
                	DebugLog.logger.log("BXLSERVICE","MsgType == 2");
                }
                // A status frame must begin with 2, have a type byte of 65–71 and 49 as its third
                // byte, and end with 3, 13, 10. parseReceived accepts only types up to 70, so a
                // type 71 frame is consumed but only clears the status blocks.
                if ((readSize >= 3) && (BxlService.this.recvBuffer[(readSize - 3)] == 3) && (BxlService.this.recvBuffer[(readSize - 2)] == 13) && (BxlService.this.recvBuffer[(readSize - 1)] == 10) && (BxlService.this.recvBuffer[0] == 2) && (BxlService.this.recvBuffer[2] == 49) && ((BxlService.this.recvBuffer[1] == 65) || (BxlService.this.recvBuffer[1] == 66) || (BxlService.this.recvBuffer[1] == 67) || (BxlService.this.recvBuffer[1] == 68) || (BxlService.this.recvBuffer[1] == 69) || (BxlService.this.recvBuffer[1] == 70) || (BxlService.this.recvBuffer[1] == 71))) {
                  BxlService.this.readCount = readSize;
                  BxlService.this.parseReceived(BxlService.this.recvBuffer, BxlService.this.readCount);
                  BxlService.this.readCount = 0;
                  readSize = 0;
                }
              }
              if (BxlService.this.msgType == 3) {
                if (BxlService.this.verbose) {
                	DebugLog.logger.log("BXLSERVICE","MsgType == 3");
                }
                if (readSize >= 5) {
                	DebugLog.logger.log("BXLSERVICE","asembly message ok");
                  BxlService.this.readCount = readSize;
                  BxlService.discardIncoming = true;
                  readSize = 0;
                }
              }
              // After eleven bytes the mode falls back to 1, so following replies complete at four
              // bytes.
              if (BxlService.this.msgType == 11) {
                if (BxlService.this.verbose) {
                	DebugLog.logger.log("BXLSERVICE","MsgType == 11");
                }
                if (readSize >= 11) {
                	DebugLog.logger.log("BXLSERVICE","asembly message ok");
                  BxlService.this.readCount = readSize;
                  BxlService.discardIncoming = true;
                  BxlService.this.msgType = 1;
                  readSize = 0;
                }
              }
            }
          } catch (IOException e) {
            // Any read failure, including the stream closed by closeConnection, ends the loop and
            // marks the link down.
            e.printStackTrace();
            DebugLog.logger.log("BXLSERVICE","ConnectedThread IOException.."+e.toString());
            BxlService.this.connected = false;
          }
        }

        /**
         * Closes both shared streams and then the socket that matches connectionType, setting each
         * field to null. An IOException partway through leaves the remaining fields open.
         */
        public void closeConnection()
        {
          try {
        	  DebugLog.logger.log("BXLSERVICE","ConnectedThread close socket");
        	  BxlService.this.connected = false;
      		if(BxlService.this.inputStream!=null){
    		 BxlService.this.inputStream.close();
      		BxlService.this.inputStream=null;
      	}
          if(BxlService.this.outputStream!=null){
        	  BxlService.this.outputStream.close();
        	  BxlService.this.outputStream=null;
        }
            if(BxlService.this.connectionType == 1){
            	if (BxlService.this.bluetoothSocket != null) {
            		DebugLog.logger.log("BXLSERVICE","BluetoothSocket close");
            		BxlService.this.bluetoothSocket.close();
            		BxlService.this.bluetoothSocket = null;
            	}
            }else{
            	if (BxlService.this.wifiSocket!= null) {
            		BxlService.this.wifiSocket.close();
            		BxlService.this.wifiSocket = null;
            	}
            }
          }catch (IOException e) {
            e.printStackTrace();
            Log.e("BXLSERVICE", "ConnectedThread.cancel(): close exception: " + e.toString());
          }
        }

    }

    /**
     * Resets all three status blocks and flags, then fills them from a status frame. The type byte
     * at index 1 selects the layout. Types 65, 66 and 68 copy bytes from index 5 into block A, B
     * or C. Types 67 and 69 split at the first byte 28 into two blocks. Type 70 splits at two 28
     * bytes into A, B and C.
     */
    private void parseReceived(byte[] stringBuffer, int count) {
        for (int i = 0; i < this.statusBlockA.length; ++i) {
            this.statusBlockA[i] = 0;
        }
    	this.hasBlockA = 0;
        for (int i = 0; i < this.statusBlockB.length; ++i) {
            this.statusBlockB[i] = 0;
        }
        this.hasBlockB = 0;
        for (int i = 0; i < this.statusBlockC.length; ++i) {
            this.statusBlockC[i] = 0;
        }
        this.hasBlockC = 0;
        // Invalid frames still leave the blocks cleared and every flag 0, because the reset
        // happens before this check.
        if ((count < 3) || (stringBuffer[0] != 2) || (65 > stringBuffer[1]) || (stringBuffer[1] > 70) || (stringBuffer[2] != 49) || (stringBuffer[count - 3] != (END_MARKER[0])) || (stringBuffer[count - 2] != (END_MARKER[1])) || (stringBuffer[count - 1] != (END_MARKER[2]))) {
            return;
        }
        // After validation, this test matches only type 65. Its payload is count − 8 bytes from
        // index 5, so indices 3 and 4 are not copied.
        if (stringBuffer[1] <= 65) {
            byte[] receive = this.statusBlockA;
            for (int i = 0; i < count - 3 - 5 && i < receive.length; ++i) {
                receive[i] = stringBuffer[(5 + i)];
            }
            this.hasBlockA = 1;
            return;
        }
        byte[] receive;
        if (stringBuffer[1] <= 66) {
            receive = this.statusBlockB;
            for (int i = 0; i < count - 3 - 5 && i < receive.length; ++i) {
                receive[i] = stringBuffer[(5 + i)];
            }
            this.hasBlockB = 1;

            return;
        }if (stringBuffer[1] <= 67) {
            int endPos = 0;
            int startPos = 0;
            int length = 0;
            int i = 6;
            // The scan starts at index 6, so bytes 3–5 are skipped. Setting i to count stops at
            // the first separator. If none is found, both lengths stay 0 and both blocks are
            // flagged with no data.
            while (i < count) {
              if (stringBuffer[i] == 28) {
                endPos = i - 6;
                startPos = i + 1;
                length = count - 3 - startPos;
                i = count;
              }
              i++;
            }
            for (i = 0; i < endPos && i < this.statusBlockA.length; ++i) {
              this.statusBlockA[i] = stringBuffer[(6 + i)];
            }
            this.hasBlockA = 1;
            for (i = 0; i < length && i < this.statusBlockB.length; ++i) {
              this.statusBlockB[i] = stringBuffer[(startPos + i)];
            }
            this.hasBlockB = 1;
        } else if (stringBuffer[1] <= 68) {
            receive = this.statusBlockC;
            for (int i = 0; i < count - 3 - 5 && i < receive.length; ++i) {
              receive[i] = stringBuffer[(5 + i)];
            }
            this.hasBlockC = 1;
        } else if (stringBuffer[1] <= 69) {
            int endPos = 0;
            int startPos = 0;
            int length = 0;
            int i = 6;
            while (i < count) {
              if (stringBuffer[i] == 28) {
                endPos = i - 6;
                startPos = i + 1;
                length = count - 3 - startPos;
                i = count;
              }
              i++;
            }
            for (i = 0; i < endPos && i < this.statusBlockB.length; ++i) {
              this.statusBlockB[i] = stringBuffer[(6 + i)];
            }
            this.hasBlockB = 1;
            for (i = 0; i < length && i < this.statusBlockC.length; ++i) {
              this.statusBlockC[i] = stringBuffer[(startPos + i)];
            }
            this.hasBlockC = 1;
        } else if (stringBuffer[1] <= 70) {
            int endPos1 = 0;
            int endPos2 = 0;
            int endPos3 = 0;
            int startPos1 = 0;
            int startPos2 = 0;
            int i = 6;
            while (i < count) {
              if (stringBuffer[i] == 28) {
                endPos1 = i - 6;
                startPos1 = i + 1;
                i = count;
              }
              i++;
            }
            i = startPos1;
            while (i < count) {
              if (stringBuffer[i] == 28) {
                endPos2 = i - startPos1;
                startPos2 = i + 1;
                endPos3 = count - 3 - startPos2;
                i = count;
              }
              i++;
            }
            // These copies have no 200-byte bound. An oversized section throws here, and all three
            // flags are cleared, although any bytes already copied remain in the blocks.
            try {
              for (i = 0; i < endPos1; ++i) {
                this.statusBlockA[i] = stringBuffer[(6 + i)];
              }
              this.hasBlockA = 1;
              for (i = 0; i < endPos2; ++i) {
                this.statusBlockB[i] = stringBuffer[(startPos1 + i)];
              }
              this.hasBlockB = 1;
              for (i = 0; i < endPos3; ++i)
                this.statusBlockC[i] = stringBuffer[(startPos2 + i)];
            } catch (ArrayIndexOutOfBoundsException e) {
              DebugLog.logger.log("BXLSERVICE",e.toString());
              this.hasBlockA = 0;
              this.hasBlockB = 0;
              this.hasBlockC = 0;
              return;
            }
            this.hasBlockC = 1;
        }
    }
    
    /**
     * Maps a draw from nextInt(32767), which gives 0–32766, into lowerRange..upperRange by taking
     * it modulo the span and adding lowerRange. For (0, 300) the result is 0–300. A new Random is
     * created on every call.
     */
    private int randomInt(int lowerRange, int upperRange) {
    	Random rn = new Random();
    	int n = 32767;
    	int i = rn.nextInt(n);
    	if (i < 0) {
    		i *= -1;
    	}
    	
    	int value = i % (upperRange - lowerRange +1);
    	value += lowerRange;
    	return value;
    	
    }
    
    /**
     * Copies one of the three 3-byte alignment commands into command for values 0, 1 and 2. Any
     * other value returns 201 and writes nothing.
     */
    private int buildAlignCommand(int align, byte[] command) {
        switch (align) {
        case 0 :
            for (int i = 0; i < (ALIGN_LEFT).length; ++i) {
                command[i] = ALIGN_LEFT[i];
            }
            break;
        case 1 :
            for (int i = 0; i < (ALIGN_CENTER).length; ++i) {
                command[i] = ALIGN_CENTER[i];
            }
            break;
        case 2 :
            for (int i = 0; i < (ALIGN_RIGHT).length; ++i) {
                command[i] = ALIGN_RIGHT[i];
            }
            break;
        default :
            return 201;
        }
        return 0;
    }

  /**
   * Reconnects if needed, prints with the locale-derived encodingName, and on WiFi without
   * keepAlive closes the link afterwards. The 401 failure return happens before printerStatus or
   * the arguments are checked.
   */
  public int printText(String sData, int alignment, int font, int intensity) {
    int bxlRet = 0;

    if ((!(this.connected)) && 
      (reconnect() != 0)) {
      if (this.lastCode == 604) {
            discardIncoming = false;
        this.msgType = 2;
      }
      return 401;
    }
    bxlRet = printTextWithEncoding(sData, alignment, font, intensity,encodingName);
    
    if (this.connectionType == 2) {
      if (this.keepAlive == false) {
        disconnect(0);
      }
    }
    return bxlRet;
  }

  /**
   * Builds one message and writes it. It does not connect on its own, so it relies on a link
   * already opened, as printText arranges. It returns 201 for an invalid alignment, font or
   * intensity, printerStatus when that is nonzero, and otherwise the result of writeBytes.
   */
  public int printTextWithEncoding(String sData, int alignment, int font, int intensity, String encodingType) {
    byte[] dataBuffer = new byte[128];
    byte[] alignCommand = new byte[3];
    byte[] fontCommand = new byte[14];
    byte[] intensityCommand = new byte[3];

    ByteBuffer byteBuffer = null;
    byte[] msgBuffer = null;
    byte[] myData = null;
    int bxlRet[] = new int[1];

    DebugLog.logger.log("BXLSERVICE","PrintText");

    if (this.printerStatus != 0) {
      DebugLog.logger.log("BXLSERVICE","PrintText_Printer status fail : ");
      return this.printerStatus;
    }

    bxlRet[0] = 0;
    if (this.lastCode == 604) {
		discardIncoming = false;
      this.msgType = 2;
    }

    // The leading packet is built before the arguments are checked, so an invalid argument still
    // uses up one random packet.
    int dataLength = buildStatusPacket(dataBuffer);

    // Checks run in order: alignment, then font, then intensity. The first invalid argument
    // returns 201 before any text is encoded.
    bxlRet[0] = buildAlignCommand(alignment, alignCommand);
    if (201 == bxlRet[0]) {
      if (this.lastCode == 604) {
        discardIncoming = false;
        this.msgType = 2;
      }
      return 201;
    }
    bxlRet[0] = buildFontCommand(font, fontCommand);
    if (201 == bxlRet[0]) {
      if (this.lastCode == 604) {
        discardIncoming = false;
        this.msgType = 2;
      }
      return 201;
    }
    bxlRet[0] = buildCommand(intensity, intensityCommand);
    if (201 == bxlRet[0]) {
      if (this.lastCode == 604) {
        discardIncoming = false;
        this.msgType = 2;
      }
      return 201;
    }
    Charset charset ;
  	try {
  		// The twenty listed names use the bundled Charset classes. Any other name, such as the EUC
  		// or BIG5 names from getCharsetName, goes through String.getBytes(String), and the encoded
  		// result is decoded back only for logging.
  		if(encodingType.equals("Cp437")){
  			 charset = new Cp437Codec();
  			 myData = sData.getBytes(charset);
  			 String sDatas = new String(myData, charset);
  			 DebugLog.logger.log("BXLSERVICE","encodedString: " + sDatas);
  		 }else if(encodingType.equals("Cp737")){
  			 charset = new Cp737Codec();
  			 myData = sData.getBytes(charset);
  			String sDatas = new String(myData, charset);
  			 DebugLog.logger.log("BXLSERVICE","encodedString: " + sDatas);
  		 }else if(encodingType.equals("Cp775")){
  			 charset = new Cp775Codec();
  			myData = sData.getBytes(charset);
  			String sDatas = new String(myData, charset);
  			 DebugLog.logger.log("BXLSERVICE","encodedString: " + sDatas);
  		 }else if(encodingType.equals("Cp850")){
  			 charset = new Cp850Codec();
  			myData = sData.getBytes(charset);
  			String sDatas = new String(myData, charset);
  			 DebugLog.logger.log("BXLSERVICE","encodedString: " + sDatas);
  		 }else if(encodingType.equals("Cp852")){
  			 charset = new Cp852Codec();
  			myData = sData.getBytes(charset);
  			String sDatas = new String(myData, charset);
  			 DebugLog.logger.log("BXLSERVICE","encodedString: " + sDatas);
  		 }else if(encodingType.equals("Cp855")){
  			 charset = new Cp855Codec();
  			myData = sData.getBytes(charset);
  			String sDatas = new String(myData, charset);
  			 DebugLog.logger.log("BXLSERVICE","encodedString: " + sDatas);
  		 }else if(encodingType.equals("Cp857")){
  			 charset = new Cp857Codec();
  			myData = sData.getBytes(charset);
  			String sDatas = new String(myData, charset);
  			 DebugLog.logger.log("BXLSERVICE","encodedString: " + sDatas);
  		 }else if(encodingType.equals("Cp860")){
  			 charset = new Cp860Codec();
  			myData = sData.getBytes(charset);
  			String sDatas = new String(myData, charset);
  			 DebugLog.logger.log("BXLSERVICE","encodedString: " + sDatas);
  		 }else if(encodingType.equals("Cp862")){
  			 charset = new Cp862Codec();
  			myData = sData.getBytes(charset);
  			String sDatas = new String(myData, charset);
  			 DebugLog.logger.log("BXLSERVICE","encodedString: " + sDatas);
  		 }else if(encodingType.equals("Cp863")){
  			 charset = new Cp863Codec();
  			myData = sData.getBytes(charset);
  			String sDatas = new String(myData, charset);
  			 DebugLog.logger.log("BXLSERVICE","encodedString: " + sDatas);
  		 }else if(encodingType.equals("Cp864")){
  			 charset = new Cp864Codec();
  			myData = sData.getBytes(charset);
  			String sDatas = new String(myData, charset);
  			 DebugLog.logger.log("BXLSERVICE","encodedString: " + sDatas);
  		 }else if(encodingType.equals("Cp865")){
  			 charset = new Cp865Codec();
  			myData = sData.getBytes(charset);
  			String sDatas = new String(myData, charset);
  			 DebugLog.logger.log("BXLSERVICE","encodedString: " + sDatas);
  		 }else if(encodingType.equals("Cp866")){
  			 charset = new Cp866Codec();
  			myData = sData.getBytes(charset);
  			String sDatas = new String(myData, charset);
  			 DebugLog.logger.log("BXLSERVICE","encodedString: " + sDatas);
  		 }else if(encodingType.equals("windows-1251")){
  			 charset = new Windows1251Codec();
  			myData = sData.getBytes(charset);
  			String sDatas = new String(myData, charset);
  			 DebugLog.logger.log("BXLSERVICE","encodedString: " + sDatas);
  		 }else if(encodingType.equals("windows-1252")){
  			 charset = new Windows1252Codec();
  			myData = sData.getBytes(charset);
  			String sDatas = new String(myData, charset);
  			 DebugLog.logger.log("BXLSERVICE","encodedString: " + sDatas);
  		 }else if(encodingType.equals("windows-1253")){
  			 charset = new Windows1253Codec();
  			myData = sData.getBytes(charset);
  			String sDatas = new String(myData, charset);
  			 DebugLog.logger.log("BXLSERVICE","encodedString: " + sDatas);
  		 }else if(encodingType.equals("windows-1254")){
  			 charset = new Windows1254Codec();
  			myData = sData.getBytes(charset);
  			String sDatas = new String(myData, charset);
  			 DebugLog.logger.log("BXLSERVICE","encodedString: " + sDatas);
  		 }else if(encodingType.equals("windows-1255")){
  			 charset = new Windows1255Codec();
  			myData = sData.getBytes(charset);
  			String sDatas = new String(myData, charset);
  			 DebugLog.logger.log("BXLSERVICE","encodedString: " + sDatas);
  		 }else if(encodingType.equals("windows-1256")){
  			 charset = new Windows1256Codec();
  			myData = sData.getBytes(charset);
  			String sDatas = new String(myData, charset);
  			 DebugLog.logger.log("BXLSERVICE","encodedString: " + sDatas);
  		 }else if(encodingType.equals("windows-1257")){
  			 charset = new Windows1257Codec();
  				myData = sData.getBytes(charset);
  				String sDatas = new String(myData, charset);
  			 DebugLog.logger.log("BXLSERVICE","encodedString: " + sDatas);
  		 }else if(encodingType.equals("windows-1258")){
  			 charset = new Windows1258Codec();
 			myData = sData.getBytes(charset);
 			String sDatas = new String(myData, charset);
 			 DebugLog.logger.log("BXLSERVICE","encodedString: " + sDatas);
  		 }else{
  			 myData = sData.getBytes(encodingType);
  			 String sDatas = new String(myData, encodingType);
  			 DebugLog.logger.log("BXLSERVICE","encodedString: " + sDatas);
  		 }
  	   } catch (NullPointerException e) {
  			e.printStackTrace();
  			// A null encodingType, or a name the platform does not know, falls back to the
  			// platform default charset instead of failing.
  			myData = sData.getBytes();
  	   } catch (UnsupportedEncodingException e) {
  			e.printStackTrace();
  			myData = sData.getBytes();
  		}
    // The size is the leading packet plus 14 font bytes, 3 alignment bytes, 3 size bytes, the
    // text, and 1 trailing byte. For example, a 19-size packet (25 bytes) with 5 text bytes gives
    // 25 + 14 + 3 + 3 + 5 + 1 = 51.
    byteBuffer = ByteBuffer.allocate(alignCommand.length + dataLength + fontCommand.length + intensityCommand.length + myData.length + 1);
    msgBuffer = byteBuffer.array();

    for (int i = 0; i < msgBuffer.length; ++i) {
      msgBuffer[i] = 0;
    }
    // The bytes are laid out in the order packet, font, alignment, size, text. This differs from
    // the order of terms in the size sum, but the total length is the same.
    for (int i = 0; i < dataLength; ++i) {
      msgBuffer[i] = dataBuffer[i];
    }
    for (int i = 0; i < fontCommand.length; ++i) {
      msgBuffer[(dataLength + i)] = fontCommand[i];
    }
    for (int i = 0; i < alignCommand.length; ++i) {
      msgBuffer[(fontCommand.length + dataLength + i)] = alignCommand[i];
    }
    for (int i = 0; i < intensityCommand.length; ++i) {
      msgBuffer[(fontCommand.length + dataLength + alignCommand.length + i)] = intensityCommand[i];
    }
    for (int i = 0; i < myData.length; ++i) {
      msgBuffer[(fontCommand.length + dataLength + alignCommand.length + 
        intensityCommand.length + i)] = myData[i];
    }
    // The last byte is left as zero, so each message ends with one 0x00 after the text.
    msgBuffer[(msgBuffer.length - 1)] = 0x0;

    discardIncoming = true;
    this.readCount = 0;
    	bxlRet[0] = writeBytes(byteBuffer.array());
    	byteBuffer.clear();
    // A failed write tears down both threads in the same interrupt, flag, sleep, close order as
    // lineFeed, so the next print reconnects.
    if (bxlRet[0] == 402) {
      DebugLog.logger.log("BXLSERVICE","PrintText_write_ERROR");
      this.connected = false;
      if (this.connectThread != null) {
        this.connectThread.closeSocket();
        this.connectThread = null;
      }
      if (this.connectedThread != null) {
        this.connectedThread.interrupt();
        this.stopRequested = true;
        SystemClock.sleep(100L);
        this.connectedThread.closeConnection();
        this.connectedThread = null;
      }
      DebugLog.logger.log("BXLSERVICE","PrintText_Unable to write; closed the socket and get out");
    }

    if (this.lastCode == 604) {
      discardIncoming = false;
      this.msgType = 2;
    }

    return bxlRet[0];
  }

  /**
   * Returns 0 when a Bluetooth link is up and 401 otherwise. It refuses while a WiFi link is
   * recorded. It also records connectionType 1 only on success, so reconnect can repeat this call
   * later.
   */
  public synchronized int connectBluetooth(){
	  	DebugLog.setup(null, 4);
	  	DebugLog.logger.log("BXLSERVICE","Bluetooth connect");

	    if (this.connectionType == 2)
	    {
	      DebugLog.logger.log("BXLSERVICE","fail : Opened Connection of the WiFi_TCP ");
	      return 401;
	    }
 	    // Any previous connect or read thread is shut down first, so that only one ConnectedThread
 	    // ever reads the shared streams.
 	    if (this.connectThread != null) {
	      this.connectThread.closeSocket();
	      this.connectThread = null;
	    }
	    if (this.connectedThread != null) {
	      this.connectedThread.interrupt(); //interrupt if it is running
	      this.stopRequested = true;
	      SystemClock.sleep(100);
	      this.connectedThread.closeConnection();
	      this.connectedThread = null;
	    }

	      this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	      if (null == this.bluetoothAdapter) {
	    	  DebugLog.logger.log("BXLSERVICE","Device does not support Bluetooth");
	        // Clearing connectionType when the adapter is missing or off makes later reconnect
	        // calls return 401 without trying again.
	        this.connectionType = 0;
	        return 401;
	      }
	      if (false == this.bluetoothAdapter.isEnabled()) {
	    	  DebugLog.logger.log("BXLSERVICE","Bluetooth is disable...trun on bluetooth.");
	        this.connectionType = 0;
	         return 401;
	      }
	      Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
	      if (pairedDevices.size() > 0) {
	        for (BluetoothDevice device : pairedDevices) {
	          // Only bonded devices whose address starts with one of these three prefixes are
	          // tried. Every path inside this branch returns, so only the first matching device is
	          // ever attempted.
	          if ((device.getAddress().startsWith("00:06"))||(device.getAddress().startsWith("00:19"))||(device.getAddress().startsWith("74:F0")) ) {
	            DebugLog.logger.log("BXLSERVICE","Bluetooth ConnectThread new ConnectThread(device)...");
	            this.connectThread = new ConnectThread(device);
	            this.connectThread.setDaemon(true);
	            this.connectThread.start();
	              // The thread is polled every 10 ms for 499 passes, about 5 seconds. A finished
	              // thread with a non-null socket means success, and a finished thread with a null
	              // socket means failure.
	              for (int i = 1; i < 500; ++i) {
	                SystemClock.sleep(10);
	                // The reader thread is started only after connect() has finished, with
	                // stopRequested cleared so that its loop runs.
	                if ((!(this.connectThread.isAlive())) && (this.bluetoothSocket != null)) {
	                  DebugLog.logger.log("BXLSERVICE","Bluetooth connect success");
	                  this.readCount = 0;
	                  this.stopRequested = false;
	                  this.connectedThread = new ConnectedThread(this.bluetoothSocket);
	                  this.connectedThread.setDaemon(true);
	                  this.connectedThread.start();
	                  this.connected = true;
	                  this.connectionType = 1;
	                  return 0;
	                }
	                 if ((!(this.connectThread.isAlive())) && (this.bluetoothSocket == null)) {
	                    DebugLog.logger.log("BXLSERVICE","Bluetooth connect exception");
	                    return 401;
	                  }
	                  if (verbose)
	                    DebugLog.logger.log("BXLSERVICE","Bluetooth connect waiting...." + i * 10 + "msec");
	              }
	          	// On timeout the connect thread may still be blocked; closeSocket closes the
	          	// socket chosen by connectionType and the thread reference is dropped.
	          	DebugLog.logger.log("BXLSERVICE","Bluetooth connect timeout");
      		if (this.connectThread != null) {
    	      this.connectThread.closeSocket();
    	      this.connectThread = null;
    	    }
      			return 401;
	          }
	        }
	      }
	      // Also reached when there are no bonded devices or none matches the prefixes.
	      DebugLog.logger.log("BXLSERVICE","Bluetooth does not exist");
	      return 401;
  }

  /**
   * Returns 0 when the TCP link is up and 401 otherwise. The address and port are stored only on
   * success, which lets reconnect and the non-keepAlive print path reopen the same printer.
   */
  public synchronized int connectWifi( String address, int port){
	  	DebugLog.setup(null, 4);
	  	DebugLog.logger.log("BXLSERVICE","Wifi connect");
	    if (this.connectThread != null) {
	      this.connectThread.closeSocket();
	      this.connectThread = null;
	    }
	    // Unlike the Bluetooth path, there is no sleep between stopping the reader and closing its
	    // streams.
	    if (this.connectedThread != null) {
	      this.connectedThread.interrupt(); //interrupt if it is running
	      this.stopRequested = true;
	      this.connectedThread.closeConnection();
	      this.connectedThread = null;
	    }

	    // This check runs after the old threads are already torn down, so a recorded Bluetooth
	    // link is closed even though 401 is returned.
	    if (this.connectionType == 1)
	    {
	      DebugLog.logger.log("BXLSERVICE","fail : Opened Connection of the BlueTooth ");
	      return 401;
	    }
		    // The constructor opens the socket right here, and the thread is never started; only
		    // wifiSocket is used afterwards.
		    this.connectThread = new ConnectThread(address, port);
		    this.connectThread.setDaemon(true);
	      if(this.wifiSocket==null ){
	    	  DebugLog.logger.log("BXLSERVICE","WiFi Connetion Error_Connect(String BtAddr)");
	    	return  401;
	      }else{
				DebugLog.logger.log("BXLSERVICE","WiFi connect success");
		        this.readCount = 0;
		        this.stopRequested = false;
		        this.connectedThread = new ConnectedThread(this.wifiSocket);
		        this.connectedThread.setDaemon(true);
		        this.stopRequested = false;
		        this.connectedThread.start();

		        // Calling setDaemon on a thread that has already started throws
		        // IllegalThreadStateException, which is caught and logged here.
		        try {
		          this.connectedThread.setDaemon(true);
		        } catch (IllegalThreadStateException e) {
		          e.printStackTrace();
		          DebugLog.logger.log("BXLSERVICE",this.connectedThread.getState().toString());
		        }
		        // WiFi sets connected only after the reader is running, so print calls made
		        // afterwards do not trigger a reconnect.
		        this.connected = true;
		        this.connectionType = 2;
		        this.wifiAddress=address;
		        this.wifiPort=port;
		        return 0;
	      }
      }

	 /**
	  * Saves the arguments for reconnect and opens a UsbConnection that writes its input into the
	  * shared recvBuffer. Returns 0 and records type 3 on success. On failure it drops the
	  * connection object and returns 401, leaving connectionType unchanged.
	  */
	 public int connectUsb( UsbManager usbManager, Activity activity, Handler handler, int deviceIndex) {
	   DebugLog.setup(activity, 3);
	   this.usbManager = usbManager;
	   this.activity = activity;
	   this.handler = handler;
	   this.usbDeviceIndex = deviceIndex; 
	   this.usbConnection = new UsbConnection(usbManager, activity, handler,recvBuffer, deviceIndex);
	   if(usbConnection.connect())
	   {
	     connectionType = 3; 
	     connected = true;   
	     return 0;
	   }
	   this.usbConnection = null;
	   return 401;
	 }
	 
 /**
  * Stops the reader and closes the socket link after an optional wait, and returns 0. For USB it
  * returns 103 with nothing closed. On Bluetooth it adds 100 ms pauses between steps.
  */
 public int disconnect(int sleeptime) {
    DebugLog.logger.log("BXLSERVICE","Bluetooth disconnect");
    this.stopRequested = true;
    this.keepAlive = false;

      // stopRequested and keepAlive have already been changed by this point, even on the USB path.
      if (this.connectionType == 3) {
        return 103;
    }   
    DebugLog.logger.log("BXLSERVICE","Bluetooth disconnect : sleep= " + sleeptime);
    if(this.connectionType ==1)pause(100);
    try {
      // A positive sleeptime gives the printer time to take data already sent before the streams
      // close; 0 skips the wait.
      if (0 < sleeptime)
        Thread.sleep(sleeptime);
    } catch (InterruptedException e) {
      e.printStackTrace();
      DebugLog.logger.log("BXLSERVICE",e.getMessage());
    }
    // The reader is stopped and its streams closed before the connect thread's socket is closed.
    if (this.connectedThread != null) {
      this.connectedThread.interrupt();
      this.stopRequested = true;
      if(this.connectionType ==1)pause(100);
      this.connectedThread.closeConnection();
      this.connectedThread = null;
    }
    if (this.connectThread != null) {
      this.connectThread.interrupt();
      if(this.connectionType ==1)pause(100);
      this.connectThread.closeSocket();
      this.connectThread = null;
    }
    if(this.connectionType ==1)pause(100);
    // WiFi keeps connectionType 2 so that the next print can reconnect by address. Bluetooth and
    // no-link states reset it to 0, and reconnect cannot reopen them.
    if(this.connectionType !=2){this.connectionType=0;}
    return 0;
 }

   /**
    * Writes the two lowercase hex digits of one byte into hexChars[0] and hexChars[1], which must
    * hold at least two chars. For example, 0xAB gives 'a','b', and 0x0F gives '0','f'.
    */
   public void toHexChars(byte data, char[] hexChars)
   {
     int v = 0;
     int h = 0;
     int l = 0;

     // Masking with 0xFF treats the byte as 0–255, so a negative byte such as −1 becomes 255 and
     // prints as "ff".
     v = data & 0xFF;
     h = (byte)(v / 16);
     l = (byte)(v % 16);

     // Digits below 10 are offset from '0' (48), and digits 10–15 from 'a' (97).
     if (h < 10) {
       h += 48;
       hexChars[0] = (char)h;
     } else {
       h -= 10;
       h += 97;
       hexChars[0] = (char)h;
     }

     if (l < 10) {
       l += 48;
       hexChars[1] = (char)l;
     } else {
       l -= 10;
       l += 97;
       hexChars[1] = (char)l;
     }
   }
}
