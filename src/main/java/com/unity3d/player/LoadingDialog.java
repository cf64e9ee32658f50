/*
 * Shows a spinning loading image in a modal dialog that the user cannot cancel and that closes
 * itself after at most 20 seconds. The constructor builds the rotation animator. onStart starts it
 * and schedules the timeout on the MainThread handler. Any dismissal or onStop cancels the
 * animator, and onStop also removes the pending timeout.
 */
package com.unity3d.player;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.ralbevik.balls.R;

import util.MainThread;

public class LoadingDialog extends Dialog {

    private ObjectAnimator animator;
    /**
     * Bound to this dialog, so the same Runnable instance can be both posted to and removed from
     * the handler.
     */
    private final Runnable timeout = this::dismiss;

    public LoadingDialog(@NonNull Context context) {
        super(context);
        ImageView iv = new ImageView(context);
        iv.setImageResource(R.mipmap.com_loading);
        setContentView(iv);

        // One full turn every 2000 ms at constant speed, restarted without end until cancelled.
        animator = ObjectAnimator.ofFloat(iv, View.ROTATION, 0, 360);
        animator.setDuration(2000);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                animator.cancel();
            }
        });

        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A ColorDrawable created without a color is transparent, so only the image shows.
        window.setBackgroundDrawable(new ColorDrawable());
        window.setWindowAnimations(0);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        animator.start();
        // Dismiss automatically if still showing after 20 seconds
        MainThread.getHandler().removeCallbacks(timeout);
        // Because any earlier timeout was removed just above, a repeated start leaves only one
        // pending dismissal.
        MainThread.getHandler().postDelayed(timeout, 20000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        animator.cancel();
        MainThread.getHandler().removeCallbacks(timeout);
    }
}
