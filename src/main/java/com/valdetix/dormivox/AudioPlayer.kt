/*
 * Shows a dialog that plays a recorded audio file and, under its controls, draws a zoomable
 * timeline of the recording's amplitude samples (one every five seconds) with heart-rate readings,
 * numbered event markers and a threshold line. show() must run first: it assigns the seek bar,
 * builds the drawing view from JSON files in the app's files directory keyed by the recording
 * timestamp, and prepares a paused MediaPlayer. While a player exists, a main-thread runnable
 * copies its position into the seek bar every 500 ms and redraws. Dragging the seek bar seeks the
 * player instead, and the view centres its window on the seek-bar position. stop(), which also
 * runs when the dialog is dismissed, releases the player and resets that state.
 */
package com.valdetix.dormivox

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The constructor's threshold is passed on to the drawing. The dialog and its views are created at
 * construction by the properties at the end of the class, but nothing appears until show().
 */
class AudioPlayer(private val context: Context, private val threshold: Int) {
    /**
     * The handler uses the main looper, so the periodic seek-bar update runs on the UI thread and
     * may touch views directly.
     */
    private val handler = Handler(Looper.getMainLooper())

    private var mediaPlayer: MediaPlayer? = null
    /**
     * This is true only after pause() has actually paused a playing player; playAudio() reads it
     * to decide whether to resume.
     */
    private var isPaused = false
    /**
     * This is set while a finger is on the seek bar; the periodic update skips writing progress
     * then, so it does not fight the drag.
     */
    private var userSeeking = false

    /**
     * Assigned in show(). setupSeekBar(), the drawing and stop() all read it, so none of them may
     * run before show().
     */
    lateinit var seekBar: SeekBar

    private var view_len = 0
    internal var view_start_i: Int = 0
    /**
     * Milliseconds per amplitude sample; dividing seek-bar progress in milliseconds by it gives a
     * sample index.
     */
    internal val AMP_STEP_MS = 5000L
    /**
     * Takes powers of two from 1 to ZOOM_MAX; the window shows about n / zoom_level samples.
     */
    internal var zoom_level = 1
    private val ZOOM_MAX = 64
    private var waveformView: View? = null
    /**
     * Holds the playback position as a percentage of the duration; playAudio() reads it to pick
     * where a new player starts, and stop() resets it to 1.
     */
    private var playhead_px = 1f
    /**
     * Holds the last duration read from the player, in milliseconds; the value 1 avoids dividing
     * by zero before a player exists.
     */
    private var dur = 1
    private var progress_check = 1

    fun show(audioFilePath: String, timestamp: Long) {
        dialog.show()

        // This assigns the lateinit seek bar; everything below that reads it (the listener, the
        // drawing and the posted playAudio) comes after this line.
        seekBar = dialogView.findViewById<SeekBar>(R.id.seekBar)
        audioFileNameText.text = File(audioFilePath).name
        tvZoom.text = "Zoom ${get_zoom_level()}x"

        // Each call replaces the previous listeners, so the buttons act on the latest file path.
        btnPlay.setOnClickListener {
            playAudio(audioFilePath)
        }
        btnPause.setOnClickListener { pause() }
        btnStop.setOnClickListener { stop() }
        btnPlus.setOnClickListener {
            zoom_in()
            tvZoom.text = "Zoom ${get_zoom_level()}x"
        }
        btnMinus.setOnClickListener {
            zoom_out()
            tvZoom.text = "Zoom ${get_zoom_level()}x"
        }

        // Crear canvas de amplitudes
        val ampCanvas = setupAmpCanvas(timestamp, threshold)

        // Añadir canvas al layout
        canvasContainer.removeAllViews()
        // The container was cleared first, so showing the dialog again replaces the old drawing
        // instead of stacking a second one.
        canvasContainer.addView(ampCanvas)

        // Sincronizar SeekBar con MediaPlayer
        setupSeekBar()

        // Prepare the player once the dialog is laid out, leaving it paused
        dialogView.post {
            // The block runs after the dialog's pending layout work. Creating, starting and at
            // once pausing the player leaves it prepared, sets the seek-bar maximum and starts the
            // periodic update, so the first Play press only resumes.
            if (mediaPlayer == null) {
                playAudio(audioFilePath)
                pause()
            }
        }
    }

