// Stand-in for an ad network's banner unit, which can't be had here: it fills at or above its floor.
package stubs

import android.content.Context
import android.widget.TextView
import com.cleversolutions.ads.mediation.MediationBannerAgent

class StubBannerAgent(private val name: String, private val price: Float) : MediationBannerAgent() {
    override fun requestAd(context: Context) {
        if (price < floor) return onAdFailedToLoad("No Fill")
        view = TextView(context).apply { text = name }
        onAdLoaded()
    }
}
