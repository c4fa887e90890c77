/*
 * Holds the SQL that DbAdapter runs once when it creates the database, plus the columns each query
 * requests per table. Each projection lists its table's columns in schema order, starting with
 * _id, so readers can take values by position.
 */
package com.moengage.core.internal.storage.database.contract

/**
 * The engagement database's tables, as created, and the columns each query reads.
 */
internal val DATABASE_SCHEMA = listOf(
    "CREATE TABLE DATAPOINTS (_id INTEGER PRIMARY KEY AUTOINCREMENT, gtime INTEGER, details TEXT)",
    "CREATE TABLE BATCH_DATA (_id INTEGER PRIMARY KEY AUTOINCREMENT, batch_data TEXT, retry_count INTEGER DEFAULT 0, retry_reason TEXT)",
    "CREATE TABLE ATTRIBUTE_CACHE (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, value TEXT, last_tracked_time INTEGER, datatype TEXT, attribute_level TEXT)",
    "CREATE TABLE DEVICE_ATTRIBUTES (_id INTEGER PRIMARY KEY AUTOINCREMENT, attribute_name TEXT UNIQUE, attribute_value TEXT, attribute_datatype TEXT, tracked_time INTEGER, sync_needed INTEGER)",
    "CREATE TABLE CRASH_DATA (_id INTEGER PRIMARY KEY AUTOINCREMENT, trace TEXT, crash_time INTEGER, crash_id TEXT)",
    "CREATE TABLE SYNCED_CRASHES (_id INTEGER PRIMARY KEY AUTOINCREMENT, trace TEXT, synced_time INTEGER)",
    "CREATE TABLE MESSAGES (_id INTEGER PRIMARY KEY AUTOINCREMENT, campaign_id TEXT, msg_tag TEXT, gtime INTEGER, msg_ttl INTEGER, msg TEXT, msgclicked INTEGER DEFAULT 0)",
    "CREATE TABLE KEY_VALUE_STORE (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT UNIQUE, value TEXT, timestamp INTEGER)",
    "CREATE TABLE ULINK_DATA_POINTS (_id INTEGER PRIMARY KEY AUTOINCREMENT, campaign_info TEXT, event_timestamp INTEGER, debug_meta TEXT, meta TEXT)"
)

/**
 * Adding a column here also needs the CREATE statement changed, and because onUpgrade is empty,
 * databases already created would not have the new column.
 */
internal val CRASH_DATA_PROJECTION = arrayOf("_id", "trace", "crash_time", "crash_id")
internal val SYNCED_CRASHES_PROJECTION = arrayOf("_id", "trace", "synced_time")
internal val ATTRIBUTE_CACHE_PROJECTION = arrayOf("_id", "name", "value", "last_tracked_time", "datatype", "attribute_level")
/**
 * attribute_name is UNIQUE in the table, so a second insert with the same name fails and insert
 * returns -1.
 */
internal val DEVICE_ATTRIBUTES_PROJECTION = arrayOf("_id", "attribute_name", "attribute_value", "attribute_datatype", "tracked_time", "sync_needed")
internal val DATAPOINTS_PROJECTION = arrayOf("_id", "gtime", "details")
internal val BATCH_DATA_PROJECTION = arrayOf("_id", "batch_data", "retry_count", "retry_reason")
/**
 * KeyValueStore.get reads entries 1 to 3 of this array by index, so their order must stay fixed.
 */
internal val KEY_VALUE_STORE_PROJECTION = arrayOf("_id", "key", "value", "timestamp")
internal val UNIVERSAL_LINK_DATA_POINTS_PROJECTION = arrayOf("_id", "campaign_info", "event_timestamp", "debug_meta", "meta")
