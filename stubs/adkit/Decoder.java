// Stand-in for the ad SDK: the binder of an express (SDK-drawn) native ad; it decodes nothing.
package adkit;

import android.view.View;

import com.milavia.ad.sdk.d_2;

public class Decoder {
    protected final d_2 ad;
    public View view;

    public Decoder(d_2 ad) {
        this.ad = ad;
    }

    public void bind(View view) {
        this.view = view;
    }
}
