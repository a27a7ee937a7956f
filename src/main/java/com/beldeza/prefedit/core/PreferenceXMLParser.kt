package com.beldeza.prefedit.core

import android.util.Xml
import com.beldeza.prefedit.core.models.PreferenceData
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import org.xmlpull.v1.XmlPullParserFactory
import org.xmlpull.v1.XmlSerializer
import java.io.StringReader
import java.io.StringWriter

/**
 * This class is able to parse SharedPreferences files
 */
object PreferenceXMLParser {
    // Xml pull parser factory
    private val factory: XmlPullParserFactory = XmlPullParserFactory.newInstance()

    /**
     * Parses a pref xml
     */
    fun parsePrefFile(data: String): MutableList<PreferenceData> {
        // We are going to return the result of the parsing here
        val result : MutableList<PreferenceData> = ArrayList()

        // Malformed XML is only printed. Entries parsed before the error are still returned.
        try {
            // Creating a pull parser from factory
            val xpp = factory.newPullParser()

            // Enabling namespace awareness to be false
            xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)

            // Provide data input in a stringreader
            xpp.setInput(StringReader(data))

            // Inside the preference file, the strings are stored as:
            // Type (Int, long, string, etc)
            // We need to distinguish them!
            var eventType = xpp.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // After an end tag the parser steps once more before the element name is read.
                if(eventType == XmlPullParser.END_TAG) {
                    xpp.next()
                }

                // Start parsing the individual member of the map tag
                val prefType = xpp.name

                // These types keep their value in the value attribute, e.g. <int name="n"
                // value="3" />.
                if (prefType == PreferenceData.TYPE_INT || prefType == PreferenceData.TYPE_BOOLEAN || prefType == PreferenceData.TYPE_LONG || prefType == PreferenceData.TYPE_FLOAT) {
                    val prefName = xpp.getAttributeValue(null, "name")
                    val prefValue = xpp.getAttributeValue(null, "value")
                    result.add(PreferenceData(prefType, prefName, prefValue))
                } else if (prefType == PreferenceData.TYPE_STRING) {
                    val prefName = xpp.getAttributeValue(null, "name")
                    // A string value is the element text. nextText leaves the parser on the
                    // closing tag.
                    val prefValue = xpp.nextText()
                    result.add(PreferenceData(PreferenceData.TYPE_STRING, prefName, prefValue))
                } else if (prefType == PreferenceData.TYPE_SET) {
                    val prefName = xpp.getAttributeValue(null, "name")
                    val prefValueList : MutableList<String> = ArrayList()
                    // For set, we have to go through the string set a child node
                    xpp.next()

                    // if set has other children, it has nested string, so (hopefully) we go to that
                    while (xpp.name != "set") {
                        if (xpp.name == "string") {
                            val stringItem = xpp.nextText()
                            prefValueList.add(stringItem)
                        }
                        xpp.next()
                    }

                    // Items are joined with ", ", e.g. [a, b] becomes "a, b". writeXML splits this
                    // back on commas.
                    result.add(PreferenceData(PreferenceData.TYPE_SET, prefName, prefValueList.joinToString(", ")))
                }

                eventType = xpp.next()
            }
        } catch (e: XmlPullParserException) {
            e.printStackTrace()
        }

        return result
    }

    /**
     * Write a new XML string from given preference data. This is to be used when applying changes
     */
    fun writeXML(prefData: List<PreferenceData>): String {
        val writer = StringWriter()
        val xmlSerializer = Xml.newSerializer()
        xmlSerializer.setOutput(writer)
        xmlSerializer.startDocument("UTF-8", true)
        xmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true)

        xmlSerializer.startTag(null, "map")
        for (data in prefData) {
            // Entries of any other type are not written.
            when (data.type) {
                PreferenceData.TYPE_LONG, PreferenceData.TYPE_INT, PreferenceData.TYPE_BOOLEAN, PreferenceData.TYPE_FLOAT -> {
                    // The tag name is the type in lower case, and the same name closes it.
                    xmlSerializer.startTag(null, data.type.toLowerCase())
                        .attribute(null, "name", data.key)
                        .attribute(null, "value", data.value)
                        .endTag(null, data.type.toLowerCase())
                }
                PreferenceData.TYPE_STRING -> {
                    xmlSerializer.startTag(null, data.type.toLowerCase())
                        .attribute(null, "name", data.key)
                        .text(data.value)
                        .endTag(null, data.type.toLowerCase())
                }
                PreferenceData.TYPE_SET -> {
                    xmlSerializer.startTag(null, data.type.toLowerCase())
                        .attribute(null, "name", data.key)

                    // Splits on every comma and trims each part, so "a, b" becomes two string
                    // children, a and b. An empty value is an empty set, with no children.
                    if (data.value.isNotEmpty()) for (item in data.value.split(",")) {
                        xmlSerializer.startTag(null, "string")
                            .text(item.trim())
                            .endTag(null, "string")
                    }

                    xmlSerializer.endTag(null, data.type.toLowerCase())
                }
            }
        }
        xmlSerializer.endTag(null, "map")

        xmlSerializer.endDocument()
        // Pushes any buffered output into the writer before its text is read.
        xmlSerializer.flush()
        return writer.toString()
    }
}
