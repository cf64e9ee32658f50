// Stand-in for the ad SDK: the content of a self-rendered native ad.
package adkit;

import android.view.View;

import java.util.Collections;
import java.util.List;

public class AdItem {
    /** The network ad object behind the item; the stand-in's placeholder comes from none of these. */
    public static class Source {
        public Object gdtAd;
        public Object csjAd;
        public Object ksAd;
        public Object baiduFeedAd;
        public Object baiduCpuAd;
    }

    private final String title;
    private final View customView;
    private final Source source = new Source();

    public AdItem(String title, View customView) {
        this.title = title;
        this.customView = customView;
    }

    public String getIconUrl() {
        return null;
    }

    public List<String> getImageUrls() {
        return Collections.emptyList();
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return "";
    }

    public int getInteractionType() {
        return 0;
    }

    public View getCustomView() {
        return customView;
    }

    public Source getAdSource() {
        return source;
    }
}
