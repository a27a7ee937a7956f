/*
 * Shows the entries of one app's shared-preference XML file as a list and lets the user search,
 * edit and add entries, save the file back and restore a backup. init reads the file through
 * RootUtils on an IO coroutine and parses it with PreferenceXMLParser. The parsed entries become
 * mainItems, the full set, and listItems, the list the adapter shows, which a search rebuilds from
 * mainItems. Accepted edits change PreferenceData objects in place and set modified, and save
 * writes mainItems back after a first backup. Adding runs performPrefAddition to pick key and
 * type, then showPrefEditDialog for the value.
 */
package com.beldeza.prefedit.activities

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.beldeza.prefedit.R
import com.beldeza.prefedit.activities.base.BaseActivity
import com.beldeza.prefedit.adapter.Adaptable
import com.beldeza.prefedit.adapter.GenericAdapter
import com.beldeza.prefedit.ads.NativeAdsWrapper
import com.beldeza.prefedit.core.BackupRestoreManager
import com.beldeza.prefedit.core.PreferenceXMLParser
import com.beldeza.prefedit.core.models.PreferenceData
import com.beldeza.prefedit.data.GlobalVariables
import com.beldeza.prefedit.design.CoverImage
import com.beldeza.prefedit.design.FullyExpandableBottomSheetDialog
import com.beldeza.prefedit.design.ThemeManager
import com.beldeza.prefedit.design.dialogs.BottomSheetAlertDialog
import com.beldeza.prefedit.design.dialogs.BottomSheetEditTextDialog
import com.beldeza.prefedit.design.dialogs.BottomSheetSingleChoiceDialog
import com.beldeza.prefedit.design.interfaces.Searchable
import com.beldeza.prefedit.helpers.PathUtils
import com.beldeza.prefedit.helpers.TimeDifferenceResolver
import com.beldeza.prefedit.root.RootUtils
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputLayout

