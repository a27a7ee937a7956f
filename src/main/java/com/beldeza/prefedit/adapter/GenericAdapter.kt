package com.beldeza.prefedit.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A generic adapter class
 * Contains a generic view holder that can be used for
 * attaching with a recycler view
 */
class GenericAdapter<T, V: RecyclerView.ViewHolder>(private val adaptable: Adaptable<T, V>): RecyclerView.Adapter<V>() {
    /**
     * The view is inflated with attachToRoot false because RecyclerView attaches it itself. The
     * holder also gets the whole item list.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): V {
        return adaptable.getViewHolder(
                LayoutInflater.from(parent.context).inflate(adaptable.getLayoutResource(), parent, false),
                adaptable.getListItems())
    }

    override fun getItemCount(): Int {
        return adaptable.getListItems().size
    }

    override fun onBindViewHolder(holder: V, position: Int) {
        // position must lie within listItems. The list is read at bind time, so it has to match
        // getItemCount.
        adaptable.bind(holder, adaptable.getListItems()[position])
    }
}
