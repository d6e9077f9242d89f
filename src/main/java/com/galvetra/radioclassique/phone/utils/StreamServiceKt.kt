@file:JvmName("StreamServiceKt")

package com.galvetra.radioclassique.phone.utils

/**
 * This user agent string is visible only within this file.
 */
private const val UAMP_USER_AGENT = "uamp.next"
