/*
 * Bottom-anchored variant of BaseNativeAdView: it inflates R.layout.e, always asks for the light
 * logo style, and gives default child params of full width, wrapped height and bottom-centre
 * gravity.
 */
package com.ralbevik.sdk;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class BottomNativeAdView extends BaseNativeAdView {
    public BottomNativeAdView(Context context) {
        super(context);
    }


    @Override
    protected FrameLayout.LayoutParams generateDefaultLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        return params;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.e;
    }

    @Override
    protected boolean useLightStyle() {
        return true;
    }
}
