/*
 * Shows one installed app's details: its name and package come from the launching intent and are
 * put on the toolbar, then onCreate attaches observers to the AppInfoViewModel's LiveData and
 * starts a background size fetch in the view model's scope. A second background job checks for a
 * companion package and, when needed, posts a prompt dialog to the main thread. showAppSizes fills
 * a two-column grid with three size cards built from an AppSizeInfo. openListPicker forwards a
 * non-empty string list to ListPickerActivity.
 */
package com.beldeza.prefedit.activities

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.beldeza.prefedit.R
import com.beldeza.prefedit.activities.base.BaseActivity
import com.beldeza.prefedit.databinding.ActivityAppInfoBinding
import com.beldeza.prefedit.design.ThemeManager
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.card.MaterialCardView

import core.app.editor.activities.AppBarOffsetListener
import core.app.editor.activities.ActionsObserver
import core.app.editor.activities.AppInfoObserver
import core.app.editor.activities.AppInfoResultCallback
import core.app.editor.activities.AppSizeObserver
import core.app.editor.activities.CompanionDismissAction
import core.app.editor.activities.CompanionOkAction
import core.app.editor.activities.GrantObserver
import core.app.editor.activities.LaunchClickListener
import core.app.editor.activities.PermissionObserver
import core.app.editor.data.models.AppSizeInfo
import core.app.editor.ui.cards.SizeCardItem
import core.app.editor.utils.SizeFormatter
import core.app.editor.viewmodels.AppInfoViewModel
import core.app.editor.viewmodels.FetchAppSizeTask
import core.app.colors.cards.CardColors
import core.app.widgets.common.adapters.GenericAdapter
import core.app.widgets.common.dialogs.SaveDialogBuilder
import core.app.widgets.common.holders.GenericViewHolder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AppInfoActivity : BaseActivity() {
    companion object {
        /**
         * DEFAULT_VALUE is also the third entry of colors, so the membership test in accentColor
         * finds it.
         */
        private const val DEFAULT_VALUE = 0
    }

    lateinit var binding: ActivityAppInfoBinding
    lateinit var viewModel: AppInfoViewModel
    var launchIntent: Intent? = null

    /**
     * openListPicker treats a null list and an empty list alike and shows a toast for both.
     */
    var items: ArrayList<String>? = null
    var activities: ArrayList<String>? = null
    var services: ArrayList<String>? = null
    var receivers: ArrayList<String>? = null
    var providers: ArrayList<String>? = null

    var appSizeInfo: AppSizeInfo? = null
    var appName = ""
    var pkgName = ""

    /**
     * Declared as a property initializer because registerForActivityResult has to be called before
     * the activity reaches the started state.
     */
    val activityLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult(), AppInfoResultCallback(this))

    val colors = listOf(Color.BLACK, Color.WHITE, DEFAULT_VALUE)
    /**
     * Recomputed on every read; since colors always contains DEFAULT_VALUE, the test is always
     * true and the getter returns the theme's parsed accent, never 0.
     */
    val accentColor
        get() = if (DEFAULT_VALUE in colors) ThemeManager.getParsedColorAccent(this) else 0

    // *************** LIFECYCLE ***************

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be set before super.onCreate and inflation, or the views are built with
        // the manifest theme instead.
        setTheme(ThemeManager.getTheme(this))
        super.onCreate(savedInstanceState)

        binding = ActivityAppInfoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Missing extras become empty strings; an empty pkgName skips both the size fetch and the
        // launch-intent lookup, so launchIntent stays null.
        pkgName = intent.getStringExtra("app_package_name") ?: ""
        appName = intent.getStringExtra("app_name") ?: ""

        setSupportActionBar(binding.toolbar)
        binding.toolbarLayout.title = appName
        binding.detailsTextView.text = pkgName

        val appBar = findViewById<AppBarLayout>(R.id.app_bar)
        appBar.addOnOffsetChangedListener(AppBarOffsetListener(
                appBar, this
        ))

        // ViewModelProvider(this) returns the same instance after a configuration change, so the
        // observers below reattach to data that is already loaded.
        viewModel = ViewModelProvider(this).get(AppInfoViewModel::class.java)

        // Each observer is tied to this activity's lifecycle, so it gets updates only while the
        // activity is started and is removed when it is destroyed.
        viewModel.appInfo.observe(this, AppInfoObserver(this))
        viewModel.appSize.observe(this, AppSizeObserver(this))
        viewModel.actions.observe(this, ActionsObserver(this))
        viewModel.permissionGranted.observe(this, PermissionObserver(this))
        viewModel.grantResult.observe(this, GrantObserver(this))

        binding.includedLayout.actionRequestUsagePermission.setOnClickListener(LaunchClickListener(this))

        if (pkgName.isNotEmpty()) {
            // Running in viewModelScope ties the size fetch to the view model, not the activity,
            // so it is cancelled only when the view model is cleared. It is handed the application's
            // context and package manager, so it keeps no activity alive.
            viewModel.viewModelScope.launch(
                    Dispatchers.Default,
                    block = FetchAppSizeTask(applicationContext.packageManager, pkgName, viewModel, applicationContext)
            )

            // getLaunchIntentForPackage returns null when the package has no launcher entry, and
            // launchIntent then stays null.
            launchIntent = packageManager.getLaunchIntentForPackage(
                    pkgName
            )
        }

        loadData()

        // Offer the companion app when it is missing or outdated
        GlobalScope.launch(Dispatchers.Default) {
            val context: Context = this@AppInfoActivity
            // 0: nothing to show, 1: companion missing, 2: companion outdated
            var companionState = 0
            // Below API 30 the check is skipped entirely, companionState stays 0 and no prompt
            // appears.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (d.e.a.c.e_2.a().o >= 1) {
                    val packageManager = context.packageManager
                    // A missing package makes getPackageInfo throw NameNotFoundException, which is
                    // how the missing case is told apart; an installed version code of 1 with the
                    // update flag unset yields state 2.
                    try {
                        if (packageManager.getPackageInfo("com.booo.pref", PackageManager.GET_ACTIVITIES).longVersionCode < 2L
                                && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                                        "companion_update_dismissed", false
                                )) {
                            companionState = 2
                        }
                    } catch (e: PackageManager.NameNotFoundException) {
                        // The missing case is offered only while the stored
                        // "companion_action_dismissed" flag is false, and it uses a separate flag
                        // from the update case.
                        if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                                        "companion_action_dismissed", false
                                )) {
                            companionState = 1
                        }
                    }
                }
            }

            if (companionState > 0) {
                // This block runs on Dispatchers.Default, so the dialog is handed to runOnMain
                // rather than built here.
                runOnMain {
                    showCompanionPrompt(companionState)
                }
            }
        }
    }

    // Show dialog prompting user to install or update the companion.
    private fun showCompanionPrompt(companionState: Int) {
        val dialog = SaveDialogBuilder(this).apply {
            // State 1 picks the install texts and any other value, here only 2, picks the update
            // texts.
            titleRes = if (companionState == 1) R.string.companion_needed else R.string.companion_update_needed
            messageRes = if (companionState == 1) R.string.companion_desc else R.string.companion_update_desc
            rawRes = R.raw.companion

            positiveButton(SaveDialogBuilder.SaveDialogButton(
                    textRes = android.R.string.ok,
                    rawRes = R.drawable.ic_done,
                    shouldDismissOnClick = true,
                    buttonClickListener = CompanionOkAction(this@AppInfoActivity)
            ))

            // The dismiss action is given companionState; the install and update prompts differ
            // only in their texts and in this value.
            negativeButton(SaveDialogBuilder.SaveDialogButton(
                    textRes = android.R.string.cancel,
                    rawRes = R.drawable.ic_close,
                    shouldDismissOnClick = true,
                    buttonClickListener = CompanionDismissAction(this@AppInfoActivity, companionState)
            ))
        }

        dialog.show()
    }

    fun showAppSizes(appSizeInfo: AppSizeInfo) {
        // Every call sets a fresh layout manager and adapter, replacing whatever the grid showed
        // before.
        binding.includedLayout.appSizeRecyclerView.layoutManager = GridLayoutManager(this, 2)
        binding.includedLayout.appSizeRecyclerView.adapter = object : GenericAdapter<SizeCardItem>() {
            override fun layoutResId(viewType: Int): Int {
                return R.layout.card_main_item
            }

            // A new list is built on each call, and bindItemViewHolder calls this for every bind,
            // so the three cards (ids 0 to 2 for app, data and cache) are rebuilt per bound
            // position.
            override fun sizeItems(): List<SizeCardItem> {
                return listOf(
                        SizeCardItem(0, R.drawable.ic_apps, accentColor, title = R.string.app, subtitleString = SizeFormatter.format(appSizeInfo.appSize)),
                        SizeCardItem(1, R.drawable.ic_file, accentColor, title = R.string.data, subtitleString = SizeFormatter.format(appSizeInfo.data)),
                        SizeCardItem(2, R.drawable.ic_cache, accentColor, title = R.string.cache, subtitleString = SizeFormatter.format(appSizeInfo.cache)),
                )
            }

            override fun createViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder {
                // These ids are the only views findView is later asked for during binding.
                return GenericViewHolder(view, listOf(
                        R.id.itemIcon,
                        R.id.itemTitle,
                        R.id.itemSubtitle,
                        R.id.mainItemCard,
                ))
            }

            override fun bindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val viewHolder = holder as GenericViewHolder
                val sizeItem = sizeItems()[position]
                // Every card is coloured from accentColor, so all three share the same primary,
                // secondary and background colours.
                val colors = CardColors(sizeItem.color)

                (viewHolder.findView(R.id.itemIcon) as AppCompatImageView?)?.setImageResource(sizeItem.icon)
                (viewHolder.findView(R.id.itemIcon) as AppCompatImageView?)?.imageTintList = ColorStateList.valueOf(colors.secondary)

                val subtitleView = viewHolder.findView(R.id.itemSubtitle) as TextView?
                if (sizeItem.subtitleString.isNotEmpty()) {
                    subtitleView?.text = sizeItem.subtitleString
                } else {
                    subtitleView?.setText(sizeItem.subtitle)
                }

                (viewHolder.findView(R.id.itemSubtitle) as TextView?)?.setTextColor(colors.secondary)
                (viewHolder.findView(R.id.itemTitle) as TextView?)?.setText(sizeItem.title)
                (viewHolder.findView(R.id.itemTitle) as TextView?)?.setTextColor(colors.primary)

                (viewHolder.findView(R.id.mainItemCard) as MaterialCardView?)?.setCardBackgroundColor(colors.background)
            }
        }.build(true)
    }

    fun openListPicker(list: ArrayList<String>?, type: Int) {
        // Nothing is started for a null or empty list; the toast is the only result.
        if (list.isNullOrEmpty()) {
            Toast.makeText(this, R.string.recent_items_empty_msg, Toast.LENGTH_LONG).show()
            return
        }

        val intent = Intent(this, ListPickerActivity::class.java)
        // The same type argument is passed to pickerText twice, with 0 for the item type text and
        // 10 for the subtitle text.
        val itemType = pickerText(type, 0)
        val subtitle = pickerText(type, 10)

        intent.apply {
            // picker_type is fixed at 4 for every call, and only the item type, subtitle and list
            // vary.
            putExtra("picker_type", 4)
            putExtra("generic_picker_item_type", itemType)
            putExtra("generic_picker_subtitle", subtitle)
            putStringArrayListExtra("generic_picker_items", list)
        }

        startActivity(intent)
    }
}
