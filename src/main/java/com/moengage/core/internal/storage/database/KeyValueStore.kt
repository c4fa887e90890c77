/*
 * Keeps string values by key in the KEY_VALUE_STORE table, each with a write timestamp. Writes
 * upsert, and reads return one row as a KeyValueEntity.
 */
package com.moengage.core.internal.storage.database

import android.content.ContentValues
import com.moengage.core.internal.model.database.QueryParams
import com.moengage.core.internal.model.database.WhereClause
import com.moengage.core.internal.model.database.entity.KeyValueEntity
import com.moengage.core.internal.storage.database.contract.KEY_VALUE_STORE_PROJECTION
import com.moengage.core.internal.utils.currentMillis

/**
 * Values too large for preferences, kept in the database by key.
 */
class KeyValueStore internal constructor(private val dbAdapter: DbAdapter) {
    /**
     * Columns 1, 2 and 3 are read by position from KEY_VALUE_STORE_PROJECTION (key, value,
     * timestamp), so reordering that array breaks this read. A missing row yields null.
     */
    fun get(key: String): KeyValueEntity? =
        dbAdapter.query("KEY_VALUE_STORE", QueryParams(KEY_VALUE_STORE_PROJECTION, WhereClause("key = ?", arrayOf(key))))
            ?.use { cursor ->
                if (cursor.moveToFirst()) KeyValueEntity(cursor.getString(1), cursor.getString(2), cursor.getLong(3)) else null
            }

    fun put(key: String, value: String) {
        val values = ContentValues().apply {
            put("key", key)
            put("value", value)
            put("timestamp", currentMillis())
        }
        // An update runs first, and an insert happens only when no row matched, so each key keeps
        // one row and its timestamp refreshes on overwrite.
        if (dbAdapter.update("KEY_VALUE_STORE", values, WhereClause("key = ?", arrayOf(key))) == 0) {
            dbAdapter.insert("KEY_VALUE_STORE", values)
        }
    }

    fun delete(key: String) {
        dbAdapter.delete("KEY_VALUE_STORE", WhereClause("key = ?", arrayOf(key)))
    }
}
