// Stand-in for the ad SDK: a native ad object. The stand-in serves only self-rendered ads.
package com.milavia.ad.sdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.UUID;

import adkit.AdItem;
import adkit.AdRenderBinder;
import adkit.Decoder;
import adkit.ErrorCodes;

public class d_2 {
    /** How the ad is drawn: by the app from its AdItem, or by the SDK (express). */
    public enum a_2 {
        NATIVE, EXPRESS
    }

    private final AdItem item;
    private final Runnable onShown;
    private final String requestId = UUID.randomUUID().toString();

    public d_2(AdItem item, Runnable onShown) {
        this.item = item;
        this.onShown = onShown;
    }

    public a_2 a() {
        return a_2.NATIVE;
    }

    public AdItem c() {
        return item;
    }

    /** Registers the app-drawn view: its click views report clicks, and the show is reported now. */
    public void b(Activity activity, AdRenderBinder binder, String slotId, ErrorCodes listener) {
        for (View view : binder.getClickViews()) {
            view.setOnClickListener(v -> listener.onAdClicked("Native", slotId, requestId));
        }
        onShown.run();
        listener.onAdShow("Native", slotId, requestId);
    }

    public void b(Activity activity, Decoder decoder, String slotId, ErrorCodes listener) {
        ((ViewGroup) decoder.view).addView(item.getCustomView());
        item.getCustomView().setOnClickListener(v -> listener.onAdClicked("Native", slotId, requestId));
        onShown.run();
        listener.onAdShow("Native", slotId, requestId);
    }
}
