/*
 * Headline text that LastPageBannerAgent shows in a plain TextView.
 */
package com.cleversolutions.ads

class LastPageAdContent(val headline: String)
