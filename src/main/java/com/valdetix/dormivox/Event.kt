/*
 * Holds an id, timestamp, average and a duration that defaults to 0.
 */
package com.valdetix.dormivox

data class Event(
    var id: Int,
    var timestamp: Long,
    var average: Int,
    var duration: Int = 0
)
