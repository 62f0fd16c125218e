/*
 * Applies a chosen Bluetooth device name to the activity, updates its status labels and stop
 * button, then saves the settings.
 */
package com.valdetix.dormivox

import android.widget.Button

class BluetoothDeviceSelected(private val activity: MainActivity, private val layoutBluetoothStop: Button) : Function1<String, Unit> {
    override fun invoke(name: String) {

        activity.bluetooth_device=name
        activity.bluetooth_activity=true
        activity.layout_bluetooth_device.setText("Device: "+name)
        activity.layout_bluetooth_main.setText("Bluetooth Status: Active")
        layoutBluetoothStop.setText("stop")
        // Called only after the device fields are set, so the saved settings include the new
        // device and the active flag.
        activity.sendSettings_Post_Prefs()
    }
}
