/*
 * Builds the app's dialogs and the file cleanup they start: a maintenance screen with a storage
 * and preference report, text dialogs for info, about and results, and OK/cancel prompts that
 * delete recordings or stats. Every delete path first copies record_stats.json in filesDir to
 * backup_record_stats.json. It then matches entries by numeric id and removes
 * recording_full<id>.3gp from the external music directory, plus samples_<id>.json, hr_5_<id>.json
 * and hr_30_<id>.json from filesDir. The records and stats buttons only open a confirmation, while
 * the cache button deletes at once and reports through set_standard_dialog.
 */
package com.valdetix.dormivox

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import java.io.File
import java.util.Locale
import org.json.JSONArray

/**
 * Keeps the Context used to inflate layouts, read string resources and find filesDir, cacheDir and
 * the external music directory; each call builds a new dialog instead of reusing one.
 */
class dialogs(private val context: Context) {

    private val format = formats()

    /**
     * Shows a near full-screen dialog with three cleanup buttons and a storage report; the report
     * is built once when the dialog opens and is not refreshed after a button deletes files.
     */
    fun maintenance() {
        val dialog_maintenance = Dialog(context)
        dialog_maintenance.setTitle("Unterhalt")
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_maintenance, null)
        // Sizes the window to 95% of the screen in each direction, e.g. a 1080 x 2400 pixel screen
        // gives 1026 x 2280.
        val width_new  = (context.resources.displayMetrics.widthPixels * 0.95).toInt()
        val height_new = (context.resources.displayMetrics.heightPixels * 0.95).toInt()
        dialog_maintenance.window?.setLayout(width_new, height_new)

        val button_delete_records = view.findViewById<Button>(R.id.delete_records_7d)
        val button_delete_stats = view.findViewById<Button>(R.id.delete_stats_7d)
        val button_delete_cache = view.findViewById<Button>(R.id.delete_cache)

        val data_info = view.findViewById<TextView>(R.id.data_info)
        val data_info2 = view.findViewById<TextView>(R.id.data_info2)


        // The records and stats buttons only open a confirmation, so nothing is deleted unless the
        // user then presses OK.
        button_delete_records.setOnClickListener {
            //delete Records
            delete_Record_Alert_Time7D()

        }
        button_delete_stats.setOnClickListener {
            //delete Stats
            delete_Stats_Alert_Time7D()
        }
        // Cache cleanup has no confirmation step: it deletes at once and then shows a summary
        // dialog.
        button_delete_cache.setOnClickListener {
            //delete Cache
            delete_cache_files()

        }

        // ---- Zahlen berechnen ----
        val jsonDir = context.filesDir
        // listFiles returns null when the directory cannot be listed, and the count then falls
        // back to 0; it counts every entry in filesDir, not only JSON files.
        val jsonFileCount = jsonDir.listFiles()?.size ?: 0
        val jsonTotalSize = jsonDir.listFiles()?.sumOf { it.length() } ?: 0L
        // Integer division truncates, e.g. 2047 bytes shows as 1 KB and anything under 1024 bytes
        // as 0 KB.
        val jsonTotalSizeKB = jsonTotalSize / 1024

        // Liste mit Dateinamen & Größe
        val jsonFilesList = jsonDir.listFiles()?.joinToString("\n") { file ->
            "${file.name} – ${file.length()} bytes"
        }

        // getExternalFilesDir can return null when external storage is unavailable, so the music
        // count and size below fall back to 0.
        val externalDir = context.getExternalFilesDir(android.os.Environment.DIRECTORY_MUSIC)
        val musicFileCount = externalDir?.listFiles()?.size ?: 0
        val musicTotalSize = externalDir?.listFiles()?.sumOf { it.length() } ?: 0L
        // Truncated to whole megabytes: 1,572,864 bytes (1.5 MB) shows as 1 MB.
        val musicTotalSizeMB = musicTotalSize / (1024 * 1024)

        val cacheDir = context.cacheDir

            // Uses the same .3gp/.tmp filter as delete_cache_files, so this list shows what the
            // cache button will remove.
            val filesToShow = cacheDir.listFiles()?.filter { file ->
                file.name.endsWith(".3gp") || file.name.endsWith(".tmp")
            } ?: emptyList()

            // This is an empty string when no .3gp or .tmp file is in the cache, so that part of
            // the report is then blank.
            val text = filesToShow.joinToString("\n") { file ->
                "${file.name} – ${file.length()} bytes"
            }

