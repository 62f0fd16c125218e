/*
 * Reads saved recording statistics from record_stats.json in the app's files directory and shows
 * them in three forms: text blocks in a dialog, a pair of label and value strings, and a
 * bar-and-line chart in a larger dialog. Each entry point loads and parses the file on its own
 * with Gson into a list of AudioRecord. When parsing throws, it shows an alert and falls back to
 * an empty list. The chart path fills the shared recordList field with rows of precomputed pixel
 * coordinates, and the custom view's onDraw reads them later, so stats_extended must rebuild that
 * list before the view draws. Durations are treated as seconds and record ids as epoch
 * milliseconds.
 */
package com.valdetix.dormivox

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

/**
 * The Context is used for dialogs, string resources, file access and display metrics. The layout
 * fields below are shared by every chart this instance draws.
 */
class Statistics(private val context: Context) {

    /**
     * Counts records rejected by the filter in stats_extended. It is reset at the start of each
     * call and reported in the intro text.
     */
    private var count_skipped = 0
    /**
     * Reassigned by onDraw to 120 pixels per chart record, so 10 records give 1200.
     */
    var canvas_width = 1200
    /**
     * Each row has eight values: record id, total, events per hour, four band-edge y coordinates
     * (indexes 3 to 6) and a constant 100.0. onDraw uses indexes 3 to 6 directly as rectangle
     * edges.
     */
    val recordList = mutableListOf<DoubleArray>()
    var maxWidth = 10000f
    /**
     * The pixel height that stands for 100 percent of a recording. It is also the fallback maximum
     * for the line scale.
     */
    var maxHeight = 500f
    /**
     * Computed once at construction, 500 / 100 = 5 pixels per percent. Changing maxHeight later
     * does not update it.
     */
    val scale = maxHeight / 100f // 100%
    /**
     * Baseline y for the bars; date labels are drawn 48 px below it.
     */
    private val start_height = 700f
    /**
     * Recomputed for every bar and line segment in onDraw as index * 60 + 30.
     */
    private var start_width = 60f
    private var padding_left = 30f
    private var bar_width = 50f  // Balkenbreite
    private var bar_spacing = 10f // Abstand zwischen den Balken
    /**
     * One color per stacked band, listed from the baseline upward.
     */
    private val colors = arrayOf(Color.GREEN, Color.YELLOW, Color.RED)
    /**
     * Shared by all drawing. onDraw changes its textSize, color and strokeWidth, and these changes
     * persist between draws.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = 58f
        color = Color.BLACK
    }


    /**
     * mode 1 shows only the last record in the file; any other value shows all records. After a
     * deletion the dialog always reopens with mode 0.
     */
    fun action_show_stats(mode:Int){
        val dialog = Dialog(context) // Activity-Context oder Context übergeben
        dialog.setContentView(R.layout.dialog_stats)
        dialog.setTitle(" "+context.getString(R.string.stats)+"\n")

        // Width is 90 percent of the screen width. Height is 480 dp converted to pixels.
        dialog.window?.setLayout((context.resources.displayMetrics.widthPixels * 0.9).toInt(), dpToPx(480))

        // JSON laden mit Gson
        val gson = Gson()
        val file = File(context.filesDir, "record_stats.json")
        // A missing file reads as an empty JSON array, so the list is empty and no error alert
        // appears.
        val json = if (file.exists()) file.readText() else "[]"

        val type = object : TypeToken<List<AudioRecord>>() {}.type
        // If parsing fails, the error alert and the stats dialog both open, and the stats dialog
        // shows the empty message.
        val recordList: List<AudioRecord> = try {
            gson.fromJson(json, type)
        } catch (e: Exception) {
            e.printStackTrace()
            AlertDialog.Builder(context)
                .setTitle("Fehler")
                .setMessage("Statistiken konnten nicht geladen werden. Datei besch\u00e4digt?")
                .setPositiveButton("OK", null)
                .show()
            emptyList()
        }

        // Anzeige vorbereiten
        val mode_recordList: List<AudioRecord> = if (mode==1)  recordList.takeLast(1)  else recordList

        val layout = dialog.findViewById<LinearLayout>(R.id.eventListLayout)
        for (record in mode_recordList) {
            // DWP
            val date = formatTimestamp(record.id)

            // Events per hour divide the event count by the length in hours. For example, 6 events
            // over 7200 s give 3.00. The number is formatted with the default locale's decimal
            // separator.
            val dwp= if (record.stats_Events > 0){
                val wecker_pro_std = record.stats_Events / (record.record_Len / 3600f)
                String.format("%.2f", wecker_pro_std)
            } else{
                "0.00"
            }


            // HR
            var hr = ""
            // The heart-rate line appears only when more than three readings exist. Here "Last" is
            // the time elapsed from the last reading until now.
            if (record.heart_rate_count > 3) {
                val total_time= formats.format_hms(record.heart_rate_count)
                // The millisecond difference is truncated to whole seconds.
                val last_hr_ts =  ((System.currentTimeMillis() - record.heart_rate_timestamp) / 1000).toInt()
                val last =  formats.format_hms(last_hr_ts)
                hr = "\u2764\ufe0f\ufe0f Av "+
                        record.heart_rate_avg_total.toInt() +" HR 90+ "+
                        record.heart_rate_avg_30_count90+" 100+ "+
                        ""+record.heart_rate_avg_30_count100+"   \n"+
                        "Time: "+total_time+" Last: "+last+"\n"
            }


            // effizienz
            var effizienz = 0f
            // Efficiency is 100 minus the post-alarm average as a percentage of the pre-alarm
            // average. For example, event 40 and cooldown 10 give 100 - 2.5 * 10 = 75. It stays 0
            // unless the cooldown value is positive.
            if (record.stats_AV_Cooldown > 0){
                effizienz = 100 - ((100f / record.stats_AV_Event) * record.stats_AV_Cooldown)
            }

            // peak stats
            val peak_event_seconds = record.stats_Peak5 + record.stats_Peak8 + record.stats_Peak10 + record.stats_Peak
            var p5 = 0
            var p8 = 0
            var p10 = 0
            if (peak_event_seconds != 0){
                p5 = ((100f / peak_event_seconds) * record.stats_Peak5).roundToInt()
                p8 = ((100f / peak_event_seconds) * record.stats_Peak8).roundToInt()
                p10 = ((100f / peak_event_seconds) * (record.stats_Peak10+record.stats_Peak)).roundToInt()
            }


            // formats
            val emoji1="\ud83c\udf99\ufe0f"
            val emoji2="\u23f1\ufe0f"
            val emoji3="\ud83d\udcca"
            val emoji4="\u26a1"
            val emoji5="\ud83d\udd09"
            val emoji6="\ud83c\udfa7"
            val emoji7="\ud83d\udca4"
            val emoji8="\u26f0\ufe0f"
            val emoji9="\ud83c\udfd4\ufe0f"
            val emoji10="\ud83d\ude80"
            val emoji11="\ud83d\udd3a"
            val recordInfo = """
 $emoji1 ${context.getString(R.string.datum)}:             $date
 $emoji2 ${context.getString(R.string.dauer)}:                  ${format_hms(record.record_Len)}
 $emoji3 ${context.getString(R.string.wecker_pro_stunde)}:  ${record.stats_Events} / $dwp
 $emoji4 ${context.getString(R.string.effizienz)}:               ${String.format("%.2f", effizienz)} %
 $emoji5 ${context.getString(R.string.qtotal)}:               ${ record.stats_AV_Total}
 $emoji6 ${context.getString(R.string.qaverage_pre_alarm)}:       ${record.stats_AV_Event}
 $emoji7 ${context.getString(R.string.qaverage_post_alarm)}:    ${record.stats_AV_Cooldown}
 $emoji8 ${context.getString(R.string.peak)}  0-50%:    ${format_hms(record.stats_Peak5)} / $p5 %
 $emoji9 ${context.getString(R.string.peak)} 50-80%:   ${format_hms(record.stats_Peak8)} / $p8 %
 $emoji10 ${context.getString(R.string.peak)} 80-99%:   ${format_hms(record.stats_Peak10)} / $p10 %
 $emoji11 ${context.getString(R.string.peak)} ${context.getString(R.string.event)}:     ${format_hms(record.stats_Peak)}  

$hr
    """.trimIndent()


            // Each record gets one selectable bold text block, followed by a delete action and a
            // divider.
            val textView = TextView(context).apply {
                text = recordInfo
                textSize = 16f
                setTextIsSelectable(true)
                setPadding(16, 8, 16, 8)
                setLineSpacing(0f, 1.15f)
                setTypeface(null, Typeface.BOLD)
                setTextColor(Color.BLACK)
            }

            layout.addView(textView)

            // löschen
            val deleteButton = TextView(context).apply {
                text = "\u26a1 ${context.getString(R.string.diese_statistik_loschen)}\n"
                textSize = 16f
                setTextColor(Color.RED)
                setPadding(16, 16, 16, 16)
                gravity = Gravity.CENTER
                // The record id and a callback go to delete_Record_Alert. The callback closes this
                // dialog and reopens it with mode 0, which rereads the file.
                setOnClickListener {
                    dialogs(context).delete_Record_Alert(record.id){
                        dialog.dismiss()
                        action_show_stats(0)
                    }
                }
            }
            layout.addView(deleteButton)

            // Trennlinie
            val divider = View(context).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    2
                ).apply {
                    setMargins(16, 16, 16, 16)
                }
                setBackgroundColor(Color.LTGRAY)
            }
            layout.addView(divider)
        }

        // Wenn keine Aufnahmen vorhanden sind
        if (recordList.isEmpty()) {
            val emptyMsg = TextView(context).apply {
                text = "${context.getString(R.string.keine_aufnahmen_gefunden)}."
                setPadding(16, 16, 16, 16)
                setTextColor(Color.GRAY)
            }
            layout.addView(emptyMsg)
        }

        dialog.show()
    }


    /**
     * Returns labels first and values second, each arranged line by line so the two strings can
     * sit side by side. Unlike mode 1 above, take(1) uses the first record in the file. With no
     * records, both strings are empty.
     */
    fun action_show_stats_text():Pair<String,String>{
        val gson = Gson()
        val file = File(context.filesDir, "record_stats.json")
        val json = if (file.exists()) file.readText() else "[]"

        val type = object : TypeToken<List<AudioRecord>>() {}.type
        val recordList: List<AudioRecord> = try {
            gson.fromJson(json, type)
        } catch (e: Exception) {
            e.printStackTrace()
            AlertDialog.Builder(context)
                .setTitle("Fehler")
                .setMessage("Statistiken konnten nicht geladen werden. Datei besch\u00e4digt?")
                .setPositiveButton("OK", null)
                .show()
            emptyList()
        }

        // Anzeige vorbereiten
        val mode_recordList: List<AudioRecord> =  recordList.take(1)
        var show_all = ""
        var share = ""
        for (record in mode_recordList) {
            // DWP
            var hr_average = ""
            var hr_90 = ""
            var hr_100 = ""
            var hr_avg = ""
            var hr_60 = ""
            var hr_70 = ""
            val date = formatTimestamp(record.id)

            val dwp= if (record.stats_Events > 0){
                val wecker_pro_std = record.stats_Events / (record.record_Len / 3600f)
                String.format("%.2f", wecker_pro_std)
            } else{
                "0.00"
            }


            // HR
            var hr = ""
            // Heart-rate values appear here from the first reading. "Last" is measured from the
            // recording start (record.id), not from now. The total is the raw reading count and is
            // not formatted.
            if (record.heart_rate_count > 0) {
                val total_time= record.heart_rate_count
                val last_hr_ts =  ((record.heart_rate_timestamp - record.id) / 1000).toInt()
                val last =  formats.format_hms(last_hr_ts)
                hr_90 = record.heart_rate_avg_30_count90.toString()
                hr_100 = record.heart_rate_avg_30_count100.toString()
                hr_avg = record.heart_rate_avg_total.toInt().toString()
                hr_70 = record.heart_rate_avg_30_count70.toString()
                hr_60 =  record.heart_rate_avg_30_count60.toString()
                // The labels are in the same order as the values joined into hr below: average,
                // 90, 100, 70, 60, total time, last.
                hr_average = " \u2764\ufe0f\ufe0f \ufe0f Average: \n"+
                        " \u2764\ufe0f\ufe0f > 90: \n"+
                        " \u2764\ufe0f\ufe0f > 100: \n"+
                        " \u2764\ufe0f\ufe0f < 70: \n"+
                        " \u2764\ufe0f\ufe0f < 60: \n"+
                        " \u2764\ufe0f\ufe0f Total Time: \n"+
                        " \u2764\ufe0f\ufe0f Last: \n"
                hr = hr_avg+"\n"+hr_90+"\n"+hr_100+"\n"+hr_70+"\n"+hr_60+"\n"+total_time+"\n"+last+"\n"
            }


            // effizienz
            var effizienz = 0f
            if (record.stats_AV_Cooldown > 0){
                effizienz = 100 - ((100f / record.stats_AV_Event) * record.stats_AV_Cooldown)
            }

            // peak stats
            val peak_event_seconds = record.stats_Peak5 + record.stats_Peak8 + record.stats_Peak10 + record.stats_Peak
            var p5 = 0
            var p8 = 0
            var p10 = 0
            if (peak_event_seconds != 0){
                p5 = ((100f / peak_event_seconds) * record.stats_Peak5).roundToInt()
                p8 = ((100f / peak_event_seconds) * record.stats_Peak8).roundToInt()
                p10 = ((100f / peak_event_seconds) * (record.stats_Peak10+record.stats_Peak)).roundToInt()
            }


            // formats
            val emoji1="\ud83c\udf99\ufe0f"
            val emoji2="\u23f1\ufe0f"
            val emoji3="\ud83d\udcca"
            val emoji4="\u26a1"
            val emoji5="\ud83d\udd09"
            val emoji6="\ud83c\udfa7"
            val emoji7="\ud83d\udca4"
            val emoji8="\u26f0\ufe0f"
            val emoji9="\ud83c\udfd4\ufe0f"
            val emoji10="\ud83d\ude80"
            val emoji11="\ud83d\udd3a"
            show_all = """
    Edit Here!!!
    ${emoji1} ${context.getString(R.string.datum)}:   ${date}
    ${emoji2} ${context.getString(R.string.dauer)}:                 ${format_hms(record.record_Len)}
    ${emoji3} ${context.getString(R.string.wecker_pro_stunde)}:  ${record.stats_Events} / {${dwp}}
    ${emoji4} ${context.getString(R.string.effizienz)}:               ${String.format("%.2f", effizienz)} %
    ${emoji5} ${context.getString(R.string.qtotal)}:                 ${record.stats_AV_Total}
    ${emoji6} ${context.getString(R.string.qaverage_pre_alarm)}:      ${record.stats_AV_Event}
    ${emoji7} ${context.getString(R.string.qaverage_post_alarm)}:   ${record.stats_AV_Cooldown}
    ${emoji8} ${context.getString(R.string.peak)}  0-50%:  ${format_hms(record.stats_Peak5)} / $p5 %
    ${emoji9} ${context.getString(R.string.peak)} 50-80%: ${format_hms(record.stats_Peak8)} / $p8 %
    ${emoji10} ${context.getString(R.string.peak)} 80-99%: ${format_hms(record.stats_Peak10)} / $p10 %
    ${emoji11} ${context.getString(R.string.peak)} ${context.getString(R.string.event)}:     ${format_hms(record.stats_Peak)} 
${hr_average}
    """.trimIndent()

            // Every line, blank lines included, lines up with the same line of share, so labels
            // and values stay paired when displayed together.
            show_all = """
${emoji1} ${context.getString(R.string.datum)}:
${emoji2} ${context.getString(R.string.dauer)}:   
          
${emoji3} ${context.getString(R.string.wecker_pro_stunde)}:
${emoji4} ${context.getString(R.string.effizienz)}:

${emoji5} ${context.getString(R.string.qtotal)}:
${emoji6} ${context.getString(R.string.qaverage_pre_alarm)}:
${emoji7} ${context.getString(R.string.qaverage_post_alarm)}:

${emoji8} ${context.getString(R.string.peak)}  0-50%:
${emoji9} ${context.getString(R.string.peak)} 50-80%:
${emoji10} ${context.getString(R.string.peak)} 80-99%:
${emoji11} ${context.getString(R.string.peak)} ${context.getString(R.string.event)}:
${if (hr_average.isNotEmpty()) "\n"+hr_average else ""}
    """.trimIndent()

    // Values only, in the same line order as the labels in show_all. The heart-rate block is added
    // after one blank line when present.
    share = """                
$date
${format_hms(record.record_Len)}
          
${record.stats_Events} / ${dwp}
${String.format("%.2f", effizienz)} %

${record.stats_AV_Total}
${record.stats_AV_Event}
${record.stats_AV_Cooldown}

${format_hms(record.stats_Peak5)} / $p5 %
${format_hms(record.stats_Peak8)} / $p8 %
${format_hms(record.stats_Peak10)} / $p10 %
${format_hms(record.stats_Peak)}
${if (hr.isNotEmpty()) "\n"+hr else ""}
    """.trimIndent()
        }
        return show_all to share
    }



    /**
     * width and height size the dialog in pixels. The method clears and rebuilds recordList, then
     * adds a fixed-size canvas view whose onDraw reads that list.
     */
    fun stats_extended(width:Int,height:Int){
        // Captured by the canvas view. onDraw sets it to the 60 px slot width before any drawing
        // uses it.
        var list_width = 100f
        recordList.clear()
        count_skipped = 0
        val dateFormat = SimpleDateFormat("dd.MM", Locale.getDefault())
        val dialog = Dialog(context) // Activity-Context oder Context übergeben
        dialog.setContentView(R.layout.dialog_stats_extended)
        dialog.window?.setLayout(width, height)
        val layout = dialog.findViewById<LinearLayout>(R.id.eventListLayout)
        val text_main = dialog.findViewById<TextView>(R.id.text_main)
        val text_intro = "  "+context.getString(R.string.verlauf)+" \n -- Todo: Click on Bulk, Layout"

        // JSON laden mit Gson
        val gson = Gson()
        val file = File(context.filesDir, "record_stats.json")
        val json = if (file.exists()) file.readText() else "[]"

        val type = object : TypeToken<List<AudioRecord>>() {}.type
        val recordList_json: List<AudioRecord> = try {
            gson.fromJson(json, type)
        } catch (e: Exception) {
            e.printStackTrace()
            AlertDialog.Builder(context)
                .setTitle("Fehler")
                .setMessage("Statistiken konnten nicht geladen werden. Datei besch\u00e4digt?")
                .setPositiveButton("OK", null)
                .show()
            emptyList()
        }

        for (record in recordList_json) {
            val len = record.record_Len

            // Filtert Aufnahmen bis 5 Minuten und ungültige Daten
            if (len <= 300 || record.stats_AV_Total <= 0 || record.id <= 0 || record.id >= System.currentTimeMillis()) {
                count_skipped += 1
                continue
            }

            // Events pro Stunde
            val dwp = if (record.stats_Events > 0) {
                val wecker_pro_std = record.stats_Events / (len / 3600f)
                // Rounds to two decimals: 3.456 becomes 345.6, then 346, then 3.46. Math.rint
                // rounds exact halves to the even neighbour.
                Math.rint(wecker_pro_std * 100.0) / 100
            } else {
                0.0
            }

            // Daten zur RecordListe hinzufügen
            recordList.add(
                doubleArrayOf(
                    record.id.toDouble(),
                    record.stats_AV_Total.toDouble(),
                    dwp,
                    start_height.toDouble(),
                    start_height - record.stats_Peak5 * (100.0 / len * scale),
                    start_height - (record.stats_Peak5 + record.stats_Peak8) * (100.0 / len * scale),
                    start_height - (record.stats_Peak5 + record.stats_Peak8 + record.stats_Peak10 + record.stats_Peak) * (100.0 / len * scale),
                    100.0
                )
            )
        }
        // The skipped count is shown only when at least one record was filtered.
        val text_intro_extended = if (count_skipped>0) text_intro+"\n -- Skipped Records < 5 Minutes "+count_skipped else text_intro
        text_main.text = text_intro_extended

        val canvas_view = object : View(context) {
            override fun onDraw(canvas: Canvas) {
                list_width = bar_width + bar_spacing
                paint.textSize = 36f
                // The largest total maps to maxHeight pixels above the baseline. For example, a
                // maximum total of 250 gives 2 px per unit, so that point sits at y 200. The
                // filter rejects totals of zero or below, so maxY is positive whenever rows exist.
                val maxY = recordList.maxOfOrNull { it[1] }?.toFloat() ?: maxHeight
                val row_height = maxHeight / maxY
                for ((i, record) in recordList.withIndex()) {
                    // Each slot is 60 px wide and starts at index * 60 + 30. The 50 px bar leaves
                    // a 10 px gap.
                    start_width = i * list_width + padding_left
                    // Dates are labelled under the first bar and then under every seventh bar.
                    if (i % 7 == 0) {
                        paint.color = Color.BLACK
                        canvas.drawText(dateFormat.format(Date(record[0].toLong())), start_width, start_height+48, paint)
                    }
                    // Band j spans from record[3 + j] at the bottom to record[4 + j] at the top.
                    // So j = 0 fills from the baseline up to the Peak5 edge in the first color.
                    for (j in colors.indices) {
                        paint.color = colors[j]
                        canvas.drawRect(
                            start_width,
                            record[3 + (j + 1)].toFloat(),
                            start_width + bar_width,
                            record[3 + j].toFloat(),
                            paint
                        )
                    }
                }

                // Verbindungslinien zwischen den Punkten
                paint.color = Color.BLACK
                paint.strokeWidth = 6f
                // Each segment runs from the midpoint of one 60 px slot to the midpoint of the
                // next, at heights scaled by row_height. A single record draws no line.
                for ((x, record) in recordList.withIndex()) {
                    if (x + 1 < recordList.size) {
                        start_width = x * list_width + padding_left
                        val next = recordList[x + 1]
                        val startX = start_width + list_width * 0.5f
                        val startY = start_height - (record[1] * row_height).toFloat()
                        val stopX = start_width + list_width * 1.5f
                        val stopY = start_height - (next[1] * row_height).toFloat()
                        canvas.drawLine(startX, startY, stopX, stopY, paint)
                    }
                }
                // Computed after drawing from the record count; it does not resize the view.
                canvas_width = recordList.size * 120
            }
        }

        // Das Canvas-View zum Dialog-Layout hinzufügen
        // The size is fixed and does not depend on record count. With 30 px left padding and 60 px
        // per slot, bars from index 33 on start beyond x = 2000.
        val params = LinearLayout.LayoutParams(2000, 1800)
        canvas_view.layoutParams = params
        layout.addView(canvas_view)

        // Wenn keine Aufnahmen gefunden wurden
        if (recordList_json.isEmpty()) {
            val emptyMsg = TextView(context)
            emptyMsg.text = "Keine Aufnahmen gefunden."
            emptyMsg.setPadding(16, 16, 16, 16)
            emptyMsg.setTextColor(Color.GRAY)
            layout.addView(emptyMsg)
        }

        dialog.show()
    }


    // startDateTime extrahieren und formatieren
    private fun formatTimestamp(timestamp: Long): String {
        // The timestamp is read as epoch milliseconds and shown in the device's default locale and
        // time zone.
        val sdf = SimpleDateFormat("dd.MM.yy - HH:mm", Locale.getDefault())
        return sdf.format(Date(timestamp))
    }

    // format
    private fun format_hms(seconds:Int):String{
        // 3725 seconds gives 01:02:05. Hours are not wrapped at 24, and more than 99 hours prints
        // extra digits.
        val hours = seconds / 3600
        val minutes = (seconds % 3600) / 60
        val secs = seconds % 60
        return String.format("%02d:%02d:%02d", hours, minutes, secs)
    }
    private fun format_hm(seconds:Int):String{
        // Leftover seconds are dropped, so 3725 gives 01:02.
        val hours = seconds / 3600
        val minutes = (seconds % 3600) / 60
        return  String.format("%02d:%02d", hours, minutes)
    }

    /**
     * Multiplies by the screen density and truncates. For example, 480 dp at density 2.75 gives
     * 1320 px.
     */
    private fun dpToPx(dp: Int): Int =
        (dp * context.resources.displayMetrics.density).toInt()

}
