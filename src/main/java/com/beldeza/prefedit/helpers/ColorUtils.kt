/*
 * Scores colors by luminance to tell dark from light, and derives darker, lighter, random dark and
 * hex string forms. The dark and light checks both compare one darkness score against a threshold,
 * either passed by the caller or preset.
 */
package com.beldeza.prefedit.helpers

import android.graphics.Color
import android.os.Build

object ColorUtils {

    val COLOR_ASSERTION_TOO_DARK = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) 0.8 else 0.88
    const val COLOR_ASSERTION_DARK: Double = 0.35

    private fun getDarkness(color: Int): Double {
        val red = Color.red(color)
        val blue = Color.blue(color)
        val green = Color.green(color)

        // Weighted luminance is scaled to 0..1 and alpha is ignored, so white gives darkness 0 and
        // black gives 1.
        val luminance = (0.299 * red + 0.587 * green + 0.114 * blue) / 255

        return 1 - luminance
    }

    /**
     * Both checks are inclusive, so a color exactly at the factor counts as both dark and light.
     */
    fun isColorDark(color: Int, assertionFactor: Double) = getDarkness(color) >= assertionFactor

    fun isColorLight(color: Int, assertionFactor: Double) =  getDarkness(color) <= assertionFactor

    fun isColorDark(color: Int) = isColorDark(color, COLOR_ASSERTION_DARK)

    fun getDarkenedColor(color: Int): Int {
        val hsv = FloatArray(3)
        Color.colorToHSV(color, hsv)
        // Keeps hue and saturation while cutting brightness to 80%.
        hsv[2] *= 0.8f
        return Color.HSVToColor(hsv)
    }

    fun getLightenedColor(color: Int, factor: Float): Int {
        val red = Color.red(color)
        val blue = Color.blue(color)
        val green = Color.green(color)
        val alpha = Color.alpha(color)

        val redDiff = (red * (1 - factor))
        val greenDiff = (green * (1 - factor))
        val blueDiff = (blue * (1 - factor))

        // Each channel moves toward 255 by the factor and alpha is kept. For example, red 100 with
        // factor 0.8 gives 20 + 204 = 224.
        return Color.argb(alpha, ((redDiff / 255 + factor) * 255).toInt(), ((greenDiff / 255 + factor) * 255).toInt(), ((blueDiff / 255 + factor) * 255).toInt())
    }

    fun getLightenedColor(color: Int) = getLightenedColor(color, 0.8f)

    fun getRandomDarkColor(): Int {
        val colors = intArrayOf(0, 0, 0)
        // One random channel gets 128..255, and the loop fills the other two with 32..127.
        colors[(Math.random() * 3).toInt()] = (Math.random() * 128).toInt() + 128

        for(i in 0..2) {
            if (colors[i] == 0) {
                colors[i] = (Math.random() * 96).toInt() + 32
            }
        }

        return Color.rgb(colors[0], colors[1], colors[2])
    }

    fun hexStringFromInt(color: Int): String {
        // Alpha bits are masked out, leaving 6 hex digits
        return String.format("#%06X", 0xFFFFFF and color)
    }

}
