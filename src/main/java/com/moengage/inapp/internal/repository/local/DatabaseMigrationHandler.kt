/*
 * Copies the stored in-app campaigns between the encrypted and unencrypted databases when
 * encryption is switched. Each override fixes the direction and calls migrate, which moves the
 * single value stored under InAppRepository.CAMPAIGNS_KEY.
 */
package com.moengage.inapp.internal.repository.local

import android.content.Context
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.storage.DBMigrationHandler
import com.moengage.core.internal.storage.database.DbAdapter
import com.moengage.core.internal.storage.database.KeyValueStore
import com.moengage.inapp.internal.repository.InAppRepository

/**
 * Moves the in-app campaigns to the other storage when encryption is switched.
 */
internal class DatabaseMigrationHandler : DBMigrationHandler {

    /**
     * Switching encryption on copies from the unencrypted adapter into the encrypted one.
     */
    override fun handleEncryptedStateMigration(
        context: Context,
        unencryptedSdkInstance: SdkInstance,
        encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: DbAdapter,
        encryptedDbAdapter: DbAdapter
    ) = migrate(unencryptedDbAdapter, encryptedDbAdapter)

    override fun handleNonEncryptedStateMigration(
        sdkInstance: SdkInstance,
        unencryptedDbAdapter: DbAdapter,
        encryptedDbAdapter: DbAdapter
    ) = migrate(encryptedDbAdapter, unencryptedDbAdapter)

    /**
     * When the source has no entry, nothing is written; a source entry is left in place after
     * copying.
     */
    private fun migrate(from: DbAdapter, to: DbAdapter) {
        KeyValueStore(from).get(InAppRepository.CAMPAIGNS_KEY)?.let { KeyValueStore(to).put(InAppRepository.CAMPAIGNS_KEY, it.value) }
    }
}
