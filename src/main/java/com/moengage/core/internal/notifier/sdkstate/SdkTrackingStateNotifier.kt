/*
 * Publishes SDK lifecycle and tracking changes for one SdkInstance to SdkTrackingStateObserver
 * objects. Each public on... method wraps a fixed SdkTrackingState and its payload in
 * SdkTrackingStateData and hands it to notifyObservers from BaseNotifier. The notifyStateChange
 * override passes one event to one observer's onStateChange. Only the remote-config sync event
 * sets shouldHandleAsync to true, and every other event passes false. Callers get instances
 * through the companion object, which keeps them in a CachedInstanceProvider keyed by the
 * workspace's instanceId.
 */
package com.moengage.core.internal.notifier.sdkstate

import com.moengage.core.internal.cache.CachedInstanceProvider
import com.moengage.core.internal.collection.buildDataMap
import com.moengage.core.internal.collection.emptyDataMap
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.storage.StorageEncryptionState
import com.moengage.core.internal.notifier.BaseNotifier
import com.moengage.core.internal.storage.database.DbAdapter

internal class SdkTrackingStateNotifier(private val sdkInstance: SdkInstance) :
    BaseNotifier<SdkTrackingStateData, SdkTrackingStateObserver>(
        sdkInstance = sdkInstance, tag = "Core_SdkTrackingStateNotifier"
    ) {
    /**
     * The payload holds this instance's instanceMeta.instanceId under the key workspaceId, so
     * observers read the workspace from that key.
     */
    fun onSdkInitialised() {
        notifyObservers(
            SdkTrackingStateData(
                state = SdkTrackingState.SDK_INITIALISED, shouldHandleAsync = false,
                data = buildDataMap {
                    put("workspaceId", sdkInstance.instanceMeta.instanceId)
                }
            )
        )
    }

    /**
     * Background-mode setup sends no payload, so observers receive only the state.
     */
    fun onSetupSdkForBackgroundMode() {
        notifyObservers(
            SdkTrackingStateData(
                state = SdkTrackingState.SETUP_SDK_FOR_BACKGROUND_MODE, shouldHandleAsync = false,
               data = emptyDataMap()
            )
        )
    }

    /**
     * The caller's shouldDeInitialiseGlobalInstance flag goes into the payload beside workspaceId.
     * Both key strings must match what observers read.
     */
    fun onSdkDeInitialised(shouldDeInitialiseGlobalInstance: Boolean) {
        notifyObservers(
            SdkTrackingStateData(
                state = SdkTrackingState.SDK_DE_INITIALISED, shouldHandleAsync = false,
                data = buildDataMap {
                    put("shouldDeInitialiseGlobalInstance", shouldDeInitialiseGlobalInstance)
                    put("workspaceId", sdkInstance.instanceMeta.instanceId)
                }
            )
        )
    }

    fun onSdkDisable() {
        notifyObservers(
            SdkTrackingStateData(
                state = SdkTrackingState.SDK_DISABLED, shouldHandleAsync = false,
            data = emptyDataMap()
            )
        )
    }

    fun onSdkEnable(){
        notifyObservers(
            SdkTrackingStateData(
                state = SdkTrackingState.SDK_ENABLED, shouldHandleAsync = false,
                data = emptyDataMap()
            )
        )
    }
    /**
     * This is the only event in this class built with shouldHandleAsync set to true.
     */
    fun onSDKRemoteConfigSync(){
        notifyObservers(
            SdkTrackingStateData(
                state = SdkTrackingState.SDK_REMOTE_CONFIG_SYNCED, shouldHandleAsync = true,
                data = emptyDataMap()
            )
        )
    }
    fun onSDKEnvironmentSwitch(){
        notifyObservers(
            SdkTrackingStateData(
                state = SdkTrackingState.SDK_ENVIRONMENT_SWITCHED, shouldHandleAsync = false,
                data = emptyDataMap()
            )
        )
    }
    fun onDataTrackingOptIn(){
        notifyObservers(
            SdkTrackingStateData(
                state = SdkTrackingState.DATA_TRACKING_OPTED_IN, shouldHandleAsync = false,
                data = emptyDataMap()
            )
        )
    }
    fun onDataTrackingOptOut(){
        notifyObservers(
            SdkTrackingStateData(
                state = SdkTrackingState.DATA_TRACKING_OPTED_OUT, shouldHandleAsync = false,
                data = emptyDataMap()
            )
        )
    }
    /**
     * Both StorageEncryptionState values are stored as their enum name strings. The previous
     * SdkInstance and both DbAdapter objects go in as the objects themselves. The adapter keys are
     * spelled encryptedDBAdapter and unEncryptedDBAdapter, with an upper-case DB, which differs
     * from the parameter names.
     */
    fun onSDKStorageStateChange(
        previousState: StorageEncryptionState,
        currentState: StorageEncryptionState,
        previousSdkInstance: SdkInstance,
        unEncryptedDbAdapter: DbAdapter,
        encryptedDbAdapter: DbAdapter
    ) {
        notifyObservers(
            SdkTrackingStateData(
                state = SdkTrackingState.SDK_STORAGE_STATE_CHANGED, shouldHandleAsync = false,
                data = buildDataMap {
                    put("previousStorageEncryptionState", previousState.name)
                    put("currentStorageEncryptionState", currentState.name)
                    put("previousStorageSdkInstance", previousSdkInstance)
                    put("encryptedDBAdapter", encryptedDbAdapter)
                    put("unEncryptedDBAdapter", unEncryptedDbAdapter)
                }
            )
        )
    }

    /**
     * Delivers one event to one observer by calling its onStateChange with the data unchanged.
     */
    override fun notifyStateChange(observer: SdkTrackingStateObserver, data: SdkTrackingStateData) {
        observer.onStateChange(data)
    }

    companion object {
        /**
         * Cache of notifiers, keyed by each workspace's instanceMeta.instanceId.
         */
        private val sdkTrackingStateNotifier = CachedInstanceProvider<SdkTrackingStateNotifier>()

        /**
         * Looks up by instanceId; the lambda builds a notifier bound to the given SdkInstance only
         * when the provider has none stored for that id.
         */
        internal fun getSdkTrackingStateNotifier(sdkInstance: SdkInstance):SdkTrackingStateNotifier{
            return sdkTrackingStateNotifier.getOrPut(sdkInstance.instanceMeta.instanceId) {
                SdkTrackingStateNotifier(
                    sdkInstance
                )
            }
        }

        /**
         * Empties the cache for every workspace, while removeInstance drops only the entry for one
         * instanceId.
         */
        internal fun clear() {
            sdkTrackingStateNotifier.clear()
        }

        internal fun removeInstance(instanceId: String) {
            sdkTrackingStateNotifier.removeInstance(instanceId)
        }

    }

}
