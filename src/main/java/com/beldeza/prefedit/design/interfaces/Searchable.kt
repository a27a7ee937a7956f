package com.beldeza.prefedit.design.interfaces

/**
 * An interface for all the views that depend on keywords passed to narrow results
 */
interface Searchable {

    /**
     * A method to listen for events raised when search keyword is changed.
     * @param text keyword
     */
    fun onTextChanged(text: String)
}
