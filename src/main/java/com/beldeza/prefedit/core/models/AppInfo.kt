package com.beldeza.prefedit.core.models

import android.graphics.drawable.Drawable

/**
 * Model class for an app.
 */
data class AppInfo(val name: String, val packageName: String, val icon: Drawable?)
