package com.belsanex.ad

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import com.belsanex.ad.callback.AdListener
import com.ixnobex.feature.ad.mediator.adapter.factory.AdapterFactory
import com.ixnobex.feature.ad.mediator.impl.AdManagerImpl
import com.ixnobex.feature.ad.mediator.publish.AdConfig
import com.ixnobex.feature.ad.mediator.publish.AdLoader2
import com.ixnobex.feature.ad.mediator.publish.NativeAdView
import com.ixnobex.feature.ad.mediator.publish.ad.AdInstance
import com.ixnobex.feature.ad.mediator.publish.ad.AdItem
import com.ixnobex.feature.ad.mediator.publish.ad.NativeAdWrapper
import com.ixnobex.library.base.AppContextHolder
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's ad facade: screens ask for ads by placement id; the mediator (AdManagerImpl) gives one
 * loader per placement, kept in [ads]. Full-screen ads report their end through [callback]
 * (true = completed or rewarded), which the caller clears.
 */
class AdManager private constructor() {

    /** One placement's loader and the time its ad last arrived. */
    class Container(val adLoader: AdLoader2?) {
        private var loadTime = 0L

        fun getLoadTime(): Long = loadTime

        internal fun markLoaded() {
            loadTime = System.currentTimeMillis()
        }
    }

    private var source: AdManagerImpl? = null

    val ads: MutableMap<String, Container?> = LinkedHashMap()

    private val listeners = CopyOnWriteArrayList<AdListener>()

    var callback: ((Boolean) -> Unit)? = null

    var adCallback: ((Boolean) -> Unit)?
        get() = callback
        set(value) { callback = value }

    var pendingCallback: ((Boolean) -> Unit)?
        get() = callback
        set(value) { callback = value }

    var mShowCallback: ((Boolean) -> Unit)?
        get() = callback
        set(value) { callback = value }

    var rewardCallback: ((Boolean) -> Unit)?
        get() = callback
        set(value) { callback = value }

    /** A show asked for before its ad arrived: placement id, activity, onPre. */
    private var pendingShow: Triple<String, WeakReference<Activity>, ((Boolean) -> Unit)?>? = null

    /** Banner slots waiting for their ad, by placement id. */
    private val pendingBanners = HashMap<String, Pair<WeakReference<Activity>, WeakReference<ViewGroup>>>()

    @Synchronized
    private fun source(context: Context?): AdManagerImpl? {
        if (source == null) {
            val ctx = context ?: AppContextHolder.getContext() ?: return null
            val impl = AdManagerImpl()
            impl.setListener(AdConfig.Builder().setAdapter(AdapterFactory(ctx)).build())
            source = impl
        }
        return source
    }

    private fun loader(activity: Activity?, id: String): AdLoader2? {
        ads[id]?.adLoader?.let { return it }
        val impl = source(activity) ?: return null
        val loader = impl.createAd(activity ?: AppContextHolder.getContext(), id) ?: return null
        loader.setListener(PlacementListener(id))
        ads[id] = Container(loader)
        return loader
    }

    fun loadAd(activity: Activity?, id: String) {
        // A placement missing from the config fails at once, as a load would.
        val loader = loader(activity, id) ?: return PlacementListener(id).onAdFailed(0, "no loader for $id")
        if (loader.shouldLoad()) {
            loader.loadAd()
        }
    }

    fun launchAd(activity: Activity?, id: String) = loadAd(activity, id)

    fun preloadAd(activity: Activity?, id: String) = loadAd(activity, id)

    /** Gets the placement's reward ad ready; [handleResult] shows it. */
    fun showReward(activity: Activity?, id: String) = loadAd(activity, id)

    fun handleResult(activity: Activity?, id: String) {
        if (isReady(id)) {
            showAd(activity, id, callback, null)
        }
    }

    fun isReady(id: String): Boolean = ads[id]?.adLoader?.hasAd() == true

    fun isAdReady(id: String): Boolean = isReady(id)

    /** True when the placement config has this placement. */
    fun isEnabled(id: String): Boolean =
            source(null)?.placements?.adPlacements?.any { it?.id == id } == true

