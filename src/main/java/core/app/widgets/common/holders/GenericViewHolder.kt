/*
 * Caches a row's child views by id at construction; findView gives null for an id that is not
 * listed or not found in the row.
 */
package core.app.widgets.common.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A holder that looks up the views of [ids] once. */
class GenericViewHolder(view: View, ids: List<Int>) : RecyclerView.ViewHolder(view) {
    private val views = ids.associateWith { view.findViewById<View>(it) }

    fun findView(id: Int): View? = views[id]
}
