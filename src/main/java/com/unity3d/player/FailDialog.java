/*
 * Shows a centered, wrap-sized dialog with the given message and one button that shrinks while
 * pressed and dismisses the dialog on release. The constructor inflates the layout and fills the
 * text through initView, onStart sizes and centers the window, and show chooses between a normal
 * show and a non-focusable one based on SystemStateHelper.getState.
 */
package com.unity3d.player;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralbevik.balls.R;

import helper.SystemStateHelper;

public class FailDialog extends Dialog {

    private TextView dialogContent;
    private TextView dialogBtn;

    private Context mContext;

    public FailDialog(Context context, String content) {
        super(context);
        mContext = context;
        setContentView(R.layout.dialog_main);
        // An empty BitmapDrawable replaces the default window background, so only the layout's own
        // drawing shows.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        initView(content);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView(String content) {
        dialogContent = findViewById(R.id.dialog_content);
        dialogBtn = findViewById(R.id.dialog_btn);
        dialogContent.setText(content);
        // Returning true consumes every touch. ACTION_DOWN shrinks the button to 80% over 100 ms
        // and falls through to the default break. ACTION_UP restores full size and dismisses the
        // dialog.
        dialogBtn.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    dialogBtn.animate().scaleX(0.8f).scaleY(0.8f).setDuration(100).start();
                default:
                    break;
                case MotionEvent.ACTION_UP:
                    dialogBtn.animate().scaleX(1f).scaleY(1f).setDuration(100).start();
                    dismiss();
            }
            return true;
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window dialogWindow = getWindow();
        // Zero decor padding together with wrap-content width and height makes the window exactly
        // as large as the layout.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
        dialogWindow.setAttributes(lp);
        dialogWindow.setGravity(Gravity.CENTER);
    }

    @Override
    public void show() {
        // A state of zero or less shows the dialog normally; a positive state takes the
        // non-focusable path below.
        if (SystemStateHelper.getState(getContext()) <= 0) {
            super.show();
        } else {
            // Show without taking focus, then make the window focusable again
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            );
            super.show();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }
}
