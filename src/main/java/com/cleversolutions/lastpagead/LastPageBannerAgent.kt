/*
 * Agent that is ready as soon as it is built: it shows the headline in a TextView, and requestAd
 * does nothing. Readiness is set directly, not through onAdLoaded, so no controller is told about
 * it.
 */
package com.cleversolutions.lastpagead

import android.content.Context
import android.widget.TextView
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.internal.mediation.MediationHandler

internal class LastPageBannerAgent(
    context: Context,
    content: LastPageAdContent,
    handler: MediationHandler
) : MediationBannerAgent() {
    init {
        this.handler = handler
        view = TextView(context).apply { text = content.headline }
        isAdReady = true
    }

    override fun requestAd(context: Context) {}
}
