/*
 * Shows one text field for a preference value, prefilled from the fragment's arguments, and gives
 * the entry screen the typed text through value and a way to mark it wrong through showError.
 * onCreateView must run first, because both of them read the field it creates.
 */
package d.a.a.a.r1.r

import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.beldeza.prefedit.R
import com.beldeza.prefedit.core.models.PreferenceData
import com.google.android.material.textfield.TextInputLayout

/**
 * Value editor of the entry screen for the type in its arguments (PreferenceData.toBundle): int
 * and long take signed numbers, the other types any text.
 */
class EntryFragment : Fragment() {
    private lateinit var valueInputLayout: TextInputLayout

    /** The value as entered. */
    val value: String
        get() = valueInputLayout.editText!!.text.toString()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        valueInputLayout = inflater.inflate(R.layout.fragment_entry, container, false) as TextInputLayout
        // The arguments are wrapped in an Intent only because PreferenceData.fromIntent reads one.
        // A bundle it cannot decode gives null, and the !! then throws.
        val data = PreferenceData.fromIntent(Intent().putExtras(requireArguments()))!!
        valueInputLayout.editText!!.inputType = when (data.type) {
            PreferenceData.TYPE_INT, PreferenceData.TYPE_LONG -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED
            else -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        }
        valueInputLayout.editText!!.setText(data.value)
        return valueInputLayout
    }

    /**
     * Null clears the message shown under the field.
     */
    fun showError(error: String?) {
        valueInputLayout.error = error
    }
}
