/*
 * Parses one item's JSON into read-only fields. Only productId is required, since getString throws
 * JSONException without it; the other fields use org.json's defaults when absent.
 */
package com.selvoro.globovendassdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store details of an item: id, type ('inapp' or 'subs'), formatted price and its currency code,
 * title and description.
 */
public class SkuDetails {

    private final String mSku;
    private final String mType;
    private final String mPrice;
    private final String mPriceCurrencyCode;
    private final String mTitle;
    private final String mDescription;

    SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        JSONObject json = new JSONObject(jsonSkuDetails);
        mSku = json.getString("productId");
        // The JSON "type" wins. For example, JSON without "type" that is parsed with itemType
        // "subs" reports "subs".
        mType = json.optString("type", itemType);
        mPrice = json.optString("price");
        mPriceCurrencyCode = json.optString("price_currency_code");
        mTitle = json.optString("title");
        mDescription = json.optString("description");
    }

    public String getSku() {
        return mSku;
    }

    public String getType() {
        return mType;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }
}
