/*
 * Starts MainActivity without granting permissions beforehand, so the app asks for them itself,
 * and answers that request with one result for every permission. A denial ends in a toast and the
 * activity finishing. A full grant builds the main layout and toolbar and then shows the expiry
 * dialog, whose OK button finishes the activity.
 */
package com.valdetix.dormivox

import android.content.pm.PackageManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {

    /** Answers the app's own permission request with the given result for every permission. */
    private fun startAnswering(result: Int): MainActivity {
        // Unlike startedActivity, nothing is granted here, so the app makes the request.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val request = shadowOf(activity).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(android.Manifest.permission.RECORD_AUDIO))
        assertTrue(request.requestedPermissions.contains(android.Manifest.permission.BLUETOOTH_SCAN))
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { result })
        // Runs the work posted while handling the result.
        idle()
        return activity
    }

    @Test
    fun a_denied_permission_shows_the_toast_and_finishes() {
        val activity = startAnswering(PackageManager.PERMISSION_DENIED)
        assertEquals("App benötigt Mikrofonrechte und Bluutröt", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun all_granted_shows_main_layout_toolbar_and_the_expiry_dialog_whose_ok_finishes() {
        val activity = startAnswering(PackageManager.PERMISSION_GRANTED)
        assertNotNull(activity.findViewById(R.id.mainLayout))
        assertNotNull(activity.supportActionBar)
        assertFalse(activity.isFinishing)

        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("App abgelaufen", shadowOf(dialog).title)
        // Confirming the expiry dialog closes the app.
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(activity.isFinishing)
    }
}
