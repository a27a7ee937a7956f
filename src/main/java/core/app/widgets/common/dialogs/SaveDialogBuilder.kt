/*
 * Collects a prompt's texts and up to two buttons in mutable fields; show then builds a new
 * BottomSheetAlertDialog from them. Set everything before calling show, because later changes do
 * not reach a dialog already shown.
 */
package core.app.widgets.common.dialogs

import android.app.Activity
import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.RawRes
import androidx.annotation.StringRes
import com.beldeza.prefedit.design.dialogs.BottomSheetAlertDialog

/**
 * A prompt with a title, a message and two buttons, shown as a [BottomSheetAlertDialog]. That
 * dialog has no picture and no button icons, so [rawRes] and the buttons' rawRes are not shown,
 * and its buttons always dismiss.
 */
class SaveDialogBuilder(private val activity: Activity) {
    @StringRes var titleRes = 0
    @StringRes var messageRes = 0
    @RawRes var rawRes = 0
    private var positive: SaveDialogButton? = null
    private var negative: SaveDialogButton? = null

    /**
     * Calling again replaces the earlier button, and a button never set is not added to the
     * dialog.
     */
    fun positiveButton(button: SaveDialogButton) {
        positive = button
    }

    fun negativeButton(button: SaveDialogButton) {
        negative = button
    }

    fun show() {
        val dialog = BottomSheetAlertDialog(activity)
        dialog.titleResId = titleRes
        dialog.messageResId = messageRes
        positive?.let { dialog.setPositiveButton(it.textRes, it.buttonClickListener) }
        negative?.let { dialog.setNegativeButton(it.textRes, it.buttonClickListener) }
        // Each call shows a fresh dialog, so calling it twice gives two dialogs.
        dialog.show()
    }

    class SaveDialogButton(
        @StringRes val textRes: Int,
        @DrawableRes val rawRes: Int,
        val shouldDismissOnClick: Boolean,
        val buttonClickListener: View.OnClickListener
    )
}
