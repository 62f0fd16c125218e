package com.valdetix.dormivox

import android.Manifest
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** The app started as a user with all permissions starts it: behind the expiry check. */
fun startedActivity(): MainActivity {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.RECORD_AUDIO, Manifest.permission.FOREGROUND_SERVICE_MICROPHONE,
        Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Lets the main looper's clock run on by n seconds. */
fun seconds(n: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n))

/** record_stats.json as the service writes it, newest first. */
fun writeRecords(context: Context, vararg records: AudioRecord) =
    File(context.filesDir, "record_stats.json").writeText(Gson().toJson(records.toList()))

fun readRecordIds(context: Context): List<Long> =
    Gson().fromJson(File(context.filesDir, "record_stats.json").readText(), Array<AudioRecord>::class.java).map { it.id }

/** The recording and the sample, hr_5_ and hr_30_ files of one record. */
fun recordFiles(context: Context, id: Long): List<File> = listOf(
    File(context.getExternalFilesDir(android.os.Environment.DIRECTORY_MUSIC), "recording_full$id.3gp"),
    File(context.filesDir, "samples_$id.json"),
    File(context.filesDir, "hr_5_$id.json"),
    File(context.filesDir, "hr_30_$id.json"))

fun texts(view: View): List<String> = when (view) {
    is TextView -> if (view.isShown && view.text.isNotEmpty()) listOf(view.text.toString()) else emptyList()
    is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

fun latestDialogText(): String = texts(ShadowDialog.getLatestDialog().window!!.decorView).joinToString("\n")

const val DAY = 24L * 60 * 60 * 1000
