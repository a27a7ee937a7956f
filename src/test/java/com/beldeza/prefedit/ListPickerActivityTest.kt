/*
 * Robolectric tests of the list picker for each picker_type it is started with: 0 lists apps, 1 an
 * app's preference files, 2 activities, 3 recently updated apps and 4 a given list. Each test
 * waits for the rows, checks the toolbar title, searches through searchAndReset and checks what a
 * tap starts. A test app is installed before each test, and the preference files written are
 * removed after it.
 */
package com.beldeza.prefedit

import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.beldeza.prefedit.activities.ListPickerActivity
import com.beldeza.prefedit.activities.editor.PreferenceManagementActivity
import com.google.android.material.appbar.CollapsingToolbarLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ListPickerActivityTest {

    @Before
    fun setUp() = installTestApp()

    @After
    fun tearDown() = removeTestFiles()

    /**
     * extras runs on the intent after picker_type is put, so a test can add the extras its type
     * reads.
     */
    private fun start(type: Int, extras: Intent.() -> Unit = {}): ListPickerActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ListPickerActivity::class.java).putExtra("picker_type", type).apply(extras)
        return Robolectric.buildActivity(ListPickerActivity::class.java, intent).setup().get()
    }

    private fun recycler(activity: Activity) = activity.findViewById<RecyclerView>(R.id.recyclerView)

    /**
     * Rows are read afresh from the adapter on each call, one list of texts per row, which lets
     * waitFor poll them.
     */
    private fun rows(activity: Activity) = (0 until recycler(activity).adapter!!.itemCount).map { texts(row(recycler(activity), it)) }

    private fun title(activity: Activity) = activity.findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout).title.toString()

    /**
     * Returns the text under each BackgroundColorSpan, the span that highlight adds. Plain text
     * with no spans gives an empty list.
     */
    private fun highlighted(view: TextView): List<String> {
        val text = view.text as? Spanned ?: return listOf()
        return text.getSpans(0, text.length, BackgroundColorSpan::class.java).map { text.substring(text.getSpanStart(it), text.getSpanEnd(it)) }
    }

    /** Submits [query], checks the rows and the highlight of the first title, then closes the search. */
    private fun searchAndReset(activity: Activity, query: String, titleId: Int, expected: List<List<String>>) {
        // The full list is kept so the test can check that closing the search brings every row
        // back.
        val all = rows(activity)
        // The search item appears in the toolbar menu only after the menu is built, so the test
        // waits for it.
        waitFor { activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search) != null }
        val search = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search).actionView as SearchView
        // true submits the query.
        search.setQuery(query, true)
        // Passes only when the rows match and the first row's title view holds exactly one
        // highlight, equal to the query.
        waitFor { rows(activity) == expected && highlighted(row(recycler(activity), 0).findViewById(titleId)) == listOf(query) }
        // Clearing the query without submitting, then iconifying, closes the search.
        search.setQuery("", false)
        search.isIconified = true
        waitFor { rows(activity) == all }
    }

    @Test
    fun appListSearchesAndATapListsTheAppsFiles() {
        writePrefFile("main.xml", "<map />")
        val activity = start(0)
        // contains is used because other installed apps can be listed too.
        waitFor { rows(activity).contains(listOf(TEST_APP, TEST_PACKAGE)) }
        assertEquals("Apps", title(activity))
        searchAndReset(activity, "Sample", R.id.title, listOf(listOf(TEST_APP, TEST_PACKAGE)))

        // The test app's row is found by its index, since the list holds other apps as well.
        row(recycler(activity), rows(activity).indexOf(listOf(TEST_APP, TEST_PACKAGE))).performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ListPickerActivity::class.java.name, next.component!!.className)
        assertEquals(1, next.getIntExtra("picker_type", 0))
        assertEquals(TEST_PACKAGE, next.getStringExtra("pref_picker_package_name"))
        assertEquals(TEST_APP, next.getStringExtra("pref_picker_app_name"))
        // Only main.xml, the file written above, is passed on.
        assertEquals(listOf("main.xml"), next.getStringArrayListExtra("pref_picker_files"))

        // The banner block fails to load (no fill) and shows its fallback.
        waitFor { activity.findViewById<View>(R.id.banner_loading).visibility == View.GONE }
        assertEquals(listOf("Preference Editor: edit any app's preferences"), texts(activity.findViewById<ViewGroup>(R.id.banner_ad_holder)))
    }

    @Test
    fun prefFilesListTheReadableOnesAndOpenTheEditor() {
        writePrefFile("main.xml", "<map />")
        val activity = start(1) {
            putExtra("pref_picker_package_name", TEST_PACKAGE).putExtra("pref_picker_app_name", TEST_APP)
            putStringArrayListExtra("pref_picker_files", arrayListOf("main.xml", "gone.xml"))
        }
        // gone.xml was never written, so only main.xml is listed, and its row reads first letter,
        // name and File.
        waitFor { rows(activity) == listOf(listOf("M", "main.xml", "File")) }
        assertEquals("Preference files", title(activity))
        // The query ain is highlighted inside main.xml on the option view.
        searchAndReset(activity, "ain", R.id.option, listOf(listOf("M", "main.xml", "File")))
        row(recycler(activity), 0).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(PreferenceManagementActivity::class.java.name, next.component!!.className)
        assertEquals(TEST_PACKAGE, next.getStringExtra("package_name"))
        assertEquals(TEST_APP, next.getStringExtra("app_name"))
        assertEquals("main.xml", next.getStringExtra("file_name"))

        // With only an unwritten file, nothing is readable, so a toast replaces the list.
        start(1) {
            putExtra("pref_picker_package_name", TEST_PACKAGE)
            putStringArrayListExtra("pref_picker_files", arrayListOf("gone.xml"))
        }
        waitFor { ShadowToast.getTextOfLatestToast() == "This app has no preference files" }
    }

    @Test
    fun activityListUsesTheActivityPlurals() {
        val activity = start(2) { putStringArrayListExtra("generic_picker_items", arrayListOf("MainActivity", "SettingsActivity")) }
        waitFor { rows(activity).size == 2 }
        assertEquals("Activities", title(activity))
        // Type 2 shows Activity as each row's item type.
        assertEquals(listOf("M", "MainActivity", "Activity"), rows(activity)[0])
        searchAndReset(activity, "Settings", R.id.option, listOf(listOf("S", "SettingsActivity", "Activity")))
    }

    @Test
    fun recentItemsAreTheMostRecentlyUpdatedAppsFirst() {
        // Update times of 1000 and 2000 set the order: the higher time is newer and comes first.
        installTestApp("com.example.older", "Older", updated = 1000)
        installTestApp("com.example.newer", "Newer", updated = 2000)
        val activity = start(3)
        // At least 3 rows are expected, because the test app is listed too.
        waitFor { rows(activity).size >= 3 }
        assertEquals("Recently updated apps", title(activity))
        assertEquals(listOf(listOf("Newer", "com.example.newer"), listOf("Older", "com.example.older")), rows(activity).take(2))
        searchAndReset(activity, "Old", R.id.title, listOf(listOf("Older", "com.example.older")))
    }

    @Test
    fun givenListShowsItsItemTypeAndSubtitle() {
        val activity = start(4) {
            putExtra("generic_picker_item_type", "Service").putExtra("generic_picker_subtitle", "Services")
            putStringArrayListExtra("generic_picker_items", arrayListOf("SyncService", "PushService"))
        }
        waitFor { rows(activity).size == 2 }
        assertEquals("Services", title(activity))
        assertEquals(listOf(listOf("S", "SyncService", "Service"), listOf("P", "PushService", "Service")), rows(activity))
        searchAndReset(activity, "Push", R.id.option, listOf(listOf("P", "PushService", "Service")))
        row(recycler(activity), 0).performClick()
        // Tapping a given-list row starts no activity.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }
}
