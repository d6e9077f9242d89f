/*
 * Defines one extra key and two values it can take: icon or notification.
 */
package com.galvetra.radioclassique.phone.constant

//@formatter:off
object Extras {
    const val KEY_SOURCE = "source"
    const val VALUE_SOURCE_ICON = "icon"
    const val VALUE_SOURCE_NOTIFICATION = "notification"
}
