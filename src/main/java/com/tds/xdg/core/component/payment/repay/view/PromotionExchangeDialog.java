package com.tds.xdg.core.component.payment.repay.view;

import com.tds.xdg.core.widget.AbstractAlertDialog;

/**
 * Asks whether to claim the promotion purchase waiting at the server (right button) or not now
 * (left button).
 */
public class PromotionExchangeDialog extends AbstractAlertDialog {
    public static final String TAG = "PromotionExchangeDialog";

    public static PromotionExchangeDialog newInstance(String title, String content, String leftText, String rightText, String singleText, AlertClickCallback callback) {
        PromotionExchangeDialog dialog = new PromotionExchangeDialog();
        dialog.setArguments(alertArguments(title, content, leftText, rightText, singleText));
        dialog.alertClickCallback = callback;
        return dialog;
    }
}
