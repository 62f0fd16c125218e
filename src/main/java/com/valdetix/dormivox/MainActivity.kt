/*
 * Runs the one screen that sets up and controls an audio-monitoring service. It asks for
 * microphone and Bluetooth permissions, builds the UI only once they are granted, and fills every
 * input from the "settings" SharedPreferences. User changes go through sendSettings_Post_Prefs,
 * which reads all the EditText fields, stores them back into the same preferences and hands a
 * PostDataActivity bundle to post.set_input. While monitoring runs, post_office repeats that send
 * every second on a main-looper Handler, next to a PostOfficeRunnable; the stop path and onDestroy
 * clear both through that same handler. Menu entries open dialogs for settings, recorded files and
 * statistics, most of them sized from the screen density.
 */
package com.valdetix.dormivox

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.net.toUri

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.File
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Date
import java.util.Locale

/**
 * Most lateinit view fields are bound only in startMainApplication. Any method that touches them,
 * including sendSettings_Post_Prefs and the menu actions that use dialogs, must not run before the
 * permission path has reached that method.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Sound used for the alarm. It is loaded from the ringtone_uri preference at startup, falls
     * back to the default notification sound, and is replaced by the picker result. Its toString
     * is what gets sent and stored.
     */
    private var selectedRingtoneUri: Uri? = null
    /**
     * Last Ringtone built for the title label and the preview button. The play/stop toggle stops
     * whichever instance this field holds at that moment.
     */
    private var ringtone: Ringtone? = null
    // benötigte Tools um auf die Grundeinstellungen zugreifen zu können
    private lateinit var mainButton : Button
    /**
     * Confirms edits by moving focus away from the edited field and then sending all settings once
     * more.
     */
    private lateinit var okButton : Button
    /**
     * Toggles pause_recording and swaps its own label between the pause and continue strings.
     */
    private lateinit var monitoring_isPause : Button
    private lateinit var alarm_isPause : Button
    private lateinit var recordingStatusText : TextView
    /**
     * Handle to the "settings" preferences. It is assigned both in startMainApplication and in
     * showSettingsDialog, each time to the same file.
     */
    private lateinit var prefs : SharedPreferences
    /**
     * These EditTexts are what sendSettings_Post_Prefs reads. Their text, not the seekbar
     * position, is what gets parsed, sent and saved.
     */
    lateinit var thresholdInput : EditText
    private lateinit var Thres_Peak : EditText
    private lateinit var ringtoneLengthInput : EditText
    private lateinit var ringtoneNameText : TextView
    private lateinit var playRingtoneButton : Button
    private lateinit var cooldownInput : EditText
    private lateinit var records_length_max : EditText
    lateinit var durationTres : EditText
    private lateinit var durationAudio : EditText
    /**
     * Left and right halves of the pair returned by Statistics.action_show_stats_text. When no
     * record_stats.json exists, only the left one gets text, the welcome message.
     */
    lateinit var statsTextView : TextView
    lateinit var statsTextView_right : TextView
    private lateinit var alarm_delay : EditText
    // Bluetooth:
    lateinit var layout_bluetooth_main : TextView
    /**
     * Shows "Device: " followed by the stored name, or "Device: None" after the device is removed.
     */
    lateinit var layout_bluetooth_device : TextView



    // Status der Anwendung = für App-User wichtig
    val expiryDate: LocalDate = LocalDate.of(2026, 10, 10)    // Datum wann App ausläuft
    /**
     * An empty string means no device. The status text and the Bluetooth start/stop toggle check
     * for exactly that value.
     */
    var bluetooth_device: String = ""    // Verbundenes Bluetooth-Device
    /**
     * Only the MAC, not the name, goes into the settings bundle. It is cleared together with the
     * name when the device is removed.
     */
    private var bluetooth_mac: String = ""    // Verbundenes Bluetooth-Device via MAC
    private var pause_recording: Boolean = false    // Pause der Aufnahme
    private var pause_alarm: Boolean = false    // Pause des Alarms
    private var main_button = "0"    // Status des Main-Buttons 0->start, 1->stop
    var Start_show_text : Boolean = false // Ob am Anfang Text oder Canvas angezeigt wird: false -> Canvas, true -> Text
    /**
     * Mirrors the bluetooth_activity preference. Every change to it in this class is followed by a
     * send, so the bundle carries the new state.
     */
    var bluetooth_activity = false   // Ob Bluetooth aktiviert ist oder nicht


    // Status der Anwendung = in Entwicklung wichtig
    var statsView: MainView_Stats_Anim? = null   // Statistik Canvas wenn Button gedrückt
    /**
     * Both views are created in startMainApplication with fixed heights of 300 and 600 pixels.
     * These heights are not scaled by real_dp.
     */
    var statsView2: MainView_LiveLine? = null    // Statistik Canvas standard dauerhaft anzeigen

    // Handler & Timer / Dialog
    private lateinit var handler: Handler
    /**
     * Marks the repeating send loop started by post_office. A non-null value means a loop was
     * posted through the handler field; the stop path and onDestroy use it to decide whether to
     * clear that handler.
     */
    private var postRunnable: Runnable? = null
    /**
     * Request code checked in onRequestPermissionsResult. Results for any other code are only
     * passed on to super.
     */
    private val PERMISSION_CODE = 1
    /**
     * Created in startMainApplication. The maintenance, info and about menu entries depend on it
     * being assigned.
     */
    lateinit var dialogs : dialogs
    /**
     * Swapped with statsTextView when monitoring starts, depending on Start_show_text.
     */
    lateinit var canvasLayout : LinearLayout    // Landscape Statstik Canvas / Bilder

    /**
     * Dialog sizes are 360 by 480 times this value; for example, density 2.75 gives 990 by 1320
     * pixels. The initial 3 applies only until startMainApplication reads the real density.
     */
    private var real_dp : Float = 3f            // DPI anpassen auf Device
    /**
     * Holds system, alarm or none, as set by the sound radio buttons. At startup it is overwritten
     * from the alarm_sound_type preference, whose fallback is system, so the initial alarm value
     * only matters before that point.
     */
    private var alarm_sound_type : String = "alarm"

    //=======================================================================================================================================
    //=======================================================================================================================================
    /**
     * Menü initialisieren
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    /**
     * Menü mit Aktionen direk in Submenüs springen, bei neuen Abschnitten angleichen
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Each handled branch returns true. Sized dialogs get pixel dimensions from real_dp, and
        // unknown ids fall through to super.
        return when (item.itemId) {
            R.id.action_settings -> { showSettingsDialog(); true }
            R.id.maintenance -> {dialogs.maintenance(); true}
            R.id.records -> {action_show_records((real_dp*360).toInt(), (real_dp*480).toInt()); true}
            R.id.stats -> { Statistics(this).action_show_stats(0); true}
            R.id.stats_extended -> { Statistics(this).stats_extended((real_dp*360).toInt(), (real_dp*480).toInt()); true}
            // Opens the fixed forum address through openForum, which shows a toast instead of
            // crashing when no app can open it.
            R.id.feedback -> { openForum("https://forum.example/phpBB/"); true }
            R.id.info -> {dialogs.info((real_dp*360).toInt(), (real_dp*480).toInt()); true}
            R.id.about -> {dialogs.about((real_dp*360).toInt(), (real_dp*480).toInt()); true}
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Webbrowser um Internet zu öffnen und auf URL weiterzuleiten
     */
    private fun openForum(url: String) { val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // startActivity throws when no activity handles ACTION_VIEW for the URI. The catch turns
        // any exception into a short toast.
        try { startActivity(intent)
        } catch (e: Exception) { Toast.makeText(this, "No Browser found.", Toast.LENGTH_SHORT).show()}
    }

    /**
     * Dialog um alle Aufnahmen anzuzeigen
     */
    private fun action_show_records(width: Int, height: Int) { val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_records)
        // setLayout after setContentView fixes the dialog window to the pixel size passed in,
        // whatever the content needs.
        dialog.getWindow()?.setLayout(width, height)
        dialog.setTitle(getString(R.string.records))

        // JSON und nötige Daten aus DIR einlesen
        var eventList: List<AudioRecord>
        val gson = Gson()
        // record_stats.json in internal storage holds the list of recordings. A missing file is
        // treated as an empty JSON array, so the loop draws nothing and the empty hint appears.
        val file = File(filesDir, "record_stats.json")
        val json = if (file.exists()) { file.readText()
        } else { "[]" }
        // TypeToken keeps the generic element type at runtime, so Gson builds AudioRecord objects
        // rather than untyped maps.
        val type = object : TypeToken<List<AudioRecord>>() {}.type
        // Malformed JSON or a mismatched structure is swallowed and shown as no recordings.
        try { eventList = gson.fromJson(json, type)
        } catch (e: Exception) { eventList = emptyList() }

        // Liste der Aufnahem anzeigen
        val lay = dialog.findViewById<LinearLayout>(R.id.eventListLayout)
        // Entries appear in the same order as in the JSON array. Each one adds a status text and a
        // separator line.
        for (event in eventList) { val dateStr = formatTimestamp(event.id)
            // The audio file name comes from the record id. The same id is passed to
            // formatTimestamp as a millisecond timestamp, and the file is looked up in the app's
            // external Music directory.
            val filename = "recording_full${event.id}.3gp"
            val file = File(getExternalFilesDir(Environment.DIRECTORY_MUSIC), filename)

            // Prüfen ob Datei existiert und gewissen Umfang hat, da sonst Abspielen nicht funktioniert / Crash
            val calculated_Bytes = event.record_Len * 1750   // Referenz der realen Audio-File-Len die im Audio-Monitor aufgenommen wird
            // Worked example: record_Len 100 expects 175000 bytes, so the file must be larger than
            // 157500 bytes. A record_Len of 1 or less is rejected whatever the file size.
            val allowed_deviation = calculated_Bytes * 0.9   //Toleranz von 10% erlauben
            // All four conditions must hold for a playable entry. File.length() returns 0 for a
            // missing file, so the existence check and the zero check overlap.
            if (file.exists() && file.length() > 0 && event.record_Len > 1 && file.length() > allowed_deviation) {
                // Erzeuge TextView mit Klickfunktion
                val record_text = TextView(this).apply {
                    text = "🎙️ ${getString(R.string.record)}: $dateStr\n🔧 | ⏱️ ${getString(R.string.dauer)}: ${formats.format_hms(event.record_Len)} "
                    setTextColor(Color.BLUE)
                    setPadding(32, 8, 16, 16)
                    // The click captures this entry's own file, id and threshold, so each row
                    // opens the player for its own recording.
                    setOnClickListener { showAudioPlayerDialog(file.absolutePath, event.id, event.setting_Q_Threshold) }
                }
                lay.addView(record_text)
            } else {
                // Fehlertext
                val error_text = TextView(this@MainActivity).apply {
                    text = "🎙️ ${getString(R.string.record)}: $dateStr\n⚠️ File to Small or Missing"
                    setTypeface(null, Typeface.BOLD)
                    setTextColor(Color.DKGRAY)
                    setPadding(16, 32, 16, 8)
                }
                lay.addView(error_text)
            }

            // TableLine eingügen
            val table_line = View(this).apply {
                // A full-width view, 2 pixels high and grey, separates the entries and follows
                // every row, playable or not.
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2).apply {
                    setMargins(16, 16, 16, 16)
                }
                setBackgroundColor(0xFFCCCCCC.toInt())
            }
            lay.addView(table_line)
        }

        // Check ob leer ist
        if (eventList.isEmpty()) {
            val emptyText = TextView(this).apply {
                text = "Keine Aufnahmen gefunden."
                setPadding(16, 16, 16, 16)
                setTextColor(0xFF888888.toInt()) // Grau
            }
            lay.addView(emptyText)
        }
        dialog.show()
    }

    /**
     * Dialog Einstellungen um die wichtigsten User-Parameter direkt anzusteuern
     */
    private fun showSettingsDialog() {val dialog = Dialog(this)
        dialog.setContentView(R.layout.dialog_settings)
        dialog.setTitle("Einstellungen")

        // Switch = Eingabefeld direkt über dieses Menü mit Eingabe = Select
        val switchDarkMode = dialog.findViewById<Switch>(R.id.switchDarkMode)
        val switchBackground = dialog.findViewById<Switch>(R.id.switchBackground)
        val switchBluetooth = dialog.findViewById<Switch>(R.id.switchBluetooth)
        val switch_Start_Stats = dialog.findViewById<Switch>(R.id.switch_Start_Stats)

        // SharedPreferences initialisieren und Fallback benützen wenn nötig
        prefs = getSharedPreferences("settings", Context.MODE_PRIVATE)
        switchDarkMode.isChecked = prefs.getBoolean("dark_mode", false)
        switchBackground.isChecked = prefs.getBoolean("background_mode", false)
        switchBluetooth.isChecked = prefs.getBoolean("bluetooth_mode", true)
        switch_Start_Stats.isChecked = prefs.getBoolean("Start_Stats", false)

        // Listener zu den Switches und aktive Beobachtung dieser
        switchDarkMode.setOnCheckedChangeListener { _, enabled ->findViewById<View>(R.id.mainLayout). foreground = ColorDrawable(if (enabled) Color.parseColor("#88000000") else Color.TRANSPARENT)
            prefs.edit().putBoolean("dark_mode", enabled).apply()
        }

        // Switches the main layout background between plain grey and the landsc drawable.
        switchBackground.setOnCheckedChangeListener { _, enabled ->findViewById<View>(R.id.mainLayout).background = if (enabled) { ColorDrawable(Color.GRAY)
            } else {ContextCompat.getDrawable(this, R.drawable.landsc)}
            prefs.edit().putBoolean("background_mode", enabled).apply()
        }

        // Only shows or hides the Bluetooth panel. bluetooth_activity and the service bundle are
        // not touched here.
        switchBluetooth.setOnCheckedChangeListener { _, enabled ->val layout_bluetooth = findViewById<LinearLayout>(R.id.layout_bluetooth)
            layout_bluetooth.visibility = if (enabled) View.VISIBLE else View.GONE
            prefs.edit().putBoolean("bluetooth_mode", enabled).apply()
        }

        // Start_show_text is read when monitoring starts, so this switch takes effect at the next
        // start, not on a display already running.
        switch_Start_Stats.setOnCheckedChangeListener { _, enabled ->Start_show_text = enabled
            prefs.edit().putBoolean("Start_Stats", enabled).apply()
        }
        dialog.show()
    }

    /**
     * Neuer AudioPlayer für alle Aufnahmen (versucht)
     */
    fun showAudioPlayerDialog(audioFilePath: String, timestamp: Long, threshold: Int) {
        // A new AudioPlayer is built for each call. The record's threshold goes to its
        // constructor, and the path and timestamp go to show.
        val player = AudioPlayer(this, threshold)
        player.show(audioFilePath, timestamp)
    }

    /**
     * Post Office - Paketzusteller von den neusten Daten von den Prefs auf den Service
     */
    fun post_office(context: Context, handler: Handler){
        // Both runnables repost themselves every 1000 ms until the callbacks of this handler are
        // removed. Each call replaces postRunnable, so only the most recent loop can still be
        // stopped; remove the old one before calling again.
        postRunnable = object : Runnable {
            override fun run() {
                // Each tick re-reads the EditTexts, so a value typed into a field reaches the
                // service and the prefs within about a second, even without leaving the field.
                sendSettings_Post_Prefs()
                handler.postDelayed(this, 1000)
            }
        }
        // The first send runs on the next pass of the main looper, not inside this call.
        handler.post(postRunnable!!)
        // Live-Anzeige der Service-Daten
        handler.post(PostOfficeRunnable(handler, context, this))
    }

    /**
     * Timestamp in Date umwandeln, wurde nur hier benötigt, ev. in Formats.kt auslagern
     */
    private fun formatTimestamp(timestamp: Long): String {
        // A new formatter is made for each call, so no SimpleDateFormat instance is shared. The
        // output is day.month.year and 24-hour time in the device's default time zone.
        val sdf = SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault())
        return sdf.format(Date(timestamp))
    }
    private fun formatTimestamp_short(timestamp: Long): String {
        // Same conversion as formatTimestamp, but time of day only.
        val sdf = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        return sdf.format(Date(timestamp))
    }

    //=======================================================================================================================================
    // Start der APP
    //=======================================================================================================================================
    override fun onCreate(savedInstanceState: Bundle?) {
        // No content view is set here. The layout is inflated in startMainApplication only after
        // permissions are confirmed, so the screen stays empty while the permission prompt is
        // open.
        super.onCreate(savedInstanceState)
        checkAndRequestPermissions()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From API 28 the window may draw into the display cutout along the short edges.
            // Together with the transparent status bar, the layout can reach under the system
            // bars.
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        window.statusBarColor = Color.TRANSPARENT
    }


    //=======================================================================================================================================
    // Berechtigungen die bei Bedarf angefragt werden.
    //=======================================================================================================================================
    private fun checkAndRequestPermissions() {
        // Collects only the permissions still missing. Each check is gated by version:
        // FOREGROUND_SERVICE_MICROPHONE exists from API 34, and the Bluetooth scan and connect
        // runtime permissions from API 31.
        val permissions = mutableListOf<String>()
        val context = this
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.RECORD_AUDIO)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.FOREGROUND_SERVICE_MICROPHONE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.FOREGROUND_SERVICE_MICROPHONE)
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.BLUETOOTH_SCAN)
            }
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.BLUETOOTH_CONNECT)
            }
        }

        // With nothing missing the app starts at once. Otherwise startup waits for
        // onRequestPermissionsResult.
        if (permissions.isNotEmpty()) { // Lücken füllen
            ActivityCompat.requestPermissions(this, permissions.toTypedArray(), PERMISSION_CODE)
        } else { startMainApplication() // Alles gut, App starten
        }
    }

    /**
     * Überprüfung der Rechte
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // A single denied entry stops the break loop and sends the app to the toast-and-finish
        // branch. The main UI is built only when no entry was denied.
        if (requestCode == PERMISSION_CODE) { var allGranted = true

            for (result in grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false
                    break
                }
            }
            if (allGranted) { startMainApplication()
            } else { Toast.makeText(this, "App benötigt Mikrofonrechte und Bluutröt", Toast.LENGTH_LONG).show()
                finish()
            }
        }
        // super is called for every request code, so other delegates still receive their results.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Rückfrage ob das Service weiterverfolgt werden soll oder nicht
     */
    fun ask_service_running(record_id: Int, onKeepRunning: () -> Unit) {
        val inflater = LayoutInflater.from(this)
        // Inflated with a null parent, so the root layout params from the XML are not applied. The
        // view only provides the two labels that are overwritten below.
        val dialogView = inflater.inflate(R.layout.dialog_ask_ok, null)
        dialogView.findViewById<TextView>(R.id.confirm).text = "Ok -> Keep running Service!"
        dialogView.findViewById<TextView>(R.id.text_delete).text = "Or stop!"

        // Only the positive button runs onKeepRunning. Cancel just dismisses, which leaves the
        // screen in its stopped state.
        AlertDialog.Builder(this)
            .setView(dialogView)
            .setPositiveButton("OK") { _, _ ->
                onKeepRunning()
            }
            .setNegativeButton(getString(R.string.abbrechen)) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }


    //=======================================================================================================================================
    // App wenn Berechtigungen da sind
    //=======================================================================================================================================
    fun startMainApplication() {
        // Runs once permissions are settled, called either from checkAndRequestPermissions or from
        // the permission result. It inflates the layout and must run before any lateinit view
        // field is used.
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.my_toolbar))

        // Überprüft, ob das aktuelle Datum das Ablaufdatum überschreitet
        if (LocalDate.now().isAfter(expiryDate)) {
            android.app.AlertDialog.Builder(this)
                .setTitle("App abgelaufen")
                .setMessage("Please Update your Version at updates.example! Diese Version der App ist veraltet. Bitte lade die aktuelle Version herunter.")
                .setCancelable(false)
                .setPositiveButton("OK") { _, _ ->
                    finishAffinity() // Beende
                }
                .show()
            return
        }

        // Prüfung für Akku verbrauch App auf Android
        val settingsPrefs = getSharedPreferences("settings", Context.MODE_PRIVATE)
        // battery_hint_shown is set whether or not the dialog appeared, so this check runs only on
        // the first start after install or after the prefs are cleared.
        val alreadyShown = settingsPrefs.getBoolean("battery_hint_shown", false)

        if (!alreadyShown) {
            val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
            // The hint appears only while the app is still subject to battery optimisation. The
            // button opens the system list of optimisation settings; it does not exempt the app by
            // itself.
            if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
                android.app.AlertDialog.Builder(this)
                    .setTitle(getString(R.string.hinweis) + "\n")
                    .setMessage(getString(R.string.bitte_akku) + ".")
                    .setPositiveButton(getString(R.string.settings)) { _, _ ->
                        startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS))
                    }
                    .setNegativeButton("OK", null)
                    .show()
            }
            settingsPrefs.edit().putBoolean("battery_hint_shown", true).apply()
        }
        //=======================================================================================================================================
        // neue Fenster Grösse mit DPI Anpassung
        real_dp = resources.displayMetrics.density  // Bildschirmauflösung abrufen
        val context = this
        dialogs = dialogs(context)

        //=======================================================================================================================================
        // Nötige Variablen welche fix zugewiesen werden müssen
        prefs = getSharedPreferences("settings", Context.MODE_PRIVATE)
        // Loaded once here. Later changes come only through the switch in the settings dialog.
        Start_show_text = prefs.getBoolean("Start_Stats", false)
        canvasLayout = findViewById(R.id.statsCanvasLayout)    // für Anzeige der Bilder
        //=======================================================================================================================================
        // Layout der App: Unten ist den Buttons zu geordnet damit die View-Eingänge weniger rumhopsen
        //=======================================================================================================================================
        // je 3x LinearLayout -> es gibt 1x Box zum Anzeigen und 2x um Buttons anzuzeigen
        val layout_monitoring_isPause = findViewById<LinearLayout>(R.id.layout_monitoring_isPause)

        val layout_bluetooth_settings = findViewById<LinearLayout>(R.id.layout_bluetooth_settings)
        val Layout_alarm_settings = findViewById<LinearLayout>(R.id.Layout_alarm_settings)
        val Layout_ring_settings = findViewById<LinearLayout>(R.id.Layout_ring_settings)

        val Layout_stats_settings = findViewById<LinearLayout>(R.id.Layout_stats_settings)
        val Layout_short_settings = findViewById<LinearLayout>(R.id.Layout_short_settings)

        // Bluetooth
        val layout_bluetooth = findViewById<LinearLayout>(R.id.layout_bluetooth)

        // Neues Alarmarsystem
        val short_settings_limit = findViewById<TextView>(R.id.short_settings_limit)
        val short_settings_alarm = findViewById<TextView>(R.id.short_settings_alarm)
        val short_settings_type = findViewById<TextView>(R.id.short_settings_type)

        val  Layout_radioGroupAlarmType  = findViewById<LinearLayout>(R.id.radioGroupAlarmType_layout)
        val  radioGroup_set_all  = findViewById<LinearLayout>(R.id.short_settings_set_all_layout)

        val  ring_length_group_layout  = findViewById<LinearLayout>(R.id.ring_length_group_layout)


        // Start Swiches
        val switch_bluetooth_settings = findViewById<Switch>(R.id.switch_bluetooth_settings)
        val switch_alarm_settings = findViewById<Switch>(R.id.switch_alarm_settings)
        val switch_ring_settings = findViewById<Switch>(R.id.switch_ring_settings)

        val switch_stats_settings = findViewById<Switch>(R.id.switch_stats_settings)
        val switch_short_settings = findViewById<Switch>(R.id.switch_short_settings)

        // Button drücken: App Start
        mainButton = findViewById(R.id.mainButton)
        okButton = findViewById(R.id.buttonBestaetigen)
        monitoring_isPause = findViewById(R.id.monitoring_isPause)
        alarm_isPause = findViewById(R.id.alarm_isPause)
        recordingStatusText = findViewById(R.id.recordingStatusText)

        // Eingaben: EditText
        thresholdInput = findViewById(R.id.thresholdInput)
        Thres_Peak = findViewById(R.id.Thres_Peak)

        ringtoneLengthInput = findViewById(R.id.ringtoneLengthInput)
        cooldownInput = findViewById(R.id.cooldownInput)
        records_length_max = findViewById(R.id.records_length_max)

        val selectRingtoneButton = findViewById<Button>(R.id.selectRingtoneButton)
        playRingtoneButton = findViewById(R.id.playRingtoneButton)
        ringtoneNameText = findViewById(R.id.ringtoneNameText)

        durationTres = findViewById(R.id.durationTres)
        durationAudio = findViewById(R.id.durationAudio)

        statsTextView = findViewById(R.id.statsText)
        statsTextView_right = findViewById(R.id.statsText_right)

        alarm_delay =  findViewById(R.id.alarm_delay)

        // Bluetooth layout
        layout_bluetooth_main = findViewById(R.id.layout_bluetooth_main)
        layout_bluetooth_device = findViewById(R.id.layout_bluetooth_device)

        val layout_bluetooth_select_device = findViewById<Button>(R.id.layout_bluetooth_select_device)
        val layout_bluetooth_remove_device = findViewById<Button>(R.id.layout_bluetooth_remove_device)
        val layout_bluetooth_start_stop = findViewById<Button>(R.id.layout_bluetooth_stop)

        // Die Variablen aus den Prefs laden
        var threshold = prefs.getInt("Threshold", 600)
        var Thres_Peak_Val = prefs.getInt("Thres_Peak", 800)
        var ringtoneLength = prefs.getInt("ringtone_length", 12)
        var cooldown = prefs.getInt("Cooldown", 60)
        var durationTres_val = prefs.getInt("durationTres", 12)
        var durationAudio_val = prefs.getInt("durationAudio", 60)
        // Empty means no ringtone was stored, which selects the default notification sound further
        // down.
        val uriString = prefs.getString("ringtone_uri", "") ?: ""   // Dateipfad von Ring
        var alarm_delay_val = prefs.getInt("alarmDelay", 60)
        var records_length_max_val = prefs.getInt("records_length_max", 1400)
        bluetooth_device = prefs.getString("bluetooth_device", "") ?: ""
        bluetooth_mac = prefs.getString("bluetooth_mac", "") ?: ""
        bluetooth_activity = prefs.getBoolean("bluetooth_activity", false)

        // Setzen in den Eingabefeldern
        layout_bluetooth_device.text = "Device: " + bluetooth_device


        // Initial status: inactive when the flag is off. Otherwise it shows active, with or
        // without a device, depending on whether the stored name is empty.
        if (bluetooth_activity == false)  {
            layout_bluetooth_start_stop.text = "start"
            layout_bluetooth_main.text = "Bluetooth Status: Inactive / Stopped"
        } else { layout_bluetooth_start_stop.text = "stop"
            if (bluetooth_device == "") {layout_bluetooth_main.text = "Bluetooth Status: Active / No Device"
            } else {layout_bluetooth_main.text = "Bluetooth Status: Active"}
        }
        // The fields are filled before the seekbars are wired, so the seekbar listeners do not
        // overwrite these values during setup.
        thresholdInput.setText(threshold.toString())
        Thres_Peak.setText(Thres_Peak_Val.toString())
        ringtoneLengthInput.setText(ringtoneLength.toString())
        cooldownInput.setText(cooldown.toString())
        durationTres.setText(durationTres_val.toString())
        durationAudio.setText(durationAudio_val.toString())
        alarm_delay.setText(alarm_delay_val.toString())
        records_length_max.setText(records_length_max_val.toString())

        // Wenn Service laüft -> demenstprechend vorgehen
        val serviceState = getSharedPreferences("service_state", Context.MODE_PRIVATE)
        val is_running = serviceState.getBoolean("running", false)


        if (is_running) {
            // The callback repeats the start path of mainButton without startService. It sets
            // main_button to 1, shows the stop text and pause controls, picks text or canvas, and
            // starts the post_office loops.
            ask_service_running(1) { // Code der ausgeführt wird wenn "Ja" gedrückt wird
                main_button = "1"
                mainButton.text = getString(R.string.stop)
                recordingStatusText.text = getString(R.string.aufnahme_lauft)
                layout_monitoring_isPause.visibility = View.VISIBLE // On
                if(Start_show_text){
                    statsTextView.visibility = View.VISIBLE
                    canvasLayout.visibility = View.GONE
                } else {statsTextView.visibility = View.GONE
                    canvasLayout.visibility = View.VISIBLE}
                sendSettings_Post_Prefs()
                // Daten verschicken und Timer set
                handler = Handler(Looper.getMainLooper())
                post_office(this@MainActivity, handler)
            }
        }
        // toUri parses the stored string. With nothing stored, the default notification URI is
        // used.
        if (uriString.isNotEmpty()) {selectedRingtoneUri = uriString.toUri()
        } else { selectedRingtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)}
        // getRingtone can return null. The label then falls back to the choose-a-ringtone string.
        ringtone = RingtoneManager.getRingtone(context, selectedRingtoneUri)
        ringtoneNameText.text = ringtone?.getTitle(context) ?: getString(R.string.bitte_klingelton_auswahlen)  //Klingelton Default oder gesetzen

        val file = File(filesDir, "record_stats.json")
        // Statistikanzeigen wenn Statistik-Daten vorhanden sind:
        if (file.exists()) {val (left, right) = Statistics(context).action_show_stats_text()
            statsTextView.text = left
            statsTextView_right.text = right
        } else {val welcomestring = getString(R.string.welcome) + ". \n " + getString(R.string.welcome2)
            statsTextView.text = welcomestring
        }

        // Die beiden Statistik-Panel werden geladen
        statsView = MainView_Stats_Anim(this).apply {layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300)}
        statsView2 = MainView_LiveLine(this).apply {layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600)}

        // Klassiche Slider durch welche du dein Wert scrollen kannst
        val thresholdInput_seekbar = findViewById<SeekBar>(R.id.thresholdInput_seekbar)
        // Ranges per field: threshold and peak 100 to 3000, durationAudio 1 to 300, durationTres 1
        // to 30, ring length 1 to 60, cooldown and alarm delay 1 to 3600, record length 1 to 1440.
        // Out-of-range start values are clamped only for the bar position; the field keeps its own
        // text.
        setupSeekbarWithInput(thresholdInput_seekbar, thresholdInput, 100, 3000, threshold)

        val durationAudio_seekbar = findViewById<SeekBar>(R.id.durationAudio_seekbar)
        setupSeekbarWithInput(durationAudio_seekbar, durationAudio, 1, 300, durationAudio_val)

        val Thres_Peak_seekbar = findViewById<SeekBar>(R.id.Thres_Peak_seekbar)
        setupSeekbarWithInput(Thres_Peak_seekbar, Thres_Peak, 100, 3000, Thres_Peak_Val)

        val durationTres_seekbar = findViewById<SeekBar>(R.id.durationTres_seekbar)
        setupSeekbarWithInput(durationTres_seekbar, durationTres, 1, 30, durationTres_val)

        val ringtoneLengthInput_seekbar = findViewById<SeekBar>(R.id.ringtoneLengthInput_seekbar)
        setupSeekbarWithInput(ringtoneLengthInput_seekbar, ringtoneLengthInput, 1, 60, ringtoneLength)

        val cooldownInput_seekbar = findViewById<SeekBar>(R.id.cooldownInput_seekbar)
        setupSeekbarWithInput(cooldownInput_seekbar, cooldownInput, 1, 3600, cooldown)

        val alarm_delay_seekbar = findViewById<SeekBar>(R.id.alarm_delay_seekbar)
        setupSeekbarWithInput(alarm_delay_seekbar, alarm_delay, 1, 3600, alarm_delay_val)

        val records_length_max_seekbar = findViewById<SeekBar>(R.id.records_length_max_seekbar)
        setupSeekbarWithInput(records_length_max_seekbar, records_length_max, 1, 1440, records_length_max_val)

        //=======================================================================================================================================
        // Fragen um Dialog zu starten
        //=======================================================================================================================================
        // Short settings: Fragen was das User-settings-Wert ist z.B. Schwellwert, Alarm-Einstellungen, Typ-Einstellungen oder neu um alle Werte zu übetragen
        short_settings_limit.setOnClickListener { 	radioGroup_set_all.visibility = View.VISIBLE
            ring_length_group_layout.visibility = View.GONE
            Layout_radioGroupAlarmType.visibility = View.GONE}
        short_settings_alarm.setOnClickListener { 	radioGroup_set_all.visibility = View.GONE
            ring_length_group_layout.visibility = View.VISIBLE
            Layout_radioGroupAlarmType.visibility = View.GONE}
        short_settings_type.setOnClickListener { 	radioGroup_set_all.visibility = View.GONE
            ring_length_group_layout.visibility = View.GONE
            Layout_radioGroupAlarmType.visibility = View.VISIBLE}

        // Direktweg zu Bluetooth Auswahl
        val activity = this
        layout_bluetooth_select_device.setOnClickListener {
            // BluetoothDeviceSelected receives the activity and the start/stop button, so the
            // chosen device can be shown on this screen.
            showBluetoothDialog(BluetoothDeviceSelected(activity, layout_bluetooth_start_stop))
        }

        // Bluetooth auswahl
        layout_bluetooth_remove_device.setOnClickListener {
            // Removal clears the name, MAC and active flag both in memory and in prefs, then
            // sends, so the service receives an empty MAC and an inactive state.
            layout_bluetooth_device.text = "Device: None"
            layout_bluetooth_main.text = "Bluetooth Status: Inactive"
            layout_bluetooth_start_stop.text = "start"
            // Beide einträge auf Unveränderlich setzten
            prefs.edit().putBoolean("bluetooth_activity", false).apply()
            prefs.edit().putString("bluetooth_device", "").apply()
            prefs.edit().putString("bluetooth_mac", "").apply()
            bluetooth_device = ""
            bluetooth_activity = false
            sendSettings_Post_Prefs()
        }

        layout_bluetooth_start_stop.setOnClickListener {
            // Toggles bluetooth_activity. Turning it on without a device is allowed and only
            // changes the status text.
            if (bluetooth_activity) {
                layout_bluetooth_main.text = "Bluetooth Status: Inactive / Stopped"
                layout_bluetooth_start_stop.text = "start"
                prefs.edit().putBoolean("bluetooth_activity", false).apply()
                bluetooth_activity = false
            } else {
                if (bluetooth_device == ""){
                    layout_bluetooth_main.text = "Bluetooth Status: Active / No Device"
                } else {layout_bluetooth_main.text = "Bluetooth Status: Active"}
                layout_bluetooth_start_stop.text = "stopp"
                prefs.edit().putBoolean("bluetooth_activity", true).apply()
                bluetooth_activity = true
            }
            // One send after either branch carries the new flag in the bundle.
            sendSettings_Post_Prefs()
        }

        //=======================================================================================================================================
        // Option ob Menü Skalar eingeblendet werden soll
        // Ausgewählt = true -> Einblenden, Ausgewählt = false -> Ausblenden
        // Hauptmenü
        switch_short_settings.isChecked = prefs.getBoolean("Layout_short_settings", true)
        Layout_short_settings.visibility = if (switch_short_settings.isChecked) View.VISIBLE else View.GONE
        switch_short_settings.setOnCheckedChangeListener { _, isChecked ->
            Layout_short_settings.visibility = if (isChecked) View.VISIBLE else View.GONE
            prefs.edit().putBoolean("Layout_short_settings", isChecked).apply()
        }

        switch_stats_settings.isChecked = prefs.getBoolean("Layout_stats_settings", false)
        Layout_stats_settings.visibility = if (switch_stats_settings.isChecked) View.VISIBLE else View.GONE
        switch_stats_settings.setOnCheckedChangeListener { _, isChecked ->
            Layout_stats_settings.visibility = if (isChecked) View.VISIBLE else View.GONE
            prefs.edit().putBoolean("Layout_stats_settings", isChecked).apply()
        }

        switch_ring_settings.isChecked = prefs.getBoolean("Layout_ring_settings", false)
        Layout_ring_settings.visibility = if (switch_ring_settings.isChecked) View.VISIBLE else View.GONE
        switch_ring_settings.setOnCheckedChangeListener { _, isChecked ->
            Layout_ring_settings.visibility = if (isChecked) View.VISIBLE else View.GONE
            prefs.edit().putBoolean("Layout_ring_settings", isChecked).apply()
        }

        switch_alarm_settings.isChecked = prefs.getBoolean("Layout_alarm_settings", false)
        Layout_alarm_settings.visibility = if (switch_alarm_settings.isChecked) View.VISIBLE else View.GONE
        switch_alarm_settings.setOnCheckedChangeListener { _, isChecked ->
            Layout_alarm_settings.visibility = if (isChecked) View.VISIBLE else View.GONE
            prefs.edit().putBoolean("Layout_alarm_settings", isChecked).apply()
        }

        // Unter Menü
        switch_bluetooth_settings.isChecked = prefs.getBoolean("layout_bluetooth_settings", true)
        layout_bluetooth_settings.visibility = if (switch_bluetooth_settings.isChecked) View.VISIBLE else View.GONE
        switch_bluetooth_settings.setOnCheckedChangeListener { _, isChecked ->
            layout_bluetooth_settings.visibility = if (isChecked) View.VISIBLE else View.GONE
            prefs.edit().putBoolean("layout_bluetooth_settings", isChecked).apply()
        }

        //=======================================================================================================================================
        // Wechsel vom Start bis Stopp
        //=======================================================================================================================================
        mainButton.setOnClickListener {
            // main_button is 0 while stopped and 1 while running, and each click moves it to the
            // other value.
            if (main_button == "0") {
                // Case, wenn starten
                main_button = "1"
                mainButton.text = getString(R.string.stop)
                recordingStatusText.text = getString(R.string.aufnahme_lauft)
                layout_monitoring_isPause.visibility = View.VISIBLE // On
                if(Start_show_text){
                    statsTextView.visibility = View.VISIBLE
                    canvasLayout.visibility = View.GONE
                } else {statsTextView.visibility = View.GONE
                    canvasLayout.visibility = View.VISIBLE}
                // Settings are pushed and the repeating loops started before the service is
                // launched, so a bundle already exists when startService runs.
                sendSettings_Post_Prefs()
                // Daten verschicken und Timer set
                handler = Handler(Looper.getMainLooper())
                post_office(this, handler)
                val serviceIntent = Intent(this@MainActivity, AudioMonitorService::class.java)
                // startService is posted 480 ms later through a separate Handler, not the field
                // handler, so the removal in the stop branch does not cancel it.
                Handler(Looper.getMainLooper()).postDelayed(
                    { this.startService(serviceIntent)// Verzögerung
                    }, 480)
            } else if (main_button == "1") {
                // Case, wenn stoppen
                mainButton.text = getString(R.string.starten)
                main_button = "0"
                recordingStatusText.text = getString(R.string.keine_aufnahme_laufend)
                layout_monitoring_isPause.visibility = View.INVISIBLE
                // The service is stopped first. The let runs only when a loop was started;
                // clearing with a null token removes every callback and message posted through
                // this handler, both the send loop and PostOfficeRunnable.
                this.stopService(Intent(this, AudioMonitorService::class.java))
                // Handler stoppen (damit keine doppelten Timer laufen)
                postRunnable?.let { handler.removeCallbacksAndMessages(null) }
                postRunnable = null
                // Statistik verzögert refreshen
                Handler(Looper.getMainLooper()).postDelayed(
                    {  val (left, right) = Statistics(this).action_show_stats_text()
                        statsTextView.text = left
                        statsTextView_right.text = right
                    }, 1100)
            }
        }

        // Knopf drücken wenn Monitor pausieren oder Weitermachen möchtest
        monitoring_isPause.setOnClickListener{
            // pause_recording changes only here, and the send after the toggle carries the new
            // value to the service.
            if (!pause_recording){
                pause_recording = true
                recordingStatusText.text = getString(R.string.die_aufnahme_ist_angehalten)
                monitoring_isPause.text = getString(R.string.weiter)
                // Knopf = main_stop
            } else {
                pause_recording = false
                recordingStatusText.text = getString(R.string.aufnahme_lauft)
                monitoring_isPause.text = getString(R.string.pause)
                // Knopf = pause
            }
            sendSettings_Post_Prefs()
        }

        //=======================================================================================================================================
        // Neues QUickstart-System / Auswahl ob low, medium oder high
        //=======================================================================================================================================
        val RadioLow = findViewById<RadioButton>(R.id.radioLow)
        val RadioMedium = findViewById<RadioButton>(R.id.radioMedium)
        val RadioHigh = findViewById<RadioButton>(R.id.radioHigh)

        // The saved value is the radio button's resource id. Medium is checked when nothing was
        // saved, and a stored id that matches none of the three checks nothing.
        val savedSelection = prefs.getInt("short_settings_selected", R.id.radioMedium)
        when (savedSelection) { R.id.radioLow -> RadioLow.isChecked = true
            R.id.radioMedium -> RadioMedium.isChecked = true
            R.id.radioHigh -> RadioHigh.isChecked = true}

        // Presets map, in order, to threshold, durationAudio, peak threshold, durationTres and
        // cooldown. Low, for example, writes 600, 80, 800, 12 and 120 into the fields, which the
        // send then reads back and saves.
        RadioLow.setOnClickListener {
            set_alarm_settings(600, 80, 800, 12, 120)
            prefs.edit().putInt("short_settings_selected", R.id.radioLow).apply()
            sendSettings_Post_Prefs()}
        RadioMedium.setOnClickListener {
            set_alarm_settings(750, 100, 900, 15, 150)
            prefs.edit().putInt("short_settings_selected", R.id.radioMedium).apply()
            sendSettings_Post_Prefs()}
        RadioHigh.setOnClickListener {
            set_alarm_settings(1000, 120, 1200, 20, 180)
            prefs.edit().putInt("short_settings_selected", R.id.radioHigh).apply()
            sendSettings_Post_Prefs()}

        // Auswahl die nur die Länge vom Ring-Empfindlichkeit setzt
        val radio5 = findViewById<RadioButton>(R.id.radio5)
        val radio20 = findViewById<RadioButton>(R.id.radio20)
        val radio60 = findViewById<RadioButton>(R.id.radio60)

        val saved_ring_Selection = prefs.getInt("ring_length_selected", R.id.radio20)
        when (saved_ring_Selection) { R.id.radio5 -> radio5.isChecked = true
            R.id.radio20 -> radio20.isChecked = true
            R.id.radio60 -> radio60.isChecked = true}

        // Each option writes a fixed ring length into ringtoneLengthInput and sends it. The value
        // reaches the prefs through sendSettings_Post_Prefs, not directly.
        radio5.setOnClickListener {ringtoneLengthInput.setText("5")
            prefs.edit().putInt("ring_length_selected", R.id.radio5).apply()
            sendSettings_Post_Prefs()}
        radio20.setOnClickListener {ringtoneLengthInput.setText("20")
            prefs.edit().putInt("ring_length_selected", R.id.radio20).apply()
            sendSettings_Post_Prefs()}
        radio60.setOnClickListener {ringtoneLengthInput.setText("60")
            prefs.edit().putInt("ring_length_selected", R.id.radio60).apply()
            sendSettings_Post_Prefs()}

        // Auswahl Sound -> system, alarm oder none
        val radioSystemTone = findViewById<RadioButton>(R.id.radioSystemTone)
        val radioAlarmTone = findViewById<RadioButton>(R.id.radioAlarmTone)
        val radioAlarmNone = findViewById<RadioButton>(R.id.radioAlarmNone)

        // An unknown stored value checks the system option, while alarm_sound_type below keeps
        // that unknown value as read.
        val saved_alarm_sound_type = prefs.getString("alarm_sound_type", "system")
        when (saved_alarm_sound_type) { "system" -> radioSystemTone.isChecked = true
            "alarm" -> radioAlarmTone.isChecked = true
            "none" -> radioAlarmNone.isChecked = true
            else -> radioSystemTone.isChecked = true
        }
        alarm_sound_type = prefs.getString("alarm_sound_type", "system") ?: "system"

        // System and alarm both clear pause_alarm and none sets it, so pause_alarm and
        // alarm_sound_type always change together.
        radioSystemTone.setOnClickListener {
            pause_alarm = false
            alarm_sound_type = "system"
            recordingStatusText.text = getString(R.string.wecker_set)
            prefs.edit().putString("alarm_sound_type", "system").apply()
            sendSettings_Post_Prefs()
        }
        radioAlarmTone.setOnClickListener {
            pause_alarm = false
            alarm_sound_type = "alarm"
            recordingStatusText.text = getString(R.string.klingelton_set) + "!"
            prefs.edit().putString("alarm_sound_type", "alarm").apply()
            sendSettings_Post_Prefs()
        }
        radioAlarmNone.setOnClickListener {
            // The warning dialog does not block. The state change and the send below run at once,
            // not after OK.
            android.app.AlertDialog.Builder(this)
                .setTitle(getString(R.string.hinweis))
                .setMessage(getString(R.string.none_set_warning) + "!")
                .setPositiveButton("OK", null)
                .show()
            pause_alarm = true
            alarm_sound_type = "none"
            recordingStatusText.text = getString(R.string.none_set) + "!"
            prefs.edit().putString("alarm_sound_type", "none").apply()
            sendSettings_Post_Prefs()
        }

        // Focus ändert sich
        addInputListener(ringtoneLengthInput)
        addInputListener(thresholdInput)
        addInputListener(Thres_Peak)
        addInputListener(cooldownInput)
        addInputListener(durationTres)
        addInputListener(durationAudio)

        // Auswahl Ring vom Android -> Anpassen mit ACTION
        selectRingtoneButton.setOnClickListener {
            // The picker lists notification sounds, offers the default entry and hides the silent
            // one. Its result arrives in ringtonePickerLauncher.
            val intent = Intent(RingtoneManager.ACTION_RINGTONE_PICKER)
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION)
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Wähle einen Klingelton")
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false)
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true)

            ringtonePickerLauncher.launch(intent)
        }

        // Rington spielen lassen, bis Stop erzwingen -> je nach ALarmsoundtyp Standard oder klingelton
        var is_play_click = 1
        playRingtoneButton.setOnClickListener {
            // With sound type none, a click always takes the stop branch, which stops any tone
            // still held in ringtone.
            if (is_play_click == 1 && alarm_sound_type != "none") {
                // klingelton oder standard?
                if (alarm_sound_type == "system"){
                    // Play Alarm
                    ringtone = RingtoneManager.getRingtone(this, selectedRingtoneUri)
                    ringtone?.play()
                }
                if (alarm_sound_type == "alarm"){
                    // The system branch plays with the Ringtone's default attributes. This branch
                    // sets USAGE_ALARM, so playback follows the alarm volume stream.
                    ringtone = RingtoneManager.getRingtone(this, selectedRingtoneUri)
                    val attrs = android.media.AudioAttributes.Builder()
                        .setUsage(android.media.AudioAttributes.USAGE_ALARM)
                        .build()

                    ringtone?.setAudioAttributes(attrs)
                    ringtone?.play()
                }
                is_play_click = 0
                playRingtoneButton.text = "Stop"
            } else {
                // When getRingtone returned null, ringtone is null and the ?. call does nothing.
                ringtone?.stop()
                is_play_click = 1
                playRingtoneButton.text = "Play"
            }
        }

        // Änderungen eintragen
        okButton.setOnClickListener {
            // Clearing focus fires the focus listener of the field being edited, which already
            // sends. The explicit send afterwards also covers fields without such a listener.
            currentFocus?.clearFocus() // Fokus vom EditText entfernen
            okButton.requestFocus()    // Fokus auf einen anderen View (z.B. okButton)
            sendSettings_Post_Prefs()
        }
    }

    /**
     * Daten senden wenn wichtig bei Tastatur oder Daten immer
     */
    fun addInputListener(editText: EditText):  Int{
        var timer_peak = 1
        // The listener acts only on focus loss. It sends all settings, drops focus and hides the
        // keyboard for this field's window.
        editText.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                val inputText = editText.text.toString()
                timer_peak = inputText.toIntOrNull() ?: 1
                sendSettings_Post_Prefs()
                editText.clearFocus()
                val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(editText.windowToken, 0)
            }
        }
        return timer_peak
    }

    /**
     * Datensatz wird an Service oder Bluetooth gesendet
     * Inkl. neuer Standarteinstellung -> SettingsActivity -> gemerkte Variablen werden
     * auf Service weitergeschickt
     */
    internal fun sendSettings_Post_Prefs(){
        // Every empty or unparsable field becomes 0, and that 0 is both sent and stored, so a
        // blank field overwrites its saved value.
        val threshold = thresholdInput.text.toString().toIntOrNull() ?: 0
        val thres_Peak = Thres_Peak.text.toString().toIntOrNull() ?: 0

        val ringtoneLength = ringtoneLengthInput.text.toString().toIntOrNull() ?: 0
        val cooldown = cooldownInput.text.toString().toIntOrNull() ?: 0

        val durationTres = durationTres.text.toString().toIntOrNull() ?: 0
        val durationAudio = durationAudio.text.toString().toIntOrNull() ?: 0

        val alarm_delay = alarm_delay.text.toString().toIntOrNull() ?: 0
        val records_length_max = records_length_max.text.toString().toIntOrNull() ?: 0

        // records_length_max is multiplied by 60 for the bundle only; for example, 1400 goes out
        // as 84000 while the prefs keep 1400. The pause flags, sound type and Bluetooth values
        // come from member state, not from the EditTexts.
        val  allsettings = PostDataActivity(threshold, thres_Peak, ringtoneLength, cooldown, pause_recording, durationTres, durationAudio,
            pause_alarm, selectedRingtoneUri.toString(), alarm_sound_type,
            alarm_delay,records_length_max * 60, bluetooth_mac, bluetooth_activity)

        // The bundle goes to post before the prefs are written, and the prefs write is
        // asynchronous through apply.
        post.set_input(allsettings)
        // Only the numeric fields and the ringtone URI are saved here. The sound type, the radio
        // selections and the Bluetooth keys are saved by their own listeners.
        getSharedPreferences("settings", Context.MODE_PRIVATE).edit().apply{
            putInt("Threshold", threshold)
            putInt("Thres_Peak", thres_Peak)
            putInt("ringtone_length", ringtoneLength)
            putInt("Cooldown", cooldown)
            putInt("durationTres", durationTres)
            putInt("durationAudio", durationAudio)
            putString("ringtone_uri", selectedRingtoneUri.toString())
            putInt("alarmDelay", alarm_delay)
            putInt("records_length_max", records_length_max)
            apply()}
    }

    /**
     * Ergebnis der Klingelton-Auswahl übernehmen
     */
    private val ringtonePickerLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                // A cancelled picker or a null URI leaves the previous choice in place. The
                // launcher is registered while the activity is constructed, as the Activity Result
                // API requires registration before the activity starts.
                val uri: Uri? = result.data?.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI)

                if (uri != null) {
                    selectedRingtoneUri = uri
                    val context = this@MainActivity

                    // This local Ringtone is used only for the title, and the playback field is
                    // left as is. The next play click builds a new one from the updated URI.
                    val ringtone = RingtoneManager.getRingtone(context, uri)
                    val title = ringtone?.getTitle(context)

                    ringtoneNameText.text = "Ausgewählt: " + (title ?: "Bitte Klingelton auswählen")
                    sendSettings_Post_Prefs()
                }
            }
        }

    /**
     * Alle Alarmeinstellungen auf einmal setzen
     */
    fun set_alarm_settings(threshold : Int, durationAudio : Int, Thres_Peak : Int, durationTres : Int, cooldownInput : Int) {
        // Only the five EditTexts change; nothing is sent or saved. Callers follow with
        // sendSettings_Post_Prefs, as the preset radios do.
        thresholdInput.setText(threshold.toString())
        // The this. prefix picks the view fields, which the parameters of the same names shadow.
        // thresholdInput has no such clash, because its parameter is named threshold.
        this.durationAudio.setText(durationAudio.toString())
        this.Thres_Peak.setText(Thres_Peak.toString())
        this.durationTres.setText(durationTres.toString())
        this.cooldownInput.setText(cooldownInput.toString())
    }

    /**
     * Handler wenn beendet wieder löschen
     */
    override fun onDestroy() {
        super.onDestroy()
        // A non-null postRunnable means handler was assigned before post_office, so the lateinit
        // handler is initialised whenever this block runs.
        postRunnable?.let {
            handler.removeCallbacksAndMessages(null)
            postRunnable = null
        }
    }
    /**
     * SeekBar mit Eingabefeld verbinden, um observierter Richtung zu folgen
     */
    fun setupSeekbarWithInput(seekBar: SeekBar, inputField: EditText, min: Int, max: Int, start: Int) {
        // max is set before progress because SeekBar clamps progress to the current max, which
        // starts at 100. Worked example: min 100, max 3000 and start 600 give a bar max of 2900
        // and progress 500; a start of 5000 is clamped to 3000, giving progress 2900.
        seekBar.max = max - min
        seekBar.progress = start.coerceIn(min, max) - min

        // The listener is attached after the initial progress, so that assignment does not rewrite
        // the field. Afterwards it maps progress back by adding min, so progress 0 writes 100.
        // Typing in the field does not move the bar.
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                inputField.setText((progress + min).toString())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })
    }

}
