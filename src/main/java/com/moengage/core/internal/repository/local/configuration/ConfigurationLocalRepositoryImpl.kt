/*
 * Persists configuration values through the DataAccessor's shared preferences and key-value store.
 * The remote configuration string is written to the key-value store and read back from there
 * first, with the preference copy used only as a fallback; deleting clears both places. The
 * environment is stored by enum name and rebuilt with valueOf. Storing the network encryption key
 * saves its Base64-decoded form and switches on encryption in the shared SdkInstance config.
 */
package com.moengage.core.internal.repository.local.configuration

import android.util.Base64
import com.moengage.core.config.NetworkDataSecurityConfig
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.database.DataAccessor
import com.moengage.core.model.environment.MoEngageEnvironment

internal class ConfigurationLocalRepositoryImpl(
    private val dataAccessor: DataAccessor,
    private val sdkInstance: SdkInstance
) : ConfigurationLocalRepository {
    private val tag = "Core_ConfigurationLocalRepositoryImpl"

    override fun deleteRemoteConfig() {
        // Both copies are removed so the preference fallback in getRemoteConfiguration cannot
        // return a stale value after a delete.
        dataAccessor.keyValueStore.delete("remote_configuration")
        dataAccessor.preference.removeKey("remote_configuration")
    }

    override fun getConfigSyncTime(): Long {
        // Gives 0 when no sync time has been stored yet.
        return dataAccessor.preference.getLong("last_config_sync_time", 0)
    }

    override fun getMoEngageEnvironment(): MoEngageEnvironment? {
        val environmentName = dataAccessor.preference.getString("core_moengage_environment", null)
        // valueOf throws IllegalArgumentException if the stored name matches no constant, and
        // nothing here catches it.
        return environmentName?.let { MoEngageEnvironment.valueOf(it) }
    }

    override fun getNetworkDataEncryptionKey(): String? {
        return dataAccessor.preference.getString("network_data_encryption_key", null)
    }

    override fun getRemoteConfiguration(): String? {
        // Falls back to the value kept in shared preferences.
        return dataAccessor.keyValueStore.get("remote_configuration")?.value
            ?: dataAccessor.preference.getString("remote_configuration", null)
    }

    override fun storeConfigSyncTime(time: Long) {
        dataAccessor.preference.putLong("last_config_sync_time", time)
    }

    override fun storeMoEngageEnvironment(environment: MoEngageEnvironment) {
        dataAccessor.preference.putString("core_moengage_environment", environment.name)
    }

    /**
     * Decodes the Base64 encoded key and saves it for decrypting the network communication
     * with the servers, then enables network data encryption.
     *
     * @param encryptionEncodedKey Base64 encoded encryption key
     */
    override fun storeNetworkDataEncryptionKey(encryptionEncodedKey: String) {
        try {
            // Decodes the Base64 text to bytes and reads those bytes as UTF-8. Malformed input
            // throws before anything is stored, so the preference and the security config stay
            // unchanged.
            val encryptionDecodedKey = Base64.decode(encryptionEncodedKey.toByteArray(), Base64.DEFAULT).toString(
                Charsets.UTF_8
            )
            dataAccessor.preference.putString(
                "network_data_encryption_key",
                encryptionDecodedKey
            )
            // Replaces the whole security config object on the shared instance, so later readers
            // see encryption enabled, with both encoded key fields set empty.
            sdkInstance.initConfig.networkRequestConfig.networkDataSecurityConfig = NetworkDataSecurityConfig(
                isEncryptionEnabled = true,
                encryptionEncodedDebugKey = "",
                encryptionEncodedReleaseKey = ""
            )
        } catch (exception: Throwable) {
            // A failure is only logged; the caller gets no signal that the key was not stored.
            sdkInstance.logger.log(
                1, exception
            ) { "$tag storeNetworkDataEncryptionKey(): " }
        }
    }

    override fun storeRemoteConfiguration(configurationString: String) {
        // Writes only to the key-value store and leaves any preference copy in place; reads prefer
        // this value.
        dataAccessor.keyValueStore.put("remote_configuration", configurationString)
    }
}
