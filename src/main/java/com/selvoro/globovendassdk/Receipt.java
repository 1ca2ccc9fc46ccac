/*
 * Holds the data of one finished purchase: order id, store product id, developer payload and
 * token. All four are final and set once in the constructor, and there are no setters, so a
 * receipt cannot change after it is created.
 */
package com.selvoro.globovendassdk;

/**
 * Recibo de transação
 */
public class Receipt {

    private final String orderId;
    private final String idProductStore;
    private final String developerPayload;
    private final String token;

    public Receipt(String orderId, String idProductStore, String developerPayload, String token) {
        this.orderId = orderId;
        this.idProductStore = idProductStore;
        this.developerPayload = developerPayload;
        this.token = token;
    }

    /**
     * ID do pedido.
     */
    public String getOrderId() {
        return orderId;
    }

    /**
     * ID do produto na loja.
     */
    public String getIdProductStore() {
        return idProductStore;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    /**
     * Token do recibo.
     */
    public String getToken() {
        return token;
    }
}
