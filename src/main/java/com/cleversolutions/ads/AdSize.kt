/*
 * Banner dimensions; equality by width and height lets sizes key controllers, and toString prints
 * 320x50.
 */
package com.cleversolutions.ads

data class AdSize(val width: Int, val height: Int) {
    override fun toString() = "${width}x$height"
}
