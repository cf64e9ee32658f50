// Stand-in for the ad SDK: the container a self-rendered native ad view is wrapped in.
package adkit;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class AdRenderView extends FrameLayout {
    private AdRenderView(Context context) {
        super(context);
    }

    public static AdRenderView create(Context context, View content) {
        AdRenderView view = new AdRenderView(context);
        view.addView(content);
        return view;
    }
}
