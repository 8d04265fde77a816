package com.tds.xdg.pay;

import com.tds.xdg.pay.wallet.TDSGlobalPaymentResult;
import com.tds.xdg.pay.wallet.entities.OrderInfo;

/**
 * The game's callback for one payment. The order info goes to the server with the purchase; the
 * inner callback (the core's result toast) hears every result before the game does.
 */
public abstract class TDSGlobalPaymentCallback<T> {
    OrderInfo orderInfo;
    private InnerCallback<T> innerCallback;

    public abstract void onPaymentCallback(TDSGlobalPaymentResult globalPaymentResult, T extra);

    public void fillOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public void setInnerCallBack(InnerCallback<T> innerCallback) {
        this.innerCallback = innerCallback;
    }

    void deliver(TDSGlobalPaymentResult globalPaymentResult, T extra) {
        if (innerCallback != null) {
            innerCallback.onPaymentCallback(globalPaymentResult, extra);
        }
        onPaymentCallback(globalPaymentResult, extra);
    }

    public interface InnerCallback<T> {
        void onPaymentCallback(TDSGlobalPaymentResult globalPaymentResult, T extra);
    }
}
