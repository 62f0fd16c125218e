/*
 * Draws a scrolling amplitude history. setData appends one sample per call to a capped list and
 * queues a redraw with postInvalidate, and onDraw spreads every stored sample across the full view
 * width. Each sample gets a translucent background column coloured green, yellow or red by its
 * size relative to the threshold. Neighbouring samples are joined by a red line whose height
 * follows a nonlinear curve built from the threshold and the largest stored sample. A black
 * horizontal line marks where the threshold itself falls on that same curve.
 */
package com.valdetix.dormivox

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View

class MainView_LiveLine (context: Context) : View(context) {
    // Dataset für die Visualisierung
    private val amp_array = mutableListOf(1f,1f)
    /**
     * With the two seed values in amp_array, this keeps the list between 2 and 300 entries, so the
     * stepX divisor in onDraw never reaches zero.
     */
    private val MAX_VALUES = 300 // Begrenzung der Historie
    var av = 1f
    var av_tot = 1f

    // Graphs
    private var values = floatArrayOf(0f,0f,0f)
    private var temp_values = floatArrayOf(0f,0f,0f)
    private var oldval = floatArrayOf(0f,0f,0f)
    private var oldval_set = floatArrayOf(0f,0f,0f)
    private var targetValues = floatArrayOf(0f,0f,0f)
    private var maxWidth = 0f
    private var step = 0
    private var ampScale = 1f

    // Amp
    private var infoText = ""
    private var threshold = 0f
    private var threshold_old = 0f

    // --- Layout-Parameter (Canvas Koordinaten) ---
    private val paddingLeft = 120f
    private val paddingRight = 24f
    private val barHeight = 44f
    private val colors = arrayOf(Color.GREEN, Color.YELLOW, Color.RED)
    private val thresholds = arrayOf(0f,0.5f,0.8f)
    private val ends = arrayOf(0.5f,0.8f, Float.MAX_VALUE)
    private var playhead_px: Float = 1f

    private val barPosY = arrayOf(80f, 155f, 230f) // Y-Positionen der Balken

    // Labels (Emojis)
    private val labelsText = arrayOf("🔊", "📢", "📊")

    // --- Paints ---
    val paint = Paint().apply {
        setColor(Color.RED)
        setStrokeWidth(4f)
    }
    val paintGrey = Paint().apply {
        setColor(Color.GRAY)
        setStrokeWidth(2f)
    }
    val textPaint = Paint().apply {
        setColor(Color.BLACK)
        setTextSize(36f)
        setStrokeWidth(2f)
    }
    val paintBulk = Paint().apply {
        setColor(Color.BLACK)
        setStrokeWidth(2f)
    }
    val paintLTRED = Paint().apply {
        setColor(Color.argb(72, 255, 0, 0))
    }
    val paintLTYELLOW = Paint().apply {
        setColor(Color.argb(72, 255, 255, 0))
    }
    val paintLTGREEN = Paint().apply {
        setColor(Color.argb(64, 0, 255, 0))
    }


    /**
     * Only amplitude and threshold shape the drawing; the averages and infoText are stored on the
     * view but onDraw does not read them.
     */
    fun setData(amplitude: Float, average: Float, average_total: Float, threshold: Float, infoText: String) {
        this.infoText = infoText

        this.threshold = threshold
        this.amp_array.add(amplitude)
        this.av = average
        this.av_tot = average_total

        // Historie begrenzen
        if (this.amp_array.size > MAX_VALUES) {
            // Removes the oldest sample, so once the list is full the graph shifts left by one
            // column per call.
            this.amp_array.removeAt(0)
        }

        // Neuzeichnen anstoßen
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val viewHeight = canvas.getHeight()
        val viewWidth = canvas.getWidth()

        // The list is never empty, so the 1f fallback is not reached; the two 1f seeds keep the
        // peak at least 1 until they scroll out.
        val maxValue = amp_array.maxOrNull() ?: 1f

        // Grundlinie der Grafik (50 px Abstand zum unteren Rand)
        val bottomY = (viewHeight - 50).toFloat()
        // Pixels per amplitude unit: a 550 px tall view with a peak of 100 gives 500 / 100 = 5 px
        // per unit.
        val stepY = (viewHeight-50) / (maxValue)
        // Uses the View width, not the canvas width; 3 samples across 600 px give 300 px per
        // column.
        val stepX = (width / (amp_array.size - 1).toFloat())

        // Threshold theory
        val maxThreshold = maxValue / 4f + threshold / 2f
        val scale = 1f
        // Example with peak 100 and threshold 100: maxThreshold = 25 + 50 = 75 and scaleOffset =
        // 25, so the threshold line lands 100 × (100 − 75/175) / 125 ≈ 79.7 units above bottomY,
        // times stepY.
        val scaleOffset = maxThreshold / 3f

        // Y-Position für den Threshold berechnen (invertiert für Canvas)
        val threshPx = bottomY - (maxValue - maxThreshold / (threshold + maxThreshold) ) * threshold * ( scale / (threshold + scaleOffset) )  * stepY

        for (i in 0 until amp_array.size - 1) {
            // Uses the same curve as the threshold line for samples i and i+1, so a sample equal
            // to the threshold is drawn exactly on that line.
            val threshPx_now = bottomY - amp_array[i] * (maxValue - maxThreshold / (amp_array[i] + maxThreshold) ) * ( scale / (amp_array[i] + scaleOffset) )  * stepY
            val threshPx_now_1 = bottomY - amp_array[i+1] * (maxValue - maxThreshold / (amp_array[i+1] + maxThreshold) ) * ( scale / (amp_array[i+1] + scaleOffset) )  * stepY


            // Bands are relative to the threshold: with threshold 100, a sample of 40 is green, 70
            // is yellow and 90 or more is red; with threshold 0 every sample is red.
            if (amp_array[i]<threshold*0.5) {
                canvas.drawRect(
                    (stepX * i).toInt().toFloat(),
                    bottomY,
                    (stepX * (i + 1)).toInt().toFloat(),
                    0f,
                    paintLTGREEN
                )
            } else if (amp_array[i]<threshold * 0.8) {
                canvas.drawRect(
                    (stepX * i).toInt().toFloat(),
                    bottomY,
                    (stepX * (i + 1)).toInt().toFloat(),
                    0f,
                    paintLTYELLOW
                )
            } else {
                canvas.drawRect(
                    (stepX * i).toInt().toFloat(),
                    bottomY,
                    (stepX * (i + 1)).toInt().toFloat(),
                    0f,
                    paintLTRED
                )
            }
            // When samples outnumber pixels, neighbours can truncate to the same x column; those
            // segments are skipped instead of drawn with zero width.
            if ((stepX * i).toInt() != (stepX * (i + 1)).toInt())
                canvas.drawLine((stepX * i).toInt().toFloat(), threshPx_now, (stepX * (i + 1)).toInt().toFloat(), threshPx_now_1, paint)
        }
        // Threshold-Linie
        canvas.drawLine(0f, threshPx, width.toFloat(), threshPx, paintBulk)

    }
}
