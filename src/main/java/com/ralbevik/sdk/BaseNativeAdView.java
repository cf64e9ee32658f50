/*
 * Fills a layout chosen by a subclass from an ad item and hands it to a render binder. render
 * takes one of two paths. For express ads it clears its children and binds a Decoder. Otherwise it
 * fills the title, description, icon, media and action text, then picks a logo and a download
 * listener by which ad source field is set. It then replaces itself in its parent with an
 * AdRenderView wrapper, at the same index and with the same layout params. Subclasses supply
 * getLayoutId and useLightStyle, and can react to the chosen ad type label in onAdTypeBound.
 */
package com.ralbevik.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.milavia.ad.sdk.c_2;
import com.milavia.ad.sdk.d_2;
import com.kwad.sdk.api.KsAppDownloadListener;
import com.kwad.sdk.api.KsNativeAd;

import ad.AdEventAdapter;
import adkit.AdItem;
import adkit.AdRenderBinder;
import adkit.AdRenderView;
import adkit.Decoder;
import adkit.ErrorCodes;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

abstract class BaseNativeAdView extends FrameLayout {

    protected ViewGroup container;
    protected TextView titleView;
    protected FrameLayout mediaContainer;
    protected TextView descView;
    protected TextView actionButton;
    protected ImageView iconView;
    protected ImageView adLogoView;

