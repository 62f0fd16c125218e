/*
 * Tests HeartRateMonitor and the Bluetooth device dialog against Robolectric's Bluetooth shadows.
 * strapOf lets the monitor open a GATT connection to a MAC and then wraps that connection in a
 * HeartRateStrap. The strap's connect() reports the link as up, so the monitor discovers services
 * and subscribes. Readings come from the BLE post queue, which the monitor fills on a notification
 * and then once per second with the last value until the link goes down. The dialog test feeds
 * scan results through the captured scan callback and checks the listing, the stored preferences
 * and a rescan.
 */
package com.valdetix.dormivox

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.le.ScanResult
import android.content.Context
import android.widget.Button
import android.widget.ListView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class BluetoothTest {

    private val activity = startedActivity()
    private val adapter = BluetoothAdapter.getDefaultAdapter()

    private fun readings() = post.BLE_get_it().map { it.heart_rate }

    /**
     * The monitor must connect first, because HeartRateStrap takes the last GATT connection
     * already opened to the device.
     */
    private fun strapOf(mac: String, monitor: HeartRateMonitor = HeartRateMonitor(activity)): HeartRateStrap {
        monitor.connect(mac)
        return HeartRateStrap(adapter.getRemoteDevice(mac)).apply { connect() }
    }

    @Test
    fun heart_rate_monitor_subscribes_parses_8_and_16_bit_and_posts_each_second_until_disconnected() {
        post.BLE_clear_it()
        val strap = strapOf("00:11:22:33:AA:01")
        // The enable value written to the descriptor shows that the monitor subscribed to
        // notifications.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, shadowOf(strap.gatt).latestWrittenBytes)
        strap.notify(byteArrayOf(0, 72))
        idle()
        seconds(2)
        // One reading on the notification and one per passed second, all repeating 72.
        assertEquals(listOf(72, 72, 72), readings())

        strap.callback.onConnectionStateChange(strap.gatt, BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_DISCONNECTED)
        // Cleared after the disconnect, so only readings posted later count.
        post.BLE_clear_it()
        seconds(3)
        assertEquals(emptyList<Int>(), readings())
        // A disconnect also closes the GATT connection.
        assertTrue(shadowOf(strap.gatt).isClosed)

        // 16 bit, little endian: 0x012C
        strapOf("00:11:22:33:AA:02").notify(byteArrayOf(1, 0x2C, 0x01))
        idle()
        assertEquals(listOf(300), readings())
    }

    @Test
    fun the_heart_rate_loop_ends_with_disconnect_and_with_a_lost_link() {
        val monitor = HeartRateMonitor(activity)
        strapOf("00:11:22:33:AA:03", monitor).notify(byteArrayOf(0, 72))
        idle()
        // An explicit disconnect stops the per-second loop just as a dropped link does.
        monitor.disconnect()
        post.BLE_clear_it()
        seconds(3)
        assertEquals(emptyList<Int>(), readings())

        // the strap out of range: the link drops with a timeout status
        val strap = strapOf("00:11:22:33:AA:04")
        strap.notify(byteArrayOf(0, 80))
        idle()
        strap.callback.onConnectionStateChange(strap.gatt, 8, BluetoothGatt.STATE_DISCONNECTED)
        post.BLE_clear_it()
        seconds(3)
        assertEquals(emptyList<Int>(), readings())
    }

    @Test
    fun bluetooth_dialog_lists_scanned_devices_once_stores_a_tapped_one_and_rescans() {
        // The adapter has to be on for the dialog to scan.
        adapter.enable()
        val strap = ShadowBluetoothDevice.newInstance("00:11:22:33:AA:BB").also { shadowOf(it).setName("Gurt") }
        val other = ShadowBluetoothDevice.newInstance("00:11:22:33:CC:DD")
        val selected = mutableListOf<String>()
        activity.showBluetoothDialog { selected += it }
        idle()
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        val scan = scanner.scanCallbacks.single()
        // The same device is reported twice and another device once.
        for (device in listOf(strap, strap, other)) scan.onScanResult(0, ScanResult(device, null, -60, 0))

        val dialog = ShadowDialog.getLatestDialog()
        val list = dialog.findViewById<ListView>(R.id.deviceListView)
        // The repeated device is listed once, and a device without a name is shown as Unbekannt.
        // Each line carries the address and the RSSI.
        assertEquals(listOf("Gurt\n00:11:22:33:AA:BB  RSSI: -60 dBm", "Unbekannt\n00:11:22:33:CC:DD  RSSI: -60 dBm"),
            (0 until list.adapter.count).map { list.adapter.getItem(it) })

        shadowOf(list).performItemClick(0)
        // Tapping a row passes the device name to the dialog's callback.
        assertEquals(listOf("Gurt"), selected)
        val prefs = activity.getSharedPreferences("settings", Context.MODE_PRIVATE)
        // The tap also stores the name and MAC and turns bluetooth_activity on in the settings
        // preferences.
        assertEquals(listOf<Any?>(true, "Gurt", "00:11:22:33:AA:BB"),
            listOf(prefs.getBoolean("bluetooth_activity", false), prefs.getString("bluetooth_device", ""), prefs.getString("bluetooth_mac", "")))

        dialog.findViewById<Button>(R.id.btnRescan).performClick()
        assertEquals(0, list.adapter.count)
        // Rescan empties the list and starts another scan; the count of 2 includes the first scan.
        assertEquals(2, scanner.activeScans.size)
    }
}
