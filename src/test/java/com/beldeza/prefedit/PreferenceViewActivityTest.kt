/*
 * Robolectric tests of the single-list preference viewer. setUp writes main.xml with one entry of
 * each type plus an empty set; start opens PreferenceViewActivity on that file and waits for the
 * placeholder to go. Tests drive the search bar, the edit and add sheets, the options list and
 * back press, then check the rows, the modified flag and what prefFileEntries reads back from
 * disk. Edits change only the activity's list and set modified; the save option writes the file, a
 * copy of the original file sits in backupFolder, and the restore option reads that copy back.
 */
package com.beldeza.prefedit

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beldeza.prefedit.activities.PreferenceViewActivity
import com.beldeza.prefedit.core.models.PreferenceData
import com.beldeza.prefedit.data.GlobalVariables
import com.google.android.material.textfield.TextInputLayout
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
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PreferenceViewActivityTest {
    private val file = "main.xml"
    /**
     * The empty set none checks that a set with no members survives both loading and saving.
     */
    private val xml = """<?xml version='1.0' encoding='utf-8' standalone='yes' ?>
        <map>
            <int name="count" value="3" />
            <long name="stamp" value="1234567890123" />
            <boolean name="enabled" value="true" />
            <string name="user">alice</string>
            <set name="tags">
                <string>red</string>
                <string>blue</string>
            </set>
            <float name="scale" value="1.5" />
            <set name="none" />
        </map>"""

    @Before
    fun setUp() {
        writePrefFile(file, xml)
        // The shared flag is cleared so that only the save test, which sets it, runs with storage
        // permission.
        GlobalVariables.storagePermissionAvailable = false
    }

    @After
    fun tearDown() = removeTestFiles()

    private fun start(): PreferenceViewActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), PreferenceViewActivity::class.java)
            .putExtra("package_name", TEST_PACKAGE).putExtra("app_name", TEST_APP).putExtra("file_name", file)
        val activity = Robolectric.buildActivity(PreferenceViewActivity::class.java, intent).setup().get()
        waitFor { activity.findViewById<View>(R.id.placeholder).visibility == View.GONE }
        return activity
    }

    private fun rows(activity: PreferenceViewActivity): List<List<String>> {
        val recycler = activity.findViewById<RecyclerView>(R.id.recyclerView)
        return (0 until recycler.adapter!!.itemCount).map { texts(row(recycler, it)) }
    }

    private fun tap(activity: PreferenceViewActivity, position: Int) =
        row(activity.findViewById(R.id.recyclerView), position).performClick()

    /** Types [value] into the open edit sheet and presses OK; returns the sheet's error text. */
    private fun enter(value: String): CharSequence? {
        // The sheet is captured before OK is pressed, so its error can still be read if the press
        // closed it.
        val sheet = latestDialog()
        sheet.view<EditText>(R.id.edit_text).setText(value)
        sheet.view<View>(R.id.positiveButton).performClick()
        return sheet.view<TextInputLayout>(R.id.text_input_layout).error
    }

    /**
     * Taps a position in the options list; the tests below use 0 to save and 1 to restore.
     */
    private fun option(activity: PreferenceViewActivity, position: Int) {
        activity.findViewById<View>(R.id.options_icon).performClick()
        row(latestDialog().view(R.id.recycler_view), position).performClick()
    }

    @Test
    fun entriesOfEveryTypeAreListed() {
        val activity = start()
        // Rows follow file order, and set members are joined with a comma and a space. The empty
        // set has no value text, so its row has only three texts.
        assertEquals(listOf(
            listOf("I", "Int", "count", "3"),
            listOf("L", "Long", "stamp", "1234567890123"),
            listOf("B", "Boolean", "enabled", "true"),
            listOf("S", "String", "user", "alice"),
            listOf("S", "Set", "tags", "red, blue"),
            listOf("F", "Float", "scale", "1.5"),
            listOf("S", "Set", "none")), rows(activity))
        assertEquals(listOf(TEST_APP), texts(activity.findViewById(R.id.header_subtitle)))
        waitFor { activity.findViewById<View>(R.id.native_ad_holder).visibility == View.GONE }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.adLoading).visibility)
    }

    @Test
    fun searchMatchesKeyTypeOrValueAndEmptyTextRestores() {
        val activity = start()
        val search = activity.findViewById<EditText>(R.id.search_bar)
        search.setText("USER")
        // USER finds user, so key matching ignores case; long then finds stamp by its type, and
        // blue finds tags by one of its set members.
        waitFor { rows(activity).map { it[2] } == listOf("user") }
        search.setText("long")
        waitFor { rows(activity).map { it[2] } == listOf("stamp") }
        search.setText("blue")
        waitFor { rows(activity).map { it[2] } == listOf("tags") }
        search.setText("")
        // Clearing the search restores all seven rows, and position 3 maps back to user in the
        // full list.
        waitFor { rows(activity).size == 7 }
        tap(activity, 3)
        assertEquals("Edit user", latestDialog().view<TextView>(R.id.title).text.toString())
    }

    @Test
    fun editChecksTheValueAgainstItsType() {
        val activity = start()
        tap(activity, 0)
        assertEquals("Edit count", latestDialog().view<TextView>(R.id.title).text.toString())
        assertEquals("3", latestDialog().view<EditText>(R.id.edit_text).text.toString())
        // 2147483648 is one past Int.MAX_VALUE, so it is rejected for an int and modified stays
        // false.
        assertEquals("Invalid input", enter("2147483648"))
        assertFalse(activity.modified)
        enter("42")
        assertFalse(latestDialog().isShowing)
        // A valid value closes the sheet, updates the row and sets modified.
        assertTrue(activity.modified)
        assertEquals("42", rows(activity)[0][3])

        tap(activity, 1)
        enter("2147483648")
        assertEquals("2147483648", rows(activity)[1][3])
        tap(activity, 2)
        assertEquals("Invalid input", enter("yes"))
        // Boolean input is checked without regard to case and stored in lower case: yes fails,
        // while False is saved as false.
        enter("False")
        assertFalse(latestDialog().isShowing)
        assertEquals("false", rows(activity)[2][3])
        tap(activity, 5)
        // Position 5 is scale; a second dot makes the float invalid.
        assertEquals("Invalid input", enter("1.5.0"))
    }

    @Test
    fun addChecksKeyAndTypeThenAsksForTheValue() {
        val activity = start()
        val search = activity.findViewById<EditText>(R.id.search_bar)
        search.setText("user")
        waitFor { rows(activity).size == 1 }
        activity.findViewById<View>(R.id.fab).performClick()
        var sheet = latestDialog()
        sheet.view<View>(R.id.positiveButton).performClick()
        assertEquals("Invalid input", sheet.view<TextInputLayout>(R.id.prefAddTextInputLayout).error)
        sheet.view<EditText>(R.id.prefAddEditText).setText("count")
        sheet.view<RadioButton>(R.id.prefTypeInt).isChecked = true
        sheet.view<View>(R.id.positiveButton).performClick()
        // count is hidden by the search but is still treated as taken, so the duplicate check
        // covers the whole list.
        assertEquals("A preference with this key already exists", sheet.view<TextInputLayout>(R.id.prefAddTextInputLayout).error)
        sheet.view<EditText>(R.id.prefAddEditText).setText("limit")
        sheet.view<View>(R.id.positiveButton).performClick()
        // A new key with a chosen type opens the value sheet before anything is added.
        assertEquals("Edit limit", latestDialog().view<TextView>(R.id.title).text.toString())

        latestDialog().view<View>(R.id.negativeButton).performClick()
        sheet = latestDialog()
        // Cancelling the value sheet returns to the add sheet with the key and type kept.
        assertEquals("limit", sheet.view<EditText>(R.id.prefAddEditText).text.toString())
        assertTrue(sheet.view<RadioButton>(R.id.prefTypeInt).isChecked)
        sheet.view<EditText>(R.id.prefAddEditText).setText("max")
        sheet.view<RadioButton>(R.id.prefTypeLong).isChecked = true
        sheet.view<View>(R.id.positiveButton).performClick()
        assertEquals("Edit max", latestDialog().view<TextView>(R.id.title).text.toString())
        assertEquals("Invalid input", enter("seven"))
        enter("7")
        search.setText("")
        waitFor { rows(activity).size == 8 }
        // Once the search is cleared, the new entry shows up last, as the eighth row.
        assertEquals(listOf("L", "Long", "max", "7"), rows(activity)[7])
    }

    @Test
    fun saveBacksUpOnceAndWritesTheFileThroughTheShell() {
        GlobalVariables.storagePermissionAvailable = true
        val activity = start()
        option(activity, 0)
        // With nothing modified, save writes nothing and only shows a toast.
        assertEquals("Nothing to save", ShadowToast.getTextOfLatestToast())
        activity.findViewById<EditText>(R.id.search_bar).setText("user")
        waitFor { rows(activity).size == 1 }
        tap(activity, 0)
        // Quotes, angle brackets, the ampersand and the apostrophe all have to survive being
        // written and parsed back.
        enter("bob \"the\" <builder> & 'co'")
        option(activity, 0)
        // The whole file is written, not just the entries the search shows.
        val saved = listOf(
            PreferenceData("int", "count", "3"),
            PreferenceData("long", "stamp", "1234567890123"),
            PreferenceData("boolean", "enabled", "true"),
            PreferenceData("string", "user", "bob \"the\" <builder> & 'co'"),
            PreferenceData("set", "tags", "red, blue"),
            PreferenceData("float", "scale", "1.5"),
            PreferenceData("set", "none", ""))
        waitFor { prefFileEntries(file) == saved }
        assertFalse(activity.modified)
        // An empty set is written as a self-closing element.
        assertTrue(File(prefsFolder, file).readText().contains("<set name=\"none\" />"))
        // The backup holds the file as it was before the save, not the edited version.
        assertEquals(xml, File(backupFolder, file).readText().trimEnd())
    }

    @Test
    fun restoreAsksThenShowsAndSavesTheBackup() {
        val activity = start()
        backupFolder.mkdirs()
        // A backup stored under another file name does not count for main.xml.
        File(backupFolder, "other.xml").writeText("<map />")
        option(activity, 1)
        assertEquals("No backup to restore", ShadowToast.getTextOfLatestToast())

        File(backupFolder, file).writeText("<map><string name=\"old\">value</string><int name=\"n\" value=\"1\" /></map>")
        option(activity, 1)
        val prompt = latestDialog()
        // The prompt gives the backup's age in seconds, in singular or plural form.
        assertTrue(prompt.view<TextView>(R.id.content).text.matches(Regex("Restore the backup made \\d+ seconds? ago\\?")))
        prompt.view<View>(R.id.positiveButton).performClick()
        waitFor { prefFileEntries(file).size == 2 }
        waitFor { rows(activity).map { it[2] } == listOf("old", "n") }
        // The file is rewritten with the backup's entries, in the backup's order.
        assertEquals(listOf(PreferenceData("string", "old", "value"), PreferenceData("int", "n", "1")), prefFileEntries(file))
        val search = activity.findViewById<EditText>(R.id.search_bar)
        search.setText("n")
        // Filtering after a restore works on the restored entries: clearing the search brings back
        // old and n, and row 1 opens n.
        search.setText("")
        waitFor { rows(activity).map { it[2] } == listOf("old", "n") }
        tap(activity, 1)
        assertEquals("Edit n", latestDialog().view<TextView>(R.id.title).text.toString())
    }

    @Test
    fun backWithUnsavedEditsAsksToSaveDiscardOrContinue() {
        val activity = start()
        activity.onBackPressed()
        assertTrue(activity.isFinishing)

        val edited = start()
        tap(edited, 0)
        enter("5")
        edited.onBackPressed()
        val prompt = latestDialog()
        assertEquals("Save changes", prompt.view<TextView>(R.id.title).text.toString())
        // The neutral button keeps the activity open; the negative button then leaves without
        // saving, so count on disk is still 3.
        prompt.view<View>(R.id.neutralButton).performClick()
        assertFalse(edited.isFinishing)
        edited.onBackPressed()
        latestDialog().view<View>(R.id.negativeButton).performClick()
        assertTrue(edited.isFinishing)
        assertEquals("3", prefFileEntries(file)[0].value)
    }
}
