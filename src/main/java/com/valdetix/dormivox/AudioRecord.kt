package com.valdetix.dormivox

// data class to hold the settings and results of a recording
data class AudioRecord(
    val id: Long,
    var record_Len: Int = 0,
    var events: MutableList<Event> = mutableListOf(),
    var setting_Q_Threshold: Int = 0,
    var setting_Q_Len: Int = 0,
    var setting_Peak_Threshold: Int = 0,
    var setting_Peak_Len: Int = 0,
    var setting_Ring_Len: Int = 0,
    var setting_Cooldown_Len: Int = 0,
    var stats_AV_Total: Int = 0,
    var stats_AV_Event: Int = 0,
    var stats_AV_Cooldown: Int = 0,
    var stats_Events: Int = 0,
    var stats_Eff: Float = 0f,
    var stats_Peak: Int = 0,
    var stats_Peak5: Int = 0,
    var stats_Peak8: Int = 0,
    var stats_Peak10: Int = 0,
    var heart_rate_avg_total : Double = 0.0,
    var heart_rate_avg_30_count90: Int = 0,
    var heart_rate_avg_30_count100: Int = 0,
    var heart_rate_avg_30_count70: Int = 0,
    var heart_rate_avg_30_count60: Int = 0,
    var heart_rate_timestamp: Long = 0,
    var heart_rate_count: Int = 0

)
