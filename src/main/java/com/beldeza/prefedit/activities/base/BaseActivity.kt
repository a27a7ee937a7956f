/*
 * A shared base screen whose helpers act on views found by id in the content view. The header
 * setters change the icon and texts, the register methods wire input to callbacks, and
 * safeUIUpdateFromBackground brings background results to the main thread unless the screen is
 * going away.
 */
package com.beldeza.prefedit.activities.base

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.PluralsRes
import androidx.appcompat.app.AppCompatActivity

import app.core.editor.ads.BannerAdManager

import com.beldeza.prefedit.R
import com.beldeza.prefedit.design.interfaces.Searchable

/**
 * Base of the app's screens. It drives the header of the content view (icon, subtitle, options
 * icon and search bar), so its setters are called after setContentView.
 */
open class BaseActivity : AppCompatActivity() {

    /** A search text to apply once the screen's search view exists. */
    var searchText: String = ""

    /** Whether the screen shows a banner, and the manager that loads it. */
    var hasBanner = false
    var bannerAdManager: BannerAdManager? = null

    fun setSubtitle(subtitle: String) {
        // Each setter looks its view up on every call; if the content view has no such id, the
        // lookup yields null and the call throws.
        findViewById<TextView>(R.id.header_subtitle).text = subtitle
    }

    fun setIcon(@DrawableRes iconRes: Int) {
        findViewById<ImageView>(R.id.header_icon).setImageResource(iconRes)
    }

    fun setOptionsIcon(@DrawableRes iconRes: Int) {
        findViewById<ImageView>(R.id.options_icon).setImageResource(iconRes)
    }

    /**
     * [searchable] hears every change of the search bar's text, an empty text included.
     */
    fun registerSearchBar(searchable: Searchable) {
        // Each call adds another watcher, so registering twice reports every change twice.
        findViewById<EditText>(R.id.search_bar).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                // afterTextChanged fires once the edit is in place, and it passes the whole
                // current text, not just the change.
                searchable.onTextChanged(s.toString())
            }
        })
    }

    fun registerOnOptionClickListener(listener: () -> Unit) {
        // Replaces any earlier click listener on the options icon.
        findViewById<ImageView>(R.id.options_icon).setOnClickListener { listener() }
    }

    /**
     * Runs [block] on the main thread, unless the screen is finishing or already destroyed.
     */
    fun safeUIUpdateFromBackground(block: () -> Unit) {
        // runOnUiThread runs the block at once when already on the main thread and posts it
        // otherwise. The finishing and destroyed checks happen when the block runs, not when it
        // was queued.
        runOnUiThread {
            if (!isFinishing && !isDestroyed) block()
        }
    }

    fun runOnMain(block: () -> Unit) = safeUIUpdateFromBackground(block)

    /**
     * The quantity only chooses the plural form and nothing is formatted into the string, so
     * ActionsObserver writes the count in front itself.
     */
    fun pluralString(@PluralsRes id: Int, quantity: Int): String = resources.getQuantityString(id, quantity)
}
