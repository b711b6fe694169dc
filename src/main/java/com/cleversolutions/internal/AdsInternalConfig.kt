/*
 * networks holds agent factories; globalFall and bidding index into it, and floors follow
 * globalFall positions.
 */
package com.cleversolutions.internal

import com.cleversolutions.ads.mediation.MediationAgent

class AdsInternalConfig(
    val networks: List<() -> MediationAgent>,
    val globalFall: IntArray,
    val floors: FloatArray,
    val bidding: IntArray
)
