/*
 * Pairs a shown banner agent with the controller that produced it. Clicks are logged only when
 * DEBUG logging is on for the CAS tag. release detaches the listener before disposing, so the
 * handler is not asked to renew the agent again.
 */
package com.cleversolutions.internal.content

import android.util.Log
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.internal.mediation.AdController
import com.cleversolutions.internal.mediation.DebugMode

internal class BannerContent(val agent: MediationBannerAgent, private val controller: AdController) {
    fun onAdClicked() {
        if (DebugMode.isEnabled()) Log.println(Log.DEBUG, "CAS", "${controller.getDebugName()} [] Clicked")
    }

    fun release() {
        agent.setContentListener(null)
        agent.safeDisposeAd()
    }
}