import kotlinx.android.synthetic.main.activity_preference_view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class PreferenceViewActivity : BaseActivity() {

    /**
     * Built in loadUI; the search callback, init and restore call it through ?. so a notify before
     * it exists does nothing.
     */
    var adapter: GenericAdapter<PreferenceData, PrefViewHolder>? = null
    /**
     * Set by an accepted edit and cleared at the start of save; it decides whether "save changes"
     * writes anything and whether back press asks first.
     */
    var modified = false
    /**
     * Kept per activity instance, so only the first save of a session backs up the file; later
     * saves overwrite without a new backup.
     */
    private var backedUp = false
    /**
     * The list the adapter reads through getListItems. init, restore and an empty search reassign
     * it, and a non-empty search clears and refills it in place.
     */
    private var listItems: MutableList<PreferenceData> = mutableListOf()
    /**
     * Every entry of the file. It holds the same PreferenceData objects as listItems, so a value
     * edited while a search is active also changes here and gets saved.
     */
    private var mainItems : List<PreferenceData> = listOf()
    var selectedPackageName = ""
    var fileName = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preference_view)

        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener {
            performPrefAddition()
        }

        // A missing package_name or file_name extra makes !! throw here.
        selectedPackageName = intent.getStringExtra("package_name")!!
        fileName = intent.getStringExtra("file_name")!!
        setIcon(R.drawable.ic_format_list_bulleted)
        setSubtitle(intent.getStringExtra("app_name")!!)
        // loadUI runs first so the adapter is set before init's result arrives.
        loadUI()
        init(selectedPackageName, fileName)

        registerSearchBar(object: Searchable{
            override fun onTextChanged(newText: String) {
                if(newText.isEmpty()){
                    // A fresh mutable copy, so a later search that clears listItems in place
                    // cannot empty mainItems.
                    listItems = mainItems.toMutableList()
                    adapter?.notifyDataSetChanged()
                }
                else {
                    // Key, type and query are lowercased before matching key and type, and the
                    // value is matched as typed.
                    GlobalScope.launch(Dispatchers.Main) {
                        // The filter runs on the main thread and refills the shown list in place.
                        // For "Int" the query becomes "int", matching type "int" or a key such as
                        // "interval", while values must contain "Int" exactly.
                        listItems.clear()
                        val query = newText.toLowerCase()
                        for(item in mainItems){
                            if(item.key.toLowerCase().contains(query)
                                or item.type.toLowerCase().contains(query)
                                or item.value.contains(newText)){
                                listItems.add(item)
                            }
                        }
                        safeUIUpdateFromBackground {
                            adapter?.notifyDataSetChanged()
                        }
                    }
                }
            }
        })

        NativeAdsWrapper.newInstance().inActivity(this).loadAd()

        registerOnOptionClickListener {
            // Positions 0 and 1 in the click handler follow this order, which icons must match.
            val items = listOf(
                getString(R.string.save_changes),
                getString(R.string.restore_last_backup)
            )

            val icons = listOf(
                R.drawable.ic_save,
                R.drawable.ic_restore
            )

            val chooser = BottomSheetSingleChoiceDialog(this)
            chooser.setTitle(R.string.options)
            chooser.setSingleChoiceItems(items, icons = icons, onSingleChoiceItemClickListener = BottomSheetSingleChoiceDialog.OnSingleChoiceItemClickListener { _, pos ->
                when(pos) {
                    0 -> {
                        if(modified) save()
                        else Toast.makeText(this, R.string.nothing_to_save, Toast.LENGTH_LONG).show()
                    }
                    1 -> {
                        // -1L means no backup exists; any other value is taken as the backup's
                        // time and shown by performRestore as a time difference.
                        val time = BackupRestoreManager.listBackups(selectedPackageName, fileName)
                        if(time == -1L) Toast.makeText(this, R.string.no_backup_to_restore, Toast.LENGTH_LONG).show()
                        else performRestore(time)
                    }
                }
            })

            chooser.show()
        }
    }

    private fun init(pkgName: String, fileName: String){
        // Shown while the file loads and hidden in the callback once the list is ready.
        placeholder.visibility = View.VISIBLE
        placeholder.titleTextView.setText(R.string.pref_load)
        GlobalScope.launch(Dispatchers.IO) {
            val path = PathUtils.preferenceFilePathOf(pkgName, fileName)
            val file = RootUtils.readFile(path)

            listItems = PreferenceXMLParser.parsePrefFile(file).toMutableList()
            // A separate list with the same entry objects, so a search's clear on listItems leaves
            // it whole.
            mainItems = listItems.toList()
            safeUIUpdateFromBackground {
                placeholder.visibility = View.GONE
                adapter?.notifyDataSetChanged()
            }
        }
    }

    private fun loadUI() {
        recyclerView.layoutManager = LinearLayoutManager(this)

        adapter = object: Adaptable<PreferenceData, PrefViewHolder> {
            override fun getListItems(): MutableList<PreferenceData> = listItems

            override fun getLayoutResource(): Int = R.layout.layout_pref_item

            override fun getViewHolder(view: View, items: MutableList<PreferenceData>): PrefViewHolder = PrefViewHolder(view, items)

            override fun bind(viewHolder: PrefViewHolder, item: PreferenceData) {
                // Only the shown type is capitalized; the cover icon gets the raw type string.
                viewHolder.type.text = item.type.capitalize()
                viewHolder.name.text = item.key
                viewHolder.value.text = item.value
                viewHolder.coverIcon.setLetter(item.type)
            }
        }.buildAdapter(false)

        recyclerView.adapter = adapter
    }

    /**
     * Inner so onClick can read the activity's listItems and open its edit dialog.
     */
    inner class PrefViewHolder(v: View, private val items: MutableList<PreferenceData>) : RecyclerView.ViewHolder(v), View.OnClickListener {
        override fun onClick(v: View) {
            // adapterPosition indexes into the list the adapter shows now.
            showPrefEditDialog(listItems[adapterPosition])
        }

        internal val type = v.findViewById<TextView>(R.id.type)
        internal val value = v.findViewById<TextView>(R.id.value)
        internal val name = v.findViewById<TextView>(R.id.name)
        internal val coverIcon = v.findViewById<CoverImage>(R.id.coverIcon)

        init {
            v.setOnClickListener(this)
        }
    }

    /**
     * Edits data in place. With newEntry true, data comes from the addition sheet and is not yet
     * in either list.
     */
    private fun showPrefEditDialog(data: PreferenceData, newEntry: Boolean = false) {
        val editDialog = BottomSheetEditTextDialog(this)
        val title = getString(R.string.pref_edit_title, data.key)
        editDialog.setTitle(title)
        // Set values are typed as one string, so the delimiter message is shown only for this
        // type.
        if(data.type == PreferenceData.TYPE_SET){
            editDialog.setMessage(R.string.set_delimiter_msg)
        }
        editDialog.setInitialText(data.value)
        editDialog.setPositiveButton(android.R.string.ok, false, BottomSheetEditTextDialog.OnTextInputFinishListener { input, layout ->
            run {
                // Validation runs on the adjusted input, so "TRUE" passes for a boolean after
                // being lowercased, and the adjusted input is stored.
                val finalIn = adjustInput(input, data)
                if (isInputValid(finalIn, data)) {
                    data.value = finalIn
                    modified = true
                    adapter?.notifyDataSetChanged()
                    if (newEntry) {
                        // A new entry joins the list, and the full list that search and save use,
                        // only once its value passes validation. Until then nothing is added.
                        listItems.add(data)
                        mainItems = mainItems + data
                    }
                    editDialog.dismiss()
                }
                else {
                    // The dialog stays open, because dismiss runs only on valid input.
                    layout.error = getString(R.string.input_error)
                }
            }
        })
        // Cancelling a new entry reopens the addition sheet with the same object, prefilled with
        // its key and type.
        editDialog.setNegativeButton(android.R.string.cancel, BottomSheetEditTextDialog.OnTextInputFinishListener { _, _ ->
            if(newEntry){
                performPrefAddition(data)
            }
        })
        editDialog.show()
    }

    override fun onBackPressed() {
        // Without unsaved edits, back press leaves at once.
        if (modified) {
            val alertDialog = BottomSheetAlertDialog(this)
            alertDialog.titleResId = R.string.save_changes
            alertDialog.messageResId = R.string.save_changes_desc
            alertDialog.setCancelable(false)
            alertDialog.setPositiveButton(android.R.string.ok, View.OnClickListener {
                // save only launches the write on an IO coroutine, so the activity leaves without
                // waiting for it.
                save()
                super.onBackPressed()
            })
            alertDialog.setNegativeButton(android.R.string.cancel, View.OnClickListener {
                super.onBackPressed()
            })
            // The listener runs no code, so nothing is saved, the activity is not left and
            // modified stays set.
            alertDialog.setNeutralButton(R.string.continue_editing, View.OnClickListener {

            })
            alertDialog.show()
        }
        else {
            super.onBackPressed()
        }
    }

    fun save() {
        GlobalScope.launch(Dispatchers.IO) {
            val path = PathUtils.preferenceFilePathOf(selectedPackageName, fileName)
            // The backup is taken before the write, so it holds the file as it was before this
            // session's first save.
            if (GlobalVariables.storagePermissionAvailable && !backedUp) BackupRestoreManager.backup(selectedPackageName, fileName)
            modified = false
            // The full list is written, not the one a search has filtered.
            val file = PreferenceXMLParser.writeXML(mainItems)
            RootUtils.writeFile(path, file)
            // backedUp is set only after the write returns, on the IO thread. modified is
            // cleared before the entries are read, so an edit made during the write keeps it set.
            backedUp = true
        }
    }

    /**
     * Asks for confirmation, naming the backup's age; on OK the restored entries replace both
     * lists and are written to the file.
     */
    private fun performRestore(time: Long) {
        val alertDialog = BottomSheetAlertDialog(this)
        alertDialog.titleResId = R.string.restore
        val msg = getString(R.string.restore_desc, TimeDifferenceResolver.resolveTimeDifference(this, time))
        alertDialog.message = msg
        alertDialog.setPositiveButton(android.R.string.ok, View.OnClickListener {
            GlobalScope.launch(Dispatchers.IO) {
                listItems = BackupRestoreManager.restore(selectedPackageName, fileName)
                mainItems = listItems.toList()
                // Called from the IO coroutine, save launches its own write and may first back up
                // the current file, when permission allows and this session has no backup yet.
                save()
                safeUIUpdateFromBackground {
                    adapter?.notifyDataSetChanged()
                }
            }
        })
        alertDialog.setNegativeButton(android.R.string.cancel, View.OnClickListener {

        })

        alertDialog.show()
    }

    /**
     * Int values must parse as a 32-bit integer, so "2147483648" is rejected here but accepted for
     * a long, and floats as a float. Booleans must be exactly "true" or "false". Strings, sets and
     * any other type accept any text.
     */
    private fun isInputValid(input: String, data: PreferenceData): Boolean{
        // One catch covers the three number branches; boolean and the other branches cannot throw.
        return try
        {
            when(data.type) {
                PreferenceData.TYPE_INT -> {
                    // parseInt takes a leading "+" or "-" but no spaces, so " 5" is rejected.
                    Integer.parseInt(input)
                    true
                }
                PreferenceData.TYPE_BOOLEAN -> {
                    // Compared after adjustInput, so "True" has already become "true".
                    input == "true" || input == "false"
                }
                PreferenceData.TYPE_LONG -> {
                    java.lang.Long.parseLong(input)
                    true
                }
                PreferenceData.TYPE_FLOAT -> {
                    // parseFloat also takes forms such as "1e3", "NaN" and "1.5f".
                    java.lang.Float.parseFloat(input)
                    true
                }
                else -> true
            }
        }
        // for Integer.parseInt, Long.parseLong and Float.parseFloat
        catch (e: NumberFormatException) {
            false
        }
    }

    /**
     * Only booleans are lowercased; other types pass unchanged, spaces included.
     */
    private fun adjustInput(input: String, data: PreferenceData): String{
        return if(data.type == PreferenceData.TYPE_BOOLEAN){
            input.toLowerCase()
        } else input
    }

    /**
     * data is null for a fresh addition and non-null when a cancelled value dialog sends the user
     * back.
     */
    private fun performPrefAddition(data: PreferenceData? = null){
        val bottomSheetDialog = FullyExpandableBottomSheetDialog(this,
            if (ThemeManager.isDarkTheme(this)) R.style.BottomSheetDialogDark else R.style.BottomSheetDialogLight)
        val content = View.inflate(this, R.layout.bottom_sheet_pref_add_view, null)
        val bottomSheetDialogTextInput = content.findViewById<EditText>(R.id.prefAddEditText)
        val bottomSheetDialogTextInputLayout = content.findViewById<TextInputLayout>(R.id.prefAddTextInputLayout)
        val radioGroup = content.findViewById<RadioGroup>(R.id.prefTypes)
        val okButton = content.findViewById<MaterialButton>(R.id.positiveButton)
        val cancelButton = content.findViewById<TextView>(R.id.negativeButton)

        val typeString = content.findViewById<RadioButton>(R.id.prefTypeString)
        val typeInt = content.findViewById<RadioButton>(R.id.prefTypeInt)
        val typeLong = content.findViewById<RadioButton>(R.id.prefTypeLong)
        val typeBoolean = content.findViewById<RadioButton>(R.id.prefTypeBoolean)
        val typeSet = content.findViewById<RadioButton>(R.id.prefTypeSet)

        // No float entry is offered, so float preferences cannot be added here.
        val ids : List<Int> = listOf(
            R.id.prefTypeString,
            R.id.prefTypeInt,
            R.id.prefTypeLong,
            R.id.prefTypeBoolean,
            R.id.prefTypeSet
        )

        if(data != null){
            bottomSheetDialogTextInput.setText(data.key, TextView.BufferType.EDITABLE)

            // Restores the earlier choice so the user can change key or type and try again.
            when(data.type) {
                PreferenceData.TYPE_STRING -> typeString.isChecked = true
                PreferenceData.TYPE_INT -> typeInt.isChecked = true
                PreferenceData.TYPE_LONG -> typeLong.isChecked = true
                PreferenceData.TYPE_BOOLEAN -> typeBoolean.isChecked = true
                PreferenceData.TYPE_SET -> typeSet.isChecked = true
            }
        }

        okButton.setOnClickListener {
            // An unchecked group gives an id not in ids, so indexOf returns -1 and the check below
            // fails.
            val typePosition = ids.indexOf(radioGroup.checkedRadioButtonId)
            val prefKey = bottomSheetDialogTextInput.editableText.toString()
            if(typePosition >= 0 && prefKey.isNotEmpty()) {
                // Positions follow the order of ids
                val typeStr : String = when(typePosition){
                    0 -> PreferenceData.TYPE_STRING
                    1 -> PreferenceData.TYPE_INT
                    2 -> PreferenceData.TYPE_LONG
                    3 -> PreferenceData.TYPE_BOOLEAN
                    4 -> PreferenceData.TYPE_SET
                    else -> ""
                }

                var isPresent = false
                // Keys are compared exactly, case-sensitive, against every entry of the file,
                // including those a search hides.
                mainItems.forEach { isPresent = isPresent or (prefKey == it.key) }

                if(isPresent) bottomSheetDialogTextInputLayout.error = getString(R.string.pref_key_present)
                else {
                    if(data == null) {
                        // The value starts empty and must pass isInputValid before the entry is
                        // added.
                        showPrefEditDialog(PreferenceData(typeStr, prefKey, ""), true)
                    }
                    else{
                        // The reopened sheet's key and type, as the user may have changed them.
                        showPrefEditDialog(data.apply { type = typeStr; key = prefKey }, true)
                    }

                    // Dismissed only after the value dialog opens; on a duplicate or bad input it
                    // stays open with an error.
                    bottomSheetDialog.dismiss()
                }
            }
            else{
                bottomSheetDialogTextInputLayout.error = getString(R.string.input_error)
            }
        }

        cancelButton.setOnClickListener {
            // Nothing is added on cancel; an object passed back in stays out of both lists.
            bottomSheetDialog.dismiss()
        }

        bottomSheetDialog.setContentView(content)
        bottomSheetDialog.show()
    }

}