        // ---- Text zusammensetzen ----
        data_info.setText("\n ${"\uD83D\uDCCA"} " + context.getString(R.string.stats) + " " + context.getString(R.string.data) + ": \n ${jsonFileCount} " + context.getString(R.string.files_speicher) + " ${jsonTotalSizeKB} KB \n\n ${"\uD83C\uDFB5"} " + context.getString(R.string.records) + " " + context.getString(R.string.data) + ":\n ${musicFileCount} " + context.getString(R.string.files_speicher) + " ${musicTotalSizeMB} MB \n\n ")
        // Dumps both the settings and service_state preference files one after the other; each
        // part starts with its own header or with the empty marker.
        val data_string = dump_Shared_Prefs(context,"settings")
        data_info2.setText(
            data_string + dump_Shared_Prefs(context,"service_state") +
                    "\n\n Json FilesDir \n \n ${jsonFilesList}  " + "\n\n Cache Directory: (Use Button to Empty) \n\n " + text + " \n\n "
        )

        dialog_maintenance.setContentView(view)
        dialog_maintenance.show()
    }

    // Shared preferences auslesen und aufbereiten
    fun dump_Shared_Prefs(context: Context, pref_name: String): String {
        val prefs = context.getSharedPreferences(pref_name, Context.MODE_PRIVATE)
        val all = prefs.all
        // A preference file that is empty or was never written gives one marker line instead of
        // the header.
        if (all.isEmpty()) return "SharedPreferences: (leer)"

        val sb = StringBuilder()
        sb.append("=== SharedPreferences ===\n")
        // Writes one key = value line per entry using each value's toString, with no sorting, so
        // the order is whatever the map from getAll yields.
        for ((key, value) in all) {
            sb.append("$key = $value\n")
        }
        return sb.toString()
    }

    // standard Dialog aufpoppen
    fun set_standard_dialog (str_title: String,  width: Int,  height: Int, str_text: String) {

        // Reuses the stats dialog layout: the title goes into text_main and the body is added as a
        // new TextView inside eventListLayout.
        val dialog_event_inspection = Dialog(context)
        dialog_event_inspection.setContentView(R.layout.dialog_stats)
        // width and height are raw pixel sizes for the window; delete_cache_files passes 600 x
        // 800.
        dialog_event_inspection.window?.setLayout(width, height)
        val scroll = dialog_event_inspection.findViewById<LinearLayout>(R.id.eventListLayout)

// Titel finden und setzen
        val titleView = dialog_event_inspection.findViewById<TextView>(R.id.text_main)
        titleView.text = str_title

// Text-View erstellen
        val textView = TextView(context)
        textView.text = str_text
        textView.textSize = 16f
        // Selectable so the user can copy the shown text.
        textView.setTextIsSelectable(true)
        textView.setPadding(16, 8, 16, 8)
        textView.setTypeface(null, Typeface.BOLD)
        textView.setTextColor(Color.DKGRAY) // optional: Farbe nach Wunsch

// Hinzufügen zum Layout
        scroll.addView(textView)
        dialog_event_inspection.show()
    }

    // Funktion Dialog Information und Dokumentation
    fun info(width: Int, height: Int) {
        // Uses the German text only when the default locale's language code is exactly de; every
        // other language gets the English text.
        set_standard_dialog(
            "Information und Dokumentation", width, height,
            if (Locale.getDefault().language == "de") {
                "Anwendung und Zweck dieser App:\n\n" +
                        "Die App dient zur Schlafanalyse mit Weckfunktion.\n\n" +
                        "Audioaufnahmen werden erstellt, gespeichert und ausgewertet.\n\n" +
                        "Analyse der Effizienz und Peak-Werte von Aufnahmen.\n\n" +
                        "Verwaltung, Anzeige und Löschung der Audio-Daten.\n\n\n" +
                        "Einstellungen Global:\n\n" +
                        "Darkmode, Art der Realtime Statistik \n\n\n" +
                        "Einstellungen Wecker Alarm Auslösen:\n\n" +
                        "Q-Schwelle → Schwellwert für die Durchschnittliche Amplitude\n\n" +
                        "Q-Länge → Messintervall-Länge\n\n" +
                        "Peak Schwelle → Grenzwert für die Amplitude einzelne Überschreitungen\n\n" +
                        "Peaks → Grenzwert für die Anzahl einzelne Überschreitungen \n\n" +
                        "Cooldown → Abkühlzeit nach einem Alarm\n\n" +
                        "Ringtone Length → Klingeltondauer in Sekunden\n\n\n" +
                        " Weitere Bedienelemente in der Haupt-UI:\n\n" +
                        "Klingelton auswählen\n\n" +
                        "Klingelton testen (Play/Stop)\n\n" +
                        "Start/Stop Recording Button → Startet oder beendet die Audioüberwachung.\n\n" +
                        "Pause/Weiter Button (startRecordingButton) → Zwischenüberwachung pausieren oder fortsetzen.\n        \n       "
            } else {
                "Purpose and function of this app:\n\n" +
                        "The app is used for sleep analysis with alarm functionality.\n\n" +
                        "Audio recordings are created, saved and analyzed.\n\n" +
                        "Evaluation of the efficiency and peak values of recordings.\n\n" +
                        "Management, display and deletion of audio data.\n\n\n" +
                        "Global settings:\n\n" +
                        "Dark mode, type of realtime statistics\n\n\n" +
                        "Alarm trigger settings:\n\n" +
                        "Q-threshold → Threshold for average amplitude\n\n" +
                        "Q-duration → Length of measurement interval\n\n" +
                        "Peak threshold → Limit for individual amplitude spikes\n\n" +
                        "Peaks → Limit for the number of individual spikes\n\n" +
                        "Cooldown → Cooldown period after an alarm\n\n" +
                        "Ringtone length → Duration of the ringtone in seconds\n\n\n" +
                        " Other controls in the main UI:\n\n" +
                        "Select ringtone\n\n" +
                        "Test ringtone (Play/Stop)\n\n" +
                        "Start/Stop Recording Button → Starts or stops the audio monitoring\n\n" +
                        "Pause/Resume Button (startRecordingButton) → Pauses or resumes monitoring"
            }
        )
    }

    // Funktion Dialog About
    fun about(width: Int, height: Int) {
        // Follows the same locale rule as info: German for language de, English for everything
        // else.
        set_standard_dialog(
            "About", width, height,
            if (Locale.getDefault().language == "de") {
                "About dormivox\n" +
                        "Version:\n" +
                        "Beta Testversion. V.B.1.0\n\n" +
                        "Webseite: https://app-site.example\n\n" +
                        "App Berechtigungen benötigt:\n" +
                        "RECORD_AUDIO\n" +
                        "FOREGROUND_SERVICE \n\n" +
                        "Verwendung:\n" +
                        "Frei\n\n" +
                        "Verantwortlich und Produktion:\n" +
                        "A.Muster, Beispielweg 1, 1000 Musterort, Musterland\n" +
                        "Feedback: feedback@app-site.example\n\n" +
                        "Changelog:  \n" +
                        " 250803 - Live Statistik Animation, Layout Bereiche Einblenden \n \n" +
                        " 250801 - Webseiten dormivox \n  \n" +
                        " 250717 - Live Anzeige Auswertung, formate zeit verbessert \n \n" +
                        " 250716 - About and Documentation \n  \n     "
            } else {
                "About dormivox\n" +
                        "Version:\n" +
                        "Beta test version. V.B.1.0\n\n" +
                        "Website: https://app-site.example\n\n" +
                        "Required app permissions:\n" +
                        "RECORD_AUDIO\n" +
                        "FOREGROUND_SERVICE\n\n" +
                        "Usage:\n" +
                        "Free\n\n" +
                        "Responsible and development:\n" +
                        "A. Muster, Beispielweg 1, 1000 Musterort, Musterland\n" +
                        "Feedback: feedback@app-site.example\n\n" +
                        "Changelog:\n" +
                        "250803 – Live statistics animation, layout areas shown\n" +
                        "250801 – dormivox website\n" +
                        "250717 – Live evaluation display, time formatting improved\n" +
                        "250716 – About and documentation"
            }
        )
    }

    // Dialog: einzelne Aufnahme löschen
    fun delete_Record_Alert(record_id: Long, onDeleted: () -> Unit)
    {
        // Asks before deleting one entry; the prompt shows the record id after the localized
        // question.
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_ask_ok, null)

        var bestatigen: TextView = view.findViewById(R.id.confirm)
        bestatigen.text = context.getString(R.string.diese_aufnahme_loschen) + "? " + record_id
        AlertDialog.Builder(context)
            .setView(view)

            .setPositiveButton("OK") { dialog, _ ->
                deleteRecordingEntry(record_id)
                // onDeleted runs only after deleteRecordingEntry has returned, so the caller can
                // refresh its list; on cancel it is never called.
                onDeleted()
            }
            .setNegativeButton(context.getString(R.string.abbrechen)) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    /**
     * Confirmation for removing recording files older than seven days; the stats entries
     * themselves stay.
     */
    fun delete_Record_Alert_Time7D()
    {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_ask_ok, null)

        var bestatigen: TextView = view.findViewById(R.id.confirm)
        bestatigen.text = context.getString(R.string.willst_du_alle_audio_files) + "?"
        AlertDialog.Builder(context)
            .setView(view)

            .setPositiveButton("OK") { dialog, _ ->
                deleteRecordingEntry_Time7D()
                dialog.dismiss()
            }
            .setNegativeButton(context.getString(R.string.abbrechen)) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    /**
     * Confirmation for removing stats entries older than seven days together with their files.
     */
    fun delete_Stats_Alert_Time7D()
    {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_ask_ok, null)

        var bestatigen: TextView = view.findViewById(R.id.confirm)
        bestatigen.text = context.getString(R.string.willst_du_alle_statistiken) + "?"
        AlertDialog.Builder(context)
            .setView(view)

            .setPositiveButton("OK") { dialog, _ ->
                deleteStatsEntry_Time7D()
                dialog.dismiss()
            }
            .setNegativeButton(context.getString(R.string.abbrechen)) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }
    // Stats Einträge älter als 7 Tage samt Dateien löschen, mit Backup
    // als Backup wird record_stats.json nach backup_record_stats.json kopiert
    fun deleteStatsEntry_Time7D() {
        // The backup is overwritten on every call, so it only holds the state from before the
        // latest delete.
        val file_old = File(context.filesDir, "record_stats.json")
        val file_new = File(context.filesDir, "backup_record_stats.json")

        if (file_old.exists()) {
            file_old.copyTo(file_new, overwrite = true) // Backup machen
        }


        val now = System.currentTimeMillis()
        // The cutoff is now minus 604,800,000 ms, and ids are compared against it as epoch
        // milliseconds.
        val limitMillis = now - 7L * 24L * 60L * 60L * 1000L  // 7 Tage zurück

        val file = File(context.filesDir, "record_stats.json")

        val recordDir = context.getExternalFilesDir(android.os.Environment.DIRECTORY_MUSIC)

        // Without record_stats.json nothing is deleted, including files that no entry points to
        // any more.
        if (file.exists()) {
            val jsonArray = JSONArray(file.readText())
            val newArray = JSONArray()
            for (i in 0 until jsonArray.length()) {
                val obj = jsonArray.getJSONObject(i)
                // optLong gives 0 for a missing id, and the id > 0 check then keeps that entry
                // instead of deleting it.
                val id = obj.optLong("id", 0)
                // Example: with now = 1,000,000,000,000 the cutoff is 999,395,200,000; an entry
                // with exactly that id is deleted because of <=, and one a millisecond newer is
                // kept.
                if (id <= limitMillis && id > 0L) {

                    // löschen der Aufnahmen, da die älter als 7 Tage sind

                    val recordFile = File(recordDir, "recording_full$id.3gp")
                    // delete returns false for an absent file and the result is ignored, so an
                    // entry whose files are already gone is still dropped from the list.
                    recordFile.delete()


                    val samplesFile = File(context.filesDir, "samples_${id}.json")
                    samplesFile.delete()

                    val HR5samplesFile = File(context.filesDir, "hr_5_${id}.json")
                    HR5samplesFile.delete()

                    val HR30samplesFile = File(context.filesDir, "hr_30_${id}.json")
                    HR30samplesFile.delete()

                } else {
                    newArray.put(obj) // behalten, wenn jünger als 7 Tage
                }
            }
            // Rewrites the file with only the kept entries, in their original order; readText and
            // writeText use UTF-8.
            file.writeText(newArray.toString())
        }
    }
    // Aufnahme-Dateien älter als 7 Tage löschen, Stats bleiben erhalten; mit Backup
