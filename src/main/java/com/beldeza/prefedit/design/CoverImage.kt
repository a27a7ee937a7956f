/*
 * Draws a colored square or circle behind an icon or a single letter, styled from XML attributes
 * at inflation and changeable afterwards. The init block inflates the layout, reads the theme and
 * the typed attributes, then passes them through setIcon, setCircular, setIconColor and setColor
 * in a fixed order. setColor and setIconColor share the light-over-dark mode: in that mode one
 * call sets both the background and the icon tint, and each passes false to the other so they do
 * not call back. Every background change ends in adjustIconColor, which may switch the icon to a
 * fixed tint on light backgrounds.
 */
package com.beldeza.prefedit.design

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.palette.graphics.Palette

import com.beldeza.prefedit.R
import com.beldeza.prefedit.helpers.ColorUtils

class CoverImage @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyle: Int = 0
) : RelativeLayout(context, attributeSet, defStyle) {

    private val coverBackground: RelativeLayout
    val icon: ImageView
    private val textView: TextView
    /**
     * Chooses between a flat background color and a tinted circle drawable in setColor; set once
     * in init from is_circular.
     */
    private var isCircular: Boolean
    /**
     * Resource id of the last icon set; stays 0 if none was set, and setDominantColorFromIcon
     * decodes this id.
     */
    private var iconResid: Int = 0

    /**
     * When true, setColor and setIconColor update each other: on a light theme the icon takes the
     * given color and the background a lightened one; on a dark theme the background takes the
     * color and the icon the fixed #333333.
     */
    private val useLightOverDarkFormat: Boolean
    /**
     * Gates the check in adjustIconColor; every setColor call reads it, so init assigns it before
     * the first setColor.
     */
    private val adjustIconColor: Boolean

    // Theme values, read once at inflation
    private val darkTheme: Boolean
    private val defaultColor: Int

    init {
        LayoutInflater.from(context).inflate(R.layout.cover_image, this)

        coverBackground = findViewById(R.id.background)
        icon = findViewById(R.id.icon)
        textView = findViewById(R.id.text)

        // Load the required resources
        darkTheme = ThemeManager.isDarkTheme(context)
        defaultColor = ThemeManager.getParsedColorPrimary(context)

        val array = context.obtainStyledAttributes(attributeSet, R.styleable.CoverImage)

        // Variables declarations
        val iconId: Int
        var color: Int
        val dominantColorFromIcon: Boolean
        val colorStyle: Int

        // Get the data from the obtained typed array and assign them
        iconId = array.getResourceId(R.styleable.CoverImage_cover_image, -1)
        color = array.getColor(R.styleable.CoverImage_cover_color, defaultColor)
        isCircular = array.getBoolean(R.styleable.CoverImage_is_circular, false)
        dominantColorFromIcon = array.getBoolean(R.styleable.CoverImage_get_color_from_icon, false)

        // -1 is the default passed above and means no cover_image attribute was given.
        if (iconId != -1) {
            setIcon(iconId)
        }

        // Assess and apply the color
        adjustIconColor = (array.getBoolean(R.styleable.CoverImage_adjust_icon_color, false))

        // Must run before any setColor so that setColor takes the circle drawable branch.
        setCircular(isCircular)
        val iconColor = array.getColor(
            R.styleable.CoverImage_icon_color,
            ThemeManager.backgroundColor
        )
        colorStyle = array.getInt(R.styleable.CoverImage_color_style, 0)

        // The cover_color value is replaced by ColorUtils.getRandomDarkColor().
        if (dominantColorFromIcon) {
            color = ColorUtils.getRandomDarkColor()
        }

        useLightOverDarkFormat = array.getBoolean(R.styleable.CoverImage_use_light_over_dark, false)

        // The setters get false here because this block already pairs the background and icon
        // colors itself.
        if (useLightOverDarkFormat) {
            if (darkTheme) {
                setColor(color, false)
                setIconColor(Color.parseColor("#333333"), false)
            } else {
                setIconColor(color, false)
                setColor(ColorUtils.getLightenedColor(color), false)
            }
        } else {
            // The icon_color tint is applied only for color_style 0 and only on Lollipop or later,
            // the same version setIconColor needs to tint.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (colorStyle == 0) {
                    setIconColor(iconColor)
                }
            }
            setColor(color)
        }

        if (array.hasValue(R.styleable.CoverImage_text)) {
            setLetter(array.getString(R.styleable.CoverImage_text))
        }

        if (array.hasValue(R.styleable.CoverImage_text_size)) {
            // getDimensionPixelSize already returns pixels, which matches setLetterSize's default
            // unit.
            setLetterSize(
                array.getDimensionPixelSize(R.styleable.CoverImage_text_size, 32).toFloat()
            )
        }

        if (array.hasValue(R.styleable.CoverImage_icon_size)) {
            // false skips density scaling because the attribute size is already in pixels.
            setIconSize(array.getDimensionPixelSize(R.styleable.CoverImage_icon_size, 64), false)
        }

        array.recycle()
    }

    /**
     * Acts only when adjust_icon_color is set; a background that ColorUtils.isColorLight judges
     * light at 0.33 gets the #333333 icon tint.
     */
    private fun adjustIconColor(color: Int) {
        if (adjustIconColor) {
            if (ColorUtils.isColorLight(color, 0.33)) {
                setIconColor(Color.parseColor("#333333"))
            }
        }
    }

    /**
     * With toAdjustIconColor true in light-over-dark mode the icon follows too: on a light theme,
     * setColor(red) tints the icon red and paints the background with
     * ColorUtils.getLightenedColor(red).
     */
    fun setColor(color: Int, toAdjustIconColor: Boolean = true) {
        var finalColor = color
        if (toAdjustIconColor) {
            if (useLightOverDarkFormat) {
                if (darkTheme) {
                    setIconColor(Color.parseColor("#333333"), false)
                } else {
                    setIconColor(color, false)
                    finalColor = ColorUtils.getLightenedColor(color)
                }
            }
        }

        if (!isCircular) {
            coverBackground.setBackgroundColor(finalColor)
        } else {
            // The circle drawable is multiplied by the color, so it keeps its shape while taking
            // the color.
            val drawable = resources.getDrawable(R.drawable.circle)
            drawable.setColorFilter(finalColor, PorterDuff.Mode.MULTIPLY)
            coverBackground.background = drawable
        }


        adjustIconColor(finalColor)
    }

    private fun setCircular(circular: Boolean) {
        isCircular = circular
        if (isCircular) {
            coverBackground.setBackgroundResource(R.drawable.circle)
        }
    }

    fun setIcon(iconResId: Int) {
        this.iconResid = iconResId
        icon.setImageResource(iconResId)
    }

    /**
     * Tints icon and letter alike; below Lollipop nothing is tinted, though in light-over-dark
     * mode the background is still updated first.
     */
    fun setIconColor(iconColor: Int, toAdjustColor: Boolean = true) {
        var finalColor = iconColor
        if (toAdjustColor) {
            if (useLightOverDarkFormat) {
                if (darkTheme) {
                    setColor(iconColor, false)
                    finalColor = Color.parseColor("#333333")
                } else {
                    setColor(ColorUtils.getLightenedColor(iconColor), false)
                }
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            icon.imageTintList = ColorStateList.valueOf(finalColor)
            textView.setTextColor(finalColor)
        }
    }

    fun setColorPrimary() {
        val color = ThemeManager.getParsedColorPrimary(context)
        setColor(color)
    }

    fun setDominantColorFromIcon() {
        setDominantColorFromBitmap(iconResid)
    }

    /**
     * Falls back to defaultColor when Palette finds no dominant swatch, and also when decoding or
     * palette generation throws IllegalArgumentException.
     */
    private fun setDominantColorFromBitmap(id: Int) {
        try {
            val thumbnail = BitmapFactory.decodeResource(context.resources, id)
            setColor(Palette.generate(thumbnail).getDominantColor(defaultColor))
        } catch (e: IllegalArgumentException) {
            setColor(defaultColor)
        }

    }

    /**
     * With adjustDP the value counts as dp and is scaled by the system density, for example 24 at
     * density 2.0 gives 48 px; without it the value is used as pixels. Width and height are always
     * set equal.
     */
    private fun setIconSize(sizeDP: Int, adjustDP: Boolean = true) {
        var size = sizeDP
        // Calculate the icon size after taking DPI into consideration
        val res = Resources.getSystem()
        val screenDensity = res.displayMetrics.density
        if (adjustDP) {
            size = (sizeDP * screenDensity).toInt()
        }
        icon.layoutParams.height = size
        icon.layoutParams.width = size
        icon.requestLayout()
    }

    /**
     * Shows only the first character of s, uppercased; null leaves the text unchanged, and an
     * empty string throws because it has no index 0.
     */
    fun setLetter(s: String?) {
        if (s != null) {
            textView.text = s.toUpperCase()[0].toString()
        }
    }

    fun setLetterSize(size: Float, unit: Int = TypedValue.COMPLEX_UNIT_PX) {
        textView.setTextSize(unit, size)
    }
}
