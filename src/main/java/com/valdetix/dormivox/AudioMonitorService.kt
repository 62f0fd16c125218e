/*
 * A foreground service that records the microphone to a 3gp file and, once per second on the main
 * thread, reads the recorder's peak amplitude into a sliding buffer. It drives a small state
 * machine that plays a ringtone when both the buffer's mean and its count of loud samples pass
 * thresholds, then waits out a cooldown. onStartCommand loads settings through post.get_input(),
 * puts a new AudioRecord at the head of record_stats.json, starts the recorder and schedules
 * startMonitoring. Each tick re-reads settings, folds in the newest heart-rate reading, publishes
 * a PostData via post.put_it and saves events into that head record. onDestroy and stopMonitoring
 * write the final statistics and sample files, which share the Timestamp_Audiorecord key.
 */
package com.valdetix.dormivox

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaRecorder
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import kotlin.collections.ArrayDeque

class AudioMonitorService : Service() {

    private val CHANNEL_ID = "AudioMonitorChannel"
    /**
     * Handler() binds to the looper of the thread that builds the service, which is the main
     * thread, so every tick runs there and the fields below are shared without locking.
     */
    private val handler = Handler()
    private var amplitudeRunnable: Runnable? = null
    /**
     * Counts ticks since monitoring began, paused or not. The scheduler also uses it to place the
     * next tick at t0 plus this many seconds.
     */
    private var recordingTimeInSeconds = 0

    /**
     * Set once per start and used as the AudioRecord key and in every file name, so the recording,
     * amplitude and heart-rate files of one session can be matched.
     */
    private var Timestamp_Audiorecord: Long = 0

    /**
     * States: 0 listening, 1 ringing, 2 ringtone finished, 3 one step before cooldown, 4 cooldown.
     * Any other value falls back to 0 on the next tick.
     */
    private var status_main = 0

    private var bluetooth_activity=false
    /**
     * Compared with the buffer mean (threshold) and with single samples (Thres_Peak). Settings
     * overwrite both on start and on every tick.
     */
    private var threshold = 600
    private var Thres_Peak = 800
    private var ringtoneUri: Uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
    private var ringtoneLength = 5
    /**
     * Seconds of ringing left in the current alarm. It is reset to ringtoneLength when the ringing
     * state ends.
     */
    private var ring_run = 5
    private var pausedTimeInSeconds = 0
    private var pause_recording = false

    private var isPaused = false

    /**
     * Unpaused ticks since the last event, or since the start. It is stored as the duration of the
     * next event.
     */
    private var Record_Lenght = 0

    private var isMonitoring = 0

    /**
     * In seconds, so the default of 43200 stops the service after 12 hours. Each tick replaces it
     * with records_length_max.
     */
    private var total_record_limit = 43200
    private var ring_start_delay = 180
    /**
     * No event can fire before the tick counter passes this value. While paused it keeps moving to
     * counter plus ring_start_delay, so the full delay runs again after resuming.
     */
    private var ring_start_delay_actual = 180
    private var dev_delay = 0

    private var cooldown = 60

    /**
     * Every tick whose counter is a multiple of sample_step stores one amplitude sample and one
     * buffer mean. minutes_count counts those ticks.
     */
    private val sample_step = 5
    private var minutes_count = 0


    private var average_count = 0

    /**
     * Integer mean of the buffer means taken every sample_step ticks. It starts at 1 so it is not
     * zero before the first sample.
     */
    private var average_total = 1
    private var average_cooldown = 1
    /**
     * Counts ticks whose amplitude exceeded Thres_Peak. It is stored as stats_Peak.
     */
    private var ca_average_total = 0
    private var ca_average = 0

    /**
     * Bins for ticks at or below Thres_Peak. With Thres_Peak 800: 700 goes to Peak10 (above 640),
     * 500 to Peak8 (above 400), and 400 to Peak5.
     */
    private var Peak5= 0
    private var Peak8= 0
    private var Peak10= 0


    private var cooldown_count = 0
    private var cooldown_total = 0
    private var cooldown_run = 0

    /**
     * Running sum of buffer means at events, starting at 1, so the first event with mean 900 gives
     * average_event_total (1+900)/1 = 901.
     */
    private var average_event = 1
    private var average_event_total = 1
    private var eventCount = 0

    private var info_text = ""
    private var durationTres = 5
    private var durationAudio = 60
    private var shouldContinue = true
    private var pause_alarm=false


