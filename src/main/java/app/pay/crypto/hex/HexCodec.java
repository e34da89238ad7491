/*
 * Converts between byte arrays and hexadecimal text, optionally space-separated, and wraps Android
 * Base64 decoding. AesCipher uses the forms without spaces to carry the IV and the ciphertext as
 * hex, and the Base64 decoder to turn its key into bytes.
 */
package app.pay.crypto.hex;

import android.util.Base64;

public final class HexCodec {

    public static final String toHex(byte[] raw) {
        return toHex(raw, false);
    }

    /**
     * With writeSpace, each byte becomes two lowercase digits and a trailing space, so {0x0A,
     * 0xFF} gives "0a ff " with the final space. Otherwise a lookup table maps the high and low
     * nibbles and gives "0aff". Null or empty input returns an empty string.
     */
    public static final String toHex(byte[] raw, boolean writeSpace) {
        String hex = new String("");
        if(raw != null && raw.length > 0) {

            if(writeSpace) {

                for (byte element : raw) {
                    hex += String.format("%02x", element);
                    hex += " ";
                }
                return hex;
            } else {
                final char[] hexArray = "0123456789abcdef".toCharArray();
                char[] hexChars = new char[raw.length * 2];
                for ( int j = 0; j < raw.length; j++ ) {
                    // Masking with 0xFF stops a negative byte from sign-extending. For example, -1
                    // becomes 255, whose nibbles 15 and 15 are valid table indexes.
                    int v = raw[j] & 0xFF;
                    hexChars[j * 2] = hexArray[v >>> 4];
                    hexChars[j * 2 + 1] = hexArray[v & 0x0F];
                }
                return new String(hexChars);

            }


        }

        return hex;
    }

    public static final byte[] hexToBytes(String hex) {
        return hexToBytes(hex, false);
    }

    /**
     * Null or empty input returns null. An odd-length string gets a leading zero, so "abc" is read
     * as "0abc" and gives {0x0A, 0xBC}. With readSpace, the text is split on single spaces and
     * each token is parsed on its own; otherwise it is read two characters at a time. Non-hex text
     * makes parseInt throw NumberFormatException.
     */
    public static final byte[] hexToBytes(String hex, boolean readSpace) {
        if(hex == null || hex.length() == 0) return null;
        if(hex != null && hex.length()%2 != 0) {
            hex = "0" + hex;
        }
        if(readSpace) {
            String[] bytes = hex.split(" ");
            byte[] raw =new byte[bytes.length];
            int j = 0;
            for(String eachByte: bytes) {
                raw[j++] = (byte) Integer.parseInt(eachByte, 16);
            }
            return raw;
        }
        byte[] raw =new byte[hex.length()/2];
        for(int i = 0; i < raw.length; i++) {
            raw[i] = (byte) Integer.parseInt(hex.substring(i*2, 2+i*2), 16);
        }
        return raw;
    }

    /**
     * Null yields null rather than reaching Base64.decode.
     */
    public static final byte[] decodeBase64(String base64) {
        if(base64 != null) {
            return Base64.decode(base64, Base64.DEFAULT);
        }
        return null;
    }
}
