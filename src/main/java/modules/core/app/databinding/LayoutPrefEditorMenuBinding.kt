/*
 * Inflates the editor's menu sheet and looks up each view once, when the binding is built. The
 * header views show the app and the file, and the four action buttons are typed as plain View.
 */
package modules.core.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.beldeza.prefedit.R

/**
 * View binding of R.layout.layout_pref_editor_menu, written by hand.
 */
class LayoutPrefEditorMenuBinding private constructor(val root: View) {
    val appIcon: ImageView = root.findViewById(R.id.app_icon)
    val appName: TextView = root.findViewById(R.id.app_name)
    val fileName: TextView = root.findViewById(R.id.file_name)
    val saveButton: View = root.findViewById(R.id.save_button)
    val revertButton: View = root.findViewById(R.id.revert_button)
    val restoreButton: View = root.findViewById(R.id.restore_button)
    val helpButton: View = root.findViewById(R.id.help_button)

    companion object {
        // The layout is inflated without a parent, so the root's layout_ attributes are not
        // applied here.
        fun inflate(inflater: LayoutInflater) =
            LayoutPrefEditorMenuBinding(inflater.inflate(R.layout.layout_pref_editor_menu, null, false))
    }
}
