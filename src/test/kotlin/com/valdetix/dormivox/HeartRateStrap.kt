/*
 * Plays a heart-rate strap on top of the GATT connection the app already opened to a device, so it
 * must be created after that connection exists. The constructor registers a discoverable service
 * whose notifying measurement characteristic has a descriptor, for the app's service discovery to
 * find. connect() and notify() call the app's own GATT callback directly. uuid widens each 16-bit
 * id onto the Bluetooth base UUID.
 */
package com.valdetix.dormivox

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/** A heart-rate strap on Robolectric's GATT shadow, for the connection the app opened to it. */
class HeartRateStrap(device: BluetoothDevice) {
    val gatt: BluetoothGatt = shadowOf(device).bluetoothGatts.last()
    val measurement = BluetoothGattCharacteristic(uuid("2a37"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0)
    val callback = shadowOf(gatt).gattCallback

    init {
        measurement.addDescriptor(BluetoothGattDescriptor(uuid("2902"), 0))
        val service = BluetoothGattService(uuid("180d"), BluetoothGattService.SERVICE_TYPE_PRIMARY)
        service.addCharacteristic(measurement)
        shadowOf(gatt).addDiscoverableService(service)
    }

    fun connect() = callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_CONNECTED)

    @Suppress("DEPRECATION")
    fun notify(value: ByteArray) {
        measurement.value = value
        callback.onCharacteristicChanged(gatt, measurement)
    }

    private fun uuid(short: String) = UUID.fromString("0000$short-0000-1000-8000-00805f9b34fb")
}
