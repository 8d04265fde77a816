package com.tds.xdg.pay.wallet.entities;

/**
 * The game's order around a purchase. id is the server's order id (0 until it has claimed the
 * purchase); status a Constants.OrderStatus value (0 before submission); type 0 for a payment, 1
 * for a restored purchase; promotion whether the purchase was a promotion waiting at the server.
 */
public class OrderInfo {
    public final long id;
    public final String productId;
    public final String roleId;
    public final String serverId;
    public final String ext;
    public final int status;
    public final int type;
    public final String orderId;
    public final boolean promotion;

    public OrderInfo(long id, String productId, String roleId, String serverId, String ext, int status, int type, String orderId, boolean promotion) {
        this.id = id;
        this.productId = productId;
        this.roleId = roleId;
        this.serverId = serverId;
        this.ext = ext;
        this.status = status;
        this.type = type;
        this.orderId = orderId;
        this.promotion = promotion;
    }
}
