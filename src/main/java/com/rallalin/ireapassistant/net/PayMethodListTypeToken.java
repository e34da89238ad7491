package com.rallalin.ireapassistant.net;

import com.google.gson.reflect.TypeToken;
import com.rallalin.ireapassistant.model.PayMethod;

import java.util.List;

/**
 * Captures the List of PayMethod type so Gson can parse the payment-method array into typed
 * elements.
 */
class PayMethodListTypeToken extends TypeToken<List<PayMethod>> {
    final PayMethodListResponseListener owner;

    PayMethodListTypeToken(PayMethodListResponseListener owner) {
        this.owner = owner;
    }
}
