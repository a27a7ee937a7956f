/*
 * Marks each match of the query with a yellow background span and puts the marked copy back into
 * the view.
 */
package lib.text

import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.widget.TextView

/**
 * Highlights every occurrence of [query] in the text of [view].
 */
fun highlight(view: TextView, query: String) {
    val text = SpannableString(view.text)
    var start = text.indexOf(query)
    // An empty query is found at every index, so without this check the loop would never advance.
    while (query.isNotEmpty() && start >= 0) {
        text.setSpan(BackgroundColorSpan(Color.YELLOW), start, start + query.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Searching resumes past the end of the match, so matches never overlap: "aa" in "aaa"
        // marks only 0 to 2.
        start = text.indexOf(query, start + query.length)
    }
    view.text = text
}
