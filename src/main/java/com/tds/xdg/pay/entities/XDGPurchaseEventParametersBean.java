/*
 * An immutable record of one completed purchase. The constructor sets all five final fields once,
 * and the getters return them unchanged. Nothing checks or converts the values.
 */
package com.tds.xdg.pay.entities;

/**
 * What a successful purchase hands to the purchase tracking.
 */
public class XDGPurchaseEventParametersBean {
    private final String orderID;
    private final String productID;
    private final double revenue;
    private final String currency;
    private final int quantity;

    /**
     * No argument is validated: null ids or currency and a zero or negative quantity are stored as
     * given.
     */
    public XDGPurchaseEventParametersBean(String orderID, String productID, double revenue, String currency, int quantity) {
        this.orderID = orderID;
        this.productID = productID;
        this.revenue = revenue;
        this.currency = currency;
        this.quantity = quantity;
    }

    public String getOrderID() {
        return orderID;
    }

    public String getProductID() {
        return productID;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getCurrency() {
        return currency;
    }

    public int getQuantity() {
        return quantity;
    }
}
