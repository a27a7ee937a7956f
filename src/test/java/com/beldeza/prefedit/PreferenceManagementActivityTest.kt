/*
 * Robolectric tests of the tabbed editor for one preference file. setUp installs the test app and
 * writes main.xml with four entries; start opens PreferenceManagementActivity on that file and
 * waits until tabs exist. Entries are grouped into one tab per type, and each tab is a
 * RecyclerView page in the ViewPager. Add and edit go out to PreferenceEntryActivity for a result,
 * while delete, save, revert, restore and help run from row and menu sheets. PreferenceCache.items
 * is checked as the entries the activity currently holds, and prefFileEntries as what actually
 * reached the file.
 */
package com.beldeza.prefedit

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.beldeza.prefedit.activities.editor.PreferenceEntryActivity
import com.beldeza.prefedit.activities.editor.PreferenceManagementActivity
import com.beldeza.prefedit.core.models.PreferenceData
import com.google.android.material.tabs.TabLayout
import modules.core.app.data.PreferenceCache
import org.junit.After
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
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PreferenceManagementActivityTest {
    private val file = "main.xml"

    @Before
    fun setUp() {
        installTestApp()
        // The two string entries share one tab, so these four entries make three tabs: Int, String
        // and Long.
        writePrefFile(file, """<map><int name="count" value="3" /><string name="user">alice</string>
            <long name="stamp" value="9" /><string name="theme">dark</string></map>""")
    }

    @After
    fun tearDown() = removeTestFiles()

    /**
     * searchText defaults to null, in which case putExtra stores a null string for
     * pref_item_search_text.
     */
    private fun start(searchText: String? = null): PreferenceManagementActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), PreferenceManagementActivity::class.java)
            .putExtra("package_name", TEST_PACKAGE).putExtra("file_name", file).putExtra("app_name", TEST_APP)
            .putExtra("pref_item_search_text", searchText)
        val activity = Robolectric.buildActivity(PreferenceManagementActivity::class.java, intent).setup().get()
        // Tabs are filled after setup returns, so start waits until at least one exists.
        waitFor { tabs(activity).isNotEmpty() }
        return activity
    }

    private fun tabs(activity: Activity): List<String> {
        val tabs = activity.findViewById<TabLayout>(R.id.tabs)
        return (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() }
    }

    /** The page of the tab titled [type]. */
    private fun page(activity: Activity, type: String): RecyclerView {
        val pager = activity.findViewById<ViewPager>(R.id.view_pager)
        // Pages are found by content, not by position: the second text of a page's first row is
        // its type label. Only pages the ViewPager currently holds as children are searched. Every
        // child is cast to RecyclerView, and first throws NoSuchElementException when no page
        // matches.
        return (0 until pager.childCount).map { pager.getChildAt(it) as RecyclerView }.first { texts(row(it, 0))[1] == type }
    }

    /** Taps the row at [position] of the tab titled [type] and picks [action] (0 edit, 1 delete). */
    private fun rowAction(activity: Activity, type: String, position: Int, action: Int) {
        row(page(activity, type), position).performClick()
        row(latestDialog().view(R.id.recycler_view), action).performClick()
    }

    private fun searchView(activity: Activity): SearchView {
        // The toolbar menu may not be inflated yet when the activity starts, so this waits for the
        // search item.
        waitFor { activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search) != null }
        return activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search).actionView as SearchView
    }

    @Test
    fun entriesLoadIntoOneTabPerType() {
        val activity = start()
        // Tabs follow the order in which each type first appears in the file.
        assertEquals(listOf("Int", "String", "Long"), tabs(activity))
        assertEquals(listOf("I", "Int", "count", "3"), texts(row(page(activity, "Int"), 0)))
        assertEquals(4, PreferenceCache.items.size)
    }

    @Test
    fun searchRunsOnSubmitAndFromTheIntentAndClosingRestores() {
        val activity = start()
        val search = searchView(activity)
        // Submitting st leaves only Long: stamp is the only key containing it, and the string
        // entries drop out even though their type name contains it.
        search.setQuery("st", true)
        waitFor { tabs(activity) == listOf("Long") }
        search.setQuery("", false)
        // Clearing the query without submitting and then collapsing the view brings all three tabs
        // back.
        search.isIconified = true
        waitFor { tabs(activity).size == 3 }

        val searched = start(searchText = "the")
        searchView(searched)
        // A search text passed in the intent is applied at start, after which
        // PreferenceCache.items holds only the matching entry.
        waitFor { tabs(searched) == listOf("String") && PreferenceCache.items.map { it.key } == listOf("theme") }
    }

    @Test
    fun addAndEditGoThroughTheEntryScreenAndDeleteRemoves() {
        val activity = start()
        activity.findViewById<View>(R.id.fab).performClick()
        var request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(PreferenceEntryActivity::class.java.name, request.intent.component!!.className)
        // Adding uses request code 80 and editing uses 81 below; the result extras are built with
        // PreferenceData.toBundle, which is the form the entry screen returns.
        assertEquals(80, request.requestCode)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtras(PreferenceData("set", "tags", "a, b").toBundle()))
        waitFor { tabs(activity).contains("Set") }

        rowAction(activity, "Int", 0, 0)
        request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(81, request.requestCode)
        // The edit request carries the tapped entry, so the entry screen opens prefilled.
        assertEquals(PreferenceData("int", "count", "3"), PreferenceData.fromIntent(request.intent))
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtras(PreferenceData("int", "count", "42").toBundle()))
        // The result replaces count's value in place: if a second count had been added, the Int
        // tab would survive the deletion below.
        waitFor { PreferenceCache.items.contains(PreferenceData("int", "count", "42")) }
        activity.findViewById<View>(R.id.fab).performClick()
        request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtras(PreferenceData("string", "mode", "on").toBundle()))
        waitFor { PreferenceCache.items.any { it.key == "mode" } }

        rowAction(activity, "Int", 0, 1)
        waitFor { !tabs(activity).contains("Int") }
        // Deleting the only Int entry removes its tab; the remaining entries keep their order, and
        // the two added ones sit at the end.
        assertEquals(listOf("user", "stamp", "theme", "tags", "mode"), PreferenceCache.items.map { it.key })
    }

    @Test
    fun menuSheetSavesRevertsRestoresAndHelps() {
        val activity = start()
        rowAction(activity, "Int", 0, 1)
        waitFor { tabs(activity).size == 2 }
        shadowOf(activity).clickMenuItem(R.id.action_menu)
        var menu = latestDialog()
        assertEquals(TEST_APP, menu.view<TextView>(R.id.app_name).text.toString())
        assertEquals(file, menu.view<TextView>(R.id.file_name).text.toString())
        menu.view<View>(R.id.save_button).performClick()
        // Save asks for confirmation in a second dialog. After confirming, the file has three
        // entries, the menu sheet is closed and the activity stays open.
        latestDialog().view<View>(R.id.positiveButton).performClick()
        waitFor { prefFileEntries(file).size == 3 }
        assertFalse(menu.isShowing)
        assertFalse(activity.isFinishing)

        rowAction(activity, "Long", 0, 1)
        waitFor { tabs(activity).size == 1 }
        shadowOf(activity).clickMenuItem(R.id.action_menu)
        // Revert goes back to the saved file, which still holds stamp, so the Long tab returns.
        latestDialog().view<View>(R.id.revert_button).performClick()
        waitFor { tabs(activity).size == 2 }

        shadowOf(activity).clickMenuItem(R.id.action_menu)
        latestDialog().view<View>(R.id.restore_button).performClick()
        // With no backup file yet, restore only shows a toast.
        assertEquals("No backup to restore", ShadowToast.getTextOfLatestToast())
        backupFolder.mkdirs()
        File(backupFolder, file).writeText("<map><boolean name=\"on\" value=\"true\" /></map>")
        shadowOf(activity).clickMenuItem(R.id.action_menu)
        latestDialog().view<View>(R.id.restore_button).performClick()
        // Here restore applies the backup without a prompt, replacing both the shown entries and
        // the file.
        waitFor { tabs(activity) == listOf("Boolean") }
        waitFor { prefFileEntries(file) == listOf(PreferenceData("boolean", "on", "true")) }

        shadowOf(activity).clickMenuItem(R.id.action_menu)
        menu = latestDialog()
        menu.view<View>(R.id.help_button).performClick()
        assertEquals("Help", latestDialog().view<TextView>(R.id.title).text.toString())
    }

    @Test
    fun leavingWithChangesAsksToSave() {
        val activity = start()
        // Without changes, home finishes at once with no prompt.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)

        val edited = start()
        rowAction(edited, "Int", 0, 1)
        waitFor { tabs(edited).size == 2 }
        edited.onBackPressed()
        assertEquals("Save changes", latestDialog().view<TextView>(R.id.title).text.toString())
        // The neutral button dismisses the prompt and keeps editing; home raises the same prompt
        // that back does.
        latestDialog().view<View>(R.id.neutralButton).performClick()
        assertFalse(edited.isFinishing)
        shadowOf(edited).clickMenuItem(android.R.id.home)
        // The negative button leaves without writing, so the file still has all four entries.
        latestDialog().view<View>(R.id.negativeButton).performClick()
        assertTrue(edited.isFinishing)
        assertEquals(4, prefFileEntries(file).size)

        val saved = start()
        rowAction(saved, "Int", 0, 1)
        waitFor { tabs(saved).size == 2 }
        saved.onBackPressed()
        // The positive button saves first and then finishes.
        latestDialog().view<View>(R.id.positiveButton).performClick()
        waitFor { prefFileEntries(file).size == 3 }
        assertTrue(saved.isFinishing)
    }
}
