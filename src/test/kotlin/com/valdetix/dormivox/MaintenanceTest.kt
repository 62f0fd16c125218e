/*
 * Opens the maintenance dialog over two records, one eight days and one one day old, each with its
 * recording and three json files, plus a saved Threshold preference. press() clicks a button and
 * confirms the alert it opens; the tests then check which files and record_stats.json entries
 * remain. The dialog is opened in init, before the maintenance property reads the latest dialog,
 * since Kotlin runs initializers in declaration order.
 */
package com.valdetix.dormivox

import android.content.Context
import android.content.DialogInterface
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MaintenanceTest {

    private val activity = startedActivity()
    private val old = AudioRecord(System.currentTimeMillis() - 8 * DAY)
    private val fresh = AudioRecord(System.currentTimeMillis() - DAY)

    init {
        // Newest first, as the service writes record_stats.json.
        writeRecords(activity, fresh, old)
        (recordFiles(activity, old.id) + recordFiles(activity, fresh.id)).forEach { it.writeText("[1]") }
        // commit() writes synchronously, so the dialog reads 750 when it opens.
        activity.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putInt("Threshold", 750).commit()
        dialogs(activity).maintenance()
    }

    private val maintenance = ShadowDialog.getLatestDialog()

    private fun press(button: Int) {
        maintenance.findViewById<Button>(button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs what the confirmation posted before the files are checked.
        idle()
    }

    @Test
    fun maintenance_shows_counts_of_files_and_records_and_the_prefs() {
        val info = maintenance.findViewById<TextView>(R.id.data_info).text.toString()
        // record_stats.json and three json files of each record; one recording of each
        assertTrue(info, info.contains(" 7 Dateien, 1 KB") && info.contains(" 2 Dateien, 0 MB"))
        val info2 = maintenance.findViewById<TextView>(R.id.data_info2).text.toString()
        // The second info text lists the preferences and the json file names.
        assertTrue(info2.contains("Threshold = 750") && info2.contains("samples_${old.id}.json"))
    }

    @Test
    fun deleting_records_older_than_7_days_removes_their_files_and_keeps_the_stats() {
        press(R.id.delete_records_7d)
        // Only the old record's files go; both entries stay in record_stats.json.
        assertTrue(recordFiles(activity, old.id).none { it.exists() })
        assertTrue(recordFiles(activity, fresh.id).all { it.exists() })
        assertEquals(listOf(fresh.id, old.id), readRecordIds(activity))
    }

    @Test
    fun deleting_stats_older_than_7_days_backs_up_and_drops_the_entries_with_their_files() {
        val before = File(activity.filesDir, "record_stats.json").readText()
        press(R.id.delete_stats_7d)
        // The list as it was before deletion is saved unchanged as backup_record_stats.json.
        assertEquals(before, File(activity.filesDir, "backup_record_stats.json").readText())
        assertEquals(listOf(fresh.id), readRecordIds(activity))
        assertTrue(recordFiles(activity, old.id).none { it.exists() })
        assertTrue(recordFiles(activity, fresh.id).all { it.exists() })
    }

    @Test
    fun deleting_the_cache_removes_3gp_and_tmp_files_and_reports_the_count() {
        // Only the .3gp and .tmp names are deleted from the cache folder, and this button asks for
        // no confirmation.
        val names = listOf("a.3gp", "b.tmp", "keep.txt").map { File(activity.cacheDir, it).apply { writeText("x") } }
        maintenance.findViewById<Button>(R.id.delete_cache).performClick()
        assertTrue(latestDialogText().contains("2 Files Deleted from Cache!"))
        assertEquals(listOf(false, false, true), names.map { it.exists() })
    }
}
