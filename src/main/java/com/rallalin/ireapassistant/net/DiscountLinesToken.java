/*
 * Subclasses Gson's TypeToken so getType yields the full List<DiscountByQtyLine> type, which
 * PriceDetailListener uses to parse a JSON array into typed lines.
 */
package com.rallalin.ireapassistant.net;

import com.google.gson.reflect.TypeToken;
import com.rallalin.ireapassistant.model.DiscountByQtyLine;

import java.util.List;

class DiscountLinesToken extends TypeToken<List<DiscountByQtyLine>> {

    final PriceDetailListener listener;

    DiscountLinesToken(PriceDetailListener listener) {
        super();
        this.listener = listener;
    }
}
