/*
 * Shows a searchable, collapsing-toolbar list whose contents depend on an integer picker type
 * passed in the launching intent: 0 loads apps, 1 loads preference files of one package, 2 and 4
 * show string lists from the intent, and 3 loads package entries. onCreate reads the mode-specific
 * extras, picks a title, a view model and row layout, then registers an observer on the view
 * model's items and starts loading. Rows are ListItem values that asyncTransformAndSubmit builds
 * off the main thread from apps, pairs or strings and hands to the adapter. Submitting a search
 * query forwards it to the view model as a SearchFilter, and bindItem reads the view model's query
 * back to highlight matches.
 */
package com.beldeza.prefedit.activities

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.core.editor.ads.BannerAdListener
import app.core.editor.ads.BannerAdManager
import app.core.editor.config.AppConfig
import app.core.editor.ui.AppListObserver
import app.core.editor.ui.CloseListener
import app.core.editor.ui.GenericObserver
import app.core.editor.ui.ItemClickListener
import app.core.editor.ui.ItemDiffCallback
import app.core.editor.ui.PackageObserver
import app.core.editor.ui.PrefFileErrorObserver
import app.core.editor.ui.PrefFileObserver
import app.core.editor.viewmodels.AppListViewModel
import app.core.editor.viewmodels.GenericPickerViewModel
import app.core.editor.viewmodels.PackageViewModel
import app.core.editor.viewmodels.PrefFileViewModel
import app.core.editor.viewmodels.loadApps
import app.core.editor.viewmodels.loadPackage
import app.core.editor.viewmodels.loadPrefFiles
import app.core.editor.viewmodels.search.SearchFilter
import app.core.widgets.recycler.adapter.PickerAdapter
import app.core.widgets.recycler.adapter.PickerAdapterFactory
import app.core.widgets.recycler.holder.PickerViewHolder
import com.beldeza.prefedit.R
import com.beldeza.prefedit.activities.base.BaseActivity
import com.beldeza.prefedit.core.models.AppInfo
import com.beldeza.prefedit.databinding.ActivityListPickerBinding
import com.beldeza.prefedit.design.CoverImage
import com.beldeza.prefedit.design.ThemeManager
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.material.appbar.CollapsingToolbarLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import lib.text.highlight

class ListPickerActivity : BaseActivity() {

    /**
     * Typed only as ViewModel; each use casts it to the concrete class matching pickerType, so the
     * two must stay in step.
     */
    private lateinit var viewModel : ViewModel
    /**
     * Stays null only if the view model matches none of the four known classes, in which case
     * search submissions are ignored.
     */
    private var searchFilter : SearchFilter? = null
    private lateinit var adapter : PickerAdapter<ListItem, PickerViewHolder>
    private lateinit var binding : ActivityListPickerBinding

    /**
     * The lateinit fields below are assigned only in some modes (pkgName in 1 and 2, itemType and
     * itemList in 2 and 4, prefFiles in 1), so code running in another mode must not read them.
     */
    private lateinit var pkgName : String
    private var appName : String? = null
    private lateinit var prefFiles: List<String>
    private lateinit var itemType: String
    private lateinit var itemList: List<String>
    private lateinit var pickerSubtitle : String
    /**
     * Falls back to 0, the app list, when the intent carries no picker_type extra.
     */
    private var pickerType: Int = DEFAULT_PICKER_TYPE

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(ThemeManager.getTheme(this))
        super.onCreate(savedInstanceState)
        binding = ActivityListPickerBinding.inflate(layoutInflater)

        setContentView(binding.root)

        pickerType = intent.getIntExtra("picker_type", DEFAULT_PICKER_TYPE)

