/*
 * Stores item details and owned purchases in two HashMaps keyed by SKU. Adding an entry whose SKU
 * is already present replaces the earlier one, and lookups of an unknown SKU return null.
 */
package com.selvoro.globovendassdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Item details and owned purchases reported by the store, keyed by SKU.
 */
class Inventory {

    private final Map<String, SkuDetails> mSkuMap = new HashMap<>();
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    /**
     * The result is a new list, so changing it does not touch the map; its order follows the
     * HashMap and is not fixed.
     */
    List<String> getAllOwnedSkus() {
        return new ArrayList<>(mPurchaseMap.keySet());
    }

    void addSkuDetails(SkuDetails details) {
        mSkuMap.put(details.getSku(), details);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
