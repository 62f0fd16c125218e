/*
 * Pairs a heart_rate value with its Long timestamp in one immutable data class.
 */
package com.valdetix.dormivox

data class PostDataBLE(
    val heart_rate: Int,
    val heart_rate_timestamp: Long
)
