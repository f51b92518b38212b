/*
 * Routes ad events from the com.ironsource.mediationsdk package to the listeners of registered
 * interstitial and rewarded ad items, always on the UI thread of one activity. When a context is
 * given, the init block builds two handler objects and hands each to ab.a. It then calls ab.a with
 * that activity, the app key from MainManager and two ab.a values; with a null context none of
 * this happens. Items reach the two maps only through InterstitialRegisterTask and
 * RewardedRegisterTask, and each handler method matches the event's ad ID against each item's
 * instanceId. Load events reach every matching item, while rewarded show events also need the
 * item's key to equal shownRewardedKey.
 */
package com.belsanex.ad.cache

import android.app.Activity
import android.content.Context
import com.belsanex.ad.AdManager
import com.belsanex.ad.cache.interstitial.InterstitialAdItem
import com.belsanex.ad.cache.interstitial.InterstitialAdapter
import com.belsanex.ad.cache.rewarded.RewardedAdItem
import com.belsanex.ad.cache.rewarded.RewardedAdapter
import com.belsanex.base.CaughtExceptionReporter
import com.belsanex.base.service.MainManager
import com.belsanex.base.util.Logger
import com.ixnobex.feature.ad.mediator.publish.ad.AdItem
import com.ixnobex.feature.base.publish.ImplProvider
import com.ironsource.mediationsdk.ab
import com.ironsource.mediationsdk.d.c
import com.ironsource.mediationsdk.g.g
import com.ironsource.mediationsdk.g.h

/**
 * Iron Source ad manager class,contains interstitial adapter and rewarded video adapter.
 * */
class IronSourceAdManager(context: Context?) {

    /**
     * Maps a registration key to an interstitial item. Several keys may hold items with the same
     * instanceId, and each of those items is notified for an event carrying that ID.
     */
    private var interstitialListeners = mutableMapOf<String, InterstitialAdItem>()

    /**
     * Same keying as the interstitial map, filled by RewardedRegisterTask; the events of a show
     * reach only the item under [shownRewardedKey].
     */
    private var rewardedListeners = mutableMapOf<String, RewardedAdItem>()

    /** The registration key (placement and instance) of the rewarded item shown last. */
    var shownRewardedKey: String? = null

    var interstitialAdapter: InterstitialAdapter? = null

    var rewardedAdapter: RewardedAdapter? = null

    /**
     * When true, each handler method logs the event name and ad ID before dispatching. It starts
     * false.
     */
    private var debugEnabled: Boolean = false

    /**
     * Set true by the second handler object's c method, the one that dispatches onAdLoaded.
     */
    private var interstitialReady: Boolean = false

    /**
     * Set true by e and false by b(adId, error), whatever the ad ID. It therefore reflects only
     * the latest of those two events across all instances, not the state of any single instance.
     */
    private var rewardedLoaded: Boolean = false

