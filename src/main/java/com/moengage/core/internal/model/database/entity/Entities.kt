package com.moengage.core.internal.model.database.entity

import com.moengage.core.model.data.UserAttributeLevel

/** A stored crash: its stack trace, time and id. */
data class CrashDataEntity(val id: Int, val trace: String, val time: Long, val crashId: String)

/** A crash already uploaded: its trace and when it was synced, in seconds. */
data class SyncedCrashEntity(val trace: String, val syncedTime: Long)

/** A cached user attribute. */
data class AttributeEntity(
    val name: String,
    val value: String,
    val lastUpdatedTime: Long,
    val dataType: String,
    val attributeLevel: UserAttributeLevel
)

/** A device attribute waiting to be sent, or sent when syncNeeded is 0. */
data class DeviceAttributeEntity(
    val attributeName: String,
    val attributeValue: String,
    val attributeDataType: String,
    val trackedTime: Long,
    val syncNeeded: Int
)

/** A stored batch of data for the report API. */
data class BatchEntity(val id: Long, val payload: String, val retryCount: Int, val retryReason: String)

/** A data point (an event or attribute) waiting to be batched. */
data class DataPointEntity(val id: Long, val time: Long, val details: String)

/** A push campaign kept for the inbox. */
data class InboxEntity(
    val campaignId: String,
    val tag: String,
    val receivedTime: Long,
    val expiry: Long,
    val payload: String,
    val isClicked: Int = 0
)

/** An entry of the key-value store. */
data class KeyValueEntity(val key: String, val value: String, val timestamp: Long)
