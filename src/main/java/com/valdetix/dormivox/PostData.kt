/*
 * Holds one snapshot of sound-level, event and heart-rate figures in an immutable Kotlin data
 * class, so equality, hashing, copy and toString all come from its declared fields.
 */
package com.valdetix.dormivox

/**
 * Only sekunden has a default, 1; every other field must be passed, either by name or in declared
 * order.
 */
data class PostData(
    val sekunden: Int = 1,
    val amplitude: Int,
    val average: Int,
    val average_total: Int,
    val average_cooldown: Int,
    val ca_average: Int,
    val ca_average_total: Int,
    val average_event_total: Int,
    val info: String,
    val eventCount: Int,
    val stats_Peak5: Int,
    val stats_Peak8: Int,
    val stats_Peak10: Int,
    val heart_rate: Int,
    val heart_rate_timestamp: Long,
    val heart_rate_avg_30: Int,
    val heart_rate_avg_total: Double,
    val heart_rate_avg_30_count90: Int,
    val heart_rate_avg_30_count100: Int,
    val heart_rate_avg_30_count70: Int,
    val heart_rate_avg_30_count60: Int,
    val heart_rate_count: Int

)
