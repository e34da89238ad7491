// Stand-in for the in-app billing helper's inventory: the purchases the user owns, by SKU (none here).
package com.billing.iab.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    /**
     * Nothing fills this map, so getPurchase always gives null; the real inventory holds the
     * purchases the user owns.
     */
    final Map<String, Purchase> purchases = new HashMap<>();

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
