/*
 * Inflates the editor screen's layout and looks up each view it exposes once, when the binding is
 * built, so callers read fields instead of searching the view tree.
 */
package modules.core.app.databinding

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.beldeza.prefedit.R
import com.google.android.material.tabs.TabLayout

/**
 * View binding of R.layout.activity_preference_management, written by hand.
 */
class ActivityPreferenceManagementBinding private constructor(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val viewPager: ViewPager = root.findViewById(R.id.view_pager)
    val tabs: TabLayout = root.findViewById(R.id.tabs)
    val fab: View = root.findViewById(R.id.fab)

    companion object {
        // With a null parent, the root's layout_ attributes are not applied at inflation.
        fun inflate(inflater: LayoutInflater) =
            ActivityPreferenceManagementBinding(inflater.inflate(R.layout.activity_preference_management, null, false))
    }
}
