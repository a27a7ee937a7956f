/*
 * Validates one edited preference entry and returns it. Both fields are checked on every tap, each
 * field's error is set or cleared, and the screen closes only when both pass.
 */
package d.a.a.a.r1

import android.app.Activity
import android.content.Intent
import android.view.View
import com.beldeza.prefedit.R
import com.beldeza.prefedit.activities.editor.PreferenceEntryActivity
import com.beldeza.prefedit.core.models.PreferenceData

/**
 * The entry screen's save button. It checks the key (not empty) and the value (int, long and float
 * must parse, a boolean is "true" or "false"), shows an error on a field that fails, and otherwise
 * returns RESULT_OK with the entry's extras.
 */
class SaveClickListener(private val activity: PreferenceEntryActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val data = activity._preferenceData
        val value = activity._fragment.value
        val error = activity.getString(R.string.input_error)
        // Only an empty key fails; a key made only of spaces passes.
        val keyValid = data.key.isNotEmpty()
        val valueValid = when (data.type) {
            // 3000000000 overflows an int and fails here but passes as a long. toFloatOrNull
            // accepts "1e3". The boolean check is case-sensitive, so "True" fails.
            PreferenceData.TYPE_INT -> value.toIntOrNull() != null
            PreferenceData.TYPE_LONG -> value.toLongOrNull() != null
            PreferenceData.TYPE_FLOAT -> value.toFloatOrNull() != null
            PreferenceData.TYPE_BOOLEAN -> value == "true" || value == "false"
            else -> true
        }
        // Setting null clears an error left over from an earlier tap.
        activity.binding.included.keyInputLayout.error = if (keyValid) null else error
        activity._fragment.showError(if (valueValid) null else error)
        if (keyValid && valueValid) {
            // The value is stored before toBundle so that the returned extras carry it.
            data.value = value
            activity.setResult(Activity.RESULT_OK, Intent().putExtras(data.toBundle()))
            activity.finish()
        }
    }
}
