package com.moengage.core.internal.global

import android.content.Context
import com.moengage.core.internal.model.AppMeta
import com.moengage.core.internal.model.PlatformInfo

/**
 * Whether in-app web views may run JavaScript.
 */
data class JsConfig(val isJavaScriptEnabled: Boolean)

/**
 * Process-wide values read once: the app's version and the platform.
 */
internal object GlobalCache {
    /**
     * Volatile so a value set on one thread is seen by readers on others.
     */
    @Volatile
    var jsConfig: JsConfig = JsConfig(true)

    @Volatile
    private var appMeta: AppMeta? = null

    /**
     * Racing callers may each read the package info and write it; the results are equal. A null
     * versionName becomes "".
     */
    @Suppress("DEPRECATION")
    fun getAppMeta(context: Context): AppMeta = appMeta ?: context.packageManager
        .getPackageInfo(context.packageName, 0)
        .let { AppMeta(it.versionName ?: "", it.versionCode) }
        .also { appMeta = it }

    fun getPlatformInfo(context: Context): PlatformInfo = PlatformInfo("ANDROID", "android")
}
