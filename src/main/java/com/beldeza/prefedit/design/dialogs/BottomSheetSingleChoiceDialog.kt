package com.beldeza.prefedit.design.dialogs

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.beldeza.prefedit.R
import com.beldeza.prefedit.design.CoverImage
import com.beldeza.prefedit.design.FullyExpandableBottomSheetDialog
import com.beldeza.prefedit.design.ThemeManager

/**
 * Bottom sheet dialog showing single choice items as a list or a grid
 */
class BottomSheetSingleChoiceDialog(
    private val context: Context,
    theme: Int = if (ThemeManager.isDarkTheme(context)) R.style.BottomSheetDialogDark else R.style.BottomSheetDialogLight
) {
    // The dialog layout
    private val contentView = View.inflate(context, R.layout.bottom_sheet_single_choice, null)
    // The title of the dialog
    private val title = contentView.findViewById<TextView>(R.id.title)
    // The description of the dialog
    private val description = contentView.findViewById<TextView>(R.id.description)
    // The choice holder. This will be a list if not grid layout and a grid otherwise.
    private val choicesHolder = contentView.findViewById<RecyclerView>(R.id.recycler_view)
    private var spanCount = 4
    private val bottomSheetDialog = FullyExpandableBottomSheetDialog(context, theme)
    /**
     * Listener for dialog
     */
    interface OnSelectionFinishedListener {
        fun onFinished()
    }
    /**
     * Set the title of the dialog (Via string res)
     */
    fun setTitle(titleRes: Int) {
        title.setText(titleRes)
    }
    /**
     * Set the title of the dialog (Via String)
     */
    fun setTitle(titleString: String) {
        title.text = titleString
    }
    /**
     * Set the description of the dialog (Via string res)
     */
    fun setDescription(descriptionRes: Int) {
        description.visibility = View.VISIBLE
        description.setText(descriptionRes)
    }
    /**
     * Set the description of the dialog (Via String)
     */
    fun setDescription(descString: String) {
        // Set text makes the description visible, and without a call its visibility stays as the
        // layout declares.
        description.visibility = View.VISIBLE
        description.text = descString
    }
    private var onSelectionFinishedListener: OnSelectionFinishedListener? = null
    /**
     * Set the on dialog selection finished listener
     */
    fun setOnSelectionFinishedListener(onSelectionFinishedListener: OnSelectionFinishedListener) {
        this.onSelectionFinishedListener = onSelectionFinishedListener
    }
    private var useGridLayout = false
    /**
     * Should the icons be loaded in grid layout?
     * If not grid layout, then its list
     */
    fun useGridLayout(useGridLayout: Boolean) {
        this.useGridLayout = useGridLayout
    }
    /**
     * Should the icons be loaded in grid layout?
     */
    fun useGridLayout(useGridLayout: Boolean, spanCount: Int) {
        this.useGridLayout = useGridLayout
        // spanCount is ignored unless useGridLayout is true, and the default is 4 columns.
        this.spanCount = spanCount
    }
    /**
     * Item click listener for the dialog
     */
    fun interface OnSingleChoiceItemClickListener {
        fun onClick(v: View, pos: Int)
    }
    /**
     * Use V3 layout?
     */
    private var useV3Layout = false
    /**
     * Icon type for drawing icon
     */
    companion object {
        /**
         * TYPE_ICON treats icons as drawables, and the other two types treat them as colors.
         */
        val TYPE_ICON = 0
        var TYPE_COLOR_LIGHT_OVER_DARK = 1
            private set
        var TYPE_COLOR_NORMAL = 2
            private set
    }
    /**
     * Should set adaptive color instead of normal color?
     */
    private var useAdaptiveColor = false
    /**
     * Sets the single choice items
     * We take a string list and a icon list (For convenience)
     */
    fun setSingleChoiceItems(itemStrings: List<String>, iconType: Int = TYPE_ICON, icons: List<Int>? = null, defaultSelection: Int = -1, onSingleChoiceItemClickListener: OnSingleChoiceItemClickListener) {
        val adapter = SingleChoiceAdapter()
        adapter.captions = itemStrings
        adapter.iconIds = icons
        adapter.iconType = iconType
        adapter.defaultSelection = defaultSelection
        // Set the adapter specs
        if (useGridLayout) {
            // Only grid mode swaps the item layout, and list mode keeps the adapter's default item
            // layout.
            adapter.layoutId = if (useV3Layout) R.layout.bottom_sheet_single_choice_item_v3 else R.layout.bottom_sheet_single_choice_item_v2
        }
        adapter.onSingleChoiceItemClickListener = onSingleChoiceItemClickListener
        // The layout manager is chosen here, so useGridLayout and its span count must be set
        // before setSingleChoiceItems to have any effect.
        choicesHolder.layoutManager = if (useGridLayout) GridLayoutManager(context, spanCount) else LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        choicesHolder.adapter = adapter
        choicesHolder.isVerticalScrollBarEnabled = true
        adapter.notifyDataSetChanged()
    }
    /**
     * RecyclerView Adapter class
     * This handles the single choice list / grid items
     */
    private inner class SingleChoiceAdapter : RecyclerView.Adapter<SingleChoiceAdapter.CustomViewHolder>() {
        internal var captions: List<String>? = null
        internal var iconIds: List<Int>? = null
        internal var iconType: Int = TYPE_ICON
        internal var onSingleChoiceItemClickListener: OnSingleChoiceItemClickListener? = null
        internal var defaultSelection: Int = 0
        internal var layoutId = R.layout.bottom_sheet_single_choice_item
        /**
         * Return item count
         */
        override fun getItemCount(): Int {
            // With no captions set, the list is empty instead of failing.
            return captions?.size ?: 0
        }
        /**
         * Create custom view holder
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
            return CustomViewHolder(View.inflate(context, layoutId, null))
        }
        /**
         * Bind the view
         */
        override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {
            holder.textView.text = captions!![position]
            // A defaultSelection of -1 matches no position, so no item is bolded or tinted with
            // the accent color. Other rows get the plain style back, as a recycled row may be bold.
            if (position == defaultSelection) {
                holder.textView.setTypeface(holder.textView.typeface, Typeface.BOLD)
                holder.textView.setTextColor(ThemeManager.getParsedColorAccent(context))
            } else {
                holder.textView.setTypeface(null, Typeface.NORMAL)
                holder.textView.setTextColor(holder.plainTextColors)
            }
            if (iconIds != null) {
                if (iconType == TYPE_ICON) {
                    // Icons are indexed by the same position as captions, so the icon list must be
                    // at least as long as the caption list.
                    holder.coverImage.setIcon(iconIds!![position])
                    if (useAdaptiveColor) {
                        holder.coverImage.setColor(ThemeManager.getAdaptiveColor(context, ThemeManager.getColorAccent()))
                    }
                } else {
                    // For any type other than TYPE_ICON, icons holds color resource ids rather
                    // than drawable ids.
                    holder.coverImage.setColor(context.resources.getColor(iconIds!![position]))
                }
            } else {
                // Without icons each item shows its first letter, so every caption must be
                // non-empty or indexing [0] throws.
                holder.coverImage.setLetter("" + captions!![position][0])
                holder.coverImage.setLetterSize(24f, TypedValue.COMPLEX_UNIT_SP)
            }
        }
        inner class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
            val textView = view.findViewById<TextView>(R.id.option)
            val plainTextColors = textView.textColors
            val coverImage = view.findViewById<CoverImage>(R.id.optionIcon)
            override fun onClick(v: View) {
                // The item listener runs first, then the finished listener, and only then is the
                // sheet dismissed.
                onSingleChoiceItemClickListener?.onClick(v, adapterPosition)
                onSelectionFinishedListener?.onFinished()
                bottomSheetDialog.dismiss()
            }
            init {
                view.setOnClickListener(this)
            }
        }
    }
    fun setCancelable(cancelable: Boolean) {
        bottomSheetDialog.setCancelable(cancelable)
    }
    fun show(): Boolean {
        // The content view is the same instance the setters changed, so title, description and
        // items set before show all appear.
        bottomSheetDialog.setContentView(contentView)
        bottomSheetDialog.show()
        // This always returns true.
        return true
    }
}
