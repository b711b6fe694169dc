/*
 * Appends error to the caller's builder, changing it, then logs it at ERROR with cause.
 */
package com.cleversolutions.ads.bidding

import android.util.Log

internal object ErrorLogger {
    fun log(error: Throwable, message: StringBuilder, tag: String, cause: Throwable) {
        Log.e(tag, message.append(error).toString(), cause)
    }
}
