/*
 * Keeps the full entry list of one preference file and publishes to preferences only the entries
 * whose key contains the query. Loading reads the file through RootUtils on an IO coroutine. Every
 * add, update or delete goes through change, which marks the list dirty and republishes it, and
 * save writes the whole list back. loadPreferences must run first, since save and restore use the
 * package and file names it stores.
 */
package modules.core.app.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.beldeza.prefedit.core.BackupRestoreManager
import com.beldeza.prefedit.core.PreferenceXMLParser
import com.beldeza.prefedit.core.models.PreferenceData
import com.beldeza.prefedit.data.GlobalVariables
import com.beldeza.prefedit.helpers.PathUtils
import com.beldeza.prefedit.root.RootUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Holds the entries of one preference file for the editor. [preferences] gets the entries whose
 * key contains the search query; changes set [hasChanges] until the file is saved.
 */
class PreferenceViewModel : ViewModel() {
    val preferences = MutableLiveData<List<PreferenceData>>()
    var hasChanges = false

    private var entries: MutableList<PreferenceData> = mutableListOf()
    private var query = ""
    private var packageName = ""
    private var fileName = ""
    private var backedUp = false

    /**
     * Reads and parses the file through the root shell, off the main thread.
     */
    fun loadPreferences(packageName: String, fileName: String) {
        this.packageName = packageName
        this.fileName = fileName
        viewModelScope.launch(Dispatchers.IO) {
            entries = PreferenceXMLParser.parsePrefFile(RootUtils.readFile(PathUtils.preferenceFilePathOf(packageName, fileName)))
            hasChanges = false
            publish()
        }
    }

    fun search(query: String) {
        this.query = query
        publish()
    }

    fun addPreference(data: PreferenceData) = change { entries.add(data) }

    /**
     * old must be in the list, found by equals, because indexOf gives -1 otherwise and the write
     * throws. With duplicates, the first match is replaced.
     */
    fun updatePreference(old: PreferenceData, new: PreferenceData) = change { entries[entries.indexOf(old)] = new }

    fun deletePreference(data: PreferenceData) = change { entries.remove(data) }

    /**
     * Writes the entries back through the root shell. The file is backed up once, before the
     * first write, when storage permission is available.
     */
    fun save() {
        if (GlobalVariables.storagePermissionAvailable && !backedUp) BackupRestoreManager.backup(packageName, fileName)
        // This flag is set on every save, so only the first save of this view model can make a
        // backup.
        backedUp = true
        RootUtils.writeFile(PathUtils.preferenceFilePathOf(packageName, fileName), PreferenceXMLParser.writeXML(entries))
        hasChanges = false
    }

    /**
     * Replaces the entries with the last backup's and saves them.
     */
    fun restore() {
        entries = BackupRestoreManager.restore(packageName, fileName)
        // restore does not set hasChanges itself; the save below clears it.
        save()
        publish()
    }

    private fun change(block: () -> Unit) {
        block()
        hasChanges = true
        publish()
    }

    /**
     * The match is a case-sensitive substring test: query ab keeps tab and abc but not Ab.
     * postValue lets IO threads publish.
     */
    private fun publish() = preferences.postValue(entries.filter { it.key.contains(query) })
}
