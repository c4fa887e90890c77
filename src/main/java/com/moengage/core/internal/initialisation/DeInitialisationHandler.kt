/*
 * Tears down one SDK instance and checks whether its initialisation config is invalid enough to
 * de-initialise. deInitialiseSDK first removes lifecycle observers and controller callbacks. It
 * then hands cancelAllJobs a callback that notifies modules, drops each per-instance cached
 * component keyed by the instance id and finally removes the instance from SdkInstanceManager.
 * Because that removal comes last, the instance counts taken during module de-initialisation and
 * cache removal still include this instance, so a count of one means it is the last. The
 * validation methods cover API encryption, JWT authorization, storage encryption and integration
 * partner artifacts, and each failure is reported through validate.
 */
package com.moengage.core.internal.initialisation

import android.app.Application
import com.moengage.analytics.internal.SessionHandler
import com.moengage.core.config.NetworkRequestConfig
import com.moengage.core.config.StorageSecurityConfig
import com.moengage.core.exceptions.ModuleMissingError
import com.moengage.core.internal.CoreInstanceProvider
import com.moengage.core.internal.SdkInstanceManager
import com.moengage.core.internal.authorization.AuthenticationHandler
import com.moengage.core.internal.data.reports.ReportsManager
import com.moengage.core.internal.debugger.validate
import com.moengage.core.internal.debugger.crashtracker.CrashSyncHandler
import com.moengage.core.internal.featureusage.FeaturesUsageTracker
import com.moengage.core.internal.lifecycle.LifecycleManager
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.notifier.Notifier
import com.moengage.core.internal.security.SecurityManager
import com.moengage.core.internal.state.SdkOperationBlockerManager
import com.moengage.core.internal.storage.StorageProvider
import com.moengage.core.internal.utils.CoreUtility
import com.moengage.core.model.IntegrationPartner

internal class DeInitialisationHandler(private val sdkInstance: SdkInstance) {

    private val tag = "Core_DeInitialisationHandler"

    fun deInitialiseSDK(application: Application) {
        try {
            // Locking on the class object serialises these teardown steps across all handler
            // objects, not only this one.
            synchronized(DeInitialisationHandler::class) {
                sdkInstance.logger.log { "$tag deInitialiseSDK() : DeInitialisation started" }
                LifecycleManager.deInitialiseObservers(application)
                CoreInstanceProvider.getControllerForInstance(sdkInstance)
                    .removeObserverCallbacks(application)

                // The cleanup is passed as the callback to cancelAllJobs. Its steps keep this
                // order so the instance is still registered while the first two count instances.
                sdkInstance.taskHandler.cancelAllJobs {
                    sdkInstance.logger.log { "$tag executorShutdown(): " }
                    deInitialiseModulesIfRequired(application)
                    removeCache()
                    SdkInstanceManager.removeInstance(sdkInstance)
                }

                sdkInstance.logger.log(3) { "$tag deInitialiseSDK(): DeInitialisation completed" }
            }
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag deInitialiseSDK() : " }
        }
    }

    private fun deInitialiseModulesIfRequired(application: Application) {
        try {
            sdkInstance.logger.log { "$tag deInitialiseModulesIfRequired() : " }
            // The instance is still registered at this point. A size of 1 therefore means it is
            // the only remaining instance, and the shared reports state is de-initialised. With
            // two instances, only the notifier is told.
            val lastActiveInstance = SdkInstanceManager.getAllInstances().size == 1
            if (lastActiveInstance) {
                ReportsManager.deInitialise(application.applicationContext)
            }
            Notifier.notifySdkDeInitialised(sdkInstance, lastActiveInstance)
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag deInitialiseModulesIfRequired(): " }
        }
    }

    private fun removeCache() {
        try {
            sdkInstance.logger.log { "$tag removeCache() : " }
            val instanceId = sdkInstance.instanceMeta.instanceId

            // Each provider drops only the entry for this instance id; other instances keep their
            // cached objects.
            CoreInstanceProvider.removeInstance(instanceId)
            FeaturesUsageTracker.removeInstance(instanceId)
            AuthenticationHandler.removeInstance(instanceId)
            CrashSyncHandler.removeInstance(instanceId)
            StorageProvider.removeDataAccessorForInstance(instanceId)
            SdkOperationBlockerManager.removeInstance(instanceId)
            SessionHandler.removeInstance(instanceId)

            // The count is taken again before this instance is removed from the manager, so 1
            // still means this is the last instance.
            val lastActiveInstance = SdkInstanceManager.getAllInstances().size == 1
            Notifier.clearInstance(instanceId, lastActiveInstance)
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag removeCache() : " }
        }
    }

