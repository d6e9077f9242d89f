package com.galvetra.radioclassique.phone.models

/**
 * An alarm: its time as "HH : MM", its week days as Calendar day numbers, and its options.
 */
data class Alarm(
    var hour: String?,
    var days: ArrayList<Int>,
    var name: String?,
    var volume: Boolean?,
    var on: Boolean,
    var snooze: Boolean?,
    var brightness: Boolean?
)
