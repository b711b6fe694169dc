/*
 * A FrameLayout that asks the controller for its current size to fill it. When content arrives,
 * the previous content is released, the new agent's view replaces all children and the listener
 * gets null; when no ad is available, the listener gets the error. A size change is reported to
 * the old size's controller.
 */
package com.cleversolutions.internal

import android.content.Context
import android.widget.FrameLayout
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.internal.content.BannerContent

class BannerContainer(context: Context, var manager: MediationManager?) : FrameLayout(context) {
    private var content: BannerContent? = null
    var isAutoloadEnabled = true
    var listener: ((AdError?) -> Unit)? = null
    /**
     * True only while content is set and its agent still reports ready; releasing content clears
     * readiness.
     */
    val isAdReady get() = content?.agent?.isAdReady == true
    var size = AdSize(320, 50)
        set(value) {
            // Only a real change notifies, and it goes to the old size's controller, which is
            // built if it did not exist yet.
            val old = field
            field = value
            if (old != value) manager?.bannerController(old)?.notifySizeChanged(value)
        }

    fun tryLoadAd() {
        // Passes the current content along; with no manager nothing happens.
        manager?.bannerController(size)?.tryLoad(this, content)
    }

    internal fun onBannerReady(content: BannerContent) {
        // The same content delivered again is kept; a different one releases the old agent,
        // clearing its listener and view.
        if (content != this.content) this.content?.release()
        this.content = content
        removeAllViews()
        addView(content.agent.view)
        listener?.invoke(null)
    }

    internal fun onBannerEmpty(error: AdError) {
        listener?.invoke(error)
    }
}
