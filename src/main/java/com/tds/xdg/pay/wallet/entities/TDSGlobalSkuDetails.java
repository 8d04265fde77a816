/*
 * An immutable pair of a product id and its display price, both set once.
 */
package com.tds.xdg.pay.wallet.entities;

public class TDSGlobalSkuDetails {
    public final String productId;
    /** Formatted with its currency, e.g. "$0.99". */
    public final String price;

    public TDSGlobalSkuDetails(String productId, String price) {
        this.productId = productId;
        this.price = price;
    }
}
