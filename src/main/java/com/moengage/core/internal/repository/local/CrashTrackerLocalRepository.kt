/*
 * Declares crash storage as used by CoreRepository through its private crashRepository field.
 * Crashes are saved, listed, checked by stack trace and deleted. Synced crashes form a separate
 * set, saved per crash and removable all at once or by expiry.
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

/**
 * Local storage of the SDK instance; see CrashTrackerLocalRepositoryImpl.
 */
internal interface CrashTrackerLocalRepository {
    /**
     * CoreRepository.saveCrashData returns this Boolean unchanged.
     */
    fun saveCrashData(crashDataEntity: CrashDataEntity): Boolean
    /**
     * Reached through CoreRepository.getCrashData with its count.
     */
    fun getCrashData(count: Int): List<CrashData>
    /**
     * CoreRepository passes entities rebuilt from CrashData's id, trace, time and crashId.
     */
    fun deleteCrashData(crashDataEntities: List<CrashDataEntity>): Int
    fun deleteAllCrashData(): Boolean
    /**
     * CoreRepository stamps each synced entity with currentSeconds().
     */
    fun saveSyncedCrashData(syncedCrashEntity: SyncedCrashEntity): Boolean
    fun isCrashSynced(crashHash: String): Boolean
    fun deleteExpiredSyncedCrashes(currentTime: Long): Boolean
    fun deleteAllSyncedCrashes(): Boolean
    /**
     * CoreRepository passes the crash trace here.
     */
    fun isCrashDataSaved(crashStackTrace: String): Boolean
}
