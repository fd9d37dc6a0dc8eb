/*
 * Reads an item's fields out of the store's json once, when the object is built, and keeps the raw
 * text for toString.
 */
package com.lorrilio.gates.software.retouchnow.model.billing;

import org.json.JSONException;
import org.json.JSONObject;

/** A store item's details, read from the store's DETAILS_LIST json. */
public class SkuDetails {
    private final String mJson;
    private final String mSku;
    private final String mPrice;
    private final String mTitle;
    private final String mDescription;

    /**
     * Malformed json throws JSONException. A missing key reads as an empty string through
     * optString. The price stays the text the json holds and is not parsed as a number.
     */
    SkuDetails(String json) throws JSONException {
        mJson = json;
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
        mTitle = o.optString("title");
        mDescription = o.optString("description");
    }

    public String getSku() { return mSku; }
    public String getPrice() { return mPrice; }
    public String getTitle() { return mTitle; }
    public String getDescription() { return mDescription; }

    @Override
    public String toString() { return "SkuDetails:" + mJson; }
}
