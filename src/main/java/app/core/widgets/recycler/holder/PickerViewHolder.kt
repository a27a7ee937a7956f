/*
 * Caches a row's child views by id once, at construction, and attaches the row's tap handler.
 */
package app.core.widgets.recycler.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A holder that looks up the views of [viewIds] once; a tap goes to [itemClickListener].
 */
class PickerViewHolder(view: View, viewIds: List<Int>, itemClickListener: View.OnClickListener? = null) : RecyclerView.ViewHolder(view) {
    private val views = viewIds.associateWith { view.findViewById<View>(it) }

    init {
        view.setOnClickListener(itemClickListener)
    }

    /**
     * An id that is not in viewIds, or is absent from the row, gives null; the cast to T is
     * unchecked.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findView(id: Int): T? = views[id] as T?
}
