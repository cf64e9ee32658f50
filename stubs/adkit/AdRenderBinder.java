// Stand-in for the ad SDK: binds a self-rendered native ad view's click and call-to-action views to the ad.
package adkit;

import android.view.View;

import com.milavia.ad.sdk.d_2;

import java.util.List;

public abstract class AdRenderBinder {
    protected final d_2 ad;
    protected AdRenderView renderView;

    public AdRenderBinder(d_2 ad) {
        this.ad = ad;
    }

    public abstract List<View> getClickViews();

    public abstract List<View> getCtaViews();

    public void attach(AdRenderView view) {
        renderView = view;
    }
}
