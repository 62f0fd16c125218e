/*
 * Bundles fourteen read-only values into one Kotlin data class, which supplies equality, copy and
 * toString but holds no logic.
 */
package com.valdetix.dormivox

/**
 * Only ringtone_uri has a default, so it alone may be left out.
 */
data class PostDataActivity(
    val threshold: Int,
    val thres_peak: Int,
    val ringtone_length: Int,
    val cooldown: Int,
    val pause_recording: Boolean,
    val durationTres: Int,
    val durationAudio: Int,
    val pause_alarm: Boolean,
    val ringtone_uri: String = "",
    val alarm_sound_type: String,
    val alarm_delay: Int,
    val records_length_max: Int,
    val bluetooth_mac: String,
    val bluetooth_activity: Boolean
)
