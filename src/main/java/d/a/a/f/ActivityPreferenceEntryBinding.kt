package d.a.a.f

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * View binding of R.layout.activity_preference_entry, written by hand: the entry screen builds it
 * from the views it looked up.
 */
class ActivityPreferenceEntryBinding(
    rootView: CoordinatorLayout,
    appBar: AppBarLayout,
    coordinator: CoordinatorLayout,
    @JvmField val fab: FloatingActionButton,
    @JvmField val included: IncludedLayoutBinding,
    @JvmField val toolbar: Toolbar,
    @JvmField val toolbarLayout: CollapsingToolbarLayout
)
