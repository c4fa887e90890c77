package com.moengage.core.internal.model.database

import com.moengage.core.internal.storage.database.DbAdapter
import com.moengage.core.internal.storage.database.KeyValueStore
import com.moengage.core.internal.storage.preference.PreferenceStore

/**
 * An instance's three stores: preferences, the key-value table and the database.
 */
class DataAccessor(val preference: PreferenceStore, val keyValueStore: KeyValueStore, val dbAdapter: DbAdapter)
