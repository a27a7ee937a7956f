/*
 * Holds the app-info screen's observable state and the work that fills its size part.
 * hasUsageAccess counts only MODE_ALLOWED for the usage-stats op as granted. FetchAppSizeTask,
 * handed to launch as a coroutine block, posts that check first and the package's storage stats
 * after it, so observers learn the permission before any sizes arrive.
 */
package core.app.editor.viewmodels

import android.app.AppOpsManager
import android.app.usage.StorageStatsManager
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Process
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import core.app.editor.data.models.AppSizeInfo
import kotlinx.coroutines.CoroutineScope

/**
 * State of the app-info screen: the package's info, its sizes, the offered actions (component
 * types, or LAUNCH_ACTION) and whether usage access is granted, at start and after asking.
 */
class AppInfoViewModel : ViewModel() {
    val appInfo = MutableLiveData<PackageInfo>()
    val appSize = MutableLiveData<AppSizeInfo>()
    val actions = MutableLiveData<List<Int>>()
    val permissionGranted = MutableLiveData<Boolean>()
    val grantResult = MutableLiveData<Boolean>()
}

/** Whether this app has usage access, which reading other apps' sizes needs. */
fun hasUsageAccess(context: Context): Boolean =
    context.getSystemService(AppOpsManager::class.java)
        .checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.packageName) == AppOpsManager.MODE_ALLOWED

/**
 * Posts whether usage access is granted and, when it is, the app, data and cache bytes of
 * [pkgName].
 */
class FetchAppSizeTask(
    private val packageManager: PackageManager,
    private val pkgName: String,
    private val viewModel: AppInfoViewModel,
    private val context: Context
) : suspend CoroutineScope.() -> Unit {
    /**
     * The task runs off the main thread, so every update uses postValue.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val granted = hasUsageAccess(context)
        // This is posted on every run, true or false, so the prompt's visibility follows each
        // check.
        viewModel.permissionGranted.postValue(granted)
        if (granted) {
            try {
                // storageUuid picks the volume the app is stored on, and myUserHandle picks the
                // current user; the three byte counts are passed to AppSizeInfo as they are.
                val stats = context.getSystemService(StorageStatsManager::class.java).queryStatsForPackage(
                    packageManager.getApplicationInfo(pkgName, 0).storageUuid, pkgName, Process.myUserHandle())
                viewModel.appSize.postValue(AppSizeInfo(stats.appBytes, stats.dataBytes, stats.cacheBytes))
            } catch (e: PackageManager.NameNotFoundException) {
                // A package that is gone, or has no stats, has no sizes to show.
            }
        }
    }
}
