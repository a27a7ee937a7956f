/*
 * One process-wide list that PreferencePagerAdapter refills each time its entries are set.
 */
package modules.core.app.data

import com.beldeza.prefedit.core.models.PreferenceData

/**
 * The entries the editor's tabs show, shared between the pager and its pages.
 */
object PreferenceCache {
    val items: MutableList<PreferenceData> = mutableListOf()
}
