/*
 * Lets modules reach core's per-instance services. Each method delegates to the instance's core
 * repository, the storage provider or the authentication handler, and adds no logic beyond the
 * tracking check.
 */
package com.moengage.core.internal

import android.content.Context
import com.moengage.core.internal.authorization.AuthenticationHandler
import com.moengage.core.internal.data.isDataTrackingEnabled
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.database.DataAccessor
import com.moengage.core.internal.rest.interceptor.InterceptorRequestHandler
import com.moengage.core.internal.storage.StorageProvider
import com.moengage.core.internal.utils.AUTHENTICATION_HANDLER
import com.moengage.core.internal.utils.coreRepository

/**
 * What core offers the modules.
 */
internal object CoreInternalHelper {
    /**
     * A one-entry map holding the instance's authentication handler under AUTHENTICATION_HANDLER.
     */
    fun getInterceptorRequestHandlers(context: Context, sdkInstance: SdkInstance): Map<String, InterceptorRequestHandler> =
        mapOf(AUTHENTICATION_HANDLER to AuthenticationHandler.getInstance(sdkInstance))

    fun getDataAccessor(context: Context, sdkInstance: SdkInstance): DataAccessor =
        StorageProvider.getDataAccessorForInstance(context, sdkInstance)

    fun getCurrentUserId(context: Context, sdkInstance: SdkInstance): String =
        sdkInstance.coreRepository(context).getCurrentUserId()

    fun getDeviceUniqueId(context: Context, sdkInstance: SdkInstance): String =
        sdkInstance.coreRepository(context).getDeviceUniqueId()

    /** True when the instance is gone, disabled or the user opted out of data tracking. */
    fun isDataTrackingDisabled(context: Context, instanceId: String): Boolean {
        // An unknown id counts as disabled, so callers treat a missing instance like a user who
        // opted out.
        val sdkInstance = SdkInstanceManager.getSdkInstance(instanceId) ?: return true
        return !isDataTrackingEnabled(context, sdkInstance)
    }

    /**
     * May be null; callers handle the absent case.
     */
    fun getUserUniqueId(context: Context, sdkInstance: SdkInstance): String? =
        sdkInstance.coreRepository(context).getUserUniqueId()

    /**
     * Null or an empty map when no identity is stored; isUserIdentified treats both as
     * unidentified.
     */
    fun getUserIdentities(context: Context, sdkInstance: SdkInstance): Map<String, String>? =
        sdkInstance.coreRepository(context).getUserIdentity()
}