    private var ringCount = 0

    /**
     * Holds at most durationAudio recent amplitudes. While the alarm plays it receives 1 instead
     * of the real value, so the ringtone itself cannot build up the next trigger.
     */
    private val amplitudeValues = mutableListOf<Int>()
    private val eventList = mutableListOf<Event>()

    private var mediaRecorder_full: MediaRecorder? = null
    /**
     * One raw amplitude per sample_step ticks, saved to samples_<timestamp>.json when the service
     * ends.
     */
    private val amplitudeSamples_full = mutableListOf<Int>()



    private var isAlarmRunning = false
    private var alarm_sound_type = "system"

    private var ringtonePlayer: Ringtone? = null
    /**
     * Stops any earlier ringtone and builds a fresh one from the current ringtoneUri, so URI
     * changes take effect on the next alarm. getRingtone may return null, hence the safe calls.
     * Only the "alarm" type sets USAGE_ALARM; other types keep the default attributes.
     */
    private fun playRingtone() {
        stopRingtone()

        ringtonePlayer = RingtoneManager.getRingtone(applicationContext, ringtoneUri)

        if (alarm_sound_type == "alarm") {
            ringtonePlayer?.audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .build()
        }

        ringtonePlayer?.play()
    }


    private lateinit var notificationIntent: PendingIntent

    /**
     * The channel and notificationIntent must exist before onStartCommand builds the notification,
     * because notificationIntent is lateinit.
     */
    override fun onCreate() {
        super.onCreate()
        createNotificationChannel()

    }

    private fun stopRingtone() {
        ringtonePlayer?.stop()
    }

    /**
     * Creates a low-importance channel and a PendingIntent that opens MainActivity in a cleared
     * new task. FLAG_IMMUTABLE is required for PendingIntents on current Android versions.
     */
    private fun createNotificationChannel() {
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Audio Monitoring",
            NotificationManager.IMPORTANCE_LOW
        )

