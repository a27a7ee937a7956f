/*
 * Connects a list picker screen to its view model and its RecyclerView. The observers pass every
 * list the view model emits to the activity's asyncTransformAndSubmit, or show a toast when no
 * preference file is readable. Closing search resets the query, and the diff callback decides
 * which rows are kept. The click listener steps from an app to its preference files and from a
 * file to the editor, carrying the package, app name and file name forward as intent extras.
 */
package app.core.editor.ui

import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.core.editor.viewmodels.AppListViewModel
import app.core.editor.viewmodels.GenericPickerViewModel
import app.core.editor.viewmodels.PackageViewModel
import app.core.editor.viewmodels.PrefFileViewModel
import app.core.editor.viewmodels.pickerViewModel
import app.core.widgets.recycler.adapter.PickerAdapter
import com.beldeza.prefedit.R
import com.beldeza.prefedit.activities.ListPickerActivity
import com.beldeza.prefedit.activities.ListPickerActivity.ListItem
import com.beldeza.prefedit.activities.editor.PreferenceManagementActivity
import com.beldeza.prefedit.core.models.AppInfo
import com.beldeza.prefedit.helpers.PathUtils
import com.beldeza.prefedit.root.RootUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/** Hands each list a picker view model shows to the picker's adapter. */
open class PickerObserver<T>(private val activity: ListPickerActivity) : Observer<List<T>> {
    /**
     * Every emission goes to the activity unchanged, including the filtered lists that a search
     * produces.
     */
    override fun onChanged(value: List<T>) = activity.asyncTransformAndSubmit(value)
}

class AppListObserver(activity: ListPickerActivity, vm: AppListViewModel) : PickerObserver<AppInfo>(activity)

class PackageObserver(activity: ListPickerActivity, vm: PackageViewModel) : PickerObserver<AppInfo>(activity)

class GenericObserver(activity: ListPickerActivity, vm: GenericPickerViewModel) : PickerObserver<String>(activity)

class PrefFileObserver(activity: ListPickerActivity, vm: PrefFileViewModel) : PickerObserver<Pair<String, String>>(activity)

/** Tells the user when none of the preference files can be read. */
class PrefFileErrorObserver(private val activity: ListPickerActivity) : Observer<List<String>> {
    override fun onChanged(value: List<String>) {
        // Fed by PrefFileViewModel.files, which keeps only readable files, so an empty list means
        // that none of them could be read.
        if (value.isEmpty()) Toast.makeText(activity, R.string.no_preference_files, Toast.LENGTH_LONG).show()
    }
}

/** Closing the search shows the whole list again. */
class CloseListener(private val activity: ListPickerActivity) : SearchView.OnCloseListener {
    override fun onClose(): Boolean {
        // Every string contains the empty string, so the full loaded list is emitted again.
        // Returning false lets the SearchView also run its own close handling.
        pickerViewModel(activity).search("")
        return false
    }
}

/**
 * Items are the same when they show the same title and description. A search changes the
 * highlight, so the contents of a kept item always count as changed and it is bound again.
 */
class ItemDiffCallback(activity: ListPickerActivity) : DiffUtil.ItemCallback<ListItem>() {
    /**
     * Both fields must match, so two rows with the same title but different packages stay
     * distinct.
     */
    override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem) =
        oldItem.title == newItem.title && oldItem.description == newItem.description

    override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem) = false
}

/**
 * A tapped item. On the app lists (types 0 and 3) it lists the app's preference files through the
 * root shell and picks among them (type 1); on the file list it opens the file in the editor.
 * Types 2 and 4 only list names.
 */
class ItemClickListener(private val activity: ListPickerActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // The tapped view must be a direct child of the RecyclerView, and its adapter must be a
        // PickerAdapter, or these casts throw.
        val holder = (v.parent as RecyclerView).getChildViewHolder(v)
        @Suppress("UNCHECKED_CAST")
        val item = (holder.bindingAdapter as PickerAdapter<ListItem, *>).currentList[holder.bindingAdapterPosition]
        // The type comes from the intent that started this screen; a value with no branch below
        // makes the tap do nothing.
        when (activity.intent.getIntExtra("picker_type", ListPickerActivity.DEFAULT_PICKER_TYPE)) {
            // For app rows the description is the package name: it locates the preference folder
            // and is passed on as pref_picker_package_name. The root-shell listing runs on the IO
            // dispatcher.
            0, 3 -> GlobalScope.launch(Dispatchers.IO) {
                val files = RootUtils.listFolder(PathUtils.preferenceFolderPathOf(item.description))
                // runOnMain drops this block if the screen is finishing or destroyed when the
                // listing returns, so a closed screen opens no picker.
                activity.runOnMain {
                    if (files.isEmpty()) {
                        Toast.makeText(activity, R.string.no_preference_files, Toast.LENGTH_LONG).show()
                    } else {
                        // The listed names travel in the intent, so the type 1 picker shows
                        // exactly this listing. It reads the package and app name back when a file
                        // is tapped.
                        activity.startActivity(Intent(activity, ListPickerActivity::class.java)
                            .putExtra("picker_type", 1)
                            .putExtra("pref_picker_package_name", item.description)
                            .putStringArrayListExtra("pref_picker_files", ArrayList(files))
                            .putExtra("pref_picker_app_name", item.title))
                    }
                }
            }
            // The package and app name are the extras this screen was started with; the tapped
            // row's title is the file name.
            1 -> activity.startActivity(Intent(activity, PreferenceManagementActivity::class.java)
                .putExtra("package_name", activity.intent.getStringExtra("pref_picker_package_name"))
                .putExtra("app_name", activity.intent.getStringExtra("pref_picker_app_name"))
                .putExtra("file_name", item.title))
        }
    }
}
