/*
 * Fills a new DisplayMetrics from the default display, returning null when no window service is
 * available.
 */
package com.moengage.core.internal.utils

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager

internal fun getDisplayMetrics(context: Context): DisplayMetrics? {
    return (CoreUtils.getSystemService(context, Context.WINDOW_SERVICE) as WindowManager?)?.run {
        val displayMetrics = DisplayMetrics()
        this.defaultDisplay
            .getMetrics(displayMetrics)
        displayMetrics
    }
}
