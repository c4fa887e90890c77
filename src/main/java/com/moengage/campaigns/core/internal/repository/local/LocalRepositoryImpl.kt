/*
 * Stores campaign-core data for one SDK instance: universal link click rows go in the
 * ULINK_DATA_POINTS table of the instance's database adapter, and previous user identifiers with
 * their update time go in its preferences. MarshallingHelper converts rows in both directions.
 * User id, device id, base request and tracking state come from core helpers given the same
 * context and instance. The storage methods log each call and catch any Throwable, returning -1,
 * an empty collection or nothing in its place, so callers must check results rather than expect
 * exceptions.
 */
package com.moengage.campaigns.core.internal.repository.local

import android.content.Context
import android.database.Cursor
import com.moengage.campaigns.core.internal.repository.entity.ulink.UniversalLinkClickMetaEntity
import com.moengage.core.exceptions.InvalidEncryptionKeyException
import com.moengage.core.internal.CoreInternalHelper
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.database.DataAccessor
import com.moengage.core.internal.model.database.QueryParams
import com.moengage.core.internal.model.database.WhereClause
import com.moengage.core.internal.model.network.BaseRequest
import com.moengage.core.internal.storage.database.contract.UNIVERSAL_LINK_DATA_POINTS_PROJECTION
import com.moengage.core.internal.utils.getBaseRequest
import com.moengage.core.internal.utils.getDefaultJsonSerializer

