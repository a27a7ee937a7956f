/*
 * Holds build switches in a singleton; adFree is read-only and fixed at false.
 */
package app.core.editor.config

/**
 * Build-wide switches. Nothing makes this build ad-free.
 */
object AppConfig {
    val adFree = false
}
