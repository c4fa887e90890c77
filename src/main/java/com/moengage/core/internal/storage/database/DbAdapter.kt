/*
 * Wraps a SQLiteOpenHelper for one database file and forwards inserts, queries, updates and
 * deletes to it. The helper opens the database on demand. The schema is created from
 * DATABASE_SCHEMA on first open only, and the version is fixed at 1. Callers pass selections with
 * ? placeholders and their arguments in a WhereClause.
 */
package com.moengage.core.internal.storage.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.moengage.core.internal.model.database.QueryParams
import com.moengage.core.internal.model.database.WhereClause
import com.moengage.core.internal.storage.database.contract.DATABASE_SCHEMA

/**
 * The instance's SQLite database; values are always bound as arguments.
 */
class DbAdapter internal constructor(context: Context, databaseName: String) {
    private val helper = object : SQLiteOpenHelper(context, databaseName, null, 1) {
        override fun onCreate(db: SQLiteDatabase) = DATABASE_SCHEMA.forEach(db::execSQL)
        // Because this does nothing, editing DATABASE_SCHEMA changes only newly created databases;
        // existing files keep their old tables.
        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
    }

    /** The new row's id, or -1 on failure. */
    fun insert(tableName: String, contentValues: ContentValues): Long =
        helper.writableDatabase.insert(tableName, null, contentValues)

    /**
     * A limit of -1 adds no LIMIT clause, while a limit of 10 is passed as the text "10".
     */
    fun query(tableName: String, queryParams: QueryParams): Cursor? = helper.readableDatabase.query(
        tableName,
        queryParams.columnNames,
        queryParams.whereClause?.selection,
        queryParams.whereClause?.selectionArgs,
        queryParams.groupBy,
        queryParams.having,
        queryParams.sortOrder,
        queryParams.limit.takeIf { it != -1 }?.toString()
    )

    fun update(tableName: String, values: ContentValues, whereClause: WhereClause?): Int =
        helper.writableDatabase.update(tableName, values, whereClause?.selection, whereClause?.selectionArgs)

    /**
     * A null where clause removes every row, which deleteAll relies on; the number of removed rows
     * is returned.
     */
    fun delete(tableName: String, whereClause: WhereClause?): Int =
        helper.writableDatabase.delete(tableName, whereClause?.selection, whereClause?.selectionArgs)

    fun deleteAll(tableName: String): Int = delete(tableName, null)

    fun close() = helper.close()
}
