package com.moengage.core.internal.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import com.moengage.core.internal.lifecycle.LifecycleManager
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.model.AccountMeta

/**
 * Core helpers shared across the SDK.
 */
internal object CoreUtils {
    /** The SDK's version as a number: 14.2.0 is 140200. */
    const val SDK_VERSION = 140200

    /**
     * The instance id is used as the appId.
     */
    fun accountMetaForInstance(sdkInstance: SdkInstance): AccountMeta = AccountMeta(sdkInstance.instanceMeta.instanceId)

    fun postOnMainThread(block: () -> Unit) {
        // Always posts to run later, even when already on the main thread.
        Handler(Looper.getMainLooper()).post(block)
    }

    /** "foreground" or "background", as the lifecycle watcher last saw the app. */
    fun getAppState(): String = if (LifecycleManager.isAppForeground()) "foreground" else "background"

    /** Registered, or registration not required. */
    fun isUserRegistered(context: Context, sdkInstance: SdkInstance): Boolean =
        !sdkInstance.initConfig.userRegistrationConfig.isRegistrationEnabled() ||
            sdkInstance.coreRepository(context).isUserRegistered()

    /**
     * Null when the service name is not known.
     */
    fun getSystemService(context: Context, serviceName: String): Any? = context.getSystemService(serviceName)

    /**
     * Truncates toward zero. For example, 10 dp at density 2.75 gives 27.5, which becomes 27 px.
     */
    fun transformToPx(context: Context, dp: Double): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()

    fun getSdkVersion(): Int = SDK_VERSION
}
