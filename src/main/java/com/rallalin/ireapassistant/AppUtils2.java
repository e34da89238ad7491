/*
 * Static helpers used across the app. It builds plain-HTTP URLs to a host on a fixed port and
 * hashes a PIN with a constant suffix through MD5. It encrypts and decrypts Base64 strings with
 * AES and reports failures through sendLog, which starts SubmitLogIntentService. It also reads ABI
 * and device-name information from Build, localizes the decimal point, and reads a team count from
 * default preferences. No method keeps state between calls; getNumOfTeam depends on the
 * "numOfTeam" preference being stored as a string.
 */
package com.rallalin.ireapassistant;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import com.rallalin.ireapassistant.net.SubmitLogIntentService;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AppUtils2 {
    public static String buildUrl(String motherip, String path) {
        return "http://" + motherip + ":8888/" + path;
    }
    public static final String PEPPER = "st3M";
    /**
     * PEPPER is appended before hashing, so the same pin always gives the same 32-character hex
     * string. If MD5 is unavailable the result is the empty string returned by md5.
     */
    public static String saltedHash(String pin){
        return md5(pin + PEPPER);
    }

    /**
     * A new map is built on every call, so callers may change it freely. Keys are exact,
     * case-sensitive model strings, and an unknown model looks up as null.
     */
    public static final HashMap<String, Integer> getPrinterColumnMap() {
        HashMap<String, Integer> maps = new HashMap<>();
        maps.put("TM-T88V", 12);
        maps.put("TM-T70", 8);
        maps.put("TM-T70II", 8);
        maps.put("TM-U220", 15);
        maps.put("TM-U220 Type D", 15);
        maps.put("TM-T20", 6);
        maps.put("TM-T20II", 6);
        maps.put("TM-T81II", 9);
        maps.put("TM-T82", 10);
        maps.put("TM-T82II", 10);
        maps.put("TM-T82III", 10);
        maps.put("TM-T82X", 10);
        maps.put("TM-T90II", 13);
        maps.put("EPSON P20 Bluetooth", 2);
        return maps;
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static String[] getSupportedAbis() {
        // Before Lollipop it falls back to the two legacy fields, leaving out CPU_ABI2 when it is
        // empty so callers never get an empty entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return Build.SUPPORTED_ABIS;
        } else {
            if (Build.CPU_ABI2.isEmpty())
                return new String[] {Build.CPU_ABI};
            else
                return new String[] {Build.CPU_ABI, Build.CPU_ABI2};
        }
    }

    public static String md5(String s) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(Integer.toString((messageDigest[i] & 0xFF) + 0x100, 16).substring(1));

            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            Log.e("Constant", "MD5 algorithm not found");
        }
        // Reached only when MD5 is unavailable; callers then get "" rather than null.
        return "";
    }
    /**
     * The key's bytes are used directly as the AES key, so key.getBytes() must be 16, 24 or 32
     * bytes long. Otherwise init throws, the error is logged and submitted, and null is returned.
     * Base64.DEFAULT inserts line breaks into long output.
     */
    public static String encrypt(Context context, String text, String key) {
        String encryptedString = null;
        try {
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
            encryptedString = Base64.encodeToString(encrypted, Base64.DEFAULT);
            Log.d("CONSTANT", "encrypted text: " + encryptedString);
        } catch (Exception e) {
            Log.d("CONSTANT", "error encrypting string", e);
            sendLog(context, key, "ERROR", e.getMessage());
        }
        return encryptedString;
    }
    /**
     * Returns "" for null or empty input. Only the first character is uppercased and the rest is
     * left as is, so "samsung" becomes "Samsung".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
    /**
     * Returns true as soon as any reported ABI contains "arm", ignoring case, so "armeabi-v7a" and
     * "arm64-v8a" both count. A list with only x86 entries gives false.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isArmDevice() {
        String[] abis = getSupportedAbis();
        boolean armDevice = false;
        for (String abi : abis) {
            Log.d("Constant", abi);
            if (abi.toLowerCase().contains("arm")) {
                armDevice = true;
                break;
            }
        }
        return armDevice;
    }
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // If the model already starts with the manufacturer (case-sensitive), only the model is
        // shown so the name isn't repeated. Manufacturer "acme" with model "X1" gives "Acme X1".
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }
    /**
     * Mirrors encrypt and has the same key-length rule. It returns null after logging and
     * submitting the error when the Base64 is bad, the key length is wrong, or padding fails
     * because of a wrong key.
     */
    public static String decrypt(Context context, String encryptedString, String key) {
        String decryptedString = null;
        try {
            SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] ciphertext = Base64.decode(encryptedString, Base64.DEFAULT);
            decryptedString = new String(cipher.doFinal(ciphertext),"UTF-8");
        } catch (Exception e) {
            Log.d("CONSTANT", "error decrypting string", e);
            sendLog(context, key, "ERROR", e.getMessage());
        }
        return decryptedString;
    }

    public static String localizeDecimal(String s) {
        char sep = DecimalFormatSymbols.getInstance().getDecimalSeparator();
        // Every '.' is replaced, not just one, so the input should be a plain number without
        // grouping. Under a comma locale "1.5" becomes "1,5".
        return s.replace('.', sep);
    }
    /**
     * The service gets the three values as extras. Nothing is returned, and failures inside the
     * service are not seen here.
     */
    public static void sendLog(Context context, String mobileId, String logType, String logText) {
        Intent submitIntent = new Intent(context, SubmitLogIntentService.class);
        submitIntent.putExtra("KeyMobileId", mobileId);
        submitIntent.putExtra("KeyLogType", logType);
        submitIntent.putExtra("KeyLogText", logText);
        context.startService(submitIntent);
    }

    public static int getNumOfTeam(Context context) {
        int numOfTeam = 0;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        try {
            // The preference is read as a string, so an int stored under this key throws
            // ClassCastException. That case and non-numeric text both leave the result at 0.
            numOfTeam = Integer.parseInt(sp.getString("numOfTeam", "0"));
        } catch (ClassCastException e) {
            Log.e("Constant", "cast error");
        } catch (NumberFormatException e) {
            Log.e("Constant", "format error");
        }
        return numOfTeam;
    }
}
