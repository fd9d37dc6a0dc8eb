package com.lorrilio.gates.software.retouchnow.model.billing;

import java.util.HashMap;
import java.util.Map;

/** What a queryInventory found: owned purchases and item details, each keyed by sku. */
public class Inventory {
    final Map<String, SkuDetails> mSkuMap = new HashMap<>();
    final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    /** Null when the sku's details were not queried or not found. */
    public SkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }

    /** Null when the sku is not owned. */
    public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }
}