        // Mainactivity wird gestartet
        val notificationIntent = Intent(this, MainActivity::class.java)
        notificationIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)

        // Speichern Sie den PendingIntent für spätere Verwendungen
        this.notificationIntent = pendingIntent
    }

    /**
     * Runs on every start request: goes foreground, loads settings, adds a new session record,
     * replaces the recorder, and schedules monitoring only if no tick loop exists yet. The intent
     * argument is not read.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("dormivox läuft")
            .setContentText("Audioüberwachung aktiv – tippen, um zur App zurückzukehren.")
            .setSmallIcon(R.drawable.ic_launcher_foreground)
            .setContentIntent(notificationIntent) // Hier wird der PendingIntent verwendet
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()

        // Notification id 1 keeps the same ongoing notification across repeated starts.
        startForeground(1, notification)

        // Einstellungen werden geholt
        val new_get = post.get_input()
        // If no settings are available, the defaults or values from an earlier start stay in
        // place.
        if (new_get != null) {
            threshold = new_get.threshold
            Thres_Peak = new_get.thres_peak
            ringtoneLength = new_get.ringtone_length
            cooldown = new_get.cooldown
            durationTres = new_get.durationTres
            durationAudio = new_get.durationAudio
            pause_alarm = new_get.pause_alarm
            ringtoneUri = Uri.parse(new_get.ringtone_uri)
            alarm_sound_type = new_get.alarm_sound_type
            ring_start_delay = new_get.alarm_delay
            bluetooth_mac = new_get.bluetooth_mac
            bluetooth_activity = new_get.bluetooth_activity
        }

        // Restores the ring countdown and start delay for each start, including any extension
        // added by an earlier pause.
        ring_run = ringtoneLength
        ring_start_delay_actual = ring_start_delay

        // dev_delay stays at its initial 0 in this class, so the key equals the current wall-clock
        // time.
        Timestamp_Audiorecord = System.currentTimeMillis() - dev_delay

        val newRecord = AudioRecord(Timestamp_Audiorecord, events = mutableListOf())

        val statsFile = File(filesDir, "record_stats.json")
        val gson = Gson()

        // A missing file reads as an empty list. Gson returns null for empty input, which the
        // elvis operator turns into a new list.
        val existingData = if (statsFile.exists()) statsFile.readText() else "[]"
        val itemType = object : TypeToken<MutableList<AudioRecord>>() {}.type
        val parsedList = gson.fromJson<MutableList<AudioRecord>>(existingData, itemType)
            ?: mutableListOf()
        // The new record goes to index 0 because every later read takes firstOrNull() as the
        // current session's record.
        parsedList.add(0,newRecord)

        statsFile.writeText(gson.toJson(parsedList))

        val recordingFile_full = File(
            getExternalFilesDir(Environment.DIRECTORY_MUSIC),
            "recording_full"+Timestamp_Audiorecord +".3gp"
        )

        // Removes a leftover file with the same timestamp name before recording into it.
        if (recordingFile_full.exists()) {
            recordingFile_full.delete()
        }

        // A repeated start stops and releases the running recorder before it is replaced.
        releaseRecorder()
        // MediaRecorder enforces this order: source, format, encoder, output file, prepare, start.
        // Reordering these calls throws IllegalStateException.
        mediaRecorder_full = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP)
            setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
            setOutputFile(recordingFile_full.absolutePath)
            prepare()
            start()
        }

        // The 120 ms delay lets the recorder start first. The null check stops a second start from
        // creating another tick loop, since amplitudeRunnable stays set after the first one.
        Handler(Looper.getMainLooper()).postDelayed({
            if (!isPaused && amplitudeRunnable == null) {
                startMonitoring() }
        }, 120)

        // START_STICKY lets the system restart the service after killing it. The restart calls
        // onStartCommand again, which creates another session record.
        return START_STICKY
    }

    /**
     * Clears the running flag, releases the recorder and ringtone, and drops the heart-rate
     * connection. It saves amplitude and heart-rate samples if any exist, and stopMonitoring then
     * writes the summary and cancels pending ticks.
     */
    override fun onDestroy() {
        setServiceRunning(false)
        super.onDestroy()
        releaseRecorder()
        stopRingtone()
        hrm?.disconnect()

        if (amplitudeSamples_full.isNotEmpty()) {
            val amplitudeFile = File(filesDir, "samples_" + Timestamp_Audiorecord + ".json")
            val amplitudeJson = Gson().toJson(amplitudeSamples_full)
            amplitudeFile.writeText(amplitudeJson)
        }

        // Holds at most one heart-rate sample per 5 ticks, and hr_30 at most one 30-reading
        // average per 10 ticks. Each file is written only when its list is non-empty.
        if (hrSamples5.isNotEmpty()) {
            val hrFile = File(filesDir, "hr_5_${Timestamp_Audiorecord}.json")
            hrFile.writeText(Gson().toJson(hrSamples5))
        }

        if (hrAvg30Samples10.isNotEmpty()) {
            val avgFile = File(filesDir, "hr_30_${Timestamp_Audiorecord}.json")
            avgFile.writeText(Gson().toJson(hrAvg30Samples10))
        }
        // Runs last, so the summary includes everything gathered up to this point.
        stopMonitoring()
    }
    /**
     * Setting the field to null makes a second call do nothing, which matters because this runs
     * both before a restart and in onDestroy.
     */
    private fun releaseRecorder() {
        mediaRecorder_full?.apply {
            stop()
            release()
        }
        mediaRecorder_full = null
    }
    /**
     * Stores the flag under "running" in the "service_state" preferences. apply() writes in the
     * background without blocking the tick.
     */
    private fun setServiceRunning(running: Boolean) {
        val prefs = getSharedPreferences("service_state", MODE_PRIVATE)
        prefs.edit().putBoolean("running", running).apply()
    }
    /**
     * Elapsed-realtime base for the drift-corrected schedule. Unlike wall-clock time it is not
     * affected by clock changes.
     */
    var t0 = 0L


    /**
     * Sets the run flags and t0, then posts the first tick at once. Each tick schedules the next,
     * so the loop stops only when shouldContinue is false or its callbacks are removed.
     */
    private fun startMonitoring() {
        shouldContinue = true
        setServiceRunning(true)
        t0 = SystemClock.elapsedRealtime()

        info_text = getString(R.string.aufnahme_lauft)+"\n"

        amplitudeRunnable = object : Runnable {
            override fun run() {
                // Settings are re-read every second so changes apply during a session.
                // pause_recording and records_length_max are read only here, and alarm_delay only
                // at start.
                val current = post.get_input()
                if (current != null) {
                    threshold = current.threshold
                    Thres_Peak = current.thres_peak
                    ringtoneLength = current.ringtone_length
                    cooldown = current.cooldown
                    isPaused = current.pause_recording
                    durationTres = current.durationTres
                    durationAudio = current.durationAudio
                    pause_alarm = current.pause_alarm
                    ringtoneUri = Uri.parse(current.ringtone_uri)
                    alarm_sound_type = current.alarm_sound_type
                    total_record_limit = current.records_length_max
                    bluetooth_mac = current.bluetooth_mac
                    bluetooth_activity = current.bluetooth_activity
                }
                // The limit is checked against recorded plus paused seconds. stopSelf() ends the
                // service; the system then calls onDestroy(), which stops and releases the
                // recorder, writes the files and removes pending callbacks. This tick ends here and
                // is not rescheduled.
                if (recordingTimeInSeconds+pausedTimeInSeconds > total_record_limit) {
                    // shouldContinue = false blocks the reschedule below. onDestroy follows
                    // asynchronously.
                    stopSelf()
                    shouldContinue = false
                    return }

                // A paused tick skips sampling and the state machine entirely. Only the pause
                // counter and the start delay move forward.
                if (isPaused) {
                    pausedTimeInSeconds++
                    ring_start_delay_actual = recordingTimeInSeconds + ring_start_delay } else {
                    // Without a recorder the tick does nothing but still reschedules itself.
                    mediaRecorder_full?.let { recorder ->
                        Record_Lenght ++
                        val amplitude_full = recorder.maxAmplitude
                        // The mean is taken before this tick's amplitude is added. On an empty
                        // buffer average() is NaN, which toInt() turns into 0, so the first tick
                        // cannot trigger.
                        val averageAmplitude = amplitudeValues.average().toInt()

                        // --- Bluetooth LE Heart Rate handling ---
                        if (bluetooth_activity && bluetooth_mac.isNotEmpty()) {
                            // A changed address tears down the old monitor and connects a new one.
                            // A null monitor with the same address is rebuilt. Otherwise the
                            // connection is left alone.
                            if (currentMac != bluetooth_mac) {
                                // Target changed -> reconnect
                                hrm?.disconnect()
                                hrm = HeartRateMonitor(applicationContext)
                                hrm?.connect(bluetooth_mac)
                                currentMac = bluetooth_mac
                            } else if (hrm == null) {
                                // Same target, but instance missing -> rebuild
                                hrm = HeartRateMonitor(applicationContext)
                                hrm?.connect(bluetooth_mac)
                                currentMac = bluetooth_mac
                            }
                        } else {
                            hrm?.disconnect()
                            hrm = null
                            currentMac = ""
                        }

                        // nimm das neueste HR-Event, Puffer leeren
                        val latestHr = post.BLE_get_it().lastOrNull()
                        // Only the newest buffered reading is used, and clearing afterwards stops
                        // it from being counted again on the next tick.
                        post.BLE_clear_it()

                        if (latestHr != null) {
                            heart_rate = latestHr.heart_rate
                            heart_rate_timestamp = latestHr.heart_rate_timestamp
                            // Only readings from 31 to 199 count toward averages and logs. Others
                            // still update the published heart_rate.
                            if(heart_rate>30 && heart_rate<200) {
                                heart_rate_count++
                                heart_rate_sum += heart_rate
                                heart_rate_avg_total = heart_rate_sum.toDouble() / heart_rate_count.toDouble()

                                // The window holds the last 30 valid readings, not 30 seconds,
                                // because a tick without a new reading adds nothing.
                                hrWindow.addLast(heart_rate)
                                hrWindowSum += heart_rate
                                while (hrWindow.size > HR_WINDOW_SEC) {
                                    val e = hrWindow.removeFirst()
                                    hrWindowSum -= e
                                }
                                if (hrWindow.size >= HR_WINDOW_SEC) {
                                    // Integer division: a window sum of 2190 over 30 readings
                                    // gives 73.
                                    heart_rate_avg_30 = (hrWindowSum / hrWindow.size).toInt()
                                    // The bands overlap. An average of 105 increments both the >99
                                    // and >89 counters, and 55 increments both <70 and <60.
                                    // Nothing is counted until tick 10.
                                    if (recordingTimeInSeconds>HR_LOG_START_SEC) {
                                    if (heart_rate_avg_30 > 99) {
                                        heart_rate_avg_30_count100++
                                    }
                                    if (heart_rate_avg_30 > 89) {
                                        heart_rate_avg_30_count90++
                                    }
                                    if (heart_rate_avg_30 < 70) {
                                        heart_rate_avg_30_count70++
                                    }
                                    if (heart_rate_avg_30 < 60) {
                                        heart_rate_avg_30_count60++
                                    }
                                        // t (Sekunden) loggen, dann und maximal alle 5 Sekunden einen Punkt ablegen
                                        if (recordingTimeInSeconds - lastHrLogSec >= 5) {
                                            // lastHrLogSec starts at -999, so the first qualifying
                                            // tick logs at once. After that, points are at least 5
                                            // ticks apart.
                                            lastHrLogSec = recordingTimeInSeconds
                                            hrSamples5.add(HRSample(recordingTimeInSeconds, heart_rate))
                                        }

                                        // sparsames Logging: max. 1 Eintrag pro 10 s
                                        if (recordingTimeInSeconds - lastHr30LogSec >= 10) {
                                            lastHr30LogSec = recordingTimeInSeconds
                                            hrAvg30Samples10.add(HRSample(recordingTimeInSeconds, heart_rate_avg_30))
                                        }
                                    }
                                }
                            }
                        }

                        // Tick 0 qualifies too, so a sample is taken on the first unpaused tick.
                        if (recordingTimeInSeconds%sample_step==0) {
                            minutes_count += 1
                            average_count += averageAmplitude
                            // Integer mean. Buffer means of 300 and 500 give 800/2 = 400.
                            average_total = average_count / minutes_count
                            amplitudeSamples_full.add(amplitude_full)
                        }



                        var amplitude_full_temp = amplitude_full
                        // While ringing or just after (states 1 to 3) this tick is binned as 1,
                        // which always lands in Peak5. Cooldown (state 4) uses the real amplitude.
                        if (status_main>0 && status_main<4) {
                            amplitude_full_temp=1
                        }


                        if (amplitude_full_temp>Thres_Peak) {
                            ca_average_total += 1
                        } else if (amplitude_full_temp>(Thres_Peak*0.8).toInt()) {
                            Peak10 += 1
                        } else if (amplitude_full_temp>(Thres_Peak*0.5).toInt()) {
                            Peak8 += 1
                        } else {
                            Peak5 += 1
                        }

                        // Zähle die Werte im Puffer über dem Peak-Schwellwert
                        var element_count = amplitudeValues.indices.count { amplitudeValues[it] > Thres_Peak }

                        shouldContinue = true
                        // Becomes negative once the delay has passed; it is shown only while still
                        // positive.
                        val timeRemaining = ring_start_delay_actual - recordingTimeInSeconds
                        if (recordingTimeInSeconds < ring_start_delay_actual) {
                            info_text = getString(R.string.klingelton_wird_eingestellt_in) + " " + timeRemaining + " s"
                        } else {
                            info_text = getString(R.string.aufnahme_lauft) + "."
                        }


                        // All four conditions must hold. With durationAudio 60, durationTres 5,
                        // threshold 600 and Thres_Peak 800, the buffer mean must exceed 600 and at
                        // least six of the last 60 samples must exceed 800.
                        if (status_main==0 && recordingTimeInSeconds>ring_start_delay_actual
                            && averageAmplitude > threshold && element_count > durationTres) {
                                status_main=status_main+1

                                eventCount++
                                average_event += averageAmplitude
                                average_event_total = average_event / eventCount
                                info_text = getString(R.string.amplitude_erreicht_thres)

                                //Wird Event gespeichert
                                val newEvent = Event(
                                    id = eventCount,
                                    timestamp = System.currentTimeMillis(),
                                    average = averageAmplitude,
                                    duration = Record_Lenght
                                )
                                eventList.add(newEvent)

                                // duration is the number of unpaused ticks since the previous
                                // event, or since the start.
                                Record_Lenght=0

                                // Reads without an existence check and relies on onStartCommand
                                // having created the file for this session.
                                val statsFile = File(filesDir, "record_stats.json")
                                val gson = Gson()

                                val existingData = statsFile.readText()
                                val itemType = object : TypeToken<MutableList<AudioRecord>>() {}.type
                                val parsedList = gson.fromJson<MutableList<AudioRecord>>(existingData, itemType) ?: mutableListOf()


                                // Index 0 is this session's record, since onStartCommand prepended
                                // it.
                                val lastRecord=parsedList.firstOrNull()

                                if (lastRecord != null) {
                                    lastRecord.events.add(newEvent)
                                    lastRecord.stats_AV_Total=average_total
                                    lastRecord.stats_AV_Event=average_event_total
                                    lastRecord.stats_AV_Cooldown=average_cooldown
                                    lastRecord.stats_Events=eventCount
                                    lastRecord.stats_Eff=0.0f
                                    lastRecord.stats_Peak=ca_average_total
                                    lastRecord.stats_Peak5=Peak5
                                    lastRecord.stats_Peak8=Peak8
                                    lastRecord.stats_Peak10=Peak10}

                                statsFile.writeText(gson.toJson(parsedList))
                                // The published PostData shows 0 peaks on the event tick.
                                element_count = 0
                            } else if (status_main==1) {
                                // Each tick decrements ring_run and restarts the ringtone if it
                                // has finished, unless pause_alarm is set. ringCount adds up all
                                // ringing seconds. With ringtoneLength 5 there are five ringing
                                // ticks, and the sixth stops the sound and moves to state 2.
                                if (ring_run > 0 && isMonitoring == 1) {
                                    ring_run = ring_run - 1
                                    info_text = getString(R.string.es_klingelt)+" "+ring_run+" s "+ getString(R.string.total)+": "+ringCount+ " s"
                                    val alarm_run = ringtonePlayer
                                    if ( (alarm_run==null ||alarm_run.isPlaying==false) && !pause_alarm) {
                                        playRingtone()
                                        isAlarmRunning = true
                                    }
                                    ringCount +=1

                                } else {
                                    ring_run = ringtoneLength
                                    stopRingtone()
                                    isAlarmRunning = false
                                    status_main=status_main+1
                                }
                            } else if (status_main==2) {
                                status_main=status_main+1
                                info_text = "Ringtone ended..."
                                isAlarmRunning = false
                                // Loaded here so the state-4 countdown starts from the current
                                // cooldown setting.
                                cooldown_run = cooldown
                            } else if (status_main==3) {
                                status_main=status_main+1
                                info_text = "Going into Cooldown..."
                            } else if (status_main==4){
                                // With cooldown 60 there are 59 accumulating ticks, and the 60th
                                // returns to listening. average_cooldown is an integer mean of raw
                                // amplitudes over every cooldown so far.
                                cooldown_run-=1
                                info_text = getString(R.string.cooldown_alarm)+": "+cooldown_run
                                if (cooldown_run>0) {
                                    cooldown_total+=amplitude_full
                                    cooldown_count+=1
                                    average_cooldown=cooldown_total/cooldown_count
                                } else {
                                    status_main=0
                                }
                            } else
                                status_main=0




                        // A full snapshot is handed to post.put_it on every unpaused tick,
                        // whatever the state.
                        val data = PostData(recordingTimeInSeconds, amplitude_full, averageAmplitude,
                            average_total, average_cooldown,element_count, ca_average_total, average_event_total, info_text,eventCount,Peak5,Peak8,Peak10,heart_rate ,heart_rate_timestamp,heart_rate_avg_30,heart_rate_avg_total,heart_rate_avg_30_count90, heart_rate_avg_30_count100, heart_rate_avg_30_count70,heart_rate_avg_30_count60,heart_rate_count)
                        post.put_it(data)
                        // Trimming to durationAudio minus 1 before adding keeps the buffer at
                        // durationAudio or fewer. A loop is needed because a smaller setting can
                        // drop several old entries in one tick.
                        while (amplitudeValues.size >= durationAudio) {
                            amplitudeValues.removeAt(0) }
                        if (isAlarmRunning) {
                            amplitudeValues.add(1)
                        }
                        else {
                            amplitudeValues.add(amplitude_full)
                        }
                    }
                }
                // Each tick aims at t0 + (counter + 1) seconds. With t0 1000, counter 9 and now
                // 10300, the target is 11000 and the delay 700 ms. A late tick waits 500 ms, and
                // no delay exceeds 1000 ms.
                if (shouldContinue) {
                    // Drift-korrigiertes Scheduling: nächster Tick bei (recordingTimeInSeconds+1)*1000 ms
                    val now = SystemClock.elapsedRealtime()
                    val target = t0 + (recordingTimeInSeconds + 1) * 1000L
                    var delay = target - now
                    if (delay < 0) delay = 500L // kleine Aufholphase
                    val clamped = if (delay > 1000L) 1000L else delay

                    recordingTimeInSeconds++
                    handler.postDelayed(this, clamped)
                }
            }
        }
        handler.post(amplitudeRunnable!!)

        // Set before the first posted tick runs, because that tick runs on this same main thread
        // only after this method returns.
        isMonitoring = 1
    }

    /**
     * Overwrites the head record's events with the in-memory eventList and stores settings and
     * totals. If parsing fails, an empty list is written back.
     */
    private fun stopMonitoring() {
        setServiceRunning(false)
        if (amplitudeSamples_full.isNotEmpty()) {
            val amplitudeFile = File(filesDir, "samples_" + Timestamp_Audiorecord + ".json")
            val amplitudeJson = Gson().toJson(amplitudeSamples_full)
            amplitudeFile.writeText(amplitudeJson)
        }
        val statsFile = File(filesDir, "record_stats.json")
        val gson = Gson()

        val fileData = statsFile.readText()
        val type = object : TypeToken<MutableList<AudioRecord>>() {}.type

        val parsedList: MutableList<AudioRecord> = try {
            gson.fromJson(fileData, type) ?: mutableListOf()
        } catch (e: Exception) {
            mutableListOf()
        }
        val lastRecord = parsedList.firstOrNull()

        if(lastRecord!=null) {

            lastRecord.events.clear()
            lastRecord.events.addAll(eventList)
            lastRecord.record_Len = recordingTimeInSeconds

            lastRecord.setting_Q_Threshold = threshold
            lastRecord.setting_Q_Len = durationAudio

            lastRecord.setting_Peak_Threshold = Thres_Peak
            lastRecord.setting_Peak_Len = durationTres

            lastRecord.setting_Ring_Len = ringtoneLength

            lastRecord.setting_Cooldown_Len=cooldown

            lastRecord.stats_AV_Total=average_total
            lastRecord.stats_AV_Event=average_event_total
            lastRecord.stats_AV_Cooldown=average_cooldown
            lastRecord.stats_Events=eventCount
            lastRecord.stats_Eff=0.0f
            lastRecord.stats_Peak=ca_average_total
            lastRecord.stats_Peak5=Peak5
            lastRecord.stats_Peak8=Peak8
            lastRecord.stats_Peak10=Peak10
            lastRecord.heart_rate_avg_total=heart_rate_avg_total
            lastRecord.heart_rate_avg_30_count90=heart_rate_avg_30_count90
            lastRecord.heart_rate_avg_30_count100=heart_rate_avg_30_count100
            lastRecord.heart_rate_avg_30_count70=heart_rate_avg_30_count70
            lastRecord.heart_rate_avg_30_count60=heart_rate_avg_30_count60
            lastRecord.heart_rate_timestamp=heart_rate_timestamp
            lastRecord.heart_rate_count=heart_rate_count
        }
        statsFile.writeText(gson.toJson(parsedList))

        // Removing the pending tick ends the loop. Afterwards amplitudeRunnable stays non-null.
        amplitudeRunnable?.let { handler.removeCallbacks(it) }
    }
    /**
     * Returning null means clients can only start the service, not bind to it.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    // BLE HR
    private var hrm: HeartRateMonitor? = null
    private var hrConnected: Boolean = false

    private var heart_rate :Int= 0
    private var heart_rate_timestamp :Long= 0
    /**
     * Stays 0 until 30 valid readings have been collected.
     */
    var heart_rate_avg_30 :Int= 0

    val HR_WINDOW_SEC = 30
    val hrWindow = ArrayDeque<Int>()
    var hrWindowSum = 0L

    private var heart_rate_sum: Long= 0
    private var heart_rate_avg_total :Double= 0.0
    private var heart_rate_count :Int= 0

    var heart_rate_avg_30_count100 :Int= 0
    var heart_rate_avg_30_count90 :Int= 0
    var heart_rate_avg_30_count70 :Int= 0
    var heart_rate_avg_30_count60 :Int= 0

    private var bluetooth_mac: String = ""
    private var currentMac:String =""

    /**
     * Heart-rate band counters and sample logs wait until the tick counter exceeds this value.
     */
    private val HR_LOG_START_SEC = 9
    private var lastHrLogSec = -999
    private var lastHr30LogSec = -999

    private val hrSamples5 = mutableListOf<HRSample>()
    private val hrAvg30Samples10 = mutableListOf<HRSample>()

    /**
     * Gson writes each sample as an object with fields t and hr. t is the tick counter, which also
     * advances while paused.
     */
    data class HRSample(val t: Int, val hr: Int) // t = Sekunden seit Start
}
