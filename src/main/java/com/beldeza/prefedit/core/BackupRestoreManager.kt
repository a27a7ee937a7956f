package com.beldeza.prefedit.core

import android.os.Environment
import com.beldeza.prefedit.core.models.PreferenceData
import com.beldeza.prefedit.extensions.delimitedAsFolder
import com.beldeza.prefedit.helpers.PathUtils
import com.beldeza.prefedit.root.RootUtils
import java.io.File

/**
 * This class manages backup and restore functions for shared prefs
 */
object BackupRestoreManager {
    private const val FOLDER_NAME_FREE = "PrefEdit"
    private const val FOLDER_NAME_PRO = "PrefEditPro"

    /**
     * Returns the path where backups are to be stored
     */
    private fun backupPathOf(packageName: String, prefFileName: String): String {
        // prefFileName is not part of this path, so every pref file of one package shares a single
        // folder, e.g. <external storage>/PrefEdit/com.example.app/.
        return Environment.getExternalStorageDirectory().absolutePath + "/" +
                FOLDER_NAME_FREE + "/" + packageName + "/"
    }

    /**
     * Backup a pref file
     */
    fun backup(packageName: String, prefFileName: String) {
        val backupPath = backupPathOf(packageName, prefFileName)
        val target = PathUtils.preferenceFilePathOf(packageName, prefFileName)

        // Any earlier backup of the same file is removed first and the folder is created if
        // needed, so the copy replaces it.
        RootUtils.delete(backupPath.delimitedAsFolder() + prefFileName)
        RootUtils.makeDirectory(backupPath)
        RootUtils.copyFile(target, backupPath)
    }

    /**
     * Returns the last backup timestamp if any
     * If not, returns -1
     */
    fun listBackups(packageName: String, prefFileName: String): Long {
        val backupPath = backupPathOf(packageName, prefFileName)
        val file = File(backupPath + prefFileName)

        // The timestamp is that of this pref file's backup in the package's folder.
        return if (file.exists()) {
            // Return last modified date
            file.lastModified()
        } else -1L
    }

    /**
     * Attempts to restore a pref file
     */
    fun restore(packageName: String, prefFileName: String): MutableList<PreferenceData> {
        /**
         * Get backup file path
         */
        val path = backupPathOf(packageName, prefFileName) + prefFileName

        /**
         * Read backup file
         */
        val content = RootUtils.readFile(path)

        /**
         * Convert it to PreferenceData list and return
         */
        return PreferenceXMLParser.parsePrefFile(content).toMutableList()
    }
}
