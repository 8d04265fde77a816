/*
 * Base for the SDK's two-button alerts. A subclass puts alertArguments into the fragment arguments
 * and sets alertClickCallback. onCreateView reads that bundle to fill the layout and wires both
 * buttons. Each tap closes the alert before reporting left or right.
 */
package com.tds.xdg.core.widget;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tds.xdg.architecture.utils.Res;

/**
 * An alert with a title, a text and two buttons (left, right). With no left text it has one
 * button, showing the single text, that acts as the right one. A tap dismisses the alert first.
 */
public abstract class AbstractAlertDialog extends DialogFragment {
    /**
     * The subclass sets this before showing the alert; the click listeners call it without a null
     * check.
     */
    protected AlertClickCallback alertClickCallback;

    public interface AlertClickCallback {
        void onLeftClick();

        void onRightClick();
    }

    /**
     * These keys must match the ones onCreateView reads; rightText is not shown when leftText is
     * empty.
     */
    protected static Bundle alertArguments(String title, String content, String leftText, String rightText, String singleText) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("content", content);
        args.putString("left", leftText);
        args.putString("right", rightText);
        args.putString("single", singleText);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No window title, because the layout has its own title view.
        setStyle(STYLE_NO_TITLE, 0);
        // kept across a rotation, so the callback stays with it
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        Bundle args = getArguments();
        View view = inflater.inflate(Res.getLayoutId(context, "tds_dialog_alert"), container, false);
        ((TextView) view.findViewById(Res.getViewId(context, "tds_alert_title"))).setText(args.getString("title"));
        ((TextView) view.findViewById(Res.getViewId(context, "tds_alert_content"))).setText(args.getString("content"));
        Button left = view.findViewById(Res.getViewId(context, "tds_alert_left"));
        Button right = view.findViewById(Res.getViewId(context, "tds_alert_right"));
        // Null or empty left text hides the left button; the right button then shows the single
        // text and still calls onRightClick.
        if (TextUtils.isEmpty(args.getString("left"))) {
            left.setVisibility(View.GONE);
            right.setText(args.getString("single"));
        } else {
            left.setText(args.getString("left"));
            right.setText(args.getString("right"));
        }
        left.setOnClickListener(v -> {
            // Dismiss comes first, so the callback may show another dialog without this one still
            // on screen.
            dismiss();
            alertClickCallback.onLeftClick();
        });
        right.setOnClickListener(v -> {
            dismiss();
            alertClickCallback.onRightClick();
        });
        return view;
    }
}
