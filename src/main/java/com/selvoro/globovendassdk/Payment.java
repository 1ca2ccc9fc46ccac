/*
 * Mutable holder for one payment's store data, which toJson turns into a flat JSON object.
 * AbandonoConversaoInteractor builds one with only the store product, package name, order and
 * flavor set, leaving the other values null or 0.
 */
package com.selvoro.globovendassdk;

import org.json.JSONException;
import org.json.JSONObject;

public class Payment {

    private String glbId;
    private String storeProduct;
    private String packageName;
    private long paymentTime;
    private String paymentToken;
    private String paymentOrder;
    private int paymentState;
    private String developerPayload;

    /**
     * Leaves every string null and time and state at 0, to be filled through the setters.
     */
    public Payment() {}

    public Payment(String glbId, String storeProduct, String packageName, String paymentToken,
                   String paymentOrder, long paymentTime, int paymentState, String developerPayload) {
        this.glbId = glbId;
        this.storeProduct = storeProduct;
        this.packageName = packageName;
        this.paymentToken = paymentToken;
        this.paymentOrder = paymentOrder;
        this.paymentTime = paymentTime;
        this.paymentState = paymentState;
        this.developerPayload = developerPayload;
    }

    /**
     * toJson rewrites the field itself, so an empty order becomes "testetoken" both in the JSON
     * and in later getPaymentOrder results; a null order stays null.
     */
    public JSONObject toJson() throws JSONException {

        if (paymentOrder != null && paymentOrder.isEmpty()) {
            paymentOrder = "testetoken";
        }

        final JSONObject json = new JSONObject();
        // org.json put with a null value removes the key, so null fields such as glb_id are left
        // out of the output rather than written as null.
        json.put("glb_id", this.glbId);
        json.put("produto_loja_mobile", this.storeProduct);
        json.put("produto_package_name", this.packageName);
        json.put("payment_token", this.paymentToken);
        json.put("payment_order", this.paymentOrder);
        json.put("payment_time", this.paymentTime);
        json.put("payment_state", this.paymentState);
        json.put("developer_payload", this.developerPayload);
        return json;
    }

    public String getGlbId() {
        return glbId;
    }

    public void setGlbId(String glbId) {
        this.glbId = glbId;
    }

    public String getStoreProduct() {
        return storeProduct;
    }

    public void setStoreProduct(String storeProduct) {
        this.storeProduct = storeProduct;
    }

    public String getPaymentToken() {
        return paymentToken;
    }

    public void setPaymentToken(String paymentToken) {
        this.paymentToken = paymentToken;
    }

    public String getPaymentOrder() {
        return paymentOrder;
    }

    public void setPaymentOrder(String paymentOrder) {
        // An empty order becomes "EMPTY_ORDER" here, so an order set this way never reaches the
        // toJson replacement; a null argument throws NullPointerException.
        this.paymentOrder = paymentOrder.isEmpty() ? "EMPTY_ORDER" : paymentOrder;
    }

    public void setPaymentState(int paymentState) {
        this.paymentState = paymentState;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getPaymentTime() {
        return paymentTime;
    }

    public void setPaymentTime(long paymentTime) {
        this.paymentTime = paymentTime;
    }

    public int getPaymentState() {
        return paymentState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }
}
