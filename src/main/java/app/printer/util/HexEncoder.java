package app.printer.util;

public class HexEncoder {

  public static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6',
          '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
  private static final char[] spaces = { ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ' };
  
  /**
   * Returns a hexadecimal ASCII char for the four least-significant bits
   * of the input integer.
   * 
   * @param val
   * @return ASCII character for <code>val & 0x0f</code>
   */
  public static char hexChar(int val) {
      // Masking keeps the index in 0 to 15 even for negative values, such as sign-extended bytes.
      return HEX_DIGITS[val & 0x0F];
  }

  /**
   * Converts and appends a byte to a StringBuffer in hex ASCII.
   * 
   * @param b
   * @param buf
   */
  private static void appendHexByte(StringBuffer buf, byte b) {
      // b >> 4 sign-extends, but the mask in hexChar keeps only the high nibble. Example: -1 gives
      // "FF".
      buf.append(hexChar(b >> 4));
      buf.append(hexChar(b));
  }

  /**
   * Converts the bytes from <code>off</code> up to <code>end</code> to hex ASCII.
   * 
   * @param data
   * @param off
   * @param end
   * @param includeSpace
   * @return hex String
   */
  public static String toHexRange(byte[] data, int off, int end,
          boolean includeSpace) {
      if (data == null) {
          return null;
      } else if (data.length == 0)
          return "";

      StringBuffer buf = new StringBuffer();

      // The first byte is written without checking off against end. off must index a real element
      // whenever data is not empty.
      appendHexByte(buf, data[off]);

      for (int i = off + 1; i < end; i++) {
          if (includeSpace)
              buf.append(' ');
          appendHexByte(buf, data[i]);
      }
      return buf.toString();
  }

  /**
   * Encodes an array of <code>bytes</code> as a space-separated ASCII hex string.
   * 
   * @param data
   *          Byte data buffer to encode.
   *          <code>null</code> reference returns <code>null</code>.
   * @return space-separated hex characters
   */
  public static String toHex(byte[] data) {
      if (data == null) {
          return null;
      } else {
          return toHexRange(data, 0, data.length, true);
      }
  }

}
