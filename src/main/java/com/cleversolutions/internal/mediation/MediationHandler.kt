/*
 * Keeps one live agent per factory, tied to this handler and given its position's floor, and
 * replaces an agent with a fresh one from the same factory on request.
 */
package com.cleversolutions.internal.mediation

import com.cleversolutions.ads.mediation.MediationAgent

internal class MediationHandler(
    val controller: AdController,
    private val factories: List<() -> MediationAgent>,
    private val floors: FloatArray
) {
    /**
     * Built at construction, in factory order, which is the order the controller walks.
     */
    private val agents = MutableList(factories.size, ::create)

    fun units(): List<MediationAgent> = agents

    // A shown agent's slot gets a fresh agent: one agent shows one ad at a time.
    fun renew(agent: MediationAgent) {
        val index = agents.indexOf(agent)
        // An agent no longer in the list, such as one already renewed, is ignored.
        if (index >= 0) agents[index] = create(index)
    }

    private fun create(index: Int) = factories[index]().also {
        it.handler = this
        // Positions past the floors array get 0.
        it.floor = floors.getOrElse(index) { 0f }
    }
}
