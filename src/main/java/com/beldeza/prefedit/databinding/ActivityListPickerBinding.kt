/*
 * Exposes the list picker's RecyclerView through a nested binding of the included layout. inflate
 * builds the tree without a parent and finds both views at once, so both ids must exist.
 */
package com.beldeza.prefedit.databinding

import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.beldeza.prefedit.R

/**
 * View binding of R.layout.activity_list_picker, written by hand.
 */
class ActivityListPickerBinding private constructor(val root: View) {
    val included = Included(root.findViewById(R.id.included))

    /** The list part of the layout. */
    class Included(root: View) {
        val recyclerView: RecyclerView = root.findViewById(R.id.recyclerView)
    }

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityListPickerBinding(inflater.inflate(R.layout.activity_list_picker, null, false))
    }
}
