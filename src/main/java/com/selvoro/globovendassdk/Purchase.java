/*
 * Parses one purchase JSON string into read-only fields. The item type comes from the caller, not
 * from the JSON.
 */
package com.selvoro.globovendassdk;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it in its signed purchase JSON.
 */
class Purchase {

    private final String mItemType;
    private final String mOrderId;
    private final String mPackageName;
    private final String mSku;
    private final long mPurchaseTime;
    private final int mPurchaseState;
    private final String mDeveloperPayload;
    private final String mToken;

    Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        mItemType = itemType;
        mOrderId = json.optString("orderId");
        mPackageName = json.optString("packageName");
        // productId is the only required field: if it is absent, getString throws JSONException
        // and no Purchase is built. The other fields fall back to org.json's empty or zero
        // defaults.
        mSku = json.getString("productId");
        mPurchaseTime = json.optLong("purchaseTime");
        mPurchaseState = json.optInt("purchaseState");
        mDeveloperPayload = json.optString("developerPayload");
        // "token" wins when both keys are present. For example, JSON holding only purchaseToken
        // "abc" yields the token "abc".
        mToken = json.optString("token", json.optString("purchaseToken"));
    }

    String getItemType() {
        return mItemType;
    }

    String getOrderId() {
        return mOrderId;
    }

    String getPackageName() {
        return mPackageName;
    }

    String getSku() {
        return mSku;
    }

    long getPurchaseTime() {
        return mPurchaseTime;
    }

    int getPurchaseState() {
        return mPurchaseState;
    }

    String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    String getToken() {
        return mToken;
    }
}
