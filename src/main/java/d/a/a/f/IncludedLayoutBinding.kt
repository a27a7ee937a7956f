package d.a.a.f

import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.widget.NestedScrollView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

/**
 * View binding of R.layout.included_layout, written by hand: the entry screen builds it from the
 * views it looked up.
 */
class IncludedLayoutBinding(
    rootView: NestedScrollView,
    @JvmField val fragmentHolder: LinearLayoutCompat,
    @JvmField val keyInputEditText: TextInputEditText,
    @JvmField val keyInputLayout: TextInputLayout,
    @JvmField val prefTypeSpinner: AppCompatSpinner,
    valueSection: TextView
)
