package com.moengage.core.internal.model.database

/**
 * A where clause with its arguments bound as parameters.
 */
class WhereClause(val selection: String, val selectionArgs: Array<String>)

/**
 * What a query reads: columns, filter, grouping, order and row limit (-1 for all).
 */
class QueryParams(
    val columnNames: Array<String>,
    val whereClause: WhereClause? = null,
    val groupBy: String? = null,
    val having: String? = null,
    val sortOrder: String? = null,
    val limit: Int = -1
)
