/*
 * Builds a plain RecyclerView adapter from four abstract hooks, so a subclass describes a list
 * without writing an adapter class.
 */
package core.app.widgets.common.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A list described by its layout, its items, its holders and their binding; [build] makes the
 * RecyclerView adapter. The items are read again for every count and bind.
 */
abstract class GenericAdapter<T> {
    abstract fun layoutResId(viewType: Int): Int

    abstract fun sizeItems(): List<T>

    abstract fun createViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder

    abstract fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int)

    /**
     * Each call makes a new adapter over the same hooks. getItemViewType is not overridden, so
     * viewType is always 0 in layoutResId and createViewHolder.
     */
    fun build(notifyDataSetChange: Boolean): RecyclerView.Adapter<RecyclerView.ViewHolder> {
        val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
                createViewHolder(LayoutInflater.from(parent.context).inflate(layoutResId(viewType), parent, false), viewType)

            // Reading the count fresh does not redraw anything; a changed list still needs a
            // notify call on the adapter.
            override fun getItemCount() = sizeItems().size

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = bindItemViewHolder(holder, position)
        }
        if (notifyDataSetChange) adapter.notifyDataSetChanged()
        return adapter
    }
}
