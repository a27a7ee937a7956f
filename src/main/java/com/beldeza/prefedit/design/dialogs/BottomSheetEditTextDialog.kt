package com.beldeza.prefedit.design.dialogs

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.beldeza.prefedit.R
import com.beldeza.prefedit.design.FullyExpandableBottomSheetDialog
import com.beldeza.prefedit.design.ThemeManager
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputLayout

/**
 * A bottom sheet dialog which allows to ask for a text / string
 * from the user.
 */
class BottomSheetEditTextDialog(context: Context) {

    //==== UI Stuff ====//

    /** The inflated view */
    private val contentView: View = View.inflate(context, R.layout.bottom_sheet_edit_text, null)

    /** Title text view */
    private val title: TextView = contentView.findViewById(R.id.title)

    /** Content text view */
    private val content: TextView = contentView.findViewById(R.id.content)

    /** Negative button */
    private val negativeButton: TextView = contentView.findViewById(R.id.negativeButton)

    /** Positive button */
    private val positiveButton: MaterialButton = contentView.findViewById(R.id.positiveButton)

    /** Text-input layout */
    private val textInputLayout: TextInputLayout = contentView.findViewById(R.id.text_input_layout)

    /** The edit text in text-input layout */
    private val editText: EditText = contentView.findViewById(R.id.edit_text)

    /** Bottom sheet dialog */
    private var bottomSheetDialog: FullyExpandableBottomSheetDialog? = null

    init {
        val isDarkTheme = ThemeManager.isDarkTheme(context)
        // The theme is picked once here, so a later theme change does not affect an already built
        // dialog.
        bottomSheetDialog = FullyExpandableBottomSheetDialog(context, if (isDarkTheme) R.style.BottomSheetDialogDark else R.style.BottomSheetDialogLight)

        // Adjust the edit text color according to theme style.
        editText.setTextColor(if(isDarkTheme) Color.WHITE else Color.BLACK)
    }

    /**
     * Sets the dialog title.
     * @param iTitle ResourceId of the title string
     */
    fun setTitle(iTitle: Int): BottomSheetEditTextDialog {
        title.setText(iTitle)
        return this
    }

    /**
     * Sets the dialog title.
     * @param sTitle The title as string
     */
    fun setTitle(sTitle: String): BottomSheetEditTextDialog {
        title.text = sTitle
        return this
    }

    /**
     * Sets the dialog message.
     * @param iTitle ResourceId of the message string
     */
    fun setMessage(iTitle: Int): BottomSheetEditTextDialog {
        content.setText(iTitle)
        return this
    }

    /**
     * Sets the dialog message.
     * @param sTitle The message as string
     */
    fun setMessage(sTitle: String): BottomSheetEditTextDialog {
        content.setText(sTitle)
        return this
    }

    /**
     * Sets the initial text.
     * @param s The initial text
     */
    fun setInitialText(s: String?): BottomSheetEditTextDialog {
        if(s != null)
            // A null value leaves whatever text the field already holds.
            editText.setText(s)

        return this
    }

    /**
     * Sets the positive button action.
     * @param iTitle Title of button
     * @param onTextInputFinishListener Click/Input listener
     * @param autoDismiss Whether to dismiss the dialog after marking it as 'done' or not
     */
    fun setPositiveButton(iTitle: Int, autoDismiss: Boolean = true, onTextInputFinishListener: OnTextInputFinishListener?): BottomSheetEditTextDialog {
        positiveButton.visibility = View.VISIBLE
        positiveButton.setText(iTitle)
        positiveButton.setOnClickListener {
            val enteredText = editText.text.toString()

            // Empty text doesn't clear the dialog and it asks for a new value
            if(enteredText.isNotEmpty()) {
                onTextInputFinishListener?.onFinished(enteredText, textInputLayout)
                // With autoDismiss false the listener can keep the dialog open, for example to set
                // its own error on txtInputLayout after rejecting the value.
                if(autoDismiss) bottomSheetDialog!!.dismiss()
            } else {
                // Empty input does not call the listener and keeps the dialog open. This error is
                // not cleared here when valid text is submitted later.
                textInputLayout.error = "Value cannot be empty"
            }
        }
        return this
    }

    /**
     * Sets the negative button action.
     * @param iTitle Title of button
     * @param onTextInputFinishListener Click/Input listener
     */
    fun setNegativeButton(iTitle: Int, onTextInputFinishListener: OnTextInputFinishListener?): BottomSheetEditTextDialog {
        negativeButton.visibility = View.VISIBLE
        negativeButton.setText(iTitle)
        negativeButton.setOnClickListener {
            // Unlike the positive button, the current text is passed on unchecked, even when it is
            // empty, and the dialog always closes.
            onTextInputFinishListener?.onFinished(editText.text.toString(), textInputLayout)
            bottomSheetDialog!!.dismiss()
        }

        return this
    }

    /**
     * Sets dialog to be not being cancelled if clicked outside.
     */
    fun setCancelable(b: Boolean): BottomSheetEditTextDialog {
        bottomSheetDialog!!.setCancelable(b)
        return this
    }

    /**
     * Show the bottom sheet.
     * @return True if the dialog was able to show itself.
     */
    fun show(): Boolean {
        // The content view is attached on each show() call, and the method always reports true.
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
     * Listener to listen to input completes from bottom sheet dialogs.
     */
    fun interface OnTextInputFinishListener {
        /**
         * Method called to get the final entered text.
         * @param enteredText The final entered text
         * @param txtInputLayout Input layout if required for further actions
         */
        fun onFinished(enteredText: String, txtInputLayout: TextInputLayout)
    }
}
