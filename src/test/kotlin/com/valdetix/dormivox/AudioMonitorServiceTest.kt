/*
 * Drives AudioMonitorService under Robolectric with a fake microphone whose amplitude the test
 * sets. Time advances one main-looper second at a time, and the test reads the per-second ticks
 * the service puts on the shared post queue. Each test sets the settings through post.set_input
 * and the amplitude before start() creates the service, because the service reads both from there.
 * reset() clears both post queues, prepares a playable alarm tone and collects every MediaPlayer
 * created, so a test can tell whether the alarm is audible. After destroy, tests read back
 * record_stats.json, whose first entry is the newest record, and the samples and hr files named
 * with that record's id.
 */
package com.valdetix.dormivox

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.media.MediaRecorder
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Environment
import android.net.Uri
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.util.DataSource
import java.io.File

/** The microphone: the test sets what maxAmplitude reads. */
@Implements(MediaRecorder::class)
class ShadowMicrophone : ShadowMediaRecorder() {
    /**
     * Shared by every recorder shadow and kept across tests, so start() sets amplitude each time.
     * With 1000, both the threshold 500 and the peak 600 of settings() are exceeded; with 100,
     * neither is.
     */
    companion object {
        var amplitude = 0
        lateinit var last: ShadowMicrophone
    }
    /**
     * Each new MediaRecorder shadow replaces last. After a second start, last is the replacement,
     * while an earlier reference still points to the old recorder.
     */
    init { last = this }
    @Implementation
    protected fun getMaxAmplitude(): Int = amplitude
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMicrophone::class])
class AudioMonitorServiceTest {

    private val activity = startedActivity()
    /**
     * Written to record_stats.json before each test, so the service's new record has to be placed
     * in front of it.
     */
    private val older = AudioRecord(System.currentTimeMillis() - DAY, record_Len = 600)
    private val tone = "content://settings/system/notification_sound"
    /** The players of the alarm tone, the speaker. */
    private val players = mutableListOf<MediaPlayer>()
    /**
     * True while any player created since reset is playing; the service's alarm players are caught
     * by the create listener set in reset.
     */
    private fun sounding() = players.any { it.isPlaying }

    // threshold 500, peak 600, ring 3 s, cooldown 4 s, 2 peaks in 5 s, start delay 3 s
    private fun settings(pauseRecording: Boolean = false, pauseAlarm: Boolean = false, limit: Int = 3600, mac: String = "") =
        PostDataActivity(500, 600, 3, 4, pauseRecording, 2, 5, pauseAlarm, tone,
            "alarm", 3, limit, mac, mac.isNotEmpty())

    @Before
    fun reset() {
        // post is shared state, so both queues are emptied first; otherwise ticks and heart-rate
        // readings left from an earlier test would be counted.
        post.clear_it()
        post.BLE_clear_it()
        // a ten-second tone, the alarm volume up
        activity.getSystemService(AudioManager::class.java).setStreamVolume(AudioManager.STREAM_ALARM, 5, 0)
        // The 10,000 ms tone outlasts a 3 s ring, so playback does not end by itself while the
        // alarm rings.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.parse(tone)), ShadowMediaPlayer.MediaInfo(10_000, 0))
        // The listener is how the test sees the players the service creates; with pauseAlarm set,
        // none are created.
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        writeRecords(activity, older)
    }

    /**
     * Input and amplitude go in before create(), so the first tick already uses them.
     * startCommand(0, 1) passes flags 0 and start id 1.
     */
    private fun start(input: PostDataActivity, amplitude: Int = 1000): ServiceController<AudioMonitorService> {
        post.set_input(input)
        ShadowMicrophone.amplitude = amplitude
        return Robolectric.buildService(AudioMonitorService::class.java).create().startCommand(0, 1)
    }

    private fun newest(): AudioRecord =
        Gson().fromJson(File(activity.filesDir, "record_stats.json").readText(), Array<AudioRecord>::class.java).first()

