package com.tds.xdg.pay.constants;

public final class Constants {
    /** Stages of an order at the server, posted as TDSOrderUpdateAction. */
    public static final class OrderStatus {
        public static final int PROCESSING = 1;
        public static final int COMPLETED = 2;
        public static final int FAILED = 3;
    }

    /** Stages of getting billing ready for a purchase, posted as TDSPurchasePrepareAction. */
    public static final class PurchasePrepareStage {
        public static final int START = 0;
        public static final int END = 1;
    }
}
