/*
 * Provides per-instance storage plus a small store shared by all instances. Each instance's
 * DataAccessor is built on its first request and cached by instance id; it combines a preferences
 * file and a database, both named after that id. Removing an instance drops its cache entry and
 * closes its database, so the next request builds a fresh accessor.
 */
package com.moengage.core.internal.storage

import android.content.Context
import com.moengage.core.internal.cache.CachedInstanceProvider
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.database.DataAccessor
import com.moengage.core.internal.storage.database.DbAdapter
import com.moengage.core.internal.storage.database.KeyValueStore
import com.moengage.core.internal.storage.preference.PreferenceStore

/**
 * Storage shared by all instances: whether this is the app's first open.
 */
internal class CommonStorageHelper {
    /**
     * Defaults to true when nothing has been stored, so a fresh install reads as a first open.
     */
    fun getIsFirstAppOpen(context: Context): Boolean =
        context.getSharedPreferences("moengage_common", Context.MODE_PRIVATE).getBoolean("is_first_app_open", true)

    fun storeIsFirstAppOpen(context: Context, isFirstAppOpen: Boolean) =
        context.getSharedPreferences("moengage_common", Context.MODE_PRIVATE).edit()
            .putBoolean("is_first_app_open", isFirstAppOpen).apply()
}

/**
 * Owns each instance's stores.
 */
internal object StorageProvider {
    private val accessors = CachedInstanceProvider<DataAccessor>()
    private val commonStorageHelper = CommonStorageHelper()

    fun getCommonStorageHelper(): CommonStorageHelper = commonStorageHelper

    fun getDataAccessorForInstance(context: Context, sdkInstance: SdkInstance): DataAccessor =
        accessors.getOrPut(sdkInstance.instanceMeta.instanceId) {
            val id = sdkInstance.instanceMeta.instanceId
            // The key-value store and the accessor share this one adapter, so both read and write
            // the same database file.
            val dbAdapter = DbAdapter(context.applicationContext, "moengage_$id.db")
            DataAccessor(
                PreferenceStore(context.getSharedPreferences("moengage_$id", Context.MODE_PRIVATE)),
                KeyValueStore(dbAdapter),
                dbAdapter
            )
        }

    /** Forgets the instance's stores and closes its database. */
    fun removeDataAccessorForInstance(instanceId: String) {
        // An id with no cached accessor closes nothing.
        accessors.removeInstance(instanceId)?.dbAdapter?.close()
    }
}

/**
 * In-memory config values of an instance.
 */
internal class ConfigurationCache
