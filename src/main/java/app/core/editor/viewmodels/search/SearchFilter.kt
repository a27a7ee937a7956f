/*
 * Declares the contract the picker view models implement to narrow their shown list by a query.
 */
package app.core.editor.viewmodels.search

/**
 * A list that can be narrowed to the items whose title contains a query.
 */
interface SearchFilter {
    fun search(query: String)
}
