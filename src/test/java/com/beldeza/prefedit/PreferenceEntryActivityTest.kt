/*
 * Robolectric tests of the single-entry editor. Each test starts PreferenceEntryActivity with an
 * intent built by the caller's extras block and waits for the value editor to appear in
 * fragmentHolder. It then fills in key and value, presses the fab, and checks the result the
 * activity finishes with. The value editor is replaced whenever the type changes, so it is looked
 * up again each time rather than kept.
 */
package com.beldeza.prefedit

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.LinearLayoutCompat
import com.beldeza.prefedit.activities.editor.PreferenceEntryActivity
import com.beldeza.prefedit.core.models.PreferenceData
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PreferenceEntryActivityTest {

    private fun start(extras: Intent.() -> Unit): PreferenceEntryActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), PreferenceEntryActivity::class.java).apply(extras)
        val activity = Robolectric.buildActivity(PreferenceEntryActivity::class.java, intent).setup().get()
        // The value editor is added to fragmentHolder after setup returns, so start waits for its
        // first child.
        waitFor { valueLayout(activity) != null }
        return activity
    }

    /**
     * Null while fragmentHolder is empty; a first child of any other type would throw
     * ClassCastException instead.
     */
    private fun valueLayout(activity: Activity) =
        activity.findViewById<LinearLayoutCompat>(R.id.fragmentHolder).getChildAt(0) as TextInputLayout?

    private fun value(activity: Activity) = valueLayout(activity)!!.editText!!

    @Test
    fun addStartsFromTheTypesDefaultAndChecksKeyAndValue() {
        val activity = start { putExtra("preference_type", "int") }
        assertEquals("Add entry", activity.binding.toolbarLayout.title.toString())
        // An int preference_type selects spinner position 1 and fills the editor with 0.
        assertEquals(1, activity.findViewById<AppCompatSpinner>(R.id.prefTypeSpinner).selectedItemPosition)
        assertEquals("0", value(activity).text.toString())

        value(activity).setText("x")
        activity.findViewById<View>(R.id.fab).performClick()
        // A single fab press flags both the empty key and the non-numeric int with Invalid input.
        assertEquals("Invalid input", activity.findViewById<TextInputLayout>(R.id.keyInputLayout).error)
        assertEquals("Invalid input", valueLayout(activity)!!.error)
        activity.findViewById<EditText>(R.id.keyInputEditText).setText("n")
        value(activity).setText("-5")
        activity.findViewById<View>(R.id.fab).performClick()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // A negative int is accepted, and the result carries type, key and value back as
        // PreferenceData extras.
        assertEquals(PreferenceData("int", "n", "-5"), PreferenceData.fromIntent(shadowOf(activity).resultIntent))
    }

    @Test
    fun editShowsTheEntryAndTheSpinnerSwapsTheValueEditor() {
        val activity = start { putExtras(PreferenceData("string", "user", "alice").toBundle()) }
        assertEquals("Edit entry", activity.binding.toolbarLayout.title.toString())
        assertEquals("user", activity.findViewById<EditText>(R.id.keyInputEditText).text.toString())
        assertEquals("alice", value(activity).text.toString())
        val editor = valueLayout(activity)

        // Position 0 is the boolean type; switching to it builds a new editor, which the waitFor
        // condition detects by comparing instances.
        activity.findViewById<AppCompatSpinner>(R.id.prefTypeSpinner).setSelection(0)
        waitFor { valueLayout(activity) != editor }
        // Pressing save before a valid boolean is entered must leave the activity open.
        activity.findViewById<View>(R.id.fab).performClick()
        assertFalse(activity.isFinishing)
        value(activity).setText("true")
        activity.findViewById<View>(R.id.fab).performClick()
        // The key survives the type switch; only the type and the value change.
        assertEquals(PreferenceData("boolean", "user", "true"), PreferenceData.fromIntent(shadowOf(activity).resultIntent))

        val float = start { putExtras(PreferenceData("float", "scale", "1.5").toBundle()) }
        assertEquals("1.5", value(float).text.toString())
        // A second dot makes the float invalid.
        value(float).setText("1.5.0")
        float.findViewById<View>(R.id.fab).performClick()
        assertFalse(float.isFinishing)
    }

    @Test
    fun leavingWithoutSavingReturnsCanceled() {
        val activity = start { }
        // With no extras, the editor starts on the boolean default, false, and back press finishes
        // with RESULT_CANCELED.
        assertEquals("false", value(activity).text.toString())
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}
