/*
 * Checks how MainActivity shows the newest service tick. PostOfficeRunnable reads the post queue
 * and, depending on Start_show_text, either writes two aligned text columns or feeds two canvas
 * views. The activity's view fields are bound by hand first, since the runnable and the views read
 * them. A second test draws MainView_Stats_Anim on a Canvas that records each bar's right edge and
 * each line's x, to check bar lengths against each other, the view width and the threshold mark.
 */
package com.valdetix.dormivox

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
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

    /**
     * Only the average varies between ticks. The first field, 1800 s, appears as 00:30:00 in the
     * right column.
     */
    private fun tick(average: Int) = PostData(1800, 450, average, 300, 100, 3, 40, 200, "Aufnahme läuft.", 6, 900, 400, 300,
        0, 0L, 0, 0.0, 0, 0, 0, 0, 0)

    @Test
    fun post_office_shows_the_newest_service_data_as_text_or_on_the_canvases() {
        post.clear_it()
        post.put_it(tick(100))
        // Two ticks are queued, but only the newer one, with average 420, is displayed.
        post.put_it(tick(420))
        activity.Start_show_text = true
        PostOfficeRunnable(Handler(Looper.getMainLooper()), activity, activity).run()

        // The status text is shown with a leading space.
        assertEquals(" Aufnahme läuft.", activity.findViewById<TextView>(R.id.recordingStatusText).text.toString())
        // average 420 is over 80 % of the threshold 500, 3 peaks are over 2
        assertTrue(activity.statsTextView.text.contains("Durchschnitt Messung:   🟡") &&
            activity.statsTextView.text.contains("Über Peak-Schwelle: 📢"))
        val values = activity.statsTextView_right.text.lines()
        assertEquals(listOf("450", "420", "3"), values.subList(0, 3))
        assertTrue(values.containsAll(listOf("6 / {12.00}", "50 %", "00:30:00")))
        // Both columns have the same number of lines, so each label sits beside its value.
        assertEquals(activity.statsTextView.text.lines().size, values.size)
        // The runnable empties the queue it reads.
        assertTrue(post.get_it().isEmpty())

        activity.Start_show_text = false
        post.put_it(tick(250))
        // run() posts itself again on the handler, since one second later the new tick appears
        // without another call.
        seconds(1)
        assertEquals(View.GONE, activity.statsTextView.visibility)
        assertEquals(View.VISIBLE, activity.canvasLayout.visibility)
        assertEquals(listOf<View?>(activity.statsView, activity.statsView2), (0..1).map { activity.canvasLayout.getChildAt(it) })
        // The live line view receives the newest average.
        assertEquals(250f, activity.statsView2!!.av)
    }

    @Test
    fun bars_stay_inside_the_view_grow_with_the_value_and_end_at_the_threshold_mark() {
        val bars = MainView_Stats_Anim(activity)
        // threshold 400; the first bar just over 90 % of the width, the second far over, the third at the threshold
        bars.setData(900.2f, 2000f, 400f, 400f, "")
        Thread.sleep(1500) // the 800 ms animation
        val right = mutableMapOf<Float, Float>()
        val marks = mutableMapOf<Float, Float>()
        val canvas = object : Canvas(Bitmap.createBitmap(1000, 300, Bitmap.Config.ARGB_8888)) {
            override fun drawRect(left: Float, top: Float, r: Float, bottom: Float, paint: Paint) {
                // Black paint is skipped. For every other paint, the widest right edge per top y
                // is kept, giving one entry per bar.
                if (paint.color != Color.BLACK) right[top] = maxOf(r, right[top] ?: 0f)
            }
            // Lines are keyed by y + 10, so key 230 picks the line drawn at y 220.
            override fun drawLine(x: Float, y: Float, x2: Float, y2: Float, paint: Paint) { marks[y + 10f] = x }
        }
        bars.draw(canvas)
        // Sorted by top y, the bars are taken in the order of setData's values.
        val (nearly, far, atThreshold) = right.toSortedMap().values.toList()
        // The longer value draws the longer bar, yet the 2000 bar still ends inside the 1000 px
        // canvas.
        assertTrue("$nearly, $far", nearly < far && far < 1000f)
        // The bar whose value equals the threshold 400 ends where the threshold line is drawn.
        assertEquals(atThreshold, marks.getValue(230f), 0.01f)
    }
}
