/*
 * Gives Gson the full List<Sales> type, which TypeToken reads from this subclass's generic
 * superclass.
 */
package com.rallalin.ireapassistant.net;

import com.rallalin.ireapassistant.model.Sales;

import java.util.List;

class SalesListTypeToken extends com.google.gson.reflect.TypeToken<List<Sales>> {
    final SalesListResponseListener owner;

    SalesListTypeToken(SalesListResponseListener owner) {
        this.owner = owner;
    }
}
