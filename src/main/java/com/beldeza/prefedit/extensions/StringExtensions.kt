/*
 * Appends a trailing slash to a path unless it already ends with one.
 */
package com.beldeza.prefedit.extensions

fun String.delimitedAsFolder(): String = if (!this.endsWith("/")) "$this/" else this
