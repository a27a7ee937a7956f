/*
 * Holds the list each picker type shows and chooses which view model a screen uses. A loader sets
 * itemList and posts it to items, so it can run off the main thread. search later narrows itemList
 * into items on the main thread. The preference-file model also posts the readable names to files.
 * pickerViewModel maps the intent's picker_type to a view model class scoped to the activity.
 */
package app.core.editor.viewmodels

import android.content.Context
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.core.editor.viewmodels.search.SearchFilter
import com.beldeza.prefedit.activities.ListPickerActivity
import com.beldeza.prefedit.core.InstalledAppsManager
import com.beldeza.prefedit.core.models.AppInfo
import com.beldeza.prefedit.helpers.PathUtils
import com.beldeza.prefedit.root.RootUtils

/**
 * Base of the picker's view models: [itemList] is the loaded list, [items] the part of it the
 * picker shows, [query] the last search. A search keeps the items whose title contains the query,
 * case-sensitively, as the picker's highlight tests it.
 */
abstract class PickerViewModel<T> : ViewModel(), SearchFilter {
    val items = MutableLiveData<List<T>>()
    var itemList: List<T> = listOf()
    var query = ""

    /** The item's title as the picker shows it. */
    abstract fun titleOf(item: T): String

    override fun search(query: String) {
        this.query = query
        // Filtering always starts from the full itemList, so shortening the query widens the
        // result again. For example, with Alpha and Beta loaded, "A" keeps Alpha, while "b" keeps
        // neither, because Beta starts with a capital B. Setting value this way requires the main
        // thread.
        items.value = itemList.filter { titleOf(it).contains(query) }
    }
}

/** Type 0: the installed apps. */
class AppListViewModel : PickerViewModel<AppInfo>() {
    override fun titleOf(item: AppInfo) = item.name
}

/** Type 3: the installed apps, most recently updated first. */
class PackageViewModel : PickerViewModel<AppInfo>() {
    override fun titleOf(item: AppInfo) = item.name
}

/** Types 2 and 4: a given list of names. */
class GenericPickerViewModel : PickerViewModel<String>() {
    override fun titleOf(item: String) = item
}

/** Type 1: preference files, each a (name, "File") pair; [files] gets the readable ones. */
class PrefFileViewModel : PickerViewModel<Pair<String, String>>() {
    val files = MutableLiveData<List<String>>()

    override fun titleOf(item: Pair<String, String>) = item.first
}

/** The view model of the picker type that [activity] was started with. */
fun pickerViewModel(activity: ListPickerActivity): PickerViewModel<*> =
    ViewModelProvider(activity).get(when (activity.intent.getIntExtra("picker_type", ListPickerActivity.DEFAULT_PICKER_TYPE)) {
        1 -> PrefFileViewModel::class.java
        2, 4 -> GenericPickerViewModel::class.java
        3 -> PackageViewModel::class.java
        else -> AppListViewModel::class.java
    })

fun loadApps(vm: AppListViewModel, context: Context) {
    vm.itemList = InstalledAppsManager.getInstalledAppsInfo(context.packageManager)
    // itemList is set before the post, so any later search filters the new list.
    vm.items.postValue(vm.itemList)
}

fun loadPackage(context: Context, vm: PackageViewModel) {
    val packageManager = context.packageManager
    vm.itemList = InstalledAppsManager.getInstalledAppsInfo(packageManager)
        .sortedByDescending { packageManager.getPackageInfo(it.packageName, 0).lastUpdateTime }
    vm.items.postValue(vm.itemList)
}

/**
 * Keeps the files of [prefFiles] that the root shell can read in [packageName]'s preference folder.
 */
fun loadPrefFiles(prefFiles: List<String>, vm: PrefFileViewModel, context: Context, packageName: String) {
    // One root-shell read per file; only files whose contents come back non-empty are kept.
    val readable = prefFiles.filter { RootUtils.readFile(PathUtils.preferenceFilePathOf(packageName, it)).isNotEmpty() }
    vm.itemList = readable.map { it to "File" }
    // files is posted before items; PrefFileErrorObserver shows a toast when files is empty.
    vm.files.postValue(readable)
    vm.items.postValue(vm.itemList)
}
