/*
 * Carries the integer code a banner container's listener gets when no ad is shown.
 */
package com.cleversolutions.ads

class AdError(val code: Int)
