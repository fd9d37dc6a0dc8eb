/*
 * Parses the purchase json once, when the object is built. The sku and token are kept as fields
 * for code in this package, while the untouched json and signature are kept for callers.
 */
package com.lorrilio.gates.software.retouchnow.model.billing;

import org.json.JSONException;
import org.json.JSONObject;

/** An owned in-app item: the store's INAPP_PURCHASE_DATA json and its signature. */
public class Purchase {
    final String itemType;
    final String sku;
    final String token;
    private final String mOriginalJson;
    private final String mSignature;

    /**
     * A malformed json throws JSONException. A missing productId or purchaseToken gives an empty
     * string, not null.
     */
    Purchase(String itemType, String json, String signature) throws JSONException {
        this.itemType = itemType;
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        token = o.optString("purchaseToken");
        mOriginalJson = json;
        mSignature = signature;
    }

    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }

    @Override
    public String toString() { return "PurchaseInfo(type:" + itemType + "):" + mOriginalJson; }
}
