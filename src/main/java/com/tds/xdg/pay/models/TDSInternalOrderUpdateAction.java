package com.tds.xdg.pay.models;

import com.tds.xdg.pay.wallet.entities.OrderInfo;

/**
 * An order the server has claimed; the core hands it on to the repay list.
 */
public class TDSInternalOrderUpdateAction extends TDSPurchaseUpdateAction {
    public final OrderInfo orderInfo;

    public TDSInternalOrderUpdateAction(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }
}
