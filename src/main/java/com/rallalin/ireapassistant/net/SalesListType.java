/*
 * Gson TypeToken capturing List<LineAdapter>, which SalesResponseListener uses to parse the
 * server's array into typed items.
 */
package com.rallalin.ireapassistant.net;

import com.google.gson.reflect.TypeToken;
import com.rallalin.ireapassistant.model.LineAdapter;

import java.util.List;

class SalesListType extends TypeToken<List<LineAdapter>> {

    final SalesResponseListener owner;

    SalesListType(SalesResponseListener owner) {
        this.owner = owner;
    }
}
