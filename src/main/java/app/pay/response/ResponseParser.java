/*
 * Turns the extras of an Activity's launching Intent, where both keys and values are AES-encrypted
 * hex strings, into a PaymentResponse. parse gets the singleton and decrypts every extra into an
 * ordered map. It then copies the named fields out and splits custom_field into its own map.
 * Finally it removes those extras by encrypting their plain names again. This works because
 * encrypting with the same key and IV always gives the same hex for the same name. A bundle
 * without a thirdPartyResponse value yields null and is left untouched.
 */
package app.pay.response;

import android.app.Activity;
import android.os.Bundle;

import app.pay.crypto.aes.AesCipher;
import app.pay.crypto.api.CryptoApi;
import app.pay.response.model.PaymentResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;


public final class ResponseParser implements CryptoApi {

    // The AES-128 key (Base64) that the card terminal app encrypts its reply with.
    private static final String AES_KEY_PAYMENT = "cG7qCAJzbm7wvjPkFPweZK==";

    private Listener listener = null;
    private Observer observer = null;

    /**
     * Created lazily by getInstance, and the constructor refuses to build a second one.
     */
    private static ResponseParser instance;
    private static List<Object> observers;

    /**
     * Throws if an instance already exists, so only the first getInstance call can construct one.
     */
    private ResponseParser(){
        if (instance != null) throw new IllegalStateException("Duplication of singleton instance");
    }

    /**
     * Creates the instance and a fresh observers list on the first call only; later calls return
     * the same object.
     */
    public static ResponseParser getInstance(){
        if(instance == null){
            instance = new ResponseParser();
            observers = new ArrayList<Object>();
        }

        return instance;
    }

    public interface Listener {

    }

    public interface Observer {

    }

    /**
     * Null and empty values map to null without calling AesCipher. Any other value is treated as
     * hex ciphertext, and one that fails to decrypt also comes back as null.
     */
    private String decryptValue (String value) {
        return value != null && value.length() > 0 ? AesCipher.decrypt(value, AES_KEY_PAYMENT) : null;
    }

    /**
     * Decrypts each key and its value into a map that keeps the bundle's iteration order. Extras
     * that are not strings make getString return null, so their value becomes null. Keys that fail
     * to decrypt all collapse onto the null key, and the last one wins. A null bundle returns
     * null.
     */
    private LinkedHashMap<String, String> decodeBundle(Bundle bundle) {
        if (bundle != null) {
            Iterator<String> iterator = bundle.keySet().iterator();
            LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
            while (iterator.hasNext()) {
                String key = iterator.next();
                map.put(getInstance().decryptValue(key), getInstance().decryptValue(bundle.getString(key)));

            }

            return map;
        }
        return null;
    }

    /**
     * Counterpart of decryptValue, used only to rebuild the encrypted extra names so they can be
     * removed.
     */
    private String encryptValue(String value) {
        return value != null && value.length() > 0 ? AesCipher.encrypt(value, AES_KEY_PAYMENT) : null;
    }

    /**
     * Returns null for a null activity, for an Intent without extras, or when the
     * thirdPartyResponse entry is missing or null. Fields absent from the map simply stay null on
     * the response.
     */
    public static final PaymentResponse parse (Activity activity ) {
        if(activity != null) {
            Bundle bundle = activity.getIntent().getExtras();
            LinkedHashMap<String, String> decrypted = getInstance().decodeBundle(bundle);

            // Return null unless the decoded bundle carries a third-party response
            if(decrypted != null && decrypted.get("thirdPartyResponse") != null) {
                PaymentResponse response = new PaymentResponse();
                response.setStatus(decrypted.get("status"));
                response.setStatusMessage(decrypted.get("status_msg"));
                response.setApprovalCode(decrypted.get("approval_code"));
                response.setTransId(decrypted.get("trans_id"));
                response.setTraceNo(decrypted.get("trace_no"));
                response.setCardNo(decrypted.get("card_no"));
                response.setCardType(decrypted.get("card_type"));
                response.setCardHolder(decrypted.get("card_holder"));
                response.setUuid(decrypted.get("uuid"));
                // custom_field holds pairs separated by | with key and value separated by :, so
                // "a:1|b:2" gives {a=1, b=2}.
                String customFieldRaw = decrypted.get("custom_field");

                // The pipe is escaped because split takes a regular expression, and a bare | would
                // match the empty string everywhere.
                response.setCustomFields(getInstance().parseCustomField(customFieldRaw, ":", "\\|"));

                // remove the encrypted fields
                activity.getIntent().removeExtra(getInstance().encryptValue("thirdPartyResponse"));
                // Each plain name is encrypted again to reproduce the exact key the sender used,
                // so removeExtra matches it. A name that was never sent removes nothing.
                activity.getIntent().removeExtra(getInstance().encryptValue("status"));
                activity.getIntent().removeExtra(getInstance().encryptValue("status_msg"));
                activity.getIntent().removeExtra(getInstance().encryptValue("approval_code"));
                activity.getIntent().removeExtra(getInstance().encryptValue("trans_id"));
                activity.getIntent().removeExtra(getInstance().encryptValue("trace_no"));
                activity.getIntent().removeExtra(getInstance().encryptValue("card_no"));
                activity.getIntent().removeExtra(getInstance().encryptValue("card_type"));
                activity.getIntent().removeExtra(getInstance().encryptValue("card_holder"));
                activity.getIntent().removeExtra(getInstance().encryptValue("uuid"));
                activity.getIntent().removeExtra(getInstance().encryptValue("custom_field"));

                return response;
            }
            return null;
        }
        return null;
    }


    /**
     * Splits on splitterPair, then on splitterKV, both treated as regular expressions, and keeps
     * only pieces with exactly one key and one value. For example, "a:1|b|c:2:3" keeps only a=1. A
     * repeated key overwrites the earlier value but keeps its first position. Null or empty input
     * returns null, not an empty map.
     */
    private LinkedHashMap<String, String> parseCustomField(String rawCustomFieldString, String splitterKV, String splitterPair) {

        if(rawCustomFieldString != null && rawCustomFieldString.length() > 0) {
            LinkedHashMap<String, String> result = new LinkedHashMap<String, String>();

            String[] pairs = rawCustomFieldString.split(splitterPair);

            for (String keyValueString : pairs) {
                String[] keyValue = keyValueString.split(splitterKV);
                if(keyValue.length == 2) {
                    result.put(keyValue[0], keyValue[1]);
                }
            }

            return result;
        }
        return null;
    }
}
