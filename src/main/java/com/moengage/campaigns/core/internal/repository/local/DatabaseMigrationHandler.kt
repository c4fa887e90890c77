/*
 * Copies universal link click rows between two database adapters when the SDK's storage moves
 * between encrypted and unencrypted states. Both migration callbacks hand the same private routine
 * the unencrypted adapter as source and the encrypted adapter as target. That routine queries the
 * ULINK_DATA_POINTS table and turns each row into an entity and then back into column values
 * through one MarshallingHelper before inserting it. Failures are logged and swallowed, so the
 * caller never gets an exception from here.
 */
package com.moengage.campaigns.core.internal.repository.local

import android.content.Context
import android.database.Cursor
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.database.QueryParams
import com.moengage.core.internal.model.storage.DBMigrationHandler
import com.moengage.core.internal.storage.database.DbAdapter
import com.moengage.core.internal.storage.database.contract.UNIVERSAL_LINK_DATA_POINTS_PROJECTION

internal class DatabaseMigrationHandler : DBMigrationHandler {

    private val tag = "CAMPAIGNS_CORE_1.6.0_DatabaseMigrationHelper"

    private val marshallingHelper = MarshallingHelper()

    override fun handleEncryptedStateMigration(
        context: Context,
        previousSdkInstance: SdkInstance,
        encryptedSdkInstance: SdkInstance,
        unencryptedDbAdapter: DbAdapter,
        encryptedDbAdapter: DbAdapter
    ) {
        // The encrypted instance is the one whose logger records this copy.
        migrateUniversalLinkDataPointsTable(
            encryptedSdkInstance, unencryptedDbAdapter, encryptedDbAdapter
        )
    }

    // will read from the unencrypted
    override fun handleNonEncryptedStateMigration(
        sdkInstance: SdkInstance,
        unencryptedDbAdapter: DbAdapter,
        encryptedDbAdapter: DbAdapter
    ) {
        // Copies in the same direction as the encrypted case: rows go from the unencrypted
        // adapter into the encrypted one.
        migrateUniversalLinkDataPointsTable(
            sdkInstance, unencryptedDbAdapter, encryptedDbAdapter
        )
    }

    /**
     * Copies every universal link data point from [fromDbAdapter] into [toDbAdapter].
     */
    private fun migrateUniversalLinkDataPointsTable(
        sdkInstance: SdkInstance,
        fromDbAdapter: DbAdapter,
        toDbAdapter: DbAdapter
    ) {
        var oldDatapointsCursor: Cursor? = null
        try {
            sdkInstance.logger.log {
                "$tag migrateUniversalLinkDataPointsTable(): started"
            }

            // The shared projection fixes the column order that MarshallingHelper reads by
            // position.
            oldDatapointsCursor = fromDbAdapter.query(
                tableName = "ULINK_DATA_POINTS",
                queryParams = QueryParams(UNIVERSAL_LINK_DATA_POINTS_PROJECTION, null)
            )
            // moveToFirst is false for an empty table, so nothing is inserted; otherwise the
            // do-while handles the first row before advancing.
            if (oldDatapointsCursor != null && oldDatapointsCursor.moveToFirst())
                do {
                    val clickEntity = marshallingHelper.cursorToUniversalClickMetaEntity(
                        cursor = oldDatapointsCursor
                    )
                    // The entity's id is not put into these values, so the target row does not
                    // take _id from the source row.
                    val contentValues = marshallingHelper.universalClickMetaEntityToContentValues(
                        clickMeta = clickEntity
                    )
                    toDbAdapter.insert(
                        "ULINK_DATA_POINTS", contentValues
                    )
                } while (oldDatapointsCursor.moveToNext())
            sdkInstance.logger.log {
                "$tag migrateUniversalLinkDataPointsTable(): completed"
            }
        } catch (e: Throwable) {
            // Any failure ends the loop; rows inserted before it are not removed here.
            sdkInstance.logger.log(1, e) {
                "$tag migrateUniversalLinkDataPointsTable(): "
            }
        } finally {
            // Runs on success and on failure so the cursor is never left open.
            oldDatapointsCursor?.close()
        }
    }
}
