/*
 * Shows native ads in a caller's container and keeps an in-memory list of preloaded ads.
 * showNativeAd takes a cached ad first; otherwise it asks the provider for a ready ad or starts a
 * load. Each time the show lambda runs, preloadAd is called to refill the cache. An ad that
 * finishes loading after its container's activity is gone is cached instead of shown. Nothing
 * happens when the ad id string is empty or the block list is not initialized.
 */
package com.ralbevik.sdk

import ad.AdBlockList
import ad.AdEventAdapter
import ad.EmptyAdLoadListener
import ad.AdRequest
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.`milavia`.ad.sdk.NativeAd
import unnamed.getDefaultActivity
import util.DensityUtil

object NativeAdLoader {
    private val cachedAds = mutableListOf<NativeAd>()

    val adProvider get() = if (AdBlockList.isInitialized()) AdBlockList.getAdProvider() else null

    /**
     * preloadAd skips loading while one or more ads are cached.
     */
    private val hasCachedAds get() = cachedAds.size >= 1

    fun showNativeAd(container: ViewGroup) {
        val adId = GameRewardManager.getInstance().appContext.getString(R.string.n)
        if (adId.isEmpty()) return
        // Liveness is checked when the ad is in hand because loads finish asynchronously. An ad
        // that can't be shown here is dropped rather than cached. preloadAd still runs, so
        // consuming the last cached ad starts a refill.
        val show = { ad: NativeAd ->
            val defaultActivity =
                if (container.isAttachedToWindow) container.getDefaultActivity() else null
            if (defaultActivity != null && !defaultActivity.isDestroyed && !defaultActivity.isFinishing) {
                container.removeAllViews()
                val adView = BottomNativeAdView(container.context).apply {
                    // A click on that view clears the container, which removes the ad.
                    findViewById<View>(R.id.b)?.setOnClickListener { container.removeAllViews() }
                }
                // The ad is rendered full width (-1, MATCH_PARENT) and at content height (-2,
                // WRAP_CONTENT).
                container.addView(adView.render(ad, adId, AdEventAdapter()), FrameLayout.LayoutParams(-1, -2))
            }

            preloadAd()
        }
        if (cachedAds.isNotEmpty()) {
            // The oldest cached ad is used first.
            show(cachedAds.removeAt(0))
        } else {
            val adProvider = adProvider ?: return
            // The context falls back from the container's activity to the holder activity, then to
            // the application context.
            val context = container.getDefaultActivity()
                ?: GameRewardManager.getInstance().holderActivity ?: GameRewardManager.getInstance().appContext
            // A ready ad is fetched and shown synchronously; a null result shows nothing.
            if (adProvider.isAdReady(adId)) {
                adProvider.getNativeAd(context, adId)?.also(show)
            } else {
                // The requested width is the screen width in pixels, converted to dp by
                // DensityUtil.
                adProvider.loadAd(
                    context,
                    AdRequest.Builder().setSid(adId).setWidth(DensityUtil.px2dp(context.resources.displayMetrics.widthPixels))
                        .build(), object : EmptyAdLoadListener() {
                        override fun onAdLoaded(adId: String?) {
                            super.onAdLoaded(adId)
                            val defaultActivity =
                                if (container.isAttachedToWindow) container.getDefaultActivity() else null
                            // This is rechecked in the callback because the container may have
                            // been detached while the ad loaded; in that case the ad is cached for
                            // the next showNativeAd call.
                            if (defaultActivity != null && !defaultActivity.isDestroyed && !defaultActivity.isFinishing) {
                                adProvider.getNativeAd(context, adId)?.also(show)
                            } else adProvider.getNativeAd(context, adId)?.also(cachedAds::add)
                        }
                    }
                )
            }
        }
    }

    fun preloadAd() {
        // Returns early while any ad is cached, so calls made while the cache is non-empty start
        // no load.
        if (hasCachedAds) return
        val adId = GameRewardManager.getInstance().appContext.getString(R.string.n)
        if (adId.isEmpty()) return
        val adProvider = adProvider ?: return
        // There is no container here, so the context is the holder activity or the application
        // context.
        val context = GameRewardManager.getInstance().holderActivity ?: GameRewardManager.getInstance().appContext
        adProvider.loadAd(
            context,
            AdRequest.Builder().setSid(adId).setWidth(DensityUtil.px2dp(context.resources.displayMetrics.widthPixels)).build(),
            object : EmptyAdLoadListener() {
                override fun onAdLoaded(adId: String?) {
                    super.onAdLoaded(adId)
                    // The ad is cached without a liveness check, because showNativeAd checks
                    // liveness when it takes the ad.
                    adProvider.getNativeAd(context, adId)?.also(cachedAds::add)
                }
            }
        )
    }
}
