/*
 * Wraps one Google Play billing Purchase for the game; the constructor is private, so instances
 * come only from Builder, and the purchase cannot change afterwards.
 */
package com.tds.xdg.core.component.payment.repay.entities;

import com.android.billingclient.api.Purchase;

/**
 * A purchase that billing still holds, as handed to the game for restoring.
 */
public class TDSGlobalTransactionInfo {
    /**
     * Final; set once through Builder.build.
     */
    private final Purchase originPurchaseDetails;

    private TDSGlobalTransactionInfo(Purchase originPurchaseDetails) {
        this.originPurchaseDetails = originPurchaseDetails;
    }

    public Purchase getOriginPurchaseDetails() {
        return originPurchaseDetails;
    }

    public static class Builder {
        private final Purchase purchase;

        public Builder(Purchase purchase) {
            this.purchase = purchase;
        }

        public TDSGlobalTransactionInfo build() {
            return new TDSGlobalTransactionInfo(purchase);
        }
    }
}
