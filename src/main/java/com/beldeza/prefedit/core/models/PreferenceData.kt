package com.beldeza.prefedit.core.models

/**
 * Model class for preference data. Each single entry in a preference file (i.e a key-value pair in the XML file) is
 * encapsulated in this class. <br></br>
 * <br></br>
 * Value is mutable so that it can be updated in place.<br></br>
 */
data class PreferenceData(val type: String, val key: String, var value: String){

    /**
     * Every type is stored as a String in value, so a tag here only labels how that text is read.
     */
    companion object {
        // Class type
        val TYPE_INT = "int"
        val TYPE_LONG = "long"
        val TYPE_BOOLEAN = "boolean"
        val TYPE_STRING = "string"
        /**
         * A string-set entry still keeps its whole content in the single String value.
         */
        val TYPE_SET = "set" // String-set
    }
}
