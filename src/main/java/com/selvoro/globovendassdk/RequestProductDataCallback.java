/*
 * Receives store product details, or an error message with a response code.
 */
package com.selvoro.globovendassdk;

public interface RequestProductDataCallback {
    void onRequestProductDataSuccess(SkuDetails skuDetails);

    void onError(String errorMessage, int responseCode);
}