    /**
     * Mirrors only the id and the events of each record in record_stats.json; Gson ignores the
     * other JSON fields.
     */
    private data class AudioRecordLite(
        val id: Long,
        val events: List<Event> = ArrayList())

    /**
     * Returns the events of the record whose id equals recordId; setupAmpCanvas passes the
     * recording timestamp here. A missing file, unparsable JSON or a missing record all give an
     * empty list.
     */
    private fun load_events(recordId: Long): List<Event> {
        val file = File(context.filesDir, "record_stats.json")
        if (!file.exists()) return emptyList()
        return try {
            // TypeToken keeps the generic element type, which erasure would drop from a plain
            // class literal.
            val type = object : TypeToken<List<AudioRecordLite>>() {}.type
            val list: List<AudioRecordLite> = Gson().fromJson(file.readText(), type) ?: emptyList()
            list.firstOrNull { it.id == recordId }?.events ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Doubles the zoom up to ZOOM_MAX (1, 2, 4 … 64). At the limit the value stays the same, but
     * the view is still redrawn.
     */
    fun zoom_in() {
        if (zoom_level < ZOOM_MAX) zoom_level *= 2
        waveformView?.invalidate()
    }

    /**
     * Halves the zoom down to 1, which is the window that shows every sample.
     */
    fun zoom_out() {
        if (zoom_level > 1) zoom_level /= 2
        waveformView?.invalidate()
    }

    fun get_zoom_level(): Int { return zoom_level }

    /**
     * t is compared with sample index × 5, so it is a time in seconds from the recording start.
     */
    data class HRSample(val t: Int, val hr: Int)
    /**
     * For example, progress 12 400 ms / 5000 gives 2 after integer division, which is the third
     * sample.
     */
    internal fun playhead_index_from_seekbar()
    = (this.seekBar.progress / AMP_STEP_MS).toInt()


    /**
     * Reads hr_5_<timestamp>.json as an array of HRSample; a missing file, bad JSON or a JSON null
     * gives an empty list.
     */
    private fun load_hr_samples(timestamp: Long): List<HRSample> {
        val file = File(context.filesDir, "hr_5_${timestamp}.json")
        if (!file.exists()) return emptyList()
        return try {
            val samples = Gson().fromJson(file.readText(), Array<HRSample>::class.java)
            samples?.toList() ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }


    /**
     * Only user changes seek the player; progress set by the periodic runnable arrives with
     * fromUser false and is ignored.
     */
    fun setupSeekBar() {
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(sb: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    mediaPlayer?.seekTo(progress)
                    dur = mediaPlayer?.getDuration() ?: 1
                    // This gives the fraction of the duration, which is scaled to a percentage
                    // during a drag. For example, progress 30 000 of 120 000 ms gives 0.25, then
                    // 25.
                    playhead_px = progress.toFloat() / dur
                    if (userSeeking) {
                        if (dur > 1) playhead_px *= 100
                    }
                    waveformView?.invalidate()
                }
            }

            override fun onStartTrackingTouch(sb: SeekBar?) {
                userSeeking = true
            }

            override fun onStopTrackingTouch(sb: SeekBar?) { userSeeking = false }
        })
    }

