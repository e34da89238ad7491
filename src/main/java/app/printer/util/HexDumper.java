package app.printer.util;

public class HexDumper {
  public static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6',
      '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

 /**
  * Returns a hexadecimal ASCII char for the four least-significant bits
  * of the input integer.
  * 
  * @param val
  * @return ASCII character for <code>val & 0x0f</code>
  */
 public static char hexChar(int val) {
     return HEX_DIGITS[val & 0x0F];
 }

 /**
  * Encodes an array of <code>bytes</code> as a formatted hex dump.
  * 
  * @param data
  *          Byte data buffer to dump.
  *          <code>null</code> reference returns <code>""</code> (empty
  *          string).
  * @return multi-line formatted hex dump
  */
 public static String toHex(byte[] data) {
     if (data == null || data.length == 0)
         return "";

    return hexDump(data, 0, data.length, true);
 }

 /**
  * Encodes an array of <code>bytes</code> as hex ASCII in a formatted hex
  * dump, including line numbers, hex byte values, and subsequent ASCII character
  * representations.
  * 
  * Uses defaults of "with offset" and "with character gloss".
  * 
  * @param data
  * @param off
  * @param end
  * @param includeSpace
  * @return multi-line formatted hex dump
  */
 public static String hexDump(byte[] data, int off, int end,
                              boolean includeSpace) {
   return hexDumpFormatted(data, off, end, includeSpace, true, true, 0);
 }

/**
* Encodes an array of <code>bytes</code> as hex ASCII in a formatted hex
* dump. Also, you can specify options for glossary (ASCII
* gloss) and margin (line numbers). 
* 
* @param data
* @param start offset into the data
* @param end offset
* @param includeSpace Set <code>true</code> to include spaces in hex dump, <code>false</code> for contiguous hex characters
* @param includeGloss Set <code>true</code> to include ASCII character gloss, in form <offset: hex gloss ; ASCII gloss>
* @param includeOffset Set <code>true</code> to include a decimal line counter in far left margin
* @param startOffset Start the left line counter at this integer value
* @return multi-line string containing (optionally formatted) ASCII hex dump of the input
*/
  public static String hexDumpFormatted(byte[] data, int start, int end,
                                        boolean includeSpace, boolean includeGloss, boolean includeOffset,
                                        int startOffset) 
  {
    if (data == null || data.length == 0)
      return "";
    
    // One extra loop pass is allowed for a partial last row. The start < end test stops an empty
    // row when the length is a multiple of 16.
    int hexLineNum = ((end - start) / 16);
    int eachIter = 6 + (includeSpace ? 48 : 32);
    StringBuffer lineBuf = new StringBuffer(eachIter);
    StringBuffer gloss = new StringBuffer();
    String ret = "";

    // The line counter counts rows, not byte offsets, and wraps every 10000.
    int offsetVal = (startOffset < 0 ? 0 : startOffset % 10000); // counter shown with 4 decimal digits
    int offsetControlInt;

    for (int i = 0; i <= hexLineNum && start < end; i++) {

      lineBuf.delete(0, lineBuf.length());        
      gloss.delete(0,gloss.length());

      /********************* APPEND THE ROW OFFSET VALUE **********/
      if (includeOffset) {
        lineBuf.append("0000: ");

        offsetControlInt = offsetVal;
        // Example: offsetVal 42 writes '2' at index 3 and '4' at index 2, giving "0042: ".
        for (byte buf = 3; buf >= 0; buf--) { // write decimal digits over the 4 zeros
          int quotient = offsetControlInt / 10;
          lineBuf.setCharAt(buf, hexChar(offsetControlInt - quotient * 10));
          if (quotient == 0)
            break;
          offsetControlInt = quotient;
        }
      } // end if include num lines 

      /********************* APPEND THE BYTE LITERALS **********/
      int j = 0;
      while (j < 16) {
        if (start < end) {
          byte b = data[start];
          lineBuf.append(hexChar(b >> 4));
          lineBuf.append(hexChar(b));

          // Write ' ' to separate contiguous hex digits if specified
          if (includeSpace)
            lineBuf.append(' ');

          // Write a printable ASCII gloss if specified 
          if (includeGloss) {
            // Bytes 32 to 126 are printable ASCII. Negative bytes (0x80 and up) also fail this
            // test and show as '.'.
            if (b >= 32 && b <= 126)
              gloss.append((char) b);
            else
              gloss.append('.');
          } // end if

        } // end if more data
        else {
          // if beyond end of data, pad with a space where the byte would go.
          lineBuf.append(' ');
          lineBuf.append(' ');
          if (includeSpace)
            lineBuf.append(' ');
        } // end else append a missing byte val
        j++;
        start++;
      } // end while byte per line

      
      if (includeGloss)
        ret += lineBuf.toString() + "; " + gloss.toString() + "\n";
      else
        ret += lineBuf.toString() + "\n";
      offsetVal++; // for new offset init value
    
 } // end: while more lines to hex dump

    return ret;
  }
}
