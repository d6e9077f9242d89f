/*
 * Holds an app-wide constant: the web address of the privacy policy.
 */
package com.galvetra.radioclassique.phone.constant

//@formatter:off
object Constants {
    const val PRIVACY_POLICY_URL = "https://www.station.example/mentions-legales/"
}
