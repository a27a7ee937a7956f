package com.beldeza.prefedit.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Interface that all adapter classes need to implement
 */
interface Adaptable<T, V : RecyclerView.ViewHolder> {
    fun getViewHolder(view: View, listItems: MutableList<T>): V
    fun bind(viewHolder: V, item: T)

    fun getListItems(): MutableList<T>
    fun getLayoutResource(): Int

    /**
     * Returns an adapter for this class
     */
    fun buildAdapter(notifyDataSetChange: Boolean = true): GenericAdapter<T, V> {
        // The adapter reads listItems from this object each time, so later changes to that list
        // show once the adapter is notified.
        val adapter = GenericAdapter(this)

        if (notifyDataSetChange) {
            adapter.notifyDataSetChanged()
        }

        return adapter
    }
}