    /**
     * Everything below runs only for a non-null context. Without one, no handler is handed over,
     * so both maps can fill up but no listener is ever called from this class.
     */
    init {
        if (context != null) {
            // A non-Activity context falls back to MainManager's top activity at construction
            // time. All later events post to that same activity, even if another one is on top
            // when they arrive.
            val activity = context as? Activity ?: ImplProvider.getImpl(MainManager::class.java).topActivity
            ab.a(object : h {
                // Sends onAdCompleted(item, true) to the item whose instanceId equals adId and
                // whose key equals shownRewardedKey. While shownRewardedKey is null no item
                // matches, because the register task only stores entries under non-empty keys.
                override fun b(adId: String) {
                    activity.runOnUiThread {
                        if (debugEnabled) {
                            Logger.log("IronSourceAdapterFactory", "on rewarded video ad rewarded. $adId")
                        }
                        // An empty map skips the copy, but the debug log above has already run.
                        if (rewardedListeners.isEmpty()) return@runOnUiThread
                        try {
                            // The copy is taken inside the posted block, so it holds the
                            // registrations made up to the moment the block runs, not the moment
                            // the event arrived.
                            val tempListeners = mutableMapOf<String, RewardedAdItem>()
                            tempListeners.putAll(this@IronSourceAdManager.rewardedListeners)
                            for (key in tempListeners.keys) {
                                tempListeners[key]?.let {
                                    // Example: items under "p1" and "p2" share instanceId "7" and
                                    // shownRewardedKey is "p2". An event with adId "7" reaches
                                    // only the item under "p2".
                                    if (adId == it.instanceId && key == shownRewardedKey)
                                        it.listener?.onAdCompleted(it, true)
                                }
                            }
                        } catch (e: Exception) {
                            Logger.log(e)
                            CaughtExceptionReporter.reportException(e)
                        }
                    }
                }

                // Uses the same match as b but passes false to onAdCompleted. If b already fired
                // for this ad, the shown item's listener hears onAdCompleted twice, first with
                // true and then with false.
                override fun a(adId: String) {
                    activity.runOnUiThread {
                        if (debugEnabled) {
                            Logger.log("IronSourceAdapterFactory", "on rewarded video ad close. $adId")
                        }
                        if (rewardedListeners.isEmpty()) return@runOnUiThread
                        try {
                            val tempListeners = mutableMapOf<String, RewardedAdItem>()
                            tempListeners.putAll(this@IronSourceAdManager.rewardedListeners)
                            for (key in tempListeners.keys) {
                                tempListeners[key]?.let {
                                    if (adId == it.instanceId && key == shownRewardedKey)
                                        it.listener?.onAdCompleted(it, false)
                                }
                            }
                        } catch (e: Exception) {
                            Logger.log(e)
                            CaughtExceptionReporter.reportException(e)
                        }
                    }
                }

                // Forwards a click only to the item that matches the ad ID and is under
                // shownRewardedKey.
                override fun c(adId: String) {
                    activity.runOnUiThread {
                        if (debugEnabled) {
                            Logger.log("IronSourceAdapterFactory", "on rewarded video ad clicked. $adId")
                        }
                        if (rewardedListeners.isEmpty()) return@runOnUiThread
                        try {
                            val tempListeners = mutableMapOf<String, RewardedAdItem>()
                            tempListeners.putAll(this@IronSourceAdManager.rewardedListeners)
                            for (key in tempListeners.keys) {
                                tempListeners[key]?.let {
                                    if (adId == it.instanceId && key == shownRewardedKey)
                                        it.listener?.onAdClicked(it)
                                }
                            }
                        } catch (e: Exception) {
                            Logger.log(e)
                            CaughtExceptionReporter.reportException(e)
                        }
                    }
                }

                // Unlike the show events, a load reaches every item with a matching instanceId,
                // whatever shownRewardedKey holds. Each item receives a one-element list
                // containing only itself.
                override fun e(adId: String) {
                    activity.runOnUiThread {
                        if (debugEnabled) {
                            Logger.log("IronSourceAdapterFactory", "on rewarded video ad load suc. $adId")
                        }
                        // Set before the empty check, so the flag changes even when no item is
                        // registered yet.
                        rewardedLoaded = true
                        if (rewardedListeners.isEmpty()) return@runOnUiThread
                        try {
                            // 避免 listener回调里又移除&添加listener，导致 java.util.ConcurrentModificationException
                            val tempListeners = mutableMapOf<String, RewardedAdItem>()
                            tempListeners.putAll(this@IronSourceAdManager.rewardedListeners)
                            for (key in tempListeners.keys) {
                                tempListeners[key]?.let {
                                    if (adId == it.instanceId)
                                        it.listener?.onAdLoaded(arrayListOf<AdItem>(it))
                                }
                            }
                        } catch (e: Exception) {
                            Logger.log(e)
                            CaughtExceptionReporter.reportException(e)
                        }
                    }
                }

                // Show failure goes to the shown item only. It receives error.a() and error.b(); a
                // null error gives -1 and null instead.
                override fun a(adId: String, error: c?) {
                    activity.runOnUiThread {
                        if (debugEnabled) {
                            Logger.log("IronSourceAdapterFactory", "on rewarded video ad show failed. $adId, $error")
                        }
                        if (rewardedListeners.isEmpty()) return@runOnUiThread
                        try {
                            val tempListeners = mutableMapOf<String, RewardedAdItem>()
                            tempListeners.putAll(this@IronSourceAdManager.rewardedListeners)
                            for (key in tempListeners.keys) {
                                tempListeners[key]?.let {
                                    if (adId == it.instanceId && key == shownRewardedKey)
                                        it.listener?.onAdFailed(error?.a() ?: -1, error?.b())
                                }
                            }
                        } catch (e: Exception) {
                            Logger.log(e)
                            CaughtExceptionReporter.reportException(e)
                        }
                    }
                }

                // The shown item's listener hears onAdImpression here, once per event.
                override fun d(adId: String) {
                    activity.runOnUiThread {
                        if (debugEnabled) {
                            Logger.log("IronSourceAdapterFactory", "on rewarded video ad opened. $adId")
                        }
                        if (rewardedListeners.isEmpty()) return@runOnUiThread
                        try {
                            val tempListeners = mutableMapOf<String, RewardedAdItem>()
                            tempListeners.putAll(this@IronSourceAdManager.rewardedListeners)
                            for (key in tempListeners.keys) {
                                tempListeners[key]?.let {
                                    if (adId == it.instanceId && key == shownRewardedKey)
                                        it.listener?.onAdImpression(it)
                                }
                            }
                        } catch (e: Exception) {
                            Logger.log(e)
                            CaughtExceptionReporter.reportException(e)
                        }
                    }
                }

                // Load failure clears rewardedLoaded before the empty check. It then reaches every
                // item with the matching instanceId, not only the shown one, using the same -1 and
                // null fallbacks as a show failure.
                override fun b(adId: String, error: c?) {
                    activity.runOnUiThread {
                        if (debugEnabled) {
                            Logger.log("IronSourceAdapterFactory", "on rewarded video ad load fail. $adId, $error")
                        }
                        rewardedLoaded = false
                        if (rewardedListeners.isEmpty()) return@runOnUiThread
                        try {
                            val tempListeners = mutableMapOf<String, RewardedAdItem>()
                            tempListeners.putAll(this@IronSourceAdManager.rewardedListeners)
                            for (key in tempListeners.keys) {
                                tempListeners[key]?.let {
                                    if (adId == it.instanceId)
                                        it.listener?.onAdFailed(error?.a() ?: -1, error?.b())
                                }
                            }
                        } catch (e: Exception) {
                            Logger.log(e)
                            CaughtExceptionReporter.reportException(e)
                        }
                    }
                }
            })

            // listener for interstitial ad
            ab.a(object : g {
                // No interstitial event consults any shown key: every item whose instanceId
                // matches adId is told. Here each such item receives onAdCompleted(item, true);
                // this object never passes false.
                override fun a(adId: String) {
                    activity.runOnUiThread {
                        if (debugEnabled) {
                            Logger.log("IronSourceAdapterFactory", "on interstitial ad closed. $adId")
                        }
                        if (interstitialListeners.isEmpty()) return@runOnUiThread
                        try {
                            val tempListeners = mutableMapOf<String, InterstitialAdItem>()
                            tempListeners.putAll(this@IronSourceAdManager.interstitialListeners)
                            for (key in tempListeners.keys) {
                                tempListeners[key]?.let {
                                    if (adId == it.instanceId)
                                        it.listener?.onAdCompleted(it, true)
                                }
                            }
                        } catch (e: Exception) {
                            Logger.log(e)
                            CaughtExceptionReporter.reportException(e)
                        }
                    }
                }

                // Each matching interstitial item's listener receives onAdClicked with that item.
                override fun b(adId: String) {
                    activity.runOnUiThread {
                        if (debugEnabled) {
                            Logger.log("IronSourceAdapterFactory", "on interstitial ad clicked. $adId")
                        }
                        if (interstitialListeners.isEmpty()) return@runOnUiThread
                        try {
                            val tempListeners = mutableMapOf<String, InterstitialAdItem>()
                            tempListeners.putAll(this@IronSourceAdManager.interstitialListeners)
                            for (key in tempListeners.keys) {
                                tempListeners[key]?.let {
                                    if (adId == it.instanceId)
                                        it.listener?.onAdClicked(it)
                                }
                            }
                        } catch (e: Exception) {
                            Logger.log(e)
                            CaughtExceptionReporter.reportException(e)
                        }
                    }
                }

                // Each matching interstitial item's listener receives onAdImpression.
                override fun d(adId: String) {
                    activity.runOnUiThread {
                        if (debugEnabled) {
                            Logger.log("IronSourceAdapterFactory", "on interstitial ad show succeed. $adId")
                        }
                        if (interstitialListeners.isEmpty()) return@runOnUiThread
                        try {
                            val tempListeners = mutableMapOf<String, InterstitialAdItem>()
                            tempListeners.putAll(this@IronSourceAdManager.interstitialListeners)
                            for (key in tempListeners.keys) {
                                tempListeners[key]?.let {
                                    if (adId == it.instanceId)
                                        it.listener?.onAdImpression(it)
                                }
                            }
                        } catch (e: Exception) {
                            Logger.log(e)
                            CaughtExceptionReporter.reportException(e)
                        }
                    }
                }

                // The show's caller hears false (the facade's callback), and registered interstitial
                // listeners with a matching instance ID receive the failure.
                override fun b(adId: String, error: c?) {
                    // The facade callback fires before the item loop, even when no item is
                    // registered. It fires because notifyInterstitialFailed returns early only
                    // after it.
                    activity.runOnUiThread {
                        if (debugEnabled) {
                            Logger.log("IronSourceAdapterFactory", "on interstitial ad show failed. $adId, $error")
                        }
                        AdManager.instance.callback?.invoke(false)
                        notifyInterstitialFailed(adId, error)
                    }
                }

                // Takes the same item path as a show failure but skips the facade callback. Unlike
                // the rewarded load failure, it leaves interstitialReady as it was.
                override fun a(adId: String, error: c?) {
                    activity.runOnUiThread {
                        if (debugEnabled) {
                            Logger.log("IronSourceAdapterFactory", "on interstitial ad load failed. $adId, $error")
                        }
                        notifyInterstitialFailed(adId, error)
                    }
                }

                // Sets interstitialReady before the empty check. It then sends each matching item
                // onAdLoaded with a one-element list of itself.
                override fun c(adId: String) {
                    activity.runOnUiThread {
                        if (debugEnabled) {
                            Logger.log("IronSourceAdapterFactory", "on interstitial ad ready. $adId")
                        }
                        interstitialReady = true
                        if (interstitialListeners.isEmpty()) return@runOnUiThread
                        try {
                            // 避免 listener回调里又移除&添加listener，导致 java.util.ConcurrentModificationException
                            val tempListeners = mutableMapOf<String, InterstitialAdItem>()
                            tempListeners.putAll(this@IronSourceAdManager.interstitialListeners)
                            for (key in tempListeners.keys) {
                                tempListeners[key]?.let {
                                    if (adId == it.instanceId)
                                        it.listener?.onAdLoaded(arrayListOf<AdItem>(it))
                                }
                            }
                        } catch (e: Exception) {
                            Logger.log(e)
                            CaughtExceptionReporter.reportException(e)
                        }
                    }
                }
            })
            // Called only after both handler objects have been handed to ab.a. MainManager is
            // looked up again here instead of reusing the earlier lookup.
            val mainManager = ImplProvider.getImpl(MainManager::class.java)
            ab.a(activity, mainManager.appKey, ab.a.REWARDED_VIDEO, ab.a.INTERSTITIAL)
        }
    }

