/*
 * Lets one generic ListAdapter serve any picker list. The factory supplies the layout for each
 * view type, builds the holder from the inflated view and binds each item. The diff callback
 * passed to the constructor decides how submitted lists are compared.
 */
package app.core.widgets.recycler.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/**
 * What a [PickerAdapter] asks of its user: the item layout, the holder and the binding.
 */
interface PickerAdapterFactory<T> {
    fun getLayoutId(viewType: Int): Int

    fun createViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder

    fun bindItem(vh: RecyclerView.ViewHolder, listItem: Any, position: Int)

    fun getDiffCallback(): DiffUtil.ItemCallback<T>
}

/**
 * A list adapter whose layout, holders and binding come from [factory].
 */
class PickerAdapter<T : Any, VH : RecyclerView.ViewHolder>(private val factory: PickerAdapterFactory<T>, diffCallback: DiffUtil.ItemCallback<T>) :
    ListAdapter<T, VH>(diffCallback) {

    /**
     * The cast is unchecked, so nothing here verifies that the factory's holder really is a VH.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        factory.createViewHolder(LayoutInflater.from(parent.context).inflate(factory.getLayoutId(viewType), parent, false), viewType) as VH

    /**
     * getItem reads the list last given to submitList, and the factory receives the item untyped,
     * as Any.
     */
    override fun onBindViewHolder(holder: VH, position: Int) = factory.bindItem(holder, getItem(position), position)
}
