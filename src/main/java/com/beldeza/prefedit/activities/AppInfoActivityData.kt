/*
 * Gives the app-info screen its component labels and fills its view model with package data;
 * observers then build the action buttons from that data.
 */
package com.beldeza.prefedit.activities

import android.content.pm.PackageManager
import com.beldeza.prefedit.R
import com.beldeza.prefedit.activities.base.BaseActivity

/** The component types of the app-info screen: 0 activities, 1 services, 2 receivers, 3 providers. */
private val componentPlurals = listOf(R.plurals.activity_count, R.plurals.service_count, R.plurals.receiver_count, R.plurals.provider_count)

/** The name of the component [type] for a quantity of [count]. */
fun BaseActivity.pickerText(type: Int, count: Int): String = pluralString(componentPlurals[type], count)

/** Reads the package's info with its components into the view model. */
fun AppInfoActivity.loadData() {
    try {
        // This sets value, so loadData must run on the main thread. The flags fill the component
        // arrays that AppInfoObserver reads.
        viewModel.appInfo.value = packageManager.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES or
            PackageManager.GET_SERVICES or PackageManager.GET_RECEIVERS or PackageManager.GET_PROVIDERS)
    } catch (e: PackageManager.NameNotFoundException) {
        // An unknown package has nothing to list.
    }
}
