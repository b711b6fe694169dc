/*
 * Starts a StringBuilder holding the message followed by the separator.
 */
package com.cleversolutions.ads.bidding

internal object ErrorMessages {
    fun builder(message: String, separator: String) = StringBuilder(message).append(separator)
}
