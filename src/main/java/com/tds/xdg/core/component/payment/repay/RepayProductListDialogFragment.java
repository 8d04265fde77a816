/*
 * Shows the orders returned by the account component's refund-order query for a region, one row
 * each with a pay button that calls the injected PayAction. loadOrders queries on the io scheduler
 * and draws on the main thread; it runs once from onCreateView and again whenever a bound update
 * subject emits. An empty result closes the dialog and runs the complete callback. The pay action
 * and complete callback come through setters, not the arguments.
 */
package com.tds.xdg.core.component.payment.repay;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taptap.reactor.rxandroid.schedulers.AndroidSchedulers;
import com.taptap.reactor.schedulers.Schedulers;
import com.taptap.reactor.subjects.PublishSubject;
import com.tds.xdg.account.TDSGlobalAccountComponent;
import com.tds.xdg.architecture.utils.Res;
import com.tds.xdg.architecture.utils.TDSLogger;
import com.tds.xdg.pay.wallet.entities.OrderInfo;

/**
 * Lists the orders the server holds unpaid refunds for; each row pays its order again through the
 * SDK's pay path. Whenever an order update arrives the list is asked again; once it is empty the
 * dialog closes and the complete callback runs.
 */
public class RepayProductListDialogFragment extends DialogFragment {
    public static final String TAG = "RepayProductListDialogFragment";
    private static final String ARG_REGION = "region";

    /**
     * Optional; run whenever a load returns no orders while the dialog is still added.
     */
    private Runnable mRepayCompleteCallback;
    /**
     * Must be set before a pay button is tapped, since the click calls it directly.
     */
    private PayAction mPayAction;
    private LinearLayout mOrders;

    /** Pays a refunded order again; the core hands in its own pay path. */
    public interface PayAction {
        void pay(String orderId, String productId);
    }

    public static RepayProductListDialogFragment newInstance(String region) {
        RepayProductListDialogFragment fragment = new RepayProductListDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_REGION, region);
        fragment.setArguments(args);
        return fragment;
    }

    public void bindUpdateRepaySubject(PublishSubject<OrderInfo> updateRepaySubject) {
        // Each emitted order reloads the whole list on the main thread; the OrderInfo itself is
        // not read.
        updateRepaySubject.observeOn(AndroidSchedulers.mainThread()).subscribe(orderInfo -> {
            // Emissions after the dialog is no longer added are ignored.
            if (isAdded()) {
                loadOrders();
            }
        }, throwable -> TDSLogger.e(throwable.getMessage()));
    }

    public void setRepayCompleteCallback(Runnable callback) {
        this.mRepayCompleteCallback = callback;
    }

    public void setPayAction(PayAction payAction) {
        this.mPayAction = payAction;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(Res.getLayoutId(getActivity(), "tds_dialog_repay_list"), container, false);
        ((TextView) view.findViewById(Res.getViewId(getActivity(), "tds_repay_title")))
                .setText(Res.getStringValue(getActivity(), "tds_repay_title"));
        mOrders = view.findViewById(Res.getViewId(getActivity(), "tds_repay_orders"));
        Button close = view.findViewById(Res.getViewId(getActivity(), "tds_repay_close"));
        close.setText(Res.getStringValue(getActivity(), "tds_repay_close"));
        close.setOnClickListener(v -> dismissAllowingStateLoss());
        // The first load starts as the view is built; mOrders is assigned above, before any result
        // can arrive.
        loadOrders();
        return view;
    }

    private void loadOrders() {
        // The region saved in newInstance is passed to the query on every load.
        TDSGlobalAccountComponent.INSTANCE.getRefundOrders(getArguments().getString(ARG_REGION))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(orders -> {
                    // A result can arrive after the dialog has gone; then nothing is drawn.
                    if (!isAdded()) {
                        return;
                    }
                    // Zero orders, on the first load or after a repay, closes the dialog and runs
                    // the complete callback.
                    if (orders.size() == 0) {
                        dismissAllowingStateLoss();
                        if (mRepayCompleteCallback != null) {
                            mRepayCompleteCallback.run();
                        }
                        return;
                    }
                    // Old rows are removed so a reload redraws the list instead of appending to
                    // it.
                    mOrders.removeAllViews();
                    for (JsonElement element : orders) {
                        JsonObject order = element.getAsJsonObject();
                        LinearLayout row = new LinearLayout(getActivity());
                        TextView name = new TextView(getActivity());
                        // Each order is a JSON object with product_name, order_id and product_id
                        // read as strings.
                        name.setText(order.get("product_name").getAsString());
                        // Zero width with weight 1 lets the name fill the space left of the pay
                        // button.
                        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                        Button pay = new Button(getActivity());
                        pay.setText(Res.getStringValue(getActivity(), "tds_repay_pay"));
                        // The order and product ids are read at tap time from the order object
                        // this row captured.
                        pay.setOnClickListener(v -> mPayAction.pay(order.get("order_id").getAsString(), order.get("product_id").getAsString()));
                        row.addView(pay);
                        mOrders.addView(row);
                    }
                }, throwable -> TDSLogger.e(throwable.getMessage()));
    }
}