    fun isRewardEnabled(id: String): Boolean = isEnabled(id)

    /**
     * Shows the placement's full-screen ad; [onPre] hears true once it is on screen, so the caller
     * may finish its activity. Without an ad yet, it loads one and shows it when it arrives.
     */
    fun showAd(activity: Activity?, id: String, onClose: ((Boolean) -> Unit)?, onPre: ((Boolean) -> Unit)?) {
        callback = onClose
        if (activity == null) {
            onClose?.invoke(false)
            return
        }
        val item = loader(activity, id)?.getAd()
        if (item == null) {
            pendingShow = Triple(id, WeakReference(activity), onPre)
            loadAd(activity, id)
            return
        }
        if (item !is AdInstance) {
            onClose?.invoke(false)
            return
        }
        item.show(activity)
        listeners.forEach { it.onAdShown(id) }
        onPre?.invoke(true)
        loadAd(activity, id)
    }

    fun showRewardAd(activity: Activity?, id: String, onClose: ((Boolean) -> Unit)?, onPre: ((Boolean) -> Unit)?) =
            showAd(activity, id, onClose, onPre)

    /** Puts the placement's banner or native ad into [container], now or when it arrives. */
    fun showBanner(activity: Activity?, id: String, container: ViewGroup?) {
        if (activity == null || container == null) return
        val item = loader(activity, id)?.getAd()
        if (item == null) {
            pendingBanners[id] = Pair(WeakReference(activity), WeakReference(container))
            loadAd(activity, id)
            return
        }
        bindBanner(activity, id, container, item)
        loadAd(activity, id)
    }

    private fun bindBanner(activity: Activity, id: String, container: ViewGroup, item: AdItem) {
        if (item !is NativeAdWrapper) return
        val adView = LayoutInflater.from(activity).inflate(AdapterFactory.layoutRes, container, false) as NativeAdView
        container.removeAllViews()
        container.addView(adView)
        item.bindView(activity, adView)
        listeners.forEach { it.onAdShown(id) }
    }

    fun addListener(listener: AdListener?) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener)
    }

    fun removeListener(listener: AdListener?) {
        listeners.remove(listener)
    }

    private inner class PlacementListener(private val id: String) : AdLoader2.AdLoadListener {

        /** The loader's first fill of a load. */
        override fun onAdOpened() {
            ads[id]?.markLoaded()
            listeners.forEach { it.onAdLoaded(id) }
            pendingShow?.takeIf { it.first == id }?.let { pending ->
                pendingShow = null
                val activity = pending.second.get()
                if (activity != null && !activity.isFinishing) {
                    showAd(activity, id, callback, pending.third)
                }
            }
            pendingBanners.remove(id)?.let { (activityRef, containerRef) ->
                val activity = activityRef.get()
                val container = containerRef.get()
                if (activity != null && container != null && !activity.isFinishing) {
                    ads[id]?.adLoader?.getAd()?.let { bindBanner(activity, id, container, it) }
                }
            }
        }

        /** The loader reports clicks here. */
        override fun onAdClosed() {
        }

        override fun onAdFailed(errorCode: Int, errorMessage: String?) {
            listeners.forEach { it.onAdFailed(id, errorMessage ?: "") }
            pendingBanners.remove(id)
            if (pendingShow?.first == id) {
                pendingShow = null
                callback?.invoke(false)
            }
        }

        override fun onAdCompleted(adItem: AdItem?, complete: Boolean) {
            callback?.invoke(complete)
        }
    }

    object AdManagerHolder {
        @JvmStatic
        fun get(): AdManager = instance

        object AdManagerSingleton {
            @JvmStatic
            fun getInstance(): AdManager = instance
        }
    }

    companion object {
        const val TAG = "AdManager"

        @JvmField
        val instance = AdManager()

        @JvmStatic
        fun getInstance(): AdManager = instance

        object AdManagerSingleton {
            @JvmStatic
            fun getInstance(): AdManager = instance
        }
    }
}