    /** Passes an interstitial failure (load or show) to the items registered for that instance. */
    private fun notifyInterstitialFailed(adId: String, error: c?) {
        // Within this class it is called only from the posted UI-thread blocks, so it runs in
        // order with the other handler methods.
        if (interstitialListeners.isEmpty()) return
        try {
            val tempListeners = mutableMapOf<String, InterstitialAdItem>()
            tempListeners.putAll(interstitialListeners)
            for (key in tempListeners.keys) {
                tempListeners[key]?.let {
                    if (adId == it.instanceId)
                        // Example: error null gives onAdFailed(-1, null); otherwise the item
                        // receives error.a() and error.b() unchanged.
                        it.listener?.onAdFailed(error?.a() ?: -1, error?.b())
                }
            }
        } catch (e: Exception) {
            Logger.log(e)
            CaughtExceptionReporter.reportException(e)
        }
    }

    /**
     * Replaces the entry for key. Removal always comes first, so a null item or an empty key acts
     * as an unregister; for example, key "p" with a null item leaves no entry under "p". A null
     * key removes nothing and adds nothing.
     */
    class InterstitialRegisterTask(private val host: IronSourceAdManager, private val key: String?, private val item: InterstitialAdItem?): Runnable {
        override fun run() {
            try {
                // The map is a plain mutable map also read by the handler blocks on the UI thread.
                // Running this task on that thread keeps its change ordered with the dispatches.
                host.interstitialListeners.remove(key)
                if (key?.isNotEmpty() == true && item != null) {
                    host.interstitialListeners[key] = item
                }
            } catch (e : java.lang.Exception) {
                Logger.log(e)
                CaughtExceptionReporter.reportException(e)
            }
        }
    }

    /**
     * Follows the same replace-or-unregister rule as the interstitial task, but for
     * rewardedListeners. It leaves shownRewardedKey alone, so after the shown item is unregistered
     * that key matches no entry until it is reassigned.
     */
    class RewardedRegisterTask(private val host: IronSourceAdManager, private val key: String?, private val item: RewardedAdItem?): Runnable {
        override fun run() {
            try {
                host.rewardedListeners.remove(key)
                if (key?.isNotEmpty() == true && item != null) {
                    host.rewardedListeners[key] = item
                }
            } catch (e : java.lang.Exception) {
                Logger.log(e)
                CaughtExceptionReporter.reportException(e)
            }
        }
    }

    /**
     * Both getters return the same private value, "ironsource".
     */
    companion object {
        private var providerName: String = "ironsource"
        fun getProviderName() = providerName
        fun getProviderNameValue() = providerName
    }
}
