/*
 * Declares stored configuration: the remote config text, its sync time, the environment and the
 * network data encryption key. Each value has a matching get and store method.
 */
package com.moengage.core.internal.repository.local.configuration

import android.util.Base64
import com.moengage.core.config.NetworkDataSecurityConfig
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.database.DataAccessor
import com.moengage.core.model.environment.MoEngageEnvironment

/**
 * Local storage of the SDK instance; see ConfigurationLocalRepositoryImpl.
 */
internal interface ConfigurationLocalRepository {
    /**
     * Removes the stored remote configuration that storeRemoteConfiguration wrote.
     */
    fun deleteRemoteConfig()
    /**
     * Pairs with storeConfigSyncTime.
     */
    fun getConfigSyncTime(): Long
    /**
     * Nullable, so callers must handle no stored environment.
     */
    fun getMoEngageEnvironment(): MoEngageEnvironment?
    fun getNetworkDataEncryptionKey(): String?
    fun getRemoteConfiguration(): String?
    fun storeConfigSyncTime(time: Long)
    /**
     * Pairs with the nullable environment getter.
     */
    fun storeMoEngageEnvironment(environment: MoEngageEnvironment)
    /**
     * Reading back goes through the nullable getNetworkDataEncryptionKey.
     */
    fun storeNetworkDataEncryptionKey(encryptionEncodedKey: String)
    /**
     * Stored as a string and read through the nullable getRemoteConfiguration.
     */
    fun storeRemoteConfiguration(configurationString: String)
}
