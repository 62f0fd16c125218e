/*
 * Checks that Statistics shows nothing before any record exists, then that, once two records are
 * written, it reports the newer one as parallel label and value columns.
 */
package com.valdetix.dormivox

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StatisticsTest {

    private val activity = startedActivity()

    @Test
    fun stats_text_gives_labels_and_values_of_the_newest_record() {
        // With no records stored, both columns are empty strings.
        assertEquals("" to "", Statistics(activity).action_show_stats_text())

        val newest = AudioRecord(System.currentTimeMillis() - DAY, record_Len = 3600, stats_Events = 2,
            stats_AV_Event = 40, stats_AV_Cooldown = 10, heart_rate_count = 12, heart_rate_avg_total = 71.6)
        // The second record is a day older, so every value asserted below must come from newest.
        writeRecords(activity, newest, AudioRecord(newest.id - DAY, record_Len = 60))
        val (labels, values) = Statistics(activity).action_show_stats_text()
        assertTrue(labels.startsWith("\ud83c\udf99\ufe0f Datum:") && labels.contains("Total Time:"))
        val lines = values.lines()
        // Labels and values line up line for line, one label per value.
        assertEquals(labels.lines().size, lines.size)
        assertEquals(listOf("01:00:00", "", "2 / 2.00", "75.00 %"), lines.subList(1, 5).map { it.trim() })
        // A heart_rate_avg_total of 71.6 is expected as 71, cut off rather than rounded.
        assertTrue(lines.contains("71"))
    }
}
