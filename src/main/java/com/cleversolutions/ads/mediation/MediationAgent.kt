/*
 * Base for one ad network unit. A subclass implements requestAd and reports through onAdLoaded or
 * onAdFailedToLoad, which drive the owning controller: a load makes this agent the controller's
 * loaded agent, and a failure makes the controller try its next unit. onRequestFailed sets a time
 * before which loadNext skips this agent. The handler is assigned when MediationHandler creates
 * the agent, and attaching a content listener makes that handler replace the agent in its slot.
 */
package com.cleversolutions.ads.mediation

import android.content.Context
import android.os.SystemClock
import android.util.Log
import com.cleversolutions.internal.content.BannerContent
import com.cleversolutions.internal.mediation.MediationHandler

abstract class MediationAgent {
    internal var handler: MediationHandler? = null
    /**
     * Elapsed-realtime millis; loadNext skips the agent while the clock is below this, so the
     * initial 0 never causes a skip.
     */
    internal var waitUntil = 0L
    private var listener: BannerContent? = null
    private var error: String? = null
    private var status = 0
    /**
     * Set from the handler's floors at the agent's position, or 0 where floors has no entry.
     */
    var floor = 0f
        internal set
    var isAdReady = false
        protected set

    abstract fun requestAd(context: Context)

    open fun disposeAd() {}

    /**
     * Without a handler or controller, only isAdReady changes.
     */
    fun onAdLoaded() {
        isAdReady = true
        handler?.controller?.let {
            it.loaded = this
            it.onAdLoaded()
        }
    }

    /**
     * The controller's cursor already moved past this agent, so loadNext goes on to the following
     * unit.
     */
    fun onAdFailedToLoad(message: String) {
        setError(message)
        handler?.controller?.loadNext()
    }

    fun onAdClicked() {
        listener?.onAdClicked()
    }

    /**
     * Logs at WARN whatever the debug setting; name prints as "null" when there is no handler.
     */
    fun warning(message: String) {
        val name = handler?.controller?.getDebugName()
        Log.println(Log.WARN, "CAS", "$name [${javaClass.simpleName}] $message")
    }

    fun setError(message: String?) {
        error = message
    }

    /**
     * Example: delay 30000 at elapsed 1000 makes loadNext skip this agent until elapsed reaches
     * 31000.
     */
    fun onRequestFailed(delay: Long, status: Int) {
        this.status = status
        waitUntil = SystemClock.elapsedRealtime() + delay
    }

    /**
     * isAdReady is cleared first, so the agent reads as not ready even if disposeAd throws; the
     * throwable is logged, not rethrown.
     */
    fun safeDisposeAd() {
        isAdReady = false
        try {
            disposeAd()
        } catch (throwable: Throwable) {
            warning("Dispose failed: $throwable")
        }
    }

    /**
     * A non-null listener means the ad is being shown, so the handler puts a fresh agent in this
     * one's slot; passing null only detaches.
     */
    internal fun setContentListener(listener: BannerContent?) {
        this.listener = listener
        if (listener != null) handler?.renew(this)
    }
}
