/*
 * Stores crash-tracking and debugger data for one SdkInstance. Crash records live in the
 * CRASH_DATA table: saveCrashData inserts them, isCrashDataSaved checks for an exact stack-trace
 * match, getCrashData reads them oldest first, and deleteCrashData removes them by id. Entries for
 * crashes already synced live in SYNCED_CRASHES, where isCrashSynced looks them up and
 * removeDebugExpiredData prunes them by age. Debug-log status, the debugger log config and the
 * session id sit in shared preferences. The database methods catch any Throwable, log it at level
 * 1 and return false, an empty list or a partial count instead of throwing; cursors are closed in
 * finally blocks.
 */
package com.moengage.core.internal.repository.local.debug

import android.content.Context
import android.database.Cursor
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.crashtracker.CrashData
import com.moengage.core.internal.model.database.DataAccessor
import com.moengage.core.internal.model.database.QueryParams
import com.moengage.core.internal.model.database.WhereClause
import com.moengage.core.internal.model.database.entity.CrashDataEntity
import com.moengage.core.internal.model.database.entity.SyncedCrashEntity
import com.moengage.core.internal.model.logging.DebuggerLogConfig
import com.moengage.core.internal.repository.local.MarshallingHelper
import com.moengage.core.internal.storage.database.contract.CRASH_DATA_PROJECTION
import com.moengage.core.internal.storage.database.contract.SYNCED_CRASHES_PROJECTION
import com.moengage.core.internal.utils.currentSeconds
import kotlinx.serialization.json.Json

