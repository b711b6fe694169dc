/*
 * Holds two MediationHandlers built from the config, one for bidding units and one for waterfall
 * units with floors. loadNext walks bidding units, then waterfall units, from a cursor, skipping
 * agents still in their delay and requesting one at a time. An agent's failure calls loadNext
 * again, so the walk goes on until an agent loads or the list runs out, which reports code 3. The
 * loaded agent waits in loaded until agent(true) takes it, and resetLoadState restarts the walk.
 */
package com.cleversolutions.internal.mediation

import android.content.Context
import android.os.SystemClock
import android.util.Log
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.internal.AdsInternalConfig
import java.lang.ref.WeakReference

internal abstract class AdController(
    type: AdType,
    data: AdsInternalConfig,
    globalFall: IntArray,
    floors: FloatArray,
    adSize: AdSize
) {
    var manager: MediationManager? = null
    var loaded: MediationAgent? = null
    /**
     * Held weakly; once the context is collected, loadNext fails at once with code 3.
     */
    private var context: WeakReference<Context>? = null
    /**
     * Index into the combined bidding-then-waterfall list; only resetLoadState sets it back to 0.
     */
    private var next = 0
    /**
     * Each globalFall entry is an index into data.networks; floors apply by waterfall position.
     */
    private val waterfall = MediationHandler(this, globalFall.map { data.networks[it] }, floors)
    /**
     * An empty floors array gives every bidding agent floor 0.
     */
    private val bidding = MediationHandler(this, data.bidding.map { data.networks[it] }, FloatArray(0))

    fun waterfall() = waterfall

    fun bidding() = bidding

    abstract fun getAdSize(): AdSize

    abstract fun getDebugName(): String

    abstract fun retryPendingLoads()

    /**
     * The base copies only the manager reference.
     */
    open fun takeOverQueue(controller: AdController) {
        manager = controller.manager
    }

    open fun onAdLoaded() {
        if (DebugMode.isEnabled()) Log.println(Log.DEBUG, "CAS", "${getDebugName()} [] Loaded")
    }

    /**
     * Logged at WARN whatever the debug setting.
     */
    open fun onLoadFailed(errorCode: Int) {
        Log.println(Log.WARN, "CAS", "${getDebugName()} [] Load failed with code $errorCode")
    }

    fun updateContext(context: Context) {
        this.context = WeakReference(context)
    }

    fun resetLoadState() {
        next = 0
    }

    fun loadNext() {
        val context = context?.get()
        // Rebuilt on every call, so renewed agents are seen; with one bidding and one waterfall
        // unit, index 0 is the bidding agent.
        val units = bidding.units() + waterfall.units()
        while (context != null && next < units.size) {
            // next moves before requestAd, so an agent that fails at once re-enters loadNext at
            // the following unit, not itself.
            val agent = units[next++]
            // An agent still in its delay counts as tried and is not revisited until a reset.
            if (agent.waitUntil > SystemClock.elapsedRealtime()) continue
            agent.requestAd(context)
            return
        }
        // Reached when the context is gone or every unit from next on was tried or skipped.
        onLoadFailed(3)
    }

    /**
     * true takes the loaded agent so it is handed out once; false only reads it.
     */
    fun agent(showing: Boolean): MediationAgent? {
        val agent = loaded
        if (showing) loaded = null
        return agent
    }
}
