/*
 * Connects to one Bluetooth LE device by address, subscribes to its heart rate measurement
 * notifications and forwards the latest value to post.BLE_put_it once per second. The GATT
 * callback discovers services once the link is up and then calls startMonitoring to enable
 * notifications. Each parsed notification updates heart_rate and calls startOrResetLoop, which
 * runs the loop on the main thread. The loop ends five minutes after the first value, or earlier
 * when stopLoop runs. A disconnect, a dropped link or any failed connection status stops the loop
 * and closes the GATT handle.
 */
package com.valdetix.dormivox

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.widget.Toast

import java.util.UUID

class HeartRateMonitor(private val context: Context) {

    private val HEART_RATE_SERVICE_UUID = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb") // Standard Herzfrequenz-Dienst
    private val HEART_RATE_MEASUREMENT_UUID = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb") // Standard Charakteristik für Herzfrequenz
    private var bluetoothGatt: BluetoothGatt? = null

    /**
     * Latest beats per minute, read by the loop on each tick; it stays 0 until the first
     * notification.
     */
    private var heart_rate : Int = 0

    fun connect(address: String) {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

        bluetoothAdapter?.let {
            val device = it.getRemoteDevice(address)
            bluetoothGatt = device.connectGatt(context, false, object : BluetoothGattCallback() {

                // Verbindungszustand
                override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        if (newState == BluetoothGatt.STATE_CONNECTED) {
                            Handler(Looper.getMainLooper()).post {
                                Toast.makeText(context, "Verbunden – Services werden gesucht...", Toast.LENGTH_SHORT).show()
                            }
                            gatt.discoverServices() // Services suchen
                        }
                        if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                            stopLoop()
                            bluetoothGatt?.close()
                            bluetoothGatt = null
                        }
                    } else {
                        // Any non-success status stops the loop and closes this gatt, whatever
                        // newState is.
                        stopLoop()
                        gatt.close()
                        bluetoothGatt = null
                    }
                }


                // Services gefunden
                override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        startMonitoring(gatt) // Herzfrequenz abonnieren
                    }
                }

                // Datenaktualisierung
                override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {

                    // Werte in den ersten 1000ms nach Start der Schleife werden übersprungen
                    val now = System.currentTimeMillis()
                    // Once a loop starts at time t, values before t+1000 are dropped; after the
                    // loop stops, the old start no longer blocks anything.
                    if (now < loopStartMs + 1000) return

                    if (characteristic.uuid == HEART_RATE_MEASUREMENT_UUID) {
                        val data = characteristic.value ?: return
                        // Bit 0 of the flags byte selects the format: [0x00, 0x48] gives 72, and
                        // [0x01, 0x2C, 0x01] reads little-endian as 0x012C = 300.
                        val flag = data[0].toInt()
                        val format = flag and 0x01
                        val heart_rate = if (format == 0) {
                            // 8-Bit-Format
                            data[1].toInt() and 0xFF
                        } else {
                            // 16-Bit-Format
                            (data[2].toInt() and 0xFF shl 8) or (data[1].toInt() and 0xFF)
                        }
                        // The local heart_rate shadows this field, so the field is set through the
                        // outer class reference.
                        this@HeartRateMonitor.heart_rate = heart_rate

                        startOrResetLoop()
                    }
                }
            })
        }
    }

    private val handler = Handler(Looper.getMainLooper())
    private var loopRunning = false
    /**
     * This starts 1111 ms in the past, so the 1000 ms skip in onCharacteristicChanged does not
     * drop the first notification.
     */
    private var loopStartMs = System.currentTimeMillis() - 1111

    private val loop = object : Runnable {
        override fun run() {
            if (!loopRunning) return
            val now = System.currentTimeMillis()
            // The limit of 5 * 60_000 = 300000 ms is counted from the first value, not from the
            // latest one.
            if (now - loopStartMs > 5 * 60_000L) {
                stopLoop()
                return
            }
            // This sends the last known heart_rate on every tick, even when no new notification
            // has arrived.
            post.BLE_put_it(PostDataBLE(heart_rate, now))
            handler.postDelayed(this, 1000)
        }
    }

    private fun startOrResetLoop() {
        // Because loopStartMs is set only when the loop is idle, later notifications restart the
        // one-second schedule but not the five-minute limit.
        if (!loopRunning) {
            loopRunning = true
            loopStartMs = System.currentTimeMillis() // ← Startzeit nur beim ersten Value
        }
        // Removing before posting keeps one pending run, so each notification sends at once and
        // the next tick follows 1000 ms later.
        handler.removeCallbacks(loop)
        handler.post(loop)
    }

    private fun stopLoop() {
        loopRunning = false
        handler.removeCallbacks(loop)
    }

    // Herzfrequenz-Überwachung starten
    fun startMonitoring(gatt: BluetoothGatt) {
        val CCCD_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

        // If the service, characteristic or descriptor is missing, this returns without a write,
        // so no notifications arrive and the loop never starts.
        val service = gatt.getService(HEART_RATE_SERVICE_UUID) ?: return
        val characteristic = service.getCharacteristic(HEART_RATE_MEASUREMENT_UUID) ?: return

        // Benachrichtigungen aktivieren
        gatt.setCharacteristicNotification(characteristic, true)

        val descriptor = characteristic.getDescriptor(CCCD_UUID) ?: return
        // Notifications need both the local setCharacteristicNotification call and
        // ENABLE_NOTIFICATION_VALUE written to the device's descriptor; API 33 added a
        // writeDescriptor overload that takes the value directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // API 33+
            gatt.writeDescriptor(descriptor, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)
        } else {
            @Suppress("DEPRECATION")
            descriptor.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            gatt.writeDescriptor(descriptor)
        }
    }

    // Verbindung trennen
    fun disconnect() {
        stopLoop()
        bluetoothGatt?.disconnect()
        bluetoothGatt?.close()
        bluetoothGatt = null
    }
}