    @Test
    fun monitoring_records_rings_cools_down_rings_again_and_writes_the_night() {
        val service = start(settings())
        // Read right after start, because the service has already added its new record to
        // record_stats.json at that point.
        val id = newest().id
        assertEquals(listOf(id, older.id), readRecordIds(activity))
        assertEquals(1, shadowOf(service.get()).lastForegroundNotificationId)
        assertEquals(R.drawable.ic_launcher_foreground, shadowOf(service.get()).lastForegroundNotification.smallIcon.resId)
        // The recorder writes to the music folder under the record id, the same file name the
        // player and the records list look up.
        assertEquals(File(activity.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "recording_full$id.3gp").absolutePath,
            ShadowMicrophone.last.outputPath)

        val sounding = mutableListOf<Boolean>()
        // sounding is sampled after each one-second step, so sounding[n] lines up with the tick
        // whose sekunden is n, as asserted below.
        repeat(20) { seconds(1); sounding += sounding() }
        val ticks = post.get_it()
        // One tick per looper second, numbered from 0.
        assertEquals((0..19).toList(), ticks.map { it.sekunden })
        // loud past the 3 s start delay: an event at 4, rings 5 to 7, cooldown 4 s, the next event at 15
        assertEquals(listOf(4, 15), ticks.zipWithNext().filter { (a, b) -> b.eventCount > a.eventCount }.map { it.second.sekunden })
        assertEquals((5..7) + (16..18), ticks.filter { it.info.startsWith("Es klingelt") }.map { it.sekunden })
        // The player plays during exactly the ticks whose status says it rings, so the sound and
        // the reported status agree.
        assertEquals((5..7) + (16..18), sounding.indices.filter { sounding[it] })
        // The service marks itself running in the service_state preferences while it runs, and the
        // flag is false again after destroy.
        assertTrue(activity.getSharedPreferences("service_state", Context.MODE_PRIVATE).getBoolean("running", false))

        service.destroy()
        val night = newest()
        // The length is the count of ticks: 20 for seconds 0 to 19.
        assertEquals(20, night.record_Len)
        // Events are numbered from 1 in the order they fired.
        assertEquals(listOf(1, 2), night.events.map { it.id })
        // The record keeps a copy of the settings. The 5 s window lands in setting_Q_Len and the
        // count of 2 peaks in setting_Peak_Len.
        assertEquals(listOf(500, 5, 600, 2, 3, 4), with(night) {
            listOf(setting_Q_Threshold, setting_Q_Len, setting_Peak_Threshold, setting_Peak_Len, setting_Ring_Len, setting_Cooldown_Len) })
        assertEquals(2, night.stats_Events)
        // Four samples for twenty ticks, each the constant amplitude 1000.
        assertEquals(List(4) { 1000 }, Gson().fromJson(File(activity.filesDir, "samples_$id.json").readText(), Array<Int>::class.java).toList())
        assertFalse(activity.getSharedPreferences("service_state", Context.MODE_PRIVATE).getBoolean("running", true))
    }

    @Test
    fun pause_alarm_rings_silently() {
        start(settings(pauseAlarm = true))
        seconds(9)
        // Ringing is still reported for the 3 s ring even though no tone plays.
        assertEquals(3, post.get_it().count { it.info.startsWith("Es klingelt") })
        // No MediaPlayer is created at all while the alarm is paused.
        assertTrue(players.isEmpty())
    }

    @Test
    fun pause_stops_counting_and_restarts_the_start_delay() {
        // Amplitude 100 stays below the threshold, so no event interferes with the start-delay
        // countdown.
        start(settings(), amplitude = 100)
        seconds(2)
        post.set_input(settings(pauseRecording = true))
        seconds(5)
        // Paused seconds produce no ticks and do not advance the second counter.
        assertEquals(listOf(0, 1), post.get_it().map { it.sekunden })
        post.set_input(settings())
        seconds(1)
        // the 3 s start delay runs again from the last paused second
        assertEquals("Wecker aktiv in 2 s", post.get_it().last().info)
    }

    @Test
    fun the_record_limit_ends_the_recording() {
        val service = start(settings(limit = 5))
        seconds(10)
        // A limit of 5 s cuts the 10 s run short: the last tick is second 5, after which the
        // service stops itself.
        assertEquals(5, post.get_it().last().sekunden)
        assertTrue(shadowOf(service.get()).isStoppedBySelf)
        // what the system does once the service has stopped itself
        service.destroy()
        // Ticks 0 to 5 make a length of 6.
        assertEquals(6, newest().record_Len)
    }

    @Test
    fun a_second_start_releases_the_recorder_it_replaces() {
        val service = start(settings())
        val first = ShadowMicrophone.last
        seconds(2)
        // A second start command on the same service, as delivered when the service is started
        // again while running.
        service.startCommand(0, 2)
        // The replaced recorder ends released while the new one records.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, first.state)
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, ShadowMicrophone.last.state)
    }

    @Test
    fun heart_rate_from_the_strap_is_folded_into_averages_counters_and_hr_files() {
        val mac = "00:11:22:33:AA:BB"
        // A non-empty mac also turns on the Bluetooth flag in settings(), and amplitude 100 keeps
        // the alarm quiet.
        val service = start(settings(mac = mac), amplitude = 100)
        seconds(1)
        // Built after one second so that the service has opened its GATT connection, which
        // HeartRateStrap picks up as the device's last one.
        val strap = HeartRateStrap(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac))
        strap.connect()
        // Flags byte 0 selects an 8-bit value, here 95.
        strap.notify(byteArrayOf(0, 95))
        // With 95 the only reading for 45 s, every average comes out 95 and only the 90 counter
        // grows.
        seconds(45)
        val last = post.get_it().last()
        assertEquals(95, last.heart_rate)
        assertEquals(95, last.heart_rate_avg_30)
        assertEquals(95.0, last.heart_rate_avg_total, 0.0)
        assertTrue(last.heart_rate_avg_30_count90 > 0)
        assertEquals(0, last.heart_rate_avg_30_count100 + last.heart_rate_avg_30_count70)

        service.destroy()
        // Destroying the service closes the GATT connection.
        assertTrue(shadowOf(strap.gatt).isClosed)
        val id = newest().id
        // The heart-rate count from the last tick is the one saved into the record.
        assertEquals(last.heart_rate_count, newest().heart_rate_count)
        assertTrue(File(activity.filesDir, "hr_5_$id.json").readText().contains("\"hr\":95"))
        assertTrue(File(activity.filesDir, "hr_30_$id.json").exists())
    }
}
