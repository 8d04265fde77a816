package com.tds.xdg.pay.wallet;

/**
 * code: 0 success, 1 cancelled, -1 failed, -2 network failure, 2 processing, -3 network error,
 * -4 fatal error.
 */
public class TDSGlobalPaymentResult {
    public final int code;
    public final String debugMessage;

    public TDSGlobalPaymentResult(int code, String debugMessage) {
        this.code = code;
        this.debugMessage = debugMessage;
    }
}
