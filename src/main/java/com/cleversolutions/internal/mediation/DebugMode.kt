/*
 * Debug-level CAS logs appear only when Android reports the CAS tag loggable at DEBUG.
 */
package com.cleversolutions.internal.mediation

import android.util.Log

internal object DebugMode {
    fun isEnabled() = Log.isLoggable("CAS", Log.DEBUG)
}
