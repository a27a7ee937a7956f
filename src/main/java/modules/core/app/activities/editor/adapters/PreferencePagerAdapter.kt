/*
 * Turns a list of preference entries into ViewPager pages, one RecyclerView per type. Setting
 * preferenceData copies the entries into PreferenceCache, recomputes the types and tells the pager
 * to rebuild. Each page then filters the cache for its own type when it is built. A tapped row
 * opens a sheet whose choice either marks the entry as old and starts the entry screen, or asks
 * the activity to delete the entry.
 */
package modules.core.app.activities.editor.adapters

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.beldeza.prefedit.R
import com.beldeza.prefedit.activities.editor.PreferenceEntryActivity
import com.beldeza.prefedit.activities.editor.PreferenceManagementActivity
import com.beldeza.prefedit.adapter.Adaptable
import com.beldeza.prefedit.core.models.PreferenceData
import com.beldeza.prefedit.design.CoverImage
import com.beldeza.prefedit.design.dialogs.BottomSheetSingleChoiceDialog
import modules.core.app.data.PreferenceCache

/**
 * The editor's tabs: one per preference type present, each a list of the entries of that type.
 * Tapping an entry offers edit (the entry screen, for request code 81) and delete.
 */
class PreferencePagerAdapter(private val activity: PreferenceManagementActivity, fm: FragmentManager) : PagerAdapter() {
    /**
     * Tab order is the order in which each type first appears in preferenceData.
     */
    private var types: List<String> = listOf()

    /**
     * Setting the entries puts them in [PreferenceCache] and rebuilds the tabs.
     */
    var preferenceData: List<PreferenceData> = listOf()
        set(value) {
            field = value
            PreferenceCache.items.clear()
            PreferenceCache.items.addAll(value)
            // For types int, string, int, the tabs are int and string.
            types = value.map { it.type }.distinct()
            notifyDataSetChanged()
        }

    override fun getCount(): Int = types.size

    /**
     * capitalize upper-cases only the first letter, so string becomes String.
     */
    override fun getPageTitle(position: Int): CharSequence = types[position].capitalize()

    // Every page is rebuilt when the entries change.
    override fun getItemPosition(item: Any): Int = POSITION_NONE

    override fun isViewFromObject(view: View, item: Any): Boolean = view == item

    /**
     * The page object is the RecyclerView itself, so it is removed directly.
     */
    override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // This is a copy made when the page is built, so later cache changes reach it only when
        // the pager rebuilds the page.
        val items = PreferenceCache.items.filter { it.type == types[position] }.toMutableList()
        val page = RecyclerView(activity)
        page.layoutManager = LinearLayoutManager(activity)
        page.adapter = object : Adaptable<PreferenceData, RowHolder> {
            override fun getViewHolder(view: View, listItems: MutableList<PreferenceData>) = RowHolder(view, listItems)

            override fun bind(viewHolder: RowHolder, item: PreferenceData) {
                viewHolder.itemView.findViewById<TextView>(R.id.type).text = item.type.capitalize()
                viewHolder.itemView.findViewById<TextView>(R.id.name).text = item.key
                viewHolder.itemView.findViewById<TextView>(R.id.value).text = item.value
                viewHolder.itemView.findViewById<CoverImage>(R.id.coverIcon).setLetter(item.type)
            }

            override fun getListItems(): MutableList<PreferenceData> = items

            override fun getLayoutResource(): Int = R.layout.layout_pref_item
        }.buildAdapter()
        container.addView(page)
        return page
    }

    inner class RowHolder(view: View, items: List<PreferenceData>) : RecyclerView.ViewHolder(view) {
        init {
            // adapterPosition is read at tap time, so it indexes the row as it is bound now,
            // within this page's filtered list.
            view.setOnClickListener { showActions(items[adapterPosition]) }
        }
    }

    private fun showActions(data: PreferenceData) {
        val chooser = BottomSheetSingleChoiceDialog(activity)
        chooser.setTitle(data.key)
        chooser.setSingleChoiceItems(listOf(activity.getString(R.string.edit), activity.getString(R.string.delete))) { _, pos ->
            if (pos == 0) {
                // This must come before the start, because the edit result replaces whichever
                // entry was set last.
                activity.setOldData(data)
                activity.startActivityForResult(Intent(activity, PreferenceEntryActivity::class.java).putExtras(data.toBundle()), 81)
            } else {
                activity.delete(data)
            }
        }
        chooser.show()
    }
}