    /**
     * Loads the amplitudes from samples_<timestamp>.json (empty if the file is missing), plus the
     * heart-rate samples and events sorted by time. It returns a view that redraws them on each
     * invalidate, using the threshold argument rather than the constructor's.
     */
    fun setupAmpCanvas(timestamp: Long, threshold: Int): View {
        val file = File(context.filesDir, "samples_${timestamp}.json")
        val amps: Array<Float> = if (file.exists()) {
            Gson().fromJson(file.readText(), Array<Float>::class.java)
        } else {
            arrayOf()
        }
        // The sort is required because hrAtTime stops at the first sample later than the time it
        // is asked for.
        val hrSamples = load_hr_samples(timestamp).sortedBy { it.t }
        val events = load_events(timestamp).sortedBy { it.timestamp }

        val waveform = object : View(context) {
            override fun onDraw(canvas: Canvas) {
                super.onDraw(canvas)

                val maxAmp = amps.maxOrNull() ?: 1f
                val pad = 50
                // h is the height left above a 50 px bottom strip.
                val h = (canvas.height - pad).toFloat()
                val scaleY = h / maxAmp

                // threshold y
                val scale_th0 = maxAmp / 4f + threshold.toFloat() / 2f
                val scale_th = 1f / (threshold + (scale_th0 / 3))
                // This uses the amplitude mapping below with the amplitude set to threshold, so a
                // sample equal to the threshold lies on this line. For example, maxAmp 1000 and
                // threshold 400 give scale_th0 450, so th0 ≈ h − 0.727 h.
                val th0 = h - (( ( maxAmp - (scale_th0 / (threshold + scale_th0)) )) * scale_th * threshold * scaleY)

                // The heart-rate plot spans from 60 px below the top to 120 px above the bottom.
                val hPadHR = 60f
                val hrBottom = (canvas.height - 120).toFloat()

                val redPaint = Paint().apply { color = Color.RED; strokeWidth = 4f }
                val grayPaint = Paint().apply { color = Color.GRAY; strokeWidth = 2f }
                val textPaint = Paint().apply { color = Color.BLACK; textSize = 36f; strokeWidth = 2f }
                val linePaint = Paint().apply { color = Color.BLACK; strokeWidth = 2f }
                val eventLinePaint = Paint().apply { color = Color.BLACK; strokeWidth = 5f }
                val eventLabelPaint = Paint().apply { color = Color.BLACK; textSize = 36f }
                val lightRedPaint = Paint().apply { color = Color.argb(64, 255, 0, 0) }
                val lightYellowPaint = Paint().apply { color = Color.argb(72, 255, 255, 0) }
                val lightGreenPaint = Paint().apply { color = Color.argb(64, 0, 255, 0) }
                val hrPaint = Paint().apply { color = Color.BLUE; strokeWidth = 3f }
                val hrMedianPaint = Paint().apply { color = Color.argb(128, 0, 0, 250); strokeWidth = 2f }
                val hrRefLow100 = Paint().apply { color = Color.argb(96, 0, 0, 250); strokeWidth = 1f }

                // Takes the upper median, so an even count uses the higher middle value: 60, 70,
                // 80, 90 gives 80. It returns 0 when there are no samples.
                fun hrMedian(samples: List<HRSample>): Int {
                    if (samples.isEmpty()) return 0
                    val sorted = samples.map { it.hr }.sorted()
                    return sorted[sorted.size / 2]
                }

                val hrMed = hrMedian(hrSamples)
                val n = amps.size
                // Fewer than two samples cannot form a segment, so only the background is drawn.
                if (n < 2) return

                // For example, 720 samples at zoom 4 give 180. Because n ≥ 2 and zoom ≥ 1, viewLen
                // never exceeds n, which keeps idx1 + 1 inside amps in the loop below.
                val viewLen = (n / zoom_level).coerceAtLeast(2)
                val playheadIdx = playhead_index_from_seekbar().coerceIn(0, n - 1)
                // Centres the window on the playhead and clamps it to the data; a playhead at 100
                // with viewLen 180 gives start 10. Near the ends the window sticks to 0 or n −
                // viewLen.
                view_start_i = (playheadIdx - (viewLen / 2)).coerceIn(0, (n - viewLen).coerceAtLeast(0))
                val start = view_start_i
                val end = (start + viewLen - 1).coerceAtMost(n - 1)

                // The viewLen − 1 gaps span the full width, so the last sample lands on the right
                // edge.
                val stepX = (canvas.width.toFloat() / (viewLen - 1).toFloat())
                // Aims for about five time labels per window.
                val labelEvery = (viewLen / 5).coerceAtLeast(1)

                // Returns the last reading at or before t seconds, or 0 when none precedes t; the
                // segment drawing treats 0 as missing data.
                fun hrAtTime(t: Int): Int {
                    if (hrSamples.isEmpty()) return 0
                    var last = 0
                    for (s in hrSamples) {
                        if (s.t > t) break
                        last = s.hr
                    }
                    return last
                }

                // Clamps to 40–140 and maps linearly, with 40 at hrBottom, 140 at hPadHR and 90
                // halfway between.
                fun hrToY(hr: Int): Float {
                    val minHr = 40
                    val maxHr = 140
                    val v = hr.coerceIn(minHr, maxHr)
                    val frac = (v - minHr).toFloat() / (maxHr - minHr).toFloat()
                    return hrBottom - frac * (hrBottom - hPadHR)
                }

                // Event markers and labels
                events.forEach { ev ->
                    val secFromStart = (ev.timestamp - timestamp) / 1000f
                    // tF turns the millisecond offset from the recording timestamp into fractional
                    // samples relative to the window start. An event 62.5 s in with start 10 gives
                    // tF 2.5, so x = 2.5 × stepX.
                    if (secFromStart >= 0) {
                        val tF = secFromStart / 5f - start
                        if (tF >= 0) {
                            if (tF <= end - start) {
                                val x = tF * stepX

                                canvas.drawLine(x, 80f, x, (height - 80).toFloat(), eventLinePaint)
                                canvas.drawText("#${ev.id}", x + 6f, 90f, eventLabelPaint)
                            }
                        }
                    }
                }

                for (i in 0 until viewLen - 1) {
                    val idx1 = start + i
                    val idx2 = idx1 + 1

                    // Sample idx starts at idx × 5 seconds, the same time base as the HR samples.
                    val hr1 = hrAtTime(idx1 * 5)
                    val hr2 = hrAtTime(idx2 * 5)

                    val x1 = (i * stepX).toInt()
                    // The a / (a + scale_th0/3) factor saturates, so even maxAmp stays below the
                    // top; in the example above it reaches about 0.87 of h.
                    val y1 = h - (( (maxAmp - (scale_th0 / (scale_th0 + amps[idx1]))) ) * (1f / (amps[idx1] + (scale_th0/3))) * amps[idx1] * scaleY )
                    val x2 = ((i + 1) * stepX).toInt()
                    val y2 = h - (( (maxAmp - (scale_th0 / (scale_th0 + amps[idx2]))) ) * (1f / (amps[idx2] + (scale_th0/3))) * amps[idx2] * scaleY )
                    // Background colored by amplitude relative to threshold
                    when {
                        // The band colour comes from the segment's first sample. With threshold
                        // 400, it is green below 200, yellow below 320 and red otherwise.
                        amps[idx1] < threshold * 0.5 -> // green
                            canvas.drawRect(x1.toFloat(), h, x2.toFloat(), 0f, lightGreenPaint)
                        amps[idx1] < threshold * 0.8 -> // yellow:
                            canvas.drawRect(x1.toFloat(), h, x2.toFloat(), 0f, lightYellowPaint)
                        else -> // red
                            canvas.drawRect(x1.toFloat(), h, x2.toFloat(), 0f, lightRedPaint)
                    }
                    // Draw line
                    if (x1 != x2) canvas.drawLine(x1.toFloat(), y1, x2.toFloat(), y2, redPaint)

                    // Draw HR segment
                    if (hr1 > 0 && hr2 > 0 && x1 != x2) {
                        // The segment is skipped when either end reads 0, or when a segment
                        // narrower than one pixel truncates to zero width.
                        canvas.drawLine(x1.toFloat(), hrToY(hr1), x2.toFloat(), hrToY(hr2), hrPaint)
                    }

                    // Draw time label
                    if (idx1 % labelEvery == 0 && idx1 > 0) {
                        // Labels sit on absolute indexes that are multiples of labelEvery, so they
                        // stay tied to clock time while the window scrolls; index 0 gets no label.
                        val seconds = idx1 * 5
                        val timeStr = SimpleDateFormat("HH:mm", Locale.getDefault())
                            .format(Date(timestamp + seconds * 1000))
                        canvas.drawText(timeStr, x1 - 48f, height - 18f, textPaint)
                        canvas.drawLine(x1.toFloat(), 5f, x1.toFloat(), (height - 50).toFloat(), linePaint)
                    }

                    // Draw playhead de audio: play de canvas
                    val playheadX = (
                            (seekBar.progress / AMP_STEP_MS).toInt()
                                .coerceIn(0, n-1)
                                - start).coerceIn(0,viewLen - 1) * stepX

                    canvas.drawLine(playheadX - 5, 50f, playheadX - 5, (height - 60).toFloat(), grayPaint)
                    canvas.drawLine(playheadX,     50f, playheadX,     (height - 60).toFloat(), linePaint)
                    canvas.drawLine(playheadX + 5, 50f, playheadX + 5, (height - 60).toFloat(), grayPaint)
                }

                // TH text
                canvas.drawText("TH: $threshold", 20f, th0 - 8f, textPaint)
                canvas.drawLine(0f, th0, width.toFloat(), th0, linePaint)

                // HR median + referencia a 100
                if (hrMed > 0) {
                    // These lines appear only when hrMed is above 0, which rules out an empty
                    // sample list.
                    val yHr = hrToY(hrMed)
                    canvas.drawText("HR med: $hrMed", 20f, yHr - 8f, textPaint)
                    canvas.drawLine(0f, yHr, width.toFloat(), yHr, hrMedianPaint)
                    val y100 = hrToY(100)
                    canvas.drawText("HR 100", 20f, y100 - 8f, textPaint)
                    canvas.drawLine(0f, y100, width.toFloat(), y100, hrRefLow100)

                    val y60 = hrToY(60)
                    canvas.drawText("HR 60", 20f, y60 + 8f, textPaint)
                    canvas.drawLine(0f, y60, width.toFloat(), y60, hrRefLow100)
                }
            }
        }

        waveform.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            680
        )
        waveform.setBackgroundColor(Color.LTGRAY)
        // Kept so that zoom, seeking and the periodic update can request a redraw.
        waveformView = waveform

