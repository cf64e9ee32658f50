/*
 * Shows an agreement prompt that can't be cancelled. Its message contains two tappable spans that
 * open WebViewActivity pages. The agree and disagree buttons each dismiss the dialog and then
 * report true or false through the Callback. Because back and outside taps are disabled, the user
 * closes it with those buttons.
 */
package com.ralbevik.sdk;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

/**
 * 自定义用户协议弹窗
 */
public class UserAgreementDialog extends Dialog {
    /**
     * 使用 Dialog 默认样式
     */
    public UserAgreementDialog(@NonNull Context context, Callback<Boolean> callback) {
        super(context);
        setContentView(R.layout.i);
        findViewById(R.id.c0).setOnClickListener(v -> onDisagreeClick(callback, v));
        findViewById(R.id.a).setOnClickListener(v -> onAgreeClick(callback, v));
        TextView messageView = findViewById(R.id.w);

        // The first part is R.string.R formatted with R.string.j. index marks where the appended
        // R.string.S text starts, and both spans are placed at offsets from it.
        SpannableStringBuilder message = new SpannableStringBuilder(context.getString(R.string.R, context.getString(R.string.j)));
        int index = message.length();
        message.append(context.getString(R.string.S));
        // This span covers index+1 up to, but not including, index+5; with index 20 it covers
        // offsets 21 to 24. R.string.S must be long enough, because setSpan throws on an end past
        // the text.
        message.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebViewActivity.start(context, context.getString(R.string.Y), context.getString(R.string.r));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Setting the colour after super keeps the underline that super applies but
                // replaces its link colour with R.color.a.
                ds.setColor(ContextCompat.getColor(context, R.color.a));
            }
        }, index + 1, index + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The second span covers index+8 up to index+12, which is four characters like the first.
        message.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebViewActivity.start(context, context.getString(R.string.Q), context.getString(R.string.o));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ContextCompat.getColor(context, R.color.a));
            }
        }, index + 8, index + 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // This text is appended after both spans are set. EXCLUSIVE_EXCLUSIVE spans don't grow
        // over text added at their ends.
        message.append(context.getString(R.string.T));
        messageView.setText(message);
        // Without LinkMovementMethod the ClickableSpans would not receive taps.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());

        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Sizes the window to full width, with its height wrapped to the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setBackgroundDrawable(new ColorDrawable());
    }

    private void onDisagreeClick(Callback<Boolean> callback, View v) {
        // The dialog is dismissed before the callback runs, so the callback always sees it already
        // closed.
        dismiss();
        callback.call(false);
    }

    private void onAgreeClick(Callback<Boolean> callback, View v) {
        dismiss();
        callback.call(true);
    }
}
