/*
 * Hosts a tabbed editor for one preference file of one installed package. onCreate reads the
 * package and file names from the intent and asks PreferenceViewModel to load them; the observed
 * data is pushed into the pager adapter. Submitted search queries go to the view model, and the
 * toolbar menu opens a dialog with save, revert, restore and help actions. Add and edit results
 * come back through onActivityResult: code 80 adds, and code 81 replaces the data stored by
 * setOldData, with pendingRequestCode choosing which is accepted. Back and up check
 * viewModel.hasChanges and show the save dialog instead of closing while changes exist.
 */
package com.beldeza.prefedit.activities.editor

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.lifecycle.ViewModelProvider

import com.beldeza.prefedit.R
import com.beldeza.prefedit.activities.base.BaseActivity
import com.beldeza.prefedit.core.models.PreferenceData
import com.beldeza.prefedit.design.ThemeManager

import modules.core.app.activities.editor.ContinueEditingClickListener
import modules.core.app.activities.editor.FabClickListener
import modules.core.app.activities.editor.MenuHelpClickListener
import modules.core.app.activities.editor.MenuRestoreClickListener
import modules.core.app.activities.editor.MenuRevertClickListener
import modules.core.app.activities.editor.MenuSaveClickListener
import modules.core.app.activities.editor.SaveClickListener
import modules.core.app.activities.editor.SearchCloseListener
import modules.core.app.activities.editor.adapters.PreferencePagerAdapter
import modules.core.app.activities.editor.listeners.EditActionClickListener
import modules.core.app.data.PreferenceCache
import modules.core.app.databinding.ActivityPreferenceManagementBinding
import modules.core.app.databinding.LayoutPrefEditorMenuBinding
import modules.core.app.viewmodels.PreferenceViewModel
import modules.core.ui.dialogs.builders.SaveDialogBuilder
import modules.core.ui.dialogs.builders.SaveDialogBuilder.DialogButton

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Implements EditActionClickListener so that edit and delete actions from the shown lists can call
 * setOldData and delete on this activity.
 */
class PreferenceManagementActivity : BaseActivity(), EditActionClickListener {

    companion object {
        const val NO_REQUEST = 0

        /**
         * The dialog is never cancelable and always has a save button backed by SaveClickListener,
         * with the optional progressDialog passed along. fromBack chooses the remaining buttons:
         * from back or up there is a cancel button using ContinueEditingClickListener plus a
         * continue-editing button that only dismisses; otherwise there is a single
         * continue-editing button that only dismisses.
         */
        fun showSaveDialog(activity: PreferenceManagementActivity, progressDialog: Dialog? = null, fromBack: Boolean = false) {
            val dialogBuilder = SaveDialogBuilder(activity)
                .withTitle(R.string.save_changes)
                .withMessage(R.string.save_changes_desc)
                .setCancelable(false)

            val positiveButton = DialogButton(
                actionListener = SaveClickListener(activity, progressDialog),
                dismissOnClick = true,
                leadingIcon = R.drawable.ic_save,
                label = android.R.string.ok
            )

            dialogBuilder.withPositiveButton(positiveButton)

            if (fromBack) {
                val negativeButton = DialogButton(
                    actionListener = ContinueEditingClickListener(activity),
                    label = android.R.string.cancel,
                    dismissOnClick = true,
                    leadingIcon = R.drawable.ic_close
                )

                val continueButton = DialogButton(
                    label = R.string.continue_editing,
                    actionListener = {
                        it.dismiss()
                    },
                    dismissOnClick = true
                )

                dialogBuilder
                    .withNegativeButton(negativeButton)
                // The third button is assigned as a property, not through a with-method like the
                // other two.
                dialogBuilder.continueButton = continueButton
            }else {
                val negativeButton = DialogButton(
                    actionListener = {
                        it.dismiss()
                    },
                    label = R.string.continue_editing,
                    dismissOnClick = true
                )

                dialogBuilder
                    .withNegativeButton(negativeButton)
            }

            dialogBuilder.show()
        }
    }

    private lateinit var viewModel: PreferenceViewModel
    private lateinit var binding: ActivityPreferenceManagementBinding

    /**
     * Filled only by setOldData and read when a code-81 result arrives; while it is null, an edit
     * result changes nothing.
     */
    private var savedOldData: PreferenceData? = null
    // Request code whose result is currently expected: 80 adds (set by the add button), 81 edits
    internal var pendingRequestCode = 80
    /**
     * These three are filled from the intent in onCreate and shown in the menu dialog; appName
     * falls back to an empty string.
     */
    private var appName = ""
    private var fileName = ""
    private var selectedPackageName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // Apply selected theme
        setTheme(ThemeManager.getTheme(this))
        // setTheme is called before super.onCreate and before inflation, so the inflated views use
        // the chosen theme.
        super.onCreate(savedInstanceState)
        binding = ActivityPreferenceManagementBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The adapter is created before the observer below, which passes it each new
        // PreferenceData.
        val adapter = PreferencePagerAdapter(this, supportFragmentManager)

