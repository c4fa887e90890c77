/*
 * Maps the core's crash, synced-crash, cached attribute and inbox entities to ContentValues keyed
 * by column name, and rebuilds crash and attribute entities from cursor rows by column position.
 * The writers use column names while the readers rely on projection order, so the two must change
 * together. The inbox writer refuses to build a row at all when storage encryption is on.
 */
package com.moengage.core.internal.repository.local

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import com.moengage.core.internal.exception.CryptographyFailedException
import com.moengage.core.internal.exception.SecurityModuleMissingException
import com.moengage.core.internal.model.SdkInstance
import com.moengage.core.internal.model.database.entity.AttributeEntity
import com.moengage.core.internal.model.database.entity.CrashDataEntity
import com.moengage.core.internal.model.database.entity.InboxEntity
import com.moengage.core.internal.model.database.entity.SyncedCrashEntity
import com.moengage.core.internal.security.SecurityManager
import com.moengage.core.model.data.UserAttributeLevel

/**
 * Converts the core entities to and from their table rows.
 */
internal class MarshallingHelper(private val context: Context, private val sdkInstance: SdkInstance) {

    /**
     * Writes trace, time and id only; the cursor reader also reads an int at index 0 that this
     * writer never sets.
     */
    fun contentValuesFromCrashDataEntity(entity: CrashDataEntity) = ContentValues().apply {
        put("trace", entity.trace)
        put("crash_time", entity.time)
        put("crash_id", entity.crashId)
    }

    /** Reads a row of CRASH_DATA_PROJECTION. */
    fun crashDataEntityFromCursor(cursor: Cursor) =
        CrashDataEntity(cursor.getInt(0), cursor.getString(1), cursor.getLong(2), cursor.getString(3))

    fun contentValuesFromSyncedCrashEntity(entity: SyncedCrashEntity) = ContentValues().apply {
        put("trace", entity.trace)
        put("synced_time", entity.syncedTime)
    }

    /**
     * The reader skips column 0, so these five values map to cursor indices 1 to 5 in this same
     * order.
     */
    fun contentValuesFromAttribute(attribute: AttributeEntity) = ContentValues().apply {
        put("name", attribute.name)
        put("value", attribute.value)
        put("last_tracked_time", attribute.lastUpdatedTime)
        put("datatype", attribute.dataType)
        // The level is stored by enum name so cachedAttributeFromCursor can rebuild it with
        // valueOf; renaming a UserAttributeLevel constant would make older rows throw
        // IllegalArgumentException there.
        put("attribute_level", attribute.attributeLevel.name)
    }

    /** Reads a row of ATTRIBUTE_CACHE_PROJECTION. */
    fun cachedAttributeFromCursor(cursor: Cursor) = AttributeEntity(
        cursor.getString(1), cursor.getString(2), cursor.getLong(3), cursor.getString(4),
        UserAttributeLevel.valueOf(cursor.getString(5))
    )

    /**
     * The campaign row; with storage encryption on, only the security module could store it, and
     * this build has no handler for it, so the payload is never written in plain text.
     */
    @Throws(CryptographyFailedException::class, SecurityModuleMissingException::class)
    fun contentValuesFromInboxData(entity: InboxEntity): ContentValues {
        // The check runs before any value is put, so with encryption on the caller gets an
        // exception and no row; a missing module is reported apart from the missing handler.
        if (sdkInstance.initConfig.storageSecurityConfig.storageEncryptionConfig.isEncryptionEnabled) {
            if (!SecurityManager.hasModule()) throw SecurityModuleMissingException("Storage encryption needs the security module")
            throw CryptographyFailedException("No encryption handler for the campaign payload")
        }
        return ContentValues().apply {
            put("campaign_id", entity.campaignId)
            put("msg_tag", entity.tag)
            put("gtime", entity.receivedTime)
            put("msg_ttl", entity.expiry)
            put("msg", entity.payload)
            put("msgclicked", entity.isClicked)
        }
    }
}