        // Modes 0 and 3 read no extras; missing extras become empty strings or lists rather than
        // null.
        when (pickerType) {
            1 -> {
                pkgName = intent.getStringExtra("pref_picker_package_name") ?: ""
                prefFiles = intent.getStringArrayListExtra("pref_picker_files") ?: listOf()
                appName = intent.getStringExtra("pref_picker_app_name") ?: ""
            }

            4 -> {
                itemType = intent.getStringExtra("generic_picker_item_type") ?: ""
                itemList = intent.getStringArrayListExtra("generic_picker_items") ?: listOf()
                pickerSubtitle = intent.getStringExtra("generic_picker_subtitle") ?: ""
            }

            2 -> {
                pkgName = intent.getStringExtra("pref_picker_package_name") ?: ""
                // Mode 2 describes every row with the singular form of the activity_count plural.
                itemType = pluralString(R.plurals.activity_count, 1)
                itemList = intent.getStringArrayListExtra("generic_picker_items") ?: listOf()
            }
        }

        // Create toolbar
        val toolbar : Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        // Mode 2 assigns pickerSubtitle here using the plural form for a count of 10; an unknown
        // mode keeps the activity's own title, and the view model lookup below then throws for it.
        findViewById<CollapsingToolbarLayout>(R.id.toolbar_layout).title = when (pickerType) {
            0 -> getString(R.string.title_activity_app_listing)
            1 -> getString(R.string.title_activity_pref_file_main)
            2 -> {
                pickerSubtitle = pluralString(R.plurals.activity_count, 10)
                pickerSubtitle
            }
            3 -> getString(R.string.recent_items_title)
            4 -> pickerSubtitle
            else -> this.title
        }

        // Get VM
        viewModel = ViewModelProvider(this).get(when (pickerType) {
            0 -> AppListViewModel::class.java
            1 -> PrefFileViewModel::class.java
            2, 4 -> GenericPickerViewModel::class.java
            3 -> PackageViewModel::class.java
            else -> throw IllegalStateException("Unexpected picker mode")
        })

        // Each of the four view model classes is assignable to SearchFilter, so the casts only
        // narrow the type for the assignment.
        searchFilter = when (viewModel) {
            is AppListViewModel -> viewModel as AppListViewModel
            is PackageViewModel -> viewModel as PackageViewModel
            is PrefFileViewModel -> viewModel as PrefFileViewModel
            is GenericPickerViewModel -> viewModel as GenericPickerViewModel
            else -> null
        }

