/*
 * Exercises AudioPlayer's dialog on a 100 s recording registered with ShadowMediaPlayer. The tests
 * click its buttons and advance the main looper to check the seek bar, the zoom label and the
 * release on dismiss. The recording, samples, record entry and hr_5 file are all found by the
 * timestamp ts that show() receives along with the path. The waveform test intercepts drawText on
 * a custom Canvas to collect the labels drawn by the first canvas child.
 */
package com.valdetix.dormivox

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.media.MediaPlayer
import android.os.Environment
import android.widget.SeekBar
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AudioPlayerTest {

    private val activity = startedActivity()
    private val ts = System.currentTimeMillis() - DAY
    private val file = File(activity.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "recording_full$ts.3gp")
    /**
     * 600 is the value later drawn as TH: 600 on the waveform.
     */
    private val player = AudioPlayer(activity, 600)

    init {
        file.writeBytes(ByteArray(1000))
        // Registering a duration for the path lets the shadow player prepare it, and the 100,000
        // ms become the seek bar maximum.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.absolutePath), ShadowMediaPlayer.MediaInfo(100_000, 0))
    }

    @Test
    fun play_pause_stop_zoom_and_seek() {
        player.show(file.absolutePath, ts)
        idle()
        // The seek bar counts milliseconds of the recording.
        assertEquals(100_000, player.seekBar.max)
        // prepared and left paused at 1 % of the recording
        seconds(2)
        assertEquals(1_000, player.seekBar.progress)

        player.btnPlay.performClick()
        seconds(2)
        // Two seconds of play move the position by 2,000 ms, from 1,000 to 3,000.
        assertEquals(3_000, player.seekBar.progress)
        player.btnPause.performClick()
        seconds(2)
        // While paused, looper time passes without moving the bar.
        assertEquals(3_000, player.seekBar.progress)

        // A user move to 62,000 ms seeks the player, and one more second of play gives 63,000.
        shadowOf(player.seekBar).onSeekBarChangeListener.onProgressChanged(player.seekBar, 62_000, true)
        player.btnPlay.performClick()
        seconds(1)
        assertEquals(63_000, player.seekBar.progress)
        assertEquals(12, player.playhead_index_from_seekbar())

        player.btnStop.performClick()
        // Stopping rewinds to 0 and resets the maximum to 100.
        assertEquals(0, player.seekBar.progress)
        assertEquals(100, player.seekBar.max)

        repeat(7) { player.btnPlus.performClick() }
        assertEquals("Zoom 64x", player.tvZoom.text)
        // Seven presses each way return to 1x, so plus and minus step symmetrically between 1x and
        // 64x.
        repeat(7) { player.btnMinus.performClick() }
        assertEquals("Zoom 1x", player.tvZoom.text)
    }

    @Test
    fun dismissing_the_player_stops_and_releases_it() {
        val players = mutableListOf<MediaPlayer>()
        ShadowMediaPlayer.setCreateListener { created, _ -> players += created }
        player.show(file.absolutePath, ts)
        idle()
        player.btnPlay.performClick()
        seconds(1)
        player.dialog.dismiss()
        seconds(2)
        // The single player created by show() is in END state, which the shadow reaches on
        // release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.single()).state)
        assertEquals(0, player.seekBar.progress)
    }

    @Test
    fun waveform_draws_the_samples_with_threshold_events_and_heart_rate() {
        // Twenty samples rising from 100 to 1050 in steps of 50.
        File(activity.filesDir, "samples_$ts.json").writeText(Gson().toJson(List(20) { 100 + it * 50 }))
        // An event with id 3 at 62 s into the recording, labelled #3 on the waveform.
        writeRecords(activity, AudioRecord(ts, events = mutableListOf(Event(3, ts + 62_000, 900))))
        // Heart rates 70, 72 and 74 have the median 72, shown as HR med: 72.
        File(activity.filesDir, "hr_5_$ts.json").writeText("""[{"t":0,"hr":70},{"t":5,"hr":72},{"t":10,"hr":74}]""")
        player.show(file.absolutePath, ts)

        val drawn = mutableListOf<String>()
        val canvas = object : Canvas(Bitmap.createBitmap(1000, 680, Bitmap.Config.ARGB_8888)) {
            // Only the label texts are collected; nothing else is recorded.
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) { drawn += text }
        }
        player.canvasContainer.getChildAt(0).draw(canvas)
        assertTrue(drawn.toString(), drawn.containsAll(listOf("#3", "TH: 600", "HR med: 72")))
    }
}
