package com.rallalin.ireapassistant.net;

import com.google.gson.reflect.TypeToken;
import com.rallalin.ireapassistant.model.PriceList;

import java.util.List;

/**
 * Captures the List of PriceList type so Gson can parse a JSON array into typed PriceList
 * elements.
 */
class PriceListTypeToken extends TypeToken<List<PriceList>> {
    final PriceListResponseListener owner;

    PriceListTypeToken(PriceListResponseListener owner) {
        this.owner = owner;
    }
}