    /**
     * The render binder reports these views as clickable. initViews fills the list and removes any
     * view whose id is missing from the layout.
     */
    protected List<View> clickViews = new ArrayList<>();
    /**
     * Holds only the action button, and only when the layout has one.
     */
    private List<View> ctaViews = new ArrayList<>();
    public BaseNativeAdView(Context context) {
        super(context);
        initViews(context);
    }
    /**
     * Each callback changes the button only while this listener is still the one tagged on the
     * action button under R.id.h. A listener left over from an earlier render of the same view
     * therefore can't overwrite newer text.
     */
    private void bindCsjDownloadListener(TTNativeAd ad) {
        TTAppDownloadListener downloadListener = new TTAppDownloadListener() {

            @Override
            public void onIdle() {
                if (actionButton.getTag(R.id.h) == this) {
                    actionButton.setText(R.string.c);
                }
            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                if (actionButton.getTag(R.id.h) == this) {
                    if (totalBytes > 0) {
                        // For 3000 of 12000 bytes, 3000*100/12000 gives 25, which is formatted as
                        // 25/100 into the R.string.d template. A zero total would make the long
                        // division throw, so that case shows R.string.e instead.
                        actionButton.setText(getResources().getString(R.string.d, String.format("%s/100", currBytes * 100 / totalBytes)));
                    } else {
                        actionButton.setText(R.string.e);
                    }
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                if (actionButton.getTag(R.id.h) == this) {
                    if (totalBytes > 0) {
                        actionButton.setText(getResources().getString(R.string.d, String.format("%s/100", currBytes * 100 / totalBytes)));
                    } else {
                        actionButton.setText(R.string.e);
                    }
                }
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                if (actionButton.getTag(R.id.h) == this) {
                    actionButton.setText(R.string.c);
                }
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                if (actionButton.getTag(R.id.h) == this) {
                    actionButton.setText(R.string.f);
                }
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                if (actionButton.getTag(R.id.h) == this) {
                    actionButton.setText(R.string.g);
                }
            }

        };
        // The tag is set before registration, which makes this the current listener that the
        // identity checks accept.
        actionButton.setTag(R.id.h, downloadListener);
        ad.setDownloadListener(downloadListener);
    }

    /**
     * Uses the same identity-checked scheme as bindCsjDownloadListener. The idle and failed states
     * fall back to the ad's action description when it is non-empty, and to R.string.c otherwise.
     */
    private void bindKsDownloadListener(KsNativeAd ad) {
        String actionDesc = ad.getActionDescription();
        KsAppDownloadListener downloadListener = new KsAppDownloadListener() {

            @Override
            public void onIdle() {
                if (actionButton.getTag(R.id.h) == this) {
                    if (TextUtils.isEmpty(actionDesc)) {
                        actionButton.setText(R.string.c);
                    } else {
                        actionButton.setText(actionDesc);
                    }
                }
            }

            @Override
            public void onDownloadStarted() {
                if (actionButton.getTag(R.id.h) == this) {
                    actionButton.setText(getResources().getString(R.string.d, "0/100"));
                }
            }

            @Override
            public void onProgressUpdate(int progress) {
                if (actionButton.getTag(R.id.h) == this) {
                    // The progress value is used as given, so 40 is shown as 40/100.
                    actionButton.setText(getResources().getString(R.string.d, String.format("%s/100", progress)));
                }
            }

            @Override
            public void onDownloadFailed() {
                if (actionButton.getTag(R.id.h) == this) {
                    if (TextUtils.isEmpty(actionDesc)) {
                        actionButton.setText(R.string.c);
                    } else {
                        actionButton.setText(actionDesc);
                    }
                }
            }

            @Override
            public void onDownloadFinished() {
                if (actionButton.getTag(R.id.h) == this) {
                    actionButton.setText(R.string.f);
                }
            }

            @Override
            public void onInstalled() {
                if (actionButton.getTag(R.id.h) == this) {
                    actionButton.setText(R.string.g);
                }
            }

        };
        actionButton.setTag(R.id.h, downloadListener);
        ad.setDownloadListener(downloadListener);
    }

    /**
     * Removes the last top-level child when there is more than one. render calls this only for
     * items without a gdtAd source.
     */
    private void removeOverlay() {
        if (getChildCount() > 1) {
            removeViewAt(getChildCount() - 1);
        }
    }

    /**
     * Ids missing from the layout leave their fields null, and the later uses in this class check
     * for null first.
     */
    protected void initViews(Context context) {
        FrameLayout.inflate(context, getLayoutId(), this);
        container = findViewById(R.id.c);
        titleView = findViewById(R.id.i);
        mediaContainer = findViewById(R.id.d);
        descView = findViewById(R.id.j);
        actionButton = findViewById(R.id.e);
        iconView = findViewById(R.id.f);
        adLogoView = findViewById(R.id.g);

        clickViews.add(container);
        clickViews.add(actionButton);
        clickViews.add(titleView);
        clickViews.add(mediaContainer);
        clickViews.add(descView);
        ctaViews.add(actionButton);

        // Removing a singleton null list strips every null entry, so views missing from the layout
        // are never handed to the binder.
        clickViews.removeAll(Collections.singletonList(null));
        ctaViews.removeAll(Collections.singletonList(null));

        if (adLogoView != null) {
            // The logo stays hidden until render has chosen a logo resource.
            adLogoView.setVisibility(View.GONE);
        }

    }

    /**
     * Also returns false when the context chain contains no Activity. Callers skip Glide loads in
     * that case, because Glide rejects loads for a destroyed activity.
     */
    public boolean isActivityAlive() {
        Activity activity = findActivity(getContext());
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
    /**
     * Unwraps ContextWrapper layers recursively until it reaches an Activity, or a context that is
     * not a wrapper, which yields null.
     */
    private Activity findActivity(Context context) {
        if (context == null) return null;
        if (context instanceof Activity) return (Activity) context;
        if (context instanceof ContextWrapper)
            return findActivity(((ContextWrapper) context).getBaseContext());
        return null;
    }


    protected abstract int getLayoutId();


    /**
     * Called at the end of a non-express render. The label is empty when none of the known source
     * fields is set.
     */
    protected void onAdTypeBound(String adType) {
    }


    protected void fillData(AdItem info) {
        if (info == null) return;

        if (iconView != null && isActivityAlive()) {
            String iconUrl = info.getIconUrl();
            // An empty icon URL falls back to the first image URL when images exist.
            if (TextUtils.isEmpty(iconUrl) && info.getImageUrls() != null && info.getImageUrls().size() > 0) {
                iconUrl = info.getImageUrls().get(0);
            }
            Glide.with(iconView).load(iconUrl).transform(new RoundedCorners(15)).into(iconView);
        }

        // The longer text is shown as the title
        String title = (info.getTitle() != null) ? info.getTitle() : "";
        String desc = (info.getDescription() != null) ? info.getDescription() : "";
        // Equal lengths go to the else branch. For example, title "Ab" and description "Cd" put
        // "Cd" in the title view.
        if (title.length() > desc.length()) {
            if (titleView != null) {
                titleView.setText(title);
            }
            if (descView != null) {
                descView.setText(desc);
            }
        } else {
            if (titleView != null) {
                titleView.setText(desc);
            }
            if (descView != null) {
                descView.setText(title);
            }
        }

        if (actionButton != null) {
            // A download listener bound later in render can replace this text as download progress
            // arrives.
            if (info.getInteractionType() == c_2.TYPE_DOWNLOAD) {
                actionButton.setText(R.string.c);
            } else if (info.getInteractionType() == c_2.TYPE_DIAL) {
                actionButton.setText(R.string.b);
            } else {
                actionButton.setText(R.string.a);
            }
        }

        if (mediaContainer != null) {
            // A custom view replaces any earlier media. Otherwise the first image URL, or the icon
            // URL when there are no images, is loaded center-cropped into a new ImageView. If the
            // activity isn't alive, the old media children stay.
            if (info.getCustomView() != null) {
                mediaContainer.removeAllViews();
                mediaContainer.addView(info.getCustomView());
            } else {
                String imageUrl = (info.getImageUrls() != null && info.getImageUrls().size() > 0)
                        ? info.getImageUrls().get(0) : info.getIconUrl();
                if (isActivityAlive()) {
                    ImageView imageView = new ImageView(getContext());
                    mediaContainer.removeAllViews();
                    mediaContainer.addView(imageView);
                    Glide.with(imageView).load(imageUrl).centerCrop().into(imageView);
                }
            }
        }
    }

    /**
     * Returns this view for express ads and the AdRenderView wrapper otherwise. When this view had
     * a parent, the parent holds whichever view is returned.
     */
    public View render(@NonNull d_2 adData, String posId, ErrorCodes listener) {
        // A null listener is replaced with an AdEventAdapter, so the adData.b calls below always
        // get a non-null listener.
        if (listener == null)
            listener = new AdEventAdapter();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Bottom-centre gravity is applied even to layout params that already exist.
        params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        setLayoutParams(params);



        // Express ads skip the inflated layout entirely: all children go, a Decoder bound to this
        // view is passed in place of a binder, and no wrapper is created.
        if (adData.a() == d_2.a_2.EXPRESS) {
            removeAllViews();
            setBackgroundColor(Color.WHITE);
            Decoder decoder = new Decoder(adData);
            decoder.bind(this);
            adData.b(findActivity(getContext()), decoder, posId, listener);
            return this;
        }

        AdItem adItem = adData.c();
        // Only items without a gdtAd source lose their last child; gdtAd items keep it.
        if (adItem.getAdSource().gdtAd == null) {
            removeOverlay();
        }

        fillData(adItem);


        boolean isLight = useLightStyle();
        // A value of 0 means no logo. The visibility check below depends on real resource ids
        // being positive.
        int logoRes = 0;
        String adType = "";
        // The source fields are tested in a fixed order, so an item with several of them set takes
        // the first match.
        if (adItem.getAdSource().gdtAd != null) {
            // No logo for GDT ads
            logoRes = 0;
            adType = "gdtNativeUnified";
        }
        else if (adItem.getAdSource().csjAd != null) {
            logoRes = isLight ? R.drawable.f : R.drawable.e;
            // The instanceof check skips listener binding when the source object is of another
            // type.
            if (actionButton != null && adItem.getAdSource().csjAd instanceof TTNativeAd) {
                bindCsjDownloadListener((TTNativeAd) adItem.getAdSource().csjAd);
            }
            adType = "csjNative";
        }
        else if (adItem.getAdSource().ksAd != null) {
            logoRes = isLight ? R.drawable.C : R.drawable.B;
            if (actionButton != null && adItem.getAdSource().ksAd instanceof KsNativeAd) {
                bindKsDownloadListener((KsNativeAd) adItem.getAdSource().ksAd);
            }
            adType = "ksNative";
        }
        else if (adItem.getAdSource().baiduFeedAd != null) {
            logoRes = isLight ? R.drawable.d : R.drawable.c;
            adType = "baiduFeed";
        }
        else if (adItem.getAdSource().baiduCpuAd != null) {
            logoRes = isLight ? R.drawable.d : R.drawable.c;
           adType = "baiduNativeCpu";
        }
        else {
            // Items that match none of the listed sources still get a logo, but their adType stays
            // empty.
            logoRes = isLight ? R.drawable.b : R.drawable.a;
        }

        if (adLogoView != null) {
            adLogoView.setImageResource(logoRes);
            adLogoView.setVisibility(logoRes > 0 ? View.VISIBLE : View.GONE);
        }

        // Swap this view in its parent for the wrapping render view
        ViewGroup parent = null;
        ViewGroup.LayoutParams originalParams = null;
        int index = -1;

        // The index and params are captured before removal so the wrapper can be inserted at the
        // same position with the same params.
        if (getParent() instanceof ViewGroup) {
            parent = (ViewGroup) getParent();
            originalParams = getLayoutParams();
            index = parent.indexOfChild(this);
            parent.removeView(this);
        }

        AdRenderView adView = AdRenderView.create(getContext(), this);
        // The binder returns the live lists, so it reports the views that initViews kept.
        AdRenderBinder bridge = new AdRenderBinder(adData) {
            @Override
            public List<View> getClickViews() {
                return clickViews;
            }

            @Override
            public List<View> getCtaViews() {
                return ctaViews;
            }
        };
        bridge.attach(adView);
        adData.b(findActivity(getContext()), bridge, posId, listener);

        // When this view had no parent, the wrapper is returned unattached for the caller to
        // place.
        if (parent != null) {
            parent.addView(adView, index, originalParams);
        }

        onAdTypeBound(adType);
        return adView;
    }

    protected abstract boolean useLightStyle();
}
