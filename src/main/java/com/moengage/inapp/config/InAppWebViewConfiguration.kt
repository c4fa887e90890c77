/*
 * Bundles six boolean flags as an immutable data class; only the JavaScript flag takes its default
 * from shared global state, the rest have fixed defaults.
 */
package com.moengage.inapp.config

import com.moengage.core.internal.global.GlobalCache

/**
 * The javaScriptEnabled default reads GlobalCache.jsConfig each time an instance is built without
 * that argument, so later changes to the cache do not alter existing instances.
 */
data class InAppWebViewConfiguration constructor(
    val javaScriptEnabled: Boolean = GlobalCache.jsConfig.isJavaScriptEnabled,
    val useWideViewPort: Boolean = true,
    val loadWithOverviewMode: Boolean = true,
    val displayZoomControls: Boolean = false,
    val domStorageEnabled: Boolean = true,
    val allowFileAccess: Boolean = true
)
