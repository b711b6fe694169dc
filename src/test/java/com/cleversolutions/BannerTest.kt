/*
 * Robolectric tests that drive banner loading through MediationManager, BannerContainer and
 * StubBannerAgent. Each container's listener appends its name and either the error code or the
 * shown TextView's text to log, so each test checks the order of events by comparing the log. fill
 * agents are numbered in the order they are built, so the expected names show which agent instance
 * served each view.
 */
package com.cleversolutions

import android.content.Context
import android.widget.TextView
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType.Banner
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.MediationManager
import com.cleversolutions.ads.mediation.MediationAgent
import com.cleversolutions.ads.mediation.MediationBannerAgent
import com.cleversolutions.internal.AdsInternalConfig
import com.cleversolutions.internal.BannerContainer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.StubBannerAgent

@RunWith(RobolectricTestRunner::class)
class BannerTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val log = ArrayList<String>()

    private fun manager(vararg networks: () -> MediationAgent) = MediationManager(context, "m", config(*networks))

    private fun config(vararg networks: () -> MediationAgent) =
        AdsInternalConfig(networks.toList(), IntArray(networks.size) { it }, FloatArray(networks.size) { 1f }, IntArray(0))

    private var made = 0
    /**
     * Price 2 is above floor 1, so these fill; each factory call takes the next number.
     */
    private val fill = { StubBannerAgent("Ad${++made}", 2f) }
    /**
     * Price 0 is below floor 1, so these always report No Fill.
     */
    private val noFill = { StubBannerAgent("Ad", 0f) }

    private fun view(manager: MediationManager, name: String) = BannerContainer(context, manager).apply {
        // On success, the first child is the agent's TextView.
        listener = { log += "$name:" + (it?.code ?: (getChildAt(0) as TextView).text) }
    }

    @Test
    fun loadsAnAdBiddingFirst() {
        // The single network is in both lists; the waterfall handler is built first and makes Ad1,
        // bidding makes Ad2, and bidding units are tried first, so Ad2 serves.
        val config = AdsInternalConfig(listOf(fill), intArrayOf(0), floatArrayOf(1f), intArrayOf(0))
        view(MediationManager(context, "m", config), "a").tryLoadAd()
        assertEquals(listOf("a:Ad2"), log)
    }

    @Test
    fun viewsWaitWhileDisabledThenLoadNewestFirst() {
        val manager = manager(fill)
        manager.setEnabled(Banner, false)
        view(manager, "a").tryLoadAd()
        view(manager, "b").tryLoadAd()
        manager.setEnabled(Banner, true)
        // While disabled, each request reports 1002; after enabling, the newest view b is expected
        // first, served by Ad1, then a by Ad2.
        assertEquals(listOf("a:1002", "b:1002", "b:Ad1", "a:Ad2"), log)
    }

    @Test
    fun noFillKeepsOnlyAutoloadViewsQueued() {
        val manager = manager(noFill)
        view(manager, "a").apply { isAutoloadEnabled = false }.tryLoadAd()
        view(manager, "b").tryLoadAd()
        view(manager, "c").tryLoadAd()
        // b's code 3 is expected twice, once for its own request and once more before c's when c's
        // request fails, while a, with autoload off, appears once.
        assertEquals(listOf("a:3", "b:3", "b:3", "c:3"), log)
    }

    @Test
    fun lastPageAdShowsWhileLoadingAndOnNoFill() {
        val manager = manager(noFill)
        manager.lastPageAdContent = LastPageAdContent("House")
        view(manager, "a").tryLoadAd()
        // The house headline is expected twice: once while the load runs and again after the no
        // fill.
        assertEquals(listOf("a:House", "a:House"), log)
    }

    @Test
    fun sizeChangeMovesQueuedView() {
        val manager = manager(fill)
        manager.setEnabled(Banner, false)
        val view = view(manager, "a")
        view.tryLoadAd()
        view.size = AdSize(300, 250)
        manager.setEnabled(Banner, true)
        // Ad1 went to the 320x50 controller built by the first tryLoad, so the view being served
        // by Ad2 after moving to 300x250 shows another agent served it.
        assertEquals(listOf("a:1002", "a:1002", "a:Ad2"), log)
    }

    @Test
    fun newConfigTakesOverWaitingViewsInOrder() {
        val manager = manager(noFill)
        manager.setEnabled(Banner, false)
        view(manager, "a").tryLoadAd()
        view(manager, "b").tryLoadAd()
        manager.updateConfig(config(fill))
        manager.setEnabled(Banner, true)
        // The first pair of 1002 comes from the requests and the second from the rebuild; then b
        // and a are served by the new config's Ad1 and Ad2.
        assertEquals(listOf("a:1002", "b:1002", "a:1002", "b:1002", "b:Ad1", "a:Ad2"), log)
    }

    @Test
    fun brokenAdIsSkippedAndNextUnitServes() {
        // This agent reports a load without setting a view; the next unit is expected to serve, as
        // Ad1 because noFill agents take no number.
        val broken = { object : MediationBannerAgent() { override fun requestAd(context: Context) = onAdLoaded() } }
        view(manager(broken, fill), "a").tryLoadAd()
        assertEquals(listOf("a:Ad1"), log)
    }

    @Test
    fun viewOfAnotherSizeOrManagerIsNotQueued() {
        val manager = manager(fill)
        val controller = manager.bannerController(AdSize(320, 50))
        // The controller is for 320x50, but this view is 300x250 and the next one belongs to
        // another manager; neither is expected in the log.
        controller.tryLoad(view(manager, "size").apply { size = AdSize(300, 250) }, null)
        controller.tryLoad(view(manager(fill), "manager"), null)
        view(manager, "a").tryLoadAd()
        assertEquals(listOf("a:Ad1"), log)
    }
}
