/*
 * Robolectric test helpers that treat this machine's file system as the device's. A package is
 * registered with the shadow package manager, and its preference XML is written to and parsed back
 * from shared_prefs. removeTestFiles deletes these files and the package's backups, which
 * otherwise stay on disk between tests. waitFor pumps the main looper until background work is
 * done, and the remaining helpers read dialogs and RecyclerView rows.
 */
package com.beldeza.prefedit

import android.app.Dialog
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beldeza.prefedit.core.PreferenceXMLParser
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The package whose preference files the tests write on this machine, which plays the rooted device. */
const val TEST_PACKAGE = "com.example.prefsample"
const val TEST_APP = "Pref Sample"
val prefsFolder = File("/data/data/$TEST_PACKAGE/shared_prefs")

/**
 * The label goes in nonLocalizedLabel, so no string resource is needed, and updated becomes
 * lastUpdateTime.
 */
fun installTestApp(pkg: String = TEST_PACKAGE, label: String = TEST_APP, updated: Long = 0) {
    val context = RuntimeEnvironment.getApplication()
    shadowOf(context.packageManager).installPackage(PackageInfo().apply {
        packageName = pkg
        lastUpdateTime = updated
        applicationInfo = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
    })
    shadowOf(context.packageManager).setApplicationIcon(pkg, ColorDrawable(Color.RED))
}

/**
 * mkdirs creates the missing folders first, and an existing file is overwritten.
 */
fun writePrefFile(name: String, xml: String) = File(prefsFolder, name).apply { parentFile!!.mkdirs(); writeText(xml) }

/** Where BackupRestoreManager keeps the test package's backups (Robolectric's external storage). */
val backupFolder get() = File(Environment.getExternalStorageDirectory(), "PrefEdit/$TEST_PACKAGE")

/** The entries of the test package's preference file [name] as it is on disk. */
fun prefFileEntries(name: String) = PreferenceXMLParser.parsePrefFile(File(prefsFolder, name).readText())

fun removeTestFiles() {
    File("/data/data/$TEST_PACKAGE").deleteRecursively()
    backupFolder.deleteRecursively()
}

/** Runs the main looper until [done] holds; background work (IO coroutines, the shell) runs meanwhile. */
fun waitFor(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10000
    while (true) {
        // Runs the tasks posted to the paused main looper, such as the ad stubs' callbacks, before
        // done is checked.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        // Throws IllegalStateException once 10 seconds of wall time have passed.
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

fun <T : View> Dialog.view(id: Int): T = findViewById(id)

/** Texts of the visible text views under [view], in layout order. */
fun texts(view: View): List<String> = when {
    // A hidden or gone view drops its whole subtree, visible children included.
    view.visibility != View.VISIBLE -> listOf()
    // Buttons and edit texts count too, and an empty text adds nothing.
    view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> listOf()
}

/** Lays out [recycler] and returns its row at [position]. */
fun row(recycler: RecyclerView, position: Int): View {
    recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    recycler.layout(0, 0, 1080, 1920)
    // Without the layout above no holder exists, and the !! throws for a row that falls outside
    // the 1920-pixel height.
    return recycler.findViewHolderForAdapterPosition(position)!!.itemView
}
