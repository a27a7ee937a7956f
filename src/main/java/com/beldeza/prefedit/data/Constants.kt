package com.beldeza.prefedit.data

/*
 Constants used in this app.
 */
object Constants {
    /**
     * Values must stay distinct, or two keys would read and write the same entry.
     */
    const val PACKAGE_NAME: String = "package_name"
    const val APP_NAME: String = "app_name"
    const val FILE_NAME: String = "file_name"
}
