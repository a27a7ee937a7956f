/*
 * Builds the shared_prefs folder and file paths for an app package under /data/data.
 */
package com.beldeza.prefedit.helpers

object PathUtils {

    fun preferenceFilePathOf(packageName: String, prefFileName: String): String {
        return "${preferenceFolderPathOf(packageName)}/$prefFileName"
    }

    fun preferenceFolderPathOf(packageName: String): String {
        return "/data/data/$packageName/shared_prefs"
    }
}
