/*
 * Applies the app's custom_font typeface to check boxes and SwitchCompat switches.
 */
package com.beldeza.prefedit.design

import android.content.Context
import android.view.View
import android.widget.CheckBox

import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.res.ResourcesCompat

import com.beldeza.prefedit.R

/**
 * Utility class for fonts
 */
object FontUtils {

    /**
     * Change font of a bunch of [views]
     */
    fun changeFont(context: Context, vararg views: View) {
        // Any other view type is skipped, and an exception silently ends the loop, so views after
        // the failing one keep their old font.
        try {
            for (view in views) {
                if (view is CheckBox) {
                    view.typeface = ResourcesCompat.getFont(context, R.font.custom_font)
                } else if (view is SwitchCompat) {
                    view.typeface = ResourcesCompat.getFont(context, R.font.custom_font)
                }
            }
        } catch (ignored: Exception) {
        }
    }
}