internal class LocalRepositoryImpl(
    val context: Context,
    private val dataAccessor: DataAccessor,
    private val sdkInstance: SdkInstance
) : LocalRepository {
    /**
     * Prefix for every log line this class writes.
     */
    private val tag = "CAMPAIGNS_CORE_1.6.0_LocalRepositoryImpl"

    override fun addUniversalLinkClick(clickMeta: UniversalLinkClickMetaEntity): Long {
        try {
            sdkInstance.logger.log {
                "$tag addUniversalLinkClick(): $clickMeta"
            }
            // MarshallingHelper has no fields, so a fresh one per call is only a converter.
            val marshallingHelper = MarshallingHelper()
            // Returns the new row id from the adapter; the -1 below marks a thrown failure.
            return dataAccessor.dbAdapter.insert(
                "ULINK_DATA_POINTS",
                marshallingHelper.universalClickMetaEntityToContentValues(clickMeta)
            )
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) {
                "$tag addUniversalLinkClick(): "
            }
            return -1
        }
    }

    /**
     * Each called method catches its own errors, so one that fails does not stop the later steps.
     */
    override fun clearData() {
        try {
            sdkInstance.logger.log {
                "$tag clearData(): "
            }
            deleteUniversalLinkClicks()
            removePreviousUserIdentifiers()
            removeUserIdentifierUpdateTime()
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) {
                "$tag clearData(): "
            }
        }
    }

    /**
     * Like clearData, but the stored link clicks are kept.
     */
    override fun clearIdentifiersData() {
        try {
            sdkInstance.logger.log {
                "$tag clearIdentifiersData(): "
            }
            removePreviousUserIdentifiers()
            removeUserIdentifierUpdateTime()
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) {
                "$tag clearIdentifiersData(): "
            }
        }
    }

    override fun deleteUniversalLinkClick(id: Int): Int {
        try {
            sdkInstance.logger.log {
                "$tag deleteUniversalLinkClick(): "
            }
            // The id is bound as a string argument to the _id placeholder. The result is the count
            // deleted, so 0 means no row had that id.
            return dataAccessor.dbAdapter.delete(
                tableName = "ULINK_DATA_POINTS",
                whereClause = WhereClause("_id = ?", arrayOf(id.toString()))
            )
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) {
                "$tag deleteUniversalLinkClick(): "
            }
            return -1
        }
    }

    override fun deleteUniversalLinkClicks(): Int {
        try {
            sdkInstance.logger.log {
                "$tag deleteUniversalLinkClicks(): "
            }
            // Removes every click row and returns how many were removed.
            return dataAccessor.dbAdapter.deleteAll("ULINK_DATA_POINTS")
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) {
                "$tag deleteUniversalLinkClicks(): "
            }
            return -1
        }
    }

    /**
     * Not wrapped in try/catch, so an InvalidEncryptionKeyException from building the request
     * reaches the caller.
     */
    @Throws(InvalidEncryptionKeyException::class)
    override fun getBaseRequest(): BaseRequest {
        return context.getBaseRequest(sdkInstance)
    }

    override fun getCurrentUserId(): String {
        return CoreInternalHelper.getCurrentUserId(context, sdkInstance)
    }

    override fun getDeviceUniqueId(): String {
        return CoreInternalHelper.getDeviceUniqueId(context, sdkInstance)
    }

    override fun getPreviousUserIdentifiers(): Map<String, String> {
        try {
            sdkInstance.logger.log {
                "$tag getPreviousUserIdentifiers(): "
            }
            // An absent key reads as an empty string.
            val previousCachedPayload =
                dataAccessor.preference.getString("campaigns_core_previous_identifiers", "")
            // Null, empty or whitespace-only payloads give an empty map without parsing.
            if (previousCachedPayload.isNullOrBlank()) {
                return mapOf()
            }

            // Decodes the JSON object written by savePreviousUserIdentifiers, so {"a":"1"} becomes
            // a map from a to 1. Malformed JSON falls to the catch and also yields an empty map.
            return getDefaultJsonSerializer().decodeFromString<Map<String, String>>(previousCachedPayload)
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) {
                "$tag getPreviousUserIdentifiers(): "
            }
            return mapOf()
        }
    }

    override fun getUniversalLinkClickEntities(limit: Int): List<UniversalLinkClickMetaEntity> {
        var cursor: Cursor? = null
        try {
            sdkInstance.logger.log {
                "$tag getUniversalLinkClick(): "
            }
            // Oldest clicks come first: with limit 2 and stored timestamps 300, 100 and 200, the
            // rows returned carry 100 and then 200.
            cursor = dataAccessor.dbAdapter.query(
                "ULINK_DATA_POINTS", QueryParams(
                    UNIVERSAL_LINK_DATA_POINTS_PROJECTION, null, sortOrder = "event_timestamp ASC",
                    limit = limit
                )
            )

            if (cursor == null || cursor.count == 0) {
                sdkInstance.logger.log {
                    "$tag getUniversalLinkClick(): cursor is null or empty"
                }
                return emptyList()
            }
            val marshallingHelper = MarshallingHelper()
            val clicks = mutableListOf<UniversalLinkClickMetaEntity>()
            // A fresh cursor sits before the first row, so moveToNext visits every returned row,
            // starting with the first.
            while (cursor.moveToNext()) {
                val clickInfo = marshallingHelper.cursorToUniversalClickMetaEntity(cursor)
                clicks.add(clickInfo)
            }
            return clicks
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) {
                "$tag getUniversalLinkClick(): "
            }
            return emptyList()
        } finally {
            // Also runs on the early empty return and on failure.
            cursor?.close()
        }
    }

    override fun getUserIdentifierUpdateTime(): Long {
        try {
            sdkInstance.logger.log {
                "$tag getUserIdentifierUpdateTime(): "
            }
            // -1 comes back both when no time was saved and when reading fails.
            return dataAccessor.preference.getLong("campaigns_core_identifiers_update_time", -1)
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) {
                "$tag getUserIdentifierUpdateTime(): "
            }
        }
        return -1
    }

    override fun isDataTrackingDisabled(): Boolean {
        // The lookup uses only the instance id, not the whole instance.
        return CoreInternalHelper.isDataTrackingDisabled(context, sdkInstance.instanceMeta.instanceId)
    }

    override fun removePreviousUserIdentifiers() {
        try {
            sdkInstance.logger.log {
                "$tag removePreviousUserIdentifiers(): "
            }
            dataAccessor.preference.removeKey("campaigns_core_previous_identifiers")
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) {
                "$tag removePreviousUserIdentifiers(): "
            }
        }
    }

    override fun removeUserIdentifierUpdateTime() {
        try {
            sdkInstance.logger.log {
                "$tag removeUserIdentifierUpdateTime(): "
            }
            dataAccessor.preference.removeKey("campaigns_core_identifiers_update_time")
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) {
                "$tag removeUserIdentifierUpdateTime(): "
            }
        }
    }

    override fun savePreviousUserIdentifiers(
        identifiers: Map<String, String>
    ) {
        try {
            sdkInstance.logger.log {
                "$tag savePreviousUserIdentifiers(): $identifiers"
            }
            // Stored as a JSON object string, so getPreviousUserIdentifiers can decode it back
            // into the same map.
            dataAccessor.preference.putString(
                "campaigns_core_previous_identifiers",
                getDefaultJsonSerializer().encodeToString<Map<String, String>>(identifiers)
            )
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) {
                "$tag savePreviousUserIdentifiers(): "
            }
        }
    }

    override fun saveUserIdentifierUpdateTime(epochTime: Long) {
        try {
            sdkInstance.logger.log {
                "$tag saveUserIdentifierUpdateTime(): $epochTime"
            }
            // Overwrites any earlier time. removeUserIdentifierUpdateTime deletes it, so the
            // getter returns -1 again.
            dataAccessor.preference.putLong("campaigns_core_identifiers_update_time", epochTime)
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) {
                "$tag saveUserIdentifierUpdateTime(): "
            }
        }
    }

    override fun updateUniversalLinkClick(clickMeta: UniversalLinkClickMetaEntity): Int {
        try {
            sdkInstance.logger.log {
                "$tag updateUniversalLinkClick(): "
            }
            val marshallingHelper = MarshallingHelper()
            // Finds the row by the entity's id and rewrites its four data columns, while _id
            // itself stays unchanged. Returns the rows updated, so 0 means no row had that id.
            return dataAccessor.dbAdapter.update(
                tableName = "ULINK_DATA_POINTS",
                values = marshallingHelper.universalClickMetaEntityToContentValues(clickMeta),
                whereClause = WhereClause("_id = ?", arrayOf(clickMeta.id.toString()))
            )
        } catch (e: Throwable) {
            sdkInstance.logger.log(1, e) {
                "$tag updateUniversalLinkClick(): "
            }
            return -1
        }
    }
}
