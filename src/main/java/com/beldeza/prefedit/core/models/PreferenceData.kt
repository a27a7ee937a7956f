package com.beldeza.prefedit.core.models

import android.content.Intent
import android.os.Bundle

/**
 * Model class for preference data. Each single entry in a preference file (i.e a key-value pair in the XML file) is
 * encapsulated in this class. <br></br>
 * <br></br>
 * Value is mutable so that it can be updated in place.<br></br>
 */
data class PreferenceData(@JvmField var type: String, @JvmField var key: String, var value: String){

    /**
     * The entry as intent extras, read back by [fromIntent].
     */
    fun toBundle(): Bundle = Bundle().apply {
        putString(EXTRA_TYPE, type)
        putString(EXTRA_KEY, key)
        putString(EXTRA_VALUE, value)
    }

    /**
     * Every type is stored as a String in value, so a tag here only labels how that text is read.
     */
    companion object {
        // Class type
        val TYPE_INT = "int"
        val TYPE_LONG = "long"
        val TYPE_BOOLEAN = "boolean"
        val TYPE_STRING = "string"
        val TYPE_FLOAT = "float"
        /**
         * A string-set entry still keeps its whole content in the single String value.
         */
        val TYPE_SET = "set" // String-set

        private const val EXTRA_TYPE = "preference_type"
        private const val EXTRA_KEY = "preference_key"
        private const val EXTRA_VALUE = "preference_value"

        /**
         * The entry the intent carries, or null when it carries none (a new entry).
         */
        fun fromIntent(intent: Intent): PreferenceData? {
            val key = intent.getStringExtra(EXTRA_KEY) ?: return null
            return PreferenceData(intent.getStringExtra(EXTRA_TYPE) ?: "", key, intent.getStringExtra(EXTRA_VALUE) ?: "")
        }
    }
}
