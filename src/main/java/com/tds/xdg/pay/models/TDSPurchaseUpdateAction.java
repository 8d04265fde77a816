package com.tds.xdg.pay.models;

/**
 * What the payment component posts to the core while a purchase goes on.
 */
public abstract class TDSPurchaseUpdateAction {
}
