/*
 * Refreshes the live recording display once per second. Each run takes only the newest entry that
 * post.get_it() returns, shows its info text, and then either fills two aligned text columns with
 * statistics or feeds amplitude data to the two graph views. The choice depends on
 * activity.Start_show_text. Thresholds are read from the activity's input fields on every run.
 * After each run the buffer is cleared and the runnable reposts itself on the handler.
 */
package com.valdetix.dormivox

import android.content.Context
import android.os.Handler
import android.view.View
import android.widget.TextView

class PostOfficeRunnable(private val handler: Handler, private val context: Context, private val activity: MainActivity) : Runnable {
    override fun run() {
        // Any older entries gathered since the last run are skipped; only the most recent one is
        // displayed.
        val info = post.get_it().lastOrNull()
        if (info != null) {

            // Herzfrequenz: Werte und zugehörige Beschriftungen
            var info_live_lucy = ""
            var info_live_lucy_label = ""
            // Heart-rate lines are built only when at least one reading exists; otherwise both
            // strings stay empty and are left out of the columns below.
            if (info.heart_rate_count>0) {
                info_live_lucy = "" + info.heart_rate + "\n" + //HR
                        "" + (info.heart_rate_avg_total.toInt()) + "\n" +
                        "" + info.heart_rate_avg_30 + "\n" +
                        "" + info.heart_rate_avg_30_count90 + "\n" +
                        "" + info.heart_rate_avg_30_count100 + "\n" +
                        "" + info.heart_rate_avg_30_count70 + "\n" +
                        "" + info.heart_rate_avg_30_count60 + "\n" +
                        "" + info.heart_rate_count + "\n" +
                        "" + formats.format_hms(((System.currentTimeMillis() - info.heart_rate_timestamp) / 1000).toInt()) + "\n"
                // Each label line matches, in order, one value line in info_live_lucy, so the two
                // lists must keep the same length.
                info_live_lucy_label = " ❤️️ HR: \n" +
                        " ❤️️ Average: \n" +
                        " ❤️️ Average Now: \n" +
                        " ❤️️ > 90: \n" +
                        " ❤️️ > 100: \n" +
                        " ❤️️ < 70: \n" +
                        " ❤️️ < 60: \n" +
                        " ❤️️ Total Time: \n" +
                        " ❤️️ Last: \n"
            }
            val info_live = " " + info.info
            // Looked up on every run instead of being cached.
            val liveDataTextView = activity.findViewById<TextView>(R.id.recordingStatusText)
            liveDataTextView.setText(info_live)

            // Schwellwerte aus der Activity
            val amp_Threshold = activity.thresholdInput.text.toString().toIntOrNull() ?: 0
            // get sec
            val durationTres = activity.durationTres.text.toString().toIntOrNull() ?: 0

            //alert infos
            var info_pre_alarm_sb = ""
            var info_post_alarm_sb = ""

            // Stats
            var info_stats:String
            var info_stats_left:String
            var stats_Peak5:Float
            var stats_Peak8:Float
            var stats_Peak_rest:Float
            var eventCountPerHour:Float
            var stats_efficiency:Float
            var stats_sec:Float

            // Both percentage and per-hour figures divide by this count of seconds.
            stats_sec = info.sekunden.toFloat()

            // Array/Grafik
            if (activity.Start_show_text) {
                activity.canvasLayout.setVisibility(View.GONE)
                activity.statsTextView.setVisibility(View.VISIBLE)
                activity.statsTextView_right.setVisibility(View.VISIBLE)
                // Share of session time per band: 1800 counted out of 3600 seconds gives 50%.
                stats_Peak5 = (100f / stats_sec) * info.stats_Peak5 //bis 5
                stats_Peak8 = (100f / stats_sec) * info.stats_Peak8 //5-8
                stats_Peak_rest = (100f / stats_sec) * (info.stats_Peak10 + info.ca_average_total) //8-10
                // Example: 12 events in 1800 seconds gives 12 / 0.5 = 24.00 per hour.
                eventCountPerHour = if (info.eventCount > 0) (info.eventCount.toFloat() / (stats_sec / 3600f)) else 0f
                val eventCountPerHour_s = if (info.eventCount > 0) "" + String.format("%.2f", eventCountPerHour) else "0.00"
                // Example: average_event_total 20 and average_cooldown 5 give 100 − 5 × 5 = 75%;
                // the result is 0 when there are no events or the cooldown is at most 1.
                stats_efficiency = if (info.eventCount > 0 && info.average_cooldown > 1) (100f - (100f / info.average_event_total) * info.average_cooldown) else 0f

                // Done in two steps, so the megaphone overrides yellow: with threshold 50, an
                // average of 30 is green, 45 is yellow (above 40) and 55 is the megaphone.
                info_pre_alarm_sb = if (info.average > amp_Threshold * 0.8) "🟡" else "🟢"
                info_pre_alarm_sb = if (info.average > amp_Threshold) "📢" else info_pre_alarm_sb
                // Same scheme, but ca_average is compared with the duration field parsed from the
                // activity.
                info_post_alarm_sb = if (info.ca_average > durationTres * 0.8) "🟡" else "🟢"
                info_post_alarm_sb = if (info.ca_average > durationTres) "📢" else info_post_alarm_sb

                // Left column of labels. Its line breaks must stay in step with info_stats so each
                // label sits beside its value in the right-hand view.
                info_stats_left = "\n" +
                        context.getString(R.string.micro_amp)+":\n" +
                        context.getString(R.string.average_measuring)+":   " + info_pre_alarm_sb + "  \n" +
                        context.getString(R.string.exceed_limit)+": " + info_post_alarm_sb+"  \n       "+

                        "\n🔉 "+ context.getString(R.string.average_total)+":       "+"\n📊 "+context.getString(R.string.wecker_pro_stunde)+":       "+
                        "\n🎧 "+context.getString(R.string.average_pre_alarm)+"     "+"\n💤 "+ context.getString(R.string.average_post_alarm)+":  "+
                        "\n⚡ "+context.getString(R.string.effizienz)+":   " + "\n    "+

                        "\n⛰️ "+context.getString(R.string.peak) +"  "+ " 0-50%:"+"\n🏔️ "+
                        context.getString(R.string.peak) +" 50-80%: "+"\n🚀 "+
                        context.getString(R.string.peak)+" 80%+:       "+ "\n       "+
                        "\n⏱️ "+context.getString(R.string.dauer)+":  "+(if(info_live_lucy_label.length>0)("\n"+info_live_lucy_label) else ("")) + "              \n"

                // trimIndent removes the shared indentation and a blank first or last line; both
                // columns are trimmed the same way so they stay aligned.
                info_stats_left = info_stats_left.trimIndent()

                info_stats =
                    "\n"+info.amplitude+"" +
                            "\n"+info.average+ ""+
                            "\n"+info.ca_average+ ""+
                            "" +
                            "\n\n"+info.average_total + "" +
                            "\n"+info.eventCount+ " / {" + eventCountPerHour_s + "}"+
                            "\n"+info.average_event_total + "" +
                            "\n"+info.average_cooldown + "" +
                            "\n" +
                            String.format("%.2f", stats_efficiency) + " %" +
                            "\n" +
                            "\n" +"" + String.format("%.0f", stats_Peak5) + " %" +
                            "\n" +"" + String.format("%.0f", stats_Peak8) + " %" +
                            "\n" +"" + String.format("%.0f", stats_Peak_rest) + " %" +
                            "\n" +
                            "\n" +formats.format_hms(info.sekunden)+(if(info_live_lucy.length>0) ("\n" + info_live_lucy) else("")) +""+ "\n"
                info_stats = info_stats.trimIndent()
                activity.statsTextView.setText(info_stats_left)
                activity.statsTextView_right.setText(info_stats)
            }
            else {
                // The same two view instances are added again on every run; removing them first
                // detaches them, because addView throws for a child that already has a parent.
                activity.canvasLayout.removeAllViews()
                activity.statsTextView.setVisibility(View.GONE)
                activity.statsTextView_right.setVisibility(View.GONE)
                activity.canvasLayout.setVisibility(View.VISIBLE)

                val sec = info.sekunden
                val eventCountPerHour = if (info.eventCount > 0) (info.eventCount.toFloat() / (sec.toFloat() / 3600)) else 0f
                val eventCountPerHour_s = String.format("%.2f", eventCountPerHour)
                // Example: 3725 seconds gives 1 h, 2 min, 5 s, shown as 01:02:05.
                val h: Int = sec / 3600
                val m: Int = (sec % 3600) / 60
                val s: Int = sec % 60
                val formattedTime = String.format("%02d:%02d:%02d", h, m, s)
                // Passed to both graph views as their info text.
                info_stats = context.getString(R.string.dauer)+": " + formattedTime + " " + context.getString(R.string.alarm_per_hour)+": " + eventCountPerHour_s

                // Daten an die Anzeige übergeben
                val statsView = activity.statsView!!
                // Both graph views must already exist in the activity, or the !! assertions throw
                // here.
                statsView.setData(
                    info.amplitude.toFloat(),
                    info.average.toFloat(),
                    info.average_total.toFloat(),
                    amp_Threshold.toFloat(),
                    info_stats
                )

                // Zum Layout hinzufügen
                activity.canvasLayout.addView(statsView)

                val statsView2 = activity.statsView2!!
                statsView2.setData(
                    info.amplitude.toFloat(),
                    info.average.toFloat(),
                    info.average_total.toFloat(),
                    amp_Threshold.toFloat(),
                    info_stats
                )
                activity.canvasLayout.addView(statsView2)

            }


        }
        // Runs whether or not an entry was found, so the next run only sees data that arrived
        // after this one.
        post.clear_it()
        // Reposts this same instance every 1000 ms; the loop only stops if the runnable is removed
        // from the handler.
        handler.postDelayed(this, 1000L)

    }
}
