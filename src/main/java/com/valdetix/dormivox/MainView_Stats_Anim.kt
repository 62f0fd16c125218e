package com.valdetix.dormivox

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import kotlin.math.min

class MainView_Stats_Anim(context: Context) : View(context) {

    //Values
    private var values: FloatArray = floatArrayOf(0f, 0f, 0f) // values for amplitude, average, total average
    private var temp_values: FloatArray = floatArrayOf(0f, 0f, 0f) // target values of the running animation
    // Animation Values, internal storage and count
    private var oldval: FloatArray = floatArrayOf(0f, 0f, 0f)
    private var oldval_set: FloatArray = floatArrayOf(0f, 0f, 0f)
    private var step = 0
    // target values, not used here
    private var targetValues: FloatArray = floatArrayOf(0f, 0f, 0f)

    // amplitude scalling factor
    private var ampScale = 1f
    private var maxWidth = 0f // max. possible width keep it under view

    // info text top
    private var infoText = ""
    private var threshold = 0f
    private var threshold_old = 0f
    private val paddingLeft = 120f
    private val paddingRight = 24f
    private val barHeight = 44f

    private val colors  = arrayOf (Color.GREEN,Color.YELLOW,Color.RED)
    /**
     * Segment starts as fractions of threshold, paired by index with colors and ends.
     */
    private val thresholds = arrayOf (0f,.5f,.8f)
    /**
     * The last end is Float.MAX_VALUE, so the red segment runs to the bar's full width.
     */
    private val ends = arrayOf (.5f,.8f,Float.MAX_VALUE)
    /**
     * Y positions and labels are indexed like values: amplitude, average, total average.
     */
    private val barPosY = arrayOf (80f,155f,230f)
    private val labelsText = arrayOf ("🔊","📢","📊")

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 28f
        color = Color.DKGRAY
    }

    fun setData(
        amplitude: Float,
        average: Float,
        average_total: Float,
        threshold: Float,
        infoText: String
    ) {
        this.infoText = infoText
        this.threshold = threshold
        // set new temp_values incl. saving olds to oldval for anim
        temp_values[0] = amplitude
        temp_values[1] = average
        temp_values[2] = average_total
        // save current values, so reset step and oldval = current
        oldval[0] = oldval_set[0]
        oldval[1] = oldval_set[1]
        oldval[2] = oldval_set[2]
        // Resetting step restarts the 20-frame count.
        step = 0
        // invoke new ANIM via thread
        Thread {
            // Animation with 20 Frames, 40ms apart
            // At end will result in new values same as temps.
            while (step < 20) {
                step++
                // ANIM factor from 0.0 - 1.0 in 20 steps
                val f = step.toFloat() / 20f
                // loop each animation
                for (i in values.indices) {
                    // part 1: oldval[i] = start
                    // part 2: calculated by factor * distance from old to target
                    values[i] = oldval[i] + f * (temp_values[i] - oldval[i])
                }
                // postInvalidate is used because this runs off the UI thread.
                postInvalidate()
                Thread.sleep(40)
            }
        }.start()
        // Store this target as the start point for the next call.
        oldval_set[0] = temp_values[0]
        oldval_set[1] = temp_values[1]
        oldval_set[2] = temp_values[2]
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Computed here because the canvas width is only known at draw time.
        maxWidth = canvas.width - paddingLeft - paddingRight
        // Scale so that a value of threshold + 600 fills maxWidth. For example, a 1000 px canvas
        // gives maxWidth 856, and threshold 400 gives ampScale 0.856.
        ampScale = maxWidth  / (threshold + 600f)
        paint.color = Color.BLACK
        paint.textSize = 48f
        canvas.drawText(infoText, 10f, 48f, paint)
        for (i in values.indices) {
            drawBar(canvas, labelsText[i], values[i], barPosY[i])
        } // for each bar/value
    } // end draw


    private fun drawBar(canvas: Canvas, label: String, value: Float, posY: Float) {
        var barWidth = (value * ampScale)

        // if higher than 90% of max width, squeeze the rest into the last 10%: an overshoot o
        // adds 10% * o / (o + 10%), which grows with o and stays under 10%
        if (barWidth > (maxWidth * 0.9f)) {
            barWidth = ((maxWidth * 0.9f) + (maxWidth * 0.10f) * (barWidth - (maxWidth * 0.9f)) / (barWidth - (maxWidth * 0.8f)))
        }

        paint.apply {
            textSize = 56f
            color = Color.BLACK
            isAntiAlias = true
            setShadowLayer(2f, 1f, 1f, Color.GRAY)
        }
        canvas.drawText(label, 10f, posY + barHeight / 2f, paint)
        val top = posY
        val bottom = posY + barHeight

        for (index in colors.indices) {
            // A segment is drawn only once the bar reaches its start. min(barWidth, right) clips
            // the segment to the bar.
            if (barWidth > threshold * thresholds[index] * ampScale) {
                val left = threshold * thresholds[index]
                val right = (threshold * ends[index]) * ampScale

                // draw shadow color
                paint.color = Color.BLACK
                // The shadow is offset 5 px right and down and drawn first, so the colored
                // rectangle covers all but its edge.
                val shadow = 5f
                canvas.drawRect(
                    paddingLeft + left.coerceAtLeast(0f) * ampScale + shadow,
                    top + shadow,
                    paddingLeft + min(barWidth, right).coerceAtLeast(0f) + shadow,
                    bottom + shadow,
                    paint
                )
                paint.color = colors[index]

                canvas.drawRect(
                    paddingLeft + (left.coerceAtLeast(0f) * ampScale),
                    top,
                    paddingLeft + min(barWidth, right).coerceAtLeast(0f),
                    bottom,
                    paint
                )
            }

            // Threshold line
            threshold_old = threshold
            paint.color = Color.BLACK
            paint.strokeWidth = 4f
            // at the end of a bar whose value is the threshold
            val x = paddingLeft + (threshold * ampScale)
            canvas.drawLine(x, top - 10f, x, bottom + 10f, paint)
        } // for all colors


    } // end drawbar

} // end class
