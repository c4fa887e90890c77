package com.moengage.core.internal.model.storage

import android.content.Context
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.storage.database.DbAdapter

/**
 * Database migration handler
 */
interface DBMigrationHandler {

    /**
     * Handle the migration of database from "Unencrypted Storage > Encrypted Storage"
     * @param context Application context
     * @param unencryptedSdkInstance unencrypted sdk instance
     * @param encryptedSdkInstance encrypted sdk instance
     * @param unencryptedDbAdapter database adapter of unencrypted storage
     * @param encryptedDbAdapter database adapter of ecrypted storage
     */
    fun handleEncryptedStateMigration(
        context: Context,
        unencryptedSdkInstance: SdkInstance,
        encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: DbAdapter,
        encryptedDbAdapter: DbAdapter
    )

    /**
     * Handle the migration of database
     * @param sdkInstance instance of the [SdkInstance]
     * @param unencryptedDbAdapter database adapter of unencrypted storage
     * @param encryptedDbAdapter database adapter of ecrypted storage
     */
    fun handleNonEncryptedStateMigration(
        sdkInstance: SdkInstance,
        unencryptedDbAdapter: DbAdapter,
        encryptedDbAdapter: DbAdapter
    ) {
        // default implementation
    }
}
