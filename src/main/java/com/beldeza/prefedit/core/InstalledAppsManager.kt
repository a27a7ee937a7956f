package com.beldeza.prefedit.core

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import com.beldeza.prefedit.core.models.AppInfo

/**
 * Core manager that handles business logic for installed apps
 */
object InstalledAppsManager {
    /**
     * Returns the list of application info of installed applications
     */
    private fun getInstalledApps(packageManager: PackageManager, filterSystemApps: Boolean = false): List<ApplicationInfo> {
        // FLAG_SYSTEM is a bit in flags, so masking it and comparing to 0 keeps only apps without
        // it.
        return packageManager.getInstalledApplications(PackageManager.GET_META_DATA).filter {
            if (filterSystemApps) {
                // We want to filter our system apps
                // Only return apps that are not system apps
                it.flags and ApplicationInfo.FLAG_SYSTEM == 0
            } else true // We want all apps, so simply return true
        }
    }

    /**
     * Returns a list of AppInfo
     */
    fun getInstalledAppsInfo(packageManager: PackageManager): MutableList<AppInfo> {
        val info: MutableList<AppInfo> = ArrayList()
        // Called with the default, so system apps are included.
        val installedApps = getInstalledApps(packageManager)

        for (app in installedApps) {
            // The label and the icon are both loaded through PackageManager, once for each
            // installed app.
            val appName = app.loadLabel(packageManager).toString()
            val appPkg = app.packageName
            val appIcon = app.loadIcon(packageManager)
            info.add(AppInfo(appName, appPkg, appIcon))
        }

        return info
    }
}
