// Stand-in for the in-app billing helper's inventory (com.cydetro.prime.iab, missing from the
// tree); see IabHelper.
package com.cydetro.prime.iab;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();

    Inventory(Map<String, Purchase> owned) {
        purchases.putAll(owned);
    }

    public List<String> getAllOwnedSkus() {
        return new ArrayList<String>(purchases.keySet());
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
