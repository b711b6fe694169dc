/*
 * Keeps a queue of banner containers waiting for an ad of this controller's size, and hands each
 * loaded banner to the most recently queued container that matches. tryLoad queues a container and
 * starts a load. onAdLoaded takes containers from the end of the queue until one matches.
 * onLoadFailed either shows the manager's last page ad or reports no fill through updateQueue. The
 * queue holds weak references, so collected containers are skipped and pruned as the list is
 * walked.
 */
package com.cleversolutions.internal.mediation

import android.util.Log
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.internal.AdsInternalConfig
import com.cleversolutions.internal.content.BannerContent
import com.cleversolutions.internal.BannerContainer
import com.cleversolutions.lastpagead.LastPageBannerAgent
import com.cleversolutions.ads.bidding.ErrorMessages
import com.cleversolutions.ads.bidding.ErrorLogger
import java.lang.ref.WeakReference

internal class BannerController(
    type: AdType,
    data: AdsInternalConfig,
    globalFall: IntArray,
    floors: FloatArray,
    private val adSize: AdSize
) : AdController(type, data, globalFall, floors, adSize) {

    /**
     * Entries are in request order, and onAdLoaded serves the newest entry first; the weak
     * references leave queued containers free to be garbage collected.
     */
    private val loadQueue = ArrayList<WeakReference<BannerContainer>>()

    override fun takeOverQueue(controller: AdController) {
        super.takeOverQueue(controller)
        if (controller is BannerController) {
            while (true) {
                // Draining from the front and re-adding through tryLoad keeps the donor's order
                // and drops containers of another size or manager.
                val reference = controller.loadQueue.removeFirstOrNull() ?: return
                val container = reference.get()
                if (container != null) {
                    tryLoad(container, null)
                }
            }
        }
    }

    override fun getAdSize(): AdSize {
        return adSize
    }

    override fun getDebugName(): String {
        return "Banner$adSize"
    }

    override fun onAdLoaded() {
        super.onAdLoaded()
        while (true) {
            // Taking from the end gives the ad to the container that asked last; a cleared
            // reference is skipped by the continue below.
            val reference = loadQueue.removeLastOrNull()
            if (reference == null) {
                if (DebugMode.isEnabled()) {
                    Log.println(
                        Log.DEBUG, "CAS",
                        "${getDebugName()} [] Loaded but listener of Banner Container is not found"
                    )
                }
                break
            }
            val container = reference.get() ?: continue
            if (container.size == adSize && container.manager == manager) {
                // If the showing agent is not a banner agent, the container is queued again
                // through tryLoad, which starts a new load.
                val agent = agent(showing = true) as? MediationBannerAgent
                if (agent == null) {
                    Log.println(Log.WARN, "CAS", "${getDebugName()} [] Loaded invalid banner")
                    tryLoad(container, null)
                    break
                }
                if (agent.view == null) {
                    agent.warning("Show failed: view is Null")
                    agent.setError("View is Null")
                    // The request is reported as failed and the agent disposed before the
                    // container is queued again, so a fresh load begins.
                    agent.onRequestFailed(120000L, 3)
                    agent.safeDisposeAd()
                    tryLoad(container, null)
                    break
                }
                val content = BannerContent(agent, this)
                agent.setContentListener(content)
                container.onBannerReady(content)
                // Other containers are still waiting, so the load state is reset and another load
                // starts for them.
                if (loadQueue.isNotEmpty()) {
                    resetLoadState()
                    loadNext()
                }
                break
            }
            // A container of another size or manager has already left the queue here; it is asked
            // to load on its own, and the loop moves on to the next entry.
            val message = "Invalid view removed from queue with size " + container.size +
                " and manager " + container.manager?.managerID
            Log.println(Log.WARN, "CAS", "${getDebugName()} [] $message")
            container.tryLoadAd()
        }
    }

    override fun retryPendingLoads() {
        // Starts a load only while some container is waiting.
        if (loadQueue.isNotEmpty()) {
            loadNext()
        }
    }

    fun notifySizeChanged(size: AdSize) {
        // Action 1 asks every queued container already at the new size to load again and removes
        // it from this queue; the rest stay.
        updateQueue(1, size)
    }

    fun tryLoad(container: BannerContainer, replaceContent: BannerContent?) {
        // Removing the container first keeps it from being queued twice; a container that then
        // fails the size or manager check is left out of the queue.
        updateQueue(2, container)
        if (container.size != adSize) {
            Log.println(Log.WARN, "CAS", "${getDebugName()} [] Try load not match ad size")
            return
        }
        val managerCopy = manager
        if (managerCopy == null || container.manager != managerCopy) {
            Log.println(Log.WARN, "CAS", "${getDebugName()} [] Try load not match mediation manager")
            return
        }
        replaceContent?.release()
        // The container is queued before the enabled check, so one that receives onBannerEmpty
        // here still stays in the queue.
        loadQueue.add(WeakReference(container))
        if (!managerCopy.isEnabled(AdType.Banner)) {
            container.onBannerEmpty(AdError(1002))
            return
        }
        container.context?.let { updateContext(it) }
        // Show last page ad if possible
        if (!container.isAdReady && (waterfall().units()
                .isNotEmpty() || bidding().units().isNotEmpty())
        ) {
            // The last page ad fills only a container with nothing ready, and only when waterfall
            // or bidding has at least one unit.
            managerCopy.lastPageAdContent?.let {
                showLastPageAd(it, container)
            }
        }
        // Loading restarts even after a last page ad was shown, and a loaded banner later reaches
        // the container through onAdLoaded.
        resetLoadState()
        loadNext()
    }

    override fun onLoadFailed(errorCode: Int) {
        super.onLoadFailed(errorCode)
        // With last page content, action 3 shows it to each queued container of this size and
        // keeps them queued. Otherwise action 0 reports no fill and keeps only containers with
        // autoload on. In both cases containers of another size are dropped.
        manager?.lastPageAdContent?.let {
            updateQueue(3, it)
        } ?: updateQueue(0, AdError(errorCode))
    }

    private fun showLastPageAd(
        lastPageAdContent: LastPageAdContent,
        container: BannerContainer
    ) {
        try {
            val context = container.context
            val agent = LastPageBannerAgent(context, lastPageAdContent, waterfall())
            val content = BannerContent(agent, this)
            agent.setContentListener(content)
            container.onBannerReady(content)
        } catch (throwable: Throwable) {
            ErrorLogger.log(
                throwable,
                ErrorMessages.builder("Banner LastPage impression error", ": "), "CAS", throwable
            )
        }
    }

    // action: 0 - no fill, 1 - size changed, 2 - drop the given container, 3 - show last page ad.
    // Containers that are gone or belong to another manager are dropped from the queue.
    private fun updateQueue(
        action: Int,
        value: Any?
    ) {
        // position is the write index: kept references slide down to it, and everything from it to
        // the end is removed afterwards. With [A, B(collected), C] and action 2 for C, only A is
        // kept and position ends at 1. Indices 2 and then 1 are removed, leaving [A].
        var position = 0
        for (index in loadQueue.indices) {
            val reference = loadQueue[index]
            val container = reference.get()
            if (container != null && container.manager == manager) {
                when (action) {
                    3 -> {
                        // continue skips the copy step below, so any container that takes a
                        // continue branch is dropped from the queue.
                        if (container.size != adSize) continue
                        showLastPageAd(value as LastPageAdContent, container)
                    }
                    2 -> {
                        if (container == value) continue
                    }
                    1 -> {
                        if (container.size == value) {
                            container.tryLoadAd()
                            continue
                        }
                    }
                    0 -> {
                        if (container.size != adSize) continue
                        container.onBannerEmpty(value as AdError)
                        if (!container.isAutoloadEnabled) continue
                    }
                }
                if (position != index) loadQueue[position] = reference
                position++
            }
        }
        val lastIndex = loadQueue.lastIndex
        if (position <= lastIndex) {
            // Removing from the end backward keeps the lower indices valid while the tail is cut
            // off.
            for (index in lastIndex downTo position) {
                loadQueue.removeAt(index)
            }
        }
    }

}
