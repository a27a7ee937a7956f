/*
 * Lets a row hand its entry back to the editor, either to be replaced by the next edit or to be
 * removed.
 */
package modules.core.app.activities.editor.listeners

import com.beldeza.prefedit.core.models.PreferenceData

/**
 * The actions the editor's rows offer for an entry.
 */
interface EditActionClickListener {
    /** Keeps [oldData] as the entry that the next edit result replaces. */
    fun setOldData(oldData: PreferenceData)

    fun delete(data: PreferenceData)
}
