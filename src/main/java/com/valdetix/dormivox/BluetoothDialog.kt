/*
 * Shows a dialog that scans for Bluetooth LE devices for 12 seconds and lists each device once.
 * Tapping a device saves its name and address to the "settings" preferences, then passes its name
 * to the caller. The top-level fields are shared by showBluetoothDialog, which creates them, and
 * startScan, which fills them. A scan starts when the dialog is shown or when the rescan button is
 * pressed.
 */
package com.valdetix.dormivox

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

private val bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()

/**
 * Kept parallel to the adapter rows: entry i is the device shown in row i, so the item click can
 * index by position.
 */
private val devices = mutableListOf<BluetoothDevice>()

/**
 * lateinit: startScan must not run before showBluetoothDialog assigns this, and both of its
 * callers are wired up after that assignment.
 */
private lateinit var adapter: ArrayAdapter<String>

private var progressBar: ProgressBar? = null

private var btnRescan: Button? = null

fun MainActivity.showBluetoothDialog(onSelected: (String) -> Unit) {

    val builder = AlertDialog.Builder(this)
    val inflater = LayoutInflater.from(this)
    val view = inflater.inflate(R.layout.dialog_bluetooth_devices, null)

    val listView = view.findViewById<ListView>(R.id.deviceListView)
    progressBar = view.findViewById(R.id.progressBarScan)
    btnRescan   = view.findViewById(R.id.btnRescan)
    btnRescan?.setOnClickListener { startScan() }

    adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, mutableListOf())
    listView.adapter = adapter

    val dialog = builder
        .setTitle("Bluetooth-Geräte")
        .setView(view)
        .setPositiveButton("Schließen", null)
        .create()

    listView.setOnItemClickListener { _, _, position, _ ->
        val device = devices[position]
        Toast.makeText(this, "Verbinde mit ${device.name ?: "Unbekannt"}", Toast.LENGTH_SHORT).show()

        // Speicherung: Verbundenes Gerät merken
        val prefs = getSharedPreferences("settings", Context.MODE_PRIVATE)
        prefs.edit().putBoolean("bluetooth_activity", true).apply()
        prefs.edit().putString("bluetooth_device", device.name).apply()
        prefs.edit().putString("bluetooth_mac", device.address).apply()

        // The caller gets the fallback "Unknown", while the toast above shows "Unbekannt".
        onSelected(device.name ?: "Unknown")

    }

    // Der Scan startet beim Öffnen des Dialogs.
    dialog.setOnShowListener {
        startScan()
    }

    dialog.show()
}

private fun startScan()
{
    // With no adapter or no LE scanner, this returns before clearing the list or showing progress.
    val scanner = bluetoothAdapter?.bluetoothLeScanner ?: return

    val callback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            val device = result.device ?: return
            val rssi = result.rssi

            // A device reports many results, but only its first adds a row, so the RSSI shown
            // comes from that first sighting.
            if (devices.any { it.address == device.address }) return
            devices.add(device)

            val name = device.name ?: "Unbekannt"
            adapter.add("$name\n${device.address}  RSSI: $rssi dBm")
            adapter.notifyDataSetChanged()
        }
    }

    // Both are cleared together so that devices and adapter rows stay the same length.
    devices.clear()
    adapter.clear()
    adapter.notifyDataSetChanged()

    progressBar?.visibility = View.VISIBLE
    scanner.startScan(callback)

    // Scan nach 12 Sekunden automatisch stoppen
    Handler(Looper.getMainLooper()).postDelayed({
        // Passing the same callback object is how stopScan identifies the scan started above.
        scanner.stopScan(callback)
        progressBar?.visibility = View.GONE
    }, 12000)
}
