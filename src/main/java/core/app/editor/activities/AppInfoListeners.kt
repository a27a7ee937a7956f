/*
 * Wires the app-info screen's events to its view model and views. AppInfoObserver turns package
 * info into component name lists and an action list, and ActionsObserver draws one button per
 * action. The size and permission observers show the sizes and the usage-access prompt. Asking for
 * access is a loop: LaunchClickListener opens settings, AppInfoResultCallback re-checks access
 * into grantResult, and GrantObserver then starts FetchAppSizeTask or shows a toast.
 */
package core.app.editor.activities

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import com.beldeza.prefedit.R
import com.beldeza.prefedit.activities.AppInfoActivity
import com.beldeza.prefedit.activities.pickerText
import com.google.android.material.appbar.AppBarLayout
import core.app.editor.data.models.AppSizeInfo
import core.app.editor.viewmodels.FetchAppSizeTask
import core.app.editor.viewmodels.hasUsageAccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The action that starts the app, beside the component types 0 to 3. */
const val LAUNCH_ACTION = -1

/** Fades the package name out as the app bar collapses. */
class AppBarOffsetListener(private val appBar: AppBarLayout, private val activity: AppInfoActivity) : AppBarLayout.OnOffsetChangedListener {
    override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
        // verticalOffset runs from 0 when expanded to minus totalScrollRange when collapsed, so
        // alpha falls from 1 to 0. For example, with a range of 200, an offset of -50 gives 0.75.
        // coerceAtLeast(1) keeps a zero range from dividing by zero.
        activity.binding.detailsTextView.alpha = 1f + verticalOffset.toFloat() / appBar.totalScrollRange.coerceAtLeast(1)
    }
}

/** Keeps the package's component names and offers them, and the launch, as actions. */
class AppInfoObserver(private val activity: AppInfoActivity) : Observer<PackageInfo> {
    override fun onChanged(value: PackageInfo) {
        // orEmpty covers the null arrays PackageInfo holds for a component kind the package lacks.
        // All four lists are set before actions, so the buttons read fresh lists.
        activity.activities = value.activities.orEmpty().mapTo(ArrayList()) { it.name }
        activity.services = value.services.orEmpty().mapTo(ArrayList()) { it.name }
        activity.receivers = value.receivers.orEmpty().mapTo(ArrayList()) { it.name }
        activity.providers = value.providers.orEmpty().mapTo(ArrayList()) { it.name }
        // Setting actions triggers ActionsObserver. A package with a launch intent gets [-1, 0, 1,
        // 2, 3]; otherwise it gets [0, 1, 2, 3].
        activity.viewModel.actions.value = (if (activity.launchIntent != null) listOf(LAUNCH_ACTION) else listOf()) + listOf(0, 1, 2, 3)
    }
}

/** Shows one button an action: launch, or a component list with its count. */
class ActionsObserver(private val activity: AppInfoActivity) : Observer<List<Int>> {
    override fun onChanged(value: List<Int>) {
        val holder = activity.findViewById<ViewGroup>(R.id.actions)
        // Clearing first keeps a repeated emission from stacking a second set of buttons.
        holder.removeAllViews()
        value.forEach { type ->
            val button = Button(activity)
            if (type == LAUNCH_ACTION) {
                button.setText(R.string.launch)
                button.setOnClickListener { activity.startActivity(activity.launchIntent) }
            } else {
                // The order matches componentPlurals, so type indexes both the names and the
                // label; a null list counts as 0.
                val list = listOf(activity.activities, activity.services, activity.receivers, activity.providers)[type]
                val count = list?.size ?: 0
                button.text = "$count ${activity.pickerText(type, count)}"
                // Each button keeps the list that was current when the button was built.
                button.setOnClickListener { activity.openListPicker(list, type) }
            }
            holder.addView(button)
        }
    }
}

class AppSizeObserver(private val activity: AppInfoActivity) : Observer<AppSizeInfo> {
    override fun onChanged(value: AppSizeInfo) {
        activity.appSizeInfo = value
        activity.showAppSizes(value)
    }
}

/** The action asking for usage access shows only while it is missing. */
class PermissionObserver(private val activity: AppInfoActivity) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        activity.binding.includedLayout.actionRequestUsagePermission.visibility = if (value) View.GONE else View.VISIBLE
    }
}

/** After asking for usage access: the sizes when it was granted, a toast when not. */
class GrantObserver(private val activity: AppInfoActivity) : Observer<Boolean> {
    override fun onChanged(value: Boolean) {
        if (value) {
            // The task runs on the Default dispatcher in viewModelScope, so it is cancelled when
            // the view model is cleared. Because it gets the application context, it holds no
            // reference to this screen.
            activity.viewModel.viewModelScope.launch(Dispatchers.Default,
                block = FetchAppSizeTask(activity.applicationContext.packageManager, activity.pkgName, activity.viewModel, activity.applicationContext))
        } else {
            Toast.makeText(activity, R.string.usage_access_denied, Toast.LENGTH_LONG).show()
        }
    }
}

/** Opens the system screen that grants usage access. */
class LaunchClickListener(private val activity: AppInfoActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.activityLauncher.launch(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS))
    }
}

/** Back from the usage access screen: checks the access again. */
class AppInfoResultCallback(private val activity: AppInfoActivity) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        // The result code is not read; access is checked directly, and GrantObserver acts on the
        // answer.
        activity.viewModel.grantResult.value = hasUsageAccess(activity)
    }
}

/** Opens the companion's store page. */
class CompanionOkAction(private val activity: AppInfoActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.booo.pref")))
    }
}

/** Remembers that the prompt for a missing (state 1) or an outdated (state 2) companion was dismissed. */
class CompanionDismissAction(private val activity: AppInfoActivity, private val companionState: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        // Any state other than 1 marks the update prompt as dismissed; apply writes the preference
        // asynchronously.
        val key = if (companionState == 1) "companion_action_dismissed" else "companion_update_dismissed"
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(key, true).apply()
    }
}
