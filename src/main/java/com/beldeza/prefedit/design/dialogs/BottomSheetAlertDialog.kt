package com.beldeza.prefedit.design.dialogs

import android.app.Activity
import android.content.Context
import android.preference.PreferenceManager
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox

import com.beldeza.prefedit.R
import com.beldeza.prefedit.design.FullyExpandableBottomSheetDialog
import com.beldeza.prefedit.design.ThemeManager
import com.beldeza.prefedit.design.ViewUtils
import com.google.android.material.button.MaterialButton

/**
 * An bottom sheet dialog with a quick and useful way to setup an dialog
 * with titles, captions, and buttons.
 *
 * Positive, negative and neutral buttons can be attached to this dialog.
 */
class BottomSheetAlertDialog(val context: Context, theme: Int = if (ThemeManager.isDarkTheme(context)) R.style.BottomSheetDialogDark else R.style.BottomSheetDialogLight) {

    //==== UI Stuff ====//

    /** The inflated view */
    private val contentView: View = View.inflate(context, R.layout.bottom_sheet_msg, null)

    /** Title text view */
    private val titleTextView: TextView = contentView.findViewById(R.id.title)

    /** Content text view */
    private val contentTextView: TextView = contentView.findViewById(R.id.content)

    /** Negative button */
    private val negativeButton: MaterialButton = contentView.findViewById(R.id.negativeButton)

    /** Positive button */
    private val positiveButton: MaterialButton = contentView.findViewById(R.id.positiveButton)

    /** Neutral button */
    private val neutralButton: MaterialButton = contentView.findViewById(R.id.neutralButton)

    /** Don't show dialog again */
    private val compatCheckBox: AppCompatCheckBox = contentView.findViewById(R.id.dont_show)

    /** Bottom sheet dialog */
    private var bottomSheetDialog: FullyExpandableBottomSheetDialog? = FullyExpandableBottomSheetDialog(context, theme)

    /** Shared preference id */
    private var prefId: String? = null

    /** Type of dialog - with checkbox or without checkbox */
    private var withCheckbox = false

    init {
        // Colorize stuff
        ViewUtils.adaptButtonColors(context, ThemeManager.getParsedColorPrimary(context), positiveButton)
        ViewUtils.adaptButtonColors(context, ThemeManager.getParsedColorAccent(context), neutralButton)
        // The negative button gets text coloring from adaptTextViewColors instead of button
        // coloring. The positive button uses the primary color and the neutral button uses the
        // accent color.
        ViewUtils.adaptTextViewColors(context, ThemeManager.getParsedColorAccent(context), negativeButton)
    }

    /**
     * The dialog title.
     */
    var title: String
        get() = titleTextView.text.toString()
        set(value) {
            titleTextView.text = value
        }

    /**
     * The dialog title as string resource id.
     */
    var titleResId: Int = 0
        set(value) {
            field = value
            // Setting this also changes the text that title returns. Setting title directly does
            // not reset this stored id.
            titleTextView.setText(value)
        }

    /**
     * The message shown on the dialog.
     */
    var message: String
        get() = contentTextView.text.toString()
        set(value) {
            contentTextView.text = value
        }

    /**
     * The message shown on the dialog as string resource id.
     */
    var messageResId: Int = 0
        set(value) {
            field = value
            // Setting this also changes the text that message returns. Setting message directly
            // does not reset this stored id.
            contentTextView.setText(value)
        }

    /**
     * Sets the positive button action.
     * @param iTitle Title of button
     * @param onClickListener Click listener
     */
    fun setPositiveButton(iTitle: Int, onClickListener: View.OnClickListener?): BottomSheetAlertDialog {
        positiveButton.visibility = View.VISIBLE
        positiveButton.setText(iTitle)
        positiveButton.setOnClickListener {
            onClickListener?.onClick(it)
            // Change shared preferences if withCheckbox
            if(withCheckbox)
                // The listener runs first, then the checkbox state is stored under prefId, then
                // the dialog closes. The state is saved whether the box is checked or not, so
                // unchecking it clears an earlier choice.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(prefId, compatCheckBox.isChecked).apply()
            bottomSheetDialog!!.dismiss()
        }
        return this
    }

    /**
     * Sets the negative button action.
     * @param iTitle Title of button
     * @param onClickListener Click listener
     */
    fun setNegativeButton(iTitle: Int, onClickListener: View.OnClickListener?): BottomSheetAlertDialog {
        negativeButton.visibility = View.VISIBLE
        negativeButton.setText(iTitle)
        negativeButton.setOnClickListener {
            onClickListener?.onClick(it)
            // Change shared preferences if checkbox
            if(withCheckbox)
                // The negative button saves the checkbox state just like the positive one, so
                // either button records the "don't show again" choice.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(prefId, compatCheckBox.isChecked).apply()
            bottomSheetDialog!!.dismiss()
        }

        return this
    }

