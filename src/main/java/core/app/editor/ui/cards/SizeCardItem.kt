package core.app.editor.ui.cards

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/** A size card: icon, base color, title and a subtitle given as text or as a string resource. */
data class SizeCardItem(
    val index: Int,
    @DrawableRes val icon: Int,
    @ColorInt val color: Int,
    @StringRes val title: Int,
    @StringRes val subtitle: Int = 0,
    val subtitleString: String = ""
)
