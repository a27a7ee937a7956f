/*
 * Computes a card's three colors once, at construction; primary is the base color itself, and the
 * other two come from ColorUtils.
 */
package core.app.colors.cards

import androidx.annotation.ColorInt
import com.beldeza.prefedit.helpers.ColorUtils

/** The colors of a card derived from one base color: text, secondary text and icon, background. */
class CardColors(@ColorInt color: Int) {
    val primary = color
    val secondary = ColorUtils.getDarkenedColor(color)
    val background = ColorUtils.getLightenedColor(color)
}