        binding.apply {
            setSupportActionBar(toolbar)
            viewPager.adapter = adapter
            tabs.setupWithViewPager(viewPager)

            fab.setOnClickListener(FabClickListener(this@PreferenceManagementActivity))
        }

        // The !! makes a missing package_name or file_name extra throw at startup, while the app
        // name and the search text default to empty.
        selectedPackageName = intent.getStringExtra("package_name")!!
        fileName = intent.getStringExtra("file_name")!!
        appName = intent.getStringExtra("app_name") ?: ""
        searchText = intent.getStringExtra("pref_item_search_text") ?: ""

        supportActionBar?.let {
            it.title = getString(R.string.editor)
            it.setDisplayHomeAsUpEnabled(true)
        }

        viewModel = ViewModelProvider(this)[PreferenceViewModel::class.java]
        // The observer is attached before loadPreferences runs, and every later emission, such as
        // after an add, update or delete, refreshes the adapter.
        viewModel.preferences.observe(this) {
            adapter.preferenceData = it
        }
        viewModel.loadPreferences(selectedPackageName, fileName)

        // The shared cache is emptied here and again in onDestroy, so this editor starts with no
        // cached items.
        PreferenceCache.items.clear()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_pref_editor, menu)

        val searchItem = menu.findItem(R.id.action_search)
        val searchView = searchItem.actionView as SearchView
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Only a submitted query triggers a search; a null query is skipped, and true marks
            // the submit as handled.
            override fun onQueryTextSubmit(query: String?): Boolean {
                query?.let {
                    viewModel.search(it)
                }
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Returning false leaves typing to the default handling, so text changes run no
                // search.
                return false
            }

        })
        searchView.setOnCloseListener(SearchCloseListener(this))

        // Passing true submits the text given in the intent, so it goes through onQueryTextSubmit
        // and runs viewModel.search as soon as the menu is built.
        if (searchText.isNotEmpty()) {
            searchView.setQuery(searchText, true)
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        PreferenceCache.items.clear()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // The up button follows the same rule as onBackPressed: save dialog with unsaved
                // changes, otherwise finish.
                if (viewModel.hasChanges) {
                    showSaveDialog(this, fromBack = true)
                }else{
                    finish()
                }
                true
            }

            R.id.action_menu -> {
                val layoutBinding = LayoutPrefEditorMenuBinding.inflate(layoutInflater)

                layoutBinding.appName.text = appName
                layoutBinding.fileName.text = fileName

                // The dialog is created before the buttons are wired because the save, revert and
                // restore listeners each receive it.
                val dialog = AlertDialog.Builder(this).create()
                // getApplicationIcon throws NameNotFoundException if selectedPackageName is not
                // installed.
                layoutBinding.appIcon.setImageDrawable(
                    packageManager.getApplicationIcon(
                        selectedPackageName
                    )
                )

                layoutBinding.apply {
                    saveButton.setOnClickListener(MenuSaveClickListener(this@PreferenceManagementActivity, dialog))
                    revertButton.setOnClickListener(MenuRevertClickListener(this@PreferenceManagementActivity, dialog))
                    restoreButton.setOnClickListener(MenuRestoreClickListener(dialog, this@PreferenceManagementActivity))
                    helpButton.setOnClickListener(MenuHelpClickListener(this@PreferenceManagementActivity))
                }

                dialog.setView(layoutBinding.root)
                dialog.show()
                true
            }
            else -> {
               super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Switching the expected code to 81 makes the next edit result apply to oldData; add results
     * under code 80 are ignored until the code is set back to 80.
     */
    override fun setOldData(oldData: PreferenceData) {
        savedOldData = oldData
        pendingRequestCode = 81
    }

    override fun delete(data: PreferenceData) {
        // GlobalScope is not tied to this activity, so the delete keeps running on the IO
        // dispatcher after the activity finishes.
        GlobalScope.launch(Dispatchers.IO) { viewModel.deletePreference(data) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result, or one without data, is ignored for both codes.
        if (resultCode != Activity.RESULT_OK || data == null) return

        when (requestCode) {
            // A new preference was created
            80 -> {
                // A result under code 80 is applied only while 80 is still the expected code; once
                // setOldData has switched it to 81, an add result is dropped until the add button
                // switches it back.
                if (pendingRequestCode == 80) {
                    GlobalScope.launch(Dispatchers.IO) {
                        // fromIntent can return null, in which case nothing is added.
                        PreferenceData.fromIntent(data)?.let {
                            viewModel.addPreference(it)
                        }
                    }
                }
            }
            // An existing preference was edited
            81 -> {
                if (pendingRequestCode == 81) {
                    GlobalScope.launch(Dispatchers.IO) {
                        // The update runs only when both the parsed new data and savedOldData are
                        // non-null; otherwise the result is dropped.
                        PreferenceData.fromIntent(data)?.also { new ->
                            savedOldData?.let { old ->
                                viewModel.updatePreference(old, new)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        //Prevent closing if no changes were saved.
        if (viewModel.hasChanges) {
            // This uses the same save dialog as the up button, so leaving with unsaved changes
            // goes through its save or cancel choice.
            showSaveDialog(this, fromBack = true)
        }else {
            super.onBackPressed()
        }
    }
}
