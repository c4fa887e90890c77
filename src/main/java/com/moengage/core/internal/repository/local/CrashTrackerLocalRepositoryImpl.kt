/*
 * Keeps crash reports in the CRASH_DATA table and the hashes of crashes already sent in
 * SYNCED_CRASHES, reading and writing both through the DbAdapter taken from the injected
 * DataAccessor. MarshallingHelper turns entities into ContentValues for inserts and turns cursor
 * rows back into entities for reads. Each method catches any Throwable, logs it at level 1 and
 * returns false, an empty list or the count reached so far instead of throwing. Methods that open
 * a cursor close it in a finally block, so the cursor is released on every exit path, including
 * the early return in getCrashData.
 */
package com.moengage.core.internal.repository.local

import android.content.Context
import android.database.Cursor
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.crashtracker.CrashData
import com.moengage.core.internal.model.database.DataAccessor
import com.moengage.core.internal.model.database.QueryParams
import com.moengage.core.internal.model.database.WhereClause
import com.moengage.core.internal.model.database.entity.CrashDataEntity
import com.moengage.core.internal.model.database.entity.SyncedCrashEntity
import com.moengage.core.internal.storage.database.DbAdapter
import com.moengage.core.internal.storage.database.contract.CRASH_DATA_PROJECTION
import com.moengage.core.internal.storage.database.contract.SYNCED_CRASHES_PROJECTION