        // Initialise
        val adapterFactory = object: PickerAdapterFactory<ListItem> {
            override fun getLayoutId(viewType: Int) : Int {
                // Modes 0 and 3 use the app row layout; every other mode uses the search result
                // layout, and createViewHolder must pass the matching view ids.
                return when (pickerType) {
                    0, 3 -> R.layout.layout_app_list_item
                    else -> R.layout.search_result_item
                }
            }

            override fun createViewHolder(view: View, viewType: Int) : PickerViewHolder {
                val viewIds = when (pickerType) {
                    0, 3 -> listOf(R.id.icon, R.id.title, R.id.subtitle)
                    else -> listOf(R.id.option, R.id.optionSubtitle, R.id.optionIcon)
                }

                return PickerViewHolder(view, viewIds,
                    itemClickListener = ItemClickListener(this@ListPickerActivity))
            }

            override fun bindItem(vh: RecyclerView.ViewHolder, listItem: Any, position: Int)  {
                val holder = vh as PickerViewHolder
                val item = listItem as ListItem
                when (pickerType) {
                    // The query is read from the view model on every bind, so rows rebound after a
                    // search pick up the new highlight.
                    2, 4 -> {
                        val viewModel = viewModel as GenericPickerViewModel

                        item.icon.bindIcon(holder.findView(R.id.optionIcon))
                        holder.findView<TextView>(R.id.option)?.text = item.title
                        holder.findView<TextView>(R.id.optionSubtitle)?.text = item.description

                        // Highlight text
                        highlightQuery(item, viewModel.query, holder.findView(R.id.option))
                    }

                    1 -> {
                        val viewModel = viewModel as PrefFileViewModel

                        item.icon.bindIcon(holder.findView(R.id.optionIcon))
                        holder.findView<TextView>(R.id.option)?.text = item.title
                        // Descriptions other than the literal "File" lose everything up to the
                        // first slash: "data/prefs" shows as "In prefs", and a description with no
                        // slash gives indexOf -1, so "prefs" shows as "In prefs".
                        holder.findView<TextView>(R.id.optionSubtitle)?.text =
                            if (item.description == "File") item.description
                            else "In ${item.description.substring(
                                item.description.indexOf("/") + 1)
                            }"

                        // Highlight text
                        highlightQuery(item, viewModel.query, holder.findView(R.id.option))
                    }

                    0, 3 -> {
                        // Set properties
                        val icon = item.icon
                        val iconHolder : ImageView? = holder.findView(R.id.icon)
                        // A drawable takes precedence over a resource id; with neither set the
                        // image view is left as it was.
                        iconHolder?.let { imageView ->
                            icon.iconDrawable?.let { imageView.setImageDrawable(it) } ?: icon.iconDrawableResourceId?.let { imageView.setImageResource(it) }
                        }

                        holder.findView<TextView>(R.id.title)?.text = item.title
                        holder.findView<TextView>(R.id.subtitle)?.text = item.description

                        // Mode 0 and mode 3 differ only in which view model supplies the query;
                        // both title and subtitle are passed for highlighting.
                        if (pickerType == 0) {
                            highlightQuery(item, (viewModel as AppListViewModel).query, holder.findView(R.id.title), holder.findView(R.id.subtitle))
                        } else {
                            highlightQuery(item, (viewModel as PackageViewModel).query, holder.findView(R.id.title), holder.findView(R.id.subtitle))
                        }
                    }
                }

            }

            override fun getDiffCallback(): DiffUtil.ItemCallback<ListItem> =
                    ItemDiffCallback(this@ListPickerActivity)
        }
        // The adapter is attached to the recycler view as soon as it is built, before any data is
        // observed or loaded.
        adapter = PickerAdapter<ListItem, PickerViewHolder>(adapterFactory, adapterFactory.getDiffCallback()).apply {
            binding.included.recyclerView.adapter = this
        }

        // Attach links to adapter
        when (pickerType) {
            1 -> {
                val vm = viewModel as PrefFileViewModel
                vm.items.observe(
                    this,
                    PrefFileObserver(this, vm)
                )

                vm.files.observe(this, PrefFileErrorObserver(this))

                // Initialise
                if (::pkgName.isInitialized && ::prefFiles.isInitialized
                    && pkgName.isNotEmpty() && prefFiles.isNotEmpty()) {
                    // Loading runs on the IO dispatcher inside the view model's scope, so it is
                    // tied to the view model rather than to this activity instance.
                    vm.viewModelScope.launch(Dispatchers.IO) {
                        loadPrefFiles(prefFiles, vm, context = this@ListPickerActivity, packageName = pkgName)
                    }
                }
            }

            0 -> {
                val vm = viewModel as AppListViewModel
                vm.items.observe(this, AppListObserver(this, vm))
                vm.viewModelScope.launch(Dispatchers.IO) {
                    loadApps(vm, this@ListPickerActivity)
                }
            }

            2, 4 -> {
                val vm = viewModel as GenericPickerViewModel
                vm.items.observe(this, GenericObserver(this, vm))
                // Modes 2 and 4 need no loading: the list from the intent is stored on the view
                // model and posted as its items.
                vm.itemList = itemList
                vm.items.postValue(itemList)
            }

            3 -> {
                val vm = viewModel as PackageViewModel
                vm.items.observe(this, PackageObserver(this, vm))
                vm.viewModelScope.launch(Dispatchers.IO) {
                    loadPackage(this@ListPickerActivity, vm)
                }

            }
        }

        // Admob
        if (findViewById<View>(R.id.banner_holder) != null) {
            hasBanner = true
            bannerAdManager = BannerAdManager(this).apply {
                // Setup is only run when the ad view still lacks a unit id or size.
                if (adView?.adUnitId == null || adView?.adSize == null) {
                    loadSetup()
                }

                adView?.visibility = View.GONE
                if (AppConfig.adFree) {
                    activity.findViewById<View>(R.id.banner_holder).visibility = View.GONE
                } else {
                    loadingPlaceholder.visibility = View.VISIBLE
                    adHolder?.removeAllViews()
                    // The counter is incremented before the comparison, so if maxLoadAttempts were
                    // 3 the fourth attempt would show the fallback instead of requesting an ad.
                    if (++loadAttempts > maxLoadAttempts) {
                        showFallback(adHolder)
                    } else {
                        adView?.adListener = BannerAdListener(this)
                        val extras = Bundle()
                        // The rdp extra is 1 when restrictDataProcessing is set and 0 otherwise,
                        // and is attached as an AdMob network extras bundle.
                        extras.putInt("rdp", if (restrictDataProcessing) 1 else 0)
                        // With no ad size, no request is made and the ad view is not added to its
                        // holder.
                        if (adView?.adSize != null) {
                            adView!!.loadAd(AdRequest.Builder()
                                .addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                                .build())
                            adHolder!!.addView(adView)
                        }
                    }
                }
            }
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_list_picker, menu)

        val searchView = menu.findItem(R.id.action_search).actionView as SearchView
        searchView.setOnQueryTextListener(object: SearchView.OnQueryTextListener {
            // Searching happens only on submit; a null query is ignored and the event is reported
            // as handled.
            override fun onQueryTextSubmit(query: String?): Boolean {
                query?.let {
                    searchFilter?.search(it)
                }

                return true
            }

            // Returning false leaves text changes to the SearchView's default handling, so typing
            // alone does not filter the list.
            override fun onQueryTextChange(newText: String?): Boolean {
                return false
            }
        })

        searchView.setOnCloseListener(CloseListener(this))
        return true
    }

    companion object {
        const val DEFAULT_PICKER_TYPE = 0
    }

    /**
     * iconDrawable is only read by the app and package rows; bindIcon ignores it.
     */
    data class ListIcon(val iconDrawable: Drawable? = null, val iconDrawableResourceId: Int? = null, val iconLetter: String? = null) {
        /**
         * A resource id wins over a letter; with neither, or a null cover, nothing is set.
         */
        fun bindIcon(cover: CoverImage?) {
            cover?.let {
                if (iconDrawableResourceId != null) {
                    it.setIcon(iconDrawableResourceId)
                } else if (iconLetter != null) {
                    it.setLetter(iconLetter)
                }
            }
        }
    }

    data class ListItem(val title : String, val description: String, val icon: ListIcon)

    /**
     * Each element becomes a ListItem: an AppInfo uses its name, package name and icon; a Pair
     * uses its first part as title and letter and its second as description; a String is its own
     * title and letter with itemType as description, so that branch needs itemType to have been
     * assigned (modes 2 and 4); anything else becomes an empty row.
     */
    fun <T> asyncTransformAndSubmit(list: List<T>) {
        GlobalScope.launch(Dispatchers.Default) {
            val listItems = mutableListOf<ListItem>()
            list.forEach {
                listItems.add(
                    when (it) {
                        is AppInfo -> ListItem(it.name, it.packageName, ListIcon(it.icon))
                        is Pair<*, *> -> ListItem(it.first.toString(), it.second.toString(), ListIcon(iconLetter = it.first.toString()))
                        is String -> ListItem(it, itemType, ListIcon(iconLetter = it))
                        else -> ListItem("", "", ListIcon())
                    }
                )
            }

            // The list is built on the Default dispatcher and the adapter submission is handed to
            // runOnMain.
            runOnMain {
                adapter.submitList(listItems)
            }
        }
    }

    /**
     * Matching is against the title only and is case-sensitive, yet every non-null view passed is
     * highlighted: with query "Cal", title "Calendar" highlights both title and subtitle, while
     * "calendar" highlights neither; an empty query does nothing.
     */
    fun highlightQuery(item: ListItem, query: String, vararg views: TextView?) {
        if (query.isNotEmpty()) {
            views.forEach {
                if (item.title.contains(query)) {
                    if (it != null) {
                        highlight(it, query)
                    }
                }
            }
        }
    }
}
