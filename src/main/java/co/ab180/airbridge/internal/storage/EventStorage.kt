/*
 * Declares an empty event storage contract, implemented over the event database helper.
 */
package co.ab180.airbridge.internal.storage

import co.ab180.airbridge.internal.storage.database.EventDatabaseHelper

internal interface EventStorage

internal class EventStorageImpl(private val databaseHelper: EventDatabaseHelper) : EventStorage
