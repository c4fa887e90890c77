package com.moengage.core.internal.model

/**
 * An optional module present in the app.
 */
data class ModuleInfo(val name: String, val version: String, val isEnabled: Boolean)
