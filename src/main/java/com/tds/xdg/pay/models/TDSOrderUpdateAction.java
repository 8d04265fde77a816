package com.tds.xdg.pay.models;

/**
 * The order at the server changed stage: a Constants.OrderStatus value.
 */
public class TDSOrderUpdateAction extends TDSPurchaseUpdateAction {
    public final int orderStatus;

    public TDSOrderUpdateAction(int orderStatus) {
        this.orderStatus = orderStatus;
    }
}
