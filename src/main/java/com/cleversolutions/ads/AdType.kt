/*
 * Ad formats a manager can disable; Banner is the only one.
 */
package com.cleversolutions.ads

enum class AdType { Banner }
