/*
 * Exposes the app-info layout's views as properties. inflate builds the tree without a parent, and
 * each view, including those in the included layout, is found once when the binding is made, so
 * every id must exist.
 */
package com.beldeza.prefedit.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.beldeza.prefedit.R
import com.google.android.material.appbar.CollapsingToolbarLayout

/**
 * View binding of R.layout.activity_app_info, written by hand.
 */
class ActivityAppInfoBinding private constructor(val root: View) {
    val toolbar: Toolbar = root.findViewById(R.id.toolbar)
    val toolbarLayout: CollapsingToolbarLayout = root.findViewById(R.id.toolbar_layout)
    val detailsTextView: TextView = root.findViewById(R.id.details_text_view)
    /**
     * These views are searched from the included layout's own root, so they must lie inside
     * R.id.included_layout.
     */
    val includedLayout = IncludedLayout(root.findViewById(R.id.included_layout))

    /** The content part of the layout. */
    class IncludedLayout(root: View) {
        val actionRequestUsagePermission: View = root.findViewById(R.id.action_request_usage_permission)
        val appSizeRecyclerView: RecyclerView = root.findViewById(R.id.app_size_recycler_view)
    }

    companion object {
        /**
         * With a null parent, the root's own layout parameters are not applied until root is
         * attached somewhere.
         */
        fun inflate(inflater: LayoutInflater) =
            ActivityAppInfoBinding(inflater.inflate(R.layout.activity_app_info, null, false))
    }
}
