/*
 * Click handlers of the preference editor screen, each holding the activity and, for the menu
 * sheet's buttons, the sheet to close. They reach the editor's data through the activity's
 * PreferenceViewModel and the package and file names in the activity's intent. Saving and
 * restoring run that view model's work on an IO coroutine, while the sheet or screen closes at
 * once without waiting.
 */
package modules.core.app.activities.editor

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProvider
import com.beldeza.prefedit.R
import com.beldeza.prefedit.activities.editor.PreferenceEntryActivity
import com.beldeza.prefedit.activities.editor.PreferenceManagementActivity
import com.beldeza.prefedit.core.BackupRestoreManager
import com.beldeza.prefedit.design.dialogs.BottomSheetAlertDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import modules.core.app.viewmodels.PreferenceViewModel

/**
 * ViewModelProvider on the activity returns the same instance each time, so every handler acts on
 * the entries the screen shows.
 */
private fun PreferenceManagementActivity.preferenceViewModel() = ViewModelProvider(this)[PreferenceViewModel::class.java]

/**
 * Both extras must be set; a missing one makes the !! throw.
 */
private fun PreferenceManagementActivity.packageAndFile() =
    intent.getStringExtra("package_name")!! to intent.getStringExtra("file_name")!!

/** The add button: opens the entry screen for a new entry (request code 80, now the expected one). */
class FabClickListener(private val activity: PreferenceManagementActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.pendingRequestCode = 80
        activity.startActivityForResult(Intent(activity, PreferenceEntryActivity::class.java), 80)
    }
}

/**
 * Saves the file, then closes [progressDialog], the sheet the save was asked from, or, with no
 * sheet (the prompt on leaving), the screen.
 */
class SaveClickListener(private val activity: PreferenceManagementActivity, private val progressDialog: Dialog?) : (BottomSheetAlertDialog) -> Unit {
    override fun invoke(dialog: BottomSheetAlertDialog) {
        val viewModel = activity.preferenceViewModel()
        // GlobalScope keeps the write going after finish destroys the activity, and the line below
        // does not wait for it.
        GlobalScope.launch(Dispatchers.IO) { viewModel.save() }
        if (progressDialog != null) progressDialog.dismiss() else activity.finish()
    }
}

/** Cancel on leaving with changes: the changes are dropped and the screen closes. */
class ContinueEditingClickListener(private val activity: PreferenceManagementActivity) : (BottomSheetAlertDialog) -> Unit {
    override fun invoke(dialog: BottomSheetAlertDialog) {
        activity.finish()
    }
}

/** Menu sheet: save, asking first. */
class MenuSaveClickListener(private val activity: PreferenceManagementActivity, private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        PreferenceManagementActivity.showSaveDialog(activity, dialog)
    }
}

/** Menu sheet: drops the changes and reloads the file as saved. */
class MenuRevertClickListener(private val activity: PreferenceManagementActivity, private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        val (packageName, fileName) = activity.packageAndFile()
        // Reloading clears hasChanges once the file has been read again.
        activity.preferenceViewModel().loadPreferences(packageName, fileName)
        dialog.dismiss()
    }
}

/** Menu sheet: restores and saves the last backup, or says there is none. */
class MenuRestoreClickListener(private val dialog: Dialog, private val activity: PreferenceManagementActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val (packageName, fileName) = activity.packageAndFile()
        // A result of -1 is taken to mean there is no backup.
        if (BackupRestoreManager.listBackups(packageName, fileName) == -1L) {
            Toast.makeText(activity, R.string.no_backup_to_restore, Toast.LENGTH_LONG).show()
        } else {
            val viewModel = activity.preferenceViewModel()
            // Restore runs off the main thread, and the view model posts its new list, so the tabs
            // update once it is done.
            GlobalScope.launch(Dispatchers.IO) { viewModel.restore() }
        }
        // The sheet closes in both branches.
        dialog.dismiss()
    }
}

/** Menu sheet: a short help text. */
class MenuHelpClickListener(private val activity: PreferenceManagementActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val help = BottomSheetAlertDialog(activity)
        help.titleResId = R.string.help
        help.messageResId = R.string.help_text
        help.setPositiveButton(android.R.string.ok, null)
        help.show()
    }
}

/** Closing the search shows every entry again. */
class SearchCloseListener(private val activity: PreferenceManagementActivity) : SearchView.OnCloseListener {
    override fun onClose(): Boolean {
        // Every key contains the empty string, so all entries come back.
        activity.preferenceViewModel().search("")
        // Returning false lets the SearchView go on with its own close handling.
        return false
    }
}
