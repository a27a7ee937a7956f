/*
 * Makes a bottom sheet dialog open fully expanded rather than at its peek height.
 */
package com.beldeza.prefedit.design

import android.content.Context
import android.widget.FrameLayout

import com.beldeza.prefedit.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * Full height expandable [BottomSheetDialog]
 */
class FullyExpandableBottomSheetDialog(context: Context, themeId: Int) : BottomSheetDialog(context, themeId) {

    init {
        // The sheet view can be looked up once the dialog is showing, so the state is set in the
        // show listener; the !! throws if design_bottom_sheet is not found.
        setOnShowListener { dialogInterface ->
            val dialog = dialogInterface as BottomSheetDialog

            val bottomSheet = dialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            val behavior = BottomSheetBehavior.from<FrameLayout>(bottomSheet!!)

            behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }
}
