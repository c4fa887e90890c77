/*
 * Reads the previous and current storage encryption states from an SDK tracking state change and
 * hands the migration to the given handler in the matching direction. The state data must hold
 * both state names, the previous instance and both database adapters. A missing state name ends
 * the call silently, while a missing or wrongly typed object fails its cast.
 */
package com.moengage.core.internal.storage

import android.content.Context
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.storage.DBMigrationHandler
import com.moengage.core.internal.model.storage.StorageEncryptionState
import com.moengage.core.internal.notifier.sdkstate.SdkTrackingStateData
import com.moengage.core.internal.storage.database.DbAdapter

/**
 * Moves a module's data when storage encryption is switched: to the encrypted database when it
 * turns on, back when it turns off.
 */
internal fun handleStorageConfigurationChange(
    context: Context,
    sdkInstance: SdkInstance,
    stateData: SdkTrackingStateData,
    tag: String,
    migrationHandler: DBMigrationHandler
) {
    val data = stateData.data
    // valueOf throws when the stored name is not a StorageEncryptionState constant.
    val previous = StorageEncryptionState.valueOf(data.getString("previousStorageEncryptionState") ?: return)
    val current = StorageEncryptionState.valueOf(data.getString("currentStorageEncryptionState") ?: return)
    val previousInstance = data.getObject("previousStorageSdkInstance") as SdkInstance
    val unencrypted = data.getObject("unEncryptedDBAdapter") as DbAdapter
    val encrypted = data.getObject("encryptedDBAdapter") as DbAdapter
    sdkInstance.logger.log { "$tag handleStorageConfigurationChange(): $previous -> $current" }
    when {
        previous == StorageEncryptionState.NON_ENCRYPTED && current == StorageEncryptionState.ENCRYPTED ->
            migrationHandler.handleEncryptedStateMigration(context, previousInstance, sdkInstance, unencrypted, encrypted)
        previous == StorageEncryptionState.ENCRYPTED && current == StorageEncryptionState.NON_ENCRYPTED ->
            migrationHandler.handleNonEncryptedStateMigration(sdkInstance, unencrypted, encrypted)
    }
}