    /**
     * Validates the configuration and returns a boolean indicating whether the de-initialization
     * of the SDK should proceed. Validation checks, if the correct artifacts are provided for
     * the configuration for different modules.
     *
     * @return `true` if the configuration is invalid, `false` otherwise.
     */
    fun shouldDeInitializeSDK(): Boolean {
        sdkInstance.logger.log { "$tag shouldDeInitializeSDK(): " }

        // The check stops at the first invalid config. If the network config is invalid, the
        // storage and partner checks and their validate calls do not run.
        return !isValidNetworkConfiguration(sdkInstance.initConfig.networkRequestConfig) ||
                !isValidStorageConfiguration(sdkInstance.initConfig.storageSecurityConfig) ||
                !isValidIntegrationPartnerConfiguration(sdkInstance.initConfig.integrationPartner)
    }

    internal fun isValidNetworkConfiguration(networkConfig: NetworkRequestConfig): Boolean {
        val dataSecurityConfig = networkConfig.networkDataSecurityConfig
        // With encryption off, no key or module is needed, so this part is valid.
        val isApiEncryptionValid = if (dataSecurityConfig.isEncryptionEnabled) {
            // Test environments use the debug key and all others use the release key; only the
            // chosen key is checked.
            val encryptedApiKey = if (sdkInstance.instanceMeta.isTestEnvironment) {
                dataSecurityConfig.encryptionEncodedDebugKey
            } else {
                dataSecurityConfig.encryptionEncodedReleaseKey
            }
            val isKeyBlank = encryptedApiKey.isBlank()
            // check if the key is provided
            validate(IllegalStateException("Encryption Key can't be empty when the API Encryption is enabled")) { !isKeyBlank }
            validate(ModuleMissingError("API Encryption enabled but Security Module Missing")) { SecurityManager.hasModule() }
            // Both conditions are evaluated again for the result, so a blank key or a missing
            // security module each make encryption invalid after validate has reported them.
            !isKeyBlank && SecurityManager.hasModule()
        } else {
            true
        }

        val authorizationConfig = networkConfig.networkAuthorizationConfig
        // Enabling JWT for all users requires JWT itself to be on. shouldEnableForAllUsers=true
        // with isJwtEnabled=false fails even when the security module is present.
        val isAuthorizationValid = if (authorizationConfig.shouldEnableForAllUsers && !authorizationConfig.isJwtEnabled) {
            validate(IllegalStateException("To enable JWT Authorization for all users, isJwtEnabled should be true in NetworkAuthorizationConfig"))
            false
        } else if (authorizationConfig.isJwtEnabled && !SecurityManager.hasModule()) {
            // fail if JWT authorization is enabled but module is not added
            validate(ModuleMissingError("JWT Authorization enabled but Security Module Missing"))
            false
        } else {
            true
        }

        // Both parts must hold. For example, valid encryption with JWT on and no security module
        // still returns false.
        return isApiEncryptionValid && isAuthorizationValid
    }

    internal fun isValidStorageConfiguration(storageSecurityConfig: StorageSecurityConfig): Boolean {
        // Only enabled storage encryption without the security module is invalid; disabled
        // encryption passes whether or not the module exists.
        val isValid = if (storageSecurityConfig.storageEncryptionConfig.isEncryptionEnabled && !SecurityManager.hasModule()) {
            false
        } else {
            true
        }
        validate(ModuleMissingError("Security Module is missing. Cannot enable Storage Encryption.")) { isValid }
        return isValid
    }

    internal fun isValidIntegrationPartnerConfiguration(partner: IntegrationPartner?): Boolean {
        // For mParticle and Segment, the partner kit class must be on the classpath. A null
        // partner or any other partner passes.
        val isValid = when (partner) {
            IntegrationPartner.M_PARTICLE -> CoreUtility().verifyClassOnPath(arrayOf("com.moengage.mparticle.kits.MoEngageKit"))
            IntegrationPartner.SEGMENT -> CoreUtility().verifyClassOnPath(arrayOf("com.segment.analytics.kotlin.destinations.moengage.MoEngageDestination"))
            else -> true
        }
        validate(ModuleMissingError("Integration artifact is missing for: $partner")) { isValid }
        return isValid
    }
}