internal class CrashTrackerLocalRepositoryImpl(
    context: Context,
    private val dataAccessor: DataAccessor,
    private val sdkInstance: SdkInstance,
) : CrashTrackerLocalRepository {

    private val tag = "Core_CrashTrackerLocalRepositoryImpl"

    /**
     * Built once from the same context and SDK instance; every conversion between entities and
     * database rows in this class goes through it.
     */
    private val marshallingHelper = MarshallingHelper(context, sdkInstance)

    private val dbAdapter: DbAdapter = dataAccessor.dbAdapter

    override fun saveCrashData(crashDataEntity: CrashDataEntity): Boolean {
        var isSuccess = false
        try {
            sdkInstance.logger.log { "$tag saveCrashData(): " }
            val rowId = dbAdapter.insert(
                "CRASH_DATA",
                marshallingHelper.contentValuesFromCrashDataEntity(crashDataEntity)
            )

            // A row id of -1 is treated as a failed insert; any other id counts as saved.
            if (rowId != -1L) {
                isSuccess = true
            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag saveCrashData(): " }
        }
        return isSuccess
    }

    override fun getCrashData(count: Int): List<CrashData> {
        var cursor: Cursor? = null

        try {
            sdkInstance.logger.log { "$tag getCrashData(): " }

            // Rows come back oldest first by crash_time and are bounded by count, so with five
            // stored crashes and a count of 3, the three earliest are returned.
            cursor = dbAdapter.query(
                "CRASH_DATA", QueryParams(
                    CRASH_DATA_PROJECTION,
                    null,
                    null,
                    null,
                    "crash_time ASC",
                    count
                )
            )

            // moveToFirst returns false when there are no rows, so an empty table ends in the log
            // line below and the empty list returned after the finally block.
            if (cursor != null && cursor.moveToFirst()) {
                val crashDataEntities = mutableListOf<CrashDataEntity>()
                do {
                    val crashDataEntity = marshallingHelper.crashDataEntityFromCursor(cursor)
                    crashDataEntities.add(crashDataEntity)
                } while (cursor.moveToNext())

                // Each entity is reduced to a CrashData holding its id, trace, time and crashId;
                // returning from inside try still runs the finally block, which closes the cursor.
                return crashDataEntities.map {
                    CrashData(it.id, it.trace, it.time, it.crashId)
                }
            } else {
                sdkInstance.logger.log { "$tag getCrashData(): Empty Cursor" }
            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag getDataPoints(): " }
        } finally {
            cursor?.close()
        }
        return emptyList()
    }

    override fun deleteCrashData(crashDataEntities: List<CrashDataEntity>): Int {
        var total = 0
        try {
            sdkInstance.logger.log { "$tag deleteCrashData(): " }
            // Each entity is deleted by its _id. A duplicate entry simply matches no rows the
            // second time. A -1 result is skipped rather than added, so it cannot lower the total.
            // If an exception stops the loop, rows already removed stay removed and the returned
            // total still counts them.
            crashDataEntities.forEach {
                val explicitClause = "_id = ?"
                val count = dbAdapter.delete(
                    "CRASH_DATA",
                    WhereClause(explicitClause, arrayOf(it.id.toString()))
                )

                if (count != -1) {
                    total += count
                }
            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag deleteCrashData(): " }
        }
        return total
    }

    override fun deleteAllCrashData(): Boolean {
        var isSuccess = false
        try {
            sdkInstance.logger.log { "$tag deleteAllCrashData(): " }
            val deleteCount = dbAdapter.deleteAll("CRASH_DATA")

            // Only -1 counts as failure, so clearing an already empty table, which deletes 0 rows,
            // still returns true.
            if (deleteCount != -1) {
                isSuccess = true
            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag deleteAllCrashData(): " }
        }
        return isSuccess
    }

    override fun saveSyncedCrashData(syncedCrashEntity: SyncedCrashEntity): Boolean {
        var isSuccess = false
        try {
            sdkInstance.logger.log { "$tag storeSyncedCrashData(): " }
            val rowId = dbAdapter.insert(
                "SYNCED_CRASHES",
                marshallingHelper.contentValuesFromSyncedCrashEntity(syncedCrashEntity)
            )

            if (rowId != -1L) {
                isSuccess = true
            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag storeSyncedCrashData(): " }
        }
        return isSuccess
    }

    /**
     * Matches the given hash against the trace column of SYNCED_CRASHES; one or more matching rows
     * means the crash is reported as synced.
     */
    override fun isCrashSynced(crashHash: String): Boolean {
        var isExists = false
        var cursor: Cursor? = null
        try {
            sdkInstance.logger.log { "$tag isCrashSynced() : " }
            cursor = dbAdapter.query(
                "SYNCED_CRASHES",
                QueryParams(
                    SYNCED_CRASHES_PROJECTION,
                    WhereClause(
                        "trace = ?",
                        arrayOf(crashHash.toString())
                    )
                )
            )
            if (cursor != null && cursor.count != 0) {
                isExists = true
            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag isCrashSynced(): " }
        } finally {
            cursor?.close()
        }
        return isExists
    }

    override fun deleteExpiredSyncedCrashes(currentTime: Long): Boolean {
        var isSuccess = false
        try {
            sdkInstance.logger.log { "$tag deleteExpiredSyncedCrashes(): " }
            // Anything synced at or before this cutoff is expired. For example, a currentTime of
            // 10000 with a cacheDuration of 3000 gives a cutoff of 7000, so rows with synced_time
            // <= 7000 are removed. currentTime must use the same unit as synced_time and
            // cacheDuration.
            val deleteTime = currentTime - sdkInstance.remoteConfig
                .crashTrackerConfig.cacheDuration

            val expiredCondition = "synced_time <= ? "

            val count = dataAccessor.dbAdapter.delete(
                "SYNCED_CRASHES", WhereClause(
                    expiredCondition,
                    arrayOf(deleteTime.toString())
                )
            )

            // As with the other deletes, removing zero rows still counts as success; only -1
            // returns false.
            if (-1 != count) {
                isSuccess = true
            }
        } catch (throwable: Throwable) {
            sdkInstance.logger.log(1, throwable) { "$tag deleteExpiredSyncedCrashes(): " }
        }
        return isSuccess
    }

    override fun deleteAllSyncedCrashes(): Boolean {
        var isSuccess = false
        try {
            sdkInstance.logger.log { "$tag deleteAllSyncedCrashes(): " }
            val deleteCount = dbAdapter.deleteAll("SYNCED_CRASHES")
            // Success means the delete did not report -1, whether or not any rows existed.
            if (deleteCount != -1) {
                isSuccess = true
            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag deleteAllSyncedCrashes(): " }
        }
        return isSuccess
    }

    /**
     * Looks for a stored crash whose trace column exactly equals the full stack trace string; any
     * matching row makes the result true.
     */
    override fun isCrashDataSaved(crashStackTrace: String): Boolean {
        var isExists = false
        var cursor: Cursor? = null
        try {
            sdkInstance.logger.log { "$tag isCrashDataSaved() : " }
            cursor = dbAdapter.query(
                "CRASH_DATA",
                QueryParams(
                    CRASH_DATA_PROJECTION,
                    WhereClause(
                        "trace = ?",
                        arrayOf(crashStackTrace)
                    )
                )
            )
            if (cursor != null && cursor.count != 0) {
                isExists = true
            }
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) { "$tag isCrashDataSaved(): " }
        } finally {
            cursor?.close()
        }
        return isExists
    }
}
