/*
 * Robolectric tests of the app list screen. Each test starts MainActivity through the full
 * create-to-resume cycle, drives it through its views, and checks loading, search, the about
 * sheet, the storage permission flag, the file chooser and the ad block. setUp installs the test
 * package and clears the shared permission flag, and tearDown removes the preference files the
 * tests write, so no state carries over between tests. Rows are located through activity.appList,
 * which holds whatever the list currently shows, so an index found there matches an adapter
 * position.
 */
package com.beldeza.prefedit

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beldeza.prefedit.activities.MainActivity
import com.beldeza.prefedit.activities.PreferenceViewActivity
import com.beldeza.prefedit.data.GlobalVariables
import com.beldeza.prefedit.design.PlaceholderView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun setUp() {
        installTestApp()
        // GlobalVariables is shared across activities and tests, so the flag is reset here;
        // otherwise a grant made in one test would leak into the next.
        GlobalVariables.storagePermissionAvailable = false
    }

    @After
    fun tearDown() = removeTestFiles()

    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun recycler(activity: MainActivity) = activity.findViewById<RecyclerView>(R.id.recyclerView)

    /**
     * Returns only after the placeholder is gone and row 0 has been fetched, so callers work on a
     * filled list rather than the loading state.
     */
    private fun loaded(activity: MainActivity): MainActivity {
        waitFor { activity.findViewById<View>(R.id.placeholder).visibility == View.GONE }
        row(recycler(activity), 0)
        return activity
    }

    /**
     * The index refers to the list as currently filtered, and is -1 when the package is not shown.
     */
    private fun rowOf(activity: MainActivity, pkg: String) = activity.appList.indexOfFirst { it.packageName == pkg }

    @Test
    fun appListShowsPlaceholderThenInstalledApps() {
        val activity = start()
        val placeholder = activity.findViewById<PlaceholderView>(R.id.placeholder)
        assertEquals("Loading apps…", placeholder.titleTextView.text.toString())
        loaded(activity)
        val row = rowOf(activity, TEST_PACKAGE)
        assertTrue(row >= 0)
        val view = row(recycler(activity), row)
        // A row shows the app name first, then the package name.
        assertEquals(listOf(TEST_APP, TEST_PACKAGE), texts(view))
        assertTrue(view.findViewById<ImageView>(R.id.icon).drawable != null)
        assertEquals(listOf("Apps"), texts(activity.findViewById(R.id.header_subtitle)))
    }

    @Test
    fun searchFiltersByNameOrPackageAndEmptyTextRestores() {
        val activity = loaded(start())
        val all = activity.appList.size
        val search = activity.findViewById<EditText>(R.id.search_bar)
        search.setText("Sample")
        // Sample matches the test app by its name and example.prefsample matches it by its
        // package; each query leaves just that one app.
        waitFor { activity.appList.size == 1 }
        search.setText("example.prefsample")
        waitFor { activity.appList.map { it.packageName } == listOf(TEST_PACKAGE) }
        search.setText("")
        // An empty query brings back every app, and the adapter count must agree with appList.
        waitFor { activity.appList.size == all }
        assertEquals(all, recycler(activity).adapter!!.itemCount)
        // A tap after clearing the search opens the tapped app, not a row of the old filtered list.
        row(recycler(activity), rowOf(activity, TEST_PACKAGE)).performClick()
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        // No preference files were written in this test, so the tap ends in this toast instead of
        // the file chooser.
        assertEquals("This app has no preference files", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun optionsIconOpensAboutSheetWithVersion() {
        val activity = start()
        activity.findViewById<View>(R.id.options_icon).performClick()
        assertTrue(latestDialog().isShowing)
        assertEquals("v0.0.3", latestDialog().view<TextView>(R.id.aboutVersion).text.toString())
    }

    @Test
    fun storagePermissionIsAskedAndItsAnswerKept() {
        val activity = start()
        val request = shadowOf(activity).lastRequestedPermission
        // The same request code is passed back below, as the platform would do.
        assertEquals(69, request.requestCode)
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0])
        assertFalse(GlobalVariables.storagePermissionAvailable)
        activity.onRequestPermissionsResult(69, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(GlobalVariables.storagePermissionAvailable)
        // An empty result array, which the platform delivers when a request is interrupted, turns
        // the flag back off.
        activity.onRequestPermissionsResult(69, request.requestedPermissions, intArrayOf())
        assertFalse(GlobalVariables.storagePermissionAvailable)

        shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // With the permission already granted, a fresh start sets the flag without any result
        // callback.
        start()
        assertTrue(GlobalVariables.storagePermissionAvailable)
    }

    @Test
    fun tappingAnAppListsItsFilesThroughTheShellAndOpensTheChosenOne() {
        writePrefFile("b_settings.xml", "<map />")
        // b_settings.xml is written first yet is expected at row 1, so the chooser does not list
        // files in the order they were written.
        writePrefFile("a_main.xml", "<map />")
        val activity = loaded(start())
        row(recycler(activity), rowOf(activity, TEST_PACKAGE)).performClick()
        waitFor { latestDialog().findViewById<View>(R.id.recycler_view) != null }
        // A Please wait dialog must have been shown at some point while the files were being
        // gathered.
        assertTrue(ShadowDialog.getShownDialogs().any { texts(it.window!!.decorView).contains("Please wait") })
        val chooser = latestDialog()
        assertEquals("Select a preference file", chooser.view<TextView>(R.id.title).text.toString())
        row(chooser.view(R.id.recycler_view), 1).performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PreferenceViewActivity::class.java.name, intent.component!!.className)
        assertEquals(TEST_PACKAGE, intent.getStringExtra("package_name"))
        assertEquals(TEST_APP, intent.getStringExtra("app_name"))
        assertEquals("b_settings.xml", intent.getStringExtra("file_name"))
    }

    @Test
    fun nativeAdBlockHidesWhenNoAdIsFilled() {
        val activity = start()
        // No ad is filled in this run, so both the holder and its loading indicator are expected
        // to end up GONE.
        waitFor { activity.findViewById<View>(R.id.native_ad_holder).visibility == View.GONE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.adLoading).visibility)
    }
}
