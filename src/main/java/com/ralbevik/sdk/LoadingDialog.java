/*
 * A loading spinner that can't be cancelled: one image turning a full circle every two seconds,
 * endlessly, in a transparent wrap-content window with no window animation. Each start restarts
 * the spin and a 20-second timeout that dismisses the dialog, so the dialog never stays up longer
 * than that even if the caller forgets it. Stopping or dismissing cancels both the spin and the
 * timeout.
 */
package com.ralbevik.sdk;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import util.MainThread;

public class LoadingDialog extends Dialog {
    /**
     * Kept as one Runnable instance so removeCallbacks can find and cancel exactly the timeout
     * that was posted.
     */
    private final Runnable timeoutTask = this::dismiss;
    private ObjectAnimator spinAnimator;

    public LoadingDialog(@NonNull Context context) {
        super(context);
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.o);
        setContentView(imageView);
        spinAnimator = ObjectAnimator.ofFloat(imageView, View.ROTATION, 0f, 360);
        spinAnimator.setDuration(2000);
        spinAnimator.setInterpolator(new LinearInterpolator());
        spinAnimator.setRepeatMode(ObjectAnimator.RESTART);
        spinAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                spinAnimator.cancel();
            }
        });
        Window window = getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable());
        window.setWindowAnimations(0);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        spinAnimator.start();
        // Removing first leaves a single pending timeout when the dialog is shown again, so the 20
        // seconds count from the latest start.
        MainThread.getHandler().removeCallbacks(timeoutTask);
        MainThread.getHandler().postDelayed(timeoutTask, 20000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        spinAnimator.cancel();
        MainThread.getHandler().removeCallbacks(timeoutTask);
    }
}
