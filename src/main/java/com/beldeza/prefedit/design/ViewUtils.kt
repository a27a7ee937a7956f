/*
 * Tints buttons with the accent color; the remaining functions accept any arguments and do
 * nothing.
 */
package com.beldeza.prefedit.design

import android.content.Context
import android.content.res.ColorStateList
import android.widget.Button

import androidx.core.view.ViewCompat

/**
 * Some helpful utilities for views.
 */
object ViewUtils {

    // No-op
    fun adaptFABColors(vararg unused: Any) {
    }

    /**
     * Change button colors to the accent color.
     */
    fun adaptButtonColors(context: Context, vararg buttons: Button) {
        // The accent is resolved from resources through ThemeManager.getParsedColorAccent on each
        // call.
        changeButtonColors(ThemeManager.getParsedColorAccent(context), *buttons)

    }

    // No-op
    fun adaptButtonColors(context: Context, defColor: Int, vararg buttons: Button) {
    }

    /**
     * Change button colors.
     */
    private fun changeButtonColors(color: Int, vararg buttons: Button) {
        for (button in buttons) {
            // Setting the background tint list applies one color to every state of the button.
            ViewCompat.setBackgroundTintList(button, ColorStateList.valueOf(color))

        }
    }

    // No-op
    fun adaptCheckBoxColors(vararg unused: Any) {
    }

    // No-op
    fun adaptRadioButton(vararg unused: Any) {
    }

    // No-op
    fun adaptTextViewColors(vararg unused: Any) {
    }

    // No-op
    fun adaptProgressBarColors(vararg unused: Any) {
    }
}
