package com.tds.xdg.pay.models;

/**
 * Billing preparation changed stage: a Constants.PurchasePrepareStage value.
 */
public class TDSPurchasePrepareAction extends TDSPurchaseUpdateAction {
    public final int stage;

    public TDSPurchasePrepareAction(int stage) {
        this.stage = stage;
    }
}
