/*
 * Agent whose ad is a View; disposing drops the view.
 */
package com.cleversolutions.ads.mediation

import android.view.View

abstract class MediationBannerAgent : MediationAgent() {
    var view: View? = null

    override fun disposeAd() {
        view = null
    }
}