// als Backup wird record_stats.json nach backup_record_stats.json kopiert
    fun deleteRecordingEntry_Time7D() {
        val file_old = File(context.filesDir, "record_stats.json")
        val file_new = File(context.filesDir, "backup_record_stats.json")

        if (file_old.exists()) {
            file_old.copyTo(file_new, overwrite = true) // Backup machen
        }

        val now = System.currentTimeMillis()
        // Here limitMillis is the seven-day span itself; the cutoff now - limitMillis is built in
        // the comparison below.
        val limitMillis = 7L * 24L * 60L * 60L * 1000L

        val file = File(context.filesDir, "record_stats.json")

        val recordDir = context.getExternalFilesDir(android.os.Environment.DIRECTORY_MUSIC)

        if (file.exists()) {
            // Entries are only read here and the file is never rewritten, so the stats stay while
            // their recording, samples and hr files are removed.
            val jsonArray = JSONArray(file.readText())

            for (i in 0 until jsonArray.length()) {
                val obj = jsonArray.getJSONObject(i)
                // getLong throws JSONException for an entry without id, whereas
                // deleteStatsEntry_Time7D uses optLong for the same field.
                val id = obj.getLong("id")
                // Uses a strict <, so an id exactly at the cutoff is kept here, while
                // deleteStatsEntry_Time7D deletes it.
                if (obj.getLong("id") < now - limitMillis) {
                    // löschen der Aufnahmen, da älter als 7 Tage

                    val recordFile = File(recordDir, "recording_full$id.3gp")
                    recordFile.delete()


                    val samplesFile = File(context.filesDir, "samples_${id}.json")
                    samplesFile.delete()

                    val HR5samplesFile = File(context.filesDir, "hr_5_${id}.json")
                    HR5samplesFile.delete()

                    val HR30samplesFile = File(context.filesDir, "hr_30_${id}.json")
                    HR30samplesFile.delete()


                }
            }
        }
    }

    /**
     * Removes every entry whose id equals timestamp, along with its files, and rewrites the rest;
     * if no id matches, the same entries are written back.
     */
    fun deleteRecordingEntry(timestamp: Long) {

        // Löschen einzelner Einträge, mit Backup
        val file_old = File(context.filesDir, "record_stats.json")
        val file_new = File(context.filesDir, "backup_record_stats.json")

        if (file_old.exists()) {
            file_old.copyTo(file_new, overwrite = true) // Backup machen
        }


        val file = File(context.filesDir, "record_stats.json")

        val recordDir = context.getExternalFilesDir(android.os.Environment.DIRECTORY_MUSIC)

        if (file.exists()) {
            val jsonArray = JSONArray(file.readText())
            val newArray = JSONArray()
            for (i in 0 until jsonArray.length()) {
                val obj = jsonArray.getJSONObject(i)
                // Non-matching entries are copied in their original order; duplicates of the same
                // id are all removed.
                if (obj.getLong("id") != timestamp) {
                    newArray.put(obj)
                } else {
                    // löschen der Dateien des gewählten Eintrags
                    val recordFile = File(recordDir, "recording_full${obj.getLong("id")}.3gp")
                    recordFile.delete()


                    val samplesFile = File(context.filesDir, "samples_${obj.getLong("id")}.json")
                    samplesFile.delete()

                    val HR5samplesFile = File(context.filesDir, "hr_5_${obj.getLong("id")}.json")
                    HR5samplesFile.delete()

                    val HR30samplesFile = File(context.filesDir, "hr_30_${obj.getLong("id")}.json")
                    HR30samplesFile.delete()

                }
            }
            file.writeText(newArray.toString())
        }
    }



    // Löschen von Cache Dateien (*.3gp und *.tmp) im Cache Directory
    fun delete_cache_files() {

        val cacheDir = context.cacheDir

        var deleteCount = 0
        var totalSizeBytes = 0L

        // Uses the same filter as the maintenance report: only names ending in .3gp or .tmp are
        // touched, and other cache files stay.
        val filesToDelete = cacheDir.listFiles()?.filter { file ->
            file.name.endsWith(".3gp") || file.name.endsWith(".tmp")
        } ?: emptyList()

       // Größe berechnen und löschen
        filesToDelete.forEach { file ->
            if (file.exists()) {
                // The size is added before the delete, so a file that fails to delete still counts
                // toward the total but not toward deleteCount.
                totalSizeBytes += file.length()
                if (file.delete()) {
                    deleteCount++
                }
            }
        }

// In MB umrechnen
        val totalSizeMB = totalSizeBytes / (1024f * 1024f)

// Info an dialogs.set_standard_dialog mit berechneter Größe
        val str_text_output =
            "${deleteCount} Files Deleted from Cache! " + "Total MB:  ${String.format("%.2f", totalSizeMB)}" + " "

        // Float division keeps the fraction, e.g. 1,572,864 bytes shows as 1.50; String.format
        // uses the default locale, so the decimal separator may be a comma.
        this.set_standard_dialog("Cache Cleanup", 600, 800, str_text_output)

         }

}
