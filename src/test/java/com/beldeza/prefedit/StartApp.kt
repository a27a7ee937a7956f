/*
 * Runs as a single Robolectric test that builds the chosen activity, lets the main looper run for
 * three seconds, and then prints what is visible.
 */
package com.beldeza.prefedit

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The start command (see README): launches an activity of the manifest as Android does, MainActivity
 * unless -Dactivity names another, with the extras of -Dextras given as `am start` takes them
 * (--es key value, --ei key number), and prints the texts its screen and an open dialog show.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val name = System.getProperty("activity", ".activities.MainActivity")
        // A name starting with a dot is resolved against the app's package.
        val intent = Intent().setComponent(ComponentName(app.packageName, if (name.startsWith(".")) app.packageName + name else name))
        // Extras are space-separated triples, so values cannot contain spaces. An --ei value goes
        // through toInt and throws on non-numbers, and a trailing group of fewer than three words
        // fails the destructuring.
        System.getProperty("extras", "").split(" ").filter { it.isNotEmpty() }.chunked(3).forEach { (kind, key, value) ->
            if (kind == "--ei") intent.putExtra(key, value.toInt()) else intent.putExtra(key, value)
        }
        // asSubclass throws ClassCastException when the named class is not an Activity.
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(android.app.Activity::class.java), intent).setup().get()
        val end = System.currentTimeMillis() + 3000
        // Idling repeatedly with short sleeps lets work posted from other threads run before the
        // screen is read.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        println("=== ${intent.component!!.className} shows:")
        texts(activity.window.decorView).forEach { println(it) }
        // A dialog is printed only while it is still showing.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
            println("=== and a dialog:")
            texts(dialog.window!!.decorView).forEach { println(it) }
        }
    }
}
