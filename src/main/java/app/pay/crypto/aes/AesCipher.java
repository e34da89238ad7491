/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS7 padding, using an IV built from
 * the hex constant SPEC and a key passed in as Base64. Ciphertext travels as lowercase hex:
 * encrypt hex-encodes the cipher output, and decrypt hex-decodes its input first, both through
 * HexCodec. Any failure is printed and turned into a null result rather than an exception.
 */
package app.pay.crypto.aes;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.pay.crypto.hex.HexCodec;

public final class AesCipher {

    private final static String SPEC = "736F667473706163657061796D656E74";
    private final static String ALGORITHOM = "AES";
    private final static String ALGORITHOM_CIPHER = "AES/CBC/PKCS7Padding";

    /**
     * Hex-decodes source, decrypts it and builds a String from the plaintext bytes. A wrong key, a
     * ciphertext that is not a whole number of 16-byte blocks, or a padding mismatch all land in
     * the catch and yield null. A null or empty source gives null bytes, which doFinal rejects, so
     * it also yields null.
     */
    public static final String decrypt(String source, String key) {
        try {
            IvParameterSpec ivSpec = new IvParameterSpec(HexCodec.hexToBytes(SPEC));
            SecretKeySpec skeySpec = new SecretKeySpec(HexCodec.decodeBase64(key), ALGORITHOM);;
            Cipher cipher = Cipher.getInstance(ALGORITHOM_CIPHER);//algorithm
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
            return new String(cipher.doFinal(HexCodec.hexToBytes(source)));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Encodes source as UTF-8, encrypts it and returns the ciphertext as hex, two characters per
     * byte. PKCS7 padding always rounds up to the next 16-byte block, so a 5-byte input gives 16
     * bytes, or 32 hex characters. A null source throws inside the try and returns null.
     */
    public static final String encrypt(String source, String key) {
        try {
            IvParameterSpec ivSpec = new IvParameterSpec(HexCodec.hexToBytes(SPEC));
            SecretKeySpec skeySpec = new SecretKeySpec(HexCodec.decodeBase64(key), ALGORITHOM);;
            Cipher cipher = Cipher.getInstance(ALGORITHOM_CIPHER);//algorithm
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
            return HexCodec.toHex(cipher.doFinal(source.getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
