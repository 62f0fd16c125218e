package com.valdetix.dormivox

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveDisplayTest {

    private val activity = startedActivity().apply {
        // the views of activity_main that the live display reads, bound as startMainApplication binds them
        thresholdInput = findViewById(R.id.thresholdInput)
        durationTres = findViewById(R.id.durationTres)
        statsTextView = findViewById(R.id.statsText)
        statsTextView_right = findViewById(R.id.statsText_right)
        canvasLayout = findViewById(R.id.statsCanvasLayout)
        statsView = MainView_Stats_Anim(this)
        statsView2 = MainView_LiveLine(this)
        thresholdInput.setText("500")
        durationTres.setText("2")
    }

    private fun tick(average: Int) = PostData(1800, 450, average, 300, 100, 3, 40, 200, "Aufnahme läuft.", 6, 900, 400, 300,
        0, 0L, 0, 0.0, 0, 0, 0, 0, 0)

    @Test
    fun post_office_shows_the_newest_service_data_as_text_or_on_the_canvases() {
        post.clear_it()
        post.put_it(tick(100))
        post.put_it(tick(420))
        activity.Start_show_text = true
        PostOfficeRunnable(Handler(Looper.getMainLooper()), activity, activity).run()

        assertEquals(" Aufnahme läuft.", activity.findViewById<TextView>(R.id.recordingStatusText).text.toString())
        // average 420 is over 80 % of the threshold 500, 3 peaks are over 2
        assertTrue(activity.statsTextView.text.contains("Durchschnitt Messung:   🟡") &&
            activity.statsTextView.text.contains("Über Peak-Schwelle: 📢"))
        val values = activity.statsTextView_right.text.lines()
        assertEquals(listOf("450", "420", "3"), values.subList(0, 3))
        assertTrue(values.containsAll(listOf("6 / {12.00}", "50 %", "00:30:00")))
        assertEquals(activity.statsTextView.text.lines().size, values.size)
        assertTrue(post.get_it().isEmpty())

        activity.Start_show_text = false
        post.put_it(tick(250))
        seconds(1)
        assertEquals(View.GONE, activity.statsTextView.visibility)
        assertEquals(View.VISIBLE, activity.canvasLayout.visibility)
        assertEquals(listOf<View?>(activity.statsView, activity.statsView2), (0..1).map { activity.canvasLayout.getChildAt(it) })
        assertEquals(250f, activity.statsView2!!.av)
    }
}
