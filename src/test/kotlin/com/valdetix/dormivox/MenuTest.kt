/*
 * Drives MainActivity's options menu through Robolectric: the settings switches, the records and
 * stats lists built from record_stats.json, the extended statistics chart data, the feedback link
 * and the info and about texts. rows() reads the TextViews of the latest dialog's event list,
 * which both the records and the stats dialogs fill. Records are written with writeRecords and
 * their files created by hand, so each test controls which recordings exist and how large they
 * are.
 */
package com.valdetix.dormivox

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MenuTest {

    private val activity = startedActivity()
    private val now = System.currentTimeMillis()

    private fun rows(): List<TextView> {
        val list = ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.eventListLayout)
        return (0 until list.childCount).map { list.getChildAt(it) }.filterIsInstance<TextView>()
    }

    @Test
    fun settings_switches_show_the_saved_prefs_change_the_main_layout_and_are_saved() {
        val prefs = activity.getSharedPreferences("settings", Context.MODE_PRIVATE)
        // Set before the dialog opens, so the switches must show these values.
        prefs.edit().putBoolean("dark_mode", true).putBoolean("bluetooth_mode", false).apply()
        shadowOf(activity).clickMenuItem(R.id.action_settings)
        val dialog = ShadowDialog.getLatestDialog()
        val dark = dialog.findViewById<Switch>(R.id.switchDarkMode)
        val background = dialog.findViewById<Switch>(R.id.switchBackground)
        val bluetooth = dialog.findViewById<Switch>(R.id.switchBluetooth)
        val startStats = dialog.findViewById<Switch>(R.id.switch_Start_Stats)
        assertEquals(listOf(true, false, false, false), listOf(dark, background, bluetooth, startStats).map { it.isChecked })

        val main = activity.findViewById<View>(R.id.mainLayout)
        dark.isChecked = false
        // Turning dark mode off makes the main layout's foreground transparent.
        assertEquals(Color.TRANSPARENT, (main.foreground as ColorDrawable).color)
        background.isChecked = true
        assertEquals(Color.GRAY, (main.background as ColorDrawable).color)
        // The Bluetooth switch shows and hides the Bluetooth layout.
        bluetooth.isChecked = true
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.layout_bluetooth).visibility)
        bluetooth.isChecked = false
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layout_bluetooth).visibility)
        startStats.isChecked = true
        assertTrue(activity.Start_show_text)
        // Each switch change is saved under its own key right away.
        assertEquals(mapOf("dark_mode" to false, "background_mode" to true, "bluetooth_mode" to false, "Start_Stats" to true),
            prefs.all.filterKeys { it in setOf("dark_mode", "background_mode", "bluetooth_mode", "Start_Stats") })
    }

    @Test
    fun records_lists_each_record_and_a_click_opens_the_audio_player() {
        val playable = AudioRecord(now - DAY, record_Len = 10, setting_Q_Threshold = 700)
        val missing = AudioRecord(now - 2 * DAY, record_Len = 10)
        writeRecords(activity, playable, missing)
        val file = File(activity.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "recording_full${playable.id}.3gp")
        // 10 s need more than 10 * 1750 * 0.9 = 15,750 bytes, so 20,000 passes.
        file.writeBytes(ByteArray(20_000))
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.absolutePath), ShadowMediaPlayer.MediaInfo(60_000, 0))

        shadowOf(activity).clickMenuItem(R.id.records)
        val (first, second) = rows()
        assertTrue(first.text.contains("Aufnahme: ") && first.text.contains("00:00:10"))
        // The record without a file is flagged and cannot be clicked.
        assertTrue(second.text.endsWith("File to Small or Missing"))
        assertFalse(second.hasOnClickListeners())

        first.performClick()
        idle()
        // The click opens the audio player, whose dialog shows the file name.
        assertTrue(latestDialogText().contains("recording_full${playable.id}.3gp"))
    }

    @Test
    fun records_rows_warn_for_short_or_small_recordings_and_say_when_there_are_none() {
        shadowOf(activity).clickMenuItem(R.id.records)
        // With no records, a single row says so.
        assertEquals(listOf("Keine Aufnahmen gefunden."), rows().map { it.text.toString() })

        val oneSecond = AudioRecord(now - DAY, record_Len = 1)
        val tooSmall = AudioRecord(now - 2 * DAY, record_Len = 100)
        writeRecords(activity, oneSecond, tooSmall)
        val music = activity.getExternalFilesDir(Environment.DIRECTORY_MUSIC)
        // The file is large enough, yet a length of 1 s is still flagged.
        File(music, "recording_full${oneSecond.id}.3gp").writeBytes(ByteArray(20_000))
        // 100 s need more than 100 * 1750 * 0.9 bytes
        File(music, "recording_full${tooSmall.id}.3gp").writeBytes(ByteArray(157_000))
        // 157,000 is 500 bytes under the 157,500 limit, so both rows carry the warning.
        shadowOf(activity).clickMenuItem(R.id.records)
        assertTrue(rows().all { it.text.endsWith("File to Small or Missing") })
    }

    @Test
    fun stats_shows_a_block_per_record_and_a_confirmed_delete_removes_one_and_rebuilds() {
        val newer = AudioRecord(now - DAY, record_Len = 5400, stats_Events = 7)
        val older = AudioRecord(now - 2 * DAY, record_Len = 3600)
        writeRecords(activity, newer, older)
        // Only the newer record has files, so its deletion can be checked to remove them.
        recordFiles(activity, newer.id).forEach { it.writeText("[]") }

        shadowOf(activity).clickMenuItem(R.id.stats)
        val blocks = rows().filter { it.text.contains("Datum") }
        assertEquals(2, blocks.size)
        // 5400 s shows as 01:30:00.
        assertTrue(blocks[0].text.contains("01:30:00") && blocks[0].text.contains("7 / 4") )

        // The first delete row belongs to the first block, the newer record.
        rows().first { it.text.contains("Diese Statistik löschen") }.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf(older.id), readRecordIds(activity))
        assertTrue(recordFiles(activity, newer.id).none { it.exists() })
        // The dialog is rebuilt with the remaining block.
        assertEquals(1, rows().count { it.text.contains("Datum") })
    }

    @Test
    fun stats_extended_charts_records_over_five_minutes_and_counts_the_rest() {
        val kept = AudioRecord(now - DAY, record_Len = 5400, stats_AV_Total = 300, stats_Events = 7, stats_Peak5 = 2700)
        val short = AudioRecord(now - 2 * DAY, record_Len = 300, stats_AV_Total = 300)
        val silent = AudioRecord(now - 3 * DAY, record_Len = 3600, stats_AV_Total = 0)
        val future = AudioRecord(now + DAY, record_Len = 3600, stats_AV_Total = 300)
        // Only kept passes: short is exactly 300 s long, silent has average 0, and future lies
        // after now.
        writeRecords(activity, kept, short, silent, future)

        val statistics = Statistics(activity)
        statistics.stats_extended(720, 960)
        // All three left-out records are counted under this one label, whatever the reason.
        assertTrue(latestDialogText().contains("Skipped Records < 5 Minutes 3"))
        val bar = statistics.recordList.single()
        // Each chart entry starts with the record id.
        assertEquals(kept.id.toDouble(), bar[0], 0.0)
        // 7 events over 1.5 h give 4.67, rounded to two places.
        assertEquals(4.67, bar[2], 0.0)
        // Peak5 half of the recording: 50 % of 500 px above the 700 px baseline
        assertEquals(450.0, bar[4], 0.001)
    }

    @Test
    fun feedback_opens_the_browser_or_toasts_when_there_is_none() {
        shadowOf(activity).clickMenuItem(R.id.feedback)
        assertEquals(Uri.parse("https://forum.example/phpBB/"), shadowOf(activity).nextStartedActivity.data)

        // With activity checking on, Robolectric fails the start when no activity matches the
        // intent, and the app answers with a toast.
        shadowOf(activity.application).checkActivities(true)
        shadowOf(activity).clickMenuItem(R.id.feedback)
        assertEquals("No Browser found.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun info_and_about_open_their_texts() {
        // Both dialogs take a width and a height, here 720 by 960.
        dialogs(activity).info(720, 960)
        assertTrue(latestDialogText().startsWith("Information und Dokumentation\nPurpose and function of this app"))
        dialogs(activity).about(720, 960)
        assertTrue(latestDialogText().startsWith("About\nAbout dormivox"))
    }
}
