/*
 * Shortens a byte count by dividing it by 1000 until it fits a unit.
 */
package core.app.editor.utils

import java.util.Locale

/** Formats byte counts for people, in steps of 1000 as Android shows sizes: 1500 is "1.50 kB". */
object SizeFormatter {
    private val units = listOf("B", "kB", "MB", "GB", "TB")

    fun format(bytes: Long): String {
        var value = bytes.toDouble()
        var unit = 0
        // The loop stops at TB, so 5e15 bytes print as "5000.00 TB"; values under 1000, negatives
        // included, stay in bytes.
        while (value >= 1000 && unit < units.lastIndex) {
            value /= 1000
            unit++
        }
        // Locale.US keeps the decimal separator a dot on every device.
        return if (unit == 0) "$bytes B" else String.format(Locale.US, "%.2f %s", value, units[unit])
    }
}
