package core.app.editor.data.models

/** Sizes of an app in bytes: its code, its data and its cache. */
data class AppSizeInfo(val appSize: Long, val data: Long, val cache: Long)
