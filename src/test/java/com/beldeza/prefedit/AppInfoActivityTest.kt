/*
 * Robolectric tests of the app details screen. Before each test, a fake package with two
 * activities, one service and a launcher entry is installed, and each test starts the screen for
 * it with the package and name extras. The tests check the header and the component action rows
 * and where their taps lead, the size cards that depend on usage access, and the companion prompt,
 * whose dismissal is kept per prompt in the default shared preferences.
 */
package com.beldeza.prefedit

import android.app.Activity
import android.app.AppOpsManager
import android.app.usage.StorageStats
import android.app.usage.StorageStatsManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Process
import android.os.storage.StorageManager
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.preference.PreferenceManager
import com.beldeza.prefedit.activities.AppInfoActivity
import com.beldeza.prefedit.activities.ListPickerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppInfoActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val main = ComponentName(TEST_PACKAGE, "$TEST_PACKAGE.Main")

    @Before
    fun setUp() {
        // storageUuid matches the volume under which the size test registers its stats.
        val applicationInfo = ApplicationInfo().apply { packageName = TEST_PACKAGE; storageUuid = StorageManager.UUID_DEFAULT }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = TEST_PACKAGE
            this.applicationInfo = applicationInfo
            // Two activities and one service give the counts 2 Activities and 1 Service; with no
            // receivers or providers, those rows read 0.
            activities = arrayOf(main.className, "$TEST_PACKAGE.Settings").map { ActivityInfo().apply { name = it; packageName = TEST_PACKAGE; this.applicationInfo = applicationInfo } }.toTypedArray()
            services = arrayOf(ServiceInfo().apply { name = "$TEST_PACKAGE.Sync"; packageName = TEST_PACKAGE; this.applicationInfo = applicationInfo })
        })
        // This launcher match for the package is what the Launch action starts.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(TEST_PACKAGE),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { name = main.className; packageName = TEST_PACKAGE } })
    }

    private fun start(): AppInfoActivity {
        val intent = Intent(app, AppInfoActivity::class.java).putExtra("app_package_name", TEST_PACKAGE).putExtra("app_name", TEST_APP)
        return Robolectric.buildActivity(AppInfoActivity::class.java, intent).setup().get()
    }

    /**
     * Picks the row whose texts are exactly the given text; first throws if no row matches.
     */
    private fun action(activity: Activity, text: String) =
        (activity.findViewById<ViewGroup>(R.id.actions)).let { actions -> (0 until actions.childCount).map { actions.getChildAt(it) }.first { texts(it) == listOf(text) } }

    /**
     * The mode is set for the test process's own uid and package, since the screen checks usage
     * access for itself.
     */
    private fun setUsageAccess(mode: Int) =
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, mode)

    @Test
    fun showsTheAppAndOffersItsComponentsAndLaunch() {
        val activity = start()
        assertEquals(TEST_APP, activity.binding.toolbarLayout.title.toString())
        assertEquals(TEST_PACKAGE, activity.binding.detailsTextView.text.toString())
        assertEquals(listOf("Launch", "2 Activities", "1 Service", "0 Receivers", "0 Providers"), texts(activity.findViewById(R.id.actions)))

        action(activity, "2 Activities").performClick()
        val picker = shadowOf(activity).nextStartedActivity
        assertEquals(ListPickerActivity::class.java.name, picker.component!!.className)
        // Type 4 is the given-list picker, which ListPickerActivityTest exercises.
        assertEquals(4, picker.getIntExtra("picker_type", 0))
        assertEquals("Activities", picker.getStringExtra("generic_picker_subtitle"))
        assertEquals(listOf(main.className, "$TEST_PACKAGE.Settings"), picker.getStringArrayListExtra("generic_picker_items"))

        action(activity, "0 Receivers").performClick()
        // A count of zero shows a toast instead of opening the picker.
        assertEquals("Nothing to list", ShadowToast.getTextOfLatestToast())
        action(activity, "Launch").performClick()
        assertEquals(main, shadowOf(activity).nextStartedActivity.component)
    }

    @Test
    fun sizeCardsShowWithUsageAccessAndTheActionAsksForIt() {
        // Sizes use steps of 1000: 1500 bytes read 1.50 kB, 2,000,000 bytes read 2.00 MB, and 999
        // stays 999 B.
        shadowOf(app.getSystemService(StorageStatsManager::class.java)).addStorageStats(StorageManager.UUID_DEFAULT, TEST_PACKAGE,
            Process.myUserHandle(), StorageStats().apply { codeBytes = 1500; dataBytes = 2_000_000; cacheBytes = 999 })
        // Without usage access, the screen shows the request instead of the sizes.
        setUsageAccess(AppOpsManager.MODE_IGNORED)
        val activity = start()
        val request = activity.binding.includedLayout.actionRequestUsagePermission
        waitFor { request.visibility == View.VISIBLE }
        request.performClick()
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.intent.action)
        // Cancelling leaves access off, so the toast explains why no sizes are shown.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        assertEquals("Usage access was not granted, so sizes cannot be shown", ShadowToast.getTextOfLatestToast())

        setUsageAccess(AppOpsManager.MODE_ALLOWED)
        request.performClick()
        // With access allowed, an OK result loads the three cards and hides the request.
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        val cards = activity.binding.includedLayout.appSizeRecyclerView
        waitFor { cards.adapter?.itemCount == 3 && request.visibility == View.GONE }
        assertEquals(listOf(listOf("App", "1.50 kB"), listOf("Data", "2.00 MB"), listOf("Cache", "999 B")), (0 until 3).map { texts(row(cards, it)) })
    }

    @Test
    fun companionPromptForAMissingOrOutdatedCompanionUntilDismissed() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        start()
        // No companion is installed, so the first prompt asks for it.
        waitFor { latestDialogTitle() == "Companion app needed" }
        latestDialog().view<View>(R.id.negativeButton).performClick()
        // Dismissing stores its own key. The update prompt below has a separate key, so it still
        // shows.
        assertTrue(prefs.getBoolean("companion_action_dismissed", false))

        installTestApp("com.booo.pref", "Companion")
        val activity = start()
        // With the companion installed, the screen treats it as outdated and asks for an update.
        waitFor { latestDialogTitle() == "Companion app update needed" }
        latestDialog().view<View>(R.id.positiveButton).performClick()
        // The positive button opens the store page for the companion's package.
        assertEquals("market://details?id=com.booo.pref", shadowOf(activity).nextStartedActivity.dataString)
        // Only the negative button records a dismissal, so the next start prompts again.
        assertFalse(prefs.getBoolean("companion_update_dismissed", false))
        start()
        waitFor { latestDialogTitle() == "Companion app update needed" && latestDialog().isShowing }
        latestDialog().view<View>(R.id.negativeButton).performClick()
        assertTrue(prefs.getBoolean("companion_update_dismissed", false))
    }

    /**
     * Returns null when no dialog has been shown or the dialog has no title view.
     */
    private fun latestDialogTitle() = ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.title)?.text?.toString()
}