internal class DebugDataLocalRepositoryImpl(
    context: Context,
    private val dataAccessor: DataAccessor,
    private val sdkInstance: SdkInstance
) : DebugDataLocalRepository {

    private val tag: String = "Core_DebugDataLocalRepositoryImpl"

    /**
     * Converts between cursor rows or ContentValues and the crash entities; it is built once per
     * repository from the given context.
     */
    private val marshallingHelper = MarshallingHelper(context, sdkInstance)

    private val dbAdapter = dataAccessor.dbAdapter

    override val debuggerLogConfig: DebuggerLogConfig
        get() {
            // An absent preference yields the default config. A stored string that fails to decode
            // throws out of this getter, since nothing here catches it.
            return dataAccessor.preference.getString("core_debugger_log_config", null)
                ?.run {
                    Json.Default.decodeFromString(DebuggerLogConfig.serializer(), this)
                } ?: DebuggerLogConfig.defaultConfig()
        }

    override val debuggerSessionId: String?
        get() = dataAccessor.preference.getString("sdk_debugger_session_id", null)

    override val isDebugLogEnabled: Boolean
        get() = dataAccessor.preference.getBoolean("enable_logs", false)

    override fun deleteAllCrashData(): Boolean {
        return try {
            sdkInstance.logger.log { "$tag deleteAllCrashData(): " }
            // Any result other than -1 counts as success.
            dbAdapter.deleteAll("CRASH_DATA") != -1
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag deleteAllCrashData(): " }
            false
        }
    }

    override fun deleteAllSyncedCrashes(): Boolean {
        return try {
            sdkInstance.logger.log { "$tag deleteAllSyncedCrashes(): " }
            dbAdapter.deleteAll("SYNCED_CRASHES") != -1
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag deleteAllSyncedCrashes(): " }
            false
        }
    }

    /**
     * Deletes one row per entity by id and sums the rows removed, skipping -1 results. If the
     * deletes report 1 and 0, the result is 1.
     */
    override fun deleteCrashData(crashDataEntities: List<CrashDataEntity>): Int {
        var count = 0
        return try {
            sdkInstance.logger.log { "$tag deleteCrashData(): " }

            crashDataEntities.forEach {
                val rowsDeleted = dbAdapter.delete(
                    "CRASH_DATA",
                    WhereClause(
                        "_id = ?",
                        arrayOf(it.id.toString())
                    )
                )
                if (rowsDeleted != -1) {
                    count += rowsDeleted
                }
            }
            count
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag deleteCrashData(): " }
            // Returns the count reached before the failure, so rows already deleted are still
            // reported.
            count
        }
    }

    override fun deleteDebuggerLogConfig() {
        dataAccessor.preference.removeKey("core_debugger_log_config")
    }

    override fun deleteExpiredSyncedCrashes(timeInSeconds: Long): Boolean {
        return try {
            sdkInstance.logger.log { "$tag deleteExpiredSyncedCrashes(): " }

            // Rows with synced_time at or before timeInSeconds minus the cache duration are
            // removed. With a time of 1000 and a duration of 300, rows synced at 700 or earlier
            // go.
            val crashCacheTime = sdkInstance.remoteConfig.crashTrackerConfig.cacheDuration

            val rows = dataAccessor.dbAdapter.delete(
                "SYNCED_CRASHES",
                WhereClause(
                    "synced_time <= ? ",
                    arrayOf((timeInSeconds - crashCacheTime).toString())
                )
            )
            rows != -1
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag deleteExpiredSyncedCrashes(): " }
            false
        }
    }

    override fun getCrashData(limit: Int): List<CrashData> {
        var cursor: Cursor? = null

        return try {
            sdkInstance.logger.log { "$tag getCrashData(): " }

            // Oldest crashes come first, capped at limit rows.
            cursor = dbAdapter.query(
                "CRASH_DATA",
                QueryParams(
                    columnNames = CRASH_DATA_PROJECTION,
                    sortOrder = "crash_time ASC",
                    limit = limit
                )
            )

            var crashData = emptyList<CrashData>()
            // A null cursor or one with no rows gives an empty list rather than an error.
            if (!(cursor?.moveToFirst() == true)) {
                sdkInstance.logger.log { "$tag getCrashData(): Empty Cursor" }
            } else {
                val entities = mutableListOf<CrashDataEntity>()
                do {
                    // The do-while reads the row that moveToFirst already positioned before
                    // advancing.
                    val entity = marshallingHelper.crashDataEntityFromCursor(cursor)
                    entities.add(entity)
                } while (cursor.moveToNext())

                crashData = entities.map {
                    CrashData(it.id, it.trace, it.time, it.crashId)
                }
            }
            crashData
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag getDataPoints(): " }
            emptyList()
        } finally {
            cursor?.close()
        }
    }

    override fun isCrashDataSaved(crashStackTrace: String): Boolean {
        var cursor: Cursor? = null
        return try {
            sdkInstance.logger.log { "$tag isCrashDataSaved() : " }

            cursor = dbAdapter.query(
                tableName = "CRASH_DATA",
                queryParams = QueryParams(
                    columnNames = CRASH_DATA_PROJECTION,
                    whereClause = WhereClause(
                        "trace = ?",
                        arrayOf(crashStackTrace)
                    )
                )
            )
            // Only an exact text match on the full trace counts, and any number of matching rows
            // gives true.
            cursor != null && cursor.count != 0
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag isCrashDataSaved(): " }
            false
        } finally {
            cursor?.close()
        }
    }

    override fun isCrashSynced(crashHash: String): Boolean {
        var cursor: Cursor? = null

        return try {
            sdkInstance.logger.log { "$tag isCrashSynced() : " }

            // The hash is matched against the trace column of SYNCED_CRASHES, so synced entries
            // are found only if that column holds the same hash.
            cursor = dbAdapter.query(
                "SYNCED_CRASHES",
                QueryParams(
                    columnNames = SYNCED_CRASHES_PROJECTION,
                    whereClause = WhereClause("trace = ?", arrayOf(crashHash.toString()))
                )
            )
            cursor != null && cursor.count != 0
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag isCrashSynced(): " }
            false
        } finally {
            cursor?.close()
        }
    }

    override fun removeDebugExpiredData() {
        // Uses the current time in seconds so entries older than the cache duration are pruned;
        // the boolean result is ignored.
        deleteExpiredSyncedCrashes(currentSeconds())
    }

    override fun removeDebuggerSessionId() {
        dataAccessor.preference.removeKey("sdk_debugger_session_id")
    }

    override fun saveCrashData(crashDataEntity: CrashDataEntity): Boolean {
        return try {
            sdkInstance.logger.log { "$tag saveCrashData(): " }

            val rows = dbAdapter.insert(
                "CRASH_DATA",
                marshallingHelper.contentValuesFromCrashDataEntity(crashDataEntity)
            )
            // An insert result of -1 means failure and maps to false.
            rows != -1L
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag saveCrashData(): " }
            false
        }
    }

    override fun saveSyncedCrashData(syncedCrashEntity: SyncedCrashEntity): Boolean {
        return try {
            sdkInstance.logger.log { "$tag storeSyncedCrashData(): " }

            val rows = dbAdapter.insert(
                "SYNCED_CRASHES",
                marshallingHelper.contentValuesFromSyncedCrashEntity(syncedCrashEntity)
            )
            rows != -1L
        } catch (t: Throwable) {
            sdkInstance.logger.log(1, t) { "$tag storeSyncedCrashData(): " }
            false
        }
    }

    override fun storeDebugLogStatus(status: Boolean) {
        dataAccessor.preference.putBoolean("enable_logs", status)
    }

    override fun storeDebuggerLogConfig(debuggerConfig: DebuggerLogConfig) {
        // Stored as JSON with the same serializer that the debuggerLogConfig getter uses to decode
        // it.
        dataAccessor.preference.putString(
            "core_debugger_log_config",
            Json.Default.encodeToString(
                DebuggerLogConfig.serializer(),
                debuggerConfig
            )
        )
    }

    override fun storeDebuggerSessionId(sessionId: String) {
        dataAccessor.preference.putString("sdk_debugger_session_id", sessionId)
    }

}
