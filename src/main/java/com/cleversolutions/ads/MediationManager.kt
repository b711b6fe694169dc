/*
 * Keeps one banner controller per ad size, built on first use, plus the set of disabled ad types.
 * Re-enabling a type makes every controller retry loads that were waiting. updateConfig rebuilds
 * every existing controller from the new config and hands each old controller's queue to its
 * replacement. Each controller is linked back to this manager and given the context when it is
 * built.
 */
package com.cleversolutions.ads

import android.content.Context
import com.cleversolutions.internal.AdsInternalConfig
import com.cleversolutions.internal.mediation.BannerController

class MediationManager(private val context: Context, val managerID: String, private var config: AdsInternalConfig) {
    var lastPageAdContent: LastPageAdContent? = null
    /**
     * Types absent from this set count as enabled, so every type starts enabled.
     */
    private val disabled = HashSet<AdType>()
    private val banners = HashMap<AdSize, BannerController>()

    fun isEnabled(type: AdType) = type !in disabled

    /**
     * Disabling only records the type; re-enabling one that really was disabled (remove returns
     * true) makes every controller retry pending loads, while enabling an already enabled type
     * does nothing.
     */
    fun setEnabled(type: AdType, enabled: Boolean) {
        if (!enabled) disabled.add(type)
        else if (disabled.remove(type)) banners.values.forEach { it.retryPendingLoads() }
    }

    /**
     * The first request for a size builds its controller and later ones reuse it, so containers of
     * equal size share one controller.
     */
    internal fun bannerController(size: AdSize) = banners.getOrPut(size) { newBannerController(size) }

    fun updateConfig(config: AdsInternalConfig) {
        this.config = config
        // Walks a copy of the entries; each size gets a controller built from the new config,
        // stored in the map before it takes over the old one's queue.
        for ((size, old) in banners.toList()) {
            val controller = newBannerController(size)
            banners[size] = controller
            controller.takeOverQueue(old)
        }
    }

    /**
     * Uses the current config's waterfall indexes and floors, then sets the back reference and
     * context that loads need.
     */
    private fun newBannerController(size: AdSize) =
        BannerController(AdType.Banner, config, config.globalFall, config.floors, size).also {
            it.manager = this
            it.updateContext(context)
        }
}
