package com.beldeza.prefedit.design.dialogs

import android.content.Context
import android.os.AsyncTask
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import com.beldeza.prefedit.R
import com.beldeza.prefedit.design.FullyExpandableBottomSheetDialog
import com.beldeza.prefedit.design.ThemeManager
import com.beldeza.prefedit.design.ViewUtils

import java.lang.ref.WeakReference

/**
 * Independent bottom sheet dialog which can provide feedback from
 * an async task if needed.
 */
abstract class BottomSheetAsyncTaskDialog<A, B, C>(context: Context) : AsyncTask<A, B, C>() {

    /** Bottom sheet dialog */
    private val bottomSheetDialog = FullyExpandableBottomSheetDialog(context, if (ThemeManager.isDarkTheme(
                    context)
    ) R.style.BottomSheetDialogDark else R.style.BottomSheetDialogLight)

    /** Contains the title TextView for quick access */
    private val title: WeakReference<TextView>

    /** Contains the main caption TextView for quick access */
    private val mainCaption: WeakReference<TextView>

    /** Contains the sub caption TextView for quick access */
    private val subCaption: WeakReference<TextView>

    init {
        val contentView = View.inflate(context, R.layout.bottom_sheet_asynctask, null)
        // The setters read these through get() and silently do nothing if a reference has been
        // cleared.
        title = WeakReference(contentView.findViewById(R.id.title))
        mainCaption = WeakReference(contentView.findViewById(R.id.caption_main))
        subCaption = WeakReference(contentView.findViewById(R.id.caption_sub))
        val progressBar: ProgressBar = contentView.findViewById(R.id.progress_bar)
        ViewUtils.adaptProgressBarColors(context, ThemeManager.getParsedColorAccent(context), progressBar)

        bottomSheetDialog.setContentView(contentView)
        // The sheet cannot be cancelled, so it stays up until onPostExecute dismisses it.
        bottomSheetDialog.setCancelable(false)
    }

    /**
     * Gets the context
     */
    val context: Context get() = bottomSheetDialog.context

    /**
     * Sets the title of the dialog
     */
    fun setTitle(titleRes: Int) {
        title.get()?.setText(titleRes)
    }

    /**
     * Sets the title of the dialog
     */
    fun setTitle(titleString: String) {
        title.get()?.text = titleString
    }

    /**
     * Sets the first (main) caption
     */
    fun setMainCaption(titleString: String) {
        mainCaption.get()?.text = titleString
    }

    /**
     * Sets the second (sub) caption
     */
    fun setSubCaption(titleString: String) {
        subCaption.get()?.text = titleString
    }

    override fun onPreExecute() {
        // Subclasses that override this or onPostExecute must call super, or the sheet will not be
        // shown or dismissed.
        bottomSheetDialog.show()
    }

    override fun onPostExecute(result: C) {
        bottomSheetDialog.dismiss()
    }
}
