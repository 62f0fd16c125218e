package com.valdetix.dormivox

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/**
 * Starts the app (README: mvn test -Dtest=StartApp): grants what it asks for, creates the real
 * MainActivity under Robolectric and prints what the screen then shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val activity = startedActivity()
        idle()

        println("== Fenster ==")
        texts(activity.window.decorView).forEach(::println)
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            println("== Dialog ==")
            texts(dialog.window!!.decorView).forEach(::println)
        }
    }
}
