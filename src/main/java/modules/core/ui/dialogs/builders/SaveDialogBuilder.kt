/*
 * Sets up a BottomSheetAlertDialog step by step, with each with-call returning the builder so that
 * calls chain, and then shows it. The continue button is read only in show, so it must be set
 * before that call.
 */
package modules.core.ui.dialogs.builders

import android.app.Activity
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.beldeza.prefedit.design.dialogs.BottomSheetAlertDialog

/**
 * Builds the save prompt, shown as a [BottomSheetAlertDialog]: positive and negative buttons, and
 * [continueButton] as its neutral button.
 */
class SaveDialogBuilder(activity: Activity) {
    private val dialog = BottomSheetAlertDialog(activity)

    /**
     * Null leaves the prompt with no neutral button.
     */
    var continueButton: DialogButton? = null

    fun withTitle(@StringRes title: Int) = apply { dialog.titleResId = title }

    fun withMessage(@StringRes message: Int) = apply { dialog.messageResId = message }

    fun setCancelable(cancelable: Boolean) = apply { dialog.setCancelable(cancelable) }

    /**
     * The listener receives the dialog itself, as SaveClickListener does.
     */
    fun withPositiveButton(button: DialogButton) = apply { dialog.setPositiveButton(button.label) { button.actionListener(dialog) } }

    fun withNegativeButton(button: DialogButton) = apply { dialog.setNegativeButton(button.label) { button.actionListener(dialog) } }

    fun show() {
        continueButton?.let { button ->
            dialog.setNeutralButton(button.label, button.dismissOnClick) { button.actionListener(dialog) }
            // An icon of 0, the default, means no icon is set.
            if (button.leadingIcon != 0) dialog.setNeutralButtonIcon(button.leadingIcon)
        }
        dialog.show()
    }

    /**
     * A button of the prompt. The positive and negative buttons always dismiss and show no icon.
     */
    class DialogButton(
        @StringRes val label: Int,
        val actionListener: (BottomSheetAlertDialog) -> Unit,
        val dismissOnClick: Boolean = true,
        @DrawableRes val leadingIcon: Int = 0
    )
}
