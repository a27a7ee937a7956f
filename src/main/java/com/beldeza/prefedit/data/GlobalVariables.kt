package com.beldeza.prefedit.data

/**
 * A simple object to store global variables
 */
object GlobalVariables {
    /**
     * Starts false, so readers treat permission as absent until something sets it.
     */
    var storagePermissionAvailable: Boolean = false
}
