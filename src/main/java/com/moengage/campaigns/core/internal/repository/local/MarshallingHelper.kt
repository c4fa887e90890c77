/*
 * Converts universal link click data between cursor rows and ContentValues for the repository's
 * reads, inserts and updates and for the migration copy.
 */
package com.moengage.campaigns.core.internal.repository.local

import android.content.ContentValues
import android.database.Cursor
import com.moengage.campaigns.core.internal.repository.entity.ulink.UniversalLinkClickMetaEntity

internal class MarshallingHelper {

    /**
     * Reads columns by position 0 to 4, so the cursor must follow the order of
     * UNIVERSAL_LINK_DATA_POINTS_PROJECTION, as both callers' queries do, and must already be on a
     * row.
     */
    fun cursorToUniversalClickMetaEntity(cursor: Cursor): UniversalLinkClickMetaEntity =
        UniversalLinkClickMetaEntity(
            id = cursor.getInt(0),
            campaignInfo = cursor.getString(1),
            clickTimestamp = cursor.getLong(2),
            debugMeta = cursor.getString(3),
            meta = cursor.getString(4)
        )

    /**
     * Writes the four data columns by name and leaves out id, so inserts and updates never set _id
     * from the entity.
     */
    fun universalClickMetaEntityToContentValues(clickMeta: UniversalLinkClickMetaEntity) =
        ContentValues().apply {
            put("campaign_info", clickMeta.campaignInfo)
            put("event_timestamp", clickMeta.clickTimestamp)
            put("debug_meta", clickMeta.debugMeta)
            put("meta", clickMeta.meta)
        }
}