    /**
     * Sets the neutral button action.
     * @param sTitle Title of button
     * @param toDismiss Implies that whether the dialog will get dismissed or not
     * @param onClickListener Click listener
     */
    fun setNeutralButton(sTitle: String, toDismiss: Boolean, onClickListener: View.OnClickListener?): BottomSheetAlertDialog {
        neutralButton.visibility = View.VISIBLE
        neutralButton.text = sTitle
        neutralButton.setOnClickListener {
            onClickListener?.onClick(it)
            // Change shared preferences if checkbox
            if(withCheckbox)
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(prefId, compatCheckBox.isChecked).apply()
            // With toDismiss false the dialog stays open, but the checkbox state is still written
            // on every click.
            if(toDismiss)
                bottomSheetDialog!!.dismiss()
        }

        return this
    }

    /**
     * Sets the neutral button action.
     * @param iTitle Title of button (resource id)
     * @param toDismiss Implies that whether the dialog will get dismissed or not
     * @param onClickListener Click listener
     */
    fun setNeutralButton(iTitle: Int, toDismiss: Boolean, onClickListener: View.OnClickListener): BottomSheetAlertDialog {
        val sTitle = context.getString(iTitle)
        return setNeutralButton(sTitle, toDismiss, onClickListener)
    }

    /**
     * Sets the neutral button action.
     * @param sTitle Title of button
     * @param onClickListener Click listener
     */
    fun setNeutralButton(sTitle: String, onClickListener: View.OnClickListener): BottomSheetAlertDialog {
        return setNeutralButton(sTitle, true, onClickListener)
    }

    /**
     * Sets the neutral button action.
     * @param iTitle Title of button (resource id)
     * @param onClickListener Click listener
     */
    fun setNeutralButton(iTitle: Int, onClickListener: View.OnClickListener): BottomSheetAlertDialog {
        return setNeutralButton(iTitle, true, onClickListener)
    }

    /**
     * Sets if the dialog will show checkbox and other initializations related to
     * this.
     * @param b true for showing checkbox
     */
    fun setDontShowAgainType(b: Boolean, pref: String): BottomSheetAlertDialog {
        withCheckbox = b
        prefId = pref
        // GONE removes the checkbox from the layout. prefId is stored even when b is false, but it
        // is only read or written while withCheckbox is true.
        compatCheckBox.visibility = if(b) View.VISIBLE else View.GONE
        return this
    }

    /**
     * Sets dialog to be not being cancelled if clicked outside.
     */
    fun setCancelable(b: Boolean): BottomSheetAlertDialog {
        bottomSheetDialog!!.setCancelable(b)
        return this
    }

    /**
     * Sets the neutral button's icon.
     * @param neutralIconResource Resource id of the icon
     */
    fun setNeutralButtonIcon(neutralIconResource: Int): BottomSheetAlertDialog {
        neutralButton.setIconResource(neutralIconResource)
        return this
    }

    /**
     * Show the bottom sheet.
     * @return True if the dialog was able to show itself.
     */
    fun show(): Boolean {
        // If this is a dialog with checkboxes, do not show if the user had opted to "Don't show this again"
        if (withCheckbox && PreferenceManager.getDefaultSharedPreferences(context).getBoolean(prefId, false))
            // Once a "don't show again" choice has been saved as true under prefId, every later
            // show() returns false here. A key that was never written reads as false, so the
            // dialog still appears.
            return false

        // Bottom sheet dialog won't function well with a destroyed / finishing activity context
        val activity = context as Activity
        // show() requires the context to be an Activity, because this cast throws for any other
        // Context. A destroyed or finishing Activity makes show() return false without displaying
        // anything.
        if(activity.isDestroyed || activity.isFinishing) {
            return false
        }

        // The content view is attached on each show() call rather than at construction.
        bottomSheetDialog!!.setContentView(contentView)
        bottomSheetDialog!!.show()
        return true
    }

    /**
     * Dismiss the dialog.
     */
    fun dismiss() {
        bottomSheetDialog!!.dismiss()
    }

    /**
     * Checks if the dialog is showing or not.
     * @return True if showing
     */
    fun isShowing(): Boolean
            = bottomSheetDialog!!.isShowing
}
