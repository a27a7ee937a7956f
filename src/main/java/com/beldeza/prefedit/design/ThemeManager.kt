/*
 * Supplies the app theme, the primary and accent colors, and background, stroke and accent values
 * that depend on a shared dark-theme flag. isDarkTheme and getTheme set that flag, and the
 * adaptiveColor, backgroundColor and strokeColor getters read it on each call. As written, the
 * flag is only ever set to false, so those getters return their light values.
 */
package com.beldeza.prefedit.design

import android.content.Context
import android.graphics.Color

import com.beldeza.prefedit.R

/**
 * [ThemeManager] provides the app's theme and theme related colors.
 */
object ThemeManager {

    const val ADAPTIVE_COLOR_UNSET = 1

    /*
    Dynamic variables
     */
    private var darkTheme: Boolean = false

    /*
    Static variables
     */
    private val colorPrimary = R.color.colorPrimary
    private val colorPrimaryDark = R.color.colorPrimary
    private val colorAccent = R.color.colorAccent
    private val colorAccentDark = R.color.colorAccent

    // Parsed color values, there for easy access elsewhere!
    private val colorAccentParsed = Color.parseColor("#ff4081")
    private val colorAccentDarkParsed = Color.parseColor("#ff9900")

    private val lightStroke = Color.parseColor("#e6e6e6")
    private val darkStroke = Color.parseColor("#505050")

    val adaptiveColor: Int
        get() = when (darkTheme) {
            true -> colorAccentDarkParsed
            false -> colorAccentParsed
        }


    val backgroundColor: Int
        get() = Color.parseColor(
            when (darkTheme) {
            true -> "#222222"
            false -> "#fefefe"
        })

    val strokeColor: Int
        get() = when (darkTheme) {
            true -> darkStroke
            false -> lightStroke
        }

    /**
     * Getters without Parsed return resource ids; the Parsed ones resolve those ids to color ints
     * through the context's resources.
     */
    fun getColorPrimary(): Int = R.color.colorPrimary

    fun getParsedColorPrimary(context: Context): Int =
        context.resources.getColor(R.color.colorPrimary)

    fun getColorAccent(): Int = R.color.colorAccent

    fun getParsedColorAccent(context: Context): Int =
        context.resources.getColor(R.color.colorAccent)

    @JvmStatic
    fun getTheme(context: Context): Int {
        isDarkTheme(context)
        return R.style.AppTheme
    }

    /**
     * Resets the shared flag to false before returning it; callers such as CoverImage read the
     * result once and keep it.
     */
    fun isDarkTheme(context: Context): Boolean {
        darkTheme = false
        return darkTheme
    }

    fun getAdaptiveColor(context: Context): Int = adaptiveColor

    /**
     * Ignores the image and the fallback and returns colorPrimary.
     */
    fun determineAdaptiveColor(context: Context, imageResId: Int, fallbackColor: Int): Int =
        getParsedColorPrimary(context)

    /**
     * This overload and the next return the color they are given unchanged.
     */
    fun getAdaptiveColor(defaultColor: Int): Int = defaultColor

    fun getAdaptiveColor(context: Context, defaultColor: Int): Int = defaultColor

    fun getDarkTheme(): Int = R.style.AppTheme

    fun setAdaptiveColor(color: Int) {
    }

}
