/*
 * Wraps a dialog around an Activity that can't be cancelled by the back key or outside taps. Each
 * setContentView override applies full-screen window styling and links an optional close view to
 * closeDialog. onStart switches to immersive full-screen mode. show only goes ahead while the
 * owning activity is neither finishing nor destroyed. Subclasses close the dialog through
 * closeDialog, which dismisses it.
 */
package com.ralbevik.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;

public class ActivityDialog extends Dialog {

    /**
     * show reads this field to check the owner's lifecycle before it attaches the dialog window.
     */
    protected Activity activity;

    public ActivityDialog(@NonNull Activity context) {
        super(context);
        this.activity = context;
        // With back and outside taps disabled, the dialog closes only through the close view or a
        // closeDialog call.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    /**
     * Binds the close button if it exists in the layout.
     */
    private void bindCloseButton() {
        // A layout without this id gets no close handler and no error.
        View v = findViewById(R.id.u);
        if (v != null) {
            v.setOnClickListener(this::onCloseClicked);
        }
    }
    /**
     * Called when the user taps the close button.
     */
    private void onCloseClicked(View v) {
       closeDialog();
    }


    /**
     * Configures window styling such as dim, animations and layout size.
     */
    private void applyWindowStyle() {
        Window w = getWindow();
        if (w == null) return;

        w.setDimAmount(0.7f);
        w.setWindowAnimations(R.style.a);
        w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A ColorDrawable built with no colour is transparent, so only the layout's own background
        // shows.
        w.setBackgroundDrawable(new ColorDrawable());
    }

    protected void closeDialog() {
        dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Immersive full screen mode
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
        );
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        applyWindowStyle();
        // This call must come after super.setContentView, because findViewById only finds views
        // once the content is set.
        bindCloseButton();
    }

    @Override
    public void setContentView(@NonNull View view) {
        super.setContentView(view);
        applyWindowStyle();
        bindCloseButton();
    }

    @Override
    public void show() {
        // Showing a dialog for a finishing or destroyed activity fails with a bad window token, so
        // that case is skipped. The catch swallows any other failure from super.show and leaves
        // the dialog hidden.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            try {
                super.show();
            } catch (Exception e) {
                // Ignore exception
            }
        }
    }
}
