/*
 * Declares debug-side storage: the debugger log config and session id, the debug log flag, and
 * crash and synced-crash storage. The crash methods match CrashTrackerLocalRepository's in name
 * and types, with some parameters renamed, such as limit for count and timeInSeconds for
 * currentTime.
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

/**
 * Local storage of the SDK instance; see DebugDataLocalRepositoryImpl.
 */
internal interface DebugDataLocalRepository {
    /**
     * Exposed as a property, with a matching store and delete method.
     */
    val debuggerLogConfig: DebuggerLogConfig
    /**
     * Nullable; set by storeDebuggerSessionId and cleared by removeDebuggerSessionId.
     */
    val debuggerSessionId: String?
    val isDebugLogEnabled: Boolean
    /**
     * Returns a Boolean, like its crash-tracker counterpart.
     */
    fun deleteAllCrashData(): Boolean
    /**
     * Clears all synced-crash entries in one call.
     */
    fun deleteAllSyncedCrashes(): Boolean
    /**
     * Returns an Int, like the crash-tracker version.
     */
    fun deleteCrashData(crashDataEntities: List<CrashDataEntity>): Int
    /**
     * Counterpart of storeDebuggerLogConfig.
     */
    fun deleteDebuggerLogConfig()
    /**
     * The cutoff is named in seconds, matching CoreRepository stamping synced crashes with
     * currentSeconds().
     */
    fun deleteExpiredSyncedCrashes(timeInSeconds: Long): Boolean
    /**
     * The limit parameter caps the number of crashes returned.
     */
    fun getCrashData(limit: Int): List<CrashData>
    /**
     * Checks by stack trace, as CoreRepository does through the crash store.
     */
    fun isCrashDataSaved(crashStackTrace: String): Boolean
    /**
     * Checks by a hash string rather than the trace.
     */
    fun isCrashSynced(crashHash: String): Boolean
    /**
     * Clears expired debug data as one operation.
     */
    fun removeDebugExpiredData()
    /**
     * Counterpart of storeDebuggerSessionId.
     */
    fun removeDebuggerSessionId()
    /**
     * Returns a Boolean result of the save.
     */
    fun saveCrashData(crashDataEntity: CrashDataEntity): Boolean
    /**
     * Stores one synced-crash entity per call.
     */
    fun saveSyncedCrashData(syncedCrashEntity: SyncedCrashEntity): Boolean
    /**
     * Writes the flag read back through isDebugLogEnabled.
     */
    fun storeDebugLogStatus(status: Boolean)
    /**
     * Writes the value read back through the debuggerLogConfig property.
     */
    fun storeDebuggerLogConfig(debuggerConfig: DebuggerLogConfig)
    /**
     * Writes the value read back through debuggerSessionId.
     */
    fun storeDebuggerSessionId(sessionId: String)
}