        return waveform
    }


    /**
     * Every 500 ms while a player exists, this stores its position in the seek bar and as a
     * percentage in playhead_px, then redraws. It keeps reposting while the player is paused or
     * being dragged, and stops once mediaPlayer is null.
     */
    private val updateSeekBarRunnable = object : Runnable {
        override fun run() {
            mediaPlayer?.let {
                if (!userSeeking) {
                    seekBar.progress = it.currentPosition
                    progress_check = it.getCurrentPosition()
                    dur = mediaPlayer?.getDuration() ?: 1
                    playhead_px = ((100f / dur) * it.getCurrentPosition())
                    progress_check = it.currentPosition
                    waveformView?.invalidate()
                }
                handler.postDelayed(this, 500)
            }
        }
    }


    /**
     * The first call prepares the player synchronously, starts it and seeks to playhead_px percent
     * of the duration. Later calls only resume a paused player and do nothing while it is playing.
     */
    fun playAudio(filePath: String) {
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer().apply {
                setDataSource(filePath)
                prepare()
                start()
            }

            dur = mediaPlayer!!.getDuration()
            // With playhead_px at its initial 1, a 60 000 ms file starts at 600 ms.
            var start_audio_at_playhead = playhead_px / 100 * dur
            mediaPlayer?.seekTo(start_audio_at_playhead.toInt())
            waveformView?.invalidate()

            isPaused = false
            // Seek-bar units become milliseconds, which are the units seekTo and AMP_STEP_MS use.
            seekBar.setMax(mediaPlayer?.duration ?: 0)
            // INICIAR ACTUALIZACIÓN DEL SEEKBAR
            handler.post(updateSeekBarRunnable)
        } else if (isPaused) {
            mediaPlayer?.start()
            isPaused = false
        }
    }


    /**
     * Only a playing player is paused, so isPaused is true only when there is something to resume.
     */
    fun pause() {
        mediaPlayer?.let {
            if (it.isPlaying) {
                it.pause()
                isPaused = true
            }
        }
    }

    fun stop() {
        // The callbacks are removed before release so the runnable never reads a released player.
        handler.removeCallbacks(updateSeekBarRunnable) // <- PARAR ACTUALIZACIÓN
        mediaPlayer?.let {
            if (it.isPlaying) it.stop()
            it.release()
        }
        // Setting mediaPlayer to null makes the next playAudio() build a new player from the file.
        mediaPlayer = null
        isPaused = false
        seekBar.progress = 0
        seekBar.setMax(100) // Reset if desired
        playhead_px = 1.0f // Reset if desired
        waveformView?.invalidate() // Redraw to show progress on canvas
    }

    val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_audio_player, null)
    val audioFileNameText = dialogView.findViewById<TextView>(R.id.audioFileName)
    val btnPlay = dialogView.findViewById<Button>(R.id.btnPlay)
    val btnPause = dialogView.findViewById<Button>(R.id.btnPause)
    val btnStop = dialogView.findViewById<Button>(R.id.btnStop)
    val canvasContainer = dialogView.findViewById<LinearLayout>(R.id.audio_canvas)
    val btnMinus = dialogView.findViewById<View>(R.id.btn_zoom_minus)
    val btnPlus = dialogView.findViewById<View>(R.id.btn_zoom_plus)
    val tvZoom = dialogView.findViewById<TextView>(R.id.tv_zoom)
    /**
     * Dismissing the dialog calls stop(), which releases the player and ends the periodic update.
     */
    val dialog: AlertDialog = AlertDialog.Builder(context)
        .setView(dialogView)
        .setOnDismissListener { stop() }
        .create()

}
