package com.moengage.core.internal

import android.content.Context
import com.moengage.core.internal.model.ModuleInfo
import com.moengage.core.internal.model.SdkInstance

/**
 * An optional module: what it is, and its setup for an instance.
 */
interface BaseModuleHandler {
    /**
     * Returns a list, since one handler can describe several modules.
     */
    fun getModuleInfo(): List<ModuleInfo>
    fun setup(context: Context, sdkInstance: SdkInstance)
}
