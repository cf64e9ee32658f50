/*
 * A full-screen message dialog that can't be cancelled by back press or outside touch, with a
 * close control; setMessage and setActionButton return the dialog so calls can be chained. Setting
 * an action hides the close control and one other view, and shows a single action button. A click
 * on that button passes the dialog to the callback, and the dialog stays open unless the callback
 * dismisses it.
 */
package com.ralbevik.sdk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class ConfirmDialog extends Dialog {

    public ConfirmDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.n);
        findViewById(R.id.s0).setOnClickListener(this::onCloseClick);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // An empty drawable replaces the window background, so only the layout's own background
        // shows across the full window.
        getWindow().setBackgroundDrawable(new ColorDrawable());
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    private void onActionClick(Callback<ConfirmDialog> callback, View view) {
        callback.call(this);
    }

    public ConfirmDialog setMessage(String message) {
        TextView textView = findViewById(R.id.r0);
        textView.setText(message);
        return this;
    }

    public ConfirmDialog setActionButton(String actionText, Callback<ConfirmDialog> callback) {
        findViewById(R.id.t0).setVisibility(View.GONE);
        findViewById(R.id.s0).setVisibility(View.GONE);
        TextView btn = findViewById(R.id.u0);
        btn.setVisibility(View.VISIBLE);
        btn.setText(actionText);
        btn.setOnClickListener(v -> onActionClick(callback, v));
        return this;
    }
}
